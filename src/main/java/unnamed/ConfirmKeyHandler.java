package unnamed;

// Key 1 sets the loading flag and calls TankGameCanvas.openCommunityAgain(); key 2 is only consumed.
final class ConfirmKeyHandler implements KeyHandler {
	public final boolean handleKey(int key) {
		switch (key) {
		case 1:
			AppController.loading = true;
			TankGameCanvas.openCommunityAgain();
			return true;
		case 2:
			return true;
		default:
			return false;
		}
	}
}
