/*
 * Covers a claimed CommScanner against standIn. The tests check status reports on claim and close,
 * claiming again, a claim that cannot connect, the scanner's identity, the battery level, round
 * trips for parameters and Bluetooth settings, buzzer, LED and init commands, key events and raw
 * writes. scanner, standIn, statuses and assertError come from StandInTestBase. scanner is already
 * claimed at the start of each test, which is why a second claim is refused with INVALID_STATUS.
 */
package com.mellerix.scannersdk.Common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.mellerix.scannersdk.Const.CommConst;
import com.mellerix.scannersdk.Dto.CommScannerBtSettings;
import com.mellerix.scannersdk.Dto.CommScannerParams;
import com.mellerix.scannersdk.Exception.ErrorCode;
import com.mellerix.scannersdk.StandInTestBase;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CommScannerTest extends StandInTestBase {

    @Test
    public void claimAndCloseReportStatusAndSecondClaimIsRefused() throws Exception {
        // The refused claim leaves the session open: the close that follows still reports CLOSED.
        assertError(ErrorCode.INVALID_STATUS, scanner::claim);
        scanner.close();
        // Statuses arrive through a listener, so each is polled with a timeout, and they must come
        // in the order CLAIMED, then CLOSED.
        assertEquals(CommConst.ScannerStatus.CLAIMED, statuses.poll(1, TimeUnit.SECONDS));
        assertEquals(CommConst.ScannerStatus.CLOSED, statuses.poll(1, TimeUnit.SECONDS));
    }

    @Test
    public void claimsAgainAfterClose() throws Exception {
        // A claim after close opens a new session and runs the handshake again, as the model read
        // afterwards shows.
        scanner.close();
        scanner.claim();
        assertEquals("MX-100R", scanner.getModel());
    }

    @Test
    public void claimThatCannotConnectLeavesScannerClosed() throws Exception {
        scanner.close();
        // The socket the next claim gets is closed, so its connect fails, as out of range.
        scanner.sdkCommon.device.createRfcommSocketToServiceRecord(CommConst.SPP_UUID).close();
        assertError(ErrorCode.SESSION_NOT_ESTABLISHED, scanner::claim);
        // The failed claim leaves the scanner closed, so the next claim tries again.
        assertError(ErrorCode.SESSION_NOT_ESTABLISHED, scanner::claim);
    }

    @Test
    public void reportsScannerIdentity() {
        // These are the values the scanner reported about itself, next to the Bluetooth address
        // and name of the paired device.
        assertEquals("123456", scanner.getSerialNum());
        assertEquals("MX100R2D01", scanner.getPartNum());
        assertEquals("Ver1.00.00", scanner.getVersion());
        assertEquals("MX-100R", scanner.getModel());
        assertEquals(CommConst.CommScannerType.TYPE_2D_RFID, scanner.getType());
        assertEquals("JP", scanner.getRegion());
        assertEquals("00:11:22:33:44:55", scanner.getBTAddress());
        assertEquals("MX-100R", scanner.getBTLocalName());
    }

    @Test
    public void reportsRemainingBattery() throws Exception {
        standIn.battery = 2;
        // A raw battery level of 2 from the scanner is reported as the UNDER40 band.
        assertEquals(CommConst.CommBattery.UNDER40, scanner.getRemainingBattery());
    }

    @Test
    public void paramsSetAreReadBackAndSaved() throws Exception {
        CommScannerParams params = new CommScannerParams();
        params.autopoweroff.settings = true;
        params.autopoweroff.duration = 300;
        params.buzzerVolume = CommScannerParams.BuzzerVolume.LOW;
        params.btbutton.reConnect = CommScannerParams.Btbutton.ReConnect.ANY;
        // setParams changes the values in use, and saveParams then sends CPW; hasReceived with 0
        // must find CPW already there once saveParams has returned.
        scanner.setParams(params);
        scanner.saveParams();

        CommScannerParams read = scanner.getParams();
        assertTrue(read.autopoweroff.settings);
        assertEquals(300, read.autopoweroff.duration);
        assertEquals(CommScannerParams.BuzzerVolume.LOW, read.buzzerVolume);
        assertEquals(CommScannerParams.Btbutton.ReConnect.ANY, read.btbutton.reConnect);
        assertTrue(standIn.hasReceived("CPW", 0));
    }

    @Test
    public void btSettingsSetAreReadBackAndLongPinIsRefused() throws Exception {
        CommScannerBtSettings settings = new CommScannerBtSettings();
        settings.mode = CommScannerBtSettings.Mode.MASTER;
        settings.slave.waitingTime = CommScannerBtSettings.Slave.WaitingTime.NONE;
        // The address is written as twelve hex digits with no separators and must read back the
        // same.
        settings.master.btAddress = "001122AABBCC";
        settings.master.localName = "WAREHOUSE-7";
        // This eight-digit PIN is accepted and read back, and the nine-digit one below is refused,
        // so the length limit lies between the two.
        settings.master.pincode = "12345678";
        scanner.setBtSettings(settings);

        CommScannerBtSettings read = scanner.getBtSettings();
        assertEquals(CommScannerBtSettings.Mode.MASTER, read.mode);
        assertEquals(CommScannerBtSettings.Slave.WaitingTime.NONE, read.slave.waitingTime);
        assertEquals("001122AABBCC", read.master.btAddress);
        assertEquals("WAREHOUSE-7", read.master.localName);
        assertEquals("12345678", read.master.pincode);

        settings.slave.pincode = "123456789";
        // The same object is reused with only the slave PIN lengthened, so the refusal comes from
        // that field alone.
        assertError(ErrorCode.INVALID_COMMAND, () -> scanner.setBtSettings(settings));
    }

    @Test
    public void buzzerLedAndInitReachTheScanner() throws Exception {
        scanner.buzzer(CommConst.CommBuzzerType.B2);
        scanner.setLED(CommConst.CommLEDType.LED2, CommConst.CommLEDColor.GREEN);
        // B2 and L2G are the command texts the scanner must have read for these two calls.
        assertTrue(standIn.hasReceived("B2", 0));
        assertTrue(standIn.hasReceived("L2G", 0));

        CommScannerParams params = new CommScannerParams();
        params.powerSave = true;
        scanner.setParams(params);
        // init with COMM_PARAMS resets the parameters: powerSave, set to true just before, reads
        // back false.
        scanner.init(CommConst.CommInitType.COMM_PARAMS);
        assertFalse(scanner.getParams().powerSave);
    }

    @Test
    public void keyListenerSeesTriggerPressAndRelease() throws Exception {
        BlockingQueue<CommKeyStatusChangedEvent> events = new LinkedBlockingQueue<>();
        // Key events come from the scanner's side, so the listener queues them and the test polls
        // with a timeout.
        scanner.addKeyStatusListener((s, event) -> events.add(event));

        standIn.pullTrigger();
        CommKeyStatusChangedEvent press = events.poll(2, TimeUnit.SECONDS);
        assertEquals(CommConst.ScannerKeyName.TRIGGER, press.getKeyName());
        assertEquals(CommConst.ScannerKeyStatus.PRESS, press.getKeyStatus());
        // getCurrentKeyStatus follows the latest event, so it reads PRESS here and RELEASE after
        // the trigger is released.
        assertEquals(CommConst.ScannerKeyStatus.PRESS, scanner.getCurrentKeyStatus(CommConst.ScannerKeyName.TRIGGER));

        standIn.releaseTrigger();
        assertEquals(CommConst.ScannerKeyStatus.RELEASE, events.poll(2, TimeUnit.SECONDS).getKeyStatus());
        assertEquals(CommConst.ScannerKeyStatus.RELEASE, scanner.getCurrentKeyStatus(CommConst.ScannerKeyName.TRIGGER));
    }

    @Test
    public void writeSendsTextToScanner() throws Exception {
        scanner.write("HELLO SCANNER");
        // hasReceived is given 2000 here instead of 0, because write is followed by no other call
        // to the scanner before this check.
        assertTrue(standIn.hasReceived("HELLO SCANNER", 2000));
    }
}
