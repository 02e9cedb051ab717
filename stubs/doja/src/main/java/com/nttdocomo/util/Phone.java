// Stand-in for the DoJa device runtime (not the real one): phone properties, from doja.<name>.
package com.nttdocomo.util;

public class Phone {
    /** e.g. "terminal-id" reads the system property doja.terminal-id; null when unset. */
    public static String getProperty(String name) {
        return System.getProperty("doja." + name);
    }
}
