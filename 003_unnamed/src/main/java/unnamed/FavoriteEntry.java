/*
 * Keeps a favorite thread with an author and message besides the inherited title and URL, and
 * turns it into and back from a record line of four quoted, URL-encoded columns. The column order
 * written by toRecord must match the indexes fromRecord reads, so the two change together.
 */
package unnamed;

import com.docomostar.net.URLDecoder;
import com.docomostar.net.URLEncoder;

public final class FavoriteEntry extends ThreadEntry {

  public String author;
  public String message;

  public FavoriteEntry() {
    author = null;
    message = null;
  }

  public final String toRecord() {
    // URL-encoding turns the commas, quotes and newlines inside values into escapes, so they
    // cannot break the quoted record line.
    return (new StringBuffer()).append("\"").append(URLEncoder.encode(title)).append("\",\"").append(URLEncoder.encode(url)).append("\",\"").append(URLEncoder.encode(author)).append("\",\"").append(URLEncoder.encode(message)).append("\"\n").toString();
  }

  public final void fromRecord(String column[]) {
    title = URLDecoder.decode(column[0]);
    url = URLDecoder.decode(column[1]);
    author = URLDecoder.decode(column[2]);
    message = URLDecoder.decode(column[3]);
  }

  public final boolean sameAs(ThreadEntry te) {
    FavoriteEntry fe = (FavoriteEntry)te;
    // Entries match when both URL and message are equal; title and author are ignored. te must be
    // a FavoriteEntry, or the cast throws.
    return url.equals(fe.url) && message.equals(fe.message);
  }

  public final String toDisplayText(int id) {
    StringBuffer buf = new StringBuffer();
    buf.append("○");
    // A negative id gives plain text with no header markup.
    if(id >= 0)
      Painter.appendHeader(id, (new StringBuffer()).append(title).append("(").append(message).append(")").toString(), buf);
    else
      buf.append((new StringBuffer()).append(title).append("(").append(message).append(")").toString());
    buf.append('\n');
    return buf.toString();
  }
}
