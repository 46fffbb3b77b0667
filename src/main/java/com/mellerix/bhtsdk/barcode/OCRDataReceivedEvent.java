package com.mellerix.bhtsdk.barcode;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * <div lang="ja">
 * OCR Dataを受信した際に送信される定義クラス。
 * </div>
 *
 * <div lang="en">
 * This definition class will be sent when OCR Data received.
 * </div>
 */
public class OCRDataReceivedEvent {
	/**
	 * Filled once by the constructor, in the order of the maps passed in. Nothing in this class
	 * changes it afterwards.
	 */
	private final List<OCRData> mListOCRData = new ArrayList<OCRData>();

	/**
	 * <div lang="ja">
	 * コンストラクタ
	 * </div>
	 *
	 * <div lang="en">
	 * Constructor
	 * </div>
	 * <p>
	 */
	OCRDataReceivedEvent(Charset charset, List<Map<String, Object>> list) {
		// One OCRData per map, in list order, so an empty list gives an event with no data. Each
		// map must carry all three candidate byte arrays, or the OCRData constructor throws.
		for (Map<String, Object> obj : list) {
			mListOCRData.add(new OCRData(charset, obj));
		}
	}

	/**
	 * <div lang="ja">
	 * 受信したOCR Data（内容、座標、画像）をリスト形式で取得する。
	 * </div>
	 *
	 * <div lang="en">
	 * Receive the OCR Data from the receiving (Content, Location, Image) gets in a list.
	 * </div>
	 *
	 * @return List&lt;{@link OCRData}&gt;
	 */
	public List<OCRData> getOCRData() {
		// Returns the internal list itself, so changes made by a caller show up in this event.
		return this.mListOCRData;
	}

	/**
	 * <div lang="ja">
	 * IntentからOCR Dataを取得するクラス。
	 * </div>
	 *
	 * <div lang="en">
	 * Class for getting the OCR Data from an Intent.
	 * </div>
	 * <p>
	 */
	public static class OCRDataIntent {
		public Rect getOCRDataRect(Intent intent) {
			int[] rect = intent.getIntArrayExtra("com.mellerix.bhtsdk.barcode.outputsettings.intent.extra.OCR_DATA_RECT");
			// The extra needs at least four ints, in the order left, top, right, bottom. A missing
			// extra gives null, not an empty Rect.
			return rect != null ? new Rect(rect[0], rect[1], rect[2], rect[3]) : null;
		}

		public List<Rect> getOCRDataCharacterRect(Intent intent) {
			List<Rect> listCharacterRect = null;
			int[] characterRect = intent.getIntArrayExtra("com.mellerix.bhtsdk.barcode.outputsettings.intent.extra.OCR_DATA_CHARACTER_RECT");
			// A missing extra gives null rather than an empty list.
			if (characterRect != null) {
				int index;
				// The extra is a flat run of four ints per character. For example, a length of 10
				// gives charaNum 2, and the last two values are ignored.
				int charaNum = characterRect.length / 4;

				listCharacterRect = new ArrayList<Rect>(charaNum);

				for (int i = 0; i < charaNum; i++) {
					index = i * 4;
					listCharacterRect.add(new Rect(characterRect[index], characterRect[index + 1], characterRect[index + 2], characterRect[index + 3]));
				}
			}
			return listCharacterRect;
		}

		public List<String> getOCRData(Intent intent) {
			List<String> listOCRData = null;
			String[] ocrData = intent.getStringArrayExtra("com.mellerix.bhtsdk.barcode.outputsettings.intent.extra.OCR_DATA");
			// A missing extra gives null rather than an empty list.
			if (ocrData != null) {
				listOCRData = new ArrayList<String>(ocrData.length);
				listOCRData.addAll(Arrays.asList(ocrData));
			}
			return listOCRData;
		}

		public List<byte[]> getOCRDataType(Intent intent) {
			List<byte[]> listOCRDataType = null;
			// The extra holds three equal blocks, one per candidate, with candidate 1 first.
			int CANDIDATE_NUM = 3;
			byte[] ocrDataType = intent.getByteArrayExtra("com.mellerix.bhtsdk.barcode.outputsettings.intent.extra.OCR_DATA_TYPE");
			if (ocrDataType != null) {
				// A length of 12 gives charaNum 4, so the blocks start at 0, 4 and 8, and any
				// remainder is dropped. When the extra is present, the list always has exactly
				// three arrays.
				int charaNum = ocrDataType.length / CANDIDATE_NUM;

				listOCRDataType = new ArrayList<byte[]>(CANDIDATE_NUM);

				for (int i = 0; i < CANDIDATE_NUM; i++) {
					byte[] tmb = new byte[charaNum];
					System.arraycopy(ocrDataType, i * charaNum, tmb, 0, charaNum);
					listOCRDataType.add(tmb);
				}
			}
			return listOCRDataType;
		}

