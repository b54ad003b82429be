/**
 * A bullet fired from the armed paddle.
 */
final class Bullet {
    /**
     * Bullets come in pairs, one from each gun of the armed paddle.
     */
    public int x;
    public int y;

    public Bullet(int x, int y) {
        this.x = x;
        this.y = y;
    }
}
