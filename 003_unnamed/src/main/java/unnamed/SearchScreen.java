/*
 * Search form with a keyword field prefilled from history slot 0, up/down radio choices, a search
 * button, an extract button when the previous screen is a SearchResultScreen, links for past
 * keywords and a clear-history button. A search switches back to the previous screen and calls its
 * findText. Picking a history link or clearing history rebuilds the form and refocuses the search
 * button.
 */
package unnamed;

import w2ch.app.W2Ch;

public final class SearchScreen extends Canvas {
  private int searchItemId = -1;
  private int searchButtonId = -1;
  private int extractButtonId = -1;
  private int historyButtonId = -1;
  private int historyItemIds[] = new int[4];

  public SearchScreen(Canvas prev) {
    super(prev, false);
    initForm();
    buildForm();
    focusItem(searchButtonId);
    updateSoftLabels();
  }

  public final void buildForm() {
    // Item ids are handed out in order from 0, so a rebuild with the same layout gives the same
    // ids.
    int id = 0;
    String shist[] = getApp().getSearchHistory();
    // Slot 0 holds the current keyword and is set to an empty string when null.
    if(shist[0] == null)
      shist[0] = "";
    boolean down = getApp().isSearchDownward();
    StringBuffer form = new StringBuffer();
    Painter.appendBlock("検索", form);
    form.append("ｷｰﾜｰﾄﾞ:");
    searchItemId = Painter.appendTextItem(id++, "ｷｰﾜｰﾄﾞ", -1, 2, shist[0], form);
    if(!(getPreviousScreen() instanceof ContainerScreen)) {
      form.append("\n検索方向  :");
      Painter.appendCheckItem(id++, "  ↑  ", 0, "0", !down, form);
      Painter.appendCheckItem(id++, "  ↓  ", 0, "1", down, form);
    }
    form.append('\n');
    form.append('\023');
    searchButtonId = Painter.appendButton(id++, "検索", form);
    if(getPreviousScreen() instanceof SearchResultScreen) {
      form.append("    ");
      extractButtonId = Painter.appendButton(id++, "抽出", form);
    }
    form.append('\n');
    form.append("過去の検索ｷｰﾜｰﾄﾞ:\n");
    // Slots from 1 upward map to historyItemIds[i - 1], and null or empty slots get -1 and no
    // link; history with more than five slots would overrun the four-element array.
    for(int i = 1; i < shist.length; i++)
      if(shist[i] != null)
        if(shist[i].length() > 0) {
          historyItemIds[i - 1] = Painter.appendHeader(id++, shist[i], form);
          form.append(' ');
        } else {
          historyItemIds[i - 1] = -1;
        }
      else
        historyItemIds[i - 1] = -1;

    form.append('\n');
    form.append('\023');
    // id is not incremented because this is the last item.
    historyButtonId = Painter.appendButton(id, "履歴のｸﾘｱ", form);
    setContent(form.toString());
  }

  protected final void onCommand(int itemId, String label) {
    if(itemId == searchButtonId || itemId == extractButtonId) {
      Canvas prevScreen = getPreviousScreen();
      prevScreen.getInputHandler().reset();
      String query = getItemText(searchItemId);
      if(query == null)
        query = "";
      // A blank or whitespace-only keyword does nothing.
      if(query.trim().length() > 0) {
        // Radio group 0 with value "1" means the down arrow is chosen; any other value searches
        // upward.
        boolean down = "1".equals(getChoice(0));
        W2Ch.setCurrentScreen(prevScreen);
        try {
          Thread.sleep(100L);
        }
        catch(InterruptedException e) {
          // the interrupt is passed on unchecked
          throw SearchScreen.<RuntimeException>rethrowUnchecked(e);
        }
        // The third argument is true only when the extract button was pressed.
        prevScreen.findText(query, down, itemId == extractButtonId);
      }
    }
    for(int i = 0; i < historyItemIds.length; i++)
      if(itemId == historyItemIds[i]) {
        // The label of a history link is its keyword, which becomes the current search keyword.
        getApp().setSearchKeyword(label);
        buildForm();
        focusItem(searchButtonId);
        refreshItems();
        return;
      }

    if(itemId == historyButtonId) {
      String shist[] = getApp().getSearchHistory();
      // Every slot, including the current keyword, is cleared before saving, so the rebuilt form
      // shows an empty keyword field.
      for(int i = 0; i < shist.length; i++)
        shist[i] = null;

      getApp().saveSearchHistory();
      buildForm();
      focusItem(searchButtonId);
      refreshItems();
    }
  }

  /**
   * The unchecked generic cast lets a checked exception leave without a throws clause; the return
   * type only lets callers write throw.
   */
  private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
