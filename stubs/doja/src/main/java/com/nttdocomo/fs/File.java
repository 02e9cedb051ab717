// Stand-in for the DoJa device runtime (not the real one): a file in a storage folder.
package com.nttdocomo.fs;

import com.nttdocomo.io.FileEntity;

public class File {
    private final java.io.File file;

    File(java.io.File file) {
        this.file = file;
    }

    public long getLength() {
        return file.length();
    }

    public FileEntity open(int mode) {
        return new FileEntity(file, mode);
    }

    public void delete() {
        if (!file.delete()) {
            throw new FileNotAccessibleException(file.getName());
        }
    }
}
