/*
 * Carries three strings, main name, sub name and value, across Android Parcels. The private Parcel
 * constructor must read the strings in the same order writeToParcel writes them, because Parcel
 * values are positional. The static CREATOR is what the Android framework uses to rebuild
 * instances.
 */
package jp.co.cylano.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class PopupData implements Parcelable{
	private String main_name;
	
	private String sub_name;
	
	public String getMain_name()
	{
		return main_name;
	}
	public void setMain_name(String main_name)
	{
		this.main_name = main_name;
	}
	public String getSub_name()
	{
		return sub_name;
	}
	public void setSub_name(String sub_name)
	{
		this.sub_name = sub_name;
	}
	public String getValue()
	{
		return value;
	}
	public void setValue(String value)
	{
		this.value = value;
	}
	private String value;
	private PopupData(Parcel v) {
		main_name = v.readString();
		sub_name = v.readString();
		value = v.readString();
	}
	public PopupData() {
	}
	@Override
	public int describeContents()
	{
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeString(main_name);
		dest.writeString(sub_name);
		dest.writeString(value);
	}
	 
	/**
	 * Matches another PopupData with the same non-null main_name, or a String equal to main_name.
	 * sub_name and value are ignored, and a null main_name on either side never matches.
	 */
	@Override
    public boolean equals(Object obj) {
    	if(obj instanceof PopupData){
    		if(((PopupData) obj).getMain_name() != null && ((PopupData) obj).getMain_name().equals(this.getMain_name())){
    			return true;
    		}
    	}
    	if(obj instanceof String){
    		if(((String) obj).equals(this.getMain_name())){
    			return true;
    		}
    	}
		return false;
    }
 
	static public final Parcelable.Creator<PopupData> CREATOR = new Parcelable.Creator<PopupData>() {
		@Override
		public PopupData createFromParcel(Parcel v) {
			return new PopupData(v);
		}
		@Override
		public PopupData[] newArray(int size)
		{
			return new PopupData[size];
		}
	};	
}
