/*
 * A menu that runs command lines and saves or loads itself as XML.
 */
package jp.talrelin.solomon.sdk;

import org.w3c.dom.Node;

interface ISolomonMenu {
	String command();
	void setDefault();
	boolean executeCommand(String commandLine);
	void fromXmlSetting(Node node);
	String toXmlSetting();
}
