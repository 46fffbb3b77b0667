/*
 * Symbology subclass whose constructor passes the fixed value 25 upward.
 */
package com.ralvotec.scannersdk.settings;

import com.ralvotec.scannersdk.Symbology;

public class PostalUsPostnet extends Symbology {

	public PostalUsPostnet() {
		super(25);
	}
}
