// Stand-in for the Star phone's host (a device, not rebuilt): constructs the application, calls started(int) and shows
// the current screen in a window (keys and mouse become key and touch events) unless java.awt.headless is set.
package starstub;

import com.docomostar.StarApplication;
import com.docomostar.opt.ui.PointingDevice;
import com.docomostar.opt.ui.TouchDevice;
import com.docomostar.ui.Display;
import com.docomostar.ui.Frame;
import java.awt.EventQueue;
import java.awt.GraphicsEnvironment;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Starts the application on the event thread and, unless headless, shows the screen image above a
 * strip of soft-key labels in a window that turns keys and mouse into Display events. It then
 * waits for StarApplication's terminating thread and lets it finish before exiting.
 */
public final class Main {
    private static final int LABELS = 30;

    private Main() {
    }

    /** Keys: digits, * and #, arrows, Enter = select, F1/F2 = soft keys; Ctrl, Shift and Alt as in Keys. */
    public static void main(String[] args) throws Exception {
        start();
        if (!GraphicsEnvironment.isHeadless()) {
            EventQueue.invokeAndWait(new Runnable() {
                public void run() {
                    openWindow();
                }
            });
        }
        Thread t;
        synchronized (StarApplication.class) {
            while ((t = StarApplication.getTerminator()) == null) {
                StarApplication.class.wait();
            }
        }
        // let the code after terminate() run before the process ends
        if (EventQueue.isDispatchThread() || t.getName().startsWith("AWT-EventQueue")) {
            EventQueue.invokeAndWait(new Runnable() {
                public void run() {
                }
            });
        } else {
            t.join(10000L);
        }
        System.exit(0);
    }

    /** Constructs the application class w2ch.app.W2Ch and calls started(0) on the event thread; for the launcher and tests. */
    public static StarApplication start() throws Exception {
        if (System.getProperty("microedition.platform") == null) {
            System.setProperty("microedition.platform", "star-stub");
        }
        final StarApplication app = (StarApplication) Class.forName("w2ch.app.W2Ch").getDeclaredConstructor().newInstance();
        EventQueue.invokeAndWait(new Runnable() {
            public void run() {
                app.started(0);
            }
        });
        return app;
    }

    private static void openWindow() {
        final java.awt.Frame w = new java.awt.Frame("Star");
        final java.awt.Canvas view = new java.awt.Canvas() {
            public void paint(java.awt.Graphics g) {
                g.drawImage(Display.getScreenImage(), 0, 0, null);
                g.setColor(java.awt.Color.DARK_GRAY);
                g.fillRect(0, Display.getHeight(), Display.getWidth(), LABELS);
                Frame f = Display.getCurrent();
                if (f != null) {
                    g.setColor(java.awt.Color.WHITE);
                    String l = f.getSoftLabel(Frame.SOFT_KEY_1), r = f.getSoftLabel(Frame.SOFT_KEY_2);
                    g.drawString("F1 " + (l == null ? "" : l), 8, Display.getHeight() + 20);
                    g.drawString("F2 " + (r == null ? "" : r), Display.getWidth() / 2 + 8, Display.getHeight() + 20);
                }
            }

            public void update(java.awt.Graphics g) {
                paint(g);
            }
        };
        view.setSize(Display.getWidth(), Display.getHeight() + LABELS);
        view.addKeyListener(new Keys());
        view.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                touch(Display.TOUCH_PRESSED_EVENT, e);
            }

