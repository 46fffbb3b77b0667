/*
 * Symbology subclass whose constructor passes the fixed value 17 upward.
 */
package com.ralvotec.scannersdk.settings;

import com.ralvotec.scannersdk.Symbology;

public class Datamatrix extends Symbology {

	public Datamatrix() {
		super(17);
	}
}
