/*
 * Stores and reads all persistent data in MIDP record stores. INFO.DAT holds one 59-byte entry per
 * database. Each database has a word file (VCX) and a folder-tree file (TRE), split into 8100-byte
 * blocks named by the entry's five-character prefix, the file kind and a block number. A 383-byte
 * record holds the settings, and further stores hold language preferences and advert lists.
 * INFO.DAT keeps each file's byte length, which decides how many blocks exist. As a Runnable,
 * configure must come first; run then scans the word file into caller-supplied objects while busy
 * is 1.
 */
package Obnedor;

import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreFullException;

/**
 * One instance is tied to one MainCanvas. Every RMS method catches its own exceptions and reports
 * them through the owner's showError instead of throwing, so callers detect failure only through
 * null, 0, false or negative return values.
 */
public final class Database implements Runnable {
    /**
     * Receives every error message through showError. It also supplies the day counter, UI state,
     * labels and drawing calls that collectWords uses while it scans.
     */
    private MainCanvas owner;

    // 1 while the worker thread runs; setting it to 2 asks the word scan to stop
    public volatile int busy = 0;

    /**
     * When false, collectWords still adds rows to the list view but never redraws it, neither
     * every ninth row during the scan nor at its end.
     */
    public boolean updateUi = true;
    /**
     * This field and the ones after it only carry configure's arguments to run, which passes them
     * unchanged to collectWords. Note the mapping: startBlock arrives there as maxTime and
     * limitToFive as randomOrder.
     */
    private int dbIndex;
    private int[] stats;
    private Vector results;
    private boolean statsMode;
    private boolean topMode;
    private byte[] keyBytes;
    private Paginator view;
    private boolean strictMode;
    private boolean learnedFirst;
    private int startBlock;
    private boolean limitToFive;
    // folder key of the word last decoded by readWord
    private byte[] keyBuf = new byte[8];

    public Database(MainCanvas app) {
        this.owner = app;
    }

    /**
     * Must be called before the thread that runs this object starts. It keeps the caller's own
     * stats array, results Vector and view, so collectWords fills those objects directly and the
     * caller reads the outcome from them after busy returns to 0.
     */
    public final void configure(int dbIndex, int[] stats, Vector results,
            boolean statsMode, boolean topMode, byte[] keyBytes,
            Paginator view, boolean strict, boolean learnedFirst,
            int startBlock, boolean limitToFive) {
        this.dbIndex = dbIndex;
        this.stats = stats;
        this.results = results;
        this.statsMode = statsMode;
        this.topMode = topMode;
        this.keyBytes = keyBytes;
        this.strictMode = strict;
        this.learnedFirst = learnedFirst;
        this.view = view;
        this.startBlock = startBlock;
        this.limitToFive = limitToFive;
    }

    /**
     * busy is 1 for the whole scan and is reset to 0 when collectWords returns, also when it
     * stopped early because busy was set to 2. The Vector that collectWords returns is discarded
     * here, so results reach the caller only through the objects passed to configure.
     */
    public final void run() {
        this.busy = 1;
        collectWords(this.dbIndex, this.stats, this.results, this.statsMode,
                this.topMode, this.keyBytes, this.view, this.strictMode,
                this.learnedFirst, this.startBlock, this.limitToFive);
        this.busy = 0;
    }

    /**
     * Reads record 1 of MOJEJAZ.DAT as a run of two-byte values, each pair combined by
     * ArcAnimator.bytesToShort, and returns them in stored order. Returns null when the store has
     * no record yet. It also returns null after showing an error when any RMS call fails.
     */
    public final short[] loadLanguagePrefs() {
        RecordStore store;
        byte[] buffer;
        try {
            store = RecordStore.openRecordStore("MOJEJAZ.DAT", true);
            // Opening with create set to true makes an empty store on first use, so an empty store
            // simply means preferences were never saved and is not reported as an error.
            if (store.getNumRecords() == 0) {
                store.closeRecordStore();
                return null;
            }
            buffer = new byte[store.getRecordSize(1)];
            store.getRecord(1, buffer, 0);
            // The count is the record size halved. A 6-byte record gives three shorts, and an odd
            // trailing byte would be dropped by the integer division.
            short[] result = new short[store.getRecordSize(1) / 2];
            store.closeRecordStore();
            for (int i = 0; i < result.length; i++) {
                result[i] = ArcAnimator.bytesToShort(buffer[i * 2],
                        buffer[i * 2 + 1]);
            }
            return result;
        } catch (Exception ex) {
            this.owner.showError(new StringBuffer()
                    .append("Error in RMS in method getPoleMychJazyku: ")
                    .append(ex.toString()).toString());
            return null;
        }
    }

    public final void saveLanguagePrefs(short[] languages) {
        RecordStore store;
        try {
            // Two bytes per short. Each value takes the first two bytes that ArcAnimator.toBytes
            // returns for it, in the same order loadLanguagePrefs later passes to bytesToShort.
            byte[] data = new byte[languages.length << 1];
            for (int i = 0; i < languages.length; i++) {
                byte[] bytes;
                bytes = ArcAnimator.toBytes((int) languages[i]);
                data[i * 2] = bytes[0];
                data[i * 2 + 1] = bytes[1];
            }
            // The store keeps a single record. The first save adds it and every later save
            // overwrites record 1, so the store does not grow when preferences are saved
            // repeatedly.
            store = RecordStore.openRecordStore("MOJEJAZ.DAT", true);
            if (store.getNumRecords() == 0) {
                store.addRecord(data, 0, data.length);
                store.closeRecordStore();
            } else {
                store.setRecord(1, data, 0, data.length);
                store.closeRecordStore();
            }
        } catch (Exception ex) {
            this.owner.showError(new StringBuffer()
                    .append("Error in RMS in method setPoleMychJazyku: ")
                    .append(ex.toString()).toString());
        }
    }

    /**
     * Builds one ItemImage per INFO.DAT entry, labelled with the database's stored name. When
     * detailed is true, the label also gets a number summed from that database's daily statistics.
     * Returns null when INFO.DAT is empty, when its size is not a multiple of 59, or after showing
     * an error on any RMS failure.
     */
    public final ItemImage[] loadDatabaseList(boolean detailed) {
        RecordStore store;
        byte[] infoBuffer = null;
        try {
            store = RecordStore.openRecordStore("INFO.DAT", true);
            if (store.getNumRecords() == 0) {
                store.closeRecordStore();
                return null;
            }
            infoBuffer = new byte[store.getRecordSize(1)];
            store.getRecord(1, infoBuffer, 0);
            // Each entry is exactly 59 bytes. Byte 0 is set to 255 on creation and bytes 1–8 hold
            // the store file name. Byte 10 holds the name length in bytes, and bytes 11–50 hold up
            // to 20 UTF-16 characters. Bytes 51–54 hold the word-file length and bytes 55–58 the
            // tree-file length.
            ItemImage[] items = new ItemImage[store.getRecordSize(1) / 59];
            // The remainder check runs after the array is sized. A 120-byte record would first
            // give 2 items and then fail here with a remainder of 2, so a damaged file yields null
            // rather than a partial list.
            if (store.getRecordSize(1) % 59 > 0) {
                throw new Exception("CHYBA INFO.DAT zbytek po deleni neni nula ");
            }
            store.closeRecordStore();
            for (int i = 0; i < items.length; i++) {
                StringBuffer nameBuffer = new StringBuffer();
                // The length byte counts bytes, not characters, so j steps by two. A 5-character
                // name has length 10, and the loop runs for j = 0, 2, 4, 6, 8.
                for (int j = 0; j < infoBuffer[i * 59 + 10]; j = j + 2) {
                    int low;
                    // Characters are stored low byte first. A negative signed byte is lifted into
                    // 0–255 by adding 256, and the second byte is shifted left by 8 and added to
                    // the first. The pair 0x41, 0x00 therefore gives 'A', and 0xE1, 0x00 gives 225
                    // rather than a negative value.
                    byte lowByte = infoBuffer[i * 59 + 11 + j];
                    int high;
                    high = infoBuffer[i * 59 + 12 + j];
                    if (high >= 0) {
                        high = high + 0;
                    } else {
                        high = high + 0 + 256;
                    }
                    high = high << 8;
                    if (lowByte >= 0) {
                        low = high + lowByte;
                    } else {
                        low = high + lowByte + 256;
                    }
                    nameBuffer.append((char) low);
                }
                // Without detail, the label is just the name; 17 is passed unchanged to ItemImage
                // as its first argument.
                if (!detailed) {
                    items[i] = new ItemImage(17, nameBuffer.toString());
                } else {
                    RecordStore dbStore;
                    byte[] vcxBuffer;
                    // Opens the first word-file block of this database. Its header holds a base
                    // day number at bytes 160–163 and 365 two-byte daily counts from byte 164.
                    // Those counts end exactly at byte 893, filling the 894-byte header.
                    dbStore = RecordStore.openRecordStore(new StringBuffer()
                            .append(getDatabaseName(i)).append("VCX1")
                            .toString(), false);
                    vcxBuffer = new byte[dbStore.getRecordSize(1)];
                    dbStore.getRecord(1, vcxBuffer, 0);
                    dbStore.closeRecordStore();
                    int base = ArcAnimator.bytesToInt(vcxBuffer[160],
                            vcxBuffer[161], vcxBuffer[162], vcxBuffer[163]);
                    short[] stats = new short[365];
                    for (int j = 0; j < stats.length; j++) {
                        stats[j] = ArcAnimator.bytesToShort(
                                vcxBuffer[(j << 1) + 164],
                                vcxBuffer[(j << 1) + 165]);
                    }
                    // offset is the number of days today lies past the base day. The sum covers
                    // counts 0 through offset, capped at index 364. With base 100 and today 103,
                    // counts 0–3 are added. When today is before the base day, the loop does not
                    // run and the label shows 0.
                    int offset = MainCanvas.today - base;
                    int total = 0;
                    int max = ArcAnimator.min(offset, 364);
                    for (int j = 0; j <= max; j++) {
                        total += stats[j];
                    }
                    // Label format: the name, three spaces, an opening bracket, the total, the
                    // owner's pendingMessage text and a closing bracket.
                    items[i] = new ItemImage(17, new StringBuffer()
                            .append(nameBuffer.toString()).append("   [")
                            .append(String.valueOf(total))
                            .append(this.owner.pendingMessage).append("]")
                            .toString());
                }
            }
            return items;
        } catch (Exception ex) {
            this.owner.showError(new StringBuffer()
                    .append("Error v RMS v metode getSeznamDatabazi: ")
                    .append(ex.toString()).toString());
            return null;
        }
    }

    /**
     * Returns the five-character prefix that starts every record-store name of this database,
     * taken from bytes 1–5 of its entry. For a file name V001.VCX, this is V001 followed by the
     * dot. Returns null for an empty INFO.DAT without a message. It also returns null after
     * showing an error when the file is malformed, the index is out of range, or RMS fails.
     */
    private String getDatabaseName(int index) {
        try {
            RecordStore store;
            byte[] bytes;
            store = RecordStore.openRecordStore("INFO.DAT", true);
            if (store.getNumRecords() == 0) {
                store.closeRecordStore();
                return null;
            } else {
                int num;
                bytes = new byte[store.getRecordSize(1)];
                store.getRecord(1, bytes, 0);
                num = store.getRecordSize(1) / 59;
                if (store.getRecordSize(1) % 59 > 0) {
                    throw new Exception(
                            "CHYBA INFO.DAT zbytek po deleni neni nula ");
                }
                store.closeRecordStore();
                // The index is zero-based. With 3 entries, indices 0–2 pass, because index + 1 is
                // at most 3; index 3 throws.
                if (index + 1 > num) {
                    throw new Exception(new StringBuffer()
                            .append("CHYBA INFO.DAT a koordinace. INFO.DAT obsahuje informace o ")
                            .append(num)
                            .append(" databazich, pricemz ja pozaduji nazev databaze cislo ")
                            .append(index).append(" (cislovano od nuly)")
                            .toString());
                } else {
                    StringBuffer nameBuffer = new StringBuffer();
                    // The prefix is stored as single-byte characters, unlike the UTF-16 display
                    // name. Each byte is widened to 0–255 and taken directly as a char.
                    for (int i = 0; i < 5; i++) {
                        int value;
                        byte b = bytes[index * 59 + 1 + i];
                        if (b >= 0) {
                            value = b;
                        } else {
                            value = b + 256;
                        }
                        nameBuffer.append((char) value);
                    }
                    return nameBuffer.toString();
                }
            }
        } catch (Exception e) {
            this.owner.showError(new StringBuffer()
                    .append("Cannot get name from the number of the database, database number: ")
                    .append(index).append(", ").append(e.toString())
                    .toString());
            return null;
        }
    }

    /**
     * Reads the word-file length in bytes from bytes 51–54 of the entry. Every block count and
     * end-of-data test on the word file derives from this value. Returns 0 after showing an error
     * when INFO.DAT cannot be read, including when it holds no record.
     */
    private int getVcxLength(int index) {
        try {
            RecordStore store;
            byte[] bytes;
            store = RecordStore.openRecordStore("INFO.DAT", true);
            bytes = new byte[store.getRecordSize(1)];
            store.getRecord(1, bytes, 0);
            store.closeRecordStore();
            return ArcAnimator.bytesToInt(bytes[index * 59 + 51],
                    bytes[index * 59 + 52], bytes[index * 59 + 53],
                    bytes[index * 59 + 54]);
        } catch (Exception e) {
            this.owner
                    .showError(
                            new StringBuffer()
                                    .append("Error in method getVCXDelkaZCislaDatabaze while getting file length from database number: ")
                                    .append(index).append(", ").append(e.toString()).toString());
            return 0;
        }
    }

    /**
     * Overwrites only the four length bytes of one entry and writes the whole INFO.DAT record
     * back. saveWord and saveWordsFromServer compare the last block's real size with this length
     * on the next append, so the length has to move in step with the blocks.
     */
    private void setVcxLength(int index, int length) {
        try {
            RecordStore store;
            byte[] bytes;
            store = RecordStore.openRecordStore("INFO.DAT", true);
            bytes = new byte[store.getRecordSize(1)];
            store.getRecord(1, bytes, 0);
            byte[] lengthBytes;
            lengthBytes = ArcAnimator.toBytes(length);
            bytes[index * 59 + 51] = lengthBytes[0];
            bytes[index * 59 + 52] = lengthBytes[1];
            bytes[index * 59 + 53] = lengthBytes[2];
            bytes[index * 59 + 54] = lengthBytes[3];
            store.setRecord(1, bytes, 0, bytes.length);
            store.closeRecordStore();
        } catch (Exception e) {
            this.owner
                    .showError(
                            new StringBuffer()
                                    .append("Error in method setVCXDelkaZCislaDatabaze. Database number: ")
                                    .append(index).append(", ").append(e.toString()).toString());
        }
    }

    /**
     * Reads the tree-file length in bytes from bytes 55–58 of the entry. loadTree uses it to know
     * where reading stops, and saveTree uses it to know how many old blocks to delete. Returns 0
     * after showing an error.
     */
    private int getTreeLength(int index) {
        try {
            RecordStore store;
            byte[] bytes;
            store = RecordStore.openRecordStore("INFO.DAT", true);
            bytes = new byte[store.getRecordSize(1)];
            store.getRecord(1, bytes, 0);
            store.closeRecordStore();
            return ArcAnimator.bytesToInt(bytes[index * 59 + 55],
                    bytes[index * 59 + 56], bytes[index * 59 + 57],
                    bytes[index * 59 + 58]);
        } catch (Exception e) {
            this.owner
                    .showError(
                            new StringBuffer()
                                    .append("Error in method getTREDelkaZCislaDatabaze while getting file lenght from database number: ")
                                    .append(index).append(", ").append(e.toString()).toString());
            return 0;
        }
    }

    /**
     * Stores a new tree-file length in bytes 55–58 of the entry. saveTree calls it after deleting
     * the old blocks and before writing the new ones.
     */
    private void setTreeLength(int index, int length) {
        try {
            RecordStore store;
            byte[] bytes;
            store = RecordStore.openRecordStore("INFO.DAT", true);
            bytes = new byte[store.getRecordSize(1)];
            store.getRecord(1, bytes, 0);
            byte[] lengthBytes;
            lengthBytes = ArcAnimator.toBytes(length);
            bytes[index * 59 + 55] = lengthBytes[0];
            bytes[index * 59 + 56] = lengthBytes[1];
            bytes[index * 59 + 57] = lengthBytes[2];
            bytes[index * 59 + 58] = lengthBytes[3];
            store.setRecord(1, bytes, 0, bytes.length);
            store.closeRecordStore();
        } catch (Exception e) {
            this.owner
                    .showError(
                            new StringBuffer()
                                    .append("Error in method setTREDelkaZCislaDatabaze. Database number: ")
                                    .append(index).append(", ").append(e.toString()).toString());
        }
    }

    /**
     * Writes the new name into both the INFO.DAT entry and the header of the first word-file
     * block, and sets header byte 60 to 1. Names over 20 characters are refused with an error,
     * because both places reserve 40 bytes: INFO.DAT bytes 11–50 and header bytes 20–59.
     */
    final void renameDatabase(int index, String newName) {
        try {
            if (newName.length() > 20) {
                throw new Exception("delka nazvu je vetsi nez 20 ");
            }
            RecordStore store;
            byte[] bytes;
            // Opened without create, so a missing INFO.DAT raises an exception, which is shown,
            // and nothing is changed.
            store = RecordStore.openRecordStore("INFO.DAT", false);
            bytes = new byte[store.getRecordSize(1)];
            store.getRecord(1, bytes, 0);
            // Only the length byte bounds the name. When a shorter name replaces a longer one, the
            // old trailing characters stay in the record, but the readers in this class stop at
            // the length.
            bytes[index * 59 + 10] = (byte) (newName.length() << 1);
            for (int i = 0; i < newName.length(); i++) {
                byte[] charBytes;
                charBytes = ArcAnimator.toBytes(newName.charAt(i));

                bytes[index * 59 + 11 + (i << 1)] = charBytes[0];
                bytes[index * 59 + 11 + (i << 1) + 1] = charBytes[1];
            }
            store.setRecord(1, bytes, 0, bytes.length);
            store.closeRecordStore();
            // getDatabaseName reads INFO.DAT again here. That works because the rename above only
            // touched bytes 10 onward, leaving the prefix in bytes 1–5 intact.
            store = RecordStore.openRecordStore(new StringBuffer()
                    .append(getDatabaseName(index)).append("VCX1").toString(),
                    false);
            bytes = new byte[store.getRecordSize(1)];
            store.getRecord(1, bytes, 0);
            // In the word-file header the name length sits at byte 19 and the characters start at
            // byte 20, nine bytes later than in INFO.DAT.
            bytes[60] = 1;
            bytes[19] = (byte) (newName.length() << 1);
            for (int i = 0; i < newName.length(); i++) {
                byte[] charBytes;
                charBytes = ArcAnimator.toBytes(newName.charAt(i));
                bytes[20 + (i << 1)] = charBytes[0];
                bytes[20 + (i << 1) + 1] = charBytes[1];
            }
            store.setRecord(1, bytes, 0, bytes.length);
            store.closeRecordStore();
        } catch (Exception ex) {
            this.owner.showError(new StringBuffer()
                    .append("Error in method prejmenujDatabazi, ")
                    .append(ex.toString()).toString());
        }
    }

    /**
     * Deletes every word and tree block of one database, then removes its 59-byte entry from
     * INFO.DAT. The prefix and both lengths are read first, because once the entry is gone they
     * can no longer be found by index. Entries after the removed one move down, so the indices of
     * later databases drop by one.
     */
    final void deleteDatabase(int index) {
        try {
            RecordStore store;
            String name;
            int length;
            int recordCount;
            name = getDatabaseName(index);
            length = getVcxLength(index);
            // The block count is the length divided by 8100, rounded up. A length of 8100 gives 1
            // block, 8101 gives 2, and a bare 894-byte header gives 1.
            if ((length % 8100) == 0) {
                recordCount = length / 8100;
            } else {
                recordCount = (length / 8100) + 1;
            }
            // Blocks are named prefix + VCX + number, numbered from 1. Deleting a block that does
            // not exist throws, which aborts the method before INFO.DAT is updated.
            for (int j = 1; j <= recordCount; j++) {
                RecordStore.deleteRecordStore(new StringBuffer().append(name)
                        .append("VCX").append(String.valueOf(j)).toString());
            }
            length = getTreeLength(index);
            if ((length % 8100) == 0) {
                recordCount = length / 8100;
            } else {
                recordCount = (length / 8100) + 1;
            }
            for (int j = 1; j <= recordCount; j++) {
                RecordStore.deleteRecordStore(new StringBuffer().append(name)
                        .append("TRE").append(String.valueOf(j)).toString());
            }
            byte[] bytes;
            store = RecordStore.openRecordStore("INFO.DAT", false);
            bytes = new byte[store.getRecordSize(1)];
            // When this was the only entry, the whole INFO.DAT store is deleted. The next open
            // with create set to true then finds an empty store, which the readers treat as no
            // databases.
            if (bytes.length == 59) {
                store.closeRecordStore();
                RecordStore.deleteRecordStore("INFO.DAT");
            } else {
                store.getRecord(1, bytes, 0);
                // Later entries move down by 59 bytes. With three entries (177 bytes) and index 0,
                // bytes 59–176 move to 0–117 and the record is rewritten with 118 bytes. Removing
                // the last entry needs no move, only the shorter write.
                if (bytes.length / 59 != (index + 1)) {
                    for (int i = 0; i < (bytes.length - ((index + 1) * 59)); i++) {
                        bytes[i + (index * 59)] = bytes[i + (index * 59) + 59];
                    }
                }
                store.setRecord(1, bytes, 0, bytes.length - 59);
                store.closeRecordStore();
            }
        } catch (Exception ex) {
            this.owner.showError(new StringBuffer()
                    .append("Error in method smazCelouDatabazi, ")
                    .append(ex.toString()).toString());
        }
    }

