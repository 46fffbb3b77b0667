package jp.co.talvito;

import java.util.ArrayList;

/**
 * コマンド生成のクラスです。
 */
class CommandGenerator {

    /**
     * Get Extended Battery Data
     * @return String command
     */
    public static String genGetBatteryExtendedDataCommand() {
        // Sends the same "BT;" as genGetBatteryLevelCommand; only the command type differs, so
        // responses are told apart by that.
        return "BT;";
    }

    /**
     *
     * [Get Battery Level command]
     * Format: BT
     * Request: BT;
     * Response: BT,d:NNNNNNNNNN,MMMMMMMM,b:VVVVVVVV,r:CC;
     * NNNNNNNNNN: Serial no(Fixed: 0000000000),MMMMMMMM: Model no(Fixed: 00000000),
     * VVVVVVVV: Binaryで示される電池の残量(0x00～0xFF)，Extended変換により0b～ffとして渡される。,
     * CC: Return Code
     *
     * @return　Command Strings
     */
    public static String genGetBatteryLevelCommand() {
        return "BT;";
    }

    /**
     * [Read Carrier Sense Level command]
     * Format: RM
     * Command: RM,d:CSS;
     * CommandResponse: RM,s:XXXXXXXXXXXXXXXXXXXXXX,b:AA,r:CC;
     *
     * Resoponse:XXXXXXXXXXXXXXXXXXXXXX (POWER Level[15 - 0]
     * 00 52 60 95 00 00 00 51 65 0D 00 00 00 51 76 03
     * 00 00 00 52 56 08 00 00 00 51 56 0F 00 00 00
     * AA : Register Address (80-87, 90-9A)
     * CC: 00M000E M:1: M 000:Reserved E 0/1:Consecutive/non-Consecutive succes
     *
     * @return Command Strings
     */
    public static String genGetCarrierSenseLevelCommand(){
        return "RM,d:CSS;";
    }

    /**
     * [Get Firmware Version command]
     * Format: MV
     * Command: MV;
     *
     * @return Command Strings
     */
    public static String genGetFirmwareVerCommand(){
        return "MV;";
    }

    /**
     * Save Memory
     *
     * Save all changed configurations in volatile-memory to non- volatile memory
     * Format: SM
     * Command SM;
     * Response SM,r:CC;
     *
     * @return SM command Strings
     */
    public static String genSaveMemoryCommand() {
        return "SM;";
    }

    /**
     * [Get RSSI Info command]
     * Format: EV
     * Command: EV,d:CSC;
     *
     * @return RSSI値取得コマンド
     */
    public static String genGetRssiCommand() {
        return "EV,d:CSC;";
    }


    /**
     * [Recover to default command]
     * Command: CW,f:02;
     *
     * @return CW command
     */
    public static String genRecoveryFactoryShippingCommand() {
        return "CW,f:02;";
    }

    /**
     * [Disable Tag]
     * Format: KT
     * KT Command: KT,d:AAAAAAAAAAAAAAAAAAAAAAAA,b:EEEE;
     * KT Response: KT,r:CC;
     * @return KT Command Strings
     */
    public static String genDisableTagCommand(String id, String lock) {
        // Fields are inserted as given: id "E200" and lock "0000" give "KT,d:E200,b:0000;". A null
        // becomes the text "null".
        String ret = "KT";
        ret += ",d:"; ret += id; ret += ",b:"; ret += lock;
        ret += ";";
        return ret;
    }

    /**
     * [Inventory Data tag]
     * Only all bank read of ID,
     * @return
     */
    public static String genReadTagCommand(int soundOn) {
        String ret = "TD";
        ret += ",f:";
        // The "0" is fixed and soundOn follows in decimal: 1 gives "TD,f:01;", while 10 would give
        // "TD,f:010;".
        ret += "0"; ret += soundOn;
        ret += ";";

        return ret;
    }

    /**
     * [Read Tag Data]
     * User data area
     * @return
     */

