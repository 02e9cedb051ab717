/*
 * Dialog whose confirm calls openDownloadPage and cancel calls launchBrowser, both empty here for
 * subclasses.
 */
package unnamed;

class ConfirmDialog extends MessageDialog {

    ConfirmDialog(String message, int buttons) {
        super(message, buttons);
    }

    public void onConfirm() {
        openDownloadPage();
    }

    public void onCancel() {
        launchBrowser();
    }

    public void openDownloadPage() {
    }

    public void launchBrowser() {
    }
}
