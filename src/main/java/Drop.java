/**
 * Where a respawning block was destroyed, and when.
 */
final class Drop {
    public int x;
    public int y;
    /**
     * The block comes back about 24 seconds after this; a pause moves it later by the pause's
     * length.
     */
    public long spawnTime;

    public Drop(int x, int y, long spawnTime) {
        this.x = x;
        this.y = y;
        this.spawnTime = spawnTime;
    }
}
