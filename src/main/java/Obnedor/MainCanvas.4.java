/*
 * Draws a menu-style interface: a gradient header bar, a body of rows taken from a Paginator, an
 * optional scroll bar and a gradient footer bar. All of it goes through one Graphics, and paint
 * copies backBuffer to the screen. drawPage is the main path: it clears the body, calls
 * drawHeader, highlights the cursor row, draws each visible item as text with an icon or colour
 * swatch, then calls drawFooter. drawFooter can start this object's run method on a second thread,
 * which redraws the footer label in alternating colours until animState is set to 2. Shared layout
 * state is canvasWidth, lineHeight (the bar and row height) and textHeight (the body height), and
 * backgroundColor picks one of three gradient themes.
 */
package Obnedor;

import java.util.Date;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MainCanvas extends Canvas implements TextListener, Runnable, CommandListener {
    /**
     * Label drawn in the footer by run; when it is too wide it is cut and ends in "...", and the
     * cut value is stored back into this field, so it stays short afterwards.
     */
    String actionLabel = "Akce";
    /**
     * Only its width, measured in the plain font, is used: run keeps that much room free to the
     * right of actionLabel.
     */
    private String upLabel = "Nahoru";
    String progress10 = "0%-10%";
    String progress30 = "0%-30%";
    /**
     * drawFooter calls isAlive() on this before it replaces it, so it must already hold a Thread
     * when a footer is drawn on screen state 220.
     */
    private Thread animThread;
    /**
     * Controls the loop in run: 2 ends the loop, and run sets it back to 0 when it starts and when
     * it stops normally.
     */
    private int animState;
    /**
     * drawFooter checks for the value 220 to decide whether the blinking label may run.
     */
    int screenState;
    /**
     * drawFooter casts the last element to Paginator, so whenever screenState is 220 the top of
     * this stack must be a Paginator with a valid 1-based cursor.
     */
    public Vector screenStack;
    private Image backBuffer;
    Graphics graphics;
    /**
     * Set to 1 by drawPage and to 3 by drawList.
     */
    private int listMode;
    int currentMenuIndex;
    /**
     * Theme selector for the bars and the highlight: 0 gives a red gradient, 1 a grey one, and any
     * other value a blue one.
     */
    byte backgroundColor;
    /**
     * Palette index passed to applyColorIndex; it sets the body fill and, through its brightness,
     * the text colour in drawList.
     */
    byte backgroundColorIndex;
    /**
     * When true, createRow and createRowAlt split the body into an upper and a lower panel.
     */
    boolean splitScreen;
    /**
     * When false, the body takes over the footer's lineHeight as well, in drawList,
     * drawBackground, createRow and createRowAlt.
     */
    boolean footerVisible;
    /**
     * When true, drawFooter never starts the blinking label and stops any that is running.
     */
    boolean finished;
    private Font font;
    private Font boldFont;
    private Font bodyFont;
    public int canvasWidth;
    public int canvasHeight;
    /**
     * Height of the header bar, the footer bar and each row in drawPage; the body starts at this
     * y.
     */
    int lineHeight;
    /**
     * Height of the body, so the footer separator is at y = lineHeight + textHeight and the footer
     * bar starts one pixel below it.
     */
    private int textHeight;
    private int logoX;
    /**
     * The value -1 makes paint treat logoX as the right edge of the image instead of its left
     * edge.
     */
    private int logoMode;

    // method: run
    // Blinks the footer action label once a second until animState becomes 2.
    public final void run() {
        try {
            animState = 0;
            // Blink timing is based on wall-clock milliseconds since start; the phase is the
            // parity of whole seconds elapsed.
            long startTime = new Date().getTime();
            int lastBlink = 0;
            while (animState != 2) {
                Thread.sleep(50L);
                int elapsed;
                // The label is redrawn only when the phase differs from the last one drawn.
                // lastBlink starts at 0, so nothing is drawn in the first second: at 1400 ms the
                // phase is 1, so a white draw follows; at 2300 ms the phase is 0 with lastBlink 1,
                // so an orange draw follows.
                if ((elapsed = (int)(new Date().getTime() - startTime)) / 1000 % 2 == 0 && lastBlink == 0
                        || elapsed / 1000 % 2 == 1 && lastBlink == 1) {
                    continue;
                }
                graphics.setFont(boldFont);
                int upWidth = font.stringWidth(upLabel);
                int trimmed = 0;
                // The 15 pixels are margin. The loop removes characters until the prefix plus
                // "..." plus upLabel fits, but always keeps at least two characters.
                if (boldFont.stringWidth(actionLabel) + upWidth + 15 > canvasWidth) {
                    int dotsWidth = boldFont.stringWidth("...");
                    for (; (boldFont.substringWidth(actionLabel, 0, actionLabel.length() - trimmed) + dotsWidth
                            + upWidth + 15 > canvasWidth)
                            && (trimmed < actionLabel.length() - 2); trimmed++) {
                    }
                    // The kept text is one character shorter than the measured prefix, and this
                    // checks that last kept character: a trailing space is dropped so that "..."
                    // does not follow a gap.
                    if (actionLabel.charAt(actionLabel.length() - 2 - trimmed) == ' ') {
                        trimmed++;
                    }
                    // Example: a 10-character label with trimmed = 3 keeps substring(0, 6), or
                    // substring(0, 5) if charAt(5) is a space, and then adds "...".
                    actionLabel = new StringBuffer()
                            .append(actionLabel.substring(0, actionLabel.length() - 1 - trimmed))
                            .append("...")
                            .toString();
                }
                // Even seconds draw orange and odd seconds white, at the same footer baseline that
                // drawFooter uses, so each draw covers the previous one.
                if (elapsed / 1000 % 2 == 0) {
                    graphics.setColor(255, 153, 0);
                    // Anchor 36 is BOTTOM|LEFT, so the y value is the text bottom, two pixels
                    // above the footer's lower edge.
                    graphics.drawString(actionLabel, 3, lineHeight + textHeight + lineHeight - 2, 36);
                    lastBlink = 0;
                } else {
                    graphics.setColor(255, 255, 255);
                    graphics.drawString(actionLabel, 3, lineHeight + textHeight + lineHeight - 2, 36);
                    lastBlink = 1;
                }
                // Every drawing method here ends with the plain font selected, and other code
                // depends on that.
                graphics.setFont(font);
                repaint();
            }
            // Resetting to 0 after a stop request lets the next check in drawFooter start a fresh
            // thread.
            animState = 0;
            return;
        } catch (InterruptedException ex) {
            return;
        }
    }

    // method: paint
    public final void paint(Graphics graphics) {
        // Anchor 24 is TOP|RIGHT and 20 is TOP|LEFT.
        if (logoMode == -1) {
            graphics.drawImage(backBuffer, logoX, 0, 24);
            return;
        }
        graphics.drawImage(backBuffer, logoX, 0, 20);
    }

    // method: drawHeader
    final void drawHeader(Graphics graphics, int imageIndex, String text, String rightText) {
        int half;
        int step;
        // Each theme fills the bar line by line, so the bar gets darker toward the bottom. From
        // row half on, the base value drops by 9, which makes a visible step. Example with
        // lineHeight 20: step is 4 and half is 9, so the red value goes 105, 101, ... 73, then row
        // 9 gives 60 and row 19 gives 20. If lineHeight is over 80, step becomes 0 and the bar is
        // flat.
        if (backgroundColor == 0) {
            half = lineHeight / 2 - 1;
            step = 80 / lineHeight;
            for (int row = 0; row < lineHeight; row++) {
                if (row < half) graphics.setColor(105 - step * row, 10, 10);
                else graphics.setColor(96 - step * row, 10, 10);
                graphics.drawLine(0, row, canvasWidth, row);
            }
        } else if (backgroundColor == 1) {
            half = lineHeight / 2 - 1;
            step = 80 / lineHeight;
            for (int row = 0; row < lineHeight; row++) {
                if (row < half) graphics.setColor(105 - step * row, 105 - step * row, 105 - step * row);
                else graphics.setColor(96 - step * row, 96 - step * row, 96 - step * row);
                graphics.drawLine(0, row, canvasWidth, row);
            }
        } else {
            // The blue theme uses 75 as the range and lowers red and green at half the rate of
            // blue.
            half = lineHeight / 2 - 1;
            step = 75 / lineHeight;
            for (int row = 0; row < lineHeight; row++) {
                if (row < half) graphics.setColor(60 - step * row / 2, 60 - step * row / 2, 107 - step * row);
                else graphics.setColor(56 - step * row / 2, 56 - step * row / 2, 97 - step * row);
                graphics.drawLine(0, row, canvasWidth, row);
            }
        }
        // The last row of the bar is redrawn black to mark the edge.
        graphics.setColor(0, 0, 0);
        graphics.drawLine(0, lineHeight - 1, canvasWidth, lineHeight - 1);
        graphics.setColor(255, 255, 255);
        graphics.setFont(boldFont);
        if (text != null) {
            // The pilcrow character is shown as a vertical bar.
            String trimmedText = text.replace('\u00b6', '|');
            int charWidth = boldFont.charWidth('8');
            int trimmed = 0;
            // The text is centred, so half its width is compared with half the canvas minus 5
            // pixels and three '8' widths. That keeps a margin on each side for the icon and the
            // right text. Unlike the footer, the width of "..." is not included here.
            if (boldFont.substringWidth(trimmedText, 0, trimmedText.length()) / 2 > canvasWidth / 2 - 5 - charWidth * 3) {
                for (; (boldFont.substringWidth(trimmedText, 0, trimmedText.length() - trimmed) / 2 > canvasWidth / 2
                        - 5 - charWidth * 3) && (trimmed < trimmedText.length() - 2); trimmed++) {
                }
                // Same trimming as in run: the kept prefix is one character shorter than the
                // measured one, and a trailing space is removed as well.
                if (trimmedText.charAt(trimmedText.length() - 2 - trimmed) == ' ') {
                    trimmed++;
                }
                trimmedText = new StringBuffer()
                        .append(trimmedText.substring(0, trimmedText.length() - 1 - trimmed))
                        .append("...")
                        .toString();
            }
            // Anchor 33 is BOTTOM|HCENTER, which centres the text on the canvas.
            graphics.drawString(trimmedText, canvasWidth / 2, lineHeight - 3, 33);
            if (imageIndex > 0) {
                // Anchor 10 is VCENTER|RIGHT, so the icon ends 4 pixels left of the left edge of
                // the trimmed, centred text.
                graphics.drawImage(MenuItem.imageAt(imageIndex), canvasWidth / 2
                        - boldFont.substringWidth(trimmedText, 0, trimmedText.length()) / 2 - 4, lineHeight / 2, 10);
            }
        } else if (imageIndex > 0) {
            // With no text, the icon is centred in the bar (anchor 3, VCENTER|HCENTER).
            graphics.drawImage(MenuItem.imageAt(imageIndex), canvasWidth / 2, lineHeight / 2, 3);
        }
        if (rightText != null) {
            // The exact value "hodiny" is replaced by image 9, right-aligned 5 pixels from the
            // edge; any other string is drawn as text with anchor 40 (BOTTOM|RIGHT).
            if (rightText.equals("hodiny")) {
                graphics.drawImage(MenuItem.imageAt(9), canvasWidth - 5, lineHeight / 2 - 1, 10);
            } else {
                graphics.drawString(rightText, canvasWidth - 5, lineHeight - 3, 40);
            }
        }
        graphics.setFont(font);
    }

    // method: drawFooter
    private void drawFooter(Graphics graphics, String text, int imageIndex, String rightText) {
        graphics.setColor(0, 0, 0);
        // The black separator sits on the last body line, and the gradient starts one pixel below
        // it.
        graphics.drawLine(0, lineHeight + textHeight, canvasWidth, lineHeight + textHeight);
        int half;
        int step;
        // The same gradients as the header, except that the lower half uses bases one lower.
        if (backgroundColor == 0) {
            half = lineHeight / 2 - 1;
            step = 80 / lineHeight;
            for (int row = 0; row < lineHeight; row++) {
                if (row < half) graphics.setColor(105 - step * row, 10, 10);
                else graphics.setColor(95 - step * row, 10, 10);
                graphics.drawLine(0, lineHeight + textHeight + 1 + row, canvasWidth, lineHeight + textHeight + 1 + row);
            }
        } else if (backgroundColor == 1) {
            half = lineHeight / 2 - 1;
            step = 80 / lineHeight;
            for (int row = 0; row < lineHeight; row++) {
                if (row < half) graphics.setColor(105 - step * row, 105 - step * row, 105 - step * row);
                else graphics.setColor(95 - step * row, 95 - step * row, 95 - step * row);
                graphics.drawLine(0, lineHeight + textHeight + 1 + row, canvasWidth, lineHeight + textHeight + 1 + row);
            }
        } else {
            half = lineHeight / 2 - 1;
            step = 75 / lineHeight;
            for (int row = 0; row < lineHeight; row++) {
                if (row < half) graphics.setColor(60 - step * row / 2, 60 - step * row / 2, 107 - step * row);
                else graphics.setColor(55 - step * row / 2, 55 - step * row / 2, 96 - step * row);
                graphics.drawLine(0, lineHeight + textHeight + 1 + row, canvasWidth, lineHeight + textHeight + 1 + row);
            }
        }
        graphics.setFont(boldFont);
        graphics.setColor(255, 255, 255);
        if (text != null) {
            // Text is trimmed only when rightText is present. Its width is measured in the plain
            // font, because it is drawn in that font below.
            if (rightText != null) {
                int rightWidth = font.stringWidth(rightText);
                int trimmed = 0;
                if (boldFont.stringWidth(text) + rightWidth + 15 > canvasWidth) {
                    int dotsWidth = boldFont.stringWidth("...");
                    for (; boldFont.substringWidth(text, 0, text.length() - trimmed) + dotsWidth + rightWidth + 15 > canvasWidth
                            && trimmed < text.length() - 2; trimmed++) {
                    }
                    if (text.charAt(text.length() - 2 - trimmed) == ' ') {
                        trimmed++;
                    }
                    text = new StringBuffer()
                            .append(text.substring(0, text.length() - 1 - trimmed))
                            .append("...")
                            .toString();
                }
            }
            // Start the blinking label thread when the selected item on screen 220 has index 21.
            if (!finished && screenState == 220) {
                // getCursor() is 1-based, so the selected item is at cursor - 1.
                Paginator lastScreen = (Paginator) screenStack.lastElement();
                if (((MenuItem) lastScreen.getItems().elementAt(((Paginator) screenStack.lastElement()).getCursor() - 1))
                        .getIndex() == 21 && !animThread.isAlive()) {
                    // The orange set here colours this call's drawString, so the label starts
                    // orange on the pass that starts the thread.
                    graphics.setColor(255, 153, 0);
                    animThread = new Thread(this);
                    animThread.start();
                }
            }
            // In every other case a stop is requested. When the thread has just been started the
            // condition is false, so it is not stopped straight away.
            if (screenState != 220
                    || finished
                    || ((MenuItem) ((Paginator) screenStack.lastElement()).getItems()
                            .elementAt(((Paginator) screenStack.lastElement()).getCursor() - 1)).getIndex() != 21) {
                animState = 2;
            }
            // Drawn in white, or in orange right after the thread was started; the colour is then
            // reset to white.
            graphics.drawString(text, 3, lineHeight + textHeight + lineHeight - 2, 36);
            graphics.setColor(255, 255, 255);
        }
        // The value 0 means no footer icon; any other value is centred in the footer bar.
        if (imageIndex != 0) {
            graphics.drawImage(MenuItem.imageAt(imageIndex), canvasWidth / 2 + 1,
                    lineHeight + textHeight + lineHeight / 2 - 1, 3);
        }
        graphics.setFont(font);
        // The right text is drawn in the plain font, matching the width used when trimming.
        if (rightText != null) {
            graphics.drawString(rightText, canvasWidth - 5, lineHeight + textHeight + lineHeight - 2, 40);
        }
    }

    // method: drawPage
    final synchronized void drawPage(Graphics graphics, Paginator paginator) {
        // Synchronized, so two drawPage calls on this object never overlap. run draws to the same
        // graphics without this lock.
        listMode = 1;
        int firstVisible = paginator.getFirstVisible();
        int cursor = paginator.getCursor();
        Vector items = paginator.getItems();
        graphics.setColor(255, 255, 255);
        // Only the body is cleared; drawHeader and drawFooter repaint the bars in full.
        graphics.fillRect(0, lineHeight, canvasWidth, textHeight);
        // The paginator's number is used as the header icon index, its level as the centred text
        // and its title as the right text.
        drawHeader(graphics, paginator.getNumber(), paginator.getLevel(), paginator.getTitle());
        // The cursor is 1-based, and visible offset r = cursor - firstVisible puts the highlight
        // at y = r * lineHeight, which is row r - 1 below the header. Example: firstVisible 3 and
        // cursor 5 give r = 2, so the band covers item 4. When the cursor is at or before
        // firstVisible, no highlight is drawn.
        if (paginator.getItems().size() > 0 && cursor - firstVisible > 0) {
            graphics.setColor(50, 50, 50);
            graphics.drawRect(0, (cursor - firstVisible) * lineHeight - 1, canvasWidth - 2, lineHeight + 1);
            if (backgroundColor == 0) graphics.setColor(130, 85, 75);
            else if (backgroundColor == 1) graphics.setColor(96, 96, 96);
            else graphics.setColor(70, 70, 110);
            graphics.fillRect(1, (cursor - firstVisible) * lineHeight + 1 - 1, canvasWidth - 3, lineHeight - 1 + 1);
            // A light line under the band and one at its right edge give it a raised look.
            graphics.setColor(170, 170, 170);
            graphics.drawLine(1, (cursor - firstVisible) * lineHeight + lineHeight + 1, canvasWidth - 1,
                    (cursor - firstVisible) * lineHeight + lineHeight + 1);
            graphics.drawLine(canvasWidth - 1, (cursor - firstVisible) * lineHeight + 1, canvasWidth - 1,
                    (cursor - firstVisible) * lineHeight + lineHeight);
        }
        graphics.setColor(0, 0, 0);
        // Narrow screens of 210 pixels or less use smaller indents: text at 4 or 23 instead of 6
        // or 26, icons centred at 11 instead of 12, swatches at 3 instead of 4.
        if (canvasWidth <= 210) {
            // Up to pageSize + 2 rows are drawn from firstVisible, limited by the item count, so
            // rows below the body can be drawn and are then covered by the footer.
            for (int i1 = firstVisible; i1 < ByteUtil.min(items.size(), firstVisible + Paginator.pageSize + 2); i1++) {
                // Items with no image that are not colour swatches get plain text at the left
                // margin; all others are indented to make room for the icon or swatch.
                if (((MenuItem) items.elementAt(i1)).getImage() == null
                        && (((MenuItem) items.elementAt(i1)).getIndex() < 40 || ((MenuItem) items.elementAt(i1)).getIndex() > 62)) {
                    // This is the highlighted row (item index cursor - 1), so its text is white on
                    // the band and then black again.
                    if (i1 + 1 - firstVisible == cursor - firstVisible) {
                        graphics.setColor(255, 255, 255);
                        graphics.drawString(((MenuItem) items.elementAt(i1)).getText(), 4, (i1 - firstVisible)
                                * lineHeight + lineHeight + lineHeight - 3, 36);
                        graphics.setColor(0, 0, 0);
                    } else {
                        graphics.drawString(((MenuItem) items.elementAt(i1)).getText(), 4, (i1 - firstVisible)
                                * lineHeight + lineHeight + lineHeight - 3, 36);
                    }
                } else {
                    if (i1 + 1 - firstVisible == cursor - firstVisible) {
                        graphics.setColor(255, 255, 255);
                        graphics.drawString(((MenuItem) items.elementAt(i1)).getText(), 23, (i1 - firstVisible)
                                * lineHeight + lineHeight + lineHeight - 3, 36);
                        graphics.setColor(0, 0, 0);
                    } else {
                        graphics.drawString(((MenuItem) items.elementAt(i1)).getText(), 23, (i1 - firstVisible)
                                * lineHeight + lineHeight + lineHeight - 3, 36);
                    }
                    // Indices 40..62 are color swatches rather than images.
                    if (((MenuItem) items.elementAt(i1)).getIndex() >= 40
                            && ((MenuItem) items.elementAt(i1)).getIndex() <= 62) {
                        // applyColorIndex overwrites the current colour, so it is saved and
                        // restored around the swatch.
                        int color = graphics.getColor();
                        // Index 40 to 62 maps onto palette 0 to 22. The swatch is 16 by 16 and
                        // centred on the row.
                        applyColorIndex(graphics, (byte) (((MenuItem) items.elementAt(i1)).getIndex() - 40));
                        graphics.fillRect(3, (i1 - firstVisible) * lineHeight + lineHeight + lineHeight / 2 - 8,
                                16, 16);
                        graphics.setColor(color);
                    } else {
                        graphics.drawImage(((MenuItem) items.elementAt(i1)).getImage(), 11,
                                (i1 - firstVisible) * lineHeight + lineHeight + lineHeight / 2, 3);
                    }
                }
            }
        } else {
            for (int i1 = firstVisible; i1 < ByteUtil.min(items.size(), firstVisible + Paginator.pageSize + 2); i1++) {
                if (((MenuItem) items.elementAt(i1)).getImage() == null
                        && (((MenuItem) items.elementAt(i1)).getIndex() < 40 || ((MenuItem) items.elementAt(i1)).getIndex() > 62)) {
                    if (i1 + 1 - firstVisible == cursor - firstVisible) {
                        graphics.setColor(255, 255, 255);
                        graphics.drawString(((MenuItem) items.elementAt(i1)).getText(), 6, (i1 - firstVisible)
                                * lineHeight + lineHeight + lineHeight - 3, 36);
                        graphics.setColor(0, 0, 0);
                    } else {
                        graphics.drawString(((MenuItem) items.elementAt(i1)).getText(), 6, (i1 - firstVisible)
                                * lineHeight + lineHeight + lineHeight - 3, 36);
                    }
                } else {
                    if (i1 + 1 - firstVisible == cursor - firstVisible) {
                        graphics.setColor(255, 255, 255);
                        graphics.drawString(((MenuItem) items.elementAt(i1)).getText(), 26, (i1 - firstVisible)
                                * lineHeight + lineHeight + lineHeight - 3, 36);
                        graphics.setColor(0, 0, 0);
                    } else {
                        graphics.drawString(((MenuItem) items.elementAt(i1)).getText(), 26, (i1 - firstVisible)
                                * lineHeight + lineHeight + lineHeight - 3, 36);
                    }
                    if (((MenuItem) items.elementAt(i1)).getIndex() >= 40
                            && ((MenuItem) items.elementAt(i1)).getIndex() <= 62) {
                        int color = graphics.getColor();
                        applyColorIndex(graphics, (byte) (((MenuItem) items.elementAt(i1)).getIndex() - 40));
                        graphics.fillRect(4, (i1 - firstVisible) * lineHeight + lineHeight + lineHeight / 2 - 8,
                                16, 16);
                        graphics.setColor(color);
                    } else {
                        graphics.drawImage(((MenuItem) items.elementAt(i1)).getImage(), 12,
                                (i1 - firstVisible) * lineHeight + lineHeight + lineHeight / 2, 3);
                    }
                }
            }
        }
        // A scroll bar is shown only when the items are more than fit on a page and
        // currentMenuIndex is not 25.
        if (items.size() > Paginator.pageSize && currentMenuIndex != 25) {
            drawScrollBar(graphics, false, lineHeight, textHeight, Paginator.pageSize, firstVisible, items.size());
        }
        // The subtitle becomes the footer text, the description the footer icon index and the
        // caption the right-hand text.
        drawFooter(graphics, paginator.getSubtitle(), paginator.getDescription(), paginator.getCaption());
    }

    // method: drawList
    private void drawList(Graphics graphics, Paginator paginator) {
        // The body is split into three equal rows. Example: canvasHeight 320 and lineHeight 20
        // with the footer shown give (320 - 40) / 3 = 93 pixels per row.
        listMode = 3;
        int rowHeight;
        if (footerVisible)
            rowHeight = (canvasHeight - lineHeight - lineHeight) / 3;
        else
            rowHeight = (canvasHeight - lineHeight) / 3;
        int firstVisible = paginator.getFirstVisible();
        int cursor = paginator.getCursor();
        Vector items = paginator.getItems();
        // Here the cursor row is cursor - firstVisible - 1 from the top of the body, so cursor 1
        // with firstVisible 0 highlights the first row.
        if (paginator.getItems().size() > 0) {
            graphics.setColor(120, 120, 120);
            graphics.drawRect(0, lineHeight + (cursor - firstVisible - 1) * rowHeight - 1, canvasWidth - 2, rowHeight + 1);
            if (backgroundColor == 0) graphics.setColor(130, 85, 75);
            else if (backgroundColor == 1) graphics.setColor(96, 96, 96);
            else graphics.setColor(70, 70, 100);
            graphics.fillRect(1, lineHeight + (cursor - firstVisible - 1) * rowHeight + 1 - 1, canvasWidth - 3, rowHeight - 1 + 1);
            graphics.setColor(50, 50, 50);
            graphics.drawLine(1, lineHeight + (cursor - firstVisible) * rowHeight + 1, canvasWidth - 1,
                    lineHeight + (cursor - firstVisible) * rowHeight + 1);
            graphics.drawLine(canvasWidth - 1, lineHeight + (cursor - firstVisible - 1) * rowHeight + 1,
                    canvasWidth - 1, lineHeight + (cursor - firstVisible) * rowHeight);
        }
        // The text colour is set by contrast: black on a light body colour, white on a dark one.
        if (applyColorIndex(graphics, backgroundColorIndex)) {
            graphics.setColor(0, 0, 0);
        } else {
            graphics.setColor(255, 255, 255);
        }
        // Items 0 to 2 are always read, so the list must hold at least three items. Items without
        // an image are skipped.
        for (int i2 = 0; i2 < 3; i2++) {
            if (((MenuItem) items.elementAt(i2)).getImage() != null) {
                // The selected row gets white text, and the contrast colour is then worked out
                // again for the rows that follow.
                if (i2 + 1 - firstVisible == cursor - firstVisible) {
                    graphics.setColor(255, 255, 255);
                    graphics.drawString(((MenuItem) items.elementAt(i2)).getText(), 25, lineHeight
                            + (i2 - firstVisible) * rowHeight + rowHeight / 2 + lineHeight / 2 - 3, 36);
                    if (applyColorIndex(graphics, backgroundColorIndex)) {
                        graphics.setColor(0, 0, 0);
                    } else {
                        graphics.setColor(255, 255, 255);
                    }
                } else {
                    graphics.drawString(((MenuItem) items.elementAt(i2)).getText(), 25, lineHeight
                            + (i2 - firstVisible) * rowHeight + rowHeight / 2 + lineHeight / 2 - 3, 36);
                }
                // The icon is centred at x = 11 and halfway down its row.
                graphics.drawImage(((MenuItem) items.elementAt(i2)).getImage(), 11, lineHeight
                        + (i2 - firstVisible) * rowHeight + rowHeight / 2, 3);
            }
        }
    }

    // method: applyColorIndex
    // Sets the palette color and returns true when it is a light color.
    private static boolean applyColorIndex(Graphics graphics, byte colorIndex) {
        // Indices 0 to 22 each select one fixed RGB colour; any other value gives black.
        switch (colorIndex) {
            case 0: graphics.setColor(0, 0, 0); break;
            case 1: graphics.setColor(255, 255, 255); break;
            case 2: graphics.setColor(255, 0, 0); break;
            case 3: graphics.setColor(153, 0, 0); break;
            case 4: graphics.setColor(102, 51, 0); break;
            case 5: graphics.setColor(255, 255, 0); break;
            case 6: graphics.setColor(255, 255, 102); break;
            case 7: graphics.setColor(255, 153, 102); break;
            case 8: graphics.setColor(255, 102, 51); break;
            case 9: graphics.setColor(0, 255, 0); break;
            case 10: graphics.setColor(103, 204, 51); break;
            case 11: graphics.setColor(102, 153, 51); break;
            case 12: graphics.setColor(51, 102, 0); break;
            case 13: graphics.setColor(0, 153, 102); break;
            case 14: graphics.setColor(0, 255, 255); break;
            case 15: graphics.setColor(0, 153, 255); break;
            case 16: graphics.setColor(0, 0, 255); break;
            case 17: graphics.setColor(51, 51, 153); break;
            case 18: graphics.setColor(153, 51, 153); break;
            case 19: graphics.setColor(255, 0, 255); break;
            case 20: graphics.setColor(255, 0, 153); break;
            case 21: graphics.setColor(255, 0, 102); break;
            case 22: graphics.setColor(255, 102, 102); break;
            default: graphics.setColor(0, 0, 0); break;
        }
        // "Light" means the sum of R, G and B is over 250. Index 3 (153, 0, 0) sums to 153 and
        // gives false, index 1 gives 765 and true, and index 17 (51, 51, 153) sums to 255, so it
        // also counts as light.
        if (graphics.getRedComponent() + graphics.getGreenComponent()
                + graphics.getBlueComponent() > 250) {
            return true;
        }
        return false;
    }

    // method: drawBackground
    private void drawBackground(Graphics graphics) {
        // The whole canvas is filled with the body colour, and the return value is not used.
        applyColorIndex(graphics, backgroundColorIndex);
        graphics.fillRect(0, 0, canvasWidth, canvasHeight);
        graphics.setColor(70, 70, 70);
        // The grey divider is placed at the middle of the body, and the body includes the footer
        // area when the footer is hidden. This matches where createRow ends and createRowAlt
        // begins.
        if (footerVisible) {
            graphics.drawLine(0, lineHeight + textHeight / 2, canvasWidth, lineHeight + textHeight / 2);
            return;
        }
        graphics.drawLine(0, lineHeight + (lineHeight + textHeight) / 2, canvasWidth,
                lineHeight + (lineHeight + textHeight) / 2);
    }

    /**
     * Builds the upper panel when the screen is split, otherwise one panel covering the whole
     * body. The last two arguments act as a top and a height: they start at lineHeight and use
     * half the body height, rounded down.
     */
    private TextPanel createRow(int type,
                                  String caption,
                                  String hint,
                                  String detail,
                                  int count,
                                  String note,
                                  String extra) {
        if (splitScreen) {
            if (footerVisible)
                return new TextPanel(type, caption, hint, detail, count, note, extra, bodyFont,
                        lineHeight, textHeight / 2);
            else
                return new TextPanel(type, caption, hint, detail, count, note, extra, bodyFont,
                        lineHeight, (textHeight + lineHeight) / 2);
        }
        if (footerVisible)
            return new TextPanel(type, caption, hint, detail, count, note, extra, bodyFont,
                    lineHeight, textHeight);
        else
            return new TextPanel(type, caption, hint, detail, count, note, extra, bodyFont,
                    lineHeight, textHeight + lineHeight);
    }

    /**
     * Builds the lower panel of a split screen. It starts one pixel below the divider and takes
     * the rest of the body. Example: textHeight 101 with the footer shown gives createRow a height
     * of 50, while this one starts at lineHeight + 51 with height 50. The pixel row at lineHeight
     * + 50 is left for the divider. When the screen is not split, both builders return the same
     * full-body panel.
     */
    private TextPanel createRowAlt(int type,
                                  String caption,
                                  String hint,
                                  String detail,
                                  int count,
                                  String note,
                                  String extra) {
        if (splitScreen) {
            if (footerVisible)
                return new TextPanel(type, caption, hint, detail, count, note, extra, bodyFont,
                        lineHeight + textHeight / 2 + 1,
                        textHeight - textHeight / 2 - 1);
            else
                return new TextPanel(type, caption, hint, detail, count, note, extra, bodyFont,
                        lineHeight + (textHeight + lineHeight) / 2 + 1,
                        textHeight + lineHeight - (textHeight + lineHeight) / 2 - 1);
        }
        if (footerVisible)
            return new TextPanel(type, caption, hint, detail, count, note, extra, bodyFont,
                    lineHeight, textHeight);
        else
            return new TextPanel(type, caption, hint, detail, count, note, extra, bodyFont,
                    lineHeight, textHeight + lineHeight);
    }

}
