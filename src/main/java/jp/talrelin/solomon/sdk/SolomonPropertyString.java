/*
 * Holds one free-text setting: a current value, a default, an XML tag to load it from, and a
 * command payload. executeCommand() takes whatever follows the payload as the new value, without
 * checking its content, while command() returns only the payload.
 */
package jp.talrelin.solomon.sdk;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

final class SolomonPropertyString implements ISolomonProperty
{
	private String mTag;
	private String mValue;
	private String mValueDefault;
	private String mCommandPayload;
	private boolean mIsPrivate;

	private static final String STRING_EMPTY = "";

	public SolomonPropertyString(
			String tag, String valueDefault, String command, boolean isPrivate
	)
	{
		// new String makes a null tag or a null default fail here with NullPointerException.
		mTag = new String(tag);
		mValue = new String(valueDefault);
		mValueDefault = new String(valueDefault);
		mCommandPayload = command;
		mIsPrivate = isPrivate;
	}
	public String tag(){ return mTag; }
	public String content(){ return toString(); }
	public String value(){ return mValue; }
	
	public void setValue(Object value){ mValue = (String)value; }

	public void setDefault(){
		mValue = mValueDefault;
	}

	public String valueDefault(){ return mValueDefault; }
	public void setValueDefault(Object value){ mValueDefault = (String)value; }
	
	public String toString(){ return mValue; }
	public String toValue(String valueString){ return new String(valueString); }
	public void loadFromXml(NodeList nodeList){
		// Each node named like the tag overwrites the value, so the last match wins.
		for (int i = 0; i < nodeList.getLength(); i++) {
			Node node = nodeList.item(i);
			if ( node.getNodeName().equals(tag()) ) {
				setValue(toValue(node.getTextContent()));
			}
		}
	}
	public String command(){
		// The payload must be non-null here. The result is the payload alone, without the current
		// value.
		if ( mCommandPayload.equals(STRING_EMPTY) ) {
			return STRING_EMPTY;
		}
		else {
			return mCommandPayload;
		}
	}
	public boolean executeCommand(String valueString){
		if ( mCommandPayload == null || mCommandPayload.length() == 0 ) {
			return false;
		}
		
		int index =
				valueString.indexOf(mCommandPayload);
		if ( index == 0 ) {
			// With payload P, the text Pabc stores abc, and text that is exactly P stores an empty
			// string.
			mValue = valueString.substring( index + mCommandPayload.length() );
			return true;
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
