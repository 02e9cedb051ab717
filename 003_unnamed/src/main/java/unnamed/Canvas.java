package unnamed;

import com.docomostar.net.URLEncoder;
import com.docomostar.opt.ui.TouchDevice;
import com.docomostar.system.ImageStore;
import com.docomostar.system.MovieStore;
import com.docomostar.ui.Graphics;
import com.docomostar.ui.MediaListener;
import com.docomostar.ui.MediaManager;
import com.docomostar.ui.MediaMovie;
import com.docomostar.ui.TextBox;
import com.docomostar.ui.VisualPresenter;

import java.io.ByteArrayOutputStream;
import java.util.Vector;

import w2ch.app.W2Ch;

/**
 * A screen of the app: its content in the form markup (see Painter), laid out by the InputHandler,
 * the form items, key and touch handling, notices, and the network and media calls of the pages.
 */
public abstract class Canvas extends Display implements PointerTarget {
  // foreground, link, background, block background, popup, name, focus background, focus text
  private static final int[] colors = {0x000000, 0x0033cc, 0xffffff, 0xe8e8f0, 0xffffe0, 0x007000, 0x3366cc, 0xffffff};
  private final Canvas parent;
  String text;
  private final Form form = new Form(this);
  private final ScrollState scrollState = new ScrollState();
  private Object[][] images;
  private String[] message;
  private boolean ready = true;
  private boolean offline;
  /**
   * -1 means this screen has no background of its own, so draw uses color 2.
   */
  private int background = -1;
  // media information of a movie page
  public int status, movieType, width, height, bitRate, duration, fileSize;
  public String movieUrl, codec;

  /**
   * page is true for a text page with menu and links, false for a form; both take the same
   * markup.
   */
  public Canvas(Canvas parent, boolean page) {
    this.parent = parent;
  }

  public Canvas getParentCanvas() {
    return parent;
  }

  /**
   * getParentCanvas, getPrevious, getPreviousScreen and getOwner all return the same parent, which
   * is null for the first screen.
   */
  public Canvas getPrevious() {
    return parent;
  }

  public Canvas getPreviousScreen() {
    return parent;
  }

  public Canvas getOwner() {
    return parent;
  }

  public W2Ch getApp() {
    return W2Ch.getInstance();
  }

  public W2Ch getManager() {
    return W2Ch.getInstance();
  }

  public String getTitle() {
    return null;
  }

  public void show() {
    W2Ch.show(this);
  }

  /**
   * shutdown runs before the parent is shown, and the parent reloads after that. A screen without
   * a parent only shuts down.
   */
  public void closeScreen() {
    shutdown();
    if(parent != null) {
      W2Ch.show(parent);
      parent.reload(false);
    }
  }

  protected void shutdown() {
  }

  protected void cleanup() {
    images = null;
    setText(null);
  }

  protected void saveState() {
  }

  public void reload(boolean all) {
    refresh();
  }

  // content

  public void init() {
    setText(null);
  }

  public void initForm() {
    init();
  }

  public void setContent(String s) {
    setText(s);
  }

  /**
   * Lays out s as the new content; null clears it. The scroll row and focus stay.
   */
  public void setText(String s) {
    text = s;
    inputHandler.layout(true);
  }

  public void layout() {
    inputHandler.relayout();
  }

  public Form getForm() {
    return form;
  }

  public InputHandler getLayout() {
    return inputHandler;
  }

  public ScrollState getScrollState() {
    return scrollState;
  }

  public String[] getPageTexts() {
    return text == null ? new String[1] : InputHandler.split(text, '\u001e');
  }

  public ImageHolder createImage(byte[] data) {
    return new ImageHolder(data);
  }

