/*
 * Base servlet that loads settings once into static fields and runs every GET or POST through a
 * common wrapper before handing it to the subclass's doAction. init reads each setting first from
 * the XML file named by the config-path context parameter, and otherwise from the servlet context.
 * It then fills shared state in BaseBean, MediaBean, ServerListUtil and this class's statics:
 * reject patterns, board rows, owner ids, feed cache and a settings summary. doGet opens a
 * session, echoes its id in a jsessionid header, and turns any failure into a 404 carrying the
 * message. Subclasses call checkRejectURL to refuse URLs and sendLargeObject to return big
 * payloads in 128 KB pieces across several requests.
 */
package ralvato;

import com.sun.syndication.fetcher.FeedFetcher;
import com.sun.syndication.fetcher.impl.DiskFeedInfoCache;
import com.sun.syndication.fetcher.impl.FeedFetcherCache;
import com.sun.syndication.fetcher.impl.HttpURLFeedFetcher;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.jxpath.JXPathContext;
import org.apache.commons.jxpath.JXPathNotFoundException;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Document;

/**
 * モバイル2ちゃんねる用サーブレット.
 * 
 */
public abstract class BaseServlet extends HttpServlet {

	/** the serialVersionUID. */
	private static final long serialVersionUID = -8298617803246772416L;

	/** ログ出力用. */
	private static Log log = LogFactory.getLog(BaseServlet.class);

	/** 大きいデータ転送時のブロックサイズ. */
	private static final int LARGE_OBJECT_BLOCK_SIZE = 128 * 1024;

	/** KB. */
	private static final int KB = 1024;

	/** 初期化済みフラグ. */
	private static boolean initialized = false;

	/** 転送拒否URLリスト. */
	private static ArrayList<Pattern> rejectURL = null;

	/** 自鯖CGI用板設定. */
	private static String[][] jamlist = null;

	/** 管理者のユーザ番号. */
	private static String[] ownerUTN = null;

	/** フィード用キャッシュ. */
	private static FeedFetcherCache feedCache = null;

	/**
	 * Returns the shared owner id array that init fills from the comma-separated owner-utn
	 * setting; it stays null until setOwnerUTN is called.
	 */
	@edu.umd.cs.findbugs.annotations.SuppressWarnings
	public static String[] getOwnerUTN() {
		return ownerUTN;
	}

	/**
	 * Replaces the owner id array that isOwner scans; the given array reference itself is stored.
	 */
	@edu.umd.cs.findbugs.annotations.SuppressWarnings
	public static void setOwnerUTN(final String[] ownerUTN) {
		BaseServlet.ownerUTN = ownerUTN;
	}

	/**
	 * ブロック番号を取得する.
	 * 
	 * @param req
	 *            HttpServletRequest
	 * @return ブロック番号
	 */
	protected String getBlockNo(final HttpServletRequest req) {
		// sendLargeObject treats this value as the zero-based index of the piece the client wants
		// next; null marks the first request for a new payload.
		final String block = req.getParameter("blk");
		return block;
	}

