/*
 * Runs the whole interface of a MIDlet as one full-screen Canvas, a state machine in screenState
 * that moves through a logo, an intro, a menu, a paged list of text entries, an entry viewer, two
 * input screens and a text-message sending screen. run() asks for a repaint every 20 ms until the
 * midlet reports finished. paint() both draws the current screen and advances every timer, so
 * animation speed is counted in paints rather than time. Key events pass through keyPressed and
 * keyRepeated into handleAction, which changes screenState and sets initPending so the next paint
 * performs that screen's one-time setup. Sending runs on a worker thread that reports failure by
 * writing screenState, which paint polls.
 */
import javax.microedition.io.Connector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * Runnable lets the owner run run() on its own thread as the repaint loop; the only thread this
 * class starts itself is the send worker.
 */
public final class MainCanvas extends Canvas implements Runnable {

    // Current screen: 15 logo, 0 intro, 1 main menu, 2 list, 3 about, 4 description,
    // 6 entry view, 9 sending, 11 number entry, 12 text entry, 13 error, 14 sent
    public short screenState = 15;

    /**
     * One-shot setup flag. The paint branch for the current screen loads and resets its state only
     * while this is true, then clears it. Screen changes made in handleAction and in paint set it
     * back to true. It starts true so the logo screen loads its image on the first paint.
     */
    public boolean initPending = true;

    /**
     * Highlighted main-menu row, kept in 0..2 by the wrap in handleAction; paint places the pencil
     * cursor beside this row.
     */
    public byte menuIndex = 0;
    /**
     * Row within the current list page (0..8) on screen 2. On screen 6, left and right step it
     * past that range, which still selects the right entry because currentIndex() adds it to
     * selectedGroup * 9.
     */
    public byte itemIndex = 0;
    /**
     * Combined with rowGroup by currentGridIndex() to index choices when sendMode is 1.
     */
    public byte columnIndex = 0;
    /**
     * Chooses the recipient in the send worker: 0 takes the typed number, 1 takes an element of
     * choices, and any other value sends nothing.
     */
    public byte sendMode = 0;
    /**
     * Page of nine rows shown on the list screen (2) or the description screen (4); screen 6
     * copies it into selectedGroup during its setup.
     */
    public byte pageIndex = 0;

    /**
     * Bound for the paged drawing loops, which stop once the drawn index reaches itemCount - 1;
     * the list uses a fixed 25, while the description and entry screens use their wrapped line
     * count.
     */
    public short itemCount = 0;
    /**
     * Derived per screen and not always a count: on the list it is the number of pages, on the
     * description screen the index of the last page, and for a viewed entry (loadEntries) the
     * number of pages again. Each screen's arrows and up/down limits are written to match its own
     * meaning.
     */
    public byte pageCount = 0;
    public byte rowGroup = 0;
    /**
     * List page the viewed entry came from, fixed when screen 6 sets up so that currentIndex()
     * keeps pointing into that page while the viewer steps itemIndex.
     */
    public byte selectedGroup = 0;
    /**
     * Page of wrapped lines within the viewed entry on screen 6, running from 0 to pageCount - 1
     * and reset to 0 whenever another entry is loaded.
     */
    public byte pageGroup = 0;

    /**
     * Lines of the current menu or sent-screen hint, wrapped to twice the bubble image width minus
     * 45 and shown one at a time by drawScrollingText.
     */
    public String[] ribbonLines;
    /**
     * Wrapped text for the description or the viewed entry; handleAction sets it to null on
     * leaving those screens, and the next setup rebuilds it.
     */
    public String[] lines = null;
    /**
     * Source texts for the list and the viewer. Each entry is wrapped whole for viewing and split
     * at '@' when sent. The list preview takes its first 24 characters, so each entry needs at
     * least 24.
     */
    public String[] entries = TextResources.loveTips;
    public String[] wrappedLines = null;

    /**
     * Images are loaded by the setup of the screen that first needs them. introImage and logoImage
     * are set to null once their screens end, so System.gc() can reclaim them before the menu
     * assets load.
     */
    public Image introImage;
    public Image frameImage;
    /**
     * Sprite sheet for the arrows and buttons; each draw method clips a small box and shifts the
     * sheet so that the wanted columns fall inside it.
     */
    public Image iconSheet;
    public Image pencilImage;
    public Image pageSheet;
    public Image characterImage;
    public Image speechImage;
    public Image logoImage;
    public Image inkImage;

    /**
     * Static fonts, built in the main menu's setup. Every screen after the menu draws with them,
     * and they exist by then because the logo and intro always lead to the menu first.
     */
    public static GlyphFont titleFont;
    public static GlyphFont smallFont;
    public static FixedWidthFont bitmapFont;

    public MidletGenerico midlet;

    /**
     * Counts paints 0..19; the input screens draw the caret only while it is below 10, so the
     * caret blinks 10 paints on and 10 off.
     */
    public int frameTick = 0;
    /**
     * Paints since the scrolling hint started; drawScrollingText moves to the next line each time
     * this is a multiple of 180 and stops counting once it passes 1000.
     */
    public int textTimer = 0;
    /**
     * Cycles 0..2, one step per paint.
     */
    public int tick = 0;
    /**
     * Paints spent on the intro screen; when it reaches 80, paint switches to the menu and resets
     * it to 0.
     */
    public int introCounter = 0;
    /**
     * Splitter over the entry being sent; its first piece, cut at '@', becomes the message's first
     * line.
     */
    public RecordSplitter reader;
    /**
     * Paints since the current page turn started; the sprite frame advances on every fifth one.
     */
    public int animStep = 0;
    /**
     * Frame of the forward page turn, counting up from 0; the animation ends once it passes 6.
     */
    public int slideIndexLeft = 0;
    /**
     * Frame of the backward page turn, counting down from 6; the animation ends once it drops
     * below 0.
     */
    public int slideIndexRight = 0;
    /**
     * Scratch x value for the page-turn drawing, used first as the clip's left edge and then as
     * the sheet's drawing offset.
     */
    public int slideX = 0;
    // 1 = page turning forward, 0 = page turning back, 2 = no animation
    public short transition = 1;
   
    /**
     * Created fresh each time screen 12 sets up, so every entry to that screen starts with empty
     * text; the send worker reads its text.
     */
    public TextInput textEntry;
    /**
     * Created fresh each time screen 11 sets up; the send worker reads its text as the recipient
     * when sendMode is 0.
     */
    public PhoneInput numberEntry;
    /**
     * Width of the caret rectangle: the width of the character under the cursor, or 8 when the
     * cursor sits after the text.
     */
    public short caretWidth;
    /**
     * Send thread created in screen 9's setup; paint polls isAlive() and clears this field once
     * the thread has finished.
     */
    public Thread worker;
    /**
     * Counts paints on the sending screen, wrapping from 90 back to 0.
     */
    public short spinnerTick = 0;
    /**
     * Recipients, indexed by currentGridIndex() when sendMode is 1.
     */
    public String[] choices = null;
    /**
     * Selects which half of the character sprite drawSpeechBubble shows (0 or 1); it is toggled
     * every tenth text frame while text is still being revealed.
     */
    public int textOffset = 0;
    /**
     * Typewriter position: a hint shows its first charsShown characters, one more every second
     * paint. The reveal and the sprite toggle stop once this reaches 81.
     */
    public int charsShown = 0;
    /**
     * Frame counter for the reveal; it drives both the every-second-frame character step and the
     * every-tenth-frame sprite toggle.
     */
    public int textFrame = 0;
    /**
     * Which quarter of the logo sheet is shown, 0..3.
     */
    public int logoStep = 0;
    /**
     * Paints spent on the logo screen; the frame steps at 10, 20 and 30, and the screen leaves for
     * the intro at 79.
     */
    public int logoTimer = 0;
    /**
     * Line of ribbonLines currently in the bubble; the menu and sent screens reset it to 0 before
     * scrolling.
     */
    public int messageIndex = 9;
    /**
     * Top-left corner of the pencil cursor image, computed on the menu and list screens and drawn
     * by drawPencil.
     */
    public int cursorX;
    public int cursorY;
    /**
     * Per-glyph widths passed to FixedWidthFont. They must line up one to one with that font's glyph
     * order.
     */
    public final byte[] charWidths;

