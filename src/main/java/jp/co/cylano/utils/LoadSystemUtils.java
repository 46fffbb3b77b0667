package jp.co.cylano.utils;

import android.os.Build;

/**
 * Reads once, at start, whether the process runs on a 32-bit ABI: the built-in scanner's
 * library (HadwareControll, the "mc95" scanner type) exists only for 32-bit devices.
 */
public class LoadSystemUtils {

	private static LoadSystemUtils instance;

	private boolean lib32;

	public static synchronized LoadSystemUtils getInstall() {
		if (instance == null) {
			instance = new LoadSystemUtils();
		}
		return instance;
	}

	public void loadSystemProperty() {
		String[] abis64 = Build.SUPPORTED_64_BIT_ABIS;
		String[] abis32 = Build.SUPPORTED_32_BIT_ABIS;
		lib32 = (abis64 == null || abis64.length == 0) && abis32 != null && abis32.length > 0;
	}

	public boolean isLIB32() {
		return lib32;
	}
}
