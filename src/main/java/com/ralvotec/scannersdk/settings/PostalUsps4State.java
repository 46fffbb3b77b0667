/*
 * Symbology subclass whose constructor passes the fixed value 26 upward.
 */
package com.ralvotec.scannersdk.settings;

import com.ralvotec.scannersdk.Symbology;

public class PostalUsps4State extends Symbology {

	public PostalUsps4State() {
		super(26);
	}
}
