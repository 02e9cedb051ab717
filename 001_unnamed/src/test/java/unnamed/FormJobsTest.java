/*
 * Drives the forms with key presses through a real start against a local relay: other-BBS entries,
 * keyword search and extraction, the settings screen, and the save-place confirm dialog. restart
 * clears the StorageManager singleton and launches again, so every value checked after it has been
 * read back from the stores, which proves it was saved. Text entry works by queuing the string
 * that Launcher.answer hands out when a text field is selected. text() and focus() wait for the
 * event queue, or follow a wait, before reading the screen.
 */
package unnamed;

import static com.nttdocomo.ui.Display.KEY_DOWN;
import static com.nttdocomo.ui.Display.KEY_LEFT;
import static com.nttdocomo.ui.Display.KEY_RIGHT;
import static com.nttdocomo.ui.Display.KEY_SELECT;
import static com.nttdocomo.ui.Display.KEY_SOFT1;
import static com.nttdocomo.ui.Display.KEY_UP;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.AppDriver.freshStorage;
import static unnamed.AppDriver.key;
import static unnamed.AppDriver.sync;

import com.nttdocomo.ui.Launcher;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.LinkedList;
import java.util.Vector;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.servers.Relay;
import w2ch.app.W2Ch;

/** The forms (other BBS, search, settings, save-confirm), each on a fresh phone. */
public class FormJobsTest {

    /**
     * The other-BBS URL used throughout; in the extraction test the relay serves this board and
     * key from target/boards.
     */
    private static final String THREAD = "http://bbs.example.com/test/read.cgi/news/1234567890/";
    /**
     * Strings for text input, handed out first in, first out, one per field selection.
     */
    private static final LinkedList<String> answers = new LinkedList<String>();

    @BeforeClass
    public static void relay() throws Exception {
        System.setProperty("java.awt.headless", "true");
        // With no terminal id set, getUtn falls back to the user id.
        System.clearProperty("doja.terminal-id");
        // The source URL points into the relay's folder, so getServerUrl, and with it every relay
        // request, goes to the relay.
        System.setProperty("doja.sourceUrl", Relay.start("..") + "w2ch.jar");
    }

    /** New storage, a start, and back from the owner info that a first start shows. */
    @Before
    public void freshStart() throws Exception {
        freshStorage();
        restart();
        // Waits up to ten seconds (200 × 50 ms) for that screen before SOFT1 leaves it.
        for (int i = 0; i < 200 && !(SceneManager.getCurrent() instanceof RepaintingScreen); i++) {
            Thread.sleep(50);
        }
        keys(KEY_SOFT1);
        // Each text prompt takes the next queued string, or null when the queue is empty.
        Launcher.answer = (title, text) -> answers.poll();
    }

    /** The phone starts the application again: the stores are read anew. */
    static void restart() throws Exception {
        // Clearing the private singleton by reflection makes the next getInstance build a new
        // StorageManager that reads the stores again.
        Field f = StorageManager.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
        Launcher.main(new String[0]);
        // Called with no keys, keys() only waits for the event queue, so the started screen is in
        // place.
        keys();
    }

    static BaseScreen cur() {
        return (BaseScreen)SceneManager.getCurrent();
    }

    static void keys(final int... keys) throws Exception {
        for (int k : keys) {
            key(k);
        }
        sync();
    }

    /** Selects the focused text field and enters s. */
    static void type(String s) throws Exception {
        answers.add(s);
        keys(KEY_SELECT);
        keys();
    }

    static PageItem focus() {
        return cur().getPageList().getItemAt(cur().getPageList().getCurrentIndex());
    }

    /** DOWN until the focus is on the item shown as label (or with that id). */
    static void focusOn(Object label) throws Exception {
        // Matches either a shown label or an item id, so setting items can be found by an Integer.
        // It gives up after 60 DOWN presses and fails the assertion rather than looping.
        for (int i = 0; i < 60 && !label.equals(focus().getLabel()) && !label.equals(focus().id); i++) {
            keys(KEY_DOWN);
        }
        assertTrue(label.equals(focus().getLabel()) || label.equals(focus().id));
    }

    /** What the screen shows, line by line. */
    static String text() throws Exception {
        keys();
        StringBuffer sb = new StringBuffer();
        Vector lines = cur().getPageList().getLines();
        for (int i = 0; i < lines.size(); i++) {
            PageItem[] line = (PageItem[])lines.elementAt(i);
            for (int j = 0; j < line.length; j++) {
                sb.append(line[j].text);
            }
            sb.append('\n');
        }
        return sb.toString();
    }

