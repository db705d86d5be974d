/*
 * Carries the list of tags read to RFIDDataDelegate listeners, keeping a final reference to the
 * list given to the constructor.
 */
package com.mellerix.scannersdk.RFID;

import java.util.List;

/**
 * Event for RFID tag data received from the scanner.
 */
public class RFIDDataReceivedEvent {
    private final List<RFIDData> rfidData;

    /**
     * Constructor.
     */
    public RFIDDataReceivedEvent(List<RFIDData> rfidData) {
        // The list is stored without a copy, so later changes by whoever built it show through
        // getRFIDData, and a null list comes back as null.
        this.rfidData = rfidData;
    }

    /**
     * @return rfidData
     */
    public List<RFIDData> getRFIDData() {
        return rfidData;
    }
}
