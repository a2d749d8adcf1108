/*
 * Handles the OK and Cancel commands of a card-study app's text-entry boxes and moves the app to
 * its next screen. The current screen is an integer, screenState, and commandAction switches on
 * it. Each case applies the typed text to shared state: the cards Vector, the folder tree in
 * TreeNode, login and registration fields, activation keys, or a download id. It then builds a
 * TextPaginator dialog or redraws a MenuScreen, calls switchScreen, nulls textBox and shows the
 * canvas again. The MenuScreens in screenStack carry the selection: element 1 picks the database,
 * and elements from 2 onward give the folder path.
 */
package Obnedor;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextBox;

/**
 * Registers itself as the CommandListener of every TextBox it creates, so OK and Cancel from those
 * boxes come back to commandAction.
 */
public final class MainCanvas extends Canvas implements TextListener, Runnable, CommandListener
{
    /**
     * Paragraph separator placed between parts of dialog text passed to TextPaginator. Two in a
     * row separate a heading from its body.
     */
    public String separator = String.valueOf('\u00b6');
    /**
     * These labels are shown as titles and button captions. Several are also set as TextBox titles
     * and later compared with getTitle().equals to tell which field was edited, so changing a
     * label's text changes both what is shown and which branch runs.
     */
    private String labelTitle = "V\u00cdTEJTE";
    private String labelAgree = "Souhlas\u00edm";
    private String labelExit = "Konec";
    private String labelOk = "Ok";
    private String labelBack = "Zp\u011bt";
    private String labelQuestion = "Ot\u00e1zka";
    private String labelExamAnswer = "Odpov\u011b\u010f";
    private String labelStep = "Krok 2/3";
    private String labelStep2 = "Krok 2";
    private String labelShare = "Sd\u00edlet s ostatn\u00edmi";
    String range10 = "0%-10%";
    String range30 = "0%-30%";
    String range40 = "0%-40%";
    String range60 = "0%-60%";
    private String labelCongratulations = "Gratulujeme. Pr\u00e1v\u011b jste vytvo\u0159ili ";
    /**
     * Uses separator inside a field initializer. This works because separator is declared earlier,
     * and Java runs field initializers in textual order.
     */
    private String labelCardsCreated = " karti\u010dek." + separator + separator
            + "- Chcete-li je nasd\u00edlet ostatn\u00edm na cardmind.example (za co\u017e bychom byli moc r\u00e1di), sta\u010d\u00ed nyn\u00ed kliknout na ";
    private String labelCreateMoreQuestion = "Vytvo\u0159it dal\u0161\u00ed?";
    private String labelCreateMore = "Vytvo\u0159it dal\u0161\u00ed";
    private String labelDone = "Hotovo";
    private String labelName = "N\u00e1zev";
    private String labelEditName = "Upravit n\u00e1zev";
    private String labelKeywords = "Kl\u00ed\u010dov\u00e1 slova";
    private String labelEditKeywords = "Upravit kl\u00ed\u010dov\u00e1 slova";
    private String labelComment = "V\u00e1\u0161 koment\u00e1\u0159";
    private String labelEditComment = "Upravit koment\u00e1\u0159";
    private String labelUndefined = "Nedefinov\u00e1no";
    private String labelYourName = "Va\u0161e jm\u00e9no";
    /**
     * Registration form values used by cases 481 and 487. Null means nothing was entered, and
     * confirming an empty box sets the value back to null.
     */
    private String userName = null;
    private String registerEmail = null;
    private String registerPassword = null;
    private String msgIdNotFound = "Karti\u010dky s t\u00edmto ID neexistuj\u00ed.";
    private String msgFolderTooDeep = "P\u0159ekro\u010den\u00ed \u00farovn\u00ed zano\u0159en\u00ed slo\u017eek. Tuto datab\u00e1zi nem\u016f\u017eete st\u00e1hnout do t\u00e9to slo\u017eky. Musite ji um\u00edstit do nad\u0159azen\u00e9 slo\u017eky.";
    private String labelNamePrefix = "N\u00c1ZEV: ";
    private String labelCardCountPrefix = "PO\u010cET KARTI\u010cEK: ";
    private String labelDownload = "St\u00e1hnout";
    private String labelSubfolderName = "N\u00e1zev podslo\u017eky";
    private String msgSaving = "Prob\u00edh\u00e1 ukl\u00e1d\u00e1n\u00ed..";
    private String msgSaved = "\u00dasp\u011b\u0161n\u011b ulo\u017eeno.";
    private String labelInfo = "Info";
    private String labelSynchronization = "Komunikuji s cardmind.example";
    String labelSilver = "St\u0159\u00edbrn\u00fd";
    private String labelEmail = "Email";
    private String labelPassword = "Heslo";
    /**
     * Supplies display and canvas. Every case ends by making midlet.canvas current again so
     * control leaves the TextBox.
     */
    ObnedorMidlet midlet;
    /**
     * Instance used for key checks (validateKey, isUnlimitedKey). Date parts and newline escaping
     * come from static ArcAnimator methods.
     */
    private ArcAnimator ticker;
    /**
     * Screen code that commandAction switches on. It is set through switchScreen, and case 231
     * sets it directly to -1 while a download runs.
     */
    int screenState;
    /**
     * Cards being edited or created. Case 122 edits element 0, case 290 indexes into it past
     * subfolders, and case 2465 appends new cards and fills in the last one.
     */
    Vector cards;
    /**
     * Stack of MenuScreen objects whose last element is the visible screen. The cursor of element
     * 1 minus one is the database index, and the cursors of elements from index 2 upward are the
     * folder path bytes.
     */
    public Vector screenStack;
    /**
     * Target handed to drawRow and drawPage whenever a dialog or page is rendered.
     */
    Graphics screenGraphics;
    private String welcomeTextStart;
    private String welcomeTextEnd;
    /**
     * The TextBox currently on screen. It is set to null once a command has been handled, so the
     * next entry always builds a new one.
     */
    private TextBox textBox;
    /**
     * Compared by identity with the command argument to tell OK from Cancel.
     */
    private Command okCommand;
    private Command cancelCommand;
    /**
     * Login credentials from case 470. An empty entry leaves them null, and case 231 then sends
     * empty strings instead.
     */
    String userEmail;
    String password;
    /**
     * Set only after a key passes the check in case 3, 11 or 570. A rejected entry goes to
     * keyValue instead.
     */
    String activationKey;
    /**
     * Reset to 0 whenever an email entry is confirmed in cases 470, 481 and 487.
     */
    long lastTime;
    byte accountMode;
    int busyCount;
    /**
     * Incremented each time an email box is confirmed, even if the text did not change.
     */
    int reklamCount;
    private Font font;
    /**
     * Passed with font into every TextPaginator, so all dialogs share one layout.
     */
    int lineHeight;
    private int textHeight;
    TextPaginator currentDialog;
    /**
     * Holds the numeric id typed in case 231.
     */
    private int syncFlag;
    private String keyValue;
    /**
     * Network task created in case 231. It is dropped after an error and kept when the download
     * summary is shown.
     */
    private SyncNet syncTask;
    RecordStorage store;
    /**
     * Count of cards saved during the current create session. It is shown in the closing
     * congratulations text of case 2465.
     */
    private int cardIndex;
    /**
     * Language codes stored in each new Card and shown, through pickOrDefault, in the question and
     * answer box titles.
     */
    private short questionLang;
    private short answerLang;

