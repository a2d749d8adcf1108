/*
 * Drives the settings menus and the computer-sync flow of the app's main Canvas, with each key
 * press routed to a handler for the current screen. The settings screens are Paginator pages kept
 * on screenStack: choosing a row pushes a sub-page or an option list, and going back pops it,
 * redraws the new top page and calls switchScreen with a new state code. Option lists open with
 * their cursor moved onto the stored value, and picking a row writes the value back into a field
 * and relabels the parent row. onText runs a sync on a separate thread after a connection string
 * arrives and blocks while it polls that thread's progress. Dialogs live in currentDialog, apart
 * from the stack, so closing one only redraws the page that was underneath.
 */
package Obnedor;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

/**
 * Screen handlers compare the hardware key codes -1 and -2 (move the cursor or scroll), -5 and -6
 * (confirm), and -7 and -11 (back). They always draw into the shared graphics field before calling
 * switchScreen or repaint.
 */
public final class MainCanvas extends Canvas implements TextListener, Runnable, CommandListener {

    /**
     * One-character string built from the pilcrow character. It is placed twice between a message
     * and its help text to split the dialog body into paragraphs.
     */
    public String separator = new StringBuffer().append('\u00B6').toString();
    /**
     * Display texts for titles, soft-key labels, messages and list rows. The package-visible ones,
     * such as the colour, size and delay names, are also used directly as option-list rows.
     */
    private String dailyPracticeLabel = "Denn\u00ED procvi\u010Den\u00ED";
    private String selectLabel = "Vybrat";
    private String okLabel = "Ok";
    private String saveLabel = "Ulo\u017Eit";
    String progress10 = "0%-10%";
    String progress30 = "0%-30%";
    private String infoTitle = "Info";
    private String pleaseWaitLabel = "\u010Cekejte pros\u00EDm";
    private String pcNotFoundLabel = "Pc nebyl nalezen";
    private String calibrateFailedMessage = "Nelze nakalibrovat spojen\u00ED s po\u010D\u00EDta\u010Dem.";
    private String connectFailedMessage = "Nelze se p\u0159ipojit k po\u010D\u00EDta\u010Di.";
    private String connectingMessage = "Prob\u00EDh\u00E1 p\u0159ipojov\u00E1n\u00ED k po\u010D\u00EDta\u010Di...";
    private String recalibrateLabel = "Rekalibrovat";
    private String connectedSyncingText = "Spojeno, prob\u00EDh\u00E1 synchronizace. \u010Cekejte pros\u00EDm...";
    private String syncCompleteMessage = "Synchronizace dokon\u010Dena \u00FAsp\u011B\u0161n\u011B.";
    private String warningTitle = "POZOR";
    private String generalSettingsTitle = "Obecn\u00E1 nastaven\u00ED";
    private String learningSettingsTitle = "Nastaven\u00ED u\u010Den\u00ED";
    private String emailPasswordLabel = "Email a heslo";
    private String skinLabel = "Skin";
    String colorRed = "\u010Cerven\u00FD";
    String silverLabel = "St\u0159\u00EDbrn\u00FD";
    String colorBlue6 = "Modr\u00FD";
    private String labelFont = "Font";
    String sizeVerySmall = "Velmi mal\u00FD";
    String sizeSmall = "Mal\u00FD";
    String sizeMedium = "St\u0159edn\u00ED";
    String sizeLarge = "Velk\u00FD";
    private String graphicEffectsLabel = "Grafick\u00E9 efekty";
    private String fullScreenScrollTitle = "Celoobrazovkov\u00E9 rolov\u00E1n\u00ED textu";
    private String displayLengthDots = "D\u00E9lka zobrazen\u00ED.............................................................................................................................";
    private String displayLengthLabel = "D\u00E9lka zobrazen\u00ED  ";
    String offLabel = "Vypnuto";
    String delay1s = "1s";
    String delay2s = "2s";
    String delay3s = "3s";
    String delay4s = "4s";
    String delay5s = "5s";
    String delay6s = "6s";
    String delay7s = "7s";
    String delay8s = "8s";
    String delay9s = "9s";
    private String allowEarlyLabel = "Povolit p\u0159ed\u010Dasn\u00E9";
    private String autoAfterTimeLabel = "Automaticky po uplynut\u00ED \u010Dasu";
    private String labelRepeatWhen = "Kdy\u017E zn.=3, opakovat za  ";
    private String appearanceHint = "Vzhled.......................................................................................................................................";
    private String backgroundColorLabel = "Barva pozad\u00ED";
    private String backgroundGradientLabel = "St\u00EDnovat pozad\u00ED";
    String colorBlack = "\u010Cern\u00E1";
    String colorWhite = "B\u00EDl\u00E1";
    String colorRedAlt = "\u010Cerven\u00E1";
    String colorRed2 = "\u010Cerven\u00E1 2";
    String colorBrown = "Hn\u011Bd\u00E1";
    String colorYellow = "\u017Dlut\u00E1";
    String colorYellow2 = "\u017Dlut\u00E1 2";
    String colorOrange = "Oran\u017Eov\u00E1";
    String colorOrange2 = "Oran\u017Eov\u00E1 2";
    String colorGreen = "Zelen\u00E1";
    String colorGreen2 = "Zelen\u00E1 2";
    String colorGreen3 = "Zelen\u00E1 3";
    String colorGreen4 = "Zelen\u00E1 4";
    String colorBlue = "Modr\u00E1";
    String colorBlue2 = "Modr\u00E1 2";
    String colorBlue3 = "Modr\u00E1 3";
    String colorBlue4 = "Modr\u00E1 4";
    String colorBlue5 = "Modr\u00E1 5";
    String colorPurple = "Purpurov\u00E1";
    String colorSexy1 = "Sexy 1";
    String themeSexy2 = "Sexy 2";
    String themeSexy3 = "Sexy 3";
    String themeSexy4 = "Sexy 4";
    private String labelTextColor = "Barva textu";
    private String alignLabel = "Zarovn\u00E1n\u00ED";
    String alignLeft = "Vlevo";
    String alignCenter = "Na st\u0159ed";
    private String boldFontLabel = "Tu\u010Dn\u00FD font";
    private String labelSplitScreen = "Rozp\u016Flit obrazovku";
    private String showBottomBarLabel = "Zobrazit spodn\u00ED li\u0161tu";
    private String emailLabel2 = "Email";
    private String passwordLabel = "Heslo";
    private String verifyAccountLabel = "Ov\u011B\u0159it \u00FA\u010Det";
    private String registerLabel = "Zaregistrovat se";
    String howToStartLabel = "Jak za\u010D\u00EDt?";
    String pendingMessage;
    MainMidlet midlet;
    int screenState;
    Vector cards;
    /**
     * Stack of Paginator pages whose last element is the page on screen. Handlers cast it without
     * a type check, so only Paginators may be pushed. Back actions pop one page and need at least
     * one page to stay underneath.
     */
    public Vector screenStack;
    Graphics graphics;
    byte colorScheme;
    int currentMenuIndex;
    /**
     * Skin index, stored as cursor minus 1 from the three-row skin list, so it ranges 0 to 2. It
     * is also the number of down steps used to preselect that list.
     */
    byte backgroundColor;
    /**
     * Interface font size, 0 to 3, matching the four rows of the general font list. It feeds
     * ByteUtil.sizeForType when font and boldFont are rebuilt.
     */
    byte fontIndex2;
    boolean animated;
    /**
     * Display length as cursor minus 1 from the ten-row list, so 0 is the first row (offLabel) and
     * 1 to 9 are the second-count rows.
     */
    byte displayLength;
    boolean allowEarly;
    boolean autoAdvance;
    byte repeatCount;
    /**
     * Background colour position within the 23 colour rows, whose Item indexes run 40 to 62. The
     * learning-settings row shows it as backgroundColorIndex + 40.
     */
    byte backgroundColorIndex;
    byte textColorIndex;
    /**
     * Body text size index. Its font list has three rows, reached by 0 or 1 down steps for values
     * 2 and 3, so any other value opens on the first row.
     */
    byte fontIndex;
    byte alignIndex;
    /**
     * Either 0 or 1, passed straight to Font.getFont as the style argument. The bold row's Item
     * index is fontStyle + 7.
     */
    byte fontStyle;
    boolean flagA;
    boolean flagB;
    boolean gradientFlag;
    String userEmail;
    String password;
    private Font font;
    private Font boldFont;
    private Font bodyFont;
    /**
     * Full drawing height. Together with lineHeight it determines textHeight and
     * Paginator.pageSize whenever the font changes.
     */
    public int canvasHeight;
    int lineHeight;
    private int textHeight;
    /**
     * True only while onText is polling the sync thread.
     */
    private boolean busy;
    /**
     * Set instead of saving when learning settings close while store.busy is non-zero, so the save
     * is left outstanding rather than run.
     */
    private boolean exitPending;
    /**
     * Dialog currently shown. Dialog screens scroll and redraw this object, not the stack top.
     */
    Dialog currentDialog;
    /**
     * Sync worker run on its own thread. onText sets it to null after every sync attempt that
     * started a thread, so it must be assigned again before onText is called next.
     */
    private BluetoothSync loader;
    /**
     * Chooses which failure dialog appears when openConnection fails: when true, the dialog also
     * offers recalibrateLabel and moves to state 305 rather than 304.
     */
    private boolean connected;
    Database store;

