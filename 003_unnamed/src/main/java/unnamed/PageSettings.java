/*
 * Settings adding a page index defaulting to -1 and page size 2.
 */
package unnamed;

public class PageSettings
  extends BaseSettings
{
  public int pageIndex = -1;
  int pageSize = 2;
}
