/*
 * Fetches and parses a livedoor-style thread for NoraDatBean. getDatFile reads the cached data and
 * takes the next message number from its last parsed row. It downloads only messages from that
 * number on and returns cache plus download, with the download recoded from euc_jp to ms932 so
 * both halves share one encoding. getMessages turns rows of at least seven fields into BBSMessage
 * objects.
 */
package ralvato.nora;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import ralvato.BBSLivedoorBean;
import ralvato.DatParser;

public class NoraLivedoorDatBean extends NoraDatBean {

	@Override
	public String getDatDownloadUrl(String url, int from) {
		String murl = url + "/" + from + "-";
		return murl;
	}

	@Override
	public byte[] getDatFile(String url, String path) throws Exception {
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		try {
			File datcache = getCacheFile(path, url);
			int from = 1;
			byte[] dat = readFile(datcache);
			if (dat != null) {
				String[][] res = DatParser.parse(dat);
				// The first field of the last row is its message number, so a cache ending at 120
				// asks for url/121-.
				from = Integer.parseInt(res[res.length - 1][0]) + 1;
				os.write(dat);
			}
			String durl = getDatDownloadUrl(url, from);
			BBSLivedoorBean bean = new BBSLivedoorBean();
			byte[] adat = bean.getObject(durl, true);
			if (adat != null) {
				String str = new String(adat, "euc_jp");
				os.write(str.getBytes("ms932"));
			}
		} finally {
			os.close();
		}
		return os.toByteArray();
	}

	@Override
	public List<BBSMessage> getMessages(byte[] dat, String imgpath)
			throws Exception {
		List<BBSMessage> list = new ArrayList<BBSMessage>();
		String[][] csv = DatParser.parse(dat);
		int no0 = 0;
		for (int i = 0; i < csv.length; i++) {
			String[] line = csv[i];
			if (line.length >= 7) {
				int no = Integer.parseInt(line[0]);
				String name = line[1];
				String mail = line[2];
				String date = line[3];
				String id = line[6];
				String text = line[4];
				// Skipped numbers are filled with blank messages, so each message's list index
				// stays its number minus one.
				if (no - no0 > 1) {
					for (int j = no0 + 1; j < no; j++) {
						BBSMessage msg = new BBSMessage();
						msg.setNo(j);
						msg.setName("");
						msg.setMail("");
						msg.setTime("");
						msg.setId("");
						msg.setText("");
						list.add(msg);
					}
				}
				BBSMessage msg = new BBSMessage();
				msg.setNo(no);
				msg.setName(name);
				msg.setMail(mail);
				msg.setTime(date);
				msg.setId("ID:" + id);
				String ct = msg.convertText(text, imgpath);
				msg.setText(ct);
				list.add(msg);
				no0 = no;
			}
		}
		return list;
	}
}
