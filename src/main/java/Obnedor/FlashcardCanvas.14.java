/*
 * Drives the settings and Bluetooth sync screens of a flashcard canvas by turning negative input
 * values into menu moves, screen pushes and pops, and redraws. Menus are FolderNode objects kept
 * on screenStack, and the last element is always the one drawn and changed. Entering a submenu
 * adds a node and the back values remove it. After that, drawBoard paints the node now on top, and
 * transitionTo moves to a numbered state, with 1 for forward and -1 for back. Picked values are
 * stored in byte and boolean fields on this canvas and copied into the parent menu's MenuItem text
 * or type. The sync path builds a BluetoothSync, connects, runs it on a worker thread and shows
 * its progress in a TextScreen.
 */
package Obnedor;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

public final class FlashcardCanvas extends Canvas implements Runnable, CommandListener {


	/**
	 * Separator string appended between paragraphs when messages are put together, as in the two
	 * texts below and the failure texts built in handleCalibrationCommand.
	 */
	public String lineBreak = new StringBuffer().append((char) 182).toString();
	private String dailyTrainingLabel = "Daily training";
	private String selectLabel = "Select";
	private String okLabel = "Ok";
	String backLabel = "Back";
	private String saveLabel = "Save";
	String gradeLabel = "Grade (1,2,3)";

	String frenchLabel = "French";

	private String infoTitle = "Info";
	private String notSupportedLabel = "Not supported";
	/**
	 * Two sentences joined by lineBreak, built once per instance; shown when
	 * BluetoothSync.isSupported() returns false.
	 */
	private String bluetoothNotSupportedText = new StringBuffer().append(
			"Sorry - use of bluetooth in java applications is not supported by this mobile phone model.")
			.append(lineBreak).append("But you can download flashcards directly from the internet do this phone, just visit www.flashcards.example/search.")
			.toString();
	private String pleaseWaitLabel = "Please wait";
	private String calibratingMessage = "Calibrating connection to computer...";
	private String pcNotFoundLabel = "Pc not found";
	private String calibrateFailedMessage = "Cannot calibrate connection to computer.";
	private String cannotConnectText = "Cannot establish connection to computer.";
	private String connectingMessage = "Connecting to computer...";
	private String recalibrateLabel = "Recalibrate";
	private String connectedSyncMessage = "Connected, synchronizing";
	private String bluetoothTroubleshootText = "Please ensure that bluetooth is on, java application is allowed to use bluetooth, computer is waiting for the mobile phone to connect and try again.";
	private String syncCompletedText = "Synchronization completed successfully.";

	/**
	 * Shown after the BTURL.DAT record store is deleted; two lineBreak markers separate its two
	 * sentences.
	 */
	private String calibrationDeletedMessage = new StringBuffer().append(
			"Calibration setting was deleted.").append(lineBreak).append(
			lineBreak).append(
			"The connection will be automatically calibrated when you try to connect next time.").toString();
	private String attentionLabel = "ATTENTION";

	private String generalSettingsLabel = "General settings";
	private String studySettingsTitle = "Studying settings";
	private String emailPasswordTitle = "Email and password";
	private String skinLabel = "Skin";

	String redLabel = "Red";
	String silverLabel = "Silver";
	String blueLabel = "Blue";
	private String fontSizeLabel = "Font size";
	String extraSmallLabel = "Extra small";
	String smallLabel = "Small";
	String mediumLabel = "Medium";
	String largeLabel = "Large";

	private String visualEffectsLabel = "Visual effects";
	private String wholescreenRollingLabel = "Wholescreen rolling";

	private String delayLabel = "Delay..........................................................................................................................................";
	private String delayPrefix = "Delay  ";
	private String allowPredelayLabel = "Allow predelay show";
	private String autoAfterdelayLabel = "Auto afterdelay show";

	private String repeatInPrefix = "If grade=3, repeat in  ";
	private String repeatPrefix = "If grade=3, repeat  ";

	private String studyVisualLabel = "Study visual.......................................................................................................................";

	private String bcgColourLabel = "Bcg colour";
	String green2Label = "Green 2";
	String green3Label = "Green 3";
	String green4Label = "Green 4";
	String blueLabel2 = "Blue";
	String blue2Label = "Blue 2";
	String blue3Label = "Blue 3";
	String blue4Label = "Blue 4";
	String blue5Label = "Blue 5";

	private String textColourLabel = "Text colour";

	private String justifyLabel = "Justify";

