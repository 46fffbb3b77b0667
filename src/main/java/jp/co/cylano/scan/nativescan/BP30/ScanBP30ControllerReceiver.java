/*
 * Handles the same scanner broadcasts as ScanBP30Controller, but as a BroadcastReceiver that the
 * platform can deliver intents to directly. Decoded data is mapped from a numeric symbology id to
 * a type name and checked against the focused input's code entity. It is then posted as a ValueSet
 * on a Handler, and failed requests are logged with a reason and a sequence number.
 */
package jp.co.cylano.scan.nativescan.BP30;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import jp.co.cylano.ht.application.GlobeApplication;
import jp.co.cylano.utils.ValueSet;

public class ScanBP30ControllerReceiver extends BroadcastReceiver {

    /**
     * The tag matches the controller's, so log output from both classes appears under one filter.
     */
    String TAG = "ScanBP30Controller";
    boolean mIsRegisterReceiver = false;
    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();
        String barCodeType = "";

        // Read before the action is known; only the failure branch uses it.
        int seq = intent.getIntExtra("EXTRA_INT_DATA3", 0);

        if(action.equals("kr.co.bluebird.android.bbapi.action.BARCODE_CALLBACK_DECODING_DATA") == true)	{
            intent.getIntExtra("EXTRA_HANDLE",0);

            byte[] decodedData = intent.getByteArrayExtra("EXTRA_BARCODE_DECODING_DATA");

            int iCodeType = intent.getIntExtra("EXTRA_INT_DATA2", 0);
            // The application context must be the GlobeApplication subclass, because the cast
            // would fail otherwise; it gives access to the current activity and its focused input.
            GlobeApplication globe = ((GlobeApplication) context.getApplicationContext());

            // Map the reader's numeric symbology id to the code type name; unknown ids stay empty
            switch (iCodeType) {
                case 1:
                    barCodeType = "UPC_A";
                    break;
                case 2:
                    barCodeType = "UPC_E";
                    break;
                case 4:
                    barCodeType = "EAN_8";
                    break;
                case 5:
                    barCodeType = "EAN_13";
                    break;
                case 8:
                    barCodeType = "CODE_39";
                    break;
                case 10:
                    barCodeType = "CODE_128";
                    break;
                case 9:
                    barCodeType = "CODE_93";
                    break;
                case 12:
                    barCodeType = "CODABAR";
                    break;
                default:
                    break;
            }
            // With a known type and a focused input, the scan is delivered only if the input's
            // code entity accepts it; for example id 10 becomes "CODE_128", and a field that
            // rejects CODE_128 receives nothing.
            if(globe.activity!=null&&globe.activity.onfoucsInput!=null&&!barCodeType.equals("")) {
                if(globe.activity.onfoucsInput.getIe().getCodeEntity().compare(barCodeType)) {
                    // Handler() attaches to the current thread's Looper; in a receiver's onReceive
                    // that is normally the main thread, so ValueSet runs on it after this method
                    // returns.
                    Handler handler = new Handler();

                    handler.post(new ValueSet(new String(decodedData), globe));
                }
            }else{
                // Reached when there is no activity, no focused input or an unmapped id, and the
                // value is posted without filtering.
                Handler handler = new Handler();
                handler.post(new ValueSet(new String(decodedData), globe));
            }

        }
        else if(action.equals("kr.co.bluebird.android.bbapi.action.BARCODE_CALLBACK_REQUEST_SUCCESS") == true)	{	// successful completion of request
        }
        else if(action.equals("kr.co.bluebird.android.bbapi.action.BARCODE_CALLBACK_REQUEST_FAILED") == true)	{
            // EXTRA_INT_DATA2 is reused here as the failure code; -6, -2, -7 and -8 get named
            // messages and any other value is logged as its number.
            int iResult = intent.getIntExtra("EXTRA_INT_DATA2", 0);
            if(iResult == -6)
                Log.v(TAG, "Failed result : Decode Timeout / seq : "+seq);
            else if(iResult == -2)
                Log.v(TAG, "Failed result : Not Supoorted / seq : "+seq);
            else if(iResult == -7)
                Log.v(TAG, "Failed result : Use Timeout / seq : "+seq);
            else if(iResult == -8)
                Log.v(TAG, "Failed result : Already opened / seq : "+ seq);
            else
                Log.v(TAG, "Failed result : "+ iResult+ " / seq : "+seq);
        }
    }
}
