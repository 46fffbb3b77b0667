package jp.co.talvito.bcp.library;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Parcelable;
import android.util.Log;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;

public class NfcReadTag {

    private final String TAG = "NfcReadTag";

    private Context context;

    /**
     * Null when the device has no NFC adapter; the dispatch methods then do nothing.
     */
    private NfcAdapter mNfcAdapter;

    /**
     * Relaunches the context's own activity class with FLAG_ACTIVITY_SINGLE_TOP, so a running
     * instance receives the tag as a new intent.
     */
    private PendingIntent mPendingIntent;

    // 注意：来自此 Activity 的未经过滤的 NFC 扫描优先于其他任何扫描。
    // 实际上，您应尽可能只过滤应用程序正试图处理的 NDEF 消息。
    private IntentFilter[] mIntentFilters;

    // 以标识字符串的形式提供技术列表（如果需要，使用 null 以允许任何列表）。
    private String mNFCTechLists[][] = null;

    /**
     * Static, so every instance shares these formatted values, and setTagData replaces them for
     * all instances.
     */
    public static HashMap<String, String>mformattedTadRecordMap = new HashMap<String, String>();
    /**
     * Holds the raw values from onMyNewIntent. A later record overwrites an earlier one under the
     * same key.
     */
    public HashMap<String, String>mTadRecordMap  = new HashMap<String, String>();

    LongRef	Result = null;


    public NfcReadTag(Context context) {
        // This local LongRef receives any error code from initNfcAdapter; the field with the same
        // name stays null.
        LongRef Result = new LongRef(0L);
        this.context = context;

        this.initNfcAdapter(Result);
    }

