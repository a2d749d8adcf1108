/*
 * Runs a flashcard review on a MIDP canvas, with one key handler for each screen. The handlers
 * share a set of fields. The cards field is a queue of Word objects, and the card at index 0 is
 * the one on show. Cards that have been handled are moved to deletedCards until they are saved.
 * The screenStack holds FolderItem menus: element 0 is the root menu, and element 1's cursor picks
 * the database. The dialog and dialog2 fields hold the question row and the answer row. Each
 * handler changes the stack or the rows, draws into the shared graphics field and then calls
 * switchScreen. A separate loading thread fills cards while store.busy is 1, and the handlers poll
 * for it. Leaving a review writes the handled cards and the per-day due counts back through store.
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
 * The main canvas: draws the screens and reacts to their keys.
 */
public final class MainCanvas
extends Canvas
implements Navigable, Runnable, CommandListener
{
    /**
     * User-visible labels, titles and messages; the handlers pass them into the Dialog and
     * FolderItem rows they build, so changing one changes every screen that shows it.
     */
    private String selectLabel = "Vybrat";
    private String enter = "Ok";
    private String goBack = "Zpět";
    private String confirmLabel = "Ano";
    private String decline = "Ne";
    private String save = "Uložit";
    private String moveItem = "Procvičit";
    private String congrats = "Gratulujeme!";
    String appName = "Obnedor";
    private String questionLabel = "Otázka";
    private String answerTitle = "Odpověď";
    private String settingsSavedMsg = "- Nastavení \"Použít v Denním procvičení\" této kartičky bylo úspěšně změněno a uloženo.";
    private String flip = "Zobrazit odpověď";
    private String mark123 = "Oznámkovat (1,2,3)";
    private String mark1 = "Věděl/a jsem";
    private String mark2 = "Tušil/a jsem";
    private String mark3 = "Ani tucha";
    private String progressPrefix = "Právě jste prošli ";
    private String progressSuffix = " kartiček.";
    private String today = "  nyní";
    private String tomorrow = "  zítra";
    private String daysPrefix = "  za ";
    private String daysSuffix = " dní";
    private String options = "Možnosti";
    private String path = "Moje databáze";
    String myProgress1 = "0%-10%";
    String myProgress2 = "0%-20%";
    String myProgress3 = "0%-30%";
    String myProgress4 = "0%-40%";
    String myProgress5 = "0%-60%";
    private String delete = "Potvrdit";
    private String info = "Info";
    private String confirmDeleteMsg = "Chcete opravdu odstranit tuto kartičku?";
    private String learningSettingsTitle = "Nastavení učení";
    String myFont = "Stříbrný";
    private String fontTitle = "Font";
    /**
     * Used as the type-0 heading row of the learning settings list; the trailing dots are part of
     * the drawn text.
     */
    private String lengthOfDisplay = "D\u00e9lka zobrazen\u00ed.............................................................................................................................";
    private String lengthOfDisplay2 = "Délka zobrazení  ";
    private String allowEarlyExit = "Povolit předčasné";
    private String autoExit = "Automaticky po uplynutí času";
    /**
     * Second heading row of the learning settings list, drawn the same way as lengthOfDisplay.
     */
    private String appearance = "Vzhled.......................................................................................................................................";
    private String backgroundColor = "Barva pozadí";
    private String colorAppearance = "Barva textu";
    private String alignment = "Zarovnání";
    private String heavyFont = "Tučný font";
    private String availabilityHack = "Rozpůlit obrazovku";
    private String showBottomBar = "Zobrazit spodní lištu";
    /**
     * Its display is used to swap the canvas for a TextBox when a card side is opened for editing.
     */
    Obnedor_2 midlet;
    /**
     * Started on a fresh Thread with mode 0 each time a question is shown; its checkKey(sKey)
     * result is also one of the conditions that stop the normal exit path.
     */
    private ByteUtil targetRunnable;
    private Thread targetThread;
    /**
     * Current screen code; the exit path pops one extra stack level when it is 122 or 124, and it
     * is set to 125 before the summary dialog is shown.
     */
    int code;
    /**
     * Queue of Word cards for the current review; every handler reads and writes the card at index
     * 0, so the queue must not be empty when they do.
     */
    Vector cards;
    /**
     * Cards already graded or set aside; they are saved and the vector is cleared when the review
     * is left.
     */
    private Vector deletedCards;
    /**
     * Menu levels as FolderItem objects; the top element is the list the cursor keys move on, and
     * the exit code pops one or two levels to go back.
     */
    public Vector screenStack;
    /**
     * Shared drawing target; the handlers draw a whole screen into it before calling switchScreen
     * or repaint.
     */
    Graphics graphics;
    private TextBox textBox;
    private Command okCommand;
    private Command cancelCommand;
    /**
     * Learning and appearance settings; the learning settings list turns each value into the type
     * or text of one of its rows.
     */
    byte nDisplayLength;
    boolean bAllowEarlyExit;
    boolean bAutoExit;
    byte fontColorBackground;
    byte fontColorWord;
    byte fontColorTranslation;
    byte fontAlignment;
    byte fontStyle;
    boolean availability;
    boolean showSmallStatusBar;
    /**
     * When true, a card's back is shown as the question and its front as the answer.
     */
    private boolean reverse;
    String sKey;
    int cardCount;
    int scrollBarPosition;
    /**
     * Grade tallies weighted by grade: one per grade 1, two per grade 2 and three per grade 3.
     */
    int KnewIt;
    int FailedIt;
    int NoClue;
    int dbSize;
    int startDay;
    /**
     * Current day number; due days of cards are measured against it, and so is startDay in the
     * exit check.
     */
    static int day;
    int bottomY;
    private Font font;
    public int canvasWidth;
    public int canvasHeight;
    int lineHeight;
    private int fontHeight;
    // Number of cards due on each day, indexed by days from today
    private short[] repetitionsByDays;
    /**
     * When set, leaving the review also saves the settings once, and the flag is then cleared.
     */
    private boolean quitting;
    Dialog dialog;
    Dialog dialog2;
    /**
     * Card storage; its busy field is 1 while cards are still loading, 0 when loading is done, and
     * set to 2 while the exit path waits for the loader.
     */
    Database store;
    /**
     * Loading thread; the exit path waits until it has ended before it saves anything.
     */
    private Thread thread;
    /**
     * When above zero, leaving the review shows a summary with this count instead of going
     * straight back to a list.
     */
    private int reviewedCount;

    // One key handler per screen: dispatch on the screen code and the key.
    private void handleKeyMain(int keyCode)
    {
        // Keys -11 and -7 leave the review and save; -6 and -5 run the menu action under the
        // cursor; -1 and -2 move the cursor.
        switch (keyCode)
        {
            case -11:
            case -7: // right soft key
                // Wait until the loading thread has stopped
                try {
                    // Polls every 70 ms until the loader has ended, so that the queue no longer
                    // changes while it is scanned and saved. An interrupt ends the wait early.
                    while (thread.isAlive()) {
                        store.busy = 2;
                        Thread.sleep(70);
                    }
                }
                catch (InterruptedException e) {}

                if (cards.size() > 0) {
                    // Undo the reversal of the current card
                    if (((Word) cards.elementAt(0)).isReversed())
                    {
                        ((Word) cards.elementAt(0)).setReversed(false);
                        // States come in reversed pairs, 0 with 1 and 2 with 3, so a card left
                        // reversed is stored in its normal orientation; for example, state 3 is
                        // saved as 2.
                        byte states = ((Word) cards.elementAt(0)).getState();
                        int reverseStates = - 1;
                        if (states == 0) reverseStates = 1 ;
                        if (states == 1) reverseStates = 0;
                        if (states == 2) reverseStates = 3;
                        if (states == 3) reverseStates = 2;
                        ((Word) cards.elementAt(0)).setState((byte) reverseStates);
                    }
                    // Collect the answered cards
                    for (int i = 0; i < cards.size(); i++) {
                        // Only answered cards still in the queue are kept for saving; the rest are
                        // dropped when the queue is cleared below.
                        if (((Word) cards.elementAt(i)).isAnswered()) {
                            deletedCards.addElement((Word) cards.elementAt(i));
                        }
                    }
                }

                // Save the answered cards and the due counts
                if(deletedCards.size() > 0) {
                    // The database index is the database-list cursor minus one, so cursor 1 means
                    // database 0. Each card is written first, and then the header with today's day
                    // and the due counts is written once.
                    for (int i = 0; i < deletedCards.size(); i++) {
                        store.saveWord(((FolderItem) screenStack.elementAt(1)).getCursor() - 1, (Word) deletedCards.elementAt(i), null);
                    }
                    // Emptied right after saving so that a later exit cannot write the same cards
                    // again.
                    deletedCards.removeAllElements();
                    store.saveDbHeader(((FolderItem) screenStack.elementAt(1)).getCursor() - 1, day, repetitionsByDays);
                }

                cards.removeAllElements();

                if(quitting){
                    store.saveSettings();
                    quitting = false;
                }

                if(code == 122 || code == 124){
                    // pop one screen more on these screens
                    screenStack.removeElementAt(screenStack.size() - 1);
                }
                // This branch is taken only when all of these hold: the root cursor is 1, the
                // cursor of the level below the top is 1, checkKey fails for sKey, more than 13
                // days have passed since startDay, cardCount is over 200 and bottomY is over 15.
                // For example, with startDay 100 the day must be at least 114. It then shows
                // screen 569 and returns without any of the navigation below.
                if(((FolderItem) screenStack.elementAt(0)).getCursor() == 1
                   && ((FolderItem) screenStack.elementAt(screenStack.size() - 2)).getCursor() == 1
                   && !targetRunnable.checkKey(sKey) && day > startDay + 13
                   && cardCount > 200
                   && bottomY > 15 )
                {
                    dialog = new Dialog(
                        0, info,
                        null, enter, 0, null, trialOverAnnouncement,
                        font, lineHeight, fontHeight);
                    drawRow(graphics, dialog);
                    switchScreen(569, 1);
                    return;
                }

                // Each reviewed card lowers scrollBarPosition by two; for example, 5 cards lower
                // it by 10. Then the summary dialog is shown as screen 125.
                if(reviewedCount > 0){
                    scrollBarPosition -= 2 * reviewedCount;
                    code = 125;
                    dialog = new Dialog(
                        0, congrats,
                        null, enter, 0, null, progressPrefix+reviewedCount+progressSuffix,
                        font, lineHeight, fontHeight);
                    drawRow(graphics, dialog);
                    switchScreen(125, 1);
                }
                else
                {
                    // For a new or opened database
                    if(((FolderItem) screenStack.elementAt(0)).getCursor() == 2)
                    {
                        // Keeps the selected database's row offset before the list is rebuilt, so
                        // the cursor can be put back on it.
                        int newRow = ((FolderItem) screenStack.
                                      elementAt(1)).getCursor() - 1;
                        // Replaces the top level with a freshly loaded database list plus a
                        // trailing info row.
                        screenStack.removeElementAt(screenStack.size() - 1);
                        // Reload the list of databases
                        Item[] items = store.loadDatabaseList(true);
                        screenStack.addElement(new FolderItem(
                            0, path, null, moveItem,
                            0, goBack, items));
                        ((FolderItem) screenStack.lastElement()).
                            addItem(new Item(11,
                                             info));
                        // Move the cursor back to the selected database
                        for(int i = 0; i < newRow; i++)
                        {
                            ((FolderItem) screenStack.lastElement()).
                                moveSelection(-2);
                        }
                        // The loop above pressed "down" newRow times from the top; for example,
                        // cursor 3 gives two moves, landing on the same database again.
                        drawList(graphics, (FolderItem) screenStack.lastElement());
                        switchScreen(110, -1);
                    }
                    else
                    {
                        // Two pops go back past the review levels to the list below them, which is
                        // then drawn as screen 240.
                        screenStack.removeElementAt(screenStack.size() - 1);
                        screenStack.removeElementAt(screenStack.size() - 1);
                        drawList(graphics, (FolderItem) screenStack.lastElement());
                        switchScreen(240, -1);
                    }
                }
                break;

            case -6: // left soft key
            case -5:
                // The menu cursor chooses the action: 1 shows the card, 2 and 3 edit the question
                // or answer, 4 reverses it, 5 asks to delete it and 6 opens the learning settings.
                switch (((FolderItem) screenStack.lastElement()).getCursor())
                {
                    default:
                        break;
                    case 1:	// Show Answer
                        // A card that is not reversed is shown again. The menu is popped and both
                        // rows are built from the card's sides, swapped when reverse is set. The
                        // question row is drawn as screen 120.
                        if(!((Word) cards.elementAt(0)).isReversed())
                        {
                            screenStack.removeElementAt(screenStack.size()- 1);
                            String cont;
                            // While cards are still loading, the header shows a fixed text instead
                            // of the queue size, because the size is still changing.
                            if (store.busy == 1) {
                                cont = "hodiny";
                            } else {
                                cont = String.valueOf(cards.size());
                            }
                            if(!reverse)
                            {
                                dialog = createRow(0, appName,
                                    cont, flip, 0, options, ((Word) cards.elementAt(0)).getFront());
                                dialog2 = createRowAlt(0, appName,
                                    cont, mark123, 0, goBack, ((Word) cards.elementAt(0)).getBack());
                            }
                            else
                            {
                                dialog = createRow(0, appName,
                                    cont, flip, 0, options, ((Word) cards.elementAt(0)).getBack());
                                dialog2 = createRowAlt(0, appName,
                                    cont, mark123, 0, goBack, ((Word) cards.elementAt(0)).getFront());
                            }
                            
                            drawBackground(graphics);
                            drawRow(graphics, dialog);
                            switchScreen(120, 1);
                            
                            // A new Thread is made each time, because a Java Thread cannot be
                            // started twice; mode must be set before start.
                            targetRunnable.mode = 0;
                            targetThread = new Thread(targetRunnable);
                            targetThread.start();
                        }
                        else
                        {
                            // A reversed card is not shown; an info dialog is shown instead as
                            // screen 129, and its message depends on whether the root cursor is 2.
                            if(((FolderItem) screenStack.elementAt(0)).getCursor() != 2)
                            {
                                dialog = new Dialog(
                                    0, info,
                                    null, enter, 0, null,
                                    settingsSavedMsg, font, lineHeight, fontHeight);
                            }
                            else
                            {
                                dialog = new Dialog(
                                    0, info,
                                    null, enter, 0, null,
                                    lastTimeCardMessage, font, lineHeight, fontHeight);
                            }

                            drawRow(graphics, dialog);
                            switchScreen(129, 1);
                        }
                        break;

                    case 2:	// Question
                        // Opens the question side for editing in a TextBox limited to 984
                        // characters with no input constraint; its OK and Cancel commands come
                        // back to this canvas as the CommandListener.
                        textBox = new TextBox(
                            questionLabel, ByteUtil.unescapeNewlines(((Word) cards.elementAt(0)).getFront()),
                            984, 0);

                        textBox.addCommand(okCommand);
                        textBox.addCommand(cancelCommand);
                        textBox.setCommandListener(this);
                        midlet.display.setCurrent(textBox);
                        break;

                    case 3:	// Answer 
                        // Same as the question case, but for the card's back.
                        textBox = new TextBox(
                            answerTitle, ByteUtil.unescapeNewlines(((Word) cards.elementAt(0)).getBack()),
                            984, 0);

                        textBox.addCommand(okCommand);
                        textBox.addCommand(cancelCommand);
                        textBox.setCommandListener(this);
                        midlet.display.setCurrent(textBox);
                        break;

                    case 4: // Reverse
                        // Flips the reversed flag, then swaps the state to its pair so that the
                        // state keeps matching the side now on top.
                        if (!((Word) cards.elementAt(0)).isReversed())
                        {
                            ((Word) cards.elementAt(0)).setReversed(true);
                        }
                        else
                        {
                            ((Word) cards.elementAt(0)).setReversed(false);
                        }
                        // and swap the state to its reversed pair
                        byte states = ((Word) cards.elementAt(0)).getState();
                        int reverseStates = - 1;
                        if (states == 0) reverseStates = 1 ;
                        if (states == 1) reverseStates = 0;
                        if (states == 2) reverseStates = 3;
                        if (states == 3) reverseStates = 2;
                        // A state outside 0 to 3 has no pair, which leaves -1; it is reported
                        // through showError before setState runs.
                        if (reverseStates == -1) {
                        showError(
                        	" Error in key122  case 4. Flashcard state was not changed successfully, " +
                            "because the original value was not 0, 1, 2, or 3. " +
                            "Please, report this error to Obnedor team. " +
                            "Thank you for your help, we are grateful. ");
                        }
                        ((Word) cards.elementAt(0)).setState((byte) reverseStates);
                        // Show the new state in the menu row
                        ((Item) ((FolderItem) screenStack.lastElement()).getItems().elementAt(3)).setText(ByteUtil.pickBitCount(((Word) cards.elementAt(0)).getState()));

                        // Row 3 of the menu shows the card's state, so it is redrawn right after
                        // the swap.
                        drawList(graphics, (FolderItem) screenStack.lastElement());
                        repaint();
                        break;

                    case 5:	// Delete item
                        // Asks to confirm deletion on screen 123; deleting happens in that
                        // screen's handler, not here.
                        dialog = new Dialog(
                            0, delete,
                            null, confirmLabel, 0, decline, confirmDeleteMsg,
                            font, lineHeight, fontHeight);
                        drawRow(graphics, dialog);
                        switchScreen(123, 1);
                        break;

                    case 6: // learning settings
                        // Builds the learning settings list from the current values. The row type
                        // encodes each value: flags go through bitCountForFlag, colours add 40,
                        // alignment adds 66 and font style adds 7. For example, background colour
                        // 2 gives row type 42.
                        screenStack.addElement(new FolderItem(
                            0, learningSettingsTitle, null, selectLabel,
                            0, save, new Item[]
                                 {new Item(0, lengthOfDisplay),
                                  new Item(14, lengthOfDisplay2+
                                     ByteUtil.formatFourthGroup(nDisplayLength, this)),
                                  new Item(ByteUtil.bitCountForFlag(bAllowEarlyExit), allowEarlyExit),
                                  new Item(ByteUtil.bitCountForFlag(bAutoExit), autoExit),
                                  new Item(5, info),
                                  new Item(0, ""),
                                  new Item(0, appearance),
                                  new Item(fontColorBackground+40, backgroundColor+"  "+
                                     ByteUtil.formatSixthGroup(fontColorBackground, this)),
                                  new Item(fontColorWord+40, colorAppearance+"  "+
                                      ByteUtil.formatSixthGroup(fontColorWord, this)),
                                  new Item(13, fontTitle+"  "+ 
                                      ByteUtil.formatSecondGroup(fontColorTranslation, this)),
                                  new Item(fontAlignment+66, alignment+"  "+   
                                      ByteUtil.formatThirdGroup(fontAlignment, this)),
                                  new Item(fontStyle + 7, heavyFont),
                                  new Item(ByteUtil.bitCountForFlag(availability), availabilityHack),
                                  new Item(ByteUtil.bitCountForFlag(showSmallStatusBar), showBottomBar)
                        }));
                        ((FolderItem) screenStack.lastElement()).moveSelection(-2);
                        // The single move down above takes the cursor off the heading row at the
                        // top before the list is drawn as screen 440.
                        drawList(graphics, (FolderItem) screenStack.lastElement());
                        switchScreen(440, 1);
                        break;
                }
                break;

            case -2:
            case -1:
                ((FolderItem) screenStack.lastElement()).moveSelection(keyCode);
                // Cursor moves only redraw the list; the screen code stays the same.
                drawList(graphics, (FolderItem) screenStack.lastElement());
                repaint();
                return;

            default:
                break;
        }
	}

    // Sets the current card aside and shows the next one, or leaves the review when none is left.
    private void reviewKey(int nKeyCode)
    {
        // Keys -1 and -2 scroll the current dialog. Any soft key sets the card at the head of the
        // queue aside and moves on to the next one.
        switch(nKeyCode)
        {
            default: break;
            case -2:
            case -1:
                    dialog.scroll(nKeyCode);
                    drawRow(graphics, dialog);
                    repaint();
                    break;
            case -11:
            case -7: // right soft key
            case -6: // left soft key
            case -5:
                // A card whose shown state is 2 (state 2 not reversed, or state 3 reversed) counts
                // as due, so it is removed from the due count of its day.
                if((((Word) cards.elementAt(0)).getState() == 2
                    && !((Word) cards.elementAt(0)).isReversed() ||
                    ((Word) cards.elementAt(0)).getState() == 3
                    && ((Word) cards.elementAt(0)).isReversed()))
                {
                    // The card no longer counts as due on its day
                    if(((Word) cards.elementAt(0)).getDueDay() <= day)
                    {
                        // Cards due today or earlier are counted in slot 0, and the count never
                        // goes below zero.
                        if(repetitionsByDays[0] > 0){
                            repetitionsByDays[0]--;
                        }
                    }
                    else if(((Word) cards.elementAt(0))
                               .getDueDay() > day)
                    {
                        // Later cards are counted in the slot for their days from today; for
                        // example, due day 110 on day 105 is slot 5. Slots of 364 or more are not
                        // touched.
                        int nNextG = ((Word) cards.elementAt(0)).getDueDay() - day;
                        if(nNextG < 364 && repetitionsByDays[nNextG] > 0){
                            repetitionsByDays[nNextG]--;
                        }
                    }
                }
                ((Word) cards.elementAt(0)).setState((byte) 5);

                // State 5 marks the card as set aside; it moves to deletedCards so the exit path
                // saves it.
                deletedCards.addElement((Word) cards.elementAt(0));
                cards.removeElementAt(0);
                // While cards are still being loaded, wait for the next one
                boolean keepQueue = true;
                if (cards.size() > 0)
                {
                    keepQueue = true;
                }
                else
                {
                    // With the queue empty but the loader still running, this polls every 100 ms
                    // until a card arrives, or until the loader finishes without adding one, which
                    // ends the review.
                    if (store.busy == 1) {
                        try {
                            while (true) {
                                if (cards.size() != 0) {
                                    break;
                                }
                                Thread.sleep(100);
                                if (store.busy == 0 && cards.size() == 0) {
                                    keepQueue = false;
                                    break;
                                }
                            }
                        }
                        catch (final InterruptedException e) {
                        }
                    }
                    else
                    {
                        keepQueue = false;
                    }
                }
                if(keepQueue)
                {
                    String cont;
                    if (store.busy == 1) {
                        cont = "hodiny";
                    } else {
                        cont = String.valueOf(cards.size());
                    }
                    // Pops the current level, then shows the new head card the same way as the
                    // show action in the card menu.
                    screenStack.removeElementAt(screenStack.size() - 1);

                    if(!reverse)
                    {
                        dialog = createRow(0, appName,
                            cont, flip, 0, options, ((Word) cards.elementAt(0)).getFront());
                        dialog2 = createRowAlt(0, appName,
                            cont, mark123, 0, goBack, ((Word) cards.elementAt(0)).getBack());
                    }
                    else
                    {
                        dialog = createRow(0, appName,
                            cont, flip, 0, options, ((Word) cards.elementAt(0)).getBack());
                        dialog2 = createRowAlt(0, appName,
                            cont, mark123, 0, goBack, ((Word) cards.elementAt(0)).getFront());
                    }
                    drawBackground(graphics);
                    drawRow(graphics, dialog);
                    switchScreen(120, 1);

                        targetRunnable.mode = 0; // set the runnable function mode
                        targetThread = new Thread(targetRunnable);
                        targetThread.start();
                }
                else
                {
                    // With no cards left, this reuses the right soft key exit path, which saves
                    // deletedCards, this card included.
                    handleKeyMain(-7);
                }
        }
    }

    private void handleKeyResult(int code){
        // Any soft key leaves the result screen the same way the exit path does when there is no
        // summary: the database list is rebuilt or two levels are popped. Keys -1 and -2 scroll
        // the dialog.
        switch(code){
            case -11:
            case -7: // right soft key
            case -6: // left soft key
            case -5:
                      /* For a new or opened database */
                      if(((FolderItem) screenStack.elementAt(
                          0)).getCursor() == 2
                          )
                      {
                          // Offset of the selected database, used below to move the cursor back
                          // onto it in the rebuilt list.
                          int newRow = ((FolderItem) screenStack.
                                        elementAt(1)).getCursor() - 1;
                          screenStack.removeElementAt(screenStack.size() - 1);
                          // Reload the list of databases
                          Item[] items = store.loadDatabaseList(true);
                          screenStack.addElement(new FolderItem(
                              0, path, null, moveItem,
                              0, goBack, items));
                          ((FolderItem) screenStack.lastElement()).
                              addItem(new Item(11,
                                               info));
                          // Move the cursor back to the selected database
                          for(int i = 0; i < newRow; i++)
                          {
                              ((FolderItem) screenStack.lastElement()).
                                  moveSelection(-2);
                          }
                          drawList(graphics, (FolderItem) screenStack.lastElement());
                          switchScreen(110, -1);
                      }
                      else
                      {
                          // Pops two levels back to the list below the review and shows it as
                          // screen 240.
                          screenStack.removeElementAt(screenStack.size() - 1);
                          screenStack.removeElementAt(screenStack.size() - 1);
                          drawList(graphics, (FolderItem) screenStack.lastElement());
                          switchScreen(240, -1);
                      }
                      break;

            case -2:
            case -1:
                dialog.scroll(code);
                drawRow(graphics, dialog);
                repaint();
                break;
        }
    }

    /**
     * Handles the keys on the answer screen, where the card is graded.
     *
     * @param code The key code of the key pressed
     */
    private void handleKeyStudy(int code){
        // Handles the keys on the answer screen. Right soft goes back to the question as screen
        // 120. Left soft grades the card as 1 and then offers the three-grade choice list. Keys 1,
        // 2 and 3 grade the card directly. Up and down scroll the answer.
        switch(code)
        {            
            case -11:
            case -7: // right soft key
                drawBackground(graphics);
                drawRow(graphics, dialog);
                switchScreen(120, 0);
                break;

            case -6: // left soft key
            case -5:
                // Clears the whole canvas with the background colour before the schedule line and
                // the choice list are drawn.
                setColor(graphics, fontColorBackground);
                graphics.fillRect(0, 0, canvasWidth, canvasHeight);
                // advanceState(1, card) gives the graded card, which goes into deletedCards;
                // unlike key 1, this does not add to KnewIt.
                deletedCards.addElement(ByteUtil.advanceState(1, (Word) cards.elementAt(0)));
                // A graded card with repetitions left is shown as due today; otherwise its next
                // due day is shown relative to today.
                if(((Word) deletedCards.lastElement()).getRepetitions() > 0)
                {
                    if(store.busy == 1) {
                        drawScheduleInfo(graphics, 37, today, "hodiny");
                    } else {
                        drawScheduleInfo(graphics, 37, today, String.valueOf(cards.size()));
                    }
                }
                else
                {
                    // Days until the next showing; for example, due day 112 on day 105 gives 7,
                    // shown as the prefix, 7 and the suffix, while 1 uses the tomorrow label.
                    int daySpan = ((Word) deletedCards.lastElement()).getDueDay() - day;
                    if(daySpan == 1)
                    {
                        if(store.busy == 1) {
                            drawScheduleInfo(graphics, 37, tomorrow, "hodiny");
                        } else {
                            drawScheduleInfo(graphics, 37, tomorrow, String.valueOf(cards.size()));
                        }
                    }
                    else if(store.busy == 1)
                    {
                        drawScheduleInfo(graphics, 37, daysPrefix + daySpan + daysSuffix, "hodiny");
                    }
                    else
                    {
                        drawScheduleInfo(graphics, 37, daysPrefix + daySpan + daysSuffix,
                                         String.valueOf(cards.size()));
                    }
                }
                // Choice list of the three grades; the row types 37, 38 and 39 match the first
                // argument passed to drawScheduleInfo for grades 1, 2 and 3.
                screenStack.addElement(new FolderItem(0, null, null, null, 0, null,
                    new Item[]{new Item(37, mark1), new Item(38, mark2), new Item(39, mark3)}));
                drawChoiceList(graphics, (FolderItem) screenStack.lastElement());
                // Soft key labels are drawn only when the bottom bar setting is on.
                if(showSmallStatusBar)
                {
                    drawSoftKeys(graphics, selectLabel, 0, goBack);
                }
                switchScreen(152, 0);
                return;

            case -2:
            case -1:
                // Only the answer row scrolls; the question row is drawn first so it stays on
                // screen under the answer.
                dialog2.scroll(code);
                drawRow(graphics, dialog);
                drawRow(graphics, dialog2);
                repaint();
                break;

            case Canvas.KEY_NUM1:
            case Canvas.KEY_NUM2:
            case Canvas.KEY_NUM3:
                // Each number key records its grade with weight 1, 2 or 3 and advances the card
                // with that grade. For example, grading 2 twice raises FailedIt by 4.
                if(code == Canvas.KEY_NUM1)
                {
                    KnewIt++;
                    deletedCards.addElement(ByteUtil.advanceState(1, (Word) cards.elementAt(0)));
                    if(((Word) deletedCards.lastElement()).getRepetitions() > 0)
                    {
                        if(store.busy == 1) {
                            drawScheduleInfo(graphics, 37, today, "hodiny");
                        } else {
                            drawScheduleInfo(graphics, 37, today, String.valueOf(cards.size()));
                        }
                    }
                    else
                    {
                        int daySpan = ((Word) deletedCards.
                                   lastElement()).
                            getDueDay() - day;
                        if(daySpan == 1)
                        {
                            if(store.busy == 1) {
                                drawScheduleInfo(graphics, 37, tomorrow, "hodiny");
                            } else {
                                drawScheduleInfo(graphics, 37, tomorrow, String.valueOf(cards.size()));
                            }
                        }
                        else if(store.busy == 1)
                        {
                            drawScheduleInfo(graphics, 37, daysPrefix + daySpan + daysSuffix, "hodiny");
                        }
                        else
                        {
                            drawScheduleInfo(graphics, 37, daysPrefix + daySpan + daysSuffix,
                                             String.valueOf(cards.size()));
                        }
                    }
                }
                else if(code == Canvas.KEY_NUM2)
                {
                    // Grade 2 is counted twice over, and its schedule line is drawn with item type
                    // 38.
                    FailedIt += 2;
                    deletedCards.addElement(ByteUtil.advanceState(2, (Word) cards.elementAt(0)));
                    if(((Word) deletedCards.lastElement()).getRepetitions() > 0)
                    {
                        if(store.busy == 1) {
                            drawScheduleInfo(graphics, 38, today, "hodiny");
                        } else {
                            drawScheduleInfo(graphics, 38, today, String.valueOf(cards.size()));
                        }
                    }
                    else
                    {
                        int daySpan = ((Word) deletedCards.
                                   lastElement()).getDueDay() - day;
                        if(daySpan == 1)
                        {
                            if(store.busy == 1) {
                                drawScheduleInfo(graphics, 38, tomorrow, "hodiny");
                            } else {
                                drawScheduleInfo(graphics, 38, tomorrow, String.valueOf(cards.size()));
                            }
                        }
                        else if(store.busy == 1)
                        {
                            drawScheduleInfo(graphics, 38, daysPrefix + daySpan + daysSuffix, "hodiny");
                        }
                        else
                        {
                            drawScheduleInfo(graphics, 38, daysPrefix + daySpan + daysSuffix,
                                             String.valueOf(cards.size()));
                        }
                    }
                }
                else if(code == Canvas.KEY_NUM3)
                {
                    // Grade 3 adds three to NoClue, and its schedule line uses item type 39.
                    NoClue += 3;
                    deletedCards.addElement(ByteUtil.advanceState(3, (Word) cards.elementAt(0)));
                    if(((Word) deletedCards.lastElement()).getRepetitions() > 0)
                    {
                        if(store.busy == 1) {
                            drawScheduleInfo(graphics, 39, today, "hodiny");
                        } else {
                            drawScheduleInfo(graphics, 39, today, String.valueOf(cards.size()));
                        }
                    }
                    else
                    {
                        int daySpan = ((Word) deletedCards.
                                   lastElement()).getDueDay() - day;
                        if(daySpan == 1)
                        {
                            if(store.busy == 1) {
                                drawScheduleInfo(graphics, 39, tomorrow, "hodiny");
                            } else {
                                drawScheduleInfo(graphics, 39, tomorrow, String.valueOf(cards.size()));
                            }
                        }
                        else if(store.busy == 1)
                        {
                            drawScheduleInfo(graphics, 39, daysPrefix + daySpan + daysSuffix, "hodiny");
                        }
                        else
                        {
                            drawScheduleInfo(graphics, 39, daysPrefix + daySpan + daysSuffix,
                                             String.valueOf(cards.size()));
                        }
                    }
                }
                // After any direct grade, control passes to reviewState with key 0 to go on with
                // the review.
                reviewState(Canvas.KEY_NUM0);
                return;

            default:
                break;
        }
    }
}
