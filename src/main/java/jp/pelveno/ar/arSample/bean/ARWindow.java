package jp.pelveno.ar.arSample.bean;

import java.io.Serializable;

/**
 * Position of the AR window on the screen, in pixels from the centre offsets that
 * ARSimpleActivity works out. Nothing sets it, so the window stays at 0,0.
 */
public class ARWindow implements Serializable {
    private int x;
    private int y;

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }
}
