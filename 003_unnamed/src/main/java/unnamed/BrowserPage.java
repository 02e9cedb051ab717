/*
 * Shows a web page fetched through the app's server in one of two modes. In text mode, pageBytes
 * is null and the reply is parsed into rows of text and links. In image mode, pageBytes holds the
 * reply and it is shown as one image. handleLink pushes the current URL, row and link cursor onto
 * history, then looks the target up in a 16-slot ring cache, or sends a form request through
 * openUrl. The static helpers near the end let package code reach private state such as the cache,
 * history and pageBytes. In compactMode, scroll, drag and key input pan the image pixel by pixel
 * instead of moving the text cursor.
 */
package unnamed;

import com.docomostar.net.URLEncoder;
import com.docomostar.opt.ui.TouchDevice;

import java.util.Stack;
import java.util.Vector;

import w2ch.app.W2Ch;

public class BrowserPage extends BasePage {

    /**
     * Holds twelve labels, one per key in the order 1 to 9, 0, * and #; getMenuLabels returns this
     * set in text mode when online.
     */
    private static final String[] menuLabels = {
    		"1:先頭", 
    		"2:ﾃｷｽﾄｺﾋﾟｰ", 
    		"3:ﾌﾞｯｸﾏｰｸ",
    		"4:検索", 
    		"5:",
    		"6:i-mode", 
    		"7:画面切替", 
    		"8:SD保存",
    		"9:最後", 
    		"0:",
    		"*:情報表示", 
    		"#:URL指定"
    };

    /**
     * Leaves out bookmark, i-mode and URL entry, matching the !isOffline() guards on keys 3, 6 and
     * 11 in onKeyPressed.
     */
    private static final String[] offlineMenuLabels = {
		"1:先頭",
		"2:ﾃｷｽﾄｺﾋﾟｰ",
		"3:",
		"4:検索",
		"5:",
		"6:",
		"7:画面切替",
		"8:SD保存",
		"9:最後",
		"0:",
		"*:情報表示",
		"#:"
    };
    
    /**
     * Returned whenever pageBytes is set, even offline, because getMenuLabels checks image mode
     * before the offline flag.
     */
    private static final String[] pageMenuLabels = {
    		"1:", 
    		"2:", 
    		"3:ﾌﾞｯｸﾏｰｸ",
    		"4:拡大", 
    		"5:", 
    		"6:", 
    		"7:画面切替",
    		"8:SD保存", 
    		"9:",
    		"0:保存", 
    		"*:情報表示", 
    		"#:URL指定"
    }; 

    // 現在表示しているページのURL
    private String currentUrl = null;

    // ページ履歴
    private Stack history = null;

    // ページのbyte[]をキャッシュ
    private byte[] pageBytes = null;
    // コンパクト中か？
    private boolean compactMode = false;

    // 最近開いたページをキャッシュ
    private int cacheIndex = 0;
    /**
     * Ring of 16 slots, each [url, bytes]; cacheIndex is the next slot to write, so the 17th
     * distinct page overwrites slot 0.
     */
    private Object[][] pageCache = new Object[16][];

    // IME入力の用途（0:URL指定、1:テキストコピー）
    private int pendingAction = 0;

    /**
     * The history stack is created before anything can push to it, and the single newline gives an
     * empty text page to draw.
     */
    public BrowserPage(Canvas parent) {
        super(parent);
        history = new Stack();
        // メニュー更新
        updateSoftLabels();
        setText("\n");
    }

    public BrowserPage(Canvas parent, boolean offline) {
        super(parent);
        // setOffline runs before the history stack exists, so it must not touch history.
        setOffline(offline);
        history = new Stack();
        // メニュー更新
        updateSoftLabels();
        setText("\n");
    }

    /**
     * With no URL the page is taken to be a response extraction opened from a ThreadView, so that
     * thread's title is used; any other parent gives "?".
     */
    public final String getTitle() {
        if (currentUrl != null) {
            return "【簡易ブラウザ】" + currentUrl;
        } else {
            Canvas c = getParentCanvas();
            if (c instanceof ThreadView) {
                ThreadView tv = (ThreadView) c;
                ThreadEntry te = tv.getEntry();
                return "【レス抽出】" + te.title;
            }
            return "?";
        }
    }

