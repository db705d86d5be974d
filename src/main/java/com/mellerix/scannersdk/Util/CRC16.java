/*
 * Computes the 16-bit CRC bit by bit, without a lookup table, and Xmodem1k puts this value in each
 * of its blocks. The String overload encodes the text as UTF-8 and passes the bytes to the byte
 * overload.
 */
package com.mellerix.scannersdk.Util;

import java.nio.charset.Charset;

/**
 * CRC-16/CCITT as the scanner's frames use it: polynomial 0x1021, initial value 0x0000, no
 * reflection and no final xor (the XMODEM variant).
 */
public class CRC16 {

    /**
     * CRC of the UTF-8 bytes of a string.
     */
    public static int CRC16CCITT(String data) {
        return CRC16CCITT(data.getBytes(Charset.forName("UTF-8")));
    }

    /**
     * CRC of the bytes, 0 to 0xFFFF.
     */
    public static int CRC16CCITT(byte[] data) {
        int crc = 0x0000;
        for (byte b : data) {
            // Each byte enters the top half of the register, so the inner loop shifts its bits out
            // most significant first. For the single byte 0x01 the register starts at 0x0100 and
            // reaches 0x8000 after seven shifts; the eighth shift gives 0x10000 ^ 0x1021, which
            // the mask turns into 0x1021.
            crc ^= (b & 0xFF) << 8;
            for (int bit = 0; bit < 8; bit++) {
                if ((crc & 0x8000) != 0) {
                    crc = (crc << 1) ^ 0x1021;
                } else {
                    crc <<= 1;
                }
            }
            // Inside the inner loop the register can grow by at most 8 bits past 16, which still
            // fits in an int. Only bit 15 is tested, and this mask clears the higher bits once per
            // byte. Empty input returns 0.
            crc &= 0xFFFF;
        }
        return crc;
    }
}
