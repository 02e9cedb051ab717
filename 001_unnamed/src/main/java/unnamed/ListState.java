package unnamed;

/**
 * State of one form control (types B, T, R, C and S of the form markup).
 */
public class ListState {

    int id;
    char type;
    String group;
    String title;
    int inputType;
    /**
     * Starts at -1 until a limit is set.
     */
    int maxLen = -1;
    String value;
    boolean checked;
    String[] values;
    String[] labels;
}
