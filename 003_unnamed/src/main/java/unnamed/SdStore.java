/*
 * Writes a save's blocks as flash files under a fresh key, then appends one row describing them to
 * the file "sdindex".
 */
package unnamed;

import com.docomostar.net.URLEncoder;

/**
 * Saves to the SD card (the flash storage): each block as "<key>.<i>", plus a row
 * "title","url","type","key","count" in the file "sdindex".
 */
public final class SdStore {

    public final void save(WriteEntry e, byte[][] blocks) {
        FlashStorage fs = Settings.getFlashStorage();
        String key = ThreadEntry.newKey();
        int count = 0;
        // Null blocks are skipped but keep their position number, so {x, null, y} writes key.0 and
        // key.2 with count 2.
        for (int i = 0; i < blocks.length; i++) {
            if (blocks[i] != null) {
                fs.writeFile(key + "." + i, blocks[i]);
                count++;
            }
        }
        String row = "\"" + URLEncoder.encode(e.title) + "\",\"" + URLEncoder.encode(e.url) + "\",\"" + e.type
                + "\",\"" + key + "\",\"" + count + "\"\n";
        // The whole index is read, extended by one row and written back.
        byte[] old = fs.findFile("sdindex") ? fs.readFile("sdindex") : new byte[0];
        byte[] add = row.getBytes();
        byte[] index = new byte[old.length + add.length];
        System.arraycopy(old, 0, index, 0, old.length);
        System.arraycopy(add, 0, index, old.length, add.length);
        fs.writeFile("sdindex", index);
    }

    public final void write(WriteEntry e, byte[][] blocks) {
        save(e, blocks);
    }
}
