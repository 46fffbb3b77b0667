/*
 * Builds the setting-screen menus, each pairing a list of selectable values with display labels
 * and tracking one current value. The factory methods produce three kinds behind the shared IMenu
 * interface. MenuString holds a copied string list, and MenuInt holds a stepped int range or a
 * single int. The generic Menu<T> delegates label and index lookup to a MenuConverter that keeps
 * values and labels in parallel lists. Callers read title(), text(), index() and getStringArray(),
 * and change the selection through setIndex or setValue; setValue stores its argument without
 * checking it against the list.
 */
package jp.talrelin.solomonocrdemo;

import java.util.ArrayList;
import java.util.List;

import jp.talrelin.solomon.sdk.Ocr;
import jp.talrelin.solomon.sdk.Scan;

/**
 * Menu displayed on the setting screen
 * メニューの作成
 */
public final class MenuFactory {
	private static String STRING_EMPTY = "";

	//
	// 各種のメニューを作成(利用可能なメニューは必要に応じて追加可能)
	//

	public static Menu<Boolean> makeMenuBoolean(String title, String[] strings) {
		// true pairs with strings[0] and false with strings[1], and false starts selected; strings
		// must have exactly two entries or MenuConverter throws IllegalArgumentException.
		Boolean[] values = {true, false};
		return new Menu<>(title, false, new MenuConverter<>(values, strings));
	}

	public static MenuInt makeMenuInt(String title, int value, int minValue, int maxValue, int valueStep) {
		return new MenuInt(title, value, minValue, maxValue, valueStep);
	}

	/**
	 * A range menu that starts at its minimum.
	 */
	public static MenuInt makeMenuInt(String title, int minValue, int maxValue, int valueStep) {
		// The initial value is minValue, so the first element of the generated range starts
		// selected.
		return makeMenuInt(title, minValue, minValue, maxValue, valueStep);
	}

	/**
	 * The resulting menu has a one-element list, so isSelectable() returns false; a negative value
	 * throws.
	 */
	public static MenuInt makeMenuInt(String title, int value) {
		return new MenuInt(title, value);
	}

	/**
	 * A null strings array gives an empty, non-selectable menu whatever isSelectable says.
	 */
	public static MenuString makeMenuString(String title, String[] strings, boolean isSelectable) {
		return new MenuString(title, strings, isSelectable);
	}


	//
	// 文字種メニューの作成
	//
	public static Menu<Ocr.DecoderType> makeMenuDecoder(String title) {
		// Each constant is labelled by the string at the same position, and the second Menu
		// argument is the starting value; it must be one of these constants for index() to return
		// a position rather than -1.
		Ocr.DecoderType[] values = {Ocr.DecoderType.OCR_GENERIC, Ocr.DecoderType.OCR_EXPIRATION, Ocr.DecoderType.OCR_ROWS};
		String[] strings = {"汎用英数字", "賞味期限", "複数段"};
		return new Menu<>(title, Ocr.DecoderType.OCR_GENERIC, new MenuConverter<>(values, strings));
	}

	//
	// 読み取り成功音の設定メニューの作成
	//
	public static Menu<Scan.BuzzerType> makeMenuBuzzer(String title) {
		Scan.BuzzerType[] values = {Scan.BuzzerType.OFF, Scan.BuzzerType.SHORT, Scan.BuzzerType.LONG};
		String[] strings = {"オフ", "短い", "長い"};
		return new Menu<>(title, Scan.BuzzerType.LONG, new MenuConverter<>(values, strings));
	}

	//
	// 読み取り成功音の大きさ設定メニューの作成
	//
	public static Menu<Scan.BuzzerVolumeType> makeMenuBuzzerVolume(String title) {
		Scan.BuzzerVolumeType[] values = {Scan.BuzzerVolumeType.MIN, Scan.BuzzerVolumeType.MEDIUM, Scan.BuzzerVolumeType.MAX};
		String[] strings = {"最小", "中", "最大"};
		return new Menu<>(title, Scan.BuzzerVolumeType.MAX, new MenuConverter<>(values, strings));
	}

	//
	// 撮影時の読取枠表示設定メニューの作成
	//
	public static Menu<Scan.DecodeViewType> makeMenuDecodeView(String title) {
		Scan.DecodeViewType[] values = {Scan.DecodeViewType.NON, Scan.DecodeViewType.FULL};
		String[] strings = {"なし", "あり"};
		return new Menu<>(title, Scan.DecodeViewType.NON, new MenuConverter<>(values, strings));
	}

	//
	// 読み取りモード設定メニューの作成
	//
	public static Menu<Scan.ReadType> makeMenuScanRead(String title) {
		Scan.ReadType[] values = {Scan.ReadType.SINGLE, Scan.ReadType.CONTINUOUS};
		String[] strings = {"単発", "連続"};
		return new Menu<>(title, Scan.ReadType.SINGLE, new MenuConverter<>(values, strings));
	}

