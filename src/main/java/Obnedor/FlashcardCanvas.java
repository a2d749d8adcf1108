/*
 * Holds the English text of a full-screen canvas as instance fields: screen titles, command
 * labels, option choices, and multi-paragraph help and error messages, grouped by the screen they
 * serve. Short labels are plain literals. Longer texts are assembled once per instance by
 * StringBuffer chains that splice in the marker held in lineBreak, so their content depends on
 * Java running field initialisers from top to bottom. Package-private fields can be read by other
 * classes in the package, while private ones stay inside this class. Several strings are fragments
 * meant to be joined around a number, a name or an email, so their leading and trailing spaces
 * carry meaning.
 */
package Obnedor;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CommandListener;

/**
 * Declared final, so it cannot be subclassed. As a Canvas that also implements Runnable and
 * CommandListener, one object can be drawn by the MIDP display, run on a thread and receive
 * command events. Every instance builds its own copy of all the non-static text fields below when
 * it is constructed.
 */
public final class FlashcardCanvas extends Canvas implements Runnable, CommandListener {

    /**
     * Holds a one-character string made from the pilcrow code point. The StringBuffer chains below
     * append it wherever a break is wanted, using two in a row between paragraphs. Instance
     * initialisers run in source order, so this field is set before any chain reads it. If a chain
     * were moved above this line, append would receive null and insert the four letters "null".
     * Reassigning the field later does not change texts that are already built.
     */
    public String lineBreak = new StringBuffer().append( '\u00B6').toString(); //pilcrow sign
    /**
     * Because it is static, one value is shared by every instance and outlives any single canvas.
     * It starts at 0 and, as a byte, holds only -128 to 127.
     */
    static byte canvasMode = 0;

    // <editor-fold defaultstate="collapsed" desc=" TEXT distribution">                                                  
    
    //GENERAL
    private String welcomeTitle = "WELCOME";
    private String licenseText =
            new StringBuffer ()
          .append ("Important:")
          .append (lineBreak)
          .append ("- Welcome to Obnedor Mobile - a free application that helps you study whatever you want, e.g. vocabulary or phrases in various languages.")
          .append (lineBreak)
          .append (lineBreak)
          .append ("- Obnedor has been awarded many times, e.g. in the Million Idea competition (2nd place of 174 projects).")
          .append (lineBreak)
          .append (lineBreak)
          .append ("- It can take you some time before you completely get a full potential of Obnedor. Please be a little bit patient. Once you get it, you will want to use Obnedor forever.")
          .append (lineBreak)
          .append (lineBreak)
          .append ("- This version contains a sample of phrases. You can download THOUSANDS MORE FLASHCARDS directly to this mobile phone via internet for FREE. You can also use this application offline.")
          .append (lineBreak)
          .append (lineBreak)
          .append ("- Obnedor is also available for your computer. You can download Obnedor PC at flashcards.example/download for free")
          .append (lineBreak)
          .append (lineBreak)
          .append ("- You can completely synchronize the Mobile and the PC version via bluetooth.")
          .append (lineBreak)
          .append (lineBreak)
          .append ("- You can read the licence agreement at flashcards.example/terms")
          .append (lineBreak)
          .append ("If you agree, click at the I agree button. Otherwise, exit the application.")
          .toString();
    
    /**
     * Uses doubled markers between topic groups and single markers inside a group. Like every
     * chain here, it is built once per instance at construction, not on each display.
     */
    private String feedbackText = 
            new StringBuffer ()
          .append ("You can send us your feedback.")
          .append (lineBreak)
          .append (lineBreak)
          .append ("Send your opinion, remarks or suggestions at flashcards.example/feedback")
          .append (lineBreak)
          .append ("Are you a company? We can cooperate.")
          .append (lineBreak)
          .append (lineBreak)
          .append ("You can contact us even if you want just to praise us.")
          .append (lineBreak)
          .append ("We'll be glad.")
          .append (lineBreak)
          .append (lineBreak)
          .append ("If you like Obnedor we will be glad if you tell your friends about it.")
          .append (lineBreak)
          .append ("We will reply to all the emails!")
          .toString();

    /**
     * The same words appear inside licenseText, which tells the user which button to press.
     */
    private String agreeLabel = "I agree";
    /**
     * The escaped quotation marks become literal quotes around the course name in the shown text.
     */
    private String shortCourseePrompt = "Run short \"How to begin course\" now?";
    private String highlyRecommendedNote = "(highly recommended)";
    /**
     * This menu label differs from dailyTrainingLabel2, which is a statistics caption that ends in
     * a colon and two spaces.
     */
    private String dailyTrainingLabel = "Daily training";
    private String manageAndStudyLabel = "Manage & Study";
    private String syncLabel = "Synchronize with PC";
    private String settingsLabel = "Settings";
    private String helpLabel = "Help";
    private String sendFeedbackLabel = "Send feedback";
    private String exitLabel = "Exit";
    private String selectLabel = "Select";
    private String okLabel = "Ok";
    /**
     * Package-private, like the other fields without private, so classes in the same package can
     * read it directly.
     */
    String backLabel = "Back";
    private String yesLabel = "Yes";
    private String noLabel = "No";
    private String saveLabel = "Save";
    private String studyLabel = "Study";

