/**
 * Holds three integer coordinates, set by the constructor.
 */
final class Vector3 {
    int posX;
    int posY;
    int posZ;

    public Vector3(int x, int y, int z) {
        posX = x;
        posY = y;
        posZ = z;
    }
}
