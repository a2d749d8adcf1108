/*
 * Drives a full-screen phone interface that draws every screen into an off-screen image and
 * handles text entry through a numbered state machine kept in progressState. The constructor
 * measures the canvas, sizes fonts and rows, pushes the root menu onto screenStack and shows
 * either the agreement screen or the root board. commandAction receives OK and Back from whichever
 * TextBox a state opened. Each branch stores the entered text in cards, folder nodes, menu labels
 * or storage. It then redraws title, body and footer into graphics and calls transitionTo with a
 * follow-up state number. The depth of screenStack decides how many folder positions are copied
 * into the 8-byte path arrays given to KeyCodec and storage.
 */
package Obnedor;

import java.util.Date;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

/**
 * Runnable because repaintThread is built around this object, and CommandListener because every
 * TextBox opened here registers this canvas for its OK and Back commands.
 */
public final class FlashcardCanvas extends Canvas implements Runnable, CommandListener
{
    /**
     * Instance field initialisers run in declaration order, so lineBreak must stay above every
     * string that concatenates it; if it were moved below them, those strings would contain the
     * text "null" instead of the break marker.
     */
    public String lineBreak = new String("¶");
    private String welcomeTitle = "WELCOME";
    private String agreeLabel = "I agree";

    private String dailyTrainingLabel = "Daily training";
    private String manageAndStudyLabel = "Manage & Study";
    private String syncLabel = "Synchronize with PC";
    private String settingsLabel = "Settings";
    private String helpLabel = "Help";
    private String exitLabel = "Exit";
    private String selectLabel = "Select";

    private String okLabel = "Ok";
    String backLabel = "Back";
    private String questionLabel = "Question";
    private String answerLabel = "Answer";

    String gradeLabel = "Grade (1,2,3)";

    String actionsLabel = "Actions";
    private String step2Title = "Step 2/3";
    private String step2Label = "Step 2";

    private String nativeLanguageHelp =
        "- Choose the language you know better (probably your native language)."
        + lineBreak +
        "- E.g. If you are an American and you want to study Spanish" +
        "  in this database choose \"English\" in this field." ;
    private String shareLabel = "Share to flashcards.example";

    String range0To10 = "0%-10%";
    String range0To30 = "0%-30%";
    /**
     * Joined in state 2465 as congratsPrefix + cardCount + congratsSuffix + shareLabel; with
     * cardCount 3 the text reads "...just created 3 flashcards." followed by two breaks and the
     * share hint.
     */
    private String congratsPrefix = "Congratulations. You have just created ";
    private String congratsSuffix =
        " flashcards." + lineBreak + lineBreak +
        "- To share them at flashcards.example (we'll be glad if you do that)," +
        " just click at "
        ;
        
    private String createNextQuestion = "Create next?";
    private String createNextLabel = "Create next";
    private String doneLabel = "Done";

   
    private String nameLabel = "Name";
    private String editNameLabel = "Edit Name";
    private String tagsLabel = "Tags";
    private String editTagsLabel = "Edit Tags";
    private String commentLabel = "Comment";
    private String editCommentLabel = "Edit Comment";
    String frenchLabel = "French";

    private String idNotFoundText = "Flashcards with this ID do not exist.";
    private String depthOverrunText =
        "The maximum depth level of subfolders overrun. You cannot download these flashcards in this folder." +
        " Download them in the upper folder.";
    private String nameLinePrefix = "NAME: ";
    private String flashcardsLinePrefix = "FLASHCARDS: ";
    private String downloadLabel = "Download";
    private String subfolderNameTitle = "Subfolder name";
    private String savingText = "Saving..";
    private String savedMessage = "Successfully saved.";
    private String infoTitle = "Info";
    
    
    /**
     * During sync the body shows this text with zero, one, two or three dots appended in turn, and
     * the first frame uses two dots.
     */
    private String communicatingText = "Communicating  with flashcards.example";
    private String emailLabel = "Email";
    private String passwordLabel = "Password";
    
    
    String howToBeginLabel = "How to begin?";
    private String lettersTestLabel = "Letters test";
    private String aboutLabel = "About Obnedor";
    private String sampleQuestionJapan = "Question:" + lineBreak + lineBreak + "What is the capital of Japan?";
    private String sampleAnswerJapan = "Answer:" + lineBreak + lineBreak + "Tokio";
    private String capitalQuestionText = "What is the capital of Great Britain?";
    private String capitalAnswerLondon = "London";
    private String russiaText = "Russia";
    private String moscowText = "Moscow";
    private String chinaText = "China";
    private String beijingText = "Beijing";
    private String appPurposeQuestion = "What is this application for?";
    private String appPurposeAnswer =
        "It helps you STUDY whatever you want (vocabulary, phrases, formulas, etc.)";
    private String fastestAddQuestion =
        "What is the fastest way to add flashcards to this phone?";
    private String fastestAddAnswer = 
        "Download thousands of flashcards from www.flashcards.example/search for free";
    private String alphabetsQuestion =
        "How many alphabets does Obnedor support?";
    private String alphabetsAnswer =
        "All (including Chinese, Japanese etc.)";
    private String easiestCreateQuestion =
        "What is the easiest way to create my own flashcards?";
    private String easiestCreateAnswer = 
        "Make flashcards on your PC and then synchronize them with this phone via bluetooth.";
    private String syncHowQuestion =
        "How does synchronization between the Mobile and PC work?";
    private String syncHowAnswer =
        "It's intelligent. Synchronizes structures and history of repetitions of all flashcards.";
    private String pcVersionQuestion = "Where can I get the PC version?";
    private String pcVersionAnswer = "At www.flashcards.example (for free)";
    private String pcAdvantageQuestion =
        "What is the main advantage of the PC version?";
    private String pcAdvantageAnswer = "It can speak in 8 languages. (audio text-to-speech)";
    private String phoneOnlyQuestion = "But can I also use Obnedor on my phone only?";
    private String phoneOnlyAnswer = "Yes, sure.";
    private String howToBeginDoneMessage =
        "\"How to begin\" has finished, please continue by clicking at Manage & Study.";

