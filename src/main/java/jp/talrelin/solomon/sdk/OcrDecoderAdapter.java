/*
 * Adapts the native OCR library to IDecoderAdapter by forwarding each interface call to a native
 * function. The static block loads "native-lib" when the class is first initialised, before any
 * native method can run. The decode methods take the image and a password. The result accessors
 * (text count, vertices, rows, character rectangles, warnings) take no image, so they report state
 * held inside the native library. A few methods turn the raw native results into Java values:
 * decode and licence codes become 1 or 0, and coordinate arrays become PointInt or RectangleInt
 * objects.
 */
package jp.talrelin.solomon.sdk;

import android.graphics.Bitmap;

import java.nio.charset.Charset;

final class OcrDecoderAdapter implements IDecoderAdapter {
	private final int VERTEX_COUNT = 4;

	static { System.loadLibrary("native-lib"); }

	/**
	 * These are implemented in the loaded native library. The Get functions fill the int arrays
	 * passed in, so the caller must allocate arrays large enough for the coordinates.
	 */
	private native int fftOcrDecodeWithFile(byte[] password, String filePath);
	private native int fftOcrDecodeWithByteArrayRaw(byte[] password, byte[] imageBuffer, int width, int height, boolean isColor);
	private native int fftOcrDecodeWithBitmapColor(byte[] password, Bitmap bitmap, boolean isColor);
	private native void fftOcrSetKeyToOpen(int keyRealm, byte[] password);
	private native int fftOcrKeyToClose();
	private native int fftOcrTextCount();
	private native void fftOcrGetVertexes(int x[], int y[]);
	private native void fftOcrGetRoiVertexes(int x[], int y[]);
	private native String fftOcrModelType();
	private native String fftOcrSerialNumber();
	private native int fftOcrVerifyLicense(String license);
	private native boolean fftOcrIsForward();
	private native int fftOcrRowCount();
	private native int fftOcrOcrCharCount(int row);
	private native int fftOcrGetOcrCharRectangle(int left[], int top[], int row, int col);
	private native boolean fftOcrIsAssertedWarning(int warningType, int index);
	private native void fftOcrStopDecode();
	private native void fftOcrStartStopwatch();
	private native void fftOcrStopStopwatch();
	private native int fftOcrElapsedMillisecond();

	@Override
	public int decodeWithFile(byte[] password, String filePath) {
		return fftOcrDecodeWithFile(password, filePath);
	}

	@Override
	public int decodeWithColorBitmap(byte[] password, Bitmap bitmap, boolean isColor) {
		// Only a native result of exactly 1 counts as success. Any other code, such as 2 or -1, is
		// reported as 0, so callers never see the library's other return values.
		if (1 == fftOcrDecodeWithBitmapColor(password, bitmap, isColor)) {
			return 1;
		} else {
			return 0;
		}
	}

	@Override
	public int decodeWithBwRaw(byte[] password, byte[] bwRaw, int width, int height, boolean isColor) {
		// This uses the same 1-or-0 mapping as decodeWithColorBitmap. The raw buffer is passed on
		// together with its width, height and colour flag.
		if (1 == fftOcrDecodeWithByteArrayRaw(password, bwRaw, width, height, isColor)) {
			return 1;
		} else {
			return 0;
		}
	}

	@Override
	public void setKeyToOpen(int keyRealm, byte[] key) {
		fftOcrSetKeyToOpen(keyRealm, key);
	}

	@Override
	public int keyToClose() {
		return fftOcrKeyToClose();
	}

	@Override
	public int textCount() {
		return fftOcrTextCount();
	}

