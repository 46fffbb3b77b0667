/*
 * Crops a bitmap, draws it scaled into a viewer region of a Canvas while keeping its aspect ratio,
 * and outlines rectangles on top. The region is either the whole canvas, which follows the
 * canvas's current size, or a fixed x, y, width and height. Each public draw method crops, makes
 * the crop mutable, binds the canvas to it, draws the image, then draws the outlines. Outline
 * points are shifted by the crop origin, kept only when both ends lie inside the source, scaled
 * from source to destination size, and offset by the viewer origin.
 */
package jp.talrelin.solomon.sdk;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

final class SolomonViewer 
{
	// Consts.
	private static final boolean ENABLE_FLIP_VERTICAL_IN_DRAWING = false;
	
	// Properties.
	private Canvas mCanvas;
	/**
	 * Fixed-region origin and size, used only when mIsFullSize is false.
	 */
	private int mX;
	private int mY;
	private int mWidth;
	private int mHeight;
	/**
	 * When true, the accessors ignore the stored region and use the canvas origin and its current
	 * size.
	 */
	private boolean mIsFullSize;

	// Constructors.
	public SolomonViewer(Canvas canvas)
	{
		// The chained constructor sets mIsFullSize to false, so it must be set to true after this
		// call.
		this(canvas, 0, 0, canvas.getWidth(), canvas.getHeight());
		mIsFullSize = true;
	}
	
	public SolomonViewer(Canvas canvas, int x, int y, int width, int height) 
	{
		mCanvas = canvas;
		mX = x;
		mY = y;
		mWidth = width;
		mHeight = height;
		mIsFullSize = false;
	}
		
	Canvas viewerCanvas()
	{
		return mCanvas;
	}
	
	void setViewerCanvas(Canvas canvas)
	{
		mCanvas = canvas;
	}

	int x()
	{
		// A full-size viewer always starts at the origin, whatever is stored in mX and mY.
		return mIsFullSize ? 0 : mX;
	}

	int y()
	{
		return mIsFullSize ? 0 : mY; 
	}

	int width()
	{
		// A full-size viewer reads the canvas size on each call, so it follows any bitmap later
		// bound with setBitmap.
		return mIsFullSize ? mCanvas.getWidth() : mWidth;
	}
	
	int height()
	{
		return mIsFullSize ? mCanvas.getHeight() : mHeight;
	}
	 	
	/**
	 * Returns the cropped and annotated bitmap, or null when the input is null or the crop fails;
	 * when keepAspectRatio is false, nothing is drawn and the plain crop is returned.
	 */
	Bitmap drawBitmapWithRectangles(Paint paint, Bitmap bitmap, FftDecoderCss css, boolean keepAspectRatio)
	{		
		// Do nothing if bitmap has no data.
		if (bitmap == null) {
			return null;
		}
		
		// Crop bitmap region. 
		RectangleInt bitmapRect = css.rect();
		// Both corners are widened by a 5-pixel margin around the region rectangle; the
		// lower-right corner is also given the bitmap size.
		PointInt leftTop = bitmapRect.upperLeftWithMargin(5);
		PointInt rightBottom = bitmapRect.LowerRightWithMargin(5, bitmap.getWidth(), bitmap.getHeight());
		// Corners are inclusive, hence the +1: corners at x 10 and x 109 give a width of 100.
		int bitmapHeight = rightBottom.y() - leftTop.y() + 1;
		int bitmapWidth = rightBottom.x() - leftTop.x() + 1; 
		Bitmap trimmedBitmap = BitmapGadget.windowedImage(bitmap, leftTop.x(), leftTop.y(), 
														  bitmapWidth, bitmapHeight, ENABLE_FLIP_VERTICAL_IN_DRAWING);
		// Do nothing if failed in cropping bitmap region.
		if (trimmedBitmap == null) {
			return null;
		}
		
		// Initialize draw area.
		Rect dstRect = new Rect();
		Rect srcRect = new Rect();
		// Canvas.setBitmap requires a mutable bitmap, so an immutable crop is first replaced by a
		// mutable copy with the same config.
		if (!trimmedBitmap.isMutable()) {
			Bitmap.Config config = trimmedBitmap.getConfig();
			boolean mutable = true;
			trimmedBitmap = trimmedBitmap.copy(config, mutable);
		}

		// Draw a bitmap image.
		mCanvas.setBitmap(trimmedBitmap);
		drawBitmapWithAspectRatioFixed(dstRect, srcRect, trimmedBitmap, keepAspectRatio);
		
		// Draw rectangles.
		mCanvas.setBitmap(trimmedBitmap);
		drawRectanglesWithAspectRatioFixed(paint, css, dstRect, srcRect, leftTop, keepAspectRatio);
		
		// The canvas stays bound to the returned bitmap after this call.
		return trimmedBitmap;
	}
	
