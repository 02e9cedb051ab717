/*
 * Stores an entry made of a thread id, board name, mail and title as one text record, and shows it
 * as a list line. toRecord writes the four fields quoted, comma-separated and newline-terminated.
 * fromRecord reads them back in the same order.
 */
package unnamed;

import com.nttdocomo.net.URLDecoder;
import com.nttdocomo.net.URLEncoder;

/**
 * 重複登録のチェックは「板名+スレ名」で行う。
 */
public final class ThreadEntry
extends RecordEntry
{
    public String mail = null;
    public String title = null;

    public final String toRecord() {
        // URL-encoding turns quotes, commas and newlines inside a field into %-escapes, so they
        // cannot break the record's quoting.
        return new StringBuffer().append("\"").
            append(URLEncoder.encode(threadId)).append("\",\"").
            append(URLEncoder.encode(boardName)).append("\",\"").
            append(URLEncoder.encode(mail)).append("\",\"").
            append(URLEncoder.encode(title)).append("\"\n").
            toString();
    }

    /**
     * strArray needs at least four elements, in toRecord's order.
     */
    public final void fromRecord(String strArray[]) {
        threadId = URLDecoder.decode(strArray[0]);
        boardName = URLDecoder.decode(strArray[1]);
        mail = URLDecoder.decode(strArray[2]);
        title = URLDecoder.decode(strArray[3]);
    }

    public final boolean isSameThread(RecordEntry threadEntry) {
        // The argument must be a ThreadEntry, or the cast throws ClassCastException. Thread id and
        // mail are not compared, so entries that differ only there count as the same.
        ThreadEntry tEntry = (ThreadEntry)threadEntry;
        if(boardName.equals(tEntry.boardName) && title.equals(tEntry.title))
        {
            return true;
        } else {
            return false;
        }
    }

    public final String toDisplayString(int index) {
        StringBuffer sb = new StringBuffer() ;

        sb.append("○");

        // A non-negative index makes the line a selectable item with that id. For example, index 3
        // gives "○", char 1, 3 formatted with "0000", "id(title)", char 2 and a newline. A
        // negative index gives plain text.
        if(index >= 0){
            CanvasPainter.appendItem(index, new StringBuffer().append(threadId)
                       .append("(")
                       .append(title)
                       .append(")")
                       .toString(), sb);
        }else{
            sb.append( new StringBuffer().append(threadId)
                       .append("(")
                       .append(title)
                       .append(")")
                       .toString() );
        }

        sb.append('\n');
        return sb.toString();
    }
}
