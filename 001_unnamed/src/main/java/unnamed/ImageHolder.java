/*
 * Wraps one Image, set at construction and returned by getImage.
 */
package unnamed;

import com.nttdocomo.ui.Image;

public final class ImageHolder {
    private final Image image;

    public ImageHolder(Image image) {
        this.image = image;
    }

    public Image getImage() {
        return image;
    }
}
