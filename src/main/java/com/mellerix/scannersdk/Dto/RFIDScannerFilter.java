/*
 * Plain holder of one tag filter, set through public fields: by default it compares the UII bank
 * from bit 0 over zero bits against an empty array, and RFIDLogicalOpe names whether several
 * filters combine by AND or by OR.
 */
package com.mellerix.scannersdk.Dto;

/**
 * RFID tag filter. Only tags whose bank holds filterData at the given bit offset answer.
 */
public class RFIDScannerFilter {
    /**
     * Memory bank to compare (UII, TID or USER).
     */
    public RFIDScannerSettings.RFIDBank bank = RFIDScannerSettings.RFIDBank.UII;
    /**
     * Start position in bits.
     */
    public int bitOffset = 0;
    /**
     * Length to compare in bits.
     */
    public int bitLength = 0;
    /**
     * Data to compare.
     */
    public byte[] filterData = new byte[0];

    /**
     * Logical operation between filters.
     */
    public enum RFIDLogicalOpe {
        AND,
        OR
    }
}
