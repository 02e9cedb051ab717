package unnamed;

import com.docomostar.net.URLDecoder;
import com.docomostar.net.URLEncoder;

/**
 * A web bookmark: one line of two quoted, URL-encoded fields, title and url.
 */
public final class PostEntry extends ThreadEntry {

    public final String serialize() {
        return "\"" + URLEncoder.encode(title) + "\",\"" + URLEncoder.encode(url) + "\"\n";
    }

    public final void deserialize(String[] fields) {
        // fields needs at least two entries: title, then url, the order serialize writes them.
        title = URLDecoder.decode(fields[0]);
        url = URLDecoder.decode(fields[1]);
    }

    /**
     * Bookmarks match on url alone; other must be a PostEntry.
     */
    public final boolean isSameEntry(ThreadEntry other) {
        // An argument that is not a PostEntry throws ClassCastException.
        return url.equals(((PostEntry) other).url);
    }

    public final String render(int id) {
        StringBuffer buf = new StringBuffer();
        // Every rendered bookmark starts with a white star, with or without item markup.
        buf.append("\u2606");
        // A negative id gives plain text with no item markup.
        if (id >= 0) {
            Painter.appendHeader(id, title, buf);
        } else {
            buf.append(title);
        }
        buf.append('\n');
        return buf.toString();
    }
}
