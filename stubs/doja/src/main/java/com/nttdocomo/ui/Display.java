// Stand-in for the DoJa device runtime (not the real one): the screen, its size and the key codes.
package com.nttdocomo.ui;

import java.awt.image.BufferedImage;

public class Display {
    public static final int KEY_PRESSED_EVENT = 0;
    public static final int KEY_RELEASED_EVENT = 1;
    public static final int KEY_ASTERISK = 10;
    public static final int KEY_POUND = 11;
    public static final int KEY_LEFT = 16;
    public static final int KEY_UP = 17;
    public static final int KEY_RIGHT = 18;
    public static final int KEY_DOWN = 19;
    public static final int KEY_SELECT = 20;
    public static final int KEY_SOFT1 = 21;
    public static final int KEY_SOFT2 = 22;

    static final BufferedImage screen = new BufferedImage(getWidth(), getHeight(), BufferedImage.TYPE_INT_RGB);
    private static final BufferedImage shown = new BufferedImage(getWidth(), getHeight(), BufferedImage.TYPE_INT_RGB);
    static Runnable flushHook;
    private static Frame current;

    public static int getWidth() {
        return Integer.getInteger("doja.width", 240).intValue();
    }

    public static int getHeight() {
        return Integer.getInteger("doja.height", 320).intValue();
    }

    public static Frame getCurrent() {
        return current;
    }

    public static void setCurrent(Frame frame) {
        current = frame;
        if (frame instanceof Canvas) {
            ((Canvas) frame).repaint();
        }
        flush();
    }

    /** What the screen shows: the drawing as of the last flush (an unlock, or the end of a paint). */
    public static BufferedImage getScreenImage() {
        return shown;
    }

    static void flush() {
        synchronized (shown) {
            shown.setData(screen.getRaster());
        }
        Runnable r = flushHook;
        if (r != null) {
            r.run();
        }
    }
}