	//
	// ROIサイズ設定メニューの作成
	//
	public static Menu<Ocr.RoiSizeType> makeMenuRoiSize(String title) {
		Ocr.RoiSizeType[] values = {Ocr.RoiSizeType.FULL_SIZE, Ocr.RoiSizeType.HALF_SIZE, Ocr.RoiSizeType.QUARTER_SIZE};
		String[] strings = {"1", "1/2", "1/4"};
		return new Menu<>(title, Ocr.RoiSizeType.FULL_SIZE, new MenuConverter<>(values, strings));
	}

	//
	// 認識アルゴリズム設定メニューの作成
	//
	public static Menu<Ocr.AlgorithmType> makeMenuAlgorithm(String title) {
		// The default here is SVM, the second entry, so index() starts at 1 rather than 0.
		Ocr.AlgorithmType[] values = {Ocr.AlgorithmType.KNN, Ocr.AlgorithmType.SVM, Ocr.AlgorithmType.SEGMENT7, Ocr.AlgorithmType.SVM_PLUS};
		String[] strings = {"kNN", "SVM", "7セグメント", "SVMプラス"};
		return new Menu<>(title, Ocr.AlgorithmType.SVM, new MenuConverter<>(values, strings));
	}

	//
	// ビデオモード設定メニューの作成
	//
	public static Menu<Ocr.VideoModeType> makeMenuVideoMode(String title) {
		Ocr.VideoModeType[] values = {Ocr.VideoModeType.NORMAL, Ocr.VideoModeType.REVERSE, Ocr.VideoModeType.ALL};
		String[] strings = {"通常", "反転", "通常および反転"};
		return new Menu<>(title, Ocr.VideoModeType.ALL, new MenuConverter<>(values, strings));
	}

	//
	// 賞味期限 - フォーマット setting
	//
	public static Menu<Ocr.ExpirationInputFormatType> makeMenuExpirationInputFormat(String title) {
		Ocr.ExpirationInputFormatType[] values = {Ocr.ExpirationInputFormatType.JAPANESE_CE, Ocr.ExpirationInputFormatType.JAPANESE_HEISEI, Ocr.ExpirationInputFormatType.EUROPEAN, Ocr.ExpirationInputFormatType.AMERICAN};
		String[] strings = {"日本(西暦) : YY[s]MM[s]DD", "日本(平成) : YY[s]MM[s]DD", "ヨーロッパ : DD[s]MM[s]YY", "アメリカ : MM[s]DD[s]YY"};
		return new Menu<>(title, Ocr.ExpirationInputFormatType.JAPANESE_CE, new MenuConverter<>(values, strings));
	}

	//
	// 賞味期限 - 年号フォーマット setting
	//
	public static Menu<Ocr.ExpirationYearFormatType> makeMenuExpirationYearFormat(String title) {
		Ocr.ExpirationYearFormatType[] values = {Ocr.ExpirationYearFormatType.FOUR_DIGIT, Ocr.ExpirationYearFormatType.TWO_DIGIT, Ocr.ExpirationYearFormatType.ALL, Ocr.ExpirationYearFormatType.WITHOUT};
		String[] strings = {"4桁(YYYY)", "下2桁(YY)", "4桁および下2桁", "年号なし"};
		return new Menu<>(title, Ocr.ExpirationYearFormatType.ALL, new MenuConverter<>(values, strings));
	}

	//
	// 賞味期限 - 日にちフォーマット setting
	//
	public static Menu<Ocr.ExpirationDateFormatType> makeMenuExpirationDateFormat(String title) {
		Ocr.ExpirationDateFormatType[] values = {Ocr.ExpirationDateFormatType.WITH_DATE, Ocr.ExpirationDateFormatType.WITHOUT_DATE, Ocr.ExpirationDateFormatType.ALL};
		String[] strings = {"日にち有り", "日にち無し", "日にち有り・無し"};
		return new Menu<>(title, Ocr.ExpirationDateFormatType.ALL, new MenuConverter<>(values, strings));
	}

	//
	// 賞味期限 - 期限切れchar foramt setting
	//
	public static Menu<Ocr.ExpirationTermOptionCharType> makeMenuExpirationTermOptionChar(String title) {
		Ocr.ExpirationTermOptionCharType[] values = {Ocr.ExpirationTermOptionCharType.WITHOUT, Ocr.ExpirationTermOptionCharType.WITH_ALWAYS, Ocr.ExpirationTermOptionCharType.WITH_IF_POSSIBLE};
		String[] strings = {"無し", "常に有り", "可能なら有り"};
		return new Menu<>(title, Ocr.ExpirationTermOptionCharType.WITHOUT, new MenuConverter<>(values, strings));
	}

