// Stand-in for the Star runtime's image resource (a device, not rebuilt): GIF/JPEG/PNG decoded by ImageIO.
package com.docomostar.ui;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;

public final class MediaImage {
    private final byte[] data;
    private Image image;

    MediaImage(byte[] data) {
        this.data = data;
    }

    /** Decodes the data; throws IllegalStateException when it is no image. */
    public void use() {
        try {
            BufferedImage b = javax.imageio.ImageIO.read(new ByteArrayInputStream(data));
            if (b == null) {
                throw new IllegalStateException("not an image");
            }
            image = new Image(b);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public Image getImage() {
        return image;
    }

    public int getWidth() {
        return image.getWidth();
    }

    public int getHeight() {
        return image.getHeight();
    }

    public byte[] getData() {
        return data;
    }
}
