/*
 * Keeps the scratchpad cache in memory as two parallel Vectors, names and datas. The singleton's
 * constructor loads them once, and store rewrites the whole image to the scratchpad after each
 * writeFile or deleteFile. Before loading, the constructor probes how much scratchpad can be read;
 * if the magic is absent it writes an empty header instead. Names are stored space-padded to 16
 * bytes and trimmed on load. writeFile and readFile copy the arrays they take and return, and the
 * methods that touch the Vectors are synchronized on the instance.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;

/**
 * The cache storage on the scratchpad: the magic "$FS0000$", the used size and the entry count
 * (16 header bytes), then per entry a 16-byte name, a 4-byte length and the data. Flags are
 * files in it.
 */
public final class Settings implements Storage {
    private static final String MAGIC = "$FS0000$";
    private static final int HEADER = 16;
    private static Settings instance;
    private static FlashStorage flash;
    /**
     * Stays -1 unless the constructor's probe succeeds; capacity() subtracts the used space from
     * it.
     */
    private int capacity = -1;
    private final Vector names = new Vector();
    private final Vector datas = new Vector();

    private Settings() {
        // The largest readable size of 2 to 19 blocks of 102400 bytes.
        for (int i = 2; i <= 19; i++) {
            try {
                read(i * 102400 - 1024, 1024);
                capacity = i * 102400;
            } catch (Exception e) {
                break;
            }
        }
        try {
            if (MAGIC.equals(new String(read(0, MAGIC.length())))) {
                // The 8 bytes after the magic are two big-endian ints: the byte length of the
                // entries and their count.
                DataInputStream in = new DataInputStream(new java.io.ByteArrayInputStream(read(MAGIC.length(), 8)));
                int used = in.readInt();
                int count = in.readInt();
                in = new DataInputStream(new java.io.ByteArrayInputStream(read(HEADER, used)));
                for (int i = 0; i < count; i++) {
                    byte[] name = new byte[16];
                    in.readFully(name);
                    byte[] data = new byte[in.readInt()];
                    in.readFully(data);
                    // The padding spaces added by store are trimmed here. A name and its data are
                    // added together, so both Vectors stay aligned even if a later read fails.
                    names.addElement(new String(name).trim());
                    datas.addElement(data);
                }
            } else {
                // With no magic, an empty header is written so the next start finds one.
                store();
            }
        } catch (Exception e) {
            // A failed load is only printed; the instance keeps whatever entries were read before
            // the failure.
            e.printStackTrace();
        }
    }

    public static synchronized Settings getInstance() {
        if (instance == null) {
            instance = new Settings();
        }
        return instance;
    }

    public static Storage getCacheStorage() {
        return getInstance();
    }

    public static synchronized FlashStorage getFlashStorage() {
        if (flash == null) {
            flash = new FlashStorage();
        }
        return flash;
    }

    public final boolean isSdAvailable() {
        return getFlashStorage().isWritable();
    }

    public final void saveFlag(String name) {
        writeFile(name, new byte[1]);
    }

    public final boolean hasFlag(String name) {
        return findFile(name);
    }

    public final boolean isWritable() {
        return true;
    }

    public final boolean isReadable() {
        return true;
    }

    public final synchronized boolean findFile(String name) {
        return names.indexOf(name) >= 0;
    }

    /**
     * Names longer than 16 bytes and data past the capacity throw IllegalArgumentException.
     */
    public final synchronized void writeFile(String name, byte[] data) {
        if (name.getBytes().length > 16) {
            throw new IllegalArgumentException(name);
        }
        int i = names.indexOf(name);
        // Replacing an entry first frees its old 20 + length bytes. Example: capacity 204800 with
        // one 100-byte entry gives capacity() 204800 - 136 - 20 = 204644, so rewriting that entry
        // may take up to 204764 bytes.
        long free = capacity() + (i >= 0 ? ((byte[]) datas.elementAt(i)).length + 20 : 0);
        if (data.length > free) {
            throw new IllegalArgumentException("no space for " + name);
        }
        if (i >= 0) {
            // The data is cloned, so later changes to the caller's array do not reach the store.
            datas.setElementAt(data.clone(), i);
        } else {
            names.addElement(name);
            datas.addElement(data.clone());
        }
        store();
    }

    public final synchronized byte[] readFile(String name) {
        int i = names.indexOf(name);
        return i < 0 ? null : (byte[]) ((byte[]) datas.elementAt(i)).clone();
    }

    public final synchronized void deleteFile(String name) {
        int i = names.indexOf(name);
        if (i >= 0) {
            names.removeElementAt(i);
            datas.removeElementAt(i);
            store();
        }
    }

    /**
     * -1 for an unknown name.
     */
    public final synchronized long fileLength(String name) {
        int i = names.indexOf(name);
        return i < 0 ? -1L : ((byte[]) datas.elementAt(i)).length;
    }

    /**
     * Every change is written through at once, so flush, sync and release have nothing to do.
     */
    public final void flush() {
    }

    public final void sync() {
    }

    public final void release() {
    }

    /**
     * The free bytes, keeping 20 for one more entry's name and length.
     */
    public final synchronized long capacity() {
        long end = HEADER;
        for (int i = 0; i < datas.size(); i++) {
            end += 20 + ((byte[]) datas.elementAt(i)).length;
        }
        // 20 bytes stay reserved for one more entry's 16-byte name and 4-byte length.
        return capacity - end - 20;
    }

    private void store() {
        try {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(body);
            for (int i = 0; i < names.size(); i++) {
                byte[] name = new byte[16];
                byte[] nb = ((String) names.elementAt(i)).getBytes();
                // Names shorter than 16 bytes are padded with spaces, which the constructor trims;
                // writeFile has already limited names to 16 bytes.
                java.util.Arrays.fill(name, (byte) ' ');
                System.arraycopy(nb, 0, name, 0, nb.length);
                byte[] data = (byte[]) datas.elementAt(i);
                out.write(name);
                out.writeInt(data.length);
                out.write(data);
            }
            ByteArrayOutputStream all = new ByteArrayOutputStream();
            DataOutputStream head = new DataOutputStream(all);
            head.write(MAGIC.getBytes());
            head.writeInt(body.size());
            head.writeInt(names.size());
            body.writeTo(all);
            // The whole image, header included, is rewritten from offset 0 on every change.
            write(0, all.toByteArray());
        } catch (IOException e) {
            // An IOException surfaces as IllegalStateException after the in-memory Vectors have
            // already changed.
            throw new IllegalStateException(e.toString());
        }
    }

    private static byte[] read(int pos, int length) throws IOException {
        StreamConnection c = (StreamConnection) Connector.open("scratchpad:///0;pos=" + pos + ",length=" + length, Connector.READ);
        try {
            DataInputStream in = new DataInputStream(c.openInputStream());
            try {
                byte[] data = new byte[length];
                // readFully throws when fewer than length bytes can be read at pos, which is one
                // way the capacity probe ends.
                in.readFully(data);
                return data;
            } finally {
                in.close();
            }
        } finally {
            c.close();
        }
    }

    private static void write(int pos, byte[] data) throws IOException {
        StreamConnection c = (StreamConnection) Connector.open("scratchpad:///0;pos=" + pos + ",length=" + data.length, Connector.WRITE);
        try {
            OutputStream out = c.openOutputStream();
            try {
                out.write(data);
            } finally {
                out.close();
            }
        } finally {
            c.close();
        }
    }
}
