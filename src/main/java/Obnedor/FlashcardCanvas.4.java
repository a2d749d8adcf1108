/*
 * Renders the program's screens into an off-screen image and turns touch and key input into
 * actions. The painting methods draw text pages and a shaded scroll bar onto the back buffer.
 * Painting a page also records in mode3 which kind of screen is showing. The pointer handlers use
 * mode3 to route each press, drag and release, and keep what was pressed in mode between events. A
 * release acts only if it lands in the same zone as its press, and then passes a simulated key
 * code to handleKeyPress. scrollThumbY is shared: paintScrollBar sets it and dragScroll moves it.
 */
package Obnedor;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Main display canvas.
 *
 * Draws menus and text pages into a back buffer and handles keyboard and touch
 * (pointer) input.
 */
public final class FlashcardCanvas extends Canvas implements Runnable, CommandListener {
	// ═══════════════════════════════════════════════════════════════
	//  CONSTANTS
	// ═══════════════════════════════════════════════════════════════

	// Key codes sent for taps on the on-screen soft-key bar
	public static final int KEY_NUM_RIGHT = -5;
	/**
	 * The pointer handlers pass -6 for the left bar half, for tapping a card body and for
	 * releasing a plain menu item. The bar's centre band passes -5 instead.
	 */
	public static final int KEY_NUM_LEFT = -6;
	/**
	 * Passed to handleKeyPress when a press and release both fall on the right half of the
	 * soft-key bar.
	 */
	public static final int KEY_NUM_DOWN = -7;

	// Screen modes (stored in 'mode3')
	private static final int MODE_GRADE_SELECT = 3;     // Three-row grade choice
	/**
	 * Set by paintRow when currentView is drawn in pageFont. Under this mode a tap on the page
	 * body does nothing; only the soft-key bar and the scroll strip react.
	 */
	private static final int MODE_PAINT_ROW_MENU = 4;    // Text page drawn in the plain font
	/**
	 * Set by paintRow for currentView in any other font. A tap on its body becomes
	 * MODE_PRESSED_CARD.
	 */
	private static final int MODE_PAINT_ROW_ROL1 = 5;    // First text page
	/**
	 * Set by paintRow for secondaryView. Drags under this mode scroll secondaryView instead of
	 * currentView.
	 */
	private static final int MODE_PAINT_ROW_ROL2 = 6;    // Second text page

	// Input interaction modes (stored in 'mode' field)
	private static final int MODE_IDLE = 0;
	/**
	 * Set at the start of every pointer press. Because it differs from MODE_IDLE, keyPressed
	 * ignores keys until pointerReleased resets mode. The switch over mode3 also uses this value,
	 * 1, as the case for menu screens.
	 */
	private static final int MODE_MENU_NAVIGATE = 1;
	/**
	 * The values 21 to 26 record what a pointer press hit. pointerReleased acts on them and then
	 * always falls back to MODE_IDLE.
	 */
	private static final int MODE_PRESSED_SOFT_LEFT = 21;
	/**
	 * Only possible when the menu's select mode is non-zero. The soft-key bar then has a middle
	 * band 17 pixels wide, from canvasWidth/2-8 to canvasWidth/2+8.
	 */
	private static final int MODE_PRESSED_SELECT = 22;
	/**
	 * Recorded for a press on the right half of the soft-key bar. On release it is sent as
	 * KEY_NUM_DOWN, but only if x is still right of centre.
	 */
	private static final int MODE_PRESSED_SOFT_RIGHT = 23;
	/**
	 * While this is the mode, a drag onto another row stops the long-press task. The release
	 * selects the item only if it lands on the same row as the press.
	 */
	private static final int MODE_PRESSED_MENU_ITEM = 24;
	/**
	 * While dragging, paintRow skips its own scroll bar. dragScroll then draws the thumb at the
	 * free-moving scrollThumbY instead of snapping it to a row.
	 */
	private static final int MODE_DRAGGING = 25;
	/**
	 * Recorded for a tap on a text page body. The release forwards KEY_NUM_LEFT if it is still
	 * inside the body.
	 */
	private static final int MODE_PRESSED_CARD = 26;

	// Soft-key labels
	private String selectLabel = "Select";
	/**
	 * Not read anywhere in this class.
	 */
	String gradeLabel = "Grade (1,2,3)";
	/**
	 * Shown on the soft key when progressState is 210 or 220 and the tapped item qualifies. It is
	 * paired with soft-key action 26.
	 */
	String actionsLabel = "Actions";
	/**
	 * Drawn in parentheses by paintEmptyHint.
	 */
	private String emptyLabel = "empty";

	/**
	 * Reference to the owning application object (key repeat thread).
	 */
	ObnedorMidlet midlet;

	/**
	 * Long-press worker. pointerPressed sets its status and press position before starting it.
	 * Setting its command to 2 is how the drag and release handlers stop it.
	 */
	private Scheduler studyTask;
	/**
	 * Built when the field is initialised. pointerPressed replaces it with a fresh Thread each
	 * time the task is started, because a Java Thread can be started only once.
	 */
	private Thread studyThread = new Thread(studyTask);

	/** Identifier of the current menu (210 and 220 switch the soft key to actions). */
	int progressState;

	// Screen stack manager
	public Vector screenStack = new Vector();

	/** Image buffer for double-buffering. */
	private Image buffer;

	/**
	 * Graphics context for the back buffer.
	 */
	Graphics g;

	/** Current screen mode. */
	private int mode3;

	/** The interaction mode (MODE_IDLE, MODE_DRAGGING, etc.) */
	int mode = MODE_IDLE;

