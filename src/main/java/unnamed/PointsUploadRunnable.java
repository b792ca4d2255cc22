/*
 * Uploads a points value inside a PointsManager session and sets the loading flag first. After
 * reporting the level, it uploads through the logged-in account and then logs out, or uploads
 * anonymously otherwise. A one-second dialog reports success or failure, and then the session is
 * finished and released.
 */
package unnamed;

/*
 * 积分上传
 */
final class PointsUploadRunnable implements Runnable {

	private final int points;

	PointsUploadRunnable(int points_) {
		points = points_;
	}

	public final void run() {
		PointsManager.begin();
		AppController.loading = true;
		try {
			// Short pause after setting the loading flag; an interrupt only prints its trace and
			// the upload still proceeds.
			Thread.sleep(100);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		AppController.reportLevel(points);
		boolean success;
		if (PointsManager.isLoggedIn()) {
			success = PointsManager.uploadWithAccount(PointsManager.getAccountId(), points);
			PointsManager.logout();
		} else {
			success = PointsManager.upload(points);
		}
		Dialog.showTimed(new String[] { success ? "积分上传成功" : "积分上传失败" }, 1000);
		PointsManager.finish();
		PointsManager.release();
	}

}
