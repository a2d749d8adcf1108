/*
 * Runs one of two timed canvas animations on a background thread and provides static helpers for
 * byte packing, random numbers, label formatting, card scheduling, text cleanup and code checking.
 * A caller sets mode, and centerX/centerY for mode 1, before starting run on a thread. run draws
 * through the owning MainCanvas's graphics and repaints regions; it may also redraw the header,
 * update dialog labels, switch screen or feed a key to the owner. Other threads share the state
 * and running fields: writing 2 into either stops the matching animation at its next check. The
 * static helpers share only the Random, while isValidCode is an instance method because it reads
 * the key and alphabet fields.
 */
package Obnedor;

import java.util.Date;
import java.util.Random;
import java.util.Vector;

// Background animations plus assorted static helpers.
// mode=0: fills a shrinking countdown pie in the header, then refreshes the header and optionally switches screen
// mode=1: after 300 ms draws a growing ring around (centerX, centerY); after 700 ms sends key -6 to the owner

public final class ArcAnimator implements Runnable {
    /**
     * Set to 1 on entry to mode 0 and back to 0 on exit. The header refresh and screen switch
     * happen only while it is still 1.
     */
    public int state = 0; // 0 = idle, 1 = running, 2 = stop requested
    /**
     * When true at the end of a mode 0 countdown, the screen switch happens even if the owner's
     * autoAdvance is off. run clears it at each mode 0 start, so it must be set while the
     * countdown is running.
     */
    public boolean finished;
    /**
     * Polled every 10 ms in mode 1; writing 2 ends the ring animation without sending the key.
     */
    public int running = 0; // 0 = idle, 1 = running, 2 = cancel requested
    /**
     * Ring centre for mode 1. run copies both values when it starts, so later changes do not move
     * a ring in progress.
     */
    public int centerX;
    public int centerY;
    /**
     * Selects what run does: 0 is the countdown pie and 1 is the ring. Any other value makes run
     * only reset it to -1, which it does after every run.
     */
    public int mode = -1;
    private MainCanvas owner;
    /**
     * Shared by all instances through randomBelow and the helpers that call it.
     */
    private static Random random = new Random();
    // XXTEA key; placeholder values
    private int[] key = {0, 0, 0, 0};
    /**
     * Thirty-two symbols, so a character's position in this string is its 5-bit value in
     * isValidCode; input is upper-cased before matching.
     */
    private String alphabet = "123456789ABCDEFHIJKLMNPQRSTUWXYZ";

    /**
     * The owner supplies the graphics, sizes, labels and screen state that the animations and
     * several helpers read.
     */
    public ArcAnimator(MainCanvas _owner) {
        this.owner = _owner;
    }

