/*
 * PcSyncStandIn - a plain stand-in for the PC program that the phone app syncs with over
 * Bluetooth SPP (a host program that is not rebuilt here).
 *
 * It only keeps the files the phone uploads (their names and bytes) and sends them back
 * unchanged in the same sync, so a sync loses nothing. It speaks the PC side of the byte
 * sequence in protocols.md section 3 (phone side: BluetoothSync.run). When the phone has no
 * database (it sends byte 3 instead of a file list), the files kept from the last sync are
 * sent back. The files live in a folder (first argument, default "pc-files"), with
 * "index.txt" listing them in upload order.
 *
 * Run (JDK 17 single-file source mode, BlueCove 2.1.0 + its emulated radio):
 *   java -cp bluecove-2.1.0.jar:bluecove-emu-2.1.0.jar -Dbluecove.stack=emulator \
 *        stubs/PcSyncStandIn.java [folder]
 * With the emulator stack, it joins the emulator server already listening at
 * bluecove.emu.rmiRegistryHost:bluecove.emu.rmiRegistryPort (default localhost:8090), or
 * else starts that server in its own JVM. Set -Dbluecove.emu.rmiRegistry=true/false to
 * force either. Other programs join with -Dbluecove.stack=emulator (same host/port).
 */
import java.io.*;
import java.nio.file.*;
import java.util.*;
import javax.bluetooth.*;
import javax.microedition.io.*;

public class PcSyncStandIn {
    static final String UUID_TEXT = "16D80E649DC44a6aB2FE3C857AB009D2";
    // A: PC -> phone after the three header bytes. B: phone -> PC. D: PC -> phone before the
    // download. C: phone -> PC ("ok" string). Copied from BluetoothSync.run.
    static final byte[] A = {11,13,0,3,2,4,6,86,4,74,65,45,127,32,102,32,32,111,21,2,34,123,35,65,
        43,33,22,66,54,32,12,45,64,6,3,45,65,2,6,4,2,1,45,34,42,123,122,121,11,112,32,25,13,115,
        124,45,32,1,56,3,2,6};
    static final byte[] B = {113,11,103,32,23,4,6,86,4,74,65,45,43,32,102,32,32,111,21,2,34,123,
        35,65,43,33,22,66,54,32,12,45,64,6,3,45,65,12,16,4,112,1,45,34,42,123,122,121,101,112,32,
        25,35,15,124,45,32,1,56,13,12,16};
    static final byte[] D = {122,51,11,121,13,12,113,14,26,16,24,14,15,15,43,32,102,32,21,111,21,
        2,34,123,35,65,43,33,22,66,54,32,12,45,64,6,3,45,65,2,6,4,2,1,45,34,42,123,22,12,11,112,
        32,25,35,15,124,45,32,1,56,3,2,6};
    static final byte[] C = {0,127,22,24,33,56,113,98};
    static final byte MARK_FILE = 126, MARK_END = 127;

    public static void main(String[] args) throws Exception {
        File dir = new File(args.length > 0 ? args[0] : "pc-files");
        if (!dir.isDirectory() && !dir.mkdirs()) throw new IOException("cannot create " + dir);
        setUpEmulator();
        LocalDevice local = LocalDevice.getLocalDevice();
        local.setDiscoverable(DiscoveryAgent.GIAC);
        StreamConnectionNotifier notifier = (StreamConnectionNotifier) Connector.open(
            "btspp://localhost:" + UUID_TEXT + ";name=PcSyncStandIn");
        log("device " + local.getBluetoothAddress() + " discoverable, folder " + dir.getAbsolutePath());
        log("service " + local.getRecord(notifier).getConnectionURL(
            ServiceRecord.NOAUTHENTICATE_NOENCRYPT, false));
        for (int n = 1; ; n++) {
            log("waiting for the phone (sync " + n + ")");
            StreamConnection conn = notifier.acceptAndOpen();
            log("phone connected");
            try (DataInputStream in = conn.openDataInputStream();
                 DataOutputStream out = conn.openDataOutputStream()) {
                new Sync(dir, in, out).run();
                log("sync " + n + " done");
            } catch (Exception e) {
                log("sync " + n + " failed: " + e);
            } finally {
                try { conn.close(); } catch (IOException e) { }
            }
        }
    }

    /** With the emulator stack: join a running emulator server, or start one in this JVM. */
    static void setUpEmulator() {
        if (System.getProperty("bluecove.stack") == null) System.setProperty("bluecove.stack", "emulator");
        if (!"emulator".equals(System.getProperty("bluecove.stack"))) return;
        String host = System.getProperty("bluecove.emu.rmiRegistryHost", "localhost");
        String port = System.getProperty("bluecove.emu.rmiRegistryPort", "8090");
        if (System.getProperty("bluecove.emu.rmiRegistry") == null) {
            boolean running;
            try {
                java.rmi.registry.LocateRegistry.getRegistry(host, Integer.parseInt(port))
                    .lookup("BlueCoveRMIService");
                running = true;
            } catch (Exception e) {
                running = false;
            }
            System.setProperty("bluecove.emu.rmiRegistry", running ? "false" : "true");
        }
        if ("true".equals(System.getProperty("bluecove.emu.rmiRegistry"))) {
            if (System.getProperty("java.rmi.server.hostname") == null)
                System.setProperty("java.rmi.server.hostname", "localhost");
            log("starting the emulator server on port " + port);
        } else {
            log("joining the emulator server at " + host + ":" + port);
        }
    }

    static void log(String s) {
        System.out.println("[pc] " + s);
        System.out.flush();
    }

