/*
 * Drives the ColorBit screen with synthetic camera frames and checks the ID that reaches the
 * script callback. The test registers a back camera, starts the activity with a Serializable
 * callback in its intent, and takes the CBController from the preview surface's holder callbacks.
 * It then calls the surface lifecycle by hand and feeds NV21 frames built by frame(). The callback
 * stores the ID it gets in the volatile field scanned, and the test polls that field while it
 * idles the main looper.
 */
package jp.zaldafen.samplecbr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import java.io.Serializable;
import java.util.HashMap;

import jp.zaldafen.samplecbr.callback.ColorBitCallBackInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;

/**
 * The ColorBit screen decodes a camera frame and hands the IDs it reads to the script's callback.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CBControllerTest {

    /**
     * Volatile because the callback may write it on a thread other than the polling test thread.
     */
    static volatile String scanned;

    /** Answers as a page script does: a data set for the ID read. */
    public static class ScriptAnswer implements ColorBitCallBackInterface, Serializable {
        @Override
        public ColorBitResult call(int codingType, int colorType, String colorCode, Application activity) {
            scanned = colorCode;
            HashMap<String, String> data = new HashMap<String, String>();
            data.put(colorCode, "0,box.png,Box,3");
            return new ColorBitResult(data, 1, 200, "#FF0000", "top");
        }
    }

    @Test
    public void aFrameWithAColourCodeIsReadAndHandedToTheScript() throws Exception {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // Camera 0 is registered as back-facing so that Camera.open(0) and its preview size work
        // under Robolectric.
        ShadowCamera.addCameraInfo(0, back);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ColorBitActivity.class)
                .putExtra("input_name", "item").putExtra("callback", new ScriptAnswer());
        ColorBitActivity activity = Robolectric.buildActivity(ColorBitActivity.class, intent).setup().get();
        SurfaceView infoSurface = (SurfaceView) ((FrameLayout) activity.findViewById(R.id.previewFrame)).getChildAt(0);
        SurfaceHolder holder = infoSurface.getHolder();
        // The first callback on the info surface's fake holder is the controller, which is how the
        // test reaches it.
        CBController controller = (CBController) shadowOf(infoSurface).getFakeSurfaceHolder().getCallbacks().iterator().next();
        // surfaceCreated comes before surfaceChanged, as on a device, and the size comes from the
        // camera's own preview size.
        controller.surfaceCreated(holder);
        Camera camera = Camera.open(0);
        Camera.Size size = camera.getParameters().getPreviewSize();
        controller.surfaceChanged(holder, 0, size.width, size.height);

        scanned = null;
        controller.onPreviewFrame(frame(size.width, size.height, 0), camera);
        // A plain grey frame holds no code, so the callback must not have run.
        assertNull(scanned);

        controller.onPreviewFrame(frame(size.width, size.height, 1), camera);
        long end = System.currentTimeMillis() + 5000;
        // Waits up to 5 s until an ID has arrived and isColorBitQuest is false, idling the main
        // looper so that posted work runs.
        while ((scanned == null || controller.isColorBitQuest) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // red, green, blue: two steps forward in colour order, so ID 0b111
        assertEquals("7", scanned);
    }

    /**
     * A grey NV21 frame with 0, 1 or 2 codes across its middle: red, green and blue cells (ID 7),
     * and for 2 below them blue, green and red (ID 4).
     */
    public static byte[] frame(int w, int h, int codes) {
        // NV21 is a full-size Y plane followed by interleaved V and U at half resolution both
        // ways: for 640×480 that is 307200 + 153600 = 460800 bytes.
        byte[] nv21 = new byte[w * h * 3 / 2];
        // Each triple is read as Y, U, V: index 0 goes to luma, index 2 and index 1 to the V and U
        // bytes.
        int[][] yuv = { { 82, 90, 240 }, { 145, 54, 34 }, { 41, 240, 110 } };
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // Cells are w/6 wide starting at w/4, so for w = 640 x = 160 gives cell 0 and x =
                // 267 gives 642/640 = 1. Integer division truncates toward zero, so x just below
                // w/4 also gives 0, and the x >= w/4 test excludes it.
                int cell = (x - w / 4) * 6 / w;
                // Coloured rows span h/3 to 2h/3. With two codes, rows from h/2 down take the
                // cells in reverse order.
                int[] c = codes > 0 && y >= h / 3 && y < 2 * h / 3 && cell >= 0 && cell < 3 && x >= w / 4
                        ? yuv[codes == 2 && y >= h / 2 ? 2 - cell : cell] : new int[] { 128, 128, 128 };
                nv21[y * w + x] = (byte) c[0];
                // One V,U pair serves each 2×2 block: its row is y/2, and x & ~1 picks the pair's
                // even column.
                int uv = w * h + (y / 2) * w + (x & ~1);
                nv21[uv] = (byte) c[2];
                nv21[uv + 1] = (byte) c[1];
            }
        }
        return nv21;
    }
}
