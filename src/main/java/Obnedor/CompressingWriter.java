/*
 * Compresses a byte stream in two stages and writes it to a DataOutputStream as length-prefixed
 * blocks. Bytes from the write methods enter an eight-byte ring. There a state machine replaces
 * runs of four or more equal bytes with an escape, a count and the byte, and keeps only the
 * nonzero bytes of stretches where each nonzero byte is followed by a zero; bytes 30 and 31 serve
 * as the escapes. The resulting bytes go to a 32-byte lookahead ring, which an LZ-style encoder
 * matches against a 4096-byte window, packing literals and matches into groups of sixteen tokens
 * behind a 16-bit flag word. Groups fill a 4096-byte block buffer that is sent whenever it is
 * full, and finish must be called to drain every stage and write the end token.
 */
package Obnedor;

import java.io.DataOutputStream;

public final class CompressingWriter {
    private DataOutputStream out;
    /**
     * Holds output bytes until 4096 are gathered; writeBlock then sends them and blockFill
     * restarts at zero.
     */
    private byte[] blockBuf;
    private byte[] lookahead;
    private byte[] window;
    /**
     * Maps a 10-bit hash of three bytes to the window position where those bytes last started;
     * entries start at zero.
     */
    private int[] hashTable;
    /**
     * Two flag bytes followed by up to sixteen tokens of at most two bytes each, so 2 + 16 * 2 =
     * 34 bytes is the largest group.
     */
    private byte[] groupBuf;
    /**
     * Ring of input bytes indexed with & 7; readPos is the byte the state machine handles next,
     * and available counts the buffered bytes from there.
     */
    private byte[] cycleBuf;
    private int windowStart;
    private int blockBytes;
    private int inputCount;
    private int pendingCount;
    private int blockFill;
    private byte currentByte;
    private boolean seenFlag;
    /**
     * Bit i is set when the i-th token of the current group is a match.
     */
    private int flagBits;
    private int groupCount;
    private int groupLength;
    private int runCount;
    private StudyCanvas errorSink;
    /**
     * 0 is plain bytes, 1 is inside a run, and 2 and 3 alternate while only the nonzero bytes of
     * nonzero/zero pairs are kept.
     */
    private int state;
    private int readPos;
    private int available;

    public CompressingWriter(StudyCanvas eh, DataOutputStream dos, int compLevel) {
        this.lookahead = new byte[32];
        this.window = new byte[4096];
        this.hashTable = new int[1024];
        this.groupBuf = new byte[34];
        this.cycleBuf = new byte[8];
        this.windowStart = 0;
        this.blockBytes = 0;
        this.inputCount = 0;
        this.pendingCount = 0;
        this.blockFill = 0;
        this.seenFlag = false;
        this.groupCount = 0;
        this.groupLength = 2;
        this.available = 0;
        this.blockBuf = new byte[4096];
        this.errorSink = eh;
        this.out = dos;
    }

    /**
     * Frames a block as a four-byte big-endian length followed by the bytes, flushing after each
     * block; an I/O failure is reported through the error sink and the block is not retried.
     */
    private void writeBlock(byte[] buf, int len) {
        try {
            out.writeInt(len);
            out.write(buf, 0, len);
            out.flush();
        } catch (Exception e) {
            System.out.println("Chyba v onData v UniComp ");
            errorSink.showError("Nastala chyba ve tride UniComp v metode onDate: " + e.toString());
        }
    }

    private void pushByte(byte b) {
        // The slot is windowStart + pendingCount masked to 32. Encoding starts at sixteen pending
        // bytes and consumes at least one, so no more than sixteen ever wait and the ring never
        // overwrites them.
        lookahead[pendingCount + windowStart & 31] = b;
        pendingCount++;
        if (pendingCount >= 16) {
            encodeNext();
        }
    }

    /**
     * A literal token is the byte itself. A match token is two bytes: the first holds length minus
     * 3 in its low nibble and the offset's low four bits in its high nibble, and the second holds
     * offset bits 4 to 11. For length 5 and offset 0x123 the bytes are 0x32 and 0x12.
     */
    private void emitToken(byte literal, boolean isMatch, int offset) {
        if (isMatch) {
            flagBits |= 1 << groupCount;
            groupBuf[groupLength] = (byte) (literal - 3 | (offset & 0xF) << 4);
            groupBuf[groupLength + 1] = (byte) ((offset & 0xFF0) >> 4);
            groupLength += 2;
        } else {
            groupBuf[groupLength] = literal;
            groupLength++;
        }
        groupCount++;
        if (groupCount >= 16) {
            flushGroup();
        }
    }