    private String romanLabel = "ROMAN:";
    private String cyrillicLabel = "CYRILLIC:";
    private String arabicLabel = "ARABIC:";
    private String chineseLabel = "CHINESE:";
    private String germanLabel = "GERMAN:";
    private String greekLabel = "GREEK:";
    private String japaneseLabel = "JAPANESE:";
    private String hebrewLabel = "HEBREW:";
    private String thaiLabel = "THAI:";

    private String alphabetsNote =
        "NOTE: Obnedor supports all of the above listed" +
        " (and many others) alphabets." +
        " Nevertheless the correct projection" +
        " of all leters depends on implementation of java by the manufacturer" +
        " of your cell phone. Therefore if some alphabets are shown incorrectly" +
        " and you want to use them the solution is either to ask the manufacturer" +
        " of your cell phone for the firmware update or to buy a new cell phone.";
    
    private String appTitle2 = "Obnedor beta";
    private String aboutText =
    "EXAMPLE COMPANY" 
    + lineBreak +
    "www.flashcards.example" + lineBreak + lineBreak +
    "All rights reserved." 
    + lineBreak + lineBreak +
    "You can freely distribute installation version of this application" +
    " (jar and jad file), you can put it on any servers, give anyone.";
        
    private String versionText = "Version Obnedor mobile: 1.1.";
    private String freeLicenseText =
        "You use this application for free (full functionality forever without any limitations, you will sometimes see the advertisement).";
    private String paidLicenseText = 
        "You use the bought version of this application (without advertisement).";
    private String adCountPrefix = "Number of advertisement items on this cell phone ready to be shown: ";
    String todaySuffix = " today";
    ObnedorMidlet midlet;
    /**
     * Runs this object's run method once started.
     */
    private Thread repaintThread = new Thread(this);
    private int threadState;
    private Scheduler studyTask;
    private Thread studyThread = new Thread(studyTask);
    int progressState;
    /**
     * Flashcards under edit. State 122 edits element 0, state 2465 appends new cards and edits or
     * removes the last one, and state 290 indexes into it with an offset.
     */
    Vector cards = new Vector();
    private Vector answeredCards = new Vector();
    /**
     * Folder path on screen, with the root menu at index 0. Element 1 supplies the index i for
     * storage calls, and elements from index 2 upward are copied into the 8-byte path arrays.
     */
    public Vector screenStack = new Vector();
    private Image buffer;
    Graphics graphics;
    private boolean showAgreement;
    private int mode3;
    int mode = 0;
    private int thumbTop;
    private int dragStartY;
    private TextBox textBox;
    /**
     * Built from okLabel, so okLabel must be declared above it for the same initialisation-order
     * reason as lineBreak.
     */
    private Command okCommand = new Command(okLabel, Command.OK, 0);
    private Command backCommand = new Command(backLabel, Command.BACK, 1);
    byte cardSide;
    byte cardState;
    boolean transitionsEnabled;
    byte delayIndex;
    boolean allowPredelay;
    boolean autoAfterdelay;

    private byte dailyStage;
    private byte currentDay;

    byte colorIndex;
    byte gradeThreeRepeatAltIndex;
    byte backStyle;
    byte textColourIndex;
    byte fontSizeIndex;
    byte justifyIndex;
    byte boldFont;
    boolean splitScreen;
    boolean showInfoScreen;
    boolean hasExtraButtons;

    boolean includeSubfolders;
    boolean randomOrder;
    boolean includeNew;
    boolean includeOld;
    byte knowledgeRangeIndex;
    boolean includeNewInRange;
    boolean gradientBackground;

