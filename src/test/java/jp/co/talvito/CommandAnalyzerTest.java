/*
 * Gives CommandAnalyzer the CommandBean for the command in flight plus one reply, then checks the
 * AplResultBean it produces. A reply to another command yields null. A reply with an e: field
 * yields READER_ERROR and an empty tag list. Barcode data is cut by its stated length, so
 * separators inside it survive.
 */
package jp.co.talvito;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import java.nio.charset.StandardCharsets;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Replies that are not the plain success case: another command's reply, reader errors, data with commas. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CommandAnalyzerTest {

    /**
     * Every bean here passes null as the third argument and 3000 as the last.
     */
    private static CommandBean bean(String command, CommandBean.CommandType type, CommandBean.CallBackType callback) {
        return new CommandBean(command, type, null, callback, 3000);
    }

    @Test
    public void keepsTheCommandInFlightUntilItsOwnReplyAndReportsReaderErrors() {
        CommandBean battery = bean("BT;", CommandBean.CommandType.CommandTypeGetBatteryLevel,
                CommandBean.CallBackType.CallBackTypeBatteryLevelCallback);
        // An MV reply while BT is in flight is not its reply: null means no result for this
        // command yet.
        assertNull(new CommandAnalyzer(battery, "MV,d:V01,r:00").analyze());
        AplResultBean level = new CommandAnalyzer(battery, "BT,d:0000000000,00000000,b:00000028,r:00").analyze();
        assertEquals(0, level.getResultCode());
        assertEquals(40, level.getIntData());

        CommandBean read = bean("TD,f:01;", CommandBean.CommandType.CommandTypeReadTagID,
                CommandBean.CallBackType.CallBackTypeResultTagCallbackHandler);
        // The byte-array constructor, with null and zeros for its remaining arguments.
        AplResultBean waveOff = new CommandAnalyzer(read, "TD,e:15".getBytes(StandardCharsets.US_ASCII),
                null, 0, 0, 0, 0).analyze();
        assertEquals(CommandAnalyzer.READER_ERROR, waveOff.getResultCode());
        // The e:15 value, read as hex, becomes the extended code 0x15.
        assertEquals(0x15, waveOff.getResultCodeExtended());
        assertEquals(0, waveOff.getTagList().size());
    }

    @Test
    public void barcodeDataIsCutByItsLength() {
        CommandBean barcode = bean("BR,f:01;", CommandBean.CommandType.CommandTypeStartReadBarcode,
                CommandBean.CallBackType.CallBackTypeStartReadBarcodeCallback);
        // The 5 after Q is the data length. The next five characters, A,B:C, are taken whole even
        // though they contain a comma and a colon, the separators the reply itself uses.
        AplResultBean code = new CommandAnalyzer(barcode, "BR,d:Q:5:A,B:C,r:00").analyze();
        assertEquals("A,B:C", code.getBarcodeData().get("Barcode"));
        assertEquals("Q", code.getBarcodeData().get("Type"));
        assertEquals(0, code.getResultCode());
    }
}