    /**
     * ページを表示。
     *
     * @param url  URL
     * @param page byte[]
     */
    public final void loadPage(String url, byte[] page) {
        // Storing the bytes in pageBytes switches menus and key handling to image mode until
        // parsePage or goBack clears it.
        this.currentUrl = url;
        // テキスト表示をクリア
        setText(null);
        // 現在のページ
        pageBytes = page;
        showPageImage(pageBytes);
        // 画面更新
        updateScreen();
    }

    private void showPageImage(byte[] page) {
        // A 1x1 grid, so the whole page is a single image cell.
        Object[][] display = new Object[1][1];
        display[0][0] = createImage(page);
        setImages(display);
    }

    /**
     * リクエストをセットする。
     * @param requestUrl サーバ上のパス
     * @param message 送信データ
     */
    private void sendRequest(String requestUrl, String message) {
        // requestUrl is a path relative to the server base, for example "web" or "write"; the body
        // is sent as the default-charset bytes of the form string.
        requestUrl = W2Ch.getServerUrl() + requestUrl;
        RequestThread rt = new RequestThread(this, this, requestUrl, message.getBytes());
        rt.start();
    }

    /**
     * URLからページを開く
     *
     * @param url URL
     * @param refererUrl リファラ。空にするときはnull
     */
    public final void openUrl(String url, String refererUrl) {
        // currentUrl is set before the request, so the title shows the target while it loads. The
        // body is url, w and h (screen size in pixels) and utn, with ref added only for a non-null
        // referer. Any exception from encoding or starting the request goes to showError, not to
        // the caller.
        try {
            currentUrl = url;
            String message = "url=" + URLEncoder.encode(url)
                    + "&w=" + Canvas.screenWidth()
                    + "&h=" + Canvas.screenHeight()
                    + "&utn=" + W2Ch.getUtn();
            if (refererUrl != null) {
                message += "&ref=" + URLEncoder.encode(refererUrl);
            }
            sendRequest("web", message);
            updateScreen();
        } catch (Exception e) {
            showError(e);
        }
    }

    /**
     * 書き込みを行う。
     *
     * @param server サーバ
     * @param bbs    板
     * @param key    スレッドKey
     * @param name   名前
     * @param mail   メール
     * @param text   本文
     */
    public final void submitWrite(String server, String bbs, String key, String name, String mail, String text) {
        // bbs and key are appended without encoding, so they must contain only characters that can
        // stand unescaped in a form body; server, name, mail and text are encoded.
        String message = "server=" + URLEncoder.encode(server)
                + "&bbs=" + bbs
                + "&key=" + key
                + "&name=" + URLEncoder.encode(name)
                + "&mail=" + URLEncoder.encode(mail)
                + "&content=" + URLEncoder.encode(text);
        message = message + "&utn=" + W2Ch.getUtn();
        sendRequest("write", message);
        updateScreen();
    }

    /**
     * ページを解析。
     *
     * @param bytes ページのデータ
     */
    private void parsePage(byte[] bytes) {
		// pageBytes is cleared first so the page returns to text mode and the image memory can be
		// freed. The finally block hides the progress message even if setText throws. The bytes
		// are decoded with the platform default charset.
		showMessage(new String[] { "解析中..." });
        try {
            // メモリ解放
            pageBytes = null;
            // ページ削除
            clearScreenCache();
            String html = new String(bytes);
            // ページを更新する
            setText(html);
        } finally {
            hideMessage();
        }
    }
    
    /**
     * ソフトラベル更新
     */
    public final void updateSoftLabels() {
        // In compact mode only soft key 1 is labelled, matching onKeyCompact, which acts on key 21
        // alone; the early return keeps the base labels from overwriting these.
        if (compactMode) {
            setSoftLabel(SOFT_KEY_1, "縮小");
            setSoftLabel(SOFT_KEY_2, "");
            return;
        }
        super.updateSoftLabels();
    }

    protected final void onReset() {
        exitCompactMode();
    }

    /**
     * ファイル名から拡張子を取り出す。
     *
     * @param url URL
     */
    public static String getFileExtension(String url) {
        // Returns the text from the last '.', dot included, lowercased; "a/b.JPG" gives ".jpg",
        // and a URL with no dot gives null. A dot in an earlier part of the URL also counts, so
        // "x.com/path" gives ".com/path".
        int index = url.lastIndexOf('.');
        if (index >= 0) {
            return url.substring(index).toLowerCase();
        }
        return null;
    }

