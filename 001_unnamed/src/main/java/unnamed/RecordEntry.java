package unnamed;

/**
 * An entry of a stored list that names a thread: threadId = the thread's URL, boardName = its
 * board.
 */
public abstract class RecordEntry {
    /**
     * Both stay null until fromRecord or a caller fills them.
     */
    public String threadId = null;
    public String boardName = null;

    /** One line of the stored list. */
    public abstract String toRecord();

    public abstract void fromRecord(String[] fields);

    public abstract boolean isSameThread(RecordEntry other);

    /** A line of form markup; a negative index gives plain text. */
    public abstract String toDisplayString(int index);
}
