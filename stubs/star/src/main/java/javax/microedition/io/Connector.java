// Stand-in for the CLDC Connector of the Star runtime (a device, not rebuilt): http(s) through java.net,
// "scratchpad:///0;pos=P,length=L" as a region of the file star.scratchpad (star.scratchpadSize bytes).
package javax.microedition.io;

import com.docomostar.device.StorageDevice;
import com.docomostar.io.HttpConnection;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Opens scratchpad names as a region of one local file, bounded by star.scratchpadSize, and any
 * other name as a java.net URL connection that never follows redirects.
 */
public final class Connector {
    public static final int READ = 1, WRITE = 2, READ_WRITE = 3;

    private Connector() {
    }

    public static Connection open(String name, int mode) throws IOException {
        return open(name, mode, false);
    }

    /**
     * The mode and timeouts arguments are ignored here, so a READ connection can still be written.
     */
    public static Connection open(String name, int mode, boolean timeouts) throws IOException {
        if (name.startsWith("scratchpad:")) {
            int p = name.indexOf("pos="), l = name.indexOf(",length=");
            return new Scratchpad(Long.parseLong(name.substring(p + 4, l)), Integer.parseInt(name.substring(l + 8)));
        }
        return new Http((HttpURLConnection) new URL(name).openConnection());
    }

    private static final class Http implements HttpConnection {
        private final HttpURLConnection c;

        Http(HttpURLConnection c) {
            this.c = c;
            c.setInstanceFollowRedirects(false);
        }

        public void setRequestMethod(String method) throws IOException {
            c.setRequestMethod(method);
        }

        public void setRequestProperty(String key, String value) {
            c.setRequestProperty(key, value);
        }

        public OutputStream openOutputStream() throws IOException {
            c.setDoOutput(true);
            return c.getOutputStream();
        }

        public int getResponseCode() throws IOException {
            return c.getResponseCode();
        }

        public String getHeaderField(String name) {
            return c.getHeaderField(name);
        }

        public InputStream openInputStream() throws IOException {
            InputStream in = c.getResponseCode() >= 400 ? c.getErrorStream() : c.getInputStream();
            return in != null ? in : new ByteArrayInputStream(new byte[0]);
        }

        public void close() {
        }
    }

    private static final class Scratchpad implements StreamConnection {
        private final long pos;
        private final int length;
        private final java.io.File file = new java.io.File(System.getProperty("star.scratchpad",
                new java.io.File(StorageDevice.root(), "scratchpad.bin").getPath()));

        Scratchpad(long pos, int length) throws IOException {
            if (pos < 0 || pos + length > Long.getLong("star.scratchpadSize", 1024000L)) {
                throw new IOException("outside the scratchpad");
            }
            this.pos = pos;
            this.length = length;
        }

        /** Bytes never written read as 0. */
        public InputStream openInputStream() throws IOException {
            byte[] b = new byte[length];
            try (RandomAccessFile f = new RandomAccessFile(file, "rw")) {
                if (pos < f.length()) {
                    f.seek(pos);
                    f.readFully(b, 0, (int) Math.min(length, f.length() - pos));
                }
            }
            return new ByteArrayInputStream(b);
        }

        public OutputStream openOutputStream() {
            return new ByteArrayOutputStream() {
                // Nothing reaches the file until close; writing more than the region's length
                // fails there and writes nothing.
                public void close() throws IOException {
                    if (count > length) {
                        throw new IOException("outside the region");
                    }
                    try (RandomAccessFile f = new RandomAccessFile(file, "rw")) {
                        f.seek(pos);
                        f.write(buf, 0, count);
                    }
                }
            };
        }

        public void close() {
        }
    }
}
