package unnamed;

import w2ch.app.W2Ch;

/**
 * A page whose records can be searched, or extracted onto a browser page of their own.
 */
public abstract class SearchResultScreen extends BasePage {
  public SearchResultScreen(Canvas parent) {
    super(parent);
  }

  public void findText(String s, boolean down, boolean extract) {
    if(extract) {
      getApp().setSearchText(s);
      extract(s);
    } else {
      super.findText(s, down, false);
    }
  }

  /**
   * The records that hold s, ignoring case, on a new local browser page.
   */
  void extract(String s) {
    String[] recs = getPageTexts();
    StringBuffer hits = new StringBuffer();
    // Null records are skipped, and an empty s matches every record. Each hit is followed by a
    // U+001E separator.
    for(int i = 0; i < recs.length; i++)
      if(recs[i] != null && recs[i].toLowerCase().indexOf(s.toLowerCase()) >= 0)
        hits.append(recs[i]).append('\u001e');
    BrowserPage p = new BrowserPage(this, true);
    W2Ch.show(p);
    p.setText(hits.toString());
    p.updateScreen();
  }
}
