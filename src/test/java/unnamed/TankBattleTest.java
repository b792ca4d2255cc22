package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static unnamed.TankGame.*;

import java.util.Vector;

import javax.microedition.lcdui.Image;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;

/**
 * The battle of mission 0 (issue 5): blocks, shots, enemies, shop, win and loss. Enemies are held
 * still so that each test decides what happens; tests that leave the battle running share it.
 */
public class TankBattleTest {

    /**
     * Taken again before each test, since reset and battle may build a new hero.
     */
    private Hero hero;

    @Before
    public void inBattle() throws Exception {
        start();
        // Reuses a battle another test left at state 8, screen 1, mission 0; anything else is
        // reset and entered afresh.
        if (TankGameCanvas.state != 8 || BattleScene.screenState != 1 || BattleScene.levelIndex != 0) {
            reset();
            battle();
        }
        hero = BattleScene.playerManager;
    }

    /**
     * Leaves the main menu and no save for the next test class.
     */
    @AfterClass
    public static void cleanUp() throws Exception {
        reset();
    }

    private static int block(int[] cell) {
        // Cell to pixel coordinates, as the map lookups take pixels.
        return GameMap.getBlockValue(new int[] { cell[0] * GameMap.w, cell[1] * GameMap.h });
    }

    private static boolean free(int x, int y) {
        return GameMap.isWalkable(new int[] { x * GameMap.w, y * GameMap.h });
    }

    /** The first block of the map valued min..max-1 with three free rows under it, above the base. */
    private static int[] blockCell(int min, int max) {
        // Stops so the block and its three free rows all lie above the base row.
        for (int y = 0; (y + 4) * GameMap.h < GameMap.getBaseY(); y++) {
            // x stops one short of the width because column x+1 must be free too, the 22 px hero
            // spanning two 15 px columns.
            for (int x = 0; x < GameMap.mw - 1; x++) {
                int value = block(new int[] { x, y });
                if (value >= min && value < max && free(x, y + 1) && free(x + 1, y + 1) && free(x, y + 2)
                        && free(x + 1, y + 2) && free(x, y + 3) && free(x + 1, y + 3)) {
                    return new int[] { x, y };
                }
            }
        }
        // fail throws; the return only satisfies the compiler.
        fail("the map has no block valued " + min + ".." + (max - 1) + " with room under it");
        return null;
    }

    /** Puts the hero two rows under the cell and drives it up until the block stops it. */
    private void driveUnder(int[] cell) throws Exception {
        // Two rows below the block, left-aligned with it; holding UP for 600 ms must bring it up
        // to the block.
        hero.left = cell[0] * GameMap.w;
        hero.top = (cell[1] + 2) * GameMap.h;
        hold(UP);
        Thread.sleep(600);
        release(UP);
        Thread.sleep(100);
    }

    private void shoot() throws Exception {
        press(FIRE);
        for (int i = 0; i < 100 && !hero.projectiles.isEmpty(); i++) {
            Thread.sleep(20);
        }
    }

    @Test
    public void aBlockCellStopsTheHero() throws Exception {
        int[] cell = blockCell(0, Short.MAX_VALUE);
        int value = block(cell);
        driveUnder(cell);
        // With row 2 and 15 px cells this is 44.
        assertEquals("the hero stops right under the block", (cell[1] + 1) * GameMap.h - 1, hero.top);
        assertEquals(value, block(cell));
        // pushing on against it leaves no track marks
        Vector marks = (Vector) get(BattleScene.class, null, "trackMarks");
        // Waits up to 2 s for the marks of the drive up to go, so only new ones would remain.
        for (int i = 0; i < 100 && !marks.isEmpty(); i++) {
            Thread.sleep(20);
        }
        hold(UP);
        Thread.sleep(300);
        release(UP);
        assertTrue(marks.isEmpty());
    }

    @Test
    public void shotsBreakBlocksUpToTheirLimits() throws Exception {
        // Below defaultLimit any shot breaks a block; from defaultLimit up to wasteTileIndex only
        // a charged one does.
        int[] soft = blockCell(0, GameMap.defaultLimit);
        driveUnder(soft);
        shoot();
        // -1 is the value of a broken cell.
        assertEquals(-1, block(soft));

        int[] hard = blockCell(GameMap.defaultLimit, GameMap.wasteTileIndex);
        int value = block(hard);
        driveUnder(hard);
        shoot();
        assertEquals("a plain shot stops on it", value, block(hard));
        hold(FIRE);
        // Fire is held until the charge reaches 1000, waiting up to 8 s; releasing it fires the
        // charged shot.
        for (int i = 0; i < 400 && hero.getAttackProgress() < 1000; i++) {
            Thread.sleep(20);
        }
        release(FIRE);
        Thread.sleep(200);
        for (int i = 0; i < 100 && !hero.projectiles.isEmpty(); i++) {
            Thread.sleep(20);
        }
        assertEquals("the charged shot breaks it", -1, block(hard));
    }

