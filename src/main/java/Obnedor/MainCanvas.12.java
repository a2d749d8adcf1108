/*
 * Drives the study application's menu screens by handling key codes. Each handler pushes or pops
 * Paginator menus on screenStack, redraws with drawPage for menus or drawRow for text dialogs, and
 * then calls switchScreen with a state number and a direction of 1 or -1. The menu entries lower
 * in the stack choose the work to do: the selection in element 1 picks the database and later
 * entries give the folder path. Card loading runs store on its own thread while the UI thread
 * polls cards and store.busy. Syncing runs SyncNet on a separate thread and animates a progress
 * dialog until that thread ends.
 */
package Obnedor;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Keeps the option flags for the three study modes, which the menus toggle and later pass to
 * store.configure. The key handlers share graphics, screenStack, currentDialog and store, so each
 * handler expects the menu that opened it to be on top of the stack.
 */
public final class MainCanvas extends Canvas implements TextListener, Runnable, CommandListener
{
	/**
	 * A one-character string inserted between the lines of the statistics text built in
	 * onStudyCommand.
	 */
	public String separator = new StringBuffer().append('¶').toString();

	private String helpTitle = "N\u00e1pov\u011bda";
	
	private String selectLabel = "Vybrat";
	private String okLabel = "Ok";
	private String backLabel = "Zp\u011bt";
	private String saveLabel = "Ulo\u017eit";
	String appName = "Obnedor";

	private String showAnswerLabel = "Zobrazit odpov\u011b\u010f";
	private String markLabel = "Ozn\u00e1mkovat (1,2,3)";
	private String optionsLabel = "Mo\u017enosti";
	private String includeSubfoldersLabel = "Zahrnout podslo\u017eky";
	private String randomOrderLabel = "N\u00e1hodn\u00e9 po\u0159ad\u00ed";
	private String knowledgeIntervalLabel = "Interval znalosti";
	private String startLabel = "Start";
	private String learnNewLabel = "U\u010dit se nov\u00e9 karti\u010dky";
	private String noNewCardsMessage = "V t\u00e9to slo\u017ece nejsou \u017e\u00e1dn\u00e9 nov\u00e9 karti\u010dky.";
	private String learnOldLabel = "U\u010dit se d\u0159\u00edve u\u010den\u00e9";
	private String learnByKnowledgeLabel2 = "U\u010dit se dle znalosti";
	String progress10 = "0%-10%";
	String rangeLabel20 = "0%-20%";
	String progress30 = "0%-30%";
	String range40 = "0%-40%";
	String rangeLabel60 = "0%-60%";
	String range0To80Label = "0%-80%";
	String range100 = "0%-100% (v\u0161echny)";
	private String statisticsTitle = "Statistika";
	private String cardsInGivenSetLabel = "KARTI\u010cKY V DAN\u00c9 SLO\u017dCE:";
	private String cardsInSetAndSubsetsLabel = "KARTI\u010cKY V DAN\u00c9 SLO\u017dCE A V\u0160ECH JEJICH PODSLO\u017dK\u00c1CH\t:";
	/**
	 * Each count label ends with two spaces, so a number appended straight after it is set apart,
	 * for example "Celkem:  42".
	 */
	private String totalLabel = "Celkem:" + "  ";
	private String newLabel = "Nov\u00e9:" + "  ";
	private String learnedLabel = "D\u0159\u00edve u\u010den\u00e9:" + "  ";
	private String learnedDailyLabel = "D\u0159\u00edve u\u010den\u00e9 v Denn\u00edm procvi\u010den\u00ed:" + "  ";
	private String learnedByIndexLabel = "Po\u010dty d\u0159\u00edve u\u010den\u00fdch karti\u010dek s dan\u00fdm indexem znalosti:";
	private String infoTitle = "Info";
	private String connectingMessage2 = "Komunikuji s server.example";
	private String emailPasswordLabel = "Email a heslo";
	String silverLabel = "St\u0159\u00edbrn\u00fd";
	private String labelRepeatWhen = "Kdy\u017e zn.=3, opakovat za" + "  ";
	private String labelRepeatAfter = "Opakovat za";
	String interval2 = "2";
	String interval4 = "4";
	String interval6 = "6";
	String interval10 = "10";
	String interval2to6 = "2 - 6";
	String interval4to10 = "4 - 10";
	String interval10to20 = "10 - 20";
	private String swapQaLabel = "Prohodit ot\u00e1zky<->odpov\u011bdi";
	String colorBlack = "\u010cern\u00e1";
	String colorWhite = "B\u00edl\u00e1";
	String colorRed = "\u010cerven\u00e1";
	String colorRed2 = "\u010cerven\u00e1 2";
	String colorBrown = "Hn\u011bd\u00e1";
	String colorYellow = "\u017dlut\u00e1";

