/*
 * Handles key presses for a flashcard app's menu screens: browsing folders, opening a card's
 * actions, editing sharing details, choosing languages, uploading cards and downloading them by
 * ID. Every handler reads and changes screenStack, a Vector of FolderNode menus whose top element
 * is the one on screen. Each handler first draws the next screen into the shared Graphics g and
 * then calls transitionTo with a state code. Slow work goes to a SyncWorker or SyncTask thread,
 * and the handlers poll or wait on that thread. Card details being edited are kept in static
 * fields of CardEntry and ResultList, not in this canvas.
 */
package Obnedor;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

/**
 * Implements Runnable and CommandListener as well as Canvas, so TextBox commands made with
 * okCommand and backCommand come back to this object.
 */
public final class FlashcardCanvas extends Canvas implements Runnable, CommandListener {
	/**
	 * Pilcrow used as the line separator when texts for TextScreen are joined, as in the
	 * missing-fields message.
	 */
	public String lineBreak = "\u00b6";

	private String selectLabel = "Select";
	private String okLabel = "Ok";
	String backLabel = "Back";
	private String saveLabel = "Save";
	String gradeLabel = "Grade (1,2,3)";
	String actionsLabel = "Actions";
	private String openLabel = "Open";
	private String folderPrefix = "Folder: ";
	private String flashcardPrefix = "Flashcard: ";
	private String studyLabel2 = "STUDY";
	private String createCardsLabel = "Create new flashcards";
	private String shareLabel = "Share to memocard.example";
	private String newSubfolderLabel = "New subfolder";
	private String renameFolderLabel = "Rename folder";
	private String deleteFolderLabel = "Delete folder";
	String range0To10 = "0%-10%";
	String range0To30 = "0%-30%";
	private String nativeLanguageLabel = "Native language";
	private String studyingLanguageLabel = "Studying language";
	private String nameLabel = "Name";
	private String tagsLabel = "Tags";
	private String commentLabel = "Comment";
	private String exampleLabel = "Example";
	private String editExampleLabel = "Edit Example";
	private String shareNowLabel = "Share now";

	String english = "English";
	String languageSpanish = "Spanish";
	String frenchLabel = "French";
	String languagePortuguese = "Portuguese";

	String italian = "Italian";
	String greek = "Greek";
	String languageRussian = "Russian";
	String german = "German";

	String czech = "Czech";
	String languageSlovak = "Slovak";
	String dutch = "Dutch";
	String languagePolish = "Polish";

	String japanese = "Japanese";
	String chinese = "Chinese";
	String arabic = "Arabic";
	String hindi = "Hindi";
	String languageLatin = "Latin";
	String languageUndefined = "Undefined";

	private String previousScreenFillInText = "On the previous screen - please fill in the items: ";
	private String clickAgainHint = "And then click again the button ";

	private String itemPrefix = "The item ";

	private String emptyTagsWarning = " is empty. Therefore users will be able to find your flashcards only by words in the name. If you are aware of that, click on Ok, otherwise click on Back and fill in the Tags. Tags examples: film, movie, Steven, Spielberg.";

	private String generateLabel = "Generate";

	private String idLabel = "ID";
	private String downloadHint = "Insert the ID of flashcards for download. You can search for flashcards IDs at www.memocard.example/search";

	private String insertLabel = "Insert";
	private String downloadTitle = "Download flashcards";
	
	String defaultFolderName = "my folder";

	private String savedMessage = "Successfully saved.";

	private String infoTitle = "Info";

	private String deletedMessage = "Successfully deleted.";

	private String showDetailsLabel = "Show details";
	private String editQuestionLabel = "Edit question";
	private String editAnswerLabel = "Edit answer";
	private String useInDailyTrainingLabel = "Use in Daily training";
	private String deleteCardLabel = "Delete this flashcard";

	String newVersionMessage = "There is a new version of Memocard PC on your computer not compatible with this version of Memocard mobile. Download a new version of Memocard mobile for free from www.memocard.example/download  Do not delete this version of Memocard mobile and install (update) a new version. You data (flashcards, folders..) will be preserved.";

	private String communicatingText = "Communicating  with memocard.example";
	private String localBarText =      "Local.........................................................................................................................................";
	private String internetBarText =   "Internet.........................................................................................................................................";
	
	String extraSmallLabel = "Extra small";

	/**
	 * Owning MIDlet; its display is used to show TextBox editors in place of this canvas.
	 */
	MainMidlet midlet;

	/**
	 * Current screen state code; handleFolderActions sets it directly, handleUploadCards sets it
	 * to -1, and the upload loop checks it against 1000.
	 */
	int screenState;

	/**
	 * Flashcards loaded by the worker for the folder on screen; handleFolderActions clears them
	 * before loading another folder and indexes them with ordinalNo.
	 */
	Vector cards = new Vector();

