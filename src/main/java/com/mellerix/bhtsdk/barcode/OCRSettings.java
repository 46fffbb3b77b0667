package com.mellerix.bhtsdk.barcode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * <div lang="ja">
 * OCRデコード設定情報保持クラス
 * </div>
 *
 * <div lang="en">
 * OCR decode setting information holding class
 * </div>
 *
 */
public class OCRSettings {

	/**
	 * <div lang="ja">
	 * 辞書種別を定義するenum
	 * </div>
	 *
	 * <div lang="en">
	 * Enum defining dictionary type
	 * </div>
	 *
	 */
	public enum DICTIONARY_TYPE {
		/**
		 * The text equals the constant name. The stored value comes from toString() and is read
		 * back with valueOf, so renaming a constant changes the stored value.
		 */
		USERDICT("USERDICT"),

		OCRDICT("OCRDICT"),
		;

		private final String text;

		// コンストラクタ
		private DICTIONARY_TYPE(final String text) {
			this.text = text;
		}

		public String getString() {
			return text;
		}
	}

	public enum OCRDataConfidence {
		/**
		 * <div lang="ja">
		 * 高
		 * </div>
		 *
		 * <div lang="en">
		 * High
		 * </div>
		 */
		HIGH,
		/**
		 * <div lang="ja">
		 * 中
		 * </div>
		 *
		 * <div lang="en">
		 * Middle
		 * </div>
		 */
		MIDDLE,
		/**
		 * <div lang="ja">
		 * 低
		 * </div>
		 *
		 * <div lang="en">
		 * Low
		 * </div>
		 */
		LOW
	}

	public enum OCRDataType {
		/**
		 * <div lang="ja">
		 * なし
		 * </div>
		 *
		 * <div lang="en">
		 * None
		 * </div>
		 */
		NONE,
		/**
		 * <div lang="ja">
		 * 数字
		 * </div>
		 *
		 * <div lang="en">
		 * Number
		 * </div>
		 */
		NUMBER,
		/**
		 * <div lang="ja">
		 * アルファベット
		 * </div>
		 *
		 * <div lang="en">
		 * Alphabet
		 * </div>
		 */
		ALPHABET,
		/**
		 * <div lang="ja">
		 * 記号
		 * </div>
		 *
		 * <div lang="en">
		 * Signs
		 * </div>
		 */
		MARK,
		/**
		 * <div lang="ja">
		 * 辞書
		 * </div>
		 *
		 * <div lang="en">
		 * Dictionary
		 * </div>
		 */
		DICTIONARY,
		/**
		 * <div lang="ja">
		 * 漢字
		 * </div>
		 *
		 * <div lang="en">
		 * Kanji
		 * </div>
		 */
		KANJI
	}

	public enum OCRDataDateEna {
		/**
		 * <div lang="ja">
		 * 日付整形なし
		 * </div>
		 *
		 * <div lang="en">
		 * No date formatting
		 * </div>
		 */
		NONE,
		/**
		 * <div lang="ja">
		 * 整形した文字列の先頭が年。
		 * </div>
		 *
		 * <div lang="en">
		 * First of string formatting is a year.
		 * </div>
		 */
		YMD,
		/**
		 * <div lang="ja">
		 * 整形した文字列の先頭が月。
		 * </div>
		 *
		 * <div lang="en">
		 * Reshaped string head month.
		 * </div>
		 */
		MDY,
		/**
		 * <div lang="ja">
		 * 整形した文字列の先頭が日。
		 * </div>
		 *
		 * <div lang="en">
		 * Reshaped string head day.
		 * </div>
		 */
		DMY,
		/**
		 * <div lang="ja">
		 * 昭和を含む年
		 * </div>
		 *
		 * <div lang="en">
		 * The year, including the Showa era
		 * </div>
		 */
		YMS,
		/**
		 * <div lang="ja">
		 * 日本語表記を年月日に
		 * </div>
		 *
		 * <div lang="en">
		 * Japanese notation to the date
		 * </div>
		 */
		YMDH
	}

