/*
 * Represents a tilt record: two axis readings followed by a tilt value and a duration, parsed from
 * the front of an unsigned byte list and passed between Android components as a Parcelable. parse
 * consumes nine entries in all: the type byte, three for each reading, and one each for tilt and
 * duration.
 */
package jp.co.cylano.sensor.tdl110.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class TiltEvent implements Parcelable {
    AxisSample firstReading;
    AxisSample secondReading;

    public int tilt;
    public int duration;

    private TiltEvent(AxisSample firstReading, AxisSample secondReading, int tilt, int duration) {
        this.firstReading = firstReading;
        this.secondReading = secondReading;
        this.tilt = tilt;
        this.duration = duration;
    }

    public static TiltEvent parse(List<Integer> data) {
        // Drops the leading type byte, which the log parser leaves in place.
        data.remove(0);

        AxisSample firstReading = AxisSample.read(data);
        AxisSample secondReading = AxisSample.read(data);

        // Tilt and duration take one entry each, so with masked input each ranges from 0 to 255.
        int tilt = ByteUtils.takeFirstInt(data);
        int duration = ByteUtils.takeFirstInt(data);

        return new TiltEvent(firstReading,
                secondReading,
                tilt,
                duration);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        TiltEvent tiltEvent = (TiltEvent) o;

        if (tilt != tiltEvent.tilt) return false;
        if (duration != tiltEvent.duration) return false;
        if (firstReading != null ? !firstReading.equals(tiltEvent.firstReading) : tiltEvent.firstReading != null)
            return false;
        return secondReading != null ? secondReading.equals(tiltEvent.secondReading) : tiltEvent.secondReading == null;

    }

    @Override
    public int hashCode() {
        // Null readings hash as 0, which matches equals treating two null readings as equal.
        int result = firstReading != null ? firstReading.hashCode() : 0;
        result = 31 * result + (secondReading != null ? secondReading.hashCode() : 0);
        result = 31 * result + tilt;
        result = 31 * result + duration;
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel constructor reads these four values back in this same order; changing one
        // side without the other misreads every field.
        dest.writeParcelable(this.firstReading, flags);
        dest.writeParcelable(this.secondReading, flags);
        dest.writeInt(this.tilt);
        dest.writeInt(this.duration);
    }

    /**
     * Leaves both readings null and tilt and duration at 0.
     */
    public TiltEvent() {
    }

    protected TiltEvent(Parcel in) {
        // AxisSample's class loader lets the Parcel find the AxisSample CREATOR.
        this.firstReading = in.readParcelable(AxisSample.class.getClassLoader());
        this.secondReading = in.readParcelable(AxisSample.class.getClassLoader());
        this.tilt = in.readInt();
        this.duration = in.readInt();
    }

    public static final Parcelable.Creator<TiltEvent> CREATOR = new Parcelable.Creator<TiltEvent>() {
        @Override
        public TiltEvent createFromParcel(Parcel source) {
            return new TiltEvent(source);
        }

        @Override
        public TiltEvent[] newArray(int size) {
            return new TiltEvent[size];
        }
    };
}
