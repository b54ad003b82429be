/*
 * Tests single game rules by calling update and the hidden methods of a canvas whose threads are
 * never started, so each step happens only when the test asks for it. Setup paints once and
 * updates once with the grid flag on, then zeroes the shake table and the pick-up chances. Before
 * each test, level 0 is restarted and emptied. Blocks are then placed one slot at a time, and the
 * ball is given a position and direction before a single collision or update.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules under play, on a game canvas that only the test updates: its threads are never
 * started.
 */
public class RulesTest {
    private static CrazyBall midlet;
    private static GameCanvas game;
    /**
     * Read again before each test, because startLevel may put a different ball in slot 0.
     */
    private Ball ball;

    @BeforeClass
    public static void load() throws Exception {
        midlet = Emulator.start();
        game = midlet.game;
        // The first paint sizes the board and the first update loads the images, as after Play.
        game.inLevelScreen = true;
        Emulator.draw(midlet, game::paint);
        game.update();
        game.inLevelScreen = false;
        Arrays.fill((int[]) Emulator.get(game, "shakeTable"), 0);
        Arrays.fill((int[]) Emulator.get(game, "pickupChances"), 0);
    }

    @Before
    public void emptyBoard() throws Exception {
        Emulator.call(game, "startLevel", 0);
        Emulator.set(game, "showLevelIntro", false);
        Emulator.set(game, "blockCount", 0);
        // Set to 99 rather than 0, so the board does not count as cleared. Scoring lowers it,
        // which the assertions track.
        Emulator.set(game, "blocksRemaining", 99);
        Emulator.set(game, "score", 0);
        ball = game.balls[0];
    }

    /**
     * placeBlock fills the next slot from a type, a column and a row. blockCount is raised
     * afterwards so that collisions see the block.
     */
    private static BallState place(int type, int col, int row) throws Exception {
        int index = Emulator.num(game, "blockCount");
        Emulator.call(game, "placeBlock", index, type, col, row);
        Emulator.set(game, "blockCount", index + 1);
        return blocks()[index];
    }

    private static BallState[] blocks() throws Exception {
        return (BallState[]) Emulator.get(game, "blocks");
    }

    /**
     * fixedX and fixedY must match x and y. Weight 10, speed 1 and no cooldown give every test the
     * same starting step.
     */
    private void move(int x, int y, int dirX, int dirY) {
        ball.stuck = false;
        ball.x = x;
        ball.y = y;
        ball.fixedX = x << 8;
        ball.fixedY = y << 8;
        ball.dirX = dirX;
        ball.dirY = dirY;
        ball.weightX = 10;
        ball.speed = 1;
        ball.hitCooldown = 0;
    }

    /** Puts the ball against the block, from below or from above, and collides it once. */
    private void strike(BallState block, boolean fromBelow) throws Exception {
        // A block reaches down by its depth, the step it was placed with.
        int depth = Emulator.num(game, "blockStepX");
        // From below, the ball's top sits one pixel inside the block's bottom edge, at y + depth,
        // moving up (dirY 1). From above, its bottom sits one pixel inside the block's top, moving
        // down (dirY 0).
        move(block.x + 5, fromBelow ? block.y + depth + 1 : block.y - ball.height + 1,
                0, fromBelow ? 1 : 0);
        // Checks ball 0 against the blocks once, without a movement step.
        Emulator.call(game, "collideBall", 0);
    }

