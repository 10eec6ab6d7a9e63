/*
 * Shows a black full-screen prompt with a centred line of text and two labels in the bottom
 * corners, and turns key presses into listener events. Each render draws first and then polls
 * input, so the scene reacts only while it is being rendered.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class ConfirmScene extends Scene {
	public void onEnter() { }
	private void handleInput() {
		// Only the first matching key fires: one sends code 0 with sceneId, the other code 1.
		if (KeyInput.consumeKey(262144)) {
			listener.onEvent(sceneId, 0, 0, 0, null);
		}
		else if (KeyInput.consumeKey(524288)) {
			listener.onEvent(sceneId, 1, 0, 0, null);
		}
	}
	public void render(Graphics g, long dt) {
		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE));
		g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
		g.setColor(0);
		g.fillRect(0, 0, ScreenSize.width, ScreenSize.height);
		g.setColor(0xffffff);
		g.drawString("再接再厉", ScreenSize.width / 2, ScreenSize.height / 2 - ScreenSize.fontCharWidth / 2, Graphics.HCENTER | Graphics.TOP);
		g.drawString("否", ScreenSize.width - ScreenSize.chineseCharWidth, ScreenSize.height - ScreenSize.fontCharWidth - 5, Graphics.TOP | Graphics.LEFT);
		g.drawString("是", 0, ScreenSize.height - ScreenSize.fontCharWidth - 5, Graphics.TOP | Graphics.LEFT);
		handleInput();
	}
}
