/*
 * Key handling for a flash-card canvas: folder browsing and folder actions, downloading cards by
 * ID through a sync task, and sharing a folder tree. Every handler takes a key code and routes it
 * by key group. Slow work runs on a second thread: a SyncNet command, or a RecordStorage load set
 * up with configure. The result is shown by building a TextPaginator dialog or Paginator page,
 * drawing it into the shared graphics field and calling switchScreen. screenStack holds the page
 * hierarchy, and the cursors of its pages make up the 8-byte folder path passed to TreeNode and
 * the store. The static Chunk.items and CardBuffer.buffers carry the data of a running share or
 * download and are set to null once that task has finished.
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
 * Keys reach the handlers below through handleKey, which chooses a handler by screenState.
 * handleShareCommand and handleShareResultCommand rely on this: they set screenState to 240 and
 * then call handleKey(-7) so that the key is handled again on that screen.
 */
public final class MainCanvas extends Canvas implements TextListener, Runnable, CommandListener {
  /**
   * A one-character paragraph separator, a pilcrow. Case 3 of handleFolderCommand places two of
   * them between the two notices it joins.
   */
  public String separator = new StringBuffer().append('\u00B6').toString();
  /**
   * Interface texts passed to Paginator and TextPaginator as titles, soft-key labels and message
   * bodies.
   */
  private String selectLabel = "Vybrat";
  private String okLabel = "Ok";
  private String backLabel = "Zp\u011bt";
  private String yesLabel = "Ano";
  private String noLabel = "Ne";
  String actionLabel = "Akce";
  private String missingCredentialsText = "- Nem\u00E1te vypln\u011Bn\u00FD Email nebo Heslo pro p\u0159ipojen\u00ED ke flashcards.example";
  private String fillInNowLabel = "Vyplnit nyn\u00ED";
  private String updateNowLabel = "Aktualizovat nyn\u00ED";
  private String folderPrefix = "Slo\u017Eka: ";
  private String upLabel = "Nahoru";
  private String studyLabel = "U\u010CIT SE";
  private String learnNewLabel = "U\u010Dit se nov\u00E9 karti\u010Dky";
  private String learnPreviouslyLearnedLabel = "U\u010Dit se d\u0159\u00EDve u\u010Den\u00E9";
  private String learnByKnowledgeLabel = "U\u010Dit se dle znalosti";
  String progress10 = "0%-10%";
  String progress30 = "0%-30%";
  private String addPrefix = "Chyst\u00e1te se p\u0159idat nov\u00e9 karti\u010dky do:   ";
  private String emptyFolderShareMessage = "Vybran\u00e1 slo\u017eka (ani jej\u00ed podslo\u017eky) neobsahuje \u017e\u00e1dnou karti\u010dku, nen\u00ed co sd\u00edlet. Pro sd\u00edlen\u00ed pros\u00edm vyberte jinou slo\u017eku.";
  private String knownLanguageLabel = "Zn\u00e1m jazyk";
  private String learningLanguageLabel = "U\u010d\u00edm se jazyk";
  private String editNameLabel = "Upravit n\u00E1zev";
  private String editKeywordsLabel = "Upravit kl\u00ED\u010Dov\u00E1 slova";
  private String editCommentLabel = "Upravit koment\u00E1\u0159";
  private String editExampleLabel = "Upravit uk\u00E1zku";
  private String hiddenLabel = "Skryt\u00E9";
  private String shareNowLabel = "Nasd\u00EDlet nyn\u00ED";
  private String undefinedLabel = "Nedefinov\u00e1no";
  private String msgRegisterInfo = "Pro Sledov\u00E1n\u00ED autor\u016F \u010Di Sd\u00EDlen\u00ED va\u0161ich karti\u010Dek se zaregistrujte. Registrace nezabere v\u00EDce ne\u017E 2 minuty a je zdarma.";
  private String enterIdHint = "Zadejte ID (identifika\u010Dn\u00ED \u010D\u00EDslo) karti\u010Dek ke sta\u017Een\u00ED. P\u0159ehled karti\u010Dek ke sta\u017Een\u00ED naleznete na www.flashcards.example/search";
  private String enterLabel = "Zadat";
  private String downloadCardsLabel = "St\u00e1hnout karti\u010dky";
  private String downloadedSavingText = "Sta\u017eeno, ukl\u00e1d\u00e1m do pam\u011bti..";
  private String maxDepthMessage = "Maxim\u00E1ln\u00ED \u00farove\u0148 zano\u0159en\u00ED slo\u017Eek je 8. Dos\u00E1hli jste tohoto limitu.";
  private String maxSubfoldersMessage = "Maxim\u00E1ln\u00ED po\u010Det podslo\u017Eek v jedn\u00E9 slo\u017Ece je 125. Dos\u00E1hli jste tohoto limitu.";
  private String subfolderNameLabel = "N\u00E1zev podslo\u017Eky";
  private String folderNameLabel = "N\u00E1zev slo\u017Eky";
  private String confirmLabel = "Potvrdit";
  private String deleteConfirmText = "Chcete opravdu odstranit vybranou slo\u017Eku a v\u0161echny v n\u00ED p\u0159\u00EDpadn\u011B obsa\u017Een\u00E9 podslo\u017Eky a karti\u010Dky? Slo\u017Eka bude p\u0159i synchronizaci automaticky odstran\u011Bna i na va\u0161em po\u010D\u00EDta\u010Di.";
  private String infoTitle = "Info";
  private String connectingMessage2 = "Komunikuji s flashcards.example";
  String silverLabel = "St\u0159\u00EDbrn\u00FD";
  String sixLabel = "6";
  String tenLabel = "10";
  String twoToSixLabel = "2 - 6";
  String fourToTenLabel = "4 - 10";
  String tenToTwentyLabel = "10 - 20";
  MainMidlet midlet;
  /**
   * The current screen number, set through switchScreen or directly. The sync animation skips its
   * repaint while it is 1000, and case 10 sets it to -1 while the loading screen is drawn.
   */
  int screenState;
  /**
   * Target vector for folder card loads started through store.configure. Case 4 empties it before
   * adding cards.
   */
  Vector cards;
  /**
   * A stack of pages. Element 1's cursor minus one selects the chapter or database index given to
   * the store. Pages from index 2 up are folder listings. A listing at index j belongs to the
   * folder whose path is the cursors of elements 2..j-1. An action menu may sit on top of the
   * listing whose cursor picks the target folder.
   */
  public Vector screenStack;
  Graphics graphics;
  private TextBox textBox;
  private Command okCommand;
  private Command cancelCommand;
  String userEmail;
  String password;
  int adCounter;
  byte accountMode;
  int busyCount;
  private Font font;
  int lineHeight;
  private int textHeight;
  /**
   * The dialog shown by text screens. Scroll keys act on it, and it is replaced on every state
   * change.
   */
  TextPaginator currentDialog;
  /**
   * Set to 0 when a share starts and to 1 when the download dialog opens.
   */
  private byte loggedInFlag;
  private String pendingMessage2;
  /**
   * A Runnable that gets a command code through setCommand before each run. After the run its
   * static buffers are cleared and the field is set to null, except when the sync ends in the
   * yes/no dialog.
   */
  private SyncNet syncTask;
  /**
   * A Runnable that must be set up with configure before each thread is started on it.
   */
  RecordStorage store;
  /**
   * The thread that last ran store. Only the share flow waits for it to finish.
   */
  private Thread loaderThread;
  /**
   * Reset to 0 before the study menu opens and before cards are added.
   */
  private int cardIndex;

