/*
 * UI settings for a file-browse element, with an ordered list of ItemEntity entries. Once set,
 * style, location and type are always 1 or 2, and height and width are always 1 to 127, each with
 * its own default for zero.
 */
package jp.co.cylano.entity;

import java.util.LinkedList;

public class FileBrowseEntity extends UIComponents{
	
	private static final long serialVersionUID = 1L;
	
	private String title;
	private String url;
	private int style;
	private int location;
	private int type;
	//メッセージの高さ size=128
	private int height;
	private int width;
	//横方向の座標調整 size=128
	private byte adjustx;
	//縦方向の座標調整 size=128
	private byte adjusty;

	private LinkedList<ItemEntity> itemList = new LinkedList<ItemEntity>();

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getStyle() {
		return style;
	}

	/**
	 * Masks to the low byte first: 257 becomes 1 and stays 1, 0 is raised to 1, and anything from
	 * 2 to 255 becomes 2. setLocation and setType apply the same rule.
	 */
	public void setStyle(int style) {
		this.style = style;
		this.style = this.style & 0xFF;
		if (this.style < 1) {
			this.style = 1;
		}
		if (this.style >= 2) {
			this.style = 2;
		}
	}

	public int getLocation() {
		return location;
	}

	public void setLocation(int location) {
		this.location = location;
		this.location = this.location & 0xFF;

		if (this.location < 1) {
			this.location = 1;
		}
		if (this.location >= 2) {
			this.location = 2;
		}
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
		this.type = this.type & 0xFF;
		if (this.type < 1) {
			this.type = 1;
		}

		if (this.type >= 2) {
			this.type = 2;
		}
	}

	public int getHight() {
		return height;
	}

	/**
	 * The byte is read as unsigned. 0 becomes the default 3, (byte)-1 becomes 255 and is capped at
	 * 127, and 1 to 127 pass through. setWidth works the same way with a default of 10.
	 */
	public void setHight(byte height) {
		this.height = height;
		this.height = this.height & 0xFF;
		if (this.height == 0) {
			this.height = 3;
		}
		if (this.height < 1) {
			this.height = 1;
		}
		if (this.height > 127) {
			this.height = 127;
		}
	}

	public byte getAdjustx() {
		return adjustx;
	}

	public void setAdjustx(byte adjustx) {
		this.adjustx = adjustx;
	}

	public byte getAdjusty() {
		return adjusty;
	}

	public void setAdjusty(byte adjusty) {
		this.adjusty = adjusty;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(byte width) {
		this.width = width;
		this.width = this.width & 0xFF;
		if (this.width == 0) {
			this.width = 10;
		}
		if (this.width < 1) {
			this.width = 1;
		}
		if (this.width > 127) {
			this.width = 127;
		}
	}

	public LinkedList<ItemEntity> getItemList() {
		return itemList;
	}

	public void setItemList(LinkedList<ItemEntity> itemList) {
		this.itemList = itemList;
	}
}
