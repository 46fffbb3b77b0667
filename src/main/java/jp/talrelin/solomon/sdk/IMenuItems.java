/*
 * An indexed list of MenuItem objects under one tag.
 */
package jp.talrelin.solomon.sdk;

interface IMenuItems {
	String tag();
	int count();
	MenuItem item(int index);
	void clear();
}
