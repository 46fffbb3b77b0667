/*
 * Holds per-type enable flags for a barcode reader, plus check-digit, output-check-digit,
 * check-verification and length-range settings, all filled from a colon-separated byte string
 * given to the constructor. The constructor splits that text and passes each numeric field to one
 * of the parser methods. Each parser reads its number as a bit mask and switches off the flag for
 * each clear bit. Flags start true, so parsing can only disable, while the setters can change any
 * flag later. The two compare methods then answer whether a decoded format, given as a ZXing
 * Result or as a format name, is enabled.
 */
package jp.co.cylano.entity;

import com.google.zxing.Result;

import java.io.Serializable;

public class BarCodeEntity_2 implements Serializable {

	private static final long serialVersionUID = 1L;
	// DataMatrix,MaxiCode,PDF417,QRCode 缺省为true
	private boolean isDataMatrix = true;
	private boolean isMaxiCode = true;
	private boolean isPDF417 = true;
	private boolean isQRCode = true;

	// NW7,CODE39,CODE32,UPC_A,UPC_E,EAN_13,EAN_8,ITF,INDUSTRY,CODE_128,CODE_93,RSS,EAN_128,MSI 缺省为true
	private boolean isNW7 = true;
	private boolean isCODE39 = true;
	private boolean isCODE32 = true;
	private boolean isUPC_A = true;
	private boolean isUPC_E = true;
	private boolean isEAN_13 = true;
	private boolean isEAN_8 = true;
	private boolean isITF = true;
	private boolean isINDUSTRY = true;
	private boolean isCODE_128 = true;
	private boolean isCODE_93 = true;
	private boolean isRSS = true;
	private boolean isEAN_128 = true;
	private boolean isMSI = true;
	//MicroPDF417Code 缺省为true
	private boolean isMicroPDF417Code = true;
	//校验位相关
	private boolean isHasDigit = false;
	/**
	 * isHasDigit above stays false until parserDigit runs; the flags from here through isDigitJan5
	 * start true and only parserDigit, or a setter, turns them off.
	 */
	private boolean isDigitCheck = true;
	private boolean isDigitOut = true;
	private boolean isDigitNW7 = true;
	//JAN相关
	private boolean isDigitJan = true;
	private boolean isDigitJan2 = true;
	private boolean isDigitJan5 = true;

	/**
	 * Becomes true once parserOutCD runs; the eight isOutCD_ flags below start true and are
	 * cleared only by that parser's mask or by their setters.
	 */
	private boolean isHasOutCD = false;
	private boolean isOutCD_NW7 = true;
	private boolean isOutCD_CODE39 = true;
	private boolean isOutCD_ITF = true;
	private boolean isOutCD_INDUSTRY = true;

	private boolean isOutCD_EAN13 = true;
	private boolean isOutCD_UPCA = true;
	private boolean isOutCD_EAN8 = true;
	private boolean isOutCD_UPCE = true;

	/**
	 * Becomes true once parserCheckCD runs; its mask reuses the bit positions parserOutCD uses for
	 * NW7, CODE39, ITF and INDUSTRY.
	 */
	private boolean isHasCheckCD = false;
	private boolean isCheckCD_NW7 = true;
	private boolean isCheckCD_ITF = true;
	private boolean isCheckCD_INDUSTRY = true;
	private boolean isCheckCD_CODE39 = true;

	//MIN MAX 相关
	private boolean isHasMinMaxLen = false;
	/**
	 * Both lengths stay 0 until parserMinMaxLen accepts a range; read them only when
	 * isHasMinMaxLen is true, and note that setCheckMinLen and setCheckMaxLen change them without
	 * touching that flag.
	 */
	private int checkMinLen;
	private int checkMaxLen;

