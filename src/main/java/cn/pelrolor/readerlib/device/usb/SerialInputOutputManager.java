package cn.pelrolor.readerlib.device.usb;

/**
 * Reports what arrives on a serial port.
 */
public class SerialInputOutputManager {

    public interface Listener {
        public void onNewData(byte[] data);

        public void onRunError(Exception e);
    }
}
