// Stand-in for the DoJa device's scratchpad (not the real one): "scratchpad:///0;pos=P,length=L" is a byte region of doja.scratchpadFile.
package javax.microedition.io;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;

/** The file is pre-sized to doja.scratchpadSize bytes (default 512000); a region past its end throws. */
final class Scratchpad implements StreamConnection {
    private final long pos;
    private final int length;
    private final File file = new File(System.getProperty("doja.scratchpadFile", new File(System.getProperty("java.io.tmpdir"), "doja/scratchpad.bin").getPath()));

    Scratchpad(String name) throws IOException {
        long size = Long.getLong("doja.scratchpadSize", 512000L).longValue();
        long p = 0, len = -1;
        int semi = name.indexOf(';');
        if (semi >= 0) {
            String[] params = name.substring(semi + 1).split(",");
            for (int i = 0; i < params.length; i++) {
                String[] kv = params[i].split("=");
                if (kv[0].trim().equals("pos")) {
                    p = Long.parseLong(kv[1].trim());
                } else if (kv[0].trim().equals("length")) {
                    len = Long.parseLong(kv[1].trim());
                }
            }
        }
        if (len < 0) {
            len = size - p;
        }
        if (p < 0 || p + len > size) {
            throw new IOException("outside the scratchpad: " + name);
        }
        pos = p;
        length = (int) len;
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        RandomAccessFile raf = new RandomAccessFile(file, "rw");
        try {
            if (raf.length() < size) {
                raf.setLength(size);
            }
        } finally {
            raf.close();
        }
    }

    public InputStream openInputStream() throws IOException {
        byte[] data = new byte[length];
        RandomAccessFile raf = new RandomAccessFile(file, "r");
        try {
            raf.seek(pos);
            raf.readFully(data);
        } finally {
            raf.close();
        }
        return new ByteArrayInputStream(data);
    }

    /** Written to the file on close. */
    public OutputStream openOutputStream() {
        return new ByteArrayOutputStream() {
            public void close() throws IOException {
                if (count > length) {
                    throw new IOException("outside the scratchpad region");
                }
                RandomAccessFile raf = new RandomAccessFile(file, "rw");
                try {
                    raf.seek(pos);
                    raf.write(buf, 0, count);
                } finally {
                    raf.close();
                }
            }
        };
    }

    public void close() {
    }
}