  /**
   * Shows rows of ImageHolder cells instead of the text, from the top left.
   */
  public void setImages(Object[][] rows) {
    // A row is as wide as its cells put together and as tall as its tallest cell, and null cells
    // take no room. For example, 100x50 and 80x60 cells make a 180x60 row.
    int w = 0, h = 0;
    for(int r = 0; r < rows.length; r++) {
      int rw = 0, rh = 0;
      for(int c = 0; c < rows[r].length; c++) {
        ImageHolder im = (ImageHolder)rows[r][c];
        if(im != null) {
          rw += im.getWidth();
          rh = Math.max(rh, im.getHeight());
        }
      }
      w = Math.max(w, rw);
      h += rh;
    }
    images = rows;
    scrollState.contentWidth = w;
    scrollState.contentHeight = h;
    scrollState.scrollX = 0;
    scrollState.scrollY = 0;
  }

  public void clearScreenCache() {
    images = null;
    scrollState.contentWidth = 0;
    scrollState.contentHeight = 0;
  }

  public void setBackground(int color) {
    background = color;
  }

  /**
   * colors is static, so applyColor changes every screen at once. i ranges from 0 to 7, as listed
   * above the array.
   */
  public static int getColor(int i) {
    int c = colors[i];
    // The entries are 0xRRGGBB; for example, 0x0033cc becomes 0, 51 and 204.
    return Graphics.getColorOfRGB(c >> 16 & 255, c >> 8 & 255, c & 255);
  }

  /**
   * cookie is "color<i>=<r>,<g>,<b>".
   */
  public void applyColor(String cookie) {
    // "color3=232,232,240" sets entry 3 to 0xe8e8f0, and every page reloads. An index outside 0 to
    // 7 or a part that is not a number throws, and the array is left unchanged.
    int eq = cookie.indexOf('=');
    String[] v = InputHandler.split(cookie.substring(eq + 1), ',');
    colors[Integer.parseInt(cookie.substring(5, eq))] = Integer.parseInt(v[0].trim()) << 16 | Integer.parseInt(v[1].trim()) << 8 | Integer.parseInt(v[2].trim());
    BasePage.reloadAll();
  }

  public void setOffline(boolean offline) {
    this.offline = offline;
  }

  public boolean isOffline() {
    return offline;
  }

  // drawing

  public void updateScreen() {
    refresh();
  }

  public void redraw() {
    refresh();
  }

  public void refreshItems() {
    refresh();
  }

  public void paint(Graphics g) {
    // A screen that is not current does not paint.
    if(DisplayManager.getCurrent() != this)
      return;
    // Drawing holds the lock on the platform Display class, so it never overlaps other code that
    // holds the same lock.
    synchronized(com.docomostar.ui.Display.class) {
      draw(new Painter(g));
    }
    // This runs after the lock is released and records where the touch is now.
    onPaintEnd();
  }

  private void draw(Painter p) {
    InputHandler ih = inputHandler;
    int w = getWidth(), h = getHeight(), lh = ih.lineHeight();
    p.lock();
    p.setFlipMode(getFlipMode());
    p.setFont(ih.font);
    p.setColor(background >= 0 ? background : getColor(2));
    p.fillRect(0, 0, w, h);
    if(images != null) {
      // Images take the place of the text and scroll on both axes.
      int y = -scrollState.scrollY;
      for(int r = 0; r < images.length; r++) {
        int x = -scrollState.scrollX, rh = 0;
        for(int c = 0; c < images[r].length; c++) {
          ImageHolder im = (ImageHolder)images[r][c];
          if(im != null) {
            p.drawImage(im, x, y);
            x += im.getWidth();
            rh = Math.max(rh, im.getHeight());
          }
        }
        y += rh;
      }
    } else {
      Vector rows = ih.getRows();
      int off = ih.getOffset();
      // Drawing starts at the first row that is even partly visible. With offset 45 and lh 20, row
      // 2 is drawn at y = -5.
      for(int r = off / lh, y = r * lh - off; r < rows.size() && y < h; r++, y += lh) {
        ListItem[] row = (ListItem[])rows.elementAt(r);
        // A row whose first cell has rank 5 gets a full-width block background.
        if(row[0].getRank() == 5) {
          p.setColor(getColor(3));
          p.fillRect(0, y, w, lh);
        }
        // Only cells of kind 0 are drawn.
        for(int c = 0; c < row.length; c++)
          if(row[c].getKind() == 0)
            drawCell(p, row[c], y, lh);
      }
    }
    // The busy box sits at the top and the message is centred. Both are drawn last so they stay
    // above the content.
    if(!ready)
      box(p, new String[] {"通信中..."}, 0);
    if(message != null)
      box(p, message, -1);
    p.unlock(true);
  }

