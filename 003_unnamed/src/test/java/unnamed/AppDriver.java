package unnamed;

import com.docomostar.ui.Display;

import java.awt.EventQueue;
import java.lang.reflect.Field;

import org.junit.rules.TemporaryFolder;

import starstub.Main;

/** The steps the client's tests share: the app's start, keys, and what the screen shows. */
final class AppDriver {
  private AppDriver() {
  }

  /**
   * Headless, on fresh storage or on the storage the last run left, with those fields of Settings cleared.
   */
  static void reset(TemporaryFolder tmp, boolean fresh, String... fields) throws Exception {
    // Headless, so the app runs without opening a window.
    System.setProperty("java.awt.headless", "true");
    // Without a new folder, star.storageDir keeps the last run's directory, and its files are seen
    // again.
    if(fresh)
      System.setProperty("star.storageDir", tmp.newFolder().getPath());
    for(String name : fields) {
      Field f = Settings.class.getDeclaredField(name);
      f.setAccessible(true);
      // set(null, …) works only on static fields; clearing them makes the next start build new
      // objects instead of reusing the last run's.
      f.set(null, null);
    }
  }

  /**
   * Starts the app with no owner-info request.
   */
  static void start() throws Exception {
    // Saved before the start so that onReady skips the owner-info request.
    Settings.getInstance().saveFlag("ownerinf");
    Main.start();
  }

  static Canvas current() {
    return (Canvas)Display.getCurrent();
  }

  /**
   * The rows' cells, each after a '|'.
   */
  static String shown() {
    StringBuilder b = new StringBuilder("|");
    for(Object row : current().getLayout().getRows())
      for(ListItem li : (ListItem[])row)
        b.append(li.getText() == null ? "" : li.getText()).append('|');
    return b.toString();
  }

  /**
   * Moves the focus with the arrow keys to the form item shown as that label, or of that name.
   */
  static void focus(String label) throws Exception {
    Form form = current().getForm();
    int k = 0;
    // The label must be present: the search has no end check and runs past the last item.
    while(!label.equals(form.at(k).label == null ? null : form.at(k).label.trim()) && !label.equals(form.at(k).name))
      k++;
    // At most 200 presses, so a link index that never reaches k cannot hang the test.
    for(int i = 0; i < 200 && current().getLayout().getLinkIndex() != k; i++)
      key(current().getLayout().getLinkIndex() < k ? Display.KEY_DOWN : Display.KEY_UP);
  }

  /**
   * Focuses the item, selects it and waits for what that started.
   */
  static void press(String label) throws Exception {
    focus(label);
    key(Display.KEY_SELECT);
    settle();
  }

  static void key(int k) throws Exception {
    // Runs on the AWT event thread and returns only after the dispatch.
    EventQueue.invokeAndWait(() -> Display.dispatchEvent(Display.KEY_PRESSED_EVENT, k));
  }

  /**
   * Waits for the input method and every request the last key started.
   */
  static void settle() throws Exception {
    // Drains events queued before the wait, such as the input method's answer.
    EventQueue.invokeAndWait(() -> {});
    // Only threads alive at this moment are joined; one started later is not waited for.
    for(Thread t : Thread.getAllStackTraces().keySet())
      if(t instanceof BaseFetchTask || t instanceof BatchFetcher || t instanceof MovieTask)
        t.join();
    // Drains the events the finished requests posted.
    EventQueue.invokeAndWait(() -> {});
  }
}
