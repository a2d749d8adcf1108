/*
 * Compresses a byte stream in two stages and writes it to a DataOutputStream as length-prefixed
 * blocks. writeByte and the typed writers fill an 8-byte ring, which processPending encodes with
 * escape bytes for runs and zero-padded pairs. Its output goes through addToWindow into a 32-byte
 * lookahead, which processWindow matches against a 4096-byte history using a 1024-slot hash table.
 * Tokens are grouped 16 at a time behind a flag word and collected in outBuffer, which writeBlock
 * sends each time it fills. finish drains both stages and writes the last partial block.
 */
package Obnedor;

import java.io.DataOutputStream;

public final class LzCompressor {

	private MainCanvas reporter;

	private DataOutputStream output;

	private byte[] outBuffer;

	private byte[] window;

	private byte[] history;

	/**
	 * Maps a hash of three window bytes to the stream position where that hash was last seen;
	 * unused slots hold 0.
	 */
	private int[] hashTable;

	/**
	 * Two flag bytes plus up to 16 tokens of at most two bytes each, 34 bytes in all.
	 */
	private byte[] groupBuffer;

	private byte[] pendingBytes;

	private int windowPos = 0;
	private int outCount = 0;

	private int inputCount = 0;

	private int windowFill = 0;
	private int outPos = 0;
	private byte lastSymbol;

	private boolean finished = false;
	private int flagWord;
	private int flagBit = 0;

	private int groupPos = 2;
	private int runLength;
	/**
	 * 0 is plain coding, 1 is inside a run, and 2 and 3 alternate while in pair mode.
	 */
	private int state;
	private int ringHead;

	private int ringCount = 0;

  public LzCompressor(final MainCanvas aMenu, DataOutputStream aOs, final int aPropLen) {
		window = new byte[8 * 4];
		history = new byte[1024 * 4];
		hashTable = new int[1024];
		groupBuffer = new byte[17 + 17 + 0];
		pendingBytes = new byte[8];
		outBuffer = new byte[1024 * 4];
		this.reporter = aMenu;
		this.output = aOs;
	}


	private void writeBlock(final byte[] data, final int length) {
		try {
			output.writeInt(length);
			output.write(data, 0, length);
			output.flush();
		} catch (Exception e) {
			System.out.println("Chyba v onData v UniComp ");
			reporter.showError("Nastala chyba ve tride UniComp "
					+ "v metode onDate: " + e.toString());
		}
	}

	private void addToWindow(final byte aByte) {
		// + binds before &, so the byte lands at (windowPos + windowFill) mod 32; work starts at
		// 16 unread bytes, so live bytes never overlap in the ring.
		window[windowFill + windowPos & 32 - 1] = aByte;
		windowFill++;
		if (windowFill >= 16) {
			processWindow();
		}
	}

	// Buffers a literal or a (length, distance) match token; 16 tokens share one flag word.
	private void emitToken(final byte aByte, final boolean include, final int len) {
		if (include) {
			flagWord |= 1 << flagBit;
			// Low nibble is length minus 3, then 12 bits of match: length 5 with match 0x123 gives
			// bytes 0x32, 0x12.
			groupBuffer[groupPos] = (byte) (aByte - 3 | (len & 0xf) << 4);
			groupBuffer[groupPos + 1] = (byte) ((len & 0xff0) >> 4);
			groupPos += 2;
		} else {
			groupBuffer[groupPos] = aByte;
			groupPos++;
		}
		flagBit++;
		if (flagBit >= 16) {
			flushGroup();
		}
	}

	private void flushGroup() {
		if (groupPos > 2) {
			// The flag word goes out high byte first; bit n marks token n as a match.
			groupBuffer[0] = (byte) (flagWord >> 8);
			groupBuffer[1] = (byte) flagWord;
			flagWord = 0;
			flagBit = 0;
			outCount += groupPos;
			for (int i = 1; i <= groupPos; i++) {
				outBuffer[outPos] = groupBuffer[i - 1];
				outPos++;
				if (outPos >= outBuffer.length) {
					writeBlock(outBuffer, outPos);
					outPos = 0;
				}
			}
			groupPos = 2;
		}
	}

	private void processWindow() {
		if (windowFill > 0) {
			int match, hash, bestLen, slaveCount;
			match = 0;
			hash = 0;
			bestLen = 0;
			slaveCount = 0;
			if (windowFill >= 3) {
				hash = ((window[windowPos & 32 - 1] << 2 ^ window[1 + windowPos
						& 32 - 1]) << 4 ^ window[2 + windowPos & 32 - 1])
						>> 4 & 1024 - 1;
				slaveCount = hashTable[hash];
				hashTable[hash] = windowPos;
				// match is the distance minus one: a hash last seen at position 90 and met again
				// at 100 gives 9. An unused slot proposes position 0, and the byte comparison
				// decides.
				match = windowPos - slaveCount - 1;
				if (slaveCount >= 0 && match < 4096
						&& match >= 2) {
					// history holds only bytes before windowPos, so comparing past match + 1 bytes
					// would read bytes not yet copied there.
					int lineLen = match + 1;
					if (lineLen > 18) {
						lineLen = 18;
					}
					if (lineLen > windowFill) {
						lineLen = windowFill;
					}
					while (lineLen > bestLen
							&& window[windowPos + bestLen & 32 - 1] == history[slaveCount
									+ bestLen & 4096 - 1]) {
						bestLen++;
					}
				}
			}
			// The length field stores length minus 3, so shorter matches go out as one literal.
			if (bestLen >= 3) {
				emitToken((byte) bestLen, true, match);
				for (int i = 1; i <= bestLen; i++) {
					history[windowPos & 4096 - 1] = window[windowPos
							& 32 - 1];
					windowPos++;
				}
				windowFill -= bestLen;
			} else {
				emitToken(window[windowPos & 32 - 1], false, 0);
				history[windowPos & 4096 - 1] = window[windowPos & 32 - 1];
				windowPos++;
				windowFill--;
			}
		}
	}



