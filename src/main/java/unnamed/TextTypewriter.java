/*
 * Lays out text with inline colour and newline escapes inside a clip box, wrapping by character
 * width. setText parses the string into a Vector of GridCell tokens. While state is 2, each render
 * resets the pen and draws all tokens from the start, stopping early once the wrap limit is
 * reached. scrollOffset is a static vertical shift shared by every instance and added to each
 * character's y.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class TextTypewriter {

	private Vector tokens;
	private int tokenIndex;
	private int penX;
	private int penY;
	private boolean running;

	private int originX;

	private int originY;
	private int lineSpacing;

	private int clipWidth;
	private int clipHeight;
	private int lineWidth;
	private int lineCount;
	private int color;


	private int state;

	public void setState(int value) {
		state = value;
	}


    public void render(Graphics g, long dt) {
        // Only state 2 draws anything.
        if (state == 1) return;
        if (state == 2) {
            renderTokens(g, dt);
        }
	}


	private void renderTokens(Graphics g, long dt) {
		if (tokens == null || tokens.size() == 0) return;
		g.setColor(colorOf(0));
		// Layout is rebuilt from the first token on every call, so nothing carries over between
		// frames.
		reset();
		while (hasMore()) {
			renderToken(g, dt);
		}
	}


	private void reset() {
		tokenIndex = 0;
		penX = originX;
		penY = originY;
		running = true;
		lineWidth = 0;
		lineCount = 0;
		color = colorOf(0);
	}


	public void setText(String text) {
		clearTokens();
		parseText(text, text.length());
	}


	private void clearTokens() {
		if (tokens == null) tokens = new Vector();
		tokens.removeAllElements();
	}


	private void parseText(String text, int len) {
		int index = 0;
		while (index < len) {
			char ch = text.charAt(index);
			if (ch == '\\') {
				index = parseEscape(text, index + 1);
				// An unknown escape, or a backslash at the very end, ends parsing and keeps the
				// tokens already added.
				if (index == -1) return;
			} else {
				tokens.addElement(new GridCell(this, 2, ch));
				index++;
			}
		}
	}

	// 转义：\C[n] 切换颜色，\N 换行
	private int parseEscape(String text, int index) {
		int newIndex = -1;
		if (index == text.length()) return newIndex;
		switch (text.charAt(index)) {
			case 'C':
			case 'c':
				int pos = index + 1;
				if (text.charAt(pos) != '[') return newIndex;
				int end = text.indexOf(']', pos);
				if (end == -1) return newIndex;
				// The number between the brackets picks one of colorOf's six entries; for example,
				// \C[3] gives 0xff3b1a.
				int colorIndex = Integer.parseInt(text.substring(pos + 1, end));
				tokens.addElement(new GridCell(this, 3, colorIndex));
				newIndex = end + 1;
				break;
			case 'N':
			case 'n':
				tokens.addElement(new GridCell(this, 4, 0));
				newIndex = index + 1;
				break;
			default:
				break;
		}
		return newIndex;
	}

	public void setOrigin(int x, int y) {
		originX = x;
		originY = y;
	}

	public void setLineSpacing(int value) {
		lineSpacing = value;
	}


	public void setClipWidth(int value) {
		clipWidth = value;
	}


	public void setClipHeight(int value) {
		clipHeight = value;
	}


	private boolean hasMore() {
		if (!running) return false;
		if (tokenIndex >= tokens.size()) return false;
		return true;
	}


	private void renderToken(Graphics g, long dt) {
		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE));
        GridCell entry = (GridCell) tokens.elementAt(tokenIndex);
        // Kind 2 is a character, 3 a colour and 4 a newline.
        if (entry.kind == 2) {
            // A character is drawn only if advance accepts it; once the box is full, advance
            // returns false and the render loop stops.
            char ch = (char) entry.value;
            if (advance(g.getFont().stringWidth(ch + ""))) {
                g.setClip(originX, originY, clipWidth, clipHeight);
                g.setColor(color);
                // The anchor is the right edge, because advance has already moved penX past this
                // character.
                g.drawChar(ch, penX + 1, penY + scrollOffset, Graphics.TOP | Graphics.RIGHT);
            }
        } else if (entry.kind == 3) {
            color = colorOf(entry.value);
        } else if (entry.kind == 4) {
            // A newline fills the current line, so the next character's advance wraps onto a new
            // line.
            lineWidth = clipWidth;
        }
        tokenIndex++;

        // The yellow triangle at the bottom centre is redrawn after every token.
        g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
        g.setColor(0xffff00);
        g.fillTriangle(ScreenSize.width / 2 - 10, ScreenSize.height - 15,
                ScreenSize.width / 2 + 10, ScreenSize.height - 15,
                ScreenSize.width / 2, ScreenSize.height - 5);
    }

	private int colorOf(int index) {
		int[] colors = new int[]{ 0xffffff, 0xebff29, 0x63e224, 0xff3b1a, 0x21dcff, 0x000000 };
		return colors[index];
	}


	/**
	 * On wrap the character becomes first on the new line, so penX is originX plus its width. With
	 * clipWidth 100 and a width of 12, a line already at 90 wraps, leaving lineWidth 12. Here
	 * clipHeight counts wrapped lines, so with clipHeight 3 three lines show and the character
	 * that would start a fourth is dropped.
	 */
	private boolean advance(int charWidth) {
		lineWidth += charWidth;
		if (lineWidth > clipWidth) {
			lineWidth = charWidth;
			penX = originX + charWidth;
			penY += lineSpacing;
			lineCount++;
			if (lineCount >= clipHeight) {
				running = false;
				return false;
			}
		} else {
			penX += charWidth;
		}
		return true;
	}
    public static int scrollOffset = 0;
}
