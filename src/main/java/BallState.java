final class BallState {
    public int type;
    public int depth;
    public int width;
    public int x;
    public int y;
    public int counter;
    public boolean movingRight;
    public int startX;
    public long timestamp;

    /**
     * Every block starts moving right with its counter at zero.
     */
    public BallState(int type, int depth, int width, int x, int y) {
        this.type = type;
        this.depth = depth;
        this.width = width;
        this.x = x;
        this.y = y;
        counter = 0;
        movingRight = true;
        // The starting x is kept so a sliding block can turn back around it.
        startX = this.x;
    }
}
