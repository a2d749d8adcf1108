/*
 * Drives the flashcard browsing screens on a MIDP canvas: each handler takes a key code and
 * updates the stack of MenuScreen objects, the list of Flashcard objects, the off-screen drawing
 * and the persisted deck data. Positions in the category tree are always rebuilt from the selected
 * indices of the screens stacked from index 2 upward, and a card is found by subtracting the
 * subcategory entries that precede cards in a list. Adding, removing or deleting a card rebuilds
 * the deck's daily schedule so that it starts today, adjusts one day's count, and writes it back
 * through Storage together with the card. Each handler finishes by drawing the next view and
 * calling transitionTo with the next state code and a direction, and sets storage.dirty when it
 * has saved deck data.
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
 * Canvas that receives key codes and TextBox commands; the key handlers shown here draw into the
 * shared graphics object and then ask for a repaint rather than painting directly.
 */
public final class FlashcardCanvas extends Canvas implements CommandListener, Runnable {

    // current day number, used for the training schedule
    static int today;

    /**
     * A one-character string joined between lines of the text passed to MessageBox, so each
     * heading, value and blank line of the details view is separated by it.
     */
    public String lineBreak = new StringBuffer().append('¶').toString();

    /**
     * Soft-key and dialog labels; okLabel and backLabel are read when the two Commands below are
     * built, so changing them later does not rename those commands.
     */
    private String selectLabel = "Select";
    private String okLabel = "Ok";
    String backLabel = "Back";
    private String yesLabel = "Yes";
    private String noLabel = "No";
    private String saveLabel = "Save";

    /**
     * Titles of the TextBox editors and pieces of the relative-day text; prefixes and suffixes
     * keep their leading spaces because they are concatenated directly after a heading.
     */
    private String questionLabel = "Question";
    private String answerLabel = "Answer";
    String gradeLabel = "Grade (1,2,3)";
    private String tomorrowText = "  tomorrow";
    private String inDaysPrefix = "  in ";
    private String daysSuffix = " days";
    private String flashcardPrefix = "Flashcard: ";
    String range0To10 = "0%-10%";
    String frenchLabel = "French";
    private String confirmationTitle = "Confirmation";
    private String infoTitle = "Info";
    private String deletedMessage = "Successfully deleted.";

    private String showDetailsLabel = "Show details";
    private String editQuestionLabel = "Edit question";
    private String editAnswerLabel = "Edit answer";
    private String useInDailyTrainingLabel = "Use in Daily training";
    private String deleteCardLabel = "Delete this flashcard";
    private String deleteConfirmMessage = "Do you really want to delete this flashcard?";

    /**
     * Headings and values of the card details view; "NEXT TR.:" and "LAST TR.:" are followed by
     * one of the two-space-indented day texts.
     */
    private String detailsLabel = "Details";
    private String questionHeading = "QUESTION";
    private String answerHeading = "ANSWER";
    private String knowledgeHeading = "KNOWLEDGE:  ";
    private String studiedHeading = "STUDIED:  ";
    private String nextTrainingHeading = "NEXT TR.:";
    private String lastTrainingHeading = "LAST TR.:";
    private String neverText = "  never";
    private String todayText = "  today";
    private String yesterdayText = "  yesterday";
    private String blankText = "  ";
    private String daysAgoSuffix = " days ago";

    String extraSmallLabel = "Extra small";
    String brownLabel = "Brown";
    String colorYellow = "Yellow";
    String colorYellow2 = "Yellow 2";
    String colorOrange = "Orange";
    String colorOrange2 = "Orange 2";
    String colorGreen = "Green";

    /**
     * Supplies the Display on which the question and answer editors are made current.
     */
    MainMidlet midlet;

    /**
     * Flashcards of the list currently shown; element i matches list item i + 1 + number of
     * subcategories, because subcategory entries come first and list selection is 1-based.
     */
    Vector cards = new Vector();

    /**
     * Screens from the root down; index 1 selects the deck (its selected index minus 1 is the deck
     * number), indices 2 onward are category levels, and the top one or two are the card list and
     * the card's menu.
     */
    public Vector screenStack = new Vector();

    /**
     * Drawing surface shared by drawBoard, drawTitleBar, paintRow and drawFooterBar; it is drawn
     * first and then shown by repaint.
     */
    Graphics graphics;

    /**
     * Editor opened for the card's question or answer; this canvas is its CommandListener, so OK
     * and Back come back here.
     */
    private TextBox insertBox;
    private Command okCommand = new Command(okLabel, Command.OK, 0);
    private Command backCommand = new Command(backLabel, Command.BACK, 1);

    byte flag;

    private Font font;
    int screenWidth2;
    private int screenHeight;

    /**
     * Scratch copy of the deck schedule, rebuilt from storage each time a card is added to,
     * removed from or deleted from daily training, then saved.
     */
    private short[] dailyScores;

    /**
     * Scrollable text shown by the message and details views; the up and down keys in every
     * handler scroll this object.
     */
    private MessageBox currentView;

    Storage storage;

