/*
 * Applies a list of StringFilters to text in one pass. compile must run after the filters are
 * added, joining their regexps into one alternation. filter then passes the text between matches
 * to appendNonFilteredString and hands each match to the first filter whose own pattern finds
 * something in it.
 */
package ralvato.nora.util;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringFilterList extends ArrayList<StringFilter> {
	private static final long serialVersionUID = 3184642632356373736L;

	private Pattern filterPatterns = null;
	/**
	 * Every list and every call share one static buffer, which caps each result at 32768
	 * characters.
	 */
	private static SB sb = new SB(1024 * 32);

	public void compile() {
		StringBuilder sb = new StringBuilder();
		for (StringFilter f : this) {
			if (sb.length() > 0) {
				sb.append('|');
			}
			sb.append('(');
			sb.append(f.getRegexp());
			sb.append(')');
		}
		filterPatterns = Pattern.compile(sb.toString());
	}

	protected void appendNonFilteredString(SB sb, String text, Object opt) {
		sb.append(text);
	}

	public String filter(String text, Object opt) {
		Matcher m = filterPatterns.matcher(text);
		sb.empty();
		for (StringFilter f : this) {
			f.init();
		}
		int s0 = 0;
		StringFilter pf = null;
		while (true) {
			if (!m.find(s0)) {
				pf = null;
				appendNonFilteredString(sb, text.substring(s0), opt);
				break;
			}
			int s = m.start();
			String g = m.group();
			if (s0 < s) {
				pf = null;
				appendNonFilteredString(sb, text.substring(s0, s), opt);
			}
			for (StringFilter f : this) {
				if (!f.match(g)) {
					continue;
				}
				if (f.convert(sb, g, opt, pf)) {
					pf = f;
				} else {
					pf = null;
				}
				break;
			}
			s0 = s + g.length();
		}
		return sb.toString();
	}
}