    /**
     * Each entry is [url, Integer row, Integer linkIndex] as pushed by handleLink; an empty stack
     * leaves everything unchanged.
     */
    private void popHistory() {
        if (history.size() > 0) {
            Object[] entry = (Object[]) this.history.pop();
            this.currentUrl = (String) entry[0];
            getLayout().setRow(((Integer) entry[1]).intValue());
            getLayout().setLinkIndex(((Integer) entry[2]).intValue());
        }
    }

    /**
     * 戻る：キャッシュがあればキャッシュを使う、なければWebから。
     */
    private void goBack() {
        // The order matters: the image and screen cache are dropped and the text blanked before
        // popping, so currentUrl is the previous page when the cache is checked. A cache hit is
        // parsed at once; a miss is fetched again with no referer.
        if (history.size() > 0) {
            pageBytes = null;
            // ページ削除
            clearScreenCache();
            setText("\n");
            popHistory();
            byte[] page = findCached(currentUrl);
            if (page == null) {
                openUrl(currentUrl, null);
            } else {
                parsePage(page);
                updateScreen();
            }
        }
    }

    /**
     * すぐページをダウンロードする。
     */
    private void fetchAllPages() {
        // Queues four requests for the same URL with p=0 to 3, all to the "web" endpoint; the urls
        // and messages vectors are index-aligned for MultiRequestThread.
        String url = currentUrl;
        Vector urls = new Vector();
        Vector messages = new Vector();
        int pageCount = 4;
        for (int pageNum = 0; pageNum < pageCount; pageNum++) {
            String requestUrl = W2Ch.getServerUrl() + "web";
            String message = "p=" + pageNum
                    + "&url=" + URLEncoder.encode(url)
                    + "&w=" + Canvas.screenWidth()
                    + "&h=" + Canvas.screenHeight()
                    + "&utn=" + W2Ch.getUtn();
            urls.addElement(requestUrl);
            messages.addElement(message.getBytes());
        }
        // スレッドを開始する
        MultiRequestThread rt = new MultiRequestThread(this, this, urls, messages);
        rt.start();
    }

    /**
     * 縮小ページのスクロール。非縮小ページはCanvasと同じ。
     *
     * @param asTouch タッチ
     */
    protected final void scrollUp(boolean asTouch) {
        // In compact mode this moves up 50 pixels, but only when the content is taller than the
        // display minus a 5-pixel margin. It clamps at 0 and repaints only if scrollY changed:
        // scrollY 30 becomes 0 and repaints, while scrollY 0 stays and does not.
        if (compactMode) {
            int pixel = 50;
            ScrollState ss = getScrollState();
            boolean valid = false;
            int height = Display.height() - 5;
            if (ss.contentHeight > height){
                int oldValue = ss.scrollY;
                ss.scrollY -= pixel;
                if (ss.scrollY < 0) {
                    ss.scrollY = 0;
                }
                if (oldValue != ss.scrollY) {
                    valid = true;
                }
            }
            if (valid) paint(getGraphics()); 
        } else {
            super.scrollUp(asTouch);
        }
    }

    /**
     * 縮小ページのスクロール。非縮小ページはCanvasと同じ。
     *
     * @param asTouch タッチ
     */
    protected final void scrollDown(boolean asTouch) {
        // Clamps so that scrollY plus the visible height never passes the content height. With
        // contentHeight 600 and a 320-pixel display (height 315), scrollY 260 becomes 310, and
        // since 310+315 >= 600 it is set to 285.
        if (compactMode) {
            int pixel = 50;
            ScrollState ss = getScrollState();
            boolean valid = false;
            int height = Display.height() - 5;
            if (ss.contentHeight > height){
                int oldValue = ss.scrollY;
                ss.scrollY += pixel;
                if (ss.scrollY + height >= ss.contentHeight) {
                    ss.scrollY = ss.contentHeight - height;
                }
                if (oldValue != ss.scrollY) {
                    valid = true;
                }
            }
            if (valid) paint(getGraphics()); 
        } else {
            super.scrollDown(asTouch);
        }
    }

