/*
 * Symbology subclass whose constructor passes the fixed value 5 upward.
 */
package com.ralvotec.scannersdk.settings;

import com.ralvotec.scannersdk.Symbology;

public class Codabar extends Symbology {

	public Codabar() {
		super(5);
	}
}
