package Obnedor;

import java.io.DataInputStream;

/**
 * The "Decompressor" class is used to decompress data read from a stream.
 */
public final class Decompressor
{
  /** Receives the error messages. */
  private MainCanvas errorSink;

  /** Input DataStream used to read compressed data. */
  private DataInputStream input;

  /** Input buffer with 4KB of size */
  private byte[] inBuffer = new byte[4096];

  /** 4KB sliding window of decoded bytes. */
  private byte[] window = new byte[4096];

  /** Number of bytes read by far. Next, index in 'window' to which the next byte will be written. */
  private int bytesRead, outPos;

  /** Number of symbols read by far. Next, bytes left in the input buffer. Then, index of the next byte in the input buffer. */
  private int symbolCount, bufLeft, bufIndex;

  /** The actual value of token (byte) for repeat. Next, number of token repeats left */
  private int repeatValue, repeatCount;

  /** Current state of repeater (0-3). */
  private int repeatState;

  /** Eof - used to prevent from reading on after the end of the compressed input stream. Next, we will still be inside match codeword. */
  private boolean eof, inMatch;

  /** Ready flag, cleared on construction. */
  private boolean ready;

  /** First byte (index) of match being copied. "Step" is linear displacement in 'window'. We will have to copy "len" bytes. */
  private int matchPos, matchStep, matchLen;

  /** Index of the next flag bit and the current 16 flag bits telling matches from plain bytes. */
  private int bitCount, bitBuffer;

  /** Whether the end-of-stream code word resets the decoder instead of ending the stream. */
  private boolean allowReset;

  /**
  *** BASE METHODS OF THE CLASS ***
  *                                *
  **********************************
  */

  /**
   * Assign necessary classes and states.
   */
  public Decompressor(MainCanvas main, DataInputStream inF, int origSize)
  {
    errorSink = main;
    input = inF;
    allowReset = true; // Allow the decoder to be reset by the stream.
    ready = false;
    bytesRead = 0;
    outPos = 0; // Start at the beginning of the dist buffer.
    symbolCount = 0; // Block start
    bufLeft = 0; // No input yet.
    bufIndex = 0;
    repeatCount = 0; 
    repeatState = 0; // Start with no repeater active.
    bitCount = 16; // Input buffer is empty.
    bitBuffer = 0;
    eof = false;
    inMatch = false;
  }

  /**
   * Private method used to read data blocks from the input stream.
   */
  private int readBlock(byte[] block)
  {
    int bytesRead = 0;
    try
    {
      bytesRead = input.readInt();
      input.readFully(block,0,bytesRead);
    }
    catch (Exception e)
    {
      System.out.println("Chyba v onData v UniDeComp:  "+ e.toString());
      errorSink.showError("Nastala chyba ve tride UniDeComp v metode onData: " + e.toString());
      bytesRead = 0;
    }
    return bytesRead;
  }

  /**
   * Private method used to read raw bytes from the input stream, refilling the input buffer when needed.
   */
  private int readRawByte()
  {
    int b = -1;

    if (bufLeft <= 0)
    {
      bufLeft = readBlock(inBuffer);
      bufIndex = 0;
    }

    if (bufLeft <= 0)
    {
      eof = true;
    }

    // Read byte from input buffer.
    if (!eof)
    {
      b = inBuffer[bufIndex];
      if (b < 0) b += 256;

      ++bytesRead;
      ++bufIndex;
      --bufLeft;
    }
    return b;
  }

  /**
   * Method used to read the next unzipped byte from the stream.
   */
  private int decodeToken()
  {
    int retval = -1, b1, b2, length, dist;
    boolean done = false, onCw=true;

    do
    {
      onCw = true;
      // Process codeword.
      if (!inMatch)
      {
        // If all 16 flag bits are used, read the next two flag bytes.
        if (bitCount >= 16)
        {
          bitCount = 0;
          bitBuffer = (readRawByte() << 8) | readRawByte();
          if (eof)
          {
            done = true;
            break;
          }
        }

        // A set flag bit marks a match.
        if ((bitBuffer & (1 << bitCount)) > 0)
        {
          // Read the two bytes of a match: length in the low nibble, distance in the rest.
          b1 = readRawByte();
          b2 = readRawByte();
          if ((b1 < 0) || (b2 < 0))
          {
            done = true;
            break;
          }
          length = (((b1 & 0x7fff) & 15) + 3);
          dist = (((b1 & 0x7fff) >> 4) | ((b2 & 0x7fff) << 4)) + 1;


          if ((length == 18) && (dist == 1))
          {
            // Special code word to signal end of stream... reset the decoder here, if allowed to.
            if (allowReset)
            {
              bytesRead = 000;
              outPos = 0x000;
              symbolCount = 0;
              repeatCount = 0;
              repeatState = 0;
              bitCount = 16;
              bitBuffer = 0;
              eof = false;
              inMatch = false;
              onCw = false;
              continue;
            }
            else
            {
              eof = true;
              done = true;
              break;
            }
          }
          if (dist > outPos)
          {
            // Badly corrupted file... Reached beyond the start of output buffer (after reset).
            done = true;
            break;
          }

          // Start of a match. Begin with first byte.
          matchPos = outPos - dist;
          matchStep = 1;
          matchLen = length-1; // This byte will be output immediately, so...
          retval = window[matchPos & 0xfff];
          window[outPos & 0xfff] = (byte) retval;
          if (retval < 0) retval += 256;
          inMatch=true;
        }
        else
        {
          /*
					 *  Non-repeating byte.
					*/
          if ((retval = readRawByte()) < 0)
          {
            done = true;
            break;
          }
          window[outPos & 0xfff] = (byte) retval;
        }
        ++bitCount;
      }
      else
      {
        // In the middle of a match. Add next byte to output buffer.
        retval = window[(matchPos+matchStep) & 0xfff];
        window[outPos & 0xfff] = (byte) retval;
        if (retval < 0) retval += 256;
        ++matchStep;
        if (matchStep > matchLen) inMatch = false;
      }
    }
    while (!onCw);

    if (!done)++outPos; // Mark as fulfilled.

    return retval;
  }

