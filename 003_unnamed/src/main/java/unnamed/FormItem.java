package unnamed;

/**
 * One item of a form: type 'I' (item), 'B' button, 'T' text, 'R' radio, 'C' check or 'S' select.
 */
public class FormItem {
  /**
   * group is used by radio items and inputMode by text items.
   */
  public int id, group, inputMode;
  public char type;
  public String label, value, initialValue, name;
  public boolean checked, disabled;
}
