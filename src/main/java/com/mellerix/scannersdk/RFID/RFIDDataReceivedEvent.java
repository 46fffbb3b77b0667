/*
 * Wraps the tag records of one received packet; the getter returns the very list the constructor
 * was given, so later changes to that list show through.
 */
package com.mellerix.scannersdk.RFID;

import java.util.List;

/** The tags of one received packet. */
public class RFIDDataReceivedEvent {
    private final List<RFIDData> rfidData;

    public RFIDDataReceivedEvent(List<RFIDData> rfidData) {
        this.rfidData = rfidData;
    }

    public List<RFIDData> getRFIDData() {
        return rfidData;
    }
}
