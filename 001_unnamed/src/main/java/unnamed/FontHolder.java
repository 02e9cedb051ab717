/*
 * Wraps a platform Font and passes width, height and descent queries to it. The static factories
 * look the font up by type, and one of them also takes a size.
 */
package unnamed;

import com.nttdocomo.ui.Font;

public class FontHolder {

    Font font;

    private FontHolder() {
    }

    public Font getFont() {
        return font;
    }

    public FontHolder(Font f) {
        font = null;
        font = f;
    }

    /**
     * Each query calls the wrapped font directly, so a null font throws NullPointerException.
     */
    public int getStringWidth(String s) {
        return font.getBBoxWidth(s);
    }

    public int getHeight() {
        return font.getHeight();
    }

    public int getDescent() {
        return font.getDescent();
    }

    public static FontHolder ofId(int type) {
        Font f = Font.getFont(type);
        FontHolder fholder = new FontHolder(f);
        fholder.font = f;
        return fholder;
    }

    public static FontHolder ofIdAndSize(int type, int size) {
        Font f = Font.getFont(type, size);
        FontHolder fholder = new FontHolder(f);
        fholder.font = f;
        return fholder;
    }
}
