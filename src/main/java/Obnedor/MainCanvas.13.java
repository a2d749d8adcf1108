/*
 * Handles key presses for the session menus of a flashcard canvas and for the small list, help and
 * confirmation screens they open, one handler per screen. The menus live in screenStack as
 * Paginator pages: the top page is the visible one, element 1's cursor minus one picks the
 * database, and the cursors of the elements from index 2 up form a folder path. Starting a session
 * follows a fixed order. It rebuilds a 365-slot day table from the database header, configures the
 * store, runs it on a low-priority thread that fills cards, and polls until enough cards exist to
 * draw the first one. Help and result dialogs are held in currentDialog and never pushed, so
 * closing one just redraws the top page. Keys -1 and -2 move or scroll, -5 and -6 select, and -7
 * and -11 go back.
 */
package Obnedor;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Every handler below draws into the shared graphics field and ends with switchScreen, passing a
 * screen code and 1 when opening a deeper screen or -1 when returning to an earlier one.
 */
public final class MainCanvas extends Canvas implements TextListener, Runnable, CommandListener {
  /**
   * User-facing captions, soft-key labels and messages, passed as they are to the Paginator and
   * TextPaginator constructors.
   */
  private String selectLabel = "Vybrat";
  private String okLabel = "Ok";
  private String backLabel = "Zp\u011bt";
  String appName = "Obnedor";
  private String showAnswerLabel = "Zobrazit odpov\u011b\u010f";
  private String markLabel = "Ozn\u00e1mkovat (1,2,3)";
  private String optionsLabel = "Mo\u017enosti";
  private String knowledgeIntervalLabel = "Interval znalosti";
  private String msgNoCards = "V t\u00e9to slo\u017ece nejsou \u017e\u00e1dn\u00e9 v\u00e1mi d\u0159\u00edve u\u010den\u00e9 karti\u010dky.";
  private String msgNoCardsInInterval = "V t\u00e9to slo\u017ece nejsou \u017e\u00e1dn\u00e9 v\u00e1mi d\u0159\u00edve u\u010den\u00e9 karti\u010dky s indexem znalosti, kter\u00fd spad\u00e1 do v\u00e1mi nastaven\u00e9ho rozsahu.";
  /**
   * Entries of the knowledge-interval list in display order, so the entry at position i becomes
   * intervalIndex i once it is chosen.
   */
  String progress10 = "0%-10%";
  String rangeLabel20 = "0%-20%";
  String progress30 = "0%-30%";
  String range40 = "0%-40%";
  String rangePct50 = "0%-50%";
  String rangeLabel60 = "0%-60%";
  String rangePct70 = "0%-70%";
  String range0To80Label = "0%-80%";
  String rangePct90 = "0%-90%";
  String range100 = "0%-100% (v\u0161echny)";
  private String infoTitle = "Info";
  private String deleteDoneText = "\u00dasp\u011b\u0161n\u011b odstra\u0148eno.";
  String silverLabel = "St\u0159\u00edbrn\u00fd";
  private String labelRepeatWhen = "Kdy\u017e zn.=3, opakovat za  ";
  private String labelRepeatAfter = "Opakovat za";
  /**
   * Entries of the repeat list in display order; a chosen position i is stored as ratingIndexOld
   * or flags.
   */
  String interval2 = "2";
  String interval4 = "4";
  String interval6 = "6";
  String interval10 = "10";
  String interval2to6 = "2 - 6";
  String interval4to10 = "4 - 10";
  String interval10to20 = "10 - 20";
  String colorYellow2 = "\u017dlut\u00e1 2";
  String colorOrange = "Oran\u017eov\u00e1";
  String colorOrange2 = "Oran\u017eov\u00e1 2";
  String colorGreen = "Zelen\u00e1";
  String colorGreen2 = "Zelen\u00e1 2";
  String colorGreen3 = "Zelen\u00e1 3";
  String colorGreen4 = "Zelen\u00e1 4";
  String colorBlue = "Modr\u00e1";
  String colorBlue2 = "Modr\u00e1 2";
  String colorBlue3 = "Modr\u00e1 3";
  String colorBlue4 = "Modr\u00e1 4";
  String colorBlue5 = "Modr\u00e1 5";
  String colorPurple = "Purpurov\u00e1";
  String colorSexy1 = "Sexy 1";
  /**
   * Runnable that each session start runs on a new thread, after setting its mode to 0.
   */
  private ArcAnimator ticker;
  private Thread tickerThread;
  /**
   * Filled by the store's loader thread while the UI thread polls its size, so its length keeps
   * growing after a session has started; element 0 supplies the first card shown.
   */
  Vector cards;
  /**
   * Emptied together with cards at every session start.
   */
  private Vector answeredCards;
  /**
   * Stack of Paginator menu pages; handlers push a page to open a list and remove the last element
   * to go back.
   */
  public Vector screenStack;
  Graphics graphics;
  /**
   * Copied at session start from the repeat choice of whichever menu started the session.
   */
  private byte displayLevel;
  boolean flagE;
  boolean randomOrderOld;
  /**
   * Position chosen in the knowledge-interval list, from 0 to 9; the review session passes
   * (intervalIndex + 1) * 3000 to the store.
   */
  byte intervalIndex;
  boolean includeSubfoldersNew;
  private boolean reversed;
  /**
   * Repeat-list position for the first menu's session; it also sets where that list's selection
   * starts when reopened.
   */
  byte ratingIndexOld;
  /**
   * Toggled by the first menu's fifth item and copied into reversed when a session starts.
   */
  boolean repeatFlag;
  /**
   * Repeat-list position for the second menu's session, used just like ratingIndexOld.
   */
  byte flags;
  /**
   * Toggled by the second menu's fifth item and copied into reversed when its session starts.
   */
  boolean enabled;
  int busyCount;
  /**
   * Incremented once each time either menu starts a session.
   */
  int sessionCount;
  private Font font;
  int lineHeight;
  private int textHeight;
  /**
   * Per-day counts rebuilt at every session start from the 365 stored shorts in the database
   * header, shifted so that slot 0 means today.
   */
  private short[] dayCounts;
  /**
   * Same day numbering as the int stored in header bytes 160 to 163; their difference is the shift
   * applied to the stored counts.
   */
  static int today;
  /**
   * The visible text dialog; the info handlers scroll and redraw it and leave screenStack
   * untouched.
   */
  TextPaginator currentDialog;
  /**
   * Holds the side of the current card not shown in currentDialog, together with the mark and back
   * labels.
   */
  TextPaginator secondaryDialog;
  RecordStorage store;
  /**
   * Runs the store, which is itself the Runnable, to load cards in the background.
   */
  private Thread loaderThread;

