/*
 * Level picker starting from the level last reached. The constructor reads the saved record. Each
 * render draws the choice and then polls keys that move GameController.savedLevel between 1 and
 * lastLevel. A third key code tells the listener the scene is done. When lastLevel is 1 there is
 * nothing to pick, so the first render reports done without drawing.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * 跳转关卡
 */
public class LevelResultScreen extends Scene {

	public static final int screenWidth = ScreenSize.width;
	public static final int screenHeight = ScreenSize.height;

	private int lastLevel = 0;
	private int firstLevel = 0;

	public LevelResultScreen() {
		// Construction itself reads the saved level, so create this only when it is shown.
		GameCanvas.controller.loadRecord(0);
		lastLevel = GameController.savedLevel;
		firstLevel = lastLevel;
	}

	private void handleInput() {
		if (KeyInput.consumeKey(8192)
				|| KeyInput.consumeKey(8)) {
			// firstLevel equals lastLevel, so this caps the choice: with lastLevel 5 and
			// savedLevel 5, an increase keeps 5.
			if (GameController.savedLevel >= lastLevel) {
				GameController.savedLevel = (byte) firstLevel;
			} else {
				GameController.savedLevel++;
			}
		} else if (KeyInput.consumeKey(16384)
				|| KeyInput.consumeKey(512)) {
			// Floor of 1: savedLevel 1 stays 1 and savedLevel 3 becomes 2.
			if (GameController.savedLevel <= 1) {
				GameController.savedLevel = 1;
			} else {
				GameController.savedLevel--;
			}
		} else if (KeyInput.consumeKey(262144)) {
			listener.onEvent(sceneId, 0, 0, 0, null);
		}
	}

	public void render(Graphics g, long deltaMs) {
		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE));

		if (lastLevel == 1) {
			listener.onEvent(sceneId, 0, 0, 0, null);
			return;
		}

		g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
		g.setColor(0x000000);
		g.fillRect(0, 0, ScreenSize.width, ScreenSize.height);

		g.setColor(0xffffff);

		// Anchor 0 is treated as TOP | LEFT, so this label starts four chineseCharWidth units left
		// of the centre.
		g.drawString("\u4e0a\u6b21\u73a9\u5230\u7b2c " + lastLevel + " \u5173", screenWidth
				/ 2 - ScreenSize.chineseCharWidth * 4, 20, 0);

		g.setColor(0x00ffff);
		// Triangle with its apex 15 and its base 5 above the screen centre, mirrored by the one
		// drawn below the level number.
		g.fillTriangle(ScreenSize.width / 2, ScreenSize.height / 2 - 20 + 5,
				ScreenSize.width / 2 - 10, ScreenSize.height / 2 - 10 + 5,
				ScreenSize.width / 2 + 10, ScreenSize.height / 2 - 10 + 5);
		g.setColor(0xffffff);
		g.drawString("\u7b2c " + GameController.savedLevel + " \u5173", ScreenSize.width / 2,
				ScreenSize.height / 2, Graphics.HCENTER | Graphics.TOP);

		g.setColor(0x00ffff);
		g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
		g.fillTriangle(ScreenSize.width / 2 - 10, ScreenSize.height / 2 + 20,
				ScreenSize.width / 2 + 10, ScreenSize.height / 2 + 20,
				ScreenSize.width / 2, ScreenSize.height / 2 + 30);
		g.setColor(0xffffff);
		g.drawString("\u786e\u5b9a", 4, ScreenSize.height - 2, Graphics.LEFT
				| Graphics.BOTTOM);

		// Input is handled after drawing, so a change shows on the next frame.
		handleInput();
	}

}
