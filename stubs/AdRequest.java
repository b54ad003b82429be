import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * Stand-in for the ad network SDK's ad request, which cannot be had here. It reaches no server: every
 * request is answered with a blank banner as wide as the screen, linked to the MIDlet-Info-URL.
 */
final class AdRequest implements Runnable {
    int status;
    Image image;
    String url;
    FrameSequence frames;
    private MIDlet midlet;
    private int width;
    private int height;
    private Thread caller;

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

    void request() {
        caller = Thread.currentThread();
        new Thread(this).start();
    }

    /**
     * Answers as a network reply would, once the caller waits for it in SplashAdCanvas.fetchImages.
     */
    public void run() {
        while (caller.getState() != Thread.State.WAITING) {
            Thread.yield();
        }
        image = Image.createImage(width, height / 10);
        url = midlet.getAppProperty("MIDlet-Info-URL");
        frames = new FrameSequence(image);
        SplashAdCanvas.getInstance().result.addElement(image);
        SplashAdCanvas.getInstance().result.addElement(url);
        status = 0;
        SplashAdCanvas.wakeLoader();
    }
}
