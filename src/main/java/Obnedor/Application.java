/*
 * Defines the Czech user-interface text for a full-screen canvas. This covers short labels for
 * menus, buttons and grades, and longer welcome, help, feedback and error messages. The long texts
 * are assembled with StringBuffer chains that put the separator symbol between lines. Two
 * separators in a row mark a blank line between paragraphs. Every value is set by a field
 * initializer. These run in declaration order when an instance is created, before any constructor
 * body, so a text that uses separator or another text must be declared below it. Most fields are
 * private; the few without a modifier can be read by other classes in the package.
 */
package Obnedor;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CommandListener;

/**
 * The class is final, so no subclass can replace these texts or the behaviour behind Navigable,
 * Runnable and CommandListener. Being a Canvas, an instance is a drawable screen that also
 * receives its own commands and can be run as a task.
 */
public final class Application extends Canvas implements Navigable, Runnable, CommandListener {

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
            selectLabel = "Vybrat",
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


}
