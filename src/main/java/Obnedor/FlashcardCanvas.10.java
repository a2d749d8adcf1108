/*
 * Handles key presses for several MIDP canvas screens of the flashcard program: the folder action
 * menu, the flashcard download prompt and its confirmation, and two plain message screens. Each
 * branch draws the next screen with drawTitleBar, a TextScreen painted by paintRow and
 * drawFooterBar (or with drawBoard), then calls transitionTo with a state number. The current
 * folder position lives in screenStack: entry 1's selection picks the database, and entries from
 * index 2 upward are folder listings whose selections form an 8-byte folder path. Storage and
 * network work runs on SyncTask or SyncWorker threads that this code starts and then polls with
 * sleeps. The download handlers keep syncTask alive from the result screen until the confirmation
 * screen, then null it along with the static CardEntry and ResultList lists.
 */
package Obnedor;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextBox;

public final class FlashcardCanvas extends Canvas implements Runnable, CommandListener {
    public String lineBreak = new StringBuffer().append('\u00b6').toString();
    /**
     * Label and message strings used by the screens below; several are joined with lineBreak, a
     * folder path or a server message before being shown.
     */
    private String selectLabel = "Select";
    private String okLabel = "Ok";
    String backLabel = "Back";
    private String yesLabel = "Yes";
    private String noLabel = "No";
    String gradeLabel = "Grade (1,2,3)";
    String actionsLabel = "Actions";
    private String noMoreAdsText = "Application has no more ads items. Therefore it will now connect to flashcards.example and will copy some new ads items.";
    private String fillCredentialsText = "- Please fill in your Email and Password to connect to flashcards.example";
    private String fillInNowLabel = "Fill in now";
    private String updateNowLabel = "Update now";
    private String folderPrefix = "Folder: ";
    private String upLabel = "Up";
    private String studyTitle = "STUDY";
    private String studyNewLabel = "Study new flashcards";
    private String studyStudiedLabel = "Study studied before";
    private String studyWorstLabel = "Worst known studied before";
    private String createFlashcardsText = "You are about to create and add new flashcards to:   ";
    private String emptyFolderShareText = "This folder contains no flashcards, there is nothing to share. Please select another folder.";
    private String tooDeepShareText = "This folder contains more than another 3 levels of subfolders. Please, share the flashcards in smaller parts (share step by step subfolders of this folder).";
    private String nativeLanguageLabel = "Native language";
    private String studyingLanguageLabel = "Studying language";
    private String editNameLabel = "Edit Name";
    private String editTagsLabel = "Edit Tags";
    private String editCommentLabel = "Edit Comment";
    private String editExampleLabel = "Edit Example";
    private String hiddenLabel = "Hidden";
    private String shareNowLabel = "Share now";
    String frenchLabel = "French";
    private String downloadIdPrompt = "Insert the ID of flashcards for download. You can search for flashcards IDs at www.flashcards.example/search";
    private String insertLabel = "Insert";
    private String downloadTitle = "Download flashcards";
    private String downloadedSavingText = "Downloaded, saving..";
    /**
     * The depth limit in this text is enforced in the folder menu when the stack holds 11 entries,
     * which means the selected folder's path already uses all 8 path bytes.
     */
    private String maxDepthText = "The maximum subfolders depth level limit is 8. You have reached this limit.";
    /**
     * Shown when FolderStore.countSubfolders reports 125 or more subfolders for the selected
     * folder.
     */
    private String maxSubfoldersText = "The maximum number of subfolders in one folder is 125. You have reached this limit.";
    private String subfolderNameTitle = "Subfolder name";
    private String folderNameTitle = "Folder name";
    private String cannotDeleteText = "This folder cannot be deleted. After deleting this folder the database would be completely empty. Please either delete the database as a whole or create another folder before deleting this one.";
    private String confirmationTitle = "Confirmation";
    private String deleteConfirmText = "Do you really want to delete the selected folder and all its subfolders and flashcards? The folder will be also automatically deleted on your computer after sychronization.";
    private String infoTitle = "Info";
    private String communicatingText = "Communicating  with flashcards.example";
    String redLabel = "Red";
    String silverLabel = "Silver";
    String blueLabel = "Blue";
    String extraSmallLabel = "Extra small";
    String smallLabel = "Small";
    /**
     * Its display shows the name-entry TextBox, which temporarily replaces this canvas.
     */
    ObnedorMidlet midlet;
    /**
     * Compared with 1000 during the download animation to decide whether to force a repaint, and
     * set to -1 before paintScreen at the start of sharing.
     */
    int screenState;
    /**
     * Receives the cards that syncWorker.load produces for a folder listing; it is emptied before
     * new flashcards are created.
     */
    Vector cards = new Vector<>();
    /**
     * Holds FolderNode entries from the bottom up. Entry 1's getSelected() minus 1 is the database
     * index, entries from index 2 upward are folder listings, and the top entry is the node
     * currently shown.
     */
    public Vector screenStack = new Vector<>();
    /**
     * All handlers draw into this Graphics and then call repaint, so the canvas shows whatever was
     * last drawn here.
     */
    Graphics graphics;
    private TextBox textBox;
    /**
     * Type 4 is Command.OK and type 2 is Command.BACK in MIDP. The same two commands go onto every
     * name-entry TextBox, and this canvas listens for them.
     */
    private Command okCommand = new Command(okLabel, 4, 0);
    private Command backCommand = new Command(backLabel, 2, 1);
    byte screenMode;
    /**
     * Null means no account has been entered. Sharing, downloading and refilling the ad items
     * check that both email and password are non-null.
     */
    String email = null;
    String password = null;
    /**
     * A negative adIndex, together with adMode 0 and an empty AdCache.items, blocks studying until
     * new items are fetched.
     */
    int adIndex;
    byte adMode;
    private Font font;
    int screenWidth2;
    private int screenHeight;
    private TextScreen currentView;
    /**
     * Created elsewhere before the download screens. Each action runs on a fresh Thread, and the
     * field is nulled once a download flow ends.
     */
    private SyncTask syncTask;
    SyncWorker syncWorker;
    /**
     * Replaced by a new Thread before every start, because a Java Thread can only be started once.
     */
    private Thread workerThread = new Thread(syncWorker);
    /**
     * Reset to 0 whenever a study session or flashcard creation is entered from the folder menu.
     */
    private int studyIndex = 0;

