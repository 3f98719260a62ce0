/*
 * Drives the contact path end to end through the running app. Each test opens a tip, signs it "б"
 * by two taps of key 2, and picks contacts on the recipient choice. It then checks the screen
 * reached, the picker's page and index, and the SMS line printed on standard output. The
 * pim.contacts system property names the phone-book file, one "name;number" line per contact;
 * clearing the property ends on screen 16. All tests share one app started once per class, so each
 * test returns to a known screen and the next reaches the main menu through openTip.
 */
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
    /**
     * Twelve names are more than one picker page holds, so the list runs onto a second page.
     */
    private static final String[] NAMES = {
        "Анна", "Борис", "Вера", "Глеб", "Дарья", "Егор", "Жанна", "Захар", "Ирина", "Кирилл", "Лидия", "Максим"
    };

    @BeforeClass
    public static void startApp() throws Exception {
        start();
    }

    /** Writes a phone book of the twelve names, numbered 5550100 + their place. */
    private static String phoneBook() throws Exception {
        StringBuffer lines = new StringBuffer();
        // Name i gets number 5550101 + i, so NAMES[10] gets 5550111.
        for (int i = 0; i < NAMES.length; i++) lines.append(NAMES[i]).append(';').append(5550101 + i).append('\n');
        return book(lines.toString());
    }

    /** Writes a phone book of the lines to a new file and returns its path. */
    private static String book(String lines) throws Exception {
        File file = File.createTempFile("contacts", ".txt");
        // The file is removed when the test JVM ends.
        file.deleteOnExit();
        write(file, lines);
        return file.getPath();
    }

    private static void write(File file, String lines) throws Exception {
        FileOutputStream out = new FileOutputStream(file);
        out.write(lines.getBytes("UTF-8"));
        out.close();
    }

    /** From tip n, signs with "б", chooses "contacts" and waits for the screen the reading ends on. */
    private static void toContacts(int n, String book, int endScreen) throws Exception {
        if (book == null) System.clearProperty("pim.contacts");
        else System.setProperty("pim.contacts", book);
        openTip(n);
        press(SELECT);
        waitForScreen(12);
        // Two taps of key 2 within the pause leave "б", the second letter of that key's group.
        type(new int[] {'2', '2'});
        press(SELECT);
        waitForScreen(10);
        while (canvas.optionIndex != 1) press(DOWN);
        press(SELECT);
        waitForScreen(endScreen);
    }

    @Test
    public void sendsTheTipToAContactPickedOnALaterPage() throws Exception {
        toContacts(4, phoneBook(), 8);
        assertEquals(NAMES.length, canvas.itemCount);
        assertEquals(2, canvas.pageCount);
        // Ten presses from item 0 reach item 10. With nine items per page that is page 1, index 1,
        // which is NAMES[10] with number 5550111.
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
        // Twenty presses exceed the eleven steps to the last contact, item 11, which sits on page
        // 1 at index 2.
        for (int i = 0; i < 20; i++) press(DOWN);
        assertEquals(1, canvas.listPage);
        assertEquals(2, canvas.listIndex);
        assertEquals(NAMES[11], canvas.contactNames[canvas.getSelectedListIndex()]);
        press(BACK);
        waitForScreen(10);
    }

    @Test
    public void contactsWithoutANameOrNumberAreLeftOutAndTheRestListed() throws Exception {
        toContacts(1, phoneBook(), 8);
        for (int i = 0; i < 5; i++) press(DOWN);
        press(BACK);
        waitForScreen(10);
        // The book is replaced while the choice screen is shown, and the next SELECT reads it
        // again. Of its four lines, only those for NAMES[0] and NAMES[2] carry both a name and a
        // number.
        System.setProperty("pim.contacts", book(NAMES[0] + ";5550201\n;5550202\n" + NAMES[1] + "\n" + NAMES[2] + ";5550204\n"));
        press(SELECT);
        waitForScreen(8);
        assertEquals(0, canvas.listIndex);
        assertEquals(2, canvas.itemCount);
        assertEquals(NAMES[2], canvas.contactNames[1]);
        // Three presses stop at index 1, the last of the two contacts.
        for (int i = 0; i < 3; i++) press(DOWN);
        assertEquals(1, canvas.listIndex);
        press(SELECT);
        waitForScreen(14);
        assertTrue(printed().indexOf("SMS sms://5550204: " + TextResources.loveTips[0]) >= 0);
        press(BACK);
        waitForScreen(6);
    }

    @Test
    public void keysOnTheReadingScreenWaitForTheReader() throws Exception {
        // a named pipe holds the reader in openPIMList until the test writes the phone book
        File pipe = new File(System.getProperty("java.io.tmpdir"), "contacts-" + System.nanoTime());
        // mkfifo needs a Unix-like system; an exit status of 0 means the pipe exists.
        assertEquals(0, new ProcessBuilder(new String[] {"mkfifo", pipe.getPath()}).start().waitFor());
        pipe.deleteOnExit();
        toContacts(3, pipe.getPath(), 7);
        // Both keys arrive while screen 7 is blocked reading the pipe, and they must leave that
        // screen showing.
        press(SELECT);
        press(BACK);
        assertEquals(7, canvas.screen);
        // Writing this one line releases the reader, which then lists a single contact.
        write(pipe, NAMES[0] + ";5550101\n");
        waitForScreen(8);
        assertEquals(1, canvas.itemCount);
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
        // A path under a directory that does not exist makes the read fail, and the app ends on
        // screen 13.
        toContacts(2, new File("no-such-dir", "contacts.txt").getPath(), 13);
        press(BACK);
        waitForScreen(6);
    }
}
