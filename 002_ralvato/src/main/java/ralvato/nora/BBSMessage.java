/*
 * Holds one message of a thread and turns its raw body into linked HTML. convertText runs the
 * static filter list over the body with this message as the option object: existing link tags are
 * removed, references, URLs and ID strings become links whose ids carry this message's zero-based
 * index, other text is wrapped in text links, and anchorList and urlList fill up as a side effect.
 * getMsgLine and setMsgLine write and read a "<>"-separated line with the fields and both lists,
 * and buildHtmlString and getStringForCopy render the stored fields.
 */
package ralvato.nora;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ralvato.nora.util.SB;
import ralvato.nora.util.StringFilter;
import ralvato.nora.util.StringFilterList;

public class BBSMessage extends Content {
	private static final long serialVersionUID = 5856558825377367950L;

	// バッファ
	private static SB resBuffer = new SB(32768);
	
	private String mail = null;
	private String id = null;
	private int idCount = 0;
	
	
	/**
	 * 行情報を書き出し
	 * @return 行情報
	 */
	
	public String getMsgLine() {
		// バッファを空にする
		SB sb = resBuffer;
		sb.empty();
		
		sb.append(Integer.toString(getNo()));
		sb.append("<>");
		sb.append(getName());
		sb.append("<>");
		sb.append(getMail());
		sb.append("<>");
		sb.append(getTime());
		sb.append("<>");
		sb.append(getId());
		sb.append("<>");
		sb.append(getText());
		if(anchorList != null) {
			for (String s : anchorList) {
				sb.append("<>");
				sb.append(s);
			}
		}
		// The extra empty field marks where anchors end and URLs begin, which setMsgLine relies
		// on; it is written even when anchorList is null, so a message with only URLs ends in
		// "text<><>url".
		if(urlList != null) {
			sb.append("<>");
			for (String s : urlList) {
				sb.append("<>");
				sb.append(s);
			}
		}
		sb.append("\n");

		return sb.toString();
	}

	/**
	 * 行情報をセット
	 * @param line 行情報
	 */
	public void setMsgLine(List<String> line) {
		// Expects at least six fields in getMsgLine's order, with a numeric first field; parsed
		// anchors and URLs are appended to any lists this message already holds.
		int idx = 0;
		setNo(Integer.parseInt(line.get(idx++)));
		setName(line.get(idx++));
		setMail(line.get(idx++));
		setTime(line.get(idx++));
		setId(line.get(idx++));
		setText(line.get(idx++));

		int i;
		for(i=idx;i<line.size();i++) {
			String str = line.get(i);
			if (str == null || str.length() == 0) {
				i++;
				break;
			}
			if (anchorList == null) {
				anchorList = new ArrayList<String>();
			}
			anchorList.add(str);
		}
		for(;i<line.size();i++) {
			if (urlList == null) {
				urlList = new ArrayList<String>();
			}
			urlList.add(line.get(i));
		}
	}

	public String getMail() {
		return mail;
	}

	public void setMail(String mail) {
		this.mail = mail;
	}

	public String getId() {
		return id;
	}

	private static final Pattern MARK_ID_PATTERN = Pattern.compile("ID:[[\\!-@A-Za-z]&&[^<>]]+");
	/**
	 * Returns the first "ID:" run of characters from '!' to '@' or ASCII letters, e.g. "ID:ab12"
	 * from "ID:ab12 BE:9"; null when id is null or has no match.
	 */
	public String getIdOnly() {
		String ret=null;
		if (id != null) {
			Matcher m = MARK_ID_PATTERN.matcher(id);
			if (m.find()) {
				ret = m.group();
			}
		}
		return ret;
	}
	public void setId(String id) {
		this.id = id;
	}

	public int getIdCount() {
		return idCount;
	}

	public void setIdCount(int idCount) {
		this.idCount = idCount;
	}

	/**
	 * Null until the first anchor is added by setMsgLine or by addAnchor during filtering; entries
	 * are reference text after fullToHalf, e.g. "12-13".
	 */
	private List<String> anchorList = null;
	public List<String> getAnchorList() {
		return anchorList;
	}

	private List<String> urlList = null;
	public List<String> getUrlList() {
		return urlList;
	}

	public void setText(String text) {
		super.setText(text);
	}

	private String imagepath = null;
	public String convertText(String text, String imgpath) {
		// Set before filtering because MarkUrlFilter reads it, through the message passed as the
		// option object, when it builds thumbnail tags.
		imagepath = imgpath;
		return STRING_FILTER_LIST.filter(text, this);
	}
	
