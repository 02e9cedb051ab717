// Stand-in for the Star runtime's display (a device, not rebuilt): one screen image, sized by star.width/star.height.
package com.docomostar.ui;

import java.awt.image.BufferedImage;

public final class Display {
    public static final int KEY_0 = 0, KEY_1 = 1, KEY_2 = 2, KEY_3 = 3, KEY_4 = 4, KEY_5 = 5, KEY_6 = 6,
            KEY_7 = 7, KEY_8 = 8, KEY_9 = 9, KEY_ASTERISK = 10, KEY_POUND = 11, KEY_LEFT = 16, KEY_UP = 17,
            KEY_RIGHT = 18, KEY_DOWN = 19, KEY_SELECT = 20, KEY_SOFT1 = 21, KEY_SOFT2 = 22;
    public static final int KEY_PRESSED_EVENT = 0, KEY_RELEASED_EVENT = 1, KEY_LONG_PRESSED_EVENT = 7;
    /** Touch events; the point is in TouchDevice and in param as (x << 16) | y. */
    public static final int TOUCH_PRESSED_EVENT = 10, TOUCH_MOVED_EVENT = 11, TOUCH_RELEASED_EVENT = 12;
    /** A tilt of the phone, in hundredths: param is (x << 16) | (y & 0xffff). */
    public static final int MOTION_EVENT = 20;

    private static final BufferedImage SCREEN = new BufferedImage(Integer.getInteger("star.width", 480),
            Integer.getInteger("star.height", 800), BufferedImage.TYPE_INT_RGB);
    private static Frame current;
    private static Runnable listener;

    private Display() {
    }

    public static Frame getCurrent() {
        return current;
    }

    public static void setCurrent(Frame f) {
        current = f;
        if (f instanceof Canvas) {
            ((Canvas) f).repaint();
        }
        changed();
    }

    public static int getWidth() {
        return SCREEN.getWidth();
    }

    public static int getHeight() {
        return SCREEN.getHeight();
    }

    /** The screen as drawn so far, for the host's window and tests. */
    public static BufferedImage getScreenImage() {
        return SCREEN;
    }

    /** The host's hook, run after each repaint or screen change. */
    public static void setListener(Runnable r) {
        listener = r;
    }

    /** Hands an event to the current Canvas, as the host does for keys and touches. */
    public static void dispatchEvent(int type, int param) {
        Frame f = current;
        if (f instanceof Canvas) {
            ((Canvas) f).processEvent(type, param);
        }
    }

    static void changed() {
        Runnable r = listener;
        if (r != null) {
            r.run();
        }
    }
}
