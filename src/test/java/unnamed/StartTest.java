package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import org.junit.Test;

/**
 * Issue 2: each MIDlet, built and started as the emulator does, shows its first screen.
 */
public class StartTest {

    @Test
    public void theTankGameShowsItsNetworkPrompt() throws Exception {
        MIDlet midlet = Emulator.start(GameMIDlet.class);
        assertSame(TankGameCanvas.instance, Display.getDisplay(midlet).getCurrent());
        // Waits up to 5 s for the prompt, then 300 ms more for it to be painted.
        for (int i = 0; i < 250 && !Dialog.active; i++) {
            Thread.sleep(20);
        }
        Thread.sleep(300);
        // the prompt: black over the whole screen, white text (smoothed) for 是 in the bottom left
        assertEquals(0x000000, Emulator.pixel(120, 60));
        boolean text = false;
        for (int x = 0; x < 30; x++) {
            for (int y = 295; y < 316; y++) {
                // Smoothed text has grey edges, so one pixel brighter than 0xC0C0C0 anywhere in
                // the 30x21 corner is enough.
                text |= Emulator.pixel(x, y) > 0xC0C0C0;
            }
        }
        assertTrue(text);
    }

    @Test
    public void theCommunityClientShowsItsHome() throws Exception {
        // Started first so Community-Url points at the server before the client starts.
        CommunityServerRunner.start();
        MIDlet midlet = Emulator.start(MainMidlet.class);
        assertSame(((MainMidlet) midlet).canvas, Display.getDisplay(midlet).getCurrent());
        for (int i = 0; i < 250 && !(AppContext.screen instanceof PlayerFeed); i++) {
            Thread.sleep(20);
        }
        assertTrue(AppContext.screen instanceof PlayerFeed);
        Thread.sleep(300);
        // the title bar and the soft-key bar of every community screen
        assertEquals(0x686666, Emulator.pixel(200, 5));
        assertEquals(0x262425, Emulator.pixel(120, 315));
    }
}
