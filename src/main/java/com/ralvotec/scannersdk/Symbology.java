package com.ralvotec.scannersdk;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;

import com.ralvotec.scannerserver.IAIDLService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Properties of one symbology, chosen by CodeID. Support and the property list are fixed at
 * construction.
 */
public class Symbology {
	private static final String AUTHORITY = "com.ralvotec.scannerserver";
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY
			+ "/" + "Property");
	
	private boolean misSupported = false;
	
	private List<Integer> mSupportProperty;
	
	private Context mContext;
	private int mCodeID;
	private IAIDLService mAIDLService;
	
	private Map<Integer, Object> Map;
	
	/**
	 * There are two sources. If BarcodeManager has a shared cursor, its rows are filtered here by
	 * CodeID. Otherwise the content provider is queried. With no rows, or with neither source,
	 * mSupportProperty can stay null and misSupported is false.
	 */
	public Symbology(int CodeID) {
		mCodeID = CodeID;
		// The shared cursor is only iterated here, not closed, and is left past its last row.
		Cursor mCursor = BarcodeManager.getCursor();
		if (mCursor != null) {
			int _CodeID;
			mSupportProperty = new ArrayList<Integer>();
			if (mCursor.getCount() > 0) {
				mCursor.moveToFirst();
				while (!mCursor.isAfterLast()) {
					_CodeID = mCursor.getInt(mCursor.getColumnIndex("CodeID"));
					if (_CodeID == mCodeID) {
						mSupportProperty.add(mCursor.getInt(mCursor
								.getColumnIndex("Property_ID")));
					}
					mCursor.moveToNext();
				}
				Collections.sort(mSupportProperty);
			}
			if (mSupportProperty.size() > 0) {
				misSupported = true;
			} 
		} else {
			// mContext is set only on this branch. Built from the shared cursor, getValue and
			// getStrValue have no provider fallback.
			mContext = BarcodeManager.getContext();
			if (mContext != null) {
				mCursor = mContext.getContentResolver().query(CONTENT_URI, null,
						"CodeID=?", new String[] { String.valueOf(CodeID) },
						null);
				if (mCursor != null && mCursor.getCount() > 0) {
					misSupported = true;
					int _PropertyID;
					mSupportProperty = new ArrayList<Integer>();
					mCursor.moveToFirst();
					while (!mCursor.isAfterLast()) {
						_PropertyID = mCursor.getInt(mCursor
								.getColumnIndex("Property_ID"));
						mSupportProperty.add(_PropertyID);
						mCursor.moveToNext();
					}
					Collections.sort(mSupportProperty);
				}
				if (mCursor != null) {
					mCursor.close();
				}
			}
		}
		// These are snapshots taken at construction. setValue fetches the service again and the
		// getters fetch the map again.
		mAIDLService = BarcodeManager.getIAIDLService();
		Map = BarcodeManager.getMap();
	}
	
  /**
   * check if this symbology is been supported
   * @return  boolean indicate that this symbology is been supported or not. 
   * @exception none    
   */		
	public boolean isSupported(){
		return misSupported;
	}	
	
  /**
   * get support properties
   * @return  the list of properties that could be set to this symbology
   * @exception none    
   */			
	public List<Integer> getSupportProperty(){
		return mSupportProperty;
	}	
	
  /**
   * check the type of value associated with the provided propertyid
   * @param  propertyid 
   *         Sets the property code type to be operated. See documents for detail information about symbology property
   * @return integer type of the value assoicated with the provided propertyid
   *         -1 if failed
   * @exception none    
   */	
	public int getPropertyType(int propertyid) {
		int type = -1;
		// misSupported true implies mSupportProperty is non-null, so contains is reached only on a
		// built list.
		if (misSupported && mSupportProperty.contains(propertyid)) {
			// Without a shared cursor this returns 0, which callers cannot tell from a real type
			// of 0.
			type = 0;
			Cursor mCursor = BarcodeManager.getCursor();
			if (mCursor != null) {
				if (mCursor.getCount() > 0) {
					int _PropertyID;
					mCursor.moveToFirst();
					while (!mCursor.isAfterLast()) {
						_PropertyID = mCursor.getInt(mCursor
								.getColumnIndex("Property_ID"));
						if (_PropertyID == propertyid) {
							break;
						}
						mCursor.moveToNext();
					}
					type = mCursor.getInt(mCursor.getColumnIndex("Value_Type"));
				}
			}
		}
		return type;
	}
	
  /**
   * get maximum value associated with the provided propertyid
   * @param  propertyid 
   *         Sets the property code type to be operated. See documents for detail information about symbology property
   * @return integer maximum value of the value assoicated with the provided propertyid
   *         -1 if failed
   * @exception none    
   */		
	public int getPropertyMax(int propertyid) {
		int value = -1;
		if (misSupported && mSupportProperty.contains(propertyid)) {
			// Returns 0 when no shared cursor exists, and -1 only when the symbology or property
			// is unsupported.
			value = 0;
			Cursor mCursor = BarcodeManager.getCursor();
			if (mCursor != null) {
				if (mCursor.getCount() > 0) {
					int _PropertyID;
					mCursor.moveToFirst();
					while (!mCursor.isAfterLast()) {
						_PropertyID = mCursor.getInt(mCursor
								.getColumnIndex("Property_ID"));
						if (_PropertyID == propertyid) {
							break;
						}
						mCursor.moveToNext();
					}
					value = mCursor.getInt(mCursor.getColumnIndex("Max"));
				}
			}
		}
		return value;
	}	
	
  /**
   * get minimum value associated with the provided propertyid
   * @param  propertyid 
   *         Sets the property code type to be operated. See documents for detail information about symbology property
   * @return integer minimum value of the value assoicated with the provided propertyid
   *         -1 if failed
   * @exception none    
   */	
	public int getPropertyMin(int propertyid) {
		int value = -1;
		if (misSupported && mSupportProperty.contains(propertyid)) {
			// Returns 0 when no shared cursor exists, and -1 only when the symbology or property
			// is unsupported.
			value = 0;
			Cursor mCursor = BarcodeManager.getCursor();
			if (mCursor != null) {
				if (mCursor.getCount() > 0) {
					int _PropertyID;
					mCursor.moveToFirst();
					while (!mCursor.isAfterLast()) {
						_PropertyID = mCursor.getInt(mCursor
								.getColumnIndex("Property_ID"));
						if (_PropertyID == propertyid) {
							break;
						}
						mCursor.moveToNext();
					}
					value = mCursor.getInt(mCursor.getColumnIndex("Min"));
				}
			}
		}
		return value;
	}	
	
  /**
   * get integer value associated with the provided propertyid
   * @param  propertyid 
   *         Sets the property code type to be operated. See documents for detail information about symbology property
   * @return integer value of the value assoicated with the provided propertyid
   *         -1 if failed
   * @exception none    
   */		
	public int getValue(int propertyid) {
		int value = -1;
		// Map entries win over the provider. The provider is read only when the key is absent and
		// mContext is set, and a missing row yields 0.
		if (misSupported) {
			value = 0;
			Cursor cursor = null;
			if (Map == null || !Map.containsKey(propertyid)) {
				if (mContext != null) {
					cursor = mContext.getContentResolver().query(CONTENT_URI,
							new String[] { "Value" }, "Property_ID=?",
							new String[] { String.valueOf(propertyid) }, null);
				}
				if (cursor != null) {
					if (cursor.getCount() > 0) {
						cursor.moveToFirst();
						value = cursor.getInt(cursor.getColumnIndex("Value"));
					}
					cursor.close();
				}
				// The map is taken again after the query, so a later call may find the key in the
				// map.
				Map = BarcodeManager.getMap();
			} else {
				// The map is fetched again before lookup, so the check above used the older
				// snapshot. If the new map lacks the key, 0 is returned.
				Map = BarcodeManager.getMap();
				if (Map.containsKey(propertyid)) {
					value = (Integer) Map.get(propertyid);
				}
			}
		}
		return value;
	}
	
  /**
   * get string value associated with the provided propertyid
   * @param  propertyid 
   *         Sets the property code type to be operated. See documents for detail information about symbology property
   * @return string value of the value assoicated with the provided propertyid
   *         "" if failed
   * @exception none    
   */	
	public String getStrValue(int propertyid) {
		String str = "";
		if (misSupported) {
			if (Map == null || !Map.containsKey(propertyid)) {
				Cursor cursor = null;
				if (mContext != null) {
					cursor = mContext.getContentResolver().query(CONTENT_URI,
							new String[] { "Str_Value" }, "Property_ID=?",
							new String[] { String.valueOf(propertyid) }, null);
				}
				if (cursor != null) {
					if (cursor.getCount() > 0) {
						cursor.moveToFirst();
						str = cursor.getString(cursor.getColumnIndex("Str_Value"));
					}
					cursor.close();
				}
				Map = BarcodeManager.getMap();
			} else {
				Map = BarcodeManager.getMap();
				if (Map.containsKey(propertyid)) {
					// Strings are returned as is and numbers as decimal text. Other types give "".
					Object obj = Map.get(propertyid);
					if (obj instanceof String) {
						str = (String) obj;
					} else if (obj instanceof Number) {
						str = String.valueOf((Integer) obj);
					}
				}
			}
		}
		return str;
	}
	
  /**
   * Set integer value for a property type
   * @param  PropertyID 
   *         Sets the property code type to be operated. See documents for detail information about symbology property
   * @param  value    
   *         Sets the integer value for the given property type
   * @return 0 if successful
   *         -1 if failed
   * @exception none    
   */		
	public int setValue(int PropertyID, int value){
		// Returns 0 once the service takes the value, and -1 when the symbology is unsupported,
		// no service is connected or the remote call fails. PropertyID is not checked against
		// getSupportProperty.
		int state = -1;
		if (misSupported) {
			mAIDLService = BarcodeManager.getIAIDLService();
			if (mAIDLService != null){
				try {
					mAIDLService.setproperty(PropertyID, value);
					state = 0;
					// Refreshes the shared map so later getValue calls see the value just set.
					BarcodeManager.updateMap();
				} catch (RemoteException e){
					e.printStackTrace();
				}
			}
		}
		return state;
	}
	
  /**
   * Set string value for a property type
   * @param  PropertyID 
   *         Sets the property code type to be operated. See documents for detail information about symbology property
   * @param  value    
   *         Sets the string value for the given property type
   * @return 0 if successful
   *         -1 if failed
   * @exception none    
   */		
	public int setStrValue(int PropertyID, String value){
		// Same return rule as setValue: 0 once the service takes the value, and -1 otherwise.
		int state = -1;
		if (misSupported) {
			mAIDLService = BarcodeManager.getIAIDLService();
			if (mAIDLService != null){
				try {
					mAIDLService.setpropertyStr(PropertyID, value);
					state = 0;
					BarcodeManager.updateMap();
				} catch (RemoteException e){
					e.printStackTrace();
				}
			}
		}
		return state;
	}	
}
