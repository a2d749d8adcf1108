/*
 * Runs one exchange with a sync server over a socket. connect() opens the socket, the setter
 * methods stage the data a command needs, and setCommand picks the exchange that run() then
 * performs. For commands 90 to 140, run() opens the streams and wraps them in LzCompressor and
 * Decompressor. It sends a login block built from MainCanvas counters, checks the server's framing
 * bytes, and may run a two-round entry exchange before the command-specific part. Commands 110 and
 * 1000 leave the connection open, and 111, 112 and 113 reuse the writer and reader left behind, so
 * they must follow such a run. Every failure lands in one catch block, which closes the streams
 * (except for 1000) and stores the text that getErrorText returns.
 */
package Obnedor;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.SocketConnection;

public final class SyncNet implements Runnable {

    /**
     * Public progress flag. Command 111 sets it to 1 once the downloaded folders are placed in the
     * tree, before the storage check and the saves.
     */
    public int status = 0;

    /**
     * Selects the exchange in run(). 90, 100, 110, 120, 130 and 140 start a session with a login
     * block; 111, 112 and 113 continue on streams left open; 999 only closes them. run() itself
     * switches it to 1000 when the server status is 2.
     */
    private int command;

    /**
     * Source of counters, the activation key, lastTime, messages and the screen stack; run()
     * writes back adInterval, activationKey, lastTime and accountMode.
     */
    private MainCanvas settings;

    /**
     * Persists settings, language preferences, the two entry files, the folder tree and downloaded
     * words.
     */
    private Database store;

    /**
     * Opened by connect(); a run that does not close it leaves it for the next command to reuse.
     */
    private SocketConnection connection = null;

    private DataInputStream input = null;

    private DataOutputStream output = null;

    /**
     * finish() is called after each outgoing block and before the reply to it is read, and the
     * 4096 size is passed when this is built in run().
     */
    private LzCompressor writer;

    private Decompressor reader;

    /**
     * Only stores the references; connect() must succeed before a session command is run.
     */
    public SyncNet (MainCanvas aktivita, Database storage) {
        settings= aktivita;
        store=storage;
    } //konec metody konstruktoru

    /**
     * Must be called before run() starts, since run() reads it throughout and may overwrite it
     * with 1000.
     */
    public final void setCommand (int number) {
        command = number;
    } //konec metody setCommand

    private String user;

    private String password;

    /**
     * Both values go out as strings in every login block, each preceded by a zero byte.
     */
    public final void setLogin (String alias, String token) {
        user = alias;
        password = token;
    }

    private String dictName;

    private String example;

    private String keywords;

    private String comment;

    private int knownLanguage;

    private int learningLanguage;

    private boolean hidden;

    private byte level;

    private Vector branches;

    private Vector words;

    /**
     * Stages the dictionary that command 100 uploads. seznamvetvi must hold Chunk objects and
     * seznamslov Library objects; run() throws if either is null.
     */
    public final void setPrepojiSlovniky(String nazev, String ukazka, String klicovaSlova,
            String komentar, int znamyJazyk, int ucenyJazyk, boolean skryte, byte level, Vector seznamvetvi,
            Vector seznamslov) {
        dictName = nazev;

        example = ukazka;

        keywords = klicovaSlova;

        comment = komentar;

        knownLanguage = znamyJazyk;

        learningLanguage = ucenyJazyk;

        this.hidden = skryte;

        this.level = level;

        branches = seznamvetvi;

        words = seznamslov;
    } //konec metody setPrepojiSlovniky

    private int lastId;

    /**
     * The value is sent as an int by command 110 to pick the shared dictionary and by command 140.
     */
    public final void setLastId (int lid) {
        lastId = lid;
    } //konec metody setLastId

    private String firstName;

    private String lastName;

    private String phone;

    private short[] keyCodes;

    private short[] keyFlags;

    /**
     * Used only by command 130. kod and ostatni are read with the same index, so ostatni must be
     * at least as long as kod, whose length is sent as one byte.
     */
    public final void setProfil (String jmeno, String prijmeni, String t, short[] kod, short[] ostatni) {
        firstName = jmeno;

        lastName = prijmeni;

        phone = t;

        keyCodes = kod;

        keyFlags = ostatni;
    } //konec metody setProfil

    /**
     * Starts at 1. It is replaced by the reply to 130, by the status byte after marker 20, and set
     * back to 1 by 113.
     */
    private byte resultCode = 1;

    public final byte getResultCode () {
        return resultCode;
    }

