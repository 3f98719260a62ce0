/*
 * Tests TextInput, PhoneInput and RecordSplitter directly, with no app running. Key codes are fed
 * as chars to handleKey, and the tests check text and cursor.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The rules under the name and number entry and the tip's '@' fields.
 */
public class InputTest {

    private static void keys(TextInput input, String digits) {
        // handleKey takes an int, so each char passes its code, which the '0' to '9' checks
        // compare against.
        for (int i = 0; i < digits.length(); i++) input.handleKey(digits.charAt(i));
    }

    @Test
    public void repeatedKeyCyclesItsGroupWhileTheCharIsPending() {
        TextInput name = new TextInput("", (short) 10);
        // Taps 0, 1 and 2 of group "абвг2" land on 'в', and the cursor stays at 0 while the char
        // is pending.
        keys(name, "222");
        assertEquals("в", name.text);
        assertEquals(0, name.cursor);
        // Three more taps reach indices 3, 4 and then 5 mod 5 = 0, which is 'а'.
        keys(name, "222");
        assertEquals("а", name.text);   // past '2' the group starts again
        keys(name, "0");
        assertEquals("а ", name.text);
        assertEquals(1, name.cursor);
    }

    @Test
    public void anotherKeyOrAPauseStartsANewChar() throws Exception {
        TextInput name = new TextInput("", (short) 10);
        keys(name, "23");
        assertEquals("ад", name.text);
        // The timer's commit moves the cursor to 2, so the next '3' starts a new char instead of
        // cycling 'д'.
        Thread.sleep(TextInput.PAUSE + 300);
        assertEquals(2, name.cursor);
        keys(name, "3");
        assertEquals("адд", name.text);
        assertEquals(2, name.cursor);
    }

    @Test
    public void deleteRemovesTheCharBeforeTheCursorAndOtherCodesAreIgnored() {
        TextInput name = new TextInput("", (short) 10);
        keys(name, "5556");
        // -3 and '*' are neither digits nor -8, so both return without touching the text or the
        // pending char.
        name.handleKey(-3);
        name.handleKey('*');
        assertEquals("ор", name.text);
        name.handleKey(-8);
        assertEquals("о", name.text);
        assertEquals(1, name.cursor);
        keys(name, "6");
        // Each -8 commits and then deletes; the third finds the cursor at 0 and changes nothing.
        name.handleKey(-8);
        name.handleKey(-8);
        name.handleKey(-8);
        assertEquals("", name.text);
        assertEquals(0, name.cursor);
    }

    @Test
    public void textNeverGrowsPastMaxLength() {
        TextInput name = new TextInput("", (short) 2);
        // The second char cycles from 'д' to 'ж' while pending, and the cap does not stop that.
        keys(name, "2333");
        assertEquals("аж", name.text);   // the pending char still cycles
        // A new char at length 2 returns before lastKey is set, so the second '4' is also treated
        // as a new char and refused.
        keys(name, "44");
        assertEquals("аж", name.text);
    }

    @Test
    public void phoneDigitsTypeAtOnceUpToTheCap() {
        PhoneInput phone = new PhoneInput("", (short) 4);
        keys(phone, "55512");
        assertEquals("5551", phone.text);
        assertEquals(4, phone.cursor);
        // -8 falls through to TextInput, which commits and then deletes; TextInput ignores '#'.
        phone.handleKey(-8);
        phone.handleKey('#');
        assertEquals("555", phone.text);
        assertEquals(3, phone.cursor);
    }

    @Test
    public void splitterReturnsFieldsUpToEachDelimiterThenTheRest() {
        RecordSplitter fields = new RecordSplitter("один@два@три", "@");
        assertEquals("один", fields.next());
        assertEquals("два", fields.next());
        assertEquals("три", fields.next());
        // After the last field, position equals the text length, so indexOf finds nothing and the
        // field is empty.
        assertEquals("", fields.next());
        assertEquals("весь текст", new RecordSplitter("весь текст", "@").next());
    }
}
