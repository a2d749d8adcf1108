/*
 * Drives the Obnedor flashcard canvas through numbered screen states. Each handle method reacts to
 * key codes on one screen. It draws the next screen into the shared graphics field with
 * drawTitleBar, paintRow, drawFooterBar or drawBoard, then calls transitionTo to record the new
 * progressState and repaint, sliding the middle area when transitions are on. screenStack holds
 * FolderNode menus with the current one on top, so going back pops it before redrawing. Card
 * creation reads two language codes from a storage record, lets the user pick question and answer
 * languages from pushed menus, then hands over to TextBox screens whose commands return here. Once
 * showErrorScreen reaches state 1000, no later transition runs.
 */
package Obnedor;

import java.util.Date;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

public final class FlashcardCanvas extends Canvas implements Runnable, CommandListener {

    /**
     * A single pilcrow character that every multi-line text in this class puts between its lines.
     * Field initializers run in source order, so this must stay above every string that appends
     * it; moved below them, those strings would get "null" instead.
     */
    public String lineBreak = new StringBuffer().append('\u00b6').toString();
    private String okLabel = "";
    String backLabel = "Back";
    private String questionLabel = "Question";
    private String showAnswerLabel = new String(("Show answer"));
    String gradeLabel = new String(("Grade (1,2,3)"));
    private String shareLabel = new String(("Share to flashcards.example"));
    String range0To10 = new String(("0%-10%"));
    private String addCardsPrefix = "You are about to create and add new flashcards to:   ";
    private String questionsLanguageLabel = new String(("Questions language"));
    private String questionsLanguageHelpText = "Insert the language of questions of flashcards you are about to add.";
    private String answersLanguageLabel = new String(("Answers language"));
    private String answersLanguageHelpText = "Insert the language of answers of flashcards you are about to add.";
    private String congratsPrefix = "Congratulations. You have just created ";
    /**
     * Built at construction from lineBreak. The congratulations screen puts cardCount before this
     * text and shareLabel after it.
     */
    private String congratsSuffix = new StringBuffer().append(" flashcards.").append(lineBreak).append(lineBreak).append("- To share them at flashcards.example (we'll be glad if you do that), just click at ").toString();
    String frenchLabel = new String(("French"));
    private String infoTitle = "Info";
    private String emailLabel = "Email";
    String howToBeginLabel = "How to begin?";
    private String lettersTestLabel = "Letters test";
    private String sampleQuestionJapan = new StringBuffer().append("Question:").append(this.lineBreak).append(this.lineBreak).append("What is the capital of Japan?").toString();
    private String sampleAnswerJapan = new StringBuffer().append("Answer:").append(this.lineBreak).append(this.lineBreak).append("Tokio").toString();

    private String capitalQuestionText = "What is the capital of Great Britain?";
    private String capitalAnswerLondon = "London";

    private String russiaText = "Russia";
    private String moscowText = "Moscow";
    private String chinaText = "China";
    private String beijingText = "Beijing";

    private String appPurposeQuestion = "What is this application for?";
    private String appPurposeAnswer = "It helps you STUDY whatever you want (vocabulary, phrases, formulas, etc.)";

    private String fastestAddQuestion = "What is the fastest way to add flashcards to this phone?";
    private String fastestAddAnswer = "Download thousands of flashcards from www.flashcards.example/search for free";

