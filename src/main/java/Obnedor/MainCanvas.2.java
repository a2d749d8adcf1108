/*
 * Declares the app's main LCDUI canvas with a body made up only of fields: first a large block of
 * Czech interface text, then the mutable state the canvas works on. The texts cover bluetooth
 * calibration and sync help, settings screen labels and their option values, a short
 * question-and-answer tour, alphabet samples, and the trial, activation and about screens. The
 * later fields hold learning and display settings as bytes and booleans, session counters, fonts
 * and canvas size, text pagers, thread handles, and the sync and storage helpers. Because the
 * class implements Runnable and keeps several Thread fields, these fields can be reached from more
 * than one thread.
 */
package Obnedor;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;

/**
 * The class is final, so it cannot be subclassed. Implementing AppConstants lets its constants be
 * used here by simple name, and implementing Runnable and CommandListener means one instance can
 * act both as a thread body and as a command listener.
 */
public final class MainCanvas extends Canvas implements AppConstants, Runnable, CommandListener {
    // Pilcrow used as the line break marker in displayed texts
    public String separator = "" + (char) 182;
    /**
     * Percentage range labels of the form 0%-N%, with N being 10, 30 and 60; they are
     * package-private like the other option labels, so classes in the same package can read them.
     */
    String progress10 = "0%-10%";
    String progress30 = "0%-30%";

    String rangeLabel60 = "0%-60%";

