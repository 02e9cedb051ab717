// Stand-in for the DoJa device runtime (not the real one): drawing on a BufferedImage.
package com.nttdocomo.ui;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

public class Graphics {
    private final BufferedImage image;
    private final Graphics2D g;
    private int locks;

    Graphics(BufferedImage image) {
        this.image = image;
        g = image.createGraphics();
        g.setColor(Color.BLACK);
        g.setFont(Font.getFont(Font.TYPE_DEFAULT).awt);
    }

    public static int getColorOfRGB(int r, int g, int b) {
        return (r & 255) << 16 | (g & 255) << 8 | (b & 255);
    }

    public void setColor(int color) {
        g.setColor(new Color(color));
    }

    public void setFont(Font font) {
        g.setFont(font.awt);
    }

    public void fillRect(int x, int y, int w, int h) {
        g.fillRect(x, y, w, h);
    }

    public void drawRect(int x, int y, int w, int h) {
        g.drawRect(x, y, w, h);
    }

    public void drawLine(int x1, int y1, int x2, int y2) {
        g.drawLine(x1, y1, x2, y2);
    }

    public void setClip(int x, int y, int w, int h) {
        g.setClip(x, y, w, h);
    }

    public void clearClip() {
        g.setClip(null);
    }

    /** y is the baseline. */
    public void drawString(String s, int x, int y) {
        g.drawString(s, x, y);
    }

    public void drawImage(Image img, int x, int y) {
        g.drawImage(img.image, x, y, null);
    }

    public void fillArc(int x, int y, int w, int h, int start, int arc) {
        g.fillArc(x, y, w, h, start, arc);
    }

    public void drawArc(int x, int y, int w, int h, int start, int arc) {
        g.drawArc(x, y, w, h, start, arc);
    }

    /** Copies the area at (x,y) to the destination (dx,dy). */
    public void copyArea(int x, int y, int w, int h, int dx, int dy) {
        g.copyArea(x, y, w, h, dx - x, dy - y);
    }

    public void setPictoColorEnabled(boolean enabled) {
    }

    /**
     * Empty in this stub, so images are always drawn unflipped, unlike DoJa, where the flip mode
     * flips images drawn afterwards.
     */
    public void setFlipMode(int mode) {
    }

    public void lock() {
        locks++;
    }

    /** The last unlock shows the screen. */
    public void unlock(boolean force) {
        if (force || --locks <= 0) {
            locks = 0;
            if (image == Display.screen) {
                Display.flush();
            }
        }
    }

    public void drawPolyline(int[] xs, int[] ys, int n) {
        g.drawPolyline(xs, ys, n);
    }

    public void fillPolygon(int[] xs, int[] ys, int n) {
        g.fillPolygon(xs, ys, n);
    }

    public int[] getPixels(int x, int y, int w, int h, int[] pixels, int offset) {
        if (pixels == null) {
            pixels = new int[offset + w * h];
        }
        image.getRGB(x, y, w, h, pixels, offset, w);
        for (int i = offset; i < offset + w * h; i++) {
            pixels[i] &= 0xffffff;
        }
        return pixels;
    }

    public void setPixels(int x, int y, int w, int h, int[] pixels, int offset) {
        image.setRGB(x, y, w, h, pixels, offset, w);
    }
}
