/*
 * Drives the panel commands of RFIDScanner.EPD against standIn. A work panel is created, drawn on,
 * saved to a slot, loaded back and uploaded as an EPDBitmap. A downloaded bitmap must upload
 * unchanged. A bad colour or slot must be refused with INVALID_COMMAND before anything is sent.
 */
package com.mellerix.scannersdk.RFID;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.mellerix.scannersdk.Const.RFIDColor;
import com.mellerix.scannersdk.Exception.ErrorCode;
import com.mellerix.scannersdk.StandInTestBase;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EpdTest extends StandInTestBase {

    private RFIDScanner.EPD epd;

    @Before
    public void setUp() {
        epd = scanner.getRFIDScanner().getEPD();
    }

    @Test
    public void drawnPanelSavedLoadedAndUploaded() throws Exception {
        // The untouched pixels of this 4 by 3 black panel read back as 1, twelve values in row
        // order.
        epd.createWorkPanel(4, 3, RFIDColor.BLACK);
        // Transparent black: the 01 pixels of the bitmap leave the black panel as it was.
        epd.editWorkPanel(2, 1, 2, 2, RFIDColor.BLACK, new byte[]{0, 1, 1, 0});
        epd.savePanel(3);
        // A white work panel replaces the drawn one, so only loadPanel can bring the drawing back,
        // and the upload of slot 4 shows that it did.
        epd.createWorkPanel(4, 3, RFIDColor.WHITE);
        epd.loadPanel(3);
        epd.savePanel(4);

        RFIDScanner.EPDBitmap bitmap = epd.uploadPanel(4);
        assertEquals(4, bitmap.width);
        assertEquals(3, bitmap.height);
        assertArrayEquals(new byte[]{1, 1, 1, 1, 1, 1, 0, 1, 1, 1, 1, 0}, bitmap.data);
    }

    @Test
    public void downloadedBitmapUploadsByteForByte() throws Exception {
        // ETX and STX first, a comma, and bytes that are not UTF-8 text, the last cut short.
        byte[] data = {0x03, 0x02, 0x00, 0x01, ',', (byte) 0xFF, 0x03, (byte) 0xF0, (byte) 0x90};
        // Width 3 and height 3 match the nine bytes, and the bytes must come back exactly, so
        // nothing on the way may treat them as text or as frame markers.
        epd.downloadPanel(7, 3, 3, data);

        RFIDScanner.EPDBitmap bitmap = epd.uploadPanel(7);
        assertEquals(3, bitmap.width);
        assertEquals(3, bitmap.height);
        assertArrayEquals(data, bitmap.data);
    }

    @Test
    public void badColourAndBankAreRefusedWithoutSending() throws Exception {
        assertError(ErrorCode.INVALID_COMMAND, () -> epd.createWorkPanel(296, 128, RFIDColor.NONE));
        assertError(ErrorCode.INVALID_COMMAND, () -> epd.uploadPanel(-1));
        // The scanner answers in order: once this is answered, anything sent before was received.
        epd.createWorkPanel(296, 128, RFIDColor.WHITE);
        // Neither command text may appear, which shows that the two refused calls were never sent.
        assertFalse(standIn.hasReceived("RFUPNLC,,0296,0128", 0));
        assertFalse(standIn.hasReceived("RFUPNLU,-1", 0));
    }
}
