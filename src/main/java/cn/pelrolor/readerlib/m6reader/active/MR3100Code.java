/*
 * Builds outgoing command frames and does no I/O. Each method picks a command code and any
 * parameter bytes, then hands them to MRReaderCode.sendBytes, which adds the header, address,
 * length and checksum. MR3100API sends the frames these methods return.
 */
package cn.pelrolor.readerlib.m6reader.active;

import cn.pelrolor.readerlib.m6reader.api.MRReaderCode;
import cn.pelrolor.readerlib.m6reader.exception.ParametersException;

public class MR3100Code extends MRReaderCode {
	public static byte[] checkbyte() {
		return new byte[] { 10, -1, 18, 63, 0, 17, 34, 51, 68, 85, 102, 119,
				-120, -103, -86, -69, -52, -35, -18, -1, -82 };
	}
	public static byte[] getFirmwareVersion(){
		return sendBytes((byte) 0x22);
	}
	public static byte[] SetBaudRate(byte porttype, byte bt){
		return sendBytes((byte) 0x20,new byte[]{porttype,bt});
	}
	public static byte[] ResetReader() {
		return sendBytes((byte) 0x21);
	}
	public static byte[] SetIP(byte[] b){
		return sendBytes((byte) 0x2C,b);
	}
	
	public static byte[] GetIP(){
		return sendBytes((byte) 0x2B);
	}

	public static byte[] RDStatus(){
		return sendBytes((byte) 0x9D);
	}
	public static byte[] AcMultiTagIdentify() {
		return sendBytes((byte)0x90);
	}
	public static byte[] AcStopWork() {
		return sendBytes((byte)0x91);
	}
	/**
	 * The tag id must be exactly four bytes, or a ParametersException is thrown. The payload is
	 * the id, the start address and the length to read.
	 */
	public static byte[] ActiveTagsRead(byte[] tid,byte addr,byte len) throws ParametersException{
		if (tid.length!=4) {
			throw new ParametersException("The tid size bust 4");
		}
		return sendBytes((byte) 0x93,new byte[]{tid[0],tid[1],tid[2],tid[3],addr,len});
	}
	/**
	 * A fixed count of 1 goes before the single byte written.
	 */
	public static byte[] ActiveTagsWrite(byte[] tid,byte addr,byte msg) throws ParametersException{
		if (tid.length!=4) {
			throw new ParametersException("The tid size bust 4");
		}
		return sendBytes((byte) 0x94, new byte[]{tid[0],tid[1],tid[2],tid[3],addr,1,msg});
	}
	
	public static byte[] ActiveGetData(){
		return sendBytes((byte) 0x9A);
	}
	
	public static byte[] SetSensitivity(byte pr){
		return sendBytes((byte)0x9B,new byte[]{pr});
	}
	public static byte[] GetSensitivity(){
		return sendBytes((byte) 0x9C);
	}
	
	public static byte[] GetReaderParameter(byte addr) {
		return sendBytes((byte) 0x24, new byte[] { addr });
	}
	
	/**
	 * Command 0x41 carries the one parameter byte 0x10.
	 */
	public static byte[] GetTagData(){
		return sendBytes((byte) 0x41,(byte) 0x10);
	}
	
	public static byte[] ClearIDBuffer(){
		return sendBytes((byte) 0x44);
	}
	/**
	 * The first byte is the command and the rest are parameters. A one-byte array gives a frame
	 * with no parameters, and an empty array fails when bs is sized at -1.
	 */
	public static byte[] sendBytes(byte[] b){
		byte[] bs=new byte[b.length-1];
		System.arraycopy(b, 1, bs, 0, bs.length);
		return sendBytes(b[0], bs);
	}

}
