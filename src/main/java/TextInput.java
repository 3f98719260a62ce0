import java.util.Timer;
import java.util.TimerTask;

/**
 * Keypad entry of the name that signs a tip. A digit key types by multi-tap: the same key again
 * within PAUSE ms replaces the pending char with the next of its group, and any other key or a
 * longer pause starts a new char. Code -8 deletes the char before the cursor.
 */
public class TextInput {
    public static final String[] GROUPS = {
        " 0", ".,!?1", "абвг2", "дежз3", "ийкл4", "мноп5", "рсту6", "фхцч7", "шщъы8", "ьэюя9"
    };
    public static final int PAUSE = 1000;

    public String text;
    /**
     * Index of the pending char while it can still change, else text.length().
     */
    public int cursor;
    public short maxLength;
    private int lastKey = -1;
    private int tapCount = 0;
    private Timer timer;

    public TextInput(String text, short maxLength) {
        this.text = text;
        this.maxLength = maxLength;
        this.cursor = text.length();
    }

    public synchronized void handleKey(int keyCode) {
        if (keyCode == -8) {
            commit();
            if (cursor > 0) {
                text = text.substring(0, cursor - 1);
                cursor--;
            }
            return;
        }
        if (keyCode < '0' || keyCode > '9') return;
        String group = GROUPS[keyCode - '0'];
        if (keyCode == lastKey) {
            tapCount = (tapCount + 1) % group.length();
            text = text.substring(0, cursor) + group.charAt(tapCount);
        } else {
            commit();
            if (text.length() >= maxLength) return;
            tapCount = 0;
            text = text + group.charAt(0);
            cursor = text.length() - 1;
        }
        lastKey = keyCode;
        // Ends the pending char once the pause has passed with no other key.
        timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                commit();
            }
        }, PAUSE);
    }

    /**
     * Ends the pending char, if any: the next key starts a new one.
     */
    private synchronized void commit() {
        if (timer != null) timer.cancel();
        timer = null;
        lastKey = -1;
        cursor = text.length();
    }
}