    /**
     * Only stores the midlet and enters full-screen mode. Assets are loaded later by paint, one
     * screen at a time, starting with the logo because screenState begins at 15.
     */
    public MainCanvas(MidletGenerico midlet) {
        charWidths = new byte[]{5, 2, 3, 4, 5, 5, 5, 2, 3, 3, 3, 5, 2, 2, 2, 3, 4, 3, 4, 4, 5, 4, 4, 4, 4, 4, 2, 2, 4, 4, 4, 6, 8, 7, 4, 5, 5, 5, 4, 5, 5, 1, 4, 5, 4, 7, 5, 5, 4, 5, 5, 4, 5, 5, 7, 9, 5, 5, 6, 2, 3, 2, 3, 5, 2, 4, 4, 4, 4, 4, 3, 4, 4, 1, 2, 4, 1, 7, 4, 4, 4, 4, 3, 4, 2, 4, 5, 5, 4, 5, 3, 3, 2, 3, 4, 4, 7, 7, 7, 7, 7, 7, 9, 5, 5, 5, 5, 5, 3, 2, 2, 3, 6, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 4, 4, 4, 4, 4, 4, 4, 7, 4, 4, 4, 4, 4, 2, 2, 3, 3, 4, 4, 4, 4, 4, 4, 4, 5, 4, 4, 4, 4, 4, 5, 4, 5};
        this.midlet = midlet;
        setFullScreenMode(true);
        repaint();
    }

