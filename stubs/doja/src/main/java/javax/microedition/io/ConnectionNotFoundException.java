// Stand-in for the CLDC runtime of the DoJa device (not the real one).
package javax.microedition.io;

import java.io.IOException;

public class ConnectionNotFoundException extends IOException {
    public ConnectionNotFoundException(String name) {
        super(name);
    }
}