	public enum OCRDateOutputFormat {
		/**
		 * <div lang="ja">
		 * オリジナル
		 * </div>
		 *
		 * <div lang="en">
		 * original
		 * </div>
		 */
		NONE,
		/**
		 * <div lang="ja">
		 * YYYYMMDD
		 * </div>
		 * <div lang="en">
		 * YYYYMMDD
		 * </div>
		 */
		YYYYMMDD,
		/**
		 * <div lang="ja">
		 * YYYYMM
		 * </div>
		 * <div lang="en">
		 * YYYYMM
		 * </div>
		 */
		YYYYMM,
		/**
		 * <div lang="ja">
		 * YYMMDD
		 * </div>
		 * <div lang="en">
		 * YYMMDD
		 * </div>
		 */
		YYMMDD,
		/**
		 * <div lang="ja">
		 * YYMM
		 * </div>
		 * <div lang="en">
		 * YYMM
		 * </div>
		 */
		YYMM,
		/**
		 * <div lang="ja">
		 * MMDDYYYY
		 * </div>
		 * <div lang="en">
		 * MMDDYYYY
		 * </div>
		 */
		MMDDYYYY,
		/**
		 * <div lang="ja">
		 * MMYYYY
		 * </div>
		 * <div lang="en">
		 * MMYYYY
		 * </div>
		 */
		MMYYYY,
		/**
		 * <div lang="ja">
		 * MMDDYY
		 * </div>
		 * <div lang="en">
		 * MMDDYY
		 * </div>
		 */
		MMDDYY,
		/**
		 * <div lang="ja">
		 * MMYY
		 * </div>
		 * <div lang="en">
		 * MMYY
		 * </div>
		 */
		MMYY,
		/**
		 * <div lang="ja">
		 * DDMMYYYY
		 * </div>
		 * <div lang="en">
		 * DDMMYYYY
		 * </div>
		 */
		DDMMYYYY,
		/**
		 * <div lang="ja">
		 * DDMMYY
		 * </div>
		 * <div lang="en">
		 * DDMMYY
		 * </div>
		 */
		DDMMYY
	}

	public enum OCRDateOutputSeparater {
		/**
		 * <div lang="ja">
		 * オリジナル
		 * </div>
		 *
		 * <div lang="en">
		 * original
		 * </div>
		 */
		NONE,
		/**
		 * <div lang="ja">
		 * 区切り文字を削除
		 * </div>
		 *
		 * <div lang="en">
		 * Remove the delimiter
		 * </div>
		 */
		DELETE,
		/**
		 * <div lang="ja">
		 * 区切り文字を部分）に変更(スラッシュ）
		 * </div>
		 *
		 * <div lang="en">
		 * Partial delimiter) (slashes changed
		 * </div>
		 */
		SLASH,
		/**
		 * <div lang="ja">
		 * 区切り文字を部分）に変更(ピリオド）
		 * </div>
		 *
		 * <div lang="en">
		 * Partial delimiter) (periods changed
		 * </div>
		 */
		PERIOD,
		/**
		 * <div lang="ja">
		 * 区切り文字を部分）に変更(ハイフン)
		 * </div>
		 *
		 * <div lang="en">
		 * Part delimiter) (hyphen changed
		 * </div>
		 */
		HYPHEN,
		/**
		 * <div lang="ja">
		 * 区切り文字を部分）に変更(スペース）
		 * </div>
		 *
		 * <div lang="en">
		 * Partial delimiter) (space changed
		 * </div>
		 */
		SPACE
	}

	/**
	 * convertFromMap also falls back to this default when the key is missing or unreadable.
	 */
	public DICTIONARY_TYPE dictionaryType = DICTIONARY_TYPE.USERDICT;

	public Input input = new Input();

	public static class Input {
		public Decode decode = new Decode();

		public InputFormat format = new InputFormat();

		public Dictionary dictionary = new Dictionary();

