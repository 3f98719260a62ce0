/*
 * Checks that BACK on the main menu ends the app, so the emulator's current MIDlet changes.
 */
import static org.junit.Assert.assertNotSame;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest extends AppDriver {

    @Test
    public void backOnTheMenuClosesTheApp() throws Exception {
        start();
        press(BACK);
        Thread.sleep(500);
        assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
    }
}
