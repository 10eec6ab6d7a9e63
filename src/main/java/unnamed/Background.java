/*
 * Draws the stage background with MathUtil.fillScreen and color 0x00; reset keeps no state.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class Background {

    public void reset()
    {
    }

    public void draw(Graphics g, long deltaTime, int cameraX, int cameraY)
    {
            MathUtil.fillScreen(g,0x00);
    }

}
