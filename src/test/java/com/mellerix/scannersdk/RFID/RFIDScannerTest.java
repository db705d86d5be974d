/*
 * Drives the SDK's RFIDScanner against the simulated scanner from StandInTestBase. Each test puts
 * tags in the field, opens an inventory or read and pulls the trigger. It then checks what
 * arrives, or which ErrorCode a call throws. Tag events reach the delegate set in setUp, which
 * copies every RFIDData into a blocking queue. next() drains that queue with a timeout, so tags
 * are checked one by one in the order the scanner sent them. The scanner reports tags in the order
 * they were added, and the assertions rely on that order.
 */
package com.mellerix.scannersdk.RFID;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.mellerix.scannersdk.Dto.RFIDScannerFilter;
import com.mellerix.scannersdk.Dto.RFIDScannerSettings;
import com.mellerix.scannersdk.Dto.RFIDScannerSettings.RFIDBank;
import com.mellerix.scannersdk.Exception.ErrorCode;
import com.mellerix.scannersdk.StandInTestBase;
import java.util.HexFormat;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RFIDScannerTest extends StandInTestBase {

    /**
     * Upper case, so that formatted UIIs compare equal to literals such as E2001234.
     */
    private static final HexFormat HEX = HexFormat.of().withUpperCase();
    private static final byte[] NONE = new byte[0];
    private static final byte[] ZERO = new byte[4];
    private static final byte[] PASSWORD = HEX.parseHex("12345678");

    private RFIDScanner rfid;
    private final BlockingQueue<RFIDData> read = new LinkedBlockingQueue<>();

    @Before
    public void setUp() {
        rfid = scanner.getRFIDScanner();
        // The queue hands tags over from whichever thread calls the delegate to the test thread,
        // keeping each event's order.
        rfid.setDataDelegate((s, event) -> read.addAll(event.getRFIDData()));
    }

    private RFIDData next() throws InterruptedException {
        // Waits at most 3 seconds. A timeout gives null and fails the test with "no tag came", so
        // a tag that never arrives cannot hang it.
        RFIDData tag = read.poll(3, TimeUnit.SECONDS);
        assertNotNull("no tag came", tag);
        return tag;
    }

    private String nextUii() throws InterruptedException {
        return HEX.formatHex(next().getUII());
    }

    @Test
    public void inventoryDeliversEachTagInTheFieldWhileTheTriggerIsPulled() throws Exception {
        standIn.addTag("E2001234");
        standIn.addTag("E2005678");
        rfid.openInventory();
        standIn.pullTrigger();
        assertEquals("E2001234", nextUii());
        assertEquals("E2005678", nextUii());
        rfid.close();
    }

    @Test
    public void openReadReadsEveryTagOrOneByUiiOrFromABatchIndex() throws Exception {
        standIn.addTag("E2001234");
        standIn.addTag("E2005678");
        // Reads 4 bytes of TID from address 0 on every tag. The scanner's TIDs begin with
        // E2801105, as the check below expects.
        rfid.openRead(RFIDBank.TID, (short) 0, (short) 4, ZERO);
        standIn.pullTrigger();
        RFIDData first = next();
        assertEquals("E2001234", HEX.formatHex(first.getUII()));
        assertArrayEquals(HEX.parseHex("E2801105"), first.getData());
        assertEquals("E2005678", nextUii());

        // The trigger is still pulled: each new read runs at once.
        rfid.openRead(RFIDBank.UII, (short) 4, (short) 4, ZERO, HEX.parseHex("E2005678"));
        // The UII bank holds the stored CRC and the PC in bytes 0 to 3. So 4 bytes from address 4
        // are the UII itself: E2005678.
        assertArrayEquals(HEX.parseHex("E2005678"), next().getData());

        // With batch index 1, the first tag read reports index 1. User memory is 32 bytes, and
        // address 30 plus 4 bytes runs to 34, so the read gives ERROR_MEM_RANGE with no data.
        rfid.openRead(RFIDBank.USER, (short) 30, (short) 4, ZERO, 1);
        RFIDData outOfRange = next();
        assertEquals(1, outOfRange.getIndex());
        assertEquals(RFIDData.RFIDResult.ERROR_MEM_RANGE, outOfRange.getResult());
        assertEquals(0, outOfRange.getData().length);
    }

    @Test
    public void userBankWrittenReadsBack() throws Exception {
        standIn.addTag("E2001234");
        // The default write power 00F0 (240 tenths) meets the level 10 a write needs. So bytes 2
        // to 4 of user memory take 11 22 33, and the 6-byte read from 0 shows them between zeros.
        rfid.writeOneTag(RFIDBank.USER, (short) 2, (short) 3, ZERO, new byte[]{0x11, 0x22, 0x33}, NONE, 2000);
        rfid.openRead(RFIDBank.USER, (short) 0, (short) 6, ZERO);
        standIn.pullTrigger();
        assertArrayEquals(new byte[]{0, 0, 0x11, 0x22, 0x33, 0}, next().getData());
    }

    @Test
    public void writeWithWrongPasswordGivesTheLockedMemoryError() throws Exception {
        // The tag's access password is 12345678. A write given 87654321 is refused as locked
        // memory.
        standIn.addTag("E2001234", "00000000", "12345678");
        assertError(ErrorCode.SCANNER_ACCESS_LOCK_MEMORY, () -> rfid.writeOneTag(RFIDBank.USER, (short) 0,
                (short) 2, HEX.parseHex("87654321"), new byte[2], HEX.parseHex("E2001234"), 2000));
    }

    @Test
    public void lockedBankTakesWritesOnlyWithTheAccessPassword() throws Exception {
        standIn.addTag("E2001234", "00000000", "12345678");
        // Lock target 3 is the user bank, and the lock needs the access password. Afterwards a
        // write without that password fails, while the one with it goes through.
        rfid.lockOneTag((byte) 3, RFIDScannerSettings.RFIDLock.LOCK, PASSWORD, NONE, 2000);
        assertError(ErrorCode.SCANNER_ACCESS_LOCK_MEMORY,
                () -> rfid.writeOneTag(RFIDBank.USER, (short) 0, (short) 2, ZERO, new byte[2], NONE, 2000));
        rfid.writeOneTag(RFIDBank.USER, (short) 0, (short) 2, PASSWORD, new byte[2], NONE, 2000);
    }

    @Test
    public void killedTagNoLongerAnswersAndKillWaitsForItsOwnReply() throws Exception {
        standIn.addTag("E2001234", "11223344", "00000000");
        standIn.addTag("E2005678");
        // Its reply stays queued unread, and must not pass for the kill's.
        scanner.write("B1");
        // The two-byte password is refused with INVALID_COMMAND. Because the B1 reply is still
        // queued, this also checks that the kill takes only its own reply.
        assertError(ErrorCode.INVALID_COMMAND, () -> rfid.killOneTag(new byte[]{0x11, 0x22}, NONE, 1000));

        // The right kill password, sent with the UII, removes E2001234 from the field, so the next
        // inventory reports only E2005678.
        rfid.killOneTag(HEX.parseHex("11223344"), HEX.parseHex("E2001234"), 1000);
        rfid.openInventory();
        standIn.pullTrigger();
        assertEquals("E2005678", nextUii());
    }

    @Test
    public void settingsSetAreReportedAndTheWritePowerIsUsed() throws Exception {
        RFIDScannerSettings settings = new RFIDScannerSettings();
        settings.scan.triggerMode = RFIDScannerSettings.Scan.TriggerMode.AUTO_OFF;
        settings.scan.oneshot = 5;
        // Level 5 is below the level 10 a tag write needs, so the write at the end fails with
        // SCANNER_POWER_SHORTAGE_OF_WRITE_MEMORY.
        settings.scan.powerLevelWrite = 5;
        settings.scan.doubleReading = RFIDScannerSettings.Scan.DoubleReading.PREVENT2;
        settings.scan.linkProfile = 2;
        rfid.setSettings(settings);

        RFIDScannerSettings got = rfid.getSettings();
        assertEquals(RFIDScannerSettings.Scan.TriggerMode.AUTO_OFF, got.scan.triggerMode);
        assertEquals(5, got.scan.oneshot);
        assertEquals(5, got.scan.powerLevelWrite);
        assertEquals(RFIDScannerSettings.Scan.DoubleReading.PREVENT2, got.scan.doubleReading);
        assertEquals(2, got.scan.linkProfile);

        standIn.addTag("E2001234");
        assertError(ErrorCode.SCANNER_POWER_SHORTAGE_OF_WRITE_MEMORY,
                () -> rfid.writeOneTag(RFIDBank.USER, (short) 0, (short) 2, ZERO, new byte[2], NONE, 2000));
    }

    @Test
    public void filterOnUiiPrefixLetsOnlyMatchingTagsAnswerUntilCleared() throws Exception {
        standIn.addTag("E2001234");
        standIn.addTag("E2005678");
        standIn.addTag("E2001299");
        RFIDScannerFilter filter = new RFIDScannerFilter();
        // Bit 32 is where the UII starts, after the CRC and PC. The 24 bits E20012 match E2001234
        // and E2001299, but not E2005678.
        filter.bitOffset = 32;
        filter.bitLength = 24;
        filter.filterData = HEX.parseHex("E20012");
        rfid.setFilter(new RFIDScannerFilter[]{filter}, RFIDScannerFilter.RFIDLogicalOpe.AND);
        rfid.openInventory();
        standIn.pullTrigger();
        assertEquals("E2001234", nextUii());
        assertEquals("E2001299", nextUii());

        rfid.clearFilter();
        // A pass runs only when the trigger goes down, so it is released and pulled again. Now
        // every tag answers, in the order added.
        standIn.releaseTrigger();
        standIn.pullTrigger();
        assertEquals("E2001234", nextUii());
        assertEquals("E2005678", nextUii());
    }

    @Test
    public void softwareTriggerReadsAndClearedBufferLetsSeenTagsAnswerAgain() throws Exception {
        RFIDScannerSettings settings = new RFIDScannerSettings();
        // PREVENT1 turns double-reading prevention on. A UII once reported is skipped in later
        // passes until the buffer is cleared.
        settings.scan.doubleReading = RFIDScannerSettings.Scan.DoubleReading.PREVENT1;
        rfid.setSettings(settings);
        standIn.addTag("E2001234");
        rfid.openInventory();
        rfid.pressSoftwareTrigger(true);
        assertEquals("E2001234", nextUii());

        rfid.pressSoftwareTrigger(false);
        rfid.pressSoftwareTrigger(true);
        // The second press finds only the tag already seen, so nothing is added and the batch
        // still counts 1 from index 0.
        assertEquals(1, rfid.getCount(0));

        rfid.clearDoubleReadingBuffer();
        rfid.pressSoftwareTrigger(false);
        rfid.pressSoftwareTrigger(true);
        assertEquals("E2001234", nextUii());
    }

    @Test
    public void batchCountsAndPullsTheTagsOfTheLastInventoryFromAnIndex() throws Exception {
        standIn.addTag("E2001234");
        standIn.addTag("E2005678");
        rfid.openInventory();
        standIn.pullTrigger();
        next();
        next();
        rfid.close();
        // getCount counts from the given index: 2 tags from index 0, 1 from index 1.
        assertEquals(2, rfid.getCount(0));
        assertEquals(1, rfid.getCount(1));
        // Sends again the batch entries from index 1 on, here only E2005678, each with its index.
        rfid.pullData(1);
        RFIDData pulled = next();
        assertEquals(1, pulled.getIndex());
        assertEquals("E2005678", HEX.formatHex(pulled.getUII()));

        // From index 1 on, with the trigger still pulled: the new tags follow the first one kept.
        rfid.openInventory(1);
        // Entry 0 is kept, and this pass replaces the entries from 1 on. So the two tags come with
        // indices 1 and 2, and the batch grows to 3.
        assertEquals(1, next().getIndex());
        assertEquals(2, next().getIndex());
        assertEquals(3, rfid.getCount(0));
    }

    @Test
    public void responseFormatSetIsReportedAndShapesTheTagPackets() throws Exception {
        RFIDScannerResponse format = new RFIDScannerResponse();
        format.rssi = false;
        format.ch = true;
        rfid.setResponse(format);
        RFIDScannerResponse got = rfid.getResponse();
        // The format field was never set and is reported as BINARY.
        assertEquals(RFIDScannerResponse.Format.BINARY, got.format);
        assertFalse(got.rssi);
        assertTrue(got.ch);

        standIn.addTag("E2001234");
        rfid.openInventory();
        standIn.pullTrigger();
        RFIDData tag = next();
        // With rssi off, no strength comes and -1 is reported. The PC 0x1000 is 2 words of UII (4
        // bytes) shifted left 11. Channel 3 is the lowest set bit of the default mask 00001FF8.
        assertEquals(-1, tag.getRSSI());
        assertEquals(0x1000, tag.getPC());
        assertEquals(3, tag.getCh());
    }

    @Test
    public void tagReadInTextGivesTheSameUiiAndDataAsInBinary() throws Exception {
        standIn.addTag("E2001234");
        // 8 bytes of TID: E2801105, two zero bytes, then the tag's two-byte serial.
        rfid.openRead(RFIDBank.TID, (short) 0, (short) 8, ZERO);
        standIn.pullTrigger();
        RFIDData binary = next();

        RFIDScannerResponse text = new RFIDScannerResponse();
        text.format = RFIDScannerResponse.Format.TEXT;
        rfid.setResponse(text);
        rfid.openRead(RFIDBank.TID, (short) 0, (short) 8, ZERO);
        // The trigger is still pulled, so this read runs at once and comes back as a text packet.
        RFIDData fromText = next();
        assertArrayEquals(HEX.parseHex("E2001234"), fromText.getUII());
        assertArrayEquals(binary.getUII(), fromText.getUII());
        assertArrayEquals(binary.getData(), fromText.getData());
        assertEquals(8, fromText.getData().length);
    }

    @Test
    public void badTagPacketIsDroppedAndTheNextTagStillArrives() throws Exception {
        standIn.addTag("E2001234");
        rfid.openInventory();
        // The garbled packet goes out before the trigger pass, so the SDK must drop it and go on
        // to the real tag.
        standIn.pushGarbledTag();
        standIn.pullTrigger();
        assertEquals("E2001234", nextUii());
        rfid.close();
    }

    @Test
    public void writeEpaperSucceedsWithTheAccessPasswordOnly() throws Exception {
        standIn.addTag("E2001234", "00000000", "12345678");
        RFIDScanner.EPD epd = rfid.getEPD();
        // The e-paper write succeeds when given the tag's access password, 12345678; the kill
        // password plays no part.
        epd.writeEpaper(1, PASSWORD, HEX.parseHex("E2001234"), 2000);
        assertError(ErrorCode.SCANNER_ACCESS_LOCK_MEMORY, () -> epd.writeEpaper(1, ZERO, NONE, 2000));
    }
}
