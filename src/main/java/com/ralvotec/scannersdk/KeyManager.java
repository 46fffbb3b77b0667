/*
 * Binds to the scanner server's AIDL service and exposes its scan key setting through a cached
 * property map. The constructor starts and binds the service. When the connection arrives, the
 * callback initialises the service, fetches the property map into mMap and posts a message so the
 * caller's KeyManagerNotify runs on the handler's thread. Reads answer from mMap alone; writes go
 * through setproperty to the service and then refresh mMap. Before onKeyManagerConnect, mMap is
 * null, so the scan key reports as unsupported.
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

public class KeyManager {
	private static final String TAG = "KeyManager";
	
	private Context mContext;
	private KeyManagerNotify mcb;
    private ServiceConnection mServiceConnection;
    private IAIDLService mAIDLService;
    
    /**
     * Snapshot of property id to value from the service, read under key 0; it is null until the
     * connection callback fills it or after a failed fetch.
     */
    private Map<Integer, Object> mMap;
    private boolean isBound = false;

    public interface KeyManagerNotify {
        public void onKeyManagerConnect();
    }
    
	/**
	 * Built without a Looper argument, so it delivers on the thread that constructed this
	 * KeyManager; message 1 relays the connect event to mcb.
	 */
	private Handler mHandler = new Handler() {
		
		public void handleMessage(Message msg) {			
			switch (msg.what) {
			case 1:
				if (mcb != null){
					mcb.onKeyManagerConnect();
				}
				break;
			}
		}
	};    

  /**
   * KeyManager constructor    
   * @param  context  an Context that will be used to "bindService"    
   * @exception none    
   */	
	public KeyManager(Context context, KeyManagerNotify cb) {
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
				
				// Runs before the notify message so onKeyManagerConnect already sees a filled
				// mMap.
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
				// The startService call keeps the server running apart from this binding; the
				// connection itself arrives later through onServiceConnected.
				isBound = mContext.bindService(it, mServiceConnection,
						Context.BIND_AUTO_CREATE);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
  /**
   * check scan key support     
   * @return true:supported, false:unsupported  
   * @exception none    
   */	
	public boolean isScankeySupported(){
		return ((mMap != null)&&mMap.containsKey(0));
	}

  /**
   * set scan key enable    
   * @param value 0 : disable, 1 : enable 
   * @return 0  if successful
   *        -1 if failed
   * @exception none    
   */		
	public int setScankeyEnable(int value){
		// Example: value 2 gives -1 with no remote call, while value 1 with key 0 present in mMap
		// goes to setproperty(0, 1).
		return (((value != 0)&&(value != 1))||(!isScankeySupported())) ? -1 : setproperty(0, value);
	}	
	
  /**
   * get scan key enable
   * @return 0 : disable, 1: enable , -1: unsupported
   * @exception none    
   */	
	public int getScankeyEnable(){
		return (mMap != null && isScankeySupported()) ? (Integer) mMap.get(0) : -1;
	}	

  /**
   * Unbinds from the scanner server; call it when the context given to the constructor is
   * destroyed. setScankeyEnable returns -1 afterwards.
   */
	public void deinit() {
		try {
			mContext.unbindService(mServiceConnection);
		} catch (Exception e) {
			e.printStackTrace();
		}
		mAIDLService = null;
	}

	/**
	 * Returns 0 once the remote call completes; getScankeyEnable then reads the refreshed map, not
	 * anything returned here.
	 */
	private int setproperty(int prop, int value){
        if ( mAIDLService != null ){
            try { 
                mAIDLService.setproperty(prop, value);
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
				// Cleared first so that a RemoteException from getMap leaves no stale snapshot and
				// the key reads as unsupported.
				mMap = null;
				mMap = mAIDLService.getMap();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}	
	
}
