/*
 * Runs the study flow of a flashcard canvas: first-run setup of sample databases, choosing a
 * database, loading its cards on a background thread, showing question and answer dialogs, and
 * grading each card with marks 1 to 3. Each screen has its own key handler, which pushes or pops
 * Paginator entries on screenStack, builds a Dialog into currentDialog or secondaryDialog, draws
 * it into the shared graphics buffer and then calls switchScreen. The cards Vector is a queue
 * whose element 0 is the card on show, and the Database runnable fills it. answeredCards holds the
 * graded copy of that card until the next card is shown. A new ticker thread is started each time
 * a question appears.
 */
package Obnedor;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

public final class MainCanvas extends Canvas implements Navigable,
        Runnable, CommandListener {

    /**
     * Ended through notifyDestroyed when an exit key is pressed on the start screen.
     */
    Midlet midlet;

    // Threads
    private ByteUtil ticker;
    /**
     * A new thread is made for every question shown, and ticker.mode is set to 0 before each
     * start.
     */
    private Thread tickerThread;
    /**
     * Runs store as a Runnable that fills cards, and is lowered to the minimum priority after
     * starting so the UI thread can keep polling.
     */
    private Thread loaderThread;
    /**
     * Loads settings and databases. Its busy field stays non-zero while the loader runs, and the
     * value 1 makes headers show "hodiny" instead of a card count.
     */
    Database store;
    /**
     * Used as a stack: lastElement() is the active Paginator, and back or confirm removes the top
     * entry before the one below is used again.
     */
    public Vector screenStack;

    /**
     * Queue of Word objects with the card on show at index 0. The loader thread appends to it
     * while the user studies, so its size is read again for every header.
     */
    Vector cards;
    /**
     * Keeps the graded copy of the current card as its last element. Each scroll on the grading
     * screen replaces that element, and the Vector is emptied once the next question is drawn.
     */
    private Vector answeredCards;
    // navigation strings
    public String separator = new StringBuffer().append('\u00B6').toString();
    private String introPrompt = "Spustit nyní krátký úvodní kurz?";
    private String recommendedHint = "(doporučuje se)";
    private String selectLabel = "Vybrat";
    private String okLabel = "Ok";
    private String backLabel = "Zpět";
    private String yesLabel = "Ano";
    private String noLabel = "Ne";
    /**
     * The separator sits between the two sentences, so the dialog receives them as two parts.
     */
    private String databaseAlreadyReviewedMessage = new StringBuffer()
            .append("Tato databáze je již pro dnešek procvičena.").append(
                    separator).append(" Vyberte prosím jinou.").toString();
    private String congratulationsTitle = "Gratulujeme!";
    String appName = "Obnedor";
    // card study labels
    private String showAnswerLabel = "Zobrazit odpověď";
    private String markLabel = "Oznámkovat (1,2,3)";
    private String nowLabel = "  nyní";
    private String tomorrowLabel = "  zítra";
    private String inDaysPrefix = "  za ";
    private String daysSuffix = " dní";
    private String optionsLabel = "Možnosti";
    String progress10 = "0%-10%";
    String progress30 = "0%-30%";
    String range40 = "0%-40%";

    private String infoTitle = "Info";
    String silverLabel = "Stříbrný";

    // menu labels
    String howToStartLabel = "Jak začít?";
    private String introFinishedText = "Krátké představení skončilo, pokračujte prosím klepnutím na Správa & učení.";

    // settings
    boolean introDone;
    /**
     * When this differs from today, the OK key on the start screen resets dailyCount and stores
     * today.
     */
    int lastDay;

    /**
     * Set from currentState just before settings are saved.
     */
    int checksum;
    int currentState;
    /**
     * Zero means not set yet, and the first OK press on the start screen stores today here.
     */
    int startDay;
    /**
     * Reset to 0 whenever a database with due cards is opened.
     */
    private int cardIndex;

    // ui drawing
    public int canvasHeight;
    public int canvasWidth;
    int dailyCount;
    Graphics graphics;
    int lineHeight;
    /**
     * Chooses how far back in the queue a card that must be repeated is put in onStudyAction.
     * Values 0 to 6 are handled there.
     */
    private byte displayLevel;
    private int textHeight;
    private Font font;
    /**
     * Question dialog during study, or the single dialog of info and prompt screens.
     */
    Dialog currentDialog;
    /**
     * Answer dialog paired with currentDialog for the card at the head of the queue. Up and down
     * keys in onStudyAction scroll it.
     */
    Dialog secondaryDialog;

    // statistics
    int studyCount;
    int busyCount;
    /**
     * Shared day index that lastDay, startDay, due days and the database statistics are compared
     * with.
     */
    static int today;
    /**
     * Due counts for the next 365 days, where index 0 is today with overdue cards included.
     * Rebuilt from the database header each time a database is opened.
     */
    private short[] dayCounts;

    // whether the select label is drawn in the footer
    boolean selectLabelShown;

    /**
     * Start screen keys: OK prepares the day counters, the settings and the default databases,
     * then asks whether to run the intro course; exit ends the MIDlet; up and down scroll the
     * current dialog.
     */
    private void onCommand(int cmd) {
        switch (cmd) {
            // exit
            case -7:
            case -11:
                midlet.notifyDestroyed();
                break;
            // ok
            case -5:
            case -6:
                // The loading screen is drawn and flushed with serviceRepaints first, so it is
                // visible while the slow record store work below runs.
                drawLoading(graphics);
                repaint();
                serviceRepaints();

                // init current day to first day
                if (startDay == 0) {
                    startDay = today;
                }
                // update day
                if (lastDay != today) {
                    lastDay = today;
                    dailyCount = 0;
                }
                // Copied just before saving, so the stored settings carry the current state.
                checksum = currentState;
                store.saveSettings();

                // A null list means no database exists yet, so sample databases are created. On
                // later runs this block is skipped.
                if (store.loadDatabaseList(false) == null) {

                    boolean unloadable = false;

                    // The three calls are nested, so the first one that returns false stops the
                    // chain and sets unloadable. The databases after it are not attempted.
                    if (store.createDatabase("Angli\u010dtina pro \u010cechy",
                            1, "UKAZKA.VCX", 61452, "UKAZKA.TRE", 2967)) {
                        if (store.createDatabase("N\u011Bm\u010Dina pro \u010Cechy", 2, "UKAZKA2.VCX", 30812, "UKAZKA2.TRE", 1147)) {
                            if (store.createDatabase("Ru\u0161tina pro \u010cechy", 3, "UKAZKA3.VCX", 29594, "UKAZKA3.TRE", 1147)) {
                            } else {
                                unloadable = true;
                            }



                        } else {
                            unloadable = true;
                        }
                    } else {
                        unloadable = true;
                    }



                    // Recovery: every record store is deleted, including the one holding settings.
                    // Settings are therefore reloaded with true and written again before one
                    // smaller sample is created. Exceptions while listing or deleting are
                    // swallowed, and recovery goes on.
                    if (unloadable) {
                        try {
                            String[] actualStores = RecordStore.listRecordStores();
                            for (int i = 0; i < actualStores.length; i++) {
                                RecordStore.deleteRecordStore(actualStores[i]);
                            }
                        } catch (Exception e) {
                        }
                        store.loadSettings(true);
                        store.saveSettings();
                        store.createDatabase("Angli\u010dtina pro \u010cechy", 1,
                                "UKAZKA.VCX", 17046, "UKAZKA.TRE", 1001);
                    }
                }
                // Both the normal path and the recovery path end on this Yes/No question, with the
                // prompt and the hint joined by separator.
                currentDialog = new Dialog(0, infoTitle, null, yesLabel, 0,
                        noLabel, introPrompt + separator + recommendedHint,
                        font, lineHeight, textHeight);
                drawRow(graphics, currentDialog);
                switchScreen(7, 0);
                return;
            // moveup/movedown
            case -1:
            case -2:
                // The key code is passed on unchanged, so Dialog.scroll gets -1 or -2 as the
                // direction.
                currentDialog.scroll(cmd);
                drawRow(graphics, currentDialog);
                repaint();
                return;
        }
    }

    /**
     * Keys on the grading screen, whose Paginator on top of screenStack has entries 1 to 3 for the
     * marks. Scrolling grades the card at the head of the queue again and previews when it will
     * return. Confirming pops the grading screen and moves the queue on through onStudyAction.
     */
    private void onLessonAction(int key) {
        switch (key) {

            // confirm the selected mark
            case -6:
            case -5:
                // KEY_NUM0 is passed because onStudyAction handles every digit the same way; the
                // chosen grade is already in answeredCards.
                screenStack.removeElementAt(screenStack.size() - 1);
                onStudyAction(Canvas.KEY_NUM0);
                break;
            // moveup/movedown
            case -1:
            case -2:
                // clear the screen
                graphics.setColor(0, 0, 0);
                graphics.fillRect(0, 0, canvasWidth, canvasHeight);
                // Drops the preview made for the previously selected mark, so answeredCards keeps
                // a single graded copy. It must not be empty here, or removeElementAt(-1) throws.
                answeredCards.removeElementAt(answeredCards.size() - 1);
                ((Paginator) screenStack.lastElement()).scroll(key);
                // mark 1
                if (((Paginator) screenStack.lastElement()).getSelected() == 1) {
                    // Each preview is built from cards.elementAt(0) again rather than from the
                    // previous preview.
                    answeredCards.addElement(ByteUtil.advanceState(1,
                            (Word) cards.elementAt(0)));

                    // A positive repeat count means the card returns in this session, so the
                    // header says now. Otherwise the days until getDueDay choose between tomorrow
                    // and "in N days"; for example, dueDay = today + 4 gives "  za 4 dní". The
                    // right-hand text is "hodiny" while the loader runs, and the queue size
                    // otherwise.
                    if (((Word) answeredCards.lastElement()).getRepeatCount() > 0) {
                        if (store.busy == 1) {
                                drawHeader(graphics, 37, nowLabel,
                                        "hodiny");
                        } else {
                                drawHeader(graphics, 37, nowLabel,
                                        String.valueOf(cards.size()));
                        }
                    } else {
                        int states = ((Word) answeredCards.lastElement()).getDueDay()
                                - today;

                        if (states == 1) {
                            if (store.busy == 1) {
                                    drawHeader(graphics, 37,
                                            tomorrowLabel, "hodiny");
                            } else {
                                    drawHeader(graphics, 37,
                                            tomorrowLabel,
                                            String.valueOf(cards.size()));
                            }
                        } else {
                            if (store.busy == 1) {
                                    drawHeader(graphics, 37,
                                            inDaysPrefix + states + daysSuffix,
                                            "hodiny");
                            } else {
                                    drawHeader(graphics, 37,
                                            inDaysPrefix + states + daysSuffix,
                                            String.valueOf(cards.size()));
                            }
                        }
                    }
                    // mark 2
                } else if (((Paginator) screenStack.lastElement()).getSelected() == 2) {
                    // The preview for mark 2 works the same way as for mark 1, but uses header
                    // style 38 instead of 37.
                    answeredCards.addElement(ByteUtil.advanceState(2,
                            (Word) cards.elementAt(0)));

                    if (((Word) answeredCards.lastElement()).getRepeatCount() > 0) {
                        if (store.busy == 1) {
                                drawHeader(graphics, 38, nowLabel,
                                        "hodiny");
                        } else {
                                drawHeader(graphics, 38, nowLabel,
                                        String.valueOf(cards.size()));
                        }
                    } else {
                        int states = ((Word) answeredCards.lastElement()).getDueDay()
                                - today;

                        if (states == 1) {
                            if (store.busy == 1) {
                                    drawHeader(graphics, 38,
                                            tomorrowLabel, "hodiny");
                            } else {
                                    drawHeader(graphics, 38,
                                            tomorrowLabel,
                                            String.valueOf(cards.size()));
                            }
                        } else {
                            if (store.busy == 1) {
                                    drawHeader(graphics, 38,
                                            inDaysPrefix + states + daysSuffix,
                                            "hodiny");
                            } else {
                                    drawHeader(graphics, 38,
                                            inDaysPrefix + states + daysSuffix,
                                            String.valueOf(cards.size()));
                            }
                        }
                    }
                    // mark 3
                } else if (((Paginator) screenStack.lastElement()).getSelected() == 3) {
                    // The mark 3 preview uses header style 39.
                    answeredCards.addElement(ByteUtil.advanceState(
                        3,
                                (Word) cards.elementAt(0)));

                    if (((Word) answeredCards.lastElement()).getRepeatCount() > 0) {
                        if (store.busy == 1) {
                                drawHeader(graphics, 39, nowLabel,
                                        "hodiny");
                        } else {
                                drawHeader(graphics, 39, nowLabel,
                                        String.valueOf(cards.size()));
                        }
                    } else {
                        int states = ((Word) answeredCards.lastElement()).getDueDay()
                                - today;

                        if (states == 1) {
                            if (store.busy == 1) {
                                    drawHeader(graphics, 39,
                                            tomorrowLabel, "hodiny");
                            } else {
                                    drawHeader(graphics, 39,
                                            tomorrowLabel,
                                            String.valueOf(cards.size()));
                            }
                        } else {
                            if (store.busy == 1) {
                                    drawHeader(graphics, 39,
                                            inDaysPrefix + states + daysSuffix,
                                            "hodiny");
                            } else {
                                    drawHeader(graphics, 39,
                                            inDaysPrefix + states + daysSuffix,
                                            String.valueOf(cards.size()));
                            }
                        }
                    }
                }

                // The list is drawn after the header so the new selection shows. The select label
                // is drawn only when selectLabelShown is set.
                drawListContent(graphics, ((Paginator) screenStack.lastElement()));

                if (selectLabelShown) {
                    drawFooter(graphics, selectLabel, 0, null);
                }
                repaint();
                serviceRepaints();
                return;
            // mark 1
            case Canvas.KEY_NUM1:
                // Digit keys pick a mark directly. The code turns the jump into at most one
                // scroll, which also builds the preview, and then confirms with -5. From mark 3,
                // key 1 sends -2, and from mark 1, key 3 sends -1, so the code relies on the
                // selection wrapping around the three entries.
                if (((Paginator) screenStack.lastElement()).getSelected() == 1) {
                    onLessonAction(-5);
                } else if (((Paginator) screenStack.lastElement()).getSelected() == 2) {
                    onLessonAction(-1);
                    onLessonAction(-5);
                } else if (((Paginator) screenStack.lastElement()).getSelected() == 3) {
                    onLessonAction(-2);
                    onLessonAction(-5);
                }
                break;

            // mark 2
            case Canvas.KEY_NUM2:
                if (((Paginator) screenStack.lastElement()).getSelected() == 1) {
                    onLessonAction(-2);
                    onLessonAction(-5);
                } else if (((Paginator) screenStack.lastElement()).getSelected() == 2) {
                    onLessonAction(-5);
                } else if (((Paginator) screenStack.lastElement()).getSelected() == 3) {
                    onLessonAction(-1);
                    onLessonAction(-5);
                }
                break;

            // mark 3
            case Canvas.KEY_NUM3:
                if (((Paginator) screenStack.lastElement()).getSelected() == 1) {
                    onLessonAction(-1);
                    onLessonAction(-5);
                } else if (((Paginator) screenStack.lastElement()).getSelected() == 2) {
                    onLessonAction(-2);
                    onLessonAction(-5);
                } else if (((Paginator) screenStack.lastElement()).getSelected() == 3) {
                    onLessonAction(-5);
                }
                break;
        }
    }

    /**
     * Leaves the card on show and draws the next question. A card whose graded copy still has
     * repeats is put back into the queue first. Up and down scroll the answer dialog.
     */
    private void onStudyAction(int key) {
        switch (key) {
            // any digit, star or pound key moves on to the next card
            case Canvas.KEY_POUND:
            case Canvas.KEY_STAR:
            case Canvas.KEY_NUM0:
            case Canvas.KEY_NUM1:
            case Canvas.KEY_NUM2:
            case Canvas.KEY_NUM3:
            case Canvas.KEY_NUM4:
            case Canvas.KEY_NUM5:
            case Canvas.KEY_NUM6:
            case Canvas.KEY_NUM7:
            case Canvas.KEY_NUM8:
            case Canvas.KEY_NUM9:
                // The head is removed before the copy is inserted, so the insert position counts
                // from the card that follows.
                cards.removeElementAt(0);

                // card has to be repeated: put a copy back into the queue
                if (((Word) answeredCards.lastElement()).getRepeatCount() > 0) {

                    // The gap before a card returns depends on displayLevel. Levels 4 to 6 add
                    // ByteUtil.randomBelow to a base of 2, 4 or 10. Any level outside 0 to 6
                    // leaves 0, which puts the copy straight back at the head.
                    int insertPos = 0;
                    if (displayLevel == 0) {
                        insertPos = 2;
                    } else if (displayLevel == 1) {
                        insertPos = 4;
                    } else if (displayLevel == 2) {
                        insertPos = 6;
                    } else if (displayLevel == 3) {
                        insertPos = 10;
                    } else if (displayLevel == 4) {
                        insertPos = 2 + ByteUtil.randomBelow(5);
                    } else if (displayLevel == 5) {
                        insertPos = 4 + ByteUtil.randomBelow(7);
                    } else if (displayLevel == 6) {
                        insertPos = 10 + ByteUtil.randomBelow(11);
                    }

                    // Clamped so that insertElementAt never gets an index past the end. For
                    // example, level 3 with 4 cards left gives 10, which is clamped to 4, the end
                    // of the queue.
                    if (insertPos > cards.size()) {
                        insertPos = cards.size();
                    }

                    Word card = ((Word) answeredCards.lastElement());
                    // A new Word is built from the graded copy and keeps its mark and repeat data,
                    // while its tenth argument is always false.
                    cards.insertElementAt(new Word(card.getId(), card.getQuestion(),
                            card.getAnswer(), card.getState(), card.getLastDay(), card.getDueDay(),
                            card.getInterval(), card.getEase(), card.isMarked(), false, card.getRepeatCount(),
                            card.getRepetitions(), card.getLapses(), card.getFlags(), card.getPosition()), insertPos);

                    // The mark is cleared on the graded copy once the queued copy has taken it
                    // over.
                    if (((Word) answeredCards.lastElement()).isMarked()) {
                        ((Word) answeredCards.lastElement()).setMarked(false);
                    }

                }

                // When cards remain, the question and answer dialogs are both built for the new
                // head, the question is drawn, and a new ticker thread starts. answeredCards is
                // then emptied for the next grade.
                if (cards.size() > 0) {
                    currentDialog = createRow(0, howToStartLabel,
                            String.valueOf(cards.size()), showAnswerLabel,
                            0, null,
                            ((Word) cards.elementAt(0)).getQuestion());
                    secondaryDialog = createRowAlt(0, howToStartLabel,
                            String.valueOf(cards.size()), markLabel,
                            0, null,
                            ((Word) cards.elementAt(0)).getAnswer());
                    drawBackground(graphics);
                    drawRow(graphics, currentDialog);
                    switchScreen(20, 1);
                    ticker.mode = 0;
                    tickerThread = new Thread(ticker);
                    tickerThread.start();
                    answeredCards.removeAllElements();
                } else {
                    // An empty queue ends on the intro-finished text with only an OK option.
                    currentDialog = new Dialog(0, howToStartLabel, null,
                            okLabel, 0, null, introFinishedText, font,
                            lineHeight, textHeight);
                    drawRow(graphics, currentDialog);
                    switchScreen(65, 1);
                }
                break;

            // moveup/movedown
            case -1:
            case -2:
                secondaryDialog.scroll(key);
                drawRow(graphics, secondaryDialog);
                repaint();
                return;

        }
    }

    /**
     * Keys on the database list. Back pops the list. OK shows info for the last entry, explains
     * why a database with nothing due cannot be opened, or loads the selected database and shows
     * its first question. Up and down move the selection.
     */
    private void onLoadAction(int key) {
        switch (key) {
            // back
            case -7:
            case -11:
                screenStack.removeElementAt(screenStack.size() - 1);
                // The screen below the popped one is redrawn as a list, so it must also be a
                // Paginator.
                drawList(graphics, (Paginator) screenStack.lastElement());
                switchScreen(0, -1);
                break;
            // open the selected database
            case -5:
            case -6:

                // The selection is 1-based, so a value equal to getCount() means the last entry,
                // which opens info rather than a database.
                if (((Paginator) screenStack.lastElement()).getSelected() == ((Paginator) screenStack
                        .lastElement()).getCount()) {
                    currentDialog = new Dialog(0, infoTitle, null, okLabel, 0,
                            null, dailyReviewInfo, font, lineHeight,
                            textHeight);
                    drawRow(graphics, currentDialog);
                    switchScreen(111, 1);
                } else {
                    // The selected entry sits at index selected - 1 in the item Vector.
                    String argStr = ((ItemImage) ((Paginator) screenStack
                            .lastElement()).getItems().elementAt(((Paginator) screenStack
                            .lastElement()).getSelected() - 1)).getLabel();
                    // count behind [
                    if (argStr.charAt(argStr.lastIndexOf('[') + 1) == '0') {

                        // find if exists at least one, otherwise show all done
                        // message
                        boolean found = false;
                        // Checks every entry except the last, the info entry, for a label whose
                        // character after the last '[' is not '0'; a label containing "[12" counts
                        // as due. Only that single character is read, and a label with no '['
                        // gives index 0, its first character.
                        for (int i = 0; i < ((Paginator) screenStack
                                .lastElement()).getItems().size() - 1; i++) {
                            String argStr2 = ((ItemImage) ((Paginator) screenStack
                                    .lastElement()).getItems().elementAt(i)).getLabel();
                            // count behind [
                            if (argStr2.charAt(argStr2.lastIndexOf('[') + 1) != '0') {
                                found = true;
                            }
                        }
                        // There are three outcomes: another database still has cards, everything
                        // is done and the intro is finished, or the intro has not been completed.
                        // Each is shown as an OK dialog on screen 111.
                        if (found) {
                            currentDialog = new Dialog(0, infoTitle, null,
                                    okLabel, 0, null, databaseAlreadyReviewedMessage, font, lineHeight,
                                    textHeight);
                            drawRow(graphics, currentDialog);
                            switchScreen(111, 1);
                        } else if (introDone) {
                            currentDialog = new Dialog(0, congratulationsTitle, null,
                                    okLabel, 0, null, dailyReviewDoneMessage, font, lineHeight,
                                    textHeight);
                            drawRow(graphics, currentDialog);
                            switchScreen(111, 1);
                        } else {
                            currentDialog = new Dialog(0, infoTitle, null,
                                    okLabel, 0, null, dailyReviewHelpMessage, font, lineHeight,
                                    textHeight);
                            drawRow(graphics, currentDialog);
                            switchScreen(111, 1);
                        }

                    } else {

                        studyCount++;
                        cardIndex = 0;

                        drawLoading(graphics);
                        repaint();
                        serviceRepaints();

                        // Opening a database with due cards marks the intro as done, and this is
                        // saved at once so it survives a restart.
                        if (!introDone) {
                            introDone = true;
                            store.saveSettings();
                        }

                        // update statistics
                        byte[] taskDatabaseHeader = store.getDbHeader(((Paginator) screenStack
                                .lastElement()).getSelected() - 1);
                        // Header bytes 160 to 163 form the int taskTime, which is compared with
                        // today below. Bytes from 164 on hold 365 two-byte counts, with entry i at
                        // 164 + 2i, so the header must be at least 894 bytes long.
                        int taskTime = ByteUtil.bytesToInt(
                                taskDatabaseHeader[160],
                                taskDatabaseHeader[161],
                                taskDatabaseHeader[162],
                                taskDatabaseHeader[163]);
                        short[] cardsInterval = new short[365];
                        for (int i = 0; i < cardsInterval.length; i++) {
                            cardsInterval[i] = ByteUtil.bytesToShort(taskDatabaseHeader[164 + (i << 1)],
                                    taskDatabaseHeader[165 + (i << 1)]);
                        }
                        dayCounts = new short[365];
                        for (int i = 0; i < 365; i++) {
                            dayCounts[i] = 0;
                        }
                        // Index 0 sums every entry up to min(today - taskTime, 364), so overdue
                        // counts are added to today's. If taskTime is later than today, the loop
                        // does not run and index 0 stays 0.
                        for (int i = 0; i <= ByteUtil.min(today
                                - taskTime, 364); i++) {
                            dayCounts[0] += cardsInterval[i];
                        }

                        // The other indexes shift the table so that dayCounts[i] is i days from
                        // today. For example, today - taskTime = 3 gives dayCounts[0] = entries 0
                        // to 3, dayCounts[1] = entry 4 and dayCounts[360] = entry 363, with the
                        // later indexes left at 0.
                        int todayIndex = ByteUtil.max(today
                                - taskTime, 0);
                        for (int i = 1; i <= 364; i++) {
                            if (i + todayIndex < 364) {
                                dayCounts[i] += cardsInterval[i
                                        + todayIndex];
                            }
                        }

                        // load
                        cards.removeAllElements();
                        answeredCards.removeAllElements();
                        // Tells the store which database to read (selected - 1) and which Vector
                        // to fill. The other arguments are passed as they are.
                        store.configure(((Paginator) screenStack
                                .lastElement()).getSelected() - 1, null, cards,
                                false, true, null, null, false,
                                false,0,true);

                        // The loader runs on its own thread, and its priority is lowered only
                        // after it has started.
                        loaderThread = new Thread(store);
                        loaderThread.start();
                        loaderThread.setPriority(1);
                        boolean ioException = false;

                        // wait until five cards are loaded or the loader has finished
                        waitForCards: {
                            // Polls every 100 ms. Study starts as soon as five cards are queued,
                            // or once busy drops to 0; a loader that finishes with no cards is
                            // treated as a read error. If the wait is interrupted, the empty check
                            // is skipped and ioException stays false.
                            try {
                                do {
                                    if (cards.size() >= 5) {
                                        break waitForCards;
                                    }
                                    Thread.sleep(100L);
                                } while (store.busy != 0);
                                if (cards.size() == 0) {
                                    ioException = true;
                                }
                            } catch (InterruptedException e) {
                            }
                        }

                        if (ioException) {
                            showError(databaseErrorMessage);
                        } else {
                            String caption;
                            // "hodiny" is shown while the loader runs, because the card count is
                            // still growing.
                            if (store.busy == 1) {
                                caption = "hodiny";
                            } else {
                            caption = String.valueOf(cards.size());
                            }
                            currentDialog = createRow(0, appName, caption,
                                showAnswerLabel, 0, optionsLabel,
                                    ((Word) cards.elementAt(0)).getQuestion());
                            secondaryDialog = createRowAlt(0, appName, caption,
                                markLabel, 0, backLabel,
                                    ((Word) cards.elementAt(0)).getAnswer());
                            drawBackground(graphics);
                            drawRow(graphics, currentDialog);
                            // Regular study uses screen 120 with the app name as title, and adds
                            // the options and back labels that the queue in onStudyAction does not
                            // use.
                            switchScreen(120, 1);
                            ticker.mode = 0;
                            tickerThread = new Thread(ticker);
                            tickerThread.start();
                        }
                    }
                }
                break;
            // previous/next command
            case -1:
            case -2:
                ((Paginator) screenStack.lastElement()).scroll(key);
                // Each selection move is redrawn as a list and painted at once.
                drawList(graphics, ((Paginator) screenStack.lastElement()));
                repaint();
                break;
        }
    }
}
