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
package Obnedor;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CommandListener;

/**
 * The body here is only text fields and two small short arrays. Each instance builds its own
 * copies of every string and array, because none of the fields is static.
 */
public final class MainCanvas extends Canvas implements Navigable, Runnable, CommandListener {
	/**
	 * Built once per instance as a one-character string from the pilcrow char. It must stay above
	 * every field that appends it, because Java rejects a simple-name forward reference in an
	 * instance initializer. It is public and not final, so reassigning it later leaves texts that
	 * were already built unchanged.
	 */
	public String separator = new StringBuffer().append('\u00B6').toString(); // Paragraph sign "¶"

	/**
	 * Two dash-led bullet paragraphs with two separator markers between them. It describes
	 * learning by knowledge index, the same index that the range labels below and
	 * learnedByIndexLabel refer to.
	 */
	private String weakCardsHelp = new StringBuffer("- Umožňuje vám učit se všechny vámi již někdy dříve učené karti").append("čky s daným indexem znalosti.").append(separator).append(separator).append("- "+
			"Tento typ učení vám umožňuje soustředit se na karti"+((char)269)+"ky, které znáte nejhůře (=karti"+((char)269)+"ky s nejmenšími indexy znalosti).").toString();

	/**
	 * The ten range labels all start at 0% and rise in steps of ten, so each range contains every
	 * smaller one; only the last carries an extra note that it covers everything. These are
	 * package-private, unlike most of the private fields, so other classes in the package can read
	 * them directly.
	 */
	String progress10 = "0%-10%";
	String rangeLabel20 = "0%-20%";
	String progress30 = "0%-30%";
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
}
