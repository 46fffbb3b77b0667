/*
 * Holds one menu row's text, key, url, member count and option values, and fills unset url, text,
 * colours, size and mode from the MenuEntity given to the constructor. The init and default
 * methods all read that menu, so it must be non-null and already read before they run.
 */
package jp.co.cylano.entity;

import android.util.Log;

import java.util.LinkedList;

/**
 * One row of a MenuEntity, the menu counterpart of OptionEntity; its defaults come from the menu.
 */
public class MenuOptionEntity extends UIComponents {
	private static final long serialVersionUID = 1L;
	private String value;
	private byte[] key;
	private String url;
	private byte member;
	private LinkedList<MenuOptionValueEntity> menuOptionValueList;
	private String code;
	private byte adjustx;
	private MenuEntity me;

	public MenuOptionEntity(MenuEntity me) {
		super();
		this.me = me;
	}

	/**
	 * An empty url takes the menu's, an empty value becomes two spaces.
	 */
	public void initOptionEntity() {
		if (url == null || "".equals(url)) {
			setUrl(me.getUrl());
		}
		if (value == null || "".equals(value)) {
			setValue("  ");
		}
	}

	/**
	 * Fills only empty colours, from the menu first, else a black background with white text.
	 */
	public void setdefaultColor() {
		try {
			byte[] b = getBgcolor();
			if (b == null || b.length == 0) {
				// The fallback colour is encoded with this row's code as charset; a null or
				// unknown code throws, the catch logs a warning and the colour stays empty.
				setBgcolor(me.getBgcolor() != null ? me.getBgcolor() : "#000000".getBytes(getCode()));
			}
		} catch (Exception e) {
			Log.w("w", "set default bgcolor error!use the default.");
		}
		try {
			byte[] f = getFgcolor();
			if (f == null || f.length == 0) {
				// The foreground follows the same rule: the menu's colour first, else white
				// encoded with the row's code.
				setFgcolor(me.getFgcolor() != null ? me.getFgcolor() : "#FFFFFF".getBytes(getCode()));
			}
		} catch (Exception e) {
			Log.w("w", "set default fgcolor error!use the default.");
		}
	}

	public void setDefaultSize() {
		// A menu size of 0 becomes 1; any other size is copied as is.
		setSize(me.getSize() == 0 ? (byte) 1 : me.getSize());
	}

	public void setDefaultMode() {
		// The mode is copied as it stands, so a row gets 1 rather than 0 only if the menu's
		// initSelectEntity has already run.
		setMode(me.getMode());
	}

	public String getValue() {
		return value;
	}

	/**
	 * null is stored as "".
	 */
	public void setValue(String value) {
		this.value = value == null ? "" : value;
	}

	public byte[] getKey() {
		return key;
	}

	public void setKey(byte[] key) {
		this.key = key;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public byte getMember() {
		return member;
	}

	public void setMember(byte member) {
		this.member = member;
	}

	public LinkedList<MenuOptionValueEntity> getMenuOptionValueList() {
		return menuOptionValueList;
	}

	public void setMenuOptionValueList(LinkedList<MenuOptionValueEntity> menuOptionValueList) {
		this.menuOptionValueList = menuOptionValueList;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public byte getAdjustx() {
		return adjustx;
	}

	public void setAdjustx(byte adjustx) {
		this.adjustx = adjustx;
	}

	public MenuEntity getMe() {
		return me;
	}
}
