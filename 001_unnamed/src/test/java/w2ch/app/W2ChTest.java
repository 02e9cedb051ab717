/*
 * Starts the app headless through the launcher with storage in a new temporary directory, then
 * checks the top screen's section headings and menu items. The page list is walked line by line,
 * with kind -2 items taken as headings and kind 0 items as menu entries.
 */
package w2ch.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.nttdocomo.ui.Display;
import com.nttdocomo.ui.Launcher;

import java.awt.EventQueue;
import java.io.File;
import java.nio.file.Files;
import java.util.Vector;

import org.junit.Test;

import unnamed.PageItem;
import unnamed.SceneManager;
import unnamed.ServerHandler;

public class W2ChTest {

    /** The launcher starts W2Ch headless and the top screen shows its three sections and menu. */
    @Test
    public void startReachesTopScreen() throws Exception {
        // A fresh temp directory means the app starts with empty SD and scratchpad storage.
        File dir = Files.createTempDirectory("w2ch").toFile();
        System.setProperty("java.awt.headless", "true");
        System.setProperty("doja.sourceUrl", "http://localhost:9/w2ch.jar");
        System.setProperty("doja.storageDir", new File(dir, "sd").getPath());
        System.setProperty("doja.scratchpadFile", new File(dir, "scratchpad.bin").getPath());
        Launcher.main(new String[0]);
        // Waiting on an empty task makes the AWT queue run the events start-up has already posted.
        EventQueue.invokeAndWait(new Runnable() {
            public void run() {
            }
        });

        assertTrue(SceneManager.getCurrent() instanceof ServerHandler);
        // The scene manager and the display must agree on the current screen.
        assertEquals(SceneManager.getCurrent(), Display.getCurrent());
        StringBuffer headings = new StringBuffer();
        StringBuffer items = new StringBuffer();
        Vector lines = ((ServerHandler)SceneManager.getCurrent()).getPageList().getLines();
        for (int i = 0; i < lines.size(); i++) {
            PageItem[] line = (PageItem[])lines.elementAt(i);
            for (int j = 0; j < line.length; j++) {
                // Only kind -2 (heading) and kind 0 (item) entries are collected; all other kinds
                // are ignored.
                if (line[j].getKind() == -2) {
                    headings.append(line[j].getLabel()).append('|');
                } else if (line[j].getKind() == 0) {
                    items.append(line[j].getLabel()).append('|');
                }
            }
        }
        assertEquals("ﾒﾆｭｰ|ﾌﾞｯｸﾏｰｸ|その他BBS|", headings.toString());
        assertEquals("検索|設定|履歴|BBS追加|ﾌﾞﾗｳｻﾞ|終了|", items.toString());
    }
}
