/*
 * Symbology subclass whose constructor passes the fixed value 0 upward.
 */
package com.ralvotec.scannersdk.settings;

import com.ralvotec.scannersdk.Symbology;

/**
 *セッティング部からのあれこれを設定するバッファ
 *
 */
public class ServiceSetting extends Symbology {

	public ServiceSetting() {
		super(0);
	}
}
