package stubs.servers;

import java.io.IOException;
import java.net.URLEncoder;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Stand-in for the relay's write path: posts name, mail and content as a res to server's test/bbs.cgi for board
 * bbs and thread key (the boards stand-in appends it) and answers the board's reply page as the web path does.
 */
public class WriteServlet extends WebServlet {

	private static final long serialVersionUID = 1L;

	@Override
	protected void doPost(final HttpServletRequest req, final HttpServletResponse res) throws IOException {
		req.setCharacterEncoding("MS932");
		final String form = "bbs=" + enc(req.getParameter("bbs")) + "&key=" + enc(req.getParameter("key")) + "&FROM=" + enc(req.getParameter("name"))
				+ "&mail=" + enc(req.getParameter("mail")) + "&MESSAGE=" + enc(req.getParameter("content"));
		fetch(res, req.getParameter("server") + "test/bbs.cgi", null, form, -1, 0, 0);
	}

	private static String enc(final String s) throws IOException {
		return URLEncoder.encode(s == null ? "" : s, "MS932");
	}

}
