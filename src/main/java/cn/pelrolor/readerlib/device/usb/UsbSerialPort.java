package cn.pelrolor.readerlib.device.usb;

import android.hardware.usb.UsbDeviceConnection;

import java.io.IOException;

/**
 * One serial port of a USB-serial bridge.
 */
public interface UsbSerialPort {
    public static final int STOPBITS_1 = 1;
    public static final int PARITY_NONE = 0;

    public UsbSerialDriver getDriver();

    public void open(UsbDeviceConnection connection) throws IOException;

    public void setParameters(int baudRate, int dataBits, int stopBits, int parity) throws IOException;

    public int write(byte[] src, int timeoutMillis) throws IOException;

    /**
     * @return the count of bytes read into dest, 0 when none came before the timeout
     */
    public int read(byte[] dest, int timeoutMillis) throws IOException;

    public void close() throws IOException;
}
