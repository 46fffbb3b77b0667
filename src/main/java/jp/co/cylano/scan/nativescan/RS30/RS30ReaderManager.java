/*
 * Wraps the barcode library's ReaderManager as a single shared instance behind NativeScanManager.
 * Before turning the reader on, setActive sends the focused input's allowed barcode types to the
 * decoder, but only when that input's barcode array differs from the one last sent, which is kept
 * in the barcode field. onRestart reapplies the output settings so each decode arrives as
 * "type:code", with no keyboard emulation or enter key. onDestroy releases the library manager and
 * clears the shared instance, so the next InitInstance call builds a new one.
 */
package jp.co.cylano.scan.nativescan.RS30;

import android.app.Application;
import android.util.Log;

import com.cipherlab.barcode.ReaderManager;
import com.cipherlab.barcode.decoder.Decoders;
import com.cipherlab.barcode.decoder.Enable_State;
import com.cipherlab.barcode.decoder.KeyboardEmulationType;
import com.cipherlab.barcode.decoder.OutputEnterChar;
import com.cipherlab.barcode.decoder.OutputEnterWay;
import com.cipherlab.barcode.decoder.TransmitCodeIDType;
import com.cipherlab.barcode.decoderparams.NotificationParams;
import com.cipherlab.barcode.decoderparams.ReaderOutputConfiguration;
import com.cipherlab.barcode.decoderparams.UserPreference;

import java.util.Arrays;

import jp.co.cylano.entity.BarCodeEntity_2;
import jp.co.cylano.ht.application.GlobeApplication;
import jp.co.cylano.scan.nativescan.NativeScanManager;

public class RS30ReaderManager implements NativeScanManager {

    /**
     * Shared instance: null until the first InitInstance call, and null again after onDestroy.
     */
    private static RS30ReaderManager rs30ReaderManager;
    private ReaderManager manager;
    private GlobeApplication globe;

    /**
     * Last barcode array whose decoder flags were sent. It starts empty, so an input whose array
     * is also empty does not cause a send until the array changes.
     */
    private byte barcode[] = new byte[0];


    private RS30ReaderManager(Application application) {
        this.globe = (GlobeApplication) application;
        manager = ReaderManager.InitInstance(application);
    }

    /**
     * Not synchronized. Once an instance exists, the application passed on later calls is ignored.
     */
    public static RS30ReaderManager InitInstance(Application application) {
        if (rs30ReaderManager == null) {
            rs30ReaderManager = new RS30ReaderManager(application);
        }
        return rs30ReaderManager;
    }

    @Override
    public void setActive(boolean active) throws Exception {
        // Activating needs globe.activity.onfoucsInput and its getIe() to be non-null.
        // Deactivating skips the decoder update entirely. Activating again on the same input skips
        // Set_Decoders_Status, because the arrays compare equal.
        if (active&&!Arrays.equals(globe.activity.onfoucsInput.getIe().getBarcode(), barcode)){
            barcode=globe.activity.onfoucsInput.getIe().getBarcode();
            BarCodeEntity_2 ce = globe.activity.onfoucsInput.getIe().getCodeEntity();
            // Each flag maps one code-entity check to one decoder. For example, isNW7 maps to
            // Codabar, isITF to Interleaved 2 of 5, isINDUSTRY to Industrial 2 of 5, isEAN_128 to
            // GS1-128 and isRSS to GS1 DataBar14. Any Decoders field not set here keeps the
            // default from new Decoders().
            Decoders de = new Decoders();
            de.enableEanJan8=getState(ce.isEAN_8());
            de.enableUpcA=getState(ce.isUPC_A());
            de.enableEanJan13=getState(ce.isEAN_13());
            de.enableCode39=getState(ce.isCODE39());
            de.enableCode93=getState(ce.isCODE_93());
            de.enableCode128=getState(ce.isCODE_128());
            de.enableUpcE=getState(ce.isUPC_E());
            de.enableGs1DataBar14=getState(ce.isRSS());
            de.enableCodabar=getState(ce.isNW7());
            de.enableInterleaved2Of5=getState(ce.isITF());
            de.enableIndustrial2Of5=getState(ce.isINDUSTRY());
            de.enableMsi=getState(ce.isMSI());
            de.enableGs1128=getState(ce.isEAN_128());
            de.enableDataMatrix=getState(ce.isDataMatrix());
            de.enableMaxiCode=getState(ce.isMaxiCode());
            de.enablePDF417=getState(ce.isPDF417());
            de.enableQRcode=getState(ce.isQRCode());
            de.enableMicroPDF417=getState(ce.isMicroPDF417Code());
            manager.Set_Decoders_Status(de);
        }
        // Runs whether or not the decoder flags were just changed.
        manager.SetActive(active);

    }

    private Enable_State getState(boolean state){
        if (state){
            return Enable_State.TRUE;
        }else {
            return Enable_State.FALSE;
        }

    }

    @Override
    public void onDestroy() throws Exception {
        // After this, the instance's manager is null. Callers must get a new instance through
        // InitInstance before calling setActive or onRestart again.
        manager.Release();
        manager =null;
        rs30ReaderManager=null;
    }

    @Override
    public void onPause() throws Exception {

    }

    @Override
    public void onRestart() throws Exception {
        init();
    }

    /**
     * Reads the current output configuration and user preferences, changes only the fields listed,
     * and writes both back, user preferences first. The result matches the SERVICE_CONNECTED setup
     * in ScanRS30Controller. Any exception is only logged, and the reader keeps its previous
     * settings.
     */
    private void init() {
        try {
            ReaderOutputConfiguration Roc = new ReaderOutputConfiguration();
            manager.Get_ReaderOutputConfiguration(Roc);
            Roc.showCodeType=Enable_State.TRUE;
            Roc.showCodeLen=Enable_State.FALSE;
            Roc.useDelim=':';
            Roc.enableKeyboardEmulation = KeyboardEmulationType.None;
            Roc.autoEnterWay = OutputEnterWay.Disable;
            Roc.autoEnterChar = OutputEnterChar.None;

            UserPreference userPref = new UserPreference();
            manager.Get_UserPreferences(userPref);
            userPref.transmitCodeIdChar = TransmitCodeIDType.None;
            manager.Set_UserPreferences(userPref);

            manager.Set_ReaderOutputConfiguration(Roc);

            NotificationParams np = new NotificationParams();
            manager.Get_NotificationParams(np);

            ReaderOutputConfiguration configTemp = new ReaderOutputConfiguration();
            manager.Get_ReaderOutputConfiguration(configTemp);

        } catch (Exception ex) {
            Log.e("ReaderManager", ex.getMessage());
        }

    }

    @Override
    public void onResume() throws Exception {

    }

    @Override
    public void onStop() throws Exception {

    }
}
