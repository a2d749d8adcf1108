/*
 * Synchronizes the phone's record stores with a remote peer over a Bluetooth serial stream. The
 * peer's URL comes either from findServiceUrl, which looks for a fixed service UUID, or from
 * loadUrl, which reads what saveUrl stored in BTURL.DAT. connect opens the stream pair that run
 * then uses, so connect must succeed before run is started on a thread. run checks versions and a
 * fixed greeting, uploads every VCB/TRE pair listed in INFO.DAT, deletes the other local stores,
 * then downloads the peer's files and rebuilds INFO.DAT. Success shows in finished and failure in
 * getErrorMessage.
 */
package Obnedor;

import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.ServiceRecord;
import javax.bluetooth.UUID;
import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;
import javax.microedition.rms.RecordStore;

public final class BluetoothSyncClient implements Runnable
{
    /**
     * Sent to the peer as the first reply byte and compared with the peer's third handshake byte;
     * run aborts when the peer's value is larger.
     */
    private byte protocolVersion = 1;
    private SyncScreen screen;
    /**
     * Set only as the last step of run, after the streams are closed; when any step throws it
     * stays false and errorMessage holds the reason.
     */
    boolean finished = false; // indicates that the transfer has been completed successfully
    /**
     * Counts header bytes (13 per file) plus payload bytes; run resets it to 0 between upload and
     * download, so it covers the current phase only.
     */
    private int bytesTransferred = 0;
    /**
     * Set in run when INFO.DAT holds at least one record at the start of the upload.
     */
    private boolean infoStoreExists = false;
    
    // Bluetooth connection objects
    private LocalDevice localDevice = null;
    private DiscoveryAgent discoveryAgent = null;
    /**
     * Opened by connect and used by run; run closes all three when it ends, whether it succeeds or
     * fails.
     */
    private StreamConnection connection = null;
    private DataInputStream input = null;
    private DataOutputStream output = null;
    
    /**
     * Message of the exception that stopped run; stays null until then, and can be null if that
     * exception carried no message.
     */
    private String errorMessage;
    
    public BluetoothSyncClient(SyncScreen screen) {
        this.screen = screen;
    }
    
    public final String getErrorMessage() {
        return errorMessage;
    }
    
    // Returns 'true' if the JSR-82 Bluetooth classes are supported.
    public static boolean isBluetoothSupported() {
        // Only the presence of the class is probed, which says nothing about whether the radio is
        // on; findServiceUrl reports that case separately.
        try {
            Class.forName("javax.bluetooth.DiscoveryAgent");
        } catch (Exception e) {
        	return false;
        }
        return true;
    }
    
    // Looks up the sync service by its UUID. Returns the URL of the service or 'error'
    public final String findServiceUrl() {
		try {
			// Discovering of service. The service should be active on the other side.
			localDevice = LocalDevice.getLocalDevice();
			discoveryAgent = localDevice.getDiscoveryAgent();
			// The 'false' makes this a 128-bit UUID. selectService returns null when no matching
			// service is found, so callers must handle three outcomes: a URL, null, and the
			// literal "error".
			return discoveryAgent.selectService(new UUID("16D80E649DC44a6aB2FE3C857AB009D2", false),
			                                    ServiceRecord.NOAUTHENTICATE_NOENCRYPT, false);
		} catch (Exception e) {
			screen.showMessage(" Bluetooth is probably off. Please turn bluetooth on in the menu of your mobile phone.");
			// new String gives a distinct object, so callers must test this result with equals
			// rather than ==.
			return new String("error");
		}
    }

    // Connects to the Bluetooth service with the provided URL address
    public final int connect(String url)
    {
        // Returns 1 on success and 0 on failure; on failure whatever was opened before the
        // exception is closed, and close errors are ignored so the 0 still reaches the caller.
        try {
            
            //connection make and open input and output streams
            connection = (StreamConnection)Connector.open(url);
            input = connection.openDataInputStream();
            output = connection.openDataOutputStream();
        } catch (Exception e) {
            try
            {
                if (output != null) output.close();
                if (input != null) input.close();
                if (connection != null) connection.close();
            }
            catch (Exception e2) {}
            return 0;
        }
        return 1;
    }

