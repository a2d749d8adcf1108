/*
 * Holds the canvas's screen texts and one key handler per screen for ad display, opinion polls,
 * starting a study round, the three-step new-database wizard, the database action menu and the
 * language editor. Every handler follows one pattern: the -7/-11 keys step back, the -6/-5 keys
 * (and, on ad screens, the digit, star and pound keys) confirm, and -1/-2 scroll the current text
 * view or menu. Menus are pushed onto and popped off screenStack, and element 1 of that stack is
 * always read as the database list. Each branch draws into the shared graphics buffer and then
 * calls transitionTo with the next screen number. Ad results and answered cards are written
 * through storage.
 */
package Obnedor;

import java.util.Date;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextBox;

// Screen labels of the canvas and the key handlers for the ad, study,
// database setup, language and folder screens.
public final class FlashcardCanvas extends Canvas implements Runnable, CommandListener {
    /**
     * Separator character joined between the lines of every message text built below; the text
     * views receive it inside one string.
     */
    public String lineBreak = new StringBuffer().append('¶').toString();
    private String selectLabel = "Select";
    private String okLabel = "Ok";
    String backLabel = "Back";
    private String yesLabel = "Yes";
    private String noLabel = "No";
    String appTitle = "Obnedor";
    private String showAnswerLabel = "Show answer";
    String gradeLabel = "Grade (1,2,3)";
    private String newUsersInfoTitle = "INFORMATION FOR NEW USERS:";
    String actionsLabel = "Actions";
    private String propertiesLabel = "Properties";
    private String changeDatabaseLanguagesLabel = "Change languages of the database";
    private String maxDatabasesMessage = "Sorry, the maximum number of databases at the same time is 65. You have reached this limit.";
    private String databaseNameLabel = "Database name";
    private String step1Title = "Step 1/3";
    private String step2Title = "Step 2/3";
    private String step3Title = "Step 3/3";
    private String step2Label = "Step 2";
    private String step3Label = "Step 3";
    /**
     * Built from lineBreak, so it must stay declared below lineBreak: field initializers run in
     * textual order, and an earlier position would append a null separator.
     */
    private String nativeLanguageHelp = new StringBuffer()
            .append("- Choose the language you know better (probably your native language).").append(lineBreak)
            .append("- E.g. If you are an American and you want to study Spanish  in this database choose \"English\" in this field.")
            .toString();
    private String openLabel = "Open";
    private String renameLabel = "Rename";
    private String deleteLabel = "Delete";
    private String deleteConfirmText = "Do you really want to delete the whole database including its all branches and flashcards?";
    private String downloadHelpText = new StringBuffer().append("To find flashcards and download to this mobile phone").append(lineBreak)
            .append(lineBreak).append("1. Visit www.flashcards.example/search and find flashcards you want").append(lineBreak)
            .append("2. Click on \"FREE DOWNLOAD\" in your browser").append(lineBreak)
            .append("3. Follow the next simple instructions").toString();
    private String upLabel = "Up";
    private String newSubfolderLabel = "New subfolder";
    String range0To10 = "0%-10%";
    String percent50Label = "0%-50%";
    String rangeAll = "0%-100% (all)";
    private String nativeLanguageLabel = "Native language";
    private String studyingLanguageLabel = "Studying language";
    String english = "English";
    String languageSpanish = "Spanish";
    String frenchLabel = "French";
    String languagePortuguese = "Portuguese";
    String italian = "Italian";
    String greek = "Greek";
    String languageRussian = "Russian";
    String german = "German";
    String czech = "Czech";
    String languageSlovak = "Slovak";
    String dutch = "Dutch";
    String languagePolish = "Polish";
    String japanese = "Japanese";
    String chinese = "Chinese";
    String arabic = "Arabic";
    String hindi = "Hindi";
    String languageLatin = "Latin";
    private String maxSubfoldersText = "The maximum number of subfolders in one folder is 125. You have reached this limit.";
    private String subfolderNameTitle = "Subfolder name";
    private String savedMessage = "Successfully saved.";
    private String confirmationTitle = "Confirmation";
    private String infoTitle = "Info";
    private String adLabel = "Ad";
    private String opinionPollLabel = "OPINION POLL";
    /**
     * Owning midlet; its display is switched to a TextBox for naming and renaming.
     */
    ObnedorMidlet midlet;
    /**
     * Runnable driven by the study thread; the study-start handlers set its state to 0 before each
     * new thread is started on it.
     */
    private Scheduler studyTask;
    /**
     * Replaced with a new Thread on studyTask each time a study round starts, because a Java
     * Thread can be started only once.
     */
    private Thread studyThread = new Thread(studyTask);
    /**
     * Set to 220 just before transitionTo(220, 1) whenever the flow lands on the folder screen.
     */
    int progressState;
    /**
     * Study queue; element 0 is the card whose header and footer are shown, and its size is
     * printed in the title bar when storage.mode is not 1.
     */
    Vector cards = new Vector();
    /**
     * Cards collected during study; in storage mode 0 they are appended to the selected database
     * and the vector is cleared when the next round starts.
     */
    private Vector answeredCards = new Vector();
    /**
     * Stack of MenuScreen objects, top being the menu on screen; index 1 is the database list
     * whose getSelectedIndex() - 1 gives the database index passed to storage.
     */
    public Vector screenStack = new Vector();
    Graphics graphics;
    private TextBox textBox;
    /**
     * Uses the MIDP command types OK (4) and BACK (2); both commands are attached to every name
     * TextBox this canvas opens.
     */
    private Command okCommand = new Command(okLabel, 4, 0);
    private Command backCommand = new Command(backLabel, 2, 1);
    /**
     * When false, the handlers skip drawing the soft-key footer bar.
     */
    boolean hasExtraButtons;
    byte flag;
    /**
     * Ads are shown only while this is non-null and AdStore.pendingAds is not empty.
     */
    String currentFileName = null;
    int adInterval;
    /**
     * Reset to adInterval whenever an ad is consumed and more remain pending.
     */
    int nextAdInterval;
    byte adMode;
    /**
     * Counts confirm presses on the database list.
     */
    int actionCount;
    /**
     * While false, opening a database first shows the new-user info screen; the old-database
     * branch of handleActions sets it true and saves.
     */
    boolean locked;
    private Font font;
    int screenWidth2;
    private int screenHeight;
    private short[] dailyScores;
    static int today;
    /**
     * Scrollable text view that most screens paint into the main area and that -1/-2 scroll on
     * text screens.
     */
    private MessageBox currentView;
    /**
     * Second text view: the ad footer on ad screens and the card footer during study.
     */
    MessageBox secondaryView;
    Storage storage;
    /**
     * Native-language index of the current database, read from record bytes 62-63 or set from the
     * language menu; -1 means not set.
     */
    private short groupId;
    /**
     * Studying-language value, read from record bytes 64-65; -1 means not set.
     */
    private short langB;

