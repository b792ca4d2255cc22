/*
 * Checks sign-in and the community client's server calls end to end: this player acts through the
 * screens and AppContext, while other players are made and act through raw GETs from
 * CommunityServerRunner. What the server then holds is compared with what the screens show. The
 * cases cover URL encoding with a charset the platform lacks, sign-in and keeping the player,
 * friend requests, search, challenges, a challenge's three answers, and an unreachable server.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static unnamed.Community.*;

import org.junit.Before;
import org.junit.Test;

/**
 * Issue 7: sign-in and the server calls of the community client, through its screens, against the
 * running stand-in; other players act through plain HTTP.
 */
public class CommunityServerCallsTest {

    /**
     * Paging pairs for list ops, page 1 with 10 entries, used by the raw calls that read another
     * player's lists.
     */
    private static final String[] PAGE = {"p", "1", "n", "10"};

    @Before
    public void setUp() throws Exception {
        Community.start();
    }

    @Test
    public void anEncodingThePlatformLacksFallsBackForEveryCharacter() {
        // a character after a literal one is encoded as it is at the start
        assertEquals("a" + UrlEncoder.encode("中", "no-such-charset"), UrlEncoder.encode("a中", "no-such-charset"));
        // With a charset the platform lacks, a non-ASCII character still comes out
        // percent-encoded, and "a中" encodes as "a" plus the encoding of "中", so a preceding
        // literal character does not change it.
        assertTrue(UrlEncoder.encode("中", "no-such-charset").startsWith("%"));
    }

    @Test
    public void signInFillsThePlayerAndKeepsHimNextTime() throws Exception {
        String uid = me();
        assertNotNull(AppContext.sid);
        // The login answer's second line, split on tabs, holds the nickname in field 2; the client
        // must show that same name and all six feature flags.
        String name = CommunityServerRunner.get("login", new String[] {"uid", uid})[1].split("\t")[2];
        assertEquals(name, AppContext.currentUser.name);
        for (int i = 0; i < 6; i++) {
            assertTrue(AppContext.offeredFeatures[i]);
        }
        assertTrue(text(open(0, PlayerFeed.class)).indexOf(name + "|(修改)|") >= 0);

        // Clearing sid forces a new signIn, which must succeed with the same uid, so the player is
        // kept and not created again.
        AppContext.sid = null;
        assertTrue(AppContext.signIn());
        assertEquals(uid, me());
    }

    @Test
    public void requestsAreListedAgreedAndIgnored() throws Exception {
        String[] a = newPlayer();
        String[] b = newPlayer();
        as(a[0], "friend_add", new String[] {"uid", me()});
        as(b[0], "friend_add", new String[] {"uid", me()});
        BaseScreen screen = open(51, FriendRequestScreen.class);
        // A request row's text is the sender's nickname, the fixed request wording and its two
        // buttons; b's row is found by that text.
        assertTrue(row(rows(screen), b[1] + " 想添加你为好友|同意|拒绝|") >= 0);

        SelectableList list = rows(screen);
        // FIRE on the first button agrees to a's request: the list is rebuilt as a new object, a's
        // friends include this player, and a's row is gone.
        press(DOWN, row(list, a[1] + " 想添加你为好友|"));
        press(FIRE);
        assertTrue(rows(screen) != list);
        assertTrue(asText(a[0], "friends", PAGE).indexOf(me() + "\t") >= 0);
        assertEquals(-1, row(rows(screen), a[1] + " 想添加你为好友|"));

        // RIGHT moves to the second button of b's row, which asks "确认忽略?" first; after FIRE, b is
        // neither in this player's requests nor a friend.
        press(DOWN, row(rows(screen), b[1] + " 想添加你为好友|"));
        press(RIGHT);
        press(FIRE);
        assertTrue(dialog().startsWith("确认忽略?|"));
        press(FIRE);
        assertEquals(-1, row(rows(screen), b[1] + " 想添加你为好友|"));
        // joined flattens the answer so indexOf can look for b's uid followed by a tab.
        assertTrue(joined(AppContext.call("requests", "&p=1&n=10")).indexOf(b[0] + "\t") < 0);
        assertTrue(asText(b[0], "friends", PAGE).indexOf(me() + "\t") < 0);
    }

    @Test
    public void searchAddsAndViewsAPlayer() throws Exception {
        SearchScreen screen = (SearchScreen) open(7, SearchScreen.class);
        press(FIRE);
        // The second argument of enter differs per field: the phone ends up in phoneField, while
        // the nickname entry leaves nicknameField.text null.
        enter("13900000003", true);
        assertEquals("13900000003", screen.phoneField.text);
        press(DOWN);
        press(FIRE);
        enter("阿", false);
        assertNull(screen.nicknameField.text);
        press(DOWN);
        press(FIRE);
        BaseScreen results = waitScreen(SearchResultScreen.class, screen);
        // The search for 13900000003 lists 阿强 with 添加好友 and 查看; FIRE sends a request that shows in
        // s3's requests, and RIGHT then FIRE opens that player's FriendScreen.
        assertTrue(text(results).indexOf("|阿强|添加好友|查看|") >= 0);

        press(FIRE);
        assertTrue(asText("s3", "requests", PAGE).indexOf(me() + "\t") >= 0);
        press(RIGHT);
        press(FIRE);
        assertTrue(text(waitScreen(FriendScreen.class, results)).indexOf("好友阿强的成就") >= 0);
    }

