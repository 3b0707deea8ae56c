package cn.pelrolor.readerlib.device.usb;

import cn.pelrolor.readerlib.m6reader.util.Hex;

/**
 * Hex text of the bytes that cross the port, for the log.
 */
public class HexDump {

    /**
     * Upper-case hex; null gives an empty string, so a missing reply can be logged.
     */
    public static String bytes2HexString(byte[] data) {
        if (data == null) {
            return "";
        }
        return Hex.encodeHexString(data).toUpperCase();
    }
}