    /**
     * Polled with isAlive before edits and deletions so they wait until this thread has finished.
     */
    private Thread workerThread = new Thread(storage);

    /**
     * Handles keys on the delete-category confirmation: cancel returns to the menu, confirm
     * removes the category from the in-memory tree and from storage, then shows the deleted
     * message.
     */
    private void handleEditCommand(int k) {
        switch (k) {
            case -7:
            case -11:
                drawBoard(graphics, (MenuScreen) screenStack.lastElement());
                transitionTo(240, -1);
                break;
            // Confirm: the placeholder is painted and serviceRepaints blocks until it is on
            // screen, so it stays visible while the slower tree and storage updates below run.
            case -5:
            case -6: {
                paintPlaceholder(graphics);
                repaint();
                serviceRepaints();
                // Parent path: the selections of category screens 2 to size-3, with unused levels
                // left 0; the category itself is the selection on the screen at size-2.
                byte[] path = new byte[8];
                for (int i = 0; i < path.length; i++) {
                    path[i] = 0;
                }
                // With 5 screens on the stack, only screenStack[2] is read, so path becomes
                // {selected index of level 2, 0, 0, ...}.
                for (int i2 = 0; i2 < this.screenStack.size() - 4; i2++) {
                    path[i2] = (byte) (((MenuScreen) this.screenStack.elementAt(i2 + 2)).getSelectedIndex());
                }
                CategoryTree.removeCategory(path,
                        (byte) ((MenuScreen) this.screenStack.elementAt(this.screenStack.size() - 2)).getSelectedIndex());
                // The deck number is the deck screen's 1-based selection minus 1; updateDeck is
                // called with it after the tree change and before the category is removed from
                // storage.
                storage.updateDeck(((MenuScreen) this.screenStack.elementAt(1)).getSelectedIndex() - 1);
                // Full path: unlike path above, it also takes the selection of the screen at
                // size-2, so it ends with the category being removed.
                byte[] fullPath = new byte[8];
                for (int i3 = 0; i3 < fullPath.length; i3++) {
                    fullPath[i3] = 0;
                }
                for (int i4 = 0; i4 < this.screenStack.size() - 3; i4++) {
                    fullPath[i4] = (byte) (((MenuScreen) this.screenStack.elementAt(i4 + 2)).getSelectedIndex());
                }
                storage.removeCategory(((MenuScreen) this.screenStack.elementAt(1)).getSelectedIndex() - 1, fullPath);
                drawTitleBar(graphics, 0, this.infoTitle, null);
                currentView = new MessageBox(deletedMessage, font, screenWidth2, screenHeight);
                paintRow(graphics, currentView);
                drawFooterBar(graphics, okLabel, 0, null);
                // The result is shown as a new message, so the user must dismiss it before the
                // next state takes over.
                transitionTo(277, 1);
                break;
            }
            // Up and down keys only scroll the current message; the category is not touched.
            case -2:
            case -1:
                currentView.scroll(k);
                paintRow(graphics, currentView);
                repaint();
                break;
        }
    }

    /**
     * Handles keys on a message where any of the four confirm or cancel keys removes the selected
     * item from the screen second from the top, then continues as a Back key on the menu.
     */
    private void handleDeleteCommand(int k) {
        switch (k) {
            case -7:
            case -11:
            case -5:
            case -6: {
                ((MenuScreen) screenStack.elementAt(screenStack.size() - 2)).getItems()
                        .removeElementAt(((MenuScreen) screenStack.elementAt(screenStack.size() - 2)).getSelectedIndex() - 1);
                // Keeps the cursor valid after the removal: an empty list gets no select label or
                // icon, and a cursor left past the last item moves back one.
                MenuScreen screen = (MenuScreen) screenStack.elementAt(screenStack.size() - 2);
                if (screen.getItemCount() == 0) {
                    screen.setSelectLabel(null);
                    screen.setSelectIcon(0);
                } else if (screen.getSelectedIndex() > screen.getItemCount()) {
                    screen.moveCursor(-1);
                }
                // Hands over to handleMenuCommand as if the back key was pressed, so that method
                // performs the navigation afterwards.
                handleMenuCommand(-11);
                break;
            }
            case -2:
            case -1:
                currentView.scroll(k);
                paintRow(graphics, currentView);
                repaint();
                break;
        }
    }

