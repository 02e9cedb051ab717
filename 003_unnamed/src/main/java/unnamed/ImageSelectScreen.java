/*
 * Item ids are positions in the page list as it stood when this screen was built.
 */
package unnamed;

import java.util.Vector;

import w2ch.app.W2Ch;

/**
 * Lists the open pages by title; choosing one shows it.
 */
public final class ImageSelectScreen extends Canvas {
  private final Vector pages;

  public ImageSelectScreen(Canvas prev) {
    super(prev, false);
    // Because the list is cloned, pages opened or closed later do not change which page an id
    // shows.
    pages = (Vector)BasePage.getInstances().clone();
    StringBuffer b = new StringBuffer();
    Painter.appendBlock("画面切替", b);
    for(int i = 0; i < pages.size(); i++) {
      Painter.appendHeader(i, String.valueOf(((BasePage)pages.elementAt(i)).getTitle()), b);
      b.append('\n');
    }
    setContent(b.toString());
    updateSoftLabels();
  }

  protected void onCommand(int id, String label) {
    W2Ch.show((Canvas)pages.elementAt(id));
  }
}
