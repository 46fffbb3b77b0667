/*
 * Builds the device's service and characteristic UUID strings by appending a four-digit hex suffix
 * to one of two 32-character prefixes, giving standard 36-character UUID text.
 */
package jp.co.cylano.sensor.tdl110;

public class UUIDManager {
    private static final String BDT_ROOT_UUID = "f242e492-88b7-462e-8889-e55716a4";
    private static final String ROOT_UUID = "5d5b1447-f938-4e72-ba34-624f902f";
    /**
     * CONTROL_COMMANDS, TDL_DELETE_DATA and TDL_REQUEST_PIN_CHANGE all end in a85f, so all three
     * name the same characteristic.
     */
    public static final String CONTROL_COMMANDS = ROOT_UUID + "a85f";
    public static final String TDL_SERVICE = ROOT_UUID + "a84f";        //蓝牙服务UUID
    public static final String TDL_LOGGING_STATE = ROOT_UUID + "a850";  //日志状态
    public static final String TDL_REAL_TIME_STATUS = ROOT_UUID + "a851"; //实时状态
    public static final String TDL_INTERVAL = ROOT_UUID + "a852";       //采集时间间隔
    public static final String TDL_ENVIR_THRESHOLDS = ROOT_UUID + "a853";   //阈值
    public static final String TDL_ALGO_THRESHOLDS = ROOT_UUID + "a854";    //算法阈值
    public static final String TDL_SYNC_TIME = ROOT_UUID + "a855";          //同步时间
    public static final String TDL_DATA_TABLE_STATUS = ROOT_UUID + "a857";  //数据表状态
    public static final String TDL_DELETE_DATA = ROOT_UUID + "a85f";        //删除数据
    public static final String TDL_NAME = ROOT_UUID + "a85d";               //设备名称
    public static final String TDL_PIN = ROOT_UUID + "a85e";                //密码
    public static final String TDL_REQUEST_PIN_CHANGE = ROOT_UUID + "a85f";    //密码改变
    /**
     * These download and control characteristics use the second prefix, like BDT_TDL_SERVICE,
     * while the constants above use the TDL_SERVICE prefix.
     */
    public static final String DOWNLOAD_LOD_DATA = BDT_ROOT_UUID + "9afe";  //下载数据
    public static final String DOWNLOAD_LOD_DATA_STATUS = BDT_ROOT_UUID + "9afc";  //下载数据状态
    public static final String CONTROLER_LOD_DATA = BDT_ROOT_UUID + "9afd";  //设备控制
    public static final String BDT_TDL_SERVICE = BDT_ROOT_UUID + "9afb";
}