	/**
	 * Menu stack: element 1 is the folder list whose selection gives the folder index, elements
	 * from 2 onward are subfolder levels, and lastElement() is the screen being shown.
	 */
	public Vector screenStack = new Vector();
	/**
	 * Off-screen Graphics that the draw and paint helpers write into before repaint() shows the
	 * result.
	 */
	Graphics g;
	/**
	 * Latest TextBox editor; only one is open at a time because each new one replaces the canvas
	 * on the display.
	 */
	private TextBox tb;

	private Command okCommand = new Command(okLabel, Command.OK, 0);
	private Command backCommand = new Command(backLabel, Command.BACK, 1);

	/**
	 * Not read or written by the methods in this file.
	 */
	byte flag;

	String currentFileName = null;

	String passwordValue = null;

	/**
	 * Incremented each time a folder load is abandoned, which lets the loading thread tell that
	 * its results are out of date.
	 */
	int cancelCount;
	/**
	 * Set the first time a folder's action menu opens with the left soft key, so
	 * worker.startSync() runs only once.
	 */
	boolean locked;
	private Font font;

	/**
	 * Width passed to every TextScreen that is created, together with screenHeight, so text wraps
	 * to the screen size.
	 */
	int screenWidth2;
	private int screenHeight;
	private TextScreen tv;

	/**
	 * Created fresh for each upload and set to null again once its message has been read.
	 */
	private SyncTask syncTask;
	SyncWorker worker;
	/**
	 * Until it is replaced, this Thread has never been started, so isAlive() returns false and the
	 * wait loops in handleFolderActions skip at once.
	 */
	private Thread t = new Thread(worker);
	/**
	 * Passed unchanged as the group argument of worker.saveCard.
	 */
	private short groupId;
	/**
	 * Index of the last chosen studying language, stored as the selection minus one; -1 means none
	 * has been chosen yet.
	 */
	private short langB;

	
	// Key codes: -7 and -11 go back, -6 and -5 select, -1 and -2 move up and down.
	private void handleStudyLanguageMenu(int keyCode) {
		// Screen that shows help text before the studying-language list; the back key returns to
		// the menu under it, and the select key pushes the language list.
		switch (keyCode) {
		case -11:
		case -7:
			drawBoard(g, (FolderNode) screenStack.lastElement());
			transitionTo(214, -1);
			break;
			
		case -6:
		case -5:
			// The list has 17 languages, and their order must match the indexes stored in langB
			// and CardEntry.
			screenStack.addElement( 
					new FolderNode(0, studyingLanguageLabel, null, selectLabel, 0, backLabel,
				new MenuItem[] {
					new MenuItem(70, english),
					new MenuItem(70, languageSpanish),
					new MenuItem(70, frenchLabel),
					new MenuItem(70, languagePortuguese),
					new MenuItem(70, italian),
					new MenuItem(70, greek),
					new MenuItem(70, languageRussian),
					new MenuItem(70, german),
					new MenuItem(70, czech),
					new MenuItem(70, languageSlovak),
					new MenuItem(70, dutch),
					new MenuItem(70, languagePolish),
					new MenuItem(70, japanese),
					new MenuItem(70, chinese),
					new MenuItem(70, arabic),
					new MenuItem(70, hindi),
					new MenuItem(70, languageLatin),
		}));
			
			// Moves the selection down langB times so the stored language starts highlighted; for
			// langB 3 it goes down three times, and the select key later turns that back into 3 as
			// getSelected()-1.
			if (langB != -1) {
				for (int i = 0;i<langB; i++) {
					((FolderNode) screenStack.lastElement()).applyKey(-2);
				}
			}
			drawBoard(g, (FolderNode) screenStack.lastElement());
			transitionTo(216, 1);
			break;
			
		case -2:
		case -1:
			tv.scroll(keyCode);
			paintRow(g, tv);
			repaint();
			break;
		}
	}
	
	
	/**
	 * Handles the studying-language list opened from the help screen: the back key removes the
	 * list and shows the help again, and the select key saves the card with that language.
	 */
	private void handleSaveResult(int keyCode) {
		switch (keyCode) {
		case -11:
		case -7:
			screenStack.removeElementAt(screenStack.size() - 1);
			drawTitleBar(g, 0, infoTitle, null);
			tv = new TextScreen(studyingLanguageHelpText, font, screenWidth2, screenHeight);
			paintRow(g, tv);
			drawFooterBar(g, okLabel, 0, backLabel);
			transitionTo(215, -1);
			break;
			
		case -6:
		case -5:
			// Stores the selection as a zero-based index, so the first language, English, becomes
			// 0.
			langB = (short) (((FolderNode) screenStack.lastElement()).getSelected() - 1);
			
			// Draws a placeholder and flushes it with serviceRepaints before the blocking save, so
			// it is visible while saveCard runs.
			paintPlaceholder(g);
			repaint();
			serviceRepaints();

			// Removes two screens, the language list and the help screen under it, so elementAt(1)
			// below is the folder list again.
			screenStack.removeElementAt(screenStack.size() - 1);
			screenStack.removeElementAt(screenStack.size() - 1);
			
			// The folder index is the zero-based selection in the folder list at stack position 1.
			worker.saveCard(((FolderNode) screenStack.elementAt(1)).getSelected() - 1, groupId, langB);
			
			drawTitleBar(g, 0, infoTitle, null);
			tv = new TextScreen(savedMessage, font, screenWidth2, screenHeight);
			paintRow(g, tv);
			drawFooterBar(g, okLabel, 0, null);
			transitionTo(217, 1);
			break;
			
		case -2:
		case -1:
			((FolderNode) screenStack.lastElement()).applyKey(keyCode);
			drawBoard(g, (FolderNode) screenStack.lastElement());
			repaint();
			break;
		}
	}
	
	
	private void handleInfoScreen(int keyCode) {
		switch (keyCode) {
		case -11:
		case -7:
		case -6:
		case -5:
			drawBoard(g, (FolderNode) screenStack.lastElement());
			transitionTo(212, -1);
			break;
			
		case -2:
		case -1:
			tv.scroll(keyCode);
			paintRow(g, tv);
			repaint();
			break;
		}		
	}


