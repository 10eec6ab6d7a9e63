/*
 * Runs the main menu as a carousel that shows one item at a time between two animated arrows.
 * onEnter must run before render, because it loads the arrow sprites and builds the five-item list
 * that handleInput and render index with selected. Each render draws the title, the arrows and the
 * current item, then polls keys: two keys step the selection with wrap-around, and a third sends
 * the selected item's text to the listener as the event's string.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class MainMenuScene extends Scene {

    private int selected;
    // 左箭头精灵动画
    private SpriteAnimator leftArrow;
    // 右箭头精灵动画
    private SpriteAnimator rightArrow;
    // 菜单选项数组
    private String[] items;

    public void onEnter() {
        selected = 0;
        leftArrow = Resources.loadSprite("/ui/leftArrowBig.sprite", "/ui/leftArrowBig.png");
        rightArrow = Resources.loadSprite("/ui/rightArrowBig.sprite", "/ui/rightArrowBig.png");
        items = new String[5];
        items[0] = "开始游戏";
        items[1] = "更多游戏";
        items[2] = "游戏帮助";
        items[3] = "关于游戏";
        items[4] = "退出游戏";
    }
    // 处理按键输入
    private void handleInput() {
        // Stepping back from the first item wraps to the last, so with five items selected 0
        // becomes 4.
        if (KeyInput.consumeKey(32800)) {
            if (selected > 0) {
                selected--;
            } else {
                selected = items.length - 1;
            }
            return;
        } else if (KeyInput.consumeKey(65664)) {
            // Stepping forward from the last item wraps to the first, so 4 becomes 0.
            if (selected < items.length - 1) {
                selected++;
            } else {
                selected = 0;
            }
            return;
        } else if (KeyInput.consumeKey(131136)) {
            // 把当前选项交给监听者处理
            listener.onEvent(sceneId, 0, 0, 0, items[selected]);
            return;
        }
    }


    public void render(Graphics g, long dt) {
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE));
        g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
        g.fillRect(0, 0, ScreenSize.width, ScreenSize.height);
        g.setColor(0xffff00);
        g.drawString("梦幻岛大冒险", ScreenSize.width / 2, ScreenSize.lineSpacing * 2, Graphics.HCENTER | Graphics.BASELINE);

        // The arrows sit three small character widths either side of the centre, 55 pixels below
        // mid-screen.
        leftArrow.draw(g, dt, ScreenSize.width / 2 - ScreenSize.smallCharWidth * 3, ScreenSize.height / 2 + 39 + 16);
        rightArrow.draw(g, dt, ScreenSize.width / 2 + ScreenSize.smallCharWidth * 3, ScreenSize.height / 2 + 39 + 16);

        g.setClip(0, 0, ScreenSize.width, ScreenSize.height + 4);
        g.setColor(0xffffff);
        // Only this item is drawn in red; every other item is white.
        if (items[selected].equals("更多游戏")) {
            g.setColor(0xff0000);
        }
        g.drawString(items[selected], ScreenSize.width / 2, ScreenSize.height - 33, Graphics.HCENTER | Graphics.TOP);
        // Input is read after drawing, so a change of selection shows on the next frame.
        handleInput();
    }
}
