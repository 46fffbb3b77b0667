/*
 * Draws a square outline centred on the origin, built once from a side length, using the colour,
 * offset and scale set before draw. The translation and scale are applied to the current modelview
 * and are not restored afterwards.
 */
package jp.co.jaltavik.ar.artk.render.object;

import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

import jp.co.jaltavik.ar.artk.render.RenderUtils;

public class LineBox implements ISimpleObject {

    private FloatBuffer mVertexBuffer;

    private float[] colors = { 1.0f, 0.0f, 0.0f, 0.5f };
    private float lineWidth = 5.0f;

    public float offsetX = 0;
    public float offsetY = 0;
    public float offsetZ = 0;

    public float scaleX = 1.0f;
    public float scaleY = 1.0f;

    /**
     * Leaves the vertex buffer null; setSize must run before draw.
     */
    public LineBox() {

    }

    /**
     * 矩形 size x size
     * @param size
     */
    public LineBox(float size) {
        setSize(size);
    }

    /**
     * 矩形 size x size
     * @param size
     */
    public void setSize(float size) {
        setArrays(size);
    }

    public void setColorArray(float[] colors) {
        this.colors = colors;
    }

    public void setScale(float x, float y) {
        this.scaleX = x;
        this.scaleY = y;
    }

    public void setOffset(float x, float y) {
        this.offsetX = x;
        this.offsetY = y;
    }

    /**
     * バッファスペースの生成
     * @param rate
     */
    private void setArrays(float rate) {
        // The corners run around the perimeter: top-left, bottom-left, bottom-right, top-right. A
        // side of 80 puts them at ±40.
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

    /**
     * 描画処理
     */
    @Override
    public void draw(GL10 gl) {
        // colors needs at least four entries, read as RGBA.
        gl.glColor4f(colors[0], colors[1], colors[2], colors[3]);
        gl.glVertexPointer(3, GL10.GL_FLOAT, 0, mVertexBuffer);
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);

        // オフセット
        gl.glTranslatef(offsetX, offsetY, 0.0f);

        //拡縮
        gl.glScalef(scaleX, scaleY, 1.0f);

        // ライン
        gl.glLineWidth(lineWidth);

        // The offset is applied before the scale, so the offset itself is not scaled: with scale 2
        // and offset 10, the right edge moves from 40 to 90. GL_LINE_LOOP closes the outline back
        // to the first corner.
        gl.glDrawArrays(GL10.GL_LINE_LOOP, 0, 4);

        gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
    }
}
