/*
 * An HTTP handler that start binds to the loopback address only, and that answers each exchange
 * through one call to send, which closes it. handle passes a POST to /test/bbs.cgi to post, which
 * appends an escaped, MS932-encoded line to a dat file only if that file already exists. Any other
 * request maps to a file and falls through four answers in turn: a redirect, a 404, a 304 when the
 * file is no newer than If-Modified-Since (compared in whole seconds), and finally the file itself
 * with Last-Modified, trimmed by from for the cgi paths.
 */
package stubs.servers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the outside boards and feeds: an HTTP proxy that routes by host to files under a data folder.
 * GET http://HOST/PATH serves DIR/HOST/PATH (2ch dat, subject.txt, RSS); machi offlaw.cgi and livedoor rawmode.cgi
 * serve DIR/HOST/BOARD.../KEY.dat from res FROM on; POST /test/bbs.cgi appends a res to DIR/HOST/bbs/dat/key.dat.
 * Where only DIR/HOST/PATH.location is there, the answer is a redirect to the URL it holds.
 */
public class BoardServer implements HttpHandler {

	private static final Pattern RAW_CGI = Pattern.compile("^/bbs/(?:offlaw|rawmode)\\.cgi(/.+?/[0-9]+)/(?:([0-9]+)-[0-9]*)?$");

	private final File dir;

	public BoardServer(final File dir) {
		this.dir = dir;
	}

	public static HttpServer start(final int port, final File dir) throws IOException {
		final HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", new BoardServer(dir));
		server.start();
		return server;
	}

	@Override
	public void handle(final HttpExchange ex) throws IOException {
		final URI uri = ex.getRequestURI();
		final String host = uri.getHost() != null ? uri.getHost() : ex.getRequestHeaders().getFirst("Host").replaceFirst(":.*", "");
		final String path = uri.getPath();
		if ("POST".equals(ex.getRequestMethod()) && path.equals("/test/bbs.cgi")) {
			post(ex, host);
			return;
		}
		final Matcher m = RAW_CGI.matcher(path);
		final File f = new File(dir, host + (m.matches() ? m.group(1) + ".dat" : path));
		final File moved = new File(f.getPath() + ".location");
		if (!f.isFile() && moved.isFile()) {
			ex.getResponseHeaders().set("Location", new String(Files.readAllBytes(moved.toPath()), "ISO-8859-1").trim());
			send(ex, 302, "text/plain", null);
			return;
		}
		if (!f.isFile()) {
			send(ex, 404, "text/plain", null);
			return;
		}
		final String since = ex.getRequestHeaders().getFirst("If-Modified-Since");
		if (since != null && f.lastModified() / 1000 <= httpDate().parse(since, new ParsePosition(0)).getTime() / 1000) {
			send(ex, 304, "text/plain", null);
			return;
		}
		byte[] body = Files.readAllBytes(f.toPath());
		if (m.matches()) {
			body = from(body, m.group(2) == null ? 1 : Integer.parseInt(m.group(2)));
		}
		ex.getResponseHeaders().set("Last-Modified", httpDate().format(new Date(f.lastModified())));
		send(ex, 200, path.endsWith(".xml") ? "application/rss+xml" : "text/plain", body);
	}

	/** Lines of a numbered dat ("no<>...") whose number is at least from. */
	private static byte[] from(final byte[] dat, final int from) throws IOException {
		final ByteArrayOutputStream os = new ByteArrayOutputStream();
		for (final String line : new String(dat, "ISO-8859-1").split("(?<=\n)")) {
			if (line.matches("(?s)[0-9]+<>.*") && Integer.parseInt(line.substring(0, line.indexOf('<'))) >= from) {
				os.write(line.getBytes("ISO-8859-1"));
			}
		}
		return os.toByteArray();
	}

	private void post(final HttpExchange ex, final String host) throws IOException {
		final Map<String, String> form = new HashMap<String, String>();
		for (final String pair : new String(readAll(ex.getRequestBody()), "ISO-8859-1").split("&")) {
			final int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "MS932"));
			}
		}
		final File f = new File(dir, host + "/" + form.get("bbs") + "/dat/" + form.get("key") + ".dat");
		if (!f.isFile()) {
			send(ex, 404, "text/plain", null);
			return;
		}
		final String date = new SimpleDateFormat("yyyy/MM/dd(E) HH:mm:ss", Locale.JAPAN).format(new Date());
		final String id = Integer.toHexString(ex.getRemoteAddress().getAddress().hashCode());
		final String line = text(form.get("FROM")) + "<>" + text(form.get("mail")) + "<>" + date + " ID:" + id + "<>" + text(form.get("MESSAGE")) + "<>\n";
		final OutputStream os = new FileOutputStream(f, true);
		try {
			os.write(line.getBytes("MS932"));
		} finally {
			os.close();
		}
		send(ex, 200, "text/html; charset=Shift_JIS", "<html><head><title>書きこみました。</title></head><body>書きこみが終わりました。</body></html>".getBytes("MS932"));
	}

	private static String text(final String s) {
		return s == null ? "" : s.replace("<", "&lt;").replace(">", "&gt;").replace("\r", "").replace("\n", " <br> ");
	}

	private static SimpleDateFormat httpDate() {
		final SimpleDateFormat fmt = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
		fmt.setTimeZone(TimeZone.getTimeZone("GMT"));
		return fmt;
	}

	private static byte[] readAll(final InputStream in) throws IOException {
		final ByteArrayOutputStream os = new ByteArrayOutputStream();
		final byte[] buf = new byte[8192];
		for (int len = in.read(buf); len >= 0; len = in.read(buf)) {
			os.write(buf, 0, len);
		}
		return os.toByteArray();
	}

	private static void send(final HttpExchange ex, final int status, final String type, final byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body == null ? -1 : body.length);
		if (body != null) {
			ex.getResponseBody().write(body);
		}
		ex.close();
	}

}
