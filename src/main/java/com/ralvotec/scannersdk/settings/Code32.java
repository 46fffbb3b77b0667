/*
 * Symbology subclass whose constructor passes the fixed value 20 upward.
 */
package com.ralvotec.scannersdk.settings;

import com.ralvotec.scannersdk.Symbology;

public class Code32 extends Symbology {

	/**
	 * Italian Pharma
	 */
	public Code32() {
		super(20);
	}
}
