/*
 * Static helpers for random ranges, rectangle overlap, reading binary values from an InputStream
 * and filling the screen. Each read helper prints any exception and returns 0 instead of throwing.
 */
package unnamed;

import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Graphics;

public class MathUtil {
	private static Random random = new Random();
	public static int randomInt(int min, int max) {
		// The result lies in min..max inclusive: for min 2 and max 5 the modulus is 4, giving 2 to
		// 5.
		return Math.abs(random.nextInt()) % (max + 1 - min) + min;
	}
	public static boolean rectsIntersect(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
		boolean intersects = true;
		int ax1 = x1;
		int ax2 = x1 + w1;
		int bx1 = x2;
		int bx2 = x2 + w2;
		int ay1 = y1;
		int ay2 = y1 + h1;
		int by1 = y2;
		int by2 = y2 + h2;
		// Edges that only touch count as overlapping, because the tests use strict comparisons: a
		// box at x 0 with width 10 meets one at x 10.
		if (ax1 > bx2) intersects = false;
		else if (ax2 < bx1) intersects = false;
		else if (ay1 > by2) intersects = false;
		else if (ay2 < by1) intersects = false;
		return intersects;
	}
	public static int readIntBigEndian(InputStream is) {
		try {
			// Four bytes, most significant first, so the bytes 1, 2, 3, 4 give 0x01020304.
			return (is.read() << 24) + (is.read() << 16) + (is.read() << 8) + (is.read() << 0);
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
	}
	public static int readIntLittleEndian(InputStream is) {
		try {
			return (is.read() << 0) + (is.read() << 8) + (is.read() << 16) + (is.read() << 24);
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
	}
	public static int readByte(InputStream is) {
		try {
			return is.read();
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
	}
	public static int readShortLittleEndian(InputStream is) {
		try {
			return (is.read() << 0) + (is.read() << 8);
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
	}
	public static String readString(InputStream is) {
		StringBuffer buf = new StringBuffer();
		// The length is one byte, so a string holds at most 255 characters, and each character is
		// two bytes with the low byte first.
		int length = readByte(is);
		buf.setLength(length);
		for (int i = 0; i < length; i++) {
			buf.setCharAt(i, (char)readShortLittleEndian(is));
		}
		return buf.toString();
	}
	public static void fillScreen(Graphics g, int color) {
		g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
		g.setColor(color);
		g.fillRect(0, 0, ScreenSize.width, ScreenSize.height);
	}
}
