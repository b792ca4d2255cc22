package unnamed;

// Key 1 sets the loading flag and calls TankGameCanvas.openRankingAgain(); key 2 is only consumed.
final class CancelKeyHandler implements KeyHandler {
	public final boolean handleKey(int key) {
		switch (key) {
		case 1:
			AppController.loading = true;
			TankGameCanvas.openRankingAgain();
			return true;
		case 2:
			return true;
		default:
			return false;
		}
	}
}
