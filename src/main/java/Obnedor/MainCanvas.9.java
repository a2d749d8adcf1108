/*
 * Key handlers for the database screens: the database list, each database's action menu, the
 * three-step wizard that creates a database, the two-step flow that changes a database's language
 * pair, renaming, adding a subfolder and deleting. Each handler takes a key code and does one of
 * two things: it moves a selection or scrolls the current dialog, or it builds the next Dialog or
 * FolderItem, draws it and calls switchScreen, with 1 for forward and -1 for back. Pages live on
 * screenStack: the top page is the one drawn, and element 1 is the database list. A chosen list
 * row's position minus one indexes both that list's items and the store. Language lists stay on
 * the stack after a choice, so a later step can read them back before popping them.
 */
package Obnedor;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextBox;

// This file holds one section of the MainCanvas class: the key handlers for the new-database,
// subfolder, language and database-removal screens. Members used here but declared in other sections:
//   private String newUserInfoText
//   private String createStep1Text
//   private String languageFrontHelp
//   private String languageBackHelp
//   private String downloadCardsHelp
//   private String[] languageNames
//   private String[] languageNamesSorted
//   final void drawRow(Graphics graphics, Dialog dialog)
//   final synchronized void drawPage(Graphics graphics, FolderItem folderItem)
//   private void drawLoading(Graphics graphics)
//   void switchScreen(int screen, int direction)
public final class MainCanvas extends Canvas implements Navigable, Runnable, CommandListener {
	/**
	 * Paragraph break placed between a dialog's heading and its help text; the step dialogs append
	 * it twice to leave an empty line.
	 */
	public String separator = new StringBuffer().append('\u00b6').toString();
	private String selectLabel = "Vybrat";
	private String okLabel = "Ok";
	private String backLabel = "Zp\u011bt";
	private String yesLabel = "Ano";
	private String noLabel = "Ne";
	private String infoHeader = "INFORMACE PRO NOV\u00c9 U\u017dIVATELE:";
	String actionLabel = "Akce";
	private String changeLanguagesLabel = "Zm\u011bnit jazyky datab\u00e1ze";
	private String maxDatabasesMessage = "Maxim\u00e1ln\u00ed po\u010det datab\u00e1z\u00ed najednou je 65. Dos\u00e1hli jste tohoto limitu.";
	private String databaseNameLabel = "N\u00e1zev datab\u00e1ze";
	private String step1Label = "Krok 1/3";
	private String step2Label = "Krok 2/3";
	private String step3Label = "Krok 3/3";
	private String stepTwoLabel = "Krok 2";
	private String step3Title = "Krok 3";
	private String openLabel = "Otev\u0159\u00edt";
	private String renameLabel = "P\u0159ejmenovat";
	private String deleteLabel = "Odstranit";
	private String confirmDeleteMessage = "Chcete opravdu odstranit celou datab\u00e1zi v\u010detn\u011b jejich podslo\u017eek a karti\u010dek?";
	private String upLabel = "Nahoru";
	private String newSubfolderLabel = "Nov\u00e1 podslo\u017eka";
	String progress10 = "0%-10%";
	String progress30 = "0%-30%";
	private String knownLanguageLabel = "Zn\u00e1m jazyk";
	private String learningLanguageLabel = "U\u010d\u00edm se jazyk";
	private String myLanguagesLabel = "Moje jazyky";
	private String allLanguagesLabel = "V\u0161echny jazyky";
	/**
	 * Language codes from store.getLanguageCodes(), loaded on the first language edit and kept
	 * afterwards. While null, the language lists are navigated as having one header row; once
	 * loaded, as having two.
	 */
	private short[] languageCodes = null;
	private String maxSubfoldersMessage = "Maxim\u00e1ln\u00ed po\u010det podslo\u017eek v jedn\u00e9 slo\u017ece je 125. Dos\u00e1hli jste tohoto limitu.";
	private String subfolderNameLabel = "N\u00e1zev podslo\u017eky";
	private String savedMessage = "\u00dasp\u011b\u0161n\u011b ulo\u017eeno.";
	private String confirmLabel = "Potvrdit";
	private String infoTitle = "Info";
	private String deleteDoneText = "\u00dasp\u011b\u0161n\u011b odstra\u0148eno.";
	String lowStorageMessage = "Nem\u00e1te dostatek voln\u00e9ho m\u00edsta v mobilu. Zkuste smazat n\u011bjakou jinou aplikaci, nebo n\u011bkter\u00e9 slo\u017eky \u010di karti\u010dky v Obnedor a akci opakujte.";
	String colorRed = "\u010cerven\u00fd";
	String silverLabel = "St\u0159\u00edbrn\u00fd";
	String colorBlue6 = "Modr\u00fd";
	String sizeVerySmall = "Velmi mal\u00fd";
	String sizeSmall = "Mal\u00fd";
	String sizeMedium = "St\u0159edn\u00ed";
	String sizeLarge = "Velk\u00fd";
	String offLabel = "Vypnuto";
	String delay1s = "1s";
	String delay2s = "2s";
	Obnedor_2 midlet;
	/**
	 * Set directly to 220 before drawPage in the paths that open a database's folder page, ahead
	 * of the switchScreen call with the same value.
	 */
	int screenState;
	/**
	 * Stack of FolderItem pages. The top one is drawn and gets the keys; element 1 holds the
	 * database list, whose database rows are followed by two fixed rows.
	 */
	public Vector screenStack;
	Graphics graphics;
	private TextBox textBox;
	private Command okCommand;
	private Command cancelCommand;
	/**
	 * Counted up on every confirm key in the database list, whichever row is chosen.
	 */
	int pressCount;
	int busyCount;
	/**
	 * While false, opening a database first shows the new-user information dialog and only then
	 * the folder page.
	 */
	boolean finished;
	private Font font;
	int lineHeight;
	private int textHeight;
	/**
	 * Dialog shown on the dialog screens; the up and down keys scroll it and drawRow repaints it.
	 */
	Dialog currentDialog;
	Database store;
	/**
	 * Language pair of the database being edited, read from header bytes 62-63 and 64-65 and
	 * written back through store.setLanguages. firstLang takes the first choice of the change
	 * flow, languageIdSecond the second.
	 */
	private short firstLang;
	private short languageIdSecond;

