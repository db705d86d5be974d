/*
 * Checked exception for RFID operations whose message and code both come from one ErrorCode, so
 * callers can branch on getErrorCode instead of parsing the message.
 */
package com.mellerix.scannersdk.RFID;

import com.mellerix.scannersdk.Exception.ErrorCode;

/**
 * Exception that carries an {@link ErrorCode}.
 */
public class RFIDException extends Exception {
    /**
     * Error code.
     */
    private final ErrorCode errorCode;

    /**
     * Constructor.
     * @param errorCode error code
     */
    public RFIDException(ErrorCode errorCode) {
        // The message is taken from the code, so a null errorCode throws a NullPointerException
        // here before the field is set.
        super(errorCode.getErrorMessage());
        this.errorCode = errorCode;
    }

    /**
     * Get the error code.
     * @return error code
     */
    public ErrorCode getErrorCode() {
        return errorCode;
    }
}