    /**
     * Collects server text during run(); if it is still non-null at the end it is thrown, so it
     * reaches errorText.
     */
    private String message = null;

    /**
     * Becomes true when the session streams open. In the catch it picks between a prefixed
     * exception description and the bare message; server texts clear it before being thrown so
     * they are shown verbatim.
     */
    private boolean connected;

    private String errorText;

    /**
     * Set by command 110: true when the server answers 1, false once dictionary details follow.
     */
    public boolean accountMissing;

    private boolean trialMode;

    public final boolean isTrialMode () {
        return trialMode;
    }

    /**
     * Returns the last failure text after it passes through ArcAnimator.stripBrackets.
     */
    public final String getErrorText () {
        return ArcAnimator.stripBrackets(errorText);
    }

    /**
     * Returns true once the socket is open; on failure it stores internetSettingsHelp in errorText
     * and returns false.
     */
    public final boolean connect () {
        try {
            // the obnedor.sync setting points the app at another server
            String server = System.getProperty("obnedor.sync");
            // Mode 3 is Connector.READ_WRITE and true asks for timeout exceptions; the
            // obnedor.sync system property overrides the built-in address.
            connection = (SocketConnection) Connector.open(server == null ? "socket://sync.example:5432" : server, 3, true);
            return true;
        } catch (Exception se) {
            try {
                connection.close();
            } catch (Exception e) {
            }
            errorText = settings.internetSettingsHelp;
            return false;
        }
    }

