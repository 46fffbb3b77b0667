/*
 * Builds ESC/POS printer commands as byte arrays, one per method call or a list of them in send
 * order, with no state shared between calls. Text is encoded through the charset named by the
 * caller, falling back to the platform default.
 */
package rego.PrintLib.PrintOperation;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

/**
 * Builds the ESC/POS commands of the text (ASCII) mode.
 */
public class asciiPrint {
	private static final byte ESC = 0x1B;
	private static final byte GS = 0x1D;
	private static final byte FS = 0x1C;
	private static final byte DLE = 0x10;

	public byte[] makeReset() {
		return new byte[] { ESC, '@' };
	}

	public byte[] makeCRLF(int nCrLf) {
		// A negative count gives an empty array. For example, 3 gives six bytes, CR LF three
		// times.
		byte[] crlf = new byte[Math.max(nCrLf, 0) * 2];
		for (int i = 0; i < crlf.length; i += 2) {
			crlf[i] = 0x0D;
			crlf[i + 1] = 0x0A;
		}
		return crlf;
	}

	public byte[] makeString(String pstring, String type) {
		return encode(pstring, type);
	}

	/**
	 * Sets the tab stops, then sends each column followed by a horizontal tab.
	 */
	public ArrayList<byte[]> makeTabString(byte[] tabPositions, ArrayList<String> columns, String type) {
		ArrayList<byte[]> cmds = new ArrayList<byte[]>();
		// The command is ESC, D, the tab positions, then a 0 terminator, so it is three bytes
		// longer than the positions. For example, {8, 16} gives ESC D 8 16 0.
		byte[] tabs = new byte[tabPositions.length + 3];
		tabs[0] = ESC;
		tabs[1] = 'D';
		System.arraycopy(tabPositions, 0, tabs, 2, tabPositions.length);
		tabs[tabs.length - 1] = 0;
		cmds.add(tabs);
		for (int i = 0; i < columns.size(); i++) {
			cmds.add(encode(columns.get(i), type));
			// A tab separates the columns, and none follows the last column.
			if (i < columns.size() - 1) {
				cmds.add(new byte[] { 0x09 });
			}
		}
		return cmds;
	}

	public byte[] makeFeedLines(int nLines) {
		return new byte[] { ESC, 'd', (byte) nLines };
	}

	public ArrayList<byte[]> makeSetPrintPosition(int nLeftMargin, int nAreaWidth) {
		ArrayList<byte[]> cmds = new ArrayList<byte[]>();
		// Each value is split into a low byte and then a high byte. For example, 300 gives 44 and
		// 1.
		cmds.add(new byte[] { GS, 'L', (byte) (nLeftMargin % 256), (byte) (nLeftMargin / 256) });
		cmds.add(new byte[] { GS, 'W', (byte) (nAreaWidth % 256), (byte) (nAreaWidth / 256) });
		return cmds;
	}

	public byte[] makeOppositeColor(boolean bOpposite) {
		return new byte[] { GS, 'B', (byte) (bOpposite ? 1 : 0) };
	}

	public byte[] makeSetLineSpace(int nSpace) {
		return new byte[] { ESC, '3', (byte) nSpace };
	}

	public byte[] makeAlignType(int nAlign) {
		return new byte[] { ESC, 'a', (byte) nAlign };
	}

	public byte[] makeFormatString(boolean bDoubleWidth, boolean bDoubleHeight, boolean bBold, boolean bUnderline,
			boolean bSmallFont) {
		// The flags are ORed into one mode byte. For example, bold with underline gives 0x08 |
		// 0x80 = 0x88.
		int mode = (bSmallFont ? 0x01 : 0) | (bBold ? 0x08 : 0) | (bDoubleHeight ? 0x10 : 0)
				| (bDoubleWidth ? 0x20 : 0) | (bUnderline ? 0x80 : 0);
		return new byte[] { ESC, '!', (byte) mode };
	}

	public byte[] makeDuplePrint(boolean bDuple) {
		return new byte[] { ESC, 'G', (byte) (bDuple ? 1 : 0) };
	}

	public ArrayList<byte[]> makePrintBarcode(int nType, int nWidth, int nHeight, int nHri, String strBarcode) {
		ArrayList<byte[]> cmds = new ArrayList<byte[]>();
		cmds.add(new byte[] { GS, 'H', (byte) nHri });
		cmds.add(new byte[] { GS, 'w', (byte) nWidth });
		cmds.add(new byte[] { GS, 'h', (byte) nHeight });
		// The barcode data uses the platform default charset, and a single length byte precedes
		// it.
		byte[] data = strBarcode.getBytes();
		byte[] print = new byte[data.length + 4];
		print[0] = GS;
		print[1] = 'k';
		print[2] = (byte) nType;
		print[3] = (byte) data.length;
		System.arraycopy(data, 0, print, 4, data.length);
		cmds.add(print);
		return cmds;
	}

	/**
	 * Model, module size, error correction level, the data, then print (GS ( k functions).
	 */
	public ArrayList<byte[]> makePrintQRCode(String strCode, String type, int nVersion, int nEccLevel,
			int nModuleSize) {
		ArrayList<byte[]> cmds = new ArrayList<byte[]>();
		// An nVersion of 0 selects model '2'. Any other value selects model '1'.
		cmds.add(new byte[] { GS, '(', 'k', 4, 0, '1', 'A', (byte) (nVersion == 0 ? '2' : '1'), 0 });
		cmds.add(new byte[] { GS, '(', 'k', 3, 0, '1', 'C', (byte) nModuleSize });
		// The level is sent as an ASCII digit. For example, 0 gives '0' (48).
		cmds.add(new byte[] { GS, '(', 'k', 3, 0, '1', 'E', (byte) (48 + nEccLevel) });
		byte[] data = encode(strCode, type);
		// The length counts the three bytes '1', 'P', '0' plus the data. For example, 10 data
		// bytes give 13, sent as 13 and 0.
		int len = data.length + 3;
		ByteArrayOutputStream store = new ByteArrayOutputStream();
		store.write(new byte[] { GS, '(', 'k', (byte) (len % 256), (byte) (len / 256), '1', 'P', '0' }, 0, 8);
		store.write(data, 0, data.length);
		cmds.add(store.toByteArray());
		// This prints the symbol stored by the previous command.
		cmds.add(new byte[] { GS, '(', 'k', 3, 0, '1', 'Q', '0' });
		return cmds;
	}

	/**
	 * The printer answers with one byte; 1 means the paper is out.
	 */
	public byte[] makeQueryPrinterStatus() {
		return new byte[] { DLE, 0x04, 0x04 };
	}

	public byte[] makeLabelPage() {
		return new byte[] { GS, 0x0C };
	}

	public byte[] makeCashDraw() {
		return new byte[] { ESC, 'p', 0, 25, (byte) 250 };
	}

	public byte[] makeFlashPic(int nFlashNo, int nStartNo) {
		return new byte[] { FS, 'p', (byte) nFlashNo, (byte) nStartNo };
	}

	private static byte[] encode(String text, String type) {
		try {
			return text.getBytes(type);
		} catch (UnsupportedEncodingException e) {
			// This is used when the charset name is not supported.
			return text.getBytes();
		}
	}
}
