/*
 * Callback interface called with each CommScanner that connects in while accept mode runs.
 */
package com.mellerix.scannersdk.Listener;

import com.mellerix.scannersdk.Common.CommScanner;

/**
 * Listener for scanners that connect to this device (accept mode).
 */
public interface ScannerAcceptStatusListener {
    void onScannerAcceptStatusChanged(CommScanner scanner);
}
