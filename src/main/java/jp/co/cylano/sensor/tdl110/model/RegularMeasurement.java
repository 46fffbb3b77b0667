/*
 * Decodes a regular measurement from five packed bytes at the front of a mutable list and removes
 * them. The four helpers run in Java's left-to-right argument order. Each helper reads the two
 * front bytes but removes only one, so neighbouring fields share a byte; the last helper removes
 * both. The class also supports Parcel round trips and value equality.
 */
package jp.co.cylano.sensor.tdl110.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RegularMeasurement implements Parcelable {
    @SerializedName("batteryVoltage") public final float batteryVoltage;
    @SerializedName("pressure") public final int pressure;
    @SerializedName("humidity") public final int humidity;
    @SerializedName("temperature") public final float temperature;

    private RegularMeasurement(float batteryVoltage, int pressure, int humidity, float temperature) {
        this.batteryVoltage = batteryVoltage;
        this.pressure = pressure;
        this.humidity = humidity;
        this.temperature = temperature;
    }

    public static RegularMeasurement parse(List<Integer> bytes) {
        return new RegularMeasurement(
                parseBatteryVoltage(bytes),
                parsePressure(bytes),
                parseHumidity(bytes),
                parseTemperature(bytes)
        );
    }

    /**
     * The voltage is the low two bits of the front byte plus the high nibble of the next byte in
     * sixteenths: 0x03, 0x80 gives 3 + 8/16 = 3.5.
     */
    private static float parseBatteryVoltage(List<Integer> bytes) {
        int integerPartByte = bytes.get(0);
        int firstFractionValue = bytes.get(1) >> 4;

        bytes.remove(0);
        return (integerPartByte & 0x3) + (firstFractionValue / 16f);
    }

    /**
     * Builds a 10-bit value. Bits 3..2 of the front byte become bits 9..8, its bits 1..0 become
     * bits 7..6, and the top six bits of the next byte fill bits 5..0. So 0x8F, 0xA4 gives 768 +
     * (0xC0 | 0x29) = 1001.
     */
    private static int parsePressure(List<Integer> bytes) {
        int higherBitsByte = bytes.get(0) >> 2;
        byte lastTwoBits_ = (byte) ((bytes.get(0)) << 6);
        int lowerBitsByte = bytes.get(1);

        bytes.remove(0);
        return ((higherBitsByte & 0x3) << 8) + ((lastTwoBits_ & 0xff) | (lowerBitsByte >> 2)); //Divide the second byte by 4
    }

    // Raw value is counted in half steps
    private static int parseHumidity(List<Integer> bytes) {
        // The low two bits of the front byte become bits 7..6 and the top six bits of the next
        // byte become bits 5..0; the result is halved and truncated, so 0xA4, 0xA5 gives 41 * 0.5
        // = 20.5, stored as 20.
        byte mask = (byte) (bytes.get(0) << 6);
        int secondByte = bytes.get(1);

        bytes.remove(0);
        return (int) ((mask & 0xff | secondByte >> 2) * 0.5f);
    }

    private static float parseTemperature(List<Integer> bytes) {
        int byte3 = bytes.get(0);
        int byte4 = bytes.get(1);
        float temperatureInDegreeHalfSteps = bytes.get(1) & 0x7;

        // The whole degrees are ((low two bits of byte 3) << 5 | byte 4 >> 3) - 40, plus 0.125 for
        // each step in the low three bits of byte 4. So 0xA5, 0x6B gives (32 | 13) - 40 + 3 *
        // 0.125 = 5.375, which is rounded to 5.5.
        float temperature = ((((byte3 & 0x3) << 6) >> 1 | byte4 >> 3) - 40) + (12.5f * temperatureInDegreeHalfSteps) / 100;

        bytes.remove(0);
        bytes.remove(0);
        // Round temperature to nearest value in degree half steps.
        return Math.round(temperature * 2) / 2f;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        RegularMeasurement that = (RegularMeasurement) o;

        if (Float.compare(that.batteryVoltage, batteryVoltage) != 0) return false;
        if (pressure != that.pressure) return false;
        if (humidity != that.humidity) return false;
        if (Float.compare(that.temperature, temperature) != 0) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = (batteryVoltage != +0.0f ? Float.floatToIntBits(batteryVoltage) : 0);
        result = 31 * result + pressure;
        result = 31 * result + humidity;
        result = 31 * result + (temperature != +0.0f ? Float.floatToIntBits(temperature) : 0);
        return result;
    }

    /**
     * The field order here must match the Parcel constructor, which reads the same four values
     * back in the same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(this.batteryVoltage);
        dest.writeInt(this.pressure);
        dest.writeInt(this.humidity);
        dest.writeFloat(this.temperature);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<RegularMeasurement> CREATOR = new Parcelable.Creator<RegularMeasurement>() {
        @Override
        public RegularMeasurement createFromParcel(Parcel source) {
            return new RegularMeasurement(source);
        }

        @Override
        public RegularMeasurement[] newArray(int size) {
            return new RegularMeasurement[size];
        }
    };

    protected RegularMeasurement(Parcel in) {
        this.batteryVoltage = in.readFloat();
        this.pressure = in.readInt();
        this.humidity = in.readInt();
        this.temperature = in.readFloat();
    }
}
