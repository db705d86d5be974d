package com.mellerix.scannersdk.Common;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import standin.ScannerStandIn;

/** The claim handshake against a scanner that is slow to answer, set up before the claim. */
@RunWith(RobolectricTestRunner.class)
public class CommScannerClaimTest {

    @Test
    public void claimTriesGetInfoAgainWhenFirstIsUnanswered() throws Exception {
        ScannerStandIn standIn = ScannerStandIn.pair("MX-100R", "00:11:22:33:44:55");
        standIn.ignoreNextGetInfo = true;
        CommScanner scanner = CommManager.getScanners().get(0);
        try {
            scanner.claim();
            assertEquals("MX-100R", scanner.getModel());
            assertEquals("123456", scanner.getSerialNum());
            scanner.close();
        } finally {
            standIn.stop();
        }
    }
}
