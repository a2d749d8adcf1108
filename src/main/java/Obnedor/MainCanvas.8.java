/*
 * Runs a spaced-repetition flashcard session on a MIDP Canvas, with promotional and poll screens
 * shown between cards. Each screen's key handler rebuilds TextPaginator dialogs from the head of
 * the cards queue, draws them onto the shared graphics object and calls switchScreen with a
 * numeric screen id. A rating chosen on a three-entry list is previewed by keeping one rescheduled
 * copy of the current card at the end of answeredCards. Confirming hands control to advanceQueue,
 * which updates the per-day due counts, requeues cards that are still due, decides whether an ad
 * appears and saves pending answers through store once it is no longer busy. Ad views and poll
 * answers are logged into EntryInfo.queue and written out together with the ad history.
 */
package Obnedor;

import java.util.Date;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The handlers shown assume cards is non-empty and that screenStack holds Paginator objects, with
 * the active list on top.
 */
public final class MainCanvas extends Canvas implements TextListener, Runnable, CommandListener
{
	// separator placed between paragraphs of a joined text
	public String separator = (new StringBuffer()).append(new Character( (char )0xB6) ).toString();
	private String selectLabel = "Vybrat";
	private String okLabel = "Ok";
	private String backLabel = "Zpět";
	String appName = "Cardmind";
	private String showAnswerLabel = "Zobrazit odpověď";
	private String markLabel = "Oznámkovat (1,2,3)";
	private String continueLabel = "Pokračovat";
	private String nowLabel = "  nyní";
	private String tomorrowLabel = "  zítra";
	private String inDaysPrefix = "  za ";
	private String daysSuffix = " dní";
	private String optionsLabel = "Možnosti";
	String progress10 = "0%-10%";
	String rangeLabel20 = "0%-20%";
	String progress30 = "0%-30%";
	String range40 = "0%-40%";
	String rangeLabel60 = "0%-60%";
	String range0To80Label = "0%-80%";
	private String downloadMobileQuestion = "Jak si stáhnout sem do mobilu další kartičky v různých jazycích?";
	private String tipSearchSite = "Navštivte www.cardmind.example/search";
	private String freeText = "Je to zdarma.";
	private String beUsefulQuestion = "Jak být užitečný ostatním?";
	private String shareCardsTip = "Nasdílejte vaše kartičky na internet (klikněte na složku a zvolte Sdílet s ostatními). Ostatní vám budou vděční.";
	private String beUsefulToFriendsQuestion = "Jak být užitečný vašim přátelům a získat jejich uznání?";
	private String tellFriendsTip = "Řekněte o Cardmind vašim přátelům. Budou vám vděční.";
	private String adLabel = "Reklama";
	private String pollLabel = "Anketa";
	String silverLabel = "Stříbrný";
	/**
	 * Runnable that is restarted on a fresh Thread, with mode reset to 0, each time a new card
	 * question is shown; its isValidCode also gates the early session end in advanceQueue.
	 */
	private ArcAnimator ticker;
	private Thread tickerThread;
	/**
	 * Review queue. Element 0 is the card being asked, and cards that are still due after rating
	 * are reinserted a few places further in.
	 */
	Vector cards;
	/**
	 * Rated cards not yet written to store. While the rating list is open, its last element is the
	 * preview for the selected rating; it is replaced on every cursor move and dropped on back.
	 */
	private Vector answeredCards;
	/**
	 * Stack of Paginator lists with the active list on top. Elements 0 and 1 keep earlier
	 * selections whose cursors are read later; element 1's cursor minus one is passed to store.
	 */
	public Vector screenStack;
	Graphics graphics;
	/**
	 * Chooses how far back a still-due card is requeued. Levels 0 to 3 give fixed offsets 2, 4, 6
	 * and 10; levels 4 to 6 add a randomBelow term.
	 */
	private byte displayLevel;
	byte backgroundColorIndex;
	/**
	 * When true, footers with soft-key labels are drawn. When false, no footer is drawn and the
	 * poll dialog gets one more line of text height.
	 */
	boolean flagB;
	/**
	 * When true, the back of each card is asked and the front is revealed as the answer.
	 */
	private boolean reversed;
	String userEmail;
	String activationKey;
	/**
	 * adCounter is decremented for each answered card, and an ad screen appears when it is a
	 * multiple of adInterval, so adInterval must not be zero.
	 */
	int adInterval;
	int adCounter;
	/**
	 * The ad countdown and ad screens only run when this is 0.
	 */
	byte accountMode;
	int answersGiven;
	int cardCount;
	int countKnown;
	int countGuessed;
	int countNoClue;
	int busyCount;
	int startDay;
	int bottomY;
	private Font bodyFont;
	public int canvasWidth;
	public int canvasHeight;
	int lineHeight;
	private int textHeight;
	/**
	 * Scheduled-card counts indexed by days from today. Index 0 holds cards due today or earlier,
	 * and valid indices run up to 363.
	 */
	private short[] dayCounts;
	/**
	 * Current day number, shared by all instances; card days are compared with it to get offsets
	 * into dayCounts.
	 */
	static int today;
	/**
	 * Question-side dialog, also used for ad and poll questions; secondaryDialog holds the
	 * matching answer side.
	 */
	TextPaginator currentDialog;
	TextPaginator secondaryDialog;
	/**
	 * While its busy field is 1, a fixed text replaces the card count on screen and saving of
	 * answers is postponed.
	 */
	RecordStorage store;
	private int cardIndex;

