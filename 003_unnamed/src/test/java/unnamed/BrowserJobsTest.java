/*
 * Drives the browser end to end against the relay server, which is started once for the class.
 * Each test starts the app on fresh storage, opens the browser, enters a URL through the # key and
 * then selects items by their shown label. Input-method prompts are answered through the platform
 * canvas's imeAnswer hook; between explicit answers, the hook records the offered text into
 * offered. The local key wraps the shared driver's key with a settle, so every assertion sees the
 * screen after all requests that key started have ended. shown adds the message-box lines to the
 * row cells.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static unnamed.AppDriver.current;
import static unnamed.AppDriver.press;
import static unnamed.AppDriver.reset;
import static unnamed.AppDriver.settle;

import com.docomostar.opt.ui.TouchDevice;
import com.docomostar.ui.Display;

import java.awt.EventQueue;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import stubs.servers.Relay;
import w2ch.app.W2Ch;

public class BrowserJobsTest {
  @ClassRule
  public static TemporaryFolder tmp = new TemporaryFolder();
  /**
   * Pages under this prefix are read from files below BOARDS, in a folder named after the host.
   */
  private static final String WEB = "http://www.example.com/";
  private static final Path BOARDS = Paths.get("target/boards");
  /**
   * A one-element array, so lambdas can store the last text the input method was offered.
   */
  private static final String[] offered = new String[1];

  @BeforeClass
  public static void relay() throws Exception {
    // The app derives its server directory from this source URL, so all of its requests go to the
    // relay.
    System.setProperty("star.sourceUrl", Relay.start("..") + "w2ch.jar");
  }

  @Test
  public void opensAUrlFollowsALinkAndGoesBackFromTheCacheOrFetchesAgain() throws Exception {
    browse("page2.html");
    press("最初のページ");
    assertTrue(shown().contains("|一段落目の本文です。|"));
    Path page2 = BOARDS.resolve("www.example.com/page2.html");
    // The page file is changed on disk; going back right after must still show the old text,
    // proving that text came from the cache.
    Files.write(page2, new String(Files.readAllBytes(page2), "UTF-8").replace("本文", "改訂").getBytes("UTF-8"));
    key(Display.KEY_LEFT);
    assertTrue(shown().contains("|二ページ目の本文 & 続き。|"));
    press("最初のページ");
    // 15 more pages push the page left out of the 16 cached ones
    for(int i = 0; i < 15; i++)
      url(WEB + "index.html?" + i);
    key(Display.KEY_LEFT);
    // After the eviction, going back fetches the page again and shows the changed text.
    assertTrue(shown().contains("|二ページ目の改訂 & 続き。|"));
  }

  @Test
  public void linksTheBrowserHandlesItself() throws Exception {
    BrowserPage page = browse("index.html");
    press("画像");
    assertEquals(480, current().getScrollState().contentWidth);
    key(Display.KEY_SOFT1);
    press("リンク色:赤");
    assertEquals(0xcc0000, Canvas.getColor(1));
    // Colour 1 is static state, so it is set to 0,51,204 before the steps and tests that follow.
    current().applyColor("color1=0,51,204");
    press("スレ");
    assertEquals("テストスレ", ((ThreadView)current()).getTitle());
    key(Display.KEY_SOFT1);
    press("動画");
    press("再生");
    assertTrue(current() instanceof MovieScreen);

    StringBuilder dat = new StringBuilder();
    // Forty res: res 20 and 40 carry ID bbb and an anchor to res 1, the others carry ID aaa, and
    // the first line also carries the thread title.
    for(int i = 1; i <= 40; i++)
      dat.append("n<><>2009/01/01 ID:").append(i % 20 == 0 ? "bbb<>&gt;&gt;1 " : "aaa<>r").append(i).append(i == 1 ? "<>長スレ\n" : "<>\n");
    Files.write(BOARDS.resolve("bbs.example.com/news/dat/1600000000.dat"), dat.toString().getBytes("MS932"));
    // openThread runs on the event thread, like the key events, so the view is created there.
    EventQueue.invokeAndWait(() -> W2Ch.getInstance().openThread(page, "http://bbs.example.com/test/read.cgi/news/1600000000/", null));
    settle();
    ThreadView v = (ThreadView)current();
    key(9);
    press("ID:bbb");
    Canvas extract = current();
    // Selecting the ID inside the extract opens another canvas rather than reusing the first one.
    press("ID:bbb");
    assertNotSame(extract, current());
    // Three page texts are expected for the two res with ID bbb.
    assertEquals(3, current().getPageTexts().length);
    assertTrue(v.getLayout().getRow() > 0);
    // The anchor leads back to the thread view at its first row.
    press(">>1");
    assertEquals(v, current());
    assertEquals(0, v.getLayout().getRow());
  }

  @Test
  public void feedLinkRegistersTheFeedAndReadsItAsAThread() throws Exception {
    browse("index.html");
    press("RSS登録");
    ThreadView v = (ThreadView)current();
    // Registering adds the w2chfeed=true query to the feed URL.
    assertEquals("http://feed.example.com/rss.xml?w2chfeed=true", v.getEntry().url);
    // /feed's "テストフィード(3)" until the dat's first line gives the title
    assertEquals("テストフィード", v.getTitle());
    assertEquals(3, ((FeedEntry)v.getEntry()).count);
    assertTrue(shown().contains("二番目"));
  }

  @Test
  public void bookmarksCopiesAndSavesThePageToTheSdStore() throws Exception {
    browse("index.html");
    key(3);
    key(2);
    // The text offered to the input method begins with the page title in brackets.
    assertEquals("【テストページ】\nテストページ\n\n", offered[0]);
    key(8);
    FlashStorage sd = Settings.getFlashStorage();
    // The first sdindex row holds the URL-encoded page URL in cell 1 and the file key in cell 3;
    // the page body is in the file named by the key plus .0.
    String[] row = ResponseParser.parse(sd.readFile("sdindex"))[0];
    assertEquals(WEB + "index.html", com.docomostar.net.URLDecoder.decode(row[1]));
    assertEquals("3", row[2]);
    assertTrue(new String(sd.readFile(row[3] + ".0")).contains("一段落目の本文です。"));
    key(Display.KEY_SOFT1);
    // A restart on the same storage must list the saved page as a web bookmark.
    start(false);
    assertTrue(shown().contains("|☆|【テストページ】|"));
  }

  @Test
  public void zoomShowsTheFourPartsInTheCompactViewScrolledByKeysAndDrag() throws Exception {
    browse("index.html");
    url(WEB + "pic.png");
    // An image page offers no links.
    assertNull(current().getLayout().getLinks());
    key(4);
    ScrollState ss = current().getScrollState();
    // Zoom gives 960 by 1600 content, and the soft label switches to shrink.
    assertEquals(960, ss.contentWidth);
    assertEquals(1600, ss.contentHeight);
    assertEquals("縮小", current().getSoftLabel(0));
    key(Display.KEY_DOWN);
    key(Display.KEY_RIGHT);
    // Each arrow press moves the view 50 pixels.
    assertEquals(50, ss.scrollX);
    assertEquals(50, ss.scrollY);
    touch(Display.TOUCH_PRESSED_EVENT, 200, 200);
    touch(Display.TOUCH_MOVED_EVENT, 150, 120);
    // Dragging scrolls by the pointer's travel: from (200,200) to (150,120) adds 50 across and 80
    // down, giving 100 and 130; the next move to (140,100) adds 10 and 20.
    assertEquals(100, ss.scrollX);
    assertEquals(130, ss.scrollY);
    touch(Display.TOUCH_MOVED_EVENT, 140, 100);
    assertEquals(110, ss.scrollX);
    assertEquals(150, ss.scrollY);
    key(Display.KEY_SOFT1);
    // The soft key returns to the 480-wide view.
    assertEquals(480, ss.contentWidth);
  }

  @Test
  public void postsFromTheThreadViewAndTheThreadShowsTheResAfterReload() throws Exception {
    browse("index.html");
    press("スレ");
    // the relay asks the board with If-Modified-Since, which counts whole seconds
    Thread.sleep(1100);
    W2Ch.setPostDefaults("名無し", "sage");
    // Key 5 starts a post whose body is the input method's answer; the name and mail come from
    // setPostDefaults.
    ime("書き込みテスト", 5);
    assertTrue(shown().contains("|【書きこみました。】|"));
    // Three soft keys go back to the list, where the thread is reopened and reloaded.
    key(Display.KEY_SOFT1);
    key(Display.KEY_SOFT1);
    key(Display.KEY_SOFT1);
    press("テストスレ");
    assertEquals(4, ((FeedEntry)((ThreadView)current()).getEntry()).count);
    // The new res is number 4, with the default name and mail in its header.
    assertTrue(shown().contains("|4: 名無し [sage] "));
    assertTrue(shown().contains("|書き込みテスト|"));
  }

  @Test
  public void errorsShowAndBackStillWorks() throws Exception {
    browse("page2.html");
    press("最初のページ");
    press("無いページ");
    // A 404 shows as an error message over the page that was already shown.
    assertTrue(shown().contains("|一段落目の本文です。|") && shown().contains("|ｴﾗｰ|HTTP 404|"));
    key(Display.KEY_LEFT);
    press("拒否された板");
    // The relay's refusal of the board shows as HTTP 400.
    assertTrue(shown().contains("|ｴﾗｰ|HTTP 400|"));
    key(Display.KEY_SOFT1);
    key(Display.KEY_SOFT1);
    // The soft keys close the error, and the page behind it comes back; back still leads to page
    // two.
    assertTrue(shown().contains("|一段落目の本文です。|"));
    key(Display.KEY_LEFT);
    assertTrue(shown().contains("|【二ページ目】|"));
  }

  private static void start(boolean fresh) throws Exception {
    // Clears the Settings fields instance and flash so the next start builds them again, then
    // makes the input method record what it is offered.
    reset(tmp, fresh, "instance", "flash");
    com.docomostar.ui.Canvas.imeAnswer = s -> offered[0] = s;
    AppDriver.start();
  }

  /**
   * From a fresh start: the browser, then # with the page's URL.
   */
  private static BrowserPage browse(String page) throws Exception {
    start(true);
    press("ﾌﾞﾗｳｻﾞ");
    url(WEB + page);
    return (BrowserPage)current();
  }

  private static void url(String url) throws Exception {
    ime(url, Display.KEY_POUND);
  }

  private static void ime(String text, int k) throws Exception {
    // The given text answers only this key's prompt; after it, prompts are recorded again.
    com.docomostar.ui.Canvas.imeAnswer = s -> text;
    key(k);
    com.docomostar.ui.Canvas.imeAnswer = s -> offered[0] = s;
  }

  /**
   * The rows' cells, then the lines of the message box, each after a '|'.
   */
  private static String shown() throws Exception {
    StringBuilder b = new StringBuilder(AppDriver.shown());
    // The message box is a private field of Canvas, read here by reflection; a null field adds
    // nothing.
    Field f = Canvas.class.getDeclaredField("message");
    f.setAccessible(true);
    for(String line : f.get(current()) == null ? new String[0] : (String[])f.get(current()))
      b.append(line.replace("java.io.IOException: ", "")).append('|');
    return b.toString();
  }

  private static void touch(int type, int x, int y) throws Exception {
    TouchDevice.setPosition(x, y);
    // The event's parameter packs x into the upper 16 bits and y into the lower ones, so (200,200)
    // is sent as 200<<16|200.
    EventQueue.invokeAndWait(() -> Display.dispatchEvent(type, x << 16 | y));
  }

  /**
   * The key, then waits for the input method and every request it started.
   */
  private static void key(int k) throws Exception {
    AppDriver.key(k);
    settle();
  }
}
