package jp.co.talvito;

import java.util.ArrayList;
import java.util.HashMap;

import jp.co.talvito.model.TagPack;

/**
 * Class of result from connection states
 *
 */
class AplResultBean {
	/**
	 * This is filled from the CommandBean in the constructor, so the result goes back to the
	 * caller that issued the command.
	 */
	private Object callback = null;      // Return result callback
	private CommandBean.CallBackType callbackType;  // Return result callback classification
	/**
	 * This stays 154 until setResultCode is called, so a bean whose result is never set reports
	 * 154.
	 */
	private int resultCode = 154;        // Return code
	private int resultCodeExtended = 0; // Extended result code
	/**
	 * This field is package-private, unlike most fields here, so classes in this package can
	 * change it without going through setTagList.
	 */
	HashMap<String, TagPack> tagList = null;    // Acquired tag information list
	private int intData = 0;  // intType Value
	private int individualIndex = 0;  // Duplicate inventory confirmation result
	private String stringData = null;
	/**
	 * -1 means no trigger switch state has been reported yet.
	 */
	private int triggerSwStateNow = -1;     // The current state of trigger switch
	private int triggerSwStateChange = -1;  // the state of trigger switch changed
	private ArrayList<Integer> frequencyChannelList = null; // Frequency channel list
	private HashMap<String, Integer> mapData = null;    // Data of Map
	/**
	 * This field is package-private, so other classes in this package can read and write it
	 * directly.
	 */
	HashMap<String, String> barcodeData = null; // Barcode data
	/**
	 * Write results are stored as an int, while memoryDataLong holds values read from tag memory.
	 */
	private int memoryData = 0; // Write result(intType)
	private long memoryDataLong = 0; // Read the tag memory

	/**
	 * Constructor　
	 * @param bean bean containing the source param
	 */
	public AplResultBean(CommandBean bean) {
		callback = bean.getCallback();
		callbackType = bean.getCallbackType();
	}

	/**
	 * Get the callback type
	 * @return callback type
	 */
	public CommandBean.CallBackType getCallbackType() {
		return callbackType;
	}

	/**
	 * Set the callback type
	 * @param callbackType callback type
	 */
	public void setCallbackType(CommandBean.CallBackType callbackType) {
		this.callbackType = callbackType;
	}

	/**
	 * Get the callback
	 * @return callback
	 */
	public Object getCallback() {
		return callback;
	}

	/**
	 *  Set the callback
	 * @param callback callback
	 */
	public void setCallback(Object callback) {
		this.callback = callback;
	}

	/**
	 * Get the return code
	 * @return return code
	 */
	public int getResultCode() {
		return resultCode;
	}

	/**
	 * Set the return code.
	 * @param resultCode result code
	 * @param resultCodeExtended extended result code
	 */
	public void setResultCode(int resultCode, int resultCodeExtended) {
		// Both codes are always set together. The extended code has no setter of its own, so a
		// caller that only wants to change resultCode must pass the extended code again.
		this.resultCode = resultCode;
		this.resultCodeExtended = resultCodeExtended;
	}

	/**
	 * Get the extended result code.
	 * @return extended result code
	 */
	public int getResultCodeExtended() {
		return resultCodeExtended;
	}

	/**
	 * Get the tag information list.
	 * @return The tag information list.
	 */
	public HashMap<String, TagPack> getTagList() {
		// This returns the stored map itself, not a copy, so changes made by the caller also
		// change this bean.
		return tagList;
	}

	/**
	 * Set the tag information list.
	 * @param tagList Set the tag information list.
	 */
	public void setTagList(HashMap<String, TagPack> tagList) {
		this.tagList = tagList;
	}

	/**
	 * Get the stringType data.
	 * @return stringType data
	 */
	public String getStringData() {
		return stringData;
	}

	/**
	 * Set the stringType data.
	 * @param stringData stringType data
	 */
	public void setStringData(String stringData) {
		this.stringData = stringData;
	}

	/**
	 * Get the intType data.
	 * @return intType data
	 */
	public int getIntData() {
		return intData;
	}

	/**
	 * Set the intType data.
	 * @param intData intType data
	 */
	public void setIntData(int intData) {
		this.intData = intData;
	}

	/**
	 * Acquire the current state of trigger switch.
	 * @return triggerSwStateNow The current state of trigger switch.
	 */
	public int getTriggerSwStateNow() {
		return triggerSwStateNow;
	}

	/**
	 * Set the current state of trigger switch.
	 * @param triggerSwStateNow The current state of trigger switch.
	 */
	public void setTriggerSwStateNow(int triggerSwStateNow) {
		this.triggerSwStateNow = triggerSwStateNow;
	}

	/**
	 * Acquire the state of trigger switch changed
	 * @return the trigger switch state change
	 */
	public int getTriggerSwStateChange() {
		return triggerSwStateChange;
	}

	/**
	 * Set a trigger switch state change
	 * @param triggerSwStateChange the trigger switch state change
	 */
	public void setTriggerSwStateChange(int triggerSwStateChange) {
		this.triggerSwStateChange = triggerSwStateChange;
	}

	/**
	 * Acquire Inventory confirmation result.
	 * @return individualIndex The result of individual Inventory certification
	 */
	public int getIndividualIndex() {
		return individualIndex;
	}

	/**
	 * Set the Inventory confirmation result.
	 * @param individualIndex The result of individual Inventory certification
	 */
	public void setIndividualIndex(int individualIndex) {
		this.individualIndex = individualIndex;
	}

	/**
	 * Acquire the frequency channel list information.
	 * @return frequencyChannelList The frequency channel list information
	 */

	public ArrayList<Integer> getFrequencyChannelList() {
		return frequencyChannelList;
	}

	/**
	 * Set the frequency channel list information.
	 * @param frequencyChannelList the frequency channel list information
	 */
	public void setFrequencyChannelList(ArrayList<Integer> frequencyChannelList) {
		this.frequencyChannelList = frequencyChannelList;
	}

	/**
	 * Acquire Map type data.
	 * @return mapData Map type data
	 */

	public HashMap<String, Integer> getMapData() {
		return mapData;
	}

	/**
	 * Set Map type data.
	 * @param mapData Map type data
	 */
	public void setMapData(HashMap<String, Integer> mapData) {
		this.mapData = mapData;
	}

	/**
	 * Acquire the barcode type data.
	 * @return barcodeData Barcode type data
	 */
	public HashMap<String, String> getBarcodeData() {
		return barcodeData;
	}

	/**
	 * Set the barcode type data.
	 * @param barcodeData Barcode type data
	 */
	public void setBarcodeData(HashMap<String, String> barcodeData) {
		this.barcodeData = barcodeData;
	}

	/**
	 * Acquire the memory data. (int)
	 * @return memory data
	 */

	public int getMemoryData() {
		return memoryData;
	}

	/**
	 * Set the memory data.
	 * @param memoryData memory data
	 */
	public void setMemoryData(int memoryData) {
		this.memoryData = memoryData;
	}

	/**
	 * Acquire the memory data.(long)
	 * @return memoryDataLong memory data
	 */
	public long getMemoryDataLong() {
		return memoryDataLong;
	}

	/**
	 * Set the memory data(long)
	 * @param memoryDataLong memory data
	 */
	public void setMemoryDataLong(long memoryDataLong) {
		this.memoryDataLong = memoryDataLong;
	}

}
