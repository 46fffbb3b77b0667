/*
 * Drives a label printer through a load, open and command cycle. LoadLfmFile reads a layout file
 * and the printer settings file that PrtList.ini names, then validates them. OpenPort builds a
 * ComStruct from the port setting. Command methods have LfmFile fill TRANSBLOCKs from
 * pCom.GetTransBlock and flush them, then, depending on the issue mode, return at once or wait for
 * a status reply. Layout commands need m_LoadStatus and port commands need a non-null pCom; a
 * failed issue saves retry state that RetryIssue replays and most other commands discard. Status
 * and errors reach the caller through LIBBcpControlCallBack on the main thread, and NFC tag data
 * drives Wi-Fi and Bluetooth setup.
 */
package jp.co.talvito.bcp.library;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.nfc.NfcAdapter;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.util.Date;
import java.util.EventListener;
import java.util.HashMap;
import java.util.UUID;

public class BCPControl implements ComStruct.IComStructCallBack, Generate.ProfileInterface {
    /**
     * Holds one result value that the wait loops in the command methods test. Yes keeps a loop
     * going, No makes the method return false, and 0 (None) or OK end the loop with success. The
     * field is mutable so one instance can be reset at the top of each pass.
     */
    final class DialogResult  {

        public static final int None = 0 ;
        public static final int OK = 1 ;
        public static final int Cancel = 2 ;
        public static final int Abort = 3 ;
        public static final int Retry = 4 ;
        public static final int Ignore = 5 ;
        public static final int Yes = 6 ;
        public static final int No = 7;
        public  int ResultValue = 0;

        public DialogResult() {
            ResultValue = None ;
        }
        public DialogResult(int Val) {
            ResultValue = Val ;
        }
    }

    /**
     * Carries one status string and result code to the caller's callback. Instances are posted to
     * m_Handler, so BcpControl_OnStatus runs on the main thread with the values captured when the
     * runnable was built.
     */
    private static class WorkThread implements Runnable
    {
        private LIBBcpControlCallBack m_CallBk;
        private String PrinterStatus ;
        private long Result ;

        public WorkThread(LIBBcpControlCallBack callBk, String PrinterStatus, long Result)
        {
            this.m_CallBk = callBk;
            this.PrinterStatus = PrinterStatus;
            this.Result  = Result ;
        }

        @Override
        public void run()
        {
            m_CallBk.BcpControl_OnStatus(PrinterStatus,Result);
        }

    }
    public static int tagReadingtime = 0;
    /**
     * Shared by all instances and replaced on each NfcTagRead call; null there means the device
     * reported no NFC adapter.
     */
    public static NfcAdapter nfcAdapter;
    public  NfcReadTag nfcReadTag;
    Context bluetoothContext;
    private BluetoothAdapter bluetoothAdapter;
    private WifiManager wifiManager;
    private String nwIpAddr;

    /**
     * Static, so every BCPControl instance sees the same selection through getinterface and
     * setInterface.
     */
    public static InterfaceSelection selectedInterface;
    private final String BLUETOOTH_CNCSTR = "Bluetooth";
    /**
     * True unless the port was opened in asynchronous mode. ComStruct_BcpUnSyncMessage returns at
     * once while it is set, so unsolicited replies reach the callback only for asynchronous ports.
     */
    private boolean ignoreComStructCallBack = false;

    private final String TAG = "StartMenuActivity";

    private HashMap<String,String> tagData = new HashMap<>();
    private HashMap<String,String> tagRawData = new HashMap<>();

    BluetoothDevice bluetoothDevice = null;
    /**
     * Outcome of the last bluetoothPairing attempt: true once the device reads as bonded or a test
     * socket to it connected.
     */
    boolean bonbing = false;

    private CharSequence[]  choice;

    protected int selected ;
    public static InterfaceSelection getinterface(){
        return selectedInterface;
    }
    public static void setInterface(InterfaceSelection Selection){
        selectedInterface = Selection ;
    }
    private BCPControl.LIBBcpControlCallBack m_CallBack = null  ;
    /**
     * Bound to the main looper, so every posted WorkThread and the delayed discovery stop run on
     * the UI thread, whichever thread posts them.
     */
    private Handler m_Handler = new Handler(Looper.getMainLooper());
    /**
     * Set by Watch only while it polls an asynchronous port, so ComStruct_BcpUnSyncMessage leaves
     * the replies to Watch instead of forwarding them to the callback.
     */
    private boolean m_EventThrough = false ;

    private final String CrLf = "\r\n" ;

    private final String m_MsgFilename = "/ErrMsg" ;

    private Generate m_geneClass = new Generate() ;

    /**
     * Copies of the layout's adjustments and issue mode, refreshed from m_LfmFile after each
     * successful LoadLfmFile, ChangeHeadVoltage, ChangeIssueMode or ChangePosition.
     */
    private int m_BackFeedAdjust = 0 ;
    private int m_CutAdjust = 0 ;
    private int m_FeedAdjust = 0 ;
    private int m_HeatAdjust = 0 ;
    private String m_PrintMode = "C" ;
    private int m_PrintSpeed = 0 ;
    private int m_RibbonAdjust = 0 ;
    private int m_RibbonMode = 0 ;
    private int m_Rotation = 0 ;
    private int m_Sensor = 0 ;
    /**
     * Printer code resolved by CheckBarset, -1 until then; GetMessage and several printer checks
     * use it instead of m_UsePrinter or when m_UsePrinter is 99.
     */
    private int m_ReadPrinter = -1 ;
    /**
     * Printer code whose settings file Initialize last read. Starting at -2, which differs from
     * the -1 start of m_ReadPrinter, makes the first LoadLfmFile run Initialize; later loads skip
     * it while the resolved printer stays the same.
     */
    private int m_InitPrinter = -2 ;
    /**
     * Cleared at the start of LoadLfmFile and set only when every load and validation step has
     * passed. Issue, Feed, SetObjectData, SetObjectDataEx and the Change methods refuse to run
     * without it.
     */
    private boolean m_LoadStatus = false ;
    /**
     * Parallel tables for SetPrintMode: the position of a mode code in MODE_CODE_TBL selects the
     * accepted mode names at the same position in the three name tables.
     */
    private int[]  MODE_CODE_TBL = null;

    private String[] MODE_NAME_TBL = null ;
    private  String[] MODE_NAME_TBL2 = null;
    private String[]  MODE_NAME_TBL3 = null;

    private boolean  m_dataFileExFlg = false ;
    /**
     * 0 or 1 only (see setControlCode); passed to the layout by LoadLfmFile and OpenPort through
     * SetCtlCode.
     */
    private int m_CodeIndex = 0 ;
    /**
     * Reply timeout in seconds (0 to 9999 via setRecvTimeout). Every wait multiplies it by 1000 to
     * get milliseconds, so the default 15 gives 15000 ms.
     */
    private int m_RecvTimeout = 15 ;
    /**
     * Read only by OpenPort, through GetPortName and InitializeDevice, so a change takes effect on
     * the next OpenPort.
     */
    private String m_PortSetting = "Bluetooth" ;
    private String m_SystemPath = "";
    /**
     * 99 means the printer is taken from the layout file's Paper/Printer key (see CheckBarset);
     * any other value is used directly as the printer code.
     */
    private int m_UsePrinter = 99 ;
    /**
     * 0 or 1; picks the ErrMsg<n>.ini message file and the language of the built-in resource
     * strings.
     */
    private int m_Language = 1 ;
    private int m_GraphicType = 1 ;
    private int m_CodePage = 0 ;
    private int m_Encoding = 0 ;
    /**
     * Helper objects receive this instance. m_LfmFile holds the loaded layout, m_Barset the
     * printer settings file, and m_PrModeStatus the checks that LoadLfmFile and the Change methods
     * run on setting values.
     */
    private LfmFile m_LfmFile = new LfmFile(this);
    private ComStruct pCom = null;
    private PrintModeStatus m_PrModeStatus = new PrintModeStatus(this);
    private BarSet m_Barset = new BarSet(this);
    /**
     * Saved state of the last failed issue: set by setRetryIssueDataBackup, consumed by RetryIssue
     * and dropped by clearRetryErrorInformation.
     */
    private RetryIssueData mRetryIssueData = new RetryIssueData();




    /**
     * Sets the default system path under external storage before anything reads it, because
     * setSystemPath also passes the path to Generate. The mode tables are built here because
     * SetPrintMode indexes them.
     */
    public BCPControl(LIBBcpControlCallBack l_CallBack){
        m_CallBack = l_CallBack ;
        setSystemPath(Environment.getExternalStorageDirectory().getPath() +"/EXAMPLEVENDOR/BCP_Print_for_Android") ;
        InitializeComponent();
        MODE_CODE_TBL = new int[]{0x30,0xB0,0x31,0x32,0x34,0xB1,0xB2,0xB4,0x41,0x42,0x43,0x44,0xC1,0xC2} ;
        MODE_NAME_TBL = new String[]{"LABEL","LABEL","RECEIPT","RECEIPT1","ESC/POS","RECEIPT","RECEIPT1","ESC/POS","TPCL","TPCL1","C Mode","Z Mode","TPCL","TPCL1"} ;
        MODE_NAME_TBL2 = new String[]{"LABEL(S)","LABEL(S)","RECEIPT","RECEIPT1","ESC/POS","RECEIPT","RECEIPT1","ESC/POS","TPCL (S)","TPCL1(S)","TPCL (S)","TPCL1(S)"} ;
        MODE_NAME_TBL3 = new String[]{"LABEL","LABEL","RECEIPT","RECEIPT1","ESC/POS","RECEIPT","RECEIPT1","ESC/POS","TPCL-LE","TPCL-LE1","TPCL-LE","TPCL-LE1"} ;


    }
    /**
     * Releases an open port when the object is collected; ClosePort just returns true when pCom is
     * already null.
     */
    @Override
    protected void finalize() {
        LongRef l_pval =  new LongRef(0);

        ClosePort(l_pval) ;

    }
    /**
     * Starts Generate with encoding 0, matching the m_CodePage default.
     */
    private void InitializeComponent(){
        m_geneClass.SetCurrentEncoding(0) ;
    }

    public int getControlCode(){
        return m_CodeIndex ;
    }
    /**
     * Only 0 or 1 are accepted; anything else throws IllegalArgumentException with the localized
     * property-value text. The value reaches the layout only on the next LoadLfmFile or OpenPort.
     */
    public void  setControlCode(int p_Index){
        if(p_Index == 0|| p_Index == 1){
            m_CodeIndex = p_Index ;
        } else{
            String variable = m_geneClass.GetPrivateResourceString("IDS_ERR_PROPVALUE",m_Language) ;

            throw new IllegalArgumentException("ControlCode "+variable) ;

        }

    }
    public String getPortSetting(){
        return  m_PortSetting;
    }

    public void setPortSetting(String value){
        m_PortSetting = value ;
    }
    public int getRecvTimeout()
    {
        return m_RecvTimeout;
    }

    /**
     * Accepts 0 to 9999 seconds; 0 makes every computed wait 0 ms.
     */
    public void setRecvTimeout(int value)
    {
        if ((value < 0) || (value >= 10000))
        {
            String variable = m_geneClass.GetPrivateResourceString("IDS_ERR_PROPVALUE", m_Language);
            throw new IllegalArgumentException("RecvTimeout " + variable);
        }
        m_RecvTimeout = value;
    }

    public String getSystemPath()
    {
        return m_SystemPath;
    }

    /**
     * Also pushes the path into Generate. PrtList.ini and the ErrMsg file are looked up under it,
     * so it must be set before LoadLfmFile to affect that load.
     */
    public void setSystemPath(String value)
    {
        m_SystemPath = value;
        m_geneClass.setGlobalSystemPath(value);
    }

    public int getUsePrinter()
    {
        return m_UsePrinter;
    }

    /**
     * No range check here. 99 defers the choice to the layout file, and CheckBarset looks up any
     * other value as key NAME<value> in PrtList.ini.
     */
    public void setUsePrinter(int value)
    {
        m_UsePrinter = value;
    }
    public int getLanguage()
    {
        return m_Language;
    }

    public void setLanguage(int value)
    {
        // Accepts 0 or 1; the error text is produced in the language that was active before the
        // call.
        if ((value != 0) && (value != 1))
        {
            String variable = m_geneClass.GetPrivateResourceString("IDS_ERR_PROPVALUE", m_Language);
            throw new IllegalArgumentException("Language " + variable);
        }
        m_Language = value;
    }
    public int getGraphicType()
    {
        return m_GraphicType;
    }

    /**
     * Accepts 0, 1 or 2; Issue applies it to the layout through SetGraphicType just before
     * building the send data.
     */
    public void setGraphicType(int value)
    {
        if ((value != 0) && (value != 1) && (value != 2))
        {
            String variable = m_geneClass.GetPrivateResourceString("IDS_ERR_PROPVALUE", m_Language);
            throw new IllegalArgumentException("GraphicType " + variable);
        }
        m_GraphicType = value;
    }

    public int getCodePage()
    {
        return m_CodePage;
    }

    /**
     * Switches Generate's current encoding without a range check. SendCommand and WritePort
     * convert text with that encoding, so it changes both the bytes sent and their count.
     */
    public void setCodePage(int value)
    {
        m_geneClass.SetCurrentEncoding(value);
        m_CodePage = value;
    }
    public int getEncoding()
    {
        return m_Encoding;
    }

    /**
     * Rejects negative values.
     */
    public void setEncoding(int value)
    {
        if ((value < 0) || (value > Integer.MAX_VALUE))
        {
            String variable = m_geneClass.GetPrivateResourceString("IDS_ERR_PROPVALUE", m_Language);
            throw new IllegalArgumentException("Encoding " + variable);
        }
        m_Encoding = value;
    }
    /**
     * True from a failed issue that saved retry data until RetryIssue resumes it or another
     * command clears it; ReadStatus refuses to run while it is true.
     */
    public boolean IsIssueRetryError() {
        return mRetryIssueData.ismRetryError();
    }

    public HashMap<String, String> getTagData() {
        return tagData;
    }

    /**
     * Mode 0 replaces the ribbon adjustment and keeps the stored heat adjustment; Mode 1 replaces
     * the heat adjustment and keeps the ribbon one. The pair is checked together by
     * PrintModeStatus before anything is stored, so a rejected value leaves the layout unchanged.
     * Example: Mode 1, Value 3 with stored ribbon 2 checks (3, 2) and, if allowed, stores both.
     * Other modes return -2146826188.
     */
    public boolean ChangeHeadVoltage(int Mode,int Value,LongRef ErrCode) {
        ErrCode.setLongValue( 0);
        if (!m_LoadStatus) {
            ErrCode.setLongValue( -2146826984);
            return false;
        }
        clearRetryErrorInformation();
        int heatAdj;
        int ribbonAdj;

        switch (Mode) {
            case 0:
            {
                heatAdj = m_LfmFile.GetHeatAdj();
                ribbonAdj = Value;
                // When the printer is left to the layout file (99), the code resolved by
                // CheckBarset decides. For the listed printer codes Mode 0 returns -2146826288
                // without any change.
                int LocalPrinter = m_UsePrinter;
                if (LocalPrinter == 99) {
                    LocalPrinter = m_ReadPrinter;
                }
                if ((LocalPrinter == 3) || (LocalPrinter == 4) ||
                        (LocalPrinter == 9) || (LocalPrinter == 11) ||
                        (LocalPrinter == 12) || (LocalPrinter == 13) ||
                        (LocalPrinter == 14)) {
                    ErrCode.setLongValue( -2146826288);
                    return false;
                }
            }
            break;

            case 1:
            {
                heatAdj = Value;
                ribbonAdj = m_LfmFile.GetRibbonAdj();
            }
            break;

            default:
                ErrCode.setLongValue( -2146826188 );

                return false;
        }


        if (!m_PrModeStatus.CheckHeadVoltage(heatAdj, ribbonAdj)) {

            ErrCode.setLongValue( -2146826187);
            return false;
        }
        m_LfmFile.SetHeatAdj(heatAdj);
        m_LfmFile.SetRibbonAdj(ribbonAdj);
        m_HeatAdjust = m_LfmFile.GetHeatAdj();
        m_RibbonAdjust = m_LfmFile.GetRibbonAdj();
        m_LfmFile.PInfo.piConfig.SetDensAdjSendState();
        return true;
    }

    /**
     * CmdType chooses which setting Mode replaces: 0 sensor, 1 print mode, 2 speed, 3 ribbon mode,
     * 4 rotation. The other four are read back from the layout so the whole combination is
     * validated as a unit by CheckIssueMode. Any other CmdType returns -2146826188.
     */
    public boolean ChangeIssueMode(int CmdType, int Mode, LongRef ErrCode) {

        ErrCode.setLongValue(0);

        if (!m_LoadStatus)
        {

            ErrCode.setLongValue( -2146826984);
            return false;
        }

        clearRetryErrorInformation();
        int mod = 0 , spd = 0, rot = 0, sen = 0, mmd = 0;
        String pmd = "";
        switch (CmdType)
        {
            case 0:
                mod = Mode;
                pmd = m_LfmFile.GetPrintMode();
                spd = m_LfmFile.GetPrintSpeed();
                rot = m_LfmFile.GetRotation();
                mmd = m_LfmFile.GetRibbonMode();
                break;

            case 1:
                // Print mode is stored as a letter, so Mode counts from 'A': 0 gives "A", 3 gives
                // "D".
                pmd = String.valueOf((char)(Mode + 'A'));
                mod = m_LfmFile.GetSensor();
                spd = m_LfmFile.GetPrintSpeed();
                rot = m_LfmFile.GetRotation();
                mmd = m_LfmFile.GetRibbonMode();
                break;

            case 2:
                spd = Mode;
                pmd = m_LfmFile.GetPrintMode();
                mod = m_LfmFile.GetSensor();
                rot = m_LfmFile.GetRotation();
                mmd = m_LfmFile.GetRibbonMode();
                break;

            case 3:
                mmd = Mode;
                pmd = m_LfmFile.GetPrintMode();
                spd = m_LfmFile.GetPrintSpeed();
                rot = m_LfmFile.GetRotation();
                mod = m_LfmFile.GetSensor();
                break;

            case 4:
                rot = Mode;
                pmd = m_LfmFile.GetPrintMode();
                spd = m_LfmFile.GetPrintSpeed();
                mmd = m_LfmFile.GetRibbonMode();
                mod = m_LfmFile.GetSensor();
                break;

            default:

                ErrCode.setLongValue(-2146826188);
                return false;
        }
        // For CmdType 2 on printer codes 11 to 14, Mode is taken as a head adjustment instead of a
        // speed: 0 to 5 for codes 11 and 13, 0 to 4 for 12 and 14. It is stored with its flag and
        // the method returns without running CheckIssueMode or changing the speed. This test looks
        // at m_ReadPrinter only, not m_UsePrinter.
        if( CmdType== 2 &&  ( m_ReadPrinter > 10 && m_ReadPrinter < 15)) {
            if (m_ReadPrinter == 11 || m_ReadPrinter == 13) {
                if (Mode < 0 || Mode > 5) {

                    ErrCode.setLongValue(-2146826187);
                    return false;
                }
            } else {
                if (Mode < 0 || Mode > 4) {

                    ErrCode.setLongValue(-2146826187);
                    return false;
                }
            }
            m_LfmFile.GetPrintSpeed();
            m_LfmFile.SetHeadAdj(Mode);
            m_LfmFile.SetHeadAdjustFlg(1);
            m_LfmFile.PInfo.piConfig.SetDensAdjSendState();
            return true;
        } else {
            if(!m_PrModeStatus.CheckIssueMode(pmd, spd, mmd, rot, mod)) {

                ErrCode.setLongValue(-2146826187);
                return false;
            }
        }

        // Commit happens only after validation, and the cached copies are read back from the
        // layout rather than taken from the locals.
        m_LfmFile.SetPrintMode(pmd.charAt(0));
        m_LfmFile.SetPrintSpeed(spd);
        m_LfmFile.SetRibbonMode(mmd);
        m_LfmFile.SetRotation(rot);
        m_LfmFile.SetSensor(mod);
        m_PrintMode = m_LfmFile.GetPrintMode();
        m_PrintSpeed = m_LfmFile.GetPrintSpeed();
        m_RibbonMode = m_LfmFile.GetRibbonMode();
        m_Rotation = m_LfmFile.GetRotation();
        m_Sensor = m_LfmFile.GetSensor();
        m_LfmFile.PInfo.piConfig.SetExeCmdSendState();

        return true;
    }

