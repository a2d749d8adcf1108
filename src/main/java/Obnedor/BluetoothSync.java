/*
 * Synchronizes the device's stored files with a peer over a Bluetooth stream connection.
 * findService finds the peer's connection URL, which saveUrl and loadUrl keep in the BTURL.DAT
 * record store, and openConnection opens the connection and its two data streams. run, the
 * Runnable body, then does the whole exchange: it checks a handshake, uploads every file pair
 * listed in INFO.DAT from its chunked record stores, deletes all stores except SETTINGS.DAT and
 * BTURL.DAT, then receives a new set of file pairs and rebuilds INFO.DAT. openConnection must
 * succeed before run, because run uses the connection and stream fields directly, and run reports
 * its outcome through progress, finished and errorMessage.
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
import javax.microedition.rms.RecordStoreFullException;

public final class BluetoothSync implements Runnable {
  /**
   * Version sent to the peer; a peer that announces a higher version makes run abort.
   */
  private byte protocolVersion = 1;
  private MainCanvas canvas;
  /**
   * Set true only after run finishes the full exchange and closes the connection; any failure
   * leaves it false and sets errorMessage instead.
   */
  boolean finished = false;
  /**
   * Percentage from 0 to 100 set by run: when INFO.DAT had entries, the upload fills 0 to 45 and
   * the download 55 to 100; otherwise the download alone fills 0 to 100.
   */
  int progress = 0;
  /**
   * Running byte count for progress; run resets it to 0 between upload and download and counts 13
   * bytes for each file header.
   */
  private int bytesSent = 0;
  /**
   * True when INFO.DAT held entries at the start of run, which selects the progress scale used
   * during the download.
   */
  private boolean infoExists = false;
  private LocalDevice localDevice = null;
  private DiscoveryAgent discoveryAgent = null;
  /**
   * Set by openConnection and used by run; after a successful run the streams are closed and set
   * to null.
   */
  private StreamConnection connection = null;
  private DataInputStream input = null;
  private DataOutputStream output = null;
  /**
   * Set by run on failure: the exception message, or canvas.lowStorageMessage when a record store
   * is full.
   */
  private String errorMessage;

  public BluetoothSync(MainCanvas canvas) {
    this.canvas = canvas;
  }

  public final String getErrorMessage() {
    return errorMessage;
  }

  /**
   * Probes whether the JSR-82 API class can be loaded at runtime; any exception, such as
   * ClassNotFoundException, gives false.
   */
  public static boolean isBluetoothAvailable() {
     boolean result = true;
     try {
       Class.forName("javax.bluetooth.DiscoveryAgent");
     }
     catch (Exception e) {
       result = false;
     }
     return result;
  }


   /**
    * Asks the discovery agent for any device offering this service UUID, with no authentication or
    * encryption and without requiring master role, and returns its connection URL. The false
    * argument marks the UUID string as a full 128-bit value. selectService returns null when no
    * service is found, while an exception shows an error and returns a new "error" string, so
    * callers must test for both and compare with equals.
    */
   public final String findService() {

     try{
       localDevice = LocalDevice.getLocalDevice();
       discoveryAgent = localDevice.getDiscoveryAgent();
       return discoveryAgent.selectService(new UUID("16D80E649DC44a6aB2FE3C857AB009D2", false), ServiceRecord.NOAUTHENTICATE_NOENCRYPT, false);
     }
     catch (Exception e) {
        canvas.showError(" Bluetooth is probably off. Please turn bluetooth on in the menu of your mobile phone.");
     }
     return new String("error");
   }

  /**
   * Returns 1 when the connection and both data streams open, otherwise 0; on failure it closes
   * whichever of them is non-null and ignores errors from closing.
   */
  public final int openConnection(String url) {
    try {
      this.connection = (StreamConnection)Connector.open(url);
      this.input = this.connection.openDataInputStream();
      this.output = this.connection.openDataOutputStream();
    }
    catch (Exception e) {
      try {
        if (this.output != null) {
          this.output.close();
        }
        if (this.input != null) {
          this.input.close();
        }
        if (this.connection != null) {
          this.connection.close();
        }
      }
      catch (Exception ex) {
      }

      return 0;
    }
    return 1;
  }

  /**
   * Reads the URL from record 1 of BTURL.DAT and creates the store if it is absent; an empty store
   * gives null, and so does any exception after the error is shown.
   */
  public final String loadUrl() {
    try {
      RecordStore rs = RecordStore.openRecordStore("BTURL.DAT", true);
      if (rs.getNumRecords() == 0) {
         rs.closeRecordStore();
         return null;
      }
      byte buffer[] = new byte[rs.getRecordSize(1)];
      rs.getRecord(1, buffer, 0);
      rs.closeRecordStore();
      int c;
      StringBuffer sb = new StringBuffer();
      // Each byte becomes the char with the same unsigned value, so byte -1 becomes char 255 and
      // 65 stays 'A'; this undoes the 8-bit truncation in saveUrl.
      for (int i=0; i<buffer.length; i++) {
        if (buffer[i]>=0) {
          c = buffer[i]+0;
        }
        else {
          c = buffer[i]+0+256;
        }
        sb.append((char)c);
      }
      return sb.toString();
    }
    catch (Exception e) {
      canvas.showError("Error v metode getUrlAdresuZeSouboru: " + e.toString());
    }
    return null;
  }

  /**
   * Stores the URL as one byte per char and keeps only the low 8 bits, so only chars up to 255
   * survive a round trip through loadUrl.
   */
  public final void saveUrl(String url) {
    String adresa = url;
    byte buffer[] = new byte[adresa.length()];
    for (int i=0; i<buffer.length; i++) {
      buffer[i] = (byte)adresa.charAt(i);
    }
    try {
      // Deleting first leaves the new URL as the only record, at ID 1 where loadUrl reads it; the
      // exception raised when no store exists yet is ignored.
      RecordStore.deleteRecordStore("BTURL.DAT");
    }
    catch (Exception e) {
    }
    try {
      RecordStore rs = RecordStore.openRecordStore("BTURL.DAT", true);
      rs.addRecord(buffer, 0, buffer.length);
      rs.closeRecordStore();
    }
    catch (Exception e) {
      canvas.showError("Error v metode ulozUrlAdresuDoSouboru: " + e.toString());
    }
  }

  /**
   * Every protocol step reads or writes a fixed number of bytes, so the order of reads and writes
   * below must stay in step with the peer. tisk collects a step-by-step trace that becomes the
   * exception message on several failures.
   */
  public final void run() {
    int i;
    // Reused for 4-byte sizes and single marker bytes; its size bytes are later copied into
    // INFO.DAT entries.
    final byte[] readDelkaSouboru = new byte[4];
    final byte[] readJmenoSouboru = new byte[8];
    String tisk = new String("X");
    String tisk2;
    boolean ok = true;
    int big;
    // Holds one 8100-byte record-store payload, the unit every file is split into; chunk holds at
    // most 1000 bytes per write.
    byte[] block = new byte[8100];
    byte[] chunk = new byte[1000];
    // Fixed sequences that are compared with, or sent to, the peer during the handshake; they must
    // match the peer's copies byte for byte.
    final byte[] writeRetezec = new byte[] {11,13,0,3,2,4,6,86,4,74,65,45,
      127,32,102,32,32,111,21,2,34,123,35,65,43,33,22,66,54,32,12,45,64,6,3,
      45,65,2,6,4,2,1,45,34,42,123,122,121,11,112,32,25,13,
      115,124,45,32,1,56,3,2,6};
    final byte[] readRetezec = new byte[] {
    113,11,103,32,23,4,6,
    86,4,74,65,45,43,32,102,32,32,111,21,2,34,
    123,35,65,43,33,22,66,54,32,12,45,64,6,3,45,65,
    12,16,4,112,1,45,34,42,123,122,121,101,112,32,25,35,
    15,124,45,32,1,56,13,12,16
    };
    final byte[] readRetezecInfo = new byte[] {
    122,51,11,121,13,12,113,14,26,16,24,14,15,15
    ,43,32,102,32,21,111,21,2,34,123,35,65,43,33,22,66,54,32,12,45,64,6,3,
    45,65,2,6,4,2,1,45,34,42,123,22,12,11,112,32,25,35,15,124,45,32,1,56,3,2,6
    };
    byte[] backup = new byte[] {111,22,99,22,34,53,113,34};
    byte[] writeAhoj = new byte[] {0,127,22,24,33,56,113,98};
    byte[] ahojtorany = new byte[] {127,0,33,40,19,16,31,118};
    // Four zero bytes followed by the low byte of canvas.currentState, sent at the start of the
    // upload phase.
    byte[] startZalohovani = new byte[]{0,0,0,0,(byte)canvas.currentState};

    try {
      tisk = tisk + " bluetooth nahozen ";
      tisk2 = "";

      // handshake: two header bytes, then the peer's protocol version
      input.readFully(block, 0, 1);
      tisk2 = tisk2 + block[0] + ", ";
      input.readFully(block, 0, 1);
      tisk2 = tisk2 + block[0] + ", ";

      // A second header byte of 100 aborts with an incompatibility message; otherwise the third
      // byte is the peer's version, and a version above protocolVersion also aborts.
      if (block[0] == 100) {
         throw new Exception("Na vašem počítači (PC) je stará verze aplikace s touto verzí Obnedor mobile nekompatibilní. Stáhněte si ZDARMA novou verzi Obnedor PC z www.memoapp.example/download");
      }
      input.readFully(block, 0, 1);
      tisk2 = tisk2 + block[0] + ", ";

      if (protocolVersion < block[0]) {
         throw new Exception(tisk2 + canvas.oldBluetoothDriverMessage);
      }

      // The 62 bytes must equal writeRetezec exactly; any difference aborts.
      input.readFully(block, 0,62);
      ok = true;
      for (i=0; i<62; i++) {
        if (block[i] != writeRetezec[i]) ok = false;
      }
      if (!ok) {
        tisk = tisk + " inicial retezec chybne ";
        throw new Exception(tisk);
      }
      else {
        tisk = tisk + " inicial retezec v poradku ";
      }

      // Reply: own version, a byte of 1, then the 62 bytes of readRetezec.
      block[0] = protocolVersion;
      output.write(block, 0, 1);
      block[0] = 1;
      output.write(block, 0, 1);
      output.write(readRetezec,0,62);
      tisk = tisk + " readRetezec odeslan ";

      RecordStore rsInfo = RecordStore.openRecordStore("INFO.DAT", true);
      // With no INFO.DAT entries nothing is uploaded: status byte 3, startZalohovani and a 4-byte
      // zero size are sent instead.
      if (rsInfo.getNumRecords() == 0) {
         block[0] = 3;
         output.write(block, 0, 1);
         output.write(startZalohovani, 0, 5);
         output.write(ArcAnimator.toBytes(0), 0, 4);
         output.flush();
         rsInfo.closeRecordStore();
      }
      else {
        infoExists = true;

        // INFO.DAT holds one 59-byte entry per stored pair of files
        byte infoBytes[] = new byte[rsInfo.getRecordSize(1)];
        tisk = tisk + "INFO.DAT ma: " + rsInfo.getRecordSize(1);
        rsInfo.getRecord(1, infoBytes, 0);
        // Each 59-byte entry describes two files, so the file count is twice the entry count; a
        // 118-byte record gives 4 files. A size that is not a multiple of 59 aborts.
        int infoPocetSouboru = (rsInfo.getRecordSize(1) / 59) << 1;
        if (rsInfo.getRecordSize(1) % 59 > 0) {
          tisk = tisk + "CHYBA INFO.DAT zbytek po deleni neni nula ";
          rsInfo.closeRecordStore();
          throw new Exception(tisk);
        }
        rsInfo.closeRecordStore();

        block[0] = 1;
        output.write(block, 0, 1);
        output.write(startZalohovani, 0, 5);
        int velikostPoslanychDat = 0;
        // Sums both sizes of every entry, stored at offsets 51 to 54 and 55 to 58 and decoded by
        // ArcAnimator.bytesToInt.
        for (int ii = 0; ii<infoPocetSouboru/2; ii++) {
           velikostPoslanychDat = velikostPoslanychDat +
              ArcAnimator.bytesToInt(infoBytes[51+(ii*59)],infoBytes[52+(ii*59)],
              infoBytes[53+(ii*59)],infoBytes[54+(ii*59)]) +
              ArcAnimator.bytesToInt(infoBytes[55+(ii*59)],infoBytes[56+(ii*59)],
              infoBytes[57+(ii*59)],infoBytes[58+(ii*59)]);
        }
        // Adds 13 header bytes per file and 2 more; one entry with sizes 10000 and 500 gives 10500
        // + 26 + 2 = 10528. Because the total is at least 2, the progress divisions below never
        // divide by zero.
        velikostPoslanychDat = velikostPoslanychDat + 13 * infoPocetSouboru;
        velikostPoslanychDat = velikostPoslanychDat + 2;

        tisk = tisk + "velikostPoslanychDat:  " + velikostPoslanychDat;
        output.write(ArcAnimator.toBytes(velikostPoslanychDat), 0, 4);
        output.flush();
        // The peer's 8-byte reply is read and not checked.
        input.readFully(block, 0, 8);

        // Only the first of the bytes returned by ArcAnimator.toBytes is sent as the file count.
        output.write(ArcAnimator.toBytes(infoPocetSouboru), 0, 1);

        for (int ii = 0; ii<infoPocetSouboru/2; ii++) {
          // Only the first five name bytes of the entry are used; the suffixes VCB and TRE
          // complete the 8-byte names sent in the file headers.
          String jmenoPosilanehoSouboru = new String(infoBytes, 1+(ii*59), 5);
          int velikostSouboru = ArcAnimator.bytesToInt(infoBytes[51+(ii*59)],infoBytes[52+(ii*59)],
                   infoBytes[53+(ii*59)],infoBytes[54+(ii*59)]);

          // Each file header is marker 126, the 8-byte name and the 4-byte size, counted as 13
          // bytes of progress.
          block[0] = 126;
          output.write(block, 0, 1);
          output.write((jmenoPosilanehoSouboru + "VCB").getBytes(),
             0, 8);
          output.write(ArcAnimator.toBytes(velikostSouboru), 0, 4);
          bytesSent = bytesSent + 8 + 5;
  progress = (45* bytesSent)/ velikostPoslanychDat;
          int celkovyZbytek =  velikostSouboru;
          int celkoveJmenoRS = 0;
          // each record store holds 8100 bytes, sent in 1000-byte chunks
          while (celkovyZbytek >= 8100) {

            // Stores are named from the five-char prefix, VCX and a counter starting at 1, and
            // each keeps its data as record 1.
            celkoveJmenoRS++;
            RecordStore rsVC = null;
            rsVC = RecordStore.openRecordStore(jmenoPosilanehoSouboru+"VCX"+String.valueOf(celkoveJmenoRS), false);
            rsVC.getRecord(1, block, 0);
            rsVC.closeRecordStore();

            for (int iRS = 0; iRS<8; iRS++ ) {
              for (int iBajt = 0; iBajt < 1000; iBajt++) {
                chunk[iBajt] = block[(iRS*1000)+iBajt];
              }
              output.write(chunk, 0, 1000);
              output.flush();
              // Each chunk is flushed and followed by a 100 ms pause.
              Thread.sleep(100);
            }
            // The last 100 bytes of the 8100-byte block, after the eight 1000-byte chunks.
            for (int iBajt = 0; iBajt < 100; iBajt++) {
              chunk[iBajt] = block[8000 + iBajt];
            }
            output.write(chunk, 0, 100);
            output.flush();
            Thread.sleep(100);
            celkovyZbytek = celkovyZbytek - 8100;
            bytesSent = bytesSent + 8100;
  progress = (45* bytesSent)/ velikostPoslanychDat;
          }
          // The last store holds the remainder; for 9300 bytes, one full store of 8100 is sent
          // above, then store 2 gives one 1000-byte chunk and one 200-byte chunk.
          if (celkovyZbytek > 0) {
            celkoveJmenoRS++;
            RecordStore rsVC = null;
            rsVC = RecordStore.openRecordStore(jmenoPosilanehoSouboru+"VCX"+String.valueOf(celkoveJmenoRS), false);
            rsVC.getRecord(1, block, 0);
            rsVC.closeRecordStore();
            for (int iRS = 0; iRS< celkovyZbytek/1000; iRS++) {
              for (int iBajt = 0; iBajt < 1000; iBajt++) {
                chunk[iBajt] = block[(iRS*1000)+iBajt];
              }
              output.write(chunk, 0, 1000);
              output.flush();
              Thread.sleep(100);
            }
            if (celkovyZbytek%1000!=0) {
              for (int iBajt = 0; iBajt< celkovyZbytek%1000; iBajt++) {
                chunk[iBajt] = block[(celkovyZbytek/1000)*1000 + iBajt];
              }
              output.write(chunk,0,celkovyZbytek%1000);
              output.flush();
              Thread.sleep(100);
            }
            bytesSent = bytesSent + celkovyZbytek;
  progress = (45* bytesSent)/ velikostPoslanychDat;
          }


          // The pair's second file takes its size from offsets 55 to 58 and its data from stores
          // named with TRE and a counter, and is sent the same way as the first.
          int velikostSouboruTre = ArcAnimator.bytesToInt(infoBytes[55+(ii*59)],infoBytes[56+(ii*59)],
             infoBytes[57+(ii*59)],infoBytes[58+(ii*59)]);


          block[0] = 126;
          output.write(block, 0, 1);
          output.write((jmenoPosilanehoSouboru + "TRE").getBytes(),
             0, 8);
          output.write(ArcAnimator.toBytes(velikostSouboruTre), 0, 4);

          bytesSent = bytesSent + 8 + 5;
  progress = (45* bytesSent)/ velikostPoslanychDat;

          celkovyZbytek =  velikostSouboruTre;
          celkoveJmenoRS = 0;
          while (celkovyZbytek >= 8100) {

            celkoveJmenoRS++;
            RecordStore rsVC = null;
            rsVC = RecordStore.openRecordStore(jmenoPosilanehoSouboru+"TRE"+String.valueOf(celkoveJmenoRS), false);
            rsVC.getRecord(1, block, 0);
            rsVC.closeRecordStore();

            for (int iRS = 0; iRS<8; iRS++ ) {
              for (int iBajt = 0; iBajt < 1000; iBajt++) {
                chunk[iBajt] = block[(iRS*1000)+iBajt];
              }
              output.write(chunk, 0, 1000);
              output.flush();
              Thread.sleep(100);
            }
            for (int iBajt = 0; iBajt < 100; iBajt++) {
              chunk[iBajt] = block[8000 + iBajt];
            }
            output.write(chunk, 0, 100);
            output.flush();
            Thread.sleep(100);
            celkovyZbytek = celkovyZbytek - 8100;
            bytesSent = bytesSent + 8100;
  progress = (45* bytesSent)/ velikostPoslanychDat;

          }
          if (celkovyZbytek > 0) {
            celkoveJmenoRS++;
            RecordStore rsVC = null;
            rsVC = RecordStore.openRecordStore(jmenoPosilanehoSouboru+"TRE"+String.valueOf(celkoveJmenoRS), false);
            rsVC.getRecord(1, block, 0);
            rsVC.closeRecordStore();
            for (int iRS = 0; iRS< celkovyZbytek/1000; iRS++) {
              for (int iBajt = 0; iBajt < 1000; iBajt++) {
                chunk[iBajt] = block[(iRS*1000)+iBajt];
              }
              output.write(chunk, 0, 1000);
              output.flush();
              Thread.sleep(100);
            }
            if (celkovyZbytek%1000!=0) {
              for (int iBajt = 0; iBajt< celkovyZbytek%1000; iBajt++) {
                chunk[iBajt] = block[(celkovyZbytek/1000)*1000 + iBajt];
              }
              output.write(chunk,0,celkovyZbytek%1000);
              output.flush();
              Thread.sleep(100);
            }
            bytesSent = bytesSent + celkovyZbytek;
  progress = (45* bytesSent)/ velikostPoslanychDat;

          }

        }

        // Marker 127 ends the upload; after the peer's 8 unchecked bytes, writeAhoj is sent as
        // acknowledgement.
        block[0] = 127;
        output.write(block, 0, 1);
        output.flush();
        input.readFully(block, 0, 8);

        output.write(writeAhoj, 0, 8);
        output.flush();
      }


      // The download runs in both cases; bytesSent restarts so that download progress counts only
      // received bytes.
      bytesSent = 0;
      int velikostDat = 0;

        // The peer must send exactly the 64 bytes of readRetezecInfo.
        input.readFully(block, 0, 64);
        ok = true;
        for (i=0; i<64; i++) {
          if (block[i] != readRetezecInfo[i]) ok = false;
        }
        if (!ok) {
          tisk = tisk + "write64 retezec nesouhlasil ";
          throw new Exception(tisk);
        }
        else {
          tisk = tisk + "write64 retezec souhlasil ";
        }

        // big is the total size of the incoming data and scales download progress.
        input.readFully(readDelkaSouboru, 0, 4);
        big =  ArcAnimator.bytesToInt(readDelkaSouboru[0],readDelkaSouboru[1],
                          readDelkaSouboru[2], readDelkaSouboru[3]);
        tisk = tisk + "vel vsech dat " + big + "volne: nezjistuji";

        // drop all stored data except the settings and the saved URL
        try {
          String[] recordStoreNames = null;
          // INFO.DAT and every uploaded file store are deleted here, before any new data arrives;
          // an error stops the loop at that store and is ignored.
          recordStoreNames = RecordStore.listRecordStores();
          for (i=0; i<recordStoreNames.length; i++) {
            if (recordStoreNames[i].equals("SETTINGS.DAT")
             || recordStoreNames[i].equals("BTURL.DAT")) continue;
            RecordStore.deleteRecordStore(recordStoreNames[i]);
          }
        }
        catch (Exception e) {
        }

        // Sends status 1 and writeAhoj before the peer starts sending files.
        block[0] = 1;
        output.write(block, 0, 1);

        output.write(writeAhoj, 0, 8);
        output.flush();
        tisk = tisk + "odeslan stav a verif OK ";


      // Number of incoming files, read as an unsigned byte, so 0 to 255; files come in pairs,
      // giving count/2 INFO.DAT entries.
      input.readFully(readDelkaSouboru, 0, 1);
      int velkoPrirustek = readDelkaSouboru[0]+0;
      if (velkoPrirustek<0) velkoPrirustek = velkoPrirustek + 256;
      tisk = tisk + "prijde souboru: " + velkoPrirustek;


      if (velkoPrirustek != 0) {
        byte[] infoBytes = new byte[velkoPrirustek/2 * 59];

        for (i = 0; i<velkoPrirustek/2; i++) {
          input.readFully(readDelkaSouboru, 0, 1);
          // Each pair must start with marker 126, or the download aborts.
          if (readDelkaSouboru[0]!=126) {
            tisk = tisk + " nacten zavadec nebyl 126";
            throw new Exception(tisk);
          }
          else {
            tisk = tisk + " nacten zavadec byl 126";
          }
          input.readFully(readJmenoSouboru, 0, 8);
          // Byte 7 of the name is set to 88, ASCII 'X', so a name ending in VCB is stored as VCX,
          // the form the upload reads; the changed name also goes into INFO.DAT.
          readJmenoSouboru[7] = 88;
          String jmenoRS = new String(readJmenoSouboru, 0, 8);
          tisk = tisk + " nacten nazev> " + jmenoRS;

          input.readFully(readDelkaSouboru, 0, 4);
          velikostDat = ArcAnimator.bytesToInt(readDelkaSouboru[0],readDelkaSouboru[1],
                  readDelkaSouboru[2], readDelkaSouboru[3]);
          tisk = tisk + " delka souboru: " + velikostDat;
          bytesSent = bytesSent + 13;
          int jmenoRS2 = 0;
          int celkovyZbytek = velikostDat;
          // Incoming files are split like outgoing ones: each 8100 bytes go to a new store named
          // from the name and a counter starting at 1, and the remainder goes to one last store; a
          // size of 0 creates no store.
          while (celkovyZbytek >= 8100) {
              input.readFully(block, 0, 8100);
              jmenoRS2++;
              RecordStore rs = RecordStore.openRecordStore(jmenoRS+String.valueOf(jmenoRS2), true);

              try {
                rs.addRecord(block, 0, 8100);
              }
              finally {
                rs.closeRecordStore();
              }
              celkovyZbytek = celkovyZbytek - 8100;
              bytesSent = bytesSent + 8100;
              if (infoExists) {
                // After an upload the download fills 55 to 100; bytesSent 5000 of big 10000 gives
                // 55 + 22 = 77.
                progress = 55 + ((45 * bytesSent) / big);
              }
              else {
                progress = 100 * bytesSent / big;
              }
           }
           if (celkovyZbytek>0) {
              input.readFully(block, 0, celkovyZbytek);
              jmenoRS2++;
              RecordStore rs = RecordStore.openRecordStore(jmenoRS+String.valueOf(jmenoRS2), true);
              try {
                rs.addRecord(block, 0, celkovyZbytek);
              }
              finally {
                rs.closeRecordStore();
              }
              bytesSent = bytesSent + celkovyZbytek;
              if (infoExists) {
                progress = 55 + ((45 * bytesSent) / big);
              }
              else {
                progress = 100 * bytesSent / big;
              }
            }

            // build the 59-byte INFO.DAT entry: marker, name, header bytes, both sizes
            infoBytes[59 * i + 0] = -1;
            for(int ii = 0; ii<8; ii++) {
              infoBytes[59 * i + 1 + ii] = readJmenoSouboru[ii];
            }
            infoBytes[59 * i + 9] = 0;
            // Bytes 10 to 50 copy 41 bytes from offset 19 of the first store's record, so store 1
            // must exist, which needs a first file of at least one byte; otherwise opening it
            // throws and run ends in the general handler.
            RecordStore rs = RecordStore.openRecordStore(jmenoRS+String.valueOf(1), false);
            rs.getRecord(1, block, 0);
            rs.closeRecordStore();
            for(int ii = 0; ii<41; ii++) {
              infoBytes[59 * i + 10 + ii] = block[ii+19];
            }

            // readDelkaSouboru still holds the first file's 4 size bytes, because nothing has read
            // into it since the header.
            for(int ii = 0; ii<4; ii++) {
              infoBytes[59 * i + 51 + ii] = readDelkaSouboru[ii];
            }

            // The second file's marker byte is read but not checked, its name is used unchanged,
            // and its 13 header bytes are not added to bytesSent.
            input.readFully(readDelkaSouboru, 0, 1);
            input.readFully(readJmenoSouboru, 0, 8);
            jmenoRS = new String(readJmenoSouboru, 0, 8);

            input.readFully(readDelkaSouboru, 0, 4);
            velikostDat = ArcAnimator.bytesToInt(readDelkaSouboru[0],readDelkaSouboru[1],
                    readDelkaSouboru[2], readDelkaSouboru[3]);
            tisk = tisk + " delka souboru stromu: " + velikostDat;

            celkovyZbytek = velikostDat;
            jmenoRS2 = 0;

          while (celkovyZbytek >= 8100) {
            input.readFully(block, 0, 8100);
            jmenoRS2++;
            RecordStore rsrs = RecordStore.openRecordStore(jmenoRS+String.valueOf(jmenoRS2), true);

            try {
              rsrs.addRecord(block, 0, 8100);
            }
            finally {
              rsrs.closeRecordStore();
            }
            celkovyZbytek = celkovyZbytek - 8100;
            bytesSent = bytesSent + 8100;
            if (infoExists) {
              progress = 55 + ((45 * bytesSent) / big);
            }
            else {
              progress = 100 * bytesSent / big;
            }
         }
         if (celkovyZbytek>0) {
            input.readFully(block, 0, celkovyZbytek);
            jmenoRS2++;
            RecordStore rsrs = RecordStore.openRecordStore(jmenoRS+String.valueOf(jmenoRS2), true);
            try {
              rsrs.addRecord(block, 0, celkovyZbytek);
            }
            finally {
              rsrs.closeRecordStore();
            }
            bytesSent = bytesSent + celkovyZbytek;
            if (infoExists) {
              progress = 55 + ((45 * bytesSent) / big);
            }
            else {
              progress = 100 * bytesSent / big;
            }

         }

            // At this point readDelkaSouboru holds the second file's size.
            for(int ii = 0; ii<4; ii++) {
              infoBytes[59 * i + 55 + ii] = readDelkaSouboru[ii];
            }

          }
          progress = 100;
          tisk = tisk + "nacteny a ulozeny vsechny soubory";
          // INFO.DAT was deleted above, so the new entries become record 1 of a fresh store, where
          // the next upload reads them.
          RecordStore rsNewInfo = RecordStore.openRecordStore("INFO.DAT", true);
          try {
            rsNewInfo.addRecord(infoBytes, 0, (velkoPrirustek/2) * 59);
          }
          finally {
            rsNewInfo.closeRecordStore();
          }
          tisk = tisk + "INFO.DAT ulozen";

      }


      // Closing exchange: one byte from the peer, writeAhoj back, then 8 more bytes before
      // everything is closed and finished is set.
      input.readFully(block, 0, 1);
      tisk = tisk + "nacteno overeni 127 ";
      output.write(writeAhoj, 0, 8);
      output.flush();
      tisk = tisk + "odeslan ok retezec ";

      input.readFully(block, 0, 8);
      input.close(); input = null;
      output.close(); output = null;
      connection.close();
      finished = true;
    }
    catch (RecordStoreFullException e) {
      try {
        if (output!=null) output.close();
        if (input!=null) input.close();
        if (connection!=null) connection.close();
      }
      catch (Exception ex) {
      }
      try {
        String[] recordStoreNames = RecordStore.listRecordStores();
        for (i=0; i<recordStoreNames.length; i++) {
          if (recordStoreNames[i].equals("SETTINGS.DAT")
            || recordStoreNames[i].equals("BTURL.DAT")) continue;
          RecordStore.deleteRecordStore(recordStoreNames[i]);
        }
      }
      catch (Exception ex) {
      }
      errorMessage = canvas.lowStorageMessage;
    }
    catch (Exception e) {
      try {
        if (output!=null) output.close();
        if (input!=null) input.close();
        if (connection!=null) connection.close();
      }
      catch (Exception ex) {
      }
      errorMessage = e.getMessage();
    }
  }
}
