/*
 * Plays the tank game in the emulator to a won battle and checks what PointsManager sends to the
 * community server. The score must reach the ranking and the matching achievement must be
 * recorded. An unreachable server must show a failure text in both loading modes, and the
 * community home must open over the game and go back to it. Each test starts the server and the
 * game and resets; afterwards it waits for a dialog to close and resets again.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static unnamed.TankGame.*;

import javax.microedition.lcdui.Display;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Issue 9: the tank game meets the community through PointsManager, against the server stand-in.
 */
public class PointsManagerTest {

    @Before
    public void toMainMenu() throws Exception {
        CommunityServerRunner.start();
        start();
        reset();
    }

    @After
    public void cleanUp() throws Exception {
        // the upload's message closes itself
        for (int i = 0; i < 100 && Dialog.active; i++) {
            Thread.sleep(20);
        }
        reset();
    }

    /** The dialog text the game shows, once it reads text. */
    private static String shown(String text) throws Exception {
        // Polls Dialog's messageLines up to 250 times, 20 ms apart (about 5 seconds), stopping
        // once the first line equals text; it returns the last first line seen, or null if there
        // was none.
        String[] lines = null;
        for (int i = 0; i < 250; i++) {
            lines = (String[]) get(Dialog.class, null, "messageLines");
            if (lines != null && lines[0].equals(text)) {
                break;
            }
            Thread.sleep(20);
        }
        return lines == null ? null : lines[0];
    }

    private static String[] recordOf(String op, String uid) throws Exception {
        // Signs in as s1 for a sid, then reads up to 100 records of op for uid. For ranking it
        // returns the record whose second field is uid; for any other op it returns the last line.
        // It returns null when nothing matches.
        String sid = CommunityServerRunner.get("login", new String[] {"uid", "s1"})[1].split("\t")[0];
        String[] answer = CommunityServerRunner.get(op, new String[] {"sid", sid, "uid", uid, "n", "100"});
        for (int i = 1; i < answer.length; i++) {
            String[] record = answer[i].split("\t");
            if (op.equals("ranking") ? record[1].equals(uid) : i == answer.length - 1) {
                return record;
            }
        }
        return null;
    }

    @Test
    public void aWonMissionsScoreAndAchievementReachTheCommunity() throws Exception {
        AppController.loading = false;
        battle();
        win();
        press(SOFT_LEFT);
        assertEquals("积分上传成功", shown("积分上传成功"));
        // Waits up to about 2 seconds for PointsManager to finish before reading the server.
        for (int i = 0; i < 100 && PointsManager.isStarted(); i++) {
            Thread.sleep(20);
        }
        String[] rank = recordOf("ranking", AppContext.currentUser.uid);
        assertNotNull("the player is in the ranking", rank);
        int score = Integer.parseInt(rank[3]);
        // Score bands map to stages 0 to 4, and the last achievement must be 1828 plus the stage;
        // for example, 50000 is stage 1, so "1829" is expected.
        int stage = score <= 30000 ? 0 : score <= 80000 ? 1 : score <= 120000 ? 2 : score <= 150000 ? 3 : 4;
        assertEquals(String.valueOf(1828 + stage), recordOf("achievements", AppContext.currentUser.uid)[0]);
    }

    @Test
    public void anUploadWithNoServerIsShownAsFailed() throws Exception {
        String base = CommunityServerRunner.start();
        // a loopback port where no server listens: the upload fails at once
        System.setProperty("Community-Url", "http://127.0.0.1:" + CommunityServerRunner.freePort() + "/");
        try {
            // the network answered 是 at the start (a worker uploads), then 否 (a task uploads)
            String[] failed = {"积分上传失败!", "积分上传失败"};
            // Runs the battle twice, with loading true and then false, expecting the two failure
            // texts in that order; cleanUp between rounds waits out the previous dialog.
            for (int i = 0; i < failed.length; i++) {
                cleanUp();
                AppController.loading = i == 0;
                battle();
                win();
                press(SOFT_LEFT);
                assertEquals(failed[i], shown(failed[i]));
            }
        } finally {
            System.setProperty("Community-Url", base);
        }
    }

    @Test
    public void theCommunityOpensOverTheGameAndGoesBackToIt() throws Exception {
        AppController.loading = true;
        Display display = Display.getDisplay(GameMIDlet.midlet);
        menuRow(2);
        press(FIRE);
        Emulator.settle(GameMIDlet.midlet);
        for (int i = 0; i < 250 && !(AppContext.screen instanceof PlayerFeed); i++) {
            Thread.sleep(20);
        }
        assertTrue(display.getCurrent() instanceof GameCanvas);
        assertTrue(AppContext.screen instanceof PlayerFeed);
        // "返回游戏", held for the frames the community canvas reads keys in
        int frame = GameCanvas.frameCount;
        Emulator.display(GameMIDlet.midlet).keyPressed(SOFT_LEFT);
        for (int i = 0; i < 250 && GameCanvas.frameCount < frame + 2; i++) {
            Thread.sleep(20);
        }
        Emulator.display(GameMIDlet.midlet).keyReleased(SOFT_LEFT);
        Emulator.settle(GameMIDlet.midlet);
        assertSame(TankGameCanvas.instance, display.getCurrent());
    }
}
