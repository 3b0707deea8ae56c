/*
 * Gives callers one entry point to a tag reader reached over TCP or a USB serial port. setConnType
 * picks the link, and setTcpConfig or connUSB sets it up. The power, version, buzzer and reset
 * calls then go through ReaderHelper, which reads the connection type back from this singleton.
 * startInventory runs a polling thread until stopInventory clears the shared volatile loopFlag,
 * and each tag read is posted through a Handler to the registered OnInventoryTag as an upper-case
 * hex string.
 */
package cn.pelrolor.readerlib;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import cn.pelrolor.readerlib.device.OnInventoryTag;
import cn.pelrolor.readerlib.device.ReaderHelper;
import cn.pelrolor.readerlib.device.USBUtil;
import cn.pelrolor.readerlib.m6reader.uhf.MR6100API;
import cn.pelrolor.readerlib.m6reader.util.Hex;
import cn.pelrolor.readerlib.m6reader.util.HexUtil;

import java.io.IOException;
import java.util.List;

public class ReaderApi {

    private String ip;
    private int port;
    private volatile boolean loopFlag = false;

    private static ReaderApi instance;

    private OnInventoryTag onInventoryTag;

    public static ReaderApi getInstance() {
        if (instance == null) {
            synchronized (ReaderApi.class) {
                if (instance == null) {
                    instance = new ReaderApi();
                }
            }
        }
        return instance;
    }

    public String getIp() {
        return ip;
    }

    public int getPort() {
        return port;
    }

    public enum CONN_TYPE {
        TCP,
        USB
    }

    private CONN_TYPE conn_type = CONN_TYPE.TCP;

    public void setConnType(CONN_TYPE conn_type) {
        this.conn_type = conn_type;
    }

    public CONN_TYPE getConnType() {
        return this.conn_type;
    }

    public void setTcpConfig(String _ip, int _port) {
        ip = _ip;
        port = _port;
    }

    /**
     * USBUtil opens the port only after its background scan posts to its handler, so commands sent
     * right after this call can find no port and get no reply.
     */
    public void connUSB(Activity _act) {
        USBUtil.getInstance().init(_act);
        setReader();
    }

    public void setOnInventoryTag(OnInventoryTag _apiImpl) {
        this.onInventoryTag = _apiImpl;
    }

    /**
     * 获取rf功率
     */
    public int getPower() {
        int power = -1;
        byte[] data = ReaderHelper.GetRfPower();
        // Gives -1 when the reply is null or shorter than two bytes. Otherwise it gives the second
        // payload byte, which over USB is reply byte 4 because ReaderHelper copies from offset 3.
        if (null != data && data.length > 1) {
            power = HexUtil.hexTo10(data[1]);
        }
        return power;
    }

    /**
     * 设置rf功率
     */
    public boolean setPower(int pwr) {
        // The ID buffer is cleared over USB first, and the same value fills all four bytes. Status
        // 0 means success, while -1 comes from a short USB reply or a failed TCP call.
        ReaderHelper.ClearIDBuffer();
        byte data = ReaderHelper.setRfPower(
                new byte[]{HexUtil.IntToHex(pwr), HexUtil.IntToHex(pwr), HexUtil.IntToHex(pwr), HexUtil.IntToHex(pwr)});

        if (0 == data) {
            return true;
        }
        return false;
    }

    /**
     * 获取固件版本号
     */
    public String getFirmwareVersion() {

        String version = null;
        byte[] b = ReaderHelper.getFirmwareVersion();
        if (b == null) {
            return version;
        }
        // Only a reply of at least three bytes with status 0 yields a version, made of "V" and the
        // two converted bytes joined by a dot; any other reply gives null.
        if (null != b && b.length > 2 && 0 == b[0]) {
            version = "V" + HexUtil.hexTo10(b[1]) + "." + HexUtil.hexTo10(b[2]);
        }
        return version;
    }

    /**
     * 设置机器
     */
    public void setReader() {
        USBUtil.getInstance().refreshDeviceList();
    }

    public void startInventory() {
        loopFlag = true;
        new TagThread().start();
    }

