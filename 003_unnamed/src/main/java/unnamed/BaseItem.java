package unnamed;

/**
 * This class declares no members of its own.
 */
public class BaseItem {
}
