/*
 * Holds one bounded integer setting: a current value, a default, an inclusive min..max range, an
 * XML tag to load it from, and a command payload. command() writes the payload followed by the
 * value's offset from the minimum, and executeCommand() reads that same form back.
 */
package jp.talrelin.solomon.sdk;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

final class SolomonPropertyInt implements ISolomonProperty
{
	private String mTag;
	private Integer mValue;
	private Integer mValueDefault;
	private Integer mValueMin;
	private Integer mValueMax;
	private String mCommandPayload;
	private boolean mIsPrivate;

	private static final String STRING_EMPTY = "";

	public SolomonPropertyInt(
			String tag, int valueDefault, int valueMinimum, int valueMaximum
			, String command, boolean isPrivate
	)
	{
		mTag = tag;
		mValue = valueDefault;
		mValueDefault = valueDefault;
		mValueMin = valueMinimum;
		mValueMax = valueMaximum;
		mCommandPayload = command;
		mIsPrivate = isPrivate;
	}
	public String tag(){ return mTag; }
	public String content(){ return toString(); }
	public Integer value(){
		return mValue;
	}
	
	public void setValue(Object value){
		// A non-Integer argument throws ClassCastException, and null throws NullPointerException
		// when it is unboxed for the comparison. With min 0 and max 5, the value 5 is stored and 6
		// throws.
		Integer intValue = (Integer)value;
		if (mValueMin > intValue || intValue > mValueMax) {
			throw new IllegalArgumentException("The argument is out of range.");
		}
		mValue = intValue;
	}

	public void setDefault(){
		mValue = mValueDefault;
	}

	public Integer valueDefault(){ return mValueDefault; }
	/**
	 * The new default is not range-checked and the current value stays as it is, so isValueDefault
	 * can change its answer.
	 */
	public void setValueDefault(Object value){
		mValueDefault = (Integer)value;
	}
	
	public String toString(){
		return String.valueOf(mValue);
	}
	public Integer toValue(String valueString){
		return Integer.parseInt(valueString);
	}
	public void loadFromXml(NodeList nodeList){
		// Each node whose name equals the tag is applied in turn, so the last match wins. Text
		// that is not a number throws NumberFormatException, and out-of-range text throws
		// IllegalArgumentException; both reach the caller.
		for (int i = 0; i < nodeList.getLength(); i++) {
			Node node = nodeList.item(i);
			if ( node.getNodeName().equals(tag()) ) {
				setValue(toValue(node.getTextContent()));
			}
		}
	}
	public String command(){
		// The payload must be non-null here. With payload P, min 1 and value 3, the result is P2.
		if ( mCommandPayload.equals(STRING_EMPTY) ) {
			return STRING_EMPTY;
		}
		else {
			return mCommandPayload + String.valueOf(mValue - mValueMin);
		}
	}
	public boolean executeCommand(String valueString){
		if ( mCommandPayload == null || mCommandPayload.length() == 0 ) {
			return false;
		}
		
		int index =
				valueString.indexOf(mCommandPayload);
		// Only a string starting with the payload counts. The rest is the distance from the minimum,
		// as command() writes it, and the value is stored only within min..max.
		if ( index == 0 ) {
			try {
				// With payload P and min 1, the text P2 gives 2 + 1 = 3.
				int intValue = Integer.parseInt(valueString.substring( index + mCommandPayload.length() )) + mValueMin;
				if (mValueMin <= intValue && intValue <= mValueMax) {
					mValue = intValue;
					return true;
				}
			}
			catch (Exception e) {
				// A non-numeric tail ends up here, and the method returns false with the value
				// unchanged.
				e.printStackTrace();
			}
		}
		return false;
	}
	public boolean isPrivate()
	{
		return mIsPrivate;
	}
	public boolean isValueDefault(){
		return mValue.equals(mValueDefault);
	}
}
