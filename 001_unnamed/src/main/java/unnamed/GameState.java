/*
 * A Canvas base for screens. processEvent records the held key, passes each press to handleKey,
 * and starts a LoaderThread while the worker is idle. paint wraps renderTo in a locked
 * CanvasPainter. Cursor moves clamp to the display, set the focused item in pageList through
 * findCellIndex, and pause 50 ms. commitMove sends one SELECT for each run of moves. The static
 * fields (ready, workerIdle, mode, progress) are shared by every screen, and the integer setting
 * helpers go through StorageManager.
 */
package unnamed;

import com.nttdocomo.opt.ui.PointingDevice;
import com.nttdocomo.ui.Canvas;
import com.nttdocomo.ui.Display;
import com.nttdocomo.ui.Graphics;

import w2ch.app.W2Ch;

/**
 * Screen base: key events and key repeat, the pointing-device cursor and its hover box, and
 * painting through renderTo.
 */
public abstract class GameState extends Canvas {

    /**
     * These static flags belong to the class, not to a screen, so a change made through one screen
     * is seen by every other.
     */
    private static boolean ready = false;
    private static boolean workerIdle = true;
    private static int mode = 0;
    static String progress = null;

    /**
     * -1 means no key is held. processEvent sets this on a press and clears it on a release;
     * isDirectionKeyHeld and getSpeedMode read it.
     */
    int heldKey = -1;
    CursorThread cursorThread = null;
    MessageDialog dialog = null;
    final PageList pageList = new PageList();
    int cursorX = 0;
    int cursorY = 0;
    boolean statusVisible = false;
    boolean statusHighlight = false;
    String statusText = null;
    private final WorkImage workImage = new WorkImage(this);
    private double velocityX = 0;
    private double velocityY = 0;
    /**
     * Every moveCursor clears this and commitMove sets it, so a run of moves ends in at most one
     * SELECT, however often commitMove is called.
     */
    private boolean committed = false;

    /**
     * Returns def when the key is unset or its value is not a decimal integer: "12" gives 12,
     * "abc" or "" gives def.
     */
    static int getInt(String key, int def) {
        String v = StorageManager.getInstance().get(key);
        try {
            return v == null ? def : Integer.parseInt(v);
        } catch (NumberFormatException e) {
            return def;
        }
    }

    static void setInt(String key, int value) {
        StorageManager.getInstance().set(key, Integer.toString(value));
    }

    public static int getRotationSetting() {
        return BaseScreen.getScreenRotation();
    }

    /**
     * onResume calls this with the stored mode, which makes a BaseScreen refresh itself again
     * after it resumes.
     */
    public static void setMode(int m) {
        mode = m;
        if (SceneManager.getCurrent() instanceof BaseScreen) {
            ((BaseScreen)SceneManager.getCurrent()).refresh();
        }
    }

    public static int getSavedMode() {
        return getInt("savemode", 0);
    }

    public static void setSavedMode(int m) {
        setInt("savemode", m);
    }

    public static int getTouchPanelMode() {
        return getInt("touch", 0);
    }

    public static boolean isReady() {
        return ready;
    }

    static void setReady(boolean r) {
        ready = r;
    }

    /** The status text drawn over the current screen, or null. */
    public static void setProgress(String text) {
        progress = text;
        if (SceneManager.getCurrent() instanceof GameState) {
            ((GameState)SceneManager.getCurrent()).repaint();
        }
    }

    public static void setWorkerIdle(boolean idle) {
        workerIdle = idle;
    }

    static int getHeldKey(GameState g) {
        return g.heldKey;
    }

    static int getRepeatStart() {
        return BaseScreen.getKeyRepeatStart();
    }

    static int getRepeatInterval() {
        return BaseScreen.getKeyRepeatInterval();
    }

    /**
     * The fast values halve and the slow value doubles, with integer division: an interval of 200
     * gives 100 fast and 400 slow, and 5 gives 2 fast.
     */
    static int getFastRepeatStart() {
        return getRepeatStart() / 2;
    }

    static int getFastRepeatInterval() {
        return getRepeatInterval() / 2;
    }

    static int getSlowRepeatInterval() {
        return getRepeatInterval() * 2;
    }

