package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * The community client on GameCanvas: holds the current screen and the modal dialog (dialogs[1]),
 * turns queued command ids into screens, draws the busy overlay while a loader thread works, and
 * owns the sign-in and every call to the community server (HTTP GET, see the wire protocol:
 * line 1 "code\tmessage", for lists line 2 "totalPages\tcurrentPage", then one record a line).
 */
public class AppContext extends GameScreen {

    /**
     * Set once goBack runs; from then on onTick ignores input and goBack returns at once.
     */
    public static boolean paused;
    public static boolean enabled;
    public static MIDlet midlet;
    /** What the display showed before the community (the game); goBack shows it again. */
    public static Displayable returnTo;
    /** The command queue: the AppContext itself. */
    public static GameLoop gameLoop;
    /**
     * Only index 1 is used. While it is set, it takes all updates, and the screen is still painted
     * under it.
     */
    public static DialogScreen[] dialogs = new DialogScreen[2];
    /** Which of the six home menu features the server offers. */
    public static boolean[] offeredFeatures = new boolean[6];

    /** The signed-in player; sid is the session, null while not signed in. */
    public static UserInfo currentUser = new UserInfo();
    public static ContactInfo localContact = new ContactInfo();
    public static String sid;
    public static String iconPath = "/res/avatar.png";
    public static String headerText = "";
    public static String selectedChallenge;
    public static String newChallengeId;
    public static String loadFailedMessage = "加载失败";
    /** Total pages and current page of the last list call. */
    public static int pageCount = 1;
    public static int currentPage = 1;

    static BaseScreen screen;
    private static boolean loading;
    private static MessageActionState messageState = new MessageActionState();

    public AppContext() {
        // Screens queue commands by setting pendingCommand on this object through gameLoop.
        gameLoop = this;
        pendingCommand = 0;
    }

    public void onTick() {
        // While loading, neither the dialog nor the screen gets updates, so every loader thread
        // must end with hideLoading.
        if (paused || loading) {
            return;
        }
        if (dialogs[1] != null) {
            dialogs[1].update();
        } else if (screen != null) {
            screen.update();
        }
    }

    public void paintContent(Graphics g) {
        int w = GameCanvas.width;
        int h = GameCanvas.height;
        // Resets the clip because screens and dialogs may narrow it while painting.
        g.setClip(0, 0, w, h);
        if (screen == null) {
            g.setColor(0xFFFFFF);
            g.fillRect(0, 0, w, h);
        } else {
            screen.paint(g);
        }
        if (dialogs[1] != null) {
            dialogs[1].paint(g);
        }
        // Drawn last so the busy box covers both the screen and the dialog.
        if (loading) {
            g.setClip(0, 0, w, h);
            g.setFont(AppFonts.defaultFont);
            // The box spans two thirds of the width, with w / 6 on each side. For example, w = 240
            // gives x 40 and width 160, and the height is the font height plus 16.
            int boxH = AppFonts.defaultFont.getHeight() + 16;
            g.setColor(0x262425);
            g.fillRect(w / 6, (h - boxH) / 2, w * 2 / 3, boxH);
            g.setColor(0xFFFFFF);
            Resources.drawText(g, "加载中...", w / 2, h / 2);
        }
    }

    public void onCommand(int id) {
        // Every command tries to sign in first when there is no session. A failed sign-in does not
        // stop the screen from being built, because each later call tries again.
        signIn();
        switch (id) {
        case 0:
            startLoader(new PlayerFeedThread(this));
            break;
        case 1:
            screen = new RankingScreen();
            break;
        case 2:
            screen = new AchievementScreen();
            break;
        case 3:
            screen = new ChallengeScreen();
            break;
        case 4:
            screen = new CommentScreen();
            break;
        case 5:
            startLoader(new FriendThread(this));
            break;
        case 6:
            screen = new MessageScreen();
            break;
        case 7:
            screen = new SearchScreen();
            break;
        case 8:
            startLoader(new SearchResultThread(this));
            break;
        case 9:
        case 42:
            // Ids 9 and 42 are passed on unchanged as the message mode. Ids not listed leave the
            // screen as it is.
            messageState.setMode((byte) id);
            break;
        case 43:
            screen = new SpeechDialog();
            break;
        case 51:
            startLoader(new FriendRequestThread(this));
            break;
        case 54:
            screen = new FriendScreen();
            break;
        }
    }

