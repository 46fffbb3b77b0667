/*
 * Receives barcode-service broadcasts as a BroadcastReceiver and passes decoded data to ValueSet
 * without parsing the type. On SERVICE_CONNECTED it sets up the reader to leave out the type name
 * and length and to add a Return character after each decode. On PASS_DATA_2_APP it posts the
 * whole Decoder_Data string to the two-argument ValueSet. SOFTTRIGGER_DATA is decoded as Shift_JIS
 * and logged.
 */
package jp.co.cylano.scan.nativescan.RS30;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.cipherlab.barcode.ReaderManager;
import com.cipherlab.barcode.decoder.Enable_State;
import com.cipherlab.barcode.decoder.OutputEnterChar;
import com.cipherlab.barcode.decoder.TransmitCodeIDType;
import com.cipherlab.barcode.decoderparams.NotificationParams;
import com.cipherlab.barcode.decoderparams.ReaderOutputConfiguration;
import com.cipherlab.barcode.decoderparams.UserPreference;

import java.io.UnsupportedEncodingException;

import jp.co.cylano.ht.application.GlobeApplication;
import jp.co.cylano.utils.ValueSet;

public class ScanRS30ControllerReceiver extends BroadcastReceiver {
    /**
     * Assigned only on SERVICE_CONNECTED, so it is null before the service first connects.
     */
    ReaderManager mReaderManager;
    String TAG="ScanRS30ControllerReceiver";
    boolean mIsRegisterReceiver = false;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("com.cipherlab.barcodebaseapi.SOFTTRIGGER_DATA"))
        {
            byte[] bytes = intent.getByteArrayExtra("Decoder_DataArray");
            String m_DataArray = null;

            try
            {
                // The raw bytes are read as Shift_JIS, as in ScanRS30Controller.
                m_DataArray = new String(bytes, "Shift_JIS");
            }
            catch (UnsupportedEncodingException e)
            {
                e.printStackTrace();
            }
            Log.v(TAG,m_DataArray);
        }
        else if (intent.getAction().equals("com.cipherlab.barcodebaseapi.PASS_DATA_2_APP"))
        {

            GlobeApplication globe = (GlobeApplication) context.getApplicationContext();
            String decoderData = intent.getStringExtra("Decoder_Data");
            // Binds to the Looper of the thread running onReceive, which is the main thread by
            // default. Posting delays ValueSet until after onReceive returns.
            Handler handler =new Handler();
            handler.post(new ValueSet(new String(decoderData),  globe));

        }
        else if ( intent.getAction().equals("com.cipherlab.barcodebaseapi.SERVICE_CONNECTED") )
        {
            Log.v(TAG,(context==null)?"null":"context");
            Log.v(TAG,(context.getApplicationContext() instanceof GlobeApplication)?"GlobeApplication":"context");

            try {
                // If the manager cannot be created, setup is skipped and mReaderManager keeps its
                // earlier value.
                mReaderManager = ReaderManager.InitInstance(context);
            }catch (Exception ex2)
            {
                return;
            }

            // Read-modify-write. Keyboard emulation and autoEnterWay keep the values read, unlike
            // ScanRS30Controller. With the type name hidden, the data holds only the code, such as
            // "ABC123".
            ReaderOutputConfiguration config = new ReaderOutputConfiguration();
            mReaderManager.Get_ReaderOutputConfiguration(config);

            config.showCodeType = Enable_State.FALSE;
            config.autoEnterChar = OutputEnterChar.Return;
            config.showCodeLen = Enable_State.FALSE;
            config.useDelim = ':';

            UserPreference userPref = new UserPreference();
            mReaderManager.Get_UserPreferences(userPref);
            userPref.transmitCodeIdChar = TransmitCodeIDType.None;
            // Unlike the other setups, these calls are not inside a try/catch, so an exception
            // from the library leaves onReceive. User preferences are written before the output
            // configuration.
            mReaderManager.Set_UserPreferences(userPref);

            mReaderManager.Set_ReaderOutputConfiguration(config);

            NotificationParams np = new NotificationParams();
            mReaderManager.Get_NotificationParams(np);

            ReaderOutputConfiguration tempConfig = new ReaderOutputConfiguration();
            mReaderManager.Get_ReaderOutputConfiguration(tempConfig);
        }

    }
}
