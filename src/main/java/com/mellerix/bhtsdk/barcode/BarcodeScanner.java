package com.mellerix.bhtsdk.barcode;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.SharedMemory;
import android.os.TransactionTooLargeException;
import android.system.OsConstants;
import android.util.Log;

import com.mellerix.barcodemanagerservice.IBarcodeDataListener;
import com.mellerix.barcodemanagerservice.IBarcodeScanner;
import com.mellerix.barcodemanagerservice.IImageReceivedListener;
import com.mellerix.barcodemanagerservice.IOCRDataListener;
import com.mellerix.barcodemanagerservice.IScannerStatusListener;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Barcode scanner class.
 */
public class BarcodeScanner {
    /**
     * Every remote call in this class returns -1 on success; any other value is a service error
     * code that BarcodeException.getErrorCode maps to an ErrorCode. mLock guards mBarcodeScanner
     * and the listener lists. The service callbacks below call app listeners while still holding
     * mLock.
     */
    private static final String TAG = "BarcodeScanner";
    /** Package name of the bind service */
    private static final String BIND_SERVICE_PACKAGE = "com.mellerix.barcodemanagerservice";
    /** Barcode scanner remote service */
    private IBarcodeScanner mBarcodeScanner = null;

    /** The unique ID of the barcode scanner */
    private long mUniqueId;
    /** Barcode Scanner Information */
    private BarcodeScannerInfo mInfo;

    /** Source of BarcodeScannerSetting class */
    private BarcodeScannerSettings mSettings = new BarcodeScannerSettings();
    /** OCR setting contents */
    private OCRSettings mOcrSettings = new OCRSettings();
    /** It used for setting by the remote service */
    private Map<String, Object> mSettingsMap = new HashMap<>();
    /** OCR setting contents in map form for the remote service */
    private Map<String, Object> mOcrSettingsMap = new HashMap<>();

    /** The barcode listener list */
    private List<BarcodeDataListener> mListDataListener = new ArrayList<>();
    /** The OCR listener list */
    private List<OCRDataListener> mListOcrDataListener = new ArrayList<>();
    /** The barcode and OCR combination image listener list */
    private List<ImageDataListener> mListImageListener = new ArrayList<>();
    /** The raw OCR image listener list */
    private List<RawImageDataListener> mListRawImageDataListener = new ArrayList<>();
    /** The status listener list */
    private List<ScannerStatusListener> mListStatusListener = new ArrayList<>();
    /** The barcode data charset */
    private Charset mCharset = Charset.defaultCharset();

    // --------------------------+
    // Fields for service        |
    // --------------------------+
    /**
     * The lock of this object.
     */
    private final Object mLock = new Object();
    /** Whether the barcode scanner has been claimed */
    private boolean mClaimed = false;
    /** Operation mode */
    private OperationMode mMode = null;



    // --------------------------+
    // List of listeners         |
    // --------------------------+

    /**
     * Service listener for the parsed data of barcode
     */
    private IBarcodeDataListener mServiceDataListener = new IBarcodeDataListener.Stub() {
        @Override
        public void onDataReceived(List rawDataList, List<String> symbologyDensoList, List<String> symbologyAimList, int[] privateDataLengths) {

            // The service sends parallel lists: entry i of each list and privateDataLengths[i]
            // describe one barcode. Every list must have at least rawDataList.size() entries, or
            // get throws IndexOutOfBoundsException. The maps are built outside mLock; only the
            // dispatch holds it.
            List<Map<String, Object>> dataMaps = new ArrayList<>();

            for (int i = 0; i < rawDataList.size(); i++) {
                Map<String, Object> dataMap = new HashMap<>();
                dataMap.put("raw_data", rawDataList.get(i));
                dataMap.put("symbology_denso", symbologyDensoList.get(i));
                dataMap.put("symbology_aim", symbologyAimList.get(i));
                dataMap.put("private_data_length", privateDataLengths[i]);
                dataMaps.add(dataMap);
            }
            synchronized(mLock) {
                if (mListDataListener != null) {
                    for (BarcodeDataListener listener : mListDataListener) {
                        // Each listener gets its own event object, but all events share the same
                        // dataMaps list.
                        listener.onBarcodeDataReceived(new BarcodeDataReceivedEvent(mCharset, dataMaps));
                    }
                }
            }
        }
    };

    /**
     * Service listener for image
     */
    private IImageReceivedListener mServiceImageListener = new IImageReceivedListener.Stub() {
        @Override
        public void onImageReceived(SharedMemory share) throws RemoteException {
            synchronized(mLock) {
                if (mListImageListener != null) {
                    // SharedMemory.setProtect is only called on API 27 (O_MR1) and later.
                    // Narrowing the memory to PROT_READ before dispatch means listeners can only
                    // map it for reading.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1)
                        share.setProtect(OsConstants.PROT_READ);

                    // Every listener receives the same SharedMemory object.
                    for (ImageDataListener listener : mListImageListener)
                        listener.onImageReceived(share);
                }
            }
        }

        // The service asks this before sending images. The result is true when at least one image
        // listener returns false from isDecoded, and false when there are no image listeners.
        @Override
        public boolean needFinder() throws RemoteException {
            synchronized(mLock) {
                if (mListImageListener == null || mListImageListener.isEmpty())
                    return false;
                boolean finder = false;
                for (ImageDataListener l : mListImageListener)
                    finder |= !l.isDecoded();
                return finder;
            }
        }

        // The result is true when at least one image listener returns true from isDecoded. If the
        // listeners mix both kinds, needFinder and needDecoded are both true.
        @Override
        public boolean needDecoded() throws RemoteException {
            synchronized(mLock) {
                if (mListImageListener == null || mListImageListener.isEmpty())
                    return false;
                boolean decoded = false;
                for (ImageDataListener l : mListImageListener)
                    decoded |= l.isDecoded();
                return decoded;
            }
        }

        // Raw image listeners are served through this same image stub. This flag is how the
        // service learns that they exist.
        @Override
        public boolean needOcr() throws RemoteException {
            synchronized(mLock) {
                return mListRawImageDataListener != null && !mListRawImageDataListener.isEmpty();
            }
        }

        @Override
        public void onBitmapReceived(Bitmap bitmap) throws RemoteException {
            synchronized(mLock) {
                if (mListImageListener == null || mListImageListener.isEmpty())
                    return;

                for (ImageDataListener listener : mListImageListener)
                    listener.onBitmapReceived(bitmap);
            }
        }

        @Override
        public void onOcrImageReceived(Bitmap bitmap) throws RemoteException {
            synchronized(mLock) {
                if (mListRawImageDataListener == null || mListRawImageDataListener.isEmpty())
                    return;

                // Each listener gets a new event, all wrapping the same bitmap.
                for (RawImageDataListener listener : mListRawImageDataListener)
                    listener.onRawImageDataReceived(new RawImageDataReceivedEvent(bitmap));
            }
        }
    };