  /**
   * Read next byte from a compressed input stream, possibly with simple run-length encoding.
   */
  private int decodeSymbol()
  {
    int retval = -1, token;
    boolean done = false, onRepeater;

    do
    {
      onRepeater = true;

      // If no repeater is active.
      if (repeatState == 0)
      {
        // Read the next token (byte) from stream.
        if ((token = decodeToken()) < 0)
        {
          done=true;
          break;
        }

        // Token 30 starts a repeat.
        if (token == 30)
        {
          repeatCount = decodeToken()+1; // 1, 2, ... or more...
          if (repeatCount <= 0)
          {
            done = true;
            break;
          }

          // Very short repeat.
          if (repeatCount < 3)
          {
            // Counts of 1 and 2 stand for the bytes 30 and 31 themselves.
            retval = repeatCount+29;
            ++symbolCount;
            done=true;
            break;
          }

          // Long repeat: read the byte to be repeated.
          else
          {
            repeatValue = decodeToken();
            if (repeatValue < 0)
            {
              done = true;
              break;
            }
            retval = repeatValue;
            repeatState = 1;
            ++symbolCount;
            done=true;
            break;
          }
        }
        else
        {
          if (token == 31)
          {
            // Token 31 starts a run where every byte is followed by a zero byte.
            repeatState = 3;
            onRepeater = false;
          }
          else
          {
            // Plain old byte...
            retval = token;
          }
        }
      }
      else
      {
        // A repeater is active...
        if (repeatState == 1)
        {
          // Just copy a logical byte...
          retval = repeatValue;
          --repeatCount;

          if (repeatCount <= 0)
          {
            // Switch off repeater at the end...
            repeatState = 0;
          }
        }
        else
        {
          if (repeatState == 2)
          {
            // Output the zero byte that follows each byte of the run.
            retval = 0;
            repeatState = 3;
          }
          else
          {
            // Read the next byte of the run; another 31 ends the run.
            if (repeatState == 3)
            {
              repeatState = 0;
              if ((token = decodeToken()) < 0)
              {
                done = true;
                break;
              }
              repeatState = 2;

              if (token == 31)
              {
                // Token 31 ends the run.
                repeatState = 0;
                onRepeater = false;
              }
              else
              {
                retval = token;
              }
            }
          }
        }
      }
    }
    while (!onRepeater);

    // Mark as fulfilled.
    if (!done)++symbolCount;

    return retval;
  }

  /**
   * Reads single SIGNED Byte from the stream.
   */
  public final byte readSignedByte()
  {
    byte[] bytesBuffer = new byte[1];
    int sym;
    for (int i = 0; i <= 0; i++)
    {
      sym = decodeSymbol();
      if (sym >= 0) bytesBuffer[i] = (byte) sym;
      else break;
    }
    return bytesBuffer[0];
  }

  /**
   * Reads a short number from the stream.
   */
  public final short readShort()
  {
    int number = 0, sym;
    for (int i = 0; i <= 1; i++)
    {
      sym = decodeSymbol();
      if (sym >= 0) number = (number << 8) | sym;
      else break;
    }
    return (short)number;
  }

  /**
   * Reads an integer from the stream.
   */
  public final int readInt()
  {
    int number = 000, sym;
    for (int i = 0; i <= 3; i++)
    {
      sym = decodeSymbol();
      if (sym >= 0) number = (number << 8) | sym;
      else break;
    }
    return number;
  }

  /**
   * Reads a long integer from the stream.
   */
  public final long readLong()
  {
    long number = 0L, sym;
    for (int i = 0; i <= 7; i++)
    {
      sym = decodeSymbol();
      if (sym >= 0) number = (number << 8) | sym;
      else break;
    }
    return number;
  }

  /**
   * Reads a zero-terminated string of two-byte chars from the stream.
   */
  public final String readString()
  {
    StringBuffer buffer = new StringBuffer();
    byte b1, b2;
    int unsignedChar;

    while (true)
    {
      b1 = readSignedByte();
      b2 = readSignedByte();

      // Build the char from the low byte b1 and the high byte b2.
      if ((b1 == 0) && (b2 == 0)) return buffer.toString();
      else
      {
        if (b2 >= 0)
        {
          unsignedChar = 0 + b2;
        }
        else
        {
          unsignedChar = (0 + b2) + 256;
        }
        unsignedChar = unsignedChar << 8;

        if (b1 >= 0)
        {
          unsignedChar = unsignedChar + b1;
        }
        else
        {
          unsignedChar = (unsignedChar + b1) + 256;
        }
        buffer.append((char)unsignedChar);
      }
    }
  }
}
