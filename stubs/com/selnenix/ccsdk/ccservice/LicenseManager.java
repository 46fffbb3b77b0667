package com.selnenix.ccsdk.ccservice;

import android.os.IBinder;
import android.os.RemoteException;

/**
 * Stand-in for the licence service interface of the "CCService" licence app (an AIDL interface,
 * reached through bindService), which this machine lacks. Being a licence server, it always
 * refuses: it holds no licence, and storing or updating one is refused.
 */
public interface LicenseManager {

	String REFUSED = "CCService stand-in: the licence is refused";

	String getLicenseInfo(String applicationKey) throws RemoteException;

	String setLicenseInfo(String applicationKey, String licenseCode) throws RemoteException;

	String updateLicenseInfo(String applicationKey, String licenseCode) throws RemoteException;

	abstract class Stub {

		/**
		 * The service behind any binder: one that refuses.
		 */
		public static LicenseManager asInterface(IBinder binder) {
			return new LicenseManager() {
				@Override
				public String getLicenseInfo(String applicationKey) {
					return null;
				}

				@Override
				public String setLicenseInfo(String applicationKey, String licenseCode) {
					return REFUSED;
				}

				@Override
				public String updateLicenseInfo(String applicationKey, String licenseCode) {
					return REFUSED;
				}
			};
		}
	}
}