		public List<int[]> getOCRDataConfidence(Intent intent) {
			List<int[]> listOCRDataConfidence = null;
			int CANDIDATE_NUM = 3;
			int[] ocrDataConfidence = intent.getIntArrayExtra("com.mellerix.bhtsdk.barcode.outputsettings.intent.extra.OCR_DATA_CONFIDENCE");
			if (ocrDataConfidence != null) {
				// Same three-block layout as the type extra, holding ints instead of bytes.
				int charaNum = ocrDataConfidence.length / CANDIDATE_NUM;

				listOCRDataConfidence = new ArrayList<int[]>(CANDIDATE_NUM);

				for (int i = 0; i < CANDIDATE_NUM; i++) {
					int[] tmb = new int[charaNum];
					System.arraycopy(ocrDataConfidence, i * charaNum, tmb, 0, charaNum);
					listOCRDataConfidence.add(tmb);
				}
			}
			return listOCRDataConfidence;
		}
	}

	/**
	 * <div lang="ja">
	 * {@link OCRDataReceivedEvent}用のデータ定義クラス。
	 * </div>
	 *
	 * <div lang="en">
	 * Data definition class for use in the {@link OCRDataReceivedEvent}.
	 * </div>
	 * <p>
	 */
	public static class OCRData {
		/**
		 * The producer of the map must use these same key strings.
		 */
		static final String KEY_OCR_STRING_RECT = "string_rect";
		static final String KEY_OCR_CHARACTER_RECT = "character_rect";
		static final String KEY_OCR_CHARACTER_CANDIDATE1 = "character_candidate1";
		static final String KEY_OCR_CHARACTER_CANDIDATE2 = "character_candidate2";
		static final String KEY_OCR_CHARACTER_CANDIDATE3 = "character_candidate3";
		static final String KEY_OCR_CHARACTER_TYPE1 = "character_type1";
		static final String KEY_OCR_CHARACTER_TYPE2 = "character_type2";
		static final String KEY_OCR_CHARACTER_TYPE3 = "character_type3";
		static final String KEY_OCR_CONFIDENCE1 = "confidence1";
		static final String KEY_OCR_CONFIDENCE2 = "confidence2";
		static final String KEY_OCR_CONFIDENCE3 = "confidence3";
		static final String KEY_OCR_RESULTIMAGE = "result_image";

		private final Rect mStringRect;
		private final int[][] mCharacterRect;
		private final String mCharacterCandidate1;
		private final String mCharacterCandidate2;
		private final String mCharacterCandidate3;
		private final byte[] mCharacterType1;
		private final byte[] mCharacterType2;
		private final byte[] mCharacterType3;
		private final int[] mConfidence1;
		private final int[] mConfidence2;
		private final int[] mConfidence3;
		private final Bitmap mResultImage;
		private final OCRCandidate mCandidate;

		/**
		 * <div lang="ja">
		 * コンストラクタ
		 * </div>
		 *
		 * <div lang="en">
		 * Constructor
		 * </div>
		 * <p>
		 */
		OCRData(Charset charset, Map<String, Object> map) {
			// A value of the wrong type throws ClassCastException. Keys other than the candidates
			// may be absent and leave their fields null.
			mStringRect = (Rect) map.get(KEY_OCR_STRING_RECT);
			mCharacterRect = (int[][]) map.get(KEY_OCR_CHARACTER_RECT);
			// The candidate arrays must be present, because new String on a null array throws.
			// They are decoded with the event's charset, so the character count used by
			// getOCRDataCharacterRect depends on it.
			mCharacterCandidate1 = new String((byte[]) map.get(KEY_OCR_CHARACTER_CANDIDATE1), charset);
			mCharacterCandidate2 = new String((byte[]) map.get(KEY_OCR_CHARACTER_CANDIDATE2), charset);
			mCharacterCandidate3 = new String((byte[]) map.get(KEY_OCR_CHARACTER_CANDIDATE3), charset);
			mCharacterType1 = (byte[]) map.get(KEY_OCR_CHARACTER_TYPE1);
			mCharacterType2 = (byte[]) map.get(KEY_OCR_CHARACTER_TYPE2);
			mCharacterType3 = (byte[]) map.get(KEY_OCR_CHARACTER_TYPE3);
			mConfidence1 = (int[]) map.get(KEY_OCR_CONFIDENCE1);
			mConfidence2 = (int[]) map.get(KEY_OCR_CONFIDENCE2);
			mConfidence3 = (int[]) map.get(KEY_OCR_CONFIDENCE3);
			mResultImage = (Bitmap) map.get(KEY_OCR_RESULTIMAGE);
			mCandidate = new OCRCandidate();
		}

