package unnamed;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Closes a timed dialog once its time is up, and ends the timer's thread.
 */
final class DialogTimeoutTask extends TimerTask {
	private final Timer timer;

	DialogTimeoutTask(Timer timer) {
		this.timer = timer;
	}

	public final void run() {
		Dialog.dismiss();
		// Cancelling from inside run stops any further runs and lets the timer's thread end.
		timer.cancel();
	}
}
