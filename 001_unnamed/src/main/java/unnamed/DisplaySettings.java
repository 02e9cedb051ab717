/*
 * Shows one thread: the constructor builds a header, shows the screen and has ChatBoard load the
 * dat from response 1; appendResponses stores each new row as a PostData plus its raw fields and
 * rebuilds the markup. build lists either every response or only the current one, filtered by an
 * extract keyword. The bookmark command rewrites the stored bookmark list, and the new-arrival
 * check starts a ToggleEntry whose answer in onReceive loads only responses after those held. The
 * first batch to bring responses puts the thread at the top of the history.
 */
package unnamed;

import com.nttdocomo.net.URLEncoder;
import com.nttdocomo.ui.PhoneSystem;

import java.util.Vector;

import w2ch.app.W2Ch;

/**
 * スレッド表示: the responses of one thread, all at once (全ﾚｽ) or one at a time (1ﾚｽ).
 */
public final class DisplaySettings extends BaseCanvas {

    private static final int BOOKMARK_ID = 9000;
    private static final int CHECK_ID = 9001;
    /**
     * Attribute passed to PhoneSystem.setAttribute: set to 1 to vibrate and back to 0 afterwards.
     */
    private static final int VIBRATOR = 2;

    private final String url;
    private String title;
    /**
     * posts and rows stay parallel: index i holds response i + 1 as PostData and as its split
     * fields.
     */
    private final Vector posts = new Vector();
    private final Vector rows = new Vector();
    /**
     * Index shown in one-response mode, kept within posts by applyState.
     */
    private int current = 0;
    /**
     * Response number of row 0 in the next batch; appendResponses uses it to skip rows already
     * held.
     */
    private int firstRes = 1;
    /**
     * When set, build keeps only responses whose body contains it.
     */
    private String extract = null;

    public DisplaySettings(BaseScreen parent, String url, String title) {
        super(parent, true);
        this.url = url;
        this.title = title;
        build();
        show();
        new ChatBoard(this, url).load(1, 0, false);
    }

    /** Puts this thread at the top of the history. */
    private void addHistory() {
        ThreadEntry entry = new ThreadEntry();
        entry.threadId = url;
        // Board part is everything up to the slash before the last path segment: "a/b/123/" gives
        // "a/b/".
        entry.boardName = url.substring(0, url.lastIndexOf('/', url.length() - 2) + 1);
        entry.title = title;
        entry.mail = "";
        // New entry first, then the old ones minus any for the same thread, so the thread moves to
        // the top without duplicates.
        String[][] old = getPrefs().readRecords("history");
        StringBuffer sb = new StringBuffer(entry.toRecord());
        for (int i = 0; i < old.length; i++) {
            ThreadEntry e = new ThreadEntry();
            e.fromRecord(old[i]);
            if (!e.isSameThread(entry)) {
                sb.append(e.toRecord());
            }
        }
        getPrefs().writeText("history", sb.toString());
    }

    public static boolean isAllResDisplay() {
        return getInt("allres", 1) == 1;
    }

    public static void setAllResDisplay(boolean b) {
        setInt("allres", b ? 1 : 0);
    }

    /**
     * Adds one response per row of name, mail, date, body and, on the first, the title; rows start
     * at response firstRes, and those already shown are skipped.
     */
    final void appendResponses(String[][] lines) {
        boolean first = posts.isEmpty();
        // Skips rows already held: with 150 posts and firstRes 101, row 50 becomes response 151.
        for (int i = posts.size() + 1 - firstRes; i < lines.length; i++) {
            String[] row = lines[i];
            // Rows with fewer than four fields become DefaultScreen items and get no counts.
            PostData p = row.length < 4 ? new DefaultScreen() : new PostData();
            p.setId(posts.size() + 1);
            p.setName(row[0]);
            if (row.length >= 4) {
                // Flag A is the body's line count, breaks plus one; flag B counts encoded ">>"
                // markers.
                p.setFlagA(count(row[3], "<br>") + 1);
                p.setFlagB(count(row[3], "&gt;&gt;"));
                p.setFlagC(0);
            }
            // The title is taken only from the very first response.
            if (row.length > 4 && row[4].length() > 0 && posts.isEmpty()) {
                title = row[4];
            }
            posts.addElement(p);
            rows.addElement(row);
        }
        // History is written once, when the first batch brings responses.
        if (first && !posts.isEmpty()) {
            addHistory();
        }
        build();
    }

    private static int count(String s, String part) {
        int n = 0;
        for (int i = s.indexOf(part); i >= 0; i = s.indexOf(part, i + 1)) {
            n++;
        }
        return n;
    }