    /**
     * Outside compact mode, left is the back key and runs goBack, with any exception shown; in
     * compact mode it pans left by 50 pixels, clamped at 0.
     */
    protected void scrollLeft() {
        if (!compactMode) { // 通常ブラウザ
            try {
                goBack();
            } catch (Exception e) {
                showError(e);
            }
        } else {
            int pixel = 50;
            ScrollState ss = getScrollState();
            boolean valid = false;
            int width = Display.width() - 5;
            if (ss.contentWidth > width){
                int oldValue = ss.scrollX;
                ss.scrollX -= pixel;
                if (ss.scrollX < 0) {
                    ss.scrollX = 0;
                }
                if (oldValue != ss.scrollX) {
                    valid = true;
                }
            }
            if (valid) paint(getGraphics()); 
        }
    }

    /**
     * Only compact mode reacts, panning right by 50 pixels clamped to contentWidth minus the
     * visible width; in text mode this does nothing.
     */
    protected void scrollRight(boolean asTouch) {
        if (compactMode) {
            int pixel = 50;
            ScrollState ss = getScrollState();
            boolean valid = false;
            int width = Display.width() - 5;
            if (ss.contentWidth > width){
                int oldValue = ss.scrollX;
                ss.scrollX += pixel;
                if (ss.scrollX + width >= ss.contentWidth) {
                    ss.scrollX = ss.contentWidth - width;
                }
                if (oldValue != ss.scrollX) {
                    valid = true;
                }
            }
            if (valid) {
                paint(getGraphics());
            }
        }
    }

    /**
     * After each compact paint the current scroll position becomes the drag base, so onDrag
     * measures each drag from where the view was last drawn.
     */
    protected final void onPaintEnd() {
        super.onPaintEnd();
        if (compactMode) {
            ScrollState ss = getScrollState();
            ss.baseX = ss.scrollX;
            ss.baseY = ss.scrollY;
        }
    }

    /**
     * (x, y) is the drag start and TouchDevice gives the current point, both mapped to page
     * coordinates. The new scroll is the base minus the drag distance: with baseX 100, a start at
     * 50 and the finger now at 90, x_move is 60. The far limit uses width-5, so a drag can leave 5
     * more pixels of margin than scrollRight and scrollDown allow.
     */
    protected final void onDrag(int x, int y) {
        if (compactMode) {
            // ドラッグ座標に応じて縮小ページ全体をスクロール
            ScrollState ss = getScrollState();
            int[] start = toPageCoordinates(x, y);
            int[] now = toPageCoordinates(TouchDevice.getX(), TouchDevice.getY());
            int startX = start[0];
            int startY = start[1];
            int endX = now[0];
            int endY = now[1];
            // 横方向スクロール
            int width = Display.width() - 5;
            if (ss.contentWidth > width) {
                int x_move = ss.baseX - (endX - startX);
                // 右移動がありすぎ
                if (x_move + width - 5 > ss.contentWidth) {
                    x_move = ss.contentWidth - (width - 5);
                }
                if (x_move < 0) {
                    x_move = 0;
                }
                if (ss.scrollX != x_move) {
                    ss.scrollX = x_move;
                }
            }
            // 縦方向スクロール
            int height = Display.height() - 5;
            if (ss.contentHeight > height) {
                int y_move = ss.baseY - (endY - startY);
                // 下移動がありすぎ
                if (y_move + height - 5 > ss.contentHeight) {
                    y_move = ss.contentHeight - (height - 5);
                }
                if (y_move < 0) {
                    y_move = 0;
                }
                if (ss.scrollY != y_move) {
                    ss.scrollY = y_move;
                }
            }
            // 再描画
            updateScreen();
        } else {
            super.onDrag(x, y);
        }
    }

    /**
     * A tilt past 0.5 on x means back in text mode; in compact mode such a tilt is consumed and
     * nothing happens. Smaller tilts go to the base class.
     */
    protected final void onTilt(double x, double y) {
        final double max = 0.5;

        if (x > max) {
            // 戻る
            if (!compactMode) {
                goBack();
            }
        } else {
            super.onTilt(x, y);
        }
    }

    /**
     * Called from onReset and from onKeyCompact; callers redraw the image and labels themselves
     * when needed.
     */
    private void exitCompactMode() {
        compactMode = false;
        // 画面キャッシュクリア
        clearScreenCache();
    }

