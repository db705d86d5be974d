/*
 * Builds framed text command packets, passes binary commands through unchanged and parses text
 * replies. sendCommond writes STX, the total packet length as six hex characters, the UTF-8
 * command, four hex characters of a CRC16.CRC16CCITT checksum and ETX. When logging is on, both
 * send methods write a hex dump. receptionCommand strips the reply framing and splits its fields
 * on commas.
 */
package com.mellerix.scannersdk.Util;

import com.mellerix.scannersdk.Dto.ResponceDto;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.Arrays;

public class CommandBuilder {

    private static final int STX_BYTE = 1;

    private static final int FULL_BYTE = 6;

    private static final int CRC_BYTE = 4;

    private static final int ETX_BYTE = 1;

    private static final byte[] stxCommand = {0x02};

    private static final byte[] etxCommand = {0x03};


    public static byte[] sendCommond(String command) {
        int iFullLength = 0;
        int intCRC16 = 0;

        // The command is counted in UTF-8 bytes, not characters. For example, a 5-byte command
        // gives 1+6+5+4+1 = 17, which is written as "000011".
        iFullLength
                = STX_BYTE
                + FULL_BYTE
                + command.getBytes(Charset.forName("UTF-8")).length
                + CRC_BYTE
                + ETX_BYTE
        ;

        ByteBuffer bufferCommandSetting = ByteBuffer.allocate(iFullLength);

        String strFullHex = String.format("%06X", iFullLength);
        // Only the last six characters are kept if the formatted length runs longer.
        strFullHex = strFullHex.substring(strFullHex.length() - FULL_BYTE);

        // The checksum covers the length text plus the command, without STX or ETX.
        intCRC16 = CRC16.CRC16CCITT(strFullHex + command);

        String strCRC16 = String.format("%04X", intCRC16);
        // Only the last four hex characters of the checksum go into the packet.
        strCRC16 = strCRC16.substring(strCRC16.length() - CRC_BYTE);

        // These puts must add up to exactly iFullLength bytes, so array() returns the whole packet
        // with no unused tail.
        bufferCommandSetting.put(stxCommand);
        bufferCommandSetting.put(strFullHex.getBytes(Charset.forName("UTF-8")));
        bufferCommandSetting.put(command.getBytes(Charset.forName("UTF-8")));
        bufferCommandSetting.put(strCRC16.getBytes(Charset.forName("UTF-8")));
        bufferCommandSetting.put(etxCommand);

        // An empty command still builds a packet but skips the dump.
        if (( LogUtil.enableLog() ) && ( false == command.equals("") )) {
            LogUtil.d("Command to send.", command);
            int maxLen = bufferCommandSetting.array().length;
            StringBuilder dump = new StringBuilder();
            for (int loop = 0; loop < maxLen; loop++) {
                dump.append(String.format("%02X ", bufferCommandSetting.array()[loop]));
                // A line break follows every 16 bytes, so each dump row holds 16 hex pairs.
                if (( 0 == (loop + 1) % 16 )) {
                   dump.append("\n");
                }
            }
            LogUtil.d("send    data", dump.toString());
        }

        return bufferCommandSetting.array();

    }

    /**
     * コマンドを送信する（バイナリ使用)
     * @param command コマンド
     * @return バイナリデータ（送信用）
     */
    public static byte[] sendBinaryCommand(byte[] command) {
        // No framing is added here; the bytes are copied unchanged into a buffer of the same size.
        ByteBuffer bufferCommandSetting = ByteBuffer.allocate(command.length);

        bufferCommandSetting.put(command);

        if (( LogUtil.enableLog() ) && ( 0 != command.length )) {
            LogUtil.d("Command to send. (binary)", Arrays.toString(command));
            int maxLen = bufferCommandSetting.array().length;
            StringBuilder dump = new StringBuilder();
            for (int loop = 0; loop < maxLen; loop++) {
                dump.append(String.format("%02X ", bufferCommandSetting.array()[loop]));
                if (( 0 == (loop + 1) % 16 )) {
                    dump.append("\n");
                }
            }
            LogUtil.d("send    data", dump.toString());
        }
        return bufferCommandSetting.array();
    }

    public static ResponceDto receptionCommand(String command) {

        ResponceDto dto = new ResponceDto();

        String responce = "";
        String errorCode = "";

        // Drops the first 11 characters and the 4 CRC characters before the packet's closing ETX
        // (the last character); the payload may itself hold ETX bytes.
        responce = command.substring( 11, command.length() - 5 );

        String[] resArray = responce.split(",");
        // The error code is the first 8 characters of the second comma field. A reply with fewer
        // fields, or a shorter field, throws.
        errorCode = resArray[1].substring( 0, 8 );

        dto.responce = responce;
        dto.errorCode = errorCode;

        return dto;
    }

}
