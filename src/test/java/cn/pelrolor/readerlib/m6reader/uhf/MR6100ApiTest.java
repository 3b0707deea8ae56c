package cn.pelrolor.readerlib.m6reader.uhf;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cn.pelrolor.readerlib.m6reader.api.MRReaderAPI;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInReader;

/**
 * The UHF reader's jobs through MR6100API against the stand-in reader.
 */
@RunWith(RobolectricTestRunner.class)
public class MR6100ApiTest {

    private static final byte[] UID1 = StandInReader.hex("E004015012345678");
    private static final byte[] UID2 = StandInReader.hex("E004015087654321");

    private final StandInReader reader = new StandInReader(3, 7);
    private final MR6100API m6 = new MR6100API();

    @Before
    public void connect() throws Exception {
        assertTrue(m6.TcpConnectReader(InetAddress.getLoopbackAddress().getHostAddress(), reader.listen(0)));
    }

    @After
    public void close() throws Exception {
        m6.TcpCloseConnect();
        reader.close();
    }

    private static byte[] tail(byte[] row, int from) {
        return Arrays.copyOfRange(row, from, row.length);
    }

    @Test
    public void setupIsSetThenReadBack() throws Exception {
        assertEquals(0, m6.SetBaudRate(4));
        assertEquals(0, m6.ResetReader());
        assertArrayEquals(new byte[]{0, 3, 7}, m6.getFirmwareVersion());
        assertEquals(0, m6.SetRfPower(new byte[]{10, 11, 12, 13}));
        assertArrayEquals(new byte[]{0, 10, 11, 12, 13}, m6.GetRfPower());
        assertEquals(0, m6.SetFrequency(1));
        assertArrayEquals(new byte[]{0, 1}, m6.GetFrequency());
        assertEquals(0, m6.SetIP("127.0.0.2", "255.0.0.0", "127.0.0.1"));
        assertArrayEquals(new byte[]{0, 127, 0, 0, 2, (byte) 255, 0, 0, 0, 127, 0, 0, 1}, m6.GetIP());
        reader.inPorts[1] = 1;
        assertArrayEquals(new byte[]{0, 1}, m6.GetInPort(1));
        assertEquals(0, m6.SetTestMode(1));
        assertEquals(0, m6.SetSingleFastTagMode(1));
        assertEquals(1, m6.GetSingleFastTagMode());
        Date set = new Date(System.currentTimeMillis() / 1000 * 1000 - 86_400_000L);
        assertEquals(0, m6.SetRTC(set));
        long moved = m6.GetRTC().getTime() - set.getTime();
        assertTrue(moved >= 0 && moved < 3000);
    }

    @Test
    public void outputPortAndAntennasReachTheReaderInBitOrder() throws Exception {
        assertEquals(0, m6.SetOutPort(2, 1));
        assertEquals(1, reader.outPorts[2]);
        reader.connectedAntennas = 0b0010;
        assertEquals(0, m6.SetAntenna(true, false, false, true));
        AntStatusItem as = m6.QueryAntenna();
        assertEquals(0, as.getQuery_success());
        assertTrue(as.getWorkant_a() && as.getWorkant_d() && !as.getWorkant_b() && !as.getWorkant_c());
        assertTrue(as.getAntStat_b() && !as.getAntStat_a() && !as.getAntStat_c() && !as.getAntStat_d());
    }

    @Test
    public void frequencyOutOfRangeGivesTwoWithoutAsking() {
        assertEquals(2, m6.SetFrequency(3));
    }

    @Test
    public void isoTagsAreIdentifiedWrittenReadAndLocked() {
        reader.addIsoTag("E004015012345678");
        reader.addIsoTag("E004015087654321");
        assertArrayEquals(new byte[]{0, 2}, m6.IsoMultiTagIdentify());
        List<byte[]> rows = m6.GetTagData();
        assertEquals(2, rows.size());
        assertArrayEquals(UID2, tail(rows.get(1), 2));
        assertEquals(0, m6.IsoWrite((byte) 8, (byte) 9));
        assertEquals(0, m6.IsoWriteWithUID(UID2, (byte) 9, (byte) 0x55));
        byte[] r = m6.IsoReadWithUID(UID1, (byte) 8);
        assertEquals(0, r[0]);
        assertEquals(9, r[2]);
        assertEquals(0, m6.IsoMultiTagRead((byte) 8)[0]);
        rows = m6.GetTagData();
        assertEquals(0x55, rows.get(1)[11]);
        assertEquals(0, m6.IsoLock((byte) 8));
        assertArrayEquals(new byte[]{0, 1}, m6.IsoQueryLock((byte) 8));
        assertEquals(MRReaderAPI.ERR_WRITE_FAILED, m6.IsoWrite((byte) 8, (byte) 1));
        assertEquals(0, m6.IsoLockWithUID(UID2, (byte) 3));
        assertArrayEquals(new byte[]{0, 1}, m6.IsoQueryLockWithUID(UID2, (byte) 3));
        assertArrayEquals(new byte[]{0, 0}, m6.IsoQueryLockWithUID(UID2, (byte) 4));
    }

