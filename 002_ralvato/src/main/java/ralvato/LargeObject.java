package ralvato;

import java.io.Serializable;

/**
 * ブロックに分けて送る大きいデータ.
 * 
 */
public class LargeObject implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Null until setObj is called; getObj returns the very array that was set.
	 */
	private byte[] obj = null;

	public byte[] getObj() {
		return obj;
	}

	public void setObj(final byte[] obj) {
		this.obj = obj;
	}

}