    /**
     * Receives the connection string. A null or "error"-prefixed value shows the not-found dialog.
     * Otherwise it connects, runs the loader on a new thread and waits for it on the calling
     * thread, redrawing a progress dialog as it goes. Every outcome ends in an OK dialog and state
     * 304, or 305 for a failed connect while connected.
     */
    public final void onText(String t) {
        // The null check has to come first, because startsWith would throw on a null string.
        if (t != null && !t.startsWith("error")) {
            // The waiting dialog is drawn and repaint queued before openConnection, which may
            // block. It has no soft keys, so the user cannot dismiss it.
            currentDialog = new Dialog(0, pleaseWaitLabel, null, null, 0, null, connectingMessage, font, lineHeight, textHeight);
            drawRow(graphics, currentDialog);
            repaint();
            // A return of 0 from openConnection means no connection; any other value lets the sync
            // start.
            if (loader.openConnection(t) == 0) {
                if (!connected) {
                    currentDialog = new Dialog(0, infoTitle, null, okLabel, 0, null, new StringBuffer().append(connectFailedMessage).append(separator).append(separator).append(calibrationHelpText).toString(), font, lineHeight, textHeight);
                    drawRow(graphics, currentDialog);
                    switchScreen(304, 1);
                } else {
                    currentDialog = new Dialog(0, infoTitle, null, okLabel, 0, recalibrateLabel, new StringBuffer().append(connectFailedMessage).append(separator).append(separator).append(calibrationHelpText).toString(), font, lineHeight, textHeight);
                    drawRow(graphics, currentDialog);
                    switchScreen(305, 1);
                }
            } else {
                // serviceRepaints forces the "syncing" dialog onto the screen before the worker
                // thread starts and the wait loop begins.
                currentDialog = new Dialog(0, pleaseWaitLabel, null, null, 0, null, connectedSyncingText, font, lineHeight, textHeight);
                drawRow(graphics, currentDialog);
                repaint();
                serviceRepaints();
                busy = true;
                // The loader runs as a Runnable on a separate thread while this method sleeps
                // between redraws. This keeps a changing progress figure on screen, but this
                // caller is held until the sync ends.
                Thread t2 = new Thread(loader);
                t2.start();
                // Poll the sync thread and show its progress until it finishes
                try {
                    // Every 500 ms, a new Dialog is built with the loader's current progress
                    // appended. For example, progress 40 shows the syncing text followed by "...
                    // (40%)". The loop leaves when the thread dies or the sleep is interrupted.
                    while (t2.isAlive()) {
                        currentDialog = new Dialog(0, pleaseWaitLabel, null, null, 0, null, new StringBuffer().append(connectedSyncingText).append("... (").append(loader.progress).append("%)").toString(), font, lineHeight, textHeight);
                        drawRow(graphics, currentDialog);
                        repaint();
                        serviceRepaints();
                        Thread.sleep(500L);
                    }
                } catch (InterruptedException e) {
                }
                // busy is cleared even if the wait was interrupted, and the outcome is then read
                // from loader.finished.
                busy = false;
                if (loader.finished) {
                    // The connection string is kept through saveUrl only after a finished sync, so
                    // a failed attempt does not replace it.
                    loader.saveUrl(t);
                    currentDialog = new Dialog(0, infoTitle, null, okLabel, 0, null, syncCompleteMessage, font, lineHeight, textHeight);
                    drawRow(graphics, currentDialog);
                    switchScreen(304, 1);
                    loader = null;
                } else {
                    // A sync that did not finish shows the loader's own error text under the
                    // warning title.
                    currentDialog = new Dialog(0, warningTitle, null, okLabel, 0, null, loader.getErrorMessage(), font, lineHeight, textHeight);
                    drawRow(graphics, currentDialog);
                    switchScreen(304, 1);
                    loader = null;
                }
            }
        } else {
            // Null or "error"-prefixed input gets calibrateFailedMessage under the "PC not found"
            // title, followed by the same help text.
            currentDialog = new Dialog(0, pcNotFoundLabel, null, okLabel, 0, null, new StringBuffer().append(calibrateFailedMessage).append(separator).append(separator).append(calibrationHelpText).toString(), font, lineHeight, textHeight);
            drawRow(graphics, currentDialog);
            switchScreen(304, 1);
        }
    }

