/*
 * Runs one of two timed drawing loops on its own thread and holds static helpers for byte packing,
 * bounded random numbers, bracketed label lookups, month arithmetic, stepping a GameState forward,
 * and checking a registration code. The caller sets mode before run starts. Mode 0 sweeps a shaded
 * disc on the owner's graphics, then writes the item count (or a fixed label) and updates the
 * owner's counters. Mode 1 grows a ring around centerX, centerY and fires the owner's action -6
 * after a long enough hold. Other threads stop these loops by setting state or phase to 2, and run
 * sets mode back to -1 when it ends so the task can be started again. The byte helpers put the
 * least significant byte first, and the bytesTo methods read that same order back.
 */
package Obnedor;

import java.util.Date;
import java.util.Random;
import java.util.Vector;

public final class AnimationTask implements Runnable {
   /**
    * Set to 1 while the mode 0 sweep runs and back to 0 when it ends; a value of 2, checked after
    * each frame, ends the sweep and skips the text updates.
    */
   public int state = 0;
   /**
    * Cleared when the sweep starts; if it is true once the sweep finishes, the second text update,
    * counter draw and shift are done.
    */
   public boolean pending;
   /**
    * Set to 1 while the mode 1 press loop runs; a value of 2 cancels it before the action fires;
    * reset to 0 at the end.
    */
   public int phase = 0;
   /**
    * Centre of the mode 1 ring, read once when that branch starts.
    */
   public int centerX;
   public int centerY;
   /**
    * Picks the branch run takes; any value other than 0 or 1 only resets it to -1.
    */
   public int mode = -1;
   private GameView owner;
   private static Random random = new Random();
   /**
    * Four key words passed to mixRound during verifyCode.
    */
   private int[] key;
   /**
    * Each character's index in this 32-symbol string is its 5-bit value in verifyCode.
    */
   private String alphabet;

   public AnimationTask(GameView owner) {
      this.key = new int[]{0, 0, 0, 0};
      this.alphabet = "123456789ABCDEFHIJKLMNPQRSTUWXYZ";
      this.owner = owner;
   }

