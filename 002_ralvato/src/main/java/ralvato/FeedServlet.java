/*
 * Fetches the feed named by the url parameter through BaseServlet's shared fetcher, after the
 * reject check, and replies in plain text with the feed title and entry count, e.g. Title(25); the
 * title and URI are also printed to standard output.
 */
package ralvato;

import com.sun.syndication.feed.synd.SyndFeed;
import com.sun.syndication.fetcher.FeedFetcher;

import java.io.PrintWriter;
import java.net.URL;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * フィード間鯖.
 * 
 */
public class FeedServlet extends BaseServlet {

	/*
	 * (非 Javadoc)
	 * 
	 * @see
	 * ralvato.BaseServlet#doAction(javax.servlet.http.HttpServletRequest
	 * , javax.servlet.http.HttpServletResponse)
	 */
	@Override
	protected void doAction(final HttpServletRequest req, final HttpServletResponse res) throws Exception {

		// パラメータでわたされたフィードのURLを引数で指定する。
		final String url = req.getParameter("url");
		if (checkRejectURL(res, url) == false) {
			return;
		}

		// A fetch error propagates to doGet, which answers 404 with the message.
		final FeedFetcher fetcher = BaseServlet.getFeedFetcher();

		// フィードの取得
		final SyndFeed feed = fetcher.retrieveFeed(new URL(url));

		// フィードをダンプ
		System.out.format("フィードタイトル:[%s] 著者:[%s]\n", feed.getTitle(), feed.getUri());

		// エントリーの数
		final int count = feed.getEntries().size();

		res.setContentType("text/plain;charset=Windows-31j");
		final PrintWriter out = res.getWriter();
		try {
			out.println(feed.getTitle() + "(" + count + ")");
		} finally {
			out.close();
		}
	}

}