    /**
     * Instance initializers run in textual order, so this concatenation depends on separator being
     * declared above it. Referring to separator by simple name before its declaration would be an
     * illegal forward reference and would not compile. Each paragraph break is two separators; a
     * single separator is a plain line break.
     */
    private String calibrationHelpText =
 "Ujistěte se prosím, že máte zapnutý bluetooth, "
            +
"že tato java aplikace má v oprávněních povoleno použití bluetooth, "
            +
"že počítač čeká na připojení mobilního telefonu a zkuste to znovu."
            + separator + separator
            +
"Pokud jste zkusili kalibraci 5x bez úspěchu, "
            +
"váš telefon patrně není schopen se nakalibrovat."
            + separator + separator
            +
"Nezoufejte. Aplikace můžete používat i odděleně. "
                    +
"Můžete také přenést kartičky mezi vaším Telefonem a Počítačem "
                    +
"přes internet." + separator
            +
"Příklad: V Obnedor PC - "
                    +
"Otevřete databázi - Klikněte pravým tlačítkem na libovolnou složku "
                    +
"a zvolte - Sdílet s ostatními. "
                    +
"Vaše kartičky pak budou nasdíleny na server Obnedor "
                    +
"a budete si je moci stáhnout v Obnedor Mobile.";
    private String syncCompleteMessage = "Synchronizace dokončena úspěšně.";
    /**
     * Tells the user that the saved bluetooth connection settings were removed and that the next
     * connection attempt will recalibrate them automatically.
     */
    private String bluetoothRemovedMessage =
 "Nastavení bluetooth připojení bylo odstraněno."
            + separator + separator
            +
"Nastavení bude při příštím pokusu o přípojení automaticky rekalibrováno.";
    /**
     * Describes what bluetooth sync covers: databases, their structure, folders and cards, with a
     * change on either device carried to the other. It also states that a phone cannot connect to
     * the app on another phone.
     */
    private String bluetoothSyncInfo =
 "Synchronizace přes Bluetooth vám umožňuje synchronizovat "
            +
"vaše data (databáze, jejich strukturu, složky, kartičky) "
            +
"s programem Obnedor na vašem PC. Z mobilního telefonu "
                    +
"není možné se připojit k programu Obnedor na jiném mobilu."
                    + separator
            +
"Pokud jste si na jednom zařízení (váš počítač "
            +
"nebo tento mobil) jakékoli kartičky učili, změnili, přesunuli, odstranili "
            +
"nebo vytvořili, změna se po synchronizaci automaticky "
            +
"projeví i na druhém zařízení. Akce se složkami (vytvoření, "
            +
"přesouvání, přejmenovánání, odstranění) a databázemi jako celkem "
            +
"jsou synchronozovány také. To znamená, že po synchronizaci "
                    +
"jsou všechny databáze "
                    +
"v mobilu i na Pc aktualizované a naprosto stejné."
                    + separator + separator
                    +
"Pokud nemáte Obnedor PC, stáhněte si jej na www.cardapp.example/download";
    private String connectingMessage2 = "Komunikuji s cardapp.example";
    private String warningTitle =
    "POZOR";
    /**
     * Unlike most of the texts here this one is package-private, so other classes in the package
     * can show it directly.
     */
    String lowStorageMessage = "Nemáte dostatek volného místa v mobilu. Zkuste smazat nějakou jinou aplikaci, nebo některé složky či kartičky v Obnedor a akci opakujte.";
    private String localLabel = "Místní.........................................................................................................................................";
    private String internetLabel = "Internet.........................................................................................................................................";
    private String generalSettingsTitle = "Obecná nastavení";
    private String learningSettingsTitle = "Nastavení učení";
    private String emailPasswordLabel = "Email a heslo";
    private String skinLabel = "Skin";
    /**
     * Skin choices. These Czech adjectives are masculine, matching the skin label, while the
     * background and text colour names further down use feminine forms.
     */
    String colorRed = "Červený";
    String silverLabel = "Stříbrný";
    String colorBlue6 = "Modrý";
    private String labelFont = "Font";
    /**
     * Font size choices, ordered from very small to large.
     */
    String sizeVerySmall = "Velmi malý";
    String sizeSmall = "Malý";
    String sizeMedium = "Střední";
    String sizeLarge = "Velký";
    private String graphicEffectsLabel = "Grafické efekty";
    private String fullScreenScrollTitle = "Celoobrazovkové rolování textu";
    /**
     * Padded with a long run of dots, like localLabel, internetLabel and appearanceHint.
     * displayLengthLabel below has the same words without dots and ends in two spaces.
     */
    private String displayLengthDots =
"Délka zobrazení.............................................................................................................................";
    private String displayLengthLabel = "Délka zobrazení  ";
    /**
     * Together with delay1s through delay9s this gives ten display-length choices: off, then one
     * to nine seconds.
     */
    String offLabel = "Vypnuto";
    String delay1s = "1s";
    String delay2s = "2s";
    String delay3s = "3s";
    String delay4s = "4s";
    String delay5s = "5s";
    String delay6s = "6s";
    String delay7s = "7s";
    String delay8s = "8s";
    String delay9s = "9s";
    private String allowEarlyLabel = "Povolit předčasné";
    private String autoAfterTimeLabel = "Automaticky po uplynutí času";
    /**
     * Ends in two spaces, like displayLengthLabel. The text reads "when grade=3, repeat in", so a
     * value is meant to follow it.
     */
    private String labelRepeatWhen = "Když zn.=3, opakovat za  ";
    private String labelRepeatAfter = "Opakovat za";
    /**
     * Repeat-interval choices: four single values and three ranges. Each range starts at one of
     * the single values (2 - 6, 4 - 10, 10 - 20), and no unit is given in the text.
     */
    String interval2 = "2";
    String interval4 = "4";
    String interval6 = "6";
    String interval10 = "10";
    String interval2to6 = "2 - 6";
    String interval4to10 = "4 - 10";
    String interval10to20 = "10 - 20";
    private String swapQaLabel = "Prohodit otázky<->odpovědi";
    /**
     * Help for the learning settings. Each entry is a dash-prefixed setting name, one separator,
     * then its explanation, with entries divided by two separators. The three entries match the
     * names of displayLength, allowEarly and autoAdvance.
     */
    private String learningSettingsHelp =
 "- Délka zobrazení:"
            + separator
            +
"Časový údaj (ve vteřinách), "
            +
"který určuje, jak dlouho je zobrazena otázka kartičky."
            + separator + separator + "- Povolit předčasné:" + separator
            +
"Pokud je zapnuto, můžete zobrazit odpověď ještě dříve, než uplyne Délka zobrazení."
            + separator + separator + "- Automaticky po uplynutí času:"
            + separator
            +
"Pokud je zapnuto, je po uplynutí Délky zobrazení "
            +
"odpověď zobrazena automaticky.";
    private String appearanceHint =
"Vzhled.......................................................................................................................................";
    /**
     * One declaration with two private String fields; the modifier applies to both.
     */
    private String backgroundColorLabel = "Barva pozadí",
            backgroundGradientLabel = "Stínovat pozadí";
    /**
     * Twenty-three background colour names run from here to themeSexy4. Each numbered variant
     * follows its base name, and the count fits easily in a byte index such as
     * backgroundColorIndex.
     */
    String colorBlack = "Černá";
    String colorWhite = "Bílá";
    String colorRedPlain = "Červená";
    String colorRed2 = "Červená 2";
    String colorBrown = "Hnědá";
    String colorYellow = "Žlutá";
    String colorYellow2 = "Žlutá 2";
    String colorOrange = "Oranžová";
    String colorOrange2 = "Oranžová 2";
    String colorGreen = "Zelená";
    String colorGreen2 = "Zelená 2";
    String colorGreen3 = "Zelená 3";
    String colorGreen4 = "Zelená 4";
    String colorBlue = "Modrá";
    String colorBlue2 = "Modrá 2";
    String colorBlue3 = "Modrá 3";
    String colorBlue4 = "Modrá 4";
    String colorBlue5 = "Modrá 5";
    String colorPurple = "Purpurová";
    String colorSexy1 = "Sexy 1";
    String themeSexy2 = "Sexy 2";
    String themeSexy3 = "Sexy 3";
    String themeSexy4 = "Sexy 4";
    private String labelTextColor = "Barva textu";
    /**
     * Only two alignment choices exist: left and centre.
     */
    private String alignLabel = "Zarovnání";
    String alignLeft = "Vlevo";
    String alignCenter = "Na střed";
    private String boldFontLabel = "Tučný font";
    private String labelSplitScreen = "Rozpůlit obrazovku";
    private String showBottomBarLabel = "Zobrazit spodní lištu";
    private String emailLabel2 = "Email";
    private String passwordLabel = "Heslo";
    private String verifyAccountLabel = "Ověřit účet";
    private String registerLabel = "Zaregistrovat se";
    /**
     * Used as a pair with emailChangeWarningSuffix. The prefix ends in an open parenthesis and a
     * space, and the suffix begins with a space and the closing parenthesis, so the stored email
     * belongs between them.
     */
    private String emailExistsWarning = "Upozorněné: email již máte zadaný (je ";
    private String emailChangeWarningSuffix =
 " ). Změna emailu není doporučována. Opravdu nyní chcete změnit váš email?";
    /**
     * Explains that internet settings for Java applications differ from those used by the phone's
     * browser and tells the user to ask their operator. The quoted phrase inside uses escaped
     * double quotes.
     */
    String internetSettingsHelp =
 "- Nastavení parametrů pro připojení k internetu v java aplikacích není nastaveno správně. Přestože Vám může fungovat internet na mobilu v prohlížeči nebo na wapu, nastavení internetu pro java aplikace je jiné."
            + separator
            +
"- Kontaktujte prosím svého mobilního operátora (např. Vodafone, O2, nebo T-mobile) a vyžádejte si nastavení k \"připojení k internetu z java aplikací\"";
    String howToStartLabel = "Jak začít?";
    private String drawCharsTitle = "Vykreslení znaků";
    private String aboutLabel = "O programu";
    /**
     * The two sides of the sample card: a heading, a blank line made of two separators, then the
     * content.
     */
    private String questionPrompt =
"Otázka:" + separator + separator + "Jaké je hlavní město Japonska?";
    private String answerPrompt =
"Odpověď:" + separator + separator + "Tokio";
    /**
     * Sample word pairs and sentence pairs in English and Czech.
     */
    private String helloText = "hello";
    private String ahojText = "ahoj";
    private String sampleEnglish = "My life is great.";
    private String sampleCzech = "Můj život je skvělý.";
    /**
     * The question "why do you grade?" paired with memorizeAnswerText, which says the grade
     * changes how often the card is repeated.
     */
    private String sampleFront2 = "Proč se známkujete?";
    private String memorizeAnswerText =
 "Vaše známka ovlivní frekvenci budoucího opakování kartičky.";
    /**
     * Tour questions and answers run from here to introFinishedText. Each question field is
     * followed by its answer field, except that pcVersionAdvantageQuestion is answered by
     * speechLabel.
     */
    private String helpQuestion = "K čemu je Obnedor?";
    private String helpAnswer =
"Pomáhá vám zapamatovat si slovíčka a fráze cizího jazyka, hlavní města, nebo cokoli jiného.";
    private String addCardQuestion =
 "Jak si sem přidat nové kartičky (věty, slovíčka apod.)?";
    private String addCardAnswer =
 "Stáhněte si zdarma tisíce kartiček v různých jazycích z www.cardapp.example/search";
    private String alphabetQuestion = "Kolik abeced Obnedor podporuje?";
    private String allAlphabetsText =
"Všechny (včetně azbuky, čínské, japonské atd.)";
    private String createOwnCardsQuestion =
 "Jak si nejjednodušeji vytvořit moje vlastní slovíčka (kartičky)?";
    private String createOwnCardsAnswer =
 "Vytvořte je na PC a pak je synchronizujte přes bluetooth s mobilem. Kartičky můžete vytvořit i přímo zde na mobilu.";
    private String syncHowQuestion = "Jak funguje synchronizace mezi PC a mobilem?";
    private String syncHowAnswer =
 "Je inteligentní. Automaticky synchronizuje strukturu a historii opakování všech kartiček.";
    private String pcVersionQuestion = "Kde můžu získat PC verzi?";
    private String pcVersionSiteText = "Na www.cardapp.example";
    private String pcVersionAdvantageQuestion = "Jaká je hlavní výhoda PC verze?";
    private String speechLabel = "Umí mluvit 8mi jazyky (automatické čtení textu)";
    private String mobileOnlyQuestion = "Ale můžu používat Obnedor i jenom zde na mobilu, pokud chci?";
    private String mobileOnlyAnswer =
 "Ano, samozřejmě.";
    private String introFinishedText =
 "Krátké představení skončilo, pokračujte prosím klepnutím na Správa & učení.";
    /**
     * Headings for the alphabet sample lines. Despite its name, latinLine8 holds the Thai heading.
     */
    private String latinLabel = "LATINKA:";
    private String cyrillicLabel = "AZBUKA:";
    private String arabicLabel = "ARABŠTINA:";
    private String chineseLabel = "ČÍNŠTINA:";
    private String germanLabel = "NĚMČINA:";
    private String greekLabel = "ŘEČTINA:";
    private String japaneseLabel = "JAPONŠTINA:";
    private String hebrewLabel = "HEBREJŠTINA:";
    private String latinLine8 = "THAJŠTINA:";