   public final void run() {
      if(this.mode == 0) {
         this.state = 1;
         this.pending = false;

         try {
            // With animationFrames at 0 the body never runs, so the divisions inside it are never
            // reached; with 2 the sweep takes 40 frames of about 50 ms each, roughly two seconds.
            for(int step = 0; step < this.owner.animationFrames * 20; ++step) {
               // Grey level rises with the step: step 0 gives 155, and with 40 frames the last
               // step gives 39*85/40 + 155 = 237.
               int shade = step * 85 / (this.owner.animationFrames * 20) + 155;
               this.owner.graphics.setColor(shade, shade, shade);
               // The wedge starts at 90 degrees, the top, and its start moves clockwise by
               // 360/(frames*20) each step, while its width is 360/(frames*10), twice the step, so
               // neighbouring wedges overlap; with 40 frames that is a 9 degree step and an 18
               // degree wedge.
               this.owner.graphics.fillArc(15, 1, this.owner.diameter - 3, this.owner.diameter - 3, 90 - step * 360 / (this.owner.animationFrames * 20), -360 / (this.owner.animationFrames * 10));
               this.owner.repaint(15, 1, this.owner.diameter - 3, this.owner.diameter - 3);
               // serviceRepaints waits until the queued repaint is done, so each frame appears
               // before the sleep.
               this.owner.serviceRepaints();
               Thread.sleep(50L);
               if(this.state == 2) {
                  break;
               }
            }

            // Skipped when the sweep was stopped. Layout 20 writes at textY1, other layouts at
            // textY2. Display kind 1 writes a fixed label and leaves both counters untouched;
            // other kinds write the item count and copy it into each counter that exists.
            if(this.state == 1) {
               if(this.owner.layoutMode == 20) {
                  if(this.owner.displaySettings.kind == 1) {
                     this.owner.drawText(this.owner.graphics, 0, this.owner.textY1, "hodiny");
                  } else {
                     this.owner.drawText(this.owner.graphics, 0, this.owner.textY1, String.valueOf(this.owner.items.size()));
                     if(this.owner.counterA != null) {
                        this.owner.counterA.setValue(String.valueOf(this.owner.items.size()));
                     }

                     if(this.owner.counterB != null) {
                        this.owner.counterB.setValue(String.valueOf(this.owner.items.size()));
                     }
                  }
               } else if(this.owner.displaySettings.kind == 1) {
                  this.owner.drawText(this.owner.graphics, 0, this.owner.textY2, "hodiny");
               } else {
                  this.owner.drawText(this.owner.graphics, 0, this.owner.textY2, String.valueOf(this.owner.items.size()));
                  if(this.owner.counterA != null) {
                     this.owner.counterA.setValue(String.valueOf(this.owner.items.size()));
                  }

                  if(this.owner.counterB != null) {
                     this.owner.counterB.setValue(String.valueOf(this.owner.items.size()));
                  }
               }

               // The full repaint is only needed when at least one frame was drawn.
               if(this.owner.animationFrames != 0) {
                  this.owner.repaint();
                  this.owner.serviceRepaints();
               }
            }

            // Repeats the same text and counter update, then draws counterB and shifts the owner
            // by 40 in layout 20 or by 140 otherwise.
            if(this.state == 1 && (this.pending || this.owner.finished)) {
               if(this.owner.layoutMode == 20) {
                  if(this.owner.displaySettings.kind == 1) {
                     this.owner.drawText(this.owner.graphics, 0, this.owner.textY1, "hodiny");
                  } else {
                     this.owner.drawText(this.owner.graphics, 0, this.owner.textY1, String.valueOf(this.owner.items.size()));
                     if(this.owner.counterA != null) {
                        this.owner.counterA.setValue(String.valueOf(this.owner.items.size()));
                     }

                     if(this.owner.counterB != null) {
                        this.owner.counterB.setValue(String.valueOf(this.owner.items.size()));
                     }
                  }
               } else if(this.owner.displaySettings.kind == 1) {
                  this.owner.drawText(this.owner.graphics, 0, this.owner.textY2, "hodiny");
               } else {
                  this.owner.drawText(this.owner.graphics, 0, this.owner.textY2, String.valueOf(this.owner.items.size()));
                  if(this.owner.counterA != null) {
                     this.owner.counterA.setValue(String.valueOf(this.owner.items.size()));
                  }

                  if(this.owner.counterB != null) {
                     this.owner.counterB.setValue(String.valueOf(this.owner.items.size()));
                  }
               }

               this.owner.drawCounter(this.owner.graphics, this.owner.counterB);
               if(this.owner.layoutMode == 20) {
                  this.owner.shift(40, 0);
               } else {
                  this.owner.shift(140, 0);
               }
            }
         } catch (InterruptedException ignored) {
         }

         // Reached after normal completion, a stop or an interrupt, so state never stays at 1.
         this.state = 0;
      } else if(this.mode == 1) {
         this.phase = 1;
         // Local copies keep the ring in place even if centerX or centerY change during the press.
         int x = this.centerX;
         int y = this.centerY;
         long start = (new Date()).getTime();

         try {
            // Long-press indicator: after 300 ms a ring is drawn, after 700 ms the action fires
            while(true) {
               // Nothing is drawn during the first 300 ms.
               if((new Date()).getTime() - start >= 300L) {
                  // Radius is 28 by default, 44 when either hint exceeds 299 and 70 when either
                  // exceeds 500; the later test wins, so a 360 by 640 hint gives 70.
                  int radius = 28;
                  if(this.owner.widthHint > 299 || this.owner.heightHint > 299) {
                     radius = 44;
                  }

                  if(this.owner.widthHint > 500 || this.owner.heightHint > 500) {
                     radius = 70;
                  }

                  this.owner.graphics.setColor(150, 150, 220);
                  // The arc sweep grows by 360 degrees per 350 ms after the 300 ms mark and max
                  // clamps it at a full circle; at 475 ms it is -360*175/350 = -180, half a ring.
                  // The eight arcs, each shifted by a pixel, give a thicker line.
                  this.owner.graphics.drawArc(x - radius, y - radius, radius << 1, radius << 1, 90, max((int)(-360L * ((new Date()).getTime() - start - 300L) / 350L), -360));
                  this.owner.graphics.drawArc(x - radius + 1, y - radius + 1, (radius << 1) - 2, (radius << 1) - 2, 90, max((int)(-360L * ((new Date()).getTime() - start - 300L) / 350L), -360));
                  this.owner.graphics.drawArc(x - radius + 1, y - radius, radius << 1, radius << 1, 90, max((int)(-360L * ((new Date()).getTime() - start - 300L) / 350L), -360));
                  this.owner.graphics.drawArc(x - radius + 2, y - radius + 1, (radius << 1) - 2, (radius << 1) - 2, 90, max((int)(-360L * ((new Date()).getTime() - start - 300L) / 350L), -360));
                  this.owner.graphics.drawArc(x - radius - 1, y - radius, radius << 1, radius << 1, 90, max((int)(-360L * ((new Date()).getTime() - start - 300L) / 350L), -360));
                  this.owner.graphics.drawArc(x - radius, y - radius + 1, (radius << 1) - 2, (radius << 1) - 2, 90, max((int)(-360L * ((new Date()).getTime() - start - 300L) / 350L), -360));
                  this.owner.graphics.drawArc(x - radius, y - radius - 1, radius << 1, radius << 1, 90, max((int)(-360L * ((new Date()).getTime() - start - 300L) / 350L), -360));
                  this.owner.graphics.drawArc(x - radius + 1, y - radius, (radius << 1) - 2, (radius << 1) - 2, 90, max((int)(-360L * ((new Date()).getTime() - start - 300L) / 350L), -360));
                  this.owner.graphics.setStrokeStyle(0);
                  // The dirty area runs from 10 pixels left of and above the ring's box to 5
                  // pixels past it, which covers the offset arcs.
                  this.owner.repaint(x - radius - 10, y - radius - 10, (radius << 1) + 15, (radius << 1) + 15);
                  this.owner.serviceRepaints();
               }

               // Polls every 10 ms, so a cancel or the timeout takes effect within about one tick.
               Thread.sleep(10L);
               // Cancel is checked before the timeout, so a cancel seen on the same tick stops the
               // action.
               if(this.phase == 2) {
                  break;
               }

               // The ring is complete at 650 ms; after 700 ms the owner's timerState is cleared
               // and action -6 is applied once.
               if((new Date()).getTime() - start > 700L) {
                  this.owner.timerState = 0;
                  this.owner.applyAction(-6);
                  break;
               }
            }
         } catch (InterruptedException ignored) {
         }

         this.phase = 0;
      }

      // Both branches end here, so calling run again without setting mode does nothing.
      this.mode = -1;
   }

