/*
 * Holds one shock value with its time and event type, exports it to JSON and passes it between
 * Android components as a Parcelable. The parcel holds shock, then time in milliseconds (-1 for
 * null), then type, and the Parcel constructor reads them back in that order.
 */
package jp.co.cylano.sensor.tdl110.model.wrap;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class ShockWrapper implements Parcelable {

    private float shock;
    private Date time;
    private String eventType;

    public ShockWrapper() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Needs time to be set, because it is dereferenced. The eventType field is not used here; the
     * label is fixed. A NaN or infinite shock makes put throw JSONException, which is caught, so
     * the method returns null.
     */
    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("time", time.getTime() + "");
            jsonObject.put("eventType", "Shock event");
            jsonObject.put("shock", shock);

            return jsonObject;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public float getShock() {
        return shock;
    }

    public void setShock(float shock) {
        this.shock = shock;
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
        dest.writeFloat(this.shock);
        dest.writeLong(time != null ? time.getTime() : -1);
        dest.writeString(this.eventType);
    }

    protected ShockWrapper(Parcel in) {
        this.shock = in.readFloat();
        long tmpTime = in.readLong();
        // -1 marks a time that was null when written.
        this.time = tmpTime == -1 ? null : new Date(tmpTime);
        this.eventType = in.readString();
    }

    public static final Creator<ShockWrapper> CREATOR = new Creator<ShockWrapper>() {
        @Override
        public ShockWrapper createFromParcel(Parcel source) {
            return new ShockWrapper(source);
        }

        @Override
        public ShockWrapper[] newArray(int size) {
            return new ShockWrapper[size];
        }
    };
}
