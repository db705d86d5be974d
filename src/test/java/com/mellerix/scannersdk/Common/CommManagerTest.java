/*
 * Checks that CommManager.getScanners returns null, not an empty list, when nothing is paired. It
 * then checks that a scanner paired by ScannerStandIn.pair is listed with the name and address the
 * pairing gave it.
 */
package com.mellerix.scannersdk.Common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import standin.ScannerStandIn;

@RunWith(RobolectricTestRunner.class)
public class CommManagerTest {

    @Test
    public void listsPairedScannerOrNullWhenNonePaired() throws Exception {
        assertNull(CommManager.getScanners());

        ScannerStandIn standIn = ScannerStandIn.pair("MX-100R", "00:11:22:33:44:55");
        try {
            List<CommScanner> scanners = CommManager.getScanners();
            assertEquals(1, scanners.size());
            assertEquals("MX-100R", scanners.get(0).getBTLocalName());
            assertEquals("00:11:22:33:44:55", scanners.get(0).getBTAddress());
        } finally {
            // stop runs in finally, so the pairing does not outlast a failed assertion.
            standIn.stop();
        }
    }
}
