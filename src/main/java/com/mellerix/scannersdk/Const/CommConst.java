/*
 * Holds the SPP UUID and the enums that the communication classes and events pass around. The
 * enums carry no values, so only their names and declaration order (ordinal) tell them apart.
 */
package com.mellerix.scannersdk.Const;

import java.util.UUID;

/**
 * Constants and enums shared by the communication classes.
 */
public class CommConst {
    /**
     * UUID of the serial port profile (SPP).
     */
    public static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    /**
     * Scanner status.
     */
    public enum ScannerStatus {
        /**
         * Reported through CommStatusChangedEvent.
         */
        CLAIMED,
        CLOSED,
        CLOSE_WAIT,
        UNKNOWN
    }

    /**
     * Scanner key name.
     */
    public enum ScannerKeyName {
        /**
         * Used together with ScannerKeyStatus in CommKeyStatusChangedEvent.
         */
        TRIGGER
    }

    /**
     * Scanner key status.
     */
    public enum ScannerKeyStatus {
        RELEASE,
        PRESS
    }

    /**
     * Remaining battery capacity.
     */
    public enum CommBattery {
        UNDER10,
        UNDER40,
        OVER40
    }

    /**
     * Buzzer type.
     */
    public enum CommBuzzerType {
        B1,
        B2,
        B3
    }

    /**
     * Parameters to initialize.
     */
    public enum CommInitType {
        COMM_PARAMS,
        BT_PARAMS,
        RFID_PARAMS,
        ALL_PARAMS,
        BARCODE_PARAMS
    }

    /**
     * LED color.
     */
    public enum CommLEDColor {
        RED,
        ORANGE,
        BLUE,
        GREEN
    }

    /**
     * LED type.
     */
    public enum CommLEDType {
        LED1,
        LED2,
        LED3
    }

    /**
     * Scanner type.
     */
    public enum CommScannerType {
        TYPE_UNKNOWN,
        TYPE_1D,
        TYPE_2D,
        TYPE_RFID,
        TYPE_2D_RFID
    }
}