    /**
     * Service listener for Status
     */
    private IScannerStatusListener mServiceStatusListener = new IScannerStatusListener.Stub() {
        @Override
        public void onStatusChanged(int statusCode, long timestamp, int errorCode) {
            synchronized(mLock) {
                if (mListStatusListener != null) {
                    ScannerStatusChangedEvent.ScannerStatus status;
                    // Service status 1 maps to CLOSED and 2 to CLAIMED. Any other code becomes
                    // UNKNOWN rather than failing. All listeners share one event object.
                    switch (statusCode) {
                        case 1:
                            status = ScannerStatusChangedEvent.ScannerStatus.CLOSED;
                            break;
                        case 2:
                            status = ScannerStatusChangedEvent.ScannerStatus.CLAIMED;
                            break;
                        default:
                            status = ScannerStatusChangedEvent.ScannerStatus.UNKNOWN;
                            break;
                    }
                    ScannerStatusChangedEvent event = new ScannerStatusChangedEvent(status, timestamp, errorCode);
                    // Listeners must not add or remove status listeners from inside this callback
                    // on the same thread. The lock is reentrant, so the list would change during
                    // the for-each loop and ArrayList's iterator would throw
                    // ConcurrentModificationException. The same rule holds for the other dispatch
                    // loops.
                    for (ScannerStatusListener listener : mListStatusListener) {
                        listener.onScannerStatusChanged(event);
                    }
                    // Remove Listener
                    if (mListStatusListener.isEmpty()) {
                        try {
                            // Here this is the status stub itself, the same object as
                            // mServiceStatusListener.
                            mBarcodeScanner.removeStatusListener(mUniqueId, this);
                        } catch (RemoteException e) {
                            Log.w(TAG, "Failed to remove status listener.", e);
                        }
                    }
                }
            }
        }
    };


    /**
     * Service listener for OCR
     */
    private IOCRDataListener mServiceOcrDataListener = new IOCRDataListener.Stub() {
        @Override
        public void onOCRDataReceived(Rect rect, List _rect, List str, List type, List conf, Bitmap ocrBitmap) throws RemoteException {
            // Only the first element of _rect is used. str, type and conf must each hold at least
            // three entries (candidates 1 to 3). Each callback yields exactly one map.
            List<Map<String, Object>> dataMaps = new ArrayList<>();

            Map<String, Object> dataMap = new HashMap<>();
            dataMap.put("string_rect",		rect);
            dataMap.put("character_rect", 	_rect.get(0));
            dataMap.put("character_candidate1",		str.get(0));
            dataMap.put("character_candidate2", 		str.get(1));
            dataMap.put("character_candidate3", 		str.get(2));
            dataMap.put("character_type1",	type.get(0));
            dataMap.put("character_type2",	type.get(1));
            dataMap.put("character_type3",	type.get(2));
            dataMap.put("confidence1",		conf.get(0));
            dataMap.put("confidence2",		conf.get(1));
            dataMap.put("confidence3",		conf.get(2));
            // The result_image key is present only when the service sent a bitmap, so consumers
            // must allow for it to be missing.
            if (ocrBitmap != null) {
                dataMap.put("result_image", ocrBitmap);
            }
            dataMaps.add(dataMap);

            synchronized(mLock) {
                if (mListOcrDataListener != null) {
                    for (OCRDataListener listener : mListOcrDataListener) {
                        listener.onOCRDataReceived(new OCRDataReceivedEvent(mCharset, dataMaps));
                    }
                }
            }
        }
    };


    /** Firmware version state: this version is too old */
    private static final int FW_VERSION_TOO_OLD = -1;
    /** Firmware version state: this version is supported */
    private static final int FW_VERSION_SUPPORTED = 1;
    /** Firmware version state: unknown version */
    private static final int UNKNOWN_FW_VERSION = 0;

    /** Open OCR support service */
    private static final long OCR_SUPPORT_SERVICE_VERSION_CODE = 1000034;


    /**
     * Operation Mode
     */
    public enum OperationMode {
        /** Normal operation */
        NORMAL_OPERATION,
        /** SQRC setting */
        SQRC_SETTING,
        /** FW update */
        FW_UPDATE,
        /** KBIF */
        KBIF,
        /** TEST MENU */
        TEST_MENU
    }

    /**
     * BarcodeScanner class constructor.
     * @param iBarcodeScanner Remote service of barcode
     * @param uniqueId unique scanner ID
     */
    BarcodeScanner(IBinder iBarcodeScanner, long uniqueId) throws BarcodeException {
        // First bind: stores uniqueId and builds the scanner info. No listener is registered and
        // nothing is claimed.
        setBinder(iBarcodeScanner, uniqueId, false);
    }

    /**
     * Press the software trigger to start reading.
     * @param trigger on(True) or off(False).
     * @throws BarcodeException Failed to press the software trigger.
     */
    public void pressSoftwareTrigger(boolean trigger) throws BarcodeException {
        synchronized(mLock) {
            if (mBarcodeScanner != null) {
                try{
                    // With no binder the trigger call is skipped without error. SQRC setting and
                    // FW update mode errors get a message naming this method.
                    int err_return = mBarcodeScanner.pressSoftwareTrigger(mUniqueId, trigger);
                    if (err_return != -1){
                        BarcodeException.ErrorCode errCode = BarcodeException.getErrorCode(err_return);
                        if (errCode == BarcodeException.ErrorCode.SCANNER_IN_SQRC_SETTING_MODE || errCode == BarcodeException.ErrorCode.SCANNER_IN_FW_UPDATE_MODE) {
                            throw new BarcodeException(BarcodeException.makeModeErrorMessage(errCode, "pressSoftwareTrigger"), errCode);
                        } else {
                            throw new BarcodeException(errCode);
                        }
                    }
                } catch (RemoteException e) {
                    throw new BarcodeException(e, BarcodeException.ErrorCode.SERVICE_HAS_STOPPED);
                }
            }
        }
    }


    /**
     * Claim the barcode scanner with the default priority.
     * @throws BarcodeException Failed to claim the barcode scanner.
     */
    public void claim() throws BarcodeException {
        claim(0);
    }


    /**
     * Claim the barcode scanner with a specific priority.
     * @param priority The priority. Applications other than system applications always use 0.
     * @throws BarcodeException Failed to claim the barcode scanner.
     */
    public void claim(int priority) throws BarcodeException{
        claim(priority, OperationMode.NORMAL_OPERATION);
    }

    /**
     * Claim the barcode scanner with just operation mode.
     * @param mode The operation mode has specified.
     * @throws BarcodeException Failed to claim the barcode scanner.
     */
    public void claim(OperationMode mode) throws BarcodeException {
        claim(0, mode);
    }

