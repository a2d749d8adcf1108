/*
 * Key handling for a stack of menu screens drawn on a MIDP Canvas: folder contents, folder and
 * card menus, sharing options, language lists, and text dialogs for info, examples, upload results
 * and downloads. Each handler gets a raw key code and acts on the Paginator at the top of
 * screenStack, or on currentDialog. It redraws into the shared graphics and calls switchScreen
 * with the next state, so the state picks the handler for the next key. Handlers share
 * screenStack, cards, loaderThread and store with the static fields of Chunk and CardBuffer. Any
 * handler that empties cards or leaves a folder first waits for loaderThread to end.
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

public final class MainCanvas extends Canvas implements TextListener, 
Runnable, CommandListener
{
	//  UI literals
	
	public String separator = String.valueOf('\u00b6');
	
	/**
	 * Softkey, title and menu texts are Czech strings written as Unicode escapes; they go straight
	 * into the Paginator and TextPaginator screens built below.
	 */
	private String selectLabel = "Vybrat";
	private String okLabel = "Ok";
	private String backLabel = "Zp\u011bt";
	private String saveLabel = "Ulo\u017eit";
	String actionLabel = "Akce";
	private String openLabel = "Otev\u0159\u00edt";

	private String folderPrefix = "Slo\u017eka: ";
	private String cardPrefix = "Karti\u010dka: ";
	
	//  UI literals - folder menu
	
	private String studyLabel = "U\u010cIT SE";
	private String createCardsLabel = "Vytvo\u0159it nov\u00e9 karti\u010dky";
	private String shareLabel = "Sd\u00edlet s ostatn\u00edmi";
	private String newSubfolderLabel = "Nov\u00e1 podslo\u017eka";
	private String renameFolderLabel = "P\u0159ejmenovat slo\u017eku";
	private String deleteFolderLabel = "Odstranit slo\u017eku";
	
	String progress10 = "0%-10%";
	String progress30 = "0%-30%";
	String range40 = "0%-40%";
	String rangeLabel60 = "0%-60%";
	
	//  UI literals - sharing options menu
	
	private String knownLanguageLabel = "Zn\u00e1m jazyk";
	private String learningLanguageLabel = "U\u010d\u00edm se jazyk";
	private String nameLabel = "N\u00e1zev";
	private String keywordsLabel = "Kl\u00ed\u010dov\u00e1 slova";
	private String commentLabel = "V\u00e1\u0161 koment\u00e1\u0159";
	private String exampleLabel = "Uk\u00e1zka";
	private String editExampleLabel = "Upravit uk\u00e1zku";
	private String shareNowLabel = "Nasd\u00edlet nyn\u00ed";
	private String undefinedLabel = "Nedefinov\u00e1no";
	
	//  UI literals - language menu
	
	private String myLanguagesLabel = "Moje jazyky";
	private String allLanguagesLabel = "V\u0161echny jazyky";
	
	/**
	 * Filled from store.getLanguageCodes() the first time a language list opens, then reused. Its
	 * length fixes where the second section header sits in that list, and the cursor logic in
	 * handleLanguageCommand depends on it.
	 */
	private short[] languageCodes = null;
	/**
	 * Shown by handleSyncCommand instead of uploading when userEmail or password is null.
	 */
	private String msgRegisterInfo = "Pro Sledov\u00e1n\u00ed autor\u016f \u010di " +
		"Sd\u00edlen\u00ed va\u0161ich karti\u010dek se zaregistrujte. " +
		"Registrace nezabere v\u00edce ne\u017e 2 minuty a je zdarma.";
	/**
	 * Joined with separator into a list of the three fields that sharing needs before it can
	 * start.
	 */
	private String filledFieldsHint = "Na minul\u00e9 obrazovce pros\u00edm vypl\u0148te polo\u017eky: ";
	private String tapAgainHint = "Pak znovu klepn\u011bte na tla\u010ditko ";
	private String fieldPrefix = "Pole ";
	
	//  UI literals - download dialog
	
	private String generateLabel = "Vygenerovat";
	private String idLabel = "ID";
	private String enterIdHint = "Zadejte ID (identifika\u010dn\u00ed \u010d\u00edslo) karti\u010dek ke " +
		"sta\u017een\u00ed. P\u0159ehled karti\u010dek ke sta\u017een\u00ed naleznete na " +
		"www.cardshare.example/search";
	private String enterLabel = "Zadat";
	private String downloadCardsLabel = "St\u00e1hnout karti\u010dky";
	
	//  UI literals - card menu
	
	private String infoTitle = "Info";
	private String showDetailsLabel = "Zobrazit podrobnosti";
	private String changeQuestionLabel = "Zm\u011bnit ot\u00e1zku";
	private String changeAnswerLabel = "Zm\u011bnit odpov\u011b\u010f";
	private String useInDailyLabel = "Pou\u017e\u00edt v Denn\u00edm procvi\u010den\u00ed";
	private String deleteCardLabel = "Odstranit tuto karti\u010dku";
	
	//  UI literals - sync
	
	private String connectingMessage2 = "Komunikuji s cardshare.example";
	
	//  UI literals - section headers of the folder menu
	
	private String localLabel = "M\u00edstn\u00ed.........................................................................................................................................";
	private String internetLabel = "Internet.........................................................................................................................................";
	
	String silverLabel = "St\u0159\u00edbrn\u00fd";
	
	String delay1s = "1s";
	String delay3s = "3s";
	String delay4s = "4s";
	String delay5s = "5s";
	String delay6s = "6s";
	String delay7s = "7s";
	String delay8s = "8s";
	String delay9s = "9s";
	
	String interval2 = "2";
	String interval4 = "4";
	String interval4to10 = "4 - 10";


	//  app global vars
	Obnedor_2 midlet;
	
	/**
	 * handleSyncCommand sets this to -1 for the whole transfer and checks for 1000 before each
	 * repaint; handleDeckCommand sets 210 directly when the stack drops to two screens.
	 */
	int screenState;
	Vector cards;
	/**
	 * Each menu is pushed here as a Paginator. Index 1 holds the folder list, and its selection
	 * gives the folderId. Entries from index 2 up are nested folder levels, and their selections
	 * make up the prefixCodes path.
	 */
	public Vector screenStack;
	
	Graphics graphics;
	private TextBox textBox;
	private Command okCommand, cancelCommand;
	String userEmail, password;
	/**
	 * Raised each time a handler has to wait for loaderThread before touching cards.
	 */
	int busyCount;
	/**
	 * Makes sure store.initialize() runs only on the first folder menu shown through key -6.
	 */
	boolean finished;
	
	private Font font;
	int lineHeight;
	private int textHeight;
	/**
	 * The text dialog being shown; the dialog handlers scroll it and redraw it row by row.
	 */
	TextPaginator currentDialog;
	private SyncNet syncTask;
	RecordStorage store;

	/**
	 * Runs store in the background to fill cards for the current folder; handlers poll isAlive()
	 * before reading or clearing cards.
	 */
	private Thread loaderThread;

	// Folder contents: open a subfolder or a card, move the selection, go back.
	// Item type 21 marks a subfolder.
	private void handleDeckCommand(int keyCode)
	{
		// -6 and -5 open the selected row, -1 and -2 go to Paginator.move, and -7 and -11 go back.
		switch(keyCode)
		{
			case -6:
			case -5:
			// On an empty listing, select does nothing and falls through to the break below.
			if (((Paginator)screenStack.lastElement()).getItems().size() != 0)
			{
				// getSelected() is 1-based, so 1 is subtracted to index the items vector.
				if (((ItemImage)((Paginator)screenStack.lastElement()).
					getItems().elementAt(((Paginator)screenStack.lastElement()).getSelected() - 1)).getType() ==
					21)
				{
					String name = ((ItemImage)((Paginator)screenStack.lastElement()).
						getItems().elementAt(((Paginator)screenStack.lastElement()).getSelected() - 1)).getText();
					busyCount++;
					try
					{
						// Sets store.busy to 2 and polls every 70 ms until the loader ends. The
						// loader fills the same cards vector, so clearing it while the thread runs
						// would race with it.
						while (loaderThread.isAlive())
						{
							store.busy = 2;
							Thread.sleep(70);
						}
					}
					catch (InterruptedException e) {}
					
					cards.removeAllElements();
					
					// drop everything after the last subfolder
					Vector items = ((Paginator)screenStack.lastElement()).getItems();
					int position = -1;
					for (int i = 0; i < items.size(); i++)
						if (((ItemImage)items.elementAt(i)).getType() == 21)
							position = i;
					for (int i = items.size() - 1; i > position; i--)
						items.removeElementAt(i);
					
					// Folder menu of eleven rows; type 0 rows are the two section headers and the
					// blank spacer between them.
					screenStack.addElement(new Paginator(0,
						folderPrefix + name, null, selectLabel,
						0, backLabel, new ItemImage [] {
							new ItemImage(0, localLabel),
							new ItemImage(26, openLabel),
							new ItemImage(36, studyLabel),
							new ItemImage(34, createCardsLabel),
							new ItemImage(34, newSubfolderLabel),
							new ItemImage(35, renameFolderLabel),
							new ItemImage(20, deleteFolderLabel),
							new ItemImage(0, ""),
							new ItemImage(0, internetLabel),
							new ItemImage(33, shareLabel),
							new ItemImage(33, downloadCardsLabel)}));
					((Paginator)screenStack.lastElement()).move(-2);
					// -6 shows the new folder menu. -5 goes straight through
					// handleFolderCommand(-6), acting on the menu just pushed.
					if (keyCode == -6)
					{
						drawPage(graphics, (Paginator)screenStack.lastElement());
						switchScreen(240, 0);
						if (finished == false)
						{
							finished = true;
							store.initialize();
						}
					}
					else
						handleFolderCommand(-6);
					break;
				}
				else
				{
					store.updateUi = false;
					
					// One byte per nesting level, taken from the selections of stack entries 2 and
					// up; unused levels stay 0. A stack of 5 fills [0] and [1]. The array holds
					// eight levels, which matches a stack of at most eleven screens.
					byte[] prefixCodes = new byte [8];
					for (int i = 0; i < prefixCodes.length; i++)
						prefixCodes[i] = 0;
					for (int i = 0; i < screenStack.size() - 3; i++)
						prefixCodes[i] = (byte)((Paginator)
							screenStack.elementAt(i + 2)).getSelected();
					byte ancestorIndex = FolderPath.countAncestors(prefixCodes);
					// The count from countAncestors is subtracted so that rows listed before the
					// cards don't shift the card index. For example, selected row 5 with an
					// ancestor count of 2 gives cards index 2.
					int selectedIndex = ((Paginator)screenStack.lastElement()).getSelected() - 1 - ancestorIndex;
					String name = ((Card)cards.elementAt(selectedIndex)).getName(); 
					((Paginator)screenStack.lastElement()).
						getItems().elementAt(((Paginator)screenStack.lastElement()).getSelected() - 1);
					// Card menu; the image of the daily-practice row comes from the card's level
					// through Util.getBoxImage.
					screenStack.addElement(new Paginator(0,
						cardPrefix  + name, null, selectLabel,
						0, backLabel, new ItemImage [] {
							new ItemImage(27, showDetailsLabel),
							new ItemImage(19, changeQuestionLabel),
							new ItemImage(19, changeAnswerLabel),
							new ItemImage(Util.getBoxImage(((Card)cards.elementAt(selectedIndex)).getLevel()), useInDailyLabel),
							new ItemImage(20, deleteCardLabel)}));
					drawPage(graphics, (Paginator)screenStack.lastElement());
					switchScreen(290, 1);
				}
				break;
			}
			break;
			// After moving, the action image follows the new row: image 26 for a subfolder and
			// none for a card. The empty-folder message is drawn only once loading has finished
			// and the list is still empty.
			case -2:
			case -1:
			((Paginator)screenStack.lastElement()).move(keyCode);
			if (((Paginator)screenStack.lastElement()).getItems().size() != 0)
			{
				if (((ItemImage)((Paginator)screenStack.lastElement()).
					getItems().elementAt(((Paginator)screenStack.lastElement()).getSelected() - 1)).getType() ==
					21)
				{
					((Paginator)screenStack.lastElement()).setActionImage(26);
					((Paginator)screenStack.lastElement()).setActionLabel(actionLabel);
				}
				else
				{
					((Paginator)screenStack.lastElement()).setActionImage(0);
					((Paginator)screenStack.lastElement()).setActionLabel(actionLabel);
				}
			}
			drawPage(graphics, (Paginator)screenStack.lastElement());
			if (loaderThread.isAlive() == false &&
				((Paginator)screenStack.lastElement()).getItems().size() == 0)
				drawEmptyMessage(graphics);
			repaint();
			break;
			// Back: waits for the loader and clears cards before popping, because the parent
			// listing will be refilled.
			case -11:
			case -7:
			busyCount++;
			try
			{
				while (loaderThread.isAlive())
				{
					store.busy = 2;
					Thread.sleep(70);
				}
			}
			catch (InterruptedException e) {}
				
			cards.removeAllElements();
				
			screenStack.removeElementAt(screenStack.size() - 1);
			// Two screens left means the folder list itself, which needs no reload, so state 210
			// is set and the method returns.
			if (screenStack.size() == 2)
			{
				screenState = 210;
				drawPage(graphics, (Paginator)screenStack.lastElement());
				switchScreen(210, -1);
				return;
			}
			// Three screens means a top-level folder menu, which is shown again as it is, without
			// a reload.
			if (screenStack.size() == 3)
			{
				drawPage(graphics, (Paginator)screenStack.lastElement());
				switchScreen(220, -1);
			}
			else
			{
				// reload the contents of the parent folder in the background
				((Paginator)screenStack.lastElement()).setIcon("hodiny");
				drawPage(graphics, (Paginator)screenStack.lastElement());
				switchScreen(220, -1);
				int folderId = ((Paginator)screenStack.elementAt(1)).getSelected() - 1;
				byte[] prefixCodes = new byte [8];
				for (int i = 0; i < prefixCodes.length; i++)
					prefixCodes[i] = 0;
				for (int i = 0; i < screenStack.size() - 3; i++)
					prefixCodes[i] = (byte)((Paginator)screenStack.elementAt(i + 2)).getSelected();
				// The loader fills cards and updates this Paginator in place; it is started, then
				// lowered to minimum priority.
				store.prepareLoad(folderId, null, cards, false, false, prefixCodes, (Paginator)
					screenStack.lastElement(), false, false, 0, false);
			
				loaderThread = new Thread(store);
				loaderThread.start();
				loaderThread.setPriority(Thread.MIN_PRIORITY);
			}
			break;
			
		}
		
	}
	
	
	// Info dialog shown over the folder menu
	private void handleInfoCommand(int keyCode)
	{
		// Any confirm or back key returns to the folder menu in state 240; the two move keys
		// scroll the text.
		switch (keyCode)
		{
			case -11:
			case -7:
			case -6:
			case -5:
			drawPage(graphics, (Paginator)screenStack.lastElement());
			switchScreen(240, -1);
			break;
			case -2:
			case -1:
			currentDialog.scroll(keyCode);
			drawRow(graphics, currentDialog);
			repaint();
			break;
		}
	}
	
	
	// Sharing options menu
	private void handleOptionsCommand(int keyCode)
	{
		switch (keyCode)
		{
			case -6:
			case -5:
			{
				// Chunk.items holds the share data; the name of element 0 is the share name used
				// here and in handleSyncCommand.
				Vector items = Chunk.items;
			switch (((Paginator)screenStack.lastElement()).getSelected())
			{
				case 1:
				// Index -1 means a language was never chosen. Sharing is blocked until both
				// languages and the name are set, and the hint is shown in state 223.
				if (Chunk.selectedIndex == -1 || Chunk.pendingIndex == -1 ||
					((Chunk)items.elementAt(0)).getName().equals(""))
				{
					currentDialog = new TextPaginator(0,
						infoTitle, null, okLabel, 0, null, filledFieldsHint +
						separator + "- " + knownLanguageLabel + separator + "- " + learningLanguageLabel +
						separator + "- " + nameLabel + separator + separator + tapAgainHint +
						shareNowLabel, font, lineHeight, textHeight);
					drawRow(graphics, currentDialog);
					switchScreen(223, 1);
					break;
				}
				// With no keywords and row 7 at type 7, a keyword warning appears in state 226;
				// otherwise the upload starts at once through handleSyncCommand(-6).
				if (Chunk.statusMessage == null || Chunk.statusMessage == "")
				{
					if (((ItemImage)((Paginator)screenStack.lastElement()).getItems().
						elementAt(7)).getType() == 7)
					{
						currentDialog = new TextPaginator(0,
							infoTitle, null, okLabel, 0, backLabel,
							fieldPrefix + keywordsLabel + unfilledKeywordsWarning,
							font, lineHeight, textHeight);
						drawRow(graphics, currentDialog);
						switchScreen(226, 1);
						break;
					}
				}
				handleSyncCommand(-6);
				break;
				case 2:
				// Pushes an empty list that Util.addEntries fills. The cursor then starts at row 1
				// and moves down position − 1 times, so it lands on the language now chosen.
				screenStack.addElement(new Paginator(0,
					knownLanguageLabel, null, selectLabel, 0, backLabel, null));
				if (languageCodes == null)
					languageCodes = store.getLanguageCodes();
				Util.addEntries(screenStack, languageCodes, myLanguagesLabel, allLanguagesLabel,
					languageNames, languageNamesSorted);
				int position = Util.findIndex(Chunk.selectedIndex, screenStack, languageNames);
				for (int i = 1; i < position; i++)
					((Paginator)screenStack.lastElement()).move(-2);
				drawPage(graphics, (Paginator)screenStack.lastElement());
				switchScreen(225, 1);
				break;
				case 3:
				screenStack.addElement(new Paginator(0,
					learningLanguageLabel, null, selectLabel, 0,
					backLabel, null));
				if (languageCodes == null)
					languageCodes = store.getLanguageCodes();
				Util.addEntries(screenStack, languageCodes, myLanguagesLabel, allLanguagesLabel,
					languageNames, languageNamesSorted);
				position = Util.findIndex(Chunk.pendingIndex, screenStack, languageNames);
				for (int i = 1; i < position; i++)
					((Paginator)screenStack.lastElement()).move(-2);
				drawPage(graphics, (Paginator)screenStack.lastElement());
				switchScreen(225, 1);
				break;
				case 4:
				{
				String name = ((Chunk)items.elementAt(0)).getName();
				// Name is limited to 31 characters; the text comes back through this class's
				// CommandListener.
				textBox = new TextBox(nameLabel, name, 31,
					TextField.ANY);
				textBox.addCommand(okCommand);
				textBox.addCommand(cancelCommand);
				textBox.setCommandListener(this);
				midlet.display.setCurrent(textBox);
				break;
				}
				case 5:
				// Keywords are kept in Chunk.statusMessage and the comment in Chunk.deviceName,
				// each up to 128 characters.
				textBox = new TextBox(keywordsLabel, Chunk.statusMessage, 128,
				TextField.ANY);
				textBox.addCommand(okCommand);
				textBox.addCommand(cancelCommand);
				textBox.setCommandListener(this);
				midlet.display.setCurrent(textBox);
				break;
				case 6:
				textBox = new TextBox(commentLabel, Chunk.deviceName, 128,
				TextField.ANY);
				textBox.addCommand(okCommand);
				textBox.addCommand(cancelCommand);
				textBox.setCommandListener(this);
				midlet.display.setCurrent(textBox);
				break;
				case 7:
				// The example text lives in Chunk.deviceAddress; state 224 passes the next keys to
				// handlePreviewCommand.
				currentDialog = new TextPaginator(0,
					exampleLabel, null, generateLabel, 0, saveLabel,
					Chunk.deviceAddress, font, lineHeight, textHeight);
				drawRow(graphics, currentDialog);
				switchScreen(224, 1);
				break;
				case 8:
				{
				// toggle the item between types 7 and 8
				if (((ItemImage)((Paginator)screenStack.lastElement()).getItems().
					elementAt(7)).getType() == 7)
					((ItemImage)((Paginator)screenStack.lastElement()).getItems().
						elementAt(7)).setType(8);
				else
					((ItemImage)((Paginator)screenStack.lastElement()).getItems().
						elementAt(7)).setType(7);
				drawPage(graphics, (Paginator)screenStack.lastElement());
				repaint();
				break;
				}
				case 9:
				currentDialog = new TextPaginator(0,
					infoTitle, null, okLabel, 0, null, shareHelpText,
					font, lineHeight, textHeight);
				drawRow(graphics, currentDialog);
				switchScreen(223, 1);
				break;
			}
			break;
			}
			case -11:
			case -7:
			// Back clears the static share data before popping, so the next time the options menu
			// opens it starts from new data.
			Chunk.items = null;
			CardBuffer.entries = null;
			screenStack.removeElementAt(screenStack.size() - 1);
			drawPage(graphics, (Paginator)screenStack.lastElement());
			switchScreen(240, -1);
			break;
			case -2:
			case -1:
			((Paginator)screenStack.lastElement()).move(keyCode);
			drawPage(graphics, (Paginator)screenStack.lastElement());
			repaint();
			break;
		}
	}
	
	
	// Info dialog shown over the sharing options menu
	private void handleSaveCommand(int keyCode)
	{
		switch (keyCode)
		{
			case -11:
			case -7:
			case -6:
			case -5:
			// Every confirm or back key returns to the sharing options menu in state 222.
			drawPage(graphics, (Paginator)screenStack.lastElement());
			switchScreen(222, -1);
			break;
			case -2:
			case -1:
			currentDialog.scroll(keyCode);
			drawRow(graphics, currentDialog);
			repaint();
			break;
		}
	}
	
	
	// Example preview: regenerate it or keep it
	private void handlePreviewCommand(int keyCode)
	{
		switch (keyCode)
		{
			case -11:
			case -7:
			((ItemImage)((Paginator)screenStack.
				elementAt(screenStack.size() - 1)).getItems().
				elementAt(((Paginator)screenStack.
				elementAt(screenStack.size() - 1)).getSelected() - 1)).
				setText(new StringBuffer().append(editExampleLabel).append(" (").
				append(Chunk.deviceAddress).append(")").toString());
			drawPage(graphics, (Paginator)screenStack.lastElement());
			switchScreen(222, -1);
			break;
			case -6:
			case -5:
			// Select builds a new example from CardBuffer.entries and redraws it, staying in the
			// same state so it can be regenerated again.
			Chunk.deviceAddress = Util.summarizeEntries(CardBuffer.entries);
			currentDialog = new TextPaginator(0,
				exampleLabel, null, generateLabel, 0, saveLabel,
				Chunk.deviceAddress, font, lineHeight, textHeight);
			drawRow(graphics, currentDialog);
			repaint();
			break;
			case -2:
			case -1:
			currentDialog.scroll(keyCode);
			drawRow(graphics, currentDialog);
			repaint();
			break;
		}
	}
	
	
	// Language list; moving the selection skips the two section headers
	private void handleLanguageCommand(int keyCode)
	{
		switch (keyCode)
		{
			case -11:
			case -7:
			screenStack.removeElementAt(screenStack.size() - 1);
			drawPage(graphics, (Paginator)screenStack.lastElement());
			switchScreen(222, -1);
			break;
			case -6:
			case -5:
			if ((((Paginator)screenStack.lastElement()).getSelected() == 1 &&
				((Paginator)screenStack.lastElement()).getSelected() == 2 + languageCodes.length))
				break;
			// The list title tells which field is being set: the known language goes to row 1 and
			// Chunk.selectedIndex, the learned one to row 2 and Chunk.pendingIndex.
			if (((Paginator)screenStack.lastElement()).getTitle().equals(knownLanguageLabel))
			{
				// The chosen row's text is looked up in languageNames to get the stored index;
				// pickOrDefault then shows that name, or undefinedLabel when nothing matches.
				Chunk.selectedIndex = Util.indexOfString(((ItemImage)((Paginator)screenStack.
					lastElement()).getItems().elementAt(((Paginator)screenStack.
				lastElement()).getSelected() - 1)).getText(), languageNames);
				screenStack.removeElementAt(screenStack.size() - 1);
				((ItemImage)((Paginator)screenStack.lastElement()).getItems().elementAt(1)).
					setText(new StringBuffer().append(knownLanguageLabel).append("  ").
					append("(").append(Util.pickOrDefault(Chunk.selectedIndex, languageNames, undefinedLabel)).
					append(")").toString());
			}
			else
			{
				Chunk.pendingIndex = Util.indexOfString(((ItemImage)((Paginator)screenStack.lastElement()).getItems().elementAt(((Paginator)
					screenStack.lastElement()).getSelected() - 1)).getText(), languageNames);
				screenStack.removeElementAt(screenStack.size() - 1);
				((ItemImage)((Paginator)screenStack.lastElement()).getItems().
					elementAt(2)).setText(new StringBuffer().append(learningLanguageLabel).append("  ").
					append("(").append(Util.pickOrDefault(Chunk.pendingIndex, languageNames, undefinedLabel)).
					append(")").toString());
			}
			drawPage(graphics, (Paginator)screenStack.lastElement());
			switchScreen(222, -1);
			break;
			case -2:
			// Without language codes, the only header is row 1, so moving down from the last row
			// takes two steps and skips it after wrapping.
			if (languageCodes == null)
			{
				if (((Paginator)screenStack.lastElement()).getSelected() !=
					((Paginator)screenStack.lastElement()).getCount())
					((Paginator)screenStack.lastElement()).move(keyCode);
				else
				{
					((Paginator)screenStack.lastElement()).move(keyCode);
					((Paginator)screenStack.lastElement()).move(keyCode);
				}
			}
			else
			{
				// Rows are: 1 header, 2 to 1+n my languages, 2+n header, then all languages. With
				// n = 3, moving down from row 4 takes two steps and lands on 6; from the last row
				// it wraps past row 1.
				if (((Paginator)screenStack.lastElement()).getSelected() == ((Paginator)screenStack.lastElement()).getCount() ||
					((Paginator)screenStack.lastElement()).getSelected() == 1 + languageCodes.length)
					((Paginator)screenStack.lastElement()).move(keyCode);
				((Paginator)screenStack.lastElement()).move(keyCode);
			}
			drawPage(graphics, (Paginator)screenStack.lastElement());
			repaint();
			break;
			case -1:
			if (languageCodes == null)
			{
				// Moving up from row 2 takes two steps so the cursor skips the header in row 1.
				if (((Paginator)screenStack.lastElement()).getSelected() != 2)
					((Paginator)screenStack.lastElement()).move(keyCode);
				else
				{
					((Paginator)screenStack.lastElement()).move(keyCode);
					((Paginator)screenStack.lastElement()).move(keyCode);
				}
			}
			else
			{
				// Moving up from row 2 or from 3+n, the first row after each header, takes two
				// steps. With n = 3, row 6 goes to 4.
				if (((Paginator)screenStack.lastElement()).getSelected() == 2 ||
					((Paginator)screenStack.lastElement()).getSelected() == 3 + languageCodes.length)
					((Paginator)screenStack.lastElement()).move(keyCode);
				((Paginator)screenStack.lastElement()).move(keyCode);
			}
			drawPage(graphics, (Paginator)screenStack.lastElement());
			repaint();
			break;
		}
	}
	
	
	// Uploads the cards to the server and shows its answer
	private void handleSyncCommand(int keyCode)
	{
		switch (keyCode)
		{
			case -11:
			case -7:
			drawPage(graphics, (Paginator)screenStack.lastElement());
			switchScreen(222, -1);
			break;
			case -6:
			case -5:
			// Without stored credentials, the registration note is shown in state 480 and nothing
			// is sent.
			if (userEmail == null || password == null)
			{
				currentDialog = new TextPaginator(0,
					infoTitle, null, okLabel, 0, backLabel, msgRegisterInfo,
					font, lineHeight, textHeight);
				drawRow(graphics, currentDialog);
				switchScreen(480, 1);
				return;
			}

			// Empty keywords and comment are sent as a single space.
			if (Chunk.statusMessage.equals(""))
				Chunk.statusMessage = " ";
			if (Chunk.deviceName.equals(""))
				Chunk.deviceName = " ";
			// Both vectors are kept in locals because the static fields are set to null after the
			// transfer.
			Vector items = Chunk.items;
			Vector entries = CardBuffer.entries;
			screenState = -1;
			syncTask = new SyncNet(this, store);
			currentDialog = new TextPaginator(0,
				infoTitle, null, null, 0, null, connectingMessage2 + "..",
				font, lineHeight, textHeight);
			drawRow(graphics, currentDialog);
			repaint();
			serviceRepaints();
			syncTask.setCommand(100);
			syncTask.setLogin(userEmail, password);
			boolean publishStatus;
			if (((ItemImage)((Paginator)screenStack.lastElement()).getItems().
				elementAt(7)).getType() == 7)
				publishStatus = false;
			else
				publishStatus = true;
			syncTask.setDictionary(((Chunk)items.elementAt(0)).getName(),
				Chunk.deviceAddress, Chunk.statusMessage, Chunk.deviceName,
				Chunk.selectedIndex, Chunk.pendingIndex, publishStatus,
				(byte)Chunk.pollInterval, items, entries);
			// The transfer thread starts only if connect() succeeds. Otherwise the code goes
			// straight on to show the error text or the fallback message.
			boolean succeeded = syncTask.connect();
			if (succeeded)
			{
				Thread thread = new Thread(syncTask);
				thread.start();
				// animate the dots while the transfer runs
				int phase = 0;
				try
				{
				// This key handler blocks until the transfer ends. Every 350 ms it cycles through
				// four versions of the message with zero to three dots.
				while (thread.isAlive())
				{
					if (phase == 0)
					{
						currentDialog = new TextPaginator(0,
							infoTitle, null, null, 0, null,
							connectingMessage2, font, lineHeight, textHeight);
						phase++;
					}
					else if (phase == 1)
					{
						currentDialog = new TextPaginator(0,
							infoTitle, null, null, 0, null,
							connectingMessage2 + ".", font, lineHeight, textHeight);
						phase++;
					}
					else if (phase == 2)
					{
						currentDialog = new TextPaginator(0,
							infoTitle, null, null, 0, null,
							connectingMessage2 + "..", font, lineHeight, textHeight);
						phase++;
					}
					else if (phase == 3)
					{
						currentDialog = new TextPaginator(0,
							infoTitle, null, null, 0, null,
							connectingMessage2 + "...", font, lineHeight, textHeight);
						phase = 0;
					}
					
					// Once screenState has become 1000, the dialog is still drawn into graphics
					// but no longer repainted.
					if (screenState != 1000)
					{
						repaint();
						serviceRepaints();
					}
					drawRow(graphics, currentDialog);
					Thread.sleep(350);
				}
				}
				catch (InterruptedException e) {}
			}
		
			String errorResponse;
			if (syncTask.getErrorText() != null)
				errorResponse = syncTask.getErrorText();
			else
				errorResponse = "nothing - server has sent no message";
			// Share data is dropped whether or not the upload worked, and the options menu is
			// popped, so the result dialog in state 242 sits over the folder menu.
			items.removeAllElements();
			Chunk.items = null;
			entries.removeAllElements();
			CardBuffer.entries = null;
			syncTask = null;
			screenStack.removeElementAt(screenStack.size() - 1);
			currentDialog = new TextPaginator(0,
				infoTitle, null, okLabel, 0, null,
				errorResponse, font, lineHeight, textHeight);
			drawRow(graphics, currentDialog);
			switchScreen(242, 1);
			break;
			case -2:
			case -1:
			currentDialog.scroll(keyCode);
			drawRow(graphics, currentDialog);
			repaint();
			break;
		}
	}
	
	// Download hint: asks for the ID of the cards to download
	private void handleIdCommand(int keyCode)
	{
		switch (keyCode)
		{
			case -11:
			case -7:
			drawPage(graphics, (Paginator)screenStack.lastElement());
			switchScreen(240, -1);
			break;
			case -6:
			case -5:
			// The download ID is numeric only, at most 8 digits.
			textBox = new TextBox(idLabel, null, 8, TextField.NUMERIC);
			textBox.addCommand(okCommand);
			textBox.addCommand(cancelCommand);
			textBox.setCommandListener(this);
			midlet.display.setCurrent(textBox);
			break;
			case -2:
			case -1:
			currentDialog.scroll(keyCode);
			drawRow(graphics, currentDialog);
			repaint();
			break;
		}
	}
	
	
	// Message dialog that leads back to the download hint
	private void handleDownloadCommand(int keyCode)
	{
		switch (keyCode)
		{
			case -11:
			case -7:
			case -6:
			case -5:
			// Every confirm or back key reopens the download hint in state 231 so another ID can
			// be entered.
			currentDialog = new TextPaginator(0,
				downloadCardsLabel, null, enterLabel, 0, backLabel, enterIdHint,
				font, lineHeight, textHeight);
			drawRow(graphics, currentDialog);
			switchScreen(231, -1);
			break;
			case -2:
			case -1:
			currentDialog.scroll(keyCode);
			drawRow(graphics, currentDialog);
			repaint();
			break;
		}
	}

	
	}