    byte gradeRepeatInIndex;
    byte defaultSize;
    byte gradeRepeatInIndexStudied;
    byte flag;
    byte gradeRepeatInIndexWorst;
    byte gradeRepeatIndexWorst;
    boolean dailyStarted;
    /**
     * In state 470 this holds the text typed into the Email box, or null when that box was left
     * empty; state 231 passes it to syncTask.
     */
    String currentFileName = null;
    /**
     * Password typed in state 470, or null when empty. The menu only ever shows " (*****)" for it,
     * never the text.
     */
    String passwordValue = null;
    long lastSyncTime;
    int adInterval;
    int adCounter;
    byte adMode;
    int launchCount;
    int answerCount;
    int successCount;
    int failureCount; 
    int score2;
    int streak;
    int score;   
    int gradeOneCount;
    int gradeTwoCount;
    int gradeThreeCount;
    int actionCount;
    int cancelCount;
    int sessionCount;
    int dayCounter;
    int syncCount;
    int versionCode;
    int versionNumber = 18;
    boolean locked;
    private Font font;
    private Font boldFont2;
    private Font bodyFont;
    public int screenWidth;
    public int canvasHeight;
    int screenWidth2;
    private int screenHeight;
    private short[] dailyScores;
    /**
     * Static, so every instance shares the day computed by the last constructor run.
     */
    static int today;
    private boolean dirty;
    private TextScreen currentView;
    TextScreen secondaryView;
    private TextScreen errorPage;
    private int animOffset = 0;
    private int animState = 0;
    private BluetoothSync settings;
    private SyncTask syncTask;
    SyncWorker storage;
    private Thread workerThread = new Thread(storage);
    /**
     * Counts answers saved in state 2465 and is printed in the congratulations text when the user
     * leaves with Back.
     */
    private int cardCount = 0;
    /**
     * sourceLang and targetLang are passed to Scheduler.a to build the TextBox titles in state
     * 2465 and are stored in each new Flashcard.
     */
    private short sourceLang;
    private short targetLang;
    private short groupId;
    private short langB;
    
