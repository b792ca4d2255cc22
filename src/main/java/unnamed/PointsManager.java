package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The community's front door for a game: keeps the game's identity, signs in to the community
 * server (the same sign-in AppContext uses), opens the community client over the game's display
 * and sends the game's scores and achievements.
 */
public final class PointsManager {

    private static boolean started;
    private static GameCanvas canvas;

    /** The community's headers show the game's icon. */
    public static void init(String name, int appId, String key, String secret, String icon) {
        // This must run before ProfileIconItem is built, because that loads this path.
        AppContext.iconPath = icon;
    }

    public static void configure(int leftSoftKey, int rightSoftKey) {
        // These are static on GameCanvas, so they apply to the one community canvas and every
        // screen on it.
        GameCanvas.leftSoftKey = leftSoftKey;
        GameCanvas.rightSoftKey = rightSoftKey;
    }

    public static void setEnabled(boolean enabled) {
        AppContext.enabled = enabled;
    }

    public static boolean isStarted() {
        return started;
    }

    /** Signs in to the community server once. */
    public static void start() {
        // started holds whether the last sign-in succeeded; release clears it.
        started = AppContext.signIn();
    }

    /** Shows the community client at its home over the game. */
    public static void showHome(MIDlet midlet) {
        show(midlet, 0);
    }

    /** Shows the community client at the ranking over the game. */
    public static void showRanking(MIDlet midlet) {
        show(midlet, 1);
    }

    /**
     * Builds the community's canvas and AppContext once per run, as MainMidlet does, remembers what
     * the display showed (AppContext.goBack shows it again) and queues the command.
     */
    private static void show(MIDlet midlet, int command) {
        Display display = Display.getDisplay(midlet);
        // The canvas, AppContext and the loop thread are made on the first show only, and later
        // shows reuse them.
        if (canvas == null) {
            AppContext.midlet = midlet;
            canvas = new GameCanvas(midlet);
            GameCanvas.setScreen(new AppContext());
            new Thread(canvas).start();
        }
        // This is read before setCurrent(canvas), so it is the game's displayable and not the
        // community canvas.
        AppContext.returnTo = display.getCurrent();
        AppContext.paused = false;
        // 0 opens home and 1 opens the ranking.
        AppContext.gameLoop.pendingCommand = command;
        display.setCurrent(canvas);
    }

    public static void report(String code) {
        AppContext.call("report", AppContext.param("code", code));
    }

    /** Opens what an upload needs: the sign-in. */
    public static void begin() {
        start();
    }

    /** Closes the session an upload opened. */
    public static void finish() {
        // Without a session there is nothing to close, so no logout call is made.
        if (isLoggedIn()) {
            logout();
        }
    }

    /** Lets the next start sign in again. */
    public static void release() {
        started = false;
    }

    public static boolean isLoggedIn() {
        return AppContext.sid != null;
    }

    public static String getAccountId() {
        return AppContext.currentUser.uid;
    }

    public static boolean uploadWithAccount(String accountId, int points) {
        // Only a reply whose first cell is "0" counts as success.
        return "0".equals(AppContext.call("upload", AppContext.param("uid", accountId)
                + AppContext.param("points", String.valueOf(points)))[0][0]);
    }

    /** Sends a score for the player the community signs in (signing in first when needed). */
    public static boolean upload(int points) {
        return "0".equals(AppContext.call("upload", AppContext.param("points", String.valueOf(points)))[0][0]);
    }

    public static void logout() {
        AppContext.call("logout", "");
        // The session id is cleared whatever the reply, so isLoggedIn is false afterwards.
        AppContext.sid = null;
    }
}
