/*
 * Handles key presses for the screens around a study session: the account form, the server sync,
 * the study-mode menu and its option lists, the statistics report and plain info pages. Each
 * handler switches on the key code. Codes -7 and -11 go back, -5 and -6 confirm, and -1 and -2
 * move a menu selection or scroll a text view. Menus are FolderNode objects on screenStack, and
 * the top element is the one drawn. Handlers push or pop that stack, redraw into the shared
 * graphics, then call transitionTo with a screen id and 1 after going forward or -1 after going
 * back. Slow work runs on its own thread (SyncTask, SyncWorker) while the handler waits and polls
 * it.
 */
package Obnedor;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

// This file is one part of the FlashcardCanvas class, which is split across several files.
// This part holds the key handlers of the account, sync, study, statistics and info screens.
// Members used here but declared in other parts of the class:
//   void drawTitleBar(Graphics graphics, int commandId, String title, String subtitle)
//   void drawFooterBar(Graphics graphics, String text, int commandId, String label)
//   synchronized void drawBoard(Graphics graphics, FolderNode node)
//   void drawBackground(Graphics graphics)
//   TextScreen createHeaderItem(String text)
//   TextScreen createFooterItem(String text)
//   void paintRow(Graphics graphics, TextScreen screen)
//   void paintPlaceholder(Graphics graphics)
//   void transitionTo(int screenId, int direction)
public final class FlashcardCanvas
        extends Canvas implements Runnable, CommandListener {
    /**
     * A single pilcrow character that is appended between lines when text for a TextScreen is
     * built (the help and statistics strings below), so inside those strings it marks line ends in
     * place of a newline.
     */
    public String lineBreak = new StringBuffer().append('¶').toString();
    private String helpLabel = "Help";
    private String selectLabel = "Select";
    private String okLabel = "Ok";
    String backLabel = "Back";
    private String saveLabel = "Save";
    String appTitle = "Obnedor";
    private String showAnswerLabel = "Show answer";
    String gradeLabel = "Grade (1,2,3)";
    private String propertiesLabel = "Properties";
    private String includeSubfoldersLabel = "Include subfolders";
    private String randomOrderLabel = "Random order";
    private String knowledgeRangeLabel = "Knowledge range";
    /**
     * Shown on an Info screen when the last row of the repeat-in list is confirmed.
     */
    private String gradeRepeatInHelp = "- If grade=3, repeat in: If your grade is equal to \"3\" (you didn't know the answer at all) you are always asked the actual flashcard \"immediately\" again. This option specifies the rate of immediateness. E.g. if set to \"4\", you are always asked another four flashcards and then the one you didn't know.";
    /**
     * Shown on an Info screen when the last row of the repeat list is confirmed.
     */
    private String repeatHelp = "- If grade=3, repeat: If set to \"1x\" and your grade is equal to \"3\" (you didn't know the answer at all) you are always asked the actual flashcard immediately again once. If set to \"2x\" you are asked immediately again twice.";
    private String startLabel = "Start";
    private String studyNewLabel = "Study new flashcards";
    private String noNewFlashcardsMessage = "There are no new flashcards in this folder.";
    /**
     * Built once when the object is created. It can use lineBreak because field initializers run
     * in textual order and lineBreak is declared above.
     */
    private String studyNewHelp = new StringBuffer().append("- Allows you to study new (never studied before) flashcards.").append(lineBreak).append("- All these flashcards are marked with the icon with \"NEW\" sign.").toString();
    private String studyBeforeLabelAlt = "Study studied before";
    private String worstKnownLabel = "Worst known studied before";
    /**
     * The statistics report labels its five knowledge rows with range0To20, range0To40,
     * range0To60, range0To80 and rangeAll.
     */
    String range0To10 = "0%-10%";
    String range0To20 = "0%-20%";
    String range0To30 = "0%-30%";
    String range0To40 = "0%-40%";
    String range0To60 = "0%-60%";
    String range0To80 = "0%-80%";
    String rangeAll = "0%-100% (all)";
    private String statisticsLabel = "Statistics";
    private String currentFolderHeader = "FLASHCARDS IN CURRENT FOLDER:";
    private String currentFolderAndSubfoldersHeader = "FLASHCARDS IN CURRENT FOLDER AND ALL ITS SUBFOLDERS:";
    private String totalLabel = "Total:  ";
    private String newLabel = "New:  ";
    private String studiedBeforeLabel = "Studied before:  ";
    private String dailyTrainingLabel = "Studied before in Daily training:  ";
    private String knowledgeIndexCountsTitle = "Numbers of studied before flashcards with specified knowledge index:";
    String frenchLabel = "French";
    private String infoTitle = "Info";
    /**
     * During a sync this text is shown with zero to three trailing dots that cycle while the sync
     * thread runs.
     */
    private String communicatingText = "Communicating  with server.example";
    private String emailPasswordTitle = "Email and password";
    String mediumLabel = "Medium";
    String largeLabel = "Large";
    String offLabel = "Off";
    String delay1s = "1s";
    String delay2s = "2s";
    String delay3s = "3s";
    String delay4s = "4s";
    String delay5s = "5s";
    private String repeatInPrefix = "If grade=3, repeat in  ";
    private String repeatInLabel = "Repeat in";
    String choice2 = "2";
    String choice4 = "4";
    String choice6 = "6";
    String choice10 = "10";
    String choiceRange2to6 = "2 - 6";
    String choiceRange4to10 = "4 - 10";
    String choiceRange10to20 = "10 - 20";
    private String repeatPrefix = "If grade=3, repeat  ";
    private String repeatLabel = "Repeat";
    String repeat1x = "1x";
    String repeat2x = "2x";
    private String emailLabel = "Email";
    private String passwordLabel = "Password";
    private String validateAccountLabel = "Validate account";
    private String signUpLabel = "Sign up";
    /**
     * Its display and canvas are used to bring this canvas to the front before a sync starts.
     */
    ObnedorMidlet midlet;
    /**
     * Runs on studyThread. A new Thread is built for every session because a Java Thread can be
     * started only once.
     */
    private StudyTimer studyTask;
    private Thread studyThread = new Thread(studyTask);
    /**
     * Set to -1 before each sync. While the sync thread runs, the dot animation requests a repaint
     * only when this value is not 1000.
     */
    int progressState;
    /**
     * Filled while storage runs a load. The handlers wait until it holds at least five cards or
     * storage.status becomes 0, and element 0 is the first card shown.
     */
    Vector cards = new Vector();
    /**
     * Emptied together with cards before every load, so a new session never sees answers from an
     * earlier one.
     */
    private Vector answeredCards = new Vector();
    /**
     * Stack of FolderNode menus, with the current menu last. Element 1's selection picks the
     * storage index, and the selections of elements from index 2 up form the folder path passed to
     * storage.
     */
    public Vector screenStack = new Vector();
    /**
     * Off-screen target that every draw helper here paints into. repaint() and serviceRepaints()
     * then bring it to the display.
     */
    Graphics graphics;
    /**
     * When a new-cards session starts, dailyStage and currentDay take copies of gradeRepeatInIndex
     * and defaultSize.
     */
    private byte dailyStage;
    private byte currentDay;
    /**
     * Decides whether the footer with the show-answer and properties labels is drawn on a
     * session's first card.
     */
    boolean hasExtraButtons;
    /**
     * Checkbox settings of the new-cards options screen, passed to storage.configure when that
     * session starts.
     */
    boolean includeSubfolders;
    boolean randomOrder;
    /**
     * Checkbox settings drawn on the studied-before options screen.
     */
    boolean includeNew;
    boolean includeOld;
    /**
     * Shown through StudyTimer.knowledgeRangeText on the worst-known options screen.
     */
    byte knowledgeRangeIndex;
    boolean includeNewInRange;
    /**
     * Zero-based index into the seven repeat-in choices of the new-cards mode. It is written by
     * handleRepeatInCommand and read back to preselect the list.
     */
    byte gradeRepeatInIndex;
    /**
     * Repeat setting of the new-cards mode. It holds the one-based row of the repeat list, so 1 or
     * 2 for 1x or 2x.
     */
    byte defaultSize;
    /**
     * Repeat-in and repeat settings for the studied-before mode (gradeRepeatInIndexStudied, flag)
     * and for the worst-known mode (gradeRepeatInIndexWorst, gradeRepeatIndexWorst). They are only
     * displayed in this part.
     */
    byte gradeRepeatInIndexStudied;
    byte flag;
    byte gradeRepeatInIndexWorst;
    byte gradeRepeatIndexWorst;
    /**
     * Here it holds the account email. It is shown in the account form and passed as the first
     * credential to SyncTask, and null is shown as empty parentheses.
     */
    String currentFileName = null;
    /**
     * Never shown in full. The form only shows " (*****)" when a value is set.
     */
    String passwordValue = null;
    /**
     * Incremented each time a new-cards session is started.
     */
    int dayCounter;
    private Font font;
    int screenWidth2;
    private int screenHeight;
    /**
     * 365 per-day values rebuilt from the folder data at each new-cards start. Slot 0 holds the
     * sum up to today and later slots hold later days.
     */
    private short[] dailyScores;
    /**
     * Day count compared with the base day stored in the folder data, so both must use the same
     * unit.
     */
    static int today;
    /**
     * The text view that the -1 and -2 keys scroll on info, sync and statistics screens. During a
     * session it holds the current card's question.
     */
    private TextScreen currentView;
    /**
     * Holds the current card's answer, built with createFooterItem when a session starts.
     */
    TextScreen secondaryView;
    /**
     * Exists only during a sync and is set back to null once its message has been read.
     */
    private SyncTask syncTask;
    /**
     * Runnable loader that is configured, then run on workerThread. Handlers poll its status field
     * to know when loading has finished.
     */
    SyncWorker storage;
    private Thread workerThread = new Thread(storage);

    /**
     * Keys on the account screen. Back returns to screen 240, confirm opens the email and password
     * form, and -1 or -2 scroll the current text.
     */
    private void handleAccountCommand(int keyCode) {
        switch (keyCode) {
            case -11: // fall through
            case -7:
                // Redraws the current top node without popping it, because reaching this screen
                // did not push a node.
                drawBoard(this.graphics, (FolderNode) this.screenStack.lastElement());
                transitionTo(240, -1);
                break;
            case -6: // fall through
            case -5:
                String email;
                // A missing email is shown as "Email ()" instead of the text "null".
                if (this.currentFileName == null) {
                    email = "";
                } else {
                    email = this.currentFileName;
                }
                String passwordMask;
                // Only whether a password exists is revealed. The stored value never goes into the
                // menu text.
                if (this.passwordValue == null) {
                    passwordMask = "";
                } else {
                    passwordMask = " (*****)";
                }
                // The form is pushed so that it becomes the top node the next handler works on.
                // The row order is email, password, validate, sign up, and the last row gets icon
                // 5 instead of 63.
                this.screenStack.addElement(new FolderNode(0, this.emailPasswordTitle, null, this.selectLabel, 0, this.saveLabel, new MenuItem[]{new MenuItem(63, new StringBuffer().append(this.emailLabel).append(" (").append(email).append(")").toString()), new MenuItem(63, new StringBuffer().append(this.passwordLabel).append(passwordMask).toString()), new MenuItem(63, this.validateAccountLabel), new MenuItem(5, this.signUpLabel)}));
                drawBoard(this.graphics, (FolderNode) this.screenStack.lastElement());
                transitionTo(470, 1);
                break;
            case -2: // fall through
            case -1:
                // The same key code is passed to scroll, so the view decides the direction.
                this.currentView.scroll(keyCode);
                paintRow(this.graphics, this.currentView);
                repaint();
        }
    }

    /**
     * Runs a sync on confirm and blocks this handler until the sync thread ends, animating a
     * progress text meanwhile. It then shows the server's message on screen 242.
     */
    private void handleSyncCommand(int keyCode) {
        switch (keyCode) {
            case -11: // fall through
            case -7:
                drawBoard(this.graphics, (FolderNode) this.screenStack.lastElement());
                transitionTo(240, -1);
                break;
            case -6: // fall through
            case -5:
                // Brings this canvas to the front so that the progress text is visible while the
                // handler blocks.
                this.midlet.display.setCurrent(this.midlet.canvas);
                this.progressState = -1;
                // A fresh SyncTask is built for every sync and bound to this canvas and the shared
                // storage.
                this.syncTask = new SyncTask(this, this.storage);
                drawTitleBar(this.graphics, 0, this.infoTitle, null);
                this.currentView = new TextScreen(new StringBuffer().append(this.communicatingText).append("..").toString(), this.font, this.screenWidth2, this.screenHeight);
                paintRow(this.graphics, this.currentView);
                drawFooterBar(this.graphics, null, 0, null);
                repaint();
                // Forces the first progress frame onto the display now, because the loop below
                // keeps this thread busy and a queued repaint could otherwise wait.
                serviceRepaints();
                // Mode and credentials are set before isReady is asked. The credentials may be
                // null if no account has been entered.
                this.syncTask.setMode(120);
                this.syncTask.setCredentials(this.currentFileName, this.passwordValue);
                // If the task is not ready, no thread is started and the handler goes straight to
                // showing whatever message the task holds.
                if (this.syncTask.isReady()) {
                    Thread thread;
                    (thread = new Thread(this.syncTask)).start();

                    // Animate the trailing dots while the sync thread runs
                    int i = 0;
                    // Each pass builds the next frame and sleeps 350 ms. i cycles 0, 1, 2, 3, 0,
                    // giving no dots, then ".", "..", "...", so one full cycle takes about 1.4 s.
                    // The loop ends when the sync thread dies.
                    try {
                        while (thread.isAlive()) {
                            if (i == 0) {
                                this.currentView = new TextScreen(this.communicatingText, this.font, this.screenWidth2, this.screenHeight);
                                i++;
                            } else if (i == 1) {
                                this.currentView = new TextScreen(new StringBuffer().append(this.communicatingText).append(".").toString(), this.font, this.screenWidth2, this.screenHeight);
                                i++;
                            } else if (i == 2) {
                                this.currentView = new TextScreen(new StringBuffer().append(this.communicatingText).append("..").toString(), this.font, this.screenWidth2, this.screenHeight);
                                i++;
                            } else if (i == 3) {
                                this.currentView = new TextScreen(new StringBuffer().append(this.communicatingText).append("...").toString(), this.font, this.screenWidth2, this.screenHeight);
                                i = 0;
                            }
                            // When progressState is 1000 no repaint is requested, but the frame is
                            // still drawn into the off-screen graphics.
                            if (this.progressState != 1000) {
                                repaint();
                                serviceRepaints();
                            }
                            paintRow(this.graphics, this.currentView);
                            // An interrupt during the sleep ends the animation early, and the
                            // result screen is built at once.
                            Thread.sleep(350L);
                        }
                    } catch (InterruptedException e) {
                    }
                }
                String message;

                // getMessage is called twice. A null result is replaced by a fixed text so that
                // TextScreen always gets a string.
                if (this.syncTask.getMessage() != null) {
                    message = this.syncTask.getMessage();
                } else {
                    message = "nothing - server has sent no message";
                }
                // Dropped so that a later sync starts from a new task.
                this.syncTask = null;
                drawTitleBar(this.graphics, 0, this.infoTitle, null);
                this.currentView = new TextScreen(message, this.font, this.screenWidth2, this.screenHeight);
                paintRow(this.graphics, this.currentView);
                drawFooterBar(this.graphics, this.okLabel, 0, null);
                transitionTo(242, 1);
                break;
            case -2: // fall through
            case -1:
                this.currentView.scroll(keyCode);
                paintRow(this.graphics, this.currentView);
                repaint();
        }
    }

    /**
     * Behaves exactly like handleAccountCommand. Back returns to screen 240, confirm pushes the
     * email and password form and goes to screen 470, and -1 or -2 scroll.
     */
    private void handleAccountInfoCommand(int keyCode) {
        switch (keyCode) {
            case -11: // fall through
            case -7:
                drawBoard(this.graphics, (FolderNode) this.screenStack.lastElement());
                transitionTo(240, -1);
                break;
            case -6: // fall through
            case -5:
                String email;
                if (this.currentFileName == null) {
                    email = "";
                } else {
                    email = this.currentFileName;
                }
                String passwordMask;
                if (this.passwordValue == null) {
                    passwordMask = "";
                } else {
                    passwordMask = " (*****)";
                }
                this.screenStack.addElement(new FolderNode(0, this.emailPasswordTitle, null, this.selectLabel, 0, this.saveLabel, new MenuItem[]{new MenuItem(63, new StringBuffer().append(this.emailLabel).append(" (").append(email).append(")").toString()), new MenuItem(63, new StringBuffer().append(this.passwordLabel).append(passwordMask).toString()), new MenuItem(63, this.validateAccountLabel), new MenuItem(5, this.signUpLabel)}));
                drawBoard(this.graphics, (FolderNode) this.screenStack.lastElement());
                transitionTo(470, 1);
                break;
            case -2: // fall through
            case -1:
                this.currentView.scroll(keyCode);
                paintRow(this.graphics, this.currentView);
                repaint();
        }
    }

    /**
     * Keys on the study-mode menu. Rows 1 to 3 open the options screen of a study mode, and row 4
     * loads counts from storage and shows a statistics report.
     */
    private void handleStudyMenuCommand(int keyCode) {
        switch (keyCode) {
            case -11: // fall through
            case -7:
                // The menu is popped before the node below it is redrawn, so back leaves one
                // level.
                this.screenStack.removeElementAt(this.screenStack.size() - 1);
                drawBoard(this.graphics, (FolderNode) this.screenStack.lastElement());
                transitionTo(240, -1);
                break;
            case -6: // fall through
            case -5:
                // Selections are one-based: rows 1 to 4 map to the cases below, and any other row
                // does nothing.
                switch (((FolderNode) this.screenStack.lastElement()).getSelectedIndex()) {
                    case 1:
                        // Row order is Start, subfolders, random order, repeat-in, repeat, help.
                        // handleStudyOptionsCommand switches on these positions and rewrites items
                        // 1, 3 and 4 by index, so the order must not change.
                        this.screenStack.addElement(new FolderNode(0, this.studyNewLabel, null, this.selectLabel, 0, this.backLabel, new MenuItem[]{new MenuItem(26, this.startLabel), new MenuItem(StudyTimer.checkboxIcon(this.includeSubfolders), this.includeSubfoldersLabel), new MenuItem(StudyTimer.checkboxIcon(this.randomOrder), this.randomOrderLabel), new MenuItem(63, new StringBuffer().append(this.repeatInPrefix).append(StudyTimer.repeatInText(this.gradeRepeatInIndex, this)).toString()), new MenuItem(63, new StringBuffer().append(this.repeatPrefix).append(StudyTimer.repeatText(this.defaultSize, this)).toString()), new MenuItem(11, this.helpLabel)}));
                        drawBoard(this.graphics, (FolderNode) this.screenStack.lastElement());
                        transitionTo(251, 1);
                        break;
                    case 2:
                        // Same layout as the new-cards screen, but bound to includeNew,
                        // includeOld, gradeRepeatInIndexStudied and flag. The row labels reuse the
                        // new-cards labels.
                        this.screenStack.addElement(new FolderNode(0, this.studyBeforeLabelAlt, null, this.selectLabel, 0, this.backLabel, new MenuItem[]{new MenuItem(26, this.startLabel), new MenuItem(StudyTimer.checkboxIcon(this.includeNew), this.includeSubfoldersLabel), new MenuItem(StudyTimer.checkboxIcon(this.includeOld), this.randomOrderLabel), new MenuItem(63, new StringBuffer().append(this.repeatInPrefix).append(StudyTimer.repeatInText(this.gradeRepeatInIndexStudied, this)).toString()), new MenuItem(63, new StringBuffer().append(this.repeatPrefix).append(StudyTimer.repeatText(this.flag, this)).toString()), new MenuItem(11, this.helpLabel)}));
                        drawBoard(this.graphics, (FolderNode) this.screenStack.lastElement());
                        transitionTo(255, 1);
                        break;
                    case 3:
                        // The third row shows the knowledge range (icon 28) instead of a second
                        // checkbox, followed by the worst-known repeat settings.
                        this.screenStack.addElement(new FolderNode(0, this.worstKnownLabel, null, this.selectLabel, 0, this.backLabel, new MenuItem[]{new MenuItem(26, this.startLabel), new MenuItem(StudyTimer.checkboxIcon(this.includeNewInRange), this.includeSubfoldersLabel), new MenuItem(28, new StringBuffer().append(this.knowledgeRangeLabel).append(" ").append(StudyTimer.knowledgeRangeText(this.knowledgeRangeIndex, this)).toString()), new MenuItem(63, new StringBuffer().append(this.repeatInPrefix).append(StudyTimer.repeatInText(this.gradeRepeatInIndexWorst, this)).toString()), new MenuItem(63, new StringBuffer().append(this.repeatPrefix).append(StudyTimer.repeatText(this.gradeRepeatIndexWorst, this)).toString()), new MenuItem(11, this.helpLabel)}));
                        drawBoard(this.graphics, (FolderNode) this.screenStack.lastElement());
                        transitionTo(259, 1);
                        break;
                    case 4:
                        // 33 slots, indices 0 to 32. The report reads 0, 1, 2 and the even slots 4
                        // to 12 for the current folder, and 20, 21, 22 and the even slots 24 to 32
                        // for the folder with its subfolders. Totals are computed as 0+1 and
                        // 20+21.
                        int[] counts = new int[33];
                        int i;
                        for (i = 0; i < 32; i++) {
                            counts[i] = 0;
                        }
                        // A placeholder is painted and flushed first, because the wait below
                        // blocks this thread.
                        paintPlaceholder(this.graphics);
                        repaint();
                        serviceRepaints();
                        // Holds at most eight folder levels, and unused levels stay 0. A stack
                        // deeper than twelve nodes would index past its end.
                        byte[] folderPath = new byte[8];
                        for (i = 0; i < folderPath.length; i++) {
                            folderPath[i] = 0;
                        }
                        // Skips the first two nodes and the top two. For a stack of six nodes,
                        // elements 2 and 3 give path entries 0 and 1.
                        for (i = 0; i < this.screenStack.size() - 4; i++) {
                            folderPath[i] = (byte) ((FolderNode) this.screenStack.elementAt(i + 2)).getSelectedIndex();
                        }
                        this.cards.removeAllElements();
                        this.answeredCards.removeAllElements();
                        // The storage index is element 1's one-based selection minus 1. counts is
                        // handed over and read back after the wait, and no card list is passed.
                        this.storage.configure(((FolderNode) this.screenStack.elementAt(1)).getSelectedIndex() - 1, counts, null, false, false, folderPath, null, false, false, 0, false);
                        // A new Thread is needed each time because the previous one cannot be
                        // restarted. Priority 1 is Thread.MIN_PRIORITY, so the UI thread is
                        // favoured.
                        this.workerThread = new Thread(this.storage);
                        this.workerThread.start();
                        this.workerThread.setPriority(1);
                        try {
                            // Waits in 100 ms steps until five cards are present or storage.status
                            // is 0. The check runs before the sleep, so an already finished load
                            // still costs one sleep.
                            do {
                                if (this.cards.size() >= 5) {
                                    break;
                                }
                                Thread.sleep(100L);
                            } while (this.storage.status != 0);
                            this.cards.size();
                        } catch (InterruptedException e) {
                        }
                        drawTitleBar(this.graphics, 0, this.statisticsLabel, null);
                        // Each line pairs a label with a slot of counts, separated by lineBreak.
                        // The two blocks use the same layout, offset by 20 slots.
                        this.currentView = new TextScreen(new StringBuffer().append(this.currentFolderHeader).append(this.lineBreak).append(this.totalLabel).append(counts[0] + counts[1]).append(this.lineBreak).append(this.newLabel).append(counts[0]).append(this.lineBreak).append(this.studiedBeforeLabel).append(counts[1]).append(this.lineBreak).append(this.dailyTrainingLabel).append(counts[2]).append(this.lineBreak).append(this.lineBreak).append(this.knowledgeIndexCountsTitle).append(this.lineBreak).append(this.range0To20).append(":  ").append(counts[4]).append(this.lineBreak).append(this.range0To40).append(":  ").append(counts[6]).append(this.lineBreak).append(this.range0To60).append(":  ").append(counts[8]).append(this.lineBreak).append(this.range0To80).append(":  ").append(counts[10]).append(this.lineBreak).append(this.rangeAll).append(":  ").append(counts[12]).append(this.lineBreak).append(this.lineBreak).append(this.lineBreak).append(this.currentFolderAndSubfoldersHeader).append(this.lineBreak).append(this.totalLabel).append(counts[20] + counts[21]).append(this.lineBreak).append(this.newLabel).append(counts[20]).append(this.lineBreak).append(this.studiedBeforeLabel).append(counts[21]).append(this.lineBreak).append(this.dailyTrainingLabel).append(counts[22]).append(this.lineBreak).append(this.lineBreak).append(this.knowledgeIndexCountsTitle).append(this.lineBreak).append(this.range0To20).append(":  ").append(counts[24]).append(this.lineBreak).append(this.range0To40).append(":  ").append(counts[26]).append(this.lineBreak).append(this.range0To60).append(":  ").append(counts[28]).append(this.lineBreak).append(this.range0To80).append(":  ").append(counts[30]).append(this.lineBreak).append(this.rangeAll).append(":  ").append(counts[32]).toString(), this.font, this.screenWidth2, this.screenHeight);
                        paintRow(this.graphics, this.currentView);
                        drawFooterBar(this.graphics, this.okLabel, 0, null);
                        // The report is drawn on the scrollable currentView, so -1 and -2 on
                        // screen 270 can scroll it.
                        transitionTo(270, 1);
                }
                break;
            case -2: // fall through
            case -1:
                ((FolderNode) this.screenStack.lastElement()).moveSelection(keyCode);
                drawBoard(this.graphics, (FolderNode) this.screenStack.lastElement());
                repaint();
        }
    }

    /**
     * Keys on the new-cards options screen. Row 1 loads cards and starts a session, rows 2 and 3
     * toggle checkboxes, rows 4 and 5 open the value lists, and row 6 shows help.
     */
    private void handleStudyOptionsCommand(int keyCode) {
        switch (keyCode) {
            case -11: // fall through
            case -7:
                this.screenStack.removeElementAt(this.screenStack.size() - 1);
                drawBoard(this.graphics, (FolderNode) this.screenStack.lastElement());
                // After popping the options screen, the study menu below it is shown again as
                // screen 250.
                transitionTo(250, -1);
                break;
            case -6: // fall through
            case -5:
                switch (((FolderNode) this.screenStack.lastElement()).getSelectedIndex()) {
                    case 1:
                        // counterOffset is reused as the loop index of every loop in this case.
                        int counterOffset = 0;
                        this.dayCounter++;
                        // The current repeat settings are copied into the session fields before
                        // loading begins.
                        this.dailyStage = this.gradeRepeatInIndex;
                        this.currentDay = this.defaultSize;
                        paintPlaceholder(this.graphics);
                        repaint();
                        serviceRepaints();
                        byte[] folderData;
                        // Reads the folder's byte record. Bytes 160 to 163 are combined by
                        // StudyTimer.toInt into the base day the stored day values start from.
                        int todayBase = StudyTimer.toInt((folderData = this.storage.readFolderData(((FolderNode) this.screenStack.elementAt(1)).getSelectedIndex() - 1))[160], folderData[161], folderData[162], folderData[163]);
                        // Day k is read from bytes 164+2k and 165+2k. Day 364 ends at byte 893, so
                        // the record must hold at least 894 bytes.
                        short[] scoresByDay = new short[365];
                        for (counterOffset = 0; counterOffset < 365; counterOffset++) {
                            scoresByDay[counterOffset] = StudyTimer.toShort(folderData[(counterOffset << 1) + 164],
                                    folderData[(counterOffset << 1) + 165]);
                        }
                        this.dailyScores = new short[365];
                        for (counterOffset = 0; counterOffset < 365; counterOffset++) {
                            this.dailyScores[counterOffset] = 0;
                        }

                        // Everything up to today collapses into slot 0; later days shift down
                        for (counterOffset = 0; counterOffset <= StudyTimer.min(today - todayBase, 364); counterOffset++) {
                            // Example: if today is 3 days past the base day, slot 0 becomes the
                            // sum of stored days 0, 1, 2 and 3.
                            this.dailyScores[0] = (short) (this.dailyScores[0] + scoresByDay[counterOffset]);
                        }
                        // The same gap is the shift for later slots. With a gap of 3, slot 1 takes
                        // stored day 4, slot 2 takes day 5, and so on while the source index stays
                        // below 365.
                        int i = StudyTimer.max(today - todayBase, 0);
                        for (counterOffset = 1; counterOffset <= 364; counterOffset++) {
                            if (counterOffset + i < 365) {
                                this.dailyScores[counterOffset] = (short) (this.dailyScores[counterOffset] + scoresByDay[(counterOffset + i)]);
                            }
                        }
                        // storage is reset after its folder record has been read and before it is
                        // configured for the card load.
                        this.storage.reset();
                        byte[] folderPath = new byte[8];
                        for (counterOffset = 0; counterOffset < folderPath.length; counterOffset++) {
                            folderPath[counterOffset] = 0;
                        }
                        // The limit is size-5 here instead of size-4, because the options screen
                        // sits on top of the study menu.
                        for (counterOffset = 0; counterOffset < this.screenStack.size() - 5; counterOffset++) {
                            folderPath[counterOffset] = (byte) ((FolderNode) this.screenStack.elementAt(counterOffset + 2)).getSelectedIndex();
                        }
                        this.cards.removeAllElements();
                        this.answeredCards.removeAllElements();
                        // This call passes the cards vector, includeSubfolders, the 30000 value
                        // and randomOrder, with no counts array.
                        this.storage.configure(((FolderNode) this.screenStack.elementAt(1)).getSelectedIndex() - 1, null, this.cards, false, false, folderPath, null, this.includeSubfolders, true, 30000, this.randomOrder);
                        this.workerThread = new Thread(this.storage);
                        this.workerThread.start();
                        this.workerThread.setPriority(1);
                        // Set only when the wait ends normally with an empty list. An interrupt
                        // leaves it false, and the session then starts on whatever cards are
                        // present.
                        boolean noCardsFound = false;
                        try {
                            do {
                                if (this.cards.size() >= 5) {
                                    break;
                                }
                                Thread.sleep(100L);
                            } while (this.storage.status != 0);
                            if (this.cards.size() == 0) {
                                noCardsFound = true;
                            }
                        } catch (InterruptedException e) {
                        }
                        // Shows the no-new-flashcards message on screen 254. The break leaves the
                        // row switch before any session state is touched.
                        if (noCardsFound) {
                            drawTitleBar(this.graphics, 0, this.infoTitle, null);
                            this.currentView = new TextScreen(this.noNewFlashcardsMessage, this.font, this.screenWidth2, this.screenHeight);
                            paintRow(this.graphics, this.currentView);
                            drawFooterBar(this.graphics, this.okLabel, 0, null);
                            transitionTo(254, 1);
                            break;
                        }
                        // The first card's question goes into the scrollable view and its answer
                        // is kept in secondaryView.
                        this.currentView = createHeaderItem(((Flashcard) this.cards.elementAt(0)).getQuestion());
                        this.secondaryView = createFooterItem(((Flashcard) this.cards.elementAt(0)).getAnswer());
                        drawBackground(this.graphics);
                        // If storage.status is 1 a fixed subtitle is shown. Otherwise the subtitle
                        // is the number of cards loaded so far, which may be fewer than the final
                        // count while loading continues.
                        if (this.storage.status == 1) {
                            drawTitleBar(this.graphics, 0, this.appTitle, "hodiny");
                        } else {
                            drawTitleBar(this.graphics, 0, this.appTitle, String.valueOf(this.cards.size()));
                        }
                        paintRow(this.graphics, this.currentView);
                        if (this.hasExtraButtons) {
                            drawFooterBar(this.graphics, this.showAnswerLabel, 0, this.propertiesLabel);
                        }
                        transitionTo(120, 1);
                        // The timer count is cleared before its new thread starts, so each session
                        // counts from zero.
                        this.studyTask.elapsed = 0;
                        this.studyThread = new Thread(this.studyTask);
                        this.studyThread.start();
                        break;
                    case 2:
                        // Row 2 is the subfolders checkbox. Selections are one-based and the item
                        // vector is zero-based, so row 2 is item element 1.
                        if (!this.includeSubfolders) {
                            this.includeSubfolders = true;
                        } else {
                            this.includeSubfolders = false;
                        }
                        ((MenuItem) ((FolderNode) this.screenStack.lastElement()).getItems().elementAt(1)).setIcon(StudyTimer.checkboxIcon(this.includeSubfolders));
                        drawBoard(this.graphics, (FolderNode) this.screenStack.lastElement());
                        repaint();
                        break;
                    case 3:
                        // Row 3 is the random-order checkbox, stored as item element 2.
                        if (!this.randomOrder) {
                            this.randomOrder = true;
                        } else {
                            this.randomOrder = false;
                        }
                        ((MenuItem) ((FolderNode) this.screenStack.lastElement()).getItems().elementAt(2)).setIcon(StudyTimer.checkboxIcon(this.randomOrder));
                        drawBoard(this.graphics, (FolderNode) this.screenStack.lastElement());
                        repaint();
                        break;
                    case 4:
                        // Seven value rows plus an info row, so the info row is always last.
                        // handleRepeatInCommand recognises it by the selection being equal to the
                        // item count.
                        this.screenStack.addElement(new FolderNode(0, this.repeatInLabel, null, this.selectLabel, 0, this.backLabel, new MenuItem[]{new MenuItem(0, this.choice2), new MenuItem(0, this.choice4), new MenuItem(0, this.choice6), new MenuItem(0, this.choice10), new MenuItem(0, this.choiceRange2to6), new MenuItem(0, this.choiceRange4to10), new MenuItem(0, this.choiceRange10to20)}));
                        ((FolderNode) this.screenStack.lastElement()).addItem(new MenuItem(11, this.infoTitle));
                        // Move the selection to the current setting
                        for (i = 0; i < this.gradeRepeatInIndex; i++) {
                            ((FolderNode) this.screenStack.lastElement()).moveSelection(-2);
                        }
                        drawBoard(this.graphics, (FolderNode) this.screenStack.lastElement());
                        transitionTo(252, 1);
                        break;
                    case 5:
                        // Two value rows plus an info row, which handleRepeatCommand recognises as
                        // the last one.
                        this.screenStack.addElement(new FolderNode(0, this.repeatLabel, null, this.selectLabel, 0, this.backLabel, new MenuItem[]{new MenuItem(0, this.repeat1x), new MenuItem(0, this.repeat2x)}));
                        ((FolderNode) this.screenStack.lastElement()).addItem(new MenuItem(11, this.infoTitle));
                        // Runs defaultSize-1 times, so a setting of 2 moves once and preselects
                        // "2x".
                        for (i = 1; i < this.defaultSize; i++) {
                            ((FolderNode) this.screenStack.lastElement()).moveSelection(-2);
                        }
                        drawBoard(this.graphics, (FolderNode) this.screenStack.lastElement());
                        transitionTo(253, 1);
                        break;
                    case 6:
                        // Row 6 shows the new-cards help. The options node stays on the stack, so
                        // leaving the help can redraw it.
                        drawTitleBar(this.graphics, 0, this.infoTitle, null);
                        this.currentView = new TextScreen(this.studyNewHelp, this.font, this.screenWidth2, this.screenHeight);
                        paintRow(this.graphics, this.currentView);
                        drawFooterBar(this.graphics, this.okLabel, 0, null);
                        transitionTo(254, 1);
                }
                break;
            case -2: // fall through
            case -1:
                ((FolderNode) this.screenStack.lastElement()).moveSelection(keyCode);
                drawBoard(this.graphics, (FolderNode) this.screenStack.lastElement());
                repaint();
        }
    }

    /**
     * Keys on the repeat-in list. A value row stores a zero-based index and returns to the options
     * screen, and the last row shows help on screen 264.
     */
    private void handleRepeatInCommand(int keyCode) {
        switch (keyCode) {
            case -11: // fall through
            case -7:
                this.screenStack.removeElementAt(this.screenStack.size() - 1);
                drawBoard(this.graphics, (FolderNode) this.screenStack.lastElement());
                transitionTo(251, -1);
                break;
            case -6: // fall through
            case -5:
                // One-based selection equal to the item count means the info row that was appended
                // last.
                if (((FolderNode) this.screenStack.lastElement()).getSelectedIndex() == ((FolderNode) this.screenStack.lastElement()).getItemCount()) {
                    drawTitleBar(this.graphics, 0, this.infoTitle, null);
                    this.currentView = new TextScreen(this.gradeRepeatInHelp, this.font, this.screenWidth2, this.screenHeight);
                    paintRow(this.graphics, this.currentView);
                    drawFooterBar(this.graphics, this.okLabel, 0, null);
                    transitionTo(264, 1);
                } else {
                    // Stores the row minus 1. For example, "10" is row 4 and is stored as 3, which
                    // reopens the list with row 4 selected.
                    this.gradeRepeatInIndex = (byte) (((FolderNode) this.screenStack.lastElement()).getSelectedIndex() - 1);
                    // The list must be popped first so that lastElement is the options screen. Its
                    // item element 3, the repeat-in row, then gets the new text.
                    this.screenStack.removeElementAt(this.screenStack.size() - 1);
                    ((MenuItem) ((FolderNode) this.screenStack.lastElement()).getItems().elementAt(3)).setText(new StringBuffer().append(this.repeatInPrefix).append(StudyTimer.repeatInText(this.gradeRepeatInIndex, this)).toString());
                    drawBoard(this.graphics, (FolderNode) this.screenStack.lastElement());
                    transitionTo(251, -1);
                }
                break;
            case -2: // fall through
            case -1:
                ((FolderNode) this.screenStack.lastElement()).moveSelection(keyCode);
                drawBoard(this.graphics, (FolderNode) this.screenStack.lastElement());
                repaint();
        }
    }

    /**
     * Keys on the repeat list. A value row stores its one-based number in defaultSize, and the
     * last row shows help on screen 265.
     */
    private void handleRepeatCommand(int keyCode) {
        switch (keyCode) {
            case -11: // fall through
            case -7:
                this.screenStack.removeElementAt(this.screenStack.size() - 1);
                drawBoard(this.graphics, (FolderNode) this.screenStack.lastElement());
                transitionTo(251, -1);
                break;
            case -6: // fall through
            case -5:
                if (((FolderNode) this.screenStack.lastElement()).getSelectedIndex() == ((FolderNode) this.screenStack.lastElement()).getItemCount()) {
                    drawTitleBar(this.graphics, 0, this.infoTitle, null);
                    this.currentView = new TextScreen(this.repeatHelp, this.font, this.screenWidth2, this.screenHeight);
                    paintRow(this.graphics, this.currentView);
                    drawFooterBar(this.graphics, this.okLabel, 0, null);
                    transitionTo(265, 1);
                } else {
                    // Stored without adjustment: row 1 ("1x") gives 1 and row 2 ("2x") gives 2,
                    // which matches the defaultSize-1 moves used to preselect it.
                    this.defaultSize = (byte) ((FolderNode) this.screenStack.lastElement()).getSelectedIndex();
                    this.screenStack.removeElementAt(this.screenStack.size() - 1);
                    ((MenuItem) ((FolderNode) this.screenStack.lastElement()).getItems().elementAt(4)).setText(new StringBuffer().append(this.repeatPrefix).append(StudyTimer.repeatText(this.defaultSize, this)).toString());
                    drawBoard(this.graphics, (FolderNode) this.screenStack.lastElement());
                    transitionTo(251, -1);
                }
                break;
            case -2: // fall through
            case -1:
                ((FolderNode) this.screenStack.lastElement()).moveSelection(keyCode);
                drawBoard(this.graphics, (FolderNode) this.screenStack.lastElement());
                repaint();
        }
    }

    /**
     * Any of the four back or confirm keys leaves the info page. -1 and -2 scroll its text.
     */
    private void handleInfoCommand(int keyCode) {
        switch (keyCode) {
            case -11: // fall through
            case -7: // fall through
            case -6: // fall through
            case -5:
                // Info pages are drawn without pushing a node, so leaving one only redraws the
                // current top node and goes to screen 251.
                drawBoard(this.graphics, (FolderNode) this.screenStack.lastElement());
                transitionTo(251, -1);
                break;
            case -2: // fall through
            case -1:
                this.currentView.scroll(keyCode);
                paintRow(this.graphics, this.currentView);
                repaint();
        }
    }
}
