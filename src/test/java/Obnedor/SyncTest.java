/*
 * Runs the sync server stub from stubs/ as a child process and points the app at it through the
 * obnedor.sync property, so each test drives a Phone through menus against a live server. One
 * server serves the whole class and keeps its accounts and shared sets in memory, so state carries
 * over between tests. Each test therefore registers a distinct email, because the server refuses
 * an email it already holds.
 */
package Obnedor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;

import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Sharing, downloading, following and the account, against the sync server in stubs/. */
public class SyncTest {

	private static Process server;

	@BeforeClass
	public static void startServer() throws Exception {
		// Port 0 makes the OS pick a free port; the socket is closed at once so the child process
		// can bind that port.
		ServerSocket free = new ServerSocket(0);
		int port = free.getLocalPort();
		free.close();
		server = new ProcessBuilder("java", "stubs/SyncServer.java", String.valueOf(port)).redirectErrorStream(true).start();
		// Blocks until the server prints its first line, its listening log, so no test connects
		// before the port is bound.
		new BufferedReader(new InputStreamReader(server.getInputStream(), "UTF-8")).readLine();
		System.setProperty("obnedor.sync", "socket://localhost:" + port);
	}

	@AfterClass
	public static void stopServer() {
		server.destroy();
	}

	/** From the root menu: registers on the share form and shares the English sample folder; returns its ID. */
	private static String registerAndShare(Phone phone, String email) throws Exception {
		phone.open("Angli").choose("Základní").choose("Sdílet");
		assertEquals(222, phone.state());
		phone.choose("Upravit název").type("Zvířata").press(Phone.OK).choose("Nasdílet nyní").press(Phone.OK);
		assertEquals(480, phone.state());
		// Password "tajne" is the one the verification test later enters as the correct one.
		phone.press(Phone.OK).choose("Vaše jméno").type("Bohouš").choose("Email").type(email).choose("Heslo").type("tajne");
		phone.choose("Registrovat");
		assertEquals(242, phone.state());
		assertTrue(phone.text().startsWith("Kartičky byly nasdíleny pod ID "));
		// Keeps only the digits, e.g. "Kartičky byly nasdíleny pod ID 1000." gives "1000".
		return phone.text().replaceAll("[^0-9]", "");
	}

	@Test
	public void aSharedFolderIsDownloadedByItsIdAndItsAuthorFollowed() throws Exception {
		String id = registerAndShare(Phone.fresh().firstStart(), "autor@example.cz");
		Phone phone = Phone.fresh().firstStart().open("Němčina").choose("Základní").choose("Stáhnout").press(Phone.OK).type(id);
		assertEquals(233, phone.state());
		assertEquals("NÁZEV: Zvířata¶POČET KARTIČEK: 6", phone.text());
		phone.press(Phone.OK);
		assertEquals(234, phone.state());
		assertEquals("Chcete sledovat autora těchto kartiček?", phone.text());
		phone.press(Phone.OK);
		assertEquals(480, phone.state());
		phone.press(Phone.OK).choose("Vaše jméno").type("Žák").choose("Email").type("zak@example.cz").choose("Heslo").type("heslo");
		phone.choose("Registrovat");
		assertEquals(235, phone.state());
		assertEquals("Nyní sledujete autora kartiček s ID " + id + ".", phone.text());
		phone = Phone.restart().open("Němčina").choose("Základní").choose("Otevřít").choose("Zvířata").choose("Otevřít");
		assertEquals("[dog - pes, cat - kočka, house - dům, water - voda, bread - chléb, apple - jablko]", phone.rows().toString());
	}

	@Test
	public void anUnknownIdIsReported() throws Exception {
		// The server numbers shares from 1000 upward, one per share, so 4242 is not reached by the
		// few shares in this class.
		Phone phone = Phone.fresh().firstStart().open("Angli").choose("Základní").choose("Stáhnout").press(Phone.OK).type("4242");
		assertEquals(232, phone.state());
		assertTrue(phone.text().indexOf("ID") >= 0);
	}

	@Test
	public void theAccountIsVerifiedOnlyWithItsPassword() throws Exception {
		registerAndShare(Phone.fresh().firstStart(), "overit@example.cz");
		Phone phone = Phone.fresh().firstStart().choose("Nastavení").choose("Email a heslo");
		assertEquals(470, phone.state());
		// The wrong password "spatne" makes the server's verify step answer with its bad-login
		// text.
		phone.choose("Email").type("overit@example.cz").press(Phone.OK).choose("Heslo").type("spatne").press(Phone.OK).choose("Ověřit účet");
		assertEquals(475, phone.state());
		assertEquals("Chybný email nebo heslo.", phone.text());
		phone.press(Phone.OK).choose("Heslo");
		// Masking with PASSWORD checks that this flag is set, whatever other constraint bits the
		// text box carries.
		assertEquals(TextField.PASSWORD, ((TextBox) phone.get("textBox")).getConstraints() & TextField.PASSWORD);
		phone.type("tajne").press(Phone.OK).choose("Ověřit účet");
		assertEquals("Účet ověřen.", phone.text());
	}
}
