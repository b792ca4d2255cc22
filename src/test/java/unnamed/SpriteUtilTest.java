/*
 * Draws one frame of a sprite with SpriteUtil onto a black 100 by 100 image and checks pixels. The
 * colour of the sheet's top-left pixel must appear where the frame's parts land, and black must
 * remain outside them.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

public class SpriteUtilTest {

    private static int pixel(Image img, int x, int y) {
        int[] rgb = new int[1];
        img.getRGB(rgb, 0, 1, x, y, 1, 1);
        // Masks off the alpha byte so colours compare as 0xRRGGBB.
        return rgb[0] & 0xFFFFFF;
    }

    private static Image image(String name) throws Exception {
        return Image.createImage(SpriteUtilTest.class.getResourceAsStream("/" + name + ".png"));
    }

    /**
     * Loads the named sprite's anim table, frame table and parts, then draws at (x, y) the frame
     * whose index is anims[anim][0].
     */
    private static Image draw(String name, int anim, int x, int y) throws Exception {
        short[][] anims = SpriteUtil.loadFrames("/" + name + ".mdat");
        short[][] frames = SpriteUtil.loadFrames("/" + name + ".fdat");
        short[] parts = SpriteUtil.loadParts("/" + name + ".pdat");
        Image screen = Image.createImage(100, 100);
        Graphics g = screen.getGraphics();
        g.setColor(0);
        g.fillRect(0, 0, 100, 100);
        SpriteUtil.drawFrame(g, image(name), frames[anims[anim][0]], parts, x, y, 0, false);
        return screen;
    }

    @Test
    public void framesDrawTheirPartsWhereTheFrameSays() throws Exception {
        Emulator.setUp();
        int shield = pixel(image("dundi"), 0, 0);
        // dundi state 1: a 40 px ring of four 3 px bars centred on the point given
        Image img = draw("dundi", 1, 50, 50);
        // dundi anim 1 at (50, 50) spans 30 to 69 on each axis; the top bar covers y 30 to 32, so
        // (50, 32) is coloured while (50, 33) and the centre stay black.
        assertEquals(shield, pixel(img, 30, 30));
        assertEquals(shield, pixel(img, 69, 69));
        assertEquals(shield, pixel(img, 50, 32));
        assertEquals(0, pixel(img, 50, 33));
        assertEquals(0, pixel(img, 50, 50));
        assertEquals(0, pixel(img, 29, 50));
        assertEquals(0, pixel(img, 70, 50));

        int hero = pixel(image("hero"), 0, 0);
        // hero walk row of size level 0: a 22 px box from the top-left point given
        img = draw("hero", 4, 10, 20);
        // The hero box from (10, 20) covers x 10 to 31 and y 20 to 41, 22 pixels each way; one
        // pixel past the right or bottom edge, or left of x 10, is black.
        assertEquals(hero, pixel(img, 10, 20));
        assertEquals(hero, pixel(img, 31, 41));
        assertEquals(0, pixel(img, 32, 41));
        assertEquals(0, pixel(img, 31, 42));
        assertEquals(0, pixel(img, 9, 20));
    }
}
