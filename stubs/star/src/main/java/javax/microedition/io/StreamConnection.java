// Stand-in for the CLDC stream connection of the Star runtime (a device, not rebuilt).
package javax.microedition.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * CLDC's StreamConnection also offers openDataInputStream and openDataOutputStream; this stub
 * declares neither.
 */
public interface StreamConnection extends Connection {
    InputStream openInputStream() throws IOException;

    OutputStream openOutputStream() throws IOException;
}
