// Stand-in for the DoJa device runtime (not the real one): an open file.
package com.nttdocomo.io;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;

public class FileEntity {
    private final java.io.File file;
    private final int mode;

    public FileEntity(java.io.File file, int mode) {
        this.file = file;
        this.mode = mode;
    }

    public InputStream openInputStream() throws IOException {
        if (mode != 0) {
            throw new IOException("opened for writing");
        }
        return new FileInputStream(file);
    }

    /** Writes from the start of the file without cutting it. */
    public OutputStream openOutputStream() throws IOException {
        if (mode == 0) {
            throw new IOException("opened for reading");
        }
        final RandomAccessFile raf = new RandomAccessFile(file, "rw");
        return new OutputStream() {
            public void write(int b) throws IOException {
                raf.write(b);
            }

            public void write(byte[] b, int off, int len) throws IOException {
                raf.write(b, off, len);
            }

            public void close() throws IOException {
                raf.close();
            }
        };
    }

    /**
     * Empty in this stub, unlike DoJa, where close closes the entity; here the file is released
     * only when each returned stream is closed.
     */
    public void close() {
    }
}
