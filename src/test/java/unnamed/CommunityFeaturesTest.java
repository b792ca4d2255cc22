/*
 * Drives the running community client through the Community helper against CommunityServerRunner.
 * Each test prepares data as other players with as(), opens a screen by queuing its command id,
 * presses keys and types into text boxes, then checks the joined widget text or the server's
 * reply.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.Community.*;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;

/**
 * Issue 8: the screens and text entries the first commit had no code for: ranking, achievements,
 * messages, comments and the nickname.
 */
public class CommunityFeaturesTest {

    /**
     * Page 1 with ten entries per page, passed to the messages call.
     */
    private static final String[] PAGE = {"p", "1", "n", "10"};

    @Before
    public void setUp() throws Exception {
        // The client starts once per JVM and its data stays between tests, so tests check relative
        // order and their own entries, not exact counts.
        Community.start();
    }

    @Test
    public void theRankingFollowsUploadedScores() throws Exception {
        String[] low = newPlayer();
        String[] high = newPlayer();
        as(low[0], "upload", new String[] {"points", "7001"});
        as(high[0], "upload", new String[] {"points", "7003"});
        AppContext.call("upload", AppContext.param("points", "7002"));
        // Rows read as rank + ". " + name + "  " + score + "分", then the 挑战 link, joined by '|'.
        String shown = text(rows(open(1, RankingScreen.class)));
        int h = shown.indexOf(". " + high[1] + "  7003分|挑战|");
        int m = shown.indexOf(". " + AppContext.currentUser.name + "  7002分|挑战|");
        int l = shown.indexOf(". " + low[1] + "  7001分|挑战|");
        // Higher scores come first, so 7003 precedes 7002, which precedes 7001.
        assertTrue(shown, h >= 0 && h < m && m < l);
    }

    @Test
    public void achievementsShowWhatWasReported() throws Exception {
        AppContext.call("report", AppContext.param("code", "1832"));
        String shown = text(open(2, AchievementScreen.class));
        // points and description as stubs/seed.txt gives them for the code
        assertTrue(shown, shown.indexOf("1832|50|单关积分超过150000|" + new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + "|") >= 0);
    }

    @Test
    public void aMessageGoesToTheFriendAndMessagesComeIn() throws Exception {
        newFriend();
        String[] friend = newFriend();
        FriendListScreen screen = (FriendListScreen) open(5, FriendListScreen.class);
        // the list filtered down to the later friend, whose row is then the first
        press(DOWN);
        press(FIRE);
        enter(friend[1], true);
        press(RIGHT);
        press(FIRE);
        // After filtering, the friend's row is at index 0.
        assertEquals(0, row(screen.listPanel, friend[1] + "|"));
        press(DOWN, 2);
        press(FIRE);
        enter("晚上一起玩", true);
        waitScreen(FriendListScreen.class, screen);
        // A message line gives the sender uid, sender name and text, separated by tabs.
        assertTrue(asText(friend[0], "messages", PAGE).indexOf(me() + "\t" + AppContext.currentUser.name + "\t晚上一起玩\t") >= 0);

        as(friend[0], "message_send", new String[] {"to", me(), "text", "好的"});
        String shown = text(open(6, MessageScreen.class));
        assertTrue(shown, shown.indexOf(friend[1] + "  ") >= 0 && shown.indexOf("|好的|") >= 0);
    }

    @Test
    public void aPostedCommentIsInCommentsAndMyComments() throws Exception {
        CommentScreen screen = (CommentScreen) open(4, CommentScreen.class);
        press(UP, 2);
        press(FIRE);
        enter("这个游戏不错", true);
        // Posting rebuilds the screen, so this waits for a CommentScreen instance other than the
        // old one.
        screen = (CommentScreen) waitScreen(CommentScreen.class, screen);
        assertTrue(text(screen.commentList).indexOf("|这个游戏不错|查看|删除|") >= 0);
        press(UP);
        press(RIGHT);
        // In this list the 查看 and 删除 links come before the comment text.
        assertTrue(text(screen.myCommentList).indexOf("|查看|删除|这个游戏不错|") >= 0);
    }

    @Test
    public void oneFireReadsTheFirstComment() throws Exception {
        as(newPlayer()[0], "comment_post", new String[] {"text", "坦克真好玩"});
        open(4, CommentScreen.class);
        press(FIRE);
        waitScreen(SpeechDialog.class);
        assertEquals("坦克真好玩", SpeechDialog.comment.text);
    }

    @Test
    public void theNicknameIsChangedOnTheServer() throws Exception {
        BaseScreen home = open(0, PlayerFeed.class);
        String old = AppContext.currentUser.name;
        press(UP);
        press(FIRE);
        // Cancel must leave the name unchanged.
        enter("新昵称", false);
        assertEquals(old, AppContext.currentUser.name);
        press(FIRE);
        enter("新昵称", true);
        home = waitScreen(PlayerFeed.class, home);
        assertEquals("新昵称", AppContext.currentUser.name);
        // The third tab-separated field of the login reply's second line is the name, as newPlayer
        // reads it.
        assertEquals("新昵称", CommunityServerRunner.get("login", new String[] {"uid", me()})[1].split("\t")[2]);
        // The header shows the name followed by the (修改) link.
        assertTrue(text(home).indexOf("新昵称|(修改)|") >= 0);
    }
}
