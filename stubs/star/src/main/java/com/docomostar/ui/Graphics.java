// Stand-in for the Star runtime's Graphics (a device, not rebuilt): draws on a BufferedImage.
package com.docomostar.ui;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

/**
 * Draws through AWT straight onto the target image; the flip mode only affects drawImage, which
 * mirrors by a negative width or height, and FLIP_ROTATE does both.
 */
public class Graphics {
    public static final int FLIP_NONE = 0, FLIP_HORIZONTAL = 1, FLIP_VERTICAL = 2, FLIP_ROTATE = 3;
    private final BufferedImage target;
    private final Graphics2D g;
    private int flipMode;
    private boolean pictoColor;

    Graphics(BufferedImage target) {
        this.target = target;
        g = target.createGraphics();
        g.setFont(Font.getFont(Font.TYPE_DEFAULT).awt);
        g.setColor(Color.BLACK);
    }

    public static int getColorOfRGB(int r, int gr, int b) {
        return (r << 16) | (gr << 8) | b;
    }

    public void setColor(int c) {
        g.setColor(new Color(c));
    }

    public void setFont(Font f) {
        g.setFont(f.awt);
    }

    public void setClip(int x, int y, int width, int height) {
        g.setClip(x, y, width, height);
    }

    public void clearClip() {
        g.setClip(null);
    }

    public void fillRect(int x, int y, int width, int height) {
        g.fillRect(x, y, width, height);
    }

    public void drawRect(int x, int y, int width, int height) {
        g.drawRect(x, y, width, height);
    }

    public void drawLine(int x1, int y1, int x2, int y2) {
        g.drawLine(x1, y1, x2, y2);
    }

    /** y is the baseline. */
    public void drawString(String s, int x, int y) {
        g.drawString(s, x, y);
    }

    public void drawImage(Image img, int x, int y) {
        int w = img.getWidth(), h = img.getHeight();
        boolean fx = flipMode == FLIP_HORIZONTAL || flipMode == FLIP_ROTATE;
        boolean fy = flipMode == FLIP_VERTICAL || flipMode == FLIP_ROTATE;
        g.drawImage(img.awt, fx ? x + w : x, fy ? y + h : y, fx ? -w : w, fy ? -h : h, null);
    }

    public void fillArc(int x, int y, int width, int height, int start, int angle) {
        g.fillArc(x, y, width, height, start, angle);
    }

    public void drawArc(int x, int y, int width, int height, int start, int angle) {
        g.drawArc(x, y, width, height, start, angle);
    }

    public void drawPolyline(int[] xs, int[] ys, int n) {
        g.drawPolyline(xs, ys, n);
    }

    public void fillPolygon(int[] xs, int[] ys, int n) {
        g.fillPolygon(xs, ys, n);
    }

    /**
     * Here dx and dy are the destination corner, turned into AWT's offsets: copying (10,10) to
     * (30,15) shifts by 20 and 5.
     */
    public void copyArea(int x, int y, int width, int height, int dx, int dy) {
        g.copyArea(x, y, width, height, dx - x, dy - y);
    }

    public int[] getPixels(int x, int y, int width, int height, int[] buf, int offset) {
        return target.getRGB(x, y, width, height, buf, offset, width);
    }

    public void setPixels(int x, int y, int width, int height, int[] buf, int offset) {
        target.setRGB(x, y, width, height, buf, offset, width);
    }

    public void setFlipMode(int mode) {
        flipMode = mode;
    }

    public void setPictoColorEnabled(boolean enabled) {
        pictoColor = enabled;
    }

    /** Drawing goes straight to the image, so lock and unlock only bracket it. */
    public void lock() {
    }

    public void unlock(boolean forced) {
        Display.changed();
    }
}
