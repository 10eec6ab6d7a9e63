package unnamed;

/**
 * Grid contract the game code queries for map cells; pixel-rectangle tests take x, y, w, h while
 * cell queries take column and row.
 */
public interface Grid {


	public abstract boolean isBlocked(int x, int y, int w, int h);


	public abstract boolean canMove(int x, int y, int w, int h);


	public abstract boolean isVisible(int x, int y, int w, int h);


	public abstract boolean isValid(int c, int r);


	public abstract int getCost(int index);


	public abstract int getDepth(int index);


	public abstract int getCount(int index);


	public abstract boolean isFree(int c, int r);


	public abstract boolean isOpen(int c, int r);


	public abstract int getTile(int c, int r);


	public abstract int getRow(int x, int y);

	public abstract int getSize();



	public abstract boolean canPass(int c, int r, int w, int h);



	public abstract int getCol(int x, int y);



	/**
	 * Maps a column and row to the flat index used by getCost, getDepth and getCount.
	 */
	public abstract int getIndex(int c, int r);

	public abstract int getFlags(int c, int r);


	public abstract boolean isSolid(int x, int y, int w, int h);


	public abstract int getLevel();

	public abstract void reset();
}
