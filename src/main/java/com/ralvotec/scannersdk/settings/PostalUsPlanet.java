/*
 * Symbology subclass whose constructor passes the fixed value 24 upward.
 */
package com.ralvotec.scannersdk.settings;

import com.ralvotec.scannersdk.Symbology;

public class PostalUsPlanet extends Symbology {

	public PostalUsPlanet() {
		super(24);
	}
}
