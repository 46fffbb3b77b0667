/*
 * Keeps an off-screen white bitmap as wide as the page with a fixed maximum height. It draws
 * lines, dashed lines, rectangles, ovals, text and pictures on that bitmap in black, then packs
 * the drawn rows into a one-bit raster command. Every draw call goes between begin and end. begin
 * grows usedHeight to cover the shape's bottom, or the whole rotation block when rotating, and
 * saves the canvas. end restores the canvas and clears the dash effect, so neither a rotation nor
 * a dash carries into the next call.
 */
package rego.PrintLib.PrintOperation;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.RectF;

import java.io.InputStream;

/**
 * The canvas of a graphic page (384 or 576 dots wide). The DRAW_ calls paint on it, and
 * PrintBitmap turns the used height into a raster image command (GS v 0).
 */
public class graphicPrint {
	/**
	 * Height of the backing bitmap; usedHeight is clamped to it, and anything drawn below it falls
	 * off the bitmap.
	 */
	private static final int MAX_HEIGHT = 2400;

	private final Bitmap bitmap;
	private final Canvas canvas;
	private final Paint paint = new Paint();
	/**
	 * Number of rows from the top that hold drawing. It only grows, so PrintBitmap covers
	 * everything drawn so far even when later shapes sit higher up.
	 */
	private int usedHeight = 0;
	/**
	 * The block that createRotalBlock set, drawn in rotated while the caller passes rotate=true.
	 */
	private RectF rotalBlock = null;
	/**
	 * Angle in degrees that begin passes to Canvas.rotate, around the centre of the block.
	 */
	private int rotalDegree = 0;

	/**
	 * The bitmap starts white, so undrawn dots stay above PrintBitmap's dark threshold.
	 * Anti-aliasing is off so that edges are pure black rather than grey dots that the threshold
	 * would round either way.
	 */
	public graphicPrint(int nPageWidth, int nRotateType) {
		bitmap = Bitmap.createBitmap(nPageWidth, MAX_HEIGHT, Bitmap.Config.ARGB_8888);
		canvas = new Canvas(bitmap);
		canvas.drawColor(Color.WHITE);
		paint.setColor(Color.BLACK);
		paint.setAntiAlias(false);
	}

	public boolean createRotalBlock(int nX1, int nY1, int nX2, int nY2, int nDegree) {
		rotalBlock = new RectF(nX1, nY1, nX2, nY2);
		rotalDegree = nDegree;
		return true;
	}

	private void begin(boolean rotate, float bottom) {
		// One row is added so that the last row touched is included. Example: a line at y=99 with
		// width 2 gives a bottom of 101 and a usedHeight of at least 102.
		usedHeight = Math.min(MAX_HEIGHT, Math.max(usedHeight, (int) Math.ceil(bottom) + 1));
		canvas.save();
		if (rotate && rotalBlock != null) {
			// Rotation happens only after createRotalBlock has been called. The whole block's
			// bottom is counted because the rotated shape can land anywhere inside it.
			canvas.rotate(rotalDegree, rotalBlock.centerX(), rotalBlock.centerY());
			usedHeight = Math.min(MAX_HEIGHT, Math.max(usedHeight, (int) rotalBlock.bottom + 1));
		}
	}

	private boolean end() {
		canvas.restore();
		// The paint is shared by every call and only DrawADotLine sets a path effect, so the
		// effect is reset here.
		paint.setPathEffect(null);
		return true;
	}

	public boolean DrawALine(int bx, int by, int ex, int ey, int nPixel, boolean rotate) {
		begin(rotate, Math.max(by, ey) + nPixel);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(nPixel);
		canvas.drawLine(bx, by, ex, ey, paint);
		return end();
	}

	public boolean DrawADotLine(int nStartX, int nStartY, int nEndX, int nEndY, int nWidth, int dotlen, int dotGap,
			int IntervalLen, int Dots, float PointGap, boolean rotate) {
		begin(rotate, Math.max(nStartY, nEndY) + nWidth);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(nWidth);
		// Each dash is dotlen long and is followed by a dotGap gap, both at least 1, because
		// DashPathEffect needs positive intervals.
		paint.setPathEffect(new DashPathEffect(new float[] { Math.max(dotlen, 1), Math.max(dotGap, 1) }, 0));
		canvas.drawLine(nStartX, nStartY, nEndX, nEndY, paint);
		return end();
	}

