/*
 * Symbology subclass whose constructor passes the fixed value 34 upward.
 */
package com.ralvotec.scannersdk.settings;

import com.ralvotec.scannersdk.Symbology;

public class Korean35 extends Symbology {

	public Korean35() {
		super(34);
	}
}
