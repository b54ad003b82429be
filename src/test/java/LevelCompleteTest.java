/*
 * Runs the MIDlet with its record store kept on disk under a temporary home directory. It clears
 * level 0 by setting the remaining blocks to zero, then checks that level 1 starts, that "1" is
 * stored, and that the grid opens tile 1 but not tile 2. Clearing a level with the current level
 * set to 25 ends the game. A second MIDlet started on the same files then draws the same grid from
 * the stored record.
 */
import static org.junit.Assert.assertEquals;

import java.nio.file.Files;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

/**
 * Clearing levels, with the record store kept in files so that a second start reads it again.
 */
public class LevelCompleteTest {

    @Test
    public void clearedLevelsAdvanceAndOpenTheirTiles() throws Exception {
        System.setProperty("user.home", Files.createTempDirectory("home").toString());
        CrazyBall midlet = Emulator.start("--rms", "file");
        GameCanvas game = midlet.game;
        Emulator.play(midlet);
        Emulator.startLevel(midlet, 0);
        Emulator.set(game, "blocksRemaining", 0);
        // Clearing happens on the game thread. The test waits for both the next level and its
        // intro screen.
        Emulator.until("level 1", () -> Emulator.num(game, "currentLevel") == 1
                && Emulator.get(game, "showLevelIntro") == Boolean.TRUE);
        RecordStore store = RecordStore.openRecordStore("level", false);
        assertEquals("1", new String(store.getRecord(1)));
        store.closeRecordStore();
        // The first key puts the level intro away.
        Emulator.on(midlet, () -> game.keyPressed(Emulator.FIRE));
        Emulator.toGrid(midlet);
        midlet.menuCanvas.selectedLevel = 24;
        Image grid = Emulator.draw(midlet, game::paint);
        assertEquals(0x40C040, Emulator.tile(grid, 1, 5));
        assertEquals(0x404040, Emulator.tile(grid, 2, 5));

        Emulator.startLevel(midlet, 1);
        // With the current level set to 25, clearing it ends the game instead of starting another
        // level.
        Emulator.set(game, "currentLevel", 25);
        Emulator.set(game, "blocksRemaining", 0);
        Emulator.until("the end of the game", () -> game.gameOver);
        assertEquals(0x806000, Emulator.pixel(Emulator.draw(midlet, game::paint), 120, 200));

        CrazyBall again = Emulator.start("--rms", "file");
        // The grid is drawn by the fresh menu canvas itself, so what it shows can come only from
        // the record read at start-up.
        again.menuCanvas.screen = 3;
        again.menuCanvas.selectedLevel = 24;
        grid = Emulator.draw(again, again.menuCanvas::paint);
        assertEquals(0x40C040, Emulator.tile(grid, 1, 5));
        assertEquals(0x404040, Emulator.tile(grid, 2, 5));
    }
}