	private String emailLabel2 = "Email";
	private String passwordLabel = "Heslo";
	private String verifyAccountLabel = "Ov\u011b\u0159it \u00fa\u010det";
	private String registerLabel = "Zaregistrovat se";

	private String speechLabel = "Um\u00ed mluvit 8mi jazyky (automatick\u00e9 \u010dten\u00ed textu)";

	ObnedorMidlet midlet;
	private ArcAnimator ticker;
	private Thread tickerThread;
	
	/**
	 * Set to 0xffffffff when a sync starts, and compared with 0x3e8 while the sync progress dialog
	 * is animated.
	 */
	int screenState;
	Vector cards;
	private Vector answeredCards;
	/**
	 * Holds Paginator menus with the current menu last. Element 1's selection minus one is used as
	 * the database index, and the elements from index 2 up are read as folder selections.
	 */
	public Vector screenStack;

	Graphics graphics;
	private byte displayLevel;

	/**
	 * flagC and flagD are toggled by rows 2 and 3 of the learn-new options menu and passed to
	 * store.configure when that mode starts.
	 */
	boolean flagC;
	boolean flagD;
	boolean flagE;
	boolean randomOrderOld;
	byte intervalIndex;
	boolean includeSubfoldersNew;
	byte ratingIndex;
	private boolean reversed;
	boolean swapQa;
	byte ratingIndexOld;
	boolean repeatFlag;
	byte flags;
	
	boolean enabled;
	
	String userEmail;
	String password;
	int busyCount;
	int sessionCount;
	private Font font;
	int lineHeight;
	private int textHeight;
	/**
	 * Built from the database header when a new-card session starts. Index 0 collects everything
	 * due up to today, and index i holds the count due i days later.
	 */
	private short[] dayCounts;
	static int today;
	
	TextPaginator currentDialog;
	TextPaginator secondaryDialog;
	private SyncNet syncTask;
	RecordStorage store;
	private Thread loaderThread;

	/**
	 * Confirming pushes an email/password menu. Back redraws the top menu and returns to state 240
	 * without popping anything. Scroll keys move through the current text dialog.
	 */
	private void onLoginCommand(int keyCode) {
		switch (keyCode) {
		case (-11):
		case (-7):
			drawPage(graphics, (Paginator) screenStack.lastElement());
			switchScreen(240, -1);
			break;
		case (-5):
		case (-6):
			String email;
			// A null email becomes an empty string, so the row reads "Email ()".
			if (userEmail == null) email = ""; else email = userEmail;
			String passText;
			// The password itself never appears in the menu; a stored one is shown only as a fixed
			// mask.
			if (password == null) passText = "";
			else passText = " (*****)";
			screenStack.addElement(new Paginator(0, emailPasswordLabel, null, selectLabel, 0, saveLabel, new ItemImage[] { new ItemImage(63, new StringBuffer().append(emailLabel2).append(" (").append(email).append(")").toString()), new ItemImage(63, new StringBuffer().append(passwordLabel).append(passText).toString()), new ItemImage(63, verifyAccountLabel), new ItemImage(5, registerLabel) }));
			drawPage(graphics, (Paginator) screenStack.lastElement());
			switchScreen(470, 1);
			break;

		case (-2):
		case (-1):
			this.currentDialog.scroll(keyCode);
			drawRow(graphics, currentDialog);
			repaint();
			break;
		}
	}