    //DAILY TRAINING
    private String noDatabaseText =  
          new StringBuffer()
          .append ("There is no database - nothing to train.")
          .append (lineBreak)
          .append (lineBreak)
          .append ("To use Daily training please create a new database and add new flashcards into it. There are three possible ways of doing it:")
          .append (lineBreak)
          .append ("- 1. Create a new database and write new flashcards manually on this cell phone (Main menu > Manage & Study > Create new). Or..")
          .append (lineBreak)
          .append ("- 2. Create new database and add new flashcards to it on your computer (PC) and then synchronize them over bluetooth  (Main menu > Pc synchronization). Or..")
          .append (lineBreak)
          .append ("- 3. Visit www.flashcards.example/search and download flashcards form the internet directly to this phone (free).")
          .toString ();
    
    /**
     * Declared before dailyNeedStudyMessage, which appends this whole text. If the order were
     * reversed, that message would contain "null" in place of this help.
     */
    private String dailyTrainingHelpText = 
            new StringBuffer ()
          .append ("You should use Daily training every day (once for each database). Daily training helps you to remember flashcards till the end of your life. Obnedor itself determines when you see the flashcard within Daily training next time (it depends on history of your grading of the flashcard).")
          .append (lineBreak)
          .append (lineBreak)
          .append ("Flashcards you know well are included in Daily training very rarely (once a year). Flashcards you can't remember are included in Daily training often (every day). Therefore Daily training helps you focus on flashcards you can't remember and doesn't waste your time with flashcards you know.")
          .append (lineBreak)
          .append (lineBreak)
          .append ("Daily training contains all flashcards from the selected database that you have studied before (flashcards not marked by the \"NEW\" icon), if you have not switched of the \"Use in Daily training\" parameter.")
          .toString ();
    
    /**
     * The second line begins and ends with a space, and these spaces are kept in the displayed
     * text.
     */
    private String emptyDailyMessage = 
            new StringBuffer ()
          .append ("There is nothing more to train in - Daily training mode - in this database today.")
          .append (lineBreak)
          .append (" Please select another database. ")
          .toString ();
    
    private String congratulationsTitle = "Congratulations!";

    /**
     * The menu path in this message is plain text. It is not built from manageAndStudyLabel or
     * propertiesLabel, so renaming those labels does not update it.
     */
    private String dailyDoneMessage = 
            new StringBuffer ()
          .append ("You have successfully managed all \"Daily training\" planned for today.")
          .append (lineBreak)
          .append ("To study more and study new flashcards, please use:  Main menu > Manage & Study > Properties > Study.")
          .toString ();
    
    /**
     * The first append gets one string joined from two literals with +, which Java treats as a
     * single constant. A blank gap follows, and then the full dailyTrainingHelpText as it stood
     * when this initialiser ran. The help text therefore appears twice in the program's data, once
     * on its own and once here.
     */
    private String dailyNeedStudyMessage = 
            new StringBuffer () 
          .append ("TO USE DAILY TRAINING YOU HAVE TO STUDY SOME NEW FLASHCARDS FIRST (MAIN MENU > MANAGE & STUDY > ACTIONS > STUDY ) and then " +
            "wait at least one day (before flashcards you know worst are included in Daily training).")
          .append (lineBreak)
          .append (lineBreak) 
          .append (dailyTrainingHelpText)
          .toString ();
    
    /**
     * Built only from literals joined with +, with no lineBreak, so it is one unbroken paragraph.
     * Being a constant expression, it does not depend on the order of the fields around it.
     */
    private String dailyCorruptMessage =
            "We are very sorry for this error. There are no flashcards for today's Daily training although there are supposed to be. "+
            "That means, that the database is corrupted. To repair this error, please, sychronize the database. "+
            "If the sychronization fails (the data is corrupted too much), delete this application from your mobile phone, install it again a sychronize. "+ 
            "Thank you for your understanding.";

    private String continueStudyingLabel = "Continue studying";
    /**
     * Package-private, so other classes in the package can use it as a title.
     */
    String appTitle = "Obnedor";

    //DAILY TRAINING - FLASHCARD VIEW
    private String questionLabel = "Question";
    private String answerLabel = "Answer";
    /**
     * Both lines start with "- " bullets, and a single marker separates them.
     */
    private String lastDailyMessage = new StringBuffer ()
            .append("- This is the last time this flashcard is shown in Daily training. ")
            .append(lineBreak)
            .append("- You can add this flashcard back to Daily training in Main menu > Manage & Study.")
            .toString ();
    
    private String dailySettingSavedMessage = "- Setting \"Use in daily training\" of this flashcard was successfully changed and saved.";

