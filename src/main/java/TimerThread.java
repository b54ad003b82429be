/**
 * Runs the game loop, calling game.update each pass unless the game is hidden, while running is
 * set. Once speedReady is set, it yields until speedModifier milliseconds have passed since the
 * last tick. Any overrun of up to 50 ms moves the next tick's start back so the following frame is
 * shorter; larger overruns are dropped. For example, with speedModifier 40 and 55 ms elapsed,
 * delta is 15 and lastTick is set 15 ms earlier.
 */
public final class TimerThread
        extends Thread {
    boolean running;
    private long lastTick;
    private long delta;
    private GameCanvas game;

    TimerThread(GameCanvas game) {
        this.game = game;
    }

    public final void run() {
        lastTick = System.currentTimeMillis();
        while (running) {
            if (!game.hidden) {
                game.update();
            }
            if (game.speedReady) {
                // wait until the frame time has passed, carrying small overruns into the next frame
                do {
                    synchronized (this) {
                        try {
                            yield();
                        } catch (Exception e) {}
                    }
                }
                while (System.currentTimeMillis() - lastTick < game.speedModifier);
                delta = System.currentTimeMillis() - lastTick - game.speedModifier;
                if (delta > 50L) {
                    delta = 0L;
                }
                lastTick = System.currentTimeMillis() - delta;
            }
        }
    }
}
