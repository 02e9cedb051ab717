// Stand-in for the DoJa device runtime (not the real one): a storage folder on disk.
package com.nttdocomo.fs;

public class Folder {
    private final java.io.File dir;

    public Folder(java.io.File dir) {
        this.dir = dir;
    }

    /** Throws FileNotAccessibleException when the file does not exist. */
    public File getFile(String name) {
        java.io.File f = new java.io.File(dir, name);
        if (!f.isFile()) {
            throw new FileNotAccessibleException(name);
        }
        return new File(f);
    }

    public File createFile(String name) {
        java.io.File f = new java.io.File(dir, name);
        try {
            if (!f.createNewFile()) {
                throw new FileNotAccessibleException(name);
            }
        } catch (java.io.IOException e) {
            throw new FileNotAccessibleException(name);
        }
        return new File(f);
    }
}
