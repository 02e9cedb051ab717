// Stand-in for the CLDC runtime of the DoJa device (not the real one).
package javax.microedition.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface StreamConnection extends Connection {
    InputStream openInputStream() throws IOException;

    OutputStream openOutputStream() throws IOException;
}
