package unnamed;

/**
 * A message with buttons from the mask 1 OK, 2 Yes, 4 No, 8 Cancel, shown over a screen by
 * BaseScreen.showDialog.
 */
class MessageDialog {

    static final String[] BUTTON_LABELS = {"OK", "Yes", "No", "Cancel"};

    final String message;
    final int buttons;
    int selected = 0;

    MessageDialog(String message, int buttons) {
        this.message = message;
        this.buttons = buttons;
    }

    /** Bit values of the buttons shown, in order. */
    final int[] getButtons() {
        int n = 0;
        for (int i = 0; i < 4; i++) {
            if ((buttons & (1 << i)) != 0) {
                n++;
            }
        }
        // Holds bit positions, not bit values. Mask 6 (Yes, No) gives {1, 2}, the indexes into
        // BUTTON_LABELS. Bits above 8 are ignored.
        int[] b = new int[n];
        n = 0;
        for (int i = 0; i < 4; i++) {
            if ((buttons & (1 << i)) != 0) {
                b[n++] = i;
            }
        }
        return b;
    }

    /**
     * Both handlers do nothing unless overridden.
     */
    public void onConfirm() {
    }

    public void onCancel() {
    }
}
