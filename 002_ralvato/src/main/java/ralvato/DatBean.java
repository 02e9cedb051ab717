/*
 * Base class for thread fetchers. newInstance picks the subclass from the URL: a feed flag first,
 * then the host. Each subclass turns its board's output into 2ch-style lines, one res per line,
 * and passes them to getThreadDatjar. That method records the res count and the speed, then
 * getDatjar cuts the lines into 100-res blocks. getDatjar stores the block sizes and the last res
 * sent in the instance, where the getters read them afterwards.
 */
package ralvato;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * スレッドのdatを送信用に取得するBean.
 * 
 */
public abstract class DatBean extends BaseBean {

	/** 1ブロックのレス数. */
	private static final int BLOCK_RES = 100;

	/**
	 * A feed URL ends with a w2chfeed=true query parameter.
	 */
	private static final Pattern FEED_PATTERN = Pattern.compile("[&?]w2chfeed=true$");

	/**
	 * Thread key: the first path segment of 9 or 10 digits, followed by a slash or the end.
	 */
	private static final Pattern KEY_PATTERN = Pattern.compile("/([0-9]{9,10})(/|$)");

	private int maxResNo = 0;

	private int readedMaxResNo = 0;

	private int[] blockSize = null;

	private String threadSpeed = "0.00";

	private String threadurl = null;

	private int start = 1;

	private int resCount = 0;

	private int livedoorStart = 0;

	/**
	 * URLに合うDatBeanを生成する.
	 * 
	 * @param url
	 *            スレッドまたはフィードのURL
	 * @return DatBean
	 * @throws Exception
	 *             例外
	 */
	public static DatBean newInstance(final String url) throws Exception {
		if (FEED_PATTERN.matcher(url).find()) {
			return new FeedDatBean();
		}
		final int type = getBBSType(url);
		if (type == 3) {
			return new BBSLivedoorBean();
		} else if (type == 2) {
			return new BBSMachiBean();
		}
		return new BBS2ChBean();
	}

	/**
	 * BBSの種別を取得する.
	 * 
	 * @param url
	 *            URL
	 * @return 3=したらば 2=まちBBS 1=2ch互換
	 */
	public static int getBBSType(final String url) {
		final String host = url.replaceFirst("^[A-Za-z]+://([^/:?]*).*$", "$1");
		if ("jbbs.livedoor.jp".equals(host)) {
			return 3;
		} else if (host.endsWith("machi.to")) {
			return 2;
		}
		return 1;
	}

	/**
	 * datを取得して送信用のブロックにする.
	 * 
	 * @param url
	 *            URL
	 * @param start
	 *            開始レス番号
	 * @param finish
	 *            終了レス番号
	 * @param last
	 *            最大レス番号
	 * @param path
	 *            コンテキストのパス
	 * @return ブロック 送るdatがないときはnull
	 * @throws Exception
	 *             例外
	 */
	public abstract byte[] getDatFile(String url, int start, int finish, int last, String path) throws Exception;

	/**
	 * 2ch形式のdatからレス数と勢いを求めて送信用のブロックにする.
	 * 
	 * @return ブロック datがnullのときはnull
	 */
	protected byte[] getThreadDatjar(final String url, final int start, final int finish, final int last, final byte[] dat) throws IOException {
		if (dat == null) {
			return null;
		}
		// The res count is the number of newlines, so a last line with no newline is not counted.
		setMaxResNo(getMaxResNo(dat));
		final Matcher m = KEY_PATTERN.matcher(url);
		if (m.find()) {
			// The key is taken as the thread's creation time in epoch seconds, and the age is at
			// least 1 second to avoid dividing by zero. Speed is res per day: 100 res in 43200 s
			// gives 200.00.
			final long sec = Math.max(1, System.currentTimeMillis() / 1000 - Long.parseLong(m.group(1)));
			setThreadSpeed(new DecimalFormat("0.00").format(getMaxResNo() * 86400.0 / sec));
		}
		return getDatjar(url, start, finish, last, dat);
	}

	/**
	 * datのstartからのレスを100レスごとのブロックにして順に並べる.
	 * 
	 * @param url
	 *            URL
	 * @param start
	 *            開始レス番号
	 * @param finish
	 *            終了レス番号
	 * @param last
	 *            最大レス番号
	 * @param dat
	 *            dat 1行1レス
	 * @return ブロックを並べたもの
	 * @throws IOException
	 *             入出力例外
	 */
	protected byte[] getDatjar(final String url, final int start, final int finish, final int last, final byte[] dat) throws IOException {
		// Last res sent: the smallest of finish, last and the dat's line count.
		final int hi = Math.min(Math.min(finish, last), getMaxResNo(dat));
		// Zero-based block index of start; blocks are whole, so start 150 begins at res 101.
		final int first = (start - 1) / BLOCK_RES;
		// Blocks from start's block through hi's block, and none if start lies past hi. Start 150
		// and hi 250 give 2 blocks, 101-200 and 201-250.
		final int[] size = new int[Math.max(0, (hi + BLOCK_RES - 1) / BLOCK_RES - first)];
		final ByteArrayOutputStream os = new ByteArrayOutputStream();
		int line = 0;
		int from = 0;
		// Scanning stops once hi lines are counted.
		for (int i = 0; i < dat.length && line < hi; i++) {
			if (dat[i] == '\n') {
				line++;
				// A block closes every 100 lines, or at hi for a shorter last block.
				if (line % BLOCK_RES == 0 || line == hi) {
					final int b = (line - 1) / BLOCK_RES - first;
					// Blocks before start's block are skipped, but from still moves past them.
					if (b >= 0) {
						// The block's size is in bytes, trailing newline included.
						size[b] = i + 1 - from;
						os.write(dat, from, size[b]);
					}
					from = i + 1;
				}
			}
		}
		blockSize = size;
		readedMaxResNo = hi;
		return os.toByteArray();
	}

	/**
	 * datのレス数を取得する.
	 * 
	 * @param dat
	 *            dat
	 * @return 行数
	 */
	protected int getMaxResNo(final byte[] dat) {
		int count = 0;
		for (int i = 0; i < dat.length; i++) {
			if (dat[i] == '\n') {
				count++;
			}
		}
		return count;
	}

	/**
	 * datのキャッシュファイル名を取得する.
	 * 
	 * @param url
	 *            URL
	 * @param path
	 *            コンテキストのパス
	 * @return キャッシュファイル名
	 */
	protected String getCacheFileName(final String url, final String path) {
		String dir = getDatCache();
		if (dir == null) {
			dir = path + File.separator + "dat";
		}
		return dir + File.separator + url.replaceAll("[^0-9A-Za-z]", "_") + ".dat";
	}

	public String getFeedDate() {
		return null;
	}

	public int getMaxResNo() {
		return maxResNo;
	}

	public void setMaxResNo(final int maxResNo) {
		this.maxResNo = maxResNo;
	}

	public int getReadedMaxResNo() {
		return readedMaxResNo;
	}

	public int[] getBlockSize() {
		return blockSize;
	}

	public String getThreadSpeed() {
		return threadSpeed;
	}

	public void setThreadSpeed(final String threadSpeed) {
		this.threadSpeed = threadSpeed;
	}

	public void setThreadurl(final String threadurl) {
		this.threadurl = threadurl;
	}

	public int getStart() {
		return start;
	}

	public void setStart(final int start) {
		this.start = start;
	}

	public void setResCount(final int resCount) {
		this.resCount = resCount;
	}

	public void setLivedoorStart(final int livedoorStart) {
		this.livedoorStart = livedoorStart;
	}

}
