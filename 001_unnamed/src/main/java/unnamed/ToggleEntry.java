package unnamed;

class ToggleEntry extends ListDialog {

    /**
     * Set from the constructor's state argument, overriding the false default.
     */
    boolean enabled = false;

    public ToggleEntry(DisplaySettings settings, BaseScreen screen, String title, boolean state) {
        super(screen, title, null);
        enabled = state;
    }
}
