/*
 * Shape contract: the builder sets colour, offset and scale, then the renderer calls draw.
 */
package jp.co.jaltavik.ar.artk.render.object;

import javax.microedition.khronos.opengles.GL10;

public interface ISimpleObject {

    public void draw(GL10 gl); //描画ルーチン

    public void setColorArray(float[] colors); //色

    public void setScale(float x, float y); //サイズ

    public void setOffset(float x, float y); //オフセット
}
