/*
 * Runs the flashcard study screens of a phone app on a Canvas: picking a database for daily
 * training, showing each card's question and answer, grading it, and leaving the session. Keys are
 * handled per screen by handleSelect, handleKey, showNextCard and handleMenuAction, and each one
 * draws into the shared graphics field. screenStack holds the open menus, with its last element
 * the active one. The cards Vector is the queue of cards, and index 0 is always the card being
 * studied. A Storage worker thread fills that queue in the background, while the studyTask
 * Runnable is restarted on a new Thread for every card shown. On leaving, due cards and the daily
 * score table are written back through storage.
 */
package Obnedor;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextBox;

/**
 * Keeps all study state in instance fields shared by the key handlers. A handler draws straight
 * into graphics and then asks for a repaint, so the fields must be set up before any handler runs.
 */
public final class FlashcardCanvas extends Canvas
implements Runnable, CommandListener {

    /**
     * Every text the screens show is kept as an instance String, so menus, footers and message
     * boxes all read their labels from these fields.
     */
    private String selectLabel = "Select";
    private String okLabel = "Ok";
    String backLabel = "Back";
    private String yesLabel = "Yes";
    private String noLabel = "No";
    private String saveLabel = "Save";
    private String studyLabel = "Study";
    /**
     * Shown when the chosen database has no cards due today but some other database in the list
     * does.
     */
    private String emptyDailyMessage = 
            "There is nothing more to train in - Daily training"
            + " mode - in this database today." + lineBreak
            + " Please select another database. ";
    private String congratulationsTitle = "Congratulations!";
    /**
     * Shown when no database has cards due today and daily training was already started during
     * this run.
     */
    private String dailyDoneMessage = "You have successfully managed all"
            + " \"Daily training\" planned for today." + lineBreak
            + "To study more and study new flashcards, please use: "
            + " Main menu > Manage & Study > Properties > Study.";
    /**
     * Shown when no database has cards due today and daily training has not been started yet
     * during this run.
     */
    private String dailyNeedStudyMessage =
        "TO USE DAILY TRAINING YOU HAVE TO STUDY SOME NEW FLASHCARDS FIRST "
        + "(MAIN MENU > MANAGE & STUDY > ACTIONS > STUDY ) and then wait at "
        + "least one day (before flashcards you know worst are included "
        + "in Daily training)." + lineBreak + lineBreak + dailyTrainingHelpText;
    /**
     * Shown when loading ends with the card queue still empty even though the chosen database's
     * list entry reported cards due.
     */
    private String dailyCorruptMessage = 
            "We are very sorry for this error. There are no flashcards for"
            + " today's Daily training although there are supposed to be. That"
            + " means, that the database is corrupted. To repair this error,"
            + " please, sychronize the database. If the sychronization fails"
            + " (the data is corrupted too much), delete this application from"
            + " your mobile phone, install it again a sychronize. Thank you"
            + " for your understanding.";
    String appTitle = "Obnedor";
    private String questionLabel = "Question";
    private String answerLabel = "Answer";
    private String lastDailyMessage =
            "- This is the last time this flashcard is shown in Daily"
            + " training. " + lineBreak
            + "- You can add this flashcard back to Daily training in"
            + " Main menu > Manage & Study.";
    private String dailySettingSavedMessage = "- Setting \"Use in daily"
            + " training\" of this flashcard was successfully changed and"
            + " saved.";
    private String showAnswerLabel = "Show answer";
    String gradeLabel = "Grade (1,2,3)";
    private String perusedPrefix = "You have just perused ";
    private String flashcardsSuffix = " flashcards.";
    private String immediatelyText = "  immediately";
    private String tomorrowText = "  tomorrow";
    private String inDaysPrefix = "  in ";
    private String daysSuffix = " days";
    String actionsLabel = "Actions";
    private String propertiesLabel = "Properties";
    private String myDatabasesLabel = "My databases";
    String range0To10 = "0%-10%";
    String range0To30 = "0%-30%";
    String frenchLabel = "French";
    private String confirmationTitle = "Confirmation";
    private String infoTitle = "Info";
    private String deleteConfirmMessage = 
            "Do you really want to delete this flashcard?";
    private String studySettingsTitle = "Studying settings";
    private String fontSizeLabel = "Font size";
    /**
     * Used as the first, heading-like item of the study settings menu. The menu is opened with the
     * selection moved one step past it.
     */
    private String delayLabel =
            "Delay..........................................................................................................................................";
    private String delayPrefix = "Delay  ";
    private String allowPredelayLabel = "Allow predelay show";
    private String autoAfterdelayLabel =
            "Auto afterdelay show";
    /**
     * Heads the visual group of the study settings menu, after an empty spacer item.
     */
    private String studyVisualLabel =
            "Study visual.......................................................................................................................";
    private String bcgColourLabel = "Bcg colour";
    private String textColourLabel = "Text colour";
    private String justifyLabel = "Justify";
    private String boldFontLabel = "Bold font";
    private String splitScreenLabel = "Split screen";
    private String showInfoScreenLabel = "Show info screen";
    private String showBottomLineLabel =
            "Show bottom line";
    String howToBeginLabel = "How to begin?";
    private String howToBeginDoneMessage = "\"How to begin\" has finished,"
            + " please continue by clicking at Manage & Study.";

    Obnedor_2 midlet;
    /** Runnable that drives the study screen of a flashcard. */
    private Scheduler studyTask;
    /**
     * Replaced by a new Thread every time a card is shown, because a Java Thread cannot be started
     * twice.
     */
    private Thread studyThread = new Thread(studyTask);
    /**
     * Leaving daily training pops one extra screen when this equals 122 or 124.
     */
    int progressState; // Current state of this display.
    /**
     * Queue of cards still to study. Index 0 is the current card, the storage worker appends to
     * it, and cards graded for another showing are inserted back further down the queue.
     */
    Vector cards = new Vector();
    /**
     * During grading it holds the graded copy of the current card as its last element. On leaving
     * it is reused to collect the due cards that get saved.
     */
    private Vector answeredCards = new Vector();
    /**
     * Element 0 is the root menu. Element 1 is the database list, and its selected index minus one
     * is the database number passed to storage.
     */
    public Vector screenStack = new Vector(); // stack of menu screens for the user's orientation in the menu
    /**
     * Target of every draw helper; drawing only appears after repaint().
     */
    Graphics graphics;

    private TextBox textBox;
    private Command okCommand = new Command(okLabel, Command.OK, 0);
    private Command backCommand = new Command(backLabel, Command.BACK, 1);

    // study settings
    byte delayIndex;
    boolean allowPredelay;
    boolean autoAfterdelay;
    /**
     * Chooses how many places further a card that must be shown again is put back into the queue
     * (see showNextCard).
     */
    private byte dailyStage;
    /**
     * Passed to Scheduler.grade as the day the grade is given.
     */
    private byte currentDay;
    byte backStyle;
    byte textColourIndex;
    byte fontSizeIndex;
    byte justifyIndex;
    byte boldFont;
    boolean splitScreen;
    boolean showInfoScreen;
    /**
     * The footer bar with button labels is drawn only when this is true. It is also the "Show
     * bottom line" checkbox in the study settings menu.
     */
    boolean hasExtraButtons;
    byte flag;
    /**
     * Set on the first daily start so that storage.init() runs only once. It also decides which
     * "nothing due" message is shown.
     */
    boolean dailyStarted;
    /**
     * Lowered by two for every card perused when daily training is left.
     */
    int score;
    /**
     * Counts how many times daily training was started.
     */
    int sessionCount;
    private Font font;
    public int screenWidth;
    public int canvasHeight;
    int screenWidth2;
    /**
     * Used together with screenWidth2 as the size of every MessageBox.
     */
    private int screenHeight;
    /**
     * A 365-slot table of daily scores. It is rebuilt on each daily start and saved on leaving.
     */
    private short[] dailyScores;
    /**
     * Day number compared with a card's due day to work out how many days until it is shown again.
     */
    static int today;
    /**
     * Checked on leaving; when set, storage.init() is called and the flag is cleared.
     */
    private boolean dirty; // some changes have been made and need to be flushed to storage
    /**
     * Holds the question or the message currently on screen.
     */
    private MessageBox currentView;
    /**
     * Holds the current card's answer. The up/down keys scroll it in showNextCard.
     */
    MessageBox secondaryView;
    Storage storage;
    /**
     * A new thread is made for each daily start, and leaving waits until it has ended.
     */
    private Thread workerThread = new Thread(storage); // fetches data from storage independently of rendering
    /**
     * Reset to 0 on each daily start. On leaving, a non-zero value shows the "perused" message.
     */
    private int cardCount = 0; // number of flashcards perused in this session

    /**
     * Handles keys on the grade screen: -1/-2 change the selected grade,
     * -5/-6 confirm it, keys 1-3 pick a grade directly.
     *
     * @param key
     */
    private void handleKey(final int key) {

        // The grade menu's selected index (1, 2 or 3) is the grade that gets applied.
        switch (key) {
            case -6:
            case -5:
                // Pops the grade menu before moving on. Passing 48, the key code of '0', makes
                // showNextCard take its advance branch.
                screenStack.removeElementAt(screenStack.size() - 1);
                showNextCard(48);
                break;

            case -2:
            case -1:
                // Clears the whole screen to black before the title, menu body and footer are
                // redrawn for the new selection.
                graphics.setColor(0, 0, 0);
                graphics.fillRect(0, 0, screenWidth, canvasHeight);
                // Drops the previous graded copy so that each selection change replaces the grade
                // rather than stacking a new one. This needs answeredCards to hold at least one
                // element on entry.
                answeredCards.removeElementAt(answeredCards.size() - 1);
                ((MenuScreen) screenStack.lastElement()).navigate(key);
                // Grade 1 is applied to the current card, and the resulting Flashcard is appended
                // as the latest graded copy.
                if (((MenuScreen) screenStack.lastElement()).getSelectedIndex() == 1) {
                    answeredCards.addElement(Scheduler.grade(1, (Flashcard) cards.elementAt(0), currentDay));
                    // A positive interval means the card comes back later in this session, so the
                    // title says "immediately".
                    if (((Flashcard) answeredCards.lastElement()).getInterval() > 0) {
                        // While storage.status is 1 the right side of the title shows the literal
                        // "hodiny" instead of the number of cards left.
                        if (storage.status == 1) {
                            drawTitleBar(graphics, 37, immediatelyText, "hodiny");
                        } else {
                            drawTitleBar(graphics, 37, immediatelyText, String.valueOf(cards.size()));
                        }
                    } else {
                        int days;
                        // The days until the card is due are its due day minus today. For example,
                        // due day 105 with today 100 gives 5, shown as "  in 5 days", while a
                        // difference of 1 shows "  tomorrow".
                        if ((days = ((Flashcard) answeredCards.lastElement()).getDueDay() - today) == 1) {
                            if (storage.status == 1) {
                                drawTitleBar(graphics, 37, tomorrowText, "hodiny");
                            } else {
                                drawTitleBar(graphics, 37, tomorrowText, String.valueOf(cards.size()));
                            }
                        } else if (storage.status == 1) {
                            drawTitleBar(graphics, 37, inDaysPrefix + days + daysSuffix, "hodiny");
                        } else {
                            drawTitleBar(graphics, 37, inDaysPrefix + days + daysSuffix,
                                    String.valueOf(cards.size()));
                        }
                    }
                } else if (((MenuScreen) screenStack.lastElement()).getSelectedIndex() == 2) {
                    // Same as grade 1, but applying grade 2 and drawing the title with code 38.
                    answeredCards.addElement(Scheduler.grade(2, (Flashcard) cards.elementAt(0), currentDay));
                    if (((Flashcard) answeredCards.lastElement()).getInterval() > 0) {
                        if (storage.status == 1) {
                            drawTitleBar(graphics, 38, immediatelyText, "hodiny");
                        } else {
                            drawTitleBar(graphics, 38, immediatelyText, String.valueOf(cards.size()));
                        }
                    } else {
                        int days;
                        if ((days = ((Flashcard) answeredCards.lastElement()).getDueDay() - today) == 1) {
                            if (storage.status == 1) {
                                drawTitleBar(graphics, 38, tomorrowText, "hodiny");
                            } else {
                                drawTitleBar(graphics, 38, tomorrowText, String.valueOf(cards.size()));
                            }
                        } else if (storage.status == 1) {
                            drawTitleBar(graphics, 38, inDaysPrefix + days + daysSuffix, "hodiny");
                        } else {
                            drawTitleBar(graphics, 38, inDaysPrefix + days + daysSuffix,
                                    String.valueOf(cards.size()));
                        }
                    }
                } else if (((MenuScreen) screenStack.lastElement()).getSelectedIndex() == 3) {
                    // Same again for grade 3, with title code 39.
                    answeredCards.addElement(Scheduler.grade(3, (Flashcard) cards.elementAt(0), currentDay));
                    if (((Flashcard) answeredCards.lastElement()).getInterval() > 0) {
                        if (storage.status == 1) {
                            drawTitleBar(graphics, 39, immediatelyText, "hodiny");
                        } else {
                            drawTitleBar(graphics, 39, immediatelyText, String.valueOf(cards.size()));
                        }
                    } else {
                        int days;
                        if ((days = ((Flashcard) answeredCards.lastElement()).getDueDay() - today) == 1) {
                            if (storage.status == 1) {
                                drawTitleBar(graphics, 39, tomorrowText, "hodiny");
                            } else {
                                drawTitleBar(graphics, 39, tomorrowText, String.valueOf(cards.size()));
                            }
                        } else if (storage.status == 1) {
                            drawTitleBar(graphics, 39, inDaysPrefix + days + daysSuffix, "hodiny");
                        } else {
                            drawTitleBar(graphics, 39, inDaysPrefix + days + daysSuffix,
                                    String.valueOf(cards.size()));
                        }
                    }
                }
                // Redraws the grade menu under the new title, then the footer only if the bottom
                // line is enabled.
                drawMenuBody(graphics, (MenuScreen) screenStack.lastElement());
                if (hasExtraButtons) {
                    drawFooterBar(graphics, selectLabel, 0, null);
                }
                // serviceRepaints() makes the redraw finish before the key handler returns.
                repaint();
                serviceRepaints();
                return;

            // Key '1' (code 49) picks grade 1 from any selection. It depends on -2 moving down and
            // -1 moving up, with wrap-around among the three items: from grade 2 one -1 reaches 1,
            // and from grade 3 one -2 wraps to 1.
            case 49:
                if (((MenuScreen) screenStack.lastElement()).getSelectedIndex() == 1) {
                    handleKey(-5);
                    return;
                }
                if (((MenuScreen) screenStack.lastElement()).getSelectedIndex() == 2) {
                    handleKey(-1);
                    handleKey(-5);
                    return;
                }
                if (((MenuScreen) screenStack.lastElement()).getSelectedIndex() == 3) {
                    handleKey(-2);
                    handleKey(-5);
                    return;
                }
                break;

            // Key '2' (code 50): from grade 1 one step down, from grade 3 one step up, then
            // confirm.
            case 50:
                if (((MenuScreen) screenStack.lastElement()).getSelectedIndex() == 1) {
                    handleKey(-2);
                    handleKey(-5);
                    return;
                }
                if (((MenuScreen) screenStack.lastElement()).getSelectedIndex() == 2) {
                    handleKey(-5);
                    return;
                }
                if (((MenuScreen) screenStack.lastElement()).getSelectedIndex() == 3) {
                    handleKey(-1);
                    handleKey(-5);
                    return;
                }
                break;

            // Key '3' (code 51): from grade 1 one step up wraps to 3, from grade 2 one step down,
            // then confirm.
            case 51:
                if (((MenuScreen) screenStack.lastElement()).getSelectedIndex() == 1) {
                    handleKey(-1);
                    handleKey(-5);
                    return;
                }
                if (((MenuScreen) screenStack.lastElement()).getSelectedIndex() == 2) {
                    handleKey(-2);
                    handleKey(-5);
                    return;
                }
                if (((MenuScreen) screenStack.lastElement()).getSelectedIndex() == 3) {
                    handleKey(-5);
                    return;
                }
                break;

            default:
                break;
        }
    }

    /**
     * Moves on to the next flashcard of the session. A card that has to be
     * shown again is put back a few places further in the queue.
     *
     * @param key
     */
    private void showNextCard(final int key) {

        // -1/-2 scroll the answer. The digit keys '0' to '9', '*' (42) and '#' (35) all move on to
        // the next card.
        switch (key) {
            case -2:
            case -1:
                // Scrolls only secondaryView, the answer, and redraws it without touching the
                // title.
                secondaryView.scroll(key);
                drawMessage(graphics, secondaryView);
                repaint();
                return;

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
                // Removes the card just studied. Its graded copy is the last element of
                // answeredCards, which must not be empty here.
                cards.removeElementAt(0);

                // Only cards whose graded interval is positive go back into the queue for this
                // session.
                if (((Flashcard) answeredCards.lastElement()).getInterval() > 0) {

                    // how many cards later the card is shown again
                    int spread = 0;
                    // Stages 0 to 3 use a fixed distance of 2, 4, 6 or 10 places. Stages 4 to 6
                    // add Scheduler.randomUpTo to a base of 2, 4 or 10. Any other stage leaves 0,
                    // which puts the card back at the front.
                    switch (dailyStage) {
                        case 0:
                            spread = 2;
                            break;
                        case 1:
                            spread = 4;
                            break;
                        case 2:
                            spread = 6;
                            break;
                        case 3:
                            spread = 10;
                            break;
                        case 4:
                            spread = 2 + Scheduler.randomUpTo(5);
                            break;
                        case 5:
                            spread = 4 + Scheduler.randomUpTo(7);
                            break;
                        case 6:
                            spread = 10 + Scheduler.randomUpTo(11);
                            break;
                        default:
                            break;
                    }

                    // Limits the distance to the queue length, so that insertElementAt at most
                    // appends. For example, with 3 cards left and stage 3, the distance 10 becomes
                    // 3 and the card goes to the end.
                    if (spread > cards.size()) {
                        spread = cards.size();
                    }

                    final Flashcard tempCard = (Flashcard) answeredCards.lastElement();
                    // Puts a new Flashcard, built from the graded copy's values with one flag
                    // argument passed as false, back into the queue instead of reusing the graded
                    // object.
                    cards.insertElementAt(new Flashcard(tempCard.getId(),
                            tempCard.getQuestion(), tempCard.getAnswer(),
                            tempCard.getStep(), tempCard.getEase(), tempCard.getDueDay(),
                            tempCard.getLastShown(), tempCard.getTag(),
                            tempCard.isDue(), false, tempCard.getInterval(),
                            tempCard.getNote(), tempCard.getReview(), tempCard.getBox(),
                            tempCard.getWeight()), spread);
                    // The due flag is cleared on the graded object only after the copy above has
                    // taken its value.
                    if (((Flashcard) answeredCards.lastElement()).isDue()) {
                        ((Flashcard) answeredCards.lastElement()).setDue(false);
                    }
                }

                if (cards.size() > 0) {

                    // Prepares the next card's question for display and its answer for later, then
                    // draws them under the "How to begin?" title with the count of cards left.
                    currentView = createHeaderItem(((Flashcard) cards.elementAt(0)).getQuestion());
                    secondaryView = createFooterItem(((Flashcard) cards.elementAt(0)).getAnswer());
                    drawStudyBackground(graphics);
                    drawTitleBar(graphics, 0, howToBeginLabel, String.valueOf(cards.size()));
                    drawMessage(graphics, currentView);
                    if (hasExtraButtons) {
                        drawFooterBar(graphics, showAnswerLabel, 0, null);
                    }

                    moveCursorTo(20, 1);
                    // Resets the study task to step 0 and runs it on a fresh thread, since the
                    // previous thread cannot be restarted.
                    studyTask.step = 0;
                    studyThread = new Thread(studyTask);
                    studyThread.start();

                    // Clears the graded copies once the next card is up, so the next grading
                    // starts from an empty list.
                    answeredCards.removeAllElements();
                    return;
                }

                // The queue is empty, so the finished message is shown with only an Ok button.
                drawTitleBar(graphics, 0, howToBeginLabel, null);
                currentView = new MessageBox(howToBeginDoneMessage, font, screenWidth2, screenHeight);
                drawMessage(graphics, currentView);
                drawFooterBar(graphics, okLabel, 0, null);
                moveCursorTo(65, 1);
                break;

            default:
                break;
        }
    }

    /**
     * Handles keys on the list of databases for daily training and starts
     * the daily training of the selected database.
     *
     * @param key
     */
    private void handleSelect(final int key) {

        // -7/-11 go back one menu; -5/-6 open the selected database; -1/-2 move the selection.
        switch (key) {
            case -11:
            case -7:
                // Pops the database list and redraws the menu below it.
                screenStack.removeElementAt(screenStack.size() - 1);
                drawMenu(graphics, (MenuScreen) screenStack.lastElement());
                moveCursorTo(0, -1);
                break;

            case -6:
            case -5:
            {
                // the last item is the help item
                if (((MenuScreen) screenStack.lastElement()).getSelectedIndex()
                        == ((MenuScreen) screenStack.lastElement()).getItemCount()) {
                    drawTitleBar(graphics, 0, infoTitle, null);
                    currentView = new MessageBox(dailyTrainingHelpText, font, screenWidth2, screenHeight);
                    drawMessage(graphics, currentView);
                    drawFooterBar(graphics, okLabel, 0, null);
                    moveCursorTo(111, 1);
                    return;
                }

                String daily;
                // the number of cards due today follows the '[' in the item name
                if ((daily = ((Sprite) ((MenuScreen) screenStack.lastElement()).getItems()
                        .elementAt(((MenuScreen) screenStack.lastElement()).getSelectedIndex() - 1)).getName())
                        .charAt(daily.lastIndexOf('[') + 1) == '0') {

                    // check whether another database has cards scheduled for today
                    boolean otherDailyScheduled = false;
                    // Stops before the last item, so the info entry is never checked for a count.
                    for (int i = 0; i < ((MenuScreen) screenStack.lastElement()).getItems().size() - 1; i++) {
                        String otherDaily;
                        if ((otherDaily = ((Sprite) ((MenuScreen) screenStack.lastElement()).getItems()
                                .elementAt(i)).getName()).charAt(otherDaily.lastIndexOf('[') + 1) != '0') {
                            otherDailyScheduled = true;
                        }
                    }

                    if (otherDailyScheduled) {
                        drawTitleBar(graphics, 0, infoTitle, null);
                        currentView = new MessageBox(emptyDailyMessage, font, screenWidth2, screenHeight);
                        drawMessage(graphics, currentView);
                        drawFooterBar(graphics, okLabel, 0, null);
                        moveCursorTo(111, 1);
                    } else {
                        if (dailyStarted) {
                            drawTitleBar(graphics, 0, congratulationsTitle, null);
                            currentView = new MessageBox(dailyDoneMessage, font, screenWidth2, screenHeight);
                            drawMessage(graphics, currentView);
                            drawFooterBar(graphics, okLabel, 0, null);
                            moveCursorTo(111, 1);
                            break;
                        }
                        drawTitleBar(graphics, 0, infoTitle, null);
                        currentView = new MessageBox(dailyNeedStudyMessage, font, screenWidth2, screenHeight);
                        drawMessage(graphics, currentView);
                        drawFooterBar(graphics, okLabel, 0, null);
                        moveCursorTo(111, 1);
                    }

                } else {

                    // A new daily session begins. The placeholder is painted and flushed before
                    // the blocking load below.
                    sessionCount++;
                    cardCount = 0;
                    paintPlaceholder(graphics);
                    repaint();
                    serviceRepaints();

                    // storage.init() runs only on the first daily start of this run.
                    if (!dailyStarted) {
                        dailyStarted = true;
                        storage.init();
                    }

                    byte[] readTmp;
                    // The day data record stores the first study day as an int in bytes 160 to
                    // 163.
                    final int firstStudy = Scheduler.bytesToInt((readTmp = storage.readDayData(
                            ((MenuScreen) screenStack.lastElement()).getSelectedIndex() - 1))[160],
                            readTmp[161], readTmp[162], readTmp[163]);
                    // The 365 stored day scores follow from byte 164, two bytes each, so entry i
                    // is read from bytes 164+2i and 165+2i.
                    final short[] dailyScores365 = new short[365];
                    for (int i = 0; i < 365; i++) {
                        dailyScores365[i] = Scheduler.bytesToShort(readTmp[(i << 1) + 164],
                                readTmp[(i << 1) + 165]);
                    }

                    // The working table is cleared slot by slot before it is filled.
                    dailyScores = new short[365];
                    for (int i = 0; i < 365; i++) {
                        dailyScores[i] = 0;
                    }

                    // Slot 0 sums every stored entry up to the days elapsed since the first study,
                    // capped at 364. For example, 10 days elapsed sums entries 0 to 10. If today
                    // is before the first study day, the loop does not run and slot 0 stays 0.
                    for (int i = 0; i <= Scheduler.min(today - firstStudy, 364); i++) {
                        dailyScores[0] += dailyScores365[i];
                    }

                    // The remaining slots are the stored table shifted by the days elapsed. With
                    // 10 elapsed days, slot 1 takes entry 11 and slot 353 takes entry 363. Slots
                    // where i plus the shift exceeds 364 stay 0.
                    final int tableShift = Scheduler.max(today - firstStudy, 0);
                    for (int i = 1; i <= 364; i++) {
                        if (i + tableShift <= 364) {
                            dailyScores[i] += dailyScores365[i + tableShift];
                        }
                    }

                    cards.removeAllElements();
                    answeredCards.removeAllElements();

                    // Sets up the load of the chosen database into cards. The storage Runnable
                    // then does the loading on a new worker thread.
                    storage.loadCards(((MenuScreen) screenStack.lastElement()).getSelectedIndex() - 1,
                            null, cards, false, true, null, null, false, false, 0, true);
                    workerThread = new Thread(storage);
                    workerThread.start();
                    // Low priority is set after start(), so the worker may briefly run at normal
                    // priority first.
                    workerThread.setPriority(Thread.MIN_PRIORITY);

                    // wait until enough cards are loaded or loading has finished
                    boolean timeout = false;
                    // Polls every 100 ms until 5 cards are queued or storage.status becomes 0. It
                    // is treated as a failure only when status is 0 and nothing was loaded. While
                    // status is not 0 and fewer than 5 cards are in, it keeps waiting.
                    try {
                        while (cards.size() < 5) {
                            Thread.sleep(100L);
                            if (storage.status == 0) {
                                if (cards.size() == 0) {
                                    timeout = true;
                                }
                                break;
                            }
                        }
                    } catch (InterruptedException e) {
                    }

                    if (timeout) {
                        showErrorScreen(dailyCorruptMessage);
                        break;
                    }

                    // Shows the first card's question under the app title, with the remaining
                    // count, or "hodiny" while status is 1.
                    currentView = createHeaderItem(((Flashcard) cards.elementAt(0)).getQuestion());
                    secondaryView = createFooterItem(((Flashcard) cards.elementAt(0)).getAnswer());
                    drawStudyBackground(graphics);

                    if (storage.status == 1) {
                        drawTitleBar(graphics, 0, appTitle, "hodiny");
                    } else {
                        drawTitleBar(graphics, 0, appTitle, String.valueOf(cards.size()));
                    }

                    drawMessage(graphics, currentView);
                    if (hasExtraButtons) {
                        drawFooterBar(graphics, showAnswerLabel, 0, propertiesLabel);
                    }

                    // Starts the study task for this card from step 0 on a new thread.
                    moveCursorTo(120, 1);
                    studyTask.step = 0;
                    studyThread = new Thread(studyTask);
                    studyThread.start();
                }
                return;
            }

            case -2:
            case -1:
                ((MenuScreen) screenStack.lastElement()).navigate(key);
                drawMenu(graphics, (MenuScreen) screenStack.lastElement());
                repaint();
                return;

            default:
                break;
        }
    }

    /**
     * Handles keys on the actions menu of a flashcard during daily training
     * and the leaving of the daily training.
     *
     * @param key
     */
    private void handleMenuAction(final int key) {

        // -7/-11 leave daily training and save; -5/-6 run the selected card action; -1/-2 move
        // within the actions menu.
        switch (key) {
            case -11:
            case -7:
                // Keeps setting storage.status to 2 and sleeping 70 ms until the worker thread has
                // ended, so that it no longer adds to cards while they are saved.
                try {
                    while (workerThread.isAlive()) {
                        storage.status = 2;
                        Thread.sleep(70L);
                    }
                } catch (InterruptedException e) {
                }

                if (cards.size() > 0) {
                    // A daily-training toggle that was not confirmed is undone on the current
                    // card: the flag is cleared and the tag is flipped back, 0↔1 and 2↔3.
                    if (((Flashcard) cards.elementAt(0)).isDailyToggled()) {
                        ((Flashcard) cards.elementAt(0)).setDailyToggled(false);
                        // flip the state back: 0 <-> 1, 2 <-> 3
                        byte tag = ((Flashcard) cards.elementAt(0)).getTag();
                        int newTag = -1;
                        if (tag == 0) {
                            newTag = 1;
                        }
                        if (tag == 1) {
                            newTag = 0;
                        }
                        if (tag == 2) {
                            newTag = 3;
                        }
                        if (tag == 3) {
                            newTag = 2;
                        }
                        ((Flashcard) cards.elementAt(0)).setTag((byte) newTag);
                    }
                    // Gathers every still-due card in the queue, including the current one, into
                    // answeredCards for saving.
                    for (int i = 0; i < cards.size(); i++) {
                        if (((Flashcard) cards.elementAt(i)).isDue()) {
                            answeredCards.addElement((Flashcard) cards.elementAt(i));
                        }
                    }
                }

                if (answeredCards.size() > 0) {
                    for (int i = 0; i < answeredCards.size(); i++) {
                        // Each card is saved to the database selected in the list kept at
                        // screenStack element 1.
                        storage.saveCard(((MenuScreen) screenStack.elementAt(1)).getSelectedIndex() - 1,
                                (Flashcard) answeredCards.elementAt(i), null);
                    }
                    answeredCards.removeAllElements();
                    // The daily score table is saved only when at least one card was saved.
                    storage.saveDailyScores(((MenuScreen) screenStack.elementAt(1)).getSelectedIndex() - 1,
                            today, dailyScores);
                }

                cards.removeAllElements();
                // Re-initialises storage once if changes were marked, then clears the mark.
                if (dirty) {
                    storage.init();
                    dirty = false;
                }

                if (progressState == 122 || progressState == 124) {
                    screenStack.removeElementAt(screenStack.size() - 1);
                }

                // With cardCount at 7, for example, score drops by 14 and "You have just perused 7
                // flashcards." is shown.
                if (cardCount > 0) {
                    score -= 2 * cardCount;
                    drawTitleBar(graphics, 0, congratulationsTitle, null);
                    currentView = new MessageBox(perusedPrefix + cardCount + flashcardsSuffix, font,
                            screenWidth2, screenHeight);
                    drawMessage(graphics, currentView);
                    drawFooterBar(graphics, okLabel, 0, null);
                    moveCursorTo(125, 1);
                    return;
                }

                // When the root menu's second item is selected, the database list is rebuilt
                // instead of being popped, so counts shown in the names are reloaded.
                if (((MenuScreen) screenStack.elementAt(0)).getSelectedIndex() == 2) {
                    int databaseIndex = ((MenuScreen) screenStack.elementAt(1)).getSelectedIndex() - 1;
                    screenStack.removeElementAt(screenStack.size() - 1);
                    Sprite[] databaseItems = storage.getDatabaseItems(true);
                    screenStack.addElement(new MenuScreen(0, myDatabasesLabel, null, studyLabel, 0, backLabel,
                            databaseItems));
                    ((MenuScreen) screenStack.lastElement()).addItem(new Sprite(11, infoTitle));
                    // Restores the previous selection by stepping with -2 once per database index.
                    // For example, database index 2 takes two steps.
                    for (int i = 0; i < databaseIndex; i++) {
                        ((MenuScreen) screenStack.lastElement()).navigate(-2);
                    }
                    drawMenu(graphics, (MenuScreen) screenStack.lastElement());
                    moveCursorTo(110, -1);
                    return;
                }

                // Otherwise pops the actions screen and the database list and returns to the menu
                // below.
                screenStack.removeElementAt(screenStack.size() - 1);
                screenStack.removeElementAt(screenStack.size() - 1);
                drawMenu(graphics, (MenuScreen) screenStack.lastElement());
                moveCursorTo(240, -1);
                break;

            case -6:
            case -5:
                switch (((MenuScreen) screenStack.lastElement()).getSelectedIndex()) {
                    case 1:
                        // Action 1 resumes studying the current card when its daily setting is
                        // unchanged, redrawing the question and restarting the study task.
                        if (!((Flashcard) cards.elementAt(0)).isDailyToggled()) {
                            screenStack.removeElementAt(screenStack.size() - 1);
                            currentView = createHeaderItem(((Flashcard) cards.elementAt(0)).getQuestion());
                            secondaryView = createFooterItem(((Flashcard) cards.elementAt(0)).getAnswer());
                            drawStudyBackground(graphics);
                            if (storage.status == 1) {
                                drawTitleBar(graphics, 0, appTitle, "hodiny");
                            } else {
                                drawTitleBar(graphics, 0, appTitle, String.valueOf(cards.size()));
                            }
                            drawMessage(graphics, currentView);
                            if (hasExtraButtons) {
                                drawFooterBar(graphics, showAnswerLabel, 0, propertiesLabel);
                            }
                            moveCursorTo(120, 1);
                            studyTask.step = 0;
                            studyThread = new Thread(studyTask);
                            studyThread.start();
                            break;
                        }
                        // After a toggle, an info message is shown instead: the last-daily notice
                        // when the root menu's second item is selected, otherwise the notice that
                        // the setting was saved.
                        drawTitleBar(graphics, 0, infoTitle, null);
                        if (((MenuScreen) screenStack.elementAt(0)).getSelectedIndex() == 2) {
                            currentView = new MessageBox(lastDailyMessage, font, screenWidth2, screenHeight);
                        } else {
                            currentView = new MessageBox(dailySettingSavedMessage, font, screenWidth2,
                                    screenHeight);
                        }
                        drawMessage(graphics, currentView);
                        drawFooterBar(graphics, okLabel, 0, null);
                        moveCursorTo(129, 1);
                        break;

                    case 2:
                        // Opens a system TextBox holding the question, with up to 984 characters
                        // and constraint 0 (TextField.ANY). Its Ok and Back commands are delivered
                        // to this canvas.
                        textBox = new TextBox(questionLabel, ((Flashcard) cards.elementAt(0)).getQuestion(), 984, 0);
                        textBox.addCommand(okCommand);
                        textBox.addCommand(backCommand);
                        textBox.setCommandListener(this);
                        midlet.display.setCurrent(textBox);
                        break;

                    case 3:
                        textBox = new TextBox(answerLabel, ((Flashcard) cards.elementAt(0)).getAnswer(), 984, 0);
                        textBox.addCommand(okCommand);
                        textBox.addCommand(backCommand);
                        textBox.setCommandListener(this);
                        midlet.display.setCurrent(textBox);
                        break;

                    case 4:
                    {
                        // Action 4 flips both the toggle flag and the tag, so pressing it twice
                        // restores the card. Leaving without confirming undoes a pending toggle.
                        if (!((Flashcard) cards.elementAt(0)).isDailyToggled()) {
                            ((Flashcard) cards.elementAt(0)).setDailyToggled(true);
                        } else {
                            ((Flashcard) cards.elementAt(0)).setDailyToggled(false);
                        }
                        // flip the state: 0 <-> 1, 2 <-> 3
                        byte tag = ((Flashcard) cards.elementAt(0)).getTag();
                        int newTag = -1;
                        if (tag == 0) {
                            newTag = 1;
                        }
                        if (tag == 1) {
                            newTag = 0;
                        }
                        if (tag == 2) {
                            newTag = 3;
                        }
                        if (tag == 3) {
                            newTag = 2;
                        }
                        if (newTag == -1) {
                            // Any tag outside 0 to 3 leaves newTag at -1 and shows this error
                            // screen.
                            showErrorScreen(" Error in key122  case 4. Flashcard state was not changed successfully, because the original value was not 0, 1, 2, or 3. Please, report this error to Obnedor team. Thank you for your help, we are grateful. ");
                        }
                        ((Flashcard) cards.elementAt(0)).setTag((byte) newTag);
                        ((Sprite) ((MenuScreen) screenStack.lastElement()).getItems().elementAt(3))
                                .setName(Scheduler.tagName(((Flashcard) cards.elementAt(0)).getTag()));
                        drawMenu(graphics, (MenuScreen) screenStack.lastElement());
                        repaint();
                        break;
                    }

                    case 5:
                        // Action 5 asks for confirmation, with Yes on one footer side and No on
                        // the other.
                        drawTitleBar(graphics, 0, confirmationTitle, null);
                        currentView = new MessageBox(deleteConfirmMessage, font, screenWidth2, screenHeight);
                        drawMessage(graphics, currentView);
                        drawFooterBar(graphics, yesLabel, 0, noLabel);
                        moveCursorTo(123, 1);
                        break;

                    case 6:
                        // Action 6 opens the study settings menu from the current setting fields.
                        // Several item types are the setting value plus a fixed offset, and
                        // checkbox items get their type from Scheduler.checkboxType.
                        screenStack.addElement(new MenuScreen(0, studySettingsTitle, null, selectLabel, 0, saveLabel,
                                new Sprite[]{new Sprite(0, delayLabel),
                                new Sprite(14, delayPrefix + Scheduler.delayName(delayIndex, this)),
                                new Sprite(Scheduler.checkboxType(allowPredelay), allowPredelayLabel),
                                new Sprite(Scheduler.checkboxType(autoAfterdelay), autoAfterdelayLabel),
                                new Sprite(5, infoTitle), new Sprite(0, ""), new Sprite(0, studyVisualLabel),
                                new Sprite(backStyle + 40,
                                        bcgColourLabel + "  " + Scheduler.colourName(backStyle, this)),
                                new Sprite(textColourIndex + 40,
                                        textColourLabel + "  " + Scheduler.colourName(textColourIndex, this)),
                                new Sprite(13, fontSizeLabel + "  " + Scheduler.fontSizeName(fontSizeIndex, this)),
                                new Sprite(justifyIndex + 66,
                                        justifyLabel + "  " + Scheduler.justifyName(justifyIndex, this)),
                                new Sprite(boldFont + 7, boldFontLabel),
                                new Sprite(Scheduler.checkboxType(splitScreen), splitScreenLabel),
                                new Sprite(Scheduler.checkboxType(showInfoScreen), showInfoScreenLabel),
                                new Sprite(Scheduler.checkboxType(hasExtraButtons), showBottomLineLabel)}));
                        ((MenuScreen) screenStack.lastElement()).navigate(-2);
                        drawMenu(graphics, (MenuScreen) screenStack.lastElement());
                        moveCursorTo(440, 1);
                        break;

                    default:
                        break;
                }
                return;

            case -2:
            case -1:
                ((MenuScreen) screenStack.lastElement()).navigate(key);
                drawMenu(graphics, (MenuScreen) screenStack.lastElement());
                repaint();
                return;

            default:
                break;
        }
    }
}
