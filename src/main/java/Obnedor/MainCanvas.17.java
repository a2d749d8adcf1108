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
package Obnedor;

import java.util.Date;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextBox;

public final class MainCanvas extends Canvas implements TextListener
  , Runnable,
      CommandListener {
  /**
   * Label strings are passed as titles, softkey captions and body text to the Paginator and
   * TextPaginator constructors below.
   */
  private String okLabel= "Ok";

  private String backLabel= "Zp\u011bt";

  private String questionLabel= "Ot\u00e1zka";

  private String shareLabel=
        "Sd\u00edlet s ostatn\u00edmi";

  String progress10= "0%-10%";

  String progress30= "0%-30%";

  private String addPrefix=
        "Chyst\u00e1te se p\u0159idat nov\u00e9 karti\u010dky do:   ";

  private String questionLangTitle=
        "Jazyk ot\u00e1zek";

  private String questionLangHint=
        "Zadejte pros\u00edm jazyk ot\u00e1zek karti\u010dek, kter\u00e9 budete p\u0159\u00eddavat.";

  private String answerLangTitle=
        "Jazyk odpov\u011bd\u00ed";

  private String answerLangHint=
        "Zadejte pros\u00edm jazyk odpov\u011bd\u00ed karti\u010dek, kter\u00e9 budete p\u0159\u00eddavat.";

  private String congratsPrefix=
        "Gratulujeme. Pr\u00e1v\u011b jste vytvo\u0159ili ";

  /**
   * Appended after the card count cardIndex and followed by shareLabel when onShareCommand builds
   * its info text.
   */
  private String congratsSuffix=
        " karti\u010dek."
        + separator
        + separator
        +
        "-\u0020Chcete-li je nasd\u00edlet ostatn\u00edm na cardshare.example\u0020"
        +
        "(za co\u017e bychom byli moc r\u00e1di), sta\u010d\u00ed nyn\u00ed kliknout na ";

  private String undefinedLabel= "Nedefinov\u00e1no";

  private String infoTitle= "Info";

  String silverLabel= "St\u0159\u00edbrn\u00fd";

  private String speechLabel=
        "Um\u00ed mluvit 8mi jazyky (automatick\u00e9 \u010dten\u00ed textu)";

  Obnedor_2 midlet;

  /**
   * Id of the current screen; 1000 is the error screen, after which switchScreen ignores every
   * further change.
   */
  int screenState;

  Vector cards;

  /**
   * Stack of Paginator screens; index 1 is the list whose cursor picks a store header, and entries
   * from index 2 up supply the levels listed on the info screen.
   */
  public Vector screenStack;

  Graphics graphics;

  private TextBox textBox;

  private Command okCommand;

  private Command cancelCommand;

  boolean animated;

  boolean repeatFlag;

  byte flags;

  boolean enabled;

  boolean introDone;

  String userEmail;

  String password;

  int busyCount;

  private Font font;

  public int canvasWidth;

  int lineHeight;

  private int textHeight;

  /**
   * Dialog that the scroll keys of the text screens act on; replaced whenever a new text screen is
   * shown.
   */
  TextPaginator currentDialog;

  private TextPaginator errorDialog;

  /**
   * Horizontal offset of the sliding middle band while switchScreen animates; reset to 0
   * afterwards.
   */
  private int logoX;

  /**
   * Slide state: 0 when idle, 1 for a forward slide, -1 for a backward one.
   */
  private int logoMode;

  RecordStorage store;

  private int cardIndex;

  /**
   * Language chosen for questions; it titles the question TextBox.
   */
  private short codeA;

  private short answerLang;

  /**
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

  /**
   * Must hold at least 32 characters in upper case, because input characters are upper-cased
   * before the lookup.
   */
  private String codeAlphabet;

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

        // Collects the level of every paginator above index 1, each followed by a slash; levels 3
        // and 1 give "3/1/".
        for (int index= 0; index < screenStack.size() - 2; index++) {
          list=
          list + ( (Paginator) screenStack.elementAt(index + 2)).
          getLevel() + "/";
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
              984, 0);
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
              984, 0);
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
