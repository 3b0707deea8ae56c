/*
 * Static reader commands that build frames with MR6100Code. When ReaderApi's connection type is
 * USB they write them through USBUtil and take the next read as the reply; otherwise the power,
 * version, buzzer and reset commands go to TcpUtil. USB replies keep the status byte at index 3
 * with the payload after it, and CheckRcv2 validates the trailing checksum. Gen2MultiTagInventory,
 * GetTagData(int) and ClearIDBuffer use USB whatever the connection type.
 */
package cn.pelrolor.readerlib.device;

import android.util.Log;

import cn.pelrolor.readerlib.ReaderApi;
import cn.pelrolor.readerlib.device.usb.HexDump;
import cn.pelrolor.readerlib.m6reader.api.MRReaderAPI;
import cn.pelrolor.readerlib.m6reader.uhf.MR6100Code;

import java.util.ArrayList;
import java.util.List;

public class ReaderHelper extends MRReaderAPI {

    /**
     * 重置读写器
     *
     * @return 状态字节，读取失败时为 -1
     */
    public static byte ResetReader() {
        byte[] rb = null;
        if (ReaderApi.getInstance().getConnType() == ReaderApi.CONN_TYPE.USB) {
            USBUtil.getInstance().writeData(MR6100Code.ResetReader());
            rb = USBUtil.getInstance().readData();
            // No checksum test here: any reply of four or more bytes returns its status byte at
            // index 3, while a missing or shorter reply gives -1.
            if (rb == null || rb.length < 4)
                return -1;
            else
                return rb[3];
        } else {
            return TcpUtil.resetReaderCmd();
        }
    }

