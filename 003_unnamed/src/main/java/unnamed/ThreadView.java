package unnamed;

import com.docomostar.net.URLEncoder;

import java.util.Vector;

import w2ch.app.W2Ch;

/**
 * One thread or feed from the relay's dat path, one record per response. Leaving it saves it as a
 * thread bookmark with its dat.
 */
public final class ThreadView extends SearchResultScreen {
  /**
   * Labels for keys 1 to 9, 0, * and #. Only 1, 3, 4, 5 and 9 are handled here.
   */
  private static final String[] menuLabels = {"1:先頭", "2:", "3:お気に入り", "4:検索", "5:書込", "6:", "7:", "8:", "9:最後", "0:", "*:", "#:"};
  private ThreadEntry entry;
  private byte[] payload;
  private String[][] lines = new String[0][];
  private boolean saved = true;
  // stored blocks that the next reply, a diff, follows
  private int keep;

  public ThreadView(Canvas parent) {
    super(parent);
  }

  public String getTitle() {
    return entry == null ? "" : entry.title;
  }

  public ThreadEntry getEntry() {
    return entry;
  }

  /**
   * Shows the stored dat when fromStore and there is one; fetches the dat when there is none, or
   * for diff the blocks from the stored count on, so an unchanged thread is not sent again.
   */
  public void open(ThreadEntry e, int last, boolean fromStore, boolean diff) {
    entry = e;
    // The entry must be a FeedEntry, or this cast throws.
    FeedEntry fe = (FeedEntry)e;
    // A missing label becomes the category, or "" when there is none.
    if(fe.label == null)
      fe.label = fe.category == null ? "" : fe.category;
    Storage s = getApp().getBookmarkList().getStorage();
    String jarName = fe.fileKey + ".jar";
    // The stored dat, named by file key plus ".jar", is read only when fromStore and a file key
    // exists.
    byte[] jar = fromStore && fe.fileKey != null && s.findFile(jarName) ? s.readFile(jarName) : null;
    Loader l = new Loader(this);
    if(jar != null) {
      // The stored dat is shown before any fetch, so a diff fetch builds on what is already on
      // screen.
      l.applyResponse(l.parseResponse(jar), fe.url, this);
      saved = true;
      updateScreen();
    }
    if(jar == null || diff) {
      // keep is the stored count divided by 100, so count 250 keeps 2 blocks. It is 0 when nothing
      // is stored.
      keep = jar == null ? 0 : fe.count / 100;
      // Without a stored dat, maxresno and diff are sent as 0. Otherwise they are the stored count
      // and 1.
      l.load(W2Ch.getServerUrl() + "dat?url=" + URLEncoder.encode(fe.url) + "&start=1&finish=" + last + "&last=" + last + "&maxresno=" + (jar == null ? 0 : fe.count) + "&diff=" + (jar == null ? 0 : 1) + "&fd=");
    }
  }

  /**
   * The dat reply body and its responses, each split at "<>": name, mail, date and ID, body and,
   * on the first, the title.
   */
  public void setData(byte[] body, String[][] rows) {
    // A diff reply is merged behind the kept stored blocks and parsed again, so the rows cover the
    // whole dat.
    if(keep > 0) {
      Object[] r = (Object[])new Loader(this).parseResponse(Loader.merge(payload, body, keep));
      // Reset so the next reply is taken whole unless open sets keep again.
      keep = 0;
      body = (byte[])r[0];
      rows = (String[][])r[1];
    }
    payload = body;
    lines = rows;
    // New data stays unsaved until save runs. count then follows the row total and is sent as
    // maxresno by the next open.
    saved = false;
    ((FeedEntry)entry).count = rows.length;
    // Only a non-blank fifth field in the first row renames the entry.
    if(rows.length > 0 && rows[0].length > 4 && rows[0][4].trim().length() > 0)
      entry.title = plain(rows[0][4]).trim();
    StringBuffer b = new StringBuffer();
    Painter.appendBlock(plain(entry.title), b);
    for(int i = 0; i < rows.length; i++) {
      // Records are separated by U+001E. The title block comes before the first record with no
      // separator.
      if(i > 0)
        b.append('\u001e');
      String date = field(rows[i], 2);
      int id = date.indexOf("ID:");
      // idEnd is used only when "ID:" was found.
      int idEnd = date.indexOf(' ', id);
      if(idEnd < 0)
        idEnd = date.length();
      // Responses are numbered from 1.
      b.append(i + 1).append(": ").append(plain(field(rows[i], 0))).append(" [").append(plain(field(rows[i], 1))).append("] ");
      if(id >= 0) {
        b.append(plain(date.substring(0, id)));
        // The ID becomes an item, so selecting it extracts that ID's responses.
        Painter.appendHeader(0, plain(date.substring(id, idEnd)), b);
        b.append(plain(date.substring(idEnd)));
      } else {
        b.append(plain(date));
      }
      b.append('\n');
      links(plain(field(rows[i], 3)), b);
      b.append('\n');
    }
    setText(b.toString());
  }