    /**
     * Order matters here: the screen size is read only after the full-screen switch, row sizes are
     * derived from the fonts, and the root menu must be on screenStack before the first screen is
     * drawn.
     */
    public FlashcardCanvas(ObnedorMidlet midlet)
    {
        this.midlet = midlet;
        
        // full-screen mode only where the game API (MIDP 2.0) is present
        try
        {
            Class.forName("javax.microedition.lcdui.game.GameCanvas");
            setFullScreenMode(true);
        }
        catch (Exception exception)
        {
        }

        // Read after setFullScreenMode so that the off-screen buffer covers the full-screen area
        // and not the smaller normal-mode area.
        screenWidth = getWidth();
        canvasHeight = getHeight();
        // Every screen is drawn into this image through graphics and not directly onto the canvas.
        buffer = Image.createImage(screenWidth, canvasHeight);
        graphics = buffer.getGraphics();
        // current day as a spreadsheet serial day number
        FlashcardCanvas.today = (int)(new Date().getTime() / 86400000) + 25569;
        MenuItem.a(this);
        storage = new SyncWorker(this);
        studyTask = new Scheduler(this);
        Session.d = storage.a("REKLAMAM.DAT", Session.e, Session.f);
        // The agreement is shown on the first run according to storage.b, and also whenever
        // versionCode does not match versionNumber below.
        showAgreement = storage.b(false);
        
        // versionNumber is 18, so any other versionCode value forces the welcome and agreement
        // screen again.
        if(versionCode != versionNumber)
        {
            showAgreement = true;
        }
        
        // Counted on every construction, including runs that begin with the agreement screen.
        launchCount++;
        
        // font and boldFont2 are sized from cardState, while bodyFont uses fontSizeIndex for its
        // size and the boldFont byte for its style.
        font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Scheduler.a(cardState));
        boldFont2 = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Scheduler.a(cardState));
        bodyFont = Font.getFont(Font.FACE_SYSTEM, boldFont, Scheduler.a(fontSizeIndex));

        // The value passed to Scheduler.b is one larger when cardState is non-zero. With a bold
        // font height of 12 it is 15 for cardState 0 and 16 otherwise.
        if(cardState == 0)
        {
            screenWidth2 = Scheduler.b(boldFont2.getHeight() + 3, 16);
        }
        else
        {
            screenWidth2 = Scheduler.b(boldFont2.getHeight() + 3 + 1, 16);
        }

        // The body area is what is left after a title row and a footer row of screenWidth2 each. A
        // 320-pixel canvas with 20-pixel rows gives 280.
        screenHeight = canvasHeight - 2 * screenWidth2;
        TextScreen.b = screenWidth;
        // Number of whole rows that fit in the body. With 280 and 20 this is 14; any remainder
        // pixels are dropped by integer division.
        FolderNode.a = screenHeight / screenWidth2;

        // The first MenuItem argument is not the item's list position: Manage & Study is listed
        // first but carries 2, and Daily training is listed second but carries 1.
        screenStack.addElement(
            new FolderNode(
                0, 
                "Obnedor", 
                null, 
                selectLabel, 
                0, 
                null, 
                new MenuItem[] {
                    new MenuItem(2, manageAndStudyLabel),
                    new MenuItem(1, dailyTrainingLabel),
                    new MenuItem(3, syncLabel),
                    new MenuItem(4, settingsLabel),
                    new MenuItem(5, helpLabel),
                    new MenuItem(6, exitLabel)
                }
            )
        );

        // Each screen is built in the same order, title bar, then TextScreen body, then footer
        // with the left and right command labels, and finally transitionTo with the state number.
        if(showAgreement)
        {
            drawTitleBar(graphics, 0, welcomeTitle, null);
            currentView = new TextScreen(licenseText, font, screenWidth2, screenHeight);
            paintRow(graphics, currentView);
            drawFooterBar(graphics, agreeLabel, 0, exitLabel);
            transitionTo(5, 0);
        }
        else
        {
            // Without the agreement, the board for the top of screenStack is drawn, and at this
            // point that is the root menu just pushed.
            drawBoard(graphics, (FolderNode)screenStack.lastElement());
            transitionTo(0, 0);
        }
    }

    /**
     * Only a branch for the current progressState runs. For any other state the method does
     * nothing, and the TextBox stays on the display.
     */
    public final void commandAction(Command cmd, Displayable d)
    {
        byte aNoKeysPressed[];
        int i;

        switch(progressState)
        {
        // One TextBox state serves three fields, and its title picks which one to write, so the
        // titles set where the box opens must equal nameLabel, tagsLabel or commentLabel exactly.
        case 222: // '\336'
            if(cmd == okCommand)
            {
                // The new name goes into three places that must agree: the first CardEntry.a
                // element, the top folder node, and the label of the menu entry at b() - 1 of that
                // node.
                if (textBox.getTitle().equals(nameLabel))
                {
                    ((CardEntry)CardEntry.a.elementAt(0)).a(textBox.getString());
                    ((FolderNode)screenStack.elementAt(screenStack.size() - 1)).a(textBox.getString());
                    ((MenuItem)((FolderNode)screenStack.elementAt(screenStack.size() - 1)).d().elementAt(((FolderNode)screenStack.elementAt(screenStack.size() - 1)).b() - 1))
                    .a(editNameLabel + "  (" + textBox.getString() + ")");
                }
                else
                if (textBox.getTitle().equals(tagsLabel))
                {
                    CardEntry.h = textBox.getString();
                    ((MenuItem)((FolderNode)screenStack.elementAt(screenStack.size() - 1)).d().elementAt(((FolderNode)screenStack.elementAt(screenStack.size() - 1)).b() - 1))
                    .a(editTagsLabel + "  (" + textBox.getString() + ")");
                }
                else
                if (textBox.getTitle().equals(commentLabel))
                {
                    CardEntry.i = textBox.getString();
                    ((MenuItem)((FolderNode)screenStack.elementAt(screenStack.size() - 1)).d().elementAt(((FolderNode)screenStack.elementAt(screenStack.size() - 1)).b() - 1))
                    .a(editCommentLabel + "  (" + textBox.getString() + ")");
                }
                // Reached only after OK. Back skips saving and the confirmation screen and simply
                // shows the canvas again.
                drawTitleBar(graphics, 0, infoTitle, null);
                currentView = new TextScreen(savedMessage, font, screenWidth2, screenHeight);
                paintRow(graphics, currentView);
                drawFooterBar(graphics, okLabel, 0, null);
                transitionTo(223, 1);
            }
            // Dropped before switching back, so the next text-entry state always builds a new box.
            textBox = null;
            midlet.display.setCurrent(midlet.canvas);
            return;

        case 202: // '\312'
            // Empty input is replaced by a single space here and in most other branches, so an
            // empty string is never stored.
            if(cmd == okCommand)
            {
                if (textBox.getString().length() == 0)
                {
                    textBox.setString(" ");
                }
                KeyCodec.b = textBox.getString();
                
                // The title, body and footer are drawn before the display switches back, so the
                // canvas shows the Step 2/3 text at once.
                drawTitleBar(graphics, 0, step2Title, null);
                
                currentView = new TextScreen(
                    step2Label + lineBreak + lineBreak +
                    nativeLanguageHelp, 
                    font, screenWidth2, screenHeight);
                
                paintRow(graphics, currentView);
                drawFooterBar(graphics, okLabel, 0, backLabel);
                transitionTo(203, 1);
            }
            textBox = null;
            midlet.display.setCurrent(midlet.canvas);
            return;

        // Same title test as state 240: the Subfolder name title creates a new entry, and any
        // other title renames the entry at index i.
        case 212: // '\324'
            if(cmd == okCommand)
            {
                if (textBox.getTitle().equals(subfolderNameTitle))
                {
                    if (textBox.getString().length() == 0)
                    {
                        textBox.setString(" ");
                    }
                    // All eight path bytes stay zero here. Unlike state 240, no folder positions
                    // are copied from screenStack.
                    aNoKeysPressed = new byte[8];
                    int j = 0;
                    for (; j < aNoKeysPressed.length; j++)
                    {
                        aNoKeysPressed[j] = 0x00;
                    }

                    // KeyCodec.a is incremented first, and the new value is then passed along with
                    // the name.
                    KeyCodec.a++;
                    KeyCodec.a(textBox.getString(), KeyCodec.a, (byte) 0, aNoKeysPressed);
                    textBox.setString(savingText);
                    // b() - 1 on stack element 1 is used as a zero-based index, the same way
                    // elementAt uses it for the menu entries.
                    i = ((FolderNode)screenStack.elementAt(1)).b() - 1;
                    storage.b(i);
                } else
                {
                    i = ((FolderNode)screenStack.elementAt(1)).b() - 1;
                    if (textBox.getString().length() == 0)
                    {
                        textBox.setString(" ");
                    }
                    // The storage entry and the menu label at the same index i both receive the
                    // new text, so the list matches what was saved.
                    storage.a(i, textBox.getString());
                    ((MenuItem)((FolderNode)screenStack.elementAt(1)).d().elementAt(i)).a(textBox.getString());
                }
                drawTitleBar(graphics, 0, infoTitle, null);
                currentView = new TextScreen(savedMessage, font, screenWidth2, screenHeight);
                paintRow(graphics, currentView);
                drawFooterBar(graphics, okLabel, 0, null);
                transitionTo(217, 1);
            }
            textBox = null;
            midlet.display.setCurrent(midlet.canvas);
            return;

        // Like state 212, but the path array is filled from the folders under the current one.
        case 240: // '\360'
            if(cmd == okCommand)
            {
                if (textBox.getTitle().equals(subfolderNameTitle))
                {
                    if (textBox.getString().length() == 0)
                    {
                        textBox.setString(" ");
                    }
                    aNoKeysPressed = new byte[8];
                    int j = 0;
                    for (; j < aNoKeysPressed.length; j++)
                    {
                        aNoKeysPressed[j] = 0x00;
                    }

                    // Copies screenStack.size() - 3 positions starting at stack element 2. A stack
                    // of 5 fills bytes 0 and 1 from elements 2 and 3 and leaves the other six at
                    // zero.
                    for (j = 0; j < screenStack.size() - 3; j++)
                    {
                        aNoKeysPressed[j] = (byte)((FolderNode)screenStack.elementAt(j + 2)).b();
                    }

                    KeyCodec.a++;
                    KeyCodec.a(textBox.getString(), KeyCodec.a, (byte) 0, aNoKeysPressed);
                    textBox.setString(savingText);
                    i = ((FolderNode)screenStack.elementAt(1)).b() - 1;
                    storage.b(i);
                } else
                {
                    ((FolderNode)screenStack.lastElement()).a(textBox.getString());
                    ((MenuItem)((FolderNode)screenStack.elementAt(screenStack.size() - 2)).d().elementAt(((FolderNode)screenStack.elementAt(screenStack.size() - 2)).b() - 1)).a(textBox.getString());
                    aNoKeysPressed = new byte[8];
                    int j = 0;
                    for (; j < aNoKeysPressed.length; j++)
                    {
                        aNoKeysPressed[j] = 0x00;
                    }

                    for (j = 0; j < screenStack.size() - 3; j++)
                    {
                        aNoKeysPressed[j] = (byte)((FolderNode)screenStack.elementAt(j + 2)).b();
                    }

                    // The rename passes the text and the path to KeyCodec.a, and then calls the
                    // byte-and-path overload with 1, instead of incrementing KeyCodec.a as the
                    // create branch does.
                    KeyCodec.a(textBox.getString(), aNoKeysPressed);
                    KeyCodec.a((byte) 1, aNoKeysPressed);
                    textBox.setString(savingText);
                    i = ((FolderNode)screenStack.elementAt(1)).b() - 1;
                    storage.b(i);
                }
                drawTitleBar(graphics, 0, infoTitle, null);
                currentView = new TextScreen(savedMessage, font, screenWidth2, screenHeight);
                paintRow(graphics, currentView);
                drawFooterBar(graphics, okLabel, 0, null);
                transitionTo(242, 1);
            }
            textBox = null;
            midlet.display.setCurrent(midlet.canvas);
            return;

        // Edits the question or answer of the first card, depending on the box title. b(true) is
        // called in both branches, and only a question edit also renames the top folder node.
        case 122: // 'z'
            if(cmd == okCommand)
            {
                if(textBox.getTitle().equals(questionLabel))
                {
                    if(textBox.getString().length() == 0)
                    {
                        textBox.setString(" ");
                    }
                    ((Flashcard)cards.elementAt(0)).a(textBox.getString());
                    ((Flashcard)cards.elementAt(0)).b(true);
                    ((FolderNode)screenStack.lastElement()).a(textBox.getString());
                } else
                {
                    if(textBox.getString().length() == 0)
                    {
                        textBox.setString(" ");
                    }
                    ((Flashcard)cards.elementAt(0)).b(textBox.getString());
                    ((Flashcard)cards.elementAt(0)).b(true);
                }
                drawTitleBar(graphics, 0, infoTitle, null);
                currentView = new TextScreen(savedMessage, font, screenWidth2, screenHeight);
                paintRow(graphics, currentView);
                drawFooterBar(graphics, okLabel, 0, null);
                transitionTo(126, 1);
            }
            textBox = null;
            midlet.display.setCurrent(midlet.canvas);
            return;

        // Loop for creating cards one after another. The question box and the answer box share
        // this state and are told apart by comparing titles built the same way, from the label
        // plus the Scheduler.a language name in brackets.
        case 2465: 
            if(textBox
                    .getTitle()
                    .equals(
                            new String(questionLabel
                                    + " ("
                                    + Scheduler.a(sourceLang,
                                            this) + ")")))
            {
                if(cmd == okCommand)
                {
                    if(textBox.getString()
                            .length() == 0)
                    {
                        textBox
                                .setString(" ");
                    }
                    // The card is added as soon as the question is confirmed, before any answer
                    // exists, so cards already holds it while the answer box is open.
                    cards
                            .addElement(new Flashcard(
                                    0,
                                    textBox
                                            .getString(),
                                    null, 0, 0,
                                    0, 0,
                                    (byte) 0,
                                    false,
                                    false,
                                    (byte) 0,
                                    0, 0,
                                    sourceLang,
                                    targetLang));
                    textBox = null;
                    // The answer box allows at most 984 characters and opens empty; its title no
                    // longer matches the question title, so the next command goes to the else
                    // branch.
                    textBox = new TextBox(
                            answerLabel
                                    + " ("
                                    + Scheduler.a(targetLang,
                                            this) + ")",
                            null, 984,
                            TextField.ANY);
                    textBox.addCommand(okCommand);
                    textBox.addCommand(backCommand);
                    textBox
                            .setCommandListener(this);
                    midlet.display
                            .setCurrent(textBox);
                }
                else if(cmd == backCommand)
                {
                    // Back on the question box: if no card was made, the folder board is redrawn.
                    // Otherwise a summary with the running cardCount is shown.
                    if(cards.size() == 0)
                    {
                        drawBoard(
                                graphics,
                                (FolderNode) screenStack
                                        .lastElement());
                        transitionTo(2462,
                                -1);
                    }
                    else
                    {
                        drawTitleBar(graphics,
                                0, infoTitle,
                                null);
                        currentView = new TextScreen(
                                congratsPrefix
                                        + cardCount
                                        + congratsSuffix
                                        + shareLabel,
                                font,
                                screenWidth2,
                                screenHeight);
                        paintRow(graphics,
                                currentView);
                        drawFooterBar(
                                graphics,
                                okLabel, 0,
                                null);
                        transitionTo(2468,
                                1);
                    }
                    textBox = null;
                    midlet.display
                            .setCurrent(midlet.canvas);
                }
            }
            else
            {
                // Answer box. OK sets the answer on the last card, shows the saved text with the
                // Create next and Done footer, and stays in state 2465.
                if(cmd == okCommand)
                {
                    if(textBox.getString()
                            .length() == 0)
                    {
                        textBox
                                .setString(" ");
                    }
                    ((Flashcard) cards
                            .lastElement())
                            .b(textBox
                                    .getString());
                    drawTitleBar(graphics, 0,
                            infoTitle, null);
                    currentView = new TextScreen(
                            savedMessage
                                    + lineBreak
                                    + createNextQuestion,
                            font,
                            screenWidth2,
                            screenHeight);
                    paintRow(graphics,
                            currentView);
                    drawFooterBar(
                            graphics,
                            createNextLabel, 0,
                            doneLabel);
                    transitionTo(2465, 1);
                    textBox = null;
                    midlet.display
                            .setCurrent(midlet.canvas);
                    // The count and the stored copy are updated only after a full
                    // question-and-answer pair has been confirmed.
                    cardCount++;
                    i = ((FolderNode) screenStack
                            .elementAt(1)).b() - 1;
                    aNoKeysPressed = new byte[8];
                    for(int j = 0; j < aNoKeysPressed.length; j++)
                    {
                        aNoKeysPressed[j] = (byte)0;
                    }
                    // Copies screenStack.size() - 5 positions, two fewer than state 240, starting
                    // at stack element 2. A stack of 7 fills bytes 0 and 1.
                    for(int j = 0; j < screenStack
                            .size() - 5; j++)
                    {
                        aNoKeysPressed[j] = (byte) ((FolderNode) screenStack
                                .elementAt(j + 2))
                                .b();
                    }
                    storage
                            .a(i,
                                    (Flashcard) cards
                                            .lastElement(),
                                    aNoKeysPressed);
                }
                else if(cmd == backCommand)
                {
                    // Back on the answer box reopens the question box, filled with the last card's
                    // b() value, and removes that card. Pressing OK again on the question creates
                    // it afresh, so the card is never added twice.
                    textBox = null;
                    textBox = new TextBox(
                            questionLabel
                                    + " ("
                                    + Scheduler.a(sourceLang,
                                            this) + ")",
                            ((Flashcard) cards
                                    .lastElement())
                                    .b(),
                            984, TextField.ANY);
                    textBox.addCommand(okCommand);
                    textBox.addCommand(backCommand);
                    textBox
                            .setCommandListener(this);
                    midlet.display
                            .setCurrent(textBox);
                    cards
                            .removeElementAt(cards
                                    .size() - 1);
                }
            }
            return;

        // Edits a card chosen by its position in the folder below the top of screenStack, shifted
        // by an offset that KeyCodec.b computes from the path.
        case 290: // '\442'
            if(cmd == okCommand)
            {
                if (textBox.getString().length() == 0)
                {
                    textBox.setString(" ");
                }
                aNoKeysPressed = new byte[8];
                int j = 0;
                for (; j < aNoKeysPressed.length; j++)
                {
                    aNoKeysPressed[j] = 0x00;
                }

                // Here size() - 4 positions are copied; a stack of 6 fills bytes 0 and 1 from
                // elements 2 and 3.
                for (j = 0; j < screenStack.size() - 4; j++)
                {
                    aNoKeysPressed[j] = (byte)((FolderNode)screenStack.elementAt(j + 2)).b();
                }

                // j is reused as the offset. If b() on the node below the top returns 5 and j is
                // 2, cards element 5 - 1 - 2 = 2 is edited.
                j = KeyCodec.b(aNoKeysPressed);
                Flashcard flashcard = (Flashcard)cards.elementAt(((FolderNode)screenStack.elementAt(screenStack.size() - 2)).b() - 1 - j);
                if (textBox.getTitle().equals(questionLabel))
                {
                    flashcard.a(textBox.getString());
                    flashcard.b(true);
                    ((FolderNode)screenStack.lastElement()).a(flashcard.b());
                } else
                {
                    flashcard.b(textBox.getString());
                    flashcard.b(true);
                }
                drawTitleBar(graphics, 0, infoTitle, null);
                currentView = new TextScreen(savedMessage, font, screenWidth2, screenHeight);
                paintRow(graphics, currentView);
                drawFooterBar(graphics, okLabel, 0, null);
                transitionTo(292, 1);
            } else
            if(cmd == backCommand)
            {
                // Back here redraws the top board before the canvas is shown again, while most
                // other states show the canvas without redrawing.
                drawBoard(graphics, (FolderNode)screenStack.lastElement());
            }
            textBox = null;
            midlet.display.setCurrent(midlet.canvas);
            return;

        // Stores the email or the password typed in. An empty box clears the value to null, and
        // both menu labels are rebuilt from the current values.
        case 470: // '\u01D6'
            if(cmd == okCommand)
            {
                if(textBox.getTitle().equals(emailLabel))
                {
                    if(textBox.getString().length() == 0)
                    {
                        currentFileName = null;
                    } else
                    {
                        currentFileName = textBox.getString();
                    }
                } else
                if(textBox.getString().length() == 0)
                {
                    passwordValue = null;
                } else
                {
                    passwordValue = textBox.getString();
                }
                String email;
                if(currentFileName == null)
                {
                    email = "";
                } else
                {
                    email = currentFileName;
                }
                String password;
                if(passwordValue == null)
                {
                    password = "";
                } else
                {
                    password = " (*****)";
                }
                ((MenuItem)((FolderNode)screenStack.lastElement()).d().elementAt(0)).a(emailLabel + " (" + email + ")");
                ((MenuItem)((FolderNode)screenStack.lastElement()).d().elementAt(1)).a(passwordLabel + password);
                // Changing the email, even to the same text, deletes both stored records named
                // here, empties Session.e and Session.f, and zeroes lastSyncTime and adMode; a
                // password change leaves all of these alone.
                if(textBox.getTitle().equals(emailLabel))
                {
                    syncCount++;
                    SyncWorker.a("REKLAMAB.DAT");
                    SyncWorker.a("REKLAMAM.DAT");
                    Session.e = new Vector();
                    Session.f = new Vector();
                    lastSyncTime = 0L;
                    adMode = 0;
                }
                drawTitleBar(graphics, 0, infoTitle, null);
                currentView = new TextScreen(savedMessage, font, screenWidth2, screenHeight);
                paintRow(graphics, currentView);
                drawFooterBar(graphics, okLabel, 0, null);
                transitionTo(475, 1);
            }
            textBox = null;
            midlet.display.setCurrent(midlet.canvas);
            // break has the same effect as the returns in the other cases, because nothing follows
            // the switch.
            break;

        // Back or an empty box just returns to the canvas. Only OK with text starts a request.
        case 231: // '\347'
            if((cmd == okCommand) && (textBox.getString().length() != 0))
            {
                i = Integer.valueOf(textBox.getString()).intValue();
                midlet.display.setCurrent(midlet.canvas);
                // progressState is set to -1 before the request, so the states handled above
                // cannot match while it runs.
                progressState = -1;
                syncTask = new SyncTask(this ,  storage);
                drawTitleBar(graphics, 0, infoTitle, null);
                currentView = new TextScreen(communicatingText + "..", font, screenWidth2, screenHeight);
                paintRow(graphics, currentView);
                drawFooterBar(graphics, null, 0, null);
                // Forces the first frame onto the screen before the blocking setup calls on
                // syncTask.
                repaint();
                serviceRepaints();
                syncTask.a(110);
                syncTask.a(currentFileName, passwordValue);
                syncTask.b(i);
                // If syncTask.c() returns false, no thread is started and the code goes straight
                // to the result checks.
                if(syncTask.c())
                {
                    Thread thread = new Thread(syncTask);
                    thread.start();
                    int j = 0;
                    // animate trailing dots while the request runs
                    try
                    {
                        // The loop polls the thread every 350 ms and cycles through 0, 1, 2 and 3
                        // dots, so one full cycle takes about 1.4 s.
                        while(thread.isAlive())
                        {
                            if(j == 0)
                            {
                                currentView = new TextScreen(communicatingText, font, screenWidth2, screenHeight);
                                j++;
                            } else
                            if(j == 1)
                            {
                                currentView = new TextScreen(communicatingText + ".", font, screenWidth2, screenHeight);
                                j++;
                            } else
                            if(j == 2)
                            {
                                currentView = new TextScreen(communicatingText + "..", font, screenWidth2, screenHeight);
                                j++;
                            } else
                            if(j == 3)
                            {
                                currentView = new TextScreen(communicatingText + "...", font, screenWidth2, screenHeight);
                                j = 0;
                            }
                            // Repaints are skipped whenever progressState equals 1000, but the
                            // body is still drawn into the buffer.
                            if(progressState != 1000)
                            {
                                repaint();
                                serviceRepaints();
                            }
                            paintRow(graphics, currentView);
                            Thread.sleep(350L);
                        }
                    }
                    catch(InterruptedException interruptedexception) { }
                }
                // Only the first error found is shown: a message from syncTask.b() comes first,
                // then the syncTask.b flag, then the depth check.
                String s = null;
                if(syncTask.b() != null)
                {
                    s = syncTask.b();
                } else
                if(syncTask.b) 
                {
                    s = idNotFoundText;
                } else
                if((CardEntry.b + screenStack.size() - 3) > 8)
                {
                    s = depthOverrunText;
                }
                if(s != null)
                {
                    // On any error, syncTask runs once more with 999 and is waited for by polling
                    // every 50 ms. After that the shared statics are cleared so no partial result
                    // remains.
                    syncTask.a(999);
                    Thread thread = new Thread(syncTask);
                    thread.start();
                    try
                    {
                        while(thread.isAlive())
                        {
                            Thread.sleep(50L);
                        }
                    }
                    catch(InterruptedException interruptedexception1) { }
                    CardEntry.a = null;
                    ResultList.a = null;
                    syncTask = null;
                    drawTitleBar(graphics, 0, infoTitle, null);
                    currentView = new TextScreen(s , font, screenWidth2, screenHeight);
                    paintRow(graphics, currentView);
                    drawFooterBar(graphics, okLabel, 0, null);
                    transitionTo(232, 1);
                } else
                {
                    // On success, the body shows the NAME and FLASHCARDS lines taken from
                    // CardEntry, with Download and Back in the footer.
                    drawTitleBar(graphics, 0, infoTitle, null);
                    currentView = new TextScreen(nameLinePrefix + CardEntry.g + lineBreak + flashcardsLinePrefix + CardEntry.d, font, screenWidth2, screenHeight);
                    paintRow(graphics, currentView);
                    drawFooterBar(graphics, downloadLabel, 0, backLabel);
                    transitionTo(233, 1);
                }
            }
            textBox = null;
            midlet.display.setCurrent(midlet.canvas);
            return;
        }
    }
}
