/*
 * Asks whether to save. Confirming disconnects the network, saves preferences and closes the
 * dialog. Cancelling restores the stored index and saved mode, closes the dialog and reapplies
 * that mode to the screen.
 */
package unnamed;

/**
 * 保存確認ダイアログ
 */
final class SaveConfirmDialog extends MessageDialog {

    private int savedIndex;
    private int savedMode;
    private final BaseScreen screen;

    public SaveConfirmDialog(BaseScreen screen) {
        super("保存しますか?", 6);
        this.screen = screen;
        this.savedIndex = 0;
        this.savedMode = 0;
        // Both values are captured when the dialog is built, so cancelling reverts to the state
        // from when it opened.
        this.savedIndex = screen.getPrefs().getStorage().getSavedIndex();
        this.savedMode = GameState.getSavedMode();
    }

    public final void onConfirm() {
        NetworkService.disconnect();
        this.screen.getPrefs().save();
        this.screen.dismissDialog();
    }

    public final void onCancel() {
        this.screen.getPrefs().beginEdit();
        this.screen.getPrefs().getStorage().setSavedIndex(this.savedIndex);
        GameState.setSavedMode(this.savedMode);
        this.screen.dismissDialog();
        int mode = GameState.getSavedMode();
        this.screen.restoreMode(mode);
    }
}
