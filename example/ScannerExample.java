import com.mellerix.scannersdk.Common.CommManager;
import com.mellerix.scannersdk.Common.CommScanner;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import standin.ScannerStandIn;

/**
 * What an app does with the library, run under Robolectric against the scanner stand-in:
 * mvn -q test -Dtest=ScannerExample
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
            scanner.close();
        } finally {
            standIn.stop();
        }
    }
}
