/*
 * Connects the game to PointsManager. A static block sets the manager up once, when the class is
 * first used. The static methods start the manager, open its home and ranking views, start upload
 * and reload threads, and report a stage code worked out from a score. startWorker raises the
 * shared loading flag only on the call that actually starts the manager.
 */
package unnamed;

import javax.microedition.midlet.MIDlet;

public final class AppController {

    private static boolean initialized = false;
    public static boolean loading = false;

    static {
        // This runs before any method below can call into the manager, so they all find it already
        // initialised and switched off.
        PointsManager.init("嘟嘟坦克W", 10217, "YOUR_APP_ID", "YOUR_APP_SECRET", "/icon.png");
        PointsManager.configure(-6, -7);
        PointsManager.setEnabled(false);
    }

    public static void startWorker(int points) {
        if (!PointsManager.isStarted()) {
            loading = true;
            PointsManager.start();
        }
        // A new upload thread is started on every call, even when the manager was already running.
        new PointsUploadThread(points).start();
    }

    public static void showCommunityHome(MIDlet midlet) {
        PointsManager.showHome(midlet);
    }

    public static void showCommunityRanking(MIDlet midlet) {
        PointsManager.showRanking(midlet);
    }

    public static void startLoader() {
        ReloadDelayTask task = new ReloadDelayTask();
        new Thread(task).start();
    }

    public static void startTask(int points) {
        PointsUploadRunnable task = new PointsUploadRunnable(points);
        new Thread(task).start();
    }

    // Maps the score to a stage and reports its code (1828 + stage).
    static void reportLevel(int score) {
        int level = score;
        StringBuffer buffer = new StringBuffer();
        int stage;
        // Worked values: 30000 gives stage 0 and code 1828. 35000 and 60000 both give stage 1.
        // 95000 gives stage 2 and reports "1830". 150001 gives stage 4.
        if (level <= 30000) {
            stage = 0;
        } else if (level <= 40000 || level > 80000) {
            if (level > 80000 && level <= 120000) {
                stage = 2;
            } else if (level > 120000 && level <= 150000) {
                stage = 3;
            } else if (level > 150000) {
                stage = 4;
            } else {
                stage = 1;
            }
        } else {
            stage = 1;
        }
        PointsManager.report(buffer.append(1828 + stage).append("").toString());
    }
}
