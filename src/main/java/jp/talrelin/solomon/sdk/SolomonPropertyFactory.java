/*
 * Builds the property objects that hold SDK settings. Integer and string settings go straight to
 * their own classes. Every other method builds a SolomonProperty for one enum type from a
 * SolomonConverter and three parallel arrays: the enum constants, a text for each, and a number
 * for each. Tag, default value, command payload and private flag pass through unchanged. The
 * factory keeps no state, so its methods can be called in any order.
 */
package jp.talrelin.solomon.sdk;

import jp.talrelin.solomon.sdk.Ocr.AlgorithmType;
import jp.talrelin.solomon.sdk.Ocr.CharHeightType;
import jp.talrelin.solomon.sdk.Ocr.CheckDigitType;
import jp.talrelin.solomon.sdk.Ocr.DecoderType;
import jp.talrelin.solomon.sdk.Ocr.DelimiterType;
import jp.talrelin.solomon.sdk.Ocr.DispersionType;
import jp.talrelin.solomon.sdk.Ocr.ExpirationDateFormatType;
import jp.talrelin.solomon.sdk.Ocr.ExpirationInputFormatType;
import jp.talrelin.solomon.sdk.Ocr.ExpirationOutputFormatType;
import jp.talrelin.solomon.sdk.Ocr.ExpirationTermOptionCharType;
import jp.talrelin.solomon.sdk.Ocr.ExpirationYearFormatType;
import jp.talrelin.solomon.sdk.Ocr.FinderType;
import jp.talrelin.solomon.sdk.Ocr.InputDirectionType;
import jp.talrelin.solomon.sdk.Ocr.LotteryTwoRowsType;
import jp.talrelin.solomon.sdk.Ocr.MorphologyFilterType;
import jp.talrelin.solomon.sdk.Ocr.RedundancyType;
import jp.talrelin.solomon.sdk.Ocr.RoiSizeType;
import jp.talrelin.solomon.sdk.Ocr.VideoModeType;
import jp.talrelin.solomon.sdk.OcrMrz.OutputFormatType;
import jp.talrelin.solomon.sdk.Scan.AimerType;
import jp.talrelin.solomon.sdk.Scan.BuzzerType;
import jp.talrelin.solomon.sdk.Scan.BuzzerVolumeType;
import jp.talrelin.solomon.sdk.Scan.DecodeViewType;
import jp.talrelin.solomon.sdk.Scan.ReadType;

