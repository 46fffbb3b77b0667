/*
 * Holds the shared constants for the RFID device code. These are per-model memory layouts for the
 * UF-2200 and UF-3000, device file paths, command and response headers, bit masks, and the
 * register names used for settings backup. The class has no methods or instance state, and every
 * field is static final, so all users read the same values. The two model blocks repeat one layout
 * and differ only in maximum text size, compared model-name length and the model name string. The
 * backup register list and the byte arrays are reachable through final fields, but their contents
 * stay writable.
 */
package jp.co.talvito;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * システムで使用する定義を管理<br>
 */
class Def {

	/**
	 * Q_MIN and Q_MAX bound an inclusive range of 0 to 15, which is sixteen values that fit in
	 * four bits.
	 */
	public static final int Q_MIN = 0;
	public static final int Q_MAX = 15;
	/**
	 * The size info at 0x134 takes 4 bytes and ends at 0x137, so the write-end flag at 0x138
	 * follows it with no gap.
	 */
	public static final int UF2200_SIZEINFO_ADDR = 0x134;
	public static final int UF2200_SIZEINFO_SIZE = 4;
	public static final int UF2200_WRTENDFLG_ADDR = 0x138;
	public static final int UF2200_WRTENDFLG_SIZE = 2;
	/**
	 * The two flag bytes are bitwise complements of each other (0x5A XOR 0xFF = 0xA5), and there
	 * are as many of them as WRTENDFLG_SIZE, which is 2.
	 */
	public static final int UF2200_WRTENDFLG_DATA1 = 0x5A;
	public static final int UF2200_WRTENDFLG_DATA2 = 0xA5;
	/**
	 * 0x65000 is 413,696 bytes, while the UF-3000 limit 0xE0000 is 917,504 bytes.
	 */
	public static final int UF2200_TEXT_MAXSIZE = 0x65000;
	public static final int UF2200_CSUMDATA_SIZE = 2;
	public static final int UF2200_ModelNameSize = 20;
	public static final int UF2200_RegionNameSize = 4;
	public static final int UF2200_HardwareNameSize = 13;
	public static final int UF2200_FWVersionSize = 5;
	public static final int UF2200_FWVersionNameOffset = 3;
	public static final int UF2200_FWVersionDateSize = 10;
	/**
	 * The compared model-name length here equals the full model-name size of 20, whereas the
	 * UF-3000 compares only 9.
	 */
	public static final int UF2200_CompareModelNameSize = 20;
	public static final String UF_2200 = "UF-2200";
	public static final int UF3000_SIZEINFO_ADDR = 0x134;
	public static final int UF3000_SIZEINFO_SIZE = 4;
	public static final int UF3000_WRTENDFLG_ADDR = 0x138;
	public static final int UF3000_WRTENDFLG_SIZE = 2;
	public static final int UF3000_WRTENDFLG_DATA1 = 0x5A;
	public static final int UF3000_WRTENDFLG_DATA2 = 0xA5;
	public static final int UF3000_TEXT_MAXSIZE = 0xE0000;
	public static final int UF3000_CSUMDATA_SIZE = 2;
	public static final int UF3000_ModelNameSize = 20;
	public static final int UF3000_RegionNameSize = 4;
	public static final int UF3000_HardwareNameSize = 13;
	public static final int UF3000_FWVersionSize = 5;
	public static final int UF3000_FWVersionNameOffset = 3;
	public static final int UF3000_FWVersionDateSize = 10;
	public static final int UF3000_CompareModelNameSize = 9;
	public static final String UF_3000 = "UF-3000";
	/**
	 * The model name at 0x10 spans 20 bytes, up to 0x23, so the region at 0x24 follows directly.
	 * The region's 3 bytes end at 0x26, which leaves bytes 0x27 and 0x28 before the firmware
	 * version at 0x29.
	 */
	public static final int MODEL_NAME_LOCATION = 0x10;
	public static final int FIRMWARE_VERSION_LENGTH = 4;
	public static final int MODEL_NAME_LENGTH = 20;
	public static final int FIRMWARE_VERSION_LOCATION =  0x29;
	public static final int REGION_LOCATION = 0x24;
	public static final int REGION_LENGHT = 3;
	public static final int BT_MAC_ADRESS_LEN = 12;
	/**
	 * The leading and trailing slashes let a file name be appended directly to form a full path.
	 */
	public static final String FW_SETTING_BACKUP_PATH = "/TEC/LowLevelConfigration/";	// 設定値バックアップファイル保存先ディレクトリ
	/**
	 * \A anchors the pattern at the start of the input, and there is no end anchor. So
	 * String.matches() needs the whole name to be LowLevelConfigration_, then exactly 14 digits,
	 * then .dat, while Matcher.find() would also accept trailing text. The escaped dot matches
	 * only a literal period.
	 */
	public static final String BACKUP_FILENAME_PATTERN = "\\ALowLevelConfigration_\\d{14}\\.dat"; // 日付
	public static final String REGION_HMR_JP1 = "JP1";
	public static final String REGION_HRB_JP2 = "JP2";
	public static final String REGION_HMB_JP4 = "JP4";
	public static final String REGION_HRB_JP5 = "JP5";
	public static final String REGION_HLB_JP6 = "JP6";
	public static final String REGION_HLB_JP3 = "JP3";
	public static final String MODEL_NAME_UF2200 = "UF-2200";
	public static final String MODEL_NAME_UF2200HXB = "UF-2200-HxB";
	public static final String FIRMWARE_VERSION_A = "#00A";
	public static final String FIRMWARE_VERSION_B = "#00B";
	public static final String FIRMWARE_VERSION_C = "#00C";
	public static final String FIRMWARE_VERSION_D = "#00D";
	public static final String FIRMWARE_VERSION_E = "#00E";
	public static final String FW_FILE_PATH = "/TEC/SDK/";
	public static final String DEVICETYPE_SETTING_FILENAME = "deviceType.txt";
	public static final String DEVICETYPE_SETTING_PATH = "/TEC/SDK/";
	public static final String KEY_DEVICETYPE = "DeviceType";
    public static final char CR = '\r';
    public static final char LF = '\n';
    public static final int MAX_DATAEVENT_BUF_SIZE = 3000;
    public static final int SEND_SIZE = 256; // Tagデータ送信時のデータ取得数
    /**
     * For both models the 52-byte version block at 0x100 ends at 0x133 (0x100 + 52 = 0x134). The
     * version block, size info and write-end flag therefore lie back to back.
     */
    public static final int UF2200_FWVER_ADDR = 0x0100;
    public static final int UF3000_FWVER_ADDR = 0x0100;
    public static final int UF2200_FWVER_SIZE = 52;
    public static final int UF3000_FWVER_SIZE = 52;