    /**
     * While compact, every key is consumed (returns true). Only a press (type 0) of key 21 leaves
     * compact mode, rebuilds the image from pageBytes, refreshes the labels and repaints. Outside
     * compact mode false lets the caller handle the key.
     */
    protected final boolean onKeyCompact(int type, int keyCode) {
        if (compactMode) {
            if (type == 0) {
                switch (keyCode) {
                case 21:
                    exitCompactMode();
                    // 画像を再表示
                    showPageImage(pageBytes);
                    // ソフトラベル更新
                    updateSoftLabels();
                    paint(this.getGraphics());
                    return true;
                }
            }
            return true;
        }
        return false;
    }
    
    /**
     * リストを検索
     * @return ヒットしたらtrue
     */
    private boolean searchList(ListItem[] list, String key, int rowIndex) {
        // key must already be lowercase, which findText ensures. The first item whose lowercased
        // text contains it moves the cursor to rowIndex and that item's link index; items with
        // null text are skipped.
        for (int index = 0; index < list.length; index++) {
            String text = list[index].getText();
            if (text == null) {
                continue;
            }
            text = text.toLowerCase();
            if (text.indexOf(key) >= 0) {
                getLayout().setRow(rowIndex);
                getLayout().setLinkIndex(list[index].getIndex());
                // 再描画
                updateScreen();
                return true;
            }
        }
        return false;
    }

    /**
     * down=true searches forward from the row after the current one, otherwise backward from the
     * row before it; the current row is never searched.
     */
    public final void findText(String text, boolean down, boolean extract) {
        // The manager keeps the text and direction for a later repeated search. With the cursor on
        // row 5, a forward search scans rows 6 to the last and a backward one rows 4 to 0; if
        // nothing matches the cursor stays put.
        getManager().setSearchText(text);
        getManager().setSearchForward(down);
        int firstRowIndex;
        Vector rowVector = null;
        text = text.toLowerCase();
        // 検索処理
        rowVector = getLayout().getRows();
        int currentRowIndex = getLayout().getRow();
        if (down) {
            firstRowIndex = currentRowIndex + 1;

            for (int index = firstRowIndex; index < rowVector.size(); index++) {
                ListItem[] list = (ListItem[]) rowVector.elementAt(index);
                boolean found = searchList(list, text, index);
                if (found) {
                    return;
                }
            }
        } else {
            firstRowIndex = currentRowIndex - 1;
            for (int index = firstRowIndex; index >= 0; index--) {
                ListItem[] list = (ListItem[]) rowVector.elementAt(index);
                boolean found = searchList(list, text, index);
                if (found) {
                    return;
                }
            }
        }
    }

