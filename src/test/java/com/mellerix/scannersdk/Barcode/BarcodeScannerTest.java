/*
 * Checks BarcodeScanner against standIn. Barcodes the scanner sends must reach the data delegate
 * with symbology, AIM code and bytes intact. A record whose declared length exceeds its data must
 * be dropped without losing the next packet. Settings written with setSettings must come back from
 * getSettings, and an out-of-range value must be refused. scanner, standIn and assertError come
 * from StandInTestBase.
 */
package com.mellerix.scannersdk.Barcode;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.mellerix.scannersdk.Dto.BarcodeScannerSettings;
import com.mellerix.scannersdk.Exception.ErrorCode;
import com.mellerix.scannersdk.StandInTestBase;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BarcodeScannerTest extends StandInTestBase {

    private BarcodeScanner reader;
    /**
     * The delegate may be called after scanBarcodes returns, so each call's list goes into this
     * queue and the tests poll it with a timeout instead of reading a field.
     */
    private final BlockingQueue<List<BarcodeData>> received = new LinkedBlockingQueue<>();

    @Before
    public void setUp() {
        reader = scanner.getBarcodeScanner();
        // The delegate is set before any test opens the reader, so no packet can arrive with
        // nothing to receive it.
        reader.setDataDelegate((s, event) -> received.add(event.getBarcodeData()));
    }

    private static void assertBarcode(String symbology, String aim, String data, BarcodeData barcode) {
        // Compares the scanner's own symbology letter, the AIM identifier and the data as UTF-8
        // bytes.
        assertEquals(symbology, barcode.getSymbologyDenso());
        assertEquals(aim, barcode.getSymbologyAim());
        assertArrayEquals(data.getBytes(StandardCharsets.UTF_8), barcode.getData());
    }

    @Test
    public void delegateReceivesBarcodesOfOnePacketInOrder() throws Exception {
        reader.openReader();
        // Arguments come in threes (symbology, AIM code, data), and these six make one packet,
        // which the delegate gets as one list of two barcodes in order.
        standIn.scanBarcodes("A", "]E0", "4901234567894", "K", "]C0", "HELLO");

        // poll returns null if nothing arrives within three seconds, and the size call then fails
        // the test with a NullPointerException.
        List<BarcodeData> barcodes = received.poll(3, TimeUnit.SECONDS);
        assertEquals(2, barcodes.size());
        assertBarcode("A", "]E0", "4901234567894", barcodes.get(0));
        assertBarcode("K", "]C0", "HELLO", barcodes.get(1));
        reader.closeReader();
    }

    @Test
    public void recordCutShortDeliversNothingAndNextPacketArrives() throws Exception {
        reader.openReader();
        // Declares 13 data bytes but carries 5.
        byte[] cut = {'A', ']', 'E', '0', 13, 0, 0, 0, '4', '9', '0', '1', '2'};
        standIn.scanRecords(cut);
        standIn.scanBarcodes("K", "]C0", "NEXT");

        // The first list the delegate receives belongs to the next packet, which shows that the
        // cut record produced no delivery of its own.
        List<BarcodeData> barcodes = received.poll(3, TimeUnit.SECONDS);
        assertEquals(1, barcodes.size());
        assertBarcode("K", "]C0", "NEXT", barcodes.get(0));
    }

    @Test
    public void settingsSetAreReadBackAndLengthOutOfRangeIsRefused() throws Exception {
        BarcodeScannerSettings settings = new BarcodeScannerSettings();
        settings.scan.triggerMode = BarcodeScannerSettings.Scan.TriggerMode.CONTINUOUS;
        settings.decode.lengthMinItfParam = 12;
        settings.decode.symbologies.code93.enabled = false;
        settings.decode.symbologies.itf.lengthMin = 6;
        settings.decode.symbologies.itf.lengthMax = 20;
        settings.editing.upcE.convertToUpcA = true;
        // Values from several settings groups go out in one call, so the round trip must keep each
        // of them.
        reader.setSettings(settings);

        BarcodeScannerSettings read = reader.getSettings();
        assertEquals(BarcodeScannerSettings.Scan.TriggerMode.CONTINUOUS, read.scan.triggerMode);
        assertEquals(12, read.decode.lengthMinItfParam);
        assertFalse(read.decode.symbologies.code93.enabled);
        assertEquals(6, read.decode.symbologies.itf.lengthMin);
        assertEquals(20, read.decode.symbologies.itf.lengthMax);
        assertTrue(read.editing.upcE.convertToUpcA);

        // Multi-line mode with its first slot left empty and a symbology in the second.
        settings.decode.multiLineMode.enabled = true;
        // symbology1st stays at its default, which is the empty first slot.
        settings.decode.multiLineMode.symbology2nd.symbologyType =
                BarcodeScannerSettings.Decode.MultiLineMode.Symbology.MultiLineSymbologyType.CODE128;
        reader.setSettings(settings);
        read = reader.getSettings();
        assertTrue(read.decode.multiLineMode.enabled);
        assertEquals(BarcodeScannerSettings.Decode.MultiLineMode.Symbology.MultiLineSymbologyType.CODE128,
                read.decode.multiLineMode.symbology2nd.symbologyType);

        // The same settings object is reused with only this limit changed, so the INVALID_COMMAND
        // comes from lengthMax 100 alone.
        settings.decode.symbologies.itf.lengthMax = 100;
        assertError(ErrorCode.INVALID_COMMAND, () -> reader.setSettings(settings));
    }
}
