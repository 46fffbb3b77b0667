/*
 * Checks and completes barcode data with check digits, reads and writes INI-style profile values,
 * converts text to printer bytes and compresses raster lines. Barcode work runs GenerateBarcode,
 * then CheckCDType, CheckValidData and BarDataRevise; the per-symbology Revise methods pad a
 * StringBuilder with NULs, have a Calculate method write a digit in place and trim the result
 * back. Rules for those checks come from resource.xml under g_SystemPath, so setGlobalSystemPath
 * must run first. Profile calls go to disk unless the file name equals strLfmName or strPrtName,
 * in which case they use the key/value lists ReadfiletoArray loaded.
 */
package jp.co.talvito.bcp.library;

import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.nio.charset.IllegalCharsetNameException;
import java.nio.charset.UnsupportedCharsetException;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.NodeList;

public class Generate {

    /**
     * ANGLE_0 and ANGLE_270 pair with ANGLE_90 and ANGLE_180 further down; each value is the angle
     * divided by 90.
     */
    public static final int ANGLE_0 = 0;
    public static final int ANGLE_270 = 3;

    /**
     * Directory holding resource.xml; GetXmlResourceString appends "/resource.xml" to it, so it
     * must be set before any barcode or resource lookup, and while it is null the path becomes
     * "null/resource.xml" and the lookup fails.
     */
    protected String g_SystemPath;

    public Generate() {
    }

    public String getStrLfmName() {
        return strLfmName;
    }

    public String getStrPrtName() {
        return strPrtName;
    }

    /**
     * Parallel lists for the .lfm/.l90 file: entry i of arlLfmKey is "section_key" and entry i of
     * arlLfmParam is its raw value text; both stay null until ReadfiletoArray replaces them.
     */
    protected ArrayList<String> arlLfmKey = null;
    protected ArrayList<String> arlLfmParam = null;

    /**
     * Same pairing for the .ini file loaded by ReadfiletoArray.
     */
    protected ArrayList<String> arlPrtKey = null;
    protected ArrayList<String> arlPrtParam = null;

    /**
     * Lower-cased names that route GetPrivateProfileString and WritePrivateProfileString to the
     * in-memory lists instead of the disk; compared ignoring case, and empty until set.
     */
    protected String strLfmName = "";
    protected String strPrtName = "";
    /**
     * Charset GetBytes falls back to when given null; Cp1252 until SetCurrentEncoding replaces it.
     */
    protected Charset currCharset = Charset.forName("Cp1252");

    public String getGlobalSystemPath() {
        return g_SystemPath;
    }

    public void setGlobalSystemPath(String strTmp) {
        g_SystemPath = strTmp;
    }

    /**
     * Runs only if and when the garbage collector finalizes the object; it empties the lists and
     * drops the references, so callers cannot rely on it for timely release.
     */
    @Override
    protected void finalize() {
        System.out.println("finalize ok");
        if (arlLfmKey != null) {
            arlLfmKey.clear();
        }
        if (arlLfmParam != null) {
            arlLfmParam.clear();
        }
        if (arlPrtKey != null) {
            arlPrtKey.clear();
        }
        if (arlPrtParam != null) {
            arlPrtParam.clear();
        }
        arlLfmKey = null;
        arlLfmParam = null;
        arlPrtKey = null;
        arlPrtParam = null;
    }

    /**
     * Barcode type letters read by GenerateBarcode: subtracting 'A' gives the BAR_ index, e.g.
     * UPC_A 'M' minus 'A' is 12, which is BAR_UPC_A.
     */
    public static final char JAN8 = 'A';
    public static final char JAN13 = 'B';
    public static final char UPC_E = 'C';
    public static final char EAN13_2DIGITS = 'D';
    public static final char EAN13_5DIGITS = 'E';
    public static final char UPC_A = 'M';
    public static final char UPC_A_2DIGITS = 'N';
    public static final char UPC_A_5DIGITS = 'O';
    public static final char EAN128 = 'P';
    public static final char MSI = 'Q';
    public static final char INTERLEAVED_2_OF_5 = 'R';
    /**
     * From here through NONE the letters are check digit codes, a separate set that reuses
     * letters: GenerateBarcode maps '0'..'9' to 0..9 and 'A'..'D' to 10..13, matching the CD_
     * values, so PSEUDO103 'A' means 10 here, not JAN8.
     */
    public static final char PSEUDO103 = 'A';
    public static final char IBM_MODULUS10 = '6';
    public static final char IBM_MODULUS10_10 = '8';
    public static final char IBM_MODULUS11 = '7';
    public static final char IBM_MODULUS11_10 = '9';
    public static final char DBP_MODULUS10 = 'D';
    public static final char MODULUS10 = '1';
    public static final char MODULUS10_PRICE4 = '2';
    public static final char MODULUS10_PRICE5 = '3';
    public static final char MODULUS43 = '4';
    public static final char MODULUS47 = '5';
    public static final char MODULUS10_PSEUDO103 = 'B';
    public static final char MODULUS_CHECK = 'C';
    public static final char NONE = '0';
    /**
     * Barcode type letters continue from here.
     */
    public static final char NW_7 = 'U';
    public static final char CODE128_AUTO = 'F';
    public static final char CODE128 = 'G';
    public static final char CODE93 = 'H';
    public static final char CODE39 = 'S';
    public static final char CODE39_FULL_ASCII = 'T';
    public static final char UPC_E_2DIGITS = 'I';
    public static final char UPC_E_5DIGITS = 'J';
    public static final char EAN8_2DIGITS = 'K';
    public static final char EAN8_5DIGITS = 'L';
    public static final char INDUSTRIAL_2_OF_5 = 'V';

    /**
     * Index form used by BarDataRevise, Is2Digits and Is5Digits; GenerateBarcode accepts 0..21,
     * exactly the span of these values.
     */
    public static final int BAR_JAN8 = 0;
    public static final int BAR_JAN13 = 1;
    public static final int BAR_UPC_E = 2;
    public static final int BAR_EAN13_2DIGITS = 3;
    public static final int BAR_EAN13_5DIGITS = 4;
    public static final int BAR_CODE128_AUTO = 5;
    public static final int BAR_CODE128 = 6;
    public static final int BAR_CODE93 = 7;
    public static final int BAR_UPC_E_2DIGITS = 8;
    public static final int BAR_UPC_E_5DIGITS = 9;
    public static final int BAR_EAN8_2DIGITS = 10;
    public static final int BAR_EAN8_5DIGITS = 11;
    public static final int BAR_UPC_A = 12;
    public static final int BAR_UPC_A_2DIGITS = 13;
    public static final int BAR_UPC_A_5DIGITS = 14;
    public static final int BAR_EAN128 = 15;
    public static final int BAR_MSI = 16;
    public static final int BAR_INTERLEAVED_2_OF_5 = 17;
    public static final int BAR_CODE39 = 18;
    public static final int BAR_CODE39_FULL_ASCII = 19;
    public static final int BAR_NW_7 = 20;
    public static final int BAR_INDUSTRIAL_2_OF_5 = 21;


    /*--- Barcode subroutine header ---*/
    public static final int MAX_CMD_LEN = 2048;        //--- Command buffer length ---
    public static final int MAX_DATA_LENGTH = 2048;
    public static final int BARDATA_LENGTH = 300;      //--- Prifix code, check digit's size ---
    public static final int DUMMY_DATA_LENGTH = 9;



    /*--- Function return value ---*/
    public static final int NORMAL_END = 0;
    public static final int SYSTEM_ERROR = -1;
    public static final int TIMEOUT_ERROR = -2;
    public static final int SEND_ERROR = -4;
    public static final int DEVICE_ERROR = -7;

    /*--- Function timeout ---*/
    public static final int TO_DEF = 90000;
    public static final int TO_HEDTIM = 30000;
    public static final int TO_DSRTO = 600000;

    //--- LFM/P90 common define ---
    public static final int LINE_FIELD = 1;
    public static final int RECTANGLE = 2;
    public static final int ROUNDRECT = 3;
    public static final int CIRCLE_FIELD = 4;
    public static final int BARCODE = 5;
    public static final int BMPFILE = 6;
    public static final int POLYGON = 7;
    public static final int DATACODE = 8;
    public static final int PDF417 = 9;
    public static final int QRCODE = 10;
    public static final int POSTCODE = 11;
    public static final int MAXICODE = 12;
    public static final int RSS14 = 15;
    public static final int RFID = 20;

    //--- barcode data type define ---
    public static final int NUMELIC = 0;
    public static final int NUMELICALPHE = 1;
    public static final int OTHER = 2;

    public static final int CHAR = 0;
    public static final int ASCII_UPPER = 2;
    public static final int ASCII = 3;
    public static final int FULL_CODE = 4;

    //--- barcode check digit type define ---
    public static final int CD_NONE = 0;
    public static final int CD_MODULUS10 = 1;
    public static final int CD_MODULUS10_PRICE4 = 2;
    public static final int CD_MODULUS10_PRICE5 = 3;
    public static final int CD_MODULUS43 = 4;
    public static final int CD_MODULUS47 = 5;
    public static final int CD_PSEUDO103 = 10;
    public static final int CD_MODULUS10_PSEUDO103 = 11;
    public static final int CD_MODULUS_CHECK = 12;
    public static final int CD_DBP_MODULUS10 = 13;

    //--- for timeout define ---
    public static final int COM_EVENT_WAIT = 0x01;
    public static final int COM_EVENT_SEND = 0x02;
    public static final int COM_EVENT_CTS = 0x04;
    public static final int COM_EVENT_DSR = 0x08;

    // IBM check digit types
    public static final int CD_IBM_MODULUS10 = 6;
    public static final int CD_IBM_MODULUS10_10 = 8;
    public static final int CD_IBM_MODULUS11 = 7;
    public static final int CD_IBM_MODULUS11_10 = 9;

    public final static int CIRCLE_CMD_LENGTH = 33;

    // start codes of EAN128 or CODE128
    public final static int START_CODE_A = 103;
    public final static int START_CODE_B = 104;
    public final static int START_CODE_C = 105;
    public final static int SHIFT_CODE = 98;
    public final static int FNC1_CODE = 102;
    public final static int CODE_A = 101;
    public final static int CODE_B = 100;
    public final static int CODE_C = 99;

