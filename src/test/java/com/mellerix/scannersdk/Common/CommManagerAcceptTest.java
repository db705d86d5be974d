/*
 * Exercises CommManager's accept mode. startAccept runs a BluetoothServerThread that waits for
 * scanners connecting in and hands each one to the accept listeners in the order they were added;
 * endAccept stops that thread. ServerSocketShadow lets Robolectric serve the server socket, and
 * ScannerStandIn.master gives a scanner that connects in when connectIn is called. CommManager's
 * listeners and thread are static, so endAccept below undoes every test and leaves nothing for the
 * next one.
 */
package com.mellerix.scannersdk.Common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import com.mellerix.scannersdk.Listener.ScannerAcceptStatusListener;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import standin.ScannerStandIn;
import standin.ServerSocketShadow;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ServerSocketShadow.class)
public class CommManagerAcceptTest {

    private ScannerStandIn standIn;
    private final BlockingQueue<CommScanner> accepted = new LinkedBlockingQueue<>();
    /**
     * One listener instance is kept so that the object given to addAcceptStatusListener is the
     * same one removed after each test.
     */
    private final ScannerAcceptStatusListener listener = accepted::add;

    @Before
    public void switchOnStandIn() {
        standIn = ScannerStandIn.master("MX-100R", "00:11:22:33:44:66");
    }

    @After
    public void endAccept() throws Exception {
        // The thread is found before endAccept runs, because it can finish and drop out of the
        // thread list once accept mode stops.
        Thread thread = acceptThread();
        CommManager.endAccept();
        if (null != thread) {
            // The join has a time limit, so a thread that fails to stop cannot hang the run.
            thread.join(2000);
        }
        CommManager.removeAcceptStatusListener(listener);
        standIn.stop();
    }

    private static Thread acceptThread() {
        // Thread.getAllStackTraces lists the live threads. A BluetoothServerThread among them
        // means accept mode is still waiting, and null means none is running.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof BluetoothServerThread) {
                return thread;
            }
        }
        return null;
    }

    @Test
    public void listenerClaimsScannerThatConnectsInAndEndAcceptStopsWaiting() throws Exception {
        CommManager.addAcceptStatusListener(listener);
        CommManager.startAccept();
        standIn.connectIn();
        CommScanner scanner = accepted.poll(2, TimeUnit.SECONDS);
        assertEquals("00:11:22:33:44:66", scanner.getBTAddress());
        // The accepted scanner is claimed before it is used, as a scanner taken from getScanners
        // is.
        scanner.claim();
        try {
            assertEquals("123456", scanner.getSerialNum());
        } finally {
            scanner.close();
        }

        Thread thread = acceptThread();
        CommManager.endAccept();
        thread.join(2000);
        assertFalse(thread.isAlive());
    }

    @Test
    public void secondStartAcceptLeavesNoListeningThreadAfterEndAccept() throws Exception {
        CommManager.startAccept();
        // Calling startAccept twice must not leave an extra thread behind, so every
        // BluetoothServerThread found after endAccept must end within two seconds.
        CommManager.startAccept();
        CommManager.endAccept();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof BluetoothServerThread) {
                thread.join(2000);
                assertFalse(thread.isAlive());
            }
        }
    }

    @Test
    public void removedListenerIsNotCalled() throws Exception {
        BlockingQueue<CommScanner> removedGot = new LinkedBlockingQueue<>();
        ScannerAcceptStatusListener removed = removedGot::add;
        CommManager.addAcceptStatusListener(removed);
        CommManager.addAcceptStatusListener(listener);
        CommManager.removeAcceptStatusListener(removed);
        CommManager.startAccept();
        standIn.connectIn();
        // Listeners are called in the order added, so the removed one would have been called first.
        assertNotNull(accepted.poll(2, TimeUnit.SECONDS));
        assertTrue(removedGot.isEmpty());
    }

    @Test
    public void withBluetoothOffStartAcceptStartsNothing() {
        // With the shadowed adapter switched off, startAccept starts no thread, even though a
        // listener is registered.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        CommManager.addAcceptStatusListener(listener);
        CommManager.startAccept();
        assertNull(acceptThread());
    }
}
