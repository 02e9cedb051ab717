package unnamed;

import com.nttdocomo.ui.Display;

import java.awt.EventQueue;
import java.io.File;
import java.nio.file.Files;

/** The steps the client's tests share: fresh storage, keys, and waiting for the event queue. */
final class AppDriver {

    private AppDriver() {
    }

    /** Headless, with the SD store and the scratchpad in a new folder. */
    static void freshStorage() throws Exception {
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
        EventQueue.invokeAndWait(() -> {
            current().processEvent(Display.KEY_PRESSED_EVENT, k);
            current().processEvent(Display.KEY_RELEASED_EVENT, k);
        });
    }

    /** Waits until the event queue has run what is on it. */
    static void sync() throws Exception {
        EventQueue.invokeAndWait(() -> { });
    }
}
