/*
 * Keeps a list of doors built from map properties and draws them all each frame. clear must run
 * before addActor, because clear creates the Vector on first use. The draw loop casts every
 * element to Door.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class SpriteList {
    private Vector sprites;


    public void clear() {
        if (sprites == null) {
            sprites = new Vector();
        }
        sprites.removeAllElements();
    }

    public void addActor(PropertiesReader props, int col, int row) {
        Door actor = new Door();
        actor.doorX = col;
        actor.doorY = row;
        // The COMMAND entry becomes the door's nextStage and PARAM its triggerText, with an empty
        // string passed as the default for each.
        String mapName = props.getString("COMMAND", "");
        actor.nextStage = mapName;
        String arg = props.getString("PARAM", "");
        actor.triggerText = arg;
        actor.setAnimation(Resources.loadSprite("/actor/door.sprite", "/actor/door.png"));
        actor.playOpen();
        sprites.addElement(actor);
    }

    public Vector getSprites() {
        return sprites;
    }
    public void draw(Graphics g, long dt, int camX, int camY) {
        for (int i = 0; i < sprites.size(); i++) {
            Door actor = (Door) sprites.elementAt(i);
            actor.draw(g, dt, camX, camY);
        }
    }
}
