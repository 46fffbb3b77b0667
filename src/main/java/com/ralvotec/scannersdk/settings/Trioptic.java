/*
 * Symbology subclass whose constructor passes the fixed value 19 upward.
 */
package com.ralvotec.scannersdk.settings;

import com.ralvotec.scannersdk.Symbology;

public class Trioptic extends Symbology {

	public Trioptic() {
		super(19);
	}
}