    private String showAnswerLabel = "Show answer";
    /**
     * The three grading labels below give the choices. gradeRepeatInHelp and repeatHelp define
     * grade 3 as not knowing the answer at all.
     */
    String gradeLabel = "Grade (1,2,3)";
    private String continueLabel = "Continue";
    /**
     * The three answer labels run from best to worst recall. The last one matches what the help
     * texts call grade 3.
     */
    private String knewItLabel = "I knew it";
    private String kindOfKnewItLabel = "I kind of knew it";
    private String didNotKnowItLabel = "I didn't know it";
    /**
     * Ends with a space so a count can follow. Joined as prefix + 12 + flashcardsSuffix, it reads
     * "You have just perused 12 flashcards."
     */
    private String perusedPrefix = "You have just perused ";
    private String flashcardsSuffix = " flashcards.";
    /**
     * All four schedule phrases start with two spaces, so they line up after a heading.
     */
    private String immediatelyText = "  immediately";
    private String tomorrowText = "  tomorrow";
    /**
     * Joined around a day count, inDaysPrefix + 5 + daysSuffix gives "  in 5 days", which lines up
     * with tomorrowText.
     */
    private String inDaysPrefix = "  in ";
    private String daysSuffix = " days";

    //DATABASE (FOLDER) BROWSER
    private String newUsersInfoTitle = "INFORMATION FOR NEW USERS:";
    /**
     * The third bullet names the Actions and Study steps, whose texts match actionsLabel and
     * studyLabel. Those labels and this text have to be kept in step by hand.
     */
    private String newUsersInfoText = new StringBuffer ()
            .append("- Databases are organized into a structure of folders (like folders on your hard disk in your computer).")
            .append(lineBreak)
            .append(lineBreak)
            .append("- Each folder can contain another folders and flashcards (e.g. language phrases or vocabulary).")
            .append(lineBreak)
            .append(lineBreak)
            .append("- If you want to study flashcards from some folder, move the cursor above the folder and select - Actions - Study.")
            .toString();
    /**
     * Package-private, so other classes can build the same command title.
     */
    String actionsLabel = "Actions";
    private String propertiesLabel = "Properties";
    private String myDatabasesLabel = "My databases";
    private String changeDatabaseLanguagesLabel = "Change languages of the database";
    private String createNewLabel = "Create new";
    /**
     * The figure 65 is literal text. Nothing here ties it to a constant, so it must be matched by
     * hand to whatever limit is applied.
     */
    private String maxDatabasesMessage = "Sorry, the maximum number of databases at the same time is 65. You have reached this limit.";
    
    //DATABASE (FOLDER) STEP BY STEP DATABASE CREATION
    private String databaseNameLabel = "Database name";
    /**
     * The three step titles use a fixed total of 3, which agrees with the count stated in
     * newDatabaseIntroText.
     */
    private String step1Title = "Step 1/3";
    private String step2Title = "Step 2/3";
    private String step3Title = "Step 3/3";
    /**
     * Describes only step 1 and lists example names, one per line after single markers. The
     * language choices for the later steps are covered by nativeLanguageHelp and
     * studyingLanguageHelpText.
     */
    private String newDatabaseIntroText = new StringBuffer()
            .append("Creation of a new database consists of 3 simple steps.")
            .append(lineBreak)
            .append(lineBreak)
            .append("Step 1")
            .append(lineBreak)
            .append("- Fill in the name of new flashcards database.")
            .append(lineBreak)
            .append(lineBreak)
            .append("Name examples:")
            .append(lineBreak)
            .append("- Spanish")
            .append(lineBreak)
            .append("- English")
            .append(lineBreak)
            .append("- Capital cities of states")
            .toString();
    private String step2Label = "Step 2";
    private String step3Label = "Step 3";
    /**
     * Two bullets separated by a single marker. Its example deliberately mirrors the one in
     * studyingLanguageHelpText.
     */
    private String nativeLanguageHelp = 
            new StringBuffer ()
          .append ("- Choose the language you know better (probably your native language).")
          .append (lineBreak)
          .append ("- E.g. If you are an American and you want to study Spanish  in this database choose \"English\" in this field.")
          .toString ();
    /**
     * Ends with a Note paragraph, set off by a blank gap, that allows both languages to be the
     * same. shareHelpText repeats that rule in its own words.
     */
    private String studyingLanguageHelpText = 
            new StringBuffer ()
          .append ("- 'Choose the language you are studying.")
          .append (lineBreak)
          .append ("- E.g. If you are an American and you want to study Spanish in this database choose \"Spanish\" in this field.")
          .append (lineBreak)
          .append (lineBreak)
          .append ("Note:")
          .append (lineBreak)
          .append ("- You can also set both languages the same (e.g. If you are studying capital cities of states and you have flashcards like \"USA\" and \"Washington, D.C\", choose both languages e.g. \"English\").")
          .toString ();
    

