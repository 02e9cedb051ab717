package unnamed;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Sends the requests one after another and hands all replies on at once.
 */
public class BatchFetcher extends Thread {
    protected final Canvas owner;
    protected final Canvas parent;
    private final Vector urls;
    private final Vector bodies;

    public BatchFetcher(Canvas owner, Canvas parent, Vector urls, Vector bodies) {
        this.owner = owner;
        this.parent = parent;
        this.urls = urls;
        this.bodies = bodies;
    }

    /**
     * One ready/not-ready cycle covers the whole batch.
     */
    public void run() {
        parent.setReady(false);
        try {
            byte[][] data = new byte[urls.size()][];
            for (int i = 0; i < data.length; i++) {
                // The requests run in order. The first failure stops the batch: the error is shown
                // and onAllReceived is never called.
                data[i] = BaseFetchTask.request((String) urls.elementAt(i), (byte[]) bodies.elementAt(i), new Hashtable());
            }
            onAllReceived(data);
        } catch (Exception e) {
            parent.showError(e);
        } finally {
            parent.setReady(true);
        }
    }

    /**
     * owner must be a MovieScreen, otherwise this cast throws.
     */
    protected void onAllReceived(byte[][] data) {
        ((MovieScreen) owner).setSegments(data);
    }
}
