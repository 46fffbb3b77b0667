/*
 * Symbology subclass whose constructor passes the fixed value 22 upward.
 */
package com.ralvotec.scannersdk.settings;

import com.ralvotec.scannersdk.Symbology;

public class QRcode extends Symbology {

	public QRcode() {
		super(22);
	}
}
