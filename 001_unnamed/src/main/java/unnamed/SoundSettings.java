/*
 * Implements a small flat file system inside the device scratchpad, reached through the Generic
 * Connection Framework. The area starts with a 16-byte header (an 8-byte magic string, then the
 * used size, then the entry count), followed by packed entries. Each entry is a 16-byte name, a
 * 4-byte length and the data. On construction the readable capacity is probed, the area is
 * formatted if the magic is absent, and the entry list is loaded. When caching is enabled, writes
 * and deletes first preload the whole area into memory and edit that copy through read and write.
 * They then flush the copy back in one pass, or release it on failure.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;

public final class SoundSettings implements Store {
    /**
     * Readable scratchpad size in bytes, shared by all instances; stays -1 until a probe read
     * succeeds.
     */
    private static int capacity = -1;
    // 文件头: 标识 + 已用大小 + 条目数
    private static int headerSize = "$FS0000$".length() + 4 + 4;
    /**
     * Only when this is set does preload copy the area into memory; otherwise writeFile and
     * deleteFile edit the scratchpad directly.
     */
    private static boolean cacheEnabled = false;
    /**
     * In-memory copy of the whole scratchpad while non-null; read and write are routed to it
     * instead of the connector.
     */
    private byte[] cacheBuffer = null;
    /**
     * Entries in storage order, rebuilt from the header by loadEntries; their offsets grow along
     * the list.
     */
    private Vector entries = null;

    // 探测暂存区可读取的容量
    private void detectCapacity() {
        // Probes only once per class, since capacity is static.
        if (capacity < 0) {
            // Tries the last KiB of each size from 200 KiB to 1900 KiB in 100 KiB steps. Failures
            // are ignored and the loop does not stop, so capacity ends at the largest size that
            // read; for example it is 512000 if i = 5 is the last success.
            for(int i = 2; i <= 19; ++i) {
                int offset = i * 102400 - 1024;

                try {
                    this.read(offset, 1024);
                    capacity = i * 102400;
                } catch (Exception e) {
                }
            }
        }

    }

    public SoundSettings() {
        this.detectCapacity();

        try {
            byte[] header = this.read(0, "$FS0000$".length());
            // Only the magic string's bytes are compared; anything else is treated as unformatted
            // and wiped.
            boolean formatted = "$FS0000$".equals(new String(header));
            if (!formatted) {
                this.format();
            }

            this.loadEntries();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private static void readFully(InputStream in, byte[] buffer) throws IOException {
        int read;
        // Loops because one read may return fewer bytes than asked; end of stream before the
        // buffer is full raises EOFException.
        for(int offset = 0; offset < buffer.length; offset += read) {
            if ((read = in.read(buffer, offset, buffer.length - offset)) < 0) {
                throw new EOFException();
            }
        }

    }

    public static boolean getCacheEnabled() {
        return cacheEnabled;
    }

    public static void setCacheEnabled(boolean enabled) {
        cacheEnabled = enabled;
    }

    // 启用缓存时将整个区域读入内存
    public final void preload() {
        // Without caching nothing is loaded, and later edits go straight to the scratchpad.
        if (cacheEnabled) {
            // 手动触发GC
            System.gc();
            // Reads the full probed capacity, so the buffer can be hundreds of KiB.
            this.cacheBuffer = readScratchpad(0, capacity);
        }

    }

    // 将0开始的缓冲区块区段输出
    public final void flush() {
        // Rewrites the entire area from offset 0, not only the changed ranges, then drops the
        // copy.
        if (this.cacheBuffer != null) {
            writeScratchpad(0, this.cacheBuffer);
        }

        this.cacheBuffer = null;
        // 手动触发GC
        System.gc();
    }

    public final void release() {
        // Discards pending in-memory changes without writing them.
        this.cacheBuffer = null;
        // 手动触发GC
        System.gc();
    }

    private static byte[] readScratchpad(int pos, int length) {
        try {
            // Mode 1 is Connector.READ; the URL addresses scratchpad 0 at the requested byte
            // range.
            int mode = 1;
            byte[] data = new byte[length];
            StreamConnection connection = (StreamConnection)Connector.open("scratchpad:///0;pos=" + pos + ",length=" + length, mode);

            try {
                InputStream in = connection.openInputStream();

                try {
                    readFully(in, data);
                } finally {
                    in.close();
                }
            } finally {
                connection.close();
            }

            return data;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    // 从缓冲区块读取数据
    public final byte[] read(int offset, int length) {
        byte[] ret;
        if (this.cacheBuffer == null) {
            ret = readScratchpad(offset, length);
        } else {
            ret = new byte[length];
            // The cached copy must cover offset + length, or arraycopy throws.
            System.arraycopy(this.cacheBuffer, offset, ret, 0, length);
        }

        return ret;
    }

    private static void writeScratchpad(int pos, byte[] data) {
        try {
            // Mode 2 is Connector.WRITE; the range length is taken from the data.
            int mode = 2;
            StreamConnection connection = (StreamConnection)Connector.open("scratchpad:///0;pos=" + pos + ",length=" + data.length, mode);

            try {
                OutputStream out = connection.openOutputStream();

                try {
                    out.write(data);
                } finally {
                    out.close();
                }
            } finally {
                connection.close();
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }

    }

    public final void write(int offset, byte[] data) {
        if (this.cacheBuffer == null) {
            writeScratchpad(offset, data);
        } else {
            // Edits only the cache; nothing reaches storage until flush.
            System.arraycopy(data, 0, this.cacheBuffer, offset, data.length);
        }

    }

    /**
     * Decodes a big-endian 32-bit value, matching intToBytes.
     */
    private int readInt(int offset) {
        try {
            byte[] bytes = this.read(offset, 4);
            ByteArrayInputStream bin = new ByteArrayInputStream(bytes);

            int value;
            try {
                DataInputStream din = new DataInputStream(bin);

                try {
                    value = din.readInt();
                } finally {
                    din.close();
                }
            } finally {
                bin.close();
            }

            return value;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    public final void writeInt(int offset, int value) {
        this.write(offset, intToBytes(value));
    }

    /**
     * DataOutputStream writes the high byte first, so 1 becomes 00 00 00 01.
     */
    private static byte[] intToBytes(int value) {
        try {
            ByteArrayOutputStream bout = new ByteArrayOutputStream(4);

            try {
                DataOutputStream dout = new DataOutputStream(bout);

                try {
                    dout.writeInt(value);
                } finally {
                    dout.close();
                }
            } finally {
                bout.close();
            }

            return bout.toByteArray();
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    private void format() {
        byte[] image = new byte[capacity];

        for(int i = 0; i < image.length; image[0] = 0) {
            ++i;
        }

        // The image is a new zero-filled array, so after the magic is copied in, the used size and
        // entry count read as zero and the store loads as empty.
        byte[] magic = "$FS0000$".getBytes();
        System.arraycopy(magic, 0, image, 0, magic.length);
        this.write(0, image);
        // 手动触发GC
        System.gc();
    }

    private void setUsedSize(int size) {
        // Used size sits right after the 8-byte magic, at offset 8.
        this.writeInt("$FS0000$".length(), size);
    }

    private void setEntryCount(int count) {
        // Entry count sits at offset 12.
        this.writeInt("$FS0000$".length() + 4, count);
    }

    // 每个条目: 16字节文件名 + 4字节长度 + 数据
    private Vector loadEntries() {
        this.entries = new Vector();
        int position = 0;
        // Walks entries from the header end, each taking 20 + length bytes; a 100-byte first entry
        // at 16 puts the next one at 136.
        int count = this.readInt("$FS0000$".length() + 4);

        for(int i = 0; i < count; ++i) {
            byte[] nameBytes = this.read(headerSize + position, 16);
            // Padding inside the fixed 16-byte name field is removed by trim below.
            String name = new String(nameBytes);
            int length = this.readInt(headerSize + position + 16);
            FileEntry entry = new FileEntry(this, name.trim(), length, headerSize + position);
            this.entries.addElement(entry);
            position += length + 20;
        }

        return this.entries;
    }

    public final boolean exists(String fileName) {
        boolean ret = false;
        int index = this.indexOfEntry(fileName);
        if (index >= 0) {
            ret = true;
        }

        return ret;
    }

    /**
     * Returns the first exact match, so with duplicate names only the earliest is found; returns
     * -1 when absent.
     */
    private int indexOfEntry(String fileName) {
        int ret = -1;

        for(int i = 0; i < this.entries.size(); ++i) {
            FileEntry entry = (FileEntry)this.entries.elementAt(i);
            if (fileName.equals(entry.getName())) {
                ret = i;
                break;
            }
        }

        return ret;
    }

    private void appendEntry(String fileName, byte[] data) {
        int usedSize = this.readInt("$FS0000$".length());
        // The new entry goes right after the used region: with used size 120 and 50 bytes of data
        // it starts at 136, and the used size becomes 190.
        FileEntry entry = new FileEntry(this, fileName, data.length, usedSize + headerSize);
        entry.setData(data);
        this.entries.addElement(entry);
        this.setEntryCount(this.entries.size());
        this.setUsedSize(usedSize + 16 + 4 + data.length);
    }

    private void replaceEntry(String fileName, byte[] data, boolean keepBackup) {
        int index = this.indexOfEntry(fileName);
        if (index < 0) {
            // 新文件(往后追加数据件)
            this.appendEntry(fileName, data);
        } else {
            FileEntry entry = (FileEntry) this.entries.elementAt(index);
            // Equal length keeps the entry in place and avoids compaction.
            if (entry.getLength() == data.length) {
                // 长度相同,直接覆写
                entry.setData(data);
            } else {
                byte[] backup = null;

                try {
                    if (keepBackup) {
                        // Old content is read before removal so it can be restored.
                        backup = this.readFile(fileName);
                    }

                    this.removeEntry(fileName);
                    this.appendEntry(fileName, data);
                } catch (Exception e) {
                    // 失败时恢复原内容
                    if (backup != null) {
                        // Restores with keepBackup false so a second failure does not take another
                        // backup.
                        this.replaceEntry(fileName, backup, false);
                    }

                    e.printStackTrace();
                    // Rethrown so writeFile can release the cache.
                    throw e;
                }
            }

        }

        // 手动触发GC
        System.gc();
        AppStoreWrapper.log(new StringBuffer().append("writFile end ").append(fileName).toString());
    }

    public final void writeFile(String fileName, byte[] data) {
        if (this.cacheBuffer != null) {
            // Already cached: the caller is responsible for flushing.
            this.replaceEntry(fileName, data, true);
        } else {
            // Load, edit, flush; on failure release drops the edited copy, so with caching on,
            // storage keeps its previous state.
            this.preload();

            try {
                this.replaceEntry(fileName, data, true);
                this.flush();
            } catch (Exception e) {
                this.release();
                throw e;
            }
        }

    }

    public final byte[] readFile(String fileName) {
        byte[] ret = null;
        int index = this.indexOfEntry(fileName);
        if (index >= 0) {
            FileEntry entry = (FileEntry)this.entries.elementAt(index);
            // Returns null when the name is unknown.
            ret = entry.getData();
        }

        return ret;
    }

    // 删除条目后将其后的条目前移压缩
    private void removeEntry(String fileName) {
        int index = this.indexOfEntry(fileName);
        if (index >= 0) {
            this.entries.removeElementAt(index);
            // Header fields are zeroed before entries move and are rewritten with the final values
            // afterwards.
            this.setUsedSize(0);
            this.setEntryCount(0);
            int position = 0;

            int i;
            for(i = 0; i < this.entries.size(); ++i) {
                FileEntry entry = (FileEntry)this.entries.elementAt(i);
                int offset = entry.getOffset();
                // Moves only entries lying past the compacted position. Data is read at the old
                // offset before setOffset changes where setData writes it.
                if (position + headerSize < offset) {
                    byte[] data = entry.getData();
                    entry.setOffset(position + headerSize);
                    entry.setData(data);
                    // 手动触发GC
                    System.gc();
                }

                // position counts the bytes used after the header.
                position += 20 + entry.getLength();
            }

            i = this.entries.size();
            this.setEntryCount(i);
            this.setUsedSize(position);
            // Reloads the list from the rewritten header so the offsets match storage.
            this.loadEntries();
            // 手动触发GC
            System.gc();
        }

    }

    public final void deleteFile(String fileName) {
        if (this.cacheBuffer != null) {
            this.removeEntry(fileName);
        } else {
            this.preload();

            try {
                this.removeEntry(fileName);
                this.flush();
            } catch (Exception e) {
                this.release();
                throw e;
            }
        }

    }

    public final long getFreeSpace() {
        int count = this.entries.size();
        int end = headerSize;
        if (count != 0) {
            FileEntry last = (FileEntry)this.entries.elementAt(count - 1);
            // Free space runs from the end of the last entry, holding back 20 bytes for the next
            // entry's name and length. For example, capacity 204800 with a last entry of 50 bytes
            // at 136 ends at 206 and leaves 204574.
            end = last.getOffset() + 16 + 4 + last.getLength();
        }

        return (long)(capacity - end - 20);
    }

    public static int getCapacity() {
        return capacity;
    }

    public final long getFileLength(String fileName) {
        // -1 signals a missing file.
        long ret = -1L;
        int index = this.indexOfEntry(fileName);
        if (index >= 0) {
            FileEntry entry = (FileEntry)this.entries.elementAt(index);
            ret = (long)entry.getLength();
        }

        return ret;
    }

    public final boolean canWrite() {
        // Both checks always report true here, unlike the storage-device store.
        return true;
    }

    public final boolean canRead() {
        return true;
    }

    // 不声明受检异常而原样抛出
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast lets any Throwable escape without a throws clause; the
        // RuntimeException return type lets callers write throw sneakyThrow(t).
        throw (T) thrown;
    }
}
