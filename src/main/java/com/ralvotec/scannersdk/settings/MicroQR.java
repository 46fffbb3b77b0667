/*
 * Symbology subclass whose constructor passes the fixed value 32 upward.
 */
package com.ralvotec.scannersdk.settings;

import com.ralvotec.scannersdk.Symbology;

public class MicroQR extends Symbology {

	public MicroQR() {
		super(32);
	}
}
