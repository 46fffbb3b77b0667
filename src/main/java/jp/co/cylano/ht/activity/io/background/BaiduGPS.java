/*
 * Drives a Baidu LocationClient for the background manager. start builds a client with GPS on,
 * gcj02 coordinates, full address data and a scan interval taken from the manager's updateInter,
 * registers a listener, starts the client and asks for an online and an offline fix. stop stops a
 * started client and drops it.
 */
package jp.co.cylano.ht.activity.io.background;

import android.content.Context;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

import jp.co.cylano.ht.activity.logicactivity.R;

public class BaiduGPS {
	
	String ak = "YOUR_BAIDU_AK";
	private LocationClient locationClient = null;
	Context context;
	private BackGroundManager back;

	public BaiduGPS(Context context,BackGroundManager back){
		this.context = context;
		this.back = back;
	}
	
	public void start(){
		// A second start while the client is running only shows a toast and keeps the running
		// client.
		if (locationClient != null && locationClient.isStarted()) {
			Toast.makeText(context,
				context.getResources().getString(R.string.location_started), Toast.LENGTH_LONG).show();
			return;
		}
		locationClient = new LocationClient(context);
		locationClient.setAK(ak);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setCoorType("gcj02");
		option.setProdName("snjp");
		// updateInter is read only here, so a later change takes effect after the client is
		// stopped and started again.
		option.setScanSpan(back.updateInter);

		option.setAddrType("all");
		locationClient.setLocOption(option);

		locationClient.registerLocationListener(new BDLocationListener(){

			@Override
			public void onReceiveLocation(BDLocation method) {

			}

			@Override
			public void onReceivePoi(BDLocation method) {
				
			}});

		locationClient.start();
		locationClient.requestLocation();
		locationClient.requestOfflineLocation();
	}
	
	public void stop(){
		if(locationClient != null && locationClient.isStarted()){
			locationClient.stop();
			// Clearing the reference makes the next start build a new client; a client that exists
			// but is not started is left as it is.
			locationClient = null;
		}
	}
}
