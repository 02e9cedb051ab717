package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.AppDriver.key;
import static unnamed.AppDriver.select;
import static unnamed.AppDriver.top;

import com.nttdocomo.opt.ui.PointingDevice;
import com.nttdocomo.ui.Display;
import com.nttdocomo.ui.IApplication;
import com.nttdocomo.ui.Launcher;

import java.awt.EventQueue;

import org.junit.Before;
import org.junit.Test;

import w2ch.app.W2Ch;

/** The cursor, key repeat, redraw and tilt threads, and launching. */
public class DeviceJobsTest {

    private GameState top;

    @Before
    public void showTop() throws Exception {
        StorageJobsTest.startApp();
        top();
        top = (GameState)SceneManager.getCurrent();
        ((BaseScreen)top).setFocus(0);
    }

    static void event(final int type, final int key) throws Exception {
        EventQueue.invokeAndWait(new Runnable() {
            public void run() {
                ((GameState)SceneManager.getCurrent()).processEvent(type, key);
            }
        });
    }

    /**
     * With a negative wait it looks once and returns true if such a thread runs. Otherwise it
     * polls every 50 ms until none runs or wait ms pass, and true means one still runs.
     */
    static boolean running(Class c, long wait) throws Exception {
        for (long end = System.currentTimeMillis() + wait;; Thread.sleep(50)) {
            // The extra 10 slots leave room for threads started between activeCount and enumerate,
            // which would otherwise be left out.
            Thread[] all = new Thread[Thread.activeCount() + 10];
            boolean found = false;
            for (int i = Thread.enumerate(all) - 1; i >= 0; i--) {
                found |= c.isInstance(all[i]);
            }
            if (found == wait < 0 || System.currentTimeMillis() > end) {
                return found;
            }
        }
    }

    /** A key that opens another screen leaves no repeat behind; a held DOWN repeats after the start delay until released. */
    @Test
    public void keyRepeatWhileHeld() throws Exception {
        select(2);
        // Opening another screen must leave no repeat thread behind.
        assertFalse(running(LoaderThread.class, 1000));
        key(Display.KEY_SOFT1);
        // Shortened repeat timings keep the test fast.
        BaseScreen.setKeyRepeatStart(500);
        BaseScreen.setKeyRepeatInterval(50);
        event(Display.KEY_PRESSED_EVENT, Display.KEY_DOWN);
        Thread.sleep(450);
        event(Display.KEY_RELEASED_EVENT, Display.KEY_DOWN);
        int moved = top.getPageList().getCurrentIndex();
        assertTrue(moved >= 3);
        // After the release the focus must stay still, so no repeat goes on.
        Thread.sleep(200);
        assertEquals(moved, top.getPageList().getCurrentIndex());
    }

    /** With Joystick a full tilt down is a DOWN key; the poller ends when the setting goes. */
    @Test
    public void tiltGivesArrowKeys() throws Exception {
        System.setProperty("doja.pointingDevice", "true");
        BaseScreen.setInputDevice(1);
        BaseScreen.applySettings();
        // The tilt is held for 200 ms, then centred so no more keys come.
        PointingDevice.setDirection(0, 20, 1);
        Thread.sleep(200);
        PointingDevice.setDirection(0, 0, 0);
        Thread.sleep(200);
        assertTrue(top.getPageList().getCurrentIndex() > 0);
        BaseScreen.setInputDevice(0);
        BaseScreen.applySettings();
        assertFalse(running(PointerPoller.class, 1000));
        // Reset so later tests see no pointing device.
        System.setProperty("doja.pointingDevice", "false");
    }

    /** With Mouse the hover label waits until the cursor rests; the cursor thread ends with its screen. */
    @Test
    public void hoverLabelAfterCursorRests() throws Exception {
        System.setProperty("doja.pointingDevice", "true");
        BaseScreen.setInputDevice(2);
        top.cursorX = 0;
        top.cursorY = 0;
        PointingDevice.setDirection(40, 40, 0);
        top();
        Thread.sleep(1000);
        // While the cursor keeps moving, no label shows.
        assertFalse(top.statusVisible);
        PointingDevice.setDirection(0, 0, 0);
        // Waits up to 5 s for the label once the cursor stops.
        for (int i = 0; i < 100 && !top.statusVisible; i++) {
            Thread.sleep(50);
        }
        assertTrue(top.statusText.startsWith("*"));
        BaseScreen.setInputDevice(0);
        select(2);
        assertFalse(running(CursorThread.class, 1000));
        System.setProperty("doja.pointingDevice", "false");
    }

    /** In rotation mode 2 the redraw thread runs, and it ends when the mode goes. */
    @Test
    public void redrawInRotationMode() throws Exception {
        BaseScreen.setScreenRotation(2);
        BaseScreen.applySettings();
        // A negative wait checks once, without waiting.
        assertTrue(running(RenderThread.class, -1));
        BaseScreen.setScreenRotation(0);
        // Allows up to 6 s for the thread to see the mode change and end.
        assertFalse(running(RenderThread.class, 6000));
    }

    /** ﾌﾞﾗｳｻﾞ: Yes opens the download page, No launches the chosen entry; a relay URL gets "&ex=1". */
    @Test
    public void launchBrowserAndEntry() throws Exception {
        select(4);
        key(Display.KEY_SELECT);
        // Each launch is recorded as a string pair, the latest last.
        assertArrayEquals(new String[] {"13", "http://ibis.ne.jp/browser/downloadDX.jsp?z=63828"}, (String[])IApplication.getLaunches().lastElement());
        // The launcher's prompt answers "42".
        Launcher.answer = (title, text) -> "42";
        select(4);
        key(Display.KEY_RIGHT);
        key(Display.KEY_SELECT);
        // Cleared so later prompts are not answered.
        Launcher.answer = null;
        assertArrayEquals(new String[] {"4", "42"}, (String[])IApplication.getLaunches().lastElement());
        String url = W2Ch.getUrlPrefix() + "web?u=1";
        W2Ch.getInstance().openBrowser(url);
        assertArrayEquals(new String[] {"13", url + "&ex=1"}, (String[])IApplication.getLaunches().lastElement());
    }
}