	private String boldFontLabel = "Bold font";
	private String splitScreenLabel = "Split screen";

	private String showInfoScreenLabel = "Show info screen";
	private String showBottomLineLabel = "Show bottom line";

	private String emailLabel = "Email";
	private String passwordLabel = "Password";
	private String validateAccountLabel = "Validate account";
	private String signUpLabel = "Sign up";

	/**
	 * Reset to -1 at the start of every sync attempt in handleCalibrationCommand.
	 */
	int progressState;
	/**
	 * Stack of FolderNode menus. The last element is the one drawn and the one every handler reads
	 * and moves. Entering a submenu adds a node and the back values remove the top one, so the
	 * node beneath comes back with its selection as it was.
	 */
	public Vector screenStack = new Vector();
	/**
	 * Target that every draw helper here renders into before repaint or transitionTo puts the
	 * result on screen.
	 */
	Graphics graphics;
	/**
	 * Skin index 0 to 2. handleSkinSelectCommand sets it to the picked row minus one, and the
	 * picker uses it to preselect that row when it opens.
	 */
	byte cardSide;
	/**
	 * Font size index 0 to 3, from Extra small to Large. Changing it also rebuilds the fonts and
	 * the row geometry.
	 */
	byte cardState;
	boolean transitionsEnabled;
	byte delayIndex;
	boolean allowPredelay;
	boolean autoAfterdelay;
	/**
	 * Value shown through ByteUtil.repeatInName in the first Daily training row.
	 */
	byte colorIndex;

	/**
	 * Value shown through ByteUtil.repeatName in the second Daily training row.
	 */
	byte gradeThreeRepeatAltIndex;

	/**
	 * Study options listed under Studying settings. backStyle and textColourIndex are added to 40,
	 * justifyIndex to 66 and boldFont to 7 to make their rows' MenuItem types.
	 */
	byte backStyle;
	byte textColourIndex;
	byte fontSizeIndex;
	byte justifyIndex;
	byte boldFont;
	boolean splitScreen;
	boolean showInfoScreen;
	boolean hasExtraButtons;

	/**
	 * Shown in brackets on the Email row of Email and password, with empty brackets when null.
	 */
	String currentFileName = null;
	/**
	 * Only whether this is null matters here: when it is set, the Password row shows (*****) and
	 * never the value itself.
	 */
	String passwordValue = null;

	/**
	 * Plain and bold fonts, rebuilt each time the font size changes; font also lays out every
	 * TextScreen built in these handlers.
	 */
	private Font font;
	private Font boldFont2;
	/**
	 * Full canvas height that the content area is worked out from.
	 */
	public int canvasHeight;
	/**
	 * Holds a row height, not a width: the bold font height plus 3 or 4, combined with 16 through
	 * ByteUtil.max. It is passed to every TextScreen together with screenHeight.
	 */
	int screenWidth2;
	/**
	 * Height left after two rows of screenWidth2 are taken out; for example, 320 minus 2 times 18
	 * gives 284.
	 */
	private int screenHeight;

	/**
	 * Text page now on screen; the scroll values in the message handlers scroll it and paint it
	 * again.
	 */
	private TextScreen currentView;
	/**
	 * Sync session for one attempt. It is created when sync starts and set to null once the result
	 * screen is drawn.
	 */
	private BluetoothSync settings;
	/**
	 * Its save() is called each time the General settings screen is left with a back value.
	 */
	SyncWorker storage;

