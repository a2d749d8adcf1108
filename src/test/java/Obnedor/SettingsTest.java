/*
 * Walks the settings, help and activation menus, choosing options by the start of their row text.
 * The tests then restart and check that the choices were saved to fields of MainCanvas and
 * TextPaginator. Texts about trial days depend on canvas.startDay, which the tests move relative
 * to MainCanvas.today.
 */
package Obnedor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Font;

import org.junit.Test;

/** Settings, help, activation and the about screen. */
public class SettingsTest {

	@Test
	public void generalSettingsAreShownAndSaved() throws Exception {
		Phone phone = Phone.fresh().firstStart().choose("Nastavení").choose("Obecná");
		assertEquals(420, phone.state());
		// The current value is read first because the test only toggles it; after the restart it
		// must be the opposite.
		boolean fullScreenScroll = TextPaginator.circularScroll;
		phone.choose("Skin");
		assertEquals(423, phone.state());
		phone.choose("Červený").choose("Font");
		assertEquals(426, phone.state());
		phone.choose("Velký").choose("Grafické").choose("Celoobrazovkové");
		// Each row shows its current choice in parentheses, after two spaces.
		assertEquals("[Skin  (Červený), Font  (Velký), Grafické efekty, Celoobrazovkové rolování textu]", phone.rows().toString());
		assertEquals(Font.SIZE_LARGE, ((Font) phone.get("font")).getSize());
		phone.press(Phone.BACK);
		phone = Phone.restart();
		// After the restart, Velký reads back as fontIndex2 3 and the switched-off effects as
		// animated false.
		assertEquals(3, phone.canvas.fontIndex2);
		assertFalse(phone.canvas.animated);
		assertEquals(!fullScreenScroll, TextPaginator.circularScroll);
		assertEquals(Font.SIZE_LARGE, ((Font) phone.get("font")).getSize());
		phone.choose("Nastavení").choose("Obecná");
		assertEquals("Skin  (Červený)", phone.rows().elementAt(0));
	}

	@Test
	public void learningSettingsAreShownAndSaved() throws Exception {
		Phone phone = Phone.fresh().firstStart().choose("Nastavení").choose("Nastavení učení");
		assertEquals(440, phone.state());
		// The opening parenthesis matches this row whatever value it shows.
		phone.choose("Délka zobrazení  (");
		assertEquals(442, phone.state());
		phone.choose("5s").choose("Povolit").choose("Automaticky").choose("Info");
		assertEquals(445, phone.state());
		phone.press(Phone.OK).choose("Barva pozadí");
		assertEquals(452, phone.state());
		phone.choose("Zelená").choose("Barva textu");
		assertEquals(454, phone.state());
		phone.choose("Bílá").choose("Font");
		assertEquals(456, phone.state());
		phone.choose("Velký").choose("Zarovnání");
		assertEquals(457, phone.state());
		phone.choose("Vlevo").choose("Tučný").choose("Rozpůlit").choose("Zobrazit spodní");
		assertEquals("Délka zobrazení  (5s)", phone.rows().elementAt(1));
		phone.press(Phone.BACK);
		phone = Phone.restart();
		// Each choice is checked after the restart: 5 s display, early and automatic on, Zelená as
		// colour 9, Bílá as 1, Vlevo as alignment 0, and the bold, split and bottom-bar rows
		// toggled to 0 or false.
		assertEquals(5, phone.canvas.displayLength);
		assertTrue(phone.canvas.allowEarly);
		assertTrue(phone.canvas.autoAdvance);
		assertEquals(9, phone.canvas.backgroundColorIndex);
		assertEquals(1, phone.canvas.textColorIndex);
		assertEquals(0, phone.canvas.alignIndex);
		assertEquals(0, phone.canvas.fontStyle);
		assertFalse(phone.canvas.splitScreen);
		assertFalse(phone.canvas.bottomBarShown);
		assertEquals(Font.SIZE_LARGE, ((Font) phone.get("bodyFont")).getSize());
	}

	@Test
	public void theDailyPracticeIntervalIsSavedAndExplained() throws Exception {
		Phone phone = Phone.fresh().firstStart().choose("Nastavení").choose("Denní").choose("Když");
		assertEquals(462, phone.state());
		phone.choose("10 - 20").choose("Info");
		assertEquals(466, phone.state());
		assertTrue(phone.text().startsWith("- Když známka=3, opakovat za:"));
		phone.press(Phone.OK, Phone.BACK);
		// The option "10 - 20" is saved as repeatCount 6.
		assertEquals(6, Phone.restart().canvas.repeatCount);
	}

	@Test
	public void helpShowsTheCharactersAndTheFeedbackAddress() throws Exception {
		Phone phone = Phone.fresh().firstStart().choose("Nápověda").choose("Vykreslení");
		assertEquals(550, phone.state());
		assertTrue(phone.text().startsWith("LATINKA:"));
		phone.press(Phone.OK).choose("Napište");
		assertEquals(560, phone.state());
		assertTrue(phone.text().indexOf("feedback@") > 0);
	}

	@Test
	public void aMadeUpActivationKeyIsRefused() throws Exception {
		Phone phone = Phone.fresh().firstStart().choose("Nápověda").choose("Aktivace").choose("Aktivovat")
				.type("ABCD-EFHI-JKLM-NPQR-STUW");
		assertEquals(572, phone.state());
		assertTrue(phone.text().startsWith("Chybný aktivační klíč."));
		// A refused key is not kept, and after the restart the trial on a fresh store still shows
		// the full 14 days.
		assertEquals(null, phone.canvas.activationKey);
		phone = Phone.restart().choose("Nápověda").choose("O programu");
		assertTrue(phone.text().indexOf("Tuto verzi můžete používat ještě 14 dní") > 0);
	}

	@Test
	public void aboutShowsTheVersionAndTheTrialDaysLeft() throws Exception {
		Phone phone = Phone.fresh().firstStart();
		// Moving startDay back 4 days leaves 14 - 4 = 10 trial days.
		phone.canvas.startDay = MainCanvas.today - 4;
		phone.choose("Nápověda").choose("O programu");
		assertEquals(560, phone.state());
		assertTrue(phone.text().startsWith("Verze Obnedor mobile: 1.6.1"));
		assertTrue(phone.text().indexOf("Tuto verzi můžete používat ještě 10 dní") > 0);
	}
}
