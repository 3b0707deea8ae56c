package standin;

import static cn.pelrolor.readerlib.m6reader.api.MRReaderAPI.ERR_CMD_ERR;
import static cn.pelrolor.readerlib.m6reader.api.MRReaderAPI.ERR_GENERAL_ERR;
import static cn.pelrolor.readerlib.m6reader.api.MRReaderAPI.ERR_LOCK_FAILED;
import static cn.pelrolor.readerlib.m6reader.api.MRReaderAPI.ERR_NONE;
import static cn.pelrolor.readerlib.m6reader.api.MRReaderAPI.ERR_NO_TAG;
import static cn.pelrolor.readerlib.m6reader.api.MRReaderAPI.ERR_PAR_GET_FAILED;
import static cn.pelrolor.readerlib.m6reader.api.MRReaderAPI.ERR_PAR_SET_FAILED;
import static cn.pelrolor.readerlib.m6reader.api.MRReaderAPI.ERR_READ_FAILED;
import static cn.pelrolor.readerlib.m6reader.api.MRReaderAPI.ERR_WRITE_FAILED;

import cn.pelrolor.readerlib.m6reader.util.DecoderException;
import cn.pelrolor.readerlib.m6reader.util.Hex;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * STAND-IN for the RFID reader, a device that is not here. It answers the request frames that
 * MR6100Code / MR3100Code build (head 0x0A, address, length, command, parameters, checksum) with one
 * reply frame each (head 0xE0, the request's address, length, status byte, data, checksum; all
 * bytes sum to 0 mod 256, the length counts status, data and checksum), computed from its state:
 * settings, the tags its caller puts in the field, the ID buffer and the external buffer. It serves
 * TCP on loopback (listen) and, through UsbStandIn, the CP2102 bridge. Gen2 memory banks are 0
 * (kill then access password), 1 (the EPC itself, from word 0), 2 (TID) and 3 (user); addresses
 * and counts are in words, select pointers and lengths in bits. ISO 6B tags have 256 bytes, the
 * UID in the first eight.
 */
public class StandInReader {

    /** A Gen2 tag; what its caller does not set starts at zero. */
    public static class Gen2Tag {
        public final byte[][] bank = {new byte[8], null, new byte[8], new byte[16]};
        public final int[] lock = new int[4];
        public boolean killed;

        Gen2Tag(byte[] epc) {
            bank[1] = epc;
        }
    }

    /** An ISO 18000-6B tag: 256 bytes of memory, a lock flag a byte. */
    public static class IsoTag {
        public final byte[] uid;
        public final byte[] mem = new byte[256];
        public final boolean[] locked = new boolean[256];

        IsoTag(byte[] uid) {
            this.uid = uid;
            System.arraycopy(uid, 0, mem, 0, 8);
        }
    }

    public final List<Gen2Tag> gen2Tags = new ArrayList<>();
    public final List<IsoTag> isoTags = new ArrayList<>();
    public final List<byte[]> activeRecords = new ArrayList<>();
    /** Antennas that have an antenna attached, one bit each (antenna 1 is bit 0). */
    public int connectedAntennas = 0x0F;
    /** Levels on the reader's two input pins. */
    public final byte[] inPorts = new byte[2];
    public final byte[] outPorts = new byte[3];
    /** Whether the buzzer is on (command 0x23, 1 on and 0 off). */
    public boolean buzzer;

    private final byte[] version;
    private final byte[] power = {30, 30, 30, 30};
    private final byte[] ip = {127, 0, 0, 1, (byte) 255, 0, 0, 0, 127, 0, 0, 1, 0, 100};
    private byte baud, frequency, testMode, fastMode, sensitivity = 50;
    private int workAntennas = 0x01;
    private long rtcOffset;
    private boolean activeReading;
    private int selBank, selPtr, selLen;
    private byte[] selMask;
    private final List<byte[]> idBuffer = new ArrayList<>();
    private final List<byte[]> externalBuffer = new ArrayList<>();
    private ServerSocket server;

    public StandInReader(int major, int minor) {
        version = new byte[]{(byte) major, (byte) minor};
    }