	/**
	 * 大きいオブジェクトをブロックに分けて送信する.<br>
	 * 
	 * @param req
	 *            HttpServletRequest
	 * @param res
	 *            HttpServletResponse
	 * @param obj
	 *            送信対象のオブジェクト
	 * @throws Exception
	 *             例外
	 */
	protected void sendLargeObject(final HttpServletRequest req, final HttpServletResponse res, final byte[] obj) throws Exception {
		final int max = LARGE_OBJECT_BLOCK_SIZE;
		// A payload that fits in one 128 KB block is written whole with no session state; null or
		// larger payloads go through the block protocol below.
		if (obj != null && obj.length <= max) {
			final OutputStream os = res.getOutputStream();
			try {
				os.write(obj);
			} finally {
				os.close();
			}
		} else {
			// Example with a 300000-byte payload and 131072-byte blocks: a request without blk
			// stores the data and sends bytes 0 to 131071 with header blk=1. blk=1 sends the next
			// 131072 bytes with blk=2. blk=2 sends the final 37856 bytes, sets no blk header and
			// drops the stored copy. The session id goes out in the jsessionid header for the
			// later requests.
			final HttpSession session = req.getSession(true);
			res.setHeader("jsessionid", session.getId());

			final String block = getBlockNo(req);
			log.info("request-block-no=" + block);
			int blk = 0;
			// Only the first request stores the payload under the lobj attribute; later requests
			// read that stored copy, so the obj passed on those calls is used only when the
			// session no longer holds it.
			if (block == null) {
				final LargeObject largeObj = new LargeObject();
				largeObj.setObj(obj);
				session.setAttribute("lobj", largeObj);
			} else {
				blk = Integer.parseInt(block);
			}

			LargeObject largeObj = (LargeObject) session.getAttribute("lobj");

			// セッションが切れていれば今回のオブジェクトから送る
			final byte[] lobj = largeObj == null ? obj : largeObj.getObj();
			final int nextblock = blk + 1;
			// The next index is announced only while it still starts inside the data; once this is
			// the last piece the stored copy is removed from the session.
			if ((nextblock * max) < lobj.length) {
				res.setHeader("blk", Integer.toString(nextblock));
			} else {
				session.removeAttribute("lobj");
			}

			final OutputStream os = res.getOutputStream();
			try {
				int len = max;
				// The last piece is cut to the bytes left after blk*max; every other piece is
				// exactly max bytes.
				if (((blk * max) + max) > lobj.length) {
					len = lobj.length - (blk * max);
				}
				os.write(lobj, blk * max, len);
			} finally {
				os.close();
			}
		}
	}

	/**
	 * 転送拒否URL.
	 * 
	 * @param config
	 *            JXPathContext
	 * @param scon
	 *            ServletContext
	 */
	@edu.umd.cs.findbugs.annotations.SuppressWarnings
	private void getRejectURL(final JXPathContext config, final ServletContext scon) {
		// The list is static, so the first instance to run this builds it and later calls return
		// at once.
		if (rejectURL != null) {
			return;
		}
		rejectURL = new ArrayList<Pattern>();

		// The setting holds one regular expression per line; when it is absent the list stays
		// empty and no URL is rejected.
		final String rejecturl = getInitParam("reject-url", config, scon);
		if (rejecturl == null) {
			return;
		}
		final String[] urls = rejecturl.split("\n");

		for (int i = 0; i < urls.length; i++) {
			final String u = urls[i].trim();
			// 空行は全URLに一致してしまうので読み飛ばす
			if (u.length() == 0) {
				continue;
			}
			log.info("reject-url=" + u);
			// An invalid expression throws here, which makes init fail with a ServletException.
			final Pattern p = Pattern.compile(u);
			rejectURL.add(p);
		}
	}

	/**
	 * CSV用.<br>
	 * 各行の前後の余白を除く.
	 * 
	 * @param list
	 *            文字列
	 * @return 整えた文字列
	 */
	private String trimCsv(final String list) {
		// Each line is trimmed and re-terminated with a newline, so the result ends in one; blank
		// lines in the middle stay as empty lines, while trailing blank lines are lost because
		// String.split drops trailing empty strings.
		final StringBuilder sb = new StringBuilder();
		final String[] lines = list.split("\n");
		for (int i = 0; i < lines.length; i++) {
			final String line = lines[i].trim();
			sb.append(line);
			sb.append('\n');
		}
		return sb.toString();
	}

