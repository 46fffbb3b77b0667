/*
 * Binds to the scanner server's AIDL service to read and toggle the LED enable property, held in
 * the service's map under LED_ENABLE_PROP. The constructor starts and binds the service. The
 * connection callback calls Init, caches the property map in mMap, then posts message 1 so that
 * LedManagerNotify fires on the handler's thread. isLedEnableSupported and getLedEnable look only
 * at mMap. setLedEnable checks its argument, writes through setproperty and refreshes mMap. After
 * deinit clears the service reference, setLedEnable fails while mMap keeps its last contents.
 */
package com.ralvotec.scannersdk;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;

import com.ralvotec.scannerserver.IAIDLService;

import java.util.Map;

public class LedManager {
	private static final String TAG = "LedManager";
	
	private Context mContext;
	private LedManagerNotify mcb;
    private ServiceConnection mServiceConnection;
    private IAIDLService mAIDLService;
    
    /**
     * Last map fetched from the service; it stays null until connection, and any failed refresh
     * also leaves it null.
     */
    private Map<Integer, Object> mMap;

    /**
     * Key for the LED setting in mMap and the property id passed to the service by setLedEnable.
     */
    private static int LED_ENABLE_PROP = 18;
    private boolean isBound = false;

    public interface LedManagerNotify {
        public void onLedManagerConnect();
    }
    
	/**
	 * Uses the constructing thread's Looper, so onLedManagerConnect runs on that thread rather
	 * than inside the binder callback.
	 */
	private Handler mHandler = new Handler() {
		
		public void handleMessage(Message msg) {			
			switch (msg.what) {
			case 1:
				if (mcb != null){
					mcb.onLedManagerConnect();
				}
				break;
			}
		}
	};    

  /**
   * LedManager constructor    
   * @param  context  an Context that will be used to "bindService"    
   * @exception none    
   */	
	public LedManager(Context context, LedManagerNotify cb) {
		mContext = context;
		mcb = cb;

		mServiceConnection = new ServiceConnection() {
			@Override
			public void onServiceDisconnected(ComponentName name) {
				mAIDLService = null;
				isBound = false;
				Log.d(TAG, "Binding - Service disconnected");
			}

			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				mAIDLService = IAIDLService.Stub.asInterface(service);
				Log.d(TAG, "Binding is done - Service connected");
				
				try {
					if (mAIDLService != null ) { 
						mAIDLService.Init();
					}	
				} catch (RemoteException e) {
					e.printStackTrace();
				}
								
				// Fetched before the notify message so that the callback can query support and
				// state right away.
				updateMap();

				isBound = true;

				Message msg = mHandler.obtainMessage(1);
				msg.sendToTarget();

			}
		};

		if (mAIDLService == null) {
			Intent it = new Intent();
			it.setAction("com.remote.service.ADDITION");
			it.setPackage("com.ralvotec.scannerserver");
			mContext.startService(it);
			try {
				// Binding uses the same intent as startService; BIND_AUTO_CREATE creates the
				// service if it is not running.
				isBound = mContext.bindService(it, mServiceConnection,
						Context.BIND_AUTO_CREATE);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
  /**
   * check Led enable support    
   * @return true : supported , false: unsupported    
   * @exception none    
   */	
	public boolean isLedEnableSupported(){
		return ((mMap != null)&&mMap.containsKey(LED_ENABLE_PROP));
	}

  /**
   * Set Led enable    
   * @param value  0 : disable, 1 : enable    
   * @return 0  if successful
   *        -1 if failed
   * @exception none    
   */	
	public int setLedEnable(int value){
		// Example: value 1 with key 18 present calls setproperty(18, 1); value 5, or a map without
		// key 18, returns -1 at once.
		return (((value != 0)&&(value != 1))||(!isLedEnableSupported())) ? -1 : setproperty(LED_ENABLE_PROP, value);
	}	
	
  /**
   * get LED enable state    
   * @return 0 : disable, 1: enable,  -1: unsupported
   * @exception none    
   */	
	public int getLedEnable(){
		return (mMap != null && isLedEnableSupported()) ? (Integer) mMap.get(LED_ENABLE_PROP) : -1;
	}
	
  /**
   * Unbinds from the scanner server; call it when the context given to the constructor is
   * destroyed. setLedEnable returns -1 afterwards.
   */
	public void deinit() {
		try {
			mContext.unbindService(mServiceConnection);
		} catch (Exception e) {
			e.printStackTrace();
		}
		mAIDLService = null;
	}

	private int setproperty(int prop, int value){
        if ( mAIDLService != null ){
            try { 
                mAIDLService.setproperty(prop, value);
                // Refreshes mMap so that getLedEnable reflects the value just written.
                updateMap();
                return 0;
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return -1;
	}	
	
	private void updateMap() {
		if (mAIDLService != null) {
			try {
				// Set to null before the remote fetch, so a RemoteException leaves LED support
				// reported as false.
				mMap = null;
				mMap = mAIDLService.getMap();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}	
	

}
