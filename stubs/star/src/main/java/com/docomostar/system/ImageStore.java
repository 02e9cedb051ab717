// Stand-in for the Star runtime's image box (a device, not rebuilt): files in ImageStore under star.storageDir.
package com.docomostar.system;

import com.docomostar.ui.MediaImage;

public final class ImageStore {
    private ImageStore() {
    }

    /** Stores the image and returns its entry id. */
    public static int addEntry(MediaImage image) {
        return MovieStore.store("ImageStore", image.getData());
    }
}
