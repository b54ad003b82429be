/*
 * Drives one shared MIDlet through the level grid and live play while the game's own threads run,
 * so most checks poll with Emulator.until instead of stepping the game. Setup presses Play once
 * and zeroes the pick-up chances. Each test first goes back to the grid, and most start level 0
 * from there. Input goes through Emulator.on, which runs each handler on the event thread and
 * waits for it. Fields the game keeps hidden are read and written by reflection.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The level grid and play, on one MIDlet whose game threads run as Play starts them; each test
 * starts its level from the grid.
 */
public class GameTest {
    private static CrazyBall midlet;
    private static GameCanvas game;
    private static MenuCanvas menu;

    @BeforeClass
    public static void play() throws Exception {
        midlet = Emulator.start();
        game = midlet.game;
        menu = midlet.menuCanvas;
        Emulator.play(midlet);
        // No pick-up drops by chance, so the scores below are the blocks' own.
        Arrays.fill((int[]) Emulator.get(game, "pickupChances"), 0);
    }

    /**
     * The key handler runs on the event thread, and the call returns only after it finishes, so
     * the next assertion sees its effect.
     */
    private static void key(int code) throws Exception {
        Emulator.on(midlet, () -> game.keyPressed(code));
    }

    @Test
    public void playOpensTheLevelGridAndItsCursorMoves() throws Exception {
        Emulator.toGrid(midlet);
        assertSame(game, midlet.display.getCurrent());
        assertEquals(3, menu.screen);
        // With 2 saved as the highest level reached, tiles 0 to 2 count as open and 3 to 23 as
        // locked, which the loop below checks.
        Emulator.on(midlet, () -> Emulator.saveLevel(2));
        // The cursor starts at 24, beyond tiles 0 to 23, so none of the checked tiles is the
        // selected one.
        menu.selectedLevel = 24;
        // As on a device without double buffering: the frame is drawn offscreen, then copied.
        Emulator.set(game, "offscreenImage", Image.createImage(240, 400));
        // The frame is drawn into the image set above and then copied out, which exercises the
        // paint path that goes through offscreenImage.
        Emulator.set(game, "offscreenMode", true);
        Image grid = Emulator.draw(midlet, game::paint);
        Emulator.set(game, "offscreenMode", false);
        // Tile i is at column i % 5 and row i / 5. Offsets 5 and 35 sample the top and the lower
        // part of its right-hand strip.
        for (int i = 0; i < 24; i++) {
            // Open tiles show level_selected, locked ones level_unselected with the lock.
            assertEquals("tile " + i, i < 3 ? 0x40C040 : 0x404040, Emulator.tile(grid, i, 5));
            assertEquals("lock " + i, i < 3 ? 0x40C040 : 0xC00000, Emulator.tile(grid, i, 35));
        }
        // From 24, RIGHT wraps round to 0 and LEFT wraps back to 24. DOWN from 24 stays where it
        // is, and UP moves back one row of five, to 19.
        key(Emulator.RIGHT);
        assertEquals(0, menu.selectedLevel);
        key(Emulator.LEFT);
        assertEquals(24, menu.selectedLevel);
        key(Emulator.DOWN);
        assertEquals(24, menu.selectedLevel);
        key(Emulator.UP);
        assertEquals(19, menu.selectedLevel);
        // On the top row UP has nowhere to go, so 2 stays 2. DOWN then adds a row of five and
        // gives 7.
        menu.selectedLevel = 2;
        key(Emulator.UP);
        assertEquals(2, menu.selectedLevel);
        key(Emulator.DOWN);
        assertEquals(7, menu.selectedLevel);
        // A tap on row 2, column 4 picks level 14, which is locked.
        Emulator.on(midlet, () -> game.pointerPressed(10 + 3 * 42 + 5, 100 + 2 * 40 + 5));
        // Counted from zero, that tap is column 3 of row 2, so the index is 2 * 5 + 3 = 13. The
        // level is locked, so the game stays on the grid.
        assertEquals(13, menu.selectedLevel);
        assertTrue(game.inLevelScreen);
        // The right soft key sets the menu screen to 2 at once. The display turns back to the menu
        // canvas only later, which is why the test waits for it.
        key(Emulator.RIGHT_SOFT);
        assertEquals(2, menu.screen);
        Emulator.until("the menu", () -> midlet.display.getCurrent() == menu);
    }

