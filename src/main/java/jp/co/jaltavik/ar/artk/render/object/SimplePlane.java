/*
 * Draws a filled square centred on the origin as a four-vertex triangle strip, using the colour,
 * offset and scale set beforehand. Vertices come either from a side length or from setVertices,
 * and setMarkerPointer can also set a Z offset. The translation and scale are left on the current
 * modelview after drawing.
 */
package jp.co.jaltavik.ar.artk.render.object;

import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

import jp.co.jaltavik.ar.artk.render.RenderUtils;

public class SimplePlane implements ISimpleObject {

    private FloatBuffer mVertexBuffer;

    private float[] vertices;
    private float[] markerPointers;

    private float[] colors = { 1.0f, 0.0f, 0.0f, 0.5f };
    private float lineWidth = 5.0f;

    public float offsetX = 0;
    public float offsetY = 0;
    public float offsetZ = 0;

    public float scaleX = 1.0f;
    public float scaleY = 1.0f;

    /**
     * Leaves the vertex buffer null until setSize or setVertices runs.
     */
    public SimplePlane() {

    }

    /**
     * 矩形 size x size
     * @param size
     */
    public SimplePlane(float size) {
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
        // The order top-left, top-right, bottom-left, bottom-right makes the strip's triangles
        // (0,1,2) and (1,2,3) cover the square. This local array shadows the vertices field.
        float[] vertices = {
                -rate / 2f, rate / 2f, 0.0f,
                rate / 2f, rate / 2f, 0.0f,
                -rate / 2f, -rate / 2f, 0.0f,
                rate / 2f, -rate / 2f, 0.0f,
        };

		/*
		 * 各配列を FloatBufferに変換
		 * OpenGLESの描画関数であるglDrawArraysでは、描画する頂点座標データから
		 * 色、テクスチャ等の色々な配列をFloatBufferで渡す必要がある。
		 */
        mVertexBuffer = RenderUtils.buildFloatBuffer(vertices);
    }

    public void setColors(float[] colors) {
        this.colors = colors;
    }

    /**
     * Needs at least three values and sets X, Y and Z; a later setOffset changes only X and Y, so
     * the Z value set here persists.
     */
    public void setMarkerPointer(float[] markpointers) {
        this.offsetX = markpointers[0];
        this.offsetY = markpointers[1];
        this.offsetZ = markpointers[2];
    }

    /**
     * draw always reads four vertices, so this array needs at least 12 floats.
     */
    public void setVertices(float[] vertices) {
        this.vertices = vertices;
        mVertexBuffer = RenderUtils.buildFloatBuffer(vertices);
    }

    /**
     * 描画処理
     */
    @Override
    public void draw(GL10 gl) {
        gl.glColor4f(colors[0], colors[1], colors[2], colors[3]);
        gl.glVertexPointer(3, GL10.GL_FLOAT, 0, mVertexBuffer);
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);

        // オフセット
        gl.glTranslatef(offsetX, offsetY, offsetZ);

        //拡縮
        gl.glScalef(scaleX, scaleY, 1.0f);

        // ライン
        gl.glLineWidth(lineWidth);

        //描画
        gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);

        gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
    }
}