		/**
		 * Only input and its nested objects are checked, not output.
		 */
		static void requireNonNull(Input input) {
			Objects.requireNonNull(input, "input must not be null.");
			Objects.requireNonNull(input.decode, "input.decode must not be null.");
			Objects.requireNonNull(input.format, "input.format must not be null.");
			Objects.requireNonNull(input.dictionary, "input.dictionary must not be null.");
		}

		static void checkValidity(Input input) {
			// char_separate is the only field checked, against the range 1 to 6.
			Utils.checkValidRange(input.decode.char_separate, 1, 6, "input.decode.char_separate");
		}
	}

	public static class Decode {
		public boolean multiline_ena = false;

		public int multiline_space = 3;

		public boolean ruled_ena = false;

		public String ruled_replace_char = "";

		public int char_separate = 2;

		public int level = 3;

		public boolean onechara = false;

		public boolean seg7 = false;

		public ScanSettings.LightMode seg7LightMode = ScanSettings.LightMode.AUTO;

		public DecodeSettings.InvertMode seg7InvertMode = DecodeSettings.InvertMode.AUTO;

		public int seg7IntLength = 0;

		public int seg7DecimalLength = 0;
	}

	public static class InputFormat {
		public List<Pattern> pattern = new ArrayList<Pattern>();

		public int date_ena = 0;
	}

	public static class Pattern {
		public List<PatternFormat> format = new ArrayList<PatternFormat>();
	}

	public static class PatternFormat {
		public int date_pattern = 0;

		public List<byte[]> charcode = new ArrayList<byte[]>();

		public List<int[]> content = new ArrayList<int[]>();

		public List<DictionarySet> dictset = new ArrayList<DictionarySet>();
	}

	public static class DictionarySet {
		public List<String> dictionary = new ArrayList<String>();
	}

	public static class Dictionary {
		public int num = 0;
	}

	public Output output = new Output();

	public static class Output {
		public OutputFormat format = new OutputFormat();
	}

	public static class OutputFormat {
		public int date = 0;

		public int date_separater = 0;
	}

