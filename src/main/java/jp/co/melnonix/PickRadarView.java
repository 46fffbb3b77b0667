/*
 * Draws a radar display onto the surface of another SurfaceView passed in at construction, and
 * registers itself as the callback of that surface's holder. Bitmaps for the radar face, the user
 * marker, the target marker and eight distance overlays are loaded at construction, either from
 * resource ids or by scanning a resource class by field name. initDraw derives every drawing
 * radius from the surface size and runs again on each surfaceChanged. drawRadar, drawRssi and
 * clearRadar all go through doDraw, which clears and repaints the whole frame. The public
 * radarDrawMode flag chooses between the wedge-and-marker style and the distance-image style.
 */
package jp.co.melnonix;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.lang.reflect.Field;

public class PickRadarView extends SurfaceView implements SurfaceHolder.Callback
{

    /**
     * Half of the shorter surface side in pixels; every circle is centred on (canvas_raius,
     * canvas_raius). It stays 0 until the surface has a size, and initDraw skips drawing while it
     * is 0.
     */
    private int canvas_raius = 0;
    /**
     * Outer radius of the wedge and the distance images, 91/115 of canvas_raius; divided by 16 it
     * also gives the step of the RSSI rings.
     */
    private int radius = 0;
    /**
     * Half-size of the square the user marker is scaled into, 2/23 of canvas_raius; target_radius
     * uses the same ratio for the target marker.
     */
    private int parson_radius = 0;
    private int target_radius = 0;

    /**
     * Values of searchMode in doDraw: INITIAL draws only the radar face and the user marker,
     * LONG_RANGE adds direction and distance, and SHORT_RANGE adds a signal-strength ring.
     */
    private static final int SEARCH_MODE_INITIAL = 0;                                   // 探索モード：初期状態
    private static final int SEARCH_MODE_LONG_RANGE = 1;                                // 探索モード：遠距離
    private static final int SEARCH_MODE_SHORT_RANGE = 2;                               // 探索モード：近距離

    /**
     * Widest wedge sweep in degrees, scaled by pinchposition, so a pinch of 0.5 gives a 62.5
     * degree wedge.
     */
    private static final float ARC_ANGLE_START_LENGTH = 125.0f;                         // 扇型の描画角度基本長
    private static final int RSSI_MAX = 15;                                             // RSSI最大値

    private SurfaceHolder mHolder;
    private Paint radarPaint;
    private Paint pointPaint;
    private Paint imagePaint;
    private Bitmap mDistanceImageView1;
    private Bitmap mDistanceImageView2;
    private Bitmap mDistanceImageView3;
    private Bitmap mDistanceImageView4;
    private Bitmap mDistanceImageView5;
    private Bitmap mDistanceImageView6;
    private Bitmap mDistanceImageView7;
    private Bitmap mDistanceImageView8;


    private Bitmap mRadarImageView;
    private Bitmap mRadarImageView2;

    private Bitmap mPersonImageView;
    private Bitmap mTargetImageView;

    /**
     * When true, doDraw draws mRadarImageView with a green wedge or a red circle plus the target
     * marker; when false, it draws mRadarImageView2 with the distance overlays or a red
     * semicircle. The flag is read on every doDraw, so a change shows on the next frame.
     */
    public boolean radarDrawMode = true;							// Radar描画モード

    /**
     * Drawable field names that setSearchImage recognises; a field of the resource class must
     * match one of them exactly to be loaded.
     */
    public final static String IMG_DISTANCE1 = "img_distance1";
    public final static String IMG_DISTANCE2 = "img_distance2";
    public final static String IMG_DISTANCE3 = "img_distance3";
    public final static String IMG_DISTANCE4 = "img_distance4";
    public final static String IMG_DISTANCE5 = "img_distance5";
    public final static String IMG_DISTANCE6 = "img_distance6";
    public final static String IMG_DISTANCE7 = "img_distance7";
    public final static String IMG_DISTANCE8 = "img_distance8";
    public final static String IMG_ME = "img_me";
    public final static String IMG_RADAR = "img_radar";
    public final static String IMG_RADAR2 = "img_radar2";
    public final static String IMG_TARGET = "img_target";

