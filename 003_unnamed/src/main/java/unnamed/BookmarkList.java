/*
 * List of FeedEntry bookmarks whose payloads are stored as files named after the file key with a
 * .jar suffix: in cache storage for the key SP and in flash storage for any other key. upsertEntry
 * merges an incoming entry into the list, placing new ones at the front. saveEntry builds on it:
 * it records the last saved key, prunes the list, makes room, writes the payload and then syncs
 * the storage.
 */
package unnamed;

import w2ch.app.W2Ch;

public final class BookmarkList extends EntryListBase
{
    @Override
	public final String getTypeName()
    {
        return "BOOKMARK";
    }

    @Override
	public final ThreadEntry createEntry()
    {
        return new FeedEntry();
    }

    @Override
	public final Storage selectStorage(final String key)
    {
        if ("SP".equals(key))
        {
            return Settings.getCacheStorage();
        }
        return Settings.getFlashStorage();
    }

    @Override
	public final void removeFile(final ThreadEntry e)
    {
        final Storage s = this.getStorage();
        s.deleteFile(e.fileKey + ".jar");
    }

    /**
     * Looks up a prepared copy with findEntry, so the caller's object is never inserted itself. A
     * new entry goes to index 0; a match is updated in place and moved to the front only when the
     * move option is "1". Returns the file key under which the payload is to be saved.
     */
    @Override
	public final String upsertEntry(final ThreadEntry src)
    {
        final FeedEntry incoming = new FeedEntry();
        incoming.copyFrom((FeedEntry)src);
        // If the source state is 2, the copy keeps 2, because setState never overwrites that
        // value.
        incoming.setState(0);
        incoming.prepare();
        final FeedEntry existing = (FeedEntry)this.findEntry(incoming);
        if (existing == null)
        {
            this.insertElementAt(incoming, 0);
            return incoming.fileKey;
        }
        existing.copyFrom((FeedEntry)src);
        existing.setState(0);
        if ("1".equals(W2Ch.getInstance().getMoveOption()))
        {
            this.removeElement(existing);
            this.insertElementAt(existing, 0);
        }
        return existing.fileKey;
    }

    @Override
	public final void saveEntry(final String key, final ThreadEntry src, final Object payload)
    {
        final byte[] data = (byte[])payload;
        final String dkey = this.upsertEntry(src);
        final Storage s = this.selectStorage(key);
        s.flush();
        try
        {
            // When free space is within 1024 bytes of the payload size and an existing jar has a
            // different length, that jar is deleted first so its space can be reused.
            if (s.capacity() < data.length + 1024 && s.findFile(dkey + ".jar"))
            {
                final long existing = s.fileLength(dkey + ".jar");
                if (existing >= 0L && data.length != existing)
                {
                    s.deleteFile(dkey + ".jar");
                }
            }
            // the key of the last saved entry, padded with spaces to 256 bytes
            final byte[] sk = new byte[256];
            for (int i = 0; i < 256; ++i)
            {
                sk[i] = 32;
            }
            final byte[] kb = dkey.getBytes();
            // The key must fit in 256 bytes, or arraycopy throws.
            System.arraycopy(kb, 0, sk, 0, kb.length);
            s.writeFile("lastsave", sk);
            this.prune(key);
            final long cap = s.capacity();
            if (data.length > cap)
            {
                // free space by deleting other entries' files, oldest first
                for (int j = this.size() - 1; j >= 0; --j)
                {
                    final FeedEntry fe = (FeedEntry)this.elementAt(j);
                    if (fe.fileKey != null)
                    {
                        // The entry being saved is never deleted, and deletion stops as soon as
                        // capacity exceeds the payload size.
                        if (!dkey.equals(fe.fileKey))
                        {
                            s.deleteFile(fe.fileKey + ".jar");
                            if (s.capacity() > data.length)
                            {
                                break;
                            }
                        }
                    }
                }
            }
            // If space is still short, the payload is silently not written while the entry stays
            // in the list.
            if (s.capacity() > data.length)
            {
                s.writeFile(dkey + ".jar", data);
            }
            s.sync();
        }
        catch (Exception ex)
        {
            // release is called only on failure, and the exception is then rethrown.
            s.release();
            throw ex;
        }
    }

    @Override
	public final void save(final ThreadEntry entry, final Object payload)
    {
        this.saveEntry(W2Ch.getInstance().getStorageKey(), entry, payload);
    }
}
