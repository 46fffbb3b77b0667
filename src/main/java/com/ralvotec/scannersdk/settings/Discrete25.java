/*
 * Symbology subclass whose constructor passes the fixed value 2 upward.
 */
package com.ralvotec.scannersdk.settings;

import com.ralvotec.scannersdk.Symbology;

public class Discrete25 extends Symbology {

	public Discrete25() {
		super(2);
	}
}