    // 送信コマンドヘッダー
    public static final String HEAD_IO = "IO";
    public static final String HEAD_BT = "BT";
    public static final String HEAD_TR = "TR";
    public static final String HEAD_KT = "KT";
    public static final String HEAD_TV = "TV";
    public static final String HEAD_SM = "SM";

    public static final int MULTIEPC_RESPHEAD_SIZE = 3;
    public static final int TD_RESPHEAD_SIZE = 2;
    public static final int BARCODE_RESPHEAD_SIZE = 3;
    public static final int BARCODE_LENGHT_SIZE = 2;
    public static final int BARCODE_TYPE_SIZE = 1;
    public static final int BARCODE_SPLIT_SIZE = 1;
	/**
	 * 600,000 ms is ten minutes and 6,000 ms is six seconds, so the two bound a communication
	 * timeout to 6 to 600 seconds.
	 */
	public static final int COMMUNI_MAX_TIMEOUT = 600000;						// 最大通信タイムアウト(ミリ秒単位)
	public static final int COMMUNI_MIN_TIMEOUT = 6000;							// 最小通信タイムアウト(ミリ秒単位)
    /**
     * MULTIEPC_RESPHEAD, BARCODE_RESPHEAD and CMD_ERR are each three bytes long, matching their
     * *_SIZE constants of 3, so each array and its size must change together. The arrays
     * themselves stay writable, and a write to any element is seen by every user.
     */
    public static final byte[] MULTIEPC_RESPHEAD = new byte[] { 0x2C, 0x64, 0x3A };
    public static final byte[] TD_ERROR_RESPHEAD = new byte[] { 0x54, 0x44, 0x2C, 0x65, 0x3A };
    public static final byte[] BARCODE_RESPHEAD = new byte[] { 0x2C, 0x64, 0x3A };

    public static final int FREQUENCY_CMD_CH_TOTAL = 12;
    public static final int FREQUENCY_CMD_CH_NUM = 4;

    /**
     * The KT, WM, SM and CW receive headers share the value "A", so a response prefix alone cannot
     * tell which of these commands it answers. MV's value includes its trailing comma.
     */
    public static final String HEAD_RECEIV_BR = "BR";
    public static final String HEAD_RECEIV_KT = "A";
    public static final String HEAD_RECEIV_WM = "A";
    public static final String HEAD_RECEIV_SM = "A";
    public static final String HEAD_RECEIV_MV = "MV,";
    public static final String HEAD_RECEIV_EV = "EV";
    public static final String HEAD_RECEIV_RM = "RM";
    public static final String HEAD_RECEIV_BR_DATA = ",d:";
    public static final String HEAD_RECEIV_BR_ERR_DATA = ",e:";
    public static final String HEAD_RECEIV_CW = "A";