    /**
     * Keys on the information dialog of state 304. Any confirm or back key closes it onto the page
     * still on top of the stack and returns to state 300, while -1 and -2 scroll its text.
     */
    private void handleInfoKey2(int key) {
        switch (key) {
            case -11:
            case -7:
            case -6:
            case -5:
                // The dialog was never pushed, so nothing is popped; redrawing the top page is
                // enough to close it.
                drawPage(graphics, (Paginator) screenStack.lastElement());
                switchScreen(300, -1);
                break;
            case -2:
            case -1:
                currentDialog.scroll(key);
                drawRow(graphics, currentDialog);
                repaint();
                break;
            default:
                break;
        }
    }

    /**
     * Keys on the connection dialog of state 305. Back deletes the "BTURL.DAT" record store and
     * shows bluetoothRemovedMessage, while confirm closes the dialog back to state 300.
     */
    private void handleErrorKey(int key) {
        switch (key) {
            case -11:
            case -7:
                // Any exception from deleteRecordStore, such as the store not existing, is
                // ignored, so the confirmation dialog still appears.
                try {
                    RecordStore.deleteRecordStore("BTURL.DAT");
                } catch (Exception e) {
                }
                // A new dialog replaces the current one and moves to state 304, whose handler then
                // closes it back to state 300.
                currentDialog = new Dialog(0, infoTitle, null, okLabel, 0, null, bluetoothRemovedMessage, font, lineHeight, textHeight);
                drawRow(graphics, currentDialog);
                switchScreen(304, 1);
                break;
            case -6:
            case -5:
                drawPage(graphics, (Paginator) screenStack.lastElement());
                switchScreen(300, -1);
                break;
            case -2:
            case -1:
                currentDialog.scroll(key);
                drawRow(graphics, currentDialog);
                repaint();
                break;
            default:
                break;
        }
    }