    /**
     * Key handler for the ad intro screen. Digit keys 0-9, star, pound and both confirm keys
     * advance. A pending poll opens an option menu (screen 168); otherwise the ad's footer text is
     * shown (screen 167).
     */
    private void handleAdScreen(int key) {
        switch (key) {
            case -6:
            case -5:
            case 35:
            case 42:
            case 48:
            case 49:
            case 50:
            case 51:
            case 52:
            case 53:
            case 54:
            case 55:
            case 56:
            case 57:
                // Both ad checks must hold; otherwise the branch falls through to redraw the
                // existing secondaryView unchanged.
                if (currentFileName != null && !AdStore.pendingAds.isEmpty()) {
                    // An ad with poll options becomes an OPINION POLL menu, one type-70 entry per
                    // option string; recordGrade handles the answer.
                    if (((AdStore) AdStore.pendingAds.elementAt(0)).getPollOptions() != null) {
                        String[] names;
                        Sprite[] sprites = new Sprite[(names = ((AdStore) AdStore.pendingAds.elementAt(0)).getPollOptions()).length];
                        for (int index = 0; index < sprites.length; index++) {
                            sprites[index] = new Sprite(70, names[index]);
                        }
                        screenStack.addElement(new MenuScreen(0, opinionPollLabel, String.valueOf(cards.size()), selectLabel, 0, backLabel, sprites));
                        drawBoard(graphics, (MenuScreen) screenStack.lastElement());
                        transitionTo(168, 0);
                        return;
                    }
                    String text;
                    // A missing footer text becomes an empty string so createFooterItem always
                    // receives a value.
                    if ((text = ((AdStore) AdStore.pendingAds.elementAt(0)).getFooterText()) == null) {
                        text = "";
                    }
                    secondaryView = createFooterItem(text);
                    drawTitleBar(graphics, 0, adLabel, String.valueOf(cards.size()));
                    paintRow(graphics, secondaryView);
                    if (hasExtraButtons) {
                        drawFooterBar(graphics, okLabel, 0, backLabel);
                    }
                    transitionTo(167, 0);
                    break;
                }
                drawTitleBar(graphics, 0, adLabel, String.valueOf(cards.size()));
                paintRow(graphics, secondaryView);
                if (hasExtraButtons) {
                    drawFooterBar(graphics, okLabel, 0, backLabel);
                }
                transitionTo(167, 0);
                return;
            // Up/down keys scroll the ad text in currentView without changing screens.
            case -2:
            case -1:
                currentView.handleKey(key);
                paintRow(graphics, currentView);
                repaint();
                return;
            default:
                break;
        }
    }