    private static void startLoader(Thread loader) {
        // loading is set before the thread starts. If the thread called hideLoading before this
        // line ran, the overlay would stay up and block all updates.
        showLoading();
        loader.start();
    }

    /** Makes s the current screen (loader threads). */
    public static void load(BaseScreen s) {
        screen = s;
    }

    public static void showLoading() {
        loading = true;
    }

    public static void hideLoading() {
        loading = false;
    }

    /** Shows message in a dialog over the current screen. */
    public static void showError(String message) {
        DialogScreen dialog = new DialogScreen();
        dialog.showMessage(message);
        // Replaces any dialog that is already showing.
        dialogs[1] = dialog;
    }

    public static MessageActionState getMessageState() {
        return messageState;
    }

    /** "返回游戏": shows what the display showed before the community, or ends the MIDlet. */
    public static void goBack() {
        if (paused) {
            return;
        }
        paused = true;
        if (returnTo != null) {
            Display.getDisplay(midlet).setCurrent(returnTo);
        } else {
            // With nothing to return to, leaving the community ends the MIDlet.
            midlet.notifyDestroyed();
        }
    }

    /** After leaving home: no challenge stays selected. */
    public static void resetState() {
        selectedChallenge = null;
    }

    // ---- the community server ----

    /** Signs in once (the player's uid is kept in a RecordStore); says whether it worked. */
    public static boolean signIn() {
        if (sid == null) {
            login();
        }
        return sid != null;
    }

    private static String[][] login() {
        String uid = null;
        try {
            // Store errors are swallowed, so login still runs with a null uid, which encode sends
            // as an empty value.
            RecordStore rs = RecordStore.openRecordStore("CommunityUser", true);
            if (rs.getNumRecords() > 0) {
                // Record ids in a RecordStore start at 1, so record 1 is the first one stored.
                uid = new String(rs.getRecord(1), "UTF-8");
            }
            rs.closeRecordStore();
        } catch (Exception e) {
        }
        String[][] answer = fetch("login", "uid=" + encode(uid));
        if ("0".equals(answer[0][0]) && answer.length > 1) {
            String[] r = answer[1];
            currentUser.uid = r[1];
            // The name is kept in three places; rename updates the same three.
            currentUser.name = localContact.authorName = headerText = r[2];
            for (int i = 0; i < offeredFeatures.length; i++) {
                offeredFeatures[i] = i < r[3].length() && r[3].charAt(i) == '1';
            }
            try {
                RecordStore rs = RecordStore.openRecordStore("CommunityUser", true);
                byte[] b = r[1].getBytes("UTF-8");
                // Overwrites the single stored uid, or adds it as the first record in a fresh
                // store.
                if (rs.getNumRecords() > 0) {
                    rs.setRecord(1, b, 0, b.length);
                } else {
                    rs.addRecord(b, 0, b.length);
                }
                rs.closeRecordStore();
            } catch (Exception e) {
            }
            // The session is set only after the user data and the stored uid have been handled.
            sid = r[0];
        }
        return answer;
    }

    /**
     * Performs one protocol op for the signed-in player (signing in first when needed). query holds
     * the op's parameters as made by param ("&name=value..."). Answers the lines of the reply split
     * at tabs: line 1 is {code, message}, then (list ops) {totalPages, currentPage}, then the records.
     * A request that fails answers {{"-1", reason}}.
     */
    public static String[][] call(String op, String query) {
        if (sid == null) {
            String[][] answer = login();
            // If sign-in fails, the login answer is returned as it is, with its non-zero code and
            // message.
            if (sid == null) {
                return answer;
            }
        }
        String[][] answer = fetch(op, "sid=" + encode(sid) + query);
        // Code "1" drops the session so that the next call signs in again. The answer is still
        // returned to the caller.
        if ("1".equals(answer[0][0])) {
            sid = null;
        }
        return answer;
    }

    /** "&name=value" with the value URL-encoded, for call. */
    public static String param(String name, String value) {
        // The leading "&" lets parameters be appended straight after "sid=...".
        return "&" + name + "=" + encode(value);
    }

    private static String encode(String value) {
        return UrlEncoder.encode(value == null ? "" : value, "UTF-8");
    }

