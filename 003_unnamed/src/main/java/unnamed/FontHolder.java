/*
 * Wraps a runtime Font for text measurement. Widths come from the glyph bounding box, and ofId
 * builds a holder from a font type constant.
 */
package unnamed;

import com.docomostar.ui.Font;

public class FontHolder {
  Font font;

  public FontHolder(Font f) {
    font = f;
  }

  public Font getFont() {
    return font;
  }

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
    return new FontHolder(Font.getFont(type));
  }
}
