/*
 * Covers the error paths of the claim handshake, with flags on standIn set before claim is called.
 * One unanswered info request must be asked again. An info reply that lacks the reader flags must
 * refuse the claim and still leave the scanner claimable. Each test pairs a fresh scanner.
 */
package com.mellerix.scannersdk.Common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.mellerix.scannersdk.Exception.ErrorCode;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import standin.ScannerStandIn;

/** The claim handshake against a scanner whose answers are set up before the claim. */
@RunWith(RobolectricTestRunner.class)
public class CommScannerClaimTest {

    private ScannerStandIn standIn;
    private CommScanner scanner;

    @Before
    public void pairStandIn() throws Exception {
        standIn = ScannerStandIn.pair("MX-100R", "00:11:22:33:44:55");
        // The paired device is the only one, so it is the first entry getScanners returns.
        scanner = CommManager.getScanners().get(0);
    }

    @After
    public void stopStandIn() throws Exception {
        standIn.stop();
    }

    @Test
    public void claimTriesGetInfoAgainWhenFirstIsUnanswered() throws Exception {
        // The flag covers only the next info request, so claim succeeds when it asks again, and
        // the model and serial number come from that second reply.
        standIn.ignoreNextGetInfo = true;
        scanner.claim();
        assertEquals("MX-100R", scanner.getModel());
        assertEquals("123456", scanner.getSerialNum());
        scanner.close();
    }

    @Test
    public void claimRefusedForMissingReaderFlagsClosesTheSession() throws Exception {
        standIn.omitReadersInNextGetInfo = true;
        try {
            scanner.claim();
            fail("expected HANDSHAKE_NO_REQUIRED_ITEM");
        } catch (CommException e) {
            assertEquals(ErrorCode.HANDSHAKE_NO_REQUIRED_ITEM, e.getErrorCode());
        }
        // The refused claim closed its session, so the scanner can be claimed again.
        scanner.claim();
        assertEquals("MX-100R", scanner.getModel());
        scanner.close();
    }
}