  private void drawCell(Painter p, ListItem li, int y, int lh) {
    FormItem it = form.at(li.getIndex());
    boolean focus = it != null && li.getIndex() == inputHandler.getLinkIndex();
    // level is the cell's x offset past the margin, and count is its width in pixels.
    int x = InputHandler.MARGIN + li.getLevel(), w = li.getCount();
    // This is the baseline that puts the descent on the last pixel row of the line.
    int base = y + lh - 1 - inputHandler.font.getDescent();
    if(focus) {
      p.setColor(getColor(6));
      p.fillRect(x, y, w, lh);
    }
    // Disabled items are always grey. Otherwise a focused item uses color 7, and any other cell
    // uses its rank as the color index.
    p.setColor(it != null && it.disabled ? Graphics.getColorOfRGB(160, 160, 160) : getColor(focus ? 7 : li.getRank()));
    if(it == null || it.type == 'I') {
      p.drawString(li.getText(), x, base);
    } else {
      // Only R and C controls are drawn without a frame.
      if(it.type != 'R' && it.type != 'C')
        p.drawRect(x, y + 1, w - 3, lh - 3);
      // The clip keeps long values inside the frame.
      p.setClip(x, y, w - 3, lh);
      p.drawString(controlText(it), x + 4, base);
      p.clearClip();
    }
  }

  static String controlText(FormItem it) {
    switch(it.type) {
      case 'T':
        return it.value == null ? "" : it.value;
      case 'R':
        return (it.checked ? "●" : "○") + it.label;
      case 'C':
        return (it.checked ? "■" : "□") + it.label;
      case 'S':
        SegmentInfo s = (SegmentInfo)it;
        // An index past the labels shows as "<>".
        return "<" + (s.index < s.labels.length ? s.labels[s.index] : "") + ">";
      default:
        return it.label;
    }
  }

  /**
   * A popup with the lines wrapped to the screen: at y, or centred when y is negative.
   */
  private void box(Painter p, String[] lines, int y) {
    FontHolder f = inputHandler.font;
    int lh = inputHandler.lineHeight(), w = getWidth() - 40;
    Vector v = new Vector();
    for(int i = 0; i < lines.length; i++) {
      String s = lines[i] == null ? "" : lines[i];
      int from = 0;
      // A line breaks before the character that would make it wider than w - 8. The j == length
      // test comes first, so substring never runs past the end.
      for(int j = 1; j <= s.length(); j++)
        if(j == s.length() || f.getStringWidth(s.substring(from, j + 1)) > w - 8) {
          v.addElement(s.substring(from, j));
          from = j;
        }
      // An empty line still takes up one row.
      if(s.length() == 0)
        v.addElement(s);
    }
    int h = v.size() * lh + 8;
    // The box is centred, but it is held at 0 when it is taller than the screen. For example, 2
    // lines at lh 16 give h = 40.
    if(y < 0)
      y = Math.max(0, (getHeight() - h) / 2);
    p.setColor(getColor(4));
    p.fillRect(20, y, w, h);
    p.setColor(getColor(0));
    p.drawRect(20, y, w, h);
    for(int i = 0; i < v.size(); i++)
      p.drawString((String)v.elementAt(i), 24, y + 4 + (i + 1) * lh - 1 - f.getDescent());
  }

  protected void onPaintEnd() {
    inputHandler.dragX = TouchDevice.getX();
    inputHandler.dragY = TouchDevice.getY();
  }

  public int[] toPageCoordinates(int x, int y) {
    return new int[] {x, y};
  }

  // form

