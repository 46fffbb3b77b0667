/*
 * Renders an OpenGL ES 1.0 augmented-reality overlay. Each frame clears the buffers and sets a
 * projection, either the native ARToolKit matrix or a fixed perspective chosen by the model
 * number. When the native side reports a nearest marker, it draws a SimplePlane posed by that
 * marker's matrix. While a marker stays visible, it also builds a small JSON array from the
 * activity's markArr and posts it to the activity's backInterface callback, at most once every
 * CALLINTERTIME milliseconds. The activity passed in must be an ARSimpleActivity, because drawMark
 * casts it on every frame.
 */
package jp.pelveno.ar.arSample;

import android.app.Activity;
import android.app.Application;
import android.opengl.GLES10;
import android.opengl.GLSurfaceView;
import android.opengl.GLU;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import jp.co.jaltavik.ar.artk.render.Cube;
import jp.co.jaltavik.ar.artk.render.object.LineBox;
import jp.co.jaltavik.ar.artk.render.object.SimplePlane;
import jp.co.jaltavik.ar.artoolkit.ARNative.NativeInterface;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ARSimpleRenderer implements GLSurfaceView.Renderer{

    private Activity activity ;

    /**
     * Minimum gap in milliseconds between two result callbacks, so a marker held in view for 5
     * seconds triggers about three posts rather than one per frame.
     */
    static final long CALLINTERTIME = 2000;

    private Cube cube = new Cube( 40.0f, 0.0f, 0.0f, 20.0f );
    private LineBox lineBox = new LineBox( 80.0f );
    //für den EpsonBT
    private boolean isEpsonBT = true;
    private SimplePlane sPlane = null;
    private long scanTime = 0;
    private int epsonBTModelNumber = 300;
    /**
     * Placeholder size until onSurfaceChanged replaces it; drawMark divides width by height for
     * the perspective aspect.
     */
    private float screenWidth = 1280;
    private float screenHeight = 720;

    /**
     * The three arrays are handed straight to a 40-unit SimplePlane, which is the only object
     * drawMark renders.
     */
    public ARSimpleRenderer(Activity activity,float[] colors,float markerPointer[],
                            float vertexPointer[],boolean isEpsonBT,int epsonBTModelNumber) {
        this.activity = activity;
        sPlane = new SimplePlane(40.0f);
        sPlane.setColors(colors);
        sPlane.setMarkerPointer(markerPointer);
        sPlane.setVertices(vertexPointer);
        this.isEpsonBT = isEpsonBT;
        this.epsonBTModelNumber = epsonBTModelNumber;

    }

    @Override
    public void onSurfaceCreated(GL10 unused, EGLConfig config) {
        // 背景色を設定する。
        GLES10.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {

        // The size is kept because the fixed-perspective branches in drawMark compute their aspect
        // and field of view from it.
        GLES10.glViewport(0, 0, width, height);
        this.screenWidth = width;
        this.screenHeight = height;

    }


    @Override
    public void onDrawFrame(GL10 gl) {
        drawMark(gl);
    }


    /**
     * Runs on the GL thread for every frame; a frame with no marker, or with a null marker matrix,
     * shows only the cleared background.
     */
    private void drawMark(GL10 gl)
    {
        // 背景をクリアする。
         gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);

        //---装飾のデータを取得する
        Integer[] markArr = ((ARSimpleActivity)this.activity).markArr;

        // 射影行列をARToolKitから取得する。
        float[] projMatrix = NativeInterface.nativeGetProjectionMatrix();

        // 射影行列を適用する。
        gl.glMatrixMode( GL10.GL_PROJECTION );
        // With the flag false, the camera projection from the native tracker is used as is, so the
        // plane lines up with the camera image.
        if( this.isEpsonBT == false ) {
            gl.glLoadMatrixf( projMatrix, 0 );
        }else{
            // Model 2000 uses a fixed 20 degree vertical field of view; at 1280x720 the aspect is
            // about 1.78, with clip planes at 10 and 5000.
            if( this.epsonBTModelNumber == 2000 ){

                gl.glLoadIdentity();

                double fovy = 20;
                float aspect = screenWidth / screenHeight;
                float near = 10f;
                float far = 5000;

                double dy = Math.tan(Math.toRadians(fovy / 2));
                GLU.gluPerspective(gl, (float)fovy, aspect, near, far);

            }else if( this.epsonBTModelNumber == 300 ){

                gl.glLoadIdentity();

                // Model 300 scales the field of view by height over width, e.g. 720 * 20 / 1280 =
                // 11.25 degrees. Any other model number leaves the projection matrix as it was.
                float fovy = screenHeight * 20.0f / screenWidth;
                float aspect = screenWidth / screenHeight;
                float near = 10f;
                float far = 5000;

                GLU.gluPerspective(gl, fovy, aspect, near, far);
                // Moves the eye 53 units along negative x while still looking down negative z,
                // shifting the whole view sideways without turning it.
                GLU.gluLookAt(gl,-53.0f, 0.0f, 0.0f, -53.0f, 0.0f, -1.0f, 0.0f, 1.0f, 0.0f);
            }
        }

        gl.glEnable( GL10.GL_DEPTH_TEST );

        // 有効マーカーを取得する。
        int nearestMarkerId = NativeInterface.nativeGetNearestMarkerId();
        // A negative id means no marker was found this frame, so nothing is drawn and no callback
        // is posted.
        if ( nearestMarkerId >= 0) {

            // マーカーの変換行列を計算する。
            float markerMatrix[] = NativeInterface.nativeGetMarkerMatrix( nearestMarkerId );
            if ( markerMatrix == null) {
                return;
            }

            // モデルビュー行列を設定する
            gl.glMatrixMode( GL10.GL_MODELVIEW );
            // Loading the marker pose as the modelview matrix places the plane in the marker's own
            // coordinates.
            gl.glLoadMatrixf( markerMatrix, 0 );

            if( isEpsonBT && this.epsonBTModelNumber == 2000 ){
                // Only model 2000 in the flagged mode shifts the plane 45 units down along the
                // marker's y axis.
                gl.glTranslatef( 0.0f, -45.0f, 0.0f );
            }

            // 描画する。
            sPlane.draw(gl);

            // The plane is still drawn every frame; only the callback is throttled. Because
            // scanTime starts at 0, the first detection always passes.
            if( System.currentTimeMillis() - scanTime < CALLINTERTIME ){
                return;
            }
            scanTime = System.currentTimeMillis();
            JSONArray arr = new JSONArray();
            JSONObject obj = new JSONObject();
            try {
                // The resulting text is an array with one object, keyed by nearestMarkerId (the
                // index of the marker as created) and holding that marker's id from markArr.
                obj.put(String.valueOf(nearestMarkerId),markArr[nearestMarkerId]);
                // For nearestMarkerId 1 and markArr[1] of 7, the text becomes [{"1":7}]. If put
                // throws, the array stays empty and "[]" is still sent.
                arr.put(obj);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            ((ARSimpleActivity)this.activity).handler.post(new Runnable() {
                @Override
                public void run() {

                    // This runs on the handler's thread rather than the GL thread, and reads the
                    // array captured when the frame posted it.
                    Application app = activity.getApplication();
                    ((ARSimpleActivity) activity).backInterface.resultCallback(app, arr.toString());
                }
            });

        }

    }



}
