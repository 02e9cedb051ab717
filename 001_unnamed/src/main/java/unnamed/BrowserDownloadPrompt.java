/*
 * Confirmation dialog about downloading a browser. One action opens a fixed download page through
 * the app's browser, and the other passes the host screen to the browser selection screen.
 */
package unnamed;

import w2ch.app.W2Ch;

final class BrowserDownloadPrompt extends ConfirmDialog {

    private final BaseScreen host;

    /**
     * The message text and the number go straight to ConfirmDialog. host is kept only so that
     * launchBrowser can use it.
     */
    public BrowserDownloadPrompt(BaseScreen screen) {
        super("ibisBrowser\u3092\uff80\uff9e\uff73\uff9d\uff9b\uff70\uff84\uff9e\u3057\u307e\u3059\u304b ?\nYes\u3092\u9078\u629e\u3059\u308b\u3068ibisBrowser\u306e\uff80\uff9e\uff73\uff9d\uff9b\uff70\uff84\uff9e\uff8d\uff9f\uff70\uff7c\uff9e\u3092\u8868\u793a\u3057\u307e\u3059\u3002\n\u3059\u3067\u306b\uff80\uff9e\uff73\uff9d\uff9b\uff70\uff84\uff9e\u3057\u3066\u3044\u308b\u5834\u5408\u306fNo\u3092\u62bc\u3057\u3001\u305d\u306e\u5f8c\u8868\u793a\u3055\u308c\u308b\u753b\u9762\u3067ibisBrowser\u3092\u9078\u629e\u3057\u3066\u304f\u3060\u3055\u3044\u3002", 14);
        host = screen;
    }

    public final void openDownloadPage() {
        W2Ch app = W2Ch.getInstance();
        app.openBrowser("http://ibis.ne.jp/browser/downloadDX.jsp?z=63828");
    }

    public final void launchBrowser() {
        BaseScreen.showBrowserSelection(host);
    }
}
