/*
 * Builds per-board JAM files from a template JAM in dir. load must run first: it reads the
 * template's key=value lines into an ordered map. setupAppName changes that map for every later
 * makeJam, and calling it twice adds the suffix twice. makeJam writes a copy with the scratchpad
 * size and draw area set and the storage key set or removed, keeping the template's key order.
 */
package ralvato;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * テンプレートのJAMから板設定ごとのJAMを作る.
 * 
 */
public class JamBean {

	/** テンプレートのJAMのファイル名. */
	private static final String TEMPLATE = "w2ch.jam";

	private final String dir;

	private final Map<String, String> jam = new LinkedHashMap<String, String>();

	public JamBean(final String dir) {
		this.dir = dir;
	}

	/**
	 * テンプレートのJAMを読む.
	 * 
	 * @throws Exception
	 *             例外
	 */
	public void load() throws Exception {
		final BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(new File(dir, TEMPLATE)), "MS932"));
		try {
			for (String line = in.readLine(); line != null; line = in.readLine()) {
				final int eq = line.indexOf('=');
				// Lines with no '=' or beginning with it are skipped. A repeated key takes the
				// later value but keeps its first position.
				if (eq > 0) {
					jam.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
				}
			}
		} finally {
			in.close();
		}
	}

	/**
	 * アプリ名に鯖名を付ける.
	 */
	public void setupAppName() {
		// Appends the shared server name in parentheses to the loaded AppName.
		jam.put("AppName", jam.get("AppName") + "(" + BaseBean.getServerName() + ")");
	}

	/**
	 * JAMを書き出す.
	 * 
	 * @param jamname
	 *            JAM名
	 * @param ssize
	 *            描画領域
	 * @param spsize
	 *            スクラッチパッドのサイズ
	 * @param spec
	 *            true=外部メモリを使う
	 * @throws Exception
	 *             例外
	 */
	public void makeJam(final String jamname, final String ssize, final String spsize, final boolean spec) throws Exception {
		// Works on a copy, so one call's settings do not carry into the next.
		final Map<String, String> m = new LinkedHashMap<String, String>(jam);
		m.put("SPsize", spsize);
		m.put("DrawArea", ssize);
		// With spec false, UseStorage is removed even when the template set it.
		if (spec) {
			m.put("UseStorage", "ext");
		} else {
			m.remove("UseStorage");
		}
		final Writer out = new OutputStreamWriter(new FileOutputStream(new File(dir, jamname + ".jam")), "MS932");
		try {
			for (final Map.Entry<String, String> e : m.entrySet()) {
				// Written as "key = value" lines ending in CRLF, encoded as MS932 like the
				// template.
				out.write(e.getKey() + " = " + e.getValue() + "\r\n");
			}
		} finally {
			out.close();
		}
	}

}
