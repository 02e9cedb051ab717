package unnamed;

import com.nttdocomo.net.URLEncoder;

/**
 * Saved threads: each dat as "<key>.dat" and one line per thread in "savelist", in the store that
 * the saved index names (0 scratchpad, 1 storage device).
 */
public final class ThreadStorage {
    private final StorageManager prefs;

    ThreadStorage(StorageManager prefs) {
        this.prefs = prefs;
    }

    public int getSavedIndex() {
        String v = prefs.get("store");
        // With no "store" setting the scratchpad is used.
        return v == null ? 0 : Integer.parseInt(v);
    }

    public void setSavedIndex(int index) {
        prefs.set("store", Integer.toString(index));
    }

    /** Writes the dat and its "savelist" line; save order "1" moves the line to the top. */
    void save(ThreadInfo info, byte[] data) {
        // The store is looked up on each save, so switching the place affects only later saves.
        Store store = prefs.getStore(getSavedIndex());
        store.writeFile(info.key + ".dat", data);
        String line = new StringBuffer().append(quote(info.key)).append(',').append(quote(info.url)).append(',')
            .append(quote(info.title)).append(',').append(info.count).append(',').append(info.offset).append('\n').toString();
        // A missing "savelist" starts as an empty list.
        String[] lines = store.exists("savelist") ? TextUtil.split(TextUtil.toText(store.readFile("savelist")), "\n") : new String[0];
        StringBuffer sb = new StringBuffer();
        boolean top = "1".equals(prefs.getSaveOrder());
        boolean written = false;
        // Top order writes the new line first and marks it written, so the loop drops this key's
        // old line.
        if (top) {
            sb.append(line);
            written = true;
        }
        for (int i = 0; i < lines.length; i++) {
            // Skips the empty piece after the final newline, so no blank lines build up.
            if (lines[i].length() == 0) {
                continue;
            }
            // Matches the quoted key plus comma, so key "12" does not match a line for "123".
            if (lines[i].startsWith(quote(info.key) + ",")) {
                // Otherwise the new line takes the old line's place, and a new key goes at the
                // end.
                if (!written) {
                    sb.append(line);
                    written = true;
                }
            } else {
                sb.append(lines[i]).append('\n');
            }
        }
        if (!written) {
            sb.append(line);
        }
        store.writeFile("savelist", TextUtil.toBytes(sb.toString()));
    }

    private static String quote(String s) {
        // URL-encoding keeps commas, quotes and newlines out of a field, so parseRecords splits
        // the line correctly.
        return "\"" + URLEncoder.encode(s == null ? "" : s) + "\"";
    }
}
