package unnamed;

/**
 * One file on the scratchpad: a 16-byte zero-padded name, a 4-byte length and the data, at offset.
 */
final class FileEntry {
    private final SoundSettings store;
    private final String name;
    private int length;
    private int offset;

    FileEntry(SoundSettings store, String name, int length, int offset) {
        this.store = store;
        this.name = name;
        this.length = length;
        this.offset = offset;
    }

    String getName() {
        return name;
    }

    int getLength() {
        return length;
    }

    int getOffset() {
        return offset;
    }

    void setOffset(int offset) {
        this.offset = offset;
    }

    byte[] getData() {
        // Data starts 20 bytes past the offset, after the 16 name bytes and the 4 length bytes.
        return store.read(offset + 20, length);
    }

    /** Writes the whole record (name, length, data) at the offset. */
    void setData(byte[] data) {
        byte[] record = new byte[20 + data.length];
        byte[] nameBytes = name.getBytes();
        // A name longer than 16 bytes is cut. A shorter one leaves the rest zero, because a new
        // array starts zeroed.
        System.arraycopy(nameBytes, 0, record, 0, Math.min(nameBytes.length, 16));
        for (int i = 0; i < 4; i++) {
            // Big-endian length: i=0 takes the top byte. For example, a length of 300 is stored as
            // 00 00 01 2C.
            record[16 + i] = (byte)(data.length >>> (24 - 8 * i));
        }
        System.arraycopy(data, 0, record, 20, data.length);
        store.write(offset, record);
        // Set only after store.write returns, so getData then reads with the new length.
        length = data.length;
    }
}
