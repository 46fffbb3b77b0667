/*
 * Formats label-language commands as strings without sending them. cmd writes the command name, a
 * space, comma-separated arguments and CR LF. quote wraps text in double quotes, and mm writes a
 * millimetre value with one decimal. The tilde queries and the BASIC function forms build their
 * lines by hand instead of through cmd. No method keeps state, so calls can be made in any order,
 * and the caller puts the lines into the order the printer needs.
 */
package rego.PrintLib.PrintOperation;

import java.util.Locale;

/**
 * Builds the text commands of the printer's label language, one line each ending in CR LF.
 * regoPrinter sends them as they are on Bluetooth and queues them on Wi-Fi.
 */
public class lablePrint {
	private static final String CRLF = "\r\n";

	/**
	 * Example: cmd("BOX", 10, 20, 200, 100, 2) gives "BOX 10,20,200,100,2" followed by CR LF; with
	 * no arguments the result is only the name and CR LF. Arguments go through
	 * StringBuilder.append, so a null argument is written as the text null.
	 */
	private static String cmd(String name, Object... args) {
		StringBuilder builder = new StringBuilder(name);
		for (int i = 0; i < args.length; i++) {
			builder.append(i == 0 ? " " : ",").append(args[i]);
		}
		return builder.append(CRLF).toString();
	}

	/**
	 * Text is inserted exactly as given, without any escaping.
	 */
	private static String quote(String text) {
		return "\"" + text + "\"";
	}

	private static String mm(float value) {
		// Locale.US forces a dot as the decimal separator on every device locale. Example:
		// SetSize(40, 30.5, ...) yields "SIZE 40.0 mm,30.5 mm".
		return String.format(Locale.US, "%.1f mm", value);
	}

	// page set-up
	public String SetSize(float nXmm, float nYmm, boolean bWriteImmedAfly) { return cmd("SIZE", mm(nXmm), mm(nYmm)); }
	public String SetGAP(float nX, float nY, boolean bWriteImmedAfly) { return cmd("GAP", mm(nX), mm(nY)); }
	public String SetOffSet(float nOffSet, boolean bWriteImmedAfly) { return cmd("OFFSET", mm(nOffSet)); }
	public String SetSpeed(int nSpeed) { return cmd("SPEED", nSpeed); }
	public String SetDensity(int nDensity) { return cmd("DENSITY", nDensity); }
	public String SetDirection(int nDirection) { return cmd("DIRECTION", nDirection); }
	public String SetReference(int nX, int nY) { return cmd("REFERENCE", nX, nY); }
	public String SetShift(int nShift) { return cmd("SHIFT", nShift); }
	public String SetCodePage(int nCodePage) { return cmd("CODEPAGE", nCodePage); }
	public String SetCLS() { return cmd("CLS"); }
	public String SetFeed(int nPoint) { return cmd("FEED", nPoint); }
	public String SetBackFeed(int nPoint) { return cmd("BACKFEED", nPoint); }
	public String SetFormFeed() { return cmd("FORMFEED"); }
	public String SetHome() { return cmd("HOME"); }
	public String SetPrint(int nPrint) { return cmd("PRINT", nPrint); }
	public String SetPrint(int nPrint, int nDo) { return cmd("PRINT", nPrint, nDo); }
	public String SetSound(int nLevel, int nInt) { return cmd("SOUND", nLevel, nInt); }
	public String SetCashDrawer(int m, int t1, int t2) { return cmd("CASHDRAWER", m, t1, t2); }
	public String SetLimitFeed(int nP, boolean bQFeed) { return cmd("LIMITFEED", nP); }
	public String SetSelfTest() { return cmd("SELFTEST"); }

	// drawing
	public String SetBar(float x, float y, float width, float height) {
		// The int casts cut the values toward zero, so an x of 10.9 is written as 10.
		return cmd("BAR", (int) x, (int) y, (int) width, (int) height);
	}
	public String SetBarCode(int Xpos, int Ypos, String type, int width, int ratio, int height, int readable,
			int rotation, String astring) {
		// The output order differs from the parameter order: height, readable and rotation come
		// before width and ratio. Example: (10, 20, "128", 2, 2, 80, 1, 0, "ABC") gives BARCODE
		// 10,20,"128",80,1,0,2,2,"ABC".
		return cmd("BARCODE", Xpos, Ypos, quote(type), height, readable, rotation, width, ratio, quote(astring));
	}
	public String SetBitmap(int x, int y, int width, int y_ps, int mode, String path) {
		return cmd("BITMAP", x, y, width, y_ps, mode, quote(path));
	}
	public String SetBox(int xstart, int ystart, int xend, int yend, int tick) { return cmd("BOX", xstart, ystart, xend, yend, tick); }
	public String SetPutBmp(int x, int y, String path) { return cmd("PUTBMP", x, y, quote(path)); }
	public String SetPutPcx(int x, int y, String path) { return cmd("PUTPCX", x, y, quote(path)); }
	public String SetErase(int x1, int y1, int x2, int y2) { return cmd("ERASE", x1, y1, x2, y2); }
	public String SetReverse(int x1, int y1, int x2, int y2) { return cmd("REVERSE", x1, y1, x2, y2); }
	public String SetText(int x, int y, String strText, int size, int width, int mode, String strType) {
		// This is also reordered: the quoted strType, then mode, size and width, and the quoted
		// text last.
		return cmd("TEXT", x, y, quote(strType), mode, size, width, quote(strText));
	}

