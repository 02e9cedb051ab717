package ralvato;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.TimeZone;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.servers.Relay;

/**
 * Starts one relay for all the tests, then checks each servlet's replies over real HTTP
 * connections.
 */
public class RelayTest {

	private static final String THREAD = "http://bbs.example.com/test/read.cgi/news/1234567890/";

	private static final String BIG = "http://bbs.example.com/test/read.cgi/news/1300000000/";

	private static final String FEED = "http://feed.example.com/rss.xml";

	private static final String JAMS = "src/main/webapp/w2ch_client/";

	private static String base;

	@BeforeClass
	public static void start() throws Exception {
		// The expected date strings are local times, so the zone is fixed before the relay starts.
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
		// The jams are deleted first so that startupReadsSettingsAndMakesJams proves this startup
		// wrote them again.
		Files.deleteIfExists(Paths.get(JAMS + "100000_240x240.jam"));
		Files.deleteIfExists(Paths.get(JAMS + "nsd100000_240x240.jam"));
		// This has to run before Relay.start, while that bad setting is the only context running.
		badSettingLeavesTheServletUnavailable();
		base = Relay.start("..", "src/test/resources/test-web.xml");
		final String rss = new String(Files.readAllBytes(Paths.get("target/boards/feed.example.com/rss.xml")), "UTF-8");
		// This drops the first pubDate that begins with Sun, which leaves one item with an empty
		// date in nodate.xml.
		Files.write(Paths.get("target/boards/feed.example.com/nodate.xml"), rss.replaceFirst("<pubDate>Sun[^<]*</pubDate>", "").getBytes("UTF-8"));
		final StringBuilder big = new StringBuilder();
		// Each line is 35 + 204 + 3 = 242 bytes, so the 1000 lines come to 242,000 bytes. That is
		// more than one 128 KiB reply, so /dat has to split them.
		for (int i = 1; i <= 1000; i++) {
			big.append(String.format("n<>sage<>2009/01/01 00:00:00 ID:x<>%04d%0200d<>\n", i, 0));
		}
		Files.write(Paths.get("target/boards/bbs.example.com/news/dat/1300000000.dat"), big.toString().getBytes("MS932"));
	}

	/** Runs before the relay's own start: a setting that does not parse stops the servlet instead of leaving it half set up. */
	private static void badSettingLeavesTheServletUnavailable() throws Exception {
		final Server server = new Server(0);
		final ServletContextHandler ctx = new ServletContextHandler();
		ctx.setInitParameter("http-connect-timeout", "10s");
		ctx.addServlet(DatServlet.class, "/dat");
		server.setHandler(ctx);
		server.start();
		try {
			final URL url = new URL("http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/dat?url=" + THREAD);
			assertEquals(500, ((HttpURLConnection) url.openConnection()).getResponseCode());
		} finally {
			server.stop();
		}
	}

	/**
	 * Redirects are not followed, so a 302 can be asserted as it arrives.
	 */
	private static HttpURLConnection get(final String query) throws Exception {
		final HttpURLConnection c = (HttpURLConnection) new URL(base + query).openConnection();
		c.setInstanceFollowRedirects(false);
		return c;
	}

	private static HttpURLConnection dat(final String url, final String rest) throws Exception {
		// Every /dat call asks for the range 1 to 1000; only the extra parameters vary.
		return get("dat?url=" + URLEncoder.encode(url, "UTF-8") + "&start=1&finish=1000" + rest);
	}

	private static byte[] body(final HttpURLConnection c) throws Exception {
		final ByteArrayOutputStream os = new ByteArrayOutputStream();
		// getInputStream throws on an error status, so the body of a 4xx or 5xx reply has to be
		// read from the error stream.
		final InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
		final byte[] buf = new byte[8192];
		for (int len = in.read(buf); len >= 0; len = in.read(buf)) {
			os.write(buf, 0, len);
		}
		return os.toByteArray();
	}

	/** The res lines of a /dat body: one 6-digit size per block from start to readed-max-resno, then the blocks. */
	private static String[] lines(final byte[] body, final int start, final int readed) throws Exception {
		// start 1 with readed 1000 gives 9 - 0 + 1 = 10 size fields. start 901 with readed 1000
		// gives 1.
		final int blocks = (readed - 1) / 100 - (start - 1) / 100 + 1;
		int sum = 0;
		for (int i = 0; i < blocks; i++) {
			sum += Integer.parseInt(new String(body, i * 6, 6, "MS932"));
		}
		// The size fields together must cover every byte after them, with no leftover.
		assertEquals(body.length - blocks * 6, sum);
		// split drops the empty string after the last "\n", so the array length equals the number
		// of res.
		return new String(body, blocks * 6, sum, "MS932").split("\n");
	}