	public boolean DrawARectangle(int nX1, int nY1, int nX2, int nY2, int nPixel, boolean bFill, boolean rotate) {
		begin(rotate, Math.max(nY1, nY2) + nPixel);
		paint.setStyle(bFill ? Paint.Style.FILL : Paint.Style.STROKE);
		paint.setStrokeWidth(nPixel);
		canvas.drawRect(nX1, nY1, nX2, nY2, paint);
		return end();
	}

	public boolean DrawAOval(int nX1, int nY1, int nX2, int nY2, int nPixel, boolean bFill, boolean rotate) {
		begin(rotate, Math.max(nY1, nY2) + nPixel);
		paint.setStyle(bFill ? Paint.Style.FILL : Paint.Style.STROKE);
		paint.setStrokeWidth(nPixel);
		canvas.drawOval(new RectF(nX1, nY1, nX2, nY2), paint);
		return end();
	}

	public boolean DrawACircle(int nX1, int nY1, int nX2, int nY2, boolean bFill, boolean rotate) {
		return DrawAOval(nX1, nY1, nX2, nY2, 1, bFill, rotate);
	}

	public boolean DrawText(int startX, int startY, String strText, int width, boolean rotate) {
		// The text size is set before begin so that descent() uses it. startY is the baseline, and
		// descent adds the part of the letters that hangs below it.
		paint.setTextSize(width);
		begin(rotate, startY + paint.descent());
		paint.setStyle(Paint.Style.FILL);
		canvas.drawText(strText, startX, startY, paint);
		return end();
	}

	public boolean DrawPicture(String strFile, int PosX, int PosY, boolean rotate) {
		return drawBitmap(BitmapFactory.decodeFile(strFile), PosX, PosY, rotate);
	}

	public boolean DrawPicture(InputStream Inputfile, int PosX, int PosY, boolean rotate) {
		return drawBitmap(BitmapFactory.decodeStream(Inputfile), PosX, PosY, rotate);
	}

	private boolean drawBitmap(Bitmap picture, int PosX, int PosY, boolean rotate) {
		// Returns false when the file or stream could not be decoded, leaving usedHeight
		// unchanged.
		if (picture == null) {
			return false;
		}
		begin(rotate, PosY + picture.getHeight());
		canvas.drawBitmap(picture, PosX, PosY, null);
		return end();
	}

	/**
	 * Raster image of the used height: one bit a dot, set for dark dots.
	 */
	public byte[] PrintBitmap() {
		int width = bitmap.getWidth();
		// Uses at least one row, so an empty page still yields a one-row image.
		int height = Math.max(usedHeight, 1);
		// Rows are padded to whole bytes: 384 dots give 48 bytes and 576 dots give 72.
		int rowBytes = (width + 7) / 8;
		byte[] data = new byte[8 + rowBytes * height];
		data[0] = 0x1D;
		data[1] = 'v';
		data[2] = '0';
		data[3] = 0;
		// Width in bytes and height in rows are each written low byte first. Example: a height of
		// 300 gives 44 and then 1.
		data[4] = (byte) (rowBytes % 256);
		data[5] = (byte) (rowBytes / 256);
		data[6] = (byte) (height % 256);
		data[7] = (byte) (height / 256);
		int[] row = new int[width];
		for (int y = 0; y < height; y++) {
			bitmap.getPixels(row, 0, width, 0, y, width, 1);
			for (int x = 0; x < width; x++) {
				int c = row[x];
				int grey = (Color.red(c) + Color.green(c) + Color.blue(c)) / 3;
				// A dot is set when it is more than half opaque and the average of its three
				// channels is below 128. Bit 7 of each byte is the leftmost of its eight dots.
				// Example: x=10 sets 0x20 in byte 1 of its row.
				if (Color.alpha(c) > 127 && grey < 128) {
					data[8 + y * rowBytes + x / 8] |= (byte) (0x80 >> (x % 8));
				}
			}
		}
		return data;
	}
}
