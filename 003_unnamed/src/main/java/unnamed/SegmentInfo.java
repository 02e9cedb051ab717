/*
 * Form item holding segment labels, URLs and an index; MovieScreen reads labels.
 */
package unnamed;

public final class SegmentInfo extends FormItem {

  public String[] labels = null;
  public String[] urls = null;

  public int index = -1;

}
