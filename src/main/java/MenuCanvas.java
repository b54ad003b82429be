/*
 * Runs the game's front end: a timed logo screen, a front screen, a four-row main menu and a 5x5
 * level grid, all drawn on one full-screen canvas. The field `screen` picks what paint, keyPressed
 * and pointerPressed do: 0 logo, 1 front, 2 menu, 3 level selection. A background thread started
 * from showNotify repaints about every 300 ms and now and then refreshes an ad image through
 * SplashAdCanvas.fetchImages. Screens 0 and 1 move forward through advanceTick, called from paint,
 * so the move from logo to menu is driven by repaints. Touches are turned into the key codes
 * keyPressed handles, -6 for select and -7 for back.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Runnable supplies the repaint loop in run; CommandListener receives the OK command of the shared
 * info/about form.
 */
public final class MenuCanvas extends Canvas implements Runnable,
		CommandListener {

	/**
	 * Owning midlet, used to reach the display, the game canvas, sound control and the game thread
	 * fields.
	 */
	private CrazyBall midlet;

	/** Screen Width. */
	private int screenWidth;

	/** Screen Height. */
	private int screenHeight;

	private Image logoImage;

	private Image frontImage;

	private Image backImage;

	private Image levelSelectionBackground;

	/**
	 * [CURRENT] Current Screen: Logo Screen; Front Screen; Main Menu Screen;
	 * Level Selection Screen.
	 */
	int screen = 0;

	/**
	 * [ALL SCREENS] Front Screen Ticks.
	 */
	private int frameTick = 0;

	// Vector for advertisement images.
	Vector images;

	/**
	 * First element of the last fetched ad vector; it is set to null at loadThreshold so the
	 * garbage collector can reclaim it before the next fetch.
	 */
	Image currentImage = null;

	/** Vertical offset of the menu icons. */
	private int iconOffset = 0;

	/** Grid Top. */
	private int gridTop;

	/** Grid Left. */
	private int gridLeft;

	private Image aboutIcon;

	private Image aboutSelectedIcon;

	private Image infoIcon;

	private Image infoSelectedIcon;

	private Image playIcon;

	private Image playSelectedIcon;

	Image soundOnIcon;

	private Image soundOnSelectedIcon;

	private Image soundOffIcon;

	private Image soundOffSelectedIcon;

	private Image selectedMarker;

	private Image unselectedMarker;

	/**
	 * Slots: 0 play, 1 info, 2 about, 3 sound-on, 4 sound-off; paint draws four rows and fills row
	 * 3 from slot 4 while soundOn is true and from slot 3 otherwise.
	 */
	private Image[] menuIcons = new Image[5];

	/**
	 * Highlighted versions, in the same slot order as menuIcons.
	 */
	private Image[] menuSelectedIcons = new Image[5];

	/**
	 * Y of the first menu row; row i sits at menuTop + i * (marker height + menuSpacing).
	 */
	private int menuTop;

	private int menuSpacing;

	private Image levelSelectedIcon;

	private Image levelCursorIcon;

	private Image levelUnselectedIcon;

	private Image lockIcon;

	/** Level Icons. */
	private Image[] levelIcons = new Image[25];

	/** Main Thread. */
	private Thread loopThread;

	/** [ALL SCREENS] Is the canvas visible ? */
	private boolean visible;

	/** Load Threshold. */
	private int loadThreshold = 50;

	/** Load Counter. */
	private int loadTimer = 0;

	/**
	 * Toggled by menu row 3; it also picks which sound icon that row shows.
	 */
	boolean soundOn = true;

	/** Is the level cursor blinking ? */
	private boolean cursorBlink;

	/**
	 * [LEVEL SELECTION SCREEN] Selected Level.
	 */
	int selectedLevel = 0;

	// Information Form.
	private Form infoForm = new Form("Info");

	// OK Command.
	private Command okCommand = new Command("OK", Command.OK, 0);

	/**
	 * [MENU SCREEN] Menu Selection.
	 */
	private int menuSelection = 0;

	/**
	 * Loads every image before setting the layout values; the screen size is fixed at 240x400
	 * instead of being read from getWidth/getHeight, so all positions below assume that size.
	 */
	public MenuCanvas(CrazyBall midlet) {

		/*
		 * Initialize members.
		 */
		this.midlet = midlet;

		// Set full screen mode.
		setFullScreenMode(true);

		// Load images.
		loadImages();

		// Initialize screen height and width here.
		screenWidth = 240;
		screenHeight = 400;

		// Set Top of Menu.
		menuTop = 228;

		// Set spacing between menu items.
		menuSpacing = 5;

		// Setup icon offset.
		iconOffset = 2;

		// Setup grid start point.
		gridLeft = 10;
		// paint resets gridLeft and gridTop on each level-screen paint, because its drawing loop
		// moves them.
		gridTop = 100;
	}

	/**
	 * All loads share one try block, so the first createImage that throws skips the rest and
	 * leaves those fields null.
	 */
	private void loadImages() {
		// Load all the levels icons.
		try {
			levelSelectedIcon = Image.createImage("/level/level_selected.png");
			levelCursorIcon = Image.createImage("/level/level_selection.png");
			levelUnselectedIcon = Image
					.createImage("/level/level_unselected.png");
			lockIcon = Image.createImage("/lock.png");

			// Level files are numbered 1 to 25 while the array is indexed 0 to 24, hence i + 1.
			for (int i = 0; i < levelIcons.length; i++)
				levelIcons[i] = Image.createImage("/level/" + (i + 1) + ".png");

			// Load Logo.
			logoImage = Image.createImage("/logo.jpg");

			// Load Front Screen.
			frontImage = Image.createImage("/front.jpg");

			// Load Back Screen.
			backImage = Image.createImage("/back.jpg");

			// Load Level Selection Screen.
			levelSelectionBackground = Image.createImage("/level_selection.jpg");

			// Load and set about icon and about selected icon.
			aboutIcon = Image.createImage("/about.png");
			menuIcons[2] = aboutIcon;
			aboutSelectedIcon = Image.createImage("/about_s.png");
			menuSelectedIcons[2] = aboutSelectedIcon;

			// Load and set info icon and info selected icon.
			infoIcon = Image.createImage("/info.png");
			menuIcons[1] = infoIcon;
			infoSelectedIcon = Image.createImage("/info_s.png");
			menuSelectedIcons[1] = infoSelectedIcon;

			// Load and set play icon and play selected icon.
			playIcon = Image.createImage("/play.png");
			menuIcons[0] = playIcon;
			playSelectedIcon = Image.createImage("/play_s.png");
			menuSelectedIcons[0] = playSelectedIcon;

			// Load and set sound on icon and sound on selected icon.
			soundOnIcon = Image.createImage("/sound_on.png");
			menuIcons[3] = soundOnIcon;
			soundOnSelectedIcon = Image.createImage("/sound_on_s.png");
			menuSelectedIcons[3] = soundOnSelectedIcon;

			// Load and set sound off icon and sound off selected icon.
			soundOffIcon = Image.createImage("/sound_off.png");
			menuIcons[4] = soundOffIcon;
			soundOffSelectedIcon = Image.createImage("/sound_off_s.png");
			menuSelectedIcons[4] = soundOffSelectedIcon;

			// Load selected and unselected markers.
			selectedMarker = Image.createImage("/selected.png");
			unselectedMarker = Image.createImage("/unselected.png");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The thread is created only when loopThread is null, so later showNotify calls reuse the
	 * running loop; waitFor(-1) wakes it if it is parked in waitFor(0).
	 */
	public final void showNotify() {

		/*
		 * Set visible flag and create thread.
		 */
		visible = true;

		if (loopThread == null) {
			loopThread = new Thread(this);
			loopThread.start();
		}

		waitFor(-1);
	}

	/**
	 * visible is left unchanged here, so the run loop keeps its 300 ms cycle after the canvas is
	 * hidden.
	 */
	public final void hideNotify() {
	}

	/**
	 * Counts paints on the timed screens: frameTick climbs 0 to 5 over five calls, and the sixth
	 * call moves to the next screen and resets it, so each timed screen lasts six paints, about
	 * 1.8 s at the loop's 300 ms pace plus any extra repaints.
	 */
	private void advanceTick() {
		if (frameTick <= 4)
			frameTick++;

		else {
			screen++;
			frameTick = 0;
		}
	}

	/**
	 * The loop ends once loopThread no longer refers to the running thread; each visible pass
	 * waits 300 ms, updates the ad timer and repaints.
	 */
	public final void run() {

		/*
		 * Fetch ads. and wait (300 milliseconds).
		 */

		Thread thisThread = Thread.currentThread();

		while (loopThread == thisThread) {

			if (visible) {
				waitFor(300);

				System.out.println("Get iamge");
				// Ad cycle: loadTimer counts 0 to 49, at 50 the image is dropped and GC requested,
				// 51 to 59 keep counting, and at 60 it resets and fetches, so one fetch happens
				// every 61 passes, about 18 s.
				if (loadTimer == loadThreshold) {
					currentImage = null;

					// Gc Image
					System.gc();

					loadTimer++;
				} else if (loadTimer < loadThreshold + 10) {
					loadTimer++;
				} else {
					loadTimer = 0;
					// fetchImages waits on its lock until the ad request answers, so this loop and
					// its repaints stall for that time.
					images = SplashAdCanvas.fetchImages(midlet);
					if (images != null) {
						currentImage = (Image) images.elementAt(0);
					}

					if (currentImage != null) {
						Image img = Image.createImage(currentImage);
					} else {
						System.out.println("retImg is null");
					}
				}
				repaint();

			} else {
				// Wait until notified.
				waitFor(0);
			}

		}
	}

	/**
	 * One monitor serves both sides: 0 waits until notified, -1 notifies a waiting thread instead
	 * of waiting, and any other value waits that many milliseconds; exceptions, including
	 * interruption, are ignored.
	 */
	private void waitFor(int timeout) {
		try {
			synchronized (this) {

				if (timeout == 0)
					wait();
				else if (timeout == -1)
					notify();

				else
					wait(timeout);

			}
		} catch (Exception e) {

		}
	}

	/**
	 * Screen 1 calls playSound(1) on every paint it gets, and both timed screens advance only when
	 * painted.
	 */
	public final void paint(Graphics g1) {
		switch (screen) {
		case 0: // Logo Screen.
			g1.drawImage(logoImage, 0, 0, 0);
			advanceTick();
			break;
		case 1: // Front Screen.
			g1.drawImage(frontImage, 0, 0, 0);
			midlet.playSound(1);
			advanceTick();
			break;
		case 2: // Menu Screen.

			g1.drawImage(backImage, 0, 0, 0);

			// Four rows are drawn (length - 1); slot 4 is reached only as i + 1 on row 3.
			for (int i = 0; i < menuIcons.length - 1; i++) {
				if (menuSelection == i) {

					// The marker is centred horizontally; with a 40 px high marker, row 2 would
					// sit at y = 228 + 2 * (40 + 5) = 318, and the icon is drawn iconOffset px
					// lower.
					g1.drawImage(selectedMarker, (screenWidth - selectedMarker
							.getWidth()) / 2, menuTop
							+ i
							* (selectedMarker.getHeight() + menuSpacing), 0);

					if (i == 3) {
						if (soundOn)
							g1
									.drawImage(
											menuSelectedIcons[i + 1],
											(screenWidth - menuSelectedIcons[i + 1]
													.getWidth()) / 2,
											menuTop
													+ i
													* (selectedMarker
															.getHeight() + menuSpacing)
													+ iconOffset, 0);
						else
							g1
									.drawImage(
											menuSelectedIcons[i],
											(screenWidth - menuSelectedIcons[i]
													.getWidth()) / 2,
											menuTop
													+ i
													* (selectedMarker
															.getHeight() + menuSpacing)
													+ iconOffset, 0);
					} else
						g1
								.drawImage(
										menuSelectedIcons[i],
										(screenWidth - menuSelectedIcons[i]
												.getWidth()) / 2,
										menuTop
												+ i
												* (selectedMarker.getHeight() + menuSpacing)
												+ iconOffset, 0);
				} else {
					// The unselected marker is centred using selectedMarker's width, so both
					// marker images are expected to be the same width.
					g1.drawImage(unselectedMarker, (screenWidth - selectedMarker
							.getWidth()) / 2, menuTop
							+ i
							* (selectedMarker.getHeight() + menuSpacing), 0);

					if (i == 3) {
						if (soundOn)
							g1
									.drawImage(
											menuIcons[i + 1],
											(screenWidth - menuSelectedIcons[i + 1]
													.getWidth()) / 2,
											menuTop
													+ i
													* (selectedMarker
															.getHeight() + menuSpacing)
													+ iconOffset, 0);

						else
							g1
									.drawImage(
											menuIcons[i],
											(screenWidth - menuSelectedIcons[i]
													.getWidth()) / 2,
											menuTop
													+ i
													* (selectedMarker
															.getHeight() + menuSpacing)
													+ iconOffset, 0);
					} else
						g1
								.drawImage(
										menuIcons[i],
										(screenWidth - menuSelectedIcons[i]
												.getWidth()) / 2,
										menuTop
												+ i
												* (selectedMarker.getHeight() + menuSpacing)
												+ iconOffset, 0);
				}
			}

			break;
		case 3: // Level Selection Screen.
			// The grid origin is reset here because the loop below shifts gridLeft and gridTop
			// cell by cell.
			g1.drawImage(levelSelectionBackground, 0, 0, 0);
			gridLeft = 10;
			gridTop = 100;

			int index = 0;
			int col = 1;
			// maxSelection is one more than the stored highest level, so with highestLevel 2 the
			// indexes 0, 1 and 2 draw as open and every later index gets the lock.
			GameCanvas.loadHighestLevel();
			int maxSelection = GameCanvas.highestLevel + 1; // This is not
			// actual
			// highest
			// level but highest selection.

			for (int i = 0; i < 25; i++) {

				if (i < maxSelection) // Level is in selections range.
					g1.drawImage(levelSelectedIcon, gridLeft, gridTop, 0);
				else
					g1.drawImage(levelUnselectedIcon, gridLeft, gridTop, 0);

				g1.drawImage(levelIcons[index], gridLeft, gridTop, 0);

				if (selectedLevel == index) // Draw Level Cursor.
				{
					// cursorBlink flips on each paint, so the cursor shows on every other paint,
					// about 600 ms per on/off cycle.
					if (cursorBlink) {
						g1.drawImage(levelCursorIcon, gridLeft, gridTop, 0);
						cursorBlink = false;
					} else {
						cursorBlink = true;
					}
				}

				// The lock is aligned to the bottom-right corner of the cell.
				if (i >= maxSelection)
					g1.drawImage(lockIcon, levelUnselectedIcon.getWidth()
							+ gridLeft - lockIcon.getWidth(),
							levelUnselectedIcon.getHeight() + gridTop
									- lockIcon.getHeight(), 0);

				// Traverse through grid.
				gridLeft = gridLeft + levelUnselectedIcon.getWidth() + 2;

				if (col == 5) {
					gridLeft = 10;
					gridTop = gridTop + levelUnselectedIcon.getHeight();
					col = 1;
				} else
					col++;

				index++;
			}
			break;

		}
	}

	/** Handle Key events. */
	protected final void keyPressed(int keyCode) {
		// Only screens 2 and 3 react; keys on the logo and front screens are ignored.
		switch (screen) {
		case 0: // Logo Screen.
			break;
		case 1: // Front Screen.
			break;

		case 2: // Menu Screen

			// Back Key Is Pressed.
			if (keyCode == -7) {
				midlet.destroyApp(true);
				midlet.notifyDestroyed();
				return;
			}

			// Return, Fire Key Is Pressed.
			else if (keyCode == -6 || getGameAction(keyCode) == Canvas.FIRE) {
				// Play opens level selection; gameStarted makes sure the TimerThread and
				// MovementThread are created and started only on the first play.
				if (menuSelection == 0) {
					screen = 3;
					midlet.game.inLevelScreen = true;

					// Start the game threads on first play.
					if (!midlet.gameStarted) {
						midlet.gameThread = new TimerThread(midlet.game);
						midlet.game.display.setCurrent(midlet.game);
						midlet.game.repaint();
						if (!midlet.gameThread.running) {
							midlet.gameThread.running = true;
							midlet.gameThread.start();
						}
						midlet.movementThread = new MovementThread(midlet.game);
						if (!midlet.movementThread.running) {
							midlet.movementThread.running = true;
							midlet.movementThread.start();
						}
						midlet.gameStarted = true;
					} else {
						// Later plays only switch the display back to the game canvas, reusing the
						// threads already running.
						midlet.display.setCurrent(midlet.game);
					}
					midlet.game.loadBackground();
					repaint();
				} else if (menuSelection == 1) {
					// The same form serves info and about, so it is emptied first to keep content
					// from piling up across openings.
					infoForm.deleteAll(); // Clears the form

					infoForm.setTitle("INFO");
					infoForm
							.append("Try your skills, control the crazy ball and challenge yourself to unlock 25 levels! Smash a wall of bricks by deflecting a bouncing ball with a paddle. When all the bricks have been destroyed, play advances to a new level. \n\nKeys: \nFIRE - To throw ball and start the game.\nLEFT - To move slider left side.\nRIGHT - To move slider right side.");
					// If one icon fails to load, the entries after it are skipped without notice.
					try {
						infoForm.append("\n\nPowers:\n");

						infoForm.append(Image
								.createImage("/icons/powup0.png"));
						infoForm.append("Extra 2 balls for your help.");
						infoForm.append("\n");

						infoForm.append(Image
								.createImage("/icons/powup1.png"));
						infoForm.append("Increases the Balls speed.");
						infoForm.append("\n");

						infoForm.append(Image
								.createImage("/icons/powup2.png"));
						infoForm.append("Decreases the Balls speed.");
						infoForm.append("\n");

						infoForm.append(Image
								.createImage("/icons/powup3.png"));
						infoForm.append("Makes paddle wider");
						infoForm.append("\n");

						infoForm.append(Image
								.createImage("/icons/powup4.png"));
						infoForm.append("Makes paddle shorter");
						infoForm.append("\n");

						infoForm.append(Image
								.createImage("/icons/powup5.png"));
						infoForm.append("Increases the life by 1");
						infoForm.append("\n");

						infoForm.append(Image
								.createImage("/icons/powup6.png"));
						infoForm.append("Provides magnet effect to the slider");
						infoForm.append("\n");

						infoForm.append(Image
								.createImage("/icons/powup7.png"));
						infoForm.append("Fire Ball! Destroys everything.");
						infoForm.append("\n");

						infoForm.append(Image
								.createImage("/icons/powup8.png"));
						infoForm
								.append("Be careful! It destroys the slider and life will be lost");
						infoForm.append("\n");

						infoForm.append(Image
								.createImage("/icons/powup9.png"));
						infoForm.append("To Fire bullets");
					} catch (Exception e) {
					}
					// OK is routed to commandAction, which returns to the menu canvas.
					infoForm.addCommand(okCommand);
					infoForm.setCommandListener(this);

					// Show the form.
					midlet.display.setCurrent(infoForm);
				} else if (menuSelection == 2) {
					infoForm.deleteAll(); // Clears the form
					infoForm.setTitle("ABOUT US");
					infoForm
							.append("Developer Name : Pixel Forge Studio\n\nApplication Name : Crazy Ball\n\nApp Version : V1.0\n\nPixel Forge is a leading mobile entertainment company focused on the 100 million+ mobile subscriber base in India. We develop a range of branded and original mobile content that is highly relevant to the culturally diverse consumer base in the country.\n\nWe combine technology with a compelling experience to create innovate applications in the mobile environment. Pixel Forge also provides complete solutions for the development, deployment, targeting and tracking of promotional campaigns on emerging mobile platforms.Our wireless solutions integrate content of media companies, marketing messages and the consumer reach of wireless carriers. For more details please visit us at http://www.pixelforge.example. .");
					infoForm.addCommand(okCommand);
					infoForm.setCommandListener(this);

					// Show the form.
					midlet.display.setCurrent(infoForm);
				} else if (menuSelection == 3) {
					// Turning sound off also stops everything playing; turning it on only sets the
					// flag.
					if (soundOn) {
						soundOn = false;
						midlet.stopAllSounds();
					} else {
						soundOn = true;
					}
				}
			} else if (getGameAction(keyCode) == Canvas.DOWN) {
				// Selection wraps within rows 0 to 3 in both directions.
				if (menuSelection < 3)
					menuSelection++;

				else
					menuSelection = 0;
			} else if (getGameAction(keyCode) == Canvas.UP) {
				if (menuSelection > 0)
					menuSelection--;

				else
					menuSelection = 3;
			}
			// Repaints after every key, handled or not.
			repaint();

			break;
		case 3: // Level Selection Screen.

			// Back only switches to the menu; the level cursor keeps its position.
			if (keyCode == -7) {
				screen = 2;
				System.out.println("For back screen");
				// Come back to menu screen.
			}

			else if (keyCode == -6 || getGameAction(keyCode) == Canvas.FIRE) {

			} else if (getGameAction(keyCode) == Canvas.RIGHT) {
				// LEFT and RIGHT wrap across the whole 0 to 24 range, crossing rows; UP and DOWN
				// move by five only when the result stays in the grid, so DOWN at 22 leaves it at
				// 22.
				if (selectedLevel < 24)
					selectedLevel++;
				else
					selectedLevel = 0;
			} else if (getGameAction(keyCode) == Canvas.LEFT) {
				if (selectedLevel > 0)
					selectedLevel--;
				else
					selectedLevel = 24;
			} else if (getGameAction(keyCode) == Canvas.DOWN) {
				if (selectedLevel < 20)
					selectedLevel = selectedLevel + 5;
			} else if (getGameAction(keyCode) == Canvas.UP) {
				if (selectedLevel >= 5)
					selectedLevel = selectedLevel - 5;
			}

			repaint();
			break;
		}

	}

	protected final void keyReleased(int keyCode) {
	}

	protected final void keyRepeated(int keyCode) {
	}

	protected final void pointerDragged(int x, int y) {
	}

	/**
	 * Turns touches into the key codes that keyPressed and the game canvas handle.
	 */
	public final void pointerPressed(int x, int y) {

		switch (screen) {
		case 0: // Logo Screen.
			break;
		case 1: // Front Screen.
			break;
		case 2: // Menu Screen

			// A bottom-left area the size of soundOnIcon acts as select (-6) and a bottom-right
			// area as back (-7).
			if ((x >= 0 && x <= soundOnIcon.getWidth())
					&& y >= screenHeight - soundOnIcon.getHeight() - 5) {
				keyPressed(-6);
				return;
			} else if ((x >= screenWidth - soundOnIcon.getWidth() && y >= screenHeight
					- soundOnIcon.getHeight() - 5)) {
				keyPressed(-7);
				return;
			}

			int rowX;
			int rowY;

			// Width and height come from slot i, the icon that paint centres on row i.
			for (int i = 0; i < menuIcons.length - 1; i++) {
				rowX = (screenWidth - menuSelectedIcons[i].getWidth()) / 2;
				rowY = menuTop + i
						* (selectedMarker.getHeight() + menuSpacing)
						+ iconOffset;

				// The hit box takes its width from the highlighted icon and its height from the
				// plain icon of the same slot.
				if (x >= rowX
						&& x <= rowX + menuSelectedIcons[i].getWidth()
						&& y >= rowY
						&& y <= rowY + menuIcons[i].getHeight()) {
					menuSelection = i;
					keyPressed(-6); // Select menu.
					return;
				}
			}

			break;
		case 3: // Level Selection Screen.

			// Corner touches here go to the game canvas and do not return, so the grid hit test
			// below still runs.
			if ((x >= 0 && x <= soundOnIcon.getWidth())
					&& y >= screenHeight - soundOnIcon.getHeight() - 5) {
				midlet.game.keyPressed(-6);
				// Select menu.
			} else if ((x >= screenWidth - soundOnIcon.getWidth() && y >= screenHeight
					- soundOnIcon.getHeight() - 5)) {
				midlet.game.keyPressed(-7);
			}

			int row = 0;
			int col = 0;

			// Picks the first column whose right edge 10 + (i + 1) * width covers x, ignoring the
			// 2 px gaps; with 40 px cells, x = 95 fails 50 and 90 and matches 130, giving column
			// 2.
			for (int i = 0; i < 5; i++) {
				if (x >= 10
						&& x <= 10
								+ ((i + 1) * levelUnselectedIcon.getWidth())) {
					col = i;
					break;
				}
			}

			for (int i = 0; i <= 5; i++) {
				if (y >= 100
						&& y <= 100
								+ ((i + 1) * levelUnselectedIcon.getHeight())) {
					row = i;
					break;
				}
			}
			// Flattens the grid position, e.g. row 1, column 2 gives level index 7.
			selectedLevel = col + (row * 5);
			System.out.println("row : " + row + " col: " + col
					+ " currentLevelIndex: " + selectedLevel);
			midlet.game.keyPressed(-6);
			repaint();
			break;

		}
	}

	protected final void pointerReleased(int x, int y) {
	}

	/**
	 * OK returns the display to the menu canvas held by the midlet.
	 */
	public final void commandAction(Command c, Displayable d) {
		if (c == okCommand)
			midlet.display.setCurrent(midlet.menuCanvas);
	}
}