	/**
	 * Confirmation screen for deleting the selected card; the select key removes it both in
	 * storage and from the list model.
	 */
	private void handleDeleteResult(int keyCode) {
		switch (keyCode) {
		case -11:
		case -7:
			drawBoard(g, (FolderNode) screenStack.lastElement());
			transitionTo(212, -1);
			break;
			
		case -6:
		case -5: {
			// Read before any screen is popped, because the same zero-based index is used for
			// worker.deleteCard and for removing the entry from the list.
			int index = ((FolderNode) screenStack.elementAt(1)).getSelected() - 1;
			worker.deleteCard(index);
			
			// Removes the confirmation's own FolderNode so the stack goes back to the level that
			// lists the cards.
			screenStack.removeElementAt(screenStack.size() - 1);
			((FolderNode) screenStack.elementAt(1)).getItems().removeElementAt(index);
			// When the selection now equals the item count after the removal, the left soft key
			// goes back to command type 0 with the Select label.
			if (((FolderNode) screenStack.elementAt(1)).getSelected() == ((FolderNode) screenStack.elementAt(1)).getCount()) { 
				((FolderNode) screenStack.elementAt(1)).setLeftCommandType(0);
				((FolderNode) screenStack.elementAt(1)).setLeftLabel(selectLabel);
			}
			
			drawTitleBar(g, 0, infoTitle, null);
			tv = new TextScreen(deletedMessage, font, screenWidth2, screenHeight);
			paintRow(g, tv);
			drawFooterBar(g, okLabel, 0, null);
			transitionTo(219, 1);
		} break;
			
		case -2:
		case -1:
			tv.scroll(keyCode);
			paintRow(g, tv);
			repaint();
			break;
		}
	}

	
	private void handleFolderDetails(int keyCode) {
		switch (keyCode) {
		case -11:
		case -7:
		case -6:
		case -5:
			drawBoard(g, (FolderNode) screenStack.lastElement());
			transitionTo(210, -1);
			break;
			
		case -2:
		case -1:
			tv.scroll(keyCode);
			paintRow(g, tv);
			repaint();
			break;
		}
	}

	
	/**
	 * Main handler for the folder contents list, which mixes subfolders (item type 21) with
	 * flashcards; it stops any running load before it goes back or opens a subfolder.
	 */
	private void handleFolderActions(int keyCode) {
		switch (keyCode) {
		case -11:
		case -7: {
			
			// Records that the current load is being abandoned, then sets worker.state to 2 every
			// 70 ms until the loading thread has ended; an interrupt only ends the wait early.
			cancelCount++;
			
			try {
				while (t.isAlive()) {
					worker.state = 2;
					Thread.sleep(70);
				}
			} catch(InterruptedException ioe) { }

			// The cached cards belong to the folder being left, so they are dropped before the
			// stack shrinks.
			cards.removeAllElements();
			
			screenStack.removeElementAt(screenStack.size() - 1);

			// A stack of size 2 means the user is back at the top folder list, which needs no
			// reload; size 3 is the first folder level, which is redrawn without starting a new
			// load.
			if (screenStack.size() == 2) {
				screenState = 210;
				
				drawBoard(g, (FolderNode) screenStack.lastElement());
				transitionTo(210, -1);
				return;
				
			} else 
			if (screenStack.size() == 3) {
				drawBoard(g, (FolderNode) screenStack.lastElement());
				transitionTo(220, -1);
				
			} else {
				((FolderNode) screenStack.lastElement()).setIcon("hodiny");
				drawBoard(g, (FolderNode) screenStack.lastElement());
				transitionTo(220, -1);

				// Builds the path of the parent level: for a stack of size 5, regions[0] and
				// regions[1] take the selections from stack elements 2 and 3, and the rest stay 0;
				// the stack can be no more than 11 deep or regions overflows.
				int fold = ((FolderNode) screenStack.elementAt(1)).getSelected() - 1;
				byte[] regions = new byte[8];
				for (int i = 0; i < regions.length; i++) {
					regions[i] = (byte) 0;	
				}
				for (int i = 0; i < screenStack.size()-3; i++) {
					regions[i] = (byte) ((FolderNode) screenStack.elementAt(i+2)).getSelected();
				}
				
				// The worker fills cards and the given FolderNode; a new thread is started for
				// each load because a finished Thread cannot be started again.
				worker.startStudy(fold, null, cards, false, false, regions, (FolderNode) screenStack.lastElement(), false, false  , 0, false);

				t = new Thread(worker);
				t.start();
				t.setPriority(Thread.MIN_PRIORITY);
			}
		} break;
			
		case -6:
		case -5:
			
			// With an empty list the select key does nothing.
			if (((FolderNode) screenStack.lastElement()).getItems().size() != 0) {
				
			if (((MenuItem) ((FolderNode) screenStack.lastElement()).getItems().elementAt(
					((FolderNode) screenStack.lastElement()).getSelected() - 1)).getType() == 21) {
				// the selected entry is a folder
				
				cancelCount++;
				
				try {
					while (t.isAlive()) {
						worker.state = 2; 
						Thread.sleep(70);
					}
				} catch(InterruptedException ioe) { }
				
				// Opening a subfolder invalidates the loaded cards, so the load is stopped and
				// cards is cleared first, as on the back key.
				cards.removeAllElements();
				
				Vector v = ((FolderNode) screenStack.lastElement()).getItems();
				
				// Finds the last folder entry; for item types [21, 21, card, card] lastFolderIndex
				// is 1, and the loop below removes indexes 3 and 2, so only folders remain when
				// this level is shown again.
				int lastFolderIndex = -1;
				for (int i=0; i<v.size(); i++) {
					if (((MenuItem) v.elementAt(i)).getType() == 21) {
						lastFolderIndex = i;
					}
				}
				
				// drop the entries listed after the last folder
				int indexA = v.size() - 1;
				// Removes from the end so the indexes still to be removed keep their positions.
				while (indexA > lastFolderIndex) {
					v.removeElementAt(indexA);
					indexA--;
				}
				
				// Read after the trimming; this is still correct because the selected entry is a
				// folder, and no folder comes after lastFolderIndex.
				String folderName = ((MenuItem) ((FolderNode) screenStack.lastElement()).getItems().elementAt(
					((FolderNode) screenStack.lastElement()).getSelected() - 1)).getText();
				 
				screenStack.addElement( 
						new FolderNode(0, folderPrefix + folderName, null, selectLabel, 0, backLabel,
					new MenuItem[] {
							new MenuItem(0, localBarText),
							new MenuItem(26, openLabel),
							new MenuItem(36, studyLabel2),
							new MenuItem(34, createCardsLabel),
							new MenuItem(34, newSubfolderLabel),
							new MenuItem(35, renameFolderLabel),
							new MenuItem(20, deleteFolderLabel),
							new MenuItem(0, ""),
							new MenuItem(0, internetBarText),
							new MenuItem(33, shareLabel),
							new MenuItem(33, downloadTitle)
				}));
				
				((FolderNode) screenStack.lastElement()).applyKey(-2);

				// The left soft key shows the folder's action menu, one step down so the Local bar
				// entry is skipped; the other select key instead sends -6 to handleMenuCommand,
				// which acts on that entry at once.
				if (keyCode == -6) {
					drawBoard(g, (FolderNode) screenStack.lastElement());

					transitionTo(240, 0);
					
					// worker.startSync() runs only the first time, and locked is never reset in
					// this file.
					if (!locked) {
						locked = true;
						worker.startSync();
					}
				} else {
					// The branch returns here, so the card-opening code below runs only when a
					// flashcard entry was selected.
					handleMenuCommand(-6);
				}
				return;
			}
		
			// The select key on a card resumes the worker if it was paused.
			worker.paused = false;
		
			// The regions path is built for the current level in the same way as on the back key,
			// and KeyCodec.checksum then reduces it to one offset.
			byte[] regions = new byte[8];
			for (int i = 0; i < regions.length; i++) {
				regions[i] = (byte) 0;	
			}
			for (int i = 0; i < screenStack.size()-3; i++) {
				regions[i] = (byte) ((FolderNode) screenStack.elementAt(i+2)).getSelected();
			}
			byte checksum = KeyCodec.checksum(regions);

			// Maps the list position to an index in cards by removing the offset; for example, a
			// selection of 5 with an offset of 2 gives cards index 2.
			int ordinalNo = ((FolderNode) screenStack.lastElement()).getSelected() - 1 - checksum;
			
			// The card's question becomes the title of its action menu.
			String cardName = ((Flashcard) cards.elementAt(ordinalNo)).getQuestion();
					
			((FolderNode) screenStack.lastElement()).getItems().elementAt(
				((FolderNode) screenStack.lastElement()).getSelected() - 1);
			
			// Item 4's type comes from the card's daily-training flag through ByteUtil.encodeFlag,
			// so that entry shows the card's current setting.
			screenStack.addElement( 
						new FolderNode(0, flashcardPrefix + cardName, null, selectLabel, 0, backLabel,
					new MenuItem[] {
						new MenuItem(27, showDetailsLabel),
						new MenuItem(19, editQuestionLabel),
						new MenuItem(19, editAnswerLabel),
						new MenuItem(ByteUtil.encodeFlag(((Flashcard) cards.elementAt(ordinalNo)).getDailyTraining()),
								useInDailyTrainingLabel),
						new MenuItem(20, deleteCardLabel)
			}));

			drawBoard(g, (FolderNode) screenStack.lastElement());

			transitionTo(290, 1);
			}
			break;
			
		case -2:
		case -1:
			((FolderNode) screenStack.lastElement()).applyKey(keyCode);
			// After moving, folder entries get left command type 26 and card entries get 0; the
			// Actions label is the same for both.
			if (((FolderNode) screenStack.lastElement()).getItems().size() != 0) {
				if (((MenuItem) ((FolderNode) screenStack.lastElement()).getItems().elementAt(
						((FolderNode) screenStack.lastElement()).getSelected() - 1)).getType() == 21) {
					((FolderNode) screenStack.lastElement()).setLeftCommandType(26);
					((FolderNode) screenStack.lastElement()).setLeftLabel(actionsLabel);
				} else {
					((FolderNode) screenStack.lastElement()).setLeftCommandType(0);
					((FolderNode) screenStack.lastElement()).setLeftLabel(actionsLabel);
				}
			}
			drawBoard(g, (FolderNode) screenStack.lastElement());
			// The empty-list notice appears only after loading has ended, so a list that is still
			// being filled is not shown as empty.
			if (!t.isAlive() && ((FolderNode) screenStack.lastElement()).getItems().size() == 0) {
				drawEmpty(g);
			}
			repaint();
			break;
		}
	}

	
	/**
	 * Any select or back key leaves the card details text and goes back to the menu under it.
	 */
	private void handleDetailsScreen(int keyCode) {
		switch (keyCode) {
		case -11:
		case -7:
		case -6:
		case -5:
			drawBoard(g, (FolderNode) screenStack.lastElement());
			transitionTo(240, -1);
			break;
			
		case -2:
		case -1:
			tv.scroll(keyCode);
			paintRow(g, tv);
			repaint();
			break;
		}		
	}
	

