/*
 * SyncServer - a small stand-in for the web sync server that the phone app talks to over TCP
 * (SyncNet: log in, register, share cards, look up and download a shared set by ID, follow
 * an author). It is not the real server: it was written from the protocol as the app's own
 * code speaks it (protocols.md section 2; SyncNet, LzCompressor, Decompressor) and keeps the
 * accounts and the shared card sets in memory only, so they are gone when it stops.
 *
 * It never sends ads, never clears the phone's activation key and never forbids the app.
 * Each connection is served in its own thread; one line per request goes to stdout.
 *
 * Run (JDK 17 single-file source mode):  java stubs/SyncServer.java <port>
 */
import java.io.*;
import java.net.*;
import java.text.SimpleDateFormat;
import java.util.*;

public class SyncServer {
    static final Map<String, Account> accounts = new HashMap<>();
    static final Map<Integer, SharedSet> sets = new HashMap<>();
    static int nextId = 1000;
    static int connections = 0;

    public static void main(String[] args) throws IOException {
        if (args.length != 1) {
            System.err.println("usage: java stubs/SyncServer.java <port>");
            System.exit(2);
        }
        int port = Integer.parseInt(args[0]);
        System.setOut(new PrintStream(new FileOutputStream(FileDescriptor.out), true, "UTF-8"));
        try (ServerSocket server = new ServerSocket(port)) {
            log("-", "listening on port " + port + " (all local addresses)");
            while (true) {
                Socket socket = server.accept();
                String name = "c" + (++connections) + " " + socket.getInetAddress().getHostAddress();
                new Thread(() -> new Session(socket, name).run(), name).start();
            }
        }
    }

    static synchronized void log(String who, String text) {
        String time = new SimpleDateFormat("HH:mm:ss").format(new Date());
        System.out.println(time + " " + who + ": " + text);
        System.out.flush();
    }

    static String key(String email) {
        return email.trim().toLowerCase(Locale.ROOT);
    }

    /** The registered account for these credentials, or null when they do not match one. */
    static synchronized Account login(String email, String password) {
        Account a = accounts.get(key(email));
        return a != null && a.password.equals(password) ? a : null;
    }

    static synchronized boolean register(Account a) {
        if (accounts.containsKey(key(a.email))) return false;
        accounts.put(key(a.email), a);
        return true;
    }

    static synchronized int share(SharedSet set) {
        set.id = nextId++;
        sets.put(set.id, set);
        return set.id;
    }

    static synchronized SharedSet find(int id) {
        return sets.get(id);
    }

    /** Records that the account follows the author of a set; false if it already did. */
    static synchronized boolean follow(Account a, SharedSet set) {
        return a.following.add(key(set.authorEmail));
    }

    static class Account {
        String name, email, password;
        List<int[]> filters = new ArrayList<>();          // (code, value) pairs sent at registration
        Set<String> following = new LinkedHashSet<>();   // emails of the authors followed
    }

    static class Folder {
        int id, parentId;
        String name;
    }

    static class Card {
        String question, answer;
        int folderId;
        short w1, w2;
    }

    static class SharedSet {
        int id;
        String authorEmail, name, example, keywords, comment;
        int knownLang, learningLang, depth;
        boolean hidden;
        List<Folder> folders = new ArrayList<>();
        List<Card> cards = new ArrayList<>();
    }

    /** Thrown when the phone sends something other than what the protocol expects. */
    static class ProtocolException extends IOException {
        ProtocolException(String message) {
            super(message);
        }
    }