    /**
     * States that correct display of each alphabet depends on the phone maker's Java
     * implementation, not on the app.
     */
    private String alphabetNote =
 "POZNÁMKA: Obnedor podporuje všechny výše uvedené (a desítky dalších) abeced. Správné zobrazení každého písmena však závisí na implementaci javy výrobcem vašeho telefonu. To znamená, že pokud jsou některé abecedy zobrazeny nesprávně, řešením je buď kontaktovat výrobce vašeho mobilu za účelem upgrade firmware a nebo si koupit telefon nový.";
    /**
     * The 14-day trial and the limit of 15 new cards per day are written into this text and into
     * trialEndedText alike, so both strings must be edited together to stay consistent.
     */
    private String liteLimitText =
 "Tento produkt je nyní, po 14 dnech používání, přepnut do Lite (free) verze."
            + separator + separator
            +
"Limitací Lite verze je možnost naučit se maximálně 15 nových kartiček za den (dříve učené kartičky si můžete procvičovat neomezeně)."
            + separator + separator
            +
"Navštivte Hlavní menu- Nápověda - Aktivace produktu pro aktivování neomezené verze navždy.";
    private String trialEndedText =
 "Nyní, po 14 dnech zkušební Full verze, používáte Lite (odlehčenou, free) verzi Obnedor Mobile. Limitací Lite verze je možnost naučit se maximálně 15 nových kartiček za den, což jste právě udělali (dříve učené kartičky si můžete procvičovat neomezeně)."
            + separator + separator
            +
"Kupte si za výhodnou cenu časově neomezenou plnou verzi a my Vám ihned zašleme aktivační klíč na Váš email.";
    private String activationTitle = "Aktivace produktu";
    /**
     * Success text followed by a warning that sharing the key gets it blocked.
     */
    private String activationSuccessText =
 "Aktivace byla úspěšná." + separator
            + separator
            +
"Děkujeme, užijte si neomezenou verzi Obnedor Mobile."
            + separator +
"UPOZORNĚNÍ: Je nelegální poskytovat Váš aktivační klíč dalším osobám. Pokud tak učiníte, bude aktivační klíč zablokován.";
    /**
     * Asks the user to check that the key was typed exactly, including the dashes.
     */
    private String invalidKeyText =
"Chybný aktivační klíč.." + separator + separator +
"Ověřte prosím, že jste klíč zadali správně (včetně pomlček) a že je určen pro Obnedor Mobile" + separator + separator +
"V případě problémů nás kontaktujte na feedback@cardapp.example";
    private String alreadyActivatedText = "Produkt je již aktivován.";
    private String buyKeyLabel = "Koupit aktivační klíč";
    /**
     * The buy address sits on its own line between single separators, followed by a paragraph
     * break.
     */
    private String buyKeyText =
 "Aktivační klíč zakupte na adrese" + separator + "www.cardapp.example/buy"
            + separator + separator +
"Aktivační klíč Vám zašleme během několika minut po objednávce na Váš email.";
    private String activateButtonLabel = "Aktivovat";
    private String keyLabel = "Klíč";
    private String appNameBeta = "Obnedor  beta";
    /**
     * Text for the about screen; it also says the installation files may be freely redistributed.
     */
    private String aboutCreditsText =
 "Example Studio s.r.o." + separator + "www.cardapp.example" + separator
            + separator + "Všechna práva vyhrazena." + separator + separator +
"Instalační verzi této aplikace (jar a jad soubor) můžete volně distribuovat, umístit na libovolné servery, komukoli dát.";
    private String versionLabel = "Verze Obnedor mobile: 1.";
    /**
     * These Strings have no initializer, so they stay null until assigned. Concatenating one while
     * null inserts the text "null".
     */
    private String liteMessage;
    private String errorText;
    private String hintText;
    private String activatedMessage;