	/**
	 * NoraURL生成
	 * @param id ID文字列
	 * @return NoraURL
	 */
	public String getNoraUrl(String id) {
		// idの文法は <type><index>_<aux1>_<aux2>....
		String[] p = id.substring(1).split("_");
		// Only the type letter and the number before the first '_' reach the URL, e.g. "a4_11"
		// gives "a4", while "m4" gives the header form "h4".
		if (id.charAt(0) == 'm') {
			// メッセージの場合はヘッダURLとして生成する
			NoraControlUrl url = NoraControlUrl.newHeaderUrl(Integer.parseInt(p[0]));
			return url.getUrl();
		}
		NoraControlUrl url = NoraControlUrl.newNoraUrl(
				id.charAt(0),	// type
				Integer.parseInt(p[0])		// idx0
		);
		return url.getUrl();
	}
	
	public String getStyleClass(String id) {
		String ret = "ls";
		// Only 'm' and 'b' ids get "ts"; the a, i, u and d ids built in this class get "ls".
		if (id.charAt(0) == 'm' || id.charAt(0) == 'b') {
			ret = "ts";
		}
		return ret;
	}

	/**
	 * Turns ASCII or full-width digits into ASCII digits and either hyphen into '-', dropping
	 * everything else, e.g. "&gt;&gt;１２－３" becomes "12-3".
	 */
	private String fullToHalf(String str) {
		StringBuilder sb = new StringBuilder();
		for(int i=0;i<str.length();i++) {
			char c = str.charAt(i);
			if ('0' <= c && c <= '9') {
				sb.append(c);
			}
			else if (c == '０') {
				sb.append('0');
			}
			else if (c == '１') {
				sb.append('1');
			}
			else if (c == '２') {
				sb.append('2');
			}
			else if (c == '３') {
				sb.append('3');
			}
			else if (c == '４') {
				sb.append('4');
			}
			else if (c == '５') {
				sb.append('5');
			}
			else if (c == '６') {
				sb.append('6');
			}
			else if (c == '７') {
				sb.append('7');
			}
			else if (c == '８') {
				sb.append('8');
			}
			else if (c == '９') {
				sb.append('9');
			}
			else if (c == '-' || c == '－') {
				sb.append('-');
			}
		}
		return sb.toString();
	}
	private void addAnchor(
			SB sb,
			String str
	) {
		String v = fullToHalf(str);
		if(anchorList == null) {
			anchorList = new ArrayList<String>();
		}
		anchorList.add(v);
		String[] va = v.split("-");
		// Only the range's first number is linked, made zero-based: message 5 with "&gt;&gt;12-13"
		// gets id "a4_11" and href "a4", and the link shows the text as written.
		int aidx = Integer.parseInt(va[0]) - 1;
		String id = "a" + (getNo()-1) + "_" + aidx;
		String href = getNoraUrl(id);
		String cls = getStyleClass(id);
		sb.append("<a href=");
		sb.append(href);
		sb.append(" onclick=a('");
		sb.append(id);
		sb.append("') class=");
		sb.append(cls);
		sb.append(">");
		sb.append(str);
		sb.append("</a>");
	}

	/**
	 * Removes existing open tags ending in "_blank"> and every </a>, since convert appends
	 * nothing; match claims groups starting with '<'.
	 */
	private static class DeleteAnchorTagFilter extends StringFilter {
		public DeleteAnchorTagFilter() {
			super("(<a href=.+?\"_blank\">)|(</a>)");
		}
		public boolean match(String g) {
			boolean ret = false;
			if (g.charAt(0) == '<') {
				ret = true;
			}
			return ret;
		}
		public boolean convert(SB sb, String group, Object opt, StringFilter prevfilter) {
			return true;
		};
	};

	private static class MarkAnchorFilter extends StringFilter {
		public MarkAnchorFilter() {
			// One or two of "&gt;", '＞', ',' or '，', then one to four digits and an optional
			// hyphen plus one to four more, full-width forms included, e.g. "&gt;&gt;12-15" or
			// ",3".
			super("(((&gt;)|[＞,，]){1,2}[0-9０-９]{1,4}([-－][0-9０-９]{1,4})?)");
		}
		public boolean match(String g) {
			boolean ret = false;
			if (g.charAt(0) == '&' || g.charAt(0) == '＞' || g.charAt(0) == ',' || g.charAt(0) == '，') {
				ret = true;
			}
			return ret;
		}
		public boolean convert(SB sb, String group, Object opt, StringFilter prevfilter) {
			boolean r = true;
			BBSMessage msg = (BBSMessage)opt;
			
			if (group.charAt(0) != ',' && group.charAt(0) != '，') {
				msg.addAnchor(sb, group);
			}
			else {
				// ,だったとき
				if (prevfilter == this || prevfilter instanceof DeleteAnchorTagFilter) {
					// A comma continues a reference list only right after this filter or a removed
					// tag, as in "&gt;&gt;1,2" or "&gt;&gt;1</a>,2": the comma stays plain and the
					// number after it is linked.
					sb.append(group.charAt(0));
					msg.addAnchor(sb, group.substring(1));		
				}
				else {
					// 前回のフィルタがAnchor扱いされていない
					// 非表示アンカーとしてフィルタリングし直す
					r = false;
					// Otherwise the whole group, comma included, is wrapped as ordinary text and
					// false is returned.
					msg.addHiddenAnchor(sb, group);
				}
			}
			return r;
		};
	};

