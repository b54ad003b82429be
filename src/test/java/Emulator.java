import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.Assert;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs the MIDlet in MicroEmulator's headless host, on the test's own class loader, and reaches
 * into its state.
 */
final class Emulator {
    /**
     * Negative key codes as the canvases receive them in keyPressed and keyReleased.
     */
    static final int UP = -1;
    static final int DOWN = -2;
    static final int LEFT = -3;
    static final int RIGHT = -4;
    static final int FIRE = -5;
    static final int LEFT_SOFT = -6;
    static final int RIGHT_SOFT = -7;

    /** Starts the MIDlet and waits for its menu. */
    static CrazyBall start(String... args) throws Exception {
        // Three more slots: the class-loader option pair first, the MIDlet class last; two args
        // give six.
        String[] all = new String[args.length + 3];
        all[0] = "--appclassloader";
        all[1] = "system";
        System.arraycopy(args, 0, all, 2, args.length);
        all[all.length - 1] = "CrazyBall";
        Headless.main(all);
        final CrazyBall midlet = (CrazyBall) MIDletBridge.getCurrentMIDlet();
        // Screen 2 is the menu; screens 0 and 1 come before it.
        until("the menu", () -> midlet.menuCanvas.screen == 2);
        return midlet;
    }

    /** Play from the menu: the level grid on the game canvas, with its threads running. */
    static void play(CrazyBall midlet) throws Exception {
        on(midlet, () -> midlet.menuCanvas.keyPressed(FIRE));
        until("the first board", () -> {
            Object[] blocks = (Object[]) get(midlet.game, "blocks");
            // Level 0 has 24 blocks, so a filled last slot means the board is built.
            return blocks != null && blocks[23] != null;
        });
    }

    /** From play back to the level grid: the right soft key to the menu, then Play. */
    static void toGrid(CrazyBall midlet) throws Exception {
        on(midlet, () -> {
            // Already on the grid, nothing is done: the right soft key there would go back to the
            // menu.
            if (!midlet.game.inLevelScreen) {
                midlet.game.keyPressed(RIGHT_SOFT);
                midlet.menuCanvas.keyPressed(FIRE);
            }
        });
    }

    /** Back to the level grid, with the level opened in the store, and FIRE on its tile. */
    static void startLevel(CrazyBall midlet, int level) throws Exception {
        GameCanvas game = midlet.game;
        toGrid(midlet);
        on(midlet, () -> {
            // The save must come before FIRE, since FIRE only starts levels up to the saved one.
            saveLevel(level);
            midlet.menuCanvas.selectedLevel = level;
            game.keyPressed(FIRE);
        });
        // False means the level is in play, not the grid.
        Assert.assertFalse(game.inLevelScreen);
    }

    /** Writes the highest level reached; on the event thread, where the game reads it. */
    static void saveLevel(int level) {
        try {
            RecordStore store = RecordStore.openRecordStore("level", true);
            byte[] bytes = ("" + level).getBytes();
            // The store keeps one record, id 1: added on the first save, overwritten after.
            if (store.getNumRecords() == 0) {
                store.addRecord(bytes, 0, bytes.length);
            } else {
                store.setRecord(1, bytes, 0, bytes.length);
            }
            store.closeRecordStore();
        } catch (Exception e) {
            // A Runnable cannot throw checked exceptions, so a failure comes out as an
            // AssertionError.
            throw new AssertionError(e);
        }
    }

    /** Runs a handler as the host does, on its event thread between paints, and waits for it. */
    static void on(CrazyBall midlet, Runnable handler) throws Exception {
        AtomicBoolean done = new AtomicBoolean();
        // done is set in finally, so a throwing handler ends the wait at once rather than after
        // the timeout.
        midlet.display.callSerially(() -> {
            try {
                handler.run();
            } finally {
                done.set(true);
            }
        });
        until("the event thread", done::get);
    }

    static void until(String what, Callable<Boolean> condition) throws Exception {
        // Waits at most 30 seconds, checking every 2 ms.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                Assert.fail("timed out waiting for " + what);
            }
            Thread.sleep(2);
        }
    }

    static Object get(Object target, String name) throws Exception {
        return field(target, name).get(target);
    }

    static int num(Object target, String name) throws Exception {
        return ((Number) get(target, name)).intValue();
    }

    static void set(Object target, String name, Object value) throws Exception {
        field(target, name).set(target, value);
    }

    static Object call(Object target, String name, Object... args) throws Exception {
        for (Method method : target.getClass().getDeclaredMethods()) {
            // Takes the first declared method with the name and argument count; inherited methods
            // are not seen, and overloads with the same count are not told apart.
            if (method.getName().equals(name) && method.getParameterTypes().length == args.length) {
                method.setAccessible(true);
                return method.invoke(target, args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    private static Field field(Object target, String name) throws Exception {
        // Only fields declared on the target's own class are found, not those of its superclasses.
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    static Image draw(CrazyBall midlet, Consumer<Graphics> paint) throws Exception {
        // 240 by 400 is the screen size the pixel positions in these tests assume.
        Image image = Image.createImage(240, 400);
        on(midlet, () -> paint.accept(image.getGraphics()));
        return image;
    }

    /** A pixel of a level tile's right-hand strip, dy down from its top: the tile or its lock. */
    static int tile(Image grid, int index, int dy) {
        // Tiles are 5 to a row, 42 px apart from x 10 and 40 px apart from y 100; index 7 gives x
        // 10 + 84 + 35 = 129, y 140 + dy.
        return pixel(grid, 10 + index % 5 * 42 + 35, 100 + index / 5 * 40 + dy);
    }

    static int pixel(Image image, int x, int y) {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        // The mask drops the alpha byte so results compare with plain RGB values.
        return rgb[0] & 0xFFFFFF;
    }
}
