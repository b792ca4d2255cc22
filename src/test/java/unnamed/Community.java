package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextBox;
import javax.microedition.midlet.MIDlet;

/**
 * Test helper: the community client (MainMidlet) started once per test JVM (its canvas thread and
 * AppContext are static) against the server stand-in, with a Form standing for the game that
 * "返回游戏" goes back to; keys go through the display and wait for the frame that reads them.
 */
final class Community {

    /**
     * Key codes sent to the display for the arrows, fire and back.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, BACK = -7;

    static MIDlet midlet;
    static Form game;

    private Community() {
    }

    static synchronized MIDlet start() throws Exception {
        if (midlet == null) {
            CommunityServerRunner.start();
            midlet = Emulator.start(MainMidlet.class);
            game = new Form("game");
            // Tests see that the game was entered when current() is this form.
            AppContext.returnTo = game;
            waitScreen(PlayerFeed.class);
        }
        show();
        return midlet;
    }

    /** Shows the community canvas again (after goBack or a text box). */
    static void show() throws Exception {
        AppContext.paused = false;
        if (current() != ((engine.base.MyMidlet) midlet).canvas) {
            Display.getDisplay(midlet).setCurrent(((engine.base.MyMidlet) midlet).canvas);
            Emulator.settle(midlet);
        }
        waitFrames(2);
    }

    /** Queues command id, as a button of the client does, and waits for its screen. */
    static BaseScreen open(int id, Class screen) throws Exception {
        // Drops any dialog left open by an earlier step.
        AppContext.dialogs[1] = null;
        // Kept so that waitScreen waits for a new instance, even when a screen of the same type is
        // already shown.
        BaseScreen old = AppContext.screen;
        AppContext.gameLoop.pendingCommand = id;
        return waitScreen(screen, old);
    }

    static void press(int key) throws Exception {
        // Holds the key for two frames so the frame loop reads the press before the release. It
        // gives up after 10 s.
        int frame = GameCanvas.frameCount;
        long end = System.currentTimeMillis() + 10000;
        Emulator.display(midlet).keyPressed(key);
        while (GameCanvas.frameCount < frame + 2 && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        Emulator.display(midlet).keyReleased(key);
        waitFrames(2);
    }

    static void press(int key, int times) throws Exception {
        for (int i = 0; i < times; i++) {
            press(key);
        }
    }

    /** Waits until count frames have run and nothing is loading or queued. */
    static void waitFrames(int count) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        int frame = GameCanvas.frameCount;
        while (System.currentTimeMillis() < end
                && (GameCanvas.frameCount < frame + count || AppContext.gameLoop.pendingCommand != -1 || loading())) {
            Thread.sleep(10);
        }
    }

    static boolean loading() throws Exception {
        // loading is private, so it is read by reflection.
        java.lang.reflect.Field f = AppContext.class.getDeclaredField("loading");
        f.setAccessible(true);
        return f.getBoolean(null);
    }

    static BaseScreen waitScreen(Class type) throws Exception {
        return waitScreen(type, null);
    }