  /**
   * Handles the download screen. The key pair -11/-7 cancels the sync task. The pair -6/-5 runs
   * the download with an animated wait dialog and then shows the outcome. The keys -2/-1 scroll
   * the dialog.
   */
  private void handleSyncCommand2(int key) {
    Thread thread = null;
    switch (key) {
      case -11:
      case -7:
        // Command 999 is run, and this handler waits for it in 50 ms polls before it releases the
        // task.
        this.syncTask.setCommand(999);
        thread = new Thread(this.syncTask);
        thread.start();
        try {
          while (thread.isAlive()) {
            Thread.sleep(50L);
          }
        } catch (InterruptedException e3) {
        }
        // The task's static buffers and the task are dropped only after the thread has ended, so
        // the running task never sees them become null.
        Chunk.items = null;
        CardBuffer.buffers = null;
        this.syncTask = null;
        this.currentDialog = new TextPaginator(0, this.downloadCardsLabel, null, this.enterLabel, 0, this.backLabel,
            this.enterIdHint, this.font, this.lineHeight, this.textHeight);
        drawRow(this.graphics, this.currentDialog);
        // Returns to the ID-entry dialog, screen 231.
        switchScreen(231, -1);
        break;
      case -6:
      case -5:
        // Command 111 runs the download, and the loop below redraws the wait dialog every frame
        // until the thread ends.
        this.syncTask.setCommand(111);
        thread = new Thread(this.syncTask);
        thread.start();
        // Counts the frames 0..3 to add 0, 1, 2 or 3 dots after the connecting text. At 350 ms a
        // frame, a full cycle of dots takes about 1.4 s.
        int waitFrame = 0;
        try {
          while (thread.isAlive()) {
            // Once the task reports status 1, the saving text replaces the dots and waitFrame
            // stops advancing.
            if (this.syncTask.status == 1) {
              this.currentDialog = new TextPaginator(0, this.infoTitle, null, null, 0, null, this.downloadedSavingText,
                  this.font, this.lineHeight, this.textHeight);
            } else if (waitFrame == 0) {
              this.currentDialog = new TextPaginator(0, this.infoTitle, null, null, 0, null, this.connectingMessage2,
                  this.font, this.lineHeight, this.textHeight);
              ++waitFrame;
            } else if (waitFrame == 1) {
              this.currentDialog = new TextPaginator(0, this.infoTitle, null, null, 0, null,
                  new StringBuffer().append(this.connectingMessage2).append(".").toString(), this.font, this.lineHeight,
                  this.textHeight);
              ++waitFrame;
            } else if (waitFrame == 2) {
              this.currentDialog = new TextPaginator(0, this.infoTitle, null, null, 0, null,
                  new StringBuffer().append(this.connectingMessage2).append("..").toString(), this.font,
                  this.lineHeight, this.textHeight);
              ++waitFrame;
            } else if (waitFrame == 3) {
              this.currentDialog = new TextPaginator(0, this.infoTitle, null, null, 0, null,
                  new StringBuffer().append(this.connectingMessage2).append("...").toString(), this.font,
                  this.lineHeight, this.textHeight);
              waitFrame = 0;
            }
            // Pushes the frame to the display at once because this loop holds the calling thread.
            // This is skipped on screen 1000.
            if (this.screenState != 1000) {
              repaint();
              serviceRepaints();
            }
            drawRow(this.graphics, this.currentDialog);
            Thread.sleep(350L);
          }
        } catch (InterruptedException e2) {
        }
        // A result code below 2 ends the sync: the task is released and its message is shown with
        // a single OK on screen 235.
        if (this.syncTask.getResultCode() < 2) {
          String message = null;
          if (this.syncTask.getErrorText() != null) {
            message = this.syncTask.getErrorText();
          } else {
            // Used when the task gave no error text, so the dialog never gets a null body.
            message = "Server sent no message.";
          }
          Chunk.items = null;
          CardBuffer.buffers = null;
          this.syncTask = null;
          this.currentDialog = new TextPaginator(0, this.infoTitle, null, this.okLabel, 0, null, message, this.font,
              this.lineHeight, this.textHeight);
          drawRow(this.graphics, this.currentDialog);
          switchScreen(235, 1);
        } else {
          // For other results the message is kept in pendingMessage2 and syncTask stays set, so
          // that the yes/no answer on screen 234 can still use it.
          String message = this.syncTask.getErrorText();
          this.pendingMessage2 = message;
          this.currentDialog = new TextPaginator(0, this.infoTitle, null, this.yesLabel, 0, this.noLabel, message,
              this.font, this.lineHeight, this.textHeight);
          drawRow(this.graphics, this.currentDialog);
          switchScreen(234, 1);
        }
        break;
      case -2:
      case -1:
        // Scroll keys move the dialog's text and redraw it without changing the screen.
        this.currentDialog.scroll(key);
        drawRow(this.graphics, this.currentDialog);
        repaint();
        break;
    }
  }

