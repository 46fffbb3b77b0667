package jp.co.jaltavik.ar.artk.render;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Helpers for the OpenGL ES objects.
 */
public class RenderUtils {

    /**
     * Copies the array into a direct buffer in native byte order, as glVertexPointer needs, and
     * rewinds it to the start.
     */
    public static FloatBuffer buildFloatBuffer(float[] array) {
        FloatBuffer buffer = ByteBuffer.allocateDirect(array.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(array);
        buffer.position(0);
        return buffer;
    }
}