	/**
	 * Expects text shaped like barcodeMask:digitMask:outCDMask:checkCDMask:min-max, decoded with
	 * the platform default charset; a null array leaves every default in place, and empty fields
	 * two to four are skipped.
	 */
	public BarCodeEntity_2(byte [] data) {
		if(data == null) return;
		String str = null;
		try {	
			str = new String(data);
			// String.split drops trailing empty strings, so input such as "12::" yields a single
			// field and none of the later checks run.
			String [] array = str.split(":");
			if (array.length >= 1) {
				String barcodeField = array[0];
				// An empty first field is replaced by a fixed constant, so the barcode mask is
				// still parsed and applied instead of Integer.parseInt failing on an empty string.
				if (barcodeField.equals("")) {
					barcodeField = 2097151 +"";
				}
				int code = Integer.parseInt(barcodeField);
				parserBarcode(code);
			}
			if (array.length >= 2) {
				String digitField = array[1];
				if (!digitField.equals("")) {

					int code = Integer.parseInt(digitField);
					parserDigit(code);

				}
			}
			if (array.length >= 3) {
				String outCDField = array[2];
				if (!outCDField.equals("")) {

					int code = Integer.parseInt(outCDField);
					parserOutCD(code);

				}
			}
			if (array.length >= 4) {
				String checkCDField = array[3];
				if (!checkCDField.equals("")) {

					int code = Integer.parseInt(checkCDField);
					parserCheckCD(code);

				}
			}
			// The range is read only when there are exactly five fields and the fifth splits into
			// exactly two parts; "...:3-10" passes min 3 and max 10 on, while "-3-10" splits into
			// three parts and is ignored.
			if (array.length == 5) {
				String lengthField = array[4];
				String [] lengthRange = lengthField.split("-");
				if (lengthRange.length == 2) {
						int min = Integer.parseInt(lengthRange[0]);
						int max = Integer.parseInt(lengthRange[1]);
						parserMinMaxLen(min,max);
				}
			}
		} catch (Exception e) {
			// A non-numeric field throws here and stops processing; masks applied before the bad
			// field stay applied, and later fields keep their defaults.
			e.printStackTrace();
		}
	}

	/**
	 * Setters write a flag directly and can re-enable a type that parserBarcode switched off;
	 * compare reads the current flags on each call.
	 */
	public void setDataMatrix(boolean isDataMatrix) {
		this.isDataMatrix = isDataMatrix;
	}

	public void setMaxiCode(boolean isMaxiCode) {
		this.isMaxiCode = isMaxiCode;
	}

	public void setPDF417(boolean isPDF417) {
		this.isPDF417 = isPDF417;
	}

	public void setQRCode(boolean isQRCode) {
		this.isQRCode = isQRCode;
	}

	public void setCODE32(boolean isCODE32) {
		this.isCODE32 = isCODE32;
	}

	public boolean isHasDigit() {
		return isHasDigit;
	}

	public void setHasDigit(boolean isHasDigit) {
		this.isHasDigit = isHasDigit;
	}

	public boolean isHasOutCD() {
		return isHasOutCD;
	}

	public void setHasOutCD(boolean isHasOutCD) {
		this.isHasOutCD = isHasOutCD;
	}

	public boolean isOutCD_ITF() {
		return isOutCD_ITF;
	}

	public void setOutCD_ITF(boolean isOutCD_ITF) {
		this.isOutCD_ITF = isOutCD_ITF;
	}

	public boolean isOutCD_INDUSTRY() {
		return isOutCD_INDUSTRY;
	}

	public void setOutCD_INDUSTRY(boolean isOutCD_INDUSTRY) {
		this.isOutCD_INDUSTRY = isOutCD_INDUSTRY;
	}

	public boolean isHasCheckCD() {
		return isHasCheckCD;
	}

	public void setHasCheckCD(boolean isHasCheckCD) {
		this.isHasCheckCD = isHasCheckCD;
	}

	public boolean isCheckCD_ITF() {
		return isCheckCD_ITF;
	}

	public void setCheckCD_ITF(boolean isCheckCD_ITF) {
		this.isCheckCD_ITF = isCheckCD_ITF;
	}