    private String alphabetsQuestion = "How many alphabets does Obnedor support?";
    private String alphabetsAnswer = "All (including Chinese, Japanese etc.)";
    private String romanLabel = "ROMAN:",
            cyrillicLabel = "CYRILLIC:",
            arabicLabel = "ARABIC:",
            chineseLabel = "CHINESE:",
            germanLabel = "GERMAN:",
            greekLabel = "GREEK:",
            japaneseLabel = "JAPANESE:",
            hebrewLabel = "HEBREW:",
            thaiLabel = "THAI:";
    private String alphabetsNote = "NOTE: Obnedor supports all of the above listed " + "(and many others) alphabets. Nevertheless " + "the correct projection of all leters depends " + "on implementation of java by the " + "manufacturer of your cell phone. Therefore " + "if some alphabets are shown incorrectly and you want to use them " + "the solution is either to ask the manufacturer of your cell phone " + "for the firmware update or to buy a new cell phone.";
    private String appTitle2 = "Obnedor beta";
    private String aboutText = new StringBuffer().append("EXAMPLE SOFTWARE LTD.").append(this.lineBreak).append("www.flashcards.example").append(this.lineBreak).append(this.lineBreak).append("All rights reserved.").append(this.lineBreak).append(this.lineBreak).append("You can freely distribute installation version of this ").append("application (jar and jad file), you can put it on any servers, ").append("give anyone.").toString();
    private String versionText = "Version Obnedor mobile: 1.1.";
    private String freeLicenseText = "You use this application for free (full functionality forever " + "without any limitations, you will sometimes see the advertisement).";
    private String paidLicenseText = "You use the bought version of this application (without advertisement).";
    private String adCountPrefix = "Number of advertisement items on this cell phone ready to be shown: ";

    /**
     * The owning MIDlet; used for its display when a TextBox takes the screen and to exit from the
     * error screen.
     */
    ObnedorMidlet midlet;
    private ByteUtil studyTask;
    private Thread studyThread = new Thread(studyTask);
    int progressState;
    /**
     * The cards of the current session. The tutorial fills it with seven sample cards, and
     * cancelling card creation empties it.
     */
    Vector cards = new Vector();
    private Vector answeredCards = new Vector();
    /**
     * Stack of FolderNode menus; the last element is the menu on screen. Element 1 is the menu
     * whose selected index minus one picks the storage record read for card creation, and elements
     * from index 2 upward name the target folder path.
     */
    public Vector screenStack = new Vector();
    Graphics graphics;
    int mode = 0;
    private TextBox textBox;
    private Command okCommand = new Command(okLabel, Command.OK, 0);
    private Command backCommand = new Command(backLabel, Command.BACK, 1);
    byte cardSide;
    byte cardState;
    boolean transitionsEnabled;
    byte delayIndex;
    boolean allowPredelay;
    boolean autoAfterdelay;
    private byte currentDay;
    byte colorIndex;
    byte gradeThreeRepeatAltIndex;
    byte backStyle;
    byte fontSizeIndex;
    byte boldFont;
    boolean hasExtraButtons;
    byte defaultSize;
    byte flag;
    /**
     * Used as the initial text of the email TextBox.
     */
    String currentFileName = null;
    byte adMode;
    /**
     * Only its last digit is shown: 18 % 10 gives 8, so the info screen reads "Version Obnedor
     * mobile: 1.8".
     */
    int versionNumber = 18;
    private Font font;
    private Font bodyFont;
    public int screenWidth;
    int screenWidth2;
    private int screenHeight;
    private TextScreen currentView;
    TextScreen secondaryView;
    private TextScreen errorPage;
    /**
     * Horizontal slide offset in pixels that transitionTo updates while a slide runs, and resets
     * to 0 when it ends.
     */
    private int animOffset = 0;
    /**
     * Slide direction while a transition runs: 1, -1, or 0 when idle. transitionTo starts no new
     * slide while it is non-zero.
     */
    private int animState = 0;
    SyncWorker storage;
    private int cardCount = 0;
    /**
     * Code of the language chosen for questions. It is taken from langB or groupId and shown in
     * the question TextBox title.
     */
    private short sourceLang;
    /**
     * Code of the language chosen for answers, taken from langB or groupId like sourceLang.
     */
    private short targetLang;
    /**
     * Both this and langB are read as shorts from bytes 62-63 and 64-65 of the selected storage
     * record. They are the only two choices in the question-language and answer-language menus.
     */
    private short groupId;
    private short langB;