    /**
     * Handles keys on a single card's menu: back saves what changed and returns to the card list,
     * select runs the chosen entry (details, edit question, edit answer, toggle daily training,
     * delete), and up and down move the cursor.
     */
    private void handleTrainingCommand(int k) {
        switch (k) {
            case -7:
            case -11: {
                // The top screen is the card menu and size-2 the card list, so the category
                // screens are 2 to size-3, hence size-4 levels in the path.
                byte[] path = new byte[8];
                for (int i2 = 0; i2 < path.length; i2++) {
                    path[i2] = 0;
                }
                for (int i3 = 0; i3 < this.screenStack.size() - 4; i3++) {
                    path[i3] = (byte) (((MenuScreen) this.screenStack.elementAt(i3 + 2)).getSelectedIndex());
                }
                // The list shows this many subcategory entries before its cards; with 2 of them
                // and item 5 selected, the card is cards[5 - 1 - 2] = cards[2].
                byte subcategoryCount = CategoryTree.countSubcategories(path);
                Flashcard card = (Flashcard) this.cards.elementAt(((MenuScreen) this.screenStack.elementAt(this.screenStack.size() - 2)).getSelectedIndex() - 1 - subcategoryCount);
                // The toggled flag means the daily-training entry was switched an odd number of
                // times while this menu was open, so the schedule has to change; pressing it twice
                // leaves the flag false and the schedule untouched.
                if (card.isStateToggled()) {
                    // bytes 160-163 hold the schedule's first day, then 365 two-byte daily counts follow
                    byte[] deckData = storage.loadDeck(((MenuScreen) this.screenStack.elementAt(1)).getSelectedIndex() - 1);
                    int startDay = ByteUtil.bytesToInt(deckData[160], deckData[161], deckData[162], deckData[163]);
                    // Counts are read as big-endian pairs through ByteUtil; slot i of the stored
                    // schedule belongs to day startDay + i.
                    short[] storedCounts = new short[365];
                    for (int i14 = 0; i14 < 365; i14++) {
                        storedCounts[i14] = ByteUtil.bytesToShort(deckData[(i14 << 1) + 164], deckData[(i14 << 1) + 165]);
                    }
                    // Rebuilds the schedule so that slot 0 is today: all stored days up to today
                    // are summed into slot 0, because cards that are overdue are due today.
                    this.dailyScores = new short[365];
                    for (int i15 = 0; i15 < 365; i15++) {
                        this.dailyScores[i15] = 0;
                    }
                    // Example: startDay 100 and today 103 add stored slots 0 to 3 into slot 0;
                    // more than 364 days later, all 365 stored slots are summed.
                    for (int i16 = 0; i16 <= ByteUtil.min(today - startDay, 364); i16++) {
                        this.dailyScores[0] += storedCounts[i16];
                    }
                    // The remaining slots move left by the number of days passed: with shift 3,
                    // slot 1 takes stored slot 4 and slot 361 takes stored slot 364; later slots
                    // stay 0.
                    int shift = ByteUtil.max(today - startDay, 0);
                    for (int i18 = 1; i18 <= 364; i18++) {
                        if (i18 + shift <= 364) {
                            this.dailyScores[i18] += storedCounts[i18 + shift];
                        }
                    }
                    // State 3 after a toggle means the card left daily training, so its due day
                    // loses one count; a due day of today or earlier is counted in slot 0, and
                    // counts never drop below 0.
                    if (card.getState() == 3) {
                        if (card.getNextTrainingDay() <= today) {
                            if (this.dailyScores[0] > 0) {
                                this.dailyScores[0] = (short) (this.dailyScores[0] - 1);
                            }
                        } else {
                            // Example: due on day 110 with today 103 gives offset 7, so slot 7 is
                            // lowered; offsets of 364 or more have no slot and are skipped.
                            int dayOffset = card.getNextTrainingDay() - today;
                            if (dayOffset < 364 && this.dailyScores[dayOffset] > 0) {
                                this.dailyScores[dayOffset] = (short) (this.dailyScores[dayOffset] - 1);
                            }
                        }
                    }
                    // State 2 after a toggle means the card joined daily training, so its due day
                    // gains one count, using the same slot rule as above.
                    if (card.getState() == 2) {
                        if (card.getNextTrainingDay() <= today) {
                            this.dailyScores[0] = (short) (this.dailyScores[0] + 1);
                        } else {
                            int dayOffset = card.getNextTrainingDay() - today;
                            if (dayOffset < 364) {
                                this.dailyScores[dayOffset] = (short) (this.dailyScores[dayOffset] + 1);
                            } else {
                                // A due day 364 or more days ahead has no slot; an error screen is
                                // shown and no count is added, while saving below still goes
                                // ahead.
                                this.showErrorScreen("Slovicko je urceno na opakovani za dele nez 364 dni");
                            }
                        }
                    }
                    // The schedule is saved with today as its new first day, matching the rebased
                    // slots, then the card is saved, and only then are the flags cleared.
                    storage.saveSchedule(((MenuScreen) this.screenStack.elementAt(1)).getSelectedIndex() - 1,
                            today, this.dailyScores);
                    storage.saveCard(((MenuScreen) this.screenStack.elementAt(1)).getSelectedIndex() - 1,
                            card, null);
                    card.setStateToggled(false);
                    card.setChanged(false);
                } else if (card.isChanged()) {
                    storage.saveCard(((MenuScreen) this.screenStack.elementAt(1)).getSelectedIndex() - 1,
                            card, null);
                    card.setChanged(false);
                }
                // Pops the card menu, then updates the card's list item in place: its icon comes
                // from the new state and knowledge, and its text is "question - answer".
                this.screenStack.removeElementAt(this.screenStack.size() - 1);
                ((Sprite) ((MenuScreen) this.screenStack.lastElement()).getItems()
                        .elementAt(((MenuScreen) this.screenStack.lastElement()).getSelectedIndex() - 1))
                        .setType(ByteUtil.stateIcon(card.getState(), card.getKnowledge()));
                ((Sprite) ((MenuScreen) this.screenStack.lastElement()).getItems()
                        .elementAt(((MenuScreen) this.screenStack.lastElement()).getSelectedIndex() - 1))
                        .setText(card.getQuestion() + " - " + card.getAnswer());
                drawBoard(graphics, (MenuScreen) this.screenStack.lastElement());
                transitionTo(220, -1);
                // Marks the deck data as modified after saving, even when nothing was written.
                storage.dirty = true;
                break;
            }
            // Select: the card is looked up the same way as for back; the top screen's 1-based
            // selection picks the menu entry.
            case -5:
            case -6: {
                byte[] path = new byte[8];
                for (int i = 0; i < path.length; i++) {
                    path[i] = 0;
                }
                for (int i1 = 0; i1 < this.screenStack.size() - 4; i1++) {
                    path[i1] = (byte) (((MenuScreen) this.screenStack.elementAt(i1 + 2)).getSelectedIndex());
                }
                byte subcategoryCount = CategoryTree.countSubcategories(path);
                Flashcard card = (Flashcard) this.cards.elementAt(((MenuScreen) this.screenStack.elementAt(this.screenStack.size() - 2)).getSelectedIndex() - 1 - subcategoryCount);
                switch (((MenuScreen) this.screenStack.lastElement()).getSelectedIndex()) {
                    // Edit question: if the worker thread is running, a placeholder is shown and
                    // this thread polls every 70 ms until it stops; an interruption just ends the
                    // wait.
                    case 2: {
                        if (workerThread.isAlive()) {
                            paintPlaceholder(graphics);
                            repaint();
                            serviceRepaints();
                        }
                        try {
                            while (workerThread.isAlive()) {
                                Thread.sleep(70);
                            }
                        } catch (Exception exception) { }
                        // The editor starts with the current text, allows up to 984 characters and
                        // uses constraint 0, which in MIDP is TextField.ANY.
                        insertBox = new TextBox(questionLabel, card.getQuestion(), 984, 0); // počet znaků
                        insertBox.addCommand(okCommand);
                        insertBox.addCommand(backCommand);
                        insertBox.setCommandListener(this);
                        midlet.display.setCurrent(insertBox);
                        break;
                    }
                    case 3: {
                        if (workerThread.isAlive()) {
                            paintPlaceholder(graphics);
                            repaint();
                            serviceRepaints();
                        }
                        try {
                            while (workerThread.isAlive()) {
                                Thread.sleep(70);
                            }
                        } catch (Exception exception) { }
                        insertBox = new TextBox(answerLabel, card.getAnswer(), 984, 0); // počet znaků
                        insertBox.addCommand(okCommand);
                        insertBox.addCommand(backCommand);
                        insertBox.setCommandListener(this);
                        midlet.display.setCurrent(insertBox);
                        break;
                    }
                    // Toggling daily training changes the card only in memory; the schedule and
                    // card are written when the menu is left with back, whose label becomes Save
                    // while the flag is set.
                    case 4: {
                        if (workerThread.isAlive()) {
                            paintPlaceholder(graphics);
                            repaint();
                            serviceRepaints();
                        }
                        try {
                            while (workerThread.isAlive()) {
                                Thread.sleep(70);
                            }
                        } catch (Exception exception) { }
                        if (!card.isStateToggled()) {
                            card.setStateToggled(true);
                        } else {
                            card.setStateToggled(false);
                        }
                        if (card.isStateToggled()) {
                            ((MenuScreen) this.screenStack.lastElement()).setBackLabel(this.saveLabel);
                        } else {
                            ((MenuScreen) this.screenStack.lastElement()).setBackLabel(this.backLabel);
                        }
                        // switch the card in or out of daily training: 0 <-> 1, 2 <-> 3
                        byte state = card.getState();
                        // newState stays -1 for a state other than 0 to 3; the error screen is
                        // shown, and -1 is still stored in the card below.
                        byte newState = -1;
                        if (state == 0) {
                            newState = 1;
                        }
                        if (state == 1) {
                            newState = 0;
                        }
                        if (state == 2) {
                            newState = 3;
                        }
                        if (state == 3) {
                            newState = 2;
                        }
                        if (newState == -1) {
                            showErrorScreen(" Chyba v key270 v case 4. Stav slovicka "
                                    + "se nepodarilo zmenit, protoze puvodni hodnota nebyla 0, 1, 2, nebo 3.");
                        }
                        // The title icon and the checkbox icon of the fourth menu item (index 3)
                        // are refreshed from the new state before redrawing.
                        card.setState(newState);
                        ((MenuScreen) this.screenStack.lastElement()).setTitleIcon(ByteUtil.stateIcon(newState, card.getKnowledge()));
                        ((Sprite) ((MenuScreen) this.screenStack.lastElement()).getItems().elementAt(3)).setType(ByteUtil.checkboxIcon(card.getState()));
                        drawBoard(graphics, (MenuScreen) this.screenStack.lastElement());
                        repaint();
                        break;
                    }
                    // Delete: after waiting for the worker thread, shows a Yes/No confirmation;
                    // nothing is removed at this point.
                    case 5:
                        if (workerThread.isAlive()) {
                            paintPlaceholder(graphics);
                            repaint();
                            serviceRepaints();
                        }
                        try {
                            while (workerThread.isAlive()) {
                                Thread.sleep(70);
                            }
                        } catch (Exception exception) { }
                        drawTitleBar(graphics, 0, confirmationTitle, null);
                        currentView = new MessageBox(deleteConfirmMessage, font, screenWidth2, screenHeight);
                        paintRow(graphics, currentView);
                        drawFooterBar(graphics, yesLabel, 0, noLabel);
                        transitionTo(294, 1);
                        break;
                    // Details: builds the text for the card's information view, reached by the
                    // same entry that the previous and next keys rebuild.
                    case 1: {
                        String nextText;
                        // A card not in state 2, or with next day 0, shows "never"; otherwise the
                        // day difference gives today, tomorrow or "in N days", e.g. day 110 with
                        // today 103 gives "  in 7 days".
                        if (card.getNextTrainingDay() == 0 || card.getState() != 2) {
                            nextText = neverText;
                        } else {
                            if (card.getNextTrainingDay() - today == 0) {
                                nextText = todayText;
                            } else if (card.getNextTrainingDay() - today == 1) {
                                nextText = tomorrowText;
                            } else {
                                nextText = inDaysPrefix + (card.getNextTrainingDay() - today)
                                        + daysSuffix;
                            }
                        }
                        String lastText;
                        // Last day 0 means never trained; otherwise a difference of 0 shows today,
                        // 1 yesterday, and 5 shows "  5 days ago".
                        if (card.getLastTrainingDay() == 0) {
                            lastText = neverText;
                        } else {
                            if (today - card.getLastTrainingDay() == 0) {
                                lastText = todayText;
                            } else if (today - card.getLastTrainingDay() == 1) {
                                lastText = yesterdayText;
                            } else {
                                lastText = blankText + (today - card.getLastTrainingDay())
                                        + daysAgoSuffix;
                            }
                        }
                        // Position and count among cards only: with 3 subcategories, item 5 of 10
                        // gives "2/7".
                        int rank = ((MenuScreen) this.screenStack.elementAt(this.screenStack.size() - 2)).getSelectedIndex() - subcategoryCount;
                        int sum = ((MenuScreen) this.screenStack.elementAt(this.screenStack.size() - 2)).getItemCount() - subcategoryCount;
                        drawTitleBar(graphics, 0, detailsLabel, rank + "/" + sum);
                        // Knowledge is shown as knowledge / 300 with integer division, so 15000
                        // gives 50% and 14999 gives 49%.
                        currentView = new MessageBox(
                                questionHeading
                                        + " (" + ByteUtil.languageName(card.getQuestionLanguage(), this) + "):" +
                                        lineBreak +
                                        card.getQuestion() + lineBreak + lineBreak +
                                        answerHeading
                                        + " (" + ByteUtil.languageName(card.getAnswerLanguage(), this) + "):" + lineBreak
                                        + card.getAnswer() + lineBreak + lineBreak +
                                        lineBreak +
                                        knowledgeHeading
                                        + (card.getKnowledge() / 300) + "%" + lineBreak +
                                        studiedHeading
                                        + card.getStudyCount() + "x" + lineBreak +
                                        nextTrainingHeading
                                        + nextText + lineBreak +
                                        lastTrainingHeading
                                        + lastText, font, screenWidth2, screenHeight);
                        paintRow(graphics, currentView);
                        drawFooterBar(graphics, okLabel, 0, null);
                        transitionTo(292, 1);
                        break;
                    }
                }
                break;
            }
            // Up and down move the menu cursor and redraw; no card data changes.
            case -1:
            case -2:
                ((MenuScreen) this.screenStack.lastElement()).moveCursor(k);
                drawBoard(graphics, (MenuScreen) this.screenStack.lastElement());
                repaint();
                break;
        }
    }