	private static class MarkUrlFilter extends StringFilter {
		/**
		 * Counts images only; this filter lives in the static list shared by all messages, so the
		 * count carries on until init resets it.
		 */
		private int imgidx = 0;
		public MarkUrlFilter() {
			super("(https?|ttps?|tps?|ps?)(:\\/\\/[-_.!~*\\'()a-zA-Z0-9;\\/?:\\@&=+\\$,%#]+)");
		}
		public boolean match(String g) {
			boolean ret = false;
			// とりあえず適当にフィルタリング
			if (g.indexOf("://") > 0) {
				ret = true;
			}
			return ret;
		}
		public void init() {
			imgidx = 0;
		}
		public boolean convert(SB sb, String group, Object opt, StringFilter prevfilter) {
			BBSMessage msg = (BBSMessage)opt;
			String url = group;
			String furl = url;
			if (furl.indexOf("tp://") == 0) {
				furl = "ht" + furl;
			}
			if (furl.charAt(0) != 'h') {
				furl = "h" + furl;
			}
			boolean isimg = msg.isImage(furl);
			// メッセージ内において一意のIndexを取得する
			if (msg.urlList == null) {
				msg.urlList = new ArrayList<String>();
			}
			// The index counts every URL already stored, images included, so each URL of one
			// message gets its own number.
			int uidx = msg.urlList.size();
			msg.urlList.add(furl);
			String imgfile = null;
			if (isimg) {
				// E.g. message 3 whose first URL is an image: file "img2_0", id "i2_0_0", href
				// "i2", and imgidx then moves to 1.
				imgfile = "img" + (msg.getNo()-1) + "_" + imgidx;
				String id = "i" + (msg.getNo()-1) + "_" + uidx + "_" + (imgidx++);
				String href = msg.getNoraUrl(id);
				String cls = msg.getStyleClass(id);
				sb.append("<a id=");
				sb.append(id);
				sb.append(" href=");
				sb.append(href);
				sb.append(" onclick=a('");
				sb.append(id);
				sb.append("') class=");
				sb.append(cls);
				sb.append(">");
			}
			else {
				String id = "u" + (msg.getNo()-1) + "_" + uidx;
				String href = msg.getNoraUrl(id);
				String cls = msg.getStyleClass(id);
				sb.append("<a href=");
				sb.append(href);
				sb.append(" onclick=a('");
				sb.append(id);
				sb.append("') class=");
				sb.append(cls);
				sb.append(">");
			}
			sb.append(url);
			if(isimg) {
				// The thumbnail, read from the folder given to convertText and sized THUMBNAIL_W
				// by THUMBNAIL_H, sits inside the same link as the URL text.
				sb.append("<br><img src=file://");
				sb.append(msg.imagepath);
				sb.append(File.separator);
				sb.append(imgfile);
				sb.append(" width="+THUMBNAIL_W);
				sb.append(" height="+THUMBNAIL_H);
				sb.append(">");
			}
			sb.append("</a>");
			return true;
		}
	};

	private static class MarkIDFilter extends StringFilter {
		public MarkIDFilter() {
			super("ID:[[\\!-@A-Za-z]&&[^<>]]+");
		}
		public boolean match(String g) {
			boolean ret = false;
			if(g.indexOf("ID:") == 0) {
				ret = true;
			}
			return ret;
		}
		public boolean convert(SB sb, String g, Object opt, StringFilter prevfilter) {
			BBSMessage msg = (BBSMessage)opt;
			// Message 7 with "ID:Ab3" gets id "d6_Ab3" and href "d6"; the pattern is the same as
			// MARK_ID_PATTERN.
			String id = "d" + (msg.getNo()-1) + "_" + g.substring(3);
			String href = msg.getNoraUrl(id);
			String cls = msg.getStyleClass(id);
			sb.append("<a href=");
			sb.append(href);
			sb.append(" onclick=a('");
			sb.append(id);
			sb.append("') class=");
			sb.append(cls);
			sb.append(">");
			sb.append(g);
			sb.append("</a>");
			return true;
		}
	};

