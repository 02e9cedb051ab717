package stubs.servers;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Stand-in for the relay's web path: fetches url (through the JVM's http.proxyHost, the boards stand-in) and
 * returns its text with its links in the client's form markup, or an image fitted to w x h (p=0..3: that quarter);
 * a movie URL gives a page with a movie link.
 */
public class WebServlet extends HttpServlet {

	private static final long serialVersionUID = 1L;

	private static final Pattern TAG = Pattern.compile("(?is)<a\\s[^>]*?href\\s*=\\s*[\"']?([^\"'\\s>]+)[^>]*>(.*?)</a>|</?(\\w+)[^>]*>");

	@Override
	protected void doPost(final HttpServletRequest req, final HttpServletResponse res) throws IOException {
		req.setCharacterEncoding("MS932");
		final String p = req.getParameter("p");
		fetch(res, req.getParameter("url"), req.getParameter("ref"), null, p == null ? -1 : Integer.parseInt(p), Integer.parseInt(req.getParameter("w")), Integer.parseInt(req.getParameter("h")));
	}

	/** GET url, or POST form to it; answers the page as markup, or the image. */
	protected void fetch(final HttpServletResponse res, final String url, final String ref, final String form, final int part, final int w, final int h) throws IOException {
		if (url.matches("(?i).*\\.(3gp|mp4)")) {
			res.setContentType("text/plain; charset=Windows-31J");
			res.getOutputStream().write(("【動画】" + url + "\n\u00010000再生\u0010movie\u0002\n").getBytes("MS932"));
			return;
		}
		final byte[] b;
		final String type;
		try {
			final HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
			if (ref != null) {
				c.setRequestProperty("Referer", ref);
			}
			if (form != null) {
				c.setDoOutput(true);
				c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				final OutputStream os = c.getOutputStream();
				os.write(form.getBytes("ISO-8859-1"));
				os.close();
			}
			if (c.getResponseCode() != HttpURLConnection.HTTP_OK) {
				res.sendError(c.getResponseCode());
				return;
			}
			b = readAll(c.getInputStream());
			type = c.getContentType();
		} catch (IOException e) {
			res.sendError(HttpServletResponse.SC_BAD_GATEWAY);
			return;
		}
		final OutputStream out = res.getOutputStream();
		final BufferedImage im = ImageIO.read(new ByteArrayInputStream(b));
		if (im != null) {
			out.write(part < 0 && im.getWidth() <= w && im.getHeight() <= h ? b : image(im, part, w, h));
			return;
		}
		res.setContentType("text/plain; charset=Windows-31J");
		final Matcher cs = Pattern.compile("(?i)charset=[\"']?([\\w-]+)").matcher(type + new String(b, "ISO-8859-1"));
		out.write(markup(url, new String(b, cs.find() ? cs.group(1) : "MS932")).getBytes("MS932"));
	}

	/** The quarter part (or the whole image for -1), scaled down to fit w x h, as PNG. */
	private static byte[] image(BufferedImage im, final int part, final int w, final int h) throws IOException {
		if (part >= 0) {
			final int qw = im.getWidth() / 2;
			final int qh = im.getHeight() / 2;
			im = im.getSubimage(part % 2 * qw, part / 2 * qh, qw, qh);
		}
		final double scale = Math.min(1, Math.min((double) w / im.getWidth(), (double) h / im.getHeight()));
		final BufferedImage o = new BufferedImage((int) (im.getWidth() * scale), (int) (im.getHeight() * scale), BufferedImage.TYPE_INT_RGB);
		o.createGraphics().drawImage(im, 0, 0, o.getWidth(), o.getHeight(), null);
		final ByteArrayOutputStream os = new ByteArrayOutputStream();
		ImageIO.write(o, "png", os);
		return os.toByteArray();
	}

	/**
	 * "【title】", then the body's text: a line per br, a record (U+001E) per block; each a href is an item
	 * labelled with its text whose value is the link, resolved against base unless it has a scheme or no '/' or '.'.
	 */
	private static String markup(final String base, String html) throws IOException {
		html = html.replaceAll("(?is)<(script|style)\\b.*?</\\1>|<!--.*?-->", "");
		final Matcher t = Pattern.compile("(?is)<title>(.*?)</title>").matcher(html);
		final String title = t.find() ? text(t.group(1)).trim() : base;
		final int body = html.toLowerCase().indexOf("<body");
		final StringBuilder sb = new StringBuilder();
		final Matcher m = TAG.matcher(html);
		int from = body < 0 ? 0 : html.indexOf('>', body) + 1;
		for (m.region(from, html.length()); m.find(); from = m.end()) {
			sb.append(text(html.substring(from, m.start())));
			if (m.group(1) != null) {
				final String href = text(m.group(1));
				final String label = text(m.group(2).replaceAll("<[^>]*>", "")).trim();
				final String link = href.matches("\\w+:.*|[^/.]*") ? href : new URL(new URL(base), href).toString();
				sb.append("\u00010000").append(label.length() > 0 ? label : link).append('\u0010').append(link).append('\u0002');
			} else if (m.group(3).equalsIgnoreCase("br")) {
				sb.append('\n');
			} else if (m.group(3).matches("(?i)p|div|li|h[1-6]|tr|hr|table|ul|ol|dl|dt|dd|pre|blockquote")) {
				sb.append('\u001e');
			}
		}
		sb.append(text(html.substring(from)));
		return "【" + title + "】\n" + sb.toString().replaceAll(" *\n *", "\n").replaceAll("\\s*\u001e[\\s\u001e]*", "\u001e").replaceAll("^\u001e|\u001e$", "");
	}

	/** HTML text: white space collapsed, the common entities decoded. */
	private static String text(final String s) {
		final StringBuffer sb = new StringBuffer();
		final Matcher m = Pattern.compile("&(#\\d+|\\w+);").matcher(s.replaceAll("[\\s\\x00-\\x1f]+", " "));
		while (m.find()) {
			final String e = m.group(1);
			final String r = e.startsWith("#") ? String.valueOf((char) Integer.parseInt(e.substring(1))) : "amp".equals(e) ? "&" : "lt".equals(e) ? "<" : "gt".equals(e) ? ">" : "quot".equals(e) ? "\"" : "nbsp".equals(e) ? " " : m.group();
			m.appendReplacement(sb, Matcher.quoteReplacement(r));
		}
		return m.appendTail(sb).toString();
	}

	private static byte[] readAll(final InputStream in) throws IOException {
		final ByteArrayOutputStream os = new ByteArrayOutputStream();
		final byte[] buf = new byte[8192];
		for (int len = in.read(buf); len >= 0; len = in.read(buf)) {
			os.write(buf, 0, len);
		}
		in.close();
		return os.toByteArray();
	}

}
