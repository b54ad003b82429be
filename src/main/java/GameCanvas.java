/*
 * Runs a brick-breaking game on a fixed 240x400 logical screen. paint draws each frame and, on its
 * first call, also sets up every size, array and random table. Each call to update requests a
 * repaint, loads the images once and starts level 0, then advances balls, explosions, sliding and
 * blinking blocks, falling pickups, regrowing blocks and bullets. Key and pointer callbacks set
 * movement flags, drag the paddle and switch between play, the level-select screen painted by the
 * menu canvas, and the menu itself. hitBlock is where a block loses a hit, disappears, drops a
 * pickup or a regrowth timer, and reduces blocksRemaining, whose exhaustion advances startLevel to
 * the next layout. The highest level reached is kept as decimal text in record 1 of a record
 * store.
 */
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * All game objects live in fixed arrays created on the first paint: 29 balls, 75 blocks, 50
 * explosions, 25 pickups, 24 regrowth timers and 20 bullets. Each array is filled from index 0 up
 * to its count, a new entry is written at index count, and a removal shifts the later entries down
 * one slot so the order is kept.
 */
public final class GameCanvas extends Canvas {
    /**
     * Clip origin of the first Graphics handed to paint; clipX and clipY are OR-ed together and
     * passed as the anchor of most drawImage calls.
     */
    private static int clipX;
    private static int clipY;
    /**
     * Logical width the whole layout is computed from; paint fixes it at 240, and screenHeight at
     * 400, whatever the real canvas size is.
     */
    static int screenWidth;
    private static int screenHeight;
    /**
     * canvasWidth and canvasHeight copy the logical size and bound the offscreen image, the
     * background fills and the right-wall bounce.
     */
    private static int canvasWidth;
    private static int canvasHeight;
    Display display;
    private Image backgroundImage;
    /**
     * Grows by 10 per block hit, by small pickup bonuses and by level-end bonuses; each time it
     * passes nextLifeScore one life is added.
     */
    private int score;
    /**
     * Highest level index reached, shared statically; loadHighestLevel refreshes it from the
     * record store before every read in this class.
     */
    public static int highestLevel;
    /**
     * Held-key flags written by keyPressed and keyReleased; startLevel clears all three.
     */
    boolean leftHeld;
    boolean rightHeld;
    boolean fireHeld;
    /**
     * Set when lives run out or when startLevel is asked for a level above 25; while set, update
     * skips all game logic and paint shows the game-over image.
     */
    boolean gameOver;
    /**
     * Regrowth timers left by destroyed type 14 blocks, packed into the first dropCount slots.
     */
    private Drop[] drops;
    /**
     * Computed once in paint from the logical screen area, with a floor of 18.
     */
    public int speedModifier;
    public boolean speedReady = false;
    /**
     * blockHalfWidth and blockHalfHeight, 15 and 31 at 240x400, serve as the catch box of a
     * falling type 8 pickup.
     */
    private int blockHalfWidth;
    private int blockHalfHeight;
    /**
     * Blocks still needed to finish the level. Types 4, 10 and 16 are placed but never counted,
     * and a regrown type 14 block adds one back.
     */
    private int blocksRemaining;
    /**
     * Horizontal offsets from the paddle's left edge, 13 and 62 at 240 wide.
     */
    int leftGunOffset;
    int rightGunOffset;
    /**
     * While set, update skips all game logic and paint fills the screen with black.
     */
    boolean paused;
    /**
     * Block cell size, 25x20 at 240x400; blockStepX is also how far a type 10 block slides to
     * either side, and both form the bullet hit box.
     */
    private int blockStepX;
    private int blockStepY;
    private int pickupCount;
    int bulletCount;
    private int dropCount;
    /**
     * Falling pickups: posX and posY are the position, and posZ is the pickup type 0-9 that picks
     * both its image and its effect in applyPickup.
     */
    private Vector3[] pickups;
    private CrazyBall midlet;
    private int currentLevel;
    /**
     * 500 random values below 250, stepped once per ball substep; any entry that equals 50
     * triggers a one-pixel jitter of the ball.
     */
    private int[] shakeTable;
    /**
     * 400 pre-drawn values in 0-9 each; a removed block drops a pickup when its chance value is 5,
     * and the matching pickupTypes value chooses which one.
     */
    private int[] pickupChances;
    private int[] pickupTypes;
    /**
     * Read positions into shakeTable, pickupChances and pickupTypes; each starts at a random point
     * so runs differ from one another.
     */
    private int tickIndex;
    private int chanceIndex;
    private int typeIndex;
    private int lives;
    private Image[] powerupImages;
    private Image armedPaddleImage;
    /**
     * Set by update after the image load attempt, even when loading threw; the playfield drawing
     * and all game logic wait on it.
     */
    boolean imagesLoaded;
    /**
     * Set by startLevel for every playable level and cleared by the next key or tap. While set,
     * paint shows the level-complete image, or the start prompt at level 0.
     */
    private boolean showLevelIntro = false;
    private Image[] leftPaddleImages;
    private Image[] centerPaddleImages;
    private Image[] rightPaddleImages;
    private Image ballImage;
    private Image powBallImage;
    private Image[] explosionImages;
    // index of a ball that fell below the paddle; -1 means none
    private int lostBall;
    /**
     * Number of live entries in blocks, including the uncounted types that blocksRemaining
     * ignores.
     */
    private int blockCount;
    long lastTime;
    /**
     * Time the game was hidden or left for the menu; the next update adds the elapsed pause to the
     * blink and regrowth timers.
     */
    public long pauseStartTime;
    public boolean wasPaused;
    /**
     * Left edge of the paddle; paddleY is its top edge, fixed at screenHeight - paddleHeight,
     * which is 385.
     */
    int paddleX;
    int paddleY;
    /**
     * Image width of the current paddle; the bounce zones leftBound and rightBound are offsets
     * measured from paddleX.
     */
    int paddleWidth;
    private int paddleHeight;
    private int debrisWidth;
    private int debrisHeight;
    /**
     * Makes paint draw the armed paddle image; set by pickup 9 and cleared by resizing, by losing
     * all balls and by starting a level.
     */
    boolean armed;
    /**
     * Height of the score bar, 45 at 400 high; a ball above it is turned downward.
     */
    private int topBarHeight;
    private Random random = new Random(System.currentTimeMillis());
    private boolean initialized;
    /**
     * Each pair splits the paddle into three bounce zones: left of paddleX + leftBound, the
     * middle, and from paddleX + rightBound to the right end. Each paddle size has its own pair,
     * copied into leftBound and rightBound.
     */
    private int leftBound;
    private int rightBound;
    private int narrowLeftBound;
    private int narrowRightBound;
    private int wideLeftBound;
    private int wideRightBound;
    private int tripleLeftBound;
    private int tripleRightBound;
    /**
     * When set, any paddle hit sticks the ball to the paddle at its current offset instead of only
     * bouncing it.
     */
    private boolean magnetOn;
    private Font font;
    Ball[] balls;
    public boolean hidden;
    /**
     * Live explosions in debris; each one advances a frame per update and is dropped at frame 3.
     */
    private int debrisCount;
    private Cell[] debris;
    /**
     * Bricks on the field; type selects the behaviour, and counter holds the second state of
     * two-hit and blinking blocks.
     */
    private BallState[] blocks;
    Bullet[] bullets;
    private Image[] blockImages;
    private int smallPaddleWidth;
    private int mediumPaddleWidth;
    private int largePaddleWidth;
    boolean rightGunNext;
    /**
     * Ratio of 180 to the logical width in 8.8 fixed point: 46080 / 240 = 192, so applyScale
     * multiplies by 0.75.
     */
    private int scaleFactor;
    /**
     * Set when the platform does not double buffer; frames are then drawn into offscreenImage and
     * copied to the screen at the end of paint.
     */
    private boolean offscreenMode;
    private Image offscreenImage;
    /**
     * Chooses the paddle image when not armed: 0, 1 and 2 go with smallPaddleImage,
     * mediumPaddleImage and largePaddleImage.
     */
    private int paddleSize;
    /**
     * Ball size, 7x13 at 240x400, from scale(240, 180, 6) and scale(400, 177, 6).
     */
    int ballWidth;
    private int ballHeight;
    int ballCount;
    private int pickupWidth;
    private int pickupHeight;
    /**
     * Speed passed to every new ball: scale(240, 400, 5) = 2 at the fixed logical size.
     */
    private int ballSpeed;
    /**
     * Score above which the next extra life is granted; it starts at 999 and rises by 1000 for
     * each life given.
     */
    private int nextLifeScore;
    /**
     * Makes each end sound play once per end screen; paint clears it again during normal play.
     */
    private boolean endSoundPlayed;
    /**
     * Supplies the number in the background file name chosen by loadBackground.
     */
    private BoundedRandom randomDirection = new BoundedRandom();
    /**
     * Last pointer x, resynced to the paddle position when the canvas is shown again.
     */
    private int dragX = 0;
    /**
     * While set, keys and taps go to the level-select screen that the menu canvas paints on top of
     * this canvas.
     */
    boolean inLevelScreen;
    private Image bulletImage;
    private Image gameOverImage;
    private Image levelCompleteImage;
    private Image panelImage;
    private Image congratsImage;
    private Image smallPaddleImage;
    private Image mediumPaddleImage;
    private Image largePaddleImage;
    private Image backImage;

    /**
     * Only links the canvas to its MIDlet and display and asks for full-screen mode; sizes, arrays
     * and tables are set up on the first paint.
     */
    public GameCanvas(CrazyBall crazyBall) {
        this.offscreenMode = false;
        this.display = Display.getDisplay(crazyBall);
        this.midlet = crazyBall;
        this.initialized = false;
        this.imagesLoaded = false;
        this.setFullScreenMode(true);
    }

    // fixed-point: value / base * factor
    private static int scale(int value, int base, int factor) {
        // Shifting left by 8 keeps the fraction through the division. Example: scale(240, 180, 20)
        // gives 61440 / 180 = 341, times 20 = 6820, and 6820 >> 8 = 26, against 26.7 for the exact
        // ratio. value must stay below 2^23 so that value << 8 still fits in an int.
        return (value << 8) / base * factor >> 8;
    }

    /**
     * Multiplies by scaleFactor / 256 and drops the fraction; with scaleFactor 192, applyScale(10)
     * = 1920 >> 8 = 7.
     */
    private int applyScale(int value) {
        return this.scaleFactor * value >> 8;
    }

    /**
     * Called by the platform when the canvas leaves the screen; it stops all sound and stamps a
     * pause, so the next update can shift the blink and regrowth timers by the hidden time.
     */
    public final void hideNotify() {
        this.hidden = true;
        this.wasPaused = true;
        this.pauseStartTime = System.currentTimeMillis();
        this.midlet.stopAllSounds();
    }

    /**
     * Puts dragX back on the paddle so a stale pointer position does not survive the time off
     * screen.
     */
    public final void showNotify() {
        this.hidden = false;
        this.dragX = this.paddleX;
    }

