/*
 * Shows text in a centered TextTypewriter panel clipped to 120 by 105 pixels and reports a back
 * key to the listener with the details "返回". initLevel must run before showText or render because
 * it creates the text box. render draws first and polls keys last, so a scroll shows on the next
 * frame.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Scrollable text panel scene; scrolling works by shifting the shared static
 * TextTypewriter.scrollOffset.
 */
public class PlayScreen extends Scene {

	private TextTypewriter textBox;
	private static int panelWidth = 0;
	private static int panelHeight = 0;

	public PlayScreen() {
	}

	// =========================================================================
	// 创建加载文本框
	// =========================================================================
	public void initLevel() {
		textBox = new TextTypewriter();

		panelWidth = 120;
		panelHeight = 105;

		// On a 240 by 320 screen the origin is (60, 107), because integer division drops the half
		// pixel.
		textBox
				.setOrigin((ScreenSize.width - panelWidth) / 2,
						(ScreenSize.height - panelHeight) / 2);

		// The offset is static and shared by all text boxes, so it is reset here to start at the
		// top.
		TextTypewriter.scrollOffset = 0;
		textBox.setLineSpacing(ScreenSize.lineHeight);
		textBox.setClipWidth(panelWidth); // 设置可绘制的区域
		textBox.setClipHeight(panelHeight);

		textBox.setState(2);

	}

	// =========================================================================
	// 设置文本框内容
	// =========================================================================
	public void showText(String text) {
		textBox.setText(text);
	}

	private void handleKeys() {

		if (KeyInput.consumeKey(524288)) {
			listener.onEvent(sceneId, 0, 0, 0, "返回");
		} else if (KeyInput.consumeKey(8192)
				|| KeyInput.consumeKey(8)) {
			// 向上滚动
			if (TextTypewriter.scrollOffset < 0) {
				TextTypewriter.scrollOffset += ScreenSize.fontCharWidth / 2;
			}
		} else if (KeyInput.consumeKey(16384)
				|| KeyInput.consumeKey(512)) {
			// 向下滚动
			if (TextTypewriter.scrollOffset > -90) {
				TextTypewriter.scrollOffset -= ScreenSize.fontCharWidth / 2;
			} else if (TextTypewriter.scrollOffset > -200) {
				TextTypewriter.scrollOffset -= ScreenSize.fontCharWidth / 2;
			}
		}
	}

	public void render(Graphics g, long dt) {

		Viewport.clearScreen(g, dt);
		textBox.render(g, dt);
		g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
		g.setColor(0xff00);
		g.drawString("返回", ScreenSize.width - ScreenSize.chineseCharWidth * 2,
				ScreenSize.height - ScreenSize.fontCharWidth - 5,
				Graphics.LEFT | Graphics.TOP);
		handleKeys();

	}

}
