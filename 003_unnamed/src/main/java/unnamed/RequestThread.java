package unnamed;

/**
 * Fetches a page for a BrowserPage: image bytes are shown as the page image, text is cached and
 * laid out; a failure goes back in the history.
 */
final class RequestThread extends BaseFetchTask {
    private final BrowserPage page;

    RequestThread(BrowserPage page, Canvas parent, String url, byte[] body) {
        super(parent, url, body);
        this.page = page;
    }

    protected final boolean onResponse(int code, byte[] data) {
        // Images are stored as the page bytes and the text is cleared. Anything else is cached
        // under the current URL before it is laid out.
        if (isImage(data)) {
            page.setText(null);
            BrowserPage.storePageBytes(page, data);
            BrowserPage.showPageBytes(page, data);
        } else {
            BrowserPage.cachePage(page, BrowserPage.getCurrentUrl(page), data);
            BrowserPage.parseReceivedPage(page, data);
        }
        page.updateSoftLabels();
        page.updateScreen();
        // Any response code counts as handled.
        return true;
    }

    protected final void onFailure() {
        BrowserPage.restoreHistory(page);
    }

    /**
     * GIF, JPEG or PNG by their first bytes.
     */
    static boolean isImage(byte[] d) {
        // Four bytes are needed because the PNG test reads d[3]. JPEG is recognised by FF D8
        // alone.
        return d.length > 3 && ((d[0] == 'G' && d[1] == 'I' && d[2] == 'F')
                || ((d[0] & 0xff) == 0xff && (d[1] & 0xff) == 0xd8)
                || ((d[0] & 0xff) == 0x89 && d[1] == 'P' && d[2] == 'N' && d[3] == 'G'));
    }
}