    /**
     * Handles keys on the card details view: any confirm or cancel key returns to the card menu,
     * two keys move to a neighbouring card and show its details directly, and up and down scroll.
     */
    private void handleNavigateCommand(int k) {
        switch (k) {
            case -5:
            case -6:
            case -7:
            case -11:
                drawBoard(graphics, (MenuScreen) this.screenStack.lastElement());
                transitionTo(290, -1);
                break;
            // Moves to the neighbouring card by popping the card menu, moving the list cursor with
            // -2 and skipping items of type 21, so the cursor always lands on a card entry.
            case -4: {
                this.screenStack.removeElementAt(this.screenStack.size() - 1);
                ((MenuScreen) screenStack.lastElement()).moveCursor(-2);
                // skip items of type 21
                while (((Sprite) ((MenuScreen) this.screenStack.lastElement()).getItems().elementAt(
                        ((MenuScreen) screenStack.lastElement()).getSelectedIndex() - 1)).getType() == 21) {
                    ((MenuScreen) screenStack.lastElement()).moveCursor(-2);
                }
                // The top screen is now the card list, so the category screens are 2 to size-2,
                // hence size-3 levels here rather than size-4.
                byte[] path = new byte[8];
                for (int i2 = 0; i2 < path.length; i2++) {
                    path[i2] = 0;
                }
                for (int i3 = 0; i3 < this.screenStack.size() - 3; i3++) {
                    path[i3] = (byte) (((MenuScreen) this.screenStack.elementAt(i3 + 2)).getSelectedIndex());
                }
                byte subcategoryCount = CategoryTree.countSubcategories(path);
                // Same index rule as in handleTrainingCommand: list selection minus 1 minus the
                // subcategory entries before the cards.
                int cardIndex = ((MenuScreen) screenStack.lastElement()).getSelectedIndex() - 1 - subcategoryCount;
                String question = ((Flashcard) cards.elementAt(cardIndex)).getQuestion();
                // A fresh card menu is pushed with five fixed entries; their order matches the
                // selection numbers 1 to 5 handled in handleTrainingCommand, and the fourth
                // entry's icon reflects the card's state.
                this.screenStack.addElement(new MenuScreen(0, flashcardPrefix + question,
                        null, selectLabel, 0, backLabel, new Sprite[] {
                        new Sprite(27, this.showDetailsLabel),
                        new Sprite(19, this.editQuestionLabel),
                        new Sprite(19, this.editAnswerLabel),
                        new Sprite(ByteUtil.checkboxIcon(
                                ((Flashcard) cards.elementAt(cardIndex)).getState()),
                                this.useInDailyTrainingLabel),
                        new Sprite(20, this.deleteCardLabel) }
                ));
                String nextText;
                Flashcard card;
                // The relative-day texts use the same rules as the details entry of the card menu,
                // so both paths show the same view.
                if ((card = (Flashcard) cards.elementAt(cardIndex)).getNextTrainingDay() == 0 || card.getState() != 2) {
                    nextText = neverText;
                } else {
                    if (card.getNextTrainingDay() - today == 0) {
                        nextText = todayText;
                    } else if (card.getNextTrainingDay() - today == 1) {
                        nextText = tomorrowText;
                    } else {
                        nextText = inDaysPrefix + (card.getNextTrainingDay() - today)
                                + daysSuffix;
                    }
                }
                String lastText;
                if (card.getLastTrainingDay() == 0) {
                    lastText = neverText;
                } else {
                    if (today - card.getLastTrainingDay() == 0) {
                        lastText = todayText;
                    } else if (today - card.getLastTrainingDay() == 1) {
                        lastText = yesterdayText;
                    } else {
                        lastText = blankText + (today - card.getLastTrainingDay())
                                + daysAgoSuffix;
                    }
                }
                // Read from size-2, which after the push is again the card list.
                int position = ((MenuScreen) this.screenStack.elementAt(this.screenStack.size() - 2)).getSelectedIndex() - subcategoryCount;
                int total = ((MenuScreen) this.screenStack.elementAt(this.screenStack.size() - 2)).getItemCount() - subcategoryCount;
                drawTitleBar(graphics, 0, detailsLabel, position + "/" + total);
                currentView = new MessageBox(
                        questionHeading
                                + " (" + ByteUtil.languageName(card.getQuestionLanguage(), this) + "):" +
                                lineBreak +
                                card.getQuestion() + lineBreak + lineBreak +
                                answerHeading
                                + " (" + ByteUtil.languageName(card.getAnswerLanguage(), this) + "):" + lineBreak
                                + card.getAnswer() + lineBreak + lineBreak +
                                lineBreak +
                                knowledgeHeading
                                + (card.getKnowledge() / 300) + "%" + lineBreak +
                                studiedHeading
                                + card.getStudyCount() + "x" + lineBreak +
                                nextTrainingHeading
                                + nextText + lineBreak +
                                lastTrainingHeading
                                + lastText, font, screenWidth2, screenHeight);
                paintRow(graphics, currentView);
                drawFooterBar(graphics, okLabel, 0, null);
                // Direction 1 for this key, while the other neighbour key uses -1.
                transitionTo(292, 1);
                break;
            }
            // Same as the previous case, but the list cursor moves with -1 and the transition
            // direction is -1.
            case -3: {
                // The skip loop also uses -1, so both the first move and the skipping go the same
                // way.
                this.screenStack.removeElementAt(this.screenStack.size() - 1);
                ((MenuScreen) screenStack.lastElement()).moveCursor(-1);
                // skip items of type 21
                while (((Sprite) ((MenuScreen) this.screenStack.lastElement()).getItems().elementAt(
                        ((MenuScreen) screenStack.lastElement()).getSelectedIndex() - 1)).getType() == 21) {
                    ((MenuScreen) screenStack.lastElement()).moveCursor(-1);
                }
                byte[] path = new byte[8];
                for (int i2 = 0; i2 < path.length; i2++) {
                    path[i2] = 0;
                }
                for (int i3 = 0; i3 < this.screenStack.size() - 3; i3++) {
                    path[i3] = (byte) (((MenuScreen) this.screenStack.elementAt(i3 + 2)).getSelectedIndex());
                }
                byte subcategoryCount = CategoryTree.countSubcategories(path);
                int cardIndex = ((MenuScreen) screenStack.lastElement()).getSelectedIndex() - 1 - subcategoryCount;
                String question = ((Flashcard) cards.elementAt(cardIndex)).getQuestion();
                this.screenStack.addElement(new MenuScreen(0, flashcardPrefix + question,
                        null, selectLabel, 0, backLabel, new Sprite[]{
                        new Sprite(27, this.showDetailsLabel),
                        new Sprite(19, this.editQuestionLabel),
                        new Sprite(19, this.editAnswerLabel),
                        new Sprite(ByteUtil.checkboxIcon(
                                ((Flashcard) cards.elementAt(cardIndex)).getState()),
                                this.useInDailyTrainingLabel),
                        new Sprite(20, this.deleteCardLabel)}
                ));
                String nextText;
                Flashcard card;
                if ((card = (Flashcard) cards.elementAt(cardIndex)).getNextTrainingDay() == 0 || card.getState() != 2) {
                    nextText = neverText;
                } else {
                    if (card.getNextTrainingDay() - today == 0) {
                        nextText = todayText;
                    } else if (card.getNextTrainingDay() - today == 1) {
                        nextText = tomorrowText;
                    } else {
                        nextText = inDaysPrefix
                                + (card.getNextTrainingDay() - today)
                                + daysSuffix;
                    }
                }
                String lastText;
                if (card.getLastTrainingDay() == 0) {
                    lastText = neverText;
                } else {
                    if (today - card.getLastTrainingDay() == 0) {
                        lastText = todayText;
                    } else if (today - card.getLastTrainingDay() == 1) {
                        lastText = yesterdayText;
                    } else {
                        lastText = blankText +
                                (today - card.getLastTrainingDay()) + daysAgoSuffix;
                    }
                }
                int position = ((MenuScreen) this.screenStack.elementAt(this.screenStack.size() - 2)).getSelectedIndex() - subcategoryCount;
                int total = ((MenuScreen) this.screenStack.elementAt(this.screenStack.size() - 2)).getItemCount() - subcategoryCount;
                drawTitleBar(graphics, 0, detailsLabel, position + "/" + total);
                currentView = new MessageBox(
                        questionHeading
                                + " (" + ByteUtil.languageName(card.getQuestionLanguage(), this) + "):" +
                                lineBreak +
                                card.getQuestion() + lineBreak + lineBreak +
                                answerHeading
                                + " (" + ByteUtil.languageName(card.getAnswerLanguage(), this) + "):" + lineBreak
                                + card.getAnswer() + lineBreak + lineBreak +
                                lineBreak +
                                knowledgeHeading
                                + (card.getKnowledge() / 300) + "%" + lineBreak +
                                studiedHeading
                                + card.getStudyCount() + "x" + lineBreak +
                                nextTrainingHeading
                                + nextText + lineBreak +
                                lastTrainingHeading
                                + lastText, font, screenWidth2, screenHeight);
                paintRow(graphics, currentView);
                drawFooterBar(graphics, okLabel, 0, null);
                // Direction -1, the reverse of the other neighbour key.
                transitionTo(292, -1);
                break;
            }
            case -1:
            case -2:
                currentView.scroll(k);
                paintRow(graphics, currentView);
                repaint();
                break;
        }
    }

