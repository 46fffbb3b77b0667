/*
 * Symbology subclass whose constructor passes the fixed value 13 upward.
 */
package com.ralvotec.scannersdk.settings;

import com.ralvotec.scannersdk.Symbology;

public class Gs1DataBar_14 extends Symbology {

	public Gs1DataBar_14() {
		super(13);
	}
}
