/*
 * Holds the text and layout of one paged message box and splits its body into lines when
 * constructed. The constructor derives how many lines fit from the box height, and how many
 * characters fit from the static viewWidth, which must be set beforehand. paginate records each
 * line break as an index into the body together with its kind. scroll then moves scrollOffset over
 * those lines, by single lines or, when scrollWrap is set, by whole pages with wrap-around.
 */
package Obnedor;

import java.util.Vector;

import javax.microedition.lcdui.Font;

public final class AlertScreen {
    public static boolean scrollWrap;
    public static int viewWidth;
    private int pageId;
    private int pageIndex;
    private String title;
    private String subtitle;
    private String footer;
    private String header;
    private String body;
    private Font font;
    private int lineCount;
    private int linesPerPage;
    private int scrollOffset = 0;
    private Vector lineStarts = new Vector();
    private Vector lineKinds = new Vector();
    private int boxWidth;
    private int boxHeight;

    public AlertScreen(int pageId, String title, String subtitle, String footer, int pageIndex, String header, String body, Font font, int boxWidth, int boxHeight) {
        this.pageId = pageId;
        this.title = title;
        this.subtitle = subtitle;
        this.footer = footer;
        this.pageIndex = pageIndex;
        this.header = header;
        this.body = body;
        this.font = font;
        this.boxWidth = boxWidth;
        this.boxHeight = boxHeight;
        // Counts whole font-height lines: a box 100 pixels high with a 14-pixel font holds 7.
        this.linesPerPage = boxHeight / font.getHeight();
        // The width of 'u' stands for every character: viewWidth 176 and a 6-pixel 'u' allow (176
        // - 1) / 6 = 29 characters per line.
        paginate((viewWidth - 1) / font.charWidth('u'));
    }

    public final int getPageId() {
        return this.pageId;
    }

    public final String getTitle() {
        return this.title;
    }

    public final String getSubtitle() {
        return this.subtitle;
    }

    public final String getFooter() {
        return this.footer;
    }

    public final int getPageIndex() {
        return this.pageIndex;
    }

    public final String getHeader() {
        return this.header;
    }

    public final void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public final String getBody() {
        return this.body;
    }

    /**
     * Entry 0 is -1, and line i covers body indices from entry i plus one through entry i + 1.
     */
    public final Vector getLineStarts() {
        return this.lineStarts;
    }

    /**
     * Kind per entry: 2 for a '¶' break, 1 for a break at a space, 0 for a forced break, the end
     * of the text and the leading sentinel.
     */
    public final Vector getLineKinds() {
        return this.lineKinds;
    }

    public final int getLineCount() {
        return this.lineCount;
    }

    public final int getLinesPerPage() {
        return this.linesPerPage;
    }

    public final int getScrollOffset() {
        return this.scrollOffset;
    }

    public final Font getFont() {
        return this.font;
    }

    public final int getFontHeight() {
        return this.font.getHeight();
    }

    public final int getBoxWidth() {
        return this.boxWidth;
    }

    public final int getBoxHeight() {
        return this.boxHeight;
    }

    public final void setScrollOffset(int newOffset) {
        this.scrollOffset = newOffset;
    }

    /**
     * Nothing happens when all lines fit on one page, and directions other than -1 and -2 are
     * ignored. Without scrollWrap the offset moves one line and stays between 0 and lineCount -
     * linesPerPage.
     */
    public final void scroll(int direction) {
        if (lineCount <= linesPerPage) {
            return;
        }
        if (direction == -1) {
            if (scrollWrap) {
                // With wrap, from the first page the offset steps to the last page start below
                // lineCount. Example: 10 lines, 4 per page, offset 0 becomes 8, since 8 + 4 is not
                // below 10.
                if (scrollOffset >= linesPerPage) {
                    scrollOffset -= linesPerPage;
                    return;
                }
                while ((scrollOffset + linesPerPage) < lineCount) {
                    scrollOffset += linesPerPage;
                }
                return;
            }
            if (scrollOffset > 0) {
                scrollOffset--;
                return;
            }
            return;
        }
        if (direction == -2) {
            if (scrollWrap) {
                // With wrap, -2 advances a page, or returns to 0 when the next page would start at
                // or past lineCount.
                if ((scrollOffset + linesPerPage) < lineCount) {
                    scrollOffset += linesPerPage;
                    return;
                }
                scrollOffset = 0;
                return;
            }
            if (scrollOffset < lineCount - linesPerPage) {
                scrollOffset++;
            }
        }
    }

    /**
     * Scans the body once, adding one entry per line after the -1 sentinel, so lineStarts holds
     * lineCount + 1 entries. Example with maxBreakPos 10 and "hello world again" (17 characters):
     * breaks fall at the spaces 5 and 11, then at the end 16, so lineCount is 3.
     */
    private void paginate(int maxBreakPos) {
        lineCount = 0;
        lineStarts.addElement(new Integer(-1));
        lineKinds.addElement(new Byte((byte) 0));
        int textLength = body.length();
        boolean loop = true;
        int lineStart = -1;
        int lastSpace = -1;
        int pos = -1;
        do {
            // At least maxBreakPos characters remain after lineStart, so a break is sought within
            // them.
            if ((textLength - lineStart) > maxBreakPos) {
                // Need wrapping for this line
                boolean searching = true;
                pos = lineStart + 1;
                while (searching) {
                    if (body.charAt(pos) == ' ') {
                        // lastSpace is not reset per line; requiring it past lineStart + 2 skips
                        // older spaces and never leaves a line under three characters.
                        lastSpace = pos;
                    }
                    if (body.charAt(pos) == '¶') {
                        // Found paragraph marker
                        lineCount++;
                        lineStarts.addElement(new Integer(pos));
                        lineKinds.addElement(new Byte((byte) 2));
                        lineStart = pos;
                        searching = false;
                    } else if (pos >= lineStart + maxBreakPos) {
                        // At line limit - check if there's a space nearby for breaking
                        if (lastSpace > lineStart + 2) {
                            // Break at space
                            lineCount++;
                            lineStarts.addElement(new Integer(lastSpace));
                            lineKinds.addElement(new Byte((byte) 1));
                            lineStart = lastSpace;
                            searching = false;
                        } else {
                            // Force break at character limit
                            lineCount++;
                            // A forced break puts exactly maxBreakPos characters on the line.
                            lineStarts.addElement(new Integer(lineStart + maxBreakPos));
                            lineKinds.addElement(new Byte((byte) 0));
                            lineStart = lineStart + maxBreakPos;
                            searching = false;
                        }
                    } else {
                        // Keep searching for break point
                        pos++;
                    }
                }
            } else if ((textLength - 1) > lineStart) {
                // No wrapping needed, just find paragraph markers or end
                boolean searching = true;
                pos = lineStart + 1;
                while (searching) {
                    if (body.charAt(pos) == '¶') {
                        // Found paragraph marker
                        lineCount++;
                        lineStarts.addElement(new Integer(pos));
                        lineKinds.addElement(new Byte((byte) 2));
                        lineStart = pos;
                        searching = false;
                    } else if (pos >= textLength - 2) {
                        // At end of text
                        lineCount++;
                        // The scan stops at textLength - 2, so a '¶' at the final index does not
                        // cause a break, and the last line ends at textLength - 1.
                        lineStarts.addElement(new Integer(textLength - 1));
                        lineKinds.addElement(new Byte((byte) 0));
                        searching = false;
                        loop = false;
                    } else {
                        // Keep searching
                        pos++;
                    }
                }
            } else {
                // Nothing follows lineStart, because the previous break fell on the last
                // character.
                loop = false;
            }
        } while (loop);
    }
}
