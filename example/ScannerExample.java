import com.mellerix.scannersdk.Barcode.BarcodeData;
import com.mellerix.scannersdk.Barcode.BarcodeScanner;
import com.mellerix.scannersdk.Common.CommManager;
import com.mellerix.scannersdk.Common.CommScanner;
import com.mellerix.scannersdk.RFID.RFIDScanner;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import standin.ScannerStandIn;

/**
 * What an app does with the library, run under Robolectric against the scanner stand-in:
 * mvn -q test -Dtest=ScannerExample
 * With -Dbarcodes=4901234567894,HELLO it also opens the barcode reader, has the stand-in scan those
 * barcodes (13 digits as EAN-13, anything else as Code 128) and prints each as the app gets it.
 * With -Dtags=E2001234,E2005678 it also runs an inventory of those tags (hex UIIs) and prints each
 * UII as the app gets it.
 */
@RunWith(RobolectricTestRunner.class)
public class ScannerExample {

    @Test
    public void run() throws Exception {
        // The host's part: Bluetooth on and a (stand-in) scanner paired.
        ScannerStandIn standIn = ScannerStandIn.pair("MX-100R", "00:11:22:33:44:55");
        try {
            CommScanner scanner = CommManager.getScanners().get(0);
            // claim() opens the session that the queries and readers below use.
            scanner.claim();
            System.out.println("Scanner " + scanner.getBTLocalName() + " (" + scanner.getBTAddress() + ")");
            System.out.println("  model:   " + scanner.getModel());
            System.out.println("  type:    " + scanner.getType());
            System.out.println("  serial:  " + scanner.getSerialNum());
            System.out.println("  version: " + scanner.getVersion());
            System.out.println("  battery: " + scanner.getRemainingBattery());
            // An absent property yields "", which skips the section. split keeps an empty middle
            // item, so "a,,b" also sends an empty Code 128 barcode.
            String barcodes = System.getProperty("barcodes", "");
            if (!barcodes.isEmpty()) {
                readBarcodes(scanner.getBarcodeScanner(), standIn, barcodes.split(","));
            }
            String tags = System.getProperty("tags", "");
            if (!tags.isEmpty()) {
                readTags(scanner.getRFIDScanner(), standIn, tags.split(","));
            }
            scanner.close();
        } finally {
            standIn.stop();
        }
    }

    private static void readBarcodes(BarcodeScanner reader, ScannerStandIn standIn, String[] barcodes)
            throws Exception {
        // One permit is released per record received, so the count works however the records are
        // grouped into events.
        Semaphore received = new Semaphore(0);
        reader.setDataDelegate((s, event) -> {
            for (BarcodeData barcode : event.getBarcodeData()) {
                String data = new String(barcode.getData(), StandardCharsets.UTF_8);
                System.out.println("  barcode: symbology " + barcode.getSymbologyDenso() + ", AIM "
                        + barcode.getSymbologyAim() + ", data " + data);
                received.release();
            }
        });
        reader.openReader();
        // The stand-in plays the user scanning the barcodes (one packet).
        List<String> scans = new ArrayList<>();
        for (String data : barcodes) {
            boolean ean13 = data.matches("[0-9]{13}");
            // Each barcode becomes three strings: symbology code, AIM identifier and data.
            // "4901234567894" gives "A", "]E0", "4901234567894" and "HELLO" gives "K", "]C0",
            // "HELLO", so two barcodes make six strings.
            scans.addAll(List.of(ean13 ? "A" : "K", ean13 ? "]E0" : "]C0", data));
        }
        standIn.scanBarcodes(scans.toArray(new String[0]));
        // Waits until all barcodes.length permits are available or 5 seconds pass; on a timeout it
        // takes none and only prints a note.
        if (!received.tryAcquire(barcodes.length, 5, TimeUnit.SECONDS)) {
            System.out.println("  (not all barcodes arrived)");
        }
        reader.closeReader();
    }

    private static void readTags(RFIDScanner rfid, ScannerStandIn standIn, String[] tags) throws Exception {
        // The tags enter the scanner's field; the inventory runs while the trigger is on.
        for (String uii : tags) {
            // The tags are placed before the inventory opens, so they are already in the field
            // when the trigger goes on.
            standIn.addTag(uii);
        }
        CountDownLatch read = new CountDownLatch(tags.length);
        rfid.setDataDelegate((s, event) -> event.getRFIDData().forEach(tag -> {
            // Prints each UII as upper-case hex, so bytes E2 00 12 34 show as E2001234, the same
            // form as given in -Dtags.
            System.out.println("  tag:     " + HexFormat.of().withUpperCase().formatHex(tag.getUII()));
            read.countDown();
        }));
        rfid.openInventory();
        rfid.pressSoftwareTrigger(true);
        // Returns once every tag has counted down or after 5 seconds; either way the trigger is
        // then released and the reader closed.
        read.await(5, TimeUnit.SECONDS);
        rfid.pressSoftwareTrigger(false);
        rfid.close();
    }
}