            public void mouseReleased(MouseEvent e) {
                touch(Display.TOUCH_RELEASED_EVENT, e);
            }
        });
        view.addMouseMotionListener(new MouseAdapter() {
            public void mouseDragged(MouseEvent e) {
                touch(Display.TOUCH_MOVED_EVENT, e);
            }
        });
        w.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                System.exit(0);
            }
        });
        Display.setListener(new Runnable() {
            public void run() {
                view.repaint();
            }
        });
        w.add(view);
        w.pack();
        w.setResizable(false);
        w.setVisible(true);
        view.requestFocus();
    }

    /**
     * The window's keys: Shift+arrow tilts the phone and Alt+arrow pushes the pointing stick fully that way while held;
     * neither sends the arrow's release. Other keys are pressed and released, with Ctrl held a long press.
     */
    public static final class Keys extends KeyAdapter {
        private int tilts;
        private int pushes;

        public void keyPressed(KeyEvent e) {
            int k = key(e);
            boolean arrow = k >= Display.KEY_LEFT && k <= Display.KEY_DOWN;
            if (arrow && e.isAltDown()) {
                // Key codes 16 to 19 are bits in the masks, so a release can tell which press it
                // answers.
                pushes |= 1 << k;
                PointingDevice.setDirection(k == Display.KEY_LEFT ? -1 : k == Display.KEY_RIGHT ? 1 : 0,
                        k == Display.KEY_UP ? -1 : k == Display.KEY_DOWN ? 1 : 0, PointingDevice.getMaxDirectionZ());
            } else if (arrow && e.isShiftDown()) {
                tilts |= 1 << k;
                // Tilts are ±60 sideways and ±30 forward; Shift+Left sends -60 << 16, so x = -60
                // and y = 0, while Shift+Down sends -30 in the low half, and the mask keeps it
                // from spreading into x.
                int t = k == Display.KEY_LEFT ? -60 : k == Display.KEY_RIGHT ? 60 : k == Display.KEY_UP ? 30 : -30;
                Display.dispatchEvent(Display.MOTION_EVENT, k == Display.KEY_UP || k == Display.KEY_DOWN ? t & 0xffff : t << 16);
            } else if (k >= 0) {
                Display.dispatchEvent(e.isControlDown() ? Display.KEY_LONG_PRESSED_EVENT : Display.KEY_PRESSED_EVENT, k);
            }
        }

        public void keyReleased(KeyEvent e) {
            int k = key(e);
            if (k >= 0 && (pushes & 1 << k) != 0) {
                pushes &= ~(1 << k);
                PointingDevice.setDirection(0, 0, 0);
            } else if (k >= 0 && (tilts & 1 << k) != 0) {
                tilts &= ~(1 << k);
            } else if (k >= 0) {
                Display.dispatchEvent(Display.KEY_RELEASED_EVENT, k);
            }
        }
    }

    private static void touch(int type, MouseEvent e) {
        TouchDevice.setPosition(e.getX(), e.getY());
        Display.dispatchEvent(type, (e.getX() << 16) | e.getY());
    }

    /**
     * Returns -1 for keys with no phone key, and both key handlers drop those.
     */
    private static int key(KeyEvent e) {
        char c = e.getKeyChar();
        if (c >= '0' && c <= '9') {
            return c - '0';
        }
        switch (e.getKeyCode()) {
            case KeyEvent.VK_NUMPAD0: case KeyEvent.VK_NUMPAD1: case KeyEvent.VK_NUMPAD2: case KeyEvent.VK_NUMPAD3:
            case KeyEvent.VK_NUMPAD4: case KeyEvent.VK_NUMPAD5: case KeyEvent.VK_NUMPAD6: case KeyEvent.VK_NUMPAD7:
            case KeyEvent.VK_NUMPAD8: case KeyEvent.VK_NUMPAD9:
                return e.getKeyCode() - KeyEvent.VK_NUMPAD0;
            case KeyEvent.VK_LEFT: return Display.KEY_LEFT;
            case KeyEvent.VK_UP: return Display.KEY_UP;
            case KeyEvent.VK_RIGHT: return Display.KEY_RIGHT;
            case KeyEvent.VK_DOWN: return Display.KEY_DOWN;
            case KeyEvent.VK_ENTER: return Display.KEY_SELECT;
            case KeyEvent.VK_F1: return Display.KEY_SOFT1;
            case KeyEvent.VK_F2: return Display.KEY_SOFT2;
            default:
                return c == '*' ? Display.KEY_ASTERISK : c == '#' ? Display.KEY_POUND : -1;
        }
    }
}
