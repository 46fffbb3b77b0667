/*
 * Handles barcode-service broadcasts through the ScanNetiveController interface. SERVICE_CONNECTED
 * sets up the reader to send each decode as "<type name>:<code>". PASS_DATA_2_APP splits that
 * string, maps the library's type name to the app's type key, checks it against the focused
 * input's allowed types, and either posts a ValueSet to store the code or shows a "type not
 * supported" dialog. SOFTTRIGGER_DATA is only decoded as Shift_JIS and logged. The parsing depends
 * on that setup, or on RS30ReaderManager.init, having turned on the type name and the ':'
 * delimiter.
 */
package jp.co.cylano.scan.nativescan.RS30;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.cipherlab.barcode.ReaderManager;
import com.cipherlab.barcode.decoder.Enable_State;
import com.cipherlab.barcode.decoder.KeyboardEmulationType;
import com.cipherlab.barcode.decoder.OutputEnterChar;
import com.cipherlab.barcode.decoder.OutputEnterWay;
import com.cipherlab.barcode.decoder.TransmitCodeIDType;
import com.cipherlab.barcode.decoderparams.NotificationParams;
import com.cipherlab.barcode.decoderparams.ReaderOutputConfiguration;
import com.cipherlab.barcode.decoderparams.UserPreference;

import java.io.UnsupportedEncodingException;

import jp.co.cylano.ht.activity.logicactivity.R;
import jp.co.cylano.ht.application.GlobeApplication;
import jp.co.cylano.scan.nativescan.ScanNetiveController;
import jp.co.cylano.utils.ValueSet;

