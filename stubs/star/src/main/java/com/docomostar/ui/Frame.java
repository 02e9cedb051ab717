// Stand-in for the Star runtime's screen base (a device, not rebuilt).
package com.docomostar.ui;

public abstract class Frame {
    public static final int SOFT_KEY_1 = 0;
    public static final int SOFT_KEY_2 = 1;
    private final String[] softLabels = new String[2];

    public void setSoftLabel(int key, String label) {
        softLabels[key] = label;
        Display.changed();
    }

    /** For the host's window and tests. */
    public String getSoftLabel(int key) {
        return softLabels[key];
    }

    public int getWidth() {
        return Display.getWidth();
    }

    public int getHeight() {
        return Display.getHeight();
    }
}
