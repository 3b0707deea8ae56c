/*
 * Static conversions that the command builder and the API share. Bytes become numbers by way of a
 * hex string read as unsigned big-endian. Integers become minimal big-endian bytes. Dates map to
 * and from a 7-byte layout: year high byte, year low byte, month counted from 1, day, hour,
 * minute, second.
 */
package cn.pelrolor.readerlib.m6reader.api;

import cn.pelrolor.readerlib.m6reader.util.Hex;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class MRReader {

	/**
	 * {0x01,0x2C} becomes "012c", which is 300. An empty array gives "0x" and decode throws, as
	 * does a 4-byte value with the top bit set, which overflows int.
	 */
	protected static int hexTo10(byte[] b) {
		String x = Hex.encodeHexString(b);
		return Integer.decode("0x" + x);
	}
	
	protected static long hexTo10L(byte[] b) {
		String x = Hex.encodeHexString(b);
		return Long.decode("0x" + x);
	}

	/**
	 * Returns the first byte of the big-endian form, which is the value itself only for 0 to 255:
	 * 4001 gives "fa1", padded to "0fa1", giving 0x0F. -1 gives 0xFF, and a failure such as null
	 * input gives 0.
	 */
	protected static byte IntToHex(Integer i) {
		try {
			String hs = Integer.toHexString(i);
			hs = hs.length() % 2 == 0 ? hs : "0" + hs;
			return Hex.decodeHex(hs.toCharArray())[0];
		} catch (Exception se) {
			se.printStackTrace();
			return 0x00;
		}
	}
	/**
	 * Pads to an even hex length and decodes, so 100 gives {0x64}, 4001 gives {0x0F,0xA1} and 0
	 * gives {0x00}. A failure gives null.
	 */
	protected static byte[] IntToHexS(Integer i) {
		try {
			String hs = Integer.toHexString(i);
			hs = hs.length() % 2 == 0 ? hs : "0" + hs;
			return Hex.decodeHex(hs.toCharArray());
		} catch (Exception se) {
			se.printStackTrace();
			return null;
		}
	}
	
	/**
	 * A null date uses the current time. Calendar months count from 0, hence the +1.
	 */
	protected static byte[] getByteTime(Date d) {
		byte[] btime = new byte[7];
		Calendar c = Calendar.getInstance();
		if (null != d) {
			c.setTime(d);
		}
		btime[0] = (byte) (c.get(Calendar.YEAR) >> 8);
		btime[1] = (byte) (c.get(Calendar.YEAR) & 0x00ff);
		btime[2] = (byte) (c.get(Calendar.MONTH) + 1);
		btime[3] = (byte) c.get(Calendar.DATE);
		btime[4] = (byte) c.get(Calendar.HOUR_OF_DAY);
		btime[5] = (byte) c.get(Calendar.MINUTE);
		btime[6] = (byte) c.get(Calendar.SECOND);
		return btime;
	}
	
	/**
	 * Reverses getByteTime and needs at least seven bytes.
	 */
	protected static Date getDate(byte[] data) {
		int time_year = hexTo10(new byte[] { data[0], data[1] });
		int time_month = hexTo10(new byte[] { data[2] });
		int time_day = hexTo10(new byte[] { data[3] });
		int time_hour = hexTo10(new byte[] { data[4] });
		int time_minute = hexTo10(new byte[] { data[5] });
		int time_second = hexTo10(new byte[] { data[6] });
		return getDate(time_year, time_month, time_day, time_hour, time_minute,
				time_second);
	}
	/**
	 * Only hour (0 to 24) and minute (0 to 59) are range-checked. SimpleDateFormat is lenient by
	 * default, so month 13 or hour 24 rolls into the next year or day. A parse failure gives null.
	 */
	protected static Date getDate(int year,int month,int day,int hour,int minute,int time_second){
		SimpleDateFormat sft2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		if (hour > 24 || hour < 0 || minute > 59 || minute < 0) {
			return null;
		}
		String t = month < 10 ? "0" + month : "" + month;
		String d = day < 10 ? "0" + day : "" + day;
		String h = hour < 10 ? "0" + hour : "" + hour;
		String m = minute < 10 ? "0" + minute : "" + minute;
		String s = time_second < 10 ? "0" + time_second : "" + time_second;
		try {
			return sft2.parse(year + "-" + t + "-" + d + " " + h + ":" + m
					+ ":" + s);
		} catch (Exception e) {
			return null;
		}
	}
}
