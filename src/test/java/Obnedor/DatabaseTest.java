/*
 * Drives the database and folder menus through Phone, creating, renaming, re-languaging and
 * deleting databases, folders and cards. Each test checks the list rows, the screen states and the
 * saved database headers. Most tests end with Phone.restart, so their checks read what the record
 * stores kept, not what was left in memory.
 */
package Obnedor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Databases, folders and cards: created, renamed, deleted and browsed. */
public class DatabaseTest {

	@Test
	public void aNewDatabaseGetsItsNameAndLanguages() throws Exception {
		Phone phone = Phone.fresh().firstStart().choose("Správa").choose("Vytvořit").press(Phone.OK).type("Moje slovíčka");
		assertEquals(203, phone.state());
		phone.press(Phone.OK).choose("Čeština").press(Phone.OK).choose("Francouzština");
		assertEquals(207, phone.state());
		phone.press(Phone.OK);
		// The new database is listed after the three sample databases, at row 3.
		assertEquals("Moje slovíčka", phone.rows().elementAt(3));
		phone = Phone.restart().open("Moje");
		assertEquals("[moje složka]", phone.rows().toString());
		// Bytes 62 and 64 of the new database's header are checked against the codes of the two
		// languages picked, Czech and French.
		byte[] header = phone.canvas.store.getDbHeader(3);
		assertEquals(8, header[62]);
		assertEquals(2, header[64]);
	}

	@Test
	public void anEmptyDatabaseNameBecomesASpace() throws Exception {
		// An empty name is stored as a single space in TreeNode.rootName.
		Phone phone = Phone.fresh().firstStart().choose("Správa").choose("Vytvořit").press(Phone.OK).type("");
		assertEquals(203, phone.state());
		assertEquals(" ", TreeNode.rootName);
	}

	@Test
	public void aDatabaseIsRenamedGetsNewLanguagesAndIsDeleted() throws Exception {
		Phone phone = Phone.fresh().firstStart().choose("Správa").choose("Ruština").choose("Přejmenovat").type("Azbuka");
		assertEquals(217, phone.state());
		phone.press(Phone.OK, Phone.BACK);
		assertEquals("Azbuka", phone.rows().elementAt(2));
		phone.choose("Azbuka").choose("Změnit jazyky").press(Phone.OK).choose("Slovenština").press(Phone.OK).choose("Ruština");
		assertEquals(217, phone.state());
		// After the languages are changed to Slovak and Russian, the same two header bytes hold
		// the new codes.
		byte[] header = phone.canvas.store.getDbHeader(2);
		assertEquals(9, header[62]);
		assertEquals(6, header[64]);
		phone.press(Phone.OK).choose("Odstranit");
		assertEquals(218, phone.state());
		phone.press(Phone.OK);
		assertEquals(219, phone.state());
		phone = Phone.restart().choose("Správa");
		// With the Russian database deleted, only two databases come before the two fixed rows.
		assertEquals("[Angličtina pro Čechy, Němčina pro Čechy, Vytvořit novou, Najít na webu]", phone.rows().toString());
	}

	@Test
	public void aTopLevelSubfolderIsAdded() throws Exception {
		Phone phone = Phone.fresh().firstStart().choose("Správa").choose("Angli").choose("Nová podsložka").type("Lekce 2");
		assertEquals(217, phone.state());
		phone.press(Phone.OK).choose("Otevřít").press(Phone.OK);
		assertEquals("[Základní slovíčka, Lekce 2]", phone.rows().toString());
	}

	@Test
	public void aSubfolderWithoutRoomInStorageLeavesTheSavedFolders() throws Exception {
		Phone phone = Phone.fresh().firstStart().choose("Správa").choose("Angli").choose("Nová podsložka");
		// Storage now reports only 10 free bytes, so saving the folder fails with the
		// out-of-storage error.
		Phone.STORAGE.room = 10;
		phone.type("Lekce 2");
		assertTrue(((TextPaginator) phone.get("errorDialog")).getText().startsWith("Error: Nemáte dostatek"));
		// The room goes back to -1 before the restart, so the app starts with normal storage.
		Phone.STORAGE.room = -1;
		// Only the original folder is listed after the restart, so the failed save left the stored
		// folders unchanged.
		phone = Phone.restart().open("Angli");
		assertEquals("[Základní slovíčka]", phone.rows().toString());
	}

	@Test
	public void findOnTheWebExplainsWhereToDownload() throws Exception {
		Phone phone = Phone.fresh().firstStart().choose("Správa").choose("Najít na webu");
		assertEquals(207, phone.state());
		assertTrue(phone.text().startsWith("Pro stažení kartiček sem do mobilu"));
	}

	@Test
	public void foldersAreCreatedRenamedAndDeleted() throws Exception {
		Phone phone = Phone.fresh().firstStart().open("Angli").choose("Základní").choose("Nová podsložka").type("Lekce 1");
		assertEquals(242, phone.state());
		phone.press(Phone.OK).choose("Otevřít");
		assertEquals("Lekce 1", phone.rows().elementAt(0));
		phone.choose("Lekce 1").choose("Přejmenovat složku").type("Slova").press(Phone.OK, Phone.BACK);
		assertEquals("Slova", phone.rows().elementAt(0));
		phone.choose("Slova").choose("Odstranit složku");
		assertEquals(276, phone.state());
		phone.press(Phone.OK);
		assertEquals(277, phone.state());
		phone.press(Phone.OK);
		assertEquals("dog - pes", phone.rows().elementAt(0));
	}

