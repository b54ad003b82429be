import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * Stand-in for the ad network SDK's ad request, which cannot be had here. It reaches no server: every
 * request is answered with a blank banner as wide as the screen, linked to the MIDlet-Info-URL.
 */
final class AdRequest {
    int status;
    Image image;
    String url;
    FrameSequence frames;
    private MIDlet midlet;
    private int width;
    private int height;

    AdRequest(MIDlet midlet, int width, int height) {
        this.midlet = midlet;
        this.width = width;
        this.height = height;
        // Status 4: the JAD and manifest hold no application id.
        String appId = midlet.getAppProperty("IA-X-appID");
        if (appId == null || appId.length() == 0) {
            status = 4;
        }
    }

    /**
     * Answers at once, as a reply that comes before SplashAdCanvas.fetchImages waits for it.
     */
    void request() {
        image = Image.createImage(width, height / 10);
        url = midlet.getAppProperty("MIDlet-Info-URL");
        frames = new FrameSequence(image);
        SplashAdCanvas.getInstance().result.addElement(image);
        SplashAdCanvas.getInstance().result.addElement(url);
        status = 0;
        SplashAdCanvas.wakeLoader();
    }
}