    /**
     * Claim the barcode scanner with a specific priority and operation mode.
     * @param priority The priority. Applications other than system applications always use 0.
     * @param mode The operation mode. Applications other than system applications always use
     *             the normal operation.
     * @throws BarcodeException Failed to claim the barcode scanner.
     */
    private void claim(int priority, OperationMode mode) throws BarcodeException{
        // Non-system apps are held to priority 0 and NORMAL_OPERATION, whatever they pass. mMode
        // stores the mode as requested, before that downgrade, and setBinder re-claims with it.
        // mClaimed is cleared first, so a failed claim leaves the scanner recorded as not claimed.
        if (priority != 0 && !Utils.isSystemApp()) {
            priority = 0;
        }
        // claim.priority and operation.mode travel in mSettingsMap, the same map that carries the
        // decode settings to the service.
        mSettingsMap.put("claim.priority", priority);
        mClaimed = false;
        mMode = mode;
        if (mode != OperationMode.NORMAL_OPERATION && !Utils.isSystemApp()) {
            mode = OperationMode.NORMAL_OPERATION;
        }

        // Device operation codes: NORMAL_OPERATION 0, SQRC_SETTING 1, FW_UPDATE 2, KBIF 3,
        // TEST_MENU 4.
        int devOpeMode = 0;
        switch (mode) {
            case SQRC_SETTING:
                devOpeMode = 1;
                break;
            case FW_UPDATE:
                devOpeMode = 2;
                break;
            case KBIF:
                devOpeMode = 3;
                break;
            case TEST_MENU:
                devOpeMode = 4;
                break;
        }
        mSettingsMap.put("operation.mode", devOpeMode);

        synchronized(mLock) {
            // The OCR check applies only in modes 0, 3 and 4 (normal, KBIF, test menu). SQRC
            // setting and FW update modes skip it.
            if ((devOpeMode == 0 || devOpeMode == 4 || devOpeMode == 3)
                    && mSettings.decode.symbologies.ocr != null
                    && mSettings.decode.symbologies.ocr.enabled
                    && !isOcrAvailable()) {
                //--The OCR setting is defined to ON, but OCR is not available
                throw new BarcodeException(BarcodeException.ErrorCode.OCR_NOT_AVAILABLE);
            }
            if (mBarcodeScanner != null) {
                try {
                    // setOcrSdkVersion is sent only to services whose version code is at least
                    // OCR_SUPPORT_SERVICE_VERSION_CODE.
                    if (BarcodeManager.getServiceVersionCode() >= OCR_SUPPORT_SERVICE_VERSION_CODE)
                        mBarcodeScanner.setOcrSdkVersion(mUniqueId, 1030001);
                    //-- Please let the manager set the OCR version value before claiming.
                    int err_return = mBarcodeScanner.claim(mUniqueId, mSettingsMap);

                    // One ErrorCode can come from several raw codes. Raw codes 10 and 11 get a
                    // more specific message. Raw code 13 becomes an unchecked
                    // IllegalArgumentException instead of a BarcodeException.
                    if (err_return != -1){
                        BarcodeException.ErrorCode errCode = BarcodeException.getErrorCode(err_return);
                        if (errCode == BarcodeException.ErrorCode.SCANNER_IN_SQRC_SETTING_MODE || errCode == BarcodeException.ErrorCode.SCANNER_IN_FW_UPDATE_MODE) {
                            throw new BarcodeException(BarcodeException.makeModeErrorMessage(errCode, "claim"), errCode);
                        } else if (errCode == BarcodeException.ErrorCode.SERVICE_NOT_INSTALLED) {
                            if (err_return == 10) {
                                throw new BarcodeException("The StartupSettings must be installed.", BarcodeException.ErrorCode.SERVICE_NOT_INSTALLED);
                            } else {
                                throw new BarcodeException(errCode);
                            }
                        } else if (errCode == BarcodeException.ErrorCode.SERVICE_VERSION_TOO_OLD) {
                            if (err_return == 11) {
                                // This is a second remote call. If it fails, the catch below
                                // reports SERVICE_HAS_STOPPED.
                                String version = mBarcodeScanner.getSupportedStartupSettingsVersion();
                                throw new BarcodeException("The StartupSettings is too old. " + version + " or newer is required.", BarcodeException.ErrorCode.SERVICE_VERSION_TOO_OLD);
                            } else {
                                throw new BarcodeException(errCode);
                            }
                        }else if(err_return == 13){
                            throw new IllegalArgumentException("SQRC reading is not allowed on the keyboard wedge.");
                        } else {
                            throw new BarcodeException(errCode);
                        }
                    }

                    // This is reached only when the service accepted the claim, so mCharset first
                    // takes the charset from the settings.
                    mClaimed = true;
                    mCharset = mSettings.decode.charset;
                } catch (RemoteException e) {
                    throw new BarcodeException(e, BarcodeException.ErrorCode.SERVICE_HAS_STOPPED);
                }
                try {
                    //-- After claim, we must try to read the charset
                    //  If it cannot be read, don't change it.
                    String charset[] = new String[1];
                    // A -1 result means charset[0] was filled. An unknown or malformed name makes
                    // Charset.forName throw a RuntimeException. That exception is ignored, so the
                    // charset from the settings stays in effect.
                    if (mBarcodeScanner.getCharset(charset) == -1) {
                        mSettings.decode.charset = Charset.forName(charset[0]);
                        mCharset = mSettings.decode.charset;
                    }
                } catch (RuntimeException | RemoteException e) {
                    //do nothing
                }
            }
        }
    }


    /**
     * Release the claim of barcode scanner.
     * @throws BarcodeException Failed to release the claim of barcode scanner.
     */
    public void close() throws BarcodeException {
        // mClaimed and mMode are cleared before the remote call. Even when close fails, a later
        // reboot in setBinder will not re-claim.
        mClaimed = false;
        mMode = null;
        synchronized(mLock) {
            if (mBarcodeScanner != null) {
                try{
                    int err_return = mBarcodeScanner.close(mUniqueId);
                    if (err_return != -1){
                        BarcodeException.ErrorCode errCode = BarcodeException.getErrorCode(err_return);
                        throw new BarcodeException(errCode);
                    }
                } catch (RemoteException e) {
                    throw new BarcodeException(e, BarcodeException.ErrorCode.SERVICE_HAS_STOPPED);
                }
            }
        }
    }

    /**
     * Add a barcode data listener.
     * @param listener Barcode data listener.
     * @throws BarcodeException Failed to set the event listener.
     */
    public void addDataListener(BarcodeDataListener listener) throws BarcodeException {
        Objects.requireNonNull(listener, "listener must not be null.");
        synchronized(mLock) {
            // After destroy this list is null, and adding silently does nothing.
            if (mListDataListener != null) {
                try {
                    // The service stub is registered only when the first app listener is added.
                    // The app listener is appended only after that succeeds, so a failed
                    // registration leaves the list unchanged. Adding the same listener twice
                    // stores it twice, and it is then called twice.
                    if (mListDataListener.size() == 0) {
                        if (mBarcodeScanner != null && mServiceDataListener != null) {
                            int err_return = mBarcodeScanner.addDataListener(mUniqueId, mServiceDataListener);
                            if (err_return != -1){
                                BarcodeException.ErrorCode errCode = BarcodeException.getErrorCode(err_return);
                                throw new BarcodeException(errCode);
                            }
                        }
                    }
                    mListDataListener.add(listener);
                } catch (RemoteException e) {
                    throw new BarcodeException(e, BarcodeException.ErrorCode.SERVICE_HAS_STOPPED);
                }
            }
        }
    }


