/*
 * The application entry point. On start it registers itself as the shared instance, points the URL
 * prefix at the folder it was downloaded from, opens the stores, and restores the search direction
 * and keywords from the "keyword" record; then it shows the first screen and applies the screen
 * settings. The static helpers depend on start having run first, since they reach the instance or
 * the stores. The other-BBS list and the keyword history are kept as lines of quoted, URL-encoded
 * fields; they are read back through readRecords and always rewritten whole with writeText.
 */
package w2ch.app;

import com.nttdocomo.net.URLDecoder;
import com.nttdocomo.net.URLEncoder;

import unnamed.BaseScreen;
import unnamed.ServerHandler;
import unnamed.StorageManager;
import unnamed.ThreadStorage;
import w2ch.depprof.app.BaseApp;

/**
 * The application: starts the stores and the top screen, and keeps the other-BBS list, the search
 * keywords and the status text.
 */
public class W2Ch extends BaseApp {

    private static W2Ch instance = null;
    /**
     * Unused slots stay null and are saved as empty quoted fields.
     */
    private final String[] keywords = new String[5];
    /**
     * Search direction, true for down; restored from the first field of the keyword record, where
     * "1" means down.
     */
    private boolean searchDown = true;

    public static W2Ch getInstance() {
        return instance;
    }

    public void start() {
        instance = this;
        enableExtendedMode();
        setUrlPrefix(getServerUrl());
        // Creates the store singleton before applyAttribute and the keyword read use it.
        StorageManager.getInstance();
        applyAttribute();
        String[][] k = StorageManager.getInstance().readRecords("keyword");
        if (k.length > 0) {
            searchDown = "1".equals(k[0][0]);
            // Field 0 of the keyword record is the direction, and fields 1 to 5 fill slots 0 to 4.
            // Extra fields are ignored, and missing ones leave their slot null.
            for (int i = 1; i < k[0].length && i <= keywords.length; i++) {
                keywords[i - 1] = URLDecoder.decode(k[0][i]);
            }
        }
        new ServerHandler().show();
        BaseScreen.applySettings();
    }

    /** The folder the application was downloaded from, which is where the relay answers. */
    public static String getServerUrl() {
        String url = instance.getSourceURL();
        // The trailing slash is kept: a source URL ending in "/app/w2ch.jar" gives a prefix ending
        // in "/app/".
        return url.substring(0, url.lastIndexOf('/') + 1);
    }

    public static String getUtn() {
        String id = getTerminalId();
        // The terminal id is preferred; the user id is used only when the terminal id is null.
        return id != null ? id : getUserId();
    }

    public static void setCurrentScreen(BaseScreen s) {
        s.show();
    }

    public static void showStatus(String text) {
        BaseScreen.setProgress(text);
    }

    public static void clearStatus() {
        showStatus(null);
    }

    public static void beginWait() {
        keepScreenOn();
        showStatus("待機中");
    }

    public static void endWait() {
        clearStatus();
        allowScreenOff();
    }

    public static void closeProgress() {
        clearStatus();
        allowScreenOff();
    }

    public static void onResponseReceived() {
        closeProgress();
    }

    public static void setNameAndMail(String name, String mail) {
        // Name and mail are stored as one record of two quoted fields, which replaces the whole
        // "namemail" file.
        StorageManager.getInstance().writeText("namemail", quote(name) + "," + quote(mail) + "\n");
    }

    public void openBrowser(String url) {
        launchUrl(url, false);
    }

    public ThreadStorage getThreadStorage() {
        return StorageManager.getInstance().getStorage();
    }

    /** Rows of {title, url}. */
    public String[][] getBbsList() {
        String[][] rows = StorageManager.getInstance().readRecords("bbslist");
        for (int i = 0; i < rows.length; i++) {
            // Each row keeps only its first two fields, both decoded.
            rows[i] = new String[] {URLDecoder.decode(rows[i][0]), URLDecoder.decode(rows[i][1])};
        }
        return rows;
    }

    public void addBbs(String title, String url) {
        String[][] rows = getBbsList();
        // The list is read back and rewritten whole, so an add copies every row and then appends
        // one.
        String[][] all = new String[rows.length + 1][];
        System.arraycopy(rows, 0, all, 0, rows.length);
        all[rows.length] = new String[] {title, url};
        saveBbsList(all);
    }

    public void updateBbs(int index, String title, String url) {
        String[][] rows = getBbsList();
        // index must be a row of the stored list, because the array is indexed directly.
        rows[index] = new String[] {title, url};
        saveBbsList(rows);
    }

    private static void saveBbsList(String[][] rows) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < rows.length; i++) {
            sb.append(quote(rows[i][0])).append(',').append(quote(rows[i][1])).append('\n');
        }
        StorageManager.getInstance().writeText("bbslist", sb.toString());
    }

    private static String quote(String s) {
        return "\"" + URLEncoder.encode(s == null ? "" : s) + "\"";
    }

    /** The live keyword slots: 0 is the current keyword, 1 to 4 the history. */
    public String[] getKeywordHistory() {
        return keywords;
    }

    public boolean isSearchDown() {
        return searchDown;
    }

    public void useKeyword(String keyword) {
        // Only the current slot changes; the history stays as it is, and nothing is saved.
        keywords[0] = keyword;
    }

    public void recordSearch(String keyword, boolean down) {
        // The copy is needed because the slots are rewritten in place while the old history is
        // still being read.
        String[] old = (String[])keywords.clone();
        searchDown = down;
        // The keyword goes into slot 0 and slot 1. The old history slots then follow in order,
        // skipping nulls, empty strings and copies of the keyword, and any slots left over are
        // cleared. With [x, aaa, bbb, ccc, ddd] and keyword bbb, the result is [bbb, bbb, aaa,
        // ccc, ddd].
        keywords[0] = keyword;
        keywords[1] = keyword;
        int j = 2;
        for (int i = 1; i < old.length && j < keywords.length; i++) {
            if (old[i] != null && old[i].length() > 0 && !old[i].equals(keyword)) {
                keywords[j++] = old[i];
            }
        }
        while (j < keywords.length) {
            keywords[j++] = null;
        }
        saveKeywordHistory();
    }

    public void saveKeywordHistory() {
        // Written as one line: the direction as "1" or "0", then all five slots quoted and
        // URL-encoded, in the order start reads them back.
        StringBuffer sb = new StringBuffer(searchDown ? "\"1\"" : "\"0\"");
        for (int i = 0; i < keywords.length; i++) {
            sb.append(',').append(quote(keywords[i]));
        }
        StorageManager.getInstance().writeText("keyword", sb.append('\n').toString());
    }
}
