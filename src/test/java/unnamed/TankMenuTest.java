package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.TankGame.*;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * The tank game's menus, saves and dialogs (issue 4), played from the main menu.
 */
public class TankMenuTest {

    /**
     * Every test starts from the main menu, state 3, which is the state each menu walk below
     * returns to.
     */
    @Before
    public void toMainMenu() throws Exception {
        start();
        reset();
    }

    @After
    public void cleanUp() throws Exception {
        // Resetting after each test as well keeps saves and static fields written by one test from
        // reaching the next.
        reset();
    }

    /**
     * Reads a field of the canvas instance by name, so each caller casts to the boxed type:
     * Integer for tabIndex and missionIndex, Boolean for moreGamesConfirm.
     */
    private static Object canvas(String name) {
        return get(TankGameCanvas.class, TankGameCanvas.instance, name);
    }

    @Test
    public void menusMoveBetweenTheirStates() throws Exception {
        // help: five tabs in a ring, back with the right soft key
        menuRow(6);
        press(FIRE);
        waitState(5);
        for (int tab = 1; tab <= 5; tab++) {
            press(RIGHT);
            // The tabs start at index 0, so five presses give 1, 2, 3, 4 and then 5 % 5 = 0, back
            // to the first tab.
            assertEquals(tab % 5, ((Integer) canvas("tabIndex")).intValue());
        }
        press(SOFT_RIGHT);
        waitState(3);
        menuRow(7);
        press(FIRE);
        waitState(6);
        press(SOFT_RIGHT);
        waitState(3);
        // sound: left turns the music on, right off
        menuRow(5);
        press(FIRE);
        waitState(15);
        press(LEFT);
        assertTrue(TankGameCanvas.musicOn);
        press(RIGHT);
        assertFalse(TankGameCanvas.musicOn);
        press(SOFT_RIGHT);
        waitState(3);
        // the two interactive items ask for the network first; 否 leaves the menu as it was
        for (int row = 2; row <= 3; row++) {
            menuRow(row);
            press(FIRE);
            assertTrue(Dialog.active);
            press(SOFT_RIGHT);
            assertFalse(Dialog.active);
            // Declining must not start loading either.
            assertFalse(AppController.loading);
        }
        // more games asks before leaving the game; the right soft key keeps it
        menuRow(4);
        press(FIRE);
        assertTrue(((Boolean) canvas("moreGamesConfirm")).booleanValue());
        press(SOFT_RIGHT);
        assertFalse(((Boolean) canvas("moreGamesConfirm")).booleanValue());
        assertEquals(3, TankGameCanvas.state);
        // new game: an unfinished chapter keeps the next one closed, a fresh chapter offers only
        // its first mission
        menuRow(0);
        press(FIRE);
        waitState(13);
        press(RIGHT);
        // After reset chapter 0 is unfinished, so right cannot move the selection to chapter 1.
        assertEquals(0, TankGameCanvas.currentLevel);
        press(FIRE);
        waitState(10);
        // Neither down nor up moves off index 0, so only the first mission can be chosen, and the
        // list does not wrap.
        press(DOWN);
        assertEquals(0, ((Integer) canvas("missionIndex")).intValue());
        press(UP);
        assertEquals(0, ((Integer) canvas("missionIndex")).intValue());
        press(SOFT_RIGHT);
        waitState(13);
        press(SOFT_RIGHT);
        waitState(3);
    }

    @Test
    public void pauseMenuAndPauseOverlay() throws Exception {
        battle();
        press(SOFT_LEFT);
        waitState(9);
        press(FIRE);
        assertEquals(8, TankGameCanvas.state);
        // hidden during play: the pause overlay, then the pause menu behind it
        MIDletBridge.getMIDletAccess(start()).pauseApp();
        assertTrue(((Boolean) get("paused")).booleanValue());
        assertEquals(9, TankGameCanvas.state);
        // The first key only clears the overlay; the state stays 9.
        press(UP);
        assertFalse(((Boolean) get("paused")).booleanValue());
        assertEquals(9, TankGameCanvas.state);
        press(DOWN);
        press(FIRE);
        waitState(15);
        press(SOFT_RIGHT);
        waitState(9);
        press(DOWN);
        press(DOWN);
        press(FIRE);
        waitState(5);
        press(SOFT_RIGHT);
        waitState(9);
        for (int i = 0; i < 3; i++) {
            press(DOWN);
        }
        press(FIRE);
        waitState(11);
        press(FIRE);
        waitState(3);
    }

    @Test
    public void newGameDeletesTheSaveAndContinueRestoresIt() throws Exception {
        // progress as a won chapter and a purchase save it
        TankGameCanvas.setLevelProgress(3);
        TankGameCanvas.setLevelCleared(true);
        BattleScene.totalMoney = 4321;
        Hero.upgrades[2] = 2;
        // Both saves must succeed before the fields are undone, so the values checked after
        // continue can only come from the saves.
        assertTrue(TankGameCanvas.saveMain());
        assertTrue(TankGameCanvas.saveAttri());
        // play moves on without saving
        TankGameCanvas.setLevelProgress(0);
        ((boolean[]) get("levelCleared"))[0] = false;
        BattleScene.totalMoney = 0;
        Hero.upgrades[2] = 0;

        menuRow(1);
        press(FIRE);
        waitState(13);
        assertEquals(3, TankGameCanvas.getLevelProgress());
        assertEquals(4321, BattleScene.totalMoney);
        assertEquals(2, Hero.upgrades[2]);
        press(RIGHT);
        assertEquals("chapter 0 finished, so chapter 1 opens", 1, TankGameCanvas.currentLevel);
        press(SOFT_RIGHT);
        waitState(3);

        menuRow(0);
        press(FIRE);
        // With a save present, new game stops at state 11 first, and the FIRE that confirms it
        // deletes both stores.
        waitState(11);
        press(FIRE);
        waitState(13);
        assertFalse(saved("TankFightLevel1_2012"));
        assertFalse(saved("TankFightAttri1_2012"));
        assertEquals(0, TankGameCanvas.getLevelProgress());
        assertEquals(0, BattleScene.totalMoney);
        assertEquals(0, Hero.upgrades[2]);
        press(RIGHT);
        assertEquals(0, TankGameCanvas.currentLevel);
    }

    @Test
    public void timedDialogClosesItself() throws Exception {
        Dialog.showTimed(new String[] { "积分上传成功!" }, 400L);
        // Halfway through the 400 ms, the dialog must still be on screen.
        Thread.sleep(200);
        assertEquals("the dialog covers the menu", 0, Emulator.pixel(5, 5));
        press(FIRE);
        assertTrue("keys do not close it", Dialog.active);
        Thread.sleep(400);
        assertFalse(Dialog.active);
        // This allows 200 ms past the timeout for the menu to be redrawn before the pixel is
        // checked.
        Thread.sleep(200);
        assertTrue(Emulator.pixel(5, 5) != 0);
    }
}
