package unnamed;

/**
 * Pixel scroll of an image page: the offset, the content size and the offset at the last paint.
 */
public final class ScrollState {
  /**
   * All values are in pixels. Nothing here keeps the offset inside the content.
   */
  public int scrollX, scrollY, contentWidth, contentHeight, baseX, baseY;
}
