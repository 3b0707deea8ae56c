package cn.pelrolor.readerlib.device.usb;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

/**
 * Driver for a Silicon Labs CP210x USB-to-UART bridge such as the CP2102: one serial port on the
 * device's first interface, set up with the CP210x vendor requests.
 */
public class Cp21xxSerialDriver implements UsbSerialDriver {

    private final UsbDevice mDevice;
    private final UsbSerialPort mPort = new Cp21xxSerialPort();

    public Cp21xxSerialDriver(UsbDevice device) {
        mDevice = device;
    }

    /**
     * The CP2102's vendor and product id, 10C4:EA60.
     */
    public static boolean supports(UsbDevice device) {
        return device.getVendorId() == 0x10C4 && device.getProductId() == 0xEA60;
    }

    @Override
    public UsbDevice getDevice() {
        return mDevice;
    }

    @Override
    public List<UsbSerialPort> getPorts() {
        return Collections.singletonList(mPort);
    }

    class Cp21xxSerialPort implements UsbSerialPort {
        private static final int REQTYPE_HOST_TO_DEVICE = 0x41;
        private static final int IFC_ENABLE = 0x00;
        private static final int SET_LINE_CTL = 0x03;
        private static final int SET_BAUDRATE = 0x1E;
        private static final int UART_ENABLE = 0x0001;
        private static final int UART_DISABLE = 0x0000;
        private static final int USB_TIMEOUT_MILLIS = 5000;

        private UsbDeviceConnection mConnection;
        private UsbInterface mInterface;
        private UsbEndpoint mReadEndpoint;
        private UsbEndpoint mWriteEndpoint;

        @Override
        public UsbSerialDriver getDriver() {
            return Cp21xxSerialDriver.this;
        }

        @Override
        public void open(UsbDeviceConnection connection) throws IOException {
            mInterface = mDevice.getInterface(0);
            if (!connection.claimInterface(mInterface, true)) {
                throw new IOException("Could not claim the interface");
            }
            mConnection = connection;
            for (int i = 0; i < mInterface.getEndpointCount(); i++) {
                UsbEndpoint ep = mInterface.getEndpoint(i);
                if (ep.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
                    if (ep.getDirection() == UsbConstants.USB_DIR_IN) {
                        mReadEndpoint = ep;
                    } else {
                        mWriteEndpoint = ep;
                    }
                }
            }
            control(IFC_ENABLE, UART_ENABLE, null);
        }

        private void control(int request, int value, byte[] data) throws IOException {
            int length = data == null ? 0 : data.length;
            if (connection().controlTransfer(REQTYPE_HOST_TO_DEVICE, request, value, 0, data, length, USB_TIMEOUT_MILLIS) < 0) {
                throw new IOException("Control request " + request + " failed");
            }
        }

        private UsbDeviceConnection connection() throws IOException {
            if (mConnection == null) {
                throw new IOException("Port not open");
            }
            return mConnection;
        }

        /**
         * Line control: data bits in the high byte, parity in bits 4 to 7, stop bits in bits 0 to 3
         * (0 for one stop bit, 2 for two).
         */
        @Override
        public void setParameters(int baudRate, int dataBits, int stopBits, int parity) throws IOException {
            control(SET_BAUDRATE, 0, new byte[]{(byte) baudRate, (byte) (baudRate >> 8), (byte) (baudRate >> 16), (byte) (baudRate >> 24)});
            control(SET_LINE_CTL, (dataBits << 8) | (parity << 4) | (stopBits == STOPBITS_1 ? 0 : 2), null);
        }

        @Override
        public int write(byte[] src, int timeoutMillis) throws IOException {
            int n = connection().bulkTransfer(mWriteEndpoint, src, src.length, timeoutMillis);
            if (n < 0) {
                throw new IOException("Write failed");
            }
            return n;
        }

        @Override
        public int read(byte[] dest, int timeoutMillis) throws IOException {
            return Math.max(0, connection().bulkTransfer(mReadEndpoint, dest, dest.length, timeoutMillis));
        }

        @Override
        public void close() throws IOException {
            UsbDeviceConnection c = connection();
            try {
                control(IFC_ENABLE, UART_DISABLE, null);
            } finally {
                mConnection = null;
                c.releaseInterface(mInterface);
                c.close();
            }
        }
    }
}
