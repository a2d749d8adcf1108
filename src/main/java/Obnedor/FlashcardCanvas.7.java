/*
 * Runs a flashcard study session on a MIDP Canvas. Key handlers react to soft keys, scroll keys
 * and number keys by grading the front card through Scheduler.grade, drawing onto the shared
 * Graphics g, and calling transitionTo to switch screens. The card on show is always cards index
 * 0, and graded copies collect in cardsOpened until they are saved through rms. weekScores counts
 * scheduled cards per day offset and is kept in step as cards are skipped or graded. A loader may
 * still be adding cards while rms.vlaknoStav is 1, so the handlers poll with 100 ms sleeps before
 * taking the next card, and the menu stack rc supplies the database index used for saving.
 */
package Obnedor;

import java.util.Date;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Main canvas of the flashcard trainer.
 */
public final class FlashcardCanvas extends Canvas implements Runnable, CommandListener {

  // Line separator character used inside card texts.
  public String konecRadku = new StringBuffer().append('\u00b6').toString();
  /**
   * Labels for soft keys, menus and screens, passed as they stand to drawFooterBar, drawTitleBar
   * and the MessageBox builders.
   */
  private String tlacVyber = "Select";
  String tlacNazpet = "Back";
  private String najdiCastMenu = "Study";
  // Title shown at the top of the study screens.
  String NADPIS = "Memorion";
  private String tlacOdpoved = "Show answer";
  String TLAC_ZNAMKO = "Grade (1,2,3)";
  private String TLAC_POKRACOVAT = "Continue";
  private String tlaczname = "I knew it";
  private String tlacpuol = "I kind of knew it";
  private String tlacneznam = "I didn't know it";
  /**
   * Shown after grading when the graded card has getRepeatsToday() above zero, so it comes back in
   * this session.
   */
  private String cekej20s = "  immediately";
  private String cekejZitra = "  tomorrow";
  // Prefix and suffix of the "  in N days" label.
  private String cekejZaStraniceA = "  in ";
  private String cekejZaStraniceB = " days";
  String TLAC_AKCE = "Actions";
  private String tlacVlastnosti = "Properties";
  private String tlacMojetabulky = "My databases";
  String skore0az10 = "0%-10%";
  String skore0az30 = "0%-30%";
  String skore0az50 = "0%-50%";
  String slovnikEnPL = "French";
  private String nadpisInfoStr = "Info";
  /**
   * jedenInfoStr and dvaInfoStr form the interstitial tip shown when soubor is null and stat is
   * above zero.
   */
  private String jedenInfoStr = "Do you know, that you can download another flashcards into this phone and study sentences in various languages or anything else?";
  private String dvaInfoStr = "Yes, it is easy. You can find flashcards at www.memorion.example/search";
  private String TLAC_zdarmaStr = "It's free!";
  /**
   * Tip pair shown instead when soubor is null and stat is zero or below.
   */
  private String jedenObsahStr = "How can you be useful to the others?";
  private String dvaObsahStr = "Share your own flashcards to memorion.example (click on the folder and choose Share to memorion.example). Other people will be grateful to you.";
  /**
   * Tip pair shown when soubor is set but Advert.queue holds no adverts.
   */
  private String tlacKamaradi = "How can you be useful to your friends and get their appreciation?";
  private String tlacKamoradiDva = "Tell your friends about Memorion. They will be grateful to you.";
  private String tlacInzerat = "Ad";
  private String tlacAnketa = "OPINION POLL";
  /**
   * Runnable timer for the question screen: every time a new question is shown its elapsed is
   * reset to 0 and a fresh studyHolder thread is started over it.
   */
  private Scheduler vlakno;
  private Thread studyHolder = new Thread(vlakno);
  // Cards still to be studied in the current session.
  Vector cards = new Vector();
  // Graded cards not yet written to the store.
  private Vector cardsOpened = new Vector();
  // Navigation stack of menu screens.
  public Vector rc = new Vector();
  Graphics g;
  // Selects how far back in the queue a card to be repeated is put.
  private byte velikostPenala;
  /**
   * Passed unchanged to every Scheduler.grade call.
   */
  private byte currentTier;
  // Colour theme index.
  byte modStinu;
  // When set, a confirmation screen is shown after grading.
  boolean souborKeq2;
  // When set, the soft-key bar is drawn.
  boolean uloha2;
  byte pocetzak;
  String soubor = null;
  /**
   * Divisor for stat: an interstitial appears between cards when stat % lowTier == 0, so it must
   * not be zero once daliPeople is 0.
   */
  int lowTier;
  /**
   * Countdown lowered by one per card advanced while daliPeople is 0; its sign also picks which
   * built-in tip is shown.
   */
  int stat;
  /**
   * Interstitials and the stat countdown only run while this is 0.
   */
  byte daliPeople;
  /**
   * Counts cards advanced past in nahoruKarty.
   */
  int pocetZobrazenych;
  /**
   * Weighted grade tallies: vOdpovedi gains 1 per grade 1, pocetOdpovedi gains 2 per grade 2,
   * pocetOdpTri gains 3 per grade 3, so four grade-2 answers leave pocetOdpovedi at 8.
   */
  int vOdpovedi;
  int pocetOdpovedi;
  int pocetOdpTri;
  private Font maleFonty;
  public int sirkaOkna;
  public int vyskaOkna;
  /**
   * Geometry arguments for MessageBox; a poll advert box is made taller by polocelapixelu when the
   * soft-key bar is not drawn.
   */
  int polocelapixelu;
  private int celapixelu;
  // Scheduled card counts per day offset from today.
  private short[] weekScores;
  /**
   * Day number that getDueDay values are compared against; a due day minus today gives the
   * weekScores index.
   */
  static int today;
  /**
   * Question or advert text box, scrolled by keys -1 and -2 on the question screens; secondaryView
   * holds the answer.
   */
  private MessageBox currentView;
  MessageBox secondaryView;
  /**
   * Storage for cards and day counts; its vlaknoStav is 1 while cards are still being loaded, and
   * the title bar then shows "hodiny" instead of the card count.
   */
  Storage rms;
  /**
   * Incremented with pocetZobrazenych for every card advanced in nahoruKarty.
   */
  private int st = 0;

