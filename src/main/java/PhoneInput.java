/**
 * Keypad entry of a phone number: a digit key types that digit at once.
 */
public class PhoneInput extends TextInput {

    public PhoneInput(String text, short maxLength) {
        super(text, maxLength);
    }

    public synchronized void handleKey(int keyCode) {
        if (keyCode >= '0' && keyCode <= '9') {
            if (text.length() < maxLength) text = text + (char) keyCode;
            cursor = text.length();
        } else {
            super.handleKey(keyCode);
        }
    }
}
