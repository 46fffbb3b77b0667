/*
 * Symbology subclass whose constructor passes the fixed value 14 upward.
 */
package com.ralvotec.scannersdk.settings;

import com.ralvotec.scannersdk.Symbology;

public class Gs1DataBar_Limited extends Symbology {

	public Gs1DataBar_Limited() {
		super(14);
	}
}