    public static final int OUTCHAR = 13;
    public static final char WPCCHAR = 0x40;

    public final static int THRESHOLD_CMD_LENGTH = 7;
    public final static int REQUEST_STATUS_CMD_LENGTH = 5;
    public final static int CLRIMAGE_CMD_LENGTH = 4;
    public final static int PRINTER_RESET_CMD_LENGTH = 7;

    public static final int CUSTOM_CTL_SCODE = -2146828288;
    public static final int CTL_E_OUTOFMEMORY = 8000;
    public static final int CTL_E_BCP_TIMEOUT = -2146827188;
    public static final int CTL_E_BCP_COMMS = -2146827187;
    public static final int CTL_E_BCP_NODATA = -2146827184;
    public static final int CTL_E_BCP_BEFOREEND = -2146827182;
    public static final int CTL_E_BCP_DIFFERENTMODE = -2146827180;
    public static final int CTL_E_BCP_NOTSUPPORTED = -2146826288;
    public static final int CTL_E_BCP_NOOPEN = -2146827287;
    public static final int CTL_E_BCP_CANCELLED = -2146826286;
    public static final int CTL_E_BCP_FORMAT = -2146826986;
    public static final int CTL_E_BCP_ALLOBJERROR = -2146826981;
    public static final int CTL_E_BCP_DATFORMAT = -2146826979;
    public static final int CTL_E_BCP_NOBITMAP = -2146826982;
    public static final int CTL_E_BCP_BMPSIZE = -2146826287;
    public static final int CTL_E_BCP_FINDRETRYERROR = -2146826284;
    public static final int CTL_E_BCP_NOTRETRYERROR = -2146826285;
    public static final int CTL_E_BCP_PORTOPEN = -2146827288;
    public static final int CTL_E_BCP_PORTWRITE = -2146827285;
    public static final int CTL_E_BCP_USEOPEN = -2146827286;
    public static final int CTL_E_BCP_READPRINTERSET = -2146827088;
    public static final int CTL_E_BCP_READBARSET = -2146827087;
    public static final int CTL_E_BCP_RECVSTATUS = -2146827186;
    public static final int CTL_E_BCP_MODECHANGE = -2146827185;
    public static final int CTL_E_BCP_REMAINSEND = -2146827183;
    public static final int CTL_E_BCP_NOIDLE = -2146827181;
    public static final int CTL_E_BCP_PARTOBJERROR = -2146826980;
    public static final int CTL_E_BCP_NOLOADLFM = -2146826984;
    public static final int CTL_E_BCP_LOADLFMFILE = -2146826988;
    public static final int CTL_E_BCP_NOFIELD = -2146826985;
    public static final int CTL_E_BCP_NOLOADDAT =  -2146826978;
    public static final int CTL_E_BCP_MEMOVER = -2146828281;
    public static final int CTL_E_BCP_THREE = -2146826186;
    public static final int CTL_E_BCP_TWO = -2146826187;
    public static final int CTL_E_BCP_ONE = -2146826188;
    public static final int CTL_E_BCP_INCOLLECTVAL = -2146826983;
    public static final int CTL_E_BCP_USEPRINTER = -2146826987;
    public static final int CTL_E_BCP_PROP_BACKFEED = -2146825288;
    public static final int CTL_E_BCP_PROP_CUT = -2146825287;
    public static final int CTL_E_BCP_PROP_FEED = -2146825286;
    public static final int CTL_E_BCP_PROP_HEAT = -2146825285;
    public static final int CTL_E_BCP_PROP_PORTSET = -2146825284;
    public static final int CTL_E_BCP_PROP_PRINTMODE = -2146825283;
    public static final int CTL_E_BCP_PROP_PRINTSPEED = -2146825282;
    public static final int CTL_E_BCP_PROP_RIBBON = -2146825281;
    public static final int CTL_E_BCP_PROP_RIBBONMODE = -2146825280;
    public static final int CTL_E_BCP_PROP_ROTATION = -2146825279;
    public static final int CTL_E_BCP_PROP_SENSOR = -2146825278;
    public static final int CTL_E_BCP_PROP_SYSTEMPATH = -2146825277;
    public static final int CTL_E_BCP_PROP_USEPRINTER = -2146825276;

    public static final int CTL_E_BCP_FOUR = -2146826185;
    public static final int CTL_E_BCP_FIVE = -2146826184;
    public static final int CTL_E_BCP_SIX = -2146826183;

    //NFC
    public static final int CTL_E_BCP_NFC_NOTSUPPORTED = -2146824288;
    public static final int CTL_E_BCP_NFC_DEVICENOTEXIST = -2146824285;
    public static final int CTL_E_BCP_NFC_INTERFACECONNFAILED = -2146824286;
    public static final int CTL_E_BCP_NFC_WIFI_NOTSUPPORTED = -2146824283;
    public static final int CTL_E_BCP_NFC_BT_NOTSUPPORTED = -2146824282;
    public static final int CTL_E_BCP_NFC_INVALIDSSIDORMACORBDADDR = -2146824284;
    public static final int CTL_E_BCP_NFC_READTAGFAILED = -2146824287;
    public static final int CTL_E_BCP_NFC_TAGEMPTY =  -2146824281;

    //---thermal ValueList ---
    public final static String MODESTR_LABEL = "LABEL";
    public final static String MODESTR_LABEL_S = "LABEL(S)";
    public final static String MODESTR_TPCL = "TPCL";
    public final static String MODESTR_TPCL1 = "TPCL1";
    public final static String MODESTR_TPCL_S = "TPCL (S)";
    public final static String MODESTR_TPCL1_S = "TPCL1(S)";
    public final static String MODESTR_TPCL_LE = "TPCL-LE";
    public final static String MODESTR_TPCL1_LE = "TPCL-LE1";

    //---thermal ValueList ---
    public static final int MODE_LABEL = 0x30;
    public static final int MODE_RECEIPT = 0x31;
    public static final int MODE_RECEIPT1 = 0x32;
    public static final int MODE_TPCL = 0x41;
    public static final int MODE_TPCL1 = 0x42;
    public static final int MODE_CMODE = 0x43;
    public static final int MODE_ZMODE = 0x44;
    public static final int MODE_ESCPOS = 0x34;

    public static final String MODESTR_RECEIPT = "RECEIPT";
    public static final String MODESTR_RECEIPT1 = "RECEIPT1";
    public static final String MODESTR_CMODE = "C Mode";
    public static final String MODESTR_ZMODE = "Z Mode";
    public static final String MODESTR_ESCPOS = "ESC/POS";
    public static final String MODESTR_LABEL_IRDA = "LABEL";
    public static final String MODESTR_RECEIPT_IRDA = "RECEIPT";
    public static final String MODESTR_RECEIPT1_IRDA = "RECEIPT1";
    public static final String MODESTR_TPCL_IRDA = "TPCL";
    public static final String MODESTR_TPCL1_IRDA = "TPCL1";
    public static final String MODESTR_ESCPOS_IRDA = "ESC/POS";

    /**
     * Each IrDA mode value is its plain counterpart with 0x80 set, e.g. MODE_TPCL 0x41 with 0x80
     * gives 0xC1.
     */
    public static final int MODE_LABEL_IRDA = 0xB0;
    public static final int MODE_RECEIPT_IRDA = 0xB1;
    public static final int MODE_RECEIPT1_IRDA = 0xB2;
    public static final int MODE_TPCL_IRDA = 0xC1;
    public static final int MODE_TPCL1_IRDA = 0xC2;
    public static final int MODE_ESCPOS_IRDA = 0xb4;

    public static final int DADJUST_CMD_LENGTH = 11;
    public static final int DADJUST_CMD_LENGTH2 = 13;
    public static final int PADJUST_CMD_LENGTH = 19;
    public static final int BPADJUST_CMD_LENGTH = 9;
    public static final int EXHAUST_CMD_LENGTH = 5;
    public static final int QRCODE1_FORMAT_CMD_LENGTH = 0x1F;
    public static final int QRCODE2_FORMAT_CMD_LENGTH = 0x22;
    public static final int BARCODE1_FORMAT_CMD_LENGTH = 52;
    public static final int BARCODE2_FORMAT_CMD_LENGTH = 60;
    public static final int DATAMATRIX1_FORMAT_CMD_LENGTH = 30;
    public static final int DATAMATRIX2_FORMAT_CMD_LENGTH = 38;
    public static final int MAXICODE_FORMAT_CMD_LENGTH = 24;
    public static final int CUSTOMER_FORMAT_CMD_LENGTH = 31;
    public static final int PDF_FORMAT_CMD_LENGTH = 35;
    public static final int GS1DATABAR_FORMAT_CMD_LENGTH = 46;
    public static final int ISSUE_CMD_LENGTH = 22;
    public static final int LINE_CMD_LENGTH = 33;
    public static final int ROUNDRECT_CMD_LENGTH = 33;
    public static final int LSIZE_CMD_LENGTH = 18;
    public static final int LWIDE_CMD_LENGTH = 19;
    public static final int FEED_CMD_LENGTH = 9;
    public static final int BACKWARD_FEED_CMD_LENGTH = 10;
    public static final int FORWARD_FEED_CMD_LENGTH = 10;
    public static final int AREACLR_CMD_LENGTH = 27;
    public static final int BADDOT_CMD_LENGTH = 10;
    public static final int OUTLINE_FORMAT_CMD_LENGTH = 54;
    public static final int OUTLINE2_FORMAT_CMD_LENGTH = 58;
    public static final int RASTER_FONT_FORMAT_CMD_LENGTH = 56;
    public static final int RASTER2_FONT_FORMAT_CMD_LENGTH = 60;
    public static final int GAIJI_FORMAT_CMD_LENGTH = 57;
    public static final int GAIJI2_FORMAT_CMD_LENGTH = 61;

    /*UpDown Angle Revise*/
    public static final int ANGLE_90 = 1;
    public static final int ANGLE_180 = 2;