    //DATABASE OR FOLDER ACTIONS (EDIT, SHARE, DELETE, STUDY...)
    private String openLabel = "Open";
    private String renameLabel = "Rename";
    private String deleteLabel = "Delete";
    /**
     * This confirmation is for a whole database. deleteConfirmMsg covers a folder and
     * deleteConfirmMessage covers a single flashcard. The three names are close but the texts are
     * different.
     */
    private String deleteConfirmText = "Do you really want to delete the whole database including its all branches and flashcards?";
    private String downloadFromWebLabel = "Download from web";
    /**
     * The numbered steps are separated by single markers, with a blank gap after the heading line.
     */
    private String downloadHelpText = new StringBuffer()
            .append("To find flashcards and download to this mobile phone")
            .append(lineBreak)
            .append(lineBreak)
            .append("1. Visit www.flashcards.example/search and find flashcards you want")
            .append(lineBreak)
            .append("2. Click on \"FREE DOWNLOAD\" in your browser")
            .append(lineBreak)
            .append("3. Follow the next simple instructions")
            .toString();

    //SYNCHRONIZATION PANEL
    private String adsMessage = "Application has no more ads items. Therefore it will now connect to flashcards.example and will copy some new ads items.";
    /**
     * Starts with a "- " bullet like the other notes, so it can sit in the same list style.
     */
    private String connectNote = "- Please fill in your Email and Password to connect to flashcards.example";
    /**
     * The final append is followed directly by toString() on the same line. The text is still
     * three bullets after a heading, joined by single markers.
     */
    private String signUpInstructionsText = new StringBuffer()
            .append("To Sign up in seconds:")
            .append(lineBreak)
            .append("- Now visit www.flashcards.example/signup in browser on your PC and Sign up (free)")
            .append(lineBreak)
            .append("- Here (on this mobile phone) - fill in Login (email) and Password from Signing up")
            .append(lineBreak)
            .append("- Done. Use the full potential of Obnedor - download flashcards in various languages and share your flashcards with other users")            .toString();
    private String fillInLabel = "Fill in now";
    private String updateLabel = "Update now";

    //DATABASE (FOLDER) CONTENT - Current flashcard or folder
    private String folderPrefix = "Folder: ";
    /**
     * Both prefixes end with ": " so a name can follow. For example, folderPrefix + "Spanish"
     * gives "Folder: Spanish".
     */
    private String flashcardPrefix = "Flashcard: ";
    private String upLabel = "Up";
    private String emptyLabel = "empty";
    /**
     * Its text differs from studyLabel only in being uppercase.
     */
    private String studyLabel2 = "STUDY"; //second - 2
    private String createCardsLabel = "Create new flashcards";
    private String shareLabel = "Share to flashcards.example";
    private String newSubfolderLabel = "New subfolder";
    private String renameFolderLabel = "Rename folder";
    private String deleteFolderLabel = "Delete folder";

    //DATABASE (FOLDER) CONTENT - CURRENT FOLDER - STUDY SETTINGS
    private String includeSubfoldersLabel = "Include subfolders";
    private String randomOrderLabel = "Random order";
    private String knowledgeRangeLabel = "Knowledge range";
    /**
     * The number chosen under repeatInLabel sets how many other cards come first. With choice4,
     * four other flashcards are shown before the missed one returns.
     */
    private String gradeRepeatInHelp = "- If grade=3, repeat in: If your grade is equal to \"3\" (you didn't know the answer at all) you are always asked the actual flashcard \"immediately\" again. This option specifies the rate of immediateness. E.g. if set to \"4\", you are always asked another four flashcards and then the one you didn't know.";
    /**
     * Explains the repeat1x and repeat2x choices: one or two immediate re-asks of a card graded 3.
     */
    private String repeatHelp = "- If grade=3, repeat: If set to \"1x\" and your grade is equal to \"3\" (you didn't know the answer at all) you are always asked the actual flashcard immediately again once. If set to \"2x\" you are asked immediately again twice.";