	public boolean isCheckCD_INDUSTRY() {
		return isCheckCD_INDUSTRY;
	}

	public void setCheckCD_INDUSTRY(boolean isCheckCD_INDUSTRY) {
		this.isCheckCD_INDUSTRY = isCheckCD_INDUSTRY;
	}

	public boolean isOutCD_EAN13() {
		return isOutCD_EAN13;
	}

	public void setOutCD_EAN13(boolean isOutCD_EAN13) {
		this.isOutCD_EAN13 = isOutCD_EAN13;
	}

	public boolean isOutCD_UPCA() {
		return isOutCD_UPCA;
	}

	public void setOutCD_UPCA(boolean isOutCD_UPCA) {
		this.isOutCD_UPCA = isOutCD_UPCA;
	}

	public boolean isOutCD_EAN8() {
		return isOutCD_EAN8;
	}

	public void setOutCD_EAN8(boolean isOutCD_EAN8) {
		this.isOutCD_EAN8 = isOutCD_EAN8;
	}

	public boolean isOutCD_UPCE() {
		return isOutCD_UPCE;
	}

	public void setOutCD_UPCE(boolean isOutCD_UPCE) {
		this.isOutCD_UPCE = isOutCD_UPCE;
	}

	public boolean isHasMinMaxLen() {
		return isHasMinMaxLen;
	}

	public void setHasMinMaxLen(boolean isHasMinMaxLen) {
		this.isHasMinMaxLen = isHasMinMaxLen;
	}

	public boolean isDataMatrix() {
		return isDataMatrix;
	}

	public boolean isMaxiCode() {
		return isMaxiCode;
	}

	public boolean isPDF417() {
		return isPDF417;
	}
	

	public boolean isQRCode() {
		return isQRCode;
	}

	public boolean isUPC_A() {
		return isUPC_A;
	}

	public void setUPC_A(boolean isUPC_A) {
		this.isUPC_A = isUPC_A;
	}

	public boolean isEAN_13() {
		return isEAN_13;
	}

	public void setEAN_13(boolean isEAN_13) {
		this.isEAN_13 = isEAN_13;
	}

	public boolean isEAN_8() {
		return isEAN_8;
	}

	public void setEAN_8(boolean isEAN_8) {
		this.isEAN_8 = isEAN_8;
	}

	public boolean isITF() {
		return isITF;
	}

	public void setITF(boolean isITF) {
		this.isITF = isITF;
	}

	public boolean isINDUSTRY() {
		return isINDUSTRY;
	}

	public void setINDUSTRY(boolean isINDUSTRY) {
		this.isINDUSTRY = isINDUSTRY;
	}

	public boolean isCODE_128() {
		return isCODE_128;
	}

	public void setCODE_128(boolean isCODE_128) {
		this.isCODE_128 = isCODE_128;
	}

	public boolean isCODE_93() {
		return isCODE_93;
	}

	public void setCODE_93(boolean isCODE_93) {
		this.isCODE_93 = isCODE_93;
	}

	public boolean isRSS() {
		return isRSS;
	}

	public void setRSS(boolean isRSS) {
		this.isRSS = isRSS;
	}

	public boolean isEAN_128() {
		return isEAN_128;
	}

	public boolean isMSI() {
		return isMSI;
	}

	public boolean isDigitCheck() {
		return isDigitCheck;
	}

	public void setDigitCheck(boolean isDigitCheck) {
		this.isDigitCheck = isDigitCheck;
	}

	public boolean isDigitOut() {
		return isDigitOut;
	}

	public void setDigitOut(boolean isDigitOut) {
		this.isDigitOut = isDigitOut;
	}

	public boolean isDigitNW7() {
		return isDigitNW7;
	}

	public void setDigitNW7(boolean isDigitNW7) {
		this.isDigitNW7 = isDigitNW7;
	}

	public int getCheckMinLen() {
		return checkMinLen;
	}