    @Test
    public void blocksTakeOneOrTwoHitsFromTheirSides() throws Exception {
        // A type 0 block breaks on one hit, scores 10, lowers the remaining count and sends the
        // ball back down.
        BallState plain = place(0, 1, 3);
        strike(plain, true);
        assertEquals(0, Emulator.num(game, "blockCount"));
        assertEquals(10, Emulator.num(game, "score"));
        assertEquals(98, Emulator.num(game, "blocksRemaining"));
        assertEquals(0, ball.dirY);

        // Type 8 takes two hits; the first only sets its counter to 1.
        BallState twoHit = place(8, 1, 3);
        strike(twoHit, true);
        assertEquals(1, twoHit.counter);
        // Still touching the same block, the ball cannot score it again until its cooldown ends.
        ball.dirY = 1;
        Emulator.call(game, "collideBall", 0);
        // 20 is 10 for the plain block plus 10 for the first hit on type 8.
        assertEquals(20, Emulator.num(game, "score"));
        // strike clears hitCooldown, so this second hit counts and removes the block.
        strike(twoHit, true);
        assertEquals(0, Emulator.num(game, "blockCount"));

        // On type 5 a hit from above turns the ball back up but leaves the counter at 0. Only the
        // hit from below raises it to 1.
        BallState fromBelow = place(5, 1, 3);
        strike(fromBelow, false);
        assertEquals(0, fromBelow.counter);
        assertEquals(1, ball.dirY);
        strike(fromBelow, true);
        assertEquals(1, fromBelow.counter);
    }

    @Test
    public void unbreakableBlocksGiveWayToAFireBallOnly() throws Exception {
        // Type 4 survives a normal hit and scores nothing. A powered ball removes it without
        // lowering blocksRemaining and carries on upward without bouncing.
        place(4, 1, 3);
        strike(blocks()[0], true);
        assertEquals(1, Emulator.num(game, "blockCount"));
        assertEquals(0, Emulator.num(game, "score"));
        ball.powered = 1;
        strike(blocks()[0], true);
        assertEquals(0, Emulator.num(game, "blockCount"));
        assertEquals(99, Emulator.num(game, "blocksRemaining"));
        assertEquals(1, ball.dirY);
    }

    @Test
    public void explosiveBlocksBreakTheirNeighboursInAChain() throws Exception {
        // Row 3 holds columns 1 to 4 with explosives at 2 and 3, and there is one more block below
        // column 2. The chain is expected to take five blocks and leave five debris entries, while
        // column 6 is out of reach.
        BallState explosive = place(7, 2, 3);
        place(0, 1, 3);
        place(7, 3, 3);
        place(0, 4, 3);
        place(0, 2, 4);
        BallState far = place(0, 6, 3);
        strike(explosive, false);
        assertEquals(1, Emulator.num(game, "blockCount"));
        // The one survivor is expected in slot 0.
        assertSame(far, blocks()[0]);
        assertEquals(5, Emulator.num(game, "debrisCount"));
    }

    @Test
    public void slidingAndTimedBlocksMoveWithTheClock() throws Exception {
        // Type 10 slides right by 26 pixels, stepped by update, and then starts back one pixel per
        // update.
        BallState sliding = place(10, 3, 3);
        int start = sliding.x;
        while (sliding.movingRight) {
            game.update();
        }
        assertEquals(start + 26, sliding.x);
        game.update();
        assertEquals(start + 25, sliding.x);

        BallState timed = place(11, 1, 5);
        // Backdating the timestamp by 7001 ms means a single update sets the counter to 1.
        timed.timestamp = System.currentTimeMillis() - 7001;
        game.update();
        assertEquals(1, timed.counter);
        // While its counter is 1 the ball passes through it.
        strike(timed, true);
        // Both blocks remain, and the ball keeps moving up.
        assertEquals(2, Emulator.num(game, "blockCount"));
        assertEquals(1, ball.dirY);
    }

    @Test
    public void changingBlocksTurnAndRespawningBlocksComeBack() throws Exception {
        // One hit replaces type 13 in its own slot with a block at the same place, of type 0, 5,
        // 7, 8 or 11.
        BallState changing = place(13, 1, 3);
        strike(changing, true);
        BallState changed = blocks()[0];
        assertEquals(1, Emulator.num(game, "blockCount"));
        assertEquals(changing.x, changed.x);
        assertEquals(changing.y, changed.y);
        assertTrue(Arrays.asList(0, 5, 7, 8, 11).contains(changed.type));
        Emulator.set(game, "blockCount", 0);

        BallState respawning = place(14, 2, 4);
        // Breaking type 14 leaves no block and one drop recording where it was.
        strike(respawning, true);
        assertEquals(0, Emulator.num(game, "blockCount"));
        assertEquals(1, Emulator.num(game, "dropCount"));
        Drop drop = ((Drop[]) Emulator.get(game, "drops"))[0];
        // Backdated by 23000 ms, the drop still waits. At 24001 ms in all, the next update
        // rebuilds a type 14 block where it was and removes the drop, with blocksRemaining
        // unchanged.
        drop.spawnTime -= 23000;
        game.update();
        assertEquals(0, Emulator.num(game, "blockCount"));
        drop.spawnTime -= 1001;
        game.update();
        assertEquals(1, Emulator.num(game, "blockCount"));
        assertEquals(0, Emulator.num(game, "dropCount"));
        assertEquals(14, blocks()[0].type);
        assertEquals(respawning.x, blocks()[0].x);
        assertEquals(respawning.y, blocks()[0].y);
        assertEquals(99, Emulator.num(game, "blocksRemaining"));
    }

