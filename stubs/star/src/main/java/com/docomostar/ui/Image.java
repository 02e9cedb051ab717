// Stand-in for the Star runtime's Image (a device, not rebuilt): a BufferedImage.
package com.docomostar.ui;

import java.awt.image.BufferedImage;

public class Image {
    BufferedImage awt;

    Image(BufferedImage awt) {
        this.awt = awt;
    }

    public int getWidth() {
        return awt.getWidth();
    }

    public int getHeight() {
        return awt.getHeight();
    }
}