    String pendingMessage;
    ObnedorMidlet midlet;
    /**
     * A Thread object can be started only once; starting it again throws
     * IllegalThreadStateException. Restarting this thread, tickerThread or loaderThread therefore
     * needs a new Thread object.
     */
    private Thread animThread;

    private int animState;
    private ArcAnimator ticker;
    private Thread tickerThread;

    int screenState;
    /**
     * Vector methods are synchronized individually. A sequence such as a size check followed by
     * elementAt can still interleave with another thread unless it is locked as a whole.
     */
    Vector cards;
    private Vector answeredCards;

    /**
     * Public, so code outside this class can push or pop entries without going through the canvas.
     */
    public Vector screenStack;
    private Image backBuffer;
    Graphics graphics;

    private boolean liteMode;
    byte colorScheme;
    private String activationPrompt;
    private String activationSuccess;
    private String suffixPath;
    private int listMode;
    int currentMenuIndex;
    private int dragStartY;
    private boolean dragged;
    private TextBox textBox;
    private Command okCommand;
    private Command cancelCommand;
    /**
     * Settings held as byte can only store values from -128 to 127, which is ample for indices
     * into the option lists above.
     */
    byte backgroundColor;
    byte fontIndex2;
    boolean animated;
    byte displayLength;
    boolean allowEarly;
    boolean autoAdvance;
    private byte displayLevel;
    byte repeatCount;
    byte backgroundColorIndex;
    byte textColorIndex;
    byte fontIndex;
    byte alignIndex;
    byte fontStyle;
    boolean flagA;
    boolean flagB;
    boolean flagC;
    boolean flagD;
    boolean flagE;
    boolean randomOrderOld;
    byte intervalIndex;
    boolean includeSubfoldersNew;
    boolean gradientFlag;

