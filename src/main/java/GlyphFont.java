import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Bitmap font cut from one image strip. Glyph chars[i] is the strip from offsets[i] to
 * offsets[i + 1], the last one running to the image's right edge. A char with no offset, or not in
 * the list, is drawn as nothing and is as wide as a space.
 */
public class GlyphFont {
    /**
     * Width of the canvas shown. Graphics does not tell it, so the MIDlet sets it, and
     * drawCentered centres on its middle.
     */
    public static int canvasWidth;

    public Image image;
    public char[] chars;
    public int[] offsets;
    public int spacing;
    public int height;

    public GlyphFont(String image, char[] chars, int[] offsets, int spacing, int height) throws IOException {
        this.image = Image.createImage(image);
        this.chars = chars;
        this.offsets = offsets;
        this.spacing = spacing;
        this.height = height;
    }

    private int glyphIndex(char c) {
        for (int i = 0; i < chars.length && i < offsets.length; i++) {
            if (chars[i] == c) return i;
        }
        return -1;
    }

    public int charWidth(char c) {
        return glyphWidth(glyphIndex(c));
    }

    /**
     * Width of glyph i, or of a space where i is -1.
     */
    private int glyphWidth(int i) {
        if (i < 0) {
            int space = glyphIndex(' ');
            return space < 0 ? 0 : glyphWidth(space);
        }
        int end = (i == offsets.length - 1) ? image.getWidth() : offsets[i + 1];
        return end - offsets[i];
    }

    /**
     * Advance of the text: each glyph's width plus the spacing after it.
     */
    public int textWidth(String s) {
        int w = 0;
        for (int i = 0; i < s.length(); i++) w += charWidth(s.charAt(i)) + spacing;
        return w;
    }

    public int lineHeight() {
        return height;
    }

    /**
     * Breaks the text at spaces into lines no wider than width. A word wider than the line stands
     * alone on its own line.
     */
    public String[] wrap(String s, int width) {
        Vector lines = new Vector();
        String line = null;
        int lineWidth = 0;
        int spaceWidth = textWidth(" ");
        int start = 0;
        while (start <= s.length()) {
            int end = s.indexOf(' ', start);
            if (end < 0) end = s.length();
            String word = s.substring(start, end);
            int wordWidth = textWidth(word);
            if (line == null) {
                line = word;
                lineWidth = wordWidth;
            } else if (lineWidth + spaceWidth + wordWidth <= width) {
                line = line + " " + word;
                lineWidth += spaceWidth + wordWidth;
            } else {
                lines.addElement(line);
                line = word;
                lineWidth = wordWidth;
            }
            start = end + 1;
        }
        lines.addElement(line);
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }

    /**
     * Draws the text with its top-left corner at (x, y). Each glyph is drawn through a clip of its
     * own cell, and the caller's clip is restored afterwards.
     */
    public void drawText(Graphics g, String s, int x, int y) {
        int cx = g.getClipX(), cy = g.getClipY(), cw = g.getClipWidth(), ch = g.getClipHeight();
        for (int i = 0; i < s.length(); i++) {
            int glyph = glyphIndex(s.charAt(i));
            int w = glyphWidth(glyph);
            if (glyph >= 0) {
                g.setClip(x, y, w, height);
                g.drawImage(image, x - offsets[glyph], y, Graphics.TOP | Graphics.LEFT);
            }
            x += w + spacing;
        }
        g.setClip(cx, cy, cw, ch);
    }

    public void drawCentered(Graphics g, String s, int y) {
        drawText(g, s, canvasWidth / 2 - textWidth(s) / 2, y);
    }

    public void drawWrapped(Graphics g, String s, int x, int y, int width) {
        String[] lines = wrap(s, width);
        for (int i = 0; i < lines.length; i++) drawText(g, lines[i], x, y + i * lineHeight());
    }
}