  /**
   * Handles the share confirmation dialog. The pair -11/-7 cancels any prepared task and backs
   * out. The pair -6/-5 uploads with the stored credentials or, without them, shows the
   * registration notice. The keys -2/-1 scroll.
   */
  private void handleShareCommand(int key) {
    Thread thread = null;
    switch (key) {
      case -11:
      case -7:
        // Command 112 releases the prepared share task. It runs only when a task exists, because
        // this key can arrive after the task was already cleared.
        if (this.syncTask != null) {
          this.syncTask.setCommand(112);
          thread = new Thread(this.syncTask);
          thread.start();
          try {
            while (thread.isAlive()) {
              Thread.sleep(50L);
            }
          } catch (InterruptedException e1) {
          }
          Chunk.items = null;
          CardBuffer.buffers = null;
          this.syncTask = null;
        }
        // Reprocesses -7 as if it had been pressed on screen 240.
        this.screenState = 240;
        handleKey(-7);
        break;
      case -6:
      case -5:
        // An upload needs both an email and a password. Otherwise the prepared task is released
        // and the registration notice is shown.
        if (this.userEmail != null && this.password != null) {
          // Command 113 performs the upload. The loop polls every 350 ms, and the task's error
          // text becomes the result dialog body on screen 235.
          this.syncTask.setCommand(113);
          thread = new Thread(this.syncTask);
          thread.start();
          try {
            while (thread.isAlive()) {
              Thread.sleep(350L);
            }
          } catch (InterruptedException e1) {
          }
          String message = this.syncTask.getErrorText();
          Chunk.items = null;
          CardBuffer.buffers = null;
          this.syncTask = null;
          this.currentDialog = new TextPaginator(0, this.infoTitle, null, this.okLabel, 0, null, message, this.font,
              this.lineHeight, this.textHeight);
          drawRow(this.graphics, this.currentDialog);
          switchScreen(235, 1);
          break;
        }
        if (this.syncTask != null) {
          this.syncTask.setCommand(112);
          thread = new Thread(this.syncTask);
          thread.start();
          try {
            while (thread.isAlive()) {
              Thread.sleep(50L);
            }
          } catch (InterruptedException e1) {
          }
          Chunk.items = null;
          CardBuffer.buffers = null;
          this.syncTask = null;
        }
        // The registration notice offers OK and Back on screen 480.
        this.currentDialog = new TextPaginator(0, this.infoTitle, null, this.okLabel, 0, this.backLabel,
            this.msgRegisterInfo, this.font, this.lineHeight, this.textHeight);
        drawRow(this.graphics, this.currentDialog);
        switchScreen(480, 1);
        break;
      case -2:
      case -1:
        this.currentDialog.scroll(key);
        drawRow(this.graphics, this.currentDialog);
        repaint();
        break;
    }
  }

