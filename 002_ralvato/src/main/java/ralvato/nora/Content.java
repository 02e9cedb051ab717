/*
 * Base for displayed thread items: holds number, name, time, body text and the set of message
 * numbers referring to it, and decides whether text looks like AA and whether a URL names an
 * image. Subclasses supply buildHtmlString and may override getStringForCopy.
 */
package ralvato.nora;

import java.io.Serializable;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class Content implements Serializable {
	private static final long serialVersionUID = -51352104107109631L;

	// サムネイルのサイズ
	public static final int THUMBNAIL_W = 96;
	public static final int THUMBNAIL_H = 96;

	// メッセージプレフィックス
	public static final String MESSAGE_ANCHOR_PREFIX = "m";

	private String name = null;
	private String time = null;
	private int no = 0;
	/**
	 * Static, so setAutoAA turns detection on or off for every instance; while off, isAA returns
	 * false.
	 */
	private static boolean autoAA = true;
	
	public int getNo() {
		return no;
	}
	public void setNo(int no) {
		this.no = no;
	}

	private String text = null;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		// name must be non-null; bold tags are removed, e.g. "<b>x</b>" becomes "x".
		this.name = name.replaceAll("<b>", "").replace("</b>", "");
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getText() {
		return text;
	}
	public void setText(String text) {
		this.text = text;
	}
	
	/**
	 * Null until the first addRefNo; the TreeSet keeps numbers sorted and ignores repeats.
	 */
	private Set<Integer> refSet = null;
	public void addRefNo(int msgno) {
		if (refSet == null) {
			refSet = new TreeSet<Integer>();
		}
		refSet.add(msgno);
	}
	public Set<Integer> getRefSet() {
		return refSet;
	}
	
	/**
	 * Matches four full-width spaces, two space and full-width-space pairs, or four characters in
	 * a row from ─, ￣, ;, ", ' and ,.
	 */
	private static final Pattern IS_AA_PATTERN = Pattern.compile("(?:　{4}|(?: 　){2}|[─￣;\"',]{4})");
	public boolean isAA(String res) {
		if (autoAA) {
			Matcher m = IS_AA_PATTERN.matcher(res);
			return m.find();
		}
		else {
			return false;
		}
	}

	public String getStringForCopy() {
		return null;
	}

	public abstract void buildHtmlString(
			StringBuilder sb,
			String imgpath);

	/**
	 * Matches only at the very end, ignoring case: "a.JPG" is an image, "a.jpg?x=1" is not.
	 */
	private static Pattern isImagePattern = Pattern.compile(
			"(\\.jpeg$)|(\\.jpg$)|(\\.png$)|(\\.gif$)",
			Pattern.CASE_INSENSITIVE
	);
	public boolean isImage(String url) {
		Matcher m = isImagePattern.matcher(url);
		return m.find();
	}

	public static void setAutoAA(boolean autoAA) {
		Content.autoAA = autoAA;
	}
}
