/*
 * Renders the application's screens into an off-screen image and turns touch and key input into
 * navigation commands for handleKey. The pointer handlers work from listMode, which drawRow sets
 * for text dialogs. A press records its zone in currentMenuIndex: the left, middle or right soft
 * key on the bottom bar, or the content area. A release fires a command only when it lands in the
 * same zone, and dragging in the content area scrolls a list or dialog by one line at a time. The
 * layout fields are recomputed whenever the canvas height changes and are copied into
 * Dialog.screenWidth and FolderItem.pageSize. A separate ticker thread watches long presses on
 * list rows.
 */
package Obnedor;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Implements Navigable, Runnable and CommandListener. In this file, the top of screenStack is the
 * folder shown in list and grid modes, and currentDialog, secondaryDialog and errorDialog are the
 * text screens drawn by drawRow.
 */
public final class Application extends Canvas implements Navigable, Runnable, CommandListener {

    private String selectLabel = "Vybrat";
    String actionLabel = "Akce";
    private String emptyLabel = "prázdná";
    String progress10 = "0%-10%";
    String progress30 = "0%-30%";
    MainMidlet midlet;
    /**
     * Runnable whose mode, running, centerX and centerY fields are set by the touch handlers to
     * start or stop a long-press check on a list row.
     */
    private ByteUtil ticker;
    /**
     * Must be assigned before the first touch in list mode, because pointerPressed, pointerDragged
     * and pointerReleased call isAlive on it without a null check.
     */
    private Thread tickerThread;
    /**
     * Line-type codes read by drawRow. Type 0 draws the line through the character at the next
     * line offset, while types 1 and 2 stop one character before it.
     */
    private final static int RENDER_HEADER = 0;
    private final static int RENDER_FOOTER = 1;

    // States of the long-press ticker
    private final static byte HIT_MODE_START = -1;
    /**
     * Written to ticker.mode when a list row is pressed. The ticker is only started while its mode
     * equals HIT_MODE_START.
     */
    private final static byte HIT_MODE_PRESSED = 1;
    /**
     * Written to ticker.running to end a running long-press check: when the finger leaves the row,
     * on release, and before a tap triggers COMMAND_OK.
     */
    private final static byte HIT_MODE_STOP = 2;
    /**
     * Values of listMode, which picks how touches are read: rows of a folder, three stacked
     * buttons, a scrollable text reader, a reader with a top button, or the secondary text dialog.
     */
    private final static int MODE_MENU_LIST = 1;
    private final static int MODE_BUTTON_GRID = 3;
    private final static int MODE_TEXT_READER = 4;
    private final static int MODE_TOP_BUTTON_TEXT_READER = 5;
    private final static int MODE_TEXT_EDITOR = 6;
    /**
     * Values stored in currentMenuIndex on a press: left soft key, middle key, right soft key, or
     * the content area. 0 means no touch is in progress, and 1 means a touch that matched no zone.
     */
    private final static int MODAL_MENU = 21;
    private final static int MODAL_ACTION_MENU = 22;
    private final static int MODAL_CONTEXT_MENU = 23;
    private final static int MODAL_LIST = 24;
    /**
     * Codes passed to handleKey when a touch completes: left key gives COMMAND_BACK, middle gives
     * COMMAND_OK, right gives COMMAND_OPEN.
     */
    private final static int COMMAND_OK = -5;
    private final static int COMMAND_BACK = -6;
    private final static int COMMAND_OPEN = -7;
    /**
     * Written to midlet.pendingKey when a touch starts or a key is released. It replaces the key
     * code that keyPressed stored there.
     */
    private final static int COMMAND_NEW = -1000;