  /**
   * Every action key on the share result dialog returns through screen 240 as a -7 press, and
   * scroll keys move the text.
   */
  private void handleShareResultCommand(int key) {
    switch (key) {
      case -11:
      case -7:
      case -6:
      case -5:
        this.screenState = 240;
        handleKey(-7);
        break;
      case -2:
      case -1:
        this.currentDialog.scroll(key);
        drawRow(this.graphics, this.currentDialog);
        repaint();
        break;
    }
  }

  /**
   * Handles a folder listing with its action menu on top. The pair -11/-7 pops the top page and
   * reloads the listing it uncovers. The pair -6/-5 runs the menu entry at the cursor (2..11). The
   * keys -2/-1 move the cursor and step over some entries.
   */
  private void handleFolderCommand(int key) {
    switch (key) {
      case -11:
      case -7:
        // Pops the top page. With exactly three pages left, the uncovered page is the root
        // listing, and it is only redrawn, not reloaded.
        this.screenStack.removeElementAt(this.screenStack.size() - 1);
        if (this.screenStack.size() == 3) {
          drawPage(this.graphics, (Paginator) this.screenStack.lastElement());
          switchScreen(220, 0);
          return;
        }
        ((Paginator) this.screenStack.lastElement()).setSubtitle("hodiny");
        drawPage(this.graphics, (Paginator) this.screenStack.lastElement());
        switchScreen(220, 0);
        {
          // Chapter index = element 1's cursor minus one, so cursor 1 selects index 0.
          int chapter = ((Paginator) this.screenStack.elementAt(1)).getCursor() - 1;
          byte[] path = new byte[8];
          int i = 0;
          while (i < path.length) {
            path[i] = 0;
            ++i;
          }
          i = 0;
          // Fills path[0..size-4] from the cursors of elements 2..size-2, the path of the
          // uncovered listing, and leaves the remaining bytes 0.
          while (i < this.screenStack.size() - 3) {
            path[i] = (byte) ((Paginator) this.screenStack.elementAt(i + 2)).getCursor();
            ++i;
          }
          this.store.configure(chapter, null, this.cards, false, false, path,
              (Paginator) this.screenStack.lastElement(), false, false, 0, false);
        }
        // The load is not awaited: the handler returns while the store fills the listing, and the
        // thread is lowered to minimum priority (1) after it starts.
        this.loaderThread = new Thread(this.store);
        this.loaderThread.start();
        this.loaderThread.setPriority(1);
        break;
      case -6:
      case -5:
        // The entry number selects the action. Entries 8 and 9 have no case here, so firing on
        // them does nothing.
        switch (((Paginator) this.screenStack.lastElement()).getCursor()) {
          case 2:
            // Entry 2 opens the selected folder. The action menu is removed first, so the
            // listing's own cursor becomes the last byte of the new path.
            this.screenStack.removeElementAt(this.screenStack.size() - 1);
            byte[] parentPath = new byte[8];
            int idx;
            for (idx = 0; idx < parentPath.length; ++idx) {
              parentPath[idx] = 0;
            }

            // parentPath takes the cursors of elements 2..size-1. For example, cursors 3 then 1
            // give [3,1,0,0,0,0,0,0].
            for (idx = 0; idx < this.screenStack.size() - 2; ++idx) {
              parentPath[idx] = (byte) ((Paginator) this.screenStack.elementAt(idx + 2)).getCursor();
            }

            // The new page's title is the folder prefix plus the text of the item at the listing's
            // cursor (cursor minus one indexes the item vector).
            String folderLevel = ((ItemImage) ((Paginator) this.screenStack.lastElement()).getItems()
                .elementAt(((Paginator) this.screenStack.lastElement()).getCursor() - 1)).getText();
            this.screenStack.addElement(
                new Paginator(0, new StringBuffer().append(this.folderPrefix).append(folderLevel).toString(), "hodiny",
                    null, 0, this.upLabel, null));
            // A null result leaves the new listing with no subfolder rows, and its description and
            // level are not set. The card load still runs.
            String[] childNames = TreeNode.listChildren(parentPath);
            if (childNames != null) {
              ((Paginator) this.screenStack.lastElement()).setDescription(this.actionLabel);
              ((Paginator) this.screenStack.lastElement()).setLevel(26);

              for (idx = 0; idx < childNames.length; ++idx) {
                ((Paginator) this.screenStack.lastElement()).addItem(new ItemImage(21, childNames[idx]));
              }
            }

            drawPage(this.graphics, (Paginator) this.screenStack.lastElement());
            switchScreen(220, 1);
            int fIdx = ((Paginator) this.screenStack.elementAt(1)).getCursor() - 1;
            this.store.configure(fIdx, null, this.cards, false, false, parentPath,
                (Paginator) this.screenStack.lastElement(), false, false, 0, false);
            this.loaderThread = new Thread(this.store);
            this.loaderThread.start();
            this.loaderThread.setPriority(1);
            break;
          case 3:
            // The study menu opens if accountMode is nonzero, the history has entries or adCounter
            // is not negative. Otherwise a notice appears, with a button to update (screen 244)
            // or, when credentials are missing, to fill them in (screen 243).
            if (this.accountMode != 0 || !EntryInfo.history.isEmpty() || this.adCounter >= 0) {
              this.cardIndex = 0;
              this.screenStack.addElement(
                  new Paginator(0, this.studyLabel, null, this.selectLabel, 0, this.backLabel, new ItemImage[] {
                      new ItemImage(22, this.learnNewLabel),
                      new ItemImage(30, this.learnPreviouslyLearnedLabel),
                      new ItemImage(24, this.learnByKnowledgeLabel) }));
              drawPage(this.graphics, (Paginator) this.screenStack.lastElement());
              switchScreen(250, 1);
            } else if (this.userEmail != null && this.password != null) {
              this.currentDialog = new TextPaginator(0, this.infoTitle, null, this.updateNowLabel, 0, this.backLabel,
                  this.adsNoticeMessage, this.font, this.lineHeight, this.textHeight);
              drawRow(this.graphics, this.currentDialog);
              switchScreen(244, 1);
            } else {
              this.currentDialog = new TextPaginator(0, this.infoTitle, null, this.fillInNowLabel, 0, this.backLabel,
                  new StringBuffer().append(this.adsNoticeMessage).append(this.separator).append(this.separator)
                      .append(this.missingCredentialsText).toString(), this.font, this.lineHeight, this.textHeight);
              drawRow(this.graphics, this.currentDialog);
              switchScreen(243, 1);
            }
            break;
          case 4:
            this.cardIndex = 0;
            this.cards.removeAllElements();
            String addedPath = "";
            int ndx = 0;

            // Joins getLevel of every page from index 2 to the top, each followed by a slash.
            // Values 26 and 26, for example, give "26/26/".
            while (ndx < this.screenStack.size() - 2) {
              addedPath = new StringBuffer().append(addedPath)
                  .append(((Paginator) this.screenStack.elementAt(ndx + 2)).getLevel()).append("/").toString();
              ++ndx;
            }

            this.currentDialog = new TextPaginator(0, this.infoTitle, null, this.okLabel, 0, this.backLabel,
                new StringBuffer().append(this.addPrefix).append(addedPath).toString(), this.font, this.lineHeight,
                this.textHeight);
            drawRow(this.graphics, this.currentDialog);
            switchScreen(2450, 1);
            break;
          case 5:
            byte[] folderPath = new byte[8];
            int chapterIdx = 0;
            int curCursor;
            while (chapterIdx < folderPath.length) {
              folderPath[chapterIdx] = 0;
              ++chapterIdx;
            }

            chapterIdx = 0;

            while (chapterIdx < this.screenStack.size() - 3) {
              curCursor = ((Paginator) this.screenStack.elementAt(chapterIdx + 2)).getCursor();
              folderPath[chapterIdx] = (byte) curCursor;
              ++chapterIdx;
            }

            // The selected folder's path uses size-3 bytes. At size 11 all 8 bytes are in use, so
            // a subfolder would need a ninth level, and the limit message on screen 242 is shown
            // instead.
            if (this.screenStack.size() >= 11) {
              this.currentDialog = new TextPaginator(0, this.infoTitle, null, this.okLabel, 0, null, this.maxDepthMessage,
                  this.font, this.lineHeight, this.textHeight);
              drawRow(this.graphics, this.currentDialog);
              switchScreen(242, 1);
            } else if (TreeNode.countChildren(folderPath) >= 125) {
              this.currentDialog = new TextPaginator(0, this.infoTitle, null, this.okLabel, 0, null,
                  this.maxSubfoldersMessage, this.font, this.lineHeight, this.textHeight);
              drawRow(this.graphics, this.currentDialog);
              switchScreen(242, 1);
            } else {
              // The name is entered in a TextBox of at most 31 characters, with no input
              // constraint. The ok or cancel choice comes back to this canvas because it is the
              // box's CommandListener.
              this.textBox = new TextBox(this.subfolderNameLabel, null, 31, 0);
              this.textBox.addCommand(this.okCommand);
              this.textBox.addCommand(this.cancelCommand);
              this.textBox.setCommandListener(this);
              this.midlet.display.setCurrent(this.textBox);
            }
            break;
          case 6:
            // Rename pre-fills the box with the name of the item at the cursor of the listing just
            // below the action menu.
            String currentFolder = ((ItemImage) ((Paginator) this.screenStack
                .elementAt(this.screenStack.size() - 2)).getItems().elementAt(
                ((Paginator) this.screenStack.elementAt(this.screenStack.size() - 2)).getCursor() - 1)).getText();
            this.textBox = new TextBox(this.folderNameLabel, currentFolder, 31, 0);
            this.textBox.addCommand(this.okCommand);
            this.textBox.addCommand(this.cancelCommand);
            this.textBox.setCommandListener(this);
            this.midlet.display.setCurrent(this.textBox);
            break;
          case 7:
            boolean flag1 = false;
            byte[] deletePath = new byte[8];
            int i2 = 0;
            while (i2 < deletePath.length) {
              deletePath[i2] = 0;
              ++i2;
            }
            for (i2 = 0; i2 < this.screenStack.size() - 3; ++i2) {
              deletePath[i2] = (byte) ((Paginator) this.screenStack.elementAt(i2 + 2)).getCursor();
            }

            // The first top-level folder is selected
            if (deletePath[0] == 1 && deletePath[1] == 0 && deletePath[2] == 0 && deletePath[3] == 0 && deletePath[4] == 0
                && deletePath[5] == 0 && deletePath[6] == 0 && deletePath[7] == 0) {
              flag1 = true;
            }

            byte[] rootPath = new byte[8];
            rootPath[0] = 0;
            rootPath[1] = 0;
            rootPath[2] = 0;
            rootPath[3] = 0;
            rootPath[4] = 0;
            rootPath[5] = 0;
            rootPath[6] = 0;
            rootPath[7] = 0;
            // The confirmation on screen 276 appears unless the selected folder is top-level
            // folder 1 and the root has exactly one child. In that case only the warning on screen
            // 275 is shown.
            if (!flag1 || TreeNode.countChildren(rootPath) != 1) {
              this.currentDialog = new TextPaginator(0, this.confirmLabel, null, this.yesLabel, 0, this.noLabel,
                  this.deleteConfirmText, this.font, this.lineHeight, this.textHeight);
              drawRow(this.graphics, this.currentDialog);
              switchScreen(276, 1);
            } else {
              this.currentDialog = new TextPaginator(0, this.infoTitle, null, this.okLabel, 0, null,
                  this.deleteFolderWarning, this.font, this.lineHeight, this.textHeight);
              drawRow(this.graphics, this.currentDialog);
              switchScreen(275, 1);
            }
            break;
          case 10:
            // A share starts by resetting pollInterval, which then records the deepest level
            // reached relative to the selected folder.
            this.loggedInFlag = 0;
            Chunk.pollInterval = 1;
            this.screenState = -1;
            // With screenState -1, the loading screen is painted and flushed before the blocking
            // work below runs on this thread.
            this.drawLoading(this.graphics);
            repaint();
            serviceRepaints();
            byte[] outerNode = new byte[8];
            int sbi = 0;
            while (sbi < outerNode.length) {
              outerNode[sbi] = 0;
              ++sbi;
            }

            sbi = 0;

            // outerNode becomes the selected folder's path, and it is also the first Chunk in the
            // list.
            while (sbi < this.screenStack.size() - 3) {
              outerNode[sbi] = (byte) ((Paginator) this.screenStack.elementAt(sbi + 2)).getCursor();
              ++sbi;
            }

            Vector chunkList = new Vector();
            Chunk.items = chunkList;
            Chunk chunkRoot = new Chunk(0, -1, TreeNode.getName(outerNode), outerNode);
            chunkList.addElement(chunkRoot);
            byte[] cursor = new byte[8];
            int k = 0;

            while (k < 8) {
              cursor[k] = outerNode[k];
              ++k;
            }

            // Depth-first walk over every subfolder below the selected folder
            byte depth = (byte) (this.screenStack.size() - 4);
            // Depth starts at the selected folder's level (size-4). While descending is 1, the
            // walk may only move to a sibling or back up, so children already visited are not
            // entered again.
            byte descending = 0;
            // Example: selected [2], children [2,1] and [2,2], grandchild [2,1,1]. The list
            // becomes [2], [2,1], [2,1,1], [2,2] and pollInterval 3. The walk ends when depth
            // returns to the starting level.
            do {
              if (descending == 0 && TreeNode.countChildren(cursor) > 0) {
                ++depth;
                // Records the greatest number of levels counted from the selected folder
                // inclusive. Step to depth start+2 gives 3.
                if (Chunk.pollInterval < depth - (this.screenStack.size() - 4) + 1) {
                  Chunk.pollInterval = depth - (this.screenStack.size() - 4) + 1;
                }

                // The new level's byte goes from 0 to 1, so the first child is visited first.
                cursor[depth]++;
                byte[] clone = new byte[8];
                int p = 0;
                while (p < 8) {
                  clone[p] = cursor[p];
                  ++p;
                }

                chunkList.addElement(new Chunk(-100, -100, TreeNode.getName(clone), clone));
              } else if (TreeNode.countChildren(ArcAnimator.copyWithZeroAt(cursor, depth)) > cursor[depth]) {
                // Siblings of the selected folder itself are never visited: reaching this step at
                // the starting level ends the walk.
                if (depth == this.screenStack.size() - 4) {
                  break;
                }

                ++cursor[depth];
                descending = 0;
                byte[] clone = new byte[8];
                int l1 = 0;

                while (l1 < 8) {
                  clone[l1] = cursor[l1];
                  ++l1;
                }

                chunkList.addElement(new Chunk(-100, -100, TreeNode.getName(clone), clone));
              } else {
                // No further child or sibling exists, so this level's byte is cleared and the walk
                // goes back to the parent with descending set.
                cursor[depth] = 0;
                --depth;
                descending = 1;
              }

            } while (depth > this.screenStack.size() - 4);

            // Each chunk's offset is its index in the list, so index 0 is always the selected
            // folder.
            for (k = 0; k < chunkList.size(); ++k) {
              ((Chunk) chunkList.elementAt(k)).setOffset(k);
            }

            // Link every folder to the index of its parent folder
            for (k = 1; k < chunkList.size(); ++k) {
              // longest is the index of the last nonzero path byte, the folder's own level. The
              // parent is the first chunk whose 8 bytes equal the reduced path.
              int longest = 0;
              byte[] cv = ((Chunk) chunkList.elementAt(k)).getData();
              for (int h = 0; h < 8; ++h) {
                if (cv[h] != 0) {
                  longest = h;
                }
              }

              byte[] reduced = ArcAnimator.copyWithZeroAt(cv, (byte) longest);
              int delta = 0;
              while (delta < chunkList.size()) {
                byte[] cmpD = ((Chunk) chunkList.elementAt(delta)).getData();
                boolean isChild = true;
                int kk = 0;
                while (kk < 8) {
                  if (reduced[kk] != cmpD[kk]) {
                    isChild = false;
                  }
                  ++kk;
                }

                // The root at index 0 is skipped and keeps the values given to its constructor.
                if (isChild) {
                  ((Chunk) chunkList.elementAt(k)).setLength(((Chunk) chunkList.elementAt(delta)).getOffset());
                  break;
                }

                ++delta;
              }
            }

            // New card buffers are published through the static field before the store loads into
            // them.
            Vector cardBufs = new Vector();
            CardBuffer.buffers = cardBufs;
            int folderId = ((Paginator) this.screenStack.elementAt(1)).getCursor() - 1;
            this.store.configure(folderId, null, cardBufs, true, false, outerNode, null, true, false, 0,
                false);
            this.loaderThread = new Thread(this.store);
            this.loaderThread.start();
            // Unlike the folder loads, this load is awaited in 100 ms polls, because the matching
            // below needs every buffer.
            try {
              while (this.loaderThread.isAlive()) {
                Thread.sleep(100L);
              }
            } catch (InterruptedException e1) {
            }

            // Assign each loaded card to the index of its folder
            int folderIdx = 0;
            // A buffer whose first 8 bytes equal a chunk's path gets that chunk's index as its
            // offset. An unmatched buffer keeps the offset it had.
            while (folderIdx < cardBufs.size()) {
              int chunkIdx = 0;
              while (chunkIdx < chunkList.size()) {
                boolean foundTarget = true;
                int l1 = 0;
                while (l1 < 8) {
                  if (((Chunk) chunkList.elementAt(chunkIdx)).getData()[l1] != ((CardBuffer) cardBufs
                      .elementAt(folderIdx)).getBytes()[l1]) {
                    foundTarget = false;
                  }

                  ++l1;
                }

                if (foundTarget) {
                  ((CardBuffer) cardBufs.elementAt(folderIdx)).setOffset(((Chunk) chunkList.elementAt(chunkIdx)).getOffset());
                  break;
                }

                ++chunkIdx;
              }

              ++folderIdx;
            }

            // Sharing stops when no cards were found or when the tree spans more than 4 levels,
            // the selected folder included. The statics are cleared so no stale share data
            // remains.
            if (cardBufs.size() == 0 || Chunk.pollInterval > 4) {
              if (cardBufs.size() == 0) {
                this.currentDialog = new TextPaginator(0, this.infoTitle, null, this.okLabel, 0, null,
                    this.emptyFolderShareMessage, this.font, this.lineHeight, this.textHeight);
              } else {
                this.currentDialog = new TextPaginator(0, this.infoTitle, null, this.okLabel, 0, null,
                    this.tooDeepShareMessage, this.font, this.lineHeight, this.textHeight);
              }

              drawRow(this.graphics, this.currentDialog);
              switchScreen(221, 1);
              chunkList.removeAllElements();
              Chunk.items = null;
              cardBufs.removeAllElements();
              CardBuffer.buffers = null;
            } else {
              // Header bytes 62-63 and 64-65 are combined by bytesToShort into the two language
              // indexes shown on the share page.
              byte[] metadata = this.store.getDbHeader(
                  ((Paginator) this.screenStack.elementAt(1)).getCursor() - 1);
              Chunk.selectedIndex = ArcAnimator
                  .bytesToShort(metadata[62], metadata[63]);
              Chunk.pendingIndex = ArcAnimator
                  .bytesToShort(metadata[64], metadata[65]);
              String nodeName = ((Chunk) chunkList.elementAt(0)).getName();
              Chunk.statusMessage = "";
              Chunk.deviceName = "";
              Chunk.deviceAddress = ArcAnimator.summarizeEntries(cardBufs);
              // The share page lists share now, both languages (or the undefined label), and name,
              // keywords, comment and the value from summarizeEntries. These are followed by the
              // hidden and info entries, and the page opens on screen 222.
              this.screenStack.addElement(
                  new Paginator(0, nodeName, null, this.selectLabel, 0, this.backLabel,
                      new ItemImage[] { new ItemImage(26, this.shareNowLabel),
                          new ItemImage(68,
                              new StringBuffer().append(this.knownLanguageLabel).append("  ")
                                  .append("(")
                                  .append(ArcAnimator.pickOrDefault(Chunk.selectedIndex, this.languageNames, this.undefinedLabel))
                                  .append(")").toString()),
                          new ItemImage(69,
                              new StringBuffer().append(this.learningLanguageLabel).append("  ")
                                  .append("(")
                                  .append(ArcAnimator.pickOrDefault(Chunk.pendingIndex, this.languageNames, this.undefinedLabel))
                                  .append(")").toString()),
                          new ItemImage(71,
                              new StringBuffer().append(this.editNameLabel).append("  (")
                                  .append(nodeName).append(")").toString()),
                          new ItemImage(71,
                              new StringBuffer().append(this.editKeywordsLabel).append("  ()")
                                  .toString()),
                          new ItemImage(71,
                              new StringBuffer().append(this.editCommentLabel).append(" ()")
                                  .toString()),
                          new ItemImage(71,
                              new StringBuffer().append(this.editExampleLabel).append("  (")
                                  .append(Chunk.deviceAddress).append(")").toString()),
                          new ItemImage(7, this.hiddenLabel), new ItemImage(11, this.infoTitle) }));
              drawPage(this.graphics, (Paginator) this.screenStack.lastElement());
              switchScreen(222, 1);
            }
            break;
          case 11:
            // Opens the download-by-ID dialog on screen 231, the screen handled by
            // handleSyncCommand2.
            this.loggedInFlag = 1;
            this.currentDialog = new TextPaginator(0, this.downloadCardsLabel, null, this.enterLabel, 0, this.backLabel,
                this.enterIdHint, this.font, this.lineHeight, this.textHeight);
            drawRow(this.graphics, this.currentDialog);
            switchScreen(231, 1);
            break;
        }
        break;
      case -2:
        // Key -2 calls moveSelection twice from cursor 11 and three times from 7. Key -1 mirrors
        // this, twice from 2 and three times from 10. Entries 8 and 9 sit between 7 and 10.
        if (((Paginator) this.screenStack.lastElement()).getCursor() == 11) {
          ((Paginator) this.screenStack.lastElement()).moveSelection(key);
        } else if (((Paginator) this.screenStack.lastElement()).getCursor() == 7) {
          ((Paginator) this.screenStack.lastElement()).moveSelection(key);
          ((Paginator) this.screenStack.lastElement()).moveSelection(key);
        }
        ((Paginator) this.screenStack.lastElement()).moveSelection(key);
        drawPage(this.graphics, (Paginator) this.screenStack.lastElement());
        repaint();
        break;
      case -1:
        if (((Paginator) this.screenStack.lastElement()).getCursor() == 2) {
          ((Paginator) this.screenStack.lastElement()).moveSelection(key);
        } else if (((Paginator) this.screenStack.lastElement()).getCursor() == 10) {
          ((Paginator) this.screenStack.lastElement()).moveSelection(key);
          ((Paginator) this.screenStack.lastElement()).moveSelection(key);
        }
        ((Paginator) this.screenStack.lastElement()).moveSelection(key);
        drawPage(this.graphics, (Paginator) this.screenStack.lastElement());
        repaint();
        break;
    }
  }

  /**
   * Closes an info dialog. Any action key redraws the top page of the stack and returns to screen
   * 240, and the scroll keys move the text.
   */
  private void handleWaitCommand(int key) {
    switch (key) {
      case -11:
      case -7:
      case -6:
      case -5:
        drawPage(this.graphics, (Paginator) this.screenStack.lastElement());
        switchScreen(240, -1);
        break;
      case -2:
      case -1:
        this.currentDialog.scroll(key);
        drawRow(this.graphics, this.currentDialog);
        repaint();
        break;
    }
  }
}
