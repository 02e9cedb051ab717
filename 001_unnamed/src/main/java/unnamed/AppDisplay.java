/*
 * Subclass of SceneManager that adds no members or behaviour of its own.
 */
package unnamed;

public class AppDisplay extends SceneManager {
}