	/**
	 * Confirming makes this canvas current, shows a progress dialog and runs the sync, then shows
	 * the server's message or a fallback text in a dialog with an Ok label.
	 */
	private void onSyncCommand(int keyCode) {
		switch (keyCode) {
		case (-11):
		case (-7):
			drawPage(graphics, (Paginator) screenStack.lastElement());
			switchScreen(240, -1);
			break;
		case (-5):
		case (-6):
			this.midlet.display.setCurrent(this.midlet.canvas);
			this.screenState = 0xffffffff;
			this.syncTask = new SyncNet(this, this.store);
			// The first frame shows two dots so that something is visible before the sync thread
			// starts.
			this.currentDialog = new TextPaginator(0, infoTitle, null, null, 0, null, new StringBuffer().append(connectingMessage2).append("..").toString(), font, lineHeight, textHeight);
			drawRow(graphics, this.currentDialog);
			repaint();
			serviceRepaints();
			this.syncTask.setCommand(0x78);
			this.syncTask.setLogin(this.userEmail, this.password);
			// The worker thread starts only when connect succeeds. Otherwise control drops
			// straight through to the result dialog below, which reports the error text.
			if (this.syncTask.connect()) {
				Thread t1 = new Thread(this.syncTask);
				t1.start();
				// part cycles 0, 1, 2, 3 to append zero to three dots. With a 350 ms sleep per
				// frame, one full cycle takes 1.4 s.
				int part = 0;
				try {
					// animate the dots while the sync thread runs
					while (t1.isAlive()) {
						if (part == 0) {
							this.currentDialog = new TextPaginator(0, infoTitle, null, null, 0, null, connectingMessage2, font, lineHeight, textHeight);
							part++;
						}
						else
							if (part == 1) {
								this.currentDialog = new TextPaginator(0, infoTitle, null, null, 0, null, new StringBuffer().append(connectingMessage2).append(".").toString(), font, lineHeight, textHeight);
								part++;
							}
							else
								if (part == 2) {
									this.currentDialog = new TextPaginator(0, infoTitle, null, null, 0, null, new StringBuffer().append(connectingMessage2).append("..").toString(), font, lineHeight, textHeight);
									part++;
								}
								else
									if (part == 3) {
										this.currentDialog = new TextPaginator(0, infoTitle, null, null, 0, null, new StringBuffer().append(connectingMessage2).append("...").toString(), font, lineHeight, textHeight);
										part = 0;
									}
						// Repainting is skipped while screenState equals 0x3e8. The dialog is
						// still redrawn off screen, so the next repaint shows the current frame.
						if (this.screenState != 0x3e8) {
							repaint();
							serviceRepaints();
						}
						drawRow(graphics, this.currentDialog);

						Thread.sleep(350L);
					}
				}
				catch (InterruptedException e) {
				}
			}

			// getErrorText is used as the only result text; when it returns null a fixed sentence
			// takes its place.
			String errorMessage;
			if (this.syncTask.getErrorText() != null)
				errorMessage = this.syncTask.getErrorText();
			else
				errorMessage = "nothing - server has sent no message";
			// Dropping the reference means the next confirm builds a fresh SyncNet with the
			// current login.
			this.syncTask = null;

			this.currentDialog = new TextPaginator(0, infoTitle, null, okLabel, 0, null, errorMessage, font, lineHeight, textHeight);
			drawRow(graphics, this.currentDialog);
			switchScreen(242, 1);
			break;

		case (-2):
		case (-1):
			this.currentDialog.scroll(keyCode);
			drawRow(graphics, currentDialog);
			repaint();
			break;
		}
	}

