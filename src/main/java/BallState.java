final class BallState {
    public int x;
    public int depth;
    public int width;
    public int height;
    public int size;
    public int counter;
    public boolean alive;
    public int initialHeight;
    public long timestamp;

    /**
     * Every ball starts alive with its counter at zero.
     */
    public BallState(int x, int y, int width, int height, int sizeValue) {
        this.x = x;
        depth = y;
        this.width = width;
        this.height = height;
        size = sizeValue;
        counter = 0;
        alive = true;
        // The starting height is kept so the ball can return to it after height changes.
        initialHeight = this.height;
    }
}
