package jp.co.talvito;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import jp.co.talvito.callback.AntennaDuplicateCheckCallback;
import jp.co.talvito.callback.AntennaPolarizationCallback;
import jp.co.talvito.callback.BatteryExtendedDataCallback;
import jp.co.talvito.callback.BatteryLevelCallback;
import jp.co.talvito.callback.DataEventHandler;
import jp.co.talvito.callback.EndCallback;
import jp.co.talvito.callback.ErrorEventHandler;
import jp.co.talvito.callback.ExtendedEPCCallback;
import jp.co.talvito.callback.FWUpdateEventHandler;
import jp.co.talvito.callback.FWUpdateResultCallbackHandler;
import jp.co.talvito.callback.FilterInfoCallback;
import jp.co.talvito.callback.FirmwareVerCallback;
import jp.co.talvito.callback.FlagABCallback;
import jp.co.talvito.callback.FrequencyCallback;
import jp.co.talvito.callback.MisreadingPreventionSettingsCallback;
import jp.co.talvito.callback.PowerCallback;
import jp.co.talvito.callback.QValueCallback;
import jp.co.talvito.callback.ReadBarcodeCallback;
import jp.co.talvito.callback.ResultCallback;
import jp.co.talvito.callback.ResultTagCallback;
import jp.co.talvito.callback.RssiCallback;
import jp.co.talvito.callback.SavingEnergyCallback;
import jp.co.talvito.callback.SessionIDCallback;
import jp.co.talvito.callback.TagReadModeCallback;
import jp.co.talvito.callback.ThermalControlCallback;
import jp.co.talvito.callback.TriggerEventHandler;
import jp.co.talvito.callback.TriggerSwModeCallback;
import jp.co.talvito.callback.USBChargingCallback;
import jp.co.talvito.model.TagPack;

/**
 * Abstract device
 */
abstract class AbstractDevice {

	/** Set the setOpenDeviceName (device name)
	 * @param openDeviceName device name
	 */
	public abstract void setOpenDeviceName(String openDeviceName);

	/** Connect to the device specified by id.
	 * @param id ID of the device to connect
	 * @return Return true when it connects to a device.
	 * Return false when fails to connect to a device.
	 */
	public abstract boolean connect(String id);
	/** Disconnect from the device */
	public abstract void dissconnect();

	/**
	 * 即時 Start barcode reading　
	 */
	public abstract int startReadBarcode(ReadBarcodeCallback callback, Context context);
	/**
	 * 即時 Stop barcode reading
	 */
	public abstract int stopReadBarcode(ReadBarcodeCallback callback);

	/**
	 * 即時 Start the reading of tag
	 * @param dataHandler Callback for tag data reading of event
	 */
	public abstract int startReadTags(String filterID, String filterMask, int timeout, DataEventHandler dataHandler, ErrorEventHandler errorListener);

	/**
	 * 即時 Stop the reading of tag
	 */
	public abstract int stopReadTags(ResultCallback callback);

	/**
	 * 非同期Acquire the tag monitored in a continuous way
	 * @param tagPB Tag acquisition buffer
	 */
	public abstract int takeContinuousTag(Map<String, TagPack> tagPB);

	/**
	 * 非同期 Set the monitoring of the state of trigger switch
	 * @param interval Time interval of polling[ms]
	 * @param handle Callback for monitoring that it detected a switch change in the state of triggerSw at pollingIntervalMsec interval
	 * @param handle_ex 
	 */
	public abstract int startMonitoringTriggerSwState(int interval, TriggerEventHandler handle, ErrorEventHandler handle_ex);

	/**Stop the monitoring of trigger switch
	 * 非同期 Stop the state monitoring of trigger switch
	 * @param callback Callback when stop processing of the state monitoring is complete 
	 */
	public abstract void stopMonitoringTriggerSwState(EndCallback callback);

	//--------------------------------------------------------------------------
	//-- READER SETTING
	//--------------------------------------------------------------------------

	/**
	 * 即時 Get the allowable transmission frequency information of the device and the current setting status
	 * @param callback Getting result
	 */
	public abstract int getFrequency(FrequencyCallback callback);

