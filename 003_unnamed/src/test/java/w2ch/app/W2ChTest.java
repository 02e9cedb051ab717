/*
 * Starts the application headless with its storage in a fresh temporary folder and checks that the
 * first screen shows the expected item labels and first soft key label. It then presses down three
 * times and select, expecting link index 2 and then the BBS edit screen.
 */
package w2ch.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.docomostar.ui.Display;
import com.docomostar.ui.Frame;

import java.awt.EventQueue;
import java.util.Vector;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import starstub.Main;
import unnamed.BbsEditScreen;
import unnamed.ContainerScreen;
import unnamed.ListItem;
import unnamed.Settings;

public class W2ChTest {
  /**
   * JUnit makes a new folder for each test and deletes it afterwards, so saved settings never
   * carry over between runs.
   */
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void startsOnTheTopScreenWhereKeysMoveTheFocusAndSelectOpens() throws Exception {
    System.setProperty("java.awt.headless", "true");
    System.setProperty("star.storageDir", tmp.newFolder().getPath());
    System.setProperty("star.sourceUrl", "http://localhost:8080/w2ch.jar");
    // no owner-info request, so no notice can take the first key
    Settings.getInstance().saveFlag("ownerinf");
    Main.start();

    ContainerScreen top = (ContainerScreen)Display.getCurrent();
    // Joins the text of every item in every row, each followed by '|', so rows [A,B] and [C] give
    // "A|B|C|"; a label is then found wherever it sits.
    StringBuffer shown = new StringBuffer();
    Vector rows = top.getLayout().getRows();
    for(int r = 0; r < rows.size(); r++) {
      ListItem[] row = (ListItem[])rows.elementAt(r);
      for(int c = 0; c < row.length; c++)
        shown.append(row[c].getText()).append('|');
    }
    String[] parts = {"ﾌﾞﾗｳｻﾞ", "検索", "追加", "ﾌﾞｯｸﾏｰｸ", "お気に入り", "Webﾌﾞｯｸﾏｰｸ", "その他BBS"};
    for(int i = 0; i < parts.length; i++)
      assertTrue(parts[i] + " in " + shown, shown.indexOf(parts[i]) >= 0);
    assertEquals("終了", top.getSoftLabel(Frame.SOFT_KEY_1));

    key(Display.KEY_DOWN);
    key(Display.KEY_DOWN);
    key(Display.KEY_DOWN);
    assertEquals(2, top.getLayout().getLinkIndex());
    key(Display.KEY_SELECT);
    assertTrue(Display.getCurrent() instanceof BbsEditScreen);
  }

  /**
   * invokeAndWait runs the dispatch on the AWT event thread and blocks until it returns, so the
   * next assertion sees the key's effect.
   */
  private static void key(final int k) throws Exception {
    EventQueue.invokeAndWait(new Runnable() {
      public void run() {
        Display.dispatchEvent(Display.KEY_PRESSED_EVENT, k);
      }
    });
  }
}
