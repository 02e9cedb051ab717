package unnamed;

import java.util.Vector;

/**
 * The items of a screen's content in focus order.
 */
public final class Form {
  final Vector items = new Vector();
  private final Canvas owner;

  Form(Canvas owner) {
    this.owner = owner;
  }

  /**
   * Returns the first item with this id, or null if none has it.
   */
  public FormItem getItem(int id) {
    for(int i = 0; i < items.size(); i++) {
      FormItem it = (FormItem)items.elementAt(i);
      if(it.id == id)
        return it;
    }
    return null;
  }

  FormItem at(int index) {
    // An index out of range gives null instead of throwing.
    return index < 0 || index >= items.size() ? null : (FormItem)items.elementAt(index);
  }

  /**
   * Puts every value back to the one the content gave, then tells the owner.
   */
  public void reset() {
    for(int i = 0; i < items.size(); i++) {
      FormItem it = (FormItem)items.elementAt(i);
      // Each value goes back through Canvas.select; the owner is told only after every item is
      // reset.
      Canvas.select(it, it.initialValue);
    }
    owner.onReset();
  }
}
