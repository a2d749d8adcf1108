/*
 * Calls ArcAnimator.advanceState directly on Cards built for a fixed day, passing grades 1 (knew),
 * 2 (guessed) and 3 (no clue). It also sends mixed data through LzCompressor into a byte array and
 * reads it back with Decompressor, value by value, in the same order.
 */
package Obnedor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;

import org.junit.Test;

/** The rules the jobs rest on: card scheduling and grading, and the sync message codec. */
public class RulesTest {

	/**
	 * A fixed day number that each scheduling test writes to MainCanvas.today, so due days are
	 * checked against a known day.
	 */
	private static final int TODAY = 46000;

	/**
	 * Builds a Card with id 7, countdown 1, offset 894 in block 1 and languages 0 and 8. The
	 * no-clue check later confirms that advanceState keeps the offset and the answer language.
	 */
	private static Card card(int repetitions, int ease, int dueDay, int lastDay, byte status) {
		return new Card(7, "dog", "pes", repetitions, ease, dueDay, lastDay, status, false, false, (byte) 1, 894, 1, (short) 0, (short) 8);
	}

	@Test
	public void aNewCardIsScheduledByItsFirstGrade() {
		MainCanvas.today = TODAY;
		Card knew = ArcAnimator.advanceState(1, card(0, 0, 0, 0, (byte) 0));
		// A new card known at once is due 3 to 7 days out, its status goes from 0 to 2, and no
		// repeat remains.
		assertTrue(knew.getDueDay() >= TODAY + 3 && knew.getDueDay() <= TODAY + 7);
		assertTrue(knew.getEase() > 20000);
		assertEquals(2, knew.getStatus());
		assertEquals(0, knew.getCountdown());
		Card guessed = ArcAnimator.advanceState(2, card(0, 0, 0, 0, (byte) 1));
		// A guessed new card is due 1 to 4 days out, and its status goes from 1 to 3, so it stays
		// left out of daily practice.
		assertTrue(guessed.getDueDay() >= TODAY + 1 && guessed.getDueDay() <= TODAY + 4);
		assertEquals(3, guessed.getStatus());
		Card noClue = ArcAnimator.advanceState(3, card(0, 0, 0, 0, (byte) 0));
		// With no clue, a new card keeps status 0 and one repeat, and today becomes its last
		// review day.
		assertEquals(0, noClue.getStatus());
		assertEquals(1, noClue.getCountdown());
		assertEquals(TODAY, noClue.getLastReviewDay());
		assertEquals(1, noClue.getRepetitions());
		assertEquals(894, noClue.getOffset());
		assertEquals(8, noClue.getBad());
	}

	@Test
	public void aLearnedCardGrowsOrHalvesItsInterval() {
		MainCanvas.today = TODAY;
		Card knew = ArcAnimator.advanceState(1, card(3, 24000, TODAY, TODAY - 10, (byte) 2));
		assertTrue(knew.getDueDay() > TODAY + 10);
		// A knew grade raises ease from 24000 to 26000.
		assertEquals(26000, knew.getEase());
		Card noClue = ArcAnimator.advanceState(3, card(3, 24000, TODAY, TODAY - 10, (byte) 2));
		// The last interval was 10 days (from TODAY - 10 to TODAY), so no clue halves it to 5 and
		// lowers ease from 24000 to 16000.
		assertEquals(TODAY + 5, noClue.getDueDay());
		assertEquals(16000, noClue.getEase());
		Card farOff = ArcAnimator.advanceState(1, card(9, 30000, TODAY, TODAY - 300, (byte) 2));
		// Even after 300 days since the last review and full ease, the next interval stays within
		// 364 days.
		assertTrue(farOff.getDueDay() - TODAY <= 364);
	}

	@Test
	public void messagesSurviveTheCodecWithRunsAndRepeats() throws Exception {
		ByteArrayOutputStream wire = new ByteArrayOutputStream();
		LzCompressor writer = new LzCompressor(null, new DataOutputStream(wire), 4096);
		byte[] bytes = new byte[9000];
		Random random = new Random(5);
		for (int i = 0; i < bytes.length; i++) {
			// First 3000 bytes of 31 broken by a 30 every 7th byte, then 3000 zeros, then 3000
			// values 0..3 from seed 5, so any failure repeats the same way.
			bytes[i] = i < 3000 ? (byte) (i % 7 == 0 ? 30 : 31) : i < 6000 ? 0 : (byte) random.nextInt(4);
		}
		StringBuffer text = new StringBuffer();
		for (int i = 0; i < 400; i++) {
			// 400 copies of one 17-character line with non-ASCII letters.
			text.append("Kočka leze dírou¶");
		}
		for (int i = 0; i < bytes.length; i++) {
			writer.writeByte(bytes[i]);
		}
		writer.writeString(text.toString());
		writer.writeLong(-2L);
		writer.finish();
		// Writing after finish checks that a second block follows in the same stream.
		writer.writeInt(123456);
		writer.writeShort((short) -7);
		writer.finish();
		Decompressor reader = new Decompressor(null, new DataInputStream(new ByteArrayInputStream(wire.toByteArray())), 4096);
		for (int i = 0; i < bytes.length; i++) {
			assertEquals("byte " + i, bytes[i], reader.readSignedByte());
		}
		assertEquals(text.toString(), reader.readString());
		assertEquals(-2L, reader.readLong());
		assertEquals(123456, reader.readInt());
		assertEquals(-7, reader.readShort());
		// The stream is smaller than the 9000 raw bytes alone, although the text and numbers were
		// written too.
		assertTrue(wire.size() < 9000);
	}
}
