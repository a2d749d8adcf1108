/*
 * Runs the key handling for two flashcard study setup menus on a MIDP Canvas. One mode studies all
 * previously studied cards; the other studies cards within a chosen knowledge range. Menus live on
 * screenStack: opening a submenu pushes a MenuScreen, and back or confirm pops it and renames the
 * parent's summary item. Help screens are painted over the current menu without pushing, so
 * closing them only redraws lastElement. Starting a mode rebuilds dailyScores from the folder
 * record, runs a Storage loader thread that fills cards, waits for the first cards, then starts a
 * fresh study thread on studyTask.
 */
package Obnedor;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class FlashcardCanvas extends Canvas implements Runnable, CommandListener {

    /**
     * Labels and help texts for titles, soft keys and message bodies; several are package-visible,
     * and the canvas passes itself to Scheduler's text helpers.
     */
    private String selectLabel = "Select";
    private String okLabel = "Ok";
    String backLabel = "Back";
    String appTitle = "Obnedor";
    private String showAnswerLabel = "Show answer";
    String gradeLabel = "Grade (1,2,3)";
    private String propertiesLabel = "Properties";
    private String knowledgeRangeLabel = "Knowledge range";
    /**
     * Shown from the appended Info item of the repeat-in menu in both study modes.
     */
    private String gradeRepeatInHelp = "- If grade=3, repeat in: If your grade is equal to \"3\" (you didn't know the answer at all) you are always asked the actual" +
            " flashcard \"immediately\" again. This option specifies the rate of immediateness. E.g. if set to \"4\", you are always asked another four flashcards and then the one you didn't know.";
    private String repeatHelp = "- If grade=3, repeat: If set to \"1x\" and your grade is equal to \"3\" (you didn't know the answer at all) you are always asked the actual flashcard immediately again once. If set to \"2x\" you are asked immediately again twice.";
    private String noStudiedBeforeMessage = "There are no studied before flashcards in this folder.";
    /**
     * Shown by item 6 of the studied-before menu.
     */
    private String studiedBeforeHelp = "- Allows you to study all studied before flashcards." + lineBreak + "- \"Studied before\" means all flashcards marked with any other than the icon with \"NEW\" sign.";
    private String noStudiedBeforeInRangeMessage = "There are no studied before flashcards in this folder with selected knowledge range.";
    private String studiedBeforeInRangeHelp = "- Allows you to study studied before flashcards with selected knowledge index." + lineBreak + "- This studying mode allows you to concentrate on the worst known flashcards (=flashcards with the worst knowledge index).";
    /**
     * Ten range labels, listed in the knowledge range menu in the order of knowledgeRangeIndex 0
     * to 9.
     */
    String range0To10 = "0%-10%";
    String range0To20 = "0%-20%";
    String range0To30 = "0%-30%";
    String range0To40 = "0%-40%";
    String percent50Label = "0%-50%";
    String range0To60 = "0%-60%";
    String range0To70 = "0%-70%";
    String range0To80 = "0%-80%";
    String range0To90 = "0%-90%";
    String rangeAll = "0%-100% (all)";
    private String infoTitle = "Info";
    String delay6s = "6s";
    String delay7s = "7s";
    String delay8s = "8s";
    String delay9s = "9s";
    private String repeatInPrefix = "If grade=3, repeat in  ";
    private String repeatInLabel = "Repeat in";                 //popup menu
    /**
     * Seven repeat-in choices; a menu position minus one is the stored repeat-in index, 0 to 6.
     */
    String choice2 = "2";
    String choice4 = "4";
    String choice6 = "6";
    String choice10 = "10";
    String choiceRange2to6 = "2 - 6";
    String choiceRange4to10 = "4 - 10";
    String choiceRange10to20 = "10 - 20";
    private String repeatPrefix = "If grade=3, repeat  ";
    private String repeatLabel = "Repeat";                       //popup menu
    /**
     * Two repeat choices; the stored repeat setting is the menu position itself, 1 or 2.
     */
    String repeat1x = "1x";
    String repeat2x = "2x";
    String blackLabel = "Black";
    String colorWhite = "White";
    String colorRed = "Red";
    String colorRed2 = "Red 2";
    /**
     * Its counter is reset to 0 just before each new study thread is started on it.
     */
    private Scheduler studyTask;
    /**
     * Replaced by a new Thread at each session start, because a Java Thread cannot be started
     * twice.
     */
    private Thread studyThread = new Thread(studyTask);
    /**
     * Filled by the loader thread while the UI side polls its size; Vector methods are
     * synchronized, so the two threads can share it.
     */
    Vector cards = new Vector();
    private Vector answeredCards = new Vector();
    /**
     * Navigation stack of MenuScreens: entry 1 is the folder list (its selected index minus 1 is
     * the folder number), entries from 2 feed the load filter, and lastElement is the menu on
     * screen.
     */
    public Vector screenStack = new Vector();
    Graphics graphics;
    /**
     * At session start these receive the chosen mode's repeat-in and repeat settings.
     */
    private byte dailyStage;
    private byte currentDay;
    boolean hasExtraButtons;
    boolean includeNew;
    boolean includeOld;
    /**
     * Zero-based, 0 to 9; the range mode passes (knowledgeRangeIndex + 1) * 3000 to the loader.
     */
    byte knowledgeRangeIndex;
    boolean includeNewInRange;
    /**
     * The studied-before repeat-in setting is zero-based (selected index minus 1), while flag
     * keeps the one-based selected index.
     */
    byte gradeRepeatInIndexStudied;    //repeat in xy
    byte flag;   //repeat xy
    byte gradeRepeatInIndexWorst;  //repeat in xy
    byte gradeRepeatIndexWorst;    //repeat xy
    /**
     * Incremented each time either mode starts a session.
     */
    int dayCounter;
    private Font font;
    int screenWidth2;
    private int screenHeight;
    /**
     * Per-day counts for the session, rebuilt from the folder record on every start.
     */
    private short[] dailyScores;
    /**
     * Compared against the folder's start day; the difference is used as a day offset into the
     * 365-slot history.
     */
    static int today;
    /**
     * The message box currently painted; the scroll handlers scroll and repaint this object.
     */
    private MessageBox currentView;
    MessageBox secondaryView;
    Storage storage;
    /**
     * Replaced with a new Thread over storage for every load.
     */
    private Thread workerThread = new Thread(storage);



	/**
	 * Handles keys on the studied-before menu: -5/-6 act on the selected item, -1/-2 move the
	 * selection, and -7/-11 pop back to the previous menu.
	 */
	private void handleMainCommand(int i)
	{
		switch(i)
		{
		case -6: // '\uFFFA'
		case -5: // '\uFFFB'
			// Selected indices are one-based: index 2 maps to getItems().elementAt(1), index 3 to
			// elementAt(2).
			switch(((MenuScreen)screenStack.lastElement()).getSelectedIndex())
			{
			// Item 1 starts a studied-before session: build statistics, load cards in the
			// background, then show the first question.
			case 1: // '\001'
				dayCounter++;
				// Copies the mode's own settings into the session fields, so later edits to the
				// menus do not affect a running session.
				dailyStage = gradeRepeatInIndexStudied;
				currentDay = flag;

				// serviceRepaints blocks until the placeholder is actually painted, so it stays
				// visible during the blocking load and the wait below.
				paintPlaceholder(graphics);
				repaint();
				serviceRepaints();
				byte folderData[] = storage.readFolder(((MenuScreen)screenStack.elementAt(1)).getSelectedIndex() - 1);
				// The folder record holds a four-byte start day at offsets 160..163, followed by
				// 365 two-byte day counts starting at offset 164.
				int startDay = Scheduler.toInt(folderData[160], folderData[161], folderData[162], folderData[163]);
				short dayCounts[] = new short[365];
				for(int d = 0; d < 365; d++)
					dayCounts[d] = Scheduler.toShort(folderData[(d << 1) + 164], folderData[(d << 1) + 165]);

				dailyScores = new short[365];
				for(int d = 0; d < 365; d++)
					dailyScores[d] = 0;

				// days before the visible window are summed into the first slot
				for(int d = 0; d <= Scheduler.min(today - startDay, 364); d++)
					dailyScores[0] += dayCounts[d];

				// Example with today - startDay = 10: slot 0 already summed days 0..10, slot 1
				// takes dayCounts[11], slot 354 takes dayCounts[364], and slots 355..364 stay 0
				// because d + offset exceeds 364. With a negative difference, the offset is 0 and
				// each slot d takes dayCounts[d].
				int offset = Scheduler.max(today - startDay, 0);
				for(int d = 1; d <= 364; d++)
					if(d + offset <= 364)
						dailyScores[d] += dayCounts[d + offset];

				storage.reset();
				// Up to eight filter bytes; positions not set below stay 0.
				byte filter[] = new byte[8];
				for(int idx = 0; idx < filter.length; idx++)
					filter[idx] = 0;

				// Menus from stack entry 2 upward supply the filter; a stack of 7 sets filter[0]
				// and filter[1] from entries 2 and 3, and a stack of 5 or fewer sets none.
				for(int idx = 0; idx < screenStack.size() - 5; idx++)
					filter[idx] = (byte)((MenuScreen)screenStack.elementAt(idx + 2)).getSelectedIndex();

				cards.removeAllElements();
				answeredCards.removeAllElements();
				// Both lists are emptied first so the loader appends into a fresh cards list; this
				// mode always passes 0x7530 (30000) as the limit and includeOld as the final flag.
				storage.prepareLoad(((MenuScreen)screenStack.elementAt(1)).getSelectedIndex() - 1, null, cards, false, false, filter, null, includeNew, false, 0x7530, includeOld);
				workerThread = new Thread(storage);
				workerThread.start();
				// The priority is lowered after start so the loader yields to the UI thread.
				workerThread.setPriority(1);
				// Polls every 100 ms and stops once five cards have arrived or storage.state
				// becomes 0. Because the sleep comes before the state test, a loader that finishes
				// at once still costs one 100 ms pause.
				boolean noCards = false;
				// wait until five cards are loaded or the loader has finished
				try
				{
					do
					{
						if(cards.size() >= 5)
							break;
						Thread.sleep(100L);
					} while(storage.state != 0);
					if(cards.size() == 0)
						noCards = true;
				}
				catch(InterruptedException ignored) { }
				// With no cards, an info message is shown instead of a session and no study thread
				// is started.
				if(noCards)
				{
					drawTitleBar(graphics, 0, infoTitle, null);
					currentView = new MessageBox(noStudiedBeforeMessage, font, screenWidth2, screenHeight);
					paintRow(graphics, currentView);
					drawFooterBar(graphics, okLabel, 0, null);
					transitionTo(258, 1);
					break;
				}
				// The first card's question is prepared for display, with its answer kept in
				// secondaryView for later.
				currentView = createHeaderItem(((Flashcard)cards.elementAt(0)).getQuestion());
				secondaryView = createFooterItem(((Flashcard)cards.elementAt(0)).getAnswer());
				drawBackground(graphics);
				// While storage.state is 1 the title shows a fixed text; otherwise it shows the
				// number of cards loaded so far.
				if(storage.state == 1)
					drawTitleBar(graphics, 0, appTitle, "hodiny");
				else
					drawTitleBar(graphics, 0, appTitle, String.valueOf(cards.size()));
				paintRow(graphics, currentView);
				// Soft-key labels are drawn only when hasExtraButtons is set.
				if(hasExtraButtons)
					drawFooterBar(graphics, showAnswerLabel, 0, propertiesLabel);
				transitionTo(120, 1);
				studyTask.counter = 0;
				// A fresh Thread is needed because the previous study thread, once run, cannot be
				// restarted.
				studyThread = new Thread(studyTask);
				studyThread.start();
				break;

			// Items 2 and 3 flip their flag and swap the item's icon via Scheduler.checkIcon,
			// redrawing in place without pushing a screen.
			case 2: // '\002'
				if(!includeNew)
					includeNew = true;
				else
					includeNew = false;
				((MenuItem)((MenuScreen)screenStack.lastElement()).getItems().elementAt(1)).setId(Scheduler.checkIcon(includeNew));
				drawBoard(graphics, (MenuScreen)screenStack.lastElement());
				repaint();
				break;

			case 3: // '\003'
				if(!includeOld)
					includeOld = true;
				else
					includeOld = false;
				((MenuItem)((MenuScreen)screenStack.lastElement()).getItems().elementAt(2)).setId(Scheduler.checkIcon(includeOld));
				drawBoard(graphics, (MenuScreen)screenStack.lastElement());
				repaint();
				break;

			// Item 4 pushes the repeat-in menu: seven choices plus an Info item (id 11), which
			// becomes the last item.
			case 4: // '\004'
				screenStack.addElement(new MenuScreen(0, repeatInLabel, null, selectLabel, 0, backLabel, new MenuItem[] {
					new MenuItem(0, choice2), new MenuItem(0, choice4), new MenuItem(0, choice6), new MenuItem(0, choice10), new MenuItem(0, choiceRange2to6), new MenuItem(0, choiceRange4to10), new MenuItem(0, choiceRange10to20)
				}));
				((MenuScreen)screenStack.lastElement()).addItem(new MenuItem(11, infoTitle));
				// Restores the earlier choice by calling moveSelection(-2) once per stored
				// zero-based index; a stored 3 (choice "10") means three calls.
				for(int idx = 0; idx < gradeRepeatInIndexStudied; idx++)
					((MenuScreen)screenStack.lastElement()).moveSelection(-2);

				drawBoard(graphics, (MenuScreen)screenStack.lastElement());
				transitionTo(256, 1);
				break;

			case 5: // '\005'
				screenStack.addElement(new MenuScreen(0, repeatLabel, null, selectLabel, 0, backLabel, new MenuItem[] {
					new MenuItem(0, repeat1x), new MenuItem(0, repeat2x)
				}));
				((MenuScreen)screenStack.lastElement()).addItem(new MenuItem(11, infoTitle));
				// The repeat setting is one-based, so the loop starts at 1: a stored 2 means one
				// call and a stored 1 (or 0) means none.
				for(int idx = 1; idx < flag; idx++)
					((MenuScreen)screenStack.lastElement()).moveSelection(-2);

				drawBoard(graphics, (MenuScreen)screenStack.lastElement());
				transitionTo(257, 1);
				break;
			// Item 6 paints help over the menu without pushing it, so closing help just redraws
			// lastElement.
			case 6: // '\006'
				drawTitleBar(graphics, 0, infoTitle, null);
				currentView = new MessageBox(studiedBeforeHelp, font, screenWidth2, screenHeight);
				paintRow(graphics, currentView);
				drawFooterBar(graphics, okLabel, 0, null);
				transitionTo(258, 1);
				break;	
			}
			break;

		// Movement codes are passed straight to moveSelection; only a redraw follows, with no
		// state change.
		case -2: // '\uFFFE'
		case -1: // '\uFFFF'
			((MenuScreen)screenStack.lastElement()).moveSelection(i);
			drawBoard(graphics, (MenuScreen)screenStack.lastElement());
			repaint();
			break;
		// Pops this menu, so the previous menu becomes lastElement again.
		case -11:
		case -7: 
			screenStack.removeElementAt(screenStack.size() - 1);
			drawBoard(graphics, (MenuScreen)screenStack.lastElement());
			transitionTo(250, -1);
			break;
		}
	}

	/**
	 * Handles the studied-before repeat-in submenu; on confirm it stores the choice, pops the menu
	 * and renames the parent's item at index 3 (its selected index 4).
	 */
	private void handleGradeRepeatInCommand(int i)
	{
		switch(i)
		{
		default:
			break;

		case -6:
		case -5:
			// The Info item was appended last, so a selected index equal to the item count means
			// help rather than a value.
			if(((MenuScreen)screenStack.lastElement()).getSelectedIndex() == ((MenuScreen)screenStack.lastElement()).getItemCount())
			{
				drawTitleBar(graphics, 0, infoTitle, null);
				currentView = new MessageBox(gradeRepeatInHelp, font, screenWidth2, screenHeight);
				paintRow(graphics, currentView);
				drawFooterBar(graphics, okLabel, 0, null);
				transitionTo(266, 1);
			} else
			{
				// Stored zero-based, so the first choice, "2", is saved as 0.
				gradeRepeatInIndexStudied = (byte)(((MenuScreen)screenStack.lastElement()).getSelectedIndex() - 1);
				// The pop must happen before the rename so that lastElement refers to the parent
				// menu.
				screenStack.removeElementAt(screenStack.size() - 1);
				((MenuItem)((MenuScreen)screenStack.lastElement()).getItems().elementAt(3)).setName((new StringBuffer()).append(repeatInPrefix).append(Scheduler.repeatInText(gradeRepeatInIndexStudied, this)).toString());
				drawBoard(graphics, (MenuScreen)screenStack.lastElement());
				transitionTo(255, -1);
			}
			break;

		case -2:
		case -1:
			((MenuScreen)screenStack.lastElement()).moveSelection(i);
			drawBoard(graphics, (MenuScreen)screenStack.lastElement());
			repaint();
			break;
		case -11:
		case -7: 
			screenStack.removeElementAt(screenStack.size() - 1);
			drawBoard(graphics, (MenuScreen)screenStack.lastElement());
			transitionTo(255, -1);
			break;
		}
	}

	/**
	 * Same flow as the repeat-in handler, for the repeat submenu; the parent's item at index 4 is
	 * renamed.
	 */
	private void handleGradeRepeatCommand(int i)
	{
		switch(i)
		{
		default:
			break;

		case -6:
		case -5:
			if(((MenuScreen)screenStack.lastElement()).getSelectedIndex() == ((MenuScreen)screenStack.lastElement()).getItemCount())
			{
				drawTitleBar(graphics, 0, infoTitle, null);
				currentView = new MessageBox(repeatHelp, font, screenWidth2, screenHeight);
				paintRow(graphics, currentView);
				drawFooterBar(graphics, okLabel, 0, null);
				transitionTo(267, 1);
			} else
			{
				// Stored one-based: "1x" is saved as 1 and "2x" as 2.
				flag = (byte)((MenuScreen)screenStack.lastElement()).getSelectedIndex();
				screenStack.removeElementAt(screenStack.size() - 1);
				((MenuItem)((MenuScreen)screenStack.lastElement()).getItems().elementAt(4)).setName((new StringBuffer()).append(repeatPrefix).append(Scheduler.repeatText(flag, this)).toString());
				drawBoard(graphics, (MenuScreen)screenStack.lastElement());
				transitionTo(255, -1);
			}
			break;

		case -2:
		case -1:
			((MenuScreen)screenStack.lastElement()).moveSelection(i);
			drawBoard(graphics, (MenuScreen)screenStack.lastElement());
			repaint();
			break;
		case -11:
		case -7: 
			screenStack.removeElementAt(screenStack.size() - 1);
			drawBoard(graphics, (MenuScreen)screenStack.lastElement());
			transitionTo(255, -1);
			break;
		}
	}

	/**
	 * Closes a help screen opened from a repeat submenu; -1/-2 scroll the text, and any close key
	 * redraws the still-stacked menu.
	 */
	private void handleInfoCommand2(int i)
	{
		switch(i)
		{
		case -2: // '\uFFFE'
		case -1: // '\uFFFF'
			currentView.scroll(i);
			paintRow(graphics, currentView);
			repaint();
			break;

		case -11:
		case -7:
		case -6: // '\uFFFA'
		case -5: // '\uFFFB'
			drawBoard(graphics, (MenuScreen)screenStack.lastElement());
			transitionTo(255, -1);
			break;
		}
	}

	/**
	 * Handles the knowledge-range study menu; it mirrors handleMainCommand but uses its own
	 * settings and range limit.
	 */
	private void handleStudyOptionsCommand2(int i)
	{
		switch(i)
		{
		case -11:
		case -7:
			screenStack.removeElementAt(screenStack.size() - 1);
			drawBoard(graphics, (MenuScreen)screenStack.lastElement());
			transitionTo(250, -1);
			break;
		case -6: // '\uFFFA'
		case -5: // '\uFFFB'
			switch(((MenuScreen)screenStack.lastElement()).getSelectedIndex())
			{
			case 1: // '\001'
				dayCounter++;
				// Copies the range mode's own repeat settings, which are kept separately from the
				// studied-before ones.
				dailyStage = gradeRepeatInIndexWorst;
				currentDay = gradeRepeatIndexWorst;

				paintPlaceholder(graphics);
				repaint();
				serviceRepaints();
				byte folderData[] = storage.readFolder(((MenuScreen)screenStack.elementAt(1)).getSelectedIndex() - 1);
				int startDay = Scheduler.toInt(folderData[160], folderData[161], folderData[162], folderData[163]);
				short dayCounts[] = new short[365];
				for(int d = 0; d < 365; d++)
					dayCounts[d] = Scheduler.toShort(folderData[(d << 1) + 164], folderData[(d << 1) + 165]);

				dailyScores = new short[365];
				for(int d = 0; d < 365; d++)
					dailyScores[d] = 0;

				// days before the visible window are summed into the first slot
				for(int d = 0; d <= Scheduler.min(today - startDay, 364); d++)
					dailyScores[0] += dayCounts[d];

				int offset = Scheduler.max(today - startDay, 0);
				for(int d = 1; d <= 364; d++)
					if(d + offset <= 364)
						dailyScores[d] += dayCounts[d + offset];

				storage.reset();
				byte filter[] = new byte[8];
				for(int idx = 0; idx < filter.length; idx++)
					filter[idx] = 0;

				for(int idx = 0; idx < screenStack.size() - 5; idx++)
					filter[idx] = (byte)((MenuScreen)screenStack.elementAt(idx + 2)).getSelectedIndex();

				cards.removeAllElements();
				answeredCards.removeAllElements();
				// The limit grows with the range: index 0 gives 3000, and index 9 ("all") gives
				// 30000, the same value the studied-before mode passes. New cards follow
				// includeNewInRange, and the final flag is always true.
				storage.prepareLoad(((MenuScreen)screenStack.elementAt(1)).getSelectedIndex() - 1, null, cards, false, false, filter, null, includeNewInRange, false, (knowledgeRangeIndex + 1) * 3000, true);
				workerThread = new Thread(storage);
				workerThread.start();
				workerThread.setPriority(1);
				boolean noCards = false;
				// wait until five cards are loaded or the loader has finished
				try
				{
					do
					{
						if(cards.size() >= 5)
							break;
						Thread.sleep(100L);
					} while(storage.state != 0);
					if(cards.size() == 0)
						noCards = true;
				}
				catch(InterruptedException ignored) { }
				if(noCards)
				{
					drawTitleBar(graphics, 0, infoTitle, null);
					currentView = new MessageBox(noStudiedBeforeInRangeMessage, font, screenWidth2, screenHeight);
					paintRow(graphics, currentView);
					drawFooterBar(graphics, okLabel, 0, null);
					transitionTo(263, 1);
					break;
				}
				currentView = createHeaderItem(((Flashcard)cards.elementAt(0)).getQuestion());
                secondaryView = createFooterItem(((Flashcard)cards.elementAt(0)).getAnswer());
                drawBackground(graphics);
                if(storage.state == 1)
                    drawTitleBar(graphics, 0, appTitle, "hodiny");
                else
                    drawTitleBar(graphics, 0, appTitle, String.valueOf(cards.size()));
                paintRow(graphics, currentView);
                if(hasExtraButtons)
                    drawFooterBar(graphics, showAnswerLabel, 0, propertiesLabel);
                transitionTo(120, 1);
                studyTask.counter = 0;
                studyThread = new Thread(studyTask);
                studyThread.start();
                break;
			case 2: // '\002'
				if(!includeNewInRange)
					includeNewInRange = true;
				else
					includeNewInRange = false;
				((MenuItem)((MenuScreen)screenStack.lastElement()).getItems().elementAt(1)).setId(Scheduler.checkIcon(includeNewInRange));
				drawBoard(graphics, (MenuScreen)screenStack.lastElement());
				repaint();
				break;

			case 3: // '\003'
				// This menu has a null back label and its handler has no -7/-11 case, so only
				// confirming a range leaves it.
				screenStack.addElement(new MenuScreen(0, knowledgeRangeLabel, null, selectLabel, 0, null, new MenuItem[] {
					new MenuItem(0, range0To10), new MenuItem(0, range0To20), new MenuItem(0, range0To30), new MenuItem(0, range0To40), new MenuItem(0, percent50Label), new MenuItem(0, range0To60), new MenuItem(0, range0To70), new MenuItem(0, range0To80), new MenuItem(0, range0To90), new MenuItem(0, rangeAll)
				}));

				// knowledgeRangeIndex is zero-based, so it is used directly as the number of
				// moveSelection(-2) steps.
				for(int idx = 0; idx < knowledgeRangeIndex; idx++)
					((MenuScreen)screenStack.lastElement()).moveSelection(-2);

				drawBoard(graphics, (MenuScreen)screenStack.lastElement());
				transitionTo(260, 1);
				break;

			case 4: // '\004'
				screenStack.addElement(new MenuScreen(0, repeatInLabel, null, selectLabel, 0, backLabel, new MenuItem[] {
					new MenuItem(0, choice2), new MenuItem(0, choice4), new MenuItem(0, choice6), new MenuItem(0, choice10), new MenuItem(0, choiceRange2to6), new MenuItem(0, choiceRange4to10), new MenuItem(0, choiceRange10to20)
				}));
				((MenuScreen)screenStack.lastElement()).addItem(new MenuItem(11, infoTitle));
				for(int idx = 0; idx < gradeRepeatInIndexWorst; idx++)
					((MenuScreen)screenStack.lastElement()).moveSelection(-2);

				drawBoard(graphics, (MenuScreen)screenStack.lastElement());
				transitionTo(261, 1);
				break;

			case 5: // '\005'
				screenStack.addElement(new MenuScreen(0, repeatLabel, null, selectLabel, 0, backLabel, new MenuItem[] {
					new MenuItem(0, repeat1x), new MenuItem(0, repeat2x)
				}));
				((MenuScreen)screenStack.lastElement()).addItem(new MenuItem(11, infoTitle));
				for(int idx = 1; idx < gradeRepeatIndexWorst; idx++)
					((MenuScreen)screenStack.lastElement()).moveSelection(-2);

				drawBoard(graphics, (MenuScreen)screenStack.lastElement());
				transitionTo(262, 1);
				break;
			case 6: // '\006'
				drawTitleBar(graphics, 0, infoTitle, null);
				currentView = new MessageBox(studiedBeforeInRangeHelp, font, screenWidth2, screenHeight);
				paintRow(graphics, currentView);
				drawFooterBar(graphics, okLabel, 0, null);
				transitionTo(263, 1);
				break;
			}
			break;

		case -2: // '\uFFFE'
		case -1: // '\uFFFF'
			((MenuScreen)screenStack.lastElement()).moveSelection(i);
			drawBoard(graphics, (MenuScreen)screenStack.lastElement());
			repaint();
			break;
		}
	}

	/**
	 * Confirms a knowledge range, pops the menu and writes the label with the range text into the
	 * parent's item at index 2; back keys fall into the empty default.
	 */
	private void handleKnowledgeRangeCommand(int i)
	{
		switch(i)
		{
		default:
			break;

		case -6:
		case -5:
			// A menu position of 1 to 10 becomes an index of 0 to 9.
			knowledgeRangeIndex = (byte)(((MenuScreen)screenStack.lastElement()).getSelectedIndex() - 1);
			screenStack.removeElementAt(screenStack.size() - 1);
			((MenuItem)((MenuScreen)screenStack.lastElement()).getItems().elementAt(2)).setName((new StringBuffer()).append(knowledgeRangeLabel).append(" ").append(Scheduler.knowledgeRangeText(knowledgeRangeIndex, this)).toString());
			drawBoard(graphics, (MenuScreen)screenStack.lastElement());
			transitionTo(259, -1);
			break;

		case -2:
		case -1:
			((MenuScreen)screenStack.lastElement()).moveSelection(i);
			drawBoard(graphics, (MenuScreen)screenStack.lastElement());
			repaint();
			break;
		}
	}

	/**
	 * Range-mode counterpart of handleGradeRepeatInCommand; it stores into gradeRepeatInIndexWorst
	 * and returns to state 259.
	 */
	private void handleRepeatInCommand3(int i)
	{
		switch(i)
		{
		default:
			break;

		case -6:
		case -5:
			if(((MenuScreen)screenStack.lastElement()).getSelectedIndex() == ((MenuScreen)screenStack.lastElement()).getItemCount())
			{
				drawTitleBar(graphics, 0, infoTitle, null);
				currentView = new MessageBox(gradeRepeatInHelp, font, screenWidth2, screenHeight);
				paintRow(graphics, currentView);
				drawFooterBar(graphics, okLabel, 0, null);
				transitionTo(268, 1);
				break;
			}
			// Reached only when the Info item was not chosen, since that branch breaks out early.
			gradeRepeatInIndexWorst = (byte)(((MenuScreen)screenStack.lastElement()).getSelectedIndex() - 1);
			screenStack.removeElementAt(screenStack.size() - 1);
			((MenuItem)((MenuScreen)screenStack.lastElement()).getItems().elementAt(3)).setName((new StringBuffer()).append(repeatInPrefix).append(Scheduler.repeatInText(gradeRepeatInIndexWorst, this)).toString());
			drawBoard(graphics, (MenuScreen)screenStack.lastElement());
			transitionTo(259, -1);
			break;

		case -2:
		case -1:
			((MenuScreen)screenStack.lastElement()).moveSelection(i);
			drawBoard(graphics, (MenuScreen)screenStack.lastElement());
			repaint();
			break;
		case -11:
		case -7: 
			screenStack.removeElementAt(screenStack.size() - 1);
			drawBoard(graphics, (MenuScreen)screenStack.lastElement());
			transitionTo(259, -1);
			break;
		}
	}

	/**
	 * Range-mode counterpart of handleGradeRepeatCommand, storing the one-based choice in
	 * gradeRepeatIndexWorst.
	 */
	private void handleRepeatCommand3(int i)
	{
		switch(i)
		{
		default:
			break;

		case -6:
		case -5:
			if(((MenuScreen)screenStack.lastElement()).getSelectedIndex() == ((MenuScreen)screenStack.lastElement()).getItemCount())
			{
				drawTitleBar(graphics, 0, infoTitle, null);
				currentView = new MessageBox(repeatHelp, font, screenWidth2, screenHeight);
				paintRow(graphics, currentView);
				drawFooterBar(graphics, okLabel, 0, null);
				transitionTo(269, 1);
			} else
			{
				gradeRepeatIndexWorst = (byte)((MenuScreen)screenStack.lastElement()).getSelectedIndex();
				screenStack.removeElementAt(screenStack.size() - 1);
				((MenuItem)((MenuScreen)screenStack.lastElement()).getItems().elementAt(4)).setName((new StringBuffer()).append(repeatPrefix).append(Scheduler.repeatText(gradeRepeatIndexWorst, this)).toString());
				drawBoard(graphics, (MenuScreen)screenStack.lastElement());
				transitionTo(259, -1);
			}
			break;

		case -2:
		case -1:
			((MenuScreen)screenStack.lastElement()).moveSelection(i);
			drawBoard(graphics, (MenuScreen)screenStack.lastElement());
			repaint();
			break;
		case -11:
		case -7: 
			screenStack.removeElementAt(screenStack.size() - 1);
			drawBoard(graphics, (MenuScreen)screenStack.lastElement());
			transitionTo(259, -1);
			break;
		}
	}

	/**
	 * Generic scrolling text screen: -1/-2 scroll currentView, and any close key redraws the top
	 * menu and hands 259 to transitionTo.
	 */
	private void handleTextScreen259Command(int i)
	{
		switch(i)
		{
		case -2: // '\uFFFE'
		case -1: // '\uFFFF'
			currentView.scroll(i);
			paintRow(graphics, currentView);
			repaint();
			break;

		case -11:
		case -7:
		case -6: // '\uFFFA'
		case -5: // '\uFFFB'
			drawBoard(graphics, (MenuScreen)screenStack.lastElement());
			transitionTo(259, -1);
			break;
		}
	}

	/**
	 * Same scrolling and closing behaviour as the other text screens; it returns to state 252.
	 */
	private void handleTextScreen252Command(int i)
	{
		switch(i)
		{
		case -2: // '\uFFFE'
		case -1: // '\uFFFF'
			currentView.scroll(i);
			paintRow(graphics, currentView);
			repaint();
			break;

		case -11:
		case -7:
		case -6: // '\uFFFA'
		case -5: // '\uFFFB'
			drawBoard(graphics, (MenuScreen)screenStack.lastElement());
			transitionTo(252, -1);
			break;
		}
	}

	/**
	 * Same scrolling and closing behaviour; it returns to state 253.
	 */
	private void handleTextScreen253Command(int i)
	{
		switch(i)
		{
		case -2: // '\uFFFE'
		case -1: // '\uFFFF'
			currentView.scroll(i);
			paintRow(graphics, currentView);
			repaint();
			break;

		case -11:
		case -7:
		case -6: // '\uFFFA'
		case -5: // '\uFFFB'
			drawBoard(graphics, (MenuScreen)screenStack.lastElement());
			transitionTo(253, -1);
			break;
		}
	}

	/**
	 * Same scrolling and closing behaviour; it returns to state 256, the repeat-in menu state used
	 * when that menu is opened.
	 */
	private void handleTextScreen256Command(int i)
	{
		switch(i)
		{
		case -2: // '\uFFFE'
		case -1: // '\uFFFF'
			currentView.scroll(i);
			paintRow(graphics, currentView);
			repaint();
			break;

		case -11:
		case -7:
		case -6: // '\uFFFA'
		case -5: // '\uFFFB'
			drawBoard(graphics, (MenuScreen)screenStack.lastElement());
			transitionTo(256, -1);
			break;
		}
	}

	/**
	 * Same scrolling and closing behaviour; it returns to state 257, the state used when the
	 * repeat menu is opened.
	 */
	private void handleTextScreen257Command(int i)
	{
		switch(i)
		{
		case -2: // '\uFFFE'
		case -1: // '\uFFFF'
			currentView.scroll(i);
			paintRow(graphics, currentView);
			repaint();
			break;

		case -11:
		case -7:
		case -6: // '\uFFFA'
		case -5: // '\uFFFB'
			drawBoard(graphics, (MenuScreen)screenStack.lastElement());
			transitionTo(257, -1);
			break;
		}
	}

	/**
	 * Same scrolling and closing behaviour; it returns to state 261, the range-mode repeat-in menu
	 * state.
	 */
	private void handleTextScreen261Command(int i)
	{
		switch(i)
		{
		case -2: // '\uFFFE'
		case -1: // '\uFFFF'
			currentView.scroll(i);
			paintRow(graphics, currentView);
			repaint();
			break;

		case -11:
		case -7:
		case -6: // '\uFFFA'
		case -5: // '\uFFFB'
			drawBoard(graphics, (MenuScreen)screenStack.lastElement());
			transitionTo(261, -1);
			break;
		}
	}

	/**
	 * Same scrolling and closing behaviour; it returns to state 262, the range-mode repeat menu
	 * state.
	 */
	private void handleTextScreen262Command(int i)
	{
		switch(i)
		{
		case -2: // '\uFFFE'
		case -1: // '\uFFFF'
			currentView.scroll(i);
			paintRow(graphics, currentView);
			repaint();
			break;

		case -11:
		case -7:
		case -6: // '\uFFFA'
		case -5: // '\uFFFB'
			drawBoard(graphics, (MenuScreen)screenStack.lastElement());
			transitionTo(262, -1);
			break;
		}
	}

	/**
	 * Same scrolling and closing behaviour; it returns to state 250, the state the back key from
	 * the study menus also uses.
	 */
	private void handleTextScreen250Command(int i)
	{
		switch(i)
		{
		case -2: // '\uFFFE'
		case -1: // '\uFFFF'
			currentView.scroll(i);
			paintRow(graphics, currentView);
			repaint();
			break;

		case -11:
		case -7:
		case -6: // '\uFFFA'
		case -5: // '\uFFFB'
			drawBoard(graphics, (MenuScreen)screenStack.lastElement());
			transitionTo(250, -1);
			break;
		}
	}

	/**
	 * Same scrolling and closing behaviour; it returns to state 240, and it leaves screenStack
	 * untouched because help screens are never pushed.
	 */
	private void handleTextScreen240Command(int i)
	{
		switch(i)
		{
		case -2: // '\uFFFE'
		case -1: // '\uFFFF'
			currentView.scroll(i);
			paintRow(graphics, currentView);
			repaint();
			break;

		case -11:
		case -7:
		case -6: // '\uFFFA'
		case -5: // '\uFFFB'
			drawBoard(graphics, (MenuScreen)screenStack.lastElement());
			transitionTo(240, -1);
			break;
		}
	}
}
