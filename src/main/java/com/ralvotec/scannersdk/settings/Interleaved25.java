/*
 * Symbology subclass whose constructor passes the fixed value 4 upward.
 */
package com.ralvotec.scannersdk.settings;

import com.ralvotec.scannersdk.Symbology;

public class Interleaved25 extends Symbology {

	public Interleaved25() {
		super(4);
	}
}