	private static class MsgFilterList extends StringFilterList {
		private static final long serialVersionUID = 2732590062035716396L;
		/**
		 * All filters are added before compile() runs; appendNonFilteredString wraps text outside
		 * any match as a text link.
		 */
		public MsgFilterList() {
			add(new DeleteAnchorTagFilter());
			add(new MarkAnchorFilter());
			add(new MarkUrlFilter());
			add(new MarkIDFilter());
			compile();
			
		}
		protected void appendNonFilteredString(
				SB sb,
				String text,
				Object opt
		) {
			BBSMessage msg = (BBSMessage)opt;
			msg.addHiddenAnchor(sb, text);
		};
	}

	private static final StringFilterList STRING_FILTER_LIST = new MsgFilterList();

	// <br>で行を区切る
	private static final Pattern ADD_HIDDEN_ANCHOR_PATTERN = Pattern.compile("<[Bb][Rr]>");
	/**
	 * 隠れアンカー挿入
	 * 512文字を超えるメッセージは15行ごとに複数のアンカーに別ける
	 */
	private void addHiddenAnchor(SB sb, String text) {

		// Whitespace-only text is dropped from the output.
		if (text.trim().length() == 0) {
			return;
		}
		
		String id = "t" + (getNo()-1);
		String href = getNoraUrl(id);
		String astart = "<a href=" + href + ">";

		// Long text is split at <br> tags in any case, rewritten lowercase; after every 15th tag
		// the link closes and reopens, so 40 tags give three links, and text ending on its 15th
		// tag leaves an empty link.
		if (text.length() > 512) {

			Matcher m = ADD_HIDDEN_ANCHOR_PATTERN.matcher(text);
			int lines = 0;
			int idx0 = 0;
			int idx;
			
			sb.append(astart);
			while(m.find(idx0)) {
				idx = m.start();
				String str = text.substring(idx0, idx);
				sb.append(str);
				sb.append("<br>");
				idx0 = idx + m.group().length();
				lines++;
				if (lines % 15 == 0) {
					sb.append("</a>");
					sb.append(astart);
				}
			}
	
			// Text after the last tag, or all of it when there is none, goes before the final
			// close.
			if(idx0 < text.length()) {
				String str = text.substring(idx0);
				sb.append(str);
			}
			sb.append("</a>");
		}
		else {
			sb.append(astart);
			sb.append(text);
			sb.append("</a>");
		}
		
	}

	@Override
	public String getStringForCopy() {
		StringBuilder sb = new StringBuilder();
		sb.append(Integer.toString(getNo()));
		if(getRefSet() != null) {
			sb.append("(");
			sb.append(getRefSet().size());
			sb.append(")");			
		}
		sb.append(":");
		sb.append(getName());
		sb.append("[");
		sb.append(mail);
		sb.append("]\n");
		sb.append(getTime() + " " + getId() + (getIdCount() <= 1 ? "" : "(" + getIdCount() + ")"));
		sb.append("\n");
		sb.append(getText().replaceAll("<br>", "\n"));
		
		// Tags are stripped before entities are decoded, so an escaped "&lt;b&gt;" survives as
		// "<b>"; "&amp;" comes last, so "&amp;lt;" gives "&lt;", not "<".
		return sb.toString().replaceAll("<.*?>", "")
				.replaceAll("&gt;", ">")
				.replaceAll("&lt;", "<")
				.replaceAll("&amp;", "&")
				.replaceAll("&quot;", "\"");
	}

	@Override
	public void buildHtmlString(
			StringBuilder sb,
			String imgpath
	){

		// The header link uses id "m<index>" but href "h<index>" from getNoraUrl, and its onclick
		// passes the href rather than the id.
		String id = "m" + (getNo()-1);
		String href = getNoraUrl(id);

		sb.append("<a id=");
		sb.append(id);
		sb.append(" href=");
		sb.append(href);
		sb.append(" onclick=a('");
		sb.append(href);
		sb.append("')>");

		sb.append("<p>");
		sb.append(Integer.toString(getNo()));
		if(getRefSet() != null) {
			sb.append("(");
			sb.append(Integer.toString(getRefSet().size()));
			sb.append(")");			
		}
		sb.append("<b>");
		sb.append(getName());
		sb.append("</b>");
		sb.append(getMail());
		sb.append("<br>");
		sb.append(getTime());
		sb.append(" ");
		sb.append(getId());
		sb.append(getIdCount() <= 1 ? "" : "(" + getIdCount() + ")");
		sb.append("</p>");			
		sb.append("</a>");
		
			// AAっぽかったら<div>で囲む
			boolean isaa = isAA(getText());
			if(isaa) {
				sb.append("<div>");
			}
			else {
				sb.append("<p>");
			}
			sb.append(getText());
			if(isaa) {
				sb.append("</div>\n");
			}
			else {
				sb.append("</p>\n");
			}
	}
}
