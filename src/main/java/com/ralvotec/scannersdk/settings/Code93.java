/*
 * Symbology subclass whose constructor passes the fixed value 6 upward.
 */
package com.ralvotec.scannersdk.settings;

import com.ralvotec.scannersdk.Symbology;

public class Code93 extends Symbology {

	public Code93() {
		super(6);
	}
}
