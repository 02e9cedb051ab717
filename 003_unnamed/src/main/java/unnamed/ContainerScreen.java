/*
 * Builds the top screen's text and maps each selectable item id back to what it opens. build()
 * writes three fixed buttons with ids 0 to 2. It then appends the entries of three lists and two
 * items for each extra board, storing each target in targets so that id - FIRST indexes it.
 * onCommand reverses that mapping to open a browser, an edit screen or a thread view.
 */
package unnamed;

import java.util.Vector;

import w2ch.app.W2Ch;

/**
 * The top screen: the browser, search and add-board buttons, then the thread bookmarks, the
 * favorites, the web bookmarks and the other boards. Closing it ends the app.
 */
public final class ContainerScreen extends BasePage {
  /**
   * Ids below FIRST are the fixed buttons. FIRST and above index targets.
   */
  private static final int BROWSER = 0, SEARCH = 1, ADD = 2, FIRST = 3;
  /**
   * Element k belongs to id FIRST + k, so it must be rebuilt together with the text or ids would
   * point at the wrong targets.
   */
  private final Vector targets = new Vector();

  public ContainerScreen() {
    super(null);
    build();
  }

  public String getTitle() {
    return "【ﾄｯﾌﾟ】";
  }

  /**
   * Item ids from FIRST index targets: an entry, or an Integer board row (negative: its edit item).
   */
  private void build() {
    W2Ch app = getApp();
    StringBuffer b = new StringBuffer();
    // Clearing first makes ids restart at FIRST on every rebuild; stale targets would otherwise
    // shift every index.
    targets.removeAllElements();
    // This control character at the start of a row makes the layout centre that row, here the
    // button row.
    b.append('\u0013');
    Painter.appendButton(BROWSER, "ﾌﾞﾗｳｻﾞ", b);
    b.append(' ');
    Painter.appendButton(SEARCH, "検索", b);
    b.append(' ');
    Painter.appendButton(ADD, "追加", b);
    b.append('\n');
    list("ﾌﾞｯｸﾏｰｸ", app.getBookmarkList(), b);
    list("お気に入り", app.getFavorites(), b);
    list("Webﾌﾞｯｸﾏｰｸ", app.getWebBookmarks(), b);
    Painter.appendBlock("その他BBS", b);
    String[][] boards = app.getExtraBoards();
    for(int i = 0; i < boards.length; i++) {
      // Board i gets two ids: Integer(i) opens its URL and Integer(-1 - i) edits it, e.g. board 0
      // gives 0 and -1 and board 2 gives 2 and -3, so the edit values never overlap the row
      // values.
      Painter.appendHeader(FIRST + targets.size(), boards[i][0], b);
      targets.addElement(new Integer(i));
      b.append(' ');
      Painter.appendHeader(FIRST + targets.size(), "[編集]", b);
      targets.addElement(new Integer(-1 - i));
      b.append('\n');
    }
    setText(b.toString());
  }

  private void list(String title, Vector entries, StringBuffer b) {
    Painter.appendBlock(title, b);
    for(int i = 0; i < entries.size(); i++) {
      ThreadEntry e = (ThreadEntry)entries.elementAt(i);
      // The id is taken before the entry is added, so it equals FIRST plus the entry's index in
      // targets.
      b.append(e.render(FIRST + targets.size()));
      targets.addElement(e);
    }
  }

  public void reload(boolean all) {
    // The text is rebuilt before the base reload so the reload lays out current lists.
    build();
    super.reload(all);
  }

  protected void onCommand(int id, String label) {
    if(id == BROWSER) {
      W2Ch.show(new BrowserPage(this));
    } else if(id == SEARCH) {
      startSearch();
    } else if(id == ADD) {
      W2Ch.show(new BbsEditScreen(this, -1));
    } else {
      // For example id 5 selects targets element 2.
      Object t = targets.elementAt(id - FIRST);
      if(t instanceof Integer) {
        int i = ((Integer)t).intValue();
        if(i < 0) {
          // -1 - i undoes the encoding, e.g. -3 gives board 2.
          W2Ch.show(new BbsEditScreen(this, -1 - i));
        } else {
          BrowserPage p = new BrowserPage(this);
          W2Ch.show(p);
          p.openUrl(getApp().getExtraBoards()[i][1], null);
        }
      } else if(t instanceof PostEntry) {
        BrowserPage p = new BrowserPage(this);
        W2Ch.show(p);
        p.openUrl(((PostEntry)t).url, null);
      } else {
        // A FeedEntry is built from the entry's url and title. If the bookmark list holds a match,
        // that stored entry is used so its saved thread offset applies.
        FeedEntry fe = new FeedEntry();
        fe.url = ((ThreadEntry)t).url;
        fe.title = ((ThreadEntry)t).title;
        ThreadEntry known = getApp().getBookmarkList().findEntry(fe);
        if(known != null)
          fe = (FeedEntry)known;
        ThreadView v = new ThreadView(this);
        W2Ch.show(v);
        v.open(fe, fe.getThreadOffset(), true, true);
        // A favorite also searches the thread for a reply reference to its message.
        if(t instanceof FavoriteEntry)
          v.search(">>" + ((FavoriteEntry)t).message);
      }
    }
  }
}
