// Stand-in for the DoJa device runtime (not the real one): a screen with two soft key labels.
package com.nttdocomo.ui;

public abstract class Frame {
    public static final int SOFT_KEY_1 = 0;
    public static final int SOFT_KEY_2 = 1;
    final String[] softLabels = new String[2];

    public void setSoftLabel(int key, String label) {
        softLabels[key] = label;
        if (Display.getCurrent() == this) {
            Display.flush();
        }
    }
}
