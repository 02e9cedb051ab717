/*
 * Splits MS932 dat text into lines and each line into its <>-separated fields; a null dat gives no
 * rows.
 */
package ralvato;

/**
 * datを行と項目に分ける.
 * 
 */
public class DatParser {

	/**
	 * datを行ごとに&lt;&gt;で分ける.
	 * 
	 * @param dat
	 *            MS932のdat
	 * @return 行ごとの項目 nullのときは空
	 * @throws Exception
	 *             例外
	 */
	public static String[][] parse(final byte[] dat) throws Exception {
		if (dat == null) {
			return new String[0][];
		}
		// CRs are removed and -1 keeps empty lines, so blank res lines keep their place.
		final String[] lines = new String(dat, "MS932").replace("\r", "").split("\n", -1);
		int count = lines.length;
		// The empty piece after a final newline is dropped, so "a\n" gives one row.
		if (lines[count - 1].length() == 0) {
			count--;
		}
		final String[][] ret = new String[count][];
		for (int i = 0; i < count; i++) {
			// -1 keeps trailing empty fields: "a<><>" gives [a, "", ""].
			ret[i] = lines[i].split("<>", -1);
		}
		return ret;
	}

}
