/*
 * Keeps the current Frame in a static field and shows it through Display.setCurrent.
 */
package unnamed;

import com.nttdocomo.ui.Display;
import com.nttdocomo.ui.Frame;

/**
 * 画面管理
 */
public class SceneManager {

    private static Frame current = null;

    public static Frame getCurrent() {
        return current;
    }

    public static void setCurrent(Frame frame) {
        current = frame;
        Display.setCurrent(frame);
    }
}