    public void stopInventory() {
        // Only clears the flag; each thread finishes its current round and exits on its own, and
        // this call does not wait for it.
        if (loopFlag) {
            loopFlag = false;
        }
    }

    /**
     * 读取标签
     */
    class TagThread extends Thread {
        public void run() {
            if (conn_type == CONN_TYPE.USB) {
                Reader();
            } else {
                try {
                    ReaderTcp();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 读取标签
     */
    private void Reader() {
        // Any exception restarts the loop, clearing the ID buffer again, while still running.
        do {
            try {
                ReaderHelper.ClearIDBuffer();
                while (loopFlag) {
                    byte[] b = ReaderHelper.Gen2MultiTagInventory();
                    // Acts only on a reply with status 0 at index 3, and the tag count is the two
                    // bytes at indices 4 and 5. ReaderHelper's three-byte checksum-failure marker
                    // fails the length test and is ignored.
                    if (b != null && b.length > 4 && 0 == b[3]) {
                        int count = HexUtil.hexTo10(new byte[]{b[4], b[5]});
                        if (count != 0) {
                            List<byte[]> rb = ReaderHelper.GetTagData(count);
                            if (rb != null) {
                                for (byte[] bc : rb) {
                                    // Each row starts with its length byte L, and the EPC is the
                                    // L-1 bytes from index 2. For the row {5, x, a, b, c, d}, L is
                                    // 5 and data becomes {a, b, c, d}.
                                    int len = bc[0];
                                    byte[] data = new byte[len - 1];
                                    System.arraycopy(bc, 2, data, 0, data.length);
                                    String epc = Hex.encodeHexString(data).toUpperCase();
                                    Message msg = handler.obtainMessage();
                                    msg.obj = epc;
                                    handler.sendMessage(msg);
                                }
                            }
                        }
                    }
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } while (loopFlag);
    }

    /**
     * 通过TCP/IP连接读取标签
     */
    public void ReaderTcp() throws IOException {
        // One TCP connection serves the whole run, polling without pause and slicing rows as the
        // USB loop does. If connecting fails, nothing is read and the connection is closed at
        // once.
        MR6100API m6 = new MR6100API();
        int len;
        byte[] b1;
        if (m6.TcpConnectReader(ip, port)) {
            m6.ClearIDBuffer();
            while (loopFlag) {
                b1 = m6.Gen2MultiTagInventory();
                if (null != b1 && 0 == b1[0]) {
                    List<byte[]> rb = m6.GetTagData();
                    for (byte[] bc : rb) {
                        len = bc[0];
                        byte[] data = new byte[len - 1];
                        System.arraycopy(bc, 2, data, 0, data.length);
                        String epc = Hex.encodeHexString(data).toUpperCase();
                        Message msg = handler.obtainMessage();
                        msg.obj = epc;
                        handler.sendMessage(msg);

                    }
                }
            }
        }
        m6.TcpCloseConnect();
    }

    /**
     * Bound to the looper of the thread that built the singleton, so onTag runs there and not on
     * the polling thread; tags arriving with no listener set are dropped.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String data = msg.obj.toString();
            if (onInventoryTag != null)
                onInventoryTag.onTag(data);
        }
    };

    /**
     * 打开蜂鸣器
     */
    public boolean openBuzz() {
        ReaderHelper.ClearIDBuffer();

        byte data = ReaderHelper.openBuzz();

        if (0 == data) {
            return true;
        }
        return false;
    }

    /**
     * 关闭蜂鸣器
     */
    public boolean closeBuzz() {
        ReaderHelper.ClearIDBuffer();

        byte data = ReaderHelper.closeBuzz();

        if (0 == data) {
            return true;
        }
        return false;
    }

    /**
     * 重置读写器
     */
    public boolean reSetReader() {

        byte data = ReaderHelper.ResetReader();

        if (0 == data) {
            return true;
        }
        return false;
    }


    /**
     * 关闭机器
     */
    public void closeReader() {
        USBUtil.getInstance().closePort();
    }
}
