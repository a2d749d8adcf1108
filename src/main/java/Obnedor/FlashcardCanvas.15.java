/*
 * Drives a keypad-operated settings and login interface on a MIDP canvas. The open menus are kept
 * as a stack of MenuScreen objects, and the last one receives key presses. Each handle…Command
 * method serves one screen: the codes -1 and -2 scroll, -5 and -6 choose, and -7 and -11 leave.
 * Choosing in a submenu writes a settings field, pops the submenu and rewrites the matching row of
 * the parent menu; drawBoard then renders the new top menu into the shared graphics, and
 * transitionTo gets a screen code with +1 on entering or -1 on leaving. Help texts and server
 * replies appear in a scrollable MessageBox held in currentView, and login runs a ServerConnector
 * on its own thread while this code animates a waiting message.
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

//Class 'FlashcardCanvas' displays menus and text messages, and controls interaction with a user.

public final class FlashcardCanvas extends Canvas
 implements Runnable, CommandListener {

//used for representing a new line in texts.
public String lineBreak = new StringBuffer().append('¶').toString();

//The strings for GUI
private String selectLabel = "Select";
private String okLabel = "Ok";
String backLabel = "Back";
private String yesLabel = "Yes";
String gradeLabel = "Grade (1,2,3)";

/**
 * Shown when log in is chosen while the email or password is still null, followed by an empty line
 * and the sign-up instructions.
 */
private String connectNote = "- Please fill in your Email and Password to connect to flashcards.example";
/**
 * Joined with repeatHelp, with two lineBreak markers between them, to make the text of the help
 * screen opened from the repeat menu.
 */
private String gradeRepeatInHelp = "- If grade=3, repeat in: If your grade is equal to \"3\" " +
"(you didn't know the answer at all) you are always asked the actual flashcard" +
" \"immediately\" again. This option specifies the rate of immediateness. " +
"E.g. if set to \"4\", you are always asked another four flashcards " +
"and then the one you didn't know.";
private String repeatHelp = "- If grade=3, repeat: If set to \"1x\" and your grade is equal to \"3\" " +
"(you didn't know the answer at all) you are always asked the actual flashcard immediately " +
"again once. If set to \"2x\" you are asked immediately again twice.";

String range0To30= "0%-30%";

String frenchLabel = "French";

private String infoTitle = "Info";
/**
 * Base text of the login waiting screen; the animation loop appends zero to three dots to it.
 */
private String communicatingText = "Communicating" + "  " + "with flashcards.example";

private String fontSizeLabel = "Font size";
String smallLabel = "Small";
String mediumLabel = "Medium";
String largeLabel = "Large";

/**
 * Title of the delay picker, and the prefix of the main-menu delay row, which gets the chosen
 * delay name appended after the two spaces.
 */
private String delayPrefix = "Delay" + "  ";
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

/**
 * Prefix of the first row of the repeat menu, completed with the name of the chosen repeat-in
 * option.
 */
private String repeatInPrefix = "If grade=3, repeat in" + "  ";
private String repeatInLabel = "Repeat in";

String choice2 = "2";	
String choice4 = "4";
String choice6 = "6";
String choice10 = "10";
	
String choiceRange2to6 = "2 - 6";
String choiceRange4to10 = "4 - 10";
String choiceRange10to20 = "10 - 20";	

/**
 * Prefix of the second row of the repeat menu, completed with the name of the chosen repeat count.
 */
private String repeatPrefix = "If grade=3, repeat" + "  ";
    private String repeatLabel = "Repeat";

    String repeat1x = "1x";
    String repeat2x = "2x";

private String bcgColourLabel = "Bcg colour";
private String shadowBackgroundLabel = "Shadow background";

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

private String textColourLabel = "Text colour";
private String justifyLabel = "Justify";
String leftLabel = "Left";
String centerLabel = "Center";

private String emailLabel = "Email";
private String passwordLabel = "Password";
/**
 * Together with the suffix below, wraps the stored email in a confirmation question that is shown
 * before the email can be edited again.
 */
private String emailAlreadySetPrefix = "Note: email is already set (is ";
private String emailAlreadySetSuffix = " ). It is not recommended to change the email. Do you really want to change your email now?";

    /**
     * Concatenates lineBreak while the object is being built, which works because lineBreak is
     * declared and initialized above this field.
     */
    String connectionSettingsText = "- Connection setting to internet in java applications is not configured correctly. Although mobile " +
"internet or wap may work, settings for java applications is different." +lineBreak+
"- Please contact your mobile network operator to get setting for \"internet in java applications\"";

String howToBeginLabel = "How to begin?";

