// Stand-in for the CLDC connection of the Star runtime (a device, not rebuilt).
package javax.microedition.io;

import java.io.IOException;

public interface Connection {
    void close() throws IOException;
}
