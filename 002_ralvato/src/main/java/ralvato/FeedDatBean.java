/*
 * Builds dat text from a syndication feed. It fetches the feed through BaseServlet's shared cached
 * fetcher and writes up to 1000 entries as lines in the dat field layout. It also records the
 * newest entry date as feedDate, which DatServlet compares with the client's fd parameter, and
 * hands the bytes to DatBean's jar packing.
 */
package ralvato;

import com.sun.syndication.feed.synd.SyndEntry;
import com.sun.syndication.feed.synd.SyndFeed;
import com.sun.syndication.fetcher.FeedFetcher;

import java.io.File;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * フィード向けダット.
 * 
 */
public class FeedDatBean extends DatBean {

	/** ログ出力用. */
	private static Log log = LogFactory.getLog(FeedDatBean.class);

	/** 取得したフィードの最新エントリの日付. */
	private String feedDate = null;

	/*
	 * (非 Javadoc)
	 * 
	 * @see ralvato.DatBean#getFeedDate()
	 */
	@Override
	public String getFeedDate() {
		return feedDate;
	}

	/**
	 * フィードの本文をdat用の本文にして取得する.
	 * 
	 * @param entry
	 *            フィードの1エントリ
	 * @return 本文文字列
	 */
	private String getContent(final SyndEntry entry) {
		// Body is the entry link and a BR, then the description with tags removed by a non-greedy
		// match and each CR, LF or CRLF turned into BR; a tag spanning lines is kept because the
		// dot does not match line breaks.
		final StringBuilder sb = new StringBuilder();
		sb.append(entry.getLink());
		sb.append("<BR>");

		if (entry.getDescription() != null) {
			String desc = entry.getDescription().getValue();
			desc = desc.replaceAll("<.+?>", "");
			sb.append(desc.replaceAll("(\r\n)|(\n)|(\r)", "<BR>"));
		}
		return sb.toString();
	}

	/**
	 * フィードからdatを作成する.
	 * 
	 * @param url
	 *            フィードURL
	 * @return dat
	 * @throws Exception
	 *             例外
	 */
	private byte[] getFeedDatFile(final String url) throws Exception {

		final StringBuilder sb = new StringBuilder();
		final FeedFetcher fetcher = BaseServlet.getFeedFetcher();

		// A trailing w2chfeed=true parameter is stripped before fetching, so a URL ending in
		// ?w2chfeed=true or &w2chfeed=true loses that suffix.
		final String u = url.replaceAll("[&?]w2chfeed=true$", "");
		log.info("u=" + u);

		final SyndFeed feed = fetcher.retrieveFeed(new URL(u));

		final List<SyndEntry> entries = feed.getEntries();
		// Sorts newest first, with undated entries after all dated ones; two undated entries
		// compare equal.
		Collections.sort(entries, new Comparator<SyndEntry>() {
			@Override
			public int compare(final SyndEntry o1, final SyndEntry o2) {
				final Date d1 = o1.getPublishedDate();
				final Date d2 = o2.getPublishedDate();
				// 日付のないエントリは最も古いものとして扱う
				if (d1 == null || d2 == null) {
					return (d1 == null ? 1 : 0) - (d2 == null ? 1 : 0);
				}
				return d2.compareTo(d1);
			}
		});

		final String name = feed.getTitle();

		final SimpleDateFormat fmt = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		final SimpleDateFormat fmtymd = new SimpleDateFormat("yyyyMMddHHmmss");

		// Starts at fourteen zeros so any dated entry replaces it; the fixed-width yyyyMMddHHmmss
		// form makes string order match time order. With no dated entry it keeps this initial
		// value.
		feedDate = "00000000000000";
		for (int i = 0; i < 1000 && i < entries.size(); i++) {
			// Reads the sorted list from its end, so lines come out oldest first; with more than
			// 1000 entries the ones taken are the last 1000 in sorted order. Each line is
			// title<>sage<>date<>body<>, and the first line also carries the feed title before its
			// final separator.
			final SyndEntry entry = entries.get(entries.size() - 1 - i);

			sb.append(entry.getTitle().replaceAll("(\r\n)|(\n)|(\r)", "<BR>"));
			sb.append("<>");
			sb.append("sage");
			sb.append("<>");
			final Date date = entry.getPublishedDate();
			if (date != null) {
				sb.append(fmt.format(date));
				final String fd = fmtymd.format(date);
				if (fd.compareTo(feedDate) > 0) {
					feedDate = fd;
				}
			}
			sb.append("<>");
			sb.append(getContent(entry));
			if (i == 0) {
				sb.append("<>");
				sb.append(name);
			}
			sb.append("<>");
			sb.append('\n');
		}

		log.info("feed count=" + entries.size());
		log.info("feedDate=" + feedDate);
		return sb.toString().getBytes("ms932");
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see
	 * ralvato.DatBean#getDatFile(java.lang.String, int, int, int,
	 * java.lang.String)
	 */
	@Override
	public byte[] getDatFile(final String url, final int start, final int finish, final int last, final String path) throws Exception {
		try {
			setThreadurl(url);
			// The start argument is not used: the range always begins at 1 with 1001 replies, and
			// the maximum reply number is read from the generated text.
			setStart(1);
			setResCount(1001);

			setThreadSpeed("1.00");

			final byte[] obj = getFeedDatFile(url);

			setMaxResNo(getMaxResNo(obj));

			return getDatjar(url, getStart(), finish, last, obj);
		} catch (Exception e) {
			// 失敗時はキャッシュファイルを削除
			final File f = new File(getCacheFileName(url, path));
			// After the cache file is removed the original exception is rethrown; a failed delete
			// is only logged.
			if (f.exists() && !f.delete()) {
				log.error("delete fail " + f.getAbsolutePath());
			}
			throw e;
		}
	}

}