    /**
     * PosType 0 replaces the feed adjustment, 1 the cut adjustment and 2 the back-feed adjustment,
     * keeping the other two. Cut and back feed first need printer support and return -2146826288
     * without it; then all three values are validated together before any is stored.
     */
    public boolean ChangePosition(int PosType, int Value, LongRef ErrCode) {
        ErrCode.setLongValue( 0);

        if (!m_LoadStatus)
        {

            ErrCode.setLongValue( -2146826984);
            return false;
        }
        clearRetryErrorInformation();
        int wFeed = 0, wCut = 0, wBkFeed = 0;
        switch (PosType)
        {
            case 0:
                wFeed = Value;
                wCut = m_LfmFile.GetCutAdj();
                wBkFeed = m_LfmFile.GetBackFeedAdj();
                break;

            case 1:
                wCut = Value;
                wFeed = m_LfmFile.GetFeedAdj();
                wBkFeed = m_LfmFile.GetBackFeedAdj();
                break;

            case 2:
                wBkFeed = Value;
                wCut = m_LfmFile.GetCutAdj();
                wFeed = m_LfmFile.GetFeedAdj();
                break;

            default:
                ErrCode.setLongValue( -2146826188);
                return false;
        }
        if (PosType == 1)
        {
                if (!m_PrModeStatus.CheckCutMode())
                {
                    ErrCode.setLongValue( -2146826288);
                    return false;
                }
        }
        if (PosType == 2) {
            if (!m_PrModeStatus.CheckBkFeed())
            {
                ErrCode.setLongValue(-2146826288);
                return false;
            }
        }
                if (!m_PrModeStatus.CheckPosition(wFeed, wCut, wBkFeed))
                {
                    ErrCode.setLongValue( -2146826187);
                    return false;
                }


        m_LfmFile.SetFeedAdj(wFeed);
        m_LfmFile.SetCutAdj(wCut);
        m_LfmFile.SetBackFeedAdj(wBkFeed);
        m_FeedAdjust = m_LfmFile.GetFeedAdj();
        m_CutAdjust = m_LfmFile.GetCutAdj();
        m_BackFeedAdjust = m_LfmFile.GetBackFeedAdj();
        m_LfmFile.PInfo.piConfig.SetPosAdjSendState();

        return true;
    }

    /**
     * With no port open it returns true at once, so calling it again or from finalize does nothing
     * more. Otherwise it closes the device, clears its queues, disposes it and drops the
     * reference, which lets OpenPort create a new ComStruct (OpenPort refuses while pCom is
     * non-null).
     */
    public boolean ClosePort(LongRef ErrCode) {
        ErrCode.setLongValue( 0);
        if(pCom == null){
            return true ;

        }
        clearRetryErrorInformation();

        pCom.CloseDevice();
        pCom.Clear();
        pCom.Dispose();
        pCom = null ;

        return true;
    }

    /**
     * BarcodeData starts as the BarSetFile text, and GenerateBarcode writes its result into the
     * same builder. On failure the builder is emptied, so Output is "" whenever false is returned.
     */
    public boolean CreateBarcodeData(String BarcodeType, String SetData, String BarSetFile, StringRef Output) {
       clearRetryErrorInformation();
       StringBuilder BarcodeData = new StringBuilder(BarSetFile);
       boolean retbool = m_geneClass.GenerateBarcode(BarcodeType,SetData, BarcodeData) ;
       if(retbool == false){
           BarcodeData.setLength(0);
       }
       Output.setStringValue(BarcodeData.toString());

       return retbool;
    }

    /**
     * Cmd must be 0 or 1. Before sending, a synchronous non-file port is asked for status, and an
     * error there stops the feed. The label size, position adjustment and feed command are queued
     * in blocks requested with sizes 18, 19 and 9, in that order, then flushed together.
     */
    public boolean Feed(long Cmd, StringRef Output, LongRef ErrCode) {
        StringRef szTopMsg = new StringRef("");
        StringRef szMsg = new StringRef("") ;
        StringRef szTitle = new StringRef("");

        DialogResult dlgResult = new DialogResult();

        ErrCode.setLongValue( 0);
        Output.setStringValue( "" );

        int iDialogVal;

        int dwWait = 0;


        clearRetryErrorInformation();

        if (pCom == null)
        {

            ErrCode.setLongValue(-2146827287);
            return false;
        }
        if (!m_LoadStatus)
        {

            ErrCode.setLongValue(-2146826984);
            return false;
        }
        if ((Cmd < 0) || (Cmd >= 2))
        {

            ErrCode.setLongValue(-2146826188);
            return false;
        }

        // GetStatusEx can fail without setting ErrCode; the generic -2146827187 is filled in then
        // so the caller sees a nonzero code.
        if ((pCom.iIssMode == ComStruct.BcpIssueMode.SYNCHRONOUSE_ISSUE_MODE) && (pCom.DeviceNumber != ComStruct.FILE_DEVNO))
        {
            pCom.ListClear();
            if (!GetStatusEx(Output, ErrCode))
            {
                if (ErrCode.getLongValue() == 0)
                {
                    ErrCode.setLongValue(-2146827187);
                }
                return false;
            }
        }
        TRANSBLOCK SendTrans = pCom.GetTransBlock(18);
        if (SendTrans == null) {

            ErrCode.setLongValue( -2146828281);
            return false;
        }
        m_LfmFile.SetLabelSize(SendTrans);
        SendTrans = pCom.GetTransBlock(19);
        if (SendTrans == null) {

            ErrCode.setLongValue( -2146828281);
            return false;
        }
        m_LfmFile.SetPosAdjust(SendTrans);
            SendTrans = pCom.GetTransBlock(9);
            if (SendTrans == null)
            {

                ErrCode.setLongValue(-2146828281);
                return false;

            }
            m_LfmFile.FeedCommand(Cmd, SendTrans);

        pCom.FlushSendBuffer();

        // Mode 1 returns once the data is flushed. Mode 0 waits on WaitReceiveStatus2 and drops
        // the queued blocks on failure. Mode 2 waits up to m_RecvTimeout seconds for a status
        // reply.
        switch (pCom.iIssMode)
        {
            case 1: {
                return true;
            }

            case 0: {
                if (!pCom.WaitReceiveStatus2()) {

                    ErrCode.setLongValue(-2146827285);
                    pCom.TransClear();
                    return false;
                }
                else
                {
                    return true;
                }
            }

            case 2: {
				dwWait = m_RecvTimeout * 1000;
				szMsg.setStringValue("");
				szTitle.setStringValue("");
				do
                {
                    dlgResult.ResultValue = 0;
					if (pCom.WaitReceiveStatus4(dwWait))
					{
						iDialogVal = pCom.CheckRecStatus(Output,ErrCode);
                        switch(iDialogVal){
                            case 0:
                                break;
                            default: {
                                szTopMsg.setStringValue(Output.getStringValue());
                                // The first two characters of the reply form the status group. A
                                // group of "09" is accepted and leaves ResultValue at 0, so Feed
                                // returns true; other nonzero statuses set No and make it return
                                // false.
                                szMsg.setStringValue( szTopMsg.getStringValue().substring(0,2));
								if (szMsg.getStringValue().compareTo("09") == 0)
								{
									break;
								}
								if (!GetMessage(szTopMsg.getStringValue(), szMsg))
								{
									if (!GetMessage("ERR_STATUS", szMsg))
                                    {
                                        szMsg.setStringValue(m_geneClass.GetPrivateResourceString("IDS_ERR_STATUS", m_Language));
									}
									szMsg.setStringValue( String.format(szMsg.getStringValue(),szTopMsg));
								}
								else
								{
                                    StringRef szErrDispMsg = new StringRef("");
                                    if (GetMessage("ERR_CODE", szErrDispMsg))
                                    {
                                        szMsg.setStringValue(szMsg.getStringValue() + CrLf + String.format(szErrDispMsg.getStringValue(),szTopMsg.getStringValue())) ;
									}
								}
								if (!GetMessage("ERR_CONFIRM", szTopMsg))
                                {
                                    szTopMsg.setStringValue(m_geneClass.GetPrivateResourceString("IDS_CONFIRM", m_Language)) ;
								}
								szTopMsg.setStringValue( szMsg.getStringValue() + CrLf + szTopMsg.getStringValue() );
								if (!GetMessage("ERR_TITLE", szTitle))
                                {
                                    szTitle.setStringValue(m_geneClass.GetPrivateResourceString("IDS_TITLE_ERR", m_Language));
								}
                                pCom.SetSleepThread(true);
                                dlgResult.ResultValue = DialogResult.No;
                                pCom.SetSleepThread(false);
                            }
                        }
					}
					else
					{

                        // No reply in time: when iStatus is -2 the code becomes -2146827188;
                        // otherwise it becomes -2146827187 unless ErrCode already holds a code.
                        // Either way Feed returns false with Output emptied.
                        if (Output.getStringValue()!= null) {
                            Output.setStringValue( "");
                        }
						if (pCom.iStatus != -2)
						{
                            if (ErrCode.getLongValue() == 0) {
                                ErrCode.setLongValue(-2146827187);
                            }
                            dlgResult.ResultValue = DialogResult.No;
                            break;
						}
                        ErrCode.setLongValue(-2146827188);
						if (!GetMessage("ERR_RESPONSE", szMsg))
                        {
                            szMsg.setStringValue( m_geneClass.GetPrivateResourceString("IDS_ERR_RESPONSE", m_Language));
						}
						if (!GetMessage("ERR_CONFIRM", szTopMsg))
                        {
                            szTopMsg.setStringValue(m_geneClass.GetPrivateResourceString("IDS_CONFIRM", m_Language));
						}

						szTopMsg.setStringValue( szMsg.getStringValue() + CrLf + szTopMsg.getStringValue());

						if (!GetMessage("ERR_TITLE", szTitle))
                        {
                            szTitle.setStringValue(m_geneClass.GetPrivateResourceString("IDS_TITLE_ERR", m_Language));
						}
                        pCom.SetSleepThread(true);
                        dlgResult.ResultValue = DialogResult.No;
                        pCom.SetSleepThread(false);
                    }
                } while (dlgResult.ResultValue == DialogResult.Yes);
                // Queued blocks and received entries are cleared on every way out of mode 2,
                // success or failure.
                pCom.TransClear();
                pCom.ListClear();
                if (dlgResult.ResultValue == DialogResult.No)
                {
                    return false;
                }
                dlgResult.ResultValue = 0;

                return true;
            }
        }

        return true;
    }
    /**
     * Discards a saved issue retry: it clears the flag, drops the data ComStruct kept for it and
     * releases the send thread. Most public commands call this first, so any other command after a
     * failed issue makes RetryIssue return its no-retry error.
     */
    private void clearRetryErrorInformation() {
        if(mRetryIssueData.ismRetryError()) {
            mRetryIssueData.setmRetryError(false);
            pCom.clearData();
            pCom.SetSleepThread(false);
        }
    }
    /**
     * Only asynchronous and file modes keep a send queue to count; other modes return -2146826288.
     * The count is the queued blocks plus one for a block being sent, so 3 queued and one in
     * transfer gives 4. An exception while checking the current block leaves just the queued
     * count.
     */
    public boolean GetSendBuffCount(IntRef BuffCount, LongRef ErrCode) {


        ErrCode.setLongValue( 0);
        BuffCount.setIntValue(0);
        if (pCom == null)
        {

            ErrCode.setLongValue(-2146827287);
            return false;
        }
        if ((pCom.iIssMode != ComStruct.BcpIssueMode.ASYNCHRONOUS_ISSUE_MODE) && (pCom.iIssMode != ComStruct.BcpIssueMode.FILE_ISSUE_MODE)) {
        ErrCode.setLongValue(-2146826288);
        return false;
        }

        BuffCount.setIntValue( pCom.mTransBlockData.getTransBlockCount());
        try{
            if( pCom.mTransBlockData.getpCurrentBlock()  != null) {
                BuffCount.setIntValue( BuffCount.getIntValue()+ 1) ;
            }
        }catch (Exception er){

        }
        return true;
    }

    /**
     * Only COM, TCP and Bluetooth devices accept a status request. In non-synchronous modes the
     * method returns true right after sending and the reply arrives later; in synchronous mode it
     * waits up to m_RecvTimeout seconds and copies the reply into Output.
     */
    public boolean GetStatus(StringRef Output, LongRef ErrCode)
    {
        ErrCode.setLongValue( 0);
        Output.setStringValue("");
        if (pCom == null)
        {

            ErrCode.setLongValue(-2146827287);
            return false;
        }

        if (pCom.DeviceNumber != ComStruct.COM_DEVNO && pCom.DeviceNumber != ComStruct.TCP_DEVNO
                && pCom.DeviceNumber != ComStruct.BLUETOOTH_DEVNO) {
            ErrCode.setLongValue( -2146826288);
            return false;
        }

        clearRetryErrorInformation();

        if (pCom.iIssMode == ComStruct.BcpIssueMode.SYNCHRONOUSE_ISSUE_MODE)
        {
            pCom.ListClear();
        }
        TRANSBLOCK SendTrans = pCom.GetTransBlock(5);
        if (SendTrans == null)
        {

            ErrCode.setLongValue( -2146828281);
            return false;
        }
        m_LfmFile.RequestStatusCommand(SendTrans);
        pCom.FlushSendBuffer();
        if (pCom.iIssMode != ComStruct.BcpIssueMode.SYNCHRONOUSE_ISSUE_MODE)
        {
            return true;
        }

        int dwWait = m_RecvTimeout * 1000;
        DialogResult dlgResult = new DialogResult(DialogResult.Yes);
        if (pCom.WaitReceiveStatus1(dwWait)) {
            pCom.CheckRecStatus(Output, ErrCode);
            dlgResult.ResultValue = DialogResult.Yes;
        } else {
            // Timeouts map to codes by iStatus: -2 gives -2146827188, -4 gives -2146827285 (the
            // code SendCommand and WritePort use when their wait fails), and anything else gives
            // -2146827187.
            if (pCom.iStatus == -2) {

                ErrCode.setLongValue(-2146827188);
            } else if (pCom.iStatus == -4) {
                ErrCode.setLongValue(-2146827285);
            } else {
                ErrCode.setLongValue(-2146827187);
            }
            if(Output.getStringValue()!= null) {
                Output.setStringValue( "");
            }

            dlgResult.ResultValue = DialogResult.No;
        }

        pCom.TransClear();
        pCom.ListClear();
        if (dlgResult.ResultValue == DialogResult.No)
        {
            return false;
        }
        else {
            return true;
        }
    }

    /**
     * Wait is 0 to 100 seconds, and 0 means m_RecvTimeout. The check command is sent after the
     * synchronous status pre-check. Asynchronous mode returns after sending, mode 0 waits only on
     * WaitReceiveStatus2, and other modes wait for a status reply.
     */
    public boolean HeadCheck(int Wait, StringRef Output, LongRef ErrCode) {

        int dwWait = 0;
        int iDialogVal = 0;


        StringRef szMsg = new StringRef("");
        StringRef szTitle = new StringRef("");
        StringRef szTopMsg = new StringRef("");
        DialogResult dlgResult = new DialogResult(DialogResult.Yes);
        ErrCode.setLongValue( 0);
        Output.setStringValue( "");
        clearRetryErrorInformation();

        if (pCom == null)
        {
            ErrCode.setLongValue(-2146827287);
            return false;
        }
        if ((Wait < 0) || (Wait > 100))
        {

            ErrCode.setLongValue(-2146826188);
            return false;

        }

        // Same synchronous pre-check as Feed and Issue; the file device skips it.
        if ((pCom.iIssMode == ComStruct.BcpIssueMode.SYNCHRONOUSE_ISSUE_MODE) && (pCom.DeviceNumber != ComStruct.FILE_DEVNO) )
        {
            pCom.ListClear();
            if (!GetStatusEx(Output, ErrCode))
            {
                if (ErrCode.getLongValue() == 0)
                {
                    ErrCode.setLongValue(-2146827187);
                }
                return false;
            }
        }

        TRANSBLOCK SendTrans = pCom.GetTransBlock(10);
        if (SendTrans == null)
        {

            ErrCode.setLongValue(-2146828281);
            return false;
        }
        m_LfmFile.BadDotCheckCommand(SendTrans);
        pCom.FlushSendBuffer();
        // Asynchronous ports return after sending; any reply comes back later through
        // ComStruct_BcpUnSyncMessage.
        if (pCom.iIssMode == ComStruct.BcpIssueMode.ASYNCHRONOUS_ISSUE_MODE)
        {
            return true;
        }
        dwWait	= Wait * 1000;
        if (Wait == 0) {
            dwWait = m_RecvTimeout * 1000;
        }
        switch	(pCom.iIssMode){

            case 0:
                {
                // Mode 0 only checks that the command went out, through WaitReceiveStatus2, and
                // returns without reading a result.
                if (!pCom.WaitReceiveStatus2())
                {

                    ErrCode.setLongValue(-2146827285);
                    pCom.TransClear();
                    return false;
                }
                else
                {
                    return true;
                }
            }

            default: {
                szMsg.setStringValue("");
                szTitle.setStringValue("");
                Output.setStringValue("");
                do {

                    dlgResult.ResultValue = 0;

                    if (pCom.WaitReceiveStatus1(dwWait)) {
                        iDialogVal = pCom.CheckRecStatus(Output, ErrCode);
                        // A nonzero reply status means a failed check; status 17 fails without
                        // building a message.
                        if (iDialogVal != 0) {
                            szTopMsg.setStringValue(Output.getStringValue());
                            szMsg.setStringValue( szTopMsg.getStringValue().substring(0, 2));
                            if (iDialogVal == 17) {
                                dlgResult.ResultValue = DialogResult.No;
                            } else {
                                getStatusMessage(szMsg,szTopMsg);

                                if (!GetMessage("ERR_CONFIRM", szTopMsg)) {
                                    szTopMsg.setStringValue( m_geneClass.GetPrivateResourceString("IDS_CONFIRM", m_Language));
                                }

                                szTopMsg.setStringValue( szMsg.getStringValue() + CrLf + szTopMsg.getStringValue());

                                if (!GetMessage("ERR_TITLE", szTitle)) {
                                    szTitle.setStringValue(m_geneClass.GetPrivateResourceString("IDS_TITLE_ERR", m_Language));
                                }
                                pCom.SetSleepThread(true);
                                dlgResult.ResultValue = DialogResult.No;
                                pCom.SetSleepThread(false);
                            }
                        }
                    } else {
                        // With an explicit Wait, a timeout counts as success. For Wait 5, no reply
                        // within 5000 ms and iStatus -2, ErrCode stays 0 and HeadCheck returns
                        // true. With Wait 0 the same timeout gives -2146827188, and any other
                        // iStatus gives -2146827187.
                        if (pCom.iStatus == -2) {
                            if (Wait == 0) {
                                ErrCode.setLongValue(-2146827188);
                                if (!GetMessage("ERR_RESPONSE", szMsg)) {
                                    szMsg.setStringValue( m_geneClass.GetPrivateResourceString("IDS_ERR_RESPONSE", m_Language));
                                }
                            } else {
                                dlgResult.ResultValue = 0;
                                ErrCode.setLongValue(0);
                                if (Output.getStringValue()!= null) {
                                    Output.setStringValue("");
                                }
                            }
                        } else {
                            ErrCode.setLongValue(-2146827187);
                            if (!GetMessage("ERR_COMS", szMsg)) {
                                szMsg.setStringValue( m_geneClass.GetPrivateResourceString("IDS_ERR_COMS", m_Language));
                            }
                            if (Output.getStringValue()!= null) {
                                Output.setStringValue("");
                            }
                        }

                        if (ErrCode.getLongValue() != 0) {
                            if (!GetMessage("ERR_CONFIRM", szTopMsg)) {
                                szTopMsg.setStringValue( m_geneClass.GetPrivateResourceString("IDS_CONFIRM", m_Language));
                            }

                            szTopMsg.setStringValue( szMsg.getStringValue() + CrLf + szTopMsg.getStringValue());
                            if (!GetMessage("ERR_TITLE", szTitle)) {
                                szTitle.setStringValue(m_geneClass.GetPrivateResourceString("IDS_TITLE_ERR", m_Language));
                            }
                            pCom.SetSleepThread(true);
                            dlgResult.ResultValue = DialogResult.No;
                            pCom.SetSleepThread(false);
                        }
                    }

                } while (dlgResult.ResultValue   == DialogResult.Yes) ;
                pCom.TransClear();
                pCom.ListClear();
                if (dlgResult.ResultValue  == DialogResult.No) {
                    return false;
                }

                return true;
            }

        }
    }

