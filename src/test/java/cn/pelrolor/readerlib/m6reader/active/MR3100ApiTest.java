package cn.pelrolor.readerlib.m6reader.active;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.InetAddress;
import java.util.List;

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
}
