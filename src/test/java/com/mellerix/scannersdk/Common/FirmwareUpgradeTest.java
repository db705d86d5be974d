/*
 * Sends firmware images through scanner.upgradeFirmware and compares what standIn receives. A
 * random image must arrive byte for byte. An empty stream must fail with INVALID_FILE without the
 * upgrade command reaching the scanner. An image the scanner refuses must fail with INVALID_MODEL.
 */
package com.mellerix.scannersdk.Common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.mellerix.scannersdk.Exception.ErrorCode;
import com.mellerix.scannersdk.StandInTestBase;
import java.io.ByteArrayInputStream;
import java.util.Random;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FirmwareUpgradeTest extends StandInTestBase {

    @Test
    public void imageArrivesWhole() throws Exception {
        // Enough blocks for the reply wait to get compiled hot; the last block padded, the image
        // not ending in the padding byte.
        byte[] image = new byte[100 * 1024 + 700];
        // The fixed seed 5 gives the same image on every run.
        new Random(5).nextBytes(image);
        image[image.length - 1] = 0x55;
        scanner.upgradeFirmware(new ByteArrayInputStream(image));
        assertArrayEquals(image, standIn.getFirmware());
    }

    @Test
    public void emptyAndRefusedImagesFail() throws Exception {
        assertError(ErrorCode.INVALID_FILE, () -> scanner.upgradeFirmware(new ByteArrayInputStream(new byte[0])));
        // A reply to a later command shows that the scanner has read everything sent before it.
        assertEquals("Ver1.00.00", scanner.getVersion());
        assertFalse(standIn.hasReceived("SYSMDFY2,02", 0));

        standIn.refuseFirmware = true;
        // refuseFirmware makes standIn reject the image, and its reply maps to INVALID_MODEL.
        assertError(ErrorCode.INVALID_MODEL, () -> scanner.upgradeFirmware(new ByteArrayInputStream(new byte[100])));
    }
}
