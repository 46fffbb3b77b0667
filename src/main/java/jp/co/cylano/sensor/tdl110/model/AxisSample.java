/*
 * Holds one three-axis reading decoded from sign-and-magnitude bytes. read decodes the first three
 * list entries as x, y and z and removes them, so repeated calls walk through a byte stream in
 * order. The values also pass between Android components: the Parcel constructor, reached through
 * CREATOR, must read the ints in the same x, y, z order that writeToParcel writes them.
 */
package jp.co.cylano.sensor.tdl110.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class AxisSample implements Parcelable {
    public final int x;
    public final int y;
    public final int z;

    private AxisSample(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /**
     * Bit 7 is the sign and bits 0-6 are the magnitude, so 0x85 gives -5, 0x05 gives 5 and 0x80
     * gives 0.
     */
    private static int decodeAxis(Integer encodedAxis) {
        boolean negative = (encodedAxis & 0x80) != 0;
        int value = encodedAxis & 0x7f;

        return negative ? value * -1 : value;
    }

    /**
     * Needs a mutable list with at least three entries; removing them after decoding leaves the
     * next field at index 0 for the caller.
     */
    public static AxisSample read(List<Integer> data) {
        int x = decodeAxis(data.get(0));
        int y = decodeAxis(data.get(1));
        int z = decodeAxis(data.get(2));

        //0,1,2 are erased
        for (int i = 0; i <= 2; i++) {
            data.remove(0);
        }

        return new AxisSample(x, y, z);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AxisSample that = (AxisSample) o;

        if (x != that.x) return false;
        if (y != that.y) return false;
        return z == that.z;

    }

    @Override
    public int hashCode() {
        int result = x;
        result = 31 * result + y;
        result = 31 * result + z;
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.x);
        dest.writeInt(this.y);
        dest.writeInt(this.z);
    }

    protected AxisSample(Parcel in) {
        this.x = in.readInt();
        this.y = in.readInt();
        this.z = in.readInt();
    }

    public static final Parcelable.Creator<AxisSample> CREATOR = new Parcelable.Creator<AxisSample>() {
        @Override
        public AxisSample createFromParcel(Parcel source) {
            return new AxisSample(source);
        }

        @Override
        public AxisSample[] newArray(int size) {
            return new AxisSample[size];
        }
    };
}
