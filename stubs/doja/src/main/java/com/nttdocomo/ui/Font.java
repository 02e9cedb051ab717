// Stand-in for the DoJa device runtime (not the real one): fonts measured by AWT.
package com.nttdocomo.ui;

import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

public class Font {
    public static final int TYPE_DEFAULT = 0;
    private static final Graphics2D MEASURE = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).createGraphics();
    final java.awt.Font awt;
    private final FontMetrics metrics;

    private Font(int size) {
        awt = new java.awt.Font(java.awt.Font.DIALOG, java.awt.Font.PLAIN, size);
        synchronized (MEASURE) {
            metrics = MEASURE.getFontMetrics(awt);
        }
    }

    /** The default size, 16 pixels. */
    public static Font getFont(int type) {
        return getFont(type, 16);
    }

    /** size in pixels */
    public static Font getFont(int type, int size) {
        // Ignores type; DoJa takes the face and style from it.
        return new Font(size);
    }

    public int getBBoxWidth(String s) {
        return metrics.stringWidth(s);
    }

    public int getHeight() {
        return metrics.getHeight();
    }

    public int getDescent() {
        return metrics.getDescent();
    }
}
