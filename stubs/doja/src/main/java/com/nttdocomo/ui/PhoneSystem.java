// Stand-in for the DoJa device runtime (not the real one): device attributes (backlight, vibrator, ...).
package com.nttdocomo.ui;

public class PhoneSystem {
    /** The stand-in has no backlight or vibrator: the call is taken and has no effect. */
    public static void setAttribute(int attr, int value) {
    }
}
