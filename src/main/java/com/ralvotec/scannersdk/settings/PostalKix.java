/*
 * Symbology subclass whose constructor passes the fixed value 29 upward.
 */
package com.ralvotec.scannersdk.settings;

import com.ralvotec.scannersdk.Symbology;

public class PostalKix extends Symbology {

	public PostalKix() {
		super(29);
	}
}
