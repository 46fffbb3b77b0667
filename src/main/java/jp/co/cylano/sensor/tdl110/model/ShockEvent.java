/*
 * Decodes a shock record from a mutable list of byte values into a period and a shock value, and
 * supports Parcel round trips and value equality.
 */
package jp.co.cylano.sensor.tdl110.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class ShockEvent implements Parcelable {
    public final int period;
    public final float shock;

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The count is multiplied by 16 to give the period. The raw value is scaled by 16/250 and
     * rounded to one decimal place, so value 100 gives 100 * 10 * 16 / 250 = 64, stored as 6.4.
     */
    private ShockEvent(int period, int value) {
        this.period = period * 16;

        int multipVal = 10;
        shock = Math.round(value * multipVal * 16 / 250f) / (float) multipVal;
    }

    public static ShockEvent parse(List<Integer> bytes) {
        // Drops the leading byte, reads a two-byte count, takes the raw value through
        // ByteUtils.takeFirstInt and then removes two more bytes from the front.
        bytes.remove(0);
        ShockEvent shockEvent = new ShockEvent(parseCount(bytes), ByteUtils.takeFirstInt(bytes));

        bytes.remove(0);
        bytes.remove(0);

        return shockEvent;
    }

    private static int parseCount(List<Integer> bytes) {
        int b1 = bytes.remove(0);
        int b2 = bytes.remove(0);
        // The count is little-endian: bytes 0x10, 0x01 give 0x0110 = 272, so the period becomes
        // 272 * 16 = 4352.
        return (b2 << 8) + b1;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ShockEvent that = (ShockEvent) o;

        if (period != that.period) return false;
        if (Float.compare(that.shock, shock) != 0) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = period;
        result = 31 * result + (shock != +0.0f ? Float.floatToIntBits(shock) : 0);
        return result;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.period);
        dest.writeFloat(this.shock);
    }

    public static final Parcelable.Creator<ShockEvent> CREATOR = new Parcelable.Creator<ShockEvent>() {
        @Override
        public ShockEvent createFromParcel(Parcel source) {
            return new ShockEvent(source);
        }

        @Override
        public ShockEvent[] newArray(int size) {
            return new ShockEvent[size];
        }
    };

    protected ShockEvent(Parcel in) {
        this.period = in.readInt();
        this.shock = in.readFloat();
    }
}
