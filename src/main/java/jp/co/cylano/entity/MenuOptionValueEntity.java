/*
 * Holds one value entry under a MenuOptionEntity parent and fills its display attributes from that
 * parent. initOptionValueEntity copies the parent's mode, size and url. setDefaultColor is a
 * separate call: it fills only colours that are still empty, first from the parent, otherwise from
 * fixed hex strings encoded with this entry's code.
 */
package jp.co.cylano.entity;

import android.util.Log;

public class MenuOptionValueEntity extends UIComponents{
	private static final long serialVersionUID = 1L;
	private MenuOptionEntity moe;
	private String value;
	private String code;
	private String url;
	private byte adjustx;
	
	public MenuOptionValueEntity(MenuOptionEntity moe) {
		super();
		this.moe = moe;
	}
	public void initOptionValueEntity() {
		setDefaultMode();
		setDefaultSize();
		setUrl(moe.getUrl());
	}
	private void setDefaultMode() {
		setMode(moe.getMode());
	}
	/**
	 * If code is null or not a known charset, getBytes throws, the catch logs a warning and that
	 * colour stays empty. Each colour has its own try, so a failure on one does not skip the
	 * other.
	 */
	public void setDefaultColor() {
		// 背景色
		try {
			byte[] b = this.getBgcolor();
			if (b == null || b.length == 0) {
				if (moe.getBgcolor() != null) {
					setBgcolor(moe.getBgcolor());
				}else{
					setBgcolor("#FFFFFF".getBytes(this.getCode()));
				}
			}
		} catch (Exception e) {
			Log.w("w", "set default bgcolor error!use the default.");
		}
		try {
			byte[] f = this.getFgcolor();
			if (f == null || f.length == 0) {
				if (moe.getFgcolor() != null) {
					setFgcolor(moe.getFgcolor());
				}else{
					setFgcolor("#000000".getBytes(this.getCode()));
				}
			}
		} catch (Exception e) {
			Log.w("w", "set default fgcolor error!use the default.");
		}
	}
	private void setDefaultSize() {
		byte size = moe.getSize();
		// A parent size of 0 becomes 1; any other size is copied as is.
		if (size == 0) {
			setSize((byte) 1);
		}else{
			setSize(size);
		}
	}
	public String getValue() {
		return value;
	}
	public void setValue(String value) {
		this.value = value;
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
		return adjustx;
	}
	public void setAdjustx(byte adjustx) {
		this.adjustx = adjustx;
	}
}
