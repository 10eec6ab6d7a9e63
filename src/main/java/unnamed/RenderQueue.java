package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Holds two static draw lists; only entries whose visible is 1 get drawn, offset by the caller's
 * position.
 */
public class RenderQueue {
    private static Vector frontList;
    private static Vector backList;

    /**
     * Must run before either draw method, since both lists stay null until here.
     */
    public static void clear() {
        if (frontList == null) {
            frontList = new Vector();
        }
        frontList.removeAllElements();

        if (backList == null) {
            backList = new Vector();
        }
        backList.removeAllElements();
    }

    public static void drawFront(Graphics graphics, long dt, int camX, int camY) {
        for(int index = 0; index < frontList.size(); ++index) {
            StateResetter item = (StateResetter)frontList.elementAt(index);
            // Items whose visible is not 1 stay in the list but are skipped.
            if (item.visible == 1) {
                // Items are drawn relative to the camera: an item at 100 drawn with camX 30
                // lands at 70.
                item.animator.draw(graphics, dt, item.x - camX, item.y - camY);
            }
        }

    }

    public static void drawBack(Graphics graphics, long dt, int camX, int camY) {
        for(int index = 0; index < backList.size(); ++index) {
            StateResetter item = (StateResetter)backList.elementAt(index);
            if (item.visible == 1) {
                item.animator.draw(graphics, dt, item.x - camX, item.y - camY);
            }
        }

    }
}