  public void focus(int id) {
    InputHandler ih = inputHandler;
    for(int k = 0; k < form.items.size(); k++)
      if(form.at(k).id == id) {
        ih.setLinkIndex(k);
        // Scrolling is kept to a minimum: an item above the top becomes the top row, and an item
        // below the screen becomes the last whole row.
        int r = ih.rowOf(k), top = ih.getRow(), rows = getHeight() / ih.lineHeight();
        if(r >= 0 && r < top)
          ih.setRow(r);
        else if(r >= top + rows)
          ih.setRow(r - rows + 1);
        return;
      }
  }

  public void focusItem(int id) {
    focus(id);
  }

  /**
   * The text of a T item, the value of an S item or of a checked R or C item, the label of a
   * button, or null.
   */
  public String getValue(int id) {
    FormItem it = form.getItem(id);
    if(it == null)
      return null;
    if(it.type == 'R' || it.type == 'C')
      return it.checked ? it.value : null;
    if(it.type == 'B')
      return it.label;
    return it.value != null || it.type != 'I' ? it.value : it.label;
  }

  public String getItemText(int id) {
    return getValue(id);
  }

  public void setValue(int id, String value) {
    FormItem it = form.getItem(id);
    if(it != null)
      select(it, value);
  }

  /**
   * T items take the text; S items select the option of that value, or the first.
   */
  static void select(FormItem it, String v) {
    if(it instanceof SegmentInfo) {
      SegmentInfo s = (SegmentInfo)it;
      s.index = 0;
      // A value that matches no option selects option 0, and a value that appears twice selects
      // the later match. With no options, the value becomes null.
      for(int j = 0; j < s.urls.length; j++)
        if(s.urls[j].equals(v))
          s.index = j;
      s.value = s.urls.length > 0 ? s.urls[s.index] : null;
    } else if(it.type == 'T') {
      it.value = v;
    }
  }

  public String getChoice(int group) {
    for(int k = 0; k < form.items.size(); k++) {
      FormItem it = form.at(k);
      if(it.type == 'R' && it.group == group && it.checked)
        return it.value;
    }
    return null;
  }

  public boolean isDisabled(int id) {
    FormItem it = form.getItem(id);
    return it != null && it.disabled;
  }

  public void setDisabled(int id, boolean disabled) {
    FormItem it = form.getItem(id);
    if(it != null)
      it.disabled = disabled;
  }

  public void setAllDisabled(boolean disabled) {
    for(int k = 0; k < form.items.size(); k++)
      form.at(k).disabled = disabled;
  }

  protected void onCommand(int id, String label) {
    onButton(id, label);
  }

  protected void onButton(int id, String label) {
  }

  protected void onItemChanged(int id, String value) {
  }

  protected void onReset() {
  }

  // input

  protected void handleKey(int key, int type) {
    // While a message is shown, a key press only hides it.
    if(type == 0 && message != null) {
      hideMessage();
      return;
    }
    // Keys 17 and 19 move, 16 and 18 page or cycle a select, 20 selects, and 21 and 22 are the
    // soft keys.
    if(type == 0 && key == 17) {
      scrollUp(false);
    } else if(type == 0 && key == 19) {
      scrollDown(false);
    } else if(type == 0 && key == 16) {
      scrollLeft();
    } else if(type == 0 && key == 18) {
      scrollRight(false);
    } else if(!onKeyCompact(type, key)) {
      if(type == 0 && key == 20)
        onSelect();
      else
        onKeyPressed(type, key);
    }
  }

  /**
   * onKeyCompact and onKeyPressed take type first, the reverse of handleKey. Returning true here
   * skips both select and the soft keys.
   */
  protected boolean onKeyCompact(int type, int key) {
    return false;
  }

  protected void onKeyPressed(int type, int key) {
    if(type == 0 && key == 21)
      onSoftKey1();
    if(type == 0 && key == 22)
      onSoftKey2();
  }

