/*
 * Splits a downloaded log buffer into timestamped records. getStaticLogData copies the bytes into
 * a LinkedList of unsigned values and repeatedly reads a 4-byte little-endian seconds timestamp
 * and a type code. It then hands the rest of the list to the parser for that type, which consumes
 * that record's bytes. Each record keeps the time, the type and only the one event field that
 * matches that type.
 */
package jp.co.cylano.sensor.tdl110.model;

import android.util.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class StaticLogData {
    private static final String TAG = StaticLogData.class.getSimpleName();

    public Date time;

    public EventTypeEnum eventTypeEnum;

    public RegularMeasurement regularMeasurement;
    public ShockEvent shockEvent;
    public TiltEvent tiltEvent;
    public OfflineStatusEvent statusEvent;

    private StaticLogData(Date time) {
        this.time = time;
    }

    public static List<StaticLogData> getStaticLogData(byte[] allData, boolean skipInitialNumber) throws LogParseException {

        // Null or empty input gives null rather than an empty list.
        if (allData == null || allData.length == 0) {
            return null;
        }

        final List<StaticLogData> parsed = new ArrayList<>();

        // A LinkedList keeps the repeated removals at index 0 cheap.
        LinkedList<Integer> data = new LinkedList<>();
        for (byte b : allData) {
            data.add(0xFF & b);
        }

        //skip the leading 4-byte value
        if (skipInitialNumber) {
            for (int i = 0; i < 4; i++) {
                data.remove(0);
            }
        }

        //parsing format header size is 5 bytes
        while (data.size() >= 5) {
            long rawTime = ByteUtils.takeLittleEndianLong(data);
            // Seconds to milliseconds: a raw value of 10000 becomes 10,000,000 ms after the epoch.
            Date time = new Date(rawTime * 1000);

            StaticLogData staticLogData = new StaticLogData(time);

            // The type code sits in the upper six bits of the byte after the timestamp; this only
            // peeks at that byte and leaves it for the event parser to remove.
            EventTypeEnum eventTypeEnum = EventTypeEnum.fromCode(data.get(0) >> 2);
            staticLogData.eventTypeEnum = eventTypeEnum;

            // An unrecognised type ends parsing and returns the records gathered so far instead of
            // failing.
            if (eventTypeEnum == null) {
                return parsed;
            }

            //event time of 0 can only be for status events
            if (time.getTime() == 0 && eventTypeEnum != EventTypeEnum.STATUS_EVENT) {
                logDebug(TAG, "Time stamp zero for non-status event. Terminating parsing.");
                return parsed;
            }

            switch (eventTypeEnum) {
                case REGULAR_MEASUREMENT:
                    RegularMeasurement regularMeasurement = RegularMeasurement.parse(data);
                    staticLogData.regularMeasurement = regularMeasurement;

                    break;
                case SHOCK_EVENT:
                    ShockEvent shockEvent = ShockEvent.parse(data);
                    staticLogData.shockEvent = shockEvent;

                    break;
                case TILT_EVENT:
                    TiltEvent tiltEvent = TiltEvent.parse(data);
                    staticLogData.tiltEvent = tiltEvent;

                    break;
                case SERIAL_NUMBER:
                    //skip the 5 bytes of this record
                    for (int i = 0; i < 5; i++) {
                        data.remove(0);
                    }

                    break;
                case STATUS_EVENT:
                    staticLogData.statusEvent = OfflineStatusEvent.parse(data);

                    break;
            }

            parsed.add(staticLogData);

        }

        return parsed;
    }

    /**
     * Writes only when the tag is loggable at DEBUG, so these messages stay silent unless that
     * level is enabled for the tag.
     */
    public static void logDebug(String tag, String msg) {
        if (Log.isLoggable(tag, Log.DEBUG)) {
            Log.d(tag, msg);
        }
    }

    static class LogParseException extends Exception {
    }
}
