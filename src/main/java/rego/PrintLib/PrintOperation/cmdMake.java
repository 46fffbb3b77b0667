package rego.PrintLib.PrintOperation;

/**
 * Builds the 5-byte link commands of the Wi-Fi protocol: 1F 00, the command code and two
 * parameter bytes (for example 19 asks for the packet count, 21 for the status).
 */
public class cmdMake {
	public static byte[] makeCommCmd(int cmd, int param1, int param2) {
		return new byte[] { 0x1F, 0x00, (byte) cmd, (byte) param1, (byte) param2 };
	}
}