    /**
     * Draws the current screen and advances it once per call. Each case first runs its setup under
     * initPending, then draws the frame background, then either a page-turn frame (transition 0 or
     * 1) or the screen's content (transition 2). After the switch the shared counters step, and
     * the logo-to-intro and intro-to-menu changes are applied, so those two screens advance purely
     * by paint count.
     */
    public final void paint(Graphics g) {
        switch (screenState) {
            case 0:
                if (initPending) {
                    try {
                        introImage = Image.createImage("/bg_inicio.png");
                    } catch (Exception e) {
                    }
                    // The first intro paint draws the full image; later paints redraw only the
                    // bottom strip.
                    g.setClip(0, 0, 240, 300);
                    g.drawImage(introImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                    initPending = false;
                    // Resets the shared language index when the intro appears, before the
                    // menu reads labels through TextResources.language.
                    TextResources.resetLanguage();
                }
                // Redraws only rows 282..299 until the counter reaches 80, when the check at the
                // end of paint moves on to the menu.
                if (introCounter < 80) {
                    g.setClip(0, 282, 240, 18);
                    g.drawImage(introImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                }
                break;
            case 1:
                // Setup frees the intro and logo images and collects garbage before loading the
                // menu assets and fonts, which stay in use on every later screen.
                if (initPending) {
                    introImage = null;
                    logoImage = null;
                    System.gc();
                    try {
                        frameImage = Image.createImage("/bg_menus.png");
                        pencilImage = Image.createImage("/pluma.png");
                        pageSheet = Image.createImage("/paginas-sprite.png");
                        characterImage = Image.createImage("/muneco.png");
                        speechImage = Image.createImage("/bocadillo.png");
                        // Characters the small font can draw, passed to GlyphFont together with
                        // smallIndices and the font image.
                        char[] smallChars = {' ', '\u0430', '\u0431', '\u0432', '\u0433', '\u0434', '\u0435', '\u0451',
                                '\u0436', '\u0437', '\u0438', '\u0439', '\u043a', '\u043b', '\u043c', '\u043d',
                                '\u043e', '\u043f', '\u0440', '\u0441', '\u0442', '\u0443', '\u0424', '\u0445',
                                '\u0446', '\u0447', '\u0448', '\u0449', '\u044a', '\u044b', '\u044c', '\u044d',
                                '\u044e', '\u044f', '\u0410', '\u0411', '\u0412', '\u0413', '\u0414', '\u0415',
                                '\u0401', '\u0416', '\u0417', '\u0418', '\u0419', '\u041a', '\u041b', '\u041c',
                                '\u041d', '\u041e', '\u041f', '\u0420', '\u0421', '\u0422', '\u0423', '\u0444',
                                '\u0425', '\u0426', '\u0427', '\u0428', '\u0429', '\u042a', '\u042b', '\u042c',
                                '\u042d', '\u042e', '\u042f', '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', ':',
                                ',', '.', '!', '\u00a1', '\u00bf', '?', '%', '$', '&', '#', '(', ')', '=', '\'', '"',
                                '+', '-', '*', '/', '{', '}', '[', ']'};
                        // Slot 0 keeps its default value of 0, and the filled values rise strictly
                        // from slot to slot.
                        int[] smallIndices = new int[102];
                        smallIndices[1] = 6;
                        smallIndices[2] = 10;
                        smallIndices[3] = 14;
                        smallIndices[4] = 17;
                        smallIndices[5] = 20;
                        smallIndices[6] = 24;
                        smallIndices[7] = 28;
                        smallIndices[8] = 32;
                        smallIndices[9] = 37;
                        smallIndices[10] = 40;
                        smallIndices[11] = 44;
                        smallIndices[12] = 48;
                        smallIndices[13] = 51;
                        smallIndices[14] = 55;
                        smallIndices[15] = 60;
                        smallIndices[16] = 64;
                        smallIndices[17] = 68;
                        smallIndices[18] = 72;
                        smallIndices[19] = 76;
                        smallIndices[20] = 80;
                        smallIndices[21] = 83;
                        smallIndices[22] = 88;
                        smallIndices[23] = 93;
                        smallIndices[24] = 97;
                        smallIndices[25] = 102;
                        smallIndices[26] = 106;
                        smallIndices[27] = 111;
                        smallIndices[28] = 117;
                        smallIndices[29] = 121;
                        smallIndices[30] = 126;
                        smallIndices[31] = 130;
                        smallIndices[32] = 134;
                        smallIndices[33] = 140;
                        smallIndices[34] = 144;
                        smallIndices[35] = 151;
                        smallIndices[36] = 155;
                        smallIndices[37] = 159;
                        smallIndices[38] = 163;
                        smallIndices[39] = 170;
                        smallIndices[40] = 175;
                        smallIndices[41] = 180;
                        smallIndices[42] = 189;
                        smallIndices[43] = 193;
                        smallIndices[44] = 198;
                        smallIndices[45] = 203;
                        smallIndices[46] = 207;
                        smallIndices[47] = 212;
                        smallIndices[48] = 219;
                        smallIndices[49] = 224;
                        smallIndices[50] = 229;
                        smallIndices[51] = 234;
                        smallIndices[52] = 238;
                        smallIndices[53] = 243;
                        smallIndices[54] = 248;
                        smallIndices[55] = 253;
                        smallIndices[56] = 258;
                        smallIndices[57] = 263;
                        smallIndices[58] = 269;
                        smallIndices[59] = 273;
                        smallIndices[60] = 280;
                        smallIndices[61] = 288;
                        smallIndices[62] = 294;
                        smallIndices[63] = 300;
                        smallIndices[64] = 304;
                        smallIndices[65] = 308;
                        smallIndices[66] = 315;
                        smallIndices[67] = 320;
                        smallIndices[68] = 324;
                        smallIndices[69] = 326;
                        smallIndices[70] = 330;
                        smallIndices[71] = 334;
                        smallIndices[72] = 339;
                        smallIndices[73] = 343;
                        smallIndices[74] = 347;
                        smallIndices[75] = 351;
                        smallIndices[76] = 355;
                        smallIndices[77] = 359;
                        smallIndices[78] = 360;
                        smallIndices[79] = 361;
                        smallIndices[80] = 362;
                        smallIndices[81] = 363;
                        smallIndices[82] = 364;
                        smallIndices[83] = 368;
                        smallIndices[84] = 373;
                        smallIndices[85] = 379;
                        smallIndices[86] = 384;
                        smallIndices[87] = 391;
                        smallIndices[88] = 395;
                        smallIndices[89] = 398;
                        smallIndices[90] = 401;
                        smallIndices[91] = 405;
                        smallIndices[92] = 406;
                        smallIndices[93] = 409;
                        smallIndices[94] = 414;
                        smallIndices[95] = 416;
                        smallIndices[96] = 418;
                        smallIndices[97] = 422;
                        smallIndices[98] = 425;
                        smallIndices[99] = 428;
                        smallIndices[100] = 430;
                        smallIndices[101] = 432;
                        // smallFont draws the body text: list rows, input fields, most of the
                        // about screen and the speech bubble.
                        smallFont = new GlyphFont("/arial_9_marron.png", smallChars, smallIndices, 1, 10);
                        // Reads charWidths, which the constructor has already filled, so the array
                        // is complete when this call runs.
                        bitmapFont = new FixedWidthFont("/arial.png", charWidths);
                        char[] largeChars = {' ', '\u0430', '\u0431', '\u0432', '\u0433', '\u0434', '\u0435', '\u0451',
                                '\u0436', '\u0437', '\u0438', '\u0439', '\u043a', '\u043b', '\u043c', '\u043d',
                                '\u043e', '\u043f', '\u0440', '\u0441', '\u0442', '\u0443', '\u0424', '\u0445',
                                '\u0446', '\u0447', '\u0448', '\u0449', '\u044a', '\u044b', '\u044c', '\u044d',
                                '\u044e', '\u044f', '\u0410', '\u0411', '\u0412', '\u0413', '\u0414', '\u0415',
                                '\u0401', '\u0416', '\u0417', '\u0418', '\u0419', '\u041a', '\u041b', '\u041c',
                                '\u041d', '\u041e', '\u041f', '\u0420', '\u0421', '\u0422', '\u0423', '\u0444',
                                '\u0425', '\u0426', '\u0427', '\u0428', '\u0429', '\u042a', '\u042b', '\u042c',
                                '\u042d', '\u042e', '\u042f', '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', ':',
                                ',', '.', '!', '\u00a1', '\u00bf', '?', '%', '$', '&', '#', '(', ')', '=', '\'', '"',
                                '+', '-', '*', '/', '{', '}', '[', ']'};
                        // Slot 0 keeps its default value of 0, and the filled values rise strictly
                        // from slot to slot.
                        int[] largeIndices = new int[78];
                        largeIndices[1] = 4;
                        largeIndices[2] = 13;
                        largeIndices[3] = 22;
                        largeIndices[4] = 31;
                        largeIndices[5] = 38;
                        largeIndices[6] = 47;
                        largeIndices[7] = 56;
                        largeIndices[8] = 65;
                        largeIndices[9] = 76;
                        largeIndices[10] = 84;
                        largeIndices[11] = 92;
                        largeIndices[12] = 100;
                        largeIndices[13] = 108;
                        largeIndices[14] = 118;
                        largeIndices[15] = 127;
                        largeIndices[16] = 135;
                        largeIndices[17] = 144;
                        largeIndices[18] = 153;
                        largeIndices[19] = 162;
                        largeIndices[20] = 171;
                        largeIndices[21] = 179;
                        largeIndices[22] = 188;
                        largeIndices[23] = 200;
                        largeIndices[24] = 209;
                        largeIndices[25] = 218;
                        largeIndices[26] = 227;
                        largeIndices[27] = 238;
                        largeIndices[28] = 250;
                        largeIndices[29] = 260;
                        largeIndices[30] = 270;
                        largeIndices[31] = 278;
                        largeIndices[32] = 286;
                        largeIndices[33] = 296;
                        largeIndices[34] = 305;
                        largeIndices[35] = 315;
                        largeIndices[36] = 324;
                        largeIndices[37] = 333;
                        largeIndices[38] = 341;
                        largeIndices[39] = 352;
                        largeIndices[40] = 360;
                        largeIndices[41] = 368;
                        largeIndices[42] = 380;
                        largeIndices[43] = 389;
                        largeIndices[44] = 398;
                        largeIndices[45] = 407;
                        largeIndices[46] = 416;
                        largeIndices[47] = 426;
                        largeIndices[48] = 436;
                        largeIndices[49] = 445;
                        largeIndices[50] = 455;
                        largeIndices[51] = 464;
                        largeIndices[52] = 472;
                        largeIndices[53] = 482;
                        largeIndices[54] = 492;
                        largeIndices[55] = 501;
                        largeIndices[56] = 512;
                        largeIndices[57] = 522;
                        largeIndices[58] = 532;
                        largeIndices[59] = 541;
                        largeIndices[60] = 552;
                        largeIndices[61] = 564;
                        largeIndices[62] = 576;
                        largeIndices[63] = 587;
                        largeIndices[64] = 596;
                        largeIndices[65] = 606;
                        largeIndices[66] = 618;
                        largeIndices[67] = 627;
                        largeIndices[68] = 636;
                        largeIndices[69] = 642;
                        largeIndices[70] = 650;
                        largeIndices[71] = 658;
                        largeIndices[72] = 666;
                        largeIndices[73] = 674;
                        largeIndices[74] = 682;
                        largeIndices[75] = 688;
                        largeIndices[76] = 698;
                        largeIndices[77] = 707;
                        // titleFont draws the menu labels, screen headings and status messages.
                        titleFont = new GlyphFont("/fuente-mediana.png", largeChars, largeIndices, 1, 21);
                        iconSheet = Image.createImage("/spriteiconos.png");
                    } catch (Exception e) {
                    }
                    initPending = false;
                    // Starts the menu's hint ribbon at its first line. textTimer starts at 1
                    // because 0 % 180 is 0 and would skip a line on the first frame; the first
                    // change therefore comes when textTimer reaches 180.
                    charsShown = 0;
                    resetSlides();
                    textOffset = 0;
                    messageIndex = 0;
                    textTimer = 1;
                    // Wraps hint 9 for the bubble, to twice the speech image width minus 45.
                    ribbonLines = smallFont.wrap(TextResources.hints[9][TextResources.language], (speechImage.getWidth() * 2) - 45);
                    textFrame = 0;
                    int centerX = 120;
                    String label = TextResources.menuLabels[0][TextResources.language];
                    // Places the pencil so its right edge sits 7 pixels left of the centred first
                    // label; for example, a label width of 60 and a pencil width of 20 give 120 -
                    // 30 - 7 - 20 = 63.
                    cursorX = (centerX - (titleFont.textWidth(label) / 2)) - 7 - pencilImage.getWidth();
                    cursorY = 60;
                }
                g.setClip(0, 0, 240, 300);
                drawCentered(g, frameImage);
                // Transition 1 plays the forward page turn and 0 the backward one; both set it to
                // 2 when done, and only then is the menu content drawn.
                if (transition == 1) {
                    drawSlideLeft(g);
                } else if (transition == 0) {
                    drawSlideRight(g);
                } else {
                    // Labels sit 25 pixels apart from y 110. The highlighted row's pencil goes to
                    // y 130 + 25i - 27, so row 1 gives 128.
                    for (int i = 0; i < 3; i++) {
                        String text = TextResources.menuLabels[i][TextResources.language];
                        titleFont.drawCentered(g, text, 110 + (25 * i));
                        if (i == menuIndex) {
                            cursorX = (120 - (titleFont.textWidth(text) / 2)) - 7 - pencilImage.getWidth();
                            cursorY = (130 + (25 * i)) - 27;
                        }
                    }
                    drawPencil(g);
                    drawNextButton(g);
                    drawSelectButton(g);
                    // The ribbon is drawn only after the page turn, so its timers do not run
                    // during the animation.
                    drawScrollingText(g, ribbonLines);
                }
                break;
            case 2:
                if (initPending) {
                    System.gc();
                    initPending = false;
                    charsShown = 0;
                    resetSlides();
                    pageIndex = 0;
                    itemIndex = 0;
                    // The list always exposes 25 entries, the same bound used by handleAction's
                    // wrap and the viewer's right arrow.
                    itemCount = 25;
                    // Ceiling of (length - 1) / 9: with 25 entries, 24 / 9 is 2 with remainder 6,
                    // giving 3 pages.
                    pageCount = (byte) (((entries.length - 1) / 9) + ((entries.length - 1) % 9 != 0 ? 1 : 0));
                    textOffset = 0;
                    textFrame = 0;
                }
                g.setClip(0, 0, 240, 300);
                drawCentered(g, frameImage);
                if (transition == 1) {
                    drawSlideLeft(g);
                } else if (transition == 0) {
                    drawSlideRight(g);
                } else {
                    titleFont.drawCentered(g, TextResources.menuLabels[0][TextResources.language], 87);
                    int entryIndex = -1;
                    if (pageIndex != pageCount) {
                        // Draws up to nine rows of the page and stops after entry itemCount - 1;
                        // on page 2 of 25 entries this draws entries 18..24, which is seven rows.
                        for (int i = 0; entryIndex < itemCount - 1 && i < 9; i++) {
                            entryIndex = (pageIndex * 9) + i;
                            if (i == itemIndex) {
                                cursorX = 30;
                                // The pencil y works out to 104 + 12i, following the highlighted
                                // row.
                                cursorY = (112 + (12 * i)) + 19 - 27;
                            }
                            g.setClip(0, 0, 240, 300);
                            // Each row previews the entry's first 24 characters followed by "...".
                            smallFont.drawText(g, "-" + entries[entryIndex].substring(0, 24) + "...", 60, 112 + ((smallFont.lineHeight() + 1) * i));
                        }
                    }
                    drawPencil(g);
                    // Arrows show where more pages lie: only up on the first page, only down on
                    // the last, both in between, and none when pageCount is 0.
                    if (pageCount != 0) {
                        if (pageIndex == 0) {
                            drawArrowUp(g, 205, 210);
                        } else {
                            if (pageIndex == pageCount - 1) {
                                drawArrowDown(g, 205, 205);
                            } else {
                                drawArrowUp(g, 205, 210);
                                drawArrowDown(g, 205, 205);
                            }
                        }
                    }
                    drawHomeButton(g);
                    drawSelectButton(g);
                    g.setClip(0, 0, 240, 300);
                    // Hint 1 appears with the typewriter effect: the substring stops at
                    // charsShown, and once charsShown passes the hint's length the whole hint is
                    // shown.
                    if (charsShown < TextResources.hints[1][TextResources.language].length()) {
                        drawSpeechBubble(g, TextResources.hints[1][TextResources.language].substring(0, charsShown), textOffset);
                    } else {
                        drawSpeechBubble(g, TextResources.hints[1][TextResources.language], textOffset);
                    }
                    // While charsShown is at most 80, the sprite half flips every 10 frames and
                    // one more character appears every 2. After the first 20 frames, 10 characters
                    // are shown and the sprite has flipped twice, at frames 0 and 10.
                    if (charsShown <= 80) {
                        if (textFrame % 10 == 0) {
                            if (textOffset == 0) {
                                textOffset++;
                            } else {
                                textOffset--;
                            }
                        }
                        if (textFrame % 2 == 0) {
                            charsShown++;
                        }
                        textFrame++;
                    }
                }
                break;
            case 3:
                if (initPending) {
                    initPending = false;
                    wrappedLines = smallFont.wrap(TextResources.appInfo[TextResources.language][0], 120);
                    charsShown = 0;
                    textFrame = 0;
                    resetSlides();
                    textOffset = 0;
                }
                g.setClip(0, 0, 240, 300);
                drawCentered(g, frameImage);
                if (transition == 1) {
                    drawSlideLeft(g);
                } else if (transition == 0) {
                    drawSlideRight(g);
                } else {
                    titleFont.drawCentered(g, TextResources.menuLabels[3][TextResources.language], 87);
                    smallFont.drawCentered(g, TextResources.appInfo[TextResources.language][0], 110);
                    smallFont.drawCentered(g, TextResources.appInfo[TextResources.language][1], 124);
                    smallFont.drawCentered(g, TextResources.appInfo[TextResources.language][2], 138);
                    bitmapFont.drawCentered(g, TextResources.appInfo[TextResources.language][3], 148);
                    smallFont.drawCentered(g, TextResources.appInfo[TextResources.language][4], 162);
                    smallFont.drawCentered(g, TextResources.appInfo[TextResources.language][5], 176);
                    bitmapFont.drawCentered(g, TextResources.appInfo[TextResources.language][6], 190);
                    if (charsShown < TextResources.hints[8][TextResources.language].length()) {
                        drawSpeechBubble(g, TextResources.hints[8][TextResources.language].substring(0, charsShown), textOffset);
                    } else {
                        drawSpeechBubble(g, TextResources.hints[8][TextResources.language], textOffset);
                    }
                    if (charsShown <= 80) {
                        if (textFrame % 10 == 0) {
                            if (textOffset == 0) {
                                textOffset++;
                            } else {
                                textOffset--;
                            }
                        }
                        if (textFrame % 2 == 0) {
                            charsShown++;
                        }
                        textFrame++;
                    }
                }
                // The home button is drawn outside the transition check, so it also shows during
                // the page turn.
                drawHomeButton(g);
                break;
            case 4:
                if (initPending) {
                    System.gc();
                    initPending = false;
                    // Wraps the description to 120 pixels. pageCount here is (lines - 1) / 9, the
                    // index of the last page, so 20 lines give 19 / 9 = 2 and pages 0..2.
                    lines = smallFont.wrap(TextResources.appDescription[TextResources.language], 120);
                    itemCount = (short) lines.length;
                    pageCount = (byte) ((lines.length - 1) / 9);
                    pageIndex = 0;
                    charsShown = 0;
                    textFrame = 0;
                    resetSlides();
                    textOffset = 0;
                }
                g.setClip(0, 0, 240, 300);
                drawCentered(g, frameImage);
                if (transition == 1) {
                    drawSlideLeft(g);
                } else if (transition == 0) {
                    drawSlideRight(g);
                } else {
                    titleFont.drawCentered(g, TextResources.menuLabels[1][TextResources.language], 87);
                    int lineIndex = -1;
                    // The loop ends after line itemCount - 1, so the last page may show fewer than
                    // nine lines.
                    for (int i = 0; lineIndex < itemCount - 1 && i < 9; i++) {
                        lineIndex = (pageIndex * 9) + i;
                        smallFont.drawText(g, lines[lineIndex], 64, 112 + (smallFont.lineHeight() * i));
                    }
                    if (pageCount != 0) {
                        if (pageIndex == 0) {
                            drawArrowUp(g, 205, 210);
                        } else {
                            // Because pageCount is the last page's index on this screen, the
                            // last-page test compares against pageCount itself.
                            if (pageIndex == pageCount) {
                                drawArrowDown(g, 205, 205);
                            } else {
                                drawArrowUp(g, 205, 210);
                                drawArrowDown(g, 205, 205);
                            }
                        }
                    }
                    g.setClip(0, 0, 240, 300);
                    if (charsShown < TextResources.hints[8][TextResources.language].length()) {
                        drawSpeechBubble(g, TextResources.hints[8][TextResources.language].substring(0, charsShown), textOffset);
                    } else {
                        drawSpeechBubble(g, TextResources.hints[8][TextResources.language], textOffset);
                    }
                    if (charsShown <= 80) {
                        if (textFrame % 10 == 0) {
                            if (textOffset == 0) {
                                textOffset++;
                            } else {
                                textOffset--;
                            }
                        }
                        if (textFrame % 2 == 0) {
                            charsShown++;
                        }
                        textFrame++;
                    }
                }
                drawHomeButton(g);
                break;
            case 6:
                if (initPending) {
                    System.gc();
                    initPending = false;
                    // selectedGroup has to be set before loadEntries, because loadEntries reads
                    // currentIndex(), which is built from it.
                    selectedGroup = pageIndex;
                    loadEntries();
                    pageGroup = 0;
                    charsShown = 0;
                    textFrame = 0;
                    resetSlides();
                    g.setClip(0, 0, 240, 300);
                    drawCentered(g, frameImage);
                    textOffset = 0;
                }
                g.setClip(0, 0, 240, 300);
                drawCentered(g, frameImage);
                if (transition == 1) {
                    drawSlideLeft(g);
                } else if (transition == 0) {
                    drawSlideRight(g);
                } else {
                    // The heading is label 11 followed by the 1-based entry number; page 1, row 3
                    // gives currentIndex 12 and shows 13.
                    titleFont.drawCentered(g, TextResources.menuLabels[11][TextResources.language] + " " + (currentIndex() + 1), 87);
                    int index = -1;
                    if (pageGroup != pageCount) {
                        for (int i = 0; index < itemCount - 1 && i < 9; i++) {
                            index = (pageGroup * 9) + i;
                            smallFont.drawCentered(g, lines[index], 120 + ((smallFont.lineHeight() + 1) * i));
                        }
                    }
                    // The left arrow appears whenever a previous entry exists, and the right arrow
                    // up to entry 24, matching the 0..24 bounds in handleAction.
                    if (currentIndex() != 0) {
                        drawArrowLeft(g, 35, 140);
                    }
                    if (currentIndex() < 24) {
                        drawArrowRight(g, 205, 140);
                    }
                    if (pageCount != 0) {
                        // Up is shown only on the first page when more pages follow, down only on
                        // the last page when pages precede it, and both in between; an entry with
                        // one page shows neither.
                        if (pageGroup == 0 && pageGroup != pageCount - 1) {
                            drawArrowUp(g, 200, 210);
                        } else if (pageGroup == pageCount - 1 && pageGroup != 0) {
                            drawArrowDown(g, 200, 205);
                        } else if (pageGroup > 0 && pageGroup < pageCount - 1) {
                            drawArrowUp(g, 200, 210);
                            drawArrowDown(g, 200, 205);
                        }
                    }
                    g.setClip(0, 0, 240, 300);
                    if (charsShown < TextResources.hints[2][TextResources.language].length()) {
                        drawSpeechBubble(g, TextResources.hints[2][TextResources.language].substring(0, charsShown), textOffset);
                    } else {
                        drawSpeechBubble(g, TextResources.hints[2][TextResources.language], textOffset);
                    }
                    if (charsShown <= 80) {
                        if (textFrame % 10 == 0) {
                            if (textOffset == 0) {
                                textOffset++;
                            } else {
                                textOffset--;
                            }
                        }
                        if (textFrame % 2 == 0) {
                            charsShown++;
                        }
                        textFrame++;
                    } else {
                        // After the reveal ends, the sprite is held on its second half.
                        textOffset = 1;
                    }
                }
                drawPrevButton(g);
                drawHomeButton(g);
                break;
            case 9:
                if (initPending) {
                    // The worker starts once per entry to this screen, and paint keeps drawing the
                    // status line while it runs.
                    initPending = false;
                    // Sends the selected entry in the background while a status text is shown
                    worker = new Thread() {
                        public final void run() {
                            try {
                                // The entry is split at '@' and only its first piece is sent,
                                // followed by a newline and the typed text.
                                reader = new RecordSplitter(entries[currentIndex()], "@");
                                String greeting = reader.next();
                                if (sendMode == 1) {
                                    sendSms(greeting + "\n" + textEntry.text, choices[currentGridIndex()]);
                                } else if (sendMode == 0) {
                                    sendSms(greeting + "\n" + textEntry.text, numberEntry.text);
                                }
                            } catch (Exception e) {
                                // Any exception while splitting or sending selects the error
                                // screen, written from this thread.
                                screenState = 13;
                            }
                        }
                    };
                    worker.start();
                }
                g.setClip(0, 0, 240, 300);
                drawCentered(g, frameImage);
                titleFont.drawCentered(g, TextResources.statusMessages[5][TextResources.language], 150);
                // Steps the counter for each sending frame, keeping it in 0..89.
                spinnerTick++;
                if (spinnerTick == 90) {
                    spinnerTick = 0;
                }
                // When the thread ends, the screen moves to sent, unless a failure has already
                // set screenState to 13 from the thread.
                if (!worker.isAlive() && screenState == 9) {
                    screenState = 14;
                    initPending = true;
                    worker = null;
                }
                break;
            case 11:
                if (initPending) {
                    System.gc();
                    initPending = false;
                    charsShown = 0;
                    textFrame = 0;
                    resetSlides();
                    // A new PhoneInput with empty text is made on every entry to this screen, so
                    // going back to text entry and forward again clears the number.
                    numberEntry = new PhoneInput("", (short) 14);
                    textOffset = 0;
                }
                g.setClip(0, 0, 240, 300);
                drawCentered(g, frameImage);
                if (transition == 1) {
                    drawSlideLeft(g);
                } else if (transition == 0) {
                    drawSlideRight(g);
                } else {
                    titleFont.drawCentered(g, TextResources.menuLabels[7][TextResources.language], 87);
                    g.setColor(255, 255, 255);
                    g.fillRect(83, 132, 74, 14);
                    g.setColor(0);
                    g.drawRect(83, 132, 74, 14);
                    // The caret is 8 pixels wide when the cursor is past the last character or the
                    // text is empty, and otherwise as wide as the character under the cursor.
                    if (numberEntry.cursor > numberEntry.text.length() - 1 || numberEntry.text.length() == 0) {
                        caretWidth = 8;
                    } else {
                        caretWidth = (short) smallFont.charWidth(numberEntry.text.charAt(numberEntry.cursor));
                    }
                    // The caret is drawn only during the first 10 of every 20 frames. Its x is the
                    // field's left padding of 86 plus the width of the text before the cursor.
                    if (frameTick < 10) {
                        int caretX = 86 + smallFont.textWidth(numberEntry.text.substring(0, numberEntry.cursor));
                        g.drawRect(caretX, 134, caretWidth, 10);
                    }
                    smallFont.drawText(g, numberEntry.text, 86, 134);
                    // inkImage is loaded in screen 12's setup; this screen is reached only from
                    // screen 12, so the image is already set here.
                    g.setClip(130, 135, inkImage.getWidth(), inkImage.getHeight());
                    g.drawImage(inkImage, 130, 135, Graphics.TOP | Graphics.LEFT);
                    if (charsShown < TextResources.hints[6][TextResources.language].length()) {
                        drawSpeechBubble(g, TextResources.hints[6][TextResources.language].substring(0, charsShown), textOffset);
                    } else {
                        drawSpeechBubble(g, TextResources.hints[6][TextResources.language], textOffset);
                    }
                    if (charsShown <= 80) {
                        if (textFrame % 10 == 0) {
                            if (textOffset == 0) {
                                textOffset++;
                            } else {
                                textOffset--;
                            }
                        }
                        if (textFrame % 2 == 0) {
                            charsShown++;
                        }
                        textFrame++;
                    }
                }
                drawHomeButton(g);
                drawSelectButton(g);
                break;
            case 12:
                if (initPending) {
                    System.gc();
                    try {
                        // Loads the image that both this screen and screen 11 draw beside the
                        // input field.
                        inkImage = Image.createImage("/tintero.png");
                    } catch (Exception e) {
                    }
                    initPending = false;
                    charsShown = 0;
                    textFrame = 0;
                    resetSlides();
                    // A new empty TextInput is made on every entry to this screen, including a
                    // return from number entry, so earlier text is cleared.
                    textEntry = new TextInput("", (short) 10);
                    textOffset = 0;
                }
                g.setClip(0, 0, 240, 300);
                drawCentered(g, frameImage);
                if (transition == 1) {
                    drawSlideLeft(g);
                } else if (transition == 0) {
                    drawSlideRight(g);
                } else {
                    titleFont.drawCentered(g, TextResources.menuLabels[8][TextResources.language], 87);
                    g.setColor(255, 255, 255);
                    g.fillRect(83, 132, 74, 14);
                    g.setColor(0);
                    g.drawRect(83, 132, 74, 14);
                    if (textEntry.cursor > textEntry.text.length() - 1 || textEntry.text.length() == 0) {
                        caretWidth = 8;
                    } else {
                        caretWidth = (short) smallFont.charWidth(textEntry.text.charAt(textEntry.cursor));
                    }
                    if (frameTick < 10) {
                        int caretX2 = 86 + smallFont.textWidth(textEntry.text.substring(0, textEntry.cursor));
                        g.drawRect(caretX2, 134, caretWidth, 10);
                    }
                    smallFont.drawText(g, textEntry.text, 86, 134);
                    g.setClip(130, 135, inkImage.getWidth(), inkImage.getHeight());
                    g.drawImage(inkImage, 130, 135, Graphics.TOP | Graphics.LEFT);
                    if (charsShown < TextResources.hints[3][TextResources.language].length()) {
                        drawSpeechBubble(g, TextResources.hints[3][TextResources.language].substring(0, charsShown), textOffset);
                    } else {
                        drawSpeechBubble(g, TextResources.hints[3][TextResources.language], textOffset);
                    }
                    if (charsShown <= 80) {
                        if (textFrame % 10 == 0) {
                            if (textOffset == 0) {
                                textOffset++;
                            } else {
                                textOffset--;
                            }
                        }
                        if (textFrame % 2 == 0) {
                            charsShown++;
                        }
                        textFrame++;
                    }
                }
                drawHomeButton(g);
                drawSelectButton(g);
                break;
            case 13:
                if (initPending) {
                    initPending = false;
                    resetSlides();
                    textOffset = 0;
                }
                g.setClip(0, 0, 240, 300);
                drawCentered(g, frameImage);
                if (transition == 1) {
                    drawSlideLeft(g);
                } else if (transition == 0) {
                    drawSlideRight(g);
                } else {
                    // The error screen shows status message 6 once its page turn has finished.
                    titleFont.drawCentered(g, TextResources.statusMessages[6][TextResources.language], 140);
                }
                drawHomeButton(g);
                break;
            case 14:
                if (initPending) {
                    initPending = false;
                    resetSlides();
                    textOffset = 0;
                    // Resets the ribbon as the menu setup does, this time with hint 10, so
                    // drawScrollingText starts again from its first line.
                    ribbonLines = smallFont.wrap(TextResources.hints[10][TextResources.language], (speechImage.getWidth() * 2) - 45);
                    messageIndex = 0;
                    charsShown = 0;
                    textOffset = 0;
                    textTimer = 1;
                    textFrame = 0;
                }
                g.setClip(0, 0, 240, 300);
                drawCentered(g, frameImage);
                // The ribbon is drawn before the page turn here, so the turn frames cover it and
                // its timers keep running during the animation.
                drawScrollingText(g, ribbonLines);
                if (transition == 1) {
                    drawSlideLeft(g);
                } else if (transition == 0) {
                    drawSlideRight(g);
                } else {
                    titleFont.drawCentered(g, TextResources.statusMessages[7][TextResources.language], 150);
                }
                drawHomeButton(g);
                break;
            case 15:
                if (initPending) {
                    System.gc();
                    try {
                        logoImage = Image.createImage("/logoZed.png");
                    } catch (Exception e) {
                    }
                    logoStep = 0;
                    initPending = false;
                    logoTimer = 0;
                }
                // Centres one frame: the sheet holds four frames side by side, so x is 120 minus
                // half of a quarter of the width, which is width / 8.
                drawLogo(g, 120 - (logoImage.getWidth() / 8), 150 - (logoImage.getHeight() / 2), logoStep);
                // The frame changes at logo paints 10, 20 and 30, and step 3 stays until the
                // screen ends.
                if (logoTimer == 10) {
                    logoStep = 1;
                } else if (logoTimer == 20) {
                    logoStep = 2;
                } else if (logoTimer == 30) {
                    logoStep = 3;
                }
                // At timer 79, the 80th logo paint, the image is dropped and the intro runs its
                // setup on the next paint.
                if (logoTimer == 79) {
                    initPending = true;
                    logoImage = null;
                    screenState = 0;
                }
                break;
        }
        // Counters step after drawing, so the checks inside the switch see the values from before
        // this frame.
        if (screenState == 15) {
            logoTimer++;
        }
        if (screenState == 0) {
            introCounter++;
        }
        frameTick++;
        tick++;
        // The intro leaves after its 80th paint, when introCounter reaches 80; the menu setup then
        // runs on the next paint.
        if (screenState == 0 && introCounter >= 80) {
            introCounter = 0;
            introImage = null;
            screenState = 1;
            initPending = true;
        }
        if (frameTick >= 20) {
            frameTick = 0;
        }
        if (tick >= 3) {
            tick = 0;
        }
    }

    /**
     * Resets the clip to the whole screen first, because earlier drawing may have left a smaller
     * one.
     */
    private void drawPencil(Graphics g) {
        g.setClip(0, 0, 240, 300);
        g.drawImage(pencilImage, cursorX, cursorY, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Centres the image on (120, 150), the middle of the 240 × 300 area this canvas draws in;
     * callers set the clip themselves.
     */
    private static void drawCentered(Graphics g, Image image) {
        g.drawImage(image, 120 - (image.getWidth() / 2), 150 - (image.getHeight() / 2), Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Arrows are cut from iconSheet by clipping a 4 × 7 box (7 × 4 for up and down) at (x, y) and
     * shifting the sheet left; the left arrow uses the sheet from column 0.
     */
    private void drawArrowLeft(Graphics g, int x, int y) {
        g.setClip(x, y, 4, 7);
        g.drawImage(iconSheet, x, y, Graphics.TOP | Graphics.LEFT);
    }

    private void drawArrowRight(Graphics g, int x, int y) {
        g.setClip(x, y, 4, 7);
        // A shift of 5 puts sheet columns 5..8 inside the 4-pixel-wide box.
        g.drawImage(iconSheet, x - 5, y, Graphics.TOP | Graphics.LEFT);
    }

    private void drawArrowUp(Graphics g, int x, int y) {
        g.setClip(x, y, 7, 4);
        // The vertical-pointing arrows use a box 7 wide and 4 tall; this one takes sheet columns
        // 52..58.
        g.drawImage(iconSheet, x - 52, y, Graphics.TOP | Graphics.LEFT);
    }

    private void drawArrowDown(Graphics g, int x, int y) {
        g.setClip(x, y, 7, 4);
        // Takes sheet columns 59..65.
        g.drawImage(iconSheet, x - 59, y, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Shows sheet columns 8..21 in the 14 × 10 box at (221, 286), then restores the full clip for
     * later drawing; the next button uses the same box.
     */
    private void drawHomeButton(Graphics g) {
        g.setClip(240 - 19, 300 - 14, 14, 10);
        g.drawImage(iconSheet, 240 - 27, 300 - 14, Graphics.TOP | Graphics.LEFT);
        g.setClip(0, 0, 240, 300);
    }

    private void drawNextButton(Graphics g) {
        // Shows sheet columns 38..51 in the bottom-right box. Unlike drawHomeButton, it leaves the
        // clip narrowed, so later drawing must set its own clip.
        g.setClip(240 - 19, 300 - 14, 14, 11);
        g.drawImage(iconSheet, 183, 300 - 14, Graphics.TOP | Graphics.LEFT);
    }

    private void drawPrevButton(Graphics g) {
        // Shows sheet columns 23..37 in the bottom-left box and leaves the clip narrowed.
        g.setClip(5, 300 - 14, 15, 11);
        g.drawImage(iconSheet, -18, 300 - 14, Graphics.TOP | Graphics.LEFT);
    }

    private void drawSelectButton(Graphics g) {
        // Shows sheet columns 66..83 in the bottom-left box and leaves the clip narrowed; the list
        // screen resets the clip right after calling it.
        g.setClip(5, 300 - 14, 18, 10);
        g.drawImage(iconSheet, -61, 300 - 14, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Frame loop: asks for a repaint and sleeps 20 ms until the midlet's finished flag is set. Any
     * exception, such as an interrupt during the sleep, is dropped and the loop continues.
     */
    public final void run() {

        while (!midlet.finished) {
            try {
                repaint();
                Thread.sleep(20);
            } catch (Exception e) {
            }
        }
    }

    public final void keyPressed(int key) {
        // Codes 21 and 22, in either sign because of Math.abs, map straight to select and back.
        switch (Math.abs(key)) {
            case 21:
                handleAction((byte) 0);
                return;
            case 22:
                handleAction((byte) 1);
                return;
            default:
                // Every other key goes first to the active input field on screens 11 and 12,
                // including keys that also act as directions below.
                if (screenState == 11) {
                    numberEntry.handleKey(key);
                } else if (screenState == 12) {
                    textEntry.handleKey(key);
                }
                // Digit characters skip the game-action mapping, so typing 2, 4, 6 or 8, which
                // MIDP devices commonly map to game actions, does not also move the cursor or
                // select.
                if (!Character.isDigit((char) key)) {
                    switch (getGameAction(key)) {
                        case Canvas.FIRE:
                            handleAction((byte) 0);
                            break;
                        case Canvas.LEFT:
                            handleAction((byte) 2);
                            break;
                        case Canvas.RIGHT:
                            handleAction((byte) 3);
                            break;
                        case Canvas.UP:
                            handleAction((byte) 4);
                            break;
                        case Canvas.DOWN:
                            handleAction((byte) 5);
                            return;
                    }
                    return;
                }
        }
    }

    private short currentIndex() {
        // Entry index = selectedGroup * 9 + itemIndex; group 2, row 4 gives 22. In the viewer,
        // stepping itemIndex to -1 from group 1 gives 8, the previous entry.
        return (short) ((selectedGroup * 9) + itemIndex);
    }

    private short currentGridIndex() {
        // Same layout for the recipient grid: rowGroup * 9 + columnIndex.
        return (short) ((rowGroup * 9) + columnIndex);
    }

    private boolean atFirstItem() {
        // True only at row 0 of page 0, where moving up is refused.
        return itemIndex == 0 && pageIndex == 0;
    }

    private boolean atLastItem() {
        // True on the last page from row 6 on; with 25 entries the pages hold 9, 9 and 7, so row 6
        // of page 2 is entry 24, the last one.
        return pageIndex == pageCount - 1 && itemIndex >= 6;
    }

    // button: 0 select, 1 back, 2 left, 3 right, 4 up, 5 down
    private void handleAction(byte button) {
        // Applies one button to the current screen. Screen changes set transition to 1 for forward
        // moves and 0 for going back. They set initPending so the target's setup runs on the next
        // paint, and they null lines where the screen being left owned wrapped text.
        switch (screenState) {
            case 1:
                if (button == 1) {
                    exitMidlet();
                } else if (button == 0) {
                    // Rows 0, 1 and 2 open the list, the description and the about screen.
                    switch (menuIndex) {
                        case 0:
                            transition = 1;
                            initPending = true;
                            screenState = 2;
                            break;
                        case 1:
                            transition = 1;
                            initPending = true;
                            screenState = 4;
                            break;
                        case 2:
                            transition = 1;
                            initPending = true;
                            screenState = 3;
                            break;
                        case 4:
                            exitMidlet();
                            break;
                    }
                } else if (button == 4) {
                    menuIndex--;
                } else if (button == 5) {
                    menuIndex++;
                }
                // Wraps the row: 3 becomes 0, and because Java's % keeps the sign, -1 stays -1 and
                // is then changed to 2.
                menuIndex %= 3;
                if (menuIndex < 0) {
                    menuIndex = 2;
                    break;
                }
                break;
            case 2:
                if (button == 0) {
                    screenState = 6;
                    transition = 1;
                    initPending = true;
                    lines = null;
                } else if (button == 1) {
                    transition = 0;
                    screenState = 1;
                    initPending = true;
                    lines = null;
                } else if (pageCount > 0) {
                    switch (button) {
                        case 4:
                            // Moving up from row 0 of a later page makes itemIndex -1, which
                            // becomes row 8 of the previous page with no page-turn animation
                            // (transition 2).
                            if (!atFirstItem()) {
                                itemIndex--;
                            }
                            if (pageIndex != 0) {
                                if (itemIndex < 0) {
                                    resetSlides();
                                    pageIndex--;
                                    itemIndex = 8;
                                    transition = 2;
                                }
                                break;
                            }
                            break;
                        case 5:
                            // Moving down past row 8 goes to row 0 of the next page, and
                            // atLastItem stops the cursor at row 6 of the last page.
                            if (!atLastItem()) {
                                itemIndex++;
                            }
                            if (pageIndex != pageCount && itemIndex >= 9) {
                                resetSlides();
                                pageIndex++;
                                itemIndex = 0;
                                transition = 2;
                                break;
                            }
                            break;
                    }
                }
                // Final wrap of itemIndex into 0..24; after the steps above it already lies in
                // 0..8.
                itemIndex %= 25;
                if (itemIndex < 0) {
                    itemIndex = 24;
                    break;
                }
                break;
            case 3:
                if (button == 1) {
                    transition = 0;
                    initPending = true;
                    screenState = 1;
                }
                break;
            case 4:
                // On the description screen, select and back both return to the menu; up and down
                // change the page between 0 and pageCount, which is the last page's index here.
                if (button == 0) {
                    transition = 0;
                    screenState = 1;
                    initPending = true;
                    lines = null;
                    break;
                } else if (button == 1) {
                    transition = 0;
                    screenState = 1;
                    initPending = true;
                    lines = null;
                } else if (pageCount > 0) {
                    switch (button) {
                        case 4:
                            if (pageIndex != 0) {
                                pageIndex--;
                                resetSlides();
                                transition = 2;
                                break;
                            }
                            break;
                        case 5:
                            if (pageIndex != pageCount) {
                                pageIndex++;
                                resetSlides();
                                transition = 2;
                                break;
                            }
                            break;
                    }
                }
                break;
            case 6:
                // From the viewer, select goes on to text entry (12) and back goes to the menu.
                if (button == 0) {
                    transition = 1;
                    screenState = 12;
                    initPending = true;
                    lines = null;
                } else if (button == 1) {
                    transition = 0;
                    screenState = 1;
                    initPending = true;
                    lines = null;
                } else if (pageCount > 0) {
                    switch (button) {
                        case 2:
                            // Left and right step to the previous or next entry within 0..24. They
                            // reload its lines, restart the hint reveal and the line paging, and
                            // play the page turn backward or forward.
                            if (currentIndex() != 0) {
                                itemIndex--;
                                loadEntries();
                                transition = 0;
                                charsShown = 0;
                                resetSlides();
                                messageIndex = 0;
                                pageGroup = 0;
                                break;
                            }
                            break;
                        case 3:
                            if (currentIndex() < 24) {
                                itemIndex++;
                                loadEntries();
                                transition = 1;
                                charsShown = 0;
                                resetSlides();
                                messageIndex = 0;
                                pageGroup = 0;
                                break;
                            }
                            break;
                        case 4:
                            // Up and down page through the entry's wrapped lines within
                            // 0..pageCount - 1, without animation.
                            if (pageGroup != 0) {
                                pageGroup--;
                                resetSlides();
                                transition = 2;
                                break;
                            }
                            break;
                        case 5:
                            if (pageGroup < pageCount - 1) {
                                pageGroup++;
                                resetSlides();
                                transition = 2;
                                break;
                            }
                            break;
                    }
                }
                break;
            case 11:
                // On number entry, select starts sending (9), back returns to text entry, and left
                // passes key code -8 to the number field.
                if (button == 0) {
                    transition = 1;
                    initPending = true;
                    screenState = 9;
                    lines = null;
                    break;
                } else if (button == 1) {
                    transition = 0;
                    initPending = true;
                    screenState = 12;
                    lines = null;
                    break;
                } else if (button == 2) {
                    numberEntry.handleKey(-8);
                    break;
                }
                break;
            case 12:
                // On text entry, select goes to number entry (11), back returns to the viewer, and
                // left passes key code -8 to the text field.
                if (button == 0) {
                    transition = 1;
                    initPending = true;
                    screenState = 11;
                    lines = null;
                    break;
                } else if (button == 1) {
                    transition = 0;
                    initPending = true;
                    screenState = 6;
                    lines = null;
                    break;
                } else if (button == 2) {
                    textEntry.handleKey(-8);
                    break;
                }
                break;
            case 13:
                // Both buttons return to the viewer; its setup reloads the same entry because
                // pageIndex and itemIndex are unchanged along the send path.
                if (button == 0) {
                    transition = 0;
                    initPending = true;
                    screenState = 6;
                    lines = null;
                    break;
                } else if (button == 1) {
                    transition = 0;
                    initPending = true;
                    screenState = 6;
                    lines = null;
                    break;
                }
                break;
            case 14:
                // The sent screen also returns to the viewer on either button, with the same
                // entry.
                if (button == 0) {
                    transition = 0;
                    initPending = true;
                    screenState = 6;
                    lines = null;
                    break;
                } else if (button == 1) {
                    transition = 0;
                    initPending = true;
                    screenState = 6;
                    lines = null;
                    break;
                }
                break;
        }
    }

    public final void keyRepeated(int key) {
        // Held keys repeat only the four directions; select, back and codes 21 and 22 are not
        // repeated, and digit characters are ignored as in keyPressed.
        if (!Character.isDigit((char) key)) {
            switch (getGameAction(key)) {
                case Canvas.LEFT:
                    handleAction((byte) 2);
                    break;
                case Canvas.RIGHT:
                    handleAction((byte) 3);
                    break;
                case Canvas.UP:
                    handleAction((byte) 4);
                    return;
                case Canvas.DOWN:
                    handleAction((byte) 5);
                    return;
                default:
                    return;
            }
        }
    }

    private void loadEntries() {
        // Wraps the entry at currentIndex() to 120 pixels, so callers must set selectedGroup and
        // itemIndex first.
        lines = smallFont.wrap(entries[currentIndex()], 120);
        itemCount = (short) lines.length;
        // Number of 9-line pages: 10 lines give 9 / 9 + 1 = 2, and 9 lines give 1.
        pageCount = (byte) (((lines.length - 1) / 9) + 1);
    }

    private void exitMidlet() {
        // Ends the MIDlet at once through notifyDestroyed, which does not itself call destroyApp.
        midlet.notifyDestroyed();
    }

    // Sends a text message; on failure the error screen is selected
    public final void sendSms(String text, String recipient) {
        MessageConnection conn = null;
        String to = "sms://" + recipient;
        try {
            conn = (MessageConnection) Connector.open(to);
            TextMessage msg = (TextMessage) conn.newMessage(MessageConnection.TEXT_MESSAGE);
            msg.setAddress(to);
            msg.setPayloadText(text);
            conn.send(msg);
        } catch (Throwable t) {
            // Catching Throwable sends any failure, including a SecurityException from the
            // platform refusing permission, to the error screen that paint then shows.
            screenState = 13;
        } finally {
            try {
                // Errors while closing are ignored, so they cannot replace a successful send with
                // the error screen.
                if (conn != null) {
                    conn.close();
                }
            } catch (Exception e) {
            }
        }
    }

    // Page-turn animation: each step shows one frame of the page sprite sheet
    private void drawSlideLeft(Graphics g) {
        // slideIndexLeft 0..6 picks a strip of pageSheet, and the sheet is drawn shifted left by
        // the widths of all earlier strips (112, 139, 137, 106, 51, 101), so only that strip shows
        // inside the clip. For frame 2 the clip starts at 71 and the sheet at 71 - 112 - 139 =
        // -180, placing sheet column 251 at screen x 71.
        switch (slideIndexLeft) {
            case 0:
                slideX = 118;
                g.setClip(slideX, 30, 112, 300);
                g.drawImage(pageSheet, 118, 30, Graphics.TOP | Graphics.LEFT);
                break;
            case 1:
                slideX = 90 - 5;
                g.setClip(slideX, 30, 139, 300);
                slideX -= 112;
                g.drawImage(pageSheet, slideX, 30, Graphics.TOP | Graphics.LEFT);
                break;
            case 2:
                slideX = 66 + 5;
                g.setClip(slideX, 30, 137, 300);
                slideX = slideX - 112 - 139;
                g.drawImage(pageSheet, slideX, 30, Graphics.TOP | Graphics.LEFT);
                break;
            case 3:
                slideX = 61 - 5;
                g.setClip(slideX, 30, 106, 300);
                slideX = slideX - 112 - 139 - 137;
                g.drawImage(pageSheet, slideX, 30, Graphics.TOP | Graphics.LEFT);
                break;
            case 4:
                slideX = 73 - 5;
                g.setClip(slideX, 30, 51, 300);
                slideX = slideX - 112 - 139 - 137 - 106;
                g.drawImage(pageSheet, slideX, 30, Graphics.TOP | Graphics.LEFT);
                break;
            case 5:
                slideX = 23 - 5;
                g.setClip(slideX, 30, 101, 300);
                slideX = slideX - 112 - 139 - 137 - 106 - 51;
                g.drawImage(pageSheet, slideX, 30, Graphics.TOP | Graphics.LEFT);
                break;
            case 6:
                slideX = 19;
                g.setClip(slideX, 30, 100, 300);
                slideX = slideX - 112 - 139 - 137 - 106 - 51 - 101;
                g.drawImage(pageSheet, slideX, 30, Graphics.TOP | Graphics.LEFT);
                break;
            default:
                // Index 7 ends the animation, and the screen's content is drawn from the next
                // paint onward.
                transition = 2;
                break;
        }
        animStep++;
        // Frames advance on every fifth paint: index k is reached at animStep 5k, so index 7 comes
        // at paint 35 and the turn ends on paint 36.
        if (animStep % 5 == 0 && slideIndexLeft <= 6) {
            slideIndexLeft++;
        }
    }

    private void drawSlideRight(Graphics g) {
        // Shows the same strips as drawSlideLeft in reverse order, from 6 down to 0. Index -1 ends
        // the animation, and the >= 0 test keeps the index from going lower.
        switch (slideIndexRight) {
            case 0:
                slideX = 118;
                g.setClip(slideX, 30, 112, 300);
                g.drawImage(pageSheet, 118, 30, Graphics.TOP | Graphics.LEFT);
                break;
            case 1:
                slideX = 90 - 5;
                g.setClip(slideX, 30, 139, 300);
                slideX -= 112;
                g.drawImage(pageSheet, slideX, 30, Graphics.TOP | Graphics.LEFT);
                break;
            case 2:
                slideX = 66 + 5;
                g.setClip(slideX, 30, 137, 300);
                slideX = slideX - 112 - 139;
                g.drawImage(pageSheet, slideX, 30, Graphics.TOP | Graphics.LEFT);
                break;
            case 3:
                slideX = 61 - 5;
                g.setClip(slideX, 30, 106, 300);
                slideX = slideX - 112 - 139 - 137;
                g.drawImage(pageSheet, slideX, 30, Graphics.TOP | Graphics.LEFT);
                break;
            case 4:
                slideX = 73 - 5;
                g.setClip(slideX, 30, 51, 300);
                slideX = slideX - 112 - 139 - 137 - 106;
                g.drawImage(pageSheet, slideX, 30, Graphics.TOP | Graphics.LEFT);
                break;
            case 5:
                slideX = 23 - 5;
                g.setClip(slideX, 30, 101, 300);
                slideX = slideX - 112 - 139 - 137 - 106 - 51;
                g.drawImage(pageSheet, slideX, 30, Graphics.TOP | Graphics.LEFT);
                break;
            case 6:
                slideX = 19;
                g.setClip(slideX, 30, 100, 300);
                slideX = slideX - 112 - 139 - 137 - 106 - 51 - 101;
                g.drawImage(pageSheet, slideX, 30, Graphics.TOP | Graphics.LEFT);
                break;
            default:
                transition = 2;
                break;
        }
        animStep++;
        if (animStep % 5 == 0 && slideIndexRight >= 0) {
            slideIndexRight--;
        }
    }

    private void resetSlides() {
        // Restores both page turns to their first frame; callers run it before setting transition
        // to 0 or 1, and also before transition 2 so the next turn starts ready.
        animStep = 0;
        slideIndexLeft = 0;
        slideIndexRight = 6;
    }

    private void drawScrollingText(Graphics g, String[] lines) {
        // Shows lines[messageIndex] with the reveal effect and moves on each time textTimer
        // reaches a multiple of 180, up to 900; after textTimer passes 1000 no further line
        // changes happen. With 3 lines, messageIndex reaches 3 at 540, and from then on the third
        // line stays in full with the sprite held on its second half.
        byte lineCount = (byte) lines.length;
        if (messageIndex < lineCount) {
            if (charsShown < lines[messageIndex].length()) {
                drawSpeechBubble(g, lines[messageIndex].substring(0, charsShown), textOffset);
            } else {
                drawSpeechBubble(g, lines[messageIndex], textOffset);
            }
            if (charsShown <= 80) {
                if (textFrame % 10 == 0) {
                    if (textOffset == 0) {
                        textOffset++;
                    } else {
                        textOffset--;
                    }
                }
                if (textFrame % 2 == 0) {
                    charsShown++;
                }
                textFrame++;
            }
            if (textTimer <= 1000) {
                if (textTimer % 180 == 0) {
                    messageIndex++;
                    // Each new line starts its reveal from the first character.
                    charsShown = 0;
                }
                textTimer++;
                return;
            }
            return;
        }
        // This branch is reached only after messageIndex has been advanced past 0, so index
        // messageIndex - 1 is the last line shown.
        drawSpeechBubble(g, lines[messageIndex - 1], 1);
    }

    private void drawSpeechBubble(Graphics g, String text, int offset) {
        // Places the character so its bottom is 17 pixels above the bottom edge, at x -5.
        int characterY = 300 - characterImage.getHeight() - 17;
        drawSpriteScaled(g, -5, characterY, offset, characterImage);
        int bubbleX = 53;
        int bubbleY = 237;
        g.setClip(bubbleX, bubbleY, speechImage.getWidth(), speechImage.getHeight());
        g.drawImage(speechImage, bubbleX, bubbleY, Graphics.TOP | Graphics.LEFT);
        // Wraps the text inside the bubble from x 67, starting 15 pixels above the bubble's
        // vertical middle, to the bubble width minus 19.
        smallFont.drawWrapped(g, text, 67, bubbleY + (speechImage.getHeight() >> 1) - 15, speechImage.getWidth() - 19);
    }

    private static void drawSpriteScaled(Graphics g, int x, int y, int offset, Image image) {
        // Shows one of two side-by-side frames: it clips to half the image width at (x, y) and
        // shifts the image left by offset halves, so offset 0 shows the left half and 1 the right
        // half.
        g.setClip(x, y, image.getWidth() / 2, image.getHeight());
        g.drawImage(image, x - ((image.getWidth() * offset) / 2), y, Graphics.TOP | Graphics.LEFT);
    }

    private void drawLogo(Graphics g, int x, int y, int offset) {
        // Fills the whole screen with one colour, then shows frame offset (0..3) of the four-frame
        // logo sheet by clipping to a quarter of its width and shifting the sheet left by offset
        // quarters.
        g.setClip(0, 0, 240, 300);
        g.setColor(10079232);
        g.fillRect(0, 0, 240, 300);
        g.setClip(x, y, logoImage.getWidth() / 4, logoImage.getHeight());
        g.drawImage(logoImage, x - ((logoImage.getWidth() * offset) / 4), y, Graphics.TOP | Graphics.LEFT);
    }
}
