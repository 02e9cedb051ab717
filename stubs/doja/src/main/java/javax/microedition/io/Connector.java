// Stand-in for the CLDC runtime of the DoJa device (not the real one): http: through java.net, scratchpad: in one file.
package javax.microedition.io;

import java.io.IOException;

public class Connector {
    public static final int READ_WRITE = 3;

    public static Connection open(String name, int mode) throws IOException {
        return open(name, mode, false);
    }

    /**
     * Mode is ignored and any name not starting with scratchpad: opens HTTP, where CLDC's
     * Connector throws instead.
     */
    public static Connection open(String name, int mode, boolean timeouts) throws IOException {
        if (name.startsWith("scratchpad:")) {
            return new Scratchpad(name);
        }
        return new Http(name, timeouts);
    }
}