    /**
     * Both branches block the calling thread for the whole animation, so run belongs on its own
     * thread. An interrupt during a sleep ends the animation quietly and still resets state or
     * running, and mode.
     */
    public final void run() {
        if (mode == 0) {
            state = 1;
            finished = false;

            try {
                // N = displayLength*20 steps of 50 ms each last displayLength seconds; with
                // displayLength 3 there are 60 steps. A displayLength of 0 skips the loop, so the
                // divisions below never run with a zero divisor.
                for (int i = 0; i < this.owner.displayLength * 20; ++i) {
                    // Grey level rises linearly from 155 toward 240: at step 30 of 60 it is 155 +
                    // 30*85/60 = 197.
                    int j = 155 + i * 85 / (this.owner.displayLength * 20);
                    this.owner.graphics.setColor(j, j, j);
                    // The start angle moves clockwise from the top by 360/N degrees per step,
                    // while each slice spans 360/(displayLength*10), twice that step, so the
                    // slices overlap. With N = 60 each step advances 6 degrees and paints 12.
                    this.owner.graphics.fillArc(15, 1, this.owner.lineHeight - 3, this.owner.lineHeight - 3, 90 - i * 360 / (this.owner.displayLength * 20), -360 / (this.owner.displayLength * 10));
                    // Only the pie's bounding box is repainted, and serviceRepaints flushes it
                    // before the sleep so each step is shown.
                    this.owner.repaint(15, 1, this.owner.lineHeight - 3, this.owner.lineHeight - 3);
                    this.owner.serviceRepaints();
                    Thread.sleep(50L);
                    // A stop request leaves state at 2, which skips both the header refresh and
                    // the screen switch below.
                    if (state == 2) break;
                }

                // The header is redrawn the same way in both branches and differs only in its
                // title: the how-to-start label on screen 20 and the app name elsewhere. While the
                // store is busy the literal text hodiny replaces the card count, and the dialog
                // labels are left unchanged.
                if (state == 1) {
                    if (this.owner.screenState == 20) {
                        if (this.owner.store.busy == 1) {
                            this.owner.drawHeader(this.owner.graphics, 0, this.owner.howToStartLabel, "hodiny");
                        } else {
                            this.owner.drawHeader(this.owner.graphics, 0, this.owner.howToStartLabel, String.valueOf(this.owner.cards.size()));
                            if (this.owner.currentDialog != null) {
                                this.owner.currentDialog.setLabel(String.valueOf(this.owner.cards.size()));
                            }

                            if (this.owner.secondaryDialog != null) {
                                this.owner.secondaryDialog.setLabel(String.valueOf(this.owner.cards.size()));
                            }
                        }
                    } else if (this.owner.store.busy == 1) {
                        this.owner.drawHeader(this.owner.graphics, 0, this.owner.appName, "hodiny");
                    } else {
                        this.owner.drawHeader(this.owner.graphics, 0, this.owner.appName, String.valueOf(this.owner.cards.size()));
                        if (this.owner.currentDialog != null) {
                            this.owner.currentDialog.setLabel(String.valueOf(this.owner.cards.size()));
                        }

                        if (this.owner.secondaryDialog != null) {
                            this.owner.secondaryDialog.setLabel(String.valueOf(this.owner.cards.size()));
                        }
                    }

                    // The full repaint is skipped for a zero display length, where no countdown
                    // ran.
                    if (this.owner.displayLength != 0) {
                        this.owner.repaint();
                        this.owner.serviceRepaints();
                    }
                }

                // The screen changes only when the countdown ran to its end and either finished
                // was set or the owner auto-advances. The header is redrawn again before drawRow
                // and the switch.
                if (state == 1 && (finished || this.owner.autoAdvance)) {
                    if (this.owner.screenState == 20) {
                        if (this.owner.store.busy == 1) {
                            this.owner.drawHeader(this.owner.graphics, 0, this.owner.howToStartLabel, "hodiny");
                        } else {
                            this.owner.drawHeader(this.owner.graphics, 0, this.owner.howToStartLabel, String.valueOf(this.owner.cards.size()));
                            if (this.owner.currentDialog != null) {
                                this.owner.currentDialog.setLabel(String.valueOf(this.owner.cards.size()));
                            }

                            if (this.owner.secondaryDialog != null) {
                                this.owner.secondaryDialog.setLabel(String.valueOf(this.owner.cards.size()));
                            }
                        }
                    } else if (this.owner.store.busy == 1) {
                        this.owner.drawHeader(this.owner.graphics, 0, this.owner.appName, "hodiny");
                    } else {
                        this.owner.drawHeader(this.owner.graphics, 0, this.owner.appName, String.valueOf(this.owner.cards.size()));
                        if (this.owner.currentDialog != null) {
                            this.owner.currentDialog.setLabel(String.valueOf(this.owner.cards.size()));
                        }

                        if (this.owner.secondaryDialog != null) {
                            this.owner.secondaryDialog.setLabel(String.valueOf(this.owner.cards.size()));
                        }
                    }

                    this.owner.drawRow(this.owner.graphics, this.owner.secondaryDialog);
                    // Screen 20 moves to screen 40; every other screen moves to 140.
                    if (this.owner.screenState == 20) {
                        this.owner.switchScreen(40, 0);
                    } else {
                        this.owner.switchScreen(140, 0);
                    }
                }
            } catch (InterruptedException ex) {
            }

            // Reset even after a stop or interrupt so the next mode 0 start sees an idle animator.
            state = 0;
        } else if (mode == 1) {
            running = 1;
            // Local copies keep the ring fixed for this run even if the fields change meanwhile.
            int centerX = this.centerX;
            int centerY = this.centerY;
            long timeStart = (new Date()).getTime();

            try {
                while (true) {
                    // Nothing is drawn for the first 300 ms, so a cancel within that time leaves
                    // no ring on screen.
                    if ((new Date()).getTime() - timeStart >= 300L) {
                        // Radius grows with canvas size: 28, then 44 when either side exceeds 299,
                        // then 70 when either exceeds 500; the later test wins.
                        int radius = 28;
                        if (this.owner.canvasWidth > 299 || this.owner.canvasHeight > 299) {
                            radius = 44;
                        }

                        if (this.owner.canvasWidth > 500 || this.owner.canvasHeight > 500) {
                            radius = 70;
                        }

                        this.owner.graphics.setColor(150, 150, 220);
                        // The sweep is -360*(elapsed-300)/350 degrees, clamped by max at -360, so
                        // the ring closes at 650 ms. At 475 ms elapsed it is -360*175/350 = -180,
                        // a half ring. The eight arcs at one-pixel offsets and two sizes thicken
                        // the stroke.
                        this.owner.graphics.drawArc(centerX - radius, centerY - radius, radius << 1, radius << 1, 90, max((int) (-360L * ((new Date()).getTime() - timeStart - 300L) / 350L), -360));
                        this.owner.graphics.drawArc(centerX - radius + 1, centerY - radius + 1, (radius << 1) - 2, (radius << 1) - 2, 90, max((int) (-360L * ((new Date()).getTime() - timeStart - 300L) / 350L), -360));
                        this.owner.graphics.drawArc(centerX - radius + 1, centerY - radius, radius << 1, radius << 1, 90, max((int) (-360L * ((new Date()).getTime() - timeStart - 300L) / 350L), -360));
                        this.owner.graphics.drawArc(centerX - radius + 2, centerY - radius + 1, (radius << 1) - 2, (radius << 1) - 2, 90, max((int) (-360L * ((new Date()).getTime() - timeStart - 300L) / 350L), -360));
                        this.owner.graphics.drawArc(centerX - radius - 1, centerY - radius, radius << 1, radius << 1, 90, max((int) (-360L * ((new Date()).getTime() - timeStart - 300L) / 350L), -360));
                        this.owner.graphics.drawArc(centerX - radius, centerY - radius + 1, (radius << 1) - 2, (radius << 1) - 2, 90, max((int) (-360L * ((new Date()).getTime() - timeStart - 300L) / 350L), -360));
                        this.owner.graphics.drawArc(centerX - radius, centerY - radius - 1, radius << 1, radius << 1, 90, max((int) (-360L * ((new Date()).getTime() - timeStart - 300L) / 350L), -360));
                        this.owner.graphics.drawArc(centerX - radius + 1, centerY - radius, (radius << 1) - 2, (radius << 1) - 2, 90, max((int) (-360L * ((new Date()).getTime() - timeStart - 300L) / 350L), -360));
                        this.owner.graphics.setStrokeStyle(0);
                        // The repaint box adds a margin around the ring so the offset arcs are
                        // included.
                        this.owner.repaint(centerX - radius - 10, centerY - radius - 10, (radius << 1) + 15, (radius << 1) + 15);
                        this.owner.serviceRepaints();
                    }

                    Thread.sleep(10L);
                    // Cancel is checked every 10 ms and, within the same pass, takes priority over
                    // the 700 ms action.
                    if (running == 2) {
                        break;
                    }

                    // Past 700 ms the owner's menu selection is reset to the first entry and key
                    // code -6 is fed to its key handler, which ends the loop.
                    if ((new Date()).getTime() - timeStart > 700L) {
                        this.owner.currentMenuIndex = 0;
                        this.owner.handleKey(-6);
                        break;
                    }
                }
            } catch (InterruptedException ignored) {
            }

            // Cleared on every exit path so running shows idle again before mode is reset.
            running = 0;
        }

        mode = -1;
    }