	/**
	 * Handles the top settings menu. -7 or -11 removes it and goes to state 0. -6 or -5 on row 2,
	 * 3, 4 or 7 adds General settings, Studying settings, Daily training or Email and password. -2
	 * and -1 move the cursor and skip some rows.
	 */
	private void handleSettingsCommand(int index) {
		switch (index) {
		case -11:
		case -7:
			// The node is removed before drawBoard, so the menu underneath is what gets painted.
			this.screenStack.removeElementAt(this.screenStack.size() - 1);
			drawBoard(this.graphics, (FolderNode) this.screenStack
					.lastElement());
			this.transitionTo(0, -1);
			return;
		case -6:
		case -5:
			switch (((FolderNode) this.screenStack.lastElement()).getSelectedIndex()) {
			case 2:
				// Row types and texts come from the current field values, so the menu always shows
				// the latest choices. The row order fixes the elements the pickers rewrite later:
				// 0 skin, 1 font size, 2 visual effects, 3 wholescreen rolling.
				this.screenStack.addElement(new FolderNode(0, this.generalSettingsLabel, null, this.selectLabel, 0, this.saveLabel,
						new MenuItem[] {
								new MenuItem(12, new StringBuffer().append(this.skinLabel)
										.append("  ").append(
												ByteUtil.skinName(this.cardSide, this))
										.toString()),
								new MenuItem(13, new StringBuffer()
										.append(this.fontSizeLabel).append("  ")
										.append(
												ByteUtil.fontSizeName(this.cardState, this))
										.toString()),
								new MenuItem(ByteUtil
										.checkType(this.transitionsEnabled),
										this.visualEffectsLabel),
								new MenuItem(ByteUtil
										.checkType(TextScreen.wholescreenRolling),
										this.wholescreenRollingLabel), }));
				drawBoard(this.graphics, (FolderNode) this.screenStack
						.lastElement());
				// The skin and font size pickers return to state 420 when they close, which brings
				// them back to this menu.
				this.transitionTo(420, 1);
				return;
			case 3:
				// The cursor is moved down once with moveSelection(-2), the call the pickers use
				// to step down, so it does not start on the dotted Delay row. The colour, justify
				// and bold rows take their type from the stored index plus a fixed base.
				this.screenStack.addElement(new FolderNode(0, this.studySettingsTitle, null, this.selectLabel, 0, this.saveLabel,
						new MenuItem[] {
								new MenuItem(0, this.delayLabel),
								new MenuItem(14, new StringBuffer().append(
										this.delayPrefix).append(
										ByteUtil.delayName(this.delayIndex, this))
										.toString()),
								new MenuItem(ByteUtil.checkType(this.allowPredelay),
										this.allowPredelayLabel),
								new MenuItem(
										ByteUtil
												.checkType(this.autoAfterdelay),
										this.autoAfterdelayLabel),
								new MenuItem(5, this.infoTitle),
								new MenuItem(0, ""),
								new MenuItem(0, this.studyVisualLabel),
								new MenuItem(
										40 + this.backStyle,
										new StringBuffer().append(
												this.bcgColourLabel).append("  ")
												.append(
														ByteUtil.colourName(this.backStyle,
																this)).toString()),
								new MenuItem(40 + this.textColourIndex,
										new StringBuffer().append(
												this.textColourLabel).append("  ")
												.append(
														ByteUtil.colourName(
																this.textColourIndex,
																this)).toString()),
								new MenuItem(13, new StringBuffer().append(
										this.fontSizeLabel).append("  ").append(
										ByteUtil.fontSizeName(this.fontSizeIndex,
												this)).toString()),
								new MenuItem(66 + this.justifyIndex,
										new StringBuffer().append(
												this.justifyLabel).append("  ")
												.append(
														ByteUtil.justifyName(
																this.justifyIndex,
																this)).toString()),
								new MenuItem(7 + this.boldFont,
										this.boldFontLabel),
								new MenuItem(ByteUtil.checkType(this.splitScreen),
										this.splitScreenLabel),
								new MenuItem(
										ByteUtil
												.checkType(this.showInfoScreen),
										this.showInfoScreenLabel),
								new MenuItem(ByteUtil
										.checkType(this.hasExtraButtons),
										this.showBottomLineLabel),
								}));
				((FolderNode) this.screenStack.lastElement())
						.moveSelection(-2);
				drawBoard(this.graphics, (FolderNode) this.screenStack
						.lastElement());
				this.transitionTo(440, 1);
				return;
			case 4:
				// Both repeat rows have type 63; their texts come from colorIndex and
				// gradeThreeRepeatAltIndex through ByteUtil.
				this.screenStack.addElement(new FolderNode(0, this.dailyTrainingLabel, null, this.selectLabel, 0, this.saveLabel,
						new MenuItem[] {
								new MenuItem(63,
										new StringBuffer().append(
												this.repeatInPrefix).append(
												ByteUtil.repeatInName(this.colorIndex,
														this)).toString()),
								new MenuItem(63, new StringBuffer().append(
										this.repeatPrefix).append(
										ByteUtil.repeatName(
												this.gradeThreeRepeatAltIndex,
												this)).toString()),
								new MenuItem(5, this.infoTitle), }));
				drawBoard(this.graphics, (FolderNode) this.screenStack
						.lastElement());
				transitionTo(460, 1);
				return;
			// The email row shows currentFileName in brackets, or () when it is null. The password
			// row adds (*****) only when a password is set.
			case 7:
				String address;
				if (currentFileName == null) {
					address = "";
				} else {
					address = currentFileName;
				}
				String cutPassword;
				if (passwordValue == null) {
					cutPassword = "";
				} else {
					cutPassword = " (*****)";
				}
				screenStack.addElement(new FolderNode(0, emailPasswordTitle, null, selectLabel, 0,
						saveLabel, new MenuItem[] {
								new MenuItem(63,
										new StringBuffer().append(emailLabel)
												.append(" (").append(address)
												.append(")").toString()),
								new MenuItem(63,
										new StringBuffer().append(passwordLabel)
												.append(cutPassword).toString()),
								new MenuItem(63, this.validateAccountLabel),
								new MenuItem(5, this.signUpLabel) }));
				drawBoard(graphics, (FolderNode) screenStack.lastElement());
				transitionTo(470, 1);
				return;
			}
			return;
		// Moving down: from row 4 the cursor takes three steps and lands on 7. From row 7 it takes
		// two steps and lands on 9. So rows 5, 6 and 8 are passed over, and every other row moves
		// one step.
		case -2:
			if (((FolderNode) this.screenStack.lastElement()).getSelectedIndex() == 7) {
				((FolderNode) this.screenStack.lastElement())
						.moveSelection(index);
			} else if (((FolderNode) this.screenStack.lastElement()).getSelectedIndex() == 4) {
				((FolderNode) this.screenStack.lastElement())
						.moveSelection(index);
				((FolderNode) this.screenStack.lastElement())
						.moveSelection(index);
			}
			((FolderNode) this.screenStack.lastElement())
					.moveSelection(index);
			drawBoard(this.graphics, (FolderNode) this.screenStack
					.lastElement());
			this.repaint();
			return;
		// Moving up works the same way in reverse: from row 7 three steps reach 4, and row 2 takes
		// two steps.
		case -1:
			if (((FolderNode) this.screenStack.lastElement()).getSelectedIndex() == 2) {
				((FolderNode) this.screenStack.lastElement())
						.moveSelection(index);
			} else if (((FolderNode) this.screenStack.lastElement()).getSelectedIndex() == 7) {
				((FolderNode) this.screenStack.lastElement())
						.moveSelection(index);
				((FolderNode) this.screenStack.lastElement())
						.moveSelection(index);
			}
			((FolderNode) this.screenStack.lastElement())
					.moveSelection(index);
			drawBoard(this.graphics, (FolderNode) this.screenStack
					.lastElement());
			this.repaint();
			return;
		}
	}

