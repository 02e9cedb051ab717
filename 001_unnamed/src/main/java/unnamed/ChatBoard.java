package unnamed;

import com.nttdocomo.net.URLEncoder;

import java.util.Vector;

import w2ch.app.W2Ch;

/**
 * Loads a thread's dat through the relay and hands its lines to the view.
 */
final class ChatBoard {
    private final DisplaySettings view;
    private final String url;
    private String[][] data = null;

    ChatBoard(DisplaySettings view, String url) {
        this.view = view;
        this.url = url;
    }

    void load(int start, int maxresno, boolean diff) {
        String request = W2Ch.getServerUrl() + "dat?url=" + URLEncoder.encode(url) + "&start=" + start
            + "&finish=1001&last=1001&maxresno=" + maxresno + "&diff=" + (diff ? "1" : "0");
        new BoardResponseTask(this, view, request, null).start();
    }

    /**
     * The reply is a 6-digit size per block, then the blocks; each line gives its fields split at
     * "<>" (name, mail, date ID, body[, title]).
     */
    String[][] parseData(byte[] body) {
        if (body == null || body.length == 0) {
            return new String[0][];
        }
        // All six-digit size headers come first, then the blocks. Headers are read until 6 bytes
        // each plus the sizes so far cover the body. Two blocks of 8 and 6 bytes make a 26-byte
        // body, and the loop stops at 12 + 14 = 26. A header that is not digits throws
        // NumberFormatException.
        int headers = 0;
        int sizes = 0;
        while (6 * headers + sizes < body.length) {
            sizes += Integer.parseInt(new String(body, 6 * headers, 6));
            headers++;
        }
        byte[] payload = new byte[body.length - 6 * headers];
        System.arraycopy(body, 6 * headers, payload, 0, payload.length);
        String[] lines = TextUtil.split(TextUtil.toText(payload), "\n");
        Vector rows = new Vector();
        for (int i = 0; i < lines.length; i++) {
            // Empty lines, such as the one after a final newline, give no row.
            if (lines[i].length() > 0) {
                rows.addElement(TextUtil.split(lines[i], "<>"));
            }
        }
        String[][] ret = new String[rows.size()][];
        rows.copyInto(ret);
        return ret;
    }

    static void setData(ChatBoard c, String[][] data) {
        c.data = data;
    }

    static String[][] getData(ChatBoard c) {
        return c.data;
    }

    static String getUrl(ChatBoard c) {
        return c.url;
    }

    static DisplaySettings getView(ChatBoard c) {
        return c.view;
    }

    /** Drops the rows once they are handed on. */
    static void clearData(ChatBoard c) {
        c.data = null;
    }

    void update(String[][] rows, String url, DisplaySettings view) {
        view.appendResponses(rows);
    }

    void finish() {
        W2Ch.clearStatus();
        view.refresh();
    }
}
