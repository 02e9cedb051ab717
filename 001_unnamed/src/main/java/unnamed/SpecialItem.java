/*
 * A list item whose getKind always returns -2.
 */
package unnamed;

public final class SpecialItem
extends ListItem
{
    public final int getKind() {
        return -2;
    }
}