    /**
     * Remove listener of barcode data.
     * @param listener listener of the barcode data.
     * @throws BarcodeException Failed to remove the listener of the barcode data.
     */
    public void removeDataListener(BarcodeDataListener listener) throws BarcodeException {
        Objects.requireNonNull(listener, "listener must not be null.");
        synchronized(mLock) {
            if (mListDataListener != null) {
                // The app listener is removed before the remote call, so it stays removed even if
                // unregistering the stub fails. Only one copy of a duplicate is removed. The stub
                // is unregistered when the list becomes empty.
                mListDataListener.remove(listener);
                try {
                    if (mListDataListener.size() == 0) {
                        if (mBarcodeScanner != null && mServiceDataListener != null) {
                            int err_return = mBarcodeScanner.removeDataListener(mUniqueId, mServiceDataListener);
                            if (err_return != -1){
                                BarcodeException.ErrorCode errCode = BarcodeException.getErrorCode(err_return);
                                throw new BarcodeException(errCode);
                            }
                        }
                    }
                } catch (RemoteException e) {
                    throw new BarcodeException(e, BarcodeException.ErrorCode.SERVICE_HAS_STOPPED);
                }
            }
        }
    }

    /**
     * Create the binder of remote service.
     * @param iBarcodeScanner Binder
     * @param uniqueId ID of BarcodeScanner
     * @param isReboot the flag of reboot.
     */
    void setBinder(IBinder iBarcodeScanner, long uniqueId, boolean isReboot) {
        // Binds to a service binder. On the first bind (isReboot false) it stores uniqueId and
        // creates a fresh BarcodeScannerInfo. On a reboot the stored mUniqueId is kept and the
        // uniqueId argument is not used. The settings maps are rebuilt from the current settings
        // objects. Service stubs are registered again for each listener kind that still has app
        // listeners. A scanner that was claimed is claimed again. Failures on reboot are only
        // logged, so one failed step does not stop the rest.
        synchronized(mLock) {
            mBarcodeScanner = IBarcodeScanner.Stub.asInterface(iBarcodeScanner);
            BarcodeScannerInfo.BarcodeScannerType type;
            try {
                switch (mBarcodeScanner.getScannerType()) {
                    case 1:
                        type = BarcodeScannerInfo.BarcodeScannerType.TYPE_1D;
                        break;
                    case 2:
                        type = BarcodeScannerInfo.BarcodeScannerType.TYPE_2D;
                        break;
                    case 3:
                        type = BarcodeScannerInfo.BarcodeScannerType.TYPE_2D_LONG;
                        break;
                    default:
                        type = BarcodeScannerInfo.BarcodeScannerType.TYPE_UNKNOWN;
                }
            } catch (RemoteException e) {
                type = BarcodeScannerInfo.BarcodeScannerType.TYPE_UNKNOWN;
            }

            mSettings.convertToMap(mSettingsMap);
            mOcrSettingsMap = new HashMap<>();
            mOcrSettings.convertToMap((HashMap)mOcrSettingsMap);

            if (isReboot) {
                if (mInfo != null) {
                    mInfo.setBarcodeScanner(mBarcodeScanner);
                } else {
                    mInfo = new BarcodeScannerInfo(type, mBarcodeScanner, mUniqueId);
                }

                if (mListDataListener != null && !mListDataListener.isEmpty()) {
                    try {
                        int res = mBarcodeScanner.addDataListener(mUniqueId, mServiceDataListener);
                        if (res != -1){
                            Log.w(TAG, "addDataListener() -> mUniqueId:(" + mUniqueId + ")ret:(" + res + ")");
                        }
                    } catch (RemoteException e) {
                        Log.w(TAG, "addDataListener() -> RemoteException:(" + e + ")");
                    }
                }
                // The status stub is registered even when no app status listener exists. The first
                // status event then finds the list empty and unregisters it.
                if (mServiceStatusListener != null && mBarcodeScanner != null) {
                    try {
                        int res = mBarcodeScanner.addStatusListener(mUniqueId, mServiceStatusListener);
                        if (res != -1){
                            Log.w(TAG, "addStatusListener() -> mUniqueId:(" + mUniqueId + ")ret:(" + res + ")");
                        }
                    } catch (RemoteException e) {
                        Log.w(TAG, "addStatusListener() -> RemoteException:(" + e + ")");
                    }
                }
                if (mListOcrDataListener != null && !mListOcrDataListener.isEmpty()) {
                    try {
                        int res = mBarcodeScanner.addOCRDataListener(mUniqueId, mServiceOcrDataListener);
                        if (res != -1){
                            Log.w(TAG, "addOCRDataListener() -> mUniqueId:(" + mUniqueId + ")ret:(" + res + ")");
                        }
                    } catch (RemoteException e) {
                        Log.w(TAG, "addOCRDataListener() -> RemoteException:(" + e + ")");
                    }
                }
                if ((mListImageListener != null && !mListImageListener.isEmpty())
                        || (mListRawImageDataListener != null && !mListRawImageDataListener.isEmpty())) {
                    try {
                        int res = mBarcodeScanner.addImageListener(mUniqueId, mServiceImageListener);
                        if (res != -1){
                            Log.w(TAG, "addImageListener() -> mUniqueId:(" + mUniqueId + ")ret:(" + res + ")");
                        }
                    } catch (RemoteException e) {
                        Log.w(TAG, "addImageListener() -> RemoteException:(" + e + ")");
                    }
                }

                // The re-claim uses the mode saved by the last claim and priority 0, so a non-zero
                // priority is not carried over. claim runs while mLock is held; Java monitors are
                // reentrant, so its own synchronized block does not block here.
                if (mClaimed) {
                    try {
                        claim(mMode);
                    } catch (BarcodeException e) {
                        Log.w(TAG, "Claim failure");
                    }
                }
            } else {
                mUniqueId = uniqueId;
                mInfo = new BarcodeScannerInfo(type, mBarcodeScanner, mUniqueId);
            }
        }
    }

    /**
     * Get setting parameters.
     * @return parameters.
     */
    public BarcodeScannerSettings getSettings() {
        return mSettings;
    }


    /**
     * Set parameters. They are passed to the remote service on claim.
     * @param newSettings parameter.
     */
    public void setSettings(BarcodeScannerSettings newSettings) {
        // Settings are validated against the scanner type held in mInfo, so mInfo must be set;
        // destroy sets it to null. convertToMap writes into the existing map, so the
        // claim.priority and operation.mode keys stay. Nothing is sent here; the service only sees
        // the map on the next claim.
        mSettings = BarcodeScannerSettings.requireNonNull(newSettings).checkValidity(mInfo.getType());
        mSettings.convertToMap(mSettingsMap);
    }


    /**
     * Destroy.
     * @throws BarcodeException Failed to communicate with the remote service.
     */
    public void destroy() throws BarcodeException {
        // The info object is destroyed first. Then the scanner is closed and the data, status, OCR
        // and image stubs are unregistered. A RemoteException throws before any field below is cleared, so
        // the binder and lists stay in place.
        synchronized(mLock) {
            if (mInfo != null) {
                mInfo.destroy();
                mInfo = null;
            }

            if (mBarcodeScanner != null) {
                try {
                    mBarcodeScanner.close(mUniqueId);
                    if(mServiceDataListener != null){
                        mBarcodeScanner.removeDataListener(mUniqueId, mServiceDataListener);
                    }
                    if (mServiceStatusListener != null) {
                        mBarcodeScanner.removeStatusListener(mUniqueId, mServiceStatusListener);
                    }
                    if (mServiceOcrDataListener != null) {
                        mBarcodeScanner.removeOCRDataListener(mUniqueId, mServiceOcrDataListener);
                    }
                    if (mServiceImageListener != null) {
                        mBarcodeScanner.removeImageListener(mUniqueId, mServiceImageListener);
                    }
                } catch (RemoteException e) {
                    throw new BarcodeException(e, BarcodeException.ErrorCode.SERVICE_HAS_STOPPED);
                }
            }
            // With these stubs and lists set to null, the add and remove methods for data and
            // status do nothing afterwards. A later reboot in setBinder also skips registering
            // them.
            mServiceDataListener = null;
            mServiceStatusListener = null;
            mBarcodeScanner = null;
            mSettingsMap = null;
            mOcrSettingsMap = null;
            if (mListDataListener != null) {
                mListDataListener.clear();
                mListDataListener = null;
            }
            if (mListStatusListener != null) {
                mListStatusListener.clear();
                mListStatusListener = null;
            }
        }
    }


