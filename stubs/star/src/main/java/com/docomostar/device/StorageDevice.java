// Stand-in for the Star runtime's storage device (a device, not rebuilt): a folder under star.storageDir.
package com.docomostar.device;

import com.docomostar.fs.Folder;
import com.docomostar.fs.StarAccessToken;

public final class StorageDevice {
    private final java.io.File dir;

    private StorageDevice(java.io.File dir) {
        this.dir = dir;
    }

    /** star.storageDir, by default star-storage in the temporary folder. */
    public static java.io.File root() {
        java.io.File d = new java.io.File(System.getProperty("star.storageDir",
                new java.io.File(System.getProperty("java.io.tmpdir"), "star-storage").getPath()));
        d.mkdirs();
        return d;
    }

    /** "/ext0" is the folder ext0 under root(). */
    public static StorageDevice getInstance(String name) {
        java.io.File d = new java.io.File(root(), name.replace("/", ""));
        d.mkdirs();
        return new StorageDevice(d);
    }

    public boolean isWritable() {
        return dir.canWrite();
    }

    public boolean isReadable() {
        return dir.canRead();
    }

    public Folder getFolder(StarAccessToken token) {
        return new Folder(dir);
    }
}
