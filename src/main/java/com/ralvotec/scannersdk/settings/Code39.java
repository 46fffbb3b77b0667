/*
 * Symbology subclass whose constructor passes the fixed value 1 upward.
 */
package com.ralvotec.scannersdk.settings;

import com.ralvotec.scannersdk.Symbology;

public class Code39 extends Symbology {

	public Code39() {
		super(1);
	}
}