	/**
	 * Handles the study-mode menu. Selections 1 to 3 push the options menu for learning new cards,
	 * previously learned cards or cards by knowledge, and selection 4 builds the statistics
	 * dialog.
	 */
	private void onStudyCommand(int keyCode) {
		switch (keyCode) {
		case (-11):
		case (-7):
			// Back removes this menu before redrawing the one under it, unlike the login and sync
			// handlers.
			screenStack.removeElementAt(screenStack.size() - 1);
			drawPage(graphics, (Paginator) screenStack.lastElement());
			switchScreen(240, -1);
			break;

		case (-5):
		case (-6):
			switch (((Paginator) screenStack.lastElement()).getSelection()) {
			case (1):
				// Row order matters: onIntervalCommand and onInfoCommand update rows 1 to 4 by
				// position, so inserting a row here would make them change the wrong icons and
				// text.
				screenStack.addElement(new Paginator(0, learnNewLabel, null, selectLabel, 0, backLabel, new ItemImage[] { new ItemImage(26, startLabel), new ItemImage(ArcAnimator.bitCountForFlag(flagC), includeSubfoldersLabel), new ItemImage(ArcAnimator.bitCountForFlag(flagD), randomOrderLabel), new ItemImage(63, new StringBuffer().append(labelRepeatWhen).append(ArcAnimator.formatFifthGroup(ratingIndex, this)).toString()), new ItemImage(ArcAnimator.bitCountForFlag(swapQa), swapQaLabel), new ItemImage(11, helpTitle) }));
				drawPage(graphics, (Paginator) screenStack.lastElement());
				switchScreen(251, 1);
				break;
			case (2):
				screenStack.addElement(new Paginator(0, learnOldLabel, null, selectLabel, 0, backLabel, new ItemImage[] { new ItemImage(26, startLabel), new ItemImage(ArcAnimator.bitCountForFlag(flagE), includeSubfoldersLabel), new ItemImage(ArcAnimator.bitCountForFlag(randomOrderOld), randomOrderLabel), new ItemImage(63, new StringBuffer().append(labelRepeatWhen).append(ArcAnimator.formatFifthGroup(ratingIndexOld, this)).toString()), new ItemImage(ArcAnimator.bitCountForFlag(repeatFlag), swapQaLabel), new ItemImage(11, helpTitle) }));
				drawPage(graphics, (Paginator) screenStack.lastElement());
				switchScreen(255, 1);
				break;
			case (3):
				screenStack.addElement(new Paginator(0, learnByKnowledgeLabel2, null, selectLabel, 0, backLabel, new ItemImage[] { new ItemImage(26, startLabel), new ItemImage(ArcAnimator.bitCountForFlag(includeSubfoldersNew), includeSubfoldersLabel), new ItemImage(28, new StringBuffer().append(knowledgeIntervalLabel).append(" ").append(ArcAnimator.formatSeventhGroup(intervalIndex, this)).toString()), new ItemImage(63, new StringBuffer().append(labelRepeatWhen).append(ArcAnimator.formatFifthGroup(flags, this)).toString()), new ItemImage(ArcAnimator.bitCountForFlag(enabled), swapQaLabel), new ItemImage(11, helpTitle) }));
				drawPage(graphics, (Paginator) screenStack.lastElement());
				switchScreen(259, 1);
				break;

			case (4):

				// The loader writes counts into this array. Indices 0 to 12 describe the chosen
				// folder alone, and indices 20 to 32 describe it together with all its subfolders.
				int[] sizes = new int[32 + 1];
				for (int i = 0; i < 32; i++) sizes[i] = 0;
				drawLoading(graphics);
				repaint();
				serviceRepaints();
				byte[] folders = new byte[8];
				for (int i = 0; i < folders.length; i++) folders[i] = 0;
				// Folder selections are read from element 2 up to, but not including, the top two
				// elements. For example, a stack of 6 copies the selections of elements 2 and 3,
				// and at most 8 levels fit into folders.
				for (int i = 0; i < (screenStack.size() - 4); i++) folders[i] = (byte) ((Paginator) screenStack.elementAt(i + 2)).getSelection();
				cards.removeAllElements();
				answeredCards.removeAllElements();
				// The database index is the selection minus one because menu selections count from
				// 1; onInfoCommand's check against getItemCount relies on the same numbering.
				store.configure(((Paginator) screenStack.elementAt(1)).getSelection() - 1, sizes, null, false, false, folders, null, false, false, 0, false);
				loaderThread = new Thread(store);
				loaderThread.start();
				// The loader runs at minimum priority, so the UI thread below can keep polling.
				loaderThread.setPriority(Thread.MIN_PRIORITY);
				try {
					// wait for the first cards or until the loader has finished
					do {
						if (cards.size() >= 5) break;
						Thread.sleep(100L);
					} while (store.busy != 0);
				}
				catch (InterruptedException _ex) {
				}
				// Total is new plus previously learned. For example, sizes[0] = 12 and sizes[1] =
				// 30 print "Celkem:  42". Only the even slots 4 to 12 and 24 to 32 are shown, one
				// for each knowledge range.
				currentDialog = new TextPaginator(0, statisticsTitle, null, okLabel, 0, null,
						new StringBuffer().append(cardsInGivenSetLabel).append(separator).append(totalLabel).append(sizes[0] + sizes[1]).append(separator).append(newLabel).append(sizes[0]).append(separator).append(learnedLabel).append(sizes[1]).append(separator).append(learnedDailyLabel).append(sizes[2]).append(separator).append(separator).append(learnedByIndexLabel).append(separator).append(rangeLabel20).append(":" + "  ").append(sizes[4]).append(separator).append(this.range40).append(":" + "  ").append(sizes[6]).append(separator).append(rangeLabel60).append(":" + "  ").append(sizes[8]).append(separator).append(this.range0To80Label).append(":" + "  ").append(sizes[10]).append(separator).append(this.range100).append(":" + "  ").append(sizes[12]).append(separator).append(separator).append(separator).append(cardsInSetAndSubsetsLabel).append(separator).append(totalLabel).append(sizes[20] + sizes[21]).append(separator).append(newLabel).append(sizes[20]).append(separator).append(learnedLabel).append(sizes[21]).append(separator).append(learnedDailyLabel).append(sizes[22]).append(separator).append(separator).append(learnedByIndexLabel).append(separator).append(rangeLabel20).append(":" + "  ").append(sizes[24]).append(separator).append(this.range40).append(":" + "  ").append(sizes[26]).append(separator).append(rangeLabel60).append(":" + "  ").append(sizes[28]).append(separator).append(this.range0To80Label).append(":" + "  ").append(sizes[30]).append(separator).append(this.range100).append(":" + "  ").append(sizes[32]).toString(), font, lineHeight, textHeight);
				drawRow(graphics, currentDialog);
				switchScreen(270, 1);
				break;
			}
			break;
		case (-1):
		case (-2):
			((Paginator) this.screenStack.lastElement()).moveSelection(keyCode);
			drawPage(this.graphics, (Paginator) this.screenStack.lastElement());
			repaint();
			break;
		}
	}