	/**
	 * Handles the General settings menu. A back value saves through storage and removes the menu,
	 * going to state 400. Rows 1 and 2 open the skin and font size pickers with the current choice
	 * preselected. Rows 3 and 4 flip their options in place. -2 and -1 move one row.
	 */
	private void handleAppearanceCommand(int index) {
		switch (index) {
		case -11:
		case -7:
			// Save runs before the removal, on every back press, even when nothing was changed.
			this.storage.save();
			this.screenStack.removeElementAt(this.screenStack.size() - 1);
			drawBoard(this.graphics, (FolderNode) this.screenStack
					.lastElement());
			transitionTo(400, -1);
			return;
		case -6:
		case -5:
			int branchIndex = ((FolderNode) this.screenStack.lastElement())
					.getSelectedIndex();
			switch (branchIndex) {
			case 1:
				this.screenStack
						.addElement(new FolderNode(0, this.skinLabel, null,
								this.selectLabel, 0, null, new MenuItem[] {
												new MenuItem(0, this.redLabel),
												new MenuItem(0, this.silverLabel),
												new MenuItem(0, this.blueLabel), }));
				// Steps the cursor down cardSide times so the current skin is highlighted; for
				// example, cardSide 2 moves twice, onto Blue, the third row.
				for (int i = 0; i < this.cardSide; i++) {
					((FolderNode) this.screenStack.lastElement())
							.moveSelection(-2);
				}
				drawBoard(this.graphics, (FolderNode) this.screenStack
						.lastElement());
				transitionTo(423, 1);
				return;
			case 2:
				this.screenStack.addElement(new FolderNode(0, this.fontSizeLabel, null, this.selectLabel, 0, null, new MenuItem[] {
						new MenuItem(0, this.extraSmallLabel),
						new MenuItem(0, this.smallLabel),
						new MenuItem(0, this.mediumLabel),
						new MenuItem(0, this.largeLabel) }));
				// Same preselection written out for the four sizes; for example, cardState 3 steps
				// three times to Large.
				if (this.cardState == 1) {
					((FolderNode) this.screenStack.lastElement()).moveSelection(-2);
				} else if (this.cardState == 2) {
					((FolderNode) this.screenStack.lastElement()).moveSelection(-2);
					((FolderNode) this.screenStack.lastElement()).moveSelection(-2);
				} else if (this.cardState == 3) {
					((FolderNode) this.screenStack.lastElement()).moveSelection(-2);
					((FolderNode) this.screenStack.lastElement()).moveSelection(-2);
					((FolderNode) this.screenStack.lastElement()).moveSelection(-2);
				}
				drawBoard(this.graphics, (FolderNode) this.screenStack.lastElement());
				transitionTo(426, 1);
				return;
			case 3:
				// The selected row counts from 1 while getItems() counts from 0, so row 3 updates
				// element 2. Its type is rewritten with ByteUtil.checkType, and the menu is drawn
				// again with a plain repaint and no transition.
				if (this.transitionsEnabled) {
					this.transitionsEnabled = false;
				} else {
					this.transitionsEnabled = true;
				}
				((MenuItem) ((FolderNode) this.screenStack
						.lastElement()).getItems().elementAt(2)).setType(ByteUtil
						.checkType(this.transitionsEnabled));
				drawBoard(this.graphics, (FolderNode) this.screenStack
						.lastElement());
				repaint();
				return;
			case 4:
				// TextScreen.wholescreenRolling is static, so flipping it affects every
				// TextScreen. Row 4 updates element 3.
				if (TextScreen.wholescreenRolling) {
					TextScreen.wholescreenRolling = false;
				} else {
					TextScreen.wholescreenRolling = true;
				}
				((MenuItem) ((FolderNode) this.screenStack
						.lastElement()).getItems().elementAt(3)).setType(ByteUtil
						.checkType(TextScreen.wholescreenRolling));
				drawBoard(this.graphics, (FolderNode) this.screenStack
						.lastElement());
				repaint();
				return;
			}
			return;
		case -2:
			((FolderNode) this.screenStack.lastElement())
					.moveSelection(index);
			drawBoard(this.graphics, (FolderNode) this.screenStack
					.lastElement());
			this.repaint();
			return;
		case -1:
			((FolderNode) this.screenStack.lastElement())
					.moveSelection(index);
			drawBoard(this.graphics, (FolderNode) this.screenStack
					.lastElement());
			this.repaint();
			return;
		}
	}

