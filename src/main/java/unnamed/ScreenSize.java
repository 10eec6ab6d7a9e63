/*
 * Holds screen and font metrics in static fields that scenes read when laying out text. init must
 * run before any of them is used; it reads the screen size from the sw and sh keys of /config.txt,
 * with 0 as the default.
 */
package unnamed;

import javax.microedition.lcdui.Font;

public class ScreenSize {
	public static int width;
	public static int height;
	public static int chineseCharWidth;
	public static int fontCharWidth;
	public static int smallCharWidth;
	public static int lineSpacing;
	public static int lineHeight;
	public static void init() {
		PropertiesReader props = Resources.loadConfig("/config.txt");
		width = props.getInt("sw", 0);
		height = props.getInt("sh", 0);
		// Widths are measured once with the bold large font that scenes also set before drawing.
		chineseCharWidth = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE).stringWidth("好");
		// fontCharWidth equals chineseCharWidth, so code using either gets the width of one CJK
		// glyph.
		fontCharWidth = chineseCharWidth;
		smallCharWidth = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE).stringWidth("m") + 2;
		lineSpacing = smallCharWidth + 1;
		lineHeight = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE).getHeight();
	}
}
