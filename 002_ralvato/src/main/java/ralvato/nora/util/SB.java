/*
 * Reusable fixed-capacity character buffer: empty() only rewinds the write index, so later appends
 * overwrite the same array.
 */
package ralvato.nora.util;

public class SB {
	private int idx = 0;
	private char buffer[] = null;

	/**
	 * Capacity never grows, so callers must keep the total content within size or arraycopy
	 * throws.
	 */
	public SB(int size) {
		buffer = new char[size];
	}

	public void append(String str) {
		if (str != null) {
			char c[] = str.toCharArray();
			System.arraycopy(c, 0, buffer, idx, c.length);
			idx += c.length;
		}
	}

	public void append(char c) {
		buffer[idx++] = c;
	}

	public int length() {
		return idx;
	}

	public void empty() {
		idx = 0;
	}

	public String toString() {
		return String.valueOf(buffer, 0, idx);
	}

	public char charAt(int idx) {
		return buffer[idx];
	}

	public void insert(int pos, String str) {
		if (str != null) {
			System.arraycopy(buffer, pos, buffer, pos + str.length(), idx - pos);
			char c[] = str.toCharArray();
			System.arraycopy(c, 0, buffer, pos, c.length);
			idx += str.length();
		}
	}
}
