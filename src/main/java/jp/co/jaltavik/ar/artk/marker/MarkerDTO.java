/*
 * Holds one marker's drawing settings; RenderObjectBuilder copies its render type, colour, X/Y
 * offset and X/Y scale onto the shape it draws.
 */
package jp.co.jaltavik.ar.artk.marker;

import jp.co.jaltavik.ar.artk.render.RenderObjectType;

public class MarkerDTO {
    public int markerId;

    public RenderObjectType renderType = RenderObjectType.PLANE;

    public float[] colors = {1.0f, 0.0f, 0.0f, 0.5f};
    public float lineWidth = 5.0f;
    public float size = 80f;

    public float offsetX = 0;
    public float offsetY = 0;
    public float offsetZ = 0;

    public float scaleX = 1.0f;
    public float scaleY = 1.0f;
}
