// Stand-in for the DoJa device runtime (not the real one): a storage device is a folder under doja.storageDir.
package com.nttdocomo.device;

import com.nttdocomo.fs.DoJaAccessToken;
import com.nttdocomo.fs.Folder;

import java.io.File;

public class StorageDevice {
    private final File dir;

    private StorageDevice(File dir) {
        this.dir = dir;
    }

    /** name, e.g. "/ext0", is a folder under doja.storageDir (default: doja/storage in the temp folder). */
    public static StorageDevice getInstance(String name) {
        String root = System.getProperty("doja.storageDir", new File(System.getProperty("java.io.tmpdir"), "doja/storage").getPath());
        return new StorageDevice(new File(root, name));
    }

    public boolean isWritable() {
        return dir.mkdirs() || dir.canWrite();
    }

    public boolean isReadable() {
        return dir.canRead();
    }

    public Folder getFolder(DoJaAccessToken token) {
        dir.mkdirs();
        return new Folder(dir);
    }
}
