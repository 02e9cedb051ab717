/*
 * Builds a search form from the app's keyword history. Slot 0 fills the keyword field, and later
 * slots become selectable past-keyword items. Up/down radio buttons appear unless the parent
 * screen is a ServerHandler. An extract button appears only when the parent is a DisplaySettings.
 * Ids come from one running counter, so their values shift with the optional parts. onAction
 * matches the clicked id against the stored ids. It either runs the parent's search, loads a past
 * keyword, or clears the history, rebuilding the form in the last two cases.
 */
package unnamed;

import w2ch.app.W2Ch;

public final class SearchForm
extends BaseScreen
{
    private int keywordFieldId = -1;
    private int searchButtonId = -1;
    private int extractButtonId = -1;
    private int historyButtonId = -1;
    /**
     * Slot j of the history maps to historyIds[j-1], so the history array can have at most five
     * slots.
     */
    private int historyIds[] = new int[4];

    public SearchForm(BaseScreen screen) {
        super(screen, false);
        initForm();
        buildForm();
        setFocus(searchButtonId);
        show();
    }

    public final void buildForm() {
        String keywordHistory[] = getApp().getKeywordHistory();
        // A null current keyword is replaced by "" in the returned array itself before the field
        // is written.
        if(keywordHistory[0] == null) {
            keywordHistory[0] = "";
        }
        boolean down = getApp().isSearchDown();
        StringBuffer sb = new StringBuffer();
        CanvasPainter.appendSection("検索", sb);
        sb.append(
            "ｷｰﾜｰﾄﾞ:");
        // Without a ServerHandler parent, the keyword field is id 0, the radios are 1 and 2,
        // search is 3 and extract, when present, is 4. Past keywords and the clear button follow.
        int i = 0;
        keywordFieldId = CanvasPainter.appendTitleEntry(
            i++, "ｷｰﾜｰﾄﾞ", -1, 2, keywordHistory[0], sb);
        if(!(getParentScreen() instanceof ServerHandler)) {
            sb.append(
                "\n"
                    + "検索方向  :");
            CanvasPainter.appendRadioEntry(
                i++, "  ↑  ", 0, "0", !down, sb);
            CanvasPainter.appendRadioEntry(
                i++, "  ↓  ", 0, "1", down, sb);
        }
        sb.append('\n');
        sb.append((char)19);
        searchButtonId = CanvasPainter.appendCommand(
            i++, "検索", sb);
        if(getParentScreen() instanceof DisplaySettings) {
            sb.append("    ");
            extractButtonId = CanvasPainter.appendCommand(
                i++, "抽出", sb);
        }
        sb.append('\n');
        sb.append(
            "過去の検索ｷｰﾜｰﾄﾞ:\n");
        for(int j = 1; j < keywordHistory.length; j++) {
            if(keywordHistory[j] != null) {
                if(keywordHistory[j].length() > 0) {
                    historyIds[j - 1] = CanvasPainter.appendItem(
                        i++, keywordHistory[j], sb);
                    sb.append(' ');
                } else {
                    // A null or empty history slot gets no item, and its id is set to -1.
                    historyIds[j - 1] = -1;
                }
            } else {
                historyIds[j - 1] = -1;
            }
        }
        sb.append('\n');
        sb.append((char)19);
        historyButtonId = CanvasPainter.appendCommand(
            i, "履歴のｸﾘｱ", sb);
        setContent(sb.toString());
    }

    protected final void onAction(int id, String str) {
        if(id == searchButtonId || id == extractButtonId) {
            BaseScreen screen = getParentScreen();
            screen.getWorkImage().clear();
            String keyword = getFieldValue(keywordFieldId);
            if(keyword == null) {
                keyword = "";
            }
            // A blank or whitespace-only keyword runs no search.
            if(keyword.trim().length() > 0) {
                // The radio with value "1" means search downward.
                boolean down = "1".equals(getRadioValue(0));
                // The parent is made the current screen before its search is called, with a 100 ms
                // pause between the two.
                W2Ch.setCurrentScreen(screen);
                try {
                    Thread.sleep(100L);
                }
                catch(InterruptedException e) {
                    throw rethrow(e);
                }
                // The last argument is true only when the extract button was pressed.
                screen.search(keyword, down, id == extractButtonId);
            }
        }
        // select a keyword from history
        for(int i = 0; i < historyIds.length; i++) {
            if(id == historyIds[i]) {
                // str carries the text of the chosen history item, which is passed on as the
                // keyword.
                getApp().useKeyword(str);
                buildForm();
                setFocus(searchButtonId);
                refresh();
                break;
            }
        }
        // clean history
        if(id == historyButtonId) {
            String keywordHistory[] = getApp().getKeywordHistory();
            // Every slot is cleared, slot 0 included, so the rebuilt form shows an empty keyword.
            for(int i = 0; i < keywordHistory.length; i++) {
                keywordHistory[i] = null;
            }
            getApp().saveKeywordHistory();
            buildForm();
            setFocus(searchButtonId);
            refresh();
        }
    }

    // passes a checked exception on unchanged
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The unchecked cast to T lets the compiler treat the throwable as unchecked, so a checked
        // exception leaves without being wrapped. The RuntimeException return type lets callers
        // write "throw rethrow(e)".
        throw (T) thrown;
    }
}
