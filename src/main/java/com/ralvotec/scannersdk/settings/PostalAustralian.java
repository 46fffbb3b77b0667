/*
 * Symbology subclass whose constructor passes the fixed value 28 upward.
 */
package com.ralvotec.scannersdk.settings;

import com.ralvotec.scannersdk.Symbology;

public class PostalAustralian extends Symbology {

	public PostalAustralian() {
		super(28);
	}
}
