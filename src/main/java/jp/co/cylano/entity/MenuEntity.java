package jp.co.cylano.entity;

import java.util.LinkedList;

/**
 * A menu page (tag 27): the list counterpart of SelectEntity, holding MenuOptionEntity rows.
 */
public class MenuEntity extends UIComponents {
	private static final long serialVersionUID = 1L;
	private byte starty;
	private byte endy;
	private byte[] sDefault;
	private String url;
	private byte numberHigh;
	private byte numberLow;
	private LinkedList<MenuOptionEntity> menuOptionList;
	private int number;
	private byte member;
	private int pageSize;
	private byte adjustx;
	private byte adjusty;
	private String code;
	private byte type;
	private int defaultSelect = 0;
	private int height;

	public MenuEntity() {
		super();
		setX((byte) 1);
		setY((byte) 1);
	}

	/**
	 * Moves y back to starty.
	 */
	public void resetSelectY() {
		setY(getStarty());
	}

	/**
	 * Called once the whole page is read: a menu without a start row begins on the first row.
	 */
	public void resetY() {
		if (getY() <= 0) {
			setY((byte) 1);
		}
	}

	/**
	 * Same order as SelectEntity.initSelectEntity: member, mode, number, page size, then height.
	 */
	public void initSelectEntity() {
		setMember(getMember());
		if (getMode() == 0) {
			setMode((byte) 1);
		}
		setNumber((numberHigh & 0xff) * 256 + (numberLow & 0xff));
		if (height > 0) {
			setPageSize(height);
		}
		if (height == 0) {
			setHeight((byte) getPageSize());
		}
	}

	/**
	 * With member 0 every option value counts (an option without values counts as one), otherwise
	 * the option count.
	 */
	public int getNumber() {
		if (menuOptionList == null) {
			return number;
		}
		int num = menuOptionList.size();
		if (member == 0) {
			for (MenuOptionEntity moe : menuOptionList) {
				LinkedList<MenuOptionValueEntity> list = moe.getMenuOptionValueList();
				if (list != null && list.size() > 0) {
					num = num + list.size() - 1;
				}
			}
		}
		return num;
	}

	public void setNumber(int number) {
		this.number = number;
	}

	public byte getStarty() {
		return starty;
	}

	public void setStarty(byte starty) {
		this.starty = starty;
	}

	public byte getEndy() {
		return endy;
	}

	public void setEndy(byte endy) {
		this.endy = endy;
	}

	public byte[] getsDefault() {
		return sDefault;
	}

	public void setsDefault(byte[] sDefault) {
		this.sDefault = sDefault;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public byte getNumberHigh() {
		return numberHigh;
	}

	public void setNumberHigh(byte numberHigh) {
		this.numberHigh = numberHigh;
	}

	public byte getNumberLow() {
		return numberLow;
	}

	public void setNumberLow(byte numberLow) {
		this.numberLow = numberLow;
	}

	public LinkedList<MenuOptionEntity> getMenuOptionList() {
		return menuOptionList;
	}

	public void setMenuOptionList(LinkedList<MenuOptionEntity> menuOptionList) {
		this.menuOptionList = menuOptionList;
	}

	/**
	 * Read unsigned and capped at 10, as in SelectEntity.
	 */
	public byte getMember() {
		return member;
	}

	public void setMember(byte member) {
		this.member = (byte) Math.min(member & 0xff, 10);
	}

	/**
	 * Clamped to 1..127, as in SelectEntity.
	 */
	public int getPageSize() {
		return Math.max(1, Math.min(pageSize, 127));
	}

	public void setPageSize(int pageSize) {
		this.pageSize = Math.max(1, Math.min(pageSize & 0xff, 127));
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

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public byte getType() {
		return type;
	}

	/**
	 * Out-of-range types fall back to 1, as in SelectEntity.
	 */
	public void setType(byte type) {
		this.type = (type < 1 || type > 6) ? 1 : type;
	}

	public int getDefaultSelect() {
		return defaultSelect;
	}

	public void setDefaultSelect(int defaultSelect) {
		this.defaultSelect = defaultSelect;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(byte height) {
		this.height = Math.min(height & 0xff, 127);
	}
}