	public void setCheckMinLen(int checkMinLen) {
		this.checkMinLen = checkMinLen;
	}

	public int getCheckMaxLen() {
		return checkMaxLen;
	}

	public void setCheckMaxLen(int checkMaxLen) {
		this.checkMaxLen = checkMaxLen;
	}

	public boolean isDigitJan() {
		return isDigitJan;
	}

	public void setDigitJan(boolean isDigitJan) {
		this.isDigitJan = isDigitJan;
	}

	public boolean isDigitJan2() {
		return isDigitJan2;
	}

	public void setDigitJan2(boolean isDigitJan2) {
		this.isDigitJan2 = isDigitJan2;
	}

	public boolean isDigitJan5() {
		return isDigitJan5;
	}

	public void setDigitJan5(boolean isDigitJan5) {
		this.isDigitJan5 = isDigitJan5;
	}

	public boolean isOutCD_NW7() {
		return isOutCD_NW7;
	}

	public void setOutCD_NW7(boolean isOutCD_NW7) {
		this.isOutCD_NW7 = isOutCD_NW7;
	}

	public boolean isOutCD_CODE39() {
		return isOutCD_CODE39;
	}

	public void setOutCD_CODE39(boolean isOutCD_CODE39) {
		this.isOutCD_CODE39 = isOutCD_CODE39;
	}

	public boolean isCheckCD_NW7() {
		return isCheckCD_NW7;
	}

	public void setCheckCD_NW7(boolean isCheckCD_NW7) {
		this.isCheckCD_NW7 = isCheckCD_NW7;
	}

	public boolean isCheckCD_CODE39() {
		return isCheckCD_CODE39;
	}

	public void setCheckCD_CODE39(boolean isCheckCD_CODE39) {
		this.isCheckCD_CODE39 = isCheckCD_CODE39;
	}

	public void setEAN_128(boolean isEAN_128) {
		this.isEAN_128 = isEAN_128;
	}

	public void setMSI(boolean isMSI) {
		this.isMSI = isMSI;
	}

	

	public boolean isMicroPDF417Code() {
		return isMicroPDF417Code;
	}

	public void setMicroPDF417Code(boolean isMicroPDF417Code) {
		this.isMicroPDF417Code = isMicroPDF417Code;
	}

	/**
	 * Accepts the range only when 0 < len1 < len2 and otherwise changes nothing: "3-10" sets the
	 * flag with min 3 and max 10, while "10-3", "5-5" or "0-8" are ignored.
	 */
	private void parserMinMaxLen(int len1,int len2) {
		if (len1 >= len2) {
			return ;
		}
		if (len1 <=0) {
			return ;
		}
		isHasMinMaxLen = true;
		checkMinLen = len1;
		checkMaxLen = len2;

	}

	/**
	 * Marks digit settings as present, then tests bits 1, 2, 4, 8, 16 and 32 for check, out, NW7,
	 * Jan, Jan2 and Jan5 and clears the flag for each bit that is 0. A set bit leaves its flag as
	 * it was, so a flag already cleared is not restored. Example: code 3 keeps isDigitCheck and
	 * isDigitOut and clears the other four.
	 */
	public void parserDigit(int code) {
		isHasDigit = true;
		if ((1&code) == 0) {
			isDigitCheck = false;
		}
		if ((2&code) == 0) {
			isDigitOut = false;
		}
		if ((4&code) == 0) {
			isDigitNW7 = false;
		}
		if ((8&code) == 0) {
			isDigitJan = false;
		}
		if ((16&code) == 0) {
			isDigitJan2 = false;
		}
		if ((32&code) == 0) {
			isDigitJan5 = false;
		}
	}

