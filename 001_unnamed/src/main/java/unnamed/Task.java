package unnamed;

import w2ch.app.W2Ch;

/**
 * One request to the relay on its own thread: GET, or a form POST when a body is given.
 */
abstract class Task extends Thread {
    final BaseScreen screen;
    final String url;
    final byte[] body;
    /** The reply's status and the headers "sage", "max-resno" and "readed-max-resno". */
    int status = 0;
    String sage = null;
    String countText = null;
    String offsetText = null;

    Task(BaseScreen screen, String url, byte[] body) {
        this.screen = screen;
        this.url = url;
        this.body = body;
    }

    /** A reply other than 200 or 304 (unchanged) is an error, shown (see NetworkService). */
    public void run() {
        try {
            W2Ch.showStatus("通信中");
            // Passes this task so the reply's status and headers land in its fields before
            // onResponse reads them.
            byte[] data = NetworkService.request(this, url, body);
            onResponse(status, data);
        } catch (Exception e) {
            showError(e);
        }
    }

    final void showError(Exception e) {
        W2Ch.closeProgress();
        // Some exceptions carry no message; toString then gives at least the class name.
        screen.showDialog(new MessageDialog(e.getMessage() != null ? e.getMessage() : e.toString(), 1));
    }

    /**
     * Subclasses override this to handle the reply; this default hands the data to the screen with
     * code 0.
     */
    protected boolean onResponse(int status, byte[] data) {
        W2Ch.closeProgress();
        screen.onReceive(this, 0, data);
        return true;
    }
}
