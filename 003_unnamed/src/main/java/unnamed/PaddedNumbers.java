package unnamed;

public final class PaddedNumbers {
    private PaddedNumbers() {
    }

    /**
     * Zero-pads n to the pattern's length, so format(7, "0000") gives "0007".
     */
    public static String format(int n, String pattern) {
        StringBuffer buf = new StringBuffer(Integer.toString(n));
        // Only the pattern's length counts. A number as long as the pattern, or longer, is
        // returned unchanged.
        while (buf.length() < pattern.length()) {
            buf.insert(0, '0');
        }
        return buf.toString();
    }
}