	/**
	 * Handles the options menu for learning new cards. Start loads cards and opens the first
	 * question, rows 2, 3 and 5 toggle flags, row 4 opens the repeat-interval menu and row 6 shows
	 * help.
	 */
	private void onIntervalCommand(int keyCode) {
		switch (keyCode) {
		case (-11):
		case (-7):
			screenStack.removeElementAt(screenStack.size() - 1);
			drawPage(graphics, (Paginator) screenStack.lastElement());
			switchScreen(250, -1);
			break;

		case (-5):
		case (-6):
			switch (((Paginator) screenStack.lastElement()).getSelection()) {
			case (1):
				sessionCount++;
				// Copies the current settings into the session, so toggling options afterwards
				// does not affect the cards already loaded.
				displayLevel = ratingIndex;
				reversed = swapQa;
				drawLoading(graphics);
				repaint();
				serviceRepaints();
				// The header stores a four-byte date at bytes 160 to 163, followed by 365 two-byte
				// day counts starting at byte 164.
				byte[] data = store.getDbHeader(((Paginator) screenStack.elementAt(1)).getSelection() - 1);
				int dbDate = ArcAnimator.bytesToInt(data[160], data[161], data[162], data[163]);
				short[] dayInt = new short[365];
				for (int i = 0; i < 365; i++) dayInt[i] = ArcAnimator.bytesToShort(data[164 + (i << 1)], data[165 + (i << 1)]);
				dayCounts = new short[ 365];
				for (int i = 0; i < 365; i++) dayCounts[i] = 0;
				// days already past are counted as due today
				for (int i = 0; i <= ArcAnimator.min(today - dbDate, 364); i++)
					dayCounts[0] += dayInt[i];
				// The remaining days shift down by the same gap, so with a gap of 3, dayCounts[1]
				// takes dayInt[4]. A negative gap is clamped to 0, which leaves the days
				// unshifted.
				int skipFactor = ArcAnimator.max(today - dbDate, 0);
				for (int i = 1; i <= 364; i++)
					if (i + skipFactor < 364) {
						dayCounts[i] += dayInt[i + skipFactor];
					}
				store.saveSettings();
				byte[] folders = new byte[8];
				for (int i = 0; i < folders.length; i++) folders[i] = 0;
				// One more menu sits on top here than in onStudyCommand, so the folder path stops
				// one element lower, at size - 5.
				for (int i = 0; i < (screenStack.size() - 5); i++) folders[i] = (byte) ((Paginator) screenStack.elementAt(i + 2)).getSelection();
				cards.removeAllElements();
				answeredCards.removeAllElements();

				// Unlike the statistics call, this passes the cards vector for the loader to fill,
				// along with flagC, flagD and a limit of 30000.
				store.configure(((Paginator) screenStack.elementAt(1)).getSelection() - 1,
						null,
						cards,
						false,
						false,
						folders,
						null,
						flagC,
						true,
						30000,
						flagD);

				loaderThread = new Thread(store);
				loaderThread.start();
				loaderThread.setPriority(Thread.MIN_PRIORITY);
				// found stays true when 5 cards arrive first. It becomes false only when the
				// loader finishes without adding any card.
				boolean found = true;
				try {
					while (true) {
						if (cards.size() >= 5) break;
						Thread.sleep(100L);
						if (store.busy == 0) {
							found = cards.size() != 0;
							break;
						}
					}
				}
				catch (InterruptedException _ex) {
				}
				if (!found) {
					this.currentDialog = new TextPaginator(0, infoTitle, null, okLabel, 0, null, noNewCardsMessage, font, lineHeight, textHeight);
					drawRow(graphics, this.currentDialog);
					switchScreen(254, 1);
					break;
				}


				drawBackground(graphics);
				String size;
				// While the loader is still busy, a fixed word is shown instead of the card count,
				// because the count is not final yet.
				if (store.busy == 1)
					size = "hodiny";
				else
					size = String.valueOf(cards.size());
				// reversed decides which side of the first card is asked. secondaryDialog holds
				// the other side and carries the mark label, ready to be shown after the answer.
				if (!reversed) {
					this.currentDialog = createRow(0, appName, size, showAnswerLabel, 0, optionsLabel, ((Card) cards.elementAt(0)).getQuestion());
					this.secondaryDialog = createRowAlt(0, appName, size, markLabel, 0, backLabel, ((Card) cards.elementAt(0)).getAnswer());
				}
				else {
					this.currentDialog = createRow(0, appName, size, showAnswerLabel, 0, optionsLabel, ((Card) cards.elementAt(0)).getAnswer());
					this.secondaryDialog = createRowAlt(0, appName, size, markLabel, 0, backLabel, ((Card) cards.elementAt(0)).getQuestion());
				}
				drawRow(graphics, currentDialog);

				switchScreen(120, 1);
				// The ticker's mode is set before its thread starts, so the thread begins in mode
				// 0.
				ticker.mode = 0;
				tickerThread = new Thread(ticker);
				tickerThread.start();
				break;

			case 2:

				// After the flag flips, row 1's icon index is refreshed from the new value so the
				// menu shows the toggle.
				if (!flagC) flagC = true;
				else flagC = false;
				((ItemImage) ((Paginator) screenStack.lastElement()).getItems().elementAt(1)).setIndex(ArcAnimator.bitCountForFlag(flagC));
				drawPage(graphics, (Paginator) screenStack.lastElement());
				repaint();
				break;

			case 3:

				if (!flagD) flagD = true;
				else flagD = false;
				((ItemImage) ((Paginator) screenStack.lastElement()).getItems().elementAt(2)).setIndex(ArcAnimator.bitCountForFlag(flagD));
				drawPage(graphics, (Paginator) screenStack.lastElement());
				repaint();
				break;

			case 4:

				// Seven interval choices are listed, and an info row is appended as the eighth
				// item. onInfoCommand treats that last row as help.
				screenStack.addElement(new Paginator(0, labelRepeatAfter, null, selectLabel, 0, backLabel, new ItemImage[] { new ItemImage(0, interval2 ), new ItemImage(0, interval4 ), new ItemImage(0, interval6 ), new ItemImage(0, interval10 ), new ItemImage(0, interval2to6 ), new ItemImage(0, interval4to10 ), new ItemImage(0, interval10to20 ) }));
				((Paginator) screenStack.lastElement()).addItem(new ItemImage(11, infoTitle));
				// Applies the -2 move ratingIndex times so that the highlighted row matches the
				// stored choice.
				for (int i = 0; i < ratingIndex; i++)
					((Paginator) screenStack.lastElement()).moveSelection(-2);
				drawPage(graphics, (Paginator) screenStack.lastElement());
				switchScreen(252, 1);
				break;

			case (5):
				if (!this.swapQa) this.swapQa = true;
				else this.swapQa = false;
				((ItemImage) ((Paginator) screenStack.lastElement()).getItems().elementAt(4)).setIndex(ArcAnimator.bitCountForFlag(this.swapQa));
				drawPage(graphics, (Paginator) screenStack.lastElement());
				repaint();
				break;

			case (6):
				this.currentDialog = new TextPaginator(0, infoTitle, null, okLabel, 0, null, newCardsHelp, font, lineHeight, textHeight);
				drawRow(graphics, this.currentDialog);
				switchScreen(254, 1);
				break;
			}

			break;
		case (-2):
		case (-1):
			((Paginator) this.screenStack.lastElement()).moveSelection(keyCode);
			drawPage(this.graphics, (Paginator) this.screenStack.lastElement());
			repaint();
			break;
		}
	}

