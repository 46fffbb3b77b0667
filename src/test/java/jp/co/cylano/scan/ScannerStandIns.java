package jp.co.cylano.scan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.view.KeyEvent;

import java.nio.charset.StandardCharsets;

import org.robolectric.RuntimeEnvironment;

/**
 * Hands a read to the device stand-in of the built-in scanner that BaseActivity picks for a
 * Build.MODEL, as that device would deliver it. Used by the scanner tests and by the start
 * (StartProgram with -Dht.model and -Dht.scan).
 */
public final class ScannerStandIns {

    private ScannerStandIns() {
    }

    /** Makes the device services that some scanners bind to available; call before the app starts. */
    public static void prepare() {
        bindable(new Intent("com.mellerix.barcodemanagerservice.BIND").setPackage("com.mellerix.barcodemanagerservice"),
                new com.mellerix.barcodemanagerservice.BarcodeScannerService());
        bindable(new Intent("com.remote.service.ADDITION").setPackage("com.ralvotec.scannerserver"),
                new com.ralvotec.scannerserver.ScannerServer());
    }

    private static void bindable(Intent intent, IBinder service) {
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                intent, new ComponentName(intent.getPackage(), "Service"), service);
    }

    /**
     * Hands the code to the model's scanner, as Code 128, or else as a symbology the test page's
     * input does not accept (QR Code, or Code 39 where the reader reports no QR). Returns false
     * when the model has no built-in scanner.
     */
    public static boolean handIn(Activity page, String model, String code, boolean code128) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        if (model.contains("BHT1600")) {
            app.sendBroadcast(new Intent("com.mellerix.barcodebaseapi.PASS_DATA_2_APP")
                    .putExtra("Decoder_Data", code).putExtra("Decoder_CodeType", code128 ? 73 : 111));
        } else if (model.contains("RS30") || model.contains("RS31") || model.contains("RS35")) {
            com.cipherlab.barcode.ReaderManager.handIn(code128 ? "Code 128" : "Code 39", code);
        } else if (model.startsWith("BHT")) {
            com.mellerix.barcodemanagerservice.BarcodeScannerService.handIn(code, code128 ? "K" : "Q", code128 ? "]C0" : "]Q1");
        } else if (model.contains("FZ-N1")) {
            com.panasonic.toughpad.android.api.barcode.BarcodeReader.handIn(code128 ? "code128" : "qrcode",
                    code.getBytes("Shift_JIS"));
        } else if (model.contains("DT-X400") || model.contains("IT-G400") || model.contains("IT-G600")) {
            jp.casio.ht.devicelibrary.ScannerLibrary.handIn(app, code.getBytes("Shift_JIS"), code128 ? 4 : 21);
        } else if (model.contains("BTA700") || model.contains("DX-A") || model.contains("BTA500")) {
            com.keyence.autoid.sdk.scan.ScanManager.handIn(code128 ? "Code128" : "QRCode", code);
        } else if (model.contains("h33")) {
            com.ralvotec.scannerserver.ScannerServer.handIn(app, code128 ? 91 : 105, code);
        } else if (model.contains("ET-L10")) {
            app.sendBroadcast(new Intent("android.intent.action.SCANRESULT").putExtra("value", code)
                    .putExtra("type", (int) (code128 ? 'j' : 's')));
        } else if (model.contains("CN80") || model.contains("CT60")) {
            com.honeywell.aidc.BarcodeReader.handIn(code128 ? "j" : "s", code);
        } else if (model.contains("C72") || model.contains("C71")) {
            // The decoder reads while the trigger key is held.
            page.onKeyDown(139, new KeyEvent(KeyEvent.ACTION_DOWN, 139));
            com.zebra.adc.decoder.Barcode2DWithSoft.handIn(code);
        } else if (model.contains("MC20")) {
            com.symbol.emdk.barcode.Scanner.handIn(code128 ? com.symbol.emdk.barcode.ScanDataCollection.LabelType.CODE128
                    : com.symbol.emdk.barcode.ScanDataCollection.LabelType.QRCODE, code);
        } else if (model.contains("AUTOID9N") || model.contains("CRUISE Ge")) {
            app.sendBroadcast(new Intent("com.android.server.scannerservice.broadcast").putExtra("scannerdata", code));
        } else if (model.contains("MC93")) {
            app.sendBroadcast(new Intent("jp.co.cylano.zebra.action").putExtra("com.symbol.datawedge.data_string", code)
                    .putExtra("com.symbol.datawedge.label_type", code128 ? "LABEL-TYPE-CODE128" : "LABEL-TYPE-QRCODE"));
        } else {
            return false;
        }
        return true;
    }

    /** A Bluebird scanner's decoded-data broadcast; these come on any model. */
    public static void bluebird(String code) {
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent("kr.co.bluebird.android.bbapi.action.BARCODE_CALLBACK_DECODING_DATA")
                        .putExtra("EXTRA_BARCODE_DECODING_DATA", code.getBytes(StandardCharsets.US_ASCII))
                        .putExtra("EXTRA_INT_DATA2", 10));
    }
}