    // Key codes: -6/-5 confirm, -7/-11 go back, -1/-2 scroll.
    private void handleEmailEntry(int key) {
        switch (key) {
            case -11:
            case -7:
                drawBoard(graphics, (FolderNode) screenStack.lastElement());
                // Going back redraws the top menu as it is, without popping it, and slides in from
                // the left.
                transitionTo(470, -1);
                break;
            case -2:
            case -1:
                currentView.scroll(key);
                paintRow(graphics, currentView);
                repaint();
                break;
            case -6:
            case -5:
                // The state is set directly instead of through transitionTo. No canvas repaint or
                // slide runs while the TextBox takes the display.
                progressState = 470;
                // At most 64 characters with the email-address input constraint, prefilled with
                // currentFileName.
                textBox = new TextBox(emailLabel, currentFileName, 64, TextField.EMAILADDR);
                textBox.addCommand(okCommand);
                textBox.addCommand(backCommand);
                textBox.setCommandListener(this);
                midlet.display.setCurrent(textBox);
                break;
        }
    }

    /**
     * Every confirm or back key leaves this text screen for state 470 with the top menu redrawn.
     * The two scroll keys move the text instead.
     */
    private void handleBackToPrevious(int key) {
        switch (key) {
            case -11:
            case -7:
            case -6:
            case -5:
                drawBoard(graphics, (FolderNode) screenStack.lastElement());
                transitionTo(470, -1);
                break;
            case -2:
            case -1:
                currentView.scroll(key);
                paintRow(graphics, currentView);
                repaint();
                break;
        }
    }

