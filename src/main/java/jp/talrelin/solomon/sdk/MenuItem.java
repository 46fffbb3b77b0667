package jp.talrelin.solomon.sdk;

/**
 * Item of a menu command.
 */
final class MenuItem {
	/** Tag of Command. */
	private String mCommandTag;
	
	/** Attribute of a command tag, if it has this attribute. */
	private String mCommandAttribute;
	
	/** Value of Command Tag. */
	private int mCommandValue = -1;
	
	public MenuItem(String tag, String attribute, int value) {
		mCommandTag = tag;
		mCommandAttribute = attribute;
		mCommandValue = value;
	}
	
	public MenuItem(String tag, String attribute) {
		this(tag, attribute, -1);
	}
	
	/**
	 * Resets to -1, the "no value" state that the two-argument constructor also starts in.
	 */
	public void clear() {
		mCommandValue = -1;
	}
	
	public int value() {
		return mCommandValue;
	}
	
	public void setValue(int value) {
		mCommandValue = value;
	}
	
	public String tag() {
		return mCommandTag;
	}
	
	public String attribute() {
		return mCommandAttribute;
	}
}
