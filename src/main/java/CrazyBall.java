/*
 * Sets up the MIDlet's display, the game canvas and the menu canvas, shows the menu first, then
 * preloads one MIDI player per sound resource. playSound and stopAllSounds share the players
 * array, so at most one sound plays at a time when sound is enabled in the menu. pauseApp hides
 * the game so the timer thread skips updates, and destroyApp clears the threads' running flags so
 * their loops end.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

public final class CrazyBall
        extends MIDlet {
    Display display;
    MenuCanvas menuCanvas;
    GameCanvas game;
    TimerThread gameThread;
    MovementThread movementThread;
    /**
     * Entry i is the file for sound number i+1 in playSound; sounds two and three name the same
     * file.
     */
    private String[] soundFiles = {
        "front.mid", "bg1.mid", "bg1.mid", "level_complete.mid",
        "life_loose.mid", "shoot.mid", "win.mid"};
    /**
     * One player per soundFiles entry, at the same index.
     */
    private Player[] players = new Player[soundFiles.length];
    boolean gameStarted;

    public final void pauseApp() {
        // While hidden is set, TimerThread stops calling game.update.
        game.hidden = true;
        game.wasPaused = true;
        game.pauseStartTime = System.currentTimeMillis();
    }

    public final void startApp() {
    }

    public final void destroyApp(boolean unconditional) {
        // The game threads loop until their running flags are cleared.
        if (gameThread != null) {
            gameThread.running = false;
            movementThread.running = false;
        }
        // Dropping these references before gc lets the canvas and threads be reclaimed.
        gameThread = null;
        movementThread = null;
        game = null;
        System.gc();
    }

    // soundIndex is 1-based; sound 2 loops forever
    public final void playSound(int soundIndex) {
        try {
            if (menuCanvas.soundOn) {
                for (int i = 0; i < players.length; i++) {
                    // Every other non-null player is released and stopped; for example,
                    // playSound(4) halts indices 0 to 2 and 4 to 6 and leaves index 3 alone.
                    if (soundIndex - 1 != i && players[i] != null) {
                        players[i].deallocate();
                        players[i].stop();
                    }
                }
                // A player already in STARTED keeps running, so repeated calls don't restart the
                // tune; otherwise it is closed and rebuilt from the resource.
                if (players[soundIndex - 1].getState() != Player.STARTED) {
                    players[soundIndex - 1].close();
                    players[soundIndex - 1] = Manager.createPlayer(
                        new DataInputStream(getClass().getResourceAsStream("/sound/" +
                        soundFiles[soundIndex - 1])), "audio/midi");
                    // A loop count of -1 makes the background tune repeat until it is stopped.
                    if (soundIndex == 2) {
                        players[soundIndex - 1].setLoopCount( -1);
                    }
                    players[soundIndex - 1].start();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    final void stopAllSounds() {
        try {
            for (int i = 0; i < players.length; i++) {
                if (players[i] != null) {
                    players[i].deallocate();
                    players[i].stop();
                }
            }
        } catch (Exception e) {}
    }

    public CrazyBall() {
        display = Display.getDisplay(this);
        game = new GameCanvas(this);
        menuCanvas = new MenuCanvas(this);
        display.setCurrent(menuCanvas);
        try {
            // Any failure here is swallowed, so players created before it are kept.
            for (int i = 0; i < players.length; i++) {
                players[i] = Manager.createPlayer(
                    new DataInputStream(getClass().getResourceAsStream("/sound/" +
                                                                       soundFiles[i])), "audio/midi");
            }
        } catch (Exception e) {}
    }
}