    /**
     * Writes the flag word high byte first, then the tokens, sending a block each time the buffer
     * reaches 4096 bytes; a group with no tokens (groupLength 2) is skipped.
     */
    private void flushGroup() {
        if (groupLength > 2) {
            groupBuf[0] = (byte) (flagBits >> 8);
            groupBuf[1] = (byte) flagBits;
            flagBits = 0;
            groupCount = 0;
            blockBytes += groupLength;
            for (int i = 1; i <= groupLength; i++) {
                blockBuf[blockFill] = groupBuf[i - 1];
                blockFill++;
                if (blockFill >= blockBuf.length) {
                    writeBlock(blockBuf, blockFill);
                    blockFill = 0;
                }
            }
            groupLength = 2;
        }
    }

    /**
     * Encodes the oldest pending byte as a literal, or as a match of three or more bytes with the
     * window, then moves every consumed byte into the window.
     */
    private void encodeNext() {
        if (pendingCount > 0) {
            int matchOffset = 0;
            int matchLen = 0;
            if (pendingCount >= 3) {
                // hashTable takes this position before the match is tried, so the next occurrence
                // of the same three bytes finds it.
                int h = ((lookahead[windowStart & 31] << 2 ^ lookahead[1 + windowStart & 31]) << 4 ^ lookahead[2 + windowStart & 31]) >> 4 & 1023;
                int prev = hashTable[h];
                hashTable[h] = windowStart;
                // matchOffset is the distance minus one, so it fits twelve bits below 4096;
                // offsets below 2 are not tried.
                matchOffset = windowStart - prev - 1;
                if (prev >= 0 && matchOffset < 4096 && matchOffset >= 2) {
                    int maxLen;
                    // maxLen is capped by the distance (matchOffset + 1), by 18 (nibble 15 + 3)
                    // and by the pending count, so every compared byte is one already written to
                    // the window or actually filled in the lookahead.
                    if ((maxLen = matchOffset + 1) > 18) {
                        maxLen = 18;
                    }
                    if (maxLen > pendingCount) {
                        maxLen = pendingCount;
                    }
                    while (maxLen > matchLen && lookahead[windowStart + matchLen & 31] == window[prev + matchLen & 4095]) {
                        matchLen++;
                    }
                }
            }
            // The length nibble stores length minus 3, so only matches of 3 or more bytes become
            // tokens; otherwise one literal is sent.
            if (matchLen >= 3) {
                emitToken((byte) matchLen, true, matchOffset);
                for (int i = 1; i <= matchLen; i++) {
                    window[windowStart & 4095] = lookahead[windowStart & 31];
                    windowStart++;
                }
                pendingCount -= matchLen;
            } else {
                emitToken(lookahead[windowStart & 31], false, 0);
                window[windowStart & 4095] = lookahead[windowStart & 31];
                windowStart++;
                pendingCount--;
            }
        }
    }