    /**
     * Splits a short into two bytes, least significant first. Each pass takes x - (x>>8<<8), the
     * low 8 bits as 0..255, turns values over 127 into signed bytes by subtracting 256, then
     * shifts right arithmetically. 0x1234 gives {0x34, 0x12} and -1 gives {-1, -1};
     * bytesToShort(result[0], result[1]) restores the value.
     */
    public static byte[] toBytes(short a) {
        byte[] result = new byte[2];
        short currentShort = a;

        for (int i = 0; i < 2; ++i) {
            short lastDigit = (short) ((currentShort >> 8 << 8) - (currentShort >> 8 << 8 >> 8 << 8));
            if (currentShort - (currentShort >> 8 << 8) - lastDigit <= 127) {
                result[i] = (byte) (currentShort - (currentShort >> 8 << 8) - lastDigit);
            } else {
                result[i] = (byte) (currentShort - (currentShort >> 8 << 8) - lastDigit - 256);
            }

            currentShort >>= 8;
        }

        return result;
    }

    /**
     * Same little-endian split for an int, four bytes with bits 0..7 first. 0x01020304 gives {4,
     * 3, 2, 1}, which matches the argument order of bytesToInt.
     */
    public static byte[] toBytes(int a) {
        byte[] result = new byte[4];
        int currentShort = a;

        for (int i = 0; i < 4; ++i) {
            int lastDigit = (currentShort >> 8 << 8) - (currentShort >> 8 << 8 >> 8 << 8);
            if (currentShort - (currentShort >> 8 << 8) - lastDigit <= 127) {
                result[i] = (byte) (currentShort - (currentShort >> 8 << 8) - lastDigit);
            } else {
                result[i] = (byte) (currentShort - (currentShort >> 8 << 8) - lastDigit - 256);
            }

            currentShort >>= 8;
        }

        return result;
    }

    /**
     * Eight-byte little-endian form of a long; passing the array elements in order to bytesToLong
     * restores it.
     */
    public static byte[] toBytes(long a) {
        byte[] result = new byte[8];
        long currentShort = a;

        for (int i = 0; i < 8; ++i) {
            long lastDigit = (currentShort >> 8 << 8) - (currentShort >> 8 << 8 >> 8 << 8);
            if (currentShort - (currentShort >> 8 << 8) - lastDigit <= 127L) {
                result[i] = (byte) ((int) (currentShort - (currentShort >> 8 << 8) - lastDigit));
            } else {
                result[i] = (byte) ((int) (currentShort - (currentShort >> 8 << 8) - lastDigit - 256L));
            }

            currentShort >>= 8;
        }

        return result;
    }

    /**
     * Joins two bytes into a short with b as the high byte and a as the low one. Negative bytes
     * are first raised by 256 to their unsigned value, so (0x34, 0x12) gives 0x1234 and (-1, -1)
     * gives -1 after the narrowing cast.
     */
    public static short bytesToShort(byte a, byte b) {
        short a2;
        if (b >= 0) {
            a2 = (short) (b + 0);
        } else {
            a2 = (short) (b + 0 + 256);
        }

        a2 = (short) (a2 << 8);
        if (a >= 0) {
            a2 = (short) (a2 + a);
        } else {
            a2 = (short) (a2 + a + 256);
        }

        return a2;
    }

    /**
     * Builds an int from four bytes, with d most significant and a least, each read as unsigned
     * 0..255. The last shift lets d's top bit become the sign, so (-1,-1,-1,-1) is -1.
     */
    public static int bytesToInt(byte a, byte b, byte c, byte d) {
        int a2;
        if (d >= 0) {
            a2 = d + 0;
        } else {
            a2 = d + 0 + 256;
        }

        a2 <<= 8;
        if (c >= 0) {
            a2 += c;
        } else {
            a2 += c + 256;
        }

        a2 <<= 8;
        if (b >= 0) {
            a2 += b;
        } else {
            a2 += b + 256;
        }

        a2 <<= 8;
        if (a >= 0) {
            a2 += a;
        } else {
            a2 += a + 256;
        }

        return a2;
    }

