/*
 * Small text helpers that the stores and screens share: zero-padding of numbers, splitting on a
 * separator, parsing the quoted comma records the stores keep, and converting between strings and
 * MS932 bytes. parseRecords builds on split. The byte conversions turn a missing encoding into an
 * unchecked exception, so callers need no checked handler.
 */
package unnamed;

import java.io.UnsupportedEncodingException;
import java.util.Vector;

public final class TextUtil {

    /** Zero-pads n to the pattern's length: (7, "0000") gives "0007". */
    public static String formatNumber(int n, String pattern) {
        StringBuffer sb = new StringBuffer(Integer.toString(n));
        // Nothing is cut when the number is already as long as the pattern: (12345, "00") gives
        // "12345". A negative number gets its zeros before the minus sign: (-5, "000") gives
        // "0-5".
        while (sb.length() < pattern.length()) {
            sb.insert(0, '0');
        }
        return sb.toString();
    }

    /** The pieces between the separators, empty ones included. */
    public static String[] split(String s, String separator) {
        Vector parts = new Vector();
        int start = 0;
        int end;
        // A separator at the very end yields a trailing empty piece: split("a,,b,", ",") gives
        // "a", "", "b", "".
        while ((end = s.indexOf(separator, start)) >= 0) {
            parts.addElement(s.substring(start, end));
            start = end + separator.length();
        }
        // The text after the last separator is always added, so an empty string gives one empty
        // piece and the result is never an empty array.
        parts.addElement(s.substring(start));
        String[] ret = new String[parts.size()];
        parts.copyInto(ret);
        return ret;
    }

    /** One row per non-empty line, fields split at commas outside double quotes, quotes removed. */
    public static String[][] parseRecords(String text) {
        Vector rows = new Vector();
        String[] lines = split(text, "\n");
        for (int i = 0; i < lines.length; i++) {
            if (lines[i].trim().length() == 0) {
                continue;
            }
            Vector fields = new Vector();
            StringBuffer field = new StringBuffer();
            boolean quoted = false;
            for (int j = 0; j < lines[i].length(); j++) {
                char c = lines[i].charAt(j);
                // A quote only toggles the state and is never copied, so a doubled quote inside a
                // field vanishes: the line "a,b",c gives the fields a,b and c.
                if (c == '"') {
                    quoted = !quoted;
                } else if (c == ',' && !quoted) {
                    fields.addElement(field.toString());
                    field = new StringBuffer();
                } else if (c != '\r') {
                    field.append(c);
                }
            }
            fields.addElement(field.toString());
            String[] row = new String[fields.size()];
            fields.copyInto(row);
            rows.addElement(row);
        }
        String[][] ret = new String[rows.size()][];
        rows.copyInto(ret);
        return ret;
    }

    /** Text as the phone stores and sends it (MS932). */
    public static byte[] toBytes(String s) {
        try {
            return s.getBytes("MS932");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e.toString());
        }
    }

    public static String toText(byte[] data) {
        try {
            return new String(data, "MS932");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e.toString());
        }
    }
}
