// Stand-in for the DoJa device runtime (not the real one): the pointing device, enabled by doja.pointingDevice.
package com.nttdocomo.opt.ui;

public class PointingDevice {
    private static volatile int x, y, z;

    public static boolean isEnabled() {
        return Boolean.getBoolean("doja.pointingDevice");
    }

    public static int getDirectionX() {
        return x;
    }

    public static int getDirectionY() {
        return y;
    }

    public static int getDirectionZ() {
        return z;
    }

    public static int getMaxDirectionZ() {
        return 1;
    }

    /** Host hook: the launcher feeds the mouse here. */
    public static void setDirection(int dx, int dy, int dz) {
        x = dx;
        y = dy;
        z = dz;
    }
}
