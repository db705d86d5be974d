/*
 * Holds the chosen tag-response format and which optional per-tag fields are enabled; PC, RSSI,
 * antenna and polarization default on, while channel and phase default off.
 */
package com.mellerix.scannersdk.RFID;

public class RFIDScannerResponse {

    public enum Format {
        BINARY,
        TEXT,
    }

    // RFID応答フォーマット
    public Format format = Format.BINARY;
    // PC
    public boolean pc         = true;
    // RSSI
    public boolean rssi       = true;
    // アンテナ
    public boolean antenna    = true;
    // 偏波
    public boolean polarization = true;
    // 周波数チャンネル
    public boolean ch         = false;
    // 位相
    public boolean phase      = false;
}
