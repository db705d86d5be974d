package com.mellerix.scannersdk.RFID;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import org.junit.Test;

public class RFIDDataTest {

    /** An RFIB packet: header, command, ',' and the given fields; the CRC is not read here. */
    private static byte[] packet(String command, int... fields) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(("\u000200002ARFIB" + command + ",").getBytes(StandardCharsets.US_ASCII));
        for (int b : fields) {
            out.write(b);
        }
        out.writeBytes("0000\u0003".getBytes(StandardCharsets.US_ASCII));
        return out.toByteArray();
    }

    @Test
    public void parsesBinaryTagPacketWithOptionalFields() {
        // index 2, UII E2 00 12 34, RSSI 0x0150 (LE), PC 0x3000 (BE), antenna 1, polarization 0,
        // result 0000, data 11 22.
        RFIDData read = new RFIDData(packet("RFUGR", 2, 0, 0, 0, 4, 0, 0xE2, 0x00, 0x12, 0x34,
                0x50, 0x01, 0x30, 0x00, 1, 0, 0, 0, 2, 0, 0x11, 0x22), true, true, true, true, true, false, false);
        assertEquals(2, read.getIndex());
        assertArrayEquals(new byte[]{(byte) 0xE2, 0x00, 0x12, 0x34}, read.getUII());
        assertEquals(0x0150, read.getRSSI());
        assertEquals(0x3000, read.getPC());
        assertEquals(1, read.getAntenna());
        assertEquals(0, read.getPolarization());
        assertEquals(RFIDData.RFIDResult.OK, read.getResult());
        assertArrayEquals(new byte[]{0x11, 0x22}, read.getData());

        // Without RSSI and PC, with channel and phase; a write result 0x0204 carries no data.
        RFIDData write = new RFIDData(packet("RFUGW", 1, 0, 0, 0, 2, 0, 0xAB, 0xCD, 3, 1, 7, 9, 0x04, 0x02),
                true, false, false, true, true, true, true);
        assertArrayEquals(new byte[]{(byte) 0xAB, (byte) 0xCD}, write.getUII());
        assertEquals(-1, write.getRSSI());
        assertEquals(-1, write.getPC());
        assertEquals(7, write.getCh());
        assertEquals(9, write.getPhase());
        assertEquals(RFIDData.RFIDResult.ERROR_LOCK_MEM_ACCESS, write.getResult());
        assertEquals(0, write.getData().length);
    }
}
