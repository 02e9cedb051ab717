// Stand-in for the Star runtime's movie resource (a device, not rebuilt): holds the bytes.
package com.docomostar.ui;

public final class MediaMovie {
    private final byte[] data;

    MediaMovie(byte[] data) {
        this.data = data;
    }

    public void use() {
    }

    public byte[] getData() {
        return data;
    }

    public void unuse() {
    }
}
