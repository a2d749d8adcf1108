/*
 * Runs one Bluetooth sync between the app and a second Java process on BlueCove's emulated stack,
 * then checks what a failed second attempt does. The PC side starts from stubs/ with an empty
 * temporary folder, and its log is read until it waits for the phone. The phone then creates one
 * card and syncs. Once the process is killed, the phone syncs again and must report the error.
 */
package Obnedor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.util.Arrays;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** Bluetooth sync with the PC program, against the stand-in in stubs/ on BlueCove's emulated radio. */
public class BluetoothTest {

	@Test
	public void aSyncKeepsTheCardsAndAFailedStoredAddressOffersRecalibrate() throws Exception {
		// The property is set in this JVM too, so the app and the child process use the same
		// emulated radio.
		System.setProperty("bluecove.stack", "emulator");
		File folder = Files.createTempDirectory("pc").toFile();
		Process pc = new ProcessBuilder("java", "-cp", System.getProperty("java.class.path"), "-Dbluecove.stack=emulator",
				"stubs/PcSyncStandIn.java", folder.getPath()).redirectErrorStream(true).start();
		try {
			syncAndStopThePc(pc, folder);
		} finally {
			pc.destroy();
		}
	}

	private static void syncAndStopThePc(Process pc, File folder) throws Exception {
		BufferedReader log = new BufferedReader(new InputStreamReader(pc.getInputStream(), "UTF-8"));
		// Blocks until the PC side logs that it is listening; if the process ends first, readLine
		// returns null and the call throws.
		while (log.readLine().indexOf("waiting for the phone") < 0) {
		}
		Phone phone = Phone.fresh().firstStart().open("Angli").choose("Základní").choose("Vytvořit nové")
				.press(Phone.OK, Phone.OK).choose("Angli").press(Phone.OK).choose("Čeština").type("kite").type("drak")
				.press(Phone.BACK, Phone.OK, Phone.BACK, Phone.BACK, Phone.BACK);
		phone.choose("Synchronizace").choose("Bluetooth");
		assertEquals(303, phone.state());
		phone.press(Phone.OK);
		assertEquals(304, phone.state());
		assertEquals("Synchronizace dokončena úspěšně.", phone.text());
		// The six sample cards take 1274 bytes, so a longer V001.VCB shows that the new card
		// reached the PC.
		assertTrue(new File(folder, "V001.VCB").length() > 1274);
		assertTrue(Arrays.asList(RecordStore.listRecordStores()).contains("BTURL.DAT"));
		phone = Phone.restart().open("Angli").choose("Základní").choose("Otevřít");
		assertEquals("kite - drak", phone.rows().lastElement());

		// With the PC gone, the address saved in BTURL.DAT fails; going back from the error screen
		// must delete that store.
		pc.destroy();
		pc.waitFor();
		phone.press(Phone.BACK, Phone.BACK, Phone.BACK, Phone.BACK).choose("Synchronizace").choose("Bluetooth").press(Phone.OK);
		assertEquals(305, phone.state());
		assertTrue(phone.text().startsWith("Nelze se připojit k počítači."));
		phone.press(Phone.BACK);
		assertEquals(304, phone.state());
		assertTrue(!Arrays.asList(RecordStore.listRecordStores()).contains("BTURL.DAT"));
	}
}