  // Removes the current card from the session and shows the next one.
  private void handleCardKey(final int status) {
    // Soft keys -11, -7, -6 and -5 all skip the card; -1 and -2 scroll the question.
    switch (status) {

      case -11:
      case -7:
      case -6:
      case -5:
        // The card counts in weekScores when it has status 2 and is not flagged, or status 3 and
        // is flagged; skipping it takes it out of its day bucket, so a card due in 5 days lowers
        // weekScores[5].
        if (((Flashcard) cards.elementAt(0)).getStatus() == 2 && !((Flashcard) cards.elementAt(0)).isFlagged()
            || ((Flashcard) cards.elementAt(0)).getStatus() == 3 && ((Flashcard) cards.elementAt(0)).isFlagged()) {
          if (((Flashcard) cards.elementAt(0)).getDueDay() <= today) {
            // Overdue and today's cards share bucket 0, and the count is kept from going below
            // zero.
            if (weekScores[0] > 0) {
              weekScores[0]--;
            }

          } else {
            final int daysAway;
            // Offsets of 364 or more have no bucket and are left alone.
            if ((daysAway = ((Flashcard) cards.elementAt(0)).getDueDay() - today) < 364 && weekScores[daysAway] > 0) {
              weekScores[daysAway]--;
            }
          }
        }

        ((Flashcard) cards.elementAt(0)).setStatus((byte) 5);
        cardsOpened.addElement((Flashcard) cards.elementAt(0));
        cards.removeElementAt(0);
        boolean stateOne;
        if (cards.size() > 0) {
          stateOne = true;
        } else if (rms.vlaknoStav == 1) {
          // Wait for the loading thread; the deck is empty when it finishes without adding cards.
          boolean emptyDeck = false;
          // The labelled break leaves emptyDeck false as soon as a card arrives; the loop ends
          // normally only once the loader has stopped with the queue still empty.
          waitForCards: {
            try {
              do {
                if (cards.size() != 0) {
                  break waitForCards;
                }
                Thread.sleep(100L);
              } while (rms.vlaknoStav != 0 || cards.size() != 0);
              emptyDeck = true;
            } catch (final InterruptedException interruptedexception) {
            }
          }
          stateOne = !emptyDeck;
        } else {
          stateOne = false;
        }

        if (stateOne) {
          // Pops the screen on top of rc before the next question is drawn.
          rc.removeElementAt(rc.size() - 1);
          currentView = createHeaderItem(((Flashcard) cards.elementAt(0)).getQuestion());
          secondaryView = createFooterItem(((Flashcard) cards.elementAt(0)).getAnswer());
          drawBackground(g);
          if (rms.vlaknoStav == 1) {
            drawTitleBar(g, 0, NADPIS, "hodiny");
          } else {
            drawTitleBar(g, 0, NADPIS, String.valueOf(cards.size()));
          }
          paintRow(g, currentView);
          if (uloha2) {
            drawFooterBar(g, tlacOdpoved, 0, tlacVlastnosti);
          }
          // The new question is drawn first; only then are the timer's elapsed reset and a new
          // thread started.
          transitionTo(120, 1);
          vlakno.elapsed = 0;
          studyHolder = new Thread(vlakno);
          studyHolder.start();
          return;
        }
        // With no card left, control goes to obsluhaMenu as if -7 had been pressed.
        obsluhaMenu(-7);
        break;

      case -2:
      case -1:
        currentView.scroll(status);
        paintRow(g, currentView);
        repaint();
        return;

      default:
        break;
    }
  }