    /** Waits for a screen of type other than old. */
    static BaseScreen waitScreen(Class type, BaseScreen old) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end
                && !(type.isInstance(AppContext.screen) && AppContext.screen != old && !loading())) {
            Thread.sleep(10);
        }
        // Checked again because the loop also ends on the 10 s timeout.
        if (!type.isInstance(AppContext.screen) || AppContext.screen == old) {
            throw new AssertionError("expected " + type.getName() + ", shown " + AppContext.screen);
        }
        waitFrames(2);
        return AppContext.screen;
    }

    static Displayable current() throws Exception {
        Emulator.settle(midlet);
        return Display.getDisplay(midlet).getCurrent();
    }

    /** Types text into the text box that is shown and presses its OK (or Cancel). */
    static void enter(String text, boolean ok) throws Exception {
        TextBox box = (TextBox) current();
        box.setString(text);
        // Displayable has no public way to list its commands.
        java.lang.reflect.Method commands = Displayable.class.getDeclaredMethod("getCommands");
        commands.setAccessible(true);
        Vector v = (Vector) commands.invoke(box);
        for (int i = 0; i < v.size(); i++) {
            Command c = (Command) v.elementAt(i);
            // Matches by label, so the labels must equal the text box's exactly.
            if (c.getLabel().equals(ok ? "确定" : "取消")) {
                Emulator.display(midlet).commandAction(c, box);
            }
        }
        Emulator.settle(midlet);
        waitFrames(2);
    }

    /** Every text a widget shows, rows joined by '|'. */
    static String text(Object w) {
        StringBuffer b = new StringBuffer();
        if (w instanceof Panel) {
            Vector c = ((Panel) w).children;
            for (int i = 0; i < c.size(); i++) {
                b.append(text(c.elementAt(i)));
            }
        } else if (w instanceof SelectableList) {
            Vector items = ((SelectableList) w).items;
            for (int i = 0; i < items.size(); i++) {
                b.append(text(items.elementAt(i)));
            }
        } else if (w instanceof ListItem) {
            ListItem item = (ListItem) w;
            if (item.text != null) {
                b.append(item.text).append('|');
            }
            if (w instanceof IconItem) {
                b.append(text(((IconItem) w).textBlock));
            } else if (w instanceof MenuCell) {
                b.append(text(((MenuCell) w).block));
            }
        }
        return b.toString();
    }

    /** The row list of a screen: its last list of rows. */
    static SelectableList rows(BaseScreen screen) {
        SelectableList rows = null;
        for (int i = 0; i < screen.children.size(); i++) {
            Object w = screen.children.elementAt(i);
            // A later match replaces an earlier one, so the last list wins. The result is null if
            // there is none.
            if (w instanceof ItemListNavigator || w instanceof ListPanel) {
                rows = (SelectableList) w;
            }
        }
        return rows;
    }

    /** The index of the first row of list that shows text, or -1. */
    static int row(SelectableList list, String text) {
        for (int i = 0; i < list.items.size(); i++) {
            if (text(list.items.elementAt(i)).indexOf(text) >= 0) {
                return i;
            }
        }
        return -1;
    }

    /** The text the open dialog shows, or null. */
    static String dialog() {
        return AppContext.dialogs[1] == null ? null : text(AppContext.dialogs[1]);
    }

    /** The colour of the open dialog's left border as the community canvas paints it now. */
    static int dialogBorder() {
        DialogScreen d = AppContext.dialogs[1];
        javax.microedition.lcdui.Image frame = javax.microedition.lcdui.Image.createImage(240, 320);
        ((engine.base.MyMidlet) midlet).canvas.paint(frame.getGraphics());
        int[] rgb = new int[1];
        // Samples one pixel on the left edge at half the dialog's height, in a 240×320 frame.
        frame.getRGB(rgb, 0, 1, d.x, d.y + d.height / 2, 1, 1);
        return rgb[0] & 0xFFFFFF;
    }

    /** Signs another player in on the stand-in and performs op; answers the reply lines. */
    static String[] as(String uid, String op, String[] params) throws Exception {
        // On the login reply's second line, the session id comes before the first tab.
        String sid = CommunityServerRunner.get("login", new String[] {"uid", uid})[1].split("\t")[0];
        String[] all = new String[params.length + 2];
        all[0] = "sid";
        all[1] = sid;
        System.arraycopy(params, 0, all, 2, params.length);
        return CommunityServerRunner.get(op, all);
    }

    /** The reply of as() joined by '\n', for contains checks. */
    static String asText(String uid, String op, String[] params) throws Exception {
        String[] lines = as(uid, op, params);
        StringBuffer b = new StringBuffer();
        for (int i = 0; i < lines.length; i++) {
            b.append(lines[i]).append('\n');
        }
        return b.toString();
    }

    /** A new player on the stand-in: {uid, name}. */
    static String[] newPlayer() throws Exception {
        // An empty uid makes a new player. The second line's fields 1 and 2 are the uid and the
        // name.
        String[] r = CommunityServerRunner.get("login", new String[] {"uid", ""})[1].split("\t");
        return new String[] {r[1], r[2]};
    }

    /** A new player who is already the signed-in player's friend: {uid, name}. */
    static String[] newFriend() throws Exception {
        String[] friend = newPlayer();
        as(friend[0], "friend_add", new String[] {"uid", me()});
        AppContext.call("friend_add", AppContext.param("uid", friend[0]));
        return friend;
    }

    static String me() {
        return AppContext.currentUser.uid;
    }
}
