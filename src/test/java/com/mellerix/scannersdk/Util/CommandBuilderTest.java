package com.mellerix.scannersdk.Util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.nio.charset.StandardCharsets;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CommandBuilderTest {

    @Test
    public void framesCommandWithLengthCrcAndEtx() {
        // STX + "00000E" (1+6+2+4+1 = 14) + "ID" + CRC-16/XMODEM of "00000EID" + ETX, worked by hand.
        byte[] expected = ("\u0002" + "00000E" + "ID" + "5993" + "\u0003").getBytes(StandardCharsets.US_ASCII);
        assertArrayEquals(expected, CommandBuilder.sendCommond("ID"));
        assertEquals(0x31C3, CRC16.CRC16CCITT("123456789"));
        // The empty command is the 12-byte keep-alive frame.
        assertEquals(12, CommandBuilder.sendCommond("").length);
    }
}