    /**
     * 获取固件版本号
     */
    public static byte[] getFirmwareVersion() {
        try {
            byte[] rb = null;
            if (ReaderApi.getInstance().getConnType() == ReaderApi.CONN_TYPE.USB) {
                USBUtil.getInstance().writeData(MR6100Code.getFirmwareVersion());
                rb = USBUtil.getInstance().readData();
                // Status, major and minor from a reply that passes the checksum.
                byte[] v = new byte[3];
                if (!CheckRcv2(rb)) return null;
                // The copy throws when the reply has fewer than six bytes, and the catch below
                // turns that into null.
                System.arraycopy(rb, 3, v, 0, v.length);
                return v;
            } else {
                return TcpUtil.getFirmwareVersionCmd();
            }
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * @param pwr 4个字节
     */
    public static byte setRfPower(byte[] pwr) {
        // pwr goes into the frame unchanged. The USB result follows the same status-or-minus-one
        // rule as ResetReader, and so do openBuzz and closeBuzz.
        byte[] rb = null;
        if (ReaderApi.getInstance().getConnType() == ReaderApi.CONN_TYPE.USB) {
            USBUtil.getInstance().writeData(MR6100Code.SetRfPower(pwr));
            rb = USBUtil.getInstance().readData();
            if (rb == null || rb.length < 4)
                return -1;
            else
                return rb[3];
        } else {
            return TcpUtil.setPowerCmd(pwr);
        }
    }

    /**
     * 获取输出功率
     */
    public static byte[] GetRfPower() {
        byte[] rb = null;
        if (ReaderApi.getInstance().getConnType() == ReaderApi.CONN_TYPE.USB) {
            USBUtil.getInstance().writeData(MR6100Code.GetRfPower());
            rb = USBUtil.getInstance().readData();
            byte[] v = new byte[5];
            try {
                if (!CheckRcv2(rb)) return null;
                // Copies the status and four more bytes from offset 3, so a checksum-valid reply
                // under eight bytes throws and gives null.
                System.arraycopy(rb, 3, v, 0, v.length);
                return v;
            } catch (Exception e) {
                return null;
            }
        } else {
            return TcpUtil.getPowerCmd();
        }
    }

    /**
     * 判断读写器返回的数据是否有效
     */
    private static boolean CheckRcv2(final byte[] data) {
        if (null == data || data.length < 3)
            return false;

        // The last byte must be the two's complement of the byte-wrapped sum of all the others, so
        // the whole reply sums to 0 mod 256. Example: {0x0A, 0x01, 0x00} sums to 0x0B, so the
        // expected last byte is 0xF5.
        byte sum = 0;
        for (int i = 0; i < data.length - 1; i++) {
            sum += data[i];
        }
        byte cd = (byte) ((~sum + 1) & 0xFF);
        if (data[data.length - 1] == cd)
            return true;
        return false;
    }

    /**
     * 多标签盘存
     *
     * @return 校验通过时返回原始应答，校验失败时返回首字节为 -1 的 3 字节数组
     */
    public static byte[] Gen2MultiTagInventory() {
        USBUtil.getInstance().writeDataSyn(MR6100Code.Gen2MultiTagInventory());
        byte[] rb = USBUtil.getInstance().readDataSyn();
        if (rb == null) return null;
        // r only probes the length: the copy throws when a valid reply is under six bytes, which
        // is logged and gives null, and otherwise rb itself is returned. A failed checksum returns
        // r as {-1, 0, 0}.
        final byte[] r = new byte[3];
        r[0] = -1;
        if (CheckRcv2(rb)) {
            try {
                System.arraycopy(rb, 3, r, 0, r.length);
                return rb;
            } catch (Exception e) {
                Log.e("Gen2MultiTagInventory", e.getMessage());
            }
        } else {
            return r;
        }
        return null;
    }

    /**
     * 多标签盘存停止
     */
    public byte Gen2MultiTagInventoryStop() {
        byte[] b = MR6100Code.Gen2MultiTagInventoryStop();

        return sendCmd(b);
    }

    /**
     * @return 每项首字节为该项数据长度
     */
    public static List<byte[]> GetTagData(int cnt) {
        List<byte[]> LData = new ArrayList<byte[]>();

        USBUtil.getInstance().writeDataSyn(MR6100Code.GetTagData(cnt));
        byte[] rb = USBUtil.getInstance().readDataSyn();
        Log.e("GetTagData", HexDump.bytes2HexString(rb));
        // Replies under seven bytes give null, while a bad checksum or a nonzero status gives an
        // empty list.
        if (rb == null || rb.length < 7) return null;
        if (CheckRcv2(rb) && ERR_NONE == rb[3]) {
            // Here the record count is the single byte at index 4, unlike the two-byte count in
            // the inventory reply.
            int count = hexTo10(new byte[]{rb[4]});
            if (count < 1)
                return LData;
            // The record area runs from index 5 up to the checksum byte, which it leaves out,
            // hence the length minus 6.
            byte[] data = new byte[rb.length - 6];
            System.arraycopy(rb, 5, data, 0, data.length);
            int offset = 0;
            // Each record is a length byte L followed by L bytes and is kept whole as a row of L+1
            // bytes: {3, a, b, c, 2, d, e} gives rows {3, a, b, c} and {2, d, e}. A record that
            // throws is dropped silently.
            for (int i = 0; i < count; i++) {
                try {
                    int len = hexTo10(new byte[]{data[offset]});
                    byte[] row = new byte[len + 1];
                    System.arraycopy(data, offset, row, 0, row.length);
                    LData.add(row);
                    offset += len + 1;
                } catch (Exception ex) {
                }

            }
        }
        return LData;
    }

    /**
     * 清除ID号缓存区
     */
    public static void ClearIDBuffer() {
        // Reads once after writing so that the reply is taken off the port and not picked up by
        // the next command's read.
        USBUtil.getInstance().writeData(MR6100Code.ClearIDBuffer());
        USBUtil.getInstance().readData();
    }

    /**
     * 清除外部缓存
     */
    public byte ClearExternalBuffer() {
        byte[] b = MR6100Code.ClearExternalBuffer();
        return sendCmd(b);
    }

    /**
     * 开启蜂鸣
     */
    public static byte openBuzz() {
        byte[] rb = null;
        if (ReaderApi.getInstance().getConnType() == ReaderApi.CONN_TYPE.USB) {
            USBUtil.getInstance().writeData(MR6100Code.openBuzz());
            rb = USBUtil.getInstance().readData();
            if (rb == null || rb.length < 4)
                return -1;
            else
                return rb[3];
        } else {
            return TcpUtil.openBuzzCmd();
        }
    }

    /**
     * 关闭蜂鸣
     */
    public static byte closeBuzz() {
        byte[] rb = null;
        if (ReaderApi.getInstance().getConnType() == ReaderApi.CONN_TYPE.USB) {
            USBUtil.getInstance().writeData(MR6100Code.closeBuzz());
            rb = USBUtil.getInstance().readData();
            if (rb == null || rb.length < 4)
                return -1;
            else
                return rb[3];
        } else {
            return TcpUtil.closeBuzzCmd();
        }
    }

    /**
     * Runs an inventory over USB, then fetches its rows. Null means no reply, a failed check, a
     * nonzero status or zero tags, while the TCP branch always returns an empty list.
     */
    public static List<byte[]> GetTagData() {
        List<byte[]> LData = new ArrayList<byte[]>();
        byte[] rb = null;

        if (ReaderApi.getInstance().getConnType() == ReaderApi.CONN_TYPE.USB) {
            USBUtil.getInstance().writeDataSyn(MR6100Code.Gen2MultiTagInventory());
            rb = USBUtil.getInstance().readDataSyn();
            if (rb == null) return null;
            if (CheckRcv2(rb)) {
                try {
                    if (rb != null && rb.length > 4 && ERR_NONE == rb[3]) {
                        int count = hexTo10(new byte[]{rb[4], rb[5]});
                        if (count == 0) return null;
                        return GetTagData(count);
                    } else {
                        return null;
                    }
                } catch (Exception e) {
                    Log.e("Gen2MultiTagInventory", e.getMessage());
                }
            } else {
                return null;
            }
            return null;
        } else {
            return new ArrayList();
        }
    }

}