	//
	// メニューのインターフェース
	//
	public interface IMenu {
		String title();
		String text();
		String[] getStringArray();
		Object value();
		void setValue(Object object);
		/**
		 * In every implementation shown, index() is the position of the current value within
		 * getStringArray(), or -1 when the value is not in the list.
		 */
		int index();
		void setIndex(int index);
		boolean isSelectable();
		@Override
		String toString();
	}

	//
	// 文字列メニューのクラス
	//
	public static final class MenuString implements IMenu {
		private String mTitle;
		private String[] mValues;
		/**
		 * Selected string; it stays null until set() selects index 0, and then always refers to an
		 * element of mValues unless setValue stores something else.
		 */
		private String mValue;
		private boolean mIsSelectable;

		private MenuString(String title, String[] values, boolean isSelectable) {
			set(title, values, isSelectable);
		}

		public void set(String title, String[] values, boolean isSelectable) {
			mTitle = (title == null) ? STRING_EMPTY : title;

			// With null values the list becomes empty and selection is disabled, while mValue
			// keeps whatever it held before (null on construction).
			if(values == null) {
				mValues = new String[0];
				mIsSelectable = false;
				return;
			}

			mValues = new String[values.length];
			// The caller's array is copied, so later changes to it do not alter the menu.
			System.arraycopy(values, 0, mValues, 0, mValues.length);
			mIsSelectable = isSelectable;

			// An empty array selects nothing, so text() then returns the empty string.
			if(0 < values.length)
				setIndex(0);    // 最初のメニューを選択
		}

		@Override
		public String title() {
			return mTitle;
		}

		@Override
		public String text() {
			return (mValues.length == 0 || mValue == null) ? STRING_EMPTY : mValue;
		}

		@Override
		public String[] getStringArray() {
			// Returns a fresh copy so callers cannot modify mValues through it.
			String[] strings = new String[mValues.length];
			System.arraycopy(mValues, 0, strings, 0, mValues.length);
			return strings;
		}

		@Override
		public Object value() {
			return mValue;
		}

		@Override
		public void setValue(Object object) {
			// A non-String argument throws ClassCastException; a string outside the list is
			// accepted, and index() then returns -1.
			mValue = (String)object;
		}

		@Override
		public int index() {
			// Linear search with equals; with duplicate labels the first matching position is
			// returned.
			return indexOf(mValue);
		}

		@Override
		public void setIndex(int index) throws IllegalArgumentException {
			if(index < 0 || mValues.length <= index)
				throw new IllegalArgumentException("Invalid index.");

			mValue = mValues[index];
		}

		@Override
		public boolean isSelectable() {
			return mIsSelectable;
		}

		private int indexOf(String value) {
			if(value == null)
				return -1;

			for(int i = 0; i < mValues.length; ++i) {
				if(value.equals(mValues[i]))
					return i;
			}

			return -1;
		}
	}

	//
	// 数値メニューのクラス
	//
	public static final class MenuInt implements IMenu {
		private String mTitle;
		private int[] mValues;
		private int mValue;

		private MenuInt(String title, int value) {
			if(value < 0)
				throw new IllegalArgumentException("Invalid argument.");

			mTitle = title;
			mValue = value;

			mValues = new int[1];
			mValues[0] = value;
		}

		private MenuInt(String title, int value, int minValue, int maxValue, int valueStep) {
			// minValue must be non-negative and value must lie within [minValue, maxValue]; value
			// need not land on a step, in which case index() returns -1.
			if(minValue < 0 || value < minValue || maxValue < value)
				throw new IllegalArgumentException("Invalid arguments.");
			if(valueStep < 0 || (maxValue - minValue) < valueStep)
				throw new IllegalArgumentException("valueStep is invalid.");

			mTitle = title;
			mValue = value;

			// One extra slot is added when the span is not a multiple of the step, so maxValue is
			// still reachable: min 0, max 10, step 3 gives span 10, 10 % 3 = 1, length 10/3 + 1 +
			// 1 = 5, values [0, 3, 6, 9, 10]; step 5 gives remainder 0, length 3, values [0, 5,
			// 10].
			int remelement = (((maxValue - minValue) % valueStep) == 0) ? 0 : 1;
			mValues = new int[((maxValue - minValue) / valueStep) + 1 + remelement];

			mValues[0] = minValue;
			// The last slot is forced to maxValue, so the final gap can be shorter than the step,
			// as in 9 to 10 above.
			mValues[mValues.length - 1] = maxValue;

			// Fills only the interior slots by adding the step to the previous entry, leaving the
			// first and last as set above.
			for(int i = 1; i < mValues.length - 1; i++)
				mValues[i] = mValues[i - 1] + valueStep;
		}

