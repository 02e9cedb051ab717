package unnamed;

/**
 * One save to the SD store. type 0 is an image, 2 a movie, 3 page texts joined by U+001E.
 */
public final class WriteEntry {
    public String title;
    public String url;
    /**
     * SdStore writes type as a number into its index row.
     */
    public int type;
}
