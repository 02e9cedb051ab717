// Stand-in for the Star runtime's Canvas (a device, not rebuilt): paints on the Display's screen image; text input by dialog or a test hook.
package com.docomostar.ui;

import java.awt.EventQueue;
import java.awt.GraphicsEnvironment;
import java.util.function.UnaryOperator;

public abstract class Canvas extends Frame {
    public static final int IME_COMMITTED = 0, IME_CANCELED = 1;
    /** Headless text input: given the text offered, returns the text to commit, or null to cancel. */
    public static volatile UnaryOperator<String> imeAnswer;

    public abstract void paint(Graphics g);

    public Graphics getGraphics() {
        return new Graphics(Display.getScreenImage());
    }

    /** Paints at once when this is the current screen. */
    public void repaint() {
        if (Display.getCurrent() == this) {
            synchronized (Display.class) {
                paint(getGraphics());
            }
            Display.changed();
        }
    }

    public void processEvent(int type, int param) {
    }

    public void processIMEEvent(int type, String text) {
    }

    /** Opens text input; the result arrives later on the event thread through processIMEEvent. */
    public void imeOn(final String text, int displayMode, int inputMode) {
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                UnaryOperator<String> hook = imeAnswer;
                String r = GraphicsEnvironment.isHeadless() ? (hook == null ? null : hook.apply(text))
                        : javax.swing.JOptionPane.showInputDialog(null, "", text);
                processIMEEvent(r == null ? IME_CANCELED : IME_COMMITTED, r == null ? text : r);
            }
        });
    }
}
