/*
 * Bookmark record that adds a label, position, counters, state, scroll positions, a tag and a
 * selected key to ThreadEntry, and converts to and from one line of quoted, comma-separated
 * fields. serialize writes 18 fields, URL-encoding the label, title, url and the four extras.
 * deserialize reads them back by position and accepts shorter records, keeping current values for
 * any field past the record's end. Entries match by URL or file key, and render builds a one-line
 * label whose icon depends on the state and on whether the entry's jar is stored.
 */
package unnamed;

import com.docomostar.net.URLDecoder;
import com.docomostar.net.URLEncoder;

import w2ch.app.W2Ch;

public final class FeedEntry extends ThreadEntry
{
    public String  label;
    public int     index;
    public int     count;
    /**
     * 0 by default; setState leaves it unchanged once it is 2, but deserialize assigns it
     * directly.
     */
    public int     state;
    public int     order;
    /**
     * Always four elements, because serialize and deserialize index 0 to 3 directly.
     */
    public String[] extras;
    public String  memo;
    public int     scrollDots;
    public int     scrollRow;
    public int     scrollCol;
    public String  tag;
    public String  selectedKey;

    public FeedEntry()
    {
        this.label = null;
        this.index = 0;
        this.count = 0;
        this.state = 0;
        this.order = 0;
        this.extras = new String[4];
        this.memo = "";
        this.scrollDots = 0;
        this.scrollRow = 0;
        this.scrollCol = 0;
        this.tag = null;
        this.selectedKey = null;
        this.extras[0] = "";
        this.extras[1] = "";
        this.extras[2] = "";
        this.extras[3] = "";
    }

    public final void setState(final int s)
    {
        // state 2 is never overwritten
        if (this.state != 2)
        {
            this.state = s;
        }
    }

    /**
     * Sets index to the position of the first element whose normalized key equals selectedKey, or
     * to 0 when none matches; with no selectedKey, index is left as it is. Example: selectedKey b
     * with normalized keys a, b, c gives index 1.
     */
    public final void selectByKey(final String[] arr)
    {
        if (this.selectedKey == null)
        {
            return;
        }
        int idx = 0;
        for (int i = 0; i < arr.length; i++)
        {
            final String key = ThreadView.normalizeKey(arr[i]);
            if (this.selectedKey.equals(key))
            {
                idx = i;
                break;
            }
        }
        this.index = idx;
    }

    public final String serialize()
    {
        // memo, tag, selectedKey and the numbers are written without URL encoding; a null fileKey,
        // tag or selectedKey is written as an empty field.
        return "\"" + URLEncoder.encode(this.label) + "\",\"" + URLEncoder.encode(this.title) + "\",\"" + URLEncoder.encode(this.url) + "\",\"" + this.index + "\",\"" + this.count + "\",\"" + this.state + "\",\"" + this.order + "\",\"" + ((this.fileKey == null) ? "" : this.fileKey) + "\",\"" + URLEncoder.encode(this.extras[0]) + "\",\"" + URLEncoder.encode(this.extras[1]) + "\",\"" + URLEncoder.encode(this.extras[2]) + "\",\"" + URLEncoder.encode(this.extras[3]) + "\",\"" + this.memo + "\",\"" + this.scrollDots + "\",\"" + this.scrollRow + "\",\"" + this.scrollCol + "\",\"" + ((this.tag == null) ? "" : this.tag) + "\",\"" + ((this.selectedKey == null) ? "" : this.selectedKey) + "\"\n";
    }

