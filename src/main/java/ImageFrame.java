/*
 * Pairs an image with an integer index.
 */
import javax.microedition.lcdui.Image;

final class ImageFrame {
    public Image image;
    public int index;

    public ImageFrame(Image image, int index) {
        this.image = image;
        this.index = index;
    }
}