String todaySuffix = " today";

    MidletHost midlet;
    /**
     * Reset to -1 before a login starts; the waiting loop skips repaint and serviceRepaints while
     * it equals 1000.
     */
    int progressState;

	//all visible menu instances; the last one is the active menu
    public Vector screenStack = new Vector();

    /**
     * Drawing target shared by drawBoard, drawTitleBar, paintRow and drawFooterBar; the handlers
     * paint into it and then call repaint.
     */
    Graphics graphics;

    /**
     * System text box shown in place of this canvas to edit the email or the password; this canvas
     * is set as its command listener.
     */
    private TextBox textBox;

    /**
     * Added to every edit text box. These fields are built from okLabel and backLabel, so those
     * labels must stay declared above them or the commands would get null labels.
     */
    private Command okCommand = new Command(okLabel, Command.OK, 0);
    private Command backCommand = new Command(backLabel, Command.BACK, 1);

    /**
     * Chosen delay, 0 for Off up to 9 for 9s, equal to the delay picker's selected index minus
     * one.
     */
    byte delayIndex;
    boolean allowPredelay;
    boolean autoAfterdelay;
    /**
     * Holds the repeat-in choice, 0 to 6 in the order 2, 4, 6, 10, 2 - 6, 4 - 10, 10 - 20, which
     * is the repeat-in picker's selected index minus one.
     */
    byte colorIndex;
    /**
     * Chosen repeat count, kept 1-based: 1 for 1x and 2 for 2x, copied straight from the selected
     * index.
     */
    byte gradeThreeRepeatAltIndex;
    /**
     * Background colour index, 0 for Black up to 22 for Sexy 4; the main-menu row icon is 40 plus
     * this value.
     */
    byte backStyle;
    /**
     * Text colour index on the same 0 to 22 scale and with the same icon numbering as backStyle.
     */
    byte textColourIndex;
    /**
     * Font size choice 1 to 3 for Small, Medium and Large; it is passed to Scheduler.fontSize
     * whenever bodyFont is rebuilt.
     */
    byte fontSizeIndex;
    /**
     * 0 for Left, 1 for Center; the justify row icon is 66 plus this value.
     */
    byte justifyIndex;
    /**
     * Either Font.STYLE_PLAIN or Font.STYLE_BOLD. It serves as the style of bodyFont and also as
     * the offset of the bold row icon.
     */
    byte boldFont;
    boolean splitScreen;
    boolean showInfoScreen;
    boolean hasExtraButtons;
    boolean gradientBackground;
    /**
     * Holds the email as the login screen uses it. It prefills the email box and appears in the
     * change warning, and it must be non-null, together with passwordValue, before log in
     * proceeds.
     */
    String currentFileName = null;
    String passwordValue = null;
    /**
     * Font used to lay out every MessageBox created here.
     */
    private Font font;
    /**
     * Rebuilt from boldFont and fontSizeIndex whenever either of them changes.
     */
    private Font bodyFont;
    /**
     * Width passed, together with screenHeight, to every new MessageBox.
     */
    int screenWidth2;
    private int screenHeight;
    /**
     * Set instead of saving when the main menu is left while storage.status is not 0.
     */
    private boolean dirty;
    /**
     * Message box currently on screen. The message handlers scroll and repaint it, and the login
     * loop replaces it on every animation tick.
     */
    private MessageBox currentView;
    /**
     * Set only while a login is running, and cleared once its message has been read.
     */
    private ServerConnector syncTask;
    Storage storage;

	/**
	 * Handles keys on the main settings menu. Scrolling calls moveSelection extra times at some
	 * rows: -2 makes three calls at index 5 and two at index 15, and -1 makes three calls at index
	 * 8 and two at index 2. With one step per call, the selection jumps from 5 to 8 and back
	 * without stopping on 6 or 7. Choosing a row opens a submenu preset to the current value,
	 * toggles a flag and updates its row, or shows a help text. Selected indexes are 1-based, so
	 * row N is items.elementAt(N-1).
	 */
	private void handleMainMenuCommand(int command)
	{
        switch (command)
        {
            case -2:
            if (((MenuScreen)screenStack.lastElement()).getSelectedIndex() == 15)
            {
                ((MenuScreen)screenStack.lastElement()).moveSelection(command);
            }
            else if (((MenuScreen)screenStack.lastElement()).getSelectedIndex() == 5)
            {
                ((MenuScreen)screenStack.lastElement()).moveSelection(command);
                ((MenuScreen)screenStack.lastElement()).moveSelection(command);
            }
            ((MenuScreen)screenStack.lastElement()).moveSelection(command);
            drawBoard(graphics, (MenuScreen)screenStack.lastElement());
            repaint();
            break;

            case -1:
            if (((MenuScreen)screenStack.lastElement()).getSelectedIndex() == 2)
            {
                ((MenuScreen)screenStack.lastElement()).moveSelection(command);
            }
            else if (((MenuScreen)screenStack.lastElement()).getSelectedIndex() == 8)
            {
                ((MenuScreen)screenStack.lastElement()).moveSelection(command);
                ((MenuScreen)screenStack.lastElement()).moveSelection(command);
            }
            ((MenuScreen)screenStack.lastElement()).moveSelection(command);
            drawBoard(graphics, (MenuScreen)screenStack.lastElement());
            repaint();
            break;

            case -5:
            case -6:
                // Only the listed rows react to a choice; other indexes, such as 1, 6 and 7, fall
                // through without any change.
                switch (((MenuScreen)screenStack.lastElement()).getSelectedIndex())
                {
                case 2: //delay
                    screenStack.addElement(new MenuScreen(0, delayPrefix, null, selectLabel, 0, null,
                        new Sprite[] {
                        new Sprite(0, offLabel),
                        new Sprite(0, delay1s),
                        new Sprite(0, delay2s),
                        new Sprite(0, delay3s),
                        new Sprite(0, delay4s),
                        new Sprite(0, delay5s),
                        new Sprite(0, delay6s),
                        new Sprite(0, delay7s),
                        new Sprite(0, delay8s),
                        new Sprite(0, delay9s)
                        }));

                    // Presets the new picker on the stored value with one -2 call per row past
                    // Off; for example, delayIndex 3 makes three calls and the picker opens on 3s,
                    // the row that handleDelayCommand turns back into 3.
                    for (int i = 0; i < delayIndex; i++)
                    {  ((MenuScreen)screenStack.lastElement()).moveSelection(-2); }

                    drawBoard(graphics, ((MenuScreen)screenStack.lastElement()));
                    // The delay picker handler leaves with code 440, the code every settings
                    // submenu returns with.
                    transitionTo(442, 1);
                    break;

                case 3: //Allow predelay
                    // Flips the flag. Row 3 is items.elementAt(2), whose icon is reset from
                    // Scheduler.toggleIcon so that it shows the new state.
                    if (allowPredelay == false) { allowPredelay = true; }
                    else { allowPredelay = false; }
                    ((Sprite) ((MenuScreen)screenStack.lastElement()).getItems().elementAt(2)).setIcon(Scheduler.toggleIcon(allowPredelay)); //allowPredelay
                    drawBoard(graphics, ((MenuScreen)screenStack.lastElement()));

                    repaint();
                    break;

                case 4: //Auto after predelay
                    // Same toggle pattern as above, here for row 4, items.elementAt(3).
                    if (autoAfterdelay == false) { autoAfterdelay = true; }
                    else { autoAfterdelay = false; }
                    ((Sprite) ((MenuScreen)screenStack.lastElement()).getItems().elementAt(3)).setIcon(Scheduler.toggleIcon(autoAfterdelay)); //autoAfterdelay
                    drawBoard(graphics, ((MenuScreen)screenStack.lastElement()));

                    repaint();
                    break;

                    case 5:
                    // The help for row 5 is drawn straight into graphics without pushing a menu,
                    // so handleMessageCommand can close it just by redrawing the menu still on top
                    // of the stack.
                    drawTitleBar(graphics, 0, infoTitle, null);
                    currentView = new MessageBox(studyVisualHelpText, font,
                        screenWidth2, screenHeight);
                    paintRow(graphics, currentView);
                    drawFooterBar(graphics, okLabel, 0, null);
                    transitionTo(445, 1);
                    break;

                    case 8: //Bacground colour
                    // Row 1 of this picker is the shadow toggle and the colours follow it. Each
                    // colour's icon is 40 plus its colour index, so Black is 40 and Sexy 4 is 62.
                    screenStack.addElement(new MenuScreen(0, bcgColourLabel, null, selectLabel, 0, null,
                        new Sprite[] {
                        new Sprite(Scheduler.toggleIcon(gradientBackground), shadowBackgroundLabel),
                        new Sprite(40, blackLabel),
                        new Sprite(41, colorWhite),
                        new Sprite(42, colorRed),
                        new Sprite(43, colorRed2),
                        new Sprite(44, brownLabel),
                        new Sprite(45, colorYellow),
                        new Sprite(46, colorYellow2),
                        new Sprite(47, colorOrange),
                        new Sprite(48, colorOrange2),
                        new Sprite(49, colorGreen),
                        new Sprite(50, green2Label),
                        new Sprite(51, green3Label),
                        new Sprite(52, green4Label),
                        new Sprite(53, blueLabel2),
                        new Sprite(54, blue2Label),
                        new Sprite(55, blue3Label),
                        new Sprite(56, blue4Label),
                        new Sprite(57, blue5Label),
                        new Sprite(58, purpleLabel),
                        new Sprite(59, colorSexy1),
                        new Sprite(60, colorSexy2),
                        new Sprite(61, colorSexy3),
                        new Sprite(62, colorSexy4)
                        }));

                    // The extra call skips the shadow row: backStyle 0 (Black) makes one -2 call
                    // and ends on selected index 2, which handleBackgroundCommand maps back to 0
                    // by subtracting two.
                    for (int i = 0; i < backStyle + 1; i++)
                    {  ((MenuScreen)screenStack.lastElement()).moveSelection(-2); }

                    drawBoard(graphics, ((MenuScreen)screenStack.lastElement()));
                    transitionTo(452, 1);
                    break;

                    case 9: //Text colour
                    // Same colour list as the background picker but without the shadow row, so
                    // here the colour index is the selected index minus one.
                    screenStack.addElement(new MenuScreen(0, textColourLabel, null, selectLabel, 0, null,
                        new Sprite[] {
                        new Sprite(40, blackLabel),
                        new Sprite(41, colorWhite),
                        new Sprite(42, colorRed),
                        new Sprite(43, colorRed2),
                        new Sprite(44, brownLabel),
                        new Sprite(45, colorYellow),
                        new Sprite(46, colorYellow2),
                        new Sprite(47, colorOrange),
                        new Sprite(48, colorOrange2),
                        new Sprite(49, colorGreen),
                        new Sprite(50, green2Label),
                        new Sprite(51, green3Label),
                        new Sprite(52, green4Label),
                        new Sprite(53, blueLabel2),
                        new Sprite(54, blue2Label),
                        new Sprite(55, blue3Label),
                        new Sprite(56, blue4Label),
                        new Sprite(57, blue5Label),
                        new Sprite(58, purpleLabel),
                        new Sprite(59, colorSexy1),
                        new Sprite(60, colorSexy2),
                        new Sprite(61, colorSexy3),
                        new Sprite(62, colorSexy4)
                        }));

                    // One call per colour index; for example, 2 makes two calls and the picker
                    // opens on Red.
                    for (int i = 0; i < textColourIndex; i++)
                    {  ((MenuScreen)screenStack.lastElement()).moveSelection(-2); }

                    drawBoard(graphics, ((MenuScreen)screenStack.lastElement()));
                    transitionTo(454, 1);
                    break;

                    case 10: //Font size
                    screenStack.addElement(new MenuScreen(0, fontSizeLabel, null, selectLabel, 0, null,
                        new Sprite[] {
                        new Sprite(0, smallLabel),
                        new Sprite(0, mediumLabel),
                        new Sprite(0, largeLabel)
                        }));

                        // fontSizeIndex is 1-based, so it needs fontSizeIndex minus one moves:
                        // none for Small, one for Medium and two for Large.
                        if (fontSizeIndex == 2) {
                            ((MenuScreen)screenStack.lastElement()).moveSelection(-2);
                        }
                        else if (fontSizeIndex == 3) {
                            ((MenuScreen)screenStack.lastElement()).moveSelection(-2);
                            ((MenuScreen)screenStack.lastElement()).moveSelection(-2);
                        }


                    drawBoard(graphics, ((MenuScreen)screenStack.lastElement()));
                    transitionTo(456, 1);
                    break;

                    case 11: //Justify
                    screenStack.addElement(new MenuScreen(0, justifyLabel, null, selectLabel, 0, null,
                        new Sprite[] {
                        new Sprite(0, leftLabel),
                        new Sprite(0, centerLabel)
                        }));

                        // Center needs one move past Left; Left needs none.
                        if (justifyIndex == 1) {
                            ((MenuScreen)screenStack.lastElement()).moveSelection(-2);
                        }

                    drawBoard(graphics, ((MenuScreen)screenStack.lastElement()));
                    transitionTo(457, 1);
                    break;

                    case 12: //Bold Font
                    // With MIDP's STYLE_PLAIN 0 and STYLE_BOLD 1, the row icon 7+boldFont becomes
                    // 7 for plain and 8 for bold. bodyFont is rebuilt at once, so the new style
                    // applies right away.
                    if (boldFont == Font.STYLE_PLAIN) { boldFont = Font.STYLE_BOLD; }
                    else { boldFont = Font.STYLE_PLAIN; }

                    bodyFont = Font.getFont(Font.FONT_SYSTEM, boldFont,
                                Scheduler.fontSize(fontSizeIndex));
                    ((Sprite) ((MenuScreen)screenStack.lastElement()).getItems().elementAt(11)).setIcon(7+boldFont);

                    drawBoard(graphics, ((MenuScreen)screenStack.lastElement()));
                    repaint();
                    break;

                    case 13: //Split screen
                    // Same toggle pattern, applied to row 13 (items.elementAt(12)).
                    if (splitScreen == false) { splitScreen = true; }
                    else { splitScreen = false; }
                    ((Sprite) ((MenuScreen)screenStack.lastElement()).getItems().elementAt(12)).setIcon(Scheduler.toggleIcon(splitScreen)); //splitScreen
                    drawBoard(graphics, ((MenuScreen)screenStack.lastElement()));
                    repaint();
                    break;

                    case 14: //Show info screen
                    // Same toggle pattern, applied to row 14 (items.elementAt(13)).
                    if (showInfoScreen == false) { showInfoScreen = true; }
                    else { showInfoScreen = false; }
                    ((Sprite) ((MenuScreen)screenStack.lastElement()).getItems().elementAt(13)).setIcon(Scheduler.toggleIcon(showInfoScreen)); //showInfoScreen
                    drawBoard(graphics, ((MenuScreen)screenStack.lastElement()));
                    repaint();
                    break;

                    case 15: //Show extra buttons
                    // Same toggle pattern, applied to row 15 (items.elementAt(14)).
                    if (hasExtraButtons == false) { hasExtraButtons = true; }
                    else { hasExtraButtons = false; }
                    ((Sprite) ((MenuScreen)screenStack.lastElement()).getItems().elementAt(14)).setIcon(Scheduler.toggleIcon(hasExtraButtons)); //hasExtraButtons
                    drawBoard(graphics, ((MenuScreen)screenStack.lastElement()));
                    repaint();
                    break;
                }
                break;
            //cancel, right soft key
            case -7:
            case -11:
                // Leaving the main menu saves only when storage.status is 0; otherwise the pending
                // change is only recorded in dirty.
                if(storage.status == 0) { storage.save(); }
                else { dirty = true; }
                // Pops the main menu. The root menu below it must still be on the stack, because
                // it is drawn next.
                screenStack.removeElementAt(screenStack.size()-1);
                drawBoard(graphics, ((MenuScreen)screenStack.lastElement()));

                // The exit code depends on the selected row of the root menu, element 0 of the
                // stack: 400 when row 4 is selected, otherwise 122.
                if (((MenuScreen) screenStack.elementAt(0)).getSelectedIndex() == 4) {
                    transitionTo(400, -1);
                }
                else {
                    transitionTo(122, -1);
                }
            break;
        }
    }
	
	/**
	 * Handles the delay picker. Choosing stores the selected index minus one, so row 1 (Off) gives
	 * 0 and row 4 (3s) gives 3. It then pops the picker and rewrites main-menu row 2,
	 * items.elementAt(1), with delayPrefix and the delay name. Leaving pops the picker without
	 * changing delayIndex.
	 */
	private void handleDelayCommand(int command)
	{
        Sprite sp;

        switch (command)
        {
            case -2:
            case -1:
                ((MenuScreen)screenStack.lastElement()).moveSelection(command);

                drawBoard(graphics, (MenuScreen)screenStack.lastElement());
                repaint();
                break;

            //cancel, right soft key
            case -7:
            case -11:
                screenStack.removeElementAt(screenStack.size()-1);

                drawBoard(graphics, (MenuScreen)screenStack.lastElement());
                transitionTo(440, -1);
                break;

            case -6:
            case -5:
                delayIndex = (byte)(((MenuScreen)screenStack.lastElement()).getSelectedIndex() - 1);

                screenStack.removeElementAt(screenStack.size()-1);
                
                sp = (Sprite) ((MenuScreen)screenStack.lastElement()).getItems().elementAt(1);
                sp.setText(delayPrefix + Scheduler.delayName(delayIndex, this));

                drawBoard(graphics, (MenuScreen)screenStack.lastElement());
                transitionTo(440, -1);
                break;
            }
    }

    /**
     * Handles a help message shown over the main menu. The scroll codes move the text in
     * currentView and repaint it. Every choose or leave code closes it by redrawing the main menu,
     * which was never popped, and returns with code 440.
     */
    private void handleMessageCommand(int command)
	{
        switch (command)
        {
            case -2:
            case -1:
                currentView.scroll(command);
                paintRow(graphics, currentView);
                repaint();
                break;

            case -6:
            case -5:
            case -7:
            case -11: 
                drawBoard(graphics, (MenuScreen)screenStack.lastElement());
                transitionTo(440, -1);
                break;
            }
    }

    /**
     * Handles the background colour picker. Selected index 1 toggles gradientBackground and keeps
     * the picker open. Any other row stores the selected index minus two, so row 2 (Black) gives 0
     * and row 24 (Sexy 4) gives 22; the picker is then popped and main-menu row 8
     * (items.elementAt(7)) gets the name and icon 40+backStyle.
     */
    private void handleBackgroundCommand(int command)
	{
        Sprite sp;

        switch (command)
        {
            case -2:
            case -1:
                ((MenuScreen)screenStack.lastElement()).moveSelection(command);

                drawBoard(graphics, (MenuScreen)screenStack.lastElement());
                repaint();
                break;

            //cancel, right soft key
            case -7:
            case -11:
                screenStack.removeElementAt(screenStack.size()-1);

                drawBoard(graphics, (MenuScreen)screenStack.lastElement());
                transitionTo(440, -1);
                break;

            case -6:
            case -5:
                
                //first item toggles the shadow background
                if (((MenuScreen)screenStack.lastElement()).getSelectedIndex() == 1)
                {
                    if (gradientBackground == false) { gradientBackground = true; }
                    else { gradientBackground = false; }

                    sp = (Sprite) ((MenuScreen)screenStack.lastElement()).getItems().elementAt(0);
                    sp.setIcon(Scheduler.toggleIcon(gradientBackground));

                    drawBoard(graphics, (MenuScreen)screenStack.lastElement());
                    repaint();
                    // This break ends the outer switch, so the picker stays on the stack and the
                    // colour code below is skipped.
                    break;
                }

                backStyle = (byte)(((MenuScreen)screenStack.lastElement()).getSelectedIndex() - 2);

                screenStack.removeElementAt(screenStack.size()-1);

                sp = (Sprite) ((MenuScreen)screenStack.lastElement()).getItems().elementAt(7);
                sp.setText(bcgColourLabel + "  " + Scheduler.colourName(backStyle, this));
                sp.setIcon(40+backStyle);

                drawBoard(graphics, (MenuScreen)screenStack.lastElement());
                transitionTo(440, -1);
                break;
            
        }
    }

    /**
     * Handles the text colour picker. The selected index minus one becomes textColourIndex, so row
     * 1 (Black) gives 0, and main-menu row 9 (items.elementAt(8)) gets the colour name and icon 40
     * plus that index.
     */
    private void handleTextColourCommand(int command)
	{
        Sprite sp;

        switch (command)
        {
            case -2:
            case -1:
                ((MenuScreen)screenStack.lastElement()).moveSelection(command);

                drawBoard(graphics, (MenuScreen)screenStack.lastElement());
                repaint();
                break;

            //cancel, right soft key
            case -7:
            case -11:
                screenStack.removeElementAt(screenStack.size()-1);

                drawBoard(graphics, (MenuScreen)screenStack.lastElement());
                transitionTo(440, -1);
                break;

            case -6:
            case -5:
                textColourIndex = (byte)(((MenuScreen)screenStack.lastElement()).getSelectedIndex() - 1);

                screenStack.removeElementAt(screenStack.size()-1);

                sp = (Sprite) ((MenuScreen)screenStack.lastElement()).getItems().elementAt(8);
                sp.setText(textColourLabel + "  " + Scheduler.colourName(textColourIndex, this));
                sp.setIcon(40+textColourIndex);

                drawBoard(graphics, (MenuScreen)screenStack.lastElement());
                transitionTo(440, -1);
                break;

            }
    }

    /**
     * Handles the font size picker. The 1-based selected index is stored as it is, bodyFont is
     * rebuilt at that size with the current boldFont, and main-menu row 10 (items.elementAt(9))
     * gets the size name.
     */
    private void handleFontSizeCommand(int command)
	{
        Sprite sp;

        switch (command)
        {
            case -2:
            case -1:
                ((MenuScreen)screenStack.lastElement()).moveSelection(command);

                drawBoard(graphics, (MenuScreen)screenStack.lastElement());
                repaint();
                break;

            case -7:
            case -11:
                screenStack.removeElementAt(screenStack.size()-1);

                drawBoard(graphics, (MenuScreen)screenStack.lastElement());
                transitionTo(440, -1);
                break;

            case -6:
            case -5:
                // Any index outside 1 to 3 leaves fontSizeIndex as it was, but the code below
                // still runs.
                switch (((MenuScreen)screenStack.lastElement()).getSelectedIndex())
                {
                    case 1:
                    fontSizeIndex = 1;
                    break;

                    case 2:
                    fontSizeIndex = 2;
                    break;

                    case 3:
                    fontSizeIndex = 3;
                    break;
                }
                bodyFont = Font.getFont(Font.FONT_SYSTEM, boldFont,
                                Scheduler.fontSize(fontSizeIndex));
                
                screenStack.removeElementAt(screenStack.size()-1);

                sp = (Sprite) ((MenuScreen)screenStack.lastElement()).getItems().elementAt(9);
                sp.setText(fontSizeLabel + "  " + Scheduler.fontSizeName(fontSizeIndex, this));

                drawBoard(graphics, (MenuScreen)screenStack.lastElement());
                transitionTo(440, -1);
                break;
        }
    }

    /**
     * Handles the justify picker. Row 1 maps to 0 (Left) and row 2 to 1 (Center), and main-menu
     * row 11 (items.elementAt(10)) gets the name and icon 66+justifyIndex, which is 66 or 67.
     */
    private void handleJustifyCommand(int command)
	{
        Sprite sp;

        switch (command)
        {
            case -2:
            case -1:
                ((MenuScreen)screenStack.lastElement()).moveSelection(command);

                drawBoard(graphics, (MenuScreen)screenStack.lastElement());
                repaint();
                break;

            //cancel, right soft key
            case -7:
            case -11:
                screenStack.removeElementAt(screenStack.size()-1);

                drawBoard(graphics, (MenuScreen)screenStack.lastElement());
                transitionTo(440, -1);
                break;

            case -6:
            case -5:
                switch (((MenuScreen)screenStack.lastElement()).getSelectedIndex())
                {
                    case 1:
                    justifyIndex = 0; break;

                    case 2:
                    justifyIndex = 1; break;
                }
                
                screenStack.removeElementAt(screenStack.size()-1);

                sp = (Sprite) ((MenuScreen)screenStack.lastElement()).getItems().elementAt(10);
                sp.setText(justifyLabel + "  " + Scheduler.justifyName(justifyIndex, this));
                sp.setIcon(40+26+justifyIndex);

                drawBoard(graphics, (MenuScreen)screenStack.lastElement());
                transitionTo(440, -1);
                break;

        }
    }
	
	/**
	 * Handles the repeat menu. Rows 1 and 2 open the repeat-in and repeat-count pickers, preset to
	 * colorIndex and gradeThreeRepeatAltIndex, and row 3 shows both help texts. Leaving always
	 * calls storage.save, without the status check the main menu makes, then pops the menu and
	 * returns with code 400.
	 */
	private void handleRepeatCommand2(int command)
	{
        switch (command)
        {
            case -2:
            case -1:
                ((MenuScreen)screenStack.lastElement()).moveSelection(command);

                drawBoard(graphics, (MenuScreen)screenStack.lastElement());
                repaint();
                break;

            //cancel, right soft key
            case -7:
            case -11:
                storage.save();
                screenStack.removeElementAt(screenStack.size()-1);

                drawBoard(graphics, (MenuScreen)screenStack.lastElement());
                transitionTo(400, -1);
                break;

            case -6:
            case -5:
                switch (((MenuScreen)screenStack.lastElement()).getSelectedIndex())
                {
                    case 1:
                        screenStack.addElement(new MenuScreen(0, repeatInLabel, null, selectLabel, 0, null,
                            new Sprite[] {
                            new Sprite(0, choice2),
                            new Sprite(0, choice4),
                            new Sprite(0, choice6),
                            new Sprite(0, choice10),
                            new Sprite(0, choiceRange2to6),
                            new Sprite(0, choiceRange4to10),
                            new Sprite(0, choiceRange10to20)
                            }));

                        // colorIndex 0 to 6 gives that many moves; for example, 4 opens the picker
                        // on 2 - 6.
                        for (int i = 0; i < colorIndex; i++)
                        {  ((MenuScreen)screenStack.lastElement()).moveSelection(-2); }
                        
                        drawBoard(graphics, ((MenuScreen)screenStack.lastElement()));
                        transitionTo(462, 1);
                        break;

                    case 2:
                        screenStack.addElement(new MenuScreen(0, repeatLabel, null, selectLabel, 0, null,
                            new Sprite[] {
                            new Sprite(0, repeat1x),
                            new Sprite(0, repeat2x)
                            }));

                        // Starts at 1 because gradeThreeRepeatAltIndex is 1-based: 1 makes no move
                        // (1x) and 2 makes one (2x).
                        for (int i = 1; i < gradeThreeRepeatAltIndex; i++)
                        {  ((MenuScreen)screenStack.lastElement()).moveSelection(-2); }


                        drawBoard(graphics, ((MenuScreen)screenStack.lastElement()));
                        transitionTo(464, 1);
                        break;

                    case 3:
                        drawTitleBar(graphics, 0, infoTitle, null);
                        // Both help texts share one box, separated by an empty line made of two
                        // lineBreak markers.
                        currentView = new MessageBox(gradeRepeatInHelp + lineBreak + lineBreak +
                                repeatHelp, font,
                        screenWidth2, screenHeight);
                        paintRow(graphics, currentView);
                        drawFooterBar(graphics, okLabel, 0, null);
                        transitionTo(466, 1);
                        break;

                }
                break;
        }
    }

    /**
     * Handles the repeat-in picker. The selected index minus one goes into colorIndex, so row 5 (2
     * - 6) gives 4, and repeat-menu row 1 (items.elementAt(0)) gets repeatInPrefix plus the option
     * name. Both choosing and leaving return with code 460.
     */
    private void handleRepeatInCommand2(int command)
	{
        Sprite sp;

        switch (command)
        {
            case -2:
            case -1:
                ((MenuScreen)screenStack.lastElement()).moveSelection(command);

                drawBoard(graphics, (MenuScreen)screenStack.lastElement());
                repaint();
                break;

            //cancel, right soft key
            case -7:
            case -11:
                screenStack.removeElementAt(screenStack.size()-1);

                drawBoard(graphics, (MenuScreen)screenStack.lastElement());
                transitionTo(460, -1);
                break;

            case -6:
            case -5:
                colorIndex = (byte)(((MenuScreen)screenStack.lastElement()).getSelectedIndex() - 1);

                screenStack.removeElementAt(screenStack.size()-1);

                sp = (Sprite) ((MenuScreen)screenStack.lastElement()).getItems().elementAt(0);
                sp.setText(repeatInPrefix + Scheduler.repeatInName(colorIndex, this));

                drawBoard(graphics, (MenuScreen)screenStack.lastElement());
                transitionTo(460, -1);
                break;
        }
    }
	
	/**
	 * Handles the repeat count picker. Unlike the other pickers it stores the selected index
	 * without subtracting one, which matches the loop from 1 that presets this picker. Repeat-menu
	 * row 2 (items.elementAt(1)) gets repeatPrefix plus the count name.
	 */
	private void handleRepeatCountCommand(int command)
	{
        Sprite sp;

        switch (command)
        {
            case -2:
            case -1:
                ((MenuScreen)screenStack.lastElement()).moveSelection(command);

                drawBoard(graphics, (MenuScreen)screenStack.lastElement());
                repaint();
                break;

            //cancel, right soft key
            case -7:
            case -11:
                screenStack.removeElementAt(screenStack.size()-1);

                drawBoard(graphics, (MenuScreen)screenStack.lastElement());
                transitionTo(460, -1);
                break;

            case -6:
            case -5:
                gradeThreeRepeatAltIndex = (byte)((MenuScreen)screenStack.lastElement()).getSelectedIndex();

                screenStack.removeElementAt(screenStack.size()-1);

                sp = (Sprite) ((MenuScreen)screenStack.lastElement()).getItems().elementAt(1);
                sp.setText(repeatPrefix + Scheduler.repeatName(gradeThreeRepeatAltIndex, this));

                drawBoard(graphics, (MenuScreen)screenStack.lastElement());
                transitionTo(460, -1);
                break;
        }
    }
	
	/**
	 * Closes the repeat help on any choose or leave code by redrawing the repeat menu, which is
	 * still on the stack, and returning with code 460; the scroll codes move the text.
	 */
	private void handleRepeatInfoCommand(int command)
	{
        switch (command)
        {
            case -2:
            case -1:
                currentView.scroll(command);
                paintRow(graphics, currentView);
                repaint();
                break;

            case -6:
            case -5:
            case -7:
            case -11:
				    drawBoard(graphics, (MenuScreen)screenStack.lastElement());
                    transitionTo(460, -1);
                break;

        }
    }

    /**
     * Handles the login menu. Rows 1 and 2 open a system TextBox for the email or the password,
     * row 3 logs in, and row 4 shows the sign-up instructions. Leaving saves storage, pops the
     * menu, and returns with code 240 when the root menu has row 1 selected, otherwise with 400.
     */
    private void handleLoginCommand(int command)
	{
        switch (command)
        {
            case -2:
            case -1:
                ((MenuScreen)screenStack.lastElement()).moveSelection(command);

                drawBoard(graphics, (MenuScreen)screenStack.lastElement());
                repaint();
                break;

            case -7:
            case -11:
                storage.save();
                screenStack.removeElementAt(screenStack.size()-1);
                drawBoard(graphics, (MenuScreen)screenStack.lastElement());
            if (((MenuScreen) screenStack.elementAt(0)).getSelectedIndex() == 1) {
                    transitionTo(240, -1);
                }
                else {
                    transitionTo(400, -1);
                }
                break;

            case -6:
            case -5:
                switch (((MenuScreen)screenStack.lastElement()).getSelectedIndex())
                {
                    case 1:
                        //email already set: ask for confirmation first
                        if (currentFileName != null)
                        {
                            drawTitleBar(graphics, 0, infoTitle, null);
                            currentView = new MessageBox(emailAlreadySetPrefix
                        + currentFileName + emailAlreadySetSuffix, font,
                            screenWidth2, screenHeight);
                            paintRow(graphics, currentView);
                            // The confirmation footer carries both yesLabel and backLabel, and the
                            // screen is entered with code 471.
                            drawFooterBar(graphics, yesLabel, 0, backLabel);
                            transitionTo(471, 1);
                            break;
                        }
                        
                    // Prefilled with the stored email and limited to 64 characters under the
                    // EMAILADDR constraint; setCurrent puts it on the display in place of this
                    // canvas.
                    textBox = new TextBox(emailLabel, currentFileName, 64, TextField.EMAILADDR);

                    textBox.addCommand(okCommand);
                    textBox.addCommand(backCommand);
                    textBox.setCommandListener(this);
                    midlet.display.setCurrent(textBox);
                    break;

                    case 2: // password
                    // The password box always opens empty, so a stored password is never shown;
                    // input is limited to 32 characters.
                    textBox = new TextBox(passwordLabel, null, 32, TextField.ANY | TextField.PASSWORD);

                    textBox.addCommand(okCommand);
                    textBox.addCommand(backCommand);
                    textBox.setCommandListener(this);

                    midlet.display.setCurrent(textBox);
                    break;

                    case 3: //log in
                        // Both values must be non-null; otherwise the connect note and sign-up
                        // instructions are shown instead, under the same code 475.
                        if (currentFileName != null && passwordValue != null)
                        {
                            //get connection to internet
                            midlet.display.setCurrent(midlet.canvas);
                            // Reset before the connector is built, so that a 1000 left over from
                            // an earlier login does not suppress the repaints below.
                            progressState = -1;

                            syncTask = new ServerConnector(this, storage);

                            drawTitleBar(graphics, 0, infoTitle, null);
                            currentView = new MessageBox(communicatingText, font,
                                screenWidth2, screenHeight);
                            paintRow(graphics, currentView);
                            drawFooterBar(graphics, null, 0, null);

                            // Flushes the waiting screen to the display before the connection work
                            // starts.
                            repaint();
                            serviceRepaints();

                            // The request code 90 and the credentials are set before isReady is
                            // checked. When isReady is false no thread starts, and the code goes
                            // straight to reading the message.
                            syncTask.setRequest(90);
                            syncTask.setLogin(currentFileName, passwordValue);

                            if (syncTask.isReady() == true)
                            {
                                Thread readerThread;
                                readerThread = new Thread(syncTask);
                                
                                readerThread.start();

                                //animate the dots while the connection runs
                                int z = 0;
                                try {
	                                // Runs on the calling thread until the reader thread ends, so
	                                // this handler does not return during the connection. z cycles
	                                // through 0, 1, 2, 3, adding zero to three dots, one step per
	                                // 350 ms, so a full cycle takes 1.4 s.
	                                while (readerThread.isAlive()) {
	                                    if (z == 0) {
	                                        currentView = new MessageBox(communicatingText, font,
                                                screenWidth2, screenHeight);
	                                        z = z + 1;
	                                    }
	                                    else if (z == 1) {
	                                        currentView = new MessageBox(communicatingText + ".", font,
                                                screenWidth2, screenHeight);
	                                        z = z + 1;
	                                    }
	                                    else if (z == 2) {
	                                        currentView = new MessageBox(communicatingText + "..", font,
                                                screenWidth2, screenHeight);
	                                        z = z + 1;
	                                    }
	                                    else if (z == 3) {
	                                        currentView = new MessageBox(communicatingText + "...", font,
                                                screenWidth2, screenHeight);
	                                        z = 0;
	                                    }

	                                    // While progressState equals 1000 the canvas is not
	                                    // repainted, though the row is still painted into
	                                    // graphics.
	                                    if (progressState != 1000) {
	                                        repaint();
	                                        serviceRepaints();
	                                    }
	                                    paintRow(graphics, currentView);

	                                    Thread.sleep(350);
	                                }
                                }
                                catch(InterruptedException e) {}
                            }

                            String s; //server message
                            // A null server message is replaced by a fixed text, so the result
                            // screen always has something to show.
                            if(syncTask.getMessage() != null) { s = syncTask.getMessage(); }
                            else { s = "nothing - server has sent no message"; }

                            // Dropped once its message is read; each login builds a new connector.
                            syncTask = null;

                            drawTitleBar(graphics, 0, infoTitle, null);
                            currentView = new MessageBox(s, font,
                                screenWidth2, screenHeight);
                            paintRow(graphics, currentView);
                            drawFooterBar(graphics, okLabel, 0, null);
                            transitionTo(475, 1);
                            break;

                        }

                        drawTitleBar(graphics, 0, infoTitle, null);
                        currentView = new MessageBox(connectNote + lineBreak + lineBreak + signUpInstructionsText, font,
                            screenWidth2, screenHeight);
                        paintRow(graphics, currentView);
                        drawFooterBar(graphics, okLabel, 0, null);
                        transitionTo(475, 1);
                        break;

                    // Shows the sign-up instructions under code 475, the same result screen that
                    // login uses.
                    case 4: //sign up
                    drawTitleBar(graphics, 0, infoTitle, null);
                    currentView = new MessageBox(signUpInstructionsText, font,
                        screenWidth2, screenHeight);
                    paintRow(graphics, currentView);
                    drawFooterBar(graphics, okLabel, 0, null);
                    transitionTo(475, 1);

                    
                }
                
            }
    }
	
	
}
