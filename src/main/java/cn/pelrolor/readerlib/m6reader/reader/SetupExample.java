/*
 * Exercises the MR6100API setup commands, each in a method that opens a TCP connection, sends one
 * command, prints a result and closes. Status follows one convention throughout: a returned byte,
 * or element 0 of a returned array, equal to 0 means success, and any other value is printed via
 * HexUtil.hexTo10. getFirmwareVersion alone returns its result instead of printing it, and it
 * swallows exceptions. main runs four read-only queries, each on a fresh connection.
 */
package cn.pelrolor.readerlib.m6reader.reader;

import cn.pelrolor.readerlib.m6reader.uhf.AntStatusItem;
import cn.pelrolor.readerlib.m6reader.uhf.MR6100API;
import cn.pelrolor.readerlib.m6reader.util.HexUtil;

import java.io.IOException;

public class SetupExample {

	/**
	 * 获取固件
	 */
	public static String getFirmwareVersion() {
		// There are three outcomes: "major.minor" on success, null on a non-zero status or any
		// exception, and this initial value when the connection fails or the reply has fewer than
		// three bytes.
		String version = "";
		try {
			MR6100API reader = new MR6100API();
			if (reader.TcpConnectReader("", 100)) {
				byte[] result = reader.getFirmwareVersion();
				if (null != result && result.length > 2) {
					if (0 == result[0]) {
						// For example, status 0 followed by bytes that hexTo10 renders as 1 and 2
						// yields "1.2".
						version = HexUtil.hexTo10(result[1]) + "." + HexUtil.hexTo10(result[2]);
					} else
						version = null;
				}
			}
			reader.TcpCloseConnect();
			return version;
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * 复位
	 */
	public static void ResetReader() throws IOException {
		MR6100API reader = new MR6100API();
		if (reader.TcpConnectReader("", 100)) {
			byte result = reader.ResetReader();
			if (0 == result)
				System.out.println("读写器复位成功");
			else
				System.out.println("" + HexUtil.hexTo10(result));

		}
		reader.TcpCloseConnect();
	}

	/**
	 * 设置射频发射功率
	 */
	public static void SetRfPower() throws IOException {
		MR6100API reader = new MR6100API();
		if (reader.TcpConnectReader("", 100)) {
			// Each entry is one power byte, four in all, matching the four values GetRfPower
			// prints from bytes 1-4.
			byte result = reader.SetRfPower(new byte[] { 20, 20, 20, 20 });

			if (0 == result)
				System.out.println("设置天线功率成功");
			else
				System.out.println("设置天线功率失败:" + HexUtil.hexTo10(result));
		}
		reader.TcpCloseConnect();
	}

	/**
	 * 获取发射功率
	 */
	public static void GetRfPower() throws IOException {
		MR6100API reader = new MR6100API();
		if (reader.TcpConnectReader("", 100)) {
			byte[] result = reader.GetRfPower();
			// Success requires at least five bytes: the status plus four power values.
			if (0 == result[0]) {
				System.out.println("" + HexUtil.hexTo10(result[1]) + "" + HexUtil.hexTo10(result[2]) + "" + HexUtil.hexTo10(result[3])
						+ "" + HexUtil.hexTo10(result[4]));
			} else
				System.out.println("获取天线功率失败:" + HexUtil.hexTo10(result));
		}
		reader.TcpCloseConnect();
	}

	/**
	 * 设置频率参数
	 */
	public static void SetFrequency() throws IOException {
		MR6100API reader = new MR6100API();
		if (reader.TcpConnectReader("", 100)) {
			// The frequency setting is passed as a plain int; GetFrequency reports a single byte
			// after its status.
			byte result = reader.SetFrequency(2);
			if (0 == result)
				System.out.println("设置射频参数成功");
			else
				System.out.println("" + HexUtil.hexTo10(result));
		}
		reader.TcpCloseConnect();
	}

	/**
	 * 获取频率参数
	 */
	public static void GetFrequency() throws IOException {
		MR6100API reader = new MR6100API();
		if (reader.TcpConnectReader("", 100)) {
			byte[] result = reader.GetFrequency();
			if (0 == result[0]) {
				System.out.println("射频参数为：" + HexUtil.hexTo10(result[1]));
			} else
				System.out.println("" + HexUtil.hexTo10(result));
		}
		reader.TcpCloseConnect();
	}

	/**
	 * SetAntenna
	 */
	public static void SetAntenna() throws IOException {
		MR6100API reader = new MR6100API();
		if (reader.TcpConnectReader("", 100)) {
			// Takes one flag per position, four in all, the same count as the work-state getters
			// that QueryAntenna prints.
			byte result = reader.SetAntenna(true, false, true, false);
			if (0 == result)
				System.out.println("设置天线成功");
			else
				System.out.println("设置天线失败:" + HexUtil.hexTo10(result));
		}
		reader.TcpCloseConnect();
	}

	/**
	 * QueryAntenna
	 */
	public static void QueryAntenna() throws IOException {
		MR6100API reader = new MR6100API();
		if (reader.TcpConnectReader("", 100)) {
			AntStatusItem antStatus = reader.QueryAntenna();
			// QueryAntenna packs its reply into an AntStatusItem, and getQuery_success plays the
			// status-byte role; the four work states and four connection states are printed only
			// when it is 0.
			if (0 == antStatus.getQuery_success()) {
				System.out.println("1号天线工作状态:" + antStatus.getWorkant_a());
				System.out.println("2号天线工作状态:" + antStatus.getWorkant_b());
				System.out.println("3号天线工作状态:" + antStatus.getWorkant_c());
				System.out.println("4号天线工作状态:" + antStatus.getWorkant_d());
				System.out.println("------------------------------------");
				System.out.println("1号天线连接状态:" + antStatus.getAntStat_a());
				System.out.println("2号天线连接状态:" + antStatus.getAntStat_b());
				System.out.println("3号天线连接状态:" + antStatus.getAntStat_c());
				System.out.println("4号天线连接状态:" + antStatus.getAntStat_d());
			} else
				System.out.println("获取天线工作状态失败:" + HexUtil.hexTo10(antStatus.getQuery_success()));
		}
		reader.TcpCloseConnect();
	}

	/**
	 * SetIP
	 */
	public static void SetIP() throws IOException {
		MR6100API reader = new MR6100API();
		if (reader.TcpConnectReader("", 100)) {
			byte result = reader.SetIP("", "", "");

			// After a successful SetIP, the same connection sends ResetReader before closing; its
			// return byte is not checked.
			if (0 == result) {
				System.out.println("");
				reader.ResetReader();
			} else
				System.out.println("" + HexUtil.hexTo10(result));
		}
		reader.TcpCloseConnect();
	}

	/**
	 * GetIP
	 */
	public static void GetIP() throws IOException {
		MR6100API reader = new MR6100API();
		if (reader.TcpConnectReader("", 100)) {
			byte[] result = reader.GetIP();
			// Bytes 1-12 after the status are printed as three dot-separated groups of four, each
			// byte passed through hexTo10.
			if (0 == result[0]) {
				System.out.println("" + HexUtil.hexTo10(result[1]) + "." + HexUtil.hexTo10(result[2]) + "." + HexUtil.hexTo10(result[3])
						+ "." + HexUtil.hexTo10(result[4]));
				System.out.println("" + HexUtil.hexTo10(result[5]) + "." + HexUtil.hexTo10(result[6]) + "." + HexUtil.hexTo10(result[7])
						+ "." + HexUtil.hexTo10(result[8]));
				System.out.println("" + HexUtil.hexTo10(result[9]) + "." + HexUtil.hexTo10(result[10]) + "." + HexUtil.hexTo10(result[11])
						+ "." + HexUtil.hexTo10(result[12]));
			} else
				System.out.println("" + HexUtil.hexTo10(result));
		}
		reader.TcpCloseConnect();
	}

	/**
	 * 设置输出口电平
	 */
	public static void SetOutPort() throws IOException {
		MR6100API reader = new MR6100API();
		if (reader.TcpConnectReader("", 100)) {
			// GetInPort below queries the same port number, 2, and prints element 1 of its reply.
			byte result = reader.SetOutPort(2, 1);
			if (0 == result) {
				System.out.println("");
			} else
				System.out.println("" + HexUtil.hexTo10(result));
		}
		reader.TcpCloseConnect();
	}

	/**
	 * 获取电平输入
	 */
	public static void GetInPort() throws IOException {
		MR6100API reader = new MR6100API();
		if (reader.TcpConnectReader("", 100)) {
			byte[] result = reader.GetInPort(2);
			if (0 == result[0]) {
				System.out.println("" + HexUtil.hexTo10(result[1]));
			} else
				System.out.println("" + HexUtil.hexTo10(result));
		}
		reader.TcpCloseConnect();
	}

	public static void main(String[] args) throws IOException {
		// Only getters run here, so main changes no reader settings; the return value of
		// getFirmwareVersion is discarded.
		getFirmwareVersion();
		GetRfPower();
		GetFrequency();
		GetIP();
	}
}
