// Stand-in for the CLDC runtime of the DoJa device (not the real one).
package javax.microedition.io;

import java.io.IOException;
import java.io.OutputStream;

public interface OutputConnection extends Connection {
    OutputStream openOutputStream() throws IOException;
}
