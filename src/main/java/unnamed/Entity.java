package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Base class for map objects; subclasses override update, onHit and draw, which do nothing here.
 */
public class Entity {

	public int posX;


	public int posY;


	public int width;

	public int height;


	public int tileX;

	public int tileY;


	public SpriteAnimator sprite;

	public Grid map;


	public boolean visible;

	public int speedX;

	public int speedY;

	public int direction;

	public int frame;

	public int timer;

	public int cooldown;

	public int damage;

	public int score;


	/**
	 * Stores the tile position and map only; pixel position is left as it was.
	 */
	public void setPosition(int tx, int ty, Grid g) {
		tileX = tx;
		tileY = ty;
		map = g;
	}


	public void setSize(int w, int h) {
		width = w;
		height = h;
	}


	public void activate() {
		posX = 1;
	}


	public void setSprite(SpriteAnimator spr) {
		sprite = spr;
	}


	public void update() {

	}

	public void onHit(int damage) {

	}


	public void draw(Graphics g, long elapsed, int camX, int camY) {

	}
}