    /**
     * Arguments are checked in this order: port open, layout loaded, IssueCount 1 to 9999 (error
     * -2146826188), then Wait 0 to 100 (error -2146826187), so one call reports only the first
     * failing check.
     */
    public boolean Issue(int IssueCount, int Wait, StringRef Output, LongRef ErrCode)
    {
        ErrCode.setLongValue( 0);
        Output.setStringValue( "");
        if (pCom == null)
        {

            ErrCode.setLongValue(-2146827287);
            return false;
        }

        if (!m_LoadStatus)
        {

            ErrCode.setLongValue(-2146826984);
            return false;
        }

        if ( IssueCount <= 0 )	{

        ErrCode.setLongValue(-2146826188);
        return false;
        }

        if(IssueCount >= 10000 ) {


            ErrCode.setLongValue(-2146826188);
            return false;
        }
        if(Wait >100 || Wait < 0) {
            ErrCode.setLongValue(-2146826187);
            return false;
        }
        clearRetryErrorInformation();

        if ((pCom.iIssMode == ComStruct.BcpIssueMode.SYNCHRONOUSE_ISSUE_MODE ) && (pCom.DeviceNumber != ComStruct.FILE_DEVNO))
        {
            pCom.ListClear();
            if (!GetStatusEx(Output, ErrCode))
            {
             if (ErrCode.getLongValue() == 0)
             {
                 ErrCode.setLongValue(-2146827187);
             }
                return false;
            }
        }

        // The graphic type is applied right before CreateSendData builds the layout data into
        // pCom's queue. The issue command then goes into a 22-byte block, followed by
        // LoadInsertData, and the queue is flushed only after all of these succeed.
        m_LfmFile.SetGraphicType(m_GraphicType) ;
        long ErrNo =  m_LfmFile.CreateSendData(pCom,m_Barset) ;
        if ( ErrNo != 0 ){

            ErrCode.setLongValue(ErrNo);
            return false;
        }
        TRANSBLOCK  SendTrans = pCom.GetTransBlock(22) ;
        if(SendTrans == null){
            ErrCode.setLongValue(-2146828281);
            return false;
        }
        m_LfmFile.IssueCommand(IssueCount,Wait,SendTrans) ;
        ErrNo = m_LfmFile.LoadInsertData(5, pCom,SendTrans) ;
        if(ErrNo != 0){

            ErrCode.setLongValue(ErrNo);
            return false;
        }
        pCom.FlushSendBuffer();
        // Insert data is dropped once it has been flushed.
        m_LfmFile.DelInsertData() ;
        switch (pCom.iIssMode) {

            case 1: {
                return true ;
            }

            case 0 : {
                // Mode 0 only checks that the data went out and does not wait for the labels to
                // finish.
                if (!pCom.WaitReceiveStatus2() ){

                    ErrCode.setLongValue(-2146827285);
                    pCom.TransClear();
                    return false;
                }
                else
                {
                    return true ;
                }
            }

            // Mode 2 waits one timeout plus a third of a timeout per label. With m_RecvTimeout 15
            // and IssueCount 10 the wait is 15000 + 150000 / 3 = 65000 ms.
            case 2: {
                int dwWait = m_RecvTimeout * 1000;
                dwWait += m_RecvTimeout * 1000 * IssueCount / 3;
                return completionWatchIssue(IssueCount, Output, ErrCode, dwWait) ;
            }
        }


        return true;

    }

    /**
     * Valid only after a failed issue saved retry data; otherwise it returns -2146826285. It
     * rebuilds Issue's wait formula from the saved label count, has ComStruct restore the saved
     * data, releases the send thread and resumes waiting. The retry flag is still set at that
     * point, so completionWatchIssue carries on from the saved counters.
     */
    public boolean RetryIssue(StringRef Output, LongRef ErrCode)
    {
        int waitTime = 0;
        int issueCnt = 0;

        if (mRetryIssueData.ismRetryError() == false) {
            ErrCode.setLongValue(0);
            Output.setStringValue("");
            // エラー未発生のため、リトライ処理が実行できません。
            ErrCode.setLongValue(-2146826285);
            return false;
        }

        issueCnt = mRetryIssueData.getIssueCnt();
        waitTime = (m_RecvTimeout * 1000) + (m_RecvTimeout * 1000 * issueCnt / 3);

        /* 印刷データと接続情報の復元 */
        pCom.restoreData();
        pCom.SetSleepThread(false);

        return completionWatchIssue(issueCnt, Output, ErrCode, waitTime);
    }

    // 発行完了の応答を監視する
    private boolean completionWatchIssue(int IssueCount, StringRef Output, LongRef ErrCode, int dwWait) {
        int iDialogVal = 0;
        int iRetryCount = 0;
        int iRspCount = 0;
        StringRef szMsg = new StringRef("");
        StringRef szTitle = new StringRef("");

        DialogResult dlgResult = new DialogResult(DialogResult.Yes);
        StringRef szTopMsg = new StringRef("");

        StringRef szPrintMode = new StringRef("");
        StringRef localStr = new StringRef("");
        int localInt = 0;

        // Counters come from the saved retry data when resuming, otherwise start at 0 with the
        // layout's current print mode. The retry data is cleared right after, so a new failure
        // saves fresh data.
        if (true == mRetryIssueData.ismRetryError()) {
            iRetryCount = mRetryIssueData.getiCnt();
            iRspCount = mRetryIssueData.getiIssCnt();
            szPrintMode.setStringValue(mRetryIssueData.getSzPrintMode());
        } else {
            iRetryCount = 0;
            iRspCount = 0;
            szPrintMode.setStringValue(m_LfmFile.GetPrintMode());
        }

        clearRetryErrorInformation();

        do {
            // iRetryCount counts every pass of the loop; iRspCount counts per-label completion
            // replies.
            iRetryCount++;
            if (pCom.WaitReceiveStatus3(dwWait)) {
                iDialogVal = pCom.CheckRecStatus(Output, ErrCode);
                if (iDialogVal != 0) {
                    szTopMsg.setStringValue(Output.getStringValue());
                    szMsg.setStringValue(szTopMsg.getStringValue().substring(0, 2));
                    try {
                        Integer.parseInt(szMsg.getStringValue());
                    } catch (NumberFormatException hrEx) {
                    }

                    // A reply starting "0920000" ends the wait with OK, which returns true.
                    if ((szTopMsg.getStringValue().substring(0, 7).equals("0920000"))) {
                        //発行完了だったら処理抜ける
                        dlgResult.ResultValue = DialogResult.OK;
                        break;
                    }
                    // Any other nonzero status, other "092" replies included, builds the error
                    // text, saves it with the counters as retry data and sets No.
                    if ((szTopMsg.getStringValue().substring(0, 3).equals("092"))) {
                        iRspCount++;
                    }

                    getStatusMessage(szMsg,szTopMsg);

                    if (!GetMessage("ERR_CONFIRM", szTopMsg)) {
                        szTopMsg.setStringValue(m_geneClass.GetPrivateResourceString("IDS_CONFIRM", m_Language));
                    }
                    szTopMsg.setStringValue(szMsg.getStringValue() + CrLf + szTopMsg.getStringValue());
                    if (!GetMessage("ERR_TITLE", szTitle)) {
                        szTitle.setStringValue(m_geneClass.GetPrivateResourceString("IDS_TITLE_ERR", m_Language));
                    }
                    pCom.SetSleepThread(true);

                /* リトライ情報の保存 */
                setRetryIssueDataBackup(IssueCount, szTopMsg, szTitle, iRetryCount, szPrintMode.getStringValue(), iRspCount);

                dlgResult.ResultValue = DialogResult.No;
                } else {
                    dlgResult.ResultValue = DialogResult.None;
                }
                // Print modes other than D and E: after a nonzero status, or on printers other
                // than codes 11 to 14, the continue reaches the loop test with No or None and
                // leaves the loop, so a zero status ends in success. Codes 11 to 14 instead wait
                // for one "402" reply per label, or a single "4020000" that counts for all; with
                // IssueCount 3, three "402" replies are needed.
                if (!szPrintMode.getStringValue().equals("D") && !szPrintMode.getStringValue().equals("E")) {
                    if (((m_ReadPrinter != 11) && (m_ReadPrinter != 12)
                            && (m_ReadPrinter != 13) && (m_ReadPrinter != 14))
                            || dlgResult.ResultValue == DialogResult.No) continue;

                    szTopMsg.setStringValue(Output.getStringValue());

                    if (szTopMsg.getStringValue().substring(0, 7).equals("4020000")) {
                        iRspCount = IssueCount;
                    } else if (szTopMsg.getStringValue().substring(0, 3).equals("402")) {
                        iRspCount++;
                    }

                    if (iRspCount >= IssueCount) continue;
                    pCom.SetSleepThread(false);
                } else  {
                    szTopMsg.setStringValue( Output.getStringValue()) ;

                        szTopMsg.setStringValue(szTopMsg.getStringValue().substring(0,2));

                        localStr.setStringValue(szTopMsg.getStringValue());

                        try{
                            localInt =Integer.parseInt(localStr.getStringValue()) ;
                        }catch (NumberFormatException el ){
                            localInt = 0 ;
                        }
                        if (localInt == 40) {
                            iRspCount++;
                        }
                        if (localInt != 40 || iRspCount >= IssueCount) continue;
                        pCom.SetSleepThread(false);
                }
            } else {
               // A timeout with iStatus -2 outside modes D and E waits again until iRetryCount
               // reaches IssueCount, so 3 labels allow 3 passes in total. After that, or at once
               // in modes D and E, the code becomes -2146827188, and retry data is saved with an
               // attempt count of 0.
               if (pCom.iStatus == -2) {
                   if ((szPrintMode.getStringValue().compareTo("D") != 0) && (szPrintMode.getStringValue().compareTo("E") != 0) && (iRetryCount < IssueCount)) {
                       dlgResult.ResultValue = DialogResult.Yes;
                       continue;
                   }
                   ErrCode.setLongValue(-2146827188);
                   if (!GetMessage("ERR_RESPONSE", szMsg)) {
                       szMsg.setStringValue(m_geneClass.GetPrivateResourceString("IDS_ERR_RESPONSE", m_Language));
                   }
                   iRetryCount = 0;
               }

                if (Output.getStringValue() != null) {
                    Output.setStringValue( "");
                }
                // Any other timeout status fails at once, and the retry flag is cleared so no
                // retry is offered.
                if (pCom.iStatus != -2) {

                     mRetryIssueData.setmRetryError(false);
                     dlgResult.ResultValue = DialogResult.No;
                     break;
                }
                if (!GetMessage("ERR_CONFIRM", szTopMsg))
                {
                    szTopMsg.setStringValue(m_geneClass.GetPrivateResourceString("IDS_CONFIRM", m_Language));
                }
                szTopMsg.setStringValue(szMsg.getStringValue() + CrLf + szTopMsg.getStringValue());
                if (!GetMessage("ERR_TITLE", szTitle))
                {
                    szTitle.setStringValue(m_geneClass.GetPrivateResourceString("IDS_TITLE_ERR", m_Language));
                }
                pCom.SetSleepThread(true);
                /* リトライ情報の保存 */
                setRetryIssueDataBackup(IssueCount, szTopMsg, szTitle, iRetryCount, szPrintMode.getStringValue(), iRspCount);

                dlgResult.ResultValue = DialogResult.No;
                continue;
            }
            // Reaching this line means more completion replies are expected, so the loop waits
            // again.
            dlgResult.ResultValue = DialogResult.Yes;
        } while  ((dlgResult.ResultValue == DialogResult.Yes) ) ;

        // The backup is taken only when this call saved retry data, which RetryIssue later
        // restores.
        if (true == mRetryIssueData.ismRetryError()) {
            // 印刷データと接続情報バックアップ
            pCom.backupData();
        }


        pCom.TransClear();
        pCom.ListClear();
        if (dlgResult.ResultValue == DialogResult.No)
        {
            return false;
        }
        dlgResult.ResultValue = 0;
        return true;
    }

    /**
     * Stores everything needed to resume: message and title text, print mode, attempt count,
     * response count and label count, with the flag that RetryIssue and IsIssueRetryError test.
     */
    private void setRetryIssueDataBackup(int IssueCount,StringRef szTopMsg,StringRef szTitle,int iRetryCount, String szPrintMode, int iRspCount){

         mRetryIssueData.setmRetryError(true);
         mRetryIssueData.setErrorMessage(szTopMsg.getStringValue());
         mRetryIssueData.setTitle( szTitle.getStringValue());
         mRetryIssueData.setSzPrintMode(szPrintMode);
         mRetryIssueData.setiCnt(iRetryCount);
         mRetryIssueData.setiIssCnt(iRspCount);
         mRetryIssueData.setIssueCnt(IssueCount);
    }

    /**
     * Builds the error text for a status reply into szMsg. If the message file has an entry for
     * the reply, the ERR_CODE template formatted with the reply is appended on a new line;
     * otherwise the ERR_STATUS template, or the built-in resource text, is formatted with the
     * reply. Example: reply "0612000" looks up key "06", because GetMessage keys 7-character
     * replies by their first two characters.
     */
    private void getStatusMessage(StringRef szMsg,StringRef szTopMsg) {
        if (!GetMessage(szTopMsg.getStringValue(), szMsg))
        {
            if (!GetMessage("ERR_STATUS", szMsg))
            {
                szMsg.setStringValue(m_geneClass.GetPrivateResourceString("IDS_ERR_STATUS", m_Language));
            }
            szMsg.setStringValue( String.format(szMsg.getStringValue(), szTopMsg.getStringValue()));
        }
        else
        {
            StringRef szErrDispMsg = new StringRef("");
            if (GetMessage("ERR_CODE", szErrDispMsg))
            {
                szMsg.setStringValue(szMsg.getStringValue() + CrLf + String.format(szErrDispMsg.getStringValue(), szTopMsg.getStringValue())) ;
            }
        }
    }

