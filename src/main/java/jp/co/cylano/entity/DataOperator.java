/*
 * Serializable description of one data operation: a mode code from the MODE_ constants plus target
 * data, key column, key value, output column, alias and action id, all plain strings. Only the
 * separator getter applies logic; every other value is read back exactly as set.
 */
package jp.co.cylano.entity;

/**
 * DataOperator 
 *
 */
public class DataOperator extends Components{
	
	private static final String DEFAULT_SEP = ";";

	/**
	 * Mode codes run from 1 to 6, but setMode stores any byte without checking it against these.
	 */
	public static final byte MODE_WRITE = 1;
	public static final byte MODE_CREATE = 2;
	public static final byte MODE_INSERT = 3;
	public static final byte MODE_EDIT = 4;
	public static final byte MODE_DELETE = 5;
	public static final byte MODE_COMPARE = 6;
	
	private byte mode;//操作模式
	private String sep;//分隔符
	private String master;//操作数据
	private String keycolm;//字段名
	private String keydata;//查询条件值
	private String outputcolm;//输出字段
	private String name;//别名
	private String action;//操作ID
	
	
	
	public byte getMode() {
		return mode;
	}
	public void setMode(byte mode) {
		this.mode = mode;
	}
	/**
	 * Falls back to DEFAULT_SEP when the stored separator is null or empty, so the result is never
	 * empty, even if setSep was never called.
	 */
	public String getSep() {
		if(sep==null || "".equals(sep))
			return DEFAULT_SEP;
		return sep;
	}
	public void setSep(String sep) {
		this.sep = sep;
	}
	public String getMaster() {
		return master;
	}
	public void setMaster(String master) {
		this.master = master;
	}
	public String getKeycolm() {
		return keycolm;
	}
	public void setKeycolm(String keycolm) {
		this.keycolm = keycolm;
	}
	public String getKeydata() {
		return keydata;
	}
	public void setKeydata(String keydata) {
		this.keydata = keydata;
	}
	public String getOutputcolm() {
		return outputcolm;
	}
	public void setOutputcolm(String outputcolm) {
		this.outputcolm = outputcolm;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getAction() {
		return action;
	}
	public void setAction(String action) {
		this.action = action;
	}
	
	
}