	/** Current scroll bar position (Y coordinate of the thumb). */
	private int scrollThumbY;

	/** Last Y coordinate seen while dragging the scroll bar. */
	private int lastTapY;

	/** Scroll thumb colour style (0 = red, 1 = grey, else blue). */
	byte cardSide;

	/** Page body background color. */
	byte pageBodyBackground;

	/** Page body text color. */
	byte pageBodyTextColour;

	/** 1 = center the text lines. */
	byte justifyText;

	/** Whether the soft-key bar is shown on text pages. */
	boolean hasExtraButtons;

	/** Whether to draw a gradient on the page body background. */
	boolean pageBodyGradient;

	/** Main page font. */
	private Font pageFont;

	/** Menu font. */
	private Font menuFont;

	/** Font for page text. */
	private Font smallFont;

	/** Screen width in pixels. */
	public int canvasWidth;

	/** Screen height in pixels. */
	public int canvasHeight;

	/** Height of one menu line. */
	int menuLineHeight;

	/** Available screen height for content. */
	private int availableHeight;

	/** First text page. */
	private MessageBox currentView;

	/** Second text page. */
	MessageBox secondaryView;

	/** Third text page. */
	private MessageBox overlayView;

	/**
	 * Paints the visible lines of a text page onto the graphics buffer,
	 * followed by its scroll bar when not all lines fit.
	 */
	final void paintRow(Graphics graphics, MessageBox messageBox) {
		// The box passed in decides mode3, so painting a page also decides how later taps are
		// routed. The check for pageFont must come first, because the same currentView can fall
		// into two modes. overlayView leaves mode3 as it was; any other box is reported as an
		// error and still drawn.
		if (messageBox.getFont() == pageFont && messageBox == currentView) {
			mode3 = MODE_PAINT_ROW_MENU;
		} else if (messageBox == currentView) {
			mode3 = MODE_PAINT_ROW_ROL1;
		} else if (messageBox == secondaryView) {
			mode3 = MODE_PAINT_ROW_ROL2;
		} else if (messageBox != overlayView) {
			reportError("do rolVykresliRadky bylo predano neco jineho nez rolString1 nebo rolString2, upravit kod");
		}
		// Line layout comes from the box. lineStarts holds each line's start offset and lineBreaks
		// holds a break type, both read at index line and line+1. Each vector therefore needs
		// lineCount+1 entries.
		int lineHeight = messageBox.getLineHeight();
		int firstLine = messageBox.getFirstLine();
		String text = messageBox.getText();
		Vector lineStarts = messageBox.getLineStarts();
		Vector lineBreaks = messageBox.getLineBreaks();
		int lineCount = messageBox.getLineCount();
		int centerY = messageBox.getTop() + messageBox.getHeight() / 2;
		int shownLines;
		// On the first page the count is capped at lineCount, so short text stays vertically
		// centred. Later pages keep the full visible count, and the loop's line<lineCount guard
		// skips rows past the end, leaving the last page top-aligned with the rest.
		if (firstLine == 0) {
			shownLines = Scheduler.min(lineCount, messageBox.getVisibleLines());
		} else {
			shownLines = messageBox.getVisibleLines();
		}

		// background
		if (messageBox.getFont() == pageFont) {
			graphics.setColor(255, 255, 255);
			graphics.fillRect(0, messageBox.getTop(), canvasWidth, messageBox.getHeight());
		} else {
			setColorByIndex(graphics, pageBodyBackground);
			if (pageBodyGradient) {
				// darken the background colour line by line
				int top = messageBox.getTop();
				int height = messageBox.getHeight();
				int red = graphics.getRedComponent();
				int green = graphics.getGreenComponent();
				int blue = graphics.getBlueComponent();
				// Each channel steps down by component/height per pixel row, rounding down. For
				// red 200 and height 50 the step is 4, so the last row is 200-4*49=4. A channel
				// smaller than the height gets a step of 0 and stays flat. The height must be
				// positive here or the division throws.
				int redStep = red / height;
				int greenStep = green / height;
				int blueStep = blue / height;
				for (int row = 0; row < height; row++) {
					graphics.setColor(red - redStep * row, green - greenStep * row, blue - blueStep * row);
					graphics.drawLine(0, top + row, canvasWidth, top + row);
				}
			} else {
				graphics.fillRect(0, messageBox.getTop(), canvasWidth, messageBox.getHeight());
			}
		}

		// text colour
		if (messageBox.getFont() == pageFont) {
			graphics.setColor(0, 0, 0);
		} else {
			graphics.setFont(smallFont);
			setColorByIndex(graphics, pageBodyTextColour);
		}
		// Used to shift odd line counts up by half a line so the block is centred on centerY.
		int oddLines = shownLines % 2;
		// Centring applies only to pages drawn in smallFont. Every other text is left-aligned at
		// x=7.
		if (messageBox.getFont() == smallFont && justifyText == 1) {
			for (int line = firstLine; line < firstLine + shownLines; line++) {
				if (line < lineCount) {
					// The break type stored after a line decides its length. Type 0 draws the full
					// span between the two starts. Types 1 and 2 draw one character fewer. Both
					// start one character past the stored offset, and any other type draws
					// nothing.
					switch (((Byte) lineBreaks.elementAt(line + 1)).byteValue()) {
						case 0:
							// Row y is centerY + (-shownLines/2 + row) * lineHeight - oddLines *
							// lineHeight/2, where Java rounds -shownLines/2 toward zero. With 3
							// lines, lineHeight 10 and centerY 100, the rows start at 85, 95 and
							// 105, so the block spans 85 to 115. With 4 lines they start at 80,
							// 90, 100 and 110.
							graphics.drawSubstring(text, 1 + ((Integer) lineStarts.elementAt(line)).intValue(),
									((Integer) lineStarts.elementAt(line + 1)).intValue()
									- ((Integer) lineStarts.elementAt(line)).intValue(), canvasWidth / 2,
									centerY + (shownLines * -1 / 2 + line - firstLine) * lineHeight - oddLines * (lineHeight / 2),
									Graphics.TOP | Graphics.HCENTER);
							break;
						case 1:
							graphics.drawSubstring(text, 1 + ((Integer) lineStarts.elementAt(line)).intValue(),
									((Integer) lineStarts.elementAt(line + 1)).intValue()
									- ((Integer) lineStarts.elementAt(line)).intValue() - 1, canvasWidth / 2,
									centerY + (shownLines * -1 / 2 + line - firstLine) * lineHeight - oddLines * (lineHeight / 2),
									Graphics.TOP | Graphics.HCENTER);
							break;
						case 2:
							graphics.drawSubstring(text, 1 + ((Integer) lineStarts.elementAt(line)).intValue(),
									((Integer) lineStarts.elementAt(line + 1)).intValue()
									- ((Integer) lineStarts.elementAt(line)).intValue() - 1, canvasWidth / 2,
									centerY + (shownLines * -1 / 2 + line - firstLine) * lineHeight - oddLines * (lineHeight / 2),
									Graphics.TOP | Graphics.HCENTER);
							break;
						default:
							break;
					}
				}
			}
		} else {
			for (int line = firstLine; line < firstLine + shownLines; line++) {
				if (line < lineCount) {
					switch (((Byte) lineBreaks.elementAt(line + 1)).byteValue()) {
						case 0:
							graphics.drawSubstring(text, 1 + ((Integer) lineStarts.elementAt(line)).intValue(),
									((Integer) lineStarts.elementAt(line + 1)).intValue()
									- ((Integer) lineStarts.elementAt(line)).intValue(), 7,
									centerY + (-1 * shownLines / 2 + line - firstLine) * lineHeight - oddLines * (lineHeight / 2),
									Graphics.TOP | Graphics.LEFT);
							break;
						case 1:
							graphics.drawSubstring(text, 1 + ((Integer) lineStarts.elementAt(line)).intValue(),
									((Integer) lineStarts.elementAt(line + 1)).intValue()
									- ((Integer) lineStarts.elementAt(line)).intValue() - 1, 7,
									centerY + (-1 * shownLines / 2 + line - firstLine) * lineHeight - oddLines * (lineHeight / 2),
									Graphics.TOP | Graphics.LEFT);
							break;
						case 2:
							graphics.drawSubstring(text, 1 + ((Integer) lineStarts.elementAt(line)).intValue(),
									((Integer) lineStarts.elementAt(line + 1)).intValue()
									- ((Integer) lineStarts.elementAt(line)).intValue() - 1, 7,
									centerY + (-1 * shownLines / 2 + line - firstLine) * lineHeight - oddLines * (lineHeight / 2),
									Graphics.TOP | Graphics.LEFT);
							break;
						default:
							break;
					}
				}
			}
		}
		// Restores pageFont, because the branch above may have switched to smallFont. Other
		// drawing on the shared buffer relies on pageFont being set.
		graphics.setFont(pageFont);
		// During a drag the bar is left to dragScroll. Otherwise drawing it here would snap the
		// thumb back to a whole row.
		if (messageBox.getVisibleLines() < lineCount && mode != MODE_DRAGGING) {
			paintScrollBar(graphics, MessageBox.pageScrolling, messageBox.getTop(), messageBox.getHeight(),
					messageBox.getVisibleLines(), firstLine, lineCount);
		}
	}

