// Stand-in for the DoJa device runtime (not the real one): picking an installed application by its id.
package com.nttdocomo.system;

import com.nttdocomo.ui.Launcher;

public class ApplicationStore {
    private final int id;

    private ApplicationStore(int id) {
        this.id = id;
    }

    /** Asks for an application id; null when none is given. */
    public static ApplicationStore selectEntry() {
        String s = Launcher.ask("application id", "");
        try {
            return s == null ? null : new ApplicationStore(Integer.parseInt(s.trim()));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public int getId() {
        return id;
    }
}