    /**
     * Load order matters. The layout is read into Generate first because CheckBarset reads its
     * Paper/Printer key; then the printer settings file is resolved and loaded; then the layout's
     * settings are validated one group at a time; and the layout body is loaded last. Every
     * failure returns false with m_LoadStatus left false.
     */
    public boolean LoadLfmFile(String LfmFile, LongRef ErrCode) {
        StringRef szLfmFile90 = new StringRef("");


        ErrCode.setLongValue( 0);

        clearRetryErrorInformation();
        m_LfmFile.Clear();
        m_LoadStatus = false;
        m_LfmFile.SetLFMName( LfmFile);

        try {

            // A read failure returns -2146826988 before any printer lookup.
            m_geneClass.ReadfiletoArray(LfmFile);
        }catch (Exception err){
            ErrCode.setLongValue( -2146826988);
            return false ;
        }
        // An empty result means PrtList.ini has no usable entry for the printer; the load stops
        // with -2146827088.
        String  locasetfile = CheckBarset(m_SystemPath,m_UsePrinter) ;


        Log.d("BCPControl:", "Barset:" + locasetfile + " m_SystemPaht:" + m_SystemPath + " m_UsePrinter:" + m_UsePrinter);
        if(locasetfile.trim().length() <= 0){

            ErrCode.setLongValue(-2146827088);
            return false;
        }

        Log.d("BCPControl:", "m_InitPrinter:" + m_InitPrinter + " m_ReadPrinter:" + m_ReadPrinter);

        // CheckBarset has just set m_ReadPrinter, so Initialize runs only when the printer differs
        // from the one last initialized.
        if (m_InitPrinter != m_ReadPrinter)
        {
            if( Initialize( ErrCode) == false)
            {
                return false;
            }
        }
        Log.d("BCPControl", "Initialize end:m_InitPrinter:" + m_InitPrinter);

        m_LoadStatus = false;
        // The printer settings file must load before the layout's printer info, which is read
        // against m_Barset.printer.
        if (m_Barset.LoadBarset(locasetfile) == false)
        {
            Log.d("BCPControl", "LoadBarset error");
            ErrCode.setLongValue(-2146827087);
            return false;
        }

        // IssueCondition 1 means the layout is used rotated. A .L90 path is built beside the
        // layout, the loaded data is switched to that name, and ChangeFile rewrites sizes, margins
        // and objects under it for a 90 degree turn before the printer info is read.
        m_LfmFile.mIssueCondition = m_geneClass.GetPrivateProfileInt("Paper","IssueCondition",0,LfmFile);

        if(m_LfmFile.mIssueCondition ==  1 ) {
                szLfmFile90.setStringValue( CreatePathName90(LfmFile));

                m_LfmFile.SetLFMName( szLfmFile90.getStringValue());

                try {
                    m_geneClass.SetArrayFileName(szLfmFile90.getStringValue());
                }catch (Exception er){
                    ErrCode.setLongValue(-2146826988);
                    return false ;
                }

                ChangeFile(szLfmFile90.getStringValue());
        }

        long retl = m_LfmFile.LoadPrinterInfo(m_Barset.printer);
        if (retl != 0)
        {
            ErrCode.setLongValue(retl);
            m_LfmFile.Clear();
            // Each failure from here on clears the loaded layout, and from LoadPrintModeStatus on
            // also the mode status. When the rotated copy was in use, the array name is switched
            // back to ".lfm", and exceptions from that switch are ignored.
            if( m_LfmFile.mIssueCondition ==  1) {
                try {
                    m_geneClass.SetArrayFileName(".lfm");
                }catch (Exception er){

                }

            }

            return false;
        }

        // The same settings file supplies the extended printer info and the mode-status data the
        // later checks use.
        m_LfmFile.LoadExPrinterInfo(locasetfile);
        if (m_PrModeStatus.LoadPrintModeStatus(locasetfile) == false)
        {
            m_LfmFile.Clear();
            m_PrModeStatus.Clear();
            Log.d("BCPControl", "LoadPrintModeStatus error");
            ErrCode.setLongValue(-2146827087);
            if( m_LfmFile.mIssueCondition ==  1) {
                try {
                    m_geneClass.SetArrayFileName(".lfm");
                }catch (Exception er){

                }

            }
            return false;
        }
        // The heat and ribbon values stored in the layout must pass the same check
        // ChangeHeadVoltage uses; a failure returns -2146826986.
        if(m_PrModeStatus.CheckHeadVoltage(m_LfmFile.GetHeatAdj(),m_LfmFile.GetRibbonAdj()) == false ){
            m_LfmFile.Clear();
            m_PrModeStatus.Clear();
            ErrCode.setLongValue(-2146826986);
            if( m_LfmFile.mIssueCondition ==  1) {
                try {
                    m_geneClass.SetArrayFileName(".lfm");
                }catch (Exception er){

                }


            }
            return false;
        }

        m_HeatAdjust = m_LfmFile.GetHeatAdj();
        m_RibbonAdjust = m_LfmFile.GetRibbonAdj();
        // Feed, cut and back-feed values are checked as one set, as in ChangePosition.
        if (m_PrModeStatus.CheckPosition(m_LfmFile.GetFeedAdj(), m_LfmFile.GetCutAdj(), m_LfmFile.GetBackFeedAdj()) == false){
            m_LfmFile.Clear();
            m_PrModeStatus.Clear();
            ErrCode.setLongValue(-2146826986);
            if( m_LfmFile.mIssueCondition ==  1) {
                try {
                    m_geneClass.SetArrayFileName(".lfm");
                }catch (Exception er){

                }


            }
            return false;
        }

        m_BackFeedAdjust = m_LfmFile.GetBackFeedAdj();
        m_CutAdjust = m_LfmFile.GetCutAdj();
        m_FeedAdjust = m_LfmFile.GetFeedAdj();
        // Print mode, speed, ribbon mode, rotation and sensor are checked as one set, as in
        // ChangeIssueMode.
        if(m_PrModeStatus.CheckIssueMode(m_LfmFile.GetPrintMode(),m_LfmFile.GetPrintSpeed(),m_LfmFile.GetRibbonMode(),
                m_LfmFile.GetRotation(),m_LfmFile.GetSensor()) == false){
            m_LfmFile.Clear();
            m_PrModeStatus.Clear();
            ErrCode.setLongValue(-2146826986);
            if( m_LfmFile.mIssueCondition ==  1) {
                try {
                    m_geneClass.SetArrayFileName(".lfm");
                }catch (Exception er){

                }

            }
            return false;

        }
        m_PrintMode = m_LfmFile.GetPrintMode();
        m_PrintSpeed = m_LfmFile.GetPrintSpeed();
        m_RibbonMode = m_LfmFile.GetRibbonMode();
        m_Rotation = m_LfmFile.GetRotation();
        m_Sensor = m_LfmFile.GetSensor();
        // The layout body is loaded only after every setting has passed.
        retl = m_LfmFile.LoadLfm() ;
        if (retl != 0) {
            ErrCode.setLongValue(retl);
            m_LfmFile.Clear();
            m_PrModeStatus.Clear();
            if( m_LfmFile.mIssueCondition ==  1) {
                try {
                    m_geneClass.SetArrayFileName(".lfm");
                }catch (Exception er){

                }

            }
            return false;

        }

        // After a rotated load, the array name is switched back and the original layout is read
        // again, so later profile reads see the unrotated file; a read error here is only printed.
        if( m_LfmFile.mIssueCondition ==  1) {
            try {
                m_geneClass.SetArrayFileName(".lfm");
            } catch (Exception er) {

            }
            m_LfmFile.SetLFMName(LfmFile);

            try {
                m_geneClass.ReadfiletoArray(LfmFile);
            } catch (Exception err) {
                err.printStackTrace();
            }
        }


        // Rotation and error type from the printer file, and the control code, are copied into the
        // layout before m_LoadStatus is set.
        m_LfmFile.SetRotate(m_Barset.m_BarRotate);
        m_LfmFile.iErrType = m_Barset.iErrType;
        m_LfmFile.SetCtlCode(m_CodeIndex) ;
        m_LoadStatus = true ;
        m_LfmFile.DelInsertData();
        return true;
    }

    /**
     * The port comes from m_PortSetting, and an unknown or empty setting gives -2146825284. A
     * second open while pCom exists gives -2146827286. Synchronous mode is refused for the file
     * device and for devices other than file, TCP and Bluetooth.
     */
    public boolean OpenPort(int IssMode, LongRef ErrCode) {
        int DevNo;
        StringRef PortName = new StringRef("");
        ErrCode.setLongValue( 0);
        try {
            DevNo = GetPortName(PortName);
            if (PortName.getStringValue().length() == 0) {

                ErrCode.setLongValue(-2146825284);
                return false;
            }
                // IssMode 1, 2 and 99 pass; anything else returns -2146826188.
                if(IssMode < 1 || ( IssMode > 2 && IssMode != 99)) {

                    ErrCode.setLongValue(-2146826188);
                    return false;
                }
                if ((ComStruct.FILE_DEVNO != DevNo) && (ComStruct.TCP_DEVNO != DevNo) && (ComStruct.BLUETOOTH_DEVNO != DevNo))  {
                   if( IssMode == ComStruct.BcpIssueMode.SYNCHRONOUSE_ISSUE_MODE)  {

                       ErrCode.setLongValue(-2146826288);
                       return false;
                   }
                }
                if( pCom != null) {

                    ErrCode.setLongValue(-2146827286);
                    return false;
                }
                pCom = new ComStruct(this);
                if( pCom == null) {

                    ErrCode.setLongValue(-2146828281);
                    return false;
                }
                pCom.Clear();
                pCom.DeviceNumber = DevNo;
                pCom.iIssMode = IssMode;

                if( pCom.DeviceNumber == ComStruct.FILE_DEVNO &&  pCom.iIssMode == ComStruct.BcpIssueMode.SYNCHRONOUSE_ISSUE_MODE) {

                    ErrCode.setLongValue(-2146826288);
                    return false;
                }
                // Devices other than COM, TCP, IrDA and Bluetooth are switched to file mode,
                // whatever IssMode asked for.
                if(pCom.DeviceNumber != ComStruct.COM_DEVNO && pCom.DeviceNumber != ComStruct.TCP_DEVNO && pCom.DeviceNumber != ComStruct.IRDA_DEVNO && pCom.DeviceNumber != ComStruct.BLUETOOTH_DEVNO) {
                    pCom.iIssMode = ComStruct.BcpIssueMode.FILE_ISSUE_MODE ;
                }
                // Only an asynchronous port forwards unsolicited replies to the callback.
                if( pCom.iIssMode == ComStruct.BcpIssueMode.ASYNCHRONOUS_ISSUE_MODE)  {
                    ignoreComStructCallBack = false;
                } else{
                    ignoreComStructCallBack = true;
                }
                // On a failed device setup the partly built ComStruct is closed and dropped, so
                // OpenPort can be called again. Error 2148141108 from the device is reported as
                // the port-name error -2146825284.
                if(pCom.InitializeDevice(m_PortSetting,ErrCode,m_Barset.FileOption) == false){
                    pCom.CloseDevice();
                    pCom.Clear();
                    pCom = null;
                    if(ErrCode.getLongValue() == 2148141108L){
                        ErrCode.setLongValue(-2146825284);
                    }
                    return false;
                }

                m_LfmFile.SetCtlCode(m_CodeIndex);

        }catch (Exception er){
            ErrCode.setLongValue(-2146827288) ;
            return false;
        }

        return true;
    }

    /**
     * Cmd 0 clears the send queue and resets the layout's send-state flags. Cmd 1 does the same
     * and then sends a printer reset. Cmd 2 only empties the receive buffer. Wait (1 to 100
     * seconds) is checked for Cmd 1 only, and it is slept after the reset has been sent.
     */
    public boolean Reset(int Wait, long Cmd, LongRef ErrCode){
        ErrCode.setLongValue( 0);
        int dwWait = 0;
        TRANSBLOCK SendTrans ;
        int I;
        int N;

        if(pCom == null) {
            ErrCode.setLongValue(-2146827287);
            return false;
        }
        if ((Cmd < 0) || (Cmd > 2))  {
        ErrCode.setLongValue(-2146826187);
        return false;
        }

        // 待機時間を1秒から100秒に設定
        if ((Cmd == 1) && ((Wait < 1) || (Wait > 100)))
        {

            ErrCode.setLongValue( -2146826188) ;
            return false ;
        }

        clearRetryErrorInformation();

        if (Cmd == 2)
        {
            pCom.ListClear();
            // The receive buffer is cleared under mtxRecBuffer, the same lock ReadPort and
            // GetPrinterMode take for it.
            synchronized (pCom.mtxRecBuffer){
                pCom.mTransBlockData.setRecBuffer("");
                pCom.mTransBlockData.setRecDataLength(0);
            }

            return true;
        }
        pCom.TransClear();
        // With a layout loaded, the label size, position adjustment and density adjustment, and
        // every figure's format, are marked unsent. Figure data is marked unsent too, unless
        // GetCustomData returns 1.
        if (m_LoadStatus)	{
            m_LfmFile.PInfo.piConfig.SetLabelSizeSendState(false);
            m_LfmFile.PInfo.piConfig.SetPosAdjSendState(false);
            m_LfmFile.PInfo.piConfig.SetDensAdjSendState(false);
            N = m_LfmFile.GetNumFigure();
            for (I = 0; I < N; I++)
            {
                Figure figure = m_LfmFile.GetFigure(I);
                if (figure != null) {
                    figure.SetFormatSendState(false);
                    if ((figure.GetCustomData() != 1) && (figure.GetDataSendState() == true))
                    {
                        figure.SetDataSendState(false);
                    }
                }

            }
        }
        // Cmd 0 stops after the local reset.
        if (Cmd == 0) return true;
        // The reset command needs a COM, TCP or Bluetooth device; other devices return -2146826288
        // after the local reset above has already happened.
        if ((pCom.DeviceNumber != ComStruct.COM_DEVNO)
            && (pCom.DeviceNumber != ComStruct.TCP_DEVNO)
            && (pCom.DeviceNumber != ComStruct.BLUETOOTH_DEVNO))
        {
            ErrCode.setLongValue( -2146826288);
            return false;
        }
        SendTrans = pCom.GetTransBlock(7);
        if (SendTrans == null)
        {

            ErrCode.setLongValue( -2146828281);
            return false;
        }
        m_LfmFile.PrinterResetCommand(SendTrans);
        pCom.FlushSendBuffer();
        if (pCom.iIssMode == ComStruct.BcpIssueMode.ASYNCHRONOUS_ISSUE_MODE  )
        {
            return true;
        }
        // Non-asynchronous modes wait up to m_RecvTimeout seconds for the send, then sleep Wait
        // seconds on the calling thread before clearing both queues and the receive buffer.
        dwWait = m_RecvTimeout * 1000;
        if (!pCom.WaitReceiveStatus2(dwWait))
        {

            ErrCode.setLongValue( -2146827285);
            pCom.TransClear();
            return false;
        }
        try {
            Thread.sleep(Wait * 1000);
        }catch (InterruptedException er ){
            er.printStackTrace();
        }
        pCom.TransClear();
        pCom.ListClear();
        pCom.mTransBlockData.setRecBuffer("");

        return true;
    }

    /**
     * SendData's byte length in the current encoding plus 3 must fit pCom.COMMANDSIZE; "WS" in a
     * single-byte encoding needs a 5-byte block. Asynchronous mode returns after the flush. Other
     * modes wait up to m_RecvTimeout seconds and return -2146827285 if the wait fails.
     */
    public boolean SendCommand(String SendData, LongRef ErrCode) {
        int dwWait = 0;
        int olen ;
        ErrCode.setLongValue(0);
        if (pCom == null)
        {

            ErrCode.setLongValue( -2146827287);
            return false;
        }


        if ((SendData == null) || (SendData.length() == 0)) {

            ErrCode.setLongValue(-2146826188);
            return false;
        }
        clearRetryErrorInformation();

        try {
            // An encoding name the runtime rejects returns false with ErrCode still 0.
            byte[] testbytes = SendData.getBytes( m_geneClass.GetCurrentEncoding().name());
            olen = testbytes.length ;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return false;
        }
        olen += 3 ;
        if(olen > pCom.COMMANDSIZE) {

            ErrCode.setLongValue(-2146826188);
            return false;
        }
        TRANSBLOCK SendTrans = pCom.GetTransBlock(olen);
        if(SendTrans == null) {

            ErrCode.setLongValue( -2146828281);
            return false;
        }
        m_LfmFile.SetSendCommand(SendData,SendTrans);
        pCom.FlushSendBuffer();
        if (pCom.iIssMode == ComStruct.BcpIssueMode.ASYNCHRONOUS_ISSUE_MODE)
        {
            return  true;
        }

        StringRef szMsg = new StringRef("");
        StringRef szTitle = new StringRef("");
        StringRef szTopMsg = new StringRef("");
        DialogResult dlgResult = new DialogResult(DialogResult.Yes);
        do {
            dlgResult.ResultValue = 0;
            ErrCode.setLongValue(0);
            dwWait = m_RecvTimeout * 1000;
            if (!pCom.WaitReceiveStatus2(dwWait))
            {

                ErrCode.setLongValue(-2146827285);
                if (!GetMessage("ERR_WRITE", szMsg))
                {
                    szMsg.setStringValue( m_geneClass.GetPrivateResourceString("IDS_ERR_WRITE", m_Language)) ;
                }
                if (!GetMessage("ERR_CONFIRM", szTopMsg))
                {
                    szTopMsg.setStringValue( m_geneClass.GetPrivateResourceString("IDS_CONFIRM", m_Language)) ;
                }
                szTopMsg.setStringValue( szMsg.getStringValue() + CrLf + szTopMsg.getStringValue());
                if (!GetMessage("ERR_TITLE", szTitle))
                {
                    szTitle.setStringValue(m_geneClass.GetPrivateResourceString("IDS_TITLE_ERR", m_Language));
                }
                pCom.SetSleepThread(true);

                dlgResult.ResultValue = DialogResult.No;
                pCom.SetSleepThread(false);
            }
        } while (dlgResult.ResultValue == DialogResult.Yes);

        if(dlgResult.ResultValue == DialogResult.No ){
            return false;
        }
        return  true;
    }

    /**
     * ObjNumber is 1-based, 1 to 199, and is passed to the layout as 0 to 198; ObjData must be
     * non-null and at most 2000 characters. The loaded check comes first here, whereas
     * SetObjectDataEx validates its arguments before it.
     */
    public boolean SetObjectData(int ObjNumber, String ObjData, LongRef ErrCode) {
        ErrCode.setLongValue( 0);

        if (!m_LoadStatus)
        {

            ErrCode.setLongValue(-2146826984);
            return false;
        }

        if ((ObjNumber < 1) || (ObjNumber > 199)) {

            ErrCode.setLongValue(-2146826188);
            return false;
        }
        if( ObjData == null) {

            ErrCode.setLongValue(-2146826187);
            return false;
        }
        if(ObjData.length() > 2000 ) {

            ErrCode.setLongValue(-2146826187);
            return false;
        }

        clearRetryErrorInformation();
        long Retl = m_LfmFile.SetObjData(ObjNumber - 1, ObjData);
        if (Retl != 0){

            ErrCode.setLongValue(Retl);
            return false;
        }


        return true;
    }

    /**
     * Addresses the object by name instead of number; LfmFile.SetObjDataEx2 sets ErrCode itself
     * when it fails.
     */
    public boolean SetObjectDataEx(String CurrentObject, String ObjData, LongRef ErrCode) {
        ErrCode.setLongValue(0);
        if( CurrentObject == null || CurrentObject.length() == 0) {

            ErrCode.setLongValue( -2146826188) ;
            return false ;
        }
        if ((ObjData == null))  {

        ErrCode.setLongValue(-2146826187);
        return false;
        }
        if( ObjData.length() > 2000 ) {

            ErrCode.setLongValue(-2146826187);
            return false ;
        }

        if (!m_LoadStatus)
        {

           ErrCode.setLongValue( -2146826984);
           return false;
        }
        clearRetryErrorInformation();
        if(!m_LfmFile.SetObjDataEx2(CurrentObject, ObjData, ErrCode)){
            return false;
        }

        return true;
    }

    /**
     * The text before the first colon, or the whole setting if there is none, picks the device:
     * "FILE" and "TCP" must match exactly, "Bluetooth" may be in any case. PortName becomes "BCP:"
     * plus the whole setting, so "FILE:out.prn" gives FILE_DEVNO and "BCP:FILE:out.prn". An
     * unknown prefix returns -1 and an empty setting returns 0, both with an empty name.
     */
    protected int GetPortName(StringRef PortName){
        String prtname = "";
        int devicenumber = 0 ;
        String bufStr = "" ;
        try{


            if (m_PortSetting.length() != 0) {
                int index = m_PortSetting.indexOf(':');
                if(index > 0) {
                    bufStr = m_PortSetting.substring(0,index) ;
                }else{
                    bufStr = m_PortSetting ;
                }
                if (bufStr.compareTo("FILE") == 0) {
                    devicenumber = ComStruct.FILE_DEVNO;
                    prtname = this.m_PortSetting;
                } else if (bufStr.equals("TCP")) {
                    devicenumber = ComStruct.TCP_DEVNO;
                    prtname = this.m_PortSetting;
                }
                else if (bufStr.compareToIgnoreCase(BLUETOOTH_CNCSTR) == 0){
                    devicenumber = ComStruct.BLUETOOTH_DEVNO;
                    prtname = this.m_PortSetting;
                }
                else {
                    PortName.setStringValue("");
                    return -1;
                }

                bufStr = "BCP:" + prtname;
            } else{
                bufStr = "";
            }
            PortName.setStringValue(bufStr);
        }catch (Exception er){
            PortName.setStringValue("");
        }
        return devicenumber;
    }
    /**
     * Resolves the printer settings file from PrtList.ini under SystemPath. With code 99, the
     * layout's Paper/Printer name is first mapped to a code in section PRINTSYSTEM. The code then
     * selects key NAME<code> in the same section (12 reads NAME12), and that value is joined to
     * SystemPath. An empty lookup returns ""; m_ReadPrinter is set only on success.
     */
    private String CheckBarset(String SystemPath,int PrinterCode) {

        String Initfile = "PrtList.ini" ;
        String PrintName ;
        String barName  ;


        Initfile = Generate.PathCombine(SystemPath,Initfile);

        if(PrinterCode == 99 ) {
            PrintName = m_geneClass.GetPrivateProfileString("Paper","Printer","",m_LfmFile.GetLFMName());
            barName =  m_geneClass.GetPrivateProfileString("PRINTSYSTEM",PrintName,"",Initfile);
            if(barName == null || barName.equals("")) {
                return "" ;
            }
            PrinterCode = Integer.parseInt(barName);
        }
        String key = "NAME" + Integer.toString(PrinterCode) ;
        PrintName = m_geneClass.GetPrivateProfileString("PRINTSYSTEM",key,"",Initfile);
        if(PrintName.length() ==0){
            return "" ;
        }
        PrintName = Generate.PathCombine(SystemPath,PrintName) ;

        m_ReadPrinter = PrinterCode ;
        return PrintName ;

    }

