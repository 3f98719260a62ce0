import java.io.IOException;

/**
 * Font whose glyphs stand side by side from x 0, widths[i] being the width of the char with code
 * 32 + i.
 */
public class FixedWidthFont extends GlyphFont {

    public FixedWidthFont(String image, byte[] widths) throws IOException {
        super(image, charsOf(widths), offsetsOf(widths), 1, 10);
    }

    private static char[] charsOf(byte[] widths) {
        char[] chars = new char[widths.length];
        for (int i = 0; i < widths.length; i++) chars[i] = (char) (32 + i);
        return chars;
    }

    private static int[] offsetsOf(byte[] widths) {
        int[] offsets = new int[widths.length];
        for (int i = 1; i < widths.length; i++) offsets[i] = offsets[i - 1] + widths[i - 1];
        return offsets;
    }
}