	Bitmap drawBitmapWithRectangle(Paint paint, Bitmap bitmap, RectangleInt rectangle, boolean keepAspectRatio)
	{
		// Do nothing if bitmap has no data.
		if (bitmap == null) {
			return null;
		}

		// Crop bitmap region.
		PointInt leftTop = new PointInt(0, 0);
		// The window is the whole bitmap, so leftTop is the origin and shifting the rectangle by
		// it changes nothing.
		PointInt rightBottom = new PointInt(bitmap.getWidth() - 1, bitmap.getHeight() - 1);
		int bitmapHeight = rightBottom.y() - leftTop.y() + 1;
		int bitmapWidth = rightBottom.x() - leftTop.x() + 1; 
		Bitmap trimmedBitmap = BitmapGadget.windowedImage(bitmap, leftTop.x(), leftTop.y(), 
														  bitmapWidth, bitmapHeight, ENABLE_FLIP_VERTICAL_IN_DRAWING);
		if (trimmedBitmap == null) {
			return null;
		}
		
		// Initialize draw area.
		Rect dstRect = new Rect();
		Rect srcRect = new Rect();
		if (!trimmedBitmap.isMutable()) {
			Bitmap.Config config = trimmedBitmap.getConfig();
			boolean mutable = true;
			trimmedBitmap = trimmedBitmap.copy(config, mutable);
		}
		
		// Draw a bitmap image.
		mCanvas.setBitmap(trimmedBitmap);
		drawBitmapWithAspectRatioFixed(dstRect, srcRect, trimmedBitmap, keepAspectRatio);

		// Draw rectangles.
		mCanvas.setBitmap(trimmedBitmap);
		drawRectangleWithAspectRatioFixed(paint, rectangle, dstRect, srcRect, leftTop, keepAspectRatio);
		
		return trimmedBitmap;
	}
	
	/**
	 * Fills dstRect and srcRect and draws the bitmap scaled to fit the viewer; both rects are left
	 * empty when nothing is drawn.
	 */
	private void drawBitmapWithAspectRatioFixed(Rect dstRect, Rect srcRect, Bitmap bitmap,
													   boolean keepAspectRatio) 
	{
		if (!keepAspectRatio ||
			bitmap.getWidth() <= 0 || 
			bitmap.getHeight() <= 0) {
			// With empty rects, nothing is drawn, and the rectangle methods also skip drawing
			// because keepAspectRatio is false.
			dstRect.set(0, 0, 0, 0);
			srcRect.set(0, 0, 0, 0);
		} else {
			int dstWidth = bitmap.getWidth();
			int dstHeight = bitmap.getHeight();
			// If the viewer has no area, the bitmap is drawn at its own size.
			if ((width() > 0) && 
				(height() > 0)) {
				double ratioWidth = (double)width() / (double)bitmap.getWidth();
				double ratioHeight = (double)height() / (double)bitmap.getHeight();
				// The smaller ratio wins: for a 400x300 viewer and a 200x100 bitmap, the ratios
				// are 2 and 3, so the result is 400 wide and 100*2 = 200 high.
				dstWidth = (ratioWidth < ratioHeight) ? width() : (int)((double)bitmap.getWidth() * ratioHeight);
				dstHeight = (ratioWidth < ratioHeight) ? (int)((double)bitmap.getHeight() * ratioWidth) : height();
			}
			// The target starts at the viewer origin, and the whole bitmap is the source.
			dstRect.set(x(), y(), x() + dstWidth, y() + dstHeight);
			srcRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
			mCanvas.drawBitmap(bitmap, srcRect, dstRect, null);
		}
	}
						
	private void drawRectanglesWithAspectRatioFixed(Paint paint, FftDecoderCss css, Rect dstRect, Rect srcRect,
												    PointInt leftTop, boolean keepAspectRatio)  
	{
		// Do nothing if rectangle shall be drawn on real size image clipping at upper left region.
		if (keepAspectRatio) {
			// Walks every region of every row in the CSS result and outlines each one.
			for (int row = 0; row < css.rowCount(); ++row) {
				for (int col = 0; col < css.regionCount(row); ++col) {
					// Gets a rectangle and shift vertex position based on leftTop.
					RectangleInt rectangle = css.rectangle(row, col);
					PointInt[] vertices = new PointInt[RectangleInt.vertexCount()];
					for (int i = 0; i < RectangleInt.vertexCount(); ++i) {
						vertices[i] = rectangle.vertex(i);
						// Converts vertices from full-bitmap coordinates to crop coordinates,
						// because the crop's top-left corner is at leftTop.
						vertices[i].setX(vertices[i].x() - leftTop.x());
						vertices[i].setY(vertices[i].y() - leftTop.y());
					}

					// Sets rectangle line color: red on warning, otherwise green.
					int color = css.isAssertedWarning(row, col) ? Color.RED : Color.GREEN;
					paint.setColor(color);
					
					// Rebuilds the rectangle from the shifted vertices 0 to 3 in vertex order.
					RectangleInt rect = new RectangleInt(vertices[0], vertices[1], vertices[2], vertices[3]);
					// srcRect holds the crop size and dstRect the drawn size, so drawRect scales
					// by their ratio.
					drawRect(paint, rect, srcRect.width(), srcRect.height(), dstRect.width(), dstRect.height(), keepAspectRatio);					
				}
			}
		}
	}

