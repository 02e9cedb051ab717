/*
 * Holds a title and key as a list entry, written as one line of two quoted, URL-encoded fields and
 * read back from fields already split apart; entries count as equal on key alone.
 */
package unnamed;

import com.nttdocomo.net.URLDecoder;
import com.nttdocomo.net.URLEncoder;

public final class BookmarkEntry extends ListEntry {

    public final String serialize() {
        return (new StringBuffer()).append("\"").append(URLEncoder.encode(title)).append("\",\"").append(URLEncoder.encode(key)).append("\"\n").toString();
    }

    /**
     * fields needs at least two elements, with the title first and the key second, in the order
     * serialize writes them.
     */
    public final void deserialize(String fields[]) {
        title = URLDecoder.decode(fields[0]);
        key = URLDecoder.decode(fields[1]);
    }

    public final boolean sameKeyAs(ListEntry other) {
        BookmarkEntry entry = (BookmarkEntry) other;
        return key.equals(entry.key);
    }

    public final String formatLine(int counter) {
        StringBuffer line = new StringBuffer();
        line.append("\u2606");
        // A negative counter writes only the title; zero or above passes the key and title to
        // CanvasPainter.
        if (counter >= 0) {
            CanvasPainter.appendItemWithValue(counter, key, title, line);
        } else {
            line.append(title);
        }
        line.append('\n');
        return line.toString();
    }
}