	/**
	 * Handles keys on the three-entry rating list shown after the answer. The top of screenStack
	 * is that list, and its cursor value 1, 2 or 3 is the rating passed to
	 * ArcAnimator.advanceState.
	 */
	private void handleAnswerKey(int keyCode)
	{
		switch(keyCode)
		{
		// Back: drop the rating list and its preview card, then rebuild both card dialogs so the
		// answer screen (id 140) can be shown again.
		case -7:
		case -11: // '\uFFF5'
			screenStack.removeElementAt(screenStack.size() - 1);
		    answeredCards.removeElementAt(answeredCards.size() - 1);
			String countText;
			// While store.busy is 1 the total is not final, so a fixed text stands in for the
			// count. The same choice recurs everywhere cards.size() is shown.
			if(store.busy == 1)
				countText = "hodiny";
			else
				countText = String.valueOf(cards.size());
			if(!reversed)
			{
		        // The side used as the question depends on reversed; the other side goes into
		        // secondaryDialog.
		        currentDialog = createRow(0, appName, countText, showAnswerLabel, 0, optionsLabel, ((Card)cards.elementAt(0)).getFront());
		        secondaryDialog = createRowAlt(0, appName, countText, markLabel, 0, backLabel, ((Card)cards.elementAt(0)).getBack());
			} else
			{
		        currentDialog = createRow(0, appName, countText, showAnswerLabel, 0, optionsLabel, ((Card)cards.elementAt(0)).getBack());
		        secondaryDialog = createRowAlt(0, appName, countText, markLabel, 0, backLabel, ((Card)cards.elementAt(0)).getFront());
			}
			drawBackground(graphics);
	        drawRow(graphics, currentDialog);
	        drawRow(graphics, secondaryDialog);
		    switchScreen(140, 0);
		    break;

		// Confirm: tally the chosen rating, pop the list and hand over to advanceQueue. 48 is
		// passed only because it falls into advanceQueue's confirm branch.
		case -6:
		case -5: // '\uFFFB'
			if(((Paginator)screenStack.lastElement()).getCursor() == 1)
				countKnown++;
			else
			if(((Paginator)screenStack.lastElement()).getCursor() == 2)
				countGuessed += 2;
			else
			if(((Paginator)screenStack.lastElement()).getCursor() == 3)
				countNoClue += 3;
			screenStack.removeElementAt(screenStack.size() - 1);
			advanceQueue(48);
		    break;

		// Cursor move: the preview for the old rating is removed before moving, and a preview for
		// the new rating is appended, so answeredCards keeps exactly one preview.
		case -1:
		case -2: // '\uFFFE'
			// The whole canvas is cleared because the header, the list and the optional footer are
			// all redrawn below.
			applyColorIndex(graphics, backgroundColorIndex);
	        graphics.fillRect(0, 0, canvasWidth, canvasHeight);
	        answeredCards.removeElementAt(answeredCards.size() - 1);
			((Paginator)screenStack.lastElement()).moveSelection(keyCode);
			int diff;
			if(((Paginator)screenStack.lastElement()).getCursor() == 1)
			{
				// The header then says when the card returns: now if its count is still above 0,
				// tomorrow if its day is today+1, otherwise in N days with N = day - today (day
				// 105 with today 100 shows 5). 37, 38 and 39 are the header ids for ratings 1 to
				// 3.
				answeredCards.addElement(ArcAnimator.advanceState(1, (Card)cards.elementAt(0)));
		        if(((Card)answeredCards.lastElement()).getCount() > 0)
		        {
		        	if(store.busy == 1)
		        		drawHeader(graphics, 37, nowLabel, "hodiny");
		        	else
		        		drawHeader(graphics, 37, nowLabel, String.valueOf(cards.size()));
		        } else
		        if((diff = ((Card)answeredCards.lastElement()).getDay() - today) == 1)
		        {
		        	if(store.busy == 1)
		        		drawHeader(graphics, 37, tomorrowLabel, "hodiny");
		        	else
		        		drawHeader(graphics, 37, tomorrowLabel, String.valueOf(cards.size()));
		        } else
		        {
		        	if(store.busy == 1)
		        		drawHeader(graphics, 37, (new StringBuffer()).append(inDaysPrefix).append(diff).append(daysSuffix).toString(), "hodiny");
		        	else
		        		drawHeader(graphics, 37, (new StringBuffer()).append(inDaysPrefix).append(diff).append(daysSuffix).toString(), String.valueOf(cards.size()));
		        }
			} else
			if(((Paginator)screenStack.lastElement()).getCursor() == 2)
			{
				answeredCards.addElement(ArcAnimator.advanceState(2, (Card)cards.elementAt(0)));
		        if(((Card)answeredCards.lastElement()).getCount() > 0)
		        {
		        	if(store.busy == 1)
		        		drawHeader(graphics, 38, nowLabel, "hodiny");
		        	else
		        		drawHeader(graphics, 38, nowLabel, String.valueOf(cards.size()));
		        } else
		        if((diff = ((Card)answeredCards.lastElement()).getDay() - today) == 1)
		        {
		        	if(store.busy == 1)
		        		drawHeader(graphics, 38, tomorrowLabel, "hodiny");
		        	else
		        		drawHeader(graphics, 38, tomorrowLabel, String.valueOf(cards.size()));
		        } else
		        {
		        	if(store.busy == 1)
		        		drawHeader(graphics, 38, (new StringBuffer()).append(inDaysPrefix).append(diff).append(daysSuffix).toString(), "hodiny");
		        	else
		        		drawHeader(graphics, 38, (new StringBuffer()).append(inDaysPrefix).append(diff).append(daysSuffix).toString(), String.valueOf(cards.size()));
		        }
			} else
			if(((Paginator)screenStack.lastElement()).getCursor() == 3)
			{
				answeredCards.addElement(ArcAnimator.advanceState(3, (Card)cards.elementAt(0)));
		        if(((Card)answeredCards.lastElement()).getCount() > 0)
		        {
		        	if(store.busy == 1)
		        		drawHeader(graphics, 39, nowLabel, "hodiny");
		        	else
		        		drawHeader(graphics, 39, nowLabel, String.valueOf(cards.size()));
		        } else
		        if((diff = ((Card)answeredCards.lastElement()).getDay() - today) == 1)
		        {
		        	if(store.busy == 1)
		        		drawHeader(graphics, 39, tomorrowLabel, "hodiny");
		        	else
		        		drawHeader(graphics, 39, tomorrowLabel, String.valueOf(cards.size()));
		        } else
		        {
		        	if(store.busy == 1)
		        		drawHeader(graphics, 39, (new StringBuffer()).append(inDaysPrefix).append(diff).append(daysSuffix).toString(), "hodiny");
		        	else
		        		drawHeader(graphics, 39, (new StringBuffer()).append(inDaysPrefix).append(diff).append(daysSuffix).toString(), String.valueOf(cards.size()));
		        }
			}
			// The footer is drawn only when flagB is set; the offscreen drawing is then flushed to
			// the display.
			drawList(graphics, (Paginator)screenStack.lastElement());
			if(flagB)
				drawFooter(graphics, selectLabel, 0, backLabel);
			repaint();
			serviceRepaints();
		    break;

		// Digit keys pick a rating directly by stepping the cursor with -1 or -2 and then
		// confirming. The single-step moves from the far ends, such as '1' from cursor 3 using -2,
		// imply the list wraps around.
		case 49: // '1'
			if(((Paginator)screenStack.lastElement()).getCursor() == 1)
			{
				handleAnswerKey(-5);
			} else
			if(((Paginator)screenStack.lastElement()).getCursor() == 2)
			{
				handleAnswerKey(-1);
				handleAnswerKey(-5);
			} else
			if(((Paginator)screenStack.lastElement()).getCursor() == 3)
			{
				handleAnswerKey(-2);
				handleAnswerKey(-5);
			}
		    break;
		case 50: // '2'
			if(((Paginator)screenStack.lastElement()).getCursor() == 1)
			{
				handleAnswerKey(-2);
				handleAnswerKey(-5);
			} else
			if(((Paginator)screenStack.lastElement()).getCursor() == 2)
			{
				handleAnswerKey(-5);
			} else
			if(((Paginator)screenStack.lastElement()).getCursor() == 3)
			{
				handleAnswerKey(-1);
				handleAnswerKey(-5);
			}
		    break;
		case 51: // '3'
			if(((Paginator)screenStack.lastElement()).getCursor() == 1)
			{
				handleAnswerKey(-1);
				handleAnswerKey(-5);
			} else
			if(((Paginator)screenStack.lastElement()).getCursor() == 2)
			{
				handleAnswerKey(-2);
				handleAnswerKey(-5);
			} else
			if(((Paginator)screenStack.lastElement()).getCursor() == 3)
			{
				handleAnswerKey(-5);
			}
		    break;
		}
	}