    /** One phone connection: greeting, header, then the steps of one command. */
    static class Session implements Runnable {
        // The texts shown on the phone, as Unicode escapes so that the source compiles under any
        // locale. None may contain '[' or ']' (the phone cuts those out).
        static final String VERIFIED = "\u00da\u010det ov\u011b\u0159en.";
        static final String BAD_LOGIN = "Chybn\u00fd email nebo heslo.";
        static final String REFRESHED = "Hotovo, \u017e\u00e1dn\u00e9 nov\u00e9 reklamy.";
        static final String REGISTERED = "Registrace prob\u011bhla \u00fasp\u011b\u0161n\u011b.";
        static final String EMAIL_TAKEN = "Tento email u\u017e je zaregistrovan\u00fd. "
            + "Zvolte jin\u00fd, nebo se p\u0159ihlaste.";
        static final String FILL_IN = "Vypl\u0148te email i heslo.";
        static final String SHARE_LOGIN = "Sd\u00edlet m\u016f\u017ee jen "
            + "p\u0159ihl\u00e1\u0161en\u00fd u\u017eivatel. " + BAD_LOGIN;
        static final String SHARED = "Karti\u010dky byly nasd\u00edleny pod ID %d.";
        static final String QUESTION = "Chcete sledovat autora t\u011bchto karti\u010dek?";
        static final String FOLLOWING = "Nyn\u00ed sledujete autora karti\u010dek s ID %d.";
        static final String ALREADY = "Autora karti\u010dek s ID %d u\u017e sledujete.";
        static final String NO_SUCH_ID = "Karti\u010dky s ID %d neexistuj\u00ed, autora nelze sledovat.";
        static final String OWN = "Karti\u010dky s ID %d jsou va\u0161e vlastn\u00ed.";
        static final String FOLLOW_LOGIN = BAD_LOGIN + " Autora nelze sledovat.";
        static final String UNKNOWN = "Nezn\u00e1m\u00fd po\u017eadavek %d.";

        final Socket socket;
        final String who;
        Encoder out;
        Decoder in;
        String email = "", password = "";

        Session(Socket socket, String who) {
            this.socket = socket;
            this.who = who;
        }

        public void run() {
            try (Socket s = socket) {
                s.setSoTimeout(10 * 60 * 1000);   // the phone may idle while its user reads
                out = new Encoder(s.getOutputStream());
                in = new Decoder(s.getInputStream());
                out.writeByte(32);
                out.finish();
                int op = readHeader();
                Account account = login(email, password);
                if (op < 0 || op > 5) {
                    replyHeader(null, String.format(UNKNOWN, op));
                    log("op " + op, "refused, unknown request");
                    return;
                }
                replyHeader(account, null);
                switch (op) {
                    case 0: verify(account); break;
                    case 1: share(account); break;
                    case 2: lookup(account); break;
                    case 3: refresh(); break;
                    case 4: follow(account); break;
                    case 5: register(); break;
                }
            } catch (EOFException e) {
                log("-", "the phone closed the connection early");
            } catch (IOException | RuntimeException e) {
                log("-", "error: " + (e instanceof ProtocolException ? e.getMessage() : e.toString()));
            }
        }

        void log(String command, String result) {
            SyncServer.log(who, command + " email=" + (email.isEmpty() ? "-" : email) + " -> " + result);
        }

        static void expect(int got, int wanted, String what) throws ProtocolException {
            if (got != wanted) {
                throw new ProtocolException(what + ": expected " + wanted + ", got " + got);
            }
        }

        /** Reads the HEADER (protocols.md 2.4) and returns its op byte. */
        int readHeader() throws IOException {
            expect(in.readByte(), 2, "header start");
            in.readInt();                       // 100 + app version
            in.readInt();                       // 8
            in.readString();                    // the version's mode string
            for (int i = 0; i < 30; i++) in.readByte();
            in.readString();                    // activation key
            in.readInt();
            in.readByte();
            email = in.readString();
            in.readByte();
            password = in.readString();
            in.readLong();                      // the phone's day number
            if (in.readByte() == 0) in.readLong();   // our clock from the previous reply
            int op = in.readByte();
            for (int i = 0; i < 17; i++) in.readInt();   // usage counters
            expect(in.readByte(), 15, "header end");
            in.readLong();                      // check value
            in.readInt();
            return op;
        }

        /** HEADER-REPLY; with an error text the phone shows it and stops. */
        void replyHeader(Account account, String error) throws IOException {
            out.writeByte(11);
            out.writeByte(0);                   // flags: no ads, ever
            out.writeByte(30);                  // ad interval / 2
            out.writeByte(0);                   // never clear the phone's activation key
            out.writeByte(account != null ? 0 : 1);   // 0 = email and password accepted
            out.writeByte(0);                   // never forbid the app
            out.writeByte(2);                   // account mode + 1
            out.writeByte(0);
            out.writeString("");
            out.writeString("");
            out.writeString("");
            out.writeInt(0);                    // no languages
            out.writeLong(System.currentTimeMillis());
            if (error == null) {
                out.writeByte(0);
                out.writeByte(12);
            } else {
                out.writeByte(1);
                out.writeInt(0);
                out.writeString(error);
                out.writeByte(0);
            }
            out.finish();
        }

