/*
 * Immutable pair of a key and its new status, for example TRIGGER with PRESS or RELEASE. Both
 * fields are final and set only by the constructor.
 */
package com.mellerix.scannersdk.Common;

import com.mellerix.scannersdk.Const.CommConst;

/**
 * Event for a change of a scanner key's status.
 */
public class CommKeyStatusChangedEvent {
    private final CommConst.ScannerKeyName keyName;
    private final CommConst.ScannerKeyStatus keyStatus;

    /**
     * Constructor.
     */
    public CommKeyStatusChangedEvent(CommConst.ScannerKeyName keyName, CommConst.ScannerKeyStatus keyStatus) {
        this.keyName = keyName;
        this.keyStatus = keyStatus;
    }

    /**
     * @return keyName
     */
    public CommConst.ScannerKeyName getKeyName() {
        return keyName;
    }

    /**
     * @return keyStatus
     */
    public CommConst.ScannerKeyStatus getKeyStatus() {
        return keyStatus;
    }
}
