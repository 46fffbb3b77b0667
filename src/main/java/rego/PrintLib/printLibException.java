/*
 * Defines the library's exception, which carries either a numeric code mapped to a fixed English
 * message or free text with code -1. GetMessage returns the table entry when the code is between 0
 * and 10 and the stored text otherwise. The no-argument constructor fills neither, so its code is
 * 0 and its message is null.
 */
package rego.PrintLib;

public class printLibException extends Exception {
	/**这是自定义异常错误类，用于丰富和完善错误提示体系
	 * 利用合适的方法抛出异常
	 */
	
	private static final long serialVersionUID = 1L;

	private 	String strMess;
	private 	int	   merrCode;
	
	private String[] errMessage =new String[11];
	
	public printLibException(){}
	
	/**
	 * The message table is filled only here; a code outside 0 to 10 makes GetMessage return null.
	 */
	public printLibException(int code){
		
		errMessage[0] = "Assign local Bluetooth adapter not found";
		errMessage[1] = "Assign local WIFI adapter not found";
		errMessage[2] = "Local device adapter is no enabled";
		errMessage[3] = "No paird devices or device name repeat";
		errMessage[4] = "Connect device failed";
		errMessage[5] = "Send data failed";
		errMessage[6] = "Recv data failed";
		errMessage[7] = "Parameters error";
		errMessage[8] = "Printer not connected or printer status error";
		errMessage[9] = "No support";
		errMessage[10] = "Not in page mode";
		
		this.merrCode = code;
	}
	public printLibException(String strMess){
		this.strMess  = strMess;
		this.merrCode = -1;
	}
	
	public String GetMessage(){
		if((merrCode>=0)&&(merrCode<errMessage.length)){
			return errMessage[merrCode];
		}
		else
			return strMess;
	}
	public int GetCode(){
		return merrCode;
	}
}
