/*
 * Drives the running app by key presses and checks the canvas fields behind the reading screens:
 * menu position, list page and item, the selected tip and its wrapped lines, and the instructions'
 * page. The app is started once for the class, so every test shares one canvas and first moves to
 * its own starting point with toMenu or openTip.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The reading screens of SmsCanvas as MidletGenerico starts it: logo, intro, menu, list of tips,
 * one tip, instructions and about.
 */
public class ReadingTest extends AppDriver {

    /**
     * Runs once before all tests, so canvas state carries over between tests in whatever order
     * they run.
     */
    @BeforeClass
    public static void startApp() throws Exception {
        start();
    }

    @Test
    public void startShowsLogoThenIntroThenMenu() {
        assertEquals(" 15 0 1", startScreens);
        // The menu pen starts on the first entry.
        assertEquals(0, canvas.menuIndex);
    }

    @Test
    public void menuPenMovesAndWrapsRound() throws Exception {
        toMenu();
        while (canvas.menuIndex != 0) press(DOWN);
        // From entry 0, UP lands on entry 2, so the menu wraps with three entries, and DOWN from 2
        // returns to 0.
        press(UP);
        assertEquals(2, canvas.menuIndex);
        press(DOWN);
        assertEquals(0, canvas.menuIndex);
        press(DOWN);
        press(DOWN);
        assertEquals(2, canvas.menuIndex);
        press(DOWN);
        assertEquals(0, canvas.menuIndex);
    }

    @Test
    public void listTurnsPagesOfNineAndStopsOnTip25() throws Exception {
        // Moving the tip selection first shows that the list still opens at item 0 on page 0.
        openTip(3);
        for (int i = 0; i < 8; i++) press(RIGHT);
        toMenu();
        press(SELECT);
        waitForScreen(2);
        assertEquals(0, canvas.itemIndex);
        for (int i = 0; i < 8; i++) press(DOWN);
        assertEquals(0, canvas.pageIndex);
        assertEquals(8, canvas.itemIndex);
        // Pages hold items 0 to 8, so the ninth DOWN turns to page 1 item 0, and UP turns back to
        // page 0 item 8.
        press(DOWN);
        assertEquals(1, canvas.pageIndex);
        assertEquals(0, canvas.itemIndex);
        press(UP);
        assertEquals(0, canvas.pageIndex);
        assertEquals(8, canvas.itemIndex);
        // Thirty presses overshoot the end: page 2 item 6 is 2*9+6 = 24, the last of 25 tips,
        // where DOWN stops.
        for (int i = 0; i < 30; i++) press(DOWN);
        assertEquals(2, canvas.pageIndex);
        assertEquals(6, canvas.itemIndex);
        press(BACK);
        waitForScreen(1);
    }

    @Test
    public void tipShowsItsNumberAndWrappedTextAndSteps() throws Exception {
        // openTip counts from 1 and getSelectedIndex from 0, so tip 3 is index 2, its text wrapped
        // at width 120.
        openTip(3);
        assertEquals(2, canvas.getSelectedIndex());
        assertArrayEquals(SmsCanvas.smallFont.wrap(TextResources.loveTips[2], 120), canvas.textLines);
        press(RIGHT);
        assertEquals(3, canvas.getSelectedIndex());
        assertArrayEquals(SmsCanvas.smallFont.wrap(TextResources.loveTips[3], 120), canvas.textLines);
        // Five LEFT presses from index 3 stop at 0 rather than wrapping.
        for (int i = 0; i < 5; i++) press(LEFT);
        assertEquals(0, canvas.getSelectedIndex());
        openTip(24);
        // RIGHT on the last tip, index 24, leaves it there.
        press(RIGHT);
        press(RIGHT);
        assertEquals(24, canvas.getSelectedIndex());
        press(BACK);
        waitForScreen(1);
    }

    @Test
    public void tipOfNineLinesIsOneSubPage() throws Exception {
        // Tip 19 wraps to exactly nine lines, one sub-page, so DOWN has nowhere to go.
        openTip(19);
        assertEquals(9, canvas.textLines.length);
        assertEquals(1, canvas.pageCount);
        press(DOWN);
        assertEquals(0, canvas.subPage);
    }

    @Test
    public void instructionsTurnPagesAndStopAtTheLast() throws Exception {
        toMenu();
        while (canvas.menuIndex != 1) press(DOWN);
        press(SELECT);
        waitForScreen(4);
        String[] lines = SmsCanvas.smallFont.wrap(TextResources.appDescription[0], 120);
        assertArrayEquals(lines, canvas.textLines);
        // Pages hold nine lines, so 20 lines give a last page of 19/9 = 2; pressing DOWN last+2
        // times shows paging stops there.
        int last = (lines.length - 1) / 9;
        for (int i = 0; i < last + 2; i++) press(DOWN);
        assertEquals(last, canvas.pageIndex);
        press(UP);
        assertEquals(last - 1, canvas.pageIndex);
        press(BACK);
        waitForScreen(1);
    }

    @Test
    public void aboutOpensAndBackReturnsToMenu() throws Exception {
        toMenu();
        while (canvas.menuIndex != 2) press(DOWN);
        press(SELECT);
        waitForScreen(3);
        // SELECT on the about screen keeps it open.
        press(SELECT);
        assertEquals(3, canvas.screen);
        press(BACK);
        waitForScreen(1);
    }
}
