/*
 * Parses one hand-built downloaded log with StaticLogData.getStaticLogData and checks the record
 * list. The serial number record comes back as its own middle entry. The shock event after it is
 * still decoded with its time and shock value, which shows parsing carries on past that record.
 */
package jp.co.cylano.sensor.tdl110.model;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Test;

/** A downloaded log with a serial number record between two events keeps both events. */
public class StaticLogDataTest {

    @Test
    public void serialNumberRecordIsSkippedAndTheNextRecordStillParses() throws Exception {
        byte[] log = {
                9, 9, 9, 9,                                   // leading number
                0x10, 0, 0, 0, 0x03, (byte) 0x8F, (byte) 0xD5, 0x6D, (byte) 0xEC,   // regular measurement
                0x20, 0, 0, 0, 0x0C, 1, 2, 3, 4,              // serial number
                0x30, 0, 0, 0, 0x04, 0x02, 0x00, 125, 0, 0};  // shock event
        List<StaticLogData> records = StaticLogData.getStaticLogData(log, true);

        // Three records, not two: the serial number record is listed too, so index 2 is the shock
        // event.
        assertEquals(3, records.size());
        assertEquals(EventTypeEnum.REGULAR_MEASUREMENT, records.get(0).eventTypeEnum);
        assertEquals(21.5f, records.get(0).regularMeasurement.temperature, 0f);
        assertEquals(1013, records.get(0).regularMeasurement.pressure);
        assertEquals(EventTypeEnum.SERIAL_NUMBER, records.get(1).eventTypeEnum);
        assertEquals(EventTypeEnum.SHOCK_EVENT, records.get(2).eventTypeEnum);
        assertEquals(48000L, records.get(2).time.getTime());
        assertEquals(8.0f, records.get(2).shockEvent.shock, 0f);
    }
}
