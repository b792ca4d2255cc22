package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

/**
 * Shows the game canvas and draws the screens around the game: the splash (state 0) and the exit
 * screen (states 99 and 100), which ends the MIDlet.
 */
final class SplashScreen {
	static boolean running = true;
	static boolean musicFlag;
	private int frames;

	SplashScreen(GameMIDlet midlet, TankGameCanvas canvas) {
		Display.getDisplay(midlet).setCurrent(canvas);
	}

	// The splash shows the title for about two seconds and keeps the sound setting.
	final void paint(Graphics g) {
		drawTitle(g);
		// The check is equality, so both flags are set once, on the 24th paint, even though the
		// counter keeps rising.
		if (++frames == 24) {
			musicFlag = TankGameCanvas.musicOn;
			running = false;
		}
	}

	// The exit screen shows the title for about a second, then the MIDlet ends.
	final void paintOpening(Graphics g) {
		drawTitle(g);
		// Equality again, so quitGame is called once. frames is the same counter that paint uses.
		if (++frames == 12) {
			TankGameCanvas.quitGame();
		}
	}

	final void paintClosing(Graphics g) {
		paintOpening(g);
	}

	private static void drawTitle(Graphics g) {
		TankGameCanvas.clearScreen(g, 0);
		g.setColor(16777215);
		g.drawString("嘟嘟坦克", 120, 160, Graphics.BOTTOM | Graphics.HCENTER);
	}
}
