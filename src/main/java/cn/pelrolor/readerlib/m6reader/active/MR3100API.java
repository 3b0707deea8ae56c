/*
 * Runs reader commands over the TCP link that MRReaderAPI holds. Each method has MR3100Code build
 * a frame, then sends it with Send, takes the reply from Read and validates the trailing checksum
 * with CheckRcv. A reply keeps its status byte at index 3 and its payload from index 4.
 * Single-byte methods return that status through sendCmd, or -1 on failure. Most array-returning
 * methods put the status at index 0 and start with ERR_UNDEFINED, so a caller can tell a failed
 * exchange from a reader error. A connection must be opened with TcpConnectReader before any
 * command.
 */
package cn.pelrolor.readerlib.m6reader.active;

import cn.pelrolor.readerlib.m6reader.api.MRReaderAPI;

import java.util.ArrayList;
import java.util.List;

public class MR3100API extends MRReaderAPI {

	/**
	 * Copies the reply from index 3 without the checksum, so the status comes first and the
	 * payload follows; gives null on any failure.
	 */
	public byte[] GetReaderParameter(byte addr) {
		byte[] b = MR3100Code.GetReaderParameter(addr);
		if (Send(b)) {
			byte rb[] = Read();
			// Sized from the raw reply before it is checked; a reply shorter than four bytes gives
			// an empty array.
			byte v[] = new byte[Math.max(0, rb.length - 4)];
			if (CheckRcv(rb)) {
				System.arraycopy(rb, 3, v, 0, v.length);
				return v;
			}
		}
		return null;
	}

	/**
	 * Copies the three bytes that start at the status byte; on failure index 0 holds ERR_UNDEFINED
	 * and the rest stay zero.
	 */
	public byte[] getFirmwareVersion() {
		byte[] b = MR3100Code.getFirmwareVersion();
		byte[] v = new byte[3];
		if (Send(b)) {
			byte rb[] = Read();
			if (CheckRcv(rb)) {
				System.arraycopy(rb, 3, v, 0, v.length);
				return v;
			}
		}
		v[0] = ERR_UNDEFINED;
		return v;
	}

	public byte SetBaudRate(byte porttype, byte nBaudRate) {
		byte[] b = MR3100Code.SetBaudRate(porttype,nBaudRate);
		return sendCmd(b);
	}

	public byte ResetReader() {
		byte[] b = MR3100Code.ResetReader();
		return sendCmd(b);
	}

	/**
	 * Each dotted part of ip, mask and gateway becomes one byte, in order, followed by the port
	 * big-endian: port 100 gives IntToHexS {0x64}, so bytes 12 and 13 become 0x00 and 0x64, and
	 * port 4001 gives {0x0F, 0xA1}.
	 */
	public byte SetIP(String ip, String mask, String gateway, int port) {
		// 12 address bytes (ip, mask, gateway) followed by a 2-byte port
		String[] ips = (ip + "." + mask + "." + gateway).split("\\.");
		byte[] bt = new byte[14];
		for (int h = 0; h < ips.length; h++) {
			bt[h] = IntToHex(Integer.valueOf(ips[h]));
		}
		byte[] p = IntToHexS(port);
		if (p.length < 2) {
			bt[12] = 0;
			bt[13] = p[0];
		} else {
			bt[12] = p[0];
			bt[13] = p[1];
		}
		byte[] nb = MR3100Code.SetIP(bt);
		return sendCmd(nb);
	}

	/**
	 * Index 0 holds the status and indexes 1 to 12 take the twelve reply bytes after it, but only
	 * when the status is ERR_NONE.
	 */
	public byte[] GetIP() {
		byte[] b = MR3100Code.GetIP();
		byte[] v = new byte[13];
		v[0]=ERR_UNDEFINED;
		if (Send(b)) {
			byte[] rb = Read();
			// The status byte is copied even when the checksum fails, so callers see the raw code
			// at index 0; a reply too short to hold one keeps 0xff.
			if (rb.length > 3) v[0]=rb[3];
			if (CheckRcv(rb) && ERR_NONE == rb[3]) {
				System.arraycopy(rb, 4, v, 1, v.length-1);				
			}
		}
		return v;
	}