    private void handleMainMenu(int key) {
        switch (key) {
            case -11:
            case -7:
                // Pops the current menu before drawing the one under it. The stack must hold at
                // least two menus here, or Vector.lastElement throws on the empty stack.
                screenStack.removeElementAt(screenStack.size() - 1);
                drawBoard(graphics, (FolderNode) screenStack.lastElement());
                transitionTo(0, -1);
                break;
            case -6:
            case -5:
                switch (((FolderNode) screenStack.lastElement()).getSelectedIndex()) {
                    // Tutorial deck. Both card lists are cleared and refilled with seven fixed
                    // sample cards, and the body font is rebuilt non-bold at the configured size.
                    case 1:
                        storage.setEnabled(true);
                        currentDay = defaultSize;
                        boldFont = 0;
                        bodyFont = Font.getFont(Font.FACE_SYSTEM, boldFont, ByteUtil.fontSize(fontSizeIndex));
                        cards.removeAllElements();
                        answeredCards.removeAllElements();
                        cards.addElement(new Flashcard(0, sampleQuestionJapan, sampleAnswerJapan, 0, 0, 0, 0, (byte) 0, false, false, (byte) 1, 0, 0, (short) 0, (short) 0));
                        cards.addElement(new Flashcard(0, capitalQuestionText, capitalAnswerLondon, 0, 0, 0, 0, (byte) 0, false, false, (byte) 1, 0, 0, (short) 0, (short) 0));
                        cards.addElement(new Flashcard(0, russiaText, moscowText, 0, 0, 0, 0, (byte) 0, false, false, (byte) 1, 0, 0, (short) 0, (short) 0));
                        cards.addElement(new Flashcard(0, chinaText, beijingText, 0, 0, 0, 0, (byte) 0, false, false, (byte) 1, 0, 0, (short) 0, (short) 0));
                        cards.addElement(new Flashcard(0, appPurposeQuestion, appPurposeAnswer, 0, 0, 0, 0, (byte) 0, false, false, (byte) 1, 0, 0, (short) 0, (short) 0));
                        cards.addElement(new Flashcard(0, fastestAddQuestion, fastestAddAnswer, 0, 0, 0, 0, (byte) 0, false, false, (byte) 1, 0, 0, (short) 0, (short) 0));
                        cards.addElement(new Flashcard(0, alphabetsQuestion, alphabetsAnswer, 0, 0, 0, 0, (byte) 0, false, false, (byte) 1, 0, 0, (short) 0, (short) 0));
                        // The question and answer views both come from the first sample card, so
                        // the study screen opens on it.
                        currentView = createHeaderItem(((Flashcard) cards.elementAt(0)).getQuestion());
                        secondaryView = createFooterItem(((Flashcard) cards.elementAt(0)).getAnswer());
                        drawBackground(graphics);
                        drawTitleBar(graphics, 0, howToBeginLabel, String.valueOf(cards.size()));
                        paintRow(graphics, currentView);
                        // The "Show answer" footer is drawn only on devices with extra buttons;
                        // otherwise the middle area goes straight on to the transition.
                        if (hasExtraButtons) {
                            drawFooterBar(graphics, showAnswerLabel, 0, null);
                        }
                        transitionTo(20, 1);
                        // A new Thread is made on every entry because a Java Thread cannot be
                        // started twice. The task's step is reset to 0 first, so the session
                        // starts from the beginning.
                        studyTask.step = 0;
                        studyThread = new Thread(studyTask);
                        studyThread.start();
                        break;
                    case 2:
                        // Letters test. The text alternates each script label with its sample
                        // line, with blank lines between blocks and alphabetsNote at the end.
                        String cyrillicSample = new StringBuffer().append(new char[]{})
                                .toString();
                        String arabicSample = new StringBuffer().append(new char[]{})
                                .toString();
                        String chineseSample = new StringBuffer().append(new char[]{})
                                .toString();
                        String germanSample = new StringBuffer().append(new char[]{})
                                .toString();
                        String greekSample = new StringBuffer().append(new char[]{})
                                .toString();
                        String japaneseSample = new StringBuffer().append(new char[]{})
                                .toString();
                        String hebrewSample = new StringBuffer().append(new char[]{})
                                .toString();
                        String thaiSample = new StringBuffer().append(new char[]{})
                                .toString();
                        drawTitleBar(graphics, 0, lettersTestLabel, null);
                        String s = new StringBuffer().append(romanLabel).append(lineBreak)
                                .append("").append(lineBreak)
                                .append(lineBreak)
                                .append(cyrillicLabel).append(lineBreak)
                                .append(cyrillicSample).append(lineBreak)
                                .append(lineBreak)
                                .append(arabicLabel).append(lineBreak)
                                .append(arabicSample).append(lineBreak)
                                .append(lineBreak)
                                .append(chineseLabel).append(lineBreak)
                                .append(chineseSample).append(lineBreak)
                                .append(lineBreak)
                                .append(germanLabel).append(lineBreak)
                                .append(germanSample).append(lineBreak)
                                .append(lineBreak)
                                .append(greekLabel).append(lineBreak)
                                .append(greekSample).append(lineBreak)
                                .append(lineBreak)
                                .append(japaneseLabel).append(lineBreak)
                                .append(japaneseSample).append(lineBreak)
                                .append(lineBreak)
                                .append(hebrewLabel).append(lineBreak)
                                .append(hebrewSample).append(lineBreak)
                                .append(lineBreak)
                                .append(thaiLabel).append(lineBreak)
                                .append(thaiSample).append(lineBreak)
                                .append(lineBreak).append(lineBreak)
                                .append(alphabetsNote).toString();
                        currentView = new TextScreen(s, font, screenWidth2, screenHeight);
                        paintRow(graphics, currentView);
                        drawFooterBar(graphics, okLabel, 0, null);
                        // Enters state 550; its text scrolls under the confirm footer.
                        transitionTo(550, 1);
                        break;
                    case 3:
                        drawTitleBar(graphics, 0, appTitle2, null);
                        // The feedback screen shows feedbackText on its own, and both it and the
                        // info screen enter state 560.
                        s = new StringBuffer().append(this.feedbackText).toString();
                        this.currentView = new TextScreen(s, this.font, this.screenWidth2, this.screenHeight);
                        paintRow(graphics, this.currentView);
                        drawFooterBar(graphics, this.okLabel, 0, null);
                        transitionTo(560, 1);
                        break;
                    case 4:
                        drawTitleBar(graphics, 0, appTitle2, null);
                        // The version line appends versionNumber % 10 right after "1.1." and is
                        // followed by two line breaks.
                        s = new StringBuffer().append("").append(this.versionText).append(this.versionNumber % 10).append(this.lineBreak).append(this.lineBreak).toString();
                        // adMode 0 selects the free-license text and 1 the paid-license text. Any
                        // other value adds a fixed error message in place of the license line.
                        if (adMode == 0)
                            s = new StringBuffer().append(s)
                                    .append(this.freeLicenseText)
                                    .toString();
                        else if (this.adMode == 1)
                            s = new StringBuffer().append(s)
                                    .append(this.paidLicenseText)
                                    .toString();
                        else
                            s = new StringBuffer().append(s)
                                    .append("Pozor, error (nahlaste prosím tuto chybu autorům) info o licenci neni free 0 ani koupeny 1.")
                                    .toString();
                        s = new StringBuffer().append(s)
                                .append(this.lineBreak)
                                .append(this.lineBreak)
                                .append(this.adCountPrefix)
                                .append(Advertisements.items.size())
                                .append(this.lineBreak)
                                .append(this.lineBreak)
                                .toString();
                        s = new StringBuffer().append(s).append(this.aboutText).toString();
                        this.currentView = new TextScreen(s, this.font, this.screenWidth2, this.screenHeight);
                        paintRow(graphics, this.currentView);
                        drawFooterBar(graphics, this.okLabel, 0, null);
                        transitionTo(560, 1);
                        break;
                }
                break;
            case -2:
            case -1:
                ((FolderNode) this.screenStack.lastElement()).moveSelection(key);
                drawBoard(graphics, (FolderNode) this.screenStack.lastElement());
                repaint();
                break;
        }
    }

