/*
 * A PageItem subtype that adds no fields or behaviour.
 */
package unnamed;

public class ListItem extends PageItem {
}
