/*
 * Turns level property records into MushroomEnemy actors and draws those inside a horizontal
 * window around the camera. actors is created only by clear, so clear must run before spawn or
 * render. spawn adds to that list and render reads it each frame. MushroomEnemy moves inside its
 * draw, so an enemy outside the window is neither drawn nor moved.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class EnemySpawner {
	private Vector actors;
	private Grid layer;
	private Vector pending;

	/**
	 * Static, so it applies to every later spawn: 1 and 2 each pick a sprite and image pair, and
	 * any other value sets no sprite here.
	 */
	public static int mushroomVariant = 0;

	public EnemySpawner() {
	}

	public void setLayer(Grid layer) {
		this.layer = layer;
	}

	public void clear() {
		if (actors == null) {
			actors = new Vector();
		}
		actors.removeAllElements();

		if (pending == null) {
			pending = new Vector();
		}
		pending.removeAllElements();
	}

	public Vector getActors() {
		return actors;
	}

	public void spawn(PropertiesReader r, int offx, int offy) {
		int id = r.getInt("TYPE_ID", 0);

		// 当前只有蘑菇怪
		if (id == 4) {
			MushroomEnemy enemy = new MushroomEnemy();

			enemy.setMode(1);
			enemy.setLocation(offx, offy);
			// The variant sprite is set before setup, because setup's startWalking picks a frame
			// on the sprite.
			enemy.setPosition(2, id, layer);
			if (mushroomVariant == 1) {
				enemy.setSprite(Resources.loadSprite("/actor/mushroom2.sprite",
						"/actor/mushroom2.png"));
			} else if (mushroomVariant == 2) {
				enemy.setSprite(Resources.loadSprite("/actor/mushroom2.sprite",
						"/actor/mushroom1.png"));
			}
			enemy.setup();

			enemy.score = r.getInt("SCORE", 0);
			actors.addElement(enemy);
		}
	}

	// 只绘制镜头附近的敌人
	public void render(Graphics g, long deltaMs, int cameraX, int cameraY) {
		int total = actors.size();
		Entity e;
		int width = ScreenSize.width;
		for (int i = 0; i < total; i++) {
			e = ((Entity) actors.elementAt(i));
			// Only x is tested: with width 240 and cameraX 1000, enemies with 880 <= x <= 1360 are
			// drawn, whatever their y.
			if (e.x >= cameraX - width / 2
					&& e.x <= cameraX + width + width / 2) {
				e.draw(g, deltaMs, cameraX, cameraY);
			}

		}
	}
}