    //DATABASE (FOLDER) CONTENT - CURRENT FOLDER - STUDY SETTINGS
    private String startLabel = "Start";
    private String studyNewLabel = "Study new flashcards";
    /**
     * One of three empty-result messages, one for each study mode. This one goes with
     * studyNewLabel, noStudiedBeforeMessage goes with studyBeforeLabel, and
     * noStudiedBeforeInRangeMessage goes with worstKnownLabel.
     */
    private String noNewFlashcardsMessage = "There are no new flashcards in this folder.";
    private String studyNewHelp = new StringBuffer()
            .append("- Allows you to study new (never studied before) flashcards.")
            .append(lineBreak)
            .append("- All these flashcards are marked with the icon with \"NEW\" sign.")
            .toString();
    private String studyBeforeLabel = "Study studied before";
    /**
     * Has the same text as studyBeforeLabel. The two are separate fields, so changing one leaves
     * the other as it is.
     */
    private String studyBeforeLabelAlt = "Study studied before";
    private String noStudiedBeforeMessage = "There are no studied before flashcards in this folder.";
    private String studiedBeforeHelp = new StringBuffer()
            .append("- Allows you to study all studied before flashcards.")
            .append(lineBreak)
            .append("- \"Studied before\" means all flashcards marked with any other than the icon with \"NEW\" sign.")
            .toString();
    private String worstKnownLabel = "Worst known studied before";
    /**
     * Has the same text as worstKnownLabel. Each can be changed without affecting the other.
     */
    private String worstKnownLabel2 = "Worst known studied before";
    private String noStudiedBeforeInRangeMessage = "There are no studied before flashcards in this folder with selected knowledge range.";
    private String studiedBeforeInRangeHelp = new StringBuffer()
            .append("- Allows you to study studied before flashcards with selected knowledge index.")
            .append(lineBreak)
            .append("- This studying mode allows you to concentrate on the worst known flashcards (=flashcards with the worst knowledge index).")
            .toString();
    /**
     * The ten knowledge ranges all start at 0% and raise the upper bound in steps of 10. The last
     * one is marked as covering all cards. percent50Label is the 50% step, kept under that name.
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

    //DATABASE (FOLDER) CONTENT - CURRENT FOLDER - STATISTICS (ONLY)
    private String statisticsLabel = "Statistics";
    /**
     * The first header is for counts in one folder, the second for counts that include every
     * subfolder.
     */
    private String currentFolderHeader = "FLASHCARDS IN CURRENT FOLDER:";
    private String currentFolderAndSubfoldersHeader = "FLASHCARDS IN CURRENT FOLDER AND ALL ITS SUBFOLDERS:";
    /**
     * Each count caption ends with two spaces so a number can follow. For example, totalLabel + 42
     * gives "Total:  42".
     */
    private String totalLabel = "Total:  ";
    private String newLabel = "New:  ";
    private String studiedBeforeLabel = "Studied before:  ";
    private String dailyTrainingLabel2 = "Studied before in Daily training:  ";
    private String knowledgeIndexCountsTitle = "Numbers of studied before flashcards with specified knowledge index:";

    //ADD NEW FLASHCARDS
    private String addCardsPrefix = "You are about to create and add new flashcards to:   ";
    /**
     * The questions and answers language labels each pair with the help text declared right after
     * them.
     */
    private String questionsLanguageLabel = "Questions language";
    private String questionsLanguageHelpText = "Insert the language of questions of flashcards you are about to add.";
    private String answersLanguageLabel = "Answers language";
    private String answersLanguageHelpText = "Insert the language of answers of flashcards you are about to add.";
    /**
     * Meant to wrap a count. congratsPrefix + 7 + congratsSuffix gives "...created 7 flashcards.",
     * then a blank gap, then a bullet ending in "click at " with a trailing space so a button name
     * can follow.
     */
    private String congratsPrefix = "Congratulations. You have just created ";
    private String congratsSuffix = new StringBuffer()
            .append(" flashcards.")
            .append(lineBreak)
            .append(lineBreak)
            .append("- To share them at flashcards.example (we'll be glad if you do that), just click at ")
            .toString();
    private String createNextQuestion = "Create next?";
    private String createNextLabel = "Create next";
    private String doneLabel = "Done";

    //SHARING NOW (FOLDER PROPERTIES, DETAILS)
    private String emptyFolderMsg = "This folder contains no flashcards, there is nothing to share. Please select another folder.";
    /**
     * Its limit of 3 extra levels applies to sharing. It is separate from the general depth limit
     * of 8 stated in maxDepthMsg.
     */
    private String depthLimitMsg = "This folder contains more than another 3 levels of subfolders. Please, share the flashcards in smaller parts (share step by step subfolders of this folder).";
    /**
     * The native and studying language labels match the NATIVE LANGUAGE and STUDYING LANGUAGE
     * headings in shareHelpText.
     */
    private String nativeLanguageLabel = "Native language";
    private String studyingLanguageLabel = "Studying language";
    private String nameLabel = "Name";
    /**
     * Each field on the share screen has a plain label and an "Edit" command label: name, tags,
     * comment and example.
     */
    private String editNameLabel = "Edit Name";
    private String tagsLabel = "Tags";
    private String editTagsLabel = "Edit Tags";
    private String commentLabel = "Comment";
    private String editCommentLabel = "Edit Comment";
    private String exampleLabel = "Example";
    private String editExampleLabel = "Edit Example";
    private String hiddenLabel = "Hidden";
    private String shareNowLabel = "Share now";

    //SHARING NOW (FOLDER PROPERTIES, DETAILS) - COMBO
    String english = "English";
    /**
     * Seventeen language names plus languageUndefined, all package-private, so another class can
     * fill a choice list from them in this order.
     */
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