    @Test
    public void gen2TagsAreInventoriedWrittenAndReadBack() {
        reader.addGen2Tag("E28011052000AB12CD34EF56").bank[2] = StandInReader.hex("E2801105");
        reader.addGen2Tag("300833B2DDD90140").bank[2] = StandInReader.hex("E2801106");
        assertEquals(0, m6.ClearIDBuffer());
        assertArrayEquals(new byte[]{0, 0, 2}, m6.Gen2MultiTagInventory());
        assertEquals(Long.valueOf(2), m6.QueryIDCount());
        List<byte[]> rows = m6.GetTagData();
        assertArrayEquals(StandInReader.hex("E28011052000AB12CD34EF56"), tail(rows.get(0), 2));
        assertArrayEquals(StandInReader.hex("300833B2DDD90140"), tail(rows.get(1), 2));
        assertEquals(Long.valueOf(2), m6.GetExternalBufferCount());
        assertEquals(2, m6.GetExternalBufferData().size());
        assertEquals(0, m6.ClearExternalBuffer());
        assertEquals(Long.valueOf(0), m6.GetExternalBufferCount());
        assertEquals(0, m6.Gen2MutiTagWrite((byte) 3, (byte) 1, new byte[]{1, 2, 3, 4}));
        assertArrayEquals(new byte[]{0, 0, 2}, m6.Gen2MultiTagRead(new byte[]{3, 1, 2}));
        rows = m6.GetTagData();
        assertArrayEquals(StandInReader.hex("300833B2DDD9014001020304"), tail(rows.get(1), 2));
        assertArrayEquals(new byte[]{0, 0, 2}, m6.Gen2MultiTagRead(new byte[]{}));
        assertArrayEquals(StandInReader.hex("E2801106"), tail(m6.GetTagData().get(1), 10));
        assertEquals(0, m6.Gen2MultiTagInventoryStop());
        byte[] raw = m6.sendBytes(new byte[]{0x43});
        assertTrue(MRReaderAPI.CheckRcv(raw));
        assertEquals(0, raw[5]);
    }

    @Test
    public void gen2SecuredCommandsNeedTheAccessPasswordAndKillRemovesTheTag() {
        StandInReader.Gen2Tag tag = reader.addGen2Tag("E28011052000AB12CD34EF56");
        System.arraycopy(new byte[]{0, 0, 0, 7, 0, 0, 0, 9}, 0, tag.bank[0], 0, 8);
        byte[] ap = {0, 0, 0, 9};
        assertEquals(MRReaderAPI.ERR_WRITE_FAILED, m6.Gen2SecuredWrite(new byte[4], (byte) 3, (byte) 0, new byte[]{5, 6}));
        assertEquals(MRReaderAPI.ERR_READ_FAILED, m6.Gen2SecuredRead(new byte[4], (byte) 3, (byte) 0, (byte) 1)[0]);
        assertEquals(0, m6.Gen2SecuredLock(ap, (byte) 3, (byte) 1));
        assertEquals(MRReaderAPI.ERR_WRITE_FAILED, m6.Gen2MutiTagWrite((byte) 3, (byte) 0, new byte[]{5, 6}));
        assertEquals(0, m6.Gen2SecuredWrite(ap, (byte) 3, (byte) 0, new byte[]{5, 6}));
        assertArrayEquals(new byte[]{0, 5, 6}, m6.Gen2SecuredRead(ap, (byte) 3, (byte) 0, (byte) 2));
        assertEquals(0, m6.Gen2Kill(new byte[]{0, 0, 0, 7}));
        assertEquals(MRReaderAPI.ERR_NO_TAG, m6.Gen2MultiTagInventory()[0]);
    }

    @Test
    public void selectConfigKeepsLaterInventoriesToItsMask() {
        assertArrayEquals(new byte[]{10, -1, 9, (byte) 0x8F, 0, 1, 0, 8, 12, 0x30, 0x08},
                Arrays.copyOf(MR6100Code.Gen2SelectConfig((byte) 0, (byte) 1, new byte[]{8}, (byte) 12, new byte[]{0x30, 0x08}), 11));
        reader.addGen2Tag("E28011052000AB12CD34EF56");
        reader.addGen2Tag("300833B2DDD90140");
        assertEquals(0, m6.Gen2SelectConfig((byte) 0, (byte) 1, new byte[]{0, 0}, (byte) 12, new byte[]{0x30, 0x08}));
        assertArrayEquals(new byte[]{0, 0, 1}, m6.Gen2MultiTagInventory());
        List<byte[]> rows = m6.GetTagData();
        assertEquals(1, rows.size());
        assertFalse(rows.get(0)[2] == (byte) 0xE2);
    }

    @Test
    public void aReaderThatNeverAnswersGivesMinusOneAsTheStatus() throws Exception {
        // Connections wait in the backlog, never accepted, so no reply comes within the polling window.
        try (ServerSocket silent = new ServerSocket(0, 8, InetAddress.getLoopbackAddress())) {
            ExecutorService pool = Executors.newFixedThreadPool(6);
            List<Future<byte[]>> replies = pool.invokeAll(List.<Callable<byte[]>>of(
                    () -> connectedTo(silent).GetIP(),
                    () -> connectedTo(silent).GetInPort(1),
                    () -> connectedTo(silent).IsoMultiTagIdentify(),
                    () -> connectedTo(silent).IsoMultiTagRead((byte) 8),
                    () -> connectedTo(silent).Gen2MultiTagRead(new byte[]{}),
                    () -> connectedTo(silent).Gen2SecuredRead(new byte[4], (byte) 3, (byte) 0, (byte) 1)));
            for (Future<byte[]> reply : replies) {
                assertEquals(-1, reply.get()[0]);
            }
            pool.shutdown();
        }
    }

    private static MR6100API connectedTo(ServerSocket server) throws Exception {
        MR6100API m = new MR6100API();
        assertTrue(m.TcpConnectReader(InetAddress.getLoopbackAddress().getHostAddress(), server.getLocalPort()));
        return m;
    }
}
