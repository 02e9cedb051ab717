package unnamed;

/**
 * A content screen whose LEFT and RIGHT keys step through its pages.
 */
public class BaseCanvas extends BaseScreen {

    public BaseCanvas(BaseScreen parent, boolean page) {
        super(parent, page);
    }

    /** True while a dialog or a connection is under way. */
    final boolean isPaused() {
        return dialog != null || progress != null;
    }

    final void repaintAll() {
        layout();
    }

    /** The next or previous page. */
    void applyState(boolean next) {
        super.onPageKey(next);
    }

    protected void onRefresh() {
        repaintAll();
        repaint();
    }

    public void refresh() {
        onRefresh();
    }

    protected void updateState(boolean next) {
        applyState(next);
        repaint();
    }

    /**
     * LEFT and RIGHT go through applyState, which subclasses may replace, and the screen is then
     * repainted.
     */
    void onPageKey(boolean next) {
        updateState(next);
    }
}
