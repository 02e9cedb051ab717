// Stand-in for the DoJa device's HTTP connection (not the real one), through java.net.HttpURLConnection.
package javax.microedition.io;

import com.nttdocomo.io.HttpConnection;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

final class Http implements HttpConnection {
    private final HttpURLConnection c;
    private ByteArrayOutputStream body;

    Http(String url, boolean timeouts) throws IOException {
        c = (HttpURLConnection) new URL(url).openConnection();
        c.setInstanceFollowRedirects(false);
        if (timeouts) {
            c.setConnectTimeout(60000);
            c.setReadTimeout(60000);
        }
    }

    public void setRequestMethod(String method) throws IOException {
        c.setRequestMethod(method);
    }

    public void setRequestProperty(String key, String value) {
        c.setRequestProperty(key, value);
    }

    public OutputStream openOutputStream() {
        return body = new ByteArrayOutputStream();
    }

    public void connect() throws IOException {
        if (body != null) {
            c.setDoOutput(true);
            OutputStream out = c.getOutputStream();
            out.write(body.toByteArray());
            out.close();
        }
        c.getResponseCode();
    }

    public int getResponseCode() throws IOException {
        return c.getResponseCode();
    }

    public String getHeaderField(String name) {
        return c.getHeaderField(name);
    }

    /** The body of any reply, an error's included. */
    public InputStream openInputStream() throws IOException {
        if (c.getResponseCode() >= 400) {
            InputStream e = c.getErrorStream();
            return e != null ? e : new ByteArrayInputStream(new byte[0]);
        }
        return c.getInputStream();
    }

    public void close() {
        c.disconnect();
    }
}