    /**
     * Draws one frame. Its first call also performs the whole game setup, so update's game logic
     * cannot start before a paint has happened.
     */
    public final void paint(Graphics graphics) {
        graphics.setColor(0, 0, 0);
        graphics.fillRect(0, 0, this.getWidth(), this.getHeight());
        Graphics screenGraphics = null;
        // One-time setup, guarded by initialized; the resize-dependent values below are never
        // recomputed afterwards.
        if (!this.initialized) {
            if (!this.isDoubleBuffered()) {
                this.offscreenMode = true;
            }

            this.gameOver = false;
            clipX = graphics.getClipX();
            clipY = graphics.getClipY();
            // The game is laid out for 240x400 whatever the real canvas size is; every derived
            // size below comes from these two numbers through scale.
            screenWidth = 240;
            screenHeight = 400;
            this.paddleSize = 1;
            this.paused = false;
            this.score = 0;
            this.ballCount = 0;
            this.hidden = false;
            this.imagesLoaded = false;
            this.speedReady = false;
            canvasWidth = screenWidth;
            canvasHeight = screenHeight;
            this.font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
            if (this.offscreenMode) {
                this.offscreenImage = Image.createImage(canvasWidth, canvasHeight);
            }

            this.scaleFactor = 46080;
            this.scaleFactor /= screenWidth;
            this.shakeTable = new int[500];
            this.pickupChances = new int[400];
            this.pickupTypes = new int[400];

            // Pickup chance and pickup type are drawn once into ring buffers. They are then
            // consumed in order by nextPickupChance and nextPickupType.
            for (int i = 0; i < this.pickupChances.length; i++) {
                this.pickupChances[i] = this.randomInt(10);
                this.pickupTypes[i] = this.randomInt(10);
            }

            for (int i = 0; i < this.shakeTable.length; i++) {
                this.shakeTable[i] = this.randomInt(250);
            }

            // Seven slots are forced to 50 on top of any random entries that already equal 50, so
            // the jitter fires at least seven times in every 500 substeps.
            this.shakeTable[50] = 50;
            this.shakeTable[200] = 50;
            this.shakeTable[350] = 50;
            this.shakeTable[400] = 50;
            this.shakeTable[450] = 50;
            this.shakeTable[100] = 50;
            this.shakeTable[300] = 50;
            // Starting points are drawn below 490 and 390; the readers pre-increment and wrap,
            // past 499 for tickIndex and past 399 for the two pickup indices.
            this.tickIndex = this.randomInt(490);
            this.chanceIndex = this.randomInt(390);
            this.typeIndex = this.randomInt(390);
            this.lastTime = 0L;
            this.magnetOn = false;
            // At 240x400: (31860 << 8) / 96000 = 84, times 30 = 2520, >> 8 = 9, so 8 + 9 = 17,
            // which the next check raises to the floor of 18.
            this.speedModifier = 8 + scale(31860, canvasHeight * canvasWidth, 30);
            if (this.speedModifier < 18) {
                this.speedModifier = 18;
            }

            this.speedReady = true;
            System.out.println("speedModifier: " + this.speedModifier);
            this.speedReady = true;
            this.ballSpeed = scale(screenWidth, screenHeight, 5);

            // The paddle images are loaded here rather than in update because their widths set
            // paddleWidth right away; a load exception is swallowed.
            try {
                if (this.smallPaddleImage == null) {
                    this.smallPaddleImage = Image.createImage("/icons/bar_0.png");
                    this.mediumPaddleImage = Image.createImage("/icons/bar_1.png");
                    this.largePaddleImage = Image.createImage("/icons/bar_2.png");
                }
            } catch (Exception e) {
            }

            this.largePaddleWidth = this.largePaddleImage.getWidth();
            this.mediumPaddleWidth = this.mediumPaddleImage.getWidth();
            this.smallPaddleWidth = this.smallPaddleImage.getWidth();
            this.paddleWidth = this.mediumPaddleWidth;
            // 15 at 400 high, which places paddleY at 385.
            this.paddleHeight = scale(screenHeight, 177, 7);
            System.out.println("iniitlizwedddddddddddddddd");
            this.balls = new Ball[29];
            this.blocks = new BallState[75];
            this.debris = new Cell[50];
            this.pickups = new Vector3[25];
            this.drops = new Drop[24];
            this.bullets = new Bullet[20];
            this.pickupCount = 0;
            this.debrisCount = 0;
            // At 240x400 this gives an explosion of 26x47, a pickup of 25x20 and a type 8 catch
            // box of 15x31.
            this.debrisWidth = scale(screenWidth, 180, 20);
            this.pickupWidth = scale(screenWidth, 180, 19);
            this.pickupHeight = scale(screenHeight, 177, 9);
            this.blockHalfWidth = scale(screenWidth, 180, 12);
            this.blockHalfHeight = scale(screenHeight, 177, 14);
            this.debrisHeight = scale(screenHeight, 177, 21);
            this.armed = false;
            // Bounce zone offsets at 240 wide: medium 29 and 43, small 19 and 31, large 38 and 61,
            // all measured from paddleX. The medium pair is the starting one.
            this.wideLeftBound = scale(screenWidth, 180, 22);
            this.wideRightBound = scale(screenWidth, 180, 33);
            this.narrowLeftBound = scale(screenWidth, 180, 15);
            this.narrowRightBound = scale(screenWidth, 180, 24);
            this.tripleLeftBound = scale(screenWidth, 180, 29);
            this.tripleRightBound = scale(screenWidth, 180, 46);
            this.leftBound = this.wideLeftBound;
            this.rightBound = this.wideRightBound;
            this.ballWidth = scale(screenWidth, 180, 6);
            this.ballHeight = scale(screenHeight, 177, 6);
            this.leftGunOffset = scale(screenWidth, 180, 10);
            this.rightGunOffset = scale(screenWidth, 180, 47);
            this.paddleX = 0;
            this.paddleY = screenHeight - this.paddleHeight;
            this.topBarHeight = scale(screenHeight, 177, 20);
            this.lostBall = -1;
            this.initialized = true;
        }

        graphics.setFont(this.font);
        // With offscreen drawing the real Graphics is kept in screenGraphics, and everything below
        // draws into the offscreen image instead.
        if (this.offscreenMode) {
            screenGraphics = graphics;
            graphics = this.offscreenImage.getGraphics();
        }

        // Until the images are in, a white loading screen with two centred lines is drawn under
        // everything else.
        if (!this.imagesLoaded) {
            graphics.setColor(-1);
            graphics.fillRect(0, 0, canvasWidth, canvasHeight);
            graphics.setColor(0);
            graphics.drawString("Crazy Ball", screenWidth / 2 - this.font.stringWidth("Crazy Ball") / 2, screenHeight / 3 - 6, Graphics.TOP | Graphics.LEFT);
            graphics.drawString("Loading Images", screenWidth / 2 - this.font.stringWidth("Loading Images") / 2, screenHeight - screenHeight / 10 - 6, Graphics.TOP | Graphics.LEFT);
        }

        // The game-over view takes precedence over every other state. currentLevel is 26 only
        // after startLevel is asked for the level after 25, so that case adds the congratulations
        // image and sound on every paint.
        if (this.gameOver) {
            graphics.setColor(16777215);
            graphics.fillRect(0, 0, canvasWidth, canvasHeight);
            graphics.setColor(0);
            graphics.drawImage(this.gameOverImage, 0, 0, 0);
            if (this.currentLevel == 26) {
                graphics.drawImage(this.congratsImage, 0, 0, 0);
                this.midlet.playSound(7);
            }
        } else if (!this.paused) {
            // The intro shows the level-complete image after a finished level, or the background
            // with a start prompt before level 0.
            if (this.showLevelIntro) {
                if (this.currentLevel > 0) {
                    graphics.setColor(16777215);
                    graphics.fillRect(0, 0, canvasWidth, canvasHeight);
                    graphics.setColor(0);
                    graphics.drawImage(this.levelCompleteImage, 0, 0, 0);
                } else {
                    graphics.setColor(255, 255, 255);
                    graphics.drawImage(this.backgroundImage, 0, 0, 0);
                    String loading = "Loading....";
                    graphics.drawString(loading, (canvasWidth - graphics.getFont().stringWidth(loading)) / 2, canvasHeight / 2, 0);
                    String prompt = "Press Any Key to Continue!";
                    graphics.drawString(prompt, (canvasWidth - graphics.getFont().stringWidth(prompt)) / 2, canvasHeight / 2 + graphics.getFont().getHeight() + 4, 0);
                }
            } else if (this.imagesLoaded) {
                graphics.setColor(0, 0, 255);
                graphics.fillRect(0, this.topBarHeight, screenWidth, screenHeight - this.topBarHeight);
                graphics.setColor(255, 0, 0);
                graphics.fillRect(0, 0, canvasWidth, this.topBarHeight);
                graphics.setColor(0, 0, 0);
                if (this.backgroundImage != null) {
                    graphics.drawImage(this.backgroundImage, 0, (canvasHeight - this.backgroundImage.getHeight()) / 2, 0);
                }

                graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
                // The score and lives panel is drawn only when the menu canvas has no ad image;
                // otherwise that image covers the top of the frame near the end of paint.
                if (this.midlet.menuCanvas.currentImage == null) {
                    graphics.drawImage(this.panelImage, 0, 0, 0);
                    graphics.drawString("Score: " + this.score, 0, 3, 0);
                    String livesText = "Life x " + this.lives;
                    graphics.drawString(livesText, canvasWidth - graphics.getFont().stringWidth(livesText), 3, clipX | clipY);
                }

                if (!this.armed) {
                    if (this.paddleSize == 0) {
                        graphics.drawImage(this.smallPaddleImage, this.paddleX, this.paddleY, clipX | clipY);
                    }

                    if (this.paddleSize == 1) {
                        graphics.drawImage(this.mediumPaddleImage, this.paddleX, this.paddleY, clipX | clipY);
                    }

                    if (this.paddleSize == 2) {
                        graphics.drawImage(this.largePaddleImage, this.paddleX, this.paddleY, clipX | clipY);
                    }
                } else {
                    // The armed image replaces the paddle of any size while armed is set.
                    graphics.drawImage(this.armedPaddleImage, this.paddleX, this.paddleY, clipX | clipY);
                }

                // type + counter indexes blockImages, so a damaged type 5 shows block6 and a
                // damaged type 8 shows block9. The sums 12 and 17, types 11 and 16 with counter 1,
                // are not drawn; in that phase balls and bullets also pass through them.
                for (int i = 0; i < this.blockCount; i++) {
                    if (this.blocks[i].type + this.blocks[i].counter != 12 && this.blocks[i].type + this.blocks[i].counter != 17) {
                        graphics.drawImage(this.blockImages[this.blocks[i].type + this.blocks[i].counter], this.blocks[i].x, this.blocks[i].y, clipX | clipY);
                    }
                }

                for (int i = 0; i < this.debrisCount; i++) {
                    // Explosion frames 0 to 2 select the three exp images; update removes an
                    // explosion before its frame could reach 3 at paint time.
                    graphics.drawImage(this.explosionImages[this.debris[i].frame], this.debris[i].x, this.debris[i].y, clipX | clipY);
                }

                for (int i = 0; i < this.pickupCount; i++) {
                    // posZ is both the pickup type and the index into the ten powerup images.
                    graphics.drawImage(this.powerupImages[this.pickups[i].posZ], this.pickups[i].posX, this.pickups[i].posY, clipX | clipY);
                }

                for (int i = 0; i < this.bulletCount; i++) {
                    graphics.drawImage(this.bulletImage, this.bullets[i].x, this.bullets[i].y, 0);
                }

                for (int i = 0; i < this.ballCount; i++) {
                    // Powered balls, set by pickup 7, are drawn with the powBall image.
                    if (this.balls[i].powered == 0) {
                        graphics.drawImage(this.ballImage, this.balls[i].x, this.balls[i].y, clipX | clipY);
                    } else {
                        graphics.drawImage(this.powBallImage, this.balls[i].x, this.balls[i].y, clipX | clipY);
                    }
                }
            }
        } else {
            graphics.setColor(0, 0, 0);
            graphics.fillRect(0, 0, canvasWidth, canvasHeight);
        }

        // In the level screen the menu canvas paints its screen 3 over this frame. Otherwise the
        // back button goes in the bottom-right corner, where pointerPressed turns a tap into key
        // -7.
        if (this.inLevelScreen) {
            if (this.midlet.menuCanvas.screen == 3) {
                this.midlet.menuCanvas.paint(graphics);
            }
        } else {
            graphics.drawImage(this.backImage, canvasWidth - this.backImage.getWidth(), canvasHeight - this.backImage.getHeight(), 0);
            // Each end-of-game or level-complete sound is played once, guarded by endSoundPlayed.
            // During normal play sound 2 is requested every frame and the guard is cleared.
            if (this.gameOver && this.currentLevel < 26) {
                if (!this.endSoundPlayed) {
                    this.midlet.playSound(5);
                    this.endSoundPlayed = true;
                }
            } else if (this.gameOver && this.currentLevel == 26) {
                if (!this.endSoundPlayed) {
                    this.midlet.playSound(4);
                    this.endSoundPlayed = true;
                }
            } else if (this.showLevelIntro && this.currentLevel > 0) {
                if (!this.endSoundPlayed) {
                    this.midlet.playSound(4);
                    this.endSoundPlayed = true;
                }
            } else {
                this.midlet.playSound(2);
                this.endSoundPlayed = false;
            }
        }

        // An ad image from the menu canvas is centred at the top with an "Advt." label at the
        // bottom left, where a tap maps to key -6 and opens its link.
        if (this.midlet.menuCanvas.currentImage != null) {
            graphics.drawImage(this.midlet.menuCanvas.currentImage, (canvasWidth - this.midlet.menuCanvas.currentImage.getWidth()) / 2, 2, 0);
            graphics.setColor(255, 255, 255);
            graphics.drawString("Advt.", 1, canvasHeight - graphics.getFont().getHeight(), 0);
        }

        // The offscreen frame is copied last, once the menu, back button and ad are on it.
        if (this.offscreenMode) {
            screenGraphics.drawImage(this.offscreenImage, 0, 0, clipX | clipY);
        }
    }