    /**
     * Shifts the array left by count in place; the last count bytes keep their old values, so
     * {1,2,3,4} with count 1 becomes {2,3,4,4}. count must lie in 0..bytes.length or arraycopy
     * throws.
     */
    public static void BytesRemove(byte[] bytes, int count) {
        if (count == 0) {
            return;
        }
        System.arraycopy(bytes, count, bytes, 0, bytes.length - count);
    }

    public static byte[] StrToBytes(String text, int length) {
        if (text != null && !text.equals("") && length > 0) {
            // Two bytes per char is the most the loop below can write.
            byte[] buffer = new byte[length * 2];
            char[] chars = text.substring(0, length).toCharArray();
            int pos = 0;
            for (char c : chars) {
                if ((0xff00 & c) == 0) {
                    buffer[pos] = (byte) c;
                    pos++;
                } else {
                    buffer[pos] = (byte) c;
                    pos++;
                    buffer[pos] = (byte) (c >> 8);
                    pos++;
                }
            }
            byte[] result = new byte[pos];
            System.arraycopy(buffer, 0, result, 0, pos);
            return result;
        }
        return null;
    }

    /**
     * Like StrToBytes but encodes each char above 0xFF on its own through charset, currCharset
     * when null is passed; chars below 0x100 are still copied as their low byte without going
     * through the charset. Null or empty text or length of 0 or less gives null, and a length
     * beyond the text makes substring throw.
     */
    public byte[] GetBytes(String text, int length, Charset charset) {
        if (text != null && !text.equals("") && length > 0) {
            if (charset == null) {
                charset = GetCurrentEncoding();
            }
            // U+0100 is turned into NUL before the chars are split.
            char[] chars = text.substring(0, length).replace('\u0100', '\0').toCharArray();
            // room for multi-byte encodings
            byte[] buffer = new byte[length * 4];
            int pos = 0;
            for (int index = 0; index < chars.length; index++) {
                if ((chars[index] & 0xff00) == 0) {
                    buffer[pos] = (byte) chars[index];
                    pos++;
                } else {
                    String single = String.valueOf(chars[index]);
                    byte[] encoded;
                    try {
                        // If the charset name is rejected, this char is skipped and the loop goes
                        // on, so the result holds fewer bytes.
                        encoded = single.getBytes(charset.name());
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                        continue;
                    }
                    for (int k = 0; k < encoded.length; k++) {
                        buffer[pos] = encoded[k];
                        pos++;
                    }
                }
            }
            // Trims the buffer to the bytes actually written.
            byte[] result = new byte[pos];
            System.arraycopy(buffer, 0, result, 0, pos);
            return result;
        }
        return null;
    }

    /**
     * Returns the text from the last '.' in the whole path, dot included, or "" when there is
     * none; a dot in a directory name counts too, so "a.d/file" gives ".d/file".
     */
    public static String getExtension(String path) {
        int dotIndex = path.lastIndexOf('.');
        if (dotIndex < 0) {
            return "";
        }
        return path.substring(dotIndex, path.length());
    }

    public static boolean FileExists(String path) {
        return new File(path).exists();
    }

    public static String getFileName(String path) {
        return new File(path).getName();
    }

    /**
     * Null when the path has no parent; PathCombine with a null directory then yields just the
     * file name, since java.io.File ignores a null parent string.
     */
    public static String getDirectoryName(String path) {
        return new File(path).getParent();
    }

    public static String PathCombine(String directory, String fileName) {
        return new File(directory, fileName).getPath();
    }

