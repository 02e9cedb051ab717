/*
 * Splits CSV text into rows of fields, honouring double quotes and doubled quotes, and skips blank
 * lines.
 */
package ralvato;

import java.util.ArrayList;
import java.util.List;

/**
 * CSVを読む.
 * 
 */
public class Csv {

	/**
	 * CSVを行と項目に分ける.<br>
	 * 空行は飛ばす.
	 * 
	 * @param data
	 *            CSV
	 * @return 行ごとの項目
	 * @throws Exception
	 *             例外
	 */
	public static String[][] parse(final byte[] data) throws Exception {
		final List<String[]> rows = new ArrayList<String[]>();
		// Decodes with the platform default charset and splits on LF or CRLF.
		final String[] lines = new String(data).split("\r?\n");
		for (int i = 0; i < lines.length; i++) {
			final String line = lines[i];
			// Lines of only whitespace produce no row.
			if (line.trim().length() == 0) {
				continue;
			}
			final List<String> cells = new ArrayList<String>();
			final StringBuilder sb = new StringBuilder();
			boolean quoted = false;
			for (int j = 0; j < line.length(); j++) {
				final char c = line.charAt(j);
				// Inside quotes a doubled quote is one literal quote: "a""b",c gives [a"b, c].
				if (c == '"' && quoted && j + 1 < line.length() && line.charAt(j + 1) == '"') {
					sb.append(c);
					j++;
				} else if (c == '"') {
					quoted = !quoted;
				} else if (c == ',' && !quoted) {
					// Only a comma outside quotes ends a field.
					cells.add(sb.toString());
					sb.setLength(0);
				} else {
					sb.append(c);
				}
			}
			// The last field is always added, so "a," gives [a, ""].
			cells.add(sb.toString());
			rows.add(cells.toArray(new String[cells.size()]));
		}
		return rows.toArray(new String[rows.size()][]);
	}

}