	/**
	 * Finishes a rated card and moves to the next screen. Every digit, '*', '#', -5 and -6 mean
	 * confirm; the last element of answeredCards must already hold the rescheduled copy of
	 * cards[0].
	 */
	private void advanceQueue(int keyCode)
	{
		switch(keyCode)
		{
		case 49: // '1'
		case 50: // '2'
		case 51: // '3'
		case 52: // '4'
		case 53: // '5'
		case 54: // '6'
		case 55: // '7'
		case 56: // '8'
		case 57: // '9'
		case 48: // '0'
		case 42: // '*'
		case 35: // '#'
		case -5:
		case -6: // '\uFFFA'
			// Both counters grow on every confirmed answer, including repeats of requeued cards.
			answersGiven++;
			cardIndex++;
        	// Undo the old schedule's share of dayCounts. Only cards in state 2 that are not
        	// reversed, or in state 3 that are reversed, are counted there, and a bucket is never
        	// taken below 0.
        	if((((Card)cards.elementAt(0)).getState() == 2 && !((Card)cards.elementAt(0)).isReversed()) || (((Card)cards.elementAt(0)).getState() == 3 && ((Card)cards.elementAt(0)).isReversed()))
        	{
        		if(((Card)cards.elementAt(0)).getDay() <= today)
        		{
        			if(dayCounts[0] > 0)
        				dayCounts[0]--;
        		} else
        		{
        			int diff;
        			// Days 364 or more ahead have no bucket and are skipped.
        			if((diff = ((Card)cards.elementAt(0)).getDay() - today) < 364 && dayCounts[diff] > 0)
        				dayCounts[diff]--;
        		}
        	}
	        // Add the new schedule. A state 2 card lands in bucket day - today, so day 107 with
	        // today 100 increments dayCounts[7]. Past or current days go to bucket 0, and a day
	        // 364 or more ahead is reported through showError instead of being indexed.
	        if(((Card)answeredCards.lastElement()).getState() == 2)
	        {
	        	if(((Card)answeredCards.lastElement()).getDay() <= today)
	        	{
	        		dayCounts[0]++;
	        	} else
	        	{
	        		int diff;
	        		if((diff = ((Card)answeredCards.lastElement()).getDay() - today) < 364)
	        			dayCounts[diff]++;
	        		else
	        			showError("This flashcard is intended to be repeated in more than 364 days. Please, report this error to Cardmind team. Thanks a lot, we are grateful to you.");
        		}
	        }
	        // wait while the store is still loading and no card is available
	        if(store.busy == 1)
	        {
	        	// Polls every 100 ms and exits as soon as a card arrives or loading ends; an
	        	// interrupt simply ends the wait.
	        	try
	        	{
	        		do
	        		{
	        			if(cards.size() != 0)
	        				break;
	        			Thread.sleep(100L);
	        		} while(store.busy != 0);
	        	} catch(InterruptedException ignored) { }
	        }
	        // The answered card leaves the head of the queue; a copy may be put back below.
	        cards.removeElementAt(0);
	        // A count above 0 means the card is still due, so a copy is reinserted shift places
	        // into the queue. shift is capped at cards.size() to keep insertElementAt in range:
	        // level 1 with 3 cards left inserts at index 3, the end.
	        if(((Card)answeredCards.lastElement()).getCount() > 0)
	        {
	        	int shift = 0;
	        	switch(displayLevel)
	        	{
	        	case 0: // '\0'
        			shift = 2;
        			break;
	        	case 1: // '\001'
	        		shift = 4;
	        		break;
	        	case 2: // '\002'
	        		shift = 6;
	        		break;
	        	case 3: // '\003'
	        		shift = 10;
	        		break;
	        	case 4: // '\004'
	        		shift = 2 + ArcAnimator.randomBelow(5);
	        		break;
	        	case 5: // '\005'
	        		shift = 4 + ArcAnimator.randomBelow(7);
	        		break;
	        	case 6: // '\006'
	        		shift = 10 + ArcAnimator.randomBelow(11);
	        		break;
	        	}
	        	if(shift > cards.size())
	        		shift = cards.size();
	        	Card card;
	        	// The copy is built before the pending flag below is cleared, so it keeps the
	        	// answered card's original pending value; the tenth argument is passed as false.
	        	cards.insertElementAt(new Card((card = (Card)answeredCards.lastElement()).getId(),
	        			card.getFront(),
	        			card.getBack(),
	        			card.getTag(),
	        			card.getNote(),
	        			card.getDay(),
	        			card.getGroup(),
	        			card.getState(),
	        			card.isPending(),
	        			false,
	        			card.getCount(),
	        			card.getEase(),
	        			card.getLastTime(),
	        			card.getRepeats(),
	        			card.getNotes()),
	        			shift);
        		if(((Card)answeredCards.lastElement()).isPending())
        			((Card)answeredCards.lastElement()).setPending(false);
	        }
	        // Free accounts count down to the next ad. If an ad would fall due while store is
	        // still busy, the step is undone so the ad waits for a later card: with adInterval 10,
	        // adCounter 11 becomes 10 and then goes back to 11.
	        if(accountMode == 0 && cards.size() > 0)
	        {
	        	adCounter--;
	        	if(store.busy == 1 && adCounter % adInterval == 0)
	        		adCounter++;
	        }
	        // An ad shows when adCounter is a multiple of adInterval, including 0 and negative
	        // multiples, and cards remain.
	        if(accountMode == 0 && adCounter % adInterval == 0 && cards.size() > 0)
	        {
	        	String countText;
        		if(store.busy == 1)
        			countText = "hodiny";
        		else
        			countText = String.valueOf(cards.size());
	                if(store.busy != 0)
	                {
	                        showError("Unexpected error in screen 160 in advertisment show. rms.vlaknoStav was not 0. Please, report this error to Cardmind team. Thank you, we are grateful to you.");
	                }
	        	// Without userEmail, a fixed tip is chosen by whether adCounter is still positive.
	        	// With an email, the head of EntryInfo.history supplies the ad, or a fixed tip is
	        	// used when history is empty.
	        	if(userEmail == null)
	        	{
	        		if(adCounter > 0)
	        		{
				        currentDialog = createRow(0, adLabel, countText, showAnswerLabel, 0, null, downloadMobileQuestion);
				        secondaryDialog = createRowAlt(0, adLabel, countText, continueLabel, 0, backLabel, (new StringBuffer()).append(tipSearchSite).append(separator).append(freeText).toString());
	        		} else
	        		{
				        currentDialog = createRow(0, adLabel, countText, showAnswerLabel, 0, null, beUsefulQuestion);
				        secondaryDialog = createRowAlt(0, adLabel, countText, continueLabel, 0, backLabel, shareCardsTip);
	        		}
	        	} else
	        	if(EntryInfo.history.isEmpty())
	        	{
			        currentDialog = createRow(0, adLabel, countText, showAnswerLabel, 0, null, beUsefulToFriendsQuestion);
			        secondaryDialog = createRowAlt(0, adLabel, countText, continueLabel, 0, backLabel, tellFriendsTip);
	        	} else
	        	{
	        		// Start time of the ad view. The handlers that close the ad log the current
	        		// time minus this value as the elapsed milliseconds.
	        		EntryInfo.lastTime = (new Date()).getTime();
	        		// An entry with names is a poll. Its dialog is built directly with no right
	        		// label, and the text area grows by lineHeight when flagB is false because no
	        		// footer is drawn.
	        		if(((EntryInfo)EntryInfo.history.elementAt(0)).getName() != null)
	        		{
	        			String adTitle = pollLabel;
	        			String showLabel = showAnswerLabel;
	        			String answerText = ((EntryInfo)EntryInfo.history.elementAt(0)).getPath();
	        			Object placeholder = null;
	        			int zero = 0;
	                                        String labelText = showLabel;
	                                        String subtitleText = countText;
	                                        String title = adTitle;
	                                        int index = 0;
	                                        MainCanvas self = this;
	        			if(flagB)
	        				currentDialog = new TextPaginator(0, title,subtitleText, labelText, zero,(String)placeholder,answerText, self.bodyFont, self.lineHeight, self.textHeight);
	        			else
	        				currentDialog = new TextPaginator(0, title,subtitleText, labelText, zero,(String)placeholder,answerText, self.bodyFont, self.lineHeight, self.textHeight + self.lineHeight);
	        		} else
	        		{
	        			// Otherwise the entry's path text is shown as a plain ad question.
	        			currentDialog = createRow(0, adLabel, countText, showAnswerLabel, 0, null, ((EntryInfo)EntryInfo.history.elementAt(0)).getPath());
	        		}
	        	}
	        	drawBackground(graphics);
			    repaint();
			    serviceRepaints();
		        drawRow(graphics, currentDialog);
			    switchScreen(165, 1);
	        } else
	        if(((Paginator)screenStack.elementAt(0)).getCursor() == 1 && ((Paginator)screenStack.elementAt(screenStack.size() - 2)).getCursor() == 1 && !ticker.isValidCode(activationKey) && today > startDay + 13 && cardCount > 200 && bottomY > 15)
	        {
	        	handleKeyMain(-7);
	        } else
	        {
	        	// An empty queue ends the session the same way.
	        	if(cards.size() <= 0)
	        	{
		        	handleKeyMain(-7);
		        	return;
	        	}
	        	String countText;
	        	if(store.busy == 1)
	        		countText = "hodiny";
	        	else
	        		countText = String.valueOf(cards.size());
	        	if(!reversed)
			    {
			        currentDialog = createRow(0, appName, countText, showAnswerLabel, 0, optionsLabel, ((Card)cards.elementAt(0)).getFront());
			        secondaryDialog = createRowAlt(0, appName, countText, markLabel, 0, backLabel, ((Card)cards.elementAt(0)).getBack());
	        	} else
	        	{
			        currentDialog = createRow(0, appName, countText, showAnswerLabel, 0, optionsLabel, ((Card)cards.elementAt(0)).getBack());
			        secondaryDialog = createRowAlt(0, appName, countText, markLabel, 0, backLabel, ((Card)cards.elementAt(0)).getFront());
	        	}
			    drawBackground(graphics);
			    repaint();
			    serviceRepaints();
		        drawRow(graphics, currentDialog);
	        	// Each new question restarts the ticker on a new Thread with mode 0.
	        	switchScreen(120, 1);
	        	ticker.mode = 0;
		        tickerThread = new Thread(ticker);
		        tickerThread.start();
		        // Answers are flushed only when store is idle: each card is saved, the list is
		        // cleared and the day-count header is written. While store is busy, answers keep
		        // piling up in answeredCards until a later card.
		        if(store.busy == 0)
	        	{
		        	if(answeredCards.size() > 0)
		        	{
		        		for(int index = 0; index < answeredCards.size(); index++)
		        			store.saveWord(((Paginator)screenStack.elementAt(1)).getCursor() - 1, (Card)answeredCards.elementAt(index), null);
						answeredCards.removeAllElements();
						store.saveDbHeader(((Paginator)screenStack.elementAt(1)).getCursor() - 1, today, dayCounts);
		        	}
		        	store.saveSettings();
	        	}
	        }
	        break;

		// Back from the confirm step: drop the preview, redraw the header with appName and return
		// to the answer screen 140.
		case -7:
		case -11: // '\uFFF5'
			answeredCards.removeElementAt(answeredCards.size() - 1);
        	if(store.busy == 1)
        		drawHeader(graphics, 0, appName, "hodiny");
        	else
        		drawHeader(graphics, 0, appName, String.valueOf(cards.size()));
			if(flagB)
				drawFooter(graphics, markLabel, 0, backLabel);
		    switchScreen(140, 0);
		    break;

		case -2:
		case -1: // '\uFFFF'
		default:
		    break;
		}
	}

