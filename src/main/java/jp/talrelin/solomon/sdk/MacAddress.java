package jp.talrelin.solomon.sdk;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Collection of MAC Address Utilities.
 */
final class MacAddress {
	/**
	 * Not to be instantiated.
	 */
	private MacAddress() { }
	
	/**
	 * @return MAC Address of this android device.
	 */
	public static String[] getMacAddresses() {
		// Edit String in list format.
		final Map<String, String> macAddresses = getMacAddress();
		// A failed interface query produces an empty array, never null.
		final String[] orderedValues = new String[macAddresses != null ? macAddresses.size() : 0];
		int count = 0;
		if (macAddresses != null) {
			// Order follows HashMap iteration, so it is neither sorted nor stable, and interface
			// names are dropped.
			for (Map.Entry<String, String> pair : macAddresses.entrySet()) {
				orderedValues[count] = formatMacAddress(pair.getValue());
				++count;
			}
		}
		return orderedValues;
	}
	
	/**
	 * Edit macAddress as 00-00-00-00-00-00.
	 *
	 * @param macAddress
	 * @return Edited Mac Address.
	 */
	private static String formatMacAddress (String macAddress) {
		StringBuilder sb = new StringBuilder();
		// Two hex digits per group: "0010a498b63f" becomes "00-10-A4-98-B6-3F". getMacString
		// always yields an even length, which this loop requires.
		for (int i = 0; i < macAddress.length(); i += 2) {
			if (i > 0) {
				sb.append('-');
			}
			for (int j = 0; j < 2; j++) {
				sb.append(macAddress.charAt(i + j));
			}
		}
		return sb.toString().toUpperCase();
	}
	
	/**
	 * Raw String in half angle.
	 *
	 * @return Map of interface and MAC Address in hex (0010a498b63f)
	 */
	private static Map<String, String> getMacAddress() {
		Map<String, String> macAddresses = new HashMap<String, String>();
		try {
			List<NetworkInterface> nicList = Collections.list(
				NetworkInterface.getNetworkInterfaces());
			for (NetworkInterface nic : nicList) {
				String name = nic.getName();
				// Interfaces without a hardware address, such as loopback, return null here and
				// are skipped.
				if (name != null) {
					byte[] mac = nic.getHardwareAddress();
					if (mac != null) {
						macAddresses.put(name, getMacString(mac));
					}
				}
			}
			return macAddresses;
		} catch (Exception e) {
			return null;
		}
	}
	
	private static String getMacString(byte[] mac) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < mac.length; ++i) {
			// %02x prints a byte unsigned, e.g. -1 as "ff", so each byte is exactly two digits.
			sb.append(String.format("%02x", mac[i]));
		}
		return sb.toString();
	}
}
