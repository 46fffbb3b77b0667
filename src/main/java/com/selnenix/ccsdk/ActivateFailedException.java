/*
 * Checked exception carrying the failure text from activation and license-update calls, optionally
 * with an underlying cause.
 */
package com.selnenix.ccsdk;

public class ActivateFailedException extends Exception {
	private static final long serialVersionUID = 9088308680862667969L;

	public ActivateFailedException(String detailMessage) {
		super(detailMessage);
	}

	public ActivateFailedException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}
}