        /** TAIL: byte 20, the result and, for a result above 0, the text in two parts. */
        void tail(int result, String text) throws IOException {
            out.writeByte(20);
            out.writeByte(result);
            if (result > 0) {
                out.writeString(text);
                out.writeString("");
            }
            out.finish();
        }

        void message(String text) throws IOException {
            out.writeString(text);
            out.finish();
        }

        void verify(Account account) throws IOException {
            tail(1, account != null ? VERIFIED : BAD_LOGIN);
            log("90 login", account != null ? "verified" : "not verified");
        }

        void refresh() throws IOException {
            tail(1, REFRESHED);
            log("120 refresh", "ok");
        }

        void register() throws IOException {
            Account a = new Account();
            a.name = in.readString();
            a.email = in.readString().trim();
            a.password = in.readString();
            int n = in.readByte();
            for (int i = 0; i < n; i++) a.filters.add(new int[] {in.readInt(), in.readByte()});
            email = a.email;
            if (a.email.isEmpty() || a.password.isEmpty()) {
                out.writeByte(0);
                message(FILL_IN);
                log("130 register", "refused, empty email or password");
            } else if (!SyncServer.register(a)) {
                out.writeByte(0);
                message(EMAIL_TAKEN);
                log("130 register", "refused, email already registered");
            } else {
                out.writeByte(1);
                message(REGISTERED);
                log("130 register", "registered, name " + a.name);
            }
        }

        void share(Account account) throws IOException {
            SharedSet set = new SharedSet();
            set.name = in.readString();
            set.example = in.readString();
            set.keywords = in.readString();
            set.comment = in.readString();
            set.knownLang = in.readInt();
            in.readByte();
            set.learningLang = in.readInt();
            in.readByte();
            in.readInt();
            int folderCount = in.readInt();
            int cardCount = in.readInt();
            set.depth = in.readByte();
            set.hidden = in.readByte() == 1;
            in.readByte();
            if (account == null) {
                // spec 1: the phone sends no cards and shows the TAIL text as it is
                out.writeByte(1);
                out.writeByte(16);
                out.finish();
                tail(1, SHARE_LOGIN);
                log("100 share", "refused, not logged in");
                return;
            }
            out.writeByte(0);
            out.writeByte(16);
            out.finish();
            Set<Integer> ids = new HashSet<>();
            String problem = folderCount > 0 ? null : "no folders";
            for (int i = 0; i < folderCount; i++) {
                Folder f = new Folder();
                f.id = in.readInt();
                f.parentId = in.readInt();
                in.readByte();
                in.readByte();
                f.name = in.readString();
                if (f.parentId != -1 && !ids.contains(f.parentId)) problem = "child before parent";
                if (!ids.add(f.id)) problem = "folder id " + f.id + " twice";
                set.folders.add(f);
            }
            expect(in.readByte(), 99, "end of folders");
            for (int i = 0; i < cardCount; i++) {
                Card c = new Card();
                c.question = in.readString();
                c.answer = in.readString();
                c.folderId = in.readInt();
                c.w1 = in.readShort();
                c.w2 = in.readShort();
                in.readInt();
                in.readInt();
                if (!ids.contains(c.folderId)) problem = "card in unknown folder " + c.folderId;
                set.cards.add(c);
            }
            expect(in.readByte(), 17, "end of cards");
            if (problem != null) {
                out.writeByte(1);               // not accepted: the phone shows its own error
                out.finish();
                log("100 share", "rejected, " + problem);
                return;
            }
            out.writeByte(0);
            out.finish();
            set.authorEmail = account.email;
            int id = SyncServer.share(set);
            tail(1, String.format(SHARED, id));
            log("100 share", "shared as ID " + id + " (" + folderCount + " folders, " + cardCount
                + " cards" + (set.hidden ? ", hidden" : "") + ")");
        }

