/*
 * Parses barcode records out of a packet one at a time. The caller constructs a BarcodeData at
 * offset 0 and reads readStartPosition. It then constructs the next record at that offset, until
 * the position reaches the packet length less its last five bytes.
 */
package com.mellerix.scannersdk.Barcode;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * One barcode record of a BARC packet. Records stand back to back from offset 11 to the CRC:
 * symbology code (1 byte), AIM identifier (3 bytes), data length (2 bytes little-endian),
 * private data length (2 bytes little-endian) and the data. A short or broken record leaves the
 * symbology empty and moves readStartPosition to the CRC, so that the caller's loop ends.
 */
public class BarcodeData {

    /**
     * Offset of the first record in the packet.
     */
    private static final int FIRST_RECORD = 11;

    /**
     * Bytes before the data: symbology, AIM identifier and the two lengths.
     */
    private static final int HEADER_LENGTH = 1 + 3 + 2 + 2;

    /**
     * Offset of the record after this one.
     */
    public int readStartPosition = 0;

    private String symbologyDenso = "";
    private String symbologyAim = "";
    private int privateDataLength = 0;
    private byte[] data = new byte[0];

    /**
     * Reads the record at start (the first record when start is 0).
     * @param packet whole packet, STX to ETX
     * @param start offset of the record
     */
    public BarcodeData(byte[] packet, int start) {
        // Records must end before the last five bytes; for example, a 30-byte packet gives end 25.
        int end = packet.length - 5;
        int pos = (0 == start) ? FIRST_RECORD : start;
        // Preset for the reject paths below: it is always at least end, so a rejected record stops
        // the caller's loop.
        readStartPosition = Math.max(end, pos + 1);
        if (pos < FIRST_RECORD || pos + HEADER_LENGTH > end) {
            return;
        }
        // Little-endian: bytes 0x2C 0x01 give 44 + 256 = 300.
        int dataLength = (packet[pos + 4] & 0xFF) + ((packet[pos + 5] & 0xFF) << 8);
        int privateLength = (packet[pos + 6] & 0xFF) + ((packet[pos + 7] & 0xFF) << 8);
        int dataStart = pos + HEADER_LENGTH;
        // Rejects data that runs past end and private data longer than the data itself.
        if (dataStart + dataLength > end || privateLength > dataLength) {
            return;
        }
        symbologyDenso = new String(packet, pos, 1, StandardCharsets.US_ASCII);
        symbologyAim = new String(packet, pos + 1, 3, StandardCharsets.US_ASCII);
        privateDataLength = privateLength;
        data = Arrays.copyOfRange(packet, dataStart, dataStart + dataLength);
        // With end 25, a record at 11 with data length 5 has its data at 19 to 23 and sets 24. The
        // record at 24 then fails the header check (24 + 8 > 25) and sets 25.
        readStartPosition = dataStart + dataLength;
    }

    /**
     * @return symbology code, the letter the BAR_CODE command uses for it ("" for a broken record)
     */
    public String getSymbologyDenso() {
        return symbologyDenso;
    }

    /**
     * @return AIM identifier, e.g. "]E0"
     */
    public String getSymbologyAim() {
        return symbologyAim;
    }

    /**
     * @return length of the SQRC private data within the data
     */
    public int getPrivateDataLength() {
        return privateDataLength;
    }

    /**
     * @return barcode data
     */
    public byte[] getData() {
        // Returns a copy, so callers cannot change the stored bytes.
        return data.clone();
    }
}