	/**
	 * 即時 Set transmit frequency
	 * @param mode Settings
	 * @param list List 
	 * @param callback Setting result
	 */
	public abstract int setFrequency(int mode, ArrayList<Integer> list, ResultCallback callback);

	/**
	 * 即時 Get the polarization setting
	 * @param callback Getting result
	 */
	public abstract int getAntennaPolarization(AntennaPolarizationCallback callback);

	/**
	 * 即時 Set the polarization setting
	 * @param mode Settings
	 * @param callback Setting result
	 */
	public abstract int setAntennaPolarization(int mode, ResultCallback callback);

	/**
	 * 即時 Get the radio wave output level setting
	 * @param callback Getting result
	 */
	public abstract int getPower(PowerCallback callback);

	/**
	 * 即時 Set the radio wave output level
	 * @param power Settings
	 * @param callback Setting result
	 */
	public abstract int setPower(int power, ResultCallback callback);

	/**
	 * 即時 Get the Q parameter value
	 * @param callback Getting result
	 */
	public abstract int getQValue(QValueCallback callback);

	/**
	 * 即時 Set Q parameter
	 * @param value Settings
	 * @param callback Setting result
	 */
	public abstract int setQValue(int value, ResultCallback callback);

	/**
	 * 即時 Get the session setting
	 * * @param callback Getting result
	 */
	public abstract int getSessionID(SessionIDCallback callback);

	/**
	 * 即時 Set session
	 * @param session Settings
	 * @param callback Setting result
	 */
	public abstract int setSessionID(int session, ResultCallback callback);

	/**
	 * 即時 Get Inventory frequency after excluding specified session and flag
	 * @param callback Getting result
	 */
	public abstract int getFlagAB(FlagABCallback callback);

	/**
	 * 即時 Inventory frequency after excluding the specified session and flag
	 * @param flag Settings
	 * @param callback Setting result
	 */
	public abstract int setFlagAB(int flag, ResultCallback callback);

	/**
	 * 即時 Get the mode when performing a Select trigger operation
	 * @param callback Getting result
	 */
	public abstract int getTriggerSwMode(TriggerSwModeCallback callback);

	/**
	 * 即時 Set the mode when performing a Select trigger operation
	 * @param triggerSwMode Settings
	 * @param callback Setting result
	 */
	public abstract int setTriggerSwMode(int triggerSwMode, ResultCallback callback);

	/**
	 * 即時 Get the mode when a barcode Select trigger operation is performed
	 * @param callback Getting result
	 */
	public abstract int getTriggerSwModeBarcode(TriggerSwModeCallback callback);

	/**
	 * 即時 Set the mode when a barcode Select trigger operation is performed
	 * @param triggerSwMode Settings
	 * @param callback Setting result
	 */
	public abstract int setTriggerSwModeBarcode(int triggerSwMode, ResultCallback callback);

	/**
	 * 即時 Get the firmware used by the device
	 * @param callback Getting result
	 */
	public abstract int getFirmwareVer(FirmwareVerCallback callback);

	/**
	 * 即時 Get the remaining battery level
	 * @param callback Getting result
	 */
	public abstract int getBatteryLevel(BatteryLevelCallback callback);

	/**
	 * 即時 Get whether the device supports tag reading using buttons
	 * @param callback Getting result
	 */
	public abstract int getTagReadMode(TagReadModeCallback callback);

	/**
	 * 即時 Set the mode of tag reading using buttons
	 * @param mode Settings
	 * @param option Settings(mask ID)
	 * @param callback Setting result
	 */
	public abstract int setTagReadMode(int mode, int option, ResultCallback callback);

	/**
	 * 即時 Set the device to the continuous reading mode
	 * @param mode Settings
	 * @param callback Setting result
	 */
	public abstract int changeContinuousReadMode(int mode, ResultCallback callback);

	/**
	 * 即時 Set the device to the continuous reading mode for power automatic adjustment
	 * @param circle Number of loops
	 * @param callback Setting result
	 */
	public abstract int startPowerAutomaticAdjustmentContinuousReadMode(int circle, ResultCallback callback, DataEventHandler handler, ErrorEventHandler errorHander);