    /**
     * Builds the view from resources found by name. Blank 460x460 and 40x40 bitmaps are made
     * first, so the radar, person and target fields hold a bitmap even if no field matches. Then
     * each field of every nested class of rPackage + ".R" whose name contains drawable goes to
     * setSearchImage. A failure on one field is logged and the loop goes on; a missing class is
     * logged and the blank bitmaps remain.
     */
    public PickRadarView(Context context, SurfaceView view, String rPackage)
    {
        super(context);

        mRadarImageView = Bitmap.createBitmap(460, 460, Bitmap.Config.ARGB_8888);
        mRadarImageView2= Bitmap.createBitmap(460, 460, Bitmap.Config.ARGB_8888);
        mPersonImageView = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        mTargetImageView = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);

        try
        {
            Class rClass = context.getClassLoader().loadClass( rPackage + ".R");

            Class[] innerClasses = rClass.getDeclaredClasses();
            for (Class now_class : innerClasses) {
                if (!now_class.getName().contains("drawable")) {
                    continue;
                }

                for (Field field : now_class.getFields()) {
                    try {
                        // getInt reads a static int field, so its object argument is ignored; the
                        // value read is the resource id passed to setSearchImage.
                        setSearchImage(field.getName(), field.getInt(now_class));
                    } catch (IllegalAccessException | IllegalArgumentException e) {
                        Log.error(e.getMessage());
                    }
                }
            }
        }
        catch(ClassNotFoundException e) {
            Log.error(e.getMessage());
        }

