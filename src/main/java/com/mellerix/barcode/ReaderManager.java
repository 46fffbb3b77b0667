/*
 * Keeps the reader settings in memory for the whole process. InitInstance creates one shared
 * manager on first use. The Set_ methods store the object they are given. The Get_ methods copy
 * the stored values field by field into an object the caller supplies. Every call shown returns
 * S_OK, and nothing here checks the values it receives.
 */
package com.mellerix.barcode;

import android.content.Context;

import com.mellerix.barcode.decoder.ClResult;
import com.mellerix.barcode.decoder.Decoders;
import com.mellerix.barcode.decoderparams.NotificationParams;
import com.mellerix.barcode.decoderparams.ReaderOutputConfiguration;
import com.mellerix.barcode.decoderparams.UserPreference;

/**
 * The barcode reader of the device, one per process. It keeps the settings written to it; the
 * reader's service hands decoded data to the app as com.mellerix.barcodebaseapi broadcasts.
 */
public class ReaderManager {
    /**
     * The shared manager is null until the first InitInstance, and null again after Release.
     */
    private static ReaderManager instance;
    private boolean active = true;
    /**
     * Each settings object starts with its class defaults, so a Get_ call made before any Set_
     * call hands back those defaults.
     */
    private Decoders decoders = new Decoders();
    private ReaderOutputConfiguration output = new ReaderOutputConfiguration();
    private UserPreference preference = new UserPreference();
    private NotificationParams notification = new NotificationParams();

    /**
     * Returns the existing manager when there is one, so later calls get the same object whatever
     * context they pass.
     */
    public static ReaderManager InitInstance(Context context) {
        if (instance == null) {
            instance = new ReaderManager();
        }
        return instance;
    }

    /**
     * Keeps the caller's Decoders object itself, so later changes the caller makes to it show up
     * in this manager's state.
     */
    public ClResult Set_Decoders_Status(Decoders decoders) {
        this.decoders = decoders;
        return ClResult.S_OK;
    }

    public ClResult SetActive(boolean active) {
        this.active = active;
        return ClResult.S_OK;
    }

    /**
     * Only drops the static reference. A later InitInstance builds a fresh manager whose settings
     * are back at their defaults, while callers still holding the old manager keep using it.
     */
    public void Release() {
        instance = null;
    }

    /**
     * Copies each stored output setting into the caller's object rather than handing out the
     * stored one. Edits to the copy do not reach the manager until they are passed to
     * Set_ReaderOutputConfiguration.
     */
    public ClResult Get_ReaderOutputConfiguration(ReaderOutputConfiguration configuration) {
        configuration.enableKeyboardEmulation = output.enableKeyboardEmulation;
        configuration.autoEnterWay = output.autoEnterWay;
        configuration.autoEnterChar = output.autoEnterChar;
        configuration.showCodeType = output.showCodeType;
        configuration.showCodeLen = output.showCodeLen;
        configuration.szPrefixCode = output.szPrefixCode;
        configuration.szSuffixCode = output.szSuffixCode;
        configuration.szCharsetName = output.szCharsetName;
        configuration.clearPreviousData = output.clearPreviousData;
        configuration.useDelim = output.useDelim;
        return ClResult.S_OK;
    }

    /**
     * Stores the given object by reference. A null here makes the next
     * Get_ReaderOutputConfiguration throw NullPointerException.
     */
    public ClResult Set_ReaderOutputConfiguration(ReaderOutputConfiguration configuration) {
        output = configuration;
        return ClResult.S_OK;
    }

    /**
     * Copies all thirteen stored preferences into the caller's object. The caller gets a snapshot,
     * not the stored instance.
     */
    public ClResult Get_UserPreferences(UserPreference userPreference) {
        userPreference.addonSecurityLevel = preference.addonSecurityLevel;
        userPreference.displayMode = preference.displayMode;
        userPreference.laserOnTime = preference.laserOnTime;
        userPreference.negativeBarcodes = preference.negativeBarcodes;
        userPreference.pickListMode = preference.pickListMode;
        userPreference.redundancyLevel = preference.redundancyLevel;
        userPreference.securityLevel = preference.securityLevel;
        userPreference.timeoutBetweenSameSymbol = preference.timeoutBetweenSameSymbol;
        userPreference.timeoutPresentationMode = preference.timeoutPresentationMode;
        userPreference.transmitCodeIdChar = preference.transmitCodeIdChar;
        userPreference.triggerMode = preference.triggerMode;
        userPreference.decodingIllumination = preference.decodingIllumination;
        userPreference.decodingAimingPattern = preference.decodingAimingPattern;
        return ClResult.S_OK;
    }

    /**
     * Stores the given object by reference, as the other setters do. A null makes the next
     * Get_UserPreferences throw NullPointerException.
     */
    public ClResult Set_UserPreferences(UserPreference userPreference) {
        preference = userPreference;
        return ClResult.S_OK;
    }

    /**
     * Copies the four notification fields into the caller's object.
     */
    public ClResult Get_NotificationParams(NotificationParams params) {
        params.ReaderBeep = notification.ReaderBeep;
        params.enableVibrator = notification.enableVibrator;
        params.vibrationCounter = notification.vibrationCounter;
        params.ledDuration = notification.ledDuration;
        return ClResult.S_OK;
    }

    public ClResult Set_NotificationParams(NotificationParams params) {
        notification = params;
        return ClResult.S_OK;
    }
}