    @Test
    public void otherBbsIsAddedKeptAndEdited() throws Exception {
        // From the top, three RIGHT presses land on the add-BBS command.
        keys(KEY_RIGHT, KEY_RIGHT, KEY_RIGHT);
        assertEquals("BBS追加", focus().getLabel());
        keys(KEY_SELECT);
        type("ex");
        keys(KEY_DOWN);
        type(THREAD);
        keys(KEY_DOWN, KEY_SELECT);
        assertTrue(text().endsWith("その他BBS\nex\n\n"));
        restart();
        // The entry is still listed after the restart, so it was written to storage.
        assertTrue(text().endsWith("その他BBS\nex\n\n"));
        focusOn("ex");
        // Key 0 on an entry opens its edit form with the URL in field 1.
        keys(0);
        assertEquals(THREAD, cur().getFieldValue(1));
        type("ex2");
        focusOn(" 更新 ");
        keys(KEY_SELECT);
        restart();
        assertTrue(text().endsWith("その他BBS\nex2\n\n"));
        assertArrayEquals(new String[] {"ex2", THREAD}, W2Ch.getInstance().getBbsList()[0]);
    }

    /** On the top screen there are no direction radios and the search goes up. */
    @Test
    public void searchMovesFocusAndKeepsHistory() throws Exception {
        W2Ch.getInstance().addBbs("aaa", THREAD);
        W2Ch.getInstance().addBbs("bbb", THREAD);
        restart();
        focusOn("bbb");
        // Key 4 opens the search form.
        keys(4);
        assertFalse(text().contains("↑"));
        assertFalse(text().contains("抽出"));
        keys(KEY_UP);
        type("aaa");
        keys(KEY_DOWN, KEY_SELECT);
        // The search from bbb finds aaa above it and moves the focus there.
        assertEquals("aaa", focus().getLabel());
        keys(4);
        keys(KEY_UP);
        type("bbb");
        keys(KEY_DOWN, KEY_SELECT);
        keys(4);
        // The history lists bbb, then aaa: newest first, each once.
        assertTrue(text().contains("過去の検索ｷｰﾜｰﾄﾞ:\nbbb aaa \n"));
        focusOn("aaa");
        keys(KEY_SELECT);
        // Selecting a history keyword puts it into the keyword field.
        assertEquals("aaa", cur().getFieldValue(0));
        focusOn(" 履歴のｸﾘｱ ");
        keys(KEY_SELECT);
        // After the clear, both the keyword field and the history list are empty.
        assertTrue(text().endsWith("ｷｰﾜｰﾄﾞ:    \n 検索 \n過去の検索ｷｰﾜｰﾄﾞ:\n\n 履歴のｸﾘｱ \n"));
    }

    /** Res 4 and 5 lie a screen apart below res 3: each search goes on from the last hit, down and then up. */
    @Test
    public void searchWalksEveryHitAndExtractShowsOnlyMatchingResponses() throws Exception {
        // Each of these res carries thirty line breaks, so res 4 and 5 fall well below the first
        // screen.
        String far = "名無しさん<><>2009/02/14(土) 10:00:00.00 ID:Ij90Kl12<>" + new String(new char[30]).replace("\0", " <br>");
        // Appends two res to the dat the relay serves, so that the thread has hits beyond the
        // first screen.
        Files.write(Paths.get("target/boards/bbs.example.com/news/dat/1234567890.dat"),
            (far + " どうも4 <>\n" + far + " どうも5 <>\n").getBytes("MS932"), StandardOpenOption.APPEND);
        W2Ch.getInstance().addBbs("ex", THREAD);
        restart();
        focusOn("ex");
        keys(KEY_SELECT, KEY_SELECT);
        // Waits up to ten seconds for the thread to load through its last res.
        for (int i = 0; i < 200 && !text().contains("どうも5"); i++) {
            Thread.sleep(50);
        }
        keys(4);
        assertTrue(text().contains("検索方向  :○↑●↓\n 検索      抽出 \n"));
        keys(KEY_UP, KEY_UP, KEY_UP);
        type("どうも");
        keys(KEY_DOWN, KEY_DOWN, KEY_DOWN, KEY_SELECT);
        assertEquals(0, cur().getPageList().getTopLine());
        keys(4, KEY_SELECT);
        // Each further search moves the view down to the next hit, starting from the last one.
        int top = cur().getPageList().getTopLine();
        assertTrue(top > 0);
        keys(4, KEY_SELECT);
        assertTrue(cur().getPageList().getTopLine() > top);
        // These presses pick the ↑ radio and search again, which brings the view back up to res 4.
        keys(4, KEY_UP, KEY_UP, KEY_SELECT, KEY_DOWN, KEY_DOWN, KEY_SELECT);
        assertTrue(text().split("\n")[cur().getPageList().getTopLine()].contains("どうも4"));
        keys(4, KEY_UP, KEY_UP, KEY_UP);
        focusOn(" 抽出 ");
        keys(KEY_SELECT);
        String t = text();
        // Extraction opens a new DisplaySettings that lists only the res containing the keyword.
        assertTrue(cur() instanceof DisplaySettings);
        assertTrue(t.contains("ID:Ef56Gh78 どうも"));
        assertFalse(t.contains("テストです"));
        assertFalse(t.contains("乙"));
    }