  /**
   * Keys for the first session menu, whose items are: start, two toggles, the repeat list, a third
   * toggle and help. The cursor is 1-based, so cursor k matches item k - 1 of the page.
   */
  private void handleStudyMenuKeys(int key) {
    switch (key) {
      case -11:
      case -7: {
        // Back removes this menu and redraws the page under it before switching to code 250.
        screenStack.removeElementAt(screenStack.size() - 1);
        drawPage(graphics, (Paginator) screenStack.lastElement());
        switchScreen(250, -1);
        return;
      }
      case -6:
      case -5: {
        switch (((Paginator) screenStack.lastElement()).getCursor()) {
          case 1: {
            sessionCount++;
            // The menu settings are copied into the session fields here, so later changes in the
            // menu do not affect a running session.
            displayLevel = ratingIndexOld;
            reversed = repeatFlag;
            // serviceRepaints forces the loading screen to appear now, because the rest of this
            // branch blocks the UI thread.
            drawLoading(graphics);
            repaint();
            serviceRepaints();
            byte[] header1;
            // Header bytes 160 to 163 hold the day number of slot 0 of the stored counts. The 365
            // shorts that follow, two bytes each, start at byte 164, so the last one ends at byte
            // 893.
            int dayNum = ArcAnimator.bytesToInt((header1 = store.getDbHeader(((Paginator) screenStack.elementAt(1)).getCursor() - 1))[160], header1[161], header1[162], header1[163]);
            short[] dailyStored = new short[365];
            for (int j = 0; j < 365; j++) {
              dailyStored[j] = ArcAnimator.bytesToShort(header1[164 + (j << 1)], header1[165 + (j << 1)]);
            }
            dayCounts = new short[365];
            for (int j = 0; j < 365; j++) {
              dayCounts[j] = 0;
            }
            // Every stored day up to today is folded into slot 0. For example, if today - dayNum
            // is 3, slot 0 gets stored days 0 to 3. If today comes before dayNum, the loop bound
            // is negative and slot 0 stays 0.
            for (int j = 0; j <= ArcAnimator.min(today - dayNum, 364); j++) {
              dayCounts[0] += dailyStored[j];
            }
            // The remaining slots shift down by the same gap, so with a gap of 3, slot 1 takes
            // stored day 4. Any source index of 364 or more is skipped and leaves its slot at 0.
            int offset = ArcAnimator.max(today - dayNum, 0);
            for (int j = 1; j <= 364; j++) {
              if (j + offset < 364) {
                dayCounts[j] += dailyStored[j + offset];
              }
            }
            store.saveSettings();
            // The folder path has at most 8 levels; unused levels stay 0. The stack holds five
            // pages that are not path levels, so with 7 pages, the cursors of elements 2 and 3
            // fill levels 0 and 1. A deeper stack would overrun the array.
            byte[] flags2 = new byte[8];
            for (int j = 0; j < flags2.length; j++) {
              flags2[j] = 0;
            }
            for (int j = 0; j < screenStack.size() - 5; j++) {
              flags2[j] = (byte) ((Paginator) screenStack.elementAt(j + 2)).getCursor();
            }
            cards.removeAllElements();
            answeredCards.removeAllElements();
            // The first argument is the database index taken from element 1's cursor. This menu
            // always passes 30000, while the second menu scales its value with intervalIndex.
            store.configure(((Paginator) screenStack.elementAt(1)).getCursor() - 1, null, cards, false, false, flags2, null, flagE, false, 30000, randomOrderOld);
            loaderThread = new Thread(store);
            loaderThread.start();
            // The priority is lowered only after start, so the loader may briefly run at normal
            // priority.
            loaderThread.setPriority(1);
            boolean empty = false;
            try {
              // Wait until five cards are loaded or the loader has finished.
              while (true) {
                // The loop sleeps at least once before it checks busy. It stops as soon as five
                // cards exist, or when the loader reports busy as 0, whatever the count is then.
                if (cards.size() < 5) {
                  Thread.sleep(100L);
                  if (store.busy == 0) {
                    break;
                  }
                } else {
                  break;
                }
              }
              // Zero cards after the loader has stopped means nothing matched. An interruption
              // also falls through to this check, with whatever was loaded so far.
              if (cards.size() == 0) {
                empty = true;
              }
            } catch (InterruptedException e) {
            }
            if (empty) {
              currentDialog = new TextPaginator(0, infoTitle, null, okLabel, 0, null, msgNoCards, font, lineHeight, textHeight);
              drawRow(graphics, currentDialog);
              switchScreen(258, 1);
              // This break leaves the item switch, so no session screen or ticker starts.
              break;
            }
            drawBackground(graphics);
            // While the loader is still busy (busy equals 1), the header shows a fixed word in
            // place of the count, because the count is still growing.
            String countStr = store.busy == 1 ? "hodiny" : String.valueOf(cards.size());
            // reversed decides which side of the card is asked: the side not shown goes into
            // secondaryDialog and is revealed later.
            if (!reversed) {
              currentDialog = createRow(0, appName, countStr, showAnswerLabel, 0, optionsLabel, ((Card) cards.elementAt(0)).getFirstSide());
              secondaryDialog = createRowAlt(0, appName, countStr, markLabel, 0, backLabel, ((Card) cards.elementAt(0)).getSecondSide());
            } else {
              currentDialog = createRow(0, appName, countStr, showAnswerLabel, 0, optionsLabel, ((Card) cards.elementAt(0)).getSecondSide());
              secondaryDialog = createRowAlt(0, appName, countStr, markLabel, 0, backLabel, ((Card) cards.elementAt(0)).getFirstSide());
            }
            drawRow(graphics, currentDialog);
            switchScreen(120, 1);
            ticker.mode = 0;
            tickerThread = new Thread(ticker);
            tickerThread.start();
            break;
          }
          case 2: {
            // Flips the toggle and sets the matching item's image index from the new value, so the
            // page shows the current state.
            flagE = flagE ? false : true;
            ((ItemImage) ((Paginator) screenStack.lastElement()).getItems().elementAt(1)).setIndex(ArcAnimator.bitCountForFlag(flagE));
            drawPage(graphics, (Paginator) screenStack.lastElement());
            repaint();
            break;
          }
          case 3: {
            randomOrderOld = randomOrderOld ? false : true;
            ((ItemImage) ((Paginator) screenStack.lastElement()).getItems().elementAt(2)).setIndex(ArcAnimator.bitCountForFlag(randomOrderOld));
            drawPage(graphics, (Paginator) screenStack.lastElement());
            repaint();
            break;
          }
          case 4: {
            // Opens the repeat list with its seven choices, followed by an info item of type 11
            // that is always last.
            screenStack.addElement(new Paginator(0, labelRepeatAfter, null, selectLabel, 0, backLabel, new ItemImage[]{
                new ItemImage(0, interval2),
                new ItemImage(0, interval4),
                new ItemImage(0, interval6),
                new ItemImage(0, interval10),
                new ItemImage(0, interval2to6),
                new ItemImage(0, interval4to10),
                new ItemImage(0, interval10to20)}));
            ((Paginator) screenStack.lastElement()).addItem(new ItemImage(11, infoTitle));
            // The list starts at cursor 1, and each -2 moves it one entry further. For example, if
            // ratingIndexOld is 3, three moves land on cursor 4, the "10" entry.
            for (int j = 0; j < ratingIndexOld; j++) {
              ((Paginator) screenStack.lastElement()).moveSelection(-2);
            }
            drawPage(graphics, (Paginator) screenStack.lastElement());
            switchScreen(256, 1);
            break;
          }
          case 5: {
            repeatFlag = repeatFlag ? false : true;
            ((ItemImage) ((Paginator) screenStack.lastElement()).getItems().elementAt(4)).setIndex(ArcAnimator.bitCountForFlag(repeatFlag));
            drawPage(graphics, (Paginator) screenStack.lastElement());
            repaint();
            break;
          }
          case 6: {
            // learnOldHelp is shown as a scrollable dialog; closing it returns through code 255.
            currentDialog = new TextPaginator(0, infoTitle, null, okLabel, 0, null, learnOldHelp, font, lineHeight, textHeight);
            drawRow(graphics, currentDialog);
            switchScreen(258, 1);
            break;
          }
        }
        return;
      }
      case -2:
      case -1: {
        ((Paginator) screenStack.lastElement()).moveSelection(key);
        drawPage(graphics, (Paginator) screenStack.lastElement());
        repaint();
        return;
      }
    }
  }

