/*
 * Each test starts its own MIDlet in the headless host and works the menu through keys, taps and
 * form commands. During start-up the screen field is expected to step through 0, 1 and 2. The
 * chosen row is read from menuSelection. Info and About share one Form object whose title and
 * items change. The sound test swaps the MIDlet's players for recording proxies. The last test
 * checks that no banner is loaded when the properties hold no application id.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.media.Player;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * The MIDlet's start and its menu, each test on a MIDlet started anew.
 */
public class MenuTest {

    @Test
    public void startShowsLogoThenFrontThenMenu() throws Exception {
        // Started without Emulator.start, so the screens before the menu can be watched.
        Headless.main(new String[] {"--appclassloader", "system", "CrazyBall"});
        CrazyBall midlet = (CrazyBall) MIDletBridge.getCurrentMIDlet();
        List<Integer> screens = new ArrayList<Integer>();
        long end = System.currentTimeMillis() + 30000;
        // Records each new screen value while it is below 2, checking every 2 ms, and then adds
        // the final value. A screen shown only between two checks would be missing from the list.
        while (midlet.menuCanvas.screen < 2 && System.currentTimeMillis() < end) {
            if (!screens.contains(midlet.menuCanvas.screen)) {
                screens.add(midlet.menuCanvas.screen);
            }
            Thread.sleep(2);
        }
        screens.add(midlet.menuCanvas.screen);
        assertEquals(Arrays.asList(0, 1, 2), screens);
        assertSame(midlet.menuCanvas, midlet.display.getCurrent());
    }

    @Test
    public void menuMovesWrapsTapsAndExits() throws Exception {
        CrazyBall midlet = Emulator.start();
        MenuCanvas menu = midlet.menuCanvas;
        // Play starts the game threads; back on the menu, leaving the game ends them.
        Emulator.play(midlet);
        // Kept so the test can check, after the exit, that the thread has finished.
        Thread movement = midlet.movementThread;
        // The right soft key in play returns to the menu.
        Emulator.on(midlet, () -> midlet.game.keyPressed(Emulator.RIGHT_SOFT));
        // From row 0, UP wraps round to the last of the four rows, 3, and DOWN wraps back to 0.
        Emulator.on(midlet, () -> menu.keyPressed(Emulator.UP));
        assertEquals(3, Emulator.num(menu, "menuSelection"));
        Emulator.on(midlet, () -> menu.keyPressed(Emulator.DOWN));
        assertEquals(0, Emulator.num(menu, "menuSelection"));
        // The About row: 228 + 2 * (35 + 5) + 2, in the middle of the icon.
        Emulator.on(midlet, () -> menu.pointerPressed(120, 325));
        // The tap both selects the row and acts on it, which opens the About form.
        assertEquals(2, Emulator.num(menu, "menuSelection"));
        Emulator.until("the About form", () -> midlet.display.getCurrent() instanceof Form);
        // The right soft key on the menu exits: the game reference is cleared and the host's
        // current MIDlet changes.
        Emulator.on(midlet, () -> menu.keyPressed(Emulator.RIGHT_SOFT));
        assertNull(midlet.game);
        Emulator.until("the MIDlet to end", () -> MIDletBridge.getCurrentMIDlet() != midlet);
        // Waits up to five seconds for the thread to end.
        movement.join(5000);
        assertFalse(movement.isAlive());
    }

    @Test
    public void infoAndAboutShowTheirFormsAndOkComesBack() throws Exception {
        CrazyBall midlet = Emulator.start();
        MenuCanvas menu = midlet.menuCanvas;
        // The command is read by reflection and passed straight to commandAction, so no host soft
        // key is involved.
        Command ok = (Command) Emulator.get(menu, "okCommand");
        // DOWN from row 0 selects row 1, Info.
        Emulator.on(midlet, () -> menu.keyPressed(Emulator.DOWN));
        Emulator.on(midlet, () -> menu.keyPressed(Emulator.FIRE));
        Emulator.until("the Info form", () -> midlet.display.getCurrent() instanceof Form);
        Form form = (Form) midlet.display.getCurrent();
        assertEquals("INFO", form.getTitle());
        int icons = 0;
        for (int i = 0; i < form.size(); i++) {
            if (form.get(i) instanceof ImageItem) {
                icons++;
            }
        }
        // The Info form is expected to hold ten ImageItems among its items.
        assertEquals(10, icons);
        Emulator.on(midlet, () -> menu.commandAction(ok, form));
        Emulator.until("the menu", () -> midlet.display.getCurrent() == menu);
        // One more DOWN selects row 2, About.
        Emulator.on(midlet, () -> menu.keyPressed(Emulator.DOWN));
        Emulator.on(midlet, () -> menu.keyPressed(Emulator.FIRE));
        Emulator.until("the About form", () -> midlet.display.getCurrent() instanceof Form);
        // The same form reference now carries the About title and a single item.
        assertEquals("ABOUT US", form.getTitle());
        assertEquals(1, form.size());
        Emulator.on(midlet, () -> menu.commandAction(ok, form));
        Emulator.until("the menu", () -> midlet.display.getCurrent() == menu);
    }

    @Test
    public void soundRowTurnsSoundOffAndOn() throws Exception {
        CrazyBall midlet = Emulator.start();
        MenuCanvas menu = midlet.menuCanvas;
        final List<String> calls = new ArrayList<String>();
        Player[] players = (Player[]) Emulator.get(midlet, "players");
        // Each proxy logs the method name with the player's index. It answers STARTED to
        // int-returning calls such as getState and null to all others.
        for (int i = 0; i < players.length; i++) {
            final int index = i;
            players[i] = (Player) Proxy.newProxyInstance(Player.class.getClassLoader(),
                    new Class[] {Player.class}, (proxy, method, args) -> {
                        calls.add(method.getName() + index);
                        return method.getReturnType() == int.class ? Player.STARTED : null;
                    });
        }
        // UP wraps round to row 3, the sound row, and FIRE turns sound off, which must stop every
        // player.
        Emulator.on(midlet, () -> menu.keyPressed(Emulator.UP));
        Emulator.on(midlet, () -> menu.keyPressed(Emulator.FIRE));
        assertFalse(menu.soundOn);
        for (int i = 0; i < players.length; i++) {
            assertTrue(calls.contains("stop" + i));
        }
        calls.clear();
        // With sound off, playSound makes no player call at all.
        midlet.playSound(2);
        assertEquals(new ArrayList<String>(), calls);
        Emulator.on(midlet, () -> menu.keyPressed(Emulator.FIRE));
        assertTrue(menu.soundOn);
        // With sound back on, playSound(2) is expected to query the state of players[1].
        midlet.playSound(2);
        assertTrue(calls.contains("getState1"));
    }

    @Test
    public void noAdIsFetchedWithoutAnAppId() throws Exception {
        CrazyBall midlet = Emulator.start();
        MenuCanvas menu = midlet.menuCanvas;
        // Without an application id the loop is expected to restart the timer at 1 and load no
        // images.
        Emulator.set(menu, "loadTimer", 61);
        Emulator.until("the loop to go on", () -> Emulator.num(menu, "loadTimer") == 1);
        assertNull(menu.images);
        assertNull(menu.currentImage);
    }
}