    /** One uploaded file: an 8-char ASCII name (e.g. N001.VCB / N001.TRE) and its bytes. */
    static final class FileData {
        final String name;
        final byte[] data;
        FileData(String name, byte[] data) { this.name = name; this.data = data; }
    }

    /** The PC side of one sync on an open connection. */
    static final class Sync {
        final File dir;
        final DataInputStream in;
        final DataOutputStream out;

        Sync(File dir, DataInputStream in, DataOutputStream out) {
            this.dir = dir; this.in = in; this.out = out;
        }

        void run() throws IOException {
            // 1. Header: h1, h2 (not 100), our protocol version (<= 1), then A.
            out.write(new byte[] {1, 1, 1});
            out.write(A);
            out.flush();
            log("sent header and A");
            // 2. Phone: its protocol version, 1, B.
            int version = in.readUnsignedByte();
            int one = in.readUnsignedByte();
            expect(B, "B");
            log("got phone version " + version + ", byte " + one + ", B ok");
            // 3. Upload: byte 3 = no database, byte 1 = a file list follows.
            int kind = in.readUnsignedByte();
            byte[] appVersion = new byte[5];
            in.readFully(appVersion);
            int uploadTotal = readIntLE();
            log("upload kind " + kind + ", app version " + appVersion[4] + ", total " + uploadTotal);
            List<FileData> files;
            if (kind == 3) {
                files = load();
                log("phone has no database; sending back " + files.size() + " kept files");
            } else if (kind == 1) {
                out.write(new byte[8]);
                out.flush();
                int count = in.readUnsignedByte();
                log("phone sends " + count + " files");
                files = new ArrayList<>();
                for (int i = 0; i < count; i++) {
                    FileData f = readFile();
                    files.add(f);
                    log("received " + f.name + " (" + f.data.length + " bytes)");
                }
                int end = in.readUnsignedByte();
                if (end != MARK_END) throw new IOException("expected 127 after the files, got " + end);
                out.write(new byte[8]);
                out.flush();
                expect(C, "C");
                log("upload complete, C ok");
                save(files);
            } else {
                throw new IOException("unknown upload kind " + kind);
            }
            // 4. Download header: D and the byte total the phone counts for its progress
            //    (13 per database header + all file bytes; it must be > 0 when files follow).
            int total = 0;
            for (int i = 0; i < files.size(); i++) {
                total += files.get(i).data.length + (i % 2 == 0 ? 13 : 0);
            }
            out.write(D);
            writeIntLE(total);
            out.flush();
            log("sent D, incoming total " + total);
            // 5. Phone: byte 1 and C (it has now wiped its data).
            int ready = in.readUnsignedByte();
            expect(C, "C");
            log("phone ready (" + ready + "), C ok");
            // 6. The files, VCB then TRE per database.
            out.write(files.size());
            for (FileData f : files) {
                out.write(MARK_FILE);
                out.write(f.name.getBytes("US-ASCII"));
                writeIntLE(f.data.length);
                out.write(f.data);
                out.flush();
                log("sent " + f.name + " (" + f.data.length + " bytes)");
            }
            // 7.-9. End marker, phone's C, our closing 8 bytes.
            out.write(MARK_END);
            out.flush();
            expect(C, "C");
            out.write(C);
            out.flush();
            log("phone confirmed, sent closing bytes");
        }

        FileData readFile() throws IOException {
            int mark = in.readUnsignedByte();
            if (mark != MARK_FILE) throw new IOException("expected 126 before a file, got " + mark);
            byte[] name = new byte[8];
            in.readFully(name);
            int len = readIntLE();
            if (len < 0) throw new IOException("bad file length " + len);
            byte[] data = new byte[len];
            in.readFully(data);
            return new FileData(checkName(new String(name, "ISO-8859-1")), data);
        }

        void expect(byte[] want, String what) throws IOException {
            byte[] got = new byte[want.length];
            in.readFully(got);
            if (!Arrays.equals(got, want)) throw new IOException(what + " mismatch: " + Arrays.toString(got));
        }

        int readIntLE() throws IOException {
            byte[] b = new byte[4];
            in.readFully(b);
            return (b[0] & 0xFF) | (b[1] & 0xFF) << 8 | (b[2] & 0xFF) << 16 | (b[3] & 0xFF) << 24;
        }

        void writeIntLE(int v) throws IOException {
            out.write(new byte[] {(byte) v, (byte) (v >> 8), (byte) (v >> 16), (byte) (v >> 24)});
        }

        /** Replaces the kept files with this upload; index.txt keeps the upload order. */
        void save(List<FileData> files) throws IOException {
            List<String> old = new ArrayList<>();
            Path index = dir.toPath().resolve("index.txt");
            if (Files.exists(index)) old = Files.readAllLines(index);
            for (String name : old) Files.deleteIfExists(dir.toPath().resolve(checkName(name)));
            List<String> names = new ArrayList<>();
            for (FileData f : files) {
                Files.write(dir.toPath().resolve(f.name), f.data);
                names.add(f.name);
            }
            Files.write(index, names);
            log("kept " + files.size() + " files in " + dir);
        }

        List<FileData> load() throws IOException {
            List<FileData> files = new ArrayList<>();
            Path index = dir.toPath().resolve("index.txt");
            if (!Files.exists(index)) return files;
            for (String name : Files.readAllLines(index)) {
                if (name.isEmpty()) continue;
                files.add(new FileData(checkName(name), Files.readAllBytes(dir.toPath().resolve(name))));
            }
            if (files.size() % 2 != 0) throw new IOException("index.txt must list VCB/TRE pairs");
            return files;
        }

        static String checkName(String name) throws IOException {
            if (!name.matches("[A-Za-z0-9._-]{8}")) throw new IOException("bad file name '" + name + "'");
            return name;
        }
    }
}