	/**
	 * 自鯖CGI用板設定.
	 * 
	 * @param config
	 *            JXPathContext
	 * @param scon
	 *            ServletContext
	 * @throws Exception
	 *             例外
	 */
	private synchronized void getJamList(final JXPathContext config, final ServletContext scon) throws Exception {
		// Synchronized and guarded by the static jamlist, so the rows are parsed at most once; a
		// missing jam-list setting leaves jamlist null and sets nothing up.
		if (jamlist != null) {
			return;
		}

		final String list = getInitParam("jam-list", config, scon);
		if (list == null) {
			return;
		}

		final String csv = trimCsv(list);
		jamlist = Csv.parse(csv.getBytes());

		// default host-board
		JamBean jambean = new JamBean(scon.getRealPath("/w2ch_client"));
		jambean.load();
		jambean.setupAppName();

		final JamListBean jamlistbean = new JamListBean();
		for (int i = 0; i < jamlist.length; i++) {
			if (jamlist[i].length == 1) {
				jambean = new JamBean(scon.getRealPath("/" + jamlist[i][0]));
				jambean.load();
				jambean.setupAppName();
			} else {
				// Rows with two or more fields use the first as an integer and the second as text;
				// the first is parsed and turned back into a string, so 007 is passed as 7 and a
				// non-number stops init. Each such row makes two makeJam calls, the second with an
				// nsd prefix on the name and false as the last argument.
				final int spsize = Integer.parseInt(jamlist[i][0]);
				final String ssize = jamlist[i][1];

				// sepc jam
				String jamname = jamlistbean.getJamname(jamlist[i]);
				jambean.makeJam(jamname, ssize, Integer.toString(spsize), true);

				// normal jam
				jamname = "nsd" + jamlistbean.getJamname(jamlist[i]);
				jambean.makeJam(jamname, ssize, Integer.toString(spsize), false);
			}
		}
	}

	/**
	 * URLを拒否するかどうか判定する.
	 * 
	 * @param url
	 *            URL
	 * @return true=拒否対象 false=拒否対象でない
	 */
	protected boolean isRejectURL(final String url) {
		// Uses find, so a pattern matches if it occurs anywhere in the URL, not only the whole
		// URL; the first match ends the scan.
		boolean ret = false;
		for (int i = 0; i < rejectURL.size(); i++) {
			final Pattern u = rejectURL.get(i);
			final Matcher m = u.matcher(url);
			if (m.find()) {
				ret = true;
				break;
			}
		}
		return ret;
	}

	/**
	 * URLを拒否する.
	 * 
	 * @param res
	 *            HttpServletResponse
	 * @param url
	 *            url
	 * @return true=拒否対象外 false=拒否対象
	 * @throws Exception
	 *             例外
	 */
	protected boolean checkRejectURL(final HttpServletResponse res, final String url) throws Exception {
		// A null URL is never rejected. For a rejected URL the 400 response and its message are
		// written and the writer is closed here, so a caller that gets false must return without
		// writing anything else.
		boolean ret = true;

		if (url != null) {
			if (isRejectURL(url) == true) {
				res.setStatus(HttpServletResponse.SC_BAD_REQUEST);
				res.setContentType("text/plain;charset=windows-31j");
				final PrintWriter out = res.getWriter();
				try {
					out.println("この板は規制対象です。別の中間鯖を利用してください。");
				} finally {
					out.close();
				}
				ret = false;
			}
		}

		return ret;
	}

	/**
	 * w2ch-config.xmlから設定を取得する.
	 * 
	 * @param path
	 *            設定ファイルパス
	 * @return JXPathContext
	 * @throws Exception
	 *             例外
	 */
	private JXPathContext getW2ChConfig(final String path) throws Exception {
		// A missing file yields null, which makes getInitParam fall back to servlet context
		// parameters for every setting.
		final File config = new File(path);
		if (!config.exists()) {
			return null;
		}

		// Create a factory
		final DocumentBuilderFactory dbfactory = DocumentBuilderFactory.newInstance();
		// These three features turn off external general entities, external parameter entities and
		// loading of external DTDs while the settings file is parsed.
		dbfactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		dbfactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		dbfactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		// Use the factory to create a builder
		final DocumentBuilder builder = dbfactory.newDocumentBuilder();
		final Document doc = builder.parse(new File(path));

		// Create a context for the DOM we want to traverse
		final JXPathContext context = JXPathContext.newContext(doc);

		return context;
	}