  /**
   * Leaves a deck screen: when the root menu's selection is 2, it rebuilds the database list from
   * rms and restores the earlier choice; otherwise it pops two screens and redraws the one below.
   */
  private void handleDeckKey(final int status) {
    switch (status) {

      case -11:
      case -7:
      case -6:
      case -5:
        if (((MenuScreen) rc.elementAt(0)).getSelected() == 2) {
          // Index of the database chosen in rc index 1, counted from zero, taken before that
          // screen is popped; for example selection 3 gives ix 2.
          final int ix = ((MenuScreen) rc.elementAt(1)).getSelected() - 1;
          rc.removeElementAt(rc.size() - 1);
          // The rebuilt list starts at its first entry, so move(-2) is applied ix times below to
          // return to the database that was open.
          final Sprite[] verzem = rms.loadDatabases(true);
          rc.addElement(new MenuScreen(0, tlacMojetabulky, null, najdiCastMenu, 0, tlacNazpet, verzem));
          ((MenuScreen) rc.lastElement()).addItem(new Sprite(11, nadpisInfoStr));
          // Move the selection back to the database that was open.
          for (int i3 = 0; i3 < ix; i3++) {
            ((MenuScreen) rc.lastElement()).move(-2);
          }
          drawBoard(g, (MenuScreen) rc.lastElement());
          transitionTo(110, -1);
          return;
        }
        // Two screens are popped, leaving the menu beneath them on top of rc.
        rc.removeElementAt(rc.size() - 1);
        rc.removeElementAt(rc.size() - 1);
        drawBoard(g, (MenuScreen) rc.lastElement());
        transitionTo(240, -1);
        break;

      case -2:
      case -1:
        currentView.scroll(status);
        paintRow(g, currentView);
        repaint();
        return;

      default:
        break;
    }
  }

