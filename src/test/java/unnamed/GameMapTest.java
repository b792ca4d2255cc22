/*
 * Loads each of the 28 level files, 0.bin to 27.bin, into a new GameMap and checks that all share
 * the same 16 by 22 grid, hero start cell, base position, three spawn cells in file order and two
 * kinds of breakable block.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class GameMapTest {

    @Test
    public void everyLevelMapGivesHeroStartBaseSpawnsAndBlocks() throws Exception {
        Emulator.setUp();
        for (int level = 0; level < 28; level++) {
            GameMap map = new GameMap();
            map.loadLevel("/" + level + ".bin");
            assertEquals(16, GameMap.mw);
            assertEquals(22, GameMap.mh);
            assertArrayEquals(new int[] {7, 15}, map.getStartCell());
            // Pixel positions are cells times 15: the base at cell (7, 18) sits at x 105, y 270.
            assertEquals(7 * 15, GameMap.getBaseX());
            assertEquals(18 * 15, GameMap.getBaseY());
            // spawn cells in file order, each giving the enemy type it builds
            assertEquals(3, map.path.length);
            assertArrayEquals(new int[] {1, 1}, map.path[0]);
            assertArrayEquals(new int[] {7, 1}, map.path[1]);
            assertArrayEquals(new int[] {13, 1}, map.path[2]);
            assertEquals(0, GameMap.getPathIndex(map.path[0]));
            assertEquals(1, GameMap.getPathIndex(map.path[1]));
            // a block any shot breaks, and one only a heavy shot breaks
            assertTrue(GameMap.getBlockValue(new int[] {2 * 15, 9 * 15}) < GameMap.defaultLimit);
            int heavy = GameMap.getBlockValue(new int[] {10 * 15, 9 * 15});
            assertTrue(heavy >= GameMap.defaultLimit && heavy < GameMap.wasteTileIndex);
        }
    }
}
