/*
 * A base canvas that keeps display settings in static fields shared by every screen and owns one
 * InputHandler for layout and touch state. processEvent turns runtime events into calls of the
 * abstract handlers. A press records the point, a move forwards a drag, a release becomes a tap or
 * a flick, a motion event becomes a tilt, and anything else goes to handleKey.
 */
package unnamed;

import com.docomostar.opt.ui.TouchDevice;

/**
 * A screen with its layout (the InputHandler), scroll settings and the event entry. Key events go
 * to handleKey(key, type); touch events become taps, drags and flicks.
 */
public abstract class Display extends com.docomostar.ui.Canvas {
  /**
   * Static, so one value serves all screens; only read here.
   */
  private static int mode = 0;
  private static int displayStyle = 0;
  private static int scrollRow = 0;
  private static int scrollCol = 0;
  private static int flipMode = 0;
  private static boolean scrolling = true;

  final InputHandler inputHandler = new InputHandler(this);
  private ScrollThread scrollThread;

  public static int getMode() {
    return mode;
  }

  public static int getDisplayStyle() {
    return displayStyle;
  }

  public static void setDisplayStyle(int style) {
    displayStyle = style;
  }

  public static int getScrollRow() {
    return scrollRow;
  }

  public static void setScrollRow(int row) {
    scrollRow = row;
  }

  public static int getScrollCol() {
    return scrollCol;
  }

  public static void setScrollCol(int col) {
    scrollCol = col;
  }

  public static int getFlipMode() {
    return flipMode;
  }

  public static void setFlipMode(int flip) {
    flipMode = flip;
  }

  public static int width() {
    return com.docomostar.ui.Display.getWidth();
  }

  public static int height() {
    return com.docomostar.ui.Display.getHeight();
  }

  /**
   * Rows that fit on one screen of d.
   */
  public static int getDotsPerPage(Display d) {
    // For example height 240 and line height 18 give 13 rows; the max keeps the result at least 1.
    return Math.max(1, height() / d.inputHandler.lineHeight());
  }

  public static ScrollThread getScrollThread(Display d) {
    return d.scrollThread;
  }

  public static void setScrollThread(Display d, ScrollThread t) {
    d.scrollThread = t;
  }

  public static void setScrolling(boolean on) {
    scrolling = on;
  }

  public void applyStyle(int style) {
    setDisplayStyle(style);
    // The relayout keeps form values and only redoes the rows under the new style.
    inputHandler.relayout();
  }

  public void refresh() {
    repaint();
  }

  /**
   * Rows of the laid-out content.
   */
  public int getTotal() {
    return inputHandler.getRows().size();
  }

  public InputHandler getInputHandler() {
    return inputHandler;
  }

  public void deactivate() {
    inputHandler.reset();
  }

  /**
   * A flick or tilt scrolls on in a ScrollThread; a negative rate scrolls forward.
   */
  public void startScroll(boolean smooth, double rate) {
    // Nothing starts when scrolling is switched off globally or the rate is zero.
    if(!scrolling || rate == 0)
      return;
    ScrollThread t = new ScrollThread(this, smooth, rate);
    setScrollThread(this, t);
    t.start();
  }

  public void processEvent(int type, int param) {
    // Every event first drops this screen's reference to any scroll thread.
    setScrollThread(this, null);
    InputHandler ih = inputHandler;
    int x = TouchDevice.getX();
    int y = TouchDevice.getY();
    if(type == com.docomostar.ui.Display.TOUCH_PRESSED_EVENT) {
      ih.touch(x, y);
    } else if(type == com.docomostar.ui.Display.TOUCH_MOVED_EVENT) {
      // touchX at or above zero means a press was recorded and not yet reset.
      if(ih.touchX >= 0)
        onDrag(ih.dragX, ih.dragY);
    } else if(type == com.docomostar.ui.Display.TOUCH_RELEASED_EVENT) {
      if(ih.touchX < 0)
        return;
      // A release within 8 pixels of the press on both axes is a tap. Otherwise a release within
      // 300 ms is a flick whose rate is the vertical distance in rows, e.g. dy -90 at line height
      // 18 gives -5.
      int dy = y - ih.touchY;
      long ms = System.currentTimeMillis() - ih.touchTime;
      if(Math.abs(dy) < 8 && Math.abs(x - ih.touchX) < 8)
        onTap(x, y);
      else if(ms < 300)
        startScroll(true, (double)dy / ih.lineHeight());
      // Resetting makes a later move or release without a new press do nothing.
      ih.reset();
    } else if(type == com.docomostar.ui.Display.MOTION_EVENT) {
      // param packs two signed 16-bit values in hundredths, the upper half for x and the lower for
      // y, e.g. 0x0064FF9C gives 1.0 and -1.0.
      onTilt((short)(param >> 16) / 100.0, (short)param / 100.0);
    } else {
      handleKey(param, type);
    }
  }

  protected abstract void onTilt(double x, double y);

  protected abstract void handleKey(int key, int type);

  protected abstract void onDrag(int x, int y);

  abstract void onTap(int x, int y);
}
