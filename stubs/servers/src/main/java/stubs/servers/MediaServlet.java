package stubs.servers;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Stand-in for the relay's movie paths, which 002 does not hold (it has no transcoder). mediainfo fetches the
 * file (following redirects), keeps it per utn and url and answers status,type,url,width,height,bitrate,framerate,
 * codec,duration,size (what it cannot know without decoding is 0). media: r fetches it when it is not kept, s reports,
 * c drops it, d splits it into segments of fs KB (no transcoding), g returns segment idx (the whole file when idx &lt; 0).
 * The status is received,total(-1 when not kept),url,KB per segment, then one row finished,bytes,seconds a segment.
 */
public class MediaServlet extends HttpServlet {

	private static final Map<String, Movie> MOVIES = new HashMap<String, Movie>();

	private static final class Movie {
		final byte[] data;
		int segmentKB;

		Movie(final byte[] data) {
			this.data = data;
		}
	}

	@Override
	protected void doPost(final HttpServletRequest req, final HttpServletResponse resp) throws IOException {
		req.setCharacterEncoding("MS932");
		final String utn = req.getParameter("utn");
		String url = req.getParameter("url");
		final String mode = req.getParameter("mode");
		synchronized (MediaServlet.class) {
			Movie m = MOVIES.get(utn + " " + url);
			if (req.getServletPath().endsWith("info")) {
				String row = "-1,0,\"" + url + "\",0,0,0,0,,0\n";
				try {
					final HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
					if (c.getResponseCode() == HttpURLConnection.HTTP_OK) {
						m = new Movie(readAll(c.getInputStream()));
						url = c.getURL().toString();
						MOVIES.put(utn + " " + url, m);
						row = "0,0,\"" + url + "\",0,0,0,0,,0," + m.data.length + "\n";
					}
				} catch (IOException e) {
					// answered as gone
				}
				send(resp, "text/plain; charset=Shift_JIS", row.getBytes("MS932"));
				return;
			}
			if ("r".equals(mode) && m == null) {
				m = new Movie(readAll(new URL(url).openStream()));
				MOVIES.put(utn + " " + url, m);
			} else if ("c".equals(mode)) {
				MOVIES.remove(utn + " " + url);
				m = null;
			} else if ("d".equals(mode) && m != null) {
				m.segmentKB = Integer.parseInt(req.getParameter("fs"));
			} else if ("g".equals(mode)) {
				final int idx = Integer.parseInt(req.getParameter("idx"));
				if (m == null || idx >= 0 && (m.segmentKB == 0 || idx * 1024 * m.segmentKB >= m.data.length)) {
					resp.sendError(HttpServletResponse.SC_NOT_FOUND);
					return;
				}
				send(resp, "video/3gpp", idx < 0 ? m.data : Arrays.copyOfRange(m.data, idx * 1024 * m.segmentKB,
						Math.min(m.data.length, (idx + 1) * 1024 * m.segmentKB)));
				return;
			}
			final StringBuilder b = new StringBuilder();
			final int size = m == null ? -1 : m.data.length;
			b.append(Math.max(size, 0)).append(',').append(size).append(",\"").append(url).append("\",")
					.append(m == null ? 0 : m.segmentKB).append('\n');
			for (int at = 0; m != null && m.segmentKB > 0 && at < size; at += 1024 * m.segmentKB) {
				b.append("1,").append(Math.min(size - at, 1024 * m.segmentKB)).append(",0\n");
			}
			send(resp, "text/plain; charset=Shift_JIS", b.toString().getBytes("MS932"));
		}
	}

	private static byte[] readAll(final InputStream in) throws IOException {
		try {
			final ByteArrayOutputStream os = new ByteArrayOutputStream();
			final byte[] buf = new byte[8192];
			for (int len = in.read(buf); len >= 0; len = in.read(buf)) {
				os.write(buf, 0, len);
			}
			return os.toByteArray();
		} finally {
			in.close();
		}
	}

	private static void send(final HttpServletResponse resp, final String type, final byte[] body) throws IOException {
		resp.setContentType(type);
		resp.setContentLength(body.length);
		resp.getOutputStream().write(body);
	}

}
