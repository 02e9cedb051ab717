/*
 * Splits MS932 comma-separated text into rows of fields, using a quote toggle rather than escape
 * handling.
 */
package unnamed;

import java.util.Vector;

public final class ResponseParser {
    private ResponseParser() {
    }

    /**
     * MS932 text to rows at '\n' (CR and blank lines dropped) and fields at ',' outside quotes,
     * with the quotes removed. null gives no rows.
     */
    public static String[][] parse(byte[] data) {
        if (data == null) {
            return new String[0][];
        }
        String text;
        try {
            text = new String(data, "MS932");
        } catch (java.io.UnsupportedEncodingException e) {
            text = new String(data);
        }
        Vector rows = new Vector();
        int start = 0;
        while (start < text.length()) {
            int end = text.indexOf('\n', start);
            // A final line without '\n' is still read, because end falls back to the text length.
            if (end < 0) {
                end = text.length();
            }
            // CR is removed anywhere in the line, so CRLF text works and a line holding only CR
            // counts as blank.
            String line = text.substring(start, end).replace("\r", "");
            start = end + 1;
            if (line.length() == 0) {
                continue;
            }
            Vector fields = new Vector();
            StringBuffer field = new StringBuffer();
            boolean quoted = false;
            for (int i = 0; i < line.length(); i++) {
                char c = line.charAt(i);
                if (c == '"') {
                    // Quotes only toggle the mode and are never kept, so "a""b" gives ab, and a
                    // comma inside quotes stays in the field.
                    quoted = !quoted;
                } else if (c == ',' && !quoted) {
                    fields.addElement(field.toString());
                    field.setLength(0);
                } else {
                    field.append(c);
                }
            }
            // The last field is added after the loop, so a,b, gives three fields, the last one
            // empty.
            fields.addElement(field.toString());
            String[] row = new String[fields.size()];
            fields.copyInto(row);
            rows.addElement(row);
        }
        String[][] result = new String[rows.size()][];
        rows.copyInto(result);
        return result;
    }
}
