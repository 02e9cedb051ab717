// Stand-in for the DoJa device runtime (not the real one): optional device attributes, from doja.attr.N.
package com.nttdocomo.opt.ui;

public class PhoneSystem2 {
    /** The system property doja.attr.N, or -1 when the device has no such attribute. */
    public static int getAttribute(int attr) {
        return Integer.getInteger("doja.attr." + attr, -1).intValue();
    }
}
