/*
 * Thread that reports the level and uploads the points, using the account when logged in and
 * logging out afterwards, or uploading anonymously otherwise. A one-second dialog then reports
 * success or failure. It calls no begin, finish or release on PointsManager.
 */
package unnamed;

/*
 * 积分上传线程
 */
final class PointsUploadThread extends Thread {

	private final int points;

	PointsUploadThread(int points_) {
		points = points_;
	}

	public final void run() {
		// Unlike PointsUploadRunnable, this does no loading state.
		AppController.reportLevel(points);
		boolean success;
		if (PointsManager.isLoggedIn()) {
			success = PointsManager.uploadWithAccount(PointsManager.getAccountId(), points);
			PointsManager.logout();
		} else {
			success = PointsManager.upload(points);
		}
		if (success) {
			Dialog.showTimed(new String[] { "积分上传成功!" }, 1000);
		} else {
			Dialog.showTimed(new String[] { "积分上传失败!" }, 1000);
		}
	}

}
