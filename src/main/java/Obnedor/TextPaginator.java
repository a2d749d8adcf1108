/*
 * Splits a text into display rows once, at construction, then keeps a scroll offset over those
 * rows. The row width in characters is the shared screenWidth divided by the width of 'u', and
 * rows per page are pixelHeight divided by the font height. paginate stores in lineStarts the
 * offset where each row ends, after a -1 sentinel, and in lineTypes how the row ended. scroll
 * moves scrollOffset by lines or by pages, depending on the shared circularScroll flag.
 */
package Obnedor;

import java.util.Vector;

import javax.microedition.lcdui.Font;

public final class TextPaginator {
  /**
   * Read only by the constructor, so it has to be set before any instance is built.
   */
  public static int screenWidth = 0;

  private int style;
  private int pixelWidth;
  private int pixelHeight;
  private int rowCount;
  private int itemIndex;
  private int linesPerPage;
  private int scrollOffset = 0;
  private String title;
  private String label;
  private String text;
  private String subtitle;
  private String hint;
  private Font font;
  private Vector lineStarts = new Vector();
  private Vector lineTypes = new Vector();
  /**
   * Shared by every instance: true pages in jumps with wraparound, false moves one line with
   * clamping.
   */
  public static boolean circularScroll = false;

  public TextPaginator(int itemIndex, String aListLabel, String aLabel,
                       String pHint, int aLabelType, String aSubtitle,
                       String aText, Font aFont, int pixelWidth,
                       int pixelHeight) {
    this.itemIndex = itemIndex;
    title = aListLabel;
    label = aLabel;
    hint = pHint;
    style = aLabelType;
    subtitle = aSubtitle;
    text = aText;
    font = aFont;
    this.pixelWidth = pixelWidth;
    this.pixelHeight = pixelHeight;

    // Integer division drops a partial row, so 50 pixels with a 12-pixel font gives 4 lines.
    linesPerPage = pixelHeight / font.getHeight();
    paginate((screenWidth - 1) / font.charWidth('u'));
  }


  public final int getItemIndex() { return itemIndex; }

  public final String getTitle() { return title; }

  public final String getLabel() { return label; }

  public final String getHint() { return hint; }

  public final int getStyle() {
    return style;
  }

  public final String getSubtitle() {
    return subtitle;
  }

  public final void setLabel(String aLabel) { label = aLabel; }

  public final String getText() { return text; }

  /**
   * Both vectors are returned as the live objects, so callers must not change them.
   */
  public final Vector getLineStarts() { return lineStarts; }

  public final Vector getLineTypes() { return lineTypes; }

  public final int getRowCount() {
    return rowCount;
  }

  public final int getLinesPerPage() { return linesPerPage; }

  public final int getScrollOffset() { return scrollOffset; }

  public final Font getFont() {
    return font;
  }

  public final int getFontHeight() { return font.getHeight(); }

  public final int getPixelWidth() { return pixelWidth; }

  public final int getPixelHeight() { return pixelHeight; }


  public final void setScrollOffset(int aOffset) { scrollOffset = aOffset; }

  /**
   * -1 moves up and -2 down, and only when the text is longer than one page. In circular mode with
   * 10 rows and 4 per page, down goes 0, 4, 8, 0, and up from 0 goes to 8.
   */
  public final void scroll(int aKeyCode) {
    if (rowCount > linesPerPage) {
      if (aKeyCode == -1) {
        if (circularScroll) {
          if (scrollOffset >= linesPerPage) {
            scrollOffset -= linesPerPage;
          } else {
            // Steps forward to the last page start below rowCount, so going up from the top wraps
            // to the last page.
            for (; scrollOffset + linesPerPage < rowCount;) {
              scrollOffset += linesPerPage;
            }
          }
        } else if (scrollOffset > 0) {
          scrollOffset--;
        }
      } else if (aKeyCode == -2) {
        if (circularScroll) {
          if (scrollOffset + linesPerPage < rowCount) {
            scrollOffset += linesPerPage;
          } else {
            scrollOffset = 0;
          }
        } else if (scrollOffset < rowCount - linesPerPage) {
          scrollOffset++;
        }
      }
    }
  }


  /**
   * Row types are 2 for a break at character code 182, 1 for a wrap at a space, and 0 for a hard
   * cut or the end of the text. Each row runs from the character after the previous entry up to
   * its own entry.
   */
  private void paginate(final int aRowDisplayLimit) {
    rowCount = 0;
    // The sentinel makes the first row start at offset 0.
    lineStarts.addElement(new Integer(-1));
    lineTypes.addElement(new Byte((byte) 0));

    boolean rowsIncomplete = true;
    final int lastOffset = text.length();
    int startOffset = -1;

    // lastSpaceOffset lives across rows; the check against startOffset + 2 below ignores a space
    // left over from an earlier row.
    for (int lastSpaceOffset = -1; rowsIncomplete;) {
      // With limit 10 and "hello big world" (length 15), 16 > 10, so the row is wrapped at the
      // space at 9 (type 1). The remaining 6 characters fit, and the row ends at 14 (type 0).
      if ((lastOffset - startOffset) > aRowDisplayLimit) {

        boolean rowNotFinished = true;
        int prevSpaceOffset = startOffset + 1;

        while (rowNotFinished) {
          if (text.charAt(prevSpaceOffset) == ' ') {
            lastSpaceOffset = prevSpaceOffset;
          }

          // Character code 182 always ends the row at its own offset, however short the row is.
          if (text.charAt(prevSpaceOffset) == 182) {
            rowCount++;
            lineStarts.addElement(new Integer(prevSpaceOffset));
            lineTypes.addElement(new Byte((byte) 2));
            startOffset = prevSpaceOffset;
            rowNotFinished = false;
          } else if (prevSpaceOffset < startOffset + aRowDisplayLimit) {
            prevSpaceOffset++;
          } else {
            if (lastSpaceOffset > startOffset + 2) {
              rowCount++;
              lineStarts.addElement(new Integer(lastSpaceOffset));
              lineTypes.addElement(new Byte((byte) 1));
              startOffset = lastSpaceOffset;
              rowNotFinished = false;
            } else {
              rowCount++;
              // No usable space, so the row is cut at exactly the limit.
              lineStarts.addElement(new Integer(startOffset + aRowDisplayLimit));
              lineTypes.addElement(new Byte((byte) 0));
              startOffset = startOffset + aRowDisplayLimit;
              rowNotFinished = false;
            }
          }
        }
      } else if ((lastOffset - 1) > startOffset) {
        boolean rowNotFinished = true;
        int prevSpaceOffset = startOffset + 1;

        while (rowNotFinished) {
          if (text.charAt(prevSpaceOffset) == 182) {
            rowCount++;
            lineStarts.addElement(new Integer(prevSpaceOffset));
            lineTypes.addElement(new Byte((byte) 2));
            startOffset = prevSpaceOffset;
            rowNotFinished = false;
          } else if (prevSpaceOffset < lastOffset - 2) {
            prevSpaceOffset++;
          } else {
            rowCount++;
            lineStarts.addElement(new Integer(lastOffset - 1));
            lineTypes.addElement(new Byte((byte) 0));
            rowNotFinished = false;
            rowsIncomplete = false;
          }
        }
      } else {
        // Reached at once for empty text, which leaves rowCount at 0 with only the sentinel.
        rowsIncomplete = false;
      }
    }
  }
}
