/*
 * One rule for StringFilterList: its regexp finds candidates, match rechecks a found piece, and
 * convert writes output into an SB.
 */
package ralvato.nora.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class StringFilter {
	private String regexp = null;
	private Pattern pattern = null;

	public String getRegexp() {
		return regexp;
	}

	public StringFilter(String regexp) {
		this.regexp = regexp;
		this.pattern = Pattern.compile(regexp);
	}

	public boolean match(String g) {
		Matcher m = pattern.matcher(g);
		return m.find();
	}

	public void init() {

	}

	public abstract boolean convert(SB sb, String text, Object opt,
			StringFilter prev);
}
