/*
 * Covers storage, the saved lists and device input against the relay server, which serves a
 * 120-res thread set up once per class. Each test uses its own storage folder. start sets the
 * source URL and clears the Settings fields instance and flash; it can also save the owner-info
 * flag and seed w2chset before the launcher starts the app. A non-fresh start reuses what the
 * previous start left. open runs openThread on the event thread, and waitFor polls for up to ten
 * seconds, so thread loads and owner-info requests are awaited by their visible state.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.AppDriver.current;
import static unnamed.AppDriver.key;
import static unnamed.AppDriver.press;
import static unnamed.AppDriver.reset;
import static unnamed.AppDriver.shown;

import com.docomostar.StarApplication;
import com.docomostar.opt.ui.TouchDevice;
import com.docomostar.system.Launcher;
import com.docomostar.system.PhoneSystem;
import com.docomostar.ui.Display;

import java.awt.EventQueue;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.OpenOption;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import starstub.Main;
import stubs.servers.Relay;
import w2ch.app.W2Ch;

public class StorageListsDeviceTest {
  private static final String THREAD = "http://bbs.example.com/test/read.cgi/news/1500000000/";
  private static String base;
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @BeforeClass
  public static void relay() throws Exception {
    base = Relay.start("..");
    dat("1500000000", 1, 120);
  }

  @Test
  public void savesTheThreadWithItsDatAndReopensItFromTheStoreWithTheNewRes() throws Exception {
    // The only "00/" is at the end of the path, so this is the same path for thread 1500000001.
    String url = THREAD.replace("00/", "01/");
    dat("1500000001", 1, 120);
    start(true, true, null);
    open(url, 120);
    // The soft key saves the thread, and the entry's file key is then held in lastsave.
    key(Display.KEY_SOFT1);
    Settings s = Settings.getInstance();
    FeedEntry fe = (FeedEntry)app().getBookmarkList().elementAt(0);
    assertEquals(url, fe.url);
    assertEquals(fe.fileKey, new String(s.readFile("lastsave")).trim());
    String jar = new String(s.readFile(fe.fileKey + ".jar"), "MS932");
    // Marks the stored copy by renaming res 1's author, so a later x1 proves that text came from
    // the store.
    s.writeFile(fe.fileKey + ".jar", jar.replace("n1<>", "x1<>").getBytes("MS932"));
    // Adds res 121 to 125 on the server.
    dat("1500000001", 121, 125);

    start(false, true, null);
    assertTrue(shown().contains("|■|長スレ|"));
    press("長スレ");
    ThreadView v = (ThreadView)current();
    waitFor(() -> ((FeedEntry)v.getEntry()).count == 125);
    String[] recs = v.getPageTexts();
    // Res 1 comes from the store, and res 125 comes from the new fetch.
    assertTrue(recs[0].contains("1: x1 ") && recs[124].startsWith("125: n125 "));
  }

  @Test
  public void freesSpaceFromOlderEntriesReplacesAStaleJarMovesToFrontAndKeepsState2() throws Exception {
    // Seeds the settings: empty name and mail, SP storage, move option 1, search down and an empty
    // history.
    start(true, true, "\"\",\"\",\"SP\",\"1\",\"1\"\n\"\",\"\",\"\",\"\",\"\"\n");
    BookmarkList list = app().getBookmarkList();
    Settings s = Settings.getInstance();
    list.save(entry("a"), new byte[1000]);
    list.save(entry("b"), new byte[1000]);
    // Fills the store to 500 bytes short of its capacity, so later saves must free space.
    s.writeFile("filler", new byte[(int)s.capacity() - 500]);
    FeedEntry a = entry("a");
    a.state = 2;
    // Saving a again with a larger body replaces its stale jar, moves it to the front and keeps
    // its state 2; b is left intact.
    list.save(a, new byte[1200]);
    FeedEntry first = (FeedEntry)list.elementAt(0);
    assertEquals("a", first.url);
    assertEquals(2, first.state);
    assertEquals(1200, s.fileLength(first.fileKey + ".jar"));
    String b = ((FeedEntry)list.elementAt(1)).fileKey;
    assertEquals(1000, s.fileLength(b + ".jar"));

    list.save(entry("c"), new byte[1000]);
    // Saving c frees space from the oldest entry, b, whose jar is gone; a and c keep theirs.
    assertEquals(-1, s.fileLength(b + ".jar"));
    assertEquals(1200, s.fileLength(first.fileKey + ".jar"));
    assertEquals(1000, s.fileLength(((FeedEntry)list.elementAt(0)).fileKey + ".jar"));
  }

  @Test
  public void favoritesAndWebBookmarksAreMatchedByKeyListedAndKept() throws Exception {
    start(true, true, null);
    open(THREAD, 120);
    for(int i = 0; i < 3; i++)
      key(3);
    PostEntry p = new PostEntry();
    p.url = "http://bbs.example.com/news/";
    p.title = "A";
    app().getWebBookmarks().addEntry(p);
    p = new PostEntry();
    p.url = "http://bbs.example.com/news/";
    p.title = "B";
    // A second web bookmark with the same URL replaces the first, so B is the one kept.
    app().getWebBookmarks().addEntry(p);

    start(false, true, null);
    assertEquals(1, app().getFavorites().size());
    assertEquals(1, app().getWebBookmarks().size());
    assertTrue(shown(), shown().contains("|○|長スレ(1)|") && shown().contains("|☆|B|"));
  }

  @Test
  public void storesWriteReadReplaceAndDeleteAndShutdownWaitsFiveSecondsAfterTheLastFlashWrite() throws Exception {
    start(true, true, null);
    Storage[] stores = {Settings.getFlashStorage(), Settings.getCacheStorage()};
    for(Storage st : stores) {
      st.writeFile("t.txt", "abcdefghij".getBytes());
      // A shorter write replaces the file rather than overwriting its start, so the length becomes
      // 3.
      st.writeFile("t.txt", "xyz".getBytes());
      assertEquals("xyz", new String(st.readFile("t.txt")));
      assertEquals(3, st.fileLength("t.txt"));
      st.deleteFile("t.txt");
      assertFalse(st.findFile("t.txt"));
    }
    stores[0].writeFile("t.txt", new byte[1]);
    // After a flash write the soft key quits, and shutdown must come at least 5 seconds after that
    // write.
    key(Display.KEY_SOFT1);
    assertTrue(System.currentTimeMillis() - Settings.getFlashStorage().lastWriteTime >= 5000);
    assertTrue(StarApplication.getTerminator() != null);
  }

  @Test
  public void restoresAndSavesTheScrollConfigAndFollowsTheDisplayStyle() throws Exception {
    reset(tmp, true, "instance", "flash");
    // Written before the app starts; it is read as scroll row, scroll column and flip mode.
    Settings.getInstance().writeFile("tpconfig", "3,5,1\n".getBytes());
    start(false, true, null);
    assertEquals(3, unnamed.Display.getScrollRow());
    assertEquals(5, unnamed.Display.getScrollCol());
    assertEquals(1, unnamed.Display.getFlipMode());
    unnamed.Display.setScrollRow(7);
    app().saveState();
    // saveState writes the config back with the changed row.
    assertEquals("7,5,1\n", new String(Settings.getInstance().readFile("tpconfig")));

    String plat = System.getProperty("microedition.platform");
    System.setProperty("microedition.platform", "N01A");
    PhoneSystem.setAttribute(142, 2);
    app().activated(-3);
    // The platform property is restored right after activation.
    System.setProperty("microedition.platform", plat);
    assertEquals(2, unnamed.Display.getDisplayStyle());
    // Display style is static, so it is set back to 0.
    unnamed.Display.setDisplayStyle(0);
  }

  @Test
  public void flickAndTiltScrollToTheEndsAndTheStickSendsArrows() throws Exception {
    // With the pointing device on, Alt with an arrow key in the window moves the link focus.
    System.setProperty("star.pointingDevice", "true");
    start(true, true, null);
    ThreadView v = open(THREAD, 120);
    InputHandler ih = v.getInputHandler();
    int link = ih.getLinkIndex();
    Main.Keys keys = new Main.Keys();
    window(keys, KeyEvent.KEY_PRESSED, InputEvent.ALT_DOWN_MASK, KeyEvent.VK_DOWN);
    waitFor(() -> ih.getLinkIndex() != link);
    window(keys, KeyEvent.KEY_RELEASED, InputEvent.ALT_DOWN_MASK, KeyEvent.VK_DOWN);
    Thread.sleep(300);
    System.setProperty("star.pointingDevice", "false");

    TouchDevice.setPosition(100, 700);
    EventQueue.invokeAndWait(() -> Display.dispatchEvent(Display.TOUCH_PRESSED_EVENT, 0));
    TouchDevice.setPosition(100, 100);
    // A flick from y 700 to y 100 scrolls to the end; Shift with Up then scrolls back to the top.
    EventQueue.invokeAndWait(() -> Display.dispatchEvent(Display.TOUCH_RELEASED_EVENT, 0));
    join(v);
    assertEquals(ih.getMax(), ih.getCurrent());
    window(keys, KeyEvent.KEY_PRESSED, InputEvent.SHIFT_DOWN_MASK, KeyEvent.VK_UP);
    window(keys, KeyEvent.KEY_RELEASED, InputEvent.SHIFT_DOWN_MASK, KeyEvent.VK_UP);
    join(v);
    assertEquals(0, ih.getOffset());
  }

  @Test
  public void launchesMarkTheRelaysOwnUrls() throws Exception {
    start(true, true, null);
    BookmarkApp.tryLaunch(base + "media.jsp?utn=1", false);
    BookmarkApp.tryLaunch("http://example.com/", false);
    BookmarkApp.launchBrowser("http://example.com/b");
    BookmarkApp.launchByCode(5);
    int n = Launcher.LAUNCHES.size();
    // Only the relay's own URL gets &ex=1 appended; other URLs are launched unchanged.
    assertEquals(Arrays.asList("13 " + base + "media.jsp?utn=1&ex=1", "13 http://example.com/", "1 http://example.com/b", "4 5"), Launcher.LAUNCHES.subList(n - 4, n));
  }

  @Test
  public void ownerInfoSetsThePostDefaultsForTheOwnerElseSavesTheFlagAndShowsTheSettings() throws Exception {
    System.setProperty("star.terminal-id", "OWNER0001");
    start(true, false, null);
    // For the owner's terminal id, the post mail becomes sage and the flag stays unsaved.
    waitFor(() -> "sage".equals(app().getPostMail()));
    assertFalse(Settings.getInstance().hasFlag("ownerinf"));
    System.setProperty("star.terminal-id", "OTHER");
    start(true, false, null);
    // Any other id saves the flag and shows a two-line notice.
    waitFor(() -> Settings.getInstance().hasFlag("ownerinf"));
    Field f = Canvas.class.getDeclaredField("message");
    f.setAccessible(true);
    String[] notice = (String[])f.get(current());
    System.clearProperty("star.terminal-id");
    assertTrue(notice[0].startsWith("規制板 : "));
    assertTrue(notice[1].startsWith("最大動画サイズ : "));
  }

  private static void dat(String key, int from, int to) throws Exception {
    StringBuilder b = new StringBuilder();
    for(int i = from; i <= to; i++)
      b.append("n").append(i).append("<>sage<>2009/01/01 00:00:00 ID:x<>r").append(i).append(i == 1 ? "<>長スレ\n" : "<>\n");
    Path p = Paths.get("target/boards/bbs.example.com/news/dat/" + key + ".dat");
    // The first range writes a new file; later ranges append to it.
    Files.write(p, b.toString().getBytes("MS932"), from == 1 ? new OpenOption[0] : new OpenOption[] {StandardOpenOption.APPEND});
    // newer than the relay's cached copy, to the second
    p.toFile().setLastModified(System.currentTimeMillis() + 2000);
  }

  /**
   * A key of the launcher's window, with the modifiers held.
   */
  private static void window(Main.Keys keys, int id, int modifiers, int code) throws Exception {
    // The event's source is a throwaway AWT canvas.
    KeyEvent e = new KeyEvent(new java.awt.Canvas(), id, 0, modifiers, code, KeyEvent.CHAR_UNDEFINED);
    EventQueue.invokeAndWait(() -> {
      if(id == KeyEvent.KEY_PRESSED)
        keys.keyPressed(e);
      else
        keys.keyReleased(e);
    });
  }

  private static void join(unnamed.Display d) throws Exception {
    // Waits up to ten seconds for a running scroll thread, then requires that none remains.
    Thread t = unnamed.Display.getScrollThread(d);
    if(t != null)
      t.join(10000);
    assertTrue(unnamed.Display.getScrollThread(d) == null);
  }

  private static FeedEntry entry(String url) {
    FeedEntry e = new FeedEntry();
    e.url = url;
    e.title = url;
    // A non-null label is set on every entry passed to save.
    e.label = "";
    return e;
  }

  private void start(boolean fresh, boolean flag, String settings) throws Exception {
    System.setProperty("star.sourceUrl", base + "w2ch.jar");
    reset(tmp, fresh, "instance", "flash");
    // A saved flag skips the owner-info request at start.
    if(flag)
      Settings.getInstance().saveFlag("ownerinf");
    if(settings != null)
      Settings.getInstance().writeFile("w2chset", settings.getBytes());
    Main.start();
  }

  private static ThreadView open(String url, int count) throws Exception {
    EventQueue.invokeAndWait(() -> app().openThread(current(), url, null));
    ThreadView v = (ThreadView)current();
    waitFor(() -> ((FeedEntry)v.getEntry()).count == count);
    return v;
  }

  private static void waitFor(BooleanSupplier c) throws Exception {
    // Polls every 100 ms for up to ten seconds, then runs one pass of the event queue before the
    // final check.
    for(int i = 0; i < 100 && !c.getAsBoolean(); i++)
      Thread.sleep(100);
    EventQueue.invokeAndWait(() -> {});
    assertTrue(c.getAsBoolean());
  }

  private static W2Ch app() {
    return W2Ch.getInstance();
  }
}
