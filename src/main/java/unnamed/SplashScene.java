/*
 * Draws nothing: its first render sends event code 10 to the listener.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class SplashScene extends Scene {
    public void onEnter() {

    }

    public void render(Graphics g, long dt) {
        listener.onEvent(sceneId, 10, 0, 0, null);
    }

}
