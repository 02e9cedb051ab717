// Stand-in for the DoJa device runtime (not the real one): an off-screen image.
package com.nttdocomo.ui;

import java.awt.image.BufferedImage;

public class Image {
    final BufferedImage image;

    Image(BufferedImage image) {
        this.image = image;
    }
}