	/**
	 * Handles keys on the ad question screen. Confirm opens the poll list, the entry's label or
	 * the tip answer prepared earlier; -1 and -2 scroll the question.
	 */
	private void handleAdKey(int keyCode)
	{
		switch(keyCode)
		{
		case -6: // '\uFFFA'
		case -5:
		case 35: // '#'
		case 42: // '*'
		case 48: // '0'
		case 49: // '1'
		case 50: // '2'
		case 51: // '3'
		case 52: // '4'
		case 53: // '5'
		case 54: // '6'
		case 55: // '7'
		case 56: // '8'
		case 57: // '9'
			if(userEmail != null && !EntryInfo.history.isEmpty())
			{
				if(((EntryInfo)EntryInfo.history.elementAt(0)).getName() != null)
				{
					String texts[];
					// Each poll name becomes an ItemImage in a new Paginator pushed onto
					// screenStack, which handleRatingKey later pops.
					ItemImage images[] = new ItemImage[(texts = ((EntryInfo)EntryInfo.history.elementAt(0)).getName()).length];
					for(int index = 0; index < images.length; index++)
						images[index] = new ItemImage(70, texts[index]);
			        screenStack.addElement(new Paginator(0, pollLabel, String.valueOf(cards.size()), selectLabel, 0, backLabel, images));
			        drawPage(graphics, (Paginator)screenStack.lastElement());
			        switchScreen(168, 0);
			        return;
				}
				String text;
				// A null label is shown as an empty answer.
				if((text = ((EntryInfo)EntryInfo.history.elementAt(0)).getLabel()) == null)
					text = "";
				secondaryDialog = createRowAlt(0, adLabel, String.valueOf(cards.size()), okLabel, 0, backLabel, text);
		        drawRow(graphics, secondaryDialog);
			    switchScreen(167, 0);
			    break;
			}
        	// Without an email or history, the answer built together with the question in
        	// advanceQueue is shown.
        	drawRow(graphics, secondaryDialog);
		    switchScreen(167, 0);
        	return;

		case -1:
		case -2: // '\uFFFE'
			currentDialog.scroll(keyCode);
	        drawRow(graphics, currentDialog);
	        repaint();
        	return;
		}
	}