    /**
     * Like handleBackToPrevious, but every confirm or back key returns to state 500.
     */
    private void handleSubmenuBack(int key) {
        switch (key) {
            case -11:
            case -7:
            case -6:
            case -5:
                drawBoard(graphics, (FolderNode) screenStack.lastElement());
                transitionTo(500, -1);
                break;
            case -2:
            case -1:
                currentView.scroll(key);
                paintRow(graphics, currentView);
                repaint();
                break;
        }
    }

    /**
     * Same behaviour as handleSubmenuBack: confirm or back returns to state 500, and the scroll
     * keys move the text.
     */
    private void handleListBack(int key) {
        switch (key) {
            case -11:
            case -7:
            case -6:
            case -5:
                drawBoard(graphics, (FolderNode) screenStack.lastElement());
                transitionTo(500, -1);
                break;
            case -2:
            case -1:
                currentView.scroll(key);
                paintRow(graphics, currentView);
                repaint();
                break;
        }
    }

    /**
     * Only confirm, which exits the MIDlet, and the scroll keys are handled. The back keys are
     * ignored, so the error screen cannot be left any other way.
     */
    private void handleErrorScreen(int key) {
        switch (key) {
            case -6:
            case -5:
                midlet.notifyDestroyed();
                break;
            case -2:
            case -1:
                errorPage.scroll(key);
                // Scrolling redraws the whole error frame: title, text and footer.
                drawTitleBar(graphics, 0, "!!! ERROR !!!", null);
                paintRow(graphics, errorPage);
                drawFooterBar(graphics, "Exit", 0, null);
                repaint();
                break;
        }
    }

    /**
     * Back returns to state 240. Confirm shows the question-language help text and enters state
     * 2453.
     */
    private void handleQuestionsLanguageIntro(int key) {
        switch (key) {
            case -11:
            case -7:
                drawBoard(graphics, (FolderNode) screenStack.lastElement());
                transitionTo(240, -1);
                break;
            case -6:
            case -5:
                drawTitleBar(graphics, 0, questionsLanguageLabel, null);
                currentView = new TextScreen(questionsLanguageHelpText, font, screenWidth2, screenHeight);
                paintRow(graphics, currentView);
                drawFooterBar(graphics, okLabel, 0, backLabel);
                transitionTo(2453, 1);
                break;
            case -2:
            case -1:
                currentView.scroll(key);
                paintRow(graphics, currentView);
                repaint();
                break;
        }
    }

