/*
 * Collects the option enums for the OCR settings in one holder class. Each nested enum lists the
 * allowed choices for one setting, and the class itself has no state or behaviour.
 */
package jp.talrelin.solomon.sdk;

public class Ocr {
	/**
	 * The private constructor keeps the holder from being instantiated, so the enums are only
	 * reached as Ocr.X.
	 */
	private Ocr() {}

	public enum RedundancyType {
		NON,
		SUCCESSIVE,
		ACCUMULATIVE
	}

	public enum CheckDigitType {
		NOT_VALIDATE,
		VALIDATE_NOT_TRANSMIT,
		VALIDATE_AND_TRANSMIT
	}

	public enum RoiSizeType {
		FULL_SIZE,
		HALF_SIZE,
		QUARTER_SIZE
	}

	public enum MorphologyFilterType {
		NON,
		ERODE,
		DILATE
	}

	public enum CharHeightType {
		TIGHT,
		NORMAL,
		LOOSE
	}

	public enum DispersionType {
		TIGHT,
		NORMAL,
		LOOSE
	}

	public enum DelimiterType {
		ASIS,
		COMMA,
		NON
	}

	public enum AlgorithmType {
		KNN,
		SVM,
		SEGMENT7,
		SVM_PLUS
	}

	public enum VideoModeType {
		NORMAL,
		REVERSE,
		ALL
	}

	public enum InputDirectionType {
		FORWARD,
		BACKWARD,
		ALL
	}

	public enum FinderType {
		OUTLINE,
		RECTANGLE,
		ALL
	}

	/**
	 * Unlike the other enums, this one has no public modifier, so only code in this package can
	 * name it.
	 */
	enum LotteryTwoRowsType {
		UNDEFINED,
		GENUINE,
		EXHIBITION,
		EXHIBITION_MULT,
		EXHIBITION_MIXED_FONT,
		PAYEASY,
		MRZ_PASSPORT,
		ISBN
	}

	public enum ExpirationInputFormatType {
		JAPANESE_HEISEI,
		JAPANESE_CE,
		EUROPEAN,
		AMERICAN
	}

	public enum ExpirationOutputFormatType {
		ISO8601,
		JISX0301
	}

	public enum ExpirationDateFormatType {
		WITH_DATE,
		WITHOUT_DATE,
		ALL
	}

	public enum ExpirationYearFormatType {
		TWO_DIGIT,
		FOUR_DIGIT,
		ALL,
		WITHOUT
	}

	public enum ExpirationTermOptionCharType {
		WITHOUT,
		WITH_IF_POSSIBLE,
		WITH_ALWAYS
	}

	public enum DecoderType {
		OCR_EXPIRATION,
		OCR_GENERIC,
		OCR_CUSTOM,
		OCR_ROWS,
		OCR_LOGO,
		OCR_MYNUMBER,
		OCR_PASSPORT
	}
}