    /**
     * Pre-send status check used by Feed, HeadCheck, Issue and SetPrintMode. Only COM, TCP and
     * Bluetooth devices qualify, and non-synchronous modes return true without sending anything.
     * In synchronous mode it sends a status request, waits up to m_RecvTimeout seconds, and
     * returns false, after clearing the send queue, on a nonzero status, a timeout or a failed
     * block allocation.
     */
    protected boolean GetStatusEx(StringRef Output,LongRef ErrCode)
    {
        StringRef szMsg = new StringRef("");
        StringRef szTitle = new StringRef("");
        StringRef szTopMsg = new StringRef("");
        ErrCode.setLongValue( 0);
        Output.setStringValue( "");

        if (pCom == null)
        {

            ErrCode.setLongValue( -2146827287);
            return false;
        }
        if ((pCom.DeviceNumber != ComStruct.COM_DEVNO)
            && (pCom.DeviceNumber != ComStruct.TCP_DEVNO)
            && (pCom.DeviceNumber != ComStruct.BLUETOOTH_DEVNO))
        {
            ErrCode.setLongValue(-2146826288);
            return false;
        }
        if (pCom.iIssMode != ComStruct.BcpIssueMode.SYNCHRONOUSE_ISSUE_MODE)
        {

            return true;
        }
        DialogResult dlgResult = new DialogResult();
        pCom.ListClear();
        int dwWait	= m_RecvTimeout * 1000;
        do {
            dlgResult.ResultValue = 0;
            if (ErrCode.getLongValue() != 2148140108L)
            {
                TRANSBLOCK SendTrans = pCom.GetTransBlock(5);
                if (SendTrans != null)
                {
                    m_LfmFile.RequestStatusCommand(SendTrans);
                    pCom.FlushSendBuffer();
                    if (pCom.WaitReceiveStatus1(dwWait))
                    {
                        if (pCom.CheckRecStatus(Output,ErrCode) != 0) {

                            szTopMsg.setStringValue( Output.getStringValue()) ;

                            getStatusMessage(szMsg,szTopMsg);

                            if (!GetMessage("ERR_CONFIRM", szTopMsg))
                            {
                                szTopMsg.setStringValue(m_geneClass.GetPrivateResourceString("IDS_CONFIRM", m_Language)) ;

                            }
                            szTopMsg.setStringValue( szMsg.getStringValue() + CrLf + szTopMsg.getStringValue());

                            if (!GetMessage("ERR_TITLE", szTitle))
                            {
                                szTitle.setStringValue(m_geneClass.GetPrivateResourceString("IDS_TITLE_ERR", m_Language)) ;

                            }

                            pCom.SetSleepThread(true);

                            dlgResult.ResultValue = DialogResult.No;
                            pCom.SetSleepThread(false);
                        }
                    }
                    else {
                        if (Output.getStringValue() != null) {
                            Output.setStringValue( "");
                        }

                        // A timeout with any iStatus other than -2 fails without setting ErrCode;
                        // this is the case where callers fill in -2146827187.
                        if (pCom.iStatus != -2) {

                            dlgResult.ResultValue = DialogResult.No;
                            break;
                        }
                        ErrCode.setLongValue( -2146827188);
                        if (!GetMessage("ERR_RESPONSE", szMsg)) {
                            szMsg.setStringValue(m_geneClass.GetPrivateResourceString("IDS_ERR_RESPONSE", m_Language)) ;

                        }
                        if (!GetMessage("ERR_CONFIRM", szTopMsg)) {
                            szTopMsg.setStringValue( m_geneClass.GetPrivateResourceString("IDS_CONFIRM", m_Language)) ;

                        }
                        szTopMsg.setStringValue( szMsg.getStringValue() + CrLf + szTopMsg.getStringValue());
                        if (!GetMessage("ERR_TITLE", szTitle)) {
                            szTitle.setStringValue(m_geneClass.GetPrivateResourceString("IDS_TITLE_ERR", m_Language)) ;
                        }
                        pCom.SetSleepThread(true);

                        dlgResult.ResultValue = DialogResult.No;
                        pCom.SetSleepThread(false);
                    }
                }
                else {
                    ErrCode.setLongValue( -2146828281);
                    if (!GetMessage(ErrCode.getLongValue(), szMsg)) {
                        szMsg.setStringValue(m_geneClass.GetPrivateResourceString("IDS_ERR_MEMOVER", m_Language)) ;
                    }
                    if (!GetMessage("ERR_CONFIRM", szTopMsg)) {
                        szTopMsg.setStringValue( m_geneClass.GetPrivateResourceString("IDS_CONFIRM", m_Language)) ;
                    }
                    szTopMsg.setStringValue( szMsg.getStringValue() + CrLf + szTopMsg.getStringValue());
                    if (!GetMessage("ERR_TITLE", szTitle)) {
                        szTitle.setStringValue(m_geneClass.GetPrivateResourceString("IDS_TITLE_ERR", m_Language)) ;
                    }
                    pCom.SetSleepThread(true);
                    dlgResult.ResultValue = DialogResult.No;
                    pCom.SetSleepThread(false);
                }
                continue;
            }
            if(!pCom.WaitReceiveStatus1(dwWait))
            {
                if (Output.getStringValue() != null) {
                    Output.setStringValue("");
                }

				if (pCom.iStatus == -2)
				{
                    ErrCode.setLongValue(-2146827188);
                    if (!GetMessage("ERR_RESPONSE", szMsg))
                    {
                        szMsg.setStringValue(m_geneClass.GetPrivateResourceString("IDS_ERR_RESPONSE", m_Language)) ;

                    }
                    if (!GetMessage("ERR_CONFIRM", szTopMsg))
                    {
                        szTopMsg.setStringValue(m_geneClass.GetPrivateResourceString("IDS_CONFIRM", m_Language)) ;
                    }
                    szTopMsg.setStringValue( szMsg.getStringValue() + CrLf + szTopMsg.getStringValue());
                    if (!GetMessage("ERR_TITLE", szTitle)) {
                        szTitle.setStringValue(m_geneClass.GetPrivateResourceString("IDS_TITLE_ERR", m_Language)) ;
                    }
                    pCom.SetSleepThread(true);

                    dlgResult.ResultValue = DialogResult.No;
                    pCom.SetSleepThread(false);
                }
				else
				{

				    dlgResult.ResultValue = DialogResult.No;
				    break;

				}
            }
            else
			{
                if( pCom.CheckRecStatus(Output,ErrCode) != 0)
                {

                    szTopMsg.setStringValue(Output.getStringValue());

                    getStatusMessage(szMsg,szTopMsg);

                    if (!GetMessage("ERR_CONFIRM", szTopMsg)) {
                        szTopMsg.setStringValue( m_geneClass.GetPrivateResourceString("IDS_CONFIRM", m_Language)) ;
                    }
                    szTopMsg.setStringValue( szMsg.getStringValue() + CrLf + szTopMsg.getStringValue());
                    if (!GetMessage("ERR_TITLE", szTitle)) {
                        szTitle.setStringValue(m_geneClass.GetPrivateResourceString("IDS_TITLE_ERR", m_Language)) ;
                    }
                    pCom.SetSleepThread(true);
                    dlgResult.ResultValue = DialogResult.No;
                    pCom.SetSleepThread(false);
                }
            }

        }while  (dlgResult.ResultValue== DialogResult.Yes);

        if( dlgResult.ResultValue  == DialogResult.No) {
            pCom.TransClear();
            return false;
        }
        return true;
    }

    /**
     * Posting instead of calling directly delivers status on the main thread, even when it is
     * raised from another thread.
     */
    public void fireOnStatusEvent(String status,long Result){
            m_Handler.post(new WorkThread(m_CallBack,status,Result));
    }

    /**
     * Builds the rotated copy's path: "labels/a.lfm" becomes "a.L90" in directory "labels".
     */
    private String CreatePathName90(String szLfmFile){
        StringBuilder StrPath = new StringBuilder() ;
        StrPath.append(GetFileNameWithoutExtension(szLfmFile)) ;
        StrPath.append(".L90") ;
        return Generate.PathCombine(Generate.getDirectoryName(szLfmFile),StrPath.toString()) ;
    }

    /**
     * Strips from the last dot: "a.b.lfm" gives "a.b", a name without a dot is returned whole, and
     * ".lfm" gives an empty name.
     */
    private static String GetFileNameWithoutExtension( String pathName){
        File fileName = new File(pathName) ;
        String extFileName = fileName.getName() ;
        int idx = extFileName.lastIndexOf(".") ;
        if (0<=idx){
            extFileName = extFileName.substring(0,idx) ;
        }
        return extFileName ;
    }
    /**
     * Returns the lowest index in target at which any char of ansIndex occurs, index 0 included,
     * or -1 when none occurs.
     */
    private static int StringIndexOfAny(String target,char[] ansIndex){
        int indexOf = -1 ;
        for(char ch : ansIndex) {
            int found = target.indexOf(ch) ;
            if (found >= 0 && (indexOf < 0 || found < indexOf))
            {
                indexOf = found;
            }

        }
        return indexOf ;

    }

    /**
     * Rewrites the layout at FileName for a 90 degree turn: label width and length are swapped,
     * left and top margins are exchanged, each object's coordinates are recomputed and its
     * rotation codes are stepped once. Keys are read from either the English-named sections or the
     * alternative-language ones, chosen by whether Paper/LabelFormSize exists, and written back to
     * the same set.
     */
    protected boolean ChangeFile(String FileName) {


        int outsizesetFlg ;
        double outDoubleParse ;

        StringRef parseStr = new StringRef("");
        StringBuilder Stringbuf = new StringBuilder() ;
        String tmpMsg = "";
        int i1;
        double maxParseDouble ;
        char[] chArray = { '0','1','2','3','4','5','6','7','8','9','.',','};
        String szIdx = "Paper";
        String szVal = "LFMVersion" ;
        int supportedFlg = 0;
        // LFMVersion decides whether zoom values are adjusted later. The text from its first
        // digit, dot or comma is parsed, so "Ver2.100" gives 2.1, which is above 2.0 and sets
        // supportedFlg; a value without such a character counts as 2.0.
        String verstr =  m_geneClass.GetPrivateProfileString("System", szVal,"", FileName);
        if (verstr == null || verstr.equals("")) {
            supportedFlg = 0;
        } else {
            outDoubleParse = 0.0 ;

            i1 = StringIndexOfAny(verstr,chArray) ;
            if(i1 < 0){
                tmpMsg ="002.000" ;
            } else{
                tmpMsg = verstr.substring(i1) ;
            }
            outDoubleParse = Double.parseDouble(tmpMsg) ;
            maxParseDouble = Double.parseDouble("002.000") ;
            if (outDoubleParse > maxParseDouble) {
                supportedFlg = 1;
            } else {
                supportedFlg = 0;
            }
        }

        szVal = "LabelFormSize" ;
        parseStr.setStringValue(m_geneClass.GetPrivateProfileString(szIdx, szVal, "", FileName));
        if (parseStr.getStringValue().length() == 0) {
            szIdx = "用紙";
            szVal = "ラベルフォーマットサイズ";
            parseStr.setStringValue(m_geneClass.GetPrivateProfileString(szIdx, szVal, "", FileName));
            outsizesetFlg = 1;
        } else {
            outsizesetFlg = 0;
        }
        // Size is stored as width,length and written back as length,width, so "800,500" becomes
        // "500,800". An unparsable part becomes 0, and the new width (the old length) is what the
        // object rotations use.
        String[] stringSplit = parseStr.getStringValue().split(",");
        int          InLabelWidth = 0 ;
        int          InLabelLength = 0 ;

        try{
            InLabelWidth = Integer.parseInt(stringSplit[0]) ;
        }catch (NumberFormatException er) {

        }

        try{
            if(stringSplit.length >= 2) {
                InLabelLength = Integer.parseInt(stringSplit[1]);
            }
        }catch (NumberFormatException er) {

        }
        parseStr.setStringValue(Integer.toString(InLabelLength) + "," + Integer.toString(InLabelWidth));
        szIdx = (outsizesetFlg == 0) ? "Paper" : "用紙";
        szVal = (outsizesetFlg != 0) ? "ラベルフォーマットサイズ" : "LabelFormSize";
        m_geneClass.WritePrivateProfileString(szIdx,szVal,parseStr.getStringValue(),FileName);


        szIdx = (outsizesetFlg == 0) ? "Paper" : "用紙";
        szVal = (outsizesetFlg == 0) ? "LeftMergine" : "左余白";
        // Left and top margins are exchanged: left 10 and top 20 become top 10 and left 20.
        int InLeftMergin = m_geneClass.GetPrivateProfileInt(szIdx, szVal, 0, FileName);


        szIdx = (outsizesetFlg == 0) ? "Paper" : "用紙";
        szVal = (outsizesetFlg == 0) ? "TopMergine" : "上余白";


        int InTopMergin = m_geneClass.GetPrivateProfileInt(szIdx, szVal, 0, FileName);
        //値を入れ替えて文字列変換
        parseStr.setStringValue( Integer.toString(InLeftMergin)) ;
        szIdx = (outsizesetFlg == 0) ? "Paper" : "用紙";
        szVal = (outsizesetFlg == 0) ? "TopMergine" : "上余白";
        m_geneClass.WritePrivateProfileString(szIdx, szVal, parseStr.getStringValue(), FileName);

        parseStr.setStringValue( Integer.toString(InTopMergin));
        szIdx = (outsizesetFlg == 0) ? "Paper" : "用紙";
        szVal = (outsizesetFlg != 0) ? "左余白" : "LeftMergine";
        m_geneClass.WritePrivateProfileString(szIdx, szVal, parseStr.getStringValue(), FileName);

        //オブジェクト情報読み込み（値の交換）
        szIdx = (outsizesetFlg == 0) ? "Paper" : "用紙";
        szVal = (outsizesetFlg == 0) ? "NoOfObjects" : "オブジェクト数";
        // Objects are numbered from 1. Each Object entry is rotated according to the kind in its
        // first field (7, 1 or any other) and written back, then the rotation-code fields of its
        // Extention entry are stepped.
        int InNoOfObject = m_geneClass.GetPrivateProfileInt(szIdx,  szVal, 0, FileName);
        //オブジェクト数分回る
        for (i1 = 0; i1 < InNoOfObject; )
        {
            i1++;
            szIdx = Integer.toString(i1)  ;
            szVal = (outsizesetFlg == 0) ? "Object" : "設定";
            parseStr.setStringValue(m_geneClass.GetPrivateProfileString(szVal, szIdx, "", FileName));
            int ObjKind = 0;
            try{
                ObjKind = Integer.parseInt(Generate.GetOneFieldFromString(parseStr.getStringValue(),0)) ;

            }catch (Exception er){
                ObjKind = 0 ;
            }
            switch( ObjKind){
                case 7:
                    PolFldRotation(parseStr,InLabelLength);
                    break ;
                case 1:
                    LineFldRotation(parseStr,InLabelLength);
                    break ;
                default:
                    FldRotation(parseStr, InLabelLength);
                    break ;
            }
            szIdx = Integer.toString(i1) ;
            szVal = (outsizesetFlg == 0) ? "Object" : "設定";
            m_geneClass.WritePrivateProfileString( szVal,szIdx,parseStr.getStringValue(),FileName);
            szIdx = Integer.toString(i1) ;
            szVal = (outsizesetFlg == 0) ? "Extention" : "拡張";
            parseStr.setStringValue(m_geneClass.GetPrivateProfileString(szVal, szIdx, "", FileName));
            Stringbuf.setLength(0);
            Stringbuf.append( parseStr.getStringValue());
            int j1 ;
            int idx= 0;
            int rotIdx ;
            // 回転コードを1つ進める ('0'→'1'→'2'→'3'→'0')
            switch(ObjKind){
                // Kind 0 steps two fields: the one after the ninth comma and the next one.
                case 0:
                    idx = 0;
                    for(j1 = 0; j1 < 9; j1++)
                    {
                        do{
                            idx++;
                        }while(Stringbuf.charAt(idx) != ',');
                    }
                    idx++;
                    // Stepping works on the character code: '0' (0x30) + 1 is 0x31, and 0x31 &
                    // 0x33 is '1'; '3' (0x33) + 1 is 0x34, and 0x34 & 0x33 is 0x30, which is '0'.
                    Stringbuf.setCharAt(idx, (char)(Stringbuf.charAt(idx) + 1 & 0x33));
                    while(Stringbuf.charAt(idx) != ','){
                        idx++;
                    }
                    idx++;
                    Stringbuf.setCharAt(idx, (char)(Stringbuf.charAt(idx) + 1 & 0x33));
                    m_geneClass.WritePrivateProfileString( (outsizesetFlg != 0) ? "拡張" : "Extention",Integer.toString(i1),Stringbuf.toString(),FileName);
                    break ;
                // Kinds 8, 10 and 15 step the field after the fourth comma.
                case 8:
                case 10:
                case 15:
                    idx = 0;
                    for(j1 = 0; j1 < 4; j1++)
                    {
                        do{
                            idx++;
                        }while(Stringbuf.charAt(idx) != ',');
                    }
                    idx++;
                    Stringbuf.setCharAt(idx, (char)(Stringbuf.charAt(idx) + 1 & 0x33));
                    m_geneClass.WritePrivateProfileString( (outsizesetFlg != 0) ? "拡張" : "Extention",Integer.toString(i1),Stringbuf.toString(),FileName);

                    break;
                // Kind 9 steps the field after the fifth comma; the comma is found in parseStr,
                // which holds the same text as Stringbuf at this point.
                case 9:
                    idx = 0 ;
                    for(j1 = 0 ; j1 < 5 ; j1++){
                        do {
                            idx++ ;
                        }while(parseStr.getStringValue().charAt(idx) != ',');

                    }
                    idx++;
                    Stringbuf.setCharAt(idx, (char)(Stringbuf.charAt(idx) + 1 & 0x33)) ;
                    m_geneClass.WritePrivateProfileString( (outsizesetFlg != 0) ? "拡張" : "Extention",Integer.toString(i1),Stringbuf.toString(),FileName);

                    break;

                // Kind 11 steps the field after the fourteenth comma.
                case 11:
                    idx = 0 ;
                    for(j1 = 0 ; j1 < 14 ; j1 ++){
                        do {
                            idx++ ;
                        }while(Stringbuf.charAt(idx) != ',');
                    }
                    idx += 1;
                    Stringbuf.setCharAt(idx, (char)(Stringbuf.charAt(idx) + 1 & 0x33)) ;
                    m_geneClass.WritePrivateProfileString( (outsizesetFlg != 0) ? "拡張" : "Extention",Integer.toString(i1),Stringbuf.toString(),FileName);

                    break ;

                // Kind 13 steps the field after the seventh comma and the one after it.
                case 13:
                    idx = 0 ;
                    for(j1 = 0 ; j1 < 7 ; j1 ++){
                        do {
                            idx++ ;
                        }while(Stringbuf.charAt(idx) != ',');
                    }

                    idx += 1;
                    Stringbuf.setCharAt(idx, (char)(Stringbuf.charAt(idx) + 1 & 0x33)) ;

                    while(Stringbuf.charAt(idx) != ','){
                        idx++ ;
                    }
                    idx += 1;
                    Stringbuf.setCharAt(idx, (char)(Stringbuf.charAt(idx) + 1 & 0x33)) ;

                    m_geneClass.WritePrivateProfileString( (outsizesetFlg != 0) ? "拡張" : "Extention",Integer.toString(i1),Stringbuf.toString(),FileName);
                    break;

                // Kind 5 steps field 14, the one after the fourteenth comma. With supportedFlg set
                // and at least 17 fields, fields 15 and 16 are recomputed for the new rotation,
                // and the entry is written as fields 0 to 14 plus the two new values, dropping
                // anything after them.
                case 5:
                    idx = 0 ;
                    for(j1 = 0 ; j1 < 14 ; j1 += 1){
                        do {
                            idx++ ;
                        }while(Stringbuf.charAt(idx) != ',');
                    }

                    rotIdx = idx + 1;
                    Stringbuf.setCharAt(rotIdx, (char)(Stringbuf.charAt(rotIdx) + 1 & 0x33)) ;

                    if (supportedFlg==1)
                    {
                        String OutParse [] = parseStr.getStringValue().split(",");
                        if(OutParse.length > 16){
                            int ZooomX = Integer.parseInt(OutParse[15]) ;
                            int ZoomY = Integer.parseInt(OutParse[16]);
                            // New rotation '0' or '2' turns zoom (x, y) into (-y, 0), so 3,5
                            // becomes -5,0; '1' or '3' turns it into (0, x), so 3,5 becomes 0,3.
                            switch(Stringbuf.charAt(rotIdx)){
                                case '0':
                                case '2':
                                    ZooomX = 0 - ZoomY ;
                                    ZoomY = 0;
                                    break ;
                                case '1':
                                case '3':
                                    ZoomY = ZooomX ;
                                    ZooomX = 0;
                                    break ;
                                default:
                                    break ;
                            }
                            idx += 2;
                            tmpMsg = Stringbuf.substring(0,idx) + String.format( ",%1$d,%2$d",ZooomX,ZoomY);
                            m_geneClass.WritePrivateProfileString( (outsizesetFlg != 0) ? "拡張" : "Extention",Integer.toString(i1),tmpMsg,FileName);
                            // continue moves on to the next object and skips the unmodified write
                            // below.
                            continue;
                        }
                    }
                    m_geneClass.WritePrivateProfileString( (outsizesetFlg != 0) ? "拡張" : "Extention",Integer.toString(i1),Stringbuf.toString(),FileName);
                    break ;
                default:
                    m_geneClass.WritePrivateProfileString( (outsizesetFlg != 0) ? "拡張" : "Extention",Integer.toString(i1),Stringbuf.toString(),FileName);
            }
        }

        return true;
    }

