/*
 * Fetches a thread's dat on a DownloadHandler thread and turns the reply into rows for the
 * ThreadView it was built with. A reply is a run of 6-digit decimal block sizes followed by the
 * blocks. sizes finds where those headers end, parseResponse decodes each block and splits it into
 * lines and "<>" fields, and applyResponse passes body and rows to setData. merge builds a reply
 * of the same shape from kept stored blocks plus a diff reply, so the result parses the same way.
 */
package unnamed;

import java.util.Vector;

/**
 * Loads a thread's dat for a ThreadView. The reply starts with a 6-digit size per block; the
 * blocks follow one after another, each holding lines "name<>mail<>date ID<>body<>[title]".
 */
public final class Loader {
    private final ThreadView view;
    private Object result;
    private String url;

    public Loader(ThreadView view) {
        this.view = view;
    }

    public final void load(String url) {
        this.url = url;
        new DownloadHandler(this, view, url, null).start();
    }

    /**
     * Returns {body, String[][] lines}. Sizes are read until they add up to the bytes after them.
     */
    final Object parseResponse(byte[] body) {
        Vector sizes = sizes(body);
        Vector lines = new Vector();
        // Blocks start right after the headers: with 2 sizes, the first block begins at byte 12.
        int pos = sizes.size() * 6;
        for (int i = 0; i < sizes.size(); i++) {
            int size = ((Integer) sizes.elementAt(i)).intValue();
            String text;
            try {
                // Each block is decoded on its own, and its empty lines are skipped below.
                text = new String(body, pos, size, "MS932");
            } catch (java.io.UnsupportedEncodingException e) {
                text = new String(body, pos, size);
            }
            pos += size;
            for (int start = 0; start < text.length();) {
                int end = text.indexOf('\n', start);
                if (end < 0) {
                    end = text.length();
                }
                if (end > start) {
                    lines.addElement(split(text.substring(start, end)));
                }
                start = end + 1;
            }
        }
        String[][] rows = new String[lines.size()][];
        lines.copyInto(rows);
        return new Object[] {body, rows};
    }

    private static Vector sizes(byte[] body) {
        Vector sizes = new Vector();
        int header = 0;
        int sum = 0;
        // Stops once the sizes read cover the bytes after the headers. Example: "000010000005"
        // plus 15 bytes, 27 in all, reads 10 and then 5, and stops at sum 15 = 27 - 12.
        while (sum < body.length - header && header + 6 <= body.length) {
            int size = Integer.parseInt(new String(body, header, 6));
            sizes.addElement(Integer.valueOf(size));
            sum += size;
            header += 6;
        }
        return sizes;
    }

    /**
     * The first keep blocks of a stored reply, then the blocks of a diff reply, as one reply.
     */
    static byte[] merge(byte[] stored, byte[] reply, int keep) {
        Vector a = sizes(stored);
        Vector b = sizes(reply);
        keep = Math.min(keep, a.size());
        int len = 0;
        for (int i = 0; i < keep; i++) {
            len += ((Integer) a.elementAt(i)).intValue();
        }
        java.io.ByteArrayOutputStream o = new java.io.ByteArrayOutputStream();
        // The order is kept headers, reply headers, kept block bytes, then reply bytes, so the
        // sizes line up with the data. With stored sizes 10, 20 and 30 and keep 2, the 30 bytes
        // from offset 18 are copied.
        o.write(stored, 0, keep * 6);
        o.write(reply, 0, b.size() * 6);
        o.write(stored, a.size() * 6, len);
        o.write(reply, b.size() * 6, reply.length - b.size() * 6);
        return o.toByteArray();
    }

    private static String[] split(String line) {
        Vector fields = new Vector();
        int start = 0;
        // A trailing "<>" yields an empty last field.
        for (int end; (end = line.indexOf("<>", start)) >= 0; start = end + 2) {
            fields.addElement(line.substring(start, end));
        }
        fields.addElement(line.substring(start));
        String[] f = new String[fields.size()];
        fields.copyInto(f);
        return f;
    }

    final void applyResponse(Object response, String url, ThreadView callback) {
        Object[] r = (Object[]) response;
        callback.setData((byte[]) r[0], (String[][]) r[1]);
    }

    final void finish() {
        view.updateScreen();
    }

    static void setResult(Loader loader, Object result) {
        loader.result = result;
    }

    static Object getResult(Loader loader) {
        return loader.result;
    }

    static String getUrl(Loader loader) {
        return loader.url;
    }

    static ThreadView getCallback(Loader loader) {
        return loader.view;
    }

    static void resetState(Loader loader) {
        loader.result = null;
    }
}
