/*
 * Each static method turns one reader operation into a byte array by choosing a one-byte command
 * code, assembling its parameter bytes, and returning whatever the sendBytes overloads inherited
 * from MRReaderCode produce. No method here reads or writes a field. Only SetFrequency and
 * GetInPort check their arguments, throwing ParametersException before anything is built.
 */
package cn.pelrolor.readerlib.m6reader.uhf;

import cn.pelrolor.readerlib.m6reader.api.MRReaderCode;
import cn.pelrolor.readerlib.m6reader.exception.ParametersException;

public class MR6100Code extends MRReaderCode {

	/**
	 * The baud rate goes through IntToHex as a single parameter byte, with no range check here.
	 */
	public static byte[] SetBaudRate(int nBaudRate) {
		return sendBytes((byte) 0x20, IntToHex(nBaudRate));
	}

	public static byte[] ResetReader() {
		return sendBytes((byte) 0x21);
	}

	public static byte[] getFirmwareVersion() {
		return sendBytes((byte) 0x22);
	}

	public static byte[] SetRfPower(byte[] b) {
		return sendBytes((byte) 0x25, b);
	}

	public static byte[] GetRfPower() {
		return sendBytes((byte) 0x26);
	}

	public static byte[] SetFrequency(int b) throws ParametersException {
		// Only 0, 1 and 2 pass; the parameter is two bytes, a fixed 0x00 followed by the converted
		// value.
		if (b < 0 || b > 2)
			throw new ParametersException("The Frequency must be 0,1,2");
		return sendBytes((byte) 0x27, new byte[]{0x00, IntToHex(b)});
	}

	public static byte[] GetFrequency() {
		return sendBytes((byte) 0x28);
	}

	public static byte[] SetAntenna(boolean antenna1, boolean antenna2, boolean antenna3, boolean antenna4) {
		// Each flag sets one bit (antenna1 1, antenna2 2, antenna3 4, antenna4 8), so antenna1
		// plus antenna3 gives 0x05; with every flag false, 0x00 is still sent.
		byte antennas = 0x00;
		if (antenna1) {
			antennas = (byte) (antennas | 1);
		}
		if (antenna2) {
			antennas = (byte) (antennas | 2);
		}
		if (antenna3) {
			antennas = (byte) (antennas | 4);
		}
		if (antenna4) {
			antennas = (byte) (antennas | 8);
		}
		return sendBytes((byte) 0x29, new byte[]{antennas});
	}


	public static byte[] QueryAntenna() {
		return sendBytes((byte) 0x2A);
	}

	public static byte[] SetIP(byte[] b) {
		return sendBytes((byte) 0x2C, b);
	}

	public static byte[] GetIP() {
		return sendBytes((byte) 0x2B);
	}
	public static byte[] SetOutPort(byte[] b) {
		return sendBytes((byte) 0x2D, b);
	}

	public static byte[] GetInPort(int num) throws ParametersException {
		// Only ports 0 and 1 pass, converted with IntToHexS rather than IntToHex.
		if (num < 0 || num > 1)
			throw new ParametersException("The num must be 0,1");
		return sendBytes((byte) 0x2E, IntToHexS(num));
	}

	public static byte[] SetTestMode(int mode) {
		return sendBytes((byte) 0x2F, IntToHexS(mode));
	}

	public static byte[] SetSingleFastTagMode(int mode) {
		return sendBytes((byte) 0x15, IntToHexS(mode));
	}

	public static byte[] GetSingleFastTagMode() {
		return sendBytes((byte) 0x16);
	}

	public static byte[] SetRTC(byte[] b) {
		return sendBytes((byte) 0x10, b);
	}

	public static byte[] GetRTC() {
		return sendBytes((byte) 0x11);
	}

	public static byte[] IsoMultiTagIdentify() {
		return sendBytes((byte) 0x60);
	}

	public static byte[] IsoMultiTagRead(byte addr) {
		return sendBytes((byte) 0x61, addr);
	}

	public static byte[] IsoWrite(byte addr, byte value) {
		return sendBytes((byte) 0x62, new byte[]{addr, value});
	}

	/**
	 * uid must hold at least 8 bytes: only the first 8 are copied and a shorter array throws
	 * ArrayIndexOutOfBoundsException, with addr as the ninth byte. The other WithUID methods use
	 * the same prefix.
	 */
	public static byte[] IsoReadWithUID(byte[] uid, byte addr) {
		return sendBytes((byte) 0x63, new byte[]{uid[0], uid[1], uid[2], uid[3], uid[4], uid[5], uid[6], uid[7], addr});
	}

	public static byte[] IsoWriteWithUID(byte[] uid, byte addr, byte value) {
		return sendBytes((byte) 0x64, new byte[]{uid[0], uid[1], uid[2], uid[3], uid[4], uid[5], uid[6], uid[7], addr, value});
	}

	public static byte[] IsoLock(byte addr) {
		return sendBytes((byte) 0x65, new byte[]{addr});
	}

	public static byte[] IsoQueryLock(byte addr) {
		return sendBytes((byte) 0x66, new byte[]{addr});
	}

	public static byte[] IsoLockWithUID(byte[] uid, byte addr) {
		return sendBytes((byte) 0x69, new byte[]{uid[0], uid[1], uid[2], uid[3], uid[4], uid[5], uid[6], uid[7], addr});
	}

