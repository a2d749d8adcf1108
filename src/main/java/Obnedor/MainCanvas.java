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
import javax.microedition.rms.RecordStore;

/**
 * The app's main canvas: every screen with its texts and state, the drawing into an off-screen
 * image, key and pointer input, and the TextBox commands. screenState names the screen on show,
 * and handleKey hands each key to that screen's handler.
 */
public final class MainCanvas extends Canvas implements TextListener, Runnable, CommandListener {

/*
 * Defines the Czech user-interface text for a full-screen canvas. This covers short labels for
 * menus, buttons and grades, and longer welcome, help, feedback and error messages. The long texts
 * are assembled with StringBuffer chains that put the separator symbol between lines. Two
 * separators in a row mark a blank line between paragraphs. Every value is set by a field
 * initializer. These run in declaration order when an instance is created, before any constructor
 * body, so a text that uses separator or another text must be declared below it. Most fields are
 * private; the few without a modifier can be read by other classes in the package.
 */


    /**
     * Both progress ranges are kept as ready-made literals, so showing them needs no formatting at
     * runtime. They are package-private, unlike most texts here.
     */
    String progress10 = "0%-10%", progress30 = "0%-30%";
    
    // line separator symbol used inside the texts below
    public String separator = new StringBuffer().append('¶').toString();
    
    /**
     * Static, so one value is shared by every instance, and a change made through any class in the
     * package is seen everywhere at once. As a byte it is limited to -128..127.
     */
    static byte defaultMode = 8;

    /**
     * Each welcome paragraph ends with two separators, which leaves a blank line before the next
     * one. The closing instruction follows the license paragraph after a single separator, so it
     * sits directly under it with no gap. This text depends on separator being assigned first,
     * which holds only because separator is declared above. If separator were moved below, it
     * would still be null here, and StringBuffer.append(String) would insert the four characters
     * "null" at every break.
     */
    private String welcomeTitle = "VÍTEJTE",
            welcomeText = new StringBuffer()
            .append("- Vítejte v Obnedor mobile. Aplikaci, která vám pomůže rychle si zapamatovat cokoli chcete, např. fráze či slovíčka cizích jazyků.").append(separator).append(separator)
            .append("- Informaci o licenčním ujednání naleznete na konci tohoto textu.").append(separator).append(separator)
            .append("- Tato aplikace byla oceněna řadou vyznamenání, např. 2. místem v soutěži Milionový nápad (ze 174 projektů).").append(separator).append(separator)
            .append("- Může vám nějakou dobu trvat, než do Obnedor proniknete. Buďte trpěliví, jakmile se to stane, již jej budete chtít používat navždy.").append(separator).append(separator) 
            .append("- Tato verze obsahuje několik desítek ukázkových frází, další tisíce si přímo sem do mobilu můžete stáhnout zdarma z internetu. Aplikaci můžete používat i offline.").append(separator).append(separator)
            .append("- Obnedor je dostupný i ve verzi na počítač, kterou naleznete na memocards.example/download").append(separator).append(separator)
            .append("- Verze pro PC se s touto verzí v mobilu dá jednoduše synchronizovat přes bluetooth.").append(separator).append(separator)
            .append("- Obnedor existuje ve dvou edicích: Full a Lite (zcela zdarma). Plnou verzi můžete používat po dobu 14 dní, pak budete automaticky přepnuti na Lite verzi, kterou můžete používat navždy zdarma. Limitací Lite verze je možnost naučit se maximálně 15 nových kartiček za den (dříve učené kartičky si můžete procvičovat neomezeně). Navštivte Hlavní menu- Nápověda - Aktivace produktu pro aktivování plné verze navždy.").append(separator).append(separator)
            .append("- Přečtěte si prosím licenční ujednání na memocards.example/terms").append(separator).append("Pokud souhlasíte, klepněte na tlačítko Souhlasím, jinak ukončete aplikaci.").toString();

    /**
     * A blank line is made here by a separator ending one append call plus another separator
     * starting the next call. The short closing sentences are joined by a single separator and so
     * stay together without a gap. It is built once per instance, like the other composed texts.
     */
    private String feedbackText = new StringBuffer()
            .append("Napište své podněty přímo vedení společnosti Janu Novákovi a Petru Dvořákovi.").append(separator)
            .append(separator).append("Vaše jakékoli názory, připomínky, nahlášení chyb, návrhy na vylepšení, pochvaly či návrhy na spolupráci uvítáme (česky) na emailu feedback@memocards.example").append(separator)
            .append(separator).append("Můžete nám napsat, i pokud nás chcete třeba jen pochválit.").append(separator).append("Potěší nás to.").append(separator)
            .append(separator).append("Pokud se Vám Obnedor líbí, budeme rádi, pokud o něm řeknete svým známým a přátelům.").append(separator)
            .append("Na všechny emaily odpovíme!").toString();
    
    /**
     * One declaration holds many private labels; the declarators are initialized left to right.
     * That order matters inside this statement. dailyReviewHelpMessage appends dailyReviewInfo,
     * which works only because dailyReviewInfo's declarator comes earlier. If the two were
     * swapped, the help text would end in "null" instead of the daily review explanation. The
     * plain literals are compile-time constants, so equal literals across the class share one
     * interned String. The StringBuffer results are new strings for each instance.
     */
    /** Package-private: Database puts it on the lists it fills. */
    String selectLabel = "Vybrat";
    private String agreeLabel = "Souhlasím",
            introPrompt = "Spustit nyní krátký úvodní kurz?",
            recommendedHint = "(doporučuje se)",
            dailyPracticeLabel = "Denní procvičení",
            manageLearnLabel = "Správa & Učení",
            syncLabel = "Synchronizace s PC",
            settingsLabel = "Nastavení",
            helpLabel = "Nápověda",
            writeToUsLabel = "Napište nám",
            exitLabel = "Konec",
            okLabel = "Ok",
            backLabel = "Zpět",
            yesLabel = "Ano",
            noLabel = "Ne",
            saveLabel = "Uložit",
            labelPractice = "Procvičit",
            noDatabaseMessage = new StringBuffer()
            .append("Nemáte vytvořenou žádnou databázi.").append(separator).append(separator)
            .append("Pro použití Denního procvičení vytvořte novou databázi a přidejte do ní kartičky. Existují tři způsoby jak to udělat:").append(separator)
            .append("- 1. Vytvořte novou databázi a vepište do ní nové kartičky ručně na tomto mobilu. (Hlavní menu > Správa & Učení > Vytvořit novou). Nebo..").append(separator)
            .append("- 2. Vytvořte novou databázi a vepište do ní kartičky na vašem počítači a pak proveďte synchronizaci s tímto mobilem přes bluetooth (Hlavní menu > Synchronizace s PC). Nebo..").append(separator)
            .append("- 3. Si vyberte ze široké nabídky již vytvořených kartiček a stáhněte si je z internetu přimo do mobilu (zdarma). Navštivte www.memocards.example/search").toString(),
            dailyReviewInfo =  new StringBuffer()
            .append("Denní procvičení byste měli spustit a projít každý den. Denní procvičení slouží k udržení kartiček v paměti, abyste je už nikdy nezapomněli. Obnedor sám určuje, za jak dlouhou dobu kartičky v rámci Denního procvičení dostanete (v závislosti na vaší historii známkování kartičky).").append(separator).append(separator)
            .append("Kartičky, které znáte velmi dobře, dostáváte v Denním procvičení málo často (jednou za rok). Kartičky, které si nemůžete zapamatovat, dostáváte v Denním procvičení velmi často (každý den). Denní procvičení Vám tak umožňuje se soustředit na kartičky, které si nemůžete zapamatovat a nemarní Váš čas s kartičkami, které znáte.").append(separator).append(separator)
            .append("Do Denního procvičení jsou zařazeny všechny kartičky ze zvolené databáze, které jste se již někdy učili (kartičky neoznačené ikonou s nápisem \"NEW\"), pokud jste u nich nevypnuli vlastnost \"Použít v Denním procvičení\".").toString(),
            
            databaseAlreadyReviewedMessage = new StringBuffer()
                .append("Tato databáze je již pro dnešek procvičena.").append(separator)
                .append(" Vyberte prosím jinou.").toString(),
            congratulationsTitle = "Gratulujeme!",
            dailyReviewDoneMessage = new StringBuffer()
                .append("Úspěšně jste zvládli veškeré \"Denní procvičení\" na dnešní den.").append(separator)
                .append("Pokud chcete pokračovat v učení, použijte prosím:  Hlavní menu > Správa & Učení > Akce > Učit se.").toString(),
            dailyReviewHelpMessage = new StringBuffer()
                    .append("PRO POUŽITÍ DENNÍHO PROCVIČENÍ SE NEJPRVE NAUČTE NĚKTERÉ NOVÉ KARTIČKY ( HLAVNÍ MENU > SPRÁVA & UČENÍ > AKCE > UČIT SE ) a pak počkejte alespoň jeden den, než budou do Denního procvičení zařazeny kartičky, které znáte nejhůře.").append(separator).append(separator)
                    .append(dailyReviewInfo).toString(),
            databaseErrorMessage = "Velice se omlouváme za tuto chybu. Na dnešek nejsou určena k procvičení žádné kartičky, přestože by být měly. To znamená, že databáze je poškozena. Pro opravu této chyby prosím proveďte synchronizaci databáze s PC. Pokud synchronizace selže (datajsou příliš poškozena), odstraňte celou tuto aplikaci z vašeho mobilu, nainstalujte ji znovu a proveďte synchronizaci (přijdete o změny od poslední sychronizace). Děkujeme za pochopení.",
            continueLearningLabel = "Pokračovat v učení";

    /**
     * Package-private, so other classes in the package can read the application name directly,
     * unlike the private labels around it.
     */
    String appName = "Obnedor";

    /**
     * The fragments here are meant to be concatenated around a number, so their spacing is part of
     * the text. passedPrefix ends with a space and cardsSuffix begins with one, so passedPrefix +
     * 12 + cardsSuffix reads "Právě jste prošli 12 kartiček.". Likewise, inDaysPrefix + 3 +
     * daysSuffix gives "  za 3 dní". nowLabel and tomorrowLabel start with the same two spaces as
     * inDaysPrefix, so all three line up when shown in the same column. lastTimeCardMessage and
     * newUserInfoText use separator, which is assigned earlier, so they come out intact.
     */
    private String questionLabel = "Otázka",
            answerTitle = "Odpověď",
            
    lastTimeCardMessage = new StringBuffer()
                .append("- Toto je naposled, kdy vidíte tuto kartičku v rámci Denního procvičení. ").append(separator)
                .append("- Zpět do Denního procvičení můžete tuto kartičku zařadit v Hlavní menu > Správa & Učení.").toString(),
                
    settingSavedMessage = "- Nastavení \"Použít v Denním procvičení\" této kartičky bylo úspěšně změněno a uloženo.",
    showAnswerLabel = "Zobrazit odpověď",
            markLabel = "Oznámkovat (1,2,3)",
            continueLabel = "Pokračovat",
            knewItLabel = "Věděl/a jsem",
            failedLabel = "Tušil/a jsem",
            labelNoClue = "Ani tucha",
            passedPrefix = "Právě jste prošli ",
            cardsSuffix = " kartiček.",
            nowLabel = "  nyní",
            tomorrowLabel = "  zítra",
            inDaysPrefix = "  za ",
            daysSuffix = " dní",
            infoHeader = "INFORMACE PRO NOVÉ UŽIVATELE:",
            newUserInfoText = new StringBuffer()
                .append("- Databáze jsou organizovány do stromovité struktury, stejně jako třeba složky disku ve vašem počítači.").append(separator).append(separator)
                .append("- Každá složka může obsahovat další složky a kartičky (např. fráze či slovíčka jazyků).").append(separator).append(separator)
                .append("- Chcete-li se např. učit kartičky z nějaké složky, najeďte na složku kurzorem a zvolte - Akce - Učit se.").toString();
    
    /**
     * Left package-private, like appName, so other classes in the package can read it without
     * going through this instance's private fields.
     */
    String actionLabel = "Akce";

    /**
     * This is the last and largest declaration. Its statement ends only at the lone semicolon
     * below, and its declarators are also initialized left to right. Several pairs hold identical
     * text but are separate fields: learnPreviouslyLearnedLabel and learnOldLabel, and
     * learnByKnowledgeLabel and learnByKnowledgeLabel2. Editing one leaves the other unchanged.
     * The step titles come in two forms: the "Krok 1/3" style used for step1Label to step3Label,
     * and the shorter stepTwoLabel and step3Title. languageBackHelp puts two separators before
     * "Poznámka:", which sets the note off as its own paragraph. The limit of 65 in
     * maxDatabasesMessage exists only as message text in this class. Changing the number here
     * changes only what the user reads. The example value in repeatGradeThreeHelp is likewise part
     * of the text only.
     */
    private String optionsLabel = "Možnosti",
    
            labelMyDatabase = "Moje databáze",
    changeLanguagesLabel = "Změnit jazyky databáze",
    createNewLabel = "Vytvořit novou",
    maxDatabasesMessage = "Maximální počet databází najednou je 65. Dosáhli jste tohoto limitu.",
    databaseNameLabel = "Název databáze",
    step1Label = "Krok 1/3",
    step2Label = "Krok 2/3",
    step3Label = "Krok 3/3",
    createStep1Text = new StringBuffer()
            .append("Vytvoření nové databáze se skládá ze 3 jednoduchých kroků.").append(separator).append(separator)
            .append("Krok 1").append(separator)
            .append("- Nejprve zadejte jméno nově vytvářené databáze kartiček.").append(separator).append(separator)
            .append("Příklady jmen:").append(separator)
            .append("- Angličtina").append(separator)
            .append("- Ruština").append(separator)
            .append("- Hlavní města států").toString(),
    stepTwoLabel = "Krok 2",
    step3Title = "Krok 3",
    
    languageFrontHelp = new StringBuffer()
                            .append("- Vyberte jazyk, který znáte lépe (patrně váš rodný jazyk).")
                            .append(separator).append("- Pokud jste například Čech a chcete se učit v této databázi angličtinu, vyberte do tohoto pole \"Čeština\"").toString(),
    
    languageBackHelp = new StringBuffer()
                .append("- Vyberte jazyk, který se učíte.").append(separator)
                .append("- Pokud jste například Čech a chcete se učit v této databázi angličtinu, vyberte do tohoto pole \"Angličtina\"")
                .append(separator).append(separator).append("Poznámka:").append(separator)
                .append("- Můžete zadat i oba jazyky stejné (např. pokud se učíte hlavní města států v češtině a máte kartičky typu \"Česko\" a \"Praha\", vyberte jako oba jazyky např. \"Čeština\")").toString(),
    
        openLabel = "Otevřít",
    renameLabel = "Přejmenovat",
    deleteLabel = "Odstranit",
    confirmDeleteMessage = "Chcete opravdu odstranit celou databázi včetně jejich podsložek a kartiček?",
    findOnWebLabel = "Najít na webu",
    downloadCardsHelp = new StringBuffer().append("Pro stažení kartiček sem do mobilu").append(separator).append(separator)
                .append("1. Na předchozí obrazovce otevřete libovolnou databázi (nebo vytvořte novou)").append(separator)
                .append("2. Najeďte kurzorem na složku, do které chcete nové kartičky stáhnout a zvolte \"Akce\"").append(separator)
                .append("3. Z menu akcí složky vyberte položku \"Stáhnout kartičky\"").toString(),

    adsNoticeMessage = new StringBuffer().append("Aplikaci došla zásoba reklamních položek. Proto se nyní připojí k memocards.example a provede dokopírování nových reklamních položek.").append(separator)
                    .append("- Chcete se zbavit reklamy v Obnedor? Navštivte www.memocards.example/friends a získejte Obnedor zcela bez reklam").toString(),
    
    missingCredentialsText = "- Nemáte vyplněný Email nebo Heslo pro připojení ke memocards.example",
    fillInNowLabel = "Vyplnit nyní",
    updateNowLabel = "Aktualizovat nyní",
    folderPrefix = "Složka: ",
    cardPrefix = "Kartička: ",
    upLabel = "Nahoru",
    emptyLabel = "prázdná",
    studyLabel = "UČIT SE",
    createCardsLabel = "Vytvořit nové kartičky",
    shareLabel = "Sdílet s ostatními",
    newSubfolderLabel = "Nová podsložka",
    renameFolderLabel = "Přejmenovat složku",
    deleteFolderLabel = "Odstranit složku",
    includeSubfoldersLabel = "Zahrnout podsložky",
    randomOrderLabel = "Náhodné pořadí",
    knowledgeIntervalLabel = "Interval znalosti",
    
    repeatGradeThreeHelp = new StringBuffer()
                .append("- Když známka=3, opakovat za:").append(separator)
                .append("Pokud jste si dali známku \"3\" (odpověď jste vůbec nevěděli), vždy dostanete kartičku \"téměř ihned\" znovu. Toto nastavení blíže specifikuje význam slov \"téměr ihned\". Např. pokud je nastaveno na hodnotu \"4\", dostanete další čtyři kartičky a pak tu, kterou jste nevěděli.").toString(),
    
    startLabel = "Start",
    learnNewLabel = "Učit se nové kartičky",
    noNewCardsMessage = "V této složce nejsou žádné nové kartičky.",
    
    newCardsHelp = new StringBuffer()
                .append("- Umožňuje vám učit se \"nové\" (dříve vámi nikdy neučené) kartičky.").append(separator).append(separator)
                .append("- Všechny tyto kartičky jsou označeny ikonou s nápisem \"NEW\".").append(separator).append(separator)
                .append("- Nové kartičky (se zapnutou vlastností \"Použít v Denním procvičení\") budou po naučení automaticky zařazeny do Denního procvičení.").toString(),
    
    learnPreviouslyLearnedLabel = "Učit se dříve učené",
    learnOldLabel = "Učit se dříve učené",
    msgNoCards = "V této složce nejsou žádné vámi dříve učené kartičky.",
    learnOldHelp = "- Umožňuje vám učit se všechny vámi již někdy dříve učené kartičky (Kartičky označené jakoukoli jinou ikonou než ikonou s nápisem \"NEW\").",
    learnByKnowledgeLabel = "Učit se dle znalosti",
    learnByKnowledgeLabel2 = "Učit se dle znalosti",
    msgNoCardsInInterval = "V této složce nejsou žádné vámi dříve učené kartičky s indexem znalosti, který spadá do vámi nastaveného rozsahu."
            ;
/*
 * Holds the Czech interface text for a flashcard canvas: help paragraphs, statistics labels,
 * language names, and messages for registration, sharing, downloading, folders, card details, tips
 * and Bluetooth synchronization. Every value is an instance field set by its initializer, and Java
 * runs these in textual order when the object is built. Fields that read other fields must
 * therefore be declared below what they read; this applies to the texts built with the separator
 * and to the two language-name arrays. Long texts are assembled with StringBuffer and split into
 * paragraphs with the separator string. Some accented letters are written inline and others as
 * casts of numeric code points.
 */
 // Paragraph sign "¶"

	/**
	 * Two dash-led bullet paragraphs with two separator markers between them. It describes
	 * learning by knowledge index, the same index that the range labels below and
	 * learnedByIndexLabel refer to.
	 */
	private String weakCardsHelp = new StringBuffer("- Umožňuje vám učit se všechny vámi již někdy dříve učené karti").append("čky s daným indexem znalosti.").append(separator).append(separator).append("- "+
			"Tento typ učení vám umožňuje soustředit se na karti"+((char)269)+"ky, které znáte nejhůře (=karti"+((char)269)+"ky s nejmenšími indexy znalosti).").toString();
	String rangeLabel20 = "0%-20%";
	String range40 = "0%-40%";
	String rangePct50 = "0%-50%";
	String rangeLabel60 = "0%-60%";
	String rangePct70 = "0%-70%";
	String range0To80Label = "0%-80%";
	String rangePct90 = "0%-90%";
	String range100 = "0%-100% (v"+((char)353)+"echny)";

	// Stats screen labels:
	private String statisticsTitle = "Statistika";
	/**
	 * Upper-case headings that introduce the two statistics scopes: the chosen set on its own, and
	 * the set together with all of its subsets.
	 */
	private String cardsInGivenSetLabel = "KARTI"+((char)268)+"KY V DANÉ SLO"+((char)381)+"CE:";
	private String cardsInSetAndSubsetsLabel = "KARTI"+((char)268)+"KY V DANÉ SLO"+((char)381)+"CE A VŠECH JEJICH PODSLO"+((char)381)+"KÁCH	:";
	/**
	 * The value labels end with two spaces, so a number appended straight after them stays apart
	 * from the colon. For example, totalLabel followed by 12 becomes "Celkem:  12".
	 */
	private String totalLabel = "Celkem:  ";
	private String newLabel = "Nové:  ";
	private String learnedLabel = "Dříve u"+((char)269)+"ené:  ";
	private String learnedDailyLabel = "Dříve u"+((char)269)+"ené v Denním procvi"+((char)269)+"ení:  ";
	/**
	 * Has no trailing spaces, unlike the labels above it, and ends with a colon like the headings.
	 */
	private String learnedByIndexLabel = "Po"+((char)269)+"ty dříve u"+((char)269)+"ených karti"+((char)269)+"ek s daným indexem znalosti:";

	/**
	 * Ends with three spaces, so the name of the target folder can be appended directly after it.
	 */
	private String addPrefix = "Chystáte se p"+((char)345)+"idat nové karti"+((char)269)+"ky do:   ";

	/**
	 * The question-side and answer-side pairs each hold a short title and a longer hint. They are
	 * worded alike and differ only in which side of the card they name.
	 */
	private String questionLangTitle = "Jazyk ot"+((char)225)+"zek";
	private String questionLangHint = "Zadejte prosím jazyk ot"+((char)225)+"zek karti"+((char)269)+"ek, které budete p"+((char)345)+((char)237)+"davat.";
	private String answerLangTitle = "Jazyk odpov"+((char)283)+"dí";
	private String answerLangHint = "Zadejte prosím jazyk odpov"+((char)283)+"dí karti"+((char)269)+"ek, které budete p"+((char)345)+((char)237)+"davat.";

	// Congrats screen:
	private String congratsPrefix = "Gratulujeme. Právě jste vytvo"+((char)345)+"ili ";
	/**
	 * congratsPrefix ends in a space and this suffix begins with one, so a count placed between
	 * them falls between the two spaces. The suffix then splits into a new paragraph with two
	 * separators and ends mid-sentence with a trailing space, so it reads as finished only when
	 * something is appended after it.
	 */
	private String congratsSuffix = new StringBuffer(" karti"+((char)269)+"ek.").append(separator).append(separator).append("- "+
			"Chcete-li je nasdílet ostatním na memoroo.example (za co"+((char)382)+" bychom byli moc rádi), stačí nyní kliknout na ").toString();

	/**
	 * The question form is used to ask the user and the label form names the action. doneLabel is
	 * the other choice.
	 */
	private String createMoreQuestion = "Vytvo"+((char)345)+"it další?";
	private String createMoreLabel = "Vytvo"+((char)345)+"it další";
	private String doneLabel = "Hotovo";

	/**
	 * The two reasons for refusing to share are a folder tree with no cards and a tree too deep.
	 * The depth of 3 in the second message is written into the text, not read from any constant,
	 * so changing it means editing the string.
	 */
	private String emptyFolderShareMessage = "Vybraná slo"+((char)382)+"ka (ani její podslo"+((char)382)+"ky) neobsahuje žádnou karti"+((char)269)+"ku, není co sdílet. Pro sdílení prosím vyberte jinou slo"+((char)382)+"ku.";
	private String tooDeepShareMessage = "Vybraná slo"+((char)382)+"ka má více než další 3 úrovn"+((char)283)+" zanoření podslo"+((char)382)+"ek. Nasdílejte prosím karti"+((char)269)+"ky po men"+((char)353)+((char)237)+"ch "+((char)269)+"ástech (sdílejte postupn"+((char)283)+" jednotlivé podslo"+((char)382)+"ky této slo"+((char)382)+"ky).";

	// Sharing screen labels:
	private String knownLanguageLabel = "Znám jazyk";
	/**
	 * The two language labels match the "Jazyk 1" and "Jazyk 2" paragraphs of shareHelpText.
	 */
	private String learningLanguageLabel = "U"+((char)269)+((char)237)+"m se jazyk";
	/**
	 * Each sharing field label from here to exampleLabel has a matching edit label, so renaming a
	 * field means changing both strings.
	 */
	private String nameLabel = "Název";
	private String editNameLabel = "Upravit název";
	private String keywordsLabel = "Klí"+((char)269)+"ová slova";
	private String editKeywordsLabel = "Upravit klí"+((char)269)+"ová slova";
	private String commentLabel = "Váš komentář";
	private String editCommentLabel = "Upravit komentář";
	private String exampleLabel = "Ukázka";
	private String editExampleLabel = "Upravit ukázku";
	
	/**
	 * hiddenLabel and shareNowLabel head paragraphs of shareHelpText by name, so their wording
	 * should match the upper-case headings there.
	 */
	private String hiddenLabel = "Skryté";
	private String shareNowLabel = "Nasdílet nyní";

	// Languages:
	private String englishLanguageName = "Angli"+((char)269)+"tina";
	/**
	 * Each language name is its own field, so both arrays below list the same String objects, only
	 * in different orders. The first sixteen, from English to Hindi, open languageNames.
	 */
	private String spanishLanguageName = "Španělština";
	private String frenchLanguageName = "Francouzština";
	private String portugueseLanguageName = "Portugal"+((char)353)+"tina";
	private String italianLanguageName = "Italština";
	private String greekLanguageName = "Řečtina";
	private String russianLanguageName = "Ruština";
	private String germanLanguageName = "Němčina";
	private String czechLanguageName = "Čeština";
	private String slovakLanguageName = "Sloven"+((char)353)+"tina";
	private String dutchLanguageName = "Holandština";
	private String polishLanguageName = "Polština";
	private String japaneseLanguageName = "Japonština";
	private String chineseLanguageName = "Čínština";
	private String arabicLanguageName = "Arabština";
	private String hindiLanguageName = "Hindština";

	/**
	 * From Latin onward the names follow the same order in which they appear in languageNames.
	 */
	private String latinLanguageName = "Latina";
	private String afrikaansLanguageName = "Afrik"+((char)225)+"nština";
	private String albanianLanguageName = "Alb"+((char)225)+"nština";
	private String assameseLanguageName = "Assamesse";
	private String basqueLanguageName = "Baski"+((char)269)+"tina";
	private String belarusianLanguageName = "Běloruština";
	private String bengaliLanguageName = "Beng"+((char)225)+"l"+((char)353)+"tina";
	private String bulgarianLanguageName = "Bulhar"+((char)353)+"tina";
	private String catalanLanguageName = "Katal"+((char)225)+"n"+((char)353)+"tina";
	private String croatianLanguageName = "Chorvat"+((char)353)+"tina";
	private String danishLanguageName = "D"+((char)225)+"n"+((char)353)+"tina";
	private String esperantoLanguageName = "Esperanto";
	private String estonianLanguageName = "Estonština";
	private String finnishLanguageName = "Finština";
	private String frisianLanguageName = "Frisian";	
	private String galicianLanguageName = "Haličština";
	private String georgianLanguageName = "Gruzij"+((char)353)+"tina";
	private String gujaratiLanguageName = "Gud"+((char)382)+"arátí";
	private String hebrewLanguageName = "Hebrejština";
	private String hungarianLanguageName = "Maďarština";
	private String icelandicLanguageName = "Island"+((char)353)+"tina";
	private String indonesianLanguageName = "Indonézsština";
	private String irishLanguageName = "Irština";
	private String kannadaLanguageName = "Kannad"+((char)353)+"tina";
	private String koreanLanguageName = "Korej"+((char)353)+"tina";
	private String kurdishLanguageName = "Kurd"+((char)353)+"tina";
	private String kazakhLanguageName = "Kaza"+((char)353)+"tina";
	private String lithuanianLanguageName = "Litevština";
	private String macedonianLanguageName = "Makedonština";
	private String malayalamLanguageName = "Malabar"+((char)353)+"tina";
	private String marathiLanguageName = "Marathi";
	private String mongolianLanguageName = "Mongol"+((char)353)+"tina";
	private String norwegianLanguageName = "Norština";
	private String occitanLanguageName = "Occitan";
	private String oriyaLanguageName = "Oriya";
	private String persianLanguageName = "Per"+((char)353)+"tina";
	private String punjabiLanguageName = "Paňdžábština";
	private String romanianLanguageName = "Rumunština";

	private String romanshLanguageName = "Romansh";
	private String serbianLanguageName = "Srbština";
	private String sinhalaLanguageName = "Sinhálština";

	private String slovenianLanguageName = "Slovinština";
	private String swedishLanguageName = "Švédština";
	private String tamilLanguageName = "Tamilština";
	private String teluguLanguageName = "Telugština";
	private String thaiLanguageName = "Thajština";	
	private String turkishLanguageName = "Turečtina";
	private String ukrainianLanguageName = "Ukrajinština";

	private String vietnameseLanguageName = "Vietnamština";
	private String welshLanguageName = "Welština";

	private String armenianLanguageName = "Arménština";
	private String latvianLanguageName = "Lotyština";

	/**
	 * A fixed label kept apart from the language names; it is not part of either language array.
	 */
	private String undefinedLabel = "Nedefinováno";

	/**
	 * Two list labels, one for the user's own languages and one for all languages.
	 */
	private String myLanguagesLabel = "Moje jazyky";
	private String allLanguagesLabel = "Všechny jazyky";
	
	/**
	 * Starts as null, so code that reads it must check for null or assign it first.
	 *
	 * Stays null until the first known-language step (state 203) loads it from the store. After
	 * that it is cached, and the learning-language step (state 205) reuses it without reloading.
	 *
	 * Language codes from store.getLanguageCodes(), loaded on the first language edit and kept
	 * afterwards. While null, the language lists are navigated as having one header row; once
	 * loaded, as having two.
	 *
	 * Filled from store.getLanguageCodes() the first time a language list opens, then reused. Its
	 * length fixes where the second section header sits in that list, and the cursor logic in
	 * handleLanguageCommand depends on it.
	 */
	private short[] languageCodes = null;

	/**
	 * Holds 68 entries, taken from the name fields above and read when the object is built, so
	 * those fields must stay declared above this line. languageNamesSorted holds the same 68
	 * references in another order; adding a language means adding it to both arrays.
	 */
	private String[] languageNames = { englishLanguageName, spanishLanguageName, frenchLanguageName, portugueseLanguageName, italianLanguageName, greekLanguageName, russianLanguageName, germanLanguageName,
			czechLanguageName, slovakLanguageName, dutchLanguageName, polishLanguageName, japaneseLanguageName, chineseLanguageName, arabicLanguageName, hindiLanguageName,
			latinLanguageName, afrikaansLanguageName, albanianLanguageName, assameseLanguageName, basqueLanguageName, belarusianLanguageName,
			bengaliLanguageName, bulgarianLanguageName, catalanLanguageName, croatianLanguageName,
			danishLanguageName, esperantoLanguageName, estonianLanguageName, finnishLanguageName, frisianLanguageName, 
			galicianLanguageName, georgianLanguageName, gujaratiLanguageName, hebrewLanguageName,
			hungarianLanguageName, icelandicLanguageName, indonesianLanguageName, irishLanguageName,
			kannadaLanguageName, koreanLanguageName, kurdishLanguageName,
			kazakhLanguageName, lithuanianLanguageName, macedonianLanguageName, malayalamLanguageName, marathiLanguageName,
			mongolianLanguageName, norwegianLanguageName, occitanLanguageName, oriyaLanguageName,
			persianLanguageName, punjabiLanguageName, romanianLanguageName,
			romanshLanguageName, serbianLanguageName, sinhalaLanguageName, slovenianLanguageName,
			swedishLanguageName, tamilLanguageName,
			teluguLanguageName, thaiLanguageName, turkishLanguageName,
			ukrainianLanguageName, vietnameseLanguageName, welshLanguageName, armenianLanguageName, latvianLanguageName

	};
	
	// The same language names in alphabetical order of their Czech names
	private String[] languageNamesSorted = { afrikaansLanguageName, albanianLanguageName, englishLanguageName, arabicLanguageName, armenianLanguageName,
			assameseLanguageName, basqueLanguageName, belarusianLanguageName, bengaliLanguageName, bulgarianLanguageName,
			czechLanguageName, chineseLanguageName, danishLanguageName, esperantoLanguageName, estonianLanguageName, finnishLanguageName, frenchLanguageName, frisianLanguageName,
			georgianLanguageName, gujaratiLanguageName, galicianLanguageName, hebrewLanguageName, hindiLanguageName, dutchLanguageName,
			croatianLanguageName, indonesianLanguageName, irishLanguageName, icelandicLanguageName, italianLanguageName, japaneseLanguageName,
			kannadaLanguageName, catalanLanguageName, kazakhLanguageName, koreanLanguageName, kurdishLanguageName,
			latinLanguageName, lithuanianLanguageName, latvianLanguageName, hungarianLanguageName, macedonianLanguageName,
			malayalamLanguageName, marathiLanguageName, mongolianLanguageName, germanLanguageName, norwegianLanguageName, occitanLanguageName,
			oriyaLanguageName, punjabiLanguageName, persianLanguageName, polishLanguageName, portugueseLanguageName,
			romanshLanguageName, romanianLanguageName, russianLanguageName, greekLanguageName, sinhalaLanguageName, slovakLanguageName,
			 slovenianLanguageName, serbianLanguageName, spanishLanguageName, swedishLanguageName,
			tamilLanguageName, teluguLanguageName, thaiLanguageName, turkishLanguageName, ukrainianLanguageName, vietnameseLanguageName,
			welshLanguageName
	};

	// Registration and login labels
	private String registerPromptMessage = "Pro Sledování autorů či Sdílení vašich kartiček se zaregistrujte. Registrace nezabere více než 2 minuty a je zdarma.";
	/**
	 * The three registration fields match the three items that msgFillFields asks the user to fill
	 * in.
	 */
	private String labelName = "Vaše jméno";
	private String emailLabel = "Váš Email";
	private String newPasswordLabel = "Nové heslo";
	/**
	 * Registering and logging in each have a share variant and a follow variant. The user
	 * therefore reaches the same form from both flows, and only the button text differs.
	 */
	private String btnRegisterShare = "Registrovat a nasdílet"; 
	private String btnRegisterFollow = "Registrovat a sledovat"; 
	private String msgFillFields = "Vyplňte prosím: jméno, platný email a nové heslo.";
	/**
	 * The long run of dots is part of the literal, so any measuring or wrapping of this text
	 * counts those dots too. The same holds for hintNoAccount.
	 */
	private String alreadyRegisteredText = "Máte již registraci?..............................................................................................................................";
	private String hintNoAccount = "Nemáte ještě účet?..............................................................................................";
	private String loginLabel = "Přihlaste se";
	private String btnLoginShare = "Přihlásit se a nasdílet";
	private String btnLoginFollow = "Přihlásit se a sledovat";
	private String msgRegisterHelp = "Pro vytvoření registrace zkuste nasdílet Vaše karti"+((char)269)+"ky ostatním, nebo stáhnout karti"+((char)269)+"ky a dát sledovat jiného uživatele. Budete vyzváni k registraci automaticky.";

	/**
	 * The entered name, email and password all start as null until they are assigned.
	 */
	private String userName = null;
	private String userEmail2 = null;
	private String userPassword = null;

	/**
	 * Two one-element short arrays created for each instance. Since they are not final, both the
	 * references and their elements can be changed later.
	 *
	 * These two one-element arrays always travel together into setProfile when registering.
	 */
	private short[] filterIds = { 8 };
	private short[] filterValues = { 3 };

	// Sharing form validation
	private String fillFieldsPrefix = "Na minulé obrazovce prosím vyplňte položky: ";
	/**
	 * Ends with a space so a button name can be appended after it. fillFieldsPrefix likewise ends
	 * with a space before a list of fields.
	 */
	private String tapButtonAgainPrefix = "Pak znovu klepněte na tlačitko ";
	/**
	 * fieldPrefix, then a field name such as keywordsLabel, then keywordsMissingWarning forms one
	 * sentence. The warning begins with a space, so the name needs no padding of its own.
	 */
	private String fieldPrefix = "Pole ";
	private String keywordsMissingWarning = " není vyplněno. Uživatelé tak budou mít možnost najít vaši databázi pouze podle slov obsažených v názvu. Pokud jste si toho vědomi, klepněte na Ok, jinak klepnete Zpět a vyplňte klíčová slova. Příklad vyplněni klíčových slov: film, movie, Steven, Spielberg.";
	private String generateLabel = "Vygenerovat";
	/**
	 * Five paragraphs with two separators between each, every one headed by an upper-case label.
	 * These headings repeat shareNowLabel, knownLanguageLabel, learningLanguageLabel and
	 * hiddenLabel, so renaming a label means changing its heading here too.
	 */
	private String shareHelpText = new StringBuffer()
			.append("NASDÍLET NYNÍ: Nasdílí vybranou složku a podsložky na server memoroo.example")
			.append(separator).append(separator)
			.append("ZNÁM JAZYK (Jazyk 1): Vyberte jazyk, který znáte lépe (patrně váš rodný jazyk). Pokud jste například Čech  a užíte se angličtinu, vyberte do tohoto pole \"čeština\".")
			.append(separator).append(separator)
			.append("UČÍM SE JAZYK (Jazyk 2): Vyberte jazyk, který se učíte. Pokud jste například Čech a užíte se angličtinu, vyberte do tohoto pole \"angličtina\".")
			.append(separator).append(separator)
			.append("POZNÁMKA: Můžete zadat i oba jazyky stejné (např. pokud se učíte hlavní města států v češtině a máte kartičky typu \"Česko\" a \"Praha\", pak vyberte jako oba jazyky např. \"čeština\")")
			.append(separator).append(separator)
			.append("SKRYTÉ: Kartičky na memoroo.example budou tajné a nebude je moci nikdo nijak najít. Bude si je moci stáhnout pouze ten, komu řeknete ID nasdílených kartiček.")
			.toString();

	// Download screen labels
	private String idLabel = "ID";
	/**
	 * Tells the user to enter an ID; idNotFoundMessage and downloadTooDeepMessage are the two ways
	 * a download of that ID can be refused.
	 */
	private String downloadIdHint = "Zadejte ID (identifikační číslo) kartiček ke stažení. Přehled kartiček ke stažení naleznete na www.memoroo.example/search";
	private String enterLabel = "Zadat";
	private String downloadCardsTitle = "Stáhnout kartičky";
	private String idNotFoundMessage = "Kartičky s tímto ID neexistují.";
	private String downloadTooDeepMessage = "Překročení úrovní zanoření složek. Tuto databázi nemůžete stáhnout do této složky. Musite ji umístit do nadřazené složky.";
	/**
	 * Both prefixes end with a space, so the downloaded set's name and card count can be appended
	 * directly.
	 */
	private String downloadNamePrefix = "NÁZEV: ";
	private String downloadCountPrefix = "POČET KARTIČEK: ";
	private String downloadLabel = "Stáhnout";
	private String savingDownloadedMessage = "Staženo, ukládám do paměti..";

	// Folder labels
	private String maxDepthMessage = "Maximální úroveň zanoření složek je 8. Dosáhli jste tohoto limitu.";
	/**
	 * The limits of 8 levels and 125 subfolders exist only as numbers inside these texts.
	 */
	private String maxSubfoldersMessage = "Maximální počet podsložek v jedné složce je 125. Dosáhli jste tohoto limitu.";
	private String subfolderNameLabel = "Název podsložky";
	/**
	 * Package-private, unlike the other folder labels, so other classes in the package can use it
	 * as a starting folder name.
	 */
	String defaultFolderName = "moje složka";
	private String folderNameLabel = "Název složky";
	private String savingMessage = "Probíhá ukládání..";
	private String savedMessage = "Úspěšně uloženo.";
	/**
	 * Refuses a folder deletion that would leave the database empty. The two messages after it are
	 * a confirmation that needs confirmLabel and a success notice shown under infoTitle.
	 */
	private String cannotDeleteFolderMessage = "Tato složka nemůže být odstraněna. Po odstranění této složky by byla tato dababáze zcela prázdná. Buď odstraňte databázi jako celek a nebo před odstraněním této složky vytvořte jinou složku.";
	private String confirmLabel = "Potvrdit";
	private String confirmDeleteFolderMessage = "Chcete opravdu odstranit vybranou složku a všechny v ní případně obsažené podsložky a kartičky? Složka bude při synchronizaci automaticky odstraněna i na vašem počítači.";
	private String infoTitle = "Info";
	private String deletedMessage = "Úspěšně odstraněno.";

	// Card labels
	private String showDetailsLabel = "Zobrazit podrobnosti";
	/**
	 * Actions on a single card; deleting one asks first with confirmDeleteCardMessage.
	 */
	private String changeQuestionLabel = "Změnit otázku";
	private String changeAnswerLabel = "Změnit odpověď";
	private String useInDailyPracticeLabel = "Použít v Denním procvičení";
	private String deleteCardLabel = "Odstranit tuto kartičku";
	private String confirmDeleteCardMessage = "Chcete opravdu odstranit tuto kartičku?";
	private String detailsTitle = "Podrobnosti";
	/**
	 * Headings and prefixes for the card detail view. Each prefix ends with spaces or a colon, so
	 * a value can follow it directly.
	 */
	private String questionHeader = "OTÁZKA";
	private String answerHeader = "ODPOVĚĎ";
	private String knowledgePrefix = "ZNALOST:  ";
	private String learnedCountPrefix = "UČENO:  ";
	private String nextPracticePrefix = "PŘÍŠTÍ PR.:";
	private String lastPracticePrefix = "POSLEDNÍ PR.:";
	/**
	 * All four begin with the same two spaces, so whichever one follows a practice prefix is
	 * spaced the same way. For a count of 3, daysAgoPrefix + 3 + daysAgoSuffix gives "  před 3
	 * dny".
	 */
	private String neverLabel = "  nikdy";
	private String todayLabel = "  dnes";
	private String yesterdayLabel = "  včera";
	private String daysAgoPrefix = "  před ";
	private String daysAgoSuffix = " dny";

	// Tips
	private String tipDownloadQuestion = "Jak si stáhnout sem do mobilu další kartičky v různých jazycích?";
	/**
	 * Each tip is a question followed by its answer; tipFreeNote is an extra line for the download
	 * tip.
	 */
	private String tipDownloadAnswer = "Navštivte www.memoroo.example/search";
	private String tipFreeNote = "Je to zdarma.";
	private String tipHelpOthersQuestion = "Jak být užitečný ostatním?";
	private String tipHelpOthersAnswer = "Nasdílejte vaše kartičky na internet (klikněte na složku a zvolte Sdílet s ostatními). Ostatní vám budou vděční.";
	private String tipHelpFriendsQuestion = "Jak být užitečný vašim přátelům a získat jejich uznání?";
	private String tipHelpFriendsAnswer = "Řekněte o Memoroo vašim přátelům. Budou vám vděční.";
	private String advertisementLabel = "Reklama";
	private String surveyLabel = "Anketa";

	// Bluetooth synchronization labels
	private String bluetoothSyncTitle = "Bluetooth synchronizace";
	/**
	 * Package-private like defaultFolderName, so it can be read from outside this class within the
	 * package.
	 */
	String oldBluetoothDriverMessage = "Ve vašem počítači máte starou verzi Bluetooth ovladačů. Výrobcem ovlačů Bluetooth ve vašem počítači je pravděpodobně IVT Bluesoleil. Nainstalujte si do Vašeho PC novější verzi bluetooth ovladačů.";
	private String notSupportedTitle = "Není podporován";
	/**
	 * Uses two separators between most paragraphs but only one before the example paragraph.
	 */
	private String bluetoothNotSupportedMessage = new StringBuffer()
			.append("Omlouváme se - použití bluetooth v java aplikacích není podporováno tímto modelem mobilního telefonu.")
			.append(separator).append(separator)
			.append("Nezoufejte. Aplikace můžete používat i odděleně. Můžete také přenést kartičky mezi vaším Telefonem a Počítačem přes internet.")
			.append(separator)
			.append("Příklad: V Memoroo PC - Otevřete databázi - Klikněte pravým tlačítkem na libovolnou složku a zvolte - Sdílet s ostatními. Vaše kartičky pak budou nasdíleny na server Memoroo a budete si je moci stáhnout v Memoroo Mobile.")
			.append(separator).append(separator)
			.append("V Memoroo Mobile si také můžete stáhnout kartičky jiných autorů.")
			.toString();
	/**
	 * The middle paragraph starts with a space that is part of the literal, and the last paragraph
	 * ends with a closing parenthesis that has no opening one.
	 */
	private String bluetoothSyncInstructions = new StringBuffer()
			.append("Před stisknutím tlačítka Ok se prosím ujistěte, že na vašem počítači je zobrazena zpráva - \"Čeká se na připojení mobilního telefonu\".")
			.append(separator).append(separator)
			.append(" (Pro zobrazení této zprávy klepněte na Synchronizace -> Bluetooth - v programu Memoroo na vašem PC)")
			.append(separator).append(separator)
			.append("Pokud nemáte Memoroo PC, stáhněte si jej na www.memoroo.example/download)")
			.toString();
	/**
	 * Title and message pairs for the stages of a Bluetooth connection: waiting while calibrating,
	 * failing to calibrate or connect, connecting, offering to recalibrate, and synchronizing once
	 * connected.
	 */
	private String pleaseWaitTitle = "Čekejte prosím";
	private String calibratingMessage = "Probíhá kalibrace připojení k počítači...";
	private String pcNotFoundTitle = "Pc nebyl nalezen";
	private String calibrationFailedMessage = "Nelze nakalibrovat spojení s počítačem.";
	private String connectFailedMessage = "Nelze se připojit k počítači.";
	private String connectingMessage = "Probíhá připojování k počítači...";
	private String recalibrateLabel = "Rekalibrovat";
	private String syncInProgressMessage = "Spojeno, probíhá synchronizace. Čekejte prosím...";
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
    /**
     * Supplies display and canvas. Every case ends by making midlet.canvas current again so
     * control leaves the TextBox.
     *
     * Ended through notifyDestroyed when an exit key is pressed on the start screen.
     *
     * Its display is used to swap the canvas for a TextBox when a card side is opened for editing.
     *
     * Owning MIDlet; its display is used to put the TextBox editors on screen.
     */
    Obnedor_2 midlet;
    /**
     * A Thread object can be started only once; starting it again throws
     * IllegalThreadStateException. Restarting this thread, tickerThread or loaderThread therefore
     * needs a new Thread object.
     *
     * drawFooter calls isAlive() on this before it replaces it, so it must already hold a Thread
     * when a footer is drawn on screen state 220.
     */
    private Thread animThread;

    /**
     * Controls the loop in run: 2 ends the loop, and run sets it back to 0 when it starts and when
     * it stops normally.
     */
    private int animState;
    /**
     * Runnable whose mode, running, centerX and centerY fields are set by the touch handlers to
     * start or stop a long-press check on a list row.
     *
     * Instance used for key checks (validateKey, isUnlimitedKey). Date parts and newline escaping
     * come from static ArcAnimator methods.
     *
     * Started on a fresh Thread with mode 0 each time a question is shown; its checkKey(sKey)
     * result is also one of the conditions that stop the normal exit path.
     *
     * Runnable that is restarted on a fresh Thread, with mode reset to 0, each time a new card
     * question is shown; its isValidCode also gates the early session end in advanceQueue.
     *
     * Runnable that each session start runs on a new thread, after setting its mode to 0.
     */
    private ArcAnimator ticker;
    /**
     * Must be assigned before the first touch in list mode, because pointerPressed, pointerDragged
     * and pointerReleased call isAlive on it without a null check.
     *
     * A new thread is made for every question shown, and ticker.mode is set to 0 before each
     * start.
     */
    private Thread tickerThread;

    /**
     * Numeric id of the current screen. drawRow skips the footer for a fixed set of ids, and
     * pointerPressed relabels the middle key on screens 210 and 220.
     *
     * Screen code that commandAction switches on. It is set through switchScreen, and case 231
     * sets it directly to -1 while a download runs.
     *
     * drawFooter checks for the value 220 to decide whether the blinking label may run.
     *
     * Current screen code; the exit path pops one extra stack level when it is 122 or 124, and it
     * is set to 125 before the summary dialog is shown.
     *
     * Set directly to 220 before drawPage in the paths that open a database's folder page, ahead
     * of the switchScreen call with the same value.
     *
     * handleSyncCommand sets this to -1 for the whole transfer and checks for 1000 before each
     * repaint; handleDeckCommand sets 210 directly when the stack drops to two screens.
     *
     * The current screen number, set through switchScreen or directly. The sync animation skips its
     * repaint while it is 1000, and case 10 sets it to -1 while the loading screen is drawn.
     *
     * Set to 0xffffffff when a sync starts, and compared with 0x3e8 while the sync progress dialog
     * is animated.
     *
     * State number handed through switchScreen. It is set to -1 before network work, and the progress
     * loops skip repainting while it equals 1000.
     *
     * Id of the current screen; 1000 is the error screen, after which switchScreen ignores every
     * further change.
     */
    int screenState;
    /**
     * Vector methods are synchronized individually. A sequence such as a size check followed by
     * elementAt can still interleave with another thread unless it is locked as a whole.
     *
     * Cards being edited or created. Case 122 edits element 0, case 290 indexes into it past
     * subfolders, and case 2465 appends new cards and fills in the last one.
     *
     * Queue of Word objects with the card on show at index 0. The loader thread appends to it
     * while the user studies, so its size is read again for every header.
     *
     * Queue of Word cards for the current review; every handler reads and writes the card at index
     * 0, so the queue must not be empty when they do.
     *
     * Review queue. Element 0 is the card being asked, and cards that are still due after rating
     * are reinserted a few places further in.
     *
     * Target vector for folder card loads started through store.configure. Case 4 empties it before
     * adding cards.
     *
     * Filled by the store's loader thread while the UI thread polls its size, so its length keeps
     * growing after a session has started; element 0 supplies the first card shown.
     *
     * Cards of the open folder, in the same order as the card entries of the list screen. A card's
     * index is the list cursor minus one, minus the number of folder entries that
     * TreeNode.countChildren reports for the current path.
     */
    Vector cards;
    /**
     * Keeps the graded copy of the current card as its last element. Each scroll on the grading
     * screen replaces that element, and the Vector is emptied once the next question is drawn.
     *
     * Cards already graded or set aside; they are saved and the vector is cleared when the review
     * is left.
     *
     * Rated cards not yet written to store. While the rating list is open, its last element is the
     * preview for the selected rating; it is replaced on every cursor move and dropped on back.
     *
     * Emptied together with cards at every session start.
     */
    private Vector answeredCards;

    /**
     * Public, so code outside this class can push or pop entries without going through the canvas.
     *
     * Screens in navigation order; the root menu is pushed first, and drawPage renders the last
     * element.
     *
     * Stack of MenuScreen objects whose last element is the visible screen. The cursor of element
     * 1 minus one is the database index, and the cursors of elements from index 2 upward are the
     * folder path bytes.
     *
     * drawFooter casts the last element to Paginator, so whenever screenState is 220 the top of
     * this stack must be a Paginator with a valid 1-based cursor.
     *
     * Used as a stack: lastElement() is the active Paginator, and back or confirm removes the top
     * entry before the one below is used again.
     *
     * Menu levels as FolderItem objects; the top element is the list the cursor keys move on, and
     * the exit code pops one or two levels to go back.
     *
     * Stack of Paginator lists with the active list on top. Elements 0 and 1 keep earlier
     * selections whose cursors are read later; element 1's cursor minus one is passed to store.
     *
     * Stack of FolderItem pages. The top one is drawn and gets the keys; element 1 holds the
     * database list, whose database rows are followed by two fixed rows.
     *
     * Each menu is pushed here as a Paginator. Index 1 holds the folder list, and its selection
     * gives the folderId. Entries from index 2 up are nested folder levels, and their selections
     * make up the prefixCodes path.
     *
     * A stack of pages. Element 1's cursor minus one selects the chapter or database index given to
     * the store. Pages from index 2 up are folder listings. A listing at index j belongs to the
     * folder whose path is the cursors of elements 2..j-1. An action menu may sit on top of the
     * listing whose cursor picks the target folder.
     *
     * Holds Paginator menus with the current menu last. Element 1's selection minus one is used as
     * the database index, and the elements from index 2 up are read as folder selections.
     *
     * Stack of Paginator menu pages; handlers push a page to open a list and remove the last element
     * to go back.
     *
     * Stack of Paginator pages whose last element is the page on screen. Handlers cast it without
     * a type check, so only Paginators may be pushed. Back actions pop one page and need at least
     * one page to stay underneath.
     *
     * lastElement is the screen that currently receives keys. Element 0 is the root, whose cursor
     * handleLoginKey reads to decide where to return.
     *
     * Stack of Paginator screens; index 1 is the list whose cursor picks a store header, and entries
     * from index 2 up supply the levels listed on the info screen.
     */
    public Vector screenStack;
    /**
     * Off-screen image the size of the canvas; graphics draws into it, so every screen is drawn
     * here before switchScreen shows it.
     *
     * Off-screen image that the drawing methods paint through graphics. Both are replaced together
     * whenever the layout is recomputed, so graphics always targets the current buffer.
     */
    private Image backBuffer;
    /**
     * Target handed to drawRow and drawPage whenever a dialog or page is rendered.
     *
     * Shared drawing target; the handlers draw a whole screen into it before calling switchScreen
     * or repaint.
     *
     * Target of drawPage, drawRow and drawLoading; handlers draw into it and then call repaint.
     *
     * Shared drawing target that every handler redraws into before calling repaint or switchScreen.
     */
    Graphics graphics;

    private boolean liteMode;
    byte colorScheme;
    private String activationPrompt;
    private String activationSuccess;
    private String suffixPath;
    /**
     * Set by drawRow for text dialogs. In the pointer handlers, a value matching no mode constant
     * makes every touch do nothing.
     *
     * Set to 1 by drawPage and to 3 by drawList.
     */
    private int listMode;
    /**
     * Besides the zone constants, 25 hides the text scroll bar in drawRow. keyPressed only acts
     * while this is 0, so keys are ignored during a touch.
     */
    int currentMenuIndex;
    /**
     * Y of the last scroll step, not of the original press. It is moved each time a step is taken,
     * so every further lineHeight or fontHeight of travel scrolls one more line.
     */
    private int dragStartY;
    /**
     * Set once a drag has scrolled, so the following release does not also count as a tap.
     */
    private boolean dragged;
    /**
     * The TextBox currently on screen. It is set to null once a command has been handled, so the
     * next entry always builds a new one.
     *
     * Editor for a card's question or answer. It gets okCommand and cancelCommand, with this canvas
     * as the listener.
     */
    private TextBox textBox;
    /**
     * Compared by identity with the command argument to tell OK from Cancel.
     */
    private Command okCommand;
    private Command cancelCommand;
    /**
     * Settings held as byte can only store values from -128 to 127, which is ample for indices
     * into the option lists above.
     *
     * Selects the scroll thumb colour in drawScrollBar: 0 and 1 have their own colours, and any
     * other value uses the third, bevelled style.
     *
     * Theme selector for the bars and the highlight: 0 gives a red gradient, 1 a grey one, and any
     * other value a blue one.
     *
     * Skin index, stored as cursor minus 1 from the three-row skin list, so it ranges 0 to 2. It
     * is also the number of down steps used to preselect that list.
     */
    byte backgroundColor;
    /**
     * Interface font size, 0 to 3, matching the four rows of the general font list. It feeds
     * ByteUtil.sizeForType when font and boldFont are rebuilt.
     */
    byte fontIndex2;
    boolean animated;
    /**
     * Learning and appearance settings; the learning settings list turns each value into the type
     * or text of one of its rows.
     *
     * Display length as cursor minus 1 from the ten-row list, so 0 is the first row (offLabel) and
     * 1 to 9 are the second-count rows.
     */
    byte displayLength;
    boolean allowEarly;
    boolean autoAdvance;
    /**
     * Chooses how far back in the queue a card that must be repeated is put in onStudyAction.
     * Values 0 to 6 are handled there.
     *
     * Chooses how far back a still-due card is requeued. Levels 0 to 3 give fixed offsets 2, 4, 6
     * and 10; levels 4 to 6 add a randomBelow term.
     *
     * Copied at session start from the repeat choice of whichever menu started the session.
     */
    private byte displayLevel;
    byte repeatCount;
    /**
     * Colour indices handed to applyColorIndex for the body background and body text.
     *
     * Palette index passed to applyColorIndex; it sets the body fill and, through its brightness,
     * the text colour in drawList.
     *
     * Background colour position within the 23 colour rows, whose Item indexes run 40 to 62. The
     * learning-settings row shows it as backgroundColorIndex + 40.
     *
     * Zero-based choice indices. The settings rows store them offset: colour choices plus 40,
     * alignment plus 66.
     */
    byte backgroundColorIndex;
    byte textColorIndex;
    /**
     * Body text size index. Its font list has three rows, reached by 0 or 1 down steps for values
     * 2 and 3, so any other value opens on the first row.
     */
    byte fontIndex;
    /**
     * When 1, body-font dialog lines are centred horizontally instead of drawn from x = 7.
     */
    byte alignIndex;
    /**
     * Either 0 or 1, passed straight to Font.getFont as the style argument. The bold row's Item
     * index is fontStyle + 7.
     */
    byte fontStyle;
    /**
     * When true, createRow and createRowAlt split the body into an upper and a lower panel.
     */
    boolean splitScreen;
    /**
     * Forces the dialog footer to be drawn, takes a footer row out of the button-grid area, and
     * enables the bottom-bar touch zone in the two top-button text modes.
     *
     * When false, the body takes over the footer's lineHeight as well, in drawList,
     * drawBackground, createRow and createRowAlt.
     *
     * When true, footers with soft-key labels are drawn. When false, no footer is drawn and the
     * poll dialog gets one more line of text height.
     */
    boolean bottomBarShown;
    /**
     * includeSubfoldersNew and randomOrderNew are toggled by rows 2 and 3 of the learn-new options
     * menu and passed to store.configure when that mode starts.
     */
    boolean includeSubfoldersNew;
    boolean randomOrderNew;
    boolean includeSubfoldersOld;
    boolean randomOrderOld;
    /**
     * Position chosen in the knowledge-interval list, from 0 to 9; the review session passes
     * (intervalIndex + 1) * 3000 to the store.
     */
    byte intervalIndex;
    boolean includeSubfoldersKnowledge;
    /**
     * When set, the body background is drawn as a vertical gradient instead of a flat fill.
     *
     * Toggled by the first row of the background colour screen.
     */
    boolean gradientFlag;

    byte ratingIndex;
    /**
     * When true, a card's back is shown as the question and its front as the answer.
     *
     * When true, the back of each card is asked and the front is revealed as the answer.
     */
    private boolean reversed;
    boolean swapQa;
    /**
     * Repeat-list position for the first menu's session; it also sets where that list's selection
     * starts when reopened.
     */
    byte ratingIndexOld;
    /**
     * Toggled by the first menu's fifth item and copied into reversed when a session starts.
     */
    boolean repeatFlag;
    /**
     * Repeat-list position for the second menu's session, used just like ratingIndexOld.
     */
    byte flags;
    /**
     * Toggled by the second menu's fifth item and copied into reversed when its session starts.
     */
    boolean enabled;
    boolean introDone;
    String userEmail;
    String password;
    String activationKey;
    /**
     * Reset to 0 whenever an email entry is confirmed in cases 470, 481 and 487.
     */
    long lastTime;
    /**
     * adCounter is decremented for each answered card, and an ad screen appears when it is a
     * multiple of adInterval, so adInterval must not be zero.
     */
    int adInterval;
    int adCounter;
    /**
     * The ad countdown and ad screens only run when this is 0.
     */
    byte accountMode;
    int launchCount;
    int answersGiven;
    int cardWidth;
    int cardCount;
    int textWidth;
    int textHeight2;
    int yOffset;
    /**
     * Grade tallies weighted by grade: one per grade 1, two per grade 2 and three per grade 3.
     */
    int countKnown;
    int countGuessed;
    int countNoClue;
    /**
     * Counted up on every confirm key in the database list, whichever row is chosen.
     */
    int pressCount;
    /**
     * Raised each time a handler has to wait for loaderThread before touching cards.
     */
    int busyCount;
    int studyCount;
    /**
     * Incremented once each time either menu starts a session.
     */
    int sessionCount;
    /**
     * Incremented each time an email box is confirmed, even if the text did not change.
     */
    int reklamCount;
    /**
     * Set from currentState just before settings are saved.
     */
    int checksum;
    int currentState;
    /**
     * When true, drawFooter never starts the blinking label and stops any that is running.
     *
     * While false, opening a database first shows the new-user information dialog and only then
     * the folder page.
     *
     * Makes sure store.initialize() runs only on the first folder menu shown through key -6.
     */
    boolean finished;
    /**
     * Zero means not set yet, and the first OK press on the start screen stores today here.
     */
    int startDay;
    /**
     * When this differs from today, the OK key on the start screen resets dailyCount and stores
     * today.
     */
    int lastDay;
    int bottomY;
    boolean infoShown;
    /**
     * Compared by identity against Dialog.getFont(). A dialog using this font is drawn black on
     * white, without the configured theme colours.
     *
     * font, lineHeight and textHeight are passed unchanged into every TextPaginator built here.
     */
    private Font font;
    private Font boldFont;
    private Font bodyFont;
    public int canvasWidth;
    /**
     * Full drawing height. Together with lineHeight it determines textHeight and
     * Paginator.pageSize whenever the font changes.
     */
    public int canvasHeight;
    /**
     * Row height, computed as max(boldFont height + 3, 16). textHeight is the canvas height minus
     * two such rows (header and footer). Example: canvas 320 high with a 17-pixel bold font gives
     * lineHeight 20 and textHeight 280.
     *
     * Passed with font into every TextPaginator, so all dialogs share one layout.
     *
     * Height of the header bar, the footer bar and each row in drawPage; the body starts at this
     * y.
     */
    int lineHeight;
    /**
     * Height of the body, so the footer separator is at y = lineHeight + textHeight and the footer
     * bar starts one pixel below it.
     */
    private int textHeight;
    /**
     * While true, keyPressed discards every key.
     *
     * True only while onText is polling the sync thread.
     */
    private boolean busy;
    /**
     * Each element is a short, so a count above 32767 wraps to a negative value.
     *
     * Due counts for the next 365 days, where index 0 is today with overdue cards included.
     * Rebuilt from the database header each time a database is opened.
     *
     * Scheduled-card counts indexed by days from today. Index 0 holds cards due today or earlier,
     * and valid indices run up to 363.
     *
     * Built from the database header when a new-card session starts. Index 0 collects everything
     * due up to today, and index i holds the count due i days later.
     *
     * Per-day counts rebuilt at every session start from the 365 stored shorts in the database
     * header, shifted so that slot 0 means today.
     *
     * Cards due per day: slot 0 counts cards due today or overdue, and slot d counts cards due d
     * days from today. It is rebuilt from the database header before each save.
     */
    private short[] dayCounts;
    /**
     * Static, so one value is shared by every instance of this class rather than stored per
     * canvas.
     *
     * Static, so every class can read the current day number set in the constructor.
     *
     * Shared day index that lastDay, startDay, due days and the database statistics are compared
     * with.
     *
     * Current day number; due days of cards are measured against it, and so is startDay in the
     * exit check.
     *
     * Current day number, shared by all instances; card days are compared with it to get offsets
     * into dayCounts.
     *
     * Same day numbering as the int stored in header bytes 160 to 163; their difference is the shift
     * applied to the stored counts.
     *
     * Day number on the same scale as a card's next and last review days and the header's last-check
     * day.
     */
    static int today;
    /**
     * When set, leaving the review also saves the settings once, and the flag is then cleared.
     *
     * Set instead of saving when learning settings close while store.busy is non-zero, so the save
     * is left outstanding rather than run.
     */
    private boolean exitPending;
    /**
     * Three separate TextPaginator references; errorDialog is private, while the other two are
     * package-private.
     *
     * Question dialog during study, or the single dialog of info and prompt screens.
     *
     * Question-side dialog, also used for ad and poll questions; secondaryDialog holds the
     * matching answer side.
     *
     * Dialog shown on the dialog screens; the up and down keys scroll it and drawRow repaints it.
     *
     * The text dialog being shown; the dialog handlers scroll it and redraw it row by row.
     *
     * The dialog shown by text screens. Scroll keys act on it, and it is replaced on every state
     * change.
     *
     * The visible text dialog; the info handlers scroll and redraw it and leave screenStack
     * untouched.
     *
     * The dialog now shown, which the -1 and -2 keys scroll.
     *
     * Dialog currently shown. Dialog screens scroll and redraw this object, not the stack top.
     *
     * Dialog that the scroll keys of the text screens act on; replaced whenever a new text screen is
     * shown.
     */
    TextPaginator currentDialog;
    /**
     * Answer dialog paired with currentDialog for the card at the head of the queue. Up and down
     * keys in onStudyAction scroll it.
     *
     * Holds the side of the current card not shown in currentDialog, together with the mark and back
     * labels.
     */
    TextPaginator secondaryDialog;
    private TextPaginator errorDialog;
    private boolean canvasReady;
    /**
     * Set to 0 when a share starts and to 1 when the download dialog opens.
     *
     * Zero or nonzero selects the share or follow wording on the register and login buttons. It also
     * decides what runs after a successful registration.
     */
    private byte loggedInFlag;
    /**
     * Holds the numeric id typed in case 231.
     *
     * Passed to setLastId when command 140 runs after registration.
     */
    private int syncFlag;
    private String pendingMessage2;
    private String keyValue;
    /**
     * Bluetooth sync helper and the service URL it returns. urlLoaded is true only when the URL came
     * from loadUrl rather than from a fresh findService search.
     *
     * Sync worker run on its own thread. onText sets it to null after every sync attempt that
     * started a thread, so it must be assigned again before onText is called next.
     */
    private BluetoothSync loader;
    private String pcResponse;
    /**
     * Chooses which failure dialog appears when openConnection fails: when true, the dialog also
     * offers recalibrateLabel and moves to state 305 rather than 304.
     */
    private boolean connected;
    /**
     * Horizontal offset of the sliding middle band while switchScreen animates; reset to 0
     * afterwards.
     */
    private int logoX;
    /**
     * The value -1 makes paint treat logoX as the right edge of the image instead of its left
     * edge.
     *
     * Slide state: 0 when idle, 1 for a forward slide, -1 for a backward one.
     */
    private int logoMode;
    /**
     * Network task created in case 231. It is dropped after an error and kept when the download
     * summary is shown.
     *
     * A Runnable that gets a command code through setCommand before each run. After the run its
     * static buffers are cleared and the field is set to null, except when the sync ends in the
     * yes/no dialog.
     *
     * Lives only for one network exchange and is cleared to null right after its error text and
     * result are read.
     */
    private SyncNet syncTask;
    /**
     * Loads settings and databases. Its busy field stays non-zero while the loader runs, and the
     * value 1 makes headers show "hodiny" instead of a card count.
     *
     * Card storage; its busy field is 1 while cards are still loading, 0 when loading is done, and
     * set to 2 while the exit path waits for the loader.
     *
     * While its busy field is 1, a fixed text replaces the card count on screen and saving of
     * answers is postponed.
     *
     * A Runnable that must be set up with configure before each thread is started on it.
     *
     * Card store. Its header for a database holds the last-check day in bytes 0xa0 to 0xa3 and 365
     * two-byte day counts from 0xa4, with day i at 0xa4+2i (day 10 at 0xb8 and 0xb9).
     */
    Database store;
    /**
     * Thread handle paired with loader; the same start-once rule applies as for animThread.
     *
     * Runs store as a Runnable that fills cards, and is lowered to the minimum priority after
     * starting so the UI thread can keep polling.
     *
     * Loading thread; the exit path waits until it has ended before it saves anything.
     *
     * Runs store in the background to fill cards for the current folder; handlers poll isAlive()
     * before reading or clearing cards.
     *
     * The thread that last ran store. Only the share flow waits for it to finish.
     *
     * Runs the store, which is itself the Runnable, to load cards in the background.
     *
     * Handlers that edit, toggle or delete a card first poll until this thread has ended.
     */
    private Thread loaderThread;
    /**
     * Count of cards saved during the current create session. It is shown in the closing
     * congratulations text of case 2465.
     *
     * Reset to 0 whenever a database with due cards is opened.
     *
     * When above zero, leaving the review shows a summary with this count instead of going
     * straight back to a list.
     *
     * Reset to 0 before the study menu opens and before cards are added.
     */
    private int cardIndex;
    /**
     * Language codes stored in each new Card and shown, through pickOrDefault, in the question and
     * answer box titles.
     *
     * Language chosen for questions; it titles the question TextBox.
     */
    private short codeA;
    private short answerLang;
    /**
     * Language pair of the database being edited, read from header bytes 62-63 and 64-65 and
     * written back through store.setLanguages. firstLang takes the first choice of the change
     * flow, languageIdSecond the second.
     *
     * Read from header bytes 62-63; languageIdSecond below comes from bytes 64-65.
     */
    private short firstLang;
    private short languageIdSecond;
    /**
     * Base key words for checkCode; their low nibbles are replaced by nibbles of the decoded value,
     * so at least four entries are needed.
     */
    private int[] checkValues;
    private int decodedCode;
    private String codeAlphabet;
/*
 * Builds the app's main canvas and picks its first screen. The constructor fills the interface
 * strings, sizes an off-screen image to the canvas, and creates the Database, which loads saved
 * settings into this object's fields. From the font size setting it works out the row height and
 * how many list rows fit. It then pushes the root menu onto screenStack and draws one of three
 * screens into the back buffer before calling switchScreen: the welcome dialog when in lite mode,
 * a one-time reminder dialog, or the main menu.
 */

	private String info = "Info";

	byte mode;
	private String introText;
	int topLine;
	private boolean mIsBusy;
	private String rawResponse;
	private boolean mIsActivated;
	private int editPosition;
	private int editLength;
	private int tickCount;

	private int keyIndex;

	public MainCanvas(Obnedor_2 app) {
		// Ad-supported notice; built here but not kept
		new StringBuffer()
				.append("Program používáte zdarma (plná funkčnost navždy bez limitací, občas se Vám zobrazí reklama).")
				.append(separator).append("Navštivte www.vendor.example/friends a získejte verzi bez reklamy")
				.toString();
		liteMessage = "Používáte Lite (free) verzi Obnedor Mobile. Limitací Lite verze je možnost naučit se maximálně 15 nových kartiček za den (dříve učené kartičky si můžete procvičovat neomezeně). Navštivte Hlavní menu- Nápověda - Aktivace produktu pro aktivování plné verze navždy.";
		errorText = "Nyní používáte časově omezenou Full verzi Obnedor. Tuto verzi můžete používat ještě ";
		hintText = " dní, pak bude program automaticky přepnut do Lite (free) verze, kterou můžete používat navždy zdarma. Limitací Lite verze je možnost naučit se maximálně 15 nových kartiček za den (dříve učené kartičky si můžete procvičovat neomezeně). Navštivte Hlavní menu- Nápověda - Aktivace produktu pro aktivování plné verze navždy.";
		activatedMessage = "Tato kopie Obnedor Mobile je aktivována";
		pendingMessage = " dnes";
		animThread = new Thread(this);
		tickerThread = new Thread(ticker);
		cards = new Vector();
		answeredCards = new Vector();
		screenStack = new Vector();
		mode = 0;
		activationPrompt = "Zadejte prosím aktivační klíč pro Obnedor Mobile, který jste získali od společnosti Acme.";
		activationSuccess = "- Úspěšně aktivováno. Aktivace je platná do: ";
		introText = new StringBuffer().append("").append(separator).append(separator)
				.append("- Vítejte v Obnedor mobile. Aplikaci, která vám pomůže rychle si zapamatovat cokoli chcete, např. fráze či slovíčka cizích jazyků.")
				.append(separator).append(separator)
				.append("- Informaci o licenčním ujednání naleznete na konci tohoto textu.")
				.append(separator).append(separator)
				.append("- Tato aplikace byla oceněna řadou vyznamenání, např. 2. místem v soutěži Milionový nápad (ze 174 projektů).")
				.append(separator).append(separator)
				.append("- Může vám nějakou dobu trvat, než do Obnedor proniknete. Buďte trpěliví, jakmile se to stane, již jej budete chtít používat navždy.")
				.append(separator).append(separator)
				.append("- Tato verze obsahuje několik stovek frází vypracovaných společností Acme, další tisíce si přímo sem do mobilu můžete stáhnout zdarma z internetu. Aplikaci můžete používat i offline.")
				.append(separator).append(separator)
				.append("- Přečtěte si prosím licenční ujednání na vendor.example/terms")
				.append(separator)
				.append("Pokud souhlasíte, klepněte na tlačítko Souhlasím, jinak ukončete aplikaci.")
				.toString();
		topLine = 0;
		okCommand = new Command(okLabel, Command.OK, 0);
		cancelCommand = new Command(backLabel, Command.BACK, 1);
		userEmail = null;
		password = null;
		activationKey = null;
		currentState = 61;
		startDay = 0;
		lastDay = 0;
		bottomY = 0;
		mIsBusy = false;
		canvasReady = false;
		keyValue = null;
		rawResponse = null;
		mIsActivated = false;
		editPosition = 0;
		editLength = 0;
		loaderThread = new Thread(store);
		tickCount = 0;
		// Key words for activation codes (placeholder values)
		checkValues = new int[]{0, 0, 0, 0};
		keyIndex = 0;
		// 32 characters: digits 1 to 9 and 23 capital letters, with no zero.
		codeAlphabet = "123456789ABCDEFHIJKLMNPQRSTUWXYZ";
		this.midlet = app;
		// Full-screen mode only where the MIDP 2.0 game API is present
		try {
			// On devices without this class, forName throws, the empty catch swallows it, and the
			// canvas keeps its normal mode.
			Class.forName("javax.microedition.lcdui.game.GameCanvas");
			setFullScreenMode(true);
		} catch (Exception e) {
		}
		canvasReady = true;
		// Read after switching to full screen, so the size includes the area the full-screen
		// switch freed.
		canvasWidth = getWidth();
		canvasHeight = getHeight();
		backBuffer = Image.createImage(canvasWidth, canvasHeight);
		graphics = backBuffer.getGraphics();
		// Days counted from 30 Dec 1899
		today = (int) ((new Date()).getTime() / (60 * 60 * 24 * 1000L)) + 25569;
		// Runs before the Database is created, which receives this same object.
		ItemImage.loadImages(this);
		store = new Database(this);
		ticker = new ArcAnimator(this);
		EntryInfo.lastId = store.loadAdverts("REKLAMAM.DAT", EntryInfo.queue, EntryInfo.history);
		// Fields such as chkSum, fontType2, startDate and infoShown are read right after this
		// call, so their values come from the constructor defaults or from whatever this load
		// sets.
		liteMode = store.loadSettings(false);
		// Whatever loadSettings returns, a chkSum that differs from checkSumPrecision forces lite
		// mode.
		if (checksum != currentState) {
			liteMode = true;
		}
		launchCount++;
		font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, ArcAnimator.sizeForType(fontIndex2));
		boldFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, ArcAnimator.sizeForType(fontIndex2));
		bodyFont = Font.getFont(Font.FACE_SYSTEM, fontStyle, ArcAnimator.sizeForType(fontIndex));
		if (fontIndex2 == 0) {
			// Menu row height is ByteUtil.max of the bold font height plus a margin and 16; a
			// nonzero fontType2 adds one more pixel of margin.
			lineHeight = ArcAnimator.max(boldFont.getHeight() + 3, 16);
		} else {
			lineHeight = ArcAnimator.max(boldFont.getHeight() + 3 + 1, 16);
		}
		// One menu-height band is kept at the top and one at the bottom; for example, a 320-pixel
		// canvas with 16-pixel rows leaves 288.
		textHeight = canvasHeight - 2 * lineHeight;
		TextPaginator.screenWidth = canvasWidth;
		// Integer division drops a partial row: 288 / 16 gives 18 visible rows, and 290 / 16 also
		// gives 18.
		Paginator.pageSize = textHeight / lineHeight;
		if (!liteMode) {
			// First full-version run: the trial start day is stored once and never changed here.
			if (startDay == 0) {
				startDay = today;
				store.saveSettings();
			}
			// On the first launch of a new day, prevTopLine is reset to 0 and the day is saved, so
			// the reset happens once per day.
			if (lastDay != today) {
				lastDay = today;
				bottomY = 0;
				store.saveSettings();
			}
		}
		screenStack.addElement(
			new Paginator(0, "Obnedor", null, selectLabel, 0, null, new ItemImage[] {
					new ItemImage(2, manageLearnLabel),
					new ItemImage(1, dailyPracticeLabel),
					new ItemImage(3, syncLabel),
					new ItemImage(4, settingsLabel),
					new ItemImage(5, helpLabel),
					new ItemImage(6, exitLabel)
				})
			);
		// In lite mode, the welcome and agreement dialog is always shown first, and the
		// constructor returns before drawing the menu.
		if (liteMode) {
			currentDialog = new TextPaginator(0, welcomeTitle, null, agreeLabel, 0, exitLabel,
					welcomeText, font, lineHeight, textHeight);
			drawRow(graphics, currentDialog);
			switchScreen(5, 0);
			return;
		}
		// Shown once, because infoShown is saved as true. The conditions are an invalid activation
		// key, more than 13 days since startDate (start 45000 first qualifies on day 45014), and
		// more than 200 cards.
		if (!infoShown && !ticker.isValidCode(activationKey)
				&& today > startDay + 13 && cardCount > 200) {
			currentDialog = new TextPaginator(0, info, null, okLabel, 0, null,
					liteLimitText, font, lineHeight, textHeight);
			drawRow(graphics, currentDialog);
			switchScreen(65, 0);
			infoShown = true;
			store.saveSettings();
			return;
		}
		// Normal start: the root menu pushed above is drawn into the back buffer and then shown.
		drawPage(graphics, (Paginator) screenStack.lastElement());
		switchScreen(0, 0);
	}
/*
 * Renders the application's screens into an off-screen image and turns touch and key input into
 * navigation commands for handleKey. The pointer handlers work from listMode, which drawRow sets
 * for text dialogs. A press records its zone in currentMenuIndex: the left, middle or right soft
 * key on the bottom bar, or the content area. A release fires a command only when it lands in the
 * same zone, and dragging in the content area scrolls a list or dialog by one line at a time. The
 * layout fields are recomputed whenever the canvas height changes and are copied into
 * Dialog.screenWidth and FolderItem.pageSize. A separate ticker thread watches long presses on
 * list rows.
 */

    /**
     * Line-type codes read by drawRow. Type 0 draws the line through the character at the next
     * line offset, while types 1 and 2 stop one character before it.
     */
    private final static int RENDER_HEADER = 0;
    private final static int RENDER_FOOTER = 1;

    // States of the long-press ticker
    private final static byte HIT_MODE_START = -1;
    /**
     * Written to ticker.mode when a list row is pressed. The ticker is only started while its mode
     * equals HIT_MODE_START.
     */
    private final static byte HIT_MODE_PRESSED = 1;
    /**
     * Written to ticker.running to end a running long-press check: when the finger leaves the row,
     * on release, and before a tap triggers COMMAND_OK.
     */
    private final static byte HIT_MODE_STOP = 2;
    /**
     * Values of listMode, which picks how touches are read: rows of a folder, three stacked
     * buttons, a scrollable text reader, a reader with a top button, or the secondary text dialog.
     */
    private final static int MODE_MENU_LIST = 1;
    private final static int MODE_BUTTON_GRID = 3;
    private final static int MODE_TEXT_READER = 4;
    private final static int MODE_TOP_BUTTON_TEXT_READER = 5;
    private final static int MODE_TEXT_EDITOR = 6;
    /**
     * Values stored in currentMenuIndex on a press: left soft key, middle key, right soft key, or
     * the content area. 0 means no touch is in progress, and 1 means a touch that matched no zone.
     */
    private final static int MODAL_MENU = 21;
    private final static int MODAL_ACTION_MENU = 22;
    private final static int MODAL_CONTEXT_MENU = 23;
    private final static int MODAL_LIST = 24;
    /**
     * Codes passed to handleKey when a touch completes: left key gives COMMAND_BACK, middle gives
     * COMMAND_OK, right gives COMMAND_OPEN.
     */
    private final static int COMMAND_OK = -5;
    private final static int COMMAND_BACK = -6;
    private final static int COMMAND_OPEN = -7;
    /**
     * Written to midlet.pendingKey when a touch starts or a key is released. It replaces the key
     * code that keyPressed stored there.
     */
    private final static int COMMAND_NEW = -1000;


    // Draws a text dialog: header, optional footer, its wrapped lines and a scroll bar.
    final void drawRow(Graphics graphics, TextPaginator dialog) {
        // The dialog's identity and font choose the touch mode. An unknown dialog other than
        // errorDialog is passed to showError, and listMode keeps its previous value.
        if (dialog.getFont() == font && dialog == currentDialog) {
            listMode = MODE_TEXT_READER;

        } else if (dialog == currentDialog) {
            listMode = MODE_TOP_BUTTON_TEXT_READER;

        } else if (dialog == secondaryDialog) {
            listMode = MODE_TEXT_EDITOR;

        } else if (dialog != errorDialog) {
            showError("Error with rolString occured. Please report this error to Obnedor team.");
        }
        drawHeader(graphics, dialog.getItemIndex(), dialog.getTitle(), dialog.getLabel());
        // The footer is drawn on every screen except the listed ids. Setting addExtraPageParts
        // brings it back on those screens too.
        if (screenState != 7
                && screenState != 20
                && screenState != 60
                && screenState != 110
                && screenState != 120
                && screenState != 122
                && screenState != 124
                && screenState != 129
                && screenState != 140
                && screenState != 152
                && screenState != 160
                && screenState != 165
                && screenState != 167
                && screenState != 168
                && screenState != 251
                && screenState != 255
                && screenState != 259
                && screenState != 500
                || bottomBarShown) {
            drawFooter(graphics, dialog.getHint(), dialog.getStyle(), dialog.getSubtitle());
        }
        final int fontHeight = dialog.getFontHeight();
        final int scrollOffset = dialog.getScrollOffset();
        final String text = dialog.getText();
        final Vector offsets = dialog.getLineStarts();
        final Vector typeChars = dialog.getLineTypes();
        final int rowCount = dialog.getRowCount();
        // getPixelWidth is used as the top y of the text area (it is also the fillRect y below),
        // so textY is the vertical centre of that area.
        final int textY = dialog.getPixelWidth() + dialog.getPixelHeight() / 2;
        int linesPerPage;
        // On the first page the count is clamped to the real row count, so short text is centred
        // by its own height. Example: 3 rows with 10 lines per page centres 3 lines. Once
        // scrolled, a full page is always laid out.
        if (scrollOffset == 0) {
            linesPerPage = ArcAnimator.min(rowCount, dialog.getLinesPerPage());
        } else {
            linesPerPage = dialog.getLinesPerPage();
        }
        // Dialogs in the base font get a white area with black text. Others use the theme colour
        // indices and the body font.
        if (dialog.getFont() == font) {
            graphics.setColor(255, 255, 255);
            graphics.fillRect(0, dialog.getPixelWidth(), canvasWidth, dialog.getPixelHeight());
        } else {
            applyColorIndex(graphics, backgroundColorIndex);
            // Each row subtracts component/height times the row index, darkening towards the
            // bottom. Example: red 200 over 100 rows gives a step of 2, so the last row has red 2.
            // Integer division makes the step 0 for any component smaller than the height.
            if (gradientFlag) {
                final int y = dialog.getPixelWidth();
                final int height = dialog.getPixelHeight();
                final int r = graphics.getRedComponent();
                final int g = graphics.getGreenComponent();
                final int b = graphics.getBlueComponent();
                final int m_r = r / height;
                final int m_g = g / height;
                final int m_b = b / height;
                for (int i = 0; i < height; i++) {
                    graphics.setColor(r - m_r * i, g - m_g * i, b - m_b * i);
                    graphics.drawLine(0, y + i, canvasWidth, y + i);
                }
            } else {
                graphics.fillRect(0, dialog.getPixelWidth(), canvasWidth, dialog.getPixelHeight());
            }
        }
        if (dialog.getFont() == font) {
            graphics.setColor(0, 0, 0);
        } else {
            graphics.setFont(bodyFont);
            applyColorIndex(graphics, textColorIndex);
        }
        // Line i is drawn at textY + (-(linesPerPage/2) + i - scrollOffset) * fontHeight - isOdd *
        // fontHeight/2, which centres the block on textY. Example: 5 lines, fontHeight 10, textY
        // 100 gives tops at 75 to 115, spanning 75 to 125.
        final int isOdd = linesPerPage % 2;
        // Anchor 17 is HCENTER|TOP at the canvas centre, used only for the body font with
        // alignIndex 1. The other branch uses anchor 20, LEFT|TOP, at x = 7.
        if (dialog.getFont() == bodyFont && alignIndex == 1) {
            for (int i = scrollOffset; i < scrollOffset + linesPerPage; i++) {
                if (i < rowCount) {
                    // The type of line i is read at index i + 1, and its text starts one character
                    // after offsets[i]. Example: offsets 4 and 10 draw characters 5 to 10 for type
                    // 0 and 5 to 9 for types 1 and 2. Rows past rowCount and unknown types draw
                    // nothing.
                    switch (((Byte) typeChars.elementAt(i + 1)).byteValue()) {
                        case RENDER_HEADER:
                            graphics.drawSubstring(text, 1 + ((Integer) offsets.elementAt(i)).intValue(),
                                    ((Integer) offsets.elementAt(i + 1)).intValue() - ((Integer) offsets.elementAt(i)).intValue(),
                                    canvasWidth / 2, textY
                                    + (linesPerPage * -1 / 2 + i - scrollOffset)
                                    * fontHeight - isOdd * (fontHeight / 2),
                                    17);
                            break;
                        case RENDER_FOOTER:
                            graphics.drawSubstring(text, 1 + ((Integer) offsets.elementAt(i)).intValue(),
                                    ((Integer) offsets.elementAt(i + 1)).intValue() - ((Integer) offsets.elementAt(i)).intValue() - 1,
                                    canvasWidth / 2, textY
                                    + (linesPerPage * -1 / 2 + i - scrollOffset)
                                    * fontHeight - isOdd * (fontHeight / 2),
                                    17);
                            break;
                        case 2:
                            graphics.drawSubstring(text, 1 + ((Integer) offsets.elementAt(i)).intValue(),
                                    ((Integer) offsets.elementAt(i + 1)).intValue() - ((Integer) offsets.elementAt(i)).intValue() - 1,
                                    canvasWidth / 2, textY
                                    + (linesPerPage * -1 / 2 + i - scrollOffset)
                                    * fontHeight - isOdd * (fontHeight / 2),
                                    17);
                            break;
                        default:
                            break;
                    }
                }
            }
        } else {
            for (int i = scrollOffset; i < scrollOffset + linesPerPage; i++) {
                if (i < rowCount) {
                    switch (((Byte) typeChars.elementAt(i + 1)).byteValue()) {
                        case RENDER_HEADER:
                            graphics.drawSubstring(text, 1 + ((Integer) offsets.elementAt(i)).intValue(),
                                    ((Integer) offsets.elementAt(i + 1)).intValue() - ((Integer) offsets.elementAt(i)).intValue(),
                                    7, textY
                                    + (-1 * linesPerPage / 2 + i - scrollOffset)
                                    * fontHeight - isOdd * (fontHeight / 2),
                                    20);
                            break;
                        case RENDER_FOOTER:
                            graphics.drawSubstring(text, 1 + ((Integer) offsets.elementAt(i)).intValue(),
                                    ((Integer) offsets.elementAt(i + 1)).intValue() - ((Integer) offsets.elementAt(i)).intValue() - 1,
                                    7, textY
                                    + (-1 * linesPerPage / 2 + i - scrollOffset)
                                    * fontHeight - isOdd * (fontHeight / 2),
                                    20);
                            break;
                        case 2:
                            graphics.drawSubstring(text, 1 + ((Integer) offsets.elementAt(i)).intValue(),
                                    ((Integer) offsets.elementAt(i + 1)).intValue() - ((Integer) offsets.elementAt(i)).intValue() - 1,
                                    7, textY
                                    + (-1 * linesPerPage / 2 + i - scrollOffset)
                                    * fontHeight - isOdd * (fontHeight / 2),
                                    20);
                            break;
                        default:
                            break;
                    }
                }
            }
        }
        // Restores the base font after the body text, so later drawing does not inherit bodyFont.
        graphics.setFont(font);
        // The bar appears only when the text is longer than one page and currentMenuIndex is not
        // 25. Dialog.circularScroll makes the bar count pages instead of lines.
        if (dialog.getLinesPerPage() < (rowCount) && currentMenuIndex != 25) {
            drawScrollBar(graphics, TextPaginator.circularScroll, dialog.getPixelWidth(), dialog.getPixelHeight(), dialog.getLinesPerPage(), scrollOffset, (rowCount));
        }
    }

    /**
     * Draws an 8-pixel track at the right edge, shaded from black to light grey, then a 7-pixel
     * thumb whose position and height are in proportion to scrollOffset and rows against
     * totalRows. Nothing is drawn when everything fits. In cyclic mode the values are first turned
     * into pages: 25 rows at 10 per page with offset 10 become 3 pages, page 1, and a thumb a
     * third of the bar high.
     */
    private void drawScrollBar(Graphics graphics, boolean isCyclic, int y, int barHeight, int rows, int scrollOffset, int totalRows) {
        if (rows < totalRows) {
            graphics.setColor(0, 0, 0);
            graphics.drawLine(canvasWidth - 8, y, canvasWidth - 8, y + barHeight - 1);
            graphics.setColor(85, 85, 85);
            graphics.drawLine(canvasWidth - 7, y, canvasWidth - 7, y + barHeight - 1);
            graphics.setColor(130, 130, 130);
            graphics.drawLine(canvasWidth - 6, y, canvasWidth - 6, y + barHeight - 1);
            graphics.setColor(180, 180, 180);
            graphics.drawLine(canvasWidth - 5, y, canvasWidth - 5, y + barHeight - 1);
            graphics.setColor(220, 220, 220);
            graphics.drawLine(canvasWidth - 4, y, canvasWidth - 4, y + barHeight - 1);
            graphics.setColor(240, 240, 240);
            graphics.drawLine(canvasWidth - 3, y, canvasWidth - 3, y + barHeight - 1);
            graphics.drawLine(canvasWidth - 2, y, canvasWidth - 2, y + barHeight - 1);
            graphics.drawLine(canvasWidth - 1, y, canvasWidth - 1, y + barHeight - 1);

            if (isCyclic) {
                if (totalRows % rows == 0) {
                    totalRows = totalRows / rows;
                } else {
                    totalRows = totalRows / rows + 1;
                }
                scrollOffset = scrollOffset / rows;
                rows = 1;
            }
            int thumbY;
            int thumbHeight;
            // Ties the thumb to the bar's bottom on the last page so integer rounding leaves no
            // gap. Example: bar 100, rows 3, total 7, offset 4 gives thumbY = y + 58; the general
            // formula would give y + 57.
            if (rows + scrollOffset == totalRows) { // On the last page the thumb sticks to the bottom
                thumbY = y + barHeight - rows * barHeight / totalRows;
                thumbHeight = rows * barHeight / totalRows;
            } else {

                thumbY = y + scrollOffset * barHeight / totalRows;
                thumbHeight = rows * barHeight / totalRows;
            }
            if (backgroundColor == 0) { // Red theme
                graphics.setColor(100, 0, 0);
                graphics.fillRect(canvasWidth - 7, thumbY, 7, thumbHeight);
            } else if (backgroundColor == 1) { // Grey theme
                graphics.setColor(100, 100, 100);
                graphics.fillRect(canvasWidth - 7, thumbY, 7, thumbHeight);
            } else { // Blue theme
                graphics.setColor(40, 40, 100);
                graphics.fillRect(canvasWidth - 7, thumbY, 7, thumbHeight);
                graphics.setColor(25, 25, 80);
                graphics.drawLine(canvasWidth - 7, thumbY + thumbHeight - 1, canvasWidth - 7, thumbY + thumbHeight - 1);
                graphics.drawLine(canvasWidth - 1, thumbY, canvasWidth - 1, thumbY + thumbHeight - 1);
                graphics.setColor(65, 65, 135);
                graphics.drawLine(canvasWidth - 7, thumbY, canvasWidth - 1, thumbY);
                graphics.drawLine(canvasWidth - 7, thumbY, canvasWidth - 7, thumbY + thumbHeight - 1);
            }
        }
    }

    /**
     * The BOTTOM anchor at centre plus half the font height places the label's box straight across
     * the canvas centre.
     */
    final void drawEmptyMessage(Graphics graphics) {
        graphics.setColor(100, 100, 100);
        graphics.drawString("(" + emptyLabel + ")", canvasWidth / 2, canvasHeight / 2 + font.getHeight() / 2, Graphics.BOTTOM | Graphics.HCENTER);
    }

    /**
     * Draws a grey 40 by 40 box centred on the canvas with image 9 from Item.imageAt centred on
     * top of it.
     */
    private void drawLoading(Graphics graphics) {
        graphics.setColor(100, 100, 100);
        graphics.fillRect(canvasWidth / 2 - 20, canvasHeight / 2 - 20, 40, 40);
        graphics.drawImage(ItemImage.imageAt(9), canvasWidth / 2, canvasHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
    }

    protected final void pointerPressed(int x, int y) {
        // Marks a touch as in progress. If no zone below matches, the value stays 1, so the
        // release fires nothing and keys stay blocked until pointerReleased resets it.
        currentMenuIndex = 1;
        midlet.pendingKey = COMMAND_NEW;
        // Recomputes the layout when the canvas height differs from the stored one. Unlike
        // sizeChanged, it does not rebuild the dialogs.
        if (getHeight() != canvasHeight) {
            canvasWidth = getWidth();
            canvasHeight = getHeight();
            backBuffer = Image.createImage(canvasWidth, canvasHeight);
            graphics = backBuffer.getGraphics();
            lineHeight = ArcAnimator.max(boldFont.getHeight() + 1 + 2, 16);
            textHeight = canvasHeight - (2 * lineHeight);
            TextPaginator.screenWidth = canvasWidth;
            Paginator.pageSize = (textHeight) / lineHeight;
        }
        switch (listMode) {
            case MODE_MENU_LIST: {
                final Paginator currentFolder = (Paginator) screenStack.lastElement();
                // The bottom-bar zone starts 3 pixels above the footer row. Example: lineHeight 20
                // and textHeight 280 make any y over 297 a soft-key touch.
                if (y > (lineHeight + textHeight) - 3) {
                    // With no middle label, the bar splits at the centre into left and right keys.
                    // Otherwise a 17-pixel band around the centre (canvasWidth/2 - 8 to
                    // canvasWidth/2 + 8) is the middle key.
                    if (currentFolder.getLevel() == 0) {
                        if (x < (canvasWidth / 2)) {
                            currentMenuIndex = MODAL_MENU;

                        } else {
                            currentMenuIndex = MODAL_CONTEXT_MENU;
                        }
                    } else if (x < (canvasWidth / 2) - 8) {
                        currentMenuIndex = MODAL_MENU;

                    } else if (x > (canvasWidth / 2) + 8) {
                        currentMenuIndex = MODAL_CONTEXT_MENU;
                    } else {
                        currentMenuIndex = MODAL_ACTION_MENU;
                    }

                } else if (y >= lineHeight && ((currentFolder.getItemCount() - currentFolder.getFirstVisible()) * lineHeight) + lineHeight - 1 > y) {
                    currentMenuIndex = MODAL_LIST;
                    dragStartY = y;
                    dragged = false;
                    // Because the header occupies the first row, y/lineHeight is a 1-based row
                    // number, so the cursor is 1-based. That is why item cursor-1 is read for
                    // screen 220.
                    currentFolder.setCursor(currentFolder.getFirstVisible() + y / lineHeight);
                    // On screen 210, the middle key gets level 26 and actionLabel on every row
                    // except the last, which gets level 0 and selectLabel.
                    if (screenState == 210) {
                        if (currentFolder.getCursor() != currentFolder.getItemCount()) {
                            ((Paginator) screenStack.lastElement()).setLevel(26);
                            ((Paginator) screenStack.lastElement()).setDescription(actionLabel);
                        } else {
                            ((Paginator) screenStack.lastElement()).setLevel(0);
                            ((Paginator) screenStack.lastElement()).setDescription(selectLabel);
                        }
                    }
                    // On screen 220, the middle key shows the action only when the touched item's
                    // index is 21.
                    if (screenState == 220) {
                        if (((ItemImage) currentFolder.getItems().elementAt(currentFolder.getCursor() - 1)).getIndex() == 21) {
                            ((Paginator) screenStack.lastElement()).setLevel(26);
                            ((Paginator) screenStack.lastElement()).setDescription(actionLabel);
                        } else {
                            ((Paginator) screenStack.lastElement()).setLevel(0);
                            ((Paginator) screenStack.lastElement()).setDescription(selectLabel);
                        }
                    }
                    // serviceRepaints forces the new highlight onto the screen before the
                    // long-press ticker starts timing.
                    drawPage(graphics, currentFolder);

                    repaint();
                    serviceRepaints();

                    // Start the long-press ticker for this touch
                    if (currentFolder.getLevel() != 0 && tickerThread.isAlive() == false && ticker.mode == HIT_MODE_START) {
                        ticker.mode = HIT_MODE_PRESSED;
                        ticker.centerX = x;
                        ticker.centerY = y;
                        tickerThread = new Thread(ticker);
                        tickerThread.start();
                    }
                }
                break;
            }
            case MODE_BUTTON_GRID:
                if (y > (lineHeight + textHeight) - 3) {
                    if (x < (canvasWidth / 2)) {
                        currentMenuIndex = MODAL_MENU;
                    } else {
                        currentMenuIndex = MODAL_CONTEXT_MENU;
                    }
                } else if (y >= lineHeight) {
                    currentMenuIndex = MODAL_LIST;
                    final Paginator currentFolder = (Paginator) screenStack.lastElement();
                    // Three equal buttons fill the area under the header, minus a footer row when
                    // addExtraPageParts is set.
                    int buttonHeight;
                    if (bottomBarShown) {
                        buttonHeight = (canvasHeight - lineHeight - lineHeight) / 3;
                    } else {
                        buttonHeight = (canvasHeight - lineHeight) / 3;
                    }
                    // Move the cursor to the touched button of the three
                    int topButtonPressed = (y - lineHeight) / buttonHeight + 1;
                    if (topButtonPressed == 1) {
                        if (currentFolder.getCursor() == 2) {
                            handleKey(-1);
                        } else if (currentFolder.getCursor() == 3) {
                            handleKey(-2);
                        }
                    } else if (topButtonPressed == 2) {
                        if (currentFolder.getCursor() == 1) {
                            handleKey(-2);
                        } else if (currentFolder.getCursor() == 3) {
                            handleKey(-1);
                        }
                    } else if (topButtonPressed == 3) {
                        if (currentFolder.getCursor() == 1) {
                            handleKey(-1);
                        } else if (currentFolder.getCursor() == 2) {
                            handleKey(-2);
                        }
                    }
                }
                break;
            case MODE_TEXT_READER:
                if (y > (lineHeight + textHeight) - 3) {
                    if (x < (canvasWidth / 2)) {
                        currentMenuIndex = MODAL_MENU;
                    } else {
                        currentMenuIndex = MODAL_CONTEXT_MENU;
                    }
                } else {
                    // In the plain reader, any touch above the bar starts a drag. dragged is not
                    // reset here.
                    currentMenuIndex = MODAL_LIST;
                    dragStartY = y;
                }
                break;
            case MODE_TOP_BUTTON_TEXT_READER:
                // The bottom-bar zone exists only when addExtraPageParts is set. Otherwise touches
                // in the footer row count as content.
                if (bottomBarShown && y > (lineHeight + textHeight) - 3) {
                    if (x < (canvasWidth / 2)) {
                        currentMenuIndex = MODAL_MENU;
                    } else {
                        currentMenuIndex = MODAL_CONTEXT_MENU;
                    }
                } else if (y >= lineHeight) {
                    dragged = false;
                    currentMenuIndex = MODAL_LIST;
                }
                break;
            case MODE_TEXT_EDITOR:
                if (bottomBarShown && y > (lineHeight + textHeight) - 3) {
                    if (x < (canvasWidth / 2)) {
                        currentMenuIndex = MODAL_MENU;
                    } else {
                        currentMenuIndex = MODAL_CONTEXT_MENU;
                    }
                } else if (y >= lineHeight) {
                    dragged = false;
                    currentMenuIndex = MODAL_LIST;
                }
                break;
            default:
                break;
        }
    }

    protected final void pointerDragged(int x, int y) {
        switch (listMode) {
            case MODE_MENU_LIST:
                // Moving onto a different row while the long-press ticker runs stops the ticker
                // and redraws the page.
                if (currentMenuIndex == MODAL_LIST && tickerThread.isAlive() == true && ((Paginator) screenStack.lastElement()).getCursor() != ((Paginator) screenStack.lastElement()).getFirstVisible() + y / lineHeight) {
                    ticker.running = HIT_MODE_STOP;
                    drawPage(graphics, ((Paginator) screenStack.lastElement()));
                    repaint();
                }
                if (currentMenuIndex == MODAL_LIST) {
                    final Paginator currentListFolder = (Paginator) screenStack.lastElement();
                    // Dragging down by more than a line shows earlier items, and dragging up shows
                    // later ones. firstVisible stays between 0 and itemCount - pageSize. dragged
                    // is set even at a limit, so the release will not select a row.
                    if (y - dragStartY > lineHeight) {
                        dragStartY = y;
                        dragged = true;
                        if (currentListFolder.getFirstVisible() > 0) {
                            currentListFolder.setFirstVisible(currentListFolder.getFirstVisible() - 1);
                            drawPage(graphics, currentListFolder);
                            repaint();
                        }
                    } else if (dragStartY - y > lineHeight) {
                        dragStartY = y;
                        dragged = true;
                        if (currentListFolder.getFirstVisible() < currentListFolder.getItemCount() - Paginator.pageSize) {
                            currentListFolder.setFirstVisible(currentListFolder.getFirstVisible() + 1);
                            drawPage(graphics, currentListFolder);
                            repaint();
                        }
                    }
                }
                break;
            case MODE_BUTTON_GRID:
                break;
            case MODE_TEXT_READER:
            case MODE_TOP_BUTTON_TEXT_READER:
            case MODE_TEXT_EDITOR:
                if (currentMenuIndex == MODAL_LIST) {
                    // The text reader and the top-button reader scroll currentDialog. The editor
                    // mode scrolls secondaryDialog instead, with the same limits of 0 to rowCount
                    // - linesPerPage. Here dragged is set only when a step actually scrolls.
                    if (listMode != MODE_TEXT_EDITOR) {
                        if (y - dragStartY > currentDialog.getFontHeight()) {
                            dragStartY = y;
                            if (currentDialog.getScrollOffset() > 0) {
                                currentDialog.setScrollOffset(currentDialog.getScrollOffset() - 1);
                                dragged = true;
                                drawRow(graphics, currentDialog);
                                repaint();
                            }
                        } else if (dragStartY - y > currentDialog.getFontHeight()) {
                            dragStartY = y;
                            if (currentDialog.getScrollOffset() < (currentDialog.getRowCount() - currentDialog.getLinesPerPage())) {
                                dragged = true;
                                currentDialog.setScrollOffset(currentDialog.getScrollOffset() + 1);
                                drawRow(graphics, currentDialog);
                                repaint();
                            }
                        }
                    } else if (y - dragStartY > secondaryDialog.getFontHeight()) {
                        dragStartY = y;
                        if (secondaryDialog.getScrollOffset() > 0) {
                            dragged = true;
                            secondaryDialog.setScrollOffset(secondaryDialog.getScrollOffset() - 1);
                            drawRow(graphics, secondaryDialog);
                            repaint();
                        }
                    } else if (dragStartY - y > secondaryDialog.getFontHeight()) {
                        dragStartY = y;
                        if (secondaryDialog.getScrollOffset() < (secondaryDialog.getRowCount() - secondaryDialog.getLinesPerPage())) {
                            dragged = true;
                            secondaryDialog.setScrollOffset(secondaryDialog.getScrollOffset() + 1);
                            drawRow(graphics, secondaryDialog);
                            repaint();
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * A command fires only when the release lands in the zone recorded on press. A press on the
     * left key that ends on the right key does nothing. currentMenuIndex is cleared at the end in
     * every mode.
     */
    protected final void pointerReleased(int x, int y) {
        switch (listMode) {
            case MODE_MENU_LIST:
                final Paginator folder = (Paginator) screenStack.lastElement();
                if (currentMenuIndex == MODAL_MENU && folder.getLevel() == 0 && y > (lineHeight + textHeight) - 3 && x < (canvasWidth / 2)) {
                    handleKey(COMMAND_BACK);
                } else if (currentMenuIndex == MODAL_MENU && folder.getLevel() != 0 && y > (lineHeight + textHeight) - 3 && x < (canvasWidth / 2) - 8) {
                    handleKey(COMMAND_BACK);
                } else if (currentMenuIndex == MODAL_ACTION_MENU && folder.getLevel() != 0 && y > (lineHeight + textHeight) - 3 && x >= (canvasWidth / 2) - 8 && x <= (canvasWidth / 2) + 8) {
                    handleKey(COMMAND_OK);
                } else if (currentMenuIndex == MODAL_CONTEXT_MENU && folder.getLevel() == 0 && y > (lineHeight + textHeight) - 3 && x > (canvasWidth / 2)) {
                    handleKey(COMMAND_OPEN);
                } else if (currentMenuIndex == MODAL_CONTEXT_MENU && folder.getLevel() != 0 && y > (lineHeight + textHeight) - 3 && x > (canvasWidth / 2) + 8) {
                    handleKey(COMMAND_OPEN);
                } else if (currentMenuIndex == MODAL_LIST && dragged == false && y >= lineHeight && x < canvasWidth - (canvasWidth / 7) && ((folder.getItemCount() - folder.getFirstVisible()) * lineHeight) + lineHeight - 1 > y
                        && folder.getCursor() == folder.getFirstVisible() + y / lineHeight) {
                    if (folder.getLevel() == 0) {
                        handleKey(COMMAND_BACK);
                    } else {
                        ticker.running = HIT_MODE_STOP;
                        handleKey(COMMAND_OK);
                    }
                }
                // Stops any long-press check still running, whatever the release did.
                if (tickerThread.isAlive() == true) {
                    ticker.running = HIT_MODE_STOP;
                }
                dragged = false;
                break;
            case MODE_BUTTON_GRID:
                final Paginator currentFolder = (Paginator) screenStack.lastElement();
                if (currentMenuIndex == MODAL_MENU && y > (lineHeight + textHeight) - 3 && x < (canvasWidth / 2)) {
                    handleKey(COMMAND_BACK);
                } else if (currentMenuIndex == MODAL_CONTEXT_MENU && y > (lineHeight + textHeight) - 3 && x > (canvasWidth / 2)) {
                    handleKey(COMMAND_OPEN);
                } else if (currentMenuIndex == MODAL_LIST && y >= lineHeight) {
                    int buttonHeight;
                    if (bottomBarShown) {
                        buttonHeight = (canvasHeight - lineHeight - lineHeight) / 3;
                    } else {
                        buttonHeight = (canvasHeight - lineHeight) / 3;
                    }
                    // The press already moved the cursor to the touched button, so a release on
                    // that same button activates it with COMMAND_BACK.
                    if (currentFolder.getCursor() == (y - lineHeight) / buttonHeight + 1) {
                        handleKey(COMMAND_BACK);
                    }
                }
                break;
            case MODE_TEXT_READER:
            case MODE_TOP_BUTTON_TEXT_READER:
            case MODE_TEXT_EDITOR:
                if (currentMenuIndex == MODAL_MENU && y > (lineHeight + textHeight) - 3 && x < (canvasWidth / 2)) {
                    handleKey(COMMAND_BACK);
                } else if (currentMenuIndex == MODAL_CONTEXT_MENU && y > (lineHeight + textHeight) - 3 && x > (canvasWidth / 2)) {
                    handleKey(COMMAND_OPEN);
                } else if (currentMenuIndex == MODAL_LIST && y > lineHeight && (y < lineHeight + textHeight || bottomBarShown == false) && dragged == false && (listMode == MODE_TOP_BUTTON_TEXT_READER || listMode == MODE_TEXT_EDITOR)) {

                    handleKey(COMMAND_BACK);
                    dragged = false;
                }
                break;
            default:
                break;
        }
        // Ends the touch, so keyPressed accepts keys again.
        currentMenuIndex = 0;
    }

    /**
     * Recomputes every layout value from the new canvas size, then rebuilds each open dialog.
     * Base-font dialogs get the new lineHeight and textHeight, and the others go through createRow
     * and createRowAlt.
     */
    protected final void sizeChanged(int newWidth, int newHeight) {
        canvasWidth = getWidth();
        canvasHeight = getHeight();
        backBuffer = Image.createImage(canvasWidth, canvasHeight);
        graphics = backBuffer.getGraphics();
        lineHeight = ArcAnimator.max(boldFont.getHeight() + 1 + 2, 16);
        textHeight = (canvasHeight) - (2 * lineHeight);
        TextPaginator.screenWidth = canvasWidth;
        Paginator.pageSize = (textHeight) / lineHeight;
        if (currentDialog != null) {
            if (currentDialog.getFont() == font) {
                currentDialog = new TextPaginator(currentDialog.getItemIndex(), currentDialog.getTitle(), currentDialog.getLabel(), currentDialog.getHint(), currentDialog.getStyle(), currentDialog.getSubtitle(), currentDialog.getText(), currentDialog.getFont(), lineHeight, textHeight);
            } else {
                currentDialog = createRow(currentDialog.getItemIndex(), currentDialog.getTitle(), currentDialog.getLabel(), currentDialog.getHint(), currentDialog.getStyle(), currentDialog.getSubtitle(), currentDialog.getText());
            }
        }
        if (secondaryDialog != null) {
            secondaryDialog = createRowAlt(secondaryDialog.getItemIndex(), secondaryDialog.getTitle(), secondaryDialog.getLabel(), secondaryDialog.getHint(), secondaryDialog.getStyle(), secondaryDialog.getSubtitle(), secondaryDialog.getText());
        }
        if (errorDialog != null) {
            errorDialog = new TextPaginator(errorDialog.getItemIndex(), errorDialog.getTitle(), errorDialog.getLabel(), errorDialog.getHint(), errorDialog.getStyle(), errorDialog.getSubtitle(), errorDialog.getText(), errorDialog.getFont(), lineHeight, textHeight);
        }
        // Runs handleKey with -2 then -1, the two codes that step in opposite directions in the
        // button grid, so the current screen is handled again with the new layout.
        handleKey(-2);
        handleKey(-1);
    }

    protected final void keyReleased(int commandId) {
        // Overwrites the code keyPressed stored, so a thread started by keyPressed sees that the
        // key is up.
        midlet.pendingKey = COMMAND_NEW;
    }

    protected final void keyPressed(int commandId) {
        if (busy == false) {
            // Keys are ignored while busy or while a touch is in progress (currentMenuIndex not
            // 0).
            if (currentMenuIndex == 0) {
                // For -1 and -2, a new midlet thread is started only if the previous one has
                // finished, with the key code placed in pendingKey. midlet.thread must already be
                // non-null.
                if (commandId == -1 || commandId == -2) {
                    if (midlet.thread.isAlive() == false) {
                        midlet.pendingKey = commandId;
                        midlet.thread = new Thread(midlet);
                        midlet.thread.start();
                    }
                    if (getHeight() != canvasHeight) {
                        canvasWidth = getWidth();
                        canvasHeight = getHeight();
                        backBuffer = Image.createImage(canvasWidth, canvasHeight);
                        graphics = backBuffer.getGraphics();
                        lineHeight = ArcAnimator.max(boldFont.getHeight() + 1 + 2, 16);
                        textHeight = canvasHeight - (2 * lineHeight);
                        TextPaginator.screenWidth = canvasWidth;
                        Paginator.pageSize = (textHeight) / lineHeight;
                    }
                }
                handleKey(commandId);
            }
        }
    }
/*
 * Handles the OK and Cancel commands of a card-study app's text-entry boxes and moves the app to
 * its next screen. The current screen is an integer, screenState, and commandAction switches on
 * it. Each case applies the typed text to shared state: the cards Vector, the folder tree in
 * TreeNode, login and registration fields, activation keys, or a download id. It then builds a
 * TextPaginator dialog or redraws a MenuScreen, calls switchScreen, nulls textBox and shows the
 * canvas again. The MenuScreens in screenStack carry the selection: element 1 picks the database,
 * and elements from 2 onward give the folder path.
 */

    /**
     * These labels are shown as titles and button captions. Several are also set as TextBox titles
     * and later compared with getTitle().equals to tell which field was edited, so changing a
     * label's text changes both what is shown and which branch runs.
     */
    private String labelTitle = "V\u00cdTEJTE";
    private String labelAgree = "Souhlas\u00edm";
    private String labelExit = "Konec";
    private String labelOk = "Ok";
    private String labelBack = "Zp\u011bt";
    private String labelQuestion = "Ot\u00e1zka";
    private String labelExamAnswer = "Odpov\u011b\u010f";
    private String labelStep = "Krok 2/3";
    private String labelStep2 = "Krok 2";
    private String labelShare = "Sd\u00edlet s ostatn\u00edmi";
    String range10 = "0%-10%";
    String range30 = "0%-30%";
    String range60 = "0%-60%";
    private String labelCongratulations = "Gratulujeme. Pr\u00e1v\u011b jste vytvo\u0159ili ";
    /**
     * Uses separator inside a field initializer. This works because separator is declared earlier,
     * and Java runs field initializers in textual order.
     */
    private String labelCardsCreated = " karti\u010dek." + separator + separator
            + "- Chcete-li je nasd\u00edlet ostatn\u00edm na cardmind.example (za co\u017e bychom byli moc r\u00e1di), sta\u010d\u00ed nyn\u00ed kliknout na ";
    private String labelCreateMoreQuestion = "Vytvo\u0159it dal\u0161\u00ed?";
    private String labelCreateMore = "Vytvo\u0159it dal\u0161\u00ed";
    private String labelDone = "Hotovo";
    private String labelEditName = "Upravit n\u00e1zev";
    private String labelKeywords = "Kl\u00ed\u010dov\u00e1 slova";
    private String labelEditKeywords = "Upravit kl\u00ed\u010dov\u00e1 slova";
    private String labelComment = "V\u00e1\u0161 koment\u00e1\u0159";
    private String labelEditComment = "Upravit koment\u00e1\u0159";
    private String labelUndefined = "Nedefinov\u00e1no";
    private String labelYourName = "Va\u0161e jm\u00e9no";


    private String msgIdNotFound = "Karti\u010dky s t\u00edmto ID neexistuj\u00ed.";
    private String msgFolderTooDeep = "P\u0159ekro\u010den\u00ed \u00farovn\u00ed zano\u0159en\u00ed slo\u017eek. Tuto datab\u00e1zi nem\u016f\u017eete st\u00e1hnout do t\u00e9to slo\u017eky. Musite ji um\u00edstit do nad\u0159azen\u00e9 slo\u017eky.";
    private String labelNamePrefix = "N\u00c1ZEV: ";
    private String labelCardCountPrefix = "PO\u010cET KARTI\u010cEK: ";
    private String labelDownload = "St\u00e1hnout";
    private String labelSubfolderName = "N\u00e1zev podslo\u017eky";
    private String msgSaving = "Prob\u00edh\u00e1 ukl\u00e1d\u00e1n\u00ed..";
    private String msgSaved = "\u00dasp\u011b\u0161n\u011b ulo\u017eeno.";
    private String labelInfo = "Info";
    private String labelSynchronization = "Komunikuji s cardmind.example";
    String labelSilver = "St\u0159\u00edbrn\u00fd";
    private String labelEmail = "Email";
    private String labelPassword = "Heslo";





    // Handles the OK and Back commands of the text box opened for the current screen.
    public final void commandAction(final Command command, final Displayable displayable) {
        // Every case ends in return except some paths of 2465 and default. In most cases a non-OK
        // command only closes the box and shows the canvas without redrawing.
        switch (screenState) {
            // First activation key entry, checked with decodeKeyDate.
            case 3: {
                if (command == okCommand) {
                    // A result of -1 is treated as rejection. The rejected text is kept in
                    // keyValue, and an error dialog with OK and Exit is shown on state 3 again.
                    if (checkCode(textBox.getString()) == -1) {
                        keyValue = textBox.getString();
                        currentDialog = new TextPaginator(0, labelInfo, null, labelOk, 0, labelExit,
                                "Zadan\u00fd aktiva\u010dn\u00ed kl\u00ed\u010d nebyl platn\u00fd kl\u00ed\u010d poskytnut\u00fd spole\u010dnost\u00ed ACME pro aktivaci produktu Cardmind Mobile. Zkuste to pros\u00edm je\u0161t\u011b jednou.",
                                font, lineHeight, textHeight);
                        drawRow(graphics, currentDialog);
                        switchScreen(3, 0);
                    }
                    else {
                        activationKey = textBox.getString();
                        // Any other result is a date code that yields the expiry text. The day
                        // printed is daysInMonth of the key's month, so the text shows the last
                        // day of that month, then the month and the year.
                        final int keyDate = checkCode(textBox.getString());
                        final String start = this.activationSuccess;
                        final String text = start + ArcAnimator.daysInMonth(ArcAnimator.monthOf(keyDate)) + "." + ArcAnimator.monthOf(keyDate)
                                + "." + ArcAnimator.yearOf(keyDate) + ".";
                        final String message = text + introText;
                        // The welcome text wraps the expiry date between welcomeTextStart and
                        // welcomeTextEnd. The dialog offers Agree or Exit and moves to state 5.
                        currentDialog = new TextPaginator(0, labelTitle, null, labelAgree, 0, labelExit, message, font, lineHeight, textHeight);
                        drawRow(graphics, currentDialog);
                        switchScreen(5, 0);
                    }
                }
                textBox = null;
                midlet.display.setCurrent(midlet.canvas);
                return;
            }
            // Later activation, checked by ticker.validateKey instead of decodeKeyDate. Failure
            // goes to state 10 and success to state 12.
            case 11: {
                if (command == okCommand) {
                    if (ticker.checkCode(textBox.getString()) == -1) {
                        keyValue = textBox.getString();
                        currentDialog = new TextPaginator(0, labelInfo, null, labelOk, 0, null,
                                "Zadan\u00fd aktiva\u010dn\u00ed kl\u00ed\u010d nebyl ani platn\u00fd kl\u00ed\u010d poskytnut\u00fd spole\u010dnost\u00ed ACME (www.acme.example) pro aktivaci produktu Cardmind Mobile a ani neomezen\u00fd kl\u00ed\u010d zakoupen\u00fd na www.cardmind.example/buy"
                                + separator + "Zkuste to pros\u00edm je\u0161t\u011b jednou.", font, lineHeight,
                                textHeight);
                        drawRow(graphics, currentDialog);
                        switchScreen(10, 0);
                    }
                    else {
                        activationKey = textBox.getString();
                        String message;
                        // An unlimited key gets a message with no expiry date. Other valid keys
                        // are decoded with decodeKeyDate so the expiry date can be shown.
                        if (ticker.isValidCode(textBox.getString())) {
                            message = "Aktivace byla \u00fasp\u011b\u0161n\u00e1." + separator + separator
                                    + "D\u011bkujeme, u\u017eijte si neomezenou verzi Cardmind Mobile." + separator
                                    + "UPOZORN\u011aN\u00cd: Je neleg\u00e1ln\u00ed poskytovat V\u00e1\u0161 aktiva\u010dn\u00ed kl\u00ed\u010d dal\u0161\u00edm osob\u00e1m. Pokud tak u\u010din\u00edte, bude aktiva\u010dn\u00ed kl\u00ed\u010d zablokov\u00e1n.";
                        }
                        else {
                            final int keyDate = checkCode(textBox.getString());
                            message = "Aktivace byla \u00fasp\u011b\u0161n\u00e1. Aktivace je platn\u00e1 do: "
                                    + ArcAnimator.daysInMonth(ArcAnimator.monthOf(keyDate)) + "." + ArcAnimator.monthOf(keyDate) + "."
                                    + ArcAnimator.yearOf(keyDate) + ".";
                        }
                        currentDialog = new TextPaginator(0, labelInfo, null, labelOk, 0, null, message, font, lineHeight, textHeight);
                        drawRow(graphics, currentDialog);
                        switchScreen(12, 0);
                    }
                }
                textBox = null;
                midlet.display.setCurrent(midlet.canvas);
                return;
            }
            // Edits the question or the answer of cards element 0, chosen by the box title.
            case 122: {
                if (command == okCommand) {
                    if (textBox.getTitle().equals(labelQuestion)) {
                        // An empty entry is replaced by a single space, so a stored question or
                        // answer is never empty.
                        if (textBox.getString().length() == 0) {
                            textBox.setString(" ");
                        }
                        ((Card) cards.elementAt(0)).setQuestion(ArcAnimator.escapeNewlines(textBox.getString()));
                        ((Card) cards.elementAt(0)).setModified(true);
                        ((Paginator) screenStack.lastElement()).setTitle(ArcAnimator.escapeNewlines(textBox.getString()));
                    }
                    else {
                        if (textBox.getString().length() == 0) {
                            textBox.setString(" ");
                        }
                        ((Card) cards.elementAt(0)).setAnswer(ArcAnimator.escapeNewlines(textBox.getString()));
                        ((Card) cards.elementAt(0)).setModified(true);
                    }
                    currentDialog = new TextPaginator(0, labelInfo, null, labelOk, 0, null, msgSaved, font, lineHeight, textHeight);
                    drawRow(graphics, currentDialog);
                    switchScreen(126, 1);
                }
                textBox = null;
                midlet.display.setCurrent(midlet.canvas);
                return;
            }
            // Sets the tree's root name, using a single space if the entry is empty, then shows
            // the step-2 dialog with OK and Back and moves to state 203.
            case 202: {
                if (command == okCommand) {
                    if (textBox.getString().length() == 0) {
                        textBox.setString(" ");
                    }
                    TreeNode.rootName = textBox.getString();
                    currentDialog = new TextPaginator(0, labelStep, null, labelOk, 0, labelBack,
                            labelStep2 + separator + separator + languageFrontHelp, font, lineHeight, textHeight);
                    drawRow(graphics, currentDialog);
                    switchScreen(203, 1);
                }
                textBox = null;
                midlet.display.setCurrent(midlet.canvas);
                return;
            }
            // Either adds a subfolder or renames the selected database, depending on whether the
            // title is labelSubfolderName.
            case 212: {
                if (command == okCommand) {
                    if (textBox.getTitle().equals(labelSubfolderName)) {
                        if (textBox.getString().length() == 0) {
                            textBox.setString(" ");
                        }
                        // No path levels are filled here, unlike case 240, so the eight-byte path
                        // stays all zero for this case.
                        final byte[] path = new byte[8];
                        for (int i = 0; i < path.length; ++i) {
                            path[i] = 0;
                        }
                        // The counter is increased before addChild, so the new node gets a value
                        // no earlier node in this session used.
                        TreeNode.counter++;
                        TreeNode.addChild(textBox.getString(), TreeNode.counter, (byte)0, path);
                        textBox.setString(msgSaving);
                        // The database index is the cursor of screenStack element 1 minus one. For
                        // example, cursor 3 saves database 2.
                        store.saveTree(((Paginator) screenStack.elementAt(1)).getCursor() - 1);
                    }
                    else {
                        // Rename branch: the store is renamed first, then the menu item at the
                        // same index gets the new text so the list matches.
                        final int index = ((Paginator) screenStack.elementAt(1)).getCursor() - 1;
                        if (textBox.getString().length() == 0) {
                            textBox.setString(" ");
                        }
                        store.renameDatabase(index, textBox.getString());
                        ((ItemImage) ((Paginator) screenStack.elementAt(1)).getItems().elementAt(index)).setText(textBox.getString());
                    }
                    currentDialog = new TextPaginator(0, labelInfo, null, labelOk, 0, null, msgSaved, font, lineHeight, textHeight);
                    drawRow(graphics, currentDialog);
                    switchScreen(217, 1);
                }
                textBox = null;
                midlet.display.setCurrent(midlet.canvas);
                return;
            }
            // Edits metadata of Chunk.items element 0. Empty input is kept as is here, with no
            // space substitution.
            case 222: {
                if (command == okCommand) {
                    if (textBox.getTitle().equals(nameLabel)) {
                        ((Chunk) Chunk.items.elementAt(0)).setName(textBox.getString());
                        ((Paginator) screenStack.elementAt(screenStack.size() - 1)).setTitle(textBox.getString());
                        ((ItemImage) ((Paginator) screenStack.elementAt(screenStack.size() - 1)).getItems().elementAt(((Paginator) screenStack.elementAt(screenStack.size() - 1)).getCursor() - 1))
                                .setText(labelEditName + "  (" + textBox.getString() + ")");
                    }
                    else if (textBox.getTitle().equals(labelKeywords)) {
                        // Keywords are kept in Chunk.keywords. The selected menu item (cursor
                        // minus one) is relabelled as label, two spaces and the value in
                        // parentheses.
                        Chunk.keywords = textBox.getString();
                        ((ItemImage) ((Paginator) screenStack.elementAt(screenStack.size() - 1)).getItems().elementAt(((Paginator) screenStack.elementAt(screenStack.size() - 1)).getCursor() - 1))
                                .setText(labelEditKeywords + "  (" + textBox.getString() + ")");
                    }
                    else if (textBox.getTitle().equals(labelComment)) {
                        // The comment text is kept in Chunk.comment and shown on the selected
                        // menu item in the same way.
                        Chunk.comment = textBox.getString();
                        ((ItemImage) ((Paginator) screenStack.elementAt(screenStack.size() - 1)).getItems().elementAt(((Paginator) screenStack.elementAt(screenStack.size() - 1)).getCursor() - 1))
                                .setText(labelEditComment + "  (" + textBox.getString() + ")");
                    }
                    currentDialog = new TextPaginator(0, labelInfo, null, labelOk, 0, null, msgSaved, font, lineHeight, textHeight);
                    drawRow(graphics, currentDialog);
                    switchScreen(223, 1);
                }
                textBox = null;
                midlet.display.setCurrent(midlet.canvas);
                return;
            }
            // Download by id. Only OK with non-empty text goes ahead, and anything else just
            // closes the box.
            case 231: {
                if (command == okCommand && textBox.getString().length() != 0) {
                    // Integer.valueOf throws NumberFormatException for non-numeric text, and
                    // nothing in this method catches it.
                    final int lastId = Integer.valueOf(textBox.getString());
                    syncFlag = lastId;
                    midlet.display.setCurrent(midlet.canvas);
                    // Sets state -1, which no case here handles, while the download blocks this
                    // thread.
                    screenState = -1;
                    syncTask = new SyncNet(this, store);
                    // A first dialog without buttons is drawn. repaint followed by serviceRepaints
                    // forces it on screen before the blocking work starts.
                    currentDialog = new TextPaginator(0, labelInfo, null, null, 0, null, labelSynchronization + "..", font,
                            lineHeight, textHeight);
                    drawRow(graphics, currentDialog);
                    repaint();
                    serviceRepaints();
                    syncTask.setCommand(110);
                    // Credentials are sent only when both are set. Otherwise two empty strings go
                    // to setLogin.
                    if (userEmail != null && password != null) {
                        syncTask.setLogin(userEmail, password);
                    }
                    else {
                        syncTask.setLogin("", "");
                    }
                    syncTask.setLastId(lastId);
                    // The worker thread starts only if connect() succeeds. If it fails, the loop
                    // is skipped and the result checks below run at once.
                    if (syncTask.connect()) {
                        Thread thread;
                        (thread = new Thread(syncTask)).start();
                        // The dots counter cycles 0, 1, 2, 3 and back to 0, adding that many dots
                        // to the message every 350 ms. For example, the fifth tick shows no dots
                        // again. The loop runs on the thread that delivered the command until the
                        // worker ends.
                        int dots = 0;
                        try {
                            // Animate the progress dots while the download runs.
                            while (thread.isAlive()) {
                                if (dots == 0) {
                                    currentDialog = new TextPaginator(0, labelInfo, null, null, 0, null, labelSynchronization, font, lineHeight, textHeight);
                                    ++dots;
                                }
                                else if (dots == 1) {
                                    currentDialog = new TextPaginator(0, labelInfo, null, null, 0, null,
                                            labelSynchronization + ".", font, lineHeight, textHeight);
                                    ++dots;
                                }
                                else if (dots == 2) {
                                    currentDialog = new TextPaginator(0, labelInfo, null, null, 0, null,
                                            labelSynchronization + "..", font, lineHeight, textHeight);
                                    ++dots;
                                }
                                else if (dots == 3) {
                                    currentDialog = new TextPaginator(0, labelInfo, null, null, 0, null,
                                            labelSynchronization + "...", font, lineHeight, textHeight);
                                    dots = 0;
                                }
                                // Repaint requests are skipped while screenState is 1000, but
                                // drawRow still renders the dialog each tick.
                                if (screenState != 1000) {
                                    repaint();
                                    serviceRepaints();
                                }
                                drawRow(graphics, currentDialog);
                                Thread.sleep(350L);
                            }
                        }
                        catch (InterruptedException ex) {}
                    }
                    // Errors are checked in priority order: the task's own error text, then a
                    // missing account, then folder depth.
                    String s = null;
                    if (syncTask.getErrorText() != null) {
                        s = syncTask.getErrorText();
                    }
                    else if (syncTask.accountMissing) {
                        s = msgIdNotFound;
                    }
                    else if (Chunk.depth + screenStack.size() - 3 > 8) {
                        s = msgFolderTooDeep;
                    }
                    if (s != null) {
                        // On any error, the task runs command 999 on a new thread, polled every 50
                        // ms until it ends. Then the downloaded items are cleared, the task is
                        // dropped, and the error is shown in state 232.
                        syncTask.setCommand(999);
                        Thread thread;
                        (thread = new Thread(syncTask)).start();
                        try {
                            while (thread.isAlive()) {
                                Thread.sleep(50L);
                            }
                        }
                        catch (InterruptedException ex) {}
                        Chunk.items = null;
                        Library.entries = null;
                        syncTask = null;
                        currentDialog = new TextPaginator(0, labelInfo, null, labelOk, 0, null, s, font, lineHeight, textHeight);
                        drawRow(graphics, currentDialog);
                        switchScreen(232, 1);
                    }
                    else {
                        // On success, the name (Chunk.shareName) and card count
                        // (Chunk.cardCount) are shown with Download and Back buttons, and the
                        // state moves to 233. syncTask is kept for the next step.
                        currentDialog = new TextPaginator(0, labelInfo, null, labelDownload, 0, labelBack,
                                labelNamePrefix + Chunk.shareName + separator + labelCardCountPrefix + Chunk.cardCount,
                                font, lineHeight, textHeight);
                        drawRow(graphics, currentDialog);
                        switchScreen(233, 1);
                    }
                }
                textBox = null;
                midlet.display.setCurrent(midlet.canvas);
                return;
            }
            // Adds a subfolder inside the current folder, or renames the current folder, depending
            // on the box title.
            case 240: {
                if (command == okCommand) {
                    if (textBox.getTitle().equals(labelSubfolderName)) {
                        if (textBox.getString().length() == 0) {
                            textBox.setString(" ");
                        }
                        final byte[] path = new byte[8];
                        for (int i = 0; i < path.length; ++i) {
                            path[i] = 0;
                        }
                        // Fills one path byte per folder level from the cursors of elements 2 to
                        // size minus 2. For example, a stack of size 5 gives path[0] from element
                        // 2 and path[1] from element 3, while element 4, the current screen, is
                        // skipped.
                        for (int i = 0; i < screenStack.size() - 3; ++i) {
                            path[i] = (byte) ((Paginator) screenStack.elementAt(i + 2)).getCursor();
                        }
                        TreeNode.counter++;
                        TreeNode.addChild(textBox.getString(), TreeNode.counter, (byte)0, path);
                        textBox.setString(msgSaving);
                        store.saveTree(((Paginator) screenStack.elementAt(1)).getCursor() - 1);
                    }
                    else {
                        ((Paginator) screenStack.lastElement()).setTitle(textBox.getString());
                        ((ItemImage) ((Paginator) screenStack.elementAt(screenStack.size() - 2)).getItems().elementAt(((Paginator) screenStack.elementAt(screenStack.size() - 2)).getCursor() - 1))
                                .setText(textBox.getString());
                        final byte[] path = new byte[8];
                        for (int i = 0; i < path.length; ++i) {
                            path[i] = 0;
                        }
                        for (int i = 0; i < screenStack.size() - 3; ++i) {
                            path[i] = (byte) ((Paginator) screenStack.elementAt(i + 2)).getCursor();
                        }
                        // Renaming also calls setFlag(1) on the same path before the tree is
                        // saved.
                        TreeNode.setName(textBox.getString(), path);
                        TreeNode.setFlag((byte)1, path);
                        textBox.setString(msgSaving);
                        store.saveTree(((Paginator) screenStack.elementAt(1)).getCursor() - 1);
                    }
                    currentDialog = new TextPaginator(0, labelInfo, null, labelOk, 0, null, msgSaved, font, lineHeight, textHeight);
                    drawRow(graphics, currentDialog);
                    switchScreen(242, 1);
                }
                textBox = null;
                midlet.display.setCurrent(midlet.canvas);
                return;
            }
            // Edits a card inside a folder. The stack holds one more screen here (the card view),
            // so the path uses size minus 4 levels.
            case 290: {
                if (command == okCommand) {
                    if (textBox.getString().length() == 0) {
                        textBox.setString(" ");
                    }
                    final byte[] path = new byte[8];
                    for (int i = 0; i < path.length; ++i) {
                        path[i] = 0;
                    }
                    for (int i = 0; i < screenStack.size() - 4; ++i) {
                        path[i] = (byte) ((Paginator) screenStack.elementAt(i + 2)).getCursor();
                    }
                    // In the parent list, subfolder items come before cards, so the card index is
                    // the parent cursor minus one minus the child count. For example, cursor 5
                    // with 2 subfolders selects cards element 2.
                    final byte childCount = TreeNode.countChildren(path);
                    final Card card = (Card) cards.elementAt(((Paginator) screenStack.elementAt(screenStack.size() - 2)).getCursor() - 1 - childCount);
                    if (textBox.getTitle().equals(labelQuestion)) {
                        card.setQuestion(ArcAnimator.escapeNewlines(textBox.getString()));
                        card.setModified(true);
                        ((Paginator) screenStack.lastElement()).setTitle(ArcAnimator.escapeNewlines(card.getQuestion()));
                    }
                    else {
                        card.setAnswer(ArcAnimator.escapeNewlines(textBox.getString()));
                        card.setModified(true);
                    }
                    currentDialog = new TextPaginator(0, labelInfo, null, labelOk, 0, null, msgSaved, font, lineHeight, textHeight);
                    drawRow(graphics, currentDialog);
                    switchScreen(292, 1);
                }
                else if (command == cancelCommand) {
                    // Cancel redraws the current menu page, because the box had covered it.
                    drawPage(graphics, (Paginator) screenStack.lastElement());
                }
                textBox = null;
                midlet.display.setCurrent(midlet.canvas);
                return;
            }
            // Login settings. An empty entry clears the email or the password to null.
            case 470: {
                if (command == okCommand) {
                    if (textBox.getTitle().equals(labelEmail)) {
                        if (textBox.getString().length() == 0) {
                            userEmail = null;
                        }
                        else {
                            userEmail = textBox.getString();
                        }
                    }
                    else if (textBox.getString().length() == 0) {
                        password = null;
                    }
                    else {
                        password = textBox.getString();
                    }
                    // Menu item 0 shows the email in parentheses. Item 1 shows only a masked
                    // marker when a password is set, never the password itself.
                    String emailText;
                    if (userEmail == null) {
                        emailText = "";
                    }
                    else {
                        emailText = userEmail;
                    }
                    String passwordText;
                    if (password == null) {
                        passwordText = "";
                    }
                    else {
                        passwordText = " (*****)";
                    }
                    ((ItemImage) ((Paginator) screenStack.lastElement()).getItems().elementAt(0))
                            .setText(labelEmail + " (" + emailText + ")");
                    ((ItemImage) ((Paginator) screenStack.lastElement()).getItems().elementAt(1)).setText(labelPassword + passwordText);
                    // Confirming the email box removes two record stores and starts
                    // EntryInfo.queue and history as new empty Vectors.
                    if (textBox.getTitle().equals(labelEmail)) {
                        ++reklamCount;
                        Database.deleteStore("REKLAMAB.DAT");
                        Database.deleteStore("REKLAMAM.DAT");
                        EntryInfo.queue = new Vector<Object>();
                        EntryInfo.history = new Vector<Object>();
                        lastTime = 0L;
                        accountMode = 0;
                        accountMode = 1;
                    }
                    currentDialog = new TextPaginator(0, labelInfo, null, labelOk, 0, null, msgSaved, font, lineHeight, textHeight);
                    drawRow(graphics, currentDialog);
                    switchScreen(475, 1);
                }
                textBox = null;
                midlet.display.setCurrent(midlet.canvas);
                return;
            }
            // Registration form with name, email and password in menu items 1 to 3. Item 0 is
            // never relabelled here.
            case 481: {
                if (command == okCommand) {
                    if (textBox.getTitle().equals(labelYourName)) {
                        if (textBox.getString().length() == 0) {
                            userName = null;
                        }
                        else {
                            userName = textBox.getString();
                        }
                    }
                    else if (textBox.getTitle().equals(labelEmail)) {
                        if (textBox.getString().length() == 0) {
                            userEmail2 = null;
                        }
                        else {
                            userEmail2 = textBox.getString();
                        }
                    }
                    else if (textBox.getString().length() == 0) {
                        userPassword = null;
                    }
                    else {
                        userPassword = textBox.getString();
                    }
                    String nameText;
                    if (userName == null) {
                        nameText = "";
                    }
                    else {
                        nameText = userName;
                    }
                    String emailText;
                    if (userEmail2 == null) {
                        emailText = "";
                    }
                    else {
                        emailText = userEmail2;
                    }
                    String passwordText;
                    if (userPassword == null) {
                        passwordText = "";
                    }
                    else {
                        passwordText = " (*****)";
                    }
                    ((ItemImage) ((Paginator) screenStack.lastElement()).getItems().elementAt(1))
                            .setText(labelYourName + " (" + nameText + ")");
                    ((ItemImage) ((Paginator) screenStack.lastElement()).getItems().elementAt(2))
                            .setText(labelEmail + " (" + emailText + ")");
                    ((ItemImage) ((Paginator) screenStack.lastElement()).getItems().elementAt(3)).setText(labelPassword + passwordText);
                    // An email change bumps reklamCount and resets lastTime, but, unlike case 470,
                    // deletes no stores.
                    if (textBox.getTitle().equals(labelEmail)) {
                        ++reklamCount;
                        lastTime = 0L;
                    }
                    // Redraws the form and stays on 481 so more fields can be filled in.
                    drawPage(graphics, (Paginator) screenStack.lastElement());
                    switchScreen(481, 0);
                }
                textBox = null;
                midlet.display.setCurrent(midlet.canvas);
                return;
            }
            // Same as 481 but without a name field: email is item 1 and password is item 2.
            case 487: {
                if (command == okCommand) {
                    if (textBox.getTitle().equals(labelEmail)) {
                        if (textBox.getString().length() == 0) {
                            userEmail2 = null;
                        }
                        else {
                            userEmail2 = textBox.getString();
                        }
                    }
                    else if (textBox.getString().length() == 0) {
                        userPassword = null;
                    }
                    else {
                        userPassword = textBox.getString();
                    }
                    String emailText;
                    if (userEmail2 == null) {
                        emailText = "";
                    }
                    else {
                        emailText = userEmail2;
                    }
                    String passwordText;
                    if (userPassword == null) {
                        passwordText = "";
                    }
                    else {
                        passwordText = " (*****)";
                    }
                    ((ItemImage) ((Paginator) screenStack.lastElement()).getItems().elementAt(1))
                            .setText(labelEmail + " (" + emailText + ")");
                    ((ItemImage) ((Paginator) screenStack.lastElement()).getItems().elementAt(2)).setText(labelPassword + passwordText);
                    if (textBox.getTitle().equals(labelEmail)) {
                        ++reklamCount;
                        lastTime = 0L;
                    }
                    drawPage(graphics, (Paginator) screenStack.lastElement());
                    switchScreen(487, 0);
                }
                textBox = null;
                midlet.display.setCurrent(midlet.canvas);
                return;
            }
            // Accepts only unlimited keys. The success dialog is drawn and the state switched
            // before the key is stored and settings are saved.
            case 570: {
                if (command == okCommand) {
                    if (ticker.isValidCode(textBox.getString())) {
                        currentDialog = new TextPaginator(0, labelInfo, null, labelOk, 0, null, activationSuccessText, font, lineHeight, textHeight);
                        drawRow(graphics, currentDialog);
                        switchScreen(574, 1);
                        activationKey = textBox.getString();
                        store.saveSettings();
                    }
                    else {
                        keyValue = textBox.getString();
                        currentDialog = new TextPaginator(0, labelInfo, null, labelOk, 0, null, invalidKeyText, font, lineHeight, textHeight);
                        drawRow(graphics, currentDialog);
                        switchScreen(572, 1);
                    }
                }
                textBox = null;
                midlet.display.setCurrent(midlet.canvas);
                return;
            }
            // Two-step card creation. The box title, which includes the language name or
            // labelUndefined, tells the question box from the answer box.
            case 2465: {
                if (textBox.getTitle()
                        .equals(labelQuestion + " (" + ArcAnimator.pickOrDefault(codeA, languageNames, labelUndefined) + ")")) {
                    if (command == okCommand) {
                        if (textBox.getString().length() == 0) {
                            textBox.setString(" ");
                        }
                        // Appends a card holding only the question, then opens the answer box at
                        // once. A maximum size of 984 with constraint 0, the TextField.ANY value,
                        // allows any text.
                        cards.addElement(new Card(0, ArcAnimator.escapeNewlines(textBox.getString()), null, 0, 0, 0, 0, (byte)0, false, false, (byte)0,
                                0, 0, codeA, answerLang));
                        textBox = null;
                        textBox = new TextBox(labelExamAnswer + " (" + ArcAnimator.pickOrDefault(answerLang, languageNames, labelUndefined) + ")",
                                null, 984, TextField.ANY);
                        textBox.addCommand(okCommand);
                        textBox.addCommand(cancelCommand);
                        textBox.setCommandListener(this);
                        midlet.display.setCurrent(textBox);
                        // Returns without showing the canvas, so the answer box stays on screen.
                        return;
                    }
                    if (command == cancelCommand) {
                        // Cancelling the first question goes back to the menu in state 2462.
                        // Cancelling after earlier cards shows the congratulations text with
                        // cardIndex cards.
                        if (cards.size() == 0) {
                            drawPage(graphics, (Paginator) screenStack.lastElement());
                            switchScreen(2462, -1);
                        }
                        else {
                            currentDialog = new TextPaginator(0, labelInfo, null, labelOk, 0, null,
                                    labelCongratulations + cardIndex + labelCardsCreated + labelShare, font, lineHeight,
                                    textHeight);
                            drawRow(graphics, currentDialog);
                            switchScreen(2468, 1);
                        }
                        textBox = null;
                        midlet.display.setCurrent(midlet.canvas);
                        return;
                    }
                    // Any other command on the question box changes nothing, and the box stays
                    // shown.
                    break;
                }
                if (command == okCommand) {
                    if (textBox.getString().length() == 0) {
                        textBox.setString(" ");
                    }
                    ((Card) cards.lastElement()).setAnswer(ArcAnimator.escapeNewlines(textBox.getString()));
                    currentDialog = new TextPaginator(0, labelInfo, null, labelCreateMore, 0, labelDone, msgSaved + separator + labelCreateMoreQuestion,
                            font, lineHeight, textHeight);
                    drawRow(graphics, currentDialog);
                    switchScreen(2465, 1);
                    textBox = null;
                    midlet.display.setCurrent(midlet.canvas);
                    ++cardIndex;
                    final int database = ((Paginator) screenStack.elementAt(1)).getCursor() - 1;
                    final byte[] path = new byte[8];
                    for (int i = 0; i < path.length; ++i) {
                        path[i] = 0;
                    }
                    for (int i = 0; i < screenStack.size() - 5; ++i) {
                        path[i] = (byte) ((Paginator) screenStack.elementAt(i + 2)).getCursor();
                    }
                    store.saveWord(database, (Card) cards.lastElement(), path);
                    return;
                }
                // Answer Cancel reopens the question box filled with the last card's question,
                // then removes that card so confirming adds it again. The question must be read
                // before the card is removed.
                if (command == cancelCommand) {
                    textBox = null;
                    textBox = new TextBox(labelQuestion + " (" + ArcAnimator.pickOrDefault(codeA, languageNames, labelUndefined) + ")",
                            ((Card) cards.lastElement()).getQuestion(), 984, TextField.ANY);
                    textBox.addCommand(okCommand);
                    textBox.addCommand(cancelCommand);
                    textBox.setCommandListener(this);
                    midlet.display.setCurrent(textBox);
                    cards.removeElementAt(cards.size() - 1);
                }
                break;
            }
            // Commands in any other state are ignored, and the current TextBox stays shown.
            default:
                break;
        }
    }
/*
 * Draws a menu-style interface: a gradient header bar, a body of rows taken from a Paginator, an
 * optional scroll bar and a gradient footer bar. All of it goes through one Graphics, and paint
 * copies backBuffer to the screen. drawPage is the main path: it clears the body, calls
 * drawHeader, highlights the cursor row, draws each visible item as text with an icon or colour
 * swatch, then calls drawFooter. drawFooter can start this object's run method on a second thread,
 * which redraws the footer label in alternating colours until animState is set to 2. Shared layout
 * state is canvasWidth, lineHeight (the bar and row height) and textHeight (the body height), and
 * backgroundColor picks one of three gradient themes.
 */




    // method: run
    // Blinks the footer action label once a second until animState becomes 2.
    public final void run() {
        try {
            animState = 0;
            // Blink timing is based on wall-clock milliseconds since start; the phase is the
            // parity of whole seconds elapsed.
            long startTime = new Date().getTime();
            int lastBlink = 0;
            while (animState != 2) {
                Thread.sleep(50L);
                int elapsed;
                // The label is redrawn only when the phase differs from the last one drawn.
                // lastBlink starts at 0, so nothing is drawn in the first second: at 1400 ms the
                // phase is 1, so a white draw follows; at 2300 ms the phase is 0 with lastBlink 1,
                // so an orange draw follows.
                if ((elapsed = (int)(new Date().getTime() - startTime)) / 1000 % 2 == 0 && lastBlink == 0
                        || elapsed / 1000 % 2 == 1 && lastBlink == 1) {
                    continue;
                }
                synchronized (this) {
                    graphics.setFont(boldFont);
                    int upWidth = font.stringWidth(upLabel);
                    int trimmed = 0;
                    // The 15 pixels are margin. The loop removes characters until the prefix plus
                    // "..." plus upLabel fits, but always keeps at least two characters.
                    if (boldFont.stringWidth(actionLabel) + upWidth + 15 > canvasWidth) {
                        int dotsWidth = boldFont.stringWidth("...");
                        for (; (boldFont.substringWidth(actionLabel, 0, actionLabel.length() - trimmed) + dotsWidth
                                + upWidth + 15 > canvasWidth)
                                && (trimmed < actionLabel.length() - 2); trimmed++) {
                        }
                        // The kept text is one character shorter than the measured prefix, and this
                        // checks that last kept character: a trailing space is dropped so that "..."
                        // does not follow a gap.
                        if (actionLabel.charAt(actionLabel.length() - 2 - trimmed) == ' ') {
                            trimmed++;
                        }
                        // Example: a 10-character label with trimmed = 3 keeps substring(0, 6), or
                        // substring(0, 5) if charAt(5) is a space, and then adds "...".
                        actionLabel = new StringBuffer()
                                .append(actionLabel.substring(0, actionLabel.length() - 1 - trimmed))
                                .append("...")
                                .toString();
                    }
                    // Even seconds draw orange and odd seconds white, at the same footer baseline that
                    // drawFooter uses, so each draw covers the previous one.
                    if (elapsed / 1000 % 2 == 0) {
                        graphics.setColor(255, 153, 0);
                        // Anchor 36 is BOTTOM|LEFT, so the y value is the text bottom, two pixels
                        // above the footer's lower edge.
                        graphics.drawString(actionLabel, 3, lineHeight + textHeight + lineHeight - 2, 36);
                        lastBlink = 0;
                    } else {
                        graphics.setColor(255, 255, 255);
                        graphics.drawString(actionLabel, 3, lineHeight + textHeight + lineHeight - 2, 36);
                        lastBlink = 1;
                    }
                    // Every drawing method here ends with the plain font selected, and other code
                    // depends on that.
                    graphics.setFont(font);
                    repaint();
                }
            }
            // Resetting to 0 after a stop request lets the next check in drawFooter start a fresh
            // thread.
            animState = 0;
            return;
        } catch (InterruptedException ex) {
            return;
        }
    }

    // method: paint
    public final void paint(Graphics graphics) {
        // Anchor 24 is TOP|RIGHT and 20 is TOP|LEFT.
        if (logoMode == -1) {
            graphics.drawImage(backBuffer, logoX, 0, 24);
            return;
        }
        graphics.drawImage(backBuffer, logoX, 0, 20);
    }

    // method: drawHeader
    final void drawHeader(Graphics graphics, int imageIndex, String text, String rightText) {
        int half;
        int step;
        // Each theme fills the bar line by line, so the bar gets darker toward the bottom. From
        // row half on, the base value drops by 9, which makes a visible step. Example with
        // lineHeight 20: step is 4 and half is 9, so the red value goes 105, 101, ... 73, then row
        // 9 gives 60 and row 19 gives 20. If lineHeight is over 80, step becomes 0 and the bar is
        // flat.
        if (backgroundColor == 0) {
            half = lineHeight / 2 - 1;
            step = 80 / lineHeight;
            for (int row = 0; row < lineHeight; row++) {
                if (row < half) graphics.setColor(105 - step * row, 10, 10);
                else graphics.setColor(96 - step * row, 10, 10);
                graphics.drawLine(0, row, canvasWidth, row);
            }
        } else if (backgroundColor == 1) {
            half = lineHeight / 2 - 1;
            step = 80 / lineHeight;
            for (int row = 0; row < lineHeight; row++) {
                if (row < half) graphics.setColor(105 - step * row, 105 - step * row, 105 - step * row);
                else graphics.setColor(96 - step * row, 96 - step * row, 96 - step * row);
                graphics.drawLine(0, row, canvasWidth, row);
            }
        } else {
            // The blue theme uses 75 as the range and lowers red and green at half the rate of
            // blue.
            half = lineHeight / 2 - 1;
            step = 75 / lineHeight;
            for (int row = 0; row < lineHeight; row++) {
                if (row < half) graphics.setColor(60 - step * row / 2, 60 - step * row / 2, 107 - step * row);
                else graphics.setColor(56 - step * row / 2, 56 - step * row / 2, 97 - step * row);
                graphics.drawLine(0, row, canvasWidth, row);
            }
        }
        // The last row of the bar is redrawn black to mark the edge.
        graphics.setColor(0, 0, 0);
        graphics.drawLine(0, lineHeight - 1, canvasWidth, lineHeight - 1);
        graphics.setColor(255, 255, 255);
        graphics.setFont(boldFont);
        if (text != null) {
            // The pilcrow character is shown as a vertical bar.
            String trimmedText = text.replace('\u00b6', '|');
            int charWidth = boldFont.charWidth('8');
            int trimmed = 0;
            // The text is centred, so half its width is compared with half the canvas minus 5
            // pixels and three '8' widths. That keeps a margin on each side for the icon and the
            // right text. Unlike the footer, the width of "..." is not included here.
            if (boldFont.substringWidth(trimmedText, 0, trimmedText.length()) / 2 > canvasWidth / 2 - 5 - charWidth * 3) {
                for (; (boldFont.substringWidth(trimmedText, 0, trimmedText.length() - trimmed) / 2 > canvasWidth / 2
                        - 5 - charWidth * 3) && (trimmed < trimmedText.length() - 2); trimmed++) {
                }
                // Same trimming as in run: the kept prefix is one character shorter than the
                // measured one, and a trailing space is removed as well.
                if (trimmedText.charAt(trimmedText.length() - 2 - trimmed) == ' ') {
                    trimmed++;
                }
                trimmedText = new StringBuffer()
                        .append(trimmedText.substring(0, trimmedText.length() - 1 - trimmed))
                        .append("...")
                        .toString();
            }
            // Anchor 33 is BOTTOM|HCENTER, which centres the text on the canvas.
            graphics.drawString(trimmedText, canvasWidth / 2, lineHeight - 3, 33);
            if (imageIndex > 0) {
                // Anchor 10 is VCENTER|RIGHT, so the icon ends 4 pixels left of the left edge of
                // the trimmed, centred text.
                graphics.drawImage(ItemImage.imageAt(imageIndex), canvasWidth / 2
                        - boldFont.substringWidth(trimmedText, 0, trimmedText.length()) / 2 - 4, lineHeight / 2, 10);
            }
        } else if (imageIndex > 0) {
            // With no text, the icon is centred in the bar (anchor 3, VCENTER|HCENTER).
            graphics.drawImage(ItemImage.imageAt(imageIndex), canvasWidth / 2, lineHeight / 2, 3);
        }
        if (rightText != null) {
            // The exact value "hodiny" is replaced by image 9, right-aligned 5 pixels from the
            // edge; any other string is drawn as text with anchor 40 (BOTTOM|RIGHT).
            if (rightText.equals("hodiny")) {
                graphics.drawImage(ItemImage.imageAt(9), canvasWidth - 5, lineHeight / 2 - 1, 10);
            } else {
                graphics.drawString(rightText, canvasWidth - 5, lineHeight - 3, 40);
            }
        }
        graphics.setFont(font);
    }

    // method: drawFooter
    private void drawFooter(Graphics graphics, String text, int imageIndex, String rightText) {
        graphics.setColor(0, 0, 0);
        // The black separator sits on the last body line, and the gradient starts one pixel below
        // it.
        graphics.drawLine(0, lineHeight + textHeight, canvasWidth, lineHeight + textHeight);
        int half;
        int step;
        // The same gradients as the header, except that the lower half uses bases one lower.
        if (backgroundColor == 0) {
            half = lineHeight / 2 - 1;
            step = 80 / lineHeight;
            for (int row = 0; row < lineHeight; row++) {
                if (row < half) graphics.setColor(105 - step * row, 10, 10);
                else graphics.setColor(95 - step * row, 10, 10);
                graphics.drawLine(0, lineHeight + textHeight + 1 + row, canvasWidth, lineHeight + textHeight + 1 + row);
            }
        } else if (backgroundColor == 1) {
            half = lineHeight / 2 - 1;
            step = 80 / lineHeight;
            for (int row = 0; row < lineHeight; row++) {
                if (row < half) graphics.setColor(105 - step * row, 105 - step * row, 105 - step * row);
                else graphics.setColor(95 - step * row, 95 - step * row, 95 - step * row);
                graphics.drawLine(0, lineHeight + textHeight + 1 + row, canvasWidth, lineHeight + textHeight + 1 + row);
            }
        } else {
            half = lineHeight / 2 - 1;
            step = 75 / lineHeight;
            for (int row = 0; row < lineHeight; row++) {
                if (row < half) graphics.setColor(60 - step * row / 2, 60 - step * row / 2, 107 - step * row);
                else graphics.setColor(55 - step * row / 2, 55 - step * row / 2, 96 - step * row);
                graphics.drawLine(0, lineHeight + textHeight + 1 + row, canvasWidth, lineHeight + textHeight + 1 + row);
            }
        }
        graphics.setFont(boldFont);
        graphics.setColor(255, 255, 255);
        if (text != null) {
            // Text is trimmed only when rightText is present. Its width is measured in the plain
            // font, because it is drawn in that font below.
            if (rightText != null) {
                int rightWidth = font.stringWidth(rightText);
                int trimmed = 0;
                if (boldFont.stringWidth(text) + rightWidth + 15 > canvasWidth) {
                    int dotsWidth = boldFont.stringWidth("...");
                    for (; boldFont.substringWidth(text, 0, text.length() - trimmed) + dotsWidth + rightWidth + 15 > canvasWidth
                            && trimmed < text.length() - 2; trimmed++) {
                    }
                    if (text.charAt(text.length() - 2 - trimmed) == ' ') {
                        trimmed++;
                    }
                    text = new StringBuffer()
                            .append(text.substring(0, text.length() - 1 - trimmed))
                            .append("...")
                            .toString();
                }
            }
            // Start the blinking label thread when the selected item on screen 220 has index 21.
            if (!finished && screenState == 220) {
                // getCursor() is 1-based, so the selected item is at cursor - 1.
                Paginator lastScreen = (Paginator) screenStack.lastElement();
                if (((ItemImage) lastScreen.getItems().elementAt(((Paginator) screenStack.lastElement()).getCursor() - 1))
                        .getIndex() == 21 && !animThread.isAlive()) {
                    // The orange set here colours this call's drawString, so the label starts
                    // orange on the pass that starts the thread.
                    graphics.setColor(255, 153, 0);
                    animThread = new Thread(this);
                    animThread.start();
                }
            }
            // In every other case a stop is requested. When the thread has just been started the
            // condition is false, so it is not stopped straight away.
            if (screenState != 220
                    || finished
                    || ((ItemImage) ((Paginator) screenStack.lastElement()).getItems()
                            .elementAt(((Paginator) screenStack.lastElement()).getCursor() - 1)).getIndex() != 21) {
                animState = 2;
            }
            // Drawn in white, or in orange right after the thread was started; the colour is then
            // reset to white.
            graphics.drawString(text, 3, lineHeight + textHeight + lineHeight - 2, 36);
            graphics.setColor(255, 255, 255);
        }
        // The value 0 means no footer icon; any other value is centred in the footer bar.
        if (imageIndex != 0) {
            graphics.drawImage(ItemImage.imageAt(imageIndex), canvasWidth / 2 + 1,
                    lineHeight + textHeight + lineHeight / 2 - 1, 3);
        }
        graphics.setFont(font);
        // The right text is drawn in the plain font, matching the width used when trimming.
        if (rightText != null) {
            graphics.drawString(rightText, canvasWidth - 5, lineHeight + textHeight + lineHeight - 2, 40);
        }
    }

    // method: drawPage
    final synchronized void drawPage(Graphics graphics, Paginator paginator) {
        // Synchronized, so two drawPage calls on this object never overlap. run takes the same
        // lock while it draws to the same graphics.
        listMode = 1;
        int firstVisible = paginator.getFirstVisible();
        int cursor = paginator.getCursor();
        Vector items = paginator.getItems();
        graphics.setColor(255, 255, 255);
        // Only the body is cleared; drawHeader and drawFooter repaint the bars in full.
        graphics.fillRect(0, lineHeight, canvasWidth, textHeight);
        // The paginator's number is used as the header icon index, its title as the centred text
        // and its subtitle as the right text.
        drawHeader(graphics, paginator.getNumber(), paginator.getTitle(), paginator.getSubtitle());
        // The cursor is 1-based, and visible offset r = cursor - firstVisible puts the highlight
        // at y = r * lineHeight, which is row r - 1 below the header. Example: firstVisible 3 and
        // cursor 5 give r = 2, so the band covers item 4. When the cursor is at or before
        // firstVisible, no highlight is drawn.
        if (paginator.getItems().size() > 0 && cursor - firstVisible > 0) {
            graphics.setColor(50, 50, 50);
            graphics.drawRect(0, (cursor - firstVisible) * lineHeight - 1, canvasWidth - 2, lineHeight + 1);
            if (backgroundColor == 0) graphics.setColor(130, 85, 75);
            else if (backgroundColor == 1) graphics.setColor(96, 96, 96);
            else graphics.setColor(70, 70, 110);
            graphics.fillRect(1, (cursor - firstVisible) * lineHeight + 1 - 1, canvasWidth - 3, lineHeight - 1 + 1);
            // A light line under the band and one at its right edge give it a raised look.
            graphics.setColor(170, 170, 170);
            graphics.drawLine(1, (cursor - firstVisible) * lineHeight + lineHeight + 1, canvasWidth - 1,
                    (cursor - firstVisible) * lineHeight + lineHeight + 1);
            graphics.drawLine(canvasWidth - 1, (cursor - firstVisible) * lineHeight + 1, canvasWidth - 1,
                    (cursor - firstVisible) * lineHeight + lineHeight);
        }
        graphics.setColor(0, 0, 0);
        // Narrow screens of 210 pixels or less use smaller indents: text at 4 or 23 instead of 6
        // or 26, icons centred at 11 instead of 12, swatches at 3 instead of 4.
        if (canvasWidth <= 210) {
            // Up to pageSize + 2 rows are drawn from firstVisible, limited by the item count, so
            // rows below the body can be drawn and are then covered by the footer.
            for (int i1 = firstVisible; i1 < ArcAnimator.min(items.size(), firstVisible + Paginator.pageSize + 2); i1++) {
                // Items with no image that are not colour swatches get plain text at the left
                // margin; all others are indented to make room for the icon or swatch.
                if (((ItemImage) items.elementAt(i1)).getImage() == null
                        && (((ItemImage) items.elementAt(i1)).getIndex() < 40 || ((ItemImage) items.elementAt(i1)).getIndex() > 62)) {
                    // This is the highlighted row (item index cursor - 1), so its text is white on
                    // the band and then black again.
                    if (i1 + 1 - firstVisible == cursor - firstVisible) {
                        graphics.setColor(255, 255, 255);
                        graphics.drawString(((ItemImage) items.elementAt(i1)).getText(), 4, (i1 - firstVisible)
                                * lineHeight + lineHeight + lineHeight - 3, 36);
                        graphics.setColor(0, 0, 0);
                    } else {
                        graphics.drawString(((ItemImage) items.elementAt(i1)).getText(), 4, (i1 - firstVisible)
                                * lineHeight + lineHeight + lineHeight - 3, 36);
                    }
                } else {
                    if (i1 + 1 - firstVisible == cursor - firstVisible) {
                        graphics.setColor(255, 255, 255);
                        graphics.drawString(((ItemImage) items.elementAt(i1)).getText(), 23, (i1 - firstVisible)
                                * lineHeight + lineHeight + lineHeight - 3, 36);
                        graphics.setColor(0, 0, 0);
                    } else {
                        graphics.drawString(((ItemImage) items.elementAt(i1)).getText(), 23, (i1 - firstVisible)
                                * lineHeight + lineHeight + lineHeight - 3, 36);
                    }
                    // Indices 40..62 are color swatches rather than images.
                    if (((ItemImage) items.elementAt(i1)).getIndex() >= 40
                            && ((ItemImage) items.elementAt(i1)).getIndex() <= 62) {
                        // applyColorIndex overwrites the current colour, so it is saved and
                        // restored around the swatch.
                        int color = graphics.getColor();
                        // Index 40 to 62 maps onto palette 0 to 22. The swatch is 16 by 16 and
                        // centred on the row.
                        applyColorIndex(graphics, (byte) (((ItemImage) items.elementAt(i1)).getIndex() - 40));
                        graphics.fillRect(3, (i1 - firstVisible) * lineHeight + lineHeight + lineHeight / 2 - 8,
                                16, 16);
                        graphics.setColor(color);
                    } else {
                        graphics.drawImage(((ItemImage) items.elementAt(i1)).getImage(), 11,
                                (i1 - firstVisible) * lineHeight + lineHeight + lineHeight / 2, 3);
                    }
                }
            }
        } else {
            for (int i1 = firstVisible; i1 < ArcAnimator.min(items.size(), firstVisible + Paginator.pageSize + 2); i1++) {
                if (((ItemImage) items.elementAt(i1)).getImage() == null
                        && (((ItemImage) items.elementAt(i1)).getIndex() < 40 || ((ItemImage) items.elementAt(i1)).getIndex() > 62)) {
                    if (i1 + 1 - firstVisible == cursor - firstVisible) {
                        graphics.setColor(255, 255, 255);
                        graphics.drawString(((ItemImage) items.elementAt(i1)).getText(), 6, (i1 - firstVisible)
                                * lineHeight + lineHeight + lineHeight - 3, 36);
                        graphics.setColor(0, 0, 0);
                    } else {
                        graphics.drawString(((ItemImage) items.elementAt(i1)).getText(), 6, (i1 - firstVisible)
                                * lineHeight + lineHeight + lineHeight - 3, 36);
                    }
                } else {
                    if (i1 + 1 - firstVisible == cursor - firstVisible) {
                        graphics.setColor(255, 255, 255);
                        graphics.drawString(((ItemImage) items.elementAt(i1)).getText(), 26, (i1 - firstVisible)
                                * lineHeight + lineHeight + lineHeight - 3, 36);
                        graphics.setColor(0, 0, 0);
                    } else {
                        graphics.drawString(((ItemImage) items.elementAt(i1)).getText(), 26, (i1 - firstVisible)
                                * lineHeight + lineHeight + lineHeight - 3, 36);
                    }
                    if (((ItemImage) items.elementAt(i1)).getIndex() >= 40
                            && ((ItemImage) items.elementAt(i1)).getIndex() <= 62) {
                        int color = graphics.getColor();
                        applyColorIndex(graphics, (byte) (((ItemImage) items.elementAt(i1)).getIndex() - 40));
                        graphics.fillRect(4, (i1 - firstVisible) * lineHeight + lineHeight + lineHeight / 2 - 8,
                                16, 16);
                        graphics.setColor(color);
                    } else {
                        graphics.drawImage(((ItemImage) items.elementAt(i1)).getImage(), 12,
                                (i1 - firstVisible) * lineHeight + lineHeight + lineHeight / 2, 3);
                    }
                }
            }
        }
        // A scroll bar is shown only when the items are more than fit on a page and
        // currentMenuIndex is not 25.
        if (items.size() > Paginator.pageSize && currentMenuIndex != 25) {
            drawScrollBar(graphics, false, lineHeight, textHeight, Paginator.pageSize, firstVisible, items.size());
        }
        // The description becomes the footer text, the level the footer icon index and the
        // caption the right-hand text.
        drawFooter(graphics, paginator.getDescription(), paginator.getLevel(), paginator.getCaption());
    }

    // method: drawList
    private void drawList(Graphics graphics, Paginator paginator) {
        // The body is split into three equal rows. Example: canvasHeight 320 and lineHeight 20
        // with the footer shown give (320 - 40) / 3 = 93 pixels per row.
        listMode = 3;
        int rowHeight;
        if (bottomBarShown)
            rowHeight = (canvasHeight - lineHeight - lineHeight) / 3;
        else
            rowHeight = (canvasHeight - lineHeight) / 3;
        int firstVisible = paginator.getFirstVisible();
        int cursor = paginator.getCursor();
        Vector items = paginator.getItems();
        // Here the cursor row is cursor - firstVisible - 1 from the top of the body, so cursor 1
        // with firstVisible 0 highlights the first row.
        if (paginator.getItems().size() > 0) {
            graphics.setColor(120, 120, 120);
            graphics.drawRect(0, lineHeight + (cursor - firstVisible - 1) * rowHeight - 1, canvasWidth - 2, rowHeight + 1);
            if (backgroundColor == 0) graphics.setColor(130, 85, 75);
            else if (backgroundColor == 1) graphics.setColor(96, 96, 96);
            else graphics.setColor(70, 70, 100);
            graphics.fillRect(1, lineHeight + (cursor - firstVisible - 1) * rowHeight + 1 - 1, canvasWidth - 3, rowHeight - 1 + 1);
            graphics.setColor(50, 50, 50);
            graphics.drawLine(1, lineHeight + (cursor - firstVisible) * rowHeight + 1, canvasWidth - 1,
                    lineHeight + (cursor - firstVisible) * rowHeight + 1);
            graphics.drawLine(canvasWidth - 1, lineHeight + (cursor - firstVisible - 1) * rowHeight + 1,
                    canvasWidth - 1, lineHeight + (cursor - firstVisible) * rowHeight);
        }
        // The text colour is set by contrast: black on a light body colour, white on a dark one.
        if (applyColorIndex(graphics, backgroundColorIndex)) {
            graphics.setColor(0, 0, 0);
        } else {
            graphics.setColor(255, 255, 255);
        }
        // Items 0 to 2 are always read, so the list must hold at least three items. Items without
        // an image are skipped.
        for (int i2 = 0; i2 < 3; i2++) {
            if (((ItemImage) items.elementAt(i2)).getImage() != null) {
                // The selected row gets white text, and the contrast colour is then worked out
                // again for the rows that follow.
                if (i2 + 1 - firstVisible == cursor - firstVisible) {
                    graphics.setColor(255, 255, 255);
                    graphics.drawString(((ItemImage) items.elementAt(i2)).getText(), 25, lineHeight
                            + (i2 - firstVisible) * rowHeight + rowHeight / 2 + lineHeight / 2 - 3, 36);
                    if (applyColorIndex(graphics, backgroundColorIndex)) {
                        graphics.setColor(0, 0, 0);
                    } else {
                        graphics.setColor(255, 255, 255);
                    }
                } else {
                    graphics.drawString(((ItemImage) items.elementAt(i2)).getText(), 25, lineHeight
                            + (i2 - firstVisible) * rowHeight + rowHeight / 2 + lineHeight / 2 - 3, 36);
                }
                // The icon is centred at x = 11 and halfway down its row.
                graphics.drawImage(((ItemImage) items.elementAt(i2)).getImage(), 11, lineHeight
                        + (i2 - firstVisible) * rowHeight + rowHeight / 2, 3);
            }
        }
    }

    // method: applyColorIndex
    // Sets the palette color and returns true when it is a light color.
    private static boolean applyColorIndex(Graphics graphics, byte colorIndex) {
        // Indices 0 to 22 each select one fixed RGB colour; any other value gives black.
        switch (colorIndex) {
            case 0: graphics.setColor(0, 0, 0); break;
            case 1: graphics.setColor(255, 255, 255); break;
            case 2: graphics.setColor(255, 0, 0); break;
            case 3: graphics.setColor(153, 0, 0); break;
            case 4: graphics.setColor(102, 51, 0); break;
            case 5: graphics.setColor(255, 255, 0); break;
            case 6: graphics.setColor(255, 255, 102); break;
            case 7: graphics.setColor(255, 153, 102); break;
            case 8: graphics.setColor(255, 102, 51); break;
            case 9: graphics.setColor(0, 255, 0); break;
            case 10: graphics.setColor(103, 204, 51); break;
            case 11: graphics.setColor(102, 153, 51); break;
            case 12: graphics.setColor(51, 102, 0); break;
            case 13: graphics.setColor(0, 153, 102); break;
            case 14: graphics.setColor(0, 255, 255); break;
            case 15: graphics.setColor(0, 153, 255); break;
            case 16: graphics.setColor(0, 0, 255); break;
            case 17: graphics.setColor(51, 51, 153); break;
            case 18: graphics.setColor(153, 51, 153); break;
            case 19: graphics.setColor(255, 0, 255); break;
            case 20: graphics.setColor(255, 0, 153); break;
            case 21: graphics.setColor(255, 0, 102); break;
            case 22: graphics.setColor(255, 102, 102); break;
            default: graphics.setColor(0, 0, 0); break;
        }
        // "Light" means the sum of R, G and B is over 250. Index 3 (153, 0, 0) sums to 153 and
        // gives false, index 1 gives 765 and true, and index 17 (51, 51, 153) sums to 255, so it
        // also counts as light.
        if (graphics.getRedComponent() + graphics.getGreenComponent()
                + graphics.getBlueComponent() > 250) {
            return true;
        }
        return false;
    }

    // method: drawBackground
    private void drawBackground(Graphics graphics) {
        // The whole canvas is filled with the body colour, and the return value is not used.
        applyColorIndex(graphics, backgroundColorIndex);
        graphics.fillRect(0, 0, canvasWidth, canvasHeight);
        graphics.setColor(70, 70, 70);
        // The grey divider is placed at the middle of the body, and the body includes the footer
        // area when the footer is hidden. This matches where createRow ends and createRowAlt
        // begins.
        if (bottomBarShown) {
            graphics.drawLine(0, lineHeight + textHeight / 2, canvasWidth, lineHeight + textHeight / 2);
            return;
        }
        graphics.drawLine(0, lineHeight + (lineHeight + textHeight) / 2, canvasWidth,
                lineHeight + (lineHeight + textHeight) / 2);
    }

    /**
     * Builds the upper panel when the screen is split, otherwise one panel covering the whole
     * body. The last two arguments act as a top and a height: they start at lineHeight and use
     * half the body height, rounded down.
     */
    private TextPaginator createRow(int type,
                                  String caption,
                                  String hint,
                                  String detail,
                                  int count,
                                  String note,
                                  String extra) {
        if (splitScreen) {
            if (bottomBarShown)
                return new TextPaginator(type, caption, hint, detail, count, note, extra, bodyFont,
                        lineHeight, textHeight / 2);
            else
                return new TextPaginator(type, caption, hint, detail, count, note, extra, bodyFont,
                        lineHeight, (textHeight + lineHeight) / 2);
        }
        if (bottomBarShown)
            return new TextPaginator(type, caption, hint, detail, count, note, extra, bodyFont,
                    lineHeight, textHeight);
        else
            return new TextPaginator(type, caption, hint, detail, count, note, extra, bodyFont,
                    lineHeight, textHeight + lineHeight);
    }

    /**
     * Builds the lower panel of a split screen. It starts one pixel below the divider and takes
     * the rest of the body. Example: textHeight 101 with the footer shown gives createRow a height
     * of 50, while this one starts at lineHeight + 51 with height 50. The pixel row at lineHeight
     * + 50 is left for the divider. When the screen is not split, both builders return the same
     * full-body panel.
     */
    private TextPaginator createRowAlt(int type,
                                  String caption,
                                  String hint,
                                  String detail,
                                  int count,
                                  String note,
                                  String extra) {
        if (splitScreen) {
            if (bottomBarShown)
                return new TextPaginator(type, caption, hint, detail, count, note, extra, bodyFont,
                        lineHeight + textHeight / 2 + 1,
                        textHeight - textHeight / 2 - 1);
            else
                return new TextPaginator(type, caption, hint, detail, count, note, extra, bodyFont,
                        lineHeight + (textHeight + lineHeight) / 2 + 1,
                        textHeight + lineHeight - (textHeight + lineHeight) / 2 - 1);
        }
        if (bottomBarShown)
            return new TextPaginator(type, caption, hint, detail, count, note, extra, bodyFont,
                    lineHeight, textHeight);
        else
            return new TextPaginator(type, caption, hint, detail, count, note, extra, bodyFont,
                    lineHeight, textHeight + lineHeight);
    }
/*
 * Runs the Obnedor canvas as a state machine keyed by screenState. handleKey first normalizes
 * raw key codes, then either acts in place or hands the key to a per-screen handler method. Menus
 * are Paginator pages kept on menuStack: the top page is what most screens draw, and the page at
 * index 0 is the root menu, whose cursor later tells which branch the user came from. Text screens
 * use currentDialog and secondaryDialog, which are drawn into the offscreen image before
 * switchScreen moves to the next state, or before repaint when the change stays on the same
 * screen. Study screens share the cards and answeredCards vectors with a ticker thread that is
 * restarted for each new question.
 */

    private String deleteDoneText = "Úspěšně odstraněno.";
    private String useInDailyLabel = "Použít v Denním procvičení";
    private String bluetoothSyncLabel = "Bluetooth synchronizace";
    String colorRedName = "Červená";
    private boolean remapSoftKeys;

    /**
     * Handles one key press for the current screen. The key is first normalized when remapSoftKeys
     * is set, then dispatched on screenState. Across the states, -1 and -2 scroll the visible
     * dialog or move the menu cursor, -6 and -5 confirm, and -7 and -11 go back. Every screen
     * change draws into offscreen before calling switchScreen, so the new state is already
     * rendered when it becomes current. In-place changes redraw offscreen and then call repaint.
     */
    final void handleKey(int i) {
        if (this.remapSoftKeys) {
            // Map device-specific key codes to the standard soft key and navigation codes
            if (i == -6) {
                // getGameAction rejects key codes it does not recognize by throwing. The catch
                // leaves i at -6 in that case, so the key still confirms.
                try {
                    // Game action 6 is Canvas.DOWN. On such devices the raw -6 becomes -2, the
                    // same code the handlers below treat as a scroll step.
                    if (getGameAction(i) == 6) {
                        i = -2;
                    }
                } catch (Exception unused) {
                }
            }
            // -21 and -10 join -6 (confirm), -20 joins -5 (confirm), and -22 joins -7 (back). Each
            // test sees the value left by the earlier ones, and none of the targets is remapped
            // again.
            if (i == -21) {
                i = -6;
            }
            if (i == -10) {
                i = -6;
            }
            if (i == -20) {
                i = -5;
            }
            if (i == -22) {
                i = -7;
            }
            // -9999 and -8 both become -11, which every state treats the same as -7.
            if (i == -9999) {
                i = -11;
            }
            if (i == -8) {
                i = -11;
            }
            // -30 and -31 become -1 and -2, the two codes passed to scroll and moveSelection.
            if (i == -30) {
                i = -1;
            }
            if (i == -31) {
                i = -2;
            }
        }

        // Declared outside the switch so the state cases can share them without redeclaring.
        ItemImage[] items;
        int option;
        switch (this.screenState) {
            // Root menu. The cursor value chosen here stays readable later through
            // menuStack.elementAt(0), which states 65 and 120 use to tell which branch is active.
            case 0:
                switch (i) {
                    case -6:
                    case -5:
                        // Cursor values 1 to 6 pick a branch. Any other value does nothing, so the
                        // screen stays unchanged.
                        option = ((Paginator) this.screenStack.lastElement()).getCursor();
                        if (option == 1) {
                            // The store returns null when there is no database. The page is still
                            // pushed, but the level and the description are set only when items
                            // exist. So with no databases the page holds just the two action rows;
                            // with databases those rows are appended after the list.
                            items = this.store.loadDatabaseList(false);
                            this.screenStack.addElement(new Paginator(0, this.labelMyDatabase, null, this.selectLabel, 0, this.backLabel, items));
                            if (items != null) {
                                ((Paginator) this.screenStack.lastElement()).setLevel(26);
                            }

                            if (items != null) {
                                ((Paginator) this.screenStack.lastElement()).setDescription(this.actionLabel);
                            }

                            ((Paginator) this.screenStack.lastElement()).addItem(new ItemImage(34, this.createNewLabel));
                            ((Paginator) this.screenStack.lastElement()).addItem(new ItemImage(33, this.findOnWebLabel));
                            // Drawn before the switch to state 210, so that state shows the page
                            // just built.
                            drawPage(this.graphics, (Paginator) this.screenStack.lastElement());
                            switchScreen(210, 1);
                        } else if (option == 2) {
                            // Daily practice always starts in question-first order, with the
                            // display level copied from repeatCount.
                            this.displayLevel = this.repeatCount;
                            this.reversed = false;
                            items = this.store.loadDatabaseList(true);
                            // With no databases, nothing is pushed on menuStack. State 101 then
                            // redraws the root page still on top and returns to state 0.
                            if (items == null) {
                                this.currentDialog = new TextPaginator(0, this.infoTitle + " - " + this.dailyPracticeLabel, null, this.okLabel, 0, null, this.noDatabaseMessage, this.font, this.lineHeight, this.textHeight);
                                drawRow(this.graphics, this.currentDialog);
                                switchScreen(101, 1);
                            } else {
                                // One practice page lists the databases, with an Info row
                                // appended, and is handled by onLoadAction in state 110.
                                this.screenStack.addElement(new Paginator(0, this.labelMyDatabase, null, this.labelPractice, 0, this.backLabel, items));
                                ((Paginator) this.screenStack.lastElement()).addItem(new ItemImage(11, this.infoTitle));
                                drawPage(this.graphics, (Paginator) this.screenStack.lastElement());
                                switchScreen(110, 1);
                            }
                        } else if (option == 3) {
                            // Sync menu with the Bluetooth entry and an Info row, handled in state
                            // 300.
                            this.screenStack.addElement(new Paginator(0, this.syncLabel, null, this.selectLabel, 0, this.backLabel, new ItemImage[]{new ItemImage(32, this.bluetoothSyncLabel), new ItemImage(11, this.infoTitle)}));
                            drawPage(this.graphics, (Paginator) this.screenStack.lastElement());
                            switchScreen(300, 1);
                        } else if (option == 4) {
                            // Settings page: a dotted Local row, three local entries, an empty
                            // row, a dotted Internet row and the account entry.
                            this.screenStack.addElement(new Paginator(0, this.settingsLabel, null, this.selectLabel, 0, this.backLabel, new ItemImage[]{new ItemImage(0, this.localLabel), new ItemImage(15, this.generalSettingsTitle), new ItemImage(16, this.learningSettingsTitle), new ItemImage(65, this.dailyPracticeLabel), new ItemImage(0, ""), new ItemImage(0, this.internetLabel), new ItemImage(15, this.emailPasswordLabel)}));
                            ((Paginator) this.screenStack.lastElement()).moveSelection(-2);
                            drawPage(this.graphics, (Paginator) this.screenStack.lastElement());
                            switchScreen(400, 1);
                        } else if (option == 5) {
                            // Help page with five entries, handled in state 500.
                            this.screenStack.addElement(new Paginator(0, this.helpLabel, null, this.selectLabel, 0, this.backLabel, new ItemImage[]{new ItemImage(0, this.howToStartLabel), new ItemImage(0, this.drawCharsTitle), new ItemImage(0, this.writeToUsLabel), new ItemImage(0, this.activationTitle), new ItemImage(0, this.aboutLabel)}));
                            drawPage(this.graphics, (Paginator) this.screenStack.lastElement());
                            switchScreen(500, 1);
                        } else if (option == 6) {
                            // The store is saved before the MIDlet is destroyed. Without this,
                            // changes kept only in memory are not written.
                            this.store.saveSettings();
                            this.midlet.notifyDestroyed();
                        }
                        break;
                    // Cursor moves redraw the page before repaint, so the painted image shows the
                    // new highlight.
                    case -2:
                    case -1:
                        ((Paginator) this.screenStack.lastElement()).moveSelection(i);
                        drawPage(this.graphics, (Paginator) this.screenStack.lastElement());
                        repaint();
                        break;
                }
                break;
            // Key-entry screen: back exits the application.
            case 3:
                switch (i) {
                    case -11:
                    case -7:
                        this.midlet.notifyDestroyed();
                        break;
                    case -6:
                    case -5:
                        // Opens a system TextBox titled "Klic", prefilled with keyValue, limited
                        // to 30 characters, with constraint 0 (TextField.ANY). The canvas is the
                        // command listener, so the OK or Cancel result comes back through its
                        // command handler, not through handleKey.
                        this.textBox = new TextBox("Klic", this.keyValue, 30, 0);
                        this.textBox.addCommand(this.okCommand);
                        this.textBox.addCommand(this.cancelCommand);
                        this.textBox.setCommandListener(this);
                        this.midlet.display.setCurrent(this.textBox);
                        break;
                    case -2:
                    case -1:
                        this.currentDialog.scroll(i);
                        drawRow(this.graphics, this.currentDialog);
                        repaint();
                        break;
                }
                break;
            case 5:
                onCommand(i);
                break;
            // Tutorial intro reached from the help menu. Back redraws the menu on top and returns
            // to the root state.
            case 7:
                switch (i) {
                    case -11:
                    case -7:
                        drawPage(this.graphics, (Paginator) this.screenStack.lastElement());
                        switchScreen(0, 1);
                        break;
                    case -6:
                    case -5:
                        // The tutorial forces question-first order and plain style 0. bodyFont is
                        // rebuilt with face 0 and a size derived from fontIndex. State 65 undoes
                        // this by reloading the settings.
                        this.reversed = false;
                        this.fontStyle = 0;
                        this.bodyFont = Font.getFont(0, this.fontStyle, ArcAnimator.sizeForType(this.fontIndex));
                        // Both vectors are emptied first, so entering the tutorial again does not
                        // stack a second deck on top of the old one.
                        this.cards.removeAllElements();
                        this.answeredCards.removeAllElements();
                        // Twelve fixed cards, all with the same zeroed scheduling values and only
                        // the texts differing. The header therefore shows the count "12".
                        this.cards.addElement(new Card(0, this.questionPrompt, this.answerPrompt, 0, 0, 0, 0, (byte) 0, false, false, (byte) 1, 0, 0, (short) 0, (short) 0));
                        this.cards.addElement(new Card(0, this.helloText, this.ahojText, 0, 0, 0, 0, (byte) 0, false, false, (byte) 1, 0, 0, (short) 0, (short) 0));
                        this.cards.addElement(new Card(0, this.sampleEnglish, this.sampleCzech, 0, 0, 0, 0, (byte) 0, false, false, (byte) 1, 0, 0, (short) 0, (short) 0));
                        this.cards.addElement(new Card(0, this.sampleFront2, this.memorizeAnswerText, 0, 0, 0, 0, (byte) 0, false, false, (byte) 1, 0, 0, (short) 0, (short) 0));
                        this.cards.addElement(new Card(0, this.helpQuestion, this.helpAnswer, 0, 0, 0, 0, (byte) 0, false, false, (byte) 1, 0, 0, (short) 0, (short) 0));
                        this.cards.addElement(new Card(0, this.addCardQuestion, this.addCardAnswer, 0, 0, 0, 0, (byte) 0, false, false, (byte) 1, 0, 0, (short) 0, (short) 0));
                        this.cards.addElement(new Card(0, this.alphabetQuestion, this.allAlphabetsText, 0, 0, 0, 0, (byte) 0, false, false, (byte) 1, 0, 0, (short) 0, (short) 0));
                        this.cards.addElement(new Card(0, this.createOwnCardsQuestion, this.createOwnCardsAnswer, 0, 0, 0, 0, (byte) 0, false, false, (byte) 1, 0, 0, (short) 0, (short) 0));
                        this.cards.addElement(new Card(0, this.syncHowQuestion, this.syncHowAnswer, 0, 0, 0, 0, (byte) 0, false, false, (byte) 1, 0, 0, (short) 0, (short) 0));
                        this.cards.addElement(new Card(0, this.pcVersionQuestion, this.pcVersionSiteText, 0, 0, 0, 0, (byte) 0, false, false, (byte) 1, 0, 0, (short) 0, (short) 0));
                        this.cards.addElement(new Card(0, this.pcVersionAdvantageQuestion, this.speechLabel, 0, 0, 0, 0, (byte) 0, false, false, (byte) 1, 0, 0, (short) 0, (short) 0));
                        this.cards.addElement(new Card(0, this.mobileOnlyQuestion, this.mobileOnlyAnswer, 0, 0, 0, 0, (byte) 0, false, false, (byte) 1, 0, 0, (short) 0, (short) 0));
                        // The question row shows the text of card 0. The answer row is built now
                        // as well, so state 20 only has to draw it.
                        this.currentDialog = createRow(0, this.howToStartLabel, String.valueOf(this.cards.size()), this.showAnswerLabel, 0, null, ((Card) this.cards.elementAt(0)).getQuestion());
                        this.secondaryDialog = createRowAlt(0, this.howToStartLabel, String.valueOf(this.cards.size()), this.markLabel, 0, null, ((Card) this.cards.elementAt(0)).getAnswer());
                        drawBackground(this.graphics);
                        drawRow(this.graphics, this.currentDialog);
                        switchScreen(20, 1);
                        // Each entry starts a new Thread on the same ticker object in mode 0. The
                        // ticker's state and finished fields are what states 20 and 120 check.
                        this.ticker.mode = 0;
                        this.tickerThread = new Thread(this.ticker);
                        this.tickerThread.start();
                        break;
                    case -2:
                    case -1:
                        this.currentDialog.scroll(i);
                        drawRow(this.graphics, this.currentDialog);
                        repaint();
                        break;
                }
                break;
            // Any confirm or back key goes to state 11 and draws the page on top. Only the scroll
            // keys stay here.
            case 10:
                switch (i) {
                    case -11:
                    case -7:
                    case -6:
                    case -5:
                        drawPage(this.graphics, (Paginator) this.screenStack.lastElement());
                        switchScreen(11, 1);
                        break;
                    case -2:
                    case -1:
                        this.currentDialog.scroll(i);
                        drawRow(this.graphics, this.currentDialog);
                        repaint();
                        break;
                }
                break;
            case 11:
                switch (i) {
                    case -6:
                    case -5:
                        option = ((Paginator) this.screenStack.lastElement()).getCursor();
                        // Cursor 1 opens the same key TextBox as state 3. Cursor 2 pops this page
                        // and returns to the root menu.
                        if (option == 1) {
                            this.textBox = new TextBox("Klic", this.keyValue, 30, 0);
                            this.textBox.addCommand(this.okCommand);
                            this.textBox.addCommand(this.cancelCommand);
                            this.textBox.setCommandListener(this);
                            this.midlet.display.setCurrent(this.textBox);
                        } else if (option == 2) {
                            this.screenStack.removeElementAt(this.screenStack.size() - 1);
                            drawPage(this.graphics, (Paginator) this.screenStack.lastElement());
                            switchScreen(0, 1);
                        }
                        break;
                    case -2:
                    case -1:
                        ((Paginator) this.screenStack.lastElement()).moveSelection(i);
                        drawPage(this.graphics, (Paginator) this.screenStack.lastElement());
                        repaint();
                        break;
                }
                break;
            // Every exit saves the store before popping the top page, so leaving this screen
            // always writes the store.
            case 12:
                switch (i) {
                    case -11:
                    case -7:
                    case -6:
                    case -5:
                        this.store.saveSettings();
                        this.screenStack.removeElementAt(this.screenStack.size() - 1);
                        drawPage(this.graphics, (Paginator) this.screenStack.lastElement());
                        switchScreen(0, 1);
                        break;
                    case -2:
                    case -1:
                        this.currentDialog.scroll(i);
                        drawRow(this.graphics, this.currentDialog);
                        repaint();
                        break;
                }
                break;
            // Tutorial question: confirm, the digits 0 to 9 (codes 48 to 57), star (42) and pound
            // (35) all reveal the answer.
            case 20:
                switch (i) {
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
                        // When auto-scroll is off and the ticker is still running, the first press
                        // only sets finished, and the break leaves the key switch. So a second
                        // press is needed to reveal the answer.
                        if (!this.allowEarly && this.ticker.state != 0) {
                            this.ticker.finished = true;
                            break;
                        }
                        // The answer row is drawn over the question already in offscreen, which
                        // gives the layered view that state 40 keeps.
                        drawRow(this.graphics, this.secondaryDialog);
                        switchScreen(40, 0);
                        break;
                    case -2:
                    case -1:
                        this.currentDialog.scroll(i);
                        drawRow(this.graphics, this.currentDialog);
                        repaint();
                        break;
                }
                break;
            // Tutorial answer screen.
            case 40:
                switch (i) {
                    case -6:
                    case -5:
                        // Clears the whole screen to black. Then card 0 is graded 1 by
                        // ArcAnimator.advanceState and the result is appended to answeredCards.
                        this.graphics.setColor(0, 0, 0);
                        this.graphics.fillRect(0, 0, this.canvasWidth, this.canvasHeight);
                        this.answeredCards.addElement(ArcAnimator.advanceState(1, (Card) this.cards.elementAt(0)));
                        // The header tells when the card returns. Remaining repeats above 0 give
                        // "now". Otherwise the gap is nextDay minus today: for example 101 − 100 =
                        // 1 shows "tomorrow", while 107 − 100 = 7 shows "  za 7 dní". Any gap
                        // other than 1, including 0, takes the prefix form.
                        if (((Card) this.answeredCards.lastElement()).getRemainingRepeats() > 0) {
                            drawHeader(this.graphics, 37, this.nowLabel, String.valueOf(this.cards.size()));
                        } else {
                            int days = ((Card) this.answeredCards.lastElement()).getNextDay() - this.today;
                            if (days == 1) {
                                drawHeader(this.graphics, 37, this.tomorrowLabel, String.valueOf(this.cards.size()));
                            } else {
                                drawHeader(this.graphics, 37, this.inDaysPrefix + days + this.daysSuffix, String.valueOf(this.cards.size()));
                            }
                        }

                        // The rating menu has no title or soft-key captions. It is drawn as a
                        // plain list, with the Select footer added only when showSoftKeyLabels is
                        // set, and onLessonAction handles it in state 52.
                        this.screenStack.addElement(new Paginator(0, null, null, null, 0, null, new ItemImage[]{new ItemImage(37, this.knewItLabel), new ItemImage(38, this.failedLabel), new ItemImage(39, this.labelNoClue)}));
                        drawList(this.graphics, (Paginator) this.screenStack.lastElement());
                        if (this.bottomBarShown) {
                            drawFooter(this.graphics, this.selectLabel, 0, null);
                        }
                        switchScreen(52, 0);
                        break;
                    case -2:
                    case -1:
                        // Scrolls the answer but redraws the question row first, reproducing the
                        // layering built when the answer was revealed.
                        this.secondaryDialog.scroll(i);
                        drawRow(this.graphics, this.currentDialog);
                        drawRow(this.graphics, this.secondaryDialog);
                        repaint();
                        break;
                    // The digit keys 1, 2 and 3 grade card 0 with that number directly, skipping
                    // the rating menu. So nothing is pushed on menuStack. onStudyAction then gets
                    // code 48 (the 0 key) to continue.
                    case 49:
                    case 50:
                    case 51:
                        // Keys 1, 2 and 3 grade the card directly
                        if (i == 49) {
                            this.answeredCards.addElement(ArcAnimator.advanceState(1, (Card) this.cards.elementAt(0)));
                        } else if (i == 50) {
                            this.answeredCards.addElement(ArcAnimator.advanceState(2, (Card) this.cards.elementAt(0)));
                        } else if (i == 51) {
                            this.answeredCards.addElement(ArcAnimator.advanceState(3, (Card) this.cards.elementAt(0)));
                        }
                        onStudyAction(48);
                        break;
                }
                break;
            case 52:
                onLessonAction(i);
                break;
            case 60:
                onStudyAction(i);
                break;
            // Leaving the tutorial empties both card vectors.
            case 65:
                switch (i) {
                    case -11:
                    case -7:
                    case -6:
                    case -5:
                        this.cards.removeAllElements();
                        this.answeredCards.removeAllElements();
                        drawPage(this.graphics, (Paginator) this.screenStack.lastElement());
                        // When the root cursor is 5 (the help branch), the saved settings are
                        // reloaded and bodyFont is rebuilt, undoing the plain style forced in
                        // state 7. The screen then returns to the help menu in state 500. The
                        // break inside the if skips the switch to the root state.
                        if (((Paginator) this.screenStack.elementAt(0)).getCursor() == 5) {
                            this.store.loadSettings(false);
                            this.bodyFont = Font.getFont(0, this.fontStyle, ArcAnimator.sizeForType(this.fontIndex));
                            switchScreen(500, 1);
                            break;
                        }
                        switchScreen(0, 1);
                        break;
                    case -2:
                    case -1:
                        this.currentDialog.scroll(i);
                        drawRow(this.graphics, this.currentDialog);
                        repaint();
                        break;
                }
                break;
            // Info dialog opened from daily practice when there are no databases. Any confirm or
            // back key returns to the root menu.
            case 101:
                switch (i) {
                    case -11:
                    case -7:
                    case -6:
                    case -5:
                        drawPage(this.graphics, (Paginator) this.screenStack.lastElement());
                        switchScreen(0, -1);
                        break;
                    case -2:
                    case -1:
                        this.currentDialog.scroll(i);
                        drawRow(this.graphics, this.currentDialog);
                        repaint();
                        break;
                }
                break;
            case 110:
                onLoadAction(i);
                break;
            // Info for the practice list. Any confirm or back key returns to the list in state
            // 110.
            case 111:
                switch (i) {
                    case -11:
                    case -7:
                    case -6:
                    case -5:
                        drawPage(this.graphics, (Paginator) this.screenStack.lastElement());
                        switchScreen(110, -1);
                        break;
                    case -2:
                    case -1:
                        this.currentDialog.scroll(i);
                        drawRow(this.graphics, this.currentDialog);
                        repaint();
                        break;
                }
                break;
            // Study question screen.
            case 120:
                switch (i) {
                    case -11:
                    case -7:
                        // A ticker in state 1 is moved to state 2 before the options menu opens.
                        if (this.ticker.state == 1) {
                            this.ticker.state = 2;
                        }
                        // Card options page, titled with the question of card 0. The icon of the
                        // daily-practice row comes from ArcAnimator.dailyCheckboxIcon applied to the
                        // card's flags.
                        this.screenStack.addElement(new Paginator(0, ((Card) this.cards.elementAt(0)).getQuestion(), null, this.okLabel, 0, this.backLabel, new ItemImage[]{new ItemImage(18, this.continueLearningLabel), new ItemImage(19, this.changeQuestionLabel), new ItemImage(19, this.changeAnswerLabel), new ItemImage(ArcAnimator.dailyCheckboxIcon(((Card) this.cards.elementAt(0)).getStatus()), this.useInDailyLabel), new ItemImage(20, this.deleteCardLabel), new ItemImage(16, this.learningSettingsTitle)}));
                        drawPage(this.graphics, (Paginator) this.screenStack.lastElement());
                        switchScreen(122, -1);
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
                        // Before the answer is shown, one counter is increased, chosen by context.
                        // Root cursor 2 (the daily practice branch) bumps cardWidth. Otherwise the
                        // cursor of the page second from the top decides: 1 bumps cardCount and
                        // bottomY, 2 bumps textWidth, 3 bumps textHeight2, and other values bump
                        // nothing. This runs before the ticker check below, so it happens on every
                        // such press.
                        if (((Paginator) this.screenStack.elementAt(0)).getCursor() == 2) {
                            this.cardWidth++;
                        } else if (((Paginator) this.screenStack.elementAt(this.screenStack.size() - 2)).getCursor() == 1) {
                            this.cardCount++;
                            this.bottomY++;
                        } else if (((Paginator) this.screenStack.elementAt(this.screenStack.size() - 2)).getCursor() == 2) {
                            this.textWidth++;
                        } else if (((Paginator) this.screenStack.elementAt(this.screenStack.size() - 2)).getCursor() == 3) {
                            this.textHeight2++;
                        }

                        // With auto-scroll on, a running ticker is moved to state 2 and the answer
                        // is shown at once.
                        if (this.allowEarly) {
                            if (this.ticker.state != 0) {
                                this.ticker.state = 2;
                            }
                            // In display mode 1 the header shows the text "hodiny" instead of the
                            // number of cards left.
                            if (this.store.busy == 1) {
                                drawHeader(this.graphics, 0, this.appName, "hodiny");
                            } else {
                                drawHeader(this.graphics, 0, this.appName, String.valueOf(this.cards.size()));
                            }

                            // The answer row is drawn over the question in offscreen. The
                            // Mark/Back footer is drawn only when showSoftKeyLabels is set, and
                            // handleKeyStudy takes over in state 140.
                            drawRow(this.graphics, this.secondaryDialog);
                            if (this.bottomBarShown) {
                                drawFooter(this.graphics, this.markLabel, 0, this.backLabel);
                            }

                            switchScreen(140, 0);
                        } else {
                            // With auto-scroll off, a running ticker is only told to finish, and
                            // the answer waits for the next press.
                            if (this.ticker.state != 0) {
                                this.ticker.finished = true;
                                break;
                            }
                            if (this.store.busy == 1) {
                                drawHeader(this.graphics, 0, this.appName, "hodiny");
                            } else {
                                drawHeader(this.graphics, 0, this.appName, String.valueOf(this.cards.size()));
                            }
                            drawRow(this.graphics, this.secondaryDialog);
                            if (this.bottomBarShown) {
                                drawFooter(this.graphics, this.markLabel, 0, this.backLabel);
                            }
                            switchScreen(140, 0);
                        }
                        break;
                    case -2:
                    case -1:
                        this.currentDialog.scroll(i);
                        // This screen was built on drawBackground, so scrolling redraws the
                        // background before the row to clear the old text.
                        drawBackground(this.graphics);
                        drawRow(this.graphics, this.currentDialog);
                        repaint();
                        break;
                }
                break;
            case 122:
                handleKeyMain(i);
                break;
            // Delete confirmation: back returns to the card options in state 122.
            case 123:
                switch (i) {
                    case -11:
                    case -7:
                        drawPage(this.graphics, (Paginator) this.screenStack.lastElement());
                        switchScreen(122, -1);
                        break;
                    case -6:
                    case -5:
                        // Confirm shows the deleteDoneText info dialog, which reviewKey
                        // handles in state 124.
                        this.currentDialog = new TextPaginator(0, this.infoTitle, null, this.okLabel, 0, null, this.deleteDoneText, this.font, this.lineHeight, this.textHeight);
                        drawRow(this.graphics, this.currentDialog);
                        switchScreen(124, 1);
                        break;
                    case -2:
                    case -1:
                        this.currentDialog.scroll(i);
                        drawRow(this.graphics, this.currentDialog);
                        repaint();
                        break;
                }
                break;
            case 124:
                reviewKey(i);
                break;
            case 125:
                handleKeyResult(i);
                break;
            // Any confirm or back key returns to the card options in state 122.
            case 126:
                switch (i) {
                    case -11:
                    case -7:
                    case -6:
                    case -5:
                        drawPage(this.graphics, (Paginator) this.screenStack.lastElement());
                        switchScreen(122, -1);
                        break;
                    case -2:
                    case -1:
                        this.currentDialog.scroll(i);
                        drawRow(this.graphics, this.currentDialog);
                        repaint();
                        break;
                }
                break;
            // Leaves the card options and rebuilds the study question for card 0.
            case 129:
                switch (i) {
                    case -11:
                    case -7:
                    case -6:
                    case -5:
                        String countText;
                        if (this.store.busy == 1) {
                            countText = "hodiny";
                        } else {
                            countText = String.valueOf(this.cards.size());
                        }
                        // The options page is popped first, so the page second from the top is
                        // again the one state 120 reads for its counters.
                        this.screenStack.removeElementAt(this.screenStack.size() - 1);
                        // reversed swaps the sides. When it is set, the answer becomes the prompt
                        // and the question becomes the revealed text.
                        if (!this.reversed) {
                            this.currentDialog = createRow(0, this.appName, countText, this.showAnswerLabel, 0, this.optionsLabel, ((Card) this.cards.elementAt(0)).getQuestion());
                            this.secondaryDialog = createRowAlt(0, this.appName, countText, this.markLabel, 0, this.backLabel, ((Card) this.cards.elementAt(0)).getAnswer());
                        } else {
                            this.currentDialog = createRow(0, this.appName, countText, this.showAnswerLabel, 0, this.optionsLabel, ((Card) this.cards.elementAt(0)).getAnswer());
                            this.secondaryDialog = createRowAlt(0, this.appName, countText, this.markLabel, 0, this.backLabel, ((Card) this.cards.elementAt(0)).getQuestion());
                        }
                        drawBackground(this.graphics);
                        drawRow(this.graphics, this.currentDialog);
                        switchScreen(120, 1);
                        // As on entry to the tutorial, a new ticker thread is started for the
                        // rebuilt question.
                        this.ticker.mode = 0;
                        this.tickerThread = new Thread(this.ticker);
                        this.tickerThread.start();
                        break;
                    case -2:
                    case -1:
                        this.currentDialog.scroll(i);
                        drawRow(this.graphics, this.currentDialog);
                        repaint();
                        break;
                }
                break;
            // From here most states hand the key to a dedicated handler. Each handler gets the
            // already normalized code and runs only while screenState holds that value.
            case 140:
                handleKeyStudy(i);
                break;
            case 152:
                handleAnswerKey(i);
                break;
            case 160:
                advanceQueue(i);
                break;
            case 165:
                handleAdKey(i);
                break;
            case 167:
                handleQuestionKey(i);
                break;
            case 168:
                handleRatingKey(i);
                break;
            // First step of creating a database: back returns to the database page in state 210.
            case 202:
                switch (i) {
                    case -11:
                    case -7:
                        drawPage(this.graphics, (Paginator) this.screenStack.lastElement());
                        switchScreen(210, -1);
                        break;
                    case -6:
                    case -5:
                        // Name entry uses a TextBox with no initial text, at most 20 characters
                        // and constraint 0. The result comes back through the command handler.
                        this.textBox = new TextBox(this.databaseNameLabel, null, 20, TextField.ANY);
                        this.textBox.addCommand(this.okCommand);
                        this.textBox.addCommand(this.cancelCommand);
                        this.textBox.setCommandListener(this);
                        this.midlet.display.setCurrent(this.textBox);
                        break;
                    case -2:
                    case -1:
                        this.currentDialog.scroll(i);
                        drawRow(this.graphics, this.currentDialog);
                        repaint();
                        break;
                }
                break;
            case 203:
                switch (i) {
                    case -11:
                    case -7:
                        // Back rebuilds the step 1 dialog from createStep1Text, because
                        // currentDialog now holds this screen's text.
                        this.currentDialog = new TextPaginator(0, this.step1Label, null, this.okLabel, 0, this.backLabel, this.createStep1Text, this.font, this.lineHeight, this.textHeight);
                        drawRow(this.graphics, this.currentDialog);
                        switchScreen(202, -1);
                        break;
                    case -6:
                    case -5:
                        // Pushes an empty known-language page. ArcAnimator.addEntries then fills
                        // it from the cached codes and the two name tables, under the My languages
                        // and All languages captions. It receives the whole stack, not only the
                        // new page.
                        this.screenStack.addElement(new Paginator(0, this.knownLanguageLabel, null, this.selectLabel, 0, this.backLabel, null));
                        if (this.languageCodes == null) {
                            this.languageCodes = this.store.loadLanguagePrefs();
                        }
                        ArcAnimator.addEntries(this.screenStack, this.languageCodes, this.myLanguagesLabel, this.allLanguagesLabel, this.languageNames, this.languageNamesSorted);
                        ((Paginator) this.screenStack.lastElement()).moveSelection(-2);
                        drawPage(this.graphics, (Paginator) this.screenStack.lastElement());
                        switchScreen(204, 1);
                        break;
                    case -2:
                    case -1:
                        this.currentDialog.scroll(i);
                        drawRow(this.graphics, this.currentDialog);
                        repaint();
                        break;
                }
                break;
            case 204:
                handleNewDbCommand(i);
                break;
            // Learning-language step: back returns to the known-language list in state 204.
            case 205:
                switch (i) {
                    case -11:
                    case -7:
                        drawPage(this.graphics, (Paginator) this.screenStack.lastElement());
                        switchScreen(204, -1);
                        break;
                    case -6:
                    case -5:
                        // Builds the learning-language page the same way as the known-language
                        // one. It reuses the languageCodes cached in state 203 without a null
                        // check.
                        this.screenStack.addElement(new Paginator(0, this.learningLanguageLabel, null, this.selectLabel, 0, this.backLabel, null));
                        ArcAnimator.addEntries(this.screenStack, this.languageCodes, this.myLanguagesLabel, this.allLanguagesLabel, this.languageNames, this.languageNamesSorted);
                        ((Paginator) this.screenStack.lastElement()).moveSelection(-2);
                        drawPage(this.graphics, (Paginator) this.screenStack.lastElement());
                        switchScreen(206, 1);
                        break;
                    case -2:
                    case -1:
                        this.currentDialog.scroll(i);
                        drawRow(this.graphics, this.currentDialog);
                        repaint();
                        break;
                }
                break;
            case 206:
                handleSubfolderCommand(i);
                break;
            case 207:
                handleInfoKey3(i);
                break;
            case 208:
                handleLanguageChoiceKey(i);
                break;
            // The database page from the root menu is handled by handleCardListKey in state
            // 210. Both the step 1 screen and the name entry come back to it.
            case 210:
                handleCardListKey(i);
                break;
            case 212:
                handleLanguageMenuKey(i);
                break;
            case 213:
                handleNewLanguageKey(i);
                break;
            case 214:
                handleLanguageSelectKey(i);
                break;
            case 215:
                handleKnownLanguageKey(i);
                break;
            case 216:
                handleLanguageMoveKey(i);
                break;
            case 217:
                handleSubfolderInfoKey(i);
                break;
            case 218:
                handleRemoveCardKey(i);
                break;
            case 219:
                handleOkOnlyKey(i);
                break;
            case 220:
                handleDeckCommand(i);
                break;
            case 221:
                handleInfoCommand(i);
                break;
            case 222:
                handleOptionsCommand(i);
                break;
            case 223:
                handleSaveCommand(i);
                break;
            case 224:
                handlePreviewCommand(i);
                break;
            case 225:
                handleLanguageCommand(i);
                break;
            case 226:
                handleSyncCommand(i);
                break;
            case 231:
                handleIdCommand(i);
                break;
            case 232:
                handleDownloadCommand(i);
                break;
            case 233:
                handleSyncCommand2(i);
                break;
            case 234:
                handleShareCommand(i);
                break;
            case 235:
                handleShareResultCommand(i);
                break;
            case 240:
                handleFolderCommand(i);
                break;
            case 242:
                handleWaitCommand(i);
                break;
            case 243:
                onLoginCommand(i);
                break;
            case 244:
                onSyncCommand(i);
                break;
            case 250:
                onStudyCommand(i);
                break;
            case 251:
                onIntervalCommand(i);
                break;
            case 252:
                onInfoCommand(i);
                break;
            case 254:
                onLearnCommand(i);
                break;
            case 255:
                handleStudyMenuKeys(i);
                break;
            case 256:
                handleRepeatMenuKeys(i);
                break;
            case 258:
                handleInfoKeys(i);
                break;
            case 259:
                handleReviewKeys(i);
                break;
            case 260:
                handleIntervalKeys(i);
                break;
            case 261:
                handleRepeatDaysKeys(i);
                break;
            case 263:
                handleInfoSheetKeys(i);
                break;
            case 264:
                handleNoticeKeys(i);
                break;
            case 266:
                handleEmptyDeckKeys(i);
                break;
            case 268:
                handleResultKeys(i);
                break;
            case 270:
                handleSummaryKeys(i);
                break;
            case 275:
                handleFolderInfoKeys(i);
                break;
            case 276:
                handleStatsKeys(i);
                break;
            case 277:
                handleDeleteCardKeys(i);
                break;
            case 290:
                handleReviewCommand(i);
                break;
            case 292:
                handleDetailsCommand(i);
                break;
            case 294:
                handleInfoCommand2(i);
                break;
            case 295:
                handleRemoveCardCommand(i);
                break;
            case 300:
                handleEditCommand(i);
                break;
            case 303:
                handleSyncCommand3(i);
                break;
            case 304:
                handleInfoKey2(i);
                break;
            case 305:
                handleErrorKey(i);
                break;
            // State 400 is the settings page pushed from the root menu.
            case 400:
                handleSettingsRootKey(i);
                break;
            case 420:
                handleSettingsDetailKey(i);
                break;
            case 423:
                handleSkinChoiceKey(i);
                break;
            case 426:
                handleFontChoiceKey(i);
                break;
            case 440:
                handleLearningSettingsKey(i);
                break;
            case 442:
                handleDisplayLengthKey(i);
                break;
            case 445:
                handleDialogKey(i);
                break;
            case 452:
                handleBackgroundColor(i);
                break;
            case 454:
                handleTextColor(i);
                break;
            case 456:
                handleFontChoice(i);
                break;
            case 457:
                handleAlignChoice(i);
                break;
            case 460:
                handleSettingsKey(i);
                break;
            case 462:
                handleRepeatChoice(i);
                break;
            case 466:
                handleRepeatInfoKey(i);
                break;
            case 470:
                handleLoginKey(i);
                break;
            case 471:
                handleEmailKey(i);
                break;
            case 475:
                handleEmailInfoKey(i);
                break;
            case 480:
                handleRegisterKey(i);
                break;
            case 481:
                handleAccountKey(i);
                break;
            case 484:
                handleInfoKey(i);
                break;
            case 487:
                handleLoginKey2(i);
                break;
            case 488:
                handleSimpleKey(i);
                break;
            // State 500 is the help page pushed from the root menu. State 65 also returns here
            // after the tutorial.
            case 500:
                handleLessonKey(i);
                break;
            case 550:
                handleNoticeKey(i);
                break;
            case 560:
                handleNoticeKey2(i);
                break;
            case 569:
                handleResetKey(i);
                break;
            case 570:
                handleEmailKey2(i);
                break;
            case 572:
                handleMessageKey(i);
                break;
            case 574:
                handleBackKey(i);
                break;
            // States not listed in this switch ignore every key, so the screen stays as it is.
            case 1000:
                handleExitKey(i);
                break;
            case 2450:
                handleRegisterKey2(i);
                break;
            case 2453:
                onCardListCommand(i);
                break;
            case 2456:
                onQuestionLangCommand(i);
                break;
            case 2459:
                onAnswerCardCommand(i);
                break;
            case 2462:
                onQuestionEditCommand(i);
                break;
            case 2465:
                onShareCommand(i);
                break;
            case 2468:
                onDeleteCommand(i);
                break;
        }
    }
/*
 * Runs the study flow of a flashcard canvas: first-run setup of sample databases, choosing a
 * database, loading its cards on a background thread, showing question and answer dialogs, and
 * grading each card with marks 1 to 3. Each screen has its own key handler, which pushes or pops
 * Paginator entries on screenStack, builds a Dialog into currentDialog or secondaryDialog, draws
 * it into the shared graphics buffer and then calls switchScreen. The cards Vector is a queue
 * whose element 0 is the card on show, and the Database runnable fills it. answeredCards holds the
 * graded copy of that card until the next card is shown. A new ticker thread is started each time
 * a question appears.
 */





    /**
     * Start screen keys: OK prepares the day counters, the settings and the default databases,
     * then asks whether to run the intro course; exit ends the MIDlet; up and down scroll the
     * current dialog.
     */
    private void onCommand(int cmd) {
        switch (cmd) {
            // exit
            case -7:
            case -11:
                midlet.notifyDestroyed();
                break;
            // ok
            case -5:
            case -6:
                // The loading screen is drawn and flushed with serviceRepaints first, so it is
                // visible while the slow record store work below runs.
                drawLoading(graphics);
                repaint();
                serviceRepaints();

                // init current day to first day
                if (startDay == 0) {
                    startDay = today;
                }
                // update day
                if (lastDay != today) {
                    lastDay = today;
                    bottomY = 0;
                }
                // Copied just before saving, so the stored settings carry the current state.
                checksum = currentState;
                store.saveSettings();

                // A null list means no database exists yet, so sample databases are created. On
                // later runs this block is skipped.
                if (store.loadDatabaseList(false) == null) {

                    boolean unloadable = false;

                    // The three calls are nested, so the first one that returns false stops the
                    // chain and sets unloadable. The databases after it are not attempted.
                    if (store.createDatabase("Angli\u010dtina pro \u010cechy",
                            1, "UKAZKA.VCX", 1274, "UKAZKA.TRE", 164)) {
                        if (store.createDatabase("N\u011Bm\u010Dina pro \u010Cechy", 2, "UKAZKA2.VCX", 1326, "UKAZKA2.TRE", 164)) {
                            if (store.createDatabase("Ru\u0161tina pro \u010cechy", 3, "UKAZKA3.VCX", 1278, "UKAZKA3.TRE", 164)) {
                            } else {
                                unloadable = true;
                            }

                        } else {
                            unloadable = true;
                        }
                    } else {
                        unloadable = true;
                    }

                    // Recovery: every record store is deleted, including the one holding settings.
                    // Settings are therefore reloaded with true and written again before one
                    // smaller sample is created. Exceptions while listing or deleting are
                    // swallowed, and recovery goes on.
                    if (unloadable) {
                        try {
                            String[] actualStores = RecordStore.listRecordStores();
                            for (int i = 0; i < actualStores.length; i++) {
                                RecordStore.deleteRecordStore(actualStores[i]);
                            }
                        } catch (Exception e) {
                        }
                        store.loadSettings(true);
                        store.saveSettings();
                        store.createDatabase("Angli\u010dtina pro \u010cechy", 1,
                                "UKAZKA.VCX", 1274, "UKAZKA.TRE", 164);
                    }
                }
                // Both the normal path and the recovery path end on this Yes/No question, with the
                // prompt and the hint joined by separator.
                currentDialog = new TextPaginator(0, infoTitle, null, yesLabel, 0,
                        noLabel, introPrompt + separator + recommendedHint,
                        font, lineHeight, textHeight);
                drawRow(graphics, currentDialog);
                switchScreen(7, 0);
                return;
            // moveup/movedown
            case -1:
            case -2:
                // The key code is passed on unchanged, so Dialog.scroll gets -1 or -2 as the
                // direction.
                currentDialog.scroll(cmd);
                drawRow(graphics, currentDialog);
                repaint();
                return;
        }
    }

    /**
     * Keys on the grading screen, whose Paginator on top of screenStack has entries 1 to 3 for the
     * marks. Scrolling grades the card at the head of the queue again and previews when it will
     * return. Confirming pops the grading screen and moves the queue on through onStudyAction.
     */
    private void onLessonAction(int key) {
        switch (key) {

            // confirm the selected mark
            case -6:
            case -5:
                // KEY_NUM0 is passed because onStudyAction handles every digit the same way; the
                // chosen grade is already in answeredCards.
                screenStack.removeElementAt(screenStack.size() - 1);
                onStudyAction(Canvas.KEY_NUM0);
                break;
            // moveup/movedown
            case -1:
            case -2:
                // clear the screen
                graphics.setColor(0, 0, 0);
                graphics.fillRect(0, 0, canvasWidth, canvasHeight);
                // Drops the preview made for the previously selected mark, so answeredCards keeps
                // a single graded copy. It must not be empty here, or removeElementAt(-1) throws.
                answeredCards.removeElementAt(answeredCards.size() - 1);
                ((Paginator) screenStack.lastElement()).moveSelection(key);
                // mark 1
                if (((Paginator) screenStack.lastElement()).getCursor() == 1) {
                    // Each preview is built from cards.elementAt(0) again rather than from the
                    // previous preview.
                    answeredCards.addElement(ArcAnimator.advanceState(1,
                            (Card) cards.elementAt(0)));

                    // A positive repeat count means the card returns in this session, so the
                    // header says now. Otherwise the days until getDueDay choose between tomorrow
                    // and "in N days"; for example, dueDay = today + 4 gives "  za 4 dní". The
                    // right-hand text is "hodiny" while the loader runs, and the queue size
                    // otherwise.
                    if (((Card) answeredCards.lastElement()).getRepeatCount() > 0) {
                        if (store.busy == 1) {
                                drawHeader(graphics, 37, nowLabel,
                                        "hodiny");
                        } else {
                                drawHeader(graphics, 37, nowLabel,
                                        String.valueOf(cards.size()));
                        }
                    } else {
                        int states = ((Card) answeredCards.lastElement()).getDueDay()
                                - today;

                        if (states == 1) {
                            if (store.busy == 1) {
                                    drawHeader(graphics, 37,
                                            tomorrowLabel, "hodiny");
                            } else {
                                    drawHeader(graphics, 37,
                                            tomorrowLabel,
                                            String.valueOf(cards.size()));
                            }
                        } else {
                            if (store.busy == 1) {
                                    drawHeader(graphics, 37,
                                            inDaysPrefix + states + daysSuffix,
                                            "hodiny");
                            } else {
                                    drawHeader(graphics, 37,
                                            inDaysPrefix + states + daysSuffix,
                                            String.valueOf(cards.size()));
                            }
                        }
                    }
                    // mark 2
                } else if (((Paginator) screenStack.lastElement()).getCursor() == 2) {
                    // The preview for mark 2 works the same way as for mark 1, but uses header
                    // style 38 instead of 37.
                    answeredCards.addElement(ArcAnimator.advanceState(2,
                            (Card) cards.elementAt(0)));

                    if (((Card) answeredCards.lastElement()).getRepeatCount() > 0) {
                        if (store.busy == 1) {
                                drawHeader(graphics, 38, nowLabel,
                                        "hodiny");
                        } else {
                                drawHeader(graphics, 38, nowLabel,
                                        String.valueOf(cards.size()));
                        }
                    } else {
                        int states = ((Card) answeredCards.lastElement()).getDueDay()
                                - today;

                        if (states == 1) {
                            if (store.busy == 1) {
                                    drawHeader(graphics, 38,
                                            tomorrowLabel, "hodiny");
                            } else {
                                    drawHeader(graphics, 38,
                                            tomorrowLabel,
                                            String.valueOf(cards.size()));
                            }
                        } else {
                            if (store.busy == 1) {
                                    drawHeader(graphics, 38,
                                            inDaysPrefix + states + daysSuffix,
                                            "hodiny");
                            } else {
                                    drawHeader(graphics, 38,
                                            inDaysPrefix + states + daysSuffix,
                                            String.valueOf(cards.size()));
                            }
                        }
                    }
                    // mark 3
                } else if (((Paginator) screenStack.lastElement()).getCursor() == 3) {
                    // The mark 3 preview uses header style 39.
                    answeredCards.addElement(ArcAnimator.advanceState(
                        3,
                                (Card) cards.elementAt(0)));

                    if (((Card) answeredCards.lastElement()).getRepeatCount() > 0) {
                        if (store.busy == 1) {
                                drawHeader(graphics, 39, nowLabel,
                                        "hodiny");
                        } else {
                                drawHeader(graphics, 39, nowLabel,
                                        String.valueOf(cards.size()));
                        }
                    } else {
                        int states = ((Card) answeredCards.lastElement()).getDueDay()
                                - today;

                        if (states == 1) {
                            if (store.busy == 1) {
                                    drawHeader(graphics, 39,
                                            tomorrowLabel, "hodiny");
                            } else {
                                    drawHeader(graphics, 39,
                                            tomorrowLabel,
                                            String.valueOf(cards.size()));
                            }
                        } else {
                            if (store.busy == 1) {
                                    drawHeader(graphics, 39,
                                            inDaysPrefix + states + daysSuffix,
                                            "hodiny");
                            } else {
                                    drawHeader(graphics, 39,
                                            inDaysPrefix + states + daysSuffix,
                                            String.valueOf(cards.size()));
                            }
                        }
                    }
                }

                // The list is drawn after the header so the new selection shows. The select label
                // is drawn only when selectLabelShown is set.
                drawList(graphics, ((Paginator) screenStack.lastElement()));

                if (bottomBarShown) {
                    drawFooter(graphics, selectLabel, 0, null);
                }
                repaint();
                serviceRepaints();
                return;
            // mark 1
            case Canvas.KEY_NUM1:
                // Digit keys pick a mark directly. The code turns the jump into at most one
                // scroll, which also builds the preview, and then confirms with -5. From mark 3,
                // key 1 sends -2, and from mark 1, key 3 sends -1, so the code relies on the
                // selection wrapping around the three entries.
                if (((Paginator) screenStack.lastElement()).getCursor() == 1) {
                    onLessonAction(-5);
                } else if (((Paginator) screenStack.lastElement()).getCursor() == 2) {
                    onLessonAction(-1);
                    onLessonAction(-5);
                } else if (((Paginator) screenStack.lastElement()).getCursor() == 3) {
                    onLessonAction(-2);
                    onLessonAction(-5);
                }
                break;

            // mark 2
            case Canvas.KEY_NUM2:
                if (((Paginator) screenStack.lastElement()).getCursor() == 1) {
                    onLessonAction(-2);
                    onLessonAction(-5);
                } else if (((Paginator) screenStack.lastElement()).getCursor() == 2) {
                    onLessonAction(-5);
                } else if (((Paginator) screenStack.lastElement()).getCursor() == 3) {
                    onLessonAction(-1);
                    onLessonAction(-5);
                }
                break;

            // mark 3
            case Canvas.KEY_NUM3:
                if (((Paginator) screenStack.lastElement()).getCursor() == 1) {
                    onLessonAction(-1);
                    onLessonAction(-5);
                } else if (((Paginator) screenStack.lastElement()).getCursor() == 2) {
                    onLessonAction(-2);
                    onLessonAction(-5);
                } else if (((Paginator) screenStack.lastElement()).getCursor() == 3) {
                    onLessonAction(-5);
                }
                break;
        }
    }

    /**
     * Leaves the card on show and draws the next question. A card whose graded copy still has
     * repeats is put back into the queue first. Up and down scroll the answer dialog.
     */
    private void onStudyAction(int key) {
        switch (key) {
            // any digit, star or pound key moves on to the next card
            case Canvas.KEY_POUND:
            case Canvas.KEY_STAR:
            case Canvas.KEY_NUM0:
            case Canvas.KEY_NUM1:
            case Canvas.KEY_NUM2:
            case Canvas.KEY_NUM3:
            case Canvas.KEY_NUM4:
            case Canvas.KEY_NUM5:
            case Canvas.KEY_NUM6:
            case Canvas.KEY_NUM7:
            case Canvas.KEY_NUM8:
            case Canvas.KEY_NUM9:
                // The head is removed before the copy is inserted, so the insert position counts
                // from the card that follows.
                cards.removeElementAt(0);

                // card has to be repeated: put a copy back into the queue
                if (((Card) answeredCards.lastElement()).getRepeatCount() > 0) {

                    // The gap before a card returns depends on displayLevel. Levels 4 to 6 add
                    // ByteUtil.randomBelow to a base of 2, 4 or 10. Any level outside 0 to 6
                    // leaves 0, which puts the copy straight back at the head.
                    int insertPos = 0;
                    if (displayLevel == 0) {
                        insertPos = 2;
                    } else if (displayLevel == 1) {
                        insertPos = 4;
                    } else if (displayLevel == 2) {
                        insertPos = 6;
                    } else if (displayLevel == 3) {
                        insertPos = 10;
                    } else if (displayLevel == 4) {
                        insertPos = 2 + ArcAnimator.randomBelow(5);
                    } else if (displayLevel == 5) {
                        insertPos = 4 + ArcAnimator.randomBelow(7);
                    } else if (displayLevel == 6) {
                        insertPos = 10 + ArcAnimator.randomBelow(11);
                    }

                    // Clamped so that insertElementAt never gets an index past the end. For
                    // example, level 3 with 4 cards left gives 10, which is clamped to 4, the end
                    // of the queue.
                    if (insertPos > cards.size()) {
                        insertPos = cards.size();
                    }

                    Card card = ((Card) answeredCards.lastElement());
                    // A new Word is built from the graded copy and keeps its mark and repeat data,
                    // while its tenth argument is always false.
                    cards.insertElementAt(new Card(card.getId(), card.getQuestion(),
                            card.getAnswer(), card.getRepetitions(), card.getEase(), card.getDueDay(),
                            card.getLastReviewDay(), card.getStatus(), card.isMarked(), false, card.getRepeatCount(),
                            card.getOffset(), card.getRecordIndex(), card.getGood(), card.getBad()), insertPos);

                    // The mark is cleared on the graded copy once the queued copy has taken it
                    // over.
                    if (((Card) answeredCards.lastElement()).isMarked()) {
                        ((Card) answeredCards.lastElement()).setMarked(false);
                    }

                }

                // When cards remain, the question and answer dialogs are both built for the new
                // head, the question is drawn, and a new ticker thread starts. answeredCards is
                // then emptied for the next grade.
                if (cards.size() > 0) {
                    currentDialog = createRow(0, howToStartLabel,
                            String.valueOf(cards.size()), showAnswerLabel,
                            0, null,
                            ((Card) cards.elementAt(0)).getQuestion());
                    secondaryDialog = createRowAlt(0, howToStartLabel,
                            String.valueOf(cards.size()), markLabel,
                            0, null,
                            ((Card) cards.elementAt(0)).getAnswer());
                    drawBackground(graphics);
                    drawRow(graphics, currentDialog);
                    switchScreen(20, 1);
                    ticker.mode = 0;
                    tickerThread = new Thread(ticker);
                    tickerThread.start();
                    answeredCards.removeAllElements();
                } else {
                    // An empty queue ends on the intro-finished text with only an OK option.
                    currentDialog = new TextPaginator(0, howToStartLabel, null,
                            okLabel, 0, null, introFinishedText, font,
                            lineHeight, textHeight);
                    drawRow(graphics, currentDialog);
                    switchScreen(65, 1);
                }
                break;

            // moveup/movedown
            case -1:
            case -2:
                secondaryDialog.scroll(key);
                drawRow(graphics, secondaryDialog);
                repaint();
                return;

        }
    }

    /**
     * Keys on the database list. Back pops the list. OK shows info for the last entry, explains
     * why a database with nothing due cannot be opened, or loads the selected database and shows
     * its first question. Up and down move the selection.
     */
    private void onLoadAction(int key) {
        switch (key) {
            // back
            case -7:
            case -11:
                screenStack.removeElementAt(screenStack.size() - 1);
                // The screen below the popped one is redrawn as a list, so it must also be a
                // Paginator.
                drawPage(graphics, (Paginator) screenStack.lastElement());
                switchScreen(0, -1);
                break;
            // open the selected database
            case -5:
            case -6:

                // The selection is 1-based, so a value equal to getCount() means the last entry,
                // which opens info rather than a database.
                if (((Paginator) screenStack.lastElement()).getCursor() == ((Paginator) screenStack
                        .lastElement()).getItemCount()) {
                    currentDialog = new TextPaginator(0, infoTitle, null, okLabel, 0,
                            null, dailyReviewInfo, font, lineHeight,
                            textHeight);
                    drawRow(graphics, currentDialog);
                    switchScreen(111, 1);
                } else {
                    // The selected entry sits at index selected - 1 in the item Vector.
                    String argStr = ((ItemImage) ((Paginator) screenStack
                            .lastElement()).getItems().elementAt(((Paginator) screenStack
                            .lastElement()).getCursor() - 1)).getText();
                    // count behind [
                    if (argStr.charAt(argStr.lastIndexOf('[') + 1) == '0') {

                        // find if exists at least one, otherwise show all done
                        // message
                        boolean found = false;
                        // Checks every entry except the last, the info entry, for a label whose
                        // character after the last '[' is not '0'; a label containing "[12" counts
                        // as due. Only that single character is read, and a label with no '['
                        // gives index 0, its first character.
                        for (int i = 0; i < ((Paginator) screenStack
                                .lastElement()).getItems().size() - 1; i++) {
                            String argStr2 = ((ItemImage) ((Paginator) screenStack
                                    .lastElement()).getItems().elementAt(i)).getText();
                            // count behind [
                            if (argStr2.charAt(argStr2.lastIndexOf('[') + 1) != '0') {
                                found = true;
                            }
                        }
                        // There are three outcomes: another database still has cards, everything
                        // is done and the intro is finished, or the intro has not been completed.
                        // Each is shown as an OK dialog on screen 111.
                        if (found) {
                            currentDialog = new TextPaginator(0, infoTitle, null,
                                    okLabel, 0, null, databaseAlreadyReviewedMessage, font, lineHeight,
                                    textHeight);
                            drawRow(graphics, currentDialog);
                            switchScreen(111, 1);
                        } else if (introDone) {
                            currentDialog = new TextPaginator(0, congratulationsTitle, null,
                                    okLabel, 0, null, dailyReviewDoneMessage, font, lineHeight,
                                    textHeight);
                            drawRow(graphics, currentDialog);
                            switchScreen(111, 1);
                        } else {
                            currentDialog = new TextPaginator(0, infoTitle, null,
                                    okLabel, 0, null, dailyReviewHelpMessage, font, lineHeight,
                                    textHeight);
                            drawRow(graphics, currentDialog);
                            switchScreen(111, 1);
                        }

                    } else {

                        studyCount++;
                        cardIndex = 0;

                        drawLoading(graphics);
                        repaint();
                        serviceRepaints();

                        // Opening a database with due cards marks the intro as done, and this is
                        // saved at once so it survives a restart.
                        if (!introDone) {
                            introDone = true;
                            store.saveSettings();
                        }

                        // update statistics
                        byte[] taskDatabaseHeader = store.getDbHeader(((Paginator) screenStack
                                .lastElement()).getCursor() - 1);
                        // Header bytes 160 to 163 form the int taskTime, which is compared with
                        // today below. Bytes from 164 on hold 365 two-byte counts, with entry i at
                        // 164 + 2i, so the header must be at least 894 bytes long.
                        int taskTime = ArcAnimator.bytesToInt(
                                taskDatabaseHeader[160],
                                taskDatabaseHeader[161],
                                taskDatabaseHeader[162],
                                taskDatabaseHeader[163]);
                        short[] cardsInterval = new short[365];
                        for (int i = 0; i < cardsInterval.length; i++) {
                            cardsInterval[i] = ArcAnimator.bytesToShort(taskDatabaseHeader[164 + (i << 1)],
                                    taskDatabaseHeader[165 + (i << 1)]);
                        }
                        dayCounts = new short[365];
                        for (int i = 0; i < 365; i++) {
                            dayCounts[i] = 0;
                        }
                        // Index 0 sums every entry up to min(today - taskTime, 364), so overdue
                        // counts are added to today's. If taskTime is later than today, the loop
                        // does not run and index 0 stays 0.
                        for (int i = 0; i <= ArcAnimator.min(today
                                - taskTime, 364); i++) {
                            dayCounts[0] += cardsInterval[i];
                        }

                        // The other indexes shift the table so that dayCounts[i] is i days from
                        // today. For example, today - taskTime = 3 gives dayCounts[0] = entries 0
                        // to 3, dayCounts[1] = entry 4 and dayCounts[361] = entry 364, with the
                        // later indexes left at 0.
                        int todayIndex = ArcAnimator.max(today
                                - taskTime, 0);
                        for (int i = 1; i <= 364; i++) {
                            if (i + todayIndex <= 364) {
                                dayCounts[i] += cardsInterval[i
                                        + todayIndex];
                            }
                        }

                        // load
                        cards.removeAllElements();
                        answeredCards.removeAllElements();
                        // Tells the store which database to read (selected - 1) and which Vector
                        // to fill. The other arguments are passed as they are.
                        store.configure(((Paginator) screenStack
                                .lastElement()).getCursor() - 1, null, cards,
                                false, true, null, null, false,
                                false,0,true);

                        // The loader runs on its own thread, and its priority is lowered only
                        // after it has started.
                        loaderThread = new Thread(store);
                        loaderThread.start();
                        loaderThread.setPriority(1);
                        boolean ioException = false;

                        // wait until five cards are loaded or the loader has finished
                        waitForCards: {
                            // Polls every 100 ms. Study starts as soon as five cards are queued,
                            // or once busy drops to 0; a loader that finishes with no cards is
                            // treated as a read error. If the wait is interrupted, the empty check
                            // is skipped and ioException stays false.
                            try {
                                do {
                                    if (cards.size() >= 5) {
                                        break waitForCards;
                                    }
                                    Thread.sleep(100L);
                                } while (store.busy != 0);
                                if (cards.size() == 0) {
                                    ioException = true;
                                }
                            } catch (InterruptedException e) {
                            }
                        }

                        if (ioException) {
                            showError(databaseErrorMessage);
                        } else {
                            String caption;
                            // "hodiny" is shown while the loader runs, because the card count is
                            // still growing.
                            if (store.busy == 1) {
                                caption = "hodiny";
                            } else {
                            caption = String.valueOf(cards.size());
                            }
                            currentDialog = createRow(0, appName, caption,
                                showAnswerLabel, 0, optionsLabel,
                                    ((Card) cards.elementAt(0)).getQuestion());
                            secondaryDialog = createRowAlt(0, appName, caption,
                                markLabel, 0, backLabel,
                                    ((Card) cards.elementAt(0)).getAnswer());
                            drawBackground(graphics);
                            drawRow(graphics, currentDialog);
                            // Regular study uses screen 120 with the app name as title, and adds
                            // the options and back labels that the queue in onStudyAction does not
                            // use.
                            switchScreen(120, 1);
                            ticker.mode = 0;
                            tickerThread = new Thread(ticker);
                            tickerThread.start();
                        }
                    }
                }
                break;
            // previous/next command
            case -1:
            case -2:
                ((Paginator) screenStack.lastElement()).moveSelection(key);
                // Each selection move is redrawn as a list and painted at once.
                drawPage(graphics, ((Paginator) screenStack.lastElement()));
                repaint();
                break;
        }
    }
/*
 * Runs a flashcard review on a MIDP canvas, with one key handler for each screen. The handlers
 * share a set of fields. The cards field is a queue of Word objects, and the card at index 0 is
 * the one on show. Cards that have been handled are moved to deletedCards until they are saved.
 * The screenStack holds FolderItem menus: element 0 is the root menu, and element 1's cursor picks
 * the database. The dialog and dialog2 fields hold the question row and the answer row. Each
 * handler changes the stack or the rows, draws into the shared graphics field and then calls
 * switchScreen. A separate loading thread fills cards while store.busy is 1, and the handlers poll
 * for it. Leaving a review writes the handled cards and the per-day due counts back through store.
 */

    private String enter = "Ok";
    private String goBack = "Zpět";
    private String decline = "Ne";
    private String save = "Uložit";
    private String moveItem = "Procvičit";
    private String congrats = "Gratulujeme!";
    private String settingsSavedMsg = "- Nastavení \"Použít v Denním procvičení\" této kartičky bylo úspěšně změněno a uloženo.";
    private String flip = "Zobrazit odpověď";
    private String mark123 = "Oznámkovat (1,2,3)";
    private String mark1 = "Věděl/a jsem";
    private String mark2 = "Tušil/a jsem";
    private String mark3 = "Ani tucha";
    private String progressPrefix = "Právě jste prošli ";
    private String progressSuffix = " kartiček.";
    private String tomorrow = "  zítra";
    private String daysPrefix = "  za ";
    private String options = "Možnosti";
    private String path = "Moje databáze";
    String myProgress1 = "0%-10%";
    String myProgress2 = "0%-20%";
    String myProgress3 = "0%-30%";
    String myProgress4 = "0%-40%";
    String myProgress5 = "0%-60%";
    private String delete = "Potvrdit";
    private String confirmDeleteMsg = "Chcete opravdu odstranit tuto kartičku?";
    String myFont = "Stříbrný";
    private String fontTitle = "Font";
    /**
     * Used as the type-0 heading row of the learning settings list; the trailing dots are part of
     * the drawn text.
     */
    private String lengthOfDisplay = "D\u00e9lka zobrazen\u00ed.............................................................................................................................";
    private String lengthOfDisplay2 = "Délka zobrazení  ";
    private String allowEarlyExit = "Povolit předčasné";
    private String autoExit = "Automaticky po uplynutí času";
    /**
     * Second heading row of the learning settings list, drawn the same way as lengthOfDisplay.
     */
    private String appearance = "Vzhled.......................................................................................................................................";
    private String colorAppearance = "Barva textu";
    private String alignment = "Zarovnání";
    private String heavyFont = "Tučný font";
    private String splitScreenLabel = "Rozpůlit obrazovku";
    private String showBottomBar = "Zobrazit spodní lištu";



    int dbSize;

    // One key handler per screen: dispatch on the screen code and the key.
    private void handleKeyMain(int keyCode)
    {
        // Keys -11 and -7 leave the review and save; -6 and -5 run the menu action under the
        // cursor; -1 and -2 move the cursor.
        switch (keyCode)
        {
            case -11:
            case -7: // right soft key
                // Wait until the loading thread has stopped
                try {
                    // Polls every 70 ms until the loader has ended, so that the queue no longer
                    // changes while it is scanned and saved. An interrupt ends the wait early.
                    while (loaderThread.isAlive()) {
                        store.busy = 2;
                        Thread.sleep(70);
                    }
                }
                catch (InterruptedException e) {}

                if (cards.size() > 0) {
                    // Undo the reversal of the current card
                    if (((Card) cards.elementAt(0)).isReversed())
                    {
                        ((Card) cards.elementAt(0)).setReversed(false);
                        // States come in reversed pairs, 0 with 1 and 2 with 3, so a card left
                        // reversed is stored in its normal orientation; for example, state 3 is
                        // saved as 2.
                        byte states = ((Card) cards.elementAt(0)).getState();
                        int reverseStates = - 1;
                        if (states == 0) reverseStates = 1 ;
                        if (states == 1) reverseStates = 0;
                        if (states == 2) reverseStates = 3;
                        if (states == 3) reverseStates = 2;
                        ((Card) cards.elementAt(0)).setState((byte) reverseStates);
                    }
                    // Collect the answered cards
                    for (int i = 0; i < cards.size(); i++) {
                        // Only answered cards still in the queue are kept for saving; the rest are
                        // dropped when the queue is cleared below.
                        if (((Card) cards.elementAt(i)).isAnswered()) {
                            answeredCards.addElement((Card) cards.elementAt(i));
                        }
                    }
                }

                // Save the answered cards and the due counts
                if(answeredCards.size() > 0) {
                    // The database index is the database-list cursor minus one, so cursor 1 means
                    // database 0. Each card is written first, and then the header with today's day
                    // and the due counts is written once.
                    for (int i = 0; i < answeredCards.size(); i++) {
                        store.saveWord(((Paginator) screenStack.elementAt(1)).getCursor() - 1, (Card) answeredCards.elementAt(i), null);
                    }
                    // Emptied right after saving so that a later exit cannot write the same cards
                    // again.
                    answeredCards.removeAllElements();
                    store.saveDbHeader(((Paginator) screenStack.elementAt(1)).getCursor() - 1, today, dayCounts);
                }

                cards.removeAllElements();

                if(exitPending){
                    store.saveSettings();
                    exitPending = false;
                }

                if(screenState == 122 || screenState == 124){
                    // pop one screen more on these screens
                    screenStack.removeElementAt(screenStack.size() - 1);
                }
                // This branch is taken only when all of these hold: the root cursor is 1, the
                // cursor of the level below the top is 1, checkKey fails for sKey, more than 13
                // days have passed since startDay, cardCount is over 200 and bottomY is over 15.
                // For example, with startDay 100 the day must be at least 114. It then shows
                // screen 569 and returns without any of the navigation below.
                if(((Paginator) screenStack.elementAt(0)).getCursor() == 1
                   && ((Paginator) screenStack.elementAt(screenStack.size() - 2)).getCursor() == 1
                   && !ticker.isValidCode(activationKey) && today > startDay + 13
                   && cardCount > 200
                   && bottomY > 15 )
                {
                    currentDialog = new TextPaginator(
                        0, info,
                        null, enter, 0, null, trialEndedText,
                        font, lineHeight, textHeight);
                    drawRow(graphics, currentDialog);
                    switchScreen(569, 1);
                    return;
                }

                // Each reviewed card lowers scrollBarPosition by two; for example, 5 cards lower
                // it by 10. Then the summary dialog is shown as screen 125.
                if(cardIndex > 0){
                    yOffset -= 2 * cardIndex;
                    screenState = 125;
                    currentDialog = new TextPaginator(
                        0, congrats,
                        null, enter, 0, null, progressPrefix+cardIndex+progressSuffix,
                        font, lineHeight, textHeight);
                    drawRow(graphics, currentDialog);
                    switchScreen(125, 1);
                }
                else
                {
                    // For a new or opened database
                    if(((Paginator) screenStack.elementAt(0)).getCursor() == 2)
                    {
                        // Keeps the selected database's row offset before the list is rebuilt, so
                        // the cursor can be put back on it.
                        int newRow = ((Paginator) screenStack.
                                      elementAt(1)).getCursor() - 1;
                        // Replaces the top level with a freshly loaded database list plus a
                        // trailing info row.
                        screenStack.removeElementAt(screenStack.size() - 1);
                        // Reload the list of databases
                        ItemImage[] items = store.loadDatabaseList(true);
                        screenStack.addElement(new Paginator(
                            0, path, null, moveItem,
                            0, goBack, items));
                        ((Paginator) screenStack.lastElement()).
                            addItem(new ItemImage(11,
                                             info));
                        // Move the cursor back to the selected database
                        for(int i = 0; i < newRow; i++)
                        {
                            ((Paginator) screenStack.lastElement()).
                                moveSelection(-2);
                        }
                        // The loop above pressed "down" newRow times from the top; for example,
                        // cursor 3 gives two moves, landing on the same database again.
                        drawPage(graphics, (Paginator) screenStack.lastElement());
                        switchScreen(110, -1);
                    }
                    else
                    {
                        // Two pops go back past the review levels to the list below them, which is
                        // then drawn as screen 240.
                        screenStack.removeElementAt(screenStack.size() - 1);
                        screenStack.removeElementAt(screenStack.size() - 1);
                        drawPage(graphics, (Paginator) screenStack.lastElement());
                        switchScreen(240, -1);
                    }
                }
                break;

            case -6: // left soft key
            case -5:
                // The menu cursor chooses the action: 1 shows the card, 2 and 3 edit the question
                // or answer, 4 reverses it, 5 asks to delete it and 6 opens the learning settings.
                switch (((Paginator) screenStack.lastElement()).getCursor())
                {
                    default:
                        break;
                    case 1:	// Show Answer
                        // A card that is not reversed is shown again. The menu is popped and both
                        // rows are built from the card's sides, swapped when reverse is set. The
                        // question row is drawn as screen 120.
                        if(!((Card) cards.elementAt(0)).isReversed())
                        {
                            screenStack.removeElementAt(screenStack.size()- 1);
                            String cont;
                            // While cards are still loading, the header shows a fixed text instead
                            // of the queue size, because the size is still changing.
                            if (store.busy == 1) {
                                cont = "hodiny";
                            } else {
                                cont = String.valueOf(cards.size());
                            }
                            if(!reversed)
                            {
                                currentDialog = createRow(0, appName,
                                    cont, flip, 0, options, ((Card) cards.elementAt(0)).getFront());
                                secondaryDialog = createRowAlt(0, appName,
                                    cont, mark123, 0, goBack, ((Card) cards.elementAt(0)).getBack());
                            }
                            else
                            {
                                currentDialog = createRow(0, appName,
                                    cont, flip, 0, options, ((Card) cards.elementAt(0)).getBack());
                                secondaryDialog = createRowAlt(0, appName,
                                    cont, mark123, 0, goBack, ((Card) cards.elementAt(0)).getFront());
                            }
                            
                            drawBackground(graphics);
                            drawRow(graphics, currentDialog);
                            switchScreen(120, 1);
                            
                            // A new Thread is made each time, because a Java Thread cannot be
                            // started twice; mode must be set before start.
                            ticker.mode = 0;
                            tickerThread = new Thread(ticker);
                            tickerThread.start();
                        }
                        else
                        {
                            // A reversed card is not shown; an info dialog is shown instead as
                            // screen 129, and its message depends on whether the root cursor is 2.
                            if(((Paginator) screenStack.elementAt(0)).getCursor() != 2)
                            {
                                currentDialog = new TextPaginator(
                                    0, info,
                                    null, enter, 0, null,
                                    settingsSavedMsg, font, lineHeight, textHeight);
                            }
                            else
                            {
                                currentDialog = new TextPaginator(
                                    0, info,
                                    null, enter, 0, null,
                                    lastTimeCardMessage, font, lineHeight, textHeight);
                            }

                            drawRow(graphics, currentDialog);
                            switchScreen(129, 1);
                        }
                        break;

                    case 2:	// Question
                        // Opens the question side for editing in a TextBox limited to 984
                        // characters with no input constraint; its OK and Cancel commands come
                        // back to this canvas as the CommandListener.
                        textBox = new TextBox(
                            questionLabel, ArcAnimator.unescapeNewlines(((Card) cards.elementAt(0)).getFront()),
                            984, TextField.ANY);

                        textBox.addCommand(okCommand);
                        textBox.addCommand(cancelCommand);
                        textBox.setCommandListener(this);
                        midlet.display.setCurrent(textBox);
                        break;

                    case 3:	// Answer 
                        // Same as the question case, but for the card's back.
                        textBox = new TextBox(
                            answerTitle, ArcAnimator.unescapeNewlines(((Card) cards.elementAt(0)).getBack()),
                            984, TextField.ANY);

                        textBox.addCommand(okCommand);
                        textBox.addCommand(cancelCommand);
                        textBox.setCommandListener(this);
                        midlet.display.setCurrent(textBox);
                        break;

                    case 4: // Reverse
                        // Flips the reversed flag, then swaps the state to its pair so that the
                        // state keeps matching the side now on top.
                        if (!((Card) cards.elementAt(0)).isReversed())
                        {
                            ((Card) cards.elementAt(0)).setReversed(true);
                        }
                        else
                        {
                            ((Card) cards.elementAt(0)).setReversed(false);
                        }
                        // and swap the state to its reversed pair
                        byte states = ((Card) cards.elementAt(0)).getState();
                        int reverseStates = - 1;
                        if (states == 0) reverseStates = 1 ;
                        if (states == 1) reverseStates = 0;
                        if (states == 2) reverseStates = 3;
                        if (states == 3) reverseStates = 2;
                        // A state outside 0 to 3 has no pair, which leaves -1; it is reported
                        // through showError before setState runs.
                        if (reverseStates == -1) {
                        showError(
                        	" Error in key122  case 4. Flashcard state was not changed successfully, " +
                            "because the original value was not 0, 1, 2, or 3. " +
                            "Please, report this error to Obnedor team. " +
                            "Thank you for your help, we are grateful. ");
                        }
                        ((Card) cards.elementAt(0)).setState((byte) reverseStates);
                        // Show the new state in the menu row
                        ((ItemImage) ((Paginator) screenStack.lastElement()).getItems().elementAt(3)).setIndex(ArcAnimator.dailyCheckboxIcon(((Card) cards.elementAt(0)).getState()));

                        // Row 3 of the menu shows the card's state, so it is redrawn right after
                        // the swap.
                        drawPage(graphics, (Paginator) screenStack.lastElement());
                        repaint();
                        break;

                    case 5:	// Delete item
                        // Asks to confirm deletion on screen 123; deleting happens in that
                        // screen's handler, not here.
                        currentDialog = new TextPaginator(
                            0, delete,
                            null, yesLabel, 0, decline, confirmDeleteMsg,
                            font, lineHeight, textHeight);
                        drawRow(graphics, currentDialog);
                        switchScreen(123, 1);
                        break;

                    case 6: // learning settings
                        // Builds the learning settings list from the current values. The row type
                        // encodes each value: flags go through checkboxIcon, colours add 40,
                        // alignment adds 66 and font style adds 7. For example, background colour
                        // 2 gives row type 42.
                        screenStack.addElement(new Paginator(
                            0, learningSettingsTitle, null, selectLabel,
                            0, save, new ItemImage[]
                                 {new ItemImage(0, lengthOfDisplay),
                                  new ItemImage(14, lengthOfDisplay2+
                                     ArcAnimator.formatFourthGroup(displayLength, this)),
                                  new ItemImage(ArcAnimator.checkboxIcon(allowEarly), allowEarlyExit),
                                  new ItemImage(ArcAnimator.checkboxIcon(autoAdvance), autoExit),
                                  new ItemImage(5, info),
                                  new ItemImage(0, ""),
                                  new ItemImage(0, appearance),
                                  new ItemImage(backgroundColorIndex+40, backgroundColorLabel+"  "+
                                     ArcAnimator.formatSixthGroup(backgroundColorIndex, this)),
                                  new ItemImage(textColorIndex+40, colorAppearance+"  "+
                                      ArcAnimator.formatSixthGroup(textColorIndex, this)),
                                  new ItemImage(13, fontTitle+"  "+ 
                                      ArcAnimator.formatSecondGroup(fontIndex, this)),
                                  new ItemImage(alignIndex+66, alignment+"  "+   
                                      ArcAnimator.formatThirdGroup(alignIndex, this)),
                                  new ItemImage(fontStyle + 7, heavyFont),
                                  new ItemImage(ArcAnimator.checkboxIcon(splitScreen), splitScreenLabel),
                                  new ItemImage(ArcAnimator.checkboxIcon(bottomBarShown), showBottomBar)
                        }));
                        ((Paginator) screenStack.lastElement()).moveSelection(-2);
                        // The single move down above takes the cursor off the heading row at the
                        // top before the list is drawn as screen 440.
                        drawPage(graphics, (Paginator) screenStack.lastElement());
                        switchScreen(440, 1);
                        break;
                }
                break;

            case -2:
            case -1:
                ((Paginator) screenStack.lastElement()).moveSelection(keyCode);
                // Cursor moves only redraw the list; the screen code stays the same.
                drawPage(graphics, (Paginator) screenStack.lastElement());
                repaint();
                return;

            default:
                break;
        }
	}

    // Sets the current card aside and shows the next one, or leaves the review when none is left.
    private void reviewKey(int nKeyCode)
    {
        // Keys -1 and -2 scroll the current dialog. Any soft key sets the card at the head of the
        // queue aside and moves on to the next one.
        switch(nKeyCode)
        {
            default: break;
            case -2:
            case -1:
                    currentDialog.scroll(nKeyCode);
                    drawRow(graphics, currentDialog);
                    repaint();
                    break;
            case -11:
            case -7: // right soft key
            case -6: // left soft key
            case -5:
                // A card whose shown state is 2 (state 2 not reversed, or state 3 reversed) counts
                // as due, so it is removed from the due count of its day.
                if((((Card) cards.elementAt(0)).getState() == 2
                    && !((Card) cards.elementAt(0)).isReversed() ||
                    ((Card) cards.elementAt(0)).getState() == 3
                    && ((Card) cards.elementAt(0)).isReversed()))
                {
                    // The card no longer counts as due on its day
                    if(((Card) cards.elementAt(0)).getDueDay() <= today)
                    {
                        // Cards due today or earlier are counted in slot 0, and the count never
                        // goes below zero.
                        if(dayCounts[0] > 0){
                            dayCounts[0]--;
                        }
                    }
                    else if(((Card) cards.elementAt(0))
                               .getDueDay() > today)
                    {
                        // Later cards are counted in the slot for their days from today; for
                        // example, due day 110 on day 105 is slot 5. Slots of 364 or more are not
                        // touched.
                        int nNextG = ((Card) cards.elementAt(0)).getDueDay() - today;
                        if(nNextG < 364 && dayCounts[nNextG] > 0){
                            dayCounts[nNextG]--;
                        }
                    }
                }
                ((Card) cards.elementAt(0)).setState((byte) 5);

                // State 5 marks the card as set aside; it moves to deletedCards so the exit path
                // saves it.
                answeredCards.addElement((Card) cards.elementAt(0));
                cards.removeElementAt(0);
                // While cards are still being loaded, wait for the next one
                boolean keepQueue = true;
                if (cards.size() > 0)
                {
                    keepQueue = true;
                }
                else
                {
                    // With the queue empty but the loader still running, this polls every 100 ms
                    // until a card arrives, or until the loader finishes without adding one, which
                    // ends the review.
                    if (store.busy == 1) {
                        try {
                            while (true) {
                                if (cards.size() != 0) {
                                    break;
                                }
                                Thread.sleep(100);
                                if (store.busy == 0 && cards.size() == 0) {
                                    keepQueue = false;
                                    break;
                                }
                            }
                        }
                        catch (final InterruptedException e) {
                        }
                    }
                    else
                    {
                        keepQueue = false;
                    }
                }
                if(keepQueue)
                {
                    String cont;
                    if (store.busy == 1) {
                        cont = "hodiny";
                    } else {
                        cont = String.valueOf(cards.size());
                    }
                    // Pops the current level, then shows the new head card the same way as the
                    // show action in the card menu.
                    screenStack.removeElementAt(screenStack.size() - 1);

                    if(!reversed)
                    {
                        currentDialog = createRow(0, appName,
                            cont, flip, 0, options, ((Card) cards.elementAt(0)).getFront());
                        secondaryDialog = createRowAlt(0, appName,
                            cont, mark123, 0, goBack, ((Card) cards.elementAt(0)).getBack());
                    }
                    else
                    {
                        currentDialog = createRow(0, appName,
                            cont, flip, 0, options, ((Card) cards.elementAt(0)).getBack());
                        secondaryDialog = createRowAlt(0, appName,
                            cont, mark123, 0, goBack, ((Card) cards.elementAt(0)).getFront());
                    }
                    drawBackground(graphics);
                    drawRow(graphics, currentDialog);
                    switchScreen(120, 1);

                        ticker.mode = 0; // set the runnable function mode
                        tickerThread = new Thread(ticker);
                        tickerThread.start();
                }
                else
                {
                    // With no cards left, this reuses the right soft key exit path, which saves
                    // deletedCards, this card included.
                    handleKeyMain(-7);
                }
        }
    }

    private void handleKeyResult(int code){
        // Any soft key leaves the result screen the same way the exit path does when there is no
        // summary: the database list is rebuilt or two levels are popped. Keys -1 and -2 scroll
        // the dialog.
        switch(code){
            case -11:
            case -7: // right soft key
            case -6: // left soft key
            case -5:
                      /* For a new or opened database */
                      if(((Paginator) screenStack.elementAt(
                          0)).getCursor() == 2
                          )
                      {
                          // Offset of the selected database, used below to move the cursor back
                          // onto it in the rebuilt list.
                          int newRow = ((Paginator) screenStack.
                                        elementAt(1)).getCursor() - 1;
                          screenStack.removeElementAt(screenStack.size() - 1);
                          // Reload the list of databases
                          ItemImage[] items = store.loadDatabaseList(true);
                          screenStack.addElement(new Paginator(
                              0, path, null, moveItem,
                              0, goBack, items));
                          ((Paginator) screenStack.lastElement()).
                              addItem(new ItemImage(11,
                                               info));
                          // Move the cursor back to the selected database
                          for(int i = 0; i < newRow; i++)
                          {
                              ((Paginator) screenStack.lastElement()).
                                  moveSelection(-2);
                          }
                          drawPage(graphics, (Paginator) screenStack.lastElement());
                          switchScreen(110, -1);
                      }
                      else
                      {
                          // Pops two levels back to the list below the review and shows it as
                          // screen 240.
                          screenStack.removeElementAt(screenStack.size() - 1);
                          screenStack.removeElementAt(screenStack.size() - 1);
                          drawPage(graphics, (Paginator) screenStack.lastElement());
                          switchScreen(240, -1);
                      }
                      break;

            case -2:
            case -1:
                currentDialog.scroll(code);
                drawRow(graphics, currentDialog);
                repaint();
                break;
        }
    }

    /**
     * Handles the keys on the answer screen, where the card is graded.
     *
     * @param code The key code of the key pressed
     */
    private void handleKeyStudy(int code){
        // Handles the keys on the answer screen. Right soft goes back to the question as screen
        // 120. Left soft grades the card as 1 and then offers the three-grade choice list. Keys 1,
        // 2 and 3 grade the card directly. Up and down scroll the answer.
        switch(code)
        {            
            case -11:
            case -7: // right soft key
                drawBackground(graphics);
                drawRow(graphics, currentDialog);
                switchScreen(120, 0);
                break;

            case -6: // left soft key
            case -5:
                // Clears the whole canvas with the background colour before the schedule line and
                // the choice list are drawn.
                applyColorIndex(graphics, backgroundColorIndex);
                graphics.fillRect(0, 0, canvasWidth, canvasHeight);
                // advanceState(1, card) gives the graded card, which goes into deletedCards;
                // unlike key 1, this does not add to KnewIt.
                answeredCards.addElement(ArcAnimator.advanceState(1, (Card) cards.elementAt(0)));
                // A graded card with repetitions left is shown as due today; otherwise its next
                // due day is shown relative to today.
                if(((Card) answeredCards.lastElement()).getCountdown() > 0)
                {
                    if(store.busy == 1) {
                        drawHeader(graphics, 37, nowLabel, "hodiny");
                    } else {
                        drawHeader(graphics, 37, nowLabel, String.valueOf(cards.size()));
                    }
                }
                else
                {
                    // Days until the next showing; for example, due day 112 on day 105 gives 7,
                    // shown as the prefix, 7 and the suffix, while 1 uses the tomorrow label.
                    int daySpan = ((Card) answeredCards.lastElement()).getDueDay() - today;
                    if(daySpan == 1)
                    {
                        if(store.busy == 1) {
                            drawHeader(graphics, 37, tomorrow, "hodiny");
                        } else {
                            drawHeader(graphics, 37, tomorrow, String.valueOf(cards.size()));
                        }
                    }
                    else if(store.busy == 1)
                    {
                        drawHeader(graphics, 37, daysPrefix + daySpan + daysSuffix, "hodiny");
                    }
                    else
                    {
                        drawHeader(graphics, 37, daysPrefix + daySpan + daysSuffix,
                                         String.valueOf(cards.size()));
                    }
                }
                // Choice list of the three grades; the row types 37, 38 and 39 match the first
                // argument passed to drawScheduleInfo for grades 1, 2 and 3.
                screenStack.addElement(new Paginator(0, null, null, null, 0, null,
                    new ItemImage[]{new ItemImage(37, mark1), new ItemImage(38, mark2), new ItemImage(39, mark3)}));
                drawList(graphics, (Paginator) screenStack.lastElement());
                // Soft key labels are drawn only when the bottom bar setting is on.
                if(bottomBarShown)
                {
                    drawFooter(graphics, selectLabel, 0, goBack);
                }
                switchScreen(152, 0);
                return;

            case -2:
            case -1:
                // Only the answer row scrolls; the question row is drawn first so it stays on
                // screen under the answer.
                secondaryDialog.scroll(code);
                drawRow(graphics, currentDialog);
                drawRow(graphics, secondaryDialog);
                repaint();
                break;

            case Canvas.KEY_NUM1:
            case Canvas.KEY_NUM2:
            case Canvas.KEY_NUM3:
                // Each number key records its grade with weight 1, 2 or 3 and advances the card
                // with that grade. For example, grading 2 twice raises FailedIt by 4.
                if(code == Canvas.KEY_NUM1)
                {
                    countKnown++;
                    answeredCards.addElement(ArcAnimator.advanceState(1, (Card) cards.elementAt(0)));
                    if(((Card) answeredCards.lastElement()).getCountdown() > 0)
                    {
                        if(store.busy == 1) {
                            drawHeader(graphics, 37, nowLabel, "hodiny");
                        } else {
                            drawHeader(graphics, 37, nowLabel, String.valueOf(cards.size()));
                        }
                    }
                    else
                    {
                        int daySpan = ((Card) answeredCards.
                                   lastElement()).
                            getDueDay() - today;
                        if(daySpan == 1)
                        {
                            if(store.busy == 1) {
                                drawHeader(graphics, 37, tomorrow, "hodiny");
                            } else {
                                drawHeader(graphics, 37, tomorrow, String.valueOf(cards.size()));
                            }
                        }
                        else if(store.busy == 1)
                        {
                            drawHeader(graphics, 37, daysPrefix + daySpan + daysSuffix, "hodiny");
                        }
                        else
                        {
                            drawHeader(graphics, 37, daysPrefix + daySpan + daysSuffix,
                                             String.valueOf(cards.size()));
                        }
                    }
                }
                else if(code == Canvas.KEY_NUM2)
                {
                    // Grade 2 is counted twice over, and its schedule line is drawn with item type
                    // 38.
                    countGuessed += 2;
                    answeredCards.addElement(ArcAnimator.advanceState(2, (Card) cards.elementAt(0)));
                    if(((Card) answeredCards.lastElement()).getCountdown() > 0)
                    {
                        if(store.busy == 1) {
                            drawHeader(graphics, 38, nowLabel, "hodiny");
                        } else {
                            drawHeader(graphics, 38, nowLabel, String.valueOf(cards.size()));
                        }
                    }
                    else
                    {
                        int daySpan = ((Card) answeredCards.
                                   lastElement()).getDueDay() - today;
                        if(daySpan == 1)
                        {
                            if(store.busy == 1) {
                                drawHeader(graphics, 38, tomorrow, "hodiny");
                            } else {
                                drawHeader(graphics, 38, tomorrow, String.valueOf(cards.size()));
                            }
                        }
                        else if(store.busy == 1)
                        {
                            drawHeader(graphics, 38, daysPrefix + daySpan + daysSuffix, "hodiny");
                        }
                        else
                        {
                            drawHeader(graphics, 38, daysPrefix + daySpan + daysSuffix,
                                             String.valueOf(cards.size()));
                        }
                    }
                }
                else if(code == Canvas.KEY_NUM3)
                {
                    // Grade 3 adds three to NoClue, and its schedule line uses item type 39.
                    countNoClue += 3;
                    answeredCards.addElement(ArcAnimator.advanceState(3, (Card) cards.elementAt(0)));
                    if(((Card) answeredCards.lastElement()).getCountdown() > 0)
                    {
                        if(store.busy == 1) {
                            drawHeader(graphics, 39, nowLabel, "hodiny");
                        } else {
                            drawHeader(graphics, 39, nowLabel, String.valueOf(cards.size()));
                        }
                    }
                    else
                    {
                        int daySpan = ((Card) answeredCards.
                                   lastElement()).getDueDay() - today;
                        if(daySpan == 1)
                        {
                            if(store.busy == 1) {
                                drawHeader(graphics, 39, tomorrow, "hodiny");
                            } else {
                                drawHeader(graphics, 39, tomorrow, String.valueOf(cards.size()));
                            }
                        }
                        else if(store.busy == 1)
                        {
                            drawHeader(graphics, 39, daysPrefix + daySpan + daysSuffix, "hodiny");
                        }
                        else
                        {
                            drawHeader(graphics, 39, daysPrefix + daySpan + daysSuffix,
                                             String.valueOf(cards.size()));
                        }
                    }
                }
                // After any direct grade, control passes to reviewState with key 0 to go on with
                // the review.
                advanceQueue(Canvas.KEY_NUM0);
                return;

            default:
                break;
        }
    }
/*
 * Runs a spaced-repetition flashcard session on a MIDP Canvas, with promotional and poll screens
 * shown between cards. Each screen's key handler rebuilds TextPaginator dialogs from the head of
 * the cards queue, draws them onto the shared graphics object and calls switchScreen with a
 * numeric screen id. A rating chosen on a three-entry list is previewed by keeping one rescheduled
 * copy of the current card at the end of answeredCards. Confirming hands control to advanceQueue,
 * which updates the per-day due counts, requeues cards that are still due, decides whether an ad
 * appears and saves pending answers through store once it is no longer busy. Ad views and poll
 * answers are logged into EntryInfo.queue and written out together with the ad history.
 */

	private String downloadMobileQuestion = "Jak si stáhnout sem do mobilu další kartičky v různých jazycích?";
	private String tipSearchSite = "Navštivte www.cardmind.example/search";
	private String freeText = "Je to zdarma.";
	private String beUsefulQuestion = "Jak být užitečný ostatním?";
	private String shareCardsTip = "Nasdílejte vaše kartičky na internet (klikněte na složku a zvolte Sdílet s ostatními). Ostatní vám budou vděční.";
	private String beUsefulToFriendsQuestion = "Jak být užitečný vašim přátelům a získat jejich uznání?";
	private String tellFriendsTip = "Řekněte o Cardmind vašim přátelům. Budou vám vděční.";
	private String adLabel = "Reklama";
	private String pollLabel = "Anketa";

	/**
	 * Handles keys on the three-entry rating list shown after the answer. The top of screenStack
	 * is that list, and its cursor value 1, 2 or 3 is the rating passed to
	 * ArcAnimator.advanceState.
	 */
	private void handleAnswerKey(int keyCode)
	{
		switch(keyCode)
		{
		// Back: drop the rating list and its preview card, then rebuild both card dialogs so the
		// answer screen (id 140) can be shown again.
		case -7:
		case -11: // '\uFFF5'
			screenStack.removeElementAt(screenStack.size() - 1);
		    answeredCards.removeElementAt(answeredCards.size() - 1);
			String countText;
			// While store.busy is 1 the total is not final, so a fixed text stands in for the
			// count. The same choice recurs everywhere cards.size() is shown.
			if(store.busy == 1)
				countText = "hodiny";
			else
				countText = String.valueOf(cards.size());
			if(!reversed)
			{
		        // The side used as the question depends on reversed; the other side goes into
		        // secondaryDialog.
		        currentDialog = createRow(0, appName, countText, showAnswerLabel, 0, optionsLabel, ((Card)cards.elementAt(0)).getFront());
		        secondaryDialog = createRowAlt(0, appName, countText, markLabel, 0, backLabel, ((Card)cards.elementAt(0)).getBack());
			} else
			{
		        currentDialog = createRow(0, appName, countText, showAnswerLabel, 0, optionsLabel, ((Card)cards.elementAt(0)).getBack());
		        secondaryDialog = createRowAlt(0, appName, countText, markLabel, 0, backLabel, ((Card)cards.elementAt(0)).getFront());
			}
			drawBackground(graphics);
	        drawRow(graphics, currentDialog);
	        drawRow(graphics, secondaryDialog);
		    switchScreen(140, 0);
		    break;

		// Confirm: tally the chosen rating, pop the list and hand over to advanceQueue. 48 is
		// passed only because it falls into advanceQueue's confirm branch.
		case -6:
		case -5: // '\uFFFB'
			if(((Paginator)screenStack.lastElement()).getCursor() == 1)
				countKnown++;
			else
			if(((Paginator)screenStack.lastElement()).getCursor() == 2)
				countGuessed += 2;
			else
			if(((Paginator)screenStack.lastElement()).getCursor() == 3)
				countNoClue += 3;
			screenStack.removeElementAt(screenStack.size() - 1);
			advanceQueue(48);
		    break;

		// Cursor move: the preview for the old rating is removed before moving, and a preview for
		// the new rating is appended, so answeredCards keeps exactly one preview.
		case -1:
		case -2: // '\uFFFE'
			// The whole canvas is cleared because the header, the list and the optional footer are
			// all redrawn below.
			applyColorIndex(graphics, backgroundColorIndex);
	        graphics.fillRect(0, 0, canvasWidth, canvasHeight);
	        answeredCards.removeElementAt(answeredCards.size() - 1);
			((Paginator)screenStack.lastElement()).moveSelection(keyCode);
			int diff;
			if(((Paginator)screenStack.lastElement()).getCursor() == 1)
			{
				// The header then says when the card returns: now if its count is still above 0,
				// tomorrow if its day is today+1, otherwise in N days with N = day - today (day
				// 105 with today 100 shows 5). 37, 38 and 39 are the header ids for ratings 1 to
				// 3.
				answeredCards.addElement(ArcAnimator.advanceState(1, (Card)cards.elementAt(0)));
		        if(((Card)answeredCards.lastElement()).getCount() > 0)
		        {
		        	if(store.busy == 1)
		        		drawHeader(graphics, 37, nowLabel, "hodiny");
		        	else
		        		drawHeader(graphics, 37, nowLabel, String.valueOf(cards.size()));
		        } else
		        if((diff = ((Card)answeredCards.lastElement()).getDay() - today) == 1)
		        {
		        	if(store.busy == 1)
		        		drawHeader(graphics, 37, tomorrowLabel, "hodiny");
		        	else
		        		drawHeader(graphics, 37, tomorrowLabel, String.valueOf(cards.size()));
		        } else
		        {
		        	if(store.busy == 1)
		        		drawHeader(graphics, 37, (new StringBuffer()).append(inDaysPrefix).append(diff).append(daysSuffix).toString(), "hodiny");
		        	else
		        		drawHeader(graphics, 37, (new StringBuffer()).append(inDaysPrefix).append(diff).append(daysSuffix).toString(), String.valueOf(cards.size()));
		        }
			} else
			if(((Paginator)screenStack.lastElement()).getCursor() == 2)
			{
				answeredCards.addElement(ArcAnimator.advanceState(2, (Card)cards.elementAt(0)));
		        if(((Card)answeredCards.lastElement()).getCount() > 0)
		        {
		        	if(store.busy == 1)
		        		drawHeader(graphics, 38, nowLabel, "hodiny");
		        	else
		        		drawHeader(graphics, 38, nowLabel, String.valueOf(cards.size()));
		        } else
		        if((diff = ((Card)answeredCards.lastElement()).getDay() - today) == 1)
		        {
		        	if(store.busy == 1)
		        		drawHeader(graphics, 38, tomorrowLabel, "hodiny");
		        	else
		        		drawHeader(graphics, 38, tomorrowLabel, String.valueOf(cards.size()));
		        } else
		        {
		        	if(store.busy == 1)
		        		drawHeader(graphics, 38, (new StringBuffer()).append(inDaysPrefix).append(diff).append(daysSuffix).toString(), "hodiny");
		        	else
		        		drawHeader(graphics, 38, (new StringBuffer()).append(inDaysPrefix).append(diff).append(daysSuffix).toString(), String.valueOf(cards.size()));
		        }
			} else
			if(((Paginator)screenStack.lastElement()).getCursor() == 3)
			{
				answeredCards.addElement(ArcAnimator.advanceState(3, (Card)cards.elementAt(0)));
		        if(((Card)answeredCards.lastElement()).getCount() > 0)
		        {
		        	if(store.busy == 1)
		        		drawHeader(graphics, 39, nowLabel, "hodiny");
		        	else
		        		drawHeader(graphics, 39, nowLabel, String.valueOf(cards.size()));
		        } else
		        if((diff = ((Card)answeredCards.lastElement()).getDay() - today) == 1)
		        {
		        	if(store.busy == 1)
		        		drawHeader(graphics, 39, tomorrowLabel, "hodiny");
		        	else
		        		drawHeader(graphics, 39, tomorrowLabel, String.valueOf(cards.size()));
		        } else
		        {
		        	if(store.busy == 1)
		        		drawHeader(graphics, 39, (new StringBuffer()).append(inDaysPrefix).append(diff).append(daysSuffix).toString(), "hodiny");
		        	else
		        		drawHeader(graphics, 39, (new StringBuffer()).append(inDaysPrefix).append(diff).append(daysSuffix).toString(), String.valueOf(cards.size()));
		        }
			}
			// The footer is drawn only when bottomBarShown is set; the offscreen drawing is then flushed to
			// the display.
			drawList(graphics, (Paginator)screenStack.lastElement());
			if(bottomBarShown)
				drawFooter(graphics, selectLabel, 0, backLabel);
			repaint();
			serviceRepaints();
		    break;

		// Digit keys pick a rating directly by stepping the cursor with -1 or -2 and then
		// confirming. The single-step moves from the far ends, such as '1' from cursor 3 using -2,
		// imply the list wraps around.
		case 49: // '1'
			if(((Paginator)screenStack.lastElement()).getCursor() == 1)
			{
				handleAnswerKey(-5);
			} else
			if(((Paginator)screenStack.lastElement()).getCursor() == 2)
			{
				handleAnswerKey(-1);
				handleAnswerKey(-5);
			} else
			if(((Paginator)screenStack.lastElement()).getCursor() == 3)
			{
				handleAnswerKey(-2);
				handleAnswerKey(-5);
			}
		    break;
		case 50: // '2'
			if(((Paginator)screenStack.lastElement()).getCursor() == 1)
			{
				handleAnswerKey(-2);
				handleAnswerKey(-5);
			} else
			if(((Paginator)screenStack.lastElement()).getCursor() == 2)
			{
				handleAnswerKey(-5);
			} else
			if(((Paginator)screenStack.lastElement()).getCursor() == 3)
			{
				handleAnswerKey(-1);
				handleAnswerKey(-5);
			}
		    break;
		case 51: // '3'
			if(((Paginator)screenStack.lastElement()).getCursor() == 1)
			{
				handleAnswerKey(-1);
				handleAnswerKey(-5);
			} else
			if(((Paginator)screenStack.lastElement()).getCursor() == 2)
			{
				handleAnswerKey(-2);
				handleAnswerKey(-5);
			} else
			if(((Paginator)screenStack.lastElement()).getCursor() == 3)
			{
				handleAnswerKey(-5);
			}
		    break;
		}
	}

	/**
	 * Finishes a rated card and moves to the next screen. Every digit, '*', '#', -5 and -6 mean
	 * confirm; the last element of answeredCards must already hold the rescheduled copy of
	 * cards[0].
	 */
	private void advanceQueue(int keyCode)
	{
		switch(keyCode)
		{
		case 49: // '1'
		case 50: // '2'
		case 51: // '3'
		case 52: // '4'
		case 53: // '5'
		case 54: // '6'
		case 55: // '7'
		case 56: // '8'
		case 57: // '9'
		case 48: // '0'
		case 42: // '*'
		case 35: // '#'
		case -5:
		case -6: // '\uFFFA'
			// Both counters grow on every confirmed answer, including repeats of requeued cards.
			answersGiven++;
			cardIndex++;
        	// Undo the old schedule's share of dayCounts. Only cards in state 2 that are not
        	// reversed, or in state 3 that are reversed, are counted there, and a bucket is never
        	// taken below 0.
        	if((((Card)cards.elementAt(0)).getState() == 2 && !((Card)cards.elementAt(0)).isReversed()) || (((Card)cards.elementAt(0)).getState() == 3 && ((Card)cards.elementAt(0)).isReversed()))
        	{
        		if(((Card)cards.elementAt(0)).getDay() <= today)
        		{
        			if(dayCounts[0] > 0)
        				dayCounts[0]--;
        		} else
        		{
        			int diff;
        			// Days 364 or more ahead have no bucket and are skipped.
        			if((diff = ((Card)cards.elementAt(0)).getDay() - today) < 364 && dayCounts[diff] > 0)
        				dayCounts[diff]--;
        		}
        	}
	        // Add the new schedule. A state 2 card lands in bucket day - today, so day 107 with
	        // today 100 increments dayCounts[7]. Past or current days go to bucket 0, and a day
	        // 364 or more ahead is reported through showError instead of being indexed.
	        if(((Card)answeredCards.lastElement()).getState() == 2)
	        {
	        	if(((Card)answeredCards.lastElement()).getDay() <= today)
	        	{
	        		dayCounts[0]++;
	        	} else
	        	{
	        		int diff;
	        		if((diff = ((Card)answeredCards.lastElement()).getDay() - today) < 364)
	        			dayCounts[diff]++;
	        		else
	        			showError("This flashcard is intended to be repeated in more than 364 days. Please, report this error to Cardmind team. Thanks a lot, we are grateful to you.");
        		}
	        }
	        // wait while the store is still loading and no card besides the answered one is available
	        if(store.busy == 1)
	        {
	        	// Polls every 100 ms and exits as soon as a card arrives or loading ends; an
	        	// interrupt simply ends the wait.
	        	try
	        	{
	        		do
	        		{
	        			if(cards.size() > 1)
	        				break;
	        			Thread.sleep(100L);
	        		} while(store.busy != 0);
	        	} catch(InterruptedException ignored) { }
	        }
	        // The answered card leaves the head of the queue; a copy may be put back below.
	        cards.removeElementAt(0);
	        // A count above 0 means the card is still due, so a copy is reinserted shift places
	        // into the queue. shift is capped at cards.size() to keep insertElementAt in range:
	        // level 1 with 3 cards left inserts at index 3, the end.
	        if(((Card)answeredCards.lastElement()).getCount() > 0)
	        {
	        	int shift = 0;
	        	switch(displayLevel)
	        	{
	        	case 0: // '\0'
        			shift = 2;
        			break;
	        	case 1: // '\001'
	        		shift = 4;
	        		break;
	        	case 2: // '\002'
	        		shift = 6;
	        		break;
	        	case 3: // '\003'
	        		shift = 10;
	        		break;
	        	case 4: // '\004'
	        		shift = 2 + ArcAnimator.randomBelow(5);
	        		break;
	        	case 5: // '\005'
	        		shift = 4 + ArcAnimator.randomBelow(7);
	        		break;
	        	case 6: // '\006'
	        		shift = 10 + ArcAnimator.randomBelow(11);
	        		break;
	        	}
	        	if(shift > cards.size())
	        		shift = cards.size();
	        	Card card;
	        	// The copy is built before the pending flag below is cleared, so it keeps the
	        	// answered card's original pending value; the tenth argument is passed as false.
	        	cards.insertElementAt(new Card((card = (Card)answeredCards.lastElement()).getId(),
	        			card.getFront(),
	        			card.getBack(),
	        			card.getRepetitions(),
	        			card.getEase(),
	        			card.getDay(),
	        			card.getLastReviewDay(),
	        			card.getState(),
	        			card.isPending(),
	        			false,
	        			card.getCount(),
	        			card.getOffset(),
	        			card.getRecordIndex(),
	        			card.getGood(),
	        			card.getBad()),
	        			shift);
        		if(((Card)answeredCards.lastElement()).isPending())
        			((Card)answeredCards.lastElement()).setPending(false);
	        }
	        // Free accounts count down to the next ad. If an ad would fall due while store is
	        // still busy, the step is undone so the ad waits for a later card: with adInterval 10,
	        // adCounter 11 becomes 10 and then goes back to 11.
	        if(accountMode == 0 && cards.size() > 0)
	        {
	        	adCounter--;
	        	if(store.busy == 1 && adCounter % adInterval == 0)
	        		adCounter++;
	        }
	        // An ad shows when adCounter is a multiple of adInterval, including 0 and negative
	        // multiples, and cards remain.
	        if(accountMode == 0 && adCounter % adInterval == 0 && cards.size() > 0)
	        {
	        	String countText;
        		if(store.busy == 1)
        			countText = "hodiny";
        		else
        			countText = String.valueOf(cards.size());
	                if(store.busy != 0)
	                {
	                        showError("Unexpected error in screen 160 in advertisment show. rms.vlaknoStav was not 0. Please, report this error to Cardmind team. Thank you, we are grateful to you.");
	                }
	        	// Without userEmail, a fixed tip is chosen by whether adCounter is still positive.
	        	// With an email, the head of EntryInfo.history supplies the ad, or a fixed tip is
	        	// used when history is empty.
	        	if(userEmail == null)
	        	{
	        		if(adCounter > 0)
	        		{
				        currentDialog = createRow(0, adLabel, countText, showAnswerLabel, 0, null, downloadMobileQuestion);
				        secondaryDialog = createRowAlt(0, adLabel, countText, continueLabel, 0, backLabel, (new StringBuffer()).append(tipSearchSite).append(separator).append(freeText).toString());
	        		} else
	        		{
				        currentDialog = createRow(0, adLabel, countText, showAnswerLabel, 0, null, beUsefulQuestion);
				        secondaryDialog = createRowAlt(0, adLabel, countText, continueLabel, 0, backLabel, shareCardsTip);
	        		}
	        	} else
	        	if(EntryInfo.history.isEmpty())
	        	{
			        currentDialog = createRow(0, adLabel, countText, showAnswerLabel, 0, null, beUsefulToFriendsQuestion);
			        secondaryDialog = createRowAlt(0, adLabel, countText, continueLabel, 0, backLabel, tellFriendsTip);
	        	} else
	        	{
	        		// Start time of the ad view. The handlers that close the ad log the current
	        		// time minus this value as the elapsed milliseconds.
	        		EntryInfo.lastTime = (new Date()).getTime();
	        		// An entry with names is a poll. Its dialog is built directly with no right
	        		// label, and the text area grows by lineHeight when bottomBarShown is false because no
	        		// footer is drawn.
	        		if(((EntryInfo)EntryInfo.history.elementAt(0)).getName() != null)
	        		{
	        			String adTitle = pollLabel;
	        			String showLabel = showAnswerLabel;
	        			String answerText = ((EntryInfo)EntryInfo.history.elementAt(0)).getPath();
	        			Object placeholder = null;
	        			int zero = 0;
	                                        String labelText = showLabel;
	                                        String subtitleText = countText;
	                                        String title = adTitle;
	                                        int index = 0;
	                                        MainCanvas self = this;
	        			if(bottomBarShown)
	        				currentDialog = new TextPaginator(0, title,subtitleText, labelText, zero,(String)placeholder,answerText, self.bodyFont, self.lineHeight, self.textHeight);
	        			else
	        				currentDialog = new TextPaginator(0, title,subtitleText, labelText, zero,(String)placeholder,answerText, self.bodyFont, self.lineHeight, self.textHeight + self.lineHeight);
	        		} else
	        		{
	        			// Otherwise the entry's path text is shown as a plain ad question.
	        			currentDialog = createRow(0, adLabel, countText, showAnswerLabel, 0, null, ((EntryInfo)EntryInfo.history.elementAt(0)).getPath());
	        		}
	        	}
	        	drawBackground(graphics);
			    repaint();
			    serviceRepaints();
		        drawRow(graphics, currentDialog);
			    switchScreen(165, 1);
	        } else
	        if(((Paginator)screenStack.elementAt(0)).getCursor() == 1 && ((Paginator)screenStack.elementAt(screenStack.size() - 2)).getCursor() == 1 && !ticker.isValidCode(activationKey) && today > startDay + 13 && cardCount > 200 && bottomY > 15)
	        {
	        	handleKeyMain(-7);
	        } else
	        {
	        	// An empty queue ends the session the same way.
	        	if(cards.size() <= 0)
	        	{
		        	handleKeyMain(-7);
		        	return;
	        	}
	        	String countText;
	        	if(store.busy == 1)
	        		countText = "hodiny";
	        	else
	        		countText = String.valueOf(cards.size());
	        	if(!reversed)
			    {
			        currentDialog = createRow(0, appName, countText, showAnswerLabel, 0, optionsLabel, ((Card)cards.elementAt(0)).getFront());
			        secondaryDialog = createRowAlt(0, appName, countText, markLabel, 0, backLabel, ((Card)cards.elementAt(0)).getBack());
	        	} else
	        	{
			        currentDialog = createRow(0, appName, countText, showAnswerLabel, 0, optionsLabel, ((Card)cards.elementAt(0)).getBack());
			        secondaryDialog = createRowAlt(0, appName, countText, markLabel, 0, backLabel, ((Card)cards.elementAt(0)).getFront());
	        	}
			    drawBackground(graphics);
			    repaint();
			    serviceRepaints();
		        drawRow(graphics, currentDialog);
	        	// Each new question restarts the ticker on a new Thread with mode 0.
	        	switchScreen(120, 1);
	        	ticker.mode = 0;
		        tickerThread = new Thread(ticker);
		        tickerThread.start();
		        // Answers are flushed only when store is idle: each card is saved, the list is
		        // cleared and the day-count header is written. While store is busy, answers keep
		        // piling up in answeredCards until a later card.
		        if(store.busy == 0)
	        	{
		        	if(answeredCards.size() > 0)
		        	{
		        		for(int index = 0; index < answeredCards.size(); index++)
		        			store.saveWord(((Paginator)screenStack.elementAt(1)).getCursor() - 1, (Card)answeredCards.elementAt(index), null);
						answeredCards.removeAllElements();
						store.saveDbHeader(((Paginator)screenStack.elementAt(1)).getCursor() - 1, today, dayCounts);
		        	}
		        	store.saveSettings();
	        	}
	        }
	        break;

		// Back from the confirm step: drop the preview, redraw the header with appName and return
		// to the answer screen 140.
		case -7:
		case -11: // '\uFFF5'
			answeredCards.removeElementAt(answeredCards.size() - 1);
        	if(store.busy == 1)
        		drawHeader(graphics, 0, appName, "hodiny");
        	else
        		drawHeader(graphics, 0, appName, String.valueOf(cards.size()));
			if(bottomBarShown)
				drawFooter(graphics, markLabel, 0, backLabel);
		    switchScreen(140, 0);
		    break;

		case -2:
		case -1: // '\uFFFF'
		default:
		    break;
		}
	}

	/**
	 * Handles keys on the ad question screen. Confirm opens the poll list, the entry's label or
	 * the tip answer prepared earlier; -1 and -2 scroll the question.
	 */
	private void handleAdKey(int keyCode)
	{
		switch(keyCode)
		{
		case -6: // '\uFFFA'
		case -5:
		case 35: // '#'
		case 42: // '*'
		case 48: // '0'
		case 49: // '1'
		case 50: // '2'
		case 51: // '3'
		case 52: // '4'
		case 53: // '5'
		case 54: // '6'
		case 55: // '7'
		case 56: // '8'
		case 57: // '9'
			if(userEmail != null && !EntryInfo.history.isEmpty())
			{
				if(((EntryInfo)EntryInfo.history.elementAt(0)).getName() != null)
				{
					String texts[];
					// Each poll name becomes an ItemImage in a new Paginator pushed onto
					// screenStack, which handleRatingKey later pops.
					ItemImage images[] = new ItemImage[(texts = ((EntryInfo)EntryInfo.history.elementAt(0)).getAliases()).length];
					for(int index = 0; index < images.length; index++)
						images[index] = new ItemImage(70, texts[index]);
			        screenStack.addElement(new Paginator(0, pollLabel, String.valueOf(cards.size()), selectLabel, 0, backLabel, images));
			        drawPage(graphics, (Paginator)screenStack.lastElement());
			        switchScreen(168, 0);
			        return;
				}
				String text;
				// A null label is shown as an empty answer.
				if((text = ((EntryInfo)EntryInfo.history.elementAt(0)).getLabel()) == null)
					text = "";
				secondaryDialog = createRowAlt(0, adLabel, String.valueOf(cards.size()), okLabel, 0, backLabel, text);
		        drawRow(graphics, secondaryDialog);
			    switchScreen(167, 0);
			    break;
			}
        	// Without an email or history, the answer built together with the question in
        	// advanceQueue is shown.
        	drawRow(graphics, secondaryDialog);
		    switchScreen(167, 0);
        	return;

		case -1:
		case -2: // '\uFFFE'
			currentDialog.scroll(keyCode);
	        drawRow(graphics, currentDialog);
	        repaint();
        	return;
		}
	}

	/**
	 * Handles keys on the ad answer screen: confirm resumes reviewing, back returns to the ad
	 * question, and -1 and -2 scroll the answer.
	 */
	private void handleQuestionKey(int keyCode)
	{
		switch(keyCode)
		{
		case 42: // '*'
		case 49: // '1'
		case 50: // '2'
		case 51: // '3'
		case 52: // '4'
		case 53: // '5'
		case 54: // '6'
		case 55: // '7'
		case 56: // '8'
		case 57: // '9'
		case 48: // '0'
		case 35: // '#'
		case -5:
		case -6: // '\uFFFA'
        	// Resuming rebuilds the dialogs for cards[0], which is already the next card because
        	// advanceQueue removed the answered one.
        	String countText;
    		if(store.busy == 1)
    			countText = "hodiny";
    		else
    			countText = String.valueOf(cards.size());
    		if(!reversed)
		    {
		        currentDialog = createRow(0, appName, countText, showAnswerLabel, 0, optionsLabel, ((Card)cards.elementAt(0)).getFront());
		        secondaryDialog = createRowAlt(0, appName, countText, markLabel, 0, backLabel, ((Card)cards.elementAt(0)).getBack());
        	} else
		    {
		        currentDialog = createRow(0, appName, countText, showAnswerLabel, 0, optionsLabel, ((Card)cards.elementAt(0)).getBack());
		        secondaryDialog = createRowAlt(0, appName, countText, markLabel, 0, backLabel, ((Card)cards.elementAt(0)).getFront());
		    }
	        drawBackground(graphics);
		    repaint();
		    serviceRepaints();
	        drawRow(graphics, currentDialog);
        	switchScreen(120, 1);
        	ticker.mode = 0;
	        tickerThread = new Thread(ticker);
	        tickerThread.start();
	        // Same deferred flush as in advanceQueue: nothing is written while store is busy.
	        if(store.busy == 0 && answeredCards.size() > 0)
        	{
	    		for(int index = 0; index < answeredCards.size(); index++)
	    			store.saveWord(((Paginator)screenStack.elementAt(1)).getCursor() - 1, (Card)answeredCards.elementAt(index), null);
				answeredCards.removeAllElements();
				store.saveDbHeader(((Paginator)screenStack.elementAt(1)).getCursor() - 1, today, dayCounts);
        	}
	        // For a history-backed ad, log a view with kind 0 and the elapsed milliseconds since
	        // EntryInfo.lastTime, then drop the entry from history. If more entries wait,
	        // adCounter resets to adInterval, so the next ad appears after a full interval of
	        // cards.
	        if(userEmail != null && !EntryInfo.history.isEmpty())
	        {
	        	EntryInfo temp = (EntryInfo)EntryInfo.history.elementAt(0);
	        	EntryInfo.queue.addElement(new EntryInfo(temp.getKey(),
	        			today, (int)((new Date()).getTime() - EntryInfo.lastTime),
	        			(byte)0,
	        			(byte)0,
	        			temp.getMode(),
	        			0,
	        			null,
	        			null,
	        			null,
	        			null));
		        EntryInfo.history.removeElementAt(0);
		        if(!EntryInfo.history.isEmpty())
		        	adCounter = adInterval;
	        	store.saveSettings();
	        	store.saveAdverts("REKLAMAM.DAT", EntryInfo.lastId, EntryInfo.queue, EntryInfo.history);
	        } else
	        {
	        	store.saveSettings();
	        }
        	return;

		case -1:
		case -2: // '\uFFFE'
			secondaryDialog.scroll(keyCode);
	        drawRow(graphics, secondaryDialog);
	        repaint();
	        break;

		case -7:
		case -11: // '\uFFF5'
	        drawBackground(graphics);
	        drawRow(graphics, currentDialog);
		    switchScreen(165, 0);
			break;
		}
	}

	/**
	 * Handles keys on the poll choice list pushed by handleAdKey; the list cursor becomes the
	 * logged answer kind.
	 */
	private void handleRatingKey(int keyCode)
	{
		switch(keyCode)
		{
		case -1:
		case -2: // '\uFFFE'
			((Paginator)screenStack.lastElement()).moveSelection(keyCode);
	        drawPage(graphics, (Paginator)screenStack.lastElement());
	        repaint();
	        return;

		case -5:
		case -6: // '\uFFFA'
        	// The cursor is read before the list is popped, because after the pop the top of
        	// screenStack is no longer the poll.
        	byte kind = (byte)((Paginator)screenStack.lastElement()).getCursor();
    		screenStack.removeElementAt(screenStack.size() - 1);
    		// Logged like an ad view but with the chosen kind; history then advances and adCounter
    		// resets as in handleQuestionKey.
    		EntryInfo temp = (EntryInfo)EntryInfo.history.elementAt(0);
    		EntryInfo.queue.addElement(new EntryInfo(temp.getKey(),
        			today, (int)((new Date()).getTime() - EntryInfo.lastTime),
        			kind,
        			(byte)0,
        			temp.getMode(),
        			0,
        			null,
        			null,
        			null,
        			null));
	        EntryInfo.history.removeElementAt(0);
	        if(!EntryInfo.history.isEmpty())
	        	adCounter = adInterval;
	        String countText;
    		if(store.busy == 1)
    			countText = "hodiny";
    		else
    			countText = String.valueOf(cards.size());
    		if(!reversed)
		    {
		        currentDialog = createRow(0, appName, countText, showAnswerLabel, 0, optionsLabel, ((Card)cards.elementAt(0)).getFront());
		        secondaryDialog = createRowAlt(0, appName, countText, markLabel, 0, backLabel, ((Card)cards.elementAt(0)).getBack());
        	} else
		    {
		        currentDialog = createRow(0, appName, countText, showAnswerLabel, 0, optionsLabel, ((Card)cards.elementAt(0)).getBack());
		        secondaryDialog = createRowAlt(0, appName, countText, markLabel, 0, backLabel, ((Card)cards.elementAt(0)).getFront());
		    }
	        drawBackground(graphics);
		    repaint();
		    serviceRepaints();
	        drawRow(graphics, currentDialog);
        	switchScreen(120, 1);
        	ticker.mode = 0;
	        tickerThread = new Thread(ticker);
	        tickerThread.start();
	        // Here settings are saved only when accountMode is 0 and store is idle, while the ad
	        // file is written every time.
	        if(store.busy == 0)
        	{
	        	if(answeredCards.size() > 0)
	        	{
	        		for(int index = 0; index < answeredCards.size(); index++)
	        			store.saveWord(((Paginator)screenStack.elementAt(1)).getCursor() - 1, (Card)answeredCards.elementAt(index), null);
					answeredCards.removeAllElements();
		        	store.saveDbHeader(((Paginator)screenStack.elementAt(1)).getCursor() - 1, today, dayCounts);
	        	}
	        	if(accountMode == 0)
	        		store.saveSettings();
        	}
        	store.saveAdverts("REKLAMAM.DAT", EntryInfo.lastId, EntryInfo.queue, EntryInfo.history);
        	return;

		// Back: pop the poll list and show the poll question again on screen 165.
		case -7:
		case -11: // '\uFFF5'
			screenStack.removeElementAt(screenStack.size() - 1);
	        drawBackground(graphics);
	        drawRow(graphics, currentDialog);
		    switchScreen(165, 0);
		    break;
		}
	}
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
			currentDialog = new TextPaginator(0, step2Label, null, okLabel, 0, backLabel, new StringBuffer().append(stepTwoLabel).append(separator).append(separator).append(languageFrontHelp).toString(), font, lineHeight, textHeight);
			drawRow(graphics, currentDialog);
			switchScreen(203, -1);
			break;
		case -6:
		case -5:
			if (((Paginator)screenStack.lastElement()).getCursor() == 1 && ((Paginator)screenStack.lastElement()).getCursor() == 2 + languageCodes.length) {
				break;
			}
			currentDialog = new TextPaginator(0, step3Label, null, okLabel, 0, backLabel, new StringBuffer().append(step3Title).append(separator).append(separator).append(languageBackHelp).toString(), font, lineHeight, textHeight);
			drawRow(graphics, currentDialog);
			switchScreen(205, 1);
			break;
		case -2:
			// step over the header rows of the language list
			if (languageCodes == null) {
				// Without loaded codes only row 1 is a header. A down move from the last row is
				// made twice, because when the list wraps a single move would stop on row 1.
				if (((Paginator)screenStack.lastElement()).getCursor() != ((Paginator)screenStack.lastElement()).getItemCount()) {
					((Paginator)screenStack.lastElement()).moveSelection(event);
				} else {
					((Paginator)screenStack.lastElement()).moveSelection(event);
					((Paginator)screenStack.lastElement()).moveSelection(event);
				}
			} else {
				// Moves once more when starting on the last row or on row 1+languageCodes.length,
				// the two rows whose next step down lands on a header.
				if (((Paginator)screenStack.lastElement()).getCursor() == ((Paginator)screenStack.lastElement()).getItemCount() || ((Paginator)screenStack.lastElement()).getCursor() == 1 + languageCodes.length) {
					((Paginator)screenStack.lastElement()).moveSelection(event);
				}
				((Paginator)screenStack.lastElement()).moveSelection(event);
			}
			drawPage(graphics, (Paginator)screenStack.lastElement());
			repaint();
			break;
		case -1:
			if (languageCodes == null) {
				// Up from row 2 is made twice so it passes over header row 1.
				if (((Paginator)screenStack.lastElement()).getCursor() != 2) {
					((Paginator)screenStack.lastElement()).moveSelection(event);
				} else {
					((Paginator)screenStack.lastElement()).moveSelection(event);
					((Paginator)screenStack.lastElement()).moveSelection(event);
				}
			} else {
				// Rows 2 and 3+languageCodes.length sit just below a header, so an up move from
				// either takes an extra step.
				if (((Paginator)screenStack.lastElement()).getCursor() == 2 || ((Paginator)screenStack.lastElement()).getCursor() == 3 + languageCodes.length) {
					((Paginator)screenStack.lastElement()).moveSelection(event);
				}
				((Paginator)screenStack.lastElement()).moveSelection(event);
			}
			drawPage(graphics, (Paginator)screenStack.lastElement());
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
			currentDialog = new TextPaginator(0, step3Label, null, okLabel, 0, backLabel, new StringBuffer().append(step3Title).append(separator).append(separator).append(languageBackHelp).toString(), font, lineHeight, textHeight);
			drawRow(graphics, currentDialog);
			switchScreen(205, -1);
			break;
		case -6:
		case -5:
			if (((Paginator)screenStack.lastElement()).getCursor() == 1 && ((Paginator)screenStack.lastElement()).getCursor() == 2 + languageCodes.length) {
				break;
			}
			// The loading screen is painted and serviceRepaints waits for that paint, so it stays
			// visible while the store work below runs on this thread.
			drawLoading(graphics);
			repaint();
			serviceRepaints();
			// Selection is 1-based, so row n reads item n-1; the row's text is turned back into a
			// language code through languageNames.
			short firstLang = ArcAnimator.indexOfString(((ItemImage)((Paginator)screenStack.lastElement()).getItems().elementAt(((Paginator)screenStack.lastElement()).getCursor() - 1)).getText(), languageNames);
			screenStack.removeElementAt(screenStack.size() - 1);
			short secondLang = ArcAnimator.indexOfString(((ItemImage)((Paginator)screenStack.lastElement()).getItems().elementAt(((Paginator)screenStack.lastElement()).getCursor() - 1)).getText(), languageNames);
			screenStack.removeElementAt(screenStack.size() - 1);
			// The step-2 choice is passed before the step-3 choice. The new row then goes in
			// before the two fixed rows at the end of the database list, and the left soft key is
			// set to the action label used on database rows.
			store.createNewDatabase(TreeNode.rootName, secondLang, firstLang);
			((Paginator)screenStack.elementAt(1)).getItems().insertElementAt(new ItemImage(17, TreeNode.rootName), ((Paginator)screenStack.elementAt(1)).getItems().size() - 2);
			((Paginator)screenStack.elementAt(1)).setLevel(26);
			((Paginator)screenStack.elementAt(1)).setDescription(actionLabel);
			// After the two pops the database list is on top of the stack again, beneath this
			// saved dialog.
			currentDialog = new TextPaginator(0, infoTitle, null, okLabel, 0, null, savedMessage, font, lineHeight, textHeight);
			drawRow(graphics, currentDialog);
			switchScreen(207, 1);
			break;
		case -2:
			// step over the header rows of the language list
			if (languageCodes == null) {
				if (((Paginator)screenStack.lastElement()).getCursor() != ((Paginator)screenStack.lastElement()).getItemCount()) {
					((Paginator)screenStack.lastElement()).moveSelection(event);
				} else {
					((Paginator)screenStack.lastElement()).moveSelection(event);
					((Paginator)screenStack.lastElement()).moveSelection(event);
				}
			} else {
				if (((Paginator)screenStack.lastElement()).getCursor() == ((Paginator)screenStack.lastElement()).getItemCount() || ((Paginator)screenStack.lastElement()).getCursor() == 1 + languageCodes.length) {
					((Paginator)screenStack.lastElement()).moveSelection(event);
				}
				((Paginator)screenStack.lastElement()).moveSelection(event);
			}
			drawPage(graphics, (Paginator)screenStack.lastElement());
			repaint();
			break;
		case -1:
			if (languageCodes == null) {
				if (((Paginator)screenStack.lastElement()).getCursor() != 2) {
					((Paginator)screenStack.lastElement()).moveSelection(event);
				} else {
					((Paginator)screenStack.lastElement()).moveSelection(event);
					((Paginator)screenStack.lastElement()).moveSelection(event);
				}
			} else {
				if (((Paginator)screenStack.lastElement()).getCursor() == 2 || ((Paginator)screenStack.lastElement()).getCursor() == 3 + languageCodes.length) {
					((Paginator)screenStack.lastElement()).moveSelection(event);
				}
				((Paginator)screenStack.lastElement()).moveSelection(event);
			}
			drawPage(graphics, (Paginator)screenStack.lastElement());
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
			drawPage(graphics, (Paginator)screenStack.lastElement());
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
			drawPage(graphics, (Paginator)screenStack.lastElement());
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
			drawPage(graphics, (Paginator)screenStack.lastElement());
			switchScreen(0, -1);
			break;
		case -6:
		case -5:
			pressCount += 1;
			if (((Paginator)screenStack.lastElement()).getCursor() < ((Paginator)screenStack.lastElement()).getItemCount() - 1) {
				String label = ((ItemImage)((Paginator)screenStack.lastElement()).getItems().elementAt(((Paginator)screenStack.lastElement()).getCursor() - 1)).getText();
				// Pushes the action menu for this database; its item order is the 1 to 5 order
				// that handleLanguageMenuKey switches on.
				screenStack.addElement(new Paginator(17, label, null, selectLabel, 0, backLabel, new ItemImage [] {new ItemImage(26, openLabel), new ItemImage(34, newSubfolderLabel), new ItemImage(35, renameLabel), new ItemImage(35, changeLanguagesLabel), new ItemImage(20, deleteLabel)}));
				// The left soft key only shows the menu. The other confirm key calls the menu
				// handler's confirm path straight away, on the menu's initial selection.
				if (event == -6) {
					drawPage(graphics, (Paginator)screenStack.lastElement());
					switchScreen(212, 0);
				} else handleLanguageMenuKey(-6);
			} else if (((Paginator)screenStack.lastElement()).getCursor() == ((Paginator)screenStack.lastElement()).getItemCount() - 1) {
				// The list holds the databases plus two fixed rows, so 67 items means 65
				// databases. At that size the limit dialog appears instead of the wizard.
				if (((Paginator)screenStack.lastElement()).getItems().size() >= 67) {
					currentDialog = new TextPaginator(0, infoTitle, null, okLabel, 0, null, maxDatabasesMessage, font, lineHeight, textHeight);
					drawRow(graphics, currentDialog);
					switchScreen(207, 1);
				} else {
					// Step 1 of the wizard. The entered name reaches the final step through
					// CodeUtil.enteredName.
					currentDialog = new TextPaginator(0, step1Label, null, okLabel, 0, backLabel, createStep1Text, font, lineHeight, textHeight);
					drawRow(graphics, currentDialog);
					switchScreen(202, 1);
				}
			} else {
				currentDialog = new TextPaginator(0, infoTitle, null, okLabel, 0, null, downloadCardsHelp, font, lineHeight, textHeight);
				drawRow(graphics, currentDialog);
				switchScreen(207, 1);
			}
			break;
		case -2:
		case -1:
			((Paginator)screenStack.lastElement()).moveSelection(event);
			// After the move, the left soft key shows the action label on database rows and the
			// select label on the two fixed rows.
			if (((Paginator)screenStack.lastElement()).getCursor() < ((Paginator)screenStack.lastElement()).getItemCount() - 1) {
				((Paginator)screenStack.lastElement()).setLevel(26);
				((Paginator)screenStack.lastElement()).setDescription(actionLabel);
			} else {
				((Paginator)screenStack.lastElement()).setLevel(0);
				((Paginator)screenStack.lastElement()).setDescription(selectLabel);
			}
			drawPage(graphics, (Paginator)screenStack.lastElement());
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
			drawPage(graphics, (Paginator)screenStack.lastElement());
			switchScreen(210, 0);
			break;
		case -6:
		case -5:
			switch(((Paginator)screenStack.lastElement()).getCursor()) {
			case 1: {
				// Open: the header's language pair is cached first. The menu is then popped, so
				// the database list is on top again and its selected row names the new folder
				// page.
				byte[] data = store.getDbHeader(((Paginator)screenStack.elementAt(1)).getCursor() - 1);
				firstLang = ArcAnimator.bytesToShort(data[62], data[63]);
				languageIdSecond = ArcAnimator.bytesToShort(data[64], data[65]);
				screenStack.removeElementAt(screenStack.size() - 1);
				int index = ((Paginator)screenStack.elementAt(1)).getCursor() - 1;
				store.loadTree(index, ((ItemImage)((Paginator)screenStack.elementAt(1)).getItems().elementAt(index)).getText());
				String label = ((ItemImage)((Paginator)screenStack.lastElement()).getItems().elementAt(((Paginator)screenStack.lastElement()).getCursor() - 1)).getText();
				// The folder page starts with a count of (0) and the action key, and its rows are
				// the names from CodeUtil.listNames added as type-21 items.
				screenStack.addElement(new Paginator(17, label, "(0)", actionLabel, 26, upLabel, null));
				String [] items = TreeNode.listChildren(new byte [] {0, 0, 0, 0, 0, 0, 0, 0});
				for (int counter = 0; counter < items.length; counter += 1)((Paginator)screenStack.lastElement()).addItem(new ItemImage(21, items[counter]));
				// New users see the information dialog first; handleLanguageChoiceKey then moves
				// on to screen 220.
				if (!finished) {
					currentDialog = new TextPaginator(0, infoTitle, null, okLabel, 0, null, new StringBuffer().append(infoHeader).append(separator).append(newUserInfoText).toString(), font, lineHeight, textHeight);
					drawRow(graphics, currentDialog);
					switchScreen(208, 1);
				} else {
					screenState = 220;
					drawPage(graphics, (Paginator)screenStack.lastElement());
					switchScreen(220, 1);
				}
				break;
			}
			case 2: {
				// New subfolder: the database is opened first so CodeUtil.countEntries counts
				// within it. At 125 or more the limit dialog is shown; otherwise a text box of up
				// to 31 characters takes the name, and its commands come back to this canvas as
				// its CommandListener.
				int index = ((Paginator)screenStack.elementAt(1)).getCursor() - 1;
				store.loadTree(index, ((ItemImage)((Paginator)screenStack.elementAt(1)).getItems().elementAt(index)).getText());
				byte[] items1 = new byte[8];
				for (int counter1 = 0; counter1 < items1.length; counter1 += 1)items1[counter1] = 0;
				if (TreeNode.countChildren(items1) >= 125) {
					currentDialog = new TextPaginator(0, infoTitle, null, okLabel, 0, null, maxSubfoldersMessage, font, lineHeight, textHeight);
					drawRow(graphics, currentDialog);
					switchScreen(217, 1);
				} else {
					textBox = new TextBox(subfolderNameLabel, null, 31, TextField.ANY);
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
				String label1 = ((ItemImage)((Paginator)screenStack.elementAt(1)).getItems().elementAt(((Paginator)screenStack.elementAt(1)).getCursor() - 1)).getText();
				textBox = new TextBox(databaseNameLabel, label1, 20, TextField.ANY);
				textBox.addCommand(okCommand);
				textBox.addCommand(cancelCommand);
				textBox.setCommandListener(this);
				midlet.display.setCurrent(textBox);
				break;
			}
			case 4:
				// Change languages: shows the first help dialog of the two-step language flow.
				currentDialog = new TextPaginator(0, infoTitle, null, okLabel, 0, backLabel, languageFrontHelp, font, lineHeight, textHeight);
				drawRow(graphics, currentDialog);
				switchScreen(213, 1);
				break;
			case 5:
				// Delete: asks for confirmation with yes and no keys before anything is removed.
				currentDialog = new TextPaginator(0, confirmLabel, null, yesLabel, 0, noLabel, confirmDeleteMessage, font, lineHeight, textHeight);
				drawRow(graphics, currentDialog);
				switchScreen(218, 1);
				break;
			}
			break;
		case -2:
		case -1:
			((Paginator)screenStack.lastElement()).moveSelection(event);
			drawPage(graphics, (Paginator)screenStack.lastElement());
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
			drawPage(graphics, (Paginator)screenStack.lastElement());
			switchScreen(212, -1);
			break;
		case -6:
		case -5:
			screenStack.addElement(new Paginator(0, knownLanguageLabel, null, selectLabel, 0, backLabel, null));
			if (languageCodes == null) languageCodes = store.loadLanguagePrefs();
			ArcAnimator.addEntries(screenStack, languageCodes, myLanguagesLabel, allLanguagesLabel, languageNames, languageNamesSorted);
			// Both stored languages are read here, so the second list can be preselected later
			// without another header read.
			byte[] data = store.getDbHeader(((Paginator)screenStack.elementAt(1)).getCursor() - 1);
			firstLang = ArcAnimator.bytesToShort(data[62], data[63]);
			languageIdSecond = ArcAnimator.bytesToShort(data[64], data[65]);
			// languagePosition gives the row of firstLang in the new list. Moving down position-1
			// times from the initial row reaches it; position 4 means three moves.
			int position = ArcAnimator.findIndex(firstLang, screenStack, languageNames);
			// preselect the database's current language
			for (int counter = 1; counter < position; counter += 1)((Paginator)screenStack.lastElement()).moveSelection(-2);
			drawPage(graphics, (Paginator)screenStack.lastElement());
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
			currentDialog = new TextPaginator(0, infoTitle, null, okLabel, 0, backLabel, languageFrontHelp, font, lineHeight, textHeight);
			drawRow(graphics, currentDialog);
			switchScreen(213, -1);
			break;
		case -6:
		case -5:
			if (((Paginator)screenStack.lastElement()).getCursor() == 1 && ((Paginator)screenStack.lastElement()).getCursor() == 2 + languageCodes.length) {
				break;
			}
			firstLang = ArcAnimator.indexOfString(((ItemImage)((Paginator)screenStack.lastElement()).getItems().elementAt(((Paginator)screenStack.lastElement()).getCursor() - 1)).getText(), languageNames);
			currentDialog = new TextPaginator(0, infoTitle, null, okLabel, 0, backLabel, languageBackHelp, font, lineHeight, textHeight);
			drawRow(graphics, currentDialog);
			switchScreen(215, 1);
			break;
		case -2:
			// step over the header rows of the language list
			if (languageCodes == null) {
				if (((Paginator)screenStack.lastElement()).getCursor() != ((Paginator)screenStack.lastElement()).getItemCount()) {
					((Paginator)screenStack.lastElement()).moveSelection(command);
				} else {
					((Paginator)screenStack.lastElement()).moveSelection(command);
					((Paginator)screenStack.lastElement()).moveSelection(command);
				}
			} else {
				if (((Paginator)screenStack.lastElement()).getCursor() == ((Paginator)screenStack.lastElement()).getItemCount() || ((Paginator)screenStack.lastElement()).getCursor() == 1 + languageCodes.length) {
					((Paginator)screenStack.lastElement()).moveSelection(command);
				}
				((Paginator)screenStack.lastElement()).moveSelection(command);
			}
			drawPage(graphics, (Paginator)screenStack.lastElement());
			repaint();
			break;
		case -1:
			if (languageCodes == null) {
				if (((Paginator)screenStack.lastElement()).getCursor() != 2) {
					((Paginator)screenStack.lastElement()).moveSelection(command);
				} else {
					((Paginator)screenStack.lastElement()).moveSelection(command);
					((Paginator)screenStack.lastElement()).moveSelection(command);
				}
			} else {
				if (((Paginator)screenStack.lastElement()).getCursor() == 2 || ((Paginator)screenStack.lastElement()).getCursor() == 3 + languageCodes.length) {
					((Paginator)screenStack.lastElement()).moveSelection(command);
				}
				((Paginator)screenStack.lastElement()).moveSelection(command);
			}
			drawPage(graphics, (Paginator)screenStack.lastElement());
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
			drawPage(graphics, (Paginator)screenStack.lastElement());
			switchScreen(214, -1);
			break;
		case -6:
		case -5:
			screenStack.addElement(new Paginator(0, learningLanguageLabel, null, selectLabel, 0, backLabel, null));
			ArcAnimator.addEntries(screenStack, languageCodes, myLanguagesLabel, allLanguagesLabel, languageNames, languageNamesSorted);
			int position = ArcAnimator.findIndex(languageIdSecond, screenStack, languageNames);
			// preselect the database's current language
			for (int counter = 1; counter < position; counter += 1)((Paginator)screenStack.lastElement()).moveSelection(-2);
			drawPage(graphics, (Paginator)screenStack.lastElement());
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
			currentDialog = new TextPaginator(0, infoTitle, null, okLabel, 0, backLabel, languageBackHelp, font, lineHeight, textHeight);
			drawRow(graphics, currentDialog);
			switchScreen(215, -1);
			break;
		case -6:
		case -5:
			if (((Paginator)screenStack.lastElement()).getCursor() == 1 && ((Paginator)screenStack.lastElement()).getCursor() == 2 + languageCodes.length) {
				break;
			}
			languageIdSecond = ArcAnimator.indexOfString(((ItemImage)((Paginator)screenStack.lastElement()).getItems().elementAt(((Paginator)screenStack.lastElement()).getCursor() - 1)).getText(), languageNames);
			drawLoading(graphics);
			repaint();
			serviceRepaints();
			// Both language lists are popped, leaving the action menu on top and the database list
			// at element 1; that list's selection gives the store index to update.
			screenStack.removeElementAt(screenStack.size() - 1);
			screenStack.removeElementAt(screenStack.size() - 1);
			store.setPredefinedLanguages(((Paginator)screenStack.elementAt(1)).getCursor() - 1, firstLang, languageIdSecond);
			currentDialog = new TextPaginator(0, infoTitle, null, okLabel, 0, null, savedMessage, font, lineHeight, textHeight);
			drawRow(graphics, currentDialog);
			switchScreen(217, 1);
			break;
		case -2:
			// step over the header rows of the language list
			if (languageCodes == null) {
				if (((Paginator)screenStack.lastElement()).getCursor() != ((Paginator)screenStack.lastElement()).getItemCount()) {
					((Paginator)screenStack.lastElement()).moveSelection(command);
				} else {
					((Paginator)screenStack.lastElement()).moveSelection(command);
					((Paginator)screenStack.lastElement()).moveSelection(command);
				}
			} else {
				if (((Paginator)screenStack.lastElement()).getCursor() == ((Paginator)screenStack.lastElement()).getItemCount() || ((Paginator)screenStack.lastElement()).getCursor() == 1 + languageCodes.length) {
					((Paginator)screenStack.lastElement()).moveSelection(command);
				}
				((Paginator)screenStack.lastElement()).moveSelection(command);
			}
			drawPage(graphics, (Paginator)screenStack.lastElement());
			repaint();
			break;
		case -1:
			if (languageCodes == null) {
				if (((Paginator)screenStack.lastElement()).getCursor() != 2) {
					((Paginator)screenStack.lastElement()).moveSelection(command);
				} else {
					((Paginator)screenStack.lastElement()).moveSelection(command);
					((Paginator)screenStack.lastElement()).moveSelection(command);
				}
			} else {
				if (((Paginator)screenStack.lastElement()).getCursor() == 2 || ((Paginator)screenStack.lastElement()).getCursor() == 3 + languageCodes.length) {
					((Paginator)screenStack.lastElement()).moveSelection(command);
				}
				((Paginator)screenStack.lastElement()).moveSelection(command);
			}
			drawPage(graphics, (Paginator)screenStack.lastElement());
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
			drawPage(graphics, (Paginator)screenStack.lastElement());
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
			drawPage(graphics, (Paginator)screenStack.lastElement());
			switchScreen(212, -1);
			break;
		case -6:
		case -5:
			// The index is taken before the pop, from the database list's selection, and is used
			// for both the store and the list row.
			int index = ((Paginator)screenStack.elementAt(1)).getCursor() - 1;
			store.deleteDatabase(index);
			screenStack.removeElementAt(screenStack.size() - 1);
			((Paginator)screenStack.elementAt(1)).getItems().removeElementAt(index);
			if (((Paginator)screenStack.elementAt(1)).getCursor() == ((Paginator)screenStack.elementAt(1)).getItemCount()) {
				((Paginator)screenStack.elementAt(1)).setLevel(0);
				((Paginator)screenStack.elementAt(1)).setDescription(selectLabel);
			}
			// The done dialog is shown with the database list now on top of the stack.
			currentDialog = new TextPaginator(0, infoTitle, null, okLabel, 0, null, deleteDoneText, font, lineHeight, textHeight);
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
			drawPage(graphics, (Paginator)screenStack.lastElement());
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
/*
 * Key handling for a stack of menu screens drawn on a MIDP Canvas: folder contents, folder and
 * card menus, sharing options, language lists, and text dialogs for info, examples, upload results
 * and downloads. Each handler gets a raw key code and acts on the Paginator at the top of
 * screenStack, or on currentDialog. It redraws into the shared graphics and calls switchScreen
 * with the next state, so the state picks the handler for the next key. Handlers share
 * screenStack, cards, loaderThread and store with the static fields of Chunk and CardBuffer. Any
 * handler that empties cards or leaves a folder first waits for loaderThread to end.
 */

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
	private String enterIdHint = "Zadejte ID (identifika\u010dn\u00ed \u010d\u00edslo) karti\u010dek ke " +
		"sta\u017een\u00ed. P\u0159ehled karti\u010dek ke sta\u017een\u00ed naleznete na " +
		"www.cardshare.example/search";
	private String downloadCardsLabel = "St\u00e1hnout karti\u010dky";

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
					getItems().elementAt(((Paginator)screenStack.lastElement()).getCursor() - 1)).getIndex() ==
					21)
				{
					String name = ((ItemImage)((Paginator)screenStack.lastElement()).
						getItems().elementAt(((Paginator)screenStack.lastElement()).getCursor() - 1)).getText();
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
						if (((ItemImage)items.elementAt(i)).getIndex() == 21)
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
					((Paginator)screenStack.lastElement()).moveSelection(-2);
					// -6 shows the new folder menu. -5 goes straight through
					// handleFolderCommand(-6), acting on the menu just pushed.
					if (keyCode == -6)
					{
						drawPage(graphics, (Paginator)screenStack.lastElement());
						switchScreen(240, 0);
						if (finished == false)
						{
							finished = true;
							store.saveSettings();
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
							screenStack.elementAt(i + 2)).getCursor();
					byte ancestorIndex = TreeNode.countChildren(prefixCodes);
					// The count from countAncestors is subtracted so that rows listed before the
					// cards don't shift the card index. For example, selected row 5 with an
					// ancestor count of 2 gives cards index 2.
					int selectedIndex = ((Paginator)screenStack.lastElement()).getCursor() - 1 - ancestorIndex;
					String name = ((Card)cards.elementAt(selectedIndex)).getName(); 
					((Paginator)screenStack.lastElement()).
						getItems().elementAt(((Paginator)screenStack.lastElement()).getCursor() - 1);
					// Card menu; the image of the daily-practice row comes from the card's level
					// through Util.getBoxImage.
					screenStack.addElement(new Paginator(0,
						cardPrefix  + name, null, selectLabel,
						0, backLabel, new ItemImage [] {
							new ItemImage(27, showDetailsLabel),
							new ItemImage(19, changeQuestionLabel),
							new ItemImage(19, changeAnswerLabel),
							new ItemImage(ArcAnimator.dailyCheckboxIcon(((Card)cards.elementAt(selectedIndex)).getLevel()), useInDailyLabel),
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
			((Paginator)screenStack.lastElement()).moveSelection(keyCode);
			if (((Paginator)screenStack.lastElement()).getItems().size() != 0)
			{
				if (((ItemImage)((Paginator)screenStack.lastElement()).
					getItems().elementAt(((Paginator)screenStack.lastElement()).getCursor() - 1)).getIndex() ==
					21)
				{
					((Paginator)screenStack.lastElement()).setLevel(26);
					((Paginator)screenStack.lastElement()).setDescription(actionLabel);
				}
				else
				{
					((Paginator)screenStack.lastElement()).setLevel(0);
					((Paginator)screenStack.lastElement()).setDescription(actionLabel);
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
				((Paginator)screenStack.lastElement()).setSubtitle("hodiny");
				drawPage(graphics, (Paginator)screenStack.lastElement());
				switchScreen(220, -1);
				int folderId = ((Paginator)screenStack.elementAt(1)).getCursor() - 1;
				byte[] prefixCodes = new byte [8];
				for (int i = 0; i < prefixCodes.length; i++)
					prefixCodes[i] = 0;
				for (int i = 0; i < screenStack.size() - 3; i++)
					prefixCodes[i] = (byte)((Paginator)screenStack.elementAt(i + 2)).getCursor();
				// The loader fills cards and updates this Paginator in place; it is started, then
				// lowered to minimum priority.
				store.configure(folderId, null, cards, false, false, prefixCodes, (Paginator)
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
			switch (((Paginator)screenStack.lastElement()).getCursor())
			{
				case 1:
				// Index -1 means a language was never chosen. Sharing is blocked until both
				// languages and the name are set, and the hint is shown in state 223.
				if (Chunk.knownLanguage == -1 || Chunk.learningLanguage == -1 ||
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
				if (Chunk.keywords == null || Chunk.keywords == "")
				{
					if (((ItemImage)((Paginator)screenStack.lastElement()).getItems().
						elementAt(7)).getIndex() == 7)
					{
						currentDialog = new TextPaginator(0,
							infoTitle, null, okLabel, 0, backLabel,
							fieldPrefix + keywordsLabel + keywordsMissingWarning,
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
					languageCodes = store.loadLanguagePrefs();
				ArcAnimator.addEntries(screenStack, languageCodes, myLanguagesLabel, allLanguagesLabel,
					languageNames, languageNamesSorted);
				int position = ArcAnimator.findIndex(Chunk.knownLanguage, screenStack, languageNames);
				for (int i = 1; i < position; i++)
					((Paginator)screenStack.lastElement()).moveSelection(-2);
				drawPage(graphics, (Paginator)screenStack.lastElement());
				switchScreen(225, 1);
				break;
				case 3:
				screenStack.addElement(new Paginator(0,
					learningLanguageLabel, null, selectLabel, 0,
					backLabel, null));
				if (languageCodes == null)
					languageCodes = store.loadLanguagePrefs();
				ArcAnimator.addEntries(screenStack, languageCodes, myLanguagesLabel, allLanguagesLabel,
					languageNames, languageNamesSorted);
				position = ArcAnimator.findIndex(Chunk.learningLanguage, screenStack, languageNames);
				for (int i = 1; i < position; i++)
					((Paginator)screenStack.lastElement()).moveSelection(-2);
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
				// Keywords are kept in Chunk.keywords and the comment in Chunk.comment,
				// each up to 128 characters.
				textBox = new TextBox(keywordsLabel, Chunk.keywords, 128,
				TextField.ANY);
				textBox.addCommand(okCommand);
				textBox.addCommand(cancelCommand);
				textBox.setCommandListener(this);
				midlet.display.setCurrent(textBox);
				break;
				case 6:
				textBox = new TextBox(commentLabel, Chunk.comment, 128,
				TextField.ANY);
				textBox.addCommand(okCommand);
				textBox.addCommand(cancelCommand);
				textBox.setCommandListener(this);
				midlet.display.setCurrent(textBox);
				break;
				case 7:
				// The example text lives in Chunk.example; state 224 passes the next keys to
				// handlePreviewCommand.
				currentDialog = new TextPaginator(0,
					exampleLabel, null, generateLabel, 0, saveLabel,
					Chunk.example, font, lineHeight, textHeight);
				drawRow(graphics, currentDialog);
				switchScreen(224, 1);
				break;
				case 8:
				{
				// toggle the item between types 7 and 8
				if (((ItemImage)((Paginator)screenStack.lastElement()).getItems().
					elementAt(7)).getIndex() == 7)
					((ItemImage)((Paginator)screenStack.lastElement()).getItems().
						elementAt(7)).setIndex(8);
				else
					((ItemImage)((Paginator)screenStack.lastElement()).getItems().
						elementAt(7)).setIndex(7);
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
			Library.entries = null;
			screenStack.removeElementAt(screenStack.size() - 1);
			drawPage(graphics, (Paginator)screenStack.lastElement());
			switchScreen(240, -1);
			break;
			case -2:
			case -1:
			((Paginator)screenStack.lastElement()).moveSelection(keyCode);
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
				elementAt(screenStack.size() - 1)).getCursor() - 1)).
				setText(new StringBuffer().append(editExampleLabel).append(" (").
				append(Chunk.example).append(")").toString());
			drawPage(graphics, (Paginator)screenStack.lastElement());
			switchScreen(222, -1);
			break;
			case -6:
			case -5:
			// Select builds a new example from CardBuffer.entries and redraws it, staying in the
			// same state so it can be regenerated again.
			Chunk.example = ArcAnimator.summarizeEntries(Library.entries);
			currentDialog = new TextPaginator(0,
				exampleLabel, null, generateLabel, 0, saveLabel,
				Chunk.example, font, lineHeight, textHeight);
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
			if ((((Paginator)screenStack.lastElement()).getCursor() == 1 &&
				((Paginator)screenStack.lastElement()).getCursor() == 2 + languageCodes.length))
				break;
			// The list title tells which field is being set: the known language goes to row 1 and
			// Chunk.knownLanguage, the learned one to row 2 and Chunk.learningLanguage.
			if (((Paginator)screenStack.lastElement()).getTitle().equals(knownLanguageLabel))
			{
				// The chosen row's text is looked up in languageNames to get the stored index;
				// pickOrDefault then shows that name, or undefinedLabel when nothing matches.
				Chunk.knownLanguage = ArcAnimator.indexOfString(((ItemImage)((Paginator)screenStack.
					lastElement()).getItems().elementAt(((Paginator)screenStack.
				lastElement()).getCursor() - 1)).getText(), languageNames);
				screenStack.removeElementAt(screenStack.size() - 1);
				((ItemImage)((Paginator)screenStack.lastElement()).getItems().elementAt(1)).
					setText(new StringBuffer().append(knownLanguageLabel).append("  ").
					append("(").append(ArcAnimator.pickOrDefault(Chunk.knownLanguage, languageNames, undefinedLabel)).
					append(")").toString());
			}
			else
			{
				Chunk.learningLanguage = ArcAnimator.indexOfString(((ItemImage)((Paginator)screenStack.lastElement()).getItems().elementAt(((Paginator)
					screenStack.lastElement()).getCursor() - 1)).getText(), languageNames);
				screenStack.removeElementAt(screenStack.size() - 1);
				((ItemImage)((Paginator)screenStack.lastElement()).getItems().
					elementAt(2)).setText(new StringBuffer().append(learningLanguageLabel).append("  ").
					append("(").append(ArcAnimator.pickOrDefault(Chunk.learningLanguage, languageNames, undefinedLabel)).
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
				if (((Paginator)screenStack.lastElement()).getCursor() !=
					((Paginator)screenStack.lastElement()).getItemCount())
					((Paginator)screenStack.lastElement()).moveSelection(keyCode);
				else
				{
					((Paginator)screenStack.lastElement()).moveSelection(keyCode);
					((Paginator)screenStack.lastElement()).moveSelection(keyCode);
				}
			}
			else
			{
				// Rows are: 1 header, 2 to 1+n my languages, 2+n header, then all languages. With
				// n = 3, moving down from row 4 takes two steps and lands on 6; from the last row
				// it wraps past row 1.
				if (((Paginator)screenStack.lastElement()).getCursor() == ((Paginator)screenStack.lastElement()).getItemCount() ||
					((Paginator)screenStack.lastElement()).getCursor() == 1 + languageCodes.length)
					((Paginator)screenStack.lastElement()).moveSelection(keyCode);
				((Paginator)screenStack.lastElement()).moveSelection(keyCode);
			}
			drawPage(graphics, (Paginator)screenStack.lastElement());
			repaint();
			break;
			case -1:
			if (languageCodes == null)
			{
				// Moving up from row 2 takes two steps so the cursor skips the header in row 1.
				if (((Paginator)screenStack.lastElement()).getCursor() != 2)
					((Paginator)screenStack.lastElement()).moveSelection(keyCode);
				else
				{
					((Paginator)screenStack.lastElement()).moveSelection(keyCode);
					((Paginator)screenStack.lastElement()).moveSelection(keyCode);
				}
			}
			else
			{
				// Moving up from row 2 or from 3+n, the first row after each header, takes two
				// steps. With n = 3, row 6 goes to 4.
				if (((Paginator)screenStack.lastElement()).getCursor() == 2 ||
					((Paginator)screenStack.lastElement()).getCursor() == 3 + languageCodes.length)
					((Paginator)screenStack.lastElement()).moveSelection(keyCode);
				((Paginator)screenStack.lastElement()).moveSelection(keyCode);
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
			if (Chunk.keywords.equals(""))
				Chunk.keywords = " ";
			if (Chunk.comment.equals(""))
				Chunk.comment = " ";
			// Both vectors are kept in locals because the static fields are set to null after the
			// transfer.
			Vector items = Chunk.items;
			Vector entries = Library.entries;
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
			boolean hidden;
			if (((ItemImage)((Paginator)screenStack.lastElement()).getItems().
				elementAt(7)).getIndex() == 7)
				hidden = false;
			else
				hidden = true;
			syncTask.setPrepojiSlovniky(((Chunk)items.elementAt(0)).getName(),
				Chunk.example, Chunk.keywords, Chunk.comment,
				Chunk.knownLanguage, Chunk.learningLanguage, hidden,
				(byte)Chunk.depth, items, entries);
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
			Library.entries = null;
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
/*
 * Key handling for a flash-card canvas: folder browsing and folder actions, downloading cards by
 * ID through a sync task, and sharing a folder tree. Every handler takes a key code and routes it
 * by key group. Slow work runs on a second thread: a SyncNet command, or a RecordStorage load set
 * up with configure. The result is shown by building a TextPaginator dialog or Paginator page,
 * drawing it into the shared graphics field and calling switchScreen. screenStack holds the page
 * hierarchy, and the cursors of its pages make up the 8-byte folder path passed to TreeNode and
 * the store. The static Chunk.items and CardBuffer.buffers carry the data of a running share or
 * download and are set to null once that task has finished.
 */

  private String downloadedSavingText = "Sta\u017eeno, ukl\u00e1d\u00e1m do pam\u011bti..";
  private String deleteConfirmText = "Chcete opravdu odstranit vybranou slo\u017Eku a v\u0161echny v n\u00ED p\u0159\u00EDpadn\u011B obsa\u017Een\u00E9 podslo\u017Eky a karti\u010Dky? Slo\u017Eka bude p\u0159i synchronizaci automaticky odstran\u011Bna i na va\u0161em po\u010D\u00EDta\u010Di.";
  String sixLabel = "6";
  String tenLabel = "10";
  String twoToSixLabel = "2 - 6";
  String fourToTenLabel = "4 - 10";
  String tenToTwentyLabel = "10 - 20";

  /**
   * Handles the download screen. The key pair -11/-7 cancels the sync task. The pair -6/-5 runs
   * the download with an animated wait dialog and then shows the outcome. The keys -2/-1 scroll
   * the dialog.
   */
  private void handleSyncCommand2(int key) {
    Thread thread = null;
    switch (key) {
      case -11:
      case -7:
        // Command 999 is run, and this handler waits for it in 50 ms polls before it releases the
        // task.
        this.syncTask.setCommand(999);
        thread = new Thread(this.syncTask);
        thread.start();
        try {
          while (thread.isAlive()) {
            Thread.sleep(50L);
          }
        } catch (InterruptedException e3) {
        }
        // The task's static buffers and the task are dropped only after the thread has ended, so
        // the running task never sees them become null.
        Chunk.items = null;
        Library.entries = null;
        this.syncTask = null;
        this.currentDialog = new TextPaginator(0, this.downloadCardsLabel, null, this.enterLabel, 0, this.backLabel,
            this.enterIdHint, this.font, this.lineHeight, this.textHeight);
        drawRow(this.graphics, this.currentDialog);
        // Returns to the ID-entry dialog, screen 231.
        switchScreen(231, -1);
        break;
      case -6:
      case -5:
        // Command 111 runs the download, and the loop below redraws the wait dialog every frame
        // until the thread ends.
        this.syncTask.setCommand(111);
        thread = new Thread(this.syncTask);
        thread.start();
        // Counts the frames 0..3 to add 0, 1, 2 or 3 dots after the connecting text. At 350 ms a
        // frame, a full cycle of dots takes about 1.4 s.
        int waitFrame = 0;
        try {
          while (thread.isAlive()) {
            // Once the task reports status 1, the saving text replaces the dots and waitFrame
            // stops advancing.
            if (this.syncTask.status == 1) {
              this.currentDialog = new TextPaginator(0, this.infoTitle, null, null, 0, null, this.downloadedSavingText,
                  this.font, this.lineHeight, this.textHeight);
            } else if (waitFrame == 0) {
              this.currentDialog = new TextPaginator(0, this.infoTitle, null, null, 0, null, this.connectingMessage2,
                  this.font, this.lineHeight, this.textHeight);
              ++waitFrame;
            } else if (waitFrame == 1) {
              this.currentDialog = new TextPaginator(0, this.infoTitle, null, null, 0, null,
                  new StringBuffer().append(this.connectingMessage2).append(".").toString(), this.font, this.lineHeight,
                  this.textHeight);
              ++waitFrame;
            } else if (waitFrame == 2) {
              this.currentDialog = new TextPaginator(0, this.infoTitle, null, null, 0, null,
                  new StringBuffer().append(this.connectingMessage2).append("..").toString(), this.font,
                  this.lineHeight, this.textHeight);
              ++waitFrame;
            } else if (waitFrame == 3) {
              this.currentDialog = new TextPaginator(0, this.infoTitle, null, null, 0, null,
                  new StringBuffer().append(this.connectingMessage2).append("...").toString(), this.font,
                  this.lineHeight, this.textHeight);
              waitFrame = 0;
            }
            // Pushes the frame to the display at once because this loop holds the calling thread.
            // This is skipped on screen 1000.
            if (this.screenState != 1000) {
              repaint();
              serviceRepaints();
            }
            drawRow(this.graphics, this.currentDialog);
            Thread.sleep(350L);
          }
        } catch (InterruptedException e2) {
        }
        // A result code below 2 ends the sync: the task is released and its message is shown with
        // a single OK on screen 235.
        if (this.syncTask.getResultCode() < 2) {
          String message = null;
          if (this.syncTask.getErrorText() != null) {
            message = this.syncTask.getErrorText();
          } else {
            // Used when the task gave no error text, so the dialog never gets a null body.
            message = "Server sent no message.";
          }
          Chunk.items = null;
          Library.entries = null;
          this.syncTask = null;
          this.currentDialog = new TextPaginator(0, this.infoTitle, null, this.okLabel, 0, null, message, this.font,
              this.lineHeight, this.textHeight);
          drawRow(this.graphics, this.currentDialog);
          switchScreen(235, 1);
        } else {
          // For other results the message is kept in pendingMessage2 and syncTask stays set, so
          // that the yes/no answer on screen 234 can still use it.
          String message = this.syncTask.getErrorText();
          this.pendingMessage2 = message;
          this.currentDialog = new TextPaginator(0, this.infoTitle, null, this.yesLabel, 0, this.noLabel, message,
              this.font, this.lineHeight, this.textHeight);
          drawRow(this.graphics, this.currentDialog);
          switchScreen(234, 1);
        }
        break;
      case -2:
      case -1:
        // Scroll keys move the dialog's text and redraw it without changing the screen.
        this.currentDialog.scroll(key);
        drawRow(this.graphics, this.currentDialog);
        repaint();
        break;
    }
  }

  /**
   * Handles the share confirmation dialog. The pair -11/-7 cancels any prepared task and backs
   * out. The pair -6/-5 uploads with the stored credentials or, without them, shows the
   * registration notice. The keys -2/-1 scroll.
   */
  private void handleShareCommand(int key) {
    Thread thread = null;
    switch (key) {
      case -11:
      case -7:
        // Command 112 releases the prepared share task. It runs only when a task exists, because
        // this key can arrive after the task was already cleared.
        if (this.syncTask != null) {
          this.syncTask.setCommand(112);
          thread = new Thread(this.syncTask);
          thread.start();
          try {
            while (thread.isAlive()) {
              Thread.sleep(50L);
            }
          } catch (InterruptedException e1) {
          }
          Chunk.items = null;
          Library.entries = null;
          this.syncTask = null;
        }
        // Reprocesses -7 as if it had been pressed on screen 240.
        this.screenState = 240;
        handleKey(-7);
        break;
      case -6:
      case -5:
        // An upload needs both an email and a password. Otherwise the prepared task is released
        // and the registration notice is shown.
        if (this.userEmail != null && this.password != null) {
          // Command 113 performs the upload. The loop polls every 350 ms, and the task's error
          // text becomes the result dialog body on screen 235.
          this.syncTask.setCommand(113);
          thread = new Thread(this.syncTask);
          thread.start();
          try {
            while (thread.isAlive()) {
              Thread.sleep(350L);
            }
          } catch (InterruptedException e1) {
          }
          String message = this.syncTask.getErrorText();
          Chunk.items = null;
          Library.entries = null;
          this.syncTask = null;
          this.currentDialog = new TextPaginator(0, this.infoTitle, null, this.okLabel, 0, null, message, this.font,
              this.lineHeight, this.textHeight);
          drawRow(this.graphics, this.currentDialog);
          switchScreen(235, 1);
          break;
        }
        if (this.syncTask != null) {
          this.syncTask.setCommand(112);
          thread = new Thread(this.syncTask);
          thread.start();
          try {
            while (thread.isAlive()) {
              Thread.sleep(50L);
            }
          } catch (InterruptedException e1) {
          }
          Chunk.items = null;
          Library.entries = null;
          this.syncTask = null;
        }
        // The registration notice offers OK and Back on screen 480.
        this.currentDialog = new TextPaginator(0, this.infoTitle, null, this.okLabel, 0, this.backLabel,
            this.msgRegisterInfo, this.font, this.lineHeight, this.textHeight);
        drawRow(this.graphics, this.currentDialog);
        switchScreen(480, 1);
        break;
      case -2:
      case -1:
        this.currentDialog.scroll(key);
        drawRow(this.graphics, this.currentDialog);
        repaint();
        break;
    }
  }

  /**
   * Every action key on the share result dialog returns through screen 240 as a -7 press, and
   * scroll keys move the text.
   */
  private void handleShareResultCommand(int key) {
    switch (key) {
      case -11:
      case -7:
      case -6:
      case -5:
        this.screenState = 240;
        handleKey(-7);
        break;
      case -2:
      case -1:
        this.currentDialog.scroll(key);
        drawRow(this.graphics, this.currentDialog);
        repaint();
        break;
    }
  }

  /**
   * Handles a folder listing with its action menu on top. The pair -11/-7 pops the top page and
   * reloads the listing it uncovers. The pair -6/-5 runs the menu entry at the cursor (2..11). The
   * keys -2/-1 move the cursor and step over some entries.
   */
  private void handleFolderCommand(int key) {
    switch (key) {
      case -11:
      case -7:
        // Pops the top page. With exactly three pages left, the uncovered page is the root
        // listing, and it is only redrawn, not reloaded.
        this.screenStack.removeElementAt(this.screenStack.size() - 1);
        if (this.screenStack.size() == 3) {
          drawPage(this.graphics, (Paginator) this.screenStack.lastElement());
          switchScreen(220, 0);
          return;
        }
        ((Paginator) this.screenStack.lastElement()).setSubtitle("hodiny");
        drawPage(this.graphics, (Paginator) this.screenStack.lastElement());
        switchScreen(220, 0);
        {
          // Chapter index = element 1's cursor minus one, so cursor 1 selects index 0.
          int chapter = ((Paginator) this.screenStack.elementAt(1)).getCursor() - 1;
          byte[] path = new byte[8];
          int i = 0;
          while (i < path.length) {
            path[i] = 0;
            ++i;
          }
          i = 0;
          // Fills path[0..size-4] from the cursors of elements 2..size-2, the path of the
          // uncovered listing, and leaves the remaining bytes 0.
          while (i < this.screenStack.size() - 3) {
            path[i] = (byte) ((Paginator) this.screenStack.elementAt(i + 2)).getCursor();
            ++i;
          }
          this.store.configure(chapter, null, this.cards, false, false, path,
              (Paginator) this.screenStack.lastElement(), false, false, 0, false);
        }
        // The load is not awaited: the handler returns while the store fills the listing, and the
        // thread is lowered to minimum priority (1) after it starts.
        this.loaderThread = new Thread(this.store);
        this.loaderThread.start();
        this.loaderThread.setPriority(1);
        break;
      case -6:
      case -5:
        // The entry number selects the action. Entries 8 and 9 have no case here, so firing on
        // them does nothing.
        switch (((Paginator) this.screenStack.lastElement()).getCursor()) {
          case 2:
            // Entry 2 opens the selected folder. The action menu is removed first, so the
            // listing's own cursor becomes the last byte of the new path.
            this.screenStack.removeElementAt(this.screenStack.size() - 1);
            byte[] parentPath = new byte[8];
            int idx;
            for (idx = 0; idx < parentPath.length; ++idx) {
              parentPath[idx] = 0;
            }

            // parentPath takes the cursors of elements 2..size-1. For example, cursors 3 then 1
            // give [3,1,0,0,0,0,0,0].
            for (idx = 0; idx < this.screenStack.size() - 2; ++idx) {
              parentPath[idx] = (byte) ((Paginator) this.screenStack.elementAt(idx + 2)).getCursor();
            }

            // The new page's title is the folder prefix plus the text of the item at the listing's
            // cursor (cursor minus one indexes the item vector).
            String folderLevel = ((ItemImage) ((Paginator) this.screenStack.lastElement()).getItems()
                .elementAt(((Paginator) this.screenStack.lastElement()).getCursor() - 1)).getText();
            this.screenStack.addElement(
                new Paginator(0, new StringBuffer().append(this.folderPrefix).append(folderLevel).toString(), "hodiny",
                    null, 0, this.upLabel, null));
            // A null result leaves the new listing with no subfolder rows, and its description and
            // level are not set. The card load still runs.
            String[] childNames = TreeNode.listChildren(parentPath);
            if (childNames != null) {
              ((Paginator) this.screenStack.lastElement()).setDescription(this.actionLabel);
              ((Paginator) this.screenStack.lastElement()).setLevel(26);

              for (idx = 0; idx < childNames.length; ++idx) {
                ((Paginator) this.screenStack.lastElement()).addItem(new ItemImage(21, childNames[idx]));
              }
            }

            drawPage(this.graphics, (Paginator) this.screenStack.lastElement());
            switchScreen(220, 1);
            int fIdx = ((Paginator) this.screenStack.elementAt(1)).getCursor() - 1;
            this.store.configure(fIdx, null, this.cards, false, false, parentPath,
                (Paginator) this.screenStack.lastElement(), false, false, 0, false);
            this.loaderThread = new Thread(this.store);
            this.loaderThread.start();
            this.loaderThread.setPriority(1);
            break;
          case 3:
            // The study menu opens if accountMode is nonzero, the history has entries or adCounter
            // is not negative. Otherwise a notice appears, with a button to update (screen 244)
            // or, when credentials are missing, to fill them in (screen 243).
            if (this.accountMode != 0 || !EntryInfo.history.isEmpty() || this.adCounter >= 0) {
              this.cardIndex = 0;
              this.screenStack.addElement(
                  new Paginator(0, this.studyLabel, null, this.selectLabel, 0, this.backLabel, new ItemImage[] {
                      new ItemImage(22, this.learnNewLabel),
                      new ItemImage(30, this.learnPreviouslyLearnedLabel),
                      new ItemImage(24, this.learnByKnowledgeLabel),
                      new ItemImage(25, this.statisticsTitle) }));
              drawPage(this.graphics, (Paginator) this.screenStack.lastElement());
              switchScreen(250, 1);
            } else if (this.userEmail != null && this.password != null) {
              this.currentDialog = new TextPaginator(0, this.infoTitle, null, this.updateNowLabel, 0, this.backLabel,
                  this.adsNoticeMessage, this.font, this.lineHeight, this.textHeight);
              drawRow(this.graphics, this.currentDialog);
              switchScreen(244, 1);
            } else {
              this.currentDialog = new TextPaginator(0, this.infoTitle, null, this.fillInNowLabel, 0, this.backLabel,
                  new StringBuffer().append(this.adsNoticeMessage).append(this.separator).append(this.separator)
                      .append(this.missingCredentialsText).toString(), this.font, this.lineHeight, this.textHeight);
              drawRow(this.graphics, this.currentDialog);
              switchScreen(243, 1);
            }
            break;
          case 4:
            this.cardIndex = 0;
            this.cards.removeAllElements();
            String addedPath = "";
            int ndx = 0;

            // Joins getTitle of every page from index 2 to the top, each followed by a slash.
            while (ndx < this.screenStack.size() - 2) {
              addedPath = new StringBuffer().append(addedPath)
                  .append(((Paginator) this.screenStack.elementAt(ndx + 2)).getTitle()).append("/").toString();
              ++ndx;
            }

            this.currentDialog = new TextPaginator(0, this.infoTitle, null, this.okLabel, 0, this.backLabel,
                new StringBuffer().append(this.addPrefix).append(addedPath).toString(), this.font, this.lineHeight,
                this.textHeight);
            drawRow(this.graphics, this.currentDialog);
            switchScreen(2450, 1);
            break;
          case 5:
            byte[] folderPath = new byte[8];
            int chapterIdx = 0;
            int curCursor;
            while (chapterIdx < folderPath.length) {
              folderPath[chapterIdx] = 0;
              ++chapterIdx;
            }

            chapterIdx = 0;

            while (chapterIdx < this.screenStack.size() - 3) {
              curCursor = ((Paginator) this.screenStack.elementAt(chapterIdx + 2)).getCursor();
              folderPath[chapterIdx] = (byte) curCursor;
              ++chapterIdx;
            }

            // The selected folder's path uses size-3 bytes. At size 11 all 8 bytes are in use, so
            // a subfolder would need a ninth level, and the limit message on screen 242 is shown
            // instead.
            if (this.screenStack.size() >= 11) {
              this.currentDialog = new TextPaginator(0, this.infoTitle, null, this.okLabel, 0, null, this.maxDepthMessage,
                  this.font, this.lineHeight, this.textHeight);
              drawRow(this.graphics, this.currentDialog);
              switchScreen(242, 1);
            } else if (TreeNode.countChildren(folderPath) >= 125) {
              this.currentDialog = new TextPaginator(0, this.infoTitle, null, this.okLabel, 0, null,
                  this.maxSubfoldersMessage, this.font, this.lineHeight, this.textHeight);
              drawRow(this.graphics, this.currentDialog);
              switchScreen(242, 1);
            } else {
              // The name is entered in a TextBox of at most 31 characters, with no input
              // constraint. The ok or cancel choice comes back to this canvas because it is the
              // box's CommandListener.
              this.textBox = new TextBox(this.subfolderNameLabel, null, 31, TextField.ANY);
              this.textBox.addCommand(this.okCommand);
              this.textBox.addCommand(this.cancelCommand);
              this.textBox.setCommandListener(this);
              this.midlet.display.setCurrent(this.textBox);
            }
            break;
          case 6:
            // Rename pre-fills the box with the name of the item at the cursor of the listing just
            // below the action menu.
            String currentFolder = ((ItemImage) ((Paginator) this.screenStack
                .elementAt(this.screenStack.size() - 2)).getItems().elementAt(
                ((Paginator) this.screenStack.elementAt(this.screenStack.size() - 2)).getCursor() - 1)).getText();
            this.textBox = new TextBox(this.folderNameLabel, currentFolder, 31, TextField.ANY);
            this.textBox.addCommand(this.okCommand);
            this.textBox.addCommand(this.cancelCommand);
            this.textBox.setCommandListener(this);
            this.midlet.display.setCurrent(this.textBox);
            break;
          case 7:
            boolean flag1 = false;
            byte[] deletePath = new byte[8];
            int i2 = 0;
            while (i2 < deletePath.length) {
              deletePath[i2] = 0;
              ++i2;
            }
            for (i2 = 0; i2 < this.screenStack.size() - 3; ++i2) {
              deletePath[i2] = (byte) ((Paginator) this.screenStack.elementAt(i2 + 2)).getCursor();
            }

            // The first top-level folder is selected
            if (deletePath[0] == 1 && deletePath[1] == 0 && deletePath[2] == 0 && deletePath[3] == 0 && deletePath[4] == 0
                && deletePath[5] == 0 && deletePath[6] == 0 && deletePath[7] == 0) {
              flag1 = true;
            }

            byte[] rootPath = new byte[8];
            rootPath[0] = 0;
            rootPath[1] = 0;
            rootPath[2] = 0;
            rootPath[3] = 0;
            rootPath[4] = 0;
            rootPath[5] = 0;
            rootPath[6] = 0;
            rootPath[7] = 0;
            // The confirmation on screen 276 appears unless the selected folder is top-level
            // folder 1 and the root has exactly one child. In that case only the warning on screen
            // 275 is shown.
            if (!flag1 || TreeNode.countChildren(rootPath) != 1) {
              this.currentDialog = new TextPaginator(0, this.confirmLabel, null, this.yesLabel, 0, this.noLabel,
                  this.deleteConfirmText, this.font, this.lineHeight, this.textHeight);
              drawRow(this.graphics, this.currentDialog);
              switchScreen(276, 1);
            } else {
              this.currentDialog = new TextPaginator(0, this.infoTitle, null, this.okLabel, 0, null,
                  this.cannotDeleteFolderMessage, this.font, this.lineHeight, this.textHeight);
              drawRow(this.graphics, this.currentDialog);
              switchScreen(275, 1);
            }
            break;
          case 10:
            // A share starts by resetting Chunk.depth, which then records the deepest level
            // reached relative to the selected folder.
            this.loggedInFlag = 0;
            Chunk.depth = 1;
            this.screenState = -1;
            // With screenState -1, the loading screen is painted and flushed before the blocking
            // work below runs on this thread.
            this.drawLoading(this.graphics);
            repaint();
            serviceRepaints();
            byte[] outerNode = new byte[8];
            int sbi = 0;
            while (sbi < outerNode.length) {
              outerNode[sbi] = 0;
              ++sbi;
            }

            sbi = 0;

            // outerNode becomes the selected folder's path, and it is also the first Chunk in the
            // list.
            while (sbi < this.screenStack.size() - 3) {
              outerNode[sbi] = (byte) ((Paginator) this.screenStack.elementAt(sbi + 2)).getCursor();
              ++sbi;
            }

            Vector chunkList = new Vector();
            Chunk.items = chunkList;
            Chunk chunkRoot = new Chunk(0, -1, TreeNode.getName(outerNode), outerNode);
            chunkList.addElement(chunkRoot);
            byte[] cursor = new byte[8];
            int k = 0;

            while (k < 8) {
              cursor[k] = outerNode[k];
              ++k;
            }

            // Depth-first walk over every subfolder below the selected folder
            byte depth = (byte) (this.screenStack.size() - 4);
            // Depth starts at the selected folder's level (size-4). While descending is 1, the
            // walk may only move to a sibling or back up, so children already visited are not
            // entered again.
            byte descending = 0;
            // Example: selected [2], children [2,1] and [2,2], grandchild [2,1,1]. The list
            // becomes [2], [2,1], [2,1,1], [2,2] and Chunk.depth 3. The walk ends when depth
            // returns to the starting level.
            do {
              if (descending == 0 && TreeNode.countChildren(cursor) > 0) {
                ++depth;
                // Records the greatest number of levels counted from the selected folder
                // inclusive. Step to depth start+2 gives 3.
                if (Chunk.depth < depth - (this.screenStack.size() - 4) + 1) {
                  Chunk.depth = depth - (this.screenStack.size() - 4) + 1;
                }

                // The new level's byte goes from 0 to 1, so the first child is visited first.
                cursor[depth]++;
                byte[] clone = new byte[8];
                int p = 0;
                while (p < 8) {
                  clone[p] = cursor[p];
                  ++p;
                }

                chunkList.addElement(new Chunk(-100, -100, TreeNode.getName(clone), clone));
              } else if (TreeNode.countChildren(ArcAnimator.copyWithZeroAt(cursor, depth)) > cursor[depth]) {
                // Siblings of the selected folder itself are never visited: reaching this step at
                // the starting level ends the walk.
                if (depth == this.screenStack.size() - 4) {
                  break;
                }

                ++cursor[depth];
                descending = 0;
                byte[] clone = new byte[8];
                int l1 = 0;

                while (l1 < 8) {
                  clone[l1] = cursor[l1];
                  ++l1;
                }

                chunkList.addElement(new Chunk(-100, -100, TreeNode.getName(clone), clone));
              } else {
                // No further child or sibling exists, so this level's byte is cleared and the walk
                // goes back to the parent with descending set.
                cursor[depth] = 0;
                --depth;
                descending = 1;
              }

            } while (depth > this.screenStack.size() - 4);

            // Each chunk's id is its index in the list, so index 0 is always the selected
            // folder.
            for (k = 0; k < chunkList.size(); ++k) {
              ((Chunk) chunkList.elementAt(k)).setId(k);
            }

            // Link every folder to the index of its parent folder
            for (k = 1; k < chunkList.size(); ++k) {
              // longest is the index of the last nonzero path byte, the folder's own level. The
              // parent is the first chunk whose 8 bytes equal the reduced path.
              int longest = 0;
              byte[] cv = ((Chunk) chunkList.elementAt(k)).getPath();
              for (int h = 0; h < 8; ++h) {
                if (cv[h] != 0) {
                  longest = h;
                }
              }

              byte[] reduced = ArcAnimator.copyWithZeroAt(cv, (byte) longest);
              int delta = 0;
              while (delta < chunkList.size()) {
                byte[] cmpD = ((Chunk) chunkList.elementAt(delta)).getPath();
                boolean isChild = true;
                int kk = 0;
                while (kk < 8) {
                  if (reduced[kk] != cmpD[kk]) {
                    isChild = false;
                  }
                  ++kk;
                }

                // The root at index 0 is skipped and keeps the values given to its constructor.
                if (isChild) {
                  ((Chunk) chunkList.elementAt(k)).setParentId(((Chunk) chunkList.elementAt(delta)).getId());
                  break;
                }

                ++delta;
              }
            }

            // New card buffers are published through the static field before the store loads into
            // them.
            Vector cardBufs = new Vector();
            Library.entries = cardBufs;
            int folderId = ((Paginator) this.screenStack.elementAt(1)).getCursor() - 1;
            this.store.configure(folderId, null, cardBufs, true, false, outerNode, null, true, false, 0,
                false);
            this.loaderThread = new Thread(this.store);
            this.loaderThread.start();
            // Unlike the folder loads, this load is awaited in 100 ms polls, because the matching
            // below needs every buffer.
            try {
              while (this.loaderThread.isAlive()) {
                Thread.sleep(100L);
              }
            } catch (InterruptedException e1) {
            }

            // Assign each loaded card to the index of its folder
            int folderIdx = 0;
            // A buffer whose first 8 bytes equal a chunk's path gets that chunk's index as its
            // offset. An unmatched buffer keeps the offset it had.
            while (folderIdx < cardBufs.size()) {
              int chunkIdx = 0;
              while (chunkIdx < chunkList.size()) {
                boolean foundTarget = true;
                int l1 = 0;
                while (l1 < 8) {
                  if (((Chunk) chunkList.elementAt(chunkIdx)).getPath()[l1] != ((Library) cardBufs
                      .elementAt(folderIdx)).getPath()[l1]) {
                    foundTarget = false;
                  }

                  ++l1;
                }

                if (foundTarget) {
                  ((Library) cardBufs.elementAt(folderIdx)).setFolderId(((Chunk) chunkList.elementAt(chunkIdx)).getId());
                  break;
                }

                ++chunkIdx;
              }

              ++folderIdx;
            }

            // Sharing stops when no cards were found or when the tree spans more than 4 levels,
            // the selected folder included. The statics are cleared so no stale share data
            // remains.
            if (cardBufs.size() == 0 || Chunk.depth > 4) {
              if (cardBufs.size() == 0) {
                this.currentDialog = new TextPaginator(0, this.infoTitle, null, this.okLabel, 0, null,
                    this.emptyFolderShareMessage, this.font, this.lineHeight, this.textHeight);
              } else {
                this.currentDialog = new TextPaginator(0, this.infoTitle, null, this.okLabel, 0, null,
                    this.tooDeepShareMessage, this.font, this.lineHeight, this.textHeight);
              }

              drawRow(this.graphics, this.currentDialog);
              switchScreen(221, 1);
              chunkList.removeAllElements();
              Chunk.items = null;
              cardBufs.removeAllElements();
              Library.entries = null;
            } else {
              // Header bytes 62-63 and 64-65 are combined by bytesToShort into the two language
              // indexes shown on the share page.
              byte[] metadata = this.store.getDbHeader(
                  ((Paginator) this.screenStack.elementAt(1)).getCursor() - 1);
              Chunk.knownLanguage = ArcAnimator
                  .bytesToShort(metadata[62], metadata[63]);
              Chunk.learningLanguage = ArcAnimator
                  .bytesToShort(metadata[64], metadata[65]);
              String nodeName = ((Chunk) chunkList.elementAt(0)).getName();
              Chunk.keywords = "";
              Chunk.comment = "";
              Chunk.example = ArcAnimator.summarizeEntries(cardBufs);
              // The share page lists share now, both languages (or the undefined label), and name,
              // keywords, comment and the value from summarizeEntries. These are followed by the
              // hidden and info entries, and the page opens on screen 222.
              this.screenStack.addElement(
                  new Paginator(0, nodeName, null, this.selectLabel, 0, this.backLabel,
                      new ItemImage[] { new ItemImage(26, this.shareNowLabel),
                          new ItemImage(68,
                              new StringBuffer().append(this.knownLanguageLabel).append("  ")
                                  .append("(")
                                  .append(ArcAnimator.pickOrDefault(Chunk.knownLanguage, this.languageNames, this.undefinedLabel))
                                  .append(")").toString()),
                          new ItemImage(69,
                              new StringBuffer().append(this.learningLanguageLabel).append("  ")
                                  .append("(")
                                  .append(ArcAnimator.pickOrDefault(Chunk.learningLanguage, this.languageNames, this.undefinedLabel))
                                  .append(")").toString()),
                          new ItemImage(71,
                              new StringBuffer().append(this.editNameLabel).append("  (")
                                  .append(nodeName).append(")").toString()),
                          new ItemImage(71,
                              new StringBuffer().append(this.editKeywordsLabel).append("  ()")
                                  .toString()),
                          new ItemImage(71,
                              new StringBuffer().append(this.editCommentLabel).append(" ()")
                                  .toString()),
                          new ItemImage(71,
                              new StringBuffer().append(this.editExampleLabel).append("  (")
                                  .append(Chunk.example).append(")").toString()),
                          new ItemImage(7, this.hiddenLabel), new ItemImage(11, this.infoTitle) }));
              drawPage(this.graphics, (Paginator) this.screenStack.lastElement());
              switchScreen(222, 1);
            }
            break;
          case 11:
            // Opens the download-by-ID dialog on screen 231, the screen handled by
            // handleSyncCommand2.
            this.loggedInFlag = 1;
            this.currentDialog = new TextPaginator(0, this.downloadCardsLabel, null, this.enterLabel, 0, this.backLabel,
                this.enterIdHint, this.font, this.lineHeight, this.textHeight);
            drawRow(this.graphics, this.currentDialog);
            switchScreen(231, 1);
            break;
        }
        break;
      case -2:
        // Key -2 calls moveSelection twice from cursor 11 and three times from 7. Key -1 mirrors
        // this, twice from 2 and three times from 10. Entries 8 and 9 sit between 7 and 10.
        if (((Paginator) this.screenStack.lastElement()).getCursor() == 11) {
          ((Paginator) this.screenStack.lastElement()).moveSelection(key);
        } else if (((Paginator) this.screenStack.lastElement()).getCursor() == 7) {
          ((Paginator) this.screenStack.lastElement()).moveSelection(key);
          ((Paginator) this.screenStack.lastElement()).moveSelection(key);
        }
        ((Paginator) this.screenStack.lastElement()).moveSelection(key);
        drawPage(this.graphics, (Paginator) this.screenStack.lastElement());
        repaint();
        break;
      case -1:
        if (((Paginator) this.screenStack.lastElement()).getCursor() == 2) {
          ((Paginator) this.screenStack.lastElement()).moveSelection(key);
        } else if (((Paginator) this.screenStack.lastElement()).getCursor() == 10) {
          ((Paginator) this.screenStack.lastElement()).moveSelection(key);
          ((Paginator) this.screenStack.lastElement()).moveSelection(key);
        }
        ((Paginator) this.screenStack.lastElement()).moveSelection(key);
        drawPage(this.graphics, (Paginator) this.screenStack.lastElement());
        repaint();
        break;
    }
  }

  /**
   * Closes an info dialog. Any action key redraws the top page of the stack and returns to screen
   * 240, and the scroll keys move the text.
   */
  private void handleWaitCommand(int key) {
    switch (key) {
      case -11:
      case -7:
      case -6:
      case -5:
        drawPage(this.graphics, (Paginator) this.screenStack.lastElement());
        switchScreen(240, -1);
        break;
      case -2:
      case -1:
        this.currentDialog.scroll(key);
        drawRow(this.graphics, this.currentDialog);
        repaint();
        break;
    }
  }
/*
 * Drives the study application's menu screens by handling key codes. Each handler pushes or pops
 * Paginator menus on screenStack, redraws with drawPage for menus or drawRow for text dialogs, and
 * then calls switchScreen with a state number and a direction of 1 or -1. The menu entries lower
 * in the stack choose the work to do: the selection in element 1 picks the database and later
 * entries give the folder path. Card loading runs store on its own thread while the UI thread
 * polls cards and store.busy. Syncing runs SyncNet on a separate thread and animates a progress
 * dialog until that thread ends.
 */


	private String helpTitle = "N\u00e1pov\u011bda";

	/**
	 * Confirming pushes an email/password menu. Back redraws the top menu and returns to state 240
	 * without popping anything. Scroll keys move through the current text dialog.
	 */
	private void onLoginCommand(int keyCode) {
		switch (keyCode) {
		case (-11):
		case (-7):
			drawPage(graphics, (Paginator) screenStack.lastElement());
			switchScreen(240, -1);
			break;
		case (-5):
		case (-6):
			String email;
			// A null email becomes an empty string, so the row reads "Email ()".
			if (userEmail == null) email = ""; else email = userEmail;
			String passText;
			// The password itself never appears in the menu; a stored one is shown only as a fixed
			// mask.
			if (password == null) passText = "";
			else passText = " (*****)";
			screenStack.addElement(new Paginator(0, emailPasswordLabel, null, selectLabel, 0, saveLabel, new ItemImage[] { new ItemImage(63, new StringBuffer().append(emailLabel2).append(" (").append(email).append(")").toString()), new ItemImage(63, new StringBuffer().append(passwordLabel).append(passText).toString()), new ItemImage(63, verifyAccountLabel), new ItemImage(5, registerLabel) }));
			drawPage(graphics, (Paginator) screenStack.lastElement());
			switchScreen(470, 1);
			break;

		case (-2):
		case (-1):
			this.currentDialog.scroll(keyCode);
			drawRow(graphics, currentDialog);
			repaint();
			break;
		}
	}

	/**
	 * Confirming makes this canvas current, shows a progress dialog and runs the sync, then shows
	 * the server's message or a fallback text in a dialog with an Ok label.
	 */
	private void onSyncCommand(int keyCode) {
		switch (keyCode) {
		case (-11):
		case (-7):
			drawPage(graphics, (Paginator) screenStack.lastElement());
			switchScreen(240, -1);
			break;
		case (-5):
		case (-6):
			this.midlet.display.setCurrent(this.midlet.canvas);
			this.screenState = 0xffffffff;
			this.syncTask = new SyncNet(this, this.store);
			// The first frame shows two dots so that something is visible before the sync thread
			// starts.
			this.currentDialog = new TextPaginator(0, infoTitle, null, null, 0, null, new StringBuffer().append(connectingMessage2).append("..").toString(), font, lineHeight, textHeight);
			drawRow(graphics, this.currentDialog);
			repaint();
			serviceRepaints();
			this.syncTask.setCommand(0x78);
			this.syncTask.setLogin(this.userEmail, this.password);
			// The worker thread starts only when connect succeeds. Otherwise control drops
			// straight through to the result dialog below, which reports the error text.
			if (this.syncTask.connect()) {
				Thread t1 = new Thread(this.syncTask);
				t1.start();
				// part cycles 0, 1, 2, 3 to append zero to three dots. With a 350 ms sleep per
				// frame, one full cycle takes 1.4 s.
				int part = 0;
				try {
					// animate the dots while the sync thread runs
					while (t1.isAlive()) {
						if (part == 0) {
							this.currentDialog = new TextPaginator(0, infoTitle, null, null, 0, null, connectingMessage2, font, lineHeight, textHeight);
							part++;
						}
						else
							if (part == 1) {
								this.currentDialog = new TextPaginator(0, infoTitle, null, null, 0, null, new StringBuffer().append(connectingMessage2).append(".").toString(), font, lineHeight, textHeight);
								part++;
							}
							else
								if (part == 2) {
									this.currentDialog = new TextPaginator(0, infoTitle, null, null, 0, null, new StringBuffer().append(connectingMessage2).append("..").toString(), font, lineHeight, textHeight);
									part++;
								}
								else
									if (part == 3) {
										this.currentDialog = new TextPaginator(0, infoTitle, null, null, 0, null, new StringBuffer().append(connectingMessage2).append("...").toString(), font, lineHeight, textHeight);
										part = 0;
									}
						// Repainting is skipped while screenState equals 0x3e8. The dialog is
						// still redrawn off screen, so the next repaint shows the current frame.
						if (this.screenState != 0x3e8) {
							repaint();
							serviceRepaints();
						}
						drawRow(graphics, this.currentDialog);

						Thread.sleep(350L);
					}
				}
				catch (InterruptedException e) {
				}
			}

			// getErrorText is used as the only result text; when it returns null a fixed sentence
			// takes its place.
			String errorMessage;
			if (this.syncTask.getErrorText() != null)
				errorMessage = this.syncTask.getErrorText();
			else
				errorMessage = "nothing - server has sent no message";
			// Dropping the reference means the next confirm builds a fresh SyncNet with the
			// current login.
			this.syncTask = null;

			this.currentDialog = new TextPaginator(0, infoTitle, null, okLabel, 0, null, errorMessage, font, lineHeight, textHeight);
			drawRow(graphics, this.currentDialog);
			switchScreen(242, 1);
			break;

		case (-2):
		case (-1):
			this.currentDialog.scroll(keyCode);
			drawRow(graphics, currentDialog);
			repaint();
			break;
		}
	}

	/**
	 * Handles the study-mode menu. Selections 1 to 3 push the options menu for learning new cards,
	 * previously learned cards or cards by knowledge, and selection 4 builds the statistics
	 * dialog.
	 */
	private void onStudyCommand(int keyCode) {
		switch (keyCode) {
		case (-11):
		case (-7):
			// Back removes this menu before redrawing the one under it, unlike the login and sync
			// handlers.
			screenStack.removeElementAt(screenStack.size() - 1);
			drawPage(graphics, (Paginator) screenStack.lastElement());
			switchScreen(240, -1);
			break;

		case (-5):
		case (-6):
			switch (((Paginator) screenStack.lastElement()).getCursor()) {
			case (1):
				// Row order matters: onIntervalCommand and onInfoCommand update rows 1 to 4 by
				// position, so inserting a row here would make them change the wrong icons and
				// text.
				screenStack.addElement(new Paginator(0, learnNewLabel, null, selectLabel, 0, backLabel, new ItemImage[] { new ItemImage(26, startLabel), new ItemImage(ArcAnimator.checkboxIcon(includeSubfoldersNew), includeSubfoldersLabel), new ItemImage(ArcAnimator.checkboxIcon(randomOrderNew), randomOrderLabel), new ItemImage(63, new StringBuffer().append(labelRepeatWhen).append(ArcAnimator.formatFifthGroup(ratingIndex, this)).toString()), new ItemImage(ArcAnimator.checkboxIcon(swapQa), swapQaLabel), new ItemImage(11, helpTitle) }));
				drawPage(graphics, (Paginator) screenStack.lastElement());
				switchScreen(251, 1);
				break;
			case (2):
				screenStack.addElement(new Paginator(0, learnOldLabel, null, selectLabel, 0, backLabel, new ItemImage[] { new ItemImage(26, startLabel), new ItemImage(ArcAnimator.checkboxIcon(includeSubfoldersOld), includeSubfoldersLabel), new ItemImage(ArcAnimator.checkboxIcon(randomOrderOld), randomOrderLabel), new ItemImage(63, new StringBuffer().append(labelRepeatWhen).append(ArcAnimator.formatFifthGroup(ratingIndexOld, this)).toString()), new ItemImage(ArcAnimator.checkboxIcon(repeatFlag), swapQaLabel), new ItemImage(11, helpTitle) }));
				drawPage(graphics, (Paginator) screenStack.lastElement());
				switchScreen(255, 1);
				break;
			case (3):
				screenStack.addElement(new Paginator(0, learnByKnowledgeLabel2, null, selectLabel, 0, backLabel, new ItemImage[] { new ItemImage(26, startLabel), new ItemImage(ArcAnimator.checkboxIcon(includeSubfoldersKnowledge), includeSubfoldersLabel), new ItemImage(28, new StringBuffer().append(knowledgeIntervalLabel).append(" ").append(ArcAnimator.formatSeventhGroup(intervalIndex, this)).toString()), new ItemImage(63, new StringBuffer().append(labelRepeatWhen).append(ArcAnimator.formatFifthGroup(flags, this)).toString()), new ItemImage(ArcAnimator.checkboxIcon(enabled), swapQaLabel), new ItemImage(11, helpTitle) }));
				drawPage(graphics, (Paginator) screenStack.lastElement());
				switchScreen(259, 1);
				break;

			case (4):

				// The loader writes counts into this array. Indices 0 to 12 describe the chosen
				// folder alone, and indices 20 to 32 describe it together with all its subfolders.
				int[] sizes = new int[32 + 1];
				for (int i = 0; i < 32; i++) sizes[i] = 0;
				drawLoading(graphics);
				repaint();
				serviceRepaints();
				byte[] folders = new byte[8];
				for (int i = 0; i < folders.length; i++) folders[i] = 0;
				// Folder selections are read from element 2 up to, but not including, the top two
				// elements. For example, a stack of 6 copies the selections of elements 2 and 3,
				// and at most 8 levels fit into folders.
				for (int i = 0; i < (screenStack.size() - 4); i++) folders[i] = (byte) ((Paginator) screenStack.elementAt(i + 2)).getCursor();
				cards.removeAllElements();
				answeredCards.removeAllElements();
				// The database index is the selection minus one because menu selections count from
				// 1; onInfoCommand's check against getItemCount relies on the same numbering.
				store.configure(((Paginator) screenStack.elementAt(1)).getCursor() - 1, sizes, null, false, false, folders, null, false, false, 0, false);
				loaderThread = new Thread(store);
				loaderThread.start();
				// The loader runs at minimum priority, so the UI thread below can keep polling.
				loaderThread.setPriority(Thread.MIN_PRIORITY);
				try {
					// wait for the first cards or until the loader has finished
					do {
						if (cards.size() >= 5) break;
						Thread.sleep(100L);
					} while (store.busy != 0);
				}
				catch (InterruptedException _ex) {
				}
				// Total is new plus previously learned. For example, sizes[0] = 12 and sizes[1] =
				// 30 print "Celkem:  42". Only the even slots 4 to 12 and 24 to 32 are shown, one
				// for each knowledge range.
				currentDialog = new TextPaginator(0, statisticsTitle, null, okLabel, 0, null,
						new StringBuffer().append(cardsInGivenSetLabel).append(separator).append(totalLabel).append(sizes[0] + sizes[1]).append(separator).append(newLabel).append(sizes[0]).append(separator).append(learnedLabel).append(sizes[1]).append(separator).append(learnedDailyLabel).append(sizes[2]).append(separator).append(separator).append(learnedByIndexLabel).append(separator).append(rangeLabel20).append(":" + "  ").append(sizes[4]).append(separator).append(this.range40).append(":" + "  ").append(sizes[6]).append(separator).append(rangeLabel60).append(":" + "  ").append(sizes[8]).append(separator).append(this.range0To80Label).append(":" + "  ").append(sizes[10]).append(separator).append(this.range100).append(":" + "  ").append(sizes[12]).append(separator).append(separator).append(separator).append(cardsInSetAndSubsetsLabel).append(separator).append(totalLabel).append(sizes[20] + sizes[21]).append(separator).append(newLabel).append(sizes[20]).append(separator).append(learnedLabel).append(sizes[21]).append(separator).append(learnedDailyLabel).append(sizes[22]).append(separator).append(separator).append(learnedByIndexLabel).append(separator).append(rangeLabel20).append(":" + "  ").append(sizes[24]).append(separator).append(this.range40).append(":" + "  ").append(sizes[26]).append(separator).append(rangeLabel60).append(":" + "  ").append(sizes[28]).append(separator).append(this.range0To80Label).append(":" + "  ").append(sizes[30]).append(separator).append(this.range100).append(":" + "  ").append(sizes[32]).toString(), font, lineHeight, textHeight);
				drawRow(graphics, currentDialog);
				switchScreen(270, 1);
				break;
			}
			break;
		case (-1):
		case (-2):
			((Paginator) this.screenStack.lastElement()).moveSelection(keyCode);
			drawPage(this.graphics, (Paginator) this.screenStack.lastElement());
			repaint();
			break;
		}
	}

	/**
	 * Handles the options menu for learning new cards. Start loads cards and opens the first
	 * question, rows 2, 3 and 5 toggle flags, row 4 opens the repeat-interval menu and row 6 shows
	 * help.
	 */
	private void onIntervalCommand(int keyCode) {
		switch (keyCode) {
		case (-11):
		case (-7):
			screenStack.removeElementAt(screenStack.size() - 1);
			drawPage(graphics, (Paginator) screenStack.lastElement());
			switchScreen(250, -1);
			break;

		case (-5):
		case (-6):
			switch (((Paginator) screenStack.lastElement()).getCursor()) {
			case (1):
				sessionCount++;
				// Copies the current settings into the session, so toggling options afterwards
				// does not affect the cards already loaded.
				displayLevel = ratingIndex;
				reversed = swapQa;
				drawLoading(graphics);
				repaint();
				serviceRepaints();
				// The header stores a four-byte date at bytes 160 to 163, followed by 365 two-byte
				// day counts starting at byte 164.
				byte[] data = store.getDbHeader(((Paginator) screenStack.elementAt(1)).getCursor() - 1);
				int dbDate = ArcAnimator.bytesToInt(data[160], data[161], data[162], data[163]);
				short[] dayInt = new short[365];
				for (int i = 0; i < 365; i++) dayInt[i] = ArcAnimator.bytesToShort(data[164 + (i << 1)], data[165 + (i << 1)]);
				dayCounts = new short[ 365];
				for (int i = 0; i < 365; i++) dayCounts[i] = 0;
				// days already past are counted as due today
				for (int i = 0; i <= ArcAnimator.min(today - dbDate, 364); i++)
					dayCounts[0] += dayInt[i];
				// The remaining days shift down by the same gap, so with a gap of 3, dayCounts[1]
				// takes dayInt[4]. A negative gap is clamped to 0, which leaves the days
				// unshifted.
				int skipFactor = ArcAnimator.max(today - dbDate, 0);
				for (int i = 1; i <= 364; i++)
					if (i + skipFactor <= 364) {
						dayCounts[i] += dayInt[i + skipFactor];
					}
				store.saveSettings();
				byte[] folders = new byte[8];
				for (int i = 0; i < folders.length; i++) folders[i] = 0;
				// One more menu sits on top here than in onStudyCommand, so the folder path stops
				// one element lower, at size - 5.
				for (int i = 0; i < (screenStack.size() - 5); i++) folders[i] = (byte) ((Paginator) screenStack.elementAt(i + 2)).getCursor();
				cards.removeAllElements();
				answeredCards.removeAllElements();

				// Unlike the statistics call, this passes the cards vector for the loader to fill,
				// along with includeSubfoldersNew, randomOrderNew and a limit of 30000.
				store.configure(((Paginator) screenStack.elementAt(1)).getCursor() - 1,
						null,
						cards,
						false,
						false,
						folders,
						null,
						includeSubfoldersNew,
						true,
						30000,
						randomOrderNew);

				loaderThread = new Thread(store);
				loaderThread.start();
				loaderThread.setPriority(Thread.MIN_PRIORITY);
				// found stays true when 5 cards arrive first. It becomes false only when the
				// loader finishes without adding any card.
				boolean found = true;
				try {
					while (true) {
						if (cards.size() >= 5) break;
						Thread.sleep(100L);
						if (store.busy == 0) {
							found = cards.size() != 0;
							break;
						}
					}
				}
				catch (InterruptedException _ex) {
				}
				if (!found) {
					this.currentDialog = new TextPaginator(0, infoTitle, null, okLabel, 0, null, noNewCardsMessage, font, lineHeight, textHeight);
					drawRow(graphics, this.currentDialog);
					switchScreen(254, 1);
					break;
				}


				drawBackground(graphics);
				String size;
				// While the loader is still busy, a fixed word is shown instead of the card count,
				// because the count is not final yet.
				if (store.busy == 1)
					size = "hodiny";
				else
					size = String.valueOf(cards.size());
				// reversed decides which side of the first card is asked. secondaryDialog holds
				// the other side and carries the mark label, ready to be shown after the answer.
				if (!reversed) {
					this.currentDialog = createRow(0, appName, size, showAnswerLabel, 0, optionsLabel, ((Card) cards.elementAt(0)).getQuestion());
					this.secondaryDialog = createRowAlt(0, appName, size, markLabel, 0, backLabel, ((Card) cards.elementAt(0)).getAnswer());
				}
				else {
					this.currentDialog = createRow(0, appName, size, showAnswerLabel, 0, optionsLabel, ((Card) cards.elementAt(0)).getAnswer());
					this.secondaryDialog = createRowAlt(0, appName, size, markLabel, 0, backLabel, ((Card) cards.elementAt(0)).getQuestion());
				}
				drawRow(graphics, currentDialog);

				switchScreen(120, 1);
				// The ticker's mode is set before its thread starts, so the thread begins in mode
				// 0.
				ticker.mode = 0;
				tickerThread = new Thread(ticker);
				tickerThread.start();
				break;

			case 2:

				// After the flag flips, row 1's icon index is refreshed from the new value so the
				// menu shows the toggle.
				if (!includeSubfoldersNew) includeSubfoldersNew = true;
				else includeSubfoldersNew = false;
				((ItemImage) ((Paginator) screenStack.lastElement()).getItems().elementAt(1)).setIndex(ArcAnimator.checkboxIcon(includeSubfoldersNew));
				drawPage(graphics, (Paginator) screenStack.lastElement());
				repaint();
				break;

			case 3:

				if (!randomOrderNew) randomOrderNew = true;
				else randomOrderNew = false;
				((ItemImage) ((Paginator) screenStack.lastElement()).getItems().elementAt(2)).setIndex(ArcAnimator.checkboxIcon(randomOrderNew));
				drawPage(graphics, (Paginator) screenStack.lastElement());
				repaint();
				break;

			case 4:

				// Seven interval choices are listed, and an info row is appended as the eighth
				// item. onInfoCommand treats that last row as help.
				screenStack.addElement(new Paginator(0, labelRepeatAfter, null, selectLabel, 0, backLabel, new ItemImage[] { new ItemImage(0, interval2 ), new ItemImage(0, interval4 ), new ItemImage(0, interval6 ), new ItemImage(0, interval10 ), new ItemImage(0, interval2to6 ), new ItemImage(0, interval4to10 ), new ItemImage(0, interval10to20 ) }));
				((Paginator) screenStack.lastElement()).addItem(new ItemImage(11, infoTitle));
				// Applies the -2 move ratingIndex times so that the highlighted row matches the
				// stored choice.
				for (int i = 0; i < ratingIndex; i++)
					((Paginator) screenStack.lastElement()).moveSelection(-2);
				drawPage(graphics, (Paginator) screenStack.lastElement());
				switchScreen(252, 1);
				break;

			case (5):
				if (!this.swapQa) this.swapQa = true;
				else this.swapQa = false;
				((ItemImage) ((Paginator) screenStack.lastElement()).getItems().elementAt(4)).setIndex(ArcAnimator.checkboxIcon(this.swapQa));
				drawPage(graphics, (Paginator) screenStack.lastElement());
				repaint();
				break;

			case (6):
				this.currentDialog = new TextPaginator(0, infoTitle, null, okLabel, 0, null, newCardsHelp, font, lineHeight, textHeight);
				drawRow(graphics, this.currentDialog);
				switchScreen(254, 1);
				break;
			}

			break;
		case (-2):
		case (-1):
			((Paginator) this.screenStack.lastElement()).moveSelection(keyCode);
			drawPage(this.graphics, (Paginator) this.screenStack.lastElement());
			repaint();
			break;
		}
	}

	/**
	 * Handles the repeat-interval menu. The last row opens help, and any other row stores its
	 * choice, pops the menu and rewrites row 3 of the options menu underneath.
	 */
	private void onInfoCommand(int keyCode) {
		switch (keyCode) {
		case (-11):
		case (-7):
			screenStack.removeElementAt(screenStack.size() - 1);
			drawPage(graphics, (Paginator) screenStack.lastElement());
			switchScreen(251, -1);
			break;

		case (-5):
		case (-6):
			// the last item is the help entry
			if (((Paginator) screenStack.lastElement()).getCursor() == ((Paginator) screenStack.lastElement()).getItemCount()) {
				this.currentDialog = new TextPaginator(0, infoTitle, null, okLabel, 0, null, repeatGradeThreeHelp, font, lineHeight, textHeight);
				drawRow(graphics, this.currentDialog);
				switchScreen(264, 1);
				return;
			}
			// Stores the row's position counting from zero; for example, picking "4 - 10", the
			// sixth row, gives ratingIndex 5.
			ratingIndex = (byte) (((Paginator) screenStack.lastElement()).getCursor() - 1);
			screenStack.removeElementAt(screenStack.size() - 1);
			((ItemImage) ((Paginator) screenStack.lastElement()).getItems().elementAt(3)).setText(new StringBuffer().append(labelRepeatWhen).append(ArcAnimator.formatFifthGroup(ratingIndex, this)).toString());
			drawPage(graphics, (Paginator) screenStack.lastElement());
			switchScreen(251, -1);
			return;

		case (-1):
		case (-2):
			((Paginator) this.screenStack.lastElement()).moveSelection(keyCode);
			drawPage(this.graphics, (Paginator) this.screenStack.lastElement());
			repaint();
			break;
		}

	}

	/**
	 * Every confirm or back key returns to the options menu at state 251 without popping it, since
	 * the dialog shown here was never pushed onto screenStack.
	 */
	private void onLearnCommand(int keyCode) {
		switch (keyCode) {
		case (-5):
		case (-6):
		case (-11):
		case (-7):
			drawPage(graphics, (Paginator) screenStack.lastElement());
			switchScreen(251, -1);
			break;

		case (-2):
		case (-1):
			this.currentDialog.scroll(keyCode);
			drawRow(graphics, currentDialog);
			repaint();
			break;
		}
	}
/*
 * Handles key presses for the session menus of a flashcard canvas and for the small list, help and
 * confirmation screens they open, one handler per screen. The menus live in screenStack as
 * Paginator pages: the top page is the visible one, element 1's cursor minus one picks the
 * database, and the cursors of the elements from index 2 up form a folder path. Starting a session
 * follows a fixed order. It rebuilds a 365-slot day table from the database header, configures the
 * store, runs it on a low-priority thread that fills cards, and polls until enough cards exist to
 * draw the first one. Help and result dialogs are held in currentDialog and never pushed, so
 * closing one just redraws the top page. Keys -1 and -2 move or scroll, -5 and -6 select, and -7
 * and -11 go back.
 */


  /**
   * Keys for the first session menu, whose items are: start, two toggles, the repeat list, a third
   * toggle and help. The cursor is 1-based, so cursor k matches item k - 1 of the page.
   */
  private void handleStudyMenuKeys(int key) {
    switch (key) {
      case -11:
      case -7: {
        // Back removes this menu and redraws the page under it before switching to code 250.
        screenStack.removeElementAt(screenStack.size() - 1);
        drawPage(graphics, (Paginator) screenStack.lastElement());
        switchScreen(250, -1);
        return;
      }
      case -6:
      case -5: {
        switch (((Paginator) screenStack.lastElement()).getCursor()) {
          case 1: {
            sessionCount++;
            // The menu settings are copied into the session fields here, so later changes in the
            // menu do not affect a running session.
            displayLevel = ratingIndexOld;
            reversed = repeatFlag;
            // serviceRepaints forces the loading screen to appear now, because the rest of this
            // branch blocks the UI thread.
            drawLoading(graphics);
            repaint();
            serviceRepaints();
            byte[] header1;
            // Header bytes 160 to 163 hold the day number of slot 0 of the stored counts. The 365
            // shorts that follow, two bytes each, start at byte 164, so the last one ends at byte
            // 893.
            int dayNum = ArcAnimator.bytesToInt((header1 = store.getDbHeader(((Paginator) screenStack.elementAt(1)).getCursor() - 1))[160], header1[161], header1[162], header1[163]);
            short[] dailyStored = new short[365];
            for (int j = 0; j < 365; j++) {
              dailyStored[j] = ArcAnimator.bytesToShort(header1[164 + (j << 1)], header1[165 + (j << 1)]);
            }
            dayCounts = new short[365];
            for (int j = 0; j < 365; j++) {
              dayCounts[j] = 0;
            }
            // Every stored day up to today is folded into slot 0. For example, if today - dayNum
            // is 3, slot 0 gets stored days 0 to 3. If today comes before dayNum, the loop bound
            // is negative and slot 0 stays 0.
            for (int j = 0; j <= ArcAnimator.min(today - dayNum, 364); j++) {
              dayCounts[0] += dailyStored[j];
            }
            // The remaining slots shift down by the same gap, so with a gap of 3, slot 1 takes
            // stored day 4. Any source index above 364 is skipped and leaves its slot at 0.
            int offset = ArcAnimator.max(today - dayNum, 0);
            for (int j = 1; j <= 364; j++) {
              if (j + offset <= 364) {
                dayCounts[j] += dailyStored[j + offset];
              }
            }
            store.saveSettings();
            // The folder path has at most 8 levels; unused levels stay 0. The stack holds five
            // pages that are not path levels, so with 7 pages, the cursors of elements 2 and 3
            // fill levels 0 and 1. A deeper stack would overrun the array.
            byte[] flags2 = new byte[8];
            for (int j = 0; j < flags2.length; j++) {
              flags2[j] = 0;
            }
            for (int j = 0; j < screenStack.size() - 5; j++) {
              flags2[j] = (byte) ((Paginator) screenStack.elementAt(j + 2)).getCursor();
            }
            cards.removeAllElements();
            answeredCards.removeAllElements();
            // The first argument is the database index taken from element 1's cursor. This menu
            // always passes 30000, while the second menu scales its value with intervalIndex.
            store.configure(((Paginator) screenStack.elementAt(1)).getCursor() - 1, null, cards, false, false, flags2, null, includeSubfoldersOld, false, 30000, randomOrderOld);
            loaderThread = new Thread(store);
            loaderThread.start();
            // The priority is lowered only after start, so the loader may briefly run at normal
            // priority.
            loaderThread.setPriority(1);
            boolean empty = false;
            try {
              // Wait until five cards are loaded or the loader has finished.
              while (true) {
                // The loop sleeps at least once before it checks busy. It stops as soon as five
                // cards exist, or when the loader reports busy as 0, whatever the count is then.
                if (cards.size() < 5) {
                  Thread.sleep(100L);
                  if (store.busy == 0) {
                    break;
                  }
                } else {
                  break;
                }
              }
              // Zero cards after the loader has stopped means nothing matched. An interruption
              // also falls through to this check, with whatever was loaded so far.
              if (cards.size() == 0) {
                empty = true;
              }
            } catch (InterruptedException e) {
            }
            if (empty) {
              currentDialog = new TextPaginator(0, infoTitle, null, okLabel, 0, null, msgNoCards, font, lineHeight, textHeight);
              drawRow(graphics, currentDialog);
              switchScreen(258, 1);
              // This break leaves the item switch, so no session screen or ticker starts.
              break;
            }
            drawBackground(graphics);
            // While the loader is still busy (busy equals 1), the header shows a fixed word in
            // place of the count, because the count is still growing.
            String countStr = store.busy == 1 ? "hodiny" : String.valueOf(cards.size());
            // reversed decides which side of the card is asked: the side not shown goes into
            // secondaryDialog and is revealed later.
            if (!reversed) {
              currentDialog = createRow(0, appName, countStr, showAnswerLabel, 0, optionsLabel, ((Card) cards.elementAt(0)).getFirstSide());
              secondaryDialog = createRowAlt(0, appName, countStr, markLabel, 0, backLabel, ((Card) cards.elementAt(0)).getSecondSide());
            } else {
              currentDialog = createRow(0, appName, countStr, showAnswerLabel, 0, optionsLabel, ((Card) cards.elementAt(0)).getSecondSide());
              secondaryDialog = createRowAlt(0, appName, countStr, markLabel, 0, backLabel, ((Card) cards.elementAt(0)).getFirstSide());
            }
            drawRow(graphics, currentDialog);
            switchScreen(120, 1);
            ticker.mode = 0;
            tickerThread = new Thread(ticker);
            tickerThread.start();
            break;
          }
          case 2: {
            // Flips the toggle and sets the matching item's image index from the new value, so the
            // page shows the current state.
            includeSubfoldersOld = includeSubfoldersOld ? false : true;
            ((ItemImage) ((Paginator) screenStack.lastElement()).getItems().elementAt(1)).setIndex(ArcAnimator.checkboxIcon(includeSubfoldersOld));
            drawPage(graphics, (Paginator) screenStack.lastElement());
            repaint();
            break;
          }
          case 3: {
            randomOrderOld = randomOrderOld ? false : true;
            ((ItemImage) ((Paginator) screenStack.lastElement()).getItems().elementAt(2)).setIndex(ArcAnimator.checkboxIcon(randomOrderOld));
            drawPage(graphics, (Paginator) screenStack.lastElement());
            repaint();
            break;
          }
          case 4: {
            // Opens the repeat list with its seven choices, followed by an info item of type 11
            // that is always last.
            screenStack.addElement(new Paginator(0, labelRepeatAfter, null, selectLabel, 0, backLabel, new ItemImage[]{
                new ItemImage(0, interval2),
                new ItemImage(0, interval4),
                new ItemImage(0, interval6),
                new ItemImage(0, interval10),
                new ItemImage(0, interval2to6),
                new ItemImage(0, interval4to10),
                new ItemImage(0, interval10to20)}));
            ((Paginator) screenStack.lastElement()).addItem(new ItemImage(11, infoTitle));
            // The list starts at cursor 1, and each -2 moves it one entry further. For example, if
            // ratingIndexOld is 3, three moves land on cursor 4, the "10" entry.
            for (int j = 0; j < ratingIndexOld; j++) {
              ((Paginator) screenStack.lastElement()).moveSelection(-2);
            }
            drawPage(graphics, (Paginator) screenStack.lastElement());
            switchScreen(256, 1);
            break;
          }
          case 5: {
            repeatFlag = repeatFlag ? false : true;
            ((ItemImage) ((Paginator) screenStack.lastElement()).getItems().elementAt(4)).setIndex(ArcAnimator.checkboxIcon(repeatFlag));
            drawPage(graphics, (Paginator) screenStack.lastElement());
            repaint();
            break;
          }
          case 6: {
            // learnOldHelp is shown as a scrollable dialog; closing it returns through code 255.
            currentDialog = new TextPaginator(0, infoTitle, null, okLabel, 0, null, learnOldHelp, font, lineHeight, textHeight);
            drawRow(graphics, currentDialog);
            switchScreen(258, 1);
            break;
          }
        }
        return;
      }
      case -2:
      case -1: {
        ((Paginator) screenStack.lastElement()).moveSelection(key);
        drawPage(graphics, (Paginator) screenStack.lastElement());
        repaint();
        return;
      }
    }
  }

  /**
   * Keys for the repeat list opened by the first menu.
   */
  private void handleRepeatMenuKeys(int key) {
    switch (key) {
      case -11:
      case -7: {
        screenStack.removeElementAt(screenStack.size() - 1);
        drawPage(graphics, (Paginator) screenStack.lastElement());
        switchScreen(255, -1);
        return;
      }
      case -6:
      case -5: {
        // The last position is the info item added after the seven choices, so choosing it shows
        // help and keeps the list open.
        if (((Paginator) screenStack.lastElement()).getCursor() == ((Paginator) screenStack.lastElement()).getItemCount()) {
          currentDialog = new TextPaginator(0, infoTitle, null, okLabel, 0, null, repeatGradeThreeHelp, font, lineHeight, textHeight);
          drawRow(graphics, currentDialog);
          switchScreen(266, 1);
          break;
        }
        // Cursor 1 to 7 maps to index 0 to 6. Only after the pop is lastElement the parent menu,
        // whose item 3 caption is rewritten to show the choice.
        ratingIndexOld = (byte) (((Paginator) screenStack.lastElement()).getCursor() - 1);
        screenStack.removeElementAt(screenStack.size() - 1);
        ((ItemImage) ((Paginator) screenStack.lastElement()).getItems().elementAt(3)).setText(new StringBuffer().append(labelRepeatWhen).append(ArcAnimator.formatFifthGroup(ratingIndexOld, this)).toString());
        drawPage(graphics, (Paginator) screenStack.lastElement());
        switchScreen(255, -1);
        return;
      }
      case -2:
      case -1: {
        ((Paginator) screenStack.lastElement()).moveSelection(key);
        drawPage(graphics, (Paginator) screenStack.lastElement());
        repaint();
        return;
      }
    }
  }

  /**
   * Shared closing behaviour: every select or back key returns to code 255 with the current top
   * page redrawn, and -1 or -2 scroll the dialog text.
   */
  private void handleInfoKeys(int key) {
    switch (key) {
      case -11:
      case -7:
      case -6:
      case -5: {
        drawPage(graphics, (Paginator) screenStack.lastElement());
        switchScreen(255, -1);
        return;
      }
      case -2:
      case -1: {
        currentDialog.scroll(key);
        drawRow(graphics, currentDialog);
        repaint();
        return;
      }
    }
  }

  /**
   * Keys for the second session menu. It mirrors the first menu but uses flags, enabled,
   * includeSubfoldersKnowledge and intervalIndex, and its third item opens the knowledge-interval
   * list.
   */
  private void handleReviewKeys(int key) {
    switch (key) {
      case -11:
      case -7: {
        screenStack.removeElementAt(screenStack.size() - 1);
        drawPage(graphics, (Paginator) screenStack.lastElement());
        switchScreen(250, -1);
        return;
      }
      case -6:
      case -5: {
        switch (((Paginator) screenStack.lastElement()).getCursor()) {
          case 1: {
            sessionCount++;
            // The repeat choice and the reverse toggle of this menu become the session settings.
            displayLevel = flags;
            reversed = enabled;
            drawLoading(graphics);
            repaint();
            serviceRepaints();
            byte[] header2;
            // Same header layout and day-table rebuild as the first menu's session start.
            int dayNum = ArcAnimator.bytesToInt((header2 = store.getDbHeader(((Paginator) screenStack.elementAt(1)).getCursor() - 1))[160], header2[161], header2[162], header2[163]);
            short[] dailyStored = new short[365];
            for (int j = 0; j < 365; j++) {
              dailyStored[j] = ArcAnimator.bytesToShort(header2[164 + (j << 1)], header2[165 + (j << 1)]);
            }
            dayCounts = new short[365];
            for (int j = 0; j < 365; j++) {
              dayCounts[j] = 0;
            }
            for (int j = 0; j <= ArcAnimator.min(today - dayNum, 364); j++) {
              dayCounts[0] += dailyStored[j];
            }
            int offset = ArcAnimator.max(today - dayNum, 0);
            for (int j = 1; j <= 364; j++) {
              if (j + offset <= 364) {
                dayCounts[j] += dailyStored[j + offset];
              }
            }
            store.saveSettings();
            byte[] flags2 = new byte[8];
            for (int j = 0; j < flags2.length; j++) {
              flags2[j] = 0;
            }
            // Same path rule: the stack depth minus five gives the number of path levels copied,
            // at most 8.
            for (int j = 0; j < screenStack.size() - 5; j++) {
              flags2[j] = (byte) ((Paginator) screenStack.elementAt(j + 2)).getCursor();
            }
            cards.removeAllElements();
            answeredCards.removeAllElements();
            // Random order is always on here. The numeric argument is (intervalIndex + 1) * 3000:
            // index 0 gives 3000, and index 9, the all-cards range, gives 30000, the same value
            // the first menu passes.
            store.configure(((Paginator) screenStack.elementAt(1)).getCursor() - 1, null, cards, false, false, flags2, null, includeSubfoldersKnowledge, false, (intervalIndex + 1) * 3000, true);
            loaderThread = new Thread(store);
            loaderThread.start();
            loaderThread.setPriority(1);
            boolean empty = false;
            try {
              // Wait until five cards are loaded or the loader has finished.
              while (true) {
                if (cards.size() < 5) {
                  Thread.sleep(100L);
                  if (store.busy == 0) {
                    break;
                  }
                } else {
                  break;
                }
              }
              if (cards.size() == 0) {
                empty = true;
              }
            } catch (InterruptedException e2) {
            }
            if (empty) {
              // This message differs from the first menu's because this menu also filters by
              // knowledge range.
              currentDialog = new TextPaginator(0, infoTitle, null, okLabel, 0, null, msgNoCardsInInterval, font, lineHeight, textHeight);
              drawRow(graphics, currentDialog);
              switchScreen(263, 1);
              break;
            }
            drawBackground(graphics);
            String countStr = store.busy == 1 ? "hodiny" : String.valueOf(cards.size());
            if (!reversed) {
              currentDialog = createRow(0, appName, countStr, showAnswerLabel, 0, optionsLabel, ((Card) cards.elementAt(0)).getFirstSide());
              secondaryDialog = createRowAlt(0, appName, countStr, markLabel, 0, backLabel, ((Card) cards.elementAt(0)).getSecondSide());
            } else {
              currentDialog = createRow(0, appName, countStr, showAnswerLabel, 0, optionsLabel, ((Card) cards.elementAt(0)).getSecondSide());
              secondaryDialog = createRowAlt(0, appName, countStr, markLabel, 0, backLabel, ((Card) cards.elementAt(0)).getFirstSide());
            }
            drawRow(graphics, currentDialog);
            switchScreen(120, 1);
            ticker.mode = 0;
            tickerThread = new Thread(ticker);
            tickerThread.start();
            break;
          }
          case 2: {
            includeSubfoldersKnowledge = includeSubfoldersKnowledge ? false : true;
            ((ItemImage) ((Paginator) screenStack.lastElement()).getItems().elementAt(1)).setIndex(ArcAnimator.checkboxIcon(includeSubfoldersKnowledge));
            drawPage(graphics, (Paginator) screenStack.lastElement());
            repaint();
            break;
          }
          case 3: {
            // The interval list is built without a back label. Its handler only reacts to select
            // and move keys, so a choice is the only way out.
            screenStack.addElement(new Paginator(0, knowledgeIntervalLabel, null, selectLabel, 0, null, new ItemImage[]{
                new ItemImage(0, progress10),
                new ItemImage(0, rangeLabel20),
                new ItemImage(0, progress30),
                new ItemImage(0, range40),
                new ItemImage(0, rangePct50),
                new ItemImage(0, rangeLabel60),
                new ItemImage(0, rangePct70),
                new ItemImage(0, range0To80Label),
                new ItemImage(0, rangePct90),
                new ItemImage(0, range100)}));
            // Pre-selects the stored range. For example, if intervalIndex is 4, four moves give
            // cursor 5, the 0%-50% entry.
            for (int j = 0; j < intervalIndex; j++) {
              ((Paginator) screenStack.lastElement()).moveSelection(-2);
            }
            drawPage(graphics, (Paginator) screenStack.lastElement());
            switchScreen(260, 1);
            break;
          }
          case 4: {
            screenStack.addElement(new Paginator(0, labelRepeatAfter, null, selectLabel, 0, backLabel, new ItemImage[]{
                new ItemImage(0, interval2),
                new ItemImage(0, interval4),
                new ItemImage(0, interval6),
                new ItemImage(0, interval10),
                new ItemImage(0, interval2to6),
                new ItemImage(0, interval4to10),
                new ItemImage(0, interval10to20)}));
            ((Paginator) screenStack.lastElement()).addItem(new ItemImage(11, infoTitle));
            // Pre-selects the stored repeat choice for this menu, with the same stepping as the
            // first menu.
            for (int j = 0; j < flags; j++) {
              ((Paginator) screenStack.lastElement()).moveSelection(-2);
            }
            drawPage(graphics, (Paginator) screenStack.lastElement());
            switchScreen(261, 1);
            break;
          }
          case 5: {
            enabled = enabled ? false : true;
            ((ItemImage) ((Paginator) screenStack.lastElement()).getItems().elementAt(4)).setIndex(ArcAnimator.checkboxIcon(enabled));
            drawPage(graphics, (Paginator) screenStack.lastElement());
            repaint();
            break;
          }
          case 6: {
            currentDialog = new TextPaginator(0, infoTitle, null, okLabel, 0, null, weakCardsHelp, font, lineHeight, textHeight);
            drawRow(graphics, currentDialog);
            switchScreen(263, 1);
            break;
          }
        }
        return;
      }
      case -2:
      case -1: {
        ((Paginator) screenStack.lastElement()).moveSelection(key);
        drawPage(graphics, (Paginator) screenStack.lastElement());
        repaint();
        return;
      }
    }
  }

  /**
   * Keys for the knowledge-interval list. It has no back case, so -7 and -11 do nothing here.
   */
  private void handleIntervalKeys(int key) {
    switch (key) {
      case -6:
      case -5: {
        // Cursor 1 to 10 becomes index 0 to 9. After the pop, item 2 of the menu shows the label
        // followed by the formatted range.
        intervalIndex = (byte) (((Paginator) screenStack.lastElement()).getCursor() - 1);
        screenStack.removeElementAt(screenStack.size() - 1);
        ((ItemImage) ((Paginator) screenStack.lastElement()).getItems().elementAt(2)).setText(new StringBuffer().append(knowledgeIntervalLabel).append(" ").append(ArcAnimator.formatSeventhGroup(intervalIndex, this)).toString());
        drawPage(graphics, (Paginator) screenStack.lastElement());
        switchScreen(259, -1);
        return;
      }
      case -2:
      case -1: {
        ((Paginator) screenStack.lastElement()).moveSelection(key);
        drawPage(graphics, (Paginator) screenStack.lastElement());
        repaint();
        return;
      }
    }
  }

  /**
   * Repeat-list keys for the second menu; it stores into flags and returns through code 259.
   */
  private void handleRepeatDaysKeys(int key) {
    switch (key) {
      case -11:
      case -7: {
        screenStack.removeElementAt(screenStack.size() - 1);
        drawPage(graphics, (Paginator) screenStack.lastElement());
        switchScreen(259, -1);
        return;
      }
      case -6:
      case -5: {
        // The trailing info item is the last position. Choosing it shows the grade-three help and
        // leaves flags unchanged.
        if (((Paginator) screenStack.lastElement()).getCursor() == ((Paginator) screenStack.lastElement()).getItemCount()) {
          currentDialog = new TextPaginator(0, infoTitle, null, okLabel, 0, null, repeatGradeThreeHelp, font, lineHeight, textHeight);
          drawRow(graphics, currentDialog);
          switchScreen(268, 1);
          break;
        }
        flags = (byte) (((Paginator) screenStack.lastElement()).getCursor() - 1);
        screenStack.removeElementAt(screenStack.size() - 1);
        ((ItemImage) ((Paginator) screenStack.lastElement()).getItems().elementAt(3)).setText(new StringBuffer().append(labelRepeatWhen).append(ArcAnimator.formatFifthGroup(flags, this)).toString());
        drawPage(graphics, (Paginator) screenStack.lastElement());
        switchScreen(259, -1);
        return;
      }
      case -2:
      case -1: {
        ((Paginator) screenStack.lastElement()).moveSelection(key);
        drawPage(graphics, (Paginator) screenStack.lastElement());
        repaint();
        return;
      }
    }
  }

  /**
   * Closes the help dialog back to the second menu at code 259.
   */
  private void handleInfoSheetKeys(int key) {
    switch (key) {
      case -11:
      case -7:
      case -6:
      case -5: {
        drawPage(graphics, (Paginator) screenStack.lastElement());
        switchScreen(259, -1);
        return;
      }
      case -2:
      case -1: {
        currentDialog.scroll(key);
        drawRow(graphics, currentDialog);
        repaint();
        return;
      }
    }
  }

  /**
   * Closes a dialog back to code 252 with the top page redrawn.
   */
  private void handleNoticeKeys(int key) {
    switch (key) {
      case -11:
      case -7:
      case -6:
      case -5: {
        drawPage(graphics, (Paginator) screenStack.lastElement());
        switchScreen(252, -1);
        return;
      }
      case -2:
      case -1: {
        currentDialog.scroll(key);
        drawRow(graphics, currentDialog);
        repaint();
        return;
      }
    }
  }

  /**
   * Closes a dialog back to code 256, the code used when the first menu's repeat list opens.
   */
  private void handleEmptyDeckKeys(int key) {
    switch (key) {
      case -11:
      case -7:
      case -6:
      case -5: {
        drawPage(graphics, (Paginator) screenStack.lastElement());
        switchScreen(256, -1);
        return;
      }
      case -2:
      case -1: {
        currentDialog.scroll(key);
        drawRow(graphics, currentDialog);
        repaint();
        return;
      }
    }
  }

  /**
   * Closes a dialog back to code 261, the code used when the second menu's repeat list opens.
   */
  private void handleResultKeys(int key) {
    switch (key) {
      case -11:
      case -7:
      case -6:
      case -5: {
        drawPage(graphics, (Paginator) screenStack.lastElement());
        switchScreen(261, -1);
        return;
      }
      case -2:
      case -1: {
        currentDialog.scroll(key);
        drawRow(graphics, currentDialog);
        repaint();
        return;
      }
    }
  }

  /**
   * Closes a dialog back to code 250, the code both menus return to on back.
   */
  private void handleSummaryKeys(int key) {
    switch (key) {
      case -11:
      case -7:
      case -6:
      case -5: {
        drawPage(graphics, (Paginator) screenStack.lastElement());
        switchScreen(250, -1);
        return;
      }
      case -2:
      case -1: {
        currentDialog.scroll(key);
        drawRow(graphics, currentDialog);
        repaint();
        return;
      }
    }
  }

  /**
   * Closes a dialog back to code 240 with the top page redrawn.
   */
  private void handleFolderInfoKeys(int key) {
    switch (key) {
      case -11:
      case -7:
      case -6:
      case -5: {
        drawPage(graphics, (Paginator) screenStack.lastElement());
        switchScreen(240, -1);
        return;
      }
      case -2:
      case -1: {
        currentDialog.scroll(key);
        drawRow(graphics, currentDialog);
        repaint();
        return;
      }
    }
  }

  /**
   * Select deletes the node shown by the page below the top. Back returns to code 240 and leaves
   * everything as it was.
   */
  private void handleStatsKeys(int key) {
    switch (key) {
      case -11:
      case -7: {
        drawPage(graphics, (Paginator) screenStack.lastElement());
        switchScreen(240, -1);
        return;
      }
      case -6:
      case -5: {
        // The loading screen is flushed first, because the tree update and the file pruning below
        // run on the UI thread.
        drawLoading(graphics);
        repaint();
        serviceRepaints();
        byte[] deleteIds = new byte[8];
        for (int j = 0; j < deleteIds.length; j++) {
          deleteIds[j] = 0;
        }
        // The parent path uses the cursors of elements 2 to size - 3, and the child index is the
        // cursor of element size - 2. For example, with 6 pages, elements 2 and 3 give the parent
        // path and element 4 gives the child.
        for (int j = 0; j < screenStack.size() - 4; j++) {
          deleteIds[j] = (byte) ((Paginator) screenStack.elementAt(j + 2)).getCursor();
        }
        TreeNode.removeChild(deleteIds, (byte) ((Paginator) screenStack.elementAt(screenStack.size() - 2)).getCursor());
        // The tree is saved for the selected database before its file branch is pruned.
        store.saveTree(((Paginator) screenStack.elementAt(1)).getCursor() - 1);
        byte[] path = new byte[8];
        for (int j = 0; j < path.length; j++) {
          path[j] = 0;
        }
        // This path is one level longer than deleteIds and ends with the removed child. With 6
        // pages, it holds the cursors of elements 2, 3 and 4.
        for (int j = 0; j < screenStack.size() - 3; j++) {
          path[j] = (byte) ((Paginator) screenStack.elementAt(j + 2)).getCursor();
        }
        store.pruneBranchFile(((Paginator) screenStack.elementAt(1)).getCursor() - 1, path);
        currentDialog = new TextPaginator(0, infoTitle, null, okLabel, 0, null, deleteDoneText, font, lineHeight, textHeight);
        drawRow(graphics, currentDialog);
        switchScreen(277, 1);
        return;
      }
      case -2:
      case -1: {
        currentDialog.scroll(key);
        drawRow(graphics, currentDialog);
        repaint();
        return;
      }
    }
  }

  /**
   * Every select or back key removes the entry under the cursor of the page below the top. The
   * loop then hands over to handleFolderCommand with -11, which is the back key code.
   */
  private void handleDeleteCardKeys(int key) {
    switch (key) {
      case -11:
      case -7:
      case -6:
      case -5: {
        ((Paginator) screenStack.elementAt(screenStack.size() - 2)).getItems().removeElementAt(((Paginator) screenStack.elementAt(screenStack.size() - 2)).getCursor() - 1);
        Paginator parentPage;
        // An emptied page loses its description and drops to level 0. Otherwise, a cursor now past
        // the end moves back one. For example, with 3 items and the cursor on 3, removing index 2
        // leaves 2 items, so the cursor moves to 2.
        if ((parentPage = (Paginator) screenStack.elementAt(screenStack.size() - 2)).getItemCount() == 0) {
          parentPage.setDescription(null);
          parentPage.setLevel(0);
        } else if (parentPage.getCursor() > parentPage.getItemCount()) {
          parentPage.moveSelection(-1);
        }
        handleFolderCommand(-11);
        return;
      }
      case -2:
      case -1: {
        currentDialog.scroll(key);
        drawRow(graphics, currentDialog);
        repaint();
        return;
      }
    }
  }
/*
 * Handles key presses for the screens that browse and edit one flashcard and start Bluetooth sync,
 * and redraws after each one. screenStack holds the open Paginator screens. Entry 1 picks the
 * database. Entries 2 through size-3 are folder levels. Entry size-2 is the card list, and the
 * last entry is the card menu. Whenever a card's daily-practice state changes or a card is
 * deleted, the handlers rebuild the database header's 365-slot count of cards due per day. They do
 * this before saving the card, so the counts and the cards stay in step. The details and confirm
 * pop-ups live in currentDialog rather than on the stack, so the card menu stays on top while they
 * show.
 */

  private String        answerLabel = "Odpov\u011b\u010f";
  /**
   * The day phrases start with two spaces because they are appended straight after labels such as
   * nextReviewLabel. inDaysPrefix, the day count and inDaysSuffix join into one phrase, for
   * example "  za 5 dní".
   */
  private String        tomorrowText = "  z\u00edtra";
  private String        inDaysSuffix = " dn\u00ed";
  private String        cardTitlePrefix = "Karti\u010dka: ";
  String                rangeTo10Text = "0%-10%";
  String                rangeTo30Text = "0%-30%";
  String                rangeTo40Text = "0%-40%";
  private String        undefinedText = "Nedefinov\u00e1no";
  private String        confirmTitle = "Potvrdit";
  private String        deletedText = "\u00dasp\u011b\u0161n\u011b odstra\u0148eno.";
  private String        showDetailsText = "Zobrazit podrobnosti";
  private String        changeQuestionText = "Zm\u011bnit ot\u00e1zku";
  private String        changeAnswerText = "Zm\u011bnit odpov\u011b\u010f";
  private String        useInDailyText = "Pou\u017e\u00edt v Denn\u00edm procvi\u010den\u00ed";
  private String        deleteCardText = "Odstranit tuto karti\u010dku";
  private String        confirmDeleteText = "Chcete opravdu odstranit tuto karti\u010dku?";
  private String        knowledgeLabel = "ZNALOST:  ";
  private String        nextReviewLabel = "P\u0158\u00cd\u0160T\u00cd PR.:";
  private String        lastReviewLabel = "POSLEDN\u00cd PR.:";
  private String        neverText = "  nikdy";
  private String        todayText = "  dnes";
  private String        yesterdayText = "  v\u010dera";
  private String        calibratingText = "Prob\u00edh\u00e1 kalibrace p\u0159ipojen\u00ed k po\u010d\u00edta\u010di...";
  String                lowMemoryText = "Nem\u00e1te dostatek voln\u00e9ho m\u00edsta v mobilu. Zkuste smazat n\u011bjakou jinou aplikaci, nebo n\u011bkter\u00e9 slo\u017eky \u010di karti\u010dky v Obnedor a akci opakujte.";
  String                silverText = "St\u0159\u00edbrn\u00fd";
  String                sexy2Text = "Sexy 2";
  String                sexy3Text = "Sexy 3";
  String                sexy4Text = "Sexy 4";
  String                leftText = "Vlevo";
  String                centerText = "Na st\u0159ed";
  private String serviceUrl;






///////////////////////////////////////////////////////////////////////////////
// Key and command processing methods
///////////////////////////////////////////////////////////////////////////////

  private void handleReviewCommand(int key) {
    int temp;
    int shift;
    Card card;
    String temp1;
    String temp2;

    // Keys on the card menu: -7 and -11 leave it, -5 and -6 run the selected item, and -1 and -2
    // move the selection.
    switch (key) {

      case -7: case -11:
        // Path of folder cursors, one byte per level and zero-padded to 8. TreeNode.countChildren
        // uses it to count the folder entries that come before the cards in the list.
        byte[] path1 = new byte[8];
        for (int j = 0; j < path1.length; j ++)
          path1[j] = 0x00;
        // Folder screens sit between index 2 and the card list. With a stack of 6 that is entries
        // 2 and 3, so the loop runs size-4 times.
        for (int j = 0; j < screenStack.size() - 4; j ++)
        {
          path1[j] = (byte) ((Paginator) screenStack.elementAt(j + 2)).getCursor();
        }
        byte toPlusOne1 = TreeNode.countChildren(path1);
        // The card list is one below the card menu. Its 1-based cursor, less the folder entries,
        // gives the index into cards.
        card = (Card) cards.elementAt(((Paginator) screenStack.elementAt(screenStack.size() - 2))
                                      .getCursor() - 1 - toPlusOne1);
        // A pending daily-practice toggle changes the due counts, so the header is rebuilt and
        // saved before the card. An edit of text alone only saves the card.
        if (card.isStateChanged()) {
          byte[] dbHeader;
          // Screen 1's cursor, less one, selects which database's header and cards are written.
          dbHeader = store.getDbHeader(((Paginator) screenStack.elementAt(1)).getCursor() - 1);
          int lastCheckDays = ArcAnimator.bytesToInt(dbHeader[0xa0], dbHeader[0xa1], dbHeader[0xa2], dbHeader[0xa3]);
          // The stored counts are relative to the last-check day, not to today.
          short[] oldDayCounts = new short[365];
          for (int i = 0; i <= 364; i ++)
            oldDayCounts[i] = ArcAnimator.bytesToShort(dbHeader[(i << 1) + 0xa4], dbHeader[(i << 1) + 0xa5]);
          // Rebuild the per-day review counts, shifted to today
          dayCounts = new short[365];
          // Slots that have come due since the last check fold into slot 0, and the rest shift
          // down. With the last check 3 days ago, slot 0 becomes old[0]+old[1]+old[2]+old[3], slot
          // 1 becomes old[4], and so on.
          for (int i = 0; i <= 364; i ++)
            dayCounts[i] = 0;
          for (int i = 0; i <= ArcAnimator.min(today - lastCheckDays, 364); i ++)
            dayCounts[0] += oldDayCounts[i];
          shift = ArcAnimator.max(today - lastCheckDays, 0);
          for (int i = 1; i <= 364; i ++)
            if (i + shift <= 364)
              dayCounts[i] += oldDayCounts[i + shift];
          // State 3 means the card was just taken out of daily practice, so its due slot loses
          // one. The count is never pushed below zero.
          if (card.getState() == 3)
          {
            if (card.getNextReviewDay() <= today)
            {
              if (dayCounts[0] > 0)
                dayCounts[0] --;
            } else {
              temp = card.getNextReviewDay();
              temp -= today;
              if (temp < 364)
                if (dayCounts[temp] > 0)
                  dayCounts[temp] --;
            }
          }
          // State 2 means the card was just put into daily practice, so its due slot gains one. A
          // due day 364 or more days ahead has no slot.
          if (card.getState() == 2)
          {
            if (card.getNextReviewDay() <= today)
            {
              dayCounts[0] ++;
            } else {
              temp = card.getNextReviewDay();
              temp -= today;
              if (temp < 364)
              {
                dayCounts[temp] ++;
              } else {
                showError("Error: The vocabulary should be repeated in more than 364 days. Report this bug to Obnedor team please.");
              }
            }
          }
          // The header is saved with today as the new last-check day, so the next rebuild shifts
          // from here.
          store.saveDbHeader(((Paginator) screenStack.elementAt(1)).getCursor() - 1, today, dayCounts);
          store.saveWord(((Paginator) screenStack.elementAt(1)).getCursor() - 1, card, null);
          card.setStateChanged(false);
          card.setEdited(false);
        } else if (card.isEdited()) {
          store.saveWord(((Paginator) screenStack.elementAt(1)).getCursor() - 1, card, null);
          card.setEdited(false);
        }
        // Pops the card menu and refreshes the selected list row's icon and "question - answer"
        // text to match the saved card.
        screenStack.removeElementAt(screenStack.size() - 1);
        ((ItemImage) ((Paginator) screenStack.lastElement()).getItems().
         elementAt(((Paginator) screenStack.lastElement()).getCursor() - 1)).setIndex(ArcAnimator.codeForType(card.getState(), card.getKnowledge()));
        ((ItemImage) ((Paginator) screenStack.lastElement()).getItems().
         elementAt(((Paginator) screenStack.lastElement()).getCursor() - 1)).setText((new StringBuffer()).append(card.getQuestion()).append(" - ").append(card.getAnswer()).toString());
        drawPage(graphics, (Paginator) screenStack.lastElement());
        switchScreen(220, -1);
        // Flags the database so other screens know their contents changed.
        store.updateUi = true;
        break;

      case -5: case -6:
        byte[] path2 = new byte[8];
        for (int j = 0; j < path2.length; j ++)
          path2[j] = 0x00;
        for (int j = 0; j < screenStack.size() - 4; j ++)
        {
          path2[j] = (byte) ((Paginator) screenStack.elementAt(j + 2)).getCursor();
        }
        byte toPlusOne2 = TreeNode.countChildren(path2);
        card = (Card) cards.elementAt(((Paginator) screenStack.elementAt(screenStack.size() - 2))
                                      .getCursor() - 1 - toPlusOne2);
        // Menu items in order, by 1-based cursor: details, change question, change answer,
        // daily-practice toggle, delete.
        switch (((Paginator) screenStack.lastElement()).getCursor()) {
          case 1:
            // The next review shows only for a card in state 2 with a nonzero day. Otherwise it
            // reads "never".
            if ((card.getNextReviewDay() != 0) && (card.getState() == 2))
              if (card.getNextReviewDay() - today == 0)
                temp1 = todayText;
              else
                if (card.getNextReviewDay() - today == 1)
                  temp1 = tomorrowText;
                else
                  temp1 = (new StringBuffer()).append(inDaysPrefix).append(card.getNextReviewDay() -
                   today).append(inDaysSuffix).toString();
            else
              temp1 = neverText;
            // A last review day of 0 means the card has never been reviewed.
            if (card.getLastReviewDay() == 0)
              temp2 = neverText;
            else
              if (today - card.getLastReviewDay() == 0)
                temp2 = todayText;
              else
                if (today - card.getLastReviewDay() == 1)
                  temp2 = yesterdayText;
                else
                  temp2 = (new StringBuffer()).append(daysAgoPrefix).append(today -
                   card.getLastReviewDay()).append(daysAgoSuffix).toString();
            // The subtitle is position/total among cards only, with folder entries taken out.
            // Knowledge is shown as knowledge/300, so 15000 reads 50%.
            currentDialog = new TextPaginator(0, detailsTitle, (new StringBuffer()).append(((Paginator) screenStack.elementAt(screenStack.size() - 2)).getCursor() - (int) toPlusOne2).append("/").append(((Paginator) screenStack.elementAt(screenStack.size() - 2)).getItemCount() - (int) toPlusOne2).toString(), okLabel, 0, null, (new StringBuffer()).append(questionHeader).append(" (").append(ArcAnimator.pickOrDefault(card.getQuestionLanguage(), languageNames, undefinedText)).append("):").append(separator).append(card.getQuestion()).append(separator).append(separator).append(answerHeader).append(" (").append(ArcAnimator.pickOrDefault(card.getAnswerLanguage(), languageNames, undefinedText)).append("):").append(separator).append(card.getAnswer()).append(separator).append(separator).append(separator).append(knowledgeLabel).append(card.getKnowledge() / 300).append("%").append(separator).append(learnedLabel).append(card.getReviewCount()).append("x").append(separator).append(nextReviewLabel).append(temp1).append(separator).append(lastReviewLabel).append(temp2).toString(), font, lineHeight, textHeight);
            drawRow(graphics, currentDialog);
            switchScreen(292, 1);
            break;
          case 2:
            // If the worker thread is still running, shows a loading screen, then polls every 70
            // ms until it ends before opening the editor. Interruptions are ignored.
            if (loaderThread.isAlive()) {
              drawLoading(graphics);
              repaint();
              serviceRepaints();
            }
            try {
              while (loaderThread.isAlive())
                Thread.sleep(70L);
            } catch (Exception e){};
            // The question is passed through Utils.unescapeNewlines before editing, and input is
            // capped at 984 characters. The result comes back through this canvas's commandAction.
            textBox = new TextBox(questionLabel, ArcAnimator.unescapeNewlines(card.getQuestion()),
                                  984, TextField.ANY);
            textBox.addCommand(okCommand);
            textBox.addCommand(cancelCommand);
            textBox.setCommandListener((CommandListener)this);
            midlet.display.setCurrent(textBox);
            break;
          case 3:
            if (loaderThread.isAlive()) {
              drawLoading(graphics);
              repaint();
              serviceRepaints();
            }
            try {
              while (loaderThread.isAlive())
                Thread.sleep(70L);
            } catch (Exception e){};
            textBox = new TextBox(answerLabel, ArcAnimator.unescapeNewlines(card.getAnswer()),
                                  984, TextField.ANY);
            textBox.addCommand(okCommand);
            textBox.addCommand(cancelCommand);
            textBox.setCommandListener((CommandListener)this);
            midlet.display.setCurrent(textBox);
            break;
          case 4:
            if (loaderThread.isAlive()) {
              drawLoading(graphics);
              repaint();
              serviceRepaints();
            }
            try {
              while (loaderThread.isAlive())
                Thread.sleep(70L);
            } catch (Exception e){};
            // Pressing this item twice cancels the pending change. The right caption then reads
            // Save only while a change is pending.
            if (!card.isStateChanged()) {
              card.setStateChanged(true);
            } else {
              card.setStateChanged(false);
            }
            if (card.isStateChanged())
              ((Paginator) screenStack.lastElement()).setCaption(saveLabel);
            else
              ((Paginator) screenStack.lastElement()).setCaption(backLabel);
            // Toggle whether the card takes part in daily practice
            temp = -1;
            // The state toggles within a pair, 0↔1 and 2↔3. Any other value sets temp to -1.
            if (card.getState() == 0)
              temp = 1;
            if (card.getState() == 1)
              temp = 0;
            if (card.getState() == 2)
              temp = 3;
            if (card.getState() == 3)
              temp = 2;
            if (temp == -1)
              showError(" Error in key270 case 4. State of the vocabulary was not changed because the original value was not 1, 2, 3 or 4. Please report this error to Obnedor team.");
            // Updates the title icon and the checkbox icon of the fourth item, index 3, to the new
            // state.
            card.setState((byte) temp);
            ((Paginator) screenStack.lastElement()).setNumber(ArcAnimator.codeForType((byte) temp, card.getKnowledge()));
            ((ItemImage) ((Paginator) screenStack.lastElement()).getItems().elementAt(3)).setIndex(ArcAnimator.dailyCheckboxIcon(card.getState()));
            drawPage(graphics, (Paginator) screenStack.lastElement());
            repaint();
            // Stays on the card menu, so no switchScreen call.
            return;
          case 5:
            if (loaderThread.isAlive()) {
              drawLoading(graphics);
              repaint();
              serviceRepaints();
            }
            try {
              while (loaderThread.isAlive())
                Thread.sleep(70L);
            } catch (Exception e){};
            // Confirms the delete with Yes on the left and No on the right.
            currentDialog = new TextPaginator(0, confirmTitle, null, yesLabel, 0, noLabel, confirmDeleteText, font, lineHeight, textHeight);
            drawRow(graphics, currentDialog);
            switchScreen(294, 1);
            break;
        }
        break;

      // -1 and -2 go straight to moveSelection as the direction.
      case -2: case -1:
        ((Paginator) screenStack.lastElement()).moveSelection(key);
        drawPage(graphics, (Paginator) screenStack.lastElement());
        repaint();
        break;
    }
  }

  private void handleDetailsCommand(int i) {
    String s;
    Card card;
    // Keys on the details dialog: -1 and -2 scroll, -3 and -4 step to the previous or next card,
    // and the soft and select keys close it.
    switch (i) {
      case -1: case -2:
        currentDialog.scroll(i);
        drawRow(graphics, currentDialog);
        repaint();
        break;

      case -3:
        // Steps to the previous card by popping its card menu and moving up in the list. Rows with
        // index 21 are skipped, so the step lands on a card.
        screenStack.removeElementAt(screenStack.size() - 1);
        ((Paginator) screenStack.lastElement()).moveSelection(-1);
        while (((ItemImage) ((Paginator) screenStack.lastElement()).getItems().
                elementAt(((Paginator) screenStack.lastElement()).getCursor() - 1)).getIndex() == 21)
          ((Paginator) screenStack.lastElement()).moveSelection(-1);
        byte[] path0 = new byte[8];
        for (int j = 0; j < path0.length; j ++)
          path0[j] = 0x00;
        // The card menu has been popped here, so folder screens end at size-3 rather than size-4.
        for (int j = 0; j < screenStack.size() - 3; j ++)
          path0[j] = (byte) ((Paginator) screenStack.elementAt(j + 2)).getCursor();
        byte toPlusOne0 = TreeNode.countChildren(path0);
        int cardIndex = ((Paginator) screenStack.lastElement()).getCursor() - 1 - toPlusOne0;
        String cardName = ((Card) cards.elementAt(cardIndex)).getQuestion();
        // Builds a fresh card menu for the newly selected card and pushes it back, so the stack
        // keeps its layout for the handlers above.
        screenStack.addElement(new Paginator(0, (new StringBuffer()).append(cardTitlePrefix).append(cardName).toString(), null, selectLabel, 0, backLabel, new ItemImage[] { new ItemImage(27, showDetailsText), new ItemImage(19, changeQuestionText), new ItemImage(19, changeAnswerText), new ItemImage(ArcAnimator.dailyCheckboxIcon(((Card) cards.elementAt(cardIndex)).getState()), useInDailyText), new ItemImage(20, deleteCardText) }));
        // Same next-review and last-review text rules as the details item on the card menu.
        if ((card = (Card) cards.elementAt(cardIndex)).getNextReviewDay() == 0 || card.getState() != 2)
          s = neverText;
        else
        if (card.getNextReviewDay() - today == 0)
          s = todayText;
        else
        if (card.getNextReviewDay() - today == 1)
          s = tomorrowText;
        else
          s = (new StringBuffer()).append(inDaysPrefix).append(card.getNextReviewDay() - today).append(inDaysSuffix).toString();
        String s2;
        if (card.getLastReviewDay() == 0)
          s2 = neverText;
        else
        if (today - card.getLastReviewDay() == 0)
          s2 = todayText;
        else
        if (today - card.getLastReviewDay() == 1)
          s2 = yesterdayText;
        else
          s2 = (new StringBuffer()).append(daysAgoPrefix).append(today - card.getLastReviewDay()).append(daysAgoSuffix).toString();
        // The dialog is rebuilt for the new card. switchScreen gets -1 here and 1 for the step
        // forward.
        currentDialog = new TextPaginator(0, detailsTitle, (new StringBuffer()).append(((Paginator)screenStack.elementAt(screenStack.size() - 2)).getCursor() - (int) toPlusOne0).append("/").append(((Paginator)screenStack.elementAt(screenStack.size() - 2)).getItemCount() - (int) toPlusOne0).toString(), okLabel, 0, null, (new StringBuffer()).append(questionHeader).append(" (").append(ArcAnimator.pickOrDefault(card.getQuestionLanguage(), languageNames, undefinedText)).append("):").append(separator).append(card.getQuestion()).append(separator).append(separator).append(answerHeader).append(" (").append(ArcAnimator.pickOrDefault(card.getAnswerLanguage(), languageNames, undefinedText)).append("):").append(separator).append(card.getAnswer()).append(separator).append(separator).append(separator).append(knowledgeLabel).append(card.getKnowledge() / 300).append("%").append(separator).append(learnedLabel).append(card.getReviewCount()).append("x").append(separator).append(nextReviewLabel).append(s).append(separator).append(lastReviewLabel).append(s2).toString(), font, lineHeight, textHeight);
        drawRow(graphics, currentDialog);
        switchScreen(292, -1);
        break;

      case -4:
        // Steps to the next card. This mirrors the -3 branch but with moveSelection(-2).
        screenStack.removeElementAt(screenStack.size() - 1);
        ((Paginator) screenStack.lastElement()).moveSelection(-2);
        while (((ItemImage) ((Paginator) screenStack.lastElement()).getItems().
                elementAt(((Paginator) screenStack.lastElement()).getCursor() - 1)).getIndex() == 21)
          ((Paginator) screenStack.lastElement()).moveSelection(-2);
        byte[] path1 = new byte[8];
        for (int j = 0; j < path1.length; j ++)
          path1[j] = 0x00;
        for (int j = 0; j < screenStack.size() - 3; j ++)
          path1[j] = (byte) ((Paginator) screenStack.elementAt(j + 2)).getCursor();
        byte toPlusOne1 = TreeNode.countChildren(path1);
        cardIndex = ((Paginator) screenStack.lastElement()).getCursor() - 1 - toPlusOne1;
        cardName = ((Card) cards.elementAt(cardIndex)).getQuestion();
        screenStack.addElement(new Paginator(0, (new StringBuffer()).append(cardTitlePrefix).append(cardName).toString(), null, selectLabel, 0, backLabel, new ItemImage[] { new ItemImage(27, showDetailsText), new ItemImage(19, changeQuestionText), new ItemImage(19, changeAnswerText), new ItemImage(ArcAnimator.dailyCheckboxIcon(((Card) cards.elementAt(cardIndex)).getState()), useInDailyText), new ItemImage(20, deleteCardText) }));
        if ((card = (Card) cards.elementAt(cardIndex)).getNextReviewDay() == 0 || card.getState() != 2)
          s = neverText;
        else
        if (card.getNextReviewDay() - today == 0)
          s = todayText;
        else
        if (card.getNextReviewDay() - today == 1)
          s = tomorrowText;
        else
          s = (new StringBuffer()).append(inDaysPrefix).append(card.getNextReviewDay() - today).append(inDaysSuffix).toString();
        if (card.getLastReviewDay() == 0)
          s2 = neverText;
        else
        if (today - card.getLastReviewDay() == 0)
          s2 = todayText;
        else
        if (today - card.getLastReviewDay() == 1)
          s2 = yesterdayText;
        else
          s2 = (new StringBuffer()).append(daysAgoPrefix).append(today - card.getLastReviewDay()).append(daysAgoSuffix).toString();
        currentDialog = new TextPaginator(0, detailsTitle, (new StringBuffer()).append(((Paginator)screenStack.elementAt(screenStack.size() - 2)).getCursor() - (int) toPlusOne1).append("/").append(((Paginator)screenStack.elementAt(screenStack.size() - 2)).getItemCount() - (int) toPlusOne1).toString(), okLabel, 0, null, (new StringBuffer()).append(questionHeader).append(" (").append(ArcAnimator.pickOrDefault(card.getQuestionLanguage(), languageNames, undefinedText)).append("):").append(separator).append(card.getQuestion()).append(separator).append(separator).append(answerHeader).append(" (").append(ArcAnimator.pickOrDefault(card.getAnswerLanguage(), languageNames, undefinedText)).append("):").append(separator).append(card.getAnswer()).append(separator).append(separator).append(separator).append(knowledgeLabel).append(card.getKnowledge() / 300).append("%").append(separator).append(learnedLabel).append(card.getReviewCount()).append("x").append(separator).append(nextReviewLabel).append(s).append(separator).append(lastReviewLabel).append(s2).toString(), font, lineHeight, textHeight);
        drawRow(graphics, currentDialog);
        switchScreen(292, 1);
        break;

      // Every closing key returns to the card menu, which is still on top of the stack.
      case -6: case -5: case -7: case -11:
        drawPage(graphics, (Paginator) screenStack.lastElement());
        switchScreen(290, -1);
        break;
    }
  }

  private void handleInfoCommand2(int i) {
    // Scrolls on -1 and -2. On -5 and -6 it swaps in the "deleted" notice. On -7 and -11 it
    // returns to the card menu.
    switch (i) {
      case -1: case -2:
        currentDialog.scroll(i);
        drawRow(graphics, currentDialog);
        repaint();
        break;

      case -5: case -6:
        // Only replaces the dialog. The card itself is removed in handleRemoveCardCommand.
        currentDialog = new TextPaginator(0, infoTitle, null, okLabel, 0, null, deletedText, font, lineHeight, textHeight);
        drawRow(graphics, currentDialog);
        switchScreen(295, 1);
        break;

      case -7: case -11:
        drawPage(graphics, (Paginator) screenStack.lastElement());
        switchScreen(290, -1);
        break;
    }
  }

  private void handleRemoveCardCommand(int key) {
    int temp;
    int shift;
    Card card;

    // Any soft or select key deletes the card, and -1 and -2 scroll the notice.
    switch (key) {

      case -5: case -6: case -7: case -11:
        // The card menu is still on the stack, so the path and card index match
        // handleReviewCommand.
        byte[] path0 = new byte[8];
        for (int j = 0; j < path0.length; j ++)
          path0[j] = 0x00;
        for (int j = 0; j < screenStack.size() - 4; j ++)
          path0[j] = (byte) ((Paginator) screenStack.elementAt(j + 2)).getCursor();
        byte toPlusOne0 = TreeNode.countChildren(path0);
        // Also fetched before the loop so the header can be rebuilt around this card.
        card = (Card) cards.elementAt(((Paginator) screenStack.elementAt(screenStack.size() - 2)).getCursor() - 1 - toPlusOne0);
        byte[] dbHeader;
        dbHeader = store.getDbHeader(((Paginator) screenStack.elementAt(1)).getCursor() - 1);
        int lastCheckDays = ArcAnimator.bytesToInt(dbHeader[0xa0], dbHeader[0xa1], dbHeader[0xa2], dbHeader[0xa3]);
        short[] oldDayCounts = new short[365];
        for (int i = 0; i <= 364; i ++)
          oldDayCounts[i] = ArcAnimator.bytesToShort(dbHeader[(i << 1) + 0xa4], dbHeader[(i << 1) + 0xa5]);
        // Rebuild the per-day review counts, shifted to today
        dayCounts = new short[365];
        for (int i = 0; i <= 364; i ++)
          dayCounts[i] = 0;
        for (int i = 0; i <= ArcAnimator.min(today - lastCheckDays, 364); i ++)
          dayCounts[0] += oldDayCounts[i];
        shift = ArcAnimator.max(today - lastCheckDays, 0);
        for (int i = 1; i <= 364; i ++)
          if (i + shift <= 364)
            dayCounts[i] += oldDayCounts[i + shift];
        // The header still counts a card that is saved as in daily practice. That means state 2
        // with no pending toggle, or state 3 whose toggle out is not yet saved. Only such a card
        // is taken off its due slot.
        if ((card.getState() == 2 && ! card.isStateChanged()) || (card.getState() == 3 && card.isStateChanged()))
        {
          if (card.getNextReviewDay() <= today)
          {
            if (dayCounts[0] > 0)
              dayCounts[0] --;
          } else {
            temp = card.getNextReviewDay();
            temp -= today;
            if (temp < 364)
              if (dayCounts[temp] > 0)
                dayCounts[temp] --;
          }
        }
        store.saveDbHeader(((Paginator) screenStack.elementAt(1)).getCursor() - 1, today, dayCounts);
        // State 5 marks the card as deleted in the store, so it is saved rather than erased.
        card.setState((byte) 5);
        store.saveWord(((Paginator) screenStack.elementAt(1)).getCursor() - 1, card, null);
        // After the pop, the card list is on top, so size-1 here is the same screen as size-2
        // above.
        screenStack.removeElementAt(screenStack.size() - 1);
        cards.removeElementAt(((Paginator) screenStack.elementAt(screenStack.size() - 1)).getCursor() - 1 - toPlusOne0);
        ((Paginator) screenStack.lastElement()).getItems().removeElementAt(((Paginator) screenStack.lastElement()).getCursor() - 1);
        ((Paginator) screenStack.lastElement()).moveSelection(-1);
        // An empty list clears the description. If the cursor lands on a row with index 21, the
        // level is set to 26. The subtitle then shows the new card count, for example "(12)".
        if (((Paginator) screenStack.lastElement()).getItems().size() == 0)
          ((Paginator) screenStack.lastElement()).setDescription(null);
        else if (((ItemImage) ((Paginator) screenStack.lastElement()).getItems().
                  elementAt(((Paginator) screenStack.lastElement()).getCursor() - 1)).getIndex() == 21)
          ((Paginator) screenStack.lastElement()).setLevel(26);
        ((Paginator) screenStack.lastElement()).setSubtitle((new StringBuffer()).append("(").append(cards.size()).append(")").toString());
        drawPage(graphics, (Paginator) screenStack.lastElement());
        if (((Paginator) screenStack.lastElement()).getItems().size() == 0)
          drawEmptyMessage(graphics);
        // Returns to the card list state and flags the database as changed.
        switchScreen(220, -1);
        store.updateUi = true;
        break;

      case -1: case -2:
        currentDialog.scroll(key);
        drawRow(graphics, currentDialog);
        repaint();
        break;
    }
  }

  private void handleEditCommand(int key) {
    switch (key) {
      // Leaves this menu by popping it and switching to state 0.
      case -7: case -11:
        screenStack.removeElementAt(screenStack.size() - 1);
        drawPage(graphics, (Paginator) screenStack.lastElement());
        switchScreen(0, -1);
        break;

      case -5: case -6:
        switch (((Paginator) screenStack.lastElement()).getCursor()) {
          case 1:
            // Item 1 shows connection help with a Back option if Bluetooth is present, or a
            // not-supported notice otherwise. Item 2 shows sync information.
            if (BluetoothSync.isBluetoothAvailable())
            {
              currentDialog = new TextPaginator(0, infoTitle, null, okLabel, 0, backLabel, bluetoothSyncInstructions, font, lineHeight, textHeight);
              drawRow(graphics, currentDialog);
              switchScreen(303, 1);
            } else {
              currentDialog = new TextPaginator(0, notSupportedTitle, null, okLabel, 0, null, bluetoothNotSupportedMessage, font, lineHeight, textHeight);
              drawRow(graphics, currentDialog);
              switchScreen(304, 1);
            }
            break;
          case 2:
            currentDialog = new TextPaginator(0, infoTitle, null, okLabel, 0, null, bluetoothSyncInfo, font, lineHeight, textHeight);
            drawRow(graphics, currentDialog);
            switchScreen(304, 1);
            break;
        }
        break;

      // -1 and -2 move the menu selection.
      case -1: case -2:
        ((Paginator) screenStack.lastElement()).moveSelection(key);
        drawPage(graphics, (Paginator) screenStack.lastElement());
        repaint();
        break;
    }
  }

  private void handleSyncCommand3(int i) {
    switch (i) {
      case -1: case -2:
        currentDialog.scroll(i);
        drawRow(graphics, currentDialog);
        repaint();
        break;

      // Starts sync. screenState is set to -1 before the blocking Bluetooth calls that follow.
      case -5: case -6:
        screenState = -1;
        loader = new BluetoothSync(this);
        serviceUrl = null;
        connected = false;
        // First tries the URL that loadUrl returns. Only if that is null does it search with
        // findService.
        serviceUrl = loader.loadUrl();
        if(serviceUrl != null)
        {
            connected = true;
        } else
        {
            // Painted and flushed with serviceRepaints before findService blocks, so the wait
            // message is on screen during the search.
            currentDialog = new TextPaginator(0, pleaseWaitTitle, null, null, 0, null, calibratingText, font, lineHeight, textHeight);
            drawRow(graphics, currentDialog);
            repaint();
            serviceRepaints();
            serviceUrl = loader.findService();
        }
        // A URL found either way goes to onText, the TextListener callback. Without one, a
        // BluetoothScanner is started with this canvas.
        if(serviceUrl != null)
        {
            onText(serviceUrl);
        } else
        {
            new BluetoothScanner(this);
        }
        break;

      // Closing the dialog returns to the screen below with state 300.
      case -7: case -11:
        drawPage(graphics, (Paginator) screenStack.lastElement());
        switchScreen(300, -1);
        break;
    }
  }
/*
 * Drives the settings menus and the computer-sync flow of the app's main Canvas, with each key
 * press routed to a handler for the current screen. The settings screens are Paginator pages kept
 * on screenStack: choosing a row pushes a sub-page or an option list, and going back pops it,
 * redraws the new top page and calls switchScreen with a new state code. Option lists open with
 * their cursor moved onto the stored value, and picking a row writes the value back into a field
 * and relabels the parent row. onText runs a sync on a separate thread after a connection string
 * arrives and blocks while it polls that thread's progress. Dialogs live in currentDialog, apart
 * from the stack, so closing one only redraws the page that was underneath.
 */

    private String pleaseWaitLabel = "\u010Cekejte pros\u00EDm";
    private String pcNotFoundLabel = "Pc nebyl nalezen";
    private String calibrateFailedMessage = "Nelze nakalibrovat spojen\u00ED s po\u010D\u00EDta\u010Dem.";
    private String connectedSyncingText = "Spojeno, prob\u00EDh\u00E1 synchronizace. \u010Cekejte pros\u00EDm...";
    String colorRedAlt = "\u010Cerven\u00E1";

    /**
     * Receives the connection string. A null or "error"-prefixed value shows the not-found dialog.
     * Otherwise it connects, runs the loader on a new thread and waits for it on the calling
     * thread, redrawing a progress dialog as it goes. Every outcome ends in an OK dialog and state
     * 304, or 305 for a failed connect while connected.
     */
    public final void onText(String t) {
        // The null check has to come first, because startsWith would throw on a null string.
        if (t != null && !t.startsWith("error")) {
            // The waiting dialog is drawn and repaint queued before openConnection, which may
            // block. It has no soft keys, so the user cannot dismiss it.
            currentDialog = new TextPaginator(0, pleaseWaitLabel, null, null, 0, null, connectingMessage, font, lineHeight, textHeight);
            drawRow(graphics, currentDialog);
            repaint();
            // A return of 0 from openConnection means no connection; any other value lets the sync
            // start.
            if (loader.openConnection(t) == 0) {
                if (!connected) {
                    currentDialog = new TextPaginator(0, infoTitle, null, okLabel, 0, null, new StringBuffer().append(connectFailedMessage).append(separator).append(separator).append(calibrationHelpText).toString(), font, lineHeight, textHeight);
                    drawRow(graphics, currentDialog);
                    switchScreen(304, 1);
                } else {
                    currentDialog = new TextPaginator(0, infoTitle, null, okLabel, 0, recalibrateLabel, new StringBuffer().append(connectFailedMessage).append(separator).append(separator).append(calibrationHelpText).toString(), font, lineHeight, textHeight);
                    drawRow(graphics, currentDialog);
                    switchScreen(305, 1);
                }
            } else {
                // serviceRepaints forces the "syncing" dialog onto the screen before the worker
                // thread starts and the wait loop begins.
                currentDialog = new TextPaginator(0, pleaseWaitLabel, null, null, 0, null, connectedSyncingText, font, lineHeight, textHeight);
                drawRow(graphics, currentDialog);
                repaint();
                serviceRepaints();
                busy = true;
                // The loader runs as a Runnable on a separate thread while this method sleeps
                // between redraws. This keeps a changing progress figure on screen, but this
                // caller is held until the sync ends.
                Thread t2 = new Thread(loader);
                t2.start();
                // Poll the sync thread and show its progress until it finishes
                try {
                    // Every 500 ms, a new Dialog is built with the loader's current progress
                    // appended. For example, progress 40 shows the syncing text followed by "...
                    // (40%)". The loop leaves when the thread dies or the sleep is interrupted.
                    while (t2.isAlive()) {
                        currentDialog = new TextPaginator(0, pleaseWaitLabel, null, null, 0, null, new StringBuffer().append(connectedSyncingText).append("... (").append(loader.progress).append("%)").toString(), font, lineHeight, textHeight);
                        drawRow(graphics, currentDialog);
                        repaint();
                        serviceRepaints();
                        Thread.sleep(500L);
                    }
                } catch (InterruptedException e) {
                }
                // busy is cleared even if the wait was interrupted, and the outcome is then read
                // from loader.finished.
                busy = false;
                if (loader.finished) {
                    // The connection string is kept through saveUrl only after a finished sync, so
                    // a failed attempt does not replace it.
                    loader.saveUrl(t);
                    currentDialog = new TextPaginator(0, infoTitle, null, okLabel, 0, null, syncCompleteMessage, font, lineHeight, textHeight);
                    drawRow(graphics, currentDialog);
                    switchScreen(304, 1);
                    loader = null;
                } else {
                    // A sync that did not finish shows the loader's own error text under the
                    // warning title.
                    currentDialog = new TextPaginator(0, warningTitle, null, okLabel, 0, null, loader.getErrorMessage(), font, lineHeight, textHeight);
                    drawRow(graphics, currentDialog);
                    switchScreen(304, 1);
                    loader = null;
                }
            }
        } else {
            // Null or "error"-prefixed input gets calibrateFailedMessage under the "PC not found"
            // title, followed by the same help text.
            currentDialog = new TextPaginator(0, pcNotFoundLabel, null, okLabel, 0, null, new StringBuffer().append(calibrateFailedMessage).append(separator).append(separator).append(calibrationHelpText).toString(), font, lineHeight, textHeight);
            drawRow(graphics, currentDialog);
            switchScreen(304, 1);
        }
    }

    /**
     * Keys on the information dialog of state 304. Any confirm or back key closes it onto the page
     * still on top of the stack and returns to state 300, while -1 and -2 scroll its text.
     */
    private void handleInfoKey2(int key) {
        switch (key) {
            case -11:
            case -7:
            case -6:
            case -5:
                // The dialog was never pushed, so nothing is popped; redrawing the top page is
                // enough to close it.
                drawPage(graphics, (Paginator) screenStack.lastElement());
                switchScreen(300, -1);
                break;
            case -2:
            case -1:
                currentDialog.scroll(key);
                drawRow(graphics, currentDialog);
                repaint();
                break;
            default:
                break;
        }
    }

    /**
     * Keys on the connection dialog of state 305. Back deletes the "BTURL.DAT" record store and
     * shows bluetoothRemovedMessage, while confirm closes the dialog back to state 300.
     */
    private void handleErrorKey(int key) {
        switch (key) {
            case -11:
            case -7:
                // Any exception from deleteRecordStore, such as the store not existing, is
                // ignored, so the confirmation dialog still appears.
                try {
                    RecordStore.deleteRecordStore("BTURL.DAT");
                } catch (Exception e) {
                }
                // A new dialog replaces the current one and moves to state 304, whose handler then
                // closes it back to state 300.
                currentDialog = new TextPaginator(0, infoTitle, null, okLabel, 0, null, bluetoothRemovedMessage, font, lineHeight, textHeight);
                drawRow(graphics, currentDialog);
                switchScreen(304, 1);
                break;
            case -6:
            case -5:
                drawPage(graphics, (Paginator) screenStack.lastElement());
                switchScreen(300, -1);
                break;
            case -2:
            case -1:
                currentDialog.scroll(key);
                drawRow(graphics, currentDialog);
                repaint();
                break;
            default:
                break;
        }
    }

    /**
     * Keys on the settings root page (state 400). Back pops it and returns to state 0, and confirm
     * opens the sub-page for the cursor row. Rows 1, 5 and 6 are never landed on, because up and
     * down take extra steps around them.
     */
    private void handleSettingsRootKey(int key) {
        switch (key) {
            case -11:
            case -7:
                // The root page is popped before redrawing, so the page below it becomes the one
                // drawn for state 0.
                screenStack.removeElementAt(screenStack.size() - 1);
                drawPage(graphics, (Paginator) screenStack.lastElement());
                switchScreen(0, -1);
                break;
            case -6:
            case -5:
                // The cursor is 1-based: row 2 opens general settings, 3 learning settings, 4
                // daily practice and 7 the account page. Rows 5 and 6 do nothing.
                switch (((Paginator) screenStack.lastElement()).getCursor()) {
                    case 2:
                        // The first Item argument of each row is an index the row carries.
                        // Checkbox rows get checkboxIcon of their boolean, so toggling only
                        // needs setIndex on that row later.
                        screenStack.addElement(new Paginator(0, generalSettingsTitle, null, selectLabel, 0, saveLabel, new ItemImage[]{new ItemImage(12, new StringBuffer().append(skinLabel).append("  ").append(ArcAnimator.formatFirstGroup(backgroundColor, this)).toString()), new ItemImage(13, new StringBuffer().append(labelFont).append("  ").append(ArcAnimator.formatSecondGroup(fontIndex2, this)).toString()), new ItemImage(ArcAnimator.checkboxIcon(animated), graphicEffectsLabel), new ItemImage(ArcAnimator.checkboxIcon(TextPaginator.circularScroll), fullScreenScrollTitle)}));
                        drawPage(graphics, (Paginator) screenStack.lastElement());
                        switchScreen(420, 1);
                        break;
                    case 3:
                        // Row 1 of the learning page is a header line and row 7 another heading.
                        // The single down step after the push moves the cursor from row 1 to row
                        // 2, the display-length row.
                        screenStack.addElement(new Paginator(0, learningSettingsTitle, null, selectLabel, 0, saveLabel, new ItemImage[]{new ItemImage(0, displayLengthDots), new ItemImage(14, new StringBuffer().append(displayLengthLabel).append(ArcAnimator.formatFourthGroup(displayLength, this)).toString()), new ItemImage(ArcAnimator.checkboxIcon(allowEarly), allowEarlyLabel), new ItemImage(ArcAnimator.checkboxIcon(autoAdvance), autoAfterTimeLabel), new ItemImage(5, infoTitle), new ItemImage(0, ""), new ItemImage(0, appearanceHint), new ItemImage(backgroundColorIndex + 40, new StringBuffer().append(backgroundColorLabel).append("  ").append(ArcAnimator.formatSixthGroup(backgroundColorIndex, this)).toString()), new ItemImage(textColorIndex + 40, new StringBuffer().append(labelTextColor).append("  ").append(ArcAnimator.formatSixthGroup(textColorIndex, this)).toString()), new ItemImage(13, new StringBuffer().append(labelFont).append("  ").append(ArcAnimator.formatSecondGroup(fontIndex, this)).toString()), new ItemImage(alignIndex + 66, new StringBuffer().append(alignLabel).append("  ").append(ArcAnimator.formatThirdGroup(alignIndex, this)).toString()), new ItemImage(fontStyle + 7, boldFontLabel), new ItemImage(ArcAnimator.checkboxIcon(splitScreen), labelSplitScreen), new ItemImage(ArcAnimator.checkboxIcon(bottomBarShown), showBottomBarLabel)}));
                        ((Paginator) screenStack.lastElement()).moveSelection(-2);
                        drawPage(graphics, (Paginator) screenStack.lastElement());
                        switchScreen(440, 1);
                        break;
                    case 4:
                        // Daily practice has a single editable row, showing repeatCount through
                        // formatFifthGroup, plus an info row.
                        screenStack.addElement(new Paginator(0, dailyPracticeLabel, null, selectLabel, 0, saveLabel, new ItemImage[]{new ItemImage(63, new StringBuffer().append(labelRepeatWhen).append(ArcAnimator.formatFifthGroup(repeatCount, this)).toString()), new ItemImage(5, infoTitle)}));
                        drawPage(graphics, (Paginator) screenStack.lastElement());
                        switchScreen(460, 1);
                        break;
                    case 5:
                    case 6:
                    default:
                        break;
                    case 7:
                        // A stored email is shown in parentheses after its label. A stored
                        // password is shown only as " (*****)", never as text, and a null one adds
                        // nothing.
                        String email, pw;
                        if (userEmail == null) {
                            email = "";
                        } else {
                            email = userEmail;
                        }
                        if (password == null) {
                            pw = "";
                        } else {
                            pw = " (*****)";
                        }
                        screenStack.addElement(new Paginator(0, emailPasswordLabel, null, selectLabel, 0, saveLabel, new ItemImage[]{new ItemImage(63, new StringBuffer().append(emailLabel2).append(" (").append(email).append(")").toString()), new ItemImage(63, new StringBuffer().append(passwordLabel).append(pw).toString()), new ItemImage(63, verifyAccountLabel), new ItemImage(5, registerLabel)}));
                        drawPage(graphics, (Paginator) screenStack.lastElement());
                        switchScreen(470, 1);
                        break;
                }
                break;
            // Moving down from row 4 takes three steps (4 to 7), skipping rows 5 and 6. From row 7
            // it takes two steps, and from any other row one step.
            case -2:
                if (((Paginator) screenStack.lastElement()).getCursor() == 7) {
                    ((Paginator) screenStack.lastElement()).moveSelection(key);
                } else if (((Paginator) screenStack.lastElement()).getCursor() == 4) {
                    ((Paginator) screenStack.lastElement()).moveSelection(key);
                    ((Paginator) screenStack.lastElement()).moveSelection(key);
                }
                ((Paginator) screenStack.lastElement()).moveSelection(key);
                drawPage(graphics, (Paginator) screenStack.lastElement());
                repaint();
                break;
            // Moving up from row 7 takes three steps (7 to 4), skipping rows 6 and 5. From row 2
            // it takes two steps, and from any other row one step.
            case -1:
                if (((Paginator) screenStack.lastElement()).getCursor() == 2) {
                    ((Paginator) screenStack.lastElement()).moveSelection(key);
                } else if (((Paginator) screenStack.lastElement()).getCursor() == 7) {
                    ((Paginator) screenStack.lastElement()).moveSelection(key);
                    ((Paginator) screenStack.lastElement()).moveSelection(key);
                }
                ((Paginator) screenStack.lastElement()).moveSelection(key);
                drawPage(graphics, (Paginator) screenStack.lastElement());
                repaint();
                break;
            default:
                break;
        }
    }

    /**
     * Keys on the general settings page (state 420). Rows 1 and 2 open the skin and font lists,
     * while rows 3 and 4 toggle flags in place. Back saves through store.saveSettings before
     * popping to the root, so values picked in the sub-lists are stored only at this point.
     */
    private void handleSettingsDetailKey(int key) {
        switch (key) {
            case -11:
            case -7:
                // Saving happens before the pop, while this page is still on top. Unlike the
                // learning page, the general page saves without checking store.busy.
                store.saveSettings();
                screenStack.removeElementAt(screenStack.size() - 1);
                drawPage(graphics, (Paginator) screenStack.lastElement());
                switchScreen(400, -1);
                break;
            case -6:
            case -5:
                switch (((Paginator) screenStack.lastElement()).getCursor()) {
                    case 1:
                        // The skin list opens on row 1. Then backgroundColor down steps put the
                        // cursor on the stored skin; for example, 2 steps land on row 3.
                        screenStack.addElement(new Paginator(0, skinLabel, null, selectLabel, 0, null, new ItemImage[]{new ItemImage(0, colorRed), new ItemImage(0, silverLabel), new ItemImage(0, colorBlue6)}));
                        for (int i = 0; i < backgroundColor; i++) {
                            ((Paginator) screenStack.lastElement()).moveSelection(-2);
                        }
                        drawPage(graphics, (Paginator) screenStack.lastElement());
                        switchScreen(423, 1);
                        break;
                    case 2:
                        screenStack.addElement(new Paginator(0, labelFont, null, selectLabel, 0, null, new ItemImage[]{new ItemImage(0, sizeVerySmall), new ItemImage(0, sizeSmall), new ItemImage(0, sizeMedium), new ItemImage(0, sizeLarge)}));
                        // fontIndex2 values 1, 2 and 3 take that many down steps, and 0 keeps the
                        // cursor on row 1 ("very small").
                        if (fontIndex2 == 1) {
                            ((Paginator) screenStack.lastElement()).moveSelection(-2);
                        } else if (fontIndex2 == 2) {
                            ((Paginator) screenStack.lastElement()).moveSelection(-2);
                            ((Paginator) screenStack.lastElement()).moveSelection(-2);
                        } else if (fontIndex2 == 3) {
                            ((Paginator) screenStack.lastElement()).moveSelection(-2);
                            ((Paginator) screenStack.lastElement()).moveSelection(-2);
                            ((Paginator) screenStack.lastElement()).moveSelection(-2);
                        }
                        drawPage(graphics, (Paginator) screenStack.lastElement());
                        switchScreen(426, 1);
                        break;
                    case 3:
                        // The toggle is shown by setting element 2, which is the zero-based
                        // position of cursor row 3, to the flag's new index.
                        if (!animated) {
                            animated = true;
                        } else {
                            animated = false;
                        }
                        ((ItemImage) ((Paginator) screenStack.lastElement()).getItems().elementAt(2)).setIndex(ArcAnimator.checkboxIcon(animated));
                        drawPage(graphics, (Paginator) screenStack.lastElement());
                        repaint();
                        break;
                    case 4:
                        // Dialog.circularScroll is static, so the toggle applies to every Dialog,
                        // including ones already built. Element 3 is the row for cursor 4.
                        if (!TextPaginator.circularScroll) {
                            TextPaginator.circularScroll = true;
                        } else {
                            TextPaginator.circularScroll = false;
                        }
                        ((ItemImage) ((Paginator) screenStack.lastElement()).getItems().elementAt(3)).setIndex(ArcAnimator.checkboxIcon(TextPaginator.circularScroll));
                        drawPage(graphics, (Paginator) screenStack.lastElement());
                        repaint();
                        break;
                    default:
                        break;
                }
                break;
            case -2:
            case -1:
                ((Paginator) screenStack.lastElement()).moveSelection(key);
                drawPage(graphics, (Paginator) screenStack.lastElement());
                repaint();
                break;
            default:
                break;
        }
    }

    /**
     * Keys on the skin list (state 423). Back pops without changing anything. Confirm stores
     * cursor minus 1 as backgroundColor, pops, and rewrites row 1 of the general page through
     * formatFirstGroup.
     */
    private void handleSkinChoiceKey(int key) {
        switch (key) {
            case -11:
            case -7:
                screenStack.removeElementAt(screenStack.size() - 1);
                drawPage(graphics, (Paginator) screenStack.lastElement());
                switchScreen(420, -1);
                break;
            case -6:
            case -5:
                // The value is read before the pop, because afterwards lastElement is the general
                // page and its cursor would be read instead.
                backgroundColor = (byte)(((Paginator) screenStack.lastElement()).getCursor() - 1);
                screenStack.removeElementAt(screenStack.size() - 1);
                ((ItemImage) ((Paginator) screenStack.lastElement()).getItems().elementAt(0)).setText(new StringBuffer().append(skinLabel).append("  ").append(ArcAnimator.formatFirstGroup(backgroundColor, this)).toString());
                drawPage(graphics, (Paginator) screenStack.lastElement());
                switchScreen(420, -1);
                break;
            case -2:
            case -1:
                ((Paginator) screenStack.lastElement()).moveSelection(key);
                drawPage(graphics, (Paginator) screenStack.lastElement());
                repaint();
                break;
            default:
                break;
        }
    }

    /**
     * Keys on the general font list (state 426). Confirm maps cursor rows 1 to 4 onto fontIndex2
     * values 0 to 3, rebuilds the interface fonts and the layout sizes taken from them, then pops
     * and relabels row 2 of the general page.
     */
    private void handleFontChoiceKey(int key) {
        switch (key) {
            case -11:
            case -7:
                screenStack.removeElementAt(screenStack.size() - 1);
                drawPage(graphics, (Paginator) screenStack.lastElement());
                switchScreen(420, -1);
                break;
            case -6:
            case -5:
                // Any cursor outside 1 to 4 leaves fontIndex2 as it was, but the fonts and sizes
                // below are still recomputed.
                switch (((Paginator) screenStack.lastElement()).getCursor()) {
                    case 1:
                        fontIndex2 = 0;
                        break;
                    case 2:
                        fontIndex2 = 1;
                        break;
                    case 3:
                        fontIndex2 = 2;
                        break;
                    case 4:
                        fontIndex2 = 3;
                        break;
                    default:
                        break;
                }
                // Face 64 and styles 0 and 1 are the MIDP constants for a proportional face in
                // plain and bold. The bold font's height sets the row height.
                font = Font.getFont(64, 0, ArcAnimator.sizeForType(fontIndex2));
                boldFont = Font.getFont(64, 1, ArcAnimator.sizeForType(fontIndex2));
                // Row height is the bold height plus 3, plus one more for any size above the
                // smallest, and never less than 16. For example, a bold height of 12 at size 0
                // gives max(15, 16) = 16, and a height of 14 at size 2 gives 18.
                if (fontIndex2 == 0) {
                    lineHeight = ArcAnimator.max(boldFont.getHeight() + 3, 16);
                } else {
                    lineHeight = ArcAnimator.max(boldFont.getHeight() + 3 + 1, 16);
                }
                // Two rows' worth of height is left out of the text area. For example,
                // canvasHeight 320 with lineHeight 18 gives textHeight 284 and a pageSize of 15.
                // The order lineHeight, then textHeight, then pageSize is required, since each
                // uses the one before.
                textHeight = canvasHeight - 2 * lineHeight;
                // pageSize is static, so every Paginator takes the new rows-per-page value. Each
                // Dialog built afterwards receives the new lineHeight and textHeight.
                Paginator.pageSize = textHeight / lineHeight;
                // The font list is popped after its cursor has been read, and then row 2 of the
                // general page, which is element 1, shows the new size.
                screenStack.removeElementAt(screenStack.size() - 1);
                ((ItemImage) ((Paginator) screenStack.lastElement()).getItems().elementAt(1)).setText(new StringBuffer().append(labelFont).append("  ").append(ArcAnimator.formatSecondGroup(fontIndex2, this)).toString());
                drawPage(graphics, (Paginator) screenStack.lastElement());
                switchScreen(420, -1);
                break;
            case -2:
            case -1:
                ((Paginator) screenStack.lastElement()).moveSelection(key);
                drawPage(graphics, (Paginator) screenStack.lastElement());
                repaint();
                break;
            default:
                break;
        }
    }

    /**
     * Keys on the learning settings page (state 440). Rows 2, 8, 9, 10 and 11 open option lists,
     * rows 3, 4, 12, 13 and 14 toggle in place, and row 5 opens a help dialog. Back saves now, or
     * marks the save as outstanding while the store is busy, then pops.
     */
    private void handleLearningSettingsKey(int key) {
        switch (key) {
            case -11:
            case -7:
                // saveSettings runs only when store.busy is 0; otherwise exitPending is set and
                // the save is not done here.
                if (store.busy == 0) {
                    store.saveSettings();
                } else {
                    exitPending = true;
                }
                screenStack.removeElementAt(screenStack.size() - 1);
                drawPage(graphics, (Paginator) screenStack.lastElement());
                // The return state is chosen by the cursor of the bottom page in the stack. A
                // value of 4 goes to state 400, and any other value to 122, so this page can be
                // left into two different screens.
                if (((Paginator) screenStack.elementAt(0)).getCursor() == 4) {
                    switchScreen(400, -1);
                } else {
                    switchScreen(122, -1);
                }
                break;
            case -6:
            case -5:
                switch (((Paginator) screenStack.lastElement()).getCursor()) {
                    case 2:
                        // The display-length list has ten rows. Its cursor is preselected with
                        // displayLength down steps; for example, 3 lands on row 4 ("3s").
                        screenStack.addElement(new Paginator(0, displayLengthLabel, null, selectLabel, 0, null, new ItemImage[]{new ItemImage(0, offLabel), new ItemImage(0, delay1s), new ItemImage(0, delay2s), new ItemImage(0, delay3s), new ItemImage(0, delay4s), new ItemImage(0, delay5s), new ItemImage(0, delay6s), new ItemImage(0, delay7s), new ItemImage(0, delay8s), new ItemImage(0, delay9s)}));
                        for (int i = 0; i < displayLength; i++) {
                            ((Paginator) screenStack.lastElement()).moveSelection(-2);
                        }
                        drawPage(graphics, (Paginator) screenStack.lastElement());
                        switchScreen(442, 1);
                        break;
                    case 3:
                        if (!allowEarly) {
                            allowEarly = true;
                        } else {
                            allowEarly = false;
                        }
                        ((ItemImage) ((Paginator) screenStack.lastElement()).getItems().elementAt(2)).setIndex(ArcAnimator.checkboxIcon(allowEarly));
                        drawPage(graphics, (Paginator) screenStack.lastElement());
                        repaint();
                        break;
                    case 4:
                        if (!autoAdvance) {
                            autoAdvance = true;
                        } else {
                            autoAdvance = false;
                        }
                        ((ItemImage) ((Paginator) screenStack.lastElement()).getItems().elementAt(3)).setIndex(ArcAnimator.checkboxIcon(autoAdvance));
                        drawPage(graphics, (Paginator) screenStack.lastElement());
                        repaint();
                        break;
                    case 5:
                        // The help dialog does not touch the stack, and its state 445 is handled
                        // by handleDialogKey, which returns here.
                        currentDialog = new TextPaginator(0, infoTitle, null, okLabel, 0, null, learningSettingsHelp, font, lineHeight, textHeight);
                        drawRow(graphics, currentDialog);
                        switchScreen(445, 1);
                        break;
                    // Rows 6 and 7 are the blank line and the appearance heading, so confirming on
                    // them does nothing.
                    case 6:
                    case 7:
                    default:
                        break;
                    case 8:
                        // The background list puts a gradient checkbox row before the 23 colour
                        // rows. Preselection therefore takes backgroundColorIndex + 1 steps; for
                        // example, index 0 lands on row 2, the first colour.
                        screenStack.addElement(new Paginator(0, backgroundColorLabel, null, selectLabel, 0, null, new ItemImage[]{new ItemImage(ArcAnimator.checkboxIcon(gradientFlag), backgroundGradientLabel), new ItemImage(40, colorBlack), new ItemImage(41, colorWhite), new ItemImage(42, colorRedAlt), new ItemImage(43, colorRed2), new ItemImage(44, colorBrown), new ItemImage(45, colorYellow), new ItemImage(46, colorYellow2), new ItemImage(47, colorOrange), new ItemImage(48, colorOrange2), new ItemImage(49, colorGreen), new ItemImage(50, colorGreen2), new ItemImage(51, colorGreen3), new ItemImage(52, colorGreen4), new ItemImage(53, colorBlue), new ItemImage(54, colorBlue2), new ItemImage(55, colorBlue3), new ItemImage(56, colorBlue4), new ItemImage(57, colorBlue5), new ItemImage(58, colorPurple), new ItemImage(59, colorSexy1), new ItemImage(60, themeSexy2), new ItemImage(61, themeSexy3), new ItemImage(62, themeSexy4)}));
                        for (int i = 0; i < backgroundColorIndex + 1; i++) {
                            ((Paginator) screenStack.lastElement()).moveSelection(-2);
                        }
                        drawPage(graphics, (Paginator) screenStack.lastElement());
                        switchScreen(452, 1);
                        break;
                    case 9:
                        // The text colour list has no leading checkbox row, so textColorIndex
                        // steps from row 1 reach the stored colour.
                        screenStack.addElement(new Paginator(0, labelTextColor, null, selectLabel, 0, null, new ItemImage[]{new ItemImage(40, colorBlack), new ItemImage(41, colorWhite), new ItemImage(42, colorRedAlt), new ItemImage(43, colorRed2), new ItemImage(44, colorBrown), new ItemImage(45, colorYellow), new ItemImage(46, colorYellow2), new ItemImage(47, colorOrange), new ItemImage(48, colorOrange2), new ItemImage(49, colorGreen), new ItemImage(50, colorGreen2), new ItemImage(51, colorGreen3), new ItemImage(52, colorGreen4), new ItemImage(53, colorBlue), new ItemImage(54, colorBlue2), new ItemImage(55, colorBlue3), new ItemImage(56, colorBlue4), new ItemImage(57, colorBlue5), new ItemImage(58, colorPurple), new ItemImage(59, colorSexy1), new ItemImage(60, themeSexy2), new ItemImage(61, themeSexy3), new ItemImage(62, themeSexy4)}));
                        for (int i = 0; i < textColorIndex; i++) {
                            ((Paginator) screenStack.lastElement()).moveSelection(-2);
                        }
                        drawPage(graphics, (Paginator) screenStack.lastElement());
                        switchScreen(454, 1);
                        break;
                    case 10:
                        // The three sizes are reached by one step for fontIndex 2 and two steps
                        // for 3. Any other value opens on the first row.
                        screenStack.addElement(new Paginator(0, labelFont, null, selectLabel, 0, null, new ItemImage[]{new ItemImage(0, sizeSmall), new ItemImage(0, sizeMedium), new ItemImage(0, sizeLarge)}));
                        if (fontIndex == 2) {
                            ((Paginator) screenStack.lastElement()).moveSelection(-2);
                        } else if (fontIndex == 3) {
                            ((Paginator) screenStack.lastElement()).moveSelection(-2);
                            ((Paginator) screenStack.lastElement()).moveSelection(-2);
                        }
                        drawPage(graphics, (Paginator) screenStack.lastElement());
                        switchScreen(456, 1);
                        break;
                    case 11:
                        screenStack.addElement(new Paginator(0, alignLabel, null, selectLabel, 0, null, new ItemImage[]{new ItemImage(0, alignLeft), new ItemImage(0, alignCenter)}));
                        // Only alignIndex 1 moves the cursor, to the second row. Any other value
                        // stays on the first.
                        if (alignIndex == 1) {
                            ((Paginator) screenStack.lastElement()).moveSelection(-2);
                        }
                        drawPage(graphics, (Paginator) screenStack.lastElement());
                        switchScreen(457, 1);
                        break;
                    case 12:
                        // bodyFont is rebuilt at once with face 0 and the new style, so the next
                        // draw uses it. The bold row, element 11, gets index fontStyle + 7, the
                        // same offset the page was built with.
                        if (fontStyle == 0) {
                            fontStyle = 1;
                        } else {
                            fontStyle = 0;
                        }
                        bodyFont = Font.getFont(0, fontStyle, ArcAnimator.sizeForType(fontIndex));
                        ((ItemImage) ((Paginator) screenStack.lastElement()).getItems().elementAt(11)).setIndex(fontStyle + 7);
                        drawPage(graphics, (Paginator) screenStack.lastElement());
                        repaint();
                        break;
                    case 13:
                        if (!splitScreen) {
                            splitScreen = true;
                        } else {
                            splitScreen = false;
                        }
                        ((ItemImage) ((Paginator) screenStack.lastElement()).getItems().elementAt(12)).setIndex(ArcAnimator.checkboxIcon(splitScreen));
                        drawPage(graphics, (Paginator) screenStack.lastElement());
                        repaint();
                        break;
                    case 14:
                        if (!bottomBarShown) {
                            bottomBarShown = true;
                        } else {
                            bottomBarShown = false;
                        }
                        ((ItemImage) ((Paginator) screenStack.lastElement()).getItems().elementAt(13)).setIndex(ArcAnimator.checkboxIcon(bottomBarShown));
                        drawPage(graphics, (Paginator) screenStack.lastElement());
                        repaint();
                        break;
                }
                break;
            // Moving down from row 5 takes three steps (5 to 8), skipping the blank row and the
            // heading. From row 15 it takes two steps, and from any other row one step.
            case -2:
                if (((Paginator) screenStack.lastElement()).getCursor() == 15) {
                    ((Paginator) screenStack.lastElement()).moveSelection(key);
                } else if (((Paginator) screenStack.lastElement()).getCursor() == 5) {
                    ((Paginator) screenStack.lastElement()).moveSelection(key);
                    ((Paginator) screenStack.lastElement()).moveSelection(key);
                }
                ((Paginator) screenStack.lastElement()).moveSelection(key);
                drawPage(graphics, (Paginator) screenStack.lastElement());
                repaint();
                break;
            // Moving up from row 8 takes three steps (8 to 5), and from row 2 two steps, which
            // keeps the header row 1 and rows 6 and 7 from being selected.
            case -1:
                if (((Paginator) screenStack.lastElement()).getCursor() == 2) {
                    ((Paginator) screenStack.lastElement()).moveSelection(key);
                } else if (((Paginator) screenStack.lastElement()).getCursor() == 8) {
                    ((Paginator) screenStack.lastElement()).moveSelection(key);
                    ((Paginator) screenStack.lastElement()).moveSelection(key);
                }
                ((Paginator) screenStack.lastElement()).moveSelection(key);
                drawPage(graphics, (Paginator) screenStack.lastElement());
                repaint();
                break;
            default:
                break;
        }
    }

    /**
     * Keys on the display-length list (state 442). Confirm stores cursor minus 1 as displayLength,
     * pops, and rewrites row 2 of the learning page, element 1, through formatFourthGroup. Back
     * pops and leaves the value as it was.
     */
    private void handleDisplayLengthKey(int key) {
        switch (key) {
            case -11:
            case -7:
                screenStack.removeElementAt(screenStack.size() - 1);
                drawPage(graphics, (Paginator) screenStack.lastElement());
                switchScreen(440, -1);
                break;
            case -6:
            case -5:
                // The cursor is read before the pop; for example, row 1 stores 0 and row 10 stores
                // 9.
                displayLength = (byte)(((Paginator) screenStack.lastElement()).getCursor() - 1);
                screenStack.removeElementAt(screenStack.size() - 1);
                ((ItemImage) ((Paginator) screenStack.lastElement()).getItems().elementAt(1)).setText(new StringBuffer().append(displayLengthLabel).append(ArcAnimator.formatFourthGroup(displayLength, this)).toString());
                drawPage(graphics, (Paginator) screenStack.lastElement());
                switchScreen(440, -1);
                break;
            case -2:
            case -1:
                ((Paginator) screenStack.lastElement()).moveSelection(key);
                drawPage(graphics, (Paginator) screenStack.lastElement());
                repaint();
                break;
            default:
                break;
        }
    }

    /**
     * Keys on the learning-settings help dialog (state 445). Any confirm or back key closes it
     * onto the learning page, which is still the top of the stack, and returns to state 440. Keys
     * -1 and -2 scroll the dialog text.
     */
    private void handleDialogKey(int key) {
        switch (key) {
            case -11:
            case -7:
            case -6:
            case -5:
                drawPage(graphics, (Paginator) screenStack.lastElement());
                switchScreen(440, -1);
                break;
            case -2:
            case -1:
                currentDialog.scroll(key);
                drawRow(graphics, currentDialog);
                repaint();
                break;
            default:
                break;
        }
    }
/*
 * Runs a stack of menu screens on one Canvas. Each handler takes a key code, acts on the
 * FolderItem on top of screenStack, redraws into the shared graphics with drawPage or drawRow, and
 * then calls switchScreen with the next state number and a direction. Picking a row either pushes
 * a new FolderItem or rewrites the text and index of a row on the parent screen, and backing out
 * pops the stack, so every handler assumes a parent screen lies beneath the top one. Text entry
 * uses a shared TextBox whose commands are delivered to this object. Network actions build a
 * SyncNet, connect, run it on a separate thread while this thread redraws a connecting dialog, and
 * then report its error text or act on its result code.
 */


 // background colour choice screen; the first row toggles the gradient
 private void handleBackgroundColor(int key){
  switch(key){
   case -7:
   case -11:
    // Cancel pops this screen without touching backgroundColorIndex and redraws the settings page
    // beneath it.
    screenStack.removeElementAt(screenStack.size()-1);
    drawPage(graphics,(Paginator)screenStack.lastElement());
    switchScreen(440,-1);
    return;
   case -5:
   case -6:
    // Cursor values are 1-based. Row 1 is the gradient toggle, so confirming it flips
    // gradientFlag, updates that row's index and stays on this screen.
    if(((Paginator)screenStack.lastElement()).getCursor()==1){
     if(!gradientFlag)
      gradientFlag=true;
     else
      gradientFlag=false;
     ((ItemImage)((Paginator)screenStack.lastElement()).getItems().elementAt(0)).setIndex(ArcAnimator.checkboxIcon(gradientFlag));
     drawPage(graphics,(Paginator)screenStack.lastElement());
     repaint();
     return;
    }
    else{
     // Colour rows start at cursor 2, so cursor 2 gives index 0. For example, cursor 5 stores 3,
     // and settings row 7 then receives index 43.
     backgroundColorIndex=(byte)(((Paginator)screenStack.lastElement()).getCursor()-2);
     // The pop must come before the update, because row 7 belongs to the settings page that
     // becomes lastElement only once this screen is gone.
     screenStack.removeElementAt(screenStack.size()-1);
     ((ItemImage)((Paginator)screenStack.lastElement()).getItems().elementAt(7)).setText(backgroundColorLabel+"  "+ArcAnimator.formatSixthGroup(backgroundColorIndex,this));
     ((ItemImage)((Paginator)screenStack.lastElement()).getItems().elementAt(7)).setIndex(backgroundColorIndex+40);
     drawPage(graphics,(Paginator)screenStack.lastElement());
     switchScreen(440,-1);
     return;
    }
   // These two keys move the cursor within the same screen and only repaint it.
   case -2:
   case -1:
    ((Paginator)screenStack.lastElement()).moveSelection(key);
    drawPage(graphics,(Paginator)screenStack.lastElement());
    repaint();
    return;
  }
 }

 // text color settings screen
 private void handleTextColor(int key){
  switch(key){
   case -7:
   case -11:
    screenStack.removeElementAt(screenStack.size()-1);
    drawPage(graphics,(Paginator)screenStack.lastElement());
    switchScreen(440,-1);
    return;
   case -5:
   case -6:
    // With no gradient row here, colour rows start at cursor 1. Cursor 1 gives index 0, and
    // settings row 8 gets that index plus 40, e.g. cursor 4 gives index 3 and row index 43.
    textColorIndex=(byte)(((Paginator)screenStack.lastElement()).getCursor()-1);
    // Popped first so that lastElement is the settings page whose row 8 is rewritten.
    screenStack.removeElementAt(screenStack.size()-1);
    ((ItemImage)((Paginator)screenStack.lastElement()).getItems().elementAt(8)).setText(labelTextColor+"  "+ArcAnimator.formatSixthGroup(textColorIndex,this));
    ((ItemImage)((Paginator)screenStack.lastElement()).getItems().elementAt(8)).setIndex(textColorIndex+40);
    drawPage(graphics,(Paginator)screenStack.lastElement());
    switchScreen(440,-1);
    return;
   case -2:
   case -1:
    ((Paginator)screenStack.lastElement()).moveSelection(key);
    drawPage(graphics,(Paginator)screenStack.lastElement());
    repaint();
    return;
  }
 }

 // font choice screen
 private void handleFontChoice(int key){
  switch(key){
   case -7:
   case -11:
    screenStack.removeElementAt(screenStack.size()-1);
    drawPage(graphics,(Paginator)screenStack.lastElement());
    switchScreen(440,-1);
    return;
   case -5:
   case -6:
    // Only cursors 1 to 3 change fontIndex. Any other cursor keeps the old value but still
    // rebuilds the font and closes the screen.
    switch(((Paginator)screenStack.lastElement()).getCursor()){
     case 1:
      fontIndex=1;
      break;
     case 2:
      fontIndex=2;
      break;
     case 3:
      fontIndex=3;
      break;
    }
    // bodyFont is rebuilt on every confirm from face 0, the stored fontStyle and the size
    // ByteUtil.sizeForType returns for fontIndex.
    bodyFont=Font.getFont(0,fontStyle,ArcAnimator.sizeForType(fontIndex));
    screenStack.removeElementAt(screenStack.size()-1);
    ((ItemImage)((Paginator)screenStack.lastElement()).getItems().elementAt(9)).setText(labelFont+"  "+ArcAnimator.formatSecondGroup(fontIndex,this));
    drawPage(graphics,(Paginator)screenStack.lastElement());
    switchScreen(440,-1);
    return;
   case -2:
   case -1:
    ((Paginator)screenStack.lastElement()).moveSelection(key);
    drawPage(graphics,(Paginator)screenStack.lastElement());
    repaint();
    return;
  }
 }

 // text alignment choice screen
 private void handleAlignChoice(int key){
  switch(key){
   case -7:
   case -11:
    screenStack.removeElementAt(screenStack.size()-1);
    drawPage(graphics,(Paginator)screenStack.lastElement());
    switchScreen(440,-1);
    return;
   case -5:
   case -6:
    // Cursor 1 maps to 0 and cursor 2 maps to 1, and any other cursor leaves alignIndex unchanged.
    // Settings row 10 then gets alignIndex plus 66, e.g. 67 for cursor 2.
    switch(((Paginator)screenStack.lastElement()).getCursor()){
     case 1:
      alignIndex=0;
      break;
     case 2:
      alignIndex=1;
      break;
    }
    screenStack.removeElementAt(screenStack.size()-1);
    ((ItemImage)((Paginator)screenStack.lastElement()).getItems().elementAt(10)).setText(alignLabel+"  "+ArcAnimator.formatThirdGroup(alignIndex,this));
    ((ItemImage)((Paginator)screenStack.lastElement()).getItems().elementAt(10)).setIndex(alignIndex+66);
    drawPage(graphics,(Paginator)screenStack.lastElement());
    switchScreen(440,-1);
    return;
   case -2:
   case -1:
    ((Paginator)screenStack.lastElement()).moveSelection(key);
    drawPage(graphics,(Paginator)screenStack.lastElement());
    repaint();
    return;
  }
 }

 // settings screen, including the repeat interval submenu
 private void handleSettingsKey(int key){
  switch(key){
   case -7:
   case -11:
    // Leaving the settings screen calls store.saveSettings before popping, so every choice made in
    // the sub-screens is written at this point.
    store.saveSettings();
    screenStack.removeElementAt(screenStack.size()-1);
    drawPage(graphics,(Paginator)screenStack.lastElement());
    switchScreen(400,-1);
    return;
   case -5:
   case -6:
    switch(((Paginator)screenStack.lastElement()).getCursor()){
     case 1:
      // show the repeat interval submenu
      screenStack.addElement((new Paginator(0,labelRepeatAfter,null,selectLabel,0,null,new ItemImage[]{
       new ItemImage(0,interval2),
       new ItemImage(0,interval4),
       new ItemImage(0,interval6),
       new ItemImage(0,interval10),
       new ItemImage(0,interval2to6),
       new ItemImage(0,interval4to10),
       new ItemImage(0,interval10to20)
      })));
      // Pre-positions the cursor on the current choice by applying repeatCount moves of -2 from
      // the first row. This mirrors handleRepeatChoice, which stores cursor minus 1.
      for(int i=0;i<repeatCount;i++)
       ((Paginator)screenStack.lastElement()).moveSelection(-2);
      drawPage(graphics,(Paginator)screenStack.lastElement());
      switchScreen(462,1);
      return;
     case 2:
      // The help dialog is drawn over the settings page without being pushed, so
      // handleRepeatInfoKey only has to redraw lastElement to return.
      currentDialog=new TextPaginator(0,infoTitle,null,okLabel,0,null,repeatGradeThreeHelp,font,lineHeight,textHeight);
      drawRow(graphics,currentDialog);
      switchScreen(466,1);
      return;
    }
    // Confirming any other row does nothing.
    return;
   case -2:
   case -1:
    ((Paginator)screenStack.lastElement()).moveSelection(key);
    drawPage(graphics,(Paginator)screenStack.lastElement());
    repaint();
    return;
  }
 }

 // repeat interval selection from the settings submenu
 private void handleRepeatChoice(int key){
  switch(key){
   case -7:
   case -11:
    // Cancel pops the interval list and leaves repeatCount as it was.
    screenStack.removeElementAt(screenStack.size()-1);
    drawPage(graphics,(Paginator)screenStack.lastElement());
    switchScreen(460,-1);
    return;
   case -5:
   case -6:
    // Cursor minus 1 is a zero-based index into the seven interval rows. For example, cursor 5,
    // the 2 - 6 row, stores 4, and row 0 of the settings page then shows it through
    // formatFifthGroup.
    repeatCount=(byte)(((Paginator)screenStack.lastElement()).getCursor()-1);
    screenStack.removeElementAt(screenStack.size()-1);
    ((ItemImage)((Paginator)screenStack.lastElement()).getItems().elementAt(0)).setText(labelRepeatWhen+ArcAnimator.formatFifthGroup(repeatCount,this));
    drawPage(graphics,(Paginator)screenStack.lastElement());
    switchScreen(460,-1);
    return;
   case -2:
   case -1:
    ((Paginator)screenStack.lastElement()).moveSelection(key);
    drawPage(graphics,(Paginator)screenStack.lastElement());
    repaint();
    return;
  }
 }

 // return from the repeat grade 3 help screen
 private void handleRepeatInfoKey(int key){
  switch(key){
   case -7:
   case -11:
   case -5:
   case -6:
    // Any confirm or cancel key closes the dialog by redrawing the settings page, which never left
    // the stack.
    drawPage(graphics,(Paginator)screenStack.lastElement());
    switchScreen(460,-1);
    return;
   case -2:
   case -1:
    // In a dialog these keys scroll the message text instead of moving a cursor.
    currentDialog.scroll(key);
    drawRow(graphics,currentDialog);
    repaint();
    return;
  }
 }

 // account screen: email, password, log in or registration help
 private void handleLoginKey(int key){
  switch(key){
   case -7:
   case -11:
    // Leaving the account screen saves settings, so any email or password entered here is written
    // before the pop.
    store.saveSettings();
    screenStack.removeElementAt(screenStack.size()-1);
    drawPage(graphics,(Paginator)screenStack.lastElement());
    // The return target depends on the root screen's cursor: cursor 1 there leads to state 240,
    // and anything else leads to 400.
    if(((Paginator)screenStack.elementAt(0)).getCursor()==1)
     switchScreen(240,-1);
    else
     switchScreen(400,-1);
    return;
   case -5:
   case -6:
    switch(((Paginator)screenStack.lastElement()).getCursor()){
     case 1:
      // edit email
      if(userEmail!=null){
       // warn about email change
       currentDialog=new TextPaginator(0,infoTitle,null,yesLabel,0,backLabel,emailExistsWarning+userEmail+emailChangeWarningSuffix,font,lineHeight,textHeight);
       drawRow(graphics,currentDialog);
       switchScreen(471,1);
      }
      else{
       // The TextBox replaces the canvas on the display, and its OK and cancel commands are
       // delivered to this object as the CommandListener.
       textBox=new TextBox(emailLabel2,userEmail,64,TextField.EMAILADDR);
       textBox.addCommand(okCommand);
       textBox.addCommand(cancelCommand);
       textBox.setCommandListener(this);
       midlet.display.setCurrent(textBox);
      }
      return;
     case 2:
      // The password box always starts empty, so the stored password is never placed in it.
      textBox=new TextBox(passwordLabel,null,32,TextField.ANY|TextField.PASSWORD);
      textBox.addCommand(okCommand);
      textBox.addCommand(cancelCommand);
      textBox.setCommandListener(this);
      midlet.display.setCurrent(textBox);
      return;
     case 3:
      // log in with the saved credentials
      if(userEmail!=null&&password!=null){
       // Brings the canvas back and sets screenState to -1, which differs from 1000, so the
       // progress loop below repaints.
       midlet.display.setCurrent(midlet.canvas);
       screenState=-1;
       syncTask=new SyncNet(this,store);
       currentDialog=new TextPaginator(0,infoTitle,null,null,0,null,connectingMessage2,font,lineHeight,textHeight);
       drawRow(graphics,currentDialog);
       repaint();
       // serviceRepaints forces the connecting dialog onto the screen before connect runs on this
       // thread.
       serviceRepaints();
       syncTask.setCommand(90);
       syncTask.setLogin(userEmail,password);
       // If connect returns false, no thread starts and the code goes straight to showing the
       // error text.
       boolean connected=syncTask.connect();
       if(connected){
        Thread thread1=new Thread(syncTask);
        thread1.start();
        // The counter cycles 0 to 3, adding zero to three dots, one step per 350 ms. The dots
        // therefore repeat every 1.4 s for as long as the thread is alive.
        int ellipsis=0;
        // animate the dots while the request runs
        try{
         while(thread1.isAlive()){
          if(ellipsis==0){
           currentDialog=new TextPaginator(0,infoTitle,null,null,0,null,connectingMessage2,font,lineHeight,textHeight);
           ellipsis++;
          }
          else if(ellipsis==1){
           currentDialog=new TextPaginator(0,infoTitle,null,null,0,null,connectingMessage2+".",font,lineHeight,textHeight);
           ellipsis++;
          }
          else if(ellipsis==2){
           currentDialog=new TextPaginator(0,infoTitle,null,null,0,null,connectingMessage2+"..",font,lineHeight,textHeight);
           ellipsis++;
          }
          else if(ellipsis==3){
           currentDialog=new TextPaginator(0,infoTitle,null,null,0,null,connectingMessage2+"...",font,lineHeight,textHeight);
           ellipsis=0;
          }
          // Repainting is skipped while screenState is 1000, but drawRow still updates the
          // graphics target every pass.
          if(screenState!=1000){
           repaint();
           serviceRepaints();
          }
          drawRow(graphics,currentDialog);
          Thread.sleep(350L);
         }
        }
        catch(InterruptedException interruption){}
       }
       // A fixed message is used when SyncNet reports no error text. This dialog is shown whatever
       // the outcome of the login.
       String errorMessage_1=syncTask.getErrorText()!=null?syncTask.getErrorText():"nothing - server has sent no message";
       syncTask=null;
       currentDialog=new TextPaginator(0,infoTitle,null,okLabel,0,null,errorMessage_1,font,lineHeight,textHeight);
       drawRow(graphics,currentDialog);
       switchScreen(475,1);
      }
      else{
       // This is reached when either the email or the password is still null.
       currentDialog=new TextPaginator(0,infoTitle,null,okLabel,0,null,missingCredentialsText,font,lineHeight,textHeight);
       drawRow(graphics,currentDialog);
       switchScreen(475,1);
      }
      return;
     case 4:
      currentDialog=new TextPaginator(0,infoTitle,null,okLabel,0,null,msgRegisterHelp,font,lineHeight,textHeight);
      drawRow(graphics,currentDialog);
      switchScreen(475,1);
      return;
    }
    return;
   case -2:
   case -1:
    ((Paginator)screenStack.lastElement()).moveSelection(key);
    drawPage(graphics,(Paginator)screenStack.lastElement());
    repaint();
    return;
  }
 }

 // email change warning: confirming opens the email editor
 private void handleEmailKey(int key){
  switch(key){
   case -7:
   case -11:
    // Back leaves userEmail unchanged and redraws the account page that stayed on the stack.
    drawPage(graphics,(Paginator)screenStack.lastElement());
    switchScreen(470,-1);
    return;
   case -5:
   case -6:
    // screenState is set to 470, the same state the cancel path switches to, while the TextBox is
    // showing.
    screenState=470;
    textBox=new TextBox(emailLabel2,userEmail,64,TextField.EMAILADDR);
    textBox.addCommand(okCommand);
    textBox.addCommand(cancelCommand);
    textBox.setCommandListener(this);
    midlet.display.setCurrent(textBox);
    return;
   case -2:
   case -1:
    currentDialog.scroll(key);
    drawRow(graphics,currentDialog);
    repaint();
    return;
  }
 }

 // return from an info message to the account screen
 private void handleEmailInfoKey(int key){
  switch(key){
   case -7:
   case -11:
   case -5:
   case -6:
    // Confirm and cancel both just redraw the account page beneath the dialog.
    drawPage(graphics,(Paginator)screenStack.lastElement());
    switchScreen(470,-1);
    return;
   case -2:
   case -1:
    currentDialog.scroll(key);
    drawRow(graphics,currentDialog);
    repaint();
    return;
  }
 }

 // registration info dialog: confirming opens the registration form
 private void handleRegisterKey(int key){
  switch(key){
   case -7:
   case -11:
    // The back target depends on loggedInFlag. With 0 the page is redrawn and state 222 follows;
    // otherwise a yes/no dialog with pendingMessage2 is shown for state 234.
    if(loggedInFlag==0){
     drawPage(graphics,(Paginator)screenStack.lastElement());
     switchScreen(222,-1);
    }
    else{
     currentDialog=new TextPaginator(0,infoTitle,null,yesLabel,0,noLabel,pendingMessage2,font,lineHeight,textHeight);
     drawRow(graphics,currentDialog);
     switchScreen(234,-1);
    }
    return;
   case -5:
   case -6:{
    // show the registration form
    String currentName=userName==null?"":userName;
    String currentEmail=userEmail2==null?"":userEmail2;
    String passwordSuffix=userPassword==null?"":" (*****)";
    String submitLabel=loggedInFlag==0?btnRegisterShare:btnRegisterFollow;
    // Rows 1 to 4 are actionable, rows 5 and 6 are blank, row 7 is plain text and row 8 switches
    // to login. These match the cursor cases in handleAccountKey.
    screenStack.addElement(new Paginator(0,registerLabel,null,selectLabel,0,backLabel,new ItemImage[]{
     new ItemImage(26,submitLabel),
     new ItemImage(63,labelName+" ("+currentName+")"),
     new ItemImage(63,emailLabel+" ("+currentEmail+")"),
     new ItemImage(63,newPasswordLabel+passwordSuffix),
     new ItemImage(0,""),
     new ItemImage(0,""),
     new ItemImage(0,alreadyRegisteredText),
     new ItemImage(26,loginLabel)
    }));
    drawPage(graphics,(Paginator)screenStack.lastElement());
    switchScreen(481,1);
    return;
   }
   case -2:
   case -1:
    currentDialog.scroll(key);
    drawRow(graphics,currentDialog);
    repaint();
    return;
  }
 }

 // account registration screen: fields and submit button
 private void handleAccountKey(int key){
  switch(key){
   case -7:
   case -11:
    // Back pops the form and reopens the registration info dialog. The form values stay in their
    // fields, so reopening the form shows them again.
    screenStack.removeElementAt(screenStack.size()-1);
    currentDialog=new TextPaginator(0,infoTitle,null,okLabel,0,backLabel,msgRegisterInfo,font,lineHeight,textHeight);
    drawRow(graphics,currentDialog);
    switchScreen(480,-1);
    return;
   case -5:
   case -6:
    switch(((Paginator)screenStack.lastElement()).getCursor()){
     case 1:
      // submit registration to the server
      if(userName!=null&&ArcAnimator.looksLikeEmail(userEmail2)&&userPassword!=null){
       screenState=-1;
       syncTask=new SyncNet(this,store);
       currentDialog=new TextPaginator(0,infoTitle,null,null,0,null,connectingMessage2+"..",font,lineHeight,textHeight);
       drawRow(graphics,currentDialog);
       repaint();
       serviceRepaints();
       // Command 130 is sent with an empty login and the form values plus filterIds and
       // filterValues as the profile.
       syncTask.setCommand(130);
       syncTask.setLogin("","");
       syncTask.setProfil(userName,userEmail2,userPassword,filterIds,filterValues);
       boolean connectedReg=syncTask.connect();
       if(connectedReg){
        Thread regThread=new Thread(syncTask);
        regThread.start();
        int ellipsis_2=0;
        try{
         // This is the same dot animation as the log-in path, running until the registration
         // thread finishes.
         while(regThread.isAlive()){
          if(ellipsis_2==0){
           currentDialog=new TextPaginator(0,infoTitle,null,null,0,null,connectingMessage2,font,lineHeight,textHeight);
           ellipsis_2++;
          }
          else if(ellipsis_2==1){
           currentDialog=new TextPaginator(0,infoTitle,null,null,0,null,connectingMessage2+".",font,lineHeight,textHeight);
           ellipsis_2++;
          }
          else if(ellipsis_2==2){
           currentDialog=new TextPaginator(0,infoTitle,null,null,0,null,connectingMessage2+"..",font,lineHeight,textHeight);
           ellipsis_2++;
          }
          else if(ellipsis_2==3){
           currentDialog=new TextPaginator(0,infoTitle,null,null,0,null,connectingMessage2+"...",font,lineHeight,textHeight);
           ellipsis_2=0;
          }
          if(screenState!=1000){
           repaint();
           serviceRepaints();
          }
          drawRow(graphics,currentDialog);
          Thread.sleep(350L);
         }
        }
        catch(InterruptedException interruption_3){}
       }
       String regErrorText=syncTask.getErrorText()!=null?syncTask.getErrorText():"nothing - server has sent no message";
       // The result code is read before syncTask is cleared. Code 1 is the only success path, and
       // any other code shows the error text and keeps the form.
       byte regResult=syncTask.getResultCode();
       syncTask=null;
       if(regResult!=1){
        currentDialog=new TextPaginator(0,infoTitle,null,okLabel,0,null,regErrorText,font,lineHeight,textHeight);
        drawRow(graphics,currentDialog);
        switchScreen(484,1);
       }
       else{
        // On success the form values become the saved credentials and are written with
        // saveSettings before the form is popped.
        userEmail=userEmail2;
        password=userPassword;
        store.saveSettings();
        screenStack.removeElementAt(screenStack.size()-1);
        // With loggedInFlag 0, control passes to handleSyncCommand as if -6 had been pressed.
        // Otherwise command 140 runs with the new credentials and syncFlag as the last id.
        if(loggedInFlag==0){
         handleSyncCommand(-6);
        }
        else{
         screenState=-1;
         syncTask=new SyncNet(this,store);
         currentDialog=new TextPaginator(0,infoTitle,null,null,0,null,connectingMessage2+"..",font,lineHeight,textHeight);
         drawRow(graphics,currentDialog);
         repaint();
         serviceRepaints();
         syncTask.setCommand(140);
         syncTask.setLogin(userEmail,password);
         syncTask.setLastId(syncFlag);
         boolean connectedLogin=syncTask.connect();
         if(connectedLogin){
          Thread loginThread=new Thread(syncTask);
          loginThread.start();
          int ellipsis_4=0;
          try{
           while(loginThread.isAlive()){
            if(ellipsis_4==0){
             currentDialog=new TextPaginator(0,infoTitle,null,null,0,null,connectingMessage2,font,lineHeight,textHeight);
             ellipsis_4++;
            }
            else if(ellipsis_4==1){
             currentDialog=new TextPaginator(0,infoTitle,null,null,0,null,connectingMessage2+".",font,lineHeight,textHeight);
             ellipsis_4++;
            }
            else if(ellipsis_4==2){
             currentDialog=new TextPaginator(0,infoTitle,null,null,0,null,connectingMessage2+"..",font,lineHeight,textHeight);
             ellipsis_4++;
            }
            else if(ellipsis_4==3){
             currentDialog=new TextPaginator(0,infoTitle,null,null,0,null,connectingMessage2+"...",font,lineHeight,textHeight);
             ellipsis_4=0;
            }
            if(screenState!=1000){
             repaint();
             serviceRepaints();
            }
            drawRow(graphics,currentDialog);
            Thread.sleep(350L);
           }
          }
          catch(InterruptedException interruption_5){}
         }
         // The outcome of command 140 is reported only through its error text, after which state
         // 235 follows.
         String loginErrorText_1=syncTask.getErrorText()!=null?syncTask.getErrorText():"nothing - server has sent no message";
         syncTask=null;
         currentDialog=new TextPaginator(0,infoTitle,null,okLabel,0,null,loginErrorText_1,font,lineHeight,textHeight);
         drawRow(graphics,currentDialog);
         switchScreen(235,1);
        }
       }
      }
      else{
       currentDialog=new TextPaginator(0,infoTitle,null,okLabel,0,null,msgFillFields,font,lineHeight,textHeight);
       drawRow(graphics,currentDialog);
       switchScreen(484,1);
      }
      return;
     case 2:
      textBox=new TextBox(labelName,userName,64,TextField.ANY);
      textBox.addCommand(okCommand);
      textBox.addCommand(cancelCommand);
      textBox.setCommandListener(this);
      midlet.display.setCurrent(textBox);
      return;
     case 3:
      textBox=new TextBox(emailLabel2,userEmail2,64,TextField.EMAILADDR);
      textBox.addCommand(okCommand);
      textBox.addCommand(cancelCommand);
      textBox.setCommandListener(this);
      midlet.display.setCurrent(textBox);
      return;
     case 4:
      // As on the account screen, the password box opens empty, whether or not a password was
      // already typed.
      textBox=new TextBox(passwordLabel,null,32,TextField.ANY|TextField.PASSWORD);
      textBox.addCommand(okCommand);
      textBox.addCommand(cancelCommand);
      textBox.setCommandListener(this);
      midlet.display.setCurrent(textBox);
      return;
     // Row 8 swaps the form for a login form in place: the registration FolderItem is popped and
     // replaced, and the email typed so far is carried over.
     case 8: {
      // switch to the login form
      String currentEmail_1=userEmail2==null?"":userEmail2;
      String passwordSuffix_1=userPassword==null?"":" (*****)";
      screenStack.removeElementAt(screenStack.size()-1);
      String submitLabel_1=loggedInFlag==0?btnLoginShare:btnLoginFollow;
      screenStack.addElement(new Paginator(0,loginLabel,null,selectLabel,0,backLabel,new ItemImage[]{
       new ItemImage(26,submitLabel_1),
       new ItemImage(63,emailLabel2+" ("+currentEmail_1+")"),
       new ItemImage(63,passwordLabel+passwordSuffix_1),
       new ItemImage(0,""),
       new ItemImage(0,hintNoAccount),
       new ItemImage(26,registerLabel)
      }));
      drawPage(graphics,(Paginator)screenStack.lastElement());
      switchScreen(487,1);
      return;
     }
     // Row 5 is a blank spacer, so confirming it does nothing.
     case 5:
      return;
    }
    return;
   case -2:
    // From row 5, three moves are made instead of one, so the cursor passes over rows 6 and 7,
    // e.g. ending on row 8 if each move is one row.
    if(((Paginator)screenStack.lastElement()).getCursor()==5){
     ((Paginator)screenStack.lastElement()).moveSelection(key);
     ((Paginator)screenStack.lastElement()).moveSelection(key);
    }
    ((Paginator)screenStack.lastElement()).moveSelection(key);
    drawPage(graphics,(Paginator)screenStack.lastElement());
    repaint();
    return;
   case -1:
    // The reverse of the -2 case: from row 8, three moves are made, so the cursor ends on row 5.
    if(((Paginator)screenStack.lastElement()).getCursor()==8){
     ((Paginator)screenStack.lastElement()).moveSelection(key);
     ((Paginator)screenStack.lastElement()).moveSelection(key);
    }
    ((Paginator)screenStack.lastElement()).moveSelection(key);
    drawPage(graphics,(Paginator)screenStack.lastElement());
    repaint();
    return;
  }
 }

    public String TITLE_SEPARATOR = new StringBuffer().append('\u00b6').toString();
    
    private void handleInfoKey(final int key)
    {
        switch (key)
        {
            case -6:
            case -5:
                this.drawPage(this.graphics, (Paginator) this.screenStack.lastElement());
                this.switchScreen(481, -1);
                break;
            case -2:
            case -1:
                this.currentDialog.scroll(key);
                this.drawRow(this.graphics, this.currentDialog);
                this.repaint();
                break;
            default:
                break;
        }
    }
    private void handleLoginKey2(final int key)
    {
        switch (key)
        {
            case -7:
            case -11:
                this.screenStack.removeElementAt(this.screenStack.size() - 1);
                this.currentDialog = new TextPaginator(0, this.infoTitle, null, this.okLabel, 0, this.backLabel, this.msgRegisterInfo, this.font, this.lineHeight, this.textHeight);
                this.drawRow(this.graphics, this.currentDialog);
                this.switchScreen(480, -1);
                break;
            case -6:
            case -5:
                switch (((Paginator) this.screenStack.lastElement()).getCursor())
                {
                    case 2:
                        this.textBox = new TextBox(this.emailLabel2, this.userEmail2, 64, TextField.EMAILADDR);
                        this.textBox.addCommand(this.okCommand);
                        this.textBox.addCommand(this.cancelCommand);
                        this.textBox.setCommandListener(this);
                        this.midlet.display.setCurrent(this.textBox);
                        break;
                    case 3:
                        this.textBox = new TextBox(this.passwordLabel, null, 32, TextField.PASSWORD);
                        this.textBox.addCommand(this.okCommand);
                        this.textBox.addCommand(this.cancelCommand);
                        this.textBox.setCommandListener(this);
                        this.midlet.display.setCurrent(this.textBox);
                        break;
                    case 1:
                        if (this.userEmail2 != null && this.userPassword != null)
                        {
                            this.screenState = -1;
                            this.syncTask = new SyncNet(this, this.store);
                            this.currentDialog = new TextPaginator(0, this.infoTitle, null, null, 0, null, new StringBuffer().append(this.connectingMessage2).append("..").toString(), this.font, this.lineHeight, this.textHeight);
                            this.drawRow(this.graphics, this.currentDialog);
                            this.repaint();
                            this.serviceRepaints();
                            this.syncTask.setCommand(90);
                            this.syncTask.setLogin(this.userEmail2, this.userPassword);
                            if (this.syncTask.connect())
                            {
                                final Thread thread;
                                (thread = new Thread(this.syncTask)).start();
                                int connecting = 0;
                                try
                                {
                                    // Cycle the trailing dots while the sync thread runs
                                    while (thread.isAlive())
                                    {
                                        if (connecting == 0)
                                        {
                                            this.currentDialog = new TextPaginator(0, this.infoTitle, null, null, 0, null, this.connectingMessage2, this.font, this.lineHeight, this.textHeight);
                                            ++connecting;
                                        }
                                        else if (connecting == 1)
                                        {
                                            this.currentDialog = new TextPaginator(0, this.infoTitle, null, null, 0, null, new StringBuffer().append(this.connectingMessage2).append(".").toString(), this.font, this.lineHeight, this.textHeight);
                                            ++connecting;
                                        }
                                        else if (connecting == 2)
                                        {
                                            this.currentDialog = new TextPaginator(0, this.infoTitle, null, null, 0, null, new StringBuffer().append(this.connectingMessage2).append("..").toString(), this.font, this.lineHeight, this.textHeight);
                                            ++connecting;
                                        }
                                        else if (connecting == 3)
                                        {
                                            this.currentDialog = new TextPaginator(0, this.infoTitle, null, null, 0, null, new StringBuffer().append(this.connectingMessage2).append("...").toString(), this.font, this.lineHeight, this.textHeight);
                                            connecting = 0;
                                        }
                                        if (this.screenState != 1000)
                                        {
                                            this.repaint();
                                            this.serviceRepaints();
                                        }
                                        this.drawRow(this.graphics, this.currentDialog);
                                        Thread.sleep(350L);
                                    }
                                }
                                catch (InterruptedException e)
                                {
                                }
                            }
                            String text;
                            if (this.syncTask.getErrorText() != null)
                            {
                                text = this.syncTask.getErrorText();
                            }
                            else
                            {
                                text = "nothing - server has sent no message";
                            }
                            final boolean trialMode = this.syncTask.isTrialMode();
                            this.syncTask = null;
                            if (!trialMode)
                            {
                                this.currentDialog = new TextPaginator(0, this.infoTitle, null, this.okLabel, 0, null, text, this.font, this.lineHeight, this.textHeight);
                                this.drawRow(this.graphics, this.currentDialog);
                                this.switchScreen(488, 1);
                            }
                            else
                            {
                                this.userEmail = this.userEmail2;
                                this.password = this.userPassword;
                                this.store.saveSettings();
                                this.screenStack.removeElementAt(this.screenStack.size() - 1);
                                if (this.loggedInFlag == 0)
                                {
                                    this.handleSyncCommand(-6);
                                }
                                else
                                {
                                    this.screenState = -1;
                                    this.syncTask = new SyncNet(this, this.store);
                                    this.currentDialog = new TextPaginator(0, this.infoTitle, null, null, 0, null, new StringBuffer().append(this.connectingMessage2).append("..").toString(), this.font, this.lineHeight, this.textHeight);
                                    this.drawRow(this.graphics, this.currentDialog);
                                    this.repaint();
                                    this.serviceRepaints();
                                    this.syncTask.setCommand(140);
                                    this.syncTask.setLogin(this.userEmail, this.password);
                                    this.syncTask.setLastId(this.syncFlag);
                                    if (this.syncTask.connect())
                                    {
                                        final Thread thread;
                                        (thread = new Thread(this.syncTask)).start();
                                        int connecting = 0;
                                        try
                                        {
                                            // Cycle the trailing dots while the sync thread runs
                                            while (thread.isAlive())
                                            {
                                                if (connecting == 0)
                                                {
                                                    this.currentDialog = new TextPaginator(0, this.infoTitle, null, null, 0, null, this.connectingMessage2, this.font, this.lineHeight, this.textHeight);
                                                    ++connecting;
                                                }
                                                else if (connecting == 1)
                                                {
                                                    this.currentDialog = new TextPaginator(0, this.infoTitle, null, null, 0, null, new StringBuffer().append(this.connectingMessage2).append(".").toString(), this.font, this.lineHeight, this.textHeight);
                                                    ++connecting;
                                                }
                                                else if (connecting == 2)
                                                {
                                                    this.currentDialog = new TextPaginator(0, this.infoTitle, null, null, 0, null, new StringBuffer().append(this.connectingMessage2).append("..").toString(), this.font, this.lineHeight, this.textHeight);
                                                    ++connecting;
                                                }
                                                else if (connecting == 3)
                                                {
                                                    this.currentDialog = new TextPaginator(0, this.infoTitle, null, null, 0, null, new StringBuffer().append(this.connectingMessage2).append("...").toString(), this.font, this.lineHeight, this.textHeight);
                                                    connecting = 0;
                                                }
                                                if (this.screenState != 1000)
                                                {
                                                    this.repaint();
                                                    this.serviceRepaints();
                                                }
                                                this.drawRow(this.graphics, this.currentDialog);
                                                Thread.sleep(350L);
                                            }
                                        }
                                        catch (InterruptedException e2)
                                        {
                                        }
                                    }
                                    String text2;
                                    if (this.syncTask.getErrorText() != null)
                                    {
                                        text2 = this.syncTask.getErrorText();
                                    }
                                    else
                                    {
                                        text2 = "nothing - server has sent no message";
                                    }
                                    this.syncTask = null;
                                    this.currentDialog = new TextPaginator(0, this.infoTitle, null, this.okLabel, 0, null, text2, this.font, this.lineHeight, this.textHeight);
                                    this.drawRow(this.graphics, this.currentDialog);
                                    this.switchScreen(235, 1);
                                }
                            }
                        }
                        else
                        {
                            this.currentDialog = new TextPaginator(0, this.infoTitle, null, this.okLabel, 0, null, this.missingCredentialsText, this.font, this.lineHeight, this.textHeight);
                            this.drawRow(this.graphics, this.currentDialog);
                            this.switchScreen(488, 1);
                        }
                        break;
                    case 6:
                    {
                        String nameText;
                        if (this.userName == null)
                        {
                            nameText = "";
                        }
                        else
                        {
                            nameText = this.userName;
                        }
                        String emailText;
                        if (this.userEmail2 == null)
                        {
                            emailText = "";
                        }
                        else
                        {
                            emailText = this.userEmail2;
                        }
                        String passwordMask;
                        if (this.userPassword == null)
                        {
                            passwordMask = "";
                        }
                        else
                        {
                            passwordMask = " (*****)";
                        }
                        this.screenStack.removeElementAt(this.screenStack.size() - 1);
                        String registerButton;
                        if (this.loggedInFlag == 0)
                        {
                            registerButton = this.btnRegisterShare;
                        }
                        else
                        {
                            registerButton = this.btnRegisterFollow;
                        }
                        this.screenStack.addElement(new Paginator(0, this.registerLabel, null, this.selectLabel, 0, this.backLabel, new ItemImage[]
                                                    {
                                                        new ItemImage(26, registerButton),
                                                        new ItemImage(63, new StringBuffer().append(this.labelName).append(" (").append(nameText).append(")").toString()),
                                                        new ItemImage(63, new StringBuffer().append(this.emailLabel).append(" (").append(emailText).append(")").toString()),
                                                        new ItemImage(63, new StringBuffer().append(this.newPasswordLabel).append(passwordMask).toString()),
                                                        new ItemImage(0, ""),
                                                        new ItemImage(0, ""),
                                                        new ItemImage(0, this.alreadyRegisteredText),
                                                        new ItemImage(26, this.loginLabel),
                                                    }));
                        this.drawPage(this.graphics, (Paginator) this.screenStack.lastElement());
                        this.switchScreen(481, 1);
                        break;
                    }
                    default:
                        break;
                }
                break;
            case -2:
            {
                final int current = ((Paginator) this.screenStack.lastElement()).getCursor();
                if (current == 3)
                {
                    ((Paginator) this.screenStack.lastElement()).moveSelection(key);
                    ((Paginator) this.screenStack.lastElement()).moveSelection(key);
                }
                ((Paginator) this.screenStack.lastElement()).moveSelection(key);
                this.drawPage(this.graphics, (Paginator) this.screenStack.lastElement());
                this.repaint();
                break;
            }
            case -1:
            {
                final int current = ((Paginator) this.screenStack.lastElement()).getCursor();
                if (current == 6)
                {
                    ((Paginator) this.screenStack.lastElement()).moveSelection(key);
                    ((Paginator) this.screenStack.lastElement()).moveSelection(key);
                }
                ((Paginator) this.screenStack.lastElement()).moveSelection(key);
                this.drawPage(this.graphics, (Paginator) this.screenStack.lastElement());
                this.repaint();
                break;
            }
            default:
                break;
        }
    }
    
    private void handleSimpleKey(final int key)
    {
        switch (key)
        {
            case -6:
            case -5:
                this.drawPage(this.graphics, (Paginator) this.screenStack.lastElement());
                this.switchScreen(487, -1);
                break;
            case -2:
            case -1:
                this.currentDialog.scroll(key);
                this.drawRow(this.graphics, this.currentDialog);
                this.repaint();
                break;
            default:
                break;
        }
    }
    
    private void handleLessonKey(final int key)
    {
        switch (key)
        {
            case -11:
            case -7:
                this.screenStack.removeElementAt(this.screenStack.size() - 1);
                this.drawPage(this.graphics, (Paginator) this.screenStack.lastElement());
                this.switchScreen(0, -1);
                break;
            case -6:
            case -5:
                switch (((Paginator) this.screenStack.lastElement()).getCursor())
                {
                    case 2:
                        final String czech = new StringBuffer().append(new char[0]).toString();
                        final String greek = new StringBuffer().append(new char[0]).toString();
                        final String russian = new StringBuffer().append(new char[0]).toString();
                        final String arabic = new StringBuffer().append(new char[0]).toString();
                        final String chinese = new StringBuffer().append(new char[0]).toString();
                        final String german = new StringBuffer().append(new char[0]).toString();
                        final String japanese = new StringBuffer().append(new char[0]).toString();
                        final String hebrew = new StringBuffer().append(new char[0]).toString();
                        this.currentDialog = new TextPaginator(0, this.drawCharsTitle, null, this.okLabel, 0, null, new StringBuffer().append(this.latinLabel).append(TITLE_SEPARATOR).append("").append(TITLE_SEPARATOR).append(TITLE_SEPARATOR).append(this.cyrillicLabel).append(TITLE_SEPARATOR).append(czech).append(TITLE_SEPARATOR).append(TITLE_SEPARATOR).append(this.arabicLabel).append(TITLE_SEPARATOR).append(greek).append(TITLE_SEPARATOR).append(TITLE_SEPARATOR).append(this.chineseLabel).append(TITLE_SEPARATOR).append(russian).append(TITLE_SEPARATOR).append(TITLE_SEPARATOR).append(this.germanLabel).append(TITLE_SEPARATOR).append(arabic).append(TITLE_SEPARATOR).append(TITLE_SEPARATOR).append(this.greekLabel).append(TITLE_SEPARATOR).append(chinese).append(TITLE_SEPARATOR).append(TITLE_SEPARATOR).append(this.japaneseLabel).append(TITLE_SEPARATOR).append(german).append(TITLE_SEPARATOR).append(TITLE_SEPARATOR).append(this.hebrewLabel).append(TITLE_SEPARATOR).append(japanese).append(TITLE_SEPARATOR).append(TITLE_SEPARATOR).append(this.latinLine8).append(TITLE_SEPARATOR).append(hebrew).append(TITLE_SEPARATOR).append(TITLE_SEPARATOR).append(TITLE_SEPARATOR).append(this.alphabetNote).toString(), this.font, this.lineHeight, this.textHeight);
                        this.drawRow(this.graphics, this.currentDialog);
                        this.switchScreen(550, 1);
                        break;
                    case 1:
                        this.store.loadSettings(true);
                        this.fontStyle = 0;
                        this.bodyFont = Font.getFont(0, this.fontStyle, ArcAnimator.sizeForType(this.fontIndex));
                        this.cards.removeAllElements();
                        this.answeredCards.removeAllElements();
                        this.cards.addElement(new Card(0, this.questionPrompt, this.answerPrompt, 0, 0, 0, 0, (byte) 0, false, false, (byte) 1, 0, 0, (short) 0, (short) 0));
                        this.cards.addElement(new Card(0, this.helloText, this.ahojText, 0, 0, 0, 0, (byte) 0, false, false, (byte) 1, 0, 0, (short) 0, (short) 0));
                        this.cards.addElement(new Card(0, this.sampleEnglish, this.sampleCzech, 0, 0, 0, 0, (byte) 0, false, false, (byte) 1, 0, 0, (short) 0, (short) 0));
                        this.cards.addElement(new Card(0, this.sampleFront2, this.memorizeAnswerText, 0, 0, 0, 0, (byte) 0, false, false, (byte) 1, 0, 0, (short) 0, (short) 0));
                        this.cards.addElement(new Card(0, this.helpQuestion, this.helpAnswer, 0, 0, 0, 0, (byte) 0, false, false, (byte) 1, 0, 0, (short) 0, (short) 0));
                        this.cards.addElement(new Card(0, this.addCardQuestion, this.addCardAnswer, 0, 0, 0, 0, (byte) 0, false, false, (byte) 1, 0, 0, (short) 0, (short) 0));
                        this.cards.addElement(new Card(0, this.alphabetQuestion, this.allAlphabetsText, 0, 0, 0, 0, (byte) 0, false, false, (byte) 1, 0, 0, (short) 0, (short) 0));
                        this.currentDialog = this.createRow(0, this.howToStartLabel, String.valueOf(this.cards.size()), this.showAnswerLabel, 0, null, ((Card) this.cards.elementAt(0)).getQuestion());
                        this.secondaryDialog = this.createRowAlt(0, this.howToStartLabel, String.valueOf(this.cards.size()), this.markLabel, 0, null, ((Card) this.cards.elementAt(0)).getAnswer());
                        this.drawBackground(this.graphics);
                        this.drawRow(this.graphics, this.currentDialog);
                        this.switchScreen(20, 1);
                        this.ticker.mode = 0;
                        this.tickerThread = new Thread(this.ticker);
                        this.tickerThread.start();
                        break;
                    case 3:
                        this.currentDialog = new TextPaginator(0, this.appNameBeta, null, this.okLabel, 0, null, this.feedbackText, this.font, this.lineHeight, this.textHeight);
                        this.drawRow(this.graphics, this.currentDialog);
                        this.switchScreen(560, 1);
                        break;
                    case 4:
                        if (!this.ticker.isValidCode(this.activationKey))
                        {
                            this.screenStack.addElement(new Paginator(0, this.activationTitle, null, this.selectLabel, 0, this.backLabel, new ItemImage[]
                                                        {
                                                            new ItemImage(0, this.buyKeyLabel),
                                                            new ItemImage(0, this.activateButtonLabel),
                                                        }));
                            this.drawPage(this.graphics, (Paginator) this.screenStack.lastElement());
                            this.switchScreen(570, 1);
                        }
                        else
                        {
                            this.currentDialog = new TextPaginator(0, this.infoTitle, null, this.okLabel, 0, null, this.alreadyActivatedText, this.font, this.lineHeight, this.textHeight);
                            this.drawRow(this.graphics, this.currentDialog);
                            this.switchScreen(560, 1);
                        }
                        break;
                    case 5:
                    {
                        String text = new StringBuffer().append("").append(this.versionLabel).append(this.currentState / 10).append(".").append(this.currentState % 10).append(TITLE_SEPARATOR).append(TITLE_SEPARATOR).toString();
                        if (this.activationKey == null)
                        {
                            if (MainCanvas.today > this.startDay + 13 && this.cardCount > 200)
                            {
                                text = new StringBuffer().append(text).append(this.liteMessage).toString();
                            }
                            else
                            {
                                text = new StringBuffer().append(text).append(this.errorText).append(ArcAnimator.max(0, 14 - (MainCanvas.today - this.startDay))).append(this.hintText).toString();
                            }
                        }
                        else
                        {
                            text = new StringBuffer().append(text).append(this.activatedMessage).toString();
                        }
                        String text2 = new StringBuffer().append(text).append(TITLE_SEPARATOR).toString();
                        text2 = new StringBuffer().append(text2).append(TITLE_SEPARATOR).toString();
                        this.currentDialog = new TextPaginator(0, this.appNameBeta, null, this.okLabel, 0, null, new StringBuffer().append(text2).append(this.aboutCreditsText).toString(), this.font, this.lineHeight, this.textHeight);
                        this.drawRow(this.graphics, this.currentDialog);
                        this.switchScreen(560, 1);
                        break;
                    }
                    default:
                        break;
                }
                break;
            case -2:
            case -1:
                ((Paginator) this.screenStack.lastElement()).moveSelection(key);
                this.drawPage(this.graphics, (Paginator) this.screenStack.lastElement());
                this.repaint();
                break;
            default:
                break;
        }
    }
    
    private void handleNoticeKey(final int key)
    {
        switch (key)
        {
            case -7:
            case -6:
            case -5:
            case -11:
                this.drawPage(this.graphics, (Paginator) this.screenStack.lastElement());
                this.switchScreen(500, -1);
                break;
            case -2:
            case -1:
                this.currentDialog.scroll(key);
                this.drawRow(this.graphics, this.currentDialog);
                this.repaint();
                break;
            default:
                break;
        }
    }
    
    private void handleNoticeKey2(final int key)
    {
        switch (key)
        {
            case -7:
            case -6:
            case -5:
            case -11:
                this.drawPage(this.graphics, (Paginator) this.screenStack.lastElement());
                this.switchScreen(500, -1);
                break;
            case -2:
            case -1:
                this.currentDialog.scroll(key);
                this.drawRow(this.graphics, this.currentDialog);
                this.repaint();
                break;
            default:
                break;
        }
    }
    
    private void handleResetKey(final int key)
    {
        switch (key)
        {
            case -7:
            case -6:
            case -5:
            case -11:
                while (this.screenStack.size() > 1)
                {
                    this.screenStack.removeElementAt(this.screenStack.size() - 1);
                }
                this.screenState = 0;
                // Replay a fixed key sequence from the root screen
                this.handleKey(-2);
                this.handleKey(-2);
                this.handleKey(-2);
                this.handleKey(-2);
                this.handleKey(-5);
                this.handleKey(-2);
                this.handleKey(-2);
                this.handleKey(-2);
                this.handleKey(-5);
                break;
            case -2:
            case -1:
                this.currentDialog.scroll(key);
                this.drawRow(this.graphics, this.currentDialog);
                this.repaint();
                break;
            default:
                break;
        }
    }
    
    private void handleEmailKey2(final int key)
    {
        switch (key)
        {
            case -7:
            case -11:
                this.screenStack.removeElementAt(this.screenStack.size() - 1);
                this.drawPage(this.graphics, (Paginator) this.screenStack.lastElement());
                this.switchScreen(500, -1);
                break;
            case -2:
            case -1:
                ((Paginator) this.screenStack.lastElement()).moveSelection(key);
                this.drawPage(this.graphics, (Paginator) this.screenStack.lastElement());
                this.repaint();
                break;
            case -6:
            case -5:
                switch (((Paginator) this.screenStack.lastElement()).getCursor())
                {
                    case 1:
                        this.currentDialog = new TextPaginator(0, this.infoTitle, null, this.okLabel, 0, null, this.buyKeyText, this.font, this.lineHeight, this.textHeight);
                        this.drawRow(this.graphics, this.currentDialog);
                        this.switchScreen(572, 1);
                        break;
                    case 2:
                        this.textBox = new TextBox(this.keyLabel, this.keyValue, 32, 0);
                        this.textBox.addCommand(this.okCommand);
                        this.textBox.addCommand(this.cancelCommand);
                        this.textBox.setCommandListener(this);
                        this.midlet.display.setCurrent(this.textBox);
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }
    
    private void handleMessageKey(final int key)
    {
        switch (key)
        {
            case -7:
            case -6:
            case -5:
            case -11:
                this.drawPage(this.graphics, (Paginator) this.screenStack.lastElement());
                this.switchScreen(570, -1);
                break;
            case -2:
            case -1:
                this.currentDialog.scroll(key);
                this.drawRow(this.graphics, this.currentDialog);
                this.repaint();
                break;
            default:
                break;
        }
    }
    
    private void handleBackKey(final int key)
    {
        switch (key)
        {
            case -7:
            case -6:
            case -5:
            case -11:
                if (((Paginator) this.screenStack.elementAt(0)).getCursor() == 1)
                {
                    this.screenStack.removeElementAt(this.screenStack.size() - 1);
                    this.drawPage(this.graphics, (Paginator) this.screenStack.lastElement());
                    this.switchScreen(0, 1);
                    break;
                }
                this.screenStack.removeElementAt(this.screenStack.size() - 1);
                this.drawPage(this.graphics, (Paginator) this.screenStack.lastElement());
                this.switchScreen(500, -1);
                break;
            case -2:
            case -1:
                this.currentDialog.scroll(key);
                this.drawRow(this.graphics, this.currentDialog);
                this.repaint();
                break;
            default:
                break;
        }
    }
    
    private void handleExitKey(final int key)
    {
        switch (key)
        {
            case -5:
            case -6:
                this.midlet.notifyDestroyed();
                break;
            case -2:
            case -1:
                this.errorDialog.scroll(key);
                this.drawRow(this.graphics, this.errorDialog);
                this.drawHeader(this.graphics, 0, "!!! ERROR !!!", null);
                this.drawFooter(this.graphics, "Exit", 0, null);
                this.repaint();
                break;
            default:
                break;
        }
    }
    
    private void handleRegisterKey2(final int key)
    {
        switch (key)
        {
            case -7:
            case -11:
                this.drawPage(this.graphics, (Paginator) this.screenStack.lastElement());
                this.switchScreen(240, -1);
                break;
            case -6:
            case -5:
                this.currentDialog = new TextPaginator(0, this.questionLangTitle, null, this.okLabel, 0, this.backLabel, this.questionLangHint, this.font, this.lineHeight, this.textHeight);
                this.drawRow(this.graphics, this.currentDialog);
                this.switchScreen(2453, 1);
                break;
            case -2:
            case -1:
                this.currentDialog.scroll(key);
                this.drawRow(this.graphics, this.currentDialog);
                this.repaint();
                break;
            default:
                break;
        }
    }
/*
 * Runs a multi-screen input flow on a phone canvas and checks 24-character codes. Each
 * on...Command handler takes a key code, changes the Paginator or TextPaginator on screen, draws
 * it into graphics and calls switchScreen with the next screen id and a slide direction. Forward
 * keys push language lists onto screenStack and back keys pop them, so handlers rely on the stack
 * depth the earlier screens left behind. The chosen languages flow from the store header through
 * firstLang and languageIdSecond into codeA and answerLang, which title the TextBox for question
 * text. checkCode separately unpacks a code into bits and accepts it only if an XXTEA decryption
 * yields fixed word patterns.
 */


  // Key codes: -1/-2 scroll, -5/-6 go forward, -7/-11 go back.
  private void onCardListCommand(final int command) {
    switch (command) {
      case -2:
      case -1: {
        currentDialog.scroll(command);
        drawRow(graphics, currentDialog);
        repaint();
        break;
      }
      case -6:
      case -5: {
        // Cursor positions start at 1, so cursor minus one is the header index; a cursor of 0
        // would request header -1.
        final byte[] header= store.getDbHeader(((Paginator) screenStack.elementAt(1)).
                                               getCursor()
          - 1);

        firstLang= ArcAnimator.bytesToShort(header[62], header[63]);

        languageIdSecond= ArcAnimator.bytesToShort(header[64], header[65]);

        // Items are listed with languageIdSecond first and firstLang second, which is the order
        // the cursor cases 1 and 2 rely on in the next two screens.
        screenStack.addElement(new Paginator(
              0,
              questionLangTitle,
              null,
              okLabel,
              0,
              backLabel,
              new ItemImage[] {
                new ItemImage(0,
                      ArcAnimator.pickOrDefault(
                            languageIdSecond, languageNames,
                            undefinedLabel)),
                new ItemImage(0,
                                    ArcAnimator.pickOrDefault(
                                          firstLang, languageNames,
                                          undefinedLabel))}));
        drawPage(graphics, (Paginator) screenStack.lastElement());
        switchScreen(2456, 1);

        break;
      }
      case -7:
      case -11: {
        String list= "";

        // Collects the title of every paginator above index 1, each followed by a slash.
        for (int index= 0; index < screenStack.size() - 2; index++) {
          list=
          list + ( (Paginator) screenStack.elementAt(index + 2)).
          getTitle() + "/";
        }

        currentDialog= new TextPaginator(
              0,
              infoTitle,
              null,
              okLabel,
              0,
              backLabel,
              addPrefix + list,
              font,
              lineHeight,
              textHeight);
        drawRow(graphics, currentDialog);
        switchScreen(2450, -1);

        break;
      }
      default: {
      }
    }
  }

  /**
   * Handles the question-language list pushed by onCardListCommand; that list stays on the stack
   * when moving forward so the back path can redraw it.
   */
  private void onQuestionLangCommand(final int command) {
    switch (command) {
      case -2:
      case -1: {
        ( (Paginator) screenStack.lastElement()).moveSelection(command);
        drawPage(graphics, (Paginator) screenStack.lastElement());
        repaint();
        break;
      }
      case -6:
      case -5: {
        // Cursor 1 picks the first listed language, cursor 2 the second; any other cursor leaves
        // codeA at its previous value.
        switch ( ( (Paginator) screenStack.lastElement()).getCursor()) {
          case 1: {
            codeA= languageIdSecond;

            break;
          }
          case 2: {
            codeA= firstLang;

            break;
          }
          default: {
          }
        }

        currentDialog= new TextPaginator(
              0,
              answerLangTitle,
              null,
              okLabel,
              0,
              backLabel,
              answerLangHint,
              font,
              lineHeight,
              textHeight);

        drawRow(graphics, currentDialog);

        switchScreen(2459, 1);

        break;
      }
      case -7:
      case -11: {
        // Pops the language list so the stack is back to the depth it had on the info screen.
        screenStack.removeElementAt(screenStack.size() - 1);
        currentDialog= new TextPaginator(
              0,
              infoTitle,
              null,
              okLabel,
              0,
              backLabel,
              questionLangHint,
              font,
              lineHeight,
              textHeight);

        drawRow(graphics, currentDialog);
        switchScreen(2453, -1);

        break;
      }
      default: {
      }
    }
  }

  /**
   * Text screen between the two language lists; forward pushes the answer-language list on top of
   * the question-language list.
   */
  private void onAnswerCardCommand(final int command) {
    switch (command) {
      case -2:
      case -1: {
        currentDialog.scroll(command);
        drawRow(graphics, currentDialog);
        repaint();
        break;
      }
      case -6:
      case -5: {
        screenStack.addElement(new Paginator(
              0,
              answerLangTitle,
              null,
              okLabel,
              0,
              backLabel,
              new ItemImage[] {
                new ItemImage(0,
                      ArcAnimator.pickOrDefault(
                            languageIdSecond, languageNames,
                            undefinedLabel)),
                new ItemImage(0,
                                    ArcAnimator.pickOrDefault(
                                          firstLang, languageNames,
                                          undefinedLabel))}));

        // When the question language is the first listed entry, the selection is moved once with
        // -2 before drawing, so the list does not open at the same default as before.
        if (codeA == languageIdSecond) {
          ( (Paginator) screenStack.lastElement()).moveSelection(-2);
        }
        drawPage(graphics, (Paginator) screenStack.lastElement());
        switchScreen(2462, 1);

        break;
      }
      case -7:
      case -11: {
        // The stack is unchanged here, so its top is still the question-language list being
        // returned to.
        drawPage(graphics, (Paginator) screenStack.lastElement());

        switchScreen(2456, -1);

        break;
      }
      default: {
      }
    }
  }

  private void onQuestionEditCommand(final int command) {
    switch (command) {
      case -2:
      case -1: {
        ( (Paginator) screenStack.lastElement()).moveSelection(command);
        drawPage(graphics, (Paginator) screenStack.lastElement());
        repaint();
        break;
      }
      case -6:
      case -5: {
        switch ( ( (Paginator) screenStack.lastElement()).getCursor()) {
          case 1: {
            answerLang= languageIdSecond;

            break;
          }
          case 2: {
            answerLang= firstLang;

            break;
          }
          default: {
          }
        }
        // Set directly because the display is handed to a TextBox, so no canvas slide is run.
        screenState= 2465;

        // Titled with the question label and the question language name, falling back to
        // undefinedLabel.
        textBox= new TextBox(
              questionLabel
              + " ("
              +
              ArcAnimator.pickOrDefault(
                    codeA, languageNames,
                    undefinedLabel)
              + ")",
              null,
              984, TextField.ANY);
        textBox.addCommand(okCommand);
        textBox.addCommand(cancelCommand);
        textBox.setCommandListener(this);

        midlet.display.setCurrent(textBox);
        break;
      }
      case -7:
      case -11: {
        screenStack.removeElementAt(screenStack.size() - 1);
        currentDialog= new TextPaginator(
              0,
              answerLangTitle,
              null,
              okLabel,
              0,
              backLabel,
              answerLangHint,
              font,
              lineHeight,
              textHeight);

        drawRow(graphics, currentDialog);

        switchScreen(2459, -1);

        break;
      }
      default: {
      }
    }
  }

  /**
   * Forward opens another question TextBox without changing screenState; back shows the count
   * summary with no back caption, so that screen offers only the ok key.
   */
  private void onShareCommand(final int command) {
    switch (command) {
      case -2:
      case -1: {
        currentDialog.scroll(command);
        drawRow(graphics, currentDialog);
        repaint();
        break;
      }
      case -6:
      case -5: {
        textBox= new TextBox(
              questionLabel
              + " ("
              +
              ArcAnimator.pickOrDefault(
                    codeA, languageNames,
                    undefinedLabel)
              + ")",
              null,
              984, TextField.ANY);
        textBox.addCommand(okCommand);
        textBox.addCommand(cancelCommand);
        textBox.setCommandListener(this);

        midlet.display.setCurrent(textBox);
        break;
      }
      case -7:
      case -11: {
        currentDialog= new TextPaginator(
              0,
              infoTitle,
              null,
              okLabel,
              0,
              null,
              congratsPrefix + cardIndex + congratsSuffix
              + shareLabel,
              font,
              lineHeight,
              textHeight);

        drawRow(graphics, currentDialog);

        switchScreen(2468, 1);

        break;
      }
      default: {
      }
    }
  }

  /**
   * Every confirm or back key drops the two top screens and all collected cards; the stack needs
   * at least three entries or lastElement fails.
   */
  private void onDeleteCommand(final int command) {
    switch (command) {
      case -2:
      case -1: {
        currentDialog.scroll(command);
        drawRow(graphics, currentDialog);
        repaint();
        break;
      }
      case -6:
      case -5:
      case -7:
      case -11: {
        screenStack.removeElementAt(screenStack.size() - 1);
        screenStack.removeElementAt(screenStack.size() - 1);
        cards.removeAllElements();
        drawPage(graphics, (Paginator) screenStack.lastElement());

        switchScreen(240, -1);

        break;
      }
      default: {
      }
    }
  }

  /**
   * Records the new screen id and repaints; with animation on and dir 1 or -1 it slides the middle
   * band over 110 ms on the calling thread, since serviceRepaints blocks until each repaint is
   * done.
   */
  final void switchScreen(final int resId, final int dir) {
    if (screenState != 1000) {
      screenState= resId;

      if (animated) {
        // dir 0 means no slide, and a non-zero logoMode means a slide is already running, so both
        // just repaint once.
        if ( (dir == 0)
          || (logoMode != 0)) {
          repaint();
          serviceRepaints();

          return;
        }

        logoMode= dir;

        final long startTime= (new Date()).getTime();

        if (logoMode == 1) {
          repaint(0, 0, canvasWidth, lineHeight);
          serviceRepaints();
          repaint(0, lineHeight + textHeight, canvasWidth, lineHeight);
          serviceRepaints();

          // Busy loop: logoX falls from canvasWidth to 0; with width 176 and 55 ms elapsed, logoX
          // is 176 - 55*176/110 = 88.
          while ( ( (new Date()).getTime() - startTime) <= 110) {
            logoX=
            canvasWidth
            -
            ( (int) ( (new Date()).getTime() - startTime) * canvasWidth) / 110;

            repaint(0, lineHeight, canvasWidth, textHeight);
            serviceRepaints();
          }
        } else if (logoMode == -1) {
          // The header and footer bands are repainted while logoMode reads 1, exactly as on the
          // forward path; -1 is restored only for the sliding middle band.
          logoMode= 1;

          repaint(0, 0, canvasWidth, lineHeight);
          serviceRepaints();
          repaint(0, lineHeight + textHeight, canvasWidth, lineHeight);
          serviceRepaints();

          logoMode= -1;

          while ( ( (new Date()).getTime() - startTime) <= 110) {
            // Backward slide runs the other way, from 0 up to canvasWidth.
            logoX=
              ( (int) ( (new Date()).getTime() - startTime) * canvasWidth) / 110;
            repaint(0, lineHeight, canvasWidth, textHeight);
            serviceRepaints();
          }
        } else {
          return;
        }

        // Clearing the slide state before the full repaint lets the last frame draw without any
        // offset.
        logoMode= 0;

        logoX= 0;

        repaint();

        serviceRepaints();
      } else {
        repaint();
        serviceRepaints();
      }
    }
  }

  /**
   * Shows an error dialog whose only caption is Exit and locks the canvas on screen 1000, after
   * which switchScreen ignores later calls.
   */
  public final void showError(final String data) {
    errorDialog= new TextPaginator(
          0,
          "!!! ERROR !!!",
          null,
          "Exit",
          0,
          null,
          "Error: "
          + data,
          font,
          lineHeight,
          textHeight);

    drawRow(graphics, errorDialog);

    switchScreen(1000, 0);
  }

  /**
   * The XXTEA mixing function, with val0 as the previous word z, val1 as the next word y, l as the
   * running sum and kIndA ^ kIndB selecting the key word.
   */
  private static int teaRound(final int val0, final int val1,
      final int l, final int kIndA, final int kIndB, final int[] kVals) {
        // Shifts bind tighter than ^ and + binds tighter than ^, so this is (a + b) ^ (c + d),
        // matching the usual MX form.
        return (val0 >>> 5 ^ val1 << 2) + (val1 >>> 3 ^ val0 << 4) ^
        (l ^ val1) + (kVals[ (kIndA & 3) ^ (kIndB)] ^ val0);
  }

  // Parses a 24-character code, then decrypts its three words with XXTEA;
  // returns the decoded value when the words check out, else -1.
  final int checkCode(final String code) {
    final int[] codeWords= new int[3];

    final int[] checkKeys= new int[4];

    if (code == null) {
      return -1;
    }

    final byte[] codeBytes= new byte[4];

    // Built up from four nibbles once the code passes the character checks; stays in 0..0xFFFF, so
    // it never equals the -1 failure result.
    decodedCode= 0x00000000;

    int iCodeInChars= -1;

    int codeInChars= 0;

    int codeOutChars= 0;

    int checkSum= 0;

    int operatesOn;

    // A break with operatesOn 0 means the characters passed; any other value makes the method
    // return -1.
    codeoutlength:
    while (true) {
      iCodeInChars++;

      // Running out of characters before 24 non-dash ones have been read rejects the code;
      // characters after the 24th are never read.
      if (code.length() <= iCodeInChars) {
        operatesOn= -1;
        break;
      }

      int index= 0;

      // dashes only separate groups of characters
      if (code.charAt(iCodeInChars) != '-') {
        // Linear search for the character's 5-bit value; a character outside the alphabet leaves
        // index at 32.
        for (; index < 32
          && codeAlphabet.charAt(index) != code.toUpperCase().charAt(iCodeInChars); index++) {
        }

        if (index >= 32) {
          operatesOn= iCodeInChars + 1;

          break;
        }

        ++codeInChars;

        // Every accepted character is XORed in, so the check after the 24th character covers all
        // of them.
        checkSum ^= index;

        // Characters 6, 12, 18 and 23 go to codeBytes; the other 20 are packed 5 bits at a time
        // into three 32-bit words, using only the lowest bit of character 24.
        switch (codeInChars) {
          case (6): {
            codeBytes[0]= (byte) index;

            break;
          }
          case (8): {
            // 30 bits from characters 1-5 and 7 plus the top two bits of character 8 make word 0;
            // its low three bits carry into word 1.
            codeWords[0]= codeOutChars << 2 | index >>> 3;
            codeOutChars= index & 0x7;

            break;
          }
          case (12): {
            codeBytes[1]= (byte) index;

            break;
          }
          case (15): {
            // Three carried bits plus characters 9-11, 13 and 14 give 28 bits, and four bits of
            // character 15 complete word 1.
            codeWords[1]= codeOutChars << 4 | index >>> 1;
            codeOutChars= index & 0x01;

            break;
          }
          case (18): {
            codeBytes[2]= (byte) index;

            break;
          }
          case (23): {
            codeBytes[3]= (byte) index;

            break;
          }
          case (24): {
            // The carried bit plus characters 16, 17 and 19-22 give 31 bits, and the lowest bit of
            // character 24 completes word 2.
            codeOutChars= codeOutChars << 1 | index & 0x01;
            codeWords[2]= codeOutChars;

            break;
          }
          default: {
            codeOutChars= codeOutChars << 5 | index;

            break;
          }
        }
      }

      // Dashes also reach this test but never raise the count, so the code is judged only once the
      // 24th real character is in.
      if (codeInChars != 24) {
        continue;
      }

      // The XOR of all values is non-negative, so this requires bits 1-4 to be zero; a total of
      // 0x01 or 0x21 passes, 0x02 fails.
      if ( (checkSum &
            0x1E)
        <= 0) {
        for (int r= 0; r <= 3; r++) {
          // Each stored character's lowest bit must equal bit 4 of the next one, with codeBytes[3]
          // wrapping round to codeBytes[0].
          if ( (codeBytes[r] & 0x01)
            != (codeBytes[ (r + 1) & 0x03] >>> 4 & 0x01)) {
            operatesOn= -1;

            break codeoutlength;
          }
        }

        // Low nibbles 1, 2, 3, 4 in codeBytes[0..3] give 0x4321, with codeBytes[3] in the top
        // nibble.
        for (int r= 3; r >= 0; r--) {
          decodedCode= decodedCode << 4 | codeBytes[r] & 0x0F;
        }

        operatesOn= 0;

        break;
      }

      operatesOn= -1;

      break;
    }

    if (operatesOn != 0) {
      return  -1;
    }

    // Each key word keeps the upper 28 bits of checkValues and takes one nibble of the decoded
    // value, so a different value decrypts under a different key.
    checkKeys[0]= checkValues[0] & 0xFFFFFFF0 | decodedCode & 0x0000000F;

    checkKeys[1]= checkValues[1] & 0xFFFFFFF0 | decodedCode >>> 4 & 0x0000000F;

    checkKeys[2]= checkValues[2] & 0xFFFFFFF0 | decodedCode >>> 8 & 0x0000000F;

    checkKeys[3]= checkValues[3] & 0xFFFFFFF0 | decodedCode >>> 12 & 0x0000000F;

    int i;

    int l;

    int kInd;

    int j;

    i= codeWords[0];

    l= 922480543;

    // 23 rounds of XXTEA decryption, the 6 + 52/n count for three words; the sum steps down by the
    // XXTEA delta each round.
    for (j= 1; j <= 23; j++) {
      kInd= l >>> 2 & 0x3;

      // Words are undone from last to first; i holds word 0 from the previous step, the neighbour
      // that wraps round for the last word.
      final int last= codeWords[2] -= teaRound(codeWords[1], i, l, 2, kInd, checkKeys);
      final int middle= codeWords[1] -= teaRound(codeWords[0], last, l, 1, kInd, checkKeys);
      i= codeWords[0] -= teaRound(codeWords[2], middle, l, 0, kInd, checkKeys);
      l -= 0x9E3779B9;
    }

    // Only a code built for this key decrypts to words with these fixed XOR relations.
    if ( ( (codeWords[0] ^ codeWords[1]) == 0xF0F0F0F0)
      && ( (codeWords[0] ^ codeWords[2]) == 0xFFFF0000)
      && ( (codeWords[1] ^ codeWords[2]) == 0x0F0FF0F0)) {
      return decodedCode;
    }
    return  -1;
  }
}