    /**
     * Rotates a rectangular object. The first two fields are kept, and the next four numbers A0 to
     * A3 become (W - A3, A0, W - A1, A2), where W is labelWidth. Everything from the comma after
     * the fourth number is appended unchanged. Example: W 500 with 10,20,110,70 gives
     * 430,10,480,110. A non-numeric value counts as 0.
     */
    protected void FldRotation(StringRef fldData,int labelWidth){
        int Istart;
        int lIndex;
        Istart = 0;
        while (fldData.getStringValue().charAt(Istart) != ',')//カンマまでポインタを合わせる（項目のIDを飛ばす）
        {
            Istart++;
        }
        Istart++;
        while (fldData.getStringValue().charAt(Istart) != ',')
        {
            Istart++;
        }
        //x_Indexのポインタ位置を記録
        lIndex = Istart;
        //座標4項目を飛ばす
        for (int I = 0; I < 4; I++)
        {
            do {
                Istart++;
            } while (fldData.getStringValue().charAt(Istart) != ',');
        }

        // Stringtemp starts at the comma after the fourth coordinate, so the tail keeps its
        // separator.
        String Stringtemp = fldData.getStringValue().substring(Istart);
        Istart = lIndex + 1;
        String []FieldParse = fldData.getStringValue().substring(Istart).split(",") ;
        int A[] = new int[4] ;
        for(int I = 0 ; I < 4 ; I++) {
            try {
                A[I] = Integer.parseInt(FieldParse[I]);
            } catch (NumberFormatException Er) {
                A[I] = 0;
            }
        }

        //90度回転
        String tmpMsg  = Integer.toString(labelWidth - A[3]) + "," + Integer.toString(A[0]) + "," + Integer.toString(labelWidth - A[1]) + "," + Integer.toString(A[2]) ;

        fldData.setStringValue(fldData.getStringValue().substring(0,Istart) + tmpMsg) ;
        //止まったところまでのデータを元データの後ろに繋げる
        fldData.setStringValue( fldData.getStringValue() + Stringtemp);

    }

    /**
     * Keeps the text up to and including the comma after the second field. The next four fields
     * are replaced with values computed from the first four fields of the whole entry as (W -
     * field1, field2, W - field3, field0), with unparsable fields counting as 0.
     */
    protected void PolFldRotation(StringRef OutData,int labelWidth){
        int Istart ;
        int lIndex ;
        String[] OutParse ;
        int[] A = new int[4] ;

        Istart = 0;
        while (OutData.getStringValue().charAt(Istart) != ',')//コンマまでポインタを合わせる（項目のIDを飛ばす）
        {
            Istart++;
        }
        Istart++;
        while (OutData.getStringValue().charAt(Istart) != ',')
        {
            Istart++;
        }
        //x_Indexのポインタ位置を記録
        lIndex = Istart;
        //座標4項目を飛ばす
        for (int I = 0; I < 4; I++)
        {
            do {
                Istart++;
            } while (OutData.getStringValue().charAt(Istart) != ',');
        }
        String tmpMsg = OutData.getStringValue().substring(Istart) ;
        OutParse  = OutData.getStringValue().split(",") ;

        for (int I = 0; I < 4; I++)
        {
            try {
                A[I] = Integer.parseInt(OutParse[I]);
            }catch (NumberFormatException er){
                A[I] = 0;
            }
        }

        String rotMsg = Integer.toString(labelWidth - A[1]) + "," + Integer.toString( A[2]) + "," + Integer.toString(labelWidth- A[3]) + "," + Integer.toString(A[0]) ;

        OutData.setStringValue(OutData.getStringValue().substring(0,lIndex + 1) + rotMsg);
        OutData.setStringValue(OutData + tmpMsg );
    }
    /**
     * Rotates a line object: after the first two fields, values A, B, C, D become (W - B, A, W -
     * D, C), where W is labelWidth. Example: W 500 with 10,20,110,70 gives 480,10,430,110.
     */
    protected void LineFldRotation(StringRef OutData,int labelWidth){
        int Istart ;
        String[] OutParse ;
        int A = 0 ;
        int B = 0 ;
        int C = 0 ;
        int D = 0 ;

        //目標項目移動
        Istart = 0;
        while (OutData.getStringValue().charAt(Istart) != ',')
        {
            Istart++;
        }
        Istart++;
        while (OutData.getStringValue().charAt(Istart) != ',')
        {
            Istart++;
        }
        Istart++;

        String tmpMsg = OutData.getStringValue().substring(Istart) ;
        OutParse  = tmpMsg.split(",") ;
        try{
            A = Integer.parseInt(OutParse[0]);
        }catch (NumberFormatException er){
            A = 0;
        }
        try{
            B = Integer.parseInt(OutParse[1]);
        }catch (NumberFormatException er){
            B = 0;
        }
        try{
            C = Integer.parseInt(OutParse[2]);
        }catch (NumberFormatException er){
            C = 0;
        }
        try{
            D = Integer.parseInt(OutParse[3]);
        }catch (NumberFormatException er){
            D = 0;
        }

        //90度回転
        String rotMsg = "," + Integer.toString(labelWidth - B) + "," + Integer.toString( A) + "," + Integer.toString(labelWidth- D) + "," + Integer.toString(C) ;
        OutData.setStringValue(OutData.getStringValue().substring(0,Istart-1) + rotMsg);
        // The tail offset is the four values' lengths plus their three commas: for
        // "10,20,110,70,x" that is 2+2+3+2+3 = 12, so the tail starts with ",x".
        int findIdx  = OutParse[0].length() + OutParse[1].length() + OutParse[2].length() + OutParse[3].length() + 3;
        OutData.setStringValue(OutData.getStringValue() + tmpMsg.substring(findIdx) );
    }

    /**
     * Turns a numeric code into a message key. Every negative code is at most 99 and so takes the
     * first branch, whose %02d pads only small non-negative values: 5 gives "05" and -2146828281
     * gives "-2146828281". Codes above 99 become eight lowercase hex digits, which the string
     * overload upper-cases, so 255 gives "000000FF".
     */
    public boolean GetMessage(long ErrCode,StringRef ErrMsg){
        String LocalErrCode = "" ;
        if(ErrCode <= 99){
            LocalErrCode = String.format("%1$02d",ErrCode) ;
        } else if(ErrCode > -2146828288L) {
            LocalErrCode =  String.format("%1$08x",ErrCode)  ;
        }else{
            LocalErrCode = String.format("%1$d", ErrCode) ;
        }
        return GetMessage(LocalErrCode,ErrMsg) ;
    }
    /**
     * Looks up a message in SystemPath + "/ErrMsg" + Language + ".ini", for example ErrMsg1.ini
     * for Language 1. The printer code (m_ReadPrinter, or m_UsePrinter while that is negative) is
     * padded to two digits and looked up under Header to find the section; with no entry, a fixed
     * fallback section is used. A key under two characters, a missing file or an empty entry
     * returns false with ErrMsg "".
     */
    public boolean GetMessage(String LocalErrCode, StringRef ErrMsg){
        ErrMsg.setStringValue( "");

        if (LocalErrCode == null || LocalErrCode.length() < 2)  {
            return false;
        }
        String szMsgName = m_SystemPath + m_MsgFilename + Integer.toString( m_Language) + ".ini";
        if  (!Generate.FileExists(szMsgName))  {
            return false;
        }
        int locPrinterCode = m_ReadPrinter;
        if (locPrinterCode < 0) {
            locPrinterCode = m_UsePrinter;
        }

        String szSectionName = String.format("%1$02d",locPrinterCode);
        String StrBuff = m_geneClass.GetPrivateProfileString("Header", szSectionName, "", szMsgName);
        if (StrBuff.equals("")) {
            szSectionName = "B-EP";
        } else {
            szSectionName = StrBuff;
        }

        // Seven-character keys are printer status replies, and only their two-digit group is
        // looked up; other keys are upper-cased, so hex codes match in either case.
        if (LocalErrCode.length() == 7) {
            LocalErrCode = LocalErrCode.substring(0,2) ;
        } else{
            LocalErrCode = LocalErrCode.toUpperCase();
        }
        String errMsg =	m_geneClass.GetPrivateProfileString(szSectionName,	LocalErrCode, "", szMsgName);
        ErrMsg.setStringValue(errMsg);
        if (ErrMsg.getStringValue().length() == 0)  {
            return false;
        }

        return true;
    }
    /**
     * Resolves the printer settings file again, reads it into Generate and records the printer as
     * initialized. A read failure returns -2146827087 and leaves m_InitPrinter unchanged, so the
     * next load tries again.
     */
    private boolean Initialize(LongRef ErrCode)
    {
        String BarsetFile="";


        ErrCode.setLongValue( 0);
        BarsetFile = CheckBarset(m_SystemPath,m_UsePrinter);
        if (BarsetFile.trim().length() <= 0) {
            ErrCode.setLongValue( -2146827088) ;
            return false ;
        }

        try {

            m_geneClass.ReadfiletoArray(BarsetFile);
        }catch (Exception err){
            err.printStackTrace();
            Log.d("BCPControl:", "ReadfiletoArray error " + BarsetFile) ;
            ErrCode.setLongValue(-2146827087);
            return false ;
        }
        m_InitPrinter = m_ReadPrinter;

        return true;
    }