  private static String field(String[] f, int i) {
    return i < f.length && f[i] != null ? f[i] : "";
  }

  /**
   * HTML to text: <br> to a line break, other tags dropped, the common entities decoded.
   */
  static String plain(String html) {
    StringBuffer o = new StringBuffer();
    for(int i = 0; i < html.length(); i++) {
      char c = html.charAt(i);
      // e is the next '>' for a '<', and the next ';' for anything else.
      int e = html.indexOf(c == '<' ? '>' : ';', i);
      // A '<' with no later '>' is kept as text.
      if(c == '<' && e > 0) {
        if(html.substring(i + 1, e).trim().toLowerCase().startsWith("br"))
          o.append('\n');
        i = e;
      } else if(c == '&' && e > 0 && e - i < 6) {
        // Only entities whose ';' is within 5 characters are tried. "&nbsp;" has e - i = 5.
        String n = html.substring(i + 1, e);
        String r = "gt".equals(n) ? ">" : "lt".equals(n) ? "<" : "amp".equals(n) ? "&" : "quot".equals(n) ? "\"" : "nbsp".equals(n) ? " " : null;
        if(r == null) {
          // An unknown entity keeps its '&', and the rest passes through as text.
          o.append(c);
        } else {
          o.append(r);
          i = e;
        }
      } else if(c >= ' ' || c == '\n') {
        // Other control characters, including CR and tab, are dropped.
        o.append(c);
      }
    }
    return o.toString();
  }

  /**
   * Appends s with its ">>n" anchors and URLs as items.
   */
  private static void links(String s, StringBuffer b) {
    int n = s.length();
    for(int i = 0; i < n;) {
      int j = i;
      if(s.startsWith(">>", i)) {
        // ">>" becomes an item only when a digit or '-' follows, so ">>12-15" is one item.
        for(j = i + 2; j < n && (Character.isDigit(s.charAt(j)) || s.charAt(j) == '-'); j++);
        if(j == i + 2)
          j = i;
      } else if(s.startsWith("http", i) || s.startsWith("ttp", i)) {
        // A "ttp" run is taken too, and onSelect adds the 'h'. A run ends at a space, a non-ASCII
        // character, '<', '>' or a quote.
        for(; j < n && s.charAt(j) > ' ' && s.charAt(j) < 127 && "<>\"".indexOf(s.charAt(j)) < 0; j++);
        // Only a run that contains "://" becomes a link.
        if(s.indexOf("://", i) < 0 || s.indexOf("://", i) >= j)
          j = i;
      }
      if(j > i) {
        Painter.appendHeader(0, s.substring(i, j), b);
        i = j;
      } else {
        b.append(s.charAt(i++));
      }
    }
  }

  /**
   * An anchor jumps, an ID extracts its responses, an image, thread or page link opens.
   */
  protected void onSelect() {
    String[] ls = getLayout().getLinks();
    int k = getLayout().getLinkIndex();
    // Nothing happens when no link is selected.
    if(ls == null || k < 0 || k >= ls.length)
      return;
    String s = ls[k];
    if(s.startsWith(">>")) {
      search(s);
    } else if(s.startsWith("ID:")) {
      searchId(s);
    } else {
      String url = s.startsWith("ttp") ? "h" + s : s;
      String[] img = parseImageLink(url);
      if(img != null) {
        openImage(this, img[2], img, "");
      } else if(isThreadUrl(url)) {
        getApp().openThread(this, url, null);
      } else {
        BrowserPage p = new BrowserPage(this);
        W2Ch.show(p);
        p.openUrl(url, null);
      }
    }
  }

