/*
 * Draws, on each GL frame, the shape configured for the marker that the native layer reports as
 * nearest. The projection comes from the tracker or, when isEpsonBT is set, from a fixed
 * perspective picked by epsonBTModelNumber. The modelview comes from the marker pose, and
 * RenderObjectBuilder turns the matching MarkerDTO into the shape.
 */
package jp.co.jaltavik.ar.artk.render;

import android.opengl.GLES10;
import android.opengl.GLSurfaceView;
import android.opengl.GLU;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import jp.co.jaltavik.ar.artk.marker.MarkerDTO;
import jp.co.jaltavik.ar.artk.marker.MarkerManager;
import jp.co.jaltavik.ar.artoolkit.ARNative.NativeInterface;

public class CustomRenderer  implements GLSurfaceView.Renderer {

    private MarkerManager markerMng;

    private boolean isEpsonBT = false;
    private int epsonBTModelNumber = 300;

    //  レンダリングビルダ
    private RenderObjectBuilder roBuilder = new RenderObjectBuilder();

    // 画面サイズ
    private float screenWidth = 1280f;
    /**
     * These defaults apply until onSurfaceChanged stores the real size; the fixed perspectives
     * take their aspect ratio from them.
     */
    private float screenHeight = 720f;

    /**
     * コンストラクタ 普通使用
     * @param markerMng
     */
    public CustomRenderer(MarkerManager markerMng){
        this.markerMng = markerMng;
    }

    /**
     * コンストラクタ BT用 isEpsonBT
     * @param isEpsonBT : boolean
     */
    public CustomRenderer(MarkerManager markerMng, boolean isEpsonBT){
        this.markerMng = markerMng;
        this.isEpsonBT = isEpsonBT;
    }

    /**
     * コンストラクタ BT用 isEpsonBT, EpsonBTModelNumber
     * @param isEpsonBT : boolean
     * @param EpsonBTModelNumber : int
     */
    public CustomRenderer(MarkerManager markerMng, boolean isEpsonBT, int EpsonBTModelNumber){
        this.markerMng = markerMng;
        this.isEpsonBT = isEpsonBT;
        this.epsonBTModelNumber = EpsonBTModelNumber;
    }

    /**
     * 画面生成イベント
     * @param gl
     * @param config
     */
    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config)
    {

        GLES10.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
    }

    /**
     * 画面変更イベント
     * @param gl
     * @param w
     * @param h
     */
    @Override
    public void onSurfaceChanged(GL10 gl, int w, int h)
    {
        GLES10.glViewport(0, 0, w, h);
        screenWidth = w;
        screenHeight = h;
    }

    @Override
    public void onDrawFrame(GL10 gl)
    {
        drawMark(gl);
    }

    /**
     * マーカ表示
     */
    private void drawMark(GL10 gl) {
        //画面初期化
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
        //ARTK Projection処理
        float[] projMat = NativeInterface.nativeGetProjectionMatrix();
        gl.glMatrixMode(GL10.GL_PROJECTION);

        // EPSON対応
        if(!isEpsonBT) {
            gl.glLoadMatrixf(projMat, 0);
        }else{
            // Model numbers other than 2000 and 300 load nothing here, so the projection matrix
            // stays as the previous frame or earlier setup left it.
            if(epsonBTModelNumber == 2000) {
                gl.glLoadIdentity();
                float aspect = screenWidth / screenHeight;
                Math.tan(Math.toRadians(20f / 2));
                GLU.gluPerspective(gl, 20, aspect, 10, 5000f);
            }else if(epsonBTModelNumber == 300){
                gl.glLoadIdentity();
                // The field of view scales with the height-to-width ratio: at 1280x720,
                // 720*20/1280 gives 11.25 degrees, with an aspect of about 1.78.
                GLU.gluPerspective(gl, screenHeight*20/screenWidth, screenWidth/screenHeight, 10f, 5000f);

                // Moves the eye to x = -53 while it still looks straight down -z, which shifts the
                // whole scene 53 units to the right.
                GLU.gluLookAt(gl,-53f,0f,0f,-53f,0f,-1f,0f,1f,0f);
            }
        }

        // Z-Buffer option
        gl.glEnable(GL10.GL_DEPTH_TEST);

        //マーカ取得と描画描定
        int markerId = NativeInterface.nativeGetNearestMarkerId();
        // A negative id means no marker was found, so only the cleared frame is shown.
        if (markerId >= 0) {
            float[] modelViewMat = NativeInterface.nativeGetMarkerMatrix(markerId);
            gl.glMatrixMode(GL10.GL_MODELVIEW);
            // The modelview is reloaded every frame, which discards the translation and scale each
            // shape's draw leaves behind, so they never build up.
            gl.glLoadMatrixf(modelViewMat, 0);

            // The id is expected to be registered in markerMng; otherwise getMarkerDto returns
            // null.
            MarkerDTO mdto = markerMng.getMarkerDto(markerId);
            roBuilder.setMarkerDto(mdto);
            if(isEpsonBT && epsonBTModelNumber == 2000){
                gl.glTranslatef(0f,-45f,0f);
            }
            roBuilder.getRnderObject().draw(gl);
        }
    }
}
