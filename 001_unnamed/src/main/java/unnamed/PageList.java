/*
 * Holds the lines built by layout as PageItem arrays, the focus vector of items whose kind is at
 * least 0, the focus index current and the scroll position topLine. layout rebuilds lines and
 * focus from a token vector, wraps text by font widths, and tries to keep the focus on an item
 * with the same id as before.
 */
package unnamed;

import java.util.Vector;

/**
 * Lines of a laid-out page and its focusable items.
 */
public final class PageList {

    /**
     * layout compares tokens with ==, so a token acts as a break or centre mark only when it is
     * this same String object.
     */
    static final String NEWLINE = "\n";
    static final String CENTER = "\023";

    private Vector lines = new Vector();
    private Vector focus = new Vector();
    /**
     * -1 means no item has focus; layout sets it back to -1 when no focusable items are left.
     */
    private int current = -1;
    private int topLine = 0;

    public final Vector getLines() {
        return lines;
    }

    public final int getCurrentIndex() {
        return current;
    }

    public final PageItem getItemAt(int index) {
        if (index < 0 || index >= focus.size()) {
            return null;
        }
        return (PageItem)focus.elementAt(index);
    }

    final void setCurrentIndex(int index) {
        current = index;
    }

    final int size() {
        return focus.size();
    }

    final int indexOfId(int id) {
        for (int i = 0; i < focus.size(); i++) {
            if (getItemAt(i).id == id) {
                return i;
            }
        }
        return -1;
    }

    final int getTopLine() {
        return topLine;
    }

    /**
     * Clamps to the last line. With no lines, min gives -1 and max then gives 0.
     */
    final void setTopLine(int line) {
        topLine = Math.max(0, Math.min(line, lines.size() - 1));
    }

    /**
     * Places the tokens (PageItems, NEWLINE and CENTER) on lines no wider than width; a piece that
     * does not fit is split, and the parts after the first are copies with the same id.
     */
    final void layout(Vector tokens, FontHolder font, int width) {
        // The id is read before lines and focus are replaced, so the focus can be restored by id
        // afterwards.
        int id = current >= 0 && current < focus.size() ? getItemAt(current).id : -1;
        lines = new Vector();
        focus = new Vector();
        ItemBuffer buf = new ItemBuffer();
        boolean center = false;
        int x = 0;
        // Runs one step past the end, with a NEWLINE in place of a token, so the last line is
        // always ended and stored.
        for (int i = 0; i <= tokens.size(); i++) {
            Object t = i < tokens.size() ? tokens.elementAt(i) : NEWLINE;
            if (t == CENTER) {
                center = true;
                continue;
            }
            if (t == NEWLINE) {
                // Centring shifts the line by half the unused width: a width of 240 with x at 100
                // gives 70.
                endLine(buf, center ? (width - x) / 2 : 0);
                buf = new ItemBuffer();
                center = false;
                x = 0;
                continue;
            }
            PageItem p = (PageItem)t;
            // A focusable item is added once, before splitting, so its continuation pieces never
            // enter focus.
            if (p.getKind() >= 0) {
                focus.addElement(p);
            }
            PageItem piece = p;
            String s = p.label;
            while (true) {
                int w = font.getStringWidth(s);
                int n = s.length();
                // When the text does not fit, count the characters that do, one at a time. With a
                // width of 100, x at 90 and 6-pixel characters, the first fits (96) and the second
                // does not (102), so n is 1.
                if (x + w > width) {
                    w = 0;
                    for (n = 0; n < s.length(); n++) {
                        int cw = font.getStringWidth(s.substring(n, n + 1));
                        if (x + w + cw > width) {
                            break;
                        }
                        w += cw;
                    }
                    // At the start of a line, one character is forced even if it is too wide, so
                    // the loop always makes progress.
                    if (n == 0 && x == 0) {
                        n = 1;
                        w = font.getStringWidth(s.substring(0, 1));
                    }
                }
                if (n > 0) {
                    piece.text = s.substring(0, n);
                    piece.x = x;
                    piece.width = w;
                    piece.line = lines.size();
                    buf.add(piece);
                    x += w;
                }
                if (n >= s.length()) {
                    break;
                }
                endLine(buf, center ? (width - x) / 2 : 0);
                buf = new ItemBuffer();
                x = 0;
                s = s.substring(n);
                // When nothing fitted after other pieces, the same piece retries on a fresh line
                // with its whole text. No copy is made, since nothing of it has been placed yet.
                if (n == 0) {
                    continue;
                }
                // Each continuation is a new PageItem with the same id, kind, label, value and
                // colour, placed on the following line.
                PageItem next = new PageItem();
                next.id = p.id;
                next.kind = p.getKind();
                next.label = p.label;
                next.value = p.value;
                next.color = p.color;
                piece = next;
            }
        }
        // Keeps the item with the same id if it is still there; otherwise the old index, at least
        // 0, capped at the last item. With no focusable items the result is -1.
        current = Math.min(indexOfId(id) >= 0 ? indexOfId(id) : Math.max(current, 0), focus.size() - 1);
        setTopLine(topLine);
    }

    private void endLine(ItemBuffer buf, int shift) {
        PageItem[] line = new PageItem[buf.count];
        for (int i = 0; i < line.length; i++) {
            line[i] = buf.items[i];
            line[i].x += shift;
        }
        lines.addElement(line);
    }
}