    /**
     * Keys on the settings root page (state 400). Back pops it and returns to state 0, and confirm
     * opens the sub-page for the cursor row. Rows 1, 5 and 6 are never landed on, because up and
     * down take extra steps around them.
     */
    private void handleSettingsRootKey(int key) {
        switch (key) {
            case -11:
            case -7:
                // The root page is popped before redrawing, so the page below it becomes the one
                // drawn for state 0.
                screenStack.removeElementAt(screenStack.size() - 1);
                drawPage(graphics, (Paginator) screenStack.lastElement());
                switchScreen(0, -1);
                break;
            case -6:
            case -5:
                // The cursor is 1-based: row 2 opens general settings, 3 learning settings, 4
                // daily practice and 7 the account page. Rows 5 and 6 do nothing.
                switch (((Paginator) screenStack.lastElement()).getCursor()) {
                    case 2:
                        // The first Item argument of each row is an index the row carries.
                        // Checkbox rows get bitCountForFlag of their boolean, so toggling only
                        // needs setIndex on that row later.
                        screenStack.addElement(new Paginator(0, generalSettingsTitle, null, selectLabel, 0, saveLabel, new Item[]{new Item(12, new StringBuffer().append(skinLabel).append("  ").append(ByteUtil.formatFirstGroup(backgroundColor, this)).toString()), new Item(13, new StringBuffer().append(labelFont).append("  ").append(ByteUtil.formatSecondGroup(fontIndex2, this)).toString()), new Item(ByteUtil.bitCountForFlag(animated), graphicEffectsLabel), new Item(ByteUtil.bitCountForFlag(Dialog.circularScroll), fullScreenScrollTitle)}));
                        drawPage(graphics, (Paginator) screenStack.lastElement());
                        switchScreen(420, 1);
                        break;
                    case 3:
                        // Row 1 of the learning page is a header line and row 7 another heading.
                        // The single down step after the push moves the cursor from row 1 to row
                        // 2, the display-length row.
                        screenStack.addElement(new Paginator(0, learningSettingsTitle, null, selectLabel, 0, saveLabel, new Item[]{new Item(0, displayLengthDots), new Item(14, new StringBuffer().append(displayLengthLabel).append(ByteUtil.formatFourthGroup(displayLength, this)).toString()), new Item(ByteUtil.bitCountForFlag(allowEarly), allowEarlyLabel), new Item(ByteUtil.bitCountForFlag(autoAdvance), autoAfterTimeLabel), new Item(5, infoTitle), new Item(0, ""), new Item(0, appearanceHint), new Item(backgroundColorIndex + 40, new StringBuffer().append(backgroundColorLabel).append("  ").append(ByteUtil.formatSixthGroup(backgroundColorIndex, this)).toString()), new Item(textColorIndex + 40, new StringBuffer().append(labelTextColor).append("  ").append(ByteUtil.formatSixthGroup(textColorIndex, this)).toString()), new Item(13, new StringBuffer().append(labelFont).append("  ").append(ByteUtil.formatSecondGroup(fontIndex, this)).toString()), new Item(alignIndex + 66, new StringBuffer().append(alignLabel).append("  ").append(ByteUtil.formatThirdGroup(alignIndex, this)).toString()), new Item(fontStyle + 7, boldFontLabel), new Item(ByteUtil.bitCountForFlag(flagA), labelSplitScreen), new Item(ByteUtil.bitCountForFlag(flagB), showBottomBarLabel)}));
                        ((Paginator) screenStack.lastElement()).moveSelection(-2);
                        drawPage(graphics, (Paginator) screenStack.lastElement());
                        switchScreen(440, 1);
                        break;
                    case 4:
                        // Daily practice has a single editable row, showing repeatCount through
                        // formatFifthGroup, plus an info row.
                        screenStack.addElement(new Paginator(0, dailyPracticeLabel, null, selectLabel, 0, saveLabel, new Item[]{new Item(63, new StringBuffer().append(labelRepeatWhen).append(ByteUtil.formatFifthGroup(repeatCount, this)).toString()), new Item(5, infoTitle)}));
                        drawPage(graphics, (Paginator) screenStack.lastElement());
                        switchScreen(460, 1);
                        break;
                    case 5:
                    case 6:
                    default:
                        break;
                    case 7:
                        // A stored email is shown in parentheses after its label. A stored
                        // password is shown only as " (*****)", never as text, and a null one adds
                        // nothing.
                        String email, pw;
                        if (userEmail == null) {
                            email = "";
                        } else {
                            email = userEmail;
                        }
                        if (password == null) {
                            pw = "";
                        } else {
                            pw = " (*****)";
                        }
                        screenStack.addElement(new Paginator(0, emailPasswordLabel, null, selectLabel, 0, saveLabel, new Item[]{new Item(63, new StringBuffer().append(emailLabel2).append(" (").append(email).append(")").toString()), new Item(63, new StringBuffer().append(passwordLabel).append(pw).toString()), new Item(63, verifyAccountLabel), new Item(5, registerLabel)}));
                        drawPage(graphics, (Paginator) screenStack.lastElement());
                        switchScreen(470, 1);
                        break;
                }
                break;
            // Moving down from row 4 takes three steps (4 to 7), skipping rows 5 and 6. From row 7
            // it takes two steps, and from any other row one step.
            case -2:
                if (((Paginator) screenStack.lastElement()).getCursor() == 7) {
                    ((Paginator) screenStack.lastElement()).moveSelection(key);
                } else if (((Paginator) screenStack.lastElement()).getCursor() == 4) {
                    ((Paginator) screenStack.lastElement()).moveSelection(key);
                    ((Paginator) screenStack.lastElement()).moveSelection(key);
                }
                ((Paginator) screenStack.lastElement()).moveSelection(key);
                drawPage(graphics, (Paginator) screenStack.lastElement());
                repaint();
                break;
            // Moving up from row 7 takes three steps (7 to 4), skipping rows 6 and 5. From row 2
            // it takes two steps, and from any other row one step.
            case -1:
                if (((Paginator) screenStack.lastElement()).getCursor() == 2) {
                    ((Paginator) screenStack.lastElement()).moveSelection(key);
                } else if (((Paginator) screenStack.lastElement()).getCursor() == 7) {
                    ((Paginator) screenStack.lastElement()).moveSelection(key);
                    ((Paginator) screenStack.lastElement()).moveSelection(key);
                }
                ((Paginator) screenStack.lastElement()).moveSelection(key);
                drawPage(graphics, (Paginator) screenStack.lastElement());
                repaint();
                break;
            default:
                break;
        }
    }