   // Little-endian encoding
   public static byte[] shortToBytes(short value) {
      // Each step takes the low 8 bits as value minus value with its low byte cleared (0..255),
      // and subtracts 256 from 128..255 to fit a signed byte. For 4660 the low byte is 4660 - 4608
      // = 52, and the next is 18.
      byte[] bytes = new byte[2];
      short rest = (short)(value >> 8 << 8);
      if(value - rest <= 127) {
         bytes[0] = (byte)(value - rest);
      } else {
         bytes[0] = (byte)(value - rest - 256);
      }

      // The arithmetic shift keeps the sign, so -1 gives 255 in both steps and thus byte -1 twice.
      short current = (short)(rest >> 8);
      rest = (short)(current >> 8 << 8);
      if(current - rest <= 127) {
         bytes[1] = (byte)(current - rest);
      } else {
         bytes[1] = (byte)(current - rest - 256);
      }

      return bytes;
   }

   // Little-endian encoding
   public static byte[] intToBytes(int value) {
      // Same byte-by-byte scheme as shortToBytes over four bytes; 300 becomes {44, 1, 0, 0}.
      byte[] bytes = new byte[4];
      int rest = value >> 8 << 8;
      if(value - rest <= 127) {
         bytes[0] = (byte)(value - rest);
      } else {
         bytes[0] = (byte)(value - rest - 256);
      }

      // Each later step drops the byte already written and takes the next one up.
      int current = rest >> 8;
      rest = current >> 8 << 8;
      if(current - rest <= 127) {
         bytes[1] = (byte)(current - rest);
      } else {
         bytes[1] = (byte)(current - rest - 256);
      }

      current = rest >> 8;
      rest = current >> 8 << 8;
      if(current - rest <= 127) {
         bytes[2] = (byte)(current - rest);
      } else {
         bytes[2] = (byte)(current - rest - 256);
      }

      current = rest >> 8;
      rest = current >> 8 << 8;
      if(current - rest <= 127) {
         bytes[3] = (byte)(current - rest);
      } else {
         bytes[3] = (byte)(current - rest - 256);
      }

      return bytes;
   }

