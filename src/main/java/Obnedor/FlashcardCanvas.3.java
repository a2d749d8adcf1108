package Obnedor;

import java.util.Date;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class FlashcardCanvas extends Canvas implements Runnable, CommandListener {

	String gradeString = "Grade (1,2,3)";
	/**
	 * run overwrites this with a shortened copy ending in "..." when it does not fit the footer,
	 * so later blinks reuse the already shortened text.
	 */
	String actionsString = "Actions";
	/**
	 * Only the width of this string is used: run measures it with font, not boldFont2, to reserve
	 * space on the footer's right.
	 */
	private String upString = "Up";

	/**
	 * font is the default face that the bar-drawing methods restore before returning. boldFont2 is
	 * used for bar labels, and bodyFont is handed to every TextScreen.
	 */
	private Font font, boldFont2, bodyFont;
	/**
	 * run draws on this shared Graphics from the blink thread, so it must be set before
	 * drawFooterBar can start that thread.
	 */
	Graphics graphics;
	private Image buffer;

	/**
	 * The title bar covers y 0 to screenHeight2-1 and the body covers screenHeight pixels below
	 * it. The footer divider sits at screenHeight2+screenHeight, with screenHeight2 footer rows
	 * under it. For example, with screenHeight2=20 and screenHeight=280, the divider is at y=300.
	 */
	public int windowWidth, windowHeight;
	int screenHeight2;
	private int screenHeight;
	private int animationOffset = 0;
	/**
	 * A value of -1 anchors the buffer's right edge at animationOffset; any other value anchors
	 * its left edge there.
	 */
	private int animationDirection = 0;
	/**
	 * A finished Thread cannot be restarted, so drawFooterBar replaces this with a new Thread
	 * whenever it starts the blink. isAlive stops a second blink thread from being started.
	 */
	private Thread animationThread = new Thread(this);

	/**
	 * Palette index for setColorByIndex, used as the card background. backStyle 0 picks the red
	 * gradient, 1 the grey gradient, and any other value the blue one.
	 */
	byte backSide;
	byte backStyle;
	/**
	 * splitView and showSideButtons together decide the text-area extents in
	 * createHeaderItem/createFooterItem and where drawBackground puts its divider.
	 */
	boolean splitView;
	boolean showSideButtons;

	/**
	 * When mode is 25, drawBoard skips the scrollbar. mode3 must be 220 for the footer blink to
	 * run. drawBoard sets layoutMode to 1 and drawList sets it to 3.
	 */
	int mode = 0;
	int mode3;
	private int layoutMode;

	/**
	 * Holds FolderNode objects, and lastElement is the folder on show. drawFooterBar reads its
	 * 1-based cursor, so it uses cursor-1 as the item index.
	 */
	public Vector UIStack = new Vector();

	boolean lockDisable;

	/**
	 * Setting this to 2 makes run leave its loop within one 50 ms tick. run resets it to 0 both on
	 * entry and on exit.
	 */
	private int timerState;

	// Blinks the footer's left label between orange and white every second.
	public final void run() {
		// An interrupt ends the blink silently, leaving the footer in whichever colour was drawn
		// last.
		try {
			timerState = 0;
			long startTime = new Date().getTime();
			int flashState = 0;
			while (timerState != 2) {
				Thread.sleep(50);
				// This holds elapsed milliseconds, not seconds. Dividing by 1000 gives whole
				// seconds and their parity selects the colour. For example, 2500 ms gives 2, which
				// is even, so orange.
				int currentSecond = (int) (new Date().getTime() - startTime);
				// flashState records the colour painted last. The two empty branches skip the
				// ticks where the phase has not changed, so redrawing happens about once a second
				// rather than on every 50 ms tick.
				if ((currentSecond / 1000) % 2 == 0 && flashState == 0) {
				} else if ((currentSecond / 1000) % 2 == 1 && flashState == 1) {
				} else synchronized (this) {

					graphics.setFont(boldFont2);
					int i = font.stringWidth(upString);
					if (boldFont2.stringWidth(actionsString) + i + 15 > windowWidth) {
						int j = boldFont2.stringWidth("...");
						int k;
						// Removes characters from the end one at a time until the text plus "..."
						// plus the reserved 15 px fits, stopping once only two characters are
						// left.
						for (k = 0; (boldFont2.substringWidth(actionsString, 0,
								actionsString.length() - k)
								+ j + i + 15 > windowWidth)
								&& k < actionsString.length() - 2; k++)
							;
						// The kept text is substring(0, length-1-k), so its last character is at
						// length-2-k. If that character is a space, one more is dropped so "..."
						// does not follow a gap.
						if (actionsString.charAt(actionsString.length() - 2
								- k) == ' ')
							k++;
						actionsString = new StringBuffer().append(
								actionsString.substring(0,
										actionsString.length() - 1 - k))
								.append("...").toString();
					}
					// Anchor 36 is Graphics.BOTTOM | Graphics.LEFT, which puts the text baseline
					// area two pixels above the bottom of the footer.
					if (((currentSecond / 1000) % 2) == 0) {
						graphics.setColor(0xff, 0x99, 0x00);
						graphics
								.drawString(
										actionsString,
										3,
										screenHeight2 + screenHeight
												+ screenHeight2 - 2, 36);
						flashState = 0;
					} else {
						graphics.setColor(0xff, 0xff, 0xff);
						graphics
								.drawString(
										actionsString,
										3,
										screenHeight2 + screenHeight
												+ screenHeight2 - 2, 36);
						flashState = 1;
					}
					graphics.setFont(font);
					// Only the shared Graphics has been changed, so repaint is needed to make
					// paint copy the updated buffer to the screen.
					repaint();
				}
			}
			timerState = 0;
		} catch (InterruptedException e) {
		}
	}

	/**
	 * paint only copies the prepared buffer; all drawing happens in the methods below.
	 */
	public final void paint(Graphics g) {
		if (animationDirection == -1) {
			g.drawImage(buffer, animationOffset, 0, Graphics.TOP
					| Graphics.RIGHT);
		} else {
			g.drawImage(buffer, animationOffset, 0, Graphics.TOP | Graphics.LEFT);
		}
	}

	/**
	 * Each backStyle draws one line per row, darkening by k per row, and the second half starts
	 * from a lower base to create a visible step. For example, screenHeight2=20 gives k=4 and j=9:
	 * rows 0 to 8 run from 105 to 73, and rows 9 to 19 from 60 to 20. screenHeight2 must be
	 * positive, and any value above 80 makes k 0, giving a flat bar.
	 */
	final void drawTitleBar(Graphics graphics, int icon, String leftText,
			String rightText) {
		int i = 1;
		int j = 0;
		int k = 0;
		int m = 0;
		if (backStyle == 0) {
			j = screenHeight2 / 2 - 1;
			k = 80 / screenHeight2;
			for (i = 0; i < screenHeight2; i++) {
				if (i < j) {
					graphics.setColor(105 - k * i, 10, 10);
				} else {
					graphics.setColor(96 - k * i, 10, 10);
				}
				graphics.drawLine(0, i, windowWidth, i);
			}
		} else if (backStyle == 1) {
			j = screenHeight2 / 2 - 1;
			k = 80 / screenHeight2;
			for (i = 0; i < screenHeight2; i++) {
				if (i < j) {
					graphics.setColor(105 - k * i, 105 - k * i, 105 - k * i);
				} else {
					graphics.setColor(96 - k * i, 96 - k * i, 96 - k * i);
				}
				graphics.drawLine(0, i, windowWidth, i);
			}
		} else {
			j = screenHeight2 / 2 - 1;
			k = 75 / screenHeight2;
			for (i = 0; i < screenHeight2; i++) {

				if (i < j) {
					graphics.setColor(60 - k * i / 2, 60 - k * i / 2, 107 - k
							* i);
				} else {
					graphics.setColor(56 - k * i / 2, 56 - k * i / 2, 97 - k
							* i);
				}
				graphics.drawLine(0, i, windowWidth, i);
			}
		}

		// The bottom row of the title bar is overdrawn in black as a separator from the body.
		graphics.setColor(0, 0, 0);
		graphics.drawLine(0, screenHeight2 - 1, windowWidth,
				screenHeight2 - 1);
		// -1 sets the low 24 bits to all ones, which is white.
		graphics.setColor(-1);
		graphics.setFont(boldFont2);
		// rightX holds the bar's horizontal centre, where the title is centred.
		int rightX = windowWidth / 2;
		if (leftText != null) {
			// Half the title width must fit in half the window minus 5 px and three digit widths,
			// which leaves room for the right-hand text. For example, with width 176 and a digit
			// width of 7, the limit is 62, so titles up to 124 px are kept whole.
			int k2 = boldFont2.charWidth('8');
			if (boldFont2.substringWidth(leftText, 0, leftText
					.length()) / 2 > windowWidth / 2 - 5 - k2 * 3) {
				for (m = 0; (boldFont2.substringWidth(leftText, 0,
						leftText.length() - m) / 2 > windowWidth / 2 - 5 - k2
						* 3)
						&& m < leftText.length() - 2; m++)
					;
				if (leftText.charAt(leftText.length() - 2 - m) == ' ')
					m++;
				leftText = new StringBuffer().append(
						leftText.substring(0, leftText.length() - 1 - m))
						.append("...").toString();
			}
			graphics.drawString(leftText, rightX, screenHeight2 - 3,
					Graphics.HCENTER | Graphics.BOTTOM);
			// The icon is right-anchored 4 px to the left of the centred title's left edge.
			if (icon > 0)
				graphics.drawImage(MenuItem.loadIcon(icon), windowWidth / 2
						- boldFont2.substringWidth(leftText, 0,
								leftText.length()) / 2 - 4, screenHeight2 / 2,
						Graphics.RIGHT | Graphics.VCENTER);
		} else if (icon > 0) {
			graphics.drawImage(MenuItem.loadIcon(icon), windowWidth / 2,
					screenHeight2 / 2, Graphics.HCENTER | Graphics.VCENTER);
		}
		if (rightText != null) {
			// The text "hodiny" is not printed; icon 9 is drawn at the right edge instead.
			if (rightText.equals("hodiny"))
				graphics.drawImage(MenuItem.loadIcon(9), windowWidth - 5,
						screenHeight2 / 2 - 1, Graphics.RIGHT | Graphics.VCENTER);
			else
				graphics.drawString(rightText, windowWidth - 5, screenHeight2
						- 3, Graphics.RIGHT | Graphics.BOTTOM);
		}
		graphics.setFont(font);
	}

	final void drawFooterBar(Graphics graphics, String leftText, int icon,
			String rightText) {
		int i = 1;
		int j = 0;
		int k = 0;
		graphics.setColor(0, 0, 0);
		// Black divider between the body and the footer. The footer gradient rows start one pixel
		// below it.
		graphics.drawLine(0, screenHeight2 + screenHeight, windowWidth,
				screenHeight2 + screenHeight);
		if (backStyle == 0) {
			j = screenHeight2 / 2 - 1;
			k = 80 / screenHeight2;
			for (i = 0; i < screenHeight2; i++) {
				if (i < j) {
					graphics.setColor(105 - k * i, 10, 10);
				} else {
					graphics.setColor(95 - k * i, 10, 10);
				}
				graphics.drawLine(0, screenHeight2 + screenHeight + 1 + i,
						windowWidth, screenHeight2 + screenHeight + 1 + i);
			}
		} else if (backStyle == 1) {
			j = screenHeight2 / 2 - 1;
			k = 80 / screenHeight2;
			for (i = 0; i < screenHeight2; i++) {
				if (i < j) {
					graphics.setColor(105 - k * i, 105 - k * i, 105 - k * i);
				} else {
					graphics.setColor(95 - k * i, 95 - k * i, 95 - k * i);
				}
				graphics.drawLine(0, screenHeight2 + screenHeight + 1 + i,
						windowWidth, screenHeight2 + screenHeight + 1 + i);
			}
		} else {
			j = screenHeight2 / 2 - 1;
			k = 75 / screenHeight2;
			for (i = 0; i < screenHeight2; i++) {
				if (i < j) {
					graphics.setColor(60 - k * i / 2, 60 - k * i / 2, 107 - k
							* i);
				} else {
					graphics.setColor(55 - k * i / 2, 55 - k * i / 2, 96 - k
							* i);
				}
				graphics.drawLine(0, screenHeight2 + screenHeight + 1 + i,
						windowWidth, screenHeight2 + screenHeight + 1 + i);
			}
		}
		graphics.setFont(boldFont2);
		graphics.setColor(0xff, 0xff, 0xff);
		if (leftText != null) {
			if (rightText != null) {
				int l = font.stringWidth(rightText);
				int i2 = 0;
				// Truncation only happens when there is right-hand text. Its width is measured
				// with font because that is the font used to draw it further down.
				if (boldFont2.stringWidth(leftText) + l + 15 > windowWidth) {
					int k2 = boldFont2.stringWidth("...");
					for (; ((boldFont2.substringWidth(leftText, 0,
							leftText.length() - i2))
							+ k2 + l + (3 + 2 + 5 + 5) > windowWidth)
							&& i2 < leftText.length() - 2; i2++)
						;
					if (leftText.charAt(leftText.length() - 2 - i2) == ' ')
						i2++;
					leftText = new StringBuffer().append(
							leftText.substring(0, leftText.length() - 1 - i2))
							.append("...").toString();
				}
			}
			// The blink starts only when lockDisable is false, mode3 is 220, the item under the
			// current folder's cursor has type 21, and no blink thread is alive. In that state
			// UIStack must be non-empty and the cursor at least 1. Orange is set so this frame
			// already shows the lit colour.
			if (lockDisable == false
					&& mode3 == 220
					&& ((MenuItem) ((FolderNode) UIStack.lastElement())
							.getItems().elementAt(
									((FolderNode) UIStack.lastElement())
											.getCursor() - 1)).getType() == 21
					&& !animationThread.isAlive()) {
				graphics.setColor(0xff, 0x99, 0x00);
				animationThread = new Thread(this);
				animationThread.start();
			}
			// In every other state timerState becomes 2, which stops a running blink. An alive
			// thread in the matching state is left running.
			if (mode3 != 220 || lockDisable != false
					|| ((MenuItem) ((FolderNode) UIStack.lastElement())
							.getItems().elementAt(
									((FolderNode) UIStack.lastElement())
											.getCursor() - 1)).getType() != 21)
				timerState = 2;

			graphics.drawString(leftText, 3, screenHeight2 + screenHeight
					+ screenHeight2 - 2, 36);
			graphics.setColor(0xff, 0xff, 0xff);
		}

		if (icon != 0) {
			// The icon is centred horizontally one pixel right of the middle and vertically in the
			// footer.
			graphics.drawImage(MenuItem.loadIcon(icon), windowWidth / 2 + 1,
					screenHeight2 + screenHeight + screenHeight2 / 2 - 1,
					Graphics.HCENTER | Graphics.VCENTER);
		}
		graphics.setFont(font);
		if (rightText != null) {
			graphics.drawString(rightText, windowWidth - 5, screenHeight2
					+ screenHeight + screenHeight2 - 2, Graphics.RIGHT
					| Graphics.BOTTOM);
		}

	}

	/**
	 * Row r (item startFrom+r) occupies y from screenHeight2*(r+1), and the cursor is 1-based. For
	 * example, with screenHeight2=20, startFrom 0 and cursor 1, the highlight sits at y 19 and the
	 * label bottom at y 37. The footer is drawn before the rows and the title after them.
	 */
	final synchronized void drawBoard(Graphics graphics, FolderNode folder) {
		int cursor;
		Vector images;
		int startFrom;
		layoutMode = 1;
		int cursorIndex;
		startFrom = (folder).getStart();
		cursor = (folder).getCursor();
		images = (folder).getItems();
		graphics.setColor(0xff, 0xff, 0xff);
		graphics.fillRect(0, screenHeight2, windowWidth, screenHeight);
		drawFooterBar(graphics, ((FolderNode) folder).getFooterLeft(),
				((FolderNode) folder).getFooterIcon(),
				((FolderNode) folder).getFooterRight());

		// No highlight is drawn for an empty folder or when the cursor is not past startFrom.
		if (((FolderNode) folder).getItems().size() > 0
				&& cursor - startFrom > 0) {
			graphics.setColor(50, 50, 50);
			graphics.drawRect(0, (cursor - startFrom) * screenHeight2 - 1,

			windowWidth - 2, screenHeight2 + 1);
			if (backStyle == 0) {
				graphics.setColor(130, 85, 75);
			} else if (backStyle == 1) {
				graphics.setColor(96, 96, 96);
			} else {
				graphics.setColor(70, 70, 110);
			}
			graphics.fillRect(0 + 1, (cursor - startFrom) * screenHeight2 + 1
					- 1, windowWidth - 2 - 1, screenHeight2 - 1 + 1);
			graphics.setColor(170, 170, 170);
			graphics.drawLine(0 + 1, (cursor - startFrom) * screenHeight2
					+ screenHeight2 + 1, windowWidth - 1,
					(cursor - startFrom) * screenHeight2 + screenHeight2 + 1);
			graphics.drawLine(windowWidth - 1, (cursor - startFrom)
					* screenHeight2 + 1, windowWidth - 1,
					(cursor - startFrom) * screenHeight2 + screenHeight2);
		}
		
		graphics.setColor(0, 0, 0);
		// Screens up to 210 px wide use x 4/23 for labels and 11 for icon centres; wider screens
		// use 6/26 and 12.
		if (windowWidth <= 210) {
			// Draws up to visibleRows+2 items, limited by the list size through ByteUtil.min.
			for (cursorIndex = startFrom; cursorIndex < ByteUtil.min(images
					.size(), startFrom + FolderNode.visibleRows + 2); cursorIndex++) {
				// Items with no image and a type outside 40 to 62 get only a label. All others
				// leave a left column for an icon or a colour swatch.
				if (((MenuItem) images.elementAt(cursorIndex)).getImage() == null
						&& (((MenuItem) images.elementAt(cursorIndex)).getType() < 40 || ((MenuItem) images
								.elementAt(cursorIndex)).getType() > 62)) {
					// This reduces to cursorIndex+1 == cursor, so only the highlighted row's label
					// is drawn in white.
					if ((cursorIndex + 1) - startFrom == cursor - startFrom) {
						graphics.setColor(255, 255, 255);
						graphics.drawString(
								((MenuItem) images.elementAt(cursorIndex))
										.getLabel(), 4, (cursorIndex - startFrom)
										* screenHeight2 + screenHeight2
										+ screenHeight2 - 3,
								Graphics.BOTTOM | Graphics.LEFT);
						graphics.setColor(0, 0, 0);
					} else
						graphics.drawString(((MenuItem) images
								.elementAt(cursorIndex)).getLabel(), 4,
								(cursorIndex - startFrom) * screenHeight2
										+ screenHeight2 + screenHeight2 - 3,
								Graphics.BOTTOM | Graphics.LEFT);
				} else {
					if ((cursorIndex + 1) - startFrom == cursor - startFrom) {
						graphics.setColor(255, 255, 255);
						graphics.drawString(
								((MenuItem) images.elementAt(cursorIndex))
										.getLabel(), 23, (cursorIndex - startFrom)
										* screenHeight2 + screenHeight2
										+ screenHeight2 - 3,
								Graphics.BOTTOM | Graphics.LEFT);
						graphics.setColor(0, 0, 0);
					} else
						graphics.drawString(((MenuItem) images
								.elementAt(cursorIndex)).getLabel(), 23,
								(cursorIndex - startFrom) * screenHeight2
										+ screenHeight2 + screenHeight2 - 3,
								Graphics.BOTTOM | Graphics.LEFT);
					// Types 40 to 62 map to palette indexes 0 to 22, matching setColorByIndex's
					// cases, and are drawn as a 16 x 16 square centred in the row. The previous
					// colour is restored afterwards.
					if (((MenuItem) images.elementAt(cursorIndex)).getType() >= 40
							&& ((MenuItem) images.elementAt(cursorIndex))
									.getType() <= 62) {
						int oldColor = graphics.getColor();
						setColorByIndex(graphics, (byte) (((MenuItem) images
								.elementAt(cursorIndex)).getType() - 40));
						graphics.fillRect(
								3,
								(cursorIndex - startFrom) * screenHeight2
										+ screenHeight2 + screenHeight2 / 2 - 8, 16,
								16);
						graphics.setColor(oldColor);
					} else {
						graphics.drawImage(((MenuItem) images
								.elementAt(cursorIndex)).getImage(), 11,
								(cursorIndex - startFrom) * screenHeight2
										+ screenHeight2 + screenHeight2 / 2,
								Graphics.HCENTER | Graphics.VCENTER);
					}
				}
			}
		} else {
			for (cursorIndex = startFrom; cursorIndex < ByteUtil.min(images
					.size(), startFrom + FolderNode.visibleRows + 2); cursorIndex++) {
				if (((MenuItem) images.elementAt(cursorIndex)).getImage() == null
						&& (((MenuItem) images.elementAt(cursorIndex)).getType() < 40 || ((MenuItem) images
								.elementAt(cursorIndex)).getType() > 62)) {
					if ((cursorIndex + 1) - startFrom == cursor - startFrom) {
						graphics.setColor(255, 255, 255);
						graphics.drawString(
								((MenuItem) images.elementAt(cursorIndex))
										.getLabel(), 6, (cursorIndex - startFrom)
										* screenHeight2 + screenHeight2
										+ screenHeight2 - 3,
								Graphics.BOTTOM | Graphics.LEFT);
						graphics.setColor(0, 0, 0);
					} else
						graphics.drawString(((MenuItem) images
								.elementAt(cursorIndex)).getLabel(), 6,
								(cursorIndex - startFrom) * screenHeight2
										+ screenHeight2 + screenHeight2 - 3,
								Graphics.BOTTOM | Graphics.LEFT);
				} else {
					if ((cursorIndex + 1) - startFrom == cursor - startFrom) {
						graphics.setColor(255, 255, 255);
						graphics.drawString(
								((MenuItem) images.elementAt(cursorIndex))
										.getLabel(), 26, (cursorIndex - startFrom)
										* screenHeight2 + screenHeight2
										+ screenHeight2 - 3,
								Graphics.BOTTOM | Graphics.LEFT);
						graphics.setColor(0, 0, 0);
					} else
						graphics.drawString(((MenuItem) images
								.elementAt(cursorIndex)).getLabel(), 26,
								(cursorIndex - startFrom) * screenHeight2
										+ screenHeight2 + screenHeight2 - 3,
								Graphics.BOTTOM | Graphics.LEFT);
					if (((MenuItem) images.elementAt(cursorIndex)).getType() >= 40
							&& ((MenuItem) images.elementAt(cursorIndex))
									.getType() <= 62) {
						int oldColor = graphics.getColor();
						setColorByIndex(graphics, (byte) (((MenuItem) images
								.elementAt(cursorIndex)).getType() - 40));
						graphics.fillRect(4, (cursorIndex - startFrom)
								* screenHeight2 + screenHeight2 + screenHeight2
								/ 2 - 8, 16, 16);
						graphics.setColor(oldColor);
					} else {
						graphics.drawImage(((MenuItem) images
								.elementAt(cursorIndex)).getImage(), 12,
								(cursorIndex - startFrom) * screenHeight2
										+ screenHeight2 + screenHeight2 / 2,
								Graphics.HCENTER | Graphics.VCENTER);
					}
				}
			}
		}
		// Draw scrollbar if needed
		if (images.size() > FolderNode.visibleRows && mode != 25) {
			// The scrollbar receives the body top, body height, visible row count, first visible
			// index and total item count.
			paintScrollBar(graphics, false, screenHeight2,
					screenHeight, FolderNode.visibleRows, startFrom, images
							.size());
		}

		// Drawn last, so the title bar covers anything drawn in the top band.
		drawTitleBar(graphics, (folder).getTitleIcon(), (folder).getTitleLeft(),
				(folder).getTitleRight());

	}

	/**
	 * Divides the area into three equal rows. For example, with windowHeight 320 and screenHeight2
	 * 20, rows are (320-40)/3=93 px high with side buttons and (320-20)/3=100 px without.
	 */
	private void drawList(Graphics graphics, FolderNode folder) {
		layoutMode = 3;
		int itemIndex;
		int rowHeight;
		if (showSideButtons) {
			rowHeight = (windowHeight - screenHeight2 - screenHeight2) / 3;
		} else {
			rowHeight = (windowHeight - screenHeight2) / 3;
		}
		int startFrom = folder.getStart();
		int cursor = folder.getCursor();
		Vector images = folder.getItems();

		if (folder.getItems().size() > 0) {

			graphics.setColor(120, 120, 120);
			// The highlighted row index is cursor-startFrom-1, because the cursor is 1-based.
			graphics.drawRect(0, screenHeight2 + (cursor - startFrom - 1)
					* rowHeight - 1, windowWidth - 2, rowHeight + 1);
			if (backStyle == 0) {
				graphics.setColor(130, 85, 75);
			} else if (backStyle == 1) {
				graphics.setColor(96, 96, 96);
			} else {
				graphics.setColor(70, 70, 100);
			}

			graphics.fillRect(0 + 1, screenHeight2 + (cursor - startFrom - 1)
					* rowHeight + 1 - 1, windowWidth - 2 - 1, rowHeight - 1 + 1);
			graphics.setColor(50, 50, 50);
			graphics.drawLine(0 + 1, screenHeight2 + (cursor - startFrom)
					* rowHeight + 1, windowWidth - 1, screenHeight2
					+ (cursor - startFrom) * rowHeight + 1);
			graphics.drawLine(windowWidth - 1, screenHeight2 + (cursor
					- startFrom - 1) * rowHeight + 1, windowWidth - 1,
					screenHeight2 + (cursor - startFrom) * rowHeight);
		}

		// Text goes black on a light background and white on a dark one, following
		// setColorByIndex's lightness result.
		if (setColorByIndex(graphics, backSide)) {
			graphics.setColor(0, 0, 0);
		} else {
			graphics.setColor(0xff, 0xff, 0xff);
		}

		// Always reads items 0 to 2, so the folder needs at least three items. Items without an
		// image are skipped entirely, leaving their row empty.
		for (itemIndex = 0; itemIndex < (3); itemIndex++) {
			if (((MenuItem) images.elementAt(itemIndex)).getImage() != null) {
				if ((itemIndex + 1) - startFrom == cursor - startFrom) {
					graphics.setColor(255, 255, 255);
					graphics.drawString(
							((MenuItem) images.elementAt(itemIndex)).getLabel(),
							25, screenHeight2 + (itemIndex - startFrom)
									* rowHeight + rowHeight / 2 + screenHeight2
									/ 2 - 3, Graphics.BOTTOM | Graphics.LEFT);
					// This call only recomputes lightness to restore the text colour after the
					// white selected label; the colour it sets is overwritten at once.
					if (setColorByIndex(graphics, backSide)) {
						graphics.setColor(0, 0, 0);
					} else {
						graphics.setColor(0xff, 0xff, 0xff);
					}
				} else {
					graphics.drawString(
							((MenuItem) images.elementAt(itemIndex)).getLabel(),
							25, screenHeight2 + (itemIndex - startFrom)
									* rowHeight + rowHeight / 2 + screenHeight2
									/ 2 - 3, Graphics.BOTTOM | Graphics.LEFT);

				}
				graphics.drawImage(((MenuItem) images.elementAt(itemIndex))
						.getImage(), 11, screenHeight2 + (itemIndex - startFrom)
						* rowHeight + rowHeight / 2, Graphics.HCENTER
						| Graphics.VCENTER);
			}
		}
	}

	// Sets the colour for the given index; returns true when that colour is light.
	private static boolean setColorByIndex(Graphics graphics, byte index) {
		// Indexes 0 to 22 each have a fixed colour, and anything else falls back to black.
		switch (index) {
			case 0:
				graphics.setColor(0, 0, 0);
				break;
			case 1:
				graphics.setColor(255, 255, 255);
				break;
			case 2:
				graphics.setColor(255, 0, 0);
				break;
			case 3:
				graphics.setColor(153, 0, 0);
				break;
			case 4:
				graphics.setColor(102, 51, 0);
				break;
			case 5:
				graphics.setColor(255, 255, 0);
				break;
			case 6:
				graphics.setColor(255, 255, 102);
				break;
			case 7:
				graphics.setColor(255, 153, 102);
				break;
			case 8:
				graphics.setColor(255, 102, 51);
				break;
			case 9:
				graphics.setColor(0, 255, 0);
				break;
			case 10:
				graphics.setColor(103, 204, 51);
				break;
			case 11:
				graphics.setColor(102, 153, 51);
				break;
			case 12:
				graphics.setColor(51, 102, 0);
				break;
			case 13:
				graphics.setColor(0, 153, 102);
				break;
			case 14:
				graphics.setColor(0, 255, 255);
				break;
			case 15:
				graphics.setColor(0, 153, 255);
				break;
			case 16:
				graphics.setColor(0, 0, 255);
				break;
			case 17:
				graphics.setColor(51, 51, 153);
				break;
			case 18:
				graphics.setColor(153, 51, 153);
				break;
			case 19:
				graphics.setColor(255, 0, 255);
				break;
			case 20:
				graphics.setColor(255, 0, 153);
				break;
			case 21:
				graphics.setColor(255, 0, 102);
				break;
			case 22:
				graphics.setColor(255, 102, 102);
				break;
			default:
				graphics.setColor(0, 0, 0);
		}
		// The colour counts as light when its channels sum to more than 250. For example, index 16
		// (0,0,255) sums to 255, so it is light; index 3 (153,0,0) sums to 153, so it is dark.
		if (graphics.getRedComponent() + graphics.getGreenComponent()
				+ graphics.getBlueComponent() > 250) {
			return true;
		} else {
			return false;
		}

	}

	private void drawBackground(Graphics graphics) {
		setColorByIndex(graphics, backSide);
		// Fills the whole window, bars included, with the backSide colour.
		graphics.fillRect(0, 0, windowWidth, windowHeight);

		graphics.setColor(70, 70, 70);
		// The divider splits the body in half. Without side buttons, the bottom bar's height
		// counts as part of the body. For example, with 20 and 280 the divider is at y 160 with
		// side buttons and y 170 without.
		if (showSideButtons) {
			graphics.drawLine(0, screenHeight2 + screenHeight / 2, windowWidth,
					screenHeight2 + screenHeight / 2);
		} else {
			graphics.drawLine(0, screenHeight2 + (screenHeight2 + screenHeight)
					/ 2, windowWidth, screenHeight2
					+ (screenHeight2 + screenHeight) / 2);
		}
	}

	/**
	 * Passes bodyFont, a start of screenHeight2 and an extent. In split view the extent stops at
	 * drawBackground's divider; otherwise it covers the whole text area. For example, split with
	 * no side buttons gives (280+20)/2=150.
	 */
	private TextScreen createHeaderItem(String text) {
		if (splitView) {
			if (showSideButtons) {
				return new TextScreen(text, bodyFont, screenHeight2, screenHeight / 2);
			} else {
				return new TextScreen(text, bodyFont, screenHeight2,
						(screenHeight + screenHeight2) / 2);
			}
		} else {
			if (showSideButtons) {
				return new TextScreen(text, bodyFont, screenHeight2, screenHeight);
			} else {
				return new TextScreen(text, bodyFont, screenHeight2, screenHeight
						+ screenHeight2);
			}
		}
	}

	/**
	 * In split view the area starts one pixel below the divider and takes the remainder minus one.
	 * For example, with no side buttons it starts at 20+150+1=171 with extent 300-150-1=149.
	 * Outside split view it matches createHeaderItem.
	 */
	private TextScreen createFooterItem(String text) {
		if (splitView) {
			if (showSideButtons) {
				return new TextScreen(text, bodyFont, screenHeight2 + screenHeight
						/ 2 + 1, screenHeight - screenHeight / 2 - 1);
			} else {
				return new TextScreen(text, bodyFont, screenHeight2
						+ (screenHeight + screenHeight2) / 2 + 1,
						screenHeight + screenHeight2 - (screenHeight + screenHeight2)
								/ 2 - 1);
			}
		} else {
			if (showSideButtons) {
				return new TextScreen(text, bodyFont, screenHeight2, screenHeight);
			} else {
				return new TextScreen(text, bodyFont, screenHeight2, screenHeight
						+ screenHeight2);
			}
		}
	}

}
