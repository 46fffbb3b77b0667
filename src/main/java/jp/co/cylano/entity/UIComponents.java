/*
 * Adds one-byte size, position, mode and alignment values to the Components base, with plain
 * accessors and a toString showing x, y and mode.
 */
package jp.co.cylano.entity;

public class UIComponents extends Components {

	private static final long serialVersionUID = 1L;
	
	private byte size;
	private byte x;
	private byte y;
	private byte mode;
	private byte align;

	
	public byte getMode() {
		return mode;
	}
	public byte getAlign() {
		return align;
	}
	public void setAlign(byte align) {
		this.align = align;
	}
	public void setMode(byte mode) {
		this.mode = mode;
	}
	public byte getSize() {
		return size;
	}
	public void setSize(byte size) {
		this.size = size;
	}
	public byte getX() {
		return x;
	}
	public void setX(byte x) {
		this.x = x;
	}
	public byte getY() {
		return y;
	}
	public void setY(byte y) {
		this.y = y;
	}
	/**
	 * Prints only x, y and mode under the label Components; size and align are left out.
	 */
	@Override
	public String toString(){
		return "Components[x:"+x+",y:"+y+",mode:"+mode+"]";
	}
	
}
