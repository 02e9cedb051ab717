package unnamed;

import com.docomostar.net.URLDecoder;

import java.util.Vector;

/**
 * The layout of a screen's content (form markup, see Painter) into rows of cells, with the scroll
 * offset in pixels, the focused item (link index) and the touch state.
 */
public final class InputHandler {
  static final int MARGIN = 4;
  final FontHolder font = FontHolder.ofId(com.docomostar.ui.Font.TYPE_DEFAULT);
  private final Display owner;
  private final Vector rows = new Vector();
  private final Vector rowRecords = new Vector();
  private final Vector records = new Vector();
  private String[] links;
  private int offset;
  private int linkIndex = -1;
  int touchX = -1, touchY = -1, touchOffset;
  // the touch point where the last paint left off, which a drag in the compact view is measured from
  int dragX, dragY;
  long touchTime;

  private Vector cells = new Vector();
  private StringBuffer rec = new StringBuffer();
  private int x, width;
  private boolean centre;

  InputHandler(Display owner) {
    this.owner = owner;
  }

  int lineHeight() {
    return font.getHeight() + 2;
  }

  public int getCurrent() {
    return offset / lineHeight();
  }

  public void setCurrent(int row) {
    offset = 0;
    scrollRight(row * lineHeight());
  }

  public int getRow() {
    return getCurrent();
  }

  public void setRow(int row) {
    setCurrent(row);
  }

  public int getMin() {
    return 0;
  }

  public int getMax() {
    return Math.max(0, rows.size() * lineHeight() - Display.height()) / lineHeight();
  }

  public int getOffset() {
    return offset;
  }

  void setOffset(int o) {
    offset = Math.max(0, Math.min(o, rows.size() * lineHeight() - Display.height()));
  }

  public void scrollLeft(int dots) {
    setOffset(offset - dots);
  }

  public void scrollRight(int dots) {
    setOffset(offset + dots);
  }

  public int getLinkIndex() {
    return linkIndex;
  }

  public void setLinkIndex(int index) {
    linkIndex = index;
  }

  public String[] getLinks() {
    return links;
  }

  public Vector getRows() {
    return rows;
  }

  int recordOf(int row) {
    return row < rowRecords.size() ? ((Integer)rowRecords.elementAt(row)).intValue() : -1;
  }

  int rowOfRecord(int record) {
    for(int r = 0; r < rowRecords.size(); r++)
      if(recordOf(r) >= record)
        return r;
    return -1;
  }

  int rowOf(int index) {
    for(int r = 0; r < rows.size(); r++) {
      ListItem[] row = (ListItem[])rows.elementAt(r);
      for(int i = 0; i < row.length; i++)
        if(row[i].getIndex() == index)
          return r;
    }
    return -1;
  }

  /**
   * The text lines of the record that holds the row.
   */
  public Vector getTexts(int row) {
    Vector v = new Vector();
    int r = recordOf(row);
    if(r >= 0) {
      String[] s = split((String)records.elementAt(r), '\n');
      for(int i = 0; i < s.length; i++)
        v.addElement(s[i]);
    }
    return v;
  }

  public void reset() {
    touchX = -1;
    touchY = -1;
  }

  void touch(int x, int y) {
    touchX = x;
    touchY = y;
    dragX = x;
    dragY = y;
    touchOffset = offset;
    touchTime = System.currentTimeMillis();
  }

  public void relayout() {
    layout(false);
  }

  /**
   * Lays the owner's text out again; fresh rebuilds the form items from it, else they keep their
   * values.
   */
  void layout(boolean fresh) {
    Canvas c = (Canvas)owner;
    Form form = c.getForm();
    rows.removeAllElements();
    rowRecords.removeAllElements();
    records.removeAllElements();
    if(fresh)
      form.items.removeAllElements();
    Vector ls = new Vector();
    String t = c.text;
    width = Display.width() - 2 * MARGIN;
    x = 0;
    centre = false;
    rec.setLength(0);
    int n = t == null ? 0 : t.length();
    int i = 0, rank = 0;
    while(i < n) {
      char ch = t.charAt(i);
      if(ch == '\n' || ch == '\u001e') {
        newRow();
        rank = 0;
        rec.append('\n');
        if(ch == '\u001e')
          endRecord();
        i++;
      } else if(ch == '\u0005') {
        rank = 5;
        i++;
      } else if(ch == '\u0013') {
        centre = x == 0;
        i++;
      } else if((ch == '\u0001' || ch == '\u0011') && i + 5 <= n) {
        int end = t.indexOf('\u0002', i);
        if(end < 0)
          end = n;
        int k = ls.size();
        FormItem it = fresh ? item(ch, Integer.parseInt(t.substring(i + 1, i + 5)), t.substring(i + 5, end)) : form.at(k);
        if(fresh)
          form.items.addElement(it);
        ls.addElement(it.type == 'I' && it.value != null ? it.value : it.label);
        if(it.type == 'I')
          put(it.label, k, it.id, 1);
        else
          putControl(it, k);
        rec.append(it.label);
        i = end + 1;
      } else if(ch < ' ') {
        i++;
      } else {
        int j = i;
        while(j < n && t.charAt(j) >= ' ')
          j++;
        put(t.substring(i, j), -1, -1, rank);
        rec.append(t.substring(i, j));
        i = j;
      }
    }
    if(cells.size() > 0)
      newRow();
    endRecord();
    links = new String[ls.size()];
    ls.copyInto(links);
    if(links.length == 0)
      links = null;
    setOffset(offset);
  }

