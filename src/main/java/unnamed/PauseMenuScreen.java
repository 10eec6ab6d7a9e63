/*
 * A pause menu that shows one of three options at a time between two animated arrows. Keys step
 * through the options with wrap-around, and confirm sends the selected string as param to the
 * listener. The no-argument init must run before render, since it loads the arrows and builds the
 * options.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class PauseMenuScreen extends Scene {
    private int selected;
    private SpriteAnimator leftArrow;
    private SpriteAnimator rightArrow;
    private String[] options;
    private int optionY;

    public void init() {
        selected = 0;
        leftArrow = Resources.loadSprite("/ui/leftArrowBig.sprite", "/ui/leftArrowBig.png");
        rightArrow = Resources.loadSprite("/ui/rightArrowBig.sprite", "/ui/rightArrowBig.png");

        int centerY = ScreenSize.height / 2;

        options = new String[3];
        options[0] = "继续游戏";
        options[1] = "游戏帮助";
        options[2] = "回主菜单";

        optionY = centerY;
    }

    private void handleInput() {
        // Stepping wraps: previous from 0 goes to 2, and next from 2 goes to 0.
        if (KeyInput.consumeKey(32800)) {// previous option
            if (selected > 0) {
                --selected;
            } else {
                selected = options.length - 1;
            }
        } else if (KeyInput.consumeKey(65664)) {// next option
            if (selected < options.length - 1) {
                ++selected;
            } else {
                selected = 0;
            }
        } else if (KeyInput.consumeKey(131136)) {// confirm
            // cmd is always 0. GameController tells the options apart only by this string, so
            // renaming an option needs the matching change there.
            listener.onEvent(sceneId, 0, 0, 0, options[selected]);
        }
    }

    public void render(Graphics g, long deltaTime) {
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE));
        g.setClip(0, 0, ScreenSize.width, ScreenSize.height);

        g.setColor(0x000000);
        g.fillRect(0, 0, ScreenSize.width, ScreenSize.height);


        g.setColor(0xFFFFFF);
        leftArrow.draw(g, deltaTime,
                ScreenSize.width / 2 - ScreenSize.smallCharWidth * 3,
                ScreenSize.height / 2 + 3);

        rightArrow.draw(g, deltaTime,
                ScreenSize.width / 2 + ScreenSize.smallCharWidth * 3,
                ScreenSize.height / 2 + 3);

        g.setClip(0, 0, ScreenSize.width, ScreenSize.height + 4);
        g.setColor(0xFFFFFF);
        // Only the selected option is drawn, centred between the arrows.
        g.drawString(options[selected], ScreenSize.width / 2,
                ScreenSize.height / 2 - ScreenSize.lineSpacing / 2,
                Graphics.HCENTER | Graphics.TOP);


        handleInput();
    }
}