    @Test
    public void settingsShowColoursAndSaveEverySetting() throws Exception {
        focusOn("設定");
        keys(KEY_SELECT);
        // Each of the sixteen setting items is found by its id and changed once: RIGHT for every
        // item but id 4, which gets LEFT.
        for (int id = 0; id < 16; id++) {
            focusOn(Integer.valueOf(id));
            keys(id == 4 ? KEY_LEFT : KEY_RIGHT);
        }
        focusOn(" 反転配色 ");
        keys(KEY_SELECT);
        // The inverted colour preset fills the colour fields; field 19 and the second swatch show
        // the same value, 205 being cd in hex.
        assertEquals("205", cur().getFieldValue(19));
        assertEquals(0xcdffff, swatches()[1].color);
        keys(KEY_UP, KEY_UP);
        // 300 is above the allowed range, so a dialog warns and field 37 holds 255.
        type("300");
        assertTrue(cur().dialog.message.startsWith("0～255"));
        assertEquals("255", cur().getFieldValue(37));
        keys(KEY_SELECT);
        focusOn(" 保存 ");
        keys(KEY_SELECT);
        restart();
        // After the restart, the colours read back from storage are the saved ones.
        assertArrayEquals(new int[] {255, 255, 255}, BaseScreen.getColorRgb(7));
        assertArrayEquals(new int[] {55, 15, 55}, BaseScreen.getColorRgb(3));
        focusOn("設定");
        keys(KEY_SELECT);
        StringBuffer sb = new StringBuffer();
        for (int id = 0; id < 16; id++) {
            sb.append(cur().getPageList().getItemAt(id).getLabel());
        }
        // Every label shows the changed value, so all sixteen settings survived the restart.
        assertEquals("<大><1ﾚｽ><自動><使用する><Mouse><ﾀﾞｲﾚｸﾄﾀｯﾁ><自動><する><500ms><使用する><先頭に配置><600><60><3><4><情報表示>", sb.toString());
    }

    /**
     * Collects every item labelled ■ in screen order; these are the colour swatches.
     */
    static PageItem[] swatches() {
        Vector v = new Vector();
        Vector lines = cur().getPageList().getLines();
        for (int i = 0; i < lines.size(); i++) {
            PageItem[] line = (PageItem[])lines.elementAt(i);
            for (int j = 0; j < line.length; j++) {
                if ("■".equals(line[j].getLabel())) {
                    v.addElement(line[j]);
                }
            }
        }
        PageItem[] a = new PageItem[v.size()];
        v.copyInto(a);
        return a;
    }

    @Test
    public void saveConfirmKeepsOrRestores() throws Exception {
        focusOn("履歴");
        // Opens 履歴, presses 0 to switch and confirms with SELECT. From 本体 with 差分, one step gives
        // 本体 with 全体, and that is kept.
        keys(KEY_SELECT, 0, KEY_SELECT);
        restart();
        focusOn("履歴");
        keys(KEY_SELECT);
        assertTrue(text().contains("保存先:本体 保存:全体"));
        // A second 0 steps place*2+mode from 1 to 2, which is SD with 差分.
        keys(0);
        assertTrue(text().contains("保存先:SD 保存:差分"));
        // RIGHT then SELECT gives the other answer, which puts 本体 and 全体 back, so the stored index
        // is 0 again.
        keys(KEY_RIGHT, KEY_SELECT);
        assertTrue(text().contains("保存先:本体 保存:全体"));
        assertEquals(0, cur().getPrefs().getStorage().getSavedIndex());
    }
}