    private void build() {
        StringBuffer sb = new StringBuffer();
        CanvasPainter.appendSection(title, sb);
        sb.append((char)19);
        CanvasPainter.appendCommand(BOOKMARK_ID, "ﾌﾞｯｸﾏｰｸ", sb);
        sb.append(' ');
        CanvasPainter.appendCommand(CHECK_ID, "新着ﾁｪｯｸ", sb);
        sb.append('\n');
        boolean all = isAllResDisplay();
        // All mode walks every post; single mode runs only the iteration for current.
        for (int i = all ? 0 : current; i < posts.size() && (all || i == current); i++) {
            PostData p = (PostData)posts.elementAt(i);
            String[] row = (String[])rows.elementAt(i);
            // Short rows show their first field as the body.
            String body = row.length >= 4 ? plain(row[3]) : row[0];
            if (extract != null && body.indexOf(extract) < 0) {
                continue;
            }
            sb.append(p.getId()).append(": ").append(plain(p.getName()));
            sb.append(row.length >= 4 ? " " + row[2] : "").append('\n');
            sb.append(body).append("\n\n");
        }
        setContent(sb.toString());
    }

    /** Dat text to display text: <br> ends a line, other tags go, entities are decoded. */
    static String plain(String s) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            // end is the next '>' for a tag or the next ';' otherwise; an unclosed '<' or '&' is
            // kept as plain text.
            int end = s.indexOf(c == '<' ? '>' : ';', i);
            if (c == '<' && end > 0) {
                if (s.substring(i, end).trim().equalsIgnoreCase("<br")) {
                    sb.append('\n');
                }
                i = end;
            } else if (c == '&' && end > 0 && end - i < 8) {
                String e = s.substring(i, end + 1);
                String[] names = {"&gt;", "&lt;", "&amp;", "&quot;", "&nbsp;"};
                String chars = "><&\" ";
                int k = 0;
                while (k < names.length && !names[k].equals(e)) {
                    k++;
                }
                sb.append(k < names.length ? chars.substring(k, k + 1) : e);
                i = end;
            } else if (c >= ' ' || c == '\n') {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    void applyState(boolean next) {
        if (isAllResDisplay()) {
            super.applyState(next);
        } else if (!posts.isEmpty()) {
            // Steps one response and clamps to the first and last: with 10 posts, next at index 9
            // stays 9.
            current = Math.max(0, Math.min(posts.size() - 1, current + (next ? 1 : -1)));
            build();
        }
    }

    public final void search(String keyword, boolean down, boolean extract) {
        this.extract = extract ? keyword : null;
        build();
        if (extract) {
            getApp().recordSearch(keyword, down);
            refresh();
        } else {
            super.search(keyword, down, false);
        }
    }

    protected final void onAction(int id, String value) {
        if (id == BOOKMARK_ID) {
            BookmarkEntry entry = new BookmarkEntry();
            entry.title = title;
            entry.key = url;
            // Save order "1" puts the bookmark first and drops the old copy; otherwise an existing
            // copy is replaced in place and a new one appended at the end.
            boolean top = "1".equals(getPrefs().getSaveOrder());
            String[][] old = getPrefs().readRecords("bookmark");
            StringBuffer sb = new StringBuffer(top ? entry.serialize() : "");
            boolean found = false;
            for (int i = 0; i < old.length; i++) {
                BookmarkEntry e = new BookmarkEntry();
                e.deserialize(old[i]);
                boolean same = e.sameKeyAs(entry);
                found |= same;
                if (!same) {
                    sb.append(e.serialize());
                } else if (!top) {
                    sb.append(entry.serialize());
                }
            }
            getPrefs().writeText("bookmark", sb.toString() + (top || found ? "" : entry.serialize()));
            showDialog(new MessageDialog("ﾌﾞｯｸﾏｰｸしました", 1));
        } else if (id == CHECK_ID) {
            // Asks from the response after the last held, with the held count as maxresno, in diff
            // mode.
            new ToggleEntry(this, this, W2Ch.getServerUrl() + "dat?url=" + URLEncoder.encode(url) + "&start=" + (posts.size() + 1)
                + "&finish=1001&last=1001&maxresno=" + posts.size() + "&diff=1", true).start();
        }
    }

    /** The new-arrival check's answer: on 200 the new responses are loaded, on 304 it says so. */
    final void onReceive(Task task, int job, byte[] data) {
        if (task instanceof ToggleEntry && task.status == 200) {
            // Rounds the held count down to a hundred: 250 posts give 201, so appendResponses
            // begins at row 50.
            firstRes = posts.size() / 100 * 100 + 1;
            new ChatBoard(this, url).load(posts.size() + 1, posts.size(), true);
            // Sleeps on the calling thread for the setting's value between turning vibration on
            // and off.
            if (((ToggleEntry)task).enabled && getPrefs().getNewArrivalVibration() > 0) {
                PhoneSystem.setAttribute(VIBRATOR, 1);
                try {
                    Thread.sleep(getPrefs().getNewArrivalVibration());
                } catch (InterruptedException e) {
                }
                PhoneSystem.setAttribute(VIBRATOR, 0);
            }
        } else if (task instanceof ToggleEntry) {
            showDialog(new MessageDialog("新着はありません", 1));
        }
    }
}