    /**
     * Determine whether the OCR function is available.
     * @return Whether it can be used.
     */
    private boolean isOcrAvailable() throws BarcodeException {
        // This never returns false. An uninstalled service, a version below
        // OCR_SUPPORT_SERVICE_VERSION_CODE and an unbound scanner each throw their own ErrorCode.
        // Otherwise it returns true.
        long verCode = BarcodeManager.getServiceVersionCode();
        if (verCode == -1) {
            //--service did not installed
            throw new BarcodeException(BarcodeException.ErrorCode.SERVICE_NOT_INSTALLED);
        } else if (verCode < OCR_SUPPORT_SERVICE_VERSION_CODE) {
            throw new BarcodeException(BarcodeException.ErrorCode.SERVICE_VERSION_TOO_OLD);
        } else if (mBarcodeScanner != null) {
            return true;
        }
        throw new BarcodeException(BarcodeException.ErrorCode.SERVICE_HAS_STOPPED);
    }


    /**
     * Add the specified event listener.
     * @param statusListener Listener.
     * @throws BarcodeException Failed to add event listener.
     */
    public void addStatusListener(ScannerStatusListener statusListener) throws BarcodeException {
        Objects.requireNonNull(statusListener, "listener must not be null.");
        synchronized(mLock) {
            if (mListStatusListener != null) {
                try {
                    // Same rules as addDataListener: the stub is registered on the first add, and
                    // the listener is appended only after that succeeds.
                    if (mListStatusListener.size() == 0) {
                        if (mBarcodeScanner != null && mServiceStatusListener != null) {
                            int err_return = mBarcodeScanner.addStatusListener(mUniqueId, mServiceStatusListener);
                            if (err_return != -1){
                                BarcodeException.ErrorCode errCode = BarcodeException.getErrorCode(err_return);
                                throw new BarcodeException(errCode);
                            }
                        }
                    }
                    mListStatusListener.add(statusListener);
                } catch (RemoteException e) {
                    throw new BarcodeException(e, BarcodeException.ErrorCode.SERVICE_HAS_STOPPED);
                }
            }
        }
    }


    /**
     * Remove listener of barcode status.
     * @param statusListener listener of the barcode status.
     * @throws BarcodeException Failed to remove the listener of the barcode status.
     */
    public void removeStatusListener(ScannerStatusListener statusListener) throws BarcodeException {
        Objects.requireNonNull(statusListener, "listener must not be null.");
        synchronized(mLock) {
            if (mListStatusListener != null) {
                // Same rules as removeDataListener: the listener is removed first, and the stub is
                // unregistered when the list empties.
                mListStatusListener.remove(statusListener);
                try {
                    if (mListStatusListener.size() == 0) {
                        if (mBarcodeScanner != null && mServiceStatusListener != null) {
                            int err_return = mBarcodeScanner.removeStatusListener(mUniqueId, mServiceStatusListener);
                            if (err_return != -1){
                                BarcodeException.ErrorCode errCode = BarcodeException.getErrorCode(err_return);
                                throw new BarcodeException(errCode);
                            }
                        }
                    }
                } catch (RemoteException e) {
                    throw new BarcodeException(e, BarcodeException.ErrorCode.SERVICE_HAS_STOPPED);
                }
            }
        }
    }


    /**
     * Get the unique id.
     * @return Unique id
     */
    public long getUniqueId() {
        return mUniqueId;
    }


    /**
     * Get the barcode scanner information.
     * @return Barcode scanner information.
     */
    public BarcodeScannerInfo getInfo() {
        return mInfo;
    }

    /**
     * Set the time required to switch from illumination to the inactive state after the
     * illumination sensor is turned off.
     * @param sensorOffDelayTime Time required to switch from illumination to the inactive state.
     *                           It must be between 0 to 300.
     * @throws BarcodeException Failed to set the time required.
     */
    public void setSensorOffDelayTime(int sensorOffDelayTime) throws BarcodeException {
        // The 0 to 300 range, inclusive, is checked before the binding check, so a bad value
        // throws even with no service bound. With no binder, a valid value is silently ignored.
        if ((sensorOffDelayTime < 0) || (sensorOffDelayTime > 300)) {
            throw new IllegalArgumentException("sensorOffDelayTime must be between 0 and 300.");
        }
        synchronized(mLock) {
            if (mBarcodeScanner != null) {
                try {
                    HashMap parameter = new HashMap();
                    parameter.put("scanner.sensorOffDelayTime", sensorOffDelayTime);


                    // Global settings are sent without mUniqueId.
                    int err_return = mBarcodeScanner.setGlobalSettings(parameter);
                    if (err_return != -1){
                        BarcodeException.ErrorCode errCode = BarcodeException.getErrorCode(err_return);
                        throw new BarcodeException(errCode);
                    }
                } catch (RemoteException e) {
                    throw new BarcodeException(e, BarcodeException.ErrorCode.SERVICE_HAS_STOPPED);
                }
            }
        }
    }

    /**
     * Get the time required to switch from illumination to the inactive state after the
     * illumination sensor is turned off.
     * @return Time required to switch from illumination to the inactive state.
     *         100 when the service returns no settings, 0 when the service is not bound.
     * @throws BarcodeException Failed to get the time required.
     */
    public int getSensorOffDelayTime() throws BarcodeException {
        int ret = 0;

        synchronized(mLock) {
            if (mBarcodeScanner != null) {
                try {
                    List gotList = new ArrayList<Map<String, Object>>();
                    int err_return = mBarcodeScanner.getGlobalSettings(gotList);
                    if (err_return != -1){
                        BarcodeException.ErrorCode errCode = BarcodeException.getErrorCode(err_return);
                        throw new BarcodeException(errCode);
                    } else if (!gotList.isEmpty()) {
                        Map globalSettingsMap = (Map)gotList.get(0);
                        // Only the first map of the returned list is read. The value is unboxed
                        // with an int cast, so the service must store it as an Integer. A missing
                        // key gives 100, the same as an empty list.
                        ret = (int)globalSettingsMap.getOrDefault("scanner.sensorOffDelayTime", 100);
                    } else {
                        ret = 100;
                    }
                } catch (RemoteException e) {
                    throw new BarcodeException(e, BarcodeException.ErrorCode.SERVICE_HAS_STOPPED);
                }
            }
        }

        return ret;
    }