    /**
     * Accepts only .bmp names, in any case, and a non-empty basePath. Returns true if ref's path
     * exists; otherwise tries the file name in basePath's directory, then in a "bmp" subfolder
     * there, and on a hit rewrites ref to that path. E.g. basePath "/forms/a.lfm" and ref
     * "/old/logo.bmp" try "/forms/logo.bmp" then "/forms/bmp/logo.bmp". Any exception yields
     * false.
     */
    public static boolean CheckBitmapFilePath(String basePath, StringRef ref) {
        try {
            if (basePath != null && !basePath.equals("")) {
                if (getExtension(ref.getStringValue()).compareToIgnoreCase(".bmp") != 0) {
                    return false;
                }
                if (FileExists(ref.getStringValue())) {
                    return true;
                }
                // A basePath of only blanks passes the first check but stops here, so no fallback
                // folder is tried.
                if (basePath != null && basePath.trim().length() > 0) {
                    String fileName = getFileName(ref.getStringValue());
                    String directoryName = getDirectoryName(basePath);
                    String candidate = PathCombine(directoryName, fileName);
                    if (FileExists(candidate)) {
                        ref.setStringValue(candidate);
                        return true;
                    }
                    String bmpCandidate = PathCombine(PathCombine(directoryName, "bmp"), fileName);
                    if (FileExists(bmpCandidate)) {
                        ref.setStringValue(bmpCandidate);
                        return true;
                    }
                }
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Maps an encoding number to currCharset; a charset the runtime lacks is logged and replaced
     * by the platform default, and any number outside 0..16 selects the default too. The result is
     * true in every case.
     */
    public boolean SetCurrentEncoding(int encodingType) {
        switch (encodingType) {
            case 0:
                try {
                    // Charset.forName throws for an unknown name, so this case catches instead of
                    // testing isSupported first.
                    currCharset = Charset.forName("MS932");
                } catch (Exception e) {
                    e.printStackTrace();
                    if (Charset.isSupported("windows-1250")) {
                        currCharset = Charset.forName("windows-1250");
                    } else {
                        currCharset = Charset.defaultCharset();
                    }
                }
                break;
            case 1:
                if (Charset.isSupported("UTF-8")) {
                    currCharset = Charset.forName("UTF-8");
                    break;
                }
                OutLog("not support UTF-8");
                currCharset = Charset.defaultCharset();
                break;
            case 2:
                if (Charset.isSupported("windows-1252")) {
                    currCharset = Charset.forName("windows-1252");
                    break;
                }
                OutLog("not support windows-1252");
                currCharset = Charset.defaultCharset();
                break;
            // Cases 3 to 9 and 16 all land on windows-1250.
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 16:
                if (Charset.isSupported("windows-1250")) {
                    currCharset = Charset.forName("windows-1250");
                    break;
                }
                OutLog("not support windows-1250");
                currCharset = Charset.defaultCharset();
                break;
            case 9:
                if (Charset.isSupported("windows-1250")) {
                    currCharset = Charset.forName("windows-1250");
                    break;
                }
                OutLog("not support windows-1250");
                currCharset = Charset.defaultCharset();
                break;
            case 10:
                if (Charset.isSupported("windows-1251")) {
                    currCharset = Charset.forName("windows-1251");
                    break;
                }
                OutLog("not support windows-1251");
                currCharset = Charset.defaultCharset();
                break;
            case 11:
                if (Charset.isSupported("windows-1253")) {
                    currCharset = Charset.forName("windows-1253");
                    break;
                }
                OutLog("not support windows-1253");
                currCharset = Charset.defaultCharset();
                break;
            case 12:
                if (Charset.isSupported("windows-1254")) {
                    currCharset = Charset.forName("windows-1254");
                    break;
                }
                OutLog("not support windows-1254");
                currCharset = Charset.defaultCharset();
                break;
            case 13:
                if (Charset.isSupported("windows-1257")) {
                    currCharset = Charset.forName("windows-1257");
                    break;
                }
                OutLog("not support windows-1257");
                currCharset = Charset.defaultCharset();
                break;
            case 14:
                if (Charset.isSupported("ISO-8859-15")) {
                    currCharset = Charset.forName("ISO-8859-15");
                    break;
                }
                OutLog("not support ISO-8859-15");
                currCharset = Charset.defaultCharset();
                break;
            case 15:
                if (Charset.isSupported("windows-1256")) {
                    currCharset = Charset.forName("windows-1256");
                    break;
                }
                OutLog("not support windows-1256");
                currCharset = Charset.defaultCharset();
                break;
            default:
                OutLog("use default encoding");
                currCharset = Charset.defaultCharset();
                break;
        }
        return true;
    }

    /**
     * Returns currCharset as set by SetCurrentEncoding, Cp1252 before the first such call.
     */
    public Charset GetCurrentEncoding() {
        Charset charset;
        try {
            charset = this.currCharset;
        } catch (Exception e) {
            try {
                charset = Charset.forName("UTF-8");
            } catch (Exception e1) {
                charset = Charset.defaultCharset();
            }
        }
        return charset;
    }

    /**
     * MS932, or the platform default when the runtime lacks it; used for .ini files on disk and by
     * ReadfiletoArray for .ini files.
     */
    public static Charset GetDefaultEncoding() {
        Charset charset;
        try {
            charset = Charset.forName("MS932");
        } catch (IllegalCharsetNameException e) {
            e.printStackTrace();
            charset = Charset.defaultCharset();
        } catch (UnsupportedCharsetException e) {
            e.printStackTrace();
            charset = Charset.defaultCharset();
        }
        return charset;
    }

    /**
     * Rewrites builder in place with the finished barcode data and returns true, or returns false
     * at the first failing stage. E.g. barType "S" and cdType "4" give barIndex 'S' minus 'A' = 18
     * (Code39) and cdIndex 4 (modulus 43). Both strings must be non-empty: charAt(0) then throws
     * StringIndexOutOfBoundsException, which the NumberFormatException catch does not cover.
     */
    public boolean GenerateBarcode(String barType, String cdType, StringBuilder builder) {
        int barIndex;
        int cdIndex;
        try {
            // The byte cast keeps only the low 8 bits of the char before 'A' is subtracted.
            barIndex = (byte) barType.charAt(0) - 'A';
            if (barIndex < 0 || barIndex > 21) {
                return false;
            }
            cdIndex = (byte) cdType.charAt(0);
            // Letters from 'A' up become 10 and above ('D' gives 13); lower chars are taken as
            // digits ('4' gives 4).
            if (cdIndex >= 'A') {
                cdIndex = cdIndex - 'A' + 10;
            } else {
                cdIndex -= '0';
            }
        } catch (NumberFormatException e) {
            return false;
        }
        // The two checks only read builder; BarDataRevise is the first step that changes it, so a
        // failed check leaves the caller's data untouched.
        if (!CheckCDType(barIndex, cdIndex)) {
            return false;
        }
        if (!CheckValidData(barIndex, cdIndex, builder)) {
            return false;
        }
        if (!BarDataRevise(barIndex, cdIndex, builder)) {
            return false;
        }
        return true;
    }

    /**
     * Reads resource key "BARCODE_PARAM" plus the two-digit barIndex (5 gives "BARCODE_PARAM05")
     * and scans fields 3, 4, ... for cdIndex; the first empty field ends the scan with false, and
     * non-numeric fields are skipped. E.g. "1,20,0,1,4" with cdIndex 4 misses on field 3 ("1") and
     * matches field 4. A cdIndex outside 1..13 or a missing key gives false.
     */
    private boolean CheckCDType(int barIndex, int cdIndex) {
        if (cdIndex > 0 && cdIndex <= 13) {
            String key = "BARCODE_PARAM" + String.format("%1$02d", Integer.valueOf(barIndex));
            String param;
            try {
                param = GetXmlResourceString(key);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            // allowed check digit types start at the fourth field
            int field = 3;
            // Ends because GetOneFieldFromString returns "" past the last field.
            while (true) {
                String value = GetOneFieldFromString(param, field);
                field++;
                if (value.length() == 0) {
                    return false;
                }
                try {
                    if (Integer.parseInt(value) == cdIndex) {
                        return true;
                    }
                } catch (Exception e) {
                }
            }
        }
        return false;
    }

    /**
     * Takes fields 0, 1 and 2 of the same BARCODE_PARAM entry as minimum length, maximum length
     * and character class, with an unparsable field counting as 0, plus the CD_LENGTH entry for
     * cdIndex as the check digit length. Data length plus check digit length must lie within the
     * bounds: with min 7, max 8 and one check digit, "1234567" gives 8 and passes.
     */
    private boolean CheckValidData(int barIndex, int cdIndex, StringBuilder builder) {
        String key = "BARCODE_PARAM" + String.format("%1$02d", Integer.valueOf(barIndex));
        String param;
        try {
            param = GetXmlResourceString(key);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        int minLength = 0;
        try {
            minLength = Integer.parseInt(GetOneFieldFromString(param, 0));
        } catch (NumberFormatException e) {
        }
        int maxLength = 0;
        try {
            maxLength = Integer.parseInt(GetOneFieldFromString(param, 1));
        } catch (NumberFormatException e) {
        }
        int charType = 0;
        try {
            charType = Integer.parseInt(GetOneFieldFromString(param, 2));
        } catch (NumberFormatException e) {
        }
        String cdKey = "CD_LENGTH" + String.format("%1$02d", Integer.valueOf(cdIndex));
        String cdParam;
        try {
            cdParam = GetXmlResourceString(cdKey);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        int cdLength = 0;
        try {
            cdLength = Integer.parseInt(cdParam);
        } catch (NumberFormatException e) {
        }
        int length = builder.length();
        int total = cdLength + length;
        // Class 1 accepts '-' through '9' (so also '.' and '/'), A-D, a-e and space $ * + : n t;
        // class 2 accepts A-Z, '-' through '9' and space $ % * +; class 3 accepts ' ' through
        // 0x7F.
        if (total >= minLength && total <= maxLength) {
            for (int pos = 0; pos < length; pos++) {
                char c = builder.charAt(pos);
                if (charType == 0) {
                    if (c < '0' || c > '9') {
                        return false;
                    }
                } else if (charType == 1) {
                    if ((c < '-' || c > '9') && (c < 'A' || c > 'D') && (c < 'a' || c > 'e') && c != ' '
                            && c != '$' && c != '*' && c != '+' && c != ':' && c != 'n' && c != 't') {
                        return false;
                    }
                } else if (charType == 2) {
                    if ((c < 'A' || c > 'Z') && (c < '-' || c > '9') && c != ' ' && c != '$' && c != '%'
                            && c != '*' && c != '+') {
                        return false;
                    }
                } else if (charType == 3) {
                    if (c < ' ' || c > '\u007f') {
                        return false;
                    }
                } else {
                    return true;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Dispatches on barIndex: 0, 1, 3, 4 and 10-14 share the EAN and UPC-A path, 2, 8 and 9 the
     * UPC-E path, while 5, 6 and 7 have no case and return false.
     */
    private boolean BarDataRevise(int barIndex, int cdIndex, StringBuilder builder) {
        switch (barIndex) {
            case 0:
            case 1:
            case 3:
            case 4:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
                return ReviseJAN(barIndex, cdIndex, builder);
            case 2:
            case 8:
            case 9:
                return ReviseUPC_E(barIndex, cdIndex, builder);
            case 15:
                return ReviseEAN128(barIndex, cdIndex, builder);
            case 16:
                return ReviseMSI(barIndex, cdIndex, builder);
            case 17:
                return ReviseITF(barIndex, cdIndex, builder);
            case 18:
            case 19:
                return ReviseCode39(barIndex, cdIndex, builder);
            case 20:
                return ReviseNW_7(barIndex, cdIndex, builder);
            case 21:
                return ReviseIndustrial2of5(barIndex, cdIndex, builder);
            default:
                return false;
        }
    }

    /**
     * Length of the content before NUL padding: trim removes leading and trailing chars up to
     * U+0020, NULs included, then counting stops at the first NUL left. "123" padded to 300 gives
     * 3. Leading blanks are dropped too, so the count can differ from positions in builder when
     * data starts with a space.
     */
    private static int StrLen(StringBuilder builder) {
        String text = builder.toString().trim();
        int length;
        for (length = 0; length < text.length() && text.charAt(length) != '\0'; length++) {
        }
        return length;
    }

    /**
     * Works on a NUL-padded copy so setCharAt can write past the data, and uses 13-digit
     * positions: digits 0..11 give the check digit at 12, or for EAN-8 digits 0..6 give it at 7.
     * E.g. JAN13 "400638133393" becomes "4006381333931".
     */
    private static boolean ReviseJAN(int barIndex, int cdIndex, StringBuilder builder) {
        builder.setLength(300);
        StringBuilder work = new StringBuilder(builder.toString());
        // UPC-A gets a leading 0 so it uses the 13-digit positions; that 0 is removed again near
        // the end.
        if (barIndex == 12 || barIndex == 13 || barIndex == 14) {
            work.insert(0, "0");
        }
        int addonDigits = 2;
        // Any cdIndex but 1 takes the price path: digits from position 7 (cdIndex 2) or 6 (cdIndex
        // 3) onward move one place right, opening a slot there, and CalculatePriceCD fills it from
        // the digits after it up to 11, four digits 8..11 or five digits 7..11.
        if (cdIndex != 1) {
            int pos;
            for (pos = StrLen(work) - 1; pos >= (cdIndex == 2 ? 7 : 6); pos--) {
                work.setCharAt(pos + 1, work.charAt(pos));
            }
            CalculatePriceCD(work, pos + 2, 11, pos + 1, cdIndex);
        }
        // Add-on length: 2 or 5 as Is2Digits and Is5Digits say, otherwise 0.
        if (!Is2Digits(barIndex)) {
            if (Is5Digits(barIndex)) {
                addonDigits = 5;
            } else {
                addonDigits = 0;
            }
        }
        // Moves the last addonDigits chars one place right, leaving the gap where the main check
        // digit goes; e.g. 12 digits plus a 2-digit add-on move the add-on to 13..14 and open
        // position 12.
        int pos = StrLen(work) - 1;
        while (addonDigits > 0) {
            work.setCharAt(pos + 1, work.charAt(pos));
            addonDigits--;
            pos--;
        }
        // BAR_JAN8 and both EAN-8 add-on types use the 8-digit positions.
        if (barIndex != 0 && barIndex != 10 && barIndex != 11) {
            CalculateModulus10(work, 0, 11, 12);
        } else {
            CalculateModulus10(work, 0, 6, 7);
        }
        builder.setLength(0);
        builder.append(work.toString());
        if (barIndex == 12 || barIndex == 13 || barIndex == 14) {
            try {
                builder.deleteCharAt(0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Trim drops the NUL padding left from setLength(300).
        builder.setLength(builder.toString().trim().length());
        return true;
    }

    /**
     * Expands the six UPC-E digits to a 13-position form, computes the modulus 10 digit there and
     * returns "0", the six digits, the check digit and any add-on. E.g. "123456": last digit 6
     * takes the default case, the form reads 0 0 12345 00006, the digit is 5, and the result is
     * "01234565".
     */
    private static boolean ReviseUPC_E(int barIndex, int cdIndex, StringBuilder builder) {
        builder.setLength(300);
        // expanded UPC-A form used to compute the check digit
        StringBuilder work = new StringBuilder("000000000000");
        work.setLength(300);
        // After this '0' the six data digits sit at builder positions 1..6, called d1..d6 below,
        // and d6 chooses the expansion.
        builder.insert(0, "0");
        work.setCharAt(2, builder.charAt(1));
        work.setCharAt(3, builder.charAt(2));
        switch (builder.charAt(6)) {
            // Last digit 0-2: manufacturer d1 d2 d6 0 0, product 0 0 d3 d4 d5.
            case '0':
            case '1':
            case '2':
                work.setCharAt(4, builder.charAt(6));
                for (int k = 0; k < 3; k++) {
                    work.setCharAt(k + 9, builder.charAt(k + 3));
                }
                break;
            // Last digit 3: manufacturer d1 d2 d3 0 0, product 0 0 0 d4 d5.
            case '3':
                work.setCharAt(4, builder.charAt(3));
                for (int k = 0; k < 2; k++) {
                    work.setCharAt(k + 10, builder.charAt(k + 4));
                }
                break;
            // Last digit 4: manufacturer d1 d2 d3 d4 0, product 0 0 0 0 d5.
            case '4':
                work.setCharAt(11, builder.charAt(5));
                for (int k = 0; k < 2; k++) {
                    work.setCharAt(k + 4, builder.charAt(k + 3));
                }
                break;
            // Last digit 5-9: manufacturer d1..d5, product 0 0 0 0 d6.
            default:
                for (int k = 0; k < 3; k++) {
                    work.setCharAt(k + 4, builder.charAt(k + 3));
                }
                work.setCharAt(11, builder.charAt(6));
                break;
        }
        CalculateModulus10(work, 0, 11, 12);
        char checkDigit = work.charAt(12);
        work.setLength(0);
        work.append(builder.toString());
        try {
            work.deleteCharAt(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // With an add-on, chars from position 6 move one place right so the check digit fits
        // between the six digits and the add-on; without one, everything from position 7 is cut
        // off.
        if (barIndex != 2) {
            int pos = StrLen(work) - 1;
            work.setCharAt(pos + 2, '\0');
            for (; pos > 5; pos--) {
                work.setCharAt(pos + 1, work.charAt(pos));
            }
        } else {
            work.setCharAt(7, '\0');
        }
        work.setCharAt(6, checkDigit);
        // Keeps the leading '0' in front of the result.
        builder.setLength(1);
        builder.append(work.toString());
        builder.setLength(StrLen(builder));
        return true;
    }

    /**
     * Writes the modulus 10 digit over positions 0..18 to position 19 and cuts everything from 20
     * on, so the result holds at most 20 chars; if any of positions 0..18 is not a digit, no digit
     * is written.
     */
    private static boolean ReviseEAN128(int barIndex, int cdIndex, StringBuilder builder) {
        builder.setLength(300);
        CalculateModulus10(builder, 0, 18, 19);
        builder.setCharAt(20, '\0');
        builder.setLength(StrLen(builder));
        return true;
    }

    /**
     * For cdIndex 1 appends a modulus 10 digit after the data, which needs all-digit data; then
     * adds 'a' as start or stop char where the first or last char is not one of A-D, a-e, t, n or
     * *. E.g. "12345" becomes "123457" and then "a123457a".
     */
    public static boolean ReviseNW_7(int barIndex, int cdIndex, StringBuilder builder) {
        builder.setLength(300);
        if (cdIndex == 1) {
            int length = StrLen(builder);
            CalculateModulus10(builder, 0, length - 1, length);
        }
        builder.setLength(StrLen(builder));
        char first = builder.charAt(0);
        if ((first < 'A' || first > 'D') && (first < 'a' || first > 'e')
                && first != 't' && first != 'n' && first != '*') {
            builder.insert(0, "a");
        }
        char last = builder.charAt(builder.length() - 1);
        if ((last < 'A' || last > 'D') && (last < 'a' || last > 'e')
                && last != 't' && last != 'n' && last != '*') {
            builder.append('a');
        }
        return true;
    }

    /**
     * Prefixes a '0' when data length plus check digit length is odd, so the total is even as
     * Interleaved 2 of 5 encodes digit pairs; then writes a modulus 10 (cdIndex 1) or DBP modulus
     * 10 (cdIndex 13) digit after the data. E.g. "1234" with one check digit becomes "01234" and
     * the digit goes to position 5.
     */
    private boolean ReviseITF(int barIndex, int cdIndex, StringBuilder builder) {
        String key = "CD_LENGTH" + String.format("%1$02d", Integer.valueOf(cdIndex));
        String param;
        try {
            param = GetXmlResourceString(key);
        } catch (Exception e) {
            return false;
        }
        int cdLength = 0;
        try {
            cdLength = Integer.parseInt(param);
        } catch (NumberFormatException e) {
        }
        if ((builder.length() + cdLength) % 2 != 0) {
            builder.insert(0, "0");
        }
        // Taken before padding, so it marks where the check digit goes.
        int length = builder.length();
        builder.setLength(300);
        if (cdIndex == 1) {
            CalculateModulus10(builder, 0, length - 1, length);
        } else if (cdIndex == 13) {
            CalculateDBPModulus10(builder, 0, length - 1, length);
        }
        builder.setLength(StrLen(builder));
        return true;
    }

    /**
     * Wraps the data in '*', adds a '0' placeholder before the stop '*' when a check digit is
     * wanted, computes the modulus 43 char into that placeholder and returns the data without the
     * asterisks. E.g. "CODE39": C 12 + O 24 + D 13 + E 14 + 3 + 9 = 75, 75 % 43 = 32, which is
     * 'W', giving "CODE39W". Empty data returns false.
     */
    private static boolean ReviseCode39(int barIndex, int cdIndex, StringBuilder builder) {
        if (builder.length() < 1) {
            return false;
        }
        if (builder.charAt(0) != '*') {
            builder.insert(0, "*");
        }
        // A trailing '*' is dropped first so the placeholder sits right before a single stop char.
        if (cdIndex != 0) {
            if (builder.charAt(builder.length() - 1) == '*') {
                try {
                    builder.deleteCharAt(builder.length() - 1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            builder.append("0*");
        } else if (builder.charAt(builder.length() - 1) != '*') {
            builder.append("*");
        }
        StringBuilder converted = new StringBuilder();
        converted.setLength(300);
        // For full ASCII the check char is computed over the two-char replacement form, but only
        // that check char is copied back; builder keeps the raw data.
        if (barIndex == 19) {
            // full ASCII: map each character to its Code39 pair
            int out = 0;
            for (int pos = 0; builder.length() > pos; pos++) {
                char c = builder.charAt(pos);
                if (pos == 0 && builder.charAt(0) == '*' || builder.length() == pos + 1 && c == '*') {
                    converted.setCharAt(out++, c);
                } else if (c == ' ' || c == '-' || c == '.' || (c >= '0' && c <= '9') || (c >= 'A' && c <= 'Z')) {
                    converted.setCharAt(out++, c);
                } else if (c <= ':') {
                    // Chars up to ':' map to '/' plus a letter, e.g. '!' (33) gives "/A" and ':'
                    // gives "/Z".
                    converted.setCharAt(out++, '/');
                    converted.setCharAt(out++, (char) (c - 33 + 65));
                } else if (c >= 'a' && c <= 'z') {
                    // Lower case maps to '+' plus its upper case letter.
                    converted.setCharAt(out++, '+');
                    converted.setCharAt(out++, (char) (c - 32));
                } else {
                    // Remaining chars use '%': ';'..'?' add 11 (';' gives "%F"), '['..'_' subtract
                    // 16 ('[' gives "%K"), '@' gives "%V", '`' gives "%W", and others subtract 43
                    // ('{' gives "%P").
                    converted.setCharAt(out++, '%');
                    if (c >= ';' && c <= '?') {
                        converted.setCharAt(out++, (char) (c + 11));
                    } else if (c >= '[' && c <= '_') {
                        converted.setCharAt(out++, (char) (c - 16));
                    } else if (c == '@') {
                        converted.setCharAt(out++, 'V');
                    } else if (c == '`') {
                        converted.setCharAt(out++, 'W');
                    } else {
                        converted.setCharAt(out++, (char) (c - 43));
                    }
                }
            }
        } else {
            converted.setLength(0);
            converted.append(builder.toString());
        }
        if (cdIndex != 0) {
            // Sums from after the start '*' to before the placeholder, writes the char into the
            // placeholder, then copies it to the same slot, second from the end, in builder.
            CalculateModulus43(converted, 1, StrLen(converted) - 3, StrLen(converted) - 2);
            builder.setCharAt(builder.length() - 2, converted.charAt(StrLen(converted) - 2));
        }
        // Strips the stop '*' and then the start '*'.
        converted.setLength(0);
        converted.append(builder.toString());
        try {
            converted.deleteCharAt(converted.length() - 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        builder.setLength(0);
        builder.append(converted);
        try {
            builder.deleteCharAt(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        builder.setLength(StrLen(builder));
        return true;
    }

    /**
     * Appends up to two IBM check digits: cdIndex 7 gives one modulus 11 digit, 9 modulus 11 then
     * modulus 10, 8 two modulus 10 digits and any other non-zero value one modulus 10 digit; a
     * second digit is computed over the data plus the first. A modulus 11 result that needs the
     * value 10 makes the whole call false.
     */
    private static boolean ReviseMSI(int barIndex, int cdIndex, StringBuilder builder) {
        int length = builder.length();
        builder.setLength(300);
        if (cdIndex == 7 || cdIndex == 9) {
            if (!CalculateIBMModulus11(builder, 0, length - 1, length)) {
                return false;
            }
            length++;
        } else if (cdIndex != 0) {
            CalculateIBMModulus10(builder, 0, length - 1, length);
            length++;
        }
        if (cdIndex == 8 || cdIndex == 9) {
            CalculateIBMModulus10(builder, 0, length - 1, length);
            length++;
        }
        // Cuts the NUL padding back to the data plus the digits added.
        builder.setLength(length);
        return true;
    }

    /**
     * For cdIndex 12 appends the plain digit-sum check digit; other values leave the data as it
     * is.
     */
    private static boolean ReviseIndustrial2of5(int barIndex, int cdIndex, StringBuilder builder) {
        int length = builder.length();
        builder.setLength(300);
        if (cdIndex == 12) {
            CalculateModulusCheck(builder, 0, length - 1, length);
            length++;
        }
        builder.setLength(length);
        return true;
    }

    /**
     * Writes the check digit for start..end at cdPos, weighting the digit at end and every second
     * one before it by 3 and the rest by 1. E.g. "400638133393" with 0, 11, 12: 3 × 23 + 20 = 89,
     * so (10 - 9) % 10 = 1. Returns false without writing when builder is empty or any char in the
     * range is not a digit.
     */
    private static boolean CalculateModulus10(StringBuilder builder, int start, int end, int cdPos) {
        int length = StrLen(builder);
        int oddSum = 0;
        if (length == 0) {
            return false;
        }
        for (int pos = start; pos <= end; pos++) {
            if (builder.charAt(pos) < '0' || builder.charAt(pos) > '9') {
                return false;
            }
        }
        for (int pos = end; pos >= start; pos -= 2) {
            oddSum += builder.charAt(pos) - '0';
        }
        int total = oddSum * 3;
        for (int pos = end - 1; pos >= start; pos -= 2) {
            total += builder.charAt(pos) - '0';
        }
        builder.setCharAt(cdPos, (char) ((10 - total % 10) % 10 + '0'));
        return true;
    }

    /**
     * Each char counts as its index in table (digits 0-9, A-Z 10-35, then - . space $ / + % as
     * 36-42), and the char at sum % 43 is written to cdPos. A char missing from the table returns
     * false before anything is written.
     */
    private static boolean CalculateModulus43(StringBuilder builder, int start, int end, int cdPos) {
        String table = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ-. $/+%";
        if (builder.length() == 0) {
            return false;
        }
        int sum = 0;
        for (; start <= end; start++) {
            int value;
            for (value = 0; value < table.length() && builder.charAt(start) != table.charAt(value); value++) {
            }
            if (value == table.length()) {
                return false;
            }
            sum += value;
        }
        builder.setCharAt(cdPos, table.charAt(sum % 43));
        return true;
    }

    /**
     * Adds the digits from start to end, with the sum starting at start's own value (0 at the only
     * call), and writes (10 - sum % 10) % 10 to cdPos; "1234" sums to 10 and gets '0'.
     */
    private static boolean CalculateModulusCheck(StringBuilder builder, int start, int end, int cdPos) {
        if (builder.length() == 0) {
            return false;
        }
        int sum = start;
        for (; start <= end; start++) {
            sum += builder.charAt(start) - '0';
        }
        builder.setCharAt(cdPos, (char) ((10 - sum % 10) % 10 + '0'));
        return true;
    }

    /**
     * Weights the digit at end and every second one before it by 4 and the others by 9, then
     * writes (10 - total % 10) % 10 to cdPos. E.g. "123": (3 + 1) × 4 + 2 × 9 = 34, giving 6.
     */
    private static boolean CalculateDBPModulus10(StringBuilder builder, int start, int end, int cdPos) {
        if (builder.length() == 0) {
            return false;
        }
        int oddSum = 0;
        for (int pos = end; pos >= start; pos -= 2) {
            oddSum += builder.charAt(pos) - '0';
        }
        int evenSum = 0;
        for (int pos = end - 1; pos >= start; pos -= 2) {
            evenSum += builder.charAt(pos) - '0';
        }
        builder.setCharAt(cdPos, (char) ((10 - (oddSum * 4 + evenSum * 9) % 10) % 10 + '0'));
        return false;
    }

    /**
     * Reads the digit at end and every second one before it as a decimal number with end as its
     * units digit, doubles it, adds the digits of the product and then the remaining digits. E.g.
     * "1234": the number is 24, doubled 48, 4 + 8 = 12, plus 3 + 1 gives 16, so the digit is 4.
     * The number is an int, so at most nine digits may sit in the doubled positions without
     * overflow.
     */
    private static boolean CalculateIBMModulus10(StringBuilder builder, int start, int end, int cdPos) {
        int length = builder.length();
        int sum = 0;
        if (length == 0) {
            return false;
        }
        // odd position digits form a number that is doubled
        int pos = end;
        int oddValue = 0;
        int weight = 1;
        while (pos >= start) {
            int digit = 0;
            try {
                digit = builder.charAt(pos) - '0';
            } catch (Exception e) {
            }
            oddValue += digit * weight;
            pos -= 2;
            weight *= 10;
        }
        for (int doubled = oddValue * 2; doubled > 0; doubled /= 10) {
            sum += doubled % 10;
        }
        for (int k = end - 1; k >= start; k -= 2) {
            sum += builder.charAt(k) - '0';
        }
        builder.setCharAt(cdPos, (char) ((10 - sum % 10) % 10 + '0'));
        return true;
    }

    /**
     * Weights digits 2, 3, ... 7 from end leftward, starting again at 2 after 7, and writes (11 -
     * sum % 11) % 11. E.g. "1234": 4×2 + 3×3 + 2×4 + 1×5 = 30, 30 % 11 = 8, giving 3. When the
     * value is 10 no single digit fits, so it returns false and writes nothing.
     */
    private static boolean CalculateIBMModulus11(StringBuilder builder, int start, int end, int cdPos) {
        if (builder.length() == 0) {
            return false;
        }
        int sum = 0;
        // weights 2..7 repeating from the rightmost digit
        int weight = 2;
        while (end >= start) {
            sum += (builder.charAt(end) - '0') * weight;
            end--;
            if (++weight > 7) {
                weight = 2;
            }
        }
        int checkDigit = (11 - sum % 11) % 11;
        if (checkDigit == 10) {
            return false;
        }
        builder.setCharAt(cdPos, (char) (checkDigit + '0'));
        return true;
    }

    /**
     * cdType 2 or 3 picks row 0 or 1 of weightIndex; each digit from start on is mapped through
     * the weightTable row named by its position's entry, and the results are summed. For cdType 2
     * the digit is sum × 3 % 10, e.g. "1234" uses rows 0, 0, 1, 2: 2 + 4 + 9 + 8 = 23, and 69 % 10
     * = 9. For cdType 3 it finds the digit whose row 2 value equals (10 - sum % 10) % 10.
     */
    private static boolean CalculatePriceCD(StringBuilder builder, int start, int end, int cdPos, int cdType) {
        int[][] weightIndex = new int[2][];
        weightIndex[0] = new int[]{0, 0, 1, 2, 0};
        weightIndex[1] = new int[]{3, 0, 2, 3, 0};
        int[][] weightTable = {{0, 2, 4, 6, 8, 9, 1, 3, 5, 7}, {0, 3, 6, 9, 2, 5, 8, 1, 4, 7},
                {0, 5, 9, 4, 8, 3, 7, 2, 6, 1}, {0, 5, 1, 6, 2, 7, 3, 8, 4, 9}};
        if (StrLen(builder) == 0) {
            return false;
        }
        int sum = 0;
        int digitIndex = 0;
        while (start <= end) {
            sum += weightTable[weightIndex[cdType - 2][digitIndex]][builder.charAt(start) - '0'];
            start++;
            digitIndex++;
        }
        if (cdType != 2) {
            int target = (10 - sum % 10) % 10;
            // Row 2 holds each of 0..9 exactly once, so this search finds one digit.
            for (int digit = 0; digit < 10; digit++) {
                if (target == weightTable[2][digit]) {
                    builder.setCharAt(cdPos, (char) (digit + '0'));
                    return true;
                }
            }
            return true;
        }
        builder.setCharAt(cdPos, (char) (sum * 3 % 10 + '0'));
        return true;
    }

    /**
     * Returns field number index, from 0, of a comma-separated string, or "" when there are fewer
     * fields. The first loop skips commas inside double quotes; the second copies chars up to an
     * unquoted ',' or ';', drops the quote marks, turns a doubled quote inside quotes into one,
     * and stops at a closing quote followed by any other char. E.g. 1,"a,b",3 with index 1 gives
     * a,b. Only the second loop treats ';' as a separator.
     */
    public static String GetOneFieldFromString(String text, int index) {
        int length = text.length();
        int quoted = 0;
        int pos = 0;
        int field = 0;
        int inQuote = 0;
        int start;
        // find where the requested comma separated field begins
        while (true) {
            if (length == pos) {
                start = 0;
                break;
            }
            if (index == field) {
                start = pos;
                break;
            }
            if (text.charAt(pos) == '"') {
                inQuote ^= 1;
            }
            if (inQuote == 0 && text.charAt(pos) == ',') {
                field++;
            }
            pos++;
        }
        StringBuilder builder = new StringBuilder("");
        // An index past the last field leaves pos at the end of the text.
        if (pos == length) {
            return "";
        }
        for (; length != start && (quoted != 0 || text.charAt(start) != ',')
                && (quoted != 0 || text.charAt(start) != ';'); start++) {
            if (text.charAt(start) == '"') {
                if (quoted != 0) {
                    int next = start + 1;
                    if (next < length) {
                        if (text.charAt(next) != '"') {
                            break;
                        }
                        builder.append(text.charAt(start));
                        quoted ^= 1;
                        start = next;
                    }
                }
                quoted ^= 1;
            } else {
                builder.append(text.charAt(start));
            }
        }
        return builder.toString();
    }

    /**
     * Parses at most two hex digits into a char, so "1F" gives 0x1F. Longer text or any non-hex
     * char gives '\0', as does empty text, so '\0' cannot tell a parsed "00" from a failure.
     */
    public static char StrToHex(String text) {
        int length = text.length();
        if (length > 2) {
            return '\0';
        }
        int weight = 1;
        int value = 0;
        while (length > 0) {
            int digit = ctoi(text.charAt(length - 1));
            if (digit == -1) {
                return '\0';
            }
            value += digit * weight;
            weight <<= 4;
            length--;
        }
        return (char) value;
    }

    /**
     * Same modulus 10 as CalculateModulus10 but on a StringRef, which it rewrites with the digit
     * at cdPos: "400638133393" with 0, 11, 12 gives "4006381333931". end must be below the current
     * length, as the digit check reads each position without a catch. cdPos must not exceed the
     * current length, because StrLen stops at the NULs that would lie in between and cut the digit
     * off.
     */
    public static boolean CalcModulus10(StringRef ref, int start, int end, int cdPos) {
        int length = ref.getStringValue().length();
        int oddSum = 0;
        if (length == 0) {
            return false;
        }
        for (int pos = start; pos <= end; pos++) {
            if (ref.getStringValue().charAt(pos) < '0' || ref.getStringValue().charAt(pos) > '9') {
                return false;
            }
        }
        for (int pos = end; pos >= start; pos -= 2) {
            try {
                oddSum += ref.getStringValue().charAt(pos) - '0';
            } catch (Exception e) {
            }
        }
        int total = oddSum * 3;
        for (int pos = end - 1; pos >= start; pos -= 2) {
            try {
                total += ref.getStringValue().charAt(pos) - '0';
            } catch (Exception e) {
            }
        }
        int checkDigit = (10 - total % 10) % 10;
        StringBuilder builder = new StringBuilder(ref.getStringValue());
        builder.setLength(300);
        builder.setCharAt(cdPos, (char) (checkDigit + '0'));
        builder.setLength(StrLen(builder));
        ref.setStringValue(builder.toString());
        return true;
    }

    /**
     * Files other than the two loaded names are read from disk in GetDefaultEncoding: SeekAppName
     * moves past the section header and GetKeyName reads on from there, so their order is fixed.
     * Loaded names are looked up in the lists instead. A missing file, section or key, or any
     * exception, yields defaultValue.
     */
    public String GetPrivateProfileString(String section, String key, String defaultValue, String fileName) {
        try {
            if (fileName.compareToIgnoreCase(strLfmName) != 0 && fileName.compareToIgnoreCase(strPrtName) != 0) {
                FileInputStream stream = new FileInputStream(fileName);
                try {
                    InputStreamReader reader = new InputStreamReader(stream, GetDefaultEncoding());
                    BufferedReader bufferedReader = new BufferedReader(reader);
                    if (!SeekAppName(bufferedReader, section)) {
                        return defaultValue;
                    }
                    String value = GetKeyName(bufferedReader, key, defaultValue);
                    bufferedReader.close();
                    reader.close();
                    stream.close();
                    return value;
                } finally {
                    stream.close();
                }
            }
            // Lower-casing matches the lower-cased names ReadfiletoArray stored, since
            // GetPrivateArrayString tests the extension case-sensitively.
            return GetPrivateArrayString(section, key, defaultValue, fileName.toLowerCase());
        } catch (Exception e) {
            e.printStackTrace();
            return defaultValue;
        }
    }

    /**
     * The default goes in as text, so a missing key parses back to defaultValue, but a stored
     * non-numeric value gives 0.
     */
    public int GetPrivateProfileInt(String section, String key, int defaultValue, String fileName) {
        String value = GetPrivateProfileString(section, key, Integer.toString(defaultValue), fileName);
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Reads until a line starts with "[section]"; the match is case-sensitive and by prefix, and
     * the reader is left just after the header. False at end of input.
     */
    protected static boolean SeekAppName(BufferedReader reader, String section) throws IOException {
        String header = "[" + section + "]";
        String line;
        do {
            line = reader.readLine();
            if (line == null) {
                return false;
            }
        } while (line.length() == 0 || '[' != line.charAt(0) || !line.startsWith(header));
        return true;
    }

    /**
     * Scans the current section: blank lines are skipped, and a '[' line or end of input gives
     * defaultValue. The name before '=' is compared ignoring case but not trimmed, so "Speed =1"
     * does not match "Speed"; the value after '=' is trimmed. A non-blank line without '=' makes
     * substring throw, which GetPrivateProfileString turns into defaultValue.
     */
    protected static String GetKeyName(BufferedReader reader, String key, String defaultValue) throws IOException {
        while (true) {
            String line = reader.readLine();
            if (line == null) {
                return defaultValue;
            }
            if (line.trim().length() == 0) {
                continue;
            }
            if ('[' == line.charAt(0)) {
                return defaultValue;
            }
            int separator = line.indexOf('=');
            String name = line.substring(0, separator);
            if (key.toLowerCase().equals(name.toLowerCase())) {
                return line.substring(separator + 1).trim();
            }
        }
    }

    /**
     * For files on disk, reads every line, closes the input, then reopens the file for writing,
     * which truncates it, and writes it back through SetKeyName; the read has to finish first or
     * the truncation would lose the data. The file must already exist. For loaded names only the
     * in-memory lists change. False on any exception.
     */
    public boolean WritePrivateProfileString(String section, String key, String value, String fileName) {
        try {
            ArrayList<String> lines = new ArrayList<>();
            if (fileName.compareToIgnoreCase(strLfmName) != 0 && fileName.compareToIgnoreCase(strPrtName) != 0) {
                FileInputStream stream = new FileInputStream(fileName);
                InputStreamReader reader = new InputStreamReader(stream, GetDefaultEncoding());
                BufferedReader bufferedReader = new BufferedReader(reader);
                while (true) {
                    String line = bufferedReader.readLine();
                    if (line == null) {
                        break;
                    }
                    lines.add(line);
                }
                bufferedReader.close();
                reader.close();
                stream.close();
                FileOutputStream outStream = new FileOutputStream(fileName);
                try {
                    OutputStreamWriter writer = new OutputStreamWriter(outStream, GetDefaultEncoding());
                    SetKeyName(writer, section, key, value, lines);
                    writer.close();
                    outStream.close();
                    return true;
                } finally {
                    outStream.close();
                }
            }
            return SetKeyNametoArray(section, key, value, fileName.toLowerCase());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Copies lines to writer and places key=value once: it replaces the first line in the section
     * that starts with key, or goes before the next header if none does, or after the last line
     * when the section ends the file. With no matching header, a new section and the pair are
     * appended. The key test is a case-sensitive prefix, so key "Speed" also replaces
     * "SpeedMode=...". Lines after the write pass through unchanged.
     */
    protected static void SetKeyName(OutputStreamWriter writer, String section, String key, String value,
            ArrayList<String> lines) throws IOException {
        String header = "[" + section + "]";
        BufferedWriter bufferedWriter = new BufferedWriter(writer);
        // 0: section not yet found, 1: inside section, 2: value written
        int state = 0;
        for (String line : lines) {
            if (state == 0) {
                if (line.startsWith(header)) {
                    state++;
                }
            } else if (state == 1) {
                if (line.startsWith(key)) {
                    bufferedWriter.write(key);
                    bufferedWriter.write('=');
                    bufferedWriter.write(value);
                    bufferedWriter.newLine();
                    state++;
                    // Skips writing the old line, which the new pair replaces.
                    continue;
                }
                if (line.startsWith("[")) {
                    bufferedWriter.write(key);
                    bufferedWriter.write('=');
                    bufferedWriter.write(value);
                    bufferedWriter.newLine();
                    state++;
                }
            }
            bufferedWriter.write(line);
            bufferedWriter.newLine();
        }
        if (state == 0) {
            bufferedWriter.write('[');
            bufferedWriter.write(section);
            bufferedWriter.write(']');
            bufferedWriter.newLine();
            bufferedWriter.write(key);
            bufferedWriter.write('=');
            bufferedWriter.write(value);
            bufferedWriter.newLine();
        }
        if (1 == state) {
            bufferedWriter.write(key);
            bufferedWriter.write('=');
            bufferedWriter.write(value);
            bufferedWriter.newLine();
        }
        // Needed because the caller closes the OutputStreamWriter, not this BufferedWriter, and
        // closing the inner writer does not empty this buffer.
        bufferedWriter.flush();
    }

    /**
     * The key is prefix plus the plain decimal index, with no zero padding; any lookup failure
     * gives "".
     */
    public String GetPrivateResourceString(String prefix, int index) {
        String key = prefix + Integer.toString(index);
        String value = "";
        try {
            value = GetXmlResourceString(key);
        } catch (Exception e) {
        }
        return value;
    }

    /**
     * Parses system path + "/resource.xml" on every call and returns the text of the first child
     * of the first element named key. A missing key, file or text child throws; the exception is
     * printed and rethrown. One successful GenerateBarcode run calls this three or four times.
     */
    public String GetXmlResourceString(String key) throws Exception {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            try {
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (ParserConfigurationException e) {
                // parser does not support these features
            }
            NodeList nodes = factory.newDocumentBuilder()
                    .parse(new File(getGlobalSystemPath() + "/resource.xml")).getDocumentElement()
                    .getElementsByTagName(key);
            if (nodes.getLength() <= 0) {
                throw new Exception("GetXmlResourceString key:" + key + " not found.");
            }
            return nodes.item(0).getFirstChild().getNodeValue();
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Loads a profile file into key/value lists: a name containing ".lfm" or ".l90" after its
     * first char is read as Shift_JIS, or UTF-8 if unavailable, into the LFM lists and recorded as
     * strLfmName; one containing ".ini" uses GetDefaultEncoding, the printer lists and strPrtName.
     * Any other name throws IllegalArgumentException and a missing file FileNotFoundException. The
     * new lists replace the old ones rather than merging.
     */
    public boolean ReadfiletoArray(String fileName) throws Exception {
        if (!FileExists(fileName)) {
            throw new FileNotFoundException();
        }
        ArrayList<String> keys = new ArrayList<>();
        ArrayList<String> params = new ArrayList<>();
        String lowerName = fileName.toLowerCase();
        Charset charset;
        // indexOf rather than endsWith, so "a.lfm.bak" also counts as an LFM file.
        if (lowerName.indexOf(".lfm") <= 0 && lowerName.indexOf(".l90") <= 0) {
            if (lowerName.indexOf(".ini") <= 0) {
                throw new IllegalArgumentException();
            }
            strPrtName = lowerName;
            charset = GetDefaultEncoding();
        } else {
            strLfmName = lowerName;
            try {
                charset = Charset.forName("Shift_JIS");
            } catch (Exception e) {
                charset = Charset.forName("UTF-8");
            }
        }
        if (FileExists(fileName)) {
            FileInputStream stream = new FileInputStream(fileName);
            InputStreamReader reader = new InputStreamReader(stream, charset);
            BufferedReader bufferedReader = new BufferedReader(reader);
            String section = "";
            while (true) {
                String line = bufferedReader.readLine();
                if (line == null) {
                    break;
                }
                // A line without '=' sets the section when it contains '[', taking the text
                // between its first and last chars; other such lines are ignored. E.g. "[PRINTER]"
                // then "Speed=3" stores key "PRINTER_Speed" with value "3"; a repeated key is
                // stored twice and lookups find the first.
                int separator = line.indexOf('=');
                if (separator < 0) {
                    if (line.length() > 0 && line.indexOf('[') != -1) {
                        section = line.substring(1, line.length() - 1);
                    }
                    continue;
                }
                // keys are stored as "section_key"
                keys.add(section + "_" + line.substring(0, separator));
                params.add(line.substring(separator + 1, line.length()));
            }
            bufferedReader.close();
            reader.close();
            stream.close();
            if (lowerName.indexOf(".lfm") <= 0 && lowerName.indexOf(".l90") <= 0) {
                arlPrtKey = keys;
                arlPrtParam = params;
            } else {
                arlLfmKey = keys;
                arlLfmParam = params;
            }
            return true;
        }
        return false;
    }

    /**
     * Picks the LFM lists when fileName contains ".lfm" or ".l90" and the printer lists otherwise,
     * then looks up "section_key" with exact, case-sensitive matching. Lists never loaded are
     * null; the resulting exception is swallowed and defaultValue returned.
     */
    protected String GetPrivateArrayString(String section, String key, String defaultValue, String fileName) {
        ArrayList<String> keys;
        ArrayList<String> params;
        if (fileName.indexOf(".lfm") <= 0 && fileName.indexOf(".l90") <= 0) {
            keys = this.arlPrtKey;
            params = this.arlPrtParam;
        } else {
            keys = arlLfmKey;
            params = arlLfmParam;
        }
        String fullKey = section + "_" + key;
        String result = defaultValue;
        try {
            int index = keys.indexOf(fullKey);
            if (index >= 0) {
                result = params.get(index);
            }
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Replaces the value for "section_key" or appends a new pair; the change stays in memory. A
     * name with none of the three extensions, or lists still null, gives false.
     */
    protected boolean SetKeyNametoArray(String section, String key, String value, String fileName) {
        ArrayList<String> keys;
        ArrayList<String> params;
        if (fileName.indexOf(".lfm") <= 0 && fileName.indexOf(".l90") <= 0) {
            if (fileName.indexOf(".ini") <= 0) {
                return false;
            }
            keys = this.arlPrtKey;
            params = this.arlPrtParam;
        } else {
            keys = arlLfmKey;
            params = arlLfmParam;
        }
        String fullKey = section + "_" + key;
        try {
            int index = keys.indexOf(fullKey);
            if (index >= 0) {
                params.set(index, value);
            } else {
                keys.add(fullKey);
                params.add(value);
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Records a name for routing without loading any file. A .lfm or .l90 name sets strLfmName and
     * an .ini name sets strPrtName; a name that begins with ".lfm" clears strLfmName and one that
     * begins with ".ini" clears strPrtName, so passing ".lfm" or ".ini" unregisters a file. Any
     * other name throws IllegalArgumentException.
     */
    public void SetArrayFileName(String fileName) {
        String lowerName = fileName.toLowerCase();
        if (lowerName.indexOf(".lfm") <= 0 && lowerName.indexOf(".l90") <= 0) {
            if (lowerName.indexOf(".ini") > 0) {
                strPrtName = lowerName;
            } else if (lowerName.indexOf(".lfm") == 0) {
                strLfmName = "";
            } else {
                if (lowerName.indexOf(".ini") != 0) {
                    throw new IllegalArgumentException();
                }
                strPrtName = "";
            }
        } else {
            strLfmName = lowerName;
        }
    }

    /**
     * Compresses lineCount lines of lineBytes bytes starting at startLine, writes the result over
     * the start of data and returns its size. The first line stores its non-zero bytes, each later
     * line its XOR with the line above. Per line, a flag byte has one bit per 64-byte block; each
     * used block gets a flag byte with one bit per 8-byte group; each used group gets a flag byte
     * with one bit per byte; the marked bytes follow. An unchanged line costs one zero byte.
     */
    public static long TopixCompress(byte[] data, int lineBytes, int startLine, int lineCount) {
        int bufferSize = lineBytes * lineCount;
        byte[] work = new byte[bufferSize];
        int prevPos = startLine * lineBytes;
        // Slots start at work[0] for block bits, work[1] for group bits, work[2] for byte bits,
        // with data from 3.
        int bitFlag = 2;
        int out = 3;
        int curPos = prevPos;
        int found = 0;
        int groupFlag = 1;
        // first line is stored as is, only non-zero bytes
        for (int col = 0; col < lineBytes; col++) {
            int block = col % 64;
            int group = block / 8;
            // These branches decide whether a new block or group needs fresh flag slots; when the
            // current byte-flag slot has no data byte after it (bitFlag + 1 == out), that slot is
            // reused instead of leaving an empty byte.
            if (group == 0 && block % 8 == 0 && bitFlag + 1 != out) {
                bitFlag = out + 1;
                groupFlag = out;
                out = bitFlag + 1;
            } else if (group != 0 || block % 8 != 0 || groupFlag + 2 == out || bitFlag + 1 != out) {
                if (block % 8 == 0 && bitFlag + 1 != out) {
                    bitFlag = out++;
                }
            } else {
                int next = out + 1;
                groupFlag = bitFlag;
                bitFlag = out;
                out = next;
            }
            if (data[curPos] != 0) {
                work[0] |= (byte) (128 >> col / 64);
                work[groupFlag] |= (byte) (128 >> group);
                work[bitFlag] |= (byte) (128 >> block % 8);
                int after = out + 1;
                work[out] = data[curPos];
                // With a single line the limit is the full raw size; reaching it returns the end
                // offset without copying into data.
                if (lineCount == 1) {
                    if (after >= bufferSize) {
                        return after;
                    }
                }
                out = after;
                found = 1;
            }
            curPos++;
        }
        // A line with no non-zero bytes keeps just its zero flag byte.
        if (found == 0) {
            work[0] = 0;
            out = groupFlag;
        }
        // Rewinds over flag slots reserved without data so that bitFlag marks the end of the
        // output, where the next line's flag byte goes.
        if (groupFlag + 2 == out) {
            bitFlag = groupFlag;
        } else if (bitFlag + 1 != out) {
            bitFlag = out;
        }
        // following lines are stored as the difference to the previous line
        for (int line = 1; line < lineCount; line++) {
            // Each later line's flag byte sits at bitFlag, with its first group and byte flag
            // slots right after it.
            int lineGroupFlag = bitFlag + 1;
            int lineBitFlag = lineGroupFlag + 1;
            int lineOut = lineBitFlag + 1;
            int lineFound = 0;
            for (int col = 0; col < lineBytes; col++) {
                int block = col % 64;
                int group = block / 8;
                if (group == 0 && block % 8 == 0 && lineBitFlag + 1 != lineOut) {
                    lineBitFlag = lineOut + 1;
                    lineGroupFlag = lineOut;
                    lineOut = lineBitFlag + 1;
                } else if (group == 0 && block % 8 == 0 && lineGroupFlag + 2 != lineOut && lineBitFlag + 1 == lineOut) {
                    lineGroupFlag = lineBitFlag;
                    lineBitFlag = lineOut++;
                } else if (block % 8 == 0 && lineBitFlag + 1 != lineOut) {
                    lineBitFlag = lineOut++;
                }
                // A byte equal to the one in the line above gives 0 and costs nothing.
                byte diff = (byte) (data[curPos] ^ data[prevPos]);
                if (diff != 0) {
                    work[bitFlag] |= (byte) (128 >> col / 64);
                    work[lineGroupFlag] |= (byte) (128 >> group);
                    work[lineBitFlag] |= (byte) (128 >> block % 8);
                    int after = lineOut + 1;
                    work[lineOut] = diff;
                    // Once a later line pushes the output to 75% of the raw size, compression is
                    // abandoned: the call returns bufferSize and data is left as it was.
                    if (after >= bufferSize * 75 / 100) {
                        return bufferSize;
                    }
                    lineOut = after;
                    lineFound = 1;
                }
                curPos++;
                prevPos++;
            }
            if (lineFound == 0) {
                work[bitFlag] = 0;
                lineOut = lineGroupFlag;
            }
            if (lineGroupFlag + 2 == lineOut) {
                bitFlag = lineGroupFlag;
            } else if (lineBitFlag + 1 == lineOut) {
                bitFlag = lineBitFlag;
            } else {
                bitFlag = lineOut;
            }
        }
        // bitFlag now marks the end of the output, which is its size.
        int compressedSize = bitFlag;
        // Output overwrites data from index 0, input lines included; data must hold (startLine +
        // lineCount) × lineBytes bytes.
        MemCopy(data, 0, work, 0, compressedSize);
        return compressedSize;
    }

    /**
     * Copies count bytes; the destination comes first, the reverse of System.arraycopy's argument
     * order.
     */
    private static void MemCopy(byte[] dest, int destIndex, byte[] src, int srcIndex, int count) {
        while (count-- > 0) {
            dest[destIndex++] = src[srcIndex++];
        }
    }

    /**
     * Logs at debug level, tagged with the class and method of stack frame 3 when the stack has at
     * least four frames, otherwise with the package name; no exception escapes.
     */
    public static void OutLog(String message) {
        try {
            String tag = "jp.co.talvito.bcp.library";
            try {
                // tag with the calling class and method
                if (Thread.currentThread().getStackTrace().length >= 4) {
                    StackTraceElement element = Thread.currentThread().getStackTrace()[3];
                    tag = element.getClassName() + "." + element.getMethodName();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            Log.d(tag, message);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same tagging as OutLog, at error level.
     */
    public static void WriteErrorLog(String message) {
        try {
            String tag = "jp.co.talvito.bcp.library";
            try {
                // tag with the calling class and method
                if (Thread.currentThread().getStackTrace().length >= 4) {
                    StackTraceElement element = Thread.currentThread().getStackTrace()[3];
                    tag = element.getClassName() + "." + element.getMethodName();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            Log.e(tag, message);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True for the 2-digit add-on types, BAR_ values 3, 8, 10 and 13 (EAN13, UPC-E, EAN8 and
     * UPC-A).
     */
    private static boolean Is2Digits(int barIndex) {
        return barIndex == 3 || barIndex == 8 || barIndex == 10 || barIndex == 13;
    }

    /**
     * True for the matching 5-digit add-on types, BAR_ values 4, 9, 11 and 14.
     */
    private static boolean Is5Digits(int barIndex) {
        return barIndex == 4 || barIndex == 9 || barIndex == 11 || barIndex == 14;
    }

    /**
     * Value of a hex digit in either case, or -1 for any other char.
     */
    public static int ctoi(char c) {
        if (c >= '0' && c <= '9') {
            return c - '0';
        }
        int base = 'a';
        if (c < 'a' || c > 'f') {
            base = 'A';
            if (c < 'A' || c > 'F') {
                return -1;
            }
        }
        return c - base + 10;
    }

    /**
     * Each method has the parameters and result of the Generate method with the same name minus
     * the "wish" prefix.
     */
    interface ProfileInterface {
        boolean wishGenerateBarcode(String barType, String cdType, StringBuilder builder);

        byte[] wishGetBytes(String text, int length, Charset charset);

        Charset wishGetCurrentEncoding();

        int wishGetPrivateProfileInt(String section, String key, int defaultValue, String fileName);

        String wishGetPrivateProfileString(String section, String key, String defaultValue, String fileName);
    }
}