	/**
	 * contextのinit-paramを取得する.
	 * 
	 * @param pname
	 *            key設定名
	 * @param config
	 *            w2ch-config
	 * @param scon
	 *            ServletContext
	 * @return 発見したvalueの値
	 */
	private String getInitParam(final String pname, final JXPathContext config, final ServletContext scon) {
		String value = null;
		if (config != null) {
			try {
				// Looks up the param-value of the context-param whose param-name equals pname,
				// e.g. dat-cache gives
				// //w2ch-config/context-param[param-name='dat-cache']/param-value; a value found
				// in the file wins over the servlet context parameter of the same name.
				value = (String) config.getValue("//w2ch-config/context-param[param-name='" + pname + "']/param-value");
			} catch (JXPathNotFoundException e) {
				log.warn(e.getMessage());
			}
		}
		// Reached when there is no settings file, the path finds nothing, or the lookup threw.
		if (value == null) {
			value = scon.getInitParameter(pname);
		}
		return value;
	}

	/**
	 * HTML summary of the reject list, maximum media size and conversion interval, built by init
	 * and read through getSettingInfo.
	 */
	private static String settingInfo = null;

	public static String getSettingInfo() {
		return settingInfo;
	}

	private void setSettingInfo(final JXPathContext config, final ServletContext scon) {
		// The reject-url lines are joined with commas and each item ends with a br tag; a missing
		// media setting is concatenated as the text null.
		final String reject = getInitParam("reject-url", config, scon);
		String setting = "規制板&nbsp;:&nbsp;";
		if (reject == null) {
			setting += "特にありません<br>";
		} else {
			setting += reject.replaceAll("\n", ",") + "<br>";
		}
		setting += "最大動画サイズ&nbsp;:&nbsp;" + getInitParam("media-file-size", config, scon) + "KB<br>";
		setting += "動画変換間隔&nbsp;:&nbsp;" + getInitParam("media-convert-interval", config, scon) + "ms<br>";
		settingInfo = setting;
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see javax.servlet.GenericServlet#init()
	 */
	@Override
	public void init() throws ServletException {
		log.info("init start.");
		super.init();
		try {
			// The flag is static, so configuration is read once for all servlets derived from this
			// class in the same class loader; later instances only run super.init.
			if (!initialized) {
				final ServletContext scon = getServletConfig().getServletContext();

				final String configpath = scon.getInitParameter("config-path");
				final JXPathContext config = getW2ChConfig(configpath);

				log.info("config-path=" + configpath);

				BaseBean.setServerName(getInitParam("server-name", config, scon));
				BaseBean.setSubjectCache(getInitParam("subject-cache", config, scon));

				BaseBean.setDatCache(getInitParam("dat-cache", config, scon));

				// Feed fetches are cached on disk in the dat-cache directory, or in dat/ under the
				// web application root when dat-cache is not set.
				String fcpath = BaseBean.getDatCache();
				if (fcpath == null) {
					fcpath = getServletContext().getRealPath("/") + "dat/";
				}

				feedCache = new DiskFeedInfoCache(fcpath);

				BaseBean.setMediaCache(getInitParam("media-cache", config, scon));

				final String connectTimeout = getInitParam("http-connect-timeout", config, scon);
				final String readTimeout = getInitParam("http-read-timeout", config, scon);

				log.info("http-connect-timeout=" + connectTimeout);
				log.info("http-read-timeout=" + readTimeout);

				// These settings go through Integer.parseInt, so each must be present and numeric,
				// otherwise init fails with a ServletException wrapping the NumberFormatException.
				BaseBean.setHttpConnectTimeout(Integer.parseInt(connectTimeout));
				BaseBean.setHttpReadTimeout(Integer.parseInt(readTimeout));

				BaseBean.setDatCacheSearchLimit(Integer.parseInt(getInitParam("dat-cache-search-limit", config, scon)));
				BaseBean.setTimerInterval(Integer.parseInt(getInitParam("timer-interval", config, scon)));

				MediaBean.setFfmpegPath(getInitParam("ffmpeg-path", config, scon));
				log.info("ffmpeg-path=" + MediaBean.getFfmpegPath());
				MediaBean.setFfmpegOptions(getInitParam("ffmpeg-options", config, scon));
				log.info("ffmpeg-options=" + MediaBean.getFfmpegOptions());
				MediaBean.setVideoBitrateUnit(Integer.parseInt(getInitParam("ffmpeg-b", config, scon)));
				log.info("ffmpeg-b=" + MediaBean.getVideoBitrateUnit());
				MediaBean.setAudioBitrateUnit(Integer.parseInt(getInitParam("ffmpeg-ab", config, scon)));
				log.info("ffmpeg-ab=" + MediaBean.getAudioBitrateUnit());

				// media-file-size is given in KB and stored in bytes, e.g. 500 becomes 512000.
				MediaBean.setMaxMediaSize(Integer.parseInt(getInitParam("media-file-size", config, scon)) * KB);
				log.info("media-file-size=" + MediaBean.getMaxMediaSize());
				MediaBean.setMediaConvertInterval(Integer.parseInt(getInitParam("media-convert-interval", config, scon)));
				log.info("media-convert-interval=" + MediaBean.getMediaConvertInterval());
				MediaBean.setMediaConvertTimeout(Integer.parseInt(getInitParam("media-convert-timeout", config, scon)));
				log.info("media-convert-timeout=" + MediaBean.getMediaConvertTimeout());

				// The reject list must exist before any request reaches isRejectURL, which
				// iterates it without a null check.
				getRejectURL(config, scon);

				final String list = getInitParam("delay-list", config, scon);
				if (list != null) {
					final String csv = trimCsv(list);
					BaseBean.getDelayList(csv);
				}

				getJamList(config, scon);

				// The entries are trimmed, so " 12 , 34" becomes the two ids 12 and 34 that
				// isOwner compares against.
				final String ownerUTN = getInitParam("owner-utn", config, scon);
				final String utnlist[] = ownerUTN.split(",");
				for (int i = 0; i < utnlist.length; i++) {
					utnlist[i] = utnlist[i].trim();
					log.info("ownerutn=" + utnlist[i]);
				}
				setOwnerUTN(utnlist);

				setSettingInfo(config, scon);

				// When set, the server list goes through the same line trimming and Csv parsing as
				// the board list before ServerListUtil receives it.
				final String serverlist = getInitParam("w2ch-server-list", config, scon);
				if (serverlist != null) {
					final String csv = trimCsv(serverlist);
					final String[][] data = Csv.parse(csv.getBytes());
					ServerListUtil.setServerList(data);
				}

			}
			// Reached only after every step above succeeded; any exception leaves the flag false
			// and is rethrown as a ServletException, so the container does not put this servlet
			// into service.
			initialized = true;
		} catch (Exception ex) {
			ex.printStackTrace();
			throw new ServletException(ex);
		}
		log.info("init finish.");

	}

	/**
	 * ユーザが管理者かどうかを判定する.
	 * 
	 * @param utn
	 *            ユーザ番号
	 * @return true=管理者
	 */
	public static boolean isOwner(final String utn) {
		boolean ret = false;
		// Exact, case-sensitive comparison against each trimmed owner id; the scan stops at the
		// first match.
		for (int i = 0; i < ownerUTN.length; i++) {
			if (utn.equals(ownerUTN[i])) {
				ret = true;
				break;
			}
		}
		return ret;
	}

	/**
	 * 端末を判定する.<br>
	 * 現在は常に許可する.
	 * 
	 * @param request
	 *            リクエスト
	 * @return 常にtrue
	 */
	public boolean checkDoCoMo(final HttpServletRequest request) {
		// Returns true for every request, so the Bad User-Agent branch in doGet is reached only if
		// a subclass overrides this.
		final boolean ret = true;
		return ret;
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see
	 * javax.servlet.http.HttpServlet#doGet(javax.servlet.http.HttpServletRequest
	 * , javax.servlet.http.HttpServletResponse)
	 */
	protected void doGet(final HttpServletRequest req, final HttpServletResponse res) throws ServletException, IOException {
		log.info(req.getRemoteHost() + ":" + req.getContextPath() + req.getServletPath() + ":" + req.getQueryString() + " start.");
		log.info("heap size=" + Runtime.getRuntime().freeMemory() + "/" + Runtime.getRuntime().totalMemory());

		if (checkDoCoMo(req)) {
			try {
				// Every handled request gets a session, and its id is also echoed in the
				// jsessionid response header.
				final HttpSession session = req.getSession(true);
				res.setHeader("jsessionid", session.getId());

				doAction(req, res);
			} catch (Throwable e) {
				log.error(req.getRemoteHost() + ":" + req.getContextPath() + req.getServletPath() + ":" + req.getQueryString() + " failed.");
				e.printStackTrace();
				log.error(e.getMessage(), e);
				// Any Throwable, errors included, becomes a 404 whose body is the exception
				// message, but only while the response is uncommitted; otherwise the failure is
				// only logged.
				if (!res.isCommitted()) {
					res.setStatus(HttpServletResponse.SC_NOT_FOUND);
					final PrintWriter out = res.getWriter();
					try {
						out.println(e.getMessage());
					} finally {
						out.close();
					}
				}
			}
		} else {
			log.error("Bad User-Agent:" + req.getHeader("user-agent"));
			res.sendError(HttpServletResponse.SC_NOT_FOUND);
		}
		log.info(req.getRemoteHost() + ":" + req.getContextPath() + req.getServletPath() + ":" + req.getQueryString() + " finish.");

	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see
	 * javax.servlet.http.HttpServlet#doPost(javax.servlet.http.HttpServletRequest
	 * , javax.servlet.http.HttpServletResponse)
	 */
	protected void doPost(final HttpServletRequest req, final HttpServletResponse res) throws ServletException, IOException {
		// POST requests are handled exactly like GET.
		doGet(req, res);
	}

	/**
	 * アクションを実行する.
	 * 
	 * @param req
	 *            HttpServletRequest
	 * @param res
	 *            HttpServletResponse
	 * @throws Exception
	 *             例外
	 */
	protected abstract void doAction(HttpServletRequest req, HttpServletResponse res) throws Exception;

	/*
	 * (非 Javadoc)
	 * 
	 * @see
	 * javax.servlet.http.HttpServlet#doHead(javax.servlet.http.HttpServletRequest
	 * , javax.servlet.http.HttpServletResponse)
	 */
	@Override
	protected void doHead(final HttpServletRequest req, final HttpServletResponse res) throws ServletException, IOException {
		super.doHead(req, res);
	}

	@edu.umd.cs.findbugs.annotations.SuppressWarnings
	public static String[][] getJamlist() {
		// Returns the parsed board rows from the jam-list setting, or null when that setting was
		// missing.
		return jamlist;
	}

	/**
	 * フィードフェッチャーを取得する.
	 * 
	 * @return フィードフェッチャー
	 */
	public static FeedFetcher getFeedFetcher() {
		// A new fetcher is made on each call, but all share the single disk cache that init
		// creates, so this must not be used before init has run.
		final FeedFetcher fetcher = new HttpURLFeedFetcher(feedCache);
		return fetcher;
	}

}
