import java.util.Random;

public final class BoundedRandom
        extends Random {
    // Returns a random value from 1 to 4
    public final int nextDirection() {
        // Seven random bits give 0 to 127, and values outside 1 to 4 are redrawn.
        int next = super.next(7);
        for (; next <= 0 || next > 4; next = super.next(7)) {}
        return next;
    }
}