        // Drawing targets the holder of the passed SurfaceView, not this view's own surface;
        // registering the callback here makes surfaceChanged recompute the sizes once that surface
        // is laid out.
        mHolder = view.getHolder();
        mHolder.addCallback(this);
        radarPaint = new Paint();
        pointPaint = new Paint();
        imagePaint = new Paint();
        radarPaint.setFilterBitmap(true);
        pointPaint.setFilterBitmap(true);
        imagePaint.setFilterBitmap(true);
        // If the surface frame is still empty here, canvas_raius becomes 0 and nothing is drawn
        // until surfaceChanged.
        initDraw();
    }

    /**
     * Builds the view from three explicit resource ids for the radar face, the user marker and the
     * target marker; this constructor does not set mRadarImageView2 or the distance overlays.
     */
    public PickRadarView(Context context, SurfaceView view, int radarImageView, int personImageView, int targetImageView) {
        super(context);
        mRadarImageView = BitmapFactory.decodeResource(getResources(), radarImageView); 		// BitmapFactoryクラスのdecodeResourceメソッドでBitmapオブジェクトを生成
        mPersonImageView = BitmapFactory.decodeResource(getResources(), personImageView); 		// BitmapFactoryクラスのdecodeResourceメソッドでBitmapオブジェクトを生成
        mTargetImageView = BitmapFactory.decodeResource(getResources(), targetImageView); 		// BitmapFactoryクラスのdecodeResourceメソッドでBitmapオブジェクトを生成
        mHolder = view.getHolder();
        mHolder.addCallback(this);
        radarPaint = new Paint();
        pointPaint = new Paint();
        imagePaint = new Paint();
        radarPaint.setFilterBitmap(true);
        pointPaint.setFilterBitmap(true);
        imagePaint.setFilterBitmap(true);
        initDraw();
    }

    /**
     * Decodes the id into the bitmap field that matches the name. Matching is exact and
     * case-sensitive, a later call with the same name replaces the earlier bitmap, and unknown
     * names are only logged.
     */
    private void setSearchImage(String name, int id) {
        if (name.equals(IMG_DISTANCE1)) {
            mDistanceImageView1 = BitmapFactory.decodeResource(getResources(), id);
        } else if (name.equals(IMG_DISTANCE2)) {
            mDistanceImageView2 = BitmapFactory.decodeResource(getResources(), id);
        } else if (name.equals(IMG_DISTANCE3)) {
            mDistanceImageView3 = BitmapFactory.decodeResource(getResources(), id);
        } else if (name.equals(IMG_DISTANCE4)) {
            mDistanceImageView4 = BitmapFactory.decodeResource(getResources(), id);
        } else if (name.equals(IMG_DISTANCE5)) {
            mDistanceImageView5 = BitmapFactory.decodeResource(getResources(), id);
        } else if (name.equals(IMG_DISTANCE6)) {
            mDistanceImageView6 = BitmapFactory.decodeResource(getResources(), id);
        } else if (name.equals(IMG_DISTANCE7)) {
            mDistanceImageView7 = BitmapFactory.decodeResource(getResources(), id);
        } else if (name.equals(IMG_DISTANCE8)) {
            mDistanceImageView8 = BitmapFactory.decodeResource(getResources(), id);
        } else if (name.equals(IMG_ME)) {
            mPersonImageView = BitmapFactory.decodeResource(getResources(), id);
        } else if (name.equals(IMG_RADAR)) {
            mRadarImageView = BitmapFactory.decodeResource(getResources(), id);
        } else if (name.equals(IMG_RADAR2)) {
            mRadarImageView2 = BitmapFactory.decodeResource(getResources(), id);
        } else if (name.equals(IMG_TARGET)) {
            mTargetImageView = BitmapFactory.decodeResource(getResources(), id);
        } else {
            Log.debug("探索画像以外のリソース");
        }
    }

    private void initDraw() {

        Log.info("Start");

        // Takes the shorter side so the 2*canvas_raius square fits, with integer division
        // truncating. For example, a 460x800 surface gives canvas_raius 230, radius 230*91/115 =
        // 182, and both marker radii 230*2/23 = 20.
        if (mHolder.getSurfaceFrame().width() > mHolder.getSurfaceFrame().height()) {
            canvas_raius = mHolder.getSurfaceFrame().height() / 2;
        } else {
            canvas_raius = mHolder.getSurfaceFrame().width() / 2;
        }
        radius = canvas_raius * 91 / 115;
        parson_radius = canvas_raius * 2 / 23;
        target_radius = canvas_raius * 2 / 23;

        // With a radius of 0 every destination rect would be empty, so the initial frame is drawn
        // only once the surface has a size.
        if (canvas_raius != 0) {
            doDraw(SEARCH_MODE_INITIAL, 0,0,0);
        }

        Log.info("End");

    }

    /**
     * Long-range update: the bearing used is destination_angle minus magnetic_field, converted by
     * Common.convertArc360to180 and then used as the angle of the wedge and the marker; pinch sets
     * the wedge width and the marker distance.
     */
    public void drawRadar(float destination_angle, float pinch, float magnetic_field) {

        doDraw(SEARCH_MODE_LONG_RANGE, Common.convertArc360to180(destination_angle - magnetic_field), pinch, 0);
    }

    /**
     * Short-range update: rssi_power sets the ring size, from radius/16 at 0 up to 16 steps at 15
     * (176 px when radius is 182).
     */
    public void drawRssi(int rssi_power) {
        doDraw(SEARCH_MODE_SHORT_RANGE, 0, 0, rssi_power);
    }

    /**
     * Repaints only the radar face and the user marker.
     */
    public void clearRadar(){
        doDraw(SEARCH_MODE_INITIAL, 0,0,0);
    }

    /**
     * Renders one full frame. It locks the holder's canvas, clears it to transparent, draws the
     * radar face scaled to the 2*canvas_raius square and the user marker at the centre, adds the
     * layer for the mode, then posts. It returns at once when lockCanvas gives null. On any
     * exception it still unlocks and posts a canvas it holds, so the surface is not left locked.
     */
    public void doDraw(int searchMode, float angle, float pinchposition, int rssiRank) {

        Log.debug("Start");

        Canvas canvas = null;
        try {
            canvas = mHolder.lockCanvas();
            if (canvas == null) return;

            // キャンバスのクリア
            canvas.drawColor(0, PorterDuff.Mode.CLEAR);

            // レーダーイメージの描画
            if (radarDrawMode) {
                Rect radarImageSrc = new Rect(0, 0, mRadarImageView.getWidth(), mRadarImageView.getHeight());
                Rect radarImageDst = new Rect(0, 0, canvas_raius * 2, canvas_raius * 2);
                canvas.drawBitmap(mRadarImageView, radarImageSrc, radarImageDst, imagePaint);
            } else {
                Rect radarImageSrc = new Rect(0, 0, mRadarImageView2.getWidth(), mRadarImageView2.getHeight());
                Rect radarImageDst = new Rect(0, 0, canvas_raius * 2, canvas_raius * 2);
                canvas.drawBitmap(mRadarImageView2, radarImageSrc, radarImageDst, imagePaint);
            }

            // 自機イメージ描画
            Rect personImageSrc = new Rect(0, 0, mPersonImageView.getWidth(), mPersonImageView.getHeight());
            // A square of side 2*parson_radius at the centre; for example, x and y run from 210 to
            // 250 when canvas_raius is 230 and parson_radius is 20.
            Rect personImageDst = new Rect( canvas_raius - parson_radius, canvas_raius - parson_radius, canvas_raius + parson_radius, canvas_raius + parson_radius);
            canvas.drawBitmap(mPersonImageView, personImageSrc, personImageDst, imagePaint);

            switch(searchMode)
            {
                case SEARCH_MODE_LONG_RANGE:

                    if(radarDrawMode)
                    {
                        // 対象座標の描画
                        Paint paint = radarPaint;
                        paint.setColor(Color.argb(100, 0, 255, 0));
                        RectF arc_rect = new RectF( canvas_raius - radius, canvas_raius - radius, radius + canvas_raius , radius + canvas_raius );
                        // The sweep in radians grows with pinchposition. start_angle steps back
                        // half of it from angle minus 90, because drawArc measures clockwise from
                        // 3 o'clock; this centres the wedge on angle measured clockwise from 12
                        // o'clock. For example, angle 0 with pinch 1 sweeps 125 degrees starting
                        // at -152.5.
                        double arc_start_angle = Math.toRadians(ARC_ANGLE_START_LENGTH * pinchposition);
                        float start_angle = (float)( Math.toDegrees( Math.toRadians(angle) - Math.toRadians(90) - (arc_start_angle / 2) ) );
                        canvas.drawArc( arc_rect, start_angle, (float) Math.toDegrees( arc_start_angle ), true, paint );

                        // The cos and sin of angle+90 are subtracted from the centre. So angle 0
                        // puts the marker straight up, radius*pinchposition pixels away, and angle
                        // 90 puts it to the right, matching the wedge.
                        double dx = radius * pinchposition * Math.cos(Math.toRadians(angle + 90));
                        double dy = radius * pinchposition * Math.sin(Math.toRadians(angle + 90));

                        Rect targetImageSrc = new Rect(0, 0, mTargetImageView.getWidth(), mTargetImageView.getHeight());
                        Rect targetImageDst = new Rect(canvas_raius - target_radius - (int) dx, canvas_raius - target_radius - (int) dy, canvas_raius + target_radius - (int) dx, canvas_raius + target_radius - (int) dy );
                        canvas.drawBitmap( mTargetImageView, targetImageSrc, targetImageDst, pointPaint);
                    }
                    else
                    {
                        // 距離イメージ描画
                        Rect distanceImageDst = new Rect( canvas_raius - radius, canvas_raius - radius, canvas_raius + radius, canvas_raius );
                        // Picks one of eight overlays by the eighth that pinchposition falls in,
                        // and a value on a boundary takes the lower image; for example, 0.8 is
                        // above 6/8 but not above 7/8, so image 7 is drawn. The destination is the
                        // top half of the radius square.
                        if(pinchposition > 7/8f){
                            Rect distanceImageSrc = new Rect(0, 0, mDistanceImageView8.getWidth(), mDistanceImageView8.getHeight());
                            canvas.drawBitmap( mDistanceImageView8, distanceImageSrc, distanceImageDst, imagePaint);
                        } else if(pinchposition > 6/8f) {
                            Rect distanceImageSrc = new Rect(0, 0, mDistanceImageView7.getWidth(), mDistanceImageView7.getHeight());
                            canvas.drawBitmap( mDistanceImageView7, distanceImageSrc, distanceImageDst, imagePaint);
                        } else if(pinchposition > 5/8f) {
                            Rect distanceImageSrc = new Rect(0, 0, mDistanceImageView6.getWidth(), mDistanceImageView6.getHeight());
                            canvas.drawBitmap( mDistanceImageView6, distanceImageSrc, distanceImageDst, imagePaint);
                        } else if( pinchposition > 4/8f) {
                            Rect distanceImageSrc = new Rect(0, 0, mDistanceImageView5.getWidth(), mDistanceImageView5.getHeight());
                            canvas.drawBitmap( mDistanceImageView5, distanceImageSrc, distanceImageDst, imagePaint);
                        } else if( pinchposition > 3/8f) {
                            Rect distanceImageSrc = new Rect(0, 0, mDistanceImageView4.getWidth(), mDistanceImageView4.getHeight());
                            canvas.drawBitmap( mDistanceImageView4, distanceImageSrc, distanceImageDst, imagePaint);
                        } else if(pinchposition > 2/8f) {
                            Rect distanceImageSrc = new Rect(0, 0, mDistanceImageView3.getWidth(), mDistanceImageView3.getHeight());
                            canvas.drawBitmap( mDistanceImageView3, distanceImageSrc, distanceImageDst, imagePaint);
                        } else if(pinchposition > 1/8f) {
                            Rect distanceImageSrc = new Rect(0, 0, mDistanceImageView2.getWidth(), mDistanceImageView2.getHeight());
                            canvas.drawBitmap( mDistanceImageView2, distanceImageSrc, distanceImageDst, imagePaint);
                        } else {
                            Rect distanceImageSrc = new Rect(0, 0, mDistanceImageView1.getWidth(), mDistanceImageView1.getHeight());
                            canvas.drawBitmap( mDistanceImageView1, distanceImageSrc, distanceImageDst, imagePaint);
                        }
                    }
                    break;

                case SEARCH_MODE_SHORT_RANGE:

                    if(radarDrawMode)
                    {
                        Paint paint = radarPaint;
                        paint.setColor(Color.argb(100, 255, 0, 0));
                        // The ring grows by radius/16 per rank; with radius 182 the step is 11, so
                        // rank 0 gives 11 px and rank 15 gives 176 px.
                        int iWeight = this.radius/16;
                        canvas.drawCircle(canvas_raius, canvas_raius, (iWeight * (rssiRank +1)), paint);

                        Rect targetImageSrc = new Rect(0, 0, mTargetImageView.getWidth(), mTargetImageView.getHeight());
                        // In short range the target marker sits at the centre, over the user
                        // marker.
                        Rect targetImageDst = new Rect(canvas_raius - target_radius, canvas_raius - target_radius, canvas_raius + target_radius, canvas_raius + target_radius );
                        canvas.drawBitmap( mTargetImageView, targetImageSrc, targetImageDst, pointPaint);
                    }
                    else
                    {
                        Paint paint = radarPaint;
                        paint.setColor(Color.argb(100, 255, 0, 0));
                        int iWeight = this.radius/16;
                        float radius16 = (iWeight * (rssiRank +1));
                        RectF arc_rect = new RectF( canvas_raius - radius16, canvas_raius - radius16, radius16 + canvas_raius , radius16 + canvas_raius );

                        // A start of -180 with a 180 degree sweep fills only the upper half,
                        // matching the half-height distance overlay.
                        canvas.drawArc( arc_rect, -180.0f, 180.0f, true, paint );

                        Rect distanceImageDst = new Rect( canvas_raius - radius, canvas_raius - radius, canvas_raius + radius, canvas_raius );
                        Rect distanceImageSrc = new Rect(0, 0, mDistanceImageView1.getWidth(), mDistanceImageView1.getHeight());
                        // This overlay covers the top half of the user marker, so the marker is
                        // drawn again afterwards to stay on top.
                        canvas.drawBitmap( mDistanceImageView1, distanceImageSrc, distanceImageDst, imagePaint);

                        // 自機イメージ描画
                        canvas.drawBitmap(mPersonImageView, personImageSrc, personImageDst, imagePaint);

                    }
                    break;

                case SEARCH_MODE_INITIAL:
                default:
                    break;
            }

            mHolder.unlockCanvasAndPost(canvas);
        } catch (Exception e) {
            Log.error(e.getMessage());
            if (canvas != null) mHolder.unlockCanvasAndPost(canvas);
        }

        Log.debug("End");
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder)
    {
        Log.debug("surfaceCreated");
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format,
                               int width, int height)
    {
        Log.debug("surfaceChanged");
        // Recomputes canvas_raius and the radii from the new frame and redraws the initial frame,
        // so the drawing follows any resize.
        initDraw();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder)
    {
        Log.debug("surfaceDestroyed");
    }

}
