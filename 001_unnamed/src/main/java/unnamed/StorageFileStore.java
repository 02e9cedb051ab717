/*
 * Stores files as real files in a folder on the external storage device /ext0, reached with a DoJa
 * access token. If the device or folder cannot be obtained, the constructor swallows the error,
 * and the folder-based operations become no-ops or return false, null or zero. exists remembers
 * the file it found in currentFile, which writeFile then reuses. Checked exceptions from the file
 * API are rethrown unchanged through sneakyThrow.
 */
package unnamed;

import com.nttdocomo.device.StorageDevice;
import com.nttdocomo.fs.DoJaAccessToken;
import com.nttdocomo.fs.DoJaStorageService;
import com.nttdocomo.fs.File;
import com.nttdocomo.fs.FileNotAccessibleException;
import com.nttdocomo.fs.Folder;
import com.nttdocomo.io.FileEntity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;

public final class StorageFileStore implements Store {
    private StorageDevice device = null;
    private Folder folder = null;
    /**
     * Time in milliseconds of the latest writeFile call with an available folder, recorded before
     * writing starts.
     */
    public long lastWriteTime = 0L;
    /**
     * File found by the last exists call, or null; writeFile depends on exists having set it.
     */
    private File currentFile = null;

    public StorageFileStore() {
        try {
            this.device = StorageDevice.getInstance("/ext0");
            if (this.device != null) {
                DoJaAccessToken accessToken = DoJaStorageService.getAccessToken(0, 8);
                this.folder = this.device.getFolder(accessToken);
            }
        } catch (Exception e) {
        }

    }

    public final boolean canWrite() {
        boolean ret = false;
        if (this.device != null) {
            ret = this.device.isWritable();
        }

        return ret;
    }

    public final boolean canRead() {
        boolean ret = false;
        if (this.device != null) {
            ret = this.device.isReadable();
        }

        return ret;
    }

    // 同时记住找到的文件
    public final boolean exists(String fileName) {
        this.currentFile = null;
        boolean isExist = false;
        if (this.folder != null) {
            try {
                // getFile signals absence by throwing FileNotAccessibleException, which is taken
                // here as not existing.
                this.currentFile = this.folder.getFile(fileName);
                isExist = true;
            } catch (FileNotAccessibleException e) {
            }
        }

        return isExist;
    }

    public final void writeFile(String fileName, byte[] data) {
        try {
            if (this.folder != null) {
                this.lastWriteTime = (new Date()).getTime();
                // Data of equal or greater length reuses the existing file; shorter data deletes
                // it so that createFile starts a new one.
                if (this.exists(fileName)) {
                    long len = this.currentFile.getLength();
                    // 新数据较短时删除旧文件后重新创建
                    if ((long)data.length < len) {
                        this.currentFile = null;
                        this.deleteFile(fileName);
                    }
                }

                if (this.currentFile == null) {
                    this.currentFile = this.folder.createFile(fileName);
                }

                // Mode 1 is the mode used here for writing; readFile uses mode 0.
                FileEntity entity = this.currentFile.open(1);

                try {
                    OutputStream out = entity.openOutputStream();

                    try {
                        out.write(data);
                    } finally {
                        out.close();
                    }
                } finally {
                    entity.close();
                }
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }

    }

    public final byte[] readFile(String fileName) {
        try {
            byte[] ret = null;
            if (this.folder != null) {
                FileEntity entity = this.folder.getFile(fileName).open(0);

                try {
                    InputStream in = entity.openInputStream();

                    try {
                        ByteArrayOutputStream out = new ByteArrayOutputStream();

                        try {
                            byte[] buffer;
                            int read;
                            // Copies in 16 KiB chunks and stops when read returns 0 or -1.
                            while ((read = in.read(buffer = new byte[16384])) > 0) {
                                out.write(buffer, 0, read);
                            }

                            ret = out.toByteArray();
                        } finally {
                            out.close();
                        }
                    } finally {
                        in.close();
                    }
                } finally {
                    entity.close();
                }
            }

            return ret;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    public final void deleteFile(String fileName) {
        if (this.folder != null) {
            // There is no existence check here; whatever getFile does for a missing name reaches
            // the caller.
            File file = this.folder.getFile(fileName);
            file.delete();
        }
    }

    /**
     * Files are written directly, so there is no cache to load, flush or release.
     */
    public final void preload() {
    }

    public final void flush() {
    }

    public final void release() {
    }

    public final long getFreeSpace() {
        // A fixed 1 GiB (2^30 bytes), not a measured value.
        return 1073741824L;
    }

    public final long getFileLength(String fileName) {
        // Returns 0 when no folder is available, unlike the -1 that the scratchpad store returns
        // for a missing file.
        long ret = 0L;
        if (this.folder != null) {
            File file = this.folder.getFile(fileName);
            ret = file.getLength();
        }

        return ret;
    }

    // 不声明受检异常而原样抛出
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Lets checked file-API exceptions pass through methods that declare none.
        throw (T) thrown;
    }
}
