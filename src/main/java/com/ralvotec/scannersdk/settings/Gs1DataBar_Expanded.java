/*
 * Symbology subclass whose constructor passes the fixed value 15 upward.
 */
package com.ralvotec.scannersdk.settings;

import com.ralvotec.scannersdk.Symbology;

public class Gs1DataBar_Expanded extends Symbology {

	public Gs1DataBar_Expanded() {
		super(15);
	}
}