	/**
	 * Each call fetches all four corners from the native side and keeps only the requested one.
	 * Reading all four corners therefore costs four native calls. Index 0 to 3 means upper-left,
	 * upper-right, lower-right, lower-left, and any other index throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private PointInt vertex(int vertex) {
		int x[] = new int[4];
		int y[] = new int[4];
		fftOcrGetVertexes(x, y);

		return (new PointInt(x[vertex], y[vertex]));
	}

	@Override
	public PointInt upperLeftVertex() {
		return vertex(0);
	}

	@Override
	public PointInt upperRightVertex() {
		return vertex(1);
	}

	@Override
	public PointInt lowerRightVertex() {
		return vertex(2);
	}

	@Override
	public PointInt lowerLeftVertex() {
		return vertex(3);
	}

	/**
	 * Works like vertex but reads the region-of-interest corners, using the same 0 to 3 corner
	 * order and the same bounds.
	 */
	private PointInt roiVertex(int vertex) {
		int x[] = new int[4];
		int y[] = new int[4];
		fftOcrGetRoiVertexes(x, y);

		return (new PointInt(x[vertex], y[vertex]));
	}

	@Override
	public PointInt roiUpperLeftVertex() {
		return roiVertex(0);
	}

	@Override
	public PointInt roiUpperRightVertex() {
		return roiVertex(1);
	}

	@Override
	public PointInt roiLowerRightVertex() {
		return roiVertex(2);
	}

	@Override
	public PointInt roiLowerLeftVertex() {
		return roiVertex(3);
	}

	@Override
	public String model() {
		return fftOcrModelType();
	}

	@Override
	public String serialNumber() {
		return fftOcrSerialNumber();
	}

	@Override
	public String password() {
		final String pwd = "PASSWORD_PLACEHOLDER";

		return pwd;
	}

	@Override
	public String versionFileName() {
		return "fft_ocr_decoder.txt";
	}

	@Override
	public String versionFileNameManaged() {
		return "fft_ocr_decoder_android.txt";
	}

	/**
	 * The licence check uses the same mapping: a native 1 becomes 1 and any other result becomes
	 * 0.
	 */
	@Override
	public int verifyLicense(String licenseKey) {
		if (1 == fftOcrVerifyLicense(licenseKey)) {
			return 1;
		} else {
			return 0;
		}
	}

	/**
	 * Decodes only the first byteCount bytes as UTF-8. A byteCount larger than the array length
	 * throws IndexOutOfBoundsException.
	 */
	private static String toString(byte[] byteArray, int byteCount) {
		return (new String(byteArray, 0, byteCount, Charset.forName("UTF-8")));
	}

	@Override
	public boolean isForward() {
		return fftOcrIsForward();
	}

	@Override
	public int rowCount() {
		return fftOcrRowCount();
	}

	/**
	 * Returns the native character count for the given row, which serves as the number of regions
	 * that rectangle can be asked for in that row.
	 */
	@Override
	public int regionCount(int row) {
		return fftOcrOcrCharCount(row);
	}

	/**
	 * The arrays are sized by RectangleInt.vertexCount(), but the constructor call reads points 0
	 * to 3. That count must therefore be at least 4, or building the rectangle fails.
	 */
	@Override
	public RectangleInt rectangle(int row, int column) {
		PointInt[] pointArray = new PointInt[RectangleInt.vertexCount()];
		int x[] = new int[RectangleInt.vertexCount()];
		int y[] = new int[RectangleInt.vertexCount()];
		// The native side fills x and y for the character at (row, column), in the order of its
		// left and top parameters.
		fftOcrGetOcrCharRectangle(x, y, row, column);
		for (int i = 0; i < RectangleInt.vertexCount(); ++i) {
			pointArray[i] = new PointInt(x[i], y[i]);
		}

		return (new RectangleInt(pointArray[0], pointArray[1], pointArray[2], pointArray[3]));
	}

	@Override
	public boolean isAssertedWarning(int warningType, int warningParameter) {
		return fftOcrIsAssertedWarning(warningType, warningParameter);
	}

	@Override
	public void stopDecode() {
		fftOcrStopDecode();
	}

	@Override
	public void startStopwatch() {
		fftOcrStartStopwatch();
	}

	@Override
	public void stopStopwatch() {
		fftOcrStopStopwatch();
	}

	/**
	 * The native library keeps the timing. This is meant to be read after startStopwatch and
	 * stopStopwatch have bracketed the work being measured.
	 */
	@Override
	public int elapsedMillisecond() {
		return fftOcrElapsedMillisecond();
	}
}
