/*
 * Builds the vertex buffer for a centred square whose side is rate, in the same corner order as
 * LineBox, and keeps texture-number and UV-buffer fields alongside it.
 */
package jp.co.jaltavik.ar.artk.render.object;

import java.io.InputStream;
import java.nio.FloatBuffer;

import jp.co.jaltavik.ar.artk.render.RenderUtils;

public class Picture2d {

    protected int mTextureNo;

    private FloatBuffer mVertexBuffer;
    private FloatBuffer mUVBuffer;

    public Picture2d(float rate,InputStream imgfile) {
        setArrays(rate,imgfile);
    }

    /**
     * A rate of 80 gives corners at ±40 on x and y, with z at 0.
     */
    private void setArrays(float rate,InputStream imgfile) {
        float[] vertices = {
                -rate / 2f, rate / 2f, 0.0f,
                -rate / 2f, -rate / 2f, 0.0f,
                rate / 2f, -rate / 2f, 0.0f,
                rate / 2f, rate / 2f, 0.0f,
        };

		/*
		 * 各配列を FloatBufferに変換
		 * OpenGLESの描画関数であるglDrawArraysでは、描画する頂点座標データから
		 * 色、テクスチャ等の色々な配列をFloatBufferで渡す必要がある。
		 */
        mVertexBuffer = RenderUtils.buildFloatBuffer(vertices);
    }
}