        void lookup(Account account) throws IOException {
            int id = in.readInt();
            SharedSet set = find(id);
            if (set == null) {
                out.writeByte(1);
                out.finish();
                log("110 lookup", "ID " + id + " not found");
                return;
            }
            out.writeByte(0);
            out.writeString(set.name);
            out.writeString(set.example);
            out.writeString(set.keywords);
            out.writeString(set.comment);
            out.writeInt(set.knownLang);
            out.writeInt(set.learningLang);
            out.writeByte(0);
            out.writeByte(0);
            out.writeInt(set.folders.size());
            out.writeInt(set.cards.size());
            out.writeByte(set.depth);
            out.finish();
            log("110 lookup", "ID " + id + " found");
            // The connection goes on: byte 0 asks for the download (111), or the phone closes (999).
            int next = readOrEnd();
            if (next < 0) {
                log("999 close", "ID " + id + " not downloaded");
                return;
            }
            expect(next, 0, "download request");
            for (Folder f : set.folders) {      // kept in upload order: parents first
                out.writeInt(f.id);
                out.writeInt(f.parentId);
                out.writeByte(0);
                out.writeByte(0);
                out.writeString(f.name);
            }
            out.writeByte(99);
            for (Card c : set.cards) {
                out.writeString(c.question);
                out.writeString(c.answer);
                out.writeInt(c.folderId);
                out.writeShort(c.w1);
                out.writeShort(c.w2);
                out.writeInt(0);
                out.writeInt(0);
            }
            out.writeByte(0);
            out.writeByte(18);
            tail(2, QUESTION);                  // result 2: the connection stays open for the answer
            log("111 download", "ID " + id + " sent (" + set.folders.size() + " folders, "
                + set.cards.size() + " cards)");
            int answer = readOrEnd();
            if (answer == 1) {
                String text = followText(account, set);
                message(text);
                log("113 follow", "ID " + id + ": " + text);
            } else {
                log("112 no follow", answer < 0 ? "closed" : "ok");
            }
        }

        /** The next byte from the phone, or -1 when it has closed the connection. */
        int readOrEnd() throws IOException {
            try {
                return in.readByte() & 0xFF;
            } catch (EOFException e) {
                return -1;
            }
        }

        void follow(Account account) throws IOException {
            int id = in.readInt();
            SharedSet set = find(id);
            String text = set == null ? String.format(NO_SUCH_ID, id) : followText(account, set);
            message(text);
            log("140 follow", "ID " + id + ": " + text);
        }

        static String followText(Account account, SharedSet set) {
            if (account == null) return FOLLOW_LOGIN;
            if (key(account.email).equals(key(set.authorEmail))) return String.format(OWN, set.id);
            return String.format(SyncServer.follow(account, set) ? FOLLOWING : ALREADY, set.id);
        }
    }

    /**
     * Writes messages to the phone with the simplest encoding the phone's Decompressor reads
     * (protocols.md 2.2): bytes 30 and 31 escaped as 30,0 and 30,1, every token a literal (flag
     * words all zero), the end token 0F 00 last, cut into blocks of at most 4096 bytes.
     */
    static class Encoder {
        static final int MAX_BLOCK = 4096;      // the phone's receive buffer

        private final DataOutputStream out;
        private final ByteArrayOutputStream values = new ByteArrayOutputStream();

        Encoder(OutputStream out) {
            this.out = new DataOutputStream(new BufferedOutputStream(out));
        }

        void writeByte(int b) { values.write(b); }
        void writeShort(int v) { writeNumber(v, 2); }
        void writeInt(int v) { writeNumber(v, 4); }
        void writeLong(long v) { writeNumber(v, 8); }

        /** Big-endian. */
        void writeNumber(long v, int size) {
            for (int shift = 8 * size - 8; shift >= 0; shift -= 8) writeByte((int) (v >> shift));
        }

        /** UTF-16 code units, low byte first, then 00 00. */
        void writeString(String s) {
            for (int i = 0; i < s.length(); i++) {
                writeByte(s.charAt(i));
                writeByte(s.charAt(i) >> 8);
            }
            writeByte(0);
            writeByte(0);
        }

        /** Ends the message: encodes everything written since the last finish and sends it. */
        void finish() throws IOException {
            ByteArrayOutputStream symbols = new ByteArrayOutputStream();
            for (byte b : values.toByteArray()) {
                int v = b & 0xFF;
                if (v == 30 || v == 31) {
                    symbols.write(30);
                    v -= 30;
                }
                symbols.write(v);
            }
            values.reset();
            byte[] sym = symbols.toByteArray();
            ByteArrayOutputStream lz = new ByteArrayOutputStream();
            int tokens = sym.length + 1;        // the literals and the end token
            for (int start = 0; start < tokens; start += 16) {
                int n = Math.min(16, tokens - start);
                int flags = start + n == tokens ? 1 << (n - 1) : 0;
                lz.write(flags >> 8);
                lz.write(flags);
                lz.write(sym, start, Math.min(n, sym.length - start));
                if (start + n == tokens) lz.write(new byte[] {0x0F, 0x00}, 0, 2);
            }
            byte[] data = lz.toByteArray();
            for (int off = 0; off < data.length; off += MAX_BLOCK) {
                int len = Math.min(MAX_BLOCK, data.length - off);
                out.writeInt(len);
                out.write(data, off, len);
            }
            out.flush();
        }
    }