    /**
     * Long counterpart with h as the most significant byte and a as the least; each byte is taken
     * as unsigned before it is added.
     */
    public static long bytesToLong(byte a, byte b, byte c, byte d, byte e, byte f, byte g, byte h) {
        long a2;
        if (h >= 0) {
            a2 = (long) h + 0L;
        } else {
            a2 = (long) h + 0L + 256L;
        }

        a2 <<= 8;
        if (g >= 0) {
            a2 += (long) g;
        } else {
            a2 += (long) g + 256L;
        }

        a2 <<= 8;
        if (f >= 0) {
            a2 += (long) f;
        } else {
            a2 += (long) f + 256L;
        }

        a2 <<= 8;
        if (e >= 0) {
            a2 += (long) e;
        } else {
            a2 += (long) e + 256L;
        }

        a2 <<= 8;
        if (d >= 0) {
            a2 += (long) d;
        } else {
            a2 += (long) d + 256L;
        }

        a2 <<= 8;
        if (c >= 0) {
            a2 += (long) c;
        } else {
            a2 += (long) c + 256L;
        }

        a2 <<= 8;
        if (b >= 0) {
            a2 += (long) b;
        } else {
            a2 += (long) b + 256L;
        }

        a2 <<= 8;
        if (a >= 0) {
            a2 += (long) a;
        } else {
            a2 += (long) a + 256L;
        }

        return a2;
    }

    /**
     * Returns a value in [0, bound) for a positive bound. nextInt() % bound lies strictly between
     * -bound and bound, and negatives are flipped, so with bound 5 a raw remainder of -3 gives 3.
     * A bound of 0 throws ArithmeticException from the remainder.
     */
    public static int randomBelow(int bound) {
        int result = random.nextInt() % bound;
        if (result < 0) {
            result = -result;
        }

        return result;
    }

    public static int min(int a, int b) {
        return a <= b ? a : b;
    }

    public static int max(int a, int b) {
        return a >= b ? a : b;
    }

    /**
     * Icon 7 for types 1 and 3, icon 8 for every other type.
     */
    public static int dailyCheckboxIcon(int type) {
        return type != 1 && type != 3 ? 8 : 7;
    }

    /**
     * Icon 8 when flag is set and 7 when clear, the same pair dailyCheckboxIcon chooses from.
     */
    public static int checkboxIcon(boolean flag) {
        return !flag ? 7 : 8;
    }

    /**
     * Each formatXGroup helper wraps the owner's label for a setting index in parentheses and
     * returns (error) for indices it does not cover; here only 0 to 2 are covered.
     */
    public static String formatFirstGroup(byte b, MainCanvas owner) {
        if (b == 0) {
            return "(" + owner.colorRed + ")";
        } else if (b == 1) {
            return "(" + owner.silverLabel + ")";
        } else {
            return b == 2 ? "(" + owner.colorBlue6 + ")" : "(error)";
        }
    }

    /**
     * Covers indices 0 to 3.
     */
    public static String formatSecondGroup(byte b, MainCanvas owner) {
        if (b == 0) {
            return "(" + owner.sizeVerySmall + ")";
        } else if (b == 1) {
            return "(" + owner.sizeSmall + ")";
        } else if (b == 2) {
            return "(" + owner.sizeMedium + ")";
        } else {
            return b == 3 ? "(" + owner.sizeLarge + ")" : "(error)";
        }
    }

    /**
     * Only 0 and 1 are covered.
     */
    public static String formatThirdGroup(byte b, MainCanvas owner) {
        if (b == 0) {
            return "(" + owner.alignLeft + ")";
        } else {
            return b == 1 ? "(" + owner.alignCenter + ")" : "(error)";
        }
    }

    /**
     * Index 0 gives the off label, and 1 to 9 give the matching delay label.
     */
    public static String formatFourthGroup(byte b, MainCanvas owner) {
        if (b == 0) {
            return "(" + owner.offLabel + ")";
        } else if (b == 1) {
            return "(" + owner.delay1s + ")";
        } else if (b == 2) {
            return "(" + owner.delay2s + ")";
        } else if (b == 3) {
            return "(" + owner.delay3s + ")";
        } else if (b == 4) {
            return "(" + owner.delay4s + ")";
        } else if (b == 5) {
            return "(" + owner.delay5s + ")";
        } else if (b == 6) {
            return "(" + owner.delay6s + ")";
        } else if (b == 7) {
            return "(" + owner.delay7s + ")";
        } else if (b == 8) {
            return "(" + owner.delay8s + ")";
        } else {
            return b == 9 ? "(" + owner.delay9s + ")" : "(error)";
        }
    }

    /**
     * Covers indices 0 to 6.
     */
    public static String formatFifthGroup(byte b, MainCanvas owner) {
        if (b == 0) {
            return "(" + owner.interval2 + ")";
        } else if (b == 1) {
            return "(" + owner.interval4 + ")";
        } else if (b == 2) {
            return "(" + owner.interval6 + ")";
        } else if (b == 3) {
            return "(" + owner.interval10 + ")";
        } else if (b == 4) {
            return "(" + owner.interval2to6 + ")";
        } else if (b == 5) {
            return "(" + owner.interval4to10 + ")";
        } else {
            return b == 6 ? "(" + owner.interval10to20 + ")" : "(error)";
        }
    }