    private void handleLanguageDetails(int key) {
        switch (key) {
            case -11:
            case -7:
                // Path of the target folder, built from the folders below the first two stack levels.
                String str = "";
                // With four menus on the stack, the loop runs for i = 0 and 1 and yields
                // "titleOf2/titleOf3/". With two or fewer, the path stays empty.
                for (int i = 0; i < screenStack.size() - 2; i++) {
                    str = new StringBuffer().append(str).append(((FolderNode) screenStack.elementAt(i + 2)).getTitle()).append("/").toString();
                }
                drawTitleBar(graphics, 0, infoTitle, null);
                currentView = new TextScreen(new StringBuffer().append(addCardsPrefix).append(str).toString(), font, screenWidth2, screenHeight);
                paintRow(graphics, currentView);
                drawFooterBar(graphics, okLabel, 0, backLabel);
                // Back here moves backward to state 2450, the "about to add" info screen, and
                // slides in from the left.
                transitionTo(2450, -1);
                break;
            case -6:
            case -5:
                // The record index is the selected index of the second menu minus one, so a
                // selection of 1 reads record 0. The record must have at least 66 bytes for
                // indices 62 to 65.
                byte[] fileRecord = storage.readRecord(((FolderNode) screenStack.elementAt(1)).getSelectedIndex() - 1);
                groupId = ByteUtil.toShort(fileRecord[62], fileRecord[63]);
                langB = ByteUtil.toShort(fileRecord[64], fileRecord[65]);
                // Pushes the question-language menu. Item 1 names langB and item 2 names groupId,
                // the order the selection cases below rely on.
                screenStack.addElement(new FolderNode(0, questionsLanguageLabel, null, okLabel, 0, backLabel, new MenuItem[]{new MenuItem(0, ByteUtil.languageName(langB, this)), new MenuItem(0, ByteUtil.languageName(groupId, this))}));
                drawBoard(graphics, (FolderNode) screenStack.lastElement());
                transitionTo(2456, 1);
                break;
            case -2:
            case -1:
                currentView.scroll(key);
                paintRow(graphics, currentView);
                repaint();
                break;
        }
    }

    private void handleAnswerLanguageChoice(int key) {
        switch (key) {
            case -11:
            case -7:
                // Back pops the question-language menu pushed on confirm and shows its help text
                // again in state 2453.
                screenStack.removeElementAt(screenStack.size() - 1);
                drawTitleBar(graphics, 0, infoTitle, null);
                currentView = new TextScreen(questionsLanguageHelpText, font, screenWidth2, screenHeight);
                paintRow(graphics, currentView);
                drawFooterBar(graphics, okLabel, 0, backLabel);
                transitionTo(2453, -1);
                break;
            case -6:
            case -5:
                // Selection 1 maps to langB and 2 to groupId. Any other index leaves sourceLang
                // unchanged.
                switch (((FolderNode) screenStack.lastElement()).getSelectedIndex()) {
                    case 1:
                        sourceLang = langB;
                        break;
                    case 2:
                        sourceLang = groupId;
                        break;
                }
                drawTitleBar(graphics, 0, answersLanguageLabel, null);
                currentView = new TextScreen(answersLanguageHelpText, font, screenWidth2, screenHeight);
                paintRow(graphics, currentView);
                drawFooterBar(graphics, okLabel, 0, backLabel);
                transitionTo(2459, 1);
                break;
            case -2:
            case -1:
                ((FolderNode) screenStack.lastElement()).moveSelection(key);
                drawBoard(graphics, (FolderNode) screenStack.lastElement());
                repaint();
                break;
        }
    }

