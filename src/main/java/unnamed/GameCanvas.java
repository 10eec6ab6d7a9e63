/*
 * Runs a game loop on its own thread: it paints a stack of Scene layers and, if a listener is set,
 * calls it once per frame until stopped. Layers live in one static Vector shared by every
 * instance, with index 0 as the front layer. Key events are turned into bits of KeyInput.keyState
 * through KeyInput.keyMap. start() launches the loop, pause() and resume() gate it, and stop()
 * ends it; the thread then may open the promo page and destroys the MIDlet.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDletStateChangeException;

public class GameCanvas extends Canvas implements Runnable {
    /**
     * Target milliseconds per frame; the constructor sets this static field, so each new canvas
     * resets it to 25.
     */
    private static int frameDelay;
    private static Thread thread;
    private static Vector layers = new Vector();
    private static boolean running = false;
    public static GameController controller;
    public static long frameTime;
    private static boolean paused;
    private static EventHandler listener;
    /**
     * Passed as the event code to the listener every frame.
     */
    private static int tick;
    public static boolean openPromoOnExit = false;

    Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);

    public GameCanvas(GameController controller) {
        this.frameDelay = 25;
        this.setFullScreenMode(true);
        this.controller = controller;
        running = false;
        // A new canvas starts paused with no thread; start() clears the pause and creates the
        // thread.
        paused = true;
    }

    protected void paint(Graphics g) {
        if (layers.size() < 1) return;

        Scene topLayer = (Scene) layers.elementAt(0);

        // A finished front layer is drawn alone, hiding every layer behind it; otherwise layers
        // are drawn from the last index down to 0, so index 0 ends on top.
        if (topLayer.finished) {
            topLayer.render(g, frameTime);
        } else {
            for (int i = layers.size() - 1; i >= 0; i--) {
                ((Scene) layers.elementAt(i)).render(g, frameTime);
            }
        }
    }

    protected void pointerPressed(int x, int y) {

    }

    protected void pointerReleased(int x, int y) {
        
    }

	public void run() {
        while (running) {
            // While paused the thread keeps polling in 1 ms sleeps instead of exiting, so resume()
            // needs no new thread.
            if (paused) {
                try {
                    Thread.sleep(1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                long startTime = System.currentTimeMillis();
                this.repaint();
                // serviceRepaints blocks until paint has run, so endTime - startTime measures the
                // render.
                this.serviceRepaints();
                long endTime = System.currentTimeMillis();

                if (listener != null) {
                    listener.onEvent(tick, 0, 0, 0, null);
                }
                // Each frame waits out what is left of frameDelay after painting, and frameTime is
                // always set to the nominal frameDelay rather than the measured time.
                long waitTime = Math.max(0, frameDelay - (endTime - startTime));
                frameTime = frameDelay;
                try {
                    // With frameDelay 25, a 10 ms paint waits 15 ms, while a 40 ms paint waits 0
                    // and the frame simply runs late.
                    Thread.sleep(waitTime);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Reached once running turns false; if opening the promo page or the first destroyApp
        // throws, destroyApp is tried once more.
        try {
            if (GameCanvas.openPromoOnExit) {
                this.openPromoPage();
            }
            this.controller.midlet.destroyApp(true);
        } catch (Exception e) {
            try {
                this.controller.midlet.destroyApp(true);
            } catch (MIDletStateChangeException e1) {
                e1.printStackTrace();
            }
        }
    }

    public void openPromoPage() throws ConnectionNotFoundException {
        controller.midlet.openUrl("http://games.example/cms/go/promo");
    }

    public static void addLayer(Scene layer) {
        // Duplicates are ignored, so a layer appears at most once in the stack.
        if (layers.contains(layer)) {
            return;
        }
        layers.addElement(layer);
    }

    public static void removeLayer(Scene layer) {
        layers.removeElement(layer);
    }

    public void clearLayers() {
        layers.removeAllElements();
    }

    public static void bringToFront(Scene layer) {
        // The layer is deactivated, added if absent, then moved to index 0; after addLayer the
        // contains check always holds.
        layer.setActive(false);
        GameCanvas.addLayer(layer);

        if (layers.contains(layer)) {
            layers.removeElement(layer);
            layers.insertElementAt(layer, 0);
        }
    }

    public void setLayersEnabled(boolean enable) {
        for (int i = layers.size() - 1; i >= 0; i--) {
            ((Scene) layers.elementAt(i)).setActive(enable);
        }
    }

	public void keyPressed(int keyCode) {
        // Bit 0 is cleared on every press and set on every release, whatever the key.
        KeyInput.keyState &= ~1;

        // The scan runs from the top index down and skips index 0; if keyMap[5] matches, bit 32 is
        // set, and on duplicate codes the highest index wins.
        for (int i = KeyInput.keyMap.length - 1; i > 0; i--) {
            if (KeyInput.keyMap[i] == keyCode) {
                KeyInput.keyState |= 1 << i;
                break;
            }
        }
    }

    protected void keyReleased(int keyCode) {
        KeyInput.keyState |= 1;

        for (int i = KeyInput.keyMap.length - 1; i > 0; i--) {
            if (KeyInput.keyMap[i] == keyCode) {
                KeyInput.keyState &= ~(1 << i);
                break;
            }
        }
    }

    public void start() {
        // A second call while running is ignored, so only one loop thread exists.
        if (!running) {
            paused = false;
            frameTime = 0;
            running = true;
            thread = new Thread(this);
            thread.start();
        }
    }

    public void resume() {
        paused = false;
        frameTime = 0;
    }

    public void pause() {
        paused = true;
    }

    public void stop() {
        // The loop thread sees running false at its next check and then destroys the app.
        GameController.saveRecord(0);
        running = false;
        layers.removeAllElements();
    }

    public void showNotify() {
        controller.update();
    }

    public void hideNotify() {
        // The pause menu opens only while the loop is running.
        if (running) {
            controller.showPauseMenu();
        }
    }
}
