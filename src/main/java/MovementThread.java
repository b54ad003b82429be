/**
 * Polls about every 5 ms to apply input to the game canvas: it releases stuck balls while fire is
 * held, fires bullets that alternate between the two gun offsets while armed, and moves the paddle
 * one pixel per tick, dragging stuck balls along. It runs while `running` is true and skips all
 * changes while the game is paused, images are not loaded, or the game is over. Between ticks it
 * yields instead of sleeping.
 */
public final class MovementThread extends Thread {

	/** Can Execute ? */
	boolean running;

	/**
	 * Set one interval in the past at start, so the first tick is due almost at once.
	 */
	private long lastTick;

	/** Tick Rate. */
	private long tickInterval;

	private GameCanvas game;

	MovementThread(GameCanvas game) {
		this.game = game;
	}

	public final void run() {

		tickInterval = 5;
		lastTick = (System.currentTimeMillis() - tickInterval);

		while (running) {

			if ((System.currentTimeMillis() - lastTick) > tickInterval) {
				if (!game.paused && game.imagesLoaded && !game.gameOver) {

					// Release attached balls.
					if (game.fireHeld) {
						for (int i = 0; i < game.ballCount; i++) {
							if (game.balls[i].stuck)
								game.balls[i].stuck = false;
						}
					}
					// Fires every 500 ms or more, with shots alternating between the left and
					// right gun offsets. bulletCount has no bound check here.
					if (game.armed
							&& (System.currentTimeMillis() - game.lastTime) > 500) {
						game.lastTime = System.currentTimeMillis();
						if (!game.rightGunNext)
							game.bullets[game.bulletCount] = new Bullet(
									game.paddleX + game.leftGunOffset,
									game.paddleY);
						else
							game.bullets[game.bulletCount] = new Bullet(
									game.paddleX + game.rightGunOffset,
									game.paddleY);

						game.bulletCount++;

						game.rightGunNext = !game.rightGunNext;

					}
					if (game.leftHeld) // Move Slider Left side
					{
						game.paddleX--;
						// Lets the paddle pass the left edge by half its width, less a ball width;
						// with width 40 and ball 8 the minimum is -12.
						if (game.paddleX < ((0 - game.paddleWidth / 2) + game.ballWidth))
							game.paddleX = ((0 - game.paddleWidth / 2) + game.ballWidth);

						for (int i = 0; i < game.ballCount; i++) {
							if (game.balls[i].stuck) {
								game.balls[i].x = game.paddleX + game.paddleWidth
										/ 2 - game.balls[i].width / 2
										+ game.balls[i].stuckOffset;
								// fixedX holds x shifted left by 8 bits, so a stuck ball's
								// fixed-point position follows the paddle.
								game.balls[i].fixedX = (game.balls[i].x << 8);
							}
						}
					}
					if (game.rightHeld) // Move Slider Right side
					{
						game.paddleX++;
						if (game.paddleX > (GameCanvas.screenWidth - game.paddleWidth
								/ 2 - game.ballWidth))
							game.paddleX = (GameCanvas.screenWidth - game.paddleWidth / 2 - game.ballWidth);

						for (int i = 0; i < game.ballCount; i++) {
							if (game.balls[i].stuck) {
								game.balls[i].x = game.paddleX + game.paddleWidth
										/ 2 - game.balls[i].width / 2
										+ game.balls[i].stuckOffset;
								game.balls[i].fixedX = (game.balls[i].x << 8);
							}
						}
					}

				}

				// This works out to lastTick + tickInterval, keeping a fixed schedule, so a late
				// tick makes the next one due sooner.
				lastTick = System.currentTimeMillis()
						- (System.currentTimeMillis() - lastTick - tickInterval);
			} else {
				synchronized (this) {
					try {
						yield();
					} catch (Exception e) {
					}
				}
			}

		}
	}
}
