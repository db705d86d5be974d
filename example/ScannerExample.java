import com.mellerix.scannersdk.Common.CommManager;
import com.mellerix.scannersdk.Common.CommScanner;
import com.mellerix.scannersdk.RFID.RFIDScanner;
import java.util.HexFormat;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import standin.ScannerStandIn;

/**
 * What an app does with the library, run under Robolectric against the scanner stand-in:
 * mvn -q test -Dtest=ScannerExample
 * and with an inventory of the tags given (hex UIIs):
 * mvn -q test -Dtest=ScannerExample -Dtags=E2001234,E2005678
 */
@RunWith(RobolectricTestRunner.class)
public class ScannerExample {

    @Test
    public void run() throws Exception {
        // The host's part: Bluetooth on and a (stand-in) scanner paired.
        ScannerStandIn standIn = ScannerStandIn.pair("MX-100R", "00:11:22:33:44:55");
        try {
            CommScanner scanner = CommManager.getScanners().get(0);
            scanner.claim();
            System.out.println("Scanner " + scanner.getBTLocalName() + " (" + scanner.getBTAddress() + ")");
            System.out.println("  model:   " + scanner.getModel());
            System.out.println("  type:    " + scanner.getType());
            System.out.println("  serial:  " + scanner.getSerialNum());
            System.out.println("  version: " + scanner.getVersion());
            System.out.println("  battery: " + scanner.getRemainingBattery());

            String[] tags = System.getProperty("tags", "").split(",");
            if (!tags[0].isEmpty()) {
                // The tags enter the scanner's field; the inventory runs while the trigger is on.
                for (String uii : tags) {
                    standIn.addTag(uii);
                }
                CountDownLatch read = new CountDownLatch(tags.length);
                RFIDScanner rfid = scanner.getRFIDScanner();
                rfid.setDataDelegate((s, event) -> event.getRFIDData().forEach(tag -> {
                    System.out.println("  tag:     " + HexFormat.of().withUpperCase().formatHex(tag.getUII()));
                    read.countDown();
                }));
                rfid.openInventory();
                rfid.pressSoftwareTrigger(true);
                read.await(5, TimeUnit.SECONDS);
                rfid.pressSoftwareTrigger(false);
                rfid.close();
            }
            scanner.close();
        } finally {
            standIn.stop();
        }
    }
}
