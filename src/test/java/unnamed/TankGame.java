package unnamed;

import java.lang.reflect.Field;

import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import org.junit.Assert;
import org.microemu.MIDletBridge;

/**
 * Test helper for the tank game: one GameMIDlet per test JVM (its render thread and state are
 * static), started as a player starts it and driven through the display's keys.
 */
final class TankGame {
    /**
     * Negative codes for arrows, fire and soft keys; POUND is the '#' character, 35.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;
    static final int POUND = 35;

    private static MIDlet midlet;

    private TankGame() {
    }

    /** Starts the game once, answers the network prompt with 否 and waits for the main menu. */
    static MIDlet start() throws Exception {
        if (midlet == null) {
            midlet = Emulator.start(GameMIDlet.class);
            // State 16 comes first, then up to 5 s for the network prompt before answering it.
            waitState(16);
            for (int i = 0; i < 250 && !Dialog.active; i++) {
                Thread.sleep(20);
            }
            press(SOFT_RIGHT);
            waitState(3);
        }
        return midlet;
    }

    /** Presses and releases a key, then waits for the frame that takes it. */
    static void press(int key) throws InterruptedException {
        Emulator.press(midlet, key);
        Emulator.settle(midlet);
        // The game sets keyCode back to 0 once a frame takes the key; waits up to 0.5 s, stopping
        // early while a dialog is open.
        for (int i = 0; i < 50 && ((Integer) get("keyCode")).intValue() != 0 && !Dialog.active; i++) {
            Thread.sleep(10);
        }
    }

    /**
     * Only pressed: the key stays down until release(), for moves and charging that read held
     * keys.
     */
    static void hold(int key) throws InterruptedException {
        Emulator.display(midlet).keyPressed(key);
        Emulator.settle(midlet);
    }

    static void release(int key) throws InterruptedException {
        Emulator.display(midlet).keyReleased(key);
        Emulator.settle(midlet);
    }

    static void waitState(int state) throws InterruptedException {
        // loading must also be false, so a state still loading does not count; gives up after 10 s
        // and the assert names the state.
        for (int i = 0; i < 500 && (TankGameCanvas.state != state || (Boolean) get("loading")); i++) {
            Thread.sleep(20);
        }
        Assert.assertEquals("game state", state, TankGameCanvas.state);
    }

    static void waitScreen(int screen) throws InterruptedException {
        for (int i = 0; i < 500 && BattleScene.screenState != screen; i++) {
            Thread.sleep(20);
        }
        Assert.assertEquals("battle screen", screen, BattleScene.screenState);
    }

    /** Moves the main menu cursor to the given row (0 new game ... 8 exit). */
    static void menuRow(int row) throws InterruptedException {
        // The menu ignores keys while the fade back from a battle runs.
        for (int i = 0; i < 100 && BattleScene.instance.fadedOut; i++) {
            Thread.sleep(20);
        }
        // At most nine DOWN presses, one per row 0 to 8.
        for (int i = 0; i < 9 && ((Integer) get("menuIndex")).intValue() != row; i++) {
            press(DOWN);
        }
        Assert.assertEquals(row, ((Integer) get("menuIndex")).intValue());
    }

    static boolean saved(String name) throws Exception {
        String[] stores = RecordStore.listRecordStores();
        // listRecordStores returns null when no store exists.
        for (int i = 0; stores != null && i < stores.length; i++) {
            if (stores[i].equals(name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Back to the main menu from wherever a test left the game, wiping a save through 新游戏 and
     * its confirmation, the game's own delete.
     */
    static void reset() throws Exception {
        // Each pass handles one screen and loops, up to 200 passes, until the main menu, state 3.
        for (int i = 0; i < 200 && TankGameCanvas.state != 3; i++) {
            if (Dialog.active) {
                press(SOFT_RIGHT);
            } else if (TankGameCanvas.state == 8 && BattleScene.isPlaying()) {
                // hidden while playing: the pause overlay, then the pause menu
                MIDletBridge.getMIDletAccess(midlet).pauseApp();
                press(UP);
            } else if (TankGameCanvas.state == 8 && (BattleScene.screenState == 3 || BattleScene.screenState == 4)) {
                press(SOFT_RIGHT);
            } else if (TankGameCanvas.state == 9) {
                // Pause menu: moves to row 3, then FIRE twice.
                for (int k = 0; k < 4 && ((Integer) get("menuIndex")).intValue() != 3; k++) {
                    press(DOWN);
                }
                press(FIRE);
                press(FIRE);
            } else if (TankGameCanvas.state == 10 || TankGameCanvas.state == 13) {
                press(SOFT_RIGHT);
            } else {
                Thread.sleep(100);
            }
        }
        waitState(3);
        // With a save, row 0 asks to overwrite in state 11; confirming deletes it and leads to
        // state 13, which SOFT_RIGHT leaves.
        if (saved("TankFightLevel1_2012")) {
            menuRow(0);
            press(FIRE);
            waitState(11);
            press(FIRE);
            waitState(13);
            press(SOFT_RIGHT);
            waitState(3);
        }
    }

    /** From the main menu into mission 0 of chapter 0, at its story. */
    static void story() throws Exception {
        menuRow(0);
        press(FIRE);
        waitState(13);
        press(FIRE);
        waitState(10);
        press(FIRE);
        waitState(8);
    }

    /** From the main menu into mission 0 of chapter 0, past its story, enemies held still. */
    static void battle() throws Exception {
        story();
        // # skips the story; the fade to the mission start panel follows
        for (int i = 0; i < 5 && BattleScene.screenState == 5; i++) {
            press(POUND);
            for (int j = 0; j < 100 && BattleScene.screenState == 5; j++) {
                Thread.sleep(20);
            }
        }
        waitScreen(1);
        // Enemies act only while this is false (pick-up 1 sets it); they are frozen so that a test
        // decides what happens on the board.
        BattleScene.playerManager.started = true;
    }

    /**
     * Kills every tank of the mission as the bomb pick-up does, then leaves the results for the
     * score question.
     */
    static void win() throws Exception {
        // Enemies to kill in this mission; the board is scanned again each pass, and dying ones
        // are skipped so each counts once.
        int limit = ((int[]) get(BattleScene.class, null, "enemyLimits"))[BattleScene.levelIndex];
        int killed = 0;
        for (int i = 0; i < 200 && killed < limit; i++) {
            Assert.assertEquals("not won after " + killed + " of " + limit, 1, BattleScene.screenState);
            for (int k = 0; k < BattleScene.enemyList.size(); k++) {
                Enemy e = (Enemy) BattleScene.enemyList.elementAt(k);
                if (!e.dying) {
                    e.takeDamage(e.maxHealth);
                    killed++;
                }
            }
            // Gives the game time to remove the dead and bring in the next ones.
            Thread.sleep(50);
        }
        Assert.assertEquals(limit, killed);
        waitScreen(3);
        // SOFT_RIGHT steps through the results until the score question opens.
        for (int i = 0; i < 100 && !Dialog.active; i++) {
            press(SOFT_RIGHT);
        }
        Assert.assertTrue(Dialog.active);
    }

    /** Reads a private static field of TankGameCanvas. */
    static Object get(String name) {
        return get(TankGameCanvas.class, null, name);
    }

    /** Reads a private field the test checks but the game does not publish. */
    static Object get(Class type, Object owner, String name) {
        try {
            Field f = type.getDeclaredField(name);
            // Lets private fields be read; owner is null for static fields.
            f.setAccessible(true);
            return f.get(owner);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
