package unnamed;

import java.util.Vector;

import w2ch.app.W2Ch;

/**
 * Requests a list of URLs one after another, showing "i/n"; each 200 reply with a body goes to
 * saveRecord, and false from it stops the list; a 304 goes to onResponse, an error ends the list.
 */
class ListDialog extends Task {
    private final Vector urls;
    private final Vector bodies;

    /**
     * With bodies null every request is a GET. Otherwise it needs one element per URL.
     */
    ListDialog(BaseScreen screen, Vector urls, Vector bodies) {
        super(screen, null, null);
        this.urls = urls;
        this.bodies = bodies;
    }

    ListDialog(BaseScreen screen, String url, byte[] body) {
        super(screen, url, body);
        this.urls = new Vector();
        this.urls.addElement(url);
        this.bodies = new Vector();
        this.bodies.addElement(body);
    }

    public void run() {
        int n = urls.size();
        try {
            for (int i = 0; i < n; i++) {
                pauseBeforeSave();
                W2Ch.showStatus((i + 1) + "/" + n);
                byte[] body = bodies == null ? null : (byte[])bodies.elementAt(i);
                byte[] data = NetworkService.request(this, (String)urls.elementAt(i), body);
                // A 304 goes to onResponse and the loop continues whatever it returns.
                if (status == 304) {
                    onResponse(status, data);
                } else if (data.length > 0 && !saveRecord(i, data)) {
                    break;
                }
                advanceProgress(i);
            }
            // Also reached after a break. An exception skips this and goes to showError.
            W2Ch.closeProgress();
        } catch (Exception e) {
            showError(e);
        }
    }

    protected boolean saveRecord(int index, byte[] data) {
        return onResponse(status, data);
    }

    /**
     * Hook; does nothing by default.
     */
    protected void advanceProgress(int index) {
    }

    /**
     * Hook called before each request; does nothing by default.
     */
    protected void pauseBeforeSave() {
    }
}
