// Stand-in for the Star runtime's Font (a device, not rebuilt): AWT font metrics.
package com.docomostar.ui;

import java.awt.FontMetrics;
import java.awt.image.BufferedImage;

public final class Font {
    public static final int TYPE_DEFAULT = 0;
    private static final java.awt.Graphics2D MEASURE = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).createGraphics();
    final java.awt.Font awt;
    private final FontMetrics metrics;

    private Font(int size) {
        awt = new java.awt.Font(java.awt.Font.DIALOG, java.awt.Font.PLAIN, size);
        metrics = MEASURE.getFontMetrics(awt);
    }

    /** Every type is 22 pixels high. */
    public static Font getFont(int type) {
        return new Font(22);
    }

    public int getHeight() {
        return metrics.getHeight();
    }

    public int getDescent() {
        return metrics.getDescent();
    }

    public int getBBoxWidth(String s) {
        return metrics.stringWidth(s);
    }
}