    /**
     * Covers indices 0 to 22.
     */
    public static String formatSixthGroup(byte b, MainCanvas owner) {
        if (b == 0) {
            return "(" + owner.colorBlack + ")";
        } else if (b == 1) {
            return "(" + owner.colorWhite + ")";
        } else if (b == 2) {
            return "(" + owner.colorRedPlain + ")";
        } else if (b == 3) {
            return "(" + owner.colorRed2 + ")";
        } else if (b == 4) {
            return "(" + owner.colorBrown + ")";
        } else if (b == 5) {
            return "(" + owner.colorYellow + ")";
        } else if (b == 6) {
            return "(" + owner.colorYellow2 + ")";
        } else if (b == 7) {
            return "(" + owner.colorOrange + ")";
        } else if (b == 8) {
            return "(" + owner.colorOrange2 + ")";
        } else if (b == 9) {
            return "(" + owner.colorGreen + ")";
        } else if (b == 10) {
            return "(" + owner.colorGreen2 + ")";
        } else if (b == 11) {
            return "(" + owner.colorGreen3 + ")";
        } else if (b == 12) {
            return "(" + owner.colorGreen4 + ")";
        } else if (b == 13) {
            return "(" + owner.colorBlue + ")";
        } else if (b == 14) {
            return "(" + owner.colorBlue2 + ")";
        } else if (b == 15) {
            return "(" + owner.colorBlue3 + ")";
        } else if (b == 16) {
            return "(" + owner.colorBlue4 + ")";
        } else if (b == 17) {
            return "(" + owner.colorBlue5 + ")";
        } else if (b == 18) {
            return "(" + owner.colorPurple + ")";
        } else if (b == 19) {
            return "(" + owner.colorSexy1 + ")";
        } else if (b == 20) {
            return "(" + owner.themeSexy2 + ")";
        } else if (b == 21) {
            return "(" + owner.themeSexy3 + ")";
        } else {
            return b == 22 ? "(" + owner.themeSexy4 + ")" : "(error)";
        }
    }

    /**
     * Covers indices 0 to 9.
     */
    public static String formatSeventhGroup(byte b, MainCanvas owner) {
        if (b == 0) {
            return "(" + owner.progress10 + ")";
        } else if (b == 1) {
            return "(" + owner.rangeLabel20 + ")";
        } else if (b == 2) {
            return "(" + owner.progress30 + ")";
        } else if (b == 3) {
            return "(" + owner.range40 + ")";
        } else if (b == 4) {
            return "(" + owner.rangePct50 + ")";
        } else if (b == 5) {
            return "(" + owner.rangeLabel60 + ")";
        } else if (b == 6) {
            return "(" + owner.rangePct70 + ")";
        } else if (b == 7) {
            return "(" + owner.range0To80Label + ")";
        } else if (b == 8) {
            return "(" + owner.rangePct90 + ")";
        } else {
            return b == 9 ? "(" + owner.range100 + ")" : "(error)";
        }
    }

    /**
     * Types 0 and 1 give 8 and type 2 gives 0; every other value, including 3 and negatives, gives
     * 16.
     */
    public static byte sizeForType(byte b) {
        if (b == 0) {
            return 8;
        } else if (b == 1) {
            return 8;
        } else if (b == 2) {
            return 0;
        } else {
            return (byte) (b == 3 ? 16 : 16);
        }
    }

    /**
     * Compares the first eight bytes of both arrays, so each needs at least eight elements. With
     * flag set, a zero in a acts as a wildcard and only a's non-zero bytes must equal b; without
     * it all eight must match. a = {1,0,...} matches b = {1,5,...} only with the flag.
     */
    public static boolean matchBytes(byte[] a, byte[] b, boolean flag) {
        boolean result = true;

        for (int i = 0; i < 8; ++i) {
            if (flag) {
                if (a[i] != 0 && a[i] != b[i]) {
                    result = false;
                    break;
                }
            } else if (a[i] != b[i]) {
                result = false;
                break;
            }
        }

        return result;
    }

    /**
     * Returns a copy of the same length with one position zeroed, leaving source unchanged. An
     * index outside the array throws ArrayIndexOutOfBoundsException.
     */
    public static byte[] copyWithZeroAt(byte[] source, byte index) {
        byte[] result = new byte[source.length];

        for (int i = 0; i < result.length; ++i) {
            result[i] = source[i];
        }

        result[index] = 0;
        return result;
    }

    /**
     * Types 0 and 1 map to fixed codes. Types 2 and 3 pick a code by length, with limits at 10000
     * and 20000: type 2 with length 15000 gives 28 and type 3 with 25000 gives 31. Any other type
     * yields 1.
     */
    public static int codeForType(byte type, int length) {
        if (type == 0) {
            return 22;
        } else if (type == 1) {
            return 23;
        } else if (type == 2) {
            if (length <= 10000) {
                return 24;
            } else {
                return length <= 20000 ? 28 : 30;
            }
        } else if (type == 3) {
            if (length <= 10000) {
                return 25;
            } else {
                return length <= 20000 ? 29 : 31;
            }
        } else {
            return 1;
        }
    }

