/*
 * Callback interface for barcode data: an implementation gets the CommScanner that read the codes
 * and the event that holds them.
 */
package com.mellerix.scannersdk.Listener;

import com.mellerix.scannersdk.Barcode.BarcodeDataReceivedEvent;
import com.mellerix.scannersdk.Common.CommScanner;

/**
 * Delegate that receives barcode data.
 */
public interface BarcodeDataDelegate {
    void onBarcodeDataReceived(CommScanner scanner, BarcodeDataReceivedEvent event);
}
