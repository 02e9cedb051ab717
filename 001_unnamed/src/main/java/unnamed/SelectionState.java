package unnamed;

/**
 * List state that adds an index field, which starts at -1.
 */
public final class SelectionState extends ListState {

    int index = -1;
}
