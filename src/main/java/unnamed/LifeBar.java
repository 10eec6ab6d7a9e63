/*
 * Holds the life count in a static field shared by all instances, and draws one icon per life
 * along the top-left. load must run before draw, since it loads the icon and sets the count to
 * three.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class LifeBar {
	private Image icon;
	private static int lifeCount;
	private static int collected = 0;
	private static int lost = 0;
	private static String label = "0";
	private int iconGap;
	public static void resetStats() {
		collected = 0;
		lost = 0;
	}
	public void load() {
		icon = Resources.loadImage("/ui/lifeIcon.png");
		lifeCount = 3;
		iconGap = 6;
	}
	public static int getLifeCount() {
		return lifeCount;
	}
	public static void setLifeCount(int value) {
		lifeCount = value;
	}
	public void draw(Graphics g, long dt) {
		g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
		for (int i = 0; i < lifeCount; i++) {
			// Icons start at x=10 and step 15 pixels, so three lives draw at 10, 25 and 40.
			g.drawImage(icon, 10 + i * 15, 10, Graphics.TOP | Graphics.LEFT);
		}
	}
}