    // Handles the OK and Back commands of the text box opened for the current screen.
    public final void commandAction(final Command command, final Displayable displayable) {
        // Every case ends in return except some paths of 2465 and default. In most cases a non-OK
        // command only closes the box and shows the canvas without redrawing.
        switch (screenState) {
            // First activation key entry, checked with decodeKeyDate.
            case 3: {
                if (command == okCommand) {
                    // A result of -1 is treated as rejection. The rejected text is kept in
                    // keyValue, and an error dialog with OK and Exit is shown on state 3 again.
                    if (decodeKeyDate(textBox.getString()) == -1) {
                        keyValue = textBox.getString();
                        currentDialog = new TextPaginator(0, labelInfo, null, labelOk, 0, labelExit,
                                "Zadan\u00fd aktiva\u010dn\u00ed kl\u00ed\u010d nebyl platn\u00fd kl\u00ed\u010d poskytnut\u00fd spole\u010dnost\u00ed ACME pro aktivaci produktu Cardmind Mobile. Zkuste to pros\u00edm je\u0161t\u011b jednou.",
                                font, lineHeight, textHeight);
                        drawRow(screenGraphics, currentDialog);
                        switchScreen(3, 0);
                    }
                    else {
                        activationKey = textBox.getString();
                        // Any other result is a date code that yields the expiry text. The day
                        // printed is daysInMonth of the key's month, so the text shows the last
                        // day of that month, then the month and the year.
                        final int keyDate = decodeKeyDate(textBox.getString());
                        final String start = this.welcomeTextStart;
                        final String text = start + ArcAnimator.daysInMonth(ArcAnimator.monthOf(keyDate)) + "." + ArcAnimator.monthOf(keyDate)
                                + "." + ArcAnimator.yearOf(keyDate) + ".";
                        final String message = text + welcomeTextEnd;
                        // The welcome text wraps the expiry date between welcomeTextStart and
                        // welcomeTextEnd. The dialog offers Agree or Exit and moves to state 5.
                        currentDialog = new TextPaginator(0, labelTitle, null, labelAgree, 0, labelExit, message, font, lineHeight, textHeight);
                        drawRow(screenGraphics, currentDialog);
                        switchScreen(5, 0);
                    }
                }
                textBox = null;
                midlet.display.setCurrent(midlet.canvas);
                return;
            }
            // Later activation, checked by ticker.validateKey instead of decodeKeyDate. Failure
            // goes to state 10 and success to state 12.
            case 11: {
                if (command == okCommand) {
                    if (ticker.validateKey(textBox.getString()) == -1) {
                        keyValue = textBox.getString();
                        currentDialog = new TextPaginator(0, labelInfo, null, labelOk, 0, null,
                                "Zadan\u00fd aktiva\u010dn\u00ed kl\u00ed\u010d nebyl ani platn\u00fd kl\u00ed\u010d poskytnut\u00fd spole\u010dnost\u00ed ACME (www.acme.example) pro aktivaci produktu Cardmind Mobile a ani neomezen\u00fd kl\u00ed\u010d zakoupen\u00fd na www.cardmind.example/buy"
                                + separator + "Zkuste to pros\u00edm je\u0161t\u011b jednou.", font, lineHeight,
                                textHeight);
                        drawRow(screenGraphics, currentDialog);
                        switchScreen(10, 0);
                    }
                    else {
                        activationKey = textBox.getString();
                        String message;
                        // An unlimited key gets a message with no expiry date. Other valid keys
                        // are decoded with decodeKeyDate so the expiry date can be shown.
                        if (ticker.isUnlimitedKey(textBox.getString())) {
                            message = "Aktivace byla \u00fasp\u011b\u0161n\u00e1." + separator + separator
                                    + "D\u011bkujeme, u\u017eijte si neomezenou verzi Cardmind Mobile." + separator
                                    + "UPOZORN\u011aN\u00cd: Je neleg\u00e1ln\u00ed poskytovat V\u00e1\u0161 aktiva\u010dn\u00ed kl\u00ed\u010d dal\u0161\u00edm osob\u00e1m. Pokud tak u\u010din\u00edte, bude aktiva\u010dn\u00ed kl\u00ed\u010d zablokov\u00e1n.";
                        }
                        else {
                            final int keyDate = decodeKeyDate(textBox.getString());
                            message = "Aktivace byla \u00fasp\u011b\u0161n\u00e1. Aktivace je platn\u00e1 do: "
                                    + ArcAnimator.daysInMonth(ArcAnimator.monthOf(keyDate)) + "." + ArcAnimator.monthOf(keyDate) + "."
                                    + ArcAnimator.yearOf(keyDate) + ".";
                        }
                        currentDialog = new TextPaginator(0, labelInfo, null, labelOk, 0, null, message, font, lineHeight, textHeight);
                        drawRow(screenGraphics, currentDialog);
                        switchScreen(12, 0);
                    }
                }
                textBox = null;
                midlet.display.setCurrent(midlet.canvas);
                return;
            }
            // Edits the question or the answer of cards element 0, chosen by the box title.
            case 122: {
                if (command == okCommand) {
                    if (textBox.getTitle().equals(labelQuestion)) {
                        // An empty entry is replaced by a single space, so a stored question or
                        // answer is never empty.
                        if (textBox.getString().length() == 0) {
                            textBox.setString(" ");
                        }
                        ((Card) cards.elementAt(0)).setQuestion(ArcAnimator.escapeNewlines(textBox.getString()));
                        ((Card) cards.elementAt(0)).setModified(true);
                        ((MenuScreen) screenStack.lastElement()).setTitle(ArcAnimator.escapeNewlines(textBox.getString()));
                    }
                    else {
                        if (textBox.getString().length() == 0) {
                            textBox.setString(" ");
                        }
                        ((Card) cards.elementAt(0)).setAnswer(ArcAnimator.escapeNewlines(textBox.getString()));
                        ((Card) cards.elementAt(0)).setModified(true);
                    }
                    currentDialog = new TextPaginator(0, labelInfo, null, labelOk, 0, null, msgSaved, font, lineHeight, textHeight);
                    drawRow(screenGraphics, currentDialog);
                    switchScreen(126, 1);
                }
                textBox = null;
                midlet.display.setCurrent(midlet.canvas);
                return;
            }
            // Sets the tree's root name, using a single space if the entry is empty, then shows
            // the step-2 dialog with OK and Back and moves to state 203.
            case 202: {
                if (command == okCommand) {
                    if (textBox.getString().length() == 0) {
                        textBox.setString(" ");
                    }
                    TreeNode.rootName = textBox.getString();
                    currentDialog = new TextPaginator(0, labelStep, null, labelOk, 0, labelBack,
                            labelStep2 + separator + separator + labelStep2Text, font, lineHeight, textHeight);
                    drawRow(screenGraphics, currentDialog);
                    switchScreen(203, 1);
                }
                textBox = null;
                midlet.display.setCurrent(midlet.canvas);
                return;
            }
            // Either adds a subfolder or renames the selected database, depending on whether the
            // title is labelSubfolderName.
            case 212: {
                if (command == okCommand) {
                    if (textBox.getTitle().equals(labelSubfolderName)) {
                        if (textBox.getString().length() == 0) {
                            textBox.setString(" ");
                        }
                        // No path levels are filled here, unlike case 240, so the eight-byte path
                        // stays all zero for this case.
                        final byte[] path = new byte[8];
                        for (int i = 0; i < path.length; ++i) {
                            path[i] = 0;
                        }
                        // The counter is increased before addChild, so the new node gets a value
                        // no earlier node in this session used.
                        TreeNode.counter++;
                        TreeNode.addChild(textBox.getString(), TreeNode.counter, (byte)0, path);
                        textBox.setString(msgSaving);
                        // The database index is the cursor of screenStack element 1 minus one. For
                        // example, cursor 3 saves database 2.
                        store.saveTree(((MenuScreen) screenStack.elementAt(1)).getCursor() - 1);
                    }
                    else {
                        // Rename branch: the store is renamed first, then the menu item at the
                        // same index gets the new text so the list matches.
                        final int index = ((MenuScreen) screenStack.elementAt(1)).getCursor() - 1;
                        if (textBox.getString().length() == 0) {
                            textBox.setString(" ");
                        }
                        store.renameDatabase(index, textBox.getString());
                        ((MenuItem) ((MenuScreen) screenStack.elementAt(1)).getItems().elementAt(index)).setText(textBox.getString());
                    }
                    currentDialog = new TextPaginator(0, labelInfo, null, labelOk, 0, null, msgSaved, font, lineHeight, textHeight);
                    drawRow(screenGraphics, currentDialog);
                    switchScreen(217, 1);
                }
                textBox = null;
                midlet.display.setCurrent(midlet.canvas);
                return;
            }
            // Edits metadata of Chunk.items element 0. Empty input is kept as is here, with no
            // space substitution.
            case 222: {
                if (command == okCommand) {
                    if (textBox.getTitle().equals(labelName)) {
                        ((Chunk) Chunk.items.elementAt(0)).setName(textBox.getString());
                        ((MenuScreen) screenStack.elementAt(screenStack.size() - 1)).setTitle(textBox.getString());
                        ((MenuItem) ((MenuScreen) screenStack.elementAt(screenStack.size() - 1)).getItems().elementAt(((MenuScreen) screenStack.elementAt(screenStack.size() - 1)).getCursor() - 1))
                                .setText(labelEditName + "  (" + textBox.getString() + ")");
                    }
                    else if (textBox.getTitle().equals(labelKeywords)) {
                        // Keywords are kept in Chunk.statusMessage. The selected menu item (cursor
                        // minus one) is relabelled as label, two spaces and the value in
                        // parentheses.
                        Chunk.statusMessage = textBox.getString();
                        ((MenuItem) ((MenuScreen) screenStack.elementAt(screenStack.size() - 1)).getItems().elementAt(((MenuScreen) screenStack.elementAt(screenStack.size() - 1)).getCursor() - 1))
                                .setText(labelEditKeywords + "  (" + textBox.getString() + ")");
                    }
                    else if (textBox.getTitle().equals(labelComment)) {
                        // The comment text is kept in Chunk.deviceName and shown on the selected
                        // menu item in the same way.
                        Chunk.deviceName = textBox.getString();
                        ((MenuItem) ((MenuScreen) screenStack.elementAt(screenStack.size() - 1)).getItems().elementAt(((MenuScreen) screenStack.elementAt(screenStack.size() - 1)).getCursor() - 1))
                                .setText(labelEditComment + "  (" + textBox.getString() + ")");
                    }
                    currentDialog = new TextPaginator(0, labelInfo, null, labelOk, 0, null, msgSaved, font, lineHeight, textHeight);
                    drawRow(screenGraphics, currentDialog);
                    switchScreen(223, 1);
                }
                textBox = null;
                midlet.display.setCurrent(midlet.canvas);
                return;
            }
            // Download by id. Only OK with non-empty text goes ahead, and anything else just
            // closes the box.
            case 231: {
                if (command == okCommand && textBox.getString().length() != 0) {
                    // Integer.valueOf throws NumberFormatException for non-numeric text, and
                    // nothing in this method catches it.
                    final int lastId = Integer.valueOf(textBox.getString());
                    syncFlag = lastId;
                    midlet.display.setCurrent(midlet.canvas);
                    // Sets state -1, which no case here handles, while the download blocks this
                    // thread.
                    screenState = -1;
                    syncTask = new SyncNet(this, store);
                    // A first dialog without buttons is drawn. repaint followed by serviceRepaints
                    // forces it on screen before the blocking work starts.
                    currentDialog = new TextPaginator(0, labelInfo, null, null, 0, null, labelSynchronization + "..", font,
                            lineHeight, textHeight);
                    drawRow(screenGraphics, currentDialog);
                    repaint();
                    serviceRepaints();
                    syncTask.setCommand(110);
                    // Credentials are sent only when both are set. Otherwise two empty strings go
                    // to setLogin.
                    if (userEmail != null && password != null) {
                        syncTask.setLogin(userEmail, password);
                    }
                    else {
                        syncTask.setLogin("", "");
                    }
                    syncTask.setLastId(lastId);
                    // The worker thread starts only if connect() succeeds. If it fails, the loop
                    // is skipped and the result checks below run at once.
                    if (syncTask.connect()) {
                        Thread thread;
                        (thread = new Thread(syncTask)).start();
                        // The dots counter cycles 0, 1, 2, 3 and back to 0, adding that many dots
                        // to the message every 350 ms. For example, the fifth tick shows no dots
                        // again. The loop runs on the thread that delivered the command until the
                        // worker ends.
                        int dots = 0;
                        try {
                            // Animate the progress dots while the download runs.
                            while (thread.isAlive()) {
                                if (dots == 0) {
                                    currentDialog = new TextPaginator(0, labelInfo, null, null, 0, null, labelSynchronization, font, lineHeight, textHeight);
                                    ++dots;
                                }
                                else if (dots == 1) {
                                    currentDialog = new TextPaginator(0, labelInfo, null, null, 0, null,
                                            labelSynchronization + ".", font, lineHeight, textHeight);
                                    ++dots;
                                }
                                else if (dots == 2) {
                                    currentDialog = new TextPaginator(0, labelInfo, null, null, 0, null,
                                            labelSynchronization + "..", font, lineHeight, textHeight);
                                    ++dots;
                                }
                                else if (dots == 3) {
                                    currentDialog = new TextPaginator(0, labelInfo, null, null, 0, null,
                                            labelSynchronization + "...", font, lineHeight, textHeight);
                                    dots = 0;
                                }
                                // Repaint requests are skipped while screenState is 1000, but
                                // drawRow still renders the dialog each tick.
                                if (screenState != 1000) {
                                    repaint();
                                    serviceRepaints();
                                }
                                drawRow(screenGraphics, currentDialog);
                                Thread.sleep(350L);
                            }
                        }
                        catch (InterruptedException ex) {}
                    }
                    // Errors are checked in priority order: the task's own error text, then a
                    // missing account, then folder depth.
                    String s = null;
                    if (syncTask.getErrorText() != null) {
                        s = syncTask.getErrorText();
                    }
                    else if (syncTask.accountMissing) {
                        s = msgIdNotFound;
                    }
                    else if (Chunk.pollInterval + screenStack.size() - 3 > 8) {
                        s = msgFolderTooDeep;
                    }
                    if (s != null) {
                        // On any error, the task runs command 999 on a new thread, polled every 50
                        // ms until it ends. Then the downloaded items are cleared, the task is
                        // dropped, and the error is shown in state 232.
                        syncTask.setCommand(999);
                        Thread thread;
                        (thread = new Thread(syncTask)).start();
                        try {
                            while (thread.isAlive()) {
                                Thread.sleep(50L);
                            }
                        }
                        catch (InterruptedException ex) {}
                        Chunk.items = null;
                        SyncResults.items = null;
                        syncTask = null;
                        currentDialog = new TextPaginator(0, labelInfo, null, labelOk, 0, null, s, font, lineHeight, textHeight);
                        drawRow(screenGraphics, currentDialog);
                        switchScreen(232, 1);
                    }
                    else {
                        // On success, the name (Chunk.statusCode) and card count
                        // (Chunk.retryCount) are shown with Download and Back buttons, and the
                        // state moves to 233. syncTask is kept for the next step.
                        currentDialog = new TextPaginator(0, labelInfo, null, labelDownload, 0, labelBack,
                                labelNamePrefix + Chunk.statusCode + separator + labelCardCountPrefix + Chunk.retryCount,
                                font, lineHeight, textHeight);
                        drawRow(screenGraphics, currentDialog);
                        switchScreen(233, 1);
                    }
                }
                textBox = null;
                midlet.display.setCurrent(midlet.canvas);
                return;
            }
            // Adds a subfolder inside the current folder, or renames the current folder, depending
            // on the box title.
            case 240: {
                if (command == okCommand) {
                    if (textBox.getTitle().equals(labelSubfolderName)) {
                        if (textBox.getString().length() == 0) {
                            textBox.setString(" ");
                        }
                        final byte[] path = new byte[8];
                        for (int i = 0; i < path.length; ++i) {
                            path[i] = 0;
                        }
                        // Fills one path byte per folder level from the cursors of elements 2 to
                        // size minus 2. For example, a stack of size 5 gives path[0] from element
                        // 2 and path[1] from element 3, while element 4, the current screen, is
                        // skipped.
                        for (int i = 0; i < screenStack.size() - 3; ++i) {
                            path[i] = (byte) ((MenuScreen) screenStack.elementAt(i + 2)).getCursor();
                        }
                        TreeNode.counter++;
                        TreeNode.addChild(textBox.getString(), TreeNode.counter, (byte)0, path);
                        textBox.setString(msgSaving);
                        store.saveTree(((MenuScreen) screenStack.elementAt(1)).getCursor() - 1);
                    }
                    else {
                        ((MenuScreen) screenStack.lastElement()).setTitle(textBox.getString());
                        ((MenuItem) ((MenuScreen) screenStack.elementAt(screenStack.size() - 2)).getItems().elementAt(((MenuScreen) screenStack.elementAt(screenStack.size() - 2)).getCursor() - 1))
                                .setText(textBox.getString());
                        final byte[] path = new byte[8];
                        for (int i = 0; i < path.length; ++i) {
                            path[i] = 0;
                        }
                        for (int i = 0; i < screenStack.size() - 3; ++i) {
                            path[i] = (byte) ((MenuScreen) screenStack.elementAt(i + 2)).getCursor();
                        }
                        // Renaming also calls setFlag(1) on the same path before the tree is
                        // saved.
                        TreeNode.setName(textBox.getString(), path);
                        TreeNode.setFlag((byte)1, path);
                        textBox.setString(msgSaving);
                        store.saveTree(((MenuScreen) screenStack.elementAt(1)).getCursor() - 1);
                    }
                    currentDialog = new TextPaginator(0, labelInfo, null, labelOk, 0, null, msgSaved, font, lineHeight, textHeight);
                    drawRow(screenGraphics, currentDialog);
                    switchScreen(242, 1);
                }
                textBox = null;
                midlet.display.setCurrent(midlet.canvas);
                return;
            }
            // Edits a card inside a folder. The stack holds one more screen here (the card view),
            // so the path uses size minus 4 levels.
            case 290: {
                if (command == okCommand) {
                    if (textBox.getString().length() == 0) {
                        textBox.setString(" ");
                    }
                    final byte[] path = new byte[8];
                    for (int i = 0; i < path.length; ++i) {
                        path[i] = 0;
                    }
                    for (int i = 0; i < screenStack.size() - 4; ++i) {
                        path[i] = (byte) ((MenuScreen) screenStack.elementAt(i + 2)).getCursor();
                    }
                    // In the parent list, subfolder items come before cards, so the card index is
                    // the parent cursor minus one minus the child count. For example, cursor 5
                    // with 2 subfolders selects cards element 2.
                    final byte childCount = TreeNode.countChildren(path);
                    final Card card = (Card) cards.elementAt(((MenuScreen) screenStack.elementAt(screenStack.size() - 2)).getCursor() - 1 - childCount);
                    if (textBox.getTitle().equals(labelQuestion)) {
                        card.setQuestion(ArcAnimator.escapeNewlines(textBox.getString()));
                        card.setModified(true);
                        ((MenuScreen) screenStack.lastElement()).setTitle(ArcAnimator.escapeNewlines(card.getQuestion()));
                    }
                    else {
                        card.setAnswer(ArcAnimator.escapeNewlines(textBox.getString()));
                        card.setModified(true);
                    }
                    currentDialog = new TextPaginator(0, labelInfo, null, labelOk, 0, null, msgSaved, font, lineHeight, textHeight);
                    drawRow(screenGraphics, currentDialog);
                    switchScreen(292, 1);
                }
                else if (command == cancelCommand) {
                    // Cancel redraws the current menu page, because the box had covered it.
                    drawPage(screenGraphics, (MenuScreen) screenStack.lastElement());
                }
                textBox = null;
                midlet.display.setCurrent(midlet.canvas);
                return;
            }
            // Login settings. An empty entry clears the email or the password to null.
            case 470: {
                if (command == okCommand) {
                    if (textBox.getTitle().equals(labelEmail)) {
                        if (textBox.getString().length() == 0) {
                            userEmail = null;
                        }
                        else {
                            userEmail = textBox.getString();
                        }
                    }
                    else if (textBox.getString().length() == 0) {
                        password = null;
                    }
                    else {
                        password = textBox.getString();
                    }
                    // Menu item 0 shows the email in parentheses. Item 1 shows only a masked
                    // marker when a password is set, never the password itself.
                    String emailText;
                    if (userEmail == null) {
                        emailText = "";
                    }
                    else {
                        emailText = userEmail;
                    }
                    String passwordText;
                    if (password == null) {
                        passwordText = "";
                    }
                    else {
                        passwordText = " (*****)";
                    }
                    ((MenuItem) ((MenuScreen) screenStack.lastElement()).getItems().elementAt(0))
                            .setText(labelEmail + " (" + emailText + ")");
                    ((MenuItem) ((MenuScreen) screenStack.lastElement()).getItems().elementAt(1)).setText(labelPassword + passwordText);
                    // Confirming the email box removes two record stores and starts
                    // EntryInfo.queue and history as new empty Vectors.
                    if (textBox.getTitle().equals(labelEmail)) {
                        ++reklamCount;
                        RecordStorage.deleteStore("REKLAMAB.DAT");
                        RecordStorage.deleteStore("REKLAMAM.DAT");
                        EntryInfo.queue = new Vector<Object>();
                        EntryInfo.history = new Vector<Object>();
                        lastTime = 0L;
                        accountMode = 0;
                        accountMode = 1;
                    }
                    currentDialog = new TextPaginator(0, labelInfo, null, labelOk, 0, null, msgSaved, font, lineHeight, textHeight);
                    drawRow(screenGraphics, currentDialog);
                    switchScreen(475, 1);
                }
                textBox = null;
                midlet.display.setCurrent(midlet.canvas);
                return;
            }
            // Registration form with name, email and password in menu items 1 to 3. Item 0 is
            // never relabelled here.
            case 481: {
                if (command == okCommand) {
                    if (textBox.getTitle().equals(labelYourName)) {
                        if (textBox.getString().length() == 0) {
                            userName = null;
                        }
                        else {
                            userName = textBox.getString();
                        }
                    }
                    else if (textBox.getTitle().equals(labelEmail)) {
                        if (textBox.getString().length() == 0) {
                            registerEmail = null;
                        }
                        else {
                            registerEmail = textBox.getString();
                        }
                    }
                    else if (textBox.getString().length() == 0) {
                        registerPassword = null;
                    }
                    else {
                        registerPassword = textBox.getString();
                    }
                    String nameText;
                    if (userName == null) {
                        nameText = "";
                    }
                    else {
                        nameText = userName;
                    }
                    String emailText;
                    if (registerEmail == null) {
                        emailText = "";
                    }
                    else {
                        emailText = registerEmail;
                    }
                    String passwordText;
                    if (registerPassword == null) {
                        passwordText = "";
                    }
                    else {
                        passwordText = " (*****)";
                    }
                    ((MenuItem) ((MenuScreen) screenStack.lastElement()).getItems().elementAt(1))
                            .setText(labelYourName + " (" + nameText + ")");
                    ((MenuItem) ((MenuScreen) screenStack.lastElement()).getItems().elementAt(2))
                            .setText(labelEmail + " (" + emailText + ")");
                    ((MenuItem) ((MenuScreen) screenStack.lastElement()).getItems().elementAt(3)).setText(labelPassword + passwordText);
                    // An email change bumps reklamCount and resets lastTime, but, unlike case 470,
                    // deletes no stores.
                    if (textBox.getTitle().equals(labelEmail)) {
                        ++reklamCount;
                        lastTime = 0L;
                    }
                    // Redraws the form and stays on 481 so more fields can be filled in.
                    drawPage(screenGraphics, (MenuScreen) screenStack.lastElement());
                    switchScreen(481, 0);
                }
                textBox = null;
                midlet.display.setCurrent(midlet.canvas);
                return;
            }
            // Same as 481 but without a name field: email is item 1 and password is item 2.
            case 487: {
                if (command == okCommand) {
                    if (textBox.getTitle().equals(labelEmail)) {
                        if (textBox.getString().length() == 0) {
                            registerEmail = null;
                        }
                        else {
                            registerEmail = textBox.getString();
                        }
                    }
                    else if (textBox.getString().length() == 0) {
                        registerPassword = null;
                    }
                    else {
                        registerPassword = textBox.getString();
                    }
                    String emailText;
                    if (registerEmail == null) {
                        emailText = "";
                    }
                    else {
                        emailText = registerEmail;
                    }
                    String passwordText;
                    if (registerPassword == null) {
                        passwordText = "";
                    }
                    else {
                        passwordText = " (*****)";
                    }
                    ((MenuItem) ((MenuScreen) screenStack.lastElement()).getItems().elementAt(1))
                            .setText(labelEmail + " (" + emailText + ")");
                    ((MenuItem) ((MenuScreen) screenStack.lastElement()).getItems().elementAt(2)).setText(labelPassword + passwordText);
                    if (textBox.getTitle().equals(labelEmail)) {
                        ++reklamCount;
                        lastTime = 0L;
                    }
                    drawPage(screenGraphics, (MenuScreen) screenStack.lastElement());
                    switchScreen(487, 0);
                }
                textBox = null;
                midlet.display.setCurrent(midlet.canvas);
                return;
            }
            // Accepts only unlimited keys. The success dialog is drawn and the state switched
            // before the key is stored and settings are saved.
            case 570: {
                if (command == okCommand) {
                    if (ticker.isUnlimitedKey(textBox.getString())) {
                        currentDialog = new TextPaginator(0, labelInfo, null, labelOk, 0, null, msgKeyAccepted, font, lineHeight, textHeight);
                        drawRow(screenGraphics, currentDialog);
                        switchScreen(574, 1);
                        activationKey = textBox.getString();
                        store.saveSettings();
                    }
                    else {
                        keyValue = textBox.getString();
                        currentDialog = new TextPaginator(0, labelInfo, null, labelOk, 0, null, msgKeyRejected, font, lineHeight, textHeight);
                        drawRow(screenGraphics, currentDialog);
                        switchScreen(572, 1);
                    }
                }
                textBox = null;
                midlet.display.setCurrent(midlet.canvas);
                return;
            }
            // Two-step card creation. The box title, which includes the language name or
            // labelUndefined, tells the question box from the answer box.
            case 2465: {
                if (textBox.getTitle()
                        .equals(labelQuestion + " (" + ArcAnimator.pickOrDefault(questionLang, languageNames, labelUndefined) + ")")) {
                    if (command == okCommand) {
                        if (textBox.getString().length() == 0) {
                            textBox.setString(" ");
                        }
                        // Appends a card holding only the question, then opens the answer box at
                        // once. A maximum size of 984 with constraint 0, the TextField.ANY value,
                        // allows any text.
                        cards.addElement(new Card(0, ArcAnimator.escapeNewlines(textBox.getString()), null, 0, 0, 0, 0, (byte)0, false, false, (byte)0,
                                0, 0, questionLang, answerLang));
                        textBox = null;
                        textBox = new TextBox(labelExamAnswer + " (" + ArcAnimator.pickOrDefault(answerLang, languageNames, labelUndefined) + ")",
                                null, 984, 0);
                        textBox.addCommand(okCommand);
                        textBox.addCommand(cancelCommand);
                        textBox.setCommandListener(this);
                        midlet.display.setCurrent(textBox);
                        // Returns without showing the canvas, so the answer box stays on screen.
                        return;
                    }
                    if (command == cancelCommand) {
                        // Cancelling the first question goes back to the menu in state 2462.
                        // Cancelling after earlier cards shows the congratulations text with
                        // cardIndex cards.
                        if (cards.size() == 0) {
                            drawPage(screenGraphics, (MenuScreen) screenStack.lastElement());
                            switchScreen(2462, -1);
                        }
                        else {
                            currentDialog = new TextPaginator(0, labelInfo, null, labelOk, 0, null,
                                    labelCongratulations + cardIndex + labelCardsCreated + labelShare, font, lineHeight,
                                    textHeight);
                            drawRow(screenGraphics, currentDialog);
                            switchScreen(2468, 1);
                        }
                        textBox = null;
                        midlet.display.setCurrent(midlet.canvas);
                        return;
                    }
                    // Any other command on the question box changes nothing, and the box stays
                    // shown.
                    break;
                }
                if (command == okCommand) {
                    if (textBox.getString().length() == 0) {
                        textBox.setString(" ");
                    }
                    ((Card) cards.lastElement()).setAnswer(ArcAnimator.escapeNewlines(textBox.getString()));
                    currentDialog = new TextPaginator(0, labelInfo, null, labelCreateMore, 0, labelDone, msgSaved + separator + labelCreateMoreQuestion,
                            font, lineHeight, textHeight);
                    drawRow(screenGraphics, currentDialog);
                    switchScreen(2465, 1);
                    textBox = null;
                    midlet.display.setCurrent(midlet.canvas);
                    ++cardIndex;
                    final int database = ((MenuScreen) screenStack.elementAt(1)).getCursor() - 1;
                    final byte[] path = new byte[8];
                    for (int i = 0; i < path.length; ++i) {
                        path[i] = 0;
                    }
                    for (int i = 0; i < screenStack.size() - 5; ++i) {
                        path[i] = (byte) ((MenuScreen) screenStack.elementAt(i + 2)).getCursor();
                    }
                    store.saveWord(database, (Card) cards.lastElement(), path);
                    return;
                }
                // Answer Cancel reopens the question box filled with the last card's question,
                // then removes that card so confirming adds it again. The question must be read
                // before the card is removed.
                if (command == cancelCommand) {
                    textBox = null;
                    textBox = new TextBox(labelQuestion + " (" + ArcAnimator.pickOrDefault(questionLang, languageNames, labelUndefined) + ")",
                            ((Card) cards.lastElement()).getQuestion(), 984, 0);
                    textBox.addCommand(okCommand);
                    textBox.addCommand(cancelCommand);
                    textBox.setCommandListener(this);
                    midlet.display.setCurrent(textBox);
                    cards.removeElementAt(cards.size() - 1);
                }
                break;
            }
            // Commands in any other state are ignored, and the current TextBox stays shown.
            default:
                break;
        }
    }
}
