import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.microedition.lcdui.Display;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the app in MicroEmulator headless, as MidletGenerico starts it, and drives it with keys.
 * Each test class runs in its own JVM, so each gets a fresh app.
 */
public class AppDriver {
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SELECT = -6, BACK = -7;

    public static MidletGenerico midlet;
    public static SmsCanvas canvas;
    /** The screens shown from the start until the main menu, each once. */
    public static String startScreens = "";
    /** What the app prints on standard output. */
    public static final ByteArrayOutputStream out = new ByteArrayOutputStream();

    public static void start() throws Exception {
        if (canvas != null) return;
        final PrintStream console = System.out;
        System.setOut(new PrintStream(new java.io.OutputStream() {
            public void write(int b) {
                console.write(b);
                synchronized (out) {
                    out.write(b);
                }
            }
        }, true, "UTF-8"));
        Headless.main(new String[] {"--appclassloader", "system", "--resizableDevice", "240", "320", "MidletGenerico"});
        midlet = (MidletGenerico) MIDletBridge.getCurrentMIDlet();
        while (canvas == null) {
            canvas = (SmsCanvas) Display.getDisplay(midlet).getCurrent();
            Thread.sleep(5);
        }
        int shown = -1;
        while (shown != 1) {
            if (canvas.screen != shown) {
                shown = canvas.screen;
                startScreens += " " + shown;
            }
            Thread.sleep(5);
        }
        waitForScreen(1);
    }

    public static String printed() throws Exception {
        synchronized (out) {
            return out.toString("UTF-8");
        }
    }

    /** Queues a key on the emulator's event thread and lets a few paints pass. */
    public static void press(int code) throws Exception {
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(code);
        Thread.sleep(120);
    }

    /** Presses the keys one after another. */
    public static void type(int[] codes) throws Exception {
        for (int i = 0; i < codes.length; i++) press(codes[i]);
    }

    /** Waits until the screen is shown and its slide has ended. */
    public static void waitForScreen(int screen) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (canvas.screen != screen || canvas.needsInit || canvas.transitionMode != 2) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("screen " + screen + " not reached; on " + canvas.screen);
            }
            Thread.sleep(20);
        }
        // The screen's setup clears needsInit before it sets the rest; let that paint end.
        Thread.sleep(40);
    }

    /** Presses back until the main menu shows. */
    public static void toMenu() throws Exception {
        while (canvas.screen != 1) {
            press(BACK);
            Thread.sleep(200);
        }
        waitForScreen(1);
    }

    /** From the main menu, opens tip number n (1 to 25) of the list. */
    public static void openTip(int n) throws Exception {
        toMenu();
        while (canvas.menuIndex != 0) press(UP);
        press(SELECT);
        waitForScreen(2);
        while (canvas.pageIndex * 9 + canvas.itemIndex < n - 1) press(DOWN);
        press(SELECT);
        waitForScreen(6);
    }
}