	/**
	 * Handles the step-2 language list of the new-database wizard. Back pops the list and shows
	 * the step-2 help dialog again. Confirm keeps the list on the stack, so the final step can
	 * read its choice, and shows the step-3 help. Up and down skip header rows: row 1, and also
	 * row 2+languageCodes.length once the codes are loaded. With three codes, rows 1 and 5 are
	 * headers, so down from 4 goes to 6 and up from 6 goes to 4.
	 */
	private void handleNewDbCommand(int event) {
		switch(event) {
		case -11:
		case -7:
			screenStack.removeElementAt(screenStack.size() - 1);
			currentDialog = new Dialog(0, step2Label, null, okLabel, 0, backLabel, new StringBuffer().append(stepTwoLabel).append(separator).append(separator).append(languageFrontHelp).toString(), font, lineHeight, textHeight);
			drawRow(graphics, currentDialog);
			switchScreen(203, -1);
			break;
		case -6:
		case -5:
			if (((FolderItem)screenStack.lastElement()).getSelected() == 1 && ((FolderItem)screenStack.lastElement()).getSelected() == 2 + languageCodes.length) {
				break;
			}
			currentDialog = new Dialog(0, step2Label, null, okLabel, 0, backLabel, new StringBuffer().append(step3Title).append(separator).append(separator).append(languageBackHelp).toString(), font, lineHeight, textHeight);
			drawRow(graphics, currentDialog);
			switchScreen(205, 1);
			break;
		case -2:
			// step over the header rows of the language list
			if (languageCodes == null) {
				// Without loaded codes only row 1 is a header. A down move from the last row is
				// made twice, because when the list wraps a single move would stop on row 1.
				if (((FolderItem)screenStack.lastElement()).getSelected() != ((FolderItem)screenStack.lastElement()).getItemCount()) {
					((FolderItem)screenStack.lastElement()).moveSelection(event);
				} else {
					((FolderItem)screenStack.lastElement()).moveSelection(event);
					((FolderItem)screenStack.lastElement()).moveSelection(event);
				}
			} else {
				// Moves once more when starting on the last row or on row 1+languageCodes.length,
				// the two rows whose next step down lands on a header.
				if (((FolderItem)screenStack.lastElement()).getSelected() == ((FolderItem)screenStack.lastElement()).getItemCount() || ((FolderItem)screenStack.lastElement()).getSelected() == 1 + languageCodes.length) {
					((FolderItem)screenStack.lastElement()).moveSelection(event);
				}
				((FolderItem)screenStack.lastElement()).moveSelection(event);
			}
			drawPage(graphics, (FolderItem)screenStack.lastElement());
			repaint();
			break;
		case -1:
			if (languageCodes == null) {
				// Up from row 2 is made twice so it passes over header row 1.
				if (((FolderItem)screenStack.lastElement()).getSelected() != 2) {
					((FolderItem)screenStack.lastElement()).moveSelection(event);
				} else {
					((FolderItem)screenStack.lastElement()).moveSelection(event);
					((FolderItem)screenStack.lastElement()).moveSelection(event);
				}
			} else {
				// Rows 2 and 3+languageCodes.length sit just below a header, so an up move from
				// either takes an extra step.
				if (((FolderItem)screenStack.lastElement()).getSelected() == 2 || ((FolderItem)screenStack.lastElement()).getSelected() == 3 + languageCodes.length) {
					((FolderItem)screenStack.lastElement()).moveSelection(event);
				}
				((FolderItem)screenStack.lastElement()).moveSelection(event);
			}
			drawPage(graphics, (FolderItem)screenStack.lastElement());
			repaint();
			break;
		}
	}
	/**
	 * Handles the step-3 language list, the last step of the new-database wizard. Confirm reads
	 * this list's choice and pops it, then reads the step-2 list's choice beneath it and pops that
	 * too. It then creates the database under CodeUtil.enteredName and adds the database's row to
	 * the list. Back pops only this list and shows the step-3 help dialog again.
	 */
	private void handleSubfolderCommand(int event) {
		switch(event) {
		case -11:
		case -7:
			screenStack.removeElementAt(screenStack.size() - 1);
			currentDialog = new Dialog(0, step3Label, null, okLabel, 0, backLabel, new StringBuffer().append(step3Title).append(separator).append(separator).append(languageBackHelp).toString(), font, lineHeight, textHeight);
			drawRow(graphics, currentDialog);
			switchScreen(205, -1);
			break;
		case -6:
		case -5:
			if (((FolderItem)screenStack.lastElement()).getSelected() == 1 && ((FolderItem)screenStack.lastElement()).getSelected() == 2 + languageCodes.length) {
				break;
			}
			// The loading screen is painted and serviceRepaints waits for that paint, so it stays
			// visible while the store work below runs on this thread.
			drawLoading(graphics);
			repaint();
			serviceRepaints();
			// Selection is 1-based, so row n reads item n-1; the row's text is turned back into a
			// language code through languageNames.
			short firstLang = ByteUtil.languageCode(((Item)((FolderItem)screenStack.lastElement()).getItems().elementAt(((FolderItem)screenStack.lastElement()).getSelected() - 1)).getText(), languageNames);
			screenStack.removeElementAt(screenStack.size() - 1);
			short secondLang = ByteUtil.languageCode(((Item)((FolderItem)screenStack.lastElement()).getItems().elementAt(((FolderItem)screenStack.lastElement()).getSelected() - 1)).getText(), languageNames);
			screenStack.removeElementAt(screenStack.size() - 1);
			// The step-2 choice is passed before the step-3 choice. The new row then goes in
			// before the two fixed rows at the end of the database list, and the left soft key is
			// set to the action label used on database rows.
			store.createDatabase(CodeUtil.enteredName, secondLang, firstLang);
			((FolderItem)screenStack.elementAt(1)).getItems().insertElementAt(new Item(17, CodeUtil.enteredName), ((FolderItem)screenStack.elementAt(1)).getItems().size() - 2);
			((FolderItem)screenStack.elementAt(1)).setLeftType(26);
			((FolderItem)screenStack.elementAt(1)).setLeftLabel(actionLabel);
			// After the two pops the database list is on top of the stack again, beneath this
			// saved dialog.
			currentDialog = new Dialog(0, infoTitle, null, okLabel, 0, null, savedMessage, font, lineHeight, textHeight);
			drawRow(graphics, currentDialog);
			switchScreen(207, 1);
			break;
		case -2:
			// step over the header rows of the language list
			if (languageCodes == null) {
				if (((FolderItem)screenStack.lastElement()).getSelected() != ((FolderItem)screenStack.lastElement()).getItemCount()) {
					((FolderItem)screenStack.lastElement()).moveSelection(event);
				} else {
					((FolderItem)screenStack.lastElement()).moveSelection(event);
					((FolderItem)screenStack.lastElement()).moveSelection(event);
				}
			} else {
				if (((FolderItem)screenStack.lastElement()).getSelected() == ((FolderItem)screenStack.lastElement()).getItemCount() || ((FolderItem)screenStack.lastElement()).getSelected() == 1 + languageCodes.length) {
					((FolderItem)screenStack.lastElement()).moveSelection(event);
				}
				((FolderItem)screenStack.lastElement()).moveSelection(event);
			}
			drawPage(graphics, (FolderItem)screenStack.lastElement());
			repaint();
			break;
		case -1:
			if (languageCodes == null) {
				if (((FolderItem)screenStack.lastElement()).getSelected() != 2) {
					((FolderItem)screenStack.lastElement()).moveSelection(event);
				} else {
					((FolderItem)screenStack.lastElement()).moveSelection(event);
					((FolderItem)screenStack.lastElement()).moveSelection(event);
				}
			} else {
				if (((FolderItem)screenStack.lastElement()).getSelected() == 2 || ((FolderItem)screenStack.lastElement()).getSelected() == 3 + languageCodes.length) {
					((FolderItem)screenStack.lastElement()).moveSelection(event);
				}
				((FolderItem)screenStack.lastElement()).moveSelection(event);
			}
			drawPage(graphics, (FolderItem)screenStack.lastElement());
			repaint();
			break;
		}
	}
	/**
	 * Any confirm or back key closes the dialog and redraws the page on top of the stack on screen
	 * 210; up and down scroll the dialog text.
	 */
	private void handleInfoKey3(int event) {
		switch(event) {
		case -11:
		case -7:
		case -6:
		case -5:
			drawPage(graphics, (FolderItem)screenStack.lastElement());
			switchScreen(210, -1);
			break;
		case -2:
		case -1:
			currentDialog.scroll(event);
			drawRow(graphics, currentDialog);
			repaint();
			break;
		}
	}
	/**
	 * Closes the new-user information dialog shown when a database is opened and goes on to the
	 * opened folder page. It sets screenState to 220 before drawing, as the direct open path does.
	 */
	private void handleLanguageChoiceKey(int event) {
		switch(event) {
		case -11:
		case -7:
		case -6:
		case -5:
			screenState = 220;
			drawPage(graphics, (FolderItem)screenStack.lastElement());
			switchScreen(220, 1);
			break;
		case -2:
		case -1:
			currentDialog.scroll(event);
			drawRow(graphics, currentDialog);
			repaint();
			break;
		}
	}
	/**
	 * Handles the database list. Rows below itemCount-1 are databases, row itemCount-1 starts the
	 * new-database wizard and the last row shows the help text for downloading cards. With two
	 * databases, rows 1 and 2 are databases, row 3 creates one and row 4 shows the help.
	 */
	private void handleCardListKey(int event) {
		switch(event) {
		case -11:
		case -7:
			// Back pops the database list and returns to screen 0 with the page beneath it.
			screenStack.removeElementAt(screenStack.size() - 1);
			drawPage(graphics, (FolderItem)screenStack.lastElement());
			switchScreen(0, -1);
			break;
		case -6:
		case -5:
			pressCount += 1;
			if (((FolderItem)screenStack.lastElement()).getSelected() < ((FolderItem)screenStack.lastElement()).getItemCount() - 1) {
				String label = ((Item)((FolderItem)screenStack.lastElement()).getItems().elementAt(((FolderItem)screenStack.lastElement()).getSelected() - 1)).getText();
				// Pushes the action menu for this database; its item order is the 1 to 5 order
				// that handleLanguageMenuKey switches on.
				screenStack.addElement(new FolderItem(17, label, null, selectLabel, 0, backLabel, new Item [] {new Item(26, openLabel), new Item(34, newSubfolderLabel), new Item(35, renameLabel), new Item(35, changeLanguagesLabel), new Item(20, deleteLabel)}));
				// The left soft key only shows the menu. The other confirm key calls the menu
				// handler's confirm path straight away, on the menu's initial selection.
				if (event == -6) {
					drawPage(graphics, (FolderItem)screenStack.lastElement());
					switchScreen(212, 0);
				} else handleLanguageMenuKey(-6);
			} else if (((FolderItem)screenStack.lastElement()).getSelected() == ((FolderItem)screenStack.lastElement()).getItemCount() - 1) {
				// The list holds the databases plus two fixed rows, so 66 items means 64
				// databases. At that size the limit dialog appears instead of the wizard.
				if (((FolderItem)screenStack.lastElement()).getItems().size() >= 66) {
					currentDialog = new Dialog(0, infoTitle, null, okLabel, 0, null, maxDatabasesMessage, font, lineHeight, textHeight);
					drawRow(graphics, currentDialog);
					switchScreen(207, 1);
				} else {
					// Step 1 of the wizard. The entered name reaches the final step through
					// CodeUtil.enteredName.
					currentDialog = new Dialog(0, step1Label, null, okLabel, 0, backLabel, createStep1Text, font, lineHeight, textHeight);
					drawRow(graphics, currentDialog);
					switchScreen(202, 1);
				}
			} else {
				currentDialog = new Dialog(0, infoTitle, null, okLabel, 0, null, downloadCardsHelp, font, lineHeight, textHeight);
				drawRow(graphics, currentDialog);
				switchScreen(207, 1);
			}
			break;
		case -2:
		case -1:
			((FolderItem)screenStack.lastElement()).moveSelection(event);
			// After the move, the left soft key shows the action label on database rows and the
			// select label on the two fixed rows.
			if (((FolderItem)screenStack.lastElement()).getSelected() < ((FolderItem)screenStack.lastElement()).getItemCount() - 1) {
				((FolderItem)screenStack.lastElement()).setLeftType(26);
				((FolderItem)screenStack.lastElement()).setLeftLabel(actionLabel);
			} else {
				((FolderItem)screenStack.lastElement()).setLeftType(0);
				((FolderItem)screenStack.lastElement()).setLeftLabel(selectLabel);
			}
			drawPage(graphics, (FolderItem)screenStack.lastElement());
			repaint();
			break;
		}
	}
	/**
	 * Handles a database's action menu, which sits above the database list. The database acted on
	 * is the one selected in element 1 of the stack, at store index selection minus one. Back pops
	 * the menu and returns to the list on screen 210.
	 */
	private void handleLanguageMenuKey(int event) {
		switch(event) {
		case -11:
		case -7:
			screenStack.removeElementAt(screenStack.size() - 1);
			drawPage(graphics, (FolderItem)screenStack.lastElement());
			switchScreen(210, 0);
			break;
		case -6:
		case -5:
			switch(((FolderItem)screenStack.lastElement()).getSelected()) {
			case 1: {
				// Open: the header's language pair is cached first. The menu is then popped, so
				// the database list is on top again and its selected row names the new folder
				// page.
				byte[] data = store.readHeader(((FolderItem)screenStack.elementAt(1)).getSelected() - 1);
				firstLang = ByteUtil.toShort(data[62], data[63]);
				languageIdSecond = ByteUtil.toShort(data[64], data[65]);
				screenStack.removeElementAt(screenStack.size() - 1);
				int index = ((FolderItem)screenStack.elementAt(1)).getSelected() - 1;
				store.openDatabase(index, ((Item)((FolderItem)screenStack.elementAt(1)).getItems().elementAt(index)).getText());
				String label = ((Item)((FolderItem)screenStack.lastElement()).getItems().elementAt(((FolderItem)screenStack.lastElement()).getSelected() - 1)).getText();
				// The folder page starts with a count of (0) and the action key, and its rows are
				// the names from CodeUtil.listNames added as type-21 items.
				screenStack.addElement(new FolderItem(17, label, "(0)", actionLabel, 26, upLabel, null));
				String [] items = CodeUtil.listNames(new byte [] {0, 0, 0, 0, 0, 0, 0, 0});
				for (int counter = 0; counter < items.length; counter += 1)((FolderItem)screenStack.lastElement()).addItem(new Item(21, items[counter]));
				// New users see the information dialog first; handleLanguageChoiceKey then moves
				// on to screen 220.
				if (!finished) {
					currentDialog = new Dialog(0, infoTitle, null, okLabel, 0, null, new StringBuffer().append(infoHeader).append(separator).append(newUserInfoText).toString(), font, lineHeight, textHeight);
					drawRow(graphics, currentDialog);
					switchScreen(208, 1);
				} else {
					screenState = 220;
					drawPage(graphics, (FolderItem)screenStack.lastElement());
					switchScreen(220, 1);
				}
				break;
			}
			case 2: {
				// New subfolder: the database is opened first so CodeUtil.countEntries counts
				// within it. At 125 or more the limit dialog is shown; otherwise a text box of up
				// to 31 characters takes the name, and its commands come back to this canvas as
				// its CommandListener.
				int index = ((FolderItem)screenStack.elementAt(1)).getSelected() - 1;
				store.openDatabase(index, ((Item)((FolderItem)screenStack.elementAt(1)).getItems().elementAt(index)).getText());
				byte[] items1 = new byte[8];
				for (int counter1 = 0; counter1 < items1.length; counter1 += 1)items1[counter1] = 0;
				if (CodeUtil.countEntries(items1) >= 125) {
					currentDialog = new Dialog(0, infoTitle, null, okLabel, 0, null, maxSubfoldersMessage, font, lineHeight, textHeight);
					drawRow(graphics, currentDialog);
					switchScreen(217, 1);
				} else {
					textBox = new TextBox(subfolderNameLabel, null, 31, 0);
					textBox.addCommand(okCommand);
					textBox.addCommand(cancelCommand);
					textBox.setCommandListener(this);
					midlet.display.setCurrent(textBox);
				}
				break;
			}
			case 3: {
				// Rename: the text box is prefilled with the current database name and limited to
				// 20 characters.
				String label1 = ((Item)((FolderItem)screenStack.elementAt(1)).getItems().elementAt(((FolderItem)screenStack.elementAt(1)).getSelected() - 1)).getText();
				textBox = new TextBox(databaseNameLabel, label1, 20, 0);
				textBox.addCommand(okCommand);
				textBox.addCommand(cancelCommand);
				textBox.setCommandListener(this);
				midlet.display.setCurrent(textBox);
				break;
			}
			case 4:
				// Change languages: shows the first help dialog of the two-step language flow.
				currentDialog = new Dialog(0, infoTitle, null, okLabel, 0, backLabel, languageFrontHelp, font, lineHeight, textHeight);
				drawRow(graphics, currentDialog);
				switchScreen(213, 1);
				break;
			case 5:
				// Delete: asks for confirmation with yes and no keys before anything is removed.
				currentDialog = new Dialog(0, confirmLabel, null, yesLabel, 0, noLabel, confirmDeleteMessage, font, lineHeight, textHeight);
				drawRow(graphics, currentDialog);
				switchScreen(218, 1);
				break;
			}
			break;
		case -2:
		case -1:
			((FolderItem)screenStack.lastElement()).moveSelection(event);
			drawPage(graphics, (FolderItem)screenStack.lastElement());
			repaint();
			break;
		}
	}
	/**
	 * Handles the first help dialog of the change-languages flow. Confirm pushes the
	 * known-language list, loads the language codes if they are still null and preselects the
	 * database's current first language. Back returns to the action menu, which is still on the
	 * stack.
	 */
	private void handleNewLanguageKey(int command) {
		switch(command) {
		case -11:
		case -7:
			drawPage(graphics, (FolderItem)screenStack.lastElement());
			switchScreen(212, -1);
			break;
		case -6:
		case -5:
			screenStack.addElement(new FolderItem(0, knownLanguageLabel, null, selectLabel, 0, backLabel, null));
			if (languageCodes == null) languageCodes = store.getLanguageCodes();
			ByteUtil.fillLanguageList(screenStack, languageCodes, myLanguagesLabel, allLanguagesLabel, languageNames, languageNamesSorted);
			// Both stored languages are read here, so the second list can be preselected later
			// without another header read.
			byte[] data = store.readHeader(((FolderItem)screenStack.elementAt(1)).getSelected() - 1);
			firstLang = ByteUtil.toShort(data[62], data[63]);
			languageIdSecond = ByteUtil.toShort(data[64], data[65]);
			// languagePosition gives the row of firstLang in the new list. Moving down position-1
			// times from the initial row reaches it; position 4 means three moves.
			int position = ByteUtil.languagePosition(firstLang, screenStack, languageNames);
			// preselect the database's current language
			for (int counter = 1; counter < position; counter += 1)((FolderItem)screenStack.lastElement()).moveSelection(-2);
			drawPage(graphics, (FolderItem)screenStack.lastElement());
			switchScreen(214, 1);
			break;
		case -2:
		case -1:
			currentDialog.scroll(command);
			drawRow(graphics, currentDialog);
			repaint();
			break;
		}
	}
	/**
	 * Handles the known-language list of the change flow. Confirm stores the chosen code in
	 * firstLang and shows the second help dialog, leaving the list on the stack so back can return
	 * to it. Back pops the list and shows the first help dialog again. Up and down skip header
	 * rows exactly as the wizard lists do.
	 */
	private void handleLanguageSelectKey(int command) {
		switch(command) {
		case -11:
		case -7:
			screenStack.removeElementAt(screenStack.size() - 1);
			currentDialog = new Dialog(0, infoTitle, null, okLabel, 0, backLabel, languageFrontHelp, font, lineHeight, textHeight);
			drawRow(graphics, currentDialog);
			switchScreen(213, -1);
			break;
		case -6:
		case -5:
			if (((FolderItem)screenStack.lastElement()).getSelected() == 1 && ((FolderItem)screenStack.lastElement()).getSelected() == 2 + languageCodes.length) {
				break;
			}
			firstLang = ByteUtil.languageCode(((Item)((FolderItem)screenStack.lastElement()).getItems().elementAt(((FolderItem)screenStack.lastElement()).getSelected() - 1)).getText(), languageNames);
			currentDialog = new Dialog(0, infoTitle, null, okLabel, 0, backLabel, languageBackHelp, font, lineHeight, textHeight);
			drawRow(graphics, currentDialog);
			switchScreen(215, 1);
			break;
		case -2:
			// step over the header rows of the language list
			if (languageCodes == null) {
				if (((FolderItem)screenStack.lastElement()).getSelected() != ((FolderItem)screenStack.lastElement()).getItemCount()) {
					((FolderItem)screenStack.lastElement()).moveSelection(command);
				} else {
					((FolderItem)screenStack.lastElement()).moveSelection(command);
					((FolderItem)screenStack.lastElement()).moveSelection(command);
				}
			} else {
				if (((FolderItem)screenStack.lastElement()).getSelected() == ((FolderItem)screenStack.lastElement()).getItemCount() || ((FolderItem)screenStack.lastElement()).getSelected() == 1 + languageCodes.length) {
					((FolderItem)screenStack.lastElement()).moveSelection(command);
				}
				((FolderItem)screenStack.lastElement()).moveSelection(command);
			}
			drawPage(graphics, (FolderItem)screenStack.lastElement());
			repaint();
			break;
		case -1:
			if (languageCodes == null) {
				if (((FolderItem)screenStack.lastElement()).getSelected() != 2) {
					((FolderItem)screenStack.lastElement()).moveSelection(command);
				} else {
					((FolderItem)screenStack.lastElement()).moveSelection(command);
					((FolderItem)screenStack.lastElement()).moveSelection(command);
				}
			} else {
				if (((FolderItem)screenStack.lastElement()).getSelected() == 2 || ((FolderItem)screenStack.lastElement()).getSelected() == 3 + languageCodes.length) {
					((FolderItem)screenStack.lastElement()).moveSelection(command);
				}
				((FolderItem)screenStack.lastElement()).moveSelection(command);
			}
			drawPage(graphics, (FolderItem)screenStack.lastElement());
			repaint();
			break;
		}
	}
	/**
	 * Handles the second help dialog. Back redraws the known-language list, still on the stack, on
	 * screen 214. Confirm pushes the learning-language list preselected on languageIdSecond,
	 * reusing languageCodes as handleNewLanguageKey loaded it.
	 */
	private void handleKnownLanguageKey(int command) {
		switch(command) {
		case -11:
		case -7:
			drawPage(graphics, (FolderItem)screenStack.lastElement());
			switchScreen(214, -1);
			break;
		case -6:
		case -5:
			screenStack.addElement(new FolderItem(0, learningLanguageLabel, null, selectLabel, 0, backLabel, null));
			ByteUtil.fillLanguageList(screenStack, languageCodes, myLanguagesLabel, allLanguagesLabel, languageNames, languageNamesSorted);
			int position = ByteUtil.languagePosition(languageIdSecond, screenStack, languageNames);
			// preselect the database's current language
			for (int counter = 1; counter < position; counter += 1)((FolderItem)screenStack.lastElement()).moveSelection(-2);
			drawPage(graphics, (FolderItem)screenStack.lastElement());
			switchScreen(216, 1);
			break;
		case -2:
		case -1:
			currentDialog.scroll(command);
			drawRow(graphics, currentDialog);
			repaint();
			break;
		}
	}
	/**
	 * Handles the learning-language list, the last step of the change flow. Confirm saves both
	 * choices; back pops this list and shows the second help dialog again.
	 */
	private void handleLanguageMoveKey(int command) {
		switch(command) {
		case -11:
		case -7:
			screenStack.removeElementAt(screenStack.size() - 1);
			currentDialog = new Dialog(0, infoTitle, null, okLabel, 0, backLabel, languageBackHelp, font, lineHeight, textHeight);
			drawRow(graphics, currentDialog);
			switchScreen(215, -1);
			break;
		case -6:
		case -5:
			if (((FolderItem)screenStack.lastElement()).getSelected() == 1 && ((FolderItem)screenStack.lastElement()).getSelected() == 2 + languageCodes.length) {
				break;
			}
			languageIdSecond = ByteUtil.languageCode(((Item)((FolderItem)screenStack.lastElement()).getItems().elementAt(((FolderItem)screenStack.lastElement()).getSelected() - 1)).getText(), languageNames);
			drawLoading(graphics);
			repaint();
			serviceRepaints();
			// Both language lists are popped, leaving the action menu on top and the database list
			// at element 1; that list's selection gives the store index to update.
			screenStack.removeElementAt(screenStack.size() - 1);
			screenStack.removeElementAt(screenStack.size() - 1);
			store.setLanguages(((FolderItem)screenStack.elementAt(1)).getSelected() - 1, firstLang, languageIdSecond);
			currentDialog = new Dialog(0, infoTitle, null, okLabel, 0, null, savedMessage, font, lineHeight, textHeight);
			drawRow(graphics, currentDialog);
			switchScreen(217, 1);
			break;
		case -2:
			// step over the header rows of the language list
			if (languageCodes == null) {
				if (((FolderItem)screenStack.lastElement()).getSelected() != ((FolderItem)screenStack.lastElement()).getItemCount()) {
					((FolderItem)screenStack.lastElement()).moveSelection(command);
				} else {
					((FolderItem)screenStack.lastElement()).moveSelection(command);
					((FolderItem)screenStack.lastElement()).moveSelection(command);
				}
			} else {
				if (((FolderItem)screenStack.lastElement()).getSelected() == ((FolderItem)screenStack.lastElement()).getItemCount() || ((FolderItem)screenStack.lastElement()).getSelected() == 1 + languageCodes.length) {
					((FolderItem)screenStack.lastElement()).moveSelection(command);
				}
				((FolderItem)screenStack.lastElement()).moveSelection(command);
			}
			drawPage(graphics, (FolderItem)screenStack.lastElement());
			repaint();
			break;
		case -1:
			if (languageCodes == null) {
				if (((FolderItem)screenStack.lastElement()).getSelected() != 2) {
					((FolderItem)screenStack.lastElement()).moveSelection(command);
				} else {
					((FolderItem)screenStack.lastElement()).moveSelection(command);
					((FolderItem)screenStack.lastElement()).moveSelection(command);
				}
			} else {
				if (((FolderItem)screenStack.lastElement()).getSelected() == 2 || ((FolderItem)screenStack.lastElement()).getSelected() == 3 + languageCodes.length) {
					((FolderItem)screenStack.lastElement()).moveSelection(command);
				}
				((FolderItem)screenStack.lastElement()).moveSelection(command);
			}
			drawPage(graphics, (FolderItem)screenStack.lastElement());
			repaint();
			break;
		}
	}
	/**
	 * Any confirm or back key closes the dialog and redraws the top page on screen 212, the screen
	 * the action menu is shown on; up and down scroll the text.
	 */
	private void handleSubfolderInfoKey(int event) {
		switch(event) {
		case -11:
		case -7:
		case -6:
		case -5:
			drawPage(graphics, (FolderItem)screenStack.lastElement());
			switchScreen(212, -1);
			break;
		case -2:
		case -1:
			currentDialog.scroll(event);
			drawRow(graphics, currentDialog);
			repaint();
			break;
		}
	}
	/**
	 * Handles the delete confirmation. Yes deletes the database from the store, pops the action
	 * menu and removes the same row from the database list, so list positions and store indexes
	 * stay in step. No returns to the menu.
	 */
	private void handleRemoveCardKey(int command) {
		switch(command) {
		case -11:
		case -7:
			drawPage(graphics, (FolderItem)screenStack.lastElement());
			switchScreen(212, -1);
			break;
		case -6:
		case -5:
			// The index is taken before the pop, from the database list's selection, and is used
			// for both the store and the list row.
			int index = ((FolderItem)screenStack.elementAt(1)).getSelected() - 1;
			store.deleteDatabase(index);
			screenStack.removeElementAt(screenStack.size() - 1);
			((FolderItem)screenStack.elementAt(1)).getItems().removeElementAt(index);
			if (((FolderItem)screenStack.elementAt(1)).getSelected() == ((FolderItem)screenStack.elementAt(1)).getItemCount()) {
				((FolderItem)screenStack.elementAt(1)).setLeftType(0);
				((FolderItem)screenStack.elementAt(1)).setLeftLabel(selectLabel);
			}
			// The done dialog is shown with the database list now on top of the stack.
			currentDialog = new Dialog(0, infoTitle, null, okLabel, 0, null, deleteDoneText, font, lineHeight, textHeight);
			drawRow(graphics, currentDialog);
			switchScreen(219, 1);
			break;
		case -2:
		case -1:
			currentDialog.scroll(command);
			drawRow(graphics, currentDialog);
			repaint();
			break;
		}
	}
	/**
	 * Handles a dialog with a single OK key. Any confirm or back key returns to the top page on
	 * screen 210; up and down scroll the text.
	 */
	private void handleOkOnlyKey(int event) {
		switch(event) {
		case -11:
		case -7:
		case -6:
		case -5:
			drawPage(graphics, (FolderItem)screenStack.lastElement());
			switchScreen(210, -1);
			break;
		case -2:
		case -1:
			currentDialog.scroll(event);
			drawRow(graphics, currentDialog);
			repaint();
			break;
		}
	}
}