	/**
	 * Draws a scroll bar with visual indicator of scroll position.
	 *
	 * @param graphics The graphics context
	 * @param reverse True to scroll by whole pages
	 * @param scrollTop Top Y of the scroll area
	 * @param scrollHeight Height of the scroll area
	 * @param visibleLines Number of visible lines
	 * @param startRow First visible row index
	 * @param totalRows Total number of rows
	 */
	private void paintScrollBar(Graphics graphics, boolean reverse,
	                            int scrollTop, int scrollHeight, int visibleLines, int startRow, int totalRows) {

		// The bar uses the rightmost six pixel columns. The track is six one-pixel vertical lines
		// shaded from black to near white.
		if (visibleLines < totalRows) {

			// draw line by line
			graphics.setColor(0x000000);
			graphics.drawLine(canvasWidth - 6, scrollTop,
					canvasWidth - 6, scrollTop + scrollHeight - 1);

			graphics.setColor(0x555555);
			graphics.drawLine(canvasWidth - 5, scrollTop,
					canvasWidth - 5, scrollTop + scrollHeight - 1);

			graphics.setColor(0x828282);
			graphics.drawLine(canvasWidth - 4, scrollTop,
					canvasWidth - 4, scrollTop + scrollHeight - 1);

			graphics.setColor(0xb4b4b4);
			graphics.drawLine(canvasWidth - 3, scrollTop,
					canvasWidth - 3, scrollTop + scrollHeight - 1);

			graphics.setColor(0xdcdcdc);
			graphics.drawLine(canvasWidth - 2, scrollTop,
					canvasWidth - 2, scrollTop + scrollHeight - 1);

			graphics.setColor(0xf0f0f0);
			graphics.drawLine(canvasWidth - 1, scrollTop,
					canvasWidth - 1, scrollTop + scrollHeight - 1);

			// draw indicator position

			if (reverse) {
				// In page mode, rows are converted to pages: the total is rounded up, the start is
				// rounded down, and one page is visible. For 25 lines with 10 visible and start
				// 10, this gives 3 pages, current page 1 and a thumb one third of the track high.
				if (totalRows % visibleLines == 0) {
					totalRows = totalRows / visibleLines;
				} else {
					totalRows = totalRows / visibleLines + 1;
				}
				startRow = startRow / visibleLines;
				visibleLines = 1;
			}
			int finalScrollY;
			int indicatorHeight;

			// At the end of the list the thumb is anchored to the track bottom, so integer
			// rounding leaves no gap. With a height of 100, 3 units, 1 visible and start 2, it
			// sits at top+67 with height 33. The general formula would give top+66.
			if (visibleLines + startRow == totalRows) {
				finalScrollY = scrollTop + scrollHeight
						- visibleLines * scrollHeight / totalRows;
				indicatorHeight = visibleLines * scrollHeight / totalRows;
				// Saved so that a drag starting after this paint moves the thumb from where it was
				// drawn.
				scrollThumbY = finalScrollY;
			} else {
				finalScrollY = scrollTop + startRow * scrollHeight
						/ totalRows;
				indicatorHeight = visibleLines * scrollHeight / totalRows;
				scrollThumbY = finalScrollY;
			}
			// cardSide picks the thumb style: dark red or grey fills, or otherwise a blue fill
			// with darker bottom and right edges and lighter top and left edges.
			if (cardSide == 0) {
				graphics.setColor(0x640000);
				graphics.fillRect(canvasWidth - 5, finalScrollY, 5, indicatorHeight);
			} else if (cardSide == 1) {
				graphics.setColor(0x646464);
				graphics.fillRect(canvasWidth - 5, finalScrollY, 5, indicatorHeight);
			} else {
				graphics.setColor(0x282864);
				graphics.fillRect(canvasWidth - 5, finalScrollY, 5, indicatorHeight);
				graphics.setColor(0x191950);
				graphics.drawLine(canvasWidth - 5, finalScrollY + indicatorHeight
						- 1, canvasWidth - 1, finalScrollY + indicatorHeight - 1);
				graphics.drawLine(canvasWidth - 1, finalScrollY, canvasWidth - 1,
						finalScrollY + indicatorHeight - 1);

				graphics.setColor(0x414187);
				graphics.drawLine(canvasWidth - 5, finalScrollY, canvasWidth - 1,
						finalScrollY);
				graphics.drawLine(canvasWidth - 5, finalScrollY, canvasWidth - 5,
						finalScrollY + indicatorHeight - 1);
			}
		}
	}