  /**
   * Keys for the repeat list opened by the first menu.
   */
  private void handleRepeatMenuKeys(int key) {
    switch (key) {
      case -11:
      case -7: {
        screenStack.removeElementAt(screenStack.size() - 1);
        drawPage(graphics, (Paginator) screenStack.lastElement());
        switchScreen(255, -1);
        return;
      }
      case -6:
      case -5: {
        // The last position is the info item added after the seven choices, so choosing it shows
        // help and keeps the list open.
        if (((Paginator) screenStack.lastElement()).getCursor() == ((Paginator) screenStack.lastElement()).getItemCount()) {
          currentDialog = new TextPaginator(0, infoTitle, null, okLabel, 0, null, repeatGradeThreeHelp, font, lineHeight, textHeight);
          drawRow(graphics, currentDialog);
          switchScreen(266, 1);
          break;
        }
        // Cursor 1 to 7 maps to index 0 to 6. Only after the pop is lastElement the parent menu,
        // whose item 3 caption is rewritten to show the choice.
        ratingIndexOld = (byte) (((Paginator) screenStack.lastElement()).getCursor() - 1);
        screenStack.removeElementAt(screenStack.size() - 1);
        ((ItemImage) ((Paginator) screenStack.lastElement()).getItems().elementAt(3)).setText(new StringBuffer().append(labelRepeatWhen).append(ArcAnimator.formatFifthGroup(ratingIndexOld, this)).toString());
        drawPage(graphics, (Paginator) screenStack.lastElement());
        switchScreen(255, -1);
        return;
      }
      case -2:
      case -1: {
        ((Paginator) screenStack.lastElement()).moveSelection(key);
        drawPage(graphics, (Paginator) screenStack.lastElement());
        repaint();
        return;
      }
    }
  }

