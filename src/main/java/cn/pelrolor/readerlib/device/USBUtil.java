/*
 * Holds the one USB serial port used to talk to the reader. init stores the Activity's UsbManager.
 * refreshDeviceList then probes drivers on a background task and hands the first matching port to
 * mHandler, which stores it in sPort and opens it; until then the write methods do nothing and the
 * read methods return null. ReaderHelper sends each command as a write call followed by a read
 * call, and that read returns whatever one read brings within the timeout.
 */
package cn.pelrolor.readerlib.device;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.pelrolor.readerlib.device.usb.HexDump;
import cn.pelrolor.readerlib.device.usb.SerialInputOutputManager;
import cn.pelrolor.readerlib.device.usb.UsbSerialDriver;
import cn.pelrolor.readerlib.device.usb.UsbSerialPort;
import cn.pelrolor.readerlib.device.usb.UsbSerialProber;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 维护usb
 */
public class USBUtil {

    private UsbManager mUsbManager;
    private static final int WRITE_WAIT_MILLIS = 500;
    private static final String READ_USB_ID = "CP2102 USB to UART Bridge Controller";
    private static final int READ_WAIT_MILLIS = 500;

    private Context mContext;
    UsbSerialPort sPort = null;

    private static USBUtil instance;

    /**
     * Creates the single instance under a lock on java.io.Reader's class object.
     */
    public static USBUtil getInstance() {
        if (instance == null) {
            synchronized (Reader.class) {
                if (instance == null) {
                    instance = new USBUtil();
                }
            }
        }
        return instance;
    }

    public void init(Activity _act) {
        // Must run before refreshDeviceList, which passes mUsbManager to the prober.
        mUsbManager = (UsbManager) _act.getSystemService(Context.USB_SERVICE);
        mContext = _act;
    }

    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // what 1 is the only message handled; it carries the port chosen in onPostExecute.
            switch (msg.what) {
                case 1:
                    UsbSerialPort port = (UsbSerialPort) msg.obj;
                    UsbSerialDriver driver = port.getDriver();
                    if (port != null) {
                        sPort = port;
                        initUsb();
                    }
                    break;
            }
        }
    };

    private final SerialInputOutputManager.Listener mListener =
            new SerialInputOutputManager.Listener() {

                @Override
                public void onRunError(Exception e) {
                    e.printStackTrace();
                }

                @Override
                public void onNewData(final byte[] data) {
                    updateReceivedData(data);
                }
            };

    private void updateReceivedData(byte[] data) {
        String message = HexDump.bytes2HexString(data);
        Log.e("updateReceivedData", message);
    }

    /**
     * 刷新拔插设备列表
     */
    @SuppressLint("StaticFieldLeak")
    public void refreshDeviceList() {
        new AsyncTask<Void, Void, List<UsbSerialPort>>() {
            @Override
            protected List<UsbSerialPort> doInBackground(Void... params) {
                final List<UsbSerialDriver> drivers =
                        UsbSerialProber.getDefaultProber().findAllDrivers(mUsbManager);

                final List<UsbSerialPort> result = new ArrayList<UsbSerialPort>();
                for (final UsbSerialDriver driver : drivers) {
                    // Only drivers whose device matches this fixed vendor and product id pair
                    // contribute ports, and every port of such a driver is kept.
                    if (0x10C4 == driver.getDevice().getVendorId() && 0xEA60 == driver.getDevice().getProductId()) {
                        result.addAll(driver.getPorts());
                    }
                }
                Log.e("result", result.toString());
                return result;
            }

            @Override
            protected void onPostExecute(List<UsbSerialPort> result) {
                try {
                    // Runs on the main thread and takes the first port. With no match, get(0)
                    // throws, the exception is swallowed and sPort is left as it was.
                    UsbSerialPort mPort = result.get(0);
                    Message msg = Message.obtain();
                    msg.what = 1;
                    msg.obj = mPort;
                    mHandler.sendMessage(msg);
                } catch (Exception ex) {
                }
            }
        }.execute((Void) null);
    }

    /**
     * 初始化usb
     */
    private void initUsb() {
        if (sPort != null) {
            try {
                Log.e("sPort", sPort.getDriver().getDevice() + "");
                // openDevice gives null when the device cannot be opened, and the port then stays
                // unopened with no error raised.
                UsbDeviceConnection connection = mUsbManager.openDevice(sPort.getDriver().getDevice());
                if (connection != null) {
                    sPort.open(connection);
                    // The link is set to 115200 baud, 8 data bits, 1 stop bit and no parity, and
                    // ReaderHelper.ClearIDBuffer is sent once the port is ready.
                    sPort.setParameters(115200, 8, UsbSerialPort.STOPBITS_1, UsbSerialPort.PARITY_NONE);
                    ReaderHelper.ClearIDBuffer();
                }
            } catch (Exception e) {
                // Any failure while opening, configuring or clearing closes the port again, and an
                // error from that close is only printed.
                try {
                    sPort.close();
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
            }
        }
    }

    /**
     * Synchronized on this object per call. With no port the data is dropped, and write errors are
     * swallowed, so callers learn of a failure only from a missing reply.
     */
    public synchronized void writeData(byte[] data) {
        if (sPort == null) return;
        String message = HexDump.bytes2HexString(data);
        Log.e("SEND", message);
        try {
            sPort.write(data, WRITE_WAIT_MILLIS);
        } catch (Exception e) {
        }
    }

    /**
     * Behaves the same as writeData; ReaderHelper uses this pair for inventory and tag-data
     * commands.
     */
    public synchronized void writeDataSyn(byte[] data) {
        if (sPort == null) {
            return;
        }
        String message = HexDump.bytes2HexString(data);
        Log.e("SEND", message);
        try {
            sPort.write(data, WRITE_WAIT_MILLIS);
        } catch (Exception e) {
        }
    }

    public synchronized byte[] readData() {
        if (sPort == null) {
            return null;
        }
        try {
            // One read of up to 8192 bytes, waiting at most READ_WAIT_MILLIS. The array is trimmed
            // to the count read, and any exception is logged and gives null.
            byte[] buffer = new byte[8192];
            int len = sPort.read(buffer, READ_WAIT_MILLIS);
            byte[] data = Arrays.copyOf(buffer, len);
            String message = HexDump.bytes2HexString(data);
            Log.e("readData", message);
            return data;
        } catch (Exception e) {
            Log.e("UsbSerialPort", "READ ERROR:" + e.getMessage());
        }
        return null;
    }

    public synchronized byte[] readDataSyn() {
        if (sPort == null) {
            return null;
        }
        try {
            byte[] buffer = new byte[8192];
            // Identical to readData and used together with writeDataSyn.
            int len = sPort.read(buffer, READ_WAIT_MILLIS);
            byte[] data = Arrays.copyOf(buffer, len);
            String message = HexDump.bytes2HexString(data);
            Log.e("readData", message);
            return data;
        } catch (Exception e) {
            Log.e("UsbSerialPort", "READ ERROR:" + e.getMessage());
        }
        return null;
    }

    /**
     * 关闭端口
     */
    public void closePort() {
        // Does nothing when no port was ever set, and close errors are only logged.
        if (sPort == null) return;
        try {
            sPort.close();
        } catch (Exception e) {
            Log.e("UsbSerialPort", "CLOSE ERROR:" + e.getMessage());
        }
    }

}