	/**
	 * 即時 Stop setting the device to the continuous reading mode for power automatic adjustment
	 * @param callback Setting result
	 */
	public abstract int stopPowerAutomaticAdjustmentContinuousReadMode(ResultCallback callback);

	/**
	 * 即時 Acquire the remaining capacity of battery
	 * * @param callback Getting result
	 */
	public abstract int getBatteryExtendedData(BatteryExtendedDataCallback callback);

	/**
	 * 即時  Set the energy saving mode
	 * @param enabale Settings
	 * @param callback Setting result
	 */
	public abstract int setSavingEnergy(int enabale, ResultCallback callback);

	/**
	 * 即時 get the energy saving mode setting
	 * @param callback Getting result
	 */
	public abstract int getSavingEnergy(SavingEnergyCallback callback);

	/**
	 * 即時 Disable the specified tag
	 * * @param callback Setting result
	 */
	public abstract int disableTag(String tagID, int targetTimeout, String killPassword ,ResultCallback callback);

	/**
	 * 即時 Lock the specified tag
	 * * @param callback Setting result
	 */
	public abstract int lockTag(String tagID, int timeout, String accessPassword, int lockFieldType, ResultCallback callback);

	/**
	 * 即時 Disable lock function
	 * * @param callback Setting result
	 */
	public abstract int unlockTag(String tagID, int timeout, String accessPassword, int lockFieldType, ResultCallback callback);

	/**
	 * 即時 Write to the tag memory
	 * * @param callback Setting result
	 */
	public abstract int writeTagData(String tagID, String userData, int start, int timeout, String password, ResultCallback callback);

	/**
	 * 即時 Write the access password to the tag memory
	 * * @param callback Setting result
	 */
	public abstract int writeTagAccessPassword(String tagID, String newAccessPassword, int timeout, String currentAccessPassword, ResultCallback callback);

	/**
	 * 即時 Write the kill password to the tag memory
	 * * @param callback Setting result
	 */
	public abstract int writeTagKillPassword(String tagID, String killPassword, int timeout, String accessPassword, ResultCallback callback);

	/**
	 * 即時 Rewrite the specified tag ID
	 * * @param callback Setting result
	 */
	public abstract int writeTagID(String tagID, String newID, int start, int timeout, String password, ResultCallback callback);

	/**
	 * 即時 Select 1 tag from multiple and enable it
	 * * @param callback Setting result
	 */
	public abstract int selectMultipleTagEnable(int indexer, String filter, int offset, int size, int condition, ResultCallback callback);

	/**
	 * 即時 Select 1 tag from multiple and disable it
	 * * @param callback Setting result
	 */
	public abstract int selectMultipleTagDisable(int index, ResultCallback callback);

	/**
	 * 即時 Disable all data
	 * * @param callback Setting result
	 */
	public abstract int selectMultipleTagAllDisable(ResultCallback callback);

	/**
	 * 即時 Select the tag information and Enable it.
	 * @param mask The mask data set by the user.
	 * @param kind  The mask type to be specified is set.
	 * @param exCode The user extended area data to configure.
	 * @param callback Setting result
	 */
	public abstract int selectTagEnable(String mask, int kind, int exCode, ResultCallback callback);

	/**
	 * 即時 Unselect the tag information.
	 * @param callback Setting result
	 */
	public abstract int selectTagDisable(ResultCallback callback);

	/**
	 * 即時 Get the extended EPC report setting
	 * * @param callback Getting result
	 */
	public abstract int getReportExtendedEPC(ExtendedEPCCallback callback);

	/**
	 * 即時 Set the extended EPC report setting
	 * * @param callback Setting result
	 */
	public abstract int setReportExtendedEPC(int phase, int rssi, int antenna, ResultCallback callback);

	/**
	 * 即時 Set the report supplement setting
	 * * @param callback Setting result
	 */
	public abstract int setReportSuppliment(int on, ResultCallback callback);

	/**
	 * 即時 Get the WaveStrength
	 * * @param callback Getting result
	 */
	public abstract int getRssi(RssiCallback callback);