  /**
   * Activates the focused item: text input for T, the next option of S, checks R and C, and
   * onCommand for items and buttons.
   */
  protected void onSelect() {
    FormItem it = form.at(inputHandler.getLinkIndex());
    if(it == null || it.disabled)
      return;
    if(it.type == 'T') {
      showTextInput(it.value, it.inputMode);
    } else if(it.type == 'S') {
      cycle(it, 1);
    } else if(it.type == 'R' || it.type == 'C') {
      // A radio item clears its whole group before checking itself, so it can never be unchecked
      // here. A C item toggles.
      for(int k = 0; it.type == 'R' && k < form.items.size(); k++)
        if(form.at(k).type == 'R' && form.at(k).group == it.group)
          form.at(k).checked = false;
      it.checked = it.type == 'R' || !it.checked;
      onItemChanged(it.id, it.value);
    } else {
      onCommand(it.id, it.label);
    }
    refresh();
  }

  private void cycle(FormItem it, int d) {
    SegmentInfo s = (SegmentInfo)it;
    if(s.urls.length > 0) {
      // Adding the length keeps the index non-negative. With 3 options at index 0 and d = -1, (0 -
      // 1 + 3) % 3 gives 2.
      select(s, s.urls[(s.index + d + s.urls.length) % s.urls.length]);
      onItemChanged(s.id, s.value);
    }
  }

  private FormItem focusedSelect() {
    FormItem it = form.at(inputHandler.getLinkIndex());
    return it instanceof SegmentInfo && !it.disabled ? it : null;
  }

  /**
   * Moves the focus to the next item on screen in direction dir, or scrolls one row.
   */
  private void move(int dir) {
    InputHandler ih = inputHandler;
    int lh = ih.lineHeight();
    // top is the first row that is wholly visible and bottom is the last. With offset 45, lh 20
    // and height 100, that gives rows 3 to 6.
    int top = (ih.getOffset() + lh - 1) / lh, bottom = (ih.getOffset() + getHeight()) / lh - 1;
    for(int k = ih.getLinkIndex() + dir; k >= 0 && k < form.items.size(); k += dir) {
      int r = ih.rowOf(k);
      // Disabled items, items not laid out and items behind the visible range are passed over. The
      // first item beyond the range ends the search.
      if(form.at(k).disabled || r < 0 || (dir > 0 ? r < top : r > bottom))
        continue;
      if(r >= top && r <= bottom) {
        ih.setLinkIndex(k);
        refresh();
        return;
      }
      break;
    }
    // When no item is on screen in that direction, the content scrolls one row.
    ih.setRow(ih.getRow() + dir);
    refresh();
  }

  protected void scrollUp(boolean asTouch) {
    move(-1);
  }

  protected void scrollDown(boolean asTouch) {
    move(1);
  }

  /**
   * The previous option of a focused select, else one page up.
   */
  protected void scrollLeft() {
    FormItem it = focusedSelect();
    if(it != null)
      cycle(it, -1);
    else
      inputHandler.scrollLeft(getHeight() - inputHandler.lineHeight());
    refresh();
  }

  protected void scrollRight(boolean asTouch) {
    FormItem it = focusedSelect();
    if(it != null)
      cycle(it, 1);
    else
      inputHandler.scrollRight(getHeight() - inputHandler.lineHeight());
    refresh();
  }

  public void scrollToTop() {
    inputHandler.setRow(0);
    refresh();
  }

  public void scrollToBottom() {
    inputHandler.setRow(inputHandler.getRows().size());
    refresh();
  }

  /**
   * The content follows the finger from the touch-down point.
   */
  protected void onDrag(int x, int y) {
    // Moving the finger 30 px down takes 30 off the offset measured at touch-down.
    inputHandler.setOffset(inputHandler.touchOffset - (TouchDevice.getY() - inputHandler.touchY));
    refresh();
  }

  void onTap(int x, int y) {
    if(message != null) {
      hideMessage();
      return;
    }
    // Taps do nothing while images are shown.
    if(images != null)
      return;
    InputHandler ih = inputHandler;
    int r = (ih.getOffset() + y) / ih.lineHeight();
    if(r >= ih.getRows().size())
      return;
    ListItem[] row = (ListItem[])ih.getRows().elementAt(r);
    for(int c = 0; c < row.length; c++) {
      int cx = InputHandler.MARGIN + row[c].getLevel();
      // Only cells with an item index can be tapped.
      if(row[c].getIndex() >= 0 && x >= cx && x < cx + row[c].getCount()) {
        ih.setLinkIndex(row[c].getIndex());
        onSelect();
        return;
      }
    }
  }

