// Stand-in for the Star runtime's text input display mode (a device, not rebuilt).
package com.docomostar.ui;

public final class TextBox {
    public static final int DISPLAY_ANY = 0;

    private TextBox() {
    }
}
