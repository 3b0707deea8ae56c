/*
 * Shows MR6100API call sequences against a reader over TCP, with one static method per operation.
 * Most methods open their own MR6100API, run one command, print the result and close the
 * connection. Gen2MultiTagInventory is the long-running one: it clears the tag buffer, then keeps
 * running inventories and, on a zero status, pulls buffered tags with GetTagData. Both main and
 * run drive that inventory, and run restarts it whenever it ends.
 */
package cn.pelrolor.readerlib.m6reader.reader;

import android.util.Log;

import cn.pelrolor.readerlib.m6reader.uhf.MR6100API;
import cn.pelrolor.readerlib.m6reader.util.Hex;
import cn.pelrolor.readerlib.m6reader.util.HexUtil;

import java.io.IOException;
import java.util.List;

public class Tag6CExample extends Thread {

	public static void Gen2MultiTagInventory() throws IOException {
		MR6100API tag6 = new MR6100API();
		if (tag6.TcpConnectReader("", 100)) {
			System.out.println("");

			try {
				// Sent once before polling starts; its returned error byte is ignored.
				tag6.ClearIDBuffer();
				// Polls the reader forever; only an exception ends this loop, and then the connection closes
				while (true) {
					byte[] b1=tag6.Gen2MultiTagInventory();
					// Null means the accepted inventory reply was too short for its three-byte
					// copy, so this round is skipped.
					if (null == b1) continue;
					Log.e("Gen2MultiTagInventory1",Hex.encodeHexString(b1).toUpperCase());
					if(0==b1[0]){
						List<byte[]> rb = tag6.GetTagData();
						for (byte[] bc : rb) {
							// Each row is [length][antenna][payload]. The payload is len-1 bytes,
							// so it spans bc[2] through bc[len], which is the last byte of the
							// len+1-byte row. For example, len 13 gives a 12-byte payload in
							// bc[2..13].
							int len= bc[0];
							int ant=bc[1];
							byte[] data =new byte[len-1];
							System.arraycopy(bc,2,data, 0, data.length);
							System.out.println(""+ Hex.encodeHexString(data).toUpperCase());
							Log.e("Gen2MultiTagInventory",Hex.encodeHexString(data).toUpperCase());
						}
					}
					else{
						System.out.println(""+ HexUtil.hexTo10(b1));
					}
				}
			} finally {
				tag6.TcpCloseConnect();
			}
		}
	}



	public static void Gen2MultiTagRead() throws IOException {
		MR6100API tag6 = new MR6100API();
		if (tag6.TcpConnectReader("", 100)) {
			// Sends an empty word list. On a zero status, each row must hold at least 18 bytes:
			// the length, the antenna, a 12-byte EPC from offset 2 and a 4-byte TID from offset
			// 14.
			byte[] b = tag6.Gen2MultiTagRead(new byte[]{});
			if (0 == b[0]) {
				List<byte[]> rb = tag6.GetTagData();
				for (byte[] bc : rb) {
					int ant = bc[1];
					byte[] epc = new byte[12];
					byte[] tid = new byte[4];
					System.arraycopy(bc, 2, epc, 0, epc.length);
					System.arraycopy(bc, 14, tid, 0, tid.length);
					System.out.println("" + ant + "" +
							Hex.encodeHexString(epc)
							+ "" + Hex.encodeHexString(tid));
				}
				tag6.Gen2MultiTagInventoryStop();
			} else {
				System.out.println("" + HexUtil.hexTo10(b));
			}
		}
		tag6.TcpCloseConnect();
	}

	public static void Gen2MutiTagWrite() throws IOException {
		MR6100API tag6 = new MR6100API();
		if (tag6.TcpConnectReader("", 100)) {
			// Writes to bank 3 at word address 2 with an empty value array; the single byte
			// returned is the error code.
			byte b = tag6.Gen2MutiTagWrite((byte) 0x3, (byte) 0x2, new byte[]
					{});
			if (0 == b) {
				System.out.println("");
			} else {
				System.out.println("" + HexUtil.hexTo10(b));
			}
		}
		tag6.TcpCloseConnect();
	}

	public static void Gen2SecuredRead() throws IOException {
		MR6100API tag6 = new MR6100API();
		if (tag6.TcpConnectReader("", 100)) {
			// Reads bank 3 from address 2 with word count 4. The printed bytes are b[1..4], which
			// follow the status byte in b[0].
			byte[] b = tag6.Gen2SecuredRead(new byte[]{0x00, 0x00, 0x00, 0x00}, (byte) 0x3, (byte) 0x2, (byte) 0x4);
			if (0 == b[0]) {
				byte[] data = new byte[4];
				System.arraycopy(b, 1, data, 0, data.length);
				System.out.println("" + Hex.encodeHexString(data).toUpperCase());
			} else {
				System.out.println("" + HexUtil.hexTo10(b[0]));
			}
		}
		tag6.TcpCloseConnect();
	}

	public static void Gen2SecuredWrite() throws IOException {
		MR6100API tag6 = new MR6100API();
		if (tag6.TcpConnectReader("", 100)) {
			byte b = tag6.Gen2SecuredWrite(new byte[]{0x00, 0x00, 0x00, 0x00}, (byte) 0x3, (byte) 0x2, new byte[]{0x01, 0x02
					, 0x02});
			if (0 == b) {
				System.out.println("");
			} else {
				System.out.println("" + HexUtil.hexTo10(b));
			}
		}
		tag6.TcpCloseConnect();
	}

	public static void Gen2SecuredLock() throws IOException {
		MR6100API tag6 = new MR6100API();
		if (tag6.TcpConnectReader("", 100)) {
			byte b = tag6.Gen2SecuredLock(new byte[]{0x00, 0x00, 0x00, 0x00}, (byte) 0x00, (byte) 0x02);
			if (0 == b) {
				System.out.println("");
			} else {
				System.out.println("" + HexUtil.hexTo10(b));
			}
		}
		tag6.TcpCloseConnect();
	}

	public static void main(String args[]) throws IOException {
		Gen2MultiTagInventory();

	}


	@Override
	public void run()  {

		// Restart the inventory after a short pause whenever it fails
		while (true) {
			try {
				// Gen2MultiTagInventory returns normally only when the connect fails, so a failed
				// connect is retried at once with no pause, while an exception is retried after
				// the 30 ms sleep.
				Gen2MultiTagInventory();
			} catch (Exception e) {
				try {
					Thread.sleep(30);
				} catch (InterruptedException ex) { }
			}
		}
	}


	public static void getVersion()throws IOException {
		MR6100API tag6 = new MR6100API();
		if (tag6.TcpConnectReader("", 100)) {
			System.out.println("");
			// On failure the returned array has -1 in its first byte, so failures are printed
			// rather than thrown.
			byte[] b=tag6.getFirmwareVersion();
			System.out.println(""+ Hex.encodeHexString(b).toUpperCase());
		}
		tag6.TcpCloseConnect();
	}

	public static void getPower()throws IOException {
		MR6100API tag6 = new MR6100API();
		if (tag6.TcpConnectReader("", 100)) {
			System.out.println("");
			byte[] b=tag6.GetRfPower();
			System.out.println(""+ Hex.encodeHexString(b).toUpperCase());
		}
		tag6.TcpCloseConnect();
	}

}
