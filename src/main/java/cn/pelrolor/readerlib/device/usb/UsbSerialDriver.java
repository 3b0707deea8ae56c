/*
 * Contract for a USB serial driver: the device it wraps and its ports.
 */
package cn.pelrolor.readerlib.device.usb;

import android.hardware.usb.UsbDevice;

import java.util.List;

public interface UsbSerialDriver {
    public UsbDevice getDevice();
    public List<UsbSerialPort> getPorts();
}