   // Little-endian encoding
   public static byte[] longToBytes(long value) {
      // Eight-byte form of the same scheme; the int cast before the byte cast is exact, because
      // each difference lies in -128..127.
      byte[] bytes = new byte[8];
      long rest = value >> 8 << 8;
      if(value - rest <= 127L) {
         bytes[0] = (byte)((int)(value - rest));
      } else {
         bytes[0] = (byte)((int)(value - rest - 256L));
      }

      long current = rest >> 8;
      rest = current >> 8 << 8;
      if(current - rest <= 127L) {
         bytes[1] = (byte)((int)(current - rest));
      } else {
         bytes[1] = (byte)((int)(current - rest - 256L));
      }

      current = rest >> 8;
      rest = current >> 8 << 8;
      if(current - rest <= 127L) {
         bytes[2] = (byte)((int)(current - rest));
      } else {
         bytes[2] = (byte)((int)(current - rest - 256L));
      }

      current = rest >> 8;
      rest = current >> 8 << 8;
      if(current - rest <= 127L) {
         bytes[3] = (byte)((int)(current - rest));
      } else {
         bytes[3] = (byte)((int)(current - rest - 256L));
      }

      current = rest >> 8;
      rest = current >> 8 << 8;
      if(current - rest <= 127L) {
         bytes[4] = (byte)((int)(current - rest));
      } else {
         bytes[4] = (byte)((int)(current - rest - 256L));
      }

      current = rest >> 8;
      rest = current >> 8 << 8;
      if(current - rest <= 127L) {
         bytes[5] = (byte)((int)(current - rest));
      } else {
         bytes[5] = (byte)((int)(current - rest - 256L));
      }

      current = rest >> 8;
      rest = current >> 8 << 8;
      if(current - rest <= 127L) {
         bytes[6] = (byte)((int)(current - rest));
      } else {
         bytes[6] = (byte)((int)(current - rest - 256L));
      }

      current = rest >> 8;
      rest = current >> 8 << 8;
      if(current - rest <= 127L) {
         bytes[7] = (byte)((int)(current - rest));
      } else {
         bytes[7] = (byte)((int)(current - rest - 256L));
      }

      return bytes;
   }

   /**
    * Builds high*256 + low, adding 256 to negative bytes to treat them as unsigned; low -1 and
    * high 1 give 256 + 255 = 511. A high byte of 128 or more wraps the short to a negative value.
    */
   public static short bytesToShort(byte low, byte high) {
      short result = 0;
      if(high >= 0) {
         result = (short)(result + high);
      } else {
         result = (short)(result + high + 256);
      }

      short shifted = (short)(result << 8);
      if(low >= 0) {
         shifted = (short)(shifted + low);
      } else {
         shifted = (short)(shifted + low + 256);
      }

      return shifted;
   }

   /**
    * b0 is the least significant byte, matching intToBytes: {44, 1, 0, 0} gives 1*256 + 44 = 300.
    */
   public static int bytesToInt(byte b0, byte b1, byte b2, byte b3) {
      int result = 0;
      if(b3 >= 0) {
         result += b3;
      } else {
         result = result + b3 + 256;
      }

      result <<= 8;
      if(b2 >= 0) {
         result += b2;
      } else {
         result = result + b2 + 256;
      }

      result <<= 8;
      if(b1 >= 0) {
         result += b1;
      } else {
         result = result + b1 + 256;
      }

      result <<= 8;
      if(b0 >= 0) {
         result += b0;
      } else {
         result = result + b0 + 256;
      }

      return result;
   }

   /**
    * Reads eight bytes with b0 least significant, the inverse of longToBytes.
    */
   public static long bytesToLong(byte b0, byte b1, byte b2, byte b3, byte b4, byte b5, byte b6, byte b7) {
      long result = 0L;
      if(b7 >= 0) {
         result += (long)b7;
      } else {
         result = result + (long)b7 + 256L;
      }

      result <<= 8;
      if(b6 >= 0) {
         result += (long)b6;
      } else {
         result = result + (long)b6 + 256L;
      }

      result <<= 8;
      if(b5 >= 0) {
         result += (long)b5;
      } else {
         result = result + (long)b5 + 256L;
      }

      result <<= 8;
      if(b4 >= 0) {
         result += (long)b4;
      } else {
         result = result + (long)b4 + 256L;
      }

      result <<= 8;
      if(b3 >= 0) {
         result += (long)b3;
      } else {
         result = result + (long)b3 + 256L;
      }

      result <<= 8;
      if(b2 >= 0) {
         result += (long)b2;
      } else {
         result = result + (long)b2 + 256L;
      }

      result <<= 8;
      if(b1 >= 0) {
         result += (long)b1;
      } else {
         result = result + (long)b1 + 256L;
      }

      result <<= 8;
      if(b0 >= 0) {
         result += (long)b0;
      } else {
         result = result + (long)b0 + 256L;
      }

      return result;
   }

   /**
    * The remainder of nextInt has its sign flipped, giving 0..bound-1; a raw -13 with bound 5
    * gives -3, returned as 3. A bound of 0 throws ArithmeticException.
    */
   public static int randomInt(int bound) {
      int value;
      return (value = random.nextInt() % bound) < 0?-value:value;
   }

   public static int min(int first, int second) {
      return first <= second?first:second;
   }

   public static int max(int first, int second) {
      return first >= second?first:second;
   }

   /**
    * Kinds 1 and 3 give 7; every other kind gives 8.
    */
   public static int tagWidth(int kind) {
      return kind != 1 && kind != 3?8:7;
   }

