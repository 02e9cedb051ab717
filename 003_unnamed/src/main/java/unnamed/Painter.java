package unnamed;

import com.docomostar.net.URLEncoder;
import com.docomostar.ui.Graphics;

public class Painter {
  public Graphics g = null;

  private Painter() {}

  public static void appendBlock(String title, StringBuffer form) {
    form.append('\u0005');
    form.append(title);
    form.append('\n');
    form.append('\u0006');
  }

  public static int appendHeader(int id, String label, StringBuffer buf) {
    buf.append('\u0001');
    buf.append(PaddedNumbers.format(id, "0000"));
    buf.append(label);
    buf.append('\u0002');
    return id;
  }

  public static int appendLabeledField(int id, String label, String value, StringBuffer buf) {
    buf.append('\u0001');
    buf.append(PaddedNumbers.format(id, "0000"));
    buf.append(label);
    buf.append('\u0010');
    buf.append(value);
    buf.append('\u0002');
    return id;
  }

  public static int appendButton(int id, String label, StringBuffer buf) {
    buf.append('\u0011');
    buf.append(PaddedNumbers.format(id, "0000"));
    buf.append('B');
    buf.append('\u0010');
    buf.append(' ');
    buf.append(label);
    buf.append(' ');
    buf.append('\u0002');
    return id;
  }

  public static int appendTextItem(int id, String name, int height, int mode, String value, StringBuffer buf) {
    buf.append('\u0011');
    buf.append(PaddedNumbers.format(id, "0000"));
    buf.append('T');
    buf.append(Integer.toString(height));
    buf.append(',');
    buf.append(name);
    buf.append(',');
    buf.append(Integer.toString(mode));
    buf.append(',');
    buf.append(URLEncoder.encode(value));
    buf.append('\u0010');
    buf.append('\u0002');
    return id;
  }

  public static int appendCheckItem(int id, String label, int group, String value, boolean chk, StringBuffer buf) {
    buf.append('\u0011');
    buf.append(PaddedNumbers.format(id, "0000"));
    buf.append('R');
    buf.append(Integer.toString(group));
    buf.append(',');
    buf.append(value);
    buf.append(',');
    buf.append(!chk ? '0' : '1');
    buf.append('\u0010');
    buf.append("  ".concat(String.valueOf(label)));
    buf.append('\u0002');
    return id;
  }

  public static int appendCheckbox(int id, String label, String value, boolean chk, StringBuffer buf) {
    buf.append('\u0011');
    buf.append(PaddedNumbers.format(id, "0000"));
    buf.append('C');
    buf.append(value);
    buf.append(',');
    buf.append(!chk ? '0' : '1');
    buf.append('\u0010');
    buf.append("  ".concat(String.valueOf(label)));
    buf.append('\u0002');
    return id;
  }

  public static int appendSelectItem(int id, String label, int num, String selected, String[] values, String[] labels, StringBuffer buf) {
    buf.append('\u0011');
    buf.append(PaddedNumbers.format(id, "0000"));
    buf.append('S');
    buf.append(Integer.toString(num));
    buf.append(',');
    buf.append(label);
    buf.append(',');
    buf.append(selected);
    for(int i = 0; i < values.length; i++) {
      buf.append(',');
      buf.append(values[i]);
      buf.append(',');
      buf.append(labels[i]);
    }
    buf.append('\u0010');
    buf.append('\u0002');
    return id;
  }

  public static int appendSelectItemSimple(int id, String label, int width, String selected, String[] items, StringBuffer buf) {
    // the values are the item indexes
    String ids[] = new String[items.length];
    for(int i = 0; i < ids.length; i++)
      ids[i] = Integer.toString(i);

    return appendSelectItem(id, label, width, selected, ids, items, buf);
  }

  public Painter(Graphics g) {
    this.g = g;
  }

  public Graphics getGraphics() {
    return g;
  }

  public void setColor(int c) {
    g.setColor(c);
  }

  public void fillRect(int x, int y, int width, int height) {
    g.fillRect(x, y, width, height);
  }

  public void setClip(int x, int y, int width, int height) {
    g.setClip(x, y, width, height);
  }

  public void drawImage(ImageHolder iholder, int x, int y) {
    g.drawImage(iholder.getImage(), x, y);
  }

  public void clearClip() {
    g.clearClip();
  }

  public void drawString(String str, int x, int y) {
    g.drawString(str, x, y);
  }

  public void drawLine(int sx, int sy, int ex, int ey) {
    g.drawLine(sx, sy, ex, ey);
  }

  public void drawRect(int x, int y, int w, int h) {
    g.drawRect(x, y, w, h);
  }

  public void fillArc(int x, int y, int w, int h, int sa, int aa) {
    g.fillArc(x, y, w, h, sa, aa);
  }

  public void drawArc(int x, int y, int w, int h, int sa, int aa) {
    g.drawArc(x, y, w, h, sa, aa);
  }

  public void setPictoColorEnabled(boolean enabled) {
    g.setPictoColorEnabled(enabled);
  }

  public void copyArea(int src_x, int src_y, int w, int h, int dest_x, int dest_y) {
    g.copyArea(src_x, src_y, w, h, dest_x, dest_y);
  }

  public void lock() {
    g.lock();
  }

  public void unlock(boolean argb) {
    g.unlock(true);
  }

  public void setFlipMode(int flipMode) {
    g.setFlipMode(flipMode);
  }

  public void setFont(FontHolder fholder) {
    g.setFont(fholder.getFont());
  }

  public void drawPolyline(int xPoints[], int yPoints[], int psnPoints) {
    g.drawPolyline(xPoints, yPoints, psnPoints);
  }

  public void fillPolygon(int xPoints[], int yPoints[], int psnPoints) {
    g.fillPolygon(xPoints, yPoints, psnPoints);
  }

  public int[] getPixels(int x, int y, int width, int height, int pixelsBuf[], int offset) {
    return g.getPixels(x, y, width, height, pixelsBuf, offset);
  }

  public void setPixels(int x, int y, int width, int height, int pixelsBuf[], int offset) {
    g.setPixels(x, y, width, height, pixelsBuf, offset);
  }
}