    /**
     * Returns a new Card with updated repetitions, ease, due day, last review day, status and
     * countdown after a review graded by action 1, 2 or 3. Identity, text, flags, offset, record
     * index and good/bad counts are carried over, and any other action returns an equal copy. Days
     * are integer day numbers compared with MainCanvas.today.
     */
    public static Card advanceState(int action, Card card) {
        int today = MainCanvas.today;
        int repetitions = card.getRepetitions();
        int dueDay = card.getDueDay();
        int lastDay = card.getLastReviewDay();
        int ease = card.getEase();
        byte status = card.getStatus();
        byte countdown = card.getCountdown();
        // On the first review, action 1 schedules the card 3 to 7 days ahead with ease
        // 20001-22000, and action 2 schedules it 1 to 4 days ahead with ease 12000-13999. Action 3
        // schedules it 1 to 2 days ahead with ease 4000-5999 and resets countdown to 1.
        if (repetitions == 0) {
            switch (action) {
                case 1:
                    ++repetitions;
                    --countdown;
                    dueDay = today + 3 + randomBelow(5);
                    lastDay = today;
                    ease = 20001 + randomBelow(2000);
                    // Actions 1 and 2 change status 0 to 2 and status 1 to 3; any other status,
                    // and action 3, leave it as it is.
                    if (status == 0) {
                        status = 2;
                    }

                    if (status == 1) {
                        status = 3;
                    }
                    break;
                case 2:
                    ++repetitions;
                    --countdown;
                    dueDay = today + 1 + randomBelow(4);
                    lastDay = today;
                    ease = 12000 + randomBelow(2000);
                    if (status == 0) {
                        status = 2;
                    }

                    if (status == 1) {
                        status = 3;
                    }
                    break;
                case 3:
                    ++repetitions;
                    countdown = 1;
                    dueDay = today + 1 + randomBelow(2);
                    lastDay = today;
                    ease = 4000 + randomBelow(2000);
                    break;
            }
        } else {
            switch (action) {
                case 1:
                    ++repetitions;
                    --countdown;
                    // Ease moves a third of the way toward 30000; from 20000 it becomes 70000/3 =
                    // 23333.
                    ease = (30000 + 2 * ease) / 3;
                    if (dueDay <= today) {
                        // When the card is due or overdue, the new interval is
                        // 2*previousInterval*ease/35000 days plus one. With lastDay 100, dueDay
                        // 110, today 110, ease 23333 and a random 0, 2*(10*23333)/35000 = 13, so
                        // dueDay becomes 124.
                        dueDay = today + 2 * ((dueDay - lastDay + randomBelow(3)) * ease) / 35000 + 1;
                    } else {
                        // When the card is reviewed early, the computed date is averaged 1:2 with
                        // today plus the previous interval, which keeps the result closer to the
                        // old spacing.
                        dueDay = (today + 2 * ((dueDay - lastDay + randomBelow(3)) * ease) / 35000 + 1 + (today + dueDay - lastDay) * 2) / 3;
                    }

                    // Intervals over 364 days are replaced by a random 320 to 363 days.
                    if (dueDay - today > 364) {
                        dueDay = today + 320 + randomBelow(44);
                    }

                    lastDay = today;
                    if (status == 0) {
                        status = 2;
                    }

                    if (status == 1) {
                        status = 3;
                    }
                    break;
                case 2:
                    ++repetitions;
                    --countdown;
                    // Grade 2 moves ease a third of the way toward 15000 and divides by 45000,
                    // giving shorter intervals than grade 1.
                    ease = (15000 + 2 * ease) / 3;
                    if (dueDay <= today) {
                        dueDay = today + (2 * ((dueDay - lastDay + randomBelow(2)) * ease) / 45000);
                        // A zero-day interval is raised to one day, so the card does not fall due
                        // again on the same day.
                        if (dueDay == today) {
                            ++dueDay;
                        }
                    } else {
                        int candidate = today + (2 * ((dueDay - lastDay + randomBelow(2)) * ease) / 45000);
                        if (candidate == today) {
                            ++candidate;
                        }

                        // Same 1:2 averaging with the previous spacing as the early-review branch
                        // of action 1.
                        dueDay = (candidate + (today + dueDay - lastDay) * 2) / 3;
                    }

                    if (dueDay - today > 364) {
                        dueDay = today + 320 + randomBelow(44);
                    }

                    lastDay = today;
                    if (status == 0) {
                        status = 2;
                    }

                    if (status == 1) {
                        status = 3;
                    }
                    break;
                case 3:
                    ++repetitions;
                    countdown = 1;
                    // Action 3 cuts ease to two thirds, sets the due day to today plus half the
                    // previous interval and sets countdown to 1; status is unchanged. A 1-day
                    // interval halves to 0, making the card due today.
                    ease = (0 + 2 * ease) / 3;
                    dueDay = today + (dueDay - lastDay) / 2;
                    lastDay = today;
            }
        }

        return new Card(card.getId(), card.getQuestion(), card.getAnswer(), repetitions, ease, dueDay, lastDay, status, card.isStored(), card.isIncluded(), countdown, card.getOffset(), card.getRecordIndex(), card.getGood(), card.getBad());
    }

