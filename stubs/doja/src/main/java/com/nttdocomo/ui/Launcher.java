// Stand-in for the phone host (not a real runtime): starts the application and shows its screen in a window.
package com.nttdocomo.ui;

import com.nttdocomo.opt.ui.PointingDevice;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.GraphicsEnvironment;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.util.HashSet;
import java.util.Set;
import java.util.function.BiFunction;
import javax.swing.JOptionPane;

/**
 * Runs the app class w2ch.app.W2Ch, as a phone starts the app it downloaded. Keys: 0-9 * #,
 * arrows, Enter = select, F1/F2 = soft keys 1/2. The mouse, relative to the screen's centre, is the
 * pointing device (pressed = full push).
 */
public final class Launcher {
    /** Answers text prompts (title, initial text) when there is no window; null cancels. */
    public static BiFunction<String, String, String> answer;
    private static java.awt.Frame window;
    private static final Set<Integer> held = new HashSet<Integer>();

    public static void main(String[] args) throws Exception {
        if (!GraphicsEnvironment.isHeadless()) {
            EventQueue.invokeAndWait(new Runnable() {
                public void run() {
                    open();
                }
            });
        }
        ((IApplication) Class.forName("w2ch.app.W2Ch").newInstance()).start();
    }

    public static String ask(String title, String text) {
        if (window != null) {
            return JOptionPane.showInputDialog(window, title, text);
        }
        BiFunction<String, String, String> a = answer;
        return a == null ? null : a.apply(title, text);
    }

    /**
     * With no window this does nothing, so IApplication.terminate returns and the process keeps
     * running, unlike DoJa, where terminate ends the application.
     */
    static void exit() {
        if (window != null) {
            System.exit(0);
        }
    }

    private static void open() {
        final int w = Display.getWidth(), h = Display.getHeight();
        final Component view = new Component() {
            public void paint(java.awt.Graphics g) {
                BufferedImage shown = Display.getScreenImage();
                synchronized (shown) {
                    g.drawImage(shown, 0, 0, null);
                }
                g.setColor(Color.DARK_GRAY);
                g.fillRect(0, h, w, 20);
                g.setColor(Color.WHITE);
                Frame f = Display.getCurrent();
                if (f != null) {
                    if (f.softLabels[0] != null) {
                        g.drawString(f.softLabels[0], 4, h + 15);
                    }
                    if (f.softLabels[1] != null) {
                        g.drawString(f.softLabels[1], w - 4 - g.getFontMetrics().stringWidth(f.softLabels[1]), h + 15);
                    }
                }
            }

            public void update(java.awt.Graphics g) {
                paint(g);
            }

            public Dimension getPreferredSize() {
                return new Dimension(w, h + 20);
            }
        };
        view.setFocusable(true);
        view.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent e) {
                int key = key(e);
                if (key >= 0 && held.add(key)) {
                    send(Display.KEY_PRESSED_EVENT, key);
                }
            }

            public void keyReleased(KeyEvent e) {
                int key = key(e);
                if (key >= 0 && held.remove(key)) {
                    send(Display.KEY_RELEASED_EVENT, key);
                }
            }
        });
        MouseAdapter mouse = new MouseAdapter() {
            public void mouseMoved(MouseEvent e) {
                PointingDevice.setDirection(e.getX() - w / 2, e.getY() - h / 2, e.getModifiersEx() == 0 ? 0 : 1);
            }

            public void mouseDragged(MouseEvent e) {
                mouseMoved(e);
            }

            public void mousePressed(MouseEvent e) {
                mouseMoved(e);
            }

            public void mouseReleased(MouseEvent e) {
                mouseMoved(e);
            }
        };
        view.addMouseListener(mouse);
        view.addMouseMotionListener(mouse);
        window = new java.awt.Frame("DoJa");
        window.add(view);
        window.pack();
        window.setResizable(false);
        window.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                System.exit(0);
            }
        });
        Display.flushHook = new Runnable() {
            public void run() {
                view.repaint();
            }
        };
        window.setVisible(true);
        view.requestFocus();
    }

    private static int key(KeyEvent e) {
        int c = e.getKeyCode();
        if (c >= KeyEvent.VK_0 && c <= KeyEvent.VK_9) {
            return c - KeyEvent.VK_0;
        }
        if (c >= KeyEvent.VK_NUMPAD0 && c <= KeyEvent.VK_NUMPAD9) {
            return c - KeyEvent.VK_NUMPAD0;
        }
        switch (c) {
        case KeyEvent.VK_MULTIPLY:
            return Display.KEY_ASTERISK;
        case KeyEvent.VK_NUMBER_SIGN:
            return Display.KEY_POUND;
        case KeyEvent.VK_LEFT:
            return Display.KEY_LEFT;
        case KeyEvent.VK_UP:
            return Display.KEY_UP;
        case KeyEvent.VK_RIGHT:
            return Display.KEY_RIGHT;
        case KeyEvent.VK_DOWN:
            return Display.KEY_DOWN;
        case KeyEvent.VK_ENTER:
            return Display.KEY_SELECT;
        case KeyEvent.VK_F1:
            return Display.KEY_SOFT1;
        case KeyEvent.VK_F2:
            return Display.KEY_SOFT2;
        default:
            return e.getKeyChar() == '*' ? Display.KEY_ASTERISK : e.getKeyChar() == '#' ? Display.KEY_POUND : -1;
        }
    }

    private static void send(int type, int key) {
        Frame f = Display.getCurrent();
        if (f instanceof Canvas) {
            ((Canvas) f).processEvent(type, key);
        }
    }
}
