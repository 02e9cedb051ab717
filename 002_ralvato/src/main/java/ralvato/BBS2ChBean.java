/*
 * Fetches a 2ch-style thread's dat with a conditional GET, using a local cache file, then hands
 * the bytes to getThreadDatjar to be cut into blocks.
 */
package ralvato;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.nio.file.Files;

/**
 * 2ch互換の板のdatを取得するBean.
 * 
 */
public class BBS2ChBean extends DatBean {

	/**
	 * 2ch互換のdatを取得する.
	 * 
	 * @param url
	 *            スレッドのURL (http://host/test/read.cgi/板/キー/)
	 * @param cacheFile
	 *            キャッシュファイル名 null=キャッシュしない
	 * @return dat 取得できないときはnull
	 * @throws Exception
	 *             例外
	 */
	public byte[] get2ChDatFile(final String url, final String cacheFile) throws Exception {
		final String daturl = url.replaceFirst("/test/read\\.cgi/([^/]+)/([0-9]+).*$", "/$1/dat/$2.dat");
		final File f = cacheFile == null ? null : new File(cacheFile);
		final boolean cached = f != null && f.exists();
		// The cache file's modification time is sent as If-Modified-Since; 0 sends no header.
		final byte[] dat = getObject(daturl, cached ? f.lastModified() : 0);
		// A 304 makes getObject return null, so the cached copy is read instead.
		if (cached && getResponseCode() == HttpURLConnection.HTTP_NOT_MODIFIED) {
			return Files.readAllBytes(f.toPath());
		}
		// Only a 200 body overwrites the cache; other statuses return null and leave the cache
		// alone.
		if (dat != null && f != null) {
			final OutputStream os = new FileOutputStream(f);
			try {
				os.write(dat);
			} finally {
				os.close();
			}
		}
		return dat;
	}

	@Override
	public byte[] getDatFile(final String url, final int start, final int finish, final int last, final String path) throws Exception {
		// The cache name is built from the URL under the dat cache directory, or under path/dat
		// when none is set.
		return getThreadDatjar(url, start, finish, last, get2ChDatFile(url, getCacheFileName(url, path)));
	}

}
