package jp.co.cylano.utils;

/**
 * Outcome of a DataOperator action: whether it succeeded and the message shown for it.
 */
public class OperateMessage {
	public boolean result;
	public String mssage;

	public void setResult(boolean result) {
		this.result = result;
	}

	public String getMssage() {
		return mssage;
	}

	public void setMssage(String mssage) {
		this.mssage = mssage;
	}
}
