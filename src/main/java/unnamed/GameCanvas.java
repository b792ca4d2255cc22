/*
 * Full-screen canvas that runs a fixed-rate game loop. Key and pointer callbacks store raw input
 * in static fields. Each pass of the loop turns the stored key into game actions, calls tick on
 * the current screen, and then repaints synchronously unless paused. Screens read pressAction,
 * repeatAction, currentAction and heldAction during tick, and all four are cleared at the start of
 * every pass. The loop pads each pass to frameIntervalMs and runs until stopped is set.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public final class GameCanvas extends Canvas implements Runnable {

	/**
	 * Raw key codes treated as soft keys; the left one maps to action 99 and the right one to 98.
	 */
	public static int leftSoftKey = -6, rightSoftKey = -7;
	/**
	 * Minimum length of one pass; 100 ms allows at most ten passes per second.
	 */
	private static int frameIntervalMs = 100;

	private static GameScreen currentScreen;

	public static short width;
	public static short height;
	/**
	 * Height before full-screen mode; sizeChanged compares the current height against it.
	 */
	public static short initialHeight;
	public static boolean paused;
	public static boolean stopped;

	public static long frameStartTime;
	public static long frameElapsed;
	public static int frameCount;

	public static String pendingText=null;

	public static int repeatAction;
	public static int pressAction;
	public static int currentAction;

	public static int heldAction;

	// 用于处理屏幕点击
	private static boolean pointerDown;
	private static int pointerX;
	private static int pointerY;
	private static boolean dragging;
	private static int dragX;
	private static int dragY;

	private static int prevKey;
	private static int currentKey;

	public static short holdTicks;

	public GameCanvas(MIDlet midlet) {
		// probe key codes; failures are ignored
		try {
			this.getGameAction(-6);
		} catch (java.lang.Exception e) {
		}
		try {
			this.getGameAction(6);
		} catch (java.lang.Exception e) {
		}
		// This is read before setFullScreenMode, so it keeps the height the canvas had before
		// switching to full screen.
		initialHeight = (short) getHeight();
		setFullScreenMode(true);
		width = (short) getWidth();
		height = (short) getHeight();
	}

	public final void run() {
		while (!stopped) {
			frameCount++;
			// Any exception thrown by tick or paint is swallowed here, so the loop keeps running.
			try {
				frameStartTime = System.currentTimeMillis();

				pressAction = 0;
				repeatAction = 0;
				currentAction = 0;
				heldAction = 0;

				// A key differing from prevKey counts as a fresh press and restarts holdTicks.
				if (prevKey != currentKey) {
					prevKey = currentKey; // 如果有按键
					pressAction = this.toGameActionFallback(currentKey);
					holdTicks = 0;
				} else {
					if (currentKey != 0) // 同一按键下
						holdTicks++;
					else
						holdTicks = 0;
				}

				heldAction = this.toGameActionFallback(currentKey);
				currentAction = this.toGameAction(currentKey);
				if (pressAction != 0)
					repeatAction = this.toGameAction(currentKey);
				else
					repeatAction = 0;

				// Clearing both fields means each keyPressed is acted on in one pass only;
				// keyRepeated does nothing, so holding a key does not produce further actions.
				prevKey = 0;
				currentKey = 0;

				if (GameCanvas.currentScreen != null) {
					GameCanvas.currentScreen.tick();
				}
				// A pointer press stays visible to the screen for only the single tick that
				// follows it.
				if (pointerDown)
					pointerDown = false;

				if (!paused) {// 如果没暂停
					repaint();
					serviceRepaints();
				}

				// Frame rate control
				// This limits the game to some FPS and allows the game
				// to
				// run uniform
				// on different platforms
				frameElapsed = System.currentTimeMillis() - frameStartTime;
				// Example: a pass taking 30 ms sleeps 70 ms to fill the 100 ms interval; a pass
				// that takes longer than 100 ms does not sleep.
				if (frameElapsed < frameIntervalMs) {// 如果程序运行速度太快，要等待
					Resources.sleep(frameIntervalMs - frameElapsed);
				}
				frameElapsed = System.currentTimeMillis() - frameStartTime;
			} catch (Exception error) {
			}
		}
	}

	public static void setScreen(GameScreen screen) {
		currentScreen = screen;
	}

	protected final void sizeChanged(int w, int h) {
		super.sizeChanged(w, h);
		// 游戏进入后不再改变高度
		if (initialHeight == height) {
			height = (short) h;
			width = (short) w;
		}
	}

	public final void paint(Graphics g) {
		// Nothing is drawn while the canvas is hidden.
		if(paused)return;
		if (GameCanvas.currentScreen == null)
			return;
		GameCanvas.currentScreen.paint(g);
	}

	public final void hideNotify() {
		paused = true;
		heldAction = 0;
		prevKey = 0;
		currentKey = 0;
	}

	public final void showNotify() {
		paused = false;
		heldAction = 0;
		prevKey = 0;
		currentKey = 0;
	}

	public final void keyPressed(int keyCode) {
		currentKey = keyCode;
	}

	public final void keyRepeated(int keyCode) {
	}

	/**
	 * Returns 0 for no key, 98 or 99 for the soft keys, and otherwise the platform's game action
	 * for the code.
	 */
	private int toGameAction(int keyCode) {
		if (keyCode == 0)
			return 0;
		else if (keyCode == rightSoftKey) {
			return 98;
		} else if (keyCode == leftSoftKey) {
			return 99;
		} else {
			return getGameAction(keyCode);
		}
	}

	private int toGameActionFallback(int keyCode) {
		if (keyCode == 0)
			return 0;
		else if (keyCode == rightSoftKey) {
			return 98;
		} else if (keyCode == leftSoftKey) {
			return 99;
		} else {
			return getGameAction(keyCode);
		}
	}

	public final void keyReleased(int keyCode) {
		// Input is cleared only if the released key is the stored one; releasing an older key
		// leaves a newer press in place.
		if (keyCode == currentKey) {
			currentKey = 0;
			prevKey = 0;
		}
	}

	protected final void pointerPressed(int x, int y) {
		pointerDown = true;
		pointerX = x;
		pointerY = y;
	}

	protected final void pointerReleased(int x, int y) {
		pointerDown = false;
		dragging = false;
	}

	protected final void pointerDragged(int x, int y) {
		if (!dragging) {
			dragging = true;
		}
		dragX = x;
		dragY = y;
	}

}
