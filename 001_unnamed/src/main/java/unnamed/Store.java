package unnamed;

/**
 * A place that holds named files: the scratchpad (SoundSettings) or the storage device
 * (StorageFileStore).
 */
public interface Store {
    boolean exists(String fileName);

    /**
     * Callers write whole files: ThreadStorage rewrites "savelist" in full on every save.
     */
    void writeFile(String fileName, byte[] data);

    byte[] readFile(String fileName);

    void deleteFile(String fileName);

    void preload();

    void flush();

    void release();

    long getFreeSpace();

    long getFileLength(String fileName);
}
