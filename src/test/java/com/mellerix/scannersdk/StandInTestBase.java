/*
 * Sets up a simulated scanner for every test and switches it off afterwards. It is paired and
 * claimed through CommManager as an app would. Subclasses act on the device through standIn and
 * call the SDK through scanner.
 */
package com.mellerix.scannersdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.mellerix.scannersdk.Barcode.BarcodeException;
import com.mellerix.scannersdk.Common.CommException;
import com.mellerix.scannersdk.Common.CommManager;
import com.mellerix.scannersdk.Common.CommScanner;
import com.mellerix.scannersdk.Common.SDKCommon;
import com.mellerix.scannersdk.Const.CommConst;
import com.mellerix.scannersdk.Exception.ErrorCode;
import com.mellerix.scannersdk.RFID.RFIDException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import org.junit.After;
import org.junit.Before;
import standin.ScannerStandIn;

/** Tests that run against a paired stand-in scanner, claimed as an app claims it. */
public abstract class StandInTestBase {

    protected ScannerStandIn standIn;
    protected CommScanner scanner;
    /** What the scanner's status listener has seen, from the claim on. */
    protected final BlockingQueue<CommConst.ScannerStatus> statuses = new LinkedBlockingQueue<>();

    @Before
    public void claimStandIn() throws Exception {
        // Pairing makes this device the only bonded one, so get(0) below is that scanner.
        standIn = ScannerStandIn.pair("MX-100R", "00:11:22:33:44:55");
        scanner = CommManager.getScanners().get(0);
        scanner.addStatusListener((s, event) -> statuses.add(event.getStatus()));
        scanner.claim();
    }

    @After
    public void closeStandIn() throws Exception {
        // A test may have closed the scanner already, so only an open one is closed here.
        if (SDKCommon.ScannerState.OPEN == scanner.sdkCommon.getScannerState()) {
            scanner.close();
        }
        standIn.stop();
    }

    protected interface Call {
        void run() throws Exception;
    }

    /** Asserts that the call fails with this error code. */
    protected static void assertError(ErrorCode expected, Call call) throws Exception {
        try {
            // fail throws an AssertionError, which none of the catches take, so a call that
            // succeeds fails the test. An exception of any other type passes through.
            call.run();
            fail("expected " + expected);
        } catch (CommException e) {
            assertEquals(expected, e.getErrorCode());
        } catch (RFIDException e) {
            assertEquals(expected, e.getErrorCode());
        } catch (BarcodeException e) {
            assertEquals(expected, e.getErrorCode());
        }
    }
}
