/*
 * Base class for the beans that fetch boards and feeds. Its static fields are process-wide
 * settings shared by every bean, set once through the setters. The instance's getObject performs
 * the HTTP GET with those timeouts and stores the status in responseCode, so subclasses check it
 * after a null return, e.g. for 304.
 */
package ralvato;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 板やフィードを取得するBeanの基底.
 * 
 */
public class BaseBean {

	/**
	 * Read by JamBean.setupAppName to add the server name to the app name.
	 */
	private static String serverName = null;

	private static String subjectCache = null;

	private static String datCache = null;

	private static String mediaCache = null;

	/**
	 * 0 keeps HttpURLConnection's default of no timeout.
	 */
	private static int httpConnectTimeout = 0;

	private static int httpReadTimeout = 0;

	private static int datCacheSearchLimit = 0;

	private static int timerInterval = 0;

	private static String[][] delayList = null;

	/** 最後に取得したときの板の応答コード. */
	private int responseCode = 0;

	public static String getServerName() {
		return serverName;
	}

	public static void setServerName(final String serverName) {
		BaseBean.serverName = serverName;
	}

	public static void setSubjectCache(final String subjectCache) {
		BaseBean.subjectCache = subjectCache;
	}

	public static String getDatCache() {
		return datCache;
	}

	public static void setDatCache(final String datCache) {
		BaseBean.datCache = datCache;
		// Creates the directory at once so cache files can be written into it.
		if (datCache != null) {
			new File(datCache).mkdirs();
		}
	}

	public static void setMediaCache(final String mediaCache) {
		BaseBean.mediaCache = mediaCache;
	}

	public static void setHttpConnectTimeout(final int httpConnectTimeout) {
		BaseBean.httpConnectTimeout = httpConnectTimeout;
	}

	public static void setHttpReadTimeout(final int httpReadTimeout) {
		BaseBean.httpReadTimeout = httpReadTimeout;
	}

	public static void setDatCacheSearchLimit(final int datCacheSearchLimit) {
		BaseBean.datCacheSearchLimit = datCacheSearchLimit;
	}

	public static void setTimerInterval(final int timerInterval) {
		BaseBean.timerInterval = timerInterval;
	}

	/**
	 * 遅延リストを読み込む.
	 * 
	 * @param csv
	 *            CSV
	 * @return 遅延リスト
	 * @throws Exception
	 *             例外
	 */
	public static String[][] getDelayList(final String csv) throws Exception {
		// Encodes with the default charset, which Csv.parse also uses to decode, so text comes
		// back unchanged. The result is also kept in the static field.
		delayList = Csv.parse(csv.getBytes());
		return delayList;
	}

	public int getResponseCode() {
		return responseCode;
	}

	/**
	 * URLの中身を取得する.
	 * 
	 * @param url
	 *            URL
	 * @param raw
	 *            true=read.cgiを生データ用のCGIに置き換える
	 * @return 中身 取得できないときはnull
	 * @throws Exception
	 *             例外
	 */
	public byte[] getObject(final String url, final boolean raw) throws Exception {
		String u = url;
		if (raw) {
			// Shitaraba (type 3) uses rawmode.cgi and every other host offlaw.cgi:
			// .../test/read.cgi/b/123/ becomes .../test/offlaw.cgi/b/123/.
			u = url.replace("/read.cgi/", DatBean.getBBSType(url) == 3 ? "/rawmode.cgi/" : "/offlaw.cgi/");
		}
		return getObject(u, 0);
	}

	/**
	 * URLの中身を取得する.
	 * 
	 * @param url
	 *            URL
	 * @param modifiedSince
	 *            If-Modified-Since 0=付けない
	 * @return 中身 200以外はnull
	 * @throws Exception
	 *             例外
	 */
	protected byte[] getObject(final String url, final long modifiedSince) throws Exception {
		final HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
		con.setConnectTimeout(httpConnectTimeout);
		con.setReadTimeout(httpReadTimeout);
		// Redirects are not followed, so a 302 comes back as the status with a null body.
		con.setInstanceFollowRedirects(false);
		con.setRequestProperty("User-Agent", "Monazilla/1.00");
		// An argument of 0 sends no If-Modified-Since header.
		con.setIfModifiedSince(modifiedSince);
		try {
			responseCode = con.getResponseCode();
			// Every status other than 200, 304 included, gives null; the caller tells them apart
			// through getResponseCode.
			if (responseCode != HttpURLConnection.HTTP_OK) {
				return null;
			}
			final ByteArrayOutputStream os = new ByteArrayOutputStream();
			final InputStream is = con.getInputStream();
			try {
				final byte[] buf = new byte[8192];
				// Copies the body in 8 KB chunks until read returns -1.
				for (int len = is.read(buf); len >= 0; len = is.read(buf)) {
					os.write(buf, 0, len);
				}
			} finally {
				is.close();
			}
			return os.toByteArray();
		} finally {
			// Disconnects even when null is returned or the read throws.
			con.disconnect();
		}
	}

}
