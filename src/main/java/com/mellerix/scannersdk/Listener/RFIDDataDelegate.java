/*
 * Callback interface for RFID tag data: an implementation gets the CommScanner and the event that
 * holds the tags read.
 */
package com.mellerix.scannersdk.Listener;

import com.mellerix.scannersdk.Common.CommScanner;
import com.mellerix.scannersdk.RFID.RFIDDataReceivedEvent;

/**
 * Delegate that receives RFID tag data.
 */
public interface RFIDDataDelegate {
    void onRFIDDataReceived(CommScanner scanner, RFIDDataReceivedEvent event);
}
