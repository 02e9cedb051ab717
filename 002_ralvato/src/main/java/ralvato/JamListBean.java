package ralvato;

/**
 * 自鯖CGI用板設定のJAM名.
 * 
 */
public class JamListBean {

	/**
	 * 設定の1行からJAM名を作る.
	 * 
	 * @param row
	 *            設定の1行
	 * @return 項目を_でつないだ名前
	 */
	public String getJamname(final String[] row) {
		// An empty row gives an empty name, and {"a", "b", "c"} gives "a_b_c".
		final StringBuilder sb = new StringBuilder();
		for (int i = 0; i < row.length; i++) {
			if (i > 0) {
				sb.append('_');
			}
			sb.append(row[i]);
		}
		return sb.toString();
	}

}
