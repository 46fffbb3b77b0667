/*
 * Four opaque RGBA colour presets.
 */
package jp.co.jaltavik.ar.artk.render;

public enum ObjectColor {
    //RGBA
    RED(1.0f,0.0f,0.0f,1.0f),
    GREEN(0.0f,1.0f,0.0f,1.0f),
    BLUE(0.0f,0.0f,1.0f,1.0f),
    YELLOW(1.0f,1.0f,0.0f,1.0f);

    /**
     * This initialiser runs once per constant, so each constant gets its own array; getColorArray
     * returns that array without copying it, so writing to it changes the preset.
     */
    private float[] colors = {1.0f, 0.0f, 0.0f, 0.5f};

    private ObjectColor(float r, float g, float b, float a) {
        colors[0] = r;
        colors[1] = g;
        colors[2] = b;
        colors[3] = a;
    }

    public float[] getColorArray() {
        return this.colors;
    }
}
