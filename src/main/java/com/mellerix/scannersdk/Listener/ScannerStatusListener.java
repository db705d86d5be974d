/*
 * Callback interface for connection status changes: an implementation gets the CommScanner and the
 * event describing the new status.
 */
package com.mellerix.scannersdk.Listener;

import com.mellerix.scannersdk.Common.CommScanner;
import com.mellerix.scannersdk.Common.CommStatusChangedEvent;

/**
 * Listener for changes of the scanner's connection status.
 */
public interface ScannerStatusListener {
    void onScannerStatusChanged(CommScanner scanner, CommStatusChangedEvent event);
}