	static OCRSettings convertFromMap(Map<String, Object> bundle) {
		OCRSettings settings = new OCRSettings();

		try {
			// A missing key gives USERDICT. An unknown name or a non-String value throws inside
			// the try and is swallowed, leaving the initializer's USERDICT.
			settings.dictionaryType = DICTIONARY_TYPE.valueOf((String) bundle.getOrDefault("ocrsettings.dictionaryType",
					DICTIONARY_TYPE.USERDICT.name()));
		} catch (RuntimeException e) {
		}

		// The defaults here match the field initializers, so a missing key gives the same value as
		// a new OCRSettings. Each stored value must be the boxed type of its cast; a Long under an
		// int key throws ClassCastException.
		settings.input.decode.multiline_ena = (boolean) bundle.getOrDefault("ocrsettings.input.decode.multiline_ena",
				false);
		settings.input.decode.multiline_space = (int) bundle.getOrDefault("ocrsettings.input.decode.multiline_space",
				3);
		settings.input.decode.ruled_ena = (boolean) bundle.getOrDefault("ocrsettings.input.decode.ruled_ena", false);
		settings.input.decode.ruled_replace_char = (String) bundle.getOrDefault(
				"ocrsettings.input.decode.ruled_replace_char", "");
		settings.input.decode.char_separate = (int) bundle.getOrDefault("ocrsettings.input.decode.char_separate", 2);
		settings.input.decode.level = (int) bundle.getOrDefault("ocrsettings.input.decode.level", 3);
		// onechara and seg7 are stored as int 1 or 0, unlike multiline_ena, and only 1 reads as
		// true.
		settings.input.decode.onechara = ((int) bundle.getOrDefault("ocrsettings.input.decode.onechara", 0) == 1);
		settings.input.decode.seg7 = ((int) bundle.getOrDefault("ocrsettings.input.decode.seg7", 0) == 1);

		// Reads the number that convertToMap writes with getId(). The cases here decide which mode
		// each number gives, and any other number leaves AUTO.
		switch ((int) bundle.getOrDefault("ocrsettings.input.decode.seg7.lightMode", 0)) {
		case 0:
			settings.input.decode.seg7LightMode = ScanSettings.LightMode.AUTO;
			break;
		case 1:
			settings.input.decode.seg7LightMode = ScanSettings.LightMode.ALWAYS_ON;
			break;
		case 2:
			settings.input.decode.seg7LightMode = ScanSettings.LightMode.OFF;
			break;
		}

		// The default of 1 maps to AUTO, the same as the initializer. Any number outside 0 to 2
		// leaves AUTO.
		switch ((int) bundle.getOrDefault("ocrsettings.input.decode.seg7.invertMode", 1)) {
		case 0:
			settings.input.decode.seg7InvertMode = DecodeSettings.InvertMode.DISABLED;
			break;
		case 1:
			settings.input.decode.seg7InvertMode = DecodeSettings.InvertMode.AUTO;
			break;
		case 2:
			settings.input.decode.seg7InvertMode = DecodeSettings.InvertMode.INVERSION_ONLY;
			break;
		}

		settings.input.decode.seg7IntLength = (int) bundle.getOrDefault("ocrsettings.input.decode.seg7.intLength", 0);
		settings.input.decode.seg7DecimalLength = (int) bundle.getOrDefault("ocrsettings.input.decode.seg7.decLength",
				0);

		settings.input.format.date_ena = (int) bundle.getOrDefault("ocrsettings.input.format.date_ena", 0);
		// Nested entries are flattened into key suffixes: _i for pattern i, _i_j for format j of
		// pattern i, and _i_j_k for dictionary set k. For example, date_pattern_1_0 is the first
		// format of pattern 1. A missing count gives zero entries.
		int pattern_num = (int) bundle.getOrDefault("ocrsettings.input.format.pattern.pattern_num", 0);
		for (int i = 0; i < pattern_num; i++) {
			Pattern pattern = new Pattern();
			int format_num = (int) bundle.getOrDefault("ocrsettings.input.format.pattern.format_num_" + i, 0);
			for (int j = 0; j < format_num; j++) {
				PatternFormat format = new PatternFormat();
				format.date_pattern = (int) bundle.getOrDefault(
						"ocrsettings.input.format.pattern.format.date_pattern_" + i + "_" + j, 0);
				List<byte[]> charcode = (List<byte[]>) bundle.getOrDefault(
						"ocrsettings.input.format.pattern.format.charcode_" + i + "_" + j, null);
				// A missing list keeps the empty list from PatternFormat. The list read is used as
				// is, without a copy.
				if (charcode != null) {
					format.charcode = charcode;
				}

				List<int[]> content = (List<int[]>) bundle
						.getOrDefault("ocrsettings.input.format.pattern.format.content_" + i + "_" + j, null);
				if (content != null) {
					format.content = content;
				}

				int dictset_num = (int) bundle.getOrDefault(
						"ocrsettings.input.format.pattern.format.dictset.num_" + i + "_" + j, 0);
				for (int k = 0; k < dictset_num; k++) {
					DictionarySet dictset = new DictionarySet();
					List<String> dictionary = (List<String>) bundle.getOrDefault(
							"ocrsettings.input.format.pattern.format.dictset.dictionary_" + i + "_" + j + "_" + k,
							null);
					// A null dictionary list drops that set. The read dictset can then be shorter
					// than dictset.num, and later sets move down one index.
					if (dictionary != null) {
						dictset.dictionary = dictionary;
						format.dictset.add(dictset);
					}
				}
				pattern.format.add(format);
			}
			settings.input.format.pattern.add(pattern);
		}

		// This key spelling must match the one used in convertToMap.
		settings.input.dictionary.num = (int) bundle.getOrDefault("ocrsettings.input.dictionaly.num", 0);

		return settings;
	}

