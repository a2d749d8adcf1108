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
package Obnedor;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.TextBox;

// Main canvas
public final class MainCanvas extends Canvas implements Constants, Runnable, CommandListener {

    /**
     * Interface strings for menus, titles and soft-key captions. The private ones are read only by
     * this class. Fields declared without a modifier are package-visible, so other classes in
     * Obnedor can read them too.
     */
    private String dailyPracticeLabel = "Denní procvičení";
    private String syncLabel = "Synchronizace s PC";
    private String settingsLabel = "Nastavení";
    private String helpLabel = "Nápověda";
    private String writeToUsLabel = "Napište nám";
    private String selectLabel = "Vybrat";
    private String okLabel = "Ok";
    private String backLabel = "Zpět";
    private String labelPractice = "Procvičit";
    private String continueLearningLabel = "Pokračovat v učení";
    /**
     * Package-visible application name, used as the header title of the study question and answer
     * screens.
     */
    String appName = "Obnedor";
    private String showAnswerLabel = "Zobrazit odpověď";
    /**
     * Soft-key caption on answer screens, where the keys 1, 2 and 3 grade the card directly.
     */
    private String markLabel = "Oznámkovat (1,2,3)";
    /**
     * The three rating entries of the menu pushed after the tutorial answer, shown with icons 37,
     * 38 and 39 in that order.
     */
    private String knewItLabel = "Věděl/a jsem";
    private String failedLabel = "Tušil/a jsem";
    private String labelNoClue = "Ani tucha";
    /**
     * These start with two spaces and fill the due-date header after a grade. For example, a gap
     * of 5 days is built as inDaysPrefix + 5 + daysSuffix, which gives "  za 5 dní".
     */
    private String nowLabel = "  nyní";
    private String tomorrowLabel = "  zítra";
    private String inDaysPrefix = "  za ";
    private String daysSuffix = " dní";
    /**
     * Shown as the description of the database page, but only when at least one database exists.
     */
    String actionLabel = "Akce";
    private String optionsLabel = "Možnosti";
    private String labelMyDatabase = "Moje databáze";
    private String createNewLabel = "Vytvořit novou";
    private String databaseNameLabel = "Název databáze";
    private String step1Label = "Krok 1/3";
    private String findOnWebLabel = "Najít na webu";
    /**
     * Package-visible range captions, not read by handleKey.
     */
    String progress10 = "0%-10%";
    String rangeLabel20 = "0%-20%";
    String progress30 = "0%-30%";
    String range40 = "0%-40%";
    String rangeLabel60 = "0%-60%";
    String range0To80Label = "0%-80%";
    private String knownLanguageLabel = "Znám jazyk";
    private String learningLanguageLabel = "Učím se jazyk";
    private String myLanguagesLabel = "Moje jazyky";
    private String allLanguagesLabel = "Všechny jazyky";
    /**
     * Stays null until the first known-language step (state 203) loads it from the store. After
     * that it is cached, and the learning-language step (state 205) reuses it without reloading.
     */
    private short[] languageCodes = null;
    private String infoTitle = "Info";
    private String deleteDoneText = "Úspěšně odstraněno.";
    private String changeQuestionLabel = "Změnit otázku";
    private String changeAnswerLabel = "Změnit odpověď";
    private String useInDailyLabel = "Použít v Denním procvičení";
    private String deleteCardLabel = "Odstranit tuto kartičku";
    private String bluetoothSyncLabel = "Bluetooth synchronizace";
    /**
     * Package-visible message text for the low-storage case; it is not read in handleKey.
     */
    String lowStorageMessage = "Nemáte dostatek volného místa v mobilu. Zkuste smazat nějakou jinou aplikaci, nebo některé složky či kartičky v Obnedor a akci opakujte.";
    /**
     * Long dotted captions used as section rows in the settings menu, both with icon 0. localLabel
     * heads the local settings and internetLabel heads the email entry.
     */
    private String localLabel = "Místní.........................................................................................................................................";
    private String internetLabel = "Internet.........................................................................................................................................";
    private String generalSettingsTitle = "Obecná nastavení";
    private String learningSettingsTitle = "Nastavení učení";
    private String emailPasswordLabel = "Email a heslo";
    /**
     * Package-visible names for colour, size, delay, interval, theme and alignment choices. They
     * are not read by handleKey.
     */
    String colorRed = "Červený";
    String silverLabel = "Stříbrný";
    String colorBlue6 = "Modrý";
    String sizeVerySmall = "Velmi malý";
    String sizeSmall = "Malý";
    String sizeMedium = "Střední";
    String sizeLarge = "Velký";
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
    String interval2 = "2";
    String interval4 = "4";
    String interval6 = "6";
    String interval10 = "10";
    String interval2to6 = "2 - 6";
    String interval4to10 = "4 - 10";
    String interval10to20 = "10 - 20";
    String colorBlack = "Černá";
    String colorWhite = "Bílá";
    String colorRedName = "Červená";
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
    String alignLeft = "Vlevo";
    String alignCenter = "Na střed";
    /**
     * Package-visible. It is the help entry that starts the tutorial, and also the title of the
     * tutorial's question and answer rows.
     */
    String howToStartLabel = "Jak začít?";
    private String drawCharsTitle = "Vykreslení znaků";
    private String aboutLabel = "O programu";
    /**
     * Built by joining the label with two separator values and a sample answer. It is the answer
     * side of the first tutorial card, paired with questionPrompt.
     */
    private String answerPrompt = "Odpověď:" + separator + separator + "Tokio";
    /**
     * Question side of the second tutorial card; its answer is ahojText.
     */
    private String helloText = "hello";
    String pendingMessage;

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
                        option = ((Paginator) this.menuStack.lastElement()).getCursor();
                        if (option == 1) {
                            // The store returns null when there is no database. The page is still
                            // pushed, but the level and the description are set only when items
                            // exist. So with no databases the page holds just the two action rows;
                            // with databases those rows are appended after the list.
                            items = this.store.getDatabaseItems(false);
                            this.menuStack.addElement(new Paginator(0, this.labelMyDatabase, null, this.selectLabel, 0, this.backLabel, items));
                            if (items != null) {
                                ((Paginator) this.menuStack.lastElement()).setLevel(26);
                            }

                            if (items != null) {
                                ((Paginator) this.menuStack.lastElement()).setDescription(this.actionLabel);
                            }

                            ((Paginator) this.menuStack.lastElement()).addItem(new ItemImage(34, this.createNewLabel));
                            ((Paginator) this.menuStack.lastElement()).addItem(new ItemImage(33, this.findOnWebLabel));
                            // Drawn before the switch to state 210, so that state shows the page
                            // just built.
                            drawPage(this.offscreen, (Paginator) this.menuStack.lastElement());
                            switchScreen(210, 1);
                        } else if (option == 2) {
                            // Daily practice always starts in question-first order, with the
                            // display level copied from repeatCount.
                            this.displayLevel = this.repeatCount;
                            this.reversed = false;
                            items = this.store.getDatabaseItems(true);
                            // With no databases, nothing is pushed on menuStack. State 101 then
                            // redraws the root page still on top and returns to state 0.
                            if (items == null) {
                                this.currentDialog = new TextPaginator(0, this.infoTitle + " - " + this.dailyPracticeLabel, null, this.okLabel, 0, null, this.noDatabaseMessage, this.font, this.lineHeight, this.textHeight);
                                drawRow(this.offscreen, this.currentDialog);
                                switchScreen(101, 1);
                            } else {
                                // One practice page lists the databases, with an Info row
                                // appended, and is handled by onLoadAction in state 110.
                                this.menuStack.addElement(new Paginator(0, this.labelMyDatabase, null, this.labelPractice, 0, this.backLabel, items));
                                ((Paginator) this.menuStack.lastElement()).addItem(new ItemImage(11, this.infoTitle));
                                drawPage(this.offscreen, (Paginator) this.menuStack.lastElement());
                                switchScreen(110, 1);
                            }
                        } else if (option == 3) {
                            // Sync menu with the Bluetooth entry and an Info row, handled in state
                            // 300.
                            this.menuStack.addElement(new Paginator(0, this.syncLabel, null, this.selectLabel, 0, this.backLabel, new ItemImage[]{new ItemImage(32, this.bluetoothSyncLabel), new ItemImage(11, this.infoTitle)}));
                            drawPage(this.offscreen, (Paginator) this.menuStack.lastElement());
                            switchScreen(300, 1);
                        } else if (option == 4) {
                            // Settings page: a dotted Local row, three local entries, an empty
                            // row, a dotted Internet row and the account entry.
                            this.menuStack.addElement(new Paginator(0, this.settingsLabel, null, this.selectLabel, 0, this.backLabel, new ItemImage[]{new ItemImage(0, this.localLabel), new ItemImage(15, this.generalSettingsTitle), new ItemImage(16, this.learningSettingsTitle), new ItemImage(65, this.dailyPracticeLabel), new ItemImage(0, ""), new ItemImage(0, this.internetLabel), new ItemImage(15, this.emailPasswordLabel)}));
                            ((Paginator) this.menuStack.lastElement()).moveSelection(-2);
                            drawPage(this.offscreen, (Paginator) this.menuStack.lastElement());
                            switchScreen(400, 1);
                        } else if (option == 5) {
                            // Help page with five entries, handled in state 500.
                            this.menuStack.addElement(new Paginator(0, this.helpLabel, null, this.selectLabel, 0, this.backLabel, new ItemImage[]{new ItemImage(0, this.howToStartLabel), new ItemImage(0, this.drawCharsTitle), new ItemImage(0, this.writeToUsLabel), new ItemImage(0, this.installLabel), new ItemImage(0, this.aboutLabel)}));
                            drawPage(this.offscreen, (Paginator) this.menuStack.lastElement());
                            switchScreen(500, 1);
                        } else if (option == 6) {
                            // The store is saved before the MIDlet is destroyed. Without this,
                            // changes kept only in memory are not written.
                            this.store.save();
                            this.midlet.notifyDestroyed();
                        }
                        break;
                    // Cursor moves redraw the page before repaint, so the painted image shows the
                    // new highlight.
                    case -2:
                    case -1:
                        ((Paginator) this.menuStack.lastElement()).moveSelection(i);
                        drawPage(this.offscreen, (Paginator) this.menuStack.lastElement());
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
                        this.midlet.disp.setCurrent(this.textBox);
                        break;
                    case -2:
                    case -1:
                        this.currentDialog.scroll(i);
                        drawRow(this.offscreen, this.currentDialog);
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
                        drawPage(this.offscreen, (Paginator) this.menuStack.lastElement());
                        switchScreen(0, 1);
                        break;
                    case -6:
                    case -5:
                        // The tutorial forces question-first order and plain style 0. bodyFont is
                        // rebuilt with face 0 and a size derived from fontIndex. State 65 undoes
                        // this by reloading the settings.
                        this.reversed = false;
                        this.fontStyle = 0;
                        this.bodyFont = Font.getFont(0, this.fontStyle, ArcAnimator.toBytes(this.fontIndex));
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
                        drawBackground(this.offscreen);
                        drawRow(this.offscreen, this.currentDialog);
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
                        drawRow(this.offscreen, this.currentDialog);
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
                        drawPage(this.offscreen, (Paginator) this.menuStack.lastElement());
                        switchScreen(11, 1);
                        break;
                    case -2:
                    case -1:
                        this.currentDialog.scroll(i);
                        drawRow(this.offscreen, this.currentDialog);
                        repaint();
                        break;
                }
                break;
            case 11:
                switch (i) {
                    case -6:
                    case -5:
                        option = ((Paginator) this.menuStack.lastElement()).getCursor();
                        // Cursor 1 opens the same key TextBox as state 3. Cursor 2 pops this page
                        // and returns to the root menu.
                        if (option == 1) {
                            this.textBox = new TextBox("Klic", this.keyValue, 30, 0);
                            this.textBox.addCommand(this.okCommand);
                            this.textBox.addCommand(this.cancelCommand);
                            this.textBox.setCommandListener(this);
                            this.midlet.disp.setCurrent(this.textBox);
                        } else if (option == 2) {
                            this.menuStack.removeElementAt(this.menuStack.size() - 1);
                            drawPage(this.offscreen, (Paginator) this.menuStack.lastElement());
                            switchScreen(0, 1);
                        }
                        break;
                    case -2:
                    case -1:
                        ((Paginator) this.menuStack.lastElement()).moveSelection(i);
                        drawPage(this.offscreen, (Paginator) this.menuStack.lastElement());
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
                        this.store.save();
                        this.menuStack.removeElementAt(this.menuStack.size() - 1);
                        drawPage(this.offscreen, (Paginator) this.menuStack.lastElement());
                        switchScreen(0, 1);
                        break;
                    case -2:
                    case -1:
                        this.currentDialog.scroll(i);
                        drawRow(this.offscreen, this.currentDialog);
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
                        if (!this.isAutoScroll && this.ticker.state != 0) {
                            this.ticker.finished = true;
                            break;
                        }
                        // The answer row is drawn over the question already in offscreen, which
                        // gives the layered view that state 40 keeps.
                        drawRow(this.offscreen, this.secondaryDialog);
                        switchScreen(40, 0);
                        break;
                    case -2:
                    case -1:
                        this.currentDialog.scroll(i);
                        drawRow(this.offscreen, this.currentDialog);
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
                        this.offscreen.setColor(0, 0, 0);
                        this.offscreen.fillRect(0, 0, this.screenWidth, this.screenHeight);
                        this.answeredCards.addElement(ArcAnimator.advanceState(1, (Card) this.cards.elementAt(0)));
                        // The header tells when the card returns. Remaining repeats above 0 give
                        // "now". Otherwise the gap is nextDay minus today: for example 101 − 100 =
                        // 1 shows "tomorrow", while 107 − 100 = 7 shows "  za 7 dní". Any gap
                        // other than 1, including 0, takes the prefix form.
                        if (((Card) this.answeredCards.lastElement()).getRemainingRepeats() > 0) {
                            drawHeader(this.offscreen, 37, this.nowLabel, String.valueOf(this.cards.size()));
                        } else {
                            int days = ((Card) this.answeredCards.lastElement()).getNextDay() - this.today;
                            if (days == 1) {
                                drawHeader(this.offscreen, 37, this.tomorrowLabel, String.valueOf(this.cards.size()));
                            } else {
                                drawHeader(this.offscreen, 37, this.inDaysPrefix + days + this.daysSuffix, String.valueOf(this.cards.size()));
                            }
                        }

                        // The rating menu has no title or soft-key captions. It is drawn as a
                        // plain list, with the Select footer added only when showSoftKeyLabels is
                        // set, and onLessonAction handles it in state 52.
                        this.menuStack.addElement(new Paginator(0, null, null, null, 0, null, new ItemImage[]{new ItemImage(37, this.knewItLabel), new ItemImage(38, this.failedLabel), new ItemImage(39, this.labelNoClue)}));
                        drawList(this.offscreen, (Paginator) this.menuStack.lastElement());
                        if (this.showSoftKeyLabels) {
                            drawFooter(this.offscreen, this.selectLabel, 0, null);
                        }
                        switchScreen(52, 0);
                        break;
                    case -2:
                    case -1:
                        // Scrolls the answer but redraws the question row first, reproducing the
                        // layering built when the answer was revealed.
                        this.secondaryDialog.scroll(i);
                        drawRow(this.offscreen, this.currentDialog);
                        drawRow(this.offscreen, this.secondaryDialog);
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
                        drawPage(this.offscreen, (Paginator) this.menuStack.lastElement());
                        // When the root cursor is 5 (the help branch), the saved settings are
                        // reloaded and bodyFont is rebuilt, undoing the plain style forced in
                        // state 7. The screen then returns to the help menu in state 500. The
                        // break inside the if skips the switch to the root state.
                        if (((Paginator) this.menuStack.elementAt(0)).getCursor() == 5) {
                            this.store.loadSettings(false);
                            this.bodyFont = Font.getFont(0, this.fontStyle, ArcAnimator.toBytes(this.fontIndex));
                            switchScreen(500, 1);
                            break;
                        }
                        switchScreen(0, 1);
                        break;
                    case -2:
                    case -1:
                        this.currentDialog.scroll(i);
                        drawRow(this.offscreen, this.currentDialog);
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
                        drawPage(this.offscreen, (Paginator) this.menuStack.lastElement());
                        switchScreen(0, -1);
                        break;
                    case -2:
                    case -1:
                        this.currentDialog.scroll(i);
                        drawRow(this.offscreen, this.currentDialog);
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
                        drawPage(this.offscreen, (Paginator) this.menuStack.lastElement());
                        switchScreen(110, -1);
                        break;
                    case -2:
                    case -1:
                        this.currentDialog.scroll(i);
                        drawRow(this.offscreen, this.currentDialog);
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
                        // daily-practice row comes from ArcAnimator.pickBitCount applied to the
                        // card's flags.
                        this.menuStack.addElement(new Paginator(0, ((Card) this.cards.elementAt(0)).getQuestion(), null, this.okLabel, 0, this.backLabel, new ItemImage[]{new ItemImage(18, this.continueLearningLabel), new ItemImage(19, this.changeQuestionLabel), new ItemImage(19, this.changeAnswerLabel), new ItemImage(ArcAnimator.pickBitCount(((Card) this.cards.elementAt(0)).getFlags()), this.useInDailyLabel), new ItemImage(20, this.deleteCardLabel), new ItemImage(16, this.learningSettingsTitle)}));
                        drawPage(this.offscreen, (Paginator) this.menuStack.lastElement());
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
                        if (((Paginator) this.menuStack.elementAt(0)).getCursor() == 2) {
                            this.cardWidth++;
                        } else if (((Paginator) this.menuStack.elementAt(this.menuStack.size() - 2)).getCursor() == 1) {
                            this.cardCount++;
                            this.bottomY++;
                        } else if (((Paginator) this.menuStack.elementAt(this.menuStack.size() - 2)).getCursor() == 2) {
                            this.textWidth++;
                        } else if (((Paginator) this.menuStack.elementAt(this.menuStack.size() - 2)).getCursor() == 3) {
                            this.textHeight2++;
                        }

                        // With auto-scroll on, a running ticker is moved to state 2 and the answer
                        // is shown at once.
                        if (this.isAutoScroll) {
                            if (this.ticker.state != 0) {
                                this.ticker.state = 2;
                            }
                            // In display mode 1 the header shows the text "hodiny" instead of the
                            // number of cards left.
                            if (this.store.displayMode == 1) {
                                drawHeader(this.offscreen, 0, this.appName, "hodiny");
                            } else {
                                drawHeader(this.offscreen, 0, this.appName, String.valueOf(this.cards.size()));
                            }

                            // The answer row is drawn over the question in offscreen. The
                            // Mark/Back footer is drawn only when showSoftKeyLabels is set, and
                            // handleKeyStudy takes over in state 140.
                            drawRow(this.offscreen, this.secondaryDialog);
                            if (this.showSoftKeyLabels) {
                                drawFooter(this.offscreen, this.markLabel, 0, this.backLabel);
                            }

                            switchScreen(140, 0);
                        } else {
                            // With auto-scroll off, a running ticker is only told to finish, and
                            // the answer waits for the next press.
                            if (this.ticker.state != 0) {
                                this.ticker.finished = true;
                                break;
                            }
                            if (this.store.displayMode == 1) {
                                drawHeader(this.offscreen, 0, this.appName, "hodiny");
                            } else {
                                drawHeader(this.offscreen, 0, this.appName, String.valueOf(this.cards.size()));
                            }
                            drawRow(this.offscreen, this.secondaryDialog);
                            if (this.showSoftKeyLabels) {
                                drawFooter(this.offscreen, this.markLabel, 0, this.backLabel);
                            }
                            switchScreen(140, 0);
                        }
                        break;
                    case -2:
                    case -1:
                        this.currentDialog.scroll(i);
                        // This screen was built on drawBackground, so scrolling redraws the
                        // background before the row to clear the old text.
                        drawBackground(this.offscreen);
                        drawRow(this.offscreen, this.currentDialog);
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
                        drawPage(this.offscreen, (Paginator) this.menuStack.lastElement());
                        switchScreen(122, -1);
                        break;
                    case -6:
                    case -5:
                        // Confirm shows the deleteDoneText info dialog, which handleKeyReview
                        // handles in state 124.
                        this.currentDialog = new TextPaginator(0, this.infoTitle, null, this.okLabel, 0, null, this.deleteDoneText, this.font, this.lineHeight, this.textHeight);
                        drawRow(this.offscreen, this.currentDialog);
                        switchScreen(124, 1);
                        break;
                    case -2:
                    case -1:
                        this.currentDialog.scroll(i);
                        drawRow(this.offscreen, this.currentDialog);
                        repaint();
                        break;
                }
                break;
            case 124:
                handleKeyReview(i);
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
                        drawPage(this.offscreen, (Paginator) this.menuStack.lastElement());
                        switchScreen(122, -1);
                        break;
                    case -2:
                    case -1:
                        this.currentDialog.scroll(i);
                        drawRow(this.offscreen, this.currentDialog);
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
                        if (this.store.displayMode == 1) {
                            countText = "hodiny";
                        } else {
                            countText = String.valueOf(this.cards.size());
                        }
                        // The options page is popped first, so the page second from the top is
                        // again the one state 120 reads for its counters.
                        this.menuStack.removeElementAt(this.menuStack.size() - 1);
                        // reversed swaps the sides. When it is set, the answer becomes the prompt
                        // and the question becomes the revealed text.
                        if (!this.reversed) {
                            this.currentDialog = createRow(0, this.appName, countText, this.showAnswerLabel, 0, this.optionsLabel, ((Card) this.cards.elementAt(0)).getQuestion());
                            this.secondaryDialog = createRowAlt(0, this.appName, countText, this.markLabel, 0, this.backLabel, ((Card) this.cards.elementAt(0)).getAnswer());
                        } else {
                            this.currentDialog = createRow(0, this.appName, countText, this.showAnswerLabel, 0, this.optionsLabel, ((Card) this.cards.elementAt(0)).getAnswer());
                            this.secondaryDialog = createRowAlt(0, this.appName, countText, this.markLabel, 0, this.backLabel, ((Card) this.cards.elementAt(0)).getQuestion());
                        }
                        drawBackground(this.offscreen);
                        drawRow(this.offscreen, this.currentDialog);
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
                        drawRow(this.offscreen, this.currentDialog);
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
                        drawPage(this.offscreen, (Paginator) this.menuStack.lastElement());
                        switchScreen(210, -1);
                        break;
                    case -6:
                    case -5:
                        // Name entry uses a TextBox with no initial text, at most 20 characters
                        // and constraint 0. The result comes back through the command handler.
                        this.textBox = new TextBox(this.databaseNameLabel, null, 20, 0);
                        this.textBox.addCommand(this.okCommand);
                        this.textBox.addCommand(this.cancelCommand);
                        this.textBox.setCommandListener(this);
                        this.midlet.disp.setCurrent(this.textBox);
                        break;
                    case -2:
                    case -1:
                        this.currentDialog.scroll(i);
                        drawRow(this.offscreen, this.currentDialog);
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
                        drawRow(this.offscreen, this.currentDialog);
                        switchScreen(202, -1);
                        break;
                    case -6:
                    case -5:
                        // Pushes an empty known-language page. ArcAnimator.addEntries then fills
                        // it from the cached codes and the two name tables, under the My languages
                        // and All languages captions. It receives the whole stack, not only the
                        // new page.
                        this.menuStack.addElement(new Paginator(0, this.knownLanguageLabel, null, this.selectLabel, 0, this.backLabel, null));
                        if (this.languageCodes == null) {
                            this.languageCodes = this.store.getLanguageCodes();
                        }
                        ArcAnimator.addEntries(this.menuStack, this.languageCodes, this.myLanguagesLabel, this.allLanguagesLabel, this.languageNames, this.languageNamesSorted);
                        ((Paginator) this.menuStack.lastElement()).moveSelection(-2);
                        drawPage(this.offscreen, (Paginator) this.menuStack.lastElement());
                        switchScreen(204, 1);
                        break;
                    case -2:
                    case -1:
                        this.currentDialog.scroll(i);
                        drawRow(this.offscreen, this.currentDialog);
                        repaint();
                        break;
                }
                break;
            case 204:
                handleLanguageChoiceKey(i);
                break;
            // Learning-language step: back returns to the known-language list in state 204.
            case 205:
                switch (i) {
                    case -11:
                    case -7:
                        drawPage(this.offscreen, (Paginator) this.menuStack.lastElement());
                        switchScreen(204, -1);
                        break;
                    case -6:
                    case -5:
                        // Builds the learning-language page the same way as the known-language
                        // one. It reuses the languageCodes cached in state 203 without a null
                        // check.
                        this.menuStack.addElement(new Paginator(0, this.learningLanguageLabel, null, this.selectLabel, 0, this.backLabel, null));
                        ArcAnimator.addEntries(this.menuStack, this.languageCodes, this.myLanguagesLabel, this.allLanguagesLabel, this.languageNames, this.languageNamesSorted);
                        ((Paginator) this.menuStack.lastElement()).moveSelection(-2);
                        drawPage(this.offscreen, (Paginator) this.menuStack.lastElement());
                        switchScreen(206, 1);
                        break;
                    case -2:
                    case -1:
                        this.currentDialog.scroll(i);
                        drawRow(this.offscreen, this.currentDialog);
                        repaint();
                        break;
                }
                break;
            case 206:
                handleCardListKey(i);
                break;
            case 207:
                handleLanguageMenuKey(i);
                break;
            case 208:
                handleNewLanguageKey(i);
                break;
            // The database page from the root menu is handled by handleLanguageSelectKey in state
            // 210. Both the step 1 screen and the name entry come back to it.
            case 210:
                handleLanguageSelectKey(i);
                break;
            case 212:
                handleKnownLanguageKey(i);
                break;
            case 213:
                handleLanguageMoveKey(i);
                break;
            case 214:
                handleSubfolderInfoKey(i);
                break;
            case 215:
                handleRemoveCardKey(i);
                break;
            case 216:
                handleOkOnlyKey(i);
                break;
            case 217:
                handleDeckCommand(i);
                break;
            case 218:
                handleInfoCommand(i);
                break;
            case 219:
                handleOptionsCommand(i);
                break;
            case 220:
                handleSaveCommand(i);
                break;
            case 221:
                handlePreviewCommand(i);
                break;
            case 222:
                handleLanguageCommand(i);
                break;
            case 223:
                handleSyncCommand(i);
                break;
            case 224:
                handleIdCommand(i);
                break;
            case 225:
                handleDownloadCommand(i);
                break;
            case 226:
                handleSyncCommand2(i);
                break;
            case 231:
                handleLoginCommand(i);
                break;
            case 232:
                handleBackCommand(i);
                break;
            case 233:
                handleFolderCommand(i);
                break;
            case 234:
                handleWaitCommand(i);
                break;
            case 235:
                onLoginCommand(i);
                break;
            case 240:
                onSyncCommand(i);
                break;
            case 242:
                onStudyCommand(i);
                break;
            case 243:
                onIntervalCommand(i);
                break;
            case 244:
                onInfoCommand(i);
                break;
            case 250:
                handleStudyMenuKeys(i);
                break;
            case 251:
                handleRepeatMenuKeys(i);
                break;
            case 252:
                handleInfoKeys(i);
                break;
            case 254:
                handleReviewKeys(i);
                break;
            case 255:
                handleIntervalKeys(i);
                break;
            case 256:
                handleSettingsChoiceKey(i);
                break;
            case 258:
                handleFontChoice(i);
                break;
            case 259:
                handleAlignChoice(i);
                break;
            case 260:
                handleSettingsKey(i);
                break;
            case 261:
                handleRepeatChoice(i);
                break;
            case 263:
                handleRepeatInfoKey(i);
                break;
            case 264:
                handleLoginKey(i);
                break;
            case 266:
                handleEmailKey(i);
                break;
            case 268:
                handleEmailInfoKey(i);
                break;
            case 270:
                handleRegisterKey(i);
                break;
            case 275:
                handleAccountKey(i);
                break;
            case 276:
                handleInfoKey(i);
                break;
            case 277:
                handleLoginKey2(i);
                break;
            case 290:
                handleSimpleKey(i);
                break;
            case 292:
                handleLessonKey(i);
                break;
            case 294:
                handleNoticeKey(i);
                break;
            case 295:
                handleNoticeKey2(i);
                break;
            case 300:
                handleResetKey(i);
                break;
            case 303:
                handleEmailKey2(i);
                break;
            case 304:
                handleMessageKey(i);
                break;
            case 305:
                handleBackKey(i);
                break;
            // State 400 is the settings page pushed from the root menu.
            case 400:
                handleExitKey(i);
                break;
            case 420:
                handleRegisterKey2(i);
                break;
            case 423:
                onCardListCommand(i);
                break;
            case 426:
                onQuestionLangCommand(i);
                break;
            case 440:
                onAnswerCardCommand(i);
                break;
            case 442:
                onQuestionEditCommand(i);
                break;
            case 445:
                handleRepeatDaysKeys(i);
                break;
            case 452:
                handleInfoSheetKeys(i);
                break;
            case 454:
                handleNoticeKeys(i);
                break;
            case 456:
                handleEmptyDeckKeys(i);
                break;
            case 457:
                handleResultKeys(i);
                break;
            case 460:
                handleSummaryKeys(i);
                break;
            case 462:
                handleStatsKeys(i);
                break;
            case 466:
                handleResetKeys(i);
                break;
            case 470:
                handleDeleteCardKeys(i);
                break;
            case 471:
                handleReviewCommand(i);
                break;
            case 475:
                handleDetailsCommand(i);
                break;
            case 480:
                handleInfoCommand2(i);
                break;
            case 481:
                handleRemoveCardCommand(i);
                break;
            case 484:
                handleEditCommand(i);
                break;
            case 487:
                handleSyncCommand3(i);
                break;
            case 488:
                handleInfoKey2(i);
                break;
            // State 500 is the help page pushed from the root menu. State 65 also returns here
            // after the tutorial.
            case 500:
                handleErrorKey(i);
                break;
            case 550:
                handleSettingsRootKey(i);
                break;
            case 560:
                handleSettingsDetailKey(i);
                break;
            case 569:
                handleSkinChoiceKey(i);
                break;
            case 570:
                handleFontChoiceKey(i);
                break;
            case 572:
                handleLearningSettingsKey(i);
                break;
            case 574:
                handleDisplayLengthKey(i);
                break;
            // States not listed in this switch ignore every key, so the screen stays as it is.
            case 1000:
                handleDialogKey(i);
                break;
            case 2450:
                handleBackgroundColor(i);
                break;
            case 2453:
                handleTextColor(i);
                break;
            case 2456:
                onShareCommand(i);
                break;
            case 2459:
                onDeleteCommand(i);
                break;
            case 2462:
                handleInfoKey3(i);
                break;
            case 2465:
                handleLanguageChoiceKey2(i);
                break;
            case 2468:
                handleCardListKey2(i);
                break;
        }
    }
}
