/*
 * Owns the TCP socket to the reader and the send/receive cycle. TcpConnectReader stores ip and
 * port and opens the socket. Send writes a frame and retries by reconnecting to the stored
 * address. Read polls until the bytes gathered pass CheckRcv. sendCmd chains these three steps and
 * returns the reply's status byte. Subclasses build on Send, Read and CheckRcv.
 */
package cn.pelrolor.readerlib.m6reader.api;

import cn.pelrolor.readerlib.m6reader.exception.SendCmdException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.util.Arrays;

public class MRReaderAPI extends MRReader {

	/**
	 * Status codes found at reply index 3.
	 */
	public final static byte ERR_NONE = 0;
	public final static byte ERR_GENERAL_ERR = 1;
	public final static byte ERR_PAR_SET_FAILED = 2;
	public final static byte ERR_PAR_GET_FAILED = 3;
	public final static byte ERR_NO_TAG = 4;
	public final static byte ERR_READ_FAILED = 5;
	public final static byte ERR_WRITE_FAILED = 6;
	public final static byte ERR_LOCK_FAILED = 7;
	public final static byte ERR_ERASE_FAILED = 8;
	public final static byte ERR_CMD_ERR = (byte) 0xfe;
	public final static byte ERR_UNDEFINED = (byte) 0xff;

	private Socket socket = null;
	private Integer sotimeout = 5000;
	private String ip = null;
	private int port = 100;
	
	protected String binFormat(byte b){
		return binFormat(new byte[]{ b});
	}
	/**
	 * Pads the binary form of the unsigned value to at least four digits: 5 gives "101", which
	 * becomes "0101". Longer strings stay unchanged.
	 */
	protected String binFormat(byte[] b){
		int workants = hexTo10(b);
		String workant = Integer.toBinaryString(workants);
		if (workant.length() < 2) {
			workant = "000" + workant;
		} else if (workant.length() < 3) {
			workant = "00" + workant;
		} else if (workant.length() < 4) {
			workant = "0" + workant;
		}
		return workant;
	}
	
	public Boolean TcpConnectReader(String ip) throws IOException {
		this.ip=ip;
		this.port = 100;
		return Connection();
	}

	public Boolean TcpConnectReader(String ip , int port) throws IOException {
		this.ip=ip;
		this.port = port;
		return Connection();
	}

	/**
	 * Returns false when closing succeeds and true when it throws, as it does before any socket
	 * exists.
	 */
	public Boolean TcpCloseConnect() {
		try {
			socket.close();
		} catch (Exception se) {
			se.printStackTrace();
			return true;
		}
		return false;
	}

	/**
	 * Resolves ip anew on each call, closes any previous socket first, then pauses 50 ms after
	 * connecting. It returns false on an IOException.
	 */
	private boolean Connection() {
		try {
			InetAddress address = InetAddress.getByName(ip);
			if (null != socket) {
				TcpCloseConnect();
			}
			socket = new Socket(address, port);
			try {
				Thread.sleep(50);
			} catch (Exception e) {
			}
			return true;
		} catch (IOException se) {
			se.printStackTrace();
			return false;
		}
	}

	protected byte[] Read() {
		try {
			return ReadMsg();
		} catch (Exception re) {
			re.printStackTrace();
			return null;
		}
	}

	protected Boolean Send(byte[] b) {
		try {
			return SendMsg(b);
		} catch (SendCmdException se) {
			se.printStackTrace();
			return false;
		}
	}

	/**
	 * Makes up to five write attempts, reconnecting after each failure. After the fifth it throws
	 * SendCmdException, which Send turns into false.
	 */
	private Boolean SendMsg(byte[] b) throws SendCmdException {
		int i = 0;
		while (i < 5) {
			try {
				OutputStream out = socket.getOutputStream();
				out.write(b);
				return true;
			} catch (Exception se) {
				Connection();
			}
			i++;
		}
		throw new SendCmdException();
	}

	/**
	 * Polls up to 100 times at 50 ms, about five seconds, and returns as soon as the gathered
	 * bytes pass the checksum. Otherwise it returns one zero byte, which CheckRcv rejects because
	 * it is shorter than three.
	 */
	private byte[] ReadMsg() {
		try {
			int th = 0;
			byte[] got = new byte[0];
			while (th < 100) {
				InputStream in = socket.getInputStream();
				if (null != in && in.available() > 0) {
					byte[] b = new byte[in.available()];
					int n = in.read(b);
					// Joins what has arrived to what came before, so a frame split across reads
					// passes the checksum once its last piece is in.
					got = Arrays.copyOf(got, got.length + n);
					System.arraycopy(b, 0, got, got.length - n, n);
					if (CheckRcv(got)) {
						return got;
					}
				}
				th++;
				try {
					Thread.sleep(50);
				} catch (Exception e) {
				}
			}
		} catch (Exception e) {
		}
		return new byte[1];
	}
	
	/**
	 * The last byte must equal the negated byte sum of the others, so the whole frame sums to zero
	 * mod 256: {1,2,3,0xFA} passes because 1+2+3 = 6 and -6 is 0xFA.
	 */
	public static boolean CheckRcv(byte[] data){
		if (null == data || data.length<3) {
			return false;
		}
		byte sum=0;
		for (int i = 0; i < data.length-1; i++) {
			sum+=data[i];
		}
		byte cd= (byte) (~sum+1&0xff);
		if (data[data.length-1]==cd) {
			return true;
		}
		return false;
	}
	
	/**
	 * Returns the reply's status byte, or -1 (ERR_UNDEFINED) when the send or the checksum fails.
	 */
	protected byte sendCmd(byte[] b){
		if(Send(b)){
			byte[] rb = Read();
			if (CheckRcv(rb)) {
				return rb[3];
			}
		}
		return -1;
	}
}