final class SolomonPropertyFactory {
	/**
	 * The range bounds are not checked here. SolomonPropertyInt stores the default as given, even
	 * one outside min..max, and only checks the bounds later, inclusively, in setValue and
	 * executeCommand.
	 */
	public static SolomonPropertyInt makePropertyInt(String tag, int valueDefault, int valueMinimum, int valueMaximum, String command, boolean isPrivate){
		return new SolomonPropertyInt(tag, valueDefault, valueMinimum, valueMaximum, command, isPrivate);
	}
	/**
	 * SolomonPropertyString copies the tag and the default with new String, so a null tag or a
	 * null default fails at construction with NullPointerException.
	 */
	public static SolomonPropertyString makePropertyString(String tag, String valueDefault, String command, boolean isPrivate){
		return new SolomonPropertyString(tag, valueDefault, command, isPrivate);
	}
	/**
	 * True pairs with the number 1 and false with 0. The next method has the same constants and
	 * texts, but these two numbers are swapped.
	 */
	public static SolomonProperty<Boolean> makePropertyBoolean(String tag, Boolean valueDefault, String command, boolean isPrivate){
		Boolean[] value = {true, false};
		String[] content = {"true", "false"};
		int[] index = {1, 0};
		return new SolomonProperty<Boolean>(tag, valueDefault, new SolomonConverter<Boolean>(value, content, index), command, isPrivate);
	}
	/**
	 * True pairs with 0 and false with 1, the reverse of makePropertyBoolean. Choose between the
	 * two by which number the setting must tie to true.
	 */
	public static SolomonProperty<Boolean> makePropertyBooleanWithNegateCommand(String tag, Boolean valueDefault, String command, boolean isPrivate){
		Boolean[] value = {true, false};
		String[] content = {"true", "false"};
		int[] index = {0, 1};
		return new SolomonProperty<Boolean>(tag, valueDefault, new SolomonConverter<Boolean>(value, content, index), command, isPrivate);
	}
	public static SolomonProperty<InputDirectionType> makePropertyInputDirection(String tag, InputDirectionType valueDefault, String command, boolean isPrivate){
		// Entry i of each of the three arrays describes the same choice, so adding or reordering a
		// constant means editing all three at the same position. Here the numbers are simply 0, 1
		// and 2.
		InputDirectionType[] value = {InputDirectionType.FORWARD, InputDirectionType.BACKWARD, InputDirectionType.ALL};
		String[] content = {"FORWARD", "BACKWARD", "ALL"};
		int[] index = {0, 1, 2};
		return new SolomonProperty<InputDirectionType>(tag, valueDefault, new SolomonConverter<InputDirectionType>(value, content, index), command, isPrivate);
	}
	public static SolomonProperty<VideoModeType> makePropertyVideoMode(String tag, VideoModeType valueDefault, String command, boolean isPrivate){
		// The numbers equal the positions: NORMAL is 0, REVERSE is 1 and ALL is 2.
		VideoModeType[] value = {VideoModeType.NORMAL, VideoModeType.REVERSE, VideoModeType.ALL};
		String[] content = {"NORMAL", "REVERSE", "ALL"};
		int[] index = {0, 1, 2};
		return new SolomonProperty<VideoModeType>(tag, valueDefault, new SolomonConverter<VideoModeType>(value, content, index), command, isPrivate);
	}
	public static SolomonProperty<AlgorithmType> makePropertyAlgorithm(String tag, AlgorithmType valueDefault, String command, boolean isPrivate){
		AlgorithmType[] value = {AlgorithmType.KNN, AlgorithmType.SVM, AlgorithmType.SEGMENT7, AlgorithmType.SVM_PLUS};
		String[] content = {"KNN", "SVM", "SEGMENT7", "SVM_PLUS"};
		// The numbers skip 1: KNN is 0, SVM is 2, SEGMENT7 is 3 and SVM_PLUS is 4. A constant's
		// number therefore cannot be taken to be its position in the array.
		int[] index = {0, 2, 3, 4};
		return new SolomonProperty<AlgorithmType>(tag, valueDefault, new SolomonConverter<AlgorithmType>(value, content, index), command, isPrivate);
	}
	public static SolomonProperty<DecoderType> makePropertyDecoder(String tag, DecoderType valueDefault, String command, boolean isPrivate){
		// The seven decoders pair with 0 through 6 in the listed order, from OCR_EXPIRATION at 0
		// to OCR_PASSPORT at 6. A new decoder needs an entry in all three arrays.
		DecoderType[] value = {DecoderType.OCR_EXPIRATION, DecoderType.OCR_GENERIC, DecoderType.OCR_CUSTOM, DecoderType.OCR_ROWS, DecoderType.OCR_LOGO, DecoderType.OCR_MYNUMBER, DecoderType.OCR_PASSPORT};
		String[] content = {"OCR_EXPIRATION", "OCR_GENERIC", "OCR_CUSTOM", "OCR_ROWS", "OCR_LOGO", "OCR_MYNUMBER", "OCR_PASSPORT"};
		int[] index = {0, 1, 2, 3, 4, 5, 6};
		return new SolomonProperty<DecoderType>(tag, valueDefault, new SolomonConverter<DecoderType>(value, content, index), command, isPrivate);
	}
	public static SolomonProperty<FinderType> makePropertyFinder(String tag, FinderType valueDefault, String command, boolean isPrivate){
		// OUTLINE, RECTANGLE and ALL pair with 0, 1 and 2.
		FinderType[] value = {FinderType.OUTLINE, FinderType.RECTANGLE, FinderType.ALL};
		String[] content = {"OUTLINE", "RECTANGLE", "ALL"};
		int[] index = {0, 1, 2};
		return new SolomonProperty<FinderType>(tag, valueDefault, new SolomonConverter<FinderType>(value, content, index), command, isPrivate);
	}
	public static SolomonProperty<DelimiterType> makePropertyDelimiter(String tag, DelimiterType valueDefault, String command, boolean isPrivate){
		DelimiterType[] value = {DelimiterType.ASIS, DelimiterType.COMMA, DelimiterType.NON};
		String[] content = {"ASIS", "COMMA", "NON"};
		// The numbers do not follow array order: ASIS pairs with 1, COMMA with 0 and NON with 2.
		int[] index = {1, 0, 2};
		return new SolomonProperty<DelimiterType>(tag, valueDefault, new SolomonConverter<DelimiterType>(value, content, index), command, isPrivate);
	}
	public static SolomonProperty<OutputFormatType> makePropertyMrzOutputFormat(String tag, OutputFormatType valueDefault, String command, boolean isPrivate){
		// This table uses OcrMrz.OutputFormatType, not an Ocr enum, and has only two choices: ASIS
		// at 0 and CSV at 1.
		OutputFormatType[] value = {OutputFormatType.ASIS, OutputFormatType.CSV};
		String[] content = {"ASIS", "CSV"};
		int[] index = {0, 1};
		return new SolomonProperty<OutputFormatType>(tag, valueDefault, new SolomonConverter<OutputFormatType>(value, content, index), command, isPrivate);
	}
	public static SolomonProperty<CheckDigitType> makePropertyCheckDigit(String tag, CheckDigitType valueDefault, String command, boolean isPrivate){
		// The check-digit choices run from NOT_VALIDATE at 0 to VALIDATE_AND_TRANSMIT at 2, in the
		// listed order.
		CheckDigitType[] value = {CheckDigitType.NOT_VALIDATE, CheckDigitType.VALIDATE_NOT_TRANSMIT, CheckDigitType.VALIDATE_AND_TRANSMIT};
		String[] content = {"NOT_VALIDATE", "VALIDATE_NOT_TRANSMIT", "VALIDATE_AND_TRANSMIT"};
		int[] index = {0, 1, 2};
		return new SolomonProperty<CheckDigitType>(tag, valueDefault, new SolomonConverter<CheckDigitType>(value, content, index), command, isPrivate);
	}