	/**
	 * Same scheme over bits 1 to 128 in the order NW7, CODE39, UPCA, UPCE, EAN13, EAN8, ITF,
	 * INDUSTRY; code 80 (64 + 16) keeps isOutCD_ITF and isOutCD_EAN13 and clears the other six.
	 */
	public void parserOutCD(int code) {
		isHasOutCD = true;
		if ((1&code) == 0) {
			isOutCD_NW7 = false;
		}
		if ((2&code) == 0) {
			isOutCD_CODE39 = false;
		}
		if ((4&code) == 0) {
			isOutCD_UPCA = false;
		}
		if ((8&code) == 0) {
			isOutCD_UPCE = false;
		}
		if ((16&code) == 0) {
			isOutCD_EAN13 = false;
		}
		if ((32&code) == 0) {
			isOutCD_EAN8 = false;
		}
		if ((64&code) == 0) {
			isOutCD_ITF = false;
		}
		if ((128&code) == 0) {
			isOutCD_INDUSTRY = false;
		}
	}

	/**
	 * Only bits 1, 2, 64 and 128 are read, so code 66 (64 + 2) keeps ITF and CODE39 and clears NW7
	 * and INDUSTRY.
	 */
	public void parserCheckCD(int code) {
		isHasCheckCD = true;
		if ((1&code) == 0) {
			isCheckCD_NW7 = false;
		}
		if ((2&code) == 0) {
			isCheckCD_CODE39 = false;
		}
		if ((64&code) == 0) {
			isCheckCD_ITF = false;
		}
		if ((128&code) == 0) {
			isCheckCD_INDUSTRY = false;
		}
	}



	/**
	 * Unlike the other parsers it sets no presence flag; each clear bit disables one type.
	 * Example: code 3 (1 + 2) keeps NW7 and CODE39 and disables every other type tested below,
	 * including UPC_A and EAN_13, because bits 4 and 16 are both clear.
	 */
	public void parserBarcode(int code) {

		if ((1&code) == 0) {
			isNW7 = false;
		}
		if ((2&code) == 0) {
			isCODE39 = false;
		}
		// UPC_A and EAN_13 share one rule: either bit 4 or bit 16 keeps both enabled, and both are
		// disabled together only when both bits are 0, so code 4 leaves EAN_13 on as well.
		if (((4&code) == 0) && (16&code) == 0) {
			isUPC_A = false;
			isEAN_13 = false;
		}
		if ((8&code) == 0) {
			isUPC_E = false;
		}
		if ((32&code) == 0) {
			isEAN_8 = false;
		}
		if ((64&code) == 0) {
			isITF = false;
		}
		if ((128&code) == 0) {
			isINDUSTRY = false;
		}

		if ((256&code) == 0) {
			isCODE_128 = false;
		}
		if ((512&code) == 0) {
			isCODE_93 = false;
		}
		if ((1024&code) == 0) {
			isDataMatrix = false;
		}
		if ((2048&code) == 0) {
			isMaxiCode = false;
		}
		if ((4096&code) == 0) {
			isPDF417 = false;
		}
		if ((8192&code) == 0) {
			isQRCode = false;
		}
		if ((16384&code) == 0) {
			isRSS = false;
		}
		if ((32768&code) == 0) {
			isEAN_128 = false;
		}
		if ((65536&code) == 0) {
			isCODE32 = false;
		}

		if ((262144&code) == 0) {
			isMSI = false;
		}
		if ((1048576&code) == 0) {
			isMicroPDF417Code = false;
		}
	}

	public boolean isNW7() {
		return isNW7;
	}