  /**
   * Shared closing behaviour: every select or back key returns to code 255 with the current top
   * page redrawn, and -1 or -2 scroll the dialog text.
   */
  private void handleInfoKeys(int key) {
    switch (key) {
      case -11:
      case -7:
      case -6:
      case -5: {
        drawPage(graphics, (Paginator) screenStack.lastElement());
        switchScreen(255, -1);
        return;
      }
      case -2:
      case -1: {
        currentDialog.scroll(key);
        drawRow(graphics, currentDialog);
        repaint();
        return;
      }
    }
  }

  /**
   * Keys for the second session menu. It mirrors the first menu but uses flags, enabled,
   * includeSubfoldersNew and intervalIndex, and its third item opens the knowledge-interval list.
   */
  private void handleReviewKeys(int key) {
    switch (key) {
      case -11:
      case -7: {
        screenStack.removeElementAt(screenStack.size() - 1);
        drawPage(graphics, (Paginator) screenStack.lastElement());
        switchScreen(250, -1);
        return;
      }
      case -6:
      case -5: {
        switch (((Paginator) screenStack.lastElement()).getCursor()) {
          case 1: {
            sessionCount++;
            // The repeat choice and the reverse toggle of this menu become the session settings.
            displayLevel = flags;
            reversed = enabled;
            drawLoading(graphics);
            repaint();
            serviceRepaints();
            byte[] header2;
            // Same header layout and day-table rebuild as the first menu's session start.
            int dayNum = ArcAnimator.bytesToInt((header2 = store.getDbHeader(((Paginator) screenStack.elementAt(1)).getCursor() - 1))[160], header2[161], header2[162], header2[163]);
            short[] dailyStored = new short[365];
            for (int j = 0; j < 365; j++) {
              dailyStored[j] = ArcAnimator.bytesToShort(header2[164 + (j << 1)], header2[165 + (j << 1)]);
            }
            dayCounts = new short[365];
            for (int j = 0; j < 365; j++) {
              dayCounts[j] = 0;
            }
            for (int j = 0; j <= ArcAnimator.min(today - dayNum, 364); j++) {
              dayCounts[0] += dailyStored[j];
            }
            int offset = ArcAnimator.max(today - dayNum, 0);
            for (int j = 1; j <= 364; j++) {
              if (j + offset < 364) {
                dayCounts[j] += dailyStored[j + offset];
              }
            }
            store.saveSettings();
            byte[] flags2 = new byte[8];
            for (int j = 0; j < flags2.length; j++) {
              flags2[j] = 0;
            }
            // Same path rule: the stack depth minus five gives the number of path levels copied,
            // at most 8.
            for (int j = 0; j < screenStack.size() - 5; j++) {
              flags2[j] = (byte) ((Paginator) screenStack.elementAt(j + 2)).getCursor();
            }
            cards.removeAllElements();
            answeredCards.removeAllElements();
            // Random order is always on here. The numeric argument is (intervalIndex + 1) * 3000:
            // index 0 gives 3000, and index 9, the all-cards range, gives 30000, the same value
            // the first menu passes.
            store.configure(((Paginator) screenStack.elementAt(1)).getCursor() - 1, null, cards, false, false, flags2, null, includeSubfoldersNew, false, (intervalIndex + 1) * 3000, true);
            loaderThread = new Thread(store);
            loaderThread.start();
            loaderThread.setPriority(1);
            boolean empty = false;
            try {
              // Wait until five cards are loaded or the loader has finished.
              while (true) {
                if (cards.size() < 5) {
                  Thread.sleep(100L);
                  if (store.busy == 0) {
                    break;
                  }
                } else {
                  break;
                }
              }
              if (cards.size() == 0) {
                empty = true;
              }
            } catch (InterruptedException e2) {
            }
            if (empty) {
              // This message differs from the first menu's because this menu also filters by
              // knowledge range.
              currentDialog = new TextPaginator(0, infoTitle, null, okLabel, 0, null, msgNoCardsInInterval, font, lineHeight, textHeight);
              drawRow(graphics, currentDialog);
              switchScreen(263, 1);
              break;
            }
            drawBackground(graphics);
            String countStr = store.busy == 1 ? "hodiny" : String.valueOf(cards.size());
            if (!reversed) {
              currentDialog = createRow(0, appName, countStr, showAnswerLabel, 0, optionsLabel, ((Card) cards.elementAt(0)).getFirstSide());
              secondaryDialog = createRowAlt(0, appName, countStr, markLabel, 0, backLabel, ((Card) cards.elementAt(0)).getSecondSide());
            } else {
              currentDialog = createRow(0, appName, countStr, showAnswerLabel, 0, optionsLabel, ((Card) cards.elementAt(0)).getSecondSide());
              secondaryDialog = createRowAlt(0, appName, countStr, markLabel, 0, backLabel, ((Card) cards.elementAt(0)).getFirstSide());
            }
            drawRow(graphics, currentDialog);
            switchScreen(120, 1);
            ticker.mode = 0;
            tickerThread = new Thread(ticker);
            tickerThread.start();
            break;
          }
          case 2: {
            includeSubfoldersNew = includeSubfoldersNew ? false : true;
            ((ItemImage) ((Paginator) screenStack.lastElement()).getItems().elementAt(1)).setIndex(ArcAnimator.bitCountForFlag(includeSubfoldersNew));
            drawPage(graphics, (Paginator) screenStack.lastElement());
            repaint();
            break;
          }
          case 3: {
            // The interval list is built without a back label. Its handler only reacts to select
            // and move keys, so a choice is the only way out.
            screenStack.addElement(new Paginator(0, knowledgeIntervalLabel, null, selectLabel, 0, null, new ItemImage[]{
                new ItemImage(0, progress10),
                new ItemImage(0, rangeLabel20),
                new ItemImage(0, progress30),
                new ItemImage(0, range40),
                new ItemImage(0, rangePct50),
                new ItemImage(0, rangeLabel60),
                new ItemImage(0, rangePct70),
                new ItemImage(0, range0To80Label),
                new ItemImage(0, rangePct90),
                new ItemImage(0, range100)}));
            // Pre-selects the stored range. For example, if intervalIndex is 4, four moves give
            // cursor 5, the 0%-50% entry.
            for (int j = 0; j < intervalIndex; j++) {
              ((Paginator) screenStack.lastElement()).moveSelection(-2);
            }
            drawPage(graphics, (Paginator) screenStack.lastElement());
            switchScreen(260, 1);
            break;
          }
          case 4: {
            screenStack.addElement(new Paginator(0, labelRepeatAfter, null, selectLabel, 0, backLabel, new ItemImage[]{
                new ItemImage(0, interval2),
                new ItemImage(0, interval4),
                new ItemImage(0, interval6),
                new ItemImage(0, interval10),
                new ItemImage(0, interval2to6),
                new ItemImage(0, interval4to10),
                new ItemImage(0, interval10to20)}));
            ((Paginator) screenStack.lastElement()).addItem(new ItemImage(11, infoTitle));
            // Pre-selects the stored repeat choice for this menu, with the same stepping as the
            // first menu.
            for (int j = 0; j < flags; j++) {
              ((Paginator) screenStack.lastElement()).moveSelection(-2);
            }
            drawPage(graphics, (Paginator) screenStack.lastElement());
            switchScreen(261, 1);
            break;
          }
          case 5: {
            enabled = enabled ? false : true;
            ((ItemImage) ((Paginator) screenStack.lastElement()).getItems().elementAt(4)).setIndex(ArcAnimator.bitCountForFlag(enabled));
            drawPage(graphics, (Paginator) screenStack.lastElement());
            repaint();
            break;
          }
          case 6: {
            currentDialog = new TextPaginator(0, infoTitle, null, okLabel, 0, null, weakCardsHelp, font, lineHeight, textHeight);
            drawRow(graphics, currentDialog);
            switchScreen(263, 1);
            break;
          }
        }
        return;
      }
      case -2:
      case -1: {
        ((Paginator) screenStack.lastElement()).moveSelection(key);
        drawPage(graphics, (Paginator) screenStack.lastElement());
        repaint();
        return;
      }
    }
  }

