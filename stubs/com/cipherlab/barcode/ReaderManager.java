package com.cipherlab.barcode;

import android.content.Context;
import android.content.Intent;

import com.cipherlab.barcode.decoder.Decoders;
import com.cipherlab.barcode.decoder.Enable_State;
import com.cipherlab.barcode.decoderparams.NotificationParams;
import com.cipherlab.barcode.decoderparams.ReaderOutputConfiguration;
import com.cipherlab.barcode.decoderparams.UserPreference;

/**
 * Stand-in for the CipherLab barcode reader API (device SDK and its barcode service; no registry
 * serves them). The reader is absent: a read is handed in with {@link #handIn(String, String)} (by
 * a test or the start) and, while the reader is active, goes out as the service's
 * PASS_DATA_2_APP broadcast, formatted by the output configuration set here.
 */
public class ReaderManager {
    private static ReaderManager instance;
    private Context context;
    private boolean active = true;
    private Decoders decoders = new Decoders();
    private ReaderOutputConfiguration output = new ReaderOutputConfiguration();
    private UserPreference preference = new UserPreference();

    public static ReaderManager InitInstance(Context context) {
        if (instance == null) {
            instance = new ReaderManager();
            instance.context = context.getApplicationContext();
            instance.context.sendBroadcast(new Intent("com.cipherlab.barcodebaseapi.SERVICE_CONNECTED"));
        }
        return instance;
    }

    /** Hands a read (the reader's code type name, e.g. "Code 128", and the data) to the reader. */
    public static void handIn(String codeTypeName, String data) {
        if (instance == null || !instance.active) return;
        ReaderOutputConfiguration out = instance.output;
        String text = out.showCodeType == Enable_State.TRUE ? codeTypeName + out.useDelim + data : data;
        Intent intent = new Intent("com.cipherlab.barcodebaseapi.PASS_DATA_2_APP");
        intent.putExtra("Decoder_Data", text);
        instance.context.sendBroadcast(intent);
    }

    public void Set_Decoders_Status(Decoders decoders) {
        this.decoders = decoders;
    }

    public void SetActive(boolean active) {
        this.active = active;
    }

    public void Release() {
        instance = null;
    }

    public void Get_ReaderOutputConfiguration(ReaderOutputConfiguration configuration) {
        configuration.enableKeyboardEmulation = output.enableKeyboardEmulation;
        configuration.autoEnterWay = output.autoEnterWay;
        configuration.autoEnterChar = output.autoEnterChar;
        configuration.showCodeType = output.showCodeType;
        configuration.showCodeLen = output.showCodeLen;
        configuration.useDelim = output.useDelim;
    }

    public void Set_ReaderOutputConfiguration(ReaderOutputConfiguration configuration) {
        output = configuration;
    }

    public void Get_UserPreferences(UserPreference userPreference) {
        userPreference.transmitCodeIdChar = preference.transmitCodeIdChar;
    }

    public void Set_UserPreferences(UserPreference userPreference) {
        preference = userPreference;
    }

    public void Get_NotificationParams(NotificationParams params) {
    }

    public String Get_BarcodeServiceVer() {
        return "stand-in";
    }

    public String GetBarcodeAPIVersion() {
        return "stand-in";
    }
}
