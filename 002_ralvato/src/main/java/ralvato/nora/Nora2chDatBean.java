/*
 * Reads a thread data file into messages: each parsed row with at least four fields becomes a
 * BBSMessage whose number, name, mail, time, ID and filtered HTML body are set in turn.
 */
package ralvato.nora;

import java.util.ArrayList;
import java.util.List;

import ralvato.BBS2ChBean;
import ralvato.DatParser;

public class Nora2chDatBean extends NoraDatBean {
	/**
	 * 2chのDatデータを取得
	 * @param url BBSのトピック先頭URL
	 * @return BBSのDatデータ
	 */
	public byte[] getDatFile(String url, String path) throws Exception{
		BBS2ChBean bean = new BBS2ChBean();
		return bean.get2ChDatFile(url, null);
	}

	/**
	 * メッセージリスト取得
	 * DatファイルよりBBSMessageのリストを生成する
	 * @param dat DATファイルのデータ
	 * @return メッセージのリスト
	 * @throws Exception
	 */
	public List<BBSMessage> getMessages(byte[] dat, String imgpath) throws Exception {
		ArrayList<BBSMessage> list = new ArrayList<BBSMessage>();

		String[][] csv = DatParser.parse(dat);
		for(int i=0;i<csv.length;i++) {
			String[] line = csv[i];
			if (line.length >= 4) {
				String name = line[0];
				String mail = line[1];
				String dateid = line[2];
				String text = line[3];
				BBSMessage msg = new BBSMessage();
				// Numbers come from the row position, so a skipped short row still uses up a
				// number.
				msg.setNo(i + 1);
				msg.setName(name);
				msg.setMail(mail);
				dateid = dateid.replaceAll("(<a href=.+?>)|(</a>)", "");
				// E.g. "d t ID:abc BE:1" gives time "d t" and id "ID:abc BE:1"; with fewer than
				// three parts the whole field is the time and id stays null.
				String[] sp = dateid.split(" ");
				if (sp.length >= 3) {
					msg.setTime(sp[0] + " " +sp[1]);
					StringBuffer sb = new StringBuffer();
					for(int j=2;j<sp.length;j++) {
						if (sb.length() > 0) {
							sb.append(" ");
						}
						sb.append(sp[j]);
					}
					msg.setId(sb.toString());
				}
				else {
					msg.setTime(dateid);
				}
				// フィルタリング対象分を抜き出して適用
				String ct = msg.convertText(text, imgpath);
				msg.setText(ct);
				list.add(msg);
			}
		}
		
		return list;
	}
}
