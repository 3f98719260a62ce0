/**
 * Reads a text field by field, the fields being parted by a delimiter.
 */
public class RecordSplitter {
    public String text;
    public String delimiter;
    public int position = 0;

    public RecordSplitter(String text, String delimiter) {
        this.text = text;
        this.delimiter = delimiter;
    }

    /**
     * Returns the text up to the next delimiter, or all that is left where none remains, and moves
     * past it.
     */
    public String next() {
        int end = text.indexOf(delimiter, position);
        if (end < 0) end = text.length();
        String field = text.substring(position, end);
        position = Math.min(end + delimiter.length(), text.length());
        return field;
    }
}
