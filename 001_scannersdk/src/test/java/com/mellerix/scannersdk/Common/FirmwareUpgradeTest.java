package com.mellerix.scannersdk.Common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import com.mellerix.scannersdk.Exception.ErrorCode;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Random;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import standin.ScannerStandIn;

@RunWith(RobolectricTestRunner.class)
public class FirmwareUpgradeTest {

    private ScannerStandIn standIn;
    private CommScanner scanner;

    @Before
    public void claimStandIn() throws Exception {
        standIn = ScannerStandIn.pair("MX-100R", "00:11:22:33:44:55");
        scanner = CommManager.getScanners().get(0);
        scanner.claim();
    }

    @After
    public void closeStandIn() throws Exception {
        if (SDKCommon.ScannerState.OPEN == scanner.sdkCommon.getScannerState()) {
            scanner.close();
        }
        standIn.stop();
    }

    private void assertUpgradeError(ErrorCode expected, InputStream image) {
        try {
            scanner.upgradeFirmware(image);
            fail("expected " + expected);
        } catch (CommException e) {
            assertEquals(expected, e.getErrorCode());
        }
    }

    @Test
    public void imageArrivesWhole() throws Exception {
        // Enough blocks for the reply wait to get compiled hot; the last block padded, the image
        // not ending in the padding byte.
        byte[] image = new byte[100 * 1024 + 700];
        new Random(5).nextBytes(image);
        image[image.length - 1] = 0x55;
        scanner.upgradeFirmware(new ByteArrayInputStream(image));
        assertArrayEquals(image, standIn.getFirmware());
    }

    @Test
    public void emptyAndRefusedImagesFail() throws Exception {
        assertUpgradeError(ErrorCode.INVALID_FILE, new ByteArrayInputStream(new byte[0]));
        // A reply to a later command shows that the scanner has read everything sent before it.
        assertEquals("Ver1.00.00", scanner.getVersion());
        assertFalse(standIn.hasReceived("SYSMDFY2,02", 0));

        standIn.refuseFirmware = true;
        assertUpgradeError(ErrorCode.INVALID_MODEL, new ByteArrayInputStream(new byte[100]));
    }
}