    /**
     * Numeric id of the current screen. drawRow skips the footer for a fixed set of ids, and
     * pointerPressed relabels the middle key on screens 210 and 220.
     */
    int screenState;
    public Vector screenStack;
    /**
     * Off-screen image that the drawing methods paint through graphics. Both are replaced together
     * whenever the layout is recomputed, so graphics always targets the current buffer.
     */
    private Image backBuffer;
    Graphics graphics;
    /**
     * Set by drawRow for text dialogs. In the pointer handlers, a value matching no mode constant
     * makes every touch do nothing.
     */
    private int listMode;
    /**
     * Besides the zone constants, 25 hides the text scroll bar in drawRow. keyPressed only acts
     * while this is 0, so keys are ignored during a touch.
     */
    int currentMenuIndex;
    /**
     * Y of the last scroll step, not of the original press. It is moved each time a step is taken,
     * so every further lineHeight or fontHeight of travel scrolls one more line.
     */
    private int dragStartY;
    /**
     * Set once a drag has scrolled, so the following release does not also count as a tap.
     */
    private boolean dragged;
    /**
     * Selects the scroll thumb colour in drawScrollBar: 0 and 1 have their own colours, and any
     * other value uses the third, bevelled style.
     */
    byte backgroundColor;
    /**
     * Colour indices handed to applyColorIndex for the body background and body text.
     */
    byte backgroundColorIndex;
    byte textColorIndex;
    /**
     * When 1, body-font dialog lines are centred horizontally instead of drawn from x = 7.
     */
    byte alignIndex;
    /**
     * Forces the dialog footer to be drawn, takes a footer row out of the button-grid area, and
     * enables the bottom-bar touch zone in the two top-button text modes.
     */
    boolean addExtraPageParts;
    /**
     * When set, the body background is drawn as a vertical gradient instead of a flat fill.
     */
    boolean gradientFlag;
    /**
     * Compared by identity against Dialog.getFont(). A dialog using this font is drawn black on
     * white, without the configured theme colours.
     */
    private Font font;
    private Font boldFont;
    private Font bodyFont;
    public int canvasWidth;
    public int canvasHeight;
    /**
     * Row height, computed as max(boldFont height + 3, 16). textHeight is the canvas height minus
     * two such rows (header and footer). Example: canvas 320 high with a 17-pixel bold font gives
     * lineHeight 20 and textHeight 280.
     */
    int lineHeight;
    private int textHeight;
    /**
     * While true, keyPressed discards every key.
     */
    private boolean busy;
    Dialog currentDialog;
    Dialog secondaryDialog;
    private Dialog errorDialog;