	/**
	 * Confirmation screen for deleting the saved calibration. Here -7 or -11 confirms the delete
	 * and -6 or -5 cancels it, the reverse of their roles in the menus; -2 and -1 scroll the text.
	 */
	private void handleDeleteCalibrationCommand(int index) {
		switch (index) {
		case -11:
		case -7:
			try {
				// Any exception, including a missing store, is ignored, so the deleted message is
				// always shown afterwards.
				RecordStore.deleteRecordStore("BTURL.DAT");
			} catch (Exception e) {
			}
			// Title, body and footer are drawn first, then transitionTo(304, 1) shows them. 304 is
			// the state these handlers use for every message that has only an Ok label.
			this.drawTitleBar(this.graphics, 0, this.infoTitle, null);
			this.currentView = new TextScreen(
					this.calibrationDeletedMessage, this.font,
					this.screenWidth2, this.screenHeight);
			this.paintRow(this.graphics, this.currentView);
			this.drawFooterBar(this.graphics, this.okLabel, 0, null);
			this.transitionTo(304, 1);
			return;
		case -6:
		case -5:
			drawBoard(this.graphics, (FolderNode) this.screenStack
					.lastElement());
			// Cancel draws the menu on top of screenStack again and returns to state 300 without
			// touching the record store.
			transitionTo(300, -1);
			return;
		case -2:
		case -1:
			this.currentView.scroll(index);
			this.paintRow(this.graphics, this.currentView);
			this.repaint();
			return;
		}
	}

	/**
	 * Message screen: any select or back value draws the top menu again and returns to state 300,
	 * and -2 and -1 scroll the text.
	 */
	private void handleBluetoothSyncCommand(int index) {
		switch (index) {
		case -11:
		case -7:
		case -6:
		case -5:
			drawBoard(this.graphics, (FolderNode) this.screenStack
					.lastElement());
			this.transitionTo(300, -1);
			return;
		case -2:
		case -1:
			this.currentView.scroll(index);
			this.paintRow(this.graphics, this.currentView);
			this.repaint();
			return;
		}
	}