    /**
     * Confirm pushes the answer-language menu, with items in the same order as the question menu.
     * Back returns to the question menu in state 2456.
     */
    private void handleAnswersLanguageCreate(int key) {
        switch (key) {
            case -11:
            case -7:
                drawBoard(graphics, (FolderNode) screenStack.lastElement());
                transitionTo(2456, -1);
                break;
            case -6:
            case -5:
                screenStack.addElement(new FolderNode(0, answersLanguageLabel, null, okLabel, 0, backLabel, new MenuItem[]{new MenuItem(0, ByteUtil.languageName(langB, this)), new MenuItem(0, ByteUtil.languageName(groupId, this))}));
                // When the question language is the first item, the selection is moved once as the
                // -2 key would move it, so the answer menu does not open on the first entry.
                if (sourceLang == langB) {
                    ((FolderNode) screenStack.lastElement()).moveSelection(-2);
                }
                drawBoard(graphics, (FolderNode) screenStack.lastElement());
                transitionTo(2462, 1);
                break;
            case -2:
            case -1:
                currentView.scroll(key);
                paintRow(graphics, currentView);
                repaint();
                break;
        }
    }

    private void handleAnswerCardCreation(int key) {
        switch (key) {
            case -11:
            case -7:
                // Back pops the answer-language menu and shows the answer-language help again in
                // state 2459.
                screenStack.removeElementAt(screenStack.size() - 1);
                drawTitleBar(graphics, 0, answersLanguageLabel, null);
                currentView = new TextScreen(answersLanguageHelpText, font, screenWidth2, screenHeight);
                paintRow(graphics, currentView);
                drawFooterBar(graphics, okLabel, 0, backLabel);
                transitionTo(2459, -1);
                break;
            case -6:
            case -5:
                // Same mapping as for the question language: 1 gives langB, 2 gives groupId.
                switch (((FolderNode) screenStack.lastElement()).getSelectedIndex()) {
                    case 1:
                        targetLang = langB;
                        break;
                    case 2:
                        targetLang = groupId;
                        break;
                }
                // Set directly, as with the email box. The question TextBox, titled with the
                // question language name, then takes the display.
                progressState = 2465;
                // Question text allows up to 984 characters with no input constraint.
                textBox = new TextBox(new StringBuffer().append(questionLabel).append(" (").append(ByteUtil.languageName(sourceLang, this)).append(")").toString(), null, 984, TextField.ANY);
                textBox.addCommand(okCommand);
                textBox.addCommand(backCommand);
                textBox.setCommandListener(this);
                midlet.display.setCurrent(textBox);
                break;
            case -2:
            case -1:
                ((FolderNode) screenStack.lastElement()).moveSelection(key);
                drawBoard(graphics, (FolderNode) screenStack.lastElement());
                repaint();
                break;
        }
    }

    /**
     * Back ends creation: the summary with cardCount and the share hint is shown, and the state
     * becomes 2468. Confirm opens another question TextBox without changing progressState.
     */
    private void handleCreatedCardsSummary(int key) {
        switch (key) {
            case -11:
            case -7:
                drawTitleBar(graphics, 0, infoTitle, null);
                currentView = new TextScreen(new StringBuffer().append(congratsPrefix).append(cardCount).append(congratsSuffix).append(shareLabel).toString(), font, screenWidth2, screenHeight);
                paintRow(graphics, currentView);
                drawFooterBar(graphics, okLabel, 0, null);
                transitionTo(2468, 1);
                break;
            case -6:
            case -5:
                textBox = new TextBox(new StringBuffer().append(questionLabel).append(" (").append(ByteUtil.languageName(sourceLang, this)).append(")").toString(), null, 984, TextField.ANY);
                textBox.addCommand(okCommand);
                textBox.addCommand(backCommand);
                textBox.setCommandListener(this);
                midlet.display.setCurrent(textBox);
                break;
            case -2:
            case -1:
                currentView.scroll(key);
                paintRow(graphics, currentView);
                repaint();
                break;
        }
    }

    private void handleCancelCardCreation(int key) {
        switch (key) {
            case -11:
            case -7:
            case -6:
            case -5:
                // The two pops remove the answer-language and question-language menus pushed
                // during creation. The card list is then cleared and the folder menu under them is
                // shown in state 240.
                screenStack.removeElementAt(screenStack.size() - 1);
                screenStack.removeElementAt(screenStack.size() - 1);
                cards.removeAllElements();
                drawBoard(graphics, (FolderNode) screenStack.lastElement());
                transitionTo(240, -1);
                break;
            case -2:
            case -1:
                currentView.scroll(key);
                paintRow(graphics, currentView);
                repaint();
                break;
        }
    }