    /**
     * Key handler for the ad screen shown before a study round. A back key redraws the ad with a
     * Show answer label (screen 165). Confirm keys start the round, store pending answers and
     * record the ad as seen.
     */
    private void startStudy(int key) {
        switch (key) {
            case -11:
            case -7:
                drawBackground(graphics);
                // In storage mode 1 the title shows the fixed word "hodiny" instead of the card
                // count; the same switch recurs in every study title below.
                if (storage.mode == 1) {
                    drawTitleBar(graphics, 0, adLabel, "hodiny");
                } else {
                    drawTitleBar(graphics, 0, adLabel, String.valueOf(cards.size()));
                }
                paintRow(graphics, currentView);
                if (hasExtraButtons) {
                    drawFooterBar(graphics, showAnswerLabel, 0, null);
                }
                transitionTo(165, 0);
                break;
            case -6:
            case -5:
            case 35:
            case 42:
            case 48:
            case 49:
            case 50:
            case 51:
            case 52:
            case 53:
            case 54:
            case 55:
            case 56:
            case 57:
                // Both views come from the first queued card; this assumes cards is not empty, or
                // elementAt(0) throws.
                currentView = createHeaderItem(((Flashcard) cards.elementAt(0)).getHeaderText());
                secondaryView = createFooterItem(((Flashcard) cards.elementAt(0)).getFooterText());
                drawBackground(graphics);
                if (storage.mode == 1) {
                    drawTitleBar(graphics, 0, appTitle, "hodiny");
                } else {
                    drawTitleBar(graphics, 0, appTitle, String.valueOf(cards.size()));
                }
                if (hasExtraButtons) {
                    drawFooterBar(graphics, showAnswerLabel, 0, propertiesLabel);
                }
                // serviceRepaints blocks until the queued repaint finishes, so the title and
                // footer reach the screen before the card header is painted and the study thread
                // starts.
                repaint();
                serviceRepaints();
                paintRow(graphics, currentView);
                transitionTo(120, 1);
                // studyTask is reset before a fresh thread is created on it.
                studyTask.state = 0;
                studyThread = new Thread(studyTask);
                studyThread.start();
                // Answers are flushed only in mode 0, into the database selected in the list at
                // stack index 1, followed by that day's score array.
                if (storage.mode == 0 && answeredCards.size() > 0) {
                    for (int index = 0; index < answeredCards.size(); index++) {
                        storage.addCard(((MenuScreen) screenStack.elementAt(1)).getSelectedIndex() - 1, (Flashcard) answeredCards.elementAt(index), null);
                    }
                    answeredCards.removeAllElements();
                    storage.setDailyScores(((MenuScreen) screenStack.elementAt(1)).getSelectedIndex() - 1, today, dailyScores);
                }
                // Logs the shown ad into savedAds with response type 0, time elapsed since
                // AdStore.startTime in milliseconds, and its duration, then drops it from the
                // pending queue.
                if (currentFileName != null && !AdStore.pendingAds.isEmpty()) {
                    AdStore adStore = (AdStore) AdStore.pendingAds.elementAt(0);
                    AdStore.savedAds.addElement(new AdStore(adStore.getSessionId(), today, (int) (new Date().getTime() - AdStore.startTime), (byte) 0, (byte) 0, adStore.getDuration(), 0,
                            null, null, null, null));
                    AdStore.pendingAds.removeElementAt(0);
                    if (!AdStore.pendingAds.isEmpty()) {
                        nextAdInterval = adInterval;
                    }
                    storage.save();
                    // The ad headers, saved results and remaining queue are written together,
                    // after the general storage save.
                    storage.saveAdData("REKLAMAM.DAT", AdStore.adHeaders, AdStore.savedAds, AdStore.pendingAds);
                    return;
                }
                storage.save();
                return;
            case -2:
            case -1:
                secondaryView.handleKey(key);
                paintRow(graphics, secondaryView);
                repaint();
                return;
            default:
                break;
        }
    }

