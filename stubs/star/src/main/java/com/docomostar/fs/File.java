// Stand-in for the Star runtime's file (a device, not rebuilt): a file on disk.
package com.docomostar.fs;

import com.docomostar.io.FileEntity;

public final class File {
    private final java.io.File file;

    File(java.io.File file) {
        this.file = file;
    }

    public long getLength() {
        return file.length();
    }

    public void delete() {
        if (!file.delete()) {
            throw new FileNotAccessibleException(file.getName());
        }
    }

    public FileEntity open(int mode) {
        return new FileEntity(file, mode);
    }
}
