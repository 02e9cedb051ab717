// Stand-in for the Star runtime's touch panel (a device, not rebuilt): the host sets the last touch point.
package com.docomostar.opt.ui;

public final class TouchDevice {
    private static int x;
    private static int y;

    private TouchDevice() {
    }

    public static int getX() {
        return x;
    }

    public static int getY() {
        return y;
    }

    /** Called by the host (or a test) when the screen is touched. */
    public static void setPosition(int px, int py) {
        x = px;
        y = py;
    }
}
