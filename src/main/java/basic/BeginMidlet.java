/*
 * Connects the MIDlet lifecycle to a GameController built in the constructor. startApp calls
 * update, pauseApp calls showPauseMenu and destroyApp calls exitGame, and openUrl hands a URL to
 * platformRequest.
 */
package basic;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import unnamed.GameController;

public class BeginMidlet extends MIDlet {

	GameController controller;

	public BeginMidlet() {
		controller = new GameController(this);
	}

	protected void startApp() {
		controller.update();
	}

	protected void pauseApp() {
		controller.showPauseMenu();
	}

	public void destroyApp(boolean unconditional) throws MIDletStateChangeException {
		controller.exitGame();
	}

	public void openUrl(String url) throws ConnectionNotFoundException {
		// A ConnectionNotFoundException from platformRequest passes straight up to the caller.
		platformRequest(url);
	}
}
