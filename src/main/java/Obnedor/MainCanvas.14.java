/*
 * Handles key presses for the screens that browse and edit one flashcard and start Bluetooth sync,
 * and redraws after each one. screenStack holds the open Paginator screens. Entry 1 picks the
 * database. Entries 2 through size-3 are folder levels. Entry size-2 is the card list, and the
 * last entry is the card menu. Whenever a card's daily-practice state changes or a card is
 * deleted, the handlers rebuild the database header's 365-slot count of cards due per day. They do
 * this before saving the card, so the counts and the cards stay in step. The details and confirm
 * pop-ups live in currentDialog rather than on the stack, so the card menu stays on top while they
 * show.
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
 * Canvas that draws the paginated screens and dialogs and routes key codes into the handle*Command
 * methods below.
 */
public final class MainCanvas
extends Canvas
implements TextListener, Runnable, CommandListener
{
  // Fields
  // ---------------------------------------------------------------------------

  private String        selectLabel = "Vybrat";
  private String        okLabel = "Ok";
  private String        backLabel = "Zp\u011bt";
  private String        yesLabel = "Ano";
  private String        noLabel = "Ne";
  private String        saveLabel = "Ulo\u017eit";

  private String        questionLabel = "Ot\u00e1zka";
  private String        answerLabel = "Odpov\u011b\u010f";
  /**
   * The day phrases start with two spaces because they are appended straight after labels such as
   * nextReviewLabel. inDaysPrefix, the day count and inDaysSuffix join into one phrase, for
   * example "  za 5 dní".
   */
  private String        tomorrowText = "  z\u00edtra";
  private String        inDaysPrefix = "  za ";
  private String        inDaysSuffix = " dn\u00ed";
  private String        cardTitlePrefix = "Karti\u010dka: ";
  String                rangeTo10Text = "0%-10%";
  String                rangeTo30Text = "0%-30%";
  String                rangeTo40Text = "0%-40%";
  private String        undefinedText = "Nedefinov\u00e1no";
  private String        confirmTitle = "Potvrdit";
  private String        infoTitle = "Info";
  private String        deletedText = "\u00dasp\u011b\u0161n\u011b odstra\u0148eno.";
  private String        showDetailsText = "Zobrazit podrobnosti";
  private String        changeQuestionText = "Zm\u011bnit ot\u00e1zku";
  private String        changeAnswerText = "Zm\u011bnit odpov\u011b\u010f";
  private String        useInDailyText = "Pou\u017e\u00edt v Denn\u00edm procvi\u010den\u00ed";
  private String        deleteCardText = "Odstranit tuto karti\u010dku";
  private String        confirmDeleteText = "Chcete opravdu odstranit tuto karti\u010dku?";
  private String        detailsTitle = "Podrobnosti";
  private String        questionHeader = "OT\u00c1ZKA";
  private String        answerHeader = "ODPOV\u011a\u010e";
  private String        knowledgeLabel = "ZNALOST:  ";
  private String        learnedLabel = "U\u010cENO:  ";
  private String        nextReviewLabel = "P\u0158\u00cd\u0160T\u00cd PR.:";
  private String        lastReviewLabel = "POSLEDN\u00cd PR.:";
  private String        neverText = "  nikdy";
  private String        todayText = "  dnes";
  private String        yesterdayText = "  v\u010dera";
  private String        daysAgoPrefix = "  p\u0159ed ";
  private String        daysAgoSuffix = " dny";
  private String        notSupportedTitle = "Nen\u00ed podporov\u00e1n";
  private String        pleaseWaitTitle = "\u010cekejte pros\u00edm";
  private String        calibratingText = "Prob\u00edh\u00e1 kalibrace p\u0159ipojen\u00ed k po\u010d\u00edta\u010di...";
  String                lowMemoryText = "Nem\u00e1te dostatek voln\u00e9ho m\u00edsta v mobilu. Zkuste smazat n\u011bjakou jinou aplikaci, nebo n\u011bkter\u00e9 slo\u017eky \u010di karti\u010dky v Obnedor a akci opakujte.";
  String                silverText = "St\u0159\u00edbrn\u00fd";
  String                sexy2Text = "Sexy 2";
  String                sexy3Text = "Sexy 3";
  String                sexy4Text = "Sexy 4";
  String                leftText = "Vlevo";
  String                centerText = "Na st\u0159ed";

  /**
   * Owning MIDlet; its display is used to put the TextBox editors on screen.
   */
  Obnedor_2 midlet;

  int screenState;

  /**
   * Cards of the open folder, in the same order as the card entries of the list screen. A card's
   * index is the list cursor minus one, minus the number of folder entries that
   * TreeNode.countChildren reports for the current path.
   */
  Vector cards;

  // Stack of Paginator screens
  public Vector screenStack;

  /**
   * Target of drawPage, drawRow and drawLoading; handlers draw into it and then call repaint.
   */
  Graphics graphics;

  /**
   * Editor for a card's question or answer. It gets okCommand and cancelCommand, with this canvas
   * as the listener.
   */
  private TextBox       textBox;

  private Command       okCommand;

  private Command       cancelCommand;

  int busyCount;

  /**
   * font, lineHeight and textHeight are passed unchanged into every TextPaginator built here.
   */
  private Font font;
  int lineHeight;
  private int textHeight;

  /**
   * Cards due per day: slot 0 counts cards due today or overdue, and slot d counts cards due d
   * days from today. It is rebuilt from the database header before each save.
   */
  private short[] dayCounts;
  /**
   * Day number on the same scale as a card's next and last review days and the header's last-check
   * day.
   */
  static int today;

  /**
   * The dialog now shown, which the -1 and -2 keys scroll.
   */
  TextPaginator    currentDialog;

  /**
   * Bluetooth sync helper and the service URL it returns. urlLoaded is true only when the URL came
   * from loadUrl rather than from a fresh findService search.
   */
  private BluetoothSync loader;
  private String serviceUrl;
  private boolean urlLoaded;

  /**
   * Card store. Its header for a database holds the last-check day in bytes 0xa0 to 0xa3 and 365
   * two-byte day counts from 0xa4, with day i at 0xa4+2i (day 10 at 0xb8 and 0xb9).
   */
  Database dataBase;

  /**
   * Handlers that edit, toggle or delete a card first poll until this thread has ended.
   */
  private Thread workerThread;

///////////////////////////////////////////////////////////////////////////////
// Key and command processing methods
///////////////////////////////////////////////////////////////////////////////

  private void handleReviewCommand(int key) {
    int temp;
    int shift;
    Card card;
    String temp1;
    String temp2;

    // Keys on the card menu: -7 and -11 leave it, -5 and -6 run the selected item, and -1 and -2
    // move the selection.
    switch (key) {

      case -7: case -11:
        // Path of folder cursors, one byte per level and zero-padded to 8. TreeNode.countChildren
        // uses it to count the folder entries that come before the cards in the list.
        byte[] path1 = new byte[8];
        for (int j = 0; j < path1.length; j ++)
          path1[j] = 0x00;
        // Folder screens sit between index 2 and the card list. With a stack of 6 that is entries
        // 2 and 3, so the loop runs size-4 times.
        for (int j = 0; j < screenStack.size() - 4; j ++)
        {
          path1[j] = (byte) ((Paginator) screenStack.elementAt(j + 2)).getCursor();
        }
        byte toPlusOne1 = TreeNode.countChildren(path1);
        // The card list is one below the card menu. Its 1-based cursor, less the folder entries,
        // gives the index into cards.
        card = (Card) cards.elementAt(((Paginator) screenStack.elementAt(screenStack.size() - 2))
                                      .getCursor() - 1 - toPlusOne1);
        // A pending daily-practice toggle changes the due counts, so the header is rebuilt and
        // saved before the card. An edit of text alone only saves the card.
        if (card.isStateChanged()) {
          byte[] dbHeader;
          // Screen 1's cursor, less one, selects which database's header and cards are written.
          dbHeader = dataBase.getDbHeader(((Paginator) screenStack.elementAt(1)).getCursor() - 1);
          int lastCheckDays = Utils.bytesToInt(dbHeader[0xa0], dbHeader[0xa1], dbHeader[0xa2], dbHeader[0xa3]);
          // The stored counts are relative to the last-check day, not to today.
          short[] oldDayCounts = new short[365];
          for (int i = 0; i <= 364; i ++)
            oldDayCounts[i] = Utils.bytesToShort(dbHeader[(i << 1) + 0xa4], dbHeader[(i << 1) + 0xa5]);
          // Rebuild the per-day review counts, shifted to today
          dayCounts = new short[365];
          // Slots that have come due since the last check fold into slot 0, and the rest shift
          // down. With the last check 3 days ago, slot 0 becomes old[0]+old[1]+old[2]+old[3], slot
          // 1 becomes old[4], and so on.
          for (int i = 0; i <= 364; i ++)
            dayCounts[i] = 0;
          for (int i = 0; i <= Utils.min(today - lastCheckDays, 364); i ++)
            dayCounts[0] += oldDayCounts[i];
          shift = Utils.max(today - lastCheckDays, 0);
          for (int i = 1; i <= 364; i ++)
            if (i + shift < 364)
              dayCounts[i] += oldDayCounts[i + shift];
          // State 3 means the card was just taken out of daily practice, so its due slot loses
          // one. The count is never pushed below zero.
          if (card.getState() == 3)
          {
            if (card.getNextReviewDay() <= today)
            {
              if (dayCounts[0] > 0)
                dayCounts[0] --;
            } else {
              temp = card.getNextReviewDay();
              temp -= today;
              if (temp < 364)
                if (dayCounts[temp] > 0)
                  dayCounts[temp] --;
            }
          }
          // State 2 means the card was just put into daily practice, so its due slot gains one. A
          // due day 364 or more days ahead has no slot.
          if (card.getState() == 2)
          {
            if (card.getNextReviewDay() <= today)
            {
              dayCounts[0] ++;
            } else {
              temp = card.getNextReviewDay();
              temp -= today;
              if (temp < 364)
              {
                dayCounts[temp] ++;
              } else {
                showError("Error: The vocabulary should be repeated in more than 364 days. Report this bug to Obnedor team please.");
              }
            }
          }
          // The header is saved with today as the new last-check day, so the next rebuild shifts
          // from here.
          dataBase.saveDbHeader(((Paginator) screenStack.elementAt(1)).getCursor() - 1, today, dayCounts);
          dataBase.saveWord(((Paginator) screenStack.elementAt(1)).getCursor() - 1, card, null);
          card.setStateChanged(false);
          card.setEdited(false);
        } else if (card.isEdited()) {
          dataBase.saveWord(((Paginator) screenStack.elementAt(1)).getCursor() - 1, card, null);
          card.setEdited(false);
        }
        // Pops the card menu and refreshes the selected list row's icon and "question - answer"
        // text to match the saved card.
        screenStack.removeElementAt(screenStack.size() - 1);
        ((ItemImage) ((Paginator) screenStack.lastElement()).getItems().
         elementAt(((Paginator) screenStack.lastElement()).getCursor() - 1)).setIcon(Utils.codeForType(card.getState(), card.getKnowledge()));
        ((ItemImage) ((Paginator) screenStack.lastElement()).getItems().
         elementAt(((Paginator) screenStack.lastElement()).getCursor() - 1)).setText((new StringBuffer()).append(card.getQuestion()).append(" - ").append(card.getAnswer()).toString());
        drawPage(graphics, (Paginator) screenStack.lastElement());
        switchScreen(220, -1);
        // Flags the database so other screens know their contents changed.
        dataBase.updateUi = true;
        break;

      case -5: case -6:
        byte[] path2 = new byte[8];
        for (int j = 0; j < path2.length; j ++)
          path2[j] = 0x00;
        for (int j = 0; j < screenStack.size() - 4; j ++)
        {
          path2[j] = (byte) ((Paginator) screenStack.elementAt(j + 2)).getCursor();
        }
        byte toPlusOne2 = TreeNode.countChildren(path2);
        card = (Card) cards.elementAt(((Paginator) screenStack.elementAt(screenStack.size() - 2))
                                      .getCursor() - 1 - toPlusOne2);
        // Menu items in order, by 1-based cursor: details, change question, change answer,
        // daily-practice toggle, delete.
        switch (((Paginator) screenStack.lastElement()).getCursor()) {
          case 1:
            // The next review shows only for a card in state 2 with a nonzero day. Otherwise it
            // reads "never".
            if ((card.getNextReviewDay() != 0) && (card.getState() == 2))
              if (card.getNextReviewDay() - today == 0)
                temp1 = todayText;
              else
                if (card.getNextReviewDay() - today == 1)
                  temp1 = tomorrowText;
                else
                  temp1 = (new StringBuffer()).append(inDaysPrefix).append(card.getNextReviewDay() -
                   today).append(inDaysSuffix).toString();
            else
              temp1 = neverText;
            // A last review day of 0 means the card has never been reviewed.
            if (card.getLastReviewDay() == 0)
              temp2 = neverText;
            else
              if (today - card.getLastReviewDay() == 0)
                temp2 = todayText;
              else
                if (today - card.getLastReviewDay() == 1)
                  temp2 = yesterdayText;
                else
                  temp2 = (new StringBuffer()).append(daysAgoPrefix).append(today -
                   card.getLastReviewDay()).append(daysAgoSuffix).toString();
            // The subtitle is position/total among cards only, with folder entries taken out.
            // Knowledge is shown as knowledge/300, so 15000 reads 50%.
            currentDialog = new TextPaginator(0, detailsTitle, (new StringBuffer()).append(((Paginator) screenStack.elementAt(screenStack.size() - 2)).getCursor() - (int) toPlusOne2).append("/").append(((Paginator) screenStack.elementAt(screenStack.size() - 2)).getItemCount() - (int) toPlusOne2).toString(), okLabel, 0, null, (new StringBuffer()).append(questionHeader).append(" (").append(Utils.pickOrDefault(card.getQuestionLanguage(), languageNames, undefinedText)).append("):").append(separator).append(card.getQuestion()).append(separator).append(separator).append(answerHeader).append(" (").append(Utils.pickOrDefault(card.getAnswerLanguage(), languageNames, undefinedText)).append("):").append(separator).append(card.getAnswer()).append(separator).append(separator).append(separator).append(knowledgeLabel).append(card.getKnowledge() / 300).append("%").append(separator).append(learnedLabel).append(card.getReviewCount()).append("x").append(separator).append(nextReviewLabel).append(temp1).append(separator).append(lastReviewLabel).append(temp2).toString(), font, lineHeight, textHeight);
            drawRow(graphics, currentDialog);
            switchScreen(292, 1);
            break;
          case 2:
            // If the worker thread is still running, shows a loading screen, then polls every 70
            // ms until it ends before opening the editor. Interruptions are ignored.
            if (workerThread.isAlive()) {
              drawLoading(graphics);
              repaint();
              serviceRepaints();
            }
            try {
              while (workerThread.isAlive())
                Thread.sleep(70L);
            } catch (Exception e){};
            // The question is passed through Utils.unescapeNewlines before editing, and input is
            // capped at 984 characters. The result comes back through this canvas's commandAction.
            textBox = new TextBox(questionLabel, Utils.unescapeNewlines(card.getQuestion()),
                                  984, 0);
            textBox.addCommand(okCommand);
            textBox.addCommand(cancelCommand);
            textBox.setCommandListener((CommandListener)this);
            midlet.display.setCurrent(textBox);
            break;
          case 3:
            if (workerThread.isAlive()) {
              drawLoading(graphics);
              repaint();
              serviceRepaints();
            }
            try {
              while (workerThread.isAlive())
                Thread.sleep(70L);
            } catch (Exception e){};
            textBox = new TextBox(answerLabel, Utils.unescapeNewlines(card.getAnswer()),
                                  984, 0);
            textBox.addCommand(okCommand);
            textBox.addCommand(cancelCommand);
            textBox.setCommandListener((CommandListener)this);
            midlet.display.setCurrent(textBox);
            break;
          case 4:
            if (workerThread.isAlive()) {
              drawLoading(graphics);
              repaint();
              serviceRepaints();
            }
            try {
              while (workerThread.isAlive())
                Thread.sleep(70L);
            } catch (Exception e){};
            // Pressing this item twice cancels the pending change. The right caption then reads
            // Save only while a change is pending.
            if (!card.isStateChanged()) {
              card.setStateChanged(true);
            } else {
              card.setStateChanged(false);
            }
            if (card.isStateChanged())
              ((Paginator) screenStack.lastElement()).setCaption(saveLabel);
            else
              ((Paginator) screenStack.lastElement()).setCaption(backLabel);
            // Toggle whether the card takes part in daily practice
            temp = -1;
            // The state toggles within a pair, 0↔1 and 2↔3. Any other value sets temp to -1.
            if (card.getState() == 0)
              temp = 1;
            if (card.getState() == 1)
              temp = 0;
            if (card.getState() == 2)
              temp = 3;
            if (card.getState() == 3)
              temp = 2;
            if (temp == -1)
              showError(" Error in key270 case 4. State of the vocabulary was not changed because the original value was not 1, 2, 3 or 4. Please report this error to Obnedor team.");
            // Updates the title icon and the checkbox icon of the fourth item, index 3, to the new
            // state.
            card.setState((byte) temp);
            ((Paginator) screenStack.lastElement()).setTitleIcon(Utils.codeForType((byte) temp, card.getKnowledge()));
            ((ItemImage) ((Paginator) screenStack.lastElement()).getItems().elementAt(3)).setIcon(Utils.pickBitCount(card.getState()));
            drawPage(graphics, (Paginator) screenStack.lastElement());
            repaint();
            // Stays on the card menu, so no switchScreen call.
            return;
          case 5:
            if (workerThread.isAlive()) {
              drawLoading(graphics);
              repaint();
              serviceRepaints();
            }
            try {
              while (workerThread.isAlive())
                Thread.sleep(70L);
            } catch (Exception e){};
            // Confirms the delete with Yes on the left and No on the right.
            currentDialog = new TextPaginator(0, confirmTitle, null, yesLabel, 0, noLabel, confirmDeleteText, font, lineHeight, textHeight);
            drawRow(graphics, currentDialog);
            switchScreen(294, 1);
            break;
        }
        break;

      // -1 and -2 go straight to moveSelection as the direction.
      case -2: case -1:
        ((Paginator) screenStack.lastElement()).moveSelection(key);
        drawPage(graphics, (Paginator) screenStack.lastElement());
        repaint();
        break;
    }
  }

  private void handleDetailsCommand(int i) {
    String s;
    Card card;
    // Keys on the details dialog: -1 and -2 scroll, -3 and -4 step to the previous or next card,
    // and the soft and select keys close it.
    switch (i) {
      case -1: case -2:
        currentDialog.scroll(i);
        drawRow(graphics, currentDialog);
        repaint();
        break;

      case -3:
        // Steps to the previous card by popping its card menu and moving up in the list. Rows with
        // index 21 are skipped, so the step lands on a card.
        screenStack.removeElementAt(screenStack.size() - 1);
        ((Paginator) screenStack.lastElement()).moveSelection(-1);
        while (((ItemImage) ((Paginator) screenStack.lastElement()).getItems().
                elementAt(((Paginator) screenStack.lastElement()).getCursor() - 1)).getIndex() == 21)
          ((Paginator) screenStack.lastElement()).moveSelection(-1);
        byte[] path0 = new byte[8];
        for (int j = 0; j < path0.length; j ++)
          path0[j] = 0x00;
        // The card menu has been popped here, so folder screens end at size-3 rather than size-4.
        for (int j = 0; j < screenStack.size() - 3; j ++)
          path0[j] = (byte) ((Paginator) screenStack.elementAt(j + 2)).getCursor();
        byte toPlusOne0 = TreeNode.countChildren(path0);
        int cardIndex = ((Paginator) screenStack.lastElement()).getCursor() - 1 - toPlusOne0;
        String cardName = ((Card) cards.elementAt(cardIndex)).getQuestion();
        // Builds a fresh card menu for the newly selected card and pushes it back, so the stack
        // keeps its layout for the handlers above.
        screenStack.addElement(new Paginator(0, (new StringBuffer()).append(cardTitlePrefix).append(cardName).toString(), null, selectLabel, 0, backLabel, new ItemImage[] { new ItemImage(27, showDetailsText), new ItemImage(19, changeQuestionText), new ItemImage(19, changeAnswerText), new ItemImage(Utils.pickBitCount(((Card) cards.elementAt(cardIndex)).getState()), useInDailyText), new ItemImage(20, deleteCardText) }));
        // Same next-review and last-review text rules as the details item on the card menu.
        if ((card = (Card) cards.elementAt(cardIndex)).getNextReviewDay() == 0 || card.getState() != 2)
          s = neverText;
        else
        if (card.getNextReviewDay() - today == 0)
          s = todayText;
        else
        if (card.getNextReviewDay() - today == 1)
          s = tomorrowText;
        else
          s = (new StringBuffer()).append(inDaysPrefix).append(card.getNextReviewDay() - today).append(inDaysSuffix).toString();
        String s2;
        if (card.getLastReviewDay() == 0)
          s2 = neverText;
        else
        if (today - card.getLastReviewDay() == 0)
          s2 = todayText;
        else
        if (today - card.getLastReviewDay() == 1)
          s2 = yesterdayText;
        else
          s2 = (new StringBuffer()).append(daysAgoPrefix).append(today - card.getLastReviewDay()).append(daysAgoSuffix).toString();
        // The dialog is rebuilt for the new card. switchScreen gets -1 here and 1 for the step
        // forward.
        currentDialog = new TextPaginator(0, detailsTitle, (new StringBuffer()).append(((Paginator)screenStack.elementAt(screenStack.size() - 2)).getCursor() - (int) toPlusOne0).append("/").append(((Paginator)screenStack.elementAt(screenStack.size() - 2)).getItemCount() - (int) toPlusOne0).toString(), okLabel, 0, null, (new StringBuffer()).append(questionHeader).append(" (").append(Utils.pickOrDefault(card.getQuestionLanguage(), languageNames, undefinedText)).append("):").append(separator).append(card.getQuestion()).append(separator).append(separator).append(answerHeader).append(" (").append(Utils.pickOrDefault(card.getAnswerLanguage(), languageNames, undefinedText)).append("):").append(separator).append(card.getAnswer()).append(separator).append(separator).append(separator).append(knowledgeLabel).append(card.getKnowledge() / 300).append("%").append(separator).append(learnedLabel).append(card.getReviewCount()).append("x").append(separator).append(nextReviewLabel).append(s).append(separator).append(lastReviewLabel).append(s2).toString(), font, lineHeight, textHeight);
        drawRow(graphics, currentDialog);
        switchScreen(292, -1);
        break;

      case -4:
        // Steps to the next card. This mirrors the -3 branch but with moveSelection(-2).
        screenStack.removeElementAt(screenStack.size() - 1);
        ((Paginator) screenStack.lastElement()).moveSelection(-2);
        while (((ItemImage) ((Paginator) screenStack.lastElement()).getItems().
                elementAt(((Paginator) screenStack.lastElement()).getCursor() - 1)).getIndex() == 21)
          ((Paginator) screenStack.lastElement()).moveSelection(-2);
        byte[] path1 = new byte[8];
        for (int j = 0; j < path1.length; j ++)
          path1[j] = 0x00;
        for (int j = 0; j < screenStack.size() - 3; j ++)
          path1[j] = (byte) ((Paginator) screenStack.elementAt(j + 2)).getCursor();
        byte toPlusOne1 = TreeNode.countChildren(path1);
        cardIndex = ((Paginator) screenStack.lastElement()).getCursor() - 1 - toPlusOne1;
        cardName = ((Card) cards.elementAt(cardIndex)).getQuestion();
        screenStack.addElement(new Paginator(0, (new StringBuffer()).append(cardTitlePrefix).append(cardName).toString(), null, selectLabel, 0, backLabel, new ItemImage[] { new ItemImage(27, showDetailsText), new ItemImage(19, changeQuestionText), new ItemImage(19, changeAnswerText), new ItemImage(Utils.pickBitCount(((Card) cards.elementAt(cardIndex)).getState()), useInDailyText), new ItemImage(20, deleteCardText) }));
        if ((card = (Card) cards.elementAt(cardIndex)).getNextReviewDay() == 0 || card.getState() != 2)
          s = neverText;
        else
        if (card.getNextReviewDay() - today == 0)
          s = todayText;
        else
        if (card.getNextReviewDay() - today == 1)
          s = tomorrowText;
        else
          s = (new StringBuffer()).append(inDaysPrefix).append(card.getNextReviewDay() - today).append(inDaysSuffix).toString();
        if (card.getLastReviewDay() == 0)
          s2 = neverText;
        else
        if (today - card.getLastReviewDay() == 0)
          s2 = todayText;
        else
        if (today - card.getLastReviewDay() == 1)
          s2 = yesterdayText;
        else
          s2 = (new StringBuffer()).append(daysAgoPrefix).append(today - card.getLastReviewDay()).append(daysAgoSuffix).toString();
        currentDialog = new TextPaginator(0, detailsTitle, (new StringBuffer()).append(((Paginator)screenStack.elementAt(screenStack.size() - 2)).getCursor() - (int) toPlusOne1).append("/").append(((Paginator)screenStack.elementAt(screenStack.size() - 2)).getItemCount() - (int) toPlusOne1).toString(), okLabel, 0, null, (new StringBuffer()).append(questionHeader).append(" (").append(Utils.pickOrDefault(card.getQuestionLanguage(), languageNames, undefinedText)).append("):").append(separator).append(card.getQuestion()).append(separator).append(separator).append(answerHeader).append(" (").append(Utils.pickOrDefault(card.getAnswerLanguage(), languageNames, undefinedText)).append("):").append(separator).append(card.getAnswer()).append(separator).append(separator).append(separator).append(knowledgeLabel).append(card.getKnowledge() / 300).append("%").append(separator).append(learnedLabel).append(card.getReviewCount()).append("x").append(separator).append(nextReviewLabel).append(s).append(separator).append(lastReviewLabel).append(s2).toString(), font, lineHeight, textHeight);
        drawRow(graphics, currentDialog);
        switchScreen(292, 1);
        break;

      // Every closing key returns to the card menu, which is still on top of the stack.
      case -6: case -5: case -7: case -11:
        drawPage(graphics, (Paginator) screenStack.lastElement());
        switchScreen(290, -1);
        break;
    }
  }

  private void handleInfoCommand2(int i) {
    // Scrolls on -1 and -2. On -5 and -6 it swaps in the "deleted" notice. On -7 and -11 it
    // returns to the card menu.
    switch (i) {
      case -1: case -2:
        currentDialog.scroll(i);
        drawRow(graphics, currentDialog);
        repaint();
        break;

      case -5: case -6:
        // Only replaces the dialog. The card itself is removed in handleRemoveCardCommand.
        currentDialog = new TextPaginator(0, infoTitle, null, okLabel, 0, null, deletedText, font, lineHeight, textHeight);
        drawRow(graphics, currentDialog);
        switchScreen(295, 1);
        break;

      case -7: case -11:
        drawPage(graphics, (Paginator) screenStack.lastElement());
        switchScreen(290, -1);
        break;
    }
  }

  private void handleRemoveCardCommand(int key) {
    int temp;
    int shift;
    Card card;

    // Any soft or select key deletes the card, and -1 and -2 scroll the notice.
    switch (key) {

      case -5: case -6: case -7: case -11:
        // The card menu is still on the stack, so the path and card index match
        // handleReviewCommand.
        byte[] path0 = new byte[8];
        for (int j = 0; j < path0.length; j ++)
          path0[j] = 0x00;
        for (int j = 0; j < screenStack.size() - 4; j ++)
          path0[j] = (byte) ((Paginator) screenStack.elementAt(j + 2)).getCursor();
        byte toPlusOne0 = TreeNode.countChildren(path0);
        // Also fetched before the loop so the header can be rebuilt around this card.
        card = (Card) cards.elementAt(((Paginator) screenStack.elementAt(screenStack.size() - 2)).getCursor() - 1 - toPlusOne0);
        byte[] dbHeader;
        dbHeader = dataBase.getDbHeader(((Paginator) screenStack.elementAt(1)).getCursor() - 1);
        int lastCheckDays = Utils.bytesToInt(dbHeader[0xa0], dbHeader[0xa1], dbHeader[0xa2], dbHeader[0xa3]);
        short[] oldDayCounts = new short[365];
        for (int i = 0; i <= 364; i ++)
          oldDayCounts[i] = Utils.bytesToShort(dbHeader[(i << 1) + 0xa4], dbHeader[(i << 1) + 0xa5]);
        // Rebuild the per-day review counts, shifted to today
        dayCounts = new short[365];
        for (int i = 0; i <= 364; i ++)
          dayCounts[i] = 0;
        for (int i = 0; i <= Utils.min(today - lastCheckDays, 364); i ++)
          dayCounts[0] += oldDayCounts[i];
        shift = Utils.max(today - lastCheckDays, 0);
        for (int i = 1; i <= 364; i ++)
          if (i + shift < 364)
            dayCounts[i] += oldDayCounts[i + shift];
        // The header still counts a card that is saved as in daily practice. That means state 2
        // with no pending toggle, or state 3 whose toggle out is not yet saved. Only such a card
        // is taken off its due slot.
        if ((card.getState() == 2 && ! card.isStateChanged()) || (card.getState() == 3 && card.isStateChanged()))
        {
          if (card.getNextReviewDay() <= today)
          {
            if (dayCounts[0] > 0)
              dayCounts[0] --;
          } else {
            temp = card.getNextReviewDay();
            temp -= today;
            if (temp < 364)
              if (dayCounts[temp] > 0)
                dayCounts[temp] --;
          }
        }
        dataBase.saveDbHeader(((Paginator) screenStack.elementAt(1)).getCursor() - 1, today, dayCounts);
        // State 5 marks the card as deleted in the store, so it is saved rather than erased.
        card.setState((byte) 5);
        dataBase.saveWord(((Paginator) screenStack.elementAt(1)).getCursor() - 1, card, null);
        // After the pop, the card list is on top, so size-1 here is the same screen as size-2
        // above.
        screenStack.removeElementAt(screenStack.size() - 1);
        cards.removeElementAt(((Paginator) screenStack.elementAt(screenStack.size() - 1)).getCursor() - 1 - toPlusOne0);
        ((Paginator) screenStack.lastElement()).getItems().removeElementAt(((Paginator) screenStack.lastElement()).getCursor() - 1);
        ((Paginator) screenStack.lastElement()).moveSelection(-1);
        // An empty list clears the description. If the cursor lands on a row with index 21, the
        // level is set to 26. The subtitle then shows the new card count, for example "(12)".
        if (((Paginator) screenStack.lastElement()).getItems().size() == 0)
          ((Paginator) screenStack.lastElement()).setDescription(null);
        else if (((ItemImage) ((Paginator) screenStack.lastElement()).getItems().
                  elementAt(((Paginator) screenStack.lastElement()).getCursor() - 1)).getIndex() == 21)
          ((Paginator) screenStack.lastElement()).setLevel(26);
        ((Paginator) screenStack.lastElement()).setSubtitle((new StringBuffer()).append("(").append(cards.size()).append(")").toString());
        drawPage(graphics, (Paginator) screenStack.lastElement());
        if (((Paginator) screenStack.lastElement()).getItems().size() == 0)
          drawEmptyMessage(graphics);
        // Returns to the card list state and flags the database as changed.
        switchScreen(220, -1);
        dataBase.updateUi = true;
        break;

      case -1: case -2:
        currentDialog.scroll(key);
        drawRow(graphics, currentDialog);
        repaint();
        break;
    }
  }

  private void handleEditCommand(int key) {
    switch (key) {
      // Leaves this menu by popping it and switching to state 0.
      case -7: case -11:
        screenStack.removeElementAt(screenStack.size() - 1);
        drawPage(graphics, (Paginator) screenStack.lastElement());
        switchScreen(0, -1);
        break;

      case -5: case -6:
        switch (((Paginator) screenStack.lastElement()).getCursor()) {
          case 1:
            // Item 1 shows connection help with a Back option if Bluetooth is present, or a
            // not-supported notice otherwise. Item 2 shows sync information.
            if (BluetoothSync.isBluetoothAvailable())
            {
              currentDialog = new TextPaginator(0, infoTitle, null, okLabel, 0, backLabel, bluetoothConnectHelp, font, lineHeight, textHeight);
              drawRow(graphics, currentDialog);
              switchScreen(303, 1);
            } else {
              currentDialog = new TextPaginator(0, notSupportedTitle, null, okLabel, 0, null, bluetoothNotSupportedText, font, lineHeight, textHeight);
              drawRow(graphics, currentDialog);
              switchScreen(304, 1);
            }
            break;
          case 2:
            currentDialog = new TextPaginator(0, infoTitle, null, okLabel, 0, null, bluetoothSyncInfo, font, lineHeight, textHeight);
            drawRow(graphics, currentDialog);
            switchScreen(304, 1);
            break;
        }
        break;

      // -1 and -2 move the menu selection.
      case -1: case -2:
        ((Paginator) screenStack.lastElement()).moveSelection(key);
        drawPage(graphics, (Paginator) screenStack.lastElement());
        repaint();
        break;
    }
  }

  private void handleSyncCommand3(int i) {
    switch (i) {
      case -1: case -2:
        currentDialog.scroll(i);
        drawRow(graphics, currentDialog);
        repaint();
        break;

      // Starts sync. screenState is set to -1 before the blocking Bluetooth calls that follow.
      case -5: case -6:
        screenState = -1;
        loader = new BluetoothSync(this);
        serviceUrl = null;
        urlLoaded = false;
        // First tries the URL that loadUrl returns. Only if that is null does it search with
        // findService.
        serviceUrl = loader.loadUrl();
        if(serviceUrl != null)
        {
            urlLoaded = true;
        } else
        {
            // Painted and flushed with serviceRepaints before findService blocks, so the wait
            // message is on screen during the search.
            currentDialog = new TextPaginator(0, pleaseWaitTitle, null, null, 0, null, calibratingText, font, lineHeight, textHeight);
            drawRow(graphics, currentDialog);
            repaint();
            serviceRepaints();
            serviceUrl = loader.findService();
        }
        // A URL found either way goes to onText, the TextListener callback. Without one, a
        // BluetoothScanner is started with this canvas.
        if(serviceUrl != null)
        {
            onText(serviceUrl);
        } else
        {
            new BluetoothScanner(this);
        }
        break;

      // Closing the dialog returns to the screen below with state 300.
      case -7: case -11:
        drawPage(graphics, (Paginator) screenStack.lastElement());
        switchScreen(300, -1);
        break;
    }
  }

  /**
   * Single pilcrow character, put between the lines of the details text. Card text is passed
   * through Utils.unescapeNewlines only before editing.
   */
  public String separator = new StringBuffer().append('\u00B6').toString();

}
