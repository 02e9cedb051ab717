package unnamed;

/**
 * An entry of a stored list. Callers use serialize, deserialize, isSameEntry and render; each
 * forwards to toRecord, fromRecord, sameAs and toDisplayText, so a subclass overrides one of the
 * two sets.
 */
public abstract class ThreadEntry {
    private static long lastKey;

    public String title;
    public String url;
    public String fileKey;
    public String category;
    public int feedType;
    public int mark;
    public int viewId;

    /**
     * Gives the entry a file key unless it has one.
     */
    public void prepare() {
        if (fileKey == null) {
            fileKey = newKey();
        }
    }

    /**
     * A unique, file-safe key of at most 12 characters.
     */
    static synchronized String newKey() {
        // The key is never below the clock and always above the last key, so two calls in the same
        // millisecond still differ. Base 36 gives only digits and lowercase letters.
        lastKey = Math.max(lastKey + 1, System.currentTimeMillis());
        return Long.toString(lastKey, 36);
    }

    public String serialize() {
        return toRecord();
    }

    public void deserialize(String[] fields) {
        fromRecord(fields);
    }

    public boolean isSameEntry(ThreadEntry other) {
        return sameAs(other);
    }

    public String render(int id) {
        return toDisplayText(id);
    }

    /**
     * Throws when serialize is called on a subclass that overrides neither it nor this method. The
     * same holds for the three methods below.
     */
    public String toRecord() {
        throw new IllegalStateException();
    }

    public void fromRecord(String[] fields) {
        throw new IllegalStateException();
    }

    public boolean sameAs(ThreadEntry other) {
        throw new IllegalStateException();
    }

    public String toDisplayText(int id) {
        throw new IllegalStateException();
    }
}