    /**
     * Installs a database from two resource files in the application package. It appends an
     * INFO.DAT entry, copies the word file into 8100-byte blocks and puts the whole tree file into
     * a single TRE1 store. vcxSize and treeSize must match the resource lengths, since readFully
     * reads exactly that many bytes. Returns false on any exception without showing a message; an
     * INFO.DAT entry written before the failure stays.
     */
    final boolean createDatabase(String dbName, int dbId, String vcxFile,
            int vcxSize, String treeFile, int treeSize) {
        try {
            RecordStore store;
            byte[] bytes;
            String storeName;
            int j;
            DataInputStream stream;
            RecordStore recordStore;
            // A fresh INFO.DAT gets a new 59-byte record holding just this entry. Otherwise the
            // existing record is extended by 59 bytes.
            store = RecordStore.openRecordStore("INFO.DAT", true);
            if (store.getNumRecords() == 0) {
                bytes = new byte[59];
                bytes[0] = (byte) 255;
                // The file name is V00, then dbId, then .VCX, copied as 8 single-byte characters
                // into bytes 1–8. With dbId 3 it is V003.VCX, and the five-character prefix used
                // for store names becomes V003 with its dot.
                storeName = new StringBuffer().append("V00").append(dbId)
                        .append(".VCX").toString();
                for (j = 0; j < 8; j++) {
                    bytes[j + 1] = (byte) storeName.charAt(j);
                }
                storeName = storeName.substring(0, 5);
                bytes[10] = (byte) (dbName.length() << 1);
                byte[] charBytes;
                for (j = 0; j < dbName.length(); j++) {
                    charBytes = ArcAnimator.toBytes(dbName.charAt(j));
                    bytes[11 + (j << 1)] = charBytes[0];
                    bytes[11 + (j << 1) + 1] = charBytes[1];
                }
                charBytes = ArcAnimator.toBytes(vcxSize);
                bytes[51] = charBytes[0];
                bytes[52] = charBytes[1];
                bytes[53] = charBytes[2];
                bytes[54] = charBytes[3];
                charBytes = ArcAnimator.toBytes(treeSize);
                bytes[55] = charBytes[0];
                bytes[56] = charBytes[1];
                bytes[57] = charBytes[2];
                bytes[58] = charBytes[3];
                store.addRecord(bytes, 0, bytes.length);
                store.closeRecordStore();
            } else {
                // The existing record is read into a buffer 59 bytes longer, and the new entry
                // fills its last 59 bytes. The new database therefore gets the next index, equal
                // to the previous entry count.
                bytes = new byte[store.getRecordSize(1) + 59];
                store.getRecord(1, bytes, 0);
                bytes[bytes.length - 59] = (byte) 255;
                storeName = new StringBuffer().append("V00").append(dbId)
                        .append(".VCX").toString();
                for (j = 0; j < 8; j++) {
                    bytes[bytes.length - 59 + j + 1] = (byte) storeName.charAt(j);
                }
                storeName = storeName.substring(0, 5);
                bytes[bytes.length - 59 + 10] = (byte) (dbName.length() << 1);
                byte[] charBytes;
                for (j = 0; j < dbName.length(); j++) {
                    charBytes = ArcAnimator.toBytes(dbName.charAt(j));
                    bytes[bytes.length - 59 + 11 + (j << 1)] = charBytes[0];
                    bytes[bytes.length - 59 + 11 + (j << 1) + 1] = charBytes[1];
                }
                charBytes = ArcAnimator.toBytes(vcxSize);
                bytes[bytes.length - 59 + 51] = charBytes[0];
                bytes[bytes.length - 59 + 52] = charBytes[1];
                bytes[bytes.length - 59 + 53] = charBytes[2];
                bytes[bytes.length - 59 + 54] = charBytes[3];
                charBytes = ArcAnimator.toBytes(treeSize);
                bytes[bytes.length - 59 + 55] = charBytes[0];
                bytes[bytes.length - 59 + 56] = charBytes[1];
                bytes[bytes.length - 59 + 57] = charBytes[2];
                bytes[bytes.length - 59 + 58] = charBytes[3];
                store.setRecord(1, bytes, 0, bytes.length);
                store.closeRecordStore();
            }
            // The resource path is the given file name prefixed with a slash, so it resolves from
            // the root of the application package.
            stream = new DataInputStream(getClass().getResourceAsStream(
                    new StringBuffer().append("/").append(vcxFile).toString()));
            bytes = new byte[8100];
            // Full blocks are written first. With vcxSize 20000, blocks 1 and 2 get 8100 bytes
            // each, and the remainder branch below writes block 3 with 3800 bytes.
            for (j = 1; j <= (vcxSize / 8100); j++) {
                stream.readFully(bytes, 0, 8100);
                recordStore = RecordStore.openRecordStore(new StringBuffer()
                        .append(storeName).append("VCX").append(j).toString(),
                        true);
                recordStore.addRecord(bytes, 0, bytes.length);
                recordStore.closeRecordStore();
            }
            // Only a partial last block needs this step. A size that is an exact multiple of 8100
            // ends with the last full block.
            if (vcxSize % 8100 != 0) {
                stream.readFully(bytes, 0, (vcxSize % 8100));
                recordStore = RecordStore.openRecordStore(new StringBuffer()
                        .append(storeName).append("VCX")
                        .append((vcxSize / 8100) + 1).toString(), true);
                recordStore.addRecord(bytes, 0, (vcxSize % 8100));
                recordStore.closeRecordStore();
            }
            stream.close();
            stream = new DataInputStream(getClass().getResourceAsStream(
                    new StringBuffer().append("/").append(treeFile).toString()));
            // The whole tree resource goes into TRE1 in one record, whatever its size, and is read
            // in one readFully call.
            bytes = new byte[treeSize];
            stream.readFully(bytes, 0, treeSize);
            stream.close();
            // storeName holds the five-character prefix here, cut from the eight-character file
            // name above, so the tree store is named like V003.TRE1.
            recordStore = RecordStore.openRecordStore(storeName + "TRE1", true);
            recordStore.addRecord(bytes, 0, bytes.length);
            recordStore.closeRecordStore();
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * Creates an empty user database. It appends an INFO.DAT entry under the first free N-prefixed
     * name with lengths 894 and 164, then writes an 894-byte word-file header and a 164-byte tree
     * that holds only a root folder. Any exception is shown and skips the remaining steps.
     */
    final void createNewDatabase(String dbName, short langA, short langB) {
        try {
            RecordStore store;
            byte[] bytes;
            String storeName;
            int i;
            int q;
            int r;
            RecordStore recordStore;

            store = RecordStore.openRecordStore("INFO.DAT", true);
            // When INFO.DAT already has entries, a free name must be searched for. For an empty
            // store, the else branch below simply uses N001.VCX.
            if (store.getNumRecords() != 0) {
                bytes = new byte[store.getRecordSize(1) + 59];
                store.getRecord(1, bytes, 0);
                bytes[bytes.length - 59] = (byte) 255;
                i = 1;
                // find the first free store name N001, N002, ...
                while (true) {
                    // The number is padded to three digits, so i = 7 gives N007 and i = 42 gives
                    // N042. Each candidate is compared with characters 1–4 of every entry.
                    if (i < 10) {
                        storeName = new StringBuffer().append("N00")
                                .append(String.valueOf(i)).toString();
                    } else {
                        if (i < 100) {
                            storeName = new StringBuffer().append("N0")
                                    .append(String.valueOf(i)).toString();
                        } else {
                            storeName = new StringBuffer().append("N")
                                    .append(String.valueOf(i)).toString();
                        }
                    }
                    boolean conflict = false;
                    // Only entries already in the file are compared; the new slot at the end of
                    // the buffer is still zero. With N001 and N002 taken, the loop stops at i = 3.
                    for (q = 0; q < (bytes.length - 59) / 59; q++) {
                        StringBuffer nameBuffer = new StringBuffer();
                        for (r = 0; r < 4; r++) {
                            int value;
                            byte b = bytes[q * 59 + 1 + r];
                            if (b >= 0) {
                                value = b;
                            } else {
                                value = b + 256;
                            }
                            nameBuffer.append((char) value);
                        }
                        if (storeName.equals(nameBuffer.toString())) {
                            conflict = true;
                        }
                    }
                    if (!conflict) {
                        break;
                    }
                    i++;
                }
                // Adding .VCX makes an eight-character file name for bytes 1–8. The first five
                // characters, such as N003 and the dot, become the prefix for the new stores.
                storeName = new StringBuffer().append(storeName).append(".VCX")
                        .toString();
                for (q = 0; q < 8; q++) {
                    bytes[bytes.length - 59 + q + 1] = (byte) storeName.charAt(q);
                }
                storeName = storeName.substring(0, 5);
                bytes[bytes.length - 59 + 10] = (byte) (dbName.length() << 1);
                for (i = 0; i < dbName.length(); i++) {
                    byte[] charBytes = ArcAnimator.toBytes(dbName.charAt(i));
                    bytes[bytes.length - 59 + 11 + (i << 1)] = charBytes[0];
                    bytes[bytes.length - 59 + 11 + (i << 1) + 1] = charBytes[1];
                }
                // A new database starts with a word file of exactly the 894-byte header and no
                // words. Its tree file is 164 bytes: the 89-byte tree header plus one 75-byte root
                // node.
                byte[] sizeBytes = ArcAnimator.toBytes(894);
                bytes[bytes.length - 59 + 51] = sizeBytes[0];
                bytes[bytes.length - 59 + 52] = sizeBytes[1];
                bytes[bytes.length - 59 + 53] = sizeBytes[2];
                bytes[bytes.length - 59 + 54] = sizeBytes[3];
                sizeBytes = ArcAnimator.toBytes(164);
                bytes[bytes.length - 59 + 55] = sizeBytes[0];
                bytes[bytes.length - 59 + 56] = sizeBytes[1];
                bytes[bytes.length - 59 + 57] = sizeBytes[2];
                bytes[bytes.length - 59 + 58] = sizeBytes[3];
                store.setRecord(1, bytes, 0, bytes.length);
                store.closeRecordStore();
            } else {
                byte[] charBytes;
                bytes = new byte[59];
                bytes[0] = (byte) 255;
                storeName = "N001.VCX";
                for (i = 0; i < 8; i++) {
                    bytes[i + 1] = (byte) storeName.charAt(i);
                }
                storeName = storeName.substring(0, 5);
                bytes[10] = (byte) (dbName.length() << 1);
                for (i = 0; i < dbName.length(); i++) {
                    charBytes = ArcAnimator.toBytes(dbName.charAt(i));
                    bytes[11 + (i << 1)] = charBytes[0];
                    bytes[11 + (i << 1) + 1] = charBytes[1];
                }
                charBytes = ArcAnimator.toBytes(894);
                bytes[51] = charBytes[0];
                bytes[52] = charBytes[1];
                bytes[53] = charBytes[2];
                bytes[54] = charBytes[3];
                charBytes = ArcAnimator.toBytes(164);
                bytes[55] = charBytes[0];
                bytes[56] = charBytes[1];
                bytes[57] = charBytes[2];
                bytes[58] = charBytes[3];
                store.addRecord(bytes, 0, bytes.length);
                store.closeRecordStore();
            }
            // A 17-byte identifier is built from today's day number followed by 13 values from
            // ArcAnimator.randomBelow(127). The same bytes go into the word-file header at bytes
            // 2–18 and into the tree header at bytes 0–16, so both files carry them.
            bytes = new byte[17];
            byte[] todayBytes = ArcAnimator.toBytes(MainCanvas.today);
            bytes[0] = todayBytes[0];
            bytes[1] = todayBytes[1];
            bytes[2] = todayBytes[2];
            bytes[3] = todayBytes[3];
            for (i = 0; i < 13; i++) {
                bytes[i + 4] = (byte) ArcAnimator.randomBelow(127);
            }
            byte[] vcxHeader = new byte[894];
            for (i = 0; i < 894; i++) {
                vcxHeader[i] = 0;
            }
            // The header starts with the bytes 2 and 170. The name is stored as in INFO.DAT, but
            // with its length at byte 19 and characters from byte 20. The word-id counter at
            // 152–155, the base day at 160–163 and the daily counts from 164 all start at zero.
            vcxHeader[0] = 2;
            vcxHeader[1] = (byte) 170;
            for (i = 0; i < 17; i++) {
                vcxHeader[i + 2] = bytes[i];
            }
            vcxHeader[19] = (byte) (dbName.length() << 1);
            for (i = 0; i < dbName.length(); i++) {
                byte[] charBytes = ArcAnimator.toBytes(dbName.charAt(i));
                vcxHeader[20 + (i << 1)] = charBytes[0];
                vcxHeader[20 + (i << 1) + 1] = charBytes[1];
            }
            // The two language values go to bytes 62–63 and 64–65. Byte 66 starts at 0;
            // setPredefinedLanguages later rewrites these bytes and sets it to 1.
            byte[] langBytesA = ArcAnimator.toBytes(langA);
            vcxHeader[62] = langBytesA[0];
            vcxHeader[63] = langBytesA[1];
            byte[] langBytesB = ArcAnimator.toBytes(langB);
            vcxHeader[64] = langBytesB[0];
            vcxHeader[65] = langBytesB[1];
            vcxHeader[66] = 0;

            recordStore = RecordStore.openRecordStore(storeName + "VCX1", true);
            recordStore.addRecord(vcxHeader, 0, vcxHeader.length);
            recordStore.closeRecordStore();

            // The tree header's counter at bytes 17–20, which loadTree loads into
            // TreeNode.counter, begins with byte 17 set to 1.
            byte[] treeBytes = new byte[164];
            for (i = 0; i < 164; i++) {
                treeBytes[i] = 0;
            }
            for (i = 0; i < 17; i++) {
                treeBytes[i] = bytes[i];
            }
            // The root node record starts at byte 89 with a zero structure int, which loadTree
            // reads as opening the first level.
            treeBytes[17] = 1;
            // The root folder's name comes from the owner and occupies the 64-byte name field at
            // bytes 93–156, two bytes per character.
            String rootName = this.owner.defaultFolderName;
            for (i = 0; i < rootName.length(); i++) {
                byte[] charBytes;
                charBytes = ArcAnimator.toBytes(rootName.charAt(i));
                treeBytes[93 + (i << 1)] = charBytes[0];
                treeBytes[93 + (i << 1) + 1] = charBytes[1];
            }
            // The root's identifier field is bytes 157–160, with its first byte set to 1. The
            // changed flag at byte 161 stays 0, one of the two values loadTree accepts.
            treeBytes[157] = 1;
            recordStore = RecordStore.openRecordStore(storeName + "TRE1", true);
            recordStore.addRecord(treeBytes, 0, treeBytes.length);
            recordStore.closeRecordStore();
        } catch (Exception ex) {
            this.owner.showError(new StringBuffer()
                    .append("Error in method vytvorNovouDatabazi, ")
                    .append(ex.toString()).toString());
        }
    }

    /**
     * Rebuilds the in-memory folder tree through TreeNode from the database's TRE blocks. After
     * TreeNode.initRoot, it loads the counter from bytes 17–20, then reads 75-byte node records
     * from byte 89, each led by a 4-byte structure int. Zero opens a deeper level,
     * Integer.MAX_VALUE closes the current level, and any other non-negative value adds the next
     * sibling at the same level. Inconsistent data throws, and the error is shown with the block
     * number and file length.
     */
    public final void loadTree(int dbIndex, String dbName) {
        RecordStore store;
        byte[] bytes;
        byte[] indexBuffer;
        int offset;
        int blockNumber;
        byte depth;
        int length;
        String basePath;
        boolean done;
        byte[] record;

        // indexBuffer holds one whole node record of 75 bytes. bytes holds the current 8100-byte
        // block, and offset is the read position inside it.
        bytes = new byte[8100];
        indexBuffer = new byte[75];
        done = true;
        blockNumber = 1;
        offset = 89;
        // record is the path of the node being read, as 1-based positions per level, with room for
        // 8 levels. depth is the index of the current level, -1 before the first node.
        record = new byte[8];
        for (int i = 0; i < 8; i++) {
            record[i] = 0;
        }
        depth = -1;
        length = getTreeLength(dbIndex);
        basePath = new StringBuffer().append(getDatabaseName(dbIndex))
                .append("TRE").toString();
        TreeNode.initRoot(dbName, this.owner);
        try {
            store = RecordStore.openRecordStore(new StringBuffer()
                    .append(basePath).append(String.valueOf(1)).toString(),
                    false);
            store.getRecord(1, bytes, 0);
            store.closeRecordStore();
            // The header is only 89 bytes, so all of it is in block 1; the counter is taken before
            // the node loop starts.
            TreeNode.counter = ArcAnimator.bytesToInt(bytes[17], bytes[18],
                    bytes[19], bytes[20]);
            while (done) {
                int index;
                int q;
                int r;
                // A 4-byte field that fits in the block is copied directly. Landing exactly on
                // 8100 moves to the next block, but loads it only while file data remains. A tree
                // ending on a block boundary therefore never opens a block that was not written.
                if ((offset + 4) <= 8100) {
                    for (index = 0; index < 4; index++) {
                        indexBuffer[index] = bytes[index + offset];
                    }
                    offset += 4;
                    if (offset == 8100) {
                        offset = 0;
                        blockNumber++;
                        // (blockNumber - 1) * 8100 is the file position where the new block
                        // begins. For block 2 that is 8100, and the block is loaded only if the
                        // file length minus 2 is above it.
                        if (((blockNumber - 1) * 8100) < (length - 2)) {
                            store = RecordStore.openRecordStore(new StringBuffer()
                                    .append(basePath)
                                    .append(String.valueOf(blockNumber))
                                    .toString(), false);
                            store.getRecord(1, bytes, 0);
                            store.closeRecordStore();
                        }
                    }
                } else {
                    // The field straddles two blocks. The tail of this block is copied first, then
                    // the next block is loaded and the rest is taken from its start. With offset
                    // 8098, two bytes come from each block and offset ends at 2.
                    for (index = 0; index < (8100 - offset); index++) {
                        indexBuffer[index] = bytes[index + offset];
                    }
                    blockNumber++;
                    store = RecordStore.openRecordStore(new StringBuffer()
                            .append(basePath)
                            .append(String.valueOf(blockNumber)).toString(),
                            false);
                    store.getRecord(1, bytes, 0);
                    store.closeRecordStore();
                    q = 8100 - offset;
                    while (q < 4) {
                        indexBuffer[q] = bytes[q - (8100 - offset)];
                        q++;
                    }
                    offset = (offset + 4) - 8100;
                }
                // This first int decides how the record is used. Only a non-negative value is
                // followed by the 71 further bytes of a node; Integer.MAX_VALUE stands alone.
                index = ArcAnimator.bytesToInt(indexBuffer[0], indexBuffer[1],
                        indexBuffer[2], indexBuffer[3]);
                // A zero or positive value below Integer.MAX_VALUE introduces a node. Its
                // remaining 71 bytes are read the same way into indexBuffer positions 4–74.
                if ((index >= 0) && (index < Integer.MAX_VALUE)) {
                    // The same fit-or-split rule as for the 4-byte field applies, with 71 bytes.
                    // offset 8050, for example, takes 50 bytes here and 21 from the next block,
                    // leaving offset at 21.
                    if ((offset + 71) <= 8100) {
                        for (q = 0; q < 71; q++) {
                            indexBuffer[q + 4] = bytes[q + offset];
                        }
                        offset += 71;
                        if (offset == 8100) {
                            offset = 0;
                            blockNumber++;
                            if (((blockNumber - 1) * 8100) < (length - 2)) {
                                store = RecordStore.openRecordStore(new StringBuffer()
                                        .append(basePath)
                                        .append(String.valueOf(blockNumber))
                                        .toString(), false);
                                store.getRecord(1, bytes, 0);
                                store.closeRecordStore();
                            }
                        }
                    } else {
                        for (q = 0; q < (8100 - offset); q++) {
                            indexBuffer[q + 4] = bytes[q + offset];
                        }
                        blockNumber++;
                        store = RecordStore.openRecordStore(new StringBuffer()
                                .append(basePath)
                                .append(String.valueOf(blockNumber)).toString(),
                                false);
                        store.getRecord(1, bytes, 0);
                        store.closeRecordStore();
                        r = 8100 - offset;
                        while (r < 71) {
                            indexBuffer[r + 4] = bytes[r - (8100 - offset)];
                            r++;
                        }
                        offset = (offset + 71) - 8100;
                    }
                    StringBuffer nameBuffer = new StringBuffer();
                    // The name is UTF-16, low byte first, in indexBuffer 4–67, room for 32
                    // characters, ended by a zero character. The loop throws if no zero character
                    // has appeared once r has passed 68.
                    for (r = 4; true;) {
                        int value;
                        byte b = indexBuffer[r];
                        r++;
                        byte highByte = indexBuffer[r];
                        r++;
                        int highValue;
                        if (highByte >= 0) {
                            highValue = highByte;
                        } else {
                            highValue = highByte + 256;
                        }
                        highValue = highValue << 8;
                        if (b >= 0) {
                            value = highValue + (int) b;
                        } else {
                            value = highValue + (int) b + 256;
                        }
                        if (value == 0) {
                            break;
                        }
                        // r points past the pair just read, so the test triggers only after the
                        // pair at 68–69, which lies beyond the name field.
                        if (r > 68) {
                            throw new Exception(
                                    "Nazev vetve prekrocil 31 unicode znaku a zatim neni zakoncen byty 0, 0.");
                        }
                        nameBuffer.append((char) value);
                    }
                    String name = nameBuffer.toString();
                    // The identifier is in bytes 68–71 and the changed flag in byte 72. The last
                    // two bytes of the 75-byte record, 73 and 74, are not read.
                    int identifier = ArcAnimator.bytesToInt(indexBuffer[68],
                            indexBuffer[69], indexBuffer[70], indexBuffer[71]);
                    // The changed flag must be 0 or 1; any other value aborts the whole load with
                    // an error.
                    byte changed = indexBuffer[72];
                    if ((changed != 0) && (changed != 1)) {
                        throw new Exception(
                                new StringBuffer()
                                        .append("zmenenyNazev puvodne ulozeni v souboru neni 0 ani 1, ale ")
                                        .append(changed).toString());
                    }
                    // A zero structure int moves one level deeper before the node is counted.
                    // Depth may reach 7 at most, which is the last slot of the 8-byte path.
                    if (index == 0) {
                        if (depth >= 7) {
                            throw new Exception(
                                    "pozice se snazi posunout za rozmer pole ");
                        }
                        depth++;
                    }
                    // The node's own position at its level is incremented. Two siblings under the
                    // root therefore get paths 1,1 and 1,2. TreeNode.addChild receives the path
                    // through ArcAnimator.copyWithZeroAt.
                    record[depth]++;
                    TreeNode.addChild(name, identifier, changed, ArcAnimator
                            .copyWithZeroAt(record, depth));
                } else if (index == Integer.MAX_VALUE) {
                    if (depth <= 0) {
                        throw new Exception(
                                "pozice se snazi posunout pred rozmer pole ");
                    }
                    record[depth] = 0;
                    depth--;
                } else {
                    throw new Exception(
                            new StringBuffer()
                                    .append("strukturniInt je zaporny, ma hodnotu")
                                    .append(index).toString());
                }
                // Reading stops once the position within the file reaches the stored length minus
                // 2, checked after each structure int or node.
                if ((((blockNumber - 1) * 8100) + offset) >= (length - 2)) {
                    done = false;
                }
            }
        } catch (Exception ex) {
            // On failure, the tree built so far stays as it is in TreeNode, and the message names
            // the block that was being read.
            this.owner.showError(new StringBuffer()
                    .append("Error in method loadStrom, name: ").append(basePath)
                    .append(String.valueOf(blockNumber))
                    .append(" delka souboru:").append(length)
                    .append(", ").append(ex.toString()).toString());
        }
    }

    /**
     * Serialises the in-memory tree from TreeNode into TRE blocks in the layout loadTree reads.
     * The first pass only measures, and the second fills a byte array of that size. Then the old
     * 89-byte header is copied to the front, the counter is updated, the old blocks are deleted
     * and the array is written as 8100-byte blocks. If the growth exceeds measureFreeSpace,
     * nothing is deleted and the owner's low-storage message is shown.
     */
    public final void saveTree(int dbIndex) {
        byte[] newTree;
        int newLength;
        int oldLength;
        int oldCount;
        int offset;
        int length;
        byte[] state;
        byte depth;
        boolean restart;
        int i;
        String basePath;
        byte[] oldTree;
        RecordStore store;
        newTree = null;
        // newLength starts with the 89-byte header and gains 75 per node and 4 per level-closing
        // marker in the measuring pass. length is the write position in the second pass, starting
        // at the same 89.
        newLength = 89;
        length = 89;
        // state is the current path as 1-based positions per level, all zero before the walk, and
        // depth is -1 until the first node is entered.
        state = new byte[8];
        for (int x = 0; x < 8; x++) {
            state[x] = 0;
        }
        depth = -1;
        restart = false;
        i = 0;
        basePath = new StringBuffer().append(getDatabaseName(dbIndex))
                .append("TRE").toString();
        try {
            // first pass measures the tree, second pass serialises it
            for (int pass = 0; pass < 2; pass++) {
                // The second pass starts from the same empty path with a zeroed array of the
                // measured size, so it visits nodes in the same order as the first.
                if (pass == 1) {
                    newTree = new byte[newLength];
                    for (int x = 0; x < newLength; x++) {
                        newTree[x] = 0;
                    }
                    for (int x = 0; x < 8; x++) {
                        state[x] = 0;
                    }
                    restart = false;
                }
                // Depth-first walk. If the current path has children and the previous step did not
                // close a level, the walk enters the first child. Otherwise it moves to the next
                // sibling while the parent has more children, or closes the level. The walk ends
                // when it leaves the top level.
                do {
                    // restart is set after closing a level, so the node just finished is treated
                    // as having no unvisited children instead of being entered again.
                    if ((restart) ||
                            (TreeNode.countChildren(state) <= 0)) {
                        // copyWithZeroAt(state, depth) is passed to countChildren as the parent's
                        // path. If that parent has more children than state[depth], the walk
                        // advances to the next sibling.
                        if (TreeNode.countChildren(ArcAnimator
                                .copyWithZeroAt(state, depth)) > state[depth]) {
                            state[depth]++;
                            restart = false;

                            // In the measuring pass a sibling only adds its 75 bytes; nothing is
                            // written.
                            if (pass == 0) {
                                newLength += 75;
                            } else {
                                // Only the first of the sibling's four structure bytes is written,
                                // with state[depth] - 1. The second sibling gets 1, and the other
                                // three bytes stay zero from the cleared array, so it never equals
                                // the zero of a level-opening node.
                                newTree[length] = (byte) (state[depth] - 1);
                                length += 4;
                                // The node's name is written as two bytes per character from
                                // ArcAnimator.toBytes, filling the 64-byte field from its start.
                                // Shorter names leave zeros behind, which loadTree reads as the
                                // terminator.
                                String nodeName = TreeNode.getName(state);
                                for (offset = 0; offset < nodeName.length(); offset++) {
                                    byte[] sB = ArcAnimator.toBytes(nodeName.charAt(offset));
                                    newTree[length + (offset << 1)] = sB[0];
                                    newTree[length + (offset << 1) + 1] = sB[1];
                                }
                                // Each node is 75 bytes: 4 structure, 64 name, 4 value, 1 flag and
                                // 2 unused. That matches the 4 + 71 bytes loadTree reads.
                                length += 64;
                                byte[] sB = ArcAnimator.toBytes(TreeNode.getValue(state));
                                newTree[length] = sB[0];
                                newTree[length + 1] = sB[1];
                                newTree[length + 2] = sB[2];
                                newTree[length + 3] = sB[3];
                                length += 4;
                                // The flag goes to the 73rd byte of the record, which loadTree
                                // checks is 0 or 1.
                                newTree[length] = TreeNode.getFlag(state);
                                length += 3;
                            }
                        } else {
                            // No more siblings: the level's counter is cleared and the walk steps
                            // up, flagging restart so the parent is not descended into again.
                            state[depth] = 0;
                            depth--;
                            restart = true;
                            // Closing a level writes Integer.MAX_VALUE as its marker. Leaving the
                            // top level writes nothing, because loadTree stops at the stored file
                            // length instead.
                            if (depth != -1) {
                                if (pass == 0) {
                                    newLength += 4;
                                } else {
                                    byte[] sB = ArcAnimator.toBytes(Integer.MAX_VALUE);
                                    newTree[length] = sB[0];
                                    newTree[length + 1] = sB[1];
                                    newTree[length + 2] = sB[2];
                                    newTree[length + 3] = sB[3];
                                    length += 4;
                                }
                            }
                        }
                    } else {
                        // Descending to the first child writes no structure bytes. The four zeros
                        // are the level-opening value that loadTree expects, so only the position
                        // advances.
                        depth++;
                        state[depth]++;
                        if (pass == 0) {
                            newLength += 75;
                        } else {
                            length += 4;

                            String nodeName = TreeNode.getName(state);
                            for (offset = 0; offset < nodeName.length(); offset++) {
                                byte[] sB = ArcAnimator.toBytes(nodeName
                                        .charAt(offset));
                                newTree[length + (offset << 1)] = sB[0];
                                newTree[length + (offset << 1) + 1] = sB[1];
                            }
                            length += 64;
                            byte[] sB = ArcAnimator.toBytes(TreeNode.getValue(state));
                            newTree[length] = sB[0];
                            newTree[length + 1] = sB[1];
                            newTree[length + 2] = sB[2];
                            newTree[length + 3] = sB[3];
                            length += 4;
                            newTree[length] = TreeNode.getFlag(state);
                            length += 3;
                        }
                    }
                } while (depth != -1);
            }
            // Reads the current first block to take its header. This happens before any old block
            // is deleted.
            store = RecordStore
                    .openRecordStore(new StringBuffer().append(basePath).append(1).toString(), false);
            oldTree = new byte[store.getRecordSize(1)];
            store.getRecord(1, oldTree, 0);
            store.closeRecordStore();
            // The first 89 bytes, including the 17-byte identifier, are kept from the old file.
            // Only the counter at bytes 17–20 is then replaced with TreeNode.counter.
            for (int x = 0; x < 89; x++) {
                newTree[x] = oldTree[x];
            }
            byte[] sB = ArcAnimator.toBytes(TreeNode.counter);
            newTree[17] = sB[0];
            newTree[18] = sB[1];
            newTree[19] = sB[2];
            newTree[20] = sB[3];
            // The old length decides how many old blocks exist, rounded up. 8101 bytes means 2
            // blocks.
            oldLength = getTreeLength(dbIndex);
            if ((oldLength % 8100) == 0) {
                oldCount = oldLength / 8100;
            } else {
                oldCount = (oldLength / 8100) + 1;
            }
            // Only growth is checked against free space. With an old length of 1000 and a new one
            // of 1300, 300 bytes must be available. A tree that shrinks always passes.
            if (newTree.length - oldLength > measureFreeSpace()) {
                throw new RecordStoreFullException();
            }
            // Old blocks are deleted before the new ones are added, since both use the same names.
            // setTreeLength runs in between so INFO.DAT shows the new length.
            for (int x = 1; x <= oldCount; x++) {
                RecordStore.deleteRecordStore(new StringBuffer().append(basePath)
                        .append(String.valueOf(x)).toString());
            }
            setTreeLength(dbIndex, newTree.length);

            i = 0;
            // Full blocks are written first. A 17000-byte tree gives blocks 1 and 2 with 8100
            // bytes each, and the remainder branch writes block 3 with 800.
            for (int x = 0; x < (newTree.length / 8100); x++) {
                i++;
                store = RecordStore.openRecordStore(new StringBuffer()
                        .append(basePath).append(String.valueOf(i)).toString(),
                        true);
                store.addRecord(newTree, (i - 1) * 8100, 8100);
                store.closeRecordStore();
            }
            // Only a length that is not a multiple of 8100 needs a final partial block.
            if ((newTree.length % 8100) > 0) {
                i++;
                store = RecordStore.openRecordStore(new StringBuffer()
                        .append(basePath).append(String.valueOf(i)).toString(),
                        true);
                store.addRecord(newTree, (i - 1) * 8100, newTree.length % 8100);
                store.closeRecordStore();
            }
        } catch (RecordStoreFullException e) {
            // Raised by the free-space check before anything was deleted, so the stored tree is
            // unchanged in this case.
            this.owner.showError(this.owner.lowStorageMessage);
        } catch (Exception ex) {
            this.owner.showError(new StringBuffer()
                    .append("Error in method saveStrom, name: ").append(basePath)
                    .append(String.valueOf(i)).append(" new tree length:")
                    .append(newTree.length).append(", ").append(ex.toString())
                    .toString());
        }
    }

    /**
     * Walks every word record of the database's VCX blocks from byte 894, decodes each through
     * readWord, and, depending on the flags, counts it into stats, adds it to results, or lists it
     * in view. Modes are tried in a fixed order: statsMode, then a non-null stats array, then
     * topMode, then folder selection. Each word goes to at most one of them. Returns results,
     * which is partial when the scan stops on a bad marker, a cancel or an exception.
     */
    private Vector collectWords(int databaseIndex, int[] stats,
            Vector results, boolean statsMode, boolean topMode, byte[] startKey,
            Paginator view, boolean strict, boolean learnedFirst, int maxTime, boolean randomOrder) {
        String basePath;
        basePath = "zatim nenacten";
        int totalLength;
        int currentOffset;
        int currentBlock;
        short dCesky;
        short dAnglicky;
        boolean more;
        int endOfCurrentBlock;
        byte[] matchBuffer;
        byte[] fileBuffer;
        int shown;
        RecordStore store;
        totalLength = 0;
        currentOffset = 0;
        currentBlock = 0;
        dCesky = 0;
        dAnglicky = 0;
        more = true;
        // endOfCurrentBlock is the number of valid bytes in the block being read: 8100 for a full
        // block, and totalLength % 8100 once the last, partial block is reached.
        endOfCurrentBlock = 8100;
        matchBuffer = new byte[8100];
        fileBuffer = new byte[8100];
        shown = 1;
        try {
            basePath = new StringBuffer().append(getDatabaseName(databaseIndex))
                    .append("VCX").toString();
            totalLength = getVcxLength(databaseIndex);
            currentBlock = 1;
            // Word data starts right after the 894-byte header in block 1. A file of exactly 894
            // bytes holds no words, so the loop is skipped.
            currentOffset = 894;
            if (totalLength < 8100) {
                endOfCurrentBlock = totalLength;
            }
            if (totalLength == 894) {
                more = false;
            }
            // Block 1 is loaded before the loop; later blocks are loaded whenever the position
            // crosses 8100.
            store = RecordStore.openRecordStore(new StringBuffer()
                    .append(basePath).append(String.valueOf(1)).toString(), false);
            store.getRecord(1, fileBuffer, 0);
            store.closeRecordStore();
            while (more) {
                // The start of the record is remembered before reading. The Card records this
                // position so that saveWord can find the record again later.
                int wordOffset = currentOffset;
                int wordBlock = currentBlock;
                // Each record begins with a 6-byte prefix: the two marker bytes and the two 2-byte
                // text lengths. A prefix that fits is copied directly; one crossing the block end
                // is split in the else branch.
                if ((currentOffset + 6) <= endOfCurrentBlock) {
                    for (int i = 0; i < 6; i++) {
                        matchBuffer[i] = fileBuffer[i + currentOffset];
                    }
                    currentOffset += 6;
                    if (currentOffset == 8100) {
                        currentOffset = 0;
                        currentBlock++;
                        // Once currentBlock passes totalLength / 8100, it is the partial last
                        // block. With totalLength 16300, that is block 3, which holds 100 bytes.
                        if (currentBlock > (totalLength / 8100)) {
                            endOfCurrentBlock = totalLength % 8100;
                        }
                        store = RecordStore.openRecordStore(new StringBuffer()
                                .append(basePath)
                                .append(String.valueOf(currentBlock)).toString(),
                                false);
                        store.getRecord(1, fileBuffer, 0);
                        store.closeRecordStore();
                    }
                } else {
                    // The prefix straddles two blocks. With currentOffset 8097, three bytes come
                    // from this block and three from the next, leaving currentOffset at 3.
                    for (int i = 0; i < (8100 - currentOffset); i++) {
                        matchBuffer[i] = fileBuffer[i + currentOffset];
                    }
                    currentBlock++;
                    if (currentBlock > (totalLength / 8100)) {
                        endOfCurrentBlock = totalLength % 8100;
                    }
                    store = RecordStore.openRecordStore(new StringBuffer()
                            .append(basePath).append(String.valueOf(currentBlock))
                            .toString(), false);
                    store.getRecord(1, fileBuffer, 0);
                    store.closeRecordStore();
                    for (int i = 8100 - currentOffset; i < 6; i++) {
                        matchBuffer[i] = fileBuffer[i - (8100 - currentOffset)];
                    }
                    currentOffset = (currentOffset + 6) - 8100;
                }
                // Bytes 0 and 1 must be -1 and -8 as signed bytes. Anything else means the
                // position is not at a record start, so the scan stops after showing an error and
                // keeps whatever was collected.
                if ((matchBuffer[0] != -1) || (matchBuffer[1] != -8)) {
                    this.owner
                            .showError(
                                    new StringBuffer()
                                            .append("Chyba v metode ulozSlovickaDoSetu v  souboru: ")
                                            .append(basePath)
                                            .append(String
                                                    .valueOf(currentBlock))
                                            .append(" pri overeni znaku FF a F8 na zacatku slovicka.  pozRS: ")
                                            .append(String
                                                    .valueOf(currentBlock))
                                            .append(" pozSlov: ")
                                            .append(String
                                                    .valueOf(currentOffset))
                                            .toString());
                    break;
                }
                // These two lengths are in bytes, twice the character counts, and are needed to
                // know how far the record extends.
                dCesky = ArcAnimator.bytesToShort(matchBuffer[2], matchBuffer[3]);
                dAnglicky = ArcAnimator.bytesToShort(matchBuffer[4],
                        matchBuffer[5]);
                // The rest of the record is 40 fixed bytes after the prefix plus both texts, so a
                // record is 46 bytes plus the text bytes. A 3-character question and a 4-character
                // answer give 46 + 6 + 8 = 60 bytes.
                int rest = dCesky + dAnglicky + 40;
                if ((currentOffset + rest) <= 8100) {
                    for (int j = 0; j < rest; j++) {
                        matchBuffer[j + 6] = fileBuffer[j + currentOffset];
                    }
                    currentOffset += rest;
                    // Data ends either on reaching endOfCurrentBlock in the partial last block,
                    // or, when the length is an exact multiple of 8100, on reaching 8100 in the
                    // last full block. In both cases no further block is opened.
                    if (((currentBlock > (totalLength / 8100)) &&
                            (currentOffset == endOfCurrentBlock))
                            || ((currentBlock == (totalLength / 8100))
                                    &&
                            ((totalLength % 8100) == 0) && (currentOffset == 8100))) {
                        more = false;
                    } else if (currentOffset == 8100) {
                        currentOffset = 0;
                        currentBlock++;
                        if (currentBlock > (totalLength / 8100)) {
                            endOfCurrentBlock = totalLength % 8100;
                        }
                        store = RecordStore.openRecordStore(new StringBuffer()
                                .append(basePath)
                                .append(String.valueOf(currentBlock))
                                .toString(), false);
                        store.getRecord(1, fileBuffer, 0);
                        store.closeRecordStore();
                    }
                } else {
                    // The record body straddles two blocks. For a 60-byte record whose prefix ends
                    // at 8080, the body's first 20 bytes come from this block and the remaining 34
                    // from the next, leaving currentOffset at 34.
                    for (int j = 0; j < (8100 - currentOffset); j++) {
                        matchBuffer[j + 6] = fileBuffer[j + currentOffset];
                    }
                    currentBlock++;
                    if (currentBlock > (totalLength / 8100)) {
                        endOfCurrentBlock = totalLength % 8100;
                    }
                    store = RecordStore.openRecordStore(new StringBuffer()
                            .append(basePath).append(String.valueOf(currentBlock))
                            .toString(), false);
                    store.getRecord(1, fileBuffer, 0);
                    store.closeRecordStore();
                    for (int j = 8100 - currentOffset; j < rest; j++) {
                        matchBuffer[j + 6] = fileBuffer[j - (8100 - currentOffset)];
                    }
                    currentOffset = (currentOffset + rest) - 8100;
                    if (((currentBlock > (totalLength / 8100)) &&
                            (currentOffset == endOfCurrentBlock))
                            || ((currentBlock == (totalLength / 8100))
                                    &&
                            ((totalLength % 8100) == 0) && (currentOffset == 8100))) {
                        more = false;
                    }
                }
                // Cancellation is checked once per word, after the record has been consumed. A
                // cancel leaves results partly filled and skips the final UI update below.
                if (this.busy == 2) {
                    break;
                }
                // Yields between words so other threads, including the UI, can run during a long
                // scan.
                Thread.yield();
                // readWord also fills keyBuf with this word's folder key, and every match below
                // relies on it. It must therefore run before them, and each word's key is valid
                // only until the next call.
                Card word = readWord(matchBuffer, wordOffset, wordBlock);
                // Status 4 marks a record replaced by a newer copy and status 5 a deleted one;
                // both are skipped in every mode.
                if ((word.getStatus() != 4) && (word.getStatus() != 5)) {
                    // statsMode collects a Library entry for every word in the folder or its
                    // subfolders, with its own copy of the 8-byte key. The copy is needed because
                    // keyBuf is overwritten by the next readWord.
                    if (statsMode) {
                        if (startKey == null) {
                            throw new Exception("chyba v parametrech - daily vlaknoStatistika je nastaven na true a vrstva je null");
                        }
                        // true as the third argument includes subfolders, as in the stats counting
                        // below.
                        if (ArcAnimator.matchBytes(startKey, this.keyBuf, true)) {
                            byte[] key = new byte[8];
                            for (int j = 0; j < 8; j++) {
                                key[j] = this.keyBuf[j];
                            }
                            results.addElement(new Library(0, word.getQuestion(), word.getAnswer(), key,
                                    word.getGood(), word.getBad()));
                        }
                        continue;
                    }
                    // A stats array makes this a counting pass. Matching words update counters but
                    // are never added to results.
                    if (stats != null) {
                        if (startKey == null) {
                            throw new Exception("chyba v parametrech - daily vlaknoStatistika je nastaven na true a vrstva je null");
                        }
                        // stats[0..12] count words of this folder only, stats[20..32] include subfolders;
                        // the last ten entries bucket tested words by time / 300 up to 10, 20, ... 100
                        if (ArcAnimator.matchBytes(startKey, this.keyBuf, false)) {
                            // Status 0 or 1 counts into stats[0], status 2 or 3 into stats[1], and
                            // status 2 alone into stats[2]. For a tested word with time 4500, time
                            // / 300 is 15, so steps 2–10 apply and stats[4] through stats[12] are
                            // incremented, but not stats[3].
                            if ((word.getStatus() == 0) || (word.getStatus() == 1)) {
                                stats[0]++;
                            }
                            if ((word.getStatus() == 2) || (word.getStatus() == 3)) {
                                stats[1]++;
                            }
                            if (word.getStatus() == 2) {
                                stats[2]++;
                            }
                            // The buckets are cumulative: a word counted for step n is also
                            // counted for every later step up to 10.
                            if ((word.getStatus() == 2) || (word.getStatus() == 3)) {
                                for (int step = 1; step <= 10; step++) {
                                    if (word.getTime() / 300 <= step * 10) {
                                        stats[2 + step]++;
                                    }
                                }
                            }
                        }
                        // The same counts again into stats[20] to stats[32], this time matching
                        // subfolders as well.
                        if (ArcAnimator.matchBytes(startKey, this.keyBuf, true)) {
                            if ((word.getStatus() == 0) || (word.getStatus() == 1)) {
                                stats[20]++;
                            }
                            if ((word.getStatus() == 2) || (word.getStatus() == 3)) {
                                stats[21]++;
                            }
                            if (word.getStatus() == 2) {
                                stats[22]++;
                            }
                            if ((word.getStatus() == 2) || (word.getStatus() == 3)) {
                                for (int step = 1; step <= 10; step++) {
                                    if (word.getTime() / 300 <= step * 10) {
                                        stats[22 + step]++;
                                    }
                                }
                            }
                        }
                        // Counting ends the handling of this word whether or not the key matched.
                        continue;
                    }
                    // topMode ignores the folder key. It takes only status-2 words whose day is
                    // today or earlier.
                    if (topMode) {
                        if ((word.getDay() <= MainCanvas.today) && (word.getStatus() == 2)) {
                            // While fewer than five words are held, each new word goes to an index
                            // from ArcAnimator.randomBelow(size). After that the index is shifted
                            // by one, so the word at index 0 is not displaced.
                            if (results.size() < 5) {
                                if (results.size() == 0) {
                                    results.addElement(word);
                                    continue;
                                }
                                results.insertElementAt(word, ArcAnimator.randomBelow(results.size()));
                                continue;
                            }
                            // With five or more words held, the size cannot be 0 here, so this
                            // branch only adds the word when the earlier branch was skipped.
                            if (results.size() == 0) {
                                results.addElement(word);
                                continue;
                            }
                            results.insertElementAt(word, ArcAnimator.randomBelow(results.size()) + 1);
                        }
                        continue;
                    }
                    // Folder selection needs a key. Reaching here with none means the caller set
                    // neither statsMode, stats nor topMode.
                    if (startKey == null) {
                        throw new Exception("chyba v parametrech - daily training je nastaven na false a vrstva je null");
                    }
                    // strict is passed as matchBytes' subfolder flag, deciding whether words in
                    // subfolders of startKey are included.
                    if (ArcAnimator.matchBytes(startKey, this.keyBuf, strict)) {
                        // With a view, every matching word is listed whatever its status, and its
                        // icon code comes from ArcAnimator.codeForType of status and time. The
                        // description falls back to the owner's selectLabel.
                        if (view != null) {
                            results.addElement(word);
                            view.addItem(new ItemImage(ArcAnimator.codeForType(word.getStatus(), word.getTime()),
                                    new StringBuffer().append(word.getQuestion()).append(" - ")
                                            .append(word.getAnswer()).toString()));
                            if (view.getDescription() == null) {
                                view.setDescription(this.owner.selectLabel);
                            }
                            shown++;
                            // shown starts at 1, so the page is redrawn after the 8th, 17th, 26th
                            // listed word. That happens only when updateUi is true and the owner's
                            // midlet.pendingKey equals -1000.
                            if (this.updateUi && (shown % 9 == 0) && (this.owner.midlet.pendingKey == -1000)) {
                                this.owner.drawPage(this.owner.graphics, view);
                                this.owner.repaint();
                            }
                            continue;
                        }
                        // learnedFirst selects words with status 0 or 1 whatever their time.
                        // Otherwise only status 2 or 3 words whose time is at most maxTime are
                        // taken.
                        if ((learnedFirst && ((word.getStatus() == 0) || (word.getStatus() == 1)))
                                || (!learnedFirst && ((word.getStatus() == 2) || (word.getStatus() == 3))
                                        && (word.getTime() <= maxTime))) {
                            // Without random order, words keep file order. With it, the same
                            // random insertion as topMode is used.
                            if (!randomOrder) {
                                results.addElement(word);
                                continue;
                            }
                            if (results.size() < 5) {
                                if (results.size() == 0) {
                                    results.addElement(word);
                                    continue;
                                }
                                results.insertElementAt(word, ArcAnimator.randomBelow(results.size()));
                                continue;
                            }
                            if (results.size() == 0) {
                                results.addElement(word);
                                continue;
                            }
                            results.insertElementAt(word, ArcAnimator.randomBelow(results.size()) + 1);
                        }
                    }
                }
            }
            // With a view and no cancel, the count becomes the view's subtitle, e.g. (12). The
            // page is redrawn, adding the empty message when the view holds no items.
            if ((view != null) &&
                    (this.busy != 2)) {
                view.setSubtitle("(" + results.size() + ")");
                if (this.updateUi) {
                    this.owner.drawPage(this.owner.graphics, view);
                    if (view.getItems().size() == 0) {
                        this.owner.drawEmptyMessage(this.owner.graphics);
                    }
                    this.owner.repaint();
                }
                return results;
            }
            // Without a view, the count is shown only when the owner's screenState is 120 or 140.
            // It then goes into the header and any open dialogs as label text.
            if ((this.owner.screenState != 120) &&
                    (this.owner.screenState != 140)) {
                return results;
            }
            this.owner.drawHeader(this.owner.graphics, 0, this.owner.appName,
                    String.valueOf(results.size()));
            this.owner.repaint();
            if (this.owner.currentDialog != null) {
                this.owner.currentDialog.setLabel(String.valueOf(results.size()));
            }
            if (this.owner.secondaryDialog != null) {
                this.owner.secondaryDialog.setLabel(String.valueOf(results.size()));
            }
            return results;
        } catch (Exception ex) {
            // The message includes the position reached so a broken record can be located; results
            // collected so far are still returned below.
            this.owner.showError(new StringBuffer()
                    .append("Error in method ulozSlovickaDoSetu, name: ").append(basePath)
                    .append(String.valueOf(currentBlock))
                    .append(" file length:").append(totalLength)
                    .append(" pozSlov: ").append(currentOffset)
                    .append(" pozRS: ").append(currentBlock)
                    .append("dCesky: ").append(dCesky)
                    .append("dAnglicky: ").append(dAnglicky).append(", ")
                    .append(ex.toString()).toString());
        }
        return results;
    }

    /**
     * Decodes one record from data, starting at its byte 0, into a Card. As a side effect it
     * copies bytes 10–17, the folder key, into keyBuf. offset and recordIndex are the block
     * position and block number where the record starts, passed through unchanged.
     */
    private Card readWord(byte[] data, int offset, int recordIndex) {
        short questionLength = ArcAnimator.bytesToShort(data[2], data[3]);
        short answerLength = ArcAnimator.bytesToShort(data[4], data[5]);
        int day = ArcAnimator.bytesToInt(data[6], data[7], data[8], data[9]);
        // Field layout: 6–9 day, 18–21 time, 22–23 weight, 24–27 number, 28 status, 30–33 word id,
        // 34–35 and 36–37 the two counters passed as good and bad. Byte 29 and bytes 38–45 are not
        // read here.
        for (int i = 0; i < 8; i++) {
            this.keyBuf[i] = data[i + 10];
        }
        int time = ArcAnimator.bytesToInt(data[18], data[19], data[20], data[21]);
        short weight = ArcAnimator.bytesToShort(data[22], data[23]);
        int index = ArcAnimator.bytesToInt(data[24], data[25], data[26], data[27]);
        byte status = data[28];

        int wordId = ArcAnimator.bytesToInt(data[30], data[31], data[32],
                data[33]);
        short good = ArcAnimator.bytesToShort(data[34], data[35]);
        short bad = ArcAnimator.bytesToShort(data[36], data[37]);
        String question;
        // An empty text gives the empty string without running the decode loop.
        if (questionLength == 0) {
            question = "";
        } else {
            StringBuffer questionBuffer = new StringBuffer();
            // The lengths are in bytes, so the extra i++ makes each step consume two bytes, low
            // byte first. A question length of 6 reads three characters from bytes 46–51.
            for (int i = 46; i < (questionLength + 46); i++) {
                int value;
                byte b = data[i];
                i++;
                byte highByte = data[i];
                int highValue;
                if (highByte >= 0) {
                    highValue = highByte;
                } else {
                    highValue = highByte + 256;
                }
                highValue = highValue << 8;

                if (b >= 0) {
                    value = highValue + (int) b;
                } else {
                    value = highValue + (int) b + 256;
                }

                questionBuffer.append((char) value);
            }
            question = questionBuffer.toString();
        }
        String answer;
        if (answerLength == 0) {
            answer = "";
        } else {
            StringBuffer questionBuffer = new StringBuffer();
            // The answer begins right after the question, at 46 + questionLength. With a 6-byte
            // question it starts at byte 52.
            for (int i = 46 + questionLength; i < (46 + questionLength + answerLength); i++) {
                int value;
                byte b = data[i];
                i++;
                byte highByte = data[i];
                int highValue;
                if (highByte >= 0) {
                    highValue = highByte;
                } else {
                    highValue = highByte + 256;
                }
                highValue = highValue << 8;

                if (b >= 0) {
                    value = highValue + (int) b;
                } else {
                    value = highValue + (int) b + 256;
                }

                questionBuffer.append((char) value);
            }
            answer = questionBuffer.toString();
        }
        // The two false arguments and the 1 are fixed for every decoded word. The position
        // arguments let saveWord return to this record.
        return new Card(wordId, question, answer, weight, time, day, index,
                status, false, false, (byte) 1, offset, recordIndex,
                good, bad);
    }

    /**
     * Writes one word back to the VCX blocks, choosing the branch from the Card. Status 5 marks
     * its record deleted in place. isStored appends a fresh copy and marks the old one replaced.
     * Offset and record index both 0 mean a word never saved, which is appended with a new id and
     * the given key. Any other Card has its changing fields overwritten in place. Low storage and
     * other failures are shown through the owner.
     */
    public final void saveWord(int databaseIndex, Card word, byte[] keyBytes) {
        RecordStore store;
        byte[] bytes;
        byte[] result;
        byte[] lengthBytes;
        String dbName;
        int offset;
        int recordNumber;
        int size;
        bytes = new byte[8100];
        dbName = new StringBuffer().append(getDatabaseName(databaseIndex)).append("VCX").toString();
        recordNumber = word.getRecordIndex();
        offset = word.getOffset();
        try {
            // Deleting only flips the status byte. The record stays in the file and is skipped by
            // readers until pruneBranchFile drops it.
            if (word.getStatus() == 5) {
                // Status is byte 28 of the record. When that byte lies past the block end, it is
                // at offset + 28 - 8100 in the next block. Offset 8090 puts it at byte 18 of block
                // recordNumber + 1.
                if ((offset + 28) < 8100) {
                    store = RecordStore.openRecordStore(new StringBuffer().append(dbName)
                            .append(String.valueOf(recordNumber)).toString(), false);
                    size = store.getRecord(1, bytes, 0);
                    // Only statuses 0 to 3 may be deleted. A record already marked 4 or 5 raises
                    // an error and the block stays unchanged.
                    if ((bytes[offset + 28] < 0) || (bytes[offset + 28] > 3)) {
                        throw new Exception(new StringBuffer()
                                .append("Pri vymazu slovicka - puvodni stavSlovicka neni 0, 1, 2, nebo 3 a ma hodnotu: ")
                                .append(bytes[offset + 28]).toString());
                    }
                    bytes[offset + 28] = (byte) 5;
                    // setRecord receives the size getRecord returned, so the block keeps its exact
                    // length.
                    store.setRecord(1, bytes, 0, size);
                    store.closeRecordStore();
                } else {
                    store = RecordStore.openRecordStore(new StringBuffer().append(dbName)
                            .append(String.valueOf(recordNumber + 1)).toString(), false);
                    size = store.getRecord(1, bytes, 0);
                    if ((bytes[(offset + 28) - 8100] < 0)
                            || (bytes[(offset + 28) - 8100] > 3)) {
                        throw new Exception(new StringBuffer()
                                .append("Pri vymazu slovicka - puvodni stavSlovicka je > 3 a ma hodnotu: ")
                                .append(bytes[(offset + 28) - 8100]).toString());
                    }
                    bytes[(offset + 28) - 8100] = (byte) 5;
                    store.setRecord(1, bytes, 0, size);
                    store.closeRecordStore();
                }
            } else if (word.isStored()) {
                // the old entry is marked as replaced and a new copy is appended to the file
                result = new byte[46 + (word.getQuestion().length() << 1)
                        + (word.getAnswer().length() << 1)];
                // The new record's size follows the Card's current texts, which can differ from
                // the stored ones, so the record cannot be rewritten in place. The old entry gets
                // status 4, and a new copy is built in result.
                store = RecordStore.openRecordStore(new StringBuffer().append(dbName)
                        .append(String.valueOf(recordNumber)).toString(), false);
                size = store.getRecord(1, bytes, 0);
                // The first marker byte always lies in this block, since offset is a position
                // inside it.
                if (bytes[offset] != -1) {
                    throw new Exception(
                            "Pripad 2. - ulozeni zmeneno q nebo a slovicka. Prvni blok. Prvni byt neni -1. ");
                }
                // The second marker byte is checked here only if it lies in this block. Otherwise
                // it is checked after the next block is loaded.
                if (((offset + 1) < 8100)
                        && (bytes[offset + 1] != -8)) {
                    throw new Exception(
                            "Pripad 2. - ulozeni zmeneno q nebo a slovicka. Prvni blok. Druhy byt neni -8. ");
                }
                // The old record's status becomes 4 here, or in the next block when byte 28 spills
                // over.
                if ((offset + 28) < 8100) {
                    bytes[offset + 28] = (byte) 4;
                }
                // From the old record, the key (10–17), the include flag (29) and the id (30–33)
                // are carried into the copy. Each byte is read from whichever block holds it. The
                // include flag becomes 1 if either the stored flag or word.isIncluded() is set.
                if ((offset + 10) < 8100) {
                    result[10] = bytes[offset + 10];
                }
                if ((offset + 11) < 8100) {
                    result[11] = bytes[offset + 11];
                }
                if ((offset + 12) < 8100) {
                    result[12] = bytes[offset + 12];
                }
                if ((offset + 13) < 8100) {
                    result[13] = bytes[offset + 13];
                }
                if ((offset + 14) < 8100) {
                    result[14] = bytes[offset + 14];
                }
                if ((offset + 15) < 8100) {
                    result[15] = bytes[offset + 15];
                }
                if ((offset + 16) < 8100) {
                    result[16] = bytes[offset + 16];
                }
                if ((offset + 17) < 8100) {
                    result[17] = bytes[offset + 17];
                }
                if ((offset + 29) < 8100) {
                    if ((bytes[offset + 29] != 0)
                            || word.isIncluded()) {
                        result[29] = 1;
                    } else {
                        result[29] = 0;
                    }
                }
                if ((offset + 30) < 8100) {
                    result[30] = bytes[offset + 30];
                }
                if ((offset + 31) < 8100) {
                    result[31] = bytes[offset + 31];
                }
                if ((offset + 32) < 8100) {
                    result[32] = bytes[offset + 32];
                }
                if ((offset + 33) < 8100) {
                    result[33] = bytes[offset + 33];
                }
                // The first block is written back with its marked status before the next block is
                // touched.
                store.setRecord(1, bytes, 0, size);
                store.closeRecordStore();
                // The next block is needed only when the last carried byte, at offset + 33, falls
                // past this block. Every byte below 8100 has already been taken from the first
                // block.
                if ((offset + 33) >= 8100) {
                    store = RecordStore.openRecordStore(new StringBuffer().append(dbName)
                            .append(String.valueOf(recordNumber + 1)).toString(), false);
                    size = store.getRecord(1, bytes, 0);
                    // Offset 8099 is the only start where the second marker byte falls into the
                    // next block, at its byte 0.
                    if (((offset + 1) >= 8100)
                            && (bytes[(offset + 1) - 8100] != -8)) {
                        throw new Exception(
                                "Pripad 2. - ulozeni zmeneno q nebo a slovicka. Druhy blok. Druhy byt neni -8. ");
                    }
                    if ((offset + 28) >= 8100) {
                        bytes[(offset + 28) - 8100] = (byte) 4;
                    }
                    if ((offset + 10) >= 8100) {
                        result[10] = bytes[(offset + 10) - 8100];
                    }
                    if ((offset + 11) >= 8100) {
                        result[11] = bytes[(offset + 11) - 8100];
                    }
                    if ((offset + 12) >= 8100) {
                        result[12] = bytes[(offset + 12) - 8100];
                    }
                    if ((offset + 13) >= 8100) {
                        result[13] = bytes[(offset + 13) - 8100];
                    }
                    if ((offset + 14) >= 8100) {
                        result[14] = bytes[(offset + 14) - 8100];
                    }
                    if ((offset + 15) >= 8100) {
                        result[15] = bytes[(offset + 15) - 8100];
                    }
                    if ((offset + 16) >= 8100) {
                        result[16] = bytes[(offset + 16) - 8100];
                    }
                    if ((offset + 17) >= 8100) {
                        result[17] = bytes[(offset + 17) - 8100];
                    }
                    if ((offset + 29) >= 8100) {
                        if ((bytes[(offset + 29) - 8100] != 0)
                                || word.isIncluded()) {
                            result[29] = 1;
                        } else {
                            result[29] = 0;
                        }
                    }
                    if ((offset + 30) >= 8100) {
                        result[30] = bytes[(offset + 30) - 8100];
                    }
                    if ((offset + 31) >= 8100) {
                        result[31] = bytes[(offset + 31) - 8100];
                    }
                    if ((offset + 32) >= 8100) {
                        result[32] = bytes[(offset + 32) - 8100];
                    }
                    if ((offset + 33) >= 8100) {
                        result[33] = bytes[(offset + 33) - 8100];
                    }
                    store.setRecord(1, bytes, 0, size);
                    store.closeRecordStore();
                }
                // The copy's prefix and fields come from the Card, except the key, flag and id
                // taken above. Day, time, weight, number and status are its current values.
                result[0] = (byte) 255;
                result[1] = (byte) 248;
                lengthBytes = ArcAnimator.toBytes(word.getQuestion().length() << 1);
                result[2] = lengthBytes[0];
                result[3] = lengthBytes[1];
                lengthBytes = ArcAnimator.toBytes(word.getAnswer().length() << 1);
                result[4] = lengthBytes[0];
                result[5] = lengthBytes[1];
                lengthBytes = ArcAnimator.toBytes(word.getDay());
                result[6] = lengthBytes[0];
                result[7] = lengthBytes[1];
                result[8] = lengthBytes[2];
                result[9] = lengthBytes[3];
                lengthBytes = ArcAnimator.toBytes(word.getTime());
                result[18] = lengthBytes[0];
                result[19] = lengthBytes[1];
                result[20] = lengthBytes[2];
                result[21] = lengthBytes[3];
                lengthBytes = ArcAnimator.toBytes(word.getWeight());
                result[22] = lengthBytes[0];
                result[23] = lengthBytes[1];
                lengthBytes = ArcAnimator.toBytes(word.getNumber());
                result[24] = lengthBytes[0];
                result[25] = lengthBytes[1];
                result[26] = lengthBytes[2];
                result[27] = lengthBytes[3];
                result[28] = word.getStatus();

                // Both counters are taken from the Card's good and bad values as two-byte fields.
                lengthBytes = ArcAnimator.toBytes((int) word.getGood());
                result[34] = lengthBytes[0];
                result[35] = lengthBytes[1];
                lengthBytes = ArcAnimator.toBytes((int) word.getBad());
                result[36] = lengthBytes[0];
                result[37] = lengthBytes[1];

                lengthBytes = ArcAnimator.toBytes((int) word.getGood());
                result[34] = lengthBytes[0];
                result[35] = lengthBytes[1];
                lengthBytes = ArcAnimator.toBytes((int) word.getBad());
                result[36] = lengthBytes[0];
                result[37] = lengthBytes[1];

                String question = word.getQuestion();
                for (int i = 0; i < question.length(); i++) {
                    lengthBytes = ArcAnimator.toBytes(question.charAt(i));
                    result[46 + (i << 1)] = lengthBytes[0];
                    result[46 + (i << 1) + 1] = lengthBytes[1];
                }
                String answer = word.getAnswer();
                for (int i = 0; i < answer.length(); i++) {
                    lengthBytes = ArcAnimator.toBytes(answer.charAt(i));
                    result[46 + (question.length() << 1) + (i << 1)] = lengthBytes[0];
                    result[46 + (question.length() << 1) + (i << 1) + 1] = lengthBytes[1];
                }
                // The copy is appended at the current end of the file. With vcxLength 8050 that is
                // offset 8050 of block 1, and the Card is moved there so later saves reach the new
                // copy instead of the replaced one.
                int vcxLength = getVcxLength(databaseIndex);
                int currentOffset = vcxLength % 8100;
                int recordCount = 1 + (vcxLength / 8100);
                word.setOffset(currentOffset);
                word.setRecordIndex(recordCount);
                // An offset of 0 means the last block is exactly full, so the record starts a new
                // block, which must not exist yet.
                if (currentOffset == 0) {
                    store = RecordStore.openRecordStore(new StringBuffer().append(dbName)
                            .append(String.valueOf(recordCount)).toString(), true);
                    if (store.getNumRecords() != 0) {
                        throw new Exception(
                                "Pripad 2. - ulozeni do uplne noveho recordstoru (vyjimecny pripad) - ten by mel byt prazdny, ale neni. ");
                    }
                    store.addRecord(result, 0, result.length);
                    store.closeRecordStore();
                } else if ((currentOffset + result.length) <= 8100) {
                    store = RecordStore.openRecordStore(new StringBuffer().append(dbName)
                            .append(String.valueOf(recordCount)).toString(), false);
                    size = store.getRecord(1, bytes, 0);
                    if (size != currentOffset) {
                        throw new Exception(new StringBuffer()
                                .append("Pripad 2. - ulozeni do stavajiciho recordstoru. velBlok je: ")
                                .append(size).append(" a pozSlov je: ")
                                .append(currentOffset).toString());
                    }
                    for (int i = 0; i < result.length; i++) {
                        bytes[currentOffset + i] = result[i];
                    }
                    store.setRecord(1, bytes, 0, currentOffset + result.length);
                    store.closeRecordStore();
                } else {
                    store = RecordStore.openRecordStore(new StringBuffer().append(dbName)
                            .append(String.valueOf(recordCount)).toString(), false);
                    size = store.getRecord(1, bytes, 0);
                    if (size != currentOffset) {
                        throw new Exception(new StringBuffer()
                                .append("Pripad 2a. - ulozeni do stavajiciho recordstoru. velBlok je: ")
                                .append(size).append(" a pozSlov je: ")
                                .append(currentOffset).toString());
                    }
                    for (int i = 0; i < result.length; i++) {
                        if ((currentOffset + i) < 8100) {
                            bytes[currentOffset + i] = result[i];
                        }
                    }
                    // The current block is written as a full 8100 bytes before the next block is
                    // created.
                    store.setRecord(1, bytes, 0, 8100);
                    store.closeRecordStore();
                    // The next block must not exist yet, because the file never extends past the
                    // block holding its stored end.
                    store = RecordStore.openRecordStore(new StringBuffer().append(dbName)
                            .append(String.valueOf(recordCount + 1)).toString(), true);
                    if (store.getNumRecords() != 0) {
                        throw new Exception(
                                "Pripad 2b. - ulozeni do noveho recordstoru ze dvou - ten by mel byt prazdny, ale neni. ");
                    }
                    for (int i = 0; i < result.length; i++) {
                        if ((currentOffset + i) >= 8100) {
                            bytes[(currentOffset + i) - 8100] = result[i];
                        }
                    }
                    store.addRecord(bytes, 0, (currentOffset + result.length) - 8100);
                    store.closeRecordStore();
                }
                // The length is raised only after the data is in place. In the split example it
                // goes from 8050 to 8150.
                setVcxLength(databaseIndex, vcxLength + result.length);
            } else if ((word.getOffset() == 0) && (word.getRecordIndex() == 0)) {
                // A never-saved Card has offset and record index 0, a position no stored record
                // can have, since blocks are numbered from 1 and block 1 starts with the header.
                result = new byte[46 + (word.getQuestion().length() << 1)
                        + (word.getAnswer().length() << 1)];
                result[0] = (byte) 255;
                result[1] = (byte) 248;
                lengthBytes = ArcAnimator
                        .toBytes(word.getQuestion().length() << 1);
                result[2] = lengthBytes[0];
                result[3] = lengthBytes[1];
                lengthBytes = ArcAnimator.toBytes(word.getAnswer().length() << 1);
                result[4] = lengthBytes[0];
                result[5] = lengthBytes[1];
                lengthBytes = ArcAnimator.toBytes(word.getDay());
                result[6] = lengthBytes[0];
                result[7] = lengthBytes[1];
                result[8] = lengthBytes[2];
                result[9] = lengthBytes[3];
                // A new word takes its folder key from the caller's keyBytes, which must hold at
                // least 8 bytes.
                for (int i = 0; i < 8; i++) {
                    result[i + 10] = keyBytes[i];
                }
                lengthBytes = ArcAnimator.toBytes(word.getTime());
                result[18] = lengthBytes[0];
                result[19] = lengthBytes[1];
                result[20] = lengthBytes[2];
                result[21] = lengthBytes[3];
                lengthBytes = ArcAnimator.toBytes(word.getWeight());
                result[22] = lengthBytes[0];
                result[23] = lengthBytes[1];
                lengthBytes = ArcAnimator.toBytes(word.getNumber());
                result[24] = lengthBytes[0];
                result[25] = lengthBytes[1];
                result[26] = lengthBytes[2];
                result[27] = lengthBytes[3];
                result[28] = word.getStatus();
                // The include flag of a new word starts at 0.
                result[29] = 0;

                // Takes the next word id from the counter at bytes 152–155 of block 1.
                // incrementMaxIndex stores the increased value before returning it.
                int nextIndex = incrementMaxIndex(new StringBuffer().append(dbName).append("1").toString());
                lengthBytes = ArcAnimator.toBytes(nextIndex);
                result[30] = lengthBytes[0];
                result[31] = lengthBytes[1];
                result[32] = lengthBytes[2];
                result[33] = lengthBytes[3];
                lengthBytes = ArcAnimator.toBytes(word.getGood());
                result[34] = lengthBytes[0];
                result[35] = lengthBytes[1];
                lengthBytes = ArcAnimator.toBytes(word.getBad());
                result[36] = lengthBytes[0];
                result[37] = lengthBytes[1];
                String question = word.getQuestion();
                for (int i = 0; i < question.length(); i++) {
                    lengthBytes = ArcAnimator.toBytes(question.charAt(i));
                    result[46 + (i << 1)] = lengthBytes[0];
                    result[46 + (i << 1) + 1] = lengthBytes[1];
                }
                String answer = word.getAnswer();
                for (int i = 0; i < answer.length(); i++) {
                    lengthBytes = ArcAnimator.toBytes(answer.charAt(i));
                    result[46 + (question.length() << 1) + (i << 1)] = lengthBytes[0];
                    result[46 + (question.length() << 1) + (i << 1) + 1] = lengthBytes[1];
                }
                // Appended exactly like the replacement copy above, including the split across a
                // block end and the size check against the stored length.
                int currentLength = getVcxLength(databaseIndex);
                int currentOffset = currentLength % 8100;
                int recordCount = (currentLength / 8100) + 1;
                if (currentOffset == 0) {
                    store = RecordStore.openRecordStore(new StringBuffer().append(dbName)
                            .append(String.valueOf(recordCount)).toString(), true);
                    if (store.getNumRecords() != 0) {
                        throw new Exception(
                                "Pripad 3. - ulozeni do uplne noveho recordstoru (vyjimecny pripad) - ten by mel byt prazdny, ale neni. ");
                    }
                    store.addRecord(result, 0, result.length);
                    store.closeRecordStore();
                } else if ((currentOffset + result.length) <= 8100) {
                    store = RecordStore.openRecordStore(new StringBuffer().append(dbName)
                            .append(String.valueOf(recordCount)).toString(), false);
                    size = store.getRecord(1, bytes, 0);
                    if (size != currentOffset) {
                        throw new Exception(new StringBuffer()
                                .append("Pripad 3. - ulozeni do stavajiciho recordstoru. velBlok je: ")
                                .append(size).append(" a pozSlov je: ")
                                .append(currentOffset).toString());
                    }
                    for (int i = 0; i < result.length; i++) {
                        bytes[currentOffset + i] = result[i];
                    }
                    store.setRecord(1, bytes, 0, currentOffset + result.length);
                    store.closeRecordStore();
                } else {
                    store = RecordStore.openRecordStore(new StringBuffer().append(dbName)
                            .append(String.valueOf(recordCount)).toString(), false);
                    size = store.getRecord(1, bytes, 0);
                    if (size != currentOffset) {
                        throw new Exception(new StringBuffer()
                                .append("Pripad 3a. - ulozeni do stavajiciho recordstoru. velBlok je: ")
                                .append(size).append(" a pozSlov je: ")
                                .append(currentOffset).toString());
                    }
                    for (int i = 0; i < result.length; i++) {
                        if ((currentOffset + i) < 8100) {
                            bytes[currentOffset + i] = result[i];
                        }
                    }
                    store.setRecord(1, bytes, 0, 8100);
                    store.closeRecordStore();
                    store = RecordStore.openRecordStore(new StringBuffer().append(dbName)
                            .append(String.valueOf(recordCount + 1)).toString(), true);
                    if (store.getNumRecords() != 0) {
                        throw new Exception(
                                "Pripad 3b. - ulozeni do noveho recordstoru ze dvou - ten by mel byt prazdny, ale neni. ");
                    }
                    for (int i = 0; i < result.length; i++) {
                        if ((currentOffset + i) >= 8100) {
                            bytes[(currentOffset + i) - 8100] = result[i];
                        }
                    }
                    store.addRecord(bytes, 0, (currentOffset + result.length) - 8100);
                    store.closeRecordStore();
                }
                // The new word's bytes are added to the stored length once the write succeeded.
                setVcxLength(databaseIndex, currentLength + result.length);
            } else if ((offset + 30) < 8100) {
                // Every field written here, up to byte 29, lies inside one block when offset + 30
                // < 8100. So only that block is read and rewritten, and texts, key and id stay as
                // stored.
                store = RecordStore.openRecordStore(new StringBuffer().append(dbName)
                        .append(String.valueOf(recordNumber)).toString(), false);
                size = store.getRecord(1, bytes, 0);
                if (bytes[offset] != -1) {
                    throw new Exception(
                            "Pripad 4. - ulozeni normalne vyzkouseneho slovicka. Prvni byt neni -1. ");
                }
                if (bytes[offset + 1] != -8) {
                    throw new Exception(
                            "Pripad 4. - ulozeni normalne vyzkouseneho slovicka. Druhy byt neni -8. ");
                }
                // Only the fields that change on review are rewritten: day, time, weight, number
                // and status.
                lengthBytes = ArcAnimator.toBytes(word.getDay());
                bytes[offset + 6] = lengthBytes[0];
                bytes[offset + 7] = lengthBytes[1];
                bytes[offset + 8] = lengthBytes[2];
                bytes[offset + 9] = lengthBytes[3];
                lengthBytes = ArcAnimator.toBytes(word.getTime());
                bytes[offset + 18] = lengthBytes[0];
                bytes[offset + 19] = lengthBytes[1];
                bytes[offset + 20] = lengthBytes[2];
                bytes[offset + 21] = lengthBytes[3];
                lengthBytes = ArcAnimator.toBytes(word.getWeight());
                bytes[offset + 22] = lengthBytes[0];
                bytes[offset + 23] = lengthBytes[1];
                lengthBytes = ArcAnimator.toBytes(word.getNumber());
                bytes[offset + 24] = lengthBytes[0];
                bytes[offset + 25] = lengthBytes[1];
                bytes[offset + 26] = lengthBytes[2];
                bytes[offset + 27] = lengthBytes[3];
                bytes[offset + 28] = word.getStatus();
                // The stored include flag must be 0 or 1. It only ever moves from 0 to 1, since
                // either the stored flag or word.isIncluded() keeps it set.
                if ((bytes[offset + 29] != 0)
                        && (bytes[offset + 29] != 1)) {
                    throw new Exception(
                            new StringBuffer()
                                    .append("Pripad 4. - v souboru nebylo zmeneno zahrnout/nezahrnout do dt 0 nebo 1, ale  ")
                                    .append(bytes[offset + 29])
                                    .toString());
                }
                if ((bytes[offset + 29] != 0)
                        || word.isIncluded()) {
                    bytes[offset + 29] = 1;
                } else {
                    bytes[offset + 29] = 0;
                }
                // The block is rewritten with its original size from getRecord.
                store.setRecord(1, bytes, 0, size);
                store.closeRecordStore();
            } else {
                // the word spans two record stores
                store = RecordStore.openRecordStore(new StringBuffer().append(dbName)
                        .append(String.valueOf(recordNumber)).toString(), false);
                // The record starts near the end of a block, and its fields continue in block
                // recordNumber + 1.
                size = store.getRecord(1, bytes, 0);
                // The record starts near the end of a block, so that block must be full. Each
                // field byte is written here if its position is below 8100, and in the next block
                // at position - 8100 otherwise.
                if (size != 8100) {
                    throw new Exception(
                            "Pripad 4. - ulozeni normalne vyzkouseneho slovicka. Slovicko je roztazene do dvou recordstoru velikost prvniho neni 8100. Rozseknuti na dva bloky, prvni blok.");
                }
                if (bytes[offset] != -1) {
                    throw new Exception(
                            "Pripad 4. - ulozeni normalne vyzkouseneho slovicka. Prvni byt neni -1. ");
                }
                if (((offset + 1) < 8100)
                        && (bytes[offset + 1] != -8)) {
                    throw new Exception(
                            "Pripad 4. - ulozeni normalne vyzkouseneho slovicka. Druhy byt neni -8. ");
                }
                // With offset 8080, the day bytes land at 8086–8089 in this block. Of the time
                // bytes, two land at 8098–8099 and two at bytes 0–1 of the next block.
                lengthBytes = ArcAnimator.toBytes(word.getDay());
                if ((offset + 6) < 8100) {
                    bytes[offset + 6] = lengthBytes[0];
                }
                if ((offset + 7) < 8100) {
                    bytes[offset + 7] = lengthBytes[1];
                }
                if ((offset + 8) < 8100) {
                    bytes[offset + 8] = lengthBytes[2];
                }
                if ((offset + 9) < 8100) {
                    bytes[offset + 9] = lengthBytes[3];
                }
                lengthBytes = ArcAnimator.toBytes(word.getTime());
                if ((offset + 18) < 8100) {
                    bytes[offset + 18] = lengthBytes[0];
                }
                if ((offset + 19) < 8100) {
                    bytes[offset + 19] = lengthBytes[1];
                }
                if ((offset + 20) < 8100) {
                    bytes[offset + 20] = lengthBytes[2];
                }
                if ((offset + 21) < 8100) {
                    bytes[offset + 21] = lengthBytes[3];
                }
                lengthBytes = ArcAnimator.toBytes(word.getWeight());
                if ((offset + 22) < 8100) {
                    bytes[offset + 22] = lengthBytes[0];
                }
                if ((offset + 23) < 8100) {
                    bytes[offset + 23] = lengthBytes[1];
                }
                lengthBytes = ArcAnimator.toBytes(word.getNumber());
                if ((offset + 24) < 8100) {
                    bytes[offset + 24] = lengthBytes[0];
                }
                if ((offset + 25) < 8100) {
                    bytes[offset + 25] = lengthBytes[1];
                }
                if ((offset + 26) < 8100) {
                    bytes[offset + 26] = lengthBytes[2];
                }
                if ((offset + 27) < 8100) {
                    bytes[offset + 27] = lengthBytes[3];
                }
                if ((offset + 28) < 8100) {
                    bytes[offset + 28] = word.getStatus();
                }
                if ((offset + 29) < 8100) {
                    if (bytes[offset + 29] != 0
                            || word.isIncluded()) {
                        bytes[offset + 29] = 1;
                    } else {
                        bytes[offset + 29] = 0;
                    }
                }
                // The first block is saved before the second is loaded, since both use the same
                // buffer.
                store.setRecord(1, bytes, 0, size);
                store.closeRecordStore();
                // The second pass writes exactly the bytes the first pass skipped, using the same
                // offsets minus 8100.
                store = RecordStore.openRecordStore(new StringBuffer().append(dbName)
                        .append(String.valueOf(recordNumber + 1)).toString(), false);
                size = store.getRecord(1, bytes, 0);
                // Offset 8099 is the only case where the second marker byte lies in the next
                // block. It is verified now that that block is in memory.
                if (((offset + 1) >= 8100)
                        && (bytes[(offset + 1) - 8100] != -8)) {
                    throw new Exception(
                            "Pripad 4. - ulozeni normalne vyzkouseneho slovicka. Druhy byt neni -8. Rozseknuti na dva bloky, druhy blok. ");
                }
                lengthBytes = ArcAnimator.toBytes(word.getDay());
                if ((offset + 6) >= 8100) {
                    bytes[(offset + 6) - 8100] = lengthBytes[0];
                }
                if ((offset + 7) >= 8100) {
                    bytes[(offset + 7) - 8100] = lengthBytes[1];
                }
                if ((offset + 8) >= 8100) {
                    bytes[(offset + 8) - 8100] = lengthBytes[2];
                }
                if ((offset + 9) >= 8100) {
                    bytes[(offset + 9) - 8100] = lengthBytes[3];
                }
                lengthBytes = ArcAnimator.toBytes(word.getTime());
                if ((offset + 18) >= 8100) {
                    bytes[(offset + 18) - 8100] = lengthBytes[0];
                }
                if ((offset + 19) >= 8100) {
                    bytes[(offset + 19) - 8100] = lengthBytes[1];
                }
                if ((offset + 20) >= 8100) {
                    bytes[(offset + 20) - 8100] = lengthBytes[2];
                }
                if ((offset + 21) >= 8100) {
                    bytes[(offset + 21) - 8100] = lengthBytes[3];
                }
                lengthBytes = ArcAnimator.toBytes(word.getWeight());
                if ((offset + 22) >= 8100) {
                    bytes[(offset + 22) - 8100] = lengthBytes[0];
                }
                if ((offset + 23) >= 8100) {
                    bytes[(offset + 23) - 8100] = lengthBytes[1];
                }
                lengthBytes = ArcAnimator.toBytes(word.getNumber());
                if ((offset + 24) >= 8100) {
                    bytes[(offset + 24) - 8100] = lengthBytes[0];
                }
                if ((offset + 25) >= 8100) {
                    bytes[(offset + 25) - 8100] = lengthBytes[1];
                }
                if ((offset + 26) >= 8100) {
                    bytes[(offset + 26) - 8100] = lengthBytes[2];
                }
                if ((offset + 27) >= 8100) {
                    bytes[(offset + 27) - 8100] = lengthBytes[3];
                }
                if ((offset + 28) >= 8100) {
                    bytes[(offset + 28) - 8100] = word.getStatus();
                }
                if ((offset + 29) >= 8100) {
                    if (bytes[(offset + 29) - 8100] != 0
                            || word.isIncluded()) {
                        bytes[(offset + 29) - 8100] = 1;
                    } else {
                        bytes[(offset + 29) - 8100] = 0;
                    }
                }
                store.setRecord(1, bytes, 0, size);
                store.closeRecordStore();
            }
        } catch (RecordStoreFullException e) {
            // Raised when a store cannot take the written data. Blocks written before the failure
            // keep their new contents.
            this.owner.showError(this.owner.lowStorageMessage);
        } catch (Exception ex) {
            this.owner.showError(new StringBuffer()
                    .append("Error in method ulozSlovickoNaDisk, name: ").append(dbName)
                    .append(" zacPozRS: ").append(String.valueOf(recordNumber))
                    .append("stav slovicka: ").append(word.getStatus())
                    .append(", ").append(ex.toString()).toString());
        }
    }

    /**
     * Appends a list of Library items as new word records at the end of the VCX file. Each gets
     * zero day, time, weight, number and status, the item's path bytes as folder key, and a new id
     * from the header counter at bytes 152–155. Records are assembled in an 8100-byte buffer that
     * mirrors the last block, written only when it fills or after the last item. The file length
     * and the counter are stored once at the end.
     */
    public final void saveWordsFromServer(int dbIndex, Vector wordsList) {
        RecordStore store;
        byte[] headerBuffer;
        byte[] buffer;
        byte[] wordBytes;
        String basePath;
        int currentLength;
        int wordIndex;
        int startRecord;
        boolean needNewRecordStore;
        // On failure midway, the blocks already written stay, but the length in INFO.DAT and the
        // counter are not updated.
        basePath = new StringBuffer()
                .append(getDatabaseName(dbIndex))
                .append("VCX").toString();
        try {
            // The counter is read once before the loop and advanced locally, then written back
            // after all items are stored.
            store = RecordStore.openRecordStore(new StringBuffer()
                    .append(basePath).append("1").toString(),
                    false);
            headerBuffer = new byte[store.getRecordSize(1)];
            store.getRecord(1, headerBuffer, 0);
            wordIndex = ArcAnimator.bytesToInt(headerBuffer[152],
                    headerBuffer[153], headerBuffer[154],
                    headerBuffer[155]);
            store.closeRecordStore();
            buffer = new byte[8100];
            currentLength = getVcxLength(dbIndex);
            // needNewRecordStore is true when the block being filled does not exist yet and must
            // be added rather than overwritten.
            needNewRecordStore = false;
            for (int j = 0; j < wordsList.size(); j++) {
                Library item = (Library) wordsList
                        .elementAt(j);
                // A Card is built only to reuse its getters for the record layout.
                // item.getChannel() and item.getFlags() become the two counters written at bytes
                // 34–37.
                Card word = new Card(0,
                        item.getQuestion(), item
                        .getAnswer(),
                        (short) 0, 0, 0, 0,
                        (byte) 0, false, false,
                        (byte) 0, 0, 0,
                        item.getChannel(), item
                        .getFlags());
                // The item's path supplies the 8-byte folder key and must hold at least 8 bytes.
                byte[] keyBytes = item
                        .getPath();
                // A record is 46 bytes plus two per character of question and answer, the same
                // layout saveWord appends.
                wordBytes = new byte[46
                        + (word.getQuestion().length() << 1)
                        + (word.getAnswer().length() << 1)];
                wordBytes[0] = (byte) 255;
                wordBytes[1] = (byte) 248;
                byte[] lengthBytes;
                lengthBytes = ArcAnimator.toBytes(word
                        .getQuestion().length() << 1);
                wordBytes[2] = lengthBytes[0];
                wordBytes[3] = lengthBytes[1];
                lengthBytes = ArcAnimator.toBytes(word
                        .getAnswer().length() << 1);
                wordBytes[4] = lengthBytes[0];
                wordBytes[5] = lengthBytes[1];
                lengthBytes = ArcAnimator
                        .toBytes(word.getDay());
                wordBytes[6] = lengthBytes[0];
                wordBytes[7] = lengthBytes[1];
                wordBytes[8] = lengthBytes[2];
                wordBytes[9] = lengthBytes[3];
                // The key is copied straight from the item, so server words land in whatever
                // folder their path names.
                for (int i = 0; i < 8; i++) {
                    wordBytes[i + 10] = keyBytes[i];
                }
                lengthBytes = ArcAnimator
                        .toBytes(word.getTime());
                wordBytes[18] = lengthBytes[0];
                wordBytes[19] = lengthBytes[1];
                wordBytes[20] = lengthBytes[2];
                wordBytes[21] = lengthBytes[3];
                lengthBytes = ArcAnimator
                        .toBytes(word.getWeight());
                wordBytes[22] = lengthBytes[0];
                wordBytes[23] = lengthBytes[1];
                lengthBytes = ArcAnimator
                        .toBytes(word.getNumber());
                wordBytes[24] = lengthBytes[0];
                wordBytes[25] = lengthBytes[1];
                wordBytes[26] = lengthBytes[2];
                wordBytes[27] = lengthBytes[3];
                wordBytes[28] = word.getStatus();
                wordBytes[29] = 0;
                // Ids continue from the stored counter. With the counter at 40 and three items,
                // the words get ids 41, 42 and 43, and 43 is saved.
                wordIndex++;
                lengthBytes = ArcAnimator
                        .toBytes(wordIndex);
                wordBytes[30] = lengthBytes[0];
                wordBytes[31] = lengthBytes[1];
                wordBytes[32] = lengthBytes[2];
                wordBytes[33] = lengthBytes[3];
                lengthBytes = ArcAnimator
                        .toBytes((int) word.getGood());
                wordBytes[34] = lengthBytes[0];
                wordBytes[35] = lengthBytes[1];
                lengthBytes = ArcAnimator
                        .toBytes((int) word.getBad());
                wordBytes[36] = lengthBytes[0];
                wordBytes[37] = lengthBytes[1];
                String question = word
                        .getQuestion();
                for (int i = 0; i < question
                        .length(); i++) {
                    lengthBytes = ArcAnimator
                            .toBytes(question
                            .charAt(i));
                    wordBytes[46 + (i << 1)] = lengthBytes[0];
                    wordBytes[46 + (i << 1)
                            + 1] = lengthBytes[1];
                }
                String answer = word
                        .getAnswer();
                for (int i = 0; i < answer
                        .length(); i++) {
                    lengthBytes = ArcAnimator
                            .toBytes(answer
                            .charAt(i));
                    wordBytes[46 + (question
                            .length() << 1)
                            + (i << 1)] = lengthBytes[0];
                    wordBytes[46 + (question
                            .length() << 1)
                            + (i << 1) + 1] = lengthBytes[1];
                }
                // offset and startRecord follow the running length, so each item lands right after
                // the previous one.
                int offset = currentLength % 8100;
                startRecord = 1 + (currentLength / 8100);
                // Only for the first item is the existing partial last block loaded, and its store
                // stays open for the later write. Later items rely on the buffer already holding
                // that block's earlier bytes.
                if (j == 0) {
                    if (offset == 0) {
                        needNewRecordStore = true;
                    } else {
                        store = RecordStore.openRecordStore(new StringBuffer()
                                .append(basePath)
                                .append(String.valueOf(startRecord))
                                .toString(), false);
                        int size = store.getRecord(1,
                                buffer, 0);
                        // The partial block must be exactly as long as INFO.DAT says; otherwise
                        // the import stops before anything is written.
                        if (size != offset) {
                            throw new Exception(
                                    new StringBuffer()
                                    .append("Ulozeni do stavajiciho recordstoru. velBlok je: ")
                                    .append(size)
                                    .append(" a pozSlov je: ")
                                    .append(offset)
                                    .toString());
                        }
                        needNewRecordStore = false;
                    }
                }
                // Strictly below 8100 bytes, the record stays in the buffer. It is written only if
                // this is the last item, either as a new block or over the still-open existing
                // one.
                if ((offset + wordBytes.length) < 8100) {
                    for (int i = 0; i < wordBytes.length;
                            i++) {
                        buffer[offset + i] = wordBytes[i];
                    }
                    // Only the last item triggers the write; earlier items that fit just
                    // accumulate in the buffer.
                    if (j == (wordsList.size() - 1)) {
                        if (needNewRecordStore) {
                            store = RecordStore.openRecordStore(new StringBuffer()
                                    .append(basePath)
                                    .append(String.valueOf(startRecord))
                                    .toString(), true);
                            if (store.getNumRecords() != 0) {
                                throw new Exception(
                                        "Ulozeni do uplne noveho recordstoru (vyjimecny pripad) - ten by mel byt prazdny, ale neni. ");
                            }
                            store.addRecord(buffer,
                                    0, offset
                                    + wordBytes.length);
                            store.closeRecordStore();
                        } else {
                            // This reuses the store opened for the first item, which is still open
                            // because no write has closed it since.
                            store.setRecord(1, buffer, 0, offset + wordBytes.length);
                            store.closeRecordStore();
                            needNewRecordStore = true;
                        }
                    }
                } else {
                    // A record that ends exactly at 8100 completes the block, which is written at
                    // once. The following items then start a new block at offset 0.
                    if ((offset + wordBytes.length) == 8100) {
                        for (int i = 0; i < wordBytes.length;
                                i++) {
                            buffer[offset + i] = wordBytes[i];
                        }
                        // A block that did not exist before is added as the store's only record.
                        if (needNewRecordStore) {
                            store = RecordStore.openRecordStore(new StringBuffer()
                                    .append(basePath)
                                    .append(String.valueOf(startRecord))
                                    .toString(), true);
                            if (store.getNumRecords() != 0) {
                                throw new Exception(
                                        "Ulozeni do uplne noveho recordstoru (vyjimecny pripad) - ten by mel byt prazdny, ale neni. ");
                            }
                            store.addRecord(buffer,
                                    0, 8100);
                            store.closeRecordStore();
                        } else {
                            store.setRecord(1, buffer, 0, 8100);
                            store.closeRecordStore();
                            needNewRecordStore = true;
                        }
                    } else {
                        // The part up to 8100 is written out, and the remainder moves to the
                        // buffer start as the beginning of the next block.
                        if ((offset + wordBytes.length) > 8100) {
                            for (int i = 0; i < wordBytes.length;
                                    i++) {
                                if ((offset + i) < 8100) {
                                    buffer[offset + i] = wordBytes[i];
                                }
                            }
                            if (needNewRecordStore) {
                                store = RecordStore.openRecordStore(new StringBuffer()
                                        .append(basePath)
                                        .append(String.valueOf(startRecord))
                                        .toString(), true);
                                if (store.getNumRecords() != 0) {
                                    throw new Exception(
                                            "Ulozeni do uplne noveho recordstoru (vyjimecny pripad) - ten by mel byt prazdny, ale neni. ");
                                }
                                store.addRecord(buffer,
                                        0, 8100);
                                store.closeRecordStore();
                            } else {
                                store.setRecord(1, buffer, 0, 8100);
                                store.closeRecordStore();
                                needNewRecordStore = true;
                            }
                            // The overflow bytes become the first bytes of the next block. With
                            // offset 8050 and a 100-byte record, bytes 50–99 of the record go to
                            // buffer positions 0–49.
                            for (int i = 0; i < wordBytes.length;
                                    i++) {
                                if ((offset + i) >= 8100) {
                                    buffer[(offset + i) - 8100] = wordBytes[i];
                                }
                            }
                            // The next block is created only if this is the last item. Otherwise
                            // the following items keep filling it, and it is added when it fills
                            // or the list ends.
                            if (j == (wordsList.size() - 1)) {
                                store = RecordStore.openRecordStore(new StringBuffer()
                                        .append(basePath)
                                        .append(String.valueOf(startRecord + 1))
                                        .toString(), true);
                                if (store.getNumRecords() != 0) {
                                    throw new Exception(
                                            "Pripad 3b. - ulozeni do noveho recordstoru ze dvou - ten by mel byt prazdny, ale neni. ");
                                }
                                store.addRecord(buffer,
                                        0, (offset
                                        + wordBytes.length)
                                        - 8100);
                                store.closeRecordStore();
                            }
                        }
                    }
                }
                // The running length drives the offset and block number of the next item.
                currentLength += wordBytes.length;
            }
            // The length is stored once, after all items are written.
            setVcxLength(dbIndex, currentLength);
            // The advanced id counter is written back into the header of block 1. The block is
            // reread first, because it may have been rewritten while appending.
            store = RecordStore.openRecordStore(new StringBuffer()
                    .append(basePath).append("1").toString(),
                    false);
            headerBuffer = new byte[store.getRecordSize(1)];
            store.getRecord(1, headerBuffer, 0);
            wordBytes = ArcAnimator.toBytes(wordIndex);
            headerBuffer[152] = wordBytes[0];
            headerBuffer[153] = wordBytes[1];
            headerBuffer[154] = wordBytes[2];
            headerBuffer[155] = wordBytes[3];
            store.setRecord(1, headerBuffer, 0, headerBuffer.length);
            store.closeRecordStore();
        } catch (Exception ex) {
            this.owner.showError(new StringBuffer()
                    .append("Error in method ulozPoleSlovicekZeServeruDoSetu, name: ")
                    .append(basePath)
                    .append(" zacPozRS: ")
                    .append(String.valueOf(0))
                    .append(", ").append(ex.toString()).toString());
        }
    }

    /**
     * Compacts the VCX file after a folder branch is removed. Every record is read in order and
     * copied toward the start of the file, except status-5 records and records whose key lies in
     * the branch. Later siblings of the branch get their key renumbered. Output never gets ahead
     * of input, so blocks are rewritten in place. Trailing blocks no longer needed are deleted and
     * the new length stored. The header's daily statistics are rebased to today and reduced for
     * removed status-2 words.
     */
    final void pruneBranchFile(int branchIndex, byte[] branchKey) {
        RecordStore store;

        int originalLength;
        int currentBlock;
        int currentOffset;
        int bytesFromB;
        byte[] wordBuffer;
        byte[] outBuffer;
        int wordABytes;
        int outBlock;
        int length;
        boolean more;
        String basePath;

        // Reading and writing both start at 894, right after the header. bytesFromB is the write
        // position in outBuffer and outBlock the block it belongs to.
        more = true;
        currentOffset = 894;
        currentBlock = 1;
        // The write position starts level with the read position. Writing only advances by records
        // kept, so it never passes reading.
        bytesFromB = 894;
        outBlock = 1;
        basePath = "zatim nenacten";
        originalLength = 0;
        length = 8100;
        wordBuffer = new byte[8100];
        outBuffer = new byte[8100];
        // the header array is reused as the read buffer once the statistics are taken from it
        byte[] header = getDbHeader(branchIndex);
        // epoch is the header's base day, and stats the 365 daily counts indexed from that day.
        int epoch = ArcAnimator.bytesToInt(header[160], header[161], header[162], header[163]);
        short[] stats = new short[365];
        for (int i = 0; i < stats.length; i++) {
            stats[i] = ArcAnimator.bytesToShort(header[(i << 1) + 164], header[(i << 1) + 165]);
        }
        // statsCopy is built fresh from zero, then rebased so index 0 stands for today.
        short[] statsCopy = new short[365];
        for (int i = 0; i < statsCopy.length; i++) {
            statsCopy[i] = 0;
        }
        // Counts for all days up to today collapse into index 0, and later days shift so index i
        // means today + i. With epoch 100 and today 103, statsCopy[0] is the sum of stats[0..3]
        // and statsCopy[1] is stats[4].
        int max = ArcAnimator.min(MainCanvas.today - epoch, 364);
        for (int i = 0; i <= max; i++) {
            statsCopy[0] += stats[i];
        }
        // The shift is the number of days since epoch. A count whose shifted index would pass 364
        // is dropped.
        int shift = ArcAnimator.max(MainCanvas.today - epoch, 0);
        for (int i = 1; i <= 364; i++) {
            if ((i + shift) <= 364) {
                statsCopy[i] += stats[i + shift];
            }
        }
        try {
            basePath = new StringBuffer()
                    .append(getDatabaseName(branchIndex))
                    .append("VCX")
                    .toString();
            // A file shorter than one block sets the valid length of block 1. A bare 894-byte
            // header ends the work before the loop.
            originalLength = getVcxLength(branchIndex);
            if (originalLength < 8100) {
                length = originalLength;
            }
            if (originalLength == 894) {
                more = false;
            }
            store = RecordStore
                    .openRecordStore(new StringBuffer().append(basePath)
                    .append(String.valueOf(1))
                    .toString(), false);
            // Block 1 is read twice: into header as the input buffer, and into outBuffer. The
            // output thus starts with the unchanged 894-byte header.
            store.getRecord(1, header, 0);
            store.getRecord(1, outBuffer, 0);
            store.closeRecordStore();
            while (more) {

                // The reading mirrors collectWords: a 6-byte prefix, then the rest of the record,
                // each piece split across a block end when needed.
                if ((currentOffset + 6) <= length) {
                    for (int i = 0; i < 6; i++) {
                        wordBuffer[i] = header[i + currentOffset];
                    }
                    currentOffset += 6;

                    if (currentOffset == 8100) {
                        currentOffset = 0;
                        currentBlock++;
                        if (currentBlock > (originalLength / 8100)) {
                            length = originalLength % 8100;
                        }

                        store = RecordStore
                                .openRecordStore(new StringBuffer()
                                .append(basePath).append(String.valueOf(currentBlock)).toString(), false);
                        store.getRecord(1, header, 0);
                        store.closeRecordStore();
                    }
                } else {
                    for (int i = 0; i < (8100 - currentOffset); i++) {
                        wordBuffer[i] = header[i + currentOffset];
                    }
                    currentBlock++;
                    if (currentBlock > (originalLength / 8100)) {
                        length = originalLength % 8100;
                    }
                    store = RecordStore.openRecordStore(new StringBuffer().append(basePath)
                            .append(String.valueOf(currentBlock)).toString(), false);
                    store.getRecord(1, header, 0);
                    store.closeRecordStore();
                    int r = 8100 - currentOffset;
                    while (r < 6) {
                        wordBuffer[r] = header[r - (8100 - currentOffset)];
                        r++;
                    }
                    currentOffset = (currentOffset + 6) - 8100;
                }
                // A bad marker stops the loop, but the code after it still writes the output
                // collected so far and stores the new length.
                if ((wordBuffer[0] != -1) || (wordBuffer[1] != -8)) {
                    this.owner.showError(new StringBuffer().append(
                            "Chyba v metode upravSouborVCXPriVymazuVetve v  souboru: ").append(basePath).append(
                                    String.valueOf(currentBlock)).append(
                                    " pri overeni znaku FF a F8 na zacatku slovicka.  pozRSOrig: ").append(
                                    String.valueOf(currentBlock)).append(" pozSlovOrig: ").append(String.valueOf(
                                    currentOffset)).toString());

                    break;
                }
                // The rest of the record is the two text lengths plus 40 fixed bytes after the
                // 6-byte prefix.
                wordABytes = ArcAnimator.bytesToShort(wordBuffer[2], wordBuffer[3])
                        + ArcAnimator.bytesToShort(wordBuffer[4], wordBuffer[5])
                        + 40;
                if ((currentOffset + wordABytes) <= 8100) {
                    for (int i = 0; i < wordABytes; i++) {
                        wordBuffer[i + 6] = header[i + currentOffset];
                    }
                    currentOffset += wordABytes;
                    // The same end-of-data test as in collectWords: the stored length reached in
                    // the partial last block, or the end of the last full block.
                    if (((currentBlock > (originalLength / 8100))
                            && (currentOffset == length))
                            || ((currentBlock == (originalLength / 8100))
                            && ((originalLength % 8100) == 0) && (currentOffset == 8100))) {
                        more = false;
                    } else if (currentOffset == 8100) {
                        currentOffset = 0;
                        currentBlock++;
                        if (currentBlock > (originalLength / 8100)) {
                            length = originalLength % 8100;
                        }
                        store = RecordStore.openRecordStore(new StringBuffer().append(basePath).append(
                                String.valueOf(currentBlock)).toString(), false);
                        store.getRecord(1, header, 0);
                        store.closeRecordStore();
                    }
                } else {
                    for (int i = 0; i < (8100 - currentOffset); i++) {
                        wordBuffer[i + 6] = header[i + currentOffset];
                    }
                    currentBlock++;
                    if (currentBlock > (originalLength / 8100)) {
                        length = originalLength % 8100;
                    }
                    store = RecordStore.openRecordStore(new StringBuffer().append(basePath)
                            .append(String.valueOf(currentBlock)).toString(), false);
                    store.getRecord(1, header, 0);
                    store.closeRecordStore();
                    int r = 8100 - currentOffset;
                    while (r < wordABytes) {
                        wordBuffer[r + 6] = header[r - (8100 - currentOffset)];
                        r++;
                    }
                    currentOffset = (currentOffset + wordABytes) - 8100;
                    if (((currentBlock > (originalLength / 8100))
                            && (currentOffset == length))
                            || ((currentBlock == (originalLength / 8100))
                            && ((originalLength % 8100) == 0) && (currentOffset == 8100))) {
                        more = false;
                    }
                }
                // wordABytes now counts the whole record with its prefix. It is set to 0 below for
                // every record that is dropped.
                wordABytes += 6;

                // The record's 8-byte folder key is compared with the branch's key.
                byte[] kB = new byte[8];
                int pos;
                for (int i = 0; i < 8; i++) {
                    kB[i] = wordBuffer[i + 10];
                }
                // Records already marked deleted are dropped whatever their folder.
                if (wordBuffer[28] == 5) {
                    wordABytes = 0;
                } else if (!ArcAnimator.matchBytes(branchKey, kB, true)) {
                    // a later sibling of the removed branch moves one position up
                    byte b = 8;
                    // b is the number of leading non-zero bytes in branchKey, that is, the
                    // branch's depth.
                    for (pos = 0; pos < 8; pos++) {
                        if (branchKey[pos] == 0) {
                            b = (byte) pos;
                            break;
                        }
                    }
                    // A key that agrees in the first b - 1 bytes and has a larger byte at b - 1
                    // lies under a later sibling. With branchKey 1,2,3,0,... b is 3, so key
                    // 1,2,5,... becomes 1,2,4,... while 1,2,2,... is unchanged.
                    boolean wordADecision = true;
                    for (int i = 0; i < (b - 1); i++) {
                        if (branchKey[i] != kB[i]) {
                            wordADecision = false;
                            break;
                        }
                    }
                    // Keys equal or smaller at that level belong to earlier siblings and keep
                    // their numbering.
                    if ((wordADecision)
                            && (kB[b - 1] <= branchKey[b - 1])) {
                        wordADecision = false;
                    }
                    // The key byte is changed in wordBuffer, so the compacted copy written below
                    // carries the new number.
                    if (wordADecision) {
                        wordBuffer[(b + 10) - 1] = (byte) (wordBuffer[(b + 10) - 1] - 1);
                    }
                } else {
                    // A removed status-2 word is taken out of the rebased statistics. It is
                    // subtracted from index 0 if its day is today or earlier, otherwise from index
                    // day - today if that is below 364, and a count never drops below 0.
                    if (wordBuffer[28] == 2) {
                        if (ArcAnimator.bytesToInt(wordBuffer[6], wordBuffer[7], wordBuffer[8],
                                wordBuffer[9]) <= MainCanvas.today) {
                            if (statsCopy[0] > 0) {
                                statsCopy[0]--;
                            }
                        } else {
                            pos = ArcAnimator.bytesToInt(wordBuffer[6], wordBuffer[7], wordBuffer[8],
                                    wordBuffer[9]) - MainCanvas.today;
                            if (pos < 364) {
                                if (statsCopy[pos] > 0) {
                                    statsCopy[pos]--;
                                }
                            }
                        }
                    }
                    // Every record inside the branch is dropped, whatever its status.
                    wordABytes = 0;
                }
                // Only kept records are copied to the output position.
                if (wordABytes != 0) {
                    // A kept record is appended at bytesFromB. When the output block fills, it is
                    // written back over block outBlock.
                    if ((bytesFromB + wordABytes) <= 8100) {
                        for (int i = 0; i < wordABytes; i++) {
                            outBuffer[bytesFromB + i] = wordBuffer[i];
                        }
                        bytesFromB += wordABytes;

                        // A filled output block is saved immediately. Its input block has already
                        // been read into memory, because the output position never passes the
                        // input position.
                        if (bytesFromB == 8100) {
                            store = RecordStore.openRecordStore(
                                    new StringBuffer().append(basePath).append(String.valueOf(outBlock)).toString(),
                                    false);
                            store.setRecord(1, outBuffer, 0, 8100);
                            store.closeRecordStore();
                            bytesFromB = 0;
                            outBlock++;
                        }
                    } else {
                        // A record crossing the output block end is split. Its head completes the
                        // block, which is saved, and its tail moves to the start of outBuffer.
                        for (int i = 0; i < (8100 - bytesFromB); i++) {
                            outBuffer[bytesFromB + i] = wordBuffer[i];
                        }
                        store = RecordStore.openRecordStore(new StringBuffer().append(basePath).append(
                                String.valueOf(outBlock)).toString(), false);
                        store.setRecord(1, outBuffer, 0, 8100);
                        store.closeRecordStore();
                        int r = 0;
                        while (r < (wordABytes - (8100 - bytesFromB))) {
                            outBuffer[r] = wordBuffer[r + (8100 - bytesFromB)];
                            r++;
                        }
                        outBlock++;
                        // With bytesFromB 8050 and a 100-byte record, 50 bytes complete the block
                        // and the new write position is 50.
                        bytesFromB = (bytesFromB + wordABytes) - 8100;
                    }
                }
            }
            // A partial last block is written with its exact size.
            if (bytesFromB != 0) {
                store = RecordStore.openRecordStore(new StringBuffer().append(basePath).append(String.valueOf(outBlock))
                        .toString(), false);
                store.setRecord(1, outBuffer, 0, bytesFromB);
                store.closeRecordStore();
            } else {
                // If the output ended exactly on a block end, outBlock steps back and bytesFromB
                // becomes 8100, so the length below counts that block as full.
                outBlock--;
                bytesFromB = 8100;
            }
            int j;
            // The original block count, rounded up, tells which trailing blocks now hold only data
            // that has moved forward.
            if ((originalLength % 8100) == 0) {
                j = originalLength / 8100;
            } else {
                j = (originalLength / 8100) + 1;
            }
            // Blocks after the last output block are deleted. Going from 3 input blocks to 2
            // output blocks deletes block 3.
            for (int r = outBlock + 1; r <= j; r++) {
                RecordStore.deleteRecordStore(new StringBuffer().append(basePath).append(String.valueOf(r)).toString());
            }
            // The new length: with outBlock 2 and bytesFromB 300, it is 8100 + 300 = 8400.
            setVcxLength(branchIndex, ((outBlock - 1) * 8100) + bytesFromB);
            // saveDbHeader rewrites block 1 after the compaction, storing today as the new base
            // day with the rebased counts.
            saveDbHeader(branchIndex, MainCanvas.today, statsCopy);
        } catch (Exception ex) {
            this.owner.showError(new StringBuffer().append("Error in method upravSouborVCXPriVymazuVetve, name: ").append(
                    basePath).append(String.valueOf(currentBlock)).append(" original lenght of the file:").append(
                    originalLength).append(" pozSlovOrig: ").append(currentOffset).append(" pozRSOrig: ").append(
                            currentBlock).append(", ").append(ex.toString()).toString());
        }
    }

    /**
     * Returns all of record 1 of the first VCX block: the header plus any word data after byte
     * 894. Callers read it by header offsets. Returns null after showing an error when the store
     * cannot be read.
     */
    final byte[] getDbHeader(int dbIndex) {
        try {
            RecordStore store;
            byte[] result;
            store = RecordStore.openRecordStore(new StringBuffer().append(getDatabaseName(dbIndex)).append("VCX1").
                    toString(), false);
            result = new byte[store.getRecordSize(1)];
            store.getRecord(1, result, 0);
            store.closeRecordStore();
            return result;
        } catch (Exception ex) {
            this.owner.
                    showError(new StringBuffer().
                            append("Error v RMS in method vratHlavickuZCislaDb: ").
                            append(ex.toString()).toString());
            return null;
        }
    }

    /**
     * Stores a base day at bytes 160–163 and 365 daily counts from byte 164 in the first VCX
     * block, keeping the rest of that block. The counts end at byte 893, the last header byte.
     */
    public final void saveDbHeader(int dbIndex, int base, short[] stats) {
        RecordStore store;
        byte[] bytes;
        try {
            // Exactly 365 counts are required, because any other length would leave part of the
            // header stale or overwrite word data.
            if (stats.length != 365) {
                throw new Exception(
                        "CHYBA ulozHlavickuDatabazeNaDisk zbytek - delka pole neni 365 ");
            }
            store = RecordStore.openRecordStore(new StringBuffer()
                    .append(getDatabaseName(dbIndex)).append("VCX1").toString(),
                    false);
            bytes = new byte[store.getRecordSize(1)];
            store.getRecord(1, bytes, 0);
            byte[] baseBytes;
            // The base day is the reference for the counts. Index i then stands for base + i days,
            // as loadDatabaseList and pruneBranchFile read them.
            baseBytes = ArcAnimator.toBytes(base);
            bytes[160] = baseBytes[0];
            bytes[161] = baseBytes[1];
            bytes[162] = baseBytes[2];
            bytes[163] = baseBytes[3];
            for (int i = 0; i < stats.length; i++) {
                byte[] statBytes;
                statBytes = ArcAnimator.toBytes((int) stats[i]);
                bytes[i * 2 + 164] = statBytes[0];
                bytes[i * 2 + 165] = statBytes[1];
            }
            store.setRecord(1, bytes, 0, bytes.length);
            store.closeRecordStore();
        } catch (Exception ex) {
            this.owner.showError(new StringBuffer()
                    .append("Error in RMS in method vratHlavickuZCislaDb: ")
                    .append(ex.toString()).toString());
        }
    }

    /**
     * Read-modify-write of the id counter at bytes 152–155 in the named store. Returns the
     * increased value, or 0 after showing an error. Two calls with 9 stored return 10 and then 11.
     */
    private int incrementMaxIndex(String basePath) {
        try {
            RecordStore store;
            byte[] bytes;

            store = RecordStore.openRecordStore(basePath, false);
            bytes = new byte[store.getRecordSize(1)];
            store.getRecord(1, bytes, 0);
            int maxIndex =
                    ArcAnimator.bytesToInt(bytes[152], bytes[153], bytes[154], bytes[155]);
            maxIndex++;
            byte[] result = ArcAnimator.toBytes(maxIndex);
            bytes[152] = result[0];
            bytes[153] = result[1];
            bytes[154] = result[2];
            bytes[155] = result[3];
            store.setRecord(1, bytes, 0, bytes.length);
            store.closeRecordStore();
            return maxIndex;
        } catch (Exception ex) {
            this.owner.showError(new StringBuffer().append(
                    "Error in RMS in method zvetsiMaxIndexOJednickuAVratHo: ").append(ex.toString()).toString());
        }
        return 0;
    }

    /**
     * Stores the two ids, each cut to a short, at bytes 62–63 and 64–65 of the first VCX block,
     * where createNewDatabase put the original pair. Byte 66 is set to 1.
     */
    public final void setPredefinedLanguages(int dbIndex, int preferredId, int alternateId) {
        short firstShort = (short) preferredId;
        short secondShort = (short) alternateId;
        byte[] prefBytes = null;
        byte[] altBytes = null;
        RecordStore store;
        try {
            store = RecordStore.openRecordStore(new StringBuffer().append(getDatabaseName(dbIndex)).append("VCX1")
                    .toString(), false);
            altBytes = new byte[store.getRecordSize(1)];
            store.getRecord(1, altBytes, 0);
            prefBytes = ArcAnimator.toBytes(firstShort);
            altBytes[62] = prefBytes[0];
            altBytes[63] = prefBytes[1];
            prefBytes = ArcAnimator.toBytes(secondShort);
            altBytes[64] = prefBytes[0];
            altBytes[65] = prefBytes[1];
            altBytes[66] = (byte) 1;
            store.setRecord(1, altBytes, 0, altBytes.length);
            store.closeRecordStore();
        } catch (Exception ex) {
            this.owner.showError(new StringBuffer().append("Error in RMS in method prepisPreddefinovaneJazykyProUpload: ").append(ex.
                    toString()).toString());
        }
    }

    /**
     * Fills the owner's settings from the 383-byte record of SETTINGS.DAT, or applies defaults.
     * Returns true when defaults were applied or loading failed, and false when the stored values
     * were read.
     */
    final boolean loadSettings(boolean resetToDefault) {
        RecordStore store;
        byte[] bytes;
        short firstInt;
        int q;
        try {
            store = RecordStore.openRecordStore("SETTINGS.DAT", true);
            // Defaults apply when the caller asks for a reset or no settings were ever saved. They
            // are not written back here.
            if ((resetToDefault) || (store.getNumRecords() == 0)) {
                store.closeRecordStore();
                this.owner.backgroundColor = (byte) 2;
                // Font sizes follow the canvas width: above 350 gives 3, above 200 gives 2, above
                // 170 gives 1, otherwise 0. A 240-pixel canvas gets 2.
                if (this.owner.canvasWidth > 350) {
                    this.owner.fontIndex2 = (byte) 3;
                } else if (this.owner.canvasWidth > 200) {
                    this.owner.fontIndex2 = (byte) 2;
                } else if (this.owner.canvasWidth > 170) {
                    this.owner.fontIndex2 = (byte) 1;
                } else {
                    this.owner.fontIndex2 = (byte) 0;
                }
                this.owner.animated = true;
                // Circular scrolling defaults to off on devices with pointer events and on
                // otherwise.
                if (this.owner.hasPointerEvents()) {
                    TextPaginator.circularScroll = false;
                } else {
                    TextPaginator.circularScroll = true;
                }
                this.owner.displayLength = (byte) 0;
                this.owner.allowEarly = false;
                this.owner.autoAdvance = false;
                this.owner.repeatCount = (byte) 0;
                this.owner.backgroundColorIndex = (byte) 0;
                this.owner.textColorIndex = (byte) 5;
                // The second font index gets only two default sizes: 3 above 350 pixels wide, else
                // 2.
                if (this.owner.canvasWidth > 350) {
                    this.owner.fontIndex = (byte) 3;
                } else {
                    this.owner.fontIndex = (byte) 2;
                }
                this.owner.fontStyle = (byte) 1;
                // Split screen defaults to off only when the canvas is at most 140 wide and at
                // most 155 high.
                if ((this.owner.canvasWidth
                        <= 140) && (this.owner.canvasHeight <= 155)) {
                    this.owner.splitScreen = false;
                } else {
                    this.owner.splitScreen = true;
                }
                this.owner.bottomBarShown = true;
                this.owner.includeSubfoldersNew = true;
                this.owner.randomOrderNew = false;
                this.owner.includeSubfoldersOld = true;
                this.owner.randomOrderOld = true;
                this.owner.intervalIndex = 5;
                this.owner.includeSubfoldersKnowledge = true;
                this.owner.gradientFlag = false;
                this.owner.ratingIndex = 0;
                this.owner.swapQa = false;
                this.owner.ratingIndexOld = 0;
                this.owner.repeatFlag = false;
                this.owner.flags = 0;
                this.owner.enabled = false;
                this.owner.alignIndex = 1;
                this.owner.userEmail = null;
                this.owner.password = null;
                this.owner.lastTime = 0L;
                this.owner.adInterval = 60;
                this.owner.adCounter = 110;
                this.owner.accountMode = 1;
                this.owner.launchCount = 0;
                this.owner.answersGiven = 0;
                this.owner.cardWidth = 0;
                this.owner.cardCount = 0;
                this.owner.textWidth = 0;
                this.owner.textHeight2 = 0;
                // The default for yOffset is 2000000000; like the other counters here it is
                // restored as saved on later loads.
                this.owner.yOffset = 2000000000;
                this.owner.countKnown = 0;
                this.owner.countGuessed = 0;
                this.owner.countNoClue = 0;
                this.owner.pressCount = 0;
                this.owner.busyCount = 0;
                this.owner.studyCount = 0;
                this.owner.sessionCount = 0;
                this.owner.reklamCount = 0;
                // The default checksum is copied from the owner's currentState.
                this.owner.checksum = this.owner.currentState;
                this.owner.finished = false;
                this.owner.introDone = false;
                this.owner.activationKey = null;
                this.owner.startDay = 0;
                this.owner.lastDay = 0;
                this.owner.bottomY = 0;
                this.owner.infoShown = false;
                return true;
            }
            // The whole record is read at once and the store closed before decoding.
            bytes = new byte[store.getRecordSize(1)];
            store.getRecord(1, bytes, 0);
            store.closeRecordStore();
            // A record of any other length is discarded. The store is deleted and the method calls
            // itself, which finds an empty store, applies the defaults and returns true.
            if (bytes.length != 383) {
                RecordStore.deleteRecordStore("SETTINGS.DAT");
                loadSettings(false);
                return true;
            }
            // The layout matches saveSettings. Bytes 0–29 hold single-byte values and flags, any
            // non-zero flag byte reading as true, and bytes 13 and 15 are not read.
            this.owner.backgroundColor = bytes[0];
            this.owner.fontIndex2 = bytes[1];
            if (bytes[2] == 0) {
                this.owner.animated = false;
            } else {
                this.owner.animated = true;
            }
            if (bytes[3] == 0) {
                TextPaginator.circularScroll = false;
            } else {
                TextPaginator.circularScroll = true;
            }
            this.owner.displayLength = bytes[4];
            if (bytes[5] == 0) {
                this.owner.allowEarly = false;
            } else {
                this.owner.allowEarly = true;
            }
            if (bytes[6] == 0) {
                this.owner.autoAdvance = false;
            } else {
                this.owner.autoAdvance = true;
            }
            this.owner.repeatCount = bytes[7];
            this.owner.backgroundColorIndex = bytes[8];
            this.owner.textColorIndex = bytes[9];
            this.owner.fontIndex = bytes[10];
            this.owner.fontStyle = bytes[11];
            if (bytes[12] == 0) {
                this.owner.splitScreen = false;
            } else {
                this.owner.splitScreen = true;
            }
            if (bytes[14] == 0) {
                this.owner.bottomBarShown = false;
            } else {
                this.owner.bottomBarShown = true;
            }
            if (bytes[16] == 0) {
                this.owner.includeSubfoldersNew = false;
            } else {
                this.owner.includeSubfoldersNew = true;
            }
            if (bytes[17] == 0) {
                this.owner.randomOrderNew = false;
            } else {
                this.owner.randomOrderNew = true;
            }
            if (bytes[18] == 0) {
                this.owner.includeSubfoldersOld = false;
            } else {
                this.owner.includeSubfoldersOld = true;
            }
            if (bytes[19] == 0) {
                this.owner.randomOrderOld = false;
            } else {
                this.owner.randomOrderOld = true;
            }
            this.owner.intervalIndex = bytes[20];
            if (bytes[21] == 0) {
                this.owner.includeSubfoldersKnowledge = false;
            } else {
                this.owner.includeSubfoldersKnowledge = true;
            }
            if (bytes[22] == 0) {
                this.owner.gradientFlag = false;
            } else {
                this.owner.gradientFlag = true;
            }
            this.owner.ratingIndex = bytes[23];
            if (bytes[24] == 0) {
                this.owner.swapQa = false;
            } else {
                this.owner.swapQa = true;
            }
            this.owner.ratingIndexOld = bytes[25];
            if (bytes[26] == 0) {
                this.owner.repeatFlag = false;
            } else {
                this.owner.repeatFlag = true;
            }
            this.owner.flags = bytes[27];
            if (bytes[28] == 0) {
                this.owner.enabled = false;
            } else {
                this.owner.enabled = true;
            }
            this.owner.alignIndex = bytes[29];
            // Strings are stored as a two-byte length in bytes followed by UTF-16 characters, low
            // byte first, and a zero length means null. The email has 128 bytes at 32–159, the
            // password 64 at 162–225, and the activation key 62 at 308–369.
            if ((bytes[30] == 0) && (bytes[31] == 0)) {
                this.owner.userEmail = null;
            } else {
                firstInt = ArcAnimator.bytesToShort(bytes[30], bytes[31]);
                StringBuffer userEmailSB = new StringBuffer();
                // The extra q++ inside the loop makes each step consume one two-byte character. A
                // length of 10 reads five characters from bytes 32–41.
                for (q = 32; q < (32 + firstInt); q++) {
                    int a;
                    byte lowByte = bytes[q];
                    q++;
                    byte highByte = bytes[q];
                    int highBits;
                    if (highByte >= 0) {
                        highBits = highByte;
                    } else {
                        highBits = highByte +
                                256;
                    }
                    highBits = highBits << 8;
                    if (lowByte >= 0) {
                        a = highBits + lowByte;
                    } else {
                        a = highBits + lowByte + 256;
                    }
                    userEmailSB.append((char) a);
                }
                this.owner.userEmail = userEmailSB.toString();
            }
            if ((bytes[160] == 0) && (bytes[161] == 0)) {
                this.owner.password = null;
            } else {
                firstInt = ArcAnimator.bytesToShort(bytes[160], bytes[161]);
                StringBuffer userPasswordSB = new StringBuffer();
                for (q = 162; q < (162 + firstInt); q++) {
                    int a;
                    byte lowByte = bytes[q];
                    q++;
                    byte highByte = bytes[q];
                    int highBits;
                    if (highByte >= 0) {
                        highBits = highByte;
                    } else {
                        highBits = highByte +
                                256;
                    }
                    highBits = highBits << 8;
                    if (lowByte >= 0) {
                        a = highBits + lowByte;
                    } else {
                        a = highBits + lowByte + 256;
                    }
                    userPasswordSB.append((char) a);
                }
                this.owner.password = userPasswordSB.toString();
            }
            // lastTime is an 8-byte long at bytes 226–233.
            this.owner.lastTime = ArcAnimator.bytesToLong(bytes[226],
                    bytes[227], bytes[228], bytes[229], bytes[230], bytes[231],
                    bytes[232], bytes[233]);

            // adInterval is stored halved in one byte and doubled here. 60 is stored as 30, and an
            // odd value loses its lowest bit.
            this.owner.adInterval = ((int) bytes[234]) << 1;

            // The following counters are 4-byte ints in consecutive slots from byte 235 to 303,
            // with byte 239 holding a single byte between them.
            this.owner.adCounter = ArcAnimator.bytesToInt(bytes[235],
                    bytes[236], bytes[237], bytes[238]);
            this.owner.accountMode = bytes[239];
            this.owner.accountMode = 1;

            this.owner.launchCount = ArcAnimator.bytesToInt(bytes[240],
                    bytes[241], bytes[242], bytes[243]);
            this.owner.answersGiven = ArcAnimator.bytesToInt(bytes[244],
                    bytes[245], bytes[246], bytes[247]);
            this.owner.cardWidth = ArcAnimator.bytesToInt(bytes[248],
                    bytes[249], bytes[250], bytes[251]);
            this.owner.cardCount = ArcAnimator.bytesToInt(bytes[252],
                    bytes[253], bytes[254], bytes[255]);
            this.owner.textWidth = ArcAnimator.bytesToInt(bytes[256],
                    bytes[257], bytes[258], bytes[259]);
            this.owner.textHeight2 = ArcAnimator.bytesToInt(bytes[260],
                    bytes[261], bytes[262], bytes[263]);
            this.owner.yOffset = ArcAnimator.bytesToInt(bytes[264],
                    bytes[265], bytes[266], bytes[267]);
            this.owner.countKnown = ArcAnimator.bytesToInt(bytes[268],
                    bytes[269], bytes[270], bytes[271]);
            this.owner.countGuessed = ArcAnimator.bytesToInt(bytes[272],
                    bytes[273], bytes[274], bytes[275]);
            this.owner.countNoClue = ArcAnimator.bytesToInt(bytes[276],
                    bytes[277], bytes[278], bytes[279]);
            this.owner.pressCount = ArcAnimator.bytesToInt(bytes[280],
                    bytes[281], bytes[282], bytes[283]);
            this.owner.busyCount = ArcAnimator.bytesToInt(bytes[284],
                    bytes[285], bytes[286], bytes[287]);
            this.owner.studyCount = ArcAnimator.bytesToInt(bytes[288],
                    bytes[289], bytes[290], bytes[291]);
            this.owner.sessionCount = ArcAnimator.bytesToInt(bytes[292],
                    bytes[293], bytes[294], bytes[295]);
            this.owner.reklamCount = ArcAnimator.bytesToInt(bytes[296],
                    bytes[297], bytes[298], bytes[299]);
            this.owner.checksum = ArcAnimator.bytesToInt(bytes[300],
                    bytes[301], bytes[302], bytes[303]);
            if (bytes[304] == 0) {
                this.owner.finished = false;
            } else {
                this.owner.finished = true;
            }
            if (bytes[305] == 0) {
                this.owner.introDone = false;
            } else {
                this.owner.introDone = true;
            }
            if ((bytes[306] == 0) && (bytes[307] == 0)) {
                this.owner.activationKey = null;
            } else {
                firstInt = ArcAnimator.bytesToShort(bytes[306], bytes[307]);
                StringBuffer activationKeySB = new StringBuffer();
                for (q = 308; q < (308 + firstInt); q++) {
                    int a;
                    byte lowByte = bytes[q];
                    q++;
                    byte highByte = bytes[q];
                    int highBits;
                    if (highByte >= 0) {
                        highBits = highByte;
                    } else {
                        highBits = highByte +
                                256;
                    }
                    highBits = highBits << 8;
                    if (lowByte >= 0) {
                        a = highBits + lowByte;
                    } else {
                        a = highBits + lowByte + 256;
                    }
                    activationKeySB.append((char) a);
                }
                this.owner.activationKey = activationKeySB.toString();
            }
            // The last three ints sit at 370–381, right after the activation key area, and byte
            // 382 holds the final flag.
            this.owner.startDay = ArcAnimator.bytesToInt(bytes[370],
                    bytes[371], bytes[372], bytes[373]);
            this.owner.lastDay = ArcAnimator.bytesToInt(bytes[374],
                    bytes[375], bytes[376], bytes[377]);
            this.owner.bottomY = ArcAnimator.bytesToInt(bytes[378],
                    bytes[379], bytes[380], bytes[381]);
            if (bytes[382] == 0) {
                this.owner.infoShown = false;
            } else {
                this.owner.infoShown = true;
            }
            // false tells the caller that stored settings were loaded rather than defaults.
            return false;
        } catch (Exception ex) {
            this.owner.showError(new StringBuffer().append(
                    "Error in loadSettings: ").append(ex.toString()).toString());
            // Returns true on a failed load, so the caller treats it like missing settings.
            return true;
        }
    }

    /**
     * Replaces SETTINGS.DAT with a single 383-byte record in the layout loadSettings reads.
     */
    final void saveSettings() {
        try {
            // The old store is deleted first so the new record is the only one in a fresh store. A
            // failure, such as a missing store on first save, is ignored.
            RecordStore.deleteRecordStore("SETTINGS.DAT");
        } catch (Exception e) {
        }
        try {
            // The array starts zeroed, so unused bytes and the areas after short strings are zero.
            byte[] bytes = new byte[383];
            bytes[0] = this.owner.backgroundColor;
            bytes[1] = this.owner.fontIndex2;
            if (!this.owner.animated) {
                bytes[2] = (byte) 0;
            } else {
                bytes[2] = (byte) 1;
            }
            if (!TextPaginator.circularScroll) {
                bytes[3] = (byte) 0;
            } else {
                bytes[3] = (byte) 1;
            }
            bytes[4] = this.owner.displayLength;
            if (!this.owner.allowEarly) {
                bytes[5] = (byte) 0;
            } else {
                bytes[5] = (byte) 1;
            }
            if (!this.owner.autoAdvance) {
                bytes[6] = (byte) 0;
            } else {
                bytes[6] = (byte) 1;
            }
            bytes[7] = this.owner.repeatCount;
            bytes[8] = this.owner.backgroundColorIndex;
            bytes[9] = this.owner.textColorIndex;
            bytes[10] = this.owner.fontIndex;
            bytes[11] = this.owner.fontStyle;
            if (!this.owner.splitScreen) {
                bytes[12] = (byte) 0;
            } else {
                bytes[12] = (byte) 1;
            }
            // Bytes 13 and 15 are written as 0 and not read back.
            bytes[13] = (byte) 0;
            if (!this.owner.bottomBarShown) {
                bytes[14] = (byte) 0;
            } else {
                bytes[14] = (byte) 1;
            }
            bytes[15] = (byte) 0;
            if (!this.owner.includeSubfoldersNew) {
                bytes[16] = (byte) 0;
            } else {
                bytes[16] = (byte) 1;
            }
            if (!this.owner.randomOrderNew) {
                bytes[17] = (byte) 0;
            } else {
                bytes[17] = (byte) 1;
            }
            if (!this.owner.includeSubfoldersOld) {
                bytes[18] = (byte) 0;
            } else {
                bytes[18] = (byte) 1;
            }
            if (!this.owner.randomOrderOld) {
                bytes[19] = (byte) 0;
            } else {
                bytes[19] = (byte) 1;
            }
            bytes[20] = this.owner.intervalIndex;
            if (!this.owner.includeSubfoldersKnowledge) {
                bytes[21] = (byte) 0;
            } else {
                bytes[21] = (byte) 1;
            }
            if (!this.owner.gradientFlag) {
                bytes[22] = (byte) 0;
            } else {
                bytes[22] = (byte) 1;
            }
            bytes[23] = this.owner.ratingIndex;
            if (!this.owner.swapQa) {
                bytes[24] = (byte) 0;
            } else {
                bytes[24] = (byte) 1;
            }
            bytes[25] = this.owner.ratingIndexOld;
            if (!this.owner.repeatFlag) {
                bytes[26] = (byte) 0;
            } else {
                bytes[26] = (byte) 1;
            }
            bytes[27] = this.owner.flags;
            if (!this.owner.enabled) {
                bytes[28] = (byte) 0;
            } else {
                bytes[28] = (byte) 1;
            }
            bytes[29] = this.owner.alignIndex;
            // The email area ends at byte 159, so up to 64 characters fit before the password
            // length at byte 160.
            if (this.owner.userEmail == null) {
                bytes[30] = (byte) 0;
                bytes[31] = (byte) 0;
            } else {
                byte[] length;
                length = ArcAnimator.toBytes(this.owner.userEmail.length() << 1);
                bytes[30] = length[0];
                bytes[31] = length[1];
                String stringToWrite = this.owner.userEmail;
                for (int i = 0; i < stringToWrite.length(); i++) {
                    byte[] extendedRep;
                    extendedRep = ArcAnimator.toBytes(stringToWrite.charAt(i));
                    bytes[32 + (i << 1)] = extendedRep[0];
                    bytes[32 + (i << 1) + 1] = extendedRep[1];
                }
            }
            // The password area runs from 162 to 225, room for 32 characters before lastTime at
            // 226.
            if (this.owner.password == null) {
                bytes[160] = (byte) 0;
                bytes[161] = (byte) 0;
            } else {
                byte[] length;
                length = ArcAnimator.toBytes(this.owner.password.length() << 1);
                bytes[160] = length[0];
                bytes[161] = length[1];
                String stringToWrite = this.owner.password;
                for (int i = 0; i < stringToWrite.length(); i++) {
                    byte[] extendedRep;
                    extendedRep = ArcAnimator.toBytes(stringToWrite.charAt(i));
                    bytes[162 + (i << 1)] = extendedRep[0];
                    bytes[162 + (i << 1) + 1] = extendedRep[1];
                }
            }
            // lastTime goes to bytes 226–233, as the eight bytes ArcAnimator.toBytes returns for
            // the long.
            byte[] time = ArcAnimator.toBytes(this.owner.lastTime);
            for (int i = 0; i < 8; i++) {
                bytes[i + 226] = time[i];
            }
            // Halved to fit one byte. loadSettings doubles it again.
            bytes[234] = (byte) (this.owner.adInterval / 2);
            byte[] adClick;
            adClick = ArcAnimator.toBytes(this.owner.adCounter);
            bytes[235] = adClick[0];
            bytes[236] = adClick[1];
            bytes[237] = adClick[2];
            bytes[238] = adClick[3];
            bytes[239] = this.owner.accountMode;
            bytes[239] = 1;
            byte[] numberRep;
            numberRep = ArcAnimator.toBytes(this.owner.launchCount);
            bytes[240] = numberRep[0];
            bytes[241] = numberRep[1];
            bytes[242] = numberRep[2];
            bytes[243] = numberRep[3];
            numberRep = ArcAnimator.toBytes(this.owner.answersGiven);
            bytes[244] = numberRep[0];
            bytes[245] = numberRep[1];
            bytes[246] = numberRep[2];
            bytes[247] = numberRep[3];
            numberRep = ArcAnimator.toBytes(this.owner.cardWidth);
            bytes[248] = numberRep[0];
            bytes[249] = numberRep[1];
            bytes[250] = numberRep[2];
            bytes[251] = numberRep[3];
            numberRep = ArcAnimator.toBytes(this.owner.cardCount);
            bytes[252] = numberRep[0];
            bytes[253] = numberRep[1];
            bytes[254] = numberRep[2];
            bytes[255] = numberRep[3];
            numberRep = ArcAnimator.toBytes(this.owner.textWidth);
            bytes[256] = numberRep[0];
            bytes[257] = numberRep[1];
            bytes[258] = numberRep[2];
            bytes[259] = numberRep[3];
            numberRep = ArcAnimator.toBytes(this.owner.textHeight2);
            bytes[260] = numberRep[0];
            bytes[261] = numberRep[1];
            bytes[262] = numberRep[2];
            bytes[263] = numberRep[3];
            numberRep = ArcAnimator.toBytes(this.owner.yOffset);
            bytes[264] = numberRep[0];
            bytes[265] = numberRep[1];
            bytes[266] = numberRep[2];
            bytes[267] = numberRep[3];
            numberRep = ArcAnimator.toBytes(this.owner.countKnown);
            bytes[268] = numberRep[0];
            bytes[269] = numberRep[1];
            bytes[270] = numberRep[2];
            bytes[271] = numberRep[3];
            numberRep = ArcAnimator.toBytes(this.owner.countGuessed);
            bytes[272] = numberRep[0];
            bytes[273] = numberRep[1];
            bytes[274] = numberRep[2];
            bytes[275] = numberRep[3];
            numberRep = ArcAnimator.toBytes(this.owner.countNoClue);
            bytes[276] = numberRep[0];
            bytes[277] = numberRep[1];
            bytes[278] = numberRep[2];
            bytes[279] = numberRep[3];
            numberRep = ArcAnimator.toBytes(this.owner.pressCount);
            bytes[280] = numberRep[0];
            bytes[281] = numberRep[1];
            bytes[282] = numberRep[2];
            bytes[283] = numberRep[3];
            numberRep = ArcAnimator.toBytes(this.owner.busyCount);
            bytes[284] = numberRep[0];
            bytes[285] = numberRep[1];
            bytes[286] = numberRep[2];
            bytes[287] = numberRep[3];
            numberRep = ArcAnimator.toBytes(this.owner.studyCount);
            bytes[288] = numberRep[0];
            bytes[289] = numberRep[1];
            bytes[290] = numberRep[2];
            bytes[291] = numberRep[3];
            numberRep = ArcAnimator.toBytes(this.owner.sessionCount);
            bytes[292] = numberRep[0];
            bytes[293] = numberRep[1];
            bytes[294] = numberRep[2];
            bytes[295] = numberRep[3];
            numberRep = ArcAnimator.toBytes(this.owner.reklamCount);
            bytes[296] = numberRep[0];
            bytes[297] = numberRep[1];
            bytes[298] = numberRep[2];
            bytes[299] = numberRep[3];
            numberRep = ArcAnimator.toBytes(this.owner.checksum);
            bytes[300] = numberRep[0];
            bytes[301] = numberRep[1];
            bytes[302] = numberRep[2];
            bytes[303] = numberRep[3];
            if (!this.owner.finished) {
                bytes[304] = (byte) 0;
            } else {
                bytes[304] = (byte) 1;
            }
            if (!this.owner.introDone) {
                bytes[305] = (byte) 0;
            } else {
                bytes[305] = (byte) 1;
            }
            // The activation key area runs from 308 to 369, room for 31 characters before startDay
            // at 370.
            if (this.owner.activationKey == null) {
                bytes[306] = (byte) 0;
                bytes[307] = (byte) 0;
            } else {
                byte[] lengthBarrel;
                lengthBarrel = ArcAnimator.toBytes(this.owner.activationKey.
                        length() << 1);
                bytes[306] = lengthBarrel[0];
                bytes[307] = lengthBarrel[1];
                String stringToWrite = this.owner.activationKey;
                for (int i = 0; i < stringToWrite.length(); i++) {
                    byte[] charBits;
                    charBits = ArcAnimator.toBytes(stringToWrite.charAt(i));
                    bytes[308 + (i << 1)] = charBits[0];
                    bytes[308 + (i << 1) + 1] = charBits[1];
                }
            }
            // The three trailing ints and the final flag complete the 383-byte record.
            byte[] days = ArcAnimator.toBytes(this.owner.startDay);
            bytes[370] = days[0];
            bytes[371] = days[1];
            bytes[372] = days[2];
            bytes[373] = days[3];
            days = ArcAnimator.toBytes(this.owner.lastDay);
            bytes[374] = days[0];
            bytes[375] = days[1];
            bytes[376] = days[2];
            bytes[377] = days[3];
            days = ArcAnimator.toBytes(this.owner.bottomY);
            bytes[378] = days[0];
            bytes[379] = days[1];
            bytes[380] = days[2];
            bytes[381] = days[3];
            if (!this.owner.infoShown) {
                bytes[382] = (byte) 0;
            } else {
                bytes[382] = (byte) 1;
            }
            // Opening with create set to true makes the store again after the delete above. The
            // one added record holds all settings.
            RecordStore store = RecordStore.openRecordStore("SETTINGS.DAT", true);
            store.addRecord(bytes, 0, bytes.length);
            store.closeRecordStore();
        } catch (Exception ex) {
            this.owner.showError(new StringBuffer().append("Error in saveSettings: ").append(ex.toString()).toString());
        }
    }

    /**
     * Reads advert history and queue from record 1 of the named store into the two Vectors, and
     * returns the long stored at bytes 50–57. Returns -1 when the store is empty and -2 after
     * showing an error.
     */
    final long loadAdverts(String baseName, Vector history, Vector queue) {
        RecordStore store;
        try {
            // A missing store is created empty here, which the next check reports as -1.
            store = RecordStore.openRecordStore(baseName, true);
            if (store.getNumRecords() == 0) {
                store.closeRecordStore();
                return -1L;
            }
            byte[] data = new byte[store.getRecordSize(1)];
            store.getRecord(1, data, 0);
            store.closeRecordStore();
            // The history count is printed to standard output before it is used.
            System.out.println(new StringBuffer().append("Pocet zobrazene reklamy: ").append(data[58]).toString());
            // History entries are 19 bytes each from byte 59, with their count at byte 58. Each
            // holds an 8-byte key, two 4-byte values and three single bytes. With 2 entries they
            // occupy 59–96, and the queue count sits at byte 97.
            for (int i = 0; i < data[58]; i++) {
                long key = ArcAnimator.bytesToLong(data[59 + i * 19],
                        data[60 + i * 19],
                        data[61 + i * 19],
                        data[62 + i * 19],
                        data[63 + i * 19],
                        data[64 + i * 19],
                        data[65 + i * 19],
                        data[66 + i * 19]);
                int firstAdDay = ArcAnimator.bytesToInt(data[67 + i * 19],
                        data[68 + i * 19],
                        data[69 + i * 19],
                        data[70 + i * 19]);
                int lastAdDay = ArcAnimator.bytesToInt(data[71 + i * 19],
                        data[72 + i * 19],
                        data[73 + i * 19],
                        data[74 + i * 19]);
                byte encoding = data[75 + i * 19];
                byte position = data[76 + i * 19];
                byte modifier = data[77 + i * 19];
                history.addElement(new EntryInfo(key, firstAdDay, lastAdDay, encoding, position, modifier, -1, null, null, null, null));
            }
            // Queue entries start one byte after the queue count and are variable length: an
            // 8-byte key and a 4-byte deadline, then three length-prefixed strings and an alias
            // list.
            int pos = 60 + data[58] * 19;
            System.out.println(new StringBuffer().append("Pocet reklamy k zobrazeni: ").append(data[59 + data[58] * 19]).toString());
            // The queue count is at 59 + history count × 19, just before pos.
            for (int i = 0; i < data[59 + data[58] * 19]; i++) {
                long key = ArcAnimator.bytesToLong(data[pos], data[pos + 1],
                        data[pos + 2],
                        data[pos + 3],
                        data[pos + 4],
                        data[pos + 5],
                        data[pos + 6],
                        data[pos + 7]);
                pos += 8;
                int deadline = ArcAnimator.bytesToInt(data[pos], data[pos + 1],
                        data[pos + 2], data[pos + 3]);
                pos += 4;
                short nameLength = ArcAnimator.bytesToShort(data[pos], data[pos + 1]);
                pos += 2;
                StringBuffer nameBuffer = new StringBuffer();
                int q;
                // Lengths are in bytes, two per character. A zero length leaves the string null.
                for (q = 0; q < nameLength; q++) {
                    int a;
                    byte lowByte = data[pos + q];
                    q++;
                    byte highByte = data[pos + q];
                    int highBits;
                    if (highByte >= 0) {
                        highBits = highByte;
                    } else {
                        highBits = highByte + 256;
                    }
                    highBits = highBits << 8;
                    if (lowByte >= 0) {
                        a = highBits + lowByte;
                    } else {
                        a = highBits + lowByte + 256;
                    }
                    nameBuffer.append((char) a);
                }
                // Only a non-zero length gives a string, so an empty stored text reads back as
                // null.
                String name = null;
                if (nameLength > 0) {
                    name = nameBuffer.toString();
                }
                // The next string starts right after the previous text. With pos at 100 and a
                // 6-byte name, its length field is at 106.
                q = pos + nameLength;
                nameLength = ArcAnimator.bytesToShort(data[q], data[q + 1]);
                q += 2;
                nameBuffer = new StringBuffer();
                int r;
                for (r = 0; r < nameLength; r++) {
                    int a;
                    byte lowByte = data[q + r];
                    r++;
                    byte highByte = data[q + r];
                    int highBits;
                    if (highByte >= 0) {
                        highBits = highByte;
                    } else {
                        highBits = highByte + 256;
                    }
                    highBits = highBits << 8;
                    if (lowByte >= 0) {
                        a = highBits + lowByte;
                    } else {
                        a = highBits + lowByte + 256;
                    }
                    nameBuffer.append((char) a);
                }
                String path = null;
                if (nameLength > 0) {
                    path = nameBuffer.toString();
                }
                r = q + nameLength;
                nameLength = ArcAnimator.bytesToShort(data[r], data[r + 1]);
                r += 2;
                nameBuffer = new StringBuffer();
                int b;
                for (b = 0; b < nameLength; b++) {
                    int a;
                    byte lowByte = data[r + b];
                    b++;
                    byte highByte = data[r + b];
                    int highBits;
                    if (highByte >= 0) {
                        highBits = highByte;
                    } else {
                        highBits = highByte + 256;
                    }
                    highBits = highBits << 8;
                    if (lowByte >= 0) {
                        a = highBits + lowByte;
                    } else {
                        a = highBits + lowByte + 256;
                    }
                    nameBuffer.append((char) a);
                }
                String label = null;
                if (nameLength > 0) {
                    label = nameBuffer.toString();
                    // A label consisting of just N is treated like a missing label.
                    if (label.equals("N")) {
                        label = null;
                    }
                }
                b = r + nameLength;
                // The alias count is a single byte read as signed. The array is created only for a
                // positive count.
                byte aliasCount = data[b];
                b++;
                String[] aliasArray = null;
                if (aliasCount > 0) {
                    aliasArray = new String[aliasCount];
                }
                // Each alias has its own two-byte length followed by its text, and b advances past
                // both.
                for (int alias = 0; alias < aliasCount; alias++) {
                    nameLength = ArcAnimator.bytesToShort(data[b],
                            data[b + 1]);
                    b += 2;
                    nameBuffer = new StringBuffer();
                    for (int p = 0; p < nameLength; p++) {
                        int a;
                        byte lowByte = data[b + p];
                        p++;
                        byte highByte = data[b + p];
                        int highBits;
                        if (highByte >= 0) {
                            highBits = highByte;
                        } else {
                            highBits = highByte + 256;
                        }
                        highBits = highBits << 8;
                        if (lowByte >= 0) {
                            a = highBits + lowByte;
                        } else {
                            a = highBits + lowByte + 256;
                        }
                        nameBuffer.append((char) a);
                    }
                    aliasArray[alias] = nameBuffer.toString();
                    b += nameLength;
                }
                // Entries whose deadline is before today are read but not added to queue. pos
                // still advances past them.
                if (MainCanvas.today <= deadline) {
                    queue.addElement(new EntryInfo(key, -1, -1, (byte) -1, (byte) -1, (byte) -1, deadline, name, path, label, aliasArray));
                }
                pos = b;
            }
            // The long at bytes 50–57 is the time value saveAdverts stores there.
            return ArcAnimator.bytesToLong(data[50], data[51], data[52], data[53], data[54], data[55], data[56], data[57]);
        } catch (Exception ex) {
            this.owner.showError(new StringBuffer().append("Error in loadReklama: ").append(ex.toString()).toString());
        }
        // Reached only after an exception was shown; -2 tells it apart from the empty-store case.
        return -2L;
    }

    /**
     * Serialises time, history and queue in the layout loadAdverts reads, and replaces the named
     * store with one record.
     */
    final void saveAdverts(String baseName, long time, Vector history, Vector queue) {
        // The size counts 58 bytes before the history count and one byte for each of the two
        // counts. It adds 19 bytes per history entry. Each queue entry adds 8 + 4 bytes, three
        // 2-byte lengths with their texts, an alias count byte and each alias with its 2-byte
        // length.
        int size = 58;
        size += 19 * history.size();
        size++;
        for (int i = 0; i < queue.size(); i++) {
            size += 8;
            size += 4;
            size += 2;
            if (((EntryInfo) queue.elementAt(i)).getName() != null) {
                size += ((EntryInfo) queue.elementAt(i)).getName().length() << 1;
            }
            size += 2;
            if (((EntryInfo) queue.elementAt(i)).getPath() != null) {
                size += ((EntryInfo) queue.elementAt(i)).getPath().length() << 1;
            }
            size += 2;
            if (((EntryInfo) queue.elementAt(i)).getLabel() != null) {
                size += ((EntryInfo) queue.elementAt(i)).getLabel().length() << 1;
            }
            size++;
            if (((EntryInfo) queue.elementAt(i)).getAliases() != null) {
                for (int z = 0; z < ((EntryInfo) queue.elementAt(i)).getAliases().length; z++) {
                    size += 2;
                    size += ((EntryInfo) queue.elementAt(i)).getAliases()[z].length() << 1;
                }
            }
        }
        size++;
        // The array size must match the writes below exactly, since every offset advance mirrors
        // one size term above.
        byte[] data = new byte[size];
        System.out.println(new StringBuffer().append("Delka vytvoreneho souboru: ").append(size).toString());
        for (int i = 0; i < data.length; i++) {
            data[i] = 0;
        }
        // Bytes 0–49 stay zero, and the time occupies bytes 50–57.
        int offset = 50;
        byte[] bytes = ArcAnimator.toBytes(time);
        for (int i = 0; i < bytes.length; i++) {
            data[i + 50] = bytes[i];
        }
        offset += 8;
        // The history count is a single byte, and loadAdverts reads it signed, so only counts up
        // to 127 read back as written.
        data[58] = (byte) history.size();
        offset++;
        for (int i = 0; i < history.size(); i++) {
            EntryInfo advert = (EntryInfo) history.elementAt(i);
            bytes = ArcAnimator.toBytes(advert.getKey());
            for (int z = 0; z < bytes.length; z++) {
                data[offset + z] = bytes[z];
            }
            offset += 8;
            bytes = ArcAnimator.toBytes(advert.getMajor());
            for (int z = 0; z < bytes.length; z++) {
                data[offset + z] = bytes[z];
            }
            offset += 4;
            bytes = ArcAnimator.toBytes(advert.getMinor());
            for (int z = 0; z < bytes.length; z++) {
                data[offset + z] = bytes[z];
            }
            offset += 4;
            data[offset] = advert.getKind();
            offset++;
            data[offset] = advert.getFlags();
            offset++;
            data[offset] = advert.getMode();
            offset++;
        }
        // The queue count is a single byte as well, placed right after the last history entry.
        data[offset] = (byte) queue.size();
        offset++;
        for (int i = 0; i < queue.size(); i++) {
            EntryInfo advert = (EntryInfo) queue.elementAt(i);
            bytes = ArcAnimator.toBytes(advert.getKey());
            for (int z = 0; z < bytes.length; z++) {
                data[offset + z] = bytes[z];
            }
            offset += 8;
            // The queue entry's count value goes where loadAdverts reads the deadline.
            bytes = ArcAnimator.toBytes(advert.getCount());
            for (int z = 0; z < bytes.length; z++) {
                data[offset + z] = bytes[z];
            }
            offset += 4;
            String str = advert.getName();
            // A null string is written as a zero length, which loadAdverts turns back into null.
            // The array is already zeroed, so only the offset moves.
            if (str == null) {
                offset += 2;
            } else {
                bytes = ArcAnimator.toBytes(str.length() << 1);
                data[offset] = bytes[0];
                data[offset + 1] = bytes[1];
                offset += 2;
                for (int z = 0; z < str.length(); z++) {
                    bytes = ArcAnimator.toBytes(str.charAt(z));
                    data[offset + (z << 1)] = bytes[0];
                    data[offset + (z << 1) + 1] = bytes[1];
                }
                offset += str.length() << 1;
            }
            str = advert.getPath();
            if (str == null) {
                offset += 2;
            } else {
                bytes = ArcAnimator.toBytes(str.length() << 1);
                data[offset] = bytes[0];
                data[offset + 1] = bytes[1];
                offset += 2;
                for (int z = 0; z < str.length(); z++) {
                    bytes = ArcAnimator.toBytes(str.charAt(z));
                    data[offset + (z << 1)] = bytes[0];
                    data[offset + (z << 1) + 1] = bytes[1];
                }
                offset += str.length() << 1;
            }
            str = advert.getLabel();
            if (str == null) {
                offset += 2;
            } else {
                bytes = ArcAnimator.toBytes(str.length() << 1);
                data[offset] = bytes[0];
                data[offset + 1] = bytes[1];
                offset += 2;
                for (int z = 0; z < str.length(); z++) {
                    bytes = ArcAnimator.toBytes(str.charAt(z));
                    data[offset + (z << 1)] = bytes[0];
                    data[offset + (z << 1) + 1] = bytes[1];
                }
                offset += str.length() << 1;
            }
            // Without aliases the count byte stays 0, and loadAdverts then creates no array.
            if (advert.getAliases() != null) {
                data[offset] = (byte) advert.getAliases().length;
            }
            offset++;
            if (advert.getAliases() != null) {
                for (int z = 0; z < advert.getAliases().length; z++) {
                    str = advert.getAliases()[z];
                    bytes = ArcAnimator.toBytes(str.length() << 1);
                    data[offset] = bytes[0];
                    data[offset + 1] = bytes[1];
                    offset += 2;
                    for (int q = 0; q < str.length(); q++) {
                        bytes = ArcAnimator.toBytes(str.charAt(q));
                        data[offset + (q << 1)] = bytes[0];
                        data[offset + (q << 1) + 1] = bytes[1];
                    }
                    offset += str.length() << 1;
                }
            }
        }
        // The old store is removed first, ignoring a missing store, so the new data becomes the
        // only record.
        try {
            RecordStore.deleteRecordStore(baseName);
        } catch (Exception e) {
        }
        try {
            RecordStore store = RecordStore.openRecordStore(baseName, true);
            store.addRecord(data, 0, data.length);
            store.closeRecordStore();
            return;
        } catch (Exception ex) {
            this.owner.showError(new StringBuffer().append("Error in saveReklama: ").append(ex.toString()).toString());
        }
    }

    /**
     * Deletes the named store and ignores any failure, such as the store not existing.
     */
    static void deleteStore(String storeName) {
        try {
            RecordStore.deleteRecordStore(storeName);
        } catch (Exception ex) {
        }
    }

    /**
     * Creates a temporary store only to ask RMS for getSizeAvailable, then deletes it. Returns 0
     * if the store could not be opened. saveTree compares tree growth against this value before
     * deleting anything.
     */
    static int measureFreeSpace() {
        int freeSpace = 0;
        try {
            // The size is read while the store is open; the delete below runs even when reading
            // failed.
            RecordStore store = RecordStore.openRecordStore("TESTMISTA.DAT", true);
            freeSpace = store.getSizeAvailable();
            store.closeRecordStore();
        } catch (Exception ex) {
        }
        try {
            RecordStore.deleteRecordStore("TESTMISTA.DAT");
        } catch (Exception ex) {
        }
        return freeSpace;
    }
}