		@Override
		public String title() {
			return mTitle;
		}

		@Override
		public String text() {
			return String.valueOf(mValue);
		}

		@Override
		public String[] getStringArray() {
			String[] strings = new String[mValues.length];

			for(int i = 0; i < strings.length; ++i) {
				strings[i] = String.valueOf(mValues[i]);
			}

			return strings;
		}

		@Override
		public Integer value() {
			return mValue;
		}

		@Override
		public void setValue(Object object) {
			// The cast unboxes an Integer; any other type throws ClassCastException and null
			// throws NullPointerException.
			mValue = (int)object;
		}

		@Override
		public int index() {
			return indexOf(mValue);
		}

		@Override
		public void setIndex(int index) throws IllegalArgumentException {
			if(index < 0 || mValues.length <= index)
				throw new IllegalArgumentException("Invalid index.");

			mValue = mValues[index];
		}

		@Override
		public boolean isSelectable() {
			// Selectable only when there is more than one value, so the single-value constructor
			// always yields false.
			return (1 < mValues.length);
		}

		private int indexOf(int value) {
			for(int i = 0; i < mValues.length; ++i) {
				if(value == mValues[i])
					return i;
			}

			return -1;
		}
	}

	//
	// 数値・数字文字列・要素文字列を相互変換するメニューのクラス
	//
	public static final class Menu<T> implements IMenu {
		private MenuConverter<T> mConverter;
		private String mTitle;
		private T mValue;

		/**
		 * The starting value is not checked against the converter; if absent, text() is empty and
		 * index() is -1.
		 */
		private Menu(String title, T value, MenuConverter<T> converter) {
			mTitle = title;
			mValue = value;
			mConverter = converter;
		}

		@Override
		public String title() {
			return mTitle;
		}

		@Override
		public String text() {
			return mConverter.toString(mValue);
		}

		@Override
		public String[] getStringArray() {
			return mConverter.getStringArray();
		}

		@Override
		public T value() {
			return mValue;
		}

		@Override
		public void setValue(Object object) {
			// The cast is unchecked, so an object of the wrong type is stored without error and
			// later lookups simply find no match.
			mValue = (T)object;
		}

		@Override
		public int index() {
			return mConverter.toIndex(mValue);
		}

		@Override
		public void setIndex(int index) {
			// An out-of-range index does not throw here; the converter falls back to its first
			// value.
			mValue = mConverter.toValue(index);
		}

		@Override
		public boolean isSelectable() {
			return (1 < mConverter.length());
		}

	}

	//
	// 数値 - 文字列変換クラス
	//
	private static final class MenuConverter<T> {
		/**
		 * mValues and mNames are parallel: entry i of one labels entry i of the other, and set()
		 * keeps their sizes equal.
		 */
		private List<T> mValues = new ArrayList<>();
		private List<String> mNames = new ArrayList<>();

		public MenuConverter(T[] values, String[] names) {
			set(values, names);
		}

		/**
		 * Linear search by equals; an unknown value yields the empty string instead of an
		 * exception.
		 */
		public String toString(T value) {
			for(int i = 0; i < mValues.size(); ++i) {
				if(value.equals(mValues.get(i)))
					return mNames.get(i);
			}

			return "";
		}

		public String[] getStringArray() {
			List<String> names = mNames;
			// Copies the names into a new array, so the caller cannot alter mNames through the
			// result.
			return names.toArray(new String[names.size()]);
		}

		/**
		 * Matches a label back to its value; an unknown label falls back to the first value.
		 */
		public T toValue(String name) {
			for(int i = 0; i < mNames.size(); ++i) {
				if(name.equals(mNames.get(i)))
					return mValues.get(i);
			}

			return mValues.get(0);
		}

		public T toValue(int index) {
			// Indexes outside [0, size) return the first value, so callers cannot detect a bad
			// index from the result.
			if(index < 0 || mNames.size() <= index) {
				return mValues.get(0);
			}

			return mValues.get(index);
		}

		/**
		 * Returns the first position whose value equals the argument, or -1 when none does.
		 */
		public int toIndex(T value) {
			for(int i = 0; i < mValues.size(); ++i) {
				if(value.equals(mValues.get(i)))
					return i;
			}

			return -1;
		}

		public int length() {
			return mValues.size();
		}

		private void set(T[] values, String[] names) {
			// Rejects null arrays and mismatched lengths before clearing, so a failed call leaves
			// the previous contents intact.
			if(values == null || names == null || values.length != names.length)
				throw new IllegalArgumentException("The number of elements is invalid.");

			// Clearing first makes set() replace the lists rather than append to them.
			mValues.clear();
			mNames.clear();

			for(int i = 0; i < values.length; ++i) {
				mValues.add(values[i]);
				mNames.add(names[i]);
			}
		}
	}
}
