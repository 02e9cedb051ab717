/*
 * Fetches a Machi BBS thread as numbered rows and rebuilds a 2ch-style dat in which line n is res
 * n, then cuts it into blocks.
 */
package ralvato;

/**
 * まちBBSのdatを取得するBean.
 * 
 */
public class BBSMachiBean extends DatBean {

	@Override
	public byte[] getDatFile(final String url, final int start, final int finish, final int last, final String path) throws Exception {
		// Turns .../key/ into .../key/1- (from res 1 on), and getObject's raw flag swaps read.cgi
		// for the raw-output CGI.
		final byte[] raw = getObject(url.replaceFirst("/?$", "/1-"), true);
		if (raw == null) {
			return null;
		}
		final String[][] rows = DatParser.parse(toMS932(raw));
		final StringBuilder sb = new StringBuilder();
		int no = 1;
		for (int i = 0; i < rows.length; i++) {
			// Rows with fewer than 5 fields are skipped; field 0 must be a number or parseInt
			// throws.
			if (rows[i].length >= 5) {
				final int n = Integer.parseInt(rows[i][0]);
				// Missing numbers are filled with empty lines: rows 1 and 4 produce two empty
				// lines for 2 and 3.
				for (; no < n; no++) {
					sb.append("<><><><>\n");
				}
				sb.append(toLine(rows[i]));
				sb.append('\n');
				// A number at or below the current one adds no filler and appends its line anyway.
				no = n + 1;
			}
		}
		return getThreadDatjar(url, start, finish, last, sb.toString().getBytes("MS932"));
	}

	/**
	 * 板の生データをMS932にする.
	 * 
	 * @param raw
	 *            生データ
	 * @return MS932のデータ
	 * @throws Exception
	 *             例外
	 */
	protected byte[] toMS932(final byte[] raw) throws Exception {
		return raw;
	}

	/**
	 * 番号付きの1行を2ch形式の行にする.
	 * 
	 * @param row
	 *            no,name,mail,date ID,text,title
	 * @return name<>mail<>date ID<>text<>title
	 */
	protected String toLine(final String[] row) {
		// Title only when the row has a sixth field, otherwise empty.
		return row[1] + "<>" + row[2] + "<>" + row[3] + "<>" + row[4] + "<>" + (row.length > 5 ? row[5] : "");
	}

}
