package unnamed;

// The network prompt at start-up: key 1 goes online through AppController.startLoader(), key 2
// stays offline. Both close the prompt.
final class StartCallback implements KeyHandler {
	StartCallback(TankGameCanvas canvas) {
	}

	/**
	 * Any key but 1 and 2 is refused and leaves the prompt open.
	 */
	public final boolean handleKey(int key) {
		switch (key) {
		case 1:
			AppController.startLoader();
			return true;
		case 2:
			return true;
		default:
			return false;
		}
	}
}