    public static String genReadUserDataTagCommand(String id, int startAddress, int size) {
        StringBuffer buff = new StringBuffer("TR");
        buff.append(",f:");
        buff.append("02");
        buff.append(",a:");
        buff.append("03");
        // Without an id the d: field is omitted entirely.
        if (id != null && id.length() > 0) {
            buff.append(",d:");
            buff.append(id);
        }
        // Two uppercase hex digits: startAddress 16 gives "s:10". Values over 0xFF give more
        // digits, and negatives give eight, e.g. -1 gives "FFFFFFFF".
        buff.append(String.format(",s:%02X", startAddress));
        buff.append(String.format(",l:%02X", size));

        buff.append(";");
        return buff.toString();
    }

    /**
     *
     * Read
     * Read TID bank data
     *
     * @param id
     * @param startAddress
     * @param size
     * @return
     */
    public static String getReadTIDDataTagCommand(String id, int startAddress, int size) {
        // Same layout as the user-data read, except bank a:02 instead of a:03.
        StringBuffer buff = new StringBuffer("TR");
        buff.append(",f:");
        buff.append("02");
        buff.append(",a:");
        buff.append("02");
        if (id != null && id.length() > 0) {
            buff.append(",d:");
            buff.append(id);
        }
        buff.append(String.format(",s:%02X", startAddress));
        buff.append(String.format(",l:%02X", size));

        buff.append(";");
        return buff.toString();
    }

    /**
     * [Lock tag data]
     * Command format: TV,d: XXXXXXXXXXXXXXXXXXXXXXXX,f:FF,m:MMMMMM,p:ppppppp1;
     * Response format: TV,r:CC,t:tag;
     *
     * @return TV command
     */
    public static String genLockTagCommand(String id, String pw, int lockFlags) {
        StringBuffer buff = new StringBuffer("TV");
        if (id != null && id.length() > 0) {
            buff.append(",d:");
            buff.append(id);
        }
        buff.append(",f:03");

        int mask = 0;
        // Bit 0 of lockFlags selects EPC, bit 1 user and bit 2 kill. lockFlags 3 gives 0xE |
        // 0xE0000 = 0xE000E, written "m:0E000E"; 7 gives "m:0E00EE".
        if ((lockFlags & 0x01) != 0) {
            mask |= MASK_LOCK_EPC;
        }
        if ((lockFlags & 0x02) != 0) {
            mask |= MASK_LOCK_USER;
        }
        if ((lockFlags & 0x04) != 0) {
            mask |= MASK_LOCK_KILL;
        }
        buff.append(String.format(",m:%06X", mask));


        buff.append(",p:");
        // Appended unconditionally, so a null pw is written as "p:null"; the other TV builders
        // omit p: when it is empty.
        buff.append(pw);

        buff.append(";");
        return buff.toString();
    }

    /**
     * [Unlock tag data]
     * Command format: TV,d: XXXXXXXXXXXXXXXXXXXXXXXX,f:FF,m:MMMMMM,p:ppppppp;
     * Response format: TV,r:CC,t:tag;
     *
     * @return TV command
     */
    public static String genUnlockTagCommand(String id, String pw, int lockFlags) {
        StringBuffer buff = new StringBuffer("TV");
        if (id != null && id.length() > 0) {
            buff.append(",d:");
            buff.append(id);
        }
        buff.append(",f:03");

        int mask = 0;
        if ((lockFlags & 0x01) != 0) {
            // Same bits as the lock command but with the unlock masks: lockFlags 7 gives 0xC |
            // 0xC0000 | 0xC0, written "m:0C00CC".
            mask |= MASK_UNLOCK_EPC;
        }
        if ((lockFlags & 0x02) != 0) {
            mask |= MASK_UNLOCK_USER;
        }
        if ((lockFlags & 0x04) != 0) {
            mask |= MASK_UNLOCK_KILL;
        }
        buff.append(String.format(",m:%06X", mask));

        buff.append(",p:");
        buff.append(pw);

        buff.append(";");
        return buff.toString();
    }