   public static int widthForFlag(boolean flag) {
      return !flag?7:8;
   }

   /**
    * Wraps the selected text from the view in parentheses; any index outside 0..2 gives "(error)".
    */
   public static String formatOption(byte index, GameView view) {
      return index == 0?"(" + view.optionText0 + ")":(index == 1?"(" + view.optionText1 + ")":(index == 2?"(" + view.optionText2 + ")":"(error)"));
   }

   /**
    * Same pattern as formatOption; the valid ranges are 0..3 here, 0..1 for sides, 0..9 for pieces
    * and ranks, 0..6 for slots and 0..22 for cards.
    */
   public static String formatItem(byte index, GameView view) {
      return index == 0?"(" + view.itemText0 + ")":(index == 1?"(" + view.itemText1 + ")":(index == 2?"(" + view.itemText2 + ")":(index == 3?"(" + view.itemText3 + ")":"(error)")));
   }

   public static String formatSide(byte index, GameView view) {
      return index == 0?"(" + view.sideText0 + ")":(index == 1?"(" + view.sideText1 + ")":"(error)");
   }

   public static String formatPiece(byte index, GameView view) {
      return index == 0?"(" + view.pieceText0 + ")":(index == 1?"(" + view.pieceText1 + ")":(index == 2?"(" + view.pieceText2 + ")":(index == 3?"(" + view.pieceText3 + ")":(index == 4?"(" + view.pieceText4 + ")":(index == 5?"(" + view.pieceText5 + ")":(index == 6?"(" + view.pieceText6 + ")":(index == 7?"(" + view.pieceText7 + ")":(index == 8?"(" + view.pieceText8 + ")":(index == 9?"(" + view.pieceText9 + ")":"(error)")))))))));
   }

   public static String formatSlot(byte index, GameView view) {
      return index == 0?"(" + view.slotText0 + ")":(index == 1?"(" + view.slotText1 + ")":(index == 2?"(" + view.slotText2 + ")":(index == 3?"(" + view.slotText3 + ")":(index == 4?"(" + view.slotText4 + ")":(index == 5?"(" + view.slotText5 + ")":(index == 6?"(" + view.slotText6 + ")":"(error)"))))));
   }

   public static String formatCard(byte index, GameView view) {
      return index == 0?"(" + view.cardText0 + ")":(index == 1?"(" + view.cardText1 + ")":(index == 2?"(" + view.cardText2 + ")":(index == 3?"(" + view.cardText3 + ")":(index == 4?"(" + view.cardText4 + ")":(index == 5?"(" + view.cardText5 + ")":(index == 6?"(" + view.cardText6 + ")":(index == 7?"(" + view.cardText7 + ")":(index == 8?"(" + view.cardText8 + ")":(index == 9?"(" + view.cardText9 + ")":(index == 10?"(" + view.cardText10 + ")":(index == 11?"(" + view.cardText11 + ")":(index == 12?"(" + view.cardText12 + ")":(index == 13?"(" + view.cardText13 + ")":(index == 14?"(" + view.cardText14 + ")":(index == 15?"(" + view.cardText15 + ")":(index == 16?"(" + view.cardText16 + ")":(index == 17?"(" + view.cardText17 + ")":(index == 18?"(" + view.cardText18 + ")":(index == 19?"(" + view.cardText19 + ")":(index == 20?"(" + view.cardText20 + ")":(index == 21?"(" + view.cardText21 + ")":(index == 22?"(" + view.cardText22 + ")":"(error)"))))))))))))))))))))));
   }

   public static String formatRank(byte index, GameView view) {
      return index == 0?"(" + view.rankText0 + ")":(index == 1?"(" + view.rankText1 + ")":(index == 2?"(" + view.rankText2 + ")":(index == 3?"(" + view.rankText3 + ")":(index == 4?"(" + view.rankText4 + ")":(index == 5?"(" + view.rankText5 + ")":(index == 6?"(" + view.rankText6 + ")":(index == 7?"(" + view.rankText7 + ")":(index == 8?"(" + view.rankText8 + ")":(index == 9?"(" + view.rankText9 + ")":"(error)")))))))));
   }

   public static byte codeLength(byte kind) {
      // Kinds 0 and 1 give 8, kind 2 gives 0, and any other value, negatives included, gives 16.
      return (byte)(kind == 0?8:(kind == 1?8:(kind == 2?0:16)));
   }