    // Draws a text dialog: header, optional footer, its wrapped lines and a scroll bar.
    final void drawRow(Graphics graphics, Dialog dialog) {
        // The dialog's identity and font choose the touch mode. An unknown dialog other than
        // errorDialog is passed to showError, and listMode keeps its previous value.
        if (dialog.getFont() == font && dialog == currentDialog) {
            listMode = MODE_TEXT_READER;

        } else if (dialog == currentDialog) {
            listMode = MODE_TOP_BUTTON_TEXT_READER;

        } else if (dialog == secondaryDialog) {
            listMode = MODE_TEXT_EDITOR;

        } else if (dialog != errorDialog) {
            showError("Error with rolString occured. Please report this error to Obnedor team.");
        }
        drawHeader(graphics, dialog.getItemIndex(), dialog.getTitle(), dialog.getLabel());
        // The footer is drawn on every screen except the listed ids. Setting addExtraPageParts
        // brings it back on those screens too.
        if (screenState != 7
                && screenState != 20
                && screenState != 60
                && screenState != 110
                && screenState != 120
                && screenState != 122
                && screenState != 124
                && screenState != 129
                && screenState != 140
                && screenState != 152
                && screenState != 160
                && screenState != 165
                && screenState != 167
                && screenState != 168
                && screenState != 251
                && screenState != 255
                && screenState != 259
                && screenState != 500
                || addExtraPageParts) {
            drawFooter(graphics, dialog.getHint(), dialog.getStyle(), dialog.getSubtitle());
        }
        final int fontHeight = dialog.getFontHeight();
        final int scrollOffset = dialog.getScrollOffset();
        final String text = dialog.getText();
        final Vector offsets = dialog.getLineStarts();
        final Vector typeChars = dialog.getLineTypes();
        final int rowCount = dialog.getRowCount();
        // getPixelWidth is used as the top y of the text area (it is also the fillRect y below),
        // so textY is the vertical centre of that area.
        final int textY = dialog.getPixelWidth() + dialog.getPixelHeight() / 2;
        int linesPerPage;
        // On the first page the count is clamped to the real row count, so short text is centred
        // by its own height. Example: 3 rows with 10 lines per page centres 3 lines. Once
        // scrolled, a full page is always laid out.
        if (scrollOffset == 0) {
            linesPerPage = ByteUtil.min(rowCount, dialog.getLinesPerPage());
        } else {
            linesPerPage = dialog.getLinesPerPage();
        }
        // Dialogs in the base font get a white area with black text. Others use the theme colour
        // indices and the body font.
        if (dialog.getFont() == font) {
            graphics.setColor(255, 255, 255);
            graphics.fillRect(0, dialog.getPixelWidth(), canvasWidth, dialog.getPixelHeight());
        } else {
            applyColorIndex(graphics, backgroundColorIndex);
            // Each row subtracts component/height times the row index, darkening towards the
            // bottom. Example: red 200 over 100 rows gives a step of 2, so the last row has red 2.
            // Integer division makes the step 0 for any component smaller than the height.
            if (gradientFlag) {
                final int y = dialog.getPixelWidth();
                final int height = dialog.getPixelHeight();
                final int r = graphics.getRedComponent();
                final int g = graphics.getGreenComponent();
                final int b = graphics.getBlueComponent();
                final int m_r = r / height;
                final int m_g = g / height;
                final int m_b = b / height;
                for (int i = 0; i < height; i++) {
                    graphics.setColor(r - m_r * i, g - m_g * i, b - m_b * i);
                    graphics.drawLine(0, y + i, canvasWidth, y + i);
                }
            } else {
                graphics.fillRect(0, dialog.getPixelWidth(), canvasWidth, dialog.getPixelHeight());
            }
        }
        if (dialog.getFont() == font) {
            graphics.setColor(0, 0, 0);
        } else {
            graphics.setFont(bodyFont);
            applyColorIndex(graphics, textColorIndex);
        }
        // Line i is drawn at textY + (-(linesPerPage/2) + i - scrollOffset) * fontHeight - isOdd *
        // fontHeight/2, which centres the block on textY. Example: 5 lines, fontHeight 10, textY
        // 100 gives tops at 75 to 115, spanning 75 to 125.
        final int isOdd = linesPerPage % 2;
        // Anchor 17 is HCENTER|TOP at the canvas centre, used only for the body font with
        // alignIndex 1. The other branch uses anchor 20, LEFT|TOP, at x = 7.
        if (dialog.getFont() == bodyFont && alignIndex == 1) {
            for (int i = scrollOffset; i < scrollOffset + linesPerPage; i++) {
                if (i < rowCount) {
                    // The type of line i is read at index i + 1, and its text starts one character
                    // after offsets[i]. Example: offsets 4 and 10 draw characters 5 to 10 for type
                    // 0 and 5 to 9 for types 1 and 2. Rows past rowCount and unknown types draw
                    // nothing.
                    switch (((Byte) typeChars.elementAt(i + 1)).byteValue()) {
                        case RENDER_HEADER:
                            graphics.drawSubstring(text, 1 + ((Integer) offsets.elementAt(i)).intValue(),
                                    ((Integer) offsets.elementAt(i + 1)).intValue() - ((Integer) offsets.elementAt(i)).intValue(),
                                    canvasWidth / 2, textY
                                    + (linesPerPage * -1 / 2 + i - scrollOffset)
                                    * fontHeight - isOdd * (fontHeight / 2),
                                    17);
                            break;
                        case RENDER_FOOTER:
                            graphics.drawSubstring(text, 1 + ((Integer) offsets.elementAt(i)).intValue(),
                                    ((Integer) offsets.elementAt(i + 1)).intValue() - ((Integer) offsets.elementAt(i)).intValue() - 1,
                                    canvasWidth / 2, textY
                                    + (linesPerPage * -1 / 2 + i - scrollOffset)
                                    * fontHeight - isOdd * (fontHeight / 2),
                                    17);
                            break;
                        case 2:
                            graphics.drawSubstring(text, 1 + ((Integer) offsets.elementAt(i)).intValue(),
                                    ((Integer) offsets.elementAt(i + 1)).intValue() - ((Integer) offsets.elementAt(i)).intValue() - 1,
                                    canvasWidth / 2, textY
                                    + (linesPerPage * -1 / 2 + i - scrollOffset)
                                    * fontHeight - isOdd * (fontHeight / 2),
                                    17);
                            break;
                        default:
                            break;
                    }
                }
            }
        } else {
            for (int i = scrollOffset; i < scrollOffset + linesPerPage; i++) {
                if (i < rowCount) {
                    switch (((Byte) typeChars.elementAt(i + 1)).byteValue()) {
                        case RENDER_HEADER:
                            graphics.drawSubstring(text, 1 + ((Integer) offsets.elementAt(i)).intValue(),
                                    ((Integer) offsets.elementAt(i + 1)).intValue() - ((Integer) offsets.elementAt(i)).intValue(),
                                    7, textY
                                    + (-1 * linesPerPage / 2 + i - scrollOffset)
                                    * fontHeight - isOdd * (fontHeight / 2),
                                    20);
                            break;
                        case RENDER_FOOTER:
                            graphics.drawSubstring(text, 1 + ((Integer) offsets.elementAt(i)).intValue(),
                                    ((Integer) offsets.elementAt(i + 1)).intValue() - ((Integer) offsets.elementAt(i)).intValue() - 1,
                                    7, textY
                                    + (-1 * linesPerPage / 2 + i - scrollOffset)
                                    * fontHeight - isOdd * (fontHeight / 2),
                                    20);
                            break;
                        case 2:
                            graphics.drawSubstring(text, 1 + ((Integer) offsets.elementAt(i)).intValue(),
                                    ((Integer) offsets.elementAt(i + 1)).intValue() - ((Integer) offsets.elementAt(i)).intValue() - 1,
                                    7, textY
                                    + (-1 * linesPerPage / 2 + i - scrollOffset)
                                    * fontHeight - isOdd * (fontHeight / 2),
                                    20);
                            break;
                        default:
                            break;
                    }
                }
            }
        }
        // Restores the base font after the body text, so later drawing does not inherit bodyFont.
        graphics.setFont(font);
        // The bar appears only when the text is longer than one page and currentMenuIndex is not
        // 25. Dialog.circularScroll makes the bar count pages instead of lines.
        if (dialog.getLinesPerPage() < (rowCount) && currentMenuIndex != 25) {
            drawScrollBar(graphics, Dialog.circularScroll, dialog.getPixelWidth(), dialog.getPixelHeight(), dialog.getLinesPerPage(), scrollOffset, (rowCount));
        }
    }

