package cn.pelrolor.readerlib.m6reader.util;

/**
 * Public forms of the byte conversions that the readers' replies need.
 */
public class HexUtil {

    /**
     * The byte as unsigned, 0 to 255.
     */
    public static int hexTo10(byte b) {
        return b & 0xFF;
    }

    /**
     * The bytes as one unsigned big-endian number, e.g. {0x01, 0x2C} gives 300.
     */
    public static int hexTo10(byte[] b) {
        int value = 0;
        for (byte x : b) {
            value = (value << 8) | (x & 0xFF);
        }
        return value;
    }

    /**
     * The first byte of the value's even-length hex form, as MRReader.IntToHex gives it: 0 to 255
     * map to themselves.
     */
    public static byte IntToHex(int i) {
        String hs = Integer.toHexString(i);
        return (byte) Integer.parseInt(hs.substring(0, 2 - hs.length() % 2), 16);
    }
}
