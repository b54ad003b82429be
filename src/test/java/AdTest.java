/*
 * Checks the menu's banner end to end: a temporary JAD gives the application id and an info link,
 * and the MIDlet starts with it as its properties. The menu loop's timer is pushed past its fetch
 * point and the test waits for a banner image. The game canvas is then painted and two spots are
 * checked for white: one at the top centre and one in the lower-left corner. Last, the left soft
 * key is pressed, and the host's message listener must report the link.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Vector;

import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.microemu.app.ui.Message;

/**
 * The banner, with the JAD's application id and link.
 */
public class AdTest {

    @Test
    public void bannerIsFetchedDrawnAndOpensItsLink() throws Exception {
        File jad = File.createTempFile("crazyball", ".jad");
        // One property per line; the second value is what element 1 of the menu's images must
        // equal later.
        Files.write(jad.toPath(), "IA-X-appID: test\nMIDlet-Info-URL: http://ads.example/\n".getBytes());
        final Vector<String> messages = new Vector<String>();
        // Every host message text is kept, because the final wait searches all of them for the
        // link.
        Message.addListener((level, title, text, error) -> messages.add(text));
        CrazyBall midlet = Emulator.start("--propertiesjad", jad.getPath());
        GameCanvas game = midlet.game;
        MenuCanvas menu = midlet.menuCanvas;
        Emulator.play(midlet);
        Emulator.startLevel(midlet, 0);
        Emulator.on(midlet, () -> game.pointerDragged(150, 390));
        // The menu's loop fetches a banner once its timer passes 60.
        Emulator.set(menu, "loadTimer", 61);
        Emulator.until("the banner", () -> menu.currentImage != null);
        assertEquals("http://ads.example/", menu.images.elementAt(1));
        Image screen = Emulator.draw(midlet, game::paint);
        // The top centre pixel is expected to be white once the banner is part of the frame.
        assertEquals(0xFFFFFF, Emulator.pixel(screen, 120, 10));
        int text = 0;
        // Counts the white pixels in the 40 by 30 box at x 0 to 39 and y 370 to 399, which holds
        // the label named in the assertion message; one pixel is enough to pass.
        for (int x = 0; x < 40; x++) {
            for (int y = 370; y < 400; y++) {
                if (Emulator.pixel(screen, x, y) == 0xFFFFFF) {
                    text++;
                }
            }
        }
        assertTrue("Advt.", text > 0);
        Emulator.on(midlet, () -> game.keyPressed(Emulator.LEFT_SOFT));
        Emulator.until("the link to be opened", () -> messages.toString().contains("http://ads.example/"));
    }
}
