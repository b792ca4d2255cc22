package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GameMIDlet extends MIDlet {

	public static GameMIDlet midlet;

	private TankGameCanvas game;

	public GameMIDlet() {
		midlet = this;
		this.game = new TankGameCanvas();
		Display.getDisplay(midlet);
	}

	/**
	 * A new SplashScreen is made on every start or resume, replacing the previous one.
	 */
	protected void startApp() {
		game.splashScreen = new SplashScreen(midlet, game);
	}

	/**
	 * Pausing is forwarded to the canvas's hideNotify.
	 */
	protected void pauseApp() {
		game.hideNotify();
	}

	protected void destroyApp(boolean unconditional) {

	}

}
