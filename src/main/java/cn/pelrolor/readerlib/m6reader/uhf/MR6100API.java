/*
 * Maps reader commands to methods, each building its frame with a static MR6100Code method.
 * Setter-style methods pass the frame to sendCmd and return its error byte. Query methods call
 * Send and Read, and take fields only from replies that CheckRcv accepts, reading rb[3] as the
 * status compared with ERR_NONE and data from rb[4] on. Results are preset with a -1 marker, so a
 * send failure or a rejected reply shows up in the first element. Tag lists come from GetTagData
 * and GetExternalBufferData, which split length-prefixed records out of one reply.
 */
package cn.pelrolor.readerlib.m6reader.uhf;

import android.util.Log;

import cn.pelrolor.readerlib.m6reader.api.MRReaderAPI;
import cn.pelrolor.readerlib.m6reader.exception.ParametersException;
import cn.pelrolor.readerlib.m6reader.util.Hex;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MR6100API extends MRReaderAPI {


	/**
	 * 设置波特率
	 * @param nBaudRate 波特率 
	 * @return 错误码
	 */
	public byte SetBaudRate(int nBaudRate) {
		byte[] b = MR6100Code.SetBaudRate(nBaudRate);
		// Methods ending in sendCmd return its error byte unchanged.
		return sendCmd(b);
	}

	/**
	 * 读写器重启
	 * 
	 * @return 错误码
	 */
	public byte ResetReader() {
		byte[] b = MR6100Code.ResetReader();
		return sendCmd(b);
	}


	/**
	 * 查询模块固件版本
	 * 
	 * @return byte[3]，失败时 byte[0]=-1
	 */
	public byte[] getFirmwareVersion() {
		byte[] b = MR6100Code.getFirmwareVersion();
		byte[] v = new byte[3];
		if (Send(b)) {
			byte[] rb = Read();
			// Logs the raw reply in hex before it is checked.
			Log.e("red",""+Hex.encodeHexString(rb).toUpperCase());
			if (CheckRcv(rb)) {
				// Copies rb[3..5] into v. If Send fails or CheckRcv rejects the reply, v[0] is -1
				// and the other bytes stay 0.
				System.arraycopy(rb, 3, v, 0, v.length);
				return v;
			}
		}
		v[0] = -1;
		return v;
	}

	/**
	 * 设置RF 功率
	 * @param pwr   功率值
	 * @return 错误码
	 */
	public byte SetRfPower(byte[] pwr) {
		byte[] b = MR6100Code.SetRfPower(pwr);
		return sendCmd(b);
	}

	/**
	 * 蜂鸣器开
	 */
	public byte oPenBuzz() {
		byte[] b = MR6100Code.openBuzz();
		return sendCmd(b);
	}
	/**
	 * 蜂鸣器关
	 */
	public byte closeBuzz() {
		byte[] b = MR6100Code.closeBuzz();
		return sendCmd(b);
	}


	/**
	 * 获取RFPower
	 * 
	 * @return byte[5]，失败时 byte[0]=-1
	 */
	public byte[] GetRfPower() {
		byte[] b = MR6100Code.GetRfPower();
		byte[] v = new byte[5];
		if (Send(b)) {
			byte[] rb = Read();
			if(CheckRcv(rb))
			{
				// Copies five bytes, rb[3] through rb[7].
				System.arraycopy(rb, 3, v, 0, v.length);
				return v;
			}
		}
		v[0] = -1;
		return v;
	}

	/**
	 * 设置频率
	 * 
	 * @param fre
	 *            频点值
	 * @return 错误码，异常时返回2
	 */
	public byte SetFrequency(int fre) {
		try {
			byte[] b = MR6100Code.SetFrequency(fre);
			return sendCmd(b);
		}catch (Exception se)
		{
			se.printStackTrace();
		}
		// Reached only when building or sending the frame threw; the stack trace is printed first.
		return ERR_PAR_SET_FAILED;
	}

	/**
	 * 查询频率
	 * 
	 * @return byte[2] 错误码 + FrequencyNo
	 */
	public byte[] GetFrequency() {
		byte[] b = MR6100Code.GetFrequency();
		byte[] r = new byte[2];
		r[0] = -1;
		r[1] = 0;
		if (Send(b)) {
			byte[] rb=Read();
			if(CheckRcv(rb))
			{
				r[0] = rb[3];
				// The frequency number is taken only when the status is ERR_NONE and rb[4] is 0;
				// otherwise r[1] stays 0.
				if (ERR_NONE == rb[3] &&  0 == rb[4]) {
					r[1] = rb[5];
				}
			}
		}
		return r;
	}

	/**
	 * 配置天线
	 * 
	 * @return 错误码
	 */
	public byte SetAntenna(boolean a,boolean b,boolean c,boolean d) {
		byte[] bs=MR6100Code.SetAntenna(a,b,c,d);
		return sendCmd(bs);
	}

	/**
	 * 查询天线
	 * 
	 * @return 工作天线及入网状态，查询失败返回null
	 */
	public AntStatusItem QueryAntenna() {
		byte[] b = MR6100Code.QueryAntenna();
		AntStatusItem as = null;
		if (Send(b)) {
			byte[] rb=Read();
			if(CheckRcv(rb))
			{
				// Any status other than ERR_NONE also leaves the result null.
				if(ERR_NONE==rb[3])
				{
					String workant=binFormat(rb[4]);
					String antStatu=binFormat(rb[5]);
					as=new AntStatusItem(rb[3]);
					// The first four characters of binFormat's string for rb[4] and rb[5] map to
					// antennas d, c, b and a, in that order. A character of 1 sets the flag, and
					// the string must have at least four characters.
					as.setWorkant_d(1==Integer.parseInt(workant.substring(0, 1)));
					as.setWorkant_c(1==Integer.parseInt(workant.substring(1, 2)));
					as.setWorkant_b(1==Integer.parseInt(workant.substring(2, 3)));
					as.setWorkant_a(1==Integer.parseInt(workant.substring(3, 4)));
					as.setAntStat_d(1==Integer.parseInt(antStatu.substring(0, 1)));
					as.setAntStat_c(1==Integer.parseInt(antStatu.substring(1, 2)));
					as.setAntStat_b(1==Integer.parseInt(antStatu.substring(2, 3)));
					as.setAntStat_a(1==Integer.parseInt(antStatu.substring(3, 4)));
				}
			}
		}
		return as;
	}

	/**
	 * 配置IP
	 * 
	 * @return 错误码
	 */
	public byte SetIP(String ip, String mask, String gateway) {
		// The three dotted strings are joined and then split into one list. Three four-part
		// addresses give twelve numbers in bt[0..11], and bt[12] and bt[13] stay 0. A non-numeric
		// part throws NumberFormatException, and more than fourteen parts throw
		// ArrayIndexOutOfBoundsException.
		String[] ips = (ip + "." + mask + "." + gateway).split("\\.");
		byte[] bt = new byte[14];
		for (int h = 0; h < ips.length; h++) {
			bt[h] = IntToHex(Integer.valueOf(ips[h]));
		}
		byte[] nb = MR6100Code.SetIP(bt);
		return sendCmd(nb);
	}
	/**
	 * 获取IP
	 * 
	 * @return  byte[0]错误码  [1][2][3][4] ip  [5][6][7][8]mask [9][10][11][12]gat
	 */
	public byte[] GetIP() {
		byte[] b = MR6100Code.GetIP();
		byte[] v=new byte[13];
		v[0]=-1;
		if (Send(b)) {
			byte[] rb=Read();
			// v[0] takes the status whenever the reply has four bytes, even one CheckRcv rejects.
			// The twelve bytes rb[4..15] are copied only on an accepted ERR_NONE reply.
			if (rb.length > 3) v[0] = rb[3];
			if (CheckRcv(rb) && ERR_NONE==rb[3]) {
				System.arraycopy(rb, 4, v, 1, v.length-1);
			}
		}
		return v;
	}

	/**
	 * 设置GPIO
	 * 
	 * @return 错误码
	 */
	public byte SetOutPort(int num, int level)
			throws ParametersException {
		// An out-of-range num or level throws before anything is sent.
		if (num < 0 || num > 2) {
			throw new ParametersException("The num must be 0,1,2");
		}
		if ((level != 0) && (level != 1)) {
			throw new ParametersException("The level must be 0,1");
		}
		if (!(num >= 0 && num <= 2 && (level == 0 || level == 1)))
			return -1;
		byte[] nb = MR6100Code.SetOutPort(new byte[] { IntToHex(num),
				IntToHex(level) });
		return sendCmd(nb);
	}

	/**
	 * 获取管脚状态
	 * 
	 * @return byte[0]错误码 byte[1]管脚状态
	 */
	public byte[] GetInPort(int num) throws ParametersException {
		byte[] b = MR6100Code.GetInPort(num);


		byte[] v = new byte[2];
		v[0] = -1;
		if (Send(b)) {
			byte[] rb=Read();
			if (rb.length > 3) v[0] = rb[3];
			// v[1] gets rb[4] only on an accepted ERR_NONE reply, while v[0] already holds the
			// status.
			if(CheckRcv(rb)&&ERR_NONE==rb[3])
			{
				v[1] = rb[4];
			}
		}
		return v;
	}

	/**
	 * 设置测试模式
	 * 
	 * @return 错误码
	 */
	public byte SetTestMode(int mode) {
		byte[] nb = MR6100Code.SetTestMode(mode);
		return sendCmd(nb);
	}

	/**
	 * 设置快速盘点模式
	 * 
	 * @param mode
	 * @return 错误码
	 */
	public byte SetSingleFastTagMode(int mode) {
		byte[] nb = MR6100Code.SetSingleFastTagMode(mode);
		return sendCmd(nb);
	}

	/**
	 * 查询快速盘点模式
	 * 
	 * @return 开，关；失败返回-1
	 */
	public int GetSingleFastTagMode() {
		byte[] b = MR6100Code.GetSingleFastTagMode();
		if (Send(b)) {
			byte[] rb=Read();
			if (CheckRcv(rb)) {
				if(rb.length>4)
				{
					// The status byte is not checked here; any accepted reply longer than four
					// bytes yields rb[4] through hexTo10.
					return hexTo10( new byte[]{rb[4]});
				}
			}
		}
		return -1;
	}

	/**
	 * 设置读写器时间
	 * 
	 * @return 错误码
	 */
	public byte SetRTC(Date e) {
		byte[] b = MR6100Code.SetRTC(getByteTime(e));
		return sendCmd(b);
	}

	/**
	 * 查询时钟信息
	 * 
	 * @return 时间，失败返回null
	 */
	public Date GetRTC() {
		byte[] b = MR6100Code.GetRTC();
		if (Send(b)) {
			byte[] rb=Read();
			if (CheckRcv(rb)) {
				// The guard ensures rb[4] through rb[10] exist for getDate. A null result covers a
				// send failure, a rejection or a short reply alike.
				if(rb.length>11)
				{
					return getDate(new byte[]{rb[4],rb[5],rb[6],rb[7],rb[8],rb[9],rb[10]});
				}
			}
		}
		return null;
	}

	/**
	 * ISO盘点
	 *
	 * @return 错误码 + 标签数
	 */
	public byte[] IsoMultiTagIdentify() {
		byte[] b = MR6100Code.IsoMultiTagIdentify();
		byte[] r = new byte[2];
		r[0] = -1;
		if (Send(b)) {
			byte[] rb=Read();
			// r[0] takes the status even from a rejected reply; r[1] is filled only from an
			// accepted reply longer than four bytes.
			if (rb.length > 3) r[0] = rb[3];
			if (CheckRcv(rb)) {
				if (rb.length > 4) {
					r[1] = rb[4];
				}
			}
		}
		return r;
	}

	/**
	 * 盘点标签读
	 * 
	 * @param startAddr 起始地址
	 * @return 数据
	 */
	public byte[] IsoMultiTagRead(byte startAddr) {
		byte[] b = MR6100Code.IsoMultiTagRead(startAddr);
		byte[] r = new byte[2];
		r[0] = -1;
		if (Send(b)) {
			byte[] rb=Read();
			if (rb.length > 3) r[0] = rb[3];
			if (CheckRcv(rb)) {
				if (rb.length > 4) {
					r[1] = rb[4];
				}
			}
		}
		return r;
	}

	/**
	 * 单标签写
	 * 
	 * @return 错误码
	 */
	public byte IsoWrite(byte addr,
			byte value) {
		byte[] b = MR6100Code.IsoWrite(addr,
				value);
		return sendCmd(b);
	}

	/**
	 * ISO标签读 
	 * 
	 * @return 错误码 + 数据
	 */
	public byte[] IsoReadWithUID(byte[] uid,byte startAddr) {

		byte[] b = MR6100Code.IsoReadWithUID(uid,startAddr);
		byte[] r = new byte[10];
		r[0] = -1;
		if (Send(b)) {
			byte[] rb=Read();
			if (CheckRcv(rb)) {
				// A reply of at least 14 bytes lets rb[3..12] fill all ten bytes of r, status
				// first; otherwise r[0] stays -1.
				if (rb.length > 13) {
					System.arraycopy(rb, 3, r, 0, r.length);
				}
			}
		}
		return r;
	}

	/**
	 * 单标签写
	 *
	 * @return 错误码
	 */
	public byte IsoWriteWithUID(byte[] uid,byte Addr,
									  byte value) {
		byte[] b = MR6100Code.IsoWriteWithUID(uid,Addr,
					value);
		return sendCmd(b);
	}

	/**
	 * ISO单标签加锁
	 *
	 * @return 错误码
	 */
	public byte IsoLock(byte addr) {
		byte[] b = MR6100Code.IsoLock(addr);
		return sendCmd(b);
	}

	/**
	 * 查询单标签加锁状态
	 *
	 * @return 错误码 + 锁状态
	 */
	public byte[] IsoQueryLock(byte addr) {
		byte[] b = MR6100Code.IsoQueryLock(addr);
		byte[] r = new byte[2];
		r[0] = -1;
		if (Send(b)) {
			byte[] rb=Read();
			if (CheckRcv(rb)) {
				if (rb.length > 3) {
					System.arraycopy(rb, 3, r, 0, r.length);
				}
			}
		}
		return r;
	}


	/**
	 * 带UID的ISO加锁操作
	 *
	 * @return 错误码
	 */
	public byte IsoLockWithUID(byte[] uid,byte addr) {
		byte[] b = MR6100Code.IsoLockWithUID(uid,addr);
		return sendCmd(b);
	}


	/**
	 * 带UID的ISO锁状态操作
	 *
	 * @return 错误码 + 锁状态
	 */
	public byte[] IsoQueryLockWithUID(byte[] uid,byte addr) {
		byte[] b = MR6100Code.IsoQueryLockWithUID(uid,addr);
		byte[] r = new byte[2];
		r[0] = -1;
		if (Send(b)) {
			byte[] rb=Read();
			if (CheckRcv(rb)) {
				if (rb.length > 13) {
					System.arraycopy(rb, 3, r, 0, r.length);
				}
			}
		}
		return r;
	}

	/**
	 * GEN2多标签盘点
	 *
	 * @return byte[3] 状态，byte[0]=-1 失败；读取异常时返回null
	 */
	public byte[] Gen2MultiTagInventory() {
		byte[] b = MR6100Code.Gen2MultiTagInventory();
		byte[] r = new byte[3];
		// An accepted reply too short to copy rb[3..5] is logged, and the method returns null
		// rather than r.
		r[0] = -1;
		if (Send(b)) {
			byte[] rb = Read();
			if (CheckRcv(rb)) {
				try {
					System.arraycopy(rb, 3, r, 0, r.length);
				}catch (Exception e) {
					Log.e("READ_ERROR",e.getMessage());
					return null;
				}
			}
		}
		return r;
	}

	/**
	 * GEN2多标签盘点 停止盘点
	 *
	 * @return 错误码
	 */
	public byte Gen2MultiTagInventoryStop() {
		byte[] b = MR6100Code.Gen2MultiTagInventoryStop();
		return sendCmd(b);
	}


	/**
	 * GEN2多标签读指令
	 *
	 * @return 错误码
	 */
	public byte[] Gen2MultiTagRead(byte[] wl) {
		byte[] b = MR6100Code.Gen2MultiTagRead(wl);
		byte[] r = new byte[3];
		r[0] = -1;
		if (Send(b)) {
			byte[] rb=Read();
			// The status is stored before the check, so a rejected reply still reports it; an
			// accepted reply overwrites r with rb[3..5].
			if (rb.length > 3) r[0] = rb[3];
			if (CheckRcv(rb)) {
				if (rb.length > 3) {
					System.arraycopy(rb, 3, r, 0, r.length);
				}
			}
		}
		return r;
	}


	/**
	 * GEN2多标签写指令
	 *
	 * @return 错误码
	 */
	public byte Gen2MutiTagWrite(byte Membank,byte WordAddr,byte[] value) {
		byte[] b =MR6100Code.Gen2MutiTagWrite(Membank,WordAddr,value);
		return sendCmd(b);
	}

	/**
	 * GEN2标签销毁指令
	 *
	 * @return 错误码
	 */
	public byte Gen2Kill(byte[] password) {
		byte[] b =MR6100Code.Gen2Kill(password);
		return sendCmd(b);
	}


	/**
	 * GEN2标签获取保护口令读操作
	 *
	 * @return 错误码 + 数据
	 */
	public byte[] Gen2SecuredRead(byte[] ap, byte membank, byte addr, byte wcnt) {
		byte[] b = MR6100Code.Gen2SecuredRead(ap,membank,addr,wcnt);
		// r is one status byte followed by the data, sized from wcnt through hexTo10.
		byte[] r = new byte[hexTo10(new byte[]{wcnt})+1];
		r[0] = -1;
		if (Send(b)) {
			byte[] rb = Read();
			if (rb.length > 3) r[0] = rb[3];
			if (CheckRcv(rb)) {
				// Data is copied only if the reply holds all of r from index 3 on. Otherwise the
				// data bytes stay 0.
				if (rb.length >= (r.length+3)) {
					System.arraycopy(rb, 3, r, 0, r.length);
				}
			}
		}
		return r;
	}



	/**
	 * GEN2标签获取保护口令写指令
	 *
	 * @return 错误码
	 */
	public byte Gen2SecuredWrite(byte[] ap, byte membank, byte addr, byte[] value) {
		byte[] b =MR6100Code.Gen2SecuredWrite(ap,membank,addr,value);
		return sendCmd(b);
	}

	/**
	 * GEN2标签获取保护口令LOCK指令
	 *
	 * @return 错误码
	 */
	public byte Gen2SecuredLock(byte[] ap, byte membank, byte lev) {
		byte[] b = MR6100Code.Gen2SecuredLock(ap,membank,lev);
		return sendCmd(b);
	}

	/**
	 * Gen2Select指令配置
	 *
	 * @return 错误码
	 */
	public byte Gen2SelectConfig(byte action, byte membank, byte[] ptr, byte len, byte[] mask) {
		byte[] b = MR6100Code.Gen2SelectConfig(action,membank,ptr,len,mask);
		return sendCmd(b);
	}

	/**
	 * 获取标签数据
	 * 
	 * @return list标签 byte[0]=len byte[1]=ANT byte[2,3..]=epc
	 */
	public List<byte[]> GetTagData() {
		List<byte[]> LData=new ArrayList<>();
		byte[] b = MR6100Code.GetTagData();
		if (Send(b)) {
			byte[] rb=Read();
			if(CheckRcv(rb)&&ERR_NONE==rb[3])
			{
				// rb[4] is the record count; the records run from rb[5] up to, but not including,
				// the reply's last byte.
				int count=hexTo10(new byte[]{rb[4]});
				if(count<1)
				return LData;
				byte[] data=new byte[rb.length-6];
				System.arraycopy(rb, 5, data, 0, data.length);
				int offset=0;
				for (int i = 0; i <count; i++) {
					try{
						// Each record is a length byte L followed by L bytes, and the row keeps
						// the length byte. If hexTo10 gives 3, the row is four bytes and the next
						// record starts four bytes on. A record that overruns data is logged, and
						// offset is left where it was.
						int len=hexTo10(new byte[]{data[offset]});
						byte[] row=new byte[len+1];
						System.arraycopy(data, offset, row, 0, row.length);
						LData.add(row);
                     offset+=len+1;
				} catch (Exception se) {
						Log.e("GetTagData","" + se.getMessage());
					}
			}
			}
		}
		return LData;
	}


	/**
	 * 查询可用标签数
	 *
	 * @return long，失败返回-1
	 */
	public Long QueryIDCount() {
		byte[] b = MR6100Code.QueryIDCount();
		if (Send(b)) {
			byte[] rb = Read();
			if (CheckRcv(rb)) {
				if(ERR_NONE==rb[3]) {
					// rb[4] and rb[5] are converted together by hexTo10L; -1 covers a send
					// failure, a rejection or a non-ERR_NONE status.
					return hexTo10L(new byte[]{rb[4], rb[5]});
				}
			}
		}
		return -1L;
	}

	/**
	 * 清缓存
	 *
	 * @return 错误码
	 */
	public byte ClearIDBuffer() {
		byte[] b = MR6100Code.ClearIDBuffer();
		return sendCmd(b);
	}

	/**
	 * 清扩展缓存
	 *
	 * @return 错误码
	 */
	public byte ClearExternalBuffer() {
		byte[] b = MR6100Code.ClearExternalBuffer();
		return sendCmd(b);
	}

	/***
	 * 获取扩展缓存区计数
	 * @return long，失败返回-1
	 */
	public Long GetExternalBufferCount() {
		byte[] b = MR6100Code.GetExternalBufferCount();
		if (Send(b)) {
			byte[] rb=Read();
			if (CheckRcv(rb)) {
				if (ERR_NONE == rb[3]) {
					return hexTo10L(new byte[]{rb[4], rb[5]});
				}
			}
		}
		return -1L;
	}

	/**
	 * 获取扩展缓存区数据
	 *
	 * @return list标签
	 */
	public List<byte[]> GetExternalBufferData() {
		List<byte[]> LData = new ArrayList<>();
		byte[] b = MR6100Code.GetExternalBufferData();
		if (Send(b)) {
			byte[] rb = Read();
			if (CheckRcv(rb)) {
				if (ERR_NONE == rb[3]) {
					int count = hexTo10(new byte[]{rb[4]});
					if (count < 1)
						return LData;
					byte[] data = new byte[rb.length - 6];
					System.arraycopy(rb, 5, data, 0, data.length);
					int offset = 0;
					for (int i = 0; i < count; i++) {
						// Records are split as in GetTagData, but one that does not fit is dropped
						// without logging.
						try {
							int len = hexTo10(new byte[]{data[offset]});
							byte[] row = new byte[len + 1];
							System.arraycopy(data, offset, row, 0, row.length);
							LData.add(row);
							offset += len + 1;
						} catch (Exception se) {

						}
					}
				}
			}
		}
		return LData;
	}




	/**
	 * 透传
	 * 
	 * @return 读写器原始应答，发送失败返回null
	 */
	public byte[] sendBytes(byte[] bs) {
		byte[] b = MR6100Code.sendBytes(bs);
		if (Send(b)) {
			// The reply is returned without CheckRcv.
			return Read();
		}
		return null;
	}


	public static void main(String[] args){
		// Only builds the firmware-version frame and discards it; no connection is opened.
		MR6100Code.getFirmwareVersion();



    }

	
}