    /**
     * Set the power off delay time.
     * @param powerOffDelayTime The power off delay time. It must be 0 or greater.
     * @throws BarcodeException Failed to set the power off delay time.
     */
    public void setPowerOffDelayTime(int powerOffDelayTime) throws BarcodeException {
        if (powerOffDelayTime < 0) {
            throw new IllegalArgumentException("powerOffDelayTime must be greater than or equal to 0.");
        }
        synchronized(mLock) {
            if (mBarcodeScanner != null) {
                try {
                    HashMap parameter = new HashMap();
                    parameter.put("scanner.powerOffDelayTime", powerOffDelayTime);


                    int err_return = mBarcodeScanner.setGlobalSettings(parameter);
                    if (err_return != -1){
                        BarcodeException.ErrorCode errCode = BarcodeException.getErrorCode(err_return);
                        throw new BarcodeException(errCode);
                    }
                } catch (RemoteException e) {
                    throw new BarcodeException(e, BarcodeException.ErrorCode.SERVICE_HAS_STOPPED);
                }
            }
        }
    }

    /**
     * Get the power off delay time.
     * @return The power off delay time.
     * @throws BarcodeException Failed to get the power off delay time.
     */
    public int getPowerOffDelayTime() throws BarcodeException {
        int ret = 0;

        synchronized(mLock) {
            if (mBarcodeScanner != null) {
                try {
                    List gotList = new ArrayList<Map<String, Object>>();
                    int err_return = mBarcodeScanner.getGlobalSettings(gotList);
                    if (err_return != -1){
                        BarcodeException.ErrorCode errCode = BarcodeException.getErrorCode(err_return);
                        throw new BarcodeException(errCode);
                    } else if (!gotList.isEmpty()) {
                        Map globalSettingsMap = (Map)gotList.get(0);
                        // A missing key or an empty list gives 0, the same as an unbound service.
                        ret = (int)globalSettingsMap.getOrDefault("scanner.powerOffDelayTime", 0);
                    }
                } catch (RemoteException e) {
                    throw new BarcodeException(e, BarcodeException.ErrorCode.SERVICE_HAS_STOPPED);
                }
            }
        }

        return ret;
    }

    /**
     * Set the trigger fast response mode.
     * @param enabled 'true' if the fast response mode is enabled, otherwise 'false'
     * @throws BarcodeException Failed to set the trigger fast response mode.
     */
    public void setTriggerFastResponseMode(boolean enabled) throws BarcodeException {
        synchronized(mLock) {
            if (mBarcodeScanner != null) {
                try {
                    HashMap parameter = new HashMap();
                    // The mode is stored as 1 or 0. The getter treats only exactly 1 as enabled.
                    parameter.put("scanner.triggerFastMode", enabled ? 1 : 0);


                    int err_return = mBarcodeScanner.setGlobalSettings(parameter);
                    if (err_return != -1){
                        BarcodeException.ErrorCode errCode = BarcodeException.getErrorCode(err_return);
                        throw new BarcodeException(errCode);
                    }
                } catch (RemoteException e) {
                    throw new BarcodeException(e, BarcodeException.ErrorCode.SERVICE_HAS_STOPPED);
                }
            }
        }
    }

    /**
     * Get the trigger fast response mode status.
     * @return 'true' if the fast response mode is enabled, otherwise 'false'
     * @throws BarcodeException Failed to get the trigger fast response mode status.
     */
    public boolean getTriggerFastResponseMode() throws BarcodeException {
        boolean ret = false;

        synchronized(mLock) {
            if (mBarcodeScanner != null) {
                try {
                    List gotList = new ArrayList<Map<String, Object>>();
                    int err_return = mBarcodeScanner.getGlobalSettings(gotList);
                    if (err_return != -1){
                        BarcodeException.ErrorCode errCode = BarcodeException.getErrorCode(err_return);
                        throw new BarcodeException(errCode);
                    } else if (!gotList.isEmpty()) {
                        Map parameter = (Map)gotList.get(0);
                        int enable = (int)parameter.getOrDefault("scanner.triggerFastMode", 0);
                        if (enable == 1) {
                            ret = true;
                        }
                    }
                } catch (RemoteException e) {
                    throw new BarcodeException(e, BarcodeException.ErrorCode.SERVICE_HAS_STOPPED);
                }
            }
        }

        return ret;
    }

    /**
     * Delete SQRC encrypt keys.
     * <p>
     * Notice:
     *  * This function is valid in 2D model.
     * @param context Application context.
     * @throws BarcodeException Failed to delete the SQRC encrypt key.
     */
    public void deleteSQRCEncryptKeys(Context context) throws BarcodeException {
        // Unlike most methods here, an unbound service throws SERVICE_HAS_STOPPED instead of doing
        // nothing. Only scanner type 2 (TYPE_2D in setBinder's mapping) goes on; other types
        // return without error.
        synchronized(mLock) {
            if(mBarcodeScanner == null){
                throw new BarcodeException(BarcodeException.ErrorCode.SERVICE_HAS_STOPPED);
            }
            int type;
            try{
                type = mBarcodeScanner.getScannerType();
            }catch(RemoteException e){
                throw new BarcodeException(e, BarcodeException.ErrorCode.SERVICE_HAS_STOPPED);
            }
            if(type != 2){
                return;
            }
        }
        // The lock is released between the type check and the delete, so the binder can change in
        // between. That is why it is checked for null again.
        synchronized(mLock) {
            if (mBarcodeScanner != null) {
                try{
                    int err_return = mBarcodeScanner.deleteSQRCEncryptKeys(mUniqueId);
                    if(err_return != -1){
                        BarcodeException.ErrorCode errCode = BarcodeException.getErrorCode(err_return);
                        if(errCode == BarcodeException.ErrorCode.SCANNER_IN_SQRC_SETTING_MODE || errCode == BarcodeException.ErrorCode.SCANNER_IN_FW_UPDATE_MODE){
                            throw new BarcodeException(BarcodeException.makeModeErrorMessage(errCode, "deleteSQRCKey"), errCode);
                        }else if(errCode == BarcodeException.ErrorCode.DATA_IO){
                            throw new BarcodeException("Failed to delete SQRC encrypt key. Please try again later.", errCode);
                        }else {
                            throw new BarcodeException(errCode);
                        }
                    }
                } catch (RemoteException e) {
                    throw new BarcodeException(e, BarcodeException.ErrorCode.SERVICE_HAS_STOPPED);
                }
            }
        }
    }

    /**
     * The listener of data.
     */
    public interface BarcodeDataListener {
        /**
         * A callback method to notify barcodes has been recognized by a barcode scanner.
         * @param event Barcode data which was recognized by a barcode scanner.
         */
        void onBarcodeDataReceived(BarcodeDataReceivedEvent event);
    }


    /**
     * The listener of scanner status.
     */
    public interface ScannerStatusListener {
        /**
         * A callback method to monitor status of barcode scanner.
         * @param event Barcode scanner status information.
         */
        void onScannerStatusChanged(ScannerStatusChangedEvent event);
    }

