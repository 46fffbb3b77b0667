/*
 * Holds one hint: a method byte, time, delay and count bytes, and a name. InputEntity keeps two of
 * these, for its good hint and its bad hint. As signed bytes, counts above 127 read back negative.
 */
package jp.co.cylano.entity;

public class HintEntity extends UIComponents {
	private static final long serialVersionUID = 1L;
	private byte method;
	private byte time;
	private byte delay;
	private byte count;
	private String name;

	public byte getMethod() {
		return method;
	}

	public void setMethod(byte method) {
		this.method = method;
	}

	public byte getTime() {
		return time;
	}

	public void setTime(byte time) {
		this.time = time;
	}

	public byte getDelay() {
		return delay;
	}

	public void setDelay(byte delay) {
		this.delay = delay;
	}

	public byte getCount() {
		return count;
	}

	public void setCount(byte count) {
		this.count = count;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