  protected void onTilt(double x, double y) {
    startScroll(false, y);
  }

  protected void onSoftKey1() {
    closeScreen();
  }

  /**
   * Shows the keys of the menu that have an action, and the back key's help.
   */
  protected void onSoftKey2() {
    String[] m = getMenuLabels();
    if(m == null)
      return;
    Vector v = new Vector();
    for(int i = 0; i < m.length; i++)
      if(m[i].length() > 2)
        v.addElement(m[i]);
    if(getBackLabel() != null)
      v.addElement(getBackLabel());
    String[] s = new String[v.size()];
    v.copyInto(s);
    showMessage(s);
  }

  protected String[] getMenuLabels() {
    return null;
  }

  protected String getBackLabel() {
    return null;
  }

  public void updateSoftLabels() {
    setSoftLabel(SOFT_KEY_1, parent == null ? "終了" : "戻る");
    setSoftLabel(SOFT_KEY_2, getMenuLabels() == null ? "" : "ﾍﾙﾌﾟ");
  }

  /**
   * mode 0, 1 or 2: numbers, alphabet or kana.
   */
  public void showTextInput(String s, int mode) {
    imeOn(s == null ? "" : s, TextBox.DISPLAY_ANY, mode);
  }

  public void processIMEEvent(int type, String s) {
    FormItem it = form.at(inputHandler.getLinkIndex());
    // The committed text goes to whichever T item is focused at commit time.
    if(type == IME_COMMITTED && it != null && it.type == 'T') {
      it.value = s;
      refresh();
    }
  }

  /**
   * Takes s and the direction into the search history, then searches the rows after (down) or
   * before the current one for s, ignoring case.
   */
  public void findText(String s, boolean down, boolean extract) {
    getApp().setSearchText(s);
    getApp().setSearchForward(down);
    InputHandler ih = inputHandler;
    String key = s.toLowerCase();
    Vector rows = ih.getRows();
    // The search leaves out the current row, stops at either end without wrapping, and changes
    // nothing on a miss. The history is updated either way.
    for(int r = ih.getRow() + (down ? 1 : -1); r >= 0 && r < rows.size(); r += down ? 1 : -1) {
      ListItem[] row = (ListItem[])rows.elementAt(r);
      for(int c = 0; c < row.length; c++)
        if(row[c].getText() != null && row[c].getText().toLowerCase().indexOf(key) >= 0) {
          ih.setRow(r);
          ih.setLinkIndex(row[c].getIndex());
          refresh();
          return;
        }
    }
  }

  public void startSearch() {
    W2Ch.show(new SearchScreen(this));
  }

  // notices

  public void showMessage(String[] lines) {
    message = lines;
    refresh();
  }

  public void populateNotice(String[] lines) {
    showMessage(lines);
  }

  public void hideMessage() {
    message = null;
    refresh();
  }

  public void dispose() {
    hideMessage();
  }

  public void showError(Exception e) {
    e.printStackTrace();
    showError(e.toString());
  }

  public void showError(String s) {
    showMessage(new String[] {"ｴﾗｰ", s});
  }

  public void showInfo() {
    showMessage(new String[] {getTitle()});
  }

  public static void updateOwnerInfo(Canvas owner, byte[] body) {
    if(body != null && body.length > 0)
      owner.showMessage(InputHandler.split(ThreadView.plain(new String(body)).trim(), '\n'));
  }

  public static void requestOwnerInfo(Canvas owner) {
    new OwnerInfoRequest(owner, owner, W2Ch.getServerUrl() + "ownerinfo?utn=" + W2Ch.getUtn(), null).start();
  }

  // network and media

  public void setReady(boolean r) {
    ready = r;
    refresh();
  }

  public void startTask(Thread t) {
    t.start();
  }