	public static byte[] IsoQueryLockWithUID(byte[] uid, byte addr) {
		return sendBytes((byte) 0x6A, new byte[]{uid[0], uid[1], uid[2], uid[3], uid[4], uid[5], uid[6], uid[7], addr});
	}

	public static byte[] Gen2MultiTagInventory() {
		// Both inventory variants share command 0x80 and differ only in the parameter byte, 0x00
		// here and 0x01 in Gen2MultiTagInventory2.
		return sendBytes((byte) 0x80, new byte[]{0x00});
	}

	public static byte[] Gen2MultiTagInventory2() {
		return sendBytes((byte) 0x80, new byte[]{0x01});
	}

	public static byte[] Gen2MultiTagInventoryStop() {
		return sendBytes((byte) 0x81);
	}

	public static byte[] Gen2MultiTagRead(byte[] wl) {
		return sendBytes((byte) 0x84, wl);
	}

	public static byte[] Gen2MutiTagWrite(byte Membank, byte WordAddr, byte[] value) {
		// Layout is membank, word address, value length in bytes, then the value, so a 4-byte
		// value yields 7 bytes with IntToHex(4) at index 2.
		byte[] b = new byte[value.length + 3];
		b[0] = Membank;
		b[1] = WordAddr;
		b[2] = IntToHex(value.length);
		System.arraycopy(value, 0, b, 3, value.length);
		return sendBytes((byte) 0x85, b);
	}

	public static byte[] Gen2Kill(byte[] password) {
		return sendBytes((byte) 0x83, password);
	}

	public static byte[] Gen2SecuredRead(byte[] ap, byte membank, byte addr, byte wcnt) {
		// Only ap[0] to ap[3] are sent, then membank, addr and wcnt, seven bytes in all.
		return sendBytes((byte) 0x88, new byte[]{ap[0], ap[1], ap[2], ap[3], membank, addr, wcnt});
	}

	public static byte[] Gen2SecuredWrite(byte[] ap, byte membank, byte addr, byte[] value) {
		// Just value[0] and value[1] are sent; extra bytes are dropped and a shorter array throws.
		return sendBytes((byte) 0x89, new byte[]{ap[0], ap[1], ap[2], ap[3], membank, addr, value[0], value[1]});
	}

	/**
	 * @param membank membank 是密码区时：
	 *                         High对应访问码的写权限 ; Low对应销毁码的写权限\
	 *                         membank是非密码区时：High对应锁定命令 ;Low对应永久锁定命令
	 * @param lev     0x00 解锁 0x01 锁定 0x02 永久解锁 0x03 永久锁定\
	 *                         高 4 位为写权限，低 4 位为永久锁定权限时
	 */
	public static byte[] Gen2SecuredLock(byte[] ap, byte membank, byte lev) {
		return sendBytes((byte) 0x8A, new byte[]{ap[0], ap[1], ap[2], ap[3], membank, lev});
	}

	public static byte[] Gen2SelectConfig(byte action, byte membank, byte[] ptr, byte len, byte[] mask) {
		byte[] b = new byte[5 + mask.length];
		b[0] = action;
		b[1] = membank;
		// A one-byte ptr is widened with a leading 0x00, so {0x20} becomes 0x00 0x20; with two or
		// more bytes only the first two are used, and an empty ptr throws.
		if (ptr.length < 2) {
			b[2] = 0x00;
			b[3] = ptr[0];
		} else {
			b[2] = ptr[0];
			b[3] = ptr[1];
		}
		// len is sent as given and is not checked against mask.length.
		b[4] = len;
		System.arraycopy(mask, 0, b, 5, mask.length);
		return sendBytes((byte) 0x8F, b);
	}

	public static byte[] GetTagData() {
		// Sends the fixed byte 0x10 through the single-byte overload instead of converting a
		// count.
		return sendBytes((byte) 0x41, (byte) 0x10);
	}

	public static byte[] GetTagData(int count) {
		return sendBytes((byte) 0x41, IntToHex(count));
	}

	public static byte[] QueryIDCount() {
		return sendBytes((byte) 0x43);
	}

	public static byte[] ClearIDBuffer() {
		return sendBytes((byte) 0x44);
	}

	public static byte[] ClearExternalBuffer() {
		return sendBytes((byte) 0x48);
	}

	public static byte[] GetExternalBufferCount() {
		return sendBytes((byte) 0x49);
	}

	public static byte[] GetExternalBufferData() {
		return sendBytes((byte) 0x4A);
	}



	public static byte[] sendBytes(byte[] b) {
		// b[0] becomes the command code and the rest the parameters, so {0x22} sends command 0x22
		// with an empty array; an empty b fails here with NegativeArraySizeException.
		byte[] bs = new byte[b.length - 1];
		System.arraycopy(b, 1, bs, 0, bs.length);
		return sendBytes(b[0], bs);
	}

	public static byte[] SetBuzz(int state) {
		// Any state is converted and sent; openBuzz and closeBuzz use the same command with fixed
		// 0x01 and 0x00.
		return sendBytes((byte) 0x23, IntToHex(state));
	}

	public static byte[] openBuzz(){
		return sendBytes((byte) 0x23, new byte[]{0x01});
	}
	public static byte[] closeBuzz(){
		return sendBytes((byte) 0x23, new byte[]{0x00});
	}
}
