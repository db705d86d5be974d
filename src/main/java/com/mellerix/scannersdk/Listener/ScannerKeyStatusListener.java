/*
 * Callback interface for key changes: an implementation gets the CommScanner and an event naming
 * the key and whether it was pressed or released.
 */
package com.mellerix.scannersdk.Listener;

import com.mellerix.scannersdk.Common.CommKeyStatusChangedEvent;
import com.mellerix.scannersdk.Common.CommScanner;

/**
 * Listener for changes of the scanner's key status.
 */
public interface ScannerKeyStatusListener {
    void onScannerKeyStatusChanged(CommScanner scanner, CommKeyStatusChangedEvent event);
}
