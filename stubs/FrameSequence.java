import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * Stand-in for the ad network SDK's frame sequence, which cannot be had here: the frames of a
 * banner, which here has one.
 */
final class FrameSequence {
    int count;
    int delay;
    Vector frames = new Vector();

    FrameSequence(Image banner) {
        frames.addElement(new ImageFrame(banner, 0));
        count = frames.size();
    }

    Image imageAt(int index) {
        return ((ImageFrame) frames.elementAt(index)).image;
    }
}