    byte ratingIndex;
    private boolean reversed;
    boolean swapQa;
    byte ratingIndexOld;
    boolean repeatFlag;
    byte flags;
    boolean enabled;
    boolean introDone;
    String userEmail;
    String password;
    String activationKey;
    long lastTime;
    int adInterval;
    int adCounter;
    byte accountMode;
    int launchCount;
    int answersGiven;
    int cardWidth;
    int cardCount;
    int textWidth;
    int textHeight2;
    int yOffset;
    int countKnown;
    int countGuessed;
    int countNoClue;
    int pressCount;
    int busyCount;
    int studyCount;
    int sessionCount;
    int reklamCount;
    int checksum;
    int currentState;
    boolean finished;
    int startDay;
    int lastDay;
    int bottomY;
    boolean infoShown;
    private Font font;
    private Font boldFont;
    private Font bodyFont;
    public int canvasWidth;
    public int canvasHeight;
    int lineHeight;
    private int textHeight;
    private boolean busy;
    /**
     * Each element is a short, so a count above 32767 wraps to a negative value.
     */
    private short[] dayCounts;
    /**
     * Static, so one value is shared by every instance of this class rather than stored per
     * canvas.
     */
    static int today;
    private boolean exitPending;
    /**
     * Three separate TextPaginator references; errorDialog is private, while the other two are
     * package-private.
     */
    TextPaginator currentDialog;
    TextPaginator secondaryDialog;
    private TextPaginator errorDialog;
    private boolean canvasReady;
    private byte loggedInFlag;
    private int syncFlag;
    private String pendingMessage2;
    private String keyValue;
    private BluetoothSync loader;
    private String pcResponse;
    private boolean connected;
    private int logoX;
    private int logoMode;
    private SyncNet syncTask;
    RecordStorage store;
    /**
     * Thread handle paired with loader; the same start-once rule applies as for animThread.
     */
    private Thread loaderThread;
    private int cardIndex;
    private short codeA;
    private short answerLang;
    private short firstLang;
    private short languageIdSecond;
    private int[] checkValues;
    private int decodedCode;
    private String codeAlphabet;

}