    /**
     * Key handler for the opinion-poll menu. Back pops the poll and returns to the ad screen
     * (165). Confirm stores the chosen option with the ad result and starts study exactly as
     * startStudy does.
     */
    private void recordGrade(int key) {
        switch (key) {
            case -11:
            case -7:
                // Popping the poll menu first keeps screenStack element 1 pointing at the database
                // list for the later addCard calls.
                screenStack.removeElementAt(screenStack.size() - 1);
                drawBackground(graphics);
                if (storage.mode == 1) {
                    drawTitleBar(graphics, 0, opinionPollLabel, "hodiny");
                } else {
                    drawTitleBar(graphics, 0, opinionPollLabel, String.valueOf(cards.size()));
                }
                paintRow(graphics, currentView);
                if (hasExtraButtons) {
                    drawFooterBar(graphics, showAnswerLabel, 0, null);
                }
                transitionTo(165, 0);
                break;
            case -6:
            case -5:
                {
                    // The 1-based menu position becomes the ad result type; choosing the second
                    // option stores type 2, while startStudy stores 0 for ads without a poll.
                    byte type = (byte) ((MenuScreen) screenStack.lastElement()).getSelectedIndex();
                    screenStack.removeElementAt(screenStack.size() - 1);
                    AdStore adStore = (AdStore) AdStore.pendingAds.elementAt(0);
                    AdStore.savedAds.addElement(new AdStore(adStore.getSessionId(), today, (int) (new Date().getTime() - AdStore.startTime), type, (byte) 0, adStore.getDuration(), 0, null,
                            null, null, null));
                    AdStore.pendingAds.removeElementAt(0);
                    if (!AdStore.pendingAds.isEmpty()) {
                        nextAdInterval = adInterval;
                    }
                    currentView = createHeaderItem(((Flashcard) cards.elementAt(0)).getHeaderText());
                    secondaryView = createFooterItem(((Flashcard) cards.elementAt(0)).getFooterText());
                    drawBackground(graphics);
                    if (storage.mode == 1) {
                        drawTitleBar(graphics, 0, appTitle, "hodiny");
                    } else {
                        drawTitleBar(graphics, 0, appTitle, String.valueOf(cards.size()));
                    }
                    if (hasExtraButtons) {
                        drawFooterBar(graphics, showAnswerLabel, 0, propertiesLabel);
                    }
                    repaint();
                    serviceRepaints();
                    paintRow(graphics, currentView);
                    transitionTo(120, 1);
                    studyTask.state = 0;
                    studyThread = new Thread(studyTask);
                    studyThread.start();
                    // Unlike startStudy, the general save here runs only in storage mode 0 with
                    // adMode 0, but the ad data file is always written.
                    if (storage.mode == 0) {
                        if (answeredCards.size() > 0) {
                            for (int index = 0; index < answeredCards.size(); index++) {
                                storage.addCard(((MenuScreen) screenStack.elementAt(1)).getSelectedIndex() - 1, (Flashcard) answeredCards.elementAt(index), null);
                            }
                            answeredCards.removeAllElements();
                            storage.setDailyScores(((MenuScreen) screenStack.elementAt(1)).getSelectedIndex() - 1, today, dailyScores);
                        }
                        if (adMode == 0) {
                            storage.save();
                        }
                    }
                    storage.saveAdData("REKLAMAM.DAT", AdStore.adHeaders, AdStore.savedAds, AdStore.pendingAds);
                    return;
                }
            case -2:
            case -1:
                ((MenuScreen) screenStack.lastElement()).moveCursor(key);
                drawBoard(graphics, (MenuScreen) screenStack.lastElement());
                repaint();
                return;
            default:
                break;
        }
    }

    /**
     * Step 1 screen of the new-database wizard. Back redraws the intro text (202); confirm pushes
     * the 17-entry native-language menu (204); up/down scroll the intro.
     */
    private void showNativeLanguage(int key) {
        switch (key) {
            case -11:
            case -7:
                drawTitleBar(graphics, 0, step1Title, null);
                currentView = new MessageBox(newDatabaseIntroText, font, screenWidth2, screenHeight);
                paintRow(graphics, currentView);
                drawFooterBar(graphics, okLabel, 0, backLabel);
                transitionTo(202, -1);
                break;
            case -6:
            case -5:
                screenStack.addElement(new MenuScreen(0, nativeLanguageLabel, null, selectLabel, 0, backLabel,
                        new Sprite[]{new Sprite(70, english), new Sprite(70, languageSpanish), new Sprite(70, frenchLabel), new Sprite(70, languagePortuguese), new Sprite(70, italian), new Sprite(70, greek),
                        new Sprite(70, languageRussian), new Sprite(70, german), new Sprite(70, czech), new Sprite(70, languageSlovak), new Sprite(70, dutch), new Sprite(70, languagePolish),
                        new Sprite(70, japanese), new Sprite(70, chinese), new Sprite(70, arabic), new Sprite(70, hindi), new Sprite(70, languageLatin)}));
                drawBoard(graphics, (MenuScreen) screenStack.lastElement());
                transitionTo(204, 1);
                return;
            case -2:
            case -1:
                currentView.handleKey(key);
                paintRow(graphics, currentView);
                repaint();
                return;
            default:
                break;
        }
    }

    /**
     * Handler for the native-language menu. Back pops it and redisplays the step-2 help (203).
     * Confirm shows the step-3 text (205) and leaves the menu on the stack, since saveStepThree
     * later reads its selection.
     */
    private void showStepTwo(int key) {
        switch (key) {
            case -11:
            case -7:
                screenStack.removeElementAt(screenStack.size() - 1);
                drawTitleBar(graphics, 0, step2Title, null);
                currentView = new MessageBox(new StringBuffer().append(step2Label).append(lineBreak).append(lineBreak).append(nativeLanguageHelp).toString(), font, screenWidth2, screenHeight);
                paintRow(graphics, currentView);
                drawFooterBar(graphics, okLabel, 0, backLabel);
                transitionTo(203, -1);
                break;
            case -6:
            case -5:
                drawTitleBar(graphics, 0, step3Title, null);
                currentView = new MessageBox(new StringBuffer().append(step3Label).append(lineBreak).append(lineBreak).append(studyingLanguageHelpText).toString(), font, screenWidth2, screenHeight);
                paintRow(graphics, currentView);
                drawFooterBar(graphics, okLabel, 0, backLabel);
                transitionTo(205, 1);
                return;
            case -2:
            case -1:
                ((MenuScreen) screenStack.lastElement()).moveCursor(key);
                drawBoard(graphics, (MenuScreen) screenStack.lastElement());
                repaint();
                return;
            default:
                break;
        }
    }

