final class Ball {
    public int x;
    public int y;
    public int width;
    public int height;
    public boolean stuck;
    public int stuckOffset;
    public int fixedX;
    public int fixedY;
    public int dirX;
    public int dirY;
    public int weightX;
    public int weightY;
    public int speed;
    /**
     * At 1 the ball breaks blocks of type 4, which otherwise stop it and take no hit.
     */
    public int powered;
    public int hitCooldown;
    public int lastBlock;

    /**
     * A new ball heads up and to the right; speed is its number of movement steps per tick.
     */
    public Ball(int x, int y, boolean stuck, int width, int height, int powered, int weightX,
                int speed) {
        this.x = x;
        this.y = y;
        this.stuck = stuck;
        this.width = width;
        this.height = height;
        this.powered = powered;
        this.weightX = weightX;
        this.speed = speed;
        // x and y are kept again in 24.8 fixed point for the sub-pixel steps of update.
        fixedX = x << 8;
        fixedY = y << 8;
        dirY = 1;
        weightY = 10;
    }
}
