package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GameMIDlet extends MIDlet {

	public static GameMIDlet instance;

	private TankGameCanvas game;

	public GameMIDlet() {
		instance = this;
		this.game = new TankGameCanvas();
		Display.getDisplay(instance);
	}

	/**
	 * A new GameScreen2 is made on every start or resume, replacing the previous one.
	 */
	protected void startApp() {
		game.gameScreen = new GameScreen2(instance, game);
	}

	/**
	 * Pausing is forwarded to the canvas's hideNotify.
	 */
	protected void pauseApp() {
		game.hideNotify();
	}

	protected void destroyApp(boolean uncon) {

	}

}