   // Compares the first 8 bytes; with masked set, zero bytes in the pattern match anything
   public static boolean matchesMasked(byte[] pattern, byte[] data, boolean masked) {
      // Both arrays need at least 8 bytes. With masked set, pattern {5, 0, ...} matches data {5,
      // 9, ...}; without it, the same pair fails at index 1.
      boolean matches = true;

      for(int i = 0; i < 8; ++i) {
         if(masked) {
            if(pattern[i] != 0 && pattern[i] != data[i]) {
               matches = false;
               break;
            }
         } else if(pattern[i] != data[i]) {
            matches = false;
            break;
         }
      }

      return matches;
   }

   public static byte[] clearAt(byte[] source, byte position) {
      // Copies element by element so the caller's array keeps its value at position; a position
      // out of range throws.
      byte[] copy = new byte[source.length];

      for(int i = 0; i < copy.length; ++i) {
         copy[i] = source[i];
      }

      copy[position] = 0;
      return copy;
   }

   public static int levelCode(byte kind, int amount) {
      // Kinds 2 and 3 are split by amount at 10000 and 20000: kind 2 with 15000 gives 28, kind 3
      // with 25000 gives 31, and unknown kinds give 1.
      return kind == 0?22:(kind == 1?23:(kind == 2?(amount <= 10000?24:(amount <= 20000?28:30)):(kind == 3?(amount <= 10000?25:(amount <= 20000?29:31)):1)));
   }

   public static GameState advance(int action, GameState state) {
      // Days are counted from GameView.startDay. The result is a new GameState that changes only
      // stage, amount, day, base, flag and level; an action other than 1..3 copies every value
      // unchanged.
      int today = GameView.startDay;
      int stage = state.getStage();
      int day = state.getDay();
      int base = state.getBase();
      int amount = state.getAmount();
      byte flag = state.getFlag();
      byte level = state.getLevel();
      if(stage == 0) {
         switch(action) {
         case 1:
            ++stage;
            --level;
            // First step, action 1: due 3..7 days from today, amount 20001..22000.
            day = today + 3 + randomInt(5);
            base = today;
            amount = 20001 + randomInt(2000);
            // Flag 0 becomes 2 and flag 1 becomes 3; other flag values are kept.
            if(flag == 0) {
               flag = 2;
            }

            if(flag == 1) {
               flag = 3;
            }
            break;
         case 2:
            ++stage;
            --level;
            // Action 2: due 1..4 days from today, amount 12000..13999.
            day = today + 1 + randomInt(4);
            base = today;
            amount = 12000 + randomInt(2000);
            if(flag == 0) {
               flag = 2;
            }

            if(flag == 1) {
               flag = 3;
            }
            break;
         case 3:
            ++stage;
            // Action 3 resets level to 1 instead of decreasing it and leaves flag as it is; due
            // 1..2 days out, amount 4000..5999.
            level = 1;
            day = today + 1 + randomInt(2);
            base = today;
            amount = 4000 + randomInt(2000);
         }
      } else {
         switch(action) {
         case 1:
            ++stage;
            --level;
            // Moves the amount a third of the way toward 30000: 21000 becomes (30000 + 42000)/3 =
            // 24000.
            amount = (30000 + amount * 2) / 3;
            if(day <= today) {
               // The new interval is (last interval + 0..2) * amount * 2 / 35000, plus 1; an
               // interval of 5 with amount 24000 gives 240000/35000 = 6, so today + 7.
               day = today + ((day - base + randomInt(3)) * amount << 1) / 35000 + 1;
            } else {
               // When the old due day has not yet come, the estimate is averaged with twice today
               // + old interval; with today 100, estimate 107 and interval 5 that is (107 + 210)/3
               // = 105.
               day = (today + ((day - base + randomInt(3)) * amount << 1) / 35000 + 1 + (today + day - base) * 2) / 3;
            }

            // Anything more than 364 days out is replaced by a random 320..363 days.
            if(day - today > 364) {
               day = today + 320 + randomInt(44);
            }

            // The next interval is then measured from today.
            base = today;
            if(flag == 0) {
               flag = 2;
            }

            if(flag == 1) {
               flag = 3;
            }
            break;
         case 2:
            ++stage;
            --level;
            // Action 2 moves a third of the way toward 15000 (13000 becomes 13666) and scales with
            // 45000 and a 0..1 random term.
            amount = (15000 + amount * 2) / 3;
            if(day <= today) {
               day = today + ((day - base + randomInt(2)) * amount << 1) / 45000;
               // Without the plus-one term this formula can give today itself, so it is pushed to
               // tomorrow.
               if(day == today) {
                  ++day;
               }
            } else {
               int estimate = today + ((day - base + randomInt(2)) * amount << 1) / 45000;
               if(estimate == today) {
                  ++estimate;
               }

               day = (estimate + (today + day - base) * 2) / 3;
            }

            if(day - today > 364) {
               day = today + 320 + randomInt(44);
            }

            base = today;
            if(flag == 0) {
               flag = 2;
            }

            if(flag == 1) {
               flag = 3;
            }
            break;
         case 3:
            ++stage;
            level = 1;
            // Action 3 keeps two thirds of the amount (6000 becomes 4000), halves the last
            // interval from today and resets level to 1.
            amount = (0 + amount * 2) / 3;
            day = today + (day - base) / 2;
            base = today;
         }
      }

      // The constructor's arguments are positional: amount comes before day, then base and flag,
      // so changing this order swaps the fields.
      return new GameState(state.getPlayerId(), state.getTitle(), state.getSource(), stage, amount, day, base, flag, state.getTag(), state.getExtra(), level, state.getLimit(), state.getScore(), state.getBonus(), state.getTimeout());
   }

