/*
 * Exercises the scratchpad and SD stores and the bookmark and history files through a running app.
 * startApp launches only when no W2Ch instance exists yet, so the class can share a JVM and app
 * with other test classes. openThread starts the relay once, finds the test thread's row on the
 * top screen or adds it, opens it through the relay and polls until its first res shows. The cache
 * flag changed by the scratchpad test is restored in finally, so later tests see the old setting.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.AppDriver.freshStorage;
import static unnamed.AppDriver.key;
import static unnamed.AppDriver.select;
import static unnamed.AppDriver.sync;
import static unnamed.AppDriver.text;
import static unnamed.AppDriver.top;

import com.nttdocomo.ui.Display;
import com.nttdocomo.ui.Launcher;

import org.junit.BeforeClass;
import org.junit.Test;

import stubs.servers.Relay;
import w2ch.app.W2Ch;

/** The scratchpad and SD stores, bookmarks and the thread history. */
public class StorageJobsTest {

    static final String THREAD = "http://bbs.example.com/test/read.cgi/news/1234567890/";
    /**
     * Base URL from the first Relay.start, reused by every later openThread.
     */
    private static String relay;

    /** Starts W2Ch headless through the launcher, once per JVM. */
    @BeforeClass
    public static void startApp() throws Exception {
        // Storage is wiped and the app launched only on the first start in this JVM; otherwise the
        // running app is reused and only synced.
        if (W2Ch.getInstance() == null) {
            freshStorage();
            // Start-up source URL only; openThread replaces it with the relay's before any thread
            // is opened.
            System.setProperty("doja.sourceUrl", "http://localhost:9/w2ch.jar");
            Launcher.main(new String[0]);
        }
        sync();
    }

    /**
     * Counts overlapping matches, since the search restarts one character after each hit:
     * count("aaa", "aa") is 2.
     */
    static int count(String s, String part) {
        int n = 0;
        for (int i = s.indexOf(part); i >= 0; i = s.indexOf(part, i + 1)) {
            n++;
        }
        return n;
    }

    /** Opens the test thread from an other-BBS row of the top screen through the relay (Yes). */
    static void openThread() throws Exception {
        if (relay == null) {
            relay = Relay.start("..");
        }
        System.setProperty("doja.sourceUrl", relay + "w2ch.jar");
        W2Ch app = W2Ch.getInstance();
        int row = 0;
        // Column 1 of each BBS row holds its URL, and the row index found here is the selection
        // offset from 2000.
        while (row < app.getBbsList().length && !THREAD.equals(app.getBbsList()[row][1])) {
            row++;
        }
        // Adds the row only when missing, so repeated calls do not make duplicate rows.
        if (row == app.getBbsList().length) {
            app.addBbs("news", THREAD);
        }
        top();
        select(2000 + row);
        key(Display.KEY_SELECT);
        // Polls up to 200 times 50 ms for the first res, then asserts the thread screen is
        // current.
        for (int i = 0; i < 200 && text().indexOf("テストです") < 0; i++) {
            Thread.sleep(50);
        }
        assertTrue(SceneManager.getCurrent() instanceof DisplaySettings);
    }

    /** Files on the scratchpad: written, rewritten shorter (moved to the end, the rest packed), deleted; with the cache off and on. */
    @Test
    public void scratchpadKeepsFilesPacked() throws Exception {
        // Store 0 is a SoundSettings; the cache setting is saved so finally can put it back.
        SoundSettings sp = (SoundSettings)StorageManager.getInstance().getStore(0);
        boolean cache = SoundSettings.getCacheEnabled();
        try {
            for (int pass = 0; pass < 2; pass++) {
                // Pass 0 runs with the cache off and pass 1 with it on, so both paths must keep
                // the same accounting.
                SoundSettings.setCacheEnabled(pass == 1);
                long free = sp.getFreeSpace();
                sp.writeFile("t7a", new byte[] {1, 2, 3, 4, 5, 6, 7, 8, 9, 10});
                sp.writeFile("t7b", new byte[] {11, 12, 13});
                // Each file costs 20 bytes plus its length: 20+10 for t7a and 20+3 for t7b, 53
                // bytes in all.
                assertEquals(free - 20 - 10 - 20 - 3, sp.getFreeSpace());
                sp.writeFile("t7a", new byte[] {21, 22, 23, 24});
                // Rewriting t7a with 4 bytes gives back the 6 freed bytes, 47 in all, with no gap
                // left behind.
                assertEquals(free - 20 - 4 - 20 - 3, sp.getFreeSpace());
                assertEquals(4L, sp.getFileLength("t7a"));
                // A fresh instance must read the same bytes, so the data is in the store and not
                // only in a cache.
                SoundSettings again = new SoundSettings();
                assertArrayEquals(new byte[] {11, 12, 13}, again.readFile("t7b"));
                assertArrayEquals(new byte[] {21, 22, 23, 24}, again.readFile("t7a"));
                sp.deleteFile("t7b");
                sp.deleteFile("t7a");
                // Deleting both files returns exactly the starting free space, and a missing file
                // reports length -1.
                assertEquals(free, sp.getFreeSpace());
                assertEquals(-1L, sp.getFileLength("t7a"));
                assertFalse(new SoundSettings().exists("t7b"));
                assertEquals(free, new SoundSettings().getFreeSpace());
            }
        } finally {
            SoundSettings.setCacheEnabled(cache);
        }
    }

    /** A thread opened goes to the history once, its bookmark to the top screen once; both stay on the scratchpad. */
    @Test
    public void bookmarkAndHistoryFromThreadView() throws Exception {
        openThread();
        // Bookmarking the open thread twice tests that the second request adds nothing.
        select(9000);
        key(Display.KEY_SELECT);
        select(9000);
        key(Display.KEY_SELECT);
        // Opening the thread again tests that the history keeps one entry for it.
        openThread();
        // The bookmark file (MS932) must hold the quoted, encoded thread URL exactly once.
        assertEquals(1, count(new String(new SoundSettings().readFile("bookmark"), "MS932"), "\"" + com.nttdocomo.net.URLEncoder.encode(THREAD) + "\""));
        // Soft key 1 returns to the top screen, where the bookmarked title appears once.
        key(Display.KEY_SOFT1);
        assertTrue(SceneManager.getCurrent() instanceof ServerHandler);
        assertEquals(1, count(text(), "☆テストスレ"));
        // Row 2 opens the history list, which must show the thread once.
        select(2);
        assertTrue(SceneManager.getCurrent() instanceof ThreadListScreen);
        assertEquals(1, count(text(), "○" + THREAD + "(テストスレ)"));
    }

    /** The SD store rewrites a file shorter and deletes it. */
    @Test
    public void sdStoreRewritesAndDeletesFiles() throws Exception {
        // Store 1 is the SD store; a shorter rewrite must leave no bytes of the old content
        // behind.
        Store sd = StorageManager.getInstance().getStore(1);
        sd.writeFile("t7.txt", new byte[] {1, 2, 3, 4, 5});
        sd.writeFile("t7.txt", new byte[] {6, 7});
        assertArrayEquals(new byte[] {6, 7}, sd.readFile("t7.txt"));
        assertEquals(2L, sd.getFileLength("t7.txt"));
        sd.deleteFile("t7.txt");
        assertFalse(sd.exists("t7.txt"));
    }
}
