/*
 * Models one value inside an OptionEntity, held here as oe; SelectEntity also creates these as
 * placeholder padding. initOptionValueEntity copies mode, size, width and url from oe and replaces
 * an x of 0 with 1. setDefaultColor is called separately and takes empty colours from oe,
 * otherwise from fixed hex strings.
 */
package jp.co.cylano.entity;

import android.util.Log;

public class OptionValueEntity extends UIComponents{
	private static final long serialVersionUID = 1L;
	private OptionEntity oe;
	private String value;
	private String code;
	private String url;
	private byte adjustx;
	private int width;
	private boolean isPlaceHolder;
	/**
	 * Public, and also exposed through isHasMoreBrother and setHasMoreBrother. It starts false,
	 * and nothing in this class sets it.
	 */
	public boolean hasMoreBrother = false;
	
	
	public OptionValueEntity(OptionEntity oe) {
		super();
		this.oe = oe;
	}
	public void initOptionValueEntity() {
		setDefaultMode();
		setDefaultSize();
		setDefaultWidth();
		setUrl(oe.getUrl());
		setDefaultX();
	}
	private void setDefaultX(){
		byte x = getX();
		if(x == 0){
			setX((byte) 1);
		}else{
			setX(x);
		}
	}
	public boolean isPlaceHolder() {
		return isPlaceHolder;
	}
	public void setPlaceHolder(boolean isPlaceHolder) {
		this.isPlaceHolder = isPlaceHolder;
	}
	private void setDefaultMode() {
		setMode(oe.getMode());
	}
	/**
	 * Each colour is handled in its own try. If code is null or an unknown charset, getBytes
	 * throws, a warning is logged and only that colour stays empty.
	 */
	public void setDefaultColor() {
		try {
			byte[] b = this.getBgcolor();
			if (b == null || b.length == 0) {
				if (oe.getBgcolor() != null) {
					this.setBgcolor(oe.getBgcolor());
				}else{
					setBgcolor("#000000".getBytes(this.getCode()));
				}
			}
		} catch (Exception e) {
			Log.w("w", "set default bgcolor error!use the default.");
		}
		try {
			byte[] f = this.getFgcolor();
			if (f == null || f.length == 0) {
				if (oe.getFgcolor() != null) {
					this.setFgcolor(oe.getFgcolor());
				}else{
					setFgcolor("#FFFFFF".getBytes(this.getCode()));
				}
			}
		} catch (Exception e) {
			Log.w("w", "set default fgcolor error!use the default.");
		}
	}
	/**
	 * A size of 0 on oe becomes 1, and any other size is copied. For example, oe size 0 gives 1
	 * and oe size 3 gives 3.
	 */
	private void setDefaultSize() {
		byte size = oe.getSize();
		if (size == 0) {
			setSize((byte) 1);
		}else{
			setSize(size);
		}
	}
	private void setDefaultWidth()
	{
		this.setWidth(oe.getWidth());
	}
	public String getValue() {
		return value;
	}
	/**
	 * Null becomes an empty string; SelectEntity placeholders pass an empty string explicitly.
	 */
	public void setValue(String value) {
		if(value == null){
			this.value = "";
		}else{
			this.value = value;
		}
	}
	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public byte getAdjustx() {
		return 0;
	}
	public void setAdjustx(byte adjustx) {
		this.adjustx = adjustx;
	}
	public int getWidth()
	{
		return width;
	}

	public void setWidth(int width)
	{
		this.width = width;
	}

	public OptionEntity getOe()
	{
		return oe;
	}

	public void setOe(OptionEntity oe)
	{
		this.oe = oe;
	}

	public boolean isHasMoreBrother()
	{
		return hasMoreBrother;
	}

	public void setHasMoreBrother(boolean hasMoreBrother)
	{
		this.hasMoreBrother = hasMoreBrother;
	}
}
