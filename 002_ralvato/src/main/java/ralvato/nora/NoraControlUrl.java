/*
 * Describes a control link as a type letter plus a zero-based message index, with optional anchor,
 * URL and image indexes. The factories set the type and indexes, getUrl renders only the letter
 * and message index, and parse reads the letter and index back from a string starting with
 * BASE_URL.
 */
package ralvato.nora;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NoraControlUrl {
	public static final String BASE_URL = "http://nora/";
	
	public static final char TYPE_HEADER = 'h';
	public static final char TYPE_BODY = 'b';
	public static final char TYPE_TEXT = 't';
	public static final char TYPE_ANCHOR = 'a';
	public static final char TYPE_URLLINK = 'u';
	public static final char TYPE_IMAGE = 'i';
	
	private char type = 0;
	private int messageIndex = 0;
	/**
	 * -1 means unset; newAnchorUrl, newUrlLinkUrl and newImageUrl fill these, while parse and
	 * newNoraUrl leave them at -1.
	 */
	private int anchorMessageIndex = -1;
	private int urlIndex = -1;
	private int imageIndex = -1;

	/**
	 * Accepts any type letter, including ones without a TYPE_ constant such as 'd'.
	 */
	public static NoraControlUrl newNoraUrl(
			char type,
			int msgidx
		) {
		NoraControlUrl ret = new NoraControlUrl();
		ret.type = type;
		ret.messageIndex = msgidx;
		return ret;
	}

	public static NoraControlUrl newHeaderUrl(
			int msgidx
		) {
		NoraControlUrl ret = new NoraControlUrl();
		ret.type = TYPE_HEADER;
		ret.messageIndex = msgidx;

		return ret;
	}

	public static NoraControlUrl newBodyUrl(
			int msgidx
		) {
		NoraControlUrl ret = new NoraControlUrl();
		ret.type = TYPE_BODY;
		ret.messageIndex = msgidx;

		return ret;
	}

	public static NoraControlUrl newTextUrl(
			int msgidx
		) {
		NoraControlUrl ret = new NoraControlUrl();
		ret.type = TYPE_TEXT;
		ret.messageIndex = msgidx;

		return ret;
	}

	public static NoraControlUrl newAnchorUrl(
			int msgidx,
			int amsgidx
		) {
		NoraControlUrl ret = new NoraControlUrl();
		ret.type = TYPE_ANCHOR;
		ret.messageIndex = msgidx;
		ret.anchorMessageIndex = amsgidx;

		return ret;
	}

	public static NoraControlUrl newUrlLinkUrl(
			int msgidx,
			int urlidx
		) {
		NoraControlUrl ret = new NoraControlUrl();
		ret.type = TYPE_URLLINK;
		ret.messageIndex = msgidx;
		ret.urlIndex = urlidx;

		return ret;
	}

	public static NoraControlUrl newImageUrl(
			int msgidx,
			int urlidx,
			int imgidx
		) {
		NoraControlUrl ret = new NoraControlUrl();
		ret.type = TYPE_IMAGE;
		ret.messageIndex = msgidx;
		ret.urlIndex = urlidx;
		ret.imageIndex = imgidx;

		return ret;
	}

	public String getUrl() {
		// Extra indexes are left out: an image URL for message 2, URL 0, image 1 still gives "i2".
		String ret = Character.toString(type) + messageIndex;
		return ret;
	}

	public char getType() {
		return type;
	}

	public int getMessageIndex() {
		return messageIndex;
	}

	public int getAnchorMessageIndex() {
		return anchorMessageIndex;
	}

	public int getUrlIndex() {
		return urlIndex;
	}

	public int getImageIndex() {
		return imageIndex;
	}

	private static final Pattern PARSE_PATTERN = Pattern.compile(BASE_URL + "[a-z][0-9]+");
	public static NoraControlUrl parse(String url) {
		NoraControlUrl ret = null;
		Matcher m = PARSE_PATTERN.matcher(url);
		if(m.find() && m.start() == 0) {
			ret = new NoraControlUrl();
			ret.type = url.charAt(BASE_URL.length());
			ret.messageIndex = Integer.parseInt(m.group().substring(BASE_URL.length()+1));
		}
		return ret;
	}
}
