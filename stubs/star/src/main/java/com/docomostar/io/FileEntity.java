// Stand-in for the Star runtime's open file (a device, not rebuilt); writing replaces the content.
package com.docomostar.io;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Mode 1 refuses reading and mode 0 refuses writing; any other mode allows both.
 */
public final class FileEntity {
    private final java.io.File file;
    private final int mode;

    public FileEntity(java.io.File file, int mode) {
        this.file = file;
        this.mode = mode;
    }

    public InputStream openInputStream() throws IOException {
        if (mode == 1) {
            throw new IOException("opened for writing");
        }
        return new FileInputStream(file);
    }

    public OutputStream openOutputStream() throws IOException {
        if (mode == 0) {
            throw new IOException("opened for reading");
        }
        return new FileOutputStream(file);
    }

    public void close() {
    }
}