  /**
   * Keys for the knowledge-interval list. It has no back case, so -7 and -11 do nothing here.
   */
  private void handleIntervalKeys(int key) {
    switch (key) {
      case -6:
      case -5: {
        // Cursor 1 to 10 becomes index 0 to 9. After the pop, item 2 of the menu shows the label
        // followed by the formatted range.
        intervalIndex = (byte) (((Paginator) screenStack.lastElement()).getCursor() - 1);
        screenStack.removeElementAt(screenStack.size() - 1);
        ((ItemImage) ((Paginator) screenStack.lastElement()).getItems().elementAt(2)).setText(new StringBuffer().append(knowledgeIntervalLabel).append(" ").append(ArcAnimator.formatSeventhGroup(intervalIndex, this)).toString());
        drawPage(graphics, (Paginator) screenStack.lastElement());
        switchScreen(259, -1);
        return;
      }
      case -2:
      case -1: {
        ((Paginator) screenStack.lastElement()).moveSelection(key);
        drawPage(graphics, (Paginator) screenStack.lastElement());
        repaint();
        return;
      }
    }
  }

  /**
   * Repeat-list keys for the second menu; it stores into flags and returns through code 259.
   */
  private void handleRepeatDaysKeys(int key) {
    switch (key) {
      case -11:
      case -7: {
        screenStack.removeElementAt(screenStack.size() - 1);
        drawPage(graphics, (Paginator) screenStack.lastElement());
        switchScreen(259, -1);
        return;
      }
      case -6:
      case -5: {
        // The trailing info item is the last position. Choosing it shows the grade-three help and
        // leaves flags unchanged.
        if (((Paginator) screenStack.lastElement()).getCursor() == ((Paginator) screenStack.lastElement()).getItemCount()) {
          currentDialog = new TextPaginator(0, infoTitle, null, okLabel, 0, null, repeatGradeThreeHelp, font, lineHeight, textHeight);
          drawRow(graphics, currentDialog);
          switchScreen(268, 1);
          break;
        }
        flags = (byte) (((Paginator) screenStack.lastElement()).getCursor() - 1);
        screenStack.removeElementAt(screenStack.size() - 1);
        ((ItemImage) ((Paginator) screenStack.lastElement()).getItems().elementAt(3)).setText(new StringBuffer().append(labelRepeatWhen).append(ArcAnimator.formatFifthGroup(flags, this)).toString());
        drawPage(graphics, (Paginator) screenStack.lastElement());
        switchScreen(259, -1);
        return;
      }
      case -2:
      case -1: {
        ((Paginator) screenStack.lastElement()).moveSelection(key);
        drawPage(graphics, (Paginator) screenStack.lastElement());
        repaint();
        return;
      }
    }
  }