    /**
     * Handler for the step-3 text. Back redraws the native-language menu still on top of the stack
     * (204). Confirm pushes the studying-language menu (206).
     */
    private void showStudyingLanguage(int key) {
        switch (key) {
            case -11:
            case -7:
                drawBoard(graphics, (MenuScreen) screenStack.lastElement());
                transitionTo(204, -1);
                break;
            case -6:
            case -5:
                screenStack.addElement(new MenuScreen(0, studyingLanguageLabel, null, selectLabel, 0, backLabel,
                        new Sprite[]{new Sprite(70, english), new Sprite(70, languageSpanish), new Sprite(70, frenchLabel), new Sprite(70, languagePortuguese), new Sprite(70, italian), new Sprite(70, greek),
                        new Sprite(70, languageRussian), new Sprite(70, german), new Sprite(70, czech), new Sprite(70, languageSlovak), new Sprite(70, dutch), new Sprite(70, languagePolish),
                        new Sprite(70, japanese), new Sprite(70, chinese), new Sprite(70, arabic), new Sprite(70, hindi), new Sprite(70, languageLatin)}));
                drawBoard(graphics, (MenuScreen) screenStack.lastElement());
                transitionTo(206, 1);
                return;
            case -2:
            case -1:
                currentView.handleKey(key);
                paintRow(graphics, currentView);
                repaint();
                return;
            default:
                break;
        }
    }

    /**
     * Handler for the studying-language menu. Back pops it and shows the step-3 text again (205).
     * Confirm stores the new database and shows a saved message (207).
     */
    private void saveStepThree(int key) {
        switch (key) {
            case -11:
            case -7:
                screenStack.removeElementAt(screenStack.size() - 1);
                drawTitleBar(graphics, 0, step3Title, null);
                currentView = new MessageBox(new StringBuffer().append(step3Label).append(lineBreak).append(lineBreak).append(studyingLanguageHelpText).toString(), font, screenWidth2, screenHeight);
                paintRow(graphics, currentView);
                drawFooterBar(graphics, okLabel, 0, backLabel);
                transitionTo(205, -1);
                break;
            case -6:
            case -5:
                {
                    // The placeholder is forced on screen with serviceRepaints before the storage
                    // write, which may take time.
                    paintPlaceholder(graphics);
                    repaint();
                    serviceRepaints();
                    // Indices must be read top-down: the studying menu is on top, and only after
                    // it is popped is the native menu on top. Example: English (position 1) then
                    // Spanish (position 2) gives addItemRecord(folderType, 0, 1).
                    short newIndex = (short) (((MenuScreen) screenStack.lastElement()).getSelectedIndex() - 1);
                    screenStack.removeElementAt(screenStack.size() - 1);
                    short oldIndex = (short) (((MenuScreen) screenStack.lastElement()).getSelectedIndex() - 1);
                    screenStack.removeElementAt(screenStack.size() - 1);
                    storage.addItemRecord(ByteCodec.folderType, oldIndex, newIndex);
                    ((MenuScreen) screenStack.elementAt(1)).getItems().insertElementAt(new Sprite(17, ByteCodec.folderType), ((MenuScreen) screenStack.elementAt(1)).getItems().size() - 2);
                    ((MenuScreen) screenStack.elementAt(1)).setLeftAction(26);
                    ((MenuScreen) screenStack.elementAt(1)).setRightLabel(actionsLabel);
                    drawTitleBar(graphics, 0, infoTitle, null);
                    currentView = new MessageBox(savedMessage, font, screenWidth2, screenHeight);
                    paintRow(graphics, currentView);
                    drawFooterBar(graphics, okLabel, 0, null);
                    transitionTo(207, 1);
                    return;
                }
            case -2:
            case -1:
                ((MenuScreen) screenStack.lastElement()).moveCursor(key);
                drawBoard(graphics, (MenuScreen) screenStack.lastElement());
                repaint();
                return;
            default:
                break;
        }
    }

