/*
 * Runs a full-screen MIDP canvas that steps the user through choosing a prepared text message,
 * adding a name, picking a recipient and sending the result as an SMS. The public field screen
 * works as a state machine. paint draws the branch for the current value, and handleAction changes
 * it in response to keys, setting needsInit so that the next paint of the new screen loads its
 * images and resets its counters. run asks for a repaint every 20 ms, so every per-frame animation
 * counter advances once per paint. Two short-lived worker threads, one reading PIM contacts and
 * one sending the message, write screen, needsInit and the contact arrays, and paint polls
 * worker.isAlive() to move on.
 */
import java.util.Enumeration;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.pim.Contact;
import javax.microedition.pim.ContactList;
import javax.microedition.pim.PIM;
import javax.microedition.pim.PIMException;
import javax.microedition.pim.PIMItem;
import javax.microedition.pim.PIMList;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * State is held in public fields shared by paint, the key callbacks and the worker threads. The
 * usual flow is logo 15, intro 0, menu 1, message list 2, message text 6, name entry 12, recipient
 * choice 10, then either manual phone 11 or contact read 7 and picker 8, then sending 9 and
 * success 14 or error 13.
 */
public final class SmsCanvas extends Canvas implements Runnable {

    /**
     * Starts at 15 with needsInit true, so the first paint loads the logo and runs the splash
     * before any other screen.
     */
    public short screen = 15;
    public boolean needsInit = true;
    /**
     * Selected main-menu row. handleAction wraps it into 0..2.
     */
    public byte menuIndex = 0;
    /**
     * Row within a nine-row page of the message list. getSelectedIndex adds groupIndex * 9 to it
     * to get the message number.
     */
    public byte itemIndex = 0;

	/**
	 * Top-left corner where drawCursor places the pen image. Each list screen recomputes it for
	 * the selected row while it paints.
	 */
	public int cursorX;
	public int cursorY;
	public Image menuBackground;
	public Image spriteIcons;
	public Image penImage;
	public Image pageSprite;
	public Image figureImage;
	public Image speechBubble;
	/**
	 * Selected row on the current page of the contact picker. getSelectedListIndex adds listPage *
	 * 9 to it.
	 */
	public byte listIndex = 0;
	/**
	 * Recipient choice on screen 10: 0 opens manual phone entry and 1 opens the contact reader.
	 * The send worker reads it again to choose which number to use.
	 */
	public byte optionIndex = 0;
	/**
	 * Current page on screens 2 and 4. Screen 6 copies it into groupIndex when its init runs.
	 */
	public byte pageIndex = 0;
	/**
	 * Entry count for the current paged screen: fixed at 25 on the message list, the wrapped line
	 * count on text screens, and the number of listed contacts in the picker.
	 */
	public short itemCount = 0;
	/**
	 * Holds a page count on screens 2, 6 and 8, but on screen 4 it holds the index of the last
	 * page.
	 */
	public byte pageCount = 0;
	public byte listPage = 0;
	/**
	 * Page of the message list that the message-text screen works from, fixed when screen 6
	 * initialises.
	 */
	public byte groupIndex = 0;
	/**
	 * Page of wrapped lines within the message shown on screen 6. It is reset to 0 whenever left
	 * or right moves to another message.
	 */
	public byte subPage = 0;
	/**
	 * Lines that drawDialogue types out one after another on the main menu and the success screen.
	 */
	public String[] wrappedLines;
    /**
     * Wrapped lines of the text shown on screens 4 and 6. Most screen changes set it back to null,
     * and the next init rebuilds it.
     */
    public String[] textLines = null;
    /**
     * Source of the message texts. loadPage wraps the selected entry, and the send worker splits
     * it on "@".
     */
    public String[] pageTexts = TextResources.loveTips;
	/**
	 * Static fonts, all created together in the main-menu init. Every screen after the menu draws
	 * text through them.
	 */
	public static GlyphFont largeFont;
	public static GlyphFont smallFont;
	public static FixedWidthFont fixedFont;

	/**
	 * Set by the send worker to split the selected message text. Only its first segment is used.
	 */
	public RecordSplitter messageParser;

    public MidletGenerico midlet;
    /**
     * Frame counter for the slide animations. On every fifth frame the animation moves on one
     * step.
     */
    public int subFrame = 0;
    /**
     * Step of the slide-in animation, counting up from 0. Step 7 leaves the slide.
     */
    public int slideStep = 0;
    /**
     * Step of the slide-out animation, counting down from 6. Step -1 leaves the slide.
     */
    public int slideStepBack = 0;
    public int slideX = 0;
    /**
     * 1 plays the slide-in, 0 plays the slide-out, and any other value draws the screen's content.
     * Both slide methods set it to 2 once their steps run past the seven frames.
     */
    public short transitionMode = 1;

    /**
     * Cycles through 0..19. Text-entry screens draw their cursor box only while it is below 10, so
     * the box blinks on a 20-frame cycle.
     */
    public int frameCounter = 0;
    /**
     * Frame counter for drawDialogue. It moves to the next line whenever the counter is a multiple
     * of 180, and stops counting after 1000.
     */
    public int lineTimer = 0;
    public int tick = 0;
    /**
     * Frames spent on the intro screen. At 80, paint switches to the main menu.
     */
    public int introTimer = 0;
    public TextInput nameField;
    public PhoneInput phoneField;
    /**
     * Width of the text-entry cursor box: the width of the character under the cursor, or 8 at the
     * end of the text.
     */
    public short cursorWidth;

    /**
     * Filled by the contact reader thread with listed contacts packed from index 0. Slots after
     * the last listed contact stay null.
     */
    public String[] contactNames = null;
	public Thread worker;
    /**
     * Counts every PIM item the reader enumerates, listed or not.
     */
    public int contactsRead = 0;
    /**
     * Cycles through 0..89 to animate one, two or three trailing dots in thirds of the cycle. The
     * value 89 shows none.
     */
    public short dotsTimer = 0;
    /**
     * Phone numbers at the same indexes as contactNames. The send worker looks one up by
     * getSelectedListIndex.
     */
    public String[] contactPhones = null;

    public Image logoImage;
    /**
     * Frame of the four-frame logo strip shown by drawLogo, moved forward at set logoTimer values.
     */
    public int logoFrame = 0;
    public int logoTimer = 0;
    public Image inkwellImage;

    /**
     * Number of characters of the current hint revealed so far in the speech bubble. It stops
     * rising once it passes 80.
     */
    public int typeIndex = 0;
    /**
     * Frame counter for the typing effect: every second frame reveals one more character, and
     * every tenth frame flips figureFrame.
     */
    public int blinkTimer = 0;
    /**
     * 0 or 1, selecting which half of the figure image drawImageHalf shows, so toggling it
     * animates the figure.
     */
    public int figureFrame = 0;
    public String[] helpLines = null;

    /**
     * Keeps a reference to the midlet for run's stop flag and for exitApp, switches the canvas to
     * full-screen mode and requests a first paint.
     */
    public SmsCanvas(MidletGenerico midlet) {
        this.midlet = midlet;
        this.setFullScreenMode(true);
        this.repaint();

    }

   /**
    * Intro background, loaded on the intro's first frame and dropped when paint moves to the main
    * menu.
    */
   public Image bgImage;
    /**
     * Index into wrappedLines of the line drawDialogue is typing. It stays 9 until a screen's init
     * resets it to 0.
     */
    public int lineIndex = 9;

    // Glyph widths for the fixed font.
    public final byte[] charWidths = {5, 2, 3, 4, 5, 5, 5, 2, 3, 3, 3, 5, 2, 2, 2, 3, 4, 3, 4, 4, 5, 4, 4, 4, 4, 4, 2, 2, 4, 4,
            4, 6, 8, 7, 4, 5, 5, 5, 4, 5, 5, 1, 4, 5, 4, 7, 5, 5, 4, 5, 5, 4, 5, 5, 7, 9, 5, 5, 6, 2, 3, 2, 3, 5, 2, 4,
            4, 4, 4, 4, 3, 4, 4, 1, 2, 4, 1, 7, 4, 4, 4, 4, 3, 4, 2, 4, 5, 5, 4, 5, 3, 3, 2, 3, 4, 4, 7, 7, 7, 7, 7, 7,
            9, 5, 5, 5, 5, 5, 3, 2, 2, 3, 6, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 4, 4, 4, 4, 4, 4, 4, 7, 4, 4, 4,
            4, 4, 2, 2, 3, 3, 4, 4, 4, 4, 4, 4, 4, 5, 4, 4, 4, 4, 4, 5, 4, 5};