	public static SolomonProperty<DispersionType> makePropertyDispersion(String tag, DispersionType valueDefault, String command, boolean isPrivate){
		// TIGHT, NORMAL and LOOSE pair with 0, 1 and 2. CharHeightType below reuses the first two
		// names, but as a separate enum type with its own table.
		DispersionType[] value = {DispersionType.TIGHT, DispersionType.NORMAL, DispersionType.LOOSE};
		String[] content = {"TIGHT", "NORMAL", "LOOSE"};
		int[] index = {0, 1, 2};
		return new SolomonProperty<DispersionType>(tag, valueDefault, new SolomonConverter<DispersionType>(value, content, index), command, isPrivate);
	}
	public static SolomonProperty<CharHeightType> makePropertyCharHeight(String tag, CharHeightType valueDefault, String command, boolean isPrivate){
		// There are only two choices, TIGHT at 0 and NORMAL at 1, so the number 2 has no match in
		// this table.
		CharHeightType[] value = {CharHeightType.TIGHT, CharHeightType.NORMAL};
		String[] content = {"TIGHT", "NORMAL"};
		int[] index = {0, 1};
		return new SolomonProperty<CharHeightType>(tag, valueDefault, new SolomonConverter<CharHeightType>(value, content, index), command, isPrivate);
	}
	public static SolomonProperty<MorphologyFilterType> makePropertyMorphologyFilter(String tag, MorphologyFilterType valueDefault, String command, boolean isPrivate){
		// NON comes first at 0, followed by ERODE at 1 and DILATE at 2.
		MorphologyFilterType[] value = {MorphologyFilterType.NON, MorphologyFilterType.ERODE, MorphologyFilterType.DILATE};
		String[] content = {"NON", "ERODE", "DILATE"};
		int[] index = {0, 1, 2};
		return new SolomonProperty<MorphologyFilterType>(tag, valueDefault, new SolomonConverter<MorphologyFilterType>(value, content, index), command, isPrivate);
	}
	public static SolomonProperty<ExpirationInputFormatType> makePropertyExpirationInputFormat(String tag, ExpirationInputFormatType valueDefault, String command, boolean isPrivate){
		ExpirationInputFormatType[] value = {ExpirationInputFormatType.JAPANESE_HEISEI, ExpirationInputFormatType.JAPANESE_CE, ExpirationInputFormatType.EUROPEAN, ExpirationInputFormatType.AMERICAN};
		// The text paired with JAPANESE_HEISEI is JAPANESE_JE, not the constant's own name. This
		// table, not Enum.name(), gives the text for that choice. The other three texts match
		// their constant names.
		String[] content = {"JAPANESE_JE", "JAPANESE_CE", "EUROPEAN", "AMERICAN"};
		int[] index = {0, 1, 2, 3};
		return new SolomonProperty<ExpirationInputFormatType>(tag, valueDefault, new SolomonConverter<ExpirationInputFormatType>(value, content, index), command, isPrivate);
	}
	public static SolomonProperty<ExpirationOutputFormatType> makePropertyExpirationOutputFormat(String tag, ExpirationOutputFormatType valueDefault, String command, boolean isPrivate){
		// There are two output formats: ISO8601 at 0 and JISX0301 at 1.
		ExpirationOutputFormatType[] value = {ExpirationOutputFormatType.ISO8601, ExpirationOutputFormatType.JISX0301};
		String[] content = {"ISO8601", "JISX0301"};
		int[] index = {0, 1};
		return new SolomonProperty<ExpirationOutputFormatType>(tag, valueDefault, new SolomonConverter<ExpirationOutputFormatType>(value, content, index), command, isPrivate);
	}
	public static SolomonProperty<ExpirationYearFormatType> makePropertyExpirationYearFormat(String tag, ExpirationYearFormatType valueDefault, String command, boolean isPrivate){
		// TWO_DIGIT and FOUR_DIGIT pair with 0 and 1, and ALL and WITHOUT with 2 and 3.
		ExpirationYearFormatType[] value = {ExpirationYearFormatType.TWO_DIGIT, ExpirationYearFormatType.FOUR_DIGIT, ExpirationYearFormatType.ALL, ExpirationYearFormatType.WITHOUT};
		String[] content = {"TWO_DIGIT", "FOUR_DIGIT", "ALL", "WITHOUT"};
		int[] index = {0, 1, 2, 3};
		return new SolomonProperty<ExpirationYearFormatType>(tag, valueDefault, new SolomonConverter<ExpirationYearFormatType>(value, content, index), command, isPrivate);
	}
	public static SolomonProperty<ExpirationDateFormatType> makePropertyExpirationDateFormat(String tag, ExpirationDateFormatType valueDefault, String command, boolean isPrivate){
		// WITH_DATE, WITHOUT_DATE and ALL pair with 0, 1 and 2.
		ExpirationDateFormatType[] value = {ExpirationDateFormatType.WITH_DATE, ExpirationDateFormatType.WITHOUT_DATE, ExpirationDateFormatType.ALL};
		String[] content = {"WITH_DATE", "WITHOUT_DATE", "ALL"};
		int[] index = {0, 1, 2};
		return new SolomonProperty<ExpirationDateFormatType>(tag, valueDefault, new SolomonConverter<ExpirationDateFormatType>(value, content, index), command, isPrivate);
	}
	public static SolomonProperty<ExpirationTermOptionCharType> makePropertyExpirationTermOptionChar(String tag, ExpirationTermOptionCharType valueDefault, String command, boolean isPrivate){
		// WITHOUT is 0, WITH_IF_POSSIBLE is 1 and WITH_ALWAYS is 2.
		ExpirationTermOptionCharType[] value = {ExpirationTermOptionCharType.WITHOUT, ExpirationTermOptionCharType.WITH_IF_POSSIBLE, ExpirationTermOptionCharType.WITH_ALWAYS};
		String[] content = {"WITHOUT", "WITH_IF_POSSIBLE", "WITH_ALWAYS"};
		int[] index = {0, 1, 2};
		return new SolomonProperty<ExpirationTermOptionCharType>(tag, valueDefault, new SolomonConverter<ExpirationTermOptionCharType>(value, content, index), command, isPrivate);
	}
	public static SolomonProperty<LotteryTwoRowsType> makePropertyLotteryTwoRows(String tag, LotteryTwoRowsType valueDefault, String command, boolean isPrivate){
		// The eight constants pair with 0 through 7, with UNDEFINED at 0 and ISBN at 7. This is
		// the longest table in the factory, and the three arrays must stay the same length.
		LotteryTwoRowsType[] value = {LotteryTwoRowsType.UNDEFINED, LotteryTwoRowsType.GENUINE, LotteryTwoRowsType.EXHIBITION, LotteryTwoRowsType.EXHIBITION_MULT, LotteryTwoRowsType.EXHIBITION_MIXED_FONT, LotteryTwoRowsType.PAYEASY, LotteryTwoRowsType.MRZ_PASSPORT, LotteryTwoRowsType.ISBN};
		String[] content = {"UNDEFINED", "GENUINE", "EXHIBITION", "EXHIBITION_MULT", "EXHIBITION_MIXED_FONT", "PAYEASY", "MRZ_PASSPORT", "ISBN"};
		int[] index = {0, 1, 2, 3, 4, 5, 6, 7};
		return new SolomonProperty<LotteryTwoRowsType>(tag, valueDefault, new SolomonConverter<LotteryTwoRowsType>(value, content, index), command, isPrivate);
	}
	public static SolomonProperty<RoiSizeType> makePropertyRoiSize(String tag, RoiSizeType valueDefault, String command, boolean isPrivate){
		// FULL_SIZE, HALF_SIZE and QUARTER_SIZE pair with 0, 1 and 2.
		RoiSizeType[] value = {RoiSizeType.FULL_SIZE, RoiSizeType.HALF_SIZE, RoiSizeType.QUARTER_SIZE};
		String[] content = {"FULL_SIZE", "HALF_SIZE", "QUARTER_SIZE"};
		int[] index = {0, 1, 2};
		return new SolomonProperty<RoiSizeType>(tag, valueDefault, new SolomonConverter<RoiSizeType>(value, content, index), command, isPrivate);
	}

