/*
 * Checks three script objects from one served page: AIOIController against a local socket gateway,
 * ARSimpleController through the ARSimpleActivity it starts, and ColorBit through
 * ColorBitActivity. openScriptPage serves job.js with a one-line page and opens it from the start
 * page. call then runs one of the script's global functions in the page's Rhino scope, global
 * reads a script variable as a string, and await idles the main looper until a condition holds.
 * setUp clears AIOISocketController's static instance and opens a gateway; tearDown releases the
 * controller and stops the server and the gateway.
 */
package jp.co.cylano.ht.script.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import javax.microedition.khronos.opengles.GL10;

import devices.AioiGateway;
import jp.co.cylano.ht.PageServerSupport;
import jp.co.cylano.ht.activity.imp.ActivityDataMethodImpl;
import jp.co.cylano.ht.activity.logicactivity.BaseActivity;
import jp.co.cylano.ht.application.GlobeApplication;
import jp.co.jaltavik.ar.artoolkit.Camera.CameraSurface;
import jp.pelveno.ar.arSample.ARSimpleActivity;
import jp.pelveno.ar.arSample.bean.ARParams;
import jp.zaldafen.samplecbr.CBController;
import jp.zaldafen.samplecbr.CBControllerTest;
import jp.zaldafen.samplecbr.ColorBitActivity;
import jp.zaldafen.samplecbr.R;
import pageserver.PageServer;
import snjp.com.aioi.socket.AIOISocketController;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.ScriptableObject;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

/**
 * The script objects AIOIController (against the gateway stand-in), ARSimpleController (native tracker stand-in)
 * and ColorBit (decoder stand-in).
 */
@RunWith(RobolectricTestRunner.class)
public class SensorAndMarkerScriptTest {
    /**
     * Page server for this test, serving files/job.js and pages/job.page.
     */
    private PageServer server;
    private GlobeApplication app;
    /**
     * Socket gateway the AIOI controller connects to. Its received list and connection state are
     * what the sensor test checks.
     */
    private AioiGateway gateway;

    @Before
    public void setUp() throws Exception {
        PageServerSupport.resetSingletons();
        // The controller is kept in a static field, so clearing it makes each test build a new one
        // that reads this test's AIOI.xml.
        ReflectionHelpers.setStaticField(AIOISocketController.class, "socketController", null);
        server = PageServerSupport.startServer();
        app = (GlobeApplication) RuntimeEnvironment.getApplication();
        PageServerSupport.pointAt(app, server);
        // Created with 0 and later asked for getPort, which the sensor test writes into AIOI.xml.
        gateway = new AioiGateway(0);
    }

    @After
    public void tearDown() {
        // The controller is released before the gateway stops; buildAIOISocketController is called
        // here even in tests that never used AIOI.
        AIOISocketController.buildAIOISocketController().release();
        server.stop();
        gateway.stop();
    }

    private BaseActivity openScriptPage(String script) throws Exception {
        Files.write(server.getRoot().resolve("files/job.js"), script.getBytes(StandardCharsets.UTF_8));
        // The page's url job matches getData("job"), and its single ScriptFile line names job.js.
        Files.write(server.getRoot().resolve("pages/job.page"), ("Page url=job fg=000000 bg=FFFFFF bitmap=1\n"
                + "Setting name=ScriptFile value=job.js\n"
                + "Text mode=0 size=1 x=1 y=1 value=\"Job\" fg=000000 bg=FFFFFF\n").getBytes(StandardCharsets.UTF_8));
        Activity start = PageServerSupport.followReply(PageServerSupport.launch(app), 20000);
        assertNotNull(server.log.toString(), start);
        ((ActivityDataMethodImpl) start).getData("job", start);
        Activity page = PageServerSupport.followReply(start, 20000);
        assertNotNull(server.log.toString(), page);
        return (BaseActivity) page;
    }

    /**
     * The script is fetched and run only after the page appears, so this waits until the named
     * global is a Rhino Function. If it never appears within 15 s, globe.get does not return a
     * Function and the cast fails.
     */
    private static Object call(BaseActivity page, String function) throws InterruptedException {
        // the page's script is fetched and run after the page is up
        await(() -> page.jsExecution.getGlobe().get(function, page.jsExecution.getGlobe()) instanceof Function);
        ScriptableObject globe = page.jsExecution.getGlobe();
        // Context.enter attaches a Rhino context to this thread, and the finally block always
        // exits it, even when the script function throws.
        org.mozilla.javascript.Context cx = org.mozilla.javascript.Context.enter();
        try {
            // The function gets the page's global scope as both scope and this, and no arguments.
            return ((Function) globe.get(function, globe)).call(cx, globe, globe, new Object[0]);
        } finally {
            org.mozilla.javascript.Context.exit();
        }
    }

