/*
 * Holds one tilt value with its time and event type for JSON export and for passing between
 * Android components as a Parcelable. Tilt, then time in milliseconds (-1 for null), then type are
 * written and read back in the same order.
 */
package jp.co.cylano.sensor.tdl110.model.wrap;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class TiltWrapper implements Parcelable {

    private float tilt;
    private Date time;
    private String eventType;

    public TiltWrapper() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * time must not be null here; it is written as a string of milliseconds under a fixed "Tilt
     * event" label rather than the eventType field. A NaN or infinite tilt makes put throw
     * JSONException, and the method then returns null.
     */
    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("time", time.getTime() + "");
            jsonObject.put("eventType", "Tilt event");
            jsonObject.put("tilt", tilt);

            return jsonObject;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public float getTilt() {
        return tilt;
    }

    public void setTilt(float tilt) {
        this.tilt = tilt;
    }

    public Date getTime() {
        return time;
    }

    public void setTime(Date time) {
        this.time = time;
    }

    public String getEventType() {
        return eventType;
    }

    public void setEventType(String eventType) {
        this.eventType = eventType;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(this.tilt);
        // Writing -1 for a null time keeps the number of parcel slots fixed for the reader.
        dest.writeLong(time != null ? time.getTime() : -1);
        dest.writeString(this.eventType);
    }

    protected TiltWrapper(Parcel in) {
        this.tilt = in.readFloat();
        long tmpTime = in.readLong();
        this.time = tmpTime == -1 ? null : new Date(tmpTime);
        this.eventType = in.readString();
    }

    public static final Creator<TiltWrapper> CREATOR = new Creator<TiltWrapper>() {
        @Override
        public TiltWrapper createFromParcel(Parcel source) {
            return new TiltWrapper(source);
        }

        @Override
        public TiltWrapper[] newArray(int size) {
            return new TiltWrapper[size];
        }
    };
}
