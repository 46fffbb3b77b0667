/*
 * A setting with a current value and a default value, a tag and a command. It is loaded from XML
 * nodes and changed through command lines, and toValue parses text into a value.
 */
package jp.talrelin.solomon.sdk;

import org.w3c.dom.NodeList;

interface ISolomonProperty {
	Object value();
	void setValue(Object obj);
	Object valueDefault();
	void setValueDefault(Object obj);
	boolean isValueDefault();
	String tag();
	String command();
	String content();
	boolean isPrivate();
	void setDefault();
	void loadFromXml(NodeList coll);
	boolean executeCommand(String commandLine);
	Object toValue(String strValue);
	@Override
	String toString();
}
