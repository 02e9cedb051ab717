package unnamed;

/**
 * One laid-out piece of a line: text (id -1), an item or a control.
 */
public class PageItem {

    /**
     * id stays -1 for plain text. A kind below 0 keeps the item out of the focus list.
     */
    int id = -1;
    int kind = -1;
    String label;
    String value;
    String text;
    int x;
    int line;
    int width;
    public int color = -1;

    public String getLabel() {
        return label;
    }

    public int getKind() {
        return kind;
    }
}