    /**
     * Draws an 8-pixel track at the right edge, shaded from black to light grey, then a 7-pixel
     * thumb whose position and height are in proportion to scrollOffset and rows against
     * totalRows. Nothing is drawn when everything fits. In cyclic mode the values are first turned
     * into pages: 25 rows at 10 per page with offset 10 become 3 pages, page 1, and a thumb a
     * third of the bar high.
     */
    private void drawScrollBar(Graphics graphics, boolean isCyclic, int y, int barHeight, int rows, int scrollOffset, int totalRows) {
        if (rows < totalRows) {
            graphics.setColor(0, 0, 0);
            graphics.drawLine(canvasWidth - 8, y, canvasWidth - 8, y + barHeight - 1);
            graphics.setColor(85, 85, 85);
            graphics.drawLine(canvasWidth - 7, y, canvasWidth - 7, y + barHeight - 1);
            graphics.setColor(130, 130, 130);
            graphics.drawLine(canvasWidth - 6, y, canvasWidth - 6, y + barHeight - 1);
            graphics.setColor(180, 180, 180);
            graphics.drawLine(canvasWidth - 5, y, canvasWidth - 5, y + barHeight - 1);
            graphics.setColor(220, 220, 220);
            graphics.drawLine(canvasWidth - 4, y, canvasWidth - 4, y + barHeight - 1);
            graphics.setColor(240, 240, 240);
            graphics.drawLine(canvasWidth - 3, y, canvasWidth - 3, y + barHeight - 1);
            graphics.drawLine(canvasWidth - 2, y, canvasWidth - 2, y + barHeight - 1);
            graphics.drawLine(canvasWidth - 1, y, canvasWidth - 1, y + barHeight - 1);

            if (isCyclic) {
                if (totalRows % rows == 0) {
                    totalRows = totalRows / rows;
                } else {
                    totalRows = totalRows / rows + 1;
                }
                scrollOffset = scrollOffset / rows;
                rows = 1;
            }
            int thumbY;
            int thumbHeight;
            // Ties the thumb to the bar's bottom on the last page so integer rounding leaves no
            // gap. Example: bar 100, rows 3, total 7, offset 4 gives thumbY = y + 58; the general
            // formula would give y + 57.
            if (rows + scrollOffset == totalRows) { // On the last page the thumb sticks to the bottom
                thumbY = y + barHeight - rows * barHeight / totalRows;
                thumbHeight = rows * barHeight / totalRows;
            } else {

                thumbY = y + scrollOffset * barHeight / totalRows;
                thumbHeight = rows * barHeight / totalRows;
            }
            if (backgroundColor == 0) { // Red theme
                graphics.setColor(100, 0, 0);
                graphics.fillRect(canvasWidth - 7, thumbY, 7, thumbHeight);
            } else if (backgroundColor == 1) { // Grey theme
                graphics.setColor(100, 100, 100);
                graphics.fillRect(canvasWidth - 7, thumbY, 7, thumbHeight);
            } else { // Blue theme
                graphics.setColor(40, 40, 100);
                graphics.fillRect(canvasWidth - 7, thumbY, 7, thumbHeight);
                graphics.setColor(25, 25, 80);
                graphics.drawLine(canvasWidth - 7, thumbY + thumbHeight - 1, canvasWidth - 7, thumbY + thumbHeight - 1);
                graphics.drawLine(canvasWidth - 1, thumbY, canvasWidth - 1, thumbY + thumbHeight - 1);
                graphics.setColor(65, 65, 135);
                graphics.drawLine(canvasWidth - 7, thumbY, canvasWidth - 1, thumbY);
                graphics.drawLine(canvasWidth - 7, thumbY, canvasWidth - 7, thumbY + thumbHeight - 1);
            }
        }
    }

    /**
     * The BOTTOM anchor at centre plus half the font height places the label's box straight across
     * the canvas centre.
     */
    final void drawEmptyMessage(Graphics graphics) {
        graphics.setColor(100, 100, 100);
        graphics.drawString("(" + emptyLabel + ")", canvasWidth / 2, canvasHeight / 2 + font.getHeight() / 2, Graphics.BOTTOM | Graphics.HCENTER);
    }

