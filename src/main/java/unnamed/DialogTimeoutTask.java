package unnamed;

import java.util.TimerTask;

/**
 * Closes a timed dialog once its time is up.
 */
final class DialogTimeoutTask extends TimerTask {
	public final void run() {
		Dialog.dismiss();
	}
}
