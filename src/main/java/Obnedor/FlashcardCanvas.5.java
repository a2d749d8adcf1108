/*
 * Drives the app's canvas interface as a state machine. progressState names the current screen,
 * and handleKeyPress sends each key to code for that screen: simple screens are handled inline,
 * the rest by a handleKeyInStateN method. The handlers share several pieces of state: the
 * screenStack of FolderNode menus, the text views currentView and secondaryView, the card queue
 * cards with its graded copies in answeredCards, and the storage object for settings and
 * databases. A typical step draws the next screen into graphics and then calls transitionTo with
 * the new state. Study screens run autoAdvanceTask on a new Thread and talk to it through its
 * mode, state and answerRequested fields.
 */
package Obnedor;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.TextBox;

public final class FlashcardCanvas extends Canvas implements Runnable, CommandListener {
	/**
	 * One-character string holding the pilcrow sign, joined between the parts of multi-line texts.
	 * Java runs field initialisers in textual order, so it must stay above downloadPrereqText and
	 * capitalJapanQuestion. If it were declared after them, StringBuffer.append would add the four
	 * letters "null" in its place.
	 */
	public String lineBreak = new StringBuffer().append('\u00b6').toString();
	/**
	 * Joined with lineBreak to shortCoursePromptTwo and shown as the Yes/No prompt after
	 * first-time setup in state 5.
	 */
	private String shortCoursePrompt = "Run short \"How to begin course\" now?";
	private String shortCoursePromptTwo = "(highly recommended)";
	private String dailyTrainingLabel = "Daily training";
	private String syncLabel = "Synchronize with PC";
	private String settingsLabel = "Settings";
	private String helpLabel = "Help";
	private String sendFeedbackLabel = "Send feedback";
	private String selectLabel = "Select";
	private String okLabel = "Ok";
	String backLabel = "Back";
	private String yesLabel = "Yes";
	private String noLabel = "No";
	private String studyLabel = "Study";
	private String continueStudyingLabel = "Continue studying";
	/**
	 * Used as the title text on the study screens (states 120 and 129) in place of a
	 * screen-specific title.
	 */
	String appTitle = "Obnedor";
	private String showAnswerLabel = "Show answer";
	/**
	 * Footer text on the answer screens, drawn only when hasExtraButtons is set.
	 */
	String gradeLabel = "Grade (1,2,3)";
	private String continueLabel = "Continue";
	private String knowItLabel = "I knew it";
	private String kindOfKnowItLabel = "I kind of knew it";
	private String dontKnowItLabel = "I didn't know it";
	/**
	 * The time labels keep their leading spaces because they become title-bar text after a grade.
	 * A card due 5 days later shows timeDaysPrefix + 5 + timeDaysSuffix, that is "  in 5 days".
	 */
	private String timeImmediate = "  immediately";
	private String timeDayLabel = "  tomorrow";
	private String timeDaysPrefix = "  in ";
	private String timeDaysSuffix = " days";
	String actionsLabel = "Actions";
	private String propertiesLabel = "Properties";
	private String myDatabasesTitle = "My databases";
	private String createDatabaseTitle = "Create new";
	private String databaseNameLabel = "Database name";
	private String downloadCommandLabel = "Download from web";
	String range0To10 = "0%-10%";
	String range0To30 = "0%-30%";
	String range0To50 = "0%-50%";
	String range0To100 = "0%-100% (all)";
	String english = "English";
	String languageSpanish = "Spanish";
	String french = "French";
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
	String myFolderLabel = "my folder";
	private String infoTitle = "Info";
	private String deletedMessage = "Successfully deleted.";
	private String editQuestionLabel = "Edit question";
	private String editAnswerLabel = "Edit answer";
	private String useInDailyTrainingLabel = "Use in Daily training";
	private String deleteCardLabel = "Delete this flashcard";
	private String bluetoothSyncTitle = "Bluetooth synchronization";
	String messageOutdatedVersion = "There is a new version of Obnedor PC on your computer not compatible with this version of Obnedor mobile. Download a new version of Obnedor mobile for free from www.flashcard-app.example/download  Do not delete this version of Obnedor mobile and install (update) a new version. You data (flashcards, folders..) will be preserved.";
	/**
	 * Padded with dots and placed in the Settings menu as a MenuItem with id 0. The blank spacer
	 * and internetHeading use the same id, so none of the three carries a real option id.
	 */
	private String localHeading = "Local.........................................................................................................................................";
	private String internetHeading = "Internet.........................................................................................................................................";
	private String generalSettingsLabel = "General settings";
	private String studySettingsLabel = "Studying settings";
	private String emailPasswordLabel = "Email and password";
	String redLabel = "Red";
	String silverLabel = "Silver";
	String blueLabel = "Blue";
	String extraSmallLabel = "Extra small";
	String smallLabel = "Small";
	String mediumLabel = "Medium";
	String largeLabel = "Large";
	String offLabel = "Off";
	String delay1s = "1s";
	String delay2s = "2s";
	String delay3s = "3s";
	String delay4s = "4s";
	String delay5s = "5s";
	String delay6s = "6s";
	String delay7s = "7s";
	String delay8s = "8s";
	String delay9s = "9s";
	String choice2 = "2";
	String choice4 = "4";
	String choice6 = "6";
	String choice10 = "10";
	String choiceRange2to6 = "2 - 6";
	String choiceRange4to10 = "4 - 10";
	String choiceRange10to20 = "10 - 20";
	String repeat1x = "1x";
	String repeat2x = "2x";
	String blackLabel = "Black";
	String colorWhite = "White";
	String colorRed = "Red";
	String colorRed2 = "Red 2";
	String brownLabel = "Brown";
	String colorYellow = "Yellow";
	String colorYellow2 = "Yellow 2";
	String colorOrange = "Orange";
	String colorOrange2 = "Orange 2";
	String colorGreen = "Green";
	String green2Label = "Green 2";
	String green3Label = "Green 3";
	String green4Label = "Green 4";
	String blueLabel2 = "Blue";
	String blue2Label = "Blue 2";
	String blue3Label = "Blue 3";
	String blue4Label = "Blue 4";
	String blue5Label = "Blue 5";
	String purpleLabel = "Purple";
	String colorSexy1 = "Sexy 1";
	String colorSexy2 = "Sexy 2";
	String colorSexy3 = "Sexy 3";
	String colorSexy4 = "Sexy 4";
	String leftLabel = "Left";
	String centerLabel = "Center";
	/**
	 * Built when the canvas is constructed, with two sentences joined by lineBreak. It relies on
	 * lineBreak being initialised earlier in the class.
	 */
	String downloadPrereqText = new StringBuffer()
			.append("- Connection setting to internet in java applications is not configured correctly. Although mobile internet or wap may work, settings for java applications is different.")
			.append(lineBreak)
			.append("- Please contact your mobile network operator to get setting for \"internet in java applications\"")
			.toString();
	String gettingStartedLabel = "How to begin?";
	private String lettersTestTitle = "Letters test";
	private String aboutAppTitle = "About Obnedor";
	/**
	 * Only the first course card's question and answer carry a heading plus two lineBreak
	 * separators; every later card uses a plain string.
	 */
	private String capitalJapanQuestion = new StringBuffer().append("Question:").append(lineBreak).append(lineBreak)
			.append("What is the capital of Japan?").toString();
	private String capitalJapanAnswer = new StringBuffer().append("Answer:").append(lineBreak).append(lineBreak).append("Tokio").toString();
	private String capitalBritainQuestion = "What is the capital of Great Britain?";
	private String capitalBritainAnswer = "London";
	private String russiaQuestion = "Russia";
	private String moscowAnswer = "Moscow";
	private String chinaQuestion = "China";
	private String beijingAnswer = "Beijing";
	private String appPurposeQuestion = "What is this application for?";
	private String appPurposeAnswer = "It helps you STUDY whatever you want (vocabulary, phrases, formulas, etc.)";
	private String fastestAddQuestion = "What is the fastest way to add flashcards to this phone?";
	private String fastestAddAnswer = "Download thousands of flashcards from www.flashcard-app.example/search for free";
	String todayLabel = " today";

