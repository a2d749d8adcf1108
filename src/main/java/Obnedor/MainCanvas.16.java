package Obnedor;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextBox;

public final class MainCanvas extends Canvas implements TextListener, Runnable, CommandListener
{
    public String TITLE_SEPARATOR = new StringBuffer().append('\u00b6').toString();
    private String selectLabel = "Vybrat";
    private String okLabel = "";
    private String backLabel = "";
    private String showAnswerLabel = "Zobrazit odpověď";
    private String markLabel = "";
    private String missingCredentialsText = "- Nemáte vyplněný Email nebo Heslo pro připojení ke flashcards.example";
    String progress10 = "0%-10%";
    String progress30 = "0%-30%";
    String range40 = "0%-40%";
    String rangeLabel60 = "0%-60%";
    private String msgRegisterInfo = "Pro Sledování autorů či Sdílení vašich kartiček se zaregistrujte. Registrace nezabere více než 2 minuty a je zdarma.";
    private String labelName = "";
    private String emailLabel = "";
    private String newPasswordLabel = "Nové heslo";
    private String btnRegisterShare = "Registrovat a nasdílet";
    private String btnRegisterFollow = "Registrovat a sledovat";
    private String alreadyRegisteredText = "Máte již registraci?..............................................................................................................................";
    private String loginLabel = "Přihlaste se";
    private String userName = null;
    private String userEmail2 = null;
    private String userPassword = null;
    private String infoTitle = "Info";
    private String connectingMessage2 = "";
    String silverLabel = "";
    String delay9s = "";
    private String emailLabel2 = "Email";
    private String passwordLabel = "Heslo";
    private String registerLabel = "Zaregistrovat se";
    String howToStartLabel = "";
    private String drawCharsTitle = "Vykreslení znaků";
    private String questionPrompt = new StringBuffer().append("")
								      .append(TITLE_SEPARATOR)
								      .append(TITLE_SEPARATOR)
								      .append("Jaké je hlavní město Japonska?")
								      .toString();
    private String answerPrompt = new StringBuffer().append("")
								     .append(TITLE_SEPARATOR)
								     .append(TITLE_SEPARATOR)
								     .append("Tokio")
								     .toString();
    private String helloText = "hello";
    private String ahojText = "";
    private String sampleEnglish = "My life is great.";
    private String sampleCzech = "Můj život je skvělý.";
    private String sampleFront2 = "";
    private String memorizeAnswerText = "Vaše známka ovlivní frekvenci budoucího opakování kartičky.";
    private String helpQuestion = "K čemu je Obnedor?";
    private String helpAnswer = "Pomáhá vám zapamatovat si slovíčka a fráze cizího jazyka, hlavní města, nebo cokoli jiného.";
    private String addCardQuestion = "Jak si sem přidat nové kartičky (věty, slovíčka apod.)?";
    private String addCardAnswer = "Stáhněte si zdarma tisíce kartiček v různých jazycích z www.flashcards.example/search";
    private String alphabetQuestion = "Kolik abeced Obnedor podporuje?";
    private String allAlphabetsText = "Všechny (včetně azbuky, čínské, japonské atd.)";
    private String latinLabel = "LATINKA:";
    private String cyrillicLabel = "";
    private String arabicLabel = "";
    private String chineseLabel = "";
    private String germanLabel = "";
    private String greekLabel = "";
    private String japaneseLabel = "";
    private String hebrewLabel = "";
    private String latinLine8 = "";
    private String activationTitle = "Aktivace produktu";
    private String alreadyActivatedText = "Produkt je již aktivován.";
    private String buyKeyLabel = "Koupit aktivační klíč";
    private String activateButtonLabel = "Aktivovat";
    private String appNameBeta = "Obnedor  beta";
    private String versionLabel = "Verze Obnedor mobile: 1.";
    private String liteMessage;
    private String errorText;
    private String hintText;
    private String activatedMessage;
    Obnedor_2 midlet;
    private ArcAnimator ticker;
    private Thread tickerThread;
    int screenState;
    Vector cards;
    private Vector answeredCards;
    public Vector screenStack;
    Graphics graphics;
    private TextBox textBox;
    private Command okCommand;
    private Command cancelCommand;
    byte fontIndex;
    byte fontStyle;
    boolean flagA;
    boolean flagB;
    boolean flagC;
    boolean flagD;
    boolean flagE;
    String userEmail;
    String password;
    String activationKey;
    int cardCount;
    int currentState;
    int startDay;
    private Font font;
    private Font bodyFont;
    int lineHeight;
    private int textHeight;
    static int today;
    TextPaginator currentDialog;
    TextPaginator secondaryDialog;
    private byte loggedInFlag;
    private int syncFlag;
    private SyncNet syncTask;
    RecordStorage store;
    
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
                switch (((Paginator) this.screenStack.lastElement()).getSelected())
                {
                    case 2:
                        this.textBox = new TextBox(this.emailLabel2, this.userEmail2, 64, 1);
                        this.textBox.addCommand(this.okCommand);
                        this.textBox.addCommand(this.cancelCommand);
                        this.textBox.setCommandListener(this);
                        this.midlet.display.setCurrent(this.textBox);
                        break;
                    case 3:
                        this.textBox = new TextBox(this.passwordLabel, null, 32, 0);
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
                final int current = ((Paginator) this.screenStack.lastElement()).getSelected();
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
                final int current = ((Paginator) this.screenStack.lastElement()).getSelected();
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
                switch (((Paginator) this.screenStack.lastElement()).getSelected())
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
                switch (((Paginator) this.screenStack.lastElement()).getSelected())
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
                if (((Paginator) this.screenStack.elementAt(0)).getSelected() == 1)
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
}
