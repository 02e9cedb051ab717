// Stand-in for the Star runtime's launcher (a device, not rebuilt): records each launch.
package com.docomostar.system;

import java.util.List;
import java.util.Vector;

public final class Launcher {
    /** Each launch as "type arg0 arg1 ...". */
    public static final List<String> LAUNCHES = new Vector<String>();

    private Launcher() {
    }

    public static void launch(int type, String[] args) {
        String s = Integer.toString(type);
        for (int i = 0; args != null && i < args.length; i++) {
            s += " " + args[i];
        }
        LAUNCHES.add(s);
        System.out.println("launch " + s);
    }
}