    /**
     * In Gen2 block units the CRC sits at offset 0 and the PC at offset 1, one block each, so the
     * EPC begins at offset 2 right after them.
     */
    public static final char GEN2_EPCOFFSET = (char)2;
    public static final char GEN2_CRCBLOCKS = (char)1;
    public static final char GEN2_CRCOFFSET = (char)0;
    public static final char GEN2_PCBLOCKS = (char)1;
    public static final char GEN2_PCOFFSET = (char)1;
    public static final int BR_RESPHEAD_SIZE = 2;
    public static final int CMD_ERR_SIZE = 3;
    public static final byte[] CMD_ERR = new byte[] { 0x2C, 0x65, 0x3A };
    public static final int CMD_ERR_CODE_SIZE = 2;
    /**
     * RDCT, PHASE, READ_TIME, FREQ, ANT and REPORT are six distinct single bits from 0x04 to 0x80.
     * Any set of them can be ORed into one byte and tested with AND. MULTI_EPC_FLG has the same
     * value as REPORT.
     */
    public static final char MULTI_EPC_RDCT = (char) 0x20;
    public static final char MULTI_EPC_PHASE = (char) 0x08;
    public static final char MULTI_EPC_READ_TIME = (char) 0x04;
    public static final char MULTI_EPC_FREQ = (char) 0x10;
    public static final char MULTI_EPC_REPORT = (char) 0x80;
    public static final char MULTI_EPC_ANT = (char) 0x40;
    public static final char MULTI_EPC_FLG = (char) 0x80;
    public static final int MULTI_EPC_FLG_SIZE = 2;
    public static final int MULTI_EPC_LEN_SIZE = 1;

    /**
     * D0 and D1 are bits 0 and 1, D20 is 0x00100000 and D22 is 0x00400000.
     */
    public static final int REGISTER_D0 = 0x00000001;
    public static final int REGISTER_D1 = 0x00000002;
    public static final int REGISTER_PHASE_BIT = 0x012D0000;
    public static final int REGISTER_D20 = (1 << 20);
    public static final int REGISTER_D22 = (1 << 22);

    public static final int RW_BLOCKSIZE = 2;

    /**
     * Both names also appear in FW_SETTINGS_BACKUP_REGISTER_LIST, and "FRC" equals REGIST_FRC.
     */
    public static final String REGISTER_FRC = "FRC";
    public static final String REGISTER_PCW = "PCW";

    /**
     * The Arrays.asList result is copied into an ArrayList, so the list keeps the order written
     * here and can be resized. Final fixes only the reference, so any add or remove changes the
     * list for every caller.
     */
    public static final ArrayList<String> FW_SETTINGS_BACKUP_REGISTER_LIST = new ArrayList<>(
    		Arrays.asList
    		(
    				"GCW","RTO","SCW","PCW","PSW","MSS","MS1",
    				"MS2","MS3","MS4","MS5","MS6","MS7","MS8",
    				"FRC","FR1","FR2","FR3",
    				"PWR","TC1","TC2","TC3","TC4",
    				"CST", "LED", "PID", "P2P",
    				"PP1","PI1","PI2","PI3","PI4","PI5","PI6","PI7","PI8",
    				"S11","S21","S31","S41","S51","S61","S71","S81",
    				"T11","T21","T31","T41","T51","T61","T71","T81",
    				"P20","P21","P22","P23","P24","P25","P26","P27",
    				"P28","P29","P2A","P2B","P2C","P2D","P2E","P2F","P2G",
    				"HOP", "BT1","LN1","LN2","LN3","PN1","PN2",
    				"PN3","PN4","E01","E02","E03","E04","E05",
    				"E06","E07","E08","E09","E10","E11","E12",
    				"E13","E14","E15","E16","E17","E18","E19",
    				"E20","E21","E22","E23","BS1","BS2",
    				"BS3", "SR1", "SR2", "SR3"
    		)
    );

	public static final String REGIST_FRC = "FRC";
	public static final String REGIST_S11 = "S11";
	public static final String REGIST_T11 = "T11";


	/**
	 * Unlike the other REGIST_ names here, SW0 is not an entry of the backup register list.
	 */
	public static final String REGIST_SW0 = "SW0";

	public static final String REGIST_PI1 = "PI1";
	public static final String REGIST_PWR = "PWR";
	public static final String REGIST_MSS = "MSS";
	public static final String REGIST_GCW = "GCW";
	public static final String REGIST_PP1 = "PP1";
}
