package jp.talrelin.solomon.sdk;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.Charset;
import java.util.Random;

/**
 * Assistant of CSS code decoding.
 */
final class FftDecoderCss {
	static final boolean ENABLE_INTERFACE_DECODER_ADAPTER = true;
	
	static final boolean ENABLE_ENCRYPTION = false;
	
	/**
	 * Allow to mask text data.
	 * True to mask it, true by default.
	 */
	private boolean mIsEnabledMask = true;
	
	/** Internal Decoder.  */
	private IDecoderAdapter mDecoder;
	
	/** Is text decoded?  */
	private boolean mIsDecoded;
	
	/** Random generator.  */
	private Random mAutoRand;
	
	/** Loop counter.  */
	private final int LOOP_COUNT_MAX = 4;
	
	/** Maximum number of decoded bytes.  */
	private final int TEXT_ARRAY_SIZE = 2000;
	
	/** encrypted text array. */
	private byte[] mByteArray;
	
	/** number of bytes in mByteArray. */
	private int mByteCount;
	
	/** decrypted text array. */
	private byte[] mDecrypted;
	
	/** Empty String.  */
	private static final String STRING_EMPTY = "";
	
	/**
	 * Constructor.
	 * @param decoder adapter of the decoder.
	 */
	public FftDecoderCss(IDecoderAdapter decoder) {
		mDecoder = decoder;
		mIsDecoded = false;
		// A fixed 2000-byte buffer the adapter writes into. It is reused by every decode.
		mByteArray = new byte[TEXT_ARRAY_SIZE];
		mByteCount = 0;
		mDecrypted = null;
		setKeyToOpen();
	}
	
	public String model() {
		return mDecoder.model();
	}
	
	int verifyLicense(String licenseFilePath) {
		return mDecoder.verifyLicense(licenseFilePath);
	}
	
