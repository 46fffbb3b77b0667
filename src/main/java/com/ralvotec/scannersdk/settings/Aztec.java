/*
 * Symbology subclass whose constructor passes the fixed value 23 upward.
 */
package com.ralvotec.scannersdk.settings;

import com.ralvotec.scannersdk.Symbology;

public class Aztec extends Symbology {

	public Aztec() {
		super(23);
	}
}