    public static byte[] hex(String s) {
        try {
            return Hex.decodeHex(s.toCharArray());
        } catch (DecoderException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public synchronized Gen2Tag addGen2Tag(String epc) {
        Gen2Tag t = new Gen2Tag(hex(epc));
        gen2Tags.add(t);
        return t;
    }

    public synchronized IsoTag addIsoTag(String uid) {
        IsoTag t = new IsoTag(hex(uid));
        isoTags.add(t);
        return t;
    }

    public synchronized void addActiveRecord(String record) {
        activeRecords.add(hex(record));
    }

    /**
     * Serves TCP on loopback, each connection on its own thread until the peer closes it.
     *
     * @param port 0 for any free port
     * @return the port listened on
     */
    public int listen(int port) throws IOException {
        server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        Thread t = new Thread(() -> {
            while (true) {
                try {
                    Socket s = server.accept();
                    new Thread(() -> serve(s)).start();
                } catch (IOException e) {
                    return;
                }
            }
        });
        t.setDaemon(true);
        t.start();
        return server.getLocalPort();
    }

    public void close() throws IOException {
        server.close();
    }

    private void serve(Socket s) {
        try (Socket c = s) {
            DataInputStream in = new DataInputStream(c.getInputStream());
            OutputStream out = c.getOutputStream();
            while (true) {
                while (in.readUnsignedByte() != 0x0A) {
                }
                byte[] f = new byte[3];
                f[0] = 0x0A;
                f[1] = in.readByte();
                f[2] = in.readByte();
                f = Arrays.copyOf(f, 3 + (f[2] & 0xFF));
                in.readFully(f, 3, f.length - 3);
                byte[] r = answer(f);
                if (r != null) {
                    out.write(r);
                    out.flush();
                }
            }
        } catch (IOException e) {
            // the peer closed the connection
        }
    }

    /**
     * @param f one whole request frame
     * @return the reply frame, or null for a frame whose checksum fails
     */
    public synchronized byte[] answer(byte[] f) {
        int sum = 0;
        for (byte b : f) {
            sum += b;
        }
        if (f.length < 5 || (sum & 0xFF) != 0) {
            return null;
        }
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        byte status;
        try {
            status = command(f[3] & 0xFF, Arrays.copyOfRange(f, 4, f.length - 1), data);
        } catch (IndexOutOfBoundsException e) {
            status = ERR_GENERAL_ERR;
            data.reset();
        }
        byte[] d = data.toByteArray();
        byte[] r = new byte[d.length + 5];
        r[0] = (byte) 0xE0;
        r[1] = f[1];
        r[2] = (byte) (d.length + 2);
        r[3] = status;
        System.arraycopy(d, 0, r, 4, d.length);
        for (int i = 0; i < r.length - 1; i++) {
            r[r.length - 1] -= r[i];
        }
        return r;
    }

    private byte command(int cmd, byte[] p, ByteArrayOutputStream out) {
        switch (cmd) {
            case 0x20: baud = p[p.length - 1]; return ERR_NONE;
            case 0x21: idBuffer.clear(); activeReading = false; return ERR_NONE;
            case 0x22: out.writeBytes(version); return ERR_NONE;
            case 0x23:
                if (p.length != 1) return ERR_PAR_SET_FAILED;
                buzzer = p[0] != 0;
                return ERR_NONE;
            case 0x24: return readerParameter(p[0] & 0xFF, out);
            case 0x25:
                if (p.length != 4) return ERR_PAR_SET_FAILED;
                System.arraycopy(p, 0, power, 0, 4);
                return ERR_NONE;
            case 0x26: out.writeBytes(power); return ERR_NONE;
            case 0x27:
                if (p[1] < 0 || p[1] > 2) return ERR_PAR_SET_FAILED;
                frequency = p[1];
                return ERR_NONE;
            case 0x28: out.write(0); out.write(frequency); return ERR_NONE;
            case 0x29: workAntennas = p[0] & 0x0F; return ERR_NONE;
            case 0x2A: out.write(workAntennas); out.write(connectedAntennas); return ERR_NONE;
            case 0x2B: out.writeBytes(ip); return ERR_NONE;
            case 0x2C:
                if (p.length != ip.length) return ERR_PAR_SET_FAILED;
                System.arraycopy(p, 0, ip, 0, ip.length);
                return ERR_NONE;
            case 0x2D: outPorts[p[0]] = p[1]; return ERR_NONE;
            case 0x2E: out.write(inPorts[p[0]]); return ERR_NONE;
            case 0x2F: testMode = p[0]; return ERR_NONE;
            case 0x15: fastMode = p[0]; return ERR_NONE;
            case 0x16: out.write(fastMode); return ERR_NONE;
            case 0x10: return setRtc(p);
            case 0x11: out.writeBytes(rtc()); return ERR_NONE;
            case 0x41: return handOut(idBuffer, p[0] & 0xFF, true, out);
            case 0x43: out.write(idBuffer.size() >> 8); out.write(idBuffer.size()); return ERR_NONE;
            case 0x44: idBuffer.clear(); return ERR_NONE;
            case 0x48: externalBuffer.clear(); return ERR_NONE;
            case 0x49: out.write(externalBuffer.size() >> 8); out.write(externalBuffer.size()); return ERR_NONE;
            case 0x4A: return handOut(externalBuffer, 255, false, out);
            default: return isoCommand(cmd, p, out);
        }
    }

    private byte isoCommand(int cmd, byte[] p, ByteArrayOutputStream out) {
        List<IsoTag> field = antenna() == 0 ? new ArrayList<>() : isoTags;
        IsoTag tag = field.isEmpty() ? null : field.get(0);
        if (cmd == 0x63 || cmd == 0x64 || cmd == 0x69 || cmd == 0x6A) {
            tag = null;
            for (IsoTag t : field) {
                if (Arrays.equals(t.uid, Arrays.copyOf(p, 8))) tag = t;
            }
        }
        // The byte address is the last parameter, or the one before the value in a write.
        int addr = p.length == 0 ? 0 : p[cmd == 0x62 || cmd == 0x64 ? p.length - 2 : p.length - 1] & 0xFF;
        switch (cmd) {
            case 0x60:
            case 0x61:
                if (addr + 8 > 256) return ERR_READ_FAILED;
                for (IsoTag t : field) {
                    enter(idBuffer, cmd == 0x60 ? t.uid : concat(t.uid, Arrays.copyOfRange(t.mem, addr, addr + 8)));
                }
                out.write(idBuffer.size());
                return field.isEmpty() ? ERR_NO_TAG : ERR_NONE;
            case 0x62:
            case 0x64:
                if (tag == null) return ERR_NO_TAG;
                if (tag.locked[addr]) return ERR_WRITE_FAILED;
                tag.mem[addr] = p[p.length - 1];
                return ERR_NONE;
            case 0x63:
                if (tag == null) return ERR_NO_TAG;
                if (addr + 8 > 256) return ERR_READ_FAILED;
                out.write(antenna());
                out.writeBytes(Arrays.copyOfRange(tag.mem, addr, addr + 8));
                return ERR_NONE;
            case 0x65:
            case 0x69:
                if (tag == null) return ERR_NO_TAG;
                tag.locked[addr] = true;
                return ERR_NONE;
            case 0x66:
            case 0x6A:
                if (tag == null) return ERR_NO_TAG;
                out.write(tag.locked[addr] ? 1 : 0);
                if (cmd == 0x6A) out.writeBytes(tag.uid);
                return ERR_NONE;
            default:
                return gen2Command(cmd, p, out);
        }
    }

    private byte gen2Command(int cmd, byte[] p, ByteArrayOutputStream out) {
        List<Gen2Tag> field = gen2Field();
        Gen2Tag tag = field.isEmpty() ? null : field.get(0);
        switch (cmd) {
            case 0x80:
            case 0x84:
                int bank = p.length > 2 ? p[0] : 2, word = p.length > 2 ? p[1] : 0, words = p.length > 2 ? p[2] : 2;
                for (Gen2Tag t : field) {
                    if (cmd == 0x84 && 2 * (word + words) > t.bank[bank].length) continue;
                    byte[] row = cmd == 0x80 ? t.bank[1] : concat(t.bank[1], Arrays.copyOfRange(t.bank[bank], 2 * word, 2 * (word + words)));
                    enter(idBuffer, row);
                    enter(externalBuffer, row);
                }
                out.write(idBuffer.size() >> 8);
                out.write(idBuffer.size());
                return field.isEmpty() ? ERR_NO_TAG : ERR_NONE;
            case 0x81: return ERR_NONE;
            case 0x83:
                if (tag == null) return ERR_NO_TAG;
                byte status = ERR_GENERAL_ERR;
                for (Gen2Tag t : field) {
                    if (Arrays.equals(Arrays.copyOf(t.bank[0], 4), Arrays.copyOf(p, 4))) {
                        t.killed = true;
                        status = ERR_NONE;
                    }
                }
                return status;
            case 0x85:
                if (tag == null) return ERR_NO_TAG;
                byte result = ERR_NONE;
                for (Gen2Tag t : field) {
                    if (!write(t, p[0], p[1], Arrays.copyOfRange(p, 3, 3 + p[2]), false)) result = ERR_WRITE_FAILED;
                }
                return result;
            case 0x88:
            case 0x89:
            case 0x8A:
                if (tag == null) return ERR_NO_TAG;
                boolean granted = Arrays.equals(Arrays.copyOfRange(tag.bank[0], 4, 8), Arrays.copyOf(p, 4));
                if (cmd == 0x88) {
                    int from = 2 * p[5], to = from + 2 * p[6];
                    if (!granted || to > tag.bank[p[4]].length) return ERR_READ_FAILED;
                    out.writeBytes(Arrays.copyOfRange(tag.bank[p[4]], from, to));
                    return ERR_NONE;
                }
                if (cmd == 0x89) {
                    return granted && write(tag, p[4], p[5], Arrays.copyOfRange(p, 6, 8), true) ? ERR_NONE : ERR_WRITE_FAILED;
                }
                if (!granted || tag.lock[p[4]] >= 2) return ERR_LOCK_FAILED;
                tag.lock[p[4]] = p[5];
                return ERR_NONE;
            case 0x8F:
                if (p[4] > 8 * (p.length - 5)) return ERR_PAR_SET_FAILED;
                selBank = p[1];
                selPtr = ((p[2] & 0xFF) << 8) | (p[3] & 0xFF);
                selLen = p[4] & 0xFF;
                selMask = Arrays.copyOfRange(p, 5, p.length);
                return ERR_NONE;
            default:
                return activeCommand(cmd, p, out);
        }
    }

    private byte activeCommand(int cmd, byte[] p, ByteArrayOutputStream out) {
        switch (cmd) {
            case 0x90:
                for (byte[] r : activeRecords) {
                    enter(idBuffer, r);
                }
                activeReading = true;
                return ERR_NONE;
            case 0x91: activeReading = false; return ERR_NONE;
            case 0x9D: out.write(activeReading ? 1 : 0); return ERR_NONE;
            case 0x9A:
                List<byte[]> read = activeReading ? activeRecords : new ArrayList<>();
                out.write(read.size());
                read.forEach(out::writeBytes);
                return ERR_NONE;
            case 0x9B: sensitivity = p[0]; return ERR_NONE;
            case 0x9C: out.write(sensitivity); return ERR_NONE;
            default: return ERR_CMD_ERR;
        }
    }

    /** The first working antenna (1 to 4) that has an antenna attached, 0 for none. */
    private int antenna() {
        int live = workAntennas & connectedAntennas;
        return live == 0 ? 0 : Integer.numberOfTrailingZeros(live) + 1;
    }

    private List<Gen2Tag> gen2Field() {
        List<Gen2Tag> field = new ArrayList<>();
        for (Gen2Tag t : gen2Tags) {
            if (!t.killed && antenna() != 0 && selected(t)) field.add(t);
        }
        return field;
    }

    private boolean selected(Gen2Tag t) {
        byte[] bank = t.bank[selBank];
        for (int i = 0; i < selLen; i++) {
            int b = selPtr + i;
            if (b / 8 >= bank.length || ((bank[b / 8] >> (7 - b % 8)) & 1) != ((selMask[i / 8] >> (7 - i % 8)) & 1)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Writes from a word address. Lock levels: 0 open, 1 locked (writable with the access password),
     * 2 open for good, 3 locked for good.
     */
    private static boolean write(Gen2Tag t, int bank, int word, byte[] value, boolean secured) {
        if (t.lock[bank] == 3 || t.lock[bank] == 1 && !secured || 2 * word + value.length > t.bank[bank].length) {
            return false;
        }
        System.arraycopy(value, 0, t.bank[bank], 2 * word, value.length);
        return true;
    }

    /** A row is the antenna then the data; the same row enters a buffer once. */
    private void enter(List<byte[]> buffer, byte[] data) {
        byte[] row = concat(new byte[]{(byte) antenna()}, data);
        for (byte[] r : buffer) {
            if (Arrays.equals(r, row)) return;
        }
        buffer.add(row);
    }

    /** Up to max rows, each after its length byte; handed-out rows leave the buffer if take. */
    private static byte handOut(List<byte[]> buffer, int max, boolean take, ByteArrayOutputStream out) {
        int n = Math.min(max, buffer.size());
        out.write(n);
        for (int i = 0; i < n; i++) {
            byte[] row = take ? buffer.remove(0) : buffer.get(i);
            out.write(row.length);
            out.writeBytes(row);
        }
        return ERR_NONE;
    }

    private byte readerParameter(int addr, ByteArrayOutputStream out) {
        byte[] table = concat(new byte[]{baud, sensitivity, frequency, (byte) workAntennas, testMode}, concat(power, ip));
        if (addr >= table.length) return ERR_PAR_GET_FAILED;
        out.write(table[addr]);
        return ERR_NONE;
    }

    private byte setRtc(byte[] p) {
        Calendar c = Calendar.getInstance();
        c.setLenient(false);
        c.set(((p[0] & 0xFF) << 8) | (p[1] & 0xFF), p[2] - 1, p[3], p[4], p[5], p[6]);
        c.set(Calendar.MILLISECOND, 0);
        try {
            rtcOffset = c.getTimeInMillis() - System.currentTimeMillis();
        } catch (IllegalArgumentException e) {
            return ERR_PAR_SET_FAILED;
        }
        return ERR_NONE;
    }

    private byte[] rtc() {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(System.currentTimeMillis() + rtcOffset);
        int y = c.get(Calendar.YEAR);
        return new byte[]{(byte) (y >> 8), (byte) y, (byte) (c.get(Calendar.MONTH) + 1), (byte) c.get(Calendar.DATE),
                (byte) c.get(Calendar.HOUR_OF_DAY), (byte) c.get(Calendar.MINUTE), (byte) c.get(Calendar.SECOND)};
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] r = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, r, a.length, b.length);
        return r;
    }
}
