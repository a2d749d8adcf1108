/*
 * Starts the app on empty record stores and follows the licence dialog on first start, the
 * tutorial from both of its entries, exit, and the fatal error screen. Whether the MIDlet still
 * has a context shows whether the app is still running.
 */
package Obnedor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** The first start, the tutorial and leaving the app. */
public class StartTest {

	@Test
	public void firstStartShowsTheLicenceAndInstallsTheSampleDatabases() throws Exception {
		Phone phone = Phone.fresh();
		// The first start opens the licence dialog in state 5, and OK leads to the tutorial offer
		// in state 7.
		assertEquals(5, phone.state());
		assertEquals("VÍTEJTE", phone.canvas.currentDialog.getTitle());
		phone.press(Phone.OK);
		assertEquals(7, phone.state());
		phone.press(Phone.BACK).choose("Správa");
		assertEquals("[Angličtina pro Čechy, Němčina pro Čechy, Ruština pro Čechy, Vytvořit novou, Najít na webu]",
				phone.rows().toString());
		phone.choose("Němčina").choose("Otevřít").press(Phone.OK).choose("Základní").choose("Otevřít");
		assertTrue(phone.rows().contains("der Hund - pes"));
	}

	@Test
	public void tutorialAtFirstStartRunsToItsEnd() throws Exception {
		// The second OK accepts the tutorial instead of declining it as firstStart does.
		Phone phone = Phone.fresh().press(Phone.OK, Phone.OK);
		assertEquals(20, phone.state());
		assertTrue(phone.text().endsWith("Jaké je hlavní město Japonska?"));
		// The loop stops after 100 presses, so a tutorial that never ends fails the test instead
		// of hanging it.
		for (int i = 0; i < 100 && phone.state() != 65; i++) {
			phone.press(Phone.OK);
		}
		assertEquals(65, phone.state());
		assertTrue(phone.text().startsWith("Krátké představení skončilo"));
		phone.press(Phone.OK);
		assertEquals(0, phone.state());
	}

	@Test
	public void tutorialFromHelpRepeatsACardGradedNoClue() throws Exception {
		Phone phone = Phone.fresh().firstStart().choose("Nápověda").choose("Jak začít?");
		assertEquals(20, phone.state());
		String first = phone.text();
		phone.press(Phone.OK, Phone.OK).choose("Ani tucha");
		assertEquals(20, phone.state());
		int shown = 0;
		// Each round of three presses moves to the next card; the no-clue card must come back
		// within 11 rounds.
		while (shown < 12 && !phone.text().equals(first)) {
			phone.press(Phone.OK, Phone.OK, Phone.OK);
			shown++;
		}
		assertTrue(shown > 0 && shown < 12);
	}

	@Test
	public void exitSavesTheSettingsAndEndsTheMidlet() throws Exception {
		Phone phone = Phone.fresh().firstStart();
		int launches = phone.canvas.launchCount;
		phone = Phone.restart();
		phone.choose("Konec");
		assertTrue(MIDletBridge.getMIDletContext(phone.midlet) == null);
		// The count rises by one for each restart, the one above and the one after Konec, so Konec
		// ended the MIDlet and the count was still saved.
		assertEquals(launches + 2, Phone.restart().canvas.launchCount);
	}

	@Test
	public void theFatalErrorScreenExits() throws Exception {
		Phone phone = Phone.fresh().firstStart();
		phone.canvas.showError("chyba");
		assertEquals(1000, phone.state());
		phone.press(Phone.OK);
		assertTrue(MIDletBridge.getMIDletContext(phone.midlet) == null);
	}
}
