/*
 * A full-screen two-choice prompt: it draws one of three layouts picked by the static mode, then
 * reads two keys and reports the choice straight to the listener. Mode 1 asks whether to return to
 * the main menu, mode 2 asks about exiting, and mode 3 shows a logo with promotional lines.
 * Because mode is static, the caller sets it before showing the screen, and mode 3 needs load() to
 * have run first. Each mode answers under its own fixed event id (55, 54 or 53), not under the id
 * given to init.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class DialogScreen extends Scene {
    private Image logo;
    /**
     * Shared by every instance; GameController writes 1, 2 or 3 before bringing a dialog forward,
     * and any other value draws nothing and only logs.
     */
    public static int mode = 2;

    /**
     * Each branch tests key mask 262144 first and 524288 second, so if both are pending only the
     * first is consumed and reported. Modes 2 and 3 answer with cmd 1 or 0, while mode 1 always
     * sends cmd 0 and tells the answers apart only by the param string, which GameController
     * compares with equals.
     */
    private void handleKeys() {
        switch(mode) {
            case 2:
                if(KeyInput.consumeKey(262144))
                {
                    System.out.println("是否退出游戏: 否");
                    listener.onEvent(54, 1, 0, 0, null);
                }
                else if(KeyInput.consumeKey(524288))
                {
                    System.out.println("是否退出游戏: 是");
                    listener.onEvent(54, 0, 0, 0, null);
                }
                break;
            case 1:
                if(KeyInput.consumeKey(262144))
                {
                    System.out.println("int the 是否返回主菜单: 是");
                    listener.onEvent(55, 0, 0, 0, "是返回主菜单");
                }
                else if(KeyInput.consumeKey(524288))
                {
                    System.out.println("int the 是否返回主菜单: 否");
                    listener.onEvent(55, 0, 0, 0, "不返回主菜单");
                }
                break;
            case 3:
                if(KeyInput.consumeKey(262144))
                {
                    System.out.println("更多精彩游戏: 确认");
                    listener.onEvent(53, 1, 0, 0, null);
                }
                else if(KeyInput.consumeKey(524288))
                {
                    System.out.println("更多精彩游戏: 退出");
                    listener.onEvent(53, 0, 0, 0, null);
                }
                break;
        }
    }

    /**
     * Must run before any mode-3 render, because that branch draws logo and reads its size without
     * a null check.
     */
    public void load() {
        logo = Resources.loadImage("/ui/logo_5.png");
    }

    public void render(Graphics g, long deltaTime) {
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE));
        // The clip is reset to the whole screen so the black fill below covers everything drawn
        // earlier in the frame.
        g.setClip(0, 0, ScreenSize.width, ScreenSize.height);

        switch(mode) {
            case 2:
                g.setColor(0x000000);
                g.fillRect(0, 0, ScreenSize.width, ScreenSize.height);

                g.setColor(0xFFFFFF);
                // Four characters are centred by backing off two character widths: with width 240
                // and chineseCharWidth 12, the text starts at 96 and ends near 144.
                g.drawString("确定退出",
                        ScreenSize.width / 2 - ScreenSize.chineseCharWidth * 2,
                        ScreenSize.height / 2,
                        Graphics.LEFT | Graphics.TOP);

                // Soft-key labels sit in the bottom corners, fontCharWidth plus 5 pixels above the
                // bottom edge. The right-hand one starts one character width in from the right
                // edge.
                g.drawString("是",
                        ScreenSize.width - ScreenSize.chineseCharWidth,
                        ScreenSize.height - ScreenSize.fontCharWidth - 5,
                        Graphics.LEFT | Graphics.TOP);

                g.drawString("否",
                        0,
                        ScreenSize.height - ScreenSize.fontCharWidth - 5,
                        Graphics.LEFT | Graphics.TOP);
                break;
            case 1:
                g.setColor(0x000000);
                g.fillRect(0, 0, ScreenSize.width, ScreenSize.height);

                g.setColor(0xFFFFFF);
                // HCENTER anchoring centres this label, so it needs no width arithmetic, unlike
                // the mode-2 title.
                g.drawString("是否返回主菜单",
                        ScreenSize.width / 2,
                        ScreenSize.height / 2,
                        Graphics.HCENTER | Graphics.TOP);

                g.drawString("否",
                        ScreenSize.width - ScreenSize.chineseCharWidth,
                        ScreenSize.height - ScreenSize.fontCharWidth - 5,
                        Graphics.LEFT | Graphics.TOP);

                g.drawString("是",
                        0,
                        ScreenSize.height - ScreenSize.fontCharWidth - 5,
                        Graphics.LEFT | Graphics.TOP);
                break;
            case 3:
                g.setColor(0x000000);
                g.fillRect(0, 0, ScreenSize.width, ScreenSize.height);

                g.setColor(0xFFFFFF);
                // Centred on the screen from the image's own size; the text lines below are drawn
                // over it.
                g.drawImage(this.logo, ScreenSize.width / 2 - this.logo.getWidth() / 2,
                        ScreenSize.height / 2 - this.logo.getHeight() / 2,
                        Graphics.LEFT | Graphics.TOP);

                // The three lines are one fontCharWidth apart around the centre: with height 320
                // and fontCharWidth 16 their tops are 136, 152 and 168. Each starts three
                // character widths left of centre, and the third starts 3 pixels further left.
                g.drawString("更多精彩游戏",
                        ScreenSize.width / 2 - ScreenSize.chineseCharWidth * 3,
                        ScreenSize.height / 2 - ScreenSize.fontCharWidth - ScreenSize.fontCharWidth / 2,
                        Graphics.LEFT | Graphics.TOP);

                g.drawString("尽在游戏频道",
                        ScreenSize.width / 2 - ScreenSize.chineseCharWidth * 3,
                        ScreenSize.height / 2 + ScreenSize.fontCharWidth - ScreenSize.fontCharWidth - ScreenSize.fontCharWidth / 2,
                        Graphics.LEFT | Graphics.TOP);

                g.drawString("wap.samplegames.example",
                        ScreenSize.width / 2 - ScreenSize.chineseCharWidth * 3 - 3,
                        ScreenSize.height / 2 + ScreenSize.fontCharWidth * 2 - ScreenSize.fontCharWidth - ScreenSize.fontCharWidth / 2,
                        Graphics.LEFT | Graphics.TOP);

                // A two-character label, so it backs off two character widths from the right edge.
                g.drawString("退出",
                        ScreenSize.width - ScreenSize.chineseCharWidth * 2,
                        ScreenSize.height - ScreenSize.fontCharWidth - 5,
                        Graphics.LEFT | Graphics.TOP);

                g.drawString("确认",
                        0,
                        ScreenSize.height - ScreenSize.fontCharWidth - 5,
                        Graphics.LEFT | Graphics.TOP);
                break;

            default:
                System.out.println(" M : GameOver.paint     E*****");
                break;
        }

        // Keys are polled once per rendered frame, after drawing, so the dialog reacts only while
        // it is being rendered.
        handleKeys();
    }
}