    /**
     * Returns true only when an adapter exists and the filter is built. With no adapter it stores
     * an error code in Result. If adding the MIME type throws, it logs the error and returns false
     * without touching Result.
     */
    public boolean initNfcAdapter(LongRef Result )
    {
        boolean blRet = false;
        IntentFilter intentFilter;

        this.mNfcAdapter = NfcAdapter.getDefaultAdapter(context);
        if (this.mNfcAdapter != null) {
            Log.d(TAG, "NFC tag");

            this.mPendingIntent = PendingIntent.getActivity(context, 0, new Intent(context, this.context.getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
            // Matches NDEF_DISCOVERED for any MIME type. addDataType can throw, which is why it
            // sits inside the try.
            intentFilter = new IntentFilter(NfcAdapter.ACTION_NDEF_DISCOVERED);
            try {
                intentFilter.addDataType("*/*");
                this.mIntentFilters = new IntentFilter[]{intentFilter};
                return true;
            }catch(Exception e){
                Log.e("TagDispatch", e.toString());
            }

        }
        else {
            Result.setLongValue(-2146824288);
            Log.d(TAG, "This phone is not NFC enabled.");
            return false;
        }
        return blRet;
    }

    public void enableForegroundDispatch() {
        if(this.mNfcAdapter != null) {
            // Requires that the context is an Activity; otherwise the cast throws.
            this.mNfcAdapter.enableForegroundDispatch((Activity) this.context, this.mPendingIntent, this.mIntentFilters, this.mNFCTechLists);
        }
    }

    public void disableForegroundDispatch() {
        if(this.mNfcAdapter != null) {
            this.mNfcAdapter.disableForegroundDispatch((Activity) this.context);
        }
    }

    /**
     * Returns true when the intent has no tag, without reading any records. It sets Result and
     * returns false when there are no NDEF messages, when a MIME record has none of the expected
     * key forms, or on any exception.
     */
    public boolean onMyNewIntent(Intent intent, LongRef Result)
    {
        String tagInfo = intent.getAction();
        Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
        tagInfo += "\n\n" + tag;
        Parcelable[] rawMsgs = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);

        if (tag != null) {
            try {
                if (rawMsgs == null) {
                    Result.setLongValue(-2146824287);
                    return false;
                }

                for (int i = 0; i < rawMsgs.length; i++) {
                    NdefMessage msg = (NdefMessage) rawMsgs[i];
                    NdefRecord[]records = msg.getRecords();
                    for (int j = 0; j < records.length; j++) {
                        tagInfo += "Type : "  + records[j].getTnf() + "\n\n";
                        // Only MIME media records are parsed. For any other record, the payload is
                        // shown as a toast and the record is skipped.
                        if(records[j].getTnf() == NdefRecord.TNF_MIME_MEDIA) {
                            byte[] payload = records[j].getPayload();
                            // The top bit (0200 octal) of the first payload byte selects UTF-16,
                            // otherwise UTF-8. An empty payload throws here; the catch sets
                            // Result and the method returns false.
                            String textEncoding = ((payload[0] & 0200) == 0) ? "UTF-8" : "UTF-16";
                            String recordStr = new String(payload, 0, payload.length, textEncoding);
                            if(recordStr.contains("SSID://")&& recordStr.contains("MAC://") && recordStr.contains("BD://")){
                                int firstEndPoint = recordStr.indexOf("MAC://");
                                mTadRecordMap.put("SSID://",recordStr.substring(7,firstEndPoint));


                                int secondEndPoint = recordStr.indexOf("BD://");
                                mTadRecordMap.put("MAC://",recordStr.substring(firstEndPoint+6, secondEndPoint));


                                mTadRecordMap.put("BD://",recordStr.substring(secondEndPoint + 5, recordStr.length()));

                            } else if(recordStr.contains("SSID://") && recordStr.contains("MAC://")) {
                                int endPoint = recordStr.indexOf("MAC://");
                                mTadRecordMap.put("SSID://",recordStr.substring(7,endPoint));
                                mTadRecordMap.put("MAC://",recordStr.substring(endPoint + 6, recordStr.length()));

                            } else if(recordStr.contains("BD://")){
                                int endPoint = recordStr.indexOf("BD://");
                                mTadRecordMap.put("BD://",recordStr.substring(endPoint + 5, recordStr.length()));
                            } else{
                                Result.setLongValue(-2146824287);
                                Log.d(TAG, "Unknown type");
                                return false;
                            }

                            tagInfo += "\n\nNdefMessage[" + i + "], NdefRecord[" + j + "]:\n\"" + recordStr + "\"";
                        }else{
                            NdefRecord ndefRecord = records[j];
                            String text =new String (ndefRecord.getPayload());
                            Toast.makeText(this.context, text, Toast.LENGTH_SHORT).show();
                        }

                    }
                }
            }catch(Exception e) {
                Result.setLongValue(-2146824287);
                Log.e("TagDispatch", e.toString());
                return false;
            }
        }

        Log.d(TAG, "Result : " + tagInfo);

        return true;
    }

    /**
     * Inserts a colon after every second character and drops the trailing colon only when the
     * input has exactly 12 characters. For example, "001122334455" gives "00:11:22:33:44:55",
     * while "0011" gives "00:11:" with the colon kept.
     */
    private String formatMacAddress(String macAddr) {
        int interval = 2;
        int cursor = 0;
        String macWithColons = "";

        for( int i = 0; i < macAddr.length(); i++) {
            macWithColons += macAddr.charAt(i);
            cursor++;
            if(cursor == interval) {
                macWithColons += ":";
                cursor = 0;
            }
        }

        if(macAddr.length() == 12) {
            macWithColons = macWithColons.substring(0, macWithColons.length()- 1);
        }

        return macWithColons;
    }

    /**
     * Returns false for an empty map or at the first rejected entry, and true when every entry
     * passes. Entries stored before a rejection remain in the static map.
     */
    public boolean isValidInputData(HashMap<String,String> data) {
        if(data.size() > 0) {
            for (Map.Entry mapData : data.entrySet()) {
                if(((String)mapData.getKey()).contains("MAC://")) {
                    if(((String)mapData.getValue()).length() == 12) {
                        getTagData().put(((String)mapData.getKey()), formatMacAddress(((String)mapData.getValue())));
                        if(!formatMacAddress(((String)mapData.getValue())).matches("([0-9a-fA-F][0-9a-fA-F]:){0,5}[0-9a-fA-F][0-9a-fA-F]")){
                            Log.d("NfcReadTag", "Invalid MACaddress");
                            return false;
                        }
                    } else{
                        Log.d("NfcReadTag", "Invalid MAC address");
                        return false;
                    }
                } else if(((String)mapData.getKey()).contains("BD://")) {
                    if(((String)mapData.getValue()).length() == 12) {
                        getTagData().put(((String)mapData.getKey()), formatMacAddress(((String)mapData.getValue())));
                        if(!formatMacAddress(((String)mapData.getValue())).matches("([0-9a-fA-F][0-9a-fA-F]:){0,5}[0-9a-fA-F][0-9a-fA-F]")) {
                            Log.d("NfcReadTag", "Invalid BD address");
                            return false;
                        }
                    } else {
                        Log.d("NfcReadTag", "Invalid BD address");
                        return false;
                    }
                } else {
                    if(((String)mapData.getValue()).length() == 13) {
                        if(((String)mapData.getValue()).startsWith("@")) {
                            getTagData().put(((String)mapData.getKey()), ((String)mapData.getValue()));
                        } else {
                            Log.d("NfcReadTag", "Invalid SSID");
                            return false;
                        }
                    } else {
                        Log.d("NfcReadTag", "Invalid SSID");
                        return false;
                    }
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Returns the static map itself, so a caller's changes affect every instance.
     */
    public HashMap<String, String> getTagData() {
        return mformattedTadRecordMap;
    }

    /**
     * Although called on one instance, this replaces the static map for every instance.
     */
    public void setTagData(HashMap<String, String> data) {
        NfcReadTag.mformattedTadRecordMap = data;
    }

    public HashMap<String, String> getTagRawData() {
        return mTadRecordMap;
    }

    public void setTagRawData(HashMap<String, String> data) {
        this.mTadRecordMap = data;
    }
}