    /**
     * Ends with ": " so the names of the empty items can follow. clickAgainHint likewise ends with
     * a space before a button name.
     */
    private String previousScreenFillInText = "On the previous screen - please fill in the items: ";
    private String clickAgainHint = "And then click again the button ";
    /**
     * Meant to surround an item name. itemPrefix + tagsLabel + emptyTagsWarning gives "The item
     * Tags is empty. ..." The warning then refers to the Ok and Back buttons, whose texts are
     * okLabel and backLabel.
     */
    private String itemPrefix = "The item ";
    private String emptyTagsWarning = " is empty. Therefore users will be able to find your flashcards only by words in the name. If you are aware of that, click on Ok, otherwise click on Back and fill in the Tags. " +
            "Tags examples: film, movie, Steven, Spielberg.";
    private String generateLabel = "Generate";
    /**
     * Each paragraph opens with an uppercase heading for one share-screen control. The paragraphs
     * are separated by doubled markers.
     */
    private String shareHelpText = new StringBuffer()
            .append("SHARE NOW: Shares the selected folder and its subfolders on flashcards.example")
            .append(lineBreak)
            .append(lineBreak)
            .append("NATIVE LANGUAGE (Language 1): Choose the language you know better (probably your native language). E.g. if you are an American studying Spanish choose \"English\" in this field.")
            .append(lineBreak)
            .append(lineBreak)
            .append("STUDYING LANGUAGE (Language 2): Choose the language you study. E.g. if you are an American studying Spanish choose \"Spanish\" in this field.")
            .append(lineBreak)
            .append(lineBreak)
            .append("NOTE: You can also set both languages the same (e.g. if you are studying capital cities of states and you have flashcards like \"USA\" and \"Washington, D.C\", choose both languages e.g. \"English\")")
            .append(lineBreak)
            .append(lineBreak)
            .append("HIDDEN: Noone will be able to find your flashcards at flashcards.example. You must tell the ID to anyone who you want to be able to download your flashcards. Only the people who will know the ID will be able to download your flashcards.")
            .toString();


    //DOWNLOAD FLASHCARDS USING ID (PRIVATE ID)
    private String idLabel = "ID";
    /**
     * The hint and the other download texts belong to the screen where a user enters an ID.
     */
    private String downloadHint = "Insert the ID of flashcards for download. You can search for flashcards IDs at www.flashcards.example/search";
    private String insertLabel = "Insert";
    private String downloadTitle = "Download flashcards";
    private String idNotFoundText = "Flashcards with this ID do not exist.";
    /**
     * Shown when a download would go past the allowed folder depth. The message suggests using a
     * folder one level up.
     */
    private String depthOverrunText = "The maximum depth level of subfolders overrun. You cannot download these flashcards in this folder. Download them in the upper folder.";
    /**
     * Both line prefixes end with ": " so a value follows directly. For example,
     * flashcardsLinePrefix + 30 gives "FLASHCARDS: 30".
     */
    private String nameLinePrefix = "NAME: ";
    private String flashcardsLinePrefix = "FLASHCARDS: ";
    private String downloadLabel = "Download";
    private String downloadedSavingText = "Downloaded, saving..";

    //ADD SUBFOLDER (NEW FOLDER)
    private String maxDepthMsg = "The maximum subfolders depth level limit is 8. You have reached this limit.";
    /**
     * The limits of 125 subfolders here and 8 levels in maxDepthMsg are only text. They have to be
     * kept in line by hand with the limits that are applied.
     */
    private String maxSubfoldersText = "The maximum number of subfolders in one folder is 125. You have reached this limit.";
    private String subfolderNameTitle = "Subfolder name";
    /**
     * Package-private, so other code can offer it as the starting text of a new folder name.
     */
    String defaultFolderName = "my folder";

    //ADD SUBFOLDER (NEW FOLDER) AND RENAME SUBFOLDER (RENAME FOLDER)
    private String folderNameLabel = "Folder name";
    private String savingText = "Saving..";
    private String savedMessage = "Successfully saved.";

    //DELETE FOLDER
    private String cannotDeleteFolderText = "This folder cannot be deleted. After deleting this folder the database would be completely empty. Please either delete the database as a whole or create another folder before deleting this one.";
    private String confirmationTitle = "Confirmation";
    /**
     * This message warns that the deletion carries over to the computer after synchronisation.
     */
    private String deleteConfirmMsg = "Do you really want to delete the selected folder and all its subfolders and flashcards? The folder will be also automatically deleted on your computer after sychronization.";
    private String infoTitle = "Info";
    private String deletedMessage = "Successfully deleted.";

    //FLASHCARD ACTIONS (EDIT, DELETE, RENAME)
    private String showDetailsLabel = "Show details";
    private String editQuestionLabel = "Edit question";
    private String editAnswerLabel = "Edit answer";
    /**
     * The setting named here is the one that dailySettingSavedMessage reports as changed and
     * saved.
     */
    private String useInDailyTrainingLabel = "Use in Daily training";
    private String deleteCardLabel = "Delete this flashcard";
    private String deleteConfirmMessage = "Do you really want to delete this flashcard?";

