// Stand-in for the Star runtime's phone system (a device, not rebuilt): attributes in memory, properties from system properties.
package com.docomostar.system;

import java.util.Hashtable;

public final class PhoneSystem {
    private static final Hashtable<Integer, Integer> ATTRIBUTES = new Hashtable<Integer, Integer>();

    private PhoneSystem() {
    }

    public static void setAttribute(int attr, int value) {
        ATTRIBUTES.put(attr, value);
    }

    /** A value set before, else star.attr.N, else 0. */
    public static int getAttribute(int attr) {
        Integer v = ATTRIBUTES.get(attr);
        return v != null ? v : Integer.getInteger("star.attr." + attr, 0);
    }

    /** star.NAME, e.g. star.terminal-id and star.user-id. */
    public static String getProperty(String name) {
        return System.getProperty("star." + name);
    }
}
