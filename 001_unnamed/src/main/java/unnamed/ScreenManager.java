/*
 * A SceneManager subclass that adds nothing; its static methods are inherited.
 */
package unnamed;

public class ScreenManager extends SceneManager {
}