	@Test
	public void deletingAFolderKeepsTheCardsOfAFullCardBlock() throws Exception {
		// 6 sample cards in 1274 bytes, and two cards of 46 + 2 * (984 + 984) and 46 + 2 * (984 + 415) bytes: 8100
		Phone phone = Phone.fresh().firstStart().open("Angli").choose("Základní").choose("Vytvořit nové");
		phone.press(Phone.OK, Phone.OK).choose("Angli").press(Phone.OK).choose("Čeština");
		// The two typed cards take 46 + 3936 = 3982 and 46 + 2798 = 2844 bytes. With the 1274
		// sample bytes that makes 1274 + 3982 + 2844 = 8100, so the block is exactly full.
		phone.type(repeat('q', 984)).type(repeat('a', 984)).press(Phone.OK).type(repeat('w', 984)).type(repeat('b', 415)).press(Phone.BACK, Phone.OK);
		phone.choose("Nová podsložka").type("Lekce 1").press(Phone.OK).choose("Otevřít").choose("Lekce 1").choose("Odstranit složku").press(Phone.OK, Phone.OK);
		phone = Phone.restart().open("Angli").choose("Základní").choose("Otevřít");
		// Eight rows are the six samples plus the two long cards, so deleting the empty folder
		// kept the full block intact.
		assertEquals(8, phone.rows().size());
	}

	/**
	 * Builds a string of count copies of c; a count of 0 gives an empty string.
	 */
	private static String repeat(char c, int count) {
		char[] text = new char[count];
		java.util.Arrays.fill(text, c);
		return new String(text);
	}

	@Test
	public void theOnlyFolderOfADatabaseIsNotDeleted() throws Exception {
		Phone phone = Phone.fresh().firstStart().open("Angli").choose("Základní").choose("Odstranit složku");
		// A folder that is its database's only folder is refused with state 275, and OK returns to
		// state 240.
		assertEquals(275, phone.state());
		assertTrue(phone.text().startsWith("Tato složka nemůže být odstraněna."));
		phone.press(Phone.OK);
		assertEquals(240, phone.state());
	}

	@Test
	public void newCardsAreAddedAndSurviveARestart() throws Exception {
		Phone phone = Phone.fresh().firstStart().open("Angli").choose("Základní").choose("Vytvořit nové");
		assertEquals(2450, phone.state());
		phone.press(Phone.OK, Phone.OK).choose("Angli").press(Phone.OK).choose("Čeština");
		assertEquals(2465, phone.state());
		phone.type("kite").type("drak");
		assertTrue(phone.text().endsWith("Vytvořit další?"));
		phone.press(Phone.OK).type("moon").type("měsíc").press(Phone.BACK);
		assertEquals(2468, phone.state());
		assertTrue(phone.text().startsWith("Gratulujeme. Právě jste vytvořili 2 kartiček."));
		phone = Phone.restart().open("Angli").choose("Základní").choose("Otevřít");
		// The new cards are listed after the six samples, at rows 6 and 7.
		assertEquals("kite - drak", phone.rows().elementAt(6));
		assertEquals("moon - měsíc", phone.rows().elementAt(7));
	}

	@Test
	public void aCardIsShownEditedAndDeletedFromTheBrowser() throws Exception {
		Phone phone = Phone.fresh().firstStart().open("Angli").choose("Základní").choose("Otevřít").choose("cat");
		assertEquals(290, phone.state());
		phone.choose("Zobrazit");
		assertEquals(292, phone.state());
		// In dialog text, ¶ separates the lines.
		assertTrue(phone.text().startsWith("OTÁZKA (Angličtina):¶cat¶¶ODPOVĚĎ (Čeština):¶kočka"));
		// RIGHT shows the next card of the folder, and LEFT goes back to the previous one.
		phone.press(Phone.RIGHT);
		assertTrue(phone.text().startsWith("OTÁZKA (Angličtina):¶house"));
		phone.press(Phone.LEFT, Phone.BACK).choose("Změnit otázku").type("tomcat");
		phone.press(Phone.OK).choose("Změnit odpověď").type("kocour").press(Phone.OK).choose("Použít v Denním");
		// After Použít v Denním, the image index of row 3 changes to 7.
		assertEquals(7, ((ItemImage) phone.page().getItems().elementAt(3)).getIndex());
		phone.choose("Odstranit tuto");
		assertEquals(294, phone.state());
		phone.press(Phone.OK);
		assertEquals(295, phone.state());
		phone.press(Phone.OK);
		phone = Phone.restart().open("Angli").choose("Základní").choose("Otevřít");
		// Cat is missing after the restart: it was edited and then deleted, which leaves five
		// samples.
		assertEquals("[dog - pes, house - dům, water - voda, bread - chléb, apple - jablko]", phone.rows().toString());
	}
}