   public static String describePair(Vector records) {
      // Both indices are drawn on their own, so the same record can appear twice. An empty vector
      // throws from randomInt. Each part longer than 25 characters is cut to 25 and followed by
      // "...", giving "name - text ; name - text".
      String text = "";
      int size = records.size();
      int first = randomInt(size);
      int second = randomInt(size);
      String firstName = ((Record)records.elementAt(first)).getName();
      String firstText = ((Record)records.elementAt(first)).getText();
      String secondName = ((Record)records.elementAt(second)).getName();
      String secondText = ((Record)records.elementAt(second)).getText();
      if(firstName.length() <= 25) {
         text = text + firstName;
      } else {
         text = text + firstName.substring(0, 25) + "...";
      }

      text = text + " - ";
      if(firstText.length() <= 25) {
         text = text + firstText;
      } else {
         text = text + firstText.substring(0, 25) + "...";
      }

      text = text + " ; ";
      if(secondName.length() <= 25) {
         text = text + secondName;
      } else {
         text = text + secondName.substring(0, 25) + "...";
      }

      text = text + " - ";
      if(secondText.length() <= 25) {
         text = text + secondText;
      } else {
         text = text + secondText.substring(0, 25) + "...";
      }

      return text;
   }

   public static String stripBrackets(String source) {
      if(source == null) {
         return null;
      } else {
         // Carriage returns become the same mark that toNewlines turns into newlines.
         String text = source.replace('\r', '¶');
         if(text.lastIndexOf("[".charAt(0)) == -1) {
            return text;
         } else {
            char closing = "]".charAt(0);

            int position;
            // Each pass removes everything from the second-to-last ']' through the last ']', both
            // included; when only one ']' remains it prints a message and stops.
            while((position = text.lastIndexOf(closing)) != -1) {
               int previous;
               if((previous = text.lastIndexOf(closing, position - 1)) == -1) {
                  System.out.println("error in prechroustejStringSLinkyNaBezLinku, pripad A");
                  break;
               }

               text = new String(text.substring(0, previous) + text.substring(position + 1, text.length()));
            }

            char opening = "[".charAt(0);

            // Every '[' left is then deleted one at a time from the end, keeping the text around
            // it.
            while((position = text.lastIndexOf(opening)) != -1) {
               text = new String(text.substring(0, position) + text.substring(position + 1, text.length()));
            }

            return text;
         }
      }
   }

   public static String toNewlines(String text) {
      // Inverse of toParagraphMarks; a text that held both marks and newlines comes back with
      // newlines only.
      return text.replace('¶', '\n');
   }

   public static String toParagraphMarks(String text) {
      return text.replace('\n', '¶');
   }

   public static void addEntries(Vector pages, short[] indices, String firstHeader, String secondHeader, String[] names, String[] extras) {
      // Everything is added to the last page only. The first header and the names chosen by
      // indices are added only when indices is non-null; each index selects an entry of names.
      // Headers use option kind 0 and entries kind 70.
      if(indices != null) {
         ((Page)pages.lastElement()).addOption(new Option(0, firstHeader));

         for(int i = 0; i < indices.length; ++i) {
            ((Page)pages.lastElement()).addOption(new Option(70, names[indices[i]]));
         }
      }

      ((Page)pages.lastElement()).addOption(new Option(0, secondHeader));

      for(int i = 0; i < extras.length; ++i) {
         ((Page)pages.lastElement()).addOption(new Option(70, extras[i]));
      }

   }

   /**
    * Matching uses ==, so only the very same String object as an array element is found; otherwise
    * -1.
    */
   public static short indexOfString(String value, String[] values) {
      for(short i = 0; i < values.length; ++i) {
         if(value == values[i]) {
            return i;
         }
      }

      return (short)-1;
   }

