/*
 * Demonstrates MR3100API calls one at a time: each method opens its own TCP connection, issues one
 * command, reports the outcome and then closes. Methods that return a byte treat 0 as success and
 * print any other code through HexUtil.hexTo10. Methods that return an array read the status from
 * element 0 and the payload bytes after it. No connection or reader state is shared between
 * methods, so main runs them in sequence, each reconnecting from scratch.
 */
package cn.pelrolor.readerlib.m6reader.reader;

import cn.pelrolor.readerlib.m6reader.active.MR3100API;
import cn.pelrolor.readerlib.m6reader.util.HexUtil;

import java.io.IOException;
import java.util.List;

public class ActiveExample {

	/**
	 * 获取固件
	 */
	public static void getFirmwareVersion() throws IOException {

		MR3100API reader = new MR3100API();
		// TcpConnectReader reports success as a boolean; on false the command is skipped, but
		// TcpCloseConnect below still runs.
		if (reader.TcpConnectReader("", 100)) {
			byte[] result = reader.getFirmwareVersion();
			// The length check makes sure indexes 1 and 2 exist before they are read; a null or
			// short reply prints nothing.
			if (null != result && result.length > 2) {
				if (0 == result[0]) {
					System.out.println("" + HexUtil.hexTo10(result[1]) + "" + HexUtil.hexTo10(result[2]));
				} else
					System.out.println("" + HexUtil.hexTo10(result));
			}
		}
		reader.TcpCloseConnect();
	}

	/**
	 * 复位
	 */
	public static void ResetReader() throws IOException {
		MR3100API reader = new MR3100API();
		if (reader.TcpConnectReader("", 100)) {
			byte result = reader.ResetReader();
			if (0 == result)
				System.out.println("");
			else
				System.out.println("" + HexUtil.hexTo10(result));

		}
		reader.TcpCloseConnect();
	}

	/**
	 * SetIP
	 */
	public static void SetIP() throws IOException {
		MR3100API reader = new MR3100API();
		if (reader.TcpConnectReader("", 100)) {
			byte result = reader.SetIP("", "", "", 100);

			if (0 == result)
				System.out.println("");
			else
				System.out.println("" + HexUtil.hexTo10(result));
		}
		reader.TcpCloseConnect();
	}

	/**
	 * GetIP
	 */
	public static void GetIP() throws IOException {
		MR3100API reader = new MR3100API();
		if (reader.TcpConnectReader("", 100)) {
			byte[] result = reader.GetIP();
			// Element 0 is the status; on success bytes 1-12 are printed as three four-byte
			// groups, so the reply must hold at least 13 bytes.
			if (0 == result[0]) {
				System.out.println("" + HexUtil.hexTo10(result[1]) + "" + HexUtil.hexTo10(result[2]) + "" + HexUtil.hexTo10(result[3])
						+ "" + HexUtil.hexTo10(result[4]));
				System.out.println("" + HexUtil.hexTo10(result[5]) + "" + HexUtil.hexTo10(result[6]) + "" + HexUtil.hexTo10(result[7])
						+ "" + HexUtil.hexTo10(result[8]));
				System.out.println("" + HexUtil.hexTo10(result[9]) + "" + HexUtil.hexTo10(result[10]) + "" + HexUtil.hexTo10(result[11])
						+ "" + HexUtil.hexTo10(result[12]));
			} else
				System.out.println("" + HexUtil.hexTo10(result));
		}
		reader.TcpCloseConnect();
	}

	/**
	 * 主动盘存
	 */
	public static void AcMultiTagIdentify() throws IOException {
		MR3100API reader = new MR3100API();
		if (reader.TcpConnectReader("", 100)) {
			byte result = reader.AcMultiTagIdentify();
			if (0 == result) {
				System.out.println("");
			} else
				System.out.println("" + HexUtil.hexTo10(result));
		}
		reader.TcpCloseConnect();
	}

	/**
	 * 停止主动盘存
	 */
	public static void AcStopWork() throws IOException {
		MR3100API reader = new MR3100API();
		if (reader.TcpConnectReader("", 100)) {
			// Uses the same single-status pattern as AcMultiTagIdentify, on a separate connection
			// from the one that started it.
			byte result = reader.AcStopWork();
			if (0 == result) {
				System.out.println("");
			} else
				System.out.println("" + HexUtil.hexTo10(result));
		}
		reader.TcpCloseConnect();
	}

	/**
	 * 设置灵敏度
	 */
	public static void SetSensitivity() throws IOException {
		MR3100API reader = new MR3100API();
		if (reader.TcpConnectReader("", 100)) {
			// The sensitivity value is passed through HexUtil.IntToHex(30) rather than as a raw
			// int.
			byte result = reader.SetSensitivity(HexUtil.IntToHex(30));
			if (0 == result) {
				System.out.println("");
			} else
				System.out.println("");
		}
		reader.TcpCloseConnect();
	}

	/**
	 * 获取灵敏度
	 */
	public static void GetSensitivity() throws IOException {
		MR3100API reader = new MR3100API();
		if (reader.TcpConnectReader("", 100)) {
			byte[] result = reader.GetSensitivity();
			// On success element 1 holds the single sensitivity byte.
			if (0 == result[0]) {
				System.out.println("" + HexUtil.hexTo10(result[1]));
			} else
				System.out.println("" + HexUtil.hexTo10(result));
		}
		reader.TcpCloseConnect();
	}

	/**
	 * 主动模式下读取寄存器中的标签数据
	 */
	public static void ActiveGetData() throws IOException {
		MR3100API reader = new MR3100API();
		if (reader.TcpConnectReader("", 100)) {
			List<byte[]> tagList = reader.ActiveGetData();
			// A null list is the failure signal; a non-null but empty list simply skips the loop.
			if (tagList != null) {
				byte[] tagBytes;
				for (int i = 0; i < tagList.size(); i++) {
					tagBytes = tagList.get(i);
				}

			} else {
				System.out.println("");
			}
		}
		reader.TcpCloseConnect();
	}

	/**
	 * 主动模式下读取寄存器中的标签数据
	 */
	public static void GetTagData() throws IOException {
		MR3100API reader = new MR3100API();
		if (reader.TcpConnectReader("", 100)) {
			List<byte[]> tagList = reader.GetTagData();
			if (tagList != null) {
				byte[] tagBytes;
				for (int i = 0; i < tagList.size(); i++) {
					tagBytes = tagList.get(i);
				}
			} else {
				System.out.println("");
			}
		}
		reader.TcpCloseConnect();
	}

	public static void main(String[] args) throws IOException {
		// Starts active inventory and then reads the stored tag data; each call uses its own
		// connection, so only their order links them.
		AcMultiTagIdentify();
		ActiveGetData();
	}

}