    /**
     * Reads the phone's messages (protocols.md 2.2, as LzCompressor writes them): blocks of
     * int32 length + bytes; LZSS tokens in groups of 16 behind a big-endian flag word, where the
     * match 0F 00 ends a message and resets the decoder; then the escape layer with runs (30 k v)
     * and zero-pair mode (31 ... 31).
     */
    static class Decoder {
        static final int MAX_BLOCK = 1 << 20;
        static final int MAX_STRING = 1 << 20;

        private final DataInputStream in;
        private byte[] block = new byte[0];
        private int blockPos;
        private final byte[] window = new byte[4096];
        private int outPos, flags, flagBit = 16, matchPos, matchLeft;
        private int runValue, runLeft;
        private boolean pairMode, pendingZero;

        Decoder(InputStream in) {
            this.in = new DataInputStream(new BufferedInputStream(in));
        }

        private int rawByte() throws IOException {
            while (blockPos >= block.length) {
                int len = in.readInt();
                if (len <= 0 || len > MAX_BLOCK) throw new ProtocolException("bad block length " + len);
                block = new byte[len];
                in.readFully(block);
                blockPos = 0;
            }
            return block[blockPos++] & 0xFF;
        }

        /** The next byte of the LZSS layer. */
        private int token() throws IOException {
            while (matchLeft == 0) {
                if (flagBit == 16) {
                    flags = rawByte() << 8;
                    flags |= rawByte();
                    flagBit = 0;
                }
                if ((flags >> flagBit++ & 1) == 0) {
                    int b = rawByte();
                    window[outPos++ & 0xFFF] = (byte) b;
                    return b;
                }
                int b1 = rawByte(), b2 = rawByte();
                int length = (b1 & 0x0F) + 3, dist = (b1 >> 4 | b2 << 4) + 1;
                if (length == 18 && dist == 1) {   // end of a message: start afresh
                    outPos = matchLeft = runLeft = 0;
                    flagBit = 16;
                    pairMode = pendingZero = false;
                } else if (dist > outPos) {
                    throw new ProtocolException("match reaches before the message start");
                } else {
                    matchPos = outPos - dist;
                    matchLeft = length;
                }
            }
            matchLeft--;
            byte b = window[matchPos++ & 0xFFF];
            window[outPos++ & 0xFFF] = b;
            return b & 0xFF;
        }

        /** The next value byte, after the escape layer. */
        private int symbol() throws IOException {
            while (true) {
                if (runLeft > 0) {
                    runLeft--;
                    return runValue;
                }
                if (pendingZero) {
                    pendingZero = false;
                    return 0;
                }
                int t = token();
                if (pairMode) {
                    if (t == 31) {
                        pairMode = false;
                        continue;
                    }
                    pendingZero = true;
                    return t;
                }
                if (t == 30) {
                    int k = token();
                    if (k < 2) return 30 + k;
                    runValue = token();
                    runLeft = k + 1;
                    return runValue;
                }
                if (t != 31) return t;
                pairMode = true;
            }
        }

        int readByte() throws IOException { return (byte) symbol(); }
        short readShort() throws IOException { return (short) readNumber(2); }
        int readInt() throws IOException { return (int) readNumber(4); }
        long readLong() throws IOException { return readNumber(8); }

        /** Big-endian. */
        long readNumber(int size) throws IOException {
            long v = 0;
            for (int i = 0; i < size; i++) v = v << 8 | symbol();
            return v;
        }

        String readString() throws IOException {
            StringBuilder sb = new StringBuilder();
            while (true) {
                int lo = symbol(), hi = symbol();
                if (lo == 0 && hi == 0) return sb.toString();
                if (sb.length() >= MAX_STRING) throw new ProtocolException("string too long");
                sb.append((char) (hi << 8 | lo));
            }
        }
    }
}
