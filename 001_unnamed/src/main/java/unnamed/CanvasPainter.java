/*
 * Builds form markup and wraps drawing calls. The static append methods each add one element to a
 * caller's StringBuffer, framed by control characters, with the element id written through
 * TextUtil.formatNumber(id, "0000"). Each returns the id it was given, so a form can build its
 * markup and record its ids in one statement. An instance holds a com.nttdocomo.ui.Graphics and
 * passes drawing calls to it. ImageHolder and FontHolder arguments are unwrapped to the platform
 * objects first.
 */
package unnamed;

import com.nttdocomo.net.URLEncoder;
import com.nttdocomo.ui.Graphics;

public class CanvasPainter {
    /**
     * A heading has no id. The name is framed by char 5 before it and a newline plus char 6 after
     * it.
     */
    public static void appendSection(String name, StringBuffer sb) {
        sb.append((char)5);
        sb.append(name);
        sb.append('\n');
        sb.append((char)6);
    }

    /**
     * A plain item is char 1, the formatted id, the text, then char 2. For example, appendItem(7,
     * "abc", sb) appends char 1, 7 formatted with "0000", "abc" and char 2.
     */
    public static int appendItem(int id, String str, StringBuffer sb) {
        sb.append((char)1);
        sb.append(TextUtil.formatNumber(id, "0000"));
        sb.append(str);
        sb.append((char)2);
        return id;
    }

    /**
     * Same frame as appendItem, with char 16 between the label and the value.
     */
    public static int appendItemWithValue(
        int id, String str, String val, StringBuffer sb)
    {
        sb.append((char)1);
        sb.append(TextUtil.formatNumber(id, "0000"));
        sb.append(str);
        sb.append((char)16);
        sb.append(val);
        sb.append((char)2);
        return id;
    }

    /**
     * Commands open with char 17 instead of char 1 and carry the type letter 'B'. The label comes
     * after char 16 with one space on each side.
     */
    public static int appendCommand(int id, String str, StringBuffer sb) {
        sb.append((char)17);
        sb.append(TextUtil.formatNumber(id, "0000"));
        sb.append('B');
        sb.append((char)16);
        sb.append(' ');
        sb.append(str);
        sb.append(' ');
        sb.append((char)2);
        return id;
    }

    /**
     * Text field (type 'T'): maximum length, title, input type and initial text, joined by commas,
     * before an empty char 16 part.
     */
    public static int appendTitleEntry(
        int id, String title, int maxLength, int inputType, String text,
        StringBuffer sb)
    {
        sb.append((char)17);
        sb.append(TextUtil.formatNumber(id, "0000"));
        sb.append('T');
        sb.append(Integer.toString(maxLength));
        sb.append(',');
        sb.append(title);
        sb.append(',');
        sb.append(Integer.toString(inputType));
        sb.append(',');
        // Only the initial text is URL-encoded, so a comma in it is written as %2C and cannot be
        // read as one of the comma separators.
        sb.append(URLEncoder.encode(text));
        sb.append((char)16);
        sb.append((char)2);
        return id;
    }

    /**
     * Radio entry (type 'R'): entries with the same group number form one group; the flag writes '1'
     * when selected.
     */
    public static int appendRadioEntry(
        int id, String title, int group, String val, boolean checked,
        StringBuffer sb)
    {
        sb.append((char)17);
        sb.append(TextUtil.formatNumber(id, "0000"));
        sb.append('R');
        // The group number and the value are written as given, with commas between them and the
        // selected flag.
        sb.append(Integer.toString(group));
        sb.append(',');
        sb.append(val);
        sb.append(',');
        sb.append(checked ? '1' : '0');
        sb.append((char)16);
        sb.append(new StringBuffer().append("  ").append(title).toString());
        sb.append((char)2);
        return id;
    }

    /**
     * A check entry ('C') has no group. Its value and a '1'/'0' flag come before char 16, and the
     * label, prefixed by two spaces, comes after it.
     */
    public static int appendCheckEntry(
        int id, String title, String val, boolean checked, StringBuffer sb)
    {
        sb.append((char)17);
        sb.append(TextUtil.formatNumber(id, "0000"));
        sb.append('C');
        sb.append(val);
        sb.append(',');
        sb.append(checked ? '1' : '0');
        sb.append((char)16);
        sb.append(new StringBuffer().append("  ").append(title).toString());
        sb.append((char)2);
        return id;
    }

