package jp.zaldafen.decodelib;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the ColorBit decoder SDK (jp.zaldafen.decodelib), which this machine lacks. It
 * finds plain colour codes: a horizontal row of at least three cells of red, green and blue, each
 * cell a colour other than the one before it. Each change of colour is one bit (one step forward
 * in red, green, blue order gives 1), read after a leading 1 bit, so red-green-blue is ID 0b111 = 7.
 * The rows of an image that show the same cells, one under the other, are one code.
 */
public class CBDecoder {

	public enum Preset { NORMAL }

	public enum ColorType { RGB_KM }

	private static final int CELL_MIN = 3;

	private static Preset preset = Preset.NORMAL;
	private static ColorType colorType = ColorType.RGB_KM;
	private static int downscale = 2;

	public static void initialize(Preset p) {
		preset = p;
		downscale = 2;
	}

	public static void setColorType(ColorType type) {
		colorType = type;
	}

	/**
	 * Reads every downscale-th row and column; 1 reads them all.
	 */
	public static void setDownscale(int scale) {
		downscale = Math.max(1, scale);
	}

	public static CBCode[] decode(Bitmap image) {
		int w = image.getWidth();
		int h = image.getHeight();
		int[] row = new int[w];
		List<Found> open = new ArrayList<Found>();
		List<Found> done = new ArrayList<Found>();
		for (int y = 0; y < h; y += downscale) {
			image.getPixels(row, 0, w, 0, y, w, 1);
			List<Found> next = new ArrayList<Found>();
			for (Found f : cells(row, y)) {
				Found same = null;
				for (Found o : open) {
					if (o.equalsColors(f) && o.left <= f.right && f.left <= o.right) {
						same = o;
					}
				}
				if (same != null) {
					open.remove(same);
					same.bottom = y;
					same.left = Math.min(same.left, f.left);
					same.right = Math.max(same.right, f.right);
					f = same;
				}
				next.add(f);
			}
			done.addAll(open);
			open = next;
		}
		done.addAll(open);
		CBCode[] codes = new CBCode[done.size()];
		for (int i = 0; i < codes.length; i++) {
			Found f = done.get(i);
			codes[i] = new CBCode(f.id(), new Point[] { new Point(f.left, f.top), new Point(f.right, f.top),
					new Point(f.right, f.bottom), new Point(f.left, f.bottom) });
		}
		return codes;
	}

	/** The runs of coloured cells in one pixel row. */
	private static List<Found> cells(int[] row, int y) {
		List<Found> found = new ArrayList<Found>();
		Found current = null;
		int last = -1;
		for (int x = 0; x < row.length; x += downscale) {
			int c = colorOf(row[x]);
			if (c < 0) {
				if (current != null && current.colors.length() >= CELL_MIN) {
					found.add(current);
				}
				current = null;
			} else if (current == null) {
				current = new Found(x, y);
				current.colors.append((char) ('0' + c));
			} else if (c != last) {
				current.colors.append((char) ('0' + c));
			}
			if (current != null) {
				current.right = x;
			}
			last = c;
		}
		if (current != null && current.colors.length() >= CELL_MIN) {
			found.add(current);
		}
		return found;
	}

	/** 0 red, 1 green, 2 blue, -1 for a pixel of no clear colour. */
	private static int colorOf(int pixel) {
		int[] v = { Color.red(pixel), Color.green(pixel), Color.blue(pixel) };
		for (int i = 0; i < 3; i++) {
			if (v[i] >= 128 && v[i] - v[(i + 1) % 3] >= 64 && v[i] - v[(i + 2) % 3] >= 64) {
				return i;
			}
		}
		return -1;
	}

	private static class Found {
		final StringBuilder colors = new StringBuilder();
		int left, right, top, bottom;

		Found(int x, int y) {
			left = right = x;
			top = bottom = y;
		}

		boolean equalsColors(Found other) {
			return colors.toString().equals(other.colors.toString());
		}

		long id() {
			long id = 1;
			for (int i = 1; i < colors.length(); i++) {
				int step = (colors.charAt(i) - colors.charAt(i - 1) + 3) % 3;
				id = (id << 1) | (step == 1 ? 1 : 0);
			}
			return id;
		}
	}
}