    //FLASHCARD DETAILS
    private String detailsLabel = "Details";
    private String questionHeading = "QUESTION";
    private String answerHeading = "ANSWER";
    /**
     * The KNOWLEDGE and STUDIED headings end with two spaces. The NEXT TR. and LAST TR. headings
     * end at the colon, because the values paired with them already start with two spaces.
     */
    private String knowledgeHeading = "KNOWLEDGE:  ";
    private String studiedHeading = "STUDIED:  ";
    private String nextTrainingHeading = "NEXT TR.:";
    private String lastTrainingHeading = "LAST TR.:";
    /**
     * Each value starts with two spaces. For example, lastTrainingHeading + todayText gives "LAST
     * TR.:  today", and blankText + 3 + daysAgoSuffix gives "  3 days ago".
     */
    private String neverText = "  never";
    private String todayText = "  today";
    private String yesterdayText = "  yesterday";
    private String blankText = "  ";
    private String daysAgoSuffix = " days ago";

    //DOWNLOAD FLASHCARD IN NEW PROGRAM
    private String downloadTipQuestionText = "Do you know, that you can download another flashcards into this phone and study sentences in various languages or anything else?";
    /**
     * The download tip is a question-and-answer pair. freeLabel adds a short closing line.
     */
    private String downloadTipAnswerText = "Yes, it is easy. You can find flashcards at www.flashcards.example/search";
    private String freeLabel = "It's free!";

    //SHARE FLASHCARD IN NEW PROGRAM
    private String shareTipQuestionText = "How can you be useful to the others?";
    private String shareTipAnswerText = "Share your own flashcards to flashcards.example (click on the folder and choose Share to flashcards.example). Other people will be grateful to you.";

    //FRIENDS - IN NEW PROGRAM
    private String friendsQuestion = "How can you be useful to your friends and get their appreciation?";
    private String friendsAnswer = "Tell your friends about Obnedor. They will be grateful to you.";

    //AD
    private String adLabel = "Ad";

    //OPINION POLL
    private String opinionPollLabel = "OPINION POLL";

    //BLUETOOTH SYNCHRONIZATION PANEL
    private String bluetoothSyncLabel = "Bluetooth synchronization";   
    /**
     * Joined only from literals with +, so it is a constant with no line markers. It is
     * package-private, so other classes can show it.
     */
    String newVersionMessage = "There is a new version of Obnedor PC on your computer not compatible with this version of Obnedor mobile. "+
            "Download a new version of Obnedor mobile for free from www.flashcards.example/download  Do not delete this version of Obnedor mobile "+
            "and install (update) a new version. You data (flashcards, folders..) will be preserved.";
    private String notSupportedLabel = "Not supported";
    /**
     * Two sentences separated by a single marker. The second one offers a download route that does
     * not use the wireless link.
     */
    private String bluetoothNotSupportedText = new StringBuffer()
            .append("Sorry - use of bluetooth in java applications is not supported by this mobile phone model.")
            .append(lineBreak)
            .append("But you can download flashcards directly from the internet do this phone, just visit www.flashcards.example/search.")
            .toString();
    /**
     * Asks the user to check the computer screen before pressing Ok. The button's text is okLabel.
     */
    private String bluetoothBeforeOkText = new StringBuffer()
            .append("Before you click on Ok button, please ensure that you can see - \"Waiting for the mobile phone to connect\" - on your computer.")
            .append(lineBreak)
            .append(lineBreak)
            .append(" (To show this screen - click on Synchronization -> Bluetooth - in Obnedor on your PC.)")
            .append(lineBreak)
            .append(lineBreak)
            .append("If you do not have Obnedor PC, download it for free at www.flashcards.example/download)")
            .toString();
    private String pleaseWaitLabel = "Please wait";
    /**
     * The calibrating and connecting progress messages each end with three dots. The failure texts
     * pcNotFoundLabel, calibrateFailedMessage and cannotConnectText each name the stage that
     * failed.
     */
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
     * Two paragraphs separated by a blank gap. The second says calibration runs again on the next
     * connection attempt.
     */
    private String calibrationDeletedMessage = new StringBuffer()
            .append("Calibration setting was deleted.")
            .append(lineBreak)
            .append(lineBreak)
            .append("The connection will be automatically calibrated when you try to connect next time.")
            .toString();
    /**
     * The second append gets one string joined from three literals with +, so the long middle
     * paragraph has no markers inside it.
     */
    private String bluetoothSyncHelpText = new StringBuffer()
            .append("Bluetooth synchronization allows you to synchronize your data with Obnedor on your computer. It is now possible to connect from this mobile phone to another mobile phone over bluetooth.")
            .append(lineBreak)
            .append("If there were any flashcards trained, edited, moved, deleted or added on one device (your computer or this mobile phone) the changes take place automatically on the other device after synchronization. "+
                    "Actions with folders (adding, moving, renaming, deleting) and databases as a whole are synchronized as well. "+
                    "That means that after synchronization all databases on mobile phone and computer are absolutely  identical.")
            .toString();
    private String communicatingText = "Communicating  with flashcards.example";
    private String attentionLabel = "ATTENTION";