    /**
     * Handles keys on the download-ID prompt. The branch for codes -11 and -7 runs action 999 and
     * returns to the prompt. The branch for -6 and -5 runs action 111 while animating a waiting
     * message, then shows either a failure message or a yes/no question built from the task's
     * reply. Codes -1 and -2 scroll the text.
     */
    private void handleDownloadKey(int keyCode) {
        switch (keyCode) {
            case -11:
            case -7:
                {
                    // The task is run to completion on its own thread before its static result
                    // lists are cleared and the prompt is drawn again.
                    syncTask.setAction(999);
                    Thread thread;
                    (thread = new Thread(syncTask)).start();
                    try {
                        while (thread.isAlive()) {
                            Thread.sleep(50L);
                        }
                    } catch (InterruptedException ignored) {}
                    // CardEntry.entries and ResultList.entries are static, so they are cleared
                    // here to release what the task collected.
                    CardEntry.entries = null;
                    ResultList.entries = null;
                    syncTask = null;
                    drawTitleBar(graphics, 0, downloadTitle, null);
                    currentView = new TextScreen(downloadIdPrompt, font, screenWidth2, screenHeight);
                    paintRow(graphics, currentView);
                    drawFooterBar(graphics, insertLabel, 0, backLabel);
                    transitionTo(231, -1);
                    break;
                }
            case -6:
            case -5:
                {
                    // This thread is polled every 350 ms. Each pass replaces currentView, so the
                    // message on screen changes while the task works.
                    syncTask.setAction(111);
                    Thread thread;
                    (thread = new Thread(syncTask)).start();
                    // Cycles 0, 1, 2, 3 and back to 0, giving the message zero to three trailing
                    // dots; a full cycle takes about 1.4 seconds.
                    int dots = 0;
                    try {
                        // animate the waiting message while the download runs
                        while (thread.isAlive()) {
                            // Once the task reports phase 1, the saving text is shown on every
                            // pass and the dot counter stops advancing.
                            if (syncTask.phase == 1) {
                                currentView = new TextScreen(downloadedSavingText, font, screenWidth2, screenHeight);
                            } else if (dots == 0) {
                                currentView = new TextScreen(communicatingText, font, screenWidth2, screenHeight);
                                dots++;
                            } else if (dots == 1) {
                                currentView = new TextScreen(new StringBuffer().append(communicatingText).append(".").toString(), font, screenWidth2, screenHeight);
                                dots++;
                            } else if (dots == 2) {
                                currentView = new TextScreen(new StringBuffer().append(communicatingText).append("..").toString(), font, screenWidth2, screenHeight);
                                dots++;
                            } else if (dots == 3) {
                                currentView = new TextScreen(new StringBuffer().append(communicatingText).append("...").toString(), font, screenWidth2, screenHeight);
                                dots = 0;
                            }
                            // Forces an immediate repaint unless the screen is in state 1000.
                            // paintRow then draws the new text into the off-screen graphics, which
                            // the following pass displays.
                            if (screenState != 1000) {
                                repaint();
                                serviceRepaints();
                            }
                            paintRow(graphics, currentView);
                            Thread.sleep(350L);
                        }
                    } catch (InterruptedException ignored) {}
                    // A result below 2 ends the flow here: the task is discarded and its message,
                    // or a fixed fallback when it sent none, is shown with a single Ok.
                    if (syncTask.getResult() < 2) {
                        String message;
                        if (syncTask.getMessage() != null) {
                            message = syncTask.getMessage();
                        } else {
                            message = "Server sent no message.";
                        }
                        CardEntry.entries = null;
                        ResultList.entries = null;
                        syncTask = null;
                        drawTitleBar(graphics, 0, infoTitle, null);
                        currentView = new TextScreen(message, font, screenWidth2, screenHeight);
                        paintRow(graphics, currentView);
                        drawFooterBar(graphics, okLabel, 0, null);
                        transitionTo(235, 1);
                        return;
                    }
                    // On success syncTask is not cleared, because handleDownloadConfirmKey runs
                    // action 112 or 113 on this same task in state 234.
                    String message = syncTask.getMessage();
                    drawTitleBar(graphics, 0, infoTitle, null);
                    currentView = new TextScreen(message, font, screenWidth2, screenHeight);
                    paintRow(graphics, currentView);
                    drawFooterBar(graphics, yesLabel, 0, noLabel);
                    transitionTo(234, 1);
                    return;
                }
            // Codes -2 and -1 go straight to TextScreen.scroll, and the view is redrawn without
            // changing state.
            case -2:
            case -1:
                currentView.scroll(keyCode);
                paintRow(graphics, currentView);
                repaint();
                return;
            default:
                break;
        }
    }

