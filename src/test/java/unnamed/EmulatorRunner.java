/*
 * Runs each JUnit test inside one headless MicroEmulator, against a freshly loaded copy of the
 * game. For every test method, methodBlock calls loadGame. loadGame builds a new MIDletClassLoader
 * over target/classes and target/test-classes, creates basic.BeginMidlet and makes it current.
 * methodBlock then reloads the test class through that loader and runs the same-named method there
 * through Fresh. The Common and its context are made on the first call and kept, with in-memory
 * record stores, so saved records outlast a reload. The static fields are the channel between the
 * emulator callbacks, the runner and the tests.
 */
package unnamed;

import java.io.File;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import org.junit.Test;
import org.junit.runners.BlockJUnit4ClassRunner;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.junit.runners.model.Statement;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.Injected;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.app.Common;
import org.microemu.app.classloader.MIDletClassLoader;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.app.util.MIDletResourceLoader;
import org.microemu.app.util.MIDletThread;
import org.microemu.app.util.MIDletTimer;
import org.microemu.app.util.MIDletTimerTask;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

/**
 * Runs each test inside one headless MicroEmulator, in a MIDletClassLoader of its own, as the
 * emulator loads a MIDlet: every test starts from a freshly loaded game, while the record stores
 * live on in the emulator, as they do on a device.
 */
public class EmulatorRunner extends BlockJUnit4ClassRunner {
	/** The URLs the game handed to the platform, and whether it called notifyDestroyed. */
	public static final List requests = new Vector();
	/**
	 * Set only by the Common's notifyDestroyed override, and reset to false on each loadGame.
	 */
	public static boolean destroyed;
	/**
	 * The MIDlet of the latest loadGame; GameTest copies it when a test instance is built.
	 */
	public static MIDlet midlet;
	private static Common common;

	public EmulatorRunner(Class c) throws InitializationError {
		super(c);
	}

	protected Statement methodBlock(final FrameworkMethod method) {
		return new Statement() {
			public void evaluate() throws Throwable {
				// The class from the new loader is a different Class from getTestClass's, so its
				// statics and the game classes it refers to start fresh.
				Fresh fresh = new Fresh(loadGame().loadClass(getTestClass().getName()));
				for (FrameworkMethod m : fresh.getTestClass().getAnnotatedMethods(Test.class)) {
					if (m.getName().equals(method.getName())) {
						// JUnit's full method block runs here, so GameTest's @After stopLoop also
						// runs inside the game's loader.
						fresh.block(m).evaluate();
					}
				}
			}
		};
	}

	/** The same test class as loaded in the game's class loader. */
	static class Fresh extends BlockJUnit4ClassRunner {
		Fresh(Class c) throws InitializationError {
			super(c);
		}

		/**
		 * Exposes the protected methodBlock to the outer runner.
		 */
		Statement block(FrameworkMethod m) {
			return methodBlock(m);
		}
	}

	/** Loads the game in a new class loader and makes a new BeginMidlet the current MIDlet. */
	public static ClassLoader loadGame() throws Exception {
		if (common == null) {
			EmulatorContext context = new EmulatorContext() {
				DeviceDisplay display = new J2SEDeviceDisplay(this);
				FontManager fonts = new J2SEFontManager();
				InputMethod input = new J2SEInputMethod();
				DisplayComponent component = new NoUiDisplayComponent();
				public DisplayComponent getDisplayComponent() { return component; }
				public InputMethod getDeviceInputMethod() { return input; }
				public DeviceDisplay getDeviceDisplay() { return display; }
				public FontManager getDeviceFontManager() { return fonts; }
				// Resources resolve through the current MIDlet's class, which loadGame replaces,
				// so they come through the newest loader.
				public InputStream getResourceAsStream(String name) { return MIDletBridge.getCurrentMIDlet().getClass().getResourceAsStream(name); }
				// Records the URL for the tests and reports false to the game.
				public boolean platformRequest(String url) { requests.add(url); return false; }
			};
			common = new Common(context) {
				// Only sets the flag, so the emulator stays up for later tests.
				public void notifyDestroyed(MIDletContext c) { destroyed = true; }
			};
			common.initParams(new Vector(Arrays.asList(new String[] {"--rms", "memory"})),
					new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
		}
		MIDletClassLoader loader = new MIDletClassLoader(EmulatorRunner.class.getClassLoader()) {
			protected synchronized Class loadClass(String name, boolean resolve) throws ClassNotFoundException {
				// JUnit and this runner, including its nested and anonymous classes, come from the
				// parent loader. That keeps one copy of the runner's statics and one Test
				// annotation type, which getAnnotatedMethods(Test.class) needs in order to find
				// the reloaded class's tests.
				if (name.startsWith("org.junit.") || name.startsWith(EmulatorRunner.class.getName())) {
					return EmulatorRunner.class.getClassLoader().loadClass(name);
				}
				return super.loadClass(name, resolve);
			}
		};
		loader.addURL(new File("target/classes").toURI().toURL());
		// The test classes are loaded again here too, so they bind to this load's game classes.
		loader.addURL(new File("target/test-classes").toURI().toURL());
		loader.disableClassPreporcessing(Injected.class);
		loader.disableClassPreporcessing(MIDletThread.class);
		loader.disableClassPreporcessing(MIDletTimer.class);
		loader.disableClassPreporcessing(MIDletTimerTask.class);
		MIDletResourceLoader.classLoader = loader;
		// A restart within a test via inRestartedGame clears these as well.
		requests.clear();
		destroyed = false;
		// The thread's context is set before BeginMidlet is constructed.
		MIDletBridge.setThreadMIDletContext(new MIDletContext());
		midlet = (MIDlet) loader.loadClass("basic.BeginMidlet").newInstance();
		MIDletBridge.setCurrentMIDlet(midlet);
		return loader;
	}

	/** The emulator's calls into the MIDlet's lifecycle. */
	public static void startApp() throws MIDletStateChangeException {
		// MIDlet lifecycle methods are protected, so the calls go through the emulator's
		// MIDletAccess for the latest midlet.
		MIDletBridge.getMIDletAccess(midlet).startApp();
	}

	public static void pauseApp() {
		MIDletBridge.getMIDletAccess(midlet).pauseApp();
	}
}
