/*
 * Holds a column key and the replacement values that editRow applies to matched rows.
 */
package jp.co.cylano.utils;

import java.util.LinkedList;
import java.util.List;

public class EditValue {

	public String key;
	
	public List<String> values = new LinkedList<String>();
	
}