	// printer queries and files
	public String SetPrinterAtt() { return "~!T" + CRLF; }
	public String SetPrinterRestart() { return "~!R" + CRLF; }
	public String SetPrinterLength() { return "~!@" + CRLF; }
	public String SetPrinterMemSize() { return "~!A" + CRLF; }
	public String SetPrinterBeiFen() { return "~!E" + CRLF; }
	public String SetPrinterFileName() { return "~!F" + CRLF; }
	public String SetPrinterReadCodePage() { return "~!I" + CRLF; }
	public String SetPrinterVersionNum() { return "~!V" + CRLF; }
	public String SetDownLoad(String code, boolean CRC, int nbyte, String binarydata) {
		// The line carries the quoted name, the byte count and binarydata, with binarydata
		// appended as one more comma-separated text field.
		return cmd("DOWNLOAD", quote(code), nbyte, binarydata);
	}
	public String SetEOP() { return cmd("EOP"); }
	public String SetFILE() { return cmd("FILES"); }
	public String SetKILL(String fileName) { return cmd("KILL", quote(fileName)); }
	public String SetMOVE() { return cmd("MOVE"); }
	public String SetRUN(String fileName) { return cmd("RUN", quote(fileName)); }

	// printer settings
	public String OUTFUN_SetCounter(int nCheck, int nCounter) { return cmd("SET COUNTER @" + nCheck, nCounter); }
	public String OUTFUN_SETKEYONOFF(String szValue1, String szValue2) { return cmd("SET " + szValue1, szValue2); }
	public String OUTFUN_SETPEEL(String nOnOff) { return cmd("SET PEEL", nOnOff); }
	public String OUTFUN_SETTEAR(String nOnOff) { return cmd("SET TEAR", nOnOff); }
	public String OUTFUN_SETHEAD(String nOnOff) { return cmd("SET HEAD", nOnOff); }
	public String OUTFUN_SETCOM(int nCOM, char Start, int bandrate, int nTimeOut) {
		// The baud rate is written before the Start character. Example: (1, 'N', 9600, 0) gives
		// SET COM1 9600,N,0.
		return cmd("SET COM" + nCOM, bandrate, Start, nTimeOut);
	}
	public String OUTFUN_SETPRINTKEY(String szOnOff) { return cmd("SET PRINTKEY", szOnOff); }
	public String OUTFUN_SETREPRINT(String nOnOff) { return cmd("SET REPRINT", nOnOff); }
	public String OUTFUN_SETREADONLYPEEL() { return cmd("PEEL"); }
	public String OUTFUN_SETKEYm() { return cmd("KEY1"); }
	public String OUTFUN_SETLABLE(int n) { return cmd("LABEL", n); }

	// BASIC statements and functions
	public String BASIC_ABS(int n) { return "ABS(" + n + ")" + CRLF; }
	public String BASIC_ASC(char Syrnbol) { return "ASC(\"" + Syrnbol + "\")" + CRLF; }
	/**
	 * The char is cast to int, so the line holds its code. Example: 'A' gives CHR$(65).
	 */
	public String BASIC_CHR(char n) { return "CHR$(" + (int) n + ")" + CRLF; }
	public String BASIC_END() { return cmd("END"); }
	public String BASIC_EOF(int n) { return "EOF(" + n + ")" + CRLF; }
	public String BASIC_OPEN(String string, int n) { return cmd("OPEN", quote(string), n); }
	/**
	 * The offset is joined to the command name and n follows as the only argument. Example: (1,
	 * "A$") gives READ 1 A$.
	 */
	public String BASIC_READ(int offset, String n) { return cmd("READ " + offset, n); }
	public String BASIC_SEEK(int offset, int n) { return cmd("SEEK " + offset, n); }
	public String BASIC_LOF(String string) { return "LOF(" + quote(string) + ")" + CRLF; }
	public String BASIC_FREA(int offset, int n) { return "FREAD$(" + offset + "," + n + ")" + CRLF; }
	public String BASIC_FORNEXTLOOP(String n, float start, float end, float step) {
		// Produces FOR and NEXT on consecutive lines with no body, and the floats are printed by
		// Java's own formatting. Example: ("I", 1, 10, 1) gives FOR I=1.0 TO 10.0 STEP 1.0.
		return "FOR " + n + "=" + start + " TO " + end + " STEP " + step + CRLF + "NEXT" + CRLF;
	}
	public String BASIC_IFTHENELSE(String condition, String sentence, String sentence2) {
		// The condition and both branches are inserted unquoted, on a single line.
		return "IF " + condition + " THEN " + sentence + " ELSE " + sentence2 + CRLF;
	}
	public String BASIC_GOSUB(String n) { return cmd("GOSUB", n); }
	public String BASIC_GOSUBRETURN() { return cmd("RETURN"); }
	public String BASIC_GOTO(String n) { return cmd("GOTO", n); }
	public String BASIC_REM() { return cmd("REM"); }
	public String BASIC_INT(String n) { return "INT(" + n + ")" + CRLF; }
	public String BASIC_LEFT(String string, int end) { return "LEFT$(" + string + "," + end + ")" + CRLF; }
	public String BASIC_LEN(String string) { return "LEN(" + string + ")" + CRLF; }
	public String BASIC_MID(String string, int left, int right) { return "MID$(" + string + "," + left + "," + right + ")" + CRLF; }
	public String BASIC_RIGHT(String string, int left) { return "RIGHT$(" + string + "," + left + ")" + CRLF; }
	public String BASIC_STR(int right) { return "STR$(" + right + ")" + CRLF; }
	public String BASIC_VAL(String right) { return "VAL(" + right + ")" + CRLF; }
	public String BASIC_BEEP() { return cmd("BEEP"); }
}