    /**
     * Handles keys on the yes/no question shown after a successful download, reusing the syncTask
     * left by handleDownloadKey. Both branches wait for the task, polling every 350 ms, and then
     * release it and the static CardEntry and ResultList lists.
     */
    private void handleDownloadConfirmKey(int keyCode) {
        switch (keyCode) {
            case -11:
            case -7:
                {
                    // Action 112 runs to completion, then the folder board on top of screenStack
                    // is redrawn and state 240 is entered.
                    syncTask.setAction(112);
                    Thread thread;
                    (thread = new Thread(syncTask)).start();
                    try {
                        while (thread.isAlive()) {
                            Thread.sleep(350L);
                        }
                    } catch (InterruptedException ignored) {}
                    CardEntry.entries = null;
                    ResultList.entries = null;
                    syncTask = null;
                    drawBoard(graphics, (FolderNode) screenStack.lastElement());
                    transitionTo(240, -1);
                    break;
                }
            case -6:
            case -5:
                {
                    // Action 113 runs to completion, and the message it leaves is read before
                    // syncTask is nulled, because the reference is lost afterwards.
                    syncTask.setAction(113);
                    Thread thread;
                    (thread = new Thread(syncTask)).start();
                    try {
                        while (thread.isAlive()) {
                            Thread.sleep(350L);
                        }
                    } catch (InterruptedException ignored) {}
                    String message = syncTask.getMessage();
                    CardEntry.entries = null;
                    ResultList.entries = null;
                    syncTask = null;
                    drawTitleBar(graphics, 0, infoTitle, null);
                    currentView = new TextScreen(message, font, screenWidth2, screenHeight);
                    paintRow(graphics, currentView);
                    drawFooterBar(graphics, okLabel, 0, null);
                    transitionTo(235, 1);
                    return;
                }
            case -2:
            case -1:
                currentView.scroll(keyCode);
                paintRow(graphics, currentView);
                repaint();
                return;
            default:
                break;
        }
    }

    /**
     * Any of the four confirming codes closes the message and redraws the folder board on top of
     * screenStack (state 240); codes -1 and -2 scroll the text. handleNoticeKey does exactly the
     * same.
     */
    private void handleMessageKey(int keyCode) {
        switch (keyCode) {
            case -11:
            case -7:
            case -6:
            case -5:
                drawBoard(graphics, (FolderNode) screenStack.lastElement());
                transitionTo(240, -1);
                break;
            case -2:
            case -1:
                currentView.scroll(keyCode);
                paintRow(graphics, currentView);
                repaint();
                return;
            default:
                break;
        }
    }