	/**
	 * Handles the sharing-details menu: entry 1 uploads, entries 2 and 3 pick languages, entries 4
	 * to 6 open text editors, entry 7 edits the example, entry 8 switches public sharing and entry
	 * 9 shows help.
	 */
	private void handleEditMenu(int keyCode) {
		switch (keyCode) {
		case -11:
		case -7:
			
			screenStack.removeElementAt(screenStack.size() - 1);
			drawBoard(g, (FolderNode) screenStack.lastElement());
			transitionTo(240, -1);
			
			break;
		case -6:
		case -5: {
			
		Vector vce = CardEntry.entries; 
		
		// Uses the one-based selection, so case numbers match the menu's entry positions.
		switch (((FolderNode) screenStack.lastElement()).getSelected()) {
		case 1:
			// Uploading needs both languages set (not -1) and a name on the first CardEntry;
			// otherwise the missing-fields message is shown.
			if (!(CardEntry.nativeLanguage == -1 || CardEntry.studyingLanguage == -1 ||
					((CardEntry)(vce.elementAt(0))).getName().equals(""))) {
				
				// Uploads at once when tags are given or item 8 (index 7) is not type 7; with type
				// 7 and empty tags the user must first confirm the empty-tags warning.
				if ((!(CardEntry.tags == null || CardEntry.tags.equals(""))) ||
						((MenuItem) ((FolderNode) screenStack.lastElement()).getItems().elementAt(7)).getType() != 7) { 
					handleUploadCards(-6);
					return;
				}
				
				drawTitleBar(g, 0, infoTitle, null);
				tv = new TextScreen(itemPrefix + tagsLabel + emptyTagsWarning, font, screenWidth2, screenHeight);
				paintRow(g, tv);
				drawFooterBar(g, okLabel, 0, backLabel);
				transitionTo(226, 1);
				
			} else {
				drawTitleBar(g, 0, infoTitle, null);
				tv = new TextScreen( previousScreenFillInText + lineBreak +
										 "- " + nativeLanguageLabel + lineBreak +
										 "- " + studyingLanguageLabel + lineBreak +
					                     "- " + nameLabel + lineBreak + lineBreak +
					                     clickAgainHint + shareNowLabel, font, screenWidth2, screenHeight);
				paintRow(g, tv);
				drawFooterBar(g, okLabel, 0, null);
				transitionTo(223, 1);
			}
			break;
			
		case 2: 
			screenStack.addElement( 
					new FolderNode(0, nativeLanguageLabel, null, selectLabel, 0, backLabel,
				new MenuItem[] {
					new MenuItem(70, english),
					new MenuItem(70, languageSpanish),
					new MenuItem(70, frenchLabel),
					new MenuItem(70, languagePortuguese),
					new MenuItem(70, italian),
					new MenuItem(70, greek),
					new MenuItem(70, languageRussian),
					new MenuItem(70, german),
					new MenuItem(70, czech),
					new MenuItem(70, languageSlovak),
					new MenuItem(70, dutch),
					new MenuItem(70, languagePolish),
					new MenuItem(70, japanese),
					new MenuItem(70, chinese),
					new MenuItem(70, arabic),
					new MenuItem(70, hindi),
					new MenuItem(70, languageLatin),
		}));

			// Moves the selection down to the stored native language; with a value of -1 the loop
			// does not run, so English stays selected.
			if (CardEntry.nativeLanguage >= 0) {
				for (int i = 0;i<CardEntry.nativeLanguage; i++) {
					((FolderNode) screenStack.lastElement()).applyKey(-2);
				}
			}

			drawBoard(g, (FolderNode) screenStack.lastElement());

			transitionTo(225, 1);
			
			break;
			
		case 3:
			screenStack.addElement( 
					new FolderNode(0, studyingLanguageLabel, null, selectLabel, 0, backLabel,
				new MenuItem[] {
					new MenuItem(70, english),
					new MenuItem(70, languageSpanish),
					new MenuItem(70, frenchLabel),
					new MenuItem(70, languagePortuguese),
					new MenuItem(70, italian),
					new MenuItem(70, greek),
					new MenuItem(70, languageRussian),
					new MenuItem(70, german),
					new MenuItem(70, czech),
					new MenuItem(70, languageSlovak),
					new MenuItem(70, dutch),
					new MenuItem(70, languagePolish),
					new MenuItem(70, japanese),
					new MenuItem(70, chinese),
					new MenuItem(70, arabic),
					new MenuItem(70, hindi),
					new MenuItem(70, languageLatin),
		}));

			// Moves the selection down to the stored studying language; with a value of -1 the
			// loop does not run, so English stays selected.
			if (CardEntry.studyingLanguage >= 0) {
				for (int i = 0;i<CardEntry.studyingLanguage; i++) {
					((FolderNode) screenStack.lastElement()).applyKey(-2);
				}
			}

			drawBoard(g, (FolderNode) screenStack.lastElement());

			transitionTo(225, 1);
			
			break;
			
		case 4:
			
			String originalValue = ((CardEntry) vce.elementAt(0)).getName();
			
			// The name is limited to 31 characters; the text comes back through this canvas's
			// commandAction because of setCommandListener.
			tb = new TextBox(nameLabel, originalValue,
					31, TextField.ANY);
			tb.addCommand(okCommand);
			tb.addCommand(backCommand);
			tb.setCommandListener(this);
			midlet.display.setCurrent(tb);
			
			break;

		case 5:
			// Tags and comment are each limited to 128 characters.
			tb = new TextBox(tagsLabel, CardEntry.tags,
					128, TextField.ANY);
			tb.addCommand(okCommand);
			tb.addCommand(backCommand);
			tb.setCommandListener(this);
			midlet.display.setCurrent(tb);
			break;

		case 6:
			tb = new TextBox(commentLabel, CardEntry.comment,
					128, TextField.ANY);
			tb.addCommand(okCommand);
			tb.addCommand(backCommand);
			tb.setCommandListener(this);
			midlet.display.setCurrent(tb);
			break;
			
		case 7:
			// Shows the current example with Generate on the left soft key and Save on the right,
			// handled by handleEditExample.
			drawTitleBar(g, 0, exampleLabel, null);
			tv = new TextScreen(CardEntry.example, font, screenWidth2, screenHeight);
			paintRow(g, tv);
			drawFooterBar(g, generateLabel, 0, saveLabel);
			transitionTo(224, 1);
			break;
			
		// Item index 7 switches between type 7 and type 8; handleUploadCards reads type 7 as
		// private and anything else as public.
		case 8:
			// toggles public/private sharing
			if (((MenuItem) ((FolderNode) screenStack.lastElement()).getItems().elementAt(7)).getType() == 7) {
				((MenuItem) ((FolderNode) screenStack.lastElement()).getItems().elementAt(7)).setType(8);
			} else {
				((MenuItem) ((FolderNode) screenStack.lastElement()).getItems().elementAt(7)).setType(7);
			}
			drawBoard(g, (FolderNode) screenStack.lastElement());
			repaint();
			break;
			
		case 9:
			drawTitleBar(g, 0, infoTitle, null);
			tv = new TextScreen(shareHelpText, font, screenWidth2, screenHeight);
			paintRow(g, tv);
			drawFooterBar(g, okLabel, 0, null);
			transitionTo(223, 1);
			break;
		}
		
		} break;
		
		case -2:
		case -1:
			
			((FolderNode) screenStack.lastElement()).applyKey(keyCode);
			drawBoard(g, (FolderNode) screenStack.lastElement());
			repaint();

			break;
		}
	}
	
