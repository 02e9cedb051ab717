// Stand-in for the CLDC runtime of the DoJa device (not the real one).
package javax.microedition.io;

public interface StreamConnection extends InputConnection, OutputConnection {
}
