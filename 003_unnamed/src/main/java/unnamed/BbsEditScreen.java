/*
 * Builds a form for adding or editing an extra board, with a title field, a URL field and one
 * button. A negative boardId means a new entry; otherwise boardId indexes the app's extra board
 * list and the fields start with that row's values. A command reads both fields back, stores them
 * through the app and closes the screen.
 */
package unnamed;

public final class BbsEditScreen extends Canvas {
  private int titleItemId = -1;
  private int urlItemId = -1;
  private int boardId = -1;

  public BbsEditScreen(Canvas prev, int boardId) {
    super(prev, false);
    initForm();
    this.boardId = boardId;
    // Each row holds the title at [0] and the URL at [1]; rows are only read when boardId is not
    // negative.
    String boards[][] = getApp().getExtraBoards();
    StringBuffer form = new StringBuffer();
    Painter.appendBlock("その他BBS情報", form);
    
    form.append("ﾀｲﾄﾙ:\n");
    if(boardId < 0)
      titleItemId = Painter.appendTextItem(0, "ﾀｲﾄﾙ", -1, 2, "", form);
    else
      titleItemId = Painter.appendTextItem(0, "ﾀｲﾄﾙ", -1, 2, boards[boardId][0], form);
    form.append('\n');

    form.append("URL:\n");
    if(boardId < 0) {
      // A new entry starts with a prefilled URL instead of an empty field.
      urlItemId = Painter.appendTextItem(1, "URL", -1, 1, "http://jbbs.livedoor.jp/", form);
      form.append('\n');
      form.append('\023');
      Painter.appendButton(2, "追加", form);
    } else {
      urlItemId = Painter.appendTextItem(1, "URL", -1, 1, boards[boardId][1], form);
      form.append('\n');
      form.append('\023');
      Painter.appendButton(2, "更新", form);
    }

    setContent(form.toString());
    updateSoftLabels();
  }

  /**
   * itemId is not checked, so every command saves both fields and closes the screen.
   */
  protected final void onCommand(int itemId, String label) {
    String title = getItemText(titleItemId);
    String url = getItemText(urlItemId);
    if(boardId < 0)
      getApp().addExtraBoard(title, url);
    else
      getApp().updateExtraBoard(boardId, title, url);
    closeScreen();
  }
}
