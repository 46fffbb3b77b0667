package jp.co.jaltavik.ar.artk.render;

/**
 * A cube of the given edge length at a position in marker coordinates.
 */
public class Cube {
    private final float size;
    private final float x;
    private final float y;
    private final float z;

    public Cube(float size, float x, float y, float z) {
        this.size = size;
        this.x = x;
        this.y = y;
        this.z = z;
    }
}
