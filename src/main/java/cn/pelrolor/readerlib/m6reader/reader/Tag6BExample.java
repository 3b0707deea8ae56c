/*
 * Runs the Iso* tag commands of MR6100API, each on its own TCP connection, where a status of 0
 * means success. Inventory and multi-read commands return only a status. The tag records are then
 * fetched with GetTagData and split into a length byte, an antenna byte and a payload. The WithUID
 * variants take a byte array before their other arguments. main calls IsoMultiTagIdentify, which
 * loops without end, so main never returns normally.
 */
package cn.pelrolor.readerlib.m6reader.reader;

import cn.pelrolor.readerlib.m6reader.uhf.MR6100API;
import cn.pelrolor.readerlib.m6reader.util.HexUtil;

import java.io.IOException;
import java.util.List;

public class Tag6BExample {
	/**
	 * isoMultiTagIdentify
	 * 
	 */
	public static void IsoMultiTagIdentify() throws IOException {

		MR6100API reader = new MR6100API();

		// Loops forever: each pass calls TcpConnectReader again and nothing here calls
		// TcpCloseConnect, so the method leaves only through an exception.
		while (true) {
			if (reader.TcpConnectReader("", 100)) {
				byte[] response = reader.IsoMultiTagIdentify();
				// Tag records are fetched with a separate GetTagData call, and only after the
				// identify command reports status 0.
				if (0 == response[0]) {
					byte[] tagBytes;
					List<byte[]> tagDataList = reader.GetTagData();
					for (int i = 0; i < tagDataList.size(); i++) {
						tagBytes = tagDataList.get(i);

						// Record layout: byte 0 is a count, byte 1 the antenna, and the payload
						// starts at byte 2; len must be at least 1, since len - 1 sizes the copy.
						int len = tagBytes[0];
						int antenna = tagBytes[1];

						// For len 9 the payload is 8 bytes, copied from indexes 2 through 9, so
						// the record must hold at least len + 1 bytes.
						byte[] data = new byte[len - 1];
						System.arraycopy(tagBytes, 2, data, 0, data.length);
					}
				} else
					System.out.println("" + HexUtil.hexTo10(response));
			}
		}
	}

	/**
	 * isoMultiTagRead
	 */
	public static void IsoMultiTagRead() throws IOException {

		MR6100API reader = new MR6100API();

		if (reader.TcpConnectReader("", 100)) {
			// Handles records the same way as IsoMultiTagIdentify but runs once and closes; the
			// byte argument is passed through unchanged.
			byte[] response = reader.IsoMultiTagRead((byte) 3);
			if (0 == response[0]) {
				byte[] tagBytes;
				List<byte[]> tagDataList = reader.GetTagData();
				for (int i = 0; i < tagDataList.size(); i++) {
					tagBytes = tagDataList.get(i);

					int len = tagBytes[0];
					int antenna = tagBytes[1];

					byte[] data = new byte[len - 1];
					System.arraycopy(tagBytes, 2, data, 0, data.length);
				}
			} else
				System.out.println("" + HexUtil.hexTo10(response));
		}
		reader.TcpCloseConnect();
	}

	/**
	 * isoWrite
	 */
	public static void IsoWrite() throws IOException {
		MR6100API reader = new MR6100API();

		if (reader.TcpConnectReader("", 100)) {
			byte result = reader.IsoWrite((byte) 8, (byte) 9);
			if (0 == result) {
				System.out.println("");
			} else
				System.out.println("" + HexUtil.hexTo10(result));
		}
		reader.TcpCloseConnect();
	}

	/**
	 * isoReadWithUID
	 */
	public static void IsoReadWithUID() throws IOException {
		MR6100API reader = new MR6100API();

		if (reader.TcpConnectReader("", 100)) {
			byte[] result = reader.IsoReadWithUID(new byte[] {}, (byte) 1);
			if (0 == result[0]) {
				// On success element 1 is converted and discarded, and 8 bytes are copied from
				// index 2, so the reply needs at least 10 bytes.
				HexUtil.hexTo10(result[1]);
				byte[] data = new byte[8];
				System.arraycopy(result, 2, data, 0, data.length);
			} else
				System.out.println("" + HexUtil.hexTo10(result[0]));
		}
		reader.TcpCloseConnect();
	}

	/**
	 * isoWriteWithUID
	 */
	public static void IsoWriteWithUID() throws IOException {
		MR6100API reader = new MR6100API();

		if (reader.TcpConnectReader("", 100)) {
			byte result = reader.IsoWriteWithUID(new byte[] {}, (byte) 8, (byte) 9);
			if (0 == result) {
				System.out.println("");
			} else
				System.out.println("" + HexUtil.hexTo10(result));
		}
		reader.TcpCloseConnect();
	}

	/**
	 * isoLock
	 */
	public static void IsoLock() throws IOException {
		MR6100API reader = new MR6100API();
		if (reader.TcpConnectReader("", 100)) {
			byte result = reader.IsoLock((byte) 9);
			if (0 == result) {
				System.out.println("");
			} else
				System.out.println("" + HexUtil.hexTo10(result));
		}
		reader.TcpCloseConnect();
	}

	/**
	 * isoQueryLock
	 */
	public static void IsoQueryLock() throws IOException {
		MR6100API reader = new MR6100API();

		if (reader.TcpConnectReader("", 100)) {
			byte[] result = reader.IsoQueryLock((byte) 8);
			if (0 == result[0]) {
				System.out.println("" + HexUtil.hexTo10(result[1]));
			} else
				System.out.println("" + HexUtil.hexTo10(result[0]));
		}
		reader.TcpCloseConnect();
	}

	/**
	 * isoLockWithUID
	 */
	public static void IsoLockWithUID() throws IOException {
		MR6100API reader = new MR6100API();

		if (reader.TcpConnectReader("", 100)) {
			byte result = reader.IsoLockWithUID(new byte[] {}, (byte) 9);
			if (0 == result) {
				System.out.println("");
			} else
				System.out.println("" + HexUtil.hexTo10(result));
		}
		reader.TcpCloseConnect();
	}

	/**
	 * isoQueryLockWithUID
	 */
	public static void IsoQueryLockWithUID() throws IOException {
		MR6100API reader = new MR6100API();

		if (reader.TcpConnectReader("", 100)) {
			byte[] result = reader.IsoQueryLockWithUID(new byte[] {}, (byte) 2);
			if (0 == result[0]) {
				// Element 1 is printed as a signed Java byte, without hexTo10, so values above 127
				// show as negative.
				System.out.println("" + result[1]);
			} else
				System.out.println("" + HexUtil.hexTo10(result));
		}
		reader.TcpCloseConnect();
	}

	public static void main(String[] args) throws IOException {
		
		IsoMultiTagIdentify();
	}
}