	/**
	 * Handles keys on the ad answer screen: confirm resumes reviewing, back returns to the ad
	 * question, and -1 and -2 scroll the answer.
	 */
	private void handleQuestionKey(int keyCode)
	{
		switch(keyCode)
		{
		case 42: // '*'
		case 49: // '1'
		case 50: // '2'
		case 51: // '3'
		case 52: // '4'
		case 53: // '5'
		case 54: // '6'
		case 55: // '7'
		case 56: // '8'
		case 57: // '9'
		case 48: // '0'
		case 35: // '#'
		case -5:
		case -6: // '\uFFFA'
        	// Resuming rebuilds the dialogs for cards[0], which is already the next card because
        	// advanceQueue removed the answered one.
        	String countText;
    		if(store.busy == 1)
    			countText = "hodiny";
    		else
    			countText = String.valueOf(cards.size());
    		if(!reversed)
		    {
		        currentDialog = createRow(0, appName, countText, showAnswerLabel, 0, optionsLabel, ((Card)cards.elementAt(0)).getFront());
		        secondaryDialog = createRowAlt(0, appName, countText, markLabel, 0, backLabel, ((Card)cards.elementAt(0)).getBack());
        	} else
		    {
		        currentDialog = createRow(0, appName, countText, showAnswerLabel, 0, optionsLabel, ((Card)cards.elementAt(0)).getBack());
		        secondaryDialog = createRowAlt(0, appName, countText, markLabel, 0, backLabel, ((Card)cards.elementAt(0)).getFront());
		    }
	        drawBackground(graphics);
		    repaint();
		    serviceRepaints();
	        drawRow(graphics, currentDialog);
        	switchScreen(120, 1);
        	ticker.mode = 0;
	        tickerThread = new Thread(ticker);
	        tickerThread.start();
	        // Same deferred flush as in advanceQueue: nothing is written while store is busy.
	        if(store.busy == 0 && answeredCards.size() > 0)
        	{
	    		for(int index = 0; index < answeredCards.size(); index++)
	    			store.saveWord(((Paginator)screenStack.elementAt(1)).getCursor() - 1, (Card)answeredCards.elementAt(index), null);
				answeredCards.removeAllElements();
				store.saveDbHeader(((Paginator)screenStack.elementAt(1)).getCursor() - 1, today, dayCounts);
        	}
	        // For a history-backed ad, log a view with kind 0 and the elapsed milliseconds since
	        // EntryInfo.lastTime, then drop the entry from history. If more entries wait,
	        // adCounter resets to adInterval, so the next ad appears after a full interval of
	        // cards.
	        if(userEmail != null && !EntryInfo.history.isEmpty())
	        {
	        	EntryInfo temp = (EntryInfo)EntryInfo.history.elementAt(0);
	        	EntryInfo.queue.addElement(new EntryInfo(temp.getKey(),
	        			today, (int)((new Date()).getTime() - EntryInfo.lastTime),
	        			(byte)0,
	        			(byte)0,
	        			temp.getMode(),
	        			0,
	        			null,
	        			null,
	        			null,
	        			null));
		        EntryInfo.history.removeElementAt(0);
		        if(!EntryInfo.history.isEmpty())
		        	adCounter = adInterval;
	        	store.saveSettings();
	        	store.saveAdverts("REKLAMAM.DAT", EntryInfo.lastId, EntryInfo.queue, EntryInfo.history);
	        } else
	        {
	        	store.saveSettings();
	        }
        	return;

		case -1:
		case -2: // '\uFFFE'
			secondaryDialog.scroll(keyCode);
	        drawRow(graphics, secondaryDialog);
	        repaint();
	        break;

		case -7:
		case -11: // '\uFFF5'
	        drawBackground(graphics);
	        drawRow(graphics, currentDialog);
		    switchScreen(165, 0);
			break;
		}
	}

