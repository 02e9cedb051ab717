package ralvato.nora;

import java.io.File;
import java.io.FileInputStream;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import ralvato.DatBean;

public abstract class NoraDatBean {
	private static Log log = LogFactory.getLog(NoraDatBean.class);

	/**
	 * BBSの種別を取得
	 * @param url BBSのトピック先頭URL
	 * @return BBSの種別
	 */
	public static int getBBSType(String url) {
		return DatBean.getBBSType(url);
	}

	/**
	 * NoraDatBean生成メソッド
	 * @param url BBSのトピック先頭URL
	 * @return NoraDatBeanのインスタンス
	 */
	public static NoraDatBean newInstance(String url) {
		NoraDatBean datbean = null;
		int type = getBBSType(url);
		// Type numbers come from DatBean.getBBSType. Any value other than 2 or 3 is treated as
		// 2ch-compatible.
		if(type == 3) {
			// したらば
			datbean = new NoraLivedoorDatBean();
		}
		else if(type == 2) {
			// まちBBS
			datbean = new NoraMachiDatBean();
		}
		else {
			// 2ch互換
			datbean = new Nora2chDatBean(); 
		}
		return datbean;
	}

	/**
	 * Dat情報キャッシュフォルダだけ取得
	 * @param path 上位パス
	 * @param url BBSのトピック先頭URL
	 * @return キャッシュフォルダ情報
	 */
	protected File getCacheFolder(
			String path,		// 上位パス
			String url			// スレッド対象
	) {
		int idx0 = "http://".length();
		int idx1 = url.lastIndexOf('/');
		File base = new File(path + File.separator + "noradat");
		File ret = new File(base, url.substring(idx0, idx1));
		// キャッシュフォルダの外を指すURLは受け付けない
		if (!ret.toPath().normalize().startsWith(base.toPath().normalize())) {
			throw new IllegalArgumentException("bad url: " + url);
		}
		return ret;
	}

	/**
	 * Datファイル名の生成
	 * @param url BBSのトピック先頭URL
	 * @return Datファイル名
	 */
	protected String getDatFileName(String url) {
		int idx1 = url.lastIndexOf('/');
		return url.substring(idx1) + ".dat";
	}

	/**
	 * キャッシュファイル取得
	 * @param path 上位パス
	 * @param url BBSのトピック先頭URL
	 * @return キャッシュファイル
	 */
	protected File getCacheFile(
			String path,		// 上位パス
			String url			// スレッド対象
	) {
		File folder = getCacheFolder(path, url);

		// The folder is created on first use.
		if (!folder.exists()) {
			folder.mkdirs();
		}

		File datfile = new File(
				folder.getAbsolutePath()
				+ File.separator
				+ getDatFileName(url)
		);
		// for debug
		log.info("path=" + path);
		log.info("cache folder=" + datfile.getAbsolutePath());

		return datfile;
	}
	
	/**
	 * Datファイル取得
	 * @param url BBSのトピック先頭URL
	 * @param path キャッシュフォルダ
	 * @return DATファイルのバイトデータ
	 */
	
	public abstract byte[] getDatFile(String url, String path) throws Exception;

	/**
	 * DATデータを行ごとの情報にして返す
	 * @param dat DATデータ
	 * @return BBSMessageのリスト
	 * @throws Exception
	 */
	public abstract List<BBSMessage> getMessages(byte[] dat, String imgpath) throws Exception;
	
	public String getDatDownloadUrl(String url, int from) {
		return null;
	}

	/**
	 * Returns null when the file does not exist. The buffer is sized from available(). Reads
	 * repeat because one read may return fewer bytes, and the loop stops early at end of stream.
	 */
	public byte[] readFile(File f) throws Exception {
		byte[] ret = null;
		if (f.exists()) {
			FileInputStream is = new FileInputStream(f);
			try {
				int length = is.available();
				ret = new byte[length];
				for(int idx=0;idx<length;) {
					int len = is.read(ret, idx, length - idx);
					
					if (len < 0) {
						break;
					}
					idx += len;
				}
			}
			finally {
				is.close();
			}
		}
		return ret;
	}
}
