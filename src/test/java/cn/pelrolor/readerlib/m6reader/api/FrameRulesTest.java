package cn.pelrolor.readerlib.m6reader.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import cn.pelrolor.readerlib.m6reader.active.MR3100Code;
import cn.pelrolor.readerlib.m6reader.exception.ParametersException;
import cn.pelrolor.readerlib.m6reader.uhf.MR6100API;
import cn.pelrolor.readerlib.m6reader.uhf.MR6100Code;

import java.util.Date;

import org.junit.Test;

/**
 * The rules that every frame and conversion of the protocol rests on.
 */
public class FrameRulesTest {

    private static void assertRequest(byte[] frame, int cmd, byte... pars) {
        assertEquals(10, frame[0]);
        assertEquals((byte) 0xFF, frame[1]);
        assertEquals(pars.length + 2, frame[2]);
        assertEquals((byte) cmd, frame[3]);
        byte[] got = new byte[pars.length];
        System.arraycopy(frame, 4, got, 0, got.length);
        assertArrayEquals(pars, got);
        assertEquals(pars.length + 5, frame.length);
        int sum = 0;
        for (byte b : frame) {
            sum += b;
        }
        assertEquals(0, sum & 0xFF);
    }

    @Test
    public void requestFramesCarryHeadAddressLengthCommandParametersAndChecksum() {
        assertRequest(MR6100Code.SetRfPower(new byte[]{20, 21, 22, (byte) 0xC8}), 0x25, (byte) 20, (byte) 21, (byte) 22, (byte) 0xC8);
        assertRequest(MR6100Code.GetRfPower(), 0x26);
        assertRequest(MR3100Code.SetBaudRate((byte) 1, (byte) 4), 0x20, (byte) 1, (byte) 4);
        assertRequest(MR6100Code.openBuzz(), 0x23, (byte) 1);
        assertRequest(MR6100Code.closeBuzz(), 0x23, (byte) 0);
        assertArrayEquals(MR6100Code.closeBuzz(), MR6100Code.SetBuzz(0));
    }

    @Test
    public void checkRcvAcceptsOnlyAnIntactReplyOfThreeBytesOrMore() {
        byte[] reply = {(byte) 0xE0, 0x00, 0x04, 0x00, 0x02, 0x01, 0x19};
        assertTrue(MRReaderAPI.CheckRcv(reply));
        reply[4] = 0x03;
        assertFalse(MRReaderAPI.CheckRcv(reply));
        assertFalse(MRReaderAPI.CheckRcv(new byte[]{0x01, (byte) 0xFF}));
        assertFalse(MRReaderAPI.CheckRcv(null));
    }

    @Test
    public void conversionsReadUnsignedBigEndianAndKeepTheFirstByte() {
        assertEquals(300, MRReader.hexTo10(new byte[]{0x01, 0x2C}));
        assertEquals(255, MRReader.hexTo10(new byte[]{(byte) 0xFF}));
        assertEquals((byte) 0xC8, MRReader.IntToHex(200));
        assertEquals(0x01, MRReader.IntToHex(300));
        assertArrayEquals(new byte[]{0x01, 0x2C}, MRReader.IntToHexS(300));
    }

    @Test
    public void timeBytesRoundTripAndRefuseAnImpossibleHour() {
        Date d = new Date((System.currentTimeMillis() / 1000) * 1000);
        byte[] t = MRReader.getByteTime(d);
        assertEquals(7, t.length);
        assertEquals(d, MRReader.getDate(t));
        t[4] = 25;
        assertNull(MRReader.getDate(t));
    }

    @Test
    public void parametersOutOfRangeAreRefusedBeforeSending() {
        assertThrows(ParametersException.class, () -> MR6100Code.SetFrequency(3));
        assertThrows(ParametersException.class, () -> MR6100Code.GetInPort(2));
        assertThrows(ParametersException.class, () -> new MR6100API().SetOutPort(3, 0));
        assertThrows(ParametersException.class, () -> new MR6100API().SetOutPort(0, 2));
    }
}