   public static int daysInMonth(int month) {
      int[] days;
      // Month 1 is January; February is 28 days here, and a month outside 1..12 throws.
      return (days = new int[]{31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31})[month - 1];
   }

   public static int yearOf(int monthIndex) {
      // Month index 1 is January 2010, so index 13 gives 2011, and monthOf(13) gives 1.
      return (monthIndex - 1) / 12 + 2010;
   }

   public static int monthOf(int monthIndex) {
      return (monthIndex - 1) % 12 + 1;
   }

   public final int validate(String code) {
      // Returns 1000000 for a code that passes verifyCode and -1 otherwise.
      return !verifyCode(code)?-1:1000000;
   }

   public static String itemOrDefault(int index, String[] items, String fallback) {
      // Any index outside the array, negative included, gives the fallback.
      return index < 0 || index >= items.length?fallback:items[index];
   }

   public static int findIndex(int index, Vector pages, String[] values) {
      // Returns the 1-based position, within the last page, of the option whose value is the same
      // object as values[index], or -1 when the index is out of range or no option matches.
      if(index < 0 || index >= values.length) {
         return -1;
      } else {
         String value = values[index];
         Vector options = ((Page)pages.lastElement()).getOptions();

         for(int i = 0; i < options.size(); ++i) {
            if(((Option)options.elementAt(i)).getValue() == value) {
               return i + 1;
            }
         }

         return -1;
      }
   }

   private static int mixRound(int z, int y, int sum, int position, int keySelector, int[] keyWords) {
      // Mixes the neighbouring words z and y with the running sum and a key word; (position & 3) ^
      // keySelector always lies in 0..3, so it stays inside the four key words.
      return (z >>> 5 ^ y << 2) + (y >>> 3 ^ z << 4) ^ (sum ^ y) + (keyWords[position & 3 ^ keySelector] ^ z);
   }

   // Decodes a registration code written in the alphabet into three words and checks them after decryption
   final boolean verifyCode(String code) {
      // A null code fails at once.
      if(code == null) {
         return false;
      }

      int[] block = new int[3];
      int errorPosition = 0;
      int index = -1;
      int count = 0;
      int bits = 0;
      int checksum = 0;
      int result;

      while(true) {
         ++index;
         if(code.length() <= index) {
            result = 0;
            break;
         }

         int symbol = 0;
         scan: {
            // Dashes are skipped. Any other character is upper-cased and looked up in the alphabet
            // to get 0..31; a character not found records its index in errorPosition and ends the
            // scan.
            if(code.charAt(index) != '-') {
               while(symbol < 32 && this.alphabet.charAt(symbol) != code.toUpperCase().charAt(index)) {
                  ++symbol;
               }

               if(symbol >= 32) {
                  errorPosition = index;
                  break scan;
               }

               ++count;
               checksum ^= symbol;
               // Symbols carry 5 bits each. Six symbols give 30 bits, and the 7th adds its top 2
               // to finish word 0, keeping 3; five more symbols plus 4 bits of the 13th finish
               // word 1; six more plus the lowest bit of the 20th finish word 2.
               switch(count) {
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
                  bits = bits << 5 | symbol;
               }
            }

            // Reading stops after the 20th symbol, and any characters after it are never looked
            // at; a string that ends sooner leaves the loop with result 0 and only partly filled
            // words.
            if(count != 20) {
               continue;
            }

            // Bits 1 to 4 of the XOR of all 20 symbols must be zero: a total of 1 passes, while 2
            // fails.
            if((checksum & 30) > 0) {
               errorPosition = -1;
            }
         }

         result = errorPosition;
         break;
      }

      if(result != 0) {
         return false;
      }

      int[] keyWords = this.key;
      int last = block[0];
      // The starting sum, the step and the 23 rounds together determine which codes pass, so
      // changing any of them changes that set.
      int sum = 922480543;

      for(int round = 1; round <= 23; ++round) {
         // Bits 2 and 3 of the sum choose how key words are picked in this round.
         int keySelector = sum >>> 2 & 3;
         // Words are updated in the order 2, 1, 0, each using the neighbour just updated, so the
         // order must not change.
         int third = block[2] -= mixRound(block[1], last, sum, 2, keySelector, keyWords);
         int second = block[1] -= mixRound(block[0], third, sum, 1, keySelector, keyWords);
         last = block[0] -= mixRound(block[2], second, sum, 0, keySelector, keyWords);
         sum -= -1640531527;
      }

      // The code is accepted only when all three XOR relations between the decrypted words hold.
      return (block[0] ^ block[1]) == -252645136 && (block[0] ^ block[2]) == -65536 && (block[1] ^ block[2]) == 252702960;
   }
}