    /**
     * Handler for the info screen after opening a database: any soft or confirm key moves to the
     * folder menu on top of the stack (screen 220), and up/down scroll the text.
     */
    private void handleSetupDone(int key) {
        switch (key) {
            case -11:
            case -7:
            case -6:
            case -5:
                progressState = 220;
                drawBoard(graphics, (MenuScreen) screenStack.lastElement());
                transitionTo(220, 1);
                break;
            case -2:
            case -1:
                currentView.handleKey(key);
                paintRow(graphics, currentView);
                repaint();
                return;
            default:
                break;
        }
    }

    /**
     * Handler for the database list. The selection falls into three ranges of the 1-based
     * position: below itemCount - 1 is an existing database, itemCount - 1 starts the new-database
     * wizard, and anything higher shows download help.
     */
    private void handleBranchMenu(int key) {
        switch (key) {
            case -11:
            case -7:
                // Popping the list leaves the previous menu on top, which becomes screen 0.
                screenStack.removeElementAt(screenStack.size() - 1);
                drawBoard(graphics, (MenuScreen) screenStack.lastElement());
                transitionTo(0, -1);
                break;
            case -6:
            case -5:
                actionCount++;
                if (((MenuScreen) screenStack.lastElement()).getSelectedIndex() < ((MenuScreen) screenStack.lastElement()).getItemCount() - 1) {
                    String name = ((Sprite) ((MenuScreen) screenStack.lastElement()).getItems().elementAt(((MenuScreen) screenStack.lastElement()).getSelectedIndex() - 1)).getName();
                    // Builds the five-entry action menu titled with the selected database's name;
                    // positions 1-5 map to the cases in handleActions.
                    screenStack.addElement(new MenuScreen(17, name, null, selectLabel, 0, backLabel,
                            new Sprite[]{new Sprite(26, openLabel), new Sprite(34, newSubfolderLabel), new Sprite(35, renameLabel), new Sprite(35, changeDatabaseLanguagesLabel), new Sprite(20, deleteLabel)}));
                    // Key -6 displays the action menu (212); -5 skips the display and runs
                    // handleActions as if -6 were pressed, acting on the menu's initial selection
                    // at once.
                    if (key == -6) {
                        drawBoard(graphics, (MenuScreen) screenStack.lastElement());
                        transitionTo(212, 0);
                        break;
                    }
                    handleActions(-6);
                    return;
                }
                if (((MenuScreen) screenStack.lastElement()).getSelectedIndex() == ((MenuScreen) screenStack.lastElement()).getItemCount() - 1) {
                    // The 67-item check counts every list entry, including the two trailing
                    // non-database entries, before allowing another wizard run.
                    if (((MenuScreen) screenStack.lastElement()).getItems().size() >= 67) {
                        drawTitleBar(graphics, 0, infoTitle, null);
                        currentView = new MessageBox(maxDatabasesMessage, font, screenWidth2, screenHeight);
                        paintRow(graphics, currentView);
                        drawFooterBar(graphics, okLabel, 0, null);
                        transitionTo(207, 1);
                        return;
                    }
                    drawTitleBar(graphics, 0, step1Title, null);
                    currentView = new MessageBox(newDatabaseIntroText, font, screenWidth2, screenHeight);
                    paintRow(graphics, currentView);
                    drawFooterBar(graphics, okLabel, 0, backLabel);
                    transitionTo(202, 1);
                    return;
                }
                drawTitleBar(graphics, 0, infoTitle, null);
                currentView = new MessageBox(downloadHelpText, font, screenWidth2, screenHeight);
                paintRow(graphics, currentView);
                drawFooterBar(graphics, okLabel, 0, null);
                transitionTo(207, 1);
                return;
            case -2:
            case -1:
                ((MenuScreen) screenStack.lastElement()).moveCursor(key);
                if (((MenuScreen) screenStack.lastElement()).getSelectedIndex() < ((MenuScreen) screenStack.lastElement()).getItemCount() - 1) {
                    ((MenuScreen) screenStack.lastElement()).setLeftAction(26);
                    ((MenuScreen) screenStack.lastElement()).setRightLabel(actionsLabel);
                } else {
                    ((MenuScreen) screenStack.lastElement()).setLeftAction(0);
                    ((MenuScreen) screenStack.lastElement()).setRightLabel(selectLabel);
                }
                drawBoard(graphics, (MenuScreen) screenStack.lastElement());
                repaint();
                return;
            default:
                break;
        }
    }

