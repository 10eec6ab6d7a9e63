/*
 * Base for screens: init stores the handler and id that subclasses pass back through
 * listener.onEvent to report they are done, and render runs each frame with the elapsed time.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class Scene {
	public void setActive(boolean b) {
		active = b;
	}

	protected EventHandler listener;
	protected int sceneId;

	protected boolean active = false;

	public boolean finished = false;

	public void init(int sceneId, EventHandler animListener) {
		listener = animListener;
		this.sceneId = sceneId;
	}

	abstract public void render(Graphics g, long deltaMs);
}
