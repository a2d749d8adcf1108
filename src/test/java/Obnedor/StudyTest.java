/*
 * Studies the English sample folder through Phone: daily practice on due cards, learning new and
 * earlier cards, knowledge ranges, editing and deleting while studying, statistics, and the Lite
 * limit. Each card takes three presses to show, answer and grade, and the loops repeat that.
 * learnedAndDue produces due cards by learning all six and then moving MainCanvas.today forward.
 */
package Obnedor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Daily practice, studying a folder, and the options while studying. */
public class StudyTest {

	/** Learns the English sample cards, then starts again eight days later, when they are due. */
	private static Phone learnedAndDue() throws Exception {
		// learnNew grades every sample 1, which per RulesTest makes each one due 3 to 7 days
		// later, so after eight days all six are due.
		Phone.fresh().firstStart().open("Angli").learnNew("Základní");
		Phone phone = Phone.restart();
		// MainCanvas.today is static, so moving it here shifts the day that the running app sees.
		MainCanvas.today += 8;
		return phone;
	}

	@Test
	public void dailyPracticeShowsTheDueCardsAndGradesThem() throws Exception {
		Phone phone = learnedAndDue().choose("Denní");
		assertEquals(110, phone.state());
		assertEquals("Angličtina pro Čechy   [6 dnes]", phone.rows().elementAt(0));
		phone.press(Phone.OK);
		assertEquals(120, phone.state());
		String question = phone.text();
		phone.press(Phone.OK);
		// The question is shown in state 120, the answer in 140, and the grade list in 152.
		assertEquals(140, phone.state());
		phone.press(Phone.OK);
		assertEquals(152, phone.state());
		phone.choose("Věděl");
		assertFalse(question.equals(phone.text()));
		// Five more cards of three presses each reach the summary in state 125.
		for (int i = 0; i < 5; i++) {
			phone.press(Phone.OK, Phone.OK, Phone.OK);
		}
		assertEquals(125, phone.state());
		assertEquals("Právě jste prošli 6 kartiček.", phone.text());
		phone.press(Phone.OK).press(Phone.BACK).choose("Denní");
		// All graded cards are no longer due today.
		assertEquals("Angličtina pro Čechy   [0 dnes]", phone.rows().elementAt(0));
	}

	@Test
	public void aCardGradedNoClueComesBackAfterTheIntervalSetInSettings() throws Exception {
		// The interval set to 4 is checked below as the number of other cards shown before a
		// no-clue card returns.
		Phone phone = learnedAndDue().choose("Nastavení").choose("Denní").choose("Když zn.=3").choose("4");
		assertEquals("Když zn.=3, opakovat za  (4)", phone.rows().elementAt(0));
		phone.press(Phone.BACK, Phone.BACK).choose("Denní").press(Phone.OK);
		String first = phone.text();
		phone.press(Phone.OK, Phone.OK).choose("Ani tucha");
		// Exactly four other questions come between the no-clue grade and the first question's
		// return.
		for (int i = 0; i < 4; i++) {
			assertFalse(first.equals(phone.text()));
			phone.press(Phone.OK, Phone.OK, Phone.OK);
		}
		assertEquals(first, phone.text());
	}

	@Test
	public void optionsWhileStudyingEditAndDeleteTheCard() throws Exception {
		Phone phone = Phone.fresh().firstStart().open("Angli").choose("Základní").choose("UČIT SE")
				.choose("Učit se nové").press(Phone.OK, Phone.BACK);
		// BACK while studying opens the options list in state 122.
		assertEquals(122, phone.state());
		phone.choose("Změnit otázku").type("big dog").press(Phone.OK).choose("Změnit odpověď").type("velký pes");
		assertEquals(126, phone.state());
		phone.press(Phone.OK).choose("Použít v Denním");
		assertEquals(7, ((ItemImage) phone.page().getItems().elementAt(3)).getIndex());
		phone.choose("Nastavení učení");
		assertEquals(440, phone.state());
		assertEquals("Barva pozadí  (Černá)", phone.rows().elementAt(7));
		// When opened from study, the settings list has listMode 1.
		assertEquals(1, phone.get("listMode"));
		phone.press(Phone.BACK).choose("Pokračovat");
		assertTrue(phone.text().endsWith("bylo úspěšně změněno a uloženo."));
		phone.press(Phone.OK);
		assertEquals("big dog", phone.text());
		phone.press(Phone.OK, Phone.OK, Phone.OK, Phone.BACK).choose("Odstranit tuto").press(Phone.OK);
		assertEquals(124, phone.state());
		phone.press(Phone.OK, Phone.BACK, Phone.BACK, Phone.OK).choose("Otevřít");
		// The edited card is saved as a new copy at the end, so "big dog" is listed last; cat,
		// deleted while studying, is missing.
		assertEquals("[house - dům, water - voda, bread - chléb, apple - jablko, big dog - velký pes]", phone.rows().toString());
	}

