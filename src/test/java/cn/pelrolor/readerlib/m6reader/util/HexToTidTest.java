/*
 * Unit test that pins HexToTid.HexTid's output for one fixed four-byte TID, so any change to how
 * it splits the bits fails here.
 */
package cn.pelrolor.readerlib.m6reader.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class HexToTidTest {

    /**
     * E2 80 11 05: 111000|10 100|00000 000100|01 00000101 gives 56, 20, 0004 and 0261.
     */
    @Test
    public void tidBecomesItsDecimalForm() {
        assertEquals("562000040261", HexToTid.HexTid(new byte[]{(byte) 0xE2, (byte) 0x80, 0x11, 0x05}));
    }
}
