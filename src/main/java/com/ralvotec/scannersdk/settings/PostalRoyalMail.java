/*
 * Symbology subclass whose constructor passes the fixed value 27 upward.
 */
package com.ralvotec.scannersdk.settings;

import com.ralvotec.scannersdk.Symbology;

public class PostalRoyalMail extends Symbology {

	public PostalRoyalMail() {
		super(27);
	}
}
