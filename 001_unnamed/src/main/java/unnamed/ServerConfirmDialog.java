/*
 * Prompt bound to one handler and URL. Cancelling skips the server and passes the URL to the
 * handler's sendRequest with argument 1.
 */
package unnamed;

/**
 * サーバ確認ダイアログ
 */
final class ServerConfirmDialog extends MessageDialog {

    private String url;
    private final ServerHandler handler;

    public ServerConfirmDialog(ServerHandler handler, String url) {
        super("サーバを経由しますか?", 14);
        this.handler = handler;
        this.url = url;
    }

    public final void onConfirm() {
        // Confirming opens the URL through the server.
        ServerHandler.connectServer(handler, url);
        return;
    }

    public final void onCancel() {
        handler.sendRequest(url, 1);
        return;
    }
}
