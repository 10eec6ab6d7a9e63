/*
 * Shows a centred continue prompt on black and waits for either of two keys. Each render draws and
 * then polls; either key clears all pending input and sends event code 0 with sceneId, so both
 * keys lead to the same result.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class PressAnyKeyScene extends Scene {
	private int textY;


	public PressAnyKeyScene() {
		// Centres one line of the large font vertically, so ScreenSize.init must have run before
		// construction.
		textY = (ScreenSize.height - ScreenSize.lineHeight) / 2;
	}


	private void checkInput() {
		if (KeyInput.consumeKey(131136)) {
			KeyInput.clearKeys();
			listener.onEvent(sceneId, 0, 0, 0, null);
		}
		if (KeyInput.consumeKey(524288)) {
			KeyInput.clearKeys();
			listener.onEvent(sceneId, 0, 0, 0, null);
		}
	}

    public void render(Graphics g, long dt) {
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE));
        g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
        g.setColor(0x000000);
        g.fillRect(0, 0, ScreenSize.width, ScreenSize.height);

        g.setColor(0xffffff);

        g.drawString("按确认键继续游戏", ScreenSize.width / 2, textY + 2, Graphics.HCENTER | Graphics.TOP);
        checkInput();
    }
}
