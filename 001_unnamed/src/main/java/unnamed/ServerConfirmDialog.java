package unnamed;

/**
 * サーバ確認ダイアログ
 */
final class ServerConfirmDialog extends MessageDialog {

    private String serverName;
    private final ServerHandler member;

    public ServerConfirmDialog(ServerHandler ft, String serverName) {
        // Dialog type 14 is passed through to MessageDialog unchanged.
        super("サーバを経由しますか?", 14);
        this.member = ft;
        this.serverName = null;
        this.serverName = serverName;
    }

    public final void onConfirm() {
        // Confirming routes the connection through the named server.
        ServerHandler.connectServer(member, serverName);
        return;
    }

    public final void onCancel() {
        // Declining sends the request directly with flag 1 instead.
        member.sendRequest(serverName, 1);
        return;
    }
}
