/*
 * Sends a byte array to the scanner as XMODEM-1K blocks through the given SDKCommon.
 * xmodemSendData cuts the data into 1024-byte pieces, makeBlock frames each piece with its number
 * and CRC16, and sendWithRetry writes the packet with sdkCommon.sendBinaryCommand and then waits
 * on sdkCommon.getXmodemResponse for the reply. Blocks go strictly one after another, each only
 * after the one before it is acknowledged, and EOT follows the last block. The first result other
 * than RESULT_OK stops the transfer and is returned unchanged.
 */
package com.mellerix.scannersdk.Util;

import com.mellerix.scannersdk.Common.SDKCommon;

import java.util.Arrays;

/**
 * XMODEM-1K sender. The receiver's 'C' has already been taken by the receive thread, so the
 * first block goes out at once. Each block is STX, block number, its complement, 1024 data bytes
 * padded with 0x1A and the CRC-16 of the data, high byte first.
 */
public class Xmodem1k {

    private static final byte STX = 0x02;
    private static final byte EOT = 0x04;
    private static final byte ACK = 0x06;
    private static final byte CAN = 0x18;
    private static final byte PAD = 0x1A;

    private static final int BLOCK_SIZE = 1024;

    /**
     * Times a block or EOT is sent before the transfer fails.
     */
    private static final int MAX_RETRY = 10;

    /**
     * Time to wait for each reply (ms).
     */
    private static final int RESPONSE_TIMEOUT = 10 * 1000;

    /** Sent and acknowledged. */
    private static final int RESULT_OK = 0;
    /** The receiver cancelled the transfer. */
    private static final int RESULT_CANCEL = 1;
    /** A block or EOT was not acknowledged. */
    private static final int RESULT_NO_ACK = 2;
    /** A block could not be sent. */
    private static final int RESULT_SEND_ERROR = 3;

    private final SDKCommon sdkCommon;

    public Xmodem1k(SDKCommon sdkCommon) {
        this.sdkCommon = sdkCommon;
    }

    /**
     * Sends the data.
     * @param data data to send
     * @return RESULT_OK (0) when every block and EOT were acknowledged
     */
    public int xmodemSendData(byte[] data) {
        // Numbering starts at 1 and wraps from 255 to 0, and only the low byte goes into each
        // block.
        int blockNumber = 1;
        for (int offset = 0; offset < data.length; offset += BLOCK_SIZE) {
            // copyOfRange fills zeros past the end of data, and the fill below overwrites that
            // tail with PAD. For example, 1500 bytes give a full first block and a second block
            // with 476 data bytes and 548 PAD bytes.
            byte[] payload = Arrays.copyOfRange(data, offset, offset + BLOCK_SIZE);
            if (offset + BLOCK_SIZE > data.length) {
                Arrays.fill(payload, data.length - offset, BLOCK_SIZE, PAD);
            }
            int result = sendWithRetry(makeBlock(blockNumber, payload));
            if (RESULT_OK != result) {
                return result;
            }
            blockNumber = (blockNumber + 1) & 0xFF;
        }
        // Empty data skips the loop, so only EOT is sent.
        return sendWithRetry(new byte[]{EOT});
    }

    /**
     * Sends a packet until it is acknowledged.
     */
    private int sendWithRetry(byte[] packet) {
        for (int retry = 0; retry < MAX_RETRY; retry++) {
            // A failed write ends the transfer at once, without another try.
            if (!sdkCommon.sendBinaryCommand(packet)) {
                return RESULT_SEND_ERROR;
            }
            byte response = sdkCommon.getXmodemResponse(RESPONSE_TIMEOUT);
            if (ACK == response) {
                return RESULT_OK;
            } else if (CAN == response) {
                LogUtil.e("Xmodem1k", "Cancelled by the receiver.");
                return RESULT_CANCEL;
            }
            // NAK, a timeout or any other byte sends the packet again.
            LogUtil.d("Xmodem1k", "Resend: " + String.format("%02X", response));
        }
        return RESULT_NO_ACK;
    }

    /**
     * Makes one XMODEM-1K block.
     */
    private static byte[] makeBlock(int blockNumber, byte[] payload) {
        byte[] block = new byte[3 + BLOCK_SIZE + 2];
        block[0] = STX;
        block[1] = (byte) blockNumber;
        // Byte 2 is the one's complement of the number, so block 1 carries 0x01 and then 0xFE.
        block[2] = (byte) (255 - blockNumber);
        System.arraycopy(payload, 0, block, 3, BLOCK_SIZE);
        // The CRC covers only the 1024 data bytes, padding included, and not the three header
        // bytes.
        int crc = CRC16.CRC16CCITT(payload);
        // The CRC is never above 0xFFFF, so these two casts keep exactly its high byte and its low
        // byte, in that order.
        block[3 + BLOCK_SIZE] = (byte) (crc >> 8);
        block[4 + BLOCK_SIZE] = (byte) crc;
        return block;
    }
}