    /**
     * Drops the old background and runs the collector before decoding the next one, so two
     * full-screen images are not held at once. The file is /bg<n>.jpg with n from randomDirection;
     * on failure the background stays null and paint skips it.
     */
    final void loadBackground() {
        try {
            this.backgroundImage = null;
            System.gc();
            this.backgroundImage = Image.createImage("/bg" + this.randomDirection.nextDirection() + ".jpg");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * One game tick. repaint only queues a paint request, then images are loaded once, and the
     * simulation runs only while the game is unpaused, loaded and not over.
     */
    final void update() {
        this.repaint();
        // Image loading depends on the setup done by the first paint, so it waits for initialized.
        if (!this.imagesLoaded && this.initialized) {
            // Indexed by type + counter. Slots 10 and 16 are copies of block4, so sliding and
            // blinking blocks look like type 4 blocks, and the files block12 and block13 fill
            // slots 13 and 14.
            this.blockImages = new Image[17];
            try {
                this.leftPaddleImages = new Image[3];
                this.centerPaddleImages = new Image[3];
                this.rightPaddleImages = new Image[3];
                this.gameOverImage = Image.createImage("/game_over.png");
                this.levelCompleteImage = Image.createImage("/level_complete.png");
                this.panelImage = Image.createImage("/panel_left.png");
                this.congratsImage = Image.createImage("/cong.png");
                this.leftPaddleImages[0] = Image.createImage("/icons/left.png");
                // All three paddle image arrays share the same three images.
                this.centerPaddleImages[0] = this.leftPaddleImages[0];
                this.rightPaddleImages[0] = this.leftPaddleImages[0];
                this.backImage = Image.createImage("/back.png");
                this.leftPaddleImages[1] = Image.createImage("/icons/center.png");
                this.centerPaddleImages[1] = this.leftPaddleImages[1];
                this.rightPaddleImages[1] = this.leftPaddleImages[1];
                this.leftPaddleImages[2] = Image.createImage("/icons/right.png");
                this.centerPaddleImages[2] = this.leftPaddleImages[2];
                this.rightPaddleImages[2] = this.leftPaddleImages[2];
                System.out.println("padWidth1: " + this.smallPaddleWidth + " padHeight:" + this.paddleHeight);
                System.out.println("padWidth2: " + this.mediumPaddleWidth + " padHeight:" + this.paddleHeight);
                System.out.println("padWidth3: " + this.largePaddleWidth + " padHeight:" + this.paddleHeight);
                this.bulletImage = Image.createImage("/bullet.png");
                this.armedPaddleImage = Image.createImage("/icons/centerArmed.png");
                this.ballImage = Image.createImage("/icons/ball.png");
                this.powBallImage = Image.createImage("/icons/powBall.png");
                this.blockStepX = scale(screenWidth, 180, 19);
                this.blockStepY = scale(screenHeight, 177, 9);
                this.blockImages[0] = Image.createImage("/icons/block0.png");
                this.blockImages[4] = Image.createImage("/icons/block4.png");
                this.blockImages[5] = Image.createImage("/icons/block5.png");
                this.blockImages[6] = Image.createImage("/icons/block6.png");
                this.blockImages[7] = Image.createImage("/icons/block7.png");
                this.blockImages[8] = Image.createImage("/icons/block8.png");
                this.blockImages[9] = Image.createImage("/icons/block9.png");
                this.blockImages[10] = Image.createImage(this.blockImages[4]);
                this.blockImages[11] = Image.createImage("/icons/block11.png");
                this.blockImages[13] = Image.createImage("/icons/block12.png");
                this.blockImages[14] = Image.createImage("/icons/block13.png");
                this.blockImages[16] = Image.createImage(this.blockImages[4]);
                this.explosionImages = new Image[3];
                this.explosionImages[0] = Image.createImage("/icons/exp1.png");
                this.explosionImages[1] = Image.createImage("/icons/exp2.png");
                this.explosionImages[2] = Image.createImage("/icons/exp3.png");
                this.powerupImages = new Image[10];
                this.powerupImages[0] = Image.createImage("/icons/powup0.png");
                this.powerupImages[1] = Image.createImage("/icons/powup1.png");
                this.powerupImages[2] = Image.createImage("/icons/powup2.png");
                this.powerupImages[3] = Image.createImage("/icons/powup3.png");
                this.powerupImages[4] = Image.createImage("/icons/powup4.png");
                this.powerupImages[5] = Image.createImage("/icons/powup5.png");
                this.powerupImages[6] = Image.createImage("/icons/powup6.png");
                this.powerupImages[7] = Image.createImage("/icons/powup7.png");
                this.powerupImages[8] = Image.createImage("/icons/powup8.png");
                this.powerupImages[9] = Image.createImage("/icons/powup9.png");
            } catch (IOException e) {
                System.out.println(" erroror hree my images loaadedddddddddddddddddddddd");
                e.printStackTrace();
            }

            System.out.println("my images loaadedddddddddddddddddddddd");
            this.imagesLoaded = true;
            // startLevel(0) also sets showLevelIntro, so play begins behind the start prompt.
            this.startLevel(0);
            System.gc();
        }

        if (!this.paused && this.imagesLoaded && !this.gameOver) {
            // Lives are checked at the start of the tick, so the tick that finds no lives left
            // still runs the rest of its logic once.
            if (this.lives <= 0) {
                this.gameOver = true;
                this.midlet.playSound(5);
            }

            // At most one life per tick: with nextLifeScore at 999, a score of 1000 grants a life
            // and moves the threshold to 1999.
            if (this.score > this.nextLifeScore) {
                this.lives++;
                this.nextLifeScore += 1000;
            }

            for (int i = 0; i < this.ballCount; i++) {
                // Stuck balls are skipped here; they move only with the paddle in pointerDragged.
                if (!this.balls[i].stuck) {
                    // speed is the number of movement steps per tick, from 1 to 3. Speed 1 uses 3
                    // substeps and higher speeds use 2, so a tick moves 3, 4 or 6 pixels along the
                    // major axis.
                    for (int step = 0; step < this.balls[i].speed; step++) {
                        int substeps = 2;
                        if (this.balls[i].speed == 1) {
                            substeps = 3;
                        }

                        for (int sub = 0; sub < substeps; sub++) {
                            Ball ball;
                            // dirX 0 moves right and 1 left; dirY 0 moves down and 1 up. When
                            // weightX exceeds weightY, y steps one whole pixel and x advances by
                            // weightY / weightX in 8.8 fixed point. With weightX 25 and weightY
                            // 10, fixedX changes by 2560 / 25 = 102, about 0.4 pixel, and fixedY
                            // is resynced from y so the two stay consistent.
                            if ((ball = this.balls[i]).weightX > ball.weightY) {
                                if (ball.dirY == 0) {
                                    ball.y++;
                                }

                                if (ball.dirY == 1) {
                                    ball.y--;
                                }

                                ball.fixedY = ball.y << 8;
                                if (ball.dirX == 0) {
                                    ball.fixedX += (ball.weightY << 8) / ball.weightX;
                                    ball.x = ball.fixedX >> 8;
                                }

                                if (ball.dirX == 1) {
                                    ball.fixedX -= (ball.weightY << 8) / ball.weightX;
                                    ball.x = ball.fixedX >> 8;
                                }
                            }

                            // Mirror case: x steps one whole pixel and y takes the fractional
                            // share weightX / weightY.
                            if (ball.weightX < ball.weightY) {
                                if (ball.dirX == 0) {
                                    ball.x++;
                                }

                                if (ball.dirX == 1) {
                                    ball.x--;
                                }

                                ball.fixedX = ball.x << 8;
                                if (ball.dirY == 0) {
                                    ball.fixedY += (ball.weightX << 8) / ball.weightY;
                                    ball.y = ball.fixedY >> 8;
                                }

                                if (ball.dirY == 1) {
                                    ball.fixedY -= (ball.weightX << 8) / ball.weightY;
                                    ball.y = ball.fixedY >> 8;
                                }
                            }

                            // Equal weights move one pixel diagonally, and both fixed-point values
                            // are resynced from the whole-pixel position.
                            if (ball.weightX == ball.weightY) {
                                if (ball.dirX == 0) {
                                    ball.x++;
                                }

                                if (ball.dirX == 1) {
                                    ball.x--;
                                }

                                if (ball.dirY == 0) {
                                    ball.y++;
                                }

                                if (ball.dirY == 1) {
                                    ball.y--;
                                }

                                ball.fixedY = ball.y << 8;
                                ball.fixedX = ball.x << 8;
                            }

                            // Walls only flip the direction flags: the right wall at canvasWidth -
                            // ballWidth, 233, the left wall at 0 and the top at topBarHeight, 45.
                            if (this.balls[i].x > canvasWidth - this.ballWidth) {
                                this.balls[i].dirX = 1;
                            }

                            if (this.balls[i].x <= 0) {
                                this.balls[i].dirX = 0;
                            }

                            if (this.balls[i].y < this.topBarHeight) {
                                this.balls[i].dirY = 0;
                            }

                            // Middle zone: the ball goes up with weightX 25 and heads toward the
                            // side of the paddle it landed on, judged by ball centre against
                            // paddle centre; a ball exactly at the centre keeps its dirX.
                            if (this.balls[i].y + this.ballHeight > this.paddleY && this.balls[i].x >= this.paddleX + this.leftBound && this.balls[i].x < this.paddleX + this.rightBound) {
                                this.balls[i].dirY = 1;
                                this.balls[i].weightX = 25;
                                if (this.balls[i].x + this.ballWidth / 2 > this.paddleX + this.paddleWidth / 2) {
                                    this.balls[i].dirX = 0;
                                }

                                if (this.balls[i].x + this.ballWidth / 2 < this.paddleX + this.paddleWidth / 2) {
                                    this.balls[i].dirX = 1;
                                }

                                // stuckOffset records the ball's distance from the centred
                                // position on the paddle, so pointerDragged can keep it there.
                                if (this.magnetOn) {
                                    this.balls[i].stuck = true;
                                    this.balls[i].stuckOffset = this.balls[i].x - (this.paddleX + this.paddleWidth / 2 - this.balls[i].width / 2);
                                }
                            }

                            // Left zone, including a ball overlapping the paddle's left end: the
                            // ball always goes up-left, and weightX falls as the hit moves
                            // outward. A ball centre 10 pixels left of paddleX + leftBound gives
                            // applyScale(10) = 7, 7 / 2 = 3 and weightX = 11 - 3 = 8, against 25
                            // in the middle zone.
                            if (this.balls[i].y + this.ballHeight > this.paddleY && this.balls[i].x + this.ballWidth >= this.paddleX && this.balls[i].x < this.paddleX + this.leftBound) {
                                this.balls[i].dirY = 1;
                                this.balls[i].dirX = 1;
                                this.balls[i].weightX = 11 - this.applyScale(this.paddleX + this.leftBound - (this.balls[i].x + this.balls[i].width / 2)) / 2;
                                if (this.magnetOn) {
                                    this.balls[i].stuck = true;
                                    this.balls[i].stuckOffset = this.balls[i].x - (this.paddleX + this.paddleWidth / 2 - this.balls[i].width / 2);
                                }
                            }

                            // Right zone: the ball goes up-right, and weightX is applyScale of
                            // half the distance from the paddle's right end to the ball centre,
                            // plus 1. A centre 8 pixels from the end gives applyScale(4) + 1 = 3 +
                            // 1 = 4.
                            if (this.balls[i].y + this.ballHeight > this.paddleY && this.balls[i].x >= this.paddleX + this.rightBound && this.balls[i].x < this.paddleX + this.paddleWidth) {
                                this.balls[i].dirY = 1;
                                this.balls[i].dirX = 0;
                                this.balls[i].weightX = this.applyScale((this.paddleX + this.paddleWidth - (this.balls[i].x + this.balls[i].width / 2)) / 2) + 1;
                                if (this.magnetOn) {
                                    this.balls[i].stuck = true;
                                    this.balls[i].stuckOffset = this.balls[i].x - (this.paddleX + this.paddleWidth / 2 - this.balls[i].width / 2);
                                }
                            }

                            // weightX is kept within 1 to 30; the lower bound also keeps the
                            // divisions by weightX in the movement step away from zero.
                            if (this.balls[i].weightX <= 0) {
                                this.balls[i].weightX = 1;
                            }

                            if (this.balls[i].weightX > 30) {
                                this.balls[i].weightX = 30;
                            }

                            // One shakeTable entry is used per substep of any ball, so all balls
                            // share the same sequence.
                            this.tickIndex++;
                            if (this.tickIndex > 499) {
                                this.tickIndex = 0;
                            }

                            // occasional random jitter so the ball does not get stuck in a loop
                            if (this.shakeTable[this.tickIndex] == 50) {
                                this.balls[i].x += this.randomInt(3) - 1;
                                this.balls[i].fixedX = this.balls[i].x << 8;
                                this.balls[i].y += this.randomInt(3) - 1;
                                this.balls[i].fixedY = this.balls[i].y << 8;
                            }

                            // The cooldown counts substeps, not ticks; collideBall sets it and
                            // reads it.
                            if (this.balls[i].hitCooldown > 0) {
                                this.balls[i].hitCooldown--;
                            }

                            // Block collision runs after every substep, so a ball moves at most
                            // one pixel along its major axis between checks.
                            this.collideBall(i);
                        }

                        // The lost test runs once per speed step, after its substeps. With paddleY
                        // 385 and paddleHeight 15, the ball centre y + 6 must pass 385 + 7 + 2 =
                        // 394.
                        if (this.balls[i].y + this.ballHeight / 2 > this.paddleY + (this.paddleHeight / 2 + 2)) {
                            this.lostBall = i;
                        }
                    }
                }
            }

            // Each explosion shows three frames, one per tick, and is removed once its frame
            // reaches 3.
            for (int i = 0; i < this.debrisCount; i++) {
                this.debris[i].frame++;
                if (this.debris[i].frame >= 3) {
                    this.removeDebris(i);
                    this.debrisCount--;
                    // The next explosion has moved into slot i.
                    i--;
                }
            }

            // The level advances only when blocksRemaining is used up and every explosion has
            // played out; uncounted blocks may still be on the field.
            if (this.blocksRemaining <= 0 && this.debrisCount <= 0) {
                this.startLevel(this.currentLevel + 1);
            }

            // Type 10 blocks slide horizontally, and movingRight is the direction flag. The block
            // reverses once it is more than blockStepX pixels from startX on either side.
            for (int i = 0; i < this.blockCount; i++) {
                // Sliding blocks move one pixel per tick, so a full swing across twice blockStepX
                // takes about 50 ticks at 240 wide.
                if (this.blocks[i].type == 10) {
                    if (this.blocks[i].movingRight) {
                        this.blocks[i].x++;
                    } else {
                        this.blocks[i].x--;
                    }

                    if (this.blocks[i].x > this.blocks[i].startX + this.blockStepX) {
                        this.blocks[i].movingRight = false;
                    }

                    if (this.blocks[i].x < this.blocks[i].startX - this.blockStepX) {
                        this.blocks[i].movingRight = true;
                    }
                }
            }

            // Adds the paused duration to every timer compared against currentTimeMillis, so
            // blinking blocks and regrowth keep their remaining time. A block 5 s into its 7 s
            // phase and paused for 60 s still has 2 s left after resuming.
            if (this.wasPaused) {
                this.wasPaused = false;

                for (int i = 0; i < this.blockCount; i++) {
                    if (this.blocks[i].type == 11 || this.blocks[i].type == 16) {
                        this.blocks[i].timestamp = this.blocks[i].timestamp + (System.currentTimeMillis() - this.pauseStartTime);
                    }
                }

                for (int i = 0; i < this.dropCount; i++) {
                    this.drops[i].spawnTime = this.drops[i].spawnTime + (System.currentTimeMillis() - this.pauseStartTime);
                }
            }

            // Types 11 and 16 flip counter every 7000 ms; counter 1 is the phase in which they are
            // neither drawn nor hit.
            for (int i = 0; i < this.blockCount; i++) {
                if ((this.blocks[i].type == 16 || this.blocks[i].type == 11) && System.currentTimeMillis() - this.blocks[i].timestamp > 7000L) {
                    this.blocks[i].timestamp = System.currentTimeMillis();
                    if (this.blocks[i].counter == 0) {
                        this.blocks[i].counter = 1;
                    } else {
                        this.blocks[i].counter = 0;
                    }
                }
            }

            // At most one pickup per tick is collected or dropped off the bottom; every pickup
            // still falls one pixel per tick.
            int handled = 0;

            for (int i = 0; i < this.pickupCount; i++) {
                this.pickups[i].posY++;
                if (handled == 0 && this.pickups[i].posY > screenHeight) {
                    this.removePickup(i);
                    handled = 1;
                }

                if (handled == 0) {
                    // Type 8 pickups are caught with a different box, 13 wide and 29 tall at
                    // 240x400 instead of 25x20, and the paddle's last two pixels on the right do
                    // not count.
                    if (this.pickups[i].posZ != 8) {
                        if (handled == 0 && this.pickups[i].posY + this.pickupHeight > this.paddleY && this.pickups[i].posX + this.pickupWidth > this.paddleX && this.pickups[i].posX < this.paddleX + this.paddleWidth) {
                            this.applyPickup(this.pickups[i].posZ);
                            this.removePickup(i);
                            handled = 1;
                        }
                    } else if (handled == 0 && this.pickups[i].posY + (this.blockHalfHeight - 2) > this.paddleY && this.pickups[i].posX + (this.blockHalfWidth - 2) > this.paddleX && this.pickups[i].posX < this.paddleX + (this.paddleWidth - 2)) {
                        this.applyPickup(this.pickups[i].posZ);
                        this.removePickup(i);
                        handled = 1;
                    }
                }
            }

            // -1 is the "no ball lost" sentinel, and removeBall resets it to -1. Only one ball can
            // be removed per update.
            if (this.lostBall != -1) {
                this.removeBall(this.lostBall);
            }

            // When every ball is gone, a new stuck ball is served at the paddle centre with the
            // base speed; removeBall has already taken the life.
            if (this.ballCount <= 0) {
                this.balls[0] = new Ball(this.paddleX + this.paddleWidth / 2 - this.ballWidth / 2, this.paddleY - this.ballHeight, true, this.ballWidth, this.ballHeight, 0, this.randomInt(50), this.ballSpeed);
                this.ballCount++;
            }

            // A destroyed type 14 block comes back 24 s after it was destroyed, at the same spot,
            // and counts toward completion again. After removeDrop the next timer shifts into slot
            // i and is checked on the following tick.
            for (int i = 0; i < this.dropCount; i++) {
                if (System.currentTimeMillis() - this.drops[i].spawnTime > 24000L) {
                    this.blocks[this.blockCount] = new BallState(14, this.blockStepX, this.blockStepY, this.drops[i].x, this.drops[i].y);
                    this.blockCount++;
                    this.blocksRemaining++;
                    this.removeDrop(i);
                }
            }

            // Bullets move in five passes of 2 pixels, 10 pixels per tick, and test blocks after
            // each pass, so a bullet cannot skip over a 20-pixel block.
            if (this.bulletCount > 0) {
                for (int pass = 0; pass < 5; pass++) {
                    for (int b = 0; b < this.bulletCount; b++) {
                        this.bullets[b].y = this.bullets[b].y - 2;
                        if (this.bullets[b].y <= 0) {
                            this.removeBullet(b);
                        } else {
                            for (int k = 0; k < this.blockCount; k++) {
                                // The hit test needs the bullet's x inside the block's column and
                                // its y above the block's bottom edge; the first block in array
                                // order that matches is hit.
                                if (this.bullets[b].x >= this.blocks[k].x && this.bullets[b].x < this.blocks[k].x + this.blockStepX && this.bullets[b].y < this.blocks[k].y + this.blockStepY) {
                                    // An explosive block is blown up together with its neighbours,
                                    // and the bullet is not removed here.
                                    if (this.blocks[k].type == 7) {
                                        this.debrisCount++;
                                        this.debris[this.debrisCount - 1] = new Cell(this.blocks[k].x, this.blocks[k].y);
                                        int blockX = this.blocks[k].x;
                                        int blockY = this.blocks[k].y;
                                        this.hitBlock(k, 100);
                                        this.breakChain(blockX, blockY);
                                        k = this.blockCount;
                                    } else if ((this.blocks[k].type != 11 || this.blocks[k].counter != 1) && (this.blocks[k].type != 16 || this.blocks[k].counter == 0)) {
                                        this.hitBlock(k, 100);
                                        this.removeBullet(b);
                                        k = this.blockCount;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * The paddle's left edge follows the finger's x, clamped so up to half the paddle minus a ball
     * width can leave the screen on either side. With a 60-pixel paddle and a 7-pixel ball,
     * paddleX stays within -23 and 203. Stuck balls move with it and get their fixed-point x
     * resynced.
     */
    protected final void pointerDragged(int x, int y) {
        this.dragX = x;
        this.paddleX = x;
        if (this.paddleX < 0 - this.paddleWidth / 2 + this.ballWidth) {
            this.paddleX = 0 - this.paddleWidth / 2 + this.ballWidth;
        }

        if (this.paddleX > screenWidth - this.paddleWidth / 2 - this.ballWidth) {
            this.paddleX = screenWidth - this.paddleWidth / 2 - this.ballWidth;
        }

        for (int i = 0; i < this.ballCount; i++) {
            if (this.balls[i].stuck) {
                this.balls[i].x = this.paddleX + this.paddleWidth / 2 - this.balls[i].width / 2 + this.balls[i].stuckOffset;
                this.balls[i].fixedX = this.balls[i].x << 8;
            }
        }

        System.out.println("dragX: " + this.dragX);
    }

    /**
     * Lifting the pointer clears all three held flags through keyReleased; 2, 5 and 8 are the
     * Canvas LEFT, RIGHT and FIRE game-action values, matched here directly as key codes.
     */
    protected final void pointerReleased(int x, int y) {
        this.keyReleased(8);
        this.keyReleased(2);
        this.keyReleased(5);
    }

    /**
     * Turns taps into key events: any tap dismisses the level intro, and a tap on or just above
     * the paddle fires. The bottom-left corner acts as key -6 and the back button as key -7. In
     * the level screen the tap also goes to the menu canvas, and after game over it opens the
     * level screen.
     */
    public final void pointerPressed(int x, int y) {
        if (this.showLevelIntro) {
            this.keyPressed(-6);
            this.repaint();
        }

        // The fire zone starts at paddleX, spans the small paddle width plus 30 pixels, and
        // reaches 10 pixels above the paddle top.
        if (!this.showLevelIntro && !this.inLevelScreen && !this.gameOver && x >= this.paddleX && x <= this.paddleX + this.smallPaddleWidth + 30 && y >= this.paddleY - 10) {
            this.keyPressed(8);
        }

        if (this.inLevelScreen) {
            this.midlet.menuCanvas.pointerPressed(x, y);
        }

        // The bottom-left box is as wide as the menu canvas's sound icon and 5 pixels taller than
        // it.
        if (x >= 0 && x <= this.midlet.menuCanvas.soundOnIcon.getWidth() && y >= canvasHeight - this.midlet.menuCanvas.soundOnIcon.getHeight() - 5) {
            this.keyPressed(-6);
        } else if (x >= canvasWidth - this.backImage.getWidth() && y >= canvasHeight - this.backImage.getHeight() - 5) {
            this.keyPressed(-7);
        }

        if (this.gameOver) {
            System.out.println(">>>>>>>1");
            this.inLevelScreen = true;
            this.showLevelIntro = false;
            this.midlet.stopAllSounds();
            this.repaint();
        }
    }

    /**
     * Handles a key in priority order: dismissing the intro, the ad link, -7 switching screens,
     * level selection, game over, and last the movement flags.
     */
    public final void keyPressed(int keyCode) {
        // A key that dismisses the intro is consumed, unless the level screen is open.
        if (this.showLevelIntro) {
            System.out.println(">>>>>>>2");
            this.showLevelIntro = false;
            if (!this.inLevelScreen) {
                return;
            }
        }

        // Key -6 with an ad shown opens the URL stored at index 1 of the menu canvas's images.
        // platformRequest returning true means the MIDlet must exit before the request is served,
        // so the app destroys itself; any exception is ignored and handling goes on.
        if (!this.inLevelScreen && keyCode == -6 && this.midlet.menuCanvas.currentImage != null) {
            try {
                String url;
                if ((url = (String) this.midlet.menuCanvas.images.elementAt(1)) != null && !url.equals("") && this.midlet.platformRequest(url)) {
                    this.midlet.destroyApp(true);
                    this.midlet.notifyDestroyed();
                    return;
                }
            } catch (Exception e) {
            }
        }

        // -7 during play opens the level screen. -7 in the level screen pauses the game, stamps
        // the pause for the timers and shows the menu canvas on its screen 2.
        if (!this.inLevelScreen) {
            if (keyCode == -7) {
                System.out.println(">>>>>>>3");
                System.out.println("Level Screen par back");
                this.inLevelScreen = true;
                return;
            }
        } else if (keyCode == -7) {
            this.inLevelScreen = false;
            this.paused = true;
            this.hidden = true;
            this.midlet.menuCanvas.screen = 2;
            this.wasPaused = true;
            this.pauseStartTime = System.currentTimeMillis();
            this.midlet.display.setCurrent(this.midlet.menuCanvas);
            this.repaint();
        }

        // In the level screen only FIRE or -6 starts a level; every other key is passed to the
        // menu canvas.
        if (this.inLevelScreen) {
            if (this.getGameAction(keyCode) != Canvas.FIRE && keyCode != -6) {
                System.out.println(">>>>>>>7");
                this.midlet.menuCanvas.keyPressed(keyCode);
                return;
            }

            // Levels up to highestLevel + 1 are open, and selectedLevel is 0-based. With
            // highestLevel 3, selections 0 to 3 pass, since 3 < 4 and 3 + 1 <= 4, and after the
            // decrement the level started is the selection itself.
            loadHighestLevel();
            int unlocked = highestLevel + 1;
            if (this.midlet.menuCanvas.selectedLevel < unlocked) {
                int level;
                if ((level = this.midlet.menuCanvas.selectedLevel + 1) <= unlocked && level > 0 && level < 26) {
                    System.out.println("continueGame!!!!!!!!!!!!!!!!!!!!!");
                    level--;
                    this.currentLevel = level;
                    this.paddleSize = 1;
                    // Paused until the level is set up, so the update thread serves no ball into
                    // the empty ball count and startLevel pays no bonus on the new game.
                    this.paused = true;
                    // Full new-game reset: score 0, three lives, next life above 999, no pickups
                    // or explosions, medium paddle, no magnet or gun.
                    this.score = 0;
                    this.ballCount = 0;
                    this.lives = 3;
                    this.gameOver = false;
                    this.magnetOn = false;
                    this.lastTime = 0L;
                    this.pickupCount = 0;
                    this.debrisCount = 0;
                    this.armed = false;
                    this.lostBall = -1;
                    this.nextLifeScore = 999;
                    this.startLevel(level);
                    System.out.println("here comes for game init and start new game");
                    this.showLevelIntro = false;
                    this.paused = false;
                    this.repaint();
                    this.inLevelScreen = false;
                }
                return;
            }

            System.out.println("level not open");
            return;
        }

        // Any key after game over opens the level screen and stops the sound.
        if (this.gameOver) {
            System.out.println(">>>>>>>1");
            this.inLevelScreen = true;
            this.showLevelIntro = false;
            this.midlet.stopAllSounds();
        }

        System.out.println("here:" + this.paused + " " + this.imagesLoaded + " " + this.showLevelIntro);
        // Movement keys: -3, '4' (code 52) and LEFT hold left; -4, '6' and RIGHT hold right; -5,
        // '5' and FIRE set fire. Left and right cancel each other.
        if (!this.paused && this.imagesLoaded && !this.showLevelIntro) {
            if (keyCode == -3 || keyCode == 52 || keyCode == 2) {
                this.leftHeld = true;
                this.rightHeld = false;
            }

            if (keyCode == -4 || keyCode == 54 || keyCode == 5) {
                this.rightHeld = true;
                this.leftHeld = false;
            }

            if (keyCode == -5 || keyCode == 53 || keyCode == 8) {
                this.fireHeld = true;
            }
        }
    }

    /**
     * Clears the flag of the released key without checking pause or screen state, so a flag cannot
     * stay set across screen changes.
     */
    public final void keyReleased(int keyCode) {
        if (keyCode == -3 || keyCode == 52 || keyCode == 2) {
            this.leftHeld = false;
        }

        if (keyCode == -4 || keyCode == 54 || keyCode == 5) {
            this.rightHeld = false;
        }

        if (keyCode == -5 || keyCode == 53 || keyCode == 8) {
            this.fireHeld = false;
        }
    }

    /**
     * Returns a value from 0 to bound - 1. Java's % keeps the sign of the dividend, so a negative
     * remainder is shifted up by bound: -7 % 10 = -7 becomes 3. bound must be positive.
     */
    private int randomInt(int bound) {
        int value;
        if ((value = this.random.nextInt() % bound) < 0) {
            value += bound;
        }

        return value;
    }

    /**
     * Resets the field for a level: records progress, clears bullets, regrowth timers, pickups and
     * balls, restores the medium paddle, serves one stuck ball, pays the level bonus and places
     * the layout. A level above 25 ends the game instead.
     */
    private void startLevel(int level) {
        System.out.println("LEVEL!!!!!!!!!!!!!!!!!!!!!");
        this.currentLevel = level;
        this.loadBackground();
        loadHighestLevel();
        // highestLevel is raised to the new level inside the condition itself, and saved only
        // while it is below 25.
        if (highestLevel < this.currentLevel && (highestLevel = this.currentLevel) < 25) {
            saveHighestLevel();
        }

        if (this.currentLevel > 25) {
            this.gameOver = true;
            return;
        }

        this.showLevelIntro = true;
        System.out.println("yaha se true hua");
        this.magnetOn = false;
        this.dropCount = 0;
        this.leftHeld = false;
        this.rightHeld = false;
        this.fireHeld = false;

        // Bullets and regrowth timers from the previous level are dropped, so no pending regrowth
        // lands in the new layout.
        for (int i = 0; i < this.bullets.length; i++) {
            this.bullets[i] = null;
        }

        this.bulletCount = 0;

        for (int i = 0; i < this.drops.length; i++) {
            this.drops[i] = null;
        }

        for (int i = 0; i < 20; i++) {
            this.pickups[i] = null;
        }

        this.pickupCount = 0;
        this.paddleWidth = this.mediumPaddleWidth;
        this.leftBound = this.wideLeftBound;
        this.rightBound = this.wideRightBound;
        this.paddleSize = 1;
        this.magnetOn = false;
        this.armed = false;
        // Finishing a level with 2 balls in play adds 2 * 5 + 250 = 260; level 0 takes the 250
        // back, so a fresh start there keeps its score.
        this.score += this.ballCount * 5;
        this.ballCount = 1;

        for (int i = 0; i < this.balls.length; i++) {
            this.balls[i] = null;
        }

        // The ball is served centred on the paddle's current position and stuck to it until
        // released.
        this.balls[0] = new Ball(this.paddleX + this.paddleWidth / 2 - this.ballWidth / 2, this.paddleY - this.ballHeight, true, this.ballWidth, this.ballHeight, 0, this.randomInt(50), this.ballSpeed);
        this.armed = false;
        this.score += 250;
        // Each layout sets blockCount to its number of placeBlock calls and blocksRemaining to
        // that number minus the uncounted types 4, 10 and 16. Level 0 also resets lives to 3 and
        // the next life threshold to 999.
        if (level == 0) {
            this.nextLifeScore = 999;
            this.score -= 250;
            this.lives = 3;
            this.blockCount = 24;
            this.blocksRemaining = 24;

            for (int row = 0; row < 4; row++) {
                for (int col = 0; col < 6; col++) {
                    this.placeBlock(col + row * 6, 0, col + 1, row + 3);
                }
            }
        }

        // 18 = 24 minus the 6 type 4 blocks in the bottom row.
        if (level == 1) {
            this.blockCount = 24;
            this.blocksRemaining = 18;

            for (int row = 0; row < 3; row++) {
                for (int col = 0; col < 6; col++) {
                    this.placeBlock(col + row * 6, 0, col + 1, row + 3);
                }
            }

            for (int col = 0; col < 6; col++) {
                this.placeBlock(col + 18, 4, col + 1, 6);
            }
        }

        // The top row is type 5, which a plain ball damages only from below.
        if (level == 3) {
            int index = 0;
            this.blockCount = 24;
            this.blocksRemaining = 24;

            for (int row = 1; row < 4; row++) {
                for (int col = 0; col < 6; col++) {
                    this.placeBlock(index++, 0, col + 1, row + 3);
                }
            }

            for (int col = 0; col < 6; col++) {
                this.placeBlock(index++, 5, col + 1, 3);
            }
        }

        // Columns 0 and 2 map to grid columns 1 and 3, and 3 and 5 to 4 and 6; the explosive type
        // 7 columns 2 and 5 sit beside them.
        if (level == 4) {
            int index = 0;
            this.blockCount = 24;
            this.blocksRemaining = 24;

            for (int row = 0; row < 4; row++) {
                for (int col = 0; col < 3; col += 2) {
                    this.placeBlock(index++, 0, col + 1, row + 3);
                }
            }

            for (int row = 0; row < 4; row++) {
                for (int col = 3; col < 6; col += 2) {
                    this.placeBlock(index++, 0, col + 1, row + 3);
                }
            }

            for (int row = 0; row < 4; row++) {
                this.placeBlock(index++, 7, 2, row + 3);
            }

            for (int row = 0; row < 4; row++) {
                this.placeBlock(index++, 7, 5, row + 3);
            }
        }

        // 36 = 32 type 0 + 4 type 7; the 8 type 4 blocks in row 4 do not count. Rows start at 0
        // here, so the layout sits 66 pixels higher than in levels 0 to 4.
        if (level == 5) {
            int index = 0;
            this.blockCount = 44;
            this.blocksRemaining = 36;

            for (int row = 0; row < 4; row++) {
                for (int col = 0; col < 8; col++) {
                    this.placeBlock(index++, 0, col, row);
                }
            }

            for (int col = 0; col < 8; col++) {
                this.placeBlock(index++, 4, col, 4);
            }

            this.placeBlock(index++, 7, 0, 5);
            this.placeBlock(index++, 7, 3, 5);
            this.placeBlock(index++, 7, 4, 5);
            this.placeBlock(index, 7, 7, 5);
        }

        // All 32 blocks are type 8, so each needs two hits.
        if (level == 2) {
            this.blockCount = 32;
            this.blocksRemaining = 32;
            this.placeBlock(0, 8, 2, 0);
            this.placeBlock(1, 8, 3, 0);
            this.placeBlock(2, 8, 6, 0);
            this.placeBlock(3, 8, 7, 0);
            this.placeBlock(4, 8, 2, 1);
            this.placeBlock(5, 8, 3, 1);
            this.placeBlock(6, 8, 6, 1);
            this.placeBlock(7, 8, 7, 1);
            this.placeBlock(8, 8, 2, 2);
            this.placeBlock(9, 8, 3, 2);
            this.placeBlock(10, 8, 6, 2);
            this.placeBlock(11, 8, 7, 2);
            this.placeBlock(12, 8, 0, 3);
            this.placeBlock(13, 8, 1, 3);
            this.placeBlock(14, 8, 6, 3);
            this.placeBlock(15, 8, 7, 3);
            this.placeBlock(16, 8, 0, 4);
            this.placeBlock(17, 8, 1, 4);
            this.placeBlock(18, 8, 6, 4);
            this.placeBlock(19, 8, 7, 4);
            this.placeBlock(20, 8, 0, 5);
            this.placeBlock(21, 8, 1, 5);
            this.placeBlock(22, 8, 4, 5);
            this.placeBlock(23, 8, 5, 5);
            this.placeBlock(24, 8, 0, 6);
            this.placeBlock(25, 8, 1, 6);
            this.placeBlock(26, 8, 4, 6);
            this.placeBlock(27, 8, 5, 6);
            this.placeBlock(28, 8, 0, 7);
            this.placeBlock(29, 8, 1, 7);
            this.placeBlock(30, 8, 4, 7);
            this.placeBlock(31, 8, 5, 7);
        }

        // 12 counted = 29 minus 15 type 4 and 2 sliding type 10 blocks.
        if (level == 6) {
            this.blockCount = 29;
            this.blocksRemaining = 12;
            this.placeBlock(0, 4, 4, 0);
            this.placeBlock(1, 4, 5, 0);
            this.placeBlock(2, 4, 6, 0);
            this.placeBlock(3, 4, 7, 0);
            this.placeBlock(4, 4, 4, 1);
            this.placeBlock(5, 8, 5, 1);
            this.placeBlock(6, 7, 6, 1);
            this.placeBlock(7, 8, 7, 1);
            this.placeBlock(8, 4, 4, 2);
            this.placeBlock(9, 8, 5, 2);
            this.placeBlock(10, 7, 6, 2);
            this.placeBlock(11, 8, 7, 2);
            this.placeBlock(12, 4, 4, 3);
            this.placeBlock(13, 4, 0, 4);
            this.placeBlock(14, 4, 4, 4);
            this.placeBlock(15, 4, 0, 5);
            this.placeBlock(16, 8, 1, 5);
            this.placeBlock(17, 7, 2, 5);
            this.placeBlock(18, 8, 3, 5);
            this.placeBlock(19, 4, 4, 5);
            this.placeBlock(20, 4, 0, 6);
            this.placeBlock(21, 8, 1, 6);
            this.placeBlock(22, 7, 2, 6);
            this.placeBlock(23, 8, 3, 6);
            this.placeBlock(24, 4, 4, 6);
            this.placeBlock(25, 4, 0, 7);
            this.placeBlock(26, 4, 4, 7);
            this.placeBlock(27, 10, 6, 4);
            this.placeBlock(28, 10, 2, 8);
        }

        // 42 = 50 minus 6 type 4 and 2 type 10 blocks.
        if (level == 7) {
            this.blockCount = 50;
            this.blocksRemaining = 42;
            this.placeBlock(0, 0, 0, 0);
            this.placeBlock(1, 0, 1, 0);
            this.placeBlock(2, 0, 2, 0);
            this.placeBlock(3, 7, 3, 0);
            this.placeBlock(4, 7, 4, 0);
            this.placeBlock(5, 0, 5, 0);
            this.placeBlock(6, 0, 6, 0);
            this.placeBlock(7, 0, 7, 0);
            this.placeBlock(8, 0, 1, 1);
            this.placeBlock(9, 0, 2, 1);
            this.placeBlock(10, 7, 3, 1);
            this.placeBlock(11, 7, 4, 1);
            this.placeBlock(12, 0, 5, 1);
            this.placeBlock(13, 0, 6, 1);
            this.placeBlock(14, 0, 2, 2);
            this.placeBlock(15, 7, 3, 2);
            this.placeBlock(16, 7, 4, 2);
            this.placeBlock(17, 0, 5, 2);
            this.placeBlock(18, 0, 1, 3);
            this.placeBlock(19, 0, 2, 3);
            this.placeBlock(20, 7, 3, 3);
            this.placeBlock(21, 7, 4, 3);
            this.placeBlock(22, 0, 5, 3);
            this.placeBlock(23, 0, 6, 3);
            this.placeBlock(24, 0, 0, 4);
            this.placeBlock(25, 0, 1, 4);
            this.placeBlock(26, 0, 2, 4);
            this.placeBlock(27, 7, 3, 4);
            this.placeBlock(28, 7, 4, 4);
            this.placeBlock(29, 0, 5, 4);
            this.placeBlock(30, 0, 6, 4);
            this.placeBlock(31, 0, 7, 4);
            this.placeBlock(32, 8, 0, 5);
            this.placeBlock(33, 8, 1, 5);
            this.placeBlock(34, 8, 2, 5);
            this.placeBlock(35, 7, 3, 5);
            this.placeBlock(36, 7, 4, 5);
            this.placeBlock(37, 8, 5, 5);
            this.placeBlock(38, 8, 6, 5);
            this.placeBlock(39, 8, 7, 5);
            this.placeBlock(40, 4, 0, 6);
            this.placeBlock(41, 4, 1, 6);
            this.placeBlock(42, 4, 2, 6);
            this.placeBlock(43, 7, 3, 6);
            this.placeBlock(44, 7, 4, 6);
            this.placeBlock(45, 4, 5, 6);
            this.placeBlock(46, 4, 6, 6);
            this.placeBlock(47, 4, 7, 6);
            this.placeBlock(48, 10, 2, 7);
            this.placeBlock(49, 10, 5, 7);
        }

        // Only the 16 type 0 blocks count; the rest are type 4 walls and one sliding type 10.
        if (level == 8) {
            this.blockCount = 41;
            this.blocksRemaining = 16;
            this.placeBlock(0, 4, 0, 0);
            this.placeBlock(1, 4, 1, 0);
            this.placeBlock(2, 4, 2, 0);
            this.placeBlock(3, 4, 3, 0);
            this.placeBlock(4, 4, 4, 0);
            this.placeBlock(5, 4, 5, 0);
            this.placeBlock(6, 4, 6, 0);
            this.placeBlock(7, 4, 7, 0);
            this.placeBlock(8, 4, 0, 1);
            this.placeBlock(9, 0, 1, 1);
            this.placeBlock(10, 0, 2, 1);
            this.placeBlock(11, 0, 3, 1);
            this.placeBlock(12, 0, 4, 1);
            this.placeBlock(13, 0, 5, 1);
            this.placeBlock(14, 0, 6, 1);
            this.placeBlock(15, 4, 7, 1);
            this.placeBlock(16, 4, 0, 2);
            this.placeBlock(17, 0, 1, 2);
            this.placeBlock(18, 10, 3, 2);
            this.placeBlock(19, 0, 6, 2);
            this.placeBlock(20, 4, 7, 2);
            this.placeBlock(21, 4, 0, 3);
            this.placeBlock(22, 0, 1, 3);
            this.placeBlock(23, 0, 2, 3);
            this.placeBlock(24, 0, 5, 3);
            this.placeBlock(25, 0, 6, 3);
            this.placeBlock(26, 4, 7, 3);
            this.placeBlock(27, 4, 0, 4);
            this.placeBlock(28, 0, 1, 4);
            this.placeBlock(29, 0, 2, 4);
            this.placeBlock(30, 0, 5, 4);
            this.placeBlock(31, 0, 6, 4);
            this.placeBlock(32, 4, 7, 4);
            this.placeBlock(33, 4, 0, 5);
            this.placeBlock(34, 4, 7, 5);
            this.placeBlock(35, 4, 0, 6);
            this.placeBlock(36, 4, 1, 6);
            this.placeBlock(37, 4, 2, 6);
            this.placeBlock(38, 4, 5, 6);
            this.placeBlock(39, 4, 6, 6);
            this.placeBlock(40, 4, 7, 6);
        }

        // 41 = 57 minus 15 type 4 blocks and the sliding type 10.
        if (level == 9) {
            this.blockCount = 57;
            this.blocksRemaining = 41;
            this.placeBlock(0, 0, 0, 0);
            this.placeBlock(1, 0, 1, 0);
            this.placeBlock(2, 0, 2, 0);
            this.placeBlock(3, 0, 3, 0);
            this.placeBlock(4, 8, 4, 0);
            this.placeBlock(5, 7, 5, 0);
            this.placeBlock(6, 8, 6, 0);
            this.placeBlock(7, 0, 7, 0);
            this.placeBlock(8, 0, 0, 1);
            this.placeBlock(9, 0, 1, 1);
            this.placeBlock(10, 0, 2, 1);
            this.placeBlock(11, 8, 3, 1);
            this.placeBlock(12, 7, 4, 1);
            this.placeBlock(13, 8, 5, 1);
            this.placeBlock(14, 0, 6, 1);
            this.placeBlock(15, 0, 7, 1);
            this.placeBlock(16, 0, 0, 2);
            this.placeBlock(17, 0, 1, 2);
            this.placeBlock(18, 8, 2, 2);
            this.placeBlock(19, 7, 3, 2);
            this.placeBlock(20, 8, 4, 2);
            this.placeBlock(21, 0, 5, 2);
            this.placeBlock(22, 0, 6, 2);
            this.placeBlock(23, 0, 7, 2);
            this.placeBlock(24, 0, 0, 3);
            this.placeBlock(25, 8, 1, 3);
            this.placeBlock(26, 7, 2, 3);
            this.placeBlock(27, 8, 3, 3);
            this.placeBlock(28, 0, 4, 3);
            this.placeBlock(29, 0, 5, 3);
            this.placeBlock(30, 0, 6, 3);
            this.placeBlock(31, 0, 7, 3);
            this.placeBlock(32, 4, 0, 4);
            this.placeBlock(33, 4, 1, 4);
            this.placeBlock(34, 4, 2, 4);
            this.placeBlock(35, 4, 3, 4);
            this.placeBlock(36, 4, 4, 4);
            this.placeBlock(37, 4, 5, 4);
            this.placeBlock(38, 4, 6, 4);
            this.placeBlock(39, 4, 7, 4);
            this.placeBlock(40, 7, 0, 5);
            this.placeBlock(41, 7, 1, 5);
            this.placeBlock(42, 7, 2, 5);
            this.placeBlock(43, 7, 3, 5);
            this.placeBlock(44, 7, 4, 5);
            this.placeBlock(45, 7, 5, 5);
            this.placeBlock(46, 7, 6, 5);
            this.placeBlock(47, 7, 7, 5);
            this.placeBlock(48, 4, 0, 6);
            this.placeBlock(49, 4, 1, 6);
            this.placeBlock(50, 4, 2, 6);
            this.placeBlock(51, 7, 3, 6);
            this.placeBlock(52, 4, 4, 6);
            this.placeBlock(53, 4, 5, 6);
            this.placeBlock(54, 4, 6, 6);
            this.placeBlock(55, 4, 7, 6);
            this.placeBlock(56, 10, 3, 7);
        }

        // The type 11 blocks get a timestamp so their 7 s blink cycle starts now; all 32 blocks
        // count.
        if (level == 10) {
            this.blockCount = 32;
            this.blocksRemaining = 32;
            int index = 0;

            for (int row = 0; row < 4; row++) {
                for (int col = 0; col < 8; col += 2) {
                    this.placeBlock(index++, 0, col, row + 3);
                }
            }

            for (int row = 0; row < 4; row++) {
                for (int col = 1; col < 8; col += 2) {
                    this.placeBlock(index, 11, col, row + 3);
                    this.blocks[index].timestamp = System.currentTimeMillis();
                    index++;
                }
            }
        }

        // Every block is type 13, which turns into a random type on its first hit.
        if (level == 11) {
            this.blockCount = 24;
            this.blocksRemaining = 24;

            for (int row = 0; row < 4; row++) {
                for (int col = 0; col < 6; col++) {
                    this.placeBlock(col + row * 6, 13, col + 1, row + 3);
                }
            }
        }

        // 44 = 48 minus the 4 type 4 blocks in row 5.
        if (level == 15) {
            this.blockCount = 48;
            this.blocksRemaining = 44;
            int index = 0;

            for (int col = 0; col < 8; col++) {
                this.placeBlock(index++, 5, col, 0);
            }

            for (int col = 0; col < 8; col++) {
                this.placeBlock(index++, 13, col, 1);
            }

            for (int col = 0; col < 8; col++) {
                this.placeBlock(index, 11, col, 2);
                this.blocks[index].timestamp = System.currentTimeMillis();
                index++;
            }

            for (int col = 0; col < 8; col++) {
                this.placeBlock(index++, 8, col, 3);
            }

            for (int col = 0; col < 8; col++) {
                this.placeBlock(index, 11, col, 4);
                this.blocks[index].timestamp = System.currentTimeMillis();
                index++;
            }

            this.placeBlock(index++, 4, 0, 5);
            this.placeBlock(index++, 4, 1, 5);
            this.placeBlock(index++, 4, 6, 5);
            this.placeBlock(index++, 4, 7, 5);

            for (int col = 2; col < 6; col++) {
                this.placeBlock(index++, 13, col, 6);
            }
        }

        // 18 = 29 minus 3 type 10 and 8 type 4 blocks.
        if (level == 16) {
            this.blockCount = 29;
            this.blocksRemaining = 18;
            int index = 0;

            for (int row = 0; row < 2; row++) {
                for (int col = 1; col < 7; col++) {
                    this.placeBlock(index++, 0, col, row);
                }
            }

            this.placeBlock(index++, 10, 1, 3);
            this.placeBlock(index++, 10, 4, 3);
            this.placeBlock(index++, 10, 6, 3);
            this.placeBlock(index++, 11, 1, 4);
            this.placeBlock(index++, 11, 4, 4);
            this.placeBlock(index++, 11, 6, 4);
            this.placeBlock(index++, 7, 2, 5);
            this.placeBlock(index++, 7, 5, 5);

            for (int col = 0; col < 8; col++) {
                this.placeBlock(index++, 4, col, 6);
            }

            this.placeBlock(index, 7, 3, 7);
        }

        // 29 = 33 minus the 4 sliding type 10 blocks.
        if (level == 21) {
            this.blockCount = 33;
            this.blocksRemaining = 29;
            this.placeBlock(0, 11, 0, 0);
            this.placeBlock(1, 0, 1, 0);
            this.placeBlock(2, 0, 2, 0);
            this.placeBlock(3, 7, 3, 0);
            this.placeBlock(4, 7, 4, 0);
            this.placeBlock(5, 0, 5, 0);
            this.placeBlock(6, 0, 6, 0);
            this.placeBlock(7, 11, 7, 0);
            this.placeBlock(8, 11, 0, 1);
            this.placeBlock(9, 0, 1, 1);
            this.placeBlock(10, 0, 2, 1);
            this.placeBlock(11, 0, 3, 1);
            this.placeBlock(12, 0, 4, 1);
            this.placeBlock(13, 0, 5, 1);
            this.placeBlock(14, 0, 6, 1);
            this.placeBlock(15, 11, 7, 1);
            this.placeBlock(16, 11, 0, 2);
            this.placeBlock(17, 0, 1, 2);
            this.placeBlock(18, 0, 2, 2);
            this.placeBlock(19, 0, 3, 2);
            this.placeBlock(20, 0, 4, 2);
            this.placeBlock(21, 0, 5, 2);
            this.placeBlock(22, 0, 6, 2);
            this.placeBlock(23, 11, 7, 2);
            this.placeBlock(24, 0, 0, 4);
            this.placeBlock(25, 0, 1, 4);
            this.placeBlock(26, 11, 2, 4);
            this.placeBlock(27, 10, 4, 4);
            this.placeBlock(28, 11, 6, 4);
            this.placeBlock(29, 0, 7, 4);
            this.placeBlock(30, 10, 1, 5);
            this.placeBlock(31, 10, 3, 5);
            this.placeBlock(32, 10, 6, 5);
        }

        // index is advanced past the two explicit placements so the loops start at slot 2; 28 = 34
        // minus 4 type 4 and 2 type 10 blocks.
        if (level == 22) {
            this.blockCount = 34;
            this.blocksRemaining = 28;
            int index = 0;
            index++;
            this.placeBlock(0, 7, 0, 0);
            index++;
            this.placeBlock(1, 7, 7, 0);

            for (int col = 0; col < 8; col++) {
                this.placeBlock(index++, 0, col, 1);
            }

            this.placeBlock(index++, 10, 1, 2);
            this.placeBlock(index++, 0, 3, 2);
            this.placeBlock(index++, 0, 4, 2);
            this.placeBlock(index++, 10, 6, 2);

            for (int col = 1; col < 8; col += 2) {
                this.placeBlock(index++, 4, col, 3);
            }

            for (int col = 0; col < 8; col++) {
                this.placeBlock(index++, 11, col, 4);
            }

            for (int col = 0; col < 8; col++) {
                this.placeBlock(index++, 14, col, 5);
            }
        }

        // 28 = 42 minus 10 type 4 and 4 type 10 blocks.
        if (level == 23) {
            this.blockCount = 42;
            this.blocksRemaining = 28;
            int index = 0;
            index++;
            this.placeBlock(0, 7, 3, 0);
            index++;
            this.placeBlock(1, 7, 4, 0);

            for (int col = 0; col < 3; col++) {
                this.placeBlock(index++, 4, col, 0);
            }

            for (int col = 5; col < 8; col++) {
                this.placeBlock(index++, 4, col, 0);
            }

            this.placeBlock(index++, 4, 0, 1);
            this.placeBlock(index++, 4, 7, 1);

            for (int col = 1; col < 7; col++) {
                this.placeBlock(index++, 0, col, 1);
            }

            for (int col = 0; col < 8; col++) {
                this.placeBlock(index++, 0, col, 2);
            }

            for (int col = 2; col < 6; col++) {
                this.placeBlock(index++, 14, col, 3);
            }

            this.placeBlock(index++, 4, 0, 4);
            this.placeBlock(index++, 10, 2, 4);
            this.placeBlock(index++, 10, 5, 4);
            this.placeBlock(index++, 4, 7, 4);
            this.placeBlock(index++, 14, 3, 5);
            this.placeBlock(index++, 14, 4, 5);

            for (int col = 0; col < 3; col++) {
                this.placeBlock(index++, 11, col, 5);
            }

            for (int col = 5; col < 8; col++) {
                this.placeBlock(index++, 11, col, 5);
            }

            this.placeBlock(index++, 10, 2, 6);
            this.placeBlock(index, 10, 5, 6);
        }

        // 33 blocks, but only 12 count: 6 type 0, 3 type 14, 1 type 11 and 2 type 7.
        if (level == 24) {
            this.blockCount = 33;
            this.blocksRemaining = 12;
            int index = 0;

            for (int col = 0; col < 8; col += 2) {
                this.placeBlock(index++, 4, col, 0);
            }

            this.placeBlock(index++, 4, 7, 0);

            for (int col = 1; col < 6; col += 2) {
                this.placeBlock(index++, 14, col, 0);
            }

            this.placeBlock(index++, 10, 1, 1);
            this.placeBlock(index++, 11, 3, 1);
            this.placeBlock(index++, 10, 5, 1);
            this.placeBlock(index++, 4, 7, 1);
            this.placeBlock(index++, 4, 7, 2);
            this.placeBlock(index++, 4, 1, 2);
            this.placeBlock(index++, 4, 7, 3);
            this.placeBlock(index++, 4, 2, 3);
            this.placeBlock(index++, 4, 3, 3);
            this.placeBlock(index++, 7, 1, 3);
            this.placeBlock(index++, 4, 7, 4);
            this.placeBlock(index++, 4, 2, 4);
            this.placeBlock(index++, 7, 3, 4);
            this.placeBlock(index++, 4, 6, 4);
            this.placeBlock(index++, 4, 7, 5);
            this.placeBlock(index++, 4, 6, 5);
            this.placeBlock(index++, 4, 5, 5);
            this.placeBlock(index++, 4, 7, 6);

            for (int col = 1; col < 4; col++) {
                this.placeBlock(index++, 0, col, 7);
            }

            for (int col = 4; col < 7; col++) {
                this.placeBlock(index++, 0, col, 7);
            }

            this.placeBlock(index, 4, 7, 7);
        }

        // 52 = 54 minus the two type 10 blocks at the ends of row 6.
        if (level == 12) {
            int index = 0;
            this.blockCount = 54;
            this.blocksRemaining = 52;

            for (int col = 0; col < 8; col++) {
                this.placeBlock(index++, 11, col, 0);
            }

            for (int col = 0; col < 8; col++) {
                this.placeBlock(index++, 0, col, 1);
            }

            this.placeBlock(index++, 0, 0, 2);
            this.placeBlock(index++, 0, 1, 2);
            this.placeBlock(index++, 11, 2, 2);
            this.placeBlock(index++, 0, 3, 2);
            this.placeBlock(index++, 0, 4, 2);
            this.placeBlock(index++, 11, 5, 2);
            this.placeBlock(index++, 0, 6, 2);
            this.placeBlock(index++, 0, 7, 2);
            this.placeBlock(index++, 0, 0, 3);
            this.placeBlock(index++, 11, 1, 3);
            this.placeBlock(index++, 0, 2, 3);
            this.placeBlock(index++, 0, 3, 3);
            this.placeBlock(index++, 0, 4, 3);
            this.placeBlock(index++, 0, 5, 3);
            this.placeBlock(index++, 11, 6, 3);
            this.placeBlock(index++, 0, 7, 3);
            this.placeBlock(index++, 0, 0, 4);
            this.placeBlock(index++, 11, 1, 4);
            this.placeBlock(index++, 11, 2, 4);
            this.placeBlock(index++, 0, 3, 4);
            this.placeBlock(index++, 0, 4, 4);
            this.placeBlock(index++, 11, 5, 4);
            this.placeBlock(index++, 11, 6, 4);
            this.placeBlock(index++, 0, 7, 4);
            this.placeBlock(index++, 0, 0, 5);
            this.placeBlock(index++, 11, 1, 5);
            this.placeBlock(index++, 11, 2, 5);
            this.placeBlock(index++, 0, 3, 5);
            this.placeBlock(index++, 0, 4, 5);
            this.placeBlock(index++, 11, 5, 5);
            this.placeBlock(index++, 11, 6, 5);
            this.placeBlock(index++, 0, 7, 5);
            this.placeBlock(index++, 10, 0, 6);
            this.placeBlock(index++, 14, 2, 6);
            this.placeBlock(index++, 14, 3, 6);
            this.placeBlock(index++, 14, 4, 6);
            this.placeBlock(index++, 14, 5, 6);
            this.placeBlock(index, 10, 7, 6);
        }

        // Alternating type 11 and type 7 blocks, all 40 of them counted.
        if (level == 13) {
            this.blockCount = 40;
            this.blocksRemaining = 40;
            this.placeBlock(0, 11, 1, 0);
            this.placeBlock(1, 11, 3, 0);
            this.placeBlock(2, 11, 5, 0);
            this.placeBlock(3, 11, 7, 0);
            this.placeBlock(4, 11, 0, 1);
            this.placeBlock(5, 7, 1, 1);
            this.placeBlock(6, 11, 2, 1);
            this.placeBlock(7, 7, 3, 1);
            this.placeBlock(8, 11, 4, 1);
            this.placeBlock(9, 7, 5, 1);
            this.placeBlock(10, 11, 6, 1);
            this.placeBlock(11, 7, 7, 1);
            this.placeBlock(12, 11, 1, 2);
            this.placeBlock(13, 11, 3, 2);
            this.placeBlock(14, 11, 5, 2);
            this.placeBlock(15, 11, 7, 2);
            this.placeBlock(16, 11, 0, 3);
            this.placeBlock(17, 7, 1, 3);
            this.placeBlock(18, 11, 2, 3);
            this.placeBlock(19, 7, 3, 3);
            this.placeBlock(20, 11, 4, 3);
            this.placeBlock(21, 7, 5, 3);
            this.placeBlock(22, 11, 6, 3);
            this.placeBlock(23, 7, 7, 3);
            this.placeBlock(24, 11, 1, 4);
            this.placeBlock(25, 11, 3, 4);
            this.placeBlock(26, 11, 5, 4);
            this.placeBlock(27, 11, 7, 4);
            this.placeBlock(28, 11, 0, 5);
            this.placeBlock(29, 7, 1, 5);
            this.placeBlock(30, 11, 2, 5);
            this.placeBlock(31, 7, 3, 5);
            this.placeBlock(32, 11, 4, 5);
            this.placeBlock(33, 7, 5, 5);
            this.placeBlock(34, 11, 6, 5);
            this.placeBlock(35, 7, 7, 5);
            this.placeBlock(36, 11, 1, 6);
            this.placeBlock(37, 11, 3, 6);
            this.placeBlock(38, 11, 5, 6);
            this.placeBlock(39, 11, 7, 6);
        }

        // The index++ before each of the 40 explicit placements leaves index at 40 for the row of
        // blinking type 16 blocks; 30 = 48 minus 10 type 4 and 8 type 16 blocks.
        if (level == 14) {
            int index = 0;
            this.blockCount = 48;
            this.blocksRemaining = 30;
            index++;
            this.placeBlock(0, 4, 0, 0);
            index++;
            this.placeBlock(1, 0, 1, 0);
            index++;
            this.placeBlock(2, 0, 2, 0);
            index++;
            this.placeBlock(3, 0, 3, 0);
            index++;
            this.placeBlock(4, 0, 4, 0);
            index++;
            this.placeBlock(5, 0, 5, 0);
            index++;
            this.placeBlock(6, 0, 6, 0);
            index++;
            this.placeBlock(7, 4, 7, 0);
            index++;
            this.placeBlock(8, 4, 0, 1);
            index++;
            this.placeBlock(9, 0, 1, 1);
            index++;
            this.placeBlock(10, 11, 2, 1);
            index++;
            this.placeBlock(11, 11, 3, 1);
            index++;
            this.placeBlock(12, 11, 4, 1);
            index++;
            this.placeBlock(13, 11, 5, 1);
            index++;
            this.placeBlock(14, 0, 6, 1);
            index++;
            this.placeBlock(15, 4, 7, 1);
            index++;
            this.placeBlock(16, 4, 0, 2);
            index++;
            this.placeBlock(17, 0, 1, 2);
            index++;
            this.placeBlock(18, 11, 2, 2);
            index++;
            this.placeBlock(19, 11, 3, 2);
            index++;
            this.placeBlock(20, 11, 4, 2);
            index++;
            this.placeBlock(21, 11, 5, 2);
            index++;
            this.placeBlock(22, 0, 6, 2);
            index++;
            this.placeBlock(23, 4, 7, 2);
            index++;
            this.placeBlock(24, 4, 0, 3);
            index++;
            this.placeBlock(25, 0, 1, 3);
            index++;
            this.placeBlock(26, 0, 2, 3);
            index++;
            this.placeBlock(27, 11, 3, 3);
            index++;
            this.placeBlock(28, 11, 4, 3);
            index++;
            this.placeBlock(29, 0, 5, 3);
            index++;
            this.placeBlock(30, 0, 6, 3);
            index++;
            this.placeBlock(31, 4, 7, 3);
            index++;
            this.placeBlock(32, 4, 0, 4);
            index++;
            this.placeBlock(33, 0, 1, 4);
            index++;
            this.placeBlock(34, 0, 2, 4);
            index++;
            this.placeBlock(35, 11, 3, 4);
            index++;
            this.placeBlock(36, 11, 4, 4);
            index++;
            this.placeBlock(37, 0, 5, 4);
            index++;
            this.placeBlock(38, 0, 6, 4);
            index++;
            this.placeBlock(39, 4, 7, 4);

            for (int col = 0; col < 8; col++) {
                this.placeBlock(index, 16, col, 5);
                this.blocks[index].timestamp = System.currentTimeMillis();
                index++;
            }
        }

        // 24 = 64 minus the 40 type 16 blocks framing the layout.
        if (level == 17) {
            this.blockCount = 64;
            this.blocksRemaining = 24;
            this.placeBlock(0, 16, 0, 0);
            this.placeBlock(1, 16, 1, 0);
            this.placeBlock(2, 16, 2, 0);
            this.placeBlock(3, 16, 3, 0);
            this.placeBlock(4, 16, 4, 0);
            this.placeBlock(5, 16, 5, 0);
            this.placeBlock(6, 16, 6, 0);
            this.placeBlock(7, 16, 7, 0);
            this.placeBlock(8, 16, 0, 1);
            this.placeBlock(9, 7, 1, 1);
            this.placeBlock(10, 0, 2, 1);
            this.placeBlock(11, 7, 3, 1);
            this.placeBlock(12, 0, 4, 1);
            this.placeBlock(13, 7, 5, 1);
            this.placeBlock(14, 0, 6, 1);
            this.placeBlock(15, 16, 7, 1);
            this.placeBlock(16, 16, 0, 2);
            this.placeBlock(17, 7, 1, 2);
            this.placeBlock(18, 16, 2, 2);
            this.placeBlock(19, 16, 3, 2);
            this.placeBlock(20, 16, 4, 2);
            this.placeBlock(21, 16, 5, 2);
            this.placeBlock(22, 7, 6, 2);
            this.placeBlock(23, 16, 7, 2);
            this.placeBlock(24, 16, 0, 3);
            this.placeBlock(25, 0, 1, 3);
            this.placeBlock(26, 16, 2, 3);
            this.placeBlock(27, 0, 3, 3);
            this.placeBlock(28, 0, 4, 3);
            this.placeBlock(29, 16, 5, 3);
            this.placeBlock(30, 0, 6, 3);
            this.placeBlock(31, 16, 7, 3);
            this.placeBlock(32, 16, 0, 4);
            this.placeBlock(33, 7, 1, 4);
            this.placeBlock(34, 16, 2, 4);
            this.placeBlock(35, 0, 3, 4);
            this.placeBlock(36, 0, 4, 4);
            this.placeBlock(37, 16, 5, 4);
            this.placeBlock(38, 7, 6, 4);
            this.placeBlock(39, 16, 7, 4);
            this.placeBlock(40, 16, 0, 5);
            this.placeBlock(41, 0, 1, 5);
            this.placeBlock(42, 16, 2, 5);
            this.placeBlock(43, 16, 3, 5);
            this.placeBlock(44, 16, 4, 5);
            this.placeBlock(45, 16, 5, 5);
            this.placeBlock(46, 0, 6, 5);
            this.placeBlock(47, 16, 7, 5);
            this.placeBlock(48, 16, 0, 6);
            this.placeBlock(49, 7, 1, 6);
            this.placeBlock(50, 0, 2, 6);
            this.placeBlock(51, 7, 3, 6);
            this.placeBlock(52, 0, 4, 6);
            this.placeBlock(53, 7, 5, 6);
            this.placeBlock(54, 0, 6, 6);
            this.placeBlock(55, 16, 7, 6);
            this.placeBlock(56, 16, 0, 7);
            this.placeBlock(57, 16, 1, 7);
            this.placeBlock(58, 16, 2, 7);
            this.placeBlock(59, 16, 3, 7);
            this.placeBlock(60, 16, 4, 7);
            this.placeBlock(61, 16, 5, 7);
            this.placeBlock(62, 16, 6, 7);
            this.placeBlock(63, 16, 7, 7);
        }

        // 14 = 40 minus 10 type 16, 12 type 4 and 4 type 10 blocks.
        if (level == 18) {
            this.blockCount = 40;
            this.blocksRemaining = 14;
            this.placeBlock(0, 16, 0, 0);
            this.placeBlock(1, 4, 1, 0);
            this.placeBlock(2, 4, 2, 0);
            this.placeBlock(3, 4, 3, 0);
            this.placeBlock(4, 4, 4, 0);
            this.placeBlock(5, 4, 5, 0);
            this.placeBlock(6, 4, 6, 0);
            this.placeBlock(7, 16, 7, 0);
            this.placeBlock(8, 16, 0, 1);
            this.placeBlock(9, 10, 1, 1);
            this.placeBlock(10, 14, 3, 1);
            this.placeBlock(11, 14, 4, 1);
            this.placeBlock(12, 10, 6, 1);
            this.placeBlock(13, 16, 7, 1);
            this.placeBlock(14, 4, 0, 2);
            this.placeBlock(15, 10, 2, 2);
            this.placeBlock(16, 10, 5, 2);
            this.placeBlock(17, 4, 7, 2);
            this.placeBlock(18, 16, 0, 3);
            this.placeBlock(19, 13, 1, 3);
            this.placeBlock(20, 5, 2, 3);
            this.placeBlock(21, 13, 3, 3);
            this.placeBlock(22, 5, 4, 3);
            this.placeBlock(23, 13, 5, 3);
            this.placeBlock(24, 5, 6, 3);
            this.placeBlock(25, 16, 7, 3);
            this.placeBlock(26, 16, 0, 4);
            this.placeBlock(27, 4, 1, 4);
            this.placeBlock(28, 7, 2, 4);
            this.placeBlock(29, 4, 3, 4);
            this.placeBlock(30, 4, 4, 4);
            this.placeBlock(31, 7, 5, 4);
            this.placeBlock(32, 4, 6, 4);
            this.placeBlock(33, 16, 7, 4);
            this.placeBlock(34, 16, 0, 5);
            this.placeBlock(35, 8, 1, 5);
            this.placeBlock(36, 8, 3, 5);
            this.placeBlock(37, 8, 4, 5);
            this.placeBlock(38, 8, 6, 5);
            this.placeBlock(39, 16, 7, 5);
        }

        // 24 = 32 minus the 8 type 16 blocks.
        if (level == 19) {
            this.blockCount = 32;
            this.blocksRemaining = 24;
            this.placeBlock(0, 0, 0, 0);
            this.placeBlock(1, 14, 1, 0);
            this.placeBlock(2, 0, 2, 0);
            this.placeBlock(3, 14, 3, 0);
            this.placeBlock(4, 0, 4, 0);
            this.placeBlock(5, 14, 5, 0);
            this.placeBlock(6, 0, 6, 0);
            this.placeBlock(7, 14, 7, 0);
            this.placeBlock(8, 14, 0, 1);
            this.placeBlock(9, 0, 1, 1);
            this.placeBlock(10, 14, 2, 1);
            this.placeBlock(11, 0, 3, 1);
            this.placeBlock(12, 14, 4, 1);
            this.placeBlock(13, 0, 5, 1);
            this.placeBlock(14, 14, 6, 1);
            this.placeBlock(15, 0, 7, 1);
            this.placeBlock(16, 16, 0, 4);
            this.placeBlock(17, 16, 2, 4);
            this.placeBlock(18, 16, 4, 4);
            this.placeBlock(19, 16, 6, 4);
            this.placeBlock(20, 11, 0, 3);
            this.placeBlock(21, 11, 2, 3);
            this.placeBlock(22, 11, 4, 3);
            this.placeBlock(23, 11, 6, 3);
            this.placeBlock(24, 11, 0, 5);
            this.placeBlock(25, 11, 2, 5);
            this.placeBlock(26, 11, 4, 5);
            this.placeBlock(27, 11, 6, 5);
            this.placeBlock(28, 16, 0, 6);
            this.placeBlock(29, 16, 2, 6);
            this.placeBlock(30, 16, 4, 6);
            this.placeBlock(31, 16, 6, 6);
        }

        // 17 = 30 minus the 13 type 4 blocks.
        if (level == 20) {
            this.blockCount = 30;
            this.blocksRemaining = 17;
            this.placeBlock(0, 4, 3, 1);
            this.placeBlock(1, 4, 4, 1);
            this.placeBlock(2, 4, 5, 1);
            this.placeBlock(3, 4, 6, 1);
            this.placeBlock(4, 4, 7, 1);
            this.placeBlock(5, 4, 3, 2);
            this.placeBlock(6, 7, 4, 2);
            this.placeBlock(7, 7, 5, 2);
            this.placeBlock(8, 7, 6, 2);
            this.placeBlock(9, 7, 7, 2);
            this.placeBlock(10, 8, 1, 3);
            this.placeBlock(11, 4, 3, 3);
            this.placeBlock(12, 0, 4, 3);
            this.placeBlock(13, 0, 5, 3);
            this.placeBlock(14, 0, 6, 3);
            this.placeBlock(15, 0, 7, 3);
            this.placeBlock(16, 13, 1, 4);
            this.placeBlock(17, 4, 3, 4);
            this.placeBlock(18, 5, 4, 4);
            this.placeBlock(19, 5, 5, 4);
            this.placeBlock(20, 5, 6, 4);
            this.placeBlock(21, 5, 7, 4);
            this.placeBlock(22, 14, 0, 5);
            this.placeBlock(23, 0, 1, 5);
            this.placeBlock(24, 14, 2, 5);
            this.placeBlock(25, 4, 3, 5);
            this.placeBlock(26, 4, 0, 6);
            this.placeBlock(27, 4, 1, 6);
            this.placeBlock(28, 4, 2, 6);
            this.placeBlock(29, 4, 3, 6);
        }
    }

    /**
     * Reads the level reached as decimal text from record 1 of the "level" store, creating the
     * store when absent. highestLevel is zeroed first, so an empty store or any failure, such as
     * unreadable text, leaves 0. The 5-byte buffer grows when the record is longer.
     */
    public static void loadHighestLevel() {
        highestLevel = 0;

        try {
            RecordStore store;
            if ((store = RecordStore.openRecordStore("level", true)).getNumRecords() == 0) {
                highestLevel = 0;
            } else {
                byte[] data = new byte[5];
                if (store.getRecordSize(1) > data.length) {
                    data = new byte[store.getRecordSize(1)];
                }

                int length = store.getRecord(1, data, 0);
                highestLevel = Integer.parseInt(new String(data, 0, length));
            }

            store.closeRecordStore();
        } catch (Exception e) {
            System.out.println("Erroror herererer " + e);
        }
    }

    /**
     * Writes highestLevel as decimal text. A next record ID above 1 means record 1 was added
     * before, so it is overwritten; otherwise it is added as the first record. Level 12 is stored
     * as the two bytes of "12".
     */
    private static void saveHighestLevel() {
        try {
            RecordStore store = RecordStore.openRecordStore("level", true);
            byte[] bytes = ("" + highestLevel).getBytes();
            if (store.getNextRecordID() > 1) {
                store.setRecord(1, bytes, 0, bytes.length);
            } else {
                store.addRecord(bytes, 0, bytes.length);
            }

            store.closeRecordStore();
        } catch (Exception e) {
            System.out.println("" + e);
        }
    }

    // places a block on an 8-column grid centred on the screen
    private void placeBlock(int index, int type, int col, int row) {
        int width = this.blockStepX;
        int height = this.blockStepY;
        // Blocks sit on an 8-column grid centred horizontally, with a 2-pixel gap between cells.
        // Row 3 lands on the vertical middle of a 4-row band. At 240x400 the cell is 25x20, so the
        // pitch is 27x22. That gives x = 120 - 108 + col*27 = 12 + 27*col and y = 200 - 44 +
        // 22*row - 66 = 90 + 22*row.
        this.blocks[index] = new BallState(type, width, height, screenWidth / 2 - (width + 2 << 3) / 2 + col * (width + 2), screenHeight / 2 - (height + 2 << 2) / 2 + (height + 2) * row - (height + 2) * 3);
    }

    /**
     * Tests one ball against the blocks after a substep. A plain ball bounces off the blocks it
     * overlaps within a 2-pixel margin until one takes a hit, and only one block is hit per call.
     * Powered balls never bounce and break every block type they touch except hidden blinking
     * ones.
     */
    private void collideBall(int ballIndex) {
        int hit = 0;

        for (int k = 0; k < this.blockCount; k++) {
            int fromLeft = 0;
            int fromRight = 0;
            int fromTop = 0;
            int fromBottom = 0;
            // Type 11 and 16 blocks in counter 1 are skipped entirely, and once one block has been
            // hit no later block is even tested.
            if (hit == 0 && (this.blocks[k].type != 16 || this.blocks[k].counter != 1) && (this.blocks[k].type != 11 || this.blocks[k].counter != 1)
                    && this.balls[ballIndex].x + this.balls[ballIndex].width + 2 > this.blocks[k].x && this.balls[ballIndex].x - 2 < this.blocks[k].x + this.blocks[k].width
                    && this.balls[ballIndex].y + this.balls[ballIndex].height + 2 > this.blocks[k].y && this.balls[ballIndex].y - 2 < this.blocks[k].y + this.blocks[k].depth) {
                if (this.balls[ballIndex].powered == 0) {
                    int oldDirX = this.balls[ballIndex].dirX;
                    int oldDirY = this.balls[ballIndex].dirY;
                    // Each side flag means the ball's edge, 2 pixels in, lies beyond that block
                    // side, so the ball came from there: from the top it turns up, from below
                    // down, from the left leftward and from the right rightward.
                    if (this.balls[ballIndex].y + this.balls[ballIndex].height - 2 < this.blocks[k].y) {
                        this.balls[ballIndex].dirY = 1;
                        fromTop = 1;
                    }

                    if (this.balls[ballIndex].y + 2 > this.blocks[k].y + this.blocks[k].depth) {
                        this.balls[ballIndex].dirY = 0;
                        fromBottom = 1;
                    }

                    if (this.balls[ballIndex].x + this.balls[ballIndex].width - 2 < this.blocks[k].x) {
                        this.balls[ballIndex].dirX = 1;
                        fromLeft = 1;
                    }

                    if (this.balls[ballIndex].x + 2 > this.blocks[k].x + this.blocks[k].width) {
                        this.balls[ballIndex].dirX = 0;
                        fromRight = 1;
                    }

                    // corner hits: keep only the bounce along the axis with the deeper overlap
                    if (fromTop == 1 && fromLeft == 1) {
                        // Example: the ball's bottom minus 2 is 3 pixels above the block top, and
                        // its right side minus 2 is 1 pixel left of the block: 3 > 1, so dirX is
                        // restored and only the vertical bounce stays. Equal gaps keep both
                        // bounces.
                        if (this.blocks[k].y - (this.balls[ballIndex].y + this.balls[ballIndex].height - 2) > this.blocks[k].x - (this.balls[ballIndex].x + this.balls[ballIndex].width - 2)) {
                            this.balls[ballIndex].dirX = oldDirX;
                        }

                        if (this.blocks[k].y - (this.balls[ballIndex].y + this.balls[ballIndex].height - 2) < this.blocks[k].x - (this.balls[ballIndex].x + this.balls[ballIndex].width - 2)) {
                            this.balls[ballIndex].dirY = oldDirY;
                        }
                    }

                    if (fromTop == 1 && fromRight == 1) {
                        if (this.blocks[k].y - (this.balls[ballIndex].y + this.balls[ballIndex].height - 2) > this.balls[ballIndex].x + 2 - (this.blocks[k].x + this.blocks[k].width)) {
                            this.balls[ballIndex].dirX = oldDirX;
                        }

                        if (this.blocks[k].y - (this.balls[ballIndex].y + this.balls[ballIndex].height - 2) < this.balls[ballIndex].x + 2 - (this.blocks[k].x + this.blocks[k].width)) {
                            this.balls[ballIndex].dirY = oldDirY;
                        }
                    }

                    if (fromBottom == 1 && fromLeft == 1) {
                        if (this.balls[ballIndex].y + 2 - (this.blocks[k].y + this.blocks[k].depth) > this.blocks[k].x - (this.balls[ballIndex].x + this.balls[ballIndex].width - 2)) {
                            this.balls[ballIndex].dirX = oldDirX;
                        }

                        if (this.balls[ballIndex].y + 2 - (this.blocks[k].y + this.blocks[k].depth) < this.blocks[k].x - (this.balls[ballIndex].x + this.balls[ballIndex].width - 2)) {
                            this.balls[ballIndex].dirY = oldDirY;
                        }
                    }

                    if (fromBottom == 1 && fromRight == 1) {
                        if (this.balls[ballIndex].y + 2 - (this.blocks[k].y + this.blocks[k].depth) > this.balls[ballIndex].x + 2 - (this.blocks[k].x + this.blocks[k].width)) {
                            this.balls[ballIndex].dirX = oldDirX;
                        }

                        if (this.balls[ballIndex].y + 2 - (this.blocks[k].y + this.blocks[k].depth) < this.balls[ballIndex].x + 2 - (this.blocks[k].x + this.blocks[k].width)) {
                            this.balls[ballIndex].dirY = oldDirY;
                        }
                    }
                }

                // A plain ball still cooling down from block k cannot hit k again. hitBlock stores
                // lastBlock for blocks that stay on the field, which stops a two-hit block from
                // taking both hits in consecutive substeps.
                if (this.balls[ballIndex].hitCooldown <= 0 || this.balls[ballIndex].lastBlock != k || this.balls[ballIndex].powered != 0) {
                    // Ordinary blocks, meaning any type except 4, 5, 7, 10 and 16, take a hit on
                    // contact.
                    if (hit == 0 && this.blocks[k].type != 16 && this.blocks[k].type != 4 && this.blocks[k].type != 5 && this.blocks[k].type != 7 && this.blocks[k].type != 10) {
                        hit = 1;
                        this.hitBlock(k, ballIndex);
                    }

                    // Type 5 takes a hit only from below, unless the ball is powered.
                    if (hit == 0 && this.blocks[k].type == 5 && (this.balls[ballIndex].y + 2 > this.blocks[k].y + this.blocks[k].depth || this.balls[ballIndex].powered != 0)) {
                        this.hitBlock(k, ballIndex);
                        hit = 1;
                    }

                    // Type 7 explodes on contact and sets off its neighbours; its position is
                    // saved first because hitBlock shifts the array.
                    if (hit == 0 && this.blocks[k].type == 7) {
                        this.debrisCount++;
                        this.debris[this.debrisCount - 1] = new Cell(this.blocks[k].x, this.blocks[k].y);
                        int blockX = this.blocks[k].x;
                        int blockY = this.blocks[k].y;
                        this.hitBlock(k, ballIndex);
                        this.breakChain(blockX, blockY);
                        hit = 1;
                    }

                    // Types 4 and 10, and type 16 in counter 0, yield only to a powered ball.
                    if (hit == 0 && (this.blocks[k].type == 4 || this.blocks[k].type == 10 || this.blocks[k].type == 16 && this.blocks[k].counter == 0) && this.balls[ballIndex].powered != 0) {
                        this.hitBlock(k, ballIndex);
                        hit = 1;
                    }
                }

                // Any contact starts a 5-substep cooldown for a plain ball, even when no hit was
                // applied.
                if (this.balls[ballIndex].powered == 0) {
                    this.balls[ballIndex].hitCooldown = 5;
                }
            }
        }
    }

    // destroys the blocks next to an exploding block, following further explosive blocks
    private void breakChain(int x, int y) {
        // Up to 30 explosive blocks can wait in the pending stacks; each pop restarts the
        // neighbour search from that block's position.
        int[] pendingX = new int[30];
        int[] pendingY = new int[30];
        int pending = 0;

        do {
            int found = 1;

            // Each pass hits the first neighbour it finds and rescans from the start, since
            // hitBlock shifts the array. A neighbour shares the row within blockStepX + 5, or the
            // column within blockStepY + 5; with a 27x22 pitch only the four adjacent cells
            // qualify, not diagonals. Two-hit and type 13 neighbours are found again until
            // removed.
            while (found == 1) {
                found = 0;

                for (int k = 0; k < this.blockCount; k++) {
                    if (found == 0 && (this.blocks[k].type != 16 || this.blocks[k].counter == 0) && (this.blocks[k].type != 11 || this.blocks[k].counter == 0)
                            && this.blocks[k].x > x - this.blockStepX - 5 && this.blocks[k].x < x + this.blockStepX + 5 && this.blocks[k].y == y) {
                        this.debrisCount++;
                        this.debris[this.debrisCount - 1] = new Cell(this.blocks[k].x, this.blocks[k].y);
                        if (this.blocks[k].type == 7) {
                            pendingX[pending] = this.blocks[k].x;
                            pendingY[pending] = this.blocks[k].y;
                            pending++;
                        }

                        this.hitBlock(k, 100);
                        found = 1;
                    }

                    if (found == 0 && (this.blocks[k].type != 16 || this.blocks[k].counter == 0) && (this.blocks[k].type != 11 || this.blocks[k].counter == 0)
                            && this.blocks[k].y > y - this.blockStepY - 5 && this.blocks[k].y < y + this.blockStepY + 5 && this.blocks[k].x == x) {
                        this.debrisCount++;
                        this.debris[this.debrisCount - 1] = new Cell(this.blocks[k].x, this.blocks[k].y);
                        if (this.blocks[k].type == 7) {
                            pendingX[pending] = this.blocks[k].x;
                            pendingY[pending] = this.blocks[k].y;
                            pending++;
                        }

                        this.hitBlock(k, 100);
                        found = 1;
                    }
                }
            }

            // Pops the latest pending explosive; pending reaches -1 when the stack is empty, which
            // ends the loop.
            if (--pending >= 0) {
                x = pendingX[pending];
                y = pendingY[pending];
            }
        } while (pending >= 0);
    }

    /**
     * Shifts later balls down and frees the last slot. When the last ball goes and the images are
     * loaded, a life is lost and the paddle returns to medium, unarmed and without magnet.
     * lostBall is cleared in every case.
     */
    private void removeBall(int index) {
        for (; index < this.ballCount - 1; index++) {
            this.balls[index] = this.balls[index + 1];
        }

        this.balls[this.ballCount - 1] = null;
        this.ballCount--;
        if (this.imagesLoaded && this.ballCount <= 0) {
            this.lives--;
            this.paddleWidth = this.mediumPaddleWidth;
            this.leftBound = this.wideLeftBound;
            this.rightBound = this.wideRightBound;
            this.paddleSize = 1;
            this.magnetOn = false;
            this.armed = false;
        }

        this.lostBall = -1;
    }

    /**
     * Ordered removal: later timers shift down and the freed last slot is set to null.
     */
    private void removeDrop(int index) {
        for (; index < this.dropCount - 1; index++) {
            this.drops[index] = this.drops[index + 1];
        }

        this.drops[this.dropCount - 1] = null;
        this.dropCount--;
    }

    /**
     * Ordered removal, used while the bullet loop is running, so the bullet shifted into this slot
     * waits for the next pass.
     */
    private void removeBullet(int index) {
        for (; index < this.bulletCount - 1; index++) {
            this.bullets[index] = this.bullets[index + 1];
        }

        this.bullets[this.bulletCount - 1] = null;
        this.bulletCount--;
    }

    // the caller decrements debrisCount
    private void removeDebris(int index) {
        for (; index < this.debrisCount - 1; index++) {
            this.debris[index] = this.debris[index + 1];
        }

        this.debris[this.debrisCount - 1] = null;
    }

    /**
     * Ordered removal of a pickup, keeping the rest in their falling order.
     */
    private void removePickup(int index) {
        for (; index < this.pickupCount - 1; index++) {
            this.pickups[index] = this.pickups[index + 1];
        }

        this.pickups[this.pickupCount - 1] = null;
        this.pickupCount--;
    }

    // ballIndex 100 means the block was not hit by a ball
    private void hitBlock(int blockIndex, int ballIndex) {
        // Every call scores 10, whether the block is removed, damaged or changed.
        int removed = 0;
        this.score += 10;
        if (ballIndex != 100) {
            this.balls[ballIndex].lastBlock = 100;
        }

        // Single-hit path for every type except 5, 8 and 13: the block is removed and may drop a
        // pickup. Types 4, 10 and 16 leave blocksRemaining as it is, and type 14 starts a 24 s
        // regrowth timer at its spot.
        if (this.blocks[blockIndex].type != 5 && this.blocks[blockIndex].type != 8 && this.blocks[blockIndex].type != 13) {
            if (this.blocks[blockIndex].type != 4 && this.blocks[blockIndex].type != 10 && this.blocks[blockIndex].type != 16) {
                this.blocksRemaining--;
            }

            if (this.blocks[blockIndex].type == 14) {
                this.drops[this.dropCount] = new Drop(this.blocks[blockIndex].x, this.blocks[blockIndex].y, System.currentTimeMillis());
                this.dropCount++;
            }

            // Each removal consumes one chance value, so about one removal in ten drops a pickup,
            // of the type read next from pickupTypes.
            if (this.nextPickupChance() == 5) {
                int type = this.nextPickupType();
                this.pickups[this.pickupCount] = new Vector3(this.blocks[blockIndex].x, this.blocks[blockIndex].y, type);
                this.pickupCount++;
            }

            for (int k = blockIndex; k < this.blockCount - 1; k++) {
                this.blocks[k] = this.blocks[k + 1];
            }

            this.blocks[this.blockCount - 1] = null;
            this.blockCount--;
            removed = 1;
            if (ballIndex != 100) {
                this.balls[ballIndex].lastBlock = 100;
            }
        } else if (this.blocks[blockIndex].type == 5 || this.blocks[blockIndex].type == 8) {
            if (this.blocks[blockIndex].counter == 1) {
                if (this.blocks[blockIndex].type != 4 && this.blocks[blockIndex].type != 10) {
                    this.blocksRemaining--;
                }

                if (this.nextPickupChance() == 5) {
                    int type = this.nextPickupType();
                    this.pickups[this.pickupCount] = new Vector3(this.blocks[blockIndex].x, this.blocks[blockIndex].y, type);
                    this.pickupCount++;
                }

                for (int k = blockIndex; k < this.blockCount - 1; k++) {
                    this.blocks[k] = this.blocks[k + 1];
                }

                this.blocks[this.blockCount - 1] = null;
                removed = 1;
                this.blockCount--;
                if (ballIndex != 100) {
                    this.balls[ballIndex].lastBlock = 100;
                }
            } else {
                this.blocks[blockIndex].counter = 1;
            }

            if (ballIndex != 100) {
                this.balls[ballIndex].lastBlock = blockIndex;
            }
        }

        // Type 13 is replaced at the same place by a block of random type. randomInt(12) gives 0
        // to 11; after remapping, 0 to 4 become type 0 (5 in 12), 5 and 6 type 5, 7 and 9 type 7,
        // 8 and 10 type 8, and 11 stays type 11. The fresh timestamp starts a blink cycle.
        if (removed == 0 && this.blocks[blockIndex].type == 13) {
            int type;
            if ((type = this.randomInt(12)) == 1) {
                type = 0;
            }

            if (type == 2) {
                type = 0;
            }

            if (type == 3) {
                type = 0;
            }

            if (type == 4) {
                type = 0;
            }

            if (type == 10) {
                type = 8;
            }

            if (type == 12) {
                type = 10;
            }

            if (type == 6) {
                type = 5;
            }

            if (type == 9) {
                type = 7;
            }

            this.blocks[blockIndex] = new BallState(type, this.blockStepX, this.blockStepY, this.blocks[blockIndex].x, this.blocks[blockIndex].y);
            this.blocks[blockIndex].timestamp = System.currentTimeMillis();
            if (ballIndex != 100) {
                this.balls[ballIndex].lastBlock = blockIndex;
            }
        }
    }

    /**
     * Applies a caught pickup by type: 0 multiplies the balls, 1 and 2 change their speed, 3 and 4
     * resize the paddle, 5 adds a life, 6 turns on the magnet, 7 powers the balls, 8 costs a life
     * and 9 arms the paddle. Most effects also add a few points.
     */
    private void applyPickup(int type) {
        if (type == 0) {
            int count = this.ballCount;

            // The loop stops once ballCount reaches 28, one short of the array length; two balls
            // are added per pass, so the count can reach 29 and fill the array.
            for (int i = 0; i < count && this.ballCount < this.balls.length - 1; i++) {
                // Every existing ball spawns two copies at its own position that are not stuck to
                // the paddle, so the ball count triples until the ball array is full. Only the
                // balls present before the loop are copied, because count is read once.
                this.balls[this.ballCount] = new Ball(this.balls[i].x, this.balls[i].y, false, this.ballWidth, this.ballHeight, this.balls[i].powered, this.randomInt(50), this.ballSpeed);
                this.ballCount++;
                this.balls[this.ballCount] = new Ball(this.balls[i].x, this.balls[i].y, false, this.ballWidth, this.ballHeight, this.balls[i].powered, this.randomInt(50), this.ballSpeed);
                this.ballCount++;
            }

            this.score += 4;
        }

        if (type == 1) {
            for (int i = 0; i < this.ballCount; i++) {
                // Ball speed is capped at 3 steps per tick.
                this.balls[i].speed++;
                if (this.balls[i].speed > 3) {
                    this.balls[i].speed = 3;
                }
            }
        }

        if (type == 2) {
            for (int i = 0; i < this.ballCount; i++) {
                this.balls[i].speed--;
                // Ball speed never drops below 1. A speed of 0 would stop the ball, since speed is
                // the per-tick step count.
                if (this.balls[i].speed <= 0) {
                    this.balls[i].speed = 1;
                }

                // Slowing scores 4 points per ball.
                this.score += 4;
            }
        }

        // Growing also cancels armed, so the normal paddle image for the new size is drawn again.
        if (type == 3) {
            this.score += 4;
            this.paddleSize++;
            if (this.paddleSize > 2) {
                this.paddleSize = 2;
            }

            if (this.paddleSize == 1) {
                this.paddleWidth = this.mediumPaddleWidth;
                this.leftBound = this.wideLeftBound;
                this.rightBound = this.wideRightBound;
            }

            if (this.paddleSize == 2) {
                this.paddleWidth = this.largePaddleWidth;
                this.leftBound = this.tripleLeftBound;
                this.rightBound = this.tripleRightBound;
            }

            this.armed = false;
        }

        // Shrinking steps down one size, from large to medium or medium to small, and cancels
        // armed.
        if (type == 4) {
            this.paddleSize--;
            if (this.paddleSize < 0) {
                this.paddleSize = 0;
            }

            if (this.paddleSize == 0) {
                this.paddleWidth = this.smallPaddleWidth;
                this.leftBound = this.narrowLeftBound;
                this.rightBound = this.narrowRightBound;
            }

            if (this.paddleSize == 1) {
                this.paddleWidth = this.mediumPaddleWidth;
                this.leftBound = this.wideLeftBound;
                this.rightBound = this.wideRightBound;
            }

            this.armed = false;
        }

        if (type == 5) {
            this.lives++;
            this.score += 5;
        }

        if (type == 6) {
            this.magnetOn = true;
            this.score += 4;
        }

        if (type == 7) {
            for (int i = 0; i < this.ballCount; i++) {
                this.balls[i].powered = 1;
                this.score += 4;
            }
        }

        // An explosion is shown at the paddle and at each ball, then all balls are replaced by one
        // stuck ball, a life is lost and the paddle is reset to medium.
        if (type == 8) {
            this.debrisCount++;
            this.debris[this.debrisCount - 1] = new Cell(this.paddleX + this.paddleWidth / 2 - this.blockStepX / 2, screenHeight - this.pickupHeight);

            for (int i = 0; i < this.ballCount; i++) {
                this.debrisCount++;
                this.debris[this.debrisCount - 1] = new Cell(this.balls[i].x + this.ballWidth / 2 - this.debrisWidth / 2, this.balls[i].y + this.ballHeight / 2 - this.debrisHeight / 2);
            }

            this.lives--;
            this.paddleWidth = this.mediumPaddleWidth;
            this.leftBound = this.wideLeftBound;
            this.rightBound = this.wideRightBound;
            this.paddleSize = 1;
            this.magnetOn = false;
            this.armed = false;
            this.ballCount = 1;

            for (int i = 0; i < 20; i++) {
                this.balls[i] = null;
            }

            this.balls[0] = new Ball(this.paddleX + this.paddleWidth / 2 - this.ballWidth / 2, this.paddleY - this.ballHeight, true, this.ballWidth, this.ballHeight, 0, this.randomInt(50), this.ballSpeed);
        }

        // Sets paddleSize 2 but keeps the medium width and zones; the armed image is drawn in
        // place of the sized paddle.
        if (type == 9) {
            this.paddleSize = 2;
            this.paddleWidth = this.mediumPaddleWidth;
            this.leftBound = this.wideLeftBound;
            this.rightBound = this.wideRightBound;
            this.armed = true;
            this.score += 4;
        }
    }

    /**
     * Pre-increments and wraps: from index 399 the next read is slot 0, so the 400 values repeat
     * in the same order.
     */
    private int nextPickupChance() {
        this.chanceIndex++;
        if (this.chanceIndex > 399) {
            this.chanceIndex = 0;
        }

        return this.pickupChances[this.chanceIndex];
    }

    /**
     * Same stepping as nextPickupChance over pickupTypes, with its own index.
     */
    private int nextPickupType() {
        this.typeIndex++;
        if (this.typeIndex > 399) {
            this.typeIndex = 0;
        }

        return this.pickupTypes[this.typeIndex];
    }
}