    /**
     * Set a barcode image listener.
     * @param listener Image listener.
     * @throws BarcodeException Failed to set the event listener.
     */
    private void addImageListener(ImageDataListener listener) throws BarcodeException
    {
        java.util.Objects.requireNonNull(listener, "listener must not be null.");
        synchronized (mLock) {
            if (mListImageListener != null) {
                try {
                    // Here the listener is added before the remote call, and the image stub is
                    // registered again on every add. If registration fails, the listener stays in
                    // the list.
                    mListImageListener.add(listener);
                    if (mBarcodeScanner != null && mServiceDataListener != null) {
                        int err = mBarcodeScanner.addImageListener(mUniqueId, mServiceImageListener);
                        if (err != -1) {
                            throw new BarcodeException(BarcodeException.getErrorCode(err));
                        }
                    }
                } catch (RemoteException e) {
                    throw new BarcodeException(e, BarcodeException.ErrorCode.SERVICE_HAS_STOPPED);
                }
            }
        }
    }

    /**
     * Remove listener of barcode image.
     * @param listener listener of the barcode image.
     * @throws BarcodeException Failed to remove the listener of the barcode image.
     */
    public void removeImageListener(ImageDataListener listener) throws BarcodeException
    {
        java.util.Objects.requireNonNull(listener, "listener must not be null.");

        synchronized (mLock) {
            if (mListImageListener != null) {
                mListImageListener.remove(listener);
                try {
                    // The image stub is unregistered only once no image listener remains.
                    if (mListImageListener.size() == 0) {
                        if (mBarcodeScanner != null && mServiceDataListener != null) {
                            int err = mBarcodeScanner.removeImageListener(mUniqueId, mServiceImageListener);
                            if (err != -1){
                                throw new BarcodeException(BarcodeException.getErrorCode(err));
                            }
                        }
                    }
                } catch (RemoteException e) {
                    throw new BarcodeException(e, BarcodeException.ErrorCode.SERVICE_HAS_STOPPED);
                }
            }
        }
    }

    /**
     * A listener for barcode images.
     */
    public interface ImageDataListener {
        /**
         * A callback method to be called on a barcode image.
         * @param memory The formed shared memory for image.
         */
        void onImageReceived(SharedMemory memory);

        /**
         * Confirmed by a a callback whether it took a barcode from the barcode image (Call in advance.)
         * @return "true" when the barcode was taken & "false" when not taken
         */
        boolean isDecoded();

        /**
         * Confirmed by a a callback whether it has OCR reading (Call in advance.)
         * @return "true" when using the OCR function & "false" when not using
         */
        boolean isOcr();

        /**
         * A callback method to be called for the result of a barcode image.
         * @param bitmap Barcode image buffer.
         */
        void onBitmapReceived(Bitmap bitmap);
    }


    /**
     * Add an OCR data listener.
     * @param listener OCR data listener.
     * @throws BarcodeException Failed to set the event listener.
     */
    public void addOCRDataListener(OCRDataListener listener) throws BarcodeException
    {
        java.util.Objects.requireNonNull(listener, "listener must not be null.");
        synchronized (mLock) {
            if (mListOcrDataListener != null) {
                try {
                    // The OCR stub is registered only for the first listener. The listener is
                    // appended only after the service accepts.
                    if (mListOcrDataListener.size() == 0) {
                        if (mBarcodeScanner != null && mServiceOcrDataListener != null) {
                            int err = mBarcodeScanner.addOCRDataListener(mUniqueId, mServiceOcrDataListener);
                            if (err != -1){
                                throw new BarcodeException(BarcodeException.getErrorCode(err));
                            }
                        }
                    }
                    mListOcrDataListener.add(listener);
                } catch (RemoteException e) {
                    throw new BarcodeException(e, BarcodeException.ErrorCode.SERVICE_HAS_STOPPED);
                }
            }
        }
    }

    /**
     * Remove listener of OCR data.
     * @param listener listener of the OCR data.
     * @throws BarcodeException Failed to remove the listener of the OCR data.
     */
    public void removeOCRDataListener(OCRDataListener listener) throws BarcodeException
    {
        java.util.Objects.requireNonNull(listener, "listener must not be null.");

        synchronized(mLock) {
            if (mListOcrDataListener != null) {
                // The listener is removed first, and the OCR stub is unregistered once the list is
                // empty.
                mListOcrDataListener.remove(listener);
                try {
                    if (mListOcrDataListener.size() == 0) {
                        if (mBarcodeScanner != null && mServiceOcrDataListener != null) {
                            int err = mBarcodeScanner.removeOCRDataListener(mUniqueId, mServiceOcrDataListener);
                            if (err != -1){
                                throw new BarcodeException(BarcodeException.getErrorCode(err));
                            }
                        }
                    }
                } catch (RemoteException e) {
                    throw new BarcodeException(e, BarcodeException.ErrorCode.SERVICE_HAS_STOPPED);
                }
            }
        }
    }

    /**
     * A listener for the recognition result character of OCR data.
     */
    public interface OCRDataListener {
        /**
         * A callback method to notify characters has been recognized by the OCR.
         * @param event Character data which were recognized by the OCR.
         */
        void onOCRDataReceived(OCRDataReceivedEvent event);
    }



    /**
     * Set a raw image listener.
     * @param listener Raw image listener.
     * @throws BarcodeException Failed to set the event listener.
     */
    public void addRawImageDataListener(RawImageDataListener listener) throws BarcodeException {
        java.util.Objects.requireNonNull(listener, "listener must not be null.");
        synchronized(mLock) {
            if (mListRawImageDataListener != null) {
                try {
                    // Raw image listeners share mServiceImageListener. The service finds them
                    // through needOcr and delivers to onOcrImageReceived. The listener is added
                    // before the remote call, so it stays listed if registration fails.
                    mListRawImageDataListener.add(listener);
                    if (mBarcodeScanner != null && mServiceImageListener != null) {
                        int err_return = mBarcodeScanner.addImageListener(mUniqueId, mServiceImageListener);
                        if (err_return != -1){
                            BarcodeException.ErrorCode errCode = BarcodeException.getErrorCode(err_return);
                            throw new BarcodeException(errCode);
                        }
                    }
                } catch (RemoteException e) {
                    throw new BarcodeException(e, BarcodeException.ErrorCode.SERVICE_HAS_STOPPED);
                }
            }
        }
    }

    /**
     * Remove listener of image data.
     * @param listener listener of the image data.
     * @throws BarcodeException Failed to remove the listener of the image data.
     */
    public void removeRawImageDataListener(RawImageDataListener listener) throws BarcodeException {
        java.util.Objects.requireNonNull(listener, "listener must not be null.");

        synchronized(mLock) {
            if (mListRawImageDataListener != null) {
                mListRawImageDataListener.remove(listener);
                try {
                    // When the raw list empties, the shared image stub is unregistered.
                    if (mListRawImageDataListener.size() == 0) {
                        if (mBarcodeScanner != null && mServiceImageListener != null) {
                            int err = mBarcodeScanner.removeImageListener(mUniqueId, mServiceImageListener);
                            if (err != -1){
                                throw new BarcodeException(BarcodeException.getErrorCode(err));
                            }
                        }
                    }
                } catch (RemoteException e) {
                    throw new BarcodeException(e, BarcodeException.ErrorCode.SERVICE_HAS_STOPPED);
                }
            }
        }
    }

    /**
     * A listener for a raw image of OCR data.
     */
    public interface RawImageDataListener {
        /**
         * A callback method to notify OCR data has been recognized by a barcode scanner.
         * @param event Image data which were recognized as OCR.
         */
        void onRawImageDataReceived(RawImageDataReceivedEvent event);
    }

