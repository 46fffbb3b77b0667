/*
 * Receives scanner broadcast intents and turns decoded barcodes into input for the app through
 * ValueSet, while logging failed requests. The decoding-data branch maps the reader's numeric
 * symbology id to a code type name. When the focused input accepts that type, or when no check can
 * be made, it posts a ValueSet onto a Handler. The request-success action is accepted and ignored.
 * The request-failed action logs a readable reason along with the sequence number taken from
 * EXTRA_INT_DATA3.
 */
package jp.co.cylano.scan.nativescan.BP30;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import jp.co.cylano.ht.application.GlobeApplication;
import jp.co.cylano.scan.nativescan.ScanNetiveController;
import jp.co.cylano.utils.ValueSet;

public class ScanBP30Controller implements ScanNetiveController {

    String TAG = "ScanBP30Controller";

    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();
        String barCodeType = "";

        // The sequence number is read for every action but is used only in the failure log lines.
        int seq = intent.getIntExtra("EXTRA_INT_DATA3", 0);

        if(action.equals("kr.co.bluebird.android.bbapi.action.BARCODE_CALLBACK_DECODING_DATA") == true)	{
            intent.getIntExtra("EXTRA_HANDLE",0);

            byte[] decodedData = intent.getByteArrayExtra("EXTRA_BARCODE_DECODING_DATA");

            int iCodeType = intent.getIntExtra("EXTRA_INT_DATA2", 0);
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
            // The filter applies only when there is a focused input and the type id is known; for
            // example id 5 becomes "EAN_13" and is posted only if the focused field's code entity
            // accepts "EAN_13", otherwise the scan is silently dropped.
            if(globe.activity!=null&&globe.activity.onfoucsInput!=null&&!barCodeType.equals("")) {
                if(globe.activity.onfoucsInput.getIe().getCodeEntity().compare(barCodeType)) {
                    // A new Handler binds to the Looper of the thread running onReceive, so
                    // ValueSet runs later on that same thread rather than inside this call.
                    Handler handler = new Handler();

                    handler.post(new ValueSet(new String(decodedData), globe));
                }
            }else{
                // An unknown id such as 3 leaves the type empty and lands here, so the data is
                // posted without any type check, as it is when there is no activity or focused
                // input.
                Handler handler = new Handler();
                handler.post(new ValueSet(new String(decodedData), globe));
            }

        }
        else if(action.equals("kr.co.bluebird.android.bbapi.action.BARCODE_CALLBACK_REQUEST_SUCCESS") == true)	{	// successful completion of request
        }
        else if(action.equals("kr.co.bluebird.android.bbapi.action.BARCODE_CALLBACK_REQUEST_FAILED") == true)	{
            // For failures EXTRA_INT_DATA2 holds a result code instead of a symbology id; the
            // codes without a named case are logged as raw numbers.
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
