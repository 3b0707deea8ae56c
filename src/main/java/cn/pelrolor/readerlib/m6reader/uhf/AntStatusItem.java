/*
 * Holds the result of an antenna query: a status byte plus, for each of antennas a to d, a working
 * flag and a network flag. QueryAntenna builds it with the status-only constructor and then fills
 * the eight flags through setters, decoding them from two reply bytes.
 */
package cn.pelrolor.readerlib.m6reader.uhf;

public class AntStatusItem {

	private byte query_success=-1;//查询成功否，0成功

	private Boolean workant_a=false;//ANT 是否是工作天线 即正在读卡的天线
	private Boolean workant_b=false;
	private Boolean workant_c=false;
	private Boolean workant_d=false;

	private Boolean antStat_a=false;//ANT 入网还是出网 false:出网 true:入网
	private Boolean antStat_b=false;
	private Boolean antStat_c=false;
	private Boolean antStat_d=false;

	/**
	 * All eight flags keep their false defaults until setters change them.
	 */
	public AntStatusItem(byte query_success) {
		this.query_success = query_success;
	}

	/**
	 * Sets all eight flags but leaves query_success at its -1 default, so objects built this way
	 * never report a status of 0.
	 */
	public AntStatusItem(Boolean workant_a, Boolean workant_b,
			Boolean workant_c, Boolean workant_d, Boolean antStat_a,
			Boolean antStat_b, Boolean antStat_c, Boolean antStat_d) {
		this.workant_a = workant_a;
		this.workant_b = workant_b;
		this.workant_c = workant_c;
		this.workant_d = workant_d;
		this.antStat_a = antStat_a;
		this.antStat_b = antStat_b;
		this.antStat_c = antStat_c;
		this.antStat_d = antStat_d;
	}

	/**
	 * The flags are boxed Boolean, so a setter may store null and this getter then returns null;
	 * unboxing that in a condition throws NullPointerException.
	 */
	public Boolean getWorkant_a() {
		return workant_a;
	}

	public void setWorkant_a(Boolean workant_a) {
		this.workant_a = workant_a;
	}

	public Boolean getWorkant_b() {
		return workant_b;
	}

	public void setWorkant_b(Boolean workant_b) {
		this.workant_b = workant_b;
	}

	public Boolean getWorkant_c() {
		return workant_c;
	}

	public void setWorkant_c(Boolean workant_c) {
		this.workant_c = workant_c;
	}

	public Boolean getWorkant_d() {
		return workant_d;
	}

	public void setWorkant_d(Boolean workant_d) {
		this.workant_d = workant_d;
	}

	public Boolean getAntStat_a() {
		return antStat_a;
	}

	public void setAntStat_a(Boolean antStat_a) {
		this.antStat_a = antStat_a;
	}

	public Boolean getAntStat_b() {
		return antStat_b;
	}

	public void setAntStat_b(Boolean antStat_b) {
		this.antStat_b = antStat_b;
	}

	public Boolean getAntStat_c() {
		return antStat_c;
	}

	public void setAntStat_c(Boolean antStat_c) {
		this.antStat_c = antStat_c;
	}

	public Boolean getAntStat_d() {
		return antStat_d;
	}

	public void setAntStat_d(Boolean antStat_d) {
		this.antStat_d = antStat_d;
	}

	public byte getQuery_success() {
		return query_success;
	}

	public void setQuery_success(byte query_success) {
		this.query_success = query_success;
	}

}