	/**
	 * Closes an info text shown from the sharing menu and goes back to that menu.
	 */
	private void handleEditInfo(int keyCode) {
		switch (keyCode) {
		case -11:
		case -7:
		case -6:
		case -5:
			drawBoard(g, (FolderNode) screenStack.lastElement());
			transitionTo(222, -1);
			break;
			
		case -2:
		case -1:
			tv.scroll(keyCode);
			paintRow(g, tv);
			repaint();
			break;
		}		
	}


	/**
	 * The back key saves the example by writing it into the selected menu entry's label; the
	 * select key creates a new example.
	 */
	private void handleEditExample(int keyCode) {
		switch (keyCode) {
		case -11:
		case -7:

			((MenuItem) ((FolderNode) screenStack.elementAt(screenStack.size()-1)).getItems().elementAt(
					((FolderNode) screenStack.elementAt(screenStack.size()-1)).getSelected()-1)).setText(editExampleLabel +
					" (" + CardEntry.example + ")");
			
			drawBoard(g, (FolderNode) screenStack.lastElement());
			transitionTo(222, -1);
			break;
			
		case -6:
		case -5:
			// The new example is built by joining the values in ResultList.results with
			// ByteUtil.joinValues, and the screen is redrawn with it.
			final Vector singleArrayVector = ResultList.results;
			
			CardEntry.example = ByteUtil.joinValues(singleArrayVector);
			
			tv = new TextScreen(CardEntry.example,
					font, screenWidth2, screenHeight);
			paintRow(g, tv);
			repaint();
			break;
		
		case -2:
		case -1:
			tv.scroll(keyCode);
			paintRow(g, tv);
			repaint();
			break;	
		}
	}
	
	
	/**
	 * One handler serves both language lists, and the list title tells them apart.
	 */
	private void handleLanguageChoice(int keyCode) {
		switch (keyCode) {
		case -11:
		case -7:
			
			screenStack.removeElementAt(screenStack.size() - 1);
			drawBoard(g, (FolderNode) screenStack.lastElement());
			transitionTo(222, -1);
			
			break;
			
		case -6:
		case -5:
			
			// The title is compared with nativeLanguageLabel, so any other list title is treated
			// as the studying language.
			if (((FolderNode) screenStack.lastElement()).getTitle().equals(nativeLanguageLabel)) {
					
				// Stored as a zero-based byte; picking the third entry, French, stores 2.
				CardEntry.nativeLanguage = (byte) (((FolderNode) screenStack.lastElement()).getSelected() - 1);
				
				screenStack.removeElementAt(screenStack.size() - 1);
				
				String languageString = ByteUtil.languageName(CardEntry.nativeLanguage, this);

				((MenuItem) ((FolderNode) screenStack.lastElement()).getItems().elementAt(1)).setText(nativeLanguageLabel +
						"  " + "(" + languageString + ")");
				
			} else {
				
				CardEntry.studyingLanguage = (byte) (((FolderNode) screenStack.lastElement()).getSelected() - 1);
				
				screenStack.removeElementAt(screenStack.size() - 1);

				String languageString = ByteUtil.languageName(CardEntry.studyingLanguage, this);
				
				((MenuItem) ((FolderNode) screenStack.lastElement()).getItems().elementAt(2)).setText(studyingLanguageLabel +
						"  " + "(" + languageString + ")");
				
			}
			
			drawBoard(g, (FolderNode) screenStack.lastElement());
			transitionTo(222, -1);

			break;
			
		case -2:
		case -1:
			
			((FolderNode) screenStack.lastElement()).applyKey(keyCode);
			drawBoard(g, (FolderNode) screenStack.lastElement());
			repaint();
			
			break;
		}
	}
	
	
	/**
	 * Uploads the cards being edited; it blocks the calling thread and animates a progress message
	 * until the SyncTask thread ends.
	 */
	private void handleUploadCards(int keyCode) {
		switch (keyCode) {
		case -11:
		case -7:

			drawBoard(g, (FolderNode) screenStack.lastElement());
			transitionTo(222, -1);
				
			break;
				
		case -6:
		case -5: {
			
			// An empty tag or comment string is replaced with a single space before it is passed
			// to configure.
			if (CardEntry.tags == null || CardEntry.tags.equals("")) {				
				CardEntry.tags = " ";
			}
			if (CardEntry.comment.equals("")) {				
				CardEntry.comment = " ";
			}
			
			Vector vce = CardEntry.entries;
			Vector results = ResultList.results;
			
			// Sets the state to -1 while the upload runs.
			screenState = -1;
			syncTask = new SyncTask(this, worker);
			drawTitleBar(g, 0, infoTitle, null);
			tv = new TextScreen( communicatingText + ".." , font,
					screenWidth2, screenHeight);
			paintRow(g, tv);
			drawFooterBar(g, null, 0, null);
			repaint();
			serviceRepaints();
				
			// The progress value, credentials and configure must all be set before isReady is
			// checked and the task thread is started.
			syncTask.setProgress(100);
				
			syncTask.setCredentials(currentFileName, passwordValue);
			
			boolean publicSharing2;
					
			// Item index 7 of type 7 means the user left public sharing off.
			if (((MenuItem) ((FolderNode) screenStack.lastElement()).getItems().elementAt(7)).getType() == 7) {
				publicSharing2 = false;	
			} else {
				publicSharing2 = true;
			}
			
			syncTask.configure(
					((CardEntry)(vce.elementAt(0))).getName(),
					CardEntry.example,
					CardEntry.tags, CardEntry.comment,
					CardEntry.nativeLanguage,
					CardEntry.studyingLanguage,
					publicSharing2,
					(byte) CardEntry.mode,
					 vce,
					 results
					 );
				
			// Counter for the dots animation: 0, 1, 2, 3 show no dot up to three dots, and it then
			// goes back to 0, so a full cycle takes 4 × 350 ms = 1.4 s.
			int i = 0;
			
			// If the task is not ready, no thread runs, and the code goes straight on to show the
			// task's message or the fallback text.
			if (syncTask.isReady()) {
				Thread worker = new Thread(syncTask);
				worker.start();
			
				try {
					// animate the dots while the upload runs
					while (worker.isAlive()) {
				        if (i == 0) {
				        	tv = new TextScreen(communicatingText, font,
							screenWidth2, screenHeight);
				        	i++;
				        } else 
				        if (i == 1) {
				        	tv = new TextScreen(communicatingText + ".", font,
							screenWidth2, screenHeight);
				        	i++;
				        } else 
				        if (i == 2) {
				        	tv = new TextScreen(communicatingText + "..", font,
							screenWidth2, screenHeight);
				        	i++;
				        } else 
				        if (i == 3) {
				        	tv = new TextScreen(communicatingText + "...", font,
							screenWidth2, screenHeight);
				        	i = 0;
				        }
				        
				        // While screenState is 1000, repaint is skipped, but the text is still
				        // painted into g.
				        if (screenState != 1000) {		        
				        	repaint();
				        	serviceRepaints();
				        }
				        
				        paintRow(g, tv);
				        
				        Thread.sleep(350);
					}
				}
				catch(InterruptedException ie) {  }
			}
				
			String q;
			// Falls back to a fixed text when the server sent no message, so the info screen never
			// gets null.
			if (syncTask.getMessage() != null) {
				q = syncTask.getMessage();
			} else {
				q = "nothing - server has sent no message";
			}

			// The shared edit data is emptied and its static references are set to null, so the
			// next share session has to build CardEntry.entries and ResultList.results again.
			vce.removeAllElements();
			CardEntry.entries = null;
				
			results.removeAllElements();
			ResultList.results = null;
				 
			syncTask = null;
							
			// Pops the sharing menu before the result screen is shown.
			screenStack.removeElementAt(screenStack.size() - 1);					
			drawTitleBar(g, 0, infoTitle, null);
			tv = new TextScreen(q, font, screenWidth2, screenHeight);
			paintRow(g, tv);
			drawFooterBar(g, okLabel, 0, null);
			transitionTo(242, 1);
			
		}
		break;
		
		case -2:
		case -1:
			tv.scroll(keyCode);
			paintRow(g, tv);
			repaint();
			break;
		}
		
	}
	
	
	/**
	 * The select key opens a numeric TextBox for a download ID of up to 8 digits, starting empty;
	 * the ID comes back through commandAction.
	 */
	private void handleIdInput(int keyCode) {
		switch (keyCode) {
		case -11:
		case -7:
			drawBoard(g, (FolderNode) screenStack.lastElement());
			transitionTo(240, -1);
			break;
		
		case -6:
		case -5:
			tb = new TextBox(idLabel, null,
					8, TextField.NUMERIC);
			
			tb.addCommand(okCommand);
			tb.addCommand(backCommand);
			tb.setCommandListener(this);
			midlet.display.setCurrent(tb);
			break;
			
		case -2:
		case -1:
			tv.scroll(keyCode);
			paintRow(g, tv);
			repaint();
			break;
		}
	}
	
	

	/**
	 * Any select or back key goes back to the download hint, with Insert on the left soft key and
	 * Back on the right.
	 */
	private void handleDownloadInfo(int keyCode) {
		switch (keyCode) {
		case -11:
		case -7:
		case -6:
		case -5:
			drawTitleBar(g, 0, downloadTitle, null);
			tv = new TextScreen(downloadHint, font, screenWidth2, screenHeight);
			paintRow(g, tv);
			drawFooterBar(g, insertLabel, 0, backLabel);
			transitionTo(231, -1);
			break;
		
		case -2:
		case -1:
			tv.scroll(keyCode);
			paintRow(g, tv);
			repaint();
			break;
		}
	}

}
