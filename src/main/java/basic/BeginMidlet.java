package basic;

import javax.microedition.midlet.MIDlet;

import unnamed.GameController;

/**
 * MIDlet entry point; every lifecycle callback is handed to the single GameController built in the
 * constructor.
 */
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

	public void destroyApp(boolean unconditional) {
		controller.exitGame();
	}

	public void openUrl(String url) {
		platformRequest(url);
	}
}
