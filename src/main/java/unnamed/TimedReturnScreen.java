/*
 * Waits delay (800) per cycle, then reports cmd 1 under its id and resets the timer, so it keeps
 * firing until removed. start() must run before render, since it creates the timer.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class TimedReturnScreen extends Scene {
    private StageTimer timer;
    private long delay = 800L;
    
    public void start() {
    	this.timer = StageTimer.create();
    }

    public void render(final Graphics graphics, final long value) {
        if(timer.hasElapsed(value, delay)) {
            this.listener.onEvent(sceneId, 1, 0, 0, "返回");
            timer.reset();
        }
    }
}