    /**
     * Handler for the per-database action menu. Back pops it to the database list (210). Confirm
     * dispatches on the 1-based selection: open, new subfolder, rename, change languages, delete.
     */
    private void handleActions(int key) {
        done: switch (key) {
            case -11:
            case -7:
                screenStack.removeElementAt(screenStack.size() - 1);
                drawBoard(graphics, (MenuScreen) screenStack.lastElement());
                transitionTo(210, 0);
                break;
            case -6:
            case -5:
                switch (((MenuScreen) screenStack.lastElement()).getSelectedIndex()) {
                    case 1:
                        {
                            // Bytes 62-63 and 64-65 of the database record are read as two shorts;
                            // -1 in either marks a database that lacks language settings.
                            byte[] record = storage.readRecord(((MenuScreen) screenStack.elementAt(1)).getSelectedIndex() - 1);
                            groupId = Scheduler.bytesToShort(record[62], record[63]);
                            langB = Scheduler.bytesToShort(record[64], record[65]);
                            if (groupId != -1 && langB != -1) {
                                // The action menu is popped before the folder menu is pushed, so
                                // the folder menu sits directly above the database list.
                                screenStack.removeElementAt(screenStack.size() - 1);
                                int index = ((MenuScreen) screenStack.elementAt(1)).getSelectedIndex() - 1;
                                storage.renameItem(index, ((Sprite) ((MenuScreen) screenStack.elementAt(1)).getItems().elementAt(index)).getName());
                                String text = ((Sprite) ((MenuScreen) screenStack.lastElement()).getItems().elementAt(((MenuScreen) screenStack.lastElement()).getSelectedIndex() - 1))
                                        .getName();
                                // The folder menu starts with count text "(0)", the Actions label
                                // with left action 26, and Up as the right label.
                                screenStack.addElement(new MenuScreen(17, text, "(0)", actionsLabel, 26, upLabel, null));
                                String[] names = ByteCodec.decodeNames(new byte[]{0, 0, 0, 0, 0, 0, 0, 0});
                                for (int i = 0; i < names.length; i++) {
                                    ((MenuScreen) screenStack.lastElement()).addItem(new Sprite(21, names[i]));
                                }
                                // While locked is false the new-user info screen comes first (208)
                                // and handleSetupDone then shows the folder menu; otherwise the
                                // folder menu appears at once (220).
                                if (!locked) {
                                    drawTitleBar(graphics, 0, infoTitle, null);
                                    currentView = new MessageBox(new StringBuffer().append(newUsersInfoTitle).append(lineBreak).append(newUsersInfoText).toString(),
                                            font, screenWidth2, screenHeight);
                                    paintRow(graphics, currentView);
                                    drawFooterBar(graphics, okLabel, 0, null);
                                    transitionTo(208, 1);
                                    break;
                                }
                                progressState = 220;
                                drawBoard(graphics, (MenuScreen) screenStack.lastElement());
                                transitionTo(220, 1);
                                break done;
                            }
                            // A database without language values is sent into the same
                            // language-change screen (213) as action 4, after setting locked and
                            // saving, so the next open skips the new-user info.
                            locked = true;
                            storage.save();
                            drawTitleBar(graphics, 0, "INOVACE", null);
                            currentView = new MessageBox(new StringBuffer().append("DŮLEŽITÁ INOVACE PRO VÁS:")
                                    .append(lineBreak)
                                    .append("- Tato databáze pochází ze staré verze Obnedor Mobile. Do této verze byly inovovány struktury uložení kartiček.")
                                    .append(lineBreak)
                                    .append("Proto prosím nyní zadejte Jazyk1 a Jazyk2 této databáze. Je to snadné a rychlé.")
                                    .append(lineBreak).append(lineBreak).append(nativeLanguageHelp).toString(), font, screenWidth2, screenHeight);
                            paintRow(graphics, currentView);
                            drawFooterBar(graphics, okLabel, 0, backLabel);
                            transitionTo(213, 1);
                            break done;
                        }
                    case 2:
                        {
                            int index = ((MenuScreen) screenStack.elementAt(1)).getSelectedIndex() - 1;
                            storage.renameItem(index, ((Sprite) ((MenuScreen) screenStack.elementAt(1)).getItems().elementAt(index)).getName());
                            byte[] bytes = new byte[8];
                            for (int i = 0; i < bytes.length; i++) {
                                bytes[i] = 0;
                            }
                            // With 125 or more subfolders a limit message is shown (217) and no
                            // TextBox is opened.
                            if (ByteCodec.countFolders(bytes) >= 125) {
                                drawTitleBar(graphics, 0, infoTitle, null);
                                currentView = new MessageBox(maxSubfoldersText, font, screenWidth2, screenHeight);
                                paintRow(graphics, currentView);
                                drawFooterBar(graphics, okLabel, 0, null);
                                transitionTo(217, 1);
                                break done;
                            }
                            // Text input is a system TextBox of at most 31 characters with no
                            // constraints (TextField.ANY = 0); this canvas receives its Ok and
                            // Back commands as listener.
                            textBox = new TextBox(subfolderNameTitle, null, 31, 0);
                            textBox.addCommand(okCommand);
                            textBox.addCommand(backCommand);
                            textBox.setCommandListener(this);
                            midlet.display.setCurrent(textBox);
                            break done;
                        }
                    case 3:
                        {
                            String text = ((Sprite) ((MenuScreen) screenStack.elementAt(1)).getItems().elementAt(((MenuScreen) screenStack.elementAt(1)).getSelectedIndex() - 1)).getName();
                            // Prefilled with the database's current name and limited to 20
                            // characters.
                            textBox = new TextBox(databaseNameLabel, text, 20, 0);
                            textBox.addCommand(okCommand);
                            textBox.addCommand(backCommand);
                            textBox.setCommandListener(this);
                            midlet.display.setCurrent(textBox);
                            break done;
                        }
                    case 4:
                        drawTitleBar(graphics, 0, infoTitle, null);
                        currentView = new MessageBox(nativeLanguageHelp, font, screenWidth2, screenHeight);
                        paintRow(graphics, currentView);
                        drawFooterBar(graphics, okLabel, 0, backLabel);
                        transitionTo(213, 1);
                        break done;
                    // Delete only asks for Yes/No confirmation here (screen 218); no data is
                    // removed in this handler.
                    case 5:
                        drawTitleBar(graphics, 0, confirmationTitle, null);
                        currentView = new MessageBox(deleteConfirmText, font, screenWidth2, screenHeight);
                        paintRow(graphics, currentView);
                        drawFooterBar(graphics, yesLabel, 0, noLabel);
                        transitionTo(218, 1);
                        break;
                    default:
                        break;
                }
                return;
            case -2:
            case -1:
                ((MenuScreen) screenStack.lastElement()).moveCursor(key);
                drawBoard(graphics, (MenuScreen) screenStack.lastElement());
                repaint();
                return;
            default:
                break;
        }
    }

