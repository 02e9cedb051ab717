/*
 * Storage backed by the /ext0 storage device, which is opened at construction. If the device or
 * its folder cannot be obtained, rootFolder stays null: reads return null, lengths return 0,
 * findFile returns false, and writes and deletes do nothing. findFile stores the File it finds in
 * currentFile, which writeFile reuses to choose between overwriting and recreating a file. Every
 * write stamps lastWriteTime, which BasePage.shutdown uses to delay termination. flush, sync and
 * release do nothing, and platform exceptions are rethrown without being declared.
 */
package unnamed;

import com.docomostar.device.StorageDevice;
import com.docomostar.fs.File;
import com.docomostar.fs.FileNotAccessibleException;
import com.docomostar.fs.Folder;
import com.docomostar.fs.StarAccessToken;
import com.docomostar.fs.StarStorageService;
import com.docomostar.io.FileEntity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;

public final class FlashStorage implements Storage
{
    private StorageDevice device;
    private Folder rootFolder;
    /**
     * Epoch milliseconds of the latest writeFile call while the folder is present; 0 until then.
     */
    public long lastWriteTime;
    /**
     * Set by findFile and used by writeFile, which always calls findFile first, so it never acts
     * on a lookup of a different name.
     */
    private File currentFile;

    public FlashStorage()
    {
        this.device = null;
        this.rootFolder = null;
        this.lastWriteTime = 0L;
        this.currentFile = null;
        // Any failure here leaves device or rootFolder null, and later methods check for that.
        try
        {
            if ((this.device = StorageDevice.getInstance("/ext0")) != null)
            {
                final StarAccessToken token = StarStorageService.getAccessToken(0, 8);
                this.rootFolder = this.device.getFolder(token);
            }
        }
        catch (Exception ex)
        {}
    }

    @Override
	public final boolean isWritable()
    {
        return this.device != null && this.device.isWritable();
    }

    @Override
	public final boolean isReadable()
    {
        return this.device != null && this.device.isReadable();
    }

    @Override
	public final boolean findFile(final String name)
    {
        this.currentFile = null;
        boolean found = false;
        if (this.rootFolder != null)
        {
            try
            {
                // Only FileNotAccessibleException is turned into a false result.
                this.currentFile = this.rootFolder.getFile(name);
                found = true;
            }
            catch (FileNotAccessibleException ex) {}
        }
        return found;
    }

    @Override
	public final void writeFile(final String name, final byte[] data)
    {
        try
        {
            if (this.rootFolder != null)
            {
                // Stamped before the write is attempted, so a write that fails still counts as
                // recent.
                this.lastWriteTime = new Date().getTime();
                // a shorter payload replaces the file instead of overwriting it
                if (this.findFile(name))
                {
                    final long sz = this.currentFile.getLength();
                    if (data.length < sz)
                    {
                        this.currentFile = null;
                        this.deleteFile(name);
                    }
                }
                // currentFile is null both when the file was absent and when it was just deleted,
                // so a fresh file is created in both cases; a payload of equal or greater length
                // reuses the found file.
                if (this.currentFile == null)
                {
                    this.currentFile = this.rootFolder.createFile(name);
                }
                final File f = this.currentFile;
                final FileEntity entity = f.open(1);
                try
                {
                    // The stream is closed before the entity, each in its own finally block, even
                    // when the write throws.
                    final OutputStream os = entity.openOutputStream();
                    try
                    {
                        os.write(data);
                    }
                    finally
                    {
                        os.close();
                    }
                }
                finally
                {
                    entity.close();
                }
            }
        }
        catch (Throwable t)
        {
            throw sneakyThrow(t);
        }
    }

    @Override
	public final byte[] readFile(final String name)
    {
        try
        {
            byte[] result = null;
            if (this.rootFolder != null)
            {
                final File f = this.rootFolder.getFile(name);
                final FileEntity entity = f.open(0);
                try
                {
                    final InputStream is = entity.openInputStream();
                    try
                    {
                        final ByteArrayOutputStream bo = new ByteArrayOutputStream();
                        try
                        {
                            // Reads in 16384-byte chunks until read returns 0 or less; a missing
                            // file throws from getFile instead of returning null.
                            while (true)
                            {
                                final byte[] buf = new byte['\u4000'];
                                final int len;
                                if ((len = is.read(buf)) <= 0)
                                {
                                    break;
                                }
                                bo.write(buf, 0, len);
                            }
                            result = bo.toByteArray();
                        }
                        finally
                        {
                            bo.close();
                        }
                    }
                    finally
                    {
                        is.close();
                    }
                }
                finally
                {
                    entity.close();
                }
            }
            return result;
        }
        catch (Throwable t)
        {
            throw sneakyThrow(t);
        }
    }

    @Override
	public final void deleteFile(final String name)
    {
        try
        {
            if (this.rootFolder != null)
            {
                final File f = this.rootFolder.getFile(name);
                // Unlike findFile, this does not tolerate a missing file: the exception from
                // getFile is rethrown.
                f.delete();
            }
        }
        catch (Throwable t)
        {
            throw sneakyThrow(t);
        }
    }

    @Override
	public final long fileLength(final String name)
    {
        long sz = 0L;
        try
        {
            if (this.rootFolder != null)
            {
                final File f = this.rootFolder.getFile(name);
                sz = f.getLength();
            }
        }
        catch (Throwable t)
        {
            throw sneakyThrow(t);
        }
        return sz;
    }

    @Override
	public final void flush()
    {
    }

    @Override
	public final void sync()
    {
    }

    @Override
	public final void release()
    {
    }

    @Override
	public final long capacity()
    {
        // Fixed at 1073741824 bytes (1 GiB) whatever the real free space, so callers' space checks
        // always see this value.
        return 1073741824L;
    }

    // rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T
    {
        throw (T) thrown;
    }
}
