/*
 * Works through the app's forms, each test on its own storage folder. The extra-board form is
 * covered first; its entries must survive restarts on the same storage. The search form of a
 * thread view is covered next, with its direction, its history of past keywords and its extract.
 * Fields are filled by setting the input method's answer and then selecting the field. start
 * clears only the Settings instance, so a restart rereads w2chset.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.AppDriver.current;
import static unnamed.AppDriver.key;
import static unnamed.AppDriver.press;
import static unnamed.AppDriver.reset;
import static unnamed.AppDriver.shown;

import com.docomostar.ui.Display;

import java.awt.EventQueue;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.UnaryOperator;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import stubs.servers.Relay;
import w2ch.app.W2Ch;

public class FormJobsTest {
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void addsAnotherBoardAndEditsItKeptAcrossRestarts() throws Exception {
    System.setProperty("star.sourceUrl", "http://localhost:8080/w2ch.jar");
    start(true);
    press("追加");
    type("ﾀｲﾄﾙ", s -> "ゲーム板");
    final String[] offered = new String[1];
    // The URL field offers a board host prefix, which the answer records and then extends with the
    // board path.
    type("URL", s -> (offered[0] = s) + "game/12345/");
    assertEquals("http://jbbs.livedoor.jp/", offered[0]);
    press("追加");
    assertTrue(shown().contains("|ゲーム板| |[編集]|"));

    // The board comes back from the settings file's rows after the history row.
    start(false);
    assertTrue(shown().contains("|ゲーム板| |[編集]|"));
    press("[編集]");
    type("ﾀｲﾄﾙ", s -> s + "2");
    press("更新");
    start(false);
    assertTrue(shown().contains("|ゲーム板2| |[編集]|"));
    press("[編集]");
    assertEquals("http://jbbs.livedoor.jp/game/12345/", current().getForm().getItem(1).value);
  }

  @Test
  public void searchesUpOrDownKeepsFourPastKeywordsAndExtracts() throws Exception {
    String base = Relay.start("..");
    StringBuilder dat = new StringBuilder();
    for(int i = 1; i <= 60; i++)
      dat.append("n<>sage<>2009/01/01 00:00:00 ID:x<>").append(i % 20 == 0 && i < 60 ? "針です" : "r" + i).append(i == 1 ? "<>長スレ\n" : "<>\n");
    Files.write(Paths.get("target/boards/bbs.example.com/news/dat/1400000000.dat"), dat.toString().getBytes("MS932"));
    System.setProperty("star.sourceUrl", base + "w2ch.jar");
    start(true);
    press("検索");
    assertFalse(shown().contains("↑") || shown().contains("抽出"));
    key(Display.KEY_SOFT1);
    W2Ch.getInstance().openThread(current(), "http://bbs.example.com/test/read.cgi/news/1400000000/", null);
    ThreadView v = (ThreadView)current();
    // Waits up to ten seconds for all 60 res to be linked.
    for(int i = 0; i < 100 && (v.getLayout().getLinks() == null || v.getLayout().getLinks().length < 60); i++)
      Thread.sleep(100);

    search("針", "↓");
    // recordOf is zero-based: record 19 is res 20, the first match below the top.
    assertEquals(19, v.getLayout().recordOf(v.getLayout().getRow()));
    search(null, null);
    // With no new keyword or direction, the last ones are used again, reaching res 40.
    assertEquals(39, v.getLayout().recordOf(v.getLayout().getRow()));
    search(null, "↑");
    assertEquals(19, v.getLayout().recordOf(v.getLayout().getRow()));
    for(String k : new String[] {"甲", "乙", "丙", "丁"})
      search(k, null);
    key(4);
    // Each keyword goes first into the history; after four more keywords, the needle has dropped
    // out of the four past slots.
    assertTrue(shown().endsWith("|過去の検索ｷｰﾜｰﾄﾞ:|丁| |丙| |乙| |甲| | 履歴のｸﾘｱ |"));
    press("乙");
    assertEquals("乙", current().getForm().getItem(0).value);
    press("履歴のｸﾘｱ");
    assertTrue(shown().endsWith("|過去の検索ｷｰﾜｰﾄﾞ:|| 履歴のｸﾘｱ |"));
    // Clearing empties both the list and the keyword field.
    assertEquals("", current().getForm().getItem(0).value);

    type("ｷｰﾜｰﾄﾞ", s -> "針");
    press("抽出");
    BrowserPage p = (BrowserPage)current();
    assertEquals("【レス抽出】長スレ", p.getTitle());
    String[] recs = p.getPageTexts();
    assertEquals(3, recs.length);
    // The extract lists res 20 and 40, then an empty text.
    assertTrue(recs[0].startsWith("20: ") && recs[1].startsWith("40: ") && recs[2].length() == 0);
  }

  private static void search(String keyword, String direction) throws Exception {
    // Key 4 opens the search form; a null argument keeps the form's current keyword or direction.
    key(4);
    if(keyword != null)
      type("ｷｰﾜｰﾄﾞ", s -> keyword);
    if(direction != null)
      press(direction);
    press("検索");
  }

  /**
   * A new start of the app on fresh storage, or on the storage the last run left.
   */
  private void start(boolean fresh) throws Exception {
    reset(tmp, fresh, "instance");
    AppDriver.start();
  }

  private static void type(String label, UnaryOperator<String> answer) throws Exception {
    com.docomostar.ui.Canvas.imeAnswer = answer;
    press(label);
    EventQueue.invokeAndWait(() -> {});
  }
}
