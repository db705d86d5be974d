/*
 * Immutable holder of one ScannerStatus value, such as CLAIMED or CLOSE_WAIT, set by the
 * constructor and read through getStatus.
 */
package com.mellerix.scannersdk.Common;

import com.mellerix.scannersdk.Const.CommConst;

/**
 * Event for a change of the scanner's connection status.
 */
public class CommStatusChangedEvent {
    private final CommConst.ScannerStatus status;

    /**
     * Constructor.
     */
    public CommStatusChangedEvent(CommConst.ScannerStatus status) {
        this.status = status;
    }

    /**
     * @return status
     */
    public CommConst.ScannerStatus getStatus() {
        return status;
    }
}