  /**
   * Handles keys on the screen that shows question and answer. Soft keys -6 and -5 pre-grade the
   * card as 1 and push a three-entry grade list; number keys 1 to 3 grade at once.
   */
  private void handleGradeKey(final int status) {
    switch (status) {

      // Going back redraws the question without its answer.
      case -11:
      case -7:
        drawBackground(g);
        if (rms.vlaknoStav == 1) {
          drawTitleBar(g, 0, NADPIS, "hodiny");
        } else {
          drawTitleBar(g, 0, NADPIS, String.valueOf(cards.size()));
        }
        paintRow(g, currentView);
        if (uloha2) {
          drawFooterBar(g, tlacOdpoved, 0, tlacVlastnosti);
        }
        transitionTo(120, 0);
        break;

      case -6:
      case -5:
        // The background is cleared in the theme colour before the grade result is drawn over it.
        setThemeColor(g, modStinu);
        g.fillRect(0, 0, sirkaOkna, vyskaOkna);
        // Scheduler.grade returns the graded Flashcard and appends it to cardsOpened; cards index
        // 0 stays in the queue until nahoruKarty removes it, and handleAnswerKey replaces this
        // tentative entry whenever the selection changes.
        cardsOpened.addElement(Scheduler.grade(1, (Flashcard) cards.elementAt(0), currentTier));

        if (((Flashcard) cardsOpened.lastElement()).getRepeatsToday() > 0) {
          if (rms.vlaknoStav == 1) {
            drawTitleBar(g, 37, cekej20s, "hodiny");
          } else {
            drawTitleBar(g, 37, cekej20s, String.valueOf(cards.size()));
          }

        } else {
          final int daysLeft;
          if ((daysLeft = ((Flashcard) cardsOpened.lastElement()).getDueDay() - today) == 1) {
            if (rms.vlaknoStav == 1) {
              drawTitleBar(g, 37, cekejZitra, "hodiny");
            } else {
              drawTitleBar(g, 37, cekejZitra, String.valueOf(cards.size()));
            }

          } else if (rms.vlaknoStav == 1) {
            drawTitleBar(g, 37, cekejZaStraniceA + daysLeft + cekejZaStraniceB, "hodiny");
          } else {
            drawTitleBar(g, 37, cekejZaStraniceA + daysLeft + cekejZaStraniceB, String.valueOf(cards.size()));
          }
        }
        // Entries 37, 38 and 39 match the first drawTitleBar argument used for grades 1, 2 and 3.
        rc.addElement(new MenuScreen(0, null, null, null, 0, null, new Sprite[]{new Sprite(37, tlaczname),
            new Sprite(38, tlacpuol), new Sprite(39, tlacneznam)}));
        drawList(g, (MenuScreen) rc.lastElement());
        if (uloha2) {
          drawFooterBar(g, tlacVyber, 0, tlacNazpet);
        }
        transitionTo(152, 0);
        return;

      case -2:
      case -1:
        secondaryView.scroll(status);
        paintRow(g, secondaryView);
        repaint();
        return;

      case 49:
      case 50:
      case 51:
        // 49 to 51 are the MIDP KEY_NUM1 to KEY_NUM3 codes. Each grades directly, adds to its
        // tally and shows when the card returns: immediately if it repeats today, tomorrow if due
        // today plus 1, otherwise "  in N days", so a card due today plus 4 shows "  in 4 days".
        if (status == 49) {
          vOdpovedi++;
          cardsOpened.addElement(Scheduler.grade(1, (Flashcard) cards.elementAt(0), currentTier));
          if (((Flashcard) cardsOpened.lastElement()).getRepeatsToday() > 0) {
            if (rms.vlaknoStav == 1) {
              drawTitleBar(g, 37, cekej20s, "hodiny");
            } else {
              drawTitleBar(g, 37, cekej20s, String.valueOf(cards.size()));
            }

          } else {
            final int daysLeft;
            if ((daysLeft = ((Flashcard) cardsOpened.lastElement()).getDueDay() - today) == 1) {
              if (rms.vlaknoStav == 1) {
                drawTitleBar(g, 37, cekejZitra, "hodiny");
              } else {
                drawTitleBar(g, 37, cekejZitra, String.valueOf(cards.size()));
              }

            } else if (rms.vlaknoStav == 1) {
              drawTitleBar(g, 37, cekejZaStraniceA + daysLeft + cekejZaStraniceB, "hodiny");
            } else {
              drawTitleBar(g, 37, cekejZaStraniceA + daysLeft + cekejZaStraniceB, String.valueOf(cards.size()));
            }
          }

        } else if (status == 50) {
          pocetOdpovedi += 2;
          cardsOpened.addElement(Scheduler.grade(2, (Flashcard) cards.elementAt(0), currentTier));
          if (((Flashcard) cardsOpened.lastElement()).getRepeatsToday() > 0) {
            if (rms.vlaknoStav == 1) {
              drawTitleBar(g, 38, cekej20s, "hodiny");
            } else {
              drawTitleBar(g, 38, cekej20s, String.valueOf(cards.size()));
            }

          } else {
            final int daysLeft;
            if ((daysLeft = ((Flashcard) cardsOpened.lastElement()).getDueDay() - today) == 1) {
              if (rms.vlaknoStav == 1) {
                drawTitleBar(g, 38, cekejZitra, "hodiny");
              } else {
                drawTitleBar(g, 38, cekejZitra, String.valueOf(cards.size()));
              }

            } else if (rms.vlaknoStav == 1) {
              drawTitleBar(g, 38, cekejZaStraniceA + daysLeft + cekejZaStraniceB, "hodiny");
            } else {
              drawTitleBar(g, 38, cekejZaStraniceA + daysLeft + cekejZaStraniceB, String.valueOf(cards.size()));
            }
          }

        } else if (status == 51) {
          pocetOdpTri += 3;
          cardsOpened.addElement(Scheduler.grade(3, (Flashcard) cards.elementAt(0), currentTier));
          if (((Flashcard) cardsOpened.lastElement()).getRepeatsToday() > 0) {
            if (rms.vlaknoStav == 1) {
              drawTitleBar(g, 39, cekej20s, "hodiny");
            } else {
              drawTitleBar(g, 39, cekej20s, String.valueOf(cards.size()));
            }

          } else {
            final int daysLeft;
            if ((daysLeft = ((Flashcard) cardsOpened.lastElement()).getDueDay() - today) == 1) {
              if (rms.vlaknoStav == 1) {
                drawTitleBar(g, 39, cekejZitra, "hodiny");
              } else {
                drawTitleBar(g, 39, cekejZitra, String.valueOf(cards.size()));
              }

            } else if (rms.vlaknoStav == 1) {
              drawTitleBar(g, 39, cekejZaStraniceA + daysLeft + cekejZaStraniceB, "hodiny");
            } else {
              drawTitleBar(g, 39, cekejZaStraniceA + daysLeft + cekejZaStraniceB, String.valueOf(cards.size()));
            }
          }
        }
        // When souborKeq2 is set, the result stays on screen behind a continue key; otherwise the
        // card is advanced at once.
        if (souborKeq2) {
          if (uloha2) {
            drawFooterBar(g, TLAC_POKRACOVAT, 0, tlacNazpet);
          }
          transitionTo(160, 0);
          return;
        }
        // 48 falls into nahoruKarty's advance cases.
        nahoruKarty(48);
        return;

      default:
        break;
    }
  }

