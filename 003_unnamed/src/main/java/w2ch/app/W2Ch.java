/*
 * Holds the app-wide state: post name and mail, thread-store key, move option, search direction, a
 * five-slot search history and a list of extra boards. All of it is written as quoted, URL-encoded
 * rows to the cache file "w2chset" by saveState and read back once by loadSettings during onReady.
 * onReady sets the base URL to the download directory and loads the settings before it builds the
 * bookmark, favorite and web-bookmark lists, the SD store and the top screen. Screens are switched
 * through show, which makes a canvas current before relabelling and redrawing it. Static helpers
 * reach the running instance through getInstance, which is only set once the constructor has run.
 */
package w2ch.app;

import com.docomostar.net.URLDecoder;
import com.docomostar.net.URLEncoder;

import java.util.Vector;

import unnamed.BaseFetchTask;
import unnamed.BookmarkApp;
import unnamed.BookmarkList;
import unnamed.Canvas;
import unnamed.ContainerScreen;
import unnamed.DisplayManager;
import unnamed.EntryListBase;
import unnamed.FeedEntry;
import unnamed.MovieScreen;
import unnamed.MovieTask;
import unnamed.PointerPoller;
import unnamed.ResponseParser;
import unnamed.SdStore;
import unnamed.Settings;
import unnamed.ThreadEntry;
import unnamed.ThreadView;

/**
 * The app: its settings (post name and mail, storage, search history, other boards, kept in the
 * cache file "w2chset"), its lists, and the top screen.
 */
public class W2Ch extends BookmarkApp {
  /**
   * Set by the constructor; getInstance and openUrlAndExit rely on it, so it is null until the app
   * object exists.
   */
  private static W2Ch instance;
  /**
   * Static, so a value given through setPostDefaults is seen by every caller and goes into row 0
   * at the next saveState.
   */
  private static String postName = "";
  private static String postMail = "";
  /**
   * Any value other than "SP" makes isSdStorage true.
   */
  private String storageKey = "SP";
  private String moveOption = "0";
  private boolean searchDown = true;
  /**
   * Slot 0 is the current keyword and slots 1 to 4 are the past keywords, newest first; empty
   * slots are null.
   */
  private final String[] searchHistory = new String[5];
  /**
   * Each element is a two-cell {title, url} array; saveState writes one row per element after the
   * history row.
   */
  private final Vector boards = new Vector();
  private BookmarkList bookmarkList;
  private EntryListBase favorites;
  private EntryListBase webBookmarks;
  private SdStore sdStore;

  public W2Ch() {
    instance = this;
  }

  public static W2Ch getInstance() {
    return instance;
  }

  /**
   * loadSettings runs before the lists, the store and the top screen are created, so anything they
   * read from this object is already loaded.
   */
  public void onReady() {
    enableFeature();
    setBaseUrl(getServerUrl());
    applyDisplayStyle();
    Settings.getFlashStorage();
    loadSettings();
    bookmarkList = new BookmarkList();
    bookmarkList.load();
    favorites = new EntryListBase("FAVORITE", EntryListBase.KIND_FAVORITE);
    favorites.load();
    webBookmarks = new EntryListBase("WEBMARK", EntryListBase.KIND_POST);
    webBookmarks.load();
    sdStore = new SdStore();
    ContainerScreen top = new ContainerScreen();
    show(top);
    new PointerPoller().start();
    // The owner-info request is made only while the "ownerinf" flag is absent from the settings.
    if(!Settings.getInstance().hasFlag("ownerinf"))
      Canvas.requestOwnerInfo(top);
    // A "url" start parameter opens a movie screen over the top screen and starts its transfer
    // straight away.
    String url = readParameter("url");
    if(url != null) {
      MovieScreen m = new MovieScreen(top, url, true);
      new MovieTask(m, true).start();
    }
  }

  public static void show(Canvas c) {
    // The canvas becomes current before its soft labels are updated and it is redrawn.
    DisplayManager.setCurrent(c);
    c.updateSoftLabels();
    c.refresh();
  }

  public static void setCurrent(Canvas c) {
    show(c);
  }

  public static void setCurrentScreen(Canvas c) {
    show(c);
  }

  public static void showStatus(String s) {
    // Does nothing when the current displayable is not one of the app's canvases.
    Object c = DisplayManager.getCurrent();
    if(c instanceof Canvas)
      ((Canvas)c).showMessage(new String[] {s});
  }

  public static void hideStatus() {
    Object c = DisplayManager.getCurrent();
    if(c instanceof Canvas)
      ((Canvas)c).hideMessage();
  }

  /**
   * The directory the app was downloaded from: the relay.
   */
  public static String getServerUrl() {
    // Keeps everything up to and including the last '/': a source ending in /dir/w2ch.jar gives
    // the part ending in /dir/.
    String src = getSourceUrl();
    return src.substring(0, src.lastIndexOf('/') + 1);
  }

  public static String getFeedServerUrl() {
    // The FeedServer parameter wins; without it, feeds come from the download directory.
    String s = readParameter("FeedServer");
    return s != null ? s : getServerUrl();
  }

  public static String getUtn() {
    // Falls back to the user id when no terminal id is available.
    String t = getTerminalId();
    return t != null ? t : getUserId();
  }

  public static String getUserToken() {
    return getUtn();
  }

  public static String getJam() {
    return readParameter("jam");
  }

  public static void openBrowser(String url, boolean noFallback) {
    tryLaunch(url, noFallback);
  }

  public static void openUrl(String url, boolean noFallback) {
    tryLaunch(url, noFallback);
  }