    /**
     * Converts the text with the current code page and sends it through WritePortBody; any
     * exception in conversion or sending gives -2146828281. Synchronous ports have their received
     * list cleared first.
     */
    public boolean WritePort(String SendMessage, LongRef ErrCode){
        byte[] bytesArray = null ;
        boolean lret = false ;
        ErrCode.setLongValue(0) ;
        clearRetryErrorInformation();

        if (pCom == null)
        {
            ErrCode.setLongValue(-2146827287);
            return false;
        }

        if( SendMessage == null || SendMessage.length() == 0){
            ErrCode.setLongValue(-2146826188);
            return false ;
        }
        if (pCom.iIssMode == ComStruct.BcpIssueMode.SYNCHRONOUSE_ISSUE_MODE)
        {
            pCom.ListClear();
        }
        clearRetryErrorInformation();
        try{
            bytesArray = SendMessage.getBytes(m_geneClass.GetCurrentEncoding().name());
            lret = WritePortBody(bytesArray,ErrCode) ;
        }catch (Exception er){
            ErrCode.setLongValue(-2146828281);
        }
        return lret ;
    }
    private boolean WritePort(byte[] Wrote, LongRef ErrCode){
        return  WritePort(Wrote,Wrote.length,ErrCode) ;
    }
    /**
     * Sends only the first ByteCount bytes, 1 to Wrote.length, through a copy of that prefix. A
     * null or empty array gives -2146826188 and a count out of range gives -2146826187.
     */
    public boolean WritePort(byte[] Wrote,int ByteCount,LongRef ErrCode) {
        byte[] bytesArray = null ;
        boolean lret = false ;
        ErrCode.setLongValue(0) ;


        if (pCom == null)
        {
            ErrCode.setLongValue(-2146827287);
            return false;
        }

        if( Wrote == null){

            ErrCode.setLongValue(-2146826188);
            return false ;
        }

        if(Wrote.length <= 0){
            ErrCode.setLongValue(-2146826188);
            return false;
        }

        if( ByteCount <= 0 || ByteCount > Integer.MAX_VALUE || (Wrote != null &&
                (ByteCount > Wrote.length ))) {
            ErrCode.setLongValue(-2146826187);
            return false;
        }

            bytesArray = new byte[ByteCount] ;
            System.arraycopy(Wrote,0,bytesArray,0,ByteCount);
            lret = WritePortBody(bytesArray, ErrCode );
            return lret ;
    }
    /**
     * Splits the data into blocks of at most COMMANDSIZE bytes, each copied in at the block's
     * current BlockSize, then flushes them together and, in non-asynchronous modes, waits for the
     * send. Example: data 2.5 times COMMANDSIZE long gives two full blocks and a half one.
     */
    private boolean WritePortBody(byte[] Wrote, LongRef ErrCode){
        ErrCode.setLongValue(0) ;
        int oldLen = 0 ;
        int newLen = 0 ;
        byte[] newwk ;
        TRANSBLOCK sendTrans ;
        int dwWait = 0 ;
        StringRef szMsg = new StringRef("");
        StringRef szTitle = new StringRef("");
        StringRef szTopMsg = new StringRef("");
        DialogResult dlgResult = new DialogResult(DialogResult.Yes);
        try{
            oldLen = 0 ;  // 旧サイズ
            while (Wrote.length > oldLen)
            {
                newLen = Math.min(pCom.COMMANDSIZE,Wrote.length - oldLen);
                newwk = new byte[newLen] ;

                sendTrans = pCom.GetTransBlock(newLen);
                if(sendTrans == null) {

                    ErrCode.setLongValue(-2146828281);
                    return false ;
                }
                System.arraycopy(Wrote,oldLen,newwk,0,newLen);
                System.arraycopy(newwk,0,sendTrans.pBlock,sendTrans.BlockSize,newLen);
                sendTrans.BlockSize += newLen ;
                oldLen += newLen ;
            }
            pCom.FlushSendBuffer();
            if ( pCom.iIssMode == ComStruct.BcpIssueMode.ASYNCHRONOUS_ISSUE_MODE)
            {
                return true;
            }


            do {
                dlgResult.ResultValue = 0;
                ErrCode.setLongValue(0);

                dwWait = m_RecvTimeout * 1000;
                if (!pCom.WaitReceiveStatus2(dwWait))
                {

                    ErrCode.setLongValue(-2146827285);
                    if (!GetMessage("ERR_WRITE", szMsg))
                    {
                        szMsg.setStringValue( m_geneClass.GetPrivateResourceString("IDS_ERR_WRITE", m_Language)) ;
                    }
                    if (!GetMessage("ERR_CONFIRM", szTopMsg))
                    {
                        szTopMsg.setStringValue( m_geneClass.GetPrivateResourceString("IDS_CONFIRM", m_Language)) ;
                    }

                    szTopMsg.setStringValue( szMsg.getStringValue() + CrLf + szTopMsg.getStringValue());
                    if (!GetMessage("ERR_TITLE", szTitle)) {
                        szTitle.setStringValue(m_geneClass.GetPrivateResourceString("IDS_TITLE_ERR", m_Language));
                    }
                    pCom.SetSleepThread(true);
                    dlgResult.ResultValue = DialogResult.No;
                    pCom.SetSleepThread(false);
                }
            } while (dlgResult.ResultValue  == DialogResult.Yes);

            if (dlgResult.ResultValue == DialogResult.No)
            {
                return false;
            }

                return true ;

        }catch (Exception er){
            ErrCode.setLongValue(-2146828281);


            return false ;
        }
    }
    /**
     * Removes irm characters starting at index iSt: ("abcdef", 1, 2) gives "adef".
     */
    private static String StrRemove(String szOut,int iSt,int irm){
        String rString1 = szOut.substring(0,iSt);
        String rString2 = szOut.substring(iSt+irm) ;
        return rString1+rString2 ;
    }
    /**
     * Reads everything received so far by passing the current buffer length as MaxBytes; file
     * devices and an empty buffer return 0 with an error code.
     */
    public int ReadPort(StringRef Read,LongRef ErrCode){
        if (pCom == null)
        {
            ErrCode.setLongValue(-2146827287);
            return 0;
        }

        if (pCom.DeviceNumber ==  ComStruct.FILE_DEVNO)
        {
            ErrCode.setLongValue( -2146826288);
            return 0;
        }
        if(pCom.mTransBlockData.getRecBuffer().length() < 1){
            ErrCode.setLongValue(-2146827184);
            return 0 ;
        }
        clearRetryErrorInformation();

        return ReadPort(Read,pCom.mTransBlockData.getRecBuffer().length(),ErrCode) ;
    }
    /**
     * Takes up to MaxBytes characters from the front of the receive buffer, removes them and
     * lowers the data length by the same count, all under mtxRecBuffer. The emptiness test is
     * repeated inside the lock because the earlier one ran without it. Example: buffer "ABCDE"
     * with MaxBytes 3 gives Read "ABC", leaves "DE" and returns 3.
     */
    public int ReadPort(StringRef Read,int MaxBytes,LongRef ErrCode){
        ErrCode.setLongValue(0) ;
        if (pCom == null)
        {
            ErrCode.setLongValue(-2146827287);
            return 0;
        }

        if (pCom.DeviceNumber ==  ComStruct.FILE_DEVNO)
        {
            ErrCode.setLongValue( -2146826288);
            return 0;
        }
        if(pCom.mTransBlockData.getRecBuffer().length() < 1){
            ErrCode.setLongValue(-2146827184);
            return 0 ;
        }
        if(MaxBytes < 1){

            ErrCode.setLongValue(-2146826187);
            return 0 ;
        }
        try {
            synchronized (pCom.mtxRecBuffer){
                if(pCom.mTransBlockData.getRecBuffer().length() <= 0){
                    ErrCode.setLongValue(-2146827184);
                    return 0 ;
                }
                int I = Math.min(pCom.mTransBlockData.getRecBuffer().length(),MaxBytes) ;
                Read.setStringValue(pCom.mTransBlockData.getRecBuffer().substring(0,I)) ;
                pCom.mTransBlockData.setRecBuffer(StrRemove(pCom.mTransBlockData.getRecBuffer(),0,I));
                pCom.mTransBlockData.setRecDataLength(pCom.mTransBlockData.getRecDataLength()-I) ;

            }

        }catch (Exception er){
            ErrCode.setLongValue(-2146828281);
            return  0 ;
        }
        return Read.getStringValue().length();
    }
    /**
     * Takes the oldest received status entry and removes it. Only synchronous non-file ports
     * qualify, and not while an issue retry is pending. Success returns true yet sets ErrCode to
     * -2146827186, so callers must test the return value rather than ErrCode == 0.
     */
    public boolean ReadStatus(StringRef Read, LongRef ErrCode){
        ErrCode.setLongValue(0) ;
        Read.setStringValue("") ;
        if (pCom == null){
            ErrCode.setLongValue(-2146827287);
            return false ;
        }
        if (pCom.iIssMode != ComStruct.BcpIssueMode.SYNCHRONOUSE_ISSUE_MODE)
        {

            ErrCode.setLongValue( -2146826288);
            return false;
        }
        if (pCom.DeviceNumber == ComStruct.FILE_DEVNO)
        {

            ErrCode.setLongValue( -2146826288);
            return false;
        }

        if (IsIssueRetryError())
        {

            ErrCode.setLongValue( -2146826284);
            return false;
        }
        RecObject localRet = pCom.GetHeadRecData() ;
        if(localRet == null){

            ErrCode.setLongValue(-2146827184);
            return false ;
        }

        localRet.GetRecData(Read) ;
        pCom.DellRecData() ;
        if(Read.getStringValue().trim().length() <= 0){
            ErrCode.setLongValue(-2146827184);
            return false ;
        }
        ErrCode.setLongValue(-2146827186) ;
        return true ;
    }
    /**
     * Wall-clock milliseconds, used for elapsed-time arithmetic in SetPrintMode and Watch.
     */
    private static long TickCount(){

        Date dt = new Date() ;
        return dt.getTime();
    }
    /**
     * First index of target in source, or -1 when absent.
     */
    private static int ArrayIndexOf(int[] source, int target){
        for(int i = 0 ; i <  source.length ; i++){
            if( source[i] == target){
                return i ;
            }
        }
        return -1 ;
    }
    /**
     * Only printer codes 11 to 14, 27 and 29 take a mode switch; for any other printer the method
     * returns true without sending anything. PrintMode must be 0x20 to 0xFF. The "M;" command with
     * the mode character is sent, and after 500 ms the printer's reported mode is read back and
     * compared with the three names for that code.
     */
    public boolean SetPrintMode(int PrintMode, LongRef ErrCode){
        ErrCode.setLongValue(0);

        int LocalPrinter = m_UsePrinter;
        if (LocalPrinter == 99)
        {
            LocalPrinter = m_ReadPrinter;
        }
        if ((LocalPrinter != 11) &&
            (LocalPrinter != 12) &&
            (LocalPrinter != 13) &&
            (LocalPrinter != 14) &&
            (LocalPrinter != 27) &&
            (LocalPrinter != 29))
        {
            return true;
        }
        if (pCom == null)
        {

            ErrCode.setLongValue( -2146827287);
            return false;
        }
        if ((PrintMode < 0x20) || (PrintMode > 0xFF)) {

            ErrCode.setLongValue(-2146826188);
            return false;
        }
        clearRetryErrorInformation();

        StringRef StrBufs = new StringRef("") ;
        // Synchronous ports check printer status before switching; a failure that left ErrCode at
        // 0 gets -2146827187.
        if (pCom.iIssMode == ComStruct.BcpIssueMode.SYNCHRONOUSE_ISSUE_MODE)
        {
            pCom.ListClear();
            if (!GetStatusEx(StrBufs, ErrCode))
            {
                if (ErrCode.getLongValue() == 0)
                {
                    ErrCode.setLongValue(-2146827187);
                }
                return false;
            }
        }

        int I,idx ;
        StringRef pCmdStr = new StringRef("");
        pCmdStr.setStringValue( String.format("M;%c",(char)PrintMode));
        m_LfmFile.SetSendCommand2(pCmdStr);
        // iFlg is the 300 ms read-back budget, passed to GetPrinterMode as its Wait.
        int iFlg = 300 ;
        byte[] cmdBytes = Generate.StrToBytes(pCmdStr.getStringValue(),pCmdStr.getStringValue().length());
        if ( !WritePort(cmdBytes,ErrCode))
        {
            return false;
        }

        try {
            Thread.sleep(500);
        }catch (InterruptedException ex){
            ex.printStackTrace();
        }
        if (pCom.iIssMode == ComStruct.BcpIssueMode.FILE_ISSUE_MODE)
        {
            return true;
        }

        // Example: 0x41 sits at index 8 of MODE_CODE_TBL, so the names at index 8 of the three
        // name tables are accepted.
        idx = ArrayIndexOf(MODE_CODE_TBL,PrintMode) ;
        if( idx == -1)
        {
            ErrCode.setLongValue(-2146826188);
            return false;
       }

       String szMode = MODE_NAME_TBL[idx];
       String szSizm = MODE_NAME_TBL2[idx];
       String szPrinter = MODE_NAME_TBL3[idx];

        StringRef StrBuf = new StringRef("");
        // Asynchronous ports get a single read-back: a reply matching none of the three names
        // gives -2146827185, and a match clears the receive buffer.
        if (pCom.iIssMode == ComStruct.BcpIssueMode.ASYNCHRONOUS_ISSUE_MODE)
        {
            if (GetPrinterMode(iFlg, StrBuf, ErrCode)){
                if ((szMode.compareToIgnoreCase(StrBuf.getStringValue()) != 0) &&
                   (szSizm.compareToIgnoreCase(StrBuf.getStringValue()) != 0) &&
                   (szPrinter.compareToIgnoreCase(StrBuf.getStringValue()) != 0))
                {
                    ErrCode.setLongValue(-2146827185);
                    return false;
                }
                synchronized (pCom.mtxRecBuffer){
                    pCom.mTransBlockData.setRecBuffer("");
                    pCom.mTransBlockData.setRecDataLength(0);
                    return true;
                }
           }

            return false;
        }
        long nStar = TickCount();

        // Other modes try up to three read-backs, each padded to about 300 ms: if a try took 120
        // ms, the sleep is 180 ms. A match clears the receive buffer and returns true; three
        // misses give -2146827185.
        for (I = 0; I < 3; I++)
        {
           nStar = TickCount();

           if (GetPrinterMode(iFlg, StrBuf, ErrCode))
            {
                if ((szMode.compareToIgnoreCase(StrBuf.getStringValue()) == 0) ||
                    (szSizm.compareToIgnoreCase(StrBuf.getStringValue()) == 0) ||
                    (szPrinter.compareToIgnoreCase(StrBuf.getStringValue()) == 0))
                {

                    ErrCode.setLongValue(0);
                    synchronized (pCom.mtxRecBuffer){
                        pCom.mTransBlockData.setRecBuffer("");
                        pCom.mTransBlockData.setRecDataLength(0);
                        return true;
                    }
                }
           }
            try {
                Thread.sleep(Math.abs(iFlg - (TickCount() - nStar)));
            }catch (InterruptedException er){
                er.printStackTrace();
            }

        }

        ErrCode.setLongValue( -2146827185);
        return false;
    }

    /**
     * Sends "WX" and polls every 100 ms, Wait / 100 times, until at least 16 characters beyond
     * those buffered before the send have arrived; Wait 300 gives 3 polls, and Wait under 100
     * gives none before the final check. The mode name is up to 16 characters after the first
     * character code 2 at or past the old length, trimmed. Printers outside codes 11 to 14, 27 and
     * 29 return true with an empty name.
     */
    public boolean GetPrinterMode(int Wait,StringRef PrintMode,LongRef ErrCode){
        int LocalPrinter;
        int cnt;
        String szCommand = "WX" ;
        PrintMode.setStringValue("");
        ErrCode.setLongValue(0);
                    LocalPrinter = m_UsePrinter;
        if (LocalPrinter == 99)
                    {
                        LocalPrinter = m_ReadPrinter;
                    }
                if ((LocalPrinter != 11) &&
                    (LocalPrinter != 12) &&
                    (LocalPrinter != 13) &&
                    (LocalPrinter != 14) &&
                    (LocalPrinter != 27) &&
                    (LocalPrinter != 29))
                    {
                        return true;
                    }
        if (pCom == null)
                    {
                        ErrCode.setLongValue(-2146827287);
                        return false;
                    }
        if (Wait < 0)
        {
            ErrCode.setLongValue(-2146826188);
            return false;
        }
                     int orgCounte = pCom.mTransBlockData.getRecDataLength();
                    if (!SendCommand(szCommand,ErrCode))
                    {
                        return false;
                    }
        for (cnt = 0; cnt < (Wait / 100); cnt++)
        {
            try {
                Thread.sleep(100);
            }catch (InterruptedException er){
                er.printStackTrace();
            }
            if(pCom.mTransBlockData.getRecDataLength() >= (orgCounte + 16))
            {
                break;
            }
        }
        if (pCom.mTransBlockData.getRecDataLength() < (orgCounte + 16))
        {
            ErrCode.setLongValue(-2146827188);
            return false;
        }
        int strSt = pCom.mTransBlockData.getRecBuffer().indexOf(2,orgCounte) ;
        if(strSt == -1)
        {
            ErrCode.setLongValue(-2146827184);
            return false;
        }
                    int iCount = 17;

        PrintMode.setStringValue(pCom.mTransBlockData.getRecBuffer().substring(strSt + 1,Math.min((strSt + 17),pCom.mTransBlockData.getRecBuffer().length())));
        PrintMode.setStringValue( PrintMode.getStringValue().trim());

        // The reply is removed from the buffer: 17 characters from the code 2, or 22 characters
        // starting one earlier when a character code 1 precedes it. The data length drops by the
        // same count, never below 0.
        if( (strSt > 0) && pCom.mTransBlockData.getRecBuffer().charAt(strSt - 1) == 1){
            iCount += 5 ;
            strSt -= 1;
        }
        synchronized ( pCom.mtxRecBuffer){
            pCom.mTransBlockData.setRecBuffer(StrRemove(pCom.mTransBlockData.getRecBuffer() ,strSt,iCount));
            pCom.mTransBlockData.setRecDataLength(pCom.mTransBlockData.getRecDataLength()-Math.min((pCom.mTransBlockData.getRecDataLength()), iCount));


            return true;
        }


    }

    /**
     * Polls printer status with "WS" until two passes in a row that requested status report 0 or
     * 27, or until TimeOut (1 to 100 seconds) runs out; Cmd must be 0 or 1. Asynchronous ports use
     * a fixed 1000 ms budget and hold back callback forwarding for the duration. Returns false on
     * error unless StatusCount is exactly 2.
     */
    public boolean Watch(int TimeOut,int Cmd,StringRef SendData,LongRef ErrCode){

        ErrCode.setLongValue(0);
        SendData.setStringValue("");
        int Ret ;
        int dwWait = 0 ;
        long nStart ;
        int dwRetryWait ;
        int DeviceInterface ;

        if (pCom == null)
        {
            ErrCode.setLongValue(-2146827287);
            return false;
        }
        DeviceInterface = pCom.DeviceNumber;
        if (DeviceInterface == ComStruct.FILE_DEVNO)
        {
            ErrCode.setLongValue(-2146826288);
            return false ;
        }

        if ((Cmd < 0) || (Cmd > 1))
        {
            ErrCode.setLongValue(-2146826187);
            return false;

        }
        if ((pCom.iIssMode != ComStruct.BcpIssueMode.SYNCHRONOUSE_ISSUE_MODE) && (Cmd == 2))
        {

            ErrCode.setLongValue( -2146826187);
            return false;
        }
        if ((TimeOut < 1) || (TimeOut > 100))
        {
            ErrCode.setLongValue( -2146826188);
            return false;

        }
        clearRetryErrorInformation();

        // Queued but unsent blocks make Watch return -2146827183 before anything is sent.
        if (pCom.mTransBlockData.getTransBlockCount() > 0)
        {
            ErrCode.setLongValue(-2146827183);
            return false;
        }
        pCom.ListClear();
        // TimeOut becomes milliseconds; the elapsed-time test below compares against this budget.
        dwWait = Math.abs(TimeOut * 1000);
        if (pCom.iIssMode == ComStruct.BcpIssueMode.ASYNCHRONOUS_ISSUE_MODE)
        {
            dwWait = 1000;
            m_EventThrough = true;
        }
        StringRef szMsg = new StringRef("");
        StringRef szTitle = new StringRef("");
        StringRef szTopMsg = new StringRef("");
        StringRef StatusCode = new StringRef("") ;
        // CheckFlg: 次回 "WS" でステータスを要求するか
        boolean CheckFlg = true ;
        boolean Retry ;
        int StatusCount = 0 ;
        int ErrResCount = 0 ;
        nStart = TickCount();
        DialogResult dlgResult = new DialogResult(DialogResult.Yes);
        // A new "WS" is sent only while CheckFlg is set, and a failed send ends the loop with
        // SendCommand's error code; ErrResCount reaching 2 also ends it.
        while (ErrResCount < 2 && (!CheckFlg || SendCommand("WS",ErrCode)))
        {
                // After a status of 0 or 27, the next reply gets only 200 ms; if none arrives, the
                // counters restart and the full wait applies.
                if (StatusCount > 0)
                {
                    if(pCom.WaitReceiveStatus5(200))
                        Retry = false;
                    else{
                        StatusCount = 0 ;
                        ErrResCount = 0 ;
                        Retry = true ;
                    }

                }else{
                    Retry = true ;
                }

				// No reply within the wait ends the watch with -2146827182.
				if(Retry && !pCom.WaitReceiveStatus5(dwWait)){

					if (Cmd == 2)
					{
                        szMsg.setStringValue("");
                        szTitle.setStringValue("");
                        szTopMsg.setStringValue("");
                        dlgResult.ResultValue = DialogResult.Yes;
						if (!GetMessage("ERR_RESPONSE", szMsg))
						{
							szMsg.setStringValue( m_geneClass.GetPrivateResourceString("IDS_ERR_RESPONSE", m_Language));
						}

						if (!GetMessage("ERR_CONFIRM", szTopMsg))
						{
							szTopMsg.setStringValue( m_geneClass.GetPrivateResourceString("IDS_CONFIRM", m_Language));
						}
						szTopMsg.setStringValue( szMsg.getStringValue() + CrLf + szTopMsg.getStringValue());
						if (!GetMessage("ERR_TITLE", szTitle))
                        {
							szTitle.setStringValue(m_geneClass.GetPrivateResourceString("IDS_TITLE_ERR", m_Language));
						}

						pCom.SetSleepThread(true);
						dlgResult.ResultValue = DialogResult.No;
						pCom.SetSleepThread(false);

						if (dlgResult.ResultValue == DialogResult.Yes)
						{
							nStart = TickCount();
                            SendData.setStringValue( "");
                            ErrResCount = 0 ;
                            StatusCount = 0 ;
                            CheckFlg = true ;
							continue;
						}
					}

                    ErrCode.setLongValue(-2146827182);
					break;
				    }

                Ret = pCom.CheckRecStatusEx4();
                // A negative result from CheckRecStatusEx4 ends the watch with -2146827182.
                if( Ret < 0)
				{
					if (Cmd == 2)
					{
                        szMsg.setStringValue( "" );
                        szTitle.setStringValue( "");
                        szTopMsg.setStringValue( Integer.toString(Ret));

						dlgResult.ResultValue = DialogResult.Yes;
						if (!GetMessage("ERR_STATUS", szMsg))
						{
							szMsg.setStringValue( m_geneClass.GetPrivateResourceString("IDS_ERR_STATUS", m_Language));
						}
						szMsg.setStringValue( String.format(szMsg.getStringValue(),szTopMsg.getStringValue()));

						if (!GetMessage("ERR_CONFIRM", szTopMsg))
						{
							szTopMsg.setStringValue( m_geneClass.GetPrivateResourceString("IDS_CONFIRM", m_Language));
						}
						szTopMsg.setStringValue( szMsg.getStringValue() + CrLf + szTopMsg.getStringValue());
						if (!GetMessage("ERR_TITLE", szTitle))
                        {
							szTitle.setStringValue(m_geneClass.GetPrivateResourceString("IDS_TITLE_ERR", m_Language));
						}

						pCom.SetSleepThread(true);

						dlgResult.ResultValue = DialogResult.No;
						pCom.SetSleepThread(false);

                        if (dlgResult.ResultValue == DialogResult.Yes)
						{
							nStart = TickCount();
                            SendData.setStringValue(  "");
                            pCom.CheckRecStatus(SendData, new LongRef(0));
                            ErrResCount = 0 ;
                            StatusCount = 0 ;
                            CheckFlg = true ;
							continue;
						}
					}

                    ErrCode.setLongValue(-2146827182);
					break;

				    }
                LongRef tmpErr = new LongRef(0) ;
                // The reply text goes into SendData. A third character of '2', or a result of 38,
                // 40 or 41, means no new request is sent on the next pass (CheckFlg false). Any
                // other reply ends the watch at once for Cmd 0, with success and an empty
                // SendData, and triggers a new request for Cmd 1.
                pCom.CheckRecStatus(SendData, tmpErr);
                if ((SendData.getStringValue().charAt(2) != '2') && (Ret != 38) && (Ret != 40) && (Ret != 41))
				{
                    if (Cmd == 0)
                    {
                        SendData.setStringValue("");
                        break;
                    }
                    CheckFlg = true ;
				}
                else
                {
                    CheckFlg = false ;
                }

				// A result other than 0 or 27 is an error when a new request is due: asynchronous
				// ports, and statuses CheckWatchStatus rejects, end with -2146827182. Otherwise
				// the next pass comes after 200 ms, and both counters restart.
				if ((Ret != 0) && (Ret != 27))
				{
                    if (CheckFlg)
                    {
                        if (pCom.iIssMode == ComStruct.BcpIssueMode.ASYNCHRONOUS_ISSUE_MODE)
                        {
                            ErrCode.setLongValue(-2146827182);
                            break;
                        }

                        if (pCom.CheckWatchStatus(SendData.getStringValue()) != 0)
                        {
                            if (Cmd == 2)
                            {
                                szMsg.setStringValue("");
                                szTitle.setStringValue("");
                                StatusCode.setStringValue(SendData.getStringValue().substring(0,2));
                                dlgResult.ResultValue = DialogResult.Yes;

                                if (!GetMessage(StatusCode.getStringValue(), szMsg))
                                {
                                    if (!GetMessage("ERR_STATUS", szMsg))
                                    {
                                        szMsg.setStringValue(m_geneClass.GetPrivateResourceString("IDS_ERR_STATUS", m_Language));
                                    }
                                    szMsg.setStringValue(String.format(szMsg.getStringValue(),SendData.getStringValue()));
                                }
                                else
                                {
                                    StringRef szErrDispMsg = new StringRef("");
                                    if (GetMessage("ERR_CODE", szErrDispMsg))
                                    {
                                        szMsg.setStringValue(szMsg.getStringValue() + CrLf + String.format(szErrDispMsg.getStringValue(),SendData.getStringValue()));
                                    }
                                }

                                if (!GetMessage("ERR_CONFIRM", StatusCode))
                                {
                                     StatusCode.setStringValue(m_geneClass.GetPrivateResourceString("IDS_CONFIRM", m_Language));
                                }
                                StatusCode.setStringValue(szMsg.getStringValue() + CrLf + StatusCode.getStringValue());
                                if (!GetMessage("ERR_TITLE", szTitle))
                                {
                                    szTitle.setStringValue(m_geneClass.GetPrivateResourceString("IDS_TITLE_ERR", m_Language));
                                }

                                pCom.SetSleepThread(true);
                                dlgResult.ResultValue = DialogResult.No;
                                pCom.SetSleepThread(false);

                                if (dlgResult.ResultValue == DialogResult.Yes)
                                {
                                    nStart = TickCount();
                                    SendData.setStringValue("");
                                    ErrResCount = 0 ;
                                    StatusCount = 0 ;
                                    continue;
                                }
                            }
                            ErrCode.setLongValue(-2146827182);
                            break;
                        }
                    }
					dwRetryWait = 200;
				}
				else
				{
					// Results 0 and 27 count toward StatusCount, with no delay before the next
					// pass.
					StatusCount++;
					dwRetryWait = 0;
				}
				// ErrResCount counts passes where a new request is due; it is reset by any result
				// other than 0 or 27, so two such passes in a row end the loop with success.
				if (CheckFlg)
				{
				    ErrResCount++;
				}
				if ((Ret != 0) && (Ret != 27))
				{
				    ErrResCount = 0 ;
				    StatusCount = 0 ;
				}
                // Times out when the remaining budget is at most (1 - ErrResCount) * 10 +
                // dwRetryWait ms. Example: with a 5000 ms budget, 4800 ms elapsed, ErrResCount 1
                // and dwRetryWait 200, 200 is at most 200, so the watch ends with -2146827182.
                if (dwWait - (TickCount() - nStart) <= ((1 - ErrResCount) * 10) + dwRetryWait)
				{
				    if (Cmd == 2)
				    {
				        szMsg.setStringValue("");
                        szTitle.setStringValue("");
					    szTopMsg.setStringValue(  "");
					    dlgResult.ResultValue = DialogResult.Yes;
					    if (!GetMessage("ERR_TIMEOUT", szMsg))
					    {
						    szMsg.setStringValue(m_geneClass.GetPrivateResourceString("IDS_ERR_TIMEOUT", m_Language));
					    }
					    if (!GetMessage("ERR_CONFIRM",szTopMsg))
					    {
						    szTopMsg.setStringValue(m_geneClass.GetPrivateResourceString("IDS_CONFIRM", m_Language));
					    }
					    szTopMsg.setStringValue( szMsg.getStringValue() + CrLf + szTopMsg.getStringValue());
					    if (!GetMessage("ERR_TITLE",szTitle))
					    {
						    szTitle.setStringValue(m_geneClass.GetPrivateResourceString("IDS_TITLE_ERR", m_Language));
					    }
					    pCom.SetSleepThread(true);
					    dlgResult.ResultValue = DialogResult.No;
					    pCom.SetSleepThread(false);

					    if(dlgResult.ResultValue == DialogResult.Yes)
					    {
						    nStart = TickCount();
                            SendData.setStringValue("");
                            ErrResCount = 0 ;
                            StatusCount = 0 ;
						    continue;
					    }
				    }
				    if (!CheckFlg)
				    {
				        SendData.setStringValue("");
				    }

                    ErrCode.setLongValue(-2146827182);
				    break;
				}
				if (ErrResCount >= 2)
				{
				    break;
				}
                try {
                    Thread.sleep(dwRetryWait);
                }catch (InterruptedException er) {
                    er.printStackTrace();
                }
                SendData.setStringValue("");
        }
        // Forwarding resumes. An error is reported unless StatusCount is exactly 2, in which case
        // the call returns success with ErrCode 0.
        m_EventThrough = false ;
        if(( ErrCode.getLongValue() != 0 ) && (StatusCount != 2))
            return false ;
        ErrCode.setLongValue(0) ;
        SendData.setStringValue( "") ;

        return true ;
    }