  /**
   * Handles the grade list pushed by handleGradeKey. Moving the selection regrades the card,
   * confirming adds to the tally and advances, and going back drops the tentative grade.
   */
  private void handleAnswerKey(final int status) {
    switch (status) {

      // The list is popped and the tentative graded card removed from cardsOpened, so nothing is
      // saved for this attempt, and the question and answer screen is redrawn.
      case -11:
      case -7:
        rc.removeElementAt(rc.size() - 1);
        cardsOpened.removeElementAt(cardsOpened.size() - 1);
        currentView = createHeaderItem(((Flashcard) cards.elementAt(0)).getQuestion());
        secondaryView = createFooterItem(((Flashcard) cards.elementAt(0)).getAnswer());
        drawBackground(g);
        if (rms.vlaknoStav == 1) {
          drawTitleBar(g, 0, NADPIS, "hodiny");
        } else {
          drawTitleBar(g, 0, NADPIS, String.valueOf(cards.size()));
        }
        paintRow(g, currentView);
        paintRow(g, secondaryView);
        if (uloha2) {
          drawFooterBar(g, TLAC_ZNAMKO, 0, tlacNazpet);
        }
        transitionTo(140, 0);
        break;

      // The tally is taken from the confirmed selection; the graded card is already in cardsOpened
      // from the last regrade.
      case -6:
      case -5:
        if (((MenuScreen) rc.lastElement()).getSelected() == 1) {
          vOdpovedi++;
        } else if (((MenuScreen) rc.lastElement()).getSelected() == 2) {
          pocetOdpovedi += 2;
        } else if (((MenuScreen) rc.lastElement()).getSelected() == 3) {
          pocetOdpTri += 3;
        }
        rc.removeElementAt(rc.size() - 1);
        nahoruKarty(48);
        return;

      // Each move throws away the last graded card and grades cards index 0 again with the newly
      // selected grade, so cardsOpened always ends with exactly one result for the card on show.
      case -2:
      case -1:
        setThemeColor(g, modStinu);
        g.fillRect(0, 0, sirkaOkna, vyskaOkna);
        cardsOpened.removeElementAt(cardsOpened.size() - 1);
        ((MenuScreen) rc.lastElement()).move(status);
        if (((MenuScreen) rc.lastElement()).getSelected() == 1) {
          cardsOpened.addElement(Scheduler.grade(1, (Flashcard) cards.elementAt(0), currentTier));
          if (((Flashcard) cardsOpened.lastElement()).getRepeatsToday() > 0) {
            if (rms.vlaknoStav == 1) {
              drawTitleBar(g, 37, cekej20s, "hodiny");
            } else {
              drawTitleBar(g, 37, cekej20s, String.valueOf(cards.size()));
            }

          } else {
            final int daysLeft;
            if ((daysLeft = ((Flashcard) cardsOpened.lastElement()).getDueDay() - today) == 1) {
              if (rms.vlaknoStav == 1) {
                drawTitleBar(g, 37, cekejZitra, "hodiny");
              } else {
                drawTitleBar(g, 37, cekejZitra, String.valueOf(cards.size()));
              }

            } else if (rms.vlaknoStav == 1) {
              drawTitleBar(g, 37, cekejZaStraniceA + daysLeft + cekejZaStraniceB, "hodiny");
            } else {
              drawTitleBar(g, 37, cekejZaStraniceA + daysLeft + cekejZaStraniceB, String.valueOf(cards.size()));
            }
          }

        } else if (((MenuScreen) rc.lastElement()).getSelected() == 2) {
          cardsOpened.addElement(Scheduler.grade(2, (Flashcard) cards.elementAt(0), currentTier));
          if (((Flashcard) cardsOpened.lastElement()).getRepeatsToday() > 0) {
            if (rms.vlaknoStav == 1) {
              drawTitleBar(g, 38, cekej20s, "hodiny");
            } else {
              drawTitleBar(g, 38, cekej20s, String.valueOf(cards.size()));
            }

          } else {
            final int daysLeft;
            if ((daysLeft = ((Flashcard) cardsOpened.lastElement()).getDueDay() - today) == 1) {
              if (rms.vlaknoStav == 1) {
                drawTitleBar(g, 38, cekejZitra, "hodiny");
              } else {
                drawTitleBar(g, 38, cekejZitra, String.valueOf(cards.size()));
              }

            } else if (rms.vlaknoStav == 1) {
              drawTitleBar(g, 38, cekejZaStraniceA + daysLeft + cekejZaStraniceB, "hodiny");
            } else {
              drawTitleBar(g, 38, cekejZaStraniceA + daysLeft + cekejZaStraniceB, String.valueOf(cards.size()));
            }
          }

        } else if (((MenuScreen) rc.lastElement()).getSelected() == 3) {
          cardsOpened.addElement(Scheduler.grade(3, (Flashcard) cards.elementAt(0), currentTier));
          if (((Flashcard) cardsOpened.lastElement()).getRepeatsToday() > 0) {
            if (rms.vlaknoStav == 1) {
              drawTitleBar(g, 39, cekej20s, "hodiny");
            } else {
              drawTitleBar(g, 39, cekej20s, String.valueOf(cards.size()));
            }

          } else {
            final int daysLeft;
            if ((daysLeft = ((Flashcard) cardsOpened.lastElement()).getDueDay() - today) == 1) {
              if (rms.vlaknoStav == 1) {
                drawTitleBar(g, 39, cekejZitra, "hodiny");
              } else {
                drawTitleBar(g, 39, cekejZitra, String.valueOf(cards.size()));
              }

            } else if (rms.vlaknoStav == 1) {
              drawTitleBar(g, 39, cekejZaStraniceA + daysLeft + cekejZaStraniceB, "hodiny");
            } else {
              drawTitleBar(g, 39, cekejZaStraniceA + daysLeft + cekejZaStraniceB, String.valueOf(cards.size()));
            }
          }
        }
        drawList(g, (MenuScreen) rc.lastElement());
        if (uloha2) {
          drawFooterBar(g, tlacVyber, 0, tlacNazpet);
        }
        repaint();
        serviceRepaints();
        return;

      // Number keys move the selection to the chosen grade and confirm it.
      case 49:
        // Each current selection is paired with one move(-1) or move(-2) before confirming with
        // -5; for example, selection 1 with key 3 sends -1 once, and a matching selection confirms
        // directly.
        if (((MenuScreen) rc.lastElement()).getSelected() == 1) {
          handleAnswerKey(-5);
          return;
        }
        if (((MenuScreen) rc.lastElement()).getSelected() == 2) {
          handleAnswerKey(-1);
          handleAnswerKey(-5);
          return;
        }
        if (((MenuScreen) rc.lastElement()).getSelected() == 3) {
          handleAnswerKey(-2);
          handleAnswerKey(-5);
          return;
        }
        break;

      case 50:
        if (((MenuScreen) rc.lastElement()).getSelected() == 1) {
          handleAnswerKey(-2);
          handleAnswerKey(-5);
          return;
        }
        if (((MenuScreen) rc.lastElement()).getSelected() == 2) {
          handleAnswerKey(-5);
          return;
        }
        if (((MenuScreen) rc.lastElement()).getSelected() == 3) {
          handleAnswerKey(-1);
          handleAnswerKey(-5);
          return;
        }
        break;

      case 51:
        if (((MenuScreen) rc.lastElement()).getSelected() == 1) {
          handleAnswerKey(-1);
          handleAnswerKey(-5);
          return;
        }
        if (((MenuScreen) rc.lastElement()).getSelected() == 2) {
          handleAnswerKey(-2);
          handleAnswerKey(-5);
          return;
        }
        if (((MenuScreen) rc.lastElement()).getSelected() == 3) {
          handleAnswerKey(-5);
          return;
        }
        break;

      default:
        break;
    }
  }