    /**
     * Fields 0 to 6 are required. An empty file key, tag or selected key reads back as null, which
     * mirrors how serialize writes null.
     */
    public final void deserialize(final String[] f)
    {
        this.label = URLDecoder.decode(f[0]);
        this.title = URLDecoder.decode(f[1]);
        this.url = URLDecoder.decode(f[2]);
        this.index = Integer.parseInt(f[3]);
        this.count = Integer.parseInt(f[4]);
        this.state = Integer.parseInt(f[5]);
        this.order = Integer.parseInt(f[6]);
        // Example: a 13-field record sets the file key, extras and memo but leaves the scroll
        // positions, tag and selected key unchanged.
        if (f.length >= 8)
        {
            final String key = f[7];
            this.fileKey = ((key != null && key.length() == 0) ? null : key);
        }
        if (f.length >= 12)
        {
            this.extras[0] = URLDecoder.decode(f[8]);
            this.extras[1] = URLDecoder.decode(f[9]);
            this.extras[2] = URLDecoder.decode(f[10]);
            this.extras[3] = URLDecoder.decode(f[11]);
        }
        if (f.length >= 13)
        {
            this.memo = f[12];
        }
        if (f.length >= 16)
        {
            this.scrollDots = Integer.parseInt(f[13]);
            this.scrollRow = Integer.parseInt(f[14]);
            this.scrollCol = Integer.parseInt(f[15]);
        }
        if (f.length >= 17)
        {
            this.tag = ((f[16].length() > 0) ? f[16] : null);
        }
        if (f.length >= 18)
        {
            this.selectedKey = ((f[17].length() > 0) ? f[17] : null);
        }
    }

    @Override
	public final boolean isSameEntry(final ThreadEntry other)
    {
        final FeedEntry o = (FeedEntry)other;
        // Without a file key, entries match only by URL; with one, either a matching URL or a
        // matching file key is enough.
        return (this.fileKey == null) ? this.url.equals(o.url) : (this.url.equals(o.url) || this.fileKey.equals(o.fileKey));
    }

    /**
     * While threads are not stored on the SD card, only the jar's existence in cache storage counts.
     * Otherwise the flash jar must be longer than 10 bytes, and any exception counts as length 0.
     */
    public final boolean hasCachedJar()
    {
        final W2Ch instance = W2Ch.getInstance();
        if (!instance.isSdStorage())
        {
            final Storage s = Settings.getCacheStorage();
            return s.findFile(this.fileKey + ".jar");
        }
        long len = 0L;
        try
        {
            final Storage s = Settings.getFlashStorage();
            len = s.fileLength(this.fileKey + ".jar");
        }
        catch (Exception ex)
        {}
        return len > 10L;
    }

    /**
     * The result is one line: an icon, then the title, then a newline. A negative id appends the
     * full title.
     */
    public final String render(final int id)
    {
        final StringBuffer sb = new StringBuffer();
        final W2Ch instance = W2Ch.getInstance();
        // State 1 or 2 replaces this marker. Otherwise the first marker means no cached jar
        // exists, and in SD storage mode the second marker is always used.
        String icon = (!instance.isSdStorage() && !this.hasCachedJar()) ? "\u25a1" : "\u25a0";
        if (1 == this.state)
        {
            icon = "\ue6dd";
        }
        if (2 == this.state)
        {
            icon = "\ue737";
        }
        sb.append(icon);
        if (id >= 0)
        {
            Painter.appendHeader(id, this.title, sb);
        }
        else
        {
            sb.append(this.title);
        }
        sb.append('\n');
        return sb.toString();
    }

    /**
     * Copies every field except fileKey. The extras array is shared with the source, not copied,
     * and state goes through setState, so a current state of 2 is kept.
     */
    public final void copyFrom(final FeedEntry e)
    {
        this.label = e.label;
        this.title = e.title;
        this.url = e.url;
        this.index = e.index;
        this.count = e.count;
        this.setState(e.state);
        this.order = e.order;
        this.extras = e.extras;
        this.memo = e.memo;
        this.scrollDots = e.scrollDots;
        this.scrollRow = e.scrollRow;
        this.scrollCol = e.scrollCol;
        this.tag = e.tag;
        this.selectedKey = e.selectedKey;
    }

    public final int getThreadOffset()
    {
        // URLs containing the host string checked here start at 1000 plus count (count 25 gives
        // 1025); any other URL gives 1001.
        return (this.url.indexOf("jbbs.livedoor.jp") >= 0) ? (1000 + this.count) : 1001;
    }
}