    @Test
    public void challengesAreCancelledAndAccepted() throws Exception {
        String[] a = newPlayer();
        String[] b = newPlayer();
        as(a[0], "challenge_create", new String[] {"type", "1", "hours", "6", "to", me()});
        as(b[0], "challenge_create", new String[] {"type", "1", "hours", "6", "to", me()});
        ChallengeScreen screen = (ChallengeScreen) open(3, ChallengeScreen.class);
        // b's row is found by nickname plus "向". Two RIGHTs reach the row's third control, and the
        // row then leaves listA. b's own answer then has just the first line plus the record
        // "1\t1".
        press(DOWN, row(screen.listA, b[1] + "向"));
        press(RIGHT, 2);
        press(FIRE);
        assertEquals(-1, row(screen.listA, b[1] + "向"));
        assertEquals("1\t1", as(b[0], "challenges", PAGE)[1]);
        assertEquals(2, as(b[0], "challenges", PAGE).length);

        int row = row(screen.listA, a[1] + "向");
        assertTrue(text(screen.listA.items.elementAt(row)).indexOf("等待应战|应战|取消|") >= 0);
        // The selection may sit above or below a's row, so the direction and count come from the
        // difference; for example, selected 2 and row 0 gives UP twice.
        int from = screen.listA.selectedIndex;
        press(row > from ? DOWN : UP, Math.abs(row - from));
        press(RIGHT);
        press(FIRE);
        assertSame(game, current());
        show();
        assertTrue(asText(a[0], "challenges", PAGE).indexOf(a[1] + "向" + AppContext.currentUser.name) >= 0);
        assertTrue(asText(a[0], "challenges", PAGE).indexOf("已应战") >= 0);
    }

    @Test
    public void aChallengeAnswers0Then3001ThenAnError() throws Exception {
        String[] rival = newPlayer();
        // The rival uploads 9999 points and this player 8, so both are in the ranking and the
        // rival's row can be picked.
        as(rival[0], "upload", new String[] {"points", "9999"});
        AppContext.call("upload", AppContext.param("points", "8"));
        BaseScreen ranking = open(1, RankingScreen.class);
        press(DOWN, row(rows(ranking), ". " + rival[1] + "  "));
        press(FIRE);
        BaseScreen setup = waitScreen(ChallengeSetupPage.class, ranking);
        press(DOWN);
        press(FIRE);
        waitFrames(5);
        assertSame(game, current());
        assertTrue(asText(rival[0], "challenges", PAGE).indexOf(AppContext.currentUser.name + "向" + rival[1]) >= 0);

        show();
        Thread.sleep(1000);
        press(FIRE);
        waitFrames(5);
        assertTrue(AppContext.dialogs[1] instanceof WaitDialog);
        // A second identical challenge is made by a raw call to read its answer; the WaitDialog
        // must open with that first line minus its first five characters, followed by 查看 and 返回.
        assertTrue(dialog().replace("|", "").startsWith(as(me(), "challenge_create",
                new String[] {"type", "1", "hours", "6", "to", rival[0]})[0].substring(5) + "查看返回"));
        press(FIRE);
        waitScreen(ChallengeScreen.class, setup);

        ranking = open(1, RankingScreen.class);
        // Challenging oneself from one's own ranking row gives an answer starting "2\t"; the
        // dialog shows its message with 确定 and 取消, FIRE closes it, and BACK returns to
        // RankingScreen.
        press(DOWN, row(rows(ranking), ". " + AppContext.currentUser.name + "  "));
        press(FIRE);
        setup = waitScreen(ChallengeSetupPage.class, ranking);
        press(DOWN);
        press(FIRE);
        waitFrames(5);
        String error = as(me(), "challenge_create", new String[] {"type", "1", "hours", "6", "to", me()})[0];
        assertTrue(error.startsWith("2\t"));
        assertTrue(dialog().replace("|", "").startsWith(error.substring(2) + "确定取消"));
        press(FIRE);
        assertNull(AppContext.dialogs[1]);
        press(BACK);
        waitScreen(RankingScreen.class, setup);
    }

    @Test
    public void withoutServerTheErrorIsShownAndTheScreenStaysUsable() throws Exception {
        // Community-Url is pointed at loopback port 1, where the test expects the connection to
        // fail; finally restores it and clears the dialog slot, so later tests reach the server
        // again.
        String url = System.getProperty("Community-Url");
        System.setProperty("Community-Url", "http://127.0.0.1:1/");
        try {
            BaseScreen comments = open(4, CommentScreen.class);
            assertTrue(dialog().startsWith("无法连接服务器|"));
            assertEquals(0x3F760A, dialogBorder());
            press(FIRE);
            assertNull(AppContext.dialogs[1]);
            press(BACK);
            waitScreen(PlayerFeed.class, comments);
        } finally {
            System.setProperty("Community-Url", url);
            AppContext.dialogs[1] = null;
        }
    }

    /**
     * Joins an answer into text, with tabs between fields and a newline after each row; an empty
     * answer gives an empty string.
     */
    private static String joined(String[][] answer) {
        StringBuffer b = new StringBuffer();
        for (int i = 0; i < answer.length; i++) {
            for (int j = 0; j < answer[i].length; j++) {
                b.append(answer[i][j]).append(j + 1 < answer[i].length ? '\t' : '\n');
            }
        }
        return b.toString();
    }
}