	/**
	 * Looks the ZXing format up in CodeEnum by identical name and returns that type's flag;
	 * CODABAR is answered by isNW7 and RSS_14 by isRSS. A format name with no CodeEnum constant
	 * makes valueOf throw IllegalArgumentException, which is not caught here.
	 */
	public boolean compare(Result rawResult) {
		CodeEnum codeEnum = CodeEnum.valueOf(rawResult.getBarcodeFormat().name());
		switch (codeEnum) {

	

		case EAN_8:
			if(isEAN_8)return true;
			break;
		case EAN_13:
			if(isEAN_13)return true;
			break;
		case CODE_39:
			if(isCODE39)return true;
			break;
			
			case CODE_32:
			if(isCODE32)return true;
			break;
			
		case CODE_93:
			if(isCODE_93)return true;
			break;
		case CODE_128:
			if(isCODE_128)return true;
			break;
		case UPC_A:
			if(isUPC_A)return true;
			break;
		case UPC_E:
			if(isUPC_E)return true;
			break;
		case RSS_14:
			if(isRSS)return true;
			break;
		case CODABAR:
			if(isNW7)return true;
			break;
		case ITF:
			if(isITF)return true;
			break;
		case INDUSTRY:
			if(isINDUSTRY)return true;
			break;
		case EAN_128:
			if(isEAN_128)return true;
			break;
		case MSI:
			if(isMSI)return true;
			break;
		case DATAMATRIX:
			if(isDataMatrix)return true;
			break;
		case MAXICODE:
			if(isMaxiCode)return true;
			break;
		case PDF417:
			if(isPDF417)return true;
			break;
		case QRCODE:
			if(isQRCode)return true;
			break;
		case MICROPDF417:
			if(isMicroPDF417Code)return true;
			break;

		default:break;
		}

		return false;
	}

	/**
	 * Same mapping for a format given by name, e.g. "QRCODE" returns isQRCode; the name must match
	 * a constant exactly, case included, or valueOf throws IllegalArgumentException, and a null
	 * name throws NullPointerException. Both switches map identically, so a new type needs a case
	 * in each.
	 */
	public boolean compare(String cd) {

		CodeEnum codeEnum = CodeEnum.valueOf(cd);
		switch (codeEnum) {

	

		case EAN_8:
			if(isEAN_8)return true;
			break;
		case EAN_13:
			if(isEAN_13)return true;
			break;
		case CODE_39:
			if(isCODE39)return true;
			break;
		case CODE_32:
			if(isCODE32)return true;
			break;
		case CODE_93:
			if(isCODE_93)return true;
			break;
		case CODE_128:
			if(isCODE_128)return true;
			break;
		case UPC_A:
			if(isUPC_A)return true;
			break;
		case UPC_E:
			if(isUPC_E)return true;
			break;
		case RSS_14:
			if(isRSS)return true;
			break;
		case CODABAR:
			if(isNW7)return true;
			break;
		case ITF:
			if(isITF)return true;
			break;
		case INDUSTRY:
			if(isINDUSTRY)return true;
			break;
		case EAN_128:
			if(isEAN_128)return true;
			break;
		case MSI:
			if(isMSI)return true;
			break;
		case DATAMATRIX:
			if(isDataMatrix)return true;
			break;
		case MAXICODE:
			if(isMaxiCode)return true;
			break;
		case PDF417:
			if(isPDF417)return true;
			break;
		case QRCODE:
			if(isQRCode)return true;
			break;
		case MICROPDF417:
			if(isMicroPDF417Code)return true;
			break;

		default:break;
		}

		return false;



	}

	public void setNW7(boolean isNW7) {
		this.isNW7 = isNW7;
	}

	public boolean isCODE39() {
		return isCODE39;
	}
	public boolean isCODE32() {
		return isCODE32;
	}

	public void setCODE39(boolean isCODE39) {
		this.isCODE39 = isCODE39;
	}

	public boolean isUPC_E() {
		return isUPC_E;
	}

	public void setUPC_E(boolean isUPC_E) {
		this.isUPC_E = isUPC_E;
	}

	/**
	 * Constant names are the lookup keys for both compare methods, so each must spell the incoming
	 * format name exactly; order does not matter because only valueOf and switch use them.
	 */
	enum CodeEnum{
		EAN_8,	EAN_13,	CODE_32,CODE_39,CODE_93,	CODE_128,	UPC_A,	UPC_E,	RSS_14,	CODABAR,ITF,INDUSTRY,MSI,	EAN_128,	DATAMATRIX,	MAXICODE,PDF417,QRCODE,MICROPDF417
	}
}
