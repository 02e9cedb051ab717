package unnamed;

import java.util.Vector;

/**
 * Fetches the four parts of a page image and shows them as a 2x2 grid in compact mode.
 */
final class MultiRequestThread extends BatchFetcher {
    private final BrowserPage page;

    MultiRequestThread(BrowserPage page, Canvas parent, Vector urls, Vector bodies) {
        super(page, parent, urls, bodies);
        this.page = page;
    }

    protected final void onAllReceived(byte[][] data) {
        Object[][] grid = new Object[2][2];
        // Part i goes to row i / 2 and column i % 2, so part 2 is bottom left. A missing part
        // leaves a null cell.
        for (int i = 0; i < 4 && i < data.length; i++) {
            if (data[i] != null) {
                grid[i / 2][i % 2] = page.createImage(data[i]);
            }
        }
        page.setImages(grid);
        BrowserPage.enableCompactMode(page, true);
        page.updateSoftLabels();
        page.updateScreen();
    }
}