    @Test
    public void fireStartsAnOpenLevelOnly() throws Exception {
        // Level 0 is played with a score of 120 and one life set by hand, so the test can see
        // whether a later start resets them.
        Emulator.startLevel(midlet, 0);
        Emulator.set(game, "score", 120);
        Emulator.set(game, "lives", 1);
        Emulator.toGrid(midlet);
        menu.selectedLevel = 1;
        // Only level 0 was saved, so level 1 is locked: FIRE keeps the grid and leaves the score
        // untouched.
        key(Emulator.FIRE);
        assertTrue(game.inLevelScreen);
        assertEquals(120, Emulator.num(game, "score"));
        // LEFT moves the cursor to the open level 0, and FIRE starts it afresh with three lives, a
        // score of 0 and one ball held on the paddle.
        key(Emulator.LEFT);
        key(Emulator.FIRE);
        assertFalse(game.inLevelScreen);
        assertEquals(0, Emulator.num(game, "currentLevel"));
        assertEquals(3, Emulator.num(game, "lives"));
        assertEquals(0, Emulator.num(game, "score"));
        assertEquals(1, game.ballCount);
        assertTrue(game.balls[0].stuck);
    }

    @Test
    public void paddleCarriesTheBallUntilFireAndBrokenBlocksScore() throws Exception {
        Emulator.startLevel(midlet, 0);
        final Ball ball = game.balls[0];
        // The paddle may pass each screen edge by half its width less one ball width. For a paddle
        // 75 wide and a ball 10 wide, min is -37 + 10 = -27 and max is 240 - 37 - 10 = 193.
        int min = -game.paddleWidth / 2 + game.ballWidth;
        int max = 240 - game.paddleWidth / 2 - game.ballWidth;
        key(Emulator.LEFT);
        // A held key moves the paddle over several ticks, so the test waits for the bound before
        // it releases the key.
        Emulator.until("the left bound", () -> game.paddleX == min);
        Emulator.on(midlet, () -> game.keyReleased(Emulator.LEFT));
        // A stuck ball stays centred on the paddle at paddleX + paddleWidth / 2 - width / 2.
        assertEquals(min + game.paddleWidth / 2 - ball.width / 2, ball.x);
        key(Emulator.RIGHT);
        Emulator.until("the right bound", () -> game.paddleX == max);
        Emulator.on(midlet, () -> game.keyReleased(Emulator.RIGHT));
        assertEquals(max + game.paddleWidth / 2 - ball.width / 2, ball.x);
        // A drag sets paddleX straight to the pointer's x, and the stuck ball follows it in the
        // same handler.
        Emulator.on(midlet, () -> game.pointerDragged(100, 390));
        assertEquals(100, game.paddleX);
        assertEquals(100 + game.paddleWidth / 2 - ball.width / 2, ball.x);
        ball.weightX = 25;
        key(Emulator.FIRE);
        Emulator.until("the ball to leave", () -> !ball.stuck);
        Emulator.on(midlet, () -> game.keyReleased(Emulator.FIRE));
        // With pick-ups off, each broken block scores 10. The score must therefore be 10 times the
        // number of blocks gone from the 24 that level 0 starts with.
        Emulator.until("a block to break and score", () -> Emulator.num(game, "blocksRemaining") < 24
                && Emulator.num(game, "score") == 10 * (24 - Emulator.num(game, "blocksRemaining")));
    }

    @Test
    public void losingTheLastBallCostsALifeAndTheLastLifeEndsTheGame() throws Exception {
        Emulator.startLevel(midlet, 0);
        // With the paddle at x 0, a ball at x 200 moving down (dirY 0) misses it.
        Emulator.on(midlet, () -> game.pointerDragged(0, 390));
        // Two rounds: lives are set to 3 and then to 1, and losing the only ball leaves 2 and then
        // 0. Each time a new stuck ball must appear, centred on the paddle.
        for (int lives = 2; lives >= 0; lives -= 2) {
            Emulator.set(game, "lives", lives + 1);
            final Ball ball = game.balls[0];
            ball.x = 200;
            ball.fixedX = 200 << 8;
            ball.dirY = 0;
            ball.stuck = false;
            final int left = lives;
            Emulator.until("the ball to be lost", () -> Emulator.num(game, "lives") == left);
            Emulator.until("a new ball", () -> game.balls[0] != ball && game.balls[0] != null);
            assertTrue(game.balls[0].stuck);
            assertEquals(game.paddleX + game.paddleWidth / 2 - game.ballWidth / 2, game.balls[0].x);
        }
        // After the last life the game-over flag must be set. Then DOWN brings back the grid, and
        // so does a tap at the centre once the grid flag has been cleared by hand.
        Emulator.until("the game to end", () -> game.gameOver);
        key(Emulator.DOWN);
        assertTrue(game.inLevelScreen);
        game.inLevelScreen = false;
        Emulator.on(midlet, () -> game.pointerPressed(120, 200));
        assertTrue(game.inLevelScreen);
    }

