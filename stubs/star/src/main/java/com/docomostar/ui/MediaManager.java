// Stand-in for the Star runtime's media manager (a device, not rebuilt).
package com.docomostar.ui;

public final class MediaManager {
    private MediaManager() {
    }

    public static MediaImage getImage(byte[] data) {
        return new MediaImage(data);
    }

    public static MediaMovie getMovie(byte[] data) {
        return new MediaMovie(data);
    }
}