    /**
     * Keys on the general settings page (state 420). Rows 1 and 2 open the skin and font lists,
     * while rows 3 and 4 toggle flags in place. Back saves through store.saveSettings before
     * popping to the root, so values picked in the sub-lists are stored only at this point.
     */
    private void handleSettingsDetailKey(int key) {
        switch (key) {
            case -11:
            case -7:
                // Saving happens before the pop, while this page is still on top. Unlike the
                // learning page, the general page saves without checking store.busy.
                store.saveSettings();
                screenStack.removeElementAt(screenStack.size() - 1);
                drawPage(graphics, (Paginator) screenStack.lastElement());
                switchScreen(400, -1);
                break;
            case -6:
            case -5:
                switch (((Paginator) screenStack.lastElement()).getCursor()) {
                    case 1:
                        // The skin list opens on row 1. Then backgroundColor down steps put the
                        // cursor on the stored skin; for example, 2 steps land on row 3.
                        screenStack.addElement(new Paginator(0, skinLabel, null, selectLabel, 0, null, new Item[]{new Item(0, colorRed), new Item(0, silverLabel), new Item(0, colorBlue6)}));
                        for (int i = 0; i < backgroundColor; i++) {
                            ((Paginator) screenStack.lastElement()).moveSelection(-2);
                        }
                        drawPage(graphics, (Paginator) screenStack.lastElement());
                        switchScreen(423, 1);
                        break;
                    case 2:
                        screenStack.addElement(new Paginator(0, labelFont, null, selectLabel, 0, null, new Item[]{new Item(0, sizeVerySmall), new Item(0, sizeSmall), new Item(0, sizeMedium), new Item(0, sizeLarge)}));
                        // fontIndex2 values 1, 2 and 3 take that many down steps, and 0 keeps the
                        // cursor on row 1 ("very small").
                        if (fontIndex2 == 1) {
                            ((Paginator) screenStack.lastElement()).moveSelection(-2);
                        } else if (fontIndex2 == 2) {
                            ((Paginator) screenStack.lastElement()).moveSelection(-2);
                            ((Paginator) screenStack.lastElement()).moveSelection(-2);
                        } else if (fontIndex2 == 3) {
                            ((Paginator) screenStack.lastElement()).moveSelection(-2);
                            ((Paginator) screenStack.lastElement()).moveSelection(-2);
                            ((Paginator) screenStack.lastElement()).moveSelection(-2);
                        }
                        drawPage(graphics, (Paginator) screenStack.lastElement());
                        switchScreen(426, 1);
                        break;
                    case 3:
                        // The toggle is shown by setting element 2, which is the zero-based
                        // position of cursor row 3, to the flag's new index.
                        if (!animated) {
                            animated = true;
                        } else {
                            animated = false;
                        }
                        ((Item) ((Paginator) screenStack.lastElement()).getItems().elementAt(2)).setIndex(ByteUtil.bitCountForFlag(animated));
                        drawPage(graphics, (Paginator) screenStack.lastElement());
                        repaint();
                        break;
                    case 4:
                        // Dialog.circularScroll is static, so the toggle applies to every Dialog,
                        // including ones already built. Element 3 is the row for cursor 4.
                        if (!Dialog.circularScroll) {
                            Dialog.circularScroll = true;
                        } else {
                            Dialog.circularScroll = false;
                        }
                        ((Item) ((Paginator) screenStack.lastElement()).getItems().elementAt(3)).setIndex(ByteUtil.bitCountForFlag(Dialog.circularScroll));
                        drawPage(graphics, (Paginator) screenStack.lastElement());
                        repaint();
                        break;
                    default:
                        break;
                }
                break;
            case -2:
            case -1:
                ((Paginator) screenStack.lastElement()).moveSelection(key);
                drawPage(graphics, (Paginator) screenStack.lastElement());
                repaint();
                break;
            default:
                break;
        }
    }

