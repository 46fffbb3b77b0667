/*
 * Exposes GPS readings to scripts as "Gps" by forwarding each call to GPSManager.getInstall().
 * Numeric readings are returned as strings produced by String.valueOf.
 */
package jp.co.cylano.ht.script;

import java.text.SimpleDateFormat;
import java.util.Date;

import jp.co.cylano.ht.script.gps.GPSManager;

import org.mozilla.javascript.annotations.JSConstructor;
import org.mozilla.javascript.annotations.JSFunction;

public class JSGps extends JSEntity {
	PageUtils page;
	
	@JSConstructor
	public JSGps(PageUtils page) {
		super();
		this.page = page;

	}
	public JSGps() {
		super();

	}
	@JSFunction
	public boolean getStatus(){
		return GPSManager.getInstall().getStatus();
		
	};
	@JSFunction
	public String getLongitude(){
		return String.valueOf(GPSManager.getInstall().getLo());
		
	};
	@JSFunction
	public String getLatitude(){
		return String.valueOf(GPSManager.getInstall().getLa());	
	};
	@JSFunction
	public String getSpeed(){
		return String.valueOf(GPSManager.getInstall().getSp());	
	};
	@JSFunction
	public String getBearing(){
		return String.valueOf(GPSManager.getInstall().getBe());	
	};
	@JSFunction
	public String getTime(){
		// Treats the manager's time as epoch milliseconds and formats it in the default time zone,
		// down to milliseconds.
		Date date=new Date();
		date.setTime(GPSManager.getInstall().getTime());
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(date);	
	};
	@JSFunction
	public int start(){
		// Returns the manager's result unchanged. It needs page from the script constructor,
		// because the no-argument constructor leaves page null.
		return GPSManager.getInstall().startGps(page.activity);
	};
	@JSFunction
	public void stop(){
		GPSManager.getInstall().stopGPS();
	};
	@JSFunction
	public void setMinTime(int mintime){
		// Settings go straight to the manager with no range checks here.
		GPSManager.getInstall().setMinUpdateTime(mintime);
	};
	
	@JSFunction
	public void setMinDistance(int distance){
		GPSManager.getInstall().setMinDistance(distance);
	};
	@JSFunction
	public void setAccuracy(int accuracy){
		GPSManager.getInstall().setAccuracy(accuracy);
	};
	@JSFunction
	public String getAccuracy(){
		return String.valueOf(GPSManager.getInstall().getAc());	
	};
	@JSFunction
	public void setPowerLevel(int level){
		GPSManager.getInstall().setPower(level);
	};
	

	@Override
	public String getClassName() {
		return "Gps";
	}
	



}