	/**
	 * Handles drag of the scroll bar (pointer dragged on scroll area).
	 *
	 * Updates the scroll position and redraws the content and the scroll bar.
	 *
	 * @param graphics The graphics context
	 * @param scrollTop Top Y of the scroll area
	 * @param scrollHeight Height of the scroll area
	 * @param menuScreen The menu screen (if dragging a menu), or null
	 * @param messageBox The message box (if dragging a text page), or null
	 * @param dragDelta Distance dragged since last event
	 */
	private void dragScroll(Graphics graphics, int scrollTop,
	                        int scrollHeight, MenuScreen menuScreen, MessageBox messageBox, int dragDelta) {
		// Menus and text pages share one thumb model. The per-line formula is used even when the
		// text page normally shows page-mode thumbs. Callers only start a drag when the count
		// exceeds the visible rows, so the divisor below is never zero.
		int visibleLineCount;
		int totalLineCount;

		if (menuScreen != null) {
			visibleLineCount = MenuScreen.visibleRows;
			totalLineCount = menuScreen.getItemCount();
		} else {
			visibleLineCount = messageBox.getVisibleLines();
			totalLineCount = messageBox.getLineCount();
		}

		// Move scroll thumb
		if (dragDelta < 0) {
			// The thumb is clamped between the track top and the track bottom minus the thumb
			// height. It cannot be dragged beyond either end.
			scrollThumbY = Scheduler.max(scrollTop, scrollThumbY + dragDelta);
		} else {
			scrollThumbY = Scheduler.min(scrollTop + scrollHeight
					- visibleLineCount * scrollHeight / totalLineCount, scrollThumbY + dragDelta);
		}

		// Calculate new start row
		if (scrollThumbY + visibleLineCount * scrollHeight
				/ totalLineCount >= scrollTop + scrollHeight) {
			if (menuScreen != null) {
				menuScreen.setTopIndex(totalLineCount - visibleLineCount);
			} else {
				messageBox.setFirstLine(totalLineCount - visibleLineCount);
			}
		} else {
			// The start row is proportional to the thumb offset. With top 20, height 100, 40 lines
			// and 10 visible, the thumb is 25 high. A thumb at y=50 gives (50-20)*40/100 = row 12,
			// capped at 30.
			int newStartRow = Scheduler.min((scrollThumbY - scrollTop)
					* totalLineCount / scrollHeight, totalLineCount - visibleLineCount);
			if (menuScreen != null) {
				menuScreen.setTopIndex(newStartRow);
			} else {
				messageBox.setFirstLine(newStartRow);
			}
		}

		// Repaint
		if (menuScreen != null) {
			// Redraws the content at the new start row. Because mode is MODE_DRAGGING, paintRow
			// leaves out its bar, and the lines below draw it at scrollThumbY.
			drawBoard(graphics, menuScreen);
		} else {
			paintRow(graphics, messageBox);
		}

		// Redraw the scrollbar
		graphics.setColor(0x000000);
		graphics.drawLine(canvasWidth - 6, scrollTop, canvasWidth - 6, scrollTop + scrollHeight - 1);
		graphics.setColor(0x555555);
		graphics.drawLine(canvasWidth - 5, scrollTop, canvasWidth - 5, scrollTop + scrollHeight - 1);
		graphics.setColor(0x828282);
		graphics.drawLine(canvasWidth - 4, scrollTop, canvasWidth - 4, scrollTop + scrollHeight - 1);
		graphics.setColor(0xb4b4b4);
		graphics.drawLine(canvasWidth - 3, scrollTop, canvasWidth - 3, scrollTop + scrollHeight - 1);
		graphics.setColor(0xdcdcdc);
		graphics.drawLine(canvasWidth - 2, scrollTop, canvasWidth - 2, scrollTop + scrollHeight - 1);
		graphics.setColor(0xf0f0f0);
		graphics.drawLine(canvasWidth - 1, scrollTop, canvasWidth - 1, scrollTop + scrollHeight - 1);

		int scrollOffset = scrollThumbY;
		int resultHeight = visibleLineCount * scrollHeight / totalLineCount;

		// Same coloring logic as paintScrollBar
		if (cardSide == 0) {
			graphics.setColor(0x640000);
			graphics.fillRect(canvasWidth - 5, scrollOffset, 5, resultHeight);
		} else if (cardSide == 1) {
			graphics.setColor(0x646464);
			graphics.fillRect(canvasWidth - 5, scrollOffset, 5, resultHeight);
		} else {
			graphics.setColor(0x282864);
			graphics.fillRect(canvasWidth - 5, scrollOffset, 5, resultHeight);
			graphics.setColor(0x191950);
			graphics.drawLine(canvasWidth - 5, scrollOffset + resultHeight - 1, canvasWidth - 1, scrollOffset + resultHeight - 1);
			graphics.drawLine(canvasWidth - 1, scrollOffset, canvasWidth - 1, scrollOffset + resultHeight - 1);
			graphics.setColor(0x414187);
			graphics.drawLine(canvasWidth - 5, scrollOffset, canvasWidth - 1, scrollOffset);
			graphics.drawLine(canvasWidth - 5, scrollOffset, canvasWidth - 5, scrollOffset + resultHeight - 1);
		}
	}

