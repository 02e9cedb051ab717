/*
 * Reads Shitaraba threads through BBSMachiBean's path, converting EUC-JP to MS932 and moving the
 * ID field (index 6) onto the date.
 */
package ralvato;

/**
 * したらばのdatを取得するBean.
 * 
 */
public class BBSLivedoorBean extends BBSMachiBean {

	@Override
	protected byte[] toMS932(final byte[] raw) throws Exception {
		return new String(raw, "EUC-JP").getBytes("MS932");
	}

	/**
	 * したらばの1行を2ch形式の行にする.
	 * 
	 * @param row
	 *            no,name,mail,date,text,title,id
	 * @return name<>mail<>date ID:id<>text<>title
	 */
	@Override
	protected String toLine(final String[] row) {
		// Example: {1, name, sage, date, text, title, xyz} becomes "name<>sage<>date
		// ID:xyz<>text<>title".
		return row[1] + "<>" + row[2] + "<>" + row[3] + " ID:" + row[6] + "<>" + row[4] + "<>" + row[5];
	}

}
