/*
 * A transparent overlay placed above other surfaces. drawCcDetails clears it, then strokes each
 * code's four-corner outline in green, scaling the coordinates from image pixels to view pixels.
 */
package com.selnenix.sdk;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.SurfaceView;

import com.selnenix.ccsdk.CCDetail;

import java.util.List;

/**
 * A transparent surface over the camera preview on which the areas of the codes found are drawn.
 */
public class SVDraw extends SurfaceView {

    private final Paint paint = new Paint();

    public SVDraw(Context context, AttributeSet attrs) {
        super(context, attrs);
        setZOrderOnTop(true);
        getHolder().setFormat(PixelFormat.TRANSPARENT);
        paint.setColor(Color.GREEN);
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
    }

    /**
     * Draws the areas, given in a picWidth by picHeight image, scaled to this surface.
     */
    public void drawCcDetails(List<CCDetail> details, int picWidth, int picHeight, int thickness) {
        // lockCanvas returns null when the surface is not ready; that frame is then skipped
        // without drawing.
        Canvas canvas = getHolder().lockCanvas();
        if (canvas == null) {
            return;
        }
        // CLEAR mode wipes the previous frame's outlines, so only the current codes remain on the
        // overlay.
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        paint.setStrokeWidth(thickness);
        // Separate x and y factors map image pixels to view pixels. For a 1280x720 frame on a
        // 640x360 view both factors are 0.5, so a corner at (400, 200) is drawn at (200, 100).
        float sx = (float) getWidth() / picWidth;
        float sy = (float) getHeight() / picHeight;
        for (CCDetail d : details) {
            Path path = new Path();
            path.moveTo(d.topLeft.X * sx, d.topLeft.Y * sy);
            path.lineTo(d.topRight.X * sx, d.topRight.Y * sy);
            path.lineTo(d.bottomRight.X * sx, d.bottomRight.Y * sy);
            path.lineTo(d.bottomLeft.X * sx, d.bottomLeft.Y * sy);
            path.close();
            canvas.drawPath(path, paint);
        }
        getHolder().unlockCanvasAndPost(canvas);
    }
}
