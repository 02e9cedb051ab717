package unnamed;

/**
 * An entry of a stored list with a title and a key.
 */
public abstract class ListEntry {
    /**
     * Both stay null until deserialize or a caller fills them.
     */
    public String title = null;
    public String key = null;

    /** One line of the stored list. */
    public abstract String serialize();

    public abstract void deserialize(String[] fields);

    public abstract boolean sameKeyAs(ListEntry other);

    /** A line of form markup; a negative counter gives plain text. */
    public abstract String formatLine(int counter);
}