  public static void openUrlAndExit(String url) {
    // The launch is requested before the app is terminated.
    tryLaunch(url, false);
    instance.terminate();
  }

  public static void setPostDefaults(String name, String mail) {
    postName = name;
    postMail = mail;
  }

  public String getPostName() {
    return postName;
  }

  public String getPostMail() {
    return postMail;
  }

  public String getMoveOption() {
    return moveOption;
  }

  public String getStorageKey() {
    return storageKey;
  }

  /**
   * True while the thread store is the SD card.
   */
  public boolean isSdStorage() {
    return !"SP".equals(storageKey);
  }

  public void flushCache() {
    // The settings file is written first, so the flush includes it.
    saveState();
    Settings.getCacheStorage().flush();
  }

  public void closeFiles() {
    Settings.getFlashStorage().release();
  }

  public void stopNetwork() {
    BaseFetchTask.stopAll();
  }

  public SdStore getStorage() {
    return sdStore;
  }

  public SdStore getSdStore() {
    return sdStore;
  }

  public BookmarkList getBookmarkList() {
    return bookmarkList;
  }

  public EntryListBase getFavorites() {
    return favorites;
  }

  public EntryListBase getWebBookmarks() {
    return webBookmarks;
  }

  public String[] getSearchHistory() {
    return searchHistory;
  }

  public boolean isSearchDownward() {
    return searchDown;
  }

  public void setSearchForward(boolean down) {
    searchDown = down;
  }

  /**
   * Slot 0 takes the keyword; a new one also goes first among the past keywords in slots 1-4.
   */
  public void setSearchKeyword(String s) {
    // s must not be null, since it is compared with s.equals.
    searchHistory[0] = s;
    // Looks for the keyword in slots 1 to 3. If it is absent, i stops at 4 and the shift drops the
    // oldest keyword. Example: with slots 1-4 holding 甲,乙,丙,丁 and s=丙, i stops at 3 and the result
    // is 丙,甲,乙,丁.
    int i = 1;
    while(i < searchHistory.length - 1 && !s.equals(searchHistory[i]))
      i++;
    // Shifts the entries before i down one slot, overwriting the duplicate or the oldest keyword.
    for(; i > 1; i--)
      searchHistory[i] = searchHistory[i - 1];
    searchHistory[1] = s;
  }

  public void setSearchText(String s) {
    setSearchKeyword(s);
  }

  public void saveSearchHistory() {
    saveState();
  }

  public String[][] getExtraBoards() {
    // Returns a new outer array, but its {title, url} arrays are the same ones held in boards.
    String[][] b = new String[boards.size()][];
    boards.copyInto(b);
    return b;
  }

  public void addExtraBoard(String title, String url) {
    // Saved at once, so the board survives a restart without any other save.
    boards.addElement(new String[] {title, url});
    saveState();
  }

  public void updateExtraBoard(int i, String title, String url) {
    // Replaces the whole pair at index i; Vector throws for an index outside the list.
    boards.setElementAt(new String[] {title, url}, i);
    saveState();
  }

  /**
   * A thread from its URL on a new thread view.
   */
  public void openThread(Canvas parent, String url, ThreadEntry e) {
    // The entry's title starts as the URL itself; the view is shown before open is called on it.
    FeedEntry fe = new FeedEntry();
    fe.url = url;
    fe.title = url;
    ThreadView v = new ThreadView(parent);
    show(v);
    v.open(fe, fe.getThreadOffset(), false, false);
  }

  /**
   * Rows: post name, mail, storage key, move option, search direction; the search history; one
   * row per other board.
   */
  public void saveState() {
    // saveConfig runs first. The rows then go out in this order, which loadSettings reads back by
    // position; for example, "","","SP","1","1" is the first row for an empty name and mail.
    saveConfig();
    StringBuffer b = new StringBuffer();
    row(b, new String[] {postName, postMail, storageKey, moveOption, searchDown ? "1" : "0"});
    row(b, searchHistory);
    for(int i = 0; i < boards.size(); i++)
      row(b, (String[])boards.elementAt(i));
    Settings.getCacheStorage().writeFile("w2chset", b.toString().getBytes());
  }

  /**
   * Each cell is URL-encoded and quoted, so commas, quotes and line breaks inside a value cannot
   * split a cell or a row; null becomes an empty cell.
   */
  private static void row(StringBuffer b, String[] f) {
    for(int i = 0; i < f.length; i++)
      b.append(i > 0 ? ",\"" : "\"").append(URLEncoder.encode(f[i] == null ? "" : f[i])).append('"');
    b.append('\n');
  }

  private void loadSettings() {
    // With no settings file, the field defaults stay.
    if(!Settings.getCacheStorage().findFile("w2chset"))
      return;
    // Cells are decoded in place before use; row 0 needs five cells, and row 1 needs one cell per
    // history slot.
    String[][] r = ResponseParser.parse(Settings.getCacheStorage().readFile("w2chset"));
    for(int i = 0; i < r.length; i++)
      for(int j = 0; j < r[i].length; j++)
        r[i][j] = URLDecoder.decode(r[i][j]);
    postName = r[0][0];
    postMail = r[0][1];
    storageKey = r[0][2];
    moveOption = r[0][3];
    searchDown = "1".equals(r[0][4]);
    for(int j = 0; j < searchHistory.length; j++)
      searchHistory[j] = r[1][j].length() > 0 ? r[1][j] : null;
    // Rows from index 2 on are appended to boards; this runs once per start, from onReady.
    for(int i = 2; i < r.length; i++)
      boards.addElement(r[i]);
  }
}
