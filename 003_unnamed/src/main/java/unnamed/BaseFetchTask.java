package unnamed;

import com.docomostar.io.HttpConnection;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.Connector;

/**
 * One request in its own thread: GET when the body is null, else a form POST. A 200 reply goes to
 * onResponse, a 304 changes nothing, anything else is shown as an error.
 */
public abstract class BaseFetchTask extends Thread {
    /**
     * Only these reply headers are copied into the map. "blk" is read directly in request.
     */
    private static final String[] HEADERS = {"sage", "max-resno", "readed-max-resno", "thread-speed", "feed-date", "jsessionid"};
    /**
     * One list is shared by every task so that stopAll can reach them all.
     */
    private static final Vector running = new Vector();

    private final Canvas parent;
    private final String url;
    private final byte[] body;
    // the reply's "sage" header
    protected String sageFlag;

    protected BaseFetchTask(Canvas parent, String url, byte[] body) {
        this.parent = parent;
        this.url = url;
        this.body = body;
    }

    /**
     * Returns true when the task is done, which makes the parent ready again.
     */
    protected boolean onResponse(int code, byte[] data) {
        return onDataReceived(code, data);
    }

    protected boolean onDataReceived(int code, byte[] data) {
        return true;
    }

    protected void onFailure() {
    }

    public void run() {
        running.addElement(this);
        boolean done = true;
        Hashtable headers = new Hashtable();
        try {
            // This is inside the try so that the finally can always restore it.
            parent.setReady(false);
            byte[] data = request(url, body, headers);
            sageFlag = (String) headers.get("sage");
            // An interrupted task drops its reply, and done stays true so the parent becomes ready
            // again.
            if (!isInterrupted()) {
                done = onResponse(HttpConnection.HTTP_OK, data);
            }
        } catch (Exception e) {
            // "status" is stored before the throw, so a 304 is ignored without any error. A
            // failure before any status arrives is shown.
            if (!isInterrupted() && !Integer.valueOf(304).equals(headers.get("status"))) {
                parent.showError(e);
                onFailure();
            }
        } finally {
            running.removeElement(this);
            // If onResponse returns false, the parent stays not ready until the subclass restores
            // it, for example through Canvas.finish.
            if (done) {
                parent.setReady(true);
            }
        }
    }

    /**
     * Sends the request and returns the reply body. While the reply carries "blk", the next block
     * is asked for with the session id and the bodies are joined. headers gets "status" and the
     * known reply headers when it is not null. A reply other than 200 throws IOException.
     */
    public static byte[] request(String url, byte[] body, Hashtable headers) throws IOException {
        // A local map still carries "jsessionid" between blocks when the caller passes none.
        if (headers == null) {
            headers = new Hashtable();
        }
        ByteArrayOutputStream all = new ByteArrayOutputStream();
        String next = url;
        while (next != null) {
            // The third argument asks the platform for timeout exceptions.
            HttpConnection c = (HttpConnection) Connector.open(next, Connector.READ_WRITE, true);
            try {
                // When there is a form body, it is posted again with each block request.
                if (body != null) {
                    c.setRequestMethod(HttpConnection.POST);
                    c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    OutputStream out = c.openOutputStream();
                    try {
                        out.write(body);
                    } finally {
                        out.close();
                    }
                } else {
                    c.setRequestMethod(HttpConnection.GET);
                }
                int code = c.getResponseCode();
                // Each block replaces "status" and the copied headers, so the map ends up with the
                // last reply's values.
                headers.put("status", Integer.valueOf(code));
                for (int i = 0; i < HEADERS.length; i++) {
                    String v = c.getHeaderField(HEADERS[i]);
                    if (v != null) {
                        headers.put(HEADERS[i], v);
                    }
                }
                if (code != HttpConnection.HTTP_OK) {
                    throw new IOException("HTTP " + code);
                }
                InputStream in = c.openInputStream();
                try {
                    byte[] buf = new byte[4096];
                    // Reading stops at the first read that returns 0 or less.
                    for (int n; (n = in.read(buf)) > 0;) {
                        all.write(buf, 0, n);
                    }
                } finally {
                    in.close();
                }
                String blk = c.getHeaderField("blk");
                next = null;
                if (blk != null) {
                    int q = url.indexOf('?');
                    String path = q < 0 ? url : url.substring(0, q);
                    String query = q < 0 ? "?" : url.substring(q) + "&";
                    next = path + ";jsessionid=" + headers.get("jsessionid") + query + "blk=" + blk;
                }
            } finally {
                c.close();
            }
        }
        return all.toByteArray();
    }

    /**
     * Interrupts every running task; an interrupted task skips its reply.
     */
    public static void stopAll() {
        // A snapshot is used because finishing tasks remove themselves from running while this
        // loop is walking it.
        Vector v = (Vector) running.clone();
        for (int i = 0; i < v.size(); i++) {
            ((Thread) v.elementAt(i)).interrupt();
        }
    }
}