  // Records the graded card and moves on to the next card, an ad or the end of the session.
  private void nahoruKarty(final int status) {
    // 48 comes from the grade handlers; soft keys, '#' (35), '*' (42) and the digit keys 48 to 57
    // all advance the same way.
    switch (status) {

      case -11:
      case -7:
        // Going back drops the graded card and returns to the screen with the grade prompt.
        cardsOpened.removeElementAt(cardsOpened.size() - 1);
        if (rms.vlaknoStav == 1) {
          drawTitleBar(g, 0, NADPIS, "hodiny");
        } else {
          drawTitleBar(g, 0, NADPIS, String.valueOf(cards.size()));
        }
        if (uloha2) {
          drawFooterBar(g, TLAC_ZNAMKO, 0, tlacNazpet);
        }
        transitionTo(140, 0);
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
        pocetZobrazenych++;
        st++;

        // Same rule as in handleCardKey: the card as it was before grading leaves its old day
        // bucket.
        if (((Flashcard) cards.elementAt(0)).getStatus() == 2 && !((Flashcard) cards.elementAt(0)).isFlagged()
            || ((Flashcard) cards.elementAt(0)).getStatus() == 3 && ((Flashcard) cards.elementAt(0)).isFlagged()) {
          if (((Flashcard) cards.elementAt(0)).getDueDay() <= today) {
            if (weekScores[0] > 0)
              weekScores[0]--;

          } else {
            final int cd;
            if ((cd = ((Flashcard) cards.elementAt(0)).getDueDay() - today) < 364 && weekScores[cd] > 0) {
              weekScores[cd]--;
            }
          }
        }
        // The graded copy enters its new bucket only when its status is 2; a card now due in 7
        // days raises weekScores[7], and overdue or today's cards raise bucket 0.
        if (((Flashcard) cardsOpened.lastElement()).getStatus() == 2) {
          if (((Flashcard) cardsOpened.lastElement()).getDueDay() <= today) {
            weekScores[0]++;

          } else {
            final int cd;
            if ((cd = ((Flashcard) cardsOpened.lastElement()).getDueDay() - today) < 364) {
              weekScores[cd]++;

            } else {
              showError(
                  "This flashcard is intended to be repeated in more than 364 days. Please, report this error to Memorion team. Thanks a lot, we are grateful to you.");
            }
          }
        }
        // Wait until the loading thread has put a card in or finished.
        if (rms.vlaknoStav == 1) {
          try {
            do {
              if (cards.size() > 1) {
                break;
              }
              Thread.sleep(100L);
            } while (rms.vlaknoStav != 0);
          } catch (final InterruptedException interruptedexception) {
          }
        }
        // Removes the card just graded; a repeat copy may be put back below.
        cards.removeElementAt(0);
        if (((Flashcard) cardsOpened.lastElement()).getRepeatsToday() > 0) {
          // Put the card back into the queue to be repeated in this session.
          int rand = 0;
          // Values 0 to 3 give fixed offsets 2, 4, 6 and 10; values 4 to 6 add
          // Scheduler.random(5), random(7) or random(11) to bases 2, 4 and 10; any other value
          // leaves 0, which puts the card back at the front.
          switch (velikostPenala) {
            case 0:
              rand = 2;
              break;
            case 1:
              rand = 4;
              break;
            case 2:
              rand = 6;
              break;
            case 3:
              rand = 10;
              break;
            case 4:
              rand = 2 + Scheduler.random(5);
              break;
            case 5:
              rand = 4 + Scheduler.random(7);
              break;
            case 6:
              rand = 10 + Scheduler.random(11);
              break;
            default:
              break;
          }
          // Clamped so the index is valid: an offset of 10 with 3 cards left puts the copy at
          // index 3, the end of the queue.
          if (rand > cards.size()) {
            rand = cards.size();
          }
          final Flashcard fc2 = (Flashcard) cardsOpened.lastElement();
          // A new Flashcard is built from the graded card's getters, with false in place of one
          // flag value, so the requeued card and the entry kept in cardsOpened are separate
          // objects.
          cards.insertElementAt(
              new Flashcard(fc2.getId(), fc2.getQuestion(), fc2.getAnswer(), fc2.getQuestionNote(),
                  fc2.getAnswerNote(), fc2.getDueDay(), fc2.getInterval(), fc2.getStatus(), fc2.isMarked(), false,
                  fc2.getRepeatsToday(), fc2.getEasiness(), fc2.getRepetitions(), fc2.getLastGrade(),
                  fc2.getLastReview()),
              rand);
          // Only the copy kept for saving is unmarked; the requeued copy keeps the marked value it
          // was built with.
          if (((Flashcard) cardsOpened.lastElement()).isMarked()) {
            ((Flashcard) cardsOpened.lastElement()).setMarked(false);
          }
        }
        // While loading is still running, the decrement is undone if it would land on a multiple
        // of lowTier, so no interstitial is shown during loading; with lowTier 5 and stat 6, stat
        // goes to 5 and back to 6.
        if (daliPeople == 0 && cards.size() > 0) {
          stat--;
          if (rms.vlaknoStav == 1 && stat % lowTier == 0) {
            stat++;
          }
        }
        if (daliPeople == 0 && stat % lowTier == 0 && cards.size() > 0) {
          // Show a tip or an ad between the cards.
          boolean poll = false;
          if (rms.vlaknoStav != 0) {
            showError(
                "Unexpected error in screen 160 in advertisment show. rms.vlaknoStav was not 0. Please, report this error to Memorion team. Thank you, we are grateful to you.");
          }
          // With no soubor, the sign of stat picks between two built-in tips; with soubor set, an
          // empty Advert.queue gives the friends tip and otherwise its first advert is shown.
          if (soubor == null) {
            if (stat > 0) {
              currentView = createHeaderItem(jedenInfoStr);
              secondaryView = createFooterItem(dvaInfoStr + konecRadku + TLAC_zdarmaStr);
            } else {
              currentView = createHeaderItem(jedenObsahStr);
              secondaryView = createFooterItem(dvaObsahStr);
            }

          } else if (Advert.queue.isEmpty()) {
            currentView = createHeaderItem(tlacKamaradi);
            secondaryView = createFooterItem(tlacKamoradiDva);

          } else {
            // The display time is recorded in Advert.lastShownTime; an advert with a poll gets a
            // small-font box, made taller when the soft-key bar is not drawn.
            Advert.lastShownTime = new Date().getTime();
            if (((Advert) Advert.queue.elementAt(0)).getPoll() != null) {
              final String text = ((Advert) Advert.queue.elementAt(0)).getText();
              currentView = uloha2 ? new MessageBox(text, maleFonty, polocelapixelu, celapixelu)
                  : new MessageBox(text, maleFonty, polocelapixelu, celapixelu + polocelapixelu);
              poll = true;

            } else {
              currentView = createHeaderItem(((Advert) Advert.queue.elementAt(0)).getText());
            }
          }
          drawBackground(g);
          if (poll) {
            if (rms.vlaknoStav == 1) {
              drawTitleBar(g, 0, tlacAnketa, "hodiny");
            } else {
              drawTitleBar(g, 0, tlacAnketa, String.valueOf(cards.size()));
            }

          } else if (rms.vlaknoStav == 1) {
            drawTitleBar(g, 0, tlacInzerat, "hodiny");
          } else {
            drawTitleBar(g, 0, tlacInzerat, String.valueOf(cards.size()));
          }

          if (uloha2) {
            drawFooterBar(g, tlacOdpoved, 0, null);
          }
          repaint();
          serviceRepaints();
          paintRow(g, currentView);
          // The interstitial is painted after the flush to the screen and before the transition,
          // unlike the card screen, which restarts the timer.
          transitionTo(165, 1);
          return;
        }

        if (cards.size() > 0) {
          currentView = createHeaderItem(((Flashcard) cards.elementAt(0)).getQuestion());
          secondaryView = createFooterItem(((Flashcard) cards.elementAt(0)).getAnswer());
          drawBackground(g);
          if (rms.vlaknoStav == 1) {
            drawTitleBar(g, 0, NADPIS, "hodiny");

          } else {
            drawTitleBar(g, 0, NADPIS, String.valueOf(cards.size()));
          }
          if (uloha2) {
            drawFooterBar(g, tlacOdpoved, 0, tlacVlastnosti);
          }
          repaint();
          serviceRepaints();
          paintRow(g, currentView);
          transitionTo(120, 1);
          // The question timer restarts only on card screens, never on interstitials.
          vlakno.elapsed = 0;
          studyHolder = new Thread(vlakno);
          studyHolder.start();
          // Saving waits until loading has finished: each card in cardsOpened is written to
          // database rc index 1's selection minus one, then the list is cleared and weekScores
          // saved for today; rms.flush runs on every advance once the loader is idle.
          if (rms.vlaknoStav == 0) {
            // Write the graded cards and the day counts to the store.
            if (cardsOpened.size() > 0) {
              for (int i1 = 0; i1 < cardsOpened.size(); i1++) {
                rms.saveCard(((MenuScreen) rc.elementAt(1)).getSelected() - 1, (Flashcard) cardsOpened.elementAt(i1), null);
              }
              cardsOpened.removeAllElements();
              rms.saveSchedule(((MenuScreen) rc.elementAt(1)).getSelected() - 1, today, weekScores);
            }
            rms.flush();
            return;
          }
          break;
        }
        // An empty queue ends the session through obsluhaMenu with -7.
        obsluhaMenu(-7);
        return;

      // Scroll keys are ignored at this step.
      case -2:
      case -1:
        return;

      default:
        break;
    }
  }
}
