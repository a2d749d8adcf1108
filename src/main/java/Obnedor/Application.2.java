/*
 * Builds the app's main canvas and picks its first screen. The constructor fills the interface
 * strings, sizes an off-screen image to the canvas, and creates the Database, which loads saved
 * settings into this object's fields. From the font size setting it works out the row height and
 * how many list rows fit. It then pushes the root menu onto screenStack and draws one of three
 * screens into the back buffer before calling switchScreen: the welcome dialog when in lite mode,
 * a one-time reminder dialog, or the main menu.
 */
package Obnedor;

import java.util.Date;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Application extends Canvas implements Navigable, Runnable, CommandListener {
	/**
	 * A one-character string made from code 182, placed between paragraphs of the long texts to
	 * mark breaks.
	 */
	public String separator = new StringBuffer().append((char) 182).toString();
	private String welcomeTitle = "VÍTEJTE";
	private String agreeLabel = "Souhlasím";
	private String dailyPracticeLabel = "Denní procvičení";
	private String manageLearnLabel = "Správa & Učení";
	private String syncLabel = "Synchronizace s PC";
	private String settingsLabel = "Nastavení";
	private String helpLabel = "Nápověda";
	private String exitLabel = "Konec";
	private String selectLabel = "Vybrat";
	private String okLabel = "Ok";
	private String backLabel = "Zpět";
	String progress10 = "0%-10%";
	String rangeLabel20 = "0%-20%";
	String progress30 = "0%-30%";
	private String info = "Info";
	private String liteLimitText;
	private String trialTextStart;
	private String trialTextEnd;
	private String activatedText;
	String todaySuffix;
	ObnedorMidlet midlet;
	private Thread animThread;
	private ByteUtil byteUtil;
	private Thread utilThread;
	Vector items;
	private Vector processed;
	/**
	 * Screens in navigation order; the root menu is pushed first, and drawPage renders the last
	 * element.
	 */
	public Vector screenStack;
	/**
	 * Off-screen image the size of the canvas; graphics draws into it, so every screen is drawn
	 * here before switchScreen shows it.
	 */
	private Image backBuffer;
	Graphics graphics;
	private boolean mIsLiteVersion;
	byte mode;
	private String activationPrompt;
	private String activationSuccess;
	private String introText;
	int topLine;
	private Command cmdOK;
	private Command cmdCancel;
	byte fontType2;
	byte unit;
	byte fontType;
	String userEmail;
	String password;
	String activationKey;
	int launchCount;
	int cardCount;
	int chkSum;
	int checkSumPrecision;
	int startDate;
	int lastActiveDay;
	int prevTopLine;
	boolean infoShown;
	private Font font;
	private Font boldFont;
	private Font itemFont;
	public int canvasWidth;
	public int canvasHeight;
	int menuHeight;
	private int bodyHeight;
	private boolean mIsBusy;
	/**
	 * Static, so every class can read the current day number set in the constructor.
	 */
	static int today;
	Dialog currentDialog;
	private boolean canvasReady;
	private String keyValue;
	private String rawResponse;
	private boolean mIsActivated;
	private int editPosition;
	private int editLength;
	Database db;
	private Thread dbThread;
	private int tickCount;
	private int[] codeKey;
	private int keyIndex;
	private String codeAlphabet;

	public Application(ObnedorMidlet app) {
		// Ad-supported notice; built here but not kept
		new StringBuffer()
				.append("Program používáte zdarma (plná funkčnost navždy bez limitací, občas se Vám zobrazí reklama).")
				.append(separator).append("Navštivte www.vendor.example/friends a získejte verzi bez reklamy")
				.toString();
		liteLimitText = "Používáte Lite (free) verzi Obnedor Mobile. Limitací Lite verze je možnost naučit se maximálně 15 nových kartiček za den (dříve učené kartičky si můžete procvičovat neomezeně). Navštivte Hlavní menu- Nápověda - Aktivace produktu pro aktivování plné verze navždy.";
		trialTextStart = "Nyní používáte časově omezenou Full verzi Obnedor. Tuto verzi můžete používat ještě ";
		trialTextEnd = " dní, pak bude program automaticky přepnut do Lite (free) verze, kterou můžete používat navždy zdarma. Limitací Lite verze je možnost naučit se maximálně 15 nových kartiček za den (dříve učené kartičky si můžete procvičovat neomezeně). Navštivte Hlavní menu- Nápověda - Aktivace produktu pro aktivování plné verze navždy.";
		activatedText = "Tato kopie Obnedor Mobile je aktivována";
		todaySuffix = " dnes";
		animThread = new Thread(this);
		utilThread = new Thread(byteUtil);
		items = new Vector();
		processed = new Vector();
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
		cmdOK = new Command(okLabel, Command.OK, 0);
		cmdCancel = new Command(backLabel, Command.BACK, 1);
		userEmail = null;
		password = null;
		activationKey = null;
		checkSumPrecision = 61;
		startDate = 0;
		lastActiveDay = 0;
		prevTopLine = 0;
		mIsBusy = false;
		canvasReady = false;
		keyValue = null;
		rawResponse = null;
		mIsActivated = false;
		editPosition = 0;
		editLength = 0;
		dbThread = new Thread(db);
		tickCount = 0;
		// Key words for activation codes (placeholder values)
		codeKey = new int[]{0, 0, 0, 0};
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
		Item.init(this);
		db = new Database(this);
		byteUtil = new ByteUtil(this);
		PendingQueue.adverts = db.loadAdverts("REKLAMAM.DAT", PendingQueue.advertStart, PendingQueue.advertEnd);
		// Fields such as chkSum, fontType2, startDate and infoShown are read right after this
		// call, so their values come from the constructor defaults or from whatever this load
		// sets.
		mIsLiteVersion = db.loadSettings(false);
		// Whatever loadSettings returns, a chkSum that differs from checkSumPrecision forces lite
		// mode.
		if (chkSum != checkSumPrecision) {
			mIsLiteVersion = true;
		}
		launchCount++;
		font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, ByteUtil.sizeForType(fontType2));
		boldFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, ByteUtil.sizeForType(fontType2));
		itemFont = Font.getFont(Font.FACE_SYSTEM, fontType, ByteUtil.sizeForType(unit));
		if (fontType2 == 0) {
			// Menu row height is ByteUtil.max of the bold font height plus a margin and 16; a
			// nonzero fontType2 adds one more pixel of margin.
			menuHeight = ByteUtil.max(boldFont.getHeight() + 3, 16);
		} else {
			menuHeight = ByteUtil.max(boldFont.getHeight() + 3 + 1, 16);
		}
		// One menu-height band is kept at the top and one at the bottom; for example, a 320-pixel
		// canvas with 16-pixel rows leaves 288.
		bodyHeight = canvasHeight - 2 * menuHeight;
		Dialog.screenWidth = canvasWidth;
		// Integer division drops a partial row: 288 / 16 gives 18 visible rows, and 290 / 16 also
		// gives 18.
		FolderItem.visibleRows = bodyHeight / menuHeight;
		if (!mIsLiteVersion) {
			// First full-version run: the trial start day is stored once and never changed here.
			if (startDate == 0) {
				startDate = today;
				db.saveSettings();
			}
			// On the first launch of a new day, prevTopLine is reset to 0 and the day is saved, so
			// the reset happens once per day.
			if (lastActiveDay != today) {
				lastActiveDay = today;
				prevTopLine = 0;
				db.saveSettings();
			}
		}
		screenStack.addElement(
			new FolderItem(0, "Obnedor", null, selectLabel, 0, null, new Item[] {
					new Item(2, manageLearnLabel),
					new Item(1, dailyPracticeLabel),
					new Item(3, syncLabel),
					new Item(4, settingsLabel),
					new Item(5, helpLabel),
					new Item(6, exitLabel)
				})
			);
		// In lite mode, the welcome and agreement dialog is always shown first, and the
		// constructor returns before drawing the menu.
		if (mIsLiteVersion) {
			currentDialog = new Dialog(0, welcomeTitle, null, agreeLabel, 0, exitLabel,
					welcomeText, font, menuHeight, bodyHeight);
			drawRow(graphics, currentDialog);
			switchScreen(5, 0);
			return;
		}
		// Shown once, because infoShown is saved as true. The conditions are an invalid activation
		// key, more than 13 days since startDate (start 45000 first qualifies on day 45014), and
		// more than 200 cards.
		if (!infoShown && !byteUtil.isValidCode(activationKey)
				&& today > startDate + 13 && cardCount > 200) {
			currentDialog = new Dialog(0, info, null, okLabel, 0, null,
					reminderText, font, menuHeight, bodyHeight);
			drawRow(graphics, currentDialog);
			switchScreen(65, 0);
			infoShown = true;
			db.saveSettings();
			return;
		}
		// Normal start: the root menu pushed above is drawn into the back buffer and then shown.
		drawPage(graphics, (FolderItem) screenStack.lastElement());
		switchScreen(0, 0);
	}
}