    /**
     * [Write Tag Data]
     * Command format TV,d:XXXXXXXXXXXXXXXXXXXXXXXX,f:FF,g:TSOOIIII,c:CCCC………,p:ppppppp;
     * Response format: TV,r:CC,t:t;
     *
     * @param pw アクセスパスワード
     * @return TV command
     */
    public static String genWriteTagCommand(String id, int offset, int size, String data, String pw) {
        StringBuffer buff = new StringBuffer("TV");
        if (id != null && id.length() > 0) {
            buff.append(",d:");
            buff.append(id);
        }
        buff.append(",f:03");
        // After "83" come offset and size as two hex digits each, then data with no separator:
        // offset 2 and size 4 give "g:830204" followed by data.
        buff.append(",g:83");
        buff.append(String.format("%02X", offset));
        buff.append(String.format("%02X", size));
        buff.append(data);
        if (pw != null && pw.length() > 0) {
            buff.append(",p:");
            buff.append(pw);
        }

        buff.append(";");
        return buff.toString();
    }

    /**
     * [Write Tag ID]
     * Command format TV,d:XXXXXXXXXXXXXXXXXXXXXXXX,f:FF,g:TSOOIIII,c:CCCC………,p:ppppppp;
     * Response format: TV,r:CC,t:t;
     *
     * @param id  タグID
     * @param offset 開始位置
     * @param newID 新しいタグID
     * @param accessPassword アクセスパスワード
     * @return TV command
     */
    public static String genWriteTagIDCommand(String id, int offset, String newID, String accessPassword) {

        StringBuffer buff = new StringBuffer("TV");
        if (id != null && id.length() > 0) {
            buff.append(",d:");
            buff.append(id);
        }
        buff.append(",f:03");
        buff.append(",g:81");
        // The cast applies before the division, so offset 4 gives "02". Offsets above 127 wrap to
        // negative bytes and print as eight digits: 200 gives "FFFFFFE4".
        buff.append(String.format("%02X", (byte)offset/2));
        // Number of 4-hex-digit words: a 24-digit newID gives (byte)24/4 = 6, written "06". A null
        // newID throws NullPointerException.
        buff.append(String.format("%02X", (byte)(newID.length())/4));
        buff.append(newID);
        if (accessPassword != null && accessPassword.length() > 0) {
            buff.append(",p:");
            buff.append(accessPassword);
        }

        buff.append(";");
        return buff.toString();
    }

    /**
     * [Write Access Password]
     * This function enables to write Access password
     * To write cPP on tag, use following unique command
     * TV,d:XXXXXXXXXXXXXXXXXXXXXXXX,f:FF,m:MMMMMM,c:CCCCCCCC,p:ppppppp;
     * TV,r:CC,t:t;
     *
     * @param id タグID
     * @param newAccessPassword 新しいパスワード。パスワードなしは空文字列。
     * @param accessPassword 現在のアクセスパスワード
     * @return TVコマンド
     */
    public static String genWriteTagAccessPasswordCommand(String id, String newAccessPassword, String accessPassword) {

        StringBuffer buff = new StringBuffer("TV");
        if (id != null && id.length() > 0) {
            buff.append(",d:");
            buff.append(id);
        }

        buff.append(",f:03");
        // A new password sets mask 000E00 and is sent in c:; an empty or null one sets mask 000C00
        // and writes eight zeros.
        if (newAccessPassword != null && newAccessPassword.length() > 0) {
            buff.append(",m:000E00");
            buff.append(",c:");
            buff.append(newAccessPassword);
        } else {
            buff.append(",m:000C00");
            buff.append(",c:00000000");
        }

        if (accessPassword != null && accessPassword.length() > 0) {
            buff.append(",p:");
            buff.append(accessPassword);
        }

        buff.append(";");
        return buff.toString();
    }

    /**
     * [Write Kill Password]
     * This function enables to write Kill password
     * To write KPPon tag, use following unique command
     * TV,d:XXXXXXXXXXXXXXXXXXXXXXXX,f:FF,k:PPPPPPPP,p:ppppppp;
     * TV,r:CC,t:t;
     *
     * @param id      タグID
     * @param newKillPassword 新しいパスワード。パスワードなしは空文字列。
     * @param accessPassword  現在のアクセスパスワード
     * @return TVコマンド
     */
    public static String genWriteTagKillPasswordCommand(String id, String newKillPassword, String accessPassword) {

        StringBuffer buff = new StringBuffer("TV");
        if (id != null && id.length() > 0) {
            buff.append(",d:");
            buff.append(id);
        }

        buff.append(",f:03");
        if (newKillPassword != null && newKillPassword.length() > 0) {
            buff.append(",k:");
            buff.append(newKillPassword);
        } else {
            // An empty or null new kill password is written as eight zeros.
            buff.append(",k:00000000");
        }

        if (accessPassword != null && accessPassword.length() > 0) {
            buff.append(",p:");
            buff.append(accessPassword);
        }

        buff.append(";");
        return buff.toString();
    }