	/**
	 * On -6 or -5, runs one whole sync from within this call and ends on one of four message
	 * screens: no computer found, cannot connect, completed, or the error from BluetoothSync. Back
	 * values return to state 300, and -2 and -1 scroll the current text.
	 */
	private void handleCalibrationCommand(int index) {
		switch (index) {
		case -11:
		case -7:
			this.drawBoard(this.graphics, (FolderNode) this.screenStack
					.lastElement());
			this.transitionTo(300, -1);
			return;
		case -6:
		case -5:
			// Each attempt starts with a new BluetoothSync built on this canvas.
			this.progressState = -1;
			this.settings = new BluetoothSync(this);
			// Set to 1 when the URL comes from readSavedUrl rather than a new search; it decides
			// later whether the failure screen offers Recalibrate.
			int discoverService = 0;
			String bluetoothURL;
			// a saved URL is reused; otherwise the computer is searched for first
			if ((bluetoothURL = this.settings.readSavedUrl()) != null) {
				discoverService = 1;
			} else {
				this.drawTitleBar(this.graphics, 0, this.pleaseWaitLabel, null);
				this.currentView = new TextScreen(this.calibratingMessage,
						this.font, this.screenWidth2, this.screenHeight);
				this.drawFooterBar(this.graphics, null, 0, null);
				this.paintRow(this.graphics, this.currentView);
				// serviceRepaints makes the pending paint happen now, so the calibrating message
				// is on screen before discoverService is called.
				this.repaint();
				this.serviceRepaints();
				bluetoothURL = this.settings.discoverService();
			}
			// Null means neither the saved URL nor the search gave an address; the user only gets
			// an Ok screen in state 304.
			if (bluetoothURL == null) {
				this.drawTitleBar(this.graphics, 0, this.pcNotFoundLabel, null);
				this.currentView = new TextScreen(
						new StringBuffer().append(
								this.calibrateFailedMessage).append(
								this.lineBreak).append(this.lineBreak).append(
								this.bluetoothTroubleshootText).toString(),
						this.font, this.screenWidth2, this.screenHeight);
				this.paintRow(this.graphics, this.currentView);
				this.drawFooterBar(this.graphics, this.okLabel, 0, null);
				this.transitionTo(304, 1);
				return;
			} else {
				this.drawTitleBar(this.graphics, 0, this.pleaseWaitLabel, null);
				this.currentView = new TextScreen(this.connectingMessage,
						this.font, this.screenWidth2, this.screenHeight);
				this.drawFooterBar(this.graphics, null, 0, null);
				this.paintRow(this.graphics, this.currentView);
				this.repaint();
				this.serviceRepaints();
				// A return value of 0 from openConnection is the failure case. A newly found URL
				// only offers Ok, while a saved URL also offers a Recalibrate label and goes to
				// state 305.
				if (this.settings.openConnection(bluetoothURL) == 0) {
					if (discoverService == 0) {
						this.drawTitleBar(this.graphics, 0, this.infoTitle,
								null);
						this.currentView = new TextScreen(
								new StringBuffer().append(
										this.cannotConnectText).append(
										this.lineBreak).append(this.lineBreak)
										.append(this.bluetoothTroubleshootText)
										.toString(), this.font,
								this.screenWidth2, this.screenHeight);
						this.paintRow(this.graphics, this.currentView);
						this.drawFooterBar(this.graphics, this.okLabel, 0, null);
						this.transitionTo(304, 1);
						return;
					} else {
						this.drawTitleBar(this.graphics, 0, this.infoTitle,
								null);
						this.currentView = new TextScreen(
								new StringBuffer().append(
										this.cannotConnectText).append(
										this.lineBreak).append(this.lineBreak)
										.append(this.bluetoothTroubleshootText)
										.toString(), this.font,
								this.screenWidth2, this.screenHeight);
						this.paintRow(this.graphics, this.currentView);
						this.drawFooterBar(this.graphics, this.okLabel, 0,
								this.recalibrateLabel);
						this.transitionTo(305, 1);
						return;
					}
				} else {
					// Shows 0% before the worker starts. BluetoothSync then runs as the Runnable
					// on its own thread, while the loop below draws settings.progress every 500 ms
					// until the thread ends; for example, progress 40 reads "Connected,
					// synchronizing... (40%)".
					this.currentView = new TextScreen(new StringBuffer().append(
							this.connectedSyncMessage).append("... (0%)")
							.toString(), this.font, this.screenWidth2,
							this.screenHeight);
					this.paintRow(this.graphics, this.currentView);
					this.repaint();
					this.serviceRepaints();
					Thread workerThread;
					(workerThread = new Thread(this.settings)).start();
					try {
						do {
							if (!workerThread.isAlive()) {
								break;
							}
							this.currentView = new TextScreen(
									new StringBuffer().append(
											this.connectedSyncMessage).append(
											"... (").append(
											this.settings.progress).append(
											"%)").toString(), this.font,
									this.screenWidth2, this.screenHeight);
							this.paintRow(this.graphics, this.currentView);
							this.repaint();
							this.serviceRepaints();
							Thread.sleep(500);
						} while (true);
					} catch (InterruptedException e) {
					}
					// Only a finished run saves the URL, so the next attempt reuses it and skips
					// the search. Otherwise getErrorMessage is shown under ATTENTION. An interrupt
					// also ends the polling and reaches this check.
					if (this.settings.finished) {
						this.settings.saveUrl(bluetoothURL);
						this.drawTitleBar(this.graphics, 0, this.infoTitle,
								null);
						this.currentView = new TextScreen(this.syncCompletedText,
								this.font, this.screenWidth2, this.screenHeight);
						this.paintRow(this.graphics, this.currentView);
						this.drawFooterBar(this.graphics, this.okLabel, 0, null);
						this.transitionTo(304, 1);
						// Clearing the field means the next attempt always builds a new session.
						this.settings = null;
						return;
					} else {
						this.drawTitleBar(this.graphics, 0, this.attentionLabel, null);
						this.currentView = new TextScreen(
								this.settings.getErrorMessage(), this.font,
								this.screenWidth2, this.screenHeight);
						this.paintRow(this.graphics, this.currentView);
						this.drawFooterBar(this.graphics, this.okLabel, 0, null);
						this.transitionTo(304, 1);
						this.settings = null;
						return;
					}
				}
			}
		// Every select path above returns, so control never falls through into this scroll case.
		case -2:
		case -1:
			this.currentView.scroll(index);
			this.paintRow(this.graphics, this.currentView);
			this.repaint();
			return;
		}
	}