    @Test
    public void caughtPickUpsDoWhatTheInfoFormSays() throws Exception {
        Emulator.startLevel(midlet, 0);
        // Pick-up types 1 and 2 set the ball's speed to 3 and 2, and types 3 and 4 set the paddle
        // width to 100 and 75.
        catchPickUp(1);
        assertEquals(3, game.balls[0].speed);
        catchPickUp(2);
        assertEquals(2, game.balls[0].speed);
        catchPickUp(3);
        assertEquals(100, game.paddleWidth);
        catchPickUp(4);
        assertEquals(75, game.paddleWidth);
        catchPickUp(5);
        assertEquals(4, Emulator.num(game, "lives"));
        catchPickUp(6);
        assertEquals(Boolean.TRUE, Emulator.get(game, "magnetOn"));
        catchPickUp(7);
        assertEquals(1, game.balls[0].powered);
        catchPickUp(9);
        assertTrue(game.armed);
        // Type 8 undoes earlier effects: a life is lost, the paddle is disarmed, and slot 0 holds
        // a new, unpowered ball.
        Ball ball = game.balls[0];
        catchPickUp(8);
        assertEquals(3, Emulator.num(game, "lives"));
        assertFalse(game.armed);
        assertNotSame(ball, game.balls[0]);
        assertEquals(0, game.balls[0].powered);
        // Type 0 triples the balls from one to three. The next catches go 3 to 9, then 9 to 27,
        // and then 27 would become 81, which is capped at 29.
        catchPickUp(0);
        assertEquals(3, game.ballCount);
        // Tripling stops when the 29 ball slots are full.
        catchPickUp(0);
        catchPickUp(0);
        catchPickUp(0);
        assertEquals(29, game.ballCount);
    }

    /**
     * Puts one pick-up of the given type 20 pixels above the paddle and 10 in from its left end.
     * It then waits until the running game has consumed it, when the count drops to 0.
     */
    private static void catchPickUp(int type) throws Exception {
        Object[] pickups = (Object[]) Emulator.get(game, "pickups");
        pickups[0] = new Vector3(game.paddleX + 10, game.paddleY - 20, type);
        Emulator.set(game, "pickupCount", 1);
        Emulator.until("pick-up " + type, () -> Emulator.num(game, "pickupCount") == 0);
    }

    @Test
    public void armedPaddleFiresBulletPairsThatBreakTheBlocksTheyMeet() throws Exception {
        Emulator.startLevel(midlet, 0);
        Emulator.on(midlet, () -> game.pointerDragged(100, 390));
        // Arms the paddle directly, without a falling pick-up. The bullets are expected to break
        // blocks with no key press.
        Emulator.call(game, "applyPickup", 9);
        // The guns at 113 and 162 are under the bottom row's blocks at x 93 and 147, y 222.
        Emulator.until("both blocks to break", () -> block(93, 222) == null && block(147, 222) == null);
        // The block at x 120, between the two guns, must survive, so the bullets are expected to
        // travel straight up.
        assertTrue(block(120, 222) != null);
    }

    /**
     * Looks for a live block with this exact top-left corner among the first blockCount slots, and
     * returns null once it is gone.
     */
    private static BallState block(int x, int y) throws Exception {
        BallState[] blocks = (BallState[]) Emulator.get(game, "blocks");
        for (int i = 0; i < Emulator.num(game, "blockCount"); i++) {
            if (blocks[i] != null && blocks[i].x == x && blocks[i].y == y) {
                return blocks[i];
            }
        }
        return null;
    }

    @Test
    public void pauseStopsPlayAndMovesTheBlockClocksOn() throws Exception {
        Emulator.startLevel(midlet, 0);
        // Block 0 becomes type 11, whose state turns after a set time, and a drop record is added.
        // Both are stamped with the current time.
        BallState timed = ((BallState[]) Emulator.get(game, "blocks"))[0];
        timed.type = 11;
        timed.timestamp = System.currentTimeMillis();
        Drop drop = new Drop(39, 90, timed.timestamp);
        ((Drop[]) Emulator.get(game, "drops"))[0] = drop;
        Emulator.set(game, "dropCount", 1);
        Object[] pickups = (Object[]) Emulator.get(game, "pickups");
        Vector3 falling = new Vector3(200, 100, 5);
        pickups[0] = falling;
        Emulator.set(game, "pickupCount", 1);
        // The pick-up moving shows that play is running before the pause.
        Emulator.until("the pick-up to fall", () -> falling.posY > 101);
        long before = timed.timestamp;
        // Called from the test thread. After 50 ms to settle, the pick-up's y must not change for
        // 300 ms.
        midlet.pauseApp();
        Thread.sleep(50);
        int y = falling.posY;
        Thread.sleep(300);
        assertEquals(y, falling.posY);
        // After showNotify resumes play, both clocks must have moved forward by at least the 350
        // ms slept while paused, so time spent paused does not count toward them.
        Emulator.on(midlet, game::showNotify);
        Emulator.until("play to go on", () -> falling.posY > y);
        assertTrue(timed.timestamp - before >= 350);
        assertTrue(drop.spawnTime - before >= 350);
    }
}