    /**
     * Handles the byte at readPos, pushing zero or more bytes to the encoder, then advances
     * readPos and decrements available; the available checks keep lookahead within buffered bytes.
     */
    private void runStateMachine() {
        int pos;
        int cnt;
        switch (state) {
            case 0 -> {
                pos = readPos;
                currentByte = cycleBuf[readPos];
                cnt = 0;

                // Steps forward at most three times while bytes equal currentByte; if the stopping
                // byte still matches, four equal bytes start at readPos.
                do {
                    pos = pos + 1 & 7;
                } while (++cnt <= 2 && currentByte == cycleBuf[pos]);

                // runCount starts at -1, so a run of n bytes is sent as 30, n - 2, byte. Example:
                // for AAAAB, the second to fourth A raise runCount to 0, 1 and 2, and the fourth
                // sees B, so the pushed bytes are 30, 2, A.
                if (cycleBuf[pos] == currentByte && available >= 4) {
                    runCount = -1;
                    state = 1;
                    pushByte((byte) 30);
                } else {
                    pos = readPos;
                    cnt = 0;

                    // Counts nonzero-then-zero byte pairs from readPos, up to three.
                    while (cnt < 3 && cycleBuf[pos] != 0 && cycleBuf[pos + 1 & 7] == 0) {
                        pos = pos + 2 & 7;
                        cnt++;
                    }

                    if (cnt >= 3 && available >= 6 && currentByte != 31) {
                        pushByte((byte) 31);
                        pushByte(currentByte);
                        state = 3;
                    } else if (currentByte != 30 && currentByte != 31) {
                        pushByte(currentByte);
                    } else {
                        // A literal 30 or 31 is sent as 30 followed by the byte minus 30, so it is
                        // 0 or 1.
                        pushByte((byte) 30);
                        pushByte((byte) (currentByte - 30));
                    }
                }
            }
            case 1 -> {
                runCount++;
                // The run ends at the last buffered byte, at a differing next byte, or when
                // runCount reaches 255, the largest value one byte holds.
                if (available <= 1 || cycleBuf[readPos + 1 & 7] != currentByte || runCount >= 255) {
                    state = 0;
                    pushByte((byte) runCount);
                    pushByte(currentByte);
                }
            }
            case 2, 3 -> {
                // After the toggle, 2 means readPos is at the zero of a pair and 3 means it is at
                // the nonzero byte.
                state = 5 - state;
                pos = readPos + 1 & 7;
                currentByte = cycleBuf[pos];
                cnt = 0;

                do {
                    pos = pos + 1 & 7;
                } while (++cnt <= 2 && currentByte == cycleBuf[pos]);

                // runCount starts at -2 because this call is on the zero byte, so the run's first
                // byte still gets its own increment.
                if (cycleBuf[pos] == currentByte && available >= 5 && state == 2) {
                    pushByte((byte) 31);
                    pushByte((byte) 30);
                    runCount = -2;
                    state = 1;
                } else {
                    currentByte = cycleBuf[readPos];
                    if (currentByte == 31) {
                        pushByte((byte) 31);
                        pushByte((byte) 30);
                        pushByte((byte) 1);
                        state = 0;
                    } else if (state == 3) {
                        pushByte(currentByte);
                    } else if (cycleBuf[readPos + 2 & 7] != 0 || available < 3) {
                        state = 0;
                        pushByte((byte) 31);
                    }
                }
            }
        }

        readPos = readPos + 1 & 7;
        available--;
    }

    /**
     * Once six bytes are buffered the oldest is consumed, so available stays at five between
     * calls.
     */
    public final void writeByte(byte b) {
        inputCount++;
        cycleBuf[readPos + available & 7] = b;
        available++;

        if (available > 8) {
            available = 8;
        }

        if (available >= 6) {
            runStateMachine();
        }
    }

    /**
     * Shifting value left by 8 each round brings the next byte to the top, so bytes go out high
     * byte first, as in writeInt and writeLong.
     */
    public final void writeShort(short value) {
        for (int i = 0; i <= 1; i++) {
            writeByte((byte) (value >> 8));
            value <<= 8;
        }
    }

    public final void writeInt(int value) {
        for (int i = 0; i <= 3; i++) {
            writeByte((byte) (value >> 24));
            value <<= 8;
        }
    }

    public final void writeLong(long value) {
        for (int i = 0; i <= 7; i++) {
            writeByte((byte) (value >> 56));
            value <<= 8;
        }
    }

    /**
     * Each character becomes the two bytes from ByteUtils.toBytes, and two zero bytes end the
     * string.
     */
    public final void writeString(String str) {
        for (int i = 0; i < str.length(); i++) {
            byte[] chBytes = ByteUtils.toBytes(str.charAt(i));
            writeByte(chBytes[0]);
            writeByte(chBytes[1]);
        }
        writeByte((byte) 0);
        writeByte((byte) 0);
    }

    /**
     * Draining lets open runs close as available falls to 1. The end token has length 18 and
     * offset 0, an offset encodeNext never emits because real matches need offset 2 or more.
     */
    public final void finish() {
        while (available > 0) {
            runStateMachine();
        }
        while (pendingCount > 0) {
            encodeNext();
        }
        emitToken((byte) 18, true, 0);
        flushGroup();
        if (blockFill > 0) {
            writeBlock(blockBuf, blockFill);
        }
        windowStart = 0;
        blockBytes = 0;
        inputCount = 0;
        pendingCount = 0;
        blockFill = 0;
        flagBits = 0;
        groupCount = 0;
        groupLength = 2;
    }
}