		/**
		 * <div lang="ja">
		 * 文字列の範囲を矩形情報で取得する。
		 * </div>
		 *
		 * <div lang="en">
		 * Get the range of the string to the rectangular information.
		 * </div>
		 *
		 * @return {@link Rect}
		 */
		public Rect getOCRDataRect() {
			return mStringRect;
		}

		/**
		 * <div lang="ja">
		 * 文字毎の範囲を矩形情報で取得する。
		 * </div>
		 *
		 * <div lang="en">
		 * Get the range of each character in a rectangular information.
		 * </div>
		 *
		 * @return List&lt;{@link Rect}&gt;
		 */
		public List<Rect> getOCRDataCharacterRect() {
			List<Rect> listCharacterRect = new ArrayList<Rect>();
			// The row count comes from candidate 1's length, so mCharacterRect needs at least that
			// many rows of four ints. Fresh Rects are built on every call.
			for (int i = 0; i < mCharacterCandidate1.length(); i++) {
				Rect characterRect = new Rect();
				characterRect.left = mCharacterRect[i][0];
				characterRect.top = mCharacterRect[i][1];
				characterRect.right = mCharacterRect[i][2];
				characterRect.bottom = mCharacterRect[i][3];
				listCharacterRect.add(characterRect);
			}
			return listCharacterRect;
		}

		/**
		 * <div lang="ja">
		 * OCRDataCandidateを取得する。
		 * </div>
		 *
		 * <div lang="en">
		 * Get the OCRDataCandidate.
		 * </div>
		 *
		 * @return {@link OCRCandidate}
		 */
		public OCRCandidate getOCRCandidate() {
			return mCandidate;
		}

		/**
		 * <div lang="ja">
		 * 文字列を数値化し、OCR Data取得範囲を表した 画像 を取得する。
		 * </div>
		 *
		 * <div lang="en">
		 * Numerical string, to get the image that represents the OCR Data acquisition range.
		 * </div>
		 *
		 * @return {@link Bitmap}
		 */
		public Bitmap getOCRDataImage() {
			return mResultImage;
		}

		/**
		 * Inner class that reads the enclosing OCRData's fields. One instance is created per
		 * OCRData.
		 */
		public final class OCRCandidate {
			/**
			 * <div lang="ja">
			 * 3 つの OCR Data を取得する。
			 * </div>
			 *
			 * <div lang="en">
			 * All three OCR Data to obtain the.
			 * </div>
			 *
			 * @return List&lt;String&gt;
			 */
			public List<String> getOCRData() {
				// A new list on each call, where index 0 to 2 holds candidates 1 to 3.
				List<String> listOCRData = new ArrayList<String>();
				listOCRData.add(mCharacterCandidate1);
				listOCRData.add(mCharacterCandidate2);
				listOCRData.add(mCharacterCandidate3);
				return listOCRData;
			}

			/**
			 * <div lang="ja">
			 * 各文字の文字種を表したデータのリストを取得。
			 * </div>
			 *
			 * <div lang="en">
			 * To get a list of data representing character type of each character.
			 * </div>
			 *
			 * @return List&lt;byte[]&gt;
			 */
			public List<byte[]> getOCRDataType() {
				// The arrays in the list are the stored ones, so a caller's edits change this
				// OCRData.
				List<byte[]> listOCRDataType = new ArrayList<byte[]>();
				listOCRDataType.add(mCharacterType1);
				listOCRDataType.add(mCharacterType2);
				listOCRDataType.add(mCharacterType3);
				return listOCRDataType;
			}

			/**
			 * <div lang="ja">
			 * 各文字の信頼度データのリストを取得。
			 * </div>
			 *
			 * <div lang="en">
			 * Get a list of each character reliability data.
			 * </div>
			 *
			 * @return List&lt;int[]&gt;
			 */
			public List<int[]> getOCRDataConfidence() {
				List<int[]> listOCRDataConfidence = new ArrayList<int[]>();
				listOCRDataConfidence.add(mConfidence1);
				listOCRDataConfidence.add(mConfidence2);
				listOCRDataConfidence.add(mConfidence3);
				return listOCRDataConfidence;
			}
		}
	}
}
