/*
 * Builds command frames as header, address, length, command, parameters and checksum. The length
 * byte equals the parameter count plus two. The checksum makes the frame sum to zero mod 256, the
 * same rule CheckRcv applies to replies.
 */
package cn.pelrolor.readerlib.m6reader.api;

public class MRReaderCode extends MRReader {

	protected static final byte MREADER_SEND_HEAD = 10;
	protected static final byte MREADER_RECE_HEAD = -32;
	protected static final byte MREADER_SEND_ADDR = -1;

	protected static byte[] sendBytes(byte cmd, byte pars) {
		return sendBytes(cmd, new byte[] { pars });
	}

	protected static byte[] sendBytes(byte cmd) {
		return sendBytes(cmd, null);
	}

	/**
	 * Null and empty parameters both give a 5-byte frame. SetBaudRate(1,5) gives
	 * {0x0A,0xFF,0x04,0x20,0x01,0x05,0xCD}: the byte sum is 51 and -51 is 0xCD.
	 */
	protected static byte[] sendBytes(byte cmd, byte[] pars) {
		int len = 2;
		int size = 4;
		if (null != pars && pars.length > 0) {
			len += pars.length;
			size += pars.length;
		}
		byte[] sb = new byte[size];
		sb[0] = MREADER_SEND_HEAD;
		sb[1] = MREADER_SEND_ADDR;
		sb[2] = IntToHex(len);
		sb[3] = cmd;
		if (null != pars && pars.length > 0) {
			System.arraycopy(pars, 0, sb, 4, pars.length);
		}
		return getRcvByte(sb);
	}

	protected static byte[] getRcvByte(byte[] b) {
		byte[] sb = new byte[b.length + 1];
		System.arraycopy(b, 0, sb, 0, b.length);
		sb[sb.length - 1] = sendRcvByteNum(b);
		return sb;
	}

	/**
	 * Two's complement of the wrapping byte sum.
	 */
	protected static byte sendRcvByteNum(byte[] sendbyte) {
		byte sum = 0;
		for (int i = 0; i < sendbyte.length; i++) {
			sum += sendbyte[i];
		}
		return (byte) (~sum + 1);
	}

}