  /**
   * ">>n" scrolls to response n; other text is searched forward.
   */
  public void search(String s) {
    if(!s.startsWith(">>")) {
      findText(s, true, false);
      return;
    }
    int n = 0;
    // Only the leading digits count, so ">>12-15" goes to response 12.
    for(int i = 2; i < s.length() && Character.isDigit(s.charAt(i)); i++)
      n = n * 10 + s.charAt(i) - '0';
    // Records count from 0, while responses count from 1.
    int row = getLayout().rowOfRecord(n - 1);
    if(row >= 0)
      getLayout().setRow(row);
    updateScreen();
  }

  public void searchId(String id) {
    extract(id);
  }

  /**
   * There is one view mode.
   */
  public void setViewMode(int mode) {
  }

  protected String[] getMenuLabels() {
    return menuLabels;
  }

  protected void onKeyPressed(int type, int key) {
    super.onKeyPressed(type, key);
    // The shortcuts run only for type 0, after the base handling.
    if(type != 0)
      return;
    if(key == 1)
      scrollToTop();
    if(key == 9)
      scrollToBottom();
    if(key == 3)
      addFavorite();
    if(key == 4)
      startSearch();
    if(key == 5)
      showTextInput("", 2);
  }

  /**
   * The response at the top of the screen becomes a favorite.
   */
  private void addFavorite() {
    // The favorite stores the response number, counted from 1.
    int rec = getLayout().recordOf(getLayout().getRow());
    if(rec < 0 || rec >= lines.length)
      return;
    FavoriteEntry f = new FavoriteEntry();
    f.title = entry.title;
    f.url = entry.url;
    f.author = plain(field(lines[rec], 0));
    f.message = Integer.toString(rec + 1);
    getApp().getFavorites().addEntry(f);
    showMessage(new String[] {"お気に入りに追加しました"});
  }

  /**
   * The committed text is posted to this thread's board: server, board path and key from the
   * read URL.
   */
  public void processIMEEvent(int type, String text) {
    String url = entry.url;
    int r = url.indexOf("/read.");
    // Only committed, non-empty text is posted, and only for a URL with "/read.".
    if(type != IME_COMMITTED || text.length() == 0 || r < 0)
      return;
    // For ".../test/read.cgi/b/123/", the board is "b", the key is "123", and the server part ends
    // at the '/' before "test".
    String[] p = InputHandler.split(url.substring(url.indexOf('/', r + 1) + 1), '/');
    Vector v = new Vector();
    for(int i = 0; i < p.length; i++)
      if(p[i].length() > 0)
        v.addElement(p[i]);
    if(v.size() < 2)
      return;
    StringBuffer bbs = new StringBuffer();
    // Every segment but the last forms the board path, joined by '/'.
    for(int i = 0; i < v.size() - 1; i++)
      bbs.append(i > 0 ? "/" : "").append(v.elementAt(i));
    BrowserPage page = new BrowserPage(this);
    W2Ch.show(page);
    page.submitWrite(url.substring(0, url.lastIndexOf('/', r - 1) + 1), bbs.toString(), (String)v.lastElement(), getApp().getPostName(), getApp().getPostMail(), text);
  }

  public boolean isSaved() {
    return saved;
  }

  public void save() {
    if(payload != null)
      getApp().getBookmarkList().save(entry, payload);
    // saved is set even when there was no payload to write.
    saved = true;
  }

  protected void saveState() {
    // Only unsaved data is written, so pausing twice saves once.
    if(!saved)
      save();
  }

  public void pause() {
    saveState();
  }

  /**
   * The last path segment of a thread URL: its key.
   */
  public static String normalizeKey(String url) {
    // One trailing '/' is dropped, so ".../123/" and ".../123" both give "123".
    String s = url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    return s.substring(s.lastIndexOf('/') + 1);
  }
}