	/**
	 * Decode in the specified File.
	 * @param file Specify File to decode.
	 */
	public void decode(File file) throws Exception {
		// Reset first, so a failure while opening or reading the file leaves isDecoded() false.
		mIsDecoded = false;
		
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(file);
			// BitmapFactory.decodeStream returns null for unreadable image data. decode(Bitmap)
			// then skips the adapter and stays undecoded.
			Bitmap bmp = BitmapFactory.decodeStream(fis);
			decode(bmp, false);
		} finally {
			if (null != fis) {
				fis.close();
			}
		}
	}
	
	/**
	 * Only the flag is reset. Buffered bytes remain, but every getter checks isDecoded() and
	 * ignores them.
	 */
	public void clear() {
		mIsDecoded = false;
	}
	
	/**
	 * Decode in the specified Bitmap.
	 *
	 * @param bitmap decoding target
	 */
	public void decode(Bitmap bitmap, boolean isRejectedTopEdge) {
		mIsDecoded = false;
		
		if (null != bitmap) {
			// Only a result of exactly 1 from the adapter counts as decoded.
			int result = mDecoder.decodeWithColorBitmap(mByteArray, bitmap, isRejectedTopEdge);
			if (1 == result) {
				mIsDecoded = true;
			}
		}
		
		// decrypt copies only on success, so a failed decode leaves the previous bytes in place.
		// The getters still return empty data because isDecoded() is false.
		decrypt();
	}
	
	/**
	 * Decode in the specified monochrome image on byte array.
	 *
	 * @param byteData bytes to be decoded.
	 */
	public void decode(byte[] byteData, int width, int height, boolean isRejectedTopEdge) {
		mIsDecoded = false;
		
		if (null != byteData) {
			// Same rule as the Bitmap overload: a null array skips the adapter, and only 1 means
			// decoded.
			int result = mDecoder.decodeWithBwRaw(mByteArray, byteData, width, height, isRejectedTopEdge);
			if (1 == result) {
				mIsDecoded = true;
			}
		}
		
		decrypt();
	}
	
	/**
	 * Stop existed decode task, To finalize.
	 */
	public void stopDecode() {
		mDecoder.stopDecode();
	}
	
	/**
	 * True at the time of success in the final decoding.
	 *
	 * @return 最後にデコードに成功したとき true
	 */
	public boolean isDecoded() {
		return mIsDecoded;
	}
	
	/**
	 * 最後にデコードされたテキストデータを文字列化して返す。
	 * isDecoded()が true の場合のみ有効。
	 *
	 * @return  Shift_JISでデコードされたCSSコードを含むString
	 */
	public String textShiftJis() {
		String text;
		try {
			// Any exception here is not thrown. Its message is returned as the text instead.
			if (mDecrypted != null && isDecoded()) {
				text = new String(mDecrypted, 0, mByteCount, Charset.forName("Shift_JIS"));
			} else {
				text = STRING_EMPTY;
			}
		} catch (Exception e) {
			text = e.getMessage();
		}
		return text;
	}
	
	public String textUtf8() {
		String text;
		// Unlike textShiftJis, exceptions propagate to the caller.
		if (mDecrypted != null && isDecoded()) {
			text = new String(mDecrypted, 0, mByteCount, Charset.forName("UTF-8"));
		} else {
			text = STRING_EMPTY;
		}
		return text;
	}
	
	/**
	 * Data which has being decoded.
	 *
	 * @return Character Data of each position.
	 */
	public byte[] byteData() {
		if (null != mDecrypted && isDecoded()) {
			// Returns a copy, so callers cannot alter mDecrypted. When nothing is decoded, an
			// empty array is returned, never null.
			byte[] data = new byte[mByteCount];
			for (int i = 0; i < mByteCount; i++) {
				data[i] = mDecrypted[i];
			}
			return data;
		} else {
			return new byte[0];
		}
	}
	
	/**
	 * Vertex of extracted position.
	 *
	 * @return Rectangle.
	 */
	public RectangleInt rect() {
		PointInt topLeft = mDecoder.upperLeftVertex();
		PointInt topRight = mDecoder.upperRightVertex();
		PointInt bottomRight = mDecoder.lowerRightVertex();
		PointInt bottomLeft = mDecoder.lowerLeftVertex();
		
		// Vertices are passed in clockwise order from top-left: top-left, top-right, bottom-right,
		// bottom-left.
		return new RectangleInt(topLeft, topRight, bottomRight, bottomLeft);
	}
	public RectangleInt roi() {
		PointInt topLeft = mDecoder.roiUpperLeftVertex();
		PointInt topRight = mDecoder.roiUpperRightVertex();
		PointInt bottomRight = mDecoder.roiLowerRightVertex();
		PointInt bottomLeft = mDecoder.roiLowerLeftVertex();
		
		return new RectangleInt(topLeft, topRight, bottomRight, bottomLeft);
	}
	
	/**
	 * Combined File Name which contents the Version Number.
	 *
	 * @return Combined File Name.
	 */
	public String versionFileName() {
		return mDecoder.versionFileName();
	}
	
	/**
	 * Combined File Name which contents the Version Number, managed by user.
	 *
	 * @return Combined File Name.
	 */
	public String versionFileNameManaged() {
		return mDecoder.versionFileNameManaged();
	}
	
	/**
	 * Get the Serial Number.
	 *
	 * @return Serial Number.
	 */
	public String serialNumber() {
		return mDecoder.serialNumber();
	}
	
	/**
	 * @return true if it is decoded forward.
	 */
	public boolean isForward() {
		return mDecoder.isForward();
	}
	
	public int rowCount() {
		return mDecoder.rowCount();
	}
	
	public int regionCount(int row) {
		return mDecoder.regionCount(row);
	}
	
	public RectangleInt rectangle(int row, int region) {
		return mDecoder.rectangle(row, region);
	}
	
	public boolean isAssertedWarning(int row, int region) {
		return mDecoder.isAssertedWarning(row, region);
	}
	
	public void startStopwatch() {
		mDecoder.startStopwatch();
	}
	
	public void stopStopwatch() {
		mDecoder.stopStopwatch();
	}
	
	public int elapsedMillisecond() {
		return mDecoder.elapsedMillisecond();
	}
	
	public void enableMask(boolean isEnabled) {
		mIsEnabledMask = isEnabled;
	}
	
	public boolean isEnabledMask() {
		return mIsEnabledMask;
	}
	
	
	////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// Internal Methods.
	
	
	/**
	 * Prepare. The key and the password are not used while encryption is disabled.
	 */
	private void setKeyToOpen() {
		mAutoRand = new Random();
		mAutoRand.nextInt();
		mDecoder.password().getBytes();
	}
	
	private void decrypt() {
		if (mIsDecoded) {
			// textCount() must not exceed the 2000-byte buffer, or the copy throws
			// ArrayIndexOutOfBoundsException.
			mByteCount = mDecoder.textCount();
			mDecrypted = new byte[mByteCount];
			for (int i = 0; i < mByteCount; i++) {
				mDecrypted[i] = mByteArray[i];
			}
		}
	}
	
	/**
	 * Masks about 20 percent of the characters at random positions with '*'.
	 *
	 * @param decoded to mask
	 */
	private static void maskDecodedText(byte[] decoded) {
		
		long seed = System.currentTimeMillis();
		Random rand = new Random(seed);
		
		// Returning on empty input avoids the modulo by zero below.
		if (0 == decoded.length) {
			return;
		}
		
		// Twenty percent, rounded up. Length 7 gives 140 / 100 = 1, plus 1 for the remainder, so 2
		// bytes are masked.
		final int maskCountMax = decoded.length * 20 / 100 + ((decoded.length * 20 % 100 != 0) ? 1 : 0);
		// If every byte is already '*' or a space, nothing can be masked, and this limit ends the
		// loop after length * 1000 tries.
		final int loopLimit = decoded.length * 1000;
		final int maskChar = '*';
		
		// Mask randomly. max loop is 1000 times the length for fail safe.
		int maskCount = 0;
		int loopCount = 0;
		while (maskCount < maskCountMax && loopCount < loopLimit) {
			// Reduced modulo the length, so the index is always within the array.
			int index = rand.nextInt(1000000) % decoded.length;
			if (maskChar != decoded[index] && ' ' != decoded[index]) {
				decoded[index] = maskChar;
				++maskCount;
			}
			++loopCount;
		}
	}
}
