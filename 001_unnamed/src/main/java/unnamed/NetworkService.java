package unnamed;

import com.nttdocomo.io.HttpConnection;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;

/**
 * HTTP to the relay. A reply cut into blocks (header "blk") is fetched block by block in the same
 * session (header "jsessionid") and joined. A reply other than 200 or 304 throws: a 400 with the
 * relay's text (a rejected board), others with the status (302: the thread is gone).
 */
final class NetworkService {
    /**
     * The connection in use, so disconnect can close it from another thread. Only one request at a
     * time is tracked.
     */
    private static HttpConnection current = null;

    static byte[] request(Task task, String url, byte[] body) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        String next = url;
        // One pass per block. Every block's body is appended to the same buffer.
        while (next != null) {
            HttpConnection c = (HttpConnection)Connector.open(next, Connector.READ_WRITE, true);
            current = c;
            try {
                // A POST sends the same body again for every block.
                c.setRequestMethod(body == null ? HttpConnection.GET : HttpConnection.POST);
                if (body != null) {
                    c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    OutputStream os = c.openOutputStream();
                    os.write(body);
                    os.close();
                }
                c.connect();
                // These are overwritten on each block, so the task ends with the last block's
                // values.
                task.status = c.getResponseCode();
                task.sage = c.getHeaderField("sage");
                task.countText = c.getHeaderField("max-resno");
                task.offsetText = c.getHeaderField("readed-max-resno");
                InputStream in = c.openInputStream();
                try {
                    byte[] buf = new byte[4096];
                    int n;
                    // Reads until read returns 0 or -1.
                    while ((n = in.read(buf)) > 0) {
                        out.write(buf, 0, n);
                    }
                } finally {
                    in.close();
                }
                String blk = c.getHeaderField("blk");
                String session = c.getHeaderField("jsessionid");
                next = null;
                // The next block URL is built from the original url and needs a '?' in it. For
                // example, "h/p?a=1" with session S and blk 2 gives "h/p;jsessionid=S?a=1&blk=2".
                if (blk != null && session != null && task.status == 200) {
                    int q = url.indexOf('?');
                    next = url.substring(0, q) + ";jsessionid=" + session + url.substring(q) + "&blk=" + blk;
                }
            } finally {
                // Cleared before close so disconnect does not reach a connection being closed
                // here.
                current = null;
                c.close();
            }
        }
        if (task.status != 200 && task.status != 304) {
            // For a 400 the collected body, trimmed, becomes the message.
            throw new IOException(task.status == 400 ? TextUtil.toText(out.toByteArray()).trim() : "HTTP " + task.status);
        }
        return out.toByteArray();
    }

    /** Closes the open connection, which ends its request with an error. */
    static void disconnect() {
        // A local copy, so the field being cleared concurrently cannot null it between the check
        // and the close.
        HttpConnection c = current;
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
            }
        }
    }
}
