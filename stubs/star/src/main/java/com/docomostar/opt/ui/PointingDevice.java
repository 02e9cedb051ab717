// Stand-in for the Star runtime's pointing stick (a device, not rebuilt): enabled by star.pointingDevice=true.
package com.docomostar.opt.ui;

public final class PointingDevice {
    private static int dx;
    private static int dy;
    private static int dz;

    private PointingDevice() {
    }

    public static boolean isEnabled() {
        return Boolean.getBoolean("star.pointingDevice");
    }

    public static int getMaxDirectionZ() {
        return 1;
    }

    public static int getDirectionX() {
        return dx;
    }

    public static int getDirectionY() {
        return dy;
    }

    public static int getDirectionZ() {
        return dz;
    }

    /** Called by the host (or a test) to tilt and push the stick. */
    public static void setDirection(int x, int y, int z) {
        dx = x;
        dy = y;
        dz = z;
    }
}
