package unnamed;

/**
 * The map as the player and the enemies query it, in pixels; the four-argument tests take the
 * map offset first, then the point.
 */
public interface Grid {


	public abstract boolean isLeftWall(int ox, int oy, int x, int y);


	public abstract boolean isRightWall(int ox, int oy, int x, int y);


	public abstract boolean isGround(int ox, int oy, int x, int y);


	public abstract boolean isTerrain(int x, int y);


	public abstract int snapToFloor(int y);


	public abstract int stopAtLeftWall(int x);


	public abstract int stopAtRightWall(int x);


	public abstract boolean isRisingSlope(int x, int y);


	public abstract boolean isFallingSlope(int x, int y);


	public abstract int risingSlopeY(int x, int y);


	public abstract int fallingSlopeY(int x, int y);

	public abstract int getTileHeight();



	public abstract boolean canPass(int c, int r, int w, int h);



	public abstract int getCol(int x, int y);



	public abstract int getIndex(int c, int r);

	public abstract int getFlags(int c, int r);


	/**
	 * Open at (x, y) with ground to stand on at (x, y2); x2 is not used.
	 */
	public abstract boolean isWalkable(int x, int y, int x2, int y2);


	public abstract int getBottom();

	public abstract void reset();
}
