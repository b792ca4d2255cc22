package unnamed;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

/**
 * Test helper: a headless MicroEmulator (240x320, record stores in memory), set up once per test
 * JVM, that builds MIDlets as the emulator does and drives them through the display's own key path.
 */
public final class Emulator {

    /**
     * Also the set-up flag: non-null once setUp() has run. MicroEmulator's state is process-wide,
     * so it is built only once.
     */
    private static NoUiDisplayComponent screen;

    private Emulator() {
    }

    public static synchronized void setUp() {
        if (screen != null) {
            return;
        }
        screen = new NoUiDisplayComponent();
        final InputMethod input = new J2SEInputMethod();
        final FontManager fonts = new J2SEFontManager();
        // A one-slot array because the display needs the context and the context must return the
        // display; the context reads the slot filled in after it is built.
        final DeviceDisplay[] display = new DeviceDisplay[1];
        EmulatorContext context = new EmulatorContext() {
            public DisplayComponent getDisplayComponent() {
                return screen;
            }

            public InputMethod getDeviceInputMethod() {
                return input;
            }

            public DeviceDisplay getDeviceDisplay() {
                return display[0];
            }

            public FontManager getDeviceFontManager() {
                return fonts;
            }

            public InputStream getResourceAsStream(String name) {
                // Resources come from the test classpath, always looked up as absolute names.
                return Emulator.class.getResourceAsStream(name.startsWith("/") ? name : "/" + name);
            }

            public boolean platformRequest(String url) {
                // Platform requests such as opening URLs are refused.
                return false;
            }
        };
        display[0] = new J2SEDeviceDisplay(context);
        // Options as on the emulator's command line: record stores in memory, a resizable 240x320
        // device. The ArrayList copy makes the list changeable, which Arrays.asList alone is not.
        List params = new ArrayList(Arrays.asList("--rms", "memory", "--resizableDevice", "240", "320"));
        new Common(context).initParams(params,
                new DeviceEntry("Default device", null, DeviceImpl.DEFAULT_LOCATION, true, false), J2SEDevice.class);
    }

    /** Builds a MIDlet the way the emulator does and starts it. */
    public static MIDlet start(Class type) throws Exception {
        setUp();
        // The MIDlet constructor runs with a thread MIDlet context set, as in the emulator;
        // finally clears it even if construction throws.
        MIDletBridge.setThreadMIDletContext(new MIDletContext());
        MIDlet midlet;
        try {
            midlet = (MIDlet) type.getDeclaredConstructor().newInstance();
            MIDletBridge.setCurrentMIDlet(midlet);
        } finally {
            MIDletBridge.setThreadMIDletContext(null);
        }
        // startApp goes through the bridge as the emulator launcher calls it; settle then waits
        // for its first setCurrent.
        MIDletBridge.getMIDletAccess(midlet).startApp();
        settle(midlet);
        return midlet;
    }

    /** Waits until the display has run what was queued on it (setCurrent is asynchronous). */
    public static void settle(MIDlet midlet) throws InterruptedException {
        // callSerially runs after everything already queued on the display, so its notify marks
        // that queue as drained.
        final Object done = new Object();
        // The lock is taken before callSerially, so the notify cannot come before the wait starts.
        synchronized (done) {
            Display.getDisplay(midlet).callSerially(new Runnable() {
                public void run() {
                    synchronized (done) {
                        done.notifyAll();
                    }
                }
            });
            // After 5 s the wait returns without any error, drained or not.
            done.wait(5000);
        }
    }

    public static DisplayAccess display(MIDlet midlet) {
        return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
    }

    /** Presses and releases a key through the display, as the emulator window does. */
    public static void press(MIDlet midlet, int keyCode) {
        // No wait between the two calls, so the key is down only during this method.
        display(midlet).keyPressed(keyCode);
        display(midlet).keyReleased(keyCode);
    }

    /** The last frame painted on the emulated screen. */
    public static javax.microedition.lcdui.Image frame() {
        return (javax.microedition.lcdui.Image) screen.getDisplayImage();
    }

    /** The RGB colour of one pixel of the last frame. */
    public static int pixel(int x, int y) {
        int[] rgb = new int[1];
        frame().getRGB(rgb, 0, 1, x, y, 1, 1);
        // getRGB gives ARGB; the mask drops alpha so results compare with 0xRRGGBB constants.
        return rgb[0] & 0xFFFFFF;
    }
}