    /**
     * Keys on the skin list (state 423). Back pops without changing anything. Confirm stores
     * cursor minus 1 as backgroundColor, pops, and rewrites row 1 of the general page through
     * formatFirstGroup.
     */
    private void handleSkinChoiceKey(int key) {
        switch (key) {
            case -11:
            case -7:
                screenStack.removeElementAt(screenStack.size() - 1);
                drawPage(graphics, (Paginator) screenStack.lastElement());
                switchScreen(420, -1);
                break;
            case -6:
            case -5:
                // The value is read before the pop, because afterwards lastElement is the general
                // page and its cursor would be read instead.
                backgroundColor = (byte)(((Paginator) screenStack.lastElement()).getCursor() - 1);
                screenStack.removeElementAt(screenStack.size() - 1);
                ((Item) ((Paginator) screenStack.lastElement()).getItems().elementAt(0)).setText(new StringBuffer().append(skinLabel).append("  ").append(ByteUtil.formatFirstGroup(backgroundColor, this)).toString());
                drawPage(graphics, (Paginator) screenStack.lastElement());
                switchScreen(420, -1);
                break;
            case -2:
            case -1:
                ((Paginator) screenStack.lastElement()).moveSelection(key);
                drawPage(graphics, (Paginator) screenStack.lastElement());
                repaint();
                break;
            default:
                break;
        }
    }

    /**
     * Keys on the general font list (state 426). Confirm maps cursor rows 1 to 4 onto fontIndex2
     * values 0 to 3, rebuilds the interface fonts and the layout sizes taken from them, then pops
     * and relabels row 2 of the general page.
     */
    private void handleFontChoiceKey(int key) {
        switch (key) {
            case -11:
            case -7:
                screenStack.removeElementAt(screenStack.size() - 1);
                drawPage(graphics, (Paginator) screenStack.lastElement());
                switchScreen(420, -1);
                break;
            case -6:
            case -5:
                // Any cursor outside 1 to 4 leaves fontIndex2 as it was, but the fonts and sizes
                // below are still recomputed.
                switch (((Paginator) screenStack.lastElement()).getCursor()) {
                    case 1:
                        fontIndex2 = 0;
                        break;
                    case 2:
                        fontIndex2 = 1;
                        break;
                    case 3:
                        fontIndex2 = 2;
                        break;
                    case 4:
                        fontIndex2 = 3;
                        break;
                    default:
                        break;
                }
                // Face 64 and styles 0 and 1 are the MIDP constants for a proportional face in
                // plain and bold. The bold font's height sets the row height.
                font = Font.getFont(64, 0, ByteUtil.sizeForType(fontIndex2));
                boldFont = Font.getFont(64, 1, ByteUtil.sizeForType(fontIndex2));
                // Row height is the bold height plus 3, plus one more for any size above the
                // smallest, and never less than 16. For example, a bold height of 12 at size 0
                // gives max(15, 16) = 16, and a height of 14 at size 2 gives 18.
                if (fontIndex2 == 0) {
                    lineHeight = ByteUtil.max(boldFont.getHeight() + 3, 16);
                } else {
                    lineHeight = ByteUtil.max(boldFont.getHeight() + 3 + 1, 16);
                }
                // Two rows' worth of height is left out of the text area. For example,
                // canvasHeight 320 with lineHeight 18 gives textHeight 284 and a pageSize of 15.
                // The order lineHeight, then textHeight, then pageSize is required, since each
                // uses the one before.
                textHeight = canvasHeight - 2 * lineHeight;
                // pageSize is static, so every Paginator takes the new rows-per-page value. Each
                // Dialog built afterwards receives the new lineHeight and textHeight.
                Paginator.pageSize = textHeight / lineHeight;
                // The font list is popped after its cursor has been read, and then row 2 of the
                // general page, which is element 1, shows the new size.
                screenStack.removeElementAt(screenStack.size() - 1);
                ((Item) ((Paginator) screenStack.lastElement()).getItems().elementAt(1)).setText(new StringBuffer().append(labelFont).append("  ").append(ByteUtil.formatSecondGroup(fontIndex2, this)).toString());
                drawPage(graphics, (Paginator) screenStack.lastElement());
                switchScreen(420, -1);
                break;
            case -2:
            case -1:
                ((Paginator) screenStack.lastElement()).moveSelection(key);
                drawPage(graphics, (Paginator) screenStack.lastElement());
                repaint();
                break;
            default:
                break;
        }
    }

