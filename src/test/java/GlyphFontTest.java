/*
 * Checks GlyphFont through the two fonts SmsCanvas holds once the app reaches the main menu. The
 * tests cover wrapping, the width of chars without glyphs, per-glyph clipping and centring.
 * Drawing tests render into mutable images, which start white, and count the dark pixels column by
 * column.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The fonts SmsCanvas builds on the main menu from its own char lists and offsets.
 */
public class GlyphFontTest extends AppDriver {

    @BeforeClass
    public static void startApp() throws Exception {
        start();
    }

    @Test
    public void wrapBreaksAtSpacesToFitTheWidth() {
        String text = TextResources.loveTips[0];
        GlyphFont small = SmsCanvas.smallFont;
        String[] lines = small.wrap(text, 120);
        StringBuffer joined = new StringBuffer(lines[0]);
        for (int i = 1; i < lines.length; i++) {
            assertTrue(lines[i], small.textWidth(lines[i]) <= 120);
            // Appending a space lets indexOf find the end of the first word even when the line is
            // a single word.
            String firstWord = (lines[i] + " ").substring(0, (lines[i] + " ").indexOf(' '));
            assertTrue(small.textWidth(lines[i - 1] + " " + firstWord) > 120);
            joined.append(' ').append(lines[i]);
        }
        // Rejoining the lines with single spaces gives back the original text, so wrap drops only
        // the spaces it breaks at.
        assertEquals(text, joined.toString());
    }

    @Test
    public void wordWiderThanTheLineStandsAlone() {
        // At width 30 the fifteen-char word fits with neither neighbour, so it takes a line of its
        // own.
        assertArrayEquals(new String[] {"аб", "ввввввввввввввв", "гд"},
            SmsCanvas.smallFont.wrap("аб ввввввввввввввв гд", 30));
    }

    @Test
    public void charsWithoutGlyphAreAsWideAsASpaceAndDrawNothing() throws Exception {
        GlyphFont large = SmsCanvas.largeFont;
        int space = large.charWidth(' ');
        assertEquals(4, space);
        // '!' sits in the char list past the end of offsets, and glyphIndex stops at
        // offsets.length, so it returns -1.
        assertEquals(space, large.charWidth('!'));   // in the list, but no offset
        assertEquals(space, large.charWidth('Q'));   // not in the list
        // Both strings measure two space-wide chars plus two spacings: 2 * (4 + spacing).
        assertEquals(large.textWidth(" Q"), large.textWidth("!!"));
        // the last glyph with an offset runs to the image's right edge
        assertEquals(large.image.getWidth() - 707, large.charWidth(':'));

        Image blank = Image.createImage(60, 30);
        // A char without a glyph gets no drawImage call, so the image stays white.
        large.drawText(blank.getGraphics(), "!Q", 0, 0);
        assertEquals(0, darkPixels(blank, 0, 60));
    }

    @Test
    public void drawTextDrawsEachGlyphInItsOwnCellAndRestoresTheClip() throws Exception {
        GlyphFont small = SmsCanvas.smallFont;
        Image image = Image.createImage(60, 30);
        Graphics g = image.getGraphics();
        // Each glyph's clip replaces the caller's clip, which lies away from the text here, so the
        // glyphs still draw.
        g.setClip(40, 20, 10, 5);   // as the speech bubble leaves it before the sent status
        small.drawText(g, "аб", 5, 5);
        assertEquals(40, g.getClipX());
        assertEquals(20, g.getClipY());
        assertEquals(10, g.getClipWidth());
        assertEquals(5, g.getClipHeight());
        int a = small.charWidth('а');
        int b = small.charWidth('б');
        // The count expects every pixel of the 'а' cell to be dark and the spacing columns after
        // it to stay blank.
        assertEquals(a * small.height, darkPixels(image, 5, 5 + a));
        assertEquals(0, darkPixels(image, 5 + a, 5 + a + small.spacing));
        assertEquals(b * small.height, darkPixels(image, 5 + a + small.spacing, 60));
    }

    @Test
    public void drawCenteredCentresOnTheCanvasShown() throws Exception {
        // The 240 is the --resizableDevice width AppDriver gives the emulator, which
        // MidletGenerico copies from the canvas.
        assertEquals(240, GlyphFont.canvasWidth);
        GlyphFont small = SmsCanvas.smallFont;
        Image image = Image.createImage(240, 20);
        small.drawCentered(image.getGraphics(), "ааа", 0);
        // Integer division: left is 120 minus half the text width, rounded down, and the first
        // dark column must fall exactly there.
        int left = 120 - small.textWidth("ааа") / 2;
        assertEquals(0, darkPixels(image, 0, left));
        assertTrue(darkPixels(image, left, left + 1) > 0);
    }

    /** Counts the dark pixels in the columns from x0 up to x1. */
    private static int darkPixels(Image image, int x0, int x1) {
        int[] rgb = new int[image.getWidth() * image.getHeight()];
        image.getRGB(rgb, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
        int n = 0;
        for (int i = 0; i < rgb.length; i++) {
            int x = i % image.getWidth();
            // Only the low byte, the blue channel, is tested; a value below 0x80 counts as dark.
            if (x >= x0 && x < x1 && (rgb[i] & 0xff) < 0x80) n++;
        }
        return n;
    }
}
