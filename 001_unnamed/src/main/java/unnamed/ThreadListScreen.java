/*
 * Lists the reading history from the "history" records, ten entries to a page, each with a
 * checkbox; selecting an entry opens it, and the bulk-save command passes one dat request per
 * checked row to a SaveRecordTask. build renders the current page from all, offset and saved, and
 * refresh rebuilds the page before the base redraw. The static accessors let the save task read
 * the queued row indices, the page offset and the page's entries, and updateProgress is how a row
 * gets marked 保存済. Key 0 cycles through the storage places and save modes.
 */
package unnamed;

import com.nttdocomo.net.URLEncoder;

import java.util.Vector;

import w2ch.app.W2Ch;

/**
 * 履歴: the threads read, a page at a time; checked threads are saved in one go.
 */
public final class ThreadListScreen extends BaseScreen {

    private static final int PAGE = 10;
    private static final int CHECK_ID = 100;
    private static final int PREV_ID = 200;
    private static final int SAVE_ID = 201;
    private static final int NEXT_ID = 202;

    /**
     * Every history entry, in record order.
     */
    private ThreadEntry[] all;
    /**
     * The current page's slice of all; the entry ids and CHECK_ID + i index into it.
     */
    private ThreadEntry[] threads;
    /**
     * The 保存済 flags of the rows on the current page.
     */
    private boolean[] saved = new boolean[PAGE];
    private int offset = 0;
    /**
     * Row positions on the page (not positions in all) of the rows queued by the last bulk save,
     * in the same order as the URLs given to the task.
     */
    private Vector indexList = new Vector();

    public ThreadListScreen(BaseScreen parent) {
        super(parent, true);
        String[][] rows = getPrefs().readRecords("history");
        all = new ThreadEntry[rows.length];
        for (int i = 0; i < rows.length; i++) {
            all[i] = new ThreadEntry();
            all[i].fromRecord(rows[i]);
        }
        build();
        show();
    }

    private void build() {
        // The page holds at most PAGE entries: with 23 entries and offset 20 it holds 3. With no
        // history it holds none.
        threads = new ThreadEntry[Math.max(0, Math.min(PAGE, all.length - offset))];
        System.arraycopy(all, offset, threads, 0, threads.length);
        StringBuffer sb = new StringBuffer();
        CanvasPainter.appendSection("履歴", sb);
        sb.append(getPrefs().getStorage().getSavedIndex() == 0 ? "保存先:本体" : "保存先:SD");
        sb.append(GameState.getSavedMode() == 0 ? " 保存:差分\n" : " 保存:全体\n");
        for (int i = 0; i < threads.length; i++) {
            // The checked state is read back from the form by id, so a tick survives each rebuild.
            CanvasPainter.appendCheckEntry(CHECK_ID + i, saved[i] ? "保存済" : "", Integer.toString(i), getSelectedValue(CHECK_ID + i) != null, sb);
            sb.append(threads[i].toDisplayString(i));
        }
        sb.append((char)19);
        CanvasPainter.appendCommand(PREV_ID, "前", sb);
        CanvasPainter.appendCommand(SAVE_ID, "一括保存", sb);
        CanvasPainter.appendCommand(NEXT_ID, "次", sb);
        setContent(sb.toString());
    }

    public final void refresh() {
        build();
        super.refresh();
    }

    protected final void onAction(int id, String value) {
        // Ids 0 to 9 are the entries themselves and are used directly as the row on the page.
        if (id < PAGE) {
            new DisplaySettings(this, threads[id].threadId, threads[id].title);
        } else if (id == SAVE_ID) {
            indexList = new Vector();
            Vector urls = new Vector();
            for (int i = 0; i < threads.length; i++) {
                if (getSelectedValue(CHECK_ID + i) != null) {
                    indexList.addElement(Integer.valueOf(i));
                    // Each request asks for the whole thread, res 1 to 1001, with maxresno and
                    // diff set to 0.
                    urls.addElement(W2Ch.getServerUrl() + "dat?url=" + URLEncoder.encode(threads[i].threadId)
                        + "&start=1&finish=1001&last=1001&maxresno=0&diff=0");
                }
            }
            new SaveRecordTask(this, this, urls, null).start();
        } else if (id == PREV_ID || id == NEXT_ID) {
            // Paging moves by PAGE and is ignored when it would leave the history: with 15
            // entries, NEXT from offset 10 gives 20, which is not below 15, so the page stays.
            int next = offset + (id == NEXT_ID ? PAGE : -PAGE);
            if (next >= 0 && next < all.length) {
                offset = next;
                // The new page starts with no 保存済 marks, so marks from the old page don't land on
                // rows at the same positions.
                saved = new boolean[PAGE];
                initForm();
                refresh();
            }
        }
    }

    /** Key 0 switches the save place and mode, then asks whether to keep them. */
    final void onKey(int key) {
        if (key == 0) {
            // The dialog is built here, while the old place and mode are still set.
            MessageDialog d = new SaveConfirmDialog(this);
            // Place (0 or 1) and mode (0 or 1) form a two-bit counter, place*2+mode, that steps
            // once per press: 0/0, 0/1, 1/0, 1/1, then back to 0/0. From place 1 and mode 0,
            // (2+0+1)%4 = 3 gives place 1 and mode 1.
            int next = (getPrefs().getStorage().getSavedIndex() * 2 + GameState.getSavedMode() + 1) % 4;
            getPrefs().getStorage().setSavedIndex(next / 2);
            GameState.setSavedMode(next % 2);
            refresh();
            showDialog(d);
        } else {
            super.onKey(key);
        }
    }

    final void updateProgress(int index) {
        // index is taken as a position in all, so the page offset is subtracted: with offset 10,
        // index 13 marks the fourth row.
        saved[index - offset] = true;
        refresh();
    }

    final StorageManager getSettings() {
        return getPrefs();
    }

    static Vector getIndexList(ThreadListScreen t) {
        return t.indexList;
    }

    static int getIndexOffset(ThreadListScreen t) {
        return t.offset;
    }

    static ThreadEntry[] getThreads(ThreadListScreen t) {
        return t.threads;
    }

    static ThreadInfo prepareThread(ThreadListScreen t, ThreadEntry entry) {
        ThreadInfo info = new ThreadInfo();
        info.url = entry.threadId;
        info.title = entry.title;
        // A trailing slash is dropped first, so the key is the last path segment:
        // ".../news/1234567890/" gives 1234567890, which ThreadStorage uses as the dat file name.
        // count and offset stay 0.
        String path = entry.threadId.endsWith("/") ? entry.threadId.substring(0, entry.threadId.length() - 1) : entry.threadId;
        info.key = path.substring(path.lastIndexOf('/') + 1);
        return info;
    }
}
