package unnamed;

/**
 * A store of named files: the scratchpad cache (Settings) or the flash folder (FlashStorage).
 */
public interface Storage {
    boolean isWritable();

    boolean isReadable();

    boolean findFile(String name);

    void writeFile(String name, byte[] data);

    byte[] readFile(String name);

    void deleteFile(String name);

    long fileLength(String name);

    void flush();

    void sync();

    void release();

    /**
     * Free bytes. Settings keeps back 20 for the header of one more entry.
     */
    long capacity();
}
