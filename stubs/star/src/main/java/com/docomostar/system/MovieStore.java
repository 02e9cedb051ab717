// Stand-in for the Star runtime's movie box (a device, not rebuilt): files in MovieStore under star.storageDir.
package com.docomostar.system;

import com.docomostar.device.StorageDevice;
import com.docomostar.ui.MediaMovie;

public final class MovieStore {
    private MovieStore() {
    }

    /** Stores the movie and returns its entry id. */
    public static int addEntry(MediaMovie movie) {
        return store("MovieStore", movie.getData());
    }

    static synchronized int store(String box, byte[] data) {
        java.io.File dir = new java.io.File(StorageDevice.root(), box);
        dir.mkdirs();
        int id = dir.list().length;
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(new java.io.File(dir, Integer.toString(id)))) {
            out.write(data);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        return id;
    }
}