	/**
	 * Draws an "(empty)" hint in the center of the screen.
	 *
	 * @param graphics The graphics context
	 */
	final void paintEmptyHint(Graphics graphics) {
		// Anchored at its bottom, half a font height below the screen centre, so the text appears
		// vertically centred.
		graphics.setColor(0x646464);
		graphics.drawString("(" + emptyLabel + ")", canvasWidth / 2,
				canvasHeight / 2 + pageFont.getHeight() / 2, Graphics.HCENTER | Graphics.BOTTOM);
	}

	/**
	 * Draws a grey square with an icon in the center of the screen.
	 *
	 * @param graphics The graphics context
	 */
	private void paintPlaceholder(Graphics graphics) {
		graphics.setColor(0x646464);
		graphics.fillRect(canvasWidth / 2 - 20, canvasHeight / 2 - 20, 40, 40);
		// Anchor 3 is Graphics.HCENTER|VCENTER, which centres sprite 9 on the 40x40 grey square.
		graphics.drawImage(Sprite.getImageAt(9), canvasWidth / 2, canvasHeight / 2, 3);
	}


	// ═══════════════════════════════════════════════════════════════
	//  INPUT HANDLING
	// ═══════════════════════════════════════════════════════════════

	/**
	 * Handles pointer press events (touch input).
	 *
	 * Recognized actions:
	 * - Left/right soft-key bar: remember which key area was pressed
	 * - Menu item: select the item
	 * - Scroll bar: start dragging
	 * - Page area tap: remember the press
	 *
	 * @param x X coordinate of the tap
	 * @param y Y coordinate of the tap
	 */
	protected final void pointerPressed(int x, int y) {
		// Any value other than MODE_IDLE blocks keyPressed for the whole gesture. The returns
		// below leave mode set to the recorded press.
		mode = MODE_MENU_NAVIGATE;

		// Cancels any running key repeat, as keyReleased does.
		midlet.keyCode = -1000;

		// screen size changed: rebuild the back buffer and layout
		if (getHeight() != canvasHeight) {
			canvasWidth = getWidth();
			canvasHeight = getHeight();
			buffer = Image.createImage(canvasWidth, canvasHeight);
			g = buffer.getGraphics();
			menuLineHeight = Scheduler.max(menuFont.getHeight() + 1 + 2, 16);
			availableHeight = canvasHeight - 2 * menuLineHeight;
			MessageBox.screenWidth = canvasWidth;
			MenuScreen.visibleRows = availableHeight / menuLineHeight;
		}
		switch (mode3) {
			case MODE_MENU_NAVIGATE: {
				MenuScreen menu = ((MenuScreen) screenStack.lastElement());
				// The soft-key bar zone starts 3 pixels above the bottom row. With a height of 320
				// and lines of 20, that is any y above 297. Menus with select mode 0 split it into
				// halves only.
				if ((y > menuLineHeight + availableHeight - 3) && menu.getSelectMode() == 0) {
					if (x < canvasWidth / 2) {
						mode = MODE_PRESSED_SOFT_LEFT;
						return;
					} else {
						mode = MODE_PRESSED_SOFT_RIGHT;
						return;
					}
				} else if ((y > menuLineHeight + availableHeight - 3) && menu.getSelectMode() != 0) {
					if (x < (canvasWidth / 2) - 8) {
						mode = MODE_PRESSED_SOFT_LEFT;
						return;
					} else if (x > (canvasWidth / 2) + 8) {
						mode = MODE_PRESSED_SOFT_RIGHT;
						return;
					} else {
						mode = MODE_PRESSED_SELECT;
						return;
					}
				} else if ((y >= menuLineHeight) && (x < (canvasWidth - canvasWidth / 7))
						&& ((menu.getItemCount() - menu.getTopIndex()) * menuLineHeight + menuLineHeight - 1 > y)) {
					mode = MODE_PRESSED_MENU_ITEM;
					menu.setSelectedIndex(menu.getTopIndex() + y / menuLineHeight);
					// Menu 210 offers the actions soft key for every item except the last; menu
					// 220 offers it only when the item's Sprite id is 21. getItems is read at
					// index-1 because selection indices start at 1.
					if (progressState == 210) {
						if (menu.getSelectedIndex() != menu.getItemCount()) {
							((MenuScreen) screenStack.lastElement()).setSoftKeyAction(26);
							((MenuScreen) screenStack.lastElement()).setSoftKeyLabel(actionsLabel);
						} else {
							((MenuScreen) screenStack.lastElement()).setSoftKeyAction(0);
							((MenuScreen) screenStack.lastElement()).setSoftKeyLabel(selectLabel);
						}
					}
					if (progressState == 220) {
						if (((Sprite) (menu.getItems().elementAt(menu.getSelectedIndex() - 1))).getId() == 21) {
							((MenuScreen) screenStack.lastElement()).setSoftKeyAction(26);
							((MenuScreen) screenStack.lastElement()).setSoftKeyLabel(actionsLabel);
						} else {
							((MenuScreen) screenStack.lastElement()).setSoftKeyAction(0);
							((MenuScreen) screenStack.lastElement()).setSoftKeyLabel(selectLabel);
						}
					}
					// Draws the highlight at once, before the long-press task starts, so the
					// selection is visible while the finger is held.
					drawBoard(g, menu);
					repaint();
					serviceRepaints();

					// start the long-press task for items that have a select action
					if (menu.getSelectMode() != 0 && !studyThread.isAlive() && studyTask.status == -1) {
						studyTask.status = 1;
						studyTask.pressX = x;
						studyTask.pressY = y;
						studyThread = new Thread(studyTask);
						studyThread.start();
					}
				} else if ((y >= menuLineHeight) && (x >= canvasWidth - canvasWidth / 7)
						&& (menu.getItemCount() > MenuScreen.visibleRows)) {
					mode = MODE_DRAGGING;
					lastTapY = y;
				}
			}
			break;
			case MODE_GRADE_SELECT: {
				if (y > menuLineHeight + availableHeight - 3) {
					if (x < canvasWidth / 2) {
						mode = MODE_PRESSED_SOFT_LEFT;
						return;
					} else {
						mode = MODE_PRESSED_SOFT_RIGHT;
						return;
					}
				} else if (y >= menuLineHeight) {
					mode = MODE_PRESSED_MENU_ITEM;
					MenuScreen menu = ((MenuScreen) screenStack.lastElement());
					int rowHeight;
					if (hasExtraButtons) {
						// Three equal rows share the body, and the soft-key row is subtracted only
						// when it is shown. For example, 320 high with lines of 20 and the bar
						// shown gives rows 93 high. Note that here the bar zone is matched above
						// without checking hasExtraButtons.
						rowHeight = (canvasHeight - menuLineHeight - menuLineHeight) / 3;
					} else {
						rowHeight = (canvasHeight - menuLineHeight) / 3;
					}
					// move the selection to the tapped one of the three rows
					int row = (y - menuLineHeight) / rowHeight + 1;
					if (row == 1) {
						if (menu.getSelectedIndex() == 2) {
							handleKeyPress(-1);
						} else if (menu.getSelectedIndex() == 3) {
							handleKeyPress(-2);
						}
					} else if (row == 2) {
						if (menu.getSelectedIndex() == 1) {
							handleKeyPress(-2);
						} else if (menu.getSelectedIndex() == 3) {
							handleKeyPress(-1);
						}
					} else if (row == 3) {
						if (menu.getSelectedIndex() == 1) {
							handleKeyPress(-1);
						} else if (menu.getSelectedIndex() == 2) {
							handleKeyPress(-2);
						}
					}
				}
			}
			break;
			case MODE_PAINT_ROW_MENU: {
				// Pages in pageFont always react to the soft-key bar. A press on the body outside
				// the strip leaves mode as MODE_MENU_NAVIGATE, which no release branch handles.
				if ((y > menuLineHeight + availableHeight - 3)) {
					if (x < canvasWidth / 2) {
						mode = MODE_PRESSED_SOFT_LEFT;// go back left
						return;
					} else {
						mode = MODE_PRESSED_SOFT_RIGHT;// go back right
						return;
					}
				} else if ((y >= menuLineHeight) && (x >= canvasWidth - canvasWidth / 7)
						&& (currentView.getLineCount() > currentView.getVisibleLines())) {
					mode = MODE_DRAGGING;
					lastTapY = y;
					break;
				}
			}
			break;
			case MODE_PAINT_ROW_ROL1: {
				// Without the extra buttons, the bottom strip belongs to the page. A tap there
				// falls through to the card-press branch.
				if ((hasExtraButtons) && (y > menuLineHeight + availableHeight - 3)) {
					if (x < canvasWidth / 2) {
						mode = MODE_PRESSED_SOFT_LEFT;// go back left
						return;
					} else {
						mode = MODE_PRESSED_SOFT_RIGHT;// go back right
						return;
					}

				} else if ((y >= menuLineHeight) && (x >= canvasWidth - canvasWidth / 7)
						&& (currentView.getLineCount() > currentView.getVisibleLines())) {
					mode = MODE_DRAGGING;
					lastTapY = y;
					break;
				} else if (y >= menuLineHeight) {
					mode = MODE_PRESSED_CARD;
					break;
				}
			}
			break;
			case MODE_PAINT_ROW_ROL2: {
				if ((hasExtraButtons) && (y > menuLineHeight + availableHeight - 3)) {
					if (x < canvasWidth / 2) {
						mode = MODE_PRESSED_SOFT_LEFT;
						return;
					} else {
						mode = MODE_PRESSED_SOFT_RIGHT;
						return;
					}
				} else if ((y >= menuLineHeight) && (x >= canvasWidth - canvasWidth / 7)
						&& (secondaryView.getLineCount() > secondaryView.getVisibleLines())) {
					mode = MODE_DRAGGING;
					lastTapY = y;
					break;
				} else if (y >= menuLineHeight) {
					mode = MODE_PRESSED_CARD;
				}
			}
			break;
			default:
				break;
		}
	}


