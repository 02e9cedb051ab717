package unnamed;

/**
 * One cell of a laid-out row: text, link index (or -1), x (level), width (count), colour (rank)
 * and the form item id (pageIndex, or -1).
 */
public class ListItem extends PageSettings {
  /**
   * Always 0; this is the kind value for a laid-out row cell.
   */
  public int getKind() {
    return 0;
  }
}
