/*
 * Decodes image bytes through the media manager and calls use() at construction, so the image and
 * its size can be read at once.
 */
package unnamed;

import com.docomostar.ui.Image;
import com.docomostar.ui.MediaImage;
import com.docomostar.ui.MediaManager;

/**
 * A decoded GIF, JPEG or PNG.
 */
public final class ImageHolder {
  private MediaImage media;

  public ImageHolder(byte[] data) {
    media = MediaManager.getImage(data);
    media.use();
  }

  public Image getImage() {
    return media.getImage();
  }

  public int getWidth() {
    return media.getWidth();
  }

  public int getHeight() {
    return media.getHeight();
  }
}