  /**
   * Closes the help dialog back to the second menu at code 259.
   */
  private void handleInfoSheetKeys(int key) {
    switch (key) {
      case -11:
      case -7:
      case -6:
      case -5: {
        drawPage(graphics, (Paginator) screenStack.lastElement());
        switchScreen(259, -1);
        return;
      }
      case -2:
      case -1: {
        currentDialog.scroll(key);
        drawRow(graphics, currentDialog);
        repaint();
        return;
      }
    }
  }

  /**
   * Closes a dialog back to code 252 with the top page redrawn.
   */
  private void handleNoticeKeys(int key) {
    switch (key) {
      case -11:
      case -7:
      case -6:
      case -5: {
        drawPage(graphics, (Paginator) screenStack.lastElement());
        switchScreen(252, -1);
        return;
      }
      case -2:
      case -1: {
        currentDialog.scroll(key);
        drawRow(graphics, currentDialog);
        repaint();
        return;
      }
    }
  }

  /**
   * Closes a dialog back to code 256, the code used when the first menu's repeat list opens.
   */
  private void handleEmptyDeckKeys(int key) {
    switch (key) {
      case -11:
      case -7:
      case -6:
      case -5: {
        drawPage(graphics, (Paginator) screenStack.lastElement());
        switchScreen(256, -1);
        return;
      }
      case -2:
      case -1: {
        currentDialog.scroll(key);
        drawRow(graphics, currentDialog);
        repaint();
        return;
      }
    }
  }