    /**
     * Only presses (type 0) are handled. Each key is tested with its own if, not else-if, so one
     * code runs exactly the branches whose conditions it meets. Keys 1, 2 and 9 act only in text
     * mode.
     */
    protected final void onKeyPressed(int type, int keyCode) {
        if (type != 0) {
            return;
        }

        if (keyCode == 21) {
            onSoftKey1();
        }
        if (keyCode == 22) {
            onSoftKey2();
        }
        if (pageBytes == null && keyCode == 1) {
            scrollToTop();
        }
        if (pageBytes == null && keyCode == 2) {
            // Gathers the current row's texts, one per line, for the input box; pendingAction 1
            // makes processIMEEvent ignore what the user confirms.
            System.gc();
            int currentRowIndex = getLayout().getRow();
            Vector rowVector = getLayout().getTexts(currentRowIndex);
            StringBuffer buf = new StringBuffer();
            for (int index = 0; index < rowVector.size(); index++) {
                String s = (String) rowVector.elementAt(index);
                buf.append(s);
                buf.append('\n');
            }
            pendingAction = 1;
            showTextInput(buf.toString(), 0);
        }
        if (keyCode == 3 && !isOffline()) {
            // ブックマーク登録
            showMessage(new String[] { "保存中..." });
            try {
                String title = currentUrl;
                // スレ情報あり
                String threadHeader = getPageTexts()[0];
                if (threadHeader != null) {
                    // スレタイを出す単純な処理
                    int index = threadHeader.indexOf('【');
                    if (index < 0) {
                        index = 0;
                    }
                    int end;
                    if (threadHeader == null
                            || (end = threadHeader.indexOf('\n', index)) <= 0) {
                        // 改行なしだったらそのまま
                    } else {
                        String threadTitle = threadHeader.substring(index, end);
                        threadTitle = threadTitle.trim();
                        if (threadTitle.length() == 0) {
                            // スレタイなし
                        } else {
                            title = threadTitle;
                        }
                    }
                }
                ThreadEntry bookmark = new PostEntry();
                bookmark.title = title;
                bookmark.url = currentUrl;
                getManager().getWebBookmarks().addEntry(bookmark);
            } finally {
                hideMessage();
            }
        }
        // In image mode key 4 queues the four page parts of the current URL; in text mode it
        // starts a text search.
        if (keyCode == 4) {
            if (pageBytes != null) {
                fetchAllPages();
            } else {
                startSearch();
            }
        }
        // Type 1 sends the selected link to the external i-mode browser.
        if (keyCode == 6 && !isOffline()) {
            handleLink(1);
        }
        if (keyCode == 7) {
            // 画面切替作業
            W2Ch.show(new ImageSelectScreen(this));
        }
        if (pageBytes == null && keyCode == 9) {
            scrollToBottom();
        }
        // Image mode saves the raw bytes as a type 0 entry, and text mode saves the joined text as
        // type 3 through saveTextToSd; a null URL is stored as "".
        if (keyCode == 8) {
            if (pageBytes != null) {
                String url = currentUrl;
                if (url == null) {
                    url = "";
                }
                String title = getTitle();
                byte[][] bytes = new byte[1][0];
                bytes[0] = pageBytes;
                WriteEntry entry = new WriteEntry();
                entry.title = title;
                entry.url = url;
                entry.type = 0;
                getManager().getSdStore().save(entry, bytes);
            } else {
                saveTextToSd();
            }
        }
        // Only meaningful in image mode; in text mode key 0 does nothing here.
        if (keyCode == 0 && pageBytes != null) {
            BasePage.saveData(pageBytes);
        }
        // The layout is rebuilt after showInfo so the screen reflects any change it made.
        if (keyCode == 10) {
            showInfo();
            getLayout().relayout();
        }
        // The input box is prefilled with the current URL, and pendingAction 0 makes the confirmed
        // text open as a new page.
        if (keyCode == 11 && !isOffline()) {
            pendingAction = 0;
            showTextInput(currentUrl, 1);
        }
    }

    /**
     * 表示中のテキストをSD保存する。
     */
    private void saveTextToSd() {
        String url = currentUrl;
        if (url == null) {
            url = "";
        }
        String title = getTitle();
        String[] logs = getPageTexts();
        if (logs != null) {
            byte[][] bytes = new byte[1][0];
            StringBuffer buf = new StringBuffer();
            for (int index = 0; index < logs.length; index++) {
                buf.append(logs[index]);
                buf.append('\u001e');
            }
            bytes[0] = buf.toString().getBytes();
            WriteEntry entry = new WriteEntry();
            entry.title = title;
            entry.url = url;
            entry.type = 3;
            getManager().getSdStore().save(entry, bytes);
        }
    }

    /**
     * <pre>
     *  通信を開始
     * </pre>
     */
    public void processIMEEvent(int param, String text) {
        // Only param 0 with pendingAction 0 (URL entry) acts: image mode is left and the typed URL
        // opens with no referer. Input from the text-copy box is dropped.
        if (param == 0) {
            try {
                if (pendingAction == 0) {
                    pageBytes = null;
                    openUrl(text, null);
                }
            } catch (Exception e) {
                showError(e);
            }
        }
    }

    /**
     * Image mode is checked first, then offline, then the full online set.
     */
    protected final String[] getMenuLabels() {
        if (pageBytes != null) {
            return pageMenuLabels;
        }
        if (isOffline()) {
            return offlineMenuLabels;
        }
        return menuLabels;
    }

    protected final String getBackLabel() {
        return "←で前頁";
    }

    /**
     * Keeps the characters other than '>' and stops at the first '/' or '-': ">>12-15" gives 12
     * and ">>3/5" gives 3. Anything else that is not a number makes parseInt throw
     * NumberFormatException. The parent thread is then shown in its default view and searched for
     * ">>12".
     */
    private void jumpToResponse(String text) {
        Canvas c = getParentCanvas();
        if (c instanceof ThreadView) {
            // スレ
            StringBuffer buf = new StringBuffer();
            for (int index = 0; index < text.length(); index++) {
                char ch = text.charAt(index);
                if (ch != '>') {
                    if (ch == '/' || ch == '-') {
                        // 範囲指定の後ろは無視
                        break;
                    }
                    buf.append(ch);
                }
            }
            text = buf.toString();
            int number = Integer.parseInt(text);

            ThreadView tv = (ThreadView) c;
            W2Ch.show(tv);
            tv.setViewMode(Canvas.defaultViewMode());
            tv.updateScreen();
            // 検索語句を入力
            text = ">>" + number;
            tv.search(text);
            tv.updateScreen();
        }
    }