	/**
	 * Handles the repeat-interval menu. The last row opens help, and any other row stores its
	 * choice, pops the menu and rewrites row 3 of the options menu underneath.
	 */
	private void onInfoCommand(int keyCode) {
		switch (keyCode) {
		case (-11):
		case (-7):
			screenStack.removeElementAt(screenStack.size() - 1);
			drawPage(graphics, (Paginator) screenStack.lastElement());
			switchScreen(251, -1);
			break;

		case (-5):
		case (-6):
			// the last item is the help entry
			if (((Paginator) screenStack.lastElement()).getSelection() == ((Paginator) screenStack.lastElement()).getItemCount()) {
				this.currentDialog = new TextPaginator(0, infoTitle, null, okLabel, 0, null, repeatGradeThreeHelp, font, lineHeight, textHeight);
				drawRow(graphics, this.currentDialog);
				switchScreen(264, 1);
				return;
			}
			// Stores the row's position counting from zero; for example, picking "4 - 10", the
			// sixth row, gives ratingIndex 5.
			ratingIndex = (byte) (((Paginator) screenStack.lastElement()).getSelection() - 1);
			screenStack.removeElementAt(screenStack.size() - 1);
			((ItemImage) ((Paginator) screenStack.lastElement()).getItems().elementAt(3)).setText(new StringBuffer().append(labelRepeatWhen).append(ArcAnimator.formatFifthGroup(ratingIndex, this)).toString());
			drawPage(graphics, (Paginator) screenStack.lastElement());
			switchScreen(251, -1);
			return;

		case (-1):
		case (-2):
			((Paginator) this.screenStack.lastElement()).moveSelection(keyCode);
			drawPage(this.graphics, (Paginator) this.screenStack.lastElement());
			repaint();
			break;
		}

	}

	/**
	 * Every confirm or back key returns to the options menu at state 251 without popping it, since
	 * the dialog shown here was never pushed onto screenStack.
	 */
	private void onLearnCommand(int keyCode) {
		switch (keyCode) {
		case (-5):
		case (-6):
		case (-11):
		case (-7):
			drawPage(graphics, (Paginator) screenStack.lastElement());
			switchScreen(251, -1);
			break;

		case (-2):
		case (-1):
			this.currentDialog.scroll(keyCode);
			drawRow(graphics, currentDialog);
			repaint();
			break;
		}
	}
}
