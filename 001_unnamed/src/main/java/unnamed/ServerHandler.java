/*
 * Builds the top screen as form markup: menu items take ids 0 to 5, bookmark row i takes 1000+i,
 * and other-BBS row i takes 2000+i. onAction and onKey tell these apart by id range. onSetup
 * starts an OwnerInfoHandler request only when the scratchpad file "ownerinf" exists.
 */
package unnamed;

import com.nttdocomo.ui.Display;

import w2ch.app.W2Ch;

/**
 * トップ画面: the menu, the bookmarks and the other BBS list.
 */
public final class ServerHandler extends BaseScreen {

    /**
     * A menu entry's index is its id, and onAction relies on that order: 0 opens search and 5
     * closes.
     */
    private static final String[] MENU = {"検索", "設定", "履歴", "BBS追加", "ﾌﾞﾗｳｻﾞ", "終了"};
    private static final int BOOKMARK_ID = 1000;
    private static final int BBS_ID = 2000;

    public ServerHandler() {
        super(null, true);
    }

    public final void show() {
        StringBuffer sb = new StringBuffer();
        CanvasPainter.appendSection("ﾒﾆｭｰ", sb);
        for (int i = 0; i < MENU.length; i++) {
            CanvasPainter.appendItem(i, MENU[i], sb);
            sb.append(' ');
        }
        sb.append('\n');
        CanvasPainter.appendSection("ﾌﾞｯｸﾏｰｸ", sb);
        // Bookmarks are the quoted CSV rows of the scratchpad file "bookmark", each turned into
        // one markup line by BookmarkEntry.
        String[][] rows = getPrefs().readRecords("bookmark");
        for (int i = 0; i < rows.length; i++) {
            BookmarkEntry e = new BookmarkEntry();
            e.deserialize(rows[i]);
            sb.append(e.formatLine(BOOKMARK_ID + i));
        }
        CanvasPainter.appendSection("その他BBS", sb);
        String[][] bbs = getApp().getBbsList();
        for (int i = 0; i < bbs.length; i++) {
            // Column 1 of each row is shown as the label and column 0 is passed as the item's
            // value.
            CanvasPainter.appendItemWithValue(BBS_ID + i, bbs[i][1], bbs[i][0], sb);
            sb.append('\n');
        }
        setContent(sb.toString());
        super.show();
    }

    protected final void onSetup() {
        if (getPrefs().exists("ownerinf")) {
            new OwnerInfoHandler(this, this, W2Ch.getServerUrl() + "ownerinfo?utn=" + W2Ch.getUtn(), null).start();
        }
    }

    /**
     * Ids from 6 to 1999 fall to the last branch, which opens the bookmark's value with the label
     * of the focused item.
     */
    protected final void onAction(int id, String value) {
        if (id == 0) {
            new SearchForm(this);
        } else if (id == 1) {
            new SettingsScreen(this).show();
        } else if (id == 2) {
            new ThreadListScreen(this);
        } else if (id == 3) {
            new BoardInfoForm(this, -1);
        } else if (id == 4) {
            showDialog(new BrowserDownloadPrompt(this));
        } else if (id == 5) {
            close();
        } else if (id >= BBS_ID) {
            showDialog(new ServerConfirmDialog(this, value));
        } else {
            new DisplaySettings(this, value, getPageList().getItemAt(getPageList().getCurrentIndex()).getLabel());
        }
    }

    /** Key 0 edits the focused other BBS. */
    final void onKey(int key) {
        PageItem p = getPageList().getItemAt(getPageList().getCurrentIndex());
        // p is null when nothing has focus; then, or for other keys and ids, the base handling
        // applies.
        if (key == 0 && p != null && p.id >= BBS_ID) {
            new BoardInfoForm(this, p.id - BBS_ID);
        } else {
            super.onKey(key);
        }
    }

    /** LEFT and RIGHT move the focus like UP and DOWN. */
    final void onPageKey(boolean next) {
        handleKey(next ? Display.KEY_DOWN : Display.KEY_UP, false);
    }

    static void connectServer(ServerHandler h, String url) {
        new DisplaySettings(h, url, url);
    }

    /**
     * Only mode 1 opens the URL in the browser; any other mode does nothing here.
     */
    final void sendRequest(String url, int mode) {
        if (mode == 1) {
            getApp().openBrowser(url);
        }
    }
}
