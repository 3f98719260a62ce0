/*
 * Runs the whole user interface of the MIDlet as a numeric state machine drawn on a 176x220
 * full-screen canvas. run() repaints about every 20 ms, and each paint() switches on state: when
 * needsSetup is set it loads images and resets counters once, then draws that screen. keyPressed
 * and keyRepeated turn keys into small action codes (0 select, 1 back, 2 left, 3 right, 4 up, 5
 * down), and handleAction uses them to change state, setting needsSetup so the next paint
 * reinitialises. Screens appear behind a page-turn animation chosen by mode, and flow from logo
 * (15) to intro (0), menu (1), message list (2), message view (6), text entry (12), number entry
 * (11) and sending (9), where a worker thread sends an SMS and paint then moves to state 14, or
 * state 13 on failure.
 */
import javax.microedition.io.Connector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public final class GameCanvas extends Canvas implements Runnable {
   /**
    * Top-left corner of the pen pointer image; menu and list screens recompute it for the
    * highlighted row on each paint.
    */
   public int penX;
   public int penY;
   /**
    * Starts at 15, so the first paint shows the logo screen; paint and handleAction are the only
    * code shown that changes it, apart from the SMS failure path.
    */
   public short state = 15;
   /**
    * One-shot flag: the next paint runs the current state's setup block and then clears it, so
    * setup work runs once per entry into a state.
    */
   public boolean needsSetup = true;
   /**
    * Highlighted main-menu row, kept in 0..2 by the wrap in handleAction.
    */
   public byte menuIndex = 0;
   /**
    * Highlighted row within the current page of seven; with categoryIndex it forms the message
    * number returned by getItemIndex.
    */
   public byte itemIndex = 0;
   /**
    * Row within a page of recipients; getGroupIndex combines it with groupPage to index
    * recipients.
    */
   public byte subIndex = 0;
   /**
    * Chooses the SMS destination in state 9: 1 takes recipients[getGroupIndex()], 0 takes the
    * typed number, and any other value sends nothing.
    */
   public byte recipientIndex = 0;
   /**
    * Current page of the message list (state 2) or of the description text (state 4); entering
    * state 6 copies it into categoryIndex.
    */
   public byte pageIndex = 0;
   /**
    * Number of entries the list loops may draw; each loop stops once it has drawn index itemCount
    * - 1.
    */
   public short itemCount = 0;
   public byte pageCount = 0;
   public byte groupPage = 0;
   public byte categoryIndex = 0;
   /**
    * Page of the wrapped message text shown in state 6, reset to 0 whenever another message is
    * chosen.
    */
   public byte listPage = 0;
   /**
    * Wrapped hint lines that drawTextLines reveals one at a time in the speech bubble.
    */
   public String[] lines;
   public String[] wrappedText = null;
   /**
    * Source texts for the list and view screens; state 9 splits the chosen entry at '@' and sends
    * only its first piece.
    */
   public String[] messages = TextResources.loveTips;
   public String[] options = null;
   public Image bgImage;
   public Image bgMenus;
   public Image spriteIcons;
   public Image penImage;
   public Image pagesSprite;
   public Image characterImage;
   public Image speechBubble;
   public Image logoImage;
   public Image inkwellImage;
   public static GlyphFont fontMedium;
   public static GlyphFont fontSmall;
   public static FixedWidthFont fontArial;
   public MidletGenerico midlet;
   /**
    * Counts 0..19 and wraps; the text cursor is drawn only while it is below 10, so it blinks 10
    * frames on and 10 off.
    */
   public int frameTick = 0;
   /**
    * Frame counter for drawTextLines; the setup blocks start it at 1 so the first line change
    * waits a full 180 frames.
    */
   public int scrollTimer = 0;
   public int animTick = 0;
   /**
    * Frames spent on the intro screen; the end of paint switches to the menu when it reaches 80.
    */
   public int introFrames = 0;
   public RecordSplitter parser;
   /**
    * Shared frame counter for drawSlideIn and drawSlideOut; the step advances every fifth tick.
    */
   public int slideTick = 0;
   public int slideInStep = 0;
   public int slideOutStep = 0;
   public int slideX = 0;
   /**
    * 1 plays the slide-in animation, 0 plays slide-out, 2 draws the screen's content; the
    * animations set it to 2 when they finish.
    */
   public short mode = 1;
   public TextInput textInput;
   public PhoneInput phoneInput;
   /**
    * Width of the cursor rectangle: the width of the character under the cursor, or 8 at the end
    * of the text.
    */
   public short charWidth;
   public Thread worker;
   public short tickCounter = 0;
   public String[] recipients = null;
   /**
    * Toggles between 0 and 1 and picks which half of the character image is drawn, making the
    * figure bob while text is typed out.
    */
   public int bobOffset = 0;
   /**
    * How many characters of the current hint are revealed; it grows by one every second frame.
    */
   public int typewriterPos = 0;
   public int typeTimer = 0;
   /**
    * Which quarter of the logo image is shown, 0 to 3, switched by logoTicks at 10, 20 and 30.
    */
   public int logoFrame = 0;
   public int logoTicks = 0;
   /**
    * Per-glyph width table passed unchanged to the FixedWidthFont built from /arial.png in the
    * menu setup.
    */
   public final byte[] glyphWidths = new byte[]{
   		5, 2, 
   		3, 4, 
   		5, 5, 
   		5, 2, 3, 3, 3, 5, 2, 2, 2, 3, 4, 3, 
   		4, 4, 5, 4, 4, 4, 4, 4, 2, 2, 4, 4, 
   		4, 6, 8, 7, 4, 5, 5, 5, 4, 5, 
   		5, 1, 4, 5, 4, 7, 5, 5, 4, 5, 
   		5, 4, 5, 5, 7, 9, 5, 5, 6, 2, 
   		3, 2, 3, 5, 2, 4, 4, 4, 4, 4, 
   		3, 4, 4, 1, 2, 4, 1, 7, 4, 4, 
   		4, 4, 3, 4, 2, 4, 5, 5, 4, 5, 
   		3, 3, 2, 3, 4, 4, 7, 7, 7, 7, 
   		7, 7, 9, 5, 5, 5, 5, 5, 3, 2, 
   		2, 3, 6, 5, 5, 5, 5, 5, 5, 5, 
   		5, 5, 5, 5, 5, 5, 5, 5, 4, 4, 
   		4, 4, 4, 4, 4, 7, 4, 4, 4, 4, 
   		4, 2, 2, 3, 3, 4, 4, 4, 4, 4, 
   		4, 4, 5, 4, 4, 4, 4, 4, 5, 4, 
   		5
   	};
   
   /**
    * Draws one frame of the current screen; because it also advances the animation counters and
    * performs some state changes, the speed of every animation in it is counted in paint calls.
    */
   public final void paint(final Graphics g) {
      switch (this.state) {
         case 0:
            // Loads the intro background once; a failed load is swallowed and leaves bgImage null.
            if (this.needsSetup) {
            	try {
                    this.bgImage = Image.createImage("/bg_inicio.png");
                } catch (Exception e) {
                }
               // The screen is treated as 176x220 throughout.
               g.setClip(0, 0, 176, 220);
               g.drawImage(this.bgImage, 0, 0, Graphics.TOP | Graphics.LEFT);
               this.needsSetup = false;
               TextResources.resetLanguage();
            }

            // For the first 80 intro frames only the bottom 18-pixel strip is repainted, clipped
            // to rows 202 to 219.
            if (this.introFrames < 80) {
               g.setClip(0, 202, 176, 18);
               g.drawImage(this.bgImage, 0, 0, Graphics.TOP | Graphics.LEFT);
            }
            break;
         case 1:
            if (this.needsSetup) {
               // Drops the logo and intro images and asks for garbage collection before loading
               // the menu artwork, keeping memory use down on small devices.
               this.bgImage = null;
               this.logoImage = null;
               System.gc();

               try {
                  this.bgMenus = Image.createImage("/bg_menus.png");
                  this.penImage = Image.createImage("/pluma.png");
                  this.pagesSprite = Image.createImage("/paginas-sprite.png");
                  this.characterImage = Image.createImage("/muneco.png");
                  this.speechBubble = Image.createImage("/bocadillo.png");
                  // The glyph list and the offsets that follow are paired by index, giving each
                  // character's start position inside the font image.
                  char[] glyphs = new char[]{
                     ' ', 'а', 'б', 'в', 'г', 'д', 'е', 'ё', 'ж', 'з', 'и', 'й', 'к', 'л', 'м', 'н', 'о', 'п', 'р', 'с', 'т', 'у', 'Ф', 'х', 'ц', 'ч', 'ш', 'щ', 'ъ', 'ы', 'ь', 'э', 'ю', 'я', 'А', 'Б', 'В', 'Г', 'Д', 'Е', 'Ё', 'Ж', 'З', 'И', 'Й', 'К', 'Л', 'М', 'Н', 'О', 'П', 'Р', 'С', 'Т', 'У', 'ф', 'Х', 'Ц', 'Ч', 'Ш', 'Щ', 'Ъ', 'Ы', 'Ь', 'Э', 'Ю', 'Я', '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', ':', ',', '.', '!', '¡', '¿', '?', '%', '$', '&', '#', '(', ')', '=', '\'', '"', '+', '-', '*', '/', '{', '}', '[', ']'
                  };
                  // start offset of each glyph inside the font image
                  int[] offsets = new int[]{
                     0, 6, 10, 14, 17, 20, 24, 28, 32, 37, 40, 44, 48, 51, 55, 60, 64, 68, 72, 76, 80, 83, 88, 93, 97, 102, 106, 111, 117, 121, 126, 130, 134, 140, 144, 151, 155, 159, 163, 170, 175, 180, 189, 193, 198, 203, 207, 212, 219, 224, 229, 234, 238, 243, 248, 253, 258, 263, 269, 273, 280, 288, 294, 300, 304, 308, 315, 320, 324, 326, 330, 334, 339, 343, 347, 351, 355, 359, 360, 361, 362, 363, 364, 368, 373, 379, 384, 391, 395, 398, 401, 405, 406, 409, 414, 416, 418, 422, 425, 428, 430, 432
                  };
                  fontSmall = new GlyphFont("/arial_9_marron.png", glyphs, offsets, 1, 10);
                  fontArial = new FixedWidthFont("/arial.png", this.glyphWidths);
                  
                  char[] glyphsMedium = new char[]{
                          ' ', 'а', 'б', 'в', 'г', 'д', 'е', 'ё', 'ж', 'з', 'и', 'й', 'к', 'л', 'м', 'н', 'о', 'п', 'р', 'с', 'т', 'у', 'Ф', 'х', 'ц', 'ч', 'ш', 'щ', 'ъ', 'ы', 'ь', 'э', 'ю', 'я', 'А', 'Б', 'В', 'Г', 'Д', 'Е', 'Ё', 'Ж', 'З', 'И', 'Й', 'К', 'Л', 'М', 'Н', 'О', 'П', 'Р', 'С', 'Т', 'У', 'ф', 'Х', 'Ц', 'Ч', 'Ш', 'Щ', 'Ъ', 'Ы', 'Ь', 'Э', 'Ю', 'Я', '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', ':', ',', '.', '!', '¡', '¿', '?', '%', '$', '&', '#', '(', ')', '=', '\'', '"', '+', '-', '*', '/', '{', '}', '[', ']'
                  };
                  int[] offsetsMedium = new int[]{0, 4, 13, 22, 31, 38, 47, 56, 65, 76, 84, 92, 100, 108, 118, 127, 135, 144, 153, 162, 171, 179, 188, 200, 209, 218, 227, 238, 250, 260, 270, 278, 286, 296, 305, 315, 324, 333, 341, 352, 360, 368, 380, 389, 398, 407, 416, 426, 436, 445, 455, 464, 472, 482, 492, 501, 512, 522, 532, 541, 552, 564, 576, 587, 596, 606, 618, 627, 636, 642, 650, 658, 666, 674, 682, 688, 698, 707};
                  fontMedium = new GlyphFont("/fuente-mediana.png", glyphsMedium, offsetsMedium, 1, 21);
                  this.spriteIcons = Image.createImage("/spriteiconos.png");
               } catch (Exception e) {
               }

               // Cleared even if a load above failed, so a missing image is not retried on later
               // frames.
               this.needsSetup = false;
               this.typewriterPos = 0;
               this.resetSlide();
               this.bobOffset = 0;
               this.lineIndex = 0;
               this.scrollTimer = 1;
               // The hint is wrapped to twice the bubble width less 70 pixels; drawTextLines then
               // shows the wrapped lines one at a time.
               this.lines = fontSmall.wrap(TextResources.hints[9][TextResources.language], this.speechBubble.getWidth() * 2 - 70);
               this.typeTimer = 0;
               // Places the pen 7 pixels left of the first label, which is centred on x 88: for a
               // label 60 wide and a pen 20 wide, 88 - 30 - 7 - 20 = 31.
               this.penX = 88 - fontMedium.textWidth(TextResources.menuLabels[0][TextResources.language]) / 2 - 7 - this.penImage.getWidth();
               this.penY = 20;
            }

            g.setClip(0, 0, 176, 220);
            drawCentered(g, this.bgMenus);
            // Each menu screen shows only the page-turn animation until mode reaches 2, then its
            // content.
            if (this.mode == 1) {
               this.drawSlideIn(g);
            } else if (this.mode == 0) {
               this.drawSlideOut(g);
            } else {
               // Labels sit at y 68, 88 and 108; the pen for row i goes to y 94 + 20i - 27, so row
               // 0 puts it at 67.
               for(int i = 0; i < 3; ++i) {
                  fontMedium.drawCentered(g, TextResources.menuLabels[i][TextResources.language], 68 + 20 * i);
                  if (i == this.menuIndex) {
                     this.penX = 88 - fontMedium.textWidth(TextResources.menuLabels[i][TextResources.language]) / 2 - 7 - this.penImage.getWidth();
                     this.penY = 94 + 20 * i - 27;
                  }
               }

               this.drawPen(g);
               this.drawOkButton(g);
               this.drawHelpButton(g);
               this.drawTextLines(g, this.lines);
            }
            break;
         case 2:
            if (this.needsSetup) {
               System.gc();
               this.needsSetup = false;
               this.typewriterPos = 0;
               this.resetSlide();
               this.pageIndex = 0;
               this.itemIndex = 0;
               this.itemCount = 25;
               // Rounds (length - 1) / 7 up: 26 messages give 25 / 7 = 3 plus 1 for the remainder
               // 4, so 4 pages; 22 give exactly 3.
               this.pageCount = (byte)((this.messages.length - 1) / 7 + ((this.messages.length - 1) % 7 == 0 ? 0 : 1));
               this.bobOffset = 0;
               this.typeTimer = 0;
            }

            g.setClip(0, 0, 176, 220);
            drawCentered(g, this.bgMenus);
            if (this.mode == 1) {
               this.drawSlideIn(g);
            } else if (this.mode == 0) {
               this.drawSlideOut(g);
            } else {
               fontMedium.drawCentered(g, TextResources.menuLabels[0][TextResources.language], 55);
               int index = -1;
               // Rows are drawn only while pageIndex differs from pageCount.
               if (this.pageIndex != this.pageCount) {
                  // Stops after 7 rows or once index reaches itemCount - 1; with itemCount 25,
                  // page 3 draws indexes 21 to 24 and stops.
                  for(int row = 0; index < this.itemCount - 1 && row < 7; ++row) {
                     index = this.pageIndex * 7 + row;
                     if (row == this.itemIndex) {
                        this.penX = 12;
                        // Pen y is 66 + 12 per row, so row 0 puts it at 66 and row 6 at 138.
                        this.penY = 69 + 12 * row + 24 - 27;
                     }

                     g.setClip(0, 0, 176, 220);
                     // Each entry shows only its first 24 characters followed by an ellipsis; the
                     // row gap is the font line height plus 2.
                     fontSmall.drawText(g, "-" + this.messages[index].substring(0, 24) + "...", 28, 69 + (fontSmall.lineHeight() + 2) * row);
                  }
               }

               this.drawPen(g);
               // Page arrows: the first page gets only drawArrowUp, the last only drawArrowDown,
               // middle pages both; a pageCount of 0 draws none.
               if (this.pageCount != 0) {
                  if (this.pageIndex == 0) {
                     this.drawArrowUp(g, 158, 155);
                  } else if (this.pageIndex == this.pageCount - 1) {
                     this.drawArrowDown(g, 158, 150);
                  } else {
                     this.drawArrowUp(g, 158, 155);
                     this.drawArrowDown(g, 158, 150);
                  }
               }

               this.drawMenuButton(g);
               this.drawHelpButton(g);
               g.setClip(0, 0, 176, 220);
               // Typewriter effect: until typewriterPos covers the whole hint, only its first
               // typewriterPos characters are shown.
               if (this.typewriterPos < TextResources.hints[1][TextResources.language].length()) {
                  this.drawSpeechBubble(g, TextResources.hints[1][TextResources.language].substring(0, this.typewriterPos), this.bobOffset);
               } else {
                  this.drawSpeechBubble(g, TextResources.hints[1][TextResources.language], this.bobOffset);
               }

               // While at most 80 characters are revealed, the figure flips its frame every 10
               // frames and one more character appears every 2 frames; after about 162 frames both
               // stop and the figure holds its last pose.
               if (this.typewriterPos <= 80) {
                  if (this.typeTimer % 10 == 0) {
                     if (this.bobOffset == 0) {
                        ++this.bobOffset;
                     } else {
                        --this.bobOffset;
                     }
                  }

                  if (this.typeTimer % 2 == 0) {
                     ++this.typewriterPos;
                  }

                  ++this.typeTimer;
               }
            }
            break;
         case 3:
            if (this.needsSetup) {
               this.needsSetup = false;
               // Wraps the first info line to 120 pixels; only the setup block uses the result.
               this.options = fontSmall.wrap(TextResources.appInfo[TextResources.language][0], 120);
               this.typewriterPos = 0;
               this.typeTimer = 0;
               this.resetSlide();
               this.bobOffset = 0;
            }

            g.setClip(0, 0, 176, 220);
            drawCentered(g, this.bgMenus);
            if (this.mode == 1) {
               this.drawSlideIn(g);
            } else if (this.mode == 0) {
               this.drawSlideOut(g);
            } else {
               // Seven info rows are drawn at y 70 to 142 in steps of 12; rows 3 and 6 use the
               // fixed-width font.
               fontMedium.drawCentered(g, TextResources.menuLabels[3][TextResources.language], 55);
               fontSmall.drawCentered(g, TextResources.appInfo[TextResources.language][0], 70);
               fontSmall.drawCentered(g, TextResources.appInfo[TextResources.language][1], 82);
               fontSmall.drawCentered(g, TextResources.appInfo[TextResources.language][2], 94);
               fontArial.drawCentered(g, TextResources.appInfo[TextResources.language][3], 106);
               fontSmall.drawCentered(g, TextResources.appInfo[TextResources.language][4], 118);
               fontSmall.drawCentered(g, TextResources.appInfo[TextResources.language][5], 130);
               fontArial.drawCentered(g, TextResources.appInfo[TextResources.language][6], 142);
               if (this.typewriterPos < TextResources.hints[8][TextResources.language].length()) {
                  this.drawSpeechBubble(g, TextResources.hints[8][TextResources.language].substring(0, this.typewriterPos), this.bobOffset);
               } else {
                  this.drawSpeechBubble(g, TextResources.hints[8][TextResources.language], this.bobOffset);
               }

               if (this.typewriterPos <= 80) {
                  if (this.typeTimer % 10 == 0) {
                     if (this.bobOffset == 0) {
                        ++this.bobOffset;
                     } else {
                        --this.bobOffset;
                     }
                  }

                  if (this.typeTimer % 2 == 0) {
                     ++this.typewriterPos;
                  }

                  ++this.typeTimer;
               }
            }

            // Drawn outside the mode test, so the menu button stays visible during the page-turn
            // animation.
            this.drawMenuButton(g);
            break;
         case 4:
            if (this.needsSetup) {
               System.gc();
               this.needsSetup = false;
               // The description is wrapped to 120 pixels and paged seven lines at a time.
               this.wrappedText = fontSmall.wrap(TextResources.appDescription[TextResources.language], 120);
               this.itemCount = (short)this.wrappedText.length;
               // Holds the index of the last page rather than a count: 15 lines give 14 / 7 = 2,
               // so pages 0, 1 and 2, and handleAction lets pageIndex reach this value.
               this.pageCount = (byte)((this.wrappedText.length - 1) / 7);
               this.pageIndex = 0;
               this.resetSlide();
               this.lines = fontSmall.wrap(TextResources.hints[8][TextResources.language], this.speechBubble.getWidth() * 2 - 70);
               this.lineIndex = 0;
               this.typewriterPos = 0;
               this.bobOffset = 0;
               this.scrollTimer = 1;
               this.typeTimer = 0;
            }

            g.setClip(0, 0, 176, 220);
            drawCentered(g, this.bgMenus);
            if (this.mode == 1) {
               this.drawSlideIn(g);
            } else if (this.mode == 0) {
               this.drawSlideOut(g);
            } else {
               fontMedium.drawCentered(g, TextResources.menuLabels[1][TextResources.language], 55);
               int lineY = 0;
               int index = -1;

               // Same seven-row loop as the list, with a 1-pixel line gap and no pen.
               for(int row = 0; index < this.itemCount - 1 && row < 7; ++row) {
                  index = this.pageIndex * 7 + row;
                  lineY = 69 + (fontSmall.lineHeight() + 1) * row;
                  fontSmall.drawText(g, this.wrappedText[index], 32, lineY);
               }

               if (this.pageCount != 0) {
                  if (this.pageIndex == 0) {
                     this.drawArrowUp(g, 158, 155);
                  } else if (this.pageIndex == this.pageCount) {
                     this.drawArrowDown(g, 158, 150);
                  } else {
                     this.drawArrowUp(g, 158, 155);
                     this.drawArrowDown(g, 158, 150);
                  }
               }

               g.setClip(0, 0, 176, 220);
               this.drawTextLines(g, this.lines);
            }

            this.drawMenuButton(g);
            break;
         case 6:
            if (this.needsSetup) {
               System.gc();
               this.needsSetup = false;
               // Fixes the page that was open in the list as the message's category, so
               // getItemIndex turns the highlighted row into a message number.
               this.categoryIndex = this.pageIndex;
               // Wraps the chosen message and sets itemCount and pageCount for the paging below.
               this.wrapCurrentMessage();
               this.listPage = 0;
               this.resetSlide();
               g.setClip(0, 0, 176, 220);
               drawCentered(g, this.bgMenus);
               this.lines = fontSmall.wrap(TextResources.hints[2][TextResources.language], this.speechBubble.getWidth() * 2 - 70);
               this.lineIndex = 0;
               this.typewriterPos = 0;
               this.bobOffset = 0;
               this.scrollTimer = 1;
               this.typeTimer = 0;
            }

            g.setClip(0, 0, 176, 220);
            drawCentered(g, this.bgMenus);
            if (this.mode == 1) {
               this.drawSlideIn(g);
            } else if (this.mode == 0) {
               this.drawSlideOut(g);
            } else {
               // The title shows the message number counted from 1: categoryIndex 1 and itemIndex
               // 2 give 7 + 2 = 9, shown as 10.
               fontMedium.drawCentered(g, TextResources.menuLabels[11][TextResources.language] + " " + (this.getItemIndex() + 1), 55);
               int lineY = 0;
               int index = -1;

               if (this.listPage != this.pageCount) {
                  for(int row = 0; index < this.itemCount - 1 && row < 7; ++row) {
                     index = this.listPage * 7 + row;
                     lineY = 72 + (fontSmall.lineHeight() + 1) * row;
                     fontSmall.drawCentered(g, this.wrappedText[index], lineY);
                  }
               }

               // The left arrow is hidden on message 0 and the right arrow from message 24 on,
               // matching the limits handleAction enforces for left and right.
               if (this.getItemIndex() != 0) {
                  this.drawArrowLeft(g, 18, 105);
               }

               if (this.getItemIndex() < 24) {
                  this.drawArrowRight(g, 158, 105);
               }

               if (this.pageCount != 0) {
                  // With a single page, listPage 0 equals pageCount - 1, so none of the three
                  // branches matches and no up or down arrow is drawn.
                  if (this.listPage == 0 && this.listPage != this.pageCount - 1) {
                     this.drawArrowUp(g, 158, 155);
                  } else if (this.listPage == this.pageCount - 1 && this.listPage != 0) {
                     this.drawArrowDown(g, 158, 150);
                  } else if (this.listPage > 0 && this.listPage < this.pageCount - 1) {
                     this.drawArrowUp(g, 158, 155);
                     this.drawArrowDown(g, 158, 150);
                  }
               }

               g.setClip(0, 0, 176, 220);
               this.drawTextLines(g, this.lines);
            }

            // Back and menu buttons are drawn in every mode, including during the animation.
            this.drawBackButton(g);
            this.drawMenuButton(g);
            break;
         case 9:
            if (this.needsSetup) {
               this.needsSetup = false;
               // The SMS is sent on its own thread so paint can keep animating the sending screen
               // while the network call blocks.
               this.worker = new Thread() {
                  public final void run() {
                     try {
                        // The payload is the first piece the splitter yields for the chosen
                        // message, a newline, then the text typed in state 12.
                        GameCanvas.this.parser = new RecordSplitter(GameCanvas.this.messages[GameCanvas.this.getItemIndex()], "@");
                        String mensajePreparado = GameCanvas.this.parser.next();

                        if (GameCanvas.this.recipientIndex == 1) {
                           GameCanvas.this.sendSms(mensajePreparado + "\n" + GameCanvas.this.textInput.text, GameCanvas.this.recipients[GameCanvas.this.getGroupIndex()]);
                        } else if (GameCanvas.this.recipientIndex == 0) {
                           GameCanvas.this.sendSms(mensajePreparado + "\n" + GameCanvas.this.textInput.text, GameCanvas.this.phoneInput.text);
                        }
                     } catch (Exception e) {
                        // Any exception before or during sending sends the UI to the failure
                        // screen; sendSms also sets this state on its own errors.
                        GameCanvas.this.state = 13;
                     }

                  }
               };
               this.worker.start();
            }

            g.setClip(0, 0, 176, 220);
            drawCentered(g, this.bgMenus);
            // Status message shown for as long as the worker runs.
            fontMedium.drawCentered(g, TextResources.statusMessages[5][TextResources.language], 110);
            // Counts 0..89 and wraps while the sending screen is up.
            ++this.tickCounter;
            if (this.tickCounter == 90) {
               this.tickCounter = 0;
            }

            // Runs on the paint thread once the worker finishes, moving to state 14 unless a
            // failure has already set state 13.
            if (!this.worker.isAlive() && this.state == 9) {
               this.state = 14;
               this.needsSetup = true;
               this.worker = null;
            }
            break;
         case 11:
            if (this.needsSetup) {
               System.gc();
               this.needsSetup = false;
               this.typewriterPos = 0;
               this.typeTimer = 0;
               this.resetSlide();
               this.phoneInput = new PhoneInput("", (short)14);
               this.bobOffset = 0;
            }

            g.setClip(0, 0, 176, 220);
            drawCentered(g, this.bgMenus);
            if (this.mode == 1) {
               this.drawSlideIn(g);
            } else if (this.mode == 0) {
               this.drawSlideOut(g);
            } else {
               fontMedium.drawCentered(g, TextResources.menuLabels[7][TextResources.language], 55);
               g.setColor(255, 255, 255);
               g.fillRect(51, 92, 74, 14);
               g.setColor(0);
               g.drawRect(51, 92, 74, 14);
               // The cursor takes the width of the character under it; when the cursor is past the
               // last character, or the text is empty, it falls back to 8 pixels.
               if (this.phoneInput.cursor <= this.phoneInput.text.length() - 1 && this.phoneInput.text.length() != 0) {
                  this.charWidth = (short)fontSmall.charWidth(this.phoneInput.text.charAt(this.phoneInput.cursor));
               } else {
                  this.charWidth = 8;
               }

               if (this.frameTick < 10) {
                  // The cursor box starts after the text that precedes it: with "123" and the
                  // cursor at 3, x is 54 plus the width of "123".
                  g.drawRect(54 + fontSmall.textWidth(this.phoneInput.text.substring(0, this.phoneInput.cursor)), 94, this.charWidth, 10);
               }

               fontSmall.drawText(g, this.phoneInput.text, 54, 94);
               // inkwellImage is loaded in state 12's setup; handleAction enters this state only
               // from state 12, so the image is already there.
               g.setClip(120, 100, this.inkwellImage.getWidth(), this.inkwellImage.getHeight());
               g.drawImage(this.inkwellImage, 120, 100, Graphics.TOP | Graphics.LEFT);
               if (this.typewriterPos < TextResources.hints[6][TextResources.language].length()) {
                  this.drawSpeechBubble(g, TextResources.hints[6][TextResources.language].substring(0, this.typewriterPos), this.bobOffset);
               } else {
                  this.drawSpeechBubble(g, TextResources.hints[6][TextResources.language], this.bobOffset);
               }

               if (this.typewriterPos <= 80) {
                  if (this.typeTimer % 10 == 0) {
                     if (this.bobOffset == 0) {
                        ++this.bobOffset;
                     } else {
                        --this.bobOffset;
                     }
                  }

                  if (this.typeTimer % 2 == 0) {
                     ++this.typewriterPos;
                  }

                  ++this.typeTimer;
               }
            }

            this.drawMenuButton(g);
            this.drawHelpButton(g);
            break;
         case 12:
            // Entering this state creates a fresh TextInput, so coming back from the number screen
            // with back also clears the typed text.
            if (this.needsSetup) {
               System.gc();
               try {
                  this.inkwellImage = Image.createImage("/tintero.png");
               } catch (Exception e) {
               }

               this.needsSetup = false;
               this.typewriterPos = 0;
               this.typeTimer = 0;
               this.resetSlide();
               this.textInput = new TextInput("", (short)10);
               this.bobOffset = 0;
            }

            g.setClip(0, 0, 176, 220);
            drawCentered(g, this.bgMenus);
            if (this.mode == 1) {
               this.drawSlideIn(g);
            } else if (this.mode == 0) {
               this.drawSlideOut(g);
            } else {
               fontMedium.drawCentered(g, TextResources.menuLabels[8][TextResources.language], 55);
               g.setColor(255, 255, 255);
               g.fillRect(51, 92, 74, 14);
               g.setColor(0);
               g.drawRect(51, 92, 74, 14);
               if (this.textInput.cursor <= this.textInput.text.length() - 1 && this.textInput.text.length() != 0) {
                  this.charWidth = (short)fontSmall.charWidth(this.textInput.text.charAt(this.textInput.cursor));
               } else {
                  this.charWidth = 8;
               }

               if (this.frameTick < 10) {
                  g.drawRect(54 + fontSmall.textWidth(this.textInput.text.substring(0, this.textInput.cursor)), 94, this.charWidth, 10);
               }

               fontSmall.drawText(g, this.textInput.text, 54, 94);
               g.setClip(120, 100, this.inkwellImage.getWidth(), this.inkwellImage.getHeight());
               g.drawImage(this.inkwellImage, 120, 100, Graphics.TOP | Graphics.LEFT);
               if (this.typewriterPos < TextResources.hints[3][TextResources.language].length()) {
                  this.drawSpeechBubble(g, TextResources.hints[3][TextResources.language].substring(0, this.typewriterPos), this.bobOffset);
               } else {
                  this.drawSpeechBubble(g, TextResources.hints[3][TextResources.language], this.bobOffset);
               }

               if (this.typewriterPos <= 80) {
                  if (this.typeTimer % 10 == 0) {
                     if (this.bobOffset == 0) {
                        ++this.bobOffset;
                     } else {
                        --this.bobOffset;
                     }
                  }

                  if (this.typeTimer % 2 == 0) {
                     ++this.typewriterPos;
                  }

                  ++this.typeTimer;
               }
            }

            this.drawMenuButton(g);
            this.drawHelpButton(g);
            break;
         case 13:
            if (this.needsSetup) {
               this.needsSetup = false;
               this.resetSlide();
               this.bobOffset = 0;
            }

            g.setClip(0, 0, 176, 220);
            drawCentered(g, this.bgMenus);
            if (this.mode == 1) {
               this.drawSlideIn(g);
            } else if (this.mode == 0) {
               this.drawSlideOut(g);
            } else {
               // Failure message, reached when sending throws.
               fontMedium.drawCentered(g, TextResources.statusMessages[6][TextResources.language], 100);
            }

            this.drawMenuButton(g);
            break;
         case 14:
            if (this.needsSetup) {
               this.needsSetup = false;
               this.resetSlide();
               this.bobOffset = 0;
               // The success screen reuses drawTextLines for its hint, drawn before the animation,
               // so the bubble stays visible while the page turns.
               this.lines = fontSmall.wrap(TextResources.hints[10][TextResources.language], this.speechBubble.getWidth() * 2 - 70);
               this.lineIndex = 0;
               this.typewriterPos = 0;
               this.bobOffset = 0;
               this.scrollTimer = 1;
               this.typeTimer = 0;
            }

            g.setClip(0, 0, 176, 220);
            drawCentered(g, this.bgMenus);
            this.drawTextLines(g, this.lines);
            if (this.mode == 1) {
               this.drawSlideIn(g);
            } else if (this.mode == 0) {
               this.drawSlideOut(g);
            } else {
               fontMedium.drawCentered(g, TextResources.statusMessages[7][TextResources.language], 102);
            }

            this.drawMenuButton(g);
            break;
         case 15:
            if (this.needsSetup) {
               System.gc();

               try {
                  this.logoImage = Image.createImage("/logoZed.png");
               } catch (Exception e) {
               }

               this.logoFrame = 0;
               this.needsSetup = false;
               this.logoTicks = 0;
            }

            // The logo image holds four frames side by side; subtracting a quarter of the width
            // over 2, which is width / 8, centres one frame on x 88.
            this.drawLogo(g, 88 - this.logoImage.getWidth() / 8, 110 - this.logoImage.getHeight() / 2, this.logoFrame);
            if (this.logoTicks == 10) {
               this.logoFrame = 1;
            } else if (this.logoTicks == 20) {
               this.logoFrame = 2;
            } else if (this.logoTicks == 30) {
               this.logoFrame = 3;
            }

            // After 79 frames the logo is dropped and the intro screen starts with setup pending.
            if (this.logoTicks == 79) {
               this.needsSetup = true;
               this.logoImage = null;
               this.state = 0;
            }
            break;
         case 16:
            if (this.needsSetup) {
               this.needsSetup = false;
               this.resetSlide();
               this.bobOffset = 0;
            }

            g.setClip(0, 0, 176, 220);
            drawCentered(g, this.bgMenus);
            if (this.mode == 1) {
               this.drawSlideIn(g);
            } else if (this.mode == 0) {
               this.drawSlideOut(g);
            } else {
               fontMedium.drawCentered(g, TextResources.statusMessages[8][TextResources.language], 100);
            }

            this.drawMenuButton(g);
      }

      // Frame counters advance after the switch, so a state that changed in this paint only starts
      // counting on the next one.
      if (this.state == 15) {
         ++this.logoTicks;
      }

      if (this.state == 0) {
         ++this.introFrames;
      }

      ++this.frameTick;
      ++this.animTick;
      // After 80 intro frames the background is released and the menu takes over with its setup
      // pending.
      if (this.state == 0 && this.introFrames >= 80) {
         this.introFrames = 0;
         this.bgImage = null;
         this.state = 1;
         this.needsSetup = true;
      }

      if (this.frameTick >= 20) {
         this.frameTick = 0;
      }

      if (this.animTick >= 3) {
         this.animTick = 0;
      }

   }

   /**
    * Switches to full-screen mode so the fixed 176x220 layout can use the whole display, and asks
    * for a first paint.
    */
   public GameCanvas(MidletGenerico midlet) {
      this.midlet = midlet;
      this.setFullScreenMode(true);
      this.repaint();
   }

   private void drawPen(final Graphics g) {
      // The clip is reset first because earlier sprite draws leave it narrowed to small regions.
      g.setClip(0, 0, 176, 220);
      g.drawImage(this.penImage, this.penX, this.penY, Graphics.TOP | Graphics.LEFT);
   }

   private static void drawCentered(final Graphics g, final Image img) {
      // Centres the image on (88, 110), the middle of the 176x220 layout.
      g.drawImage(img, 88 - img.getWidth() / 2, 110 - img.getHeight() / 2, Graphics.TOP | Graphics.LEFT);
   }

   /**
    * The icon sprite sheet is drawn shifted left so that only one cell shows through a small clip;
    * the left arrow is the cell at sheet x 0.
    */
   private void drawArrowLeft(final Graphics g, final int x, final int y) {
      g.setClip(x, y, 4, 7);
      g.drawImage(this.spriteIcons, x, y, Graphics.TOP | Graphics.LEFT);
   }

   private void drawArrowRight(final Graphics g, final int x, final int y) {
      g.setClip(x, y, 4, 7);
      // Shifting by 5 exposes the sheet cell that starts at x 5.
      g.drawImage(this.spriteIcons, x - 5, y, Graphics.TOP | Graphics.LEFT);
   }

   private void drawArrowUp(final Graphics g, final int x, final int y) {
      g.setClip(x, y, 7, 4);
      // The up-arrow call shows the 7x4 cell at sheet x 52.
      g.drawImage(this.spriteIcons, x - 52, y, Graphics.TOP | Graphics.LEFT);
   }

   private void drawArrowDown(final Graphics g, final int x, final int y) {
      g.setClip(x, y, 7, 4);
      // The down-arrow call shows the 7x4 cell at sheet x 59.
      g.drawImage(this.spriteIcons, x - 59, y, Graphics.TOP | Graphics.LEFT);
   }

   private void drawMenuButton(final Graphics g) {
      g.setClip(157, 207, 14, 10);
      // Clip x 157 minus draw x 149 exposes the sheet cell at x 8; unlike the other button
      // helpers, this one restores the full-screen clip afterwards.
      g.drawImage(this.spriteIcons, 149, 207, Graphics.TOP | Graphics.LEFT);
      g.setClip(0, 0, 176, 220);
   }

   private void drawOkButton(final Graphics g) {
      g.setClip(157, 207, 14, 11);
      // 157 - 119 exposes the cell at sheet x 38, in the same bottom-right slot as the menu
      // button.
      g.drawImage(this.spriteIcons, 119, 207, Graphics.TOP | Graphics.LEFT);
   }

   private void drawBackButton(final Graphics g) {
      g.setClip(5, 207, 15, 11);
      // 5 - (-18) exposes the cell at sheet x 23, bottom-left.
      g.drawImage(this.spriteIcons, -18, 207, Graphics.TOP | Graphics.LEFT);
   }

   private void drawHelpButton(final Graphics g) {
      g.setClip(5, 207, 18, 10);
      // 5 - (-61) exposes the cell at sheet x 66, in the same bottom-left slot as the back button.
      g.drawImage(this.spriteIcons, -61, 207, Graphics.TOP | Graphics.LEFT);
   }

   /**
    * Repaint loop: it requests a frame about every 20 ms until the MIDlet's finished flag is set;
    * exceptions are ignored so one failure does not stop it.
    */
   public final void run() {
      while(!this.midlet.finished) {
         try {
            this.repaint();
            Thread.sleep(20L);
         } catch (Exception e) {
         }
      }

   }

   public final void keyPressed(int key) {
      // Key codes 6 and 7 are compared by absolute value and mapped to select and back.
      switch(Math.abs(key)) {
         case 6:
            this.handleAction((byte)0);
            return;
         case 7:
            this.handleAction((byte)1);
            return;
         default:
            // Other keys go first to the active input field, in state 11 or 12.
            if (this.state == 11) {
               this.phoneInput.handleKey(key);
            } else if (this.state == 12) {
               this.textInput.handleKey(key);
            }

            // Digit characters are not also treated as navigation, so typing numbers does not move
            // the selection where a device maps digit keys to game actions.
            if (!Character.isDigit((char)key)) {
               switch(this.getGameAction(key)) {
                  case Canvas.UP:
                     this.handleAction((byte)4);
                     break;
                  case Canvas.LEFT:
                     this.handleAction((byte)2);
                     return;
                  case Canvas.RIGHT:
                     this.handleAction((byte)3);
                     return;
                  case Canvas.DOWN:
                     this.handleAction((byte)5);
                     return;
                  case Canvas.FIRE:
                     this.handleAction((byte)0);
               }
            }

            return;
      }
   }

   /**
    * Message number from the fixed category page and the row: categoryIndex 0 with itemIndex 7
    * gives 7, so itemIndex may run past 6 in the view screen.
    */
   private short getItemIndex() {
      return (short) (this.categoryIndex * 7 + this.itemIndex);
   }

   /**
    * Recipient number, computed as groupPage * 7 + subIndex.
    */
   private short getGroupIndex() {
      return (short) (this.groupPage * 7 + this.subIndex);
   }

   /**
    * True only on row 0 of page 0, where up must not move further.
    */
   private boolean isFirstItem() {
      return this.itemIndex == 0 && this.pageIndex == 0;
   }

   private boolean isAtEnd() {
      // True from row 3 of the last page on; with 25 items the last page holds rows 0 to 3.
      return this.pageIndex == this.pageCount - 1 && this.itemIndex >= 3;
   }

   /**
    * Turns an action code into a state change or a movement for the current state; each state
    * change also sets needsSetup and a mode, 1 to slide in forward and 0 to slide out back.
    */
   private void handleAction(final byte action) {
      switch(this.state) {
         case 1:
            if (action == 0) {
               switch(this.menuIndex) {
                  case 0:
                     this.mode = 1;
                     this.needsSetup = true;
                     this.state = 2;
                     break;
                  case 1:
                     this.mode = 1;
                     this.needsSetup = true;
                     this.state = 4;
                     break;
                  case 2:
                     this.mode = 1;
                     this.needsSetup = true;
                     this.state = 3;
                     break;
                  default:
                     break;
                  // menuIndex stays in 0..2, so the exit entry is reached only through the back
                  // action.
                  case 4:
                     this.exitApp();
                  }
            } else if (action == 1) {
               this.exitApp();
            } else if (action == 4) {
               --this.menuIndex;
            } else if (action == 5) {
               ++this.menuIndex;
            }

            // Wraps the row: 3 % 3 gives 0, and -1 % 3 gives -1, which the next test turns into 2.
            this.menuIndex = (byte) (this.menuIndex % 3);
            if (this.menuIndex < 0) {
               this.menuIndex = 2;
            }
            break;
         case 2:
            if (action == 0) {
               this.state = 6;
               this.mode = 1;
               this.needsSetup = true;
               this.wrappedText = null;
            } else if (action == 1) {
               this.mode = 0;
               this.state = 1;
               this.needsSetup = true;
               this.wrappedText = null;
            } else if (this.pageCount > 0) {
               switch(action) {
                  case 4:
                     if (!this.isFirstItem()) {
                        --this.itemIndex;
                     }

                     // Moving up from row 0 goes to row 6 of the previous page; mode 2 with a
                     // reset slide redraws the new page without animation.
                     if (this.pageIndex != 0 && this.itemIndex < 0) {
                        this.resetSlide();
                        --this.pageIndex;
                        this.itemIndex = 6;
                        this.mode = 2;
                     }
                     break;
                  case 5:
                     if (!this.isAtEnd()) {
                        ++this.itemIndex;
                     }

                     // Moving down past row 6 goes to row 0 of the next page.
                     if (this.pageIndex != this.pageCount && this.itemIndex >= 7) {
                        this.resetSlide();
                        ++this.pageIndex;
                        this.itemIndex = 0;
                        this.mode = 2;
                     }
               }
            }

            // Keeps itemIndex in 0..24; a negative result becomes 24.
            this.itemIndex = (byte) (this.itemIndex % 25);
            if (this.itemIndex < 0) {
               this.itemIndex = 24;
            }
            break;
         case 3:
            if (action == 1) {
               this.mode = 0;
               this.needsSetup = true;
               this.state = 1;
            }
            break;
         case 4:
            if (action == 0) {
               this.mode = 0;
               this.state = 1;
               this.needsSetup = true;
               this.wrappedText = null;
            } else if (action == 1) {
               this.mode = 0;
               this.state = 1;
               this.needsSetup = true;
               this.wrappedText = null;
            } else if (this.pageCount > 0) {
               switch(action) {
                  case 4:
                     // Up and down step through pages 0 to pageCount, inclusive because pageCount
                     // here holds the last page index.
                     if (this.pageIndex != 0) {
                        --this.pageIndex;
                        this.resetSlide();
                        this.mode = 2;
                     }
                     break;
                  case 5:
                     if (this.pageIndex != this.pageCount) {
                        ++this.pageIndex;
                        this.resetSlide();
                        this.mode = 2;
                     }
               }
            }
            break;
         case 6:
            if (action == 0) {
               this.mode = 1;
               this.state = 12;
               this.needsSetup = true;
               this.wrappedText = null;
            } else if (action == 1) {
               this.mode = 0;
               this.state = 1;
               this.needsSetup = true;
               this.wrappedText = null;
            } else if (this.pageCount > 0) {
               switch(action) {
                  // Left and right change message instead of page: the text is rewrapped, the
                  // typewriter and list page restart, and the slide runs backwards for left and
                  // forwards for right.
                  case 2:
                     if (this.getItemIndex() != 0) {
                        --this.itemIndex;
                        this.wrapCurrentMessage();
                        this.mode = 0;
                        this.typewriterPos = 0;
                        this.resetSlide();
                        this.lineIndex = 0;
                        this.listPage = 0;
                     }
                     break;
                  case 3:
                     if (this.getItemIndex() < 24) {
                        ++this.itemIndex;
                        this.wrapCurrentMessage();
                        this.mode = 1;
                        this.typewriterPos = 0;
                        this.resetSlide();
                        this.lineIndex = 0;
                        this.listPage = 0;
                     }
                     break;
                  case 4:
                     if (this.listPage != 0) {
                        --this.listPage;
                        this.resetSlide();
                        this.mode = 2;
                     }
                     break;
                  case 5:
                     // Down stops at pageCount - 1, because wrapCurrentMessage sets pageCount to a
                     // real count.
                     if (this.listPage < this.pageCount - 1) {
                        ++this.listPage;
                        this.resetSlide();
                        this.mode = 2;
                     }
               }
            }
            break;
         case 11:
            // Select sends the message to the typed number; back returns to text entry.
            if (action == 0) {
               this.mode = 1;
               this.needsSetup = true;
               this.state = 9;
               this.wrappedText = null;
            } else if (action == 1) {
               this.mode = 0;
               this.needsSetup = true;
               this.state = 12;
               this.wrappedText = null;
            } else if (action == 2) {
               // Left forwards key code -8 to the number input.
               this.phoneInput.handleKey(-8);
            }
            break;
         case 12:
            if (action == 0) {
               this.mode = 1;
               this.needsSetup = true;
               this.state = 11;
               this.wrappedText = null;
            } else if (action == 1) {
               // Back returns to the message view, whose setup recomputes categoryIndex from the
               // unchanged pageIndex, so the same message stays selected.
               this.mode = 0;
               this.needsSetup = true;
               this.state = 6;
               this.wrappedText = null;
            } else if (action == 2) {
               this.textInput.handleKey(-8);
            }
            break;
         case 13:
            // On the failure, success and state 16 screens both select and back return to the
            // message view.
            if (action == 0) {
               this.mode = 0;
               this.needsSetup = true;
               this.state = 6;
               this.wrappedText = null;
            } else if (action == 1) {
               this.mode = 0;
               this.needsSetup = true;
               this.state = 6;
               this.wrappedText = null;
            }
            break;
         case 14:
            if (action == 0) {
               this.mode = 0;
               this.needsSetup = true;
               this.state = 6;
               this.wrappedText = null;
            } else if (action == 1) {
               this.mode = 0;
               this.needsSetup = true;
               this.state = 6;
               this.wrappedText = null;
            }
            break;
         case 16:
            if (action == 0) {
               this.mode = 0;
               this.needsSetup = true;
               this.state = 6;
               this.wrappedText = null;
            } else if (action == 1) {
               this.mode = 0;
               this.needsSetup = true;
               this.state = 6;
               this.wrappedText = null;
            }
      }

   }

   /**
    * Held keys repeat only the four directions; select and back do not repeat.
    */
   public final void keyRepeated(final int key) {
      if (!Character.isDigit((char)key)) {
         switch(this.getGameAction(key)) {
            case Canvas.UP:
               this.handleAction((byte)4);
               break;
            case Canvas.LEFT:
               this.handleAction((byte)2);
               break;
            default:
               break;
            case Canvas.RIGHT:
               this.handleAction((byte)3);
               break;
            case Canvas.DOWN:
               this.handleAction((byte)5);
            }
      }

   }

   private void wrapCurrentMessage() {
      // pageCount is the number of pages, rounded up: 8 lines give 7 / 7 + 1 = 2, and 7 lines give
      // 6 / 7 + 1 = 1.
      this.wrappedText = fontSmall.wrap(this.messages[this.getItemIndex()], 120);
      this.itemCount = (short)this.wrappedText.length;
      this.pageCount = (byte)((this.wrappedText.length - 1) / 7 + 1);
   }

   /**
    * Tells the platform the MIDlet has ended.
    */
   private void exitApp() {
      this.midlet.notifyDestroyed();
   }

   public final void sendSms(String mensaje, String telefono) {
      String address = "sms://" + telefono;
      MessageConnection connection = null;

      try {
         connection = (MessageConnection)Connector.open(address);
         TextMessage message = (TextMessage)connection.newMessage(MessageConnection.TEXT_MESSAGE);
         message.setAddress(address);
         message.setPayloadText(mensaje);
         connection.send(message);
      } catch (Throwable t) {
         // Any failure, including a refused permission or a bad address, switches the UI to the
         // failure screen; state 9's check in paint then leaves it there.
         this.state = 13;
      } finally {
         // The connection is closed even after a failed send; a failure while closing is ignored.
         if (connection != null) {
            try {
               connection.close();
            } catch (Exception ignored) {}
         }
      }
   }

   // Page-turning animation: each step shows the next frame of the pages sprite
   private void drawSlideIn(final Graphics g) {
      // The sprite holds seven frames side by side, 86, 103, 103, 77, 41, 78 and 81 pixels wide;
      // each step clips to where its frame belongs on screen and shifts the image left by the
      // widths before it, so step 2 draws at 45 - 189 = -144.
      switch(this.slideInStep) {
         case 0:
            this.slideX = 87;
            g.setClip(this.slideX, 13, 86, 220);
            g.drawImage(this.pagesSprite, this.slideX, 13, Graphics.TOP | Graphics.LEFT);
            break;
         case 1:
            this.slideX = 60;
            g.setClip(this.slideX, 13, 103, 220);
            this.slideX -= 86;
            g.drawImage(this.pagesSprite, this.slideX, 13, Graphics.TOP | Graphics.LEFT);
            break;
         case 2:
            this.slideX = 45;
            g.setClip(this.slideX, 13, 103, 220);
            this.slideX = this.slideX - 86 - 103;
            g.drawImage(this.pagesSprite, this.slideX, 13, Graphics.TOP | Graphics.LEFT);
            break;
         case 3:
            this.slideX = 41;
            g.setClip(this.slideX, 13, 77, 220);
            this.slideX = this.slideX - 86 - 103 - 103;
            g.drawImage(this.pagesSprite, this.slideX, 13, Graphics.TOP | Graphics.LEFT);
            break;
         case 4:
            this.slideX = 48;
            g.setClip(this.slideX, 13, 41, 220);
            this.slideX = this.slideX - 86 - 103 - 103 - 77;
            g.drawImage(this.pagesSprite, this.slideX, 13, Graphics.TOP | Graphics.LEFT);
            break;
         case 5:
            this.slideX = 15;
            g.setClip(this.slideX, 13, 78, 220);
            this.slideX = this.slideX - 86 - 103 - 103 - 77 - 41;
            g.drawImage(this.pagesSprite, this.slideX, 13, Graphics.TOP | Graphics.LEFT);
            break;
         case 6:
            this.slideX = 8;
            g.setClip(this.slideX, 13, 81, 220);
            this.slideX = this.slideX - 86 - 103 - 103 - 77 - 41 - 78;
            g.drawImage(this.pagesSprite, this.slideX, 13, Graphics.TOP | Graphics.LEFT);
            break;
         default:
            // Past step 6 the animation is over and content drawing takes over.
            this.mode = 2;
      }

      ++this.slideTick;
      // The step advances every 5 ticks and stops at 7, so the turn lasts about 35 frames before
      // mode becomes 2.
      if (this.slideTick % 5 == 0 && this.slideInStep <= 6) {
         ++this.slideInStep;
      }

   }

   /**
    * Plays the same frames as drawSlideIn in reverse, from step 6 down to 0.
    */
   private void drawSlideOut(final Graphics g) {
      switch(this.slideOutStep) {
         case 0:
            this.slideX = 87;
            g.setClip(this.slideX, 13, 86, 220);
            g.drawImage(this.pagesSprite, this.slideX, 13, Graphics.TOP | Graphics.LEFT);
            break;
         case 1:
            this.slideX = 60;
            g.setClip(this.slideX, 13, 103, 220);
            this.slideX -= 86;
            g.drawImage(this.pagesSprite, this.slideX, 13, Graphics.TOP | Graphics.LEFT);
            break;
         case 2:
            this.slideX = 45;
            g.setClip(this.slideX, 13, 103, 220);
            this.slideX = this.slideX - 86 - 103;
            g.drawImage(this.pagesSprite, this.slideX, 13, Graphics.TOP | Graphics.LEFT);
            break;
         case 3:
            this.slideX = 41;
            g.setClip(this.slideX, 13, 77, 220);
            this.slideX = this.slideX - 86 - 103 - 103;
            g.drawImage(this.pagesSprite, this.slideX, 13, Graphics.TOP | Graphics.LEFT);
            break;
         case 4:
            this.slideX = 48;
            g.setClip(this.slideX, 13, 41, 220);
            this.slideX = this.slideX - 86 - 103 - 103 - 77;
            g.drawImage(this.pagesSprite, this.slideX, 13, Graphics.TOP | Graphics.LEFT);
            break;
         case 5:
            this.slideX = 15;
            g.setClip(this.slideX, 13, 78, 220);
            this.slideX = this.slideX - 86 - 103 - 103 - 77 - 41;
            g.drawImage(this.pagesSprite, this.slideX, 13, Graphics.TOP | Graphics.LEFT);
            break;
         case 6:
            this.slideX = 8;
            g.setClip(this.slideX, 13, 81, 220);
            this.slideX = this.slideX - 86 - 103 - 103 - 77 - 41 - 78;
            g.drawImage(this.pagesSprite, this.slideX, 13, Graphics.TOP | Graphics.LEFT);
            break;
         default:
            this.mode = 2;
      }

      ++this.slideTick;
      // The step drops every 5 ticks; reaching -1 selects the default branch, which ends the
      // animation.
      if (this.slideTick % 5 == 0 && this.slideOutStep >= 0) {
         --this.slideOutStep;
      }

   }

   /**
    * Must run before each animation, so the in-animation starts at step 0 and the out-animation at
    * step 6.
    */
   private void resetSlide() {
      this.slideTick = 0;
      this.slideInStep = 0;
      this.slideOutStep = 6;
   }

   /**
    * The setup blocks that use drawTextLines reset it to 0.
    */
   public int lineIndex = 9;

   /**
    * Shows the wrapped lines one at a time, each typed out like a single hint, and keeps the last
    * line on screen when they run out.
    */
   private void drawTextLines(Graphics g, String[] textLines) {
      byte count = (byte)textLines.length;
      if (this.lineIndex < count) {
         if (this.typewriterPos < textLines[this.lineIndex].length()) {
            this.drawSpeechBubble(g, textLines[this.lineIndex].substring(0, this.typewriterPos), this.bobOffset);
         } else {
            this.drawSpeechBubble(g, textLines[this.lineIndex], this.bobOffset);
         }

         if (this.typewriterPos <= 80) {
            if (this.typeTimer % 10 == 0) {
               if (this.bobOffset == 0) {
                  ++this.bobOffset;
               } else {
                  --this.bobOffset;
               }
            }

            if (this.typeTimer % 2 == 0) {
               ++this.typewriterPos;
            }

            ++this.typeTimer;
         }

         // A new line starts each time scrollTimer hits a multiple of 180 (180, 360, up to 900);
         // counting stops past 1000, so at most five line changes happen.
         if (this.scrollTimer <= 1000) {
            if (this.scrollTimer % 180 == 0) {
               ++this.lineIndex;
               this.typewriterPos = 0;
            }

            ++this.scrollTimer;
         }
      } else {
         // After the last line it stays on screen with the figure fixed on frame 1.
         this.drawSpeechBubble(g, textLines[this.lineIndex - 1], 1);
      }

   }

   /**
    * The figure stands at x -7 with its bottom 15 pixels above the screen's bottom edge; the
    * bubble sits at (39, 175), and the text is wrapped to the bubble width less 19, starting 12
    * pixels above the bubble's middle.
    */
   private void drawSpeechBubble(final Graphics g, final String text, final int frame) {
      drawImageHalf(g, -7, 220 - this.characterImage.getHeight() - 15, frame, this.characterImage);
      g.setClip(39, 175, this.speechBubble.getWidth(), this.speechBubble.getHeight());
      g.drawImage(this.speechBubble, 39, 175, Graphics.TOP | Graphics.LEFT);
      fontSmall.drawWrapped(g, text, 53, 175 + (this.speechBubble.getHeight() >> 1) - 12, this.speechBubble.getWidth() - 19);
   }

   /**
    * The image holds two frames side by side; the clip shows one half, and frame 1 shifts it left
    * by half the width, so a 60-wide image is drawn at x - 30.
    */
   private static void drawImageHalf(Graphics g, int x, int y, int frame, Image image) {
      g.setClip(x, y, image.getWidth() / 2, image.getHeight());
      g.drawImage(image, x - image.getWidth() * frame / 2, y, Graphics.TOP | Graphics.LEFT);
   }

   /**
    * Fills the screen with one solid colour, then shows one quarter-width frame of the logo by the
    * same clip-and-shift method as drawImageHalf.
    */
   private void drawLogo(final Graphics g, final int x, final int y, final int frame) {
      g.setClip(0, 0, 176, 220);
      g.setColor(10079232);
      g.fillRect(0, 0, 176, 220);
      g.setClip(x, y, this.logoImage.getWidth() / 4, this.logoImage.getHeight());
      g.drawImage(this.logoImage, x - this.logoImage.getWidth() * frame / 4, y, Graphics.TOP | Graphics.LEFT);
   }
}