    //BLUETOOTH SYNCHRONIZATION PROGRESS BARS
    private String localBarText = "Local.........................................................................................................................................";
    /**
     * Like localBarText, the word is followed by a long run of dots in the literal. Any code that
     * measures or clips this string sees the dots as well.
     */
    private String internetBarText = "Internet.........................................................................................................................................";

    //SETTINGS PANEL
    private String generalSettingsLabel = "General settings";
    private String studySettingsTitle = "Studying settings";
    private String emailPasswordTitle = "Email and password";
    /**
     * The skin choices are the redLabel, silverLabel and blueLabel fields, and the font sizes are
     * the four fields after fontSizeLabel. All of them are package-private.
     */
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
    /**
     * The trailing dots are part of the literal, so the text is far wider than the word alone.
     */
    private String delayLabel = "Delay..........................................................................................................................................";
    /**
     * Ends with two spaces. delayPrefix + delay3s gives "Delay  3s".
     */
    private String delayPrefix = "Delay  ";
    /**
     * Ten delay choices: Off, then 1s to 9s in one-second steps.
     */
    String delayOff = "Off";
    String delay1s = "1s";
    String delay2s = "2s";
    String delay3s = "3s";
    String delay4s = "4s";
    String delay5s = "5s";
    String delay6s = "6s";
    String delay7s = "7s";
    String delay8s = "8s";
    String delay9s = "9s";
    private String allowPredelayLabel = "Allow predelay show";
    private String autoAfterdelayLabel = "Auto afterdelay show";

    //GRADING SETTINGS
    private String repeatInPrefix = "If grade=3, repeat in  ";
    private String repeatInLabel = "Repeat in";
    /**
     * Four single counts and three ranges for the repeat-in option. As gradeRepeatInHelp describes
     * it, choice4 puts four other cards before the missed one.
     */
    String choice2 = "2";
    String choice4 = "4";
    String choice6 = "6";
    String choice10 = "10";
    String choiceRange2to6 = "2 - 6";
    String choiceRange4to10 = "4 - 10";
    String choiceRange10to20 = "10 - 20";
    /**
     * Ends with two spaces. repeatPrefix + repeat2x gives "If grade=3, repeat  2x".
     */
    private String repeatPrefix = "If grade=3, repeat  ";
    private String repeatLabel = "Repeat";
    String repeat1x = "1x";
    String repeat2x = "2x";

    //DELAY VISUAL STUDY SETTINGS
    private String studyVisualHelpText = new StringBuffer()
            .append("- Delay: The time length (in seconds) of the question of flashcards to be shown.")
            .append(lineBreak)
            .append(lineBreak)
            .append("- Allow predelay show: If set to On, you can show the answer before the delay elapses.")
            .append(lineBreak)
            .append(lineBreak)
            .append("- Auto afterdelay show: If set to On, answer is automatically shown after the delay elapses.")
            .toString();
    /**
     * Ends in a long run of dots that is part of the literal, the same pattern as delayLabel.
     */
    private String studyVisualLabel = "Study visual.......................................................................................................................";
    private String bcgColourLabel = "Bcg colour";
    private String shadowBackgroundLabel =  "Shadow background";
    /**
     * Colour names for the background and text colour choices, all package-private. blueLabel2 has
     * the same text as blueLabel, and colorRed has the same text as redLabel, yet each is a
     * separate field.
     */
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
    /**
     * The justify option has two choices, leftLabel and centerLabel.
     */
    private String justifyLabel = "Justify";
    String leftLabel = "Left";
    String centerLabel = "Center";
    private String boldFontLabel = "Bold font";
    private String splitScreenLabel = "Split screen";
    private String showInfoScreenLabel = "Show info screen";
    private String showBottomLineLabel = "Show bottom line";

    //EMAIL AND PASSWORD
    private String emailLabel = "Email";
    private String passwordLabel = "Password";
    private String validateAccountLabel = "Validate account";
    private String signUpLabel = "Sign up";
    /**
     * Meant to surround the stored email. emailAlreadySetPrefix + X + emailAlreadySetSuffix gives
     * "Note: email is already set (is X ). ...", with the space before the closing bracket coming
     * from the suffix.
     */
    private String emailAlreadySetPrefix = "Note: email is already set (is ";
    private String emailAlreadySetSuffix = " ). It is not recommended to change the email. Do you really want to change your email now?";
    /**
     * Package-private and built with a single marker between its two bullets, so other classes can
     * show it after a failed connection.
     */
    String connectionSettingsText = new StringBuffer()
            .append("- Connection setting to internet in java applications is not configured correctly. Although mobile internet or wap may work, settings for java applications is different.")
            .append(lineBreak)
            .append("- Please contact your mobile network operator to get setting for \"internet in java applications\"")
            .toString();

// </editor-fold>
}