  /**
   * Ends a task: on failure the screen closes and the parent shows the error unless silent.
   */
  public void finish(boolean failed, boolean silent) {
    // ready is restored first. The error goes to the parent after closeScreen, so it appears on
    // the screen that is now shown.
    setReady(true);
    if(failed) {
      closeScreen();
      if(!silent && parent != null)
        parent.showError("取得できませんでした");
    }
  }

  /**
   * A synchronous request, GET when body is null; null after showing the error.
   */
  public byte[] fetch(String url, byte[] body) {
    try {
      // This blocks the calling thread for every block of the reply.
      return BaseFetchTask.request(url, body, null);
    } catch(Exception e) {
      showError(e);
      return null;
    }
  }

  public byte[] post(String url, byte[] body) {
    return fetch(url, body);
  }

  public static int screenWidth() {
    return width();
  }

  public static int screenHeight() {
    return height();
  }

  public static int defaultViewMode() {
    return 0;
  }

  public static String getInfoUrl() {
    return W2Ch.getServerUrl() + "mediainfo";
  }

  public static boolean isThreadUrl(String url) {
    return url.indexOf("/read.cgi/") >= 0 || url.indexOf("/read.pl") >= 0;
  }

  /**
   * {link, extension, url} for a jpg, jpeg, gif or png link, else null.
   */
  public static String[] parseImageLink(String link) {
    String ext = BrowserPage.getFileExtension(link);
    if(".jpg".equals(ext) || ".jpeg".equals(ext) || ".gif".equals(ext) || ".png".equals(ext))
      return new String[] {link, ext, link.startsWith("ttp") ? "h" + link : link};
    return null;
  }

  /**
   * Fetches the image through the relay's web path and shows it on a new browser page.
   */
  public static void openImage(Canvas parent, String url, String[] link, String ref) {
    // url and ref are encoded and posted as form fields. An empty ref is not sent.
    String m = "url=" + URLEncoder.encode(url) + "&w=" + screenWidth() + "&h=" + screenHeight() + "&utn=" + W2Ch.getUtn();
    if(ref != null && ref.length() > 0)
      m += "&ref=" + URLEncoder.encode(ref);
    byte[] b = parent.fetch(W2Ch.getServerUrl() + "web", m.getBytes());
    if(b != null) {
      BrowserPage p = new BrowserPage(parent);
      W2Ch.show(p);
      p.loadPage(url, b);
    }
  }

  /**
   * Stores an image in the phone's image box.
   */
  public static void saveData(byte[] data) {
    ImageStore.addEntry(MediaManager.getImage(data));
  }

  /**
   * Stores the blocks, joined, as one movie in the phone's movie box.
   */
  public void save(byte[][] blocks) {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    // Null blocks are skipped, and the rest keep their order.
    for(int i = 0; i < blocks.length; i++)
      if(blocks[i] != null)
        out.write(blocks[i], 0, blocks[i].length);
    MovieStore.addEntry(MediaManager.getMovie(out.toByteArray()));
  }

  /**
   * Plays the movie to its end; false when it stopped before.
   */
  protected boolean playMedia(byte[] data) {
    MediaMovie m = MediaManager.getMovie(data);
    m.use();
    // The one-element array serves as both the lock and the result, because the listener can only
    // reach final locals.
    final int[] end = {0};
    VisualPresenter vp = new VisualPresenter();
    vp.setResource(m);
    vp.setMediaListener(new MediaListener() {
      public void mediaAction(VisualPresenter source, int type, int param) {
        if(type == VisualPresenter.VISUAL_COMPLETE || type == VisualPresenter.VISUAL_STOPPED)
          synchronized(end) {
            end[0] = type;
            end.notifyAll();
          }
      }
    });
    vp.play();
    try {
      synchronized(end) {
        // The loop also covers a stop that arrives before wait is called.
        while(end[0] == 0)
          end.wait();
      }
    } catch(InterruptedException e) {
      // An interrupt counts as not finished, and the movie is still released in the finally.
      return false;
    } finally {
      m.unuse();
    }
    return end[0] == VisualPresenter.VISUAL_COMPLETE;
  }
}