    private static String global(BaseActivity page, String name) {
        ScriptableObject globe = page.jsExecution.getGlobe();
        // String.valueOf turns whatever the scope holds into text, so a script string '4' compares
        // equal to "4".
        return String.valueOf(globe.get(name, globe));
    }

    /**
     * Polls every 20 ms for at most 15 s and returns silently on timeout; each caller asserts the
     * condition again afterwards.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void sensorReadingsReachTheListenerAndADisconnectGivesCallback4() throws Exception {
        // AIOI.xml in the download folder, pointing at the gateway: the app connects on start
        Path xml = app.getFilesDir().toPath().resolve("htClient/AIOI.xml");
        Files.createDirectories(xml.getParent());
        // Copies the AIOI.xml template and swaps its port 9400 for the gateway's port, so the
        // controller connects to this test's gateway.
        Files.write(xml, new String(Files.readAllBytes(Paths.get("stubs/aioi/AIOI.xml")), StandardCharsets.UTF_8)
                .replace("port=\"9400\"", "port=\"" + gateway.getPort() + "\"").getBytes(StandardCharsets.UTF_8));
        BaseActivity page = openScriptPage("var loaded = 0; var reading = '';\n"
                + "var aioi = new AIOIController(PageUtils);\n"
                + "function onLoad(code) { loaded = '' + code; }\n"
                + "function onSensor(address, type, unit, value) { reading = [address, type, unit, value].join('|'); }\n"
                + "function reload() { aioi.load('onLoad'); }\n"
                + "function go() { aioi.sendGoCommand('0001', 3, 25); }\n"
                + "function sensors() { return aioi.getAllSensor(); }\n"
                + "aioi.setOnSensorListener('onSensor');\n"
                + "aioi.load('onLoad');\n");
        await(gateway::isConnected);
        // The gateway must have received this command during the connect set off by aioi.load.
        assertTrue(gateway.received.toString(), gateway.received.contains("G0001oA1001002"));
        assertTrue(String.valueOf(call(page, "sensors")).contains("0002"));

        // The listener is expected to get the reading's address, type, unit and value, joined with
        // | by onSensor.
        gateway.sendSensor("t0001000A1x0123456");
        await(() -> !"".equals(global(page, "reading")));
        assertEquals("0001|t|AD|123,456", global(page, "reading"));

        call(page, "go");
        // sendGoCommand('0001', 3, 25) must put this exact command on the socket.
        await(() -> gateway.received.contains("G0001oA1002503"));
        assertTrue(gateway.received.toString(), gateway.received.contains("G0001oA1002503"));

        gateway.disconnect();
        // Closing the connection from the gateway side is expected to call onLoad with 4.
        await(() -> "4".equals(global(page, "loaded")));
        assertEquals("4", global(page, "loaded"));

        call(page, "reload");
        // Calling load again reconnects, and onLoad gets 1.
        await(() -> "1".equals(global(page, "loaded")));
        assertEquals("1", global(page, "loaded"));
        assertTrue(gateway.isConnected());
    }

    @Test
    public void markerSeenByTheTrackerReachesTheARCallback() throws Exception {
        BaseActivity page = openScriptPage("var marker = '';\n"
                + "var ar = new ARSimpleController(PageUtils);\n"
                + "ar.setMarker('5,12'); ar.setMarkerSize(80); ar.setColors('1,0,0,0.5');\n"
                + "ar.setMarkerPionter('0,0,0'); ar.setVertexPointer('-20,20,0,20,20,0,-20,-20,0,20,-20,0');\n"
                + "ar.setARCallBack('onMarker');\n"
                + "function onMarker(m) { marker = m; }\n"
                + "function startAR() { ar.start(); }\n");
        call(page, "startAR");
        shadowOf(Looper.getMainLooper()).idle();
        // ar.start() launches ARSimpleActivity. Its intent carries an ARParams extra named
        // ARParam, holding the script's marker list and size.
        Intent intent = shadowOf(page).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(ARSimpleActivity.class.getName(), intent.getComponent().getClassName());
        ARParams params = (ARParams) intent.getSerializableExtra("ARParam");
        assertEquals("5,12", params.getMarkers());
        assertEquals(80, params.getMarkerSize());

        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // Registers a back-facing camera 0, which the AR surface needs in order to open a camera.
        ShadowCamera.addCameraInfo(0, back);
        ARSimpleActivity ar = Robolectric.buildActivity(ARSimpleActivity.class, intent).setup().get();
        // the camera surface appears: the camera opens and the tracker gets its parameters
        CameraSurface surface = ReflectionHelpers.getField(ar, "camSurface");
        SurfaceHolder holder = surface.getHolder();
        surface.surfaceCreated(holder);
        surface.surfaceChanged(holder, 0, 640, 480);
        Camera camera = ReflectionHelpers.getField(surface, "camera");
        // The preview size the camera reports decides the size of the marker frame fed in below.
        Camera.Size size = camera.getParameters().getPreviewSize();

        GLSurfaceView glView = ReflectionHelpers.getField(ar, "glView");
        GLSurfaceView.Renderer renderer = ReflectionHelpers.getField(glView, "mRenderer");
        // A GL10 proxy lets the renderer run without a GL context: methods returning int get 0 and
        // all others get null.
        GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class},
                (proxy, method, args) -> method.getReturnType() == int.class ? 0 : null);
        // no frame yet: no marker reaches the script
        renderer.onDrawFrame(gl);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", global(page, "marker"));

        // A frame carrying id 12, then one draw, is expected to reach onMarker as the JSON
        // [{"1":12}].
        shadowOf(camera).invokePreviewCallback(markerFrame(size.width, size.height, 12));
        renderer.onDrawFrame(gl);
        await(() -> !"".equals(global(page, "marker")));
        assertEquals("[{\"1\":12}]", global(page, "marker"));
    }

    @Test
    public void colorBitScriptAnswersAFrameOfTwoCodesBesideThePreviewAndTheNextFrameIsRead() throws Exception {
        BaseActivity page = openScriptPage("var ids = '';\n"
                + "var cb = new ColorBit(PageUtils);\n"
                + "cb.setOnScanFinishedListener('onColorBit');\n"
                + "function onColorBit(read) { ids = read; cb.showColorBitInfo(JSON.stringify({name: read, value: '0,T-' + read + ',3,A'})); }\n"
                + "function startColorBit() { cb.startColorBit('Close', 5); }\n");
        call(page, "startColorBit");
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        // startColorBit launches ColorBitActivity; the started intent is used to build it.
        ColorBitActivity colorBit = Robolectric.buildActivity(ColorBitActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
        SurfaceView infoSurface = (SurfaceView) ((FrameLayout) colorBit.findViewById(R.id.previewFrame)).getChildAt(0);
        // The info overlay is the first child of previewFrame, and the CBController is found as
        // the first callback registered on its holder.
        CBController controller = (CBController) shadowOf(infoSurface).getFakeSurfaceHolder().getCallbacks().iterator().next();
        controller.surfaceCreated(infoSurface.getHolder());
        Camera camera = ReflectionHelpers.getField(controller, "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The controller is told the surface has the camera's own preview size.
        controller.surfaceChanged(infoSurface.getHolder(), 0, size.width, size.height);
        // the overlay surface gives a canvas, as a device's does
        ReflectionHelpers.setField(shadowOf(infoSurface), "fakeSurfaceHolder", new ShadowSurfaceView.FakeSurfaceHolder() {
            @Override
            public Canvas lockCanvas() {
                return new Canvas(Bitmap.createBitmap(size.width, size.height, Bitmap.Config.ARGB_8888));
            }
        });

        // codes 7 and 4: the glasses screen hands the script the last one, and shows its answer
        shadowOf(camera).invokePreviewCallback(CBControllerTest.frame(size.width, size.height, 2));
        LinearLayout beside = (LinearLayout) colorBit.findViewById(R.id.linearLayout_right_top);
        // Waits until the info panel beside the preview has content and isColorBitQuest is false
        // again.
        await(() -> beside.getChildCount() > 0 && !controller.isColorBitQuest);
        assertEquals("4", global(page, "ids"));
        assertFalse(controller.isColorBitQuest);
        // T-4 is the second comma-separated field of the value onColorBit built from the id 4.
        assertEquals("T-4", ((TextView) beside.findViewById(R.id.targetNO_val)).getText().toString());

        // A second frame is read after the first answer and gives the id 7 to the script.
        shadowOf(camera).invokePreviewCallback(CBControllerTest.frame(size.width, size.height, 1));
        await(() -> "7".equals(global(page, "ids")));
        assertEquals("7", global(page, "ids"));
    }

    /** NV21 frame of a barcode marker: dark 5x5 border cells, the id's 9 bits in the 3x3 inside (dark = 1). */
    private static byte[] markerFrame(int width, int height, int id) {
        // NV21 size is width*height*3/2. Only the first width*height luma bytes are written, and
        // the chroma bytes stay 0.
        byte[] frame = new byte[width * height * 3 / 2];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // row and col split the frame into a 5x5 grid; at a height of 480, y = 100 gives
                // row 1.
                int row = y * 5 / height;
                int col = x * 5 / width;
                // Inner cell index (row-1)*3+(col-1) runs from 0 to 8 and reads bit 8 - index, so
                // the top-left inner cell holds the highest bit. For id 12 (binary 000001100),
                // indices 5 and 6 are dark.
                boolean dark = row == 0 || row == 4 || col == 0 || col == 4
                        || ((id >> (8 - ((row - 1) * 3 + (col - 1)))) & 1) == 1;
                frame[y * width + x] = (byte) (dark ? 0 : 255);
            }
        }
        return frame;
    }
}