    /**
     * Select entry (type 'S'): after the default value come value,label pairs; labels must hold at
     * least as many items as values.
     */
    public static int appendSelectEntry(int id, String title, int statement, String defaultValue, String values[], String labels[], StringBuffer sb) {
        sb.append((char)17);
        sb.append(TextUtil.formatNumber(id, "0000"));
        sb.append('S');
        sb.append(Integer.toString(statement));
        sb.append(',');
        sb.append(title);
        sb.append(',');
        sb.append(defaultValue);

        // Each pair adds ",value,label". For example, values {"a","b"}, labels {"A","B"} and
        // default "a" give "S-1,title,a,a,A,b,B" when statement is -1.
        for(int i = 0; i < values.length; i++) {
            sb.append(',');
            sb.append(values[i]);
            sb.append(',');
            sb.append(labels[i]);
        }

        sb.append((char)16);
        sb.append((char)2);
        return id;
    }

    public static int appendSelectEntryIndexed(int id, String title, int statement, String defaultValue, String labels[], StringBuffer sb) {
        // The values are the index strings "0" to "n-1". For example, labels {"x","y"} produce
        // ",0,x,1,y" after the default value.
        String values[] = new String[labels.length];

        for(int i = 0; i < values.length; i++) {
            values[i] = Integer.toString(i);
        }

        return appendSelectEntry(id, title, -1, defaultValue, values, labels, sb);
    }

    private CanvasPainter() {
    }

    /**
     * Every drawing method below works on this Graphics, so it must be non-null before any of them
     * is called.
     */
    public CanvasPainter(Graphics gra) {
        graphics = null;
        graphics = gra;
    }

    public Graphics getGraphics() {
        return graphics;
    }

    public void setColor(int i) {
        graphics.setColor(i);
    }

    public void fillRect(int i, int j, int k, int l) {
        graphics.fillRect(i, j, k, l);
    }

    public void setClip(int i, int j, int k, int l) {
        graphics.setClip(i, j, k, l);
    }

    /**
     * The ImageHolder is unwrapped with getImage() before it is drawn.
     */
    public void drawImage(ImageHolder img, int x, int y) {
        graphics.drawImage(img.getImage(), x, y);
    }

    public void clearClip() {
        graphics.clearClip();
    }

    public void drawString(String s, int i, int j) {
        graphics.drawString(s, i, j);
    }

    public void drawLine(int i, int j, int k, int l) {
        graphics.drawLine(i, j, k, l);
    }

    public void drawRect(int i, int j, int k, int l) {
        graphics.drawRect(i, j, k, l);
    }

    public void fillArc(int i, int j, int k, int l, int i1, int j1) {
        graphics.fillArc(i, j, k, l, 0, 360);
    }

    public void drawArc(int i, int j, int k, int l, int i1, int j1) {
        graphics.drawArc(i, j, k, l, 0, 360);
    }

    public void setPictoColorEnabled(boolean flag) {
        graphics.setPictoColorEnabled(flag);
    }

    /**
     * The dx argument is ignored and 0 is passed in its place.
     */
    public void copyArea(int u, int v, int _u, int _v, int dx, int dy) {
        graphics.copyArea(u, v, _u, _v, 0, dy);
    }

    public void lock() {
        graphics.lock();
    }

    public void unlock(boolean flag) {
        graphics.unlock(true);
    }

    public void setFlipMode(int mode) {
        graphics.setFlipMode(mode);
    }

    /**
     * The FontHolder is unwrapped with getFont() before it is set on the Graphics.
     */
    public void setFont(FontHolder font) {
        graphics.setFont(font.getFont());
    }

    public void drawPolyline(int sx[], int sy[], int npoints) {
        graphics.drawPolyline(sx, sy, npoints);
    }

    public void fillPolygon(int sx[], int sy[], int npoints) {
        graphics.fillPolygon(sx, sy, npoints);
    }

    public int[] getPixels(int u, int v, int _u, int _v, int pixels[], int offset) {
        return graphics.getPixels(u, v, _u, _v, null, 0);
    }

    public void setPixels(int u, int v, int _u, int _v, int pixels[], int offset) {
        graphics.setPixels(u, v, _u, _v, pixels, 0);
    }

    /**
     * The field is public, so callers can read it or replace it directly, as getGraphics does.
     */
    public Graphics graphics;
}