public class ScanRS30Controller implements ScanNetiveController {
    String TAG = "ScanRS30Controller";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("com.cipherlab.barcodebaseapi.SOFTTRIGGER_DATA")) {
            byte[] bytes = intent.getByteArrayExtra("Decoder_DataArray");
            String m_DataArray = null;
            try {
                // The raw bytes are read as Shift_JIS, so Japanese text in the data decodes
                // correctly.
                m_DataArray = new String(bytes, "Shift_JIS");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            Log.v(TAG, m_DataArray);
        } else if (intent.getAction().equals("com.cipherlab.barcodebaseapi.PASS_DATA_2_APP")) {

            GlobeApplication globe = (GlobeApplication) context.getApplicationContext();
            String decoderData = intent.getStringExtra("Decoder_Data");
            // Defaults to 0 when the extra is missing. It is only logged; the type is taken from
            // the text before the colon instead.
            int num = intent.getIntExtra("Decoder_CodeType", 0);
            Log.v(TAG, "" + num);
            // data is "<code type>:<code>" as set up in SERVICE_CONNECTED
            String[] data = decoderData.split(":", 2);
            Log.v(TAG, decoderData);
            // Data without a delimiter is dropped. Data with an empty code, such as "Code
            // 128:", also lands here. Only the first colon splits, so "Code 128:AB:CD" yields
            // the code "AB:CD".
            if (data.length<2 || data[1].isEmpty()){
                return;
            }

            String codeType = data[0];
            String code = data[1];

            Log.v(TAG, codeType);
            Log.v(TAG, code);
            // Every switch branch assigns val, so this starting value never survives. For example,
            // "EAN 128" becomes "EAN_128", while an unlisted name such as "UPC E1" falls to
            // default and gives "".
            String val ="MSI";
            switch (codeType) {
                case "UPC A":
                    val="UPC_A";
                    break;
                case "UPC E0":
                    val="UPC_E";
                    break;
                case "EAN8":
                    val="EAN_8";
                    break;
                case "EAN13":
                    val="EAN_13";
                    break;
                case "EAN 128"://GS1-128
                    val="EAN_128";
                    break;
                case "Code 39":
                    val="CODE_39";
                    break;
                case "Code 93":
                    val="CODE_93";
                    break;
                case "Code 128":
                    val="CODE_128";
                    break;
                case "GS1 DataBar14":
                    val="RSS_14";
                    break;
                case "Codabar":
                    val="CODABAR";
                    break;
                case "Industrial 2 of 5":
                    val="INDUSTRY";
                    break;
                case "Interleaved 2 of 5"://ITF
                    val="ITF";
                    break;
                case "MSI":
                    val="MSI";
                    break;
                default:
                    val ="";

            }
            // With a focused input and a known type, the code is posted only if the input's code
            // entity accepts val, such as "EAN_13"; otherwise the dialog is shown and the code is
            // discarded. With no activity, no focused input, or an unknown type (val is ""), the
            // code is posted with no type check, and val may be "".
            if (globe.activity != null && globe.activity.onfoucsInput != null&&!val.equals("")) {
                if (globe.activity.onfoucsInput.getIe().getCodeEntity().compare(val)) {
                    // new Handler() binds to the calling thread's Looper, so the caller must run
                    // on a thread that has one. Posting delays ValueSet until after onReceive
                    // returns.
                    Handler handler = new Handler();
                    handler.post(new ValueSet(new String(code), val, globe));
                } else {
                    globe.activity.onfoucsInput.showDialog(globe.activity.getResources().getString(R.string.type_not_support));

                }
            } else {
                Handler handler = new Handler();
                handler.post(new ValueSet(new String(code), val, globe));
            }

        } else if (intent.getAction().equals("com.cipherlab.barcodebaseapi.SERVICE_CONNECTED")) {
            Log.v(TAG, (context == null) ? "null" : "context");
            Log.v(TAG, (context.getApplicationContext() instanceof GlobeApplication) ? "GlobeApplication" : "context");

            ReaderManager m_ReaderManager;
            try {
                // If the manager cannot be created, setup is skipped and the service keeps its
                // current output format. Data without a ':' is then dropped by the parser above.
                m_ReaderManager = ReaderManager.InitInstance(context);
            } catch (Exception ex2) {
                return;
            }

            // The version strings are only logged.
            String RDserviceVer = m_ReaderManager.Get_BarcodeServiceVer();
            String apiVer = m_ReaderManager.GetBarcodeAPIVersion();
            Log.v(TAG, "serviceVer:" + RDserviceVer + " apiVer:" + apiVer);

            try {
                // Read-modify-write, so only the fields listed change. Showing the type name with
                // ':' as delimiter and no length gives data such as "EAN13:4901234567894", which
                // splits into the type and the code.
                ReaderOutputConfiguration Roc = new ReaderOutputConfiguration();
                m_ReaderManager.Get_ReaderOutputConfiguration(Roc);
                Roc.showCodeType=Enable_State.TRUE;
                Roc.showCodeLen=Enable_State.FALSE;
                Roc.useDelim=':';
                Roc.enableKeyboardEmulation = KeyboardEmulationType.None;
                Roc.autoEnterWay = OutputEnterWay.Disable;
                Roc.autoEnterChar = OutputEnterChar.None;

                UserPreference userPref = new UserPreference();
                m_ReaderManager.Get_UserPreferences(userPref);
                // Turns off the code ID character so nothing extra is added to the data. User
                // preferences are written before the output configuration, in the same order as
                // RS30ReaderManager.init.
                userPref.transmitCodeIdChar = TransmitCodeIDType.None;
                m_ReaderManager.Set_UserPreferences(userPref);

                m_ReaderManager.Set_ReaderOutputConfiguration(Roc);

                NotificationParams np = new NotificationParams();
                m_ReaderManager.Get_NotificationParams(np);

                ReaderOutputConfiguration configTemp = new ReaderOutputConfiguration();
                m_ReaderManager.Get_ReaderOutputConfiguration(configTemp);

            } catch (Exception ex) {
                // A failure here is only printed, and the reader keeps whatever settings were
                // already applied.
                ex.printStackTrace();
            }
        }
    }
}