	/**
	 * Handles the Bluetooth menu. A back value removes it and goes to state 0. Row 1 checks
	 * BluetoothSync.isSupported() and shows either the not-supported text or bluetoothBeforeOkText
	 * with Ok and Back labels in state 303. Row 2 shows bluetoothSyncHelpText in state 304. -2 and
	 * -1 move one row.
	 */
	private void handleBluetoothInfoCommand(int index) {
		switch (index) {
		case -11:
		case -7:
			this.screenStack
					.removeElementAt(this.screenStack.size() - 1);
			drawBoard(this.graphics, (FolderNode) this.screenStack
					.lastElement());
			transitionTo(0, -1);
			return;
		case -6:
		case -5:
			int branchIndex = ((FolderNode) this.screenStack.lastElement())
					.getSelectedIndex();
			switch (branchIndex) {
			case 1:
				if (!BluetoothSync.isSupported()) {
					this.drawTitleBar(this.graphics, 0, this.notSupportedLabel, null);
					this.currentView = new TextScreen(
							this.bluetoothNotSupportedText, this.font,
							this.screenWidth2, this.screenHeight);
					this.paintRow(this.graphics, this.currentView);
					this.drawFooterBar(this.graphics, this.okLabel, 0, null);
					this.transitionTo(304, 1);
					return;
				} else {
					this.drawTitleBar(this.graphics, 0, this.infoTitle, null);
					this.currentView = new TextScreen(
							this.bluetoothBeforeOkText, this.font,
							this.screenWidth2, this.screenHeight);
					this.paintRow(this.graphics, this.currentView);
					this.drawFooterBar(this.graphics, this.okLabel, 0, this.backLabel);
					this.transitionTo(303, 1);
					return;
				}
			case 2:
				this.drawTitleBar(this.graphics, 0, this.infoTitle, null);
				this.currentView = new TextScreen(this.bluetoothSyncHelpText,
						this.font, this.screenWidth2, this.screenHeight);
				this.paintRow(this.graphics, this.currentView);
				this.drawFooterBar(this.graphics, this.okLabel, 0, null);
				this.transitionTo(304, 1);
				return;
			}
			return;
		case -2:
		case -1:
			((FolderNode) this.screenStack.lastElement())
					.moveSelection(index);
			drawBoard(this.graphics, (FolderNode) this.screenStack
					.lastElement());
			this.repaint();
			return;
		}
	}