    /**
     * Handles keys on the card delete confirmation: cancel redraws the card menu and goes back,
     * and confirm only shows the deleted message; it changes no card, list or storage data itself.
     */
    private void handleInfoCommand3(int k) {
        switch (k) {
            case -7:
            case -11:
                drawBoard(graphics, (MenuScreen) screenStack.lastElement());
                transitionTo(290, -1);
                break;
            // Yes: the message box replaces the confirmation, and up and down keep scrolling
            // whichever box is current.
            case -5:
            case -6: {
                drawTitleBar(graphics, 0, infoTitle, null);
                currentView = new MessageBox(deletedMessage, font, screenWidth2, screenHeight);
                paintRow(graphics, currentView);
                drawFooterBar(graphics, okLabel, 0, null);
                transitionTo(295, 1);
                break;
            }
            case -2:
            case -1:
                currentView.scroll(k);
                paintRow(graphics, currentView);
                repaint();
                break;
        }
    }

    /**
     * Handles keys on the deleted message: any confirm or cancel key takes the card out of the
     * schedule, stores it with state 5, removes it from the list and returns there.
     */
    private void handleRemoveCommand(int k) {
        switch (k) {
            case -7:
            case -11:
            case -5:
            case -6: {
                // The card menu is still on top, so the path again covers size-4 category levels.
                byte[] path = new byte[8];
                for (int i5 = 0; i5 < path.length; i5++) {
                    path[i5] = 0;
                }
                for (int i6 = 0; i6 < this.screenStack.size() - 4; i6++) {
                    path[i6] = (byte) (((MenuScreen) this.screenStack.elementAt(i6 + 2)).getSelectedIndex());
                }
                byte subcategoryCount = CategoryTree.countSubcategories(path);
                Flashcard card = (Flashcard) this.cards.elementAt(((MenuScreen) this.screenStack.elementAt(this.screenStack.size() - 2)).getSelectedIndex() - 1 - subcategoryCount);
                // bytes 160-163 hold the schedule's first day, then 365 two-byte daily counts follow
                byte[] deckData = storage.loadDeck(((MenuScreen) this.screenStack.elementAt(1)).getSelectedIndex() - 1);
                // The schedule is rebuilt from storage exactly as when leaving the card menu, so
                // slot 0 is today and the first day saved is today.
                int startDay = ByteUtil.bytesToInt(deckData[160], deckData[161], deckData[162], deckData[163]);
                short[] storedCounts = new short[365];
                for (int i9 = 0; i9 < 365; i9++) {
                    storedCounts[i9] = ByteUtil.bytesToShort(deckData[(i9 << 1) + 164], deckData[(i9 << 1) + 165]);
                }
                this.dailyScores = new short[365];
                for (int i10 = 0; i10 < 365; i10++) {
                    this.dailyScores[i10] = 0;
                }
                for (int i11 = 0; i11 <= ByteUtil.min(today - startDay, 364); i11++) {
                    this.dailyScores[0] += storedCounts[i11];
                }
                int shift = ByteUtil.max(today - startDay, 0);
                for (int i13 = 1; i13 <= 364; i13++) {
                    if (i13 + shift <= 364) {
                        this.dailyScores[i13] += storedCounts[i13 + shift];
                    }
                }
                // The stored schedule counts the card only if it is state 2 with no pending
                // toggle, or state 3 with a pending toggle, since a toggle is not yet saved; only
                // then is its due-day slot lowered, never below 0.
                if (card.getState() == 2 && !card.isStateToggled()
                        || card.getState() == 3 && card.isStateToggled()) {
                    if (card.getNextTrainingDay() <= today) {
                        if (this.dailyScores[0] > 0) {
                            this.dailyScores[0] = (short) (this.dailyScores[0] - 1);
                        }
                    } else {
                        int dayOffset = card.getNextTrainingDay() - today;
                        if (dayOffset < 364 && this.dailyScores[dayOffset] > 0) {
                            this.dailyScores[dayOffset] = (short) (this.dailyScores[dayOffset] - 1);
                        }
                    }
                }
                // State 5 is written for the card instead of erasing its record, after the
                // schedule has been saved.
                storage.saveSchedule(((MenuScreen) this.screenStack.elementAt(1)).getSelectedIndex() - 1,
                        today, this.dailyScores);
                card.setState((byte) 5);
                storage.saveCard(((MenuScreen) this.screenStack.elementAt(1)).getSelectedIndex() - 1,
                        card, null);
                // After popping the card menu, the card list is on top; its selection still points
                // at the card, so the same index removes the card from cards and its entry from
                // the list items.
                this.screenStack.removeElementAt(this.screenStack.size() - 1);
                this.cards.removeElementAt(((MenuScreen) this.screenStack.elementAt(this.screenStack.size() - 1)).getSelectedIndex() - 1 - subcategoryCount);
                ((MenuScreen) this.screenStack.lastElement()).getItems().removeElementAt(((MenuScreen) this.screenStack.lastElement()).getSelectedIndex() - 1);
                ((MenuScreen) this.screenStack.lastElement()).moveCursor(-1);
                // After moving the cursor back one, an empty list loses its select label, and a
                // cursor resting on an item of type 21 gets select icon 26; the count label shows
                // the cards left.
                if (((MenuScreen) this.screenStack.lastElement()).getItems().size() == 0) {
                    ((MenuScreen) this.screenStack.lastElement()).setSelectLabel(null);
                } else if (((Sprite) ((MenuScreen) this.screenStack.lastElement()).getItems().elementAt(((MenuScreen) this.screenStack.lastElement()).getSelectedIndex() - 1)).getType() == 21) {
                    ((MenuScreen) this.screenStack.lastElement()).setSelectIcon(26);
                }
                ((MenuScreen) this.screenStack.lastElement()).setCountLabel("(" + this.cards.size() + ")");
                // For an empty list a hint is drawn over the board before the transition back.
                drawBoard(graphics, (MenuScreen) this.screenStack.lastElement());
                if (((MenuScreen) this.screenStack.lastElement()).getItems().size() == 0) {
                    paintEmptyHint(graphics);
                }
                transitionTo(220, -1);
                // Set after the schedule and card writes so the modified deck is noted.
                storage.dirty = true;
                break;
            }
            // Up and down only scroll the message; nothing is deleted until a confirm or cancel
            // key is pressed.
            case -1:
            case -2:
                currentView.scroll(k);
                paintRow(graphics, currentView);
                repaint();
                break;
        }
    }
}