	// Dispatches a key event to the handler matching the current screen progress state.
	final void handleKeyPress(int keyCode) {
		getGameAction(keyCode);
		// Each case is one screen, and the inner switch reads raw key codes. Across this method,
		// -6 and -5 act as select, -7 and -11 as back, and -1 and -2 scroll or move the selection.
		switch(this.progressState) {
		// Main menu: select acts on the id of the selected root item. Ids 1 to 6 open databases,
		// daily training, sync, settings or help, or save and exit.
		case 0:
			switch(keyCode) {
			case -6:
			case -5:
				switch(((FolderNode)this.screenStack.lastElement()).getSelectedId()) {
				case 1: {
					// listDatabases returns null when there is nothing to list. A null array is
					// still handed to the FolderNode, which then receives only the two fixed items
					// added below.
					MenuItem[] databases = this.storage.listDatabases(false);
					this.screenStack.addElement(new FolderNode(0, this.myDatabasesTitle, null, this.selectLabel, 0, this.backLabel, databases));
					// The Actions command (26) and its label are attached only when at least one
					// database exists, so an empty list offers just the create and download items.
					if(databases != null) {
						((FolderNode)this.screenStack.lastElement()).setActionCommand(26);
					}
					if(databases != null) {
						((FolderNode)this.screenStack.lastElement()).setActionLabel(this.actionsLabel);
					}
					((FolderNode)this.screenStack.lastElement()).addItem(new MenuItem(34, this.createDatabaseTitle));
					((FolderNode)this.screenStack.lastElement()).addItem(new MenuItem(33, this.downloadCommandLabel));
					// The menu is drawn into graphics before transitionTo switches to state 210,
					// so the new screen is ready when the state changes.
					this.drawMenu(this.graphics, (FolderNode)this.screenStack.lastElement());
					this.transitionTo(210, 1);
					break;
				}
				case 2: {
					// Daily training copies its own repeat and grading settings into the current
					// ones. gradeCard later reads currentGradingSetting when cards are graded.
					this.currentRepeatSetting = this.dailyRepeatSetting;
					this.currentGradingSetting = this.dailyGradingSetting;
					MenuItem[] databases;
					// When no database is listed for daily training, an info text is shown instead
					// of a menu. State 101 returns to the main menu on any select or back key.
					if((databases = this.storage.listDatabases(true)) == null) {
						this.drawTitleBar(this.graphics, 0, this.infoTitle + " - " + this.dailyTrainingLabel, null);
						this.currentView = new TextScreen(this.noDailyTrainingMessage, this.bodyFont, this.screenWidth2, this.canvasHeight);
						this.drawTextView(this.graphics, this.currentView);
						this.drawFooterBar(this.graphics, this.okLabel, 0, null);
						this.transitionTo(101, 1);
						break;
					}
					// The list gets the Study soft key and an Info item (id 11) at its end; state
					// 110 handles what the user picks.
					this.screenStack.addElement(new FolderNode(0, this.myDatabasesTitle, null, this.studyLabel, 0, this.backLabel, databases));
					((FolderNode)this.screenStack.lastElement()).addItem(new MenuItem(11, this.infoTitle));
					this.drawMenu(this.graphics, (FolderNode)this.screenStack.lastElement());
					this.transitionTo(110, 1);
					break;
				}
				case 3:
					// The sync menu holds a Bluetooth item (32) and an Info item (11); state 300
					// handles the pick.
					this.screenStack.addElement(new FolderNode(0, this.syncLabel, null, this.selectLabel, 0, this.backLabel,
							new MenuItem[]{new MenuItem(32, this.bluetoothSyncTitle), new MenuItem(11, this.infoTitle)}));
					this.drawMenu(this.graphics, (FolderNode)this.screenStack.lastElement());
					this.transitionTo(300, 1);
					break;
				case 4:
					// The Settings menu mixes real options with two dotted headings and an empty
					// spacer, all three with id 0.
					this.screenStack.addElement(new FolderNode(0, this.settingsLabel, null, this.selectLabel, 0, this.backLabel,
							new MenuItem[]{new MenuItem(0, this.localHeading), new MenuItem(15, this.generalSettingsLabel), new MenuItem(16, this.studySettingsLabel),
							new MenuItem(65, this.dailyTrainingLabel), new MenuItem(0, ""), new MenuItem(0, this.internetHeading), new MenuItem(15, this.emailPasswordLabel)}));
					((FolderNode)this.screenStack.lastElement()).moveSelection(-2);
					this.drawMenu(this.graphics, (FolderNode)this.screenStack.lastElement());
					this.transitionTo(400, 1);
					break;
				case 5:
					// All four Help items share id 0; state 500 handles the pick.
					this.screenStack.addElement(new FolderNode(0, this.helpLabel, null, this.selectLabel, 0, this.backLabel,
							new MenuItem[]{new MenuItem(0, this.gettingStartedLabel), new MenuItem(0, this.lettersTestTitle), new MenuItem(0, this.sendFeedbackLabel), new MenuItem(0, this.aboutAppTitle)}));
					this.drawMenu(this.graphics, (FolderNode)this.screenStack.lastElement());
					this.transitionTo(500, 1);
					break;
				case 6:
					// Settings are saved before notifyDestroyed, which tells the platform the
					// MIDlet has ended, so the write has to happen first.
					this.storage.saveSettings();
					this.midlet.notifyDestroyed();
					return;
				// Any other id, including the 0 of headings, does nothing and leaves the screen
				// unchanged.
				default:
					return;
				}
				break;
			// Up and down move the menu selection and repaint in place without changing state.
			case -2:
			case -1:
				((FolderNode)this.screenStack.lastElement()).moveSelection(keyCode);
				this.drawMenu(this.graphics, (FolderNode)this.screenStack.lastElement());
				this.repaint();
				break;
			default:
				break;
			}
			return;
		// State 5: back exits at once. Select runs first-time setup, then asks whether to run the
		// short course.
		case 5:
			switch(keyCode) {
			case -11:
			case -7:
				this.midlet.notifyDestroyed();
				break;
			case -6:
			case -5:
				// serviceRepaints blocks until the loading screen is painted, so it stays visible
				// while the databases below are installed.
				this.drawLoadingScreen(this.graphics);
				this.repaint();
				this.serviceRepaints();
				// installedVersion is set to appVersion and saved before any sample database is
				// installed.
				this.installedVersion = this.appVersion;
				this.storage.saveSettings();
				// Sample databases are installed when the phone holds none yet
				if(this.storage.listDatabases(false) == null) {
					this.storage.installSampleDatabase("English - French", 1, "UKAZKA.VCX", 21818, "UKAZKA.TRE", 922);
					this.storage.installSampleDatabase("Capitals (English)", 4, "UKAZKA4.VCX", 23028, "UKAZKA4.TRE", 1980);
				}
				this.drawTitleBar(this.graphics, 0, this.infoTitle, null);
				this.currentView = new TextScreen(this.shortCoursePrompt + this.lineBreak + this.shortCoursePromptTwo,
						this.bodyFont, this.screenWidth2, this.canvasHeight);
				this.drawTextView(this.graphics, this.currentView);
				this.drawFooterBar(this.graphics, this.yesLabel, 0, this.noLabel);
				// State 7 holds the Yes/No prompt: Yes is the select key, No the back key.
				this.transitionTo(7, 0);
				break;
			case -2:
			case -1:
				// Up and down scroll the prompt text in currentView, then redraw and repaint
				// without changing state.
				this.currentView.scroll(keyCode);
				this.drawTextView(this.graphics, this.currentView);
				this.repaint();
				break;
			default:
				break;
			}
			return;
		// No returns to the main menu. Yes loads the twelve built-in course cards and starts
		// studying in state 20.
		case 7:
			switch(keyCode) {
			case -11:
			case -7:
				this.drawMenu(this.graphics, (FolderNode)this.screenStack.lastElement());
				this.transitionTo(0, 1);
				break;
			case -6:
			case -5:
				// Starts the built-in introductory course
				this.currentGradingSetting = this.defaultGradingSetting;
				this.fontStyle = 0;
				this.headerTextFont = Font.getFont(0, this.fontStyle, ByteUtil.fontSizeFor(this.fontSizeSetting));
				// Both queues are emptied so cards from an earlier session do not mix with the
				// course. Each course card has id 0 and zero numeric fields, apart from one byte
				// set to 1.
				this.cards.removeAllElements();
				this.answeredCards.removeAllElements();
				this.cards.addElement(new Flashcard(0, this.capitalJapanQuestion, this.capitalJapanAnswer, 0, 0, 0, 0, (byte) 0, false, false, (byte) 1, 0, 0,
						(short) 0, (short) 0));
				this.cards.addElement(new Flashcard(0, this.capitalBritainQuestion, this.capitalBritainAnswer, 0, 0, 0, 0, (byte) 0, false, false, (byte) 1, 0, 0,
						(short) 0, (short) 0));
				this.cards.addElement(new Flashcard(0, this.russiaQuestion, this.moscowAnswer, 0, 0, 0, 0, (byte) 0, false, false, (byte) 1, 0, 0,
						(short) 0, (short) 0));
				this.cards.addElement(new Flashcard(0, this.chinaQuestion, this.beijingAnswer, 0, 0, 0, 0, (byte) 0, false, false, (byte) 1, 0, 0,
						(short) 0, (short) 0));
				this.cards.addElement(new Flashcard(0, this.appPurposeQuestion, this.appPurposeAnswer, 0, 0, 0, 0, (byte) 0, false, false, (byte) 1, 0, 0,
						(short) 0, (short) 0));
				this.cards.addElement(new Flashcard(0, this.fastestAddQuestion, this.fastestAddAnswer, 0, 0, 0, 0, (byte) 0, false, false, (byte) 1, 0, 0,
						(short) 0, (short) 0));
				this.cards.addElement(new Flashcard(0, this.tutorialQuestion7, this.tutorialAnswer7, 0, 0, 0, 0, (byte) 0, false, false, (byte) 1, 0, 0,
						(short) 0, (short) 0));
				this.cards.addElement(new Flashcard(0, this.tutorialQuestion8, this.tutorialAnswer8, 0, 0, 0, 0, (byte) 0, false, false, (byte) 1, 0, 0,
						(short) 0, (short) 0));
				this.cards.addElement(new Flashcard(0, this.tutorialQuestion9, this.tutorialAnswer9, 0, 0, 0, 0, (byte) 0, false, false, (byte) 1, 0, 0,
						(short) 0, (short) 0));
				this.cards.addElement(new Flashcard(0, this.tutorialQuestion10, this.tutorialAnswer10, 0, 0, 0, 0, (byte) 0, false, false, (byte) 1, 0, 0,
						(short) 0, (short) 0));
				this.cards.addElement(new Flashcard(0, this.tutorialQuestion11, this.tutorialAnswer11, 0, 0, 0, 0, (byte) 0, false, false, (byte) 1, 0, 0,
						(short) 0, (short) 0));
				this.cards.addElement(new Flashcard(0, this.tutorialQuestion12, this.tutorialAnswer12, 0, 0, 0, 0, (byte) 0, false, false, (byte) 1, 0, 0,
						(short) 0, (short) 0));
				// The screen always shows cards.elementAt(0). Its question goes into currentView,
				// and its answer is prepared in secondaryView for the reveal.
				this.currentView = this.createHeaderItem(((Flashcard)this.cards.elementAt(0)).getQuestion());
				this.secondaryView = this.createFooterItem(((Flashcard)this.cards.elementAt(0)).getAnswer());
				this.drawBackground(this.graphics);
				// The right-hand title text is the card count, 12 at this point.
				this.drawTitleBar(this.graphics, 0, this.gettingStartedLabel, String.valueOf(this.cards.size()));
				this.drawTextView(this.graphics, this.currentView);
				if(this.hasExtraButtons) {
					this.drawFooterBar(this.graphics, this.showAnswerLabel, 0, null);
				}
				this.transitionTo(20, 1);
				// mode is set before the new Thread starts, so the task sees it on its first run.
				// A fresh Thread is created each time because a Java Thread can be started only
				// once.
				this.autoAdvanceTask.mode = 0;
				this.myThread = new Thread(this.autoAdvanceTask);
				this.myThread.start();
				break;
			case -2:
			case -1:
				this.currentView.scroll(keyCode);
				this.drawTextView(this.graphics, this.currentView);
				this.repaint();
				break;
			default:
				break;
			}
			return;
		// Course question screen: select, '#', '*' and digits 0-9 (MIDP codes 35, 42 and 48-57)
		// all reveal the answer.
		case 20:
			switch(keyCode) {
			case -6:
			case -5:
			case 35:
			case 42:
			case 48:
			case 49:
			case 50:
			case 51:
			case 52:
			case 53:
			case 54:
			case 55:
			case 56:
			case 57:
				// When showAnswerImmediately is set, a running task is told to stop (state 2) and
				// the answer is drawn at once.
				if(this.showAnswerImmediately) {
					if(this.autoAdvanceTask.state != 0) {
						this.autoAdvanceTask.state = 2;
					}
					this.drawTitleBar(this.graphics, 0, this.gettingStartedLabel, String.valueOf(this.cards.size()));
					this.drawTextView(this.graphics, this.secondaryView);
					if(this.hasExtraButtons) {
						this.drawFooterBar(this.graphics, this.gradeLabel, 0, null);
					}
					this.transitionTo(40, 0);
					break;
				}
				// While the task is not idle, the key is only recorded in answerRequested and
				// nothing is drawn here.
				if(this.autoAdvanceTask.state != 0) {
					this.autoAdvanceTask.answerRequested = true;
					break;
				}
				// With the task idle (state 0), the answer is revealed directly and the screen
				// moves to state 40.
				this.drawTitleBar(this.graphics, 0, this.gettingStartedLabel, String.valueOf(this.cards.size()));
				this.drawTextView(this.graphics, this.secondaryView);
				if(this.hasExtraButtons) {
					this.drawFooterBar(this.graphics, this.gradeLabel, 0, null);
				}
				this.transitionTo(40, 0);
				break;
			case -2:
			case -1:
				this.currentView.scroll(keyCode);
				this.drawTextView(this.graphics, this.currentView);
				this.repaint();
				break;
			default:
				break;
			}
			return;
		// Course answer screen: select previews grade 1 and opens the three-option grade popup,
		// while keys 1 to 3 grade the card directly.
		case 40:
			switch(keyCode) {
			case -6:
			case -5:
				// The whole screen is cleared to black before the title and popup are drawn over
				// it.
				this.graphics.setColor(0, 0, 0);
				this.graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
				// Grade 1 is applied before the user picks, and its graded copy is appended to
				// answeredCards. The title therefore shows the delay for the top option, id 37.
				this.answeredCards.addElement(ByteUtil.gradeCard(1, (Flashcard)this.cards.elementAt(0), this.currentGradingSetting));
				// Pending repeats give timeImmediate. Otherwise days = getNextReviewDay() -
				// currentDay: for example 101 - 100 = 1 gives timeDayLabel, and 107 - 100 = 7
				// gives "  in 7 days".
				if(((Flashcard)this.answeredCards.lastElement()).getPendingRepeats() > 0) {
					this.drawTitleBar(this.graphics, 37, this.timeImmediate, String.valueOf(this.cards.size()));
				} else {
					int days;
					if((days = ((Flashcard)this.answeredCards.lastElement()).getNextReviewDay() - currentDay) == 1) {
						this.drawTitleBar(this.graphics, 37, this.timeDayLabel, String.valueOf(this.cards.size()));
					} else {
						this.drawTitleBar(this.graphics, 37, this.timeDaysPrefix + days + this.timeDaysSuffix,
								String.valueOf(this.cards.size()));
					}
				}
				// The grade popup is pushed onto screenStack, and state 52 handles the pick.
				this.screenStack.addElement(new FolderNode(0, null, null, null, 0, null,
						new MenuItem[]{new MenuItem(37, this.knowItLabel), new MenuItem(38, this.kindOfKnowItLabel), new MenuItem(39, this.dontKnowItLabel)}));
				this.drawPopupMenu(this.graphics, (FolderNode)this.screenStack.lastElement());
				if(this.hasExtraButtons) {
					this.drawFooterBar(this.graphics, this.selectLabel, 0, null);
				}
				this.transitionTo(52, 0);
				break;
			case -2:
			case -1:
				// On the answer screen, scrolling moves secondaryView, the answer, rather than
				// currentView.
				this.secondaryView.scroll(keyCode);
				this.drawTextView(this.graphics, this.secondaryView);
				this.repaint();
				break;
			case 49:
			case 50:
			case 51:
				// Keys 1, 2 and 3 grade the card directly
				if(keyCode == 49) {
					// The grade equals the key code minus 48, and the title's id is 36 plus the
					// grade (37, 38 or 39), matching the popup item ids.
					this.answeredCards.addElement(ByteUtil.gradeCard(1, (Flashcard)this.cards.elementAt(0), this.currentGradingSetting));
					if(((Flashcard)this.answeredCards.lastElement()).getPendingRepeats() > 0) {
						// When storage.titleDisplayMode is 1, the literal "hodiny" replaces the
						// card count on the right of the title.
						if(this.storage.titleDisplayMode == 1) {
							this.drawTitleBar(this.graphics, 37, this.timeImmediate, "hodiny");
						} else {
							this.drawTitleBar(this.graphics, 37, this.timeImmediate, String.valueOf(this.cards.size()));
						}
					} else {
						int days;
						if((days = ((Flashcard)this.answeredCards.lastElement()).getNextReviewDay() - currentDay) == 1) {
							if(this.storage.titleDisplayMode == 1) {
								this.drawTitleBar(this.graphics, 37, this.timeDayLabel, "hodiny");
							} else {
								this.drawTitleBar(this.graphics, 37, this.timeDayLabel, String.valueOf(this.cards.size()));
							}
						} else if(this.storage.titleDisplayMode == 1) {
							this.drawTitleBar(this.graphics, 37, this.timeDaysPrefix + days + this.timeDaysSuffix,
									"hodiny");
						} else {
							this.drawTitleBar(this.graphics, 37, this.timeDaysPrefix + days + this.timeDaysSuffix,
									String.valueOf(this.cards.size()));
						}
					}
				} else if(keyCode == 50) {
					this.answeredCards.addElement(ByteUtil.gradeCard(2, (Flashcard)this.cards.elementAt(0), this.currentGradingSetting));
					if(((Flashcard)this.answeredCards.lastElement()).getPendingRepeats() > 0) {
						if(this.storage.titleDisplayMode == 1) {
							this.drawTitleBar(this.graphics, 38, this.timeImmediate, "hodiny");
						} else {
							this.drawTitleBar(this.graphics, 38, this.timeImmediate, String.valueOf(this.cards.size()));
						}
					} else {
						int days;
						if((days = ((Flashcard)this.answeredCards.lastElement()).getNextReviewDay() - currentDay) == 1) {
							if(this.storage.titleDisplayMode == 1) {
								this.drawTitleBar(this.graphics, 38, this.timeDayLabel, "hodiny");
							} else {
								this.drawTitleBar(this.graphics, 38, this.timeDayLabel, String.valueOf(this.cards.size()));
							}
						} else if(this.storage.titleDisplayMode == 1) {
							this.drawTitleBar(this.graphics, 38, this.timeDaysPrefix + days + this.timeDaysSuffix,
									"hodiny");
						} else {
							this.drawTitleBar(this.graphics, 38, this.timeDaysPrefix + days + this.timeDaysSuffix,
									String.valueOf(this.cards.size()));
						}
					}
				} else if(keyCode == 51) {
					this.answeredCards.addElement(ByteUtil.gradeCard(3, (Flashcard)this.cards.elementAt(0), this.currentGradingSetting));
					if(((Flashcard)this.answeredCards.lastElement()).getPendingRepeats() > 0) {
						if(this.storage.titleDisplayMode == 1) {
							this.drawTitleBar(this.graphics, 39, this.timeImmediate, "hodiny");
						} else {
							this.drawTitleBar(this.graphics, 39, this.timeImmediate, String.valueOf(this.cards.size()));
						}
					} else {
						int days;
						if((days = ((Flashcard)this.answeredCards.lastElement()).getNextReviewDay() - currentDay) == 1) {
							if(this.storage.titleDisplayMode == 1) {
								this.drawTitleBar(this.graphics, 39, this.timeDayLabel, "hodiny");
							} else {
								this.drawTitleBar(this.graphics, 39, this.timeDayLabel, String.valueOf(this.cards.size()));
							}
						} else if(this.storage.titleDisplayMode == 1) {
							this.drawTitleBar(this.graphics, 39, this.timeDaysPrefix + days + this.timeDaysSuffix,
									"hodiny");
						} else {
							this.drawTitleBar(this.graphics, 39, this.timeDaysPrefix + days + this.timeDaysSuffix,
									String.valueOf(this.cards.size()));
						}
					}
				}
				// With confirmAfterGrade set, the result stays on screen until Continue. Otherwise
				// state 60's handler runs at once with 48, the code of the 0 key, as if that key
				// had been pressed.
				if(this.confirmAfterGrade) {
					if(this.hasExtraButtons) {
						this.drawFooterBar(this.graphics, this.continueLabel, 0, null);
					}
					this.transitionTo(60, 0);
					break;
				}
				this.handleKeyInState60(48);
				break;
			default:
				break;
			}
			return;
		// State 52 handles the grade popup and state 60 what follows a grade; state 40 also calls
		// handleKeyInState60 directly.
		case 52:
			this.handleKeyInState52(keyCode);
			return;
		case 60:
			this.handleKeyInState60(keyCode);
			return;
		// State 65: any select or back key ends the course, clears both queues and redraws the
		// menu left on top of screenStack.
		case 65:
			switch(keyCode) {
			case -11:
			case -7:
			case -6:
			case -5:
				this.cards.removeAllElements();
				this.answeredCards.removeAllElements();
				this.drawMenu(this.graphics, (FolderNode)this.screenStack.lastElement());
				// If the root selection is 5 (Help), settings are reloaded and headerTextFont is
				// rebuilt, replacing the course's fixed style, before returning to state 500.
				if(((FolderNode)this.screenStack.elementAt(0)).getSelectedId() == 5) {
					this.storage.loadSettings(false);
					this.headerTextFont = Font.getFont(0, this.fontStyle, ByteUtil.fontSizeFor(this.fontSizeSetting));
					this.transitionTo(500, 1);
					break;
				}
				// Any other root selection returns to the main menu, state 0.
				this.transitionTo(0, 1);
				break;
			case -2:
			case -1:
				this.currentView.scroll(keyCode);
				this.drawTextView(this.graphics, this.currentView);
				this.repaint();
				break;
			default:
				break;
			}
			return;
		// Info screens (101, 111, 126, 207) only scroll, or go back to the menu left on top of
		// screenStack.
		case 101:
			switch(keyCode) {
			case -11:
			case -7:
			case -6:
			case -5:
				this.drawMenu(this.graphics, (FolderNode)this.screenStack.lastElement());
				this.transitionTo(0, -1);
				break;
			case -2:
			case -1:
				this.currentView.scroll(keyCode);
				this.drawTextView(this.graphics, this.currentView);
				this.repaint();
				break;
			default:
				break;
			}
			return;
		case 110:
			this.handleKeyInState110(keyCode);
			return;
		case 111:
			switch(keyCode) {
			case -11:
			case -7:
			case -6:
			case -5:
				this.drawMenu(this.graphics, (FolderNode)this.screenStack.lastElement());
				this.transitionTo(110, -1);
				break;
			case -2:
			case -1:
				this.currentView.scroll(keyCode);
				this.drawTextView(this.graphics, this.currentView);
				this.repaint();
				break;
			default:
				break;
			}
			return;
		// Study question screen: back opens the card's properties menu, and any select or digit
		// key reveals the answer.
		case 120:
			switch(keyCode) {
			case -11:
			case -7:
				// Only a running task (state 1) is told to stop; other task states are left
				// unchanged.
				if(this.autoAdvanceTask.state == 1) {
					this.autoAdvanceTask.state = 2;
				}
				// The properties menu is titled with the current question. Its daily-training item
				// takes its id from ByteUtil.checkboxItemId of the card's flag, and both edit
				// items share id 19.
				this.screenStack.addElement(new FolderNode(0, ((Flashcard)this.cards.elementAt(0)).getQuestion(), null, this.okLabel, 0, this.backLabel,
						new MenuItem[]{new MenuItem(18, this.continueStudyingLabel), new MenuItem(19, this.editQuestionLabel), new MenuItem(19, this.editAnswerLabel),
						new MenuItem(ByteUtil.checkboxItemId(((Flashcard)this.cards.elementAt(0)).getDailyTrainingFlag()), this.useInDailyTrainingLabel),
						new MenuItem(20, this.deleteCardLabel), new MenuItem(16, this.studySettingsLabel)}));
				this.drawMenu(this.graphics, (FolderNode)this.screenStack.lastElement());
				this.transitionTo(122, -1);
				break;
			case -6:
			case -5:
			case 35:
			case 42:
			case 48:
			case 49:
			case 50:
			case 51:
			case 52:
			case 53:
			case 54:
			case 55:
			case 56:
			case 57:
				// One counter rises per reveal. If the root selection is 2, dailyReviewCount
				// rises. Otherwise the selection (1, 2 or 3) of the folder just below the top of
				// screenStack picks the counter, so the stack must hold at least two entries.
				if(((FolderNode)this.screenStack.elementAt(0)).getSelectedId() == 2) {
					this.dailyReviewCount++;
				} else if(((FolderNode)this.screenStack.elementAt(this.screenStack.size() - 2)).getSelectedId() == 1) {
					this.studyCountFirstOption++;
				} else if(((FolderNode)this.screenStack.elementAt(this.screenStack.size() - 2)).getSelectedId() == 2) {
					this.studyCountSecondOption++;
				} else if(((FolderNode)this.screenStack.elementAt(this.screenStack.size() - 2)).getSelectedId() == 3) {
					this.studyCountThirdOption++;
				}
				// The reveal works as in the course's state 20, but the title uses appTitle, the
				// footer adds Back, and the answer screen is state 140.
				if(this.showAnswerImmediately) {
					if(this.autoAdvanceTask.state != 0) {
						this.autoAdvanceTask.state = 2;
					}
					if(this.storage.titleDisplayMode == 1) {
						this.drawTitleBar(this.graphics, 0, this.appTitle, "hodiny");
					} else {
						this.drawTitleBar(this.graphics, 0, this.appTitle, String.valueOf(this.cards.size()));
					}
					this.drawTextView(this.graphics, this.secondaryView);
					if(this.hasExtraButtons) {
						this.drawFooterBar(this.graphics, this.gradeLabel, 0, this.backLabel);
					}
					this.transitionTo(140, 0);
					break;
				}
				if(this.autoAdvanceTask.state != 0) {
					this.autoAdvanceTask.answerRequested = true;
					break;
				}
				if(this.storage.titleDisplayMode == 1) {
					this.drawTitleBar(this.graphics, 0, this.appTitle, "hodiny");
				} else {
					this.drawTitleBar(this.graphics, 0, this.appTitle, String.valueOf(this.cards.size()));
				}
				this.drawTextView(this.graphics, this.secondaryView);
				if(this.hasExtraButtons) {
					this.drawFooterBar(this.graphics, this.gradeLabel, 0, this.backLabel);
				}
				this.transitionTo(140, 0);
				break;
			case -2:
			case -1:
				this.currentView.scroll(keyCode);
				this.drawTextView(this.graphics, this.currentView);
				this.repaint();
				break;
			default:
				break;
			}
			return;
		case 122:
			this.handleKeyInState122(keyCode);
			return;
		// State 123: select shows deletedMessage and moves to 124, and back returns to the
		// properties menu in state 122.
		case 123:
			switch(keyCode) {
			case -11:
			case -7:
				this.drawMenu(this.graphics, (FolderNode)this.screenStack.lastElement());
				this.transitionTo(122, -1);
				break;
			case -6:
			case -5:
				this.drawTitleBar(this.graphics, 0, this.infoTitle, null);
				this.currentView = new TextScreen(this.deletedMessage, this.bodyFont, this.screenWidth2, this.canvasHeight);
				this.drawTextView(this.graphics, this.currentView);
				this.drawFooterBar(this.graphics, this.okLabel, 0, null);
				this.transitionTo(124, 1);
				break;
			case -2:
			case -1:
				this.currentView.scroll(keyCode);
				this.drawTextView(this.graphics, this.currentView);
				this.repaint();
				break;
			default:
				break;
			}
			return;
		case 124:
			this.handleKeyInState124(keyCode);
			return;
		case 125:
			this.handleKeyInState125(keyCode);
			return;
		case 126:
			switch(keyCode) {
			case -11:
			case -7:
			case -6:
			case -5:
				this.drawMenu(this.graphics, (FolderNode)this.screenStack.lastElement());
				this.transitionTo(122, -1);
				break;
			case -2:
			case -1:
				this.currentView.scroll(keyCode);
				this.drawTextView(this.graphics, this.currentView);
				this.repaint();
				break;
			default:
				break;
			}
			return;
		// State 129 returns to studying. The top folder is popped and the views are rebuilt from
		// the first card. Then a new auto-advance thread starts in state 120, as when the course
		// begins.
		case 129:
			switch(keyCode) {
			case -11:
			case -7:
			case -6:
			case -5:
				this.screenStack.removeElementAt(this.screenStack.size() - 1);
				this.currentView = this.createHeaderItem(((Flashcard)this.cards.elementAt(0)).getQuestion());
				this.secondaryView = this.createFooterItem(((Flashcard)this.cards.elementAt(0)).getAnswer());
				this.drawBackground(this.graphics);
				if(this.storage.titleDisplayMode == 1) {
					this.drawTitleBar(this.graphics, 0, this.appTitle, "hodiny");
				} else {
					this.drawTitleBar(this.graphics, 0, this.appTitle, String.valueOf(this.cards.size()));
				}
				this.drawTextView(this.graphics, this.currentView);
				if(this.hasExtraButtons) {
					this.drawFooterBar(this.graphics, this.showAnswerLabel, 0, this.propertiesLabel);
				}
				this.transitionTo(120, 1);
				this.autoAdvanceTask.mode = 0;
				this.myThread = new Thread(this.autoAdvanceTask);
				this.myThread.start();
				break;
			case -2:
			case -1:
				this.currentView.scroll(keyCode);
				this.drawTextView(this.graphics, this.currentView);
				this.repaint();
				break;
			default:
				break;
			}
			return;
		case 140:
			this.handleKeyInState140(keyCode);
			return;
		case 152:
			this.handleKeyInState152(keyCode);
			return;
		case 160:
			this.handleKeyInState160(keyCode);
			return;
		case 165:
			this.handleKeyInState165(keyCode);
			return;
		case 167:
			this.handleKeyInState167(keyCode);
			return;
		case 168:
			this.handleKeyInState168(keyCode);
			return;
		// State 202: select opens a text box for the new database's name, and back returns to the
		// database list in state 210.
		case 202:
			switch(keyCode) {
			case -11:
			case -7:
				this.drawMenu(this.graphics, (FolderNode)this.screenStack.lastElement());
				this.transitionTo(210, -1);
				break;
			case -6:
			case -5:
				// Asks for the name of a new database
				this.nameInputBox = new TextBox(this.databaseNameLabel, null, 20, 0);
				this.nameInputBox.addCommand(this.textBoxOkCommand);
				this.nameInputBox.addCommand(this.textBoxBackCommand);
				this.nameInputBox.setCommandListener(this);
				this.midlet.display.setCurrent(this.nameInputBox);
				break;
			case -2:
			case -1:
				this.currentView.scroll(keyCode);
				this.drawTextView(this.graphics, this.currentView);
				this.repaint();
				break;
			default:
				break;
			}
			return;
		case 203:
			this.handleKeyInState203(keyCode);
			return;
		case 204:
			this.handleKeyInState204(keyCode);
			return;
		case 205:
			this.handleKeyInState205(keyCode);
			return;
		case 206:
			this.handleKeyInState206(keyCode);
			return;
		case 207:
			switch(keyCode) {
			case -11:
			case -7:
			case -6:
			case -5:
				this.drawMenu(this.graphics, (FolderNode)this.screenStack.lastElement());
				this.transitionTo(210, -1);
				break;
			case -2:
			case -1:
				this.currentView.scroll(keyCode);
				this.drawTextView(this.graphics, this.currentView);
				this.repaint();
				break;
			default:
				break;
			}
			return;
		// From here on, every state hands the key to its own handler method.
		case 208:
			this.handleKeyInState208(keyCode);
			return;
		// State 210 is the database list opened by root item 1.
		case 210:
			this.handleKeyInState210(keyCode);
			return;
		case 212:
			this.handleKeyInState212(keyCode);
			return;
		case 213:
			this.handleKeyInState213(keyCode);
			return;
		case 214:
			this.handleKeyInState214(keyCode);
			return;
		case 215:
			this.handleKeyInState215(keyCode);
			return;
		case 216:
			this.handleKeyInState216(keyCode);
			return;
		case 217:
			this.handleKeyInState217(keyCode);
			return;
		case 218:
			this.handleKeyInState218(keyCode);
			return;
		case 219:
			this.handleKeyInState219(keyCode);
			return;
		case 220:
			this.handleKeyInState220(keyCode);
			return;
		case 221:
			this.handleKeyInState221(keyCode);
			return;
		case 222:
			this.handleKeyInState222(keyCode);
			return;
		case 223:
			this.handleKeyInState223(keyCode);
			return;
		case 224:
			this.handleKeyInState224(keyCode);
			return;
		case 225:
			this.handleKeyInState225(keyCode);
			return;
		case 226:
			this.handleKeyInState226(keyCode);
			return;
		case 231:
			this.handleKeyInState231(keyCode);
			return;
		case 232:
			this.handleKeyInState232(keyCode);
			return;
		case 233:
			this.handleKeyInState233(keyCode);
			return;
		case 234:
			this.handleKeyInState234(keyCode);
			return;
		case 235:
			this.handleKeyInState235(keyCode);
			return;
		case 240:
			this.handleKeyInState240(keyCode);
			return;
		case 242:
			this.handleKeyInState242(keyCode);
			return;
		case 243:
			this.handleKeyInState243(keyCode);
			return;
		case 244:
			this.handleKeyInState244(keyCode);
			return;
		case 248:
			this.handleKeyInState248(keyCode);
			return;
		case 250:
			this.handleKeyInState250(keyCode);
			return;
		case 251:
			this.handleKeyInState251(keyCode);
			return;
		case 252:
			this.handleKeyInState252(keyCode);
			return;
		case 253:
			this.handleKeyInState253(keyCode);
			return;
		case 254:
			this.handleKeyInState254(keyCode);
			return;
		case 255:
			this.handleKeyInState255(keyCode);
			return;
		case 256:
			this.handleKeyInState256(keyCode);
			return;
		case 257:
			this.handleKeyInState257(keyCode);
			return;
		case 258:
			this.handleKeyInState258(keyCode);
			return;
		case 259:
			this.handleKeyInState259(keyCode);
			return;
		case 260:
			this.handleKeyInState260(keyCode);
			return;
		case 261:
			this.handleKeyInState261(keyCode);
			return;
		case 262:
			this.handleKeyInState262(keyCode);
			return;
		case 263:
			this.handleKeyInState263(keyCode);
			return;
		case 264:
			this.handleKeyInState264(keyCode);
			return;
		case 265:
			this.handleKeyInState265(keyCode);
			return;
		case 266:
			this.handleKeyInState266(keyCode);
			return;
		case 267:
			this.handleKeyInState267(keyCode);
			return;
		case 268:
			this.handleKeyInState268(keyCode);
			return;
		case 269:
			this.handleKeyInState269(keyCode);
			return;
		case 270:
			this.handleKeyInState270(keyCode);
			return;
		case 275:
			this.handleKeyInState275(keyCode);
			return;
		case 276:
			this.handleKeyInState276(keyCode);
			return;
		case 277:
			this.handleKeyInState277(keyCode);
			return;
		case 290:
			this.handleKeyInState290(keyCode);
			return;
		case 292:
			this.handleKeyInState292(keyCode);
			return;
		case 294:
			this.handleKeyInState294(keyCode);
			return;
		case 295:
			this.handleKeyInState295(keyCode);
			return;
		// States 300, 400 and 500 are the sync, settings and help menus opened from the main menu.
		case 300:
			this.handleKeyInState300(keyCode);
			return;
		case 303:
			this.handleKeyInState303(keyCode);
			return;
		case 304:
			this.handleKeyInState304(keyCode);
			return;
		case 305:
			this.handleKeyInState305(keyCode);
			return;
		case 400:
			this.handleKeyInState400(keyCode);
			return;
		case 420:
			this.handleKeyInState420(keyCode);
			return;
		case 423:
			this.handleKeyInState423(keyCode);
			return;
		case 426:
			this.handleKeyInState426(keyCode);
			return;
		case 440:
			this.handleKeyInState440(keyCode);
			return;
		case 442:
			this.handleKeyInState442(keyCode);
			return;
		case 445:
			this.handleKeyInState445(keyCode);
			return;
		case 452:
			this.handleKeyInState452(keyCode);
			return;
		case 454:
			this.handleKeyInState454(keyCode);
			return;
		case 456:
			this.handleKeyInState456(keyCode);
			return;
		case 457:
			this.handleKeyInState457(keyCode);
			return;
		case 460:
			this.handleKeyInState460(keyCode);
			return;
		case 462:
			this.handleKeyInState462(keyCode);
			return;
		case 464:
			this.handleKeyInState464(keyCode);
			return;
		case 466:
			this.handleKeyInState466(keyCode);
			return;
		case 470:
			this.handleKeyInState470(keyCode);
			return;
		case 471:
			this.handleKeyInState471(keyCode);
			return;
		case 475:
			this.handleKeyInState475(keyCode);
			return;
		case 500:
			this.handleKeyInState500(keyCode);
			return;
		case 550:
			this.handleKeyInState550(keyCode);
			return;
		case 560:
			this.handleKeyInState560(keyCode);
			return;
		case 1000:
			this.handleKeyInState1000(keyCode);
			return;
		case 2450:
			this.handleKeyInState2450(keyCode);
			return;
		case 2453:
			this.handleKeyInState2453(keyCode);
			return;
		case 2456:
			this.handleKeyInState2456(keyCode);
			return;
		case 2459:
			this.handleKeyInState2459(keyCode);
			return;
		case 2462:
			this.handleKeyInState2462(keyCode);
			return;
		case 2465:
			this.handleKeyInState2465(keyCode);
			return;
		case 2468:
			this.handleKeyInState2468(keyCode);
			break;
		// A progressState not listed here drops the key without drawing anything.
		default:
			break;
		}
	}
}