	/**
	 * Handles keys on the poll choice list pushed by handleAdKey; the list cursor becomes the
	 * logged answer kind.
	 */
	private void handleRatingKey(int keyCode)
	{
		switch(keyCode)
		{
		case -1:
		case -2: // '\uFFFE'
			((Paginator)screenStack.lastElement()).moveSelection(keyCode);
	        drawPage(graphics, (Paginator)screenStack.lastElement());
	        repaint();
	        return;

		case -5:
		case -6: // '\uFFFA'
        	// The cursor is read before the list is popped, because after the pop the top of
        	// screenStack is no longer the poll.
        	byte kind = (byte)((Paginator)screenStack.lastElement()).getCursor();
    		screenStack.removeElementAt(screenStack.size() - 1);
    		// Logged like an ad view but with the chosen kind; history then advances and adCounter
    		// resets as in handleQuestionKey.
    		EntryInfo temp = (EntryInfo)EntryInfo.history.elementAt(0);
    		EntryInfo.queue.addElement(new EntryInfo(temp.getKey(),
        			today, (int)((new Date()).getTime() - EntryInfo.lastTime),
        			kind,
        			(byte)0,
        			temp.getMode(),
        			0,
        			null,
        			null,
        			null,
        			null));
	        EntryInfo.history.removeElementAt(0);
	        if(!EntryInfo.history.isEmpty())
	        	adCounter = adInterval;
	        String countText;
    		if(store.busy == 1)
    			countText = "hodiny";
    		else
    			countText = String.valueOf(cards.size());
    		if(!reversed)
		    {
		        currentDialog = createRow(0, appName, countText, showAnswerLabel, 0, optionsLabel, ((Card)cards.elementAt(0)).getFront());
		        secondaryDialog = createRowAlt(0, appName, countText, markLabel, 0, backLabel, ((Card)cards.elementAt(0)).getBack());
        	} else
		    {
		        currentDialog = createRow(0, appName, countText, showAnswerLabel, 0, optionsLabel, ((Card)cards.elementAt(0)).getBack());
		        secondaryDialog = createRowAlt(0, appName, countText, markLabel, 0, backLabel, ((Card)cards.elementAt(0)).getFront());
		    }
	        drawBackground(graphics);
		    repaint();
		    serviceRepaints();
	        drawRow(graphics, currentDialog);
        	switchScreen(120, 1);
        	ticker.mode = 0;
	        tickerThread = new Thread(ticker);
	        tickerThread.start();
	        // Here settings are saved only when accountMode is 0 and store is idle, while the ad
	        // file is written every time.
	        if(store.busy == 0)
        	{
	        	if(answeredCards.size() > 0)
	        	{
	        		for(int index = 0; index < answeredCards.size(); index++)
	        			store.saveWord(((Paginator)screenStack.elementAt(1)).getCursor() - 1, (Card)answeredCards.elementAt(index), null);
					answeredCards.removeAllElements();
		        	store.saveDbHeader(((Paginator)screenStack.elementAt(1)).getCursor() - 1, today, dayCounts);
	        	}
	        	if(accountMode == 0)
	        		store.saveSettings();
        	}
        	store.saveAdverts("REKLAMAM.DAT", EntryInfo.lastId, EntryInfo.queue, EntryInfo.history);
        	return;

		// Back: pop the poll list and show the poll question again on screen 165.
		case -7:
		case -11: // '\uFFF5'
			screenStack.removeElementAt(screenStack.size() - 1);
	        drawBackground(graphics);
	        drawRow(graphics, currentDialog);
		    switchScreen(165, 0);
		    break;
		}
	}

}