    /**
     * Handles keys on the folder action menu, which sits on top of screenStack above the folder
     * listing it acts on. The menu's selected item number chooses the action: 2 opens, 3 studies,
     * 4 creates flashcards, 5 adds a subfolder, 6 renames, 7 deletes, 10 shares, 11 downloads.
     * Other codes close the menu or move its selection.
     */
    private void handleFolderMenuKey(int keyCode) {
        menu: switch (keyCode) {
            case -11:
            case -7:
                {
                    // Closing the menu pops it, which leaves the folder listing on top.
                    screenStack.removeElementAt(screenStack.size() - 1);
                    // With three entries left, the top listing is entry 2, the outermost listing,
                    // and it is only redrawn without reloading.
                    if (screenStack.size() == 3) {
                        drawBoard(graphics, (FolderNode) screenStack.lastElement());
                        transitionTo(220, 0);
                        return;
                    }
                    ((FolderNode) screenStack.lastElement()).setIcon("hodiny");
                    drawBoard(graphics, (FolderNode) screenStack.lastElement());
                    transitionTo(220, 0);
                    // Entry 1's selection is 1-based, so subtracting 1 gives the database index
                    // passed to syncWorker.
                    int database = ((FolderNode) screenStack.elementAt(1)).getSelected() - 1;
                    // The path is filled from the selections of the listings below the top one,
                    // which gives the top listing's own folder path. For example, with 5 entries
                    // it holds the selections of entries 2 and 3, and the remaining bytes stay 0.
                    byte[] path = new byte[8];
                    for (int i = 0; i < path.length; i++) {
                        path[i] = 0;
                    }
                    for (int i = 0; i < screenStack.size() - 3; i++) {
                        path[i] = (byte) ((FolderNode) screenStack.elementAt(i + 2)).getSelected();
                    }
                    // Reloads the top listing's cards into cards and updates that FolderNode. The
                    // thread is created fresh and given priority 1 (Thread.MIN_PRIORITY) so the UI
                    // stays responsive.
                    syncWorker.load(database, null, cards, false, false, path, (FolderNode) screenStack.lastElement(), false, false, 0, false);
                    workerThread = new Thread(syncWorker);
                    workerThread.start();
                    workerThread.setPriority(1);
                    break;
                }
            case -6:
            case -5:
                // The menu's own selection number, not a list position, picks the action.
                switch (((FolderNode) screenStack.lastElement()).getSelected()) {
                    case 2:
                        {
                            // Popping the menu first means the path loop below also includes the
                            // listing's current selection, so the path addresses the folder being
                            // opened.
                            screenStack.removeElementAt(screenStack.size() - 1);
                            byte[] path = new byte[8];
                            for (int i = 0; i < path.length; i++) {
                                path[i] = 0;
                            }
                            for (int i = 0; i < screenStack.size() - 2; i++) {
                                path[i] = (byte) ((FolderNode) screenStack.elementAt(i + 2)).getSelected();
                            }
                            // The opened folder's name is the text of the item selected in the
                            // listing; getSelected() is 1-based, hence the minus 1.
                            String name = ((MenuItem) ((FolderNode) screenStack.lastElement()).getItems().elementAt(((FolderNode) screenStack.lastElement()).getSelected() - 1)).getText();
                            // The new listing starts with no action label. It receives the Actions
                            // label, action 26 and one item per subfolder only when
                            // FolderStore.subfolderNames returns a non-null array.
                            screenStack.addElement(new FolderNode(0, new StringBuffer().append(folderPrefix).append(name).toString(), "hodiny", null,
                                    0, upLabel, null));
                            String[] subfolders;
                            if ((subfolders = FolderStore.subfolderNames(path)) != null) {
                                ((FolderNode) screenStack.lastElement()).setLeftLabel(actionsLabel);
                                ((FolderNode) screenStack.lastElement()).setLeftAction(26);
                                for (int i = 0; i < subfolders.length; i++) {
                                    ((FolderNode) screenStack.lastElement()).addItem(new MenuItem(21, subfolders[i]));
                                }
                            }
                            drawBoard(graphics, (FolderNode) screenStack.lastElement());
                            transitionTo(220, 1);
                            // Cards of the opened folder load on a low-priority worker thread
                            // after the listing is first drawn.
                            int database = ((FolderNode) screenStack.elementAt(1)).getSelected() - 1;
                            syncWorker.load(database, null, cards, false, false, path, (FolderNode) screenStack.lastElement(), false, false, 0, false);
                            workerThread = new Thread(syncWorker);
                            workerThread.start();
                            workerThread.setPriority(1);
                            break menu;
                        }
                    case 3:
                        // Studying is refused when adMode is 0, AdCache.items is empty and adIndex
                        // is negative. With an account the user is offered an update (state 244);
                        // without one, a prompt to enter credentials (state 243).
                        if (adMode == 0 && AdCache.items.isEmpty() && adIndex < 0) {
                            if (email != null && password != null) {
                                drawTitleBar(graphics, 0, infoTitle, null);
                                currentView = new TextScreen(noMoreAdsText, font, screenWidth2, screenHeight);
                                paintRow(graphics, currentView);
                                drawFooterBar(graphics, updateNowLabel, 0, backLabel);
                                transitionTo(244, 1);
                                break menu;
                            }
                            // Without an account the message gains the credentials request and
                            // credentialsHint after pairs of lineBreak markers.
                            drawTitleBar(graphics, 0, infoTitle, null);
                            currentView = new TextScreen(new StringBuffer().append(noMoreAdsText).append(lineBreak).append(lineBreak).append(fillCredentialsText).append(lineBreak)
                                    .append(lineBreak).append(credentialsHint).toString(), font, screenWidth2, screenHeight);
                            paintRow(graphics, currentView);
                            drawFooterBar(graphics, fillInNowLabel, 0, backLabel);
                            transitionTo(243, 1);
                            break menu;
                        }
                        studyIndex = 0;
                        // Pushes the study chooser with actions 22, 30 and 24 for new, previously
                        // studied and worst-known cards.
                        screenStack.addElement(new FolderNode(0, studyTitle, null, selectLabel, 0, backLabel,
                                new MenuItem[]{new MenuItem(22, studyNewLabel), new MenuItem(30, studyStudiedLabel), new MenuItem(24, studyWorstLabel)}));
                        drawBoard(graphics, (FolderNode) screenStack.lastElement());
                        transitionTo(250, 1);
                        break menu;
                    case 4:
                        {
                            studyIndex = 0;
                            cards.removeAllElements();
                            String folderPath = "";
                            // Joins getName() of every stack entry from index 2 to the top, each
                            // followed by "/"; names "A" and "B" give "A/B/".
                            for (int i = 0; i < screenStack.size() - 2; i++) {
                                folderPath = new StringBuffer().append(folderPath).append(((FolderNode) screenStack.elementAt(i + 2)).getName()).append("/")
                                        .toString();
                            }
                            drawTitleBar(graphics, 0, infoTitle, null);
                            currentView = new TextScreen(new StringBuffer().append(createFlashcardsText).append(folderPath).toString(), font, screenWidth2, screenHeight);
                            paintRow(graphics, currentView);
                            drawFooterBar(graphics, okLabel, 0, backLabel);
                            // Only the confirmation is shown here, with state 2450; cards was
                            // emptied above to receive the new flashcards.
                            transitionTo(2450, 1);
                            break menu;
                        }
                    case 5:
                        {
                            // With the menu still on the stack, this loop covers every listing
                            // including the top one, so the path addresses the folder selected in
                            // the listing.
                            byte[] path = new byte[8];
                            for (int i = 0; i < path.length; i++) {
                                path[i] = 0;
                            }
                            for (int i = 0; i < screenStack.size() - 3; i++) {
                                path[i] = (byte) ((FolderNode) screenStack.elementAt(i + 2)).getSelected();
                            }
                            // At 11 entries there are 8 listings, so the selected folder's path
                            // already fills all 8 bytes and no byte is left to address a
                            // subfolder.
                            if (screenStack.size() >= 11) {
                                drawTitleBar(graphics, 0, infoTitle, null);
                                currentView = new TextScreen(maxDepthText, font, screenWidth2, screenHeight);
                                paintRow(graphics, currentView);
                                drawFooterBar(graphics, okLabel, 0, null);
                                transitionTo(242, 1);
                                break menu;
                            }
                            if (FolderStore.countSubfolders(path) >= 125) {
                                drawTitleBar(graphics, 0, infoTitle, null);
                                currentView = new TextScreen(maxSubfoldersText, font, screenWidth2, screenHeight);
                                paintRow(graphics, currentView);
                                drawFooterBar(graphics, okLabel, 0, null);
                                transitionTo(242, 1);
                                break menu;
                            }
                            // Name entry is limited to 31 characters with constraint 0 (any text);
                            // the OK and Back commands are handled in commandAction on this
                            // canvas.
                            textBox = new TextBox(subfolderNameTitle, null, 31, 0);
                            textBox.addCommand(okCommand);
                            textBox.addCommand(backCommand);
                            textBox.setCommandListener(this);
                            midlet.display.setCurrent(textBox);
                            break menu;
                        }
                    case 6:
                        {
                            // The entry below the menu is the listing, so the current name comes
                            // from its selected item and pre-fills the text box.
                            String name = ((MenuItem) ((FolderNode) screenStack.elementAt(screenStack.size() - 2)).getItems()
                                    .elementAt(((FolderNode) screenStack.elementAt(screenStack.size() - 2)).getSelected() - 1)).getText();
                            textBox = new TextBox(folderNameTitle, name, 31, 0);
                            textBox.addCommand(okCommand);
                            textBox.addCommand(backCommand);
                            textBox.setCommandListener(this);
                            midlet.display.setCurrent(textBox);
                            break menu;
                        }
                    case 7:
                        {
                            int isFirstRootFolder = 0;
                            byte[] path = new byte[8];
                            for (int i = 0; i < path.length; i++) {
                                path[i] = 0;
                            }
                            for (int i = 0; i < screenStack.size() - 3; i++) {
                                path[i] = (byte) ((FolderNode) screenStack.elementAt(i + 2)).getSelected();
                            }
                            // A path of 1 followed by seven zeros means the selected folder is the
                            // first top-level folder.
                            if (path[0] == 1 && path[1] == 0 && path[2] == 0 && path[3] == 0 && path[4] == 0 && path[5] == 0
                                    && path[6] == 0 && path[7] == 0) {
                                isFirstRootFolder = 1;
                            }
                            // the only remaining root folder must not be deleted
                            if (isFirstRootFolder == 1 && FolderStore.countSubfolders(new byte[]{0, 0, 0, 0, 0, 0, 0, 0}) == 1) {
                                drawTitleBar(graphics, 0, infoTitle, null);
                                currentView = new TextScreen(cannotDeleteText, font, screenWidth2, screenHeight);
                                paintRow(graphics, currentView);
                                drawFooterBar(graphics, okLabel, 0, null);
                                transitionTo(275, 1);
                                break menu;
                            }
                            // Deletion is only confirmed here (state 276); the delete itself
                            // happens after Yes in another state.
                            drawTitleBar(graphics, 0, confirmationTitle, null);
                            currentView = new TextScreen(deleteConfirmText, font, screenWidth2, screenHeight);
                            paintRow(graphics, currentView);
                            drawFooterBar(graphics, yesLabel, 0, noLabel);
                            transitionTo(276, 1);
                            break menu;
                        }
                    // Sharing needs an account; otherwise the credentials prompt below is shown
                    // with state 248.
                    case 10:
                        if (email != null && password != null) {
                            // maxDepth counts levels from the selected folder downward and starts
                            // at 1 for the folder alone.
                            CardEntry.maxDepth = 1;
                            // Setting state -1 and painting synchronously lets the screen change
                            // before the blocking traversal and load that follow.
                            screenState = -1;
                            paintScreen(graphics);
                            repaint();
                            serviceRepaints();
                            byte[] path = new byte[8];
                            for (int i = 0; i < path.length; i++) {
                                path[i] = 0;
                            }
                            for (int i = 0; i < screenStack.size() - 3; i++) {
                                path[i] = (byte) ((FolderNode) screenStack.elementAt(i + 2)).getSelected();
                            }
                            // CardEntry.entries and the local folders name the same Vector. Entry
                            // 0 is the selected folder, built with 0 and -1; subfolders are added
                            // with -100 and -100, and each entry's index and parent index are
                            // fixed up after the walk.
                            Vector vector = new Vector<>();
                            CardEntry.entries = vector;
                            Vector folders = vector;
                            vector.addElement(new CardEntry(0, -1, FolderStore.folderName(path), path));
                            // cursor is a working copy of the path, so the walk can change levels
                            // without altering path, which is later passed to syncWorker.
                            byte[] cursor = new byte[8];
                            for (int i = 0; i < 8; i++) {
                                cursor[i] = path[i];
                            }
                            // collect the selected folder and all its subfolders in depth-first order
                            byte level = (byte) (screenStack.size() - 4);
                            // 1 after stepping back up, so the next pass moves to a sibling
                            // instead of descending into the folder that was just finished.
                            int returning = 0;
                            do {
                                // Descending sets the next path byte from 0 to 1, the first
                                // subfolder. Starting at base level 1, reaching level 3 gives
                                // maxDepth 3 - 1 + 1 = 3.
                                if (returning == 0 && FolderStore.countSubfolders(cursor) > 0) {
                                    level++;
                                    if (CardEntry.maxDepth < level - (screenStack.size() - 4) + 1) {
                                        CardEntry.maxDepth = level - (screenStack.size() - 4) + 1;
                                    }
                                    cursor[level]++;
                                    byte[] subPath = new byte[8];
                                    for (int i = 0; i < 8; i++) {
                                        subPath[i] = cursor[i];
                                    }
                                    folders.addElement(new CardEntry(-100, -100, FolderStore.folderName(subPath), subPath));
                                } else if (FolderStore.countSubfolders(ByteUtil.truncatePath(cursor, level)) > cursor[level]) {
                                    if (level == screenStack.size() - 4) {
                                        break;
                                    }
                                    cursor[level]++;
                                    returning = 0;
                                    byte[] subPath = new byte[8];
                                    for (int i = 0; i < 8; i++) {
                                        subPath[i] = cursor[i];
                                    }
                                    folders.addElement(new CardEntry(-100, -100, FolderStore.folderName(subPath), subPath));
                                } else {
                                    // Clearing the byte before stepping up keeps deeper path bytes
                                    // zero, which the 8-byte path comparisons below rely on.
                                    cursor[level] = 0;
                                    level--;
                                    returning = 1;
                                }
                            } while (level > screenStack.size() - 4);
                            // Each entry's index becomes its position in the list, so it can be
                            // used as a parent or folder reference.
                            for (int i = 0; i < folders.size(); i++) {
                                ((CardEntry) folders.elementAt(i)).setIndex(i);
                            }
                            // link each subfolder to the index of its parent folder
                            for (int i = 1; i < folders.size(); i++) {
                                // lastLevel is the highest nonzero byte of the path, which is the
                                // folder's own level, because the walk leaves deeper bytes at 0.
                                int lastLevel = 0;
                                byte[] folderPath = ((CardEntry) folders.elementAt(i)).getPath();
                                for (int k = 0; k < 8; k++) {
                                    if (folderPath[k] != 0) {
                                        lastLevel = k;
                                    }
                                }
                                // The list is searched for an entry whose 8 bytes equal the
                                // truncated path, and the first match becomes the parent. Entry 0
                                // is skipped by the loop start and keeps its initial values.
                                byte[] parentPath = ByteUtil.truncatePath(folderPath, (byte) lastLevel);
                                for (int k = 0; k < folders.size(); k++) {
                                    byte[] candidatePath = ((CardEntry) folders.elementAt(k)).getPath();
                                    int matches = 1;
                                    for (int n = 0; n < 8; n++) {
                                        if (parentPath[n] != candidatePath[n]) {
                                            matches = 0;
                                        }
                                    }
                                    if (matches != 0) {
                                        ((CardEntry) folders.elementAt(i)).setParentIndex(((CardEntry) folders.elementAt(k)).getIndex());
                                        break;
                                    }
                                }
                            }
                            // ResultList.entries and results are one Vector; the call that follows
                            // loads into it with a true flag after results and after path, and the
                            // UI thread waits on it in 100 ms steps.
                            Vector results = ResultList.entries = new Vector<>();
                            int database = ((FolderNode) screenStack.elementAt(1)).getSelected() - 1;
                            syncWorker.load(database, null, results, true, false, path, null, true, false, 0, false);
                            workerThread = new Thread(syncWorker);
                            workerThread.start();
                            try {
                                while (workerThread.isAlive()) {
                                    Thread.sleep(100L);
                                }
                            } catch (InterruptedException ignored) {}
                            // Each loaded result is tagged with the index of the collected folder
                            // whose 8-byte path equals its own; a result with no match keeps its
                            // previous folder index.
                            for (int i = 0; i < results.size(); i++) {
                                for (int k = 0; k < folders.size(); k++) {
                                    int matches = 1;
                                    for (int n = 0; n < 8; n++) {
                                        if (((CardEntry) folders.elementAt(k)).getPath()[n] != ((ResultList) results.elementAt(i)).getPath()[n]) {
                                            matches = 0;
                                        }
                                    }
                                    if (matches != 0) {
                                        ((ResultList) results.elementAt(i)).setFolderIndex(((CardEntry) folders.elementAt(k)).getIndex());
                                        break;
                                    }
                                }
                            }
                            // Sharing continues only with at least one result and at most 4
                            // levels, meaning the selected folder plus three levels of subfolders.
                            if (results.size() != 0 && CardEntry.maxDepth <= 4) {
                                byte[] header;
                                // Bytes 62-63 and 64-65 of the database header are converted by
                                // ByteUtil.toLanguageCode into the native and studied language
                                // codes.
                                CardEntry.nativeLanguage = ByteUtil.toLanguageCode((header = syncWorker.readHeader(((FolderNode) screenStack.elementAt(1)).getSelected() - 1))[62], header[63]);
                                CardEntry.studyLanguage = ByteUtil.toLanguageCode(header[64], header[65]);
                                String name = ((CardEntry) folders.elementAt(0)).getName();
                                // Tags and comment start empty, and the example is built by
                                // ByteUtil.join from the loaded results; the menu items below show
                                // these values in parentheses.
                                CardEntry.tags = "";
                                CardEntry.comment = "";
                                CardEntry.example = ByteUtil.join(results);
                                // Pushes the share screen: action 26 to share, 68 and 69 for the
                                // two languages, 71 for the four text fields, plus Hidden (7) and
                                // Info (11).
                                screenStack.addElement(new FolderNode(0, name, null, selectLabel, 0, backLabel,
                                        new MenuItem[]{new MenuItem(26, shareNowLabel),
                                        new MenuItem(68,
                                        new StringBuffer().append(nativeLanguageLabel).append("  ").append("(").append(ByteUtil.languageName(CardEntry.nativeLanguage, this))
                                        .append(")").toString()),
                                        new MenuItem(69,
                                        new StringBuffer().append(studyingLanguageLabel).append("  ").append("(").append(ByteUtil.languageName(CardEntry.studyLanguage, this))
                                        .append(")").toString()),
                                        new MenuItem(71,
                                        new StringBuffer().append(editNameLabel).append("  (").append(name).append(")").toString()),
                                        new MenuItem(71, new StringBuffer().append(editTagsLabel).append("  ()").toString()),
                                        new MenuItem(71, new StringBuffer().append(editCommentLabel).append(" ()").toString()),
                                        new MenuItem(71,
                                        new StringBuffer().append(editExampleLabel).append("  (").append(CardEntry.example).append(")").toString()),
                                        new MenuItem(7, hiddenLabel), new MenuItem(11, infoTitle)}));
                                drawBoard(graphics, (FolderNode) screenStack.lastElement());
                                transitionTo(222, 1);
                                break menu;
                            }
                            // An empty result list and a too-deep tree get separate messages; both
                            // lead to state 221 with a single Ok.
                            drawTitleBar(graphics, 0, infoTitle, null);
                            if (results.size() == 0) {
                                currentView = new TextScreen(emptyFolderShareText, font, screenWidth2, screenHeight);
                            } else {
                                currentView = new TextScreen(tooDeepShareText, font, screenWidth2, screenHeight);
                            }
                            paintRow(graphics, currentView);
                            drawFooterBar(graphics, okLabel, 0, null);
                            transitionTo(221, 1);
                            // On this path the collected folders and results are emptied and the
                            // static references cleared, so nothing of the aborted share remains.
                            folders.removeAllElements();
                            CardEntry.entries = null;
                            results.removeAllElements();
                            ResultList.entries = null;
                            break;
                        }
                        drawTitleBar(graphics, 0, infoTitle, null);
                        currentView = new TextScreen(new StringBuffer().append(fillCredentialsText).append(lineBreak).append(lineBreak).append(credentialsHint).toString(), font, screenWidth2,
                                screenHeight);
                        paintRow(graphics, currentView);
                        drawFooterBar(graphics, fillInNowLabel, 0, backLabel);
                        transitionTo(248, 1);
                        break menu;
                    // Downloading also needs an account; with one, the ID prompt is shown in state
                    // 231, the state handled by handleDownloadKey.
                    case 11:
                        if (email != null && password != null) {
                            drawTitleBar(graphics, 0, downloadTitle, null);
                            currentView = new TextScreen(downloadIdPrompt, font, screenWidth2, screenHeight);
                            paintRow(graphics, currentView);
                            drawFooterBar(graphics, insertLabel, 0, backLabel);
                            transitionTo(231, 1);
                            break;
                        }
                        drawTitleBar(graphics, 0, infoTitle, null);
                        currentView = new TextScreen(new StringBuffer().append(fillCredentialsText).append(lineBreak).append(lineBreak).append(credentialsHint).toString(), font, screenWidth2,
                                screenHeight);
                        paintRow(graphics, currentView);
                        drawFooterBar(graphics, fillInNowLabel, 0, backLabel);
                        transitionTo(248, 1);
                        break menu;
                    default:
                        break;
                }
                // Both labelled and plain breaks end up here, so every menu action returns without
                // touching the selection.
                return;
            case -2:
                // Selections 11 and 7 get extra moveSelection calls with this code (one and two),
                // mirroring the extra calls at 2 and 10 for code -1, so some entries are always
                // skipped.
                if (((FolderNode) screenStack.lastElement()).getSelected() == 11) {
                    ((FolderNode) screenStack.lastElement()).moveSelection(keyCode);
                } else if (((FolderNode) screenStack.lastElement()).getSelected() == 7) {
                    ((FolderNode) screenStack.lastElement()).moveSelection(keyCode);
                    ((FolderNode) screenStack.lastElement()).moveSelection(keyCode);
                }
                ((FolderNode) screenStack.lastElement()).moveSelection(keyCode);
                drawBoard(graphics, (FolderNode) screenStack.lastElement());
                repaint();
                return;
            case -1:
                // The extra moves at 2 and 10 mirror those for code -2, so both directions skip
                // the same entries.
                if (((FolderNode) screenStack.lastElement()).getSelected() == 2) {
                    ((FolderNode) screenStack.lastElement()).moveSelection(keyCode);
                } else if (((FolderNode) screenStack.lastElement()).getSelected() == 10) {
                    ((FolderNode) screenStack.lastElement()).moveSelection(keyCode);
                    ((FolderNode) screenStack.lastElement()).moveSelection(keyCode);
                }
                ((FolderNode) screenStack.lastElement()).moveSelection(keyCode);
                drawBoard(graphics, (FolderNode) screenStack.lastElement());
                repaint();
                return;
            default:
                break;
        }
    }

    /**
     * Same behaviour as handleMessageKey: any of the four confirming codes returns to the folder
     * board on top of screenStack in state 240, and codes -1 and -2 scroll the text.
     */
    private void handleNoticeKey(int keyCode) {
        switch (keyCode) {
            case -11:
            case -7:
            case -6:
            case -5:
                drawBoard(graphics, (FolderNode) screenStack.lastElement());
                transitionTo(240, -1);
                break;
            case -2:
            case -1:
                currentView.scroll(keyCode);
                paintRow(graphics, currentView);
                repaint();
                return;
            default:
                break;
        }
    }
}
