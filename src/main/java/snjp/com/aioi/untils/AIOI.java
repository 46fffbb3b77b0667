/*
 * Holds one sensor's settings read from configuration: address, upper-cased unit, startup_load and
 * quit_stop. setSampletime and setMode do nothing here, so callers can call them on any instance;
 * AIOIADMode overrides them to store the values.
 */
package snjp.com.aioi.untils;

public class AIOI {

    public String address;
    public String unit;
    public int startup_load;
    public int quit_stop;
	public String getAddress() {
		return address;
	}
	public int getStartup_load() {
		return startup_load;
	}
	public void setStartup_load(int startup_load) {
		this.startup_load = startup_load;
	}
	public int getQuit_stop() {
		return quit_stop;
	}
	public void setQuit_stop(int quit_stop) {
		this.quit_stop = quit_stop;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getUnit() {
		return unit;
	}
	public void setUnit(String unit) {
		this.unit = unit;
	}
    
	public void setSampletime(int time) {
		
	}

	public void setMode(int mode) {
		
	}
    
    
}