	/**
	 * Handles pointer drag events (touch drag).
	 *
	 * Used for:
	 * - Scrolling by dragging the scroll bar
	 * - Stopping the long-press task when the finger leaves the pressed menu item
	 *
	 * @param x Current X coordinate
	 * @param y Current Y coordinate
	 */
	protected final void pointerDragged(int x, int y) {
		// Returns skip the repaint at the end, so only drags that redrew the buffer cause a screen
		// update.
		switch (mode3) {
			case MODE_MENU_NAVIGATE: {
				if (mode == MODE_DRAGGING) {
					// The drag moves by the change since the last event, not since the press.
					// Updating lastTapY first keeps the moves adding up correctly.
					int dragDelta = y - lastTapY;
					lastTapY = y;
					dragScroll(g, menuLineHeight, availableHeight, ((MenuScreen) screenStack
							.lastElement()), null, dragDelta);
				} else if (mode == MODE_PRESSED_MENU_ITEM) {
					// If the long-press task is running and the finger has moved to another row,
					// command 2 stops it. mode stays MODE_PRESSED_MENU_ITEM, and the release then
					// fails its same-row check.
					if (studyThread.isAlive() && ((MenuScreen) screenStack.lastElement()).getSelectedIndex() != (((MenuScreen) screenStack.lastElement()).getTopIndex())
							+ y / menuLineHeight) {
						studyTask.command = 2;
						drawBoard(g, ((MenuScreen) screenStack.lastElement()));
					} else {
						return;
					}
				} else {
					return;
				}
			}
			break;
			case MODE_PAINT_ROW_MENU:
			case MODE_PAINT_ROW_ROL1:
			case MODE_PAINT_ROW_ROL2: {
				if (mode == MODE_DRAGGING) {
					int dragDelta = y - lastTapY;
					lastTapY = y;
					// Both page modes for currentView scroll it, and only MODE_PAINT_ROW_ROL2
					// scrolls secondaryView. This matches how paintRow chose the mode.
					if (mode3 != MODE_PAINT_ROW_ROL2) {
						dragScroll(g, currentView.getTop(), currentView.getHeight(), null, currentView, dragDelta);
					} else {
						dragScroll(g, secondaryView.getTop(), secondaryView.getHeight(), null, secondaryView, dragDelta);
					}
				} else {
					return;
				}
			}
			break;
			default:
				return;
		}
		repaint();
	}

