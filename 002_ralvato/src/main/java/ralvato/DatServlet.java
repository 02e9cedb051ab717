/*
 * Serves dat data for the url parameter. After the reject check it gets a bean from
 * DatBean.newInstance, asks it for the requested range, and sets speed and reply-number headers.
 * It then answers 304 or 302, or sends the block-size header followed by the data through
 * sendLargeObject.
 */
package ralvato;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * datを送信するサーブレット.
 * 
 * /dat ?url= &start= &finish= &last= &maxresno= &diff= &fd=
 */
public class DatServlet extends BaseServlet {

	/** the serialVersionUID. */
	private static final long serialVersionUID = 1L;

	/** ログ表示用. */
	private static Log log = LogFactory.getLog(DatServlet.class);

	/*
	 * (非 Javadoc)
	 * 
	 * @see
	 * ralvato.BaseServlet#doAction(javax.servlet.http.HttpServletRequest
	 * , javax.servlet.http.HttpServletResponse)
	 */
	@Override
	protected void doAction(final HttpServletRequest req, final HttpServletResponse res) throws Exception {
		final String url = req.getParameter("url");
		log.info("dat url=" + url);
		if (checkRejectURL(res, url) == false) {
			return;
		}
		final String path = getServletContext().getRealPath("/");

		res.setContentType("application/octet-stream");

		// start, finish and maxresno are required numbers; a missing or bad value throws, which
		// doGet turns into a 404. If start is not below finish, finish becomes start plus 1000,
		// e.g. start 50 and finish 0 give 1050.
		int start = Integer.parseInt(req.getParameter("start"));
		int finish = Integer.parseInt(req.getParameter("finish"));
		if (start >= finish) {
			finish = start + 1000;
		}

		final String slast = req.getParameter("last");
		// last defaults to 1001 when the parameter is absent or empty.
		int last = 1001;
		if (slast != null && slast.length() != 0) {
			last = Integer.parseInt(slast);
		}

		final int maxresno = Integer.parseInt(req.getParameter("maxresno"));
		final String diff = req.getParameter("diff");

		final DatBean bean = DatBean.newInstance(url);

		// The bean receives the requested start before the diff adjustment below changes it.
		bean.setLivedoorStart(start);
		// With diff=1 the start is rounded down to the hundred block holding the client's last
		// reply, e.g. maxresno 257 gives start 201.
		if ("1".equals(diff)) {
			// 差分取得の場合
			start = maxresno / 100 * 100 + 1;
		}

		final byte[] jardat = bean.getDatFile(url, start, finish, last, path);

		res.setHeader("thread-speed", bean.getThreadSpeed());

		res.setHeader("max-resno", Integer.toString(bean.getMaxResNo()));
		res.setHeader("readed-max-resno", Integer.toString(bean.getReadedMaxResNo()));

		if (jardat != null) {
			log.debug("compare resno " + maxresno + "," + bean.getMaxResNo());
			// When the client's maxresno equals the bean's, 304 is sent; feed beans skip this test
			// and compare the fd parameter with the newest entry date instead.
			if (maxresno == bean.getMaxResNo() && !(bean instanceof FeedDatBean)) {
				log.debug("not send dat file.");
				res.sendError(HttpServletResponse.SC_NOT_MODIFIED);
			} else {
				final String feeddate = bean.getFeedDate();
				if (feeddate != null && feeddate.equals(req.getParameter("fd"))) {
					log.debug("not send dat file.");
					res.sendError(HttpServletResponse.SC_NOT_MODIFIED);
				} else {
					log.debug("send dat file.");
					if (feeddate != null) {
						log.debug("feed-date=" + feeddate);
						res.setHeader("feed-date", feeddate);
					}
					final byte[] obj = getDatImg(bean, jardat);
					sendLargeObject(req, res, obj);
				}
			}

		} else {
			// With no data, an upstream 302 or 404 is reported as 302 and any other status as 304.
			final int stat = bean.getResponseCode();
			if (stat == HttpServletResponse.SC_MOVED_TEMPORARILY || stat == HttpServletResponse.SC_NOT_FOUND) {
				res.sendError(HttpServletResponse.SC_MOVED_TEMPORARILY);
			} else {
				res.sendError(HttpServletResponse.SC_NOT_MODIFIED);
			}
		}

	}

	/**
	 * ブロックサイズのヘッダを付けたdatを作成する.
	 * 
	 * @param bean
	 *            DatBean
	 * @param jardat
	 *            dat.jarの中身
	 * @return ヘッダ付きdat
	 * @throws IOException
	 *             入出力例外
	 */
	private byte[] getDatImg(final DatBean bean, final byte[] jardat) throws IOException {

		// Each block size is written as six zero-padded ASCII digits (1234 becomes 001234),
		// followed by the jar bytes; a size of a million or more takes seven or more digits.
		final ByteArrayOutputStream os = new ByteArrayOutputStream();
		try {
			final int[] blocksize = bean.getBlockSize();
			for (int i = 0; i < blocksize.length; i++) {
				final DecimalFormat fmt = new DecimalFormat("000000");
				final String h = fmt.format(blocksize[i]);
				log.debug("h=" + h);
				os.write(h.getBytes("ms932"));
			}
			os.write(jardat);
		} finally {
			os.close();
		}

		return os.toByteArray();
	}

}
