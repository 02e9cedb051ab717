package unnamed;

/**
 * A thread being saved: its URL, title and key (the file name), and the relay's max-resno (count)
 * and readed-max-resno (offset).
 */
final class ThreadInfo {
    public String url = null;
    public String title = null;
    /**
     * The URL's last path segment, trailing slash removed (see prepareThread).
     */
    public String key = null;
    public int count = 0;
    public int offset = 0;
}