	/**
	 * Handles pointer release events.
	 *
	 * Finishes touch interactions:
	 * - Soft key bar release: executes left/right soft-key action or selection
	 * - Menu item release: selects the item
	 * - Drag end: finalizes scroll position
	 *
	 * @param x X coordinate of the release
	 * @param y Y coordinate of the release
	 */
	protected final void pointerReleased(int x, int y) {
		switch (mode3) {
			case MODE_MENU_NAVIGATE: {
				MenuScreen menu = ((MenuScreen) screenStack.lastElement());
				// Each branch needs the release in the same zone as the press, with the same bar
				// layout as in pointerPressed. Sliding off a key before lifting cancels it.
				if ((mode == MODE_PRESSED_SOFT_LEFT) && (menu.getSelectMode() == 0) && (y > menuLineHeight + availableHeight - 3)
						&& (x < canvasWidth / 2)) {
					handleKeyPress(KEY_NUM_LEFT);// go back left

				} else if ((mode == MODE_PRESSED_SOFT_LEFT) && (menu.getSelectMode() != 0)
						&& (y > menuLineHeight + availableHeight - 3)
						&& (x < (canvasWidth / 2) - 8)) {
					handleKeyPress(KEY_NUM_LEFT);// go back left
				} else if ((mode == MODE_PRESSED_SELECT) && (menu.getSelectMode() != 0)
						&& (y > menuLineHeight + availableHeight - 3)
						&& ((x >= (canvasWidth / 2) - 8) && (x <= (canvasWidth / 2) + 8))) {
					handleKeyPress(-5);// select
				} else if ((mode == MODE_PRESSED_SOFT_RIGHT) && (menu.getSelectMode() == 0)
						&& (y > menuLineHeight + availableHeight - 3)
						&& (x > canvasWidth / 2)) {
					handleKeyPress(KEY_NUM_DOWN);// go forward right
				} else if ((mode == MODE_PRESSED_SOFT_RIGHT) && (menu.getSelectMode() != 0)
						&& (y > menuLineHeight + availableHeight - 3)
						&& (x > (canvasWidth / 2) + 8)) {
					handleKeyPress(KEY_NUM_DOWN);// go forward right
				} else if ((mode == MODE_PRESSED_MENU_ITEM) && (y >= menuLineHeight)
						&& (x < (canvasWidth - canvasWidth / 7))
						&& ((menu.getItemCount() - menu.getTopIndex()) * menuLineHeight + menuLineHeight - 1 > y)
						&& (menu.getSelectedIndex() == (menu.getTopIndex()) + y / menuLineHeight)) {
					// Menus with select mode 0 open the item through KEY_NUM_LEFT. Others stop the
					// long-press task first and then send -5, so the task and the select action do
					// not both run.
					if (menu.getSelectMode() == 0) {
						handleKeyPress(KEY_NUM_LEFT);
					} else {
						studyTask.command = 2; //stop studyTask
						handleKeyPress(-5);
					}
				} else if (mode == MODE_DRAGGING) {
					// Ending the drag first lets drawBoard draw its own scroll bar, snapping the
					// thumb to the final top row.
					mode = MODE_IDLE;
					drawBoard(g, menu);
					repaint();
				}
				// Any release ends a running long-press task, whatever branch ran above.
				if (studyThread.isAlive()) {
					studyTask.command = 2; //stop studyTask
				}
			}
			break;
			case MODE_GRADE_SELECT: {
				MenuScreen menu = ((MenuScreen) screenStack.lastElement());
				if ((mode == MODE_PRESSED_SOFT_LEFT) && (y > menuLineHeight + availableHeight - 3)
						&& (x < canvasWidth / 2)) {
					handleKeyPress(KEY_NUM_LEFT);// go back left
				} else if ((mode == MODE_PRESSED_SOFT_RIGHT) && (y > menuLineHeight + availableHeight - 3)
						&& (x > canvasWidth / 2)) {
					handleKeyPress(KEY_NUM_DOWN);// go forward right
				} else if ((mode == MODE_PRESSED_MENU_ITEM) && (y >= menuLineHeight)) {
					int rowHeight;
					if (hasExtraButtons) {
						rowHeight = (canvasHeight - menuLineHeight - menuLineHeight) / 3;
					} else {
						rowHeight = (canvasHeight - menuLineHeight) / 3;
					}
					// Confirms only when the release row matches the selection that the press
					// moved there. A release on another row does nothing.
					if (menu.getSelectedIndex() == (y - menuLineHeight) / rowHeight + 1) {
						handleKeyPress(KEY_NUM_LEFT);
					}
				}
			}
			break;
			case MODE_PAINT_ROW_MENU:
			case MODE_PAINT_ROW_ROL1:
			case MODE_PAINT_ROW_ROL2: {
				if ((mode == MODE_PRESSED_SOFT_LEFT) && (y > menuLineHeight + availableHeight - 3)
						&& (x < canvasWidth / 2)) {
					handleKeyPress(KEY_NUM_LEFT);// go back left

				} else if ((mode == MODE_PRESSED_SOFT_RIGHT) && (y > menuLineHeight + availableHeight - 3)
						&& (x > canvasWidth / 2)) {
					handleKeyPress(KEY_NUM_DOWN);// go forward right

				} else if (mode == MODE_DRAGGING) {
					// mode is reset before repainting so paintRow draws its scroll bar again. The
					// thumb then jumps to the position of the chosen first line.
					mode = MODE_IDLE;
					if (mode3 != MODE_PAINT_ROW_ROL2) {
						paintRow(g, currentView);
					} else {
						paintRow(g, secondaryView);
					}
					repaint();
				} else if ((mode == MODE_PRESSED_CARD) && (y > menuLineHeight)
						&& ((y < menuLineHeight + availableHeight) || (!hasExtraButtons))) {
					handleKeyPress(KEY_NUM_LEFT);
				}
			}
			break;
			default:
				break;
		}
		// Reset after every release, including ignored ones, so keys work again and the next press
		// starts clean.
		mode = MODE_IDLE;
	}


