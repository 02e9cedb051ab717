package unnamed;

import com.nttdocomo.ui.Display;

import java.awt.EventQueue;
import java.io.File;
import java.nio.file.Files;
import java.util.Vector;

import w2ch.app.W2Ch;

/** The steps the client's tests share: fresh storage, keys, the screen's text, and waiting for the event queue. */
final class AppDriver {

    private AppDriver() {
    }

    /** Headless, with the SD store and the scratchpad in a new folder. */
    static void freshStorage() throws Exception {
        // A new folder per call, so no test sees another test's files.
        File dir = Files.createTempDirectory("w2ch").toFile();
        System.setProperty("java.awt.headless", "true");
        System.setProperty("doja.storageDir", new File(dir, "sd").getPath());
        System.setProperty("doja.scratchpadFile", new File(dir, "scratchpad.bin").getPath());
    }

    static GameState current() {
        return (GameState)SceneManager.getCurrent();
    }

    /** Presses and releases the key on the current screen. */
    static void key(int k) throws Exception {
        // Press and release run in one queued task, so no other event comes between them, and the
        // call waits for both.
        EventQueue.invokeAndWait(() -> {
            current().processEvent(Display.KEY_PRESSED_EVENT, k);
            current().processEvent(Display.KEY_RELEASED_EVENT, k);
        });
    }

    /** Moves the focus with the arrow keys onto the item of that id and selects it. */
    static void select(int id) throws Exception {
        PageList p = current().pageList;
        // Capped at 50 moves so an absent id ends the loop instead of hanging; whatever has the
        // focus is then selected.
        for (int i = 0; i < 50 && p.getCurrentIndex() != p.indexOfId(id); i++) {
            key(p.getCurrentIndex() < p.indexOfId(id) ? Display.KEY_DOWN : Display.KEY_UP);
        }
        key(Display.KEY_SELECT);
    }

    /** The screen's text as one string (line wraps dropped), then "|" and any dialog's message. */
    static String text() throws Exception {
        // Lets pending events run first, so the text is current.
        sync();
        StringBuffer sb = new StringBuffer();
        Vector lines = current().pageList.getLines();
        for (int i = 0; i < lines.size(); i++) {
            PageItem[] line = (PageItem[])lines.elementAt(i);
            for (int j = 0; j < line.length; j++) {
                sb.append(line[j].text);
            }
        }
        return sb.append('|').append(current().dialog != null ? current().dialog.message : "").toString();
    }

    /** Shows the top screen that the start made, without its dialog. */
    static void top() throws Exception {
        BaseScreen s = (BaseScreen)SceneManager.getCurrent();
        // Climbs the parent links to the root screen.
        while (s.getParentScreen() != null) {
            s = s.getParentScreen();
        }
        s.dismissDialog();
        W2Ch.setCurrentScreen(s);
        sync();
    }

    /** Waits until the event queue has run what is on it. */
    static void sync() throws Exception {
        // An empty task: once it has run, everything queued before it has run too.
        EventQueue.invokeAndWait(() -> { });
    }
}