	// Escape-coded run-length stage (escape bytes 30 and 31) that feeds the LZ window.
	private void processPending() {
		switch (state) {
		case 0:
			int probador, i;
			probador = ringHead;
			lastSymbol = pendingBytes[ringHead];
			i = 0;
			do {
				probador = probador + 1 & 8 - 1;
			} while (++i <= 2 && lastSymbol == pendingBytes[probador]);
			if (pendingBytes[probador] == lastSymbol && ringCount >= 3 + 1) {
				runLength = -1;
				state = 1;
				addToWindow((byte) 30);
				break;
			}
			// Counts up to three pairs of a nonzero byte followed by a zero byte, which needs six
			// buffered bytes.
			for (i = 0, probador = ringHead; i < 3 && pendingBytes[probador] != 0
					&&
					pendingBytes[probador + 1 & 8 - 1] == 0; i++,
					probador = probador + 2 & 8 - 1) {
			}
			if (i >= 3 && ringCount >= 5 + 1 && lastSymbol != 32 - 1) {
				addToWindow((byte) 31);
				addToWindow(lastSymbol);
				state = 3;
				break;
			}
			// Literal 30 becomes 30,0 and 31 becomes 30,1. Run counts are at least 2, so these
			// never clash.
			if (lastSymbol == 30 || lastSymbol == 32 - 1) {
				addToWindow((byte) 30);
				addToWindow((byte) (lastSymbol - (32 - 2)));
				break;
			}
			addToWindow(lastSymbol);

			break;
		case 1:
			runLength++;
			// For A A A A B, the first A is consumed in state 0, and runLength reaches 2 at the
			// last A, giving 30,2,A. The count stops at 255, so a run covers at most 257 bytes.
			if (!(ringCount > 1 && pendingBytes[ringHead + 1 & 8 - 1] == lastSymbol && runLength < 255)) {
				state = 0;
				addToWindow((byte) runLength);
				addToWindow(lastSymbol);
			}
			break;
		case 2:
		case 3:
			// Flips 3 to 2 for the zero byte of a pair, and 2 to 3 for the nonzero byte of the
			// next pair.
			state = 5 - state;
			probador = ringHead;
			++probador;
			probador &= 8 - 1;
			lastSymbol = pendingBytes[probador];
			i = 0;
			do {
				probador = probador + 1 & 8 - 1;
			} while (++i <= 2 && lastSymbol == pendingBytes[probador]);
			if (pendingBytes[probador] == lastSymbol && ringCount >= 4 + 1
					&& state == 2) {
				addToWindow((byte) 31);
				addToWindow((byte) 30);
				runLength = -2;
				state = 1;
				break;
			}
			lastSymbol = pendingBytes[ringHead];
			if (lastSymbol == 32 - 1) {
				addToWindow((byte) 31);
				addToWindow((byte) 30);
				addToWindow((byte) 1);
				state = 0;
				break;
			} else if (state == 3) {
				addToWindow(lastSymbol);
				break;
			} else if (pendingBytes[ringHead + 1 + 1 & 8 - 1] == 0 && ringCount >= 3) {
				break;
			}
			state = 0;
			addToWindow((byte) 31);
			break;
		}
		ringHead++;
		ringHead &= 8 - 1;
		ringCount--;
	}


	public final void writeByte(final byte aByte) {
		inputCount++;
		// Processing starts at six buffered bytes, so every lookahead in processPending sees real
		// input while streaming.
		pendingBytes[ringHead + ringCount & 8 - 1] = aByte;
		ringCount++;
		if (ringCount > 8) {
			ringCount = 8;
		}
		if (ringCount >= 6 ) {
			processPending();
		}
	}

	public final void writeShort(short aShort) {
		for (int i = 0; i <= 1; i++) {
			// Writes high byte first; writeInt and writeLong do the same.
			writeByte((byte) (aShort >> 8));
			aShort <<= 8;
		}
	}

	public final void writeInt(int aInt) {
		for (int i = 0; i <= 3; i++) {
			writeByte((byte) (aInt >> 24));
			aInt <<= 8;
		}
	}

	public final void writeLong(long aLong) {
		for (int i = 0; i <= 7; i++) {
			writeByte((byte) (aLong >> 56));
			aLong <<= 8;
		}
	}

	public final void writeString(final String aString) {
		for (int i = 0; i < aString.length(); i++) {
			byte bytesOfChar[] = ArcAnimator.toBytes(aString.charAt(i));
			writeByte(bytesOfChar[0]);
			writeByte(bytesOfChar[1]);
		}
		// Two zero bytes follow the characters as a terminator.
		writeByte((byte) 0);
		writeByte((byte) 0);
	}

	public final void finish() {
		for (; ringCount > 0;) {
			processPending();
		}
		for (; windowFill > 0;) {
			processWindow();
		}
		// A match with distance field 0, which processWindow never emits since it needs match of
		// at least 2.
		emitToken((byte) 18, true, 0);
		flushGroup();
		if (outPos > 0) {
			writeBlock(outBuffer, outPos);
		}


		// Counters return to their starting values; the hash table, history and run state keep
		// their contents.
		windowPos = 0;
		outCount = 0;
		inputCount = 0;
		windowFill = 0;
		outPos = 0;
		flagWord = 0;
		flagBit = 0;
		groupPos = 2;
	}
}