    /**
     * Keys on the learning settings page (state 440). Rows 2, 8, 9, 10 and 11 open option lists,
     * rows 3, 4, 12, 13 and 14 toggle in place, and row 5 opens a help dialog. Back saves now, or
     * marks the save as outstanding while the store is busy, then pops.
     */
    private void handleLearningSettingsKey(int key) {
        switch (key) {
            case -11:
            case -7:
                // saveSettings runs only when store.busy is 0; otherwise exitPending is set and
                // the save is not done here.
                if (store.busy == 0) {
                    store.saveSettings();
                } else {
                    exitPending = true;
                }
                screenStack.removeElementAt(screenStack.size() - 1);
                drawPage(graphics, (Paginator) screenStack.lastElement());
                // The return state is chosen by the cursor of the bottom page in the stack. A
                // value of 4 goes to state 400, and any other value to 122, so this page can be
                // left into two different screens.
                if (((Paginator) screenStack.elementAt(0)).getCursor() == 4) {
                    switchScreen(400, -1);
                } else {
                    switchScreen(122, -1);
                }
                break;
            case -6:
            case -5:
                switch (((Paginator) screenStack.lastElement()).getCursor()) {
                    case 2:
                        // The display-length list has ten rows. Its cursor is preselected with
                        // displayLength down steps; for example, 3 lands on row 4 ("3s").
                        screenStack.addElement(new Paginator(0, displayLengthLabel, null, selectLabel, 0, null, new Item[]{new Item(0, offLabel), new Item(0, delay1s), new Item(0, delay2s), new Item(0, delay3s), new Item(0, delay4s), new Item(0, delay5s), new Item(0, delay6s), new Item(0, delay7s), new Item(0, delay8s), new Item(0, delay9s)}));
                        for (int i = 0; i < displayLength; i++) {
                            ((Paginator) screenStack.lastElement()).moveSelection(-2);
                        }
                        drawPage(graphics, (Paginator) screenStack.lastElement());
                        switchScreen(442, 1);
                        break;
                    case 3:
                        if (!allowEarly) {
                            allowEarly = true;
                        } else {
                            allowEarly = false;
                        }
                        ((Item) ((Paginator) screenStack.lastElement()).getItems().elementAt(2)).setIndex(ByteUtil.bitCountForFlag(allowEarly));
                        drawPage(graphics, (Paginator) screenStack.lastElement());
                        repaint();
                        break;
                    case 4:
                        if (!autoAdvance) {
                            autoAdvance = true;
                        } else {
                            autoAdvance = false;
                        }
                        ((Item) ((Paginator) screenStack.lastElement()).getItems().elementAt(3)).setIndex(ByteUtil.bitCountForFlag(autoAdvance));
                        drawPage(graphics, (Paginator) screenStack.lastElement());
                        repaint();
                        break;
                    case 5:
                        // The help dialog does not touch the stack, and its state 445 is handled
                        // by handleDialogKey, which returns here.
                        currentDialog = new Dialog(0, infoTitle, null, okLabel, 0, null, learningSettingsHelp, font, lineHeight, textHeight);
                        drawRow(graphics, currentDialog);
                        switchScreen(445, 1);
                        break;
                    // Rows 6 and 7 are the blank line and the appearance heading, so confirming on
                    // them does nothing.
                    case 6:
                    case 7:
                    default:
                        break;
                    case 8:
                        // The background list puts a gradient checkbox row before the 23 colour
                        // rows. Preselection therefore takes backgroundColorIndex + 1 steps; for
                        // example, index 0 lands on row 2, the first colour.
                        screenStack.addElement(new Paginator(0, backgroundColorLabel, null, selectLabel, 0, null, new Item[]{new Item(ByteUtil.bitCountForFlag(gradientFlag), backgroundGradientLabel), new Item(40, colorBlack), new Item(41, colorWhite), new Item(42, colorRedAlt), new Item(43, colorRed2), new Item(44, colorBrown), new Item(45, colorYellow), new Item(46, colorYellow2), new Item(47, colorOrange), new Item(48, colorOrange2), new Item(49, colorGreen), new Item(50, colorGreen2), new Item(51, colorGreen3), new Item(52, colorGreen4), new Item(53, colorBlue), new Item(54, colorBlue2), new Item(55, colorBlue3), new Item(56, colorBlue4), new Item(57, colorBlue5), new Item(58, colorPurple), new Item(59, colorSexy1), new Item(60, themeSexy2), new Item(61, themeSexy3), new Item(62, themeSexy4)}));
                        for (int i = 0; i < backgroundColorIndex + 1; i++) {
                            ((Paginator) screenStack.lastElement()).moveSelection(-2);
                        }
                        drawPage(graphics, (Paginator) screenStack.lastElement());
                        switchScreen(452, 1);
                        break;
                    case 9:
                        // The text colour list has no leading checkbox row, so textColorIndex
                        // steps from row 1 reach the stored colour.
                        screenStack.addElement(new Paginator(0, labelTextColor, null, selectLabel, 0, null, new Item[]{new Item(40, colorBlack), new Item(41, colorWhite), new Item(42, colorRedAlt), new Item(43, colorRed2), new Item(44, colorBrown), new Item(45, colorYellow), new Item(46, colorYellow2), new Item(47, colorOrange), new Item(48, colorOrange2), new Item(49, colorGreen), new Item(50, colorGreen2), new Item(51, colorGreen3), new Item(52, colorGreen4), new Item(53, colorBlue), new Item(54, colorBlue2), new Item(55, colorBlue3), new Item(56, colorBlue4), new Item(57, colorBlue5), new Item(58, colorPurple), new Item(59, colorSexy1), new Item(60, themeSexy2), new Item(61, themeSexy3), new Item(62, themeSexy4)}));
                        for (int i = 0; i < textColorIndex; i++) {
                            ((Paginator) screenStack.lastElement()).moveSelection(-2);
                        }
                        drawPage(graphics, (Paginator) screenStack.lastElement());
                        switchScreen(454, 1);
                        break;
                    case 10:
                        // The three sizes are reached by one step for fontIndex 2 and two steps
                        // for 3. Any other value opens on the first row.
                        screenStack.addElement(new Paginator(0, labelFont, null, selectLabel, 0, null, new Item[]{new Item(0, sizeSmall), new Item(0, sizeMedium), new Item(0, sizeLarge)}));
                        if (fontIndex == 2) {
                            ((Paginator) screenStack.lastElement()).moveSelection(-2);
                        } else if (fontIndex == 3) {
                            ((Paginator) screenStack.lastElement()).moveSelection(-2);
                            ((Paginator) screenStack.lastElement()).moveSelection(-2);
                        }
                        drawPage(graphics, (Paginator) screenStack.lastElement());
                        switchScreen(456, 1);
                        break;
                    case 11:
                        screenStack.addElement(new Paginator(0, alignLabel, null, selectLabel, 0, null, new Item[]{new Item(0, alignLeft), new Item(0, alignCenter)}));
                        // Only alignIndex 1 moves the cursor, to the second row. Any other value
                        // stays on the first.
                        if (alignIndex == 1) {
                            ((Paginator) screenStack.lastElement()).moveSelection(-2);
                        }
                        drawPage(graphics, (Paginator) screenStack.lastElement());
                        switchScreen(457, 1);
                        break;
                    case 12:
                        // bodyFont is rebuilt at once with face 0 and the new style, so the next
                        // draw uses it. The bold row, element 11, gets index fontStyle + 7, the
                        // same offset the page was built with.
                        if (fontStyle == 0) {
                            fontStyle = 1;
                        } else {
                            fontStyle = 0;
                        }
                        bodyFont = Font.getFont(0, fontStyle, ByteUtil.sizeForType(fontIndex));
                        ((Item) ((Paginator) screenStack.lastElement()).getItems().elementAt(11)).setIndex(fontStyle + 7);
                        drawPage(graphics, (Paginator) screenStack.lastElement());
                        repaint();
                        break;
                    case 13:
                        if (!flagA) {
                            flagA = true;
                        } else {
                            flagA = false;
                        }
                        ((Item) ((Paginator) screenStack.lastElement()).getItems().elementAt(12)).setIndex(ByteUtil.bitCountForFlag(flagA));
                        drawPage(graphics, (Paginator) screenStack.lastElement());
                        repaint();
                        break;
                    case 14:
                        if (!flagB) {
                            flagB = true;
                        } else {
                            flagB = false;
                        }
                        ((Item) ((Paginator) screenStack.lastElement()).getItems().elementAt(13)).setIndex(ByteUtil.bitCountForFlag(flagB));
                        drawPage(graphics, (Paginator) screenStack.lastElement());
                        repaint();
                        break;
                }
                break;
            // Moving down from row 5 takes three steps (5 to 8), skipping the blank row and the
            // heading. From row 15 it takes two steps, and from any other row one step.
            case -2:
                if (((Paginator) screenStack.lastElement()).getCursor() == 15) {
                    ((Paginator) screenStack.lastElement()).moveSelection(key);
                } else if (((Paginator) screenStack.lastElement()).getCursor() == 5) {
                    ((Paginator) screenStack.lastElement()).moveSelection(key);
                    ((Paginator) screenStack.lastElement()).moveSelection(key);
                }
                ((Paginator) screenStack.lastElement()).moveSelection(key);
                drawPage(graphics, (Paginator) screenStack.lastElement());
                repaint();
                break;
            // Moving up from row 8 takes three steps (8 to 5), and from row 2 two steps, which
            // keeps the header row 1 and rows 6 and 7 from being selected.
            case -1:
                if (((Paginator) screenStack.lastElement()).getCursor() == 2) {
                    ((Paginator) screenStack.lastElement()).moveSelection(key);
                } else if (((Paginator) screenStack.lastElement()).getCursor() == 8) {
                    ((Paginator) screenStack.lastElement()).moveSelection(key);
                    ((Paginator) screenStack.lastElement()).moveSelection(key);
                }
                ((Paginator) screenStack.lastElement()).moveSelection(key);
                drawPage(graphics, (Paginator) screenStack.lastElement());
                repaint();
                break;
            default:
                break;
        }
    }