    static Object getCursorThread(GameState c) {
        return c.cursorThread;
    }

    static boolean isCursorHeld(GameState c) {
        return PointingDevice.getDirectionZ() >= PointingDevice.getMaxDirectionZ();
    }

    /**
     * Java integer division truncates toward zero, so a direction reading of 7 gives 1 and -3
     * gives 0; small tilts do not move the cursor.
     */
    static int getCursorDx(GameState c) {
        return PointingDevice.getDirectionX() / 4;
    }

    static int getCursorDy(GameState c) {
        return PointingDevice.getDirectionY() / 4;
    }

    static boolean isDialogOpen(GameState c) {
        return c.dialog != null;
    }

    static void setVelocityX(GameState c, double v) {
        c.velocityX = v;
    }

    static void setVelocityY(GameState c, double v) {
        c.velocityY = v;
    }

    static double getVelocityX(GameState c) {
        return c.velocityX;
    }

    static double getVelocityY(GameState c) {
        return c.velocityY;
    }

    static void setStatusVisible(GameState c, boolean b) {
        c.statusVisible = b;
    }

    static void setStatusText(GameState c, String s) {
        c.statusText = s;
    }

    static void setStatusHighlight(GameState c, boolean b) {
        c.statusHighlight = b;
    }

    public void onResume() {
        W2Ch.getInstance().applyAttribute();
        setMode(mode);
        repaint();
    }

    /**
     * Unlike moveCursor, this does not clamp, so the point may lie off the display.
     */
    int[] getCursorPosition(int dx, int dy) {
        return new int[] {cursorX + dx, cursorY + dy};
    }

    abstract int findCellIndex(int x, int y);

    abstract void renderTo(CanvasPainter g);

    abstract void handleKey(int key, boolean repeat);

    /**
     * Clamps each axis to the display: with a width of 240, cursorX 235 and dx 10 give 239. A
     * negative cell index leaves the focus as it was. The 50 ms sleep blocks the calling thread.
     */
    void moveCursor(int dx, int dy) {
        committed = false;
        cursorX = Math.max(0, Math.min(Display.getWidth() - 1, cursorX + dx));
        cursorY = Math.max(0, Math.min(Display.getHeight() - 1, cursorY + dy));
        int cell = findCellIndex(cursorX, cursorY);
        if (cell >= 0) {
            pageList.setCurrentIndex(cell);
        }
        repaint();
        pause();
    }

    void commitMove() {
        if (!committed) {
            committed = true;
            handleKey(Display.KEY_SELECT, false);
        }
        pause();
    }

    private static void pause() {
        try {
            Thread.sleep(50L);
        } catch (InterruptedException e) {
        }
    }

    public PageList getPageList() {
        return pageList;
    }

    void redraw() {
        repaint();
    }

    /**
     * Treats the key codes from KEY_LEFT to KEY_DOWN as one contiguous range.
     */
    boolean isDirectionKeyHeld() {
        return heldKey >= Display.KEY_LEFT && heldKey <= Display.KEY_DOWN;
    }

    /**
     * 0 while UP or DOWN is held; 1 for any other key and when no key is held.
     */
    int getSpeedMode() {
        return heldKey == Display.KEY_UP || heldKey == Display.KEY_DOWN ? 0 : 1;
    }

    /**
     * unlock runs in finally, so the painter is released even when renderTo throws.
     */
    public void paint(Graphics g) {
        CanvasPainter p = new CanvasPainter(g);
        p.lock();
        try {
            renderTo(p);
        } finally {
            p.unlock(true);
        }
    }

    void resetPointer() {
        cursorThread = null;
        statusVisible = false;
        workImage.clear();
    }

    public WorkImage getWorkImage() {
        return workImage;
    }

    /**
     * heldKey is set before handleKey so the handler can read it. Event types other than press and
     * release are ignored.
     */
    public void processEvent(int type, int key) {
        if (type == Display.KEY_PRESSED_EVENT) {
            heldKey = key;
            handleKey(key, false);
            if (workerIdle) {
                new LoaderThread(this).start();
            }
        } else if (type == Display.KEY_RELEASED_EVENT) {
            heldKey = -1;
        }
    }
}