    /**
     * Handler for the change-languages help text. Back redraws the action menu (212). Confirm
     * opens the native-language menu with the database's stored language preselected (214).
     */
    private void showLanguageChoice(int key) {
        switch (key) {
            case -11:
            case -7:
                drawBoard(graphics, (MenuScreen) screenStack.lastElement());
                transitionTo(212, -1);
                break;
            case -6:
            case -5:
                {
                    screenStack.addElement(new MenuScreen(0, nativeLanguageLabel, null, selectLabel, 0, backLabel,
                            new Sprite[]{new Sprite(70, english), new Sprite(70, languageSpanish), new Sprite(70, frenchLabel), new Sprite(70, languagePortuguese), new Sprite(70, italian), new Sprite(70, greek),
                            new Sprite(70, languageRussian), new Sprite(70, german), new Sprite(70, czech), new Sprite(70, languageSlovak), new Sprite(70, dutch), new Sprite(70, languagePolish),
                            new Sprite(70, japanese), new Sprite(70, chinese), new Sprite(70, arabic), new Sprite(70, hindi), new Sprite(70, languageLatin)}));
                    byte[] record = storage.readRecord(((MenuScreen) screenStack.elementAt(1)).getSelectedIndex() - 1);
                    groupId = Scheduler.bytesToShort(record[62], record[63]);
                    langB = Scheduler.bytesToShort(record[64], record[65]);
                    // The cursor is moved down groupId times, so a stored value of 2 lands two
                    // entries below the initial one; this matches showInfoText, which saves
                    // selection minus 1.
                    if (groupId != -1) {
                        for (int index = 0; index < groupId; index++) {
                            ((MenuScreen) screenStack.lastElement()).moveCursor(-2);
                        }
                    }
                    drawBoard(graphics, (MenuScreen) screenStack.lastElement());
                    transitionTo(214, 1);
                    return;
                }
            case -2:
            case -1:
                currentView.handleKey(key);
                paintRow(graphics, currentView);
                repaint();
                return;
            default:
                break;
        }
    }

    /**
     * Handler for the native-language menu in the change flow. Back pops it and reshows the help
     * (213). Confirm keeps the choice in groupId and shows the studying-language help (215).
     */
    private void showInfoText(int key) {
        switch (key) {
            case -11:
            case -7:
                screenStack.removeElementAt(screenStack.size() - 1);
                drawTitleBar(graphics, 0, infoTitle, null);
                currentView = new MessageBox(nativeLanguageHelp, font, screenWidth2, screenHeight);
                paintRow(graphics, currentView);
                drawFooterBar(graphics, okLabel, 0, backLabel);
                transitionTo(213, -1);
                break;
            case -6:
            case -5:
                // Stored as a 0-based value: selecting French at position 3 gives groupId 2. Only
                // the field is set here; nothing is written to storage in this handler.
                groupId = (short) (((MenuScreen) screenStack.lastElement()).getSelectedIndex() - 1);
                drawTitleBar(graphics, 0, infoTitle, null);
                currentView = new MessageBox(studyingLanguageHelpText, font, screenWidth2, screenHeight);
                paintRow(graphics, currentView);
                drawFooterBar(graphics, okLabel, 0, backLabel);
                transitionTo(215, 1);
                return;
            case -2:
            case -1:
                ((MenuScreen) screenStack.lastElement()).moveCursor(key);
                drawBoard(graphics, (MenuScreen) screenStack.lastElement());
                repaint();
                return;
            default:
                break;
        }
    }

}
