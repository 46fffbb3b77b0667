/*
 * Symbology subclass whose constructor passes the fixed value 7 upward.
 */
package com.ralvotec.scannersdk.settings;

import com.ralvotec.scannersdk.Symbology;

public class Code128 extends Symbology {

	public Code128() {
		super(7);
	}
}