    /**
     * 選択中のリンクを処理する。
     *
     * @param type 0:通常の選択、1:i-modeで開く
     */
    private void handleLink(final int type) {
        // Returns when there are no links or the cursor is out of range. For type 0, the order of
        // tests decides the action: an "ID:" prefix, then '>' or a leading digit for response
        // jumps, then "戻" or '(' (ignored), then color, movie and FEED: links, and finally images,
        // threads and web pages.
        if (getLayout().getLinks() == null
                || getLayout().getLinkIndex() < 0 || getLayout().getLinkIndex() >= getLayout().getLinks().length) {
            return;
        }
        String refererUrl = currentUrl;
        String text = getLayout().getLinks()[getLayout().getLinkIndex()];
        if (type == 0) {
            if (text.indexOf("ID:") == 0) {
                Canvas c = getParentCanvas();
                if (c instanceof ThreadView) {
                    ThreadView tv = (ThreadView) c;
                    W2Ch.show(tv);
                    tv.searchId(text);
                }
            } else if (text.indexOf('>') == 0) {
                // レスジャンプ
                jumpToResponse(text);
            } else if ('0' <= text.charAt(0) && text.charAt(0) <= '9') {
                // レスジャンプ
                jumpToResponse(text);
            } else if ("戻".equals(text) || text.indexOf('(') == 0) {
                // 何もしない
            } else if (text.indexOf("color") == 0) {
                applyColor(text);
            } else if ("movie".equals(text)) {
                // fetch returns the reply directly, so the info is parsed before any task starts.
                // Fields 0 to 8 of the first row are required and field 9 (file size) is optional.
                // A negative status ends the screen at once; a download task runs only when the
                // movie URL differs from the page URL.
                MovieScreen movie = new MovieScreen(this, currentUrl, false);
                W2Ch.show(movie);
                movie.setReady(false);
                // 動画情報を取得
                byte[] response = movie.fetch(MovieScreen.getInfoUrl(),
                        ("utn=" + W2Ch.getUtn() + "&mode=s&url=" + URLEncoder.encode(movie.url)).getBytes());
                String[][] info = ResponseParser.parse(response);
                movie.status = Integer.parseInt(info[0][0]);
                movie.movieType = Integer.parseInt(info[0][1]);
                movie.movieUrl = info[0][2];
                movie.width = Integer.parseInt(info[0][3]);
                movie.height = Integer.parseInt(info[0][4]);
                movie.bitRate = Integer.parseInt(info[0][5]);
                movie.frameRate = Integer.parseInt(info[0][6]);
                movie.codec = info[0][7];
                movie.duration = Integer.parseInt(info[0][8]);
                if (info[0].length > 9) {
                    movie.fileSize = Integer.parseInt(info[0][9]);
                }
                if (movie.status < 0) {
                    movie.finish(true, false);
                    return;
                }
                if (!movie.url.equals(movie.movieUrl)) {
                    movie.startTask(new MovieTask(movie));
                } else {
                    movie.finish(false, false);
                }
            } else if (text.indexOf("FEED:") == 0) {
                // RSSフィードを登録
                String feedUrl = text.substring("FEED:".length());
                // The reply body, trimmed, becomes the feed title; a null reply opens nothing.
                // w2chfeed=true is added with '&' if the feed URL already has a '?', otherwise
                // with '?'.
                System.out.println("feedurl:" + feedUrl);
                byte[] response = fetch(W2Ch.getFeedServerUrl() + "feed?url=" + URLEncoder.encode(feedUrl),
                        null);
                if (response != null) {
                    // タイトルを取得する
                    String title = new String(response);
                    System.out.println("title:" + title);
                    title = title.trim();
                    FeedEntry entry = new FeedEntry();
                    entry.category = "その他";
                    entry.title = title;
                    String marker = "?";
                    if (feedUrl.lastIndexOf('?') >= 0) {
                        marker = "&";
                    }
                    feedUrl = feedUrl + marker + "w2chfeed=true";
                    entry.url = feedUrl;
                    entry.feedType = 1;
                    entry.mark = 0;
                    entry.viewId = 1001;
                    ThreadView threadView = new ThreadView(this);
                    W2Ch.show(threadView);
                    threadView.open(entry,
                            1001,
                            false, false);
                    // 履歴にも入れない
                }
            } else {
                // Image links and thread URLs open in their own screens. An online web link pushes
                // [url, row, linkIndex] (only when there is a current URL), resets the cursor to
                // row 0 and link 0, then uses the cache or fetches with the current page as
                // referer. Offline, a new online BrowserPage opens it with no referer.
                String[] img = parseImageLink(text);
                if (img != null) {
                    openImage(this, img[2], img, "");
                } else if (isThreadUrl(text)) {
                    getManager().openThread(this, text, null);
                } else {
                    // 履歴に追加して同じ画面で開く
                    if (!isOffline()) {
                        // 履歴に追加
                        if (currentUrl != null) {
                            Object[] entry = new Object[3];
                            entry[0] = currentUrl;
                            entry[1] = new Integer(getLayout().getRow());
                            entry[2] = new Integer(getLayout().getLinkIndex());
                            this.history.push(entry);
                        }
                        getLayout().setRow(0);
                        getLayout().setLinkIndex(0);
                        byte[] page = findCached(text);
                        if (page == null) {
                            openUrl(text, refererUrl);
                        } else {
                            currentUrl = text;
                            parsePage(page);
                            updateScreen();
                        }
                        return;
                    }
                    // ページを開く（リファラはなし）
                    BrowserPage browser = new BrowserPage(this);
                    W2Ch.show(browser);
                    browser.openUrl(text, null);
                }
            }
        } else if (type == 1) {
            // Type 1 bypasses all the prefix handling and passes the raw link text to the external
            // browser.
            W2Ch.openBrowser(text, false);
        }
    }