    // Loads the saved URL address to the paired computer, if it exists. Returns 'null' if the load was unsuccessful.
    public final String loadUrl() {
    	byte[] recordByte = null;
    	try {
			// Opening with create=true makes a missing store an empty one, which is read as "no
			// URL saved yet".
			RecordStore rs = RecordStore.openRecordStore("BTURL.DAT", true);
			
			// If the record with address doesn't exist, return a null to notify this fact.
			if (rs.getNumRecords() == 0)
            {
			    rs.closeRecordStore();
                return null; 
            }
			else {
				// saveUrl always rewrites the store with a single record, so the URL is record 1.
				recordByte = new byte[rs.getRecordSize(1)];
				rs.getRecord(1, recordByte, 0);
				rs.closeRecordStore();
				
				// Decode the signed Bytes back into a String
				int temp;
				StringBuffer b = new StringBuffer();
				for (int i=0; i<recordByte.length; i++) {
					temp=0;
					// Maps each signed byte to 0..255: ASCII bytes stay as they are, while the
					// byte -23 becomes -23 + 256 = 233, the char that saveUrl cast to -23.
					if (recordByte[i] >= 0) temp = temp + recordByte[i];
					else {
						temp = temp + recordByte[i];
						temp = temp + 256;
					}
					b.append((char)temp);                    
				}
				
				return b.toString();
			}
		} catch (Exception e) {
			// A read failure also returns null, so the caller sees it the same way as a missing
			// URL.
			screen.showMessage("Error v metode getUrlAdresuZeSouboru: " + e.toString());
			return null;
		}
    }

    // Saves the string with URL address of the Bluetooth server
    public final void saveUrl(String urlAddress) {
    	byte[] by;

    	// Encode the String into an array of bytes
        by = new byte[urlAddress.length()];
        for (int i=0; i<by.length; i++) {
            by[i] = (byte)urlAddress.charAt(i);
        }
        
        // If needed, delete the file first.
        try {
			// Deleting the whole store makes the new URL record 1, which loadUrl reads; the
			// exception thrown when no store exists yet is ignored.
			RecordStore.deleteRecordStore("BTURL.DAT");
		} catch (Exception e) {}
		
		try {
			RecordStore rs = RecordStore.openRecordStore("BTURL.DAT", true);
			rs.addRecord(by, 0, by.length);
			rs.closeRecordStore();
		} catch (Exception e) {
			screen.showMessage("Error v metode ulozUrlAdresuDoSouboru: " + e.toString());
		}
    }