    /**
     * Get OCR settings.
     * @return OCR settings
     */
    public OCRSettings getOcrSettings(){
        return mOcrSettings;
    }

    /**
     * Set OCR settings.
     * @param newSettings OCRSettings
     * @throws BarcodeException  This can occur :-
     * <ul><li>If unable to communicate with the service</li>
     * <li>If the service rejects the settings</li>
     * <li>If the OCR settings is too large (OCR_SETTINGS_TOO_LARGE)</li></ul>
     */
    public void setOcrSettings(OCRSettings newSettings) throws BarcodeException{
        OCRSettings.checkValidity(OCRSettings.requireNonNull(newSettings));
        mOcrSettings = newSettings;
        synchronized (mLock) {
            if (mBarcodeScanner != null) {
                try {
                    // A new map is built each time, so keys from earlier OCR settings are not sent
                    // again.
                    mOcrSettingsMap = new HashMap<>();
                    mOcrSettings.convertToMap((HashMap)mOcrSettingsMap);
                    int err_return = mBarcodeScanner.setOcrSettings(mUniqueId, mOcrSettingsMap);
                    if (err_return != -1){
                        BarcodeException.ErrorCode errCode;
                        errCode = BarcodeException.getErrorCode(err_return);
                        throw new BarcodeException(errCode);
                    }
                } catch (TransactionTooLargeException e) {
                    throw new BarcodeException(e, BarcodeException.ErrorCode.OCR_SETTINGS_TOO_LARGE);
                } catch (RemoteException e) {
                    throw new BarcodeException(e, BarcodeException.ErrorCode.SERVICE_HAS_STOPPED);
                }
            }
        }
    }

    /**
     * Select a specific OCR profile.
     * @param profilePath the path of a selecting OCR profile or empty string.
     * @throws BarcodeException Failed to select the OCR profile.
     */
    public void selectOCRProfile(String profilePath) throws BarcodeException {
        synchronized (mLock) {
            if (mBarcodeScanner != null) {
                try {
                    // The local settings and mSettingsMap change before the remote call, so the
                    // next claim sends this path even if the select fails. decode.symbologies.ocr
                    // must be non-null. With no binder, nothing changes.
                    mSettings.decode.symbologies.ocr.profilePath = profilePath;
                    mSettingsMap.put("decode.symbologies.ocr.profilePath", profilePath);
                    int err = mBarcodeScanner.selectOCRProfile(mUniqueId, profilePath);
                    if (err != -1) {
                        BarcodeException.ErrorCode errCode = BarcodeException.getErrorCode(err);
                        throw new BarcodeException(errCode);
                    }
                } catch (RemoteException e) {
                    throw new BarcodeException(e, BarcodeException.ErrorCode.SERVICE_HAS_STOPPED);
                }
            }
        }

    }

    /**
     * Export the OCR profile to a file.
     * @param filePath an absolute path
     * @throws BarcodeException Failed to export the OCR profile.
     */
    public void exportOCRProfile(String filePath) throws BarcodeException {
        synchronized (mLock) {
            if (mBarcodeScanner != null) {
                try {
                    int err_return = mBarcodeScanner.exportOCRProfile(mUniqueId, filePath);
                    if (err_return != -1){
                        BarcodeException.ErrorCode errCode = BarcodeException.getErrorCode(err_return);
                        throw new BarcodeException(errCode);
                    }
                } catch (RemoteException e) {
                    throw new BarcodeException(e, BarcodeException.ErrorCode.SERVICE_HAS_STOPPED);
                }
            }
        }
    }

    /** Export the OCR Dictionary to a file.
     * @param filePath an absolute path
     * @throws BarcodeException Failed to export the OCR dictionary.
     */
    public void exportOCRDictionary(String filePath) throws BarcodeException {
        synchronized (mLock) {
            if (mBarcodeScanner != null) {
                try {
                    int err_return = mBarcodeScanner.exportOCRDictionary(filePath);
                    if (err_return != -1){
                        BarcodeException.ErrorCode errCode = BarcodeException.getErrorCode(err_return);
                        throw new BarcodeException(errCode);
                    }
                } catch (RemoteException e) {
                    throw new BarcodeException(e, BarcodeException.ErrorCode.SERVICE_HAS_STOPPED);
                }
            }
        }
    }


    /**
     * Create and save a user dictionary.
     * @param type the type of a dictionary (Specified by DICTIONARY_TYPE)
     * @param baseBitmap the image buffer of the base bitmap where you select an area for OCR.
     * @param rect area for OCR in baseBitmap
     * @param word the word to store within the dictionary.
     * @param filePath the path of a dictionary file.
     * @throws BarcodeException Failed to create the OCR dictionary.
     */
    public void createOCRDictionary(OCRSettings.DICTIONARY_TYPE type, Bitmap baseBitmap, Rect rect, String word, String filePath) throws BarcodeException {
        synchronized (mLock) {
            if (mBarcodeScanner != null) {
                try {
                    // type must be non-null, since getString is called on it.
                    int err_return = mBarcodeScanner.createOCRDictionary(type.getString(), baseBitmap, rect, word, filePath);
                    if (err_return != -1){
                        BarcodeException.ErrorCode errCode = BarcodeException.getErrorCode(err_return);
                        throw new BarcodeException(errCode);
                    }
                } catch (RemoteException e) {
                    throw new BarcodeException(e, BarcodeException.ErrorCode.SERVICE_HAS_STOPPED);
                }
            }
        }
    }


    /**
     * Clear all the user defined settings held by the dictionaries.
     * @param dt_type the type of a dictionary (all dictionaries of the type are cleared)
     * @throws BarcodeException Failed to clear the OCR dictionaries.
     */
    public void allClearOCRDictionary(OCRSettings.DICTIONARY_TYPE dt_type) throws BarcodeException {
        synchronized (mLock) {
            if (mBarcodeScanner != null) {
                try {
                    int err_return = mBarcodeScanner.allClearOCRDictionary(dt_type.getString());
                    if (err_return != -1){
                        BarcodeException.ErrorCode errCode = BarcodeException.getErrorCode(err_return);
                        throw new BarcodeException(errCode);
                    }
                } catch (RemoteException e) {
                    throw new BarcodeException(e, BarcodeException.ErrorCode.SERVICE_HAS_STOPPED);
                }
            }
        }
    }

    /**
     * Disable or enable the scan function.
     * @param disable 'true' to disable scanning, 'false' to enable it
     * @throws BarcodeException Failed to change the scan state.
     */
    public void disableScan(boolean disable) throws BarcodeException {
        synchronized (mLock) {
            if (mBarcodeScanner != null) {
                try {
                    // Like exportOCRDictionary and allClearOCRDictionary, this call passes no
                    // unique ID.
                    int err_return = mBarcodeScanner.disableScan(disable);
                    if (err_return != -1){
                        BarcodeException.ErrorCode errCode = BarcodeException.getErrorCode(err_return);
                        throw new BarcodeException(errCode);
                    }
                } catch (RemoteException e) {
                    throw new BarcodeException(e, BarcodeException.ErrorCode.SERVICE_HAS_STOPPED);
                }
            }
        }
    }



}