    /**
     * Performs the command in stages: session opening and login, an optional two-round entry
     * exchange, command-specific blocks, a closing status for some commands, then stream closing.
     * A non-null message or any error is routed into errorText through the catch.
     */
    public final void run () {
        // Only the login reply can change this, so commands outside the first switch always skip
        // the entry exchange.
        byte flags = 0;
        try {
            switch (command) {
                case (90):
                case (100):
                case (110):
                case (120):
                case (130):
                case (140):
                    connected = true;
                    output = connection.openDataOutputStream();
                    input = connection.openDataInputStream();
                    writer = new LzCompressor(settings, output, 4096);
                    reader = new Decompressor(settings, input, 4096);
                    // The server speaks first; anything other than 32 aborts before a byte is
                    // sent.
                    if (reader.readSignedByte() != 32) {
                        throw new Exception(" Initial error.");
                    }
                    // Fixed header: a byte, an int offset from settings.checksum, an int, and the
                    // default mode as a string, followed by 30 zero bytes.
                    writer.writeByte((byte) 2);
                    writer.writeInt(100 + settings.checksum);
                    writer.writeInt(8);
                    writer.writeString(String.valueOf(MainCanvas.defaultMode));
                    for (int j = 0; j < 30; j++) {
                        writer.writeByte((byte) 0);
                    }
                    // An empty string stands in for a missing key so the field is always present
                    // in the block.
                    if (settings.activationKey == null) {
                        writer.writeString("");
                    } else {
                        writer.writeString(settings.activationKey);
                    }
                    writer.writeInt(0);
                    writer.writeByte((byte) 0);
                    writer.writeString(user);
                    writer.writeByte((byte) 0);
                    writer.writeString(password);
                    writer.writeLong((long) MainCanvas.today);
                    // A lastTime of 0 means no earlier sync. Flag 1 is sent with no timestamp;
                    // otherwise flag 0 is followed by the long, so the block length depends on
                    // this branch.
                    if (settings.lastTime == 0) {
                        writer.writeByte((byte) 1);
                    }
                    else {
                        writer.writeByte((byte) 0);
                        writer.writeLong(settings.lastTime);
                    }
                    // Maps the command to the operation byte. 130 sends 5 and 140 sends 4, so the
                    // codes do not follow the command order.
                    if (command == 90) {
                        writer.writeByte((byte) 0);
                    }
                    else if (command == 100) {
                        writer.writeByte((byte) 1);
                    }
                    else if (command == 110) {
                        writer.writeByte((byte) 2);
                    }
                    else if (command == 120) {
                        writer.writeByte((byte) 3);
                    }
                    else if (command == 130) {
                        writer.writeByte((byte) 5);
                    }
                    else if (command == 140) {
                        writer.writeByte((byte) 4);
                    }
                    // Seventeen counters go out in this fixed order with no field tags, so
                    // reordering them changes what each position carries.
                    writer.writeInt(settings.launchCount);
                    writer.writeInt(settings.adInterval);
                    writer.writeInt(settings.answersGiven);
                    writer.writeInt(settings.adCounter);
                    writer.writeInt(settings.cardWidth);
                    writer.writeInt(settings.cardCount);
                    writer.writeInt(settings.textWidth);
                    writer.writeInt(settings.textHeight2);
                    writer.writeInt(settings.yOffset);
                    writer.writeInt(settings.countKnown);
                    writer.writeInt(settings.countGuessed);
                    writer.writeInt(settings.countNoClue);
                    writer.writeInt(settings.pressCount);
                    writer.writeInt(settings.busyCount);
                    writer.writeInt(settings.studyCount);
                    writer.writeInt(settings.sessionCount);
                    writer.writeInt(settings.reklamCount);
                    // Byte 15 closes the counter section before the check value.
                    writer.writeByte((byte) 15);
                    //kontrolni hodnota odvozena z casu a citacu
                    long debugCislo = ((settings.lastTime % 32000) + ((settings.lastTime / 1000000000) % 16000));
                    debugCislo = debugCislo * (1 + settings.launchCount);
                    debugCislo = debugCislo * (1 + settings.cardWidth);
                    writer.writeLong(debugCislo);
                    // A trailing zero int ends the login block, and finish() sends it before the
                    // reply is read.
                    writer.writeInt(0);
                    writer.finish();
                    // The reply must open with 11.
                    if (reader.readSignedByte() != 11) {
                        throw new Exception(" Rucne hozena chyba.  Nacteny byte nebyl 11.");
                    }
                    // A value of 1 here triggers the entry exchange after the login reply.
                    flags = reader.readSignedByte();
                    // The server sends half the interval; for example, byte 30 gives adInterval
                    // 60.
                    settings.adInterval = (reader.readSignedByte() << 1);
                    int klicem;
                    // A 1 tells the client to drop its stored activation key, and settings are
                    // saved at once so the key stays gone.
                    if (reader.readSignedByte() == 1) {
                        klicem = 1;
                    }
                    else {
                        klicem = 0;
                    }
                    if (klicem == 1) {
                        settings.activationKey = null;
                        store.saveSettings();
                    }
                    // Trial mode is on exactly when this byte is 0.
                    if (reader.readSignedByte() == 0) {
                        trialMode = true;
                    }
                    else {
                        trialMode = false;
                    }
                    // A 1 forbids running the application, and run() aborts with an exception.
                    if (reader.readSignedByte() == 1) {
                        throw new Exception(" Rucne hozena chyba.  Zakazno spusteni aplikace.");
                    }
                    settings.accountMode = (byte) (reader.readSignedByte() - 1);
                    settings.accountMode = 1;
                    // One byte and three strings are read and discarded only to stay aligned with
                    // the reply layout.
                    reader.readSignedByte();
                    reader.readString();
                    reader.readString();
                    reader.readString();
                    // The language count must not be negative; ids are read as ints and narrowed
                    // to short before saving.
                    int pocet = reader.readInt();
                    if (pocet < 0) {
                        throw new Exception(" Rucne hozena chyba.  Zaporny pocet jazyku: " + pocet);
                    }
                    Vector jazyky = new Vector();
                    for (int j = 0; j < pocet; j++) {
                        jazyky.addElement(new Integer(reader.readInt()));
                    }
                    short[] vec = new short[jazyky.size()];
                    for (int j = 0; j < vec.length; j++) {
                        vec[j] = (short) ((Integer) jazyky.elementAt(j)).intValue();
                    }
                    jazyky.removeAllElements();
                    store.saveLanguagePrefs(vec);
                    // The server's timestamp replaces lastTime and is saved, so the next login
                    // sends it instead of flag 1.
                    settings.lastTime = reader.readLong();
                    settings.store.saveSettings();
                    // A 1 announces a server message: an int is skipped, a string becomes the
                    // message, and one more string follows when the next byte is positive.
                    // connected is cleared so the text becomes errorText unchanged.
                    if (reader.readSignedByte() == 1) {
                        message = "";
                        reader.readInt();
                        message += reader.readString();
                        if (reader.readSignedByte() > 0) {
                            reader.readString();
                        }
                        connected = false;
                        throw new Exception(message);
                    }
                    // Byte 12 ends the login reply.
                    if (reader.readSignedByte() != 12) {
                        throw new Exception(" Rucne hozena chyba.  Nacteny byte nebyl 12.");
                    }

                    break;
            }
            // Two rounds with the same layout follow. The first uses REKLAMAB.DAT with pending,
            // completed and totalSize, the second REKLAMAM.DAT with queue, history and lastId.
            // Each sends 13, the open entries, the finished keys and 14, then reads a long, a mode
            // byte and new entries, and saves the file.
            if (flags == 1) {
                EntryInfo.pending = new Vector();
                EntryInfo.completed = new Vector();
                // loadAdverts fills both new vectors from the file and returns the long kept in
                // totalSize.
                EntryInfo.totalSize = store.loadAdverts("REKLAMAB.DAT", EntryInfo.pending, EntryInfo.completed);
                writer.writeByte((byte) 13);
                // Counts go out as one byte, so the server can only receive sizes that fit in it.
                writer.writeByte((byte) (EntryInfo.pending.size()));
                for (int j = 0; j < EntryInfo.pending.size(); j++) {
                    EntryInfo info = (EntryInfo) EntryInfo.pending.elementAt(j);
                    writer.writeLong(info.getKey());
                    writer.writeInt(info.getMajor());
                    writer.writeInt(info.getMinor());
                    // Sent as two bytes here, matching the layout of the second round.
                    writer.writeByte(info.getFlags());
                    writer.writeByte(info.getFlags());
                    writer.writeByte(info.getMode());
                }
                writer.writeByte((byte) (EntryInfo.completed.size()));
                for (int j = 0; j < EntryInfo.completed.size(); j++) {
                    EntryInfo info = (EntryInfo) EntryInfo.completed.elementAt(j);
                    writer.writeLong(info.getKey());
                }
                writer.writeByte((byte) 14);
                writer.finish();
                // The server's long replaces totalSize and is the bound for pruning below.
                EntryInfo.totalSize = reader.readLong();
                byte kod;
                // Mode 0 empties pending and drops finished entries whose key is at most the new
                // bound. It walks backward so removals do not shift unvisited indexes: keys 5, 8
                // and 12 with bound 8 leave only 12. Mode 1 empties both lists, and any other
                // value aborts.
                if ((kod = reader.readSignedByte()) == 0) {
                    EntryInfo.pending = null;
                    EntryInfo.pending = new Vector();
                    for (int j = EntryInfo.completed.size() - 1; j >= 0; j--) {
                        EntryInfo lf = (EntryInfo) EntryInfo.completed.elementAt(j);
                        if (lf.getKey() <= EntryInfo.totalSize) {
                            EntryInfo.completed.removeElementAt(j);
                        }
                    }
                } else if (kod == 1)
                {
                    EntryInfo.pending = null;
                    EntryInfo.pending = new Vector();
                    EntryInfo.completed = null;
                    EntryInfo.completed = new Vector();
                }
                else {
                    throw new Exception("POZOR. Server poslal hodnotu u PC: " + kod);
                }

                // Each new entry carries a key, an int, a file count, three strings, that many
                // file names and a mode byte. A zero file count is stored as a null array, not an
                // empty one.
                int pocetReklam = reader.readSignedByte();
                for (int j = 0; j < pocetReklam; j++) {
                    long key = reader.readLong();
                    int kolikTo = reader.readInt();
                    int pocetSouboru = reader.readSignedByte();
                    String nameI = reader.readString();
                    String nameE = reader.readString();
                    String nahledCanv = reader.readString();
                    String[] dllHB = new String[pocetSouboru];
                    for (int q = 0; q < pocetSouboru; q++) {
                        dllHB[q] = reader.readString();
                    }
                    if (pocetSouboru == 0) {
                        dllHB = null;
                    }
                    byte mode = reader.readSignedByte();
                    // New entries are added to the finished list with zeros in the four fields the
                    // client fills locally.
                    EntryInfo.completed.addElement(new EntryInfo(key, 0, 0, (byte) 0, (byte) 0, mode, kolikTo, nameI, nameE, nahledCanv, dllHB));
                }
                // After saving, both lists are emptied and nulled; the second round does not use
                // them.
                store.saveAdverts("REKLAMAB.DAT", EntryInfo.totalSize, EntryInfo.pending, EntryInfo.completed);

                EntryInfo.pending.removeAllElements();
                EntryInfo.pending = null;
                EntryInfo.completed.removeAllElements();
                EntryInfo.completed = null;
                writer.writeByte((byte) 13);

                // Two derived bytes open the second round. The sum 10+100+50+160=320 gives
                // 320/16=20, and %127 applies before adding 20, so 40 is sent. For the second
                // byte, sessionCount 1, busyCount 0 and countGuessed 3 give 6*4*3+2=74.
                writer.writeByte((byte) (20 + ((settings.cardCount + settings.textWidth + settings.textHeight2 + settings.cardWidth) / 16) % 127));
                writer.writeByte((byte) ((2 + (settings.sessionCount + 5) * (settings.busyCount + 4) * settings.countGuessed) % 127));

                // Unlike the first round, queue and history are not created here, so they must
                // already be non-null when the server sets the flag.
                writer.writeByte((byte) (EntryInfo.queue.size()));
                for (int j = 0; j < EntryInfo.queue.size(); j++) {
                    EntryInfo info = (EntryInfo) EntryInfo.queue.elementAt(j);
                    writer.writeLong(info.getKey());
                    writer.writeInt(info.getMajor());
                    writer.writeInt(info.getMinor());
                    writer.writeByte(info.getFlags());
                    writer.writeByte(info.getFlags());
                    writer.writeByte(info.getMode());
                }
                writer.writeByte((byte) EntryInfo.history.size());
                for (int j = 0; j < EntryInfo.history.size(); j++) {
                    EntryInfo info = (EntryInfo) EntryInfo.history.elementAt(j);
                    writer.writeLong(info.getKey());
                }

                writer.writeByte((byte) 14);
                writer.finish();
                // Plays the same role as totalSize in the first round, bounding which history
                // entries are kept under mode 0.
                EntryInfo.lastId = reader.readLong();
                byte kod2;
                if ((kod2 = reader.readSignedByte()) == 0) {
                    EntryInfo.queue = null;
                    EntryInfo.queue = new Vector();
                    for (int j = EntryInfo.history.size() - 1; j >= 0; j--) {
                        EntryInfo lf = (EntryInfo) EntryInfo.history.elementAt(j);
                        if (lf.getKey() <= EntryInfo.lastId) {
                            EntryInfo.history.removeElementAt(j);
                        }
                    }
                } else if (kod2 == 1)
                {
                    EntryInfo.queue = null;
                    EntryInfo.queue = new Vector();
                    EntryInfo.history = null;
                    EntryInfo.history = new Vector();
                }
                else {
                    throw new Exception("POZOR. Server poslal hodnotu u mobilu: " + kod2);
                }

                int pocetReklamB = reader.readSignedByte();
                for (int j = 0; j < pocetReklamB; j++) {
                    long key = reader.readLong();
                    int kolikTo = reader.readInt();
                    int pocetSouboru = reader.readSignedByte();
                    String nameI = reader.readString();
                    String nameE = reader.readString();
                    String nahledCanv = reader.readString();
                    String[] dllHB = new String[pocetSouboru];
                    for (int q = 0; q < pocetSouboru; q++) {
                        dllHB[q] = reader.readString();
                    }
                    if (pocetSouboru == 0) {
                        dllHB = null;
                    }
                    byte mode = reader.readSignedByte();
                    EntryInfo.history.addElement(new EntryInfo(key, 0, 0, (byte) 0, (byte) 0, mode, kolikTo, nameI, nameE, nahledCanv, dllHB));
                }
                store.saveAdverts("REKLAMAM.DAT", EntryInfo.lastId, EntryInfo.queue, EntryInfo.history);
                byte endByte;
                // Byte 15 must end the second round.
                if ((endByte = reader.readSignedByte()) != 15) {
                    throw new Exception("POZOR. Kontrolni znak na konci reklamy pro Pc nebyl 15, ale: " + endByte);
                }
            }
            // Command 100 uploads the staged dictionary. A header with texts, languages, item
            // counts, level and the hidden flag is sent first, then the server answers with a byte
            // and marker 16.
            if (command == 100) {
                writer.writeString(dictName);
                writer.writeString(example);
                writer.writeString(keywords);
                writer.writeString(comment);
                writer.writeInt(knownLanguage);
                writer.writeByte((byte) 0);
                writer.writeInt(learningLanguage);
                writer.writeByte((byte) 0);
                writer.writeInt(0);
                if (branches == null) {
                    throw new Exception(" je null cast4a5VectVetvi");
                }
                if (words == null) {
                    throw new Exception(" je null cast4a5VectSlovicek");
                }
                // The folder and word counts are announced here; the bodies that follow carry no
                // counts, only the end markers 99 and 17.
                writer.writeInt(branches.size());
                writer.writeInt(words.size());
                writer.writeByte(level);
                if (hidden) {
                    writer.writeByte((byte) 1);
                }
                else {
                    writer.writeByte((byte) 0);
                }
                writer.writeByte((byte) 0);

                writer.finish();

                byte specifikace = reader.readSignedByte();
                if (reader.readSignedByte() != 16) {
                    throw new Exception(" Rucne hozena chyba.  Nacteny byte nebyl 16.");
                }
                // Any answer other than 1 makes the client send the folder and word bodies; 1
                // skips them.
                if (specifikace != 1) {
                    for (int j = 0; j < branches.size(); j++) {
                        // Each folder is its id, parent id, two zero bytes and name, which is the
                        // same layout command 111 reads back.
                        writer.writeInt(((Chunk) branches.elementAt(j)).getId());
                        writer.writeInt(((Chunk) branches.elementAt(j)).getParentId());
                        writer.writeByte((byte) 0);
                        writer.writeByte((byte) 0);
                        writer.writeString(((Chunk) branches.elementAt(j)).getName());
                    }
                    writer.writeByte((byte) 99);
                    for (int j = 0; j < words.size(); j++) {
                        // Each word is its question, answer, folder id, two shorts and two zero
                        // ints.
                        writer.writeString(((Library) words.elementAt(j)).getQuestion());
                        writer.writeString(((Library) words.elementAt(j)).getAnswer());
                        writer.writeInt(((Library) words.elementAt(j)).getFolderId());
                        writer.writeShort(((Library) words.elementAt(j)).getChannel());
                        writer.writeShort(((Library) words.elementAt(j)).getFlags());
                        writer.writeInt((int) 0);
                        writer.writeInt((int) 0);
                    }

                    writer.writeByte((byte) 17);
                    writer.finish();

                    // A reply of 1 means the server did not accept the upload.
                    if (reader.readSignedByte() == 1) {
                        throw new Exception(" Rucne hozena chyba.  Uploadovana databaze nebyla serverem prijata.");
                    }
                }
            }
            // Command 110 asks for the shared dictionary chosen by lastId and stores its details
            // in static Chunk fields. folderCount and cardCount later tell command 111 how many
            // records to read. 110 does not close the connection, so 111 or 112 can follow.
            if (command == 110)
            {
                writer.writeInt(lastId);
                writer.finish();
                if (reader.readSignedByte() == 1) {
                    accountMissing = true;
                }
                else {
                    accountMissing = false;
                    Chunk.shareName = reader.readString();
                    Chunk.example = reader.readString();
                    Chunk.keywords = reader.readString();
                    Chunk.comment = reader.readString();
                    Chunk.knownLanguage = reader.readInt();
                    Chunk.learningLanguage = reader.readInt();
                    reader.readSignedByte();
                    reader.readSignedByte();
                    Chunk.folderCount = reader.readInt();
                    Chunk.cardCount = reader.readInt();
                    Chunk.depth = reader.readSignedByte();
                }
            }

            // Command 111 continues a session left open by 110 and reuses its writer, reader and
            // counts. After a zero byte it reads folderCount folders, marker 99, cardCount words,
            // then stores them under the currently open branch.
            if (command == 111)
            {
                writer.writeByte((byte) 0);
                writer.finish();
                Vector vect = Chunk.items = new Vector();
                for (int j = 0; j < Chunk.folderCount; j++) {
                    int id = reader.readInt();
                    int parentId = reader.readInt();
                    reader.readSignedByte();
                    reader.readSignedByte();
                    String name = reader.readString();
                    vect.addElement(new Chunk(id, parentId, name, null));
                }
                if (reader.readSignedByte() != 99) {
                    throw new Exception(" Rucne hozena chyba.  Nacteny byte nebyl 99.");
                }
                Vector wds = Library.entries = new Vector();
                for (int j = 0; j < Chunk.cardCount; j++) {
                    // Both sides are trimmed, and an empty side becomes one space so no stored
                    // word is empty.
                    String s1 = reader.readString().trim();
                    if (s1.length() == 0) {
                        s1 = " ";
                    }
                    String s2 = reader.readString().trim();
                    if (s2.length() == 0) {
                        s2 = " ";
                    }
                    int id = reader.readInt();
                    short w1 = reader.readShort();
                    short w2 = reader.readShort();
                    reader.readInt();
                    reader.readInt();
                    wds.addElement(new Library(id, s1, s2, null, w1, w2));
                }

                // A path is eight bytes, one position per tree level. The base path takes the
                // cursors of screenStack elements 2 through size-2; a stack of 5 fills path[0] and
                // path[1]. The stack therefore must not be deeper than 11.
                byte[] path = new byte[8];
                for (int j = 0; j < path.length; j++) {
                    path[j] = (byte) 0;
                }
                //cesta aktualne otevrene vetve
                for (int j = 0; j < settings.screenStack.size() - 3; j++) {
                    path[j] = (byte) ((Paginator) settings.screenStack.elementAt(j + 2)).getCursor();
                }
                byte[] zakladniCesta = path;
                // Folders are handled in received order. A root folder (parent -1) is placed under
                // the base path, and any other folder under its parent's path, so a parent must
                // come before its children.
                for (int j = 0; j < vect.size(); j++) {
                    Chunk obj = (Chunk) vect.elementAt(j);
                    if (obj.getParentId() == -1) {
                        //vetev bez rodice
                        path = new byte[8];
                        System.arraycopy(zakladniCesta, 0, path, 0, 8);
                        TreeNode.counter++;
                        // The folder is added under the current path, then its position among its
                        // siblings is written after the last non-zero byte. Base {2,0,...} with 3
                        // children gives {2,3,0,...}; an all-zero path leaves lastPosition 0, so
                        // the count lands in index 1.
                        TreeNode.addChild(obj.getName(), TreeNode.counter, (byte) 0, path);
                        byte kolikObcanu = TreeNode.countChildren(path);
                        int lastPosition = 0;
                        for (int q = 0; q < 8; q++) {
                            if (path[q] != 0) {
                                lastPosition = q;
                            }
                        }
                        path[lastPosition + 1] = kolikObcanu;
                        obj.setPath(path);
                    }
                    else {
                        //vnorena vetev - hledej rodice
                        int rodic = 0;
                        // A linear search for the parent id; reaching the end means no folder has
                        // that id, and run() aborts.
                        while (obj.getParentId() != ((Chunk) vect.elementAt(rodic)).getId()) {
                            rodic++;
                            if (rodic == vect.size()) {
                                throw new Exception(" Poskozena databaze na serveru, sekce vetve.");
                            }
                        }
                        if (((Chunk) vect.elementAt(rodic)).getPath() == null) {
                            throw new Exception(" Chyba poradi vetvi pri downloadu.");
                        }
                        path = new byte[8];
                        for (int q = 0; q < path.length; q++) {
                            path[q] = (byte) 0;
                        }
                        for (int q = 0; q < 8; q++) {
                            path[q] = ((Chunk) vect.elementAt(rodic)).getPath()[q];
                        }
                        TreeNode.counter++;
                        TreeNode.addChild(obj.getName(), TreeNode.counter, (byte) 0, path);
                        byte kolikObcanu = TreeNode.countChildren(path);
                        int lastPosition = 0;
                        for (int q = 0; q < 8; q++) {
                            if (path[q] != 0) {
                                lastPosition = q;
                            }
                        }
                        path[lastPosition + 1] = kolikObcanu;
                        obj.setPath(path);
                    }
                }
                this.status = 1;
                //odhad mista potrebneho pro slovicka
                int metraz = 0;
                Library pom;
                for (int j = 0; j < wds.size(); j++) {
                    metraz += 46;
                    pom = ((Library) wds.elementAt(j));
                    metraz += 2 * pom.getQuestion().length();
                    metraz += 2 * pom.getAnswer().length();
                }
                metraz = metraz + (metraz * 3) / 2;
                // If the estimate exceeds free space, the loaded data is dropped and
                // lowStorageMessage is thrown with connected cleared, so it is shown unchanged.
                if (metraz > Database.measureFreeSpace()) {
                    wds.removeAllElements();
                    Chunk.items = null;
                    Library.entries = null;
                    connected = false;
                    throw new Exception(settings.lowStorageMessage);
                }

                // The cursor of screenStack element 1, minus one, selects where the tree and then
                // the words are saved.
                store.saveTree(((Paginator) settings.screenStack.elementAt(1)).getCursor() - 1);
                // Each word takes the path of the folder whose id matches its folder id; a word
                // with no matching folder aborts the download.
                for (int j = 0; j < wds.size(); j++) {
                    Library pomS = (Library) wds.elementAt(j);
                    int vetev = 0;
                    while (pomS.getFolderId() != ((Chunk) vect.elementAt(vetev)).getId()) {
                        vetev++;
                        if (vetev == vect.size()) {
                            throw new Exception(" Database on the server is corrupted, because the vocabulary does not belong to any folder.");
                        }
                    }
                    byte[] paf = ((Chunk) vect.elementAt(vetev)).getPath();
                    pomS.setPath(paf);
                }

                vect.removeAllElements();

                store.saveWordsFromServer(((Paginator) settings.screenStack.elementAt(1)).getCursor() - 1, wds);

                wds.removeAllElements();

                Chunk.items = null;

                Library.entries = null;

                // One extra byte precedes the end marker; it is read and printed so marker 18 is
                // checked in the right place.
                System.out.println("*********************** PRISEL NAVIC BYTE S HODNOTOU: " + reader.readSignedByte());

                if (reader.readSignedByte() != 18) {
                    throw new Exception(" Rucne hozena chyba.  Nacteny byte nebyl 18.");
                }
            }
            // Command 130 sends names, the phone number and each key code as an int with its flag
            // byte. The reply gives resultCode and a message, which the final check throws into
            // errorText.
            switch (command) {
                case (130):
                    writer.writeString(firstName);
                    writer.writeString(lastName);
                    writer.writeString(phone);
                    writer.writeByte((byte) keyCodes.length);
                    for (int j = 0; j < keyCodes.length; j++) {
                        writer.writeInt(keyCodes[j]);
                        writer.writeByte((byte) keyFlags[j]);
                    }
                    writer.finish();
                    resultCode = reader.readSignedByte();
                    message = ArcAnimator.stripBrackets(reader.readString());
            }
            // Command 140 sends lastId and reads back a message, which ends the run through the
            // final throw.
            switch (command) {
                case (140):
                    writer.writeInt(lastId);
                    writer.finish();
                    message = ArcAnimator.stripBrackets(reader.readString());
            }

            // Final status for 90, 100, 111 and 120: marker 20, then resultCode. A positive code
            // brings two strings, and a string shorter than 3 characters counts as absent. For
            // a="Hello" and b="ok", b is dropped and the text is "Hello"; two present strings are
            // joined with two separators.
            if (command == 90 || command == 100 || command == 111 || command == 120)
            {
                if (reader.readSignedByte() != 20)
                {
                    throw new Exception(" Rucne hozena chyba.  Nacteny byte nebyl 20.");
                }

                resultCode = reader.readSignedByte();
                if (resultCode > 0) {
                    String a = ArcAnimator.stripBrackets(reader.readString());
                    String b = ArcAnimator.stripBrackets(reader.readString());

                    if (a.length() < 3) {
                        a = null;
                    }
                    if (b.length() < 3) {
                        b = null;
                    }
                    String sms;
                    if (a != null && b != null) {
                        sms = (a + settings.separator + settings.separator + b);
                    }
                    else {
                        if (a == null) {
                            sms = b;
                        }
                        else if (b == null) {
                            sms = a;
                        }
                        else {
                            sms = null;
                        }
                    }
                    if (message == null) {
                        message = sms;
                    }
                    else {
                        message += " " + sms;
                    }
                }
                //pri hodnote 2 se spojeni v catch nezavira
                if (resultCode == 2) {
                    // Switching to 1000 also skips the closing switch below, so the streams stay
                    // open after this run.
                    command = 1000;
                }

            }

            // Command 112 sends a zero byte, reads nothing and then closes the session.
            switch (command) {
                case (112):
                    writer.writeByte((byte) 0);
                    writer.finish();
            }

            // Command 113 sends a one byte, reads a message and forces resultCode to 1; the
            // message is then thrown.
            switch (command) {
                case (113):
                    writer.writeByte((byte) 1);
                    writer.finish();
                    resultCode = 1;
                    message = ArcAnimator.stripBrackets(reader.readString());
            }

            // Closes streams and connection for the listed commands; 110 and 1000 are absent, so
            // their session stays open for a follow-up run.
            switch (command) {
                case (90):
                case (100):
                case (111):
                case (112):
                case (113):
                case (120):
                case (130):
                case (140):
                case (999):
                    input.close();
                    input = null;
                    output.close();
                    output = null;
                    connection.close();
                    writer = null;
                    reader = null;
                    break;
            }

            // Any collected server text ends the run as an exception, so a run finishing with
            // message still null had no server text to report.
            if (message != null) {
                connected = false;
                throw new Exception(message);
            }
        }
        catch (Exception se) {
            // Closes whatever is open unless the session was kept with 1000, and ignores errors
            // raised while closing.
            if (command != 1000) {
                try {
                    if (output != null) {
                        output.close();
                    }
                    if (input != null) {
                        input.close();
                    }
                    if (connection != null) {
                        connection.close();
                    }
                } catch (Exception ioo) {
                }
            }


            // While connected, the text is prefixed and uses the exception's description;
            // otherwise only its message is kept, which is how server texts and lowStorageMessage
            // reach getErrorText unchanged.
            if (connected) {
                errorText = "Error in synchnet method run: " + se.toString();
            }
            else {
                errorText = se.getMessage();
            }
        }
    } //konec metody run

}
