/*
 * Symbology subclass whose constructor passes the fixed value 30 upward.
 */
package com.ralvotec.scannersdk.settings;

import com.ralvotec.scannersdk.Symbology;

public class PostalJapan extends Symbology {

	public PostalJapan() {
		super(30);
	}
}
