/*
 * The decoder lifecycle: its name and version, default settings, decoding control and disposal.
 */
package jp.talrelin.solomon.sdk;

interface ISolomonDecoder {
	String name();
	String version();
	String releaseDate();
	void setDefaultAll();
	boolean startDecode();
	boolean stopDecode();
	/**
	 * Dispose the decoder.
	 */
	void dispose();
}