	/**
	 * The start and stop commands return the reply status, or -1 when no valid reply arrives.
	 */
	public byte AcMultiTagIdentify(){
		byte[] b=MR3100Code.AcMultiTagIdentify();
		return sendCmd(b);
	}
	public byte AcStopWork(){
		byte[] b=MR3100Code.AcStopWork();
		return sendCmd(b);
	}
	
	/**
	 * Index 0 holds the status and index 1 the one byte after it, filled only when the status is
	 * ERR_NONE.
	 */
	public byte[] RDStatus(){
		byte[] b=MR3100Code.RDStatus();
		byte[] v=new byte[2];
		v[0]=ERR_UNDEFINED;
		if (Send(b)) {
			byte[] rb = Read();
			if (rb.length > 3) v[0]=rb[3];
			if (CheckRcv(rb) && ERR_NONE == rb[3]) {
				v[1]=rb[4];				
			}
		}
		return v;
	}
	/**
	 * Returns null when the send fails or the reply is bad; otherwise rb[4] counts records of ten
	 * bytes from offset 5, so a count of 2 reads bytes 5 to 14 and then 15 to 24. A record that
	 * runs past the reply makes arraycopy throw and is skipped.
	 */
	public List<byte[]> ActiveGetData(){
		List<byte[]> rList = null ;
		byte[] b=MR3100Code.ActiveGetData();
		if (Send(b)) {
			byte[] rb = Read();
			if (CheckRcv(rb) && ERR_NONE == rb[3]) {
				rList = new ArrayList<byte[]>();
				long len=hexTo10L(new byte[]{rb[4]});
				if (len<1) {
					return rList;
				}
				int offset=5;
				for (int i = 0; i < len; i++) {
					try {
						byte[] v=new byte[10];
						System.arraycopy(rb, offset, v, 0, v.length);
						rList.add(v);
						offset=offset+v.length;
					} catch (Exception e) {
						continue;
					}
				}				
			}
		}
		return rList;
	}
	
	public byte SetSensitivity(byte pr){
		byte[] b=MR3100Code.SetSensitivity(pr);
		return sendCmd(b);
	}
	
	public byte[] GetSensitivity(){
		byte[] v=new byte[2];
		// -1 is the same byte as ERR_UNDEFINED.
		v[0]=-1;
		byte[] b=MR3100Code.GetSensitivity();
		if (Send(b)) {
			byte[] rb =Read();
			if (rb.length > 3) v[0]=rb[3];
			if (CheckRcv(rb) && ERR_NONE == rb[3]) {
				v[1]=rb[4];				
			}
		}
		return v;
	}
	
	/**
	 * Never returns null. rb[4] counts rows, and each row starts with a length byte L and spans
	 * L+1 bytes with that byte included: data {3,a,b,c,2,d,e} with count 2 gives {3,a,b,c} and
	 * {2,d,e}.
	 */
	public List<byte[]> GetTagData() {
		List<byte[]> LData = new ArrayList<byte[]>();
		byte[] b = MR3100Code.GetTagData();
		if (Send(b)) {
			byte[] rb = Read();
			if (CheckRcv(rb) && ERR_NONE == rb[3]) {
				int count=hexTo10(new byte[]{rb[4]});
				if (count < 1) {
					return LData;
				}
				// Takes everything after the count byte except the checksum.
				byte[] data=new byte[rb.length-6];
				System.arraycopy(rb, 5, data, 0, data.length);
				int offset=0;
				for (int i = 0; i < count; i++) {
					try {
						int len=hexTo10(new byte[]{data[offset]});
						byte[] row=new byte[len+1];
						System.arraycopy(data, offset, row, 0,row.length);
						LData.add(row);
						offset=offset+len+1;
					} catch (Exception e) {
						continue;
					}
				}
			}
		}
		return LData;
	}
	
	public byte ClearIDBuffer(){
		byte[] b=MR3100Code.ClearIDBuffer();
		return sendCmd(b);
	}
	
	/**
	 * Wraps raw bytes, whose first byte is the command, into a frame and returns the reply
	 * unchecked. The result is null if sending fails, and a single zero byte if Read finds no
	 * valid frame in time.
	 */
	public byte[] sendBytes(byte[] bs){
		byte[] b=MR3100Code.sendBytes(bs);
		if (Send(b)) {
			return Read();
		}
		return null;
	}
}