    @Test
    public void anEnemyDiesFromHits() throws Exception {
        // the toughest enemy on the board, from two free rows under it
        Enemy enemy = null;
        for (int i = 0; i < BattleScene.enemyList.size(); i++) {
            Enemy e = (Enemy) BattleScene.enemyList.elementAt(i);
            if (enemy == null || e.maxHealth > enemy.maxHealth) {
                enemy = e;
            }
        }
        int score = ((Integer) get(BattleScene.class, BattleScene.instance, "baseScore")).intValue();
        // Centres the hero under the enemy, taking 11 as half its 22 px width, two free rows below
        // it.
        hero.left = enemy.left + enemy.width / 2 - 11;
        hero.top = enemy.top + enemy.height + 2 * GameMap.h;
        press(UP);
        shoot();
        // The first hit takes exactly attackPower; at most four more shots must finish it.
        assertEquals(enemy.maxHealth - hero.attackPower(), enemy.health);
        for (int shots = 1; shots < 5 && !enemy.dying; shots++) {
            shoot();
        }
        assertTrue(enemy.dying);
        for (int i = 0; i < 100 && BattleScene.enemyList.contains(enemy); i++) {
            Thread.sleep(20);
        }
        assertFalse(BattleScene.enemyList.contains(enemy));
        assertEquals("its score is earned", score + enemy.score,
                ((Integer) get(BattleScene.class, BattleScene.instance, "baseScore")).intValue());
    }

    @Test
    public void killingEveryTankOfTheMissionWinsIt() throws Exception {
        // the results, then the score question, then the next mission
        win();
        // SOFT_RIGHT declines the score question, where SOFT_LEFT uploads as in PointsManagerTest,
        // and goes on to mission 1, saving the progress.
        press(SOFT_RIGHT);
        assertFalse(Dialog.active);
        assertEquals(8, TankGameCanvas.state);
        assertEquals(1, BattleScene.levelIndex);
        assertEquals(1, TankGameCanvas.getLevelProgress());
        assertTrue(saved("TankFightLevel1_2012"));
    }

    @Test
    public void hittingTheBaseLosesTheMission() throws Exception {
        // Three rows above the base; the short DOWN turns the hero towards it before up to six
        // shots.
        hero.left = GameMap.getBaseX() + 4;
        hero.top = GameMap.getBaseY() - 3 * GameMap.h;
        hold(DOWN);
        Thread.sleep(100);
        release(DOWN);
        for (int shots = 0; shots < 6 && BattleScene.screenState == 1; shots++) {
            shoot();
        }
        assertEquals(2, BattleScene.screenState);
        waitState(10);
    }

    @Test
    public void aDestroyedHeroLosesTheMission() throws Exception {
        // Damage equal to the remaining health takes it to zero.
        hero.takeDamage(hero.health);
        waitScreen(2);
        assertTrue(hero.dying);
        waitState(10);
    }

    @Test
    public void aPurchaseSpendsMoneyAndRaisesATier() throws Exception {
        // Enough for both purchases; the spend is checked against levelSteps[0][0], the price of
        // the first armour tier.
        BattleScene.totalMoney = 9000;
        press(SOFT_RIGHT);
        assertEquals(4, BattleScene.screenState);
        // first row, armour: one tier planned, confirmed, bought
        press(RIGHT);
        press(FIRE);
        press(FIRE);
        assertEquals(9000 - hero.levelSteps[0][0], BattleScene.totalMoney);
        assertEquals(1, Hero.upgrades[0]);
        assertEquals(300, hero.maxHealth());
        assertTrue(saved("TankFightLevel1_2012"));
        assertTrue(saved("TankFightAttri1_2012"));
        // second row: two tiers planned, the cursor moved on, then bought; the charge follows
        press(DOWN);
        press(RIGHT);
        press(RIGHT);
        press(DOWN);
        press(FIRE);
        press(FIRE);
        assertEquals(2, Hero.upgrades[1]);
        assertEquals(1, hero.chargeLevel);
        press(SOFT_RIGHT);
        assertEquals(1, BattleScene.screenState);
        // the other tests shoot at charge level 0
        reset();
    }

    @Test
    public void firingOnTheLastPageOfAStoryLineShowsThatPage() throws Exception {
        // A handset's wider font wraps the longer story lines onto a second page; this host's font
        // needs a longer line for that.
        String[][] story = (String[][]) get(BattleScene.class, BattleScene.instance, "dialogTexts");
        String line = story[0][0];
        // Appends the line until, wrapped at 220 px, it has more lines than 45 / font height; a 15
        // px font allows 3.
        while (TankGameCanvas.wrapText(story[0][0], 220).length <= 45 / TankGameCanvas.getFontHeight()) {
            story[0][0] += line;
        }
        try {
            reset();
            story();
            TextPager page = (TextPager) get(BattleScene.class, null, "dialogBox");
            // Waits up to 10 s for the text to span more than one page and for the first page to
            // finish typing.
            for (int i = 0; i < 500 && (page.lines.length <= page.linesPerPage || page.typing); i++) {
                Thread.sleep(20);
            }
            // the first page is typed out: fire shows the last page, and fire while it types ends it
            press(FIRE);
            // Waits for the last page to start typing, offset past 0, so the next fire comes while
            // it types.
            for (int i = 0; i < 500 && (page.pageIndex != page.pageCount - 1 || page.offset == 0); i++) {
                Thread.sleep(20);
            }
            press(FIRE);
            Thread.sleep(300);
            TankGameCanvas.instance.paint(Image.createImage(240, 320).getGraphics());
            // the line stays shown until the next fire
            assertEquals(2, ((Byte) get(BattleScene.class, BattleScene.instance, "dialogPhase")).intValue());
            assertEquals(0, ((Integer) get(BattleScene.class, BattleScene.instance, "dialogIndex")).intValue());
        } finally {
            // story is the game's own array, so the line is put back for later tests.
            story[0][0] = line;
        }
    }
}