  private static FormItem item(char ch, int id, String body) {
    int sep = body.indexOf('\u0010');
    String head = sep < 0 ? body : body.substring(0, sep);
    String label = sep < 0 ? null : body.substring(sep + 1);
    FormItem it;
    if(ch == '\u0001') {
      it = new FormItem();
      it.type = 'I';
      it.label = head;
      it.value = label;
    } else {
      char type = head.charAt(0);
      String[] p = split(head.substring(1), ',');
      String initial = null;
      if(type == 'S') {
        SegmentInfo s = new SegmentInfo();
        int m = (p.length - 3) / 2;
        s.labels = new String[m];
        s.urls = new String[m];
        for(int j = 0; j < m; j++) {
          s.urls[j] = p[3 + 2 * j];
          s.labels[j] = p[4 + 2 * j];
        }
        it = s;
        label = p[1];
        initial = p[2];
      } else {
        it = new FormItem();
        if(type == 'T') {
          it.name = p[1];
          it.inputMode = Integer.parseInt(p[2]);
          initial = URLDecoder.decode(p[3]);
        } else if(type == 'R') {
          it.group = Integer.parseInt(p[0]);
          it.value = p[1];
          it.checked = "1".equals(p[2]);
        } else if(type == 'C') {
          it.value = p[0];
          it.checked = "1".equals(p[1]);
        }
      }
      it.type = type;
      it.label = label;
      it.initialValue = initial;
      Canvas.select(it, initial);
    }
    it.id = id;
    return it;
  }

  private void put(String s, int index, int id, int rank) {
    int start = x, from = 0;
    for(int j = 0; j < s.length(); j++) {
      int cw = font.getStringWidth(s.substring(j, j + 1));
      if(x + cw > width && x > 0) {
        cell(s.substring(from, j), start, index, id, rank);
        newRow();
        start = 0;
        from = j;
      }
      x += cw;
    }
    cell(s.substring(from), start, index, id, rank);
  }

  private void putControl(FormItem it, int index) {
    int w;
    if(it.type == 'T') {
      if(width - x < width / 3)
        newRow();
      w = width - x;
    } else {
      w = font.getStringWidth(Canvas.controlText(it)) + 8;
      if(it instanceof SegmentInfo) {
        String[] l = ((SegmentInfo)it).labels;
        for(int j = 0; j < l.length; j++)
          w = Math.max(w, font.getStringWidth("<" + l[j] + ">") + 8);
      }
      if(x + w > width && x > 0)
        newRow();
    }
    int start = x;
    x += w;
    cell(it.label, start, index, it.id, 0);
  }

  private void cell(String s, int start, int index, int id, int rank) {
    ListItem li = new ListItem();
    li.setText(s);
    li.setIndex(index);
    li.setLevel(start);
    li.setCount(x - start);
    li.setRank(rank);
    li.pageIndex = id;
    cells.addElement(li);
  }

  private void newRow() {
    ListItem[] r;
    if(cells.size() == 0) {
      r = new ListItem[] {new NoneItem()};
    } else {
      r = new ListItem[cells.size()];
      cells.copyInto(r);
      if(centre)
        for(int j = 0; j < r.length; j++)
          r[j].setLevel(r[j].getLevel() + (width - x) / 2);
    }
    rows.addElement(r);
    rowRecords.addElement(new Integer(records.size()));
    cells.removeAllElements();
    x = 0;
    centre = false;
  }

  private void endRecord() {
    records.addElement(rec.toString());
    rec.setLength(0);
  }

  static String[] split(String s, char c) {
    Vector v = new Vector();
    int from = 0;
    for(int i; (i = s.indexOf(c, from)) >= 0; from = i + 1)
      v.addElement(s.substring(from, i));
    v.addElement(s.substring(from));
    String[] a = new String[v.size()];
    v.copyInto(a);
    return a;
  }
}
