/*
 * A lazily created singleton that holds store 0 (SoundSettings), store 1 (StorageFileStore) and
 * the ThreadStorage. Settings live in a Hashtable: set changes only memory until save writes every
 * pair to "setting", and beginEdit reloads from that file. On a first run with no "setting", the
 * constructor writes it and creates "ownerinf", which the top screen checks for.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * The stores (0 scratchpad, 1 storage device) and the settings, kept as "key=value" lines in the
 * scratchpad file "setting".
 */
public final class StorageManager {
    private static StorageManager instance = null;
    private final Store[] stores;
    private final Hashtable settings = new Hashtable();
    private final ThreadStorage storage;

    /**
     * Both stores are created before ThreadStorage, which receives this manager, and before the
     * text helpers here use store 0.
     */
    private StorageManager() {
        stores = new Store[] {new SoundSettings(), new StorageFileStore()};
        storage = new ThreadStorage(this);
        if (exists("setting")) {
            beginEdit();
        } else {
            save();
            writeText("ownerinf", "1");
        }
    }

    /**
     * Synchronized, so two threads calling at once still get a single instance.
     */
    public static synchronized StorageManager getInstance() {
        if (instance == null) {
            instance = new StorageManager();
        }
        return instance;
    }

    public Store getStore(int index) {
        return stores[index];
    }

    public ThreadStorage getStorage() {
        return storage;
    }

    /** A setting, or null when unset. */
    public String get(String key) {
        return (String)settings.get(key);
    }

    public void set(String key, String value) {
        settings.put(key, value);
    }

    /** Reloads "setting", dropping unsaved changes. */
    public void beginEdit() {
        // A line without '=' or beginning with '=' is skipped. "a=b=c" gives key "a" with value
        // "b=c".
        settings.clear();
        String[] lines = TextUtil.split(readText("setting"), "\n");
        for (int i = 0; i < lines.length; i++) {
            int eq = lines[i].indexOf('=');
            if (eq > 0) {
                settings.put(lines[i].substring(0, eq), lines[i].substring(eq + 1));
            }
        }
        SoundSettings.setCacheEnabled("1".equals(get("sp")));
    }

    public void save() {
        set("sp", SoundSettings.getCacheEnabled() ? "1" : "0");
        // Hashtable key order is not fixed, so the order of lines in "setting" can change from one
        // save to the next.
        StringBuffer sb = new StringBuffer();
        for (Enumeration e = settings.keys(); e.hasMoreElements();) {
            String key = (String)e.nextElement();
            sb.append(key).append('=').append(settings.get(key)).append('\n');
        }
        writeText("setting", sb.toString());
    }

    public int getNewArrivalVibration() {
        String v = get("newitem");
        // Unlike GameState.getInt, a value that is not numeric makes parseInt throw a
        // NumberFormatException here.
        return v == null ? 0 : Integer.parseInt(v);
    }

    public void setNewArrivalVibration(int ms) {
        set("newitem", Integer.toString(ms));
    }

    public String getSaveOrder() {
        String v = get("saveorder");
        return v == null ? "0" : v;
    }

    public void setSaveOrder(String order) {
        set("saveorder", order);
    }

    public int getSaveDelay() {
        String v = get("savedelay");
        return v == null ? 0 : Integer.parseInt(v);
    }

    /**
     * Checks store 0 only; every text helper in this class uses the scratchpad.
     */
    public boolean exists(String name) {
        return stores[0].exists(name);
    }

    /** The scratchpad file as text, "" when absent. */
    public String readText(String name) {
        return exists(name) ? TextUtil.toText(stores[0].readFile(name)) : "";
    }

    /** Quoted CSV rows; empty when absent. */
    public String[][] readRecords(String name) {
        return TextUtil.parseRecords(readText(name));
    }

    public void writeText(String name, String text) {
        stores[0].writeFile(name, TextUtil.toBytes(text));
    }

    /**
     * Deleting a name that does not exist does nothing.
     */
    public void delete(String name) {
        if (exists(name)) {
            stores[0].deleteFile(name);
        }
    }
}
