/*
 * Drives the community client by key presses, with Community.start() run before each test, and
 * checks which screen class comes up. It checks that each home button opens its screen and BACK
 * returns, and that a paged friend-request list moves to page two. It also checks that deleting a
 * friend first shows a dialog: cancelling keeps the friend, and confirming removes the friendship
 * on the server as well.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static unnamed.Community.*;

import org.junit.Before;
import org.junit.Test;

/**
 * Issue 6: the community client's screens, reached from MainMidlet's start with the keys.
 */
public class CommunityScreensTest {

    @Before
    public void setUp() throws Exception {
        Community.start();
    }

    @Test
    public void menuAndButtonsOpenTheirScreens() throws Exception {
        BaseScreen shown = open(0, PlayerFeed.class);
        // moves[i] and screens[i] pair by index, and the paths read as two rows of three buttons;
        // for example, index 4 presses DOWN then RIGHT to reach FriendListScreen.
        int[][] moves = {{}, {RIGHT}, {RIGHT, RIGHT}, {DOWN}, {DOWN, RIGHT}, {DOWN, RIGHT, RIGHT}};
        Class[] screens = {RankingScreen.class, AchievementScreen.class, ChallengeScreen.class, CommentScreen.class,
                FriendListScreen.class, MessageScreen.class};
        for (int i = 0; i < screens.length; i++) {
            for (int j = 0; j < moves[i].length; j++) {
                press(moves[i][j]);
            }
            // Each waitScreen call gets the screen shown before it and its result becomes the new
            // shown value, so the next wait has the right screen to compare against.
            press(FIRE);
            shown = waitScreen(screens[i], shown);
            // BACK returns to PlayerFeed after every screen, so each path starts again from the
            // same button.
            press(BACK);
            shown = waitScreen(PlayerFeed.class, shown);
        }
        // From FriendListScreen, FIRE on its first control leads to SearchScreen, and one RIGHT
        // over leads to FriendRequestScreen.
        shown = open(5, FriendListScreen.class);
        press(FIRE);
        shown = waitScreen(SearchScreen.class, shown);
        press(BACK);
        shown = waitScreen(FriendListScreen.class, shown);
        press(RIGHT);
        press(FIRE);
        shown = waitScreen(FriendRequestScreen.class, shown);
        press(BACK);
        waitScreen(FriendListScreen.class, shown);
    }

    @Test
    public void thePagerShowsTheNextPage() throws Exception {
        // Eleven players each send this player a friend_add, so the request list needs a second
        // page; the first page's text carries "|1/".
        String[][] players = new String[11][];
        for (int i = 0; i < players.length; i++) {
            players[i] = newPlayer();
            as(players[i][0], "friend_add", new String[] {"uid", me()});
        }
        try {
            BaseScreen screen = open(51, FriendRequestScreen.class);
            SelectableList page1 = rows(screen);
            assertTrue(text(page1).indexOf("|1/") >= 0);
            // Goes to the last row of page one, where RIGHT then FIRE reaches the next-page
            // control, then waits two frames for the new list.
            press(DOWN, page1.items.size() - 1);
            press(RIGHT);
            press(FIRE);
            waitFrames(2);
            SelectableList page2 = rows(screen);
            // Page two must be a new SelectableList, marked "|2/", that lacks page one's first
            // row.
            assertTrue(page2 != page1);
            assertTrue(text(page2).indexOf("|2/") >= 0);
            assertTrue(text(page2).indexOf(text(page1.items.elementAt(0))) < 0);
        } finally {
            // Every request is ignored again in finally, so the eleven rows do not stay in this
            // player's list for later tests.
            for (int i = 0; i < players.length; i++) {
                AppContext.call("request_ignore", AppContext.param("uid", players[i][0]));
            }
        }
    }

    @Test
    public void deletingAFriendAsksFirst() throws Exception {
        String[] friend = newFriend();
        FriendListScreen screen = (FriendListScreen) open(5, FriendListScreen.class);
        // Moves DOWN two more than the friend's index in listPanel; row gives -1 when the text is
        // absent, which the later check relies on.
        press(DOWN, 2 + row(screen.listPanel, friend[1] + "|"));
        press(RIGHT);
        press(FIRE);
        assertTrue(AppContext.dialogs[1] instanceof DeleteResultHandler);
        assertTrue(dialog().startsWith("确认删除?|确定|取消|"));
        assertEquals(0x3F760A, dialogBorder());

        // RIGHT then FIRE picks the dialog's second button, 取消: the dialog closes, the row stays,
        // and the server still lists this player among the friend's friends.
        press(RIGHT);
        press(FIRE);
        assertNull(AppContext.dialogs[1]);
        assertTrue(row(screen.listPanel, friend[1] + "|") >= 0);
        assertTrue(asText(friend[0], "friends", new String[] {"p", "1", "n", "10"}).indexOf(me() + "\t") >= 0);

        // The first FIRE opens the dialog again from the still-selected control, and the second
        // picks its first button, 确定; both the row and the server-side friendship are then gone.
        press(FIRE);
        press(FIRE);
        assertNull(AppContext.dialogs[1]);
        assertEquals(-1, row(screen.listPanel, friend[1] + "|"));
        assertTrue(asText(friend[0], "friends", new String[] {"p", "1", "n", "10"}).indexOf(me() + "\t") < 0);
    }
}
