package unnamed;

import java.util.Vector;

import w2ch.app.W2Ch;

/**
 * A stored list of entries, newest first, kept in the file named by getTypeName() as one
 * serialize line per entry.
 */
public class EntryListBase extends Vector {
    public static final int KIND_POST = 0;
    public static final int KIND_FAVORITE = 1;
    /**
     * prune keeps at most this many entries, the newest ones.
     */
    private static final int MAX_ENTRIES = 100;

    private String typeName;
    private int kind;

    public EntryListBase() {
        this(null, -1);
    }

    public EntryListBase(String typeName, int kind) {
        this.typeName = typeName;
        this.kind = kind;
    }

    public String getTypeName() {
        return typeName;
    }

    public ThreadEntry createEntry() {
        // Any kind other than KIND_FAVORITE, including -1, creates a PostEntry.
        return kind == KIND_FAVORITE ? (ThreadEntry) new FavoriteEntry() : new PostEntry();
    }

    /**
     * "SP" selects the cache storage; any other key the flash storage.
     */
    public Storage selectStorage(String key) {
        if ("SP".equals(key)) {
            return Settings.getCacheStorage();
        }
        return Settings.getFlashStorage();
    }

    public Storage getStorage() {
        return selectStorage(W2Ch.getInstance().getStorageKey());
    }

    /**
     * Entries of this list keep no file of their own.
     */
    public void removeFile(ThreadEntry e) {
    }

    /**
     * A match is replaced in place and keeps its fileKey; a new entry is prepared and goes first.
     * Returns the entry's fileKey.
     */
    public String upsertEntry(ThreadEntry e) {
        ThreadEntry old = findEntry(e);
        if (old != null) {
            // The fileKey is copied before the swap so the replacement stays linked to the
            // existing file.
            e.fileKey = old.fileKey;
            setElementAt(e, indexOf(old));
        } else {
            // prepare runs only for entries not already in the list.
            e.prepare();
            insertElementAt(e, 0);
        }
        return e.fileKey;
    }

    /**
     * payload is not used here.
     */
    public void saveEntry(String key, ThreadEntry e, Object payload) {
        upsertEntry(e);
        prune(key);
    }

    public void save(ThreadEntry e, Object payload) {
        saveEntry(W2Ch.getInstance().getStorageKey(), e, payload);
    }

    public ThreadEntry findEntry(ThreadEntry e) {
        for (int i = 0; i < size(); i++) {
            if (((ThreadEntry) elementAt(i)).isSameEntry(e)) {
                return (ThreadEntry) elementAt(i);
            }
        }
        return null;
    }

    /**
     * Keeps the first 100 entries, removing the files of the rest, then writes the list.
     */
    public void prune(String key) {
        // New entries go first, so trimming from the end drops the oldest. removeFile runs while
        // the entry is still in the list.
        while (size() > MAX_ENTRIES) {
            removeFile((ThreadEntry) lastElement());
            removeElementAt(size() - 1);
        }
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < size(); i++) {
            buf.append(((ThreadEntry) elementAt(i)).serialize());
        }
        // The whole list is rewritten each time, to the storage chosen by the given key.
        selectStorage(key).writeFile(getTypeName(), buf.toString().getBytes());
    }

    public void addEntry(ThreadEntry e) {
        save(e, null);
    }

    public void load() {
        // Cleared first; if there is no file, the list stays empty.
        removeAllElements();
        Storage s = getStorage();
        if (s.findFile(getTypeName())) {
            String[][] rows = ResponseParser.parse(s.readFile(getTypeName()));
            for (int i = 0; i < rows.length; i++) {
                ThreadEntry e = createEntry();
                e.deserialize(rows[i]);
                addElement(e);
            }
        }
    }
}
