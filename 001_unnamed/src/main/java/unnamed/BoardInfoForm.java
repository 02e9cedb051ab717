/*
 * Builds a form for adding an entry to the app's BBS list or for editing one of its entries, and
 * saves the result. The constructor writes the form markup with CanvasPainter's static helpers: a
 * title text field (id 0), a URL text field (id 1) and one command (id 2). The ids those helpers
 * return are kept so that onAction can read both fields back. onAction then either adds a new
 * entry or updates the existing one, and closes the screen.
 */
package unnamed;

public final class BoardInfoForm
extends BaseScreen
{
    /**
     * Each field id stays -1 until the constructor stores the id that appendTitleEntry returns.
     */
    private int nameFieldId = -1;
    private int urlFieldId = -1;
    private int bbsIndex = -1;

    /**
     * A negative bbsIndex makes this an add form; otherwise it edits entry bbsIndex of the
     * BBS list, with [0] as title and [1] as URL.
     */
    public BoardInfoForm(BaseScreen screen, int bbsIndex) {
        super(screen, false);
        initForm();
        this.bbsIndex = bbsIndex;
        // The list is indexed only when bbsIndex >= 0, so an edit form needs bbsIndex to be a
        // valid row.
        String bbsList[][] = getApp().getBbsList();
        StringBuffer sb = new StringBuffer();
        CanvasPainter.appendSection("その他BBS情報", sb);
        sb.append(
            "ﾀｲﾄﾙ:\n");
        if(bbsIndex < 0) {
            nameFieldId = CanvasPainter.appendTitleEntry(
                0, "ﾀｲﾄﾙ", -1, 2, "", sb);
        } else {
            nameFieldId = CanvasPainter.appendTitleEntry(
                0, "ﾀｲﾄﾙ", -1, 2, bbsList[bbsIndex][0], sb);
        }
        sb.append('\n');
        sb.append("URL:\n");
        if(bbsIndex < 0) {
            urlFieldId = CanvasPainter.appendTitleEntry(
                1, "URL", -1, 1, "http://jbbs.livedoor.jp/", sb);
            sb.append('\n');
            sb.append((char)19);
            CanvasPainter.appendCommand(2, "追加", sb);
        } else {
            urlFieldId = CanvasPainter.appendTitleEntry(
                1, "URL", -1, 1, bbsList[bbsIndex][1], sb);
            sb.append('\n');
            sb.append((char)19);
            CanvasPainter.appendCommand(2, "更新", sb);
        }
        setContent(sb.toString());
        show();
    }

    /**
     * The id is not checked, so any action on this form saves both field values and closes it.
     */
    protected final void onAction(int id, String str) {
        String boardName = getFieldValue(nameFieldId);
        String boardUrl = getFieldValue(urlFieldId);
        if(bbsIndex < 0) {
            getApp().addBbs(boardName, boardUrl);
        } else {
            getApp().updateBbs(bbsIndex, boardName, boardUrl);
        }
        close();
    }
}
