/*
 * Symbology subclass whose constructor passes the fixed value 21 upward.
 */
package com.ralvotec.scannersdk.settings;

import com.ralvotec.scannersdk.Symbology;

public class Micropdf417 extends Symbology {

	public Micropdf417() {
		super(21);
	}
}