	// ═══════════════════════════════════════════════════════════════
	//  KEY HANDLING
	// ═══════════════════════════════════════════════════════════════

	/**
	 * Handles key release events; stops key repeat.
	 *
	 * @param key The released key code
	 */
	protected final void keyReleased(int key) {
		// -1000 is the value that stops the repeat thread; pointerPressed also writes it.
		midlet.keyCode = -1000;
	}

	/**
	 * Handles key press events (physical keyboard).
	 *
	 * Only processes events when mode == MODE_IDLE (not during pointer interaction).
	 * Up/down keys (-1, -2) also start the key repeat thread.
	 *
	 * @param key The key code pressed
	 */
	protected final void keyPressed(int key) {
		// Keys are dropped while any pointer gesture is recorded in mode.
		if (mode == MODE_IDLE) {
			if (key == -1 || key == -2) {
				// Only one repeat thread runs at a time. keyCode is set before the new thread
				// starts so that it repeats the right key.
				if (!midlet.thread.isAlive()) {
					midlet.keyCode = key;
					midlet.thread = new Thread(midlet);
					midlet.thread.start();
				}

				// screen size changed: rebuild the back buffer and layout
				if (getHeight() != canvasHeight) {
					canvasWidth = getWidth();
					canvasHeight = getHeight();
					buffer = Image.createImage(canvasWidth, canvasHeight);
					g = buffer.getGraphics();
					menuLineHeight = Scheduler.max(menuFont.getHeight() + 1 + 2, 16);
					availableHeight = canvasHeight - 2 * menuLineHeight;
					MessageBox.screenWidth = canvasWidth;
					MenuScreen.visibleRows = availableHeight / menuLineHeight;
				}
			}
			// Every accepted key is handled once right away, whether or not a repeat thread was
			// started.
			handleKeyPress(key);
		}
	}
}