    /**
     * Draws one frame for the current screen. Each case first handles its needsInit block, then
     * either runs the slide animation or draws its content. After the switch, shared counters
     * advance and the intro-to-menu switch happens. A screen value with no case, such as 5, draws
     * nothing but still advances the counters.
     */
    public final void paint(Graphics g) {
        switch (screen) {
            case 0: {
                // Intro splash.
                if (needsInit) {
                    // A load failure is swallowed, and bgImage keeps whatever value it had.
                    try { bgImage = Image.createImage("/bg_inicio.png"); } catch (Exception e) {}
                    // The first frame draws the whole background. Later intro frames redraw only
                    // the 18-pixel strip at the bottom through a narrower clip.
                    g.setClip(0, 0, 240, 320);
                    g.drawImage(bgImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                    needsInit = false;
                    // Called once on entering the intro, before any screen reads
                    // TextResources.language.
                    TextResources.resetLanguage();
                }
                // The check sees introTimer before this frame's increment at the end of paint, so
                // the strip is redrawn on frames 0 to 79.
                if (introTimer < 80) {
                    g.setClip(0, 302, 240, 18);
                    g.drawImage(bgImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                }
                break;
            }
            case 1: {
                // Main menu.
                if (needsInit) {
                    // Splash images are dropped and collected before the menu assets load, so
                    // their memory can be reclaimed first.
                    bgImage = null;
                    logoImage = null;
                    System.gc();

                    try {
                        menuBackground = Image.createImage("/bg_menus.png");
                        penImage = Image.createImage("/pluma.png");
                        pageSprite = Image.createImage("/paginas-sprite.png");
                        figureImage = Image.createImage("/muneco.png");
                        speechBubble = Image.createImage("/bocadillo.png");
                        // Glyph order for the small font, in the same order as the offsets passed
                        // with it.
                        char[] chars = {
                            ' ','а','б','в','г','д','е','ё','ж','з','и','й','к','л','м','н','о','п','р','с','т','у','Ф','х','ц','ч','ш','щ','ъ','ы','ь','э','ю','я',
                            'А','Б','В','Г','Д','Е','Ё','Ж','З','И','Й','К','Л','М','Н','О','П','Р','С','Т','У','ф','Х','Ц','Ч','Ш','Щ','Ъ','Ы','Ь','Э','Ю','Я',
                            '0','1','2','3','4','5','6','7','8','9',':',',','.','!','¡','¿','?','%','$','&','#','(',')','=','\'','"','+','-','*','/','{','}','[',']'
                        };
                        // Java zero-fills new arrays, so offsets[0] stays 0. Every later entry is
                        // set explicitly, and the values rise from one index to the next.
                        int[] offsets = new int[102];
                        offsets[1] = 6;  offsets[2] = 10; offsets[3] = 14; offsets[4] = 17; offsets[5] = 20; offsets[6] = 24; 
							offsets[7] = 28; offsets[8] = 32; offsets[9] = 37; offsets[10] = 40; offsets[11] = 44; offsets[12] = 48;
	    					offsets[13] = 51; offsets[14] = 55; offsets[15] = 60; offsets[16] = 64; offsets[17] = 68; offsets[18] = 72; 
							offsets[19] = 76; offsets[20] = 80; offsets[21] = 83; offsets[22] = 88; offsets[23] = 93; offsets[24] = 97; 
							offsets[25] = 102; offsets[26] = 106; offsets[27] = 111; offsets[28] = 117; offsets[29] = 121; offsets[30] = 126; 
							offsets[31] = 130; offsets[32] = 134; offsets[33] = 140; offsets[34] = 144; offsets[35] = 151; offsets[36] = 155; 
							offsets[37] = 159; offsets[38] = 163; offsets[39] = 170; offsets[40] = 175; offsets[41] = 180; offsets[42] = 189; 
							offsets[43] = 193; offsets[44] = 198; offsets[45] = 203; offsets[46] = 207; offsets[47] = 212; offsets[48] = 219; 
							offsets[49] = 224; offsets[50] = 229; offsets[51] = 234; offsets[52] = 238; offsets[53] = 243; offsets[54] = 248; 
							offsets[55] = 253; offsets[56] = 258; offsets[57] = 263; offsets[58] = 269; offsets[59] = 273; offsets[60] = 280; 
							offsets[61] = 288; offsets[62] = 294; offsets[63] = 300; offsets[64] = 304; offsets[65] = 308; offsets[66] = 315;
	    					offsets[67] = 320; offsets[68] = 324; offsets[69] = 326; offsets[70] = 330; offsets[71] = 334; offsets[72] = 339; 
							offsets[73] = 343; offsets[74] = 347; offsets[75] = 351; offsets[76] = 355; offsets[77] = 359; offsets[78] = 360;
	    					offsets[79] = 361; offsets[80] = 362; offsets[81] = 363; offsets[82] = 364; offsets[83] = 368; offsets[84] = 373; 
							offsets[85] = 379; offsets[86] = 384; offsets[87] = 391; offsets[88] = 395; offsets[89] = 398; offsets[90] = 401; 
							offsets[91] = 405; offsets[92] = 406; offsets[93] = 409; offsets[94] = 414; offsets[95] = 416; offsets[96] =	418; 
							offsets[97] = 422; offsets[98] = 425; offsets[99] = 428; offsets[100] = 430; offsets[101] = 432;

                        // The chars and offsets arrays and the two numbers are passed as they are
                        // to GlyphFont.
                        smallFont = new GlyphFont("/arial_9_marron.png", chars, offsets, 1, 10);
                        fixedFont = new FixedWidthFont("/arial.png", charWidths);

                        char[] mc = {
                            ' ','а','б','в','г','д','е','ё','ж','з','и','й','к','л','м','н','о','п','р','с','т','у','Ф','х','ц','ч','ш','щ','ъ','ы','ь','э','ю','я',
                            'А','Б','В','Г','Д','Е','Ё','Ж','З','И','Й','К','Л','М','Н','О','П','Р','С','Т','У','ф','Х','Ц','Ч','Ш','Щ','Ъ','Ы','Ь','Э','Ю','Я',
                            '0','1','2','3','4','5','6','7','8','9',':',',','.','!','¡','¿','?','%','$','&','#','(',')','=','\'','"','+','-','*','/','{','}','[',']'
                        };
                        // Same zero-fill rule as offsets: mo[0] stays 0, and every other entry is
                        // set in rising order.
                        int[] mo = new int[78];
                        mo[1]=4;mo[2]=13;mo[3]=22;mo[4]=31;mo[5]=38;mo[6]=47;mo[7]=56;mo[8]=65;mo[9]=76;mo[10]=84;
                        mo[11]=92;mo[12]=100;mo[13]=108;mo[14]=118;mo[15]=127;mo[16]=135;mo[17]=144;mo[18]=153;mo[19]=162;mo[20]=171;
                        mo[21]=179;mo[22]=188;mo[23]=200;mo[24]=209;mo[25]=218;mo[26]=227;mo[27]=238;mo[28]=250;mo[29]=260;mo[30]=270;
                        mo[31]=278;mo[32]=286;mo[33]=296;mo[34]=305;mo[35]=315;mo[36]=324;mo[37]=333;mo[38]=341;mo[39]=352;mo[40]=360;
                        mo[41]=368;mo[42]=380;mo[43]=389;mo[44]=398;mo[45]=407;mo[46]=416;mo[47]=426;mo[48]=436;mo[49]=445;mo[50]=455;
                        mo[51]=464;mo[52]=472;mo[53]=482;mo[54]=492;mo[55]=501;mo[56]=512;mo[57]=522;mo[58]=532;mo[59]=541;mo[60]=552;
                        mo[61]=564;mo[62]=576;mo[63]=587;mo[64]=596;mo[65]=606;mo[66]=618;mo[67]=627;mo[68]=636;mo[69]=642;mo[70]=650;
                        mo[71]=658;mo[72]=666;mo[73]=674;mo[74]=682;mo[75]=688;mo[76]=698;mo[77]=707;
                        largeFont = new GlyphFont("/fuente-mediana.png", mc, mo, 1, 21);

                        // One sheet that holds every small icon. The arrow and corner helpers clip
                        // to a small window and shift the sheet so that only one icon shows.
                        spriteIcons = Image.createImage("/spriteiconos.png");
                    } catch (Exception e) {}

                    needsInit = false;
                    // Resets the typing and dialogue counters so the menu's dialogue starts again
                    // from its first line on each visit.
                    typeIndex = 0;
                    resetTransition();
                    figureFrame = 0;
                    lineIndex = 0;
                    // lineTimer starts at 1 rather than 0, because drawDialogue moves on whenever
                    // lineTimer % 180 == 0 and a 0 would skip the first line at once.
                    lineTimer = 1;
                    // Hint 9 is split into lines that fit the bubble width plus 65. drawDialogue
                    // then types one line at a time.
                    wrappedLines = smallFont.wrap(
                        TextResources.hints[9][TextResources.language],
                        speechBubble.getWidth() + 65);
                    blinkTimer = 0;

                    // Places the pen left of the first label: screen centre 120, minus half the
                    // label width, minus a 7-pixel gap, minus the pen width. For example, a
                    // 100-wide label and a 20-wide pen give x = 120 - 50 - 7 - 20 = 43.
                    cursorX = 120 - largeFont.textWidth(TextResources.menuLabels[0][TextResources.language]) / 2 - 7 - penImage.getWidth();
                    cursorY = 70;
                }

                // Earlier helpers leave narrow clips behind, so each frame restores the full 240
                // by 320 clip before drawing the background.
                g.setClip(0, 0, 240, 320);
                drawCentered(g, menuBackground);

                if (transitionMode == 1) {
                    drawSlideIn(g);
                } else if (transitionMode == 0) {
                    drawSlideOut(g);
                } else {
                    // Menu labels.
                    for (int i = 0; i < 3; i++) {
                        largeFont.drawCentered(g,
                            TextResources.menuLabels[i][TextResources.language],
                            120 + 25 * i);
                        if (i == menuIndex) {
                            cursorX = 120 - largeFont.textWidth(TextResources.menuLabels[i][TextResources.language]) / 2 - 7 - penImage.getWidth();
                            // Row offsets follow the labels' 25-pixel spacing. For example, row 1
                            // gives y = 140 + 25 - 27 = 138.
                            cursorY = 140 + 25 * i - 27;
                        }
                    }

                    drawCursor(g);
                    drawForwardIcon(g);
                    drawLeftEdgeIcon(g);
                    // The dialogue is drawn last, so the bubble and figure sit on top of the menu.
                    drawDialogue(g, wrappedLines);
                }
                break;
            }
            case 2: {
                // Paged list of message texts.
                if (needsInit) {
                    System.gc();
                    needsInit = false;
                    typeIndex = 0;
                    resetTransition();
                    pageIndex = 0;
                    itemIndex = 0;
                    // The message list always shows 25 entries, whatever the length of pageTexts.
                    itemCount = 25;
                    // Rounds (length - 1) / 9 up. For example, 26 texts give 25 / 9 = 2 with
                    // remainder 7, so there are 3 pages.
                    pageCount = (byte)((pageTexts.length - 1) / 9 + (((pageTexts.length - 1) % 9 == 0) ? 0 : 1));
                    figureFrame = 0;
                    blinkTimer = 0;
                }

                g.setClip(0, 0, 240, 320);
                drawCentered(g, menuBackground);

                if (transitionMode == 1) {
                    drawSlideIn(g);
                } else if (transitionMode == 0) {
                    drawSlideOut(g);
                } else {
                    largeFont.drawCentered(g,
                        TextResources.menuLabels[0][TextResources.language],
                        97);

                    // Starting at -1 lets the first check pass. The loop stops after nine rows or
                    // once globalIndex reaches itemCount - 1. For example, page 2 shows indexes 18
                    // to 24, which is seven rows.
                    int globalIndex = -1;
                    // A pageIndex equal to pageCount draws no rows, only the cursor, arrows and
                    // icons.
                    if (pageIndex != pageCount) {
                        for (int i = 0; globalIndex < itemCount - 1 && i < 9; i++) {
                            globalIndex = pageIndex * 9 + i;
                            if (i == itemIndex) {
                                cursorX = 30;
                                // Row i places the pen at y = 112 + 12i - 8. For example, row 0
                                // gives 104.
                                cursorY = 112 + 12 * i + 19 - 27;
                            }
                            g.setClip(0, 0, 240, 320);
                            // Each row shows "-", the first 24 characters of the text and "...".
                            // substring(0, 24) needs every shown text to have at least 24
                            // characters, or it throws.
                            smallFont.drawText(g,
                                new StringBuffer("-")
                                    .append(pageTexts[globalIndex].substring(0, 24))
                                    .append("...")
                                    .toString(),
                                60,
                                112 + (smallFont.lineHeight() + 1) * i);
                        }
                    }
                    drawCursor(g);

                    // Page 0 gets only drawUpArrow, the last page only drawDownArrow, and pages in
                    // between get both. With pageCount 0 neither is drawn.
                    if (pageCount != 0) {
                        if (pageIndex == 0) {
                            drawUpArrow(g, 205, 220);
                        } else if (pageIndex == pageCount - 1) {
                            drawDownArrow(g, 205, 215);
                        } else {
                            drawUpArrow(g, 205, 220);
                            drawDownArrow(g, 205, 215);
                        }
                    }
                    drawBackIcon(g);
                    drawLeftEdgeIcon(g);
                    g.setClip(0, 0, 240, 320);
                    // Each frame the bubble shows the first typeIndex characters of the hint,
                    // until the whole string has been revealed.
                    String ln = TextResources.hints[1][TextResources.language];
                    if (typeIndex < ln.length()) {
                        drawSpeechBubble(g, ln.substring(0, typeIndex), figureFrame);
                    } else {
                        drawSpeechBubble(g, ln, figureFrame);
                    }
                    // Because typeIndex rises every second frame from 0, it passes 80 after 161
                    // frames. From then on the figure stops flipping and the hint stays fully
                    // shown.
                    if (typeIndex <= 80) {
                        if (blinkTimer % 10 == 0) {
                            if (figureFrame == 0) figureFrame++;
                            else figureFrame--;
                        }
                        if (blinkTimer % 2 == 0) typeIndex++;
                        blinkTimer++;
                    }
                }
                break;
            }
            case 3: {
                // Fixed text page.
                if (needsInit) {
                    needsInit = false;
                    // The text is wrapped at width 120 once per visit, not on every frame.
                    helpLines = smallFont.wrap(TextResources.appInfo[TextResources.language][0], 120);
                    typeIndex = 0;
                    blinkTimer = 0;
                    resetTransition();
                    figureFrame = 0;
                }

                g.setClip(0, 0, 240, 320);
                drawCentered(g, menuBackground);

                if (transitionMode == 1) {
                    drawSlideIn(g);
                } else if (transitionMode == 0) {
                    drawSlideOut(g);
                } else {
                    largeFont.drawCentered(g,
                        TextResources.menuLabels[3][TextResources.language],
                        97);

                    // Seven rows of app info, 14 pixels apart from y 115. Rows 3 and 6 use the
                    // fixed-width font, and the other rows use the small font.
                    smallFont.drawCentered(g, TextResources.appInfo[TextResources.language][0], 115);
                    smallFont.drawCentered(g, TextResources.appInfo[TextResources.language][1], 129);
                    smallFont.drawCentered(g, TextResources.appInfo[TextResources.language][2], 143);
                    fixedFont.drawCentered(g, TextResources.appInfo[TextResources.language][3], 157);
                    smallFont.drawCentered(g, TextResources.appInfo[TextResources.language][4], 171);
                    smallFont.drawCentered(g, TextResources.appInfo[TextResources.language][5], 185);
                    fixedFont.drawCentered(g, TextResources.appInfo[TextResources.language][6], 199);

                    String pmt = TextResources.hints[8][TextResources.language];
                    if (typeIndex < pmt.length()) {
                        drawSpeechBubble(g, pmt.substring(0, typeIndex), figureFrame);
                    } else {
                        drawSpeechBubble(g, pmt, figureFrame);
                    }
                    if (typeIndex <= 80) {
                        if (blinkTimer % 10 == 0) {
                            if (figureFrame == 0) figureFrame++;
                            else figureFrame--;
                        }
                        if (blinkTimer % 2 == 0) typeIndex++;
                        blinkTimer++;
                    }
                }
                // Outside the else, so the back icon also appears while the slide animation plays.
                drawBackIcon(g);
                break;
            }
            case 4: {
                // Paged text list.
                if (needsInit) {
                    System.gc();
                    needsInit = false;
                    // The description is wrapped at width 120. Its line count becomes itemCount.
                    textLines = smallFont.wrap(TextResources.appDescription[TextResources.language], 120);
                    itemCount = (short)textLines.length;
                    // Unlike the other screens, this stores the index of the last page. For
                    // example, 20 lines give 19 / 9 = 2, so pages 0 to 2 exist, and handleAction
                    // lets pageIndex reach pageCount.
                    pageCount = (byte)((textLines.length - 1) / 9);
                    pageIndex = 0;
                    typeIndex = 0;
                    blinkTimer = 0;
                    resetTransition();
                    figureFrame = 0;
                }

                g.setClip(0, 0, 240, 320);
                drawCentered(g, menuBackground);

                if (transitionMode == 1) {
                    drawSlideIn(g);
                } else if (transitionMode == 0) {
                    drawSlideOut(g);
                } else {
                    largeFont.drawCentered(g,
                        TextResources.menuLabels[1][TextResources.language],
                        97);

                    int globalIndex = -1;
                    // Same bounded loop as the message list: up to nine lines, and it stops after
                    // index itemCount - 1.
                    for (int i = 0; globalIndex < itemCount - 1 && i < 9; i++) {
                        globalIndex = pageIndex * 9 + i;
                        // Line spacing here is two pixels tighter than the font's line height.
                        smallFont.drawText(g, textLines[globalIndex], 64,
                            112 + (smallFont.lineHeight() - 2) * i);
                    }

                    if (pageCount != 0) {
                        if (pageIndex == 0) {
                            drawUpArrow(g, 205, 220);
                        } else if (pageIndex == pageCount) {
                            drawDownArrow(g, 205, 215);
                        } else {
                            drawUpArrow(g, 205, 220);
                            drawDownArrow(g, 205, 215);
                        }
                    }

                    g.setClip(0, 0, 240, 320);
                    String pmt = TextResources.hints[8][TextResources.language];
                    if (typeIndex < pmt.length()) {
                        drawSpeechBubble(g, pmt.substring(0, typeIndex), figureFrame);
                    } else {
                        drawSpeechBubble(g, pmt, figureFrame);
                    }
                    if (typeIndex <= 80) {
                        if (blinkTimer % 10 == 0) {
                            if (figureFrame == 0) figureFrame++;
                            else figureFrame--;
                        }
                        if (blinkTimer % 2 == 0) typeIndex++;
                        blinkTimer++;
                    }
                }
                drawBackIcon(g);
                break;
            }
            case 6: {
                // Numbered message text, paged.
                if (needsInit) {
                    System.gc();
                    needsInit = false;
                    // The list's page becomes the group while itemIndex keeps the row, so
                    // getSelectedIndex names the message chosen on screen 2.
                    groupIndex = pageIndex;
                    // loadPage wraps the chosen message and sets itemCount and pageCount before
                    // any row is drawn.
                    loadPage();
                    typeIndex = 0;
                    blinkTimer = 0;
                    resetTransition();
                    // The background is drawn once during init as well. The lines after the if
                    // block draw it again on every frame.
                    g.setClip(0, 0, 240, 320);
                    drawCentered(g, menuBackground);
                    figureFrame = 0;
                }

                g.setClip(0, 0, 240, 320);
                drawCentered(g, menuBackground);

                if (transitionMode == 1) {
                    drawSlideIn(g);
                } else if (transitionMode == 0) {
                    drawSlideOut(g);
                } else {
                    // The title adds the 1-based message number. For example, index 21 shows as
                    // 22.
                    largeFont.drawCentered(g,
                        new StringBuffer(TextResources.menuLabels[11][TextResources.language])
                            .append(" ").append(getSelectedIndex() + 1).toString(),
                        97);

                    int globalIndex = -1;
                    // Same rule as the list: a subPage equal to pageCount draws no lines.
                    if (subPage != pageCount) {
                        for (int i = 0; globalIndex < itemCount - 1 && i < 9; i++) {
                            globalIndex = subPage * 9 + i;
                            // Message lines are centred and spaced by the full font line height,
                            // starting at y 125.
                            smallFont.drawCentered(g, textLines[globalIndex], 125 + smallFont.lineHeight() * i);
                        }
                    }

                    // Messages run from index 0 to 24. The left arrow is hidden on the first
                    // message and the right arrow on the last.
                    if (getSelectedIndex() != 0) drawLeftArrow(g, 35, 150);
                    if (getSelectedIndex() < 24) drawRightArrow(g, 205, 150);

                    if (pageCount != 0) {
                        // The three branches are mutually exclusive, and a single-page message
                        // matches none of them, so it shows no vertical arrows.
                        if (subPage == 0 && subPage != pageCount - 1) {
                            drawUpArrow(g, 200, 220);
                        } else if (subPage == pageCount - 1 && subPage != 0) {
                            drawDownArrow(g, 200, 215);
                        } else if (subPage > 0 && subPage < pageCount - 1) {
                            drawUpArrow(g, 200, 220);
                            drawDownArrow(g, 200, 215);
                        }
                    }

                    g.setClip(0, 0, 240, 320);
                    String msg = TextResources.hints[2][TextResources.language];
                    if (typeIndex < msg.length()) {
                        drawSpeechBubble(g, msg.substring(0, typeIndex), figureFrame);
                    } else {
                        drawSpeechBubble(g, msg, figureFrame);
                    }
                    if (typeIndex <= 80) {
                        if (blinkTimer % 10 == 0) {
                            if (figureFrame == 0) figureFrame++;
                            else figureFrame--;
                        }
                        if (blinkTimer % 2 == 0) typeIndex++;
                        blinkTimer++;
                    } else {
                        // Once typing ends, this screen holds the figure on frame 1 instead of
                        // leaving it on whichever frame was last shown.
                        figureFrame = 1;
                    }
                }
                // Only this screen draws the bottom-left corner icon, next to the back icon.
                drawCornerIconLeft(g);
                drawBackIcon(g);
                break;
            }
            case 7: {
                // Reading contacts from PIM.
                if (needsInit) {
                    System.gc();
                    needsInit = false;
                    System.getProperty("microedition.pim.version");
                    // Reads contacts off the paint thread so the blocking PIM calls do not stall
                    // drawing. The thread writes contactNames, contactPhones, screen and
                    // needsInit, which paint then reads.
                    worker = new Thread() {
                        public void run() {
                            try {
                                PIM pim = PIM.getInstance();
                                try {
                                    // The list is opened read-only. Opening it may fail with a
                                    // PIMException or a SecurityException, and both lead to the
                                    // error screen below.
                                    PIMList contactList = (ContactList) pim.openPIMList(PIM.CONTACT_LIST, PIM.READ_ONLY);
                                    short numContacts = 0;
                                    // A first pass only counts items, so the two arrays can be
                                    // sized before a second, fresh enumeration reads them.
                                    Enumeration contactNamesEnum = contactList.items();
                                    while (contactNamesEnum.hasMoreElements()) {
                                        numContacts++;
                                        contactNamesEnum.nextElement();
                                    }
                                    contactNamesEnum = contactList.items();
                                    int listed = 0;
                                    // With no items, the screen switches to 16 for the empty-list
                                    // message. The thread still creates zero-length arrays and
                                    // ends normally.
                                    if (numContacts == 0) {
                                        needsInit = true;
                                        screen = 16;
                                    }
                                    contactNames = new String[numContacts];
                                    contactPhones = new String[numContacts];
                                    while (contactNamesEnum.hasMoreElements()) {
                                        PIMItem contact = (PIMItem) contactNamesEnum.nextElement();
                                        // A contact with no non-blank formatted name or no number
                                        // takes no slot, so the listed contacts fill the arrays
                                        // from the front and the unused slots stay null at the end.
                                        if (contact.countValues(Contact.FORMATTED_NAME) != 0 && contact.countValues(Contact.TEL) != 0) {
                                            String formattedName;
                                            // getString is called once and its result kept in
                                            // formattedName, so the null and blank checks and the
                                            // stored value come from the same read.
                                            if ((formattedName = contact.getString(Contact.FORMATTED_NAME, 0)) != null && formattedName.trim().length() != 0) {
                                                contactNames[listed] = formattedName;
                                                // Only the first TEL value of each contact is
                                                // stored.
                                                contactPhones[listed] = contact.getString(Contact.TEL, 0);
                                                listed++;
                                            }
                                        }
                                        contactsRead++;
                                    }
                                    // A failure to close the list is ignored, since the data has
                                    // already been copied into the arrays.
                                    try { contactList.close(); } catch (PIMException ignore) {}
                                    return;
                                } catch (PIMException e2) {
                                    needsInit = true;
                                    screen = 13;
                                    return;
                                } catch (SecurityException e3) {
                                    needsInit = true;
                                    screen = 13;
                                    return;
                                }
                            } catch (Exception ignored) {
                            }
                        }
                    };
                    worker.start();
                }

                g.setClip(0, 0, 240, 320);
                drawCentered(g, menuBackground);

                if (transitionMode == 1) {
                    drawSlideIn(g);
                } else if (transitionMode == 0) {
                    drawSlideOut(g);
                } else {
                    largeFont.drawCentered(g,
                        TextResources.statusMessages[4][TextResources.language],
                        160);
                    // Dots are placed just right of the centred label, at x = 120 plus half its
                    // width.
                    if (dotsTimer >= 0 && dotsTimer < 30) {
                        largeFont.drawText(g, ".",
                            120 + largeFont.textWidth(TextResources.statusMessages[4][TextResources.language]) / 2,
                            160);
                    } else if (dotsTimer >= 30 && dotsTimer < 60) {
                        largeFont.drawText(g, "..",
                            120 + largeFont.textWidth(TextResources.statusMessages[4][TextResources.language]) / 2,
                            160);
                    } else if (dotsTimer >= 60 && dotsTimer < 89) {
                        largeFont.drawText(g, "...",
                            120 + largeFont.textWidth(TextResources.statusMessages[4][TextResources.language]) / 2,
                            160);
                    }
                    dotsTimer++;
                    // Wraps every 90 frames, so the dots cycle through one, two and three about
                    // every 30 frames.
                    if (dotsTimer == 90) dotsTimer = 0;

                    // The picker opens only after the reader thread has ended, because it reads
                    // contactNames, and only if the thread has not switched to another screen.
                    if (!worker.isAlive() && screen == 7) {
                        worker = null;
                        needsInit = true;
                        screen = 8;
                    }
                }
                break;
            }
            case 8: {
                // PIM contact picker.
                if (needsInit) {
                    System.gc();
                    needsInit = false;
                    // itemCount is recounted from the arrays on each visit, instead of reusing a
                    // value from another screen.
                    itemCount = 0;
                    listPage = 0;
                    typeIndex = 0;
                    blinkTimer = 0;
                    resetTransition();
                    listIndex = 0;
                    // Counts up to the first null slot, which follows the last listed contact.
                    for (int i = 0; i < contactNames.length && contactNames[i] != null; i++) itemCount++;
                    // Ceiling of itemCount / 9. For example, 20 contacts give 2 + 1 = 3 pages, and
                    // 18 give 2.
                    pageCount = (byte)(itemCount / 9 + (((itemCount % 9) == 0) ? 0 : 1));
                    figureFrame = 0;
                }

                g.setClip(0, 0, 240, 320);
                drawCentered(g, menuBackground);

                if (transitionMode == 1) {
                    drawSlideIn(g);
                } else if (transitionMode == 0) {
                    drawSlideOut(g);
                } else {
                    int globalIndex = -1;
                    if (listPage != pageCount) {
                        for (int i = 0; globalIndex < itemCount - 1 && i < 9; i++) {
                            globalIndex = listPage * 9 + i;
                            if (i == listIndex) {
                                cursorX = 42;
                                // Row i places the pen at y = 96 + 14i. For example, row 2 gives
                                // 124.
                                cursorY = 107 + 14 * i + 16 - 27;
                            }
                            // Names are shown in upper case. The stored names keep their original
                            // case.
                            smallFont.drawText(g, contactNames[globalIndex].toUpperCase(), 84,
                                107 + smallFont.lineHeight() * i);
                        }
                    }
                    drawCursor(g);

                    // Arrows appear unless there is exactly one page. With zero contacts,
                    // pageCount is 0 and listPage is 0, so drawUpArrow is drawn.
                    if (pageCount != 1) {
                        if (listPage == 0) {
                            drawUpArrow(g, 200, 220);
                        } else if (listPage == pageCount - 1) {
                            drawDownArrow(g, 200, 215);
                        } else {
                            drawUpArrow(g, 200, 220);
                            drawDownArrow(g, 200, 215);
                        }
                    }

                    g.setClip(0, 0, 240, 320);
                    String msg = TextResources.hints[7][TextResources.language];
                    if (typeIndex < msg.length()) {
                        drawSpeechBubble(g, msg.substring(0, typeIndex), figureFrame);
                    } else {
                        drawSpeechBubble(g, msg, figureFrame);
                    }
                    if (typeIndex <= 80) {
                        if (blinkTimer % 10 == 0) {
                            if (figureFrame == 0) figureFrame++;
                            else figureFrame--;
                        }
                        if (blinkTimer % 2 == 0) typeIndex++;
                        blinkTimer++;
                    }
                }
                drawBackIcon(g);
                drawLeftEdgeIcon(g);
                break;
            }
            case 9: {
                // Send the SMS on a worker thread.
                if (needsInit) {
                    needsInit = false;
                    // Sends on its own thread because opening the connection and sending block.
                    // paint polls the thread and moves to the result screen.
                    worker = new Thread() {
                        public void run() {
                            try {
                                // Only the first "@"-separated segment of the selected text is
                                // sent. For example, "Hello@extra" with name NAME becomes
                                // "Hello\nNAME".
                                messageParser = new RecordSplitter(
                                    pageTexts[getSelectedIndex()], "@");
                                String header = messageParser.next();
                                String body;
                                // Option 1 takes the number stored for the contact chosen in the
                                // picker, and option 0 the number typed on screen 11. Any other
                                // value sends nothing.
                                if (optionIndex == 1) {
                                    body = header + "\n" + nameField.text;
                                    sendSms(body,
                                        contactPhones[getSelectedListIndex()]);
                                } else if (optionIndex == 0) {
                                    body = header + "\n" + nameField.text;
                                    sendSms(body, phoneField.text);
                                }
                            } catch (Exception ignored) {
                                // An exception thrown before or inside sendSms ends on the error
                                // screen.
                                screen = 13;
                            }
                        }
                    };
                    worker.start();
                }

                g.setClip(0, 0, 240, 320);
                drawCentered(g, menuBackground);
                // This screen has no slide animation. It shows only the sending status over the
                // background each frame.
                largeFont.drawCentered(g,
                    TextResources.statusMessages[5][TextResources.language],
                    160);
                // dotsTimer keeps cycling here, although this screen draws no dots.
                dotsTimer++;
                if (dotsTimer == 90) dotsTimer = 0;

                // sendSms sets 13 on failure, which this check keeps, even when the worker ends
                // during this paint.
                if (!worker.isAlive() && screen == 9) {
                    screen = 14;
                    needsInit = true;
                    worker = null;
                }
                break;
            }
            case 10: {
                // Select recipient method.
                if (needsInit) {
                    System.gc();
                    needsInit = false;
                    typeIndex = 0;
                    blinkTimer = 0;
                    resetTransition();
                    figureFrame = 0;
                }

                g.setClip(0, 0, 240, 320);
                drawCentered(g, menuBackground);

                if (transitionMode == 1) {
                    drawSlideIn(g);
                } else if (transitionMode == 0) {
                    drawSlideOut(g);
                } else {
                    largeFont.drawCentered(g,
                        TextResources.menuLabels[6][TextResources.language],
                        97);

                    // One row per prompt label, 25 pixels apart from y 130. optionIndex marks the
                    // row that gets the pen.
                    for (int i = 0; i < TextResources.promptLabels.length; i++) {
                        if (i == optionIndex) {
                            // Same centring as the main menu, but with a 10-pixel gap and the
                            // small font's width.
                            cursorX = 120 - smallFont.textWidth(TextResources.promptLabels[i][TextResources.language]) / 2 - 10 - penImage.getWidth();
                            cursorY = 146 + 25 * i - 27;
                        }
                        smallFont.drawCentered(g,
                            TextResources.promptLabels[i][TextResources.language],
                            130 + 25 * i);
                    }

                    drawCursor(g);

                    String msg = TextResources.hints[5][TextResources.language];
                    if (typeIndex < msg.length()) {
                        drawSpeechBubble(g, msg.substring(0, typeIndex), figureFrame);
                    } else {
                        drawSpeechBubble(g, msg, figureFrame);
                    }
                    if (typeIndex <= 80) {
                        if (blinkTimer % 10 == 0) {
                            if (figureFrame == 0) figureFrame++;
                            else figureFrame--;
                        }
                        if (blinkTimer % 2 == 0) typeIndex++;
                        blinkTimer++;
                    }
                }
                drawBackIcon(g);
                drawLeftEdgeIcon(g);
                break;
            }
            case 11: {
                // Enter phone manually.
                if (needsInit) {
                    System.gc();
                    needsInit = false;
                    typeIndex = 0;
                    blinkTimer = 0;
                    resetTransition();
                    // A new field is created on each visit, so anything typed earlier is
                    // discarded.
                    phoneField = new PhoneInput("", (short) 14);
                    figureFrame = 0;
                }

                g.setClip(0, 0, 240, 320);
                drawCentered(g, menuBackground);

                if (transitionMode == 1) {
                    drawSlideIn(g);
                } else if (transitionMode == 0) {
                    drawSlideOut(g);
                } else {
                    largeFont.drawCentered(g,
                        TextResources.menuLabels[7][TextResources.language],
                        97);

                    // The entry box is white with a black border, and its text starts 3 pixels
                    // inside at (86, 144).
                    g.setColor(0xffffff);
                    g.fillRect(83, 142, 74, 14);
                    g.setColor(0x000000);
                    g.drawRect(83, 142, 74, 14);

                    // The cursor box takes the width of the character under the cursor. At the end
                    // of the text or with an empty field it uses 8.
                    if (phoneField.cursor <= phoneField.text.length() - 1 && phoneField.text.length() != 0) {
                        cursorWidth = (short) smallFont.charWidth(phoneField.text.charAt(phoneField.cursor));
                    } else {
                        cursorWidth = 8;
                    }
                    if (frameCounter < 10) {
                        // The box's x is 86 plus the width of the text before the cursor. For
                        // example, cursor 3 in "55512" sits after the width of "555".
                        g.drawRect(86 + smallFont.textWidth(phoneField.text.substring(0, phoneField.cursor)), 144, cursorWidth, 10);
                    }
                    smallFont.drawText(g, phoneField.text, 86, 144);

                    // inkwellImage is loaded only by screen 12's init, and screen 12 comes before
                    // 11 in the usual flow.
                    g.setClip(130, 135, inkwellImage.getWidth(), inkwellImage.getHeight());
                    g.drawImage(inkwellImage, 130, 135, Graphics.TOP | Graphics.LEFT);

                    String msg = TextResources.hints[6][TextResources.language];
                    if (typeIndex < msg.length()) {
                        drawSpeechBubble(g, msg.substring(0, typeIndex), figureFrame);
                    } else {
                        drawSpeechBubble(g, msg, figureFrame);
                    }
                    if (typeIndex <= 80) {
                        if (blinkTimer % 10 == 0) {
                            if (figureFrame == 0) figureFrame++;
                            else figureFrame--;
                        }
                        if (blinkTimer % 2 == 0) typeIndex++;
                        blinkTimer++;
                    }
                }
                drawBackIcon(g);
                drawLeftEdgeIcon(g);
                break;
            }
            case 12: {
                // Enter the name added to the message.
                if (needsInit) {
                    System.gc();
                    // Loaded here so that both entry screens, this one and 11, can draw it.
                    try { inkwellImage = Image.createImage("/tintero.png"); } catch (Exception e) {}
                    needsInit = false;
                    typeIndex = 0;
                    blinkTimer = 0;
                    resetTransition();
                    // A new name field on each visit, so returning from screen 10 starts with an
                    // empty name.
                    nameField = new TextInput("", (short) 10);
                    figureFrame = 0;
                }

                g.setClip(0, 0, 240, 320);
                drawCentered(g, menuBackground);

                if (transitionMode == 1) {
                    drawSlideIn(g);
                } else if (transitionMode == 0) {
                    drawSlideOut(g);
                } else {
                    largeFont.drawCentered(g,
                        TextResources.menuLabels[8][TextResources.language],
                        97);

                    g.setColor(0xffffff);
                    g.fillRect(83, 142, 74, 14);
                    g.setColor(0x000000);
                    g.drawRect(83, 142, 74, 14);

                    if (nameField.cursor <= nameField.text.length() - 1 && nameField.text.length() != 0) {
                        cursorWidth = (short) smallFont.charWidth(nameField.text.charAt(nameField.cursor));
                    } else {
                        cursorWidth = 8;
                    }
                    if (frameCounter < 10) {
                        g.drawRect(86 + smallFont.textWidth(nameField.text.substring(0, nameField.cursor)), 144, cursorWidth, 10);
                    }
                    smallFont.drawText(g, nameField.text, 86, 144);

                    g.setClip(130, 135, inkwellImage.getWidth(), inkwellImage.getHeight());
                    g.drawImage(inkwellImage, 130, 135, Graphics.TOP | Graphics.LEFT);

                    String msg = TextResources.hints[3][TextResources.language];
                    if (typeIndex < msg.length()) {
                        drawSpeechBubble(g, msg.substring(0, typeIndex), figureFrame);
                    } else {
                        drawSpeechBubble(g, msg, figureFrame);
                    }
                    if (typeIndex <= 80) {
                        if (blinkTimer % 10 == 0) {
                            if (figureFrame == 0) figureFrame++;
                            else figureFrame--;
                        }
                        if (blinkTimer % 2 == 0) typeIndex++;
                        blinkTimer++;
                    }
                }
                drawBackIcon(g);
                drawLeftEdgeIcon(g);
                break;
            }
            case 13: {
                // Error screen.
                if (needsInit) {
                    needsInit = false;
                    resetTransition();
                    figureFrame = 0;
                }

                g.setClip(0, 0, 240, 320);
                drawCentered(g, menuBackground);

                if (transitionMode == 1) {
                    drawSlideIn(g);
                } else if (transitionMode == 0) {
                    drawSlideOut(g);
                } else {
                    largeFont.drawCentered(g,
                        TextResources.statusMessages[6][TextResources.language],
                        150);
                }
                drawBackIcon(g);
                break;
            }
            case 14: {
                // Success screen.
                if (needsInit) {
                    needsInit = false;
                    resetTransition();
                    figureFrame = 0;
                    // The success hint is wrapped to twice the bubble width minus 45, so it splits
                    // into fewer lines than the menu's dialogue.
                    wrappedLines = smallFont.wrap(
                        TextResources.hints[10][TextResources.language],
                        speechBubble.getWidth() * 2 - 45);
                    lineIndex = 0;
                    typeIndex = 0;
                    figureFrame = 0;
                    lineTimer = 1;
                    blinkTimer = 0;
                }

                g.setClip(0, 0, 240, 320);
                drawCentered(g, menuBackground);
                // The dialogue is drawn before the transition check, so it stays visible while the
                // slide plays.
                drawDialogue(g, wrappedLines);

                if (transitionMode == 1) {
                    drawSlideIn(g);
                } else if (transitionMode == 0) {
                    drawSlideOut(g);
                } else {
                    largeFont.drawCentered(g,
                        TextResources.statusMessages[7][TextResources.language],
                        160);
                }
                drawBackIcon(g);
                break;
            }
            case 15: {
                // Logo splash.
                if (needsInit) {
                    System.gc();
                    // A load failure is swallowed, leaving logoImage as it was.
                    try { logoImage = Image.createImage("/logoZed.png"); } catch (Exception e) {}
                    logoFrame = 0;
                    needsInit = false;
                    logoTimer = 0;
                }

                // Centre one frame of the four-frame logo strip.
                int spriteW = logoImage.getWidth() / 8;
                drawLogo(g, 120 - spriteW, 160 - logoImage.getHeight() / 2, logoFrame);

                // Frames change at 10, 20 and 30. Frame 3 then stays up until the splash ends.
                if (logoTimer == 10) logoFrame = 1;
                else if (logoTimer == 20) logoFrame = 2;
                else if (logoTimer == 30) logoFrame = 3;

                // logoTimer is incremented only after the switch, so this sees frames 0 to 79,
                // that is 80 frames, before the intro starts.
                if (logoTimer == 79) {
                    needsInit = true;
                    // The logo is dropped on leaving, so the intro and the menu can load their own
                    // images.
                    logoImage = null;
                    screen = 0;
                }
                break;
            }
            case 16: {
                // Lista vacía de contactos.
                if (needsInit) {
                    needsInit = false;
                    resetTransition();
                    figureFrame = 0;
                }

                g.setClip(0, 0, 240, 320);
                drawCentered(g, menuBackground);

                if (transitionMode == 1) {
                    drawSlideIn(g);
                } else if (transitionMode == 0) {
                    drawSlideOut(g);
                } else {
                    largeFont.drawCentered(g,
                        TextResources.statusMessages[8][TextResources.language],
                        150);
                }
                drawBackIcon(g);
                break;
            }
        }

        if (screen == 15) {
            logoTimer++;
        }
        if (screen == 0) {
            introTimer++;
        }
        frameCounter++;
        tick++;

        // Checked after introTimer has been incremented, so the 80th intro frame is the last one.
        // The next paint runs the menu init.
        if (screen == 0 && introTimer >= 80) {
            introTimer = 0;
            bgImage = null;
            screen = 1;
            needsInit = true;
        }

        // frameCounter stays in 0..19 for the cursor blink, and tick in 0..2.
        if (frameCounter >= 20) frameCounter = 0;
        if (tick >= 3) tick = 0;
    }

    /**
     * The clip is reset first because the arrow and icon helpers leave small clips behind.
     */
    private void drawCursor(Graphics g) {
        g.setClip(0, 0, 240, 320);
        g.drawImage(penImage, cursorX, cursorY, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Centres the image on the screen centre (120, 160). It leaves the clip unchanged, so callers
     * set the clip first.
     */
    private static void drawCentered(Graphics g, Image img) {
        g.drawImage(img, 120 - img.getWidth() / 2, 160 - img.getHeight() / 2, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * The 4 by 7 window shows sheet columns 0 to 3. The other arrow helpers shift the sheet left
     * to bring their own icon into the window.
     */
    private void drawLeftArrow(Graphics g, int x, int y) {
        g.setClip(x, y, 4, 7);
        g.drawImage(spriteIcons, x, y, Graphics.TOP | Graphics.LEFT);
    }

    private void drawRightArrow(Graphics g, int x, int y) {
        g.setClip(x, y, 4, 7);
        // The sheet is shifted left by 5, so the window shows sheet columns 5 to 8.
        g.drawImage(spriteIcons, x - 5, y, Graphics.TOP | Graphics.LEFT);
    }

    private void drawUpArrow(Graphics g, int x, int y) {
        g.setClip(x, y, 7, 4);
        // A 7 by 4 window with the sheet shifted 52 left shows sheet columns 52 to 58.
        g.drawImage(spriteIcons, x - 52, y, Graphics.TOP | Graphics.LEFT);
    }

    private void drawDownArrow(Graphics g, int x, int y) {
        g.setClip(x, y, 7, 4);
        // The sheet is shifted 59 left, so the window shows columns 59 to 65, next to the up
        // arrow's.
        g.drawImage(spriteIcons, x - 59, y, Graphics.TOP | Graphics.LEFT);
    }

    private void drawBackIcon(Graphics g) {
        g.setClip(221, 306, 14, 10);
        // The clip starts at x 221 and the sheet at 213, so sheet columns 8 to 21 show. Unlike the
        // other helpers, this one resets the clip afterwards.
        g.drawImage(spriteIcons, 213, 306, Graphics.TOP | Graphics.LEFT);
        g.setClip(0, 0, 240, 320);
    }

    private void drawForwardIcon(Graphics g) {
        g.setClip(221, 306, 14, 11);
        // The sheet is drawn at 183 under a clip starting at 221, so sheet columns 38 to 51 show.
        // The clip is left narrow.
        g.drawImage(spriteIcons, 183, 306, Graphics.TOP | Graphics.LEFT);
    }

    private void drawCornerIconLeft(Graphics g) {
        g.setClip(5, 306, 15, 11);
        // Drawing the sheet at -18 under a clip from x 5 shows sheet columns 23 to 37.
        g.drawImage(spriteIcons, -18, 306, Graphics.TOP | Graphics.LEFT);
    }

    private void drawLeftEdgeIcon(Graphics g) {
        g.setClip(5, 306, 18, 10);
        // Drawing the sheet at -61 under a clip from x 5 shows sheet columns 66 to 83.
        g.drawImage(spriteIcons, -61, 306, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * The frame loop: it requests a repaint and sleeps 20 ms until the midlet's finished flag is
     * set. Exceptions, such as an interrupt during the sleep, are ignored and the loop continues.
     */
    public final void run() {
        while (!midlet.finished) {
            try {
                this.repaint();
                Thread.sleep(20);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Translates keys into handleAction codes: 0 select, 1 back, 2 left, 3 right, 4 up and 5 down.
     */
    public final void keyPressed(int keyCode) {
        // Key codes 6 and 7 (either sign) act as select and back.
        switch (Math.abs(keyCode)) {
            case 6:
                handleAction((byte) 0);
                return;
            case 7:
                handleAction((byte) 1);
                return;
        }
        // The entry fields get every key except 6 and 7 before the game-action mapping, including
        // keys that also move through menus.
        if (screen == 11) {
            phoneField.handleKey(keyCode);
        } else if (screen == 12) {
            nameField.handleKey(keyCode);
        }
        // Key codes for the characters '0' to '9' stop here, so typing a digit into a field does
        // not also trigger a game action.
        if (Character.isDigit((char) keyCode)) return;
        switch (getGameAction(keyCode)) {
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
                break;
        }
    }

    short getSelectedIndex() {
        // Absolute message index from 0 to 24. For example, group 2 and row 3 give 21. itemIndex
        // may pass 8 while stepping on screen 6, and the sum still gives the right index.
        return (short) (groupIndex * 9 + itemIndex);
    }

    // SELECTED = casilla+page*9
    short getSelectedListIndex() {
        // Index into contactNames and contactPhones. For example, page 1 and row 4 give 13.
        return (short) (listPage * 9 + listIndex);
    }

    /**
     * True only on row 0 of page 0, where moving up is blocked.
     */
    private boolean isAtFirstItem() {
        return itemIndex == 0 && pageIndex == 0;
    }

    private boolean isAtFirstListItem() {
        return listIndex == 0 && listPage == 0;
    }

    /**
     * On the last page of a 25-entry list with 3 pages, rows 0 to 6 hold indexes 18 to 24, so row
     * 6 is the last entry.
     */
    private boolean isAtLastPageEnd() {
        return pageIndex == pageCount - 1 && itemIndex >= 6;
    }

    /**
     * last is the row of the final contact on the last page. For example, 20 contacts give 20 % 9
     * = 2, so last is 1, and 18 contacts give 8.
     */
    private boolean isAtLastListItem() {
        int last = (itemCount % 9 == 0) ? 8 : itemCount % 9 - 1;
        return listPage == pageCount - 1 && listIndex >= last;
    }

    /**
     * Runs the action code for the current screen. Moving to a new screen sets transitionMode for
     * the slide direction and needsInit so the next paint sets that screen up.
     */
    private void handleAction(byte key) {
        switch (screen) {
            case 1:
                // Main menu.
                if (key == 0) {
                    // Rows 0, 1 and 2 open the message list, the text screen 4 and the info screen
                    // 3.
                    switch (menuIndex) {
                        case 0:
                            transitionMode = 1;
                            needsInit = true;
                            screen = 2;
                            break;
                        case 1:
                            transitionMode = 1;
                            needsInit = true;
                            screen = 4;
                            break;
                        case 2:
                            transitionMode = 1;
                            needsInit = true;
                            screen = 3;
                            break;
                        case 4:
                            exitApp();
                            break;
                    }
                } else if (key == 1) {
                    exitApp();
                } else if (key == 4) {
                    menuIndex--;
                } else if (key == 5) {
                    menuIndex++;
                }
                // In Java, -1 % 3 is -1, so the negative check maps -1 to 2, while 3 % 3 wraps
                // down to 0.
                menuIndex %= 3;
                if (menuIndex < 0) {
                    menuIndex = 2;
                }
                break;

            case 2: {
                // Message list.
                if (key == 0) {
                    screen = 6;
                    transitionMode = 1;
                    needsInit = true;
                    // textLines is cleared so screen 6 builds it afresh through loadPage.
                    textLines = null;
                } else if (key == 1) {
                    transitionMode = 0;
                    screen = 1;
                    needsInit = true;
                    textLines = null;
                } else if (pageCount > 0) {
                    switch (key) {
                        case 4:
                            // Moving up past row 0 of a later page goes to row 8 of the page
                            // before. transitionMode 2 skips the slide and redraws the content at
                            // once.
                            if (!isAtFirstItem()) itemIndex--;
                            if (pageIndex != 0 && itemIndex < 0) {
                                resetTransition();
                                pageIndex--;
                                itemIndex = 8;
                                transitionMode = 2;
                            }
                            break;
                        case 5:
                            // Moving down past row 8 goes to row 0 of the next page, with no
                            // slide.
                            if (!isAtLastPageEnd()) itemIndex++;
                            if (pageIndex != pageCount && itemIndex >= 9) {
                                resetTransition();
                                pageIndex++;
                                itemIndex = 0;
                                transitionMode = 2;
                            }
                            break;
                    }
                }
                // Keeps itemIndex within -24..24, and a negative value becomes 24.
                itemIndex %= 25;
                if (itemIndex < 0) {
                    itemIndex = 24;
                }
                break;
            }
            case 3: {
                if (key == 1) {
                    transitionMode = 0;
                    needsInit = true;
                    screen = 1;
                }
                break;
            }
            case 4:
                // Paged text list.
                if (key == 0) {
                    // On this screen select and back both return to the main menu.
                    transitionMode = 0;
                    screen = 1;
                    needsInit = true;
                    textLines = null;
                } else if (key == 1) {
                    transitionMode = 0;
                    screen = 1;
                    needsInit = true;
                    textLines = null;
                } else if (pageCount > 0) {
                    switch (key) {
                        case 4:
                            // pageIndex may range from 0 to pageCount inclusive, because screen 4
                            // stores the last page index in pageCount.
                            if (pageIndex != 0) {
                                pageIndex--;
                                resetTransition();
                                transitionMode = 2;
                            }
                            break;
                        case 5:
                            if (pageIndex != pageCount) {
                                pageIndex++;
                                resetTransition();
                                transitionMode = 2;
                            }
                            break;
                    }
                }
                break;
            case 6: {
                // Numbered message text.
                if (key == 0) {
                    transitionMode = 1;
                    screen = 12;
                    needsInit = true;
                    textLines = null;
                } else if (key == 1) {
                    transitionMode = 0;
                    screen = 1;
                    needsInit = true;
                    textLines = null;
                } else if (pageCount > 0) {
                    switch (key) {
                        // Left and right change only itemIndex and keep groupIndex, so
                        // getSelectedIndex moves one message at a time across page boundaries.
                        // Left plays the slide-out and right the slide-in.
                        case 2:
                            if (getSelectedIndex() != 0) {
                                itemIndex--;
                                // The new message is wrapped first, so the page counts are set
                                // before subPage goes back to 0.
                                loadPage();
                                transitionMode = 0;
                                typeIndex = 0;
                                resetTransition();
                                lineIndex = 0;
                                subPage = 0;
                            }
                            break;
                        case 3:
                            if (getSelectedIndex() < 24) {
                                itemIndex++;
                                loadPage();
                                transitionMode = 1;
                                typeIndex = 0;
                                resetTransition();
                                lineIndex = 0;
                                subPage = 0;
                            }
                            break;
                        // Up and down move through the message's own pages, from 0 to pageCount -
                        // 1.
                        case 4:
                            if (subPage != 0) {
                                subPage--;
                                resetTransition();
                                transitionMode = 2;
                            }
                            break;
                        case 5:
                            if (subPage < pageCount - 1) {
                                subPage++;
                                resetTransition();
                                transitionMode = 2;
                            }
                            break;
                    }
                }
                break;
            }
            case 7: {
                // PIM read screen. Select and back open the picker only once this visit's reader
                // has ended, because the picker reads the contact arrays.
                if (key == 0 && !needsInit && !worker.isAlive()) {
                    needsInit = true;
                    textLines = null;
                    screen = 8;
                } else if (key == 1 && !needsInit && !worker.isAlive()) {
                    needsInit = true;
                    textLines = null;
                    screen = 8;
                } else if (pageCount > 0) {
                    switch (key) {
                        case 4:
                            if (pageIndex != 0) pageIndex--;
                            break;
                        case 5:
                            if (pageIndex != pageCount) pageIndex++;
                            break;
                    }
                }
                break;
            }
            case 8:
                // PIM contact picker.
                if (key == 0) {
                    needsInit = true;
                    screen = 9;
                    textLines = null;
                } else if (key == 1) {
                    needsInit = true;
                    screen = 10;
                    textLines = null;
                } else if (pageCount > 0) {
                    switch (key) {
                        case 4:
                            // Same page-crossing rules as the message list, using listIndex and
                            // listPage and the contact-based isAtLastListItem.
                            if (!isAtFirstListItem()) listIndex--;
                            if (listPage != 0 && listIndex < 0) {
                                listPage--;
                                listIndex = 8;
                                resetTransition();
                                transitionMode = 2;
                            }
                            break;
                        case 5:
                            if (!isAtLastListItem()) listIndex++;
                            if (listPage != pageCount && listIndex >= 9) {
                                listPage++;
                                listIndex = 0;
                                resetTransition();
                                transitionMode = 2;
                            }
                            break;
                    }
                }
                // The modulus is taken over every PIM item read, which includes any null slots
                // after the listed contacts.
                listIndex %= contactNames.length;
                if (listIndex < 0) {
                    listIndex = (byte)(contactNames.length - 1);
                }
                break;
            case 10:
                // Select recipient method (sub-menu).
                if (key == 0) {
                    // Option 0 opens manual phone entry, and option 1 opens the contact reader.
                    switch (optionIndex) {
                        case 0:
                            transitionMode = 1;
                            needsInit = true;
                            screen = 11;
                            break;
                        case 1:
                            transitionMode = 1;
                            needsInit = true;
                            screen = 7;
                            break;
                    }
                } else if (key == 1) {
                    needsInit = true;
                    transitionMode = 0;
                    // Back returns to the message text, whose init reloads the same message from
                    // groupIndex and itemIndex.
                    screen = 6;
                } else if (key == 4) {
                    optionIndex--;
                } else if (key == 5) {
                    optionIndex++;
                }
                // Wraps optionIndex into 0..1. For example, -1 becomes 1 and 2 becomes 0.
                optionIndex %= 2;
                if (optionIndex < 0) {
                    optionIndex = 1;
                }
                break;

            case 11:
                // Enter phone manually.
                if (key == 0) {
                    transitionMode = 1;
                    needsInit = true;
                    screen = 9;
                    textLines = null;
                } else if (key == 1) {
                    transitionMode = 0;
                    needsInit = true;
                    screen = 10;
                    textLines = null;
                } else if (key == 2) {
                    // The left key is passed to the field as key code -8.
                    phoneField.handleKey(-8);
                }
                break;
            case 12:
                // Enter the name added to the message.
                if (key == 0) {
                    transitionMode = 1;
                    needsInit = true;
                    screen = 10;
                    textLines = null;
                } else if (key == 1) {
                    transitionMode = 0;
                    needsInit = true;
                    screen = 6;
                    textLines = null;
                } else if (key == 2) {
                    nameField.handleKey(-8);
                }
                break;
            case 13:
                // Error screen → back to case 6 (both keys).
                if (key == 0) {
                    // Returning to 6 reruns its init, which sets groupIndex from pageIndex and
                    // reloads the message for itemIndex.
                    transitionMode = 0;
                    needsInit = true;
                    screen = 6;
                    textLines = null;
                } else if (key == 1) {
                    transitionMode = 0;
                    needsInit = true;
                    screen = 6;
                    textLines = null;
                }
                break;
            case 14:
                // Success screen → back to case 6 (both keys).
                if (key == 0) {
                    transitionMode = 0;
                    needsInit = true;
                    screen = 6;
                    textLines = null;
                } else if (key == 1) {
                    transitionMode = 0;
                    needsInit = true;
                    screen = 6;
                    textLines = null;
                }
                break;
            case 16:
                // Empty contact list → back.
                if (key == 0) {
                    transitionMode = 0;
                    needsInit = true;
                    screen = 6;
                    textLines = null;
                } else if (key == 1) {
                    transitionMode = 0;
                    needsInit = true;
                    screen = 6;
                    textLines = null;
                }
                break;
        }
    }

    /**
     * Only the four directions repeat while a key is held. Select, back and entry-field input
     * react only to the first press.
     */
    public final void keyRepeated(int keyCode) {
        if (Character.isDigit((char) keyCode)) return;
        switch (getGameAction(keyCode)) {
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
                break;
        }
    }

    /**
     * Wraps the selected message at width 120. For a text of at least one line, pageCount is the
     * ceiling of lines / 9. For example, 10 lines give 9 / 9 + 1 = 2.
     */
    private void loadPage() {
        textLines = smallFont.wrap(pageTexts[getSelectedIndex()], 120);
        itemCount = (short)textLines.length;
        pageCount = (byte)((textLines.length - 1) / 9 + 1);
    }

    private void exitApp() {
        midlet.notifyDestroyed();
    }

    public final void sendSms(String payload, String phone) {
        // Sends a text message over WMA.
        String destination = "sms://" + phone;
        MessageConnection conn = null;
        try {
            conn = (MessageConnection) Connector.open(destination);
            TextMessage msg = (TextMessage) conn.newMessage(MessageConnection.TEXT_MESSAGE);
            msg.setAddress(destination);
            msg.setPayloadText(payload);
            conn.send(msg);
        } catch (Throwable t) {
            // Any failure shows the error screen.
            screen = 13;
        } finally {
            if (conn != null) {
                // Close runs only if the open succeeded. A failure while closing is ignored.
                try { conn.close(); } catch (Exception ignore) {}
            }
        }
    }

    /**
     * Plays a seven-step page-turn. Each step clips a band from y 41 and shifts the sheet left by
     * the sum of the earlier band widths, so the next frame of a horizontal strip shows. For
     * example, step 2 clips from x 71 at width 137 and draws the sheet at 71 - 251 = -180, showing
     * sheet columns 251 to 387.
     */
    private void drawSlideIn(Graphics g) {
        switch (slideStep) {
            case 0:
                slideX = 118;
                g.setClip(slideX, 41, 112, 320);
                g.drawImage(pageSprite, 118, 41, Graphics.TOP | Graphics.LEFT);
                break;
            case 1:
                slideX = 85;
                g.setClip(slideX, 41, 139, 320);
                slideX = slideX - 112;
                g.drawImage(pageSprite, slideX, 41, Graphics.TOP | Graphics.LEFT);
                break;
            case 2:
                slideX = 71;
                g.setClip(slideX, 41, 137, 320);
                slideX = slideX - 112 - 139;
                g.drawImage(pageSprite, slideX, 41, Graphics.TOP | Graphics.LEFT);
                break;
            case 3:
                slideX = 56;
                g.setClip(slideX, 41, 106, 320);
                slideX = slideX - 112 - 139 - 137;
                g.drawImage(pageSprite, slideX, 41, Graphics.TOP | Graphics.LEFT);
                break;
            case 4:
                slideX = 68;
                g.setClip(slideX, 41, 51, 320);
                slideX = slideX - 112 - 139 - 137 - 106;
                g.drawImage(pageSprite, slideX, 41, Graphics.TOP | Graphics.LEFT);
                break;
            case 5:
                slideX = 18;
                g.setClip(slideX, 41, 101, 320);
                slideX = slideX - 112 - 139 - 137 - 106 - 51;
                g.drawImage(pageSprite, slideX, 41, Graphics.TOP | Graphics.LEFT);
                break;
            case 6:
                slideX = 19;
                g.setClip(slideX, 41, 100, 320);
                slideX = slideX - 112 - 139 - 137 - 106 - 51 - 101;
                g.drawImage(pageSprite, slideX, 41, Graphics.TOP | Graphics.LEFT);
                break;
            default:
                // Past step 6 the slide ends and the screen's content is drawn on the next frame.
                transitionMode = 2;
        }
        subFrame++;
        // Steps change every fifth frame, so the slide lasts about 35 frames before step 7 ends
        // it.
        if (subFrame % 5 == 0 && slideStep <= 6) {
            slideStep++;
        }
    }

    /**
     * Plays the same seven frames as drawSlideIn in reverse, from step 6 down to 0. Step -1
     * reaches the default and ends the slide.
     */
    private void drawSlideOut(Graphics g) {
        switch (slideStepBack) {
            case 0:
                slideX = 118;
                g.setClip(slideX, 41, 112, 320);
                g.drawImage(pageSprite, 118, 41, Graphics.TOP | Graphics.LEFT);
                break;
            case 1:
                slideX = 85;
                g.setClip(slideX, 41, 139, 320);
                slideX = slideX - 112;
                g.drawImage(pageSprite, slideX, 41, Graphics.TOP | Graphics.LEFT);
                break;
            case 2:
                slideX = 71;
                g.setClip(slideX, 41, 137, 320);
                slideX = slideX - 112 - 139;
                g.drawImage(pageSprite, slideX, 41, Graphics.TOP | Graphics.LEFT);
                break;
            case 3:
                slideX = 56;
                g.setClip(slideX, 41, 106, 320);
                slideX = slideX - 112 - 139 - 137;
                g.drawImage(pageSprite, slideX, 41, Graphics.TOP | Graphics.LEFT);
                break;
            case 4:
                slideX = 68;
                g.setClip(slideX, 41, 51, 320);
                slideX = slideX - 112 - 139 - 137 - 106;
                g.drawImage(pageSprite, slideX, 41, Graphics.TOP | Graphics.LEFT);
                break;
            case 5:
                slideX = 18;
                g.setClip(slideX, 41, 101, 320);
                slideX = slideX - 112 - 139 - 137 - 106 - 51;
                g.drawImage(pageSprite, slideX, 41, Graphics.TOP | Graphics.LEFT);
                break;
            case 6:
                slideX = 19;
                g.setClip(slideX, 41, 100, 320);
                slideX = slideX - 112 - 139 - 137 - 106 - 51 - 101;
                g.drawImage(pageSprite, slideX, 41, Graphics.TOP | Graphics.LEFT);
                break;
            default:
                transitionMode = 2;
        }
        subFrame++;
        if (subFrame % 5 == 0 && slideStepBack >= 0) {
            slideStepBack--;
        }
    }

    /**
     * Only rewinds the slide counters. Callers set transitionMode themselves afterwards to choose
     * the direction, or 2 for none.
     */
    private void resetTransition() {
        subFrame = 0;
        slideStep = 0;
        slideStepBack = 6;
    }

    /**
     * Types the lines one after another in the speech bubble. lineTimer moves to the next line at
     * each multiple of 180 and resets typeIndex. Once lineIndex passes the last line, the final
     * line stays fully shown with the figure on frame 1.
     */
    private void drawDialogue(Graphics g, String[] lines) {
        byte numLines = (byte)lines.length;
        if (lineIndex < numLines) {
            if (typeIndex < lines[lineIndex].length()) {
                drawSpeechBubble(g, lines[lineIndex].substring(0, typeIndex), figureFrame);
            } else {
                drawSpeechBubble(g, lines[lineIndex], figureFrame);
            }
            if (typeIndex <= 80) {
                if (blinkTimer % 10 == 0) {
                    if (figureFrame == 0) figureFrame++;
                    else figureFrame--;
                }
                if (blinkTimer % 2 == 0) typeIndex++;
                blinkTimer++;
            }
            // lineTimer stops at 1001, so at most five line changes happen (at 180, 360, 540, 720
            // and 900).
            if (lineTimer <= 1000) {
                if (lineTimer % 180 == 0) {
                    lineIndex++;
                    typeIndex = 0;
                }
                lineTimer++;
            }
        } else {
            // lineIndex equals the number of lines here, so lineIndex - 1 is the last line.
            drawSpeechBubble(g, lines[lineIndex - 1], 1);
        }
    }

    private void drawSpeechBubble(Graphics g, String text, int figureFrame) {
        // The figure stands at the left with its bottom 15 pixels above the screen edge.
        // figureFrame picks which half of its image shows.
        drawImageHalf(g, -5, 320 - figureImage.getHeight() - 15, figureFrame, figureImage);
        // The bubble sits at (53, 248). The text is wrapped inside it, starting 14 pixels in, to
        // the bubble width minus 19, and raised 15 pixels above the bubble's middle.
        g.setClip(53, 248, speechBubble.getWidth(), speechBubble.getHeight());
        g.drawImage(speechBubble, 53, 248, Graphics.TOP | Graphics.LEFT);
        smallFont.drawWrapped(g, text, 67, 248 + (speechBubble.getHeight() >> 1) - 15, speechBubble.getWidth() - 19);
    }

    private static void drawImageHalf(Graphics g, int x, int y, int frame, Image img) {
        // Clips to half the image width. Frame 0 shows the left half, and 1 shifts the image
        // left by half so the right half shows. For example, a 60-wide image is drawn at x - 30.
        g.setClip(x, y, img.getWidth() / 2, img.getHeight());
        g.drawImage(img, x - img.getWidth() * frame / 2, y, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Fills the whole screen with a solid colour, then clips to a quarter of the strip's width at
     * (x, y) so only the chosen frame shows.
     */
    private void drawLogo(Graphics g, int x, int y, int frame) {
        g.setClip(0, 0, 240, 320);
        g.setColor(0x99CC00);
        g.fillRect(0, 0, 240, 320);
        // The logo strip holds four frames side by side.
        g.setClip(x, y, logoImage.getWidth() / 4, logoImage.getHeight());
        g.drawImage(logoImage, x - (logoImage.getWidth() * frame / 4), y, Graphics.TOP | Graphics.LEFT);
    }
}
