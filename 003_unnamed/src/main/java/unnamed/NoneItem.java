/*
 * A list item that only reports the kind code -2.
 */
package unnamed;

public final class NoneItem extends ListItem {

  public final int getKind() {
    return -2;
  }
}