	@Test
	public void datServesEachBoardKindAndFeedsAsBlocks() throws Exception {
		final String[][] cases = {
			{ THREAD, "3", "1", "名無しさん<><>2009/02/14(土) 08:40:00.00 ID:Ef56Gh78<> <a href=\"../test/read.cgi/news/1234567890/1\" target=\"_blank\">&gt;&gt;1</a> 乙 <>" },
			{ "http://tokyo.machi.to/bbs/read.cgi/tokyo/1234567890/", "4", "0", "名無しさん<><>2009/02/14(土) 08:31:30 ID:Mc01Mc01<>まちのスレです<>まちスレ", "2", "<><><><>" },
			{ "http://jbbs.livedoor.jp/bbs/read.cgi/game/12345/1234567890/", "3", "0", "名無しさん<><>2009/02/14(土) 08:31:30 ID:Ld01Ld01<>したらばのスレです<>したらばスレ", "1", "<><><><>" },
			{ FEED + "?w2chfeed=true", "3", "0", "一番目<>sage<>2009/02/14 10:00:00<>http://feed.example.com/1<BR>本文1<>テストフィード<>",
				"2", "三番目<>sage<>2009/02/16 10:00:00<>http://feed.example.com/3<BR>本文3<BR>次の行<>" } };
		for (final String[] k : cases) {
			final HttpURLConnection c = dat(k[0], "&maxresno=0");
			assertEquals(200, c.getResponseCode());
			assertEquals(k[1], c.getHeaderField("max-resno"));
			assertEquals(k[1], c.getHeaderField("readed-max-resno"));
			assertTrue(c.getHeaderField("thread-speed").matches("[0-9]+\\.[0-9]{2}"));
			final String[] lines = lines(body(c), 1, Integer.parseInt(k[1]));
			assertEquals(Integer.parseInt(k[1]), lines.length);
			// From k[2] on, each case holds pairs of a line index and the exact line expected
			// there.
			for (int i = 2; i < k.length; i += 2) {
				assertEquals(k[i + 1], lines[Integer.parseInt(k[i])]);
			}
		}
		// The feed date is the newest item's date.
		assertEquals("20090216100000", dat(FEED + "?w2chfeed=true", "&maxresno=0").getHeaderField("feed-date"));
		final HttpURLConnection nodate = dat("http://feed.example.com/nodate.xml?w2chfeed=true", "&maxresno=0");
		// Removing one pubDate must not change the feed date.
		assertEquals("20090216100000", nodate.getHeaderField("feed-date"));
		assertEquals("二番目<>sage<><>http://feed.example.com/2<BR>本文2<>テストフィード<>", lines(body(nodate), 1, 3)[0]);
	}

	@Test
	public void datRules() throws Exception {
		// maxresno equal to the current count (3) means there is nothing new.
		assertEquals(304, dat(THREAD, "&maxresno=3").getResponseCode());
		assertEquals(304, dat(FEED + "?w2chfeed=true", "&maxresno=0&fd=20090216100000").getResponseCode());
		assertEquals(302, dat("http://bbs.example.com/test/read.cgi/news/999999999/", "&maxresno=0").getResponseCode());

		// With diff=1, res 950 onwards comes back from the start of its block, so the reply covers
		// 901 to 1000.
		final HttpURLConnection diff = dat(BIG, "&maxresno=950&diff=1");
		final String[] tail = lines(body(diff), 901, 1000);
		assertEquals(100, tail.length);
		assertTrue(tail[0].contains("<>0901"));

		final HttpURLConnection first = dat(BIG, "&maxresno=0");
		final byte[] part0 = body(first);
		// The first reply is cut at exactly 128 * 1024 bytes, and "blk" names the next block to
		// ask for.
		assertEquals(128 * 1024, part0.length);
		assertEquals("1", first.getHeaderField("blk"));
		final HttpURLConnection next = dat(BIG, "&maxresno=0&blk=1");
		// The next block belongs to the session of the first reply.
		next.setRequestProperty("Cookie", "JSESSIONID=" + first.getHeaderField("jsessionid"));
		final byte[] part1 = body(next);
		// The last block carries no "blk" header.
		assertNull(next.getHeaderField("blk"));
		final byte[] all = Arrays.copyOf(part0, part0.length + part1.length);
		System.arraycopy(part1, 0, all, part0.length, part1.length);
		final String[] lines = lines(all, 1, 1000);
		assertEquals(1000, lines.length);
		assertTrue(lines[999].contains("<>1000"));

		final HttpURLConnection rejected = dat("http://rejected.example.com/test/read.cgi/b/1234567890/", "&maxresno=0");
		assertEquals(400, rejected.getResponseCode());
		assertEquals("この板は規制対象です。別の中間鯖を利用してください。", new String(body(rejected), "MS932").trim());
	}

