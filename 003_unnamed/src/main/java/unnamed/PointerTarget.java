package unnamed;

/**
 * Marks a screen that takes pointing-stick directions as key events.
 */
public interface PointerTarget {
}