    private static String[][] fetch(String op, String query) {
        HttpConnection c = null;
        InputStream in = null;
        try {
            // The base URL comes from the application property, then the system property, then the
            // local default. op is appended directly, so the base must end with "/".
            String base = midlet == null ? null : midlet.getAppProperty("Community-Url");
            if (base == null) {
                base = System.getProperty("Community-Url");
            }
            if (base == null) {
                base = "http://127.0.0.1:8080/";
            }
            c = (HttpConnection) Connector.open(base + op + "?" + query);
            in = c.openInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int n;
            // Reads until read returns -1 (end of stream).
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            String text = new String(out.toByteArray(), "UTF-8");
            // Only one trailing newline is dropped, so a final empty record does not appear. For
            // example, "0\tok\n" becomes one line.
            String[] lines = split(text.endsWith("\n") ? text.substring(0, text.length() - 1) : text, '\n');
            String[][] answer = new String[lines.length][];
            for (int i = 0; i < lines.length; i++) {
                answer[i] = split(lines[i], '\t');
            }
            if (answer[0].length < 2) {
                return new String[][] {{"-1", "服务器应答有误"}};
            }
            return answer;
        } catch (Exception e) {
            return new String[][] {{"-1", "无法连接服务器"}};
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (c != null) {
                    c.close();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Empty fields are kept, and the result always has at least one element. "a\t\tb" gives {"a",
     * "", "b"}, and "" gives {""}.
     */
    private static String[] split(String s, char sep) {
        Vector parts = new Vector();
        int start = 0;
        int i;
        while ((i = s.indexOf(sep, start)) >= 0) {
            parts.addElement(s.substring(start, i));
            start = i + 1;
        }
        parts.addElement(s.substring(start));
        String[] result = new String[parts.size()];
        parts.copyInto(result);
        return result;
    }

    /** call, showing the error text to the player when the answer is not ok. */
    private static String[][] ask(String op, String query) {
        String[][] answer = call(op, query);
        if (!"0".equals(answer[0][0])) {
            showError(answer[0][1]);
        }
        return answer;
    }

    private static boolean done(String op, String query) {
        return "0".equals(ask(op, query)[0][0]);
    }

    /** The records of one page of a list op; sets pageCount and currentPage. */
    private static String[][] list(String op, int page, int size, String query) {
        String[][] answer = ask(op, "&p=" + page + "&n=" + size + query);
        // Both are reset to 1 first, so a failed call leaves one page of one.
        pageCount = 1;
        currentPage = 1;
        if (answer.length < 2) {
            return new String[0][];
        }
        pageCount = Integer.parseInt(answer[1][0]);
        currentPage = Integer.parseInt(answer[1][1]);
        String[][] records = new String[answer.length - 2][];
        System.arraycopy(answer, 2, records, 0, records.length);
        return records;
    }

    /** Players from records that start with uid and name. */
    private static Vector users(String[][] records) {
        Vector v = new Vector();
        for (int i = 0; i < records.length; i++) {
            UserInfo user = new UserInfo();
            user.uid = records[i][0];
            user.name = records[i][1];
            v.addElement(user);
        }
        return v;
    }

    public static Vector loadFriends(int page, int size) {
        return users(list("friends", page, size, ""));
    }

    public static boolean deleteFriend(String uid) {
        return done("friend_delete", param("uid", uid));
    }

    public static Vector loadRequests(int page, int size) {
        return users(list("requests", page, size, ""));
    }

    /** Asks uid to be friends, or agrees to uid's request. */
    public static boolean addFriend(String uid) {
        return done("friend_add", param("uid", uid));
    }

    /** Ignores uid's friend request. */
    public static boolean ignoreRequest(String uid) {
        return done("request_ignore", param("uid", uid));
    }

    public static Vector searchUsers(String nick, String phone, int page, int size) {
        return users(list("search", page, size, param("nick", nick) + param("phone", phone)));
    }

    /** The reached achievements of player uid (empty: mine) as RoomInfo. */
    public static Vector loadAchievements(String uid) {
        String[][] answer = ask("achievements", param("uid", uid));
        Vector v = new Vector();
        for (int i = 1; i < answer.length; i++) {
            RoomInfo a = new RoomInfo();
            a.title = answer[i][0];
            a.points = Integer.parseInt(answer[i][1]);
            a.description = answer[i][2];
            a.date = answer[i][3];
            a.reached = "1".equals(answer[i][4]);
            v.addElement(a);
        }
        return v;
    }

    /** My challenge wins, losses and win rate. */
    public static String[] loadStats() {
        String[][] answer = ask("stats", "");
        return answer.length > 1 ? answer[1] : new String[] {"0", "0", "0%"};
    }

    /** Open and accepted challenges: sender = id, time = creator's name, content = text. */
    public static Vector loadRecordPage(int page, int size) {
        String[][] records = list("challenges", page, size, "");
        Vector v = new Vector();
        for (int i = 0; i < records.length; i++) {
            MessageInfo m = new MessageInfo();
            m.sender = records[i][0];
            m.time = records[i][1];
            m.content = records[i][2];
            v.addElement(m);
        }
        return v;
    }

    /** Finished challenges (content = text). */
    public static Vector loadMoreRecordPage(int page, int size) {
        String[][] records = list("challenge_history", page, size, "");
        Vector v = new Vector();
        for (int i = 0; i < records.length; i++) {
            MessageInfo m = new MessageInfo();
            m.content = records[i][0];
            v.addElement(m);
        }
        return v;
    }

    public static boolean deleteRecord(String id) {
        return done("challenge_cancel", param("id", id));
    }

    /** Accepts (or continues) the selected challenge, then goes back to the game to play it. */
    public static void openSelected() {
        String id = selectedChallenge;
        // The selection is cleared before the call, so a failed accept also drops it.
        selectedChallenge = null;
        if (id != null && done("challenge_accept", param("id", id))) {
            goBack();
        }
    }

    /** Challenges player to for hours: code and message of the answer, sender = the new id. */
    public static MessageInfo createChallenge(int type, String hours, String to) {
        String[][] answer = call("challenge_create", param("type", String.valueOf(type)) + param("hours", hours)
                + param("to", to));
        MessageInfo reply = new MessageInfo();
        reply.code = answer[0][0];
        reply.message = answer[0][1];
        if (answer.length > 1) {
            reply.sender = answer[1][0];
        }
        return reply;
    }

    /** Comments: id, author uid and name, text and time. */
    private static Vector comments(String op, int page, int size) {
        String[][] records = list(op, page, size, "");
        Vector v = new Vector();
        for (int i = 0; i < records.length; i++) {
            ContactInfo c = new ContactInfo();
            c.id = records[i][0];
            c.authorUid = records[i][1];
            c.authorName = records[i][2];
            c.text = records[i][3];
            c.time = records[i][4];
            v.addElement(c);
        }
        return v;
    }

    public static Vector loadPage(int page, int size) {
        return comments("comments", page, size);
    }

    public static Vector loadMyPage(int page, int size) {
        return comments("my_comments", page, size);
    }

    public static boolean deleteComment(String id) {
        return done("comment_delete", param("id", id));
    }

    public static boolean postComment(String text) {
        return done("comment_post", param("text", text));
    }

    /** My feed lines. */
    public static Vector fetchItems(int page, int size) {
        String[][] records = list("feed", page, size, "");
        Vector v = new Vector();
        for (int i = 0; i < records.length; i++) {
            ListLabel line = new ListLabel();
            line.text = records[i][0];
            v.addElement(line);
        }
        return v;
    }

    /** Players by best score: rank, uid, name, score. */
    public static Vector loadRanking(int page, int size) {
        String[][] records = list("ranking", page, size, "");
        Vector v = new Vector();
        for (int i = 0; i < records.length; i++) {
            UserInfo user = new UserInfo();
            user.rank = Integer.parseInt(records[i][0]);
            user.uid = records[i][1];
            user.name = records[i][2];
            user.score = Integer.parseInt(records[i][3]);
            v.addElement(user);
        }
        return v;
    }

    /** Messages I received: sender = the sender's name, content = text, time = time. */
    public static Vector loadMessages(int page, int size) {
        String[][] records = list("messages", page, size, "");
        Vector v = new Vector();
        for (int i = 0; i < records.length; i++) {
            MessageInfo m = new MessageInfo();
            // Field 0 of each record is not used.
            m.sender = records[i][1];
            m.content = records[i][2];
            m.time = records[i][3];
            v.addElement(m);
        }
        return v;
    }

    public static boolean sendMessage(String uid, String text) {
        return done("message_send", param("to", uid) + param("text", text));
    }

    /** Sets my nickname. */
    public static boolean rename(String name) {
        // The local name changes only after the server accepts the new name.
        if (!done("rename", param("name", name))) {
            return false;
        }
        currentUser.name = localContact.authorName = headerText = name;
        return true;
    }
}