	@Test
	public void feedGivesTitleAndCount() throws Exception {
		assertEquals("テストフィード(3)", new String(body(get("feed?url=" + URLEncoder.encode(FEED, "UTF-8"))), "MS932").trim());
	}

	@Test
	public void noradatMarksAnchorsUrlsAndIds() throws Exception {
		// The thread URL is given here without its trailing slash.
		final String[] lines = new String(body(get("noradat?imgpath=img&from=0&url=" + URLEncoder.encode(THREAD.substring(0, THREAD.length() - 1), "UTF-8"))), "MS932").split("\n");
		assertEquals(3, lines.length);
		assertTrue(lines[0].startsWith("1<>名無しさん<>sage<>2009/02/14(土) 08:31:30.00<>ID:Ab12Cd34<>"));
		assertTrue(lines[0].contains("<img src=file://img/img0_0 ") && lines[0].endsWith("<><>http://www.example.com/pic.jpg"));
		assertTrue(lines[1].contains(" class=ls>&gt;&gt;1</a>") && lines[1].endsWith("<>1"));
		assertTrue(lines[2].contains("onclick=a('d2_Ef56Gh78')"));
		final String machi = new String(body(get("noradat?imgpath=img&from=2&url=http://tokyo.machi.to/bbs/read.cgi/tokyo/1234567890")), "MS932");
		assertTrue(machi.startsWith("3<><><><><>\n4<>名無しさん<><>2009/02/14(土) 09:00:00<>ID:Mc01Mc01<>"));
		// A saved dat under the webapp comes before the remote thread. It is deleted in finally so
		// that the other tests still see the remote copy.
		final java.nio.file.Path cache = Paths.get("src/main/webapp/noradat/tokyo.machi.to/bbs/read.cgi/tokyo/1234567890.dat");
		Files.createDirectories(cache.getParent());
		Files.write(cache, "1<>キャッシュ<><>2009/02/14(土) 08:31:30 ID:Mc01Mc01<>保存済み<>まちスレ\n".getBytes("MS932"));
		try {
			final String cached = new String(body(get("noradat?imgpath=img&from=0&url=http://tokyo.machi.to/bbs/read.cgi/tokyo/1234567890")), "MS932");
			// The saved line stands as res 1, the remote res start at 2, and no second res 1
			// appears.
			assertTrue(cached.startsWith("1<>キャッシュ<>") && cached.contains("\n2<>名無しさん<>sage<>") && cached.indexOf("\n1<>") < 0);
		} finally {
			Files.delete(cache);
		}
	}

	@Test
	public void startupReadsSettingsAndMakesJams() throws Exception {
		final String spec = new String(Files.readAllBytes(Paths.get(JAMS + "100000_240x240.jam")), "MS932");
		final String normal = new String(Files.readAllBytes(Paths.get(JAMS + "nsd100000_240x240.jam")), "MS932");
		assertTrue(spec.contains("AppName = W2Ch(localhost)\r\n") && spec.contains("SPsize = 100000\r\n") && spec.contains("UseStorage = ext"));
		assertTrue(normal.contains("DrawArea = 240x240\r\n") && !normal.contains("UseStorage"));
		// Whether a utn counts as owner comes from the settings that were read at startup.
		assertTrue(BaseServlet.isOwner("OWNER0003"));
		assertFalse(BaseServlet.isOwner("OWNER0001"));
	}

	@Test
	public void ownerInfoFlagsTheOwner() throws Exception {
		for (final String[] k : new String[][] { { "OWNER0002", "true" }, { "OTHER", "false" } }) {
			final HttpURLConnection c = get("ownerinfo?utn=" + k[0]);
			assertEquals(k[1], c.getHeaderField("sage"));
			// The body is the same settings text whether or not the caller is the owner.
			assertEquals(BaseServlet.getSettingInfo(), new String(body(c), "MS932"));
		}
		assertTrue(BaseServlet.getSettingInfo().startsWith("規制板&nbsp;:&nbsp;^http://rejected"));
	}

}