  /**
   * Closes a dialog back to code 261, the code used when the second menu's repeat list opens.
   */
  private void handleResultKeys(int key) {
    switch (key) {
      case -11:
      case -7:
      case -6:
      case -5: {
        drawPage(graphics, (Paginator) screenStack.lastElement());
        switchScreen(261, -1);
        return;
      }
      case -2:
      case -1: {
        currentDialog.scroll(key);
        drawRow(graphics, currentDialog);
        repaint();
        return;
      }
    }
  }

  /**
   * Closes a dialog back to code 250, the code both menus return to on back.
   */
  private void handleSummaryKeys(int key) {
    switch (key) {
      case -11:
      case -7:
      case -6:
      case -5: {
        drawPage(graphics, (Paginator) screenStack.lastElement());
        switchScreen(250, -1);
        return;
      }
      case -2:
      case -1: {
        currentDialog.scroll(key);
        drawRow(graphics, currentDialog);
        repaint();
        return;
      }
    }
  }

  /**
   * Closes a dialog back to code 240 with the top page redrawn.
   */
  private void handleFolderInfoKeys(int key) {
    switch (key) {
      case -11:
      case -7:
      case -6:
      case -5: {
        drawPage(graphics, (Paginator) screenStack.lastElement());
        switchScreen(240, -1);
        return;
      }
      case -2:
      case -1: {
        currentDialog.scroll(key);
        drawRow(graphics, currentDialog);
        repaint();
        return;
      }
    }
  }