    @Test
    public void ballBouncesOffTheWallsAndThePaddlesThreeZones() throws Exception {
        // At x 1, y 46 the ball meets the left wall and the top bound together, so both directions
        // flip. In these tests dirX 1 means left and dirY 1 means up.
        move(1, 46, 1, 1);
        game.update();
        assertEquals(0, ball.dirX);
        assertEquals(0, ball.dirY);
        move(232, 200, 0, 1);
        game.update();
        assertEquals(1, ball.dirX);

        // With the paddle at x 100, the hit point decides the bounce. At 134 the ball goes
        // straight up with weight 25, at 101 it goes up and left with weight 2, and at 160 it goes
        // up and right with weight 5.
        game.paddleX = 100;
        // Placed at paddleY - 13, the ball is near enough for one update to reach the paddle.
        int top = game.paddleY - 13;
        move(134, top, 0, 0);
        game.update();
        assertEquals(1, ball.dirY);
        assertEquals(0, ball.dirX);
        assertEquals(25, ball.weightX);
        move(101, top, 0, 0);
        game.update();
        assertEquals(1, ball.dirY);
        assertEquals(1, ball.dirX);
        assertEquals(2, ball.weightX);
        move(160, top, 1, 0);
        game.update();
        assertEquals(1, ball.dirY);
        assertEquals(0, ball.dirX);
        assertEquals(5, ball.weightX);

        // With the magnet on, the ball sticks instead of bouncing. The expected offset works out
        // to 135 - 134 = 1.
        Emulator.set(game, "magnetOn", true);
        move(134, top, 0, 0);
        game.update();
        assertTrue(ball.stuck);
        assertEquals(135 - (100 + 37 - 3), ball.stuckOffset);
    }

    @Test
    public void everyThousandPointsGiveALife() throws Exception {
        // The update at 1000 points gives one life, 3 to 4. A second update at the same score
        // gives none, and 2000 gives the next.
        Emulator.set(game, "score", 1000);
        game.update();
        assertEquals(4, Emulator.num(game, "lives"));
        game.update();
        assertEquals(4, Emulator.num(game, "lives"));
        Emulator.set(game, "score", 2000);
        game.update();
        assertEquals(5, Emulator.num(game, "lives"));
    }

    @Test
    public void highestLevelIsSavedOverTheOneRecordAndRead() throws Exception {
        // With the store deleted, loadHighestLevel reads 0 and replaces the 9 set beforehand.
        RecordStore.deleteRecordStore("level");
        GameCanvas.highestLevel = 9;
        GameCanvas.loadHighestLevel();
        assertEquals(0, GameCanvas.highestLevel);
        // startLevel stores only a new highest level: 3 and then 5 are written and 2 is not. The
        // one record is overwritten each time rather than added to.
        Emulator.call(game, "startLevel", 3);
        Emulator.call(game, "startLevel", 5);
        Emulator.call(game, "startLevel", 2);
        RecordStore store = RecordStore.openRecordStore("level", false);
        assertEquals(1, store.getNumRecords());
        assertEquals("5", new String(store.getRecord(1)));
        store.closeRecordStore();
        // Cleared to 0, the value must be read back as 5 from the record.
        GameCanvas.highestLevel = 0;
        GameCanvas.loadHighestLevel();
        assertEquals(5, GameCanvas.highestLevel);
    }
}
