/**
 * One explosion on the screen, at its x and y, with its animation frame.
 */
final class Cell {
	int x;
	/** Y position. */
	int y;
	/** Animation frame being shown. */
	int frame;

	/**
	 * Constructor
	 * 
	 * @param x
	 *            X position
	 * @param y
	 *            Y position
	 */
	public Cell(int x, int y) {
		this.x = x;
		this.y = y;
		this.frame = 0;
	}
}