	private void drawRectangleWithAspectRatioFixed(Paint paint, RectangleInt rectangle, Rect dstRect, Rect srcRect,
												   PointInt leftTop, boolean keepAspectRatio) 
	{
		// Do nothing if rectangle shall be drawn on real size image clipping at upper left region.
		if (keepAspectRatio) {
			// Adjusts a rectangle position for display.
			PointInt[] vertices = new PointInt[RectangleInt.vertexCount()];
			for (int i = 0; i < RectangleInt.vertexCount(); ++i) {
				vertices[i] = rectangle.vertex(i);
				vertices[i].setX(vertices[i].x() - leftTop.x());
				vertices[i].setY(vertices[i].y() - leftTop.y());
			}

			RectangleInt rect = new RectangleInt(vertices[0], vertices[1], vertices[2], vertices[3]);
			drawRect(paint, rect, srcRect.width(), srcRect.height(), dstRect.width(), dstRect.height(), keepAspectRatio);					
		}
	}
	
	/**
	 * Draws the four edges as a closed loop (upper left, upper right, lower right, lower left,
	 * then back); nothing is drawn when isAdjustSize is false.
	 */
	void drawRect(Paint paint, RectangleInt rect, int srcWidth, int srcHeight, 
						  int dstWidth, int dstHeight, boolean isAdjustSize) 
	{
		if (isAdjustSize) {
			// Draw rectangle lines.
			PointInt ul = rect.upperLeftVertex();
			PointInt ur = rect.upperRightVertex();
			PointInt lr = rect.lowerRightVertex();
			PointInt ll = rect.lowerLeftVertex();		
			
			drawLine(paint, ul, ur, srcWidth, srcHeight, dstWidth, dstHeight, isAdjustSize);
			drawLine(paint, ur, lr, srcWidth, srcHeight, dstWidth, dstHeight, isAdjustSize);
			drawLine(paint, lr, ll, srcWidth, srcHeight, dstWidth, dstHeight, isAdjustSize);
			drawLine(paint, ll, ul, srcWidth, srcHeight, dstWidth, dstHeight, isAdjustSize);
		}
	}

	private void drawLine(Paint paint, PointInt ps, PointInt pe, int srcWidth, int srcHeight, 
								    int dstWidth, int dstHeight, boolean isAdjustSize) 
	{
		// An edge that has any end outside the source is dropped entirely, not clipped.
		int x1, y1, x2, y2;
		
		// Draw only lines whose both ends are inside the source frame, otherwise do nothing.
		if (isAdjustSize && 
			isInFrame(ps, srcWidth, srcHeight) && 
			isInFrame(pe, srcWidth, srcHeight)) {
			// Scale points to the viewer size.
			PointInt ps2 = fitToViewer(ps, srcWidth, srcHeight, dstWidth, dstHeight);
			PointInt pe2 = fitToViewer(pe, srcWidth, srcHeight, dstWidth, dstHeight);
			// Scaled points are relative to the drawn image, so the viewer origin is added to
			// place them on the canvas.
			x1 = x() + ps2.x();
			y1 = y() + ps2.y();
			x2 = x() + pe2.x();
			y2 = y() + pe2.y();
			
			// Draw line. 
			mCanvas.drawLine(x1, y1, x2, y2, paint);
		}
	}
	
	private static boolean isInFrame(PointInt point, int width, int height) 
	{
		// Bounds are half-open: x must satisfy 0 <= x < width. This also ensures width and height
		// are at least 1 whenever a point passes.
		return (point.x() >= 0) && (point.x() < width) && (point.y() >= 0) && (point.y() < height);
	}

	private static PointInt flipVertical(PointInt point, int height)
	{
		// Mirrors y inside the height: with height 100, y 0 maps to 99.
		return new PointInt(point.x(),
							(height - point.y() - 1));
	}
	
	private static PointInt fitToViewer(PointInt point, int srcWidth, int srcHeight, 
										int dstWidth, int dstHeight) 
	{
		if ((dstWidth > 0) && 
			(dstHeight > 0)) {
			// Multiplying before dividing keeps integer precision: x 50 with source 200 and
			// destination 400 gives 50*400/200 = 100. srcWidth and srcHeight are nonzero here
			// because isInFrame passed first.
			return new PointInt((point.x() * dstWidth / srcWidth),
								(point.y() * dstHeight / srcHeight));
		} else {
			// With no destination area, the point is returned unscaled.
			return new PointInt(point.x(), point.y());
		}
	}
}
