package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Base class for map objects; subclasses override onStomp, onHit and draw, which do nothing here.
 */
public class Entity {

	// 1 faces left, 2 faces right
	public int facing;


	public int score;


	public int x;

	public int y;


	public int tileX;

	public int tileY;


	public SpriteAnimator sprite;

	public Grid map;


	public boolean visible;

	// Offset and size of the box that hurts the player, then of the box a stomp lands on.
	public int bodyX;

	public int bodyY;

	public int bodyWidth;

	public int bodyHeight;

	public int headX;

	public int headY;

	public int headWidth;

	public int headHeight;


	/**
	 * Stores the tile position and map only; pixel position is left as it was.
	 */
	public void setPosition(int tx, int ty, Grid g) {
		tileX = tx;
		tileY = ty;
		map = g;
	}


	public void setLocation(int x, int y) {
		this.x = x;
		this.y = y;
	}


	public void activate() {
		facing = 1;
	}


	public void setSprite(SpriteAnimator spr) {
		sprite = spr;
	}


	public void onStomp() {

	}

	public void onHit(int direction) {

	}


	public void draw(Graphics g, long elapsed, int camX, int camY) {

	}
}
