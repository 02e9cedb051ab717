/*
 * List dialog for a single URL that keeps the given boolean as enabled.
 */
package unnamed;

class ToggleEntry extends ListDialog {

    boolean enabled = false;

    public ToggleEntry(DisplaySettings settings, BaseScreen screen, String url, boolean state) {
        super(screen, url, null);
        enabled = state;
    }
}
