/*
 * Holds one regular measurement's battery voltage, pressure, humidity, temperature, time and event
 * type, with getters and setters, a JSON export and Parcelable support. The parcel form writes
 * time as epoch milliseconds with -1 standing for null, and the Parcel constructor reverses each
 * write in the same order.
 */
package jp.co.cylano.sensor.tdl110.model.wrap;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class RegularWrapper implements Parcelable {

    private float batteryVoltage;
    private int pressure;
    private int humidity;
    private float temperature;
    private Date time;
    private String eventType;

    public RegularWrapper() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * time must be set first because it is dereferenced; it is written as a string of
     * milliseconds. The event type written is a fixed label rather than the eventType field, and
     * pressure is left out. A NaN or infinite voltage or temperature makes org.json throw
     * JSONException, which is caught, and the method then returns null.
     */
    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("time", time.getTime() + "");
            jsonObject.put("eventType", "Regular measurement");
            jsonObject.put("batteryVoltage", batteryVoltage);
            jsonObject.put("humidity", humidity);
            jsonObject.put("temperature", temperature);
            return jsonObject;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public float getBatteryVoltage() {
        return batteryVoltage;
    }

    public void setBatteryVoltage(float batteryVoltage) {
        this.batteryVoltage = batteryVoltage;
    }

    public int getPressure() {
        return pressure;
    }

    public void setPressure(int pressure) {
        this.pressure = pressure;
    }

    public int getHumidity() {
        return humidity;
    }

    public void setHumidity(int humidity) {
        this.humidity = humidity;
    }

    public float getTemperature() {
        return temperature;
    }

    public void setTemperature(float temperature) {
        this.temperature = temperature;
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
        dest.writeFloat(this.batteryVoltage);
        dest.writeInt(this.pressure);
        dest.writeInt(this.humidity);
        dest.writeFloat(this.temperature);
        // A null time is written as -1, so the long slot is always present for the reader.
        dest.writeLong(time != null ? time.getTime() : -1);
        dest.writeString(this.eventType);
    }

    protected RegularWrapper(Parcel in) {
        this.batteryVoltage = in.readFloat();
        this.pressure = in.readInt();
        this.humidity = in.readInt();
        this.temperature = in.readFloat();
        long tmpTime = in.readLong();
        // -1 restores a null time; any other value becomes a Date at those milliseconds.
        this.time = tmpTime == -1 ? null : new Date(tmpTime);
        this.eventType = in.readString();
    }

    public static final Creator<RegularWrapper> CREATOR = new Creator<RegularWrapper>() {
        @Override
        public RegularWrapper createFromParcel(Parcel source) {
            return new RegularWrapper(source);
        }

        @Override
        public RegularWrapper[] newArray(int size) {
            return new RegularWrapper[size];
        }
    };
}