    /**
     * [Configuration Read command]
     * Command format: CR,d:AAAAA;
     * Response: CR,d:AAAAA,b:PPPPPPPP,r:CC;
     * 　XXXXX: Configuration number in ASCII code
     * 　PPPPPPPP: parameter in binary
     * 　CC: return code
     *
     * @see ConfigurationNumber
     *
     * @param number configuration no.
     * @return Configuration Read command
     */
    public static String genConfigurationReadCommand(String number) {
        String ret = "";

        ret = "CR,d:";
        // number is appended unchecked: "00001" gives "CR,d:00001;".
        ret = ret + number + ";";

        return ret;
    }

    /**
     * [Configuration Write command]
     * Command format CW,d:AAAAA,b:PPPPPPPP; PPPPPPPP : Exchange parameter in ASCII code.
     * 　Convert to binary in response framework.
     * Response format CW,r:CC;
     *
     * @param number Configuration number
     * @param parameter Parameter
     * @return Configuration Write command
     */
    public static String genConfigurationWriteCommand(String number, int parameter) {

        StringBuffer buff = new StringBuffer();
        buff.append("CW,d:");
        buff.append(number);
        buff.append(",b:");
        // Eight uppercase hex digits: 255 gives "000000FF", -1 gives "FFFFFFFF".
        buff.append(String.format("%08X", parameter));
        buff.append(";");

        return buff.toString();

    }

    /**
     * [Configuration Read command]
     * （周波数版）
     * Command format:CR,d:FR[n]
     * Response:CR,d:FR[n],b:PPPPPPPP,r:CC;
     * 　    [n]: Page Number in ASCII code
     * 　    PPPPPPPP: parameter in binary
     * 　    CC: return code
     *
     * @see ConfigurationNumber
     * @param page ページ
     * @return Configuration Read command
     */
    public static String genConfigurationReadFrequencyCommand(int page){
        return "CR,d:FR" + page + ";";
    }

    /**
     * [Configuration Write command]
     * （周波数版）
     * Command format CW,d:FR[n],b:PPPPPPPP;
     * 　[n]: Page Number in ASCII code
     * 　PPPPPPPP : Exchange parameter in binary code.
     * 　Convert to binary in response framework.
     * Response format CW,r:CC;
     * CC: return code
     *
     * @param page ページ
     * @param parameter チャンネルの設定値（-1は未設定）
     * @return Configuration Write command
     */
    public static String genConfigurationWriteFrequencyCommand(int page, ArrayList<Integer> parameter) {
        StringBuffer buff = new StringBuffer();

        buff.append("CW,d:");
        // page is written in decimal: 3 gives "FR3".
        buff.append("FR" + page);
        buff.append(",b:");

        StringBuffer tempStringBuff = new StringBuffer("");
        for(int index = 0 ; index < 4 ; index++){
            // Reads exactly indexes 0 to 3, so a shorter list throws IndexOutOfBoundsException and
            // a null element throws NullPointerException. -1 becomes 00; any other value is ORed
            // with 0x80. Inserting at 0 reverses the order: [1, 2, -1, 5] gives "85008281". A
            // value above 0x7F yields more than two digits.
            tempStringBuff.insert( 0, String.format("%02X", ((parameter.get(index) == -1) ? 0: 0x80 | parameter.get(index) )));
        }

        buff.append(tempStringBuff.toString());
        buff.append(";");

        return buff.toString();
    }

    /**
     *
     * Write Memory
     * Format: WM
     * Command: WM,d:CCCC,b:XXXXXXXXXXXXXXXXXXXXXXXX;
     * Response: WM,r:EE;
     *
     */
    public static String genWriteMemoryCommand( String adr, String b) {
        String ret = "";

        ret += "WM";
        ret += ",d:"; ret += adr;
        ret += ",b:"; ret += b;
        ret += ";";
        return ret;
    }