	// Transmits all the records from memory to the other side, clears records in
	// memory, and reads all records from the other side.
	public final void run() {
		
		// Every read and write goes through this buffer. File contents are kept as stores of one
		// record of at most 8100 bytes each, and each one is loaded into the buffer in full.
		byte[] buf = new byte[8100];
		
		int i;
		String result;
		
 		// Used only to start the result text, which traces progress and becomes the exception
 		// message on some failures.
 		String prefix = new String("X");
 				
 		// Must equal the 62 bytes the peer sends after its three version bytes; writeRetezec is
 		// the 62-byte reply sent back.
 		byte[] readRetezec = new byte[] { 0x0B, 0x0D, 0x00, 0x03, 0x02, 0x04, 0x06, 0x56, 0x04, 0x4A, 0x41, 0x2D,
 										  0x7F, 0x20, 0x66, 0x20, 0x20, 0x6F, 0x15, 0x02, 0x22, 0x7B, 0x23, 0x41,
 										  0x2B, 0x21, 0x16, 0x42, 0x36, 0x20, 0x0C, 0x2D, 0x40, 0x06, 0x03, 0x2D,
 										  0x41, 0x02, 0x06, 0x04, 0x02, 0x01, 0x2D, 0x22, 0x2A, 0x7B, 0x7A, 0x79,
 										  0x0B, 0x70, 0x20, 0x19, 0x0D, 0x73, 0x7C, 0x2D, 0x20, 0x01, 0x38, 0x03,
 										  0x02, 0x06 };
 		byte[] writeRetezec = new byte[] { 0x71, 0x0B, 0x67, 0x20, 0x17, 0x04, 0x06, 0x56, 0x04, 0x4A, 0x41,
 										   0x2D, 0x2B, 0x20, 0x66, 0x20, 0x20, 0x6F, 0x15, 0x02, 0x22, 0x7B,
 										   0x23, 0x41, 0x2B, 0x21, 0x16, 0x42, 0x36, 0x20, 0x0C, 0x2D, 0x40,
 										   0x06, 0x03, 0x2D, 0x41, 0x0C, 0x10, 0x04, 0x70, 0x01, 0x2D, 0x22,
 										   0x2A, 0x7B, 0x7A, 0x79, 0x65, 0x70, 0x20, 0x19, 0x23, 0x0F, 0x7C,
 										   0x2D, 0x20, 0x01, 0x38, 0x0D, 0x0C, 0x10 };
 				
 		// Compared with the 64 bytes the peer sends to open the download phase.
 		byte[] write64 = new byte[] { 0x7A, 0x33, 0x0B, 0x79, 0x0D, 0x0C, 0x71, 0x0E, 0x1A, 0x10, 0x18, 0x0E,
 										   0x0F, 0x0F, 0x2B, 0x20, 0x66, 0x20, 0x15, 0x6F, 0x15, 0x02, 0x22, 0x7B,
 										   0x23, 0x41, 0x2B, 0x21, 0x16, 0x42, 0x36, 0x20, 0x0C, 0x2D, 0x40, 0x06,
 										   0x03, 0x2D, 0x41, 0x02, 0x06, 0x04, 0x02, 0x01, 0x2D, 0x22, 0x2A, 0x7B,
 										   0x16, 0x0C, 0x0B, 0x70, 0x20, 0x19, 0x23, 0x0F, 0x7C, 0x2D, 0x20, 0x01,
 										   0x38, 0x03, 0x02, 0x06 };
 		byte[] spojenieKatalogy = new byte[] { 0x6F, 0x16, 0x63, 0x16, 0x22, 0x35, 0x71, 0x22 };
 		// The 8-byte acknowledgement that this side sends at three points in the exchange.
 		byte[] okToconcim = new byte[] { 0x00, 0x7F, 0x16, 0x18, 0x21, 0x38, 0x71, 0x62 };
 		byte[] okTozmensilbuffer = new byte[] { 0x7F, 0x00, 0x21, 0x28, 0x13, 0x10, 0x1F, 0x76 };
 		// header: four zero bytes followed by the sync mode of the screen
 		byte[] hlavicka = new byte[] { 0, 0, 0, 0, (byte)screen.syncMode };

 		byte[] velikostBuffer = new byte[4];
 		byte[] poleznev = new byte[8];
 		int velikostAjPolozky; // twice the number of entries in INFO.DAT
 		int velikostPoslanychDat = 0; // pocita kolik bytu se odesle
 		
 		int velikostSouboruInfoDat; // velikost vzdy musi byt delitelna %59, jinak chyba v infodat
 		int celkovaVelikostUlozenychDat=0; //celkova velikost ulozenych dat
 		int velikostSouboru; // velikost souboru x
 		int velikostVsechDat;
 		int pocetSouboru;
	
 		// zacni odesilat a prijimat data
 		result = prefix + " bluetooth nahozen ";

		// Collects the three version bytes as text so that a version mismatch can report them.
		String versionInfo = "";

 		try
 		{
 			// The peer opens with three bytes. The first is only recorded, a second byte of 100
 			// marks an incompatible peer, and the third is the peer's protocol version. With
 			// protocolVersion 1 and a third byte of 2, the exception message is versionInfo
 			// followed by screen.versionErrorMessage.
 			input.readFully(buf, 0, 1);
 			versionInfo = versionInfo + buf[0] + ", ";

 			input.readFully(buf, 0, 1);
 			versionInfo = versionInfo + buf[0] + ", ";
 			if (buf[0] == 100)
 			{
                throw new Exception("Na vašem počítači (PC) je stará verze aplikace s touto verzí Memorion mobile nekompatibilní. Stáhněte si ZDARMA novou verzi Memorion PC z www.memorion.example/download");
 			}
   		
 			input.readFully(buf, 0, 1);
 			versionInfo = versionInfo + buf[0] + ", ";
 			if (protocolVersion < buf[0])
 			{
 				throw new Exception(versionInfo + screen.versionErrorMessage);
 			}

 			input.readFully(buf, 0, 62);
 			// cc stays 1 only if all 62 bytes match; the loop compares every byte rather than
 			// stopping at the first difference.
 			int cc = 1;
 			for (i=0; i<62; i++)
 			{
 				if (buf[i] != readRetezec[i])
 				{
 					cc = 0;
 				}
 			}
 			if (cc == 0)
 			{
 				result = result + " inicial retezec chybne ";
 				throw new Exception(result);
 			}
 			else
 			{
 				result = result + " inicial retezec v poradku ";
 			}

 			// Reply: our version, a byte 1, then the 62-byte writeRetezec.
 			buf[0] = protocolVersion;
 			output.write(buf, 0, 1); //verze1
 			buf[0] = 1;
 			output.write(buf, 0, 1);
 			output.write(writeRetezec, 0, 62);
   		
 			result = result + " readRetezec odeslan ";

 			// Record 1 of INFO.DAT holds one 59-byte entry per VCB/TRE pair; create=true turns a
 			// missing store into the empty case below.
 			RecordStore rs = RecordStore.openRecordStore("INFO.DAT", true);
            
 			// INFO.DAT is empty: send request 3 without any files
 			if (rs.getNumRecords() == 0)
 			{
 				rs.closeRecordStore();
 				// Request code 3, the header, and a total of 0; the file list is skipped and run
 				// goes straight to the download phase.
 				buf[0] = 3;
 				output.write(buf, 0, 1);
 			
 				output.write(hlavicka, 0, 5);
 				output.write(Int32Codec.toBytes(0), 0, 4);
 				output.flush();
 			}
 			else
 			{
 				infoStoreExists = true;
 				byte[] recordByteInfo;
 				// The store is closed before the exception is rethrown, so a failed read does not
 				// leave it open.
 				try
 				{
 					recordByteInfo = new byte[rs.getRecordSize(1)];
 					result = result + "INFO.DAT ma: " + rs.getRecordSize(1);
 					rs.getRecord(1, recordByteInfo, 0);
 				}
 				catch (Exception e1)
 				{
 					rs.closeRecordStore();
 					throw e1;
 				}

 				// For example, a 177-byte record gives 3 entries and velikostAjPolozky 6 with
 				// remainder 0; a 60-byte record leaves remainder 1 and aborts below.
 				velikostAjPolozky = recordByteInfo.length/59; //kolik polozek?
 				velikostAjPolozky = velikostAjPolozky << 1; //krat 2, kazda polozka ma soubor VCB a TRE
 				velikostSouboruInfoDat = recordByteInfo.length%59;

 				if (velikostSouboruInfoDat > 0)
 				{
 					result = result + "CHYBA INFO.DAT zbytek po deleni neni nula ";
 					rs.closeRecordStore();
 					throw new Exception(result);
 				}
 				else
 				{
 					rs.closeRecordStore();
 				
 					// Request code 1 announces that files follow.
 					buf[0] = 1;
 					output.write(buf, 0, 1);
 				
 					output.write(hlavicka, 0, 5);

 					// Adds the VCB length (entry bytes 51-54) and the TRE length (bytes 55-58),
 					// both decoded by Int32Codec.toInt, for every entry.
 					for (i=0; i<velikostAjPolozky/2; i++)
 					{
 						celkovaVelikostUlozenychDat = celkovaVelikostUlozenychDat + Int32Codec.toInt(recordByteInfo[(i*(59)+51)], recordByteInfo[(i*(59)+52)], recordByteInfo[(i*(59)+53)], recordByteInfo[(i*(59)+54)]);
 						celkovaVelikostUlozenychDat = celkovaVelikostUlozenychDat + Int32Codec.toInt(recordByteInfo[(i*(59)+55)], recordByteInfo[(i*(59)+56)], recordByteInfo[(i*(59)+57)], recordByteInfo[(i*(59)+58)]);
 					}

 					// Each file adds 13 header bytes (marker, 8-byte name, 4-byte length), and the
 					// +2 matches the one count byte and the final 127 marker written below. One
 					// entry with VCB 10000 and TRE 500 gives 10500 + 26 + 2 = 10528.
 					celkovaVelikostUlozenychDat = celkovaVelikostUlozenychDat + ((velikostAjPolozky) * 13); //13 bajtu hlavicky na kazdy soubor
 					velikostPoslanychDat = celkovaVelikostUlozenychDat;
 					velikostPoslanychDat = velikostPoslanychDat + 2;

 					result = result + "velikostPoslanychDat:  " + velikostPoslanychDat;
 				
 					output.write(Int32Codec.toBytes(velikostPoslanychDat), 0, 4);
 					output.flush();
 					
 					// posli seznam souboru
 					input.readFully(buf, 0, 8);
 					// Only one byte of the encoded file count is written.
 					output.write(Int32Codec.toBytes(velikostAjPolozky), 0, 1);
 					for (i=0; i < velikostAjPolozky/2; i++)
 					{
 						bytesTransferred = bytesTransferred + 13; //13 bajtu hlavicky souboru
 						// The 5 bytes after the entry's marker byte form the base name; appending
 						// "VCB" gives the 8-byte name sent to the peer.
 						String nazev = new String(recordByteInfo, (i*59)+1, 5);
 						buf[0] = 126;
 						output.write(buf, 0, 1); //posli 126
 						output.write(nazev.concat("VCB").getBytes(), 0, 8); //posli nazev
 						output.write(Int32Codec.toBytes(Int32Codec.toInt(recordByteInfo[(i*(59)+51)], recordByteInfo[(i*(59)+52)], recordByteInfo[(i*(59)+53)], recordByteInfo[(i*(59)+54)])), 0, 4); //posli delku souboru
 						// posli .vcb
 						int p;
 						int g = 0;
 						velikostSouboru = Int32Codec.toInt(recordByteInfo[(i*(59)+51)], recordByteInfo[(i*(59)+52)], recordByteInfo[(i*(59)+53)], recordByteInfo[(i*(59)+54)]);	 			 				
 						// Each full 8100-byte part goes out as eight 1000-byte writes and a final
 						// 100, with a flush and a 100 ms pause after each write.
 						for (p=0; p < velikostSouboru/8100; p++) //odesli po 8100 bytech
 						{
 							g++;
 							// VCB parts live in stores named by the base name, "VCX" and a 1-based
 							// part number; the download phase creates these names by replacing the
 							// eighth name byte with 'X'.
 							RecordStore rs1 = RecordStore.openRecordStore(nazev + "VCX" + String.valueOf(g), false);
 							rs1.getRecord(1,buf, 0); //nacti do pole buf
 							rs1.closeRecordStore(); 					
 							// posilej po 1000 bajtech

 							for (int zas=0; zas < 8; zas++)
 							{
 								output.write(buf, zas*1000, 1000);
 								output.flush();
							 	Thread.sleep(100);				
 							}
 							output.write(buf, 8000, 100);
 							output.flush();
						 	Thread.sleep(100);				

 							bytesTransferred = bytesTransferred + 8100;
 						}
 						//dopln zbytek, protoze se posila po 8100
 						if (velikostSouboru % 8100 > 0)
 						{
 							g++;
 							RecordStore rs1 = RecordStore.openRecordStore(nazev + "VCX" + String.valueOf(g), false);
 							rs1.getRecord(1,buf, 0); //nacti do pole buf
 							rs1.closeRecordStore(); 

 							int pos; //posilej zbytek
 							// The remainder goes out as whole 1000-byte blocks and then the tail.
 							// A 20000-byte file sends 2 full parts, then part 3 holds 3800 bytes:
 							// three 1000-byte writes and one of 800.
 							for (pos=0; pos < velikostSouboru % 8100 / 1000; pos++)
 							{						
 								output.write(buf, pos*1000, 1000);
 								output.flush();
							 	Thread.sleep(100);				

 							}
 							output.write(buf, velikostSouboru % 8100 / 1000 * 1000, velikostSouboru % 8100 - (velikostSouboru % 8100 / 1000 * 1000));
 							output.flush();
						 	Thread.sleep(100);				

 							bytesTransferred = bytesTransferred + velikostSouboru % 8100;
 						}

 						// posli .TRE	
 						buf[0] = 126;
 						output.write(buf, 0, 1); //posli 126
 						output.write(nazev.concat("TRE").getBytes(), 0, 8); //posli nazev
 						output.write(Int32Codec.toBytes(Int32Codec.toInt(recordByteInfo[(i*(59)+55)], recordByteInfo[(i*(59)+56)], recordByteInfo[(i*(59)+57)], recordByteInfo[(i*(59)+58)])), 0, 4); //posli delku souboru .TRE
 						bytesTransferred = bytesTransferred + 13; //13 bajtu hlavicky souboru

 						velikostSouboru = Int32Codec.toInt(recordByteInfo[(i*(59)+55)], recordByteInfo[(i*(59)+56)], recordByteInfo[(i*(59)+57)], recordByteInfo[(i*(59)+58)]);			 				
 						int o;
 						int x = 0;
 						for (o=0; o < velikostSouboru/8100; o++) //odesli po 8100 bytech
 						{
 							x++;
 							RecordStore rs1 = RecordStore.openRecordStore(nazev + "TRE" + String.valueOf(x), false);
 							rs1.getRecord(1,buf, 0); //nacti do pole buf
 							rs1.closeRecordStore(); 
 						
 							for (int zas=0; zas < 8; zas++)
 							{
 								output.write(buf, zas*1000, 1000);
 								output.flush();								
							 	Thread.sleep(100);				

 							}
 							output.write(buf, 8000, 100);
 							output.flush();
						 	Thread.sleep(100);				
							
 							bytesTransferred = bytesTransferred + 8100;
 						}
 						//dopln zbytek, protoze se posila po 8100
 						if (velikostSouboru % 8100 > 0)
 						{
 							x++;
 							RecordStore rs1 = RecordStore.openRecordStore(nazev + "TRE" + String.valueOf(x), false);
 							rs1.getRecord(1,buf, 0); //nacti do pole buf
 							rs1.closeRecordStore(); 

 							int pos; //posilej zbytek
 							for (pos=0; pos < velikostSouboru % 8100 / 1000; pos++)
 							{						
 								output.write(buf, pos*1000, 1000);
 								output.flush();								
							 	Thread.sleep(100);				

 							}
 							output.write(buf, velikostSouboru % 8100 / 1000 * 1000, velikostSouboru % 8100 - (velikostSouboru % 8100 / 1000 * 1000));
 							output.flush();
						 	Thread.sleep(100);				

 							bytesTransferred = bytesTransferred + velikostSouboru % 8100;
 						}
 					}

 					// A marker of 127 ends the file list. The code then waits for 8 bytes from the
 					// peer and answers with okToconcim.
 					buf[0] = 127;
 					output.write(buf, 0, 1); //posli 127, konec odesilani souboru
 					output.flush();					
 						 				
 					input.readFully(buf, 0, 8);
 					
 					output.write(okToconcim, 0, 8);
 					output.flush();
 				}
 			}
 			
 			//And here ends the sending part of the protocol!
 			
 			bytesTransferred = 0;
 			
 			// The download phase starts once the peer sends the 64 bytes of write64.
 			input.readFully(buf, 0, 64);
 			cc = 1;
 			for (i=0; i<64; i++)
 			{
 				if (buf[i] != write64[i])
 				{
 					cc = 0;
 				}
 			}
 			if (cc == 0)
 			{
 				result = result + "write64 retezec nesouhlasil ";
 				throw new Exception(result);
 			}
 			else
 			{
 				result = result + "write64 retezec souhlasil ";
 			}
 					
 			input.readFully(buf, 0, 4); // velikost vsech dat
 			// The total is only added to the trace text; nothing else reads it.
 			velikostVsechDat = Int32Codec.toInt(buf[0], buf[1], buf[2], buf[3]);

 			result = result + "vel vsech dat " + velikostVsechDat + "volne: nezjistuji";
 			
            // delete all record stores except the settings and the saved Bluetooth URL
            try {
                // Deletes every store except SETTINGS.DAT and BTURL.DAT before any incoming file
                // is read, INFO.DAT included, so the stores created below each start at record 1.
                // Errors from listing or deleting are ignored and the sync goes on.
                String[] stores = RecordStore.listRecordStores();
                for (i=0; i < stores.length; i++)
                {                            
                    if (!stores[i].equals("SETTINGS.DAT") && !stores[i].equals("BTURL.DAT"))	
                        RecordStore.deleteRecordStore(stores[i]);
                }
            } catch (Exception e)
            {
            }

			// Status byte 1 followed by okToconcim tells the peer to start sending.
			buf[0] = 1;
 			output.write(buf, 0, 1);
             output.write(okToconcim, 0, 8); //posli okToConcim...
             output.flush();
 			result = result + "odeslan stav a verif OK ";
 			
 			input.readFully(buf, 0, 1); //pocet prichozich souboru
 			// The count is read as unsigned, so a byte of -2 means 254 files; the loop below reads
 			// count/2 VCB/TRE pairs.
 			if (buf[0] >= 0) pocetSouboru = buf[0];
 			else pocetSouboru = buf[0] + 256;
 			result = result + "prijde souboru: " + pocetSouboru;
				
            if (pocetSouboru != 0)
            {
                // INFO.DAT: 59 bytes per VCB/TRE pair - marker, 8-byte name, 0, 41 header bytes, VCB length, TRE length
                byte[] recordByteInfo = new byte[pocetSouboru/2 * 59];
				
                // Each pair starts with a VCB file: a 126 marker that is checked, an 8-byte name,
                // a 4-byte length, and then the data.
                for (int k=0; k < pocetSouboru/2; k++)
                {
                    input.readFully(buf, 0, 1);
                    if (buf[0] != 0x7E) //zavadec 126
                    {
                        result = result + " nacten zavadec nebyl 126";
                        throw new Exception(result);
                    }
                    else
                    {
                        result = result + " nacten zavadec byl 126";
                    }
							
                    input.readFully(poleznev, 0, 8); //cti nazev souboru
                    // Setting the eighth name byte to 'X' stores the VCB parts under names ending
                    // in "X" plus a part number, the form the upload loop looks up as base name,
                    // "VCX" and a number; the INFO.DAT entry keeps this changed name.
                    poleznev[7] = (byte)'X';			
                    String pole = new String(poleznev, 0, 8);    
                    result = result + " nacten nazev> " + pole;
							
                    input.readFully(velikostBuffer, 0, 4); // uloz to do velikosti souboru
                    velikostSouboru = Int32Codec.toInt(velikostBuffer[0], velikostBuffer[1], velikostBuffer[2], velikostBuffer[3]);
                    result = result + " delka souboru: " + velikostSouboru;

                    bytesTransferred = bytesTransferred + 13; //13 bajtu hlavicky souboru

                    int cisload = 0;
   				
                    // Each 8100-byte part, and then the shorter remainder, goes into a new store
                    // named by the name plus a 1-based part number. Because the old stores were
                    // deleted above, each new store's single record is record 1.
                    for (i=0; i < velikostSouboru/8100; i++)
                    {	
                        input.readFully(buf, 0, 8100);
                        cisload++;
                        RecordStore rs2 = RecordStore.openRecordStore(pole.concat(String.valueOf(cisload)), true);
                        rs2.addRecord(buf, 0, 8100);
                        rs2.closeRecordStore();
                        bytesTransferred = bytesTransferred + 8100;
                    }
                    //nacti zbytek
                    if (velikostSouboru % 8100 > 0)
                    {
                        input.readFully(buf, 0, velikostSouboru % 8100);
                        cisload++;
                        RecordStore rs2 = RecordStore.openRecordStore(pole.concat(String.valueOf(cisload)), true);
                        rs2.addRecord(buf, 0, velikostSouboru % 8100);
    					
                        rs2.closeRecordStore();
                        bytesTransferred = bytesTransferred+ velikostSouboru % 8100;
                    }

                    // Entry layout: byte 0 is -1, bytes 1-8 the name, byte 9 zero, bytes 10-50
                    // copied from bytes 19-59 of the first VCB part, bytes 51-54 the VCB length
                    // and 55-58 the TRE length.
                    recordByteInfo[(k) * 59] = (byte)-1;
    				
                    for (i = 0; i < 8; i++)
                    {
                        recordByteInfo[(k) * 59 + i + 1] = poleznev[i]; //nazev souboru
                    }

                    recordByteInfo[(k) * 59 + 9] = 0;
   				
                    // Part 1 is read again because later parts overwrote buf. With create=false, a
                    // VCB of length 0 leaves no part 1, so this open throws and ends the sync.
                    RecordStore rs4 = RecordStore.openRecordStore(pole.concat("1"), false);
                    rs4.getRecord(1, buf, 0); //nacti do pole buf
                    rs4.closeRecordStore();			
				
                    for (i = 19; i < 19+41; i++)
                    {
                        recordByteInfo[(k) * 59 + i - 9] = buf[i];
                    }
    				
                    for (i = 0; i < 4; i++)
                    {
                        recordByteInfo[(k) * 59 + 51 + i] = velikostBuffer[i];
                    } // velikost VCB dat

                    //zde nacist TRE
                    input.readFully(buf, 0, 1); //nacti ID
                    // The TRE marker byte just read is not checked, and the name is kept as the
                    // peer sent it, so its parts are stored under that 8-byte name plus the part
                    // number.
                    input.readFully(poleznev, 0, 8); //cti nazev
                    String polejmeno = new String(poleznev, 0, 8);    

                    input.readFully(velikostBuffer, 0, 4); // uloz to do velikosti souboru

                    velikostSouboru = Int32Codec.toInt(velikostBuffer[0], velikostBuffer[1], velikostBuffer[2], velikostBuffer[3]);
                    result = result + " delka souboru stromu: " + velikostSouboru;

                    cisload = 0;
    			
                    for (i=0; i < velikostSouboru/8100; i++)
                    {
                        input.readFully(buf, 0, 8100);
                        cisload++;
                        RecordStore rs2 = RecordStore.openRecordStore(polejmeno.concat(String.valueOf(cisload)), true);
                        rs2.addRecord(buf, 0, 8100);
                        rs2.closeRecordStore();
                        bytesTransferred = bytesTransferred + 8100;
                    }
                    //nacti zbytek
                    if (velikostSouboru % 8100 > 0)
                    {
                            input.readFully(buf, 0, velikostSouboru % 8100);
                            cisload++;
                            RecordStore rs2 = RecordStore.openRecordStore(polejmeno.concat(String.valueOf(cisload)), true);
                            rs2.addRecord(buf, 0, velikostSouboru % 8100);
                            rs2.closeRecordStore();
                            bytesTransferred = bytesTransferred + velikostSouboru % 8100;
                    }
    				
                    for (i = 0; i < 4; i++)
                    {
                        recordByteInfo[(k) * 59 + i + 55] = velikostBuffer[i];
                    } // velikost TRE dat
    				
                }
    			result = result + "nacteny a ulozeny vsechny soubory";
    			
    			// INFO.DAT was deleted above, so this addRecord creates record 1, the one the next
    			// upload reads.
    			RecordStore rs2 = RecordStore.openRecordStore("INFO.DAT", true);
                rs2.addRecord(recordByteInfo, 0, pocetSouboru/2 * 59);
   			
                rs2.closeRecordStore();
                result = result + "INFO.DAT ulozen";
                }

            // Closing exchange: one byte that is not checked, okToconcim sent back, then 8 final
            // bytes read from the peer.
            input.readFully(buf, 0, 1);
            result = result + "nacteno overeni 127 ";
            output.write(okToconcim, 0, 8);
            output.flush();
            result = result + "odeslan ok retezec ";
            input.readFully(buf, 0, 8);
                									
            // finished is set only after every stream closes without error.
            input.close();
            input = null;
            output.close();
            output = null;
            connection.close();
            
            this.finished = true;
 		}
 		catch (Exception e)	{	
 			// Any failure, including an interrupted Thread.sleep, lands here. The streams are
 			// closed, close errors are ignored, and finished stays false.
 			try
 			{
 				if (output != null) output.close();
 				if (input != null) input.close();
 				if (connection != null) connection.close();
 			}
 			catch (Exception e2) {}
	    		
 			this.errorMessage = e.getMessage();
 		}

 	}
}