    /**
     * Builds a preview of the form q1 - a1 ; q2 - a2 from two randomly chosen Library entries,
     * which may be the same entry. Any part longer than 25 characters is cut to 25 and followed by
     * three dots. An empty vector makes randomBelow divide by zero.
     */
    public static String summarizeEntries(Vector entries) {
        String result = "";
        int size = entries.size();
        int idx1 = randomBelow(size);
        int idx2 = randomBelow(size);
        String question1 = ((Library) entries.elementAt(idx1)).getQuestion();
        String answer1 = ((Library) entries.elementAt(idx1)).getAnswer();
        String question2 = ((Library) entries.elementAt(idx2)).getQuestion();
        String answer2 = ((Library) entries.elementAt(idx2)).getAnswer();
        if (question1.length() <= 25) {
            result = result + question1;
        } else {
            result = result + question1.substring(0, 25) + "...";
        }

        result = result + " - ";
        if (answer1.length() <= 25) {
            result = result + answer1;
        } else {
            result = result + answer1.substring(0, 25) + "...";
        }

        result = result + " ; ";
        if (question2.length() <= 25) {
            result = result + question2;
        } else {
            result = result + question2.substring(0, 25) + "...";
        }

        result = result + " - ";
        if (answer2.length() <= 25) {
            result = result + answer2;
        } else {
            result = result + answer2.substring(0, 25) + "...";
        }

        return result;
    }

    /**
     * Null passes through as null. Carriage returns become '¶' first, and text without any '[' is
     * returned after only that change; otherwise the loop on ']' runs and then every '[' is
     * removed.
     */
    public static String stripBrackets(String text) {
        if (text == null) {
            return null;
        } else {
            String s = text.replace('\r', '¶');
            if (s.lastIndexOf("[".charAt(0)) == -1) {
                return s;
            } else {
                char c = "]".charAt(0);

                int k1;
                while ((k1 = s.lastIndexOf(c)) != -1) {
                    int j1 = s.lastIndexOf(c, k1 - 1);
                    if (j1 == -1) {
                        System.out.println("error in prechroustejStringSLinkyNaBezLinku, pripad A");
                        break;
                    }

                    s = new String(s.substring(0, j1) + s.substring(k1 + 1, s.length()));
                }

                c = "[".charAt(0);

                int i1;
                // Each pass finds the last remaining '[' with lastIndexOf and cuts it out, until
                // none remain.
                while ((i1 = s.lastIndexOf(c)) != -1) {
                    s = new String(s.substring(0, i1) + s.substring(i1 + 1, s.length()));
                }

                return s;
            }
        }
    }

    /**
     * Turns the '¶' marker back into newlines, reversing escapeNewlines.
     */
    public static String unescapeNewlines(String text) {
        return text.replace('¶', '\n');
    }

    /**
     * Stores newlines as '¶', the same marker stripBrackets uses for carriage returns, so
     * unescapeNewlines can bring the text back.
     */
    public static String escapeNewlines(String text) {
        return text.replace('\n', '¶');
    }

    /**
     * Appends to the last Paginator in vector, which must be non-empty. It first adds an optional
     * section headed by str1 holding the values selected by indices, then a section headed by str2
     * holding every string of data. Headers are added as type 0 items and entries as type 70.
     */
    public static void addEntries(Vector vector, short[] indices, String str1, String str2, String[] values, String[] data) {
        if (indices != null) {
            ((Paginator) vector.lastElement()).addItem(new ItemImage(0, str1));

            // indices hold positions into values, so each one must lie within the bounds of
            // values.
            for (int i = 0; i < indices.length; ++i) {
                ((Paginator) vector.lastElement()).addItem(new ItemImage(70, values[indices[i]]));
            }
        }

        ((Paginator) vector.lastElement()).addItem(new ItemImage(0, str2));

        for (int i = 0; i < data.length; ++i) {
            ((Paginator) vector.lastElement()).addItem(new ItemImage(70, data[i]));
        }
    }

    /**
     * Returns the position of the first element that is the very same String object as target, or
     * -1. == compares references, not contents.
     */
    public static short indexOfString(String target, String[] array) {
        short result = -1;

        for (short i = 0; i < array.length; ++i) {
            if (target == array[i]) {
                result = i;
                break;
            }
        }

        return result;
    }

