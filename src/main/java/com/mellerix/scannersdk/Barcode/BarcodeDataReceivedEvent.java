/*
 * Wraps a list of barcode records for a data delegate; the list is kept and returned as passed in,
 * not copied.
 */
package com.mellerix.scannersdk.Barcode;

import java.util.List;

/**
 * Event for barcode data received from the scanner.
 */
public class BarcodeDataReceivedEvent {
    private final List<BarcodeData> barcodeData;

    /**
     * Constructor.
     */
    public BarcodeDataReceivedEvent(List<BarcodeData> barcodeData) {
        this.barcodeData = barcodeData;
    }

    /**
     * @return barcodeData
     */
    public List<BarcodeData> getBarcodeData() {
        return barcodeData;
    }
}