    /**
     * Keys on the display-length list (state 442). Confirm stores cursor minus 1 as displayLength,
     * pops, and rewrites row 2 of the learning page, element 1, through formatFourthGroup. Back
     * pops and leaves the value as it was.
     */
    private void handleDisplayLengthKey(int key) {
        switch (key) {
            case -11:
            case -7:
                screenStack.removeElementAt(screenStack.size() - 1);
                drawPage(graphics, (Paginator) screenStack.lastElement());
                switchScreen(440, -1);
                break;
            case -6:
            case -5:
                // The cursor is read before the pop; for example, row 1 stores 0 and row 10 stores
                // 9.
                displayLength = (byte)(((Paginator) screenStack.lastElement()).getCursor() - 1);
                screenStack.removeElementAt(screenStack.size() - 1);
                ((Item) ((Paginator) screenStack.lastElement()).getItems().elementAt(1)).setText(new StringBuffer().append(displayLengthLabel).append(ByteUtil.formatFourthGroup(displayLength, this)).toString());
                drawPage(graphics, (Paginator) screenStack.lastElement());
                switchScreen(440, -1);
                break;
            case -2:
            case -1:
                ((Paginator) screenStack.lastElement()).moveSelection(key);
                drawPage(graphics, (Paginator) screenStack.lastElement());
                repaint();
                break;
            default:
                break;
        }
    }

    /**
     * Keys on the learning-settings help dialog (state 445). Any confirm or back key closes it
     * onto the learning page, which is still the top of the stack, and returns to state 440. Keys
     * -1 and -2 scroll the dialog text.
     */
    private void handleDialogKey(int key) {
        switch (key) {
            case -11:
            case -7:
            case -6:
            case -5:
                drawPage(graphics, (Paginator) screenStack.lastElement());
                switchScreen(440, -1);
                break;
            case -2:
            case -1:
                currentDialog.scroll(key);
                drawRow(graphics, currentDialog);
                repaint();
                break;
            default:
                break;
        }
    }

}