	/**
	 * Skin picker over Red, Silver and Blue. A back value removes it without changing anything.
	 * Select stores the row minus one (row 3 gives cardSide 2), removes the picker and rewrites
	 * element 0 of General settings. Both exits go to state 420.
	 */
	private void handleSkinSelectCommand(int index) {
		switch (index) {
		case -11:
		case -7:
			this.screenStack
			.removeElementAt(this.screenStack.size() - 1);
			drawBoard(this.graphics, (FolderNode) this.screenStack
					.lastElement());
			transitionTo(420, -1);
			return;
		case -6:
		case -5:
			this.cardSide = (byte) (((FolderNode) this.screenStack.lastElement()).getSelectedIndex() - 1);
			// The picker must be removed before the rewrite, because lastElement then points to
			// General settings.
			this.screenStack.removeElementAt(this.screenStack.size() - 1);
			((MenuItem) ((FolderNode) screenStack
					.lastElement()).getItems().elementAt(0))
					.setText(new StringBuffer().append(this.skinLabel).append(
							"  ").append(
							ByteUtil.skinName(this.cardSide, this))
							.toString());
			drawBoard(this.graphics, (FolderNode) this.screenStack
					.lastElement());
			transitionTo(420, -1);
			return;

		case -2:
		case -1:
			((FolderNode) this.screenStack.lastElement())
					.moveSelection(index);
			drawBoard(this.graphics, (FolderNode) this.screenStack
					.lastElement());
			this.repaint();
			return;
		}
	}

	/**
	 * Font size picker. Select maps rows 1 to 4 onto cardState 0 to 3, then rebuilds the fonts and
	 * row geometry before returning to General settings in state 420. A back value leaves
	 * everything unchanged.
	 */
	private void handleFontSizeSelectCommand(int index) {
		switch (index) {
		case -11:
		case -7:
			this.screenStack
			.removeElementAt(this.screenStack.size() - 1);
			drawBoard(this.graphics, (FolderNode) this.screenStack
					.lastElement());
			transitionTo(420, -1);
			return;
		case -6:
		case -5:
			// A row outside 1 to 4 leaves cardState as it was, but the fonts and geometry are
			// still rebuilt from it.
			switch (((FolderNode) this.screenStack.lastElement()).getSelectedIndex()) {
			case 1:
				cardState = 0;
				break;
			case 2:
				cardState = 1;
				break;
			case 3:
				cardState = 2;
				break;
			case 4:
				cardState = 3;
				break;
			}
			// Face 64 is Font.FACE_PROPORTIONAL and style 0 or 1 is plain or bold; the size comes
			// from ByteUtil.fontSize of the index.
			font = Font.getFont(64, 0, ByteUtil.fontSize(cardState));
			boldFont2 = Font.getFont(64, 1, ByteUtil.fontSize(cardState));
			// Extra small adds 3 pixels to the bold font height and the other sizes add 4, with 16
			// passed to ByteUtil.max as the other operand.
			if (cardState == 0) {
				this.screenWidth2 = ByteUtil.max(3 + boldFont2.getHeight(), 16);
			} else {
				this.screenWidth2 = ByteUtil.max(4 + boldFont2.getHeight(), 16);
			}
			// Two rows are taken out of the full height; for example, canvasHeight 320 with a row
			// of 18 leaves 284.
			screenHeight = canvasHeight - 2 * screenWidth2;

			// visibleRows is static, so every FolderNode uses the new value; 284 divided by 18
			// gives 15 rows by integer division.
			FolderNode.visibleRows = screenHeight / this.screenWidth2;
			this.screenStack
			.removeElementAt(this.screenStack.size() - 1);
			((MenuItem) ((FolderNode) this.screenStack
					.lastElement()).getItems().elementAt(1))
					.setText(new StringBuffer().append(this.fontSizeLabel).append(
							"  ").append(
							ByteUtil.fontSizeName(this.cardState, this))
							.toString());
			drawBoard(this.graphics, (FolderNode) this.screenStack
					.lastElement());
			transitionTo(420, -1);
			return;

		case -2:
		case -1:
			((FolderNode) this.screenStack.lastElement())
					.moveSelection(index);
			drawBoard(this.graphics, (FolderNode) this.screenStack
					.lastElement());
			this.repaint();
			return;
		}
	}

}
