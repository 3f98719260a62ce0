/*
 * Walks the path from a tip to an SMS: SELECT opens name entry, the typed name leads to an option
 * list, option 0 opens number entry, and SELECT there sends. printed() is searched for the "SMS
 * <address>: <payload>" line the SMS Connection writes on send, or compared before and after to
 * show that nothing was sent. Keys type by repeated presses, with a pause ending a letter and LEFT
 * deleting one.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Signing a tip and sending it by SMS to a typed number, through SmsCanvas as MidletGenerico
 * starts it and the SMS stand-in.
 */
public class SendTest extends AppDriver {

    @BeforeClass
    public static void startApp() throws Exception {
        start();
    }

    /** From tip n, signs with the name typed by the keys and chooses "enter number". */
    private static void toNumberScreen(int n, int[] nameKeys) throws Exception {
        openTip(n);
        press(SELECT);
        waitForScreen(12);
        type(nameKeys);
        press(SELECT);
        waitForScreen(10);
        // Option 0 is selected first, so SELECT takes it.
        assertEquals(0, canvas.optionIndex);
        press(SELECT);
        waitForScreen(11);
    }

    @Test
    public void sendsTheSignedTipToTheTypedNumber() throws Exception {
        openTip(3);
        press(SELECT);
        waitForScreen(12);
        type(new int[] {'2', '2'});
        // The pause ends the first letter, so the presses of 5 start a new letter instead of
        // continuing the cycle of key 2.
        Thread.sleep(1200);
        type(new int[] {'5', '5', '5'});
        assertEquals("бо", canvas.nameField.text);
        press(LEFT);
        assertEquals("б", canvas.nameField.text);
        press(SELECT);
        waitForScreen(10);
        press(SELECT);
        waitForScreen(11);
        type(new int[] {'5', '5', '5', '1', '2', '3', '4'});
        press(SELECT);
        waitForScreen(14);
        assertTrue(printed().indexOf("SMS sms://5551234: " + TextResources.loveTips[2] + "\nб\n") >= 0);
        // the sent status shows on the line at y 160, drawn after the speech bubble's text
        Image screen = Image.createImage(240, 320);
        canvas.paint(screen.getGraphics());
        int[] line = new int[240];
        // Reads the row at y 165 and counts pixels whose low byte, the blue channel, is below 0x80
        // as dark.
        screen.getRGB(line, 0, 240, 0, 165, 240, 1);
        int dark = 0;
        for (int x = 0; x < 240; x++) if ((line[x] & 0xff) < 0x80) dark++;
        assertTrue(dark > 0);
        press(BACK);
        waitForScreen(6);
        // BACK returns to the tip that was sent, index 2.
        assertEquals(2, canvas.getSelectedIndex());
    }

    @Test
    public void anEmptyNumberShowsTheErrorScreenAndSendsNothing() throws Exception {
        // Captured first, so the equality below proves no SMS line was added.
        String before = printed();
        toNumberScreen(5, new int[] {'3'});
        press(SELECT);
        waitForScreen(13);
        // After the wait the error screen is still showing.
        Thread.sleep(300);
        assertEquals(13, canvas.screen);
        assertEquals(before, printed());
        press(BACK);
        waitForScreen(6);
    }

    @Test
    public void backWalksEachScreenBack() throws Exception {
        toNumberScreen(1, new int[] {'4'});
        press(BACK);
        waitForScreen(10);
        press(BACK);
        waitForScreen(6);
        press(SELECT);
        waitForScreen(12);
        press(BACK);
        waitForScreen(6);
        // Every screen was left by BACK before sending, so no SMS carries tip 1's text.
        assertFalse(printed().indexOf(TextResources.loveTips[0]) >= 0);
    }
}
