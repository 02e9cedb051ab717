// Stand-in for the DoJa device runtime (not the real one): a drawable screen taking key and IME events.
package com.nttdocomo.ui;

import java.awt.EventQueue;

public abstract class Canvas extends Frame {
    public static final int IME_COMMITTED = 0;
    public static final int IME_CANCELED = 1;

    public abstract void paint(Graphics g);

    public Graphics getGraphics() {
        return new Graphics(Display.screen);
    }

    /** Paints later on the event thread, as the phone does, when this is the current screen. */
    public void repaint() {
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                if (Display.getCurrent() == Canvas.this) {
                    paint(getGraphics());
                    Display.flush();
                }
            }
        });
    }

    public void processEvent(int type, int param) {
    }

    /** Asks for text (a dialog in the window, Launcher.answer when headless), then calls processIMEEvent. */
    public void imeOn(final String text, int displayMode, int inputMode) {
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                String s = Launcher.ask("input", text);
                if (s == null) {
                    processIMEEvent(IME_CANCELED, text);
                } else {
                    processIMEEvent(IME_COMMITTED, s);
                }
            }
        });
    }

    public void processIMEEvent(int type, String text) {
    }
}
