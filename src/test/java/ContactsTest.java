import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Sending a tip to a contact picked from the phone book, through SmsCanvas as MidletGenerico
 * starts it and the PIM stand-in.
 */
public class ContactsTest extends AppDriver {
    private static final String[] NAMES = {
        "Анна", "Борис", "Вера", "Глеб", "Дарья", "Егор", "Жанна", "Захар", "Ирина", "Кирилл", "Лидия", "Максим"
    };

    @BeforeClass
    public static void startApp() throws Exception {
        start();
    }

    /** Writes a phone book of the twelve names, numbered 5550100 + their place. */
    private static String phoneBook() throws Exception {
        File file = File.createTempFile("contacts", ".txt");
        file.deleteOnExit();
        StringBuffer lines = new StringBuffer();
        for (int i = 0; i < NAMES.length; i++) lines.append(NAMES[i]).append(';').append(5550101 + i).append('\n');
        FileOutputStream out = new FileOutputStream(file);
        out.write(lines.toString().getBytes("UTF-8"));
        out.close();
        return file.getPath();
    }

    /** From tip n, signs with "б", chooses "contacts" and waits for the screen the reading ends on. */
    private static void toContacts(int n, String book, int endScreen) throws Exception {
        if (book == null) System.clearProperty("pim.contacts");
        else System.setProperty("pim.contacts", book);
        openTip(n);
        press(SELECT);
        waitForScreen(12);
        type(new int[] {'2', '2'});
        press(SELECT);
        waitForScreen(10);
        while (canvas.optionIndex != 1) press(DOWN);
        press(SELECT);
        waitForScreen(endScreen);
        while (endScreen == 8 && SmsCanvas.selectedListIndexOf(canvas) != 0) press(UP);
    }

    @Test
    public void sendsTheTipToAContactPickedOnALaterPage() throws Exception {
        toContacts(4, phoneBook(), 8);
        assertEquals(NAMES.length, canvas.itemCount);
        assertEquals(2, canvas.pageCount);
        for (int i = 0; i < 10; i++) press(DOWN);
        assertEquals(1, canvas.listPage);
        assertEquals(1, canvas.listIndex);
        press(SELECT);
        waitForScreen(14);
        assertTrue(printed().indexOf("SMS sms://5550111: " + TextResources.loveTips[3] + "\nб\n") >= 0);
        press(BACK);
        waitForScreen(6);
    }

    @Test
    public void pickerStopsOnTheLastContactAndBackReturnsToTheChoice() throws Exception {
        toContacts(1, phoneBook(), 8);
        for (int i = 0; i < 20; i++) press(DOWN);
        assertEquals(1, canvas.listPage);
        assertEquals(2, canvas.listIndex);
        assertEquals(NAMES[11], canvas.contactNames[SmsCanvas.selectedListIndexOf(canvas)]);
        press(BACK);
        waitForScreen(10);
    }

    @Test
    public void anEmptyPhoneBookShowsNoContacts() throws Exception {
        toContacts(2, null, 16);
        press(BACK);
        waitForScreen(6);
    }

    @Test
    public void anUnreadablePhoneBookShowsTheError() throws Exception {
        toContacts(2, new File("no-such-dir", "contacts.txt").getPath(), 13);
        press(BACK);
        waitForScreen(6);
    }
}
