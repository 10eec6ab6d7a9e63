/*
 * Stores viewport bounds, a fade level and a scroll triple in static fields shared by all callers,
 * and clears the screen to black. Only clearScreen draws; it uses neither the stored viewport nor
 * the elapsed time and fills the whole screen.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class Viewport {

	private static int viewLeft;


	private static int viewTop;


	private static int viewWidth;


	private static int viewHeight;


	private static int fadeLevel;


	private static int scrollX;


	private static int scrollY;


	private static int scrollZ;


	public static void setViewport(int left, int top, int width, int height) {
		viewLeft = left;
		viewTop = top;
		viewWidth = width;
		viewHeight = height;
	}


	public static void setFade(int value) {
		fadeLevel = value;
	}


	public static void setScroll(int x, int y, int value) {
		scrollX = x;
		scrollY = y;
		scrollZ = value;
	}


	public static void clearScreen(Graphics g, long elapsed) {
		g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
		g.setColor(0);
		g.fillRect(0, 0, ScreenSize.width, ScreenSize.height);
	}
}