    protected final void onSelect() {
        handleLink(0);
    }

    /**
     * Scans all 16 slots and skips empty ones; url must be non-null because equals is called on
     * it. cachePage never stores a URL twice, so at most one slot matches.
     */
    private byte[] findCached(String url) {
        byte[] found = null;
        for (int i = 0; i < pageCache.length; i++) {
            if (pageCache[i] != null && url.equals(pageCache[i][0])) {
                found = (byte[]) pageCache[i][1];
            }
        }
        return found;
    }

    /**
     * These static helpers expose private state and methods to other classes in the package, such
     * as request callbacks, without widening the instance API.
     */
    static String getCurrentUrl(BrowserPage page) {
        return page.currentUrl;
    }

    /**
     * Stores only URLs not yet cached. With cacheIndex 15, the entry goes in slot 15 and the index
     * wraps to 0, so the next new page replaces the oldest slot.
     */
    static void cachePage(BrowserPage page, String url, byte[] bytes) {
        // キャッシュ
        if (page.findCached(url) == null) {
            page.pageCache[page.cacheIndex] = new Object[2];
            page.pageCache[page.cacheIndex][0] = url;
            page.pageCache[page.cacheIndex][1] = bytes;
            page.cacheIndex++;
            if (page.cacheIndex >= page.pageCache.length) {
                page.cacheIndex = 0;
            }
        }
    }

    static void parseReceivedPage(BrowserPage page, byte[] bytes) {
        page.parsePage(bytes);
    }

    /**
     * Returns its argument unchanged so a caller can store and use the bytes in one expression.
     */
    static byte[] storePageBytes(BrowserPage page, byte[] pageBytes) {
        page.pageBytes = pageBytes;
        return pageBytes;
    }

    static void showPageBytes(BrowserPage page, byte[] bytes) {
        page.showPageImage(bytes);
    }

    static void restoreHistory(BrowserPage page) {
        page.popHistory();
    }

    /**
     * Only the flag changes; unlike exitCompactMode, neither the screen cache nor the soft labels
     * are touched here.
     */
    static boolean enableCompactMode(BrowserPage page, boolean flag) {
        // 引数に関わらず縮小表示にする
        page.compactMode = true;
        return true;
    }

}
