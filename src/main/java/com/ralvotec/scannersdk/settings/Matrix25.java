/*
 * Symbology subclass whose constructor passes the fixed value 3 upward.
 */
package com.ralvotec.scannersdk.settings;

import com.ralvotec.scannersdk.Symbology;

public class Matrix25 extends Symbology {

	public Matrix25() {
		super(3);
	}
}