	/**
	 * 即時 Get the filter information
	 * * @param callback Getting result
	 */
	public abstract int getFilterInfo(int number, FilterInfoCallback callback);

	/**
	 * 即時 Save the setting value in the memory 
	 * * @param callback Setting result
	 */
	public abstract int saveMemory(ResultCallback callback);

	/**
	 * 即時 Set parameters for setting permission/prohibition of coexistence between antenna and de-duplication features.
	 * * @param callback Setting result
	 */
	public abstract int setAntennaDuplicateCheck(int checked, ResultCallback callback);

	/**
	 * 即時 Set the wave strength stage
	 * * @param callback Setting result
	 */
	public abstract int setWaveStrengthStage(int stages, ResultCallback callback);

	/**
	 * 即時 Get the settings to prevent misreading in tag reading
	 * * @param callback Getting result
	 */
	public abstract int getMisreadingPreventionSettings(MisreadingPreventionSettingsCallback callback);

	/**
	 * 即時 Settings to prevent misreading in tag reading
	 * * @param callback Setting result
	 */
	public abstract int setMisreadingPreventionSettings(int id, ResultCallback callback);

	/**
	 * 即時 Read tag information.
	 * * @param callback Reading result
	 */
	public abstract int readTags(int type, String tagID, int start, int length, String filterID, String mask, int timeout , ResultTagCallback callback );

	/**
	 * 即時 Get the value of the antenna duplicate checking setting.
	 * * @param callback Getting result
	 */
	public abstract int getAntennaDuplicateCheck(AntennaDuplicateCheckCallback callback);

	/**
	 * 即時 Get the carrier sense level
	 * * @param callback Getting result
	 */
	public abstract int getCarrierSenseLevel(RssiCallback callback);

	/**
	 * 即時 Get the SDK options
	 * @param options options
	 */
	public abstract int getSdkOptions(HashMap<String, String> options);

	/**
	 * 即時 Set the SDK options
	 * @param options options
	 */
	public abstract int setSdkOptions(HashMap<String, String> options);

	/** Clear receive buffer
	 * @return return code
	 */
	public abstract int clearInput();

	/** Clear transmit buffer
	 * @return return code
	 */
	public abstract int clearOutput();


	/**
	 * 即時 Acquire the USB charging settings.
	 * @param callback Return code by a return parameter, setting settings by a return data.
	 * @return The return code
	 */
	public abstract int getUSBCharging(USBChargingCallback callback);


	/**
	 * 即時 Set the USB charging settings.
	 * @param USBCharging USB charging settings (0:Enable, 1:Disable)
	 * @param callback Return code by a return parameter.
	 * @return The return code
	 */
	public abstract int setUSBCharging(int USBCharging, ResultCallback callback);

	/**
	 * 即時 Acquire the thermal control settings.
	 * @param callback Return code by a return parameter, setting settings by a return data.
	 * @return The return code
	 */
	public abstract int getThermalControl(ThermalControlCallback callback);

	/**
	 * 即時 Set the thermal control settings.
	 * @param thermalControl Thermal control settings (0:Disable, 1:Enable)
	 * @param callback Return code by a return parameter.
	 * @return The return code
	 */
	public abstract int setThermalControl(int thermalControl, ResultCallback callback);

	/**
	 * 即時 check firmware file. 
	 * @param filename firmware file path.
	 * @param versions firmware version data.
	 * @return The return code
	 */
	public abstract int getFWFileVersion(String filename, ArrayList<String> versions);

	/**
	 * 即時 perform the firmware update
	 * @param filename firmware file path
	 * @param callback Return code by a return parameter
	 * @param handle_ex progress
	 * @return The return code
	 */
	public abstract int updateFW(String filename, FWUpdateResultCallbackHandler callback, FWUpdateEventHandler handle_ex);

	/**
	 * 即時  Acquire continuous tag information.
	 */
	public abstract void fireDataEvntIfNeed();

	/**
	 * 即時  Initialize the extended setting data.
	 */
	public abstract void initExtendedEPCSetting();

}
