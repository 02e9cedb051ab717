/*
 * Exercises the movie screen through the relay server. open goes from the top screen into the
 * browser and follows the first link on a movie URL's page, and buttons are reached by their form
 * labels. BIG is 110 KiB of seeded random bytes served as big.mp4, so a 50 KiB split yields
 * segments of 50, 50 and 10 KiB, whose exact bytes segment returns for comparison. The platform's
 * presenter records each played byte array in PLAYED, and the launcher records each launch in
 * LAUNCHES. Class setup also fixes the terminal id and the jam parameter that the media page URL
 * carries.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static unnamed.AppDriver.current;
import static unnamed.AppDriver.focus;
import static unnamed.AppDriver.key;
import static unnamed.AppDriver.press;
import static unnamed.AppDriver.reset;
import static unnamed.AppDriver.settle;
import static unnamed.AppDriver.shown;

import com.docomostar.StarApplication;
import com.docomostar.system.Launcher;
import com.docomostar.ui.Display;
import com.docomostar.ui.VisualPresenter;

import java.io.File;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Random;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import stubs.servers.MediaServlet;
import stubs.servers.Relay;

public class MovieScreenTest {
  @ClassRule
  public static TemporaryFolder tmp = new TemporaryFolder();
  private static final String DIR = "http://bbs.example.com/movie/";
  private static final byte[] BIG = new byte[110 * 1024];
  private static String base;

  @BeforeClass
  public static void relay() throws Exception {
    base = Relay.start("..");
    // A fixed seed keeps the bytes the same on every run.
    new Random(1).nextBytes(BIG);
    Files.write(Paths.get("target/boards/bbs.example.com/movie/big.mp4"), BIG);
    // The clip is the first 4000 bytes of BIG, and it is later played whole.
    Files.write(Paths.get("target/boards/bbs.example.com/movie/clip.3gp"), Arrays.copyOf(BIG, 4000));
    System.setProperty("star.sourceUrl", base + "w2ch.jar");
    System.setProperty("star.terminal-id", "T1");
    System.setProperty("star.param.jam", "w2ch.jam");
  }

  @AfterClass
  public static void clear() {
    // Cleared so that later test classes see no terminal id or jam.
    System.clearProperty("star.terminal-id");
    System.clearProperty("star.param.jam");
  }

  @Test
  public void movieLinkStartsTheTransferShowsProgressAndCancelGoesBack() throws Exception {
    start();
    // old.mp4 is moved to sample.mp4 (3032 bytes)
    MovieScreen m = open(DIR + "old.mp4");
    assertEquals("【動画再生】" + DIR + "sample.mp4", m.getTitle());
    assertTrue(shown(), shown().contains("|受信状況:2/2KB|"));
    press("中止&削除");
    // Cancel and delete returns to the browser page.
    assertTrue(current() instanceof BrowserPage);
  }

  @Test
  public void convertListsSegmentsThatPlayAndMoveWithinTheList() throws Exception {
    start();
    MovieScreen m = open(DIR + "big.mp4");
    choose("分割ｻｲｽﾞ", "50");
    press("変換");
    assertTrue(shown(), shown().contains("|変換が完了しました。再生が可能です。|"));
    // A 50 KiB split of 110 KiB gives 50, 50 and 10 KB.
    assertArrayEquals(new String[] {"1:50KB(0秒)", "2:50KB(0秒)", "3:10KB(0秒)"}, ((SegmentInfo)item("分割ﾌｧｲﾙ")).labels);
    assertDisabled(m, "<< < ﾊﾞｯﾌｧ再生 保存 SD保存", "変換 再生 > >> 連続再生 iMode iMode(終了)");
    VisualPresenter.PLAYED.clear();
    press(">>");
    press("<");
    press("再生");
    press("<<");
    assertEquals("0", item("分割ﾌｧｲﾙ").value);
    assertDisabled(m, "<< <", "ﾊﾞｯﾌｧ再生 保存 > >>");
    // Each move plays the segment it lands on: >> plays 2, < plays 1, play repeats 1 and << plays
    // 0.
    assertArrayEquals(new byte[][] {segment(2), segment(1), segment(1), segment(0)}, VisualPresenter.PLAYED.toArray(new byte[0][]));
    // The handler is called directly because the button is disabled on the first segment; the
    // screen stays on segment 0 and plays it again, which becomes PLAYED entry 4.
    m.onButton(item("<").id, "<");
    settle();
    press(">>");
    assertDisabled(m, "> >>", "<< <");
    // Likewise at the last segment, > keeps index 2 and replays segment 2.
    m.onButton(item(">").id, ">");
    settle();
    assertEquals("2", item("分割ﾌｧｲﾙ").value);
    assertArrayEquals(segment(2), VisualPresenter.PLAYED.get(VisualPresenter.PLAYED.size() - 1));
    assertArrayEquals(segment(0), VisualPresenter.PLAYED.get(4));

    open(DIR + "clip.3gp");
    press("再生");
    assertArrayEquals(Arrays.copyOf(BIG, 4000), VisualPresenter.PLAYED.get(VisualPresenter.PLAYED.size() - 1));
    // A 3gp clip gets a different set of enabled buttons.
    assertDisabled((MovieScreen)current(), "変換 連続再生 SD保存 iMode(終了)", "再生 ﾊﾞｯﾌｧ再生 保存 iMode");
  }

  @Test
  public void continuousPlayBuffersSegmentsThatReplayAndSave() throws Exception {
    start();
    MovieScreen m = open(DIR + "big.mp4");
    choose("分割ｻｲｽﾞ", "50");
    press("変換");
    // Moves to segment 1 before continuous play with two buffers.
    press(">");
    choose("ﾊﾞｯﾌｧ数", "2");
    VisualPresenter.PLAYED.clear();
    press("連続再生");
    press("ﾊﾞｯﾌｧ再生");
    // Continuous play plays segments 1 and 2, and buffer replay plays the same two again.
    assertArrayEquals(new byte[][] {segment(1), segment(2), segment(1), segment(2)}, VisualPresenter.PLAYED.toArray(new byte[0][]));
    press("保存");
    File[] movies = new File(System.getProperty("star.storageDir"), "MovieStore").listFiles();
    assertEquals(1, movies.length);
    // Saving writes the buffered segments joined as one file, from byte 50 KiB to the end.
    assertArrayEquals(Arrays.copyOfRange(BIG, 50 * 1024, BIG.length), Files.readAllBytes(movies[0].toPath()));
    press("SD保存");
    File sd = new File(System.getProperty("star.storageDir"), "ext0");
    String index = new String(Files.readAllBytes(new File(sd, "sdindex").toPath()), "MS932");
    String key = index.split("\",\"")[3];
    // The sdindex row ends with the cells 2, the file key and 2; the file named by the key plus .1
    // holds segment 2.
    assertTrue(index, index.endsWith(",\"2\",\"" + key + "\",\"2\"\n"));
    assertArrayEquals(segment(2), Files.readAllBytes(new File(sd, key + ".1").toPath()));
    // The SD folder is removed; after moving back one segment, SD save is disabled while save
    // stays enabled.
    for(File f : sd.listFiles())
      f.delete();
    sd.delete();
    press("<");
    assertDisabled(m, "SD保存", "保存");
  }

  @Test
  public void iModeOpensMediaPageInTheBrowserAndTheEndingOneSavesAndEnds() throws Exception {
    start();
    open(DIR + "sample.mp4");
    // The media page URL carries the terminal id, the MS932-encoded movie URL, the jam parameter,
    // top=1 and ex=1.
    String page = base + "media.jsp?utn=T1&url=" + URLEncoder.encode(DIR + "sample.mp4", "MS932") + "&jam=w2ch.jam&top=1&ex=1";
    press("iMode");
    assertEquals("13 " + page, Launcher.LAUNCHES.get(Launcher.LAUNCHES.size() - 1));
    // The plain iMode launch writes no settings file; the ending one writes it and sets a
    // terminator.
    assertFalse(Settings.getInstance().findFile("w2chset"));
    open(DIR + "sample.mp4");
    press("iMode(終了)");
    assertEquals("13 " + page, Launcher.LAUNCHES.get(Launcher.LAUNCHES.size() - 1));
    assertTrue(Settings.getInstance().findFile("w2chset"));
    assertNotNull(StarApplication.getTerminator());
  }

  @Test
  public void startedWithUrlOpensTheMiniScreenThenLoadsAfresh() throws Exception {
    System.setProperty("star.param.url", DIR + "sample.mp4");
    try {
      // the relay's media path waits while the test holds it, so the screen is seen before the load
      synchronized(MediaServlet.class) {
        start();
        // While the lock is held, only the title and the replay button are shown.
        assertEquals("|動画再生| リプレイ |", shown());
      }
    } finally {
      System.clearProperty("star.param.url");
    }
    settle();
    assertTrue(shown(), shown().contains("|受信状況:2/2KB|"));
  }

  private static byte[] segment(int i) {
    // The last slice is clipped at BIG's end, so segment(2) is 10240 bytes.
    return Arrays.copyOfRange(BIG, i * 50 * 1024, Math.min(BIG.length, (i + 1) * 50 * 1024));
  }

  private static void assertDisabled(MovieScreen m, String disabled, String enabled) {
    // Both arguments are space-separated button labels.
    for(String l : disabled.split(" "))
      assertTrue(l, m.isDisabled(item(l).id));
    for(String l : enabled.split(" "))
      assertFalse(l, m.isDisabled(item(l).id));
  }

  private void start() throws Exception {
    reset(tmp, true, "instance", "flash");
    AppDriver.start();
  }

  /**
   * From the top screen: the browser, # and the URL, then the page's movie link.
   */
  private static MovieScreen open(String url) throws Exception {
    // Soft key 1 is pressed until the top screen shows.
    while(!(current() instanceof ContainerScreen))
      key(Display.KEY_SOFT1);
    press("ﾌﾞﾗｳｻﾞ");
    com.docomostar.ui.Canvas.imeAnswer = s -> url;
    key(Display.KEY_POUND);
    settle();
    // Down and select follow the page's first link, which is the movie.
    key(Display.KEY_DOWN);
    key(Display.KEY_SELECT);
    settle();
    return (MovieScreen)current();
  }

  private static FormItem item(String label) {
    Form form = current().getForm();
    // Labels are compared trimmed; the method returns null when no item matches.
    for(int k = 0; form.at(k) != null; k++)
      if(label.equals(form.at(k).label.trim()))
        return form.at(k);
    return null;
  }

  private static void choose(String label, String value) throws Exception {
    focus(label);
    // Left presses step the choice, at most 40 times, until it shows the wanted value.
    for(int i = 0; i < 40 && !value.equals(item(label).value); i++)
      key(Display.KEY_LEFT);
  }
}
