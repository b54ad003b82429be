/**
 * One brick in the grid, identified by row and column, with its hit count.
 */
final class Cell {
	int row;
	/** Column number. */
	int col;
	/** Number of hits the block has received. */
	int hits;

	/**
	 * Constructor
	 * 
	 * @param row
	 *            Row number
	 * @param col
	 *            Column number
	 */
	public Cell(int row, int col) {
		this.row = row;
		this.col = col;
		this.hits = 0;
	}
}