    /**
     * Draws a grey 40 by 40 box centred on the canvas with image 9 from Item.imageAt centred on
     * top of it.
     */
    private void drawLoading(Graphics graphics) {
        graphics.setColor(100, 100, 100);
        graphics.fillRect(canvasWidth / 2 - 20, canvasHeight / 2 - 20, 40, 40);
        graphics.drawImage(Item.imageAt(9), canvasWidth / 2, canvasHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
    }

    protected final void pointerPressed(int x, int y) {
        // Marks a touch as in progress. If no zone below matches, the value stays 1, so the
        // release fires nothing and keys stay blocked until pointerReleased resets it.
        currentMenuIndex = 1;
        midlet.pendingKey = COMMAND_NEW;
        // Recomputes the layout when the canvas height differs from the stored one. Unlike
        // sizeChanged, it does not rebuild the dialogs.
        if (getHeight() != canvasHeight) {
            canvasWidth = getWidth();
            canvasHeight = getHeight();
            backBuffer = Image.createImage(canvasWidth, canvasHeight);
            graphics = backBuffer.getGraphics();
            lineHeight = ByteUtil.max(boldFont.getHeight() + 1 + 2, 16);
            textHeight = canvasHeight - (2 * lineHeight);
            Dialog.screenWidth = canvasWidth;
            FolderItem.pageSize = (textHeight) / lineHeight;
        }
        switch (listMode) {
            case MODE_MENU_LIST: {
                final FolderItem currentFolder = (FolderItem) screenStack.lastElement();
                // The bottom-bar zone starts 3 pixels above the footer row. Example: lineHeight 20
                // and textHeight 280 make any y over 297 a soft-key touch.
                if (y > (lineHeight + textHeight) - 3) {
                    // With no middle label, the bar splits at the centre into left and right keys.
                    // Otherwise a 17-pixel band around the centre (canvasWidth/2 - 8 to
                    // canvasWidth/2 + 8) is the middle key.
                    if (currentFolder.getDescription() == 0) {
                        if (x < (canvasWidth / 2)) {
                            currentMenuIndex = MODAL_MENU;

                        } else {
                            currentMenuIndex = MODAL_CONTEXT_MENU;
                        }
                    } else if (x < (canvasWidth / 2) - 8) {
                        currentMenuIndex = MODAL_MENU;

                    } else if (x > (canvasWidth / 2) + 8) {
                        currentMenuIndex = MODAL_CONTEXT_MENU;
                    } else {
                        currentMenuIndex = MODAL_ACTION_MENU;
                    }

                } else if (y >= lineHeight && ((currentFolder.getItemCount() - currentFolder.getFirstVisible()) * lineHeight) + lineHeight - 1 > y) {
                    currentMenuIndex = MODAL_LIST;
                    dragStartY = y;
                    dragged = false;
                    // Because the header occupies the first row, y/lineHeight is a 1-based row
                    // number, so the cursor is 1-based. That is why item cursor-1 is read for
                    // screen 220.
                    currentFolder.setCursor(currentFolder.getFirstVisible() + y / lineHeight);
                    // On screen 210, the middle key gets level 26 and actionLabel on every row
                    // except the last, which gets level 0 and selectLabel.
                    if (screenState == 210) {
                        if (currentFolder.getCursor() != currentFolder.getItemCount()) {
                            ((FolderItem) screenStack.lastElement()).setLevel(26);
                            ((FolderItem) screenStack.lastElement()).setDescription(actionLabel);
                        } else {
                            ((FolderItem) screenStack.lastElement()).setLevel(0);
                            ((FolderItem) screenStack.lastElement()).setDescription(selectLabel);
                        }
                    }
                    // On screen 220, the middle key shows the action only when the touched item's
                    // index is 21.
                    if (screenState == 220) {
                        if (((Item) currentFolder.getItems().elementAt(currentFolder.getCursor() - 1)).getIndex() == 21) {
                            ((FolderItem) screenStack.lastElement()).setLevel(26);
                            ((FolderItem) screenStack.lastElement()).setDescription(actionLabel);
                        } else {
                            ((FolderItem) screenStack.lastElement()).setLevel(0);
                            ((FolderItem) screenStack.lastElement()).setDescription(selectLabel);
                        }
                    }
                    // serviceRepaints forces the new highlight onto the screen before the
                    // long-press ticker starts timing.
                    drawPage(graphics, currentFolder);

                    repaint();
                    serviceRepaints();

                    // Start the long-press ticker for this touch
                    if (currentFolder.getDescription() != 0 && tickerThread.isAlive() == false && ticker.mode == HIT_MODE_START) {
                        ticker.mode = HIT_MODE_PRESSED;
                        ticker.centerX = x;
                        ticker.centerY = y;
                        tickerThread = new Thread(ticker);
                        tickerThread.start();
                    }
                }
                break;
            }
            case MODE_BUTTON_GRID:
                if (y > (lineHeight + textHeight) - 3) {
                    if (x < (canvasWidth / 2)) {
                        currentMenuIndex = MODAL_MENU;
                    } else {
                        currentMenuIndex = MODAL_CONTEXT_MENU;
                    }
                } else if (y >= lineHeight) {
                    currentMenuIndex = MODAL_LIST;
                    final FolderItem currentFolder = (FolderItem) screenStack.lastElement();
                    // Three equal buttons fill the area under the header, minus a footer row when
                    // addExtraPageParts is set.
                    int buttonHeight;
                    if (addExtraPageParts) {
                        buttonHeight = (canvasHeight - lineHeight - lineHeight) / 3;
                    } else {
                        buttonHeight = (canvasHeight - lineHeight) / 3;
                    }
                    // Move the cursor to the touched button of the three
                    int topButtonPressed = (y - lineHeight) / buttonHeight + 1;
                    if (topButtonPressed == 1) {
                        if (currentFolder.getCursor() == 2) {
                            handleKey(-1);
                        } else if (currentFolder.getCursor() == 3) {
                            handleKey(-2);
                        }
                    } else if (topButtonPressed == 2) {
                        if (currentFolder.getCursor() == 1) {
                            handleKey(-2);
                        } else if (currentFolder.getCursor() == 3) {
                            handleKey(-1);
                        }
                    } else if (topButtonPressed == 3) {
                        if (currentFolder.getCursor() == 1) {
                            handleKey(-1);
                        } else if (currentFolder.getCursor() == 2) {
                            handleKey(-2);
                        }
                    }
                }
                break;
            case MODE_TEXT_READER:
                if (y > (lineHeight + textHeight) - 3) {
                    if (x < (canvasWidth / 2)) {
                        currentMenuIndex = MODAL_MENU;
                    } else {
                        currentMenuIndex = MODAL_CONTEXT_MENU;
                    }
                } else {
                    // In the plain reader, any touch above the bar starts a drag. dragged is not
                    // reset here.
                    currentMenuIndex = MODAL_LIST;
                    dragStartY = y;
                }
                break;
            case MODE_TOP_BUTTON_TEXT_READER:
                // The bottom-bar zone exists only when addExtraPageParts is set. Otherwise touches
                // in the footer row count as content.
                if (addExtraPageParts && y > (lineHeight + textHeight) - 3) {
                    if (x < (canvasWidth / 2)) {
                        currentMenuIndex = MODAL_MENU;
                    } else {
                        currentMenuIndex = MODAL_CONTEXT_MENU;
                    }
                } else if (y >= lineHeight) {
                    dragged = false;
                    currentMenuIndex = MODAL_LIST;
                }
                break;
            case MODE_TEXT_EDITOR:
                if (addExtraPageParts && y > (lineHeight + textHeight) - 3) {
                    if (x < (canvasWidth / 2)) {
                        currentMenuIndex = MODAL_MENU;
                    } else {
                        currentMenuIndex = MODAL_CONTEXT_MENU;
                    }
                } else if (y >= lineHeight) {
                    dragged = false;
                    currentMenuIndex = MODAL_LIST;
                }
                break;
            default:
                break;
        }
    }

    protected final void pointerDragged(int x, int y) {
        switch (listMode) {
            case MODE_MENU_LIST:
                // Moving onto a different row while the long-press ticker runs stops the ticker
                // and redraws the page.
                if (currentMenuIndex == MODAL_LIST && tickerThread.isAlive() == true && ((FolderItem) screenStack.lastElement()).getCursor() != ((FolderItem) screenStack.lastElement()).getFirstVisible() + y / lineHeight) {
                    ticker.running = HIT_MODE_STOP;
                    drawPage(graphics, ((FolderItem) screenStack.lastElement()));
                    repaint();
                }
                if (currentMenuIndex == MODAL_LIST) {
                    final FolderItem currentListFolder = (FolderItem) screenStack.lastElement();
                    // Dragging down by more than a line shows earlier items, and dragging up shows
                    // later ones. firstVisible stays between 0 and itemCount - pageSize. dragged
                    // is set even at a limit, so the release will not select a row.
                    if (y - dragStartY > lineHeight) {
                        dragStartY = y;
                        dragged = true;
                        if (currentListFolder.getFirstVisible() > 0) {
                            currentListFolder.setFirstVisible(currentListFolder.getFirstVisible() - 1);
                            drawPage(graphics, currentListFolder);
                            repaint();
                        }
                    } else if (dragStartY - y > lineHeight) {
                        dragStartY = y;
                        dragged = true;
                        if (currentListFolder.getFirstVisible() < currentListFolder.getItemCount() - FolderItem.pageSize) {
                            currentListFolder.setFirstVisible(currentListFolder.getFirstVisible() + 1);
                            drawPage(graphics, currentListFolder);
                            repaint();
                        }
                    }
                }
                break;
            case MODE_BUTTON_GRID:
                break;
            case MODE_TEXT_READER:
            case MODE_TOP_BUTTON_TEXT_READER:
            case MODE_TEXT_EDITOR:
                if (currentMenuIndex == MODAL_LIST) {
                    // The text reader and the top-button reader scroll currentDialog. The editor
                    // mode scrolls secondaryDialog instead, with the same limits of 0 to rowCount
                    // - linesPerPage. Here dragged is set only when a step actually scrolls.
                    if (listMode != MODE_TEXT_EDITOR) {
                        if (y - dragStartY > currentDialog.getFontHeight()) {
                            dragStartY = y;
                            if (currentDialog.getScrollOffset() > 0) {
                                currentDialog.setScrollOffset(currentDialog.getScrollOffset() - 1);
                                dragged = true;
                                drawRow(graphics, currentDialog);
                                repaint();
                            }
                        } else if (dragStartY - y > currentDialog.getFontHeight()) {
                            dragStartY = y;
                            if (currentDialog.getScrollOffset() < (currentDialog.getRowCount() - currentDialog.getLinesPerPage())) {
                                dragged = true;
                                currentDialog.setScrollOffset(currentDialog.getScrollOffset() + 1);
                                drawRow(graphics, currentDialog);
                                repaint();
                            }
                        }
                    } else if (y - dragStartY > secondaryDialog.getFontHeight()) {
                        dragStartY = y;
                        if (secondaryDialog.getScrollOffset() > 0) {
                            dragged = true;
                            secondaryDialog.setScrollOffset(secondaryDialog.getScrollOffset() - 1);
                            drawRow(graphics, secondaryDialog);
                            repaint();
                        }
                    } else if (dragStartY - y > secondaryDialog.getFontHeight()) {
                        dragStartY = y;
                        if (secondaryDialog.getScrollOffset() < (secondaryDialog.getRowCount() - secondaryDialog.getLinesPerPage())) {
                            dragged = true;
                            secondaryDialog.setScrollOffset(secondaryDialog.getScrollOffset() + 1);
                            drawRow(graphics, secondaryDialog);
                            repaint();
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * A command fires only when the release lands in the zone recorded on press. A press on the
     * left key that ends on the right key does nothing. currentMenuIndex is cleared at the end in
     * every mode.
     */
    protected final void pointerReleased(int x, int y) {
        switch (listMode) {
            case MODE_MENU_LIST:
                final FolderItem folder = (FolderItem) screenStack.lastElement();
                if (currentMenuIndex == MODAL_MENU && folder.getDescription() == 0 && y > (lineHeight + textHeight) - 3 && x < (canvasWidth / 2)) {
                    handleKey(COMMAND_BACK);
                } else if (currentMenuIndex == MODAL_MENU && folder.getDescription() != 0 && y > (lineHeight + textHeight) - 3 && x < (canvasWidth / 2) - 8) {
                    handleKey(COMMAND_BACK);
                } else if (currentMenuIndex == MODAL_ACTION_MENU && folder.getDescription() != 0 && y > (lineHeight + textHeight) - 3 && x >= (canvasWidth / 2) - 8 && x <= (canvasWidth / 2) + 8) {
                    handleKey(COMMAND_OK);
                } else if (currentMenuIndex == MODAL_CONTEXT_MENU && folder.getDescription() == 0 && y > (lineHeight + textHeight) - 3 && x > (canvasWidth / 2)) {
                    handleKey(COMMAND_OPEN);
                } else if (currentMenuIndex == MODAL_CONTEXT_MENU && folder.getDescription() != 0 && y > (lineHeight + textHeight) - 3 && x > (canvasWidth / 2) + 8) {
                    handleKey(COMMAND_OPEN);
                } else if (currentMenuIndex == MODAL_LIST && dragged == false && y >= lineHeight && x < canvasWidth - (canvasWidth / 7) && ((folder.getItemCount() - folder.getFirstVisible()) * lineHeight) + lineHeight - 1 > y
                        && folder.getCursor() == folder.getFirstVisible() + y / lineHeight) {
                    if (folder.getDescription() == 0) {
                        handleKey(COMMAND_BACK);
                    } else {
                        ticker.running = HIT_MODE_STOP;
                        handleKey(COMMAND_OK);
                    }
                }
                // Stops any long-press check still running, whatever the release did.
                if (tickerThread.isAlive() == true) {
                    ticker.running = HIT_MODE_STOP;
                }
                dragged = false;
                break;
            case MODE_BUTTON_GRID:
                final FolderItem currentFolder = (FolderItem) screenStack.lastElement();
                if (currentMenuIndex == MODAL_MENU && y > (lineHeight + textHeight) - 3 && x < (canvasWidth / 2)) {
                    handleKey(COMMAND_BACK);
                } else if (currentMenuIndex == MODAL_CONTEXT_MENU && y > (lineHeight + textHeight) - 3 && x > (canvasWidth / 2)) {
                    handleKey(COMMAND_OPEN);
                } else if (currentMenuIndex == MODAL_LIST && y >= lineHeight) {
                    int buttonHeight;
                    if (addExtraPageParts) {
                        buttonHeight = (canvasHeight - lineHeight - lineHeight) / 3;
                    } else {
                        buttonHeight = (canvasHeight - lineHeight) / 3;
                    }
                    // The press already moved the cursor to the touched button, so a release on
                    // that same button activates it with COMMAND_BACK.
                    if (currentFolder.getCursor() == (y - lineHeight) / buttonHeight + 1) {
                        handleKey(COMMAND_BACK);
                    }
                }
                break;
            case MODE_TEXT_READER:
            case MODE_TOP_BUTTON_TEXT_READER:
            case MODE_TEXT_EDITOR:
                if (currentMenuIndex == MODAL_MENU && y > (lineHeight + textHeight) - 3 && x < (canvasWidth / 2)) {
                    handleKey(COMMAND_BACK);
                } else if (currentMenuIndex == MODAL_CONTEXT_MENU && y > (lineHeight + textHeight) - 3 && x > (canvasWidth / 2)) {
                    handleKey(COMMAND_OPEN);
                } else if (currentMenuIndex == MODAL_LIST && y > lineHeight && (y < lineHeight + textHeight || addExtraPageParts == false) && dragged == false && (listMode == MODE_TOP_BUTTON_TEXT_READER || listMode == MODE_TEXT_EDITOR)) {

                    handleKey(COMMAND_BACK);
                    dragged = false;
                }
                break;
            default:
                break;
        }
        // Ends the touch, so keyPressed accepts keys again.
        currentMenuIndex = 0;
    }

    /**
     * Recomputes every layout value from the new canvas size, then rebuilds each open dialog.
     * Base-font dialogs get the new lineHeight and textHeight, and the others go through createRow
     * and createRowAlt.
     */
    protected final void sizeChanged(int newWidth, int newHeight) {
        canvasWidth = getWidth();
        canvasHeight = getHeight();
        backBuffer = Image.createImage(canvasWidth, canvasHeight);
        graphics = backBuffer.getGraphics();
        lineHeight = ByteUtil.max(boldFont.getHeight() + 1 + 2, 16);
        textHeight = (canvasHeight) - (2 * lineHeight);
        Dialog.screenWidth = canvasWidth;
        FolderItem.pageSize = (textHeight) / lineHeight;
        if (currentDialog != null) {
            if (currentDialog.getFont() == font) {
                currentDialog = new Dialog(currentDialog.getItemIndex(), currentDialog.getTitle(), currentDialog.getLabel(), currentDialog.getHint(), currentDialog.getStyle(), currentDialog.getSubtitle(), currentDialog.getText(), currentDialog.getFont(), lineHeight, textHeight);
            } else {
                currentDialog = createRow(currentDialog.getItemIndex(), currentDialog.getTitle(), currentDialog.getLabel(), currentDialog.getHint(), currentDialog.getStyle(), currentDialog.getSubtitle(), currentDialog.getText());
            }
        }
        if (secondaryDialog != null) {
            secondaryDialog = createRowAlt(secondaryDialog.getItemIndex(), secondaryDialog.getTitle(), secondaryDialog.getLabel(), secondaryDialog.getHint(), secondaryDialog.getStyle(), secondaryDialog.getSubtitle(), secondaryDialog.getText());
        }
        if (errorDialog != null) {
            errorDialog = new Dialog(errorDialog.getItemIndex(), errorDialog.getTitle(), errorDialog.getLabel(), errorDialog.getHint(), errorDialog.getStyle(), errorDialog.getSubtitle(), errorDialog.getText(), errorDialog.getFont(), lineHeight, textHeight);
        }
        // Runs handleKey with -2 then -1, the two codes that step in opposite directions in the
        // button grid, so the current screen is handled again with the new layout.
        handleKey(-2);
        handleKey(-1);
    }

    protected final void keyReleased(int commandId) {
        // Overwrites the code keyPressed stored, so a thread started by keyPressed sees that the
        // key is up.
        midlet.pendingKey = COMMAND_NEW;
    }

    protected final void keyPressed(int commandId) {
        if (busy == false) {
            // Keys are ignored while busy or while a touch is in progress (currentMenuIndex not
            // 0).
            if (currentMenuIndex == 0) {
                // For -1 and -2, a new midlet thread is started only if the previous one has
                // finished, with the key code placed in pendingKey. midlet.thread must already be
                // non-null.
                if (commandId == -1 || commandId == -2) {
                    if (midlet.thread.isAlive() == false) {
                        midlet.pendingKey = commandId;
                        midlet.thread = new Thread(midlet);
                        midlet.thread.start();
                    }
                    if (getHeight() != canvasHeight) {
                        canvasWidth = getWidth();
                        canvasHeight = getHeight();
                        backBuffer = Image.createImage(canvasWidth, canvasHeight);
                        graphics = backBuffer.getGraphics();
                        lineHeight = ByteUtil.max(boldFont.getHeight() + 1 + 2, 16);
                        textHeight = canvasHeight - (2 * lineHeight);
                        Dialog.screenWidth = canvasWidth;
                        FolderItem.pageSize = (textHeight) / lineHeight;
                    }
                }
                handleKey(commandId);
            }
        }
    }
}
