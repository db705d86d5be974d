/*
 * Finds paired Bluetooth scanners and runs a server thread that accepts incoming scanner
 * connections, all through static state shared by every caller. getScanners wraps each bonded
 * device of the default adapter in a CommScanner. startAccept hands the registered listener list
 * to a new BluetoothServerThread, and endAccept closes that thread.
 */
package com.mellerix.scannersdk.Common;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.mellerix.scannersdk.Listener.ScannerAcceptStatusListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class CommManager {

    private static  BluetoothAdapter bluetoothAdapter = null;
    /**
     * Passed to each new server thread; null listeners are skipped, duplicates are kept, and
     * remove drops only the first equal entry.
     */
    private static List<ScannerAcceptStatusListener> scannerAcceptStatusListener = new ArrayList<>();
    private static BluetoothServerThread bluetoothServerThread = null;

    /**
     * Searches scanners and returns CommScanner list.
     * @return Found scanner list.
     */
    public static List<CommScanner> getScanners(){
        List<CommScanner> list = new ArrayList<>();

        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        if (bluetoothAdapter != null) {

            Set<BluetoothDevice> bondedDevices = bluetoothAdapter.getBondedDevices();

            for (BluetoothDevice dev : bondedDevices) {
                CommScanner scanner = new CommScanner();
                scanner.sdkCommon.device = dev;
                list.add(scanner);
            }

            // A running discovery is cancelled even though this method only reads already bonded
            // devices.
            if(bluetoothAdapter.isDiscovering()) {
                bluetoothAdapter.cancelDiscovery();
            }

            // An empty bonded set returns null rather than an empty list, so callers get null here
            // and also when the device has no adapter.
            if (0 == list.size()){
                return null;
            } else {
                return list;
            }

        } else {
            return null;
        }
    }

    /**
     * Adds listener for scanner which listen with the application.
     */
    public static void addAcceptStatusListener(ScannerAcceptStatusListener listener){
        if(null != listener){
            scannerAcceptStatusListener.add(listener);
        }
    }

    /**
     * Removes listener for scanner which listen with the application.
     */
    public static void removeAcceptStatusListener(ScannerAcceptStatusListener listener){
        if(null != listener){
            scannerAcceptStatusListener.remove(listener);
        }
    }

    /**
     * Starts scanner listener.
     */
    public static void startAccept(){
        // A listener still running from an earlier call is closed first, so none is left behind.
        endAccept();
        try {
            bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            // With Bluetooth off, no thread starts and nothing is reported; a null adapter throws
            // here and the exception is only printed.
            if(bluetoothAdapter.isEnabled()) {
                bluetoothServerThread = new BluetoothServerThread(bluetoothAdapter, scannerAcceptStatusListener);
                bluetoothServerThread.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Closes scanner listener.
     */
    public static void endAccept(){
        // A thread that has already ended stays referenced here, and the adapter is kept, until
        // the next startAccept replaces both.
        if(null != bluetoothServerThread && bluetoothServerThread.isAlive()) {
            bluetoothServerThread.close();
            bluetoothServerThread = null;
            bluetoothAdapter = null;
        }
    }
}