    /**
     * Called through ComStruct.IComStructCallBack for unsolicited replies. Only asynchronous ports
     * outside Watch forward them: the oldest received entry is taken off the list, and its text
     * and length go to the callback on the main thread.
     */
    @Override
    public void ComStruct_BcpUnSyncMessage()
    {


        if (ignoreComStructCallBack) return;

         if (m_EventThrough)
        {
            return;
        }
        if ((pCom == null))
        {
            return;
        }
        StringRef rcvData = new StringRef("") ;

        RecObject Data = pCom.GetHeadRecData();
        long RetLength ;
        if (Data == null)
        {
            return;
        }
        RetLength = Data.GetRecData(rcvData);

        pCom.DellRecData();


        fireOnStatusEvent(rcvData.getStringValue(), RetLength);
    }

    /**
     * The wish methods expose this instance's Generate through Generate.ProfileInterface, so users
     * of the interface share its loaded profile data and current encoding.
     */
    @Override
    public int wishGetPrivateProfileInt(String lpSection,String lpKeyName,int nDefalut,String lpFilename) {
        return m_geneClass.GetPrivateProfileInt(lpSection, lpKeyName, nDefalut, lpFilename);

    }
    @Override
    public String wishGetPrivateProfileString(String lpSection,String lpKeyName,String lpDefalut,String lpFileName){
        return m_geneClass.GetPrivateProfileString(lpSection,lpKeyName,lpDefalut,lpFileName);
    }
    @Override
    public byte[] wishGetBytes(String szData,int nlen,Charset inEncoding){
        return m_geneClass.GetBytes(szData,nlen,inEncoding) ;
    }
    @Override
    public Charset wishGetCurrentEncoding() {
        return m_geneClass.GetCurrentEncoding();
    }
    @Override
    public boolean wishGenerateBarcode(String strData, String strPathName, StringBuilder returnPrinter){
        return m_geneClass.GenerateBarcode(strData,strPathName,returnPrinter) ;
    }

    public String getLibraryVersion(){

        return  "1.0.0.0";
    }

    /**
     * Builds a new NfcReadTag on each call and stores the context that later Bluetooth pairing
     * uses. Failures post the error code to the callback with empty text and return false; success
     * replaces tagData with the tag's parsed values and posts nothing. Tag data failing
     * isValidInputData gives -2146824284 and leaves the previous tagData in place.
     */
    public boolean NfcTagRead(LongRef ErrorStatus,Context context,Intent intent){
        nfcReadTag = new NfcReadTag(context);
        nfcAdapter = NfcAdapter.getDefaultAdapter(context);
        bluetoothContext = context;
        if (nfcAdapter != null){
            Log.d(TAG,"NFC tag");


            if(!nfcReadTag.onMyNewIntent(intent,ErrorStatus)) {
                m_Handler.post(new WorkThread(m_CallBack,"",ErrorStatus.getLongValue()));
                return false;
            }else{
                tagRawData = nfcReadTag.getTagRawData();
                if (nfcReadTag.isValidInputData(tagRawData) ) {
                    tagData = nfcReadTag.getTagData();
                    return true;
                }else{
                    ErrorStatus.setLongValue(-2146824284);
                    m_Handler.post(new WorkThread(m_CallBack,"",ErrorStatus.getLongValue()));
                    return false;
                }

            }


        }else{
            // this device is NFC unavailable.
            ErrorStatus.setLongValue(-2146824288);
            m_Handler.post(new WorkThread(m_CallBack,"",ErrorStatus.getLongValue()));
            Log.d(TAG,"Android terminal does not have NFC support.");
            return false;
        }

    }

    private boolean scanWifi(WifiManager wifiManager, LongRef ErrorStatus){
        boolean containNetworkFlag = false;
        Log.d(TAG, "scanWifi()");
        try {
            Log.d(TAG,"tagSSID");
            String tagSSID = tagData.get("SSID://");
            Log.d(TAG,"tagSSID"+tagSSID);
            startWifiScan(wifiManager);
            try {
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            for (ScanResult result : wifiManager.getScanResults()) {
                String resultSSID = result.SSID.replace("\"","");
                Log.d(TAG,"resultSSID"+resultSSID);
                if (resultSSID.equals(tagSSID)) {
                    Log.d(TAG, "True");
                    containNetworkFlag = true;
                }
            }
            return containNetworkFlag;

        }catch (NullPointerException e){
            Log.d(TAG,"NullPointerException");
            containNetworkFlag = false;
            return containNetworkFlag;
        }

    }
    public boolean CheckWifiConnection(LongRef ErrorStatus,Context context){
        try {
            wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);

            //SSIDをタグから読み取り
            String tagSSID = tagData.get("SSID://");
            Log.d(TAG, "SSID : " +tagData.get("SSID://"));

            //同じSSIDを探す。
            Log.d(TAG,"Start Scanning");
            Thread.sleep(1000 );
            if (scanWifi(wifiManager,ErrorStatus)) {
                Log.d(TAG, "Start Completed...");

                WifiConfiguration conf = new WifiConfiguration();
                //SSIDをダブルクォーテーションで囲んで設定
                conf.SSID = "\"" + tagSSID + "\"";

            //BSSID取得
                conf.BSSID = tagData.get("MAC://");
                Log.d(TAG,"TAG BSSID : " +tagData.get("MAC://"));
                Log.d(TAG,"BSSID Formatted : "+conf.BSSID);
                conf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                conf.allowedProtocols.set(1);
                conf.allowedProtocols.set(0);

                conf.allowedAuthAlgorithms.clear();

                conf.allowedPairwiseCiphers.set(2); // CCMP/AESCCMP
                conf.allowedPairwiseCiphers.set(1); // TKIP

                conf.allowedGroupCiphers.set(0); //WEP40
                conf.allowedGroupCiphers.set(1); //WEP104
                conf.allowedGroupCiphers.set(3); //CCMP/AES
                conf.allowedGroupCiphers.set(2); //TKIP

                // デバイスから返された識別子を返す
                int networkID = wifiManager.addNetwork(conf);

                // このメソッドはデバイスに保存されているWifi接続さきをフラッシュメモリー(再起動後に維持)に保存する。
                wifiManager.saveConfiguration();

                //すでに接続されている，SSIDとBSSIDを更新する．
                wifiManager.updateNetwork(conf);



                //DHCPサーバーアドレス取得
                int gateWay = wifiManager.getDhcpInfo().serverAddress;

                // The DHCP server address is an int with its first octet in the low byte, and
                // convert2Bytes lays it out in that order for InetAddress. A failure leaves
                // nwIpAddr unchanged.
                try {
                    //IPv4 アドレスを変換
                    nwIpAddr = InetAddress.getByAddress(convert2Bytes(gateWay)).getHostAddress();
                    Log.d(TAG, "IPAddress: " + nwIpAddr);
                } catch (UnknownHostException e) {
                    e.printStackTrace();
                }



                if (networkID != -1) {
                    Log.d(TAG,"Network Id"+networkID);

                    if (enableNetwork(networkID, wifiManager)) {
                        Log.d(TAG,"Enable : "+ true);
                        // ネットワーク接続が完了正常に
                        ErrorStatus.setLongValue(0);
                        m_Handler.post(new WorkThread(m_CallBack,"",ErrorStatus.getLongValue()));
                        m_Handler.post(new WorkThread(m_CallBack,nwIpAddr,1000));
                        return true;
                    } else {
                        Log.d(TAG,"Enable : "+ false);
                        ErrorStatus.setLongValue(-2146824286);
                        m_Handler.post(new WorkThread(m_CallBack,"",ErrorStatus.getLongValue()));
                        return false;
                    }

                } else {
                    Log.d(TAG,"Add network fails.");
                    ErrorStatus.setLongValue(-2146824286);
                    m_Handler.post(new WorkThread(m_CallBack,"",ErrorStatus.getLongValue()));
                    return false;
                }
            } else {
                Log.d(TAG,"Scanning failed");
                Log.d(TAG,"Given SSID does not exist.");
                ErrorStatus.setLongValue(-2146824285);
                m_Handler.post(new WorkThread(m_CallBack,"",ErrorStatus.getLongValue()));
                return false;
            }
        }catch(Exception e){
            ErrorStatus.setLongValue(-2146824286);
            m_Handler.post(new WorkThread(m_CallBack,"",ErrorStatus.getLongValue()));
            return false;
        }

    }

    /**
     * Re-enables every saved network without disabling the others, then enables the target with
     * disableOthers true; the result is that last call's.
     */
    private boolean enableNetwork(int networkID, WifiManager wifiManager){

        for(WifiConfiguration i : wifiManager.getConfiguredNetworks()){
            wifiManager.enableNetwork(i.networkId,false);
        }

        if(wifiManager.enableNetwork(networkID,true))
        {

            return true;

        }else{

            return false;
        }
    }


    Runnable enableWifi = new Runnable() {
        @Override
        public void run() {
            enableWifi(wifiManager);
            try {
                wait(1);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Returns setWifiEnabled's result when Wi-Fi is off, and false when it is already on.
     */
    private boolean enableWifi(WifiManager wifiManager){

        if (!wifiManager.isWifiEnabled()) {
            return wifiManager.setWifiEnabled(true);

        }
        return false;
    }
    Runnable startWifiScan = new Runnable() {
        @Override
        public void run() {
            startWifiScan(wifiManager);
            try {
                wait(1);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    };

    Runnable runPair = new Runnable() {
        @Override
        public void run() {
            bluetoothAdapter.startDiscovery();
            stopBluetoothDiscovery();
            try {
                wait(5000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    };

    private boolean startWifiScan(WifiManager wifiManager){

        return wifiManager.startScan();

    }

    /**
     * Calls BluetoothDevice.createBond by reflection and returns its boolean result; lookup or
     * invocation failures are thrown to the caller.
     */
    private boolean createBond(BluetoothDevice btDevice)
            throws Exception
    {
        Log.d(TAG,"createBond");
        Class  btClass = Class.forName("android.bluetooth.BluetoothDevice");
        Method createBondMethod = btClass.getMethod("createBond");
        return (Boolean) createBondMethod.invoke(btDevice);
    }

    private boolean removeBond(BluetoothDevice btDevice)
            throws Exception
    {
        Class btClass = Class.forName("android.bluetooth.BluetoothDevice");
        Method removeBondMethod = btClass.getMethod("removeBond");
        return (Boolean) removeBondMethod.invoke(btDevice);
    }

    //Bluetooth
    public boolean CheckBluetoothConnection(LongRef ErrorStatus,Context context){
        bluetoothAdapter=BluetoothAdapter.getDefaultAdapter();
        try {
            bluetoothAdapter.startDiscovery();
            stopBluetoothDiscovery();
            return false;

        }catch (Exception e){
            Log.d(TAG , "It failed in the interface connection.");
        }

        return false;
    }
    private void stopBluetoothDiscovery(){
        m_Handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                bluetoothAdapter.cancelDiscovery();
                if (bluetoothPairing(bluetoothContext)){
                    Log.d(TAG,"CreateBondSuccess");
                }
                else{
                    Log.d(TAG,"CreateBondFailed");
                }



            }
        }, 5000);

    }

    /**
     * An invalid or missing address makes getRemoteDevice throw IllegalArgumentException, which
     * posts -2146824286. Bluetooth is switched on. A bonded device then gets a test RFCOMM
     * connection to the fixed service UUID, closed right after, posting 0 or -2146824286. An
     * unbonded device gets createBond, and the result is true only if the bond state reads bonded
     * afterwards.
     */
    private boolean bluetoothPairing(Context context){

        String tagBDAddress = tagData.get("BD://");

        LongRef BluetoothErr = new LongRef(0);

        try{
            Log.d(TAG , "BluetoothPairing :: getRemoteDevice"+tagBDAddress);
            bluetoothDevice = bluetoothAdapter.getRemoteDevice(tagBDAddress);

            UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb");
            //Device Found!
            if (bluetoothDevice != null){

                //Enable bluetooth
                if(bluetoothAdapter.enable())
                {
                    try
                    {
                        if(bluetoothDevice.getBondState() == BluetoothDevice.BOND_BONDED)
                        {
                            BluetoothDevice btDeviceBond = bluetoothAdapter.getRemoteDevice(bluetoothDevice.getAddress());
                            BluetoothSocket sock = null;
                            try
                            {
                               sock=btDeviceBond.createRfcommSocketToServiceRecord(uuid);
                            }
                                 catch (IOException e1) {
                                e1.printStackTrace();
                            }

                            try {
                                sock.connect();
                                BluetoothErr.setLongValue(0);

                                m_Handler.post(new WorkThread(m_CallBack,"",BluetoothErr.getLongValue()));
                                bonbing = true;
                                sock.close();
                            }
                            catch (IOException e)
                            {
                                sock.close();
                                e.printStackTrace();

                                BluetoothErr.setLongValue(-2146824286);
                                m_Handler.post(new WorkThread(m_CallBack,"",BluetoothErr.getLongValue()  ));
                                bonbing = false;
                            }
                        }else{
                            try
                            {
                                bonbing = createBond(bluetoothDevice);
                            }catch (Exception e) {
                                e.printStackTrace();
                                BluetoothErr.setLongValue(-2146824286);
                                m_Handler.post(new WorkThread(m_CallBack, "", BluetoothErr.getLongValue()));
                                bonbing = false;
                            }
                            if(bluetoothDevice.getBondState() == BluetoothDevice.BOND_BONDED)
                            {
                                bonbing = true;
                            }else{
                               bonbing = false;
                            }
                        }
                        return bonbing;

                    }catch (RuntimeException e)
                    {
                        BluetoothErr.setLongValue(-2146824286);
                        m_Handler.post(new WorkThread(m_CallBack, "", BluetoothErr.getLongValue()));
                        e.printStackTrace();
                    }
                }else{
                    Log.d(TAG,"Enabling BT failed.");
                    return false;
                }

            }else{
                Log.d(TAG,"Device not found.");
                return false ;
            }

        } catch (IllegalArgumentException e)
        {

            BluetoothErr.setLongValue(-2146824286);
            m_Handler.post(new WorkThread(m_CallBack, "", BluetoothErr.getLongValue()));
            e.printStackTrace();

        } catch (Exception e) {

            e.printStackTrace();
        }

        return false;

    }
    /**
     * Least significant byte first: 0x04030201 gives {0x01, 0x02, 0x03, 0x04}.
     */
    private byte[] convert2Bytes(int hex) {
        int value = hex;
        byte[] bytes = new byte[4];
        bytes[0] = (byte) (value & 0xFF);
        bytes[1] = (byte) ((value >> 8) & 0xFF);
        bytes[2] = (byte) ((value >> 16) & 0xFF);
        bytes[3] = (byte) ((value >> 24) & 0xFF);
        return bytes;
    }

    /**
     * Status callback. printerStatus is the status text and result the result code. Always
     * delivered on the main thread.
     */
    public interface LIBBcpControlCallBack extends EventListener {
        void BcpControl_OnStatus(String printerStatus, long result);
    }
}