  /**
   * Select deletes the node shown by the page below the top. Back returns to code 240 and leaves
   * everything as it was.
   */
  private void handleStatsKeys(int key) {
    switch (key) {
      case -11:
      case -7: {
        drawPage(graphics, (Paginator) screenStack.lastElement());
        switchScreen(240, -1);
        return;
      }
      case -6:
      case -5: {
        // The loading screen is flushed first, because the tree update and the file pruning below
        // run on the UI thread.
        drawLoading(graphics);
        repaint();
        serviceRepaints();
        byte[] deleteIds = new byte[8];
        for (int j = 0; j < deleteIds.length; j++) {
          deleteIds[j] = 0;
        }
        // The parent path uses the cursors of elements 2 to size - 3, and the child index is the
        // cursor of element size - 2. For example, with 6 pages, elements 2 and 3 give the parent
        // path and element 4 gives the child.
        for (int j = 0; j < screenStack.size() - 4; j++) {
          deleteIds[j] = (byte) ((Paginator) screenStack.elementAt(j + 2)).getCursor();
        }
        TreeNode.removeChild(deleteIds, (byte) ((Paginator) screenStack.elementAt(screenStack.size() - 2)).getCursor());
        // The tree is saved for the selected database before its file branch is pruned.
        store.saveTree(((Paginator) screenStack.elementAt(1)).getCursor() - 1);
        byte[] path = new byte[8];
        for (int j = 0; j < path.length; j++) {
          path[j] = 0;
        }
        // This path is one level longer than deleteIds and ends with the removed child. With 6
        // pages, it holds the cursors of elements 2, 3 and 4.
        for (int j = 0; j < screenStack.size() - 3; j++) {
          path[j] = (byte) ((Paginator) screenStack.elementAt(j + 2)).getCursor();
        }
        store.pruneBranchFile(((Paginator) screenStack.elementAt(1)).getCursor() - 1, path);
        currentDialog = new TextPaginator(0, infoTitle, null, okLabel, 0, null, deleteDoneText, font, lineHeight, textHeight);
        drawRow(graphics, currentDialog);
        switchScreen(277, 1);
        return;
      }
      case -2:
      case -1: {
        currentDialog.scroll(key);
        drawRow(graphics, currentDialog);
        repaint();
        return;
      }
    }
  }

  /**
   * Every select or back key removes the entry under the cursor of the page below the top. The
   * loop then hands over to handleFolderCommand with -11, which is the back key code.
   */
  private void handleDeleteCardKeys(int key) {
    switch (key) {
      case -11:
      case -7:
      case -6:
      case -5: {
        ((Paginator) screenStack.elementAt(screenStack.size() - 2)).getItems().removeElementAt(((Paginator) screenStack.elementAt(screenStack.size() - 2)).getCursor() - 1);
        Paginator parentPage;
        // An emptied page loses its description and drops to level 0. Otherwise, a cursor now past
        // the end moves back one. For example, with 3 items and the cursor on 3, removing index 2
        // leaves 2 items, so the cursor moves to 2.
        if ((parentPage = (Paginator) screenStack.elementAt(screenStack.size() - 2)).getItemCount() == 0) {
          parentPage.setDescription(null);
          parentPage.setLevel(0);
        } else if (parentPage.getCursor() > parentPage.getItemCount()) {
          parentPage.moveSelection(-1);
        }
        handleFolderCommand(-11);
        return;
      }
      case -2:
      case -1: {
        currentDialog.scroll(key);
        drawRow(graphics, currentDialog);
        repaint();
        return;
      }
    }
  }

}
