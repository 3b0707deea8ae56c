package cn.pelrolor.readerlib.m6reader.active;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import standin.StandInReader;

/**
 * The active-tag reader's jobs through MR3100API against the stand-in reader.
 */
public class MR3100ApiTest {

    private final StandInReader reader = new StandInReader(2, 5);
    private final MR3100API m3 = new MR3100API();

    @Before
    public void connect() throws Exception {
        assertTrue(m3.TcpConnectReader(InetAddress.getLoopbackAddress().getHostAddress(), reader.listen(0)));
    }

    @After
    public void close() throws Exception {
        m3.TcpCloseConnect();
        reader.close();
    }

    @Test
    public void setupIsSetThenReadBack() {
        assertArrayEquals(new byte[]{0, 2, 5}, m3.getFirmwareVersion());
        assertEquals(0, m3.ResetReader());
        assertEquals(0, m3.SetBaudRate((byte) 1, (byte) 4));
        assertEquals(0, m3.SetIP("127.0.0.2", "255.0.0.0", "127.0.0.1", 300));
        assertArrayEquals(new byte[]{0, 127, 0, 0, 2, (byte) 255, 0, 0, 0, 127, 0, 0, 1}, m3.GetIP());
        assertEquals(0, m3.SetSensitivity((byte) 40));
        assertArrayEquals(new byte[]{0, 40}, m3.GetSensitivity());
        assertArrayEquals(new byte[]{0, 40}, m3.GetReaderParameter((byte) 1));
    }

    @Test
    public void activeTagsAreReadWhileIdentifying() {
        reader.addActiveRecord("0100000001110A141E28");
        reader.addActiveRecord("0100000002120B151F29");
        assertEquals(0, m3.AcMultiTagIdentify());
        assertArrayEquals(new byte[]{0, 1}, m3.RDStatus());
        List<byte[]> records = m3.ActiveGetData();
        assertEquals(2, records.size());
        assertArrayEquals(StandInReader.hex("0100000002120B151F29"), records.get(1));
        List<byte[]> rows = m3.GetTagData();
        assertEquals(2, rows.size());
        assertEquals(11, rows.get(0)[0]);
        assertEquals(0, m3.ClearIDBuffer());
        assertEquals(0, m3.AcStopWork());
        assertArrayEquals(new byte[]{0, 0}, m3.RDStatus());
        assertEquals(0, m3.ActiveGetData().size());
        assertEquals(0, m3.sendBytes(new byte[]{(byte) 0x9D})[4]);
    }

    private static MR3100API connectedTo(ServerSocket server) throws Exception {
        MR3100API m = new MR3100API();
        assertTrue(m.TcpConnectReader(InetAddress.getLoopbackAddress().getHostAddress(), server.getLocalPort()));
        return m;
    }

    @Test
    public void aReaderThatNeverAnswersGivesTheFailureValues() throws Exception {
        // Connections wait in the backlog, never accepted, so no reply comes within the polling window.
        try (ServerSocket silent = new ServerSocket(0, 8, InetAddress.getLoopbackAddress())) {
            ExecutorService pool = Executors.newFixedThreadPool(4);
            Future<byte[]> ip = pool.submit(() -> connectedTo(silent).GetIP());
            Future<byte[]> status = pool.submit(() -> connectedTo(silent).RDStatus());
            Future<byte[]> sensitivity = pool.submit(() -> connectedTo(silent).GetSensitivity());
            Future<byte[]> parameter = pool.submit(() -> connectedTo(silent).GetReaderParameter((byte) 1));
            assertEquals(-1, ip.get()[0]);
            assertEquals(-1, status.get()[0]);
            assertEquals(-1, sensitivity.get()[0]);
            assertNull(parameter.get());
            pool.shutdown();
        }
    }

    @Test
    public void aReplyThatArrivesInTwoPiecesIsJoined() throws Exception {
        byte[] reply = reader.answer(MR3100Code.getFirmwareVersion());
        try (ServerSocket split = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            new Thread(() -> {
                try (Socket s = split.accept()) {
                    s.getInputStream().readNBytes(5);
                    s.getOutputStream().write(reply, 0, 3);
                    Thread.sleep(300);
                    s.getOutputStream().write(reply, 3, reply.length - 3);
                    s.getInputStream().read();
                } catch (Exception e) {
                    // the test's client closed
                }
            }).start();
            MR3100API m = connectedTo(split);
            assertArrayEquals(new byte[]{0, 2, 5}, m.getFirmwareVersion());
            m.TcpCloseConnect();
        }
    }
}
