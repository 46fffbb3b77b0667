/*
 * Holds a file element: type, cache and encode bytes, a file name and a source string. param2,
 * param3, param4 and validdate have setters only. The bytes are signed, so a stored 200 reads back
 * as -56 from getType, getCache or getEncode.
 */
package jp.co.cylano.entity;

public class FileEntity extends UIComponents {
	private static final long serialVersionUID = 1L;
	private byte type;
	private byte cache;
	private byte encode;
	private byte param2;
	private String validdate;
	private String param3;
	private String param4;
	private String fileName;
	private String fileSrc;

	public byte getType() {
		return type;
	}

	public void setType(byte type) {
		this.type = type;
	}

	public byte getCache() {
		return cache;
	}

	public void setCache(byte cache) {
		this.cache = cache;
	}

	public byte getEncode() {
		return encode;
	}

	public void setEncode(byte encode) {
		this.encode = encode;
	}

	public void setParam2(byte param2) {
		this.param2 = param2;
	}

	public void setValiddate(String validdate) {
		this.validdate = validdate;
	}

	public void setParam3(String param3) {
		this.param3 = param3;
	}

	public void setParam4(String param4) {
		this.param4 = param4;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFileSrc() {
		return fileSrc;
	}

	public void setFileSrc(String fileSrc) {
		this.fileSrc = fileSrc;
	}
}
