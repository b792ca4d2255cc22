/*
 * Opens a PointsManager session, sets the loading flag, waits 100 ms and finishes the session,
 * leaving the flag set.
 */
package unnamed;

final class ReloadDelayTask implements Runnable {

	public final void run() {
		PointsManager.begin();
		AppController.loading = true;
		try {
			Thread.sleep(100);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		PointsManager.finish();
	}

}
