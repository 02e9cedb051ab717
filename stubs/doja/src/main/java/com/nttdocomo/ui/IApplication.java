// Stand-in for the DoJa device runtime (not the real one): the application base class.
package com.nttdocomo.ui;

import java.util.Vector;

public abstract class IApplication {
    private static final Vector launches = new Vector();

    public abstract void start();

    public void resume() {
    }

    public String getSourceURL() {
        return System.getProperty("doja.sourceUrl");
    }

    /** Records each launch as { type, args... } instead of handing it to another program. */
    public final void launch(int type, String[] args) {
        String[] record = new String[args.length + 1];
        record[0] = Integer.toString(type);
        System.arraycopy(args, 0, record, 1, args.length);
        launches.addElement(record);
        System.out.println("launch " + String.join(" ", record));
    }

    public static Vector getLaunches() {
        return launches;
    }

    /**
     * Does nothing headless; DoJa ends the application.
     */
    public void terminate() {
        Launcher.exit();
    }
}
