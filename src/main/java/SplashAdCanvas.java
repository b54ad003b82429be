import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * Splash Ad Canvas.
 */
public final class SplashAdCanvas extends Canvas implements Runnable,
		CommandListener {
	// The SplashAdCanvas screen displays a banner Ad.
	/** Singleton Instance. */
	private static SplashAdCanvas instance = new SplashAdCanvas();

	private static int screenWidth;

	private static int screenHeight;

	/** Midlet. */
	protected static MIDlet midlet;

	/** Ad Request. */
	private AdRequest loader;

	/** Lock object. */
	private static Object lock = new Object();

	/**
	 * [PRIVATE] Pointer X.
	 */
	private int pointerX;

	/**
	 * [PRIVATE] Pointer Y.
	 */
	private int pointerY;

	/** Ad Image. */
	private Image adImage;

	protected Vector result;

	/** Image Width. */
	private int imageWidth;

	/** Image Height. */
	private int imageHeight;

	private int imageX;

	private int imageY;

	static boolean loading = false;

	static boolean finished = false;

	/** Set by wakeLoader() once the ad request has answered. */
	private static boolean answered = false;

	private int keyState;

	private SplashAdCanvas() {
		// Initialize screen width and height here.
		screenWidth = getWidth();
		screenHeight = getHeight();

	}

	/**
	 * This method will return the vector of images which contains the advt.
	 * information.
	 * 
	 * @param ourMidlet
	 * @return Vector
	 */
	public static Vector fetchImages(MIDlet ourMidlet) {

		try {

			// Creating Instance for Midlet.

			midlet = ourMidlet;

			getInstance().result = null;

			getInstance().result = new Vector(2);
			loading = false;

			// Creating Instance for AdRequest

			getInstance().loader = new AdRequest(midlet,
					SplashAdCanvas.screenWidth, SplashAdCanvas.screenHeight);

			// Status 4 means the app id is missing; it returns at once without making a request.
			if (getInstance().loader.status == 4) {
				System
						.out
						.println("YOUR APP ID IS INVALID!! please verify that your Jad and manifest files contains the IA-X-appID parameter");
				return null;
			}

			// The request has to be issued before waiting; answered records a wakeLoader() that
			// fires before the wait starts.
			answered = false;
			getInstance().loader.request();

			// Wait until wakeLoader() notifies the lock.

			synchronized (lock) {
				try {
					if (-1 > 0) {
						lock.wait(-1); // not forever
					} else {

						// The wait has no timeout, because the condition above is always false.
						while (!answered)
							lock.wait(); // until answered
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			// If response is successful, then it will return the data and
			// success in the form of vector, otherwise it will return null.

			if (getInstance().loader.status == 0
					|| getInstance().loader.status == 3) {

				return getInstance().result;

			}

		}

		catch (Exception e) {

			return null;
		}
		return null;
	}

	/**
	 * Lazy singleton without synchronisation; instance is already created at class load.
	 */
	static SplashAdCanvas getInstance() {
		if (instance != null) {
			return instance;
		}

		instance = new SplashAdCanvas();
		return instance;
	}

	public final void commandAction(Command c, Displayable d) {
		if (c.getCommandType() == Command.OK) {

			openUrl();

		} else if (c.getCommandType() == Command.EXIT) {
			dismiss();

		}
	}

	private void openUrl() {
		finished = false;
		String url = loader.url;
		try {
			// If the platform needs the MIDlet to exit before opening the URL, the app is
			// destroyed.
			if (midlet.platformRequest(url))// To check for event when url is
			{
				// opened in default browser
				midlet.notifyDestroyed();
			} else {

				clearDisplay();
			}

		} catch (ConnectionNotFoundException e) {

			e.printStackTrace();
		}
	}

	/**
	 * Setting the current Displayable to null keeps the app running but leaves the display to the
	 * device.
	 */
	private static void dismiss() {
		finished = false;
		Display display;
		display = Display.getDisplay(midlet);

		display.setCurrent(null);

	}

	/**
	 * Wakes the thread waiting in fetchImages().
	 */
	protected static void wakeLoader() {
		synchronized (lock) {
			try {
				answered = true;
				lock.notify();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/** Handle pointer dragged events. */
	public final void pointerDragged(int x, int y) {

		// Store x and y coordinates.
		pointerX = x;
		pointerY = y;

		// Draw changes on screen.
		repaint();
	}

	/** Render the background image and posted content. */
	public final void paint(Graphics g) {

		// Store orginal clip positions.
		int prevClip[] = { g.getClipX(), g.getClipY(), g.getClipWidth(),
				g.getClipHeight() };

		// Set default color to gray while loading the image.
		g.setColor(0xf5f5f5);
		g.setClip(0, 0, getWidth(), getHeight());
		g.fillRect(0, 0, getWidth(), getHeight());

		if (null != getInstance().loader) {

			// Set the image retrieved from the server.
			getInstance().adImage = getInstance().loader.image;

			if (null != getInstance().adImage) {

				int windowHeight = screenHeight;

				imageWidth = getInstance().adImage.getWidth();
				imageHeight = getInstance().adImage.getHeight();

				Image image = null;
				// Only images taller than 100 px are stretched to the screen; shorter ones are
				// drawn at their own size.
				if (imageHeight > 100) {

					Graphics imgGraphics;

					// To Strech random size Image in to fullScreen
					Image sourceImage = getInstance().adImage;
					int sourceWidth = sourceImage.getWidth();
					int sourceHeight = sourceImage.getHeight();

					int destWidth = screenWidth;
					int destHeight = sourceHeight;

					int fixedPointX;
					int fixedPointY;

					Image stepImage;
					stepImage = Image.createImage(destWidth, destHeight);
					imgGraphics = stepImage.getGraphics();
					// Nearest-neighbour scale in 16.16 fixed point, one column at a time. For
					// example, a 120 px source on a 240 px screen gives a step of 0.5 source px
					// per column.
					fixedPointX = (((sourceWidth << 16) / destWidth));
					int fixedPointXIncrement = fixedPointX;
					int column = 0;
					// Starting at half a step samples column centres rather than their left edges.
					fixedPointX /= 2;

					while (column < destWidth) {

						imgGraphics.setClip(column, 0, 1, destHeight);

						imgGraphics.drawImage(sourceImage, column - (fixedPointX >> 16),
								0, Graphics.TOP | Graphics.LEFT);

						fixedPointX += fixedPointXIncrement;
						column++;
					}

					// The vertical pass scales stepImage to screenHeight in the same way, one row
					// at a time.
					fixedPointY = (((sourceHeight << 16) / screenHeight));
					int fixedPointYIncrement = fixedPointY;

					int row = 0;

					Image scaledImage;
					scaledImage = Image.createImage(destWidth, screenHeight);
					imgGraphics = scaledImage.getGraphics();

					fixedPointY /= 2;
					while (row < screenHeight) {

						imgGraphics.setClip(0, row, destWidth, 1);

						imgGraphics.drawImage(stepImage, 0, row
								- (fixedPointY >> 16), Graphics.TOP
								| Graphics.LEFT);

						fixedPointY += fixedPointYIncrement;

						row++;
					}
					// This is result image
					image = scaledImage;

					imageWidth = image.getWidth();
					imageHeight = image.getHeight();

				} else {
					image = getInstance().adImage;
				}
				// Hit box for touches is computed from the image's centred position.
				imageX = (screenWidth - imageWidth) / 2;
				imageY = (windowHeight - imageHeight) / 2;

				g.drawImage(image, getWidth() >> 1, getHeight() >> 1,
						Graphics.HCENTER | Graphics.VCENTER);

			}

			// If image was not received, then dismiss the Ad Screen.
			else {

				clearDisplay();
			}

		}

		// Restore orginal clip positions.
		g.setClip(prevClip[0], prevClip[1], prevClip[2], prevClip[3]);

	}

	protected final void pointerPressed(int x, int y) {

		// Store x and y coordinates.
		pointerX = x;
		pointerY = y;

		if ((pointerX >= imageX && pointerX <= imageX + imageWidth)
				&& (pointerY >= imageY && pointerY <= imageY + imageHeight)) {
			openUrl();
		}

		// Draw changes on screen.
		repaint();

	}

	protected final void pointerReleased(int x, int y) {

		// Store x and y coordinates.
		pointerX = x;
		pointerY = y;

		// Draw changes on screen.
		repaint();
	}

	protected final void keyReleased(int keyCode) {
	}

	protected final void keyPressed(int keyCode) {
		switch (getGameAction(keyCode)) {
		case Canvas.LEFT:

			// RIGHT then FIRE opens the ad; LEFT, or no direction before it, then FIRE dismisses
			// it.
			keyState = 2;
			break;

		case Canvas.RIGHT:

			keyState = 1;
			break;

		case Canvas.FIRE:
			if (keyState == 1) {
				openUrl();
			} else {
				dismiss();

			}

			break;
		default:
			break;
		}

		// Draw changes on screen.
		repaint();

	}

	private static void clearDisplay() {

		Display display;

		display = Display.getDisplay(midlet);

		display.setCurrent(null);

	}

	public final void run() {

		// When not loading it repaints every 50 ms without end; otherwise it plays frames while
		// finished is true.
		if (!loading) {
			while (true) {
				try {
					repaint();
					synchronized (this) {
						wait(50);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else {
			if (loader != null) {
				if (getInstance().loader.image != null) {

					while (finished) {
						FrameSequence sequence = loader.frames;

						int frameDelay;
						for (int frame = 0, count = sequence.count; frame < count; frame++) {
							loader.image = loader.frames.imageAt(frame);
							// Each frame's delay is taken from its ImageFrame index, and -1 is
							// only a placeholder for an index out of range.
							sequence.delay = -1;

							if (frame >= 0 && frame < sequence.count)
								sequence.delay = ((ImageFrame) sequence.frames
										.elementAt(frame)).index;

							frameDelay = sequence.delay;
							repaint();
							serviceRepaints();

							/* And suspend repaint thread for next period of time. */
							try {
								Thread.sleep(frameDelay);
							} catch (Exception e) {
							}
						}

					}
				}
			}
		}
	}

}
