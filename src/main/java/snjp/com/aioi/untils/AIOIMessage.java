/*
 * Plain holder for four strings (model, address, head and data), each with an unchecked getter and
 * setter, so any of them may be null until set.
 */
package snjp.com.aioi.untils;

public class AIOIMessage {
    String aioiModel; 
    String address;
    String head;
    String data;
    
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
    public String getAioiModel() {
		return aioiModel;
	}
	public String getHead() {
		return head;
	}
	public void setHead(String head) {
		this.head = head;
	}
	public void setAioiModel(String aioiModel) {
		this.aioiModel = aioiModel;
	}
	public String getData() {
		return data;
	}
	public void setData(String data) {
		this.data = data;
	}
    
    
}