	/**
	 * Returns its argument so a caller can check and use the settings in one expression.
	 */
	static OCRSettings requireNonNull(OCRSettings settings) {
		Objects.requireNonNull(settings, "settings must not be null.");

		Input.requireNonNull(settings.input);

		return settings;
	}

	static void checkValidity(OCRSettings settings) {
		Input.checkValidity(settings.input);
	}

	/**
	 * Writes the same keys that convertFromMap reads, with the same int or boolean types per key.
	 * Lists are put as is, so later edits to these settings' lists show through the map.
	 */
	void convertToMap(Map<String, Object> map) {
		map.put("ocrsettings.dictionaryType", dictionaryType.toString());

		map.put("ocrsettings.input.decode.multiline_ena", input.decode.multiline_ena);
		map.put("ocrsettings.input.decode.multiline_space", input.decode.multiline_space);
		map.put("ocrsettings.input.decode.ruled_ena", input.decode.ruled_ena);
		map.put("ocrsettings.input.decode.ruled_replace_char", input.decode.ruled_replace_char);
		map.put("ocrsettings.input.decode.char_separate", input.decode.char_separate);
		map.put("ocrsettings.input.decode.level", input.decode.level);
		map.put("ocrsettings.input.decode.onechara", input.decode.onechara ? 1 : 0);
		map.put("ocrsettings.input.decode.seg7", input.decode.seg7 ? 1 : 0);
		map.put("ocrsettings.input.decode.seg7.lightMode", input.decode.seg7LightMode.getId());
		map.put("ocrsettings.input.decode.seg7.invertMode", input.decode.seg7InvertMode.getId());
		map.put("ocrsettings.input.decode.seg7.intLength", input.decode.seg7IntLength);
		map.put("ocrsettings.input.decode.seg7.decLength", input.decode.seg7DecimalLength);

		map.put("ocrsettings.input.format.date_ena", input.format.date_ena);
		// Each count is written beside its entries so the reader knows how many indexed keys to
		// look up.
		map.put("ocrsettings.input.format.pattern.pattern_num", input.format.pattern.size());
		for (int i = 0; i < input.format.pattern.size(); i++) {
			map.put("ocrsettings.input.format.pattern.format_num_" + i, input.format.pattern.get(i).format.size());
			for (int j = 0; j < input.format.pattern.get(i).format.size(); j++) {
				map.put(
						"ocrsettings.input.format.pattern.format.date_pattern_" + i + "_" + j,
						input.format.pattern.get(i).format.get(j).date_pattern);
				map.put(
						"ocrsettings.input.format.pattern.format.charcode_" + i + "_" + j,
						input.format.pattern.get(i).format.get(j).charcode);
				map.put(
						"ocrsettings.input.format.pattern.format.content_" + i + "_" + j,
						input.format.pattern.get(i).format.get(j).content);
				map.put(
						"ocrsettings.input.format.pattern.format.dictset.num_" + i + "_" + j,
						input.format.pattern.get(i).format.get(j).dictset.size());
				for (int k = 0; k < input.format.pattern.get(i).format.get(j).dictset.size(); k++) {
					map.put(
							"ocrsettings.input.format.pattern.format.dictset.dictionary_" + i + "_" + j + "_" + k,
							input.format.pattern.get(i).format.get(j).dictset.get(k).dictionary);
				}
			}
		}
		map.put("ocrsettings.input.dictionaly.num", input.dictionary.num);
	}

	/**
	 * <div lang="ja">
	 * 本クラス用のMap<String,Object>を取得する。<br>
	 * </div>
	 *
	 * <div lang="en">
	 * Get the Map <String, Object> for this class. <br>
	 * </div>
	 *
	 * @return Map<String, Object>
	 */
	public Map<String, Object> getMap() {
		Map<String, Object> map = new HashMap<String, Object>();
		// Only system apps get the populated map; any other caller gets an empty map.
		if (Utils.isSystemApp()) {
			convertToMap(map);
		}
		return map;
	}
}
