/*
 * Models one option of a SelectEntity, which it keeps as se and takes its defaults from.
 * initOptionEntity fills url only if it is empty, width always, and value only if it is empty, all
 * from se. Size, mode and colours have their own public default methods that init does not call.
 * OptionValueEntity.initOptionValueEntity copies this entity's url and width, so this init has to
 * run before its values are initialised for se's url and width to reach them.
 */
package jp.co.cylano.entity;

import android.util.Log;

import java.util.LinkedList;

public class OptionEntity extends UIComponents
{
	private static final long serialVersionUID = 1L;
	
	private int width;
	
	private String value;

	private byte[] key;

	private String url;

	private byte member;

	private LinkedList<OptionValueEntity> optionValueList;
	
	private boolean isPlaceHolder;

	private String code;// 编码
	
	private byte adjustx;
	
	private SelectEntity se;
	
	public OptionEntity(SelectEntity se) {
		super();
		this.se = se;
	}

	public boolean isPlaceHolder() {
		return isPlaceHolder;
	}

	public void setPlaceHolder(boolean isPlaceHolder) {
		this.isPlaceHolder = isPlaceHolder;
	}

	public String getUrl()
	{
		return url;
	}

	public void setUrl(String url)
	{
		this.url = url;
	}

	public byte[] getKey()
	{
		return key;
	}

	public void setKey(byte[] key)
	{
		this.key = key;
	}

	public String getValue()
	{
		return value;
	}

	/**
	 * Null is stored as an empty string, so getValue returns null only before any setValue call.
	 */
	public void setValue(String value)
	{
		if(value == null){
			this.value = "";
		}else{
			this.value = value;
		}
	}

	public byte getMember()
	{
		return member;
	}

	public void setMember(byte member)
	{
		this.member = member;
	}

	public LinkedList<OptionValueEntity> getOptionValueList()
	{
		return optionValueList;
	}

	public void setOptionValueList(LinkedList<OptionValueEntity> optionValueList)
	{
		this.optionValueList = optionValueList;
	}

	public String getCode()
	{
		return code;
	}

	public void setCode(String code)
	{
		this.code = code;
	}

	public void setAdjustx(byte adjustx)
	{
		this.adjustx = adjustx;
	}

	public void initOptionEntity()
	{
		setDefaultMember();
		setDefaultUrl();
		setDefaultWidth();
		setDefaultValue();
	}

	/**
	 * A null or empty value becomes two spaces, so getValue is never empty after initOptionEntity.
	 */
	private void setDefaultValue()
	{
		String url = this.getValue();
		if (url == null || "".equals(url))
		{
			this.setValue("  ");
		}
	}

	private void setDefaultUrl()
	{
		String url = this.getUrl();
		if (url == null || "".equals(url))
		{
			this.setUrl(se.getUrl());
		}
	}
	/**
	 * Colours that are already set are kept. Empty ones come from se, otherwise from the fixed hex
	 * strings encoded with code. A getBytes failure is caught and logged, and that colour stays
	 * empty.
	 */
	public void setdefaultColor() {
		// 背景色
		try {
			byte[] b = this.getBgcolor();
			if (b == null || b.length == 0) {
				if (se.getBgcolor() != null) {
					this.setBgcolor(se.getBgcolor());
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
				if (se.getFgcolor() != null) {
					this.setFgcolor(se.getFgcolor());
				}else{
					setFgcolor("#FFFFFF".getBytes(this.getCode()));
				}
			}
		} catch (Exception e) {
			Log.w("w", "set default fgcolor error!use the default.");
		}
	}
	private void setDefaultMember()
	{
		this.setMember(this.getMember());
	}

	/**
	 * A size of 0 on se becomes 1; any other size is copied.
	 */
	public void setDefaultSize()
	{
		byte size = se.getSize();
		if(size == 0){
			this.setSize((byte) 1);
		}else{
			this.setSize(size);
		}
	}
	public void setDefaultMode()
	{
		byte mode = se.getMode();
		this.setMode(mode);
	}
	
	private void setDefaultWidth()
	{
		this.setWidth(se.getWidth());
	}

	public int getWidth()
	{
		return width;
	}

	public void setWidth(int width)
	{
		this.width = width;
	}

	public SelectEntity getSe()
	{
		return se;
	}

	public void setSe(SelectEntity se)
	{
		this.se = se;
	}

	public byte getAdjustx() {
		return 0;
	}
}