	public static SolomonProperty<AimerType> makePropertyAimer(String tag, AimerType valueDefault, String command, boolean isPrivate){
		// This and the methods below use the Scan enums rather than Ocr. LASER pairs with 0 and
		// LED with 1.
		AimerType[] value = {AimerType.LASER, AimerType.LED};
		String[] content = {"LASER", "LED"};
		int[] index = {0, 1};
		return new SolomonProperty<AimerType>(tag, valueDefault, new SolomonConverter<AimerType>(value, content, index), command, isPrivate);
	}
	public static SolomonProperty<BuzzerType> makePropertyBuzzer(String tag, BuzzerType valueDefault, String command, boolean isPrivate){
		// OFF is 0, then SHORT, LONG and EXTERNAL follow as 1, 2 and 3.
		BuzzerType[] value = {BuzzerType.OFF, BuzzerType.SHORT, BuzzerType.LONG, BuzzerType.EXTERNAL};
		String[] content = {"OFF", "SHORT", "LONG", "EXTERNAL"};
		int[] index = {0, 1, 2, 3};
		return new SolomonProperty<BuzzerType>(tag, valueDefault, new SolomonConverter<BuzzerType>(value, content, index), command, isPrivate);
	}
	public static SolomonProperty<BuzzerVolumeType> makePropertyBuzzerVolume(String tag, BuzzerVolumeType valueDefault, String command, boolean isPrivate){
		// The six volume steps rise from MIN at 0 to MAX at 5.
		BuzzerVolumeType[] value = {BuzzerVolumeType.MIN, BuzzerVolumeType.LOW, BuzzerVolumeType.MEDIUM, BuzzerVolumeType.MEDIUM_HIGH, BuzzerVolumeType.HIGH, BuzzerVolumeType.MAX};
		String[] content = {"MIN", "LOW", "MEDIUM", "MEDIUM_HIGH", "HIGH", "MAX"};
		int[] index = {0, 1, 2, 3, 4, 5};
		return new SolomonProperty<BuzzerVolumeType>(tag, valueDefault, new SolomonConverter<BuzzerVolumeType>(value, content, index), command, isPrivate);
	}
	public static SolomonProperty<ReadType> makePropertyRead(String tag, ReadType valueDefault, String command, boolean isPrivate){
		// SINGLE pairs with 0 and CONTINUOUS with 1.
		ReadType[] value = {ReadType.SINGLE, ReadType.CONTINUOUS};
		String[] content = {"SINGLE", "CONTINUOUS"};
		int[] index = {0, 1};
		return new SolomonProperty<ReadType>(tag, valueDefault, new SolomonConverter<ReadType>(value, content, index), command, isPrivate);
	}
	public static SolomonProperty<DecodeViewType> makePropertyDecodeView(String tag, DecodeViewType valueDefault, String command, boolean isPrivate){
		// NON pairs with 0 and FULL with 1.
		DecodeViewType[] value = {DecodeViewType.NON, DecodeViewType.FULL};
		String[] content = {"NON", "FULL"};
		int[] index = {0, 1};
		return new SolomonProperty<DecodeViewType>(tag, valueDefault, new SolomonConverter<DecodeViewType>(value, content, index), command, isPrivate);
	}
	public static SolomonProperty<RedundancyType> makePropertyRedundancy(String tag, RedundancyType valueDefault, String command, boolean isPrivate){
		// NON is 0, SUCCESSIVE is 1 and ACCUMULATIVE is 2.
		RedundancyType[] value = {RedundancyType.NON, RedundancyType.SUCCESSIVE, RedundancyType.ACCUMULATIVE};
		String[] content = {"NON", "SUCCESSIVE", "ACCUMULATIVE"};
		int[] index = {0, 1, 2};
		return new SolomonProperty<RedundancyType>(tag, valueDefault, new SolomonConverter<RedundancyType>(value, content, index), command, isPrivate);
	}
}
