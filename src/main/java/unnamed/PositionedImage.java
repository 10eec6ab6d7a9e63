/*
 * Holds an image with an anchor and a point, and paint draws it there. The image must be set
 * before paint, and the anchor stays 0 until setAnchor is called.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class PositionedImage {
    public Image image;
    private int anchor;
    private int x;
    private int y;

    public void setImage(Image img) {
        this.image = img;
    }

    public void setAnchor(int anchor) {
        this.anchor = anchor;
    }

    public void setPosition(int px, int py) {
        this.x = px;
        this.y = py;
    }

    public void paint(Graphics g, long tick) {
        g.drawImage(this.image, this.x, this.y, anchor);
    }
}