    /**
     * Records next as progressState and repaints. direction 1 slides the middle area in from the
     * right, -1 from the left, and 0 repaints without sliding. The slide runs as a busy loop on
     * the calling thread for about 110 ms, calling serviceRepaints each pass, so the call returns
     * only after the animation ends.
     */
    final void transitionTo(int next, int direction) {
        // State 1000 is the error screen, so once it is reached every later call returns at once
        // and the state never changes again.
        if (this.progressState == 1000) {
            return;
        }
        this.progressState = next;

        if (!transitionsEnabled) {
            repaint();
            serviceRepaints();
            return;
        }

        // No slide for direction 0, or while one is already running; animState non-zero marks a
        // slide in progress.
        if (direction == 0 || this.animState != 0) {
            repaint();
            serviceRepaints();
            return;
        }

        this.animState = direction;
        FlashcardCanvas self = this;
        long time = new Date().getTime();

        // Slide the middle area in from the left (-1) or from the right (1) for 110 ms.
        if (self.animState != 1) {
            if (self.animState == -1) {
                self.animState = 1;
                // During these two repaints animState is temporarily 1, then set back to -1 for
                // the loop. The bands repainted are the one from y 0 and the one from y
                // screenWidth2 + screenHeight, each screenWidth2 high.
                self.repaint(0, 0, self.screenWidth, self.screenWidth2);
                self.serviceRepaints();
                self.repaint(0, self.screenWidth2 + self.screenHeight, self.screenWidth, self.screenWidth2);
                self.serviceRepaints();
                self.animState = -1;
                while (new Date().getTime() - time <= 110) {
                    // The offset grows with elapsed time. With screenWidth 240, 55 ms gives 55 *
                    // 240 / 110 = 120, and it reaches 240 at 110 ms. Only the middle band from y
                    // screenWidth2, screenHeight high, is repainted.
                    self.animOffset = (int) (new Date().getTime() - time) * self.screenWidth / 110;
                    self.repaint(0, self.screenWidth2, self.screenWidth, self.screenHeight);
                    self.serviceRepaints();
                }
                // Resetting state and offset before the full repaint draws the final frame
                // unshifted and lets the next transition slide again.
                self.animState = 0;
                self.animOffset = 0;
                self.repaint();
                self.serviceRepaints();
            }
            return;
        }

        self.repaint(0, 0, self.screenWidth, self.screenWidth2);
        self.serviceRepaints();
        self.repaint(0, self.screenWidth2 + self.screenHeight, self.screenWidth, self.screenWidth2);
        self.serviceRepaints();
        while (new Date().getTime() - time <= 110) {
            // For direction 1 the offset counts down from screenWidth toward 0. With screenWidth
            // 240, 55 ms gives 240 - 120 = 120.
            self.animOffset = self.screenWidth - (int) (new Date().getTime() - time) * self.screenWidth / 110;
            self.repaint(0, self.screenWidth2, self.screenWidth, self.screenHeight);
            self.serviceRepaints();
        }
        self.animState = 0;
        self.animOffset = 0;
        self.repaint();
        self.serviceRepaints();
    }

    /**
     * Builds the error text page, draws the title, text and Exit footer, and enters state 1000
     * with direction 0, so it repaints at once and no later transitionTo call can leave it.
     */
    public final void showErrorScreen(String reason) {
        errorPage = new TextScreen(new StringBuffer().append("Error: ").append(reason).toString(), font, screenWidth2, screenHeight);
        drawTitleBar(graphics, 0, "!!! ERROR !!!", null);
        paintRow(graphics, errorPage);
        drawFooterBar(graphics, "Exit", 0, null);
        transitionTo(1000, 0);
    }
}
