/*
 * Splash sequence of four timed phases, each drawing one arrangement of text and images.
 * loadAssets must run before the first render, since it creates the timer and the images. Every
 * render draws the current phase and then calls updatePhase, which moves on once the timer reports
 * 2000 ms. After phase 4 it notifies the listener, and because phase stays 4 it can notify again
 * after each further interval while the scene keeps rendering.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class LogoScreen extends Scene {
	private Image logoShou;
	private StageTimer timer;
	private int selectedItem;
	private int phase = 1;

	private Image titleLogo;
	private Image tomLogo;
	private Image pfuLogo;

	public void loadAssets() {
		timer = StageTimer.create();
		logoShou = Resources.loadImage("/ui/logo_shou.png");
		titleLogo = Resources.loadImage("/ui/ShouJiYouXi.png");
		tomLogo = Resources.loadImage("/ui/tom.png");
		pfuLogo = Resources.loadImage("/ui/logo_PFU.png");
	}

	public int selectItem(int id) {
		selectedItem = id;
		return id;
	}

	private void updatePhase(long deltaTime) {

		int interval = 2000; // 播放间隔 ms

		// 第一阶段
		if (phase == 1) {
			if (timer.hasElapsed(deltaTime, interval)) {
				phase = 2;
				// The reset starts the next phase's interval from zero.
				timer.reset();
			}

			// 第二阶段

		} else if (phase == 2) {
			if (timer.hasElapsed(deltaTime, interval)) {
				phase = 3;
				timer.reset();
			}

			// 第三阶段
		} else if (phase == 3) {
			if (timer.hasElapsed(deltaTime, interval)) {
				phase = 4;
				timer.reset();
			}

			// 第四阶段
		} else if (phase == 4) {

			if (timer.hasElapsed(deltaTime, interval)) {
				// 第四阶段播放结束再通知场景机关闭当前场景
				listener.onEvent(sceneId, 0, 0, 0, null);
				timer.reset();
			}
		}

	}

	public void render(Graphics g, long deltaMs) {
		Viewport.clearScreen(g, deltaMs);

		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE));

		// logo
		switch (phase) {
		case 1:
			g.setColor(0xffff00);
			g.drawString("\u68a6\u5e7b\u5c9b\u5927\u5192\u9669", ScreenSize.width / 2,
					ScreenSize.lineSpacing * 2, Graphics.BASELINE
							| Graphics.HCENTER);
			// With a VCENTER anchor, the centre sits 21 below the top a centred image would have,
			// so the bottom edge lands 21 pixels below the screen centre.
			g.drawImage(logoShou, ScreenSize.width / 2, ScreenSize.height / 2
					- logoShou.getHeight() / 2 + 19 + 2, Graphics.VCENTER
					| Graphics.HCENTER);
			break;
		case 2:
			g.drawImage(logoShou, ScreenSize.width / 2 - logoShou.getWidth()
					/ 2, ScreenSize.height / 2 - logoShou.getHeight() / 2,
					Graphics.LEFT | Graphics.TOP);
			// titleLogo is vertically centred 10 pixels below logoShou's bottom edge, which lies
			// at height / 2 plus half of logoShou's height.
			g.drawImage(titleLogo, ScreenSize.width / 2 - titleLogo.getWidth()
					/ 2, ScreenSize.height / 2 - titleLogo.getHeight() / 2
					+ logoShou.getHeight() / 2 + 10, Graphics.LEFT
					| Graphics.TOP);
			break;
		case 3:
			g.drawImage(tomLogo, ScreenSize.width / 2, ScreenSize.height / 2,
					Graphics.VCENTER | Graphics.HCENTER);
			break;
		case 4:
			g.drawImage(pfuLogo, ScreenSize.width / 2, ScreenSize.height / 2,
					Graphics.VCENTER | Graphics.HCENTER);
			break;

		}

		// The phase changes after drawing, so the new phase appears on the next frame.
		updatePhase(deltaMs);

	}

}
