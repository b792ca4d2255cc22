package unnamed;

/**
 * Loads the state that startTransition switched to while the loading bar runs.
 */
final class TransitionThread extends Thread {
	private final TankGameCanvas canvas;

	TransitionThread(TankGameCanvas canvas) {
		this.canvas = canvas;
	}

	public final void run() {
		// Reads the static state when the thread runs, not when it is created.
		canvas.setState(TankGameCanvas.state);
	}
}
