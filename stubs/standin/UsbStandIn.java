package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Parcelable;

import java.util.Arrays;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * STAND-IN for the CP2102 USB-serial bridge with the stand-in reader behind it, a device that is
 * not here. attach builds the UsbDevice (10C4:EA60, one interface with a bulk IN and a bulk OUT
 * endpoint) and attaches it to Robolectric's UsbManager. As the Robolectric shadow of
 * UsbDeviceConnection (name it in {@code @Config(shadows = UsbStandIn.class)}) it hands each bulk OUT
 * frame to the reader and gives the reply on the next bulk IN; control transfers succeed. The reader
 * listens at 115200 baud 8N1: until the CP210x requests (type 0x41) have enabled the UART (IFC_ENABLE
 * 0x00) and set that rate (SET_BAUDRATE 0x1E) and line (SET_LINE_CTL 0x03), frames go unanswered.
 */
@Implements(UsbDeviceConnection.class)
public class UsbStandIn {

    private static StandInReader reader;
    private static byte[] reply;
    private static boolean claimed;
    private static int uart, baudRate, lineControl;

    public static synchronized UsbDevice attach(Activity activity, StandInReader standIn) {
        reader = standIn;
        reply = null;
        uart = baudRate = lineControl = 0;
        UsbInterface bridge = new UsbInterface(0, 0, "CP2102", UsbConstants.USB_CLASS_VENDOR_SPEC, 0, 0);
        bridge.setEndpoints(new Parcelable[]{
                new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0),
                new UsbEndpoint(0x01, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0)});
        UsbConfiguration configuration = new UsbConfiguration(1, "CP2102", 0x80, 50);
        configuration.setInterfaces(new Parcelable[]{bridge});
        UsbDevice device = new UsbDevice.Builder("/dev/bus/usb/001/002", 0x10C4, 0xEA60, 0, 0, 0, "Silicon Labs",
                "CP2102 USB to UART Bridge Controller", "1.00", new UsbConfiguration[]{configuration}, "0001",
                false, false, false, false, false).build(new IUsbSerialReader.Default());
        shadowOf((UsbManager) activity.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(device, true);
        return device;
    }

    /** Whether a port holds the bridge's interface. */
    public static synchronized boolean isOpen() {
        return claimed;
    }

    /**
     * Always succeeds and ignores intf and force, while Android's can return false.
     */
    @Implementation
    protected boolean claimInterface(UsbInterface intf, boolean force) {
        synchronized (UsbStandIn.class) {
            claimed = true;
        }
        return true;
    }

    @Implementation
    protected boolean releaseInterface(UsbInterface intf) {
        synchronized (UsbStandIn.class) {
            claimed = false;
        }
        return true;
    }

    @Implementation
    protected int controlTransfer(int requestType, int request, int value, int index, byte[] buffer, int length, int timeout) {
        synchronized (UsbStandIn.class) {
            if (requestType == 0x41 && request == 0x00) {
                uart = value;
            } else if (requestType == 0x41 && request == 0x1E && length == 4) {
                baudRate = (buffer[0] & 0xFF) | (buffer[1] & 0xFF) << 8 | (buffer[2] & 0xFF) << 16 | (buffer[3] & 0xFF) << 24;
            } else if (requestType == 0x41 && request == 0x03) {
                lineControl = value;
            }
        }
        return length;
    }

    /** OUT: the frame goes to the reader. IN: its reply, or -1 (a timeout) when none waits. */
    @Implementation
    protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
        synchronized (UsbStandIn.class) {
            if (endpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
                boolean heard = uart == 1 && baudRate == 115200 && lineControl == 0x0800;
                reply = heard ? reader.answer(Arrays.copyOf(buffer, length)) : null;
                return length;
            }
            // Answers at once, ignoring timeout, where Android waits up to timeout milliseconds.
            if (reply == null) {
                return -1;
            }
            int n = Math.min(length, reply.length);
            System.arraycopy(reply, 0, buffer, 0, n);
            reply = null;
            return n;
        }
    }

    /**
     * Does nothing, unlike Android's, after which the connection cannot be used again.
     */
    @Implementation
    protected void close() {
    }
}
