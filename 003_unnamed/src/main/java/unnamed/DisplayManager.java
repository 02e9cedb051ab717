package unnamed;

/**
 * The phone's current screen, as the runtime's display holds it.
 */
public final class DisplayManager {
  private DisplayManager() {}

  /**
   * Returns Object because the runtime's current frame need not be one of these Displays.
   */
  public static Object getCurrent() {
    return com.docomostar.ui.Display.getCurrent();
  }

  public static void setCurrent(Display d) {
    com.docomostar.ui.Display.setCurrent(d);
  }
}