    /**
     * Read Memory
     * Format: RM
     * Command: RM,d:CCCC;
     * Response: RM,b:AAAAAAAA,r:CC;
     *
     */
    public static String genReadMemoryCommand( String adr ) {
        String ret = "";

        ret += "RM";
        ret += ",d:"; ret += adr;
        ret += ";";
        return ret;
    }

    /**
     * Read data from tag
     *
     * @param readMemoryType 1 の場合は a:01、それ以外は a:03
     * @param id
     * @param startAddress
     * @param size
     */
    public static String genReadDataTagExCommand(int readMemoryType, String id,
                                                 int startAddress, int size) {
        StringBuffer buff = new StringBuffer("TR");
        buff.append(",f:");
        buff.append("02");
        if (readMemoryType == 1) {
            buff.append(",a:01");
        }
        else {
            buff.append(",a:03");
        }
        if (id != null && id.length() > 0) {
            buff.append(",d:");
            buff.append(id);
        }
        buff.append(String.format(",s:%02X", startAddress));
        buff.append(String.format(",l:%02X", size));

        buff.append(";");
        return buff.toString();

    }

    /**
     *
     * Command "u" : Send instructions to complete the program being
     *
     * downloaded.
     *
     * Format : u
     *
     * Response : u,r;
     */
    public static String genCompleteDLFirmwareCommand() {
        // The firmware-download commands r, t, u, v and TecBoot carry no ';' terminator, unlike
        // the rest.
        return "u";
    }

    /**
     *
     * Command "r" : Send instructions to erase flash block size.This block
     *
     * size is 4k byte. Block number is dependence on firmware flash size.
     *
     * Format : r
     *
     * Response : r,r;
     */
    public static String genEraseFirmwareProgramCommand() {
        return "r";
    }

    /**
     *
     * Command to set terminal to DL mode. Format WM,d:PRGH8;
     *
     * Response RM,s:XXXXXXXXXXXXXXXXXXXXXXXX,r:CC;
     *
     * XXXXXXXX (Important!!) : Mode value
     *
     * 000001 CC : 00 : read success
     *
     * 1A : Mode error
     *
     * Remarks : PRGH8 is 0x00505247
     */
    public static String genFirmwareDLModeInCommand() {
        return "WM,d:PRGH8;";
    }

    /**
     *
     * Command "v" : Send instructions to restart New Program. Format :
     *
     * v
     *
     * Response : v;
     */
    public static String genRestartFirmWareCommand() {
        return "v";
    }

    /**
     *
     * Command "t" : Send instructions to write data to flash.Max word
     *
     * size is 10 words. User need reserve some byte to Hex header.
     *
     * Format : (Vol.)(RecordLen8bit)(AddHi8bit)(AddLow8bit)(RecordType8bit)(data.....)
     *
     * (Chksum8bit) Response : r,r;
     */
    public static String genWriteProgramDataCommand() {
        return "t";
    }

    /**
     *
     * Start TecBoot process
     */
    public static String genStartTecBootCommand() {
        return "TecBoot";
    }

    /**
     *
     * Start to monitor Trigger Switch State (On or Off).
     *
     * Format : IO;
     *
     * Response : IO,d:XXXXXXXX,r:CC; XXXXXXXX : Trigger Switch State 1 :
     *
     * Switch On 0 : Switch Off
     */
    public static String startMonitoringTriggerSwStateCommand() {
        return "IO;";
    }

    /**
     *Start Auto Scan Barcode
     *Format : BR,f:01;
     *Response : BR;
     *AA: Decoded data
     */
    public static String genStartReadBarcodeCommand() {
        return "BR,f:01;";
    }

    /**
     *Stop Auto Scan Barcode
     *Format : BR,f:00;
     *Response : BR;
     */
    public static String genStopReadBarcodeCommand() {
        return "BR,f:00;";
    }

    /**
     * In hex the lock masks are 0xE, 0xE0000 and 0xE0; the unlock masks below are 0xC, 0xC0000 and
     * 0xC0.
     */
    private static final int MASK_LOCK_EPC = 14;
    private static final int MASK_LOCK_USER = 917504;
    private static final int MASK_LOCK_KILL = 224;
    private static final int MASK_UNLOCK_EPC = 12;
    private static final int MASK_UNLOCK_USER = 786432;
    private static final int MASK_UNLOCK_KILL = 192;
}