    /**
     * Month is 1-based; February always has 28 days, and a month outside 1..12 throws.
     */
    public static int daysInMonth(int month) {
        int[] days = new int[]{31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
        return days[month - 1];
    }

    /**
     * Month here is a running count where 1 is January of the base year in the code and every 12
     * adds a year: 13 maps to base year + 1 and, through monthOf, to month 1.
     */
    public static int yearOf(int month) {
        return (month - 1) / 12 + 2010;
    }

    /**
     * Calendar month 1..12 of the running month count: 24 gives 12 and 25 gives 1.
     */
    public static int monthOf(int month) {
        return (month - 1) % 12 + 1;
    }

    /**
     * Maps a valid code to 1000000 and anything else, including null, to -1.
     */
    public final int checkCode(String s) {
        return this.isValidCode(s) ? 1000000 : -1;
    }

    /**
     * Returns the array element when the index is in range and the fallback otherwise; a null
     * array throws NullPointerException.
     */
    public static String pickOrDefault(int _i, String[] _a, String _s) {
        return _i < 0 || _i >= _a.length ? _s : _a[_i];
    }

    /**
     * Gives the 1-based position, within the last Paginator's items, of the first item whose text
     * is the same object as labels[index]. An out-of-range index or no match gives -1. Because the
     * comparison is by identity, equal strings built separately do not match.
     */
    public static int findIndex(int index, Vector entries, String[] labels) {
        if (index >= 0 && index < labels.length) {
            String target = labels[index];
            Vector items = ((Paginator) entries.lastElement()).getItems();

            for (int i = 0; i < items.size(); ++i) {
                if (((ItemImage) items.elementAt(i)).getText() == target) {
                    return i + 1;
                }
            }
        }

        return -1;
    }

    public static boolean looksLikeEmail(String text) {
        if (text == null) {
            return false;
        } else {
            boolean atSeen = false;
            boolean afterAt = false;
            boolean result = false;

            for (int i = 0; i < text.length(); ++i) {
                if (result == true) {
                    return true;
                }

                if (afterAt == true && text.charAt(i) == (new String(".")).charAt(0)) {
                    result = true;
                }

                if (atSeen == true) {
                    afterAt = true;
                }

                if (i > 0 && text.charAt(i) == (new String("@")).charAt(0)) {
                    atSeen = true;
                }
            }

            return false;
        }
    }

    /**
     * XXTEA round function: it mixes the neighbouring words p and e with the running sum q and a
     * key word chosen by (r & 3) ^ s.
     */
    private static int mix(int p, int e, int q, int r, int s, int[] t) {
        return (p >>> 5 ^ e << 2) + (e >>> 3 ^ p << 4) ^ (q ^ e) + (t[r & 3 ^ s] ^ p);
    }

    /**
     * Reads a 20-symbol code, ignoring dashes and case, into 96 bits and decrypts them with the
     * key. It accepts the code only if the three resulting words stand in fixed XOR relations to
     * each other.
     */
    final boolean isValidCode(String s) {
        if (s == null) {
            return false;
        } else {
            int[] block = new int[3];
            int errorPos = 0;
            int i = -1;
            int count = 0;
            int bits = 0;
            int checksum = 0;
            int result;

            // Decode the base-32 symbols into three 32-bit words
            while (true) {
                // Ends with result 0 when the string runs out; only a zero result goes on to
                // decryption.
                ++i;
                if (s.length() <= i) {
                    result = 0;
                    break;
                }

                int symbol = 0;
                check:
                {
                    if (s.charAt(i) != '-') {
                        // Linear search: symbol becomes the character's index in alphabet, or 32
                        // when the character is absent.
                        for (; symbol < 32 && this.alphabet.charAt(symbol) != s.toUpperCase().charAt(i); ++symbol) {
                        }

                        // An unknown character records its position and leaves the loop through
                        // the label, with that position as the result.
                        if (symbol >= 32) {
                            errorPos = i;
                            break check;
                        }

                        ++count;
                        // Running XOR of all symbols, checked after the twentieth symbol.
                        checksum ^= symbol;
                        // Symbols are packed 5 bits at a time. Six fill 30 bits and the seventh
                        // adds its top 2 bits to complete block[0], keeping its last 3 bits. Five
                        // more bring this to 28 bits and the thirteenth adds 4 bits for block[1],
                        // keeping 1 bit. Six more reach 31 bits and the twentieth adds its low bit
                        // for block[2].
                        switch (count) {
                            case 7:
                                block[0] = bits << 2 | symbol >>> 3;
                                bits = symbol & 7;
                                break;
                            case 13:
                                block[1] = bits << 4 | symbol >>> 1;
                                bits = symbol & 1;
                                break;
                            case 20:
                                bits = bits << 1 | symbol & 1;
                                block[2] = bits;
                                break;
                            default:
                                bits <<= 5;
                                bits |= symbol;
                        }
                    }

                    // The loop ends here once count reaches 20, so no symbol after the twentieth
                    // is read.
                    if (count != 20) {
                        continue;
                    }

                    // Bits 1 to 4 of the symbol XOR must be zero; otherwise the result becomes -1
                    // and the code is rejected.
                    if ((checksum & 30) > 0) {
                        errorPos = -1;
                    }
                }

                result = errorPos;
                break;
            }

            if (result != 0) {
                return false;
            } else {
                // XXTEA-style decryption of the decoded block
                int[] _s = this.key;
                // y holds the current first word, which each round needs before block[0] is
                // updated.
                int y = block[0];
                // sum starts at a fixed value and changes by a constant after each of the 23
                // rounds, and each round updates the words in the order 2, 1, 0.
                int sum = 922480543;

                for (int itr = 1; itr <= 23; ++itr) {
                    // Bits 2-3 of sum choose which key words this round uses.
                    int p = sum >>> 2 & 3;
                    int z = block[2] -= mix(block[1], y, sum, 2, p, _s);
                    int x = block[1] -= mix(block[0], z, sum, 1, p, _s);
                    y = block[0] -= mix(block[2], x, sum, 0, p, _s);
                    sum -= -1640531527;
                }

                // The code is accepted only when the pairwise XORs of the decrypted words equal
                // the three fixed constants.
                return (block[0] ^ block[1]) == -252645136 && (block[0] ^ block[2]) == -65536 && (block[1] ^ block[2]) == 252702960;
            }
        }
    }
}
