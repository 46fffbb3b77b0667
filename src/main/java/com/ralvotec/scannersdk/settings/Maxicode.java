/*
 * Symbology subclass whose constructor passes the fixed value 18 upward.
 */
package com.ralvotec.scannersdk.settings;

import com.ralvotec.scannersdk.Symbology;

public class Maxicode extends Symbology {

	public Maxicode() {
		super(18);
	}
}
