package unnamed;

import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import org.junit.After;
import org.junit.runner.RunWith;

/** Drives the game as the device does: lifecycle calls, key presses, and waiting for a state. */
@RunWith(EmulatorRunner.class)
public abstract class GameTest {
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SELECT = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

	MIDlet midlet = EmulatorRunner.midlet;
	GameCanvas canvas;

	abstract static class Until {
		abstract boolean met();
	}

	@After
	public void stopLoop() {
		if (canvas != null) {
			canvas.pause();
		}
	}

	void start() throws Exception {
		EmulatorRunner.startApp();
		waitFor("the game's canvas", new Until() {
			boolean met() {
				return Display.getDisplay(midlet).getCurrent() != null;
			}
		});
		canvas = (GameCanvas) Display.getDisplay(midlet).getCurrent();
	}

	/** Stops this game, loads the MIDlet anew and runs a static method of this class in it. */
	Object inRestartedGame(String method) throws Exception {
		stopLoop();
		return EmulatorRunner.loadGame().loadClass(getClass().getName()).getMethod(method).invoke(null);
	}

	void startToMenu() throws Exception {
		start();
		waitForTop(MainMenuScene.class);
	}

	static void waitFor(String what, Until until) {
		long end = System.currentTimeMillis() + 30000;
		while (!until.met()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			sleep(1);
		}
	}

	static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	/** From a new start with no saved level, into the stage, past its title box. */
	StageScreen enterStage() throws Exception {
		RecordStorage.delete("record");
		startToMenu();
		press(SELECT);
		waitForTop(MessageScreen.class);
		press(SELECT);
		waitForTop(StageScreen.class);
		return (StageScreen) top();
	}

	static void waitForState(final int state) {
		waitFor("player state " + state, new Until() {
			boolean met() {
				return Player.getState() == state;
			}
		});
	}

	static MushroomEnemy mushroom(StageScreen stage) {
		return (MushroomEnemy) ((Vector) field(field(stage, "enemyManager"), "actors")).elementAt(0);
	}

	static Scene top() {
		Vector layers = (Vector) field(GameCanvas.class, "layers");
		return layers.isEmpty() ? null : (Scene) layers.elementAt(0);
	}

	/** Waits until the scene is on top, then lets the frame that put it there finish. */
	static void waitForTop(final Class scene) {
		waitFor(scene.getName(), new Until() {
			boolean met() {
				return scene.isInstance(top());
			}
		});
		sleep(50);
	}

	/** A press that the current scene takes: down until the scene has consumed it, then up. */
	void press(int code) {
		canvas.keyPressed(code);
		waitFor("key " + code + " taken", new Until() {
			boolean met() {
				return (KeyInput.keyState & ~1) == 0;
			}
		});
		canvas.keyReleased(code);
	}

	/** Reads a field of an object, or a static field of a class, whatever its access. */
	static Object field(Object target, String name) {
		try {
			Class c = target instanceof Class ? (Class) target : target.getClass();
			while (true) {
				try {
					Field f = c.getDeclaredField(name);
					f.setAccessible(true);
					return f.get(target instanceof Class ? null : target);
				} catch (NoSuchFieldException e) {
					c = c.getSuperclass();
				}
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
