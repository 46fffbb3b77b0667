package jp.zaldafen.decodelib;

import android.graphics.Bitmap;

/**
 * Stand-in for the ColorBit decoder SDK's image helper (jp.zaldafen.decodelib), which this
 * machine lacks.
 */
public class CBUtils {

	/**
	 * Converts an NV21 camera frame into the bitmap. A bitmap smaller than the frame receives the
	 * frame's centre.
	 */
	public static void convertNV21toBitmap(byte[] nv21, int width, int height, Bitmap bitmap) {
		int bw = bitmap.getWidth();
		int bh = bitmap.getHeight();
		int left = (width - bw) / 2;
		int top = (height - bh) / 2;
		int[] pixels = new int[bw * bh];
		for (int y = 0; y < bh; y++) {
			int fy = y + top;
			for (int x = 0; x < bw; x++) {
				int fx = x + left;
				int lum = (nv21[fy * width + fx] & 0xFF) - 16;
				int uv = width * height + (fy >> 1) * width + (fx & ~1);
				int v = (nv21[uv] & 0xFF) - 128;
				int u = (nv21[uv + 1] & 0xFF) - 128;
				int c = 1192 * Math.max(lum, 0);
				int r = clamp((c + 1634 * v) >> 10);
				int g = clamp((c - 833 * v - 400 * u) >> 10);
				int b = clamp((c + 2066 * u) >> 10);
				pixels[y * bw + x] = 0xFF000000 | (r << 16) | (g << 8) | b;
			}
		}
		bitmap.setPixels(pixels, 0, bw, 0, 0, bw, bh);
	}

	private static int clamp(int v) {
		return v < 0 ? 0 : (v > 255 ? 255 : v);
	}
}
