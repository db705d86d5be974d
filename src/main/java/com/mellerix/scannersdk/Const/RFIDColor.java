/*
 * Pixel colors for an e-paper panel, with NONE as a third value beside WHITE and BLACK.
 */
package com.mellerix.scannersdk.Const;

/**
 * Color of an e-paper panel pixel.
 */
public enum RFIDColor {
    WHITE,
    BLACK,
    NONE
}
