/*
 * Runs TecRfidSuite against a UFReader joined to the app's RFCOMM socket by the UFReaderLink
 * shadow. Before each test the library opens, claims and enables the UF-2200 and runs the model
 * check, which must report 0. After each test it calls close. Callbacks push codes or tag maps
 * onto one bounded queue. The tests poll it with a 5 s timeout, so a callback that never fires
 * fails as null instead of hanging.
 */
package jp.co.talvito;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import java.util.HashMap;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import jp.co.talvito.callback.ResultCallback;
import jp.co.talvito.model.TagPack;
import jp.co.talvito.standin.UFReader;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The UF-2200 device layer over Bluetooth SPP against the reader stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = UFReaderLink.class)
public class TecRfidSuiteTest {
    private final UFReader reader = new UFReader("UF-2200");
    private final TecRfidSuite lib = TecRfidSuite.getInstance();
    /**
     * Capacity 10; add throws IllegalStateException once ten results are waiting unread.
     */
    private final BlockingQueue<Object> results = new ArrayBlockingQueue<>(10);
    private final ResultCallback result = (code, extended) -> results.add(code);

    @Before
    public void connect() throws Exception {
        // Set before open so the shadow joins the socket to this test's reader.
        UFReaderLink.reader = reader;
        assertEquals(0, lib.open("UF-2200"));
        assertEquals(0, lib.claimDevice("00:11:22:33:44:55", event -> { }));
        assertEquals(0, lib.setDeviceEnabled(true));
        assertEquals(0, lib.enableModelCheckProperty(result));
        assertEquals(0, results.poll(5, TimeUnit.SECONDS));
    }

    @After
    public void close() {
        lib.close();
    }

    @Test
    public void readsOnlyTagsMatchingTheFilter() throws Exception {
        reader.presentTag("E20000000000000000000001");
        reader.presentTag("300000000000000000000002");
        lib.setDataEventEnabled(true);
        // Of the two presented tags, only the one whose ID starts with E2 should come back in the
        // first tag map.
        assertEquals(0, lib.startReadTags("E2", "FF", -1, tags -> results.add(tags), (c, e) -> results.add(c)));
        @SuppressWarnings("unchecked")
        HashMap<String, TagPack> tags = (HashMap<String, TagPack>) results.poll(5, TimeUnit.SECONDS);
        assertEquals(1, tags.size());
        assertEquals(60, tags.get("E20000000000000000000001").getTagRSSI());
        // the read goes on, a cycle every reader turnaround; a cycle's timer thread ends with it
        long timers = timerThreads();
        Thread.sleep(500);
        assertTrue(timerThreads() - timers < 5);
        lib.stopReadTags(result);
    }

    private static long timerThreads() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).count();
    }

    @Test
    public void writingATagThatIsNotInTheFieldFails() throws Exception {
        reader.presentTag("E20000000000000000000002");
        // The 0 only means the command was accepted. The failure arrives later through the
        // callback, because tag ...01 is not in the field and only ...02 is.
        assertEquals(0, lib.writeTagID("E20000000000000000000001", "E20000000000000000000099", 4, -1, null, result));
        assertEquals(CommandAnalyzer.READER_ERROR, results.poll(5, TimeUnit.SECONDS));
        // No EPC was written to any tag.
        assertTrue(reader.getWrittenEpcs().isEmpty());
    }
}
