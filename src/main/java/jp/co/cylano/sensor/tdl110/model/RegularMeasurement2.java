/*
 * Parses one measurement record from the front of a byte list and removes it: an annotation byte
 * carrying the light direction, then three AxisSample readings of three bytes each, ten entries in
 * all. equals and hashCode compare the three samples null-safely and the direction by identity,
 * which is enough for enum constants.
 */
package jp.co.cylano.sensor.tdl110.model;

import java.util.List;

public class RegularMeasurement2 {
    public AxisSample first;
    public AxisSample second;
    public AxisSample third;

    public LightDirection direction;

    public RegularMeasurement2(
            AxisSample first,
            AxisSample second,
            AxisSample third,
            LightDirection direction
    ) {
        this.first = first;
        this.second = second;
        this.third = third;

        this.direction = direction;
    }

    public static RegularMeasurement2 parse(List<Integer> unreadData) {
        // Must run before the removal below, because fromBits only peeks at index 0.
        LightDirection direction = LightDirection.fromBits(unreadData);


        unreadData.remove(0); //event annotation

        // Each read removes three entries, so the samples come from bytes 1-3, 4-6 and 7-9 of the
        // record.
        AxisSample firstSample = AxisSample.read(unreadData);
        AxisSample secondSample = AxisSample.read(unreadData);
        AxisSample thirdSample = AxisSample.read(unreadData);

        return new RegularMeasurement2(firstSample, secondSample, thirdSample, direction);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        RegularMeasurement2 that = (RegularMeasurement2) o;

        if (first != null ? !first.equals(that.first) : that.first != null) return false;
        if (second != null ? !second.equals(that.second) : that.second != null) return false;
        if (third != null ? !third.equals(that.third) : that.third != null) return false;
        return direction == that.direction;

    }

    @Override
    public int hashCode() {
        int result = first != null ? first.hashCode() : 0;
        result = 31 * result + (second != null ? second.hashCode() : 0);
        result = 31 * result + (third != null ? third.hashCode() : 0);
        result = 31 * result + (direction != null ? direction.hashCode() : 0);
        return result;
    }
}
