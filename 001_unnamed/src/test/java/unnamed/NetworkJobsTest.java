/*
 * Runs the headless app against a local relay and board server, and checks each request from
 * start-up on. start() clears storage, points doja.sourceUrl at the relay, launches, registers
 * four other-BBS rows and waits for a RepaintingScreen with no request running. The tests run in
 * name order because later ones build on earlier state. b leaves the thread read and in the
 * history, c posts a new res that d then saves, and e returns to the top screen. waitFor is the
 * shared barrier: it polls a condition and the live threads, then syncs with the UI.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.AppDriver.current;
import static unnamed.AppDriver.freshStorage;
import static unnamed.AppDriver.key;
import static unnamed.AppDriver.select;
import static unnamed.AppDriver.sync;
import static unnamed.AppDriver.text;
import static unnamed.AppDriver.top;

import com.nttdocomo.ui.Display;
import com.nttdocomo.ui.IApplication;
import com.nttdocomo.ui.Launcher;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import stubs.servers.Relay;
import w2ch.app.W2Ch;

/** The client's requests from W2Ch's start, against the relay and the boards stand-in. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class NetworkJobsTest {

    /**
     * Test thread, added first in start(); the four addBbs rows are picked below as 2000 to 2003
     * in the order they are added.
     */
    private static final String THREAD = "http://bbs.example.com/test/read.cgi/news/1234567890/";

    @BeforeClass
    public static void start() throws Exception {
        freshStorage();
        // The value returned by Relay.start with the jar name appended becomes the source URL, so
        // the app's requests go through the relay.
        System.setProperty("doja.sourceUrl", Relay.start("..") + "w2ch.jar");
        // Set before Launcher.main, so it is in place while the app starts; test a then checks the
        // owner info stored at start-up.
        System.setProperty("doja.terminal-id", "OWNER0001");
        Launcher.main(new String[0]);
        W2Ch.getInstance().addBbs("news", THREAD);
        W2Ch.getInstance().addBbs("rejected", "http://rejected.example.com/test/read.cgi/b/1234567890/");
        W2Ch.getInstance().addBbs("gone", "http://bbs.example.com/test/read.cgi/news/999999999/");
        W2Ch.getInstance().addBbs("big", "http://bbs.example.com/test/read.cgi/news/1300000000/");
        // Start-up requests run in Task threads, so this also waits for them to finish before any
        // test reads the screen.
        waitFor(() -> current() instanceof RepaintingScreen);
    }

    /** Waits until c holds and no request (Task) is running. */
    private static void waitFor(Callable<Boolean> c) throws Exception {
        // Ten-second deadline shared by the condition and the Task check.
        long end = System.currentTimeMillis() + 10000;
        // Keeps looping while the condition is false or any live thread is a Task, so a screen
        // that is already drawn is not read while a request may still change it.
        while (!c.call() || Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t instanceof Task)) {
            // On timeout the failure message carries the current screen text.
            assertTrue("timed out on " + text(), System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
        // Lets pending UI work finish so text() sees the final state.
        sync();
    }

    @Test
    public void a_ownerInfoAtStartShowsSettingInfoAndSetsNameAndMail() throws Exception {
        // The start screen's text begins with the rejected-board pattern, the maximum video size
        // and the conversion interval. The name/mail record is an empty name with mail "sage".
        assertTrue(text(), text().startsWith("規制板 : ^http://rejected\\.example\\.com/最大動画サイズ : 10240KB動画変換間隔 : 1000ms"));
        assertArrayEquals(new String[] {"", "sage"}, StorageManager.getInstance().readRecords("namemail")[0]);
        assertTrue(StorageManager.getInstance().exists("ownerinf"));
    }

    @Test
    public void b_readThreadThroughServerConfirmDialog() throws Exception {
        top();
        select(2000);
        assertEquals("サーバを経由しますか?", current().dialog.message);
        // Right then Select takes the dialog's other choice, which records a launch of the thread
        // URL with argument "13" instead of loading it.
        key(Display.KEY_RIGHT);
        key(Display.KEY_SELECT);
        String[] launch = (String[])IApplication.getLaunches().lastElement();
        assertArrayEquals(new String[] {"13", THREAD}, launch);
        // Second try keeps the default choice and reads through the relay.
        select(2000);
        key(Display.KEY_SELECT);
        // Res 3 showing means the whole thread has been drawn.
        waitFor(() -> text().contains("3: "));
        assertTrue(text(), text().startsWith("テストスレ ﾌﾞｯｸﾏｰｸ   新着ﾁｪｯｸ 1: 名無しさん 2009/02/14(土) 08:31:30.00 ID:Ab12Cd34 テストです  http://www.example.com/pic.jpg "));
        assertTrue(text(), text().contains("2: 名無しさん 2009/02/14(土) 08:40:00.00 ID:Ef56Gh78 >>1 乙 "));
        // Reading the thread left a history record whose first entry holds the URL and title.
        ThreadEntry e = new ThreadEntry();
        e.fromRecord(StorageManager.getInstance().readRecords("history")[0]);
        assertEquals(THREAD + "(テストスレ)", e.threadId + "(" + e.title + ")");

        // With all-res display off, Right moves to a page holding only res 2. The flag is restored
        // afterwards because later tests expect every res.
        DisplaySettings.setAllResDisplay(false);
        key(Display.KEY_RIGHT);
        assertTrue(text(), text().contains("2: ") && !text().contains("1: ") && !text().contains("3: "));
        DisplaySettings.setAllResDisplay(true);
    }

    @Test
    public void c_newArrivalCheckShowsNewResOrSaysNone() throws Exception {
        Thread.sleep(1100);
        // Posts a new res straight to the board's bbs.cgi. Fields are URL-encoded as MS932, so the
        // body is plain ASCII and ISO-8859-1 bytes carry it unchanged.
        HttpURLConnection c = (HttpURLConnection)new URL("http://bbs.example.com/test/bbs.cgi").openConnection();
        c.setDoOutput(true);
        OutputStream os = c.getOutputStream();
        os.write(("bbs=news&key=1234567890&FROM=" + URLEncoder.encode("新人", "MS932") + "&MESSAGE="
            + URLEncoder.encode("新しいレス", "MS932")).getBytes("ISO-8859-1"));
        os.close();
        assertEquals(200, c.getResponseCode());
        // 9001 is the new-arrival check, which should now fetch res 4, the post just made.
        select(9001);
        waitFor(() -> text().contains("4: "));
        assertTrue(text(), text().contains("3: ") && text().contains("4: 新人 ") && text().contains("新しいレス|"));
        // A second check has nothing to fetch and must answer with a dialog instead.
        select(9001);
        waitFor(() -> current().dialog != null);
        assertEquals("新着はありません", current().dialog.message);
    }

    @Test
    public void d_batchSaveToChosenStore() throws Exception {
        top();
        select(2);
        // Two rounds of key 0 and Select change the settings until the text reads store SD and
        // save mode diff.
        for (int i = 0; i < 2; i++) {
            key(0);
            key(Display.KEY_SELECT);
        }
        assertTrue(text(), text().contains("保存先:SD 保存:差分"));
        // The two selections start the batch save; waitFor then waits for the saved mark.
        select(100);
        select(201);
        waitFor(() -> text().contains("保存済"));
        Store sd = StorageManager.getInstance().getStore(1);
        String dat = TextUtil.toText(sd.readFile("1234567890.dat"));
        // The SD copy of the dat must end with the res posted in c.
        assertTrue(dat, dat.matches("(?s)[0-9]{6}名無しさん<>sage<>.*<>新しいレス<>\n"));
        // The save list line for the thread ends with the counts 4,4.
        assertTrue(TextUtil.toText(sd.readFile("savelist")).endsWith(",4,4\n"));
        // Only the chosen store gets the file; the scratchpad (store 0) has none.
        assertFalse(StorageManager.getInstance().getStore(0).exists("1234567890.dat"));
    }

    @Test
    public void e_rejectedBoardAndGoneThreadAreReported() throws Exception {
        top();
        // Row 2001 is on a rejected host, and the app reports it by message.
        select(2001);
        key(Display.KEY_SELECT);
        waitFor(() -> current().dialog != null);
        assertEquals("この板は規制対象です。別の中間鯖を利用してください。", current().dialog.message);
        top();
        // Row 2002 names a thread the board lacks, and the app shows the HTTP status it received.
        select(2002);
        key(Display.KEY_SELECT);
        waitFor(() -> current().dialog != null);
        assertEquals("HTTP 302", current().dialog.message);
        top();
    }

    @Test
    public void f_largeThreadArrivesInBlkPartsOfOneSession() throws Exception {
        // Builds 1000 res, each about 240 bytes of text, so the thread spans ten 100-res blocks.
        // Res i's text is i followed by 200 zeros, e.g. res 999 starts "999000".
        StringBuffer big = new StringBuffer();
        for (int i = 1; i <= 1000; i++) {
            big.append("n<>sage<>2009/01/01 00:00:00 ID:x<>" + i + new String(new char[200]).replace('\0', '0') + "<>\n");
        }
        // Written into the board server's dat directory for key 1300000000, the thread behind row
        // 2003.
        Files.write(new File("target/boards/bbs.example.com/news/dat/1300000000.dat").toPath(), big.toString().getBytes("MS932"));
        top();
        select(2003);
        key(Display.KEY_SELECT);
        waitFor(() -> text().contains("1000: "));
        // Res 999 is intact and the page ends on res 1000's trailing zeros, so no part was lost
        // between blocks.
        assertTrue(text().contains("999: n 2009/01/01 00:00:00 ID:x999000") && text().endsWith("0|"));
    }
}