	@Test
	public void previouslyLearnedCardsCanBeStudiedAgain() throws Exception {
		// The final OK closes the summary that learnNew stops at.
		Phone phone = Phone.fresh().firstStart().open("Angli").learnNew("Základní").press(Phone.OK);
		phone.choose("UČIT SE").choose("Učit se nové").press(Phone.OK);
		assertEquals("V této složce nejsou žádné nové kartičky.", phone.text());
		phone.press(Phone.OK, Phone.BACK).choose("Učit se dříve").press(Phone.OK);
		assertEquals(120, phone.state());
		// The question shown must be one of the six learned samples.
		assertTrue("dog cat house water bread apple".indexOf(phone.text()) >= 0);
	}

	@Test
	public void cardsAreStudiedByTheirKnowledgeRange() throws Exception {
		Phone phone = Phone.fresh().firstStart().open("Angli").learnNew("Základní").press(Phone.OK);
		phone.choose("UČIT SE").choose("Učit se dle").press(Phone.OK);
		assertTrue(phone.text().startsWith("V této složce nejsou žádné vámi dříve učené kartičky s indexem znalosti"));
		phone.press(Phone.OK).choose("Interval znalosti").choose("0%-90%");
		assertEquals("Interval znalosti (0%-90%)", phone.rows().elementAt(2));
		phone.press(Phone.UP, Phone.UP, Phone.OK);
		assertEquals(120, phone.state());
	}

	@Test
	public void statisticsCountTheFolderCards() throws Exception {
		Phone phone = Phone.fresh().firstStart().open("Angli").choose("Základní").choose("UČIT SE").choose("Učit se nové")
				.press(Phone.OK, Phone.OK, Phone.OK, Phone.OK, Phone.OK, Phone.OK, Phone.OK, Phone.BACK, Phone.BACK, Phone.OK);
		phone.choose("UČIT SE").choose("Statistika");
		assertEquals(270, phone.state());
		assertTrue(phone.text().startsWith("KARTIČKY V DANÉ SLOŽCE:¶Celkem:  6¶Nové:  4¶Dříve učené:  2¶"));
		phone.press(Phone.OK);
		assertEquals(250, phone.state());
	}

	@Test
	public void withoutAKeyTheLiteLimitEndsNewCardsOnceTheTrialIsOver() throws Exception {
		Phone phone = Phone.fresh().firstStart();
		// Thirteen days into the trial, new cards are still shown; at fourteen days the next card
		// brings the Lite limit screen, state 569.
		phone.canvas.startDay = MainCanvas.today - 13;
		phone.canvas.cardCount = 300;
		phone.canvas.bottomY = 15;
		phone.open("Angli").choose("Základní").choose("UČIT SE").choose("Učit se nové").press(Phone.OK, Phone.OK, Phone.OK, Phone.OK);
		assertEquals(120, phone.state());
		phone.canvas.startDay = MainCanvas.today - 14;
		phone.press(Phone.OK, Phone.OK, Phone.OK);
		assertEquals(569, phone.state());
		assertTrue(phone.text().startsWith("Nyní, po 14 dnech zkušební Full verze, používáte Lite"));
		phone.press(Phone.OK);
		assertEquals(570, phone.state());
	}
}
